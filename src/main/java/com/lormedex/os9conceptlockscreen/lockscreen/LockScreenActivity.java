/*
 * Builds a two-page swipe pager, clock page first and passcode page second, each over a background
 * that is read from the MySettings preferences and drawn by the Universal Image Loader. The
 * adapter inflates pages on demand and passes their image views to showBackground. The passcode
 * page also gets a PasscodeWatcher, which checks each four-character entry against the stored
 * passcode and finishes the activity on a match. MySettings is assigned before the adapter is set
 * because page setup and the watcher both read it.
 */
package com.lormedex.os9conceptlockscreen.lockscreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lormedex.os9conceptlockscreen.R;
import com.lormedex.os9conceptlockscreen.universalimageloader.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The lock screen: a clock page over the chosen background, then a passcode page over its blurred
 * version. The passcode saved by ChangePasscode unlocks it.
 */
public class LockScreenActivity extends Activity {

    /**
     * Layout of each page by pager position; the array length is the page count. Position 0 must
     * stay the clock page because instantiateItem chooses by that index.
     */
    static final int[] PAGES = {R.layout.lock_clock_page, R.layout.lock_passcode_page};

    SharedPreferences MySettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        MySettings = getSharedPreferences("MySettings", MODE_PRIVATE);

        ViewPager pager = (ViewPager) findViewById(R.id.lockPager);
        // Reverse drawing order keeps the clock page above the passcode page as it fades.
        pager.setPageTransformer(true, new CustomPagerTransformer());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without attaching, so the page is added exactly once below and returned
                // as the key that isViewFromObject matches by identity.
                View page = LayoutInflater.from(LockScreenActivity.this).inflate(PAGES[position], container, false);
                if (position == 0) {
                    showBackground(page, R.id.layout111, "ClockscreenBackground", Constants.IMAGES);
                } else {
                    showBackground(page, R.id.layoutBlur, "ClockscreenBackgroundBlur", Constants.IMAGES_BLUR);
                    ((EditText) page.findViewById(R.id.enterpasscode)).addTextChangedListener(new PasscodeWatcher());
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }

    /** A built-in background is stored by its index, a downloaded one by its file's path. */
    void showBackground(View page, int imageViewId, String key, String[] images) {
        String background = MySettings.getString(key, "0");
        String uri = background.startsWith("/") ? "file://" + background : images[Integer.parseInt(background)];
        ImageLoader.getInstance().displayImage(uri, (ImageView) page.findViewById(imageViewId));
    }

    class PasscodeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable typed) {
            // With fewer than four characters the watcher keeps waiting. A four-character entry
            // always ends in finish or clear, so typing one key at a time never goes past four.
            if (typed.length() < 4) {
                return;
            }
            // "0000" while no passcode is saved, as ChangePasscode's old-passcode check accepts
            String passcode = MySettings.getString("OldPasscode", "");
            if (typed.toString().equals(passcode.isEmpty() ? "0000" : passcode)) {
                finish();
            } else {
                // Clearing fires afterTextChanged again with empty text, and the length check
                // above returns from that call.
                typed.clear();
                Toast.makeText(getApplicationContext(), "Wrong Passcode", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
