/*
 * Checks permission-request results: true only when at least one result exists and every result
 * equals PERMISSION_GRANTED, so an empty array counts as denied.
 */
package com.belmevik.comlib;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1){
            return false;
        }

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }

        return true;
    }
}
