package com.alibaba.ailabs.iot.aisbase.ota.report;

// Stand-in for the BLE SDK (not served): OTA listener and status types.
public class OtaReport {

    /** The stage an OTA is in. */
    public static class OtaStatus {
    }

    /** Told how an OTA goes. */
    public interface OtaListener {
        void onProgress(int current, int total);

        void onStatusChanged(OtaStatus otaStatus);

        void onSuccess(String version);

        void onFailed(int code, String msg);
    }
}
