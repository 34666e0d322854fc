/*
 * Gson reads only the agreement's version under data; every other field of the answer is ignored.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * The latest version of one agreement (privacy policy or service terms).
 */
public class AgreementResponse {
    /**
     * Null when the answer has no data object, so callers check it before reading the version.
     */
    @SerializedName("data")
    private Agreement data;

    public Agreement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AgreementResponse{data=" + data + "}";
    }

    /**
     * Static, so Gson can create it without an outer instance.
     */
    public static class Agreement {
        @SerializedName("version")
        private String version;

        public String getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return "Agreement{version='" + version + "'}";
        }
    }
}
