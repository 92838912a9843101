/*
 * Reads the device's ANDROID_ID from secure settings through the given context's content resolver.
 */
package com.ixnera.jishi;

import android.content.Context;
import android.provider.Settings;

/**
 * 全局常量与设备信息
 */
public class Constants {

    /**
     * 设备的 ANDROID_ID，接口用它标识设备
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
