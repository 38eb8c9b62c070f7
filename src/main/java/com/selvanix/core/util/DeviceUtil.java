/*
 * Returns the system's ANDROID_ID setting, read through the given context, as the device
 * identifier.
 */
package com.selvanix.core.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * 设备标识：系统的 ANDROID_ID。
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
