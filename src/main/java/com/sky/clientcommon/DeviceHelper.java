package com.sky.clientcommon;

import android.content.Context;
import android.provider.Settings;

/**
 * Identity of this device for server requests.
 */
public class DeviceHelper {

    /** The system's Android id of this device for this app, or "" when there is none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
