/*
 * Resolves the one folder under the app's private files directory where downloaded backgrounds are
 * kept, and creates it when absent.
 */
package com.lormedex.os9conceptlockscreen.helper;

import android.content.Context;

import java.io.File;

public class BitmapHelper {

    /** The app's folder for downloaded backgrounds, made when missing. */
    public static File getCacheFolder(Context context) {
        File folder = new File(context.getFilesDir(), "backgrounds");
        folder.mkdirs();
        return folder;
    }
}
