/*
 * Wraps an OTA listener, which may be null, so each update event passes through to it, while the
 * final outcome is also tracked and reported to the cloud. Progress and status events only pass
 * through. On success or failure, reportProgress sends a JSON body with the versions, a FINISH
 * tag, an OK or ERR code and a message through the CloudClient singleton; the report's own outcome
 * is only logged.
 */
package com.alibaba.ailabs.iot.aisbase.callback;

import com.alibaba.ailabs.iot.aisbase.CloudClient;
import com.alibaba.ailabs.iot.aisbase.Tracker;
import com.alibaba.ailabs.iot.aisbase.ota.report.OtaReport.OtaListener;
import com.alibaba.ailabs.iot.aisbase.ota.report.OtaReport.OtaStatus;
import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;
import com.alibaba.fastjson.JSONObject;

import network.ReportCallback;
import network.model.response.ReportResponse;
import base.core.common.util.log.DebugLog;

public class OtaReporter implements OtaListener {
    private static final String TAG = "j";
    private OtaListener listener;
    private BluetoothDeviceWrapper device;
    /**
     * Sent with every cloud report; currentVersion is overwritten by the reported version on
     * success.
     */
    private String otaId;
    private String productKey;
    private String currentVersion;
    private String targetVersion;
    private final String OK_CODE = "OK";
    private final String ERR_CODE = "ERR";
    private final String START_TAG = "START";
    private final String FINISH_TAG = "FINISH";

    public OtaReporter(OtaListener listener, BluetoothDeviceWrapper device, String otaId, String productKey, String currentVersion, String targetVersion) {
        this.listener = listener;
        this.device = device;
        this.otaId = otaId;
        this.productKey = productKey;
        this.currentVersion = currentVersion;
        this.targetVersion = targetVersion;
    }

    /**
     * Sends the payload asynchronously; neither a failed nor a successful report reaches the
     * wrapped listener.
     */
    private void reportProgress(String tag, String code, String message) {
        JSONObject osJson = new JSONObject();
        osJson.put("currentVersion", currentVersion);
        osJson.put("targetVersion", targetVersion);
        osJson.put("tag", tag);
        osJson.put("code", code);
        osJson.put("message", message);
        CloudClient.getInstance().reportOtaProgress(otaId, productKey, osJson.toJSONString(), new ReportCallback() {
            public void onResponse(ReportResponse reportResponse) {
                DebugLog.d(TAG, "Report ota progress successful");
            }

            @Override
            public void onSuccess(Object result) {
                onResponse((ReportResponse) result);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                DebugLog.e(TAG, "Failed to report ota progress");
            }
        });
    }

    @Override
    public void onProgress(int current, int total) {
        if (listener != null) {
            listener.onProgress(current, total);
        }
    }

    @Override
    public void onStatusChanged(OtaStatus otaStatus) {
        if (listener != null) {
            listener.onStatusChanged(otaStatus);
        }
    }

    @Override
    public void onSuccess(String version) {
        if (listener != null) {
            listener.onSuccess(version);
        }

        //MAKE-SDK-TRACKER
        Tracker.track("ota", Tracker.describeDevice(device), Tracker.buildResult("success", 0, 0, ""));

        // Set before reporting so the FINISH report carries the new version, e.g. target 1.1 and
        // success with 1.1 report 1.1 in both fields.
        currentVersion = version;
        reportProgress(FINISH_TAG, OK_CODE, "");
    }

    @Override
    public void onFailed(int code, String msg) {
        if (listener != null) {
            listener.onFailed(code, msg);
        }
        //MAKE-SDK-TRACKER
        if (device != null) {
            Tracker.track("ota", Tracker.describeDevice(device), Tracker.buildResult("error", 0, code, msg));
        }
        // E.g. msg "timeout" with code 3 gives "timeout_3"; a null msg gives "null_3".
        reportProgress(FINISH_TAG, ERR_CODE, msg + "_" + code);
    }
}
