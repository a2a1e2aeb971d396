package app.content;

import android.content.Context;

/**
 * 权限检查。
 */
public final class PermissionChecker {
    /**
     * 返回 0（PERMISSION_GRANTED）表示已授予，否则为 -1。
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
