/*
 * Drives the lock screen swipe animation. For each page position reported by a ViewPager, it pins
 * the page itself in place and moves or fades selected child views instead, looking them up by id
 * on every call. Children missing from a page are skipped, so one transformer serves pages with
 * different layouts.
 */
package com.lormedex.os9conceptlockscreen.lockscreen;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lormedex.os9conceptlockscreen.R;

public class CustomPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Every offset is position times this width. For a 1000 px page at position -0.25, the
        // page shifts by +250 and so stays put, imageView alpha becomes 0.75, the passcode views
        // move -250 and the time views move +250.
        int pageWidth = page.getWidth();

        View enterPasscode = page.findViewById(R.id.enterpasscode);
        View imageView = page.findViewById(R.id.layout111);
        View timeView = page.findViewById(R.id.timeView);
        View shimmerView = page.findViewById(R.id.shimmer_tv);
        View lockfragment = page.findViewById(R.id.lockfragment);

        /*
         * The page itself is held in place against the default slide;
         * imageView fades with the swipe while the passcode and time
         * views slide in opposite directions.
         */
        if (position <= 0)
        { // Counteract the default slide transition
            page.setTranslationX(pageWidth * -position);
            if (imageView != null) {
                imageView.setAlpha(1 + position);
            }

            if (enterPasscode != null) {
                enterPasscode.setTranslationX(pageWidth * position);
            }
            if (lockfragment != null) {
                lockfragment.setTranslationX(pageWidth * position);
            }

            if (timeView != null) {
                timeView.setTranslationX(pageWidth * -position);
            }
            if (shimmerView != null) {
                shimmerView.setTranslationX(pageWidth * -position);
            }

        } else if (position <= 1)
        {
            // Counteract the default slide transition
            page.setTranslationX(pageWidth * -position);

            // The signs flip to the right, so each group keeps its direction: at position 0.25 the
            // passcode views again move -250 px and the time views +250 px. Pages above position 1
            // are left untouched.
            if (imageView != null) {
                imageView.setAlpha(1 - position);
            }

            if (enterPasscode != null) {
                enterPasscode.setTranslationX(pageWidth * -position);
            }

            if (lockfragment != null) {
                lockfragment.setTranslationX(pageWidth * -position);
            }

            if (timeView != null) {
                timeView.setTranslationX(pageWidth * position);
            }
            if (shimmerView != null) {
                shimmerView.setTranslationX(pageWidth * position);
            }
        }

    }
}
