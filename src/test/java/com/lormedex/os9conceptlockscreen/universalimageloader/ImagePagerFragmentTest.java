/*
 * Exercises the background browser by opening ImagePagerActivity at a position and checking its
 * ImagePagerFragment's pager, buttons and stored settings. Downloads go to a local HTTP server
 * that serves files from a temporary folder. The server is reached through JVM-wide HTTP proxy
 * properties that setUp sets and tearDown clears. Waiting on loader and download threads goes
 * through LockScreenTest's await and shownPixel.
 */
package com.lormedex.os9conceptlockscreen.universalimageloader;

import static com.lormedex.os9conceptlockscreen.lockscreen.LockScreenTest.await;
import static com.lormedex.os9conceptlockscreen.lockscreen.LockScreenTest.shownPixel;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lormedex.os9conceptlockscreen.R;
import com.lormedex.os9conceptlockscreen.helper.BitmapHelper;
import com.lormedex.os9conceptlockscreen.lockscreen.UpdateService;
import com.lormedex.os9conceptlockscreen.setting.SettingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import photohost.PhotoHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePagerFragmentTest {

    /**
     * Arbitrary bytes: the download is checked byte for byte, so the served content need not be a
     * real image.
     */
    static final byte[] PLAIN = "plain background".getBytes();
    static final byte[] BLUR = "blurred background".getBytes();

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("MySettings", 0);
    HttpServer photoHost;

    @Before
    public void setUp() throws Exception {
        // Registers the button16 sound with the media player shadow so a player can be created for
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.button16), new ShadowMediaPlayer.MediaInfo());
        // The stand-in serves index 22's pair only
        Files.write(new File(served.getRoot(), fileName(Constants.IMAGES[22])).toPath(), PLAIN);
        Files.write(new File(served.getRoot(), fileName(Constants.IMAGES_BLUR[22])).toPath(), BLUR);
        photoHost = PhotoHost.start(served.getRoot(), 0);
        // These system properties send HTTP connections made through java.net to the local server
        // instead of the network. The port is read back from the running server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(photoHost.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        // Destroying the loader resets its singleton for the next test's application. Clearing the
        // properties keeps later tests off a stopped server.
        ImageLoader.getInstance().destroy();
        photoHost.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static String fileName(String url) {
        // Returns the text after the last '/', so "a/b/c.jpg" gives "c.jpg". A string without '/'
        // comes back whole, because lastIndexOf returns -1.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    static ImagePagerFragment open(Intent intent) {
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // ImagePagerActivity puts the fragment at android.R.id.content, so it is found there.
        return (ImagePagerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static ImagePagerFragment open(int position) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra(Constants.Extra.IMAGE_POSITION, position));
    }

    @Test
    public void browsesFromTheThemesButtonWithPagesShownByTheImageLoader() throws Exception {
        SettingActivity start = Robolectric.setupActivity(SettingActivity.class);
        start.findViewById(R.id.themesButton).performClick();
        ImagePagerFragment browser = open(shadowOf(start).getNextStartedActivity());

        // Opened from the themes button, the browser starts at image 0, a built-in background, so
        // it shows the success mark and hides the download button.
        assertEquals(0, browser.pager.getCurrentItem());
        assertEquals(View.VISIBLE, browser.downloadSuccess.getVisibility());
        assertEquals(View.GONE, browser.downloadButton.getVisibility());
        BitmapFactory.Options rgb565 = new BitmapFactory.Options();
        // Decoded as RGB_565 so its first pixel is rounded the same way as the displayed bitmap's.
        rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
        int firstBackground = BitmapFactory.decodeResource(app.getResources(), R.drawable.theme01, rgb565).getPixel(0, 0);
        View lastAdded = browser.pager.getChildAt(browser.pager.getChildCount() - 1);
        assertEquals(firstBackground, shownPixel((ImageView) lastAdded.findViewById(R.id.image)));

        // Index 22 is an image that must be downloaded first, so the two controls swap.
        browser.pager.setCurrentItem(22);
        assertEquals(View.VISIBLE, browser.downloadButton.getVisibility());
        assertEquals(View.GONE, browser.downloadSuccess.getVisibility());
    }

    @Test
    public void setsABuiltInBackgroundByIndex() {
        // The toggle is turned off first, so the assertions below show that setting a background
        // turns the lock screen back on and starts the service.
        settings.edit().putBoolean("enableLockScreenToggleButton", false).commit();
        open(3).setThemeButton.performClick();

        // A built-in background is stored as its index, "3", under both keys.
        assertEquals("3", settings.getString("ClockscreenBackground", ""));
        assertEquals("3", settings.getString("ClockscreenBackgroundBlur", ""));
        assertTrue(settings.getBoolean("enableLockScreenToggleButton", false));
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Set Lockscreen Background Successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesToSetABackgroundNotYetDownloaded() {
        open(22).setThemeButton.performClick();
        assertEquals("Please Download the Image first", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.contains("ClockscreenBackground"));
    }

    @Test
    public void downloadsBothFilesThenSetsThemByPath() throws Exception {
        ImagePagerFragment browser = open(22);
        browser.downloadButton.performClick();
        await(() -> ShadowToast.showedToast("Download Successfully!"));

        // The local file name is the URL's last nine characters, and the blurred copy gets a
        // "Blur_" prefix in the same folder.
        String name = Constants.IMAGES[22].substring(Constants.IMAGES[22].length() - 9);
        File plain = new File(BitmapHelper.getCacheFolder(app), name);
        File blur = new File(BitmapHelper.getCacheFolder(app), "Blur_" + name);
        assertArrayEquals(PLAIN, Files.readAllBytes(plain.toPath()));
        assertArrayEquals(BLUR, Files.readAllBytes(blur.toPath()));
        // The completion flags are keyed by the plain URL plus "0" and by the blurred URL plus
        // "1".
        assertTrue(settings.getBoolean(Constants.IMAGES[22] + "0", false));
        assertTrue(settings.getBoolean(Constants.IMAGES_BLUR[22] + "1", false));

        browser.setThemeButton.performClick();
        assertEquals(plain.getPath(), settings.getString("ClockscreenBackground", ""));
        assertEquals(blur.getPath(), settings.getString("ClockscreenBackgroundBlur", ""));
    }

    @Test
    public void keepsTheDownloadWhenTheUserLeavesWhileItRuns() throws Exception {
        ActivityController<ImagePagerActivity> screen = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(app, ImagePagerActivity.class).putExtra(Constants.Extra.IMAGE_POSITION, 22)).setup();
        ((ImagePagerFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content))
                .downloadButton.performClick();
        // Polls for up to about ten seconds for the blurred URL's "bool" flag without idling the
        // main looper. The screen is then torn down after that flag appears and before the
        // completion flags are awaited.
        for (int i = 0; i < 1000 && !settings.getBoolean(Constants.IMAGES_BLUR[22] + "bool", false); i++) {
            Thread.sleep(10);
        }
        screen.pause().stop().destroy();
        // A download that finishes after the activity is destroyed still writes both flags and
        // shows the success toast.
        await(() -> settings.getBoolean(Constants.IMAGES_BLUR[22] + "1", false));

        assertTrue(settings.getBoolean(Constants.IMAGES[22] + "0", false));
        assertTrue(ShadowToast.showedToast("Download Successfully!"));
    }

    @Test
    public void saysSoWhenTheDownloadFails() throws Exception {
        // Index 23 has no file in the served folder, so its download fails.
        open(23).downloadButton.performClick();
        await(() -> ShadowToast.showedToast("Download Failed. Check Internet!"));

        assertTrue(ShadowToast.showedToast("Download Failed. Check Internet!"));
        assertFalse(settings.getBoolean(Constants.IMAGES[23] + "0", false));
        assertFalse(settings.getBoolean(Constants.IMAGES_BLUR[23] + "1", false));
    }
}
