/*
 * Static helpers over a private preferences file, app resources and the wallpaper manager. They
 * cover an install counter, the minimum-installs threshold, whether this app's live wallpaper is
 * active, and a short name for it.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;

public class WallpaperHelper {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("wallpaper_helper", Context.MODE_PRIVATE);
    }

    /** How many runs of the install-count job have happened. */
    public static int getInstallCount(Context context) {
        return preferences(context).getInt("install_count", 0);
    }

    public static void setInstallCount(Context context, int installCount) {
        preferences(context).edit().putInt("install_count", installCount).apply();
    }

    /** A device counts for the install events only with more installed apps than this setting. */
    public static int getMinInstalls(Context context) {
        // Read from an integer resource on every call, so it changes only with the resources.
        return context.getResources().getInteger(R.integer.min_installs);
    }

    /**
     * True when no live wallpaper is set, which gives null info, or when the active one belongs to
     * another package.
     */
    public static boolean isLiveWallpaperNotApplied(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info == null || !context.getPackageName().equals(info.getPackageName());
    }

    public static LiveWallpaper getLiveWallpaper(Context context) {
        String packageName = context.getPackageName();
        // Takes the text after the last dot, so a.b.supercolor gives supercolor; a name without a
        // dot comes back whole, because lastIndexOf gives -1 and substring starts at 0.
        return new LiveWallpaper(packageName.substring(packageName.lastIndexOf('.') + 1));
    }

    /** The app's own live wallpaper. */
    public static class LiveWallpaper {
        public final String shortname;

        LiveWallpaper(String shortname) {
            this.shortname = shortname;
        }
    }
}
