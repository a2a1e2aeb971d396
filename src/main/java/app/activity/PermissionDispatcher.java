package app.activity;

import android.app.Activity;

/**
 * 发起运行时权限申请。
 */
public final class PermissionDispatcher {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
