/*
 * Static checks of whether the calling process or this app holds given Android permissions, with
 * shortcuts for the storage and phone-state permissions.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class PermissionUtils {
    public PermissionUtils() {
    }

    // From API 29 on, storage permissions are not needed.
    public static boolean hasStoragePermission(Context context) {
        if(context == null) {
            return false;
        } else {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q?true:hasPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"});
    }

    /**
     * Every listed permission must be granted. A null or empty array, or any empty name, gives
     * false, and the loop stops at the first name that is empty or denied.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if(permissions != null && permissions.length != 0) {
            for(int i = 0; i < permissions.length; ++i) {
                String permission = permissions[i];
                if(TextUtils.isEmpty(permission)) {
                    return false;
                }

                boolean hasperm = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if(!hasperm) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }
}
