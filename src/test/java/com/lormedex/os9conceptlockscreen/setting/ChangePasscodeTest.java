/*
 * Walks ChangePasscode through its three call codes under Robolectric, together with the
 * SettingActivity and GuideActivity screens that lead into it. Each screen is opened from the
 * intent the previous one started, and digits are entered by clicking keypad buttons. Results are
 * read back from MySettings, toasts, the started-service queue and the vibrator shadow. The keys
 * involved are OldPasscode for the saved passcode, YourPasscode for the first entry of a new one,
 * checkFirstUse, and the three toggle keys.
 */
package com.lormedex.os9conceptlockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.lormedex.os9conceptlockscreen.R;
import com.lormedex.os9conceptlockscreen.helper.Constant;
import com.lormedex.os9conceptlockscreen.lockscreen.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChangePasscodeTest {

    /**
     * The same extra name SettingActivity uses to pass the call code.
     */
    static final String PASSCODE_EXTRA = "com.example.administrator.os9conceptlockscreen.PASSCODE";

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("MySettings", 0);

    @Before
    public void setUp() {
        // Registers the button16 sound with the media player shadow so a player can be created for
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.button16), new ShadowMediaPlayer.MediaInfo());
        // Marks first use as done, so the guide neither opens nor takes the next started-activity
        // slot.
        settings.edit().putBoolean("checkFirstUse", false).commit();
    }

    static ChangePasscode open(Intent intent) {
        return Robolectric.buildActivity(ChangePasscode.class, intent).setup().get();
    }

    static ChangePasscode open(int typeOfCall) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ChangePasscode.class).putExtra(PASSCODE_EXTRA, typeOfCall));
    }

    static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Looks up each button id by name, so digit '7' becomes button_number7. A character
            // without such an id gives 0, findViewById then returns null, and the click throws.
            activity.findViewById(activity.getResources().getIdentifier("button_number" + digit, "id",
                    activity.getPackageName())).performClick();
        }
    }

    static Intent next(Activity activity) {
        // Takes the next started intent from Robolectric's queue, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void changesThePasscodeFromTheSettingsScreen() {
        SettingActivity start = Robolectric.setupActivity(SettingActivity.class);
        start.findViewById(R.id.changePasscodeButton).performClick();

        // With no saved passcode, "0000" passes the old-passcode step, which then finishes and
        // starts the new-passcode step.
        ChangePasscode old = open(next(start));
        assertEquals("Press Old Passcode", old.tv.getText().toString());
        type(old, "0000");
        assertTrue(old.isFinishing());

        ChangePasscode newPasscode = open(next(old));
        assertEquals("Press New Passcode", newPasscode.tv.getText().toString());
        type(newPasscode, "1234");

        // The confirm screen checks the entry against the "1234" just stored by the previous step.
        ChangePasscode confirm = open(next(newPasscode));
        assertEquals("Confirm New Passcode", confirm.tv.getText().toString());
        // SettingActivity already started UpdateService when it was created. Clearing the queue
        // makes the next assertion see only the start caused by the confirmed change.
        shadowOf(app).clearStartedServices();
        type(confirm, "1234");

        assertEquals("1234", settings.getString("OldPasscode", ""));
        assertTrue(confirm.isFinishing());
        assertEquals("Your Passcode has changed. Check this!", ShadowToast.getTextOfLatestToast());
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The confirmation vibrates for 400 ms while the vibration toggle is at its default of on.
        assertEquals(400, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void aWrongOldPasscodeIsRefused() {
        settings.edit().putString("OldPasscode", "1234").commit();
        ChangePasscode old = open(Constant.OLD_PASSCODE);
        // The saved "1234" replaces the "0000" default, so "0000" is refused.
        type(old, "0000");
        assertEquals("Wrong Passcode", ShadowToast.getTextOfLatestToast());
        assertNull(next(old));
        assertFalse(old.isFinishing());
    }

    @Test
    public void aMismatchedConfirmationIsRefused() {
        // Seeds the first entry directly instead of walking through the new-passcode step.
        settings.edit().putString("YourPasscode", "1234").commit();
        ChangePasscode confirm = open(Constant.CONFIRM_NEW_PASSCODE);
        type(confirm, "4321");
        assertEquals("Confirm the Correct Passcode", ShadowToast.getTextOfLatestToast());
        assertEquals("", settings.getString("OldPasscode", ""));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void theClearButtonStartsTheEntryAgain() {
        ChangePasscode newPasscode = open(Constant.GET_NEW_PASSCODE);
        type(newPasscode, "12");
        newPasscode.findViewById(R.id.clearbutton_changepasscode).performClick();
        // After the clear, these four digits alone make up the stored entry.
        type(newPasscode, "5678");
        assertEquals("5678", settings.getString("YourPasscode", ""));
    }

    @Test
    public void noVibrationOrSoundWhileTheirTogglesAreOff() {
        settings.edit().putBoolean("enableLockVibrationToggleButton", false)
                .putBoolean("enableLockSoundToggleButton", false).putString("YourPasscode", "1234").commit();
        // With the sound unregistered, MediaPlayer.create would give null and the change would fail
        ShadowMediaPlayer.resetStaticState();
        type(open(Constant.CONFIRM_NEW_PASSCODE), "1234");
        assertEquals("1234", settings.getString("OldPasscode", ""));
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void theGuideOpensOnFirstUseAndItsButtonClearsIt() {
        // Removing the key makes it read as unset, which ChangePasscode treats as first use, so it
        // opens the guide before anything else.
        settings.edit().remove("checkFirstUse").commit();
        Intent guide = next(open(Constant.OLD_PASSCODE));
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.guideButton).performClick();
        assertFalse(settings.getBoolean("checkFirstUse", true));
        assertTrue(guideActivity.isFinishing());
    }

    @Test
    public void theTogglesStoreTheirValueAndTheLockScreenToggleStartsAndStopsTheService() {
        SettingActivity start = Robolectric.setupActivity(SettingActivity.class);
        // The lock screen toggle reads its default of on, so creating the screen starts the
        // service.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Each click flips the toggle and runs onCheckedChanged, which stores the new state and
        // stops or starts the service.
        start.findViewById(R.id.enableLockScreenToggleButton).performClick();
        assertFalse(settings.getBoolean("enableLockScreenToggleButton", true));
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        start.findViewById(R.id.enableLockScreenToggleButton).performClick();
        assertTrue(settings.getBoolean("enableLockScreenToggleButton", false));
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        start.findViewById(R.id.enableLockVibrationToggleButton).performClick();
        assertFalse(settings.getBoolean("enableLockVibrationToggleButton", true));
    }
}
