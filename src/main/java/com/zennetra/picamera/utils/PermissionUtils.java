/*
 * Checks a set of runtime permissions and asks only for those not yet granted. It returns
 * PackageManager.PERMISSION_GRANTED (0) when nothing is missing. Otherwise it returns
 * REQUEST_CODE_PERMISSIONS, and the answer arrives later through onRequestPermissionsResult.
 */
package com.zennetra.picamera.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: 0 when all asked permissions are granted; otherwise the missing ones are
 * requested and the request code is returned, so the caller can match it in
 * onRequestPermissionsResult.
 */
public class PermissionUtils {
    /**
     * Used both as the request code and as the return value, so callers compare the result against
     * this constant.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 1024;

    public static int checkPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also ends here, so nothing is requested.
        if (missing.isEmpty()) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // The request is asynchronous, and each call made while a permission is still missing asks
        // for it again.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        return REQUEST_CODE_PERMISSIONS;
    }

    public static int checkPermission(Activity activity, String permission) {
        // A single permission goes through the same path as a one-element array.
        return checkPermissions(activity, new String[]{permission});
    }

    public static int requestIfNeeded(Activity activity, String permission) {
        return checkPermission(activity, permission);
    }

    public static int requestPermission(Activity activity, String permission) {
        return checkPermission(activity, permission);
    }
}
