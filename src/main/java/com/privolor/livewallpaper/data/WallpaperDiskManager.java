/*
 * Resolves a subfolder under the app's files/apps and creates the whole path on every call.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

public class WallpaperDiskManager {

    /**
     * @return the folder for downloaded content, under the app's files; created when missing
     */
    public static File getAppsDir(Context context, String subFolder) {
        File dir = new File(new File(context.getFilesDir(), "apps"), subFolder);
        // The result of mkdirs is ignored, so a folder that cannot be created shows up only when
        // writing a file into it fails.
        dir.mkdirs();
        return dir;
    }
}
