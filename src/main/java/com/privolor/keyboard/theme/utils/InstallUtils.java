/*
 * Returns the size of the package manager's installed-package list, fetched with no extra flags.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;

public class InstallUtils {

    /**
     * @return how many packages are installed on the device, this app included
     */
    public static int getInstalledAppCount(Context context) {
        return context.getPackageManager().getInstalledPackages(0).size();
    }
}
