/*
 * Checks the lock screen parts under Robolectric. The boot broadcast and the toggle decide whether
 * UpdateService starts, and a running service turns screen-off broadcasts into lock screen
 * launches. The passcode watcher unlocks or clears, stored backgrounds reach the image views, and
 * the pager transformer offsets pages and their views. The await and shownPixel helpers are shared
 * with other test classes that wait for image loading done on other threads.
 */
package com.lormedex.os9conceptlockscreen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lormedex.os9conceptlockscreen.R;
import com.lormedex.os9conceptlockscreen.helper.BitmapHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

    /**
     * These are the same MySettings preferences the app reads, so values committed here are what
     * the activities and the service see.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("MySettings", 0);

    @After
    public void tearDown() {
        // The image loader is a process-wide singleton that outlives each test's application, and
        // destroying it lets the next test's UILApplication initialise it again.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void bootStartsUpdateServiceOnlyWhileTheToggleIsOn() {
        // Idling the main looper delivers the broadcast. The toggle is unset at this point, which
        // counts as on.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        settings.edit().putBoolean("enableLockScreenToggleButton", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenOffOpensTheLockScreenWhileTheServiceRuns() {
        // startCommand runs onStartCommand, which registers the screen-off receiver.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Destroying the service unregisters the receiver, so the second screen-off opens nothing.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serviceStopsItselfWhileTheToggleIsOff() {
        settings.edit().putBoolean("enableLockScreenToggleButton", false).commit();
        UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theSavedPasscodeUnlocksAndAWrongOneIsCleared() {
        settings.edit().putString("OldPasscode", "1234").commit();
        LockScreenActivity lockScreen = Robolectric.setupActivity(LockScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        EditText passcode = lockScreen.findViewById(R.id.enterpasscode);

        // setText runs the watcher at once. "0000" has four characters but differs from the saved
        // "1234", so the text is cleared and the toast is shown.
        passcode.setText("0000");
        assertEquals("Wrong Passcode", ShadowToast.getTextOfLatestToast());
        assertEquals("", passcode.getText().toString());
        assertFalse(lockScreen.isFinishing());

        passcode.setText("1234");
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void showsTheStoredBuiltInAndDownloadedBackgrounds() throws Exception {
        File downloaded = new File(BitmapHelper.getCacheFolder(app), "Blur_test.png");
        Bitmap solid = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        solid.eraseColor(Color.rgb(10, 200, 30));
        try (FileOutputStream out = new FileOutputStream(downloaded)) {
            solid.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        settings.edit().putString("ClockscreenBackground", "3")
                .putString("ClockscreenBackgroundBlur", downloaded.getPath()).commit();

        LockScreenActivity lockScreen = Robolectric.setupActivity(LockScreenActivity.class);
        int builtIn = BitmapFactory.decodeResource(app.getResources(), R.drawable.theme03).getPixel(0, 0);
        assertEquals(builtIn, shownPixel(lockScreen.findViewById(R.id.layout111)));
        assertEquals(Color.rgb(10, 200, 30), shownPixel(lockScreen.findViewById(R.id.layoutBlur)));
    }

    /** Runs the main looper until the work of other threads (image loading, downloads) is done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of looper idling plus a 10 ms sleep, about ten seconds in all. On
        // time-out it returns quietly, and the caller's assertion reports the failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The first pixel of the image that Universal Image Loader shows in the view. */
    public static int shownPixel(ImageView view) throws InterruptedException {
        // Waits until a bitmap drawable has been set; a drawable of any other type keeps it
        // waiting.
        await(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void transformerFadesTheBackgroundAndCounterSlidesTheViews() {
        View clock = page(R.layout.lock_clock_page);
        View passcode = page(R.layout.lock_passcode_page);
        CustomPagerTransformer transformer = new CustomPagerTransformer();

        transformer.transformPage(clock, -0.25f);
        // The page is 100 px wide. At position -0.25 the page moves by -(-0.25) × 100 = 25 px, and
        // the background alpha is 1 + (-0.25) = 0.75.
        assertEquals(25f, clock.getTranslationX(), 0.01f);
        assertEquals(0.75f, clock.findViewById(R.id.layout111).getAlpha(), 0.01f);
        assertEquals(25f, clock.findViewById(R.id.timeView).getTranslationX(), 0.01f);
        assertEquals(25f, clock.findViewById(R.id.shimmer_tv).getTranslationX(), 0.01f);

        transformer.transformPage(passcode, 0.25f);
        // At 0.25 the shift is -0.25 × 100 = -25 px, applied alike to the page and to its inner
        // views.
        assertEquals(-25f, passcode.getTranslationX(), 0.01f);
        assertEquals(-25f, passcode.findViewById(R.id.lockfragment).getTranslationX(), 0.01f);
        assertEquals(-25f, passcode.findViewById(R.id.enterpasscode).getTranslationX(), 0.01f);
    }

    View page(int layout) {
        View page = LayoutInflater.from(app).inflate(layout, null);
        // Layout gives the page the 100 px width that the transformer's offsets scale with; a view
        // that was never laid out would have width 0.
        page.layout(0, 0, 100, 200);
        return page;
    }
}
