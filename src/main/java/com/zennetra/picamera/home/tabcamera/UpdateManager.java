/*
 * Tracks which devices have a firmware upgrade waiting, as a set of iotIds filled from the user's
 * OTA upgrade list. requestUpgradeInfo sends one request for the whole list of devices. On a
 * code-200 reply, posted to the main thread, it rebuilds the entries of the given devices from the
 * reply's iotId fields, and isUpgradeAvailable then answers per device. The set is guarded by the
 * instance lock, which the reply handler also takes, so reads and the rebuild don't interleave.
 */
package com.zennetra.picamera.home.tabcamera;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotrequest.ota.ListUpgradeByUserRequestInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps which of the user's devices have a firmware upgrade waiting, for the setting red dot of
 * the home list. The list of upgradable devices comes from the OTA list of the user.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    public interface UpgradeCompleteListener {
        void onUpgradeChecked();
    }

    private static volatile UpdateManager instance;

    /**
     * Holds the iotIds with an upgrade pending. Entries of devices that were not in the latest
     * request keep their earlier state.
     */
    private final Set<String> upgradable = new HashSet<>();

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isUpgradeAvailable(String iotId) {
        // A null iotId is never reported as upgradable.
        return iotId != null && upgradable.contains(iotId);
    }

    public synchronized void clear() {
        upgradable.clear();
    }

    /**
     * Only the given devices are kept from the answer; the listener hears once the answer is in.
     */
    public void requestUpgradeInfo(List<CameraInfo> devices, final UpgradeCompleteListener listener) {
        // A null or empty list sends no request and never calls the listener.
        if (devices == null || devices.isEmpty()) {
            return;
        }
        // Holds the ids of the given devices. A device without an iotId adds null here, and no
        // reply entry matches null, since getAsString returns text.
        final Set<String> iotIds = new HashSet<>();
        for (CameraInfo cameraInfo : devices) {
            iotIds.add(cameraInfo.getDeviceIotId());
        }
        IoTRequestHelper<ListUpgradeByUserRequestInfo> helper = new IoTRequestHelper<>();
        helper.setRequestInfo(new ListUpgradeByUserRequestInfo()).send(new ResponseCallback<ListUpgradeByUserRequestInfo, JsonArray>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<JsonArray> getDataType() {
                return JsonArray.class;
            }

            @Override
            public void onTimeout(ApiRequest<ListUpgradeByUserRequestInfo> request) {
                Logger.w(TAG, "requestUpgradeInfo timeout");
            }

            @Override
            public void onFailure2(ApiRequest<ListUpgradeByUserRequestInfo> request, Exception e) {
                Logger.w(TAG, "requestUpgradeInfo failed: " + e);
            }

            @Override
            public void onSuccess3(ApiRequest<ListUpgradeByUserRequestInfo> request, IoTResponse2<JsonArray> response) {
                // On timeout, failure or a non-200 code the set is left as it was and the listener
                // is not called.
                if (response.getCode() != 200) {
                    Logger.w(TAG, "requestUpgradeInfo code: " + response.getCode());
                    return;
                }
                synchronized (UpdateManager.this) {
                    // Clearing the given devices first lets a device that dropped off the list
                    // lose its dot. Example: the set is {A, C}, the devices are {A, B} and the
                    // reply is [B, D]. Removal leaves {C}; then B is added and D is skipped as not
                    // requested, giving {B, C}.
                    upgradable.removeAll(iotIds);
                    JsonArray data = response.getData();
                    if (data != null) {
                        for (JsonElement element : data) {
                            if (!element.isJsonObject()) {
                                continue;
                            }
                            JsonObject item = element.getAsJsonObject();
                            JsonElement iotId = item.get("iotId");
                            if (iotId != null && !iotId.isJsonNull() && iotIds.contains(iotId.getAsString())) {
                                upgradable.add(iotId.getAsString());
                            }
                        }
                    }
                }
                if (listener != null) {
                    listener.onUpgradeChecked();
                }
            }
        });
    }
}
