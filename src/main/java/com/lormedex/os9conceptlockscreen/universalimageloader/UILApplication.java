/*
 * Initialises the Universal Image Loader singleton in Application.onCreate, which runs before any
 * activity or service, so every later displayImage call finds the loader configured.
 */
package com.lormedex.os9conceptlockscreen.universalimageloader;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UILApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The default configuration brings the disk cache that cacheOnDisk(true) writes to.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
    }
}
