package app.webview;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ziqiu.pesaspin.MainActivity;

import app.activity.PermissionDispatcher;
import app.content.PermissionChecker;

public final class PermissionRequester {
    /** A permission name and the request code it is asked with. */
    public static final class PermissionEntry {
        public String name;
        public int requestCode;
        public PermissionEntry(String name, int code) {
            this.name = name;
            this.requestCode = code;
        }
    }

    public static PermissionRequester instance = new PermissionRequester();
    public PermissionEntry[] permissions = new PermissionEntry[] {
            new PermissionEntry("android.permission.READ_PHONE_STATE", 101),
            new PermissionEntry("android.permission.WRITE_EXTERNAL_STORAGE", 102),
    };

    /**
     * Request all configured runtime permissions. Only the first un-granted
     * permission's system dialog is shown per call.
     *
     * @param activity the activity initiating the request
     */
    public final void requestAll(Activity activity) {
        try {
            for (PermissionEntry entry : permissions) {
                int result = PermissionChecker.checkSelfPermission(activity, entry.name);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    PermissionDispatcher.requestPermissions(activity, new String[]{entry.name}, entry.requestCode);
                    return; // only the first missing permission is requested per call
                }
            }
            MainActivity.log("申请权限成功");
        } catch (Throwable t) {
            // ignored
        }
    }
}
