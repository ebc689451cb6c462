/*
 * Checks and requests the phone-state permission that the call features need.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    private static final String[] CALL_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Returns true only when every listed permission is granted; a permission added to the array
     * is covered by both the check and the request.
     */
    public static boolean hasCallPermissions(Context context) {
        for (String permission : CALL_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestCallPermissions(Activity activity, int requestCode) {
        // The user's answer arrives in the activity's onRequestPermissionsResult under the given
        // requestCode.
        ActivityCompat.requestPermissions(activity, CALL_PERMISSIONS, requestCode);
    }
}
