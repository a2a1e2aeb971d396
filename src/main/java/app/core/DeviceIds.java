package app.core;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识。
 */
public final class DeviceIds {
    /**
     * 返回系统给出的设备 ID（ANDROID_ID）。
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
