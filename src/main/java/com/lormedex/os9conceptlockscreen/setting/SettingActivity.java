/*
 * Shows three toggles whose checked states are stored in MySettings under their own view id names.
 * On launch it starts UpdateService while the lock screen toggle is on. Changing that toggle also
 * starts or stops the service, while the other two toggles only store their value. The buttons
 * open ChangePasscode at its old-passcode step and the background browser at its first image.
 */
package com.lormedex.os9conceptlockscreen.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lormedex.os9conceptlockscreen.R;
import com.lormedex.os9conceptlockscreen.helper.Constant;
import com.lormedex.os9conceptlockscreen.lockscreen.UpdateService;
import com.lormedex.os9conceptlockscreen.universalimageloader.Constants;
import com.lormedex.os9conceptlockscreen.universalimageloader.ImagePagerActivity;

/** The app's start: the three toggles, and the ways into Change Passcode and the backgrounds. */
public class SettingActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {

    SharedPreferences MySettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        MySettings = getSharedPreferences("MySettings", MODE_PRIVATE);

        // Each toggle's id is the name of the MySettings key it stands for.
        for (int id : new int[] {R.id.enableLockScreenToggleButton,
                R.id.enableLockVibrationToggleButton, R.id.enableLockSoundToggleButton}) {
            ToggleButton toggle = (ToggleButton) findViewById(id);
            // The checked state is set before the listener is attached, so loading the stored
            // values neither rewrites them nor starts or stops the service. All three toggles
            // default to on.
            toggle.setChecked(MySettings.getBoolean(getResources().getResourceEntryName(id), true));
            toggle.setOnCheckedChangeListener(this);
        }

        if (MySettings.getBoolean("enableLockScreenToggleButton", true)) {
            // Starting an already running service only re-runs UpdateService.onStartCommand, which
            // keeps a single receiver.
            startService(new Intent(this, UpdateService.class));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
        // For example, turning off the vibration toggle stores false under
        // "enableLockVibrationToggleButton".
        MySettings.edit().putBoolean(getResources().getResourceEntryName(toggle.getId()), isChecked).commit();
        if (toggle.getId() == R.id.enableLockScreenToggleButton) {
            Intent service = new Intent(this, UpdateService.class);
            if (isChecked) {
                startService(service);
            } else {
                stopService(service);
            }
        }
    }

    public void onClickChangePasscode(View view) {
        Intent intent = new Intent(this, ChangePasscode.class);
        intent.putExtra("com.example.administrator.os9conceptlockscreen.PASSCODE", Constant.OLD_PASSCODE);
        startActivity(intent);
    }

    public void onClickThemes(View view) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra(Constants.Extra.IMAGE_POSITION, 0);
        startActivity(intent);
    }
}
