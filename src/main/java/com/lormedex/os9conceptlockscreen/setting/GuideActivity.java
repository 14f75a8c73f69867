/*
 * Shows the guide layout until its button, wired to onClickGotIt, records in MySettings that first
 * use is over and closes the screen.
 */
package com.lormedex.os9conceptlockscreen.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.lormedex.os9conceptlockscreen.R;

/** The first-use guide that ChangePasscode opens while checkFirstUse is true; it shows once. */
public class GuideActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    public void onClickGotIt(View view) {
        // commit writes synchronously, so the flag is stored before finish runs.
        getSharedPreferences("MySettings", MODE_PRIVATE).edit().putBoolean("checkFirstUse", false).commit();
        finish();
    }
}
