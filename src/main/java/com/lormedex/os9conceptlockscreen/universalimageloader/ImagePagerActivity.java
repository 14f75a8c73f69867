/*
 * Places a single ImagePagerFragment as the whole window content and passes the requested image
 * position to it as an argument.
 */
package com.lormedex.os9conceptlockscreen.universalimageloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

/** Hosts ImagePagerFragment at the position the intent gives, 0 when it gives none. */
public class ImagePagerActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt(Constants.Extra.IMAGE_POSITION,
                    getIntent().getIntExtra(Constants.Extra.IMAGE_POSITION, 0));
            Fragment fragment = new ImagePagerFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commit();
        }
    }
}
