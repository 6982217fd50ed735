/*
 * Checks and requests Android runtime permissions through the support library's compat calls.
 * requestPermissions first tests the whole set with checkSelfPermissions. Only when something is
 * missing does it collect the missing ones with getDeniedPermissions and ask the system for just
 * those, under the caller's request code.
 */
package com.example.mylibrary.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * 返回true表示已经获得相应权限
     **/
    public static boolean checkSelfPermissions(@NonNull Activity context, @NonNull String... mPermissions) {
        // Stops at the first permission that is not granted; an empty argument list skips the loop
        // and yields true.
        for (String mPermission : mPermissions) {
            if (ContextCompat.checkSelfPermission(context, mPermission) != PackageManager.PERMISSION_GRANTED)// 收到拒绝权限的消息
            {
                return false;
            }
        }
        return true;
    }

    public static List<String> getDeniedPermissions(@NonNull Activity context, @NonNull String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String mPermission : permissions) {
            if (ContextCompat.checkSelfPermission(context, mPermission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(mPermission);
            }
        }

        // Returns null instead of an empty list when everything is granted, so callers must
        // null-check, as requestPermissions does.
        if (deniedPermissions.isEmpty()) {
            return null;
        } else
            return deniedPermissions;
    }

    public static boolean requestPermissions(Activity context, int requestCode, String... permissions) {
        boolean checkSelfPermissions = PermissionUtil.checkSelfPermissions(context, permissions);
        if (!checkSelfPermissions) {
            List<String> deniedPermissions = getDeniedPermissions(context, permissions);
            if (deniedPermissions != null)
            ActivityCompat.requestPermissions(context, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            // False means the system dialog was requested, not that it was refused; the outcome
            // arrives later in the activity's onRequestPermissionsResult with the same
            // requestCode.
            return false;
        } else {
            return true;
        }
    }
}
