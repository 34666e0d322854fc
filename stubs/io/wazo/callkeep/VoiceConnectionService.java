package io.wazo.callkeep;

// Stand-in for the callkeep library (not served): the call-provider service the phone account points at; it keeps the account and whether calls may come in, and takes no calls itself.

import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;

public class VoiceConnectionService extends ConnectionService {
    private static volatile boolean sAvailable;
    private static volatile PhoneAccountHandle sPhoneAccountHandle;

    public static void setAvailable(boolean available) {
        sAvailable = available;
    }

    public static void setPhoneAccountHandle(PhoneAccountHandle handle) {
        sPhoneAccountHandle = handle;
    }
}
