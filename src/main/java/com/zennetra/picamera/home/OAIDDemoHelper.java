package com.zennetra.picamera.home;

import android.content.Context;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.sky.clientcommon.Logger;

/**
 * Asks the phone's advertising-id service (MSA OAID) for its ids. This build has no MSA SDK, so
 * the answer is always an unsupported, empty id set (logged).
 */
public class OAIDDemoHelper {
    private static final String TAG = "OAIDDemoHelper";

    public interface IdCallback {
        void onIdsAvailable(IdSupplier idSupplier);
    }

    private final IdCallback callback;

    public OAIDDemoHelper(IdCallback callback) {
        this.callback = callback;
    }

    public void getDeviceIds(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        Logger.i(TAG, "no OAID service in this build");
        if (callback != null) {
            callback.onIdsAvailable(new IdSupplierImpl(null, null, null, false, false));
        }
    }
}
