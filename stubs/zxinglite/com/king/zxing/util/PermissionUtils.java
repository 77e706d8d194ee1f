// Stand-in for com.king.zxing.util.PermissionUtils (ZXingLite 2.x), which no registry serves here;
// written from the app's call sites over the platform's runtime permissions.
package com.king.zxing.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /** True when the answer to a request grants permission. */
    public static boolean requestPermissionsResult(String permission, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
