/*
 * Starts UpdateService when the device finishes booting, unless the lock screen toggle in the
 * "MySettings" preferences is off; broadcasts with any other action are ignored.
 */
package com.lormedex.os9conceptlockscreen.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences MySettings = context.getSharedPreferences("MySettings", Context.MODE_PRIVATE);
        // A missing key counts as enabled, so a fresh install starts the service after boot.
        boolean enableLockScreenValue = MySettings.getBoolean("enableLockScreenToggleButton", true);

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && enableLockScreenValue) {
            Intent pushIntent = new Intent(context, UpdateService.class);
            context.startService(pushIntent);
        }
    }
}
