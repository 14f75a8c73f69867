/*
 * Keeps a screen-off receiver registered for as long as the service lives, and each broadcast
 * opens LockScreenActivity in a new task. Every start checks the MySettings lock screen toggle,
 * which defaults to on, and stops the service when the toggle is off. Destroying the service
 * unregisters the receiver.
 */
package com.lormedex.os9conceptlockscreen.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Arms the lock screen: while the lock screen toggle is on, each time the screen turns off the
 * lock screen is opened. ACTION_SCREEN_OFF only reaches receivers registered at run time.
 */
public class UpdateService extends Service {

    BroadcastReceiver screenOffReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!getSharedPreferences("MySettings", MODE_PRIVATE).getBoolean("enableLockScreenToggleButton", true)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Repeated start commands reach the same instance, so the null check keeps one receiver
        // and opens one lock screen per screen-off.
        if (screenOffReceiver == null) {
            screenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Intent lockScreen = new Intent(context, LockScreenActivity.class);
                    // Needed because the activity is started from a service rather than from an
                    // activity.
                    lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lockScreen);
                }
            };
            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null when the service stopped itself before it ever registered.
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
