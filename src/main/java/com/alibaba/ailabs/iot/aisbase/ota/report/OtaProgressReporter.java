/*
 * Builds a JSON upgrade-progress record from the given versions, status, code and message and
 * reports it to the cloud for one device per call. The outcome is only logged, so callers get no
 * result and no state is kept between calls.
 */
package com.alibaba.ailabs.iot.aisbase.ota.report;

import com.alibaba.ailabs.iot.aisbase.CloudClient;
import com.alibaba.fastjson.JSONObject;

import base.core.common.util.log.DebugLog;
import network.ReportCallback;
import network.model.response.ReportResponse;

public class OtaProgressReporter {
    private final static String TAG = "d";

    public final static String STATUS_OK = "OK";
    public final static String STATUS_ERR = "ERR";
    public final static String STATUS_START = "START";
    public final static String STATUS_FINISH = "FINISH";

    /**
     * The status argument is stored under the "tag" key, and the STATUS_ constants above are
     * string values for it.
     */
    public static void reportProgress(String curVersion, String targetVersion, String productKey, String deviceName, String status, String code, String msg) {
        JSONObject upgradePacket = new JSONObject();
        upgradePacket.put("currentVersion", curVersion);
        upgradePacket.put("targetVersion", targetVersion);
        upgradePacket.put("tag", status);
        upgradePacket.put("code", code);
        upgradePacket.put("message", msg);
        CloudClient.getInstance().reportOtaProgress(productKey, deviceName, upgradePacket.toJSONString(), new ReportCallback<ReportResponse>() {
            @Override
            public void onSuccess(ReportResponse data) {
                DebugLog.debug(TAG,"Report ota progress successful");
            }

            @Override
            public void onFailure(String code, String msg) {
                // The failure code and message passed in are not logged, only a fixed error line.
                DebugLog.error(TAG,"Failed to report ota progress");
            }
        });
    }
}
