/*
 * Scans installed packages for names that start with the theme prefix and returns them as one
 * sorted, comma-joined string, served through a single shared instance.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigManager {

    private static final String THEME_PACKAGE_PREFIX = "com.privolor.keyboard.theme.";
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager get() {
        return INSTANCE;
    }

    /**
     * @return the installed keyboard-theme packages, sorted and joined with commas
     */
    public String installedThemesString(Context context) {
        List<String> themes = new ArrayList<>();
        // Flags 0 asks for plain package info; every package the package manager returns to this
        // app is checked against the prefix.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(THEME_PACKAGE_PREFIX)) {
                themes.add(info.packageName);
            }
        }
        // Sorting makes the result independent of the package manager's order; with no match the
        // join yields an empty string.
        Collections.sort(themes);
        return String.join(",", themes);
    }
}
