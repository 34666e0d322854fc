/*
 * Holds the encoder settings that Gson reads from a channel's reply and writes back in a save
 * request, with each EncodeParams mapping one stream's JSON keys to fields. Numeric fields that
 * are absent from the JSON stay 0. Bitrate can only be read and restoreDefault can only be
 * written, so an object changed here keeps the bitrate it came with.
 */
package com.zennetra.picamera.bean.nvr;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

import java.util.List;

/**
 * Encoder settings of a Sky NVR channel, main stream first; sent back whole when saved.
 */
public class VideoConfig extends CommonResponse {

    /**
     * Null when the reply has no "encoder" key; index 0 is the main stream.
     */
    @SerializedName("encoder")
    private List<EncodeParams> encoderList;

    public List<EncodeParams> getEncoderList() {
        return encoderList;
    }

    public static class EncodeParams {
        @SerializedName("encode")
        private String encodeType;
        @SerializedName("resolution")
        private String resolution;
        @SerializedName("fps")
        private int fps;
        @SerializedName("ratecontrol")
        private String rateControl;
        @SerializedName("bitrate")
        private int bitrate;
        @SerializedName("maxbitrate")
        private int maxBitrate;
        @SerializedName("gop")
        private int gop;
        /**
         * Written only: it stays 0 unless setRestoreDefault is called, and Gson sends it in the
         * JSON either way because it is a primitive field.
         */
        @SerializedName("restore_default")
        private int restoreDefault;

        public String getEncodeType() {
            return encodeType;
        }

        public void setEncodeType(String encodeType) {
            this.encodeType = encodeType;
        }

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public int getFps() {
            return fps;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        public String getRateControl() {
            return rateControl;
        }

        public void setRateControl(String rateControl) {
            this.rateControl = rateControl;
        }

        public int getBitrate() {
            return bitrate;
        }

        public int getMaxBitrate() {
            return maxBitrate;
        }

        public void setMaxBitrate(int maxBitrate) {
            this.maxBitrate = maxBitrate;
        }

        public int getGop() {
            return gop;
        }

        public void setGop(int gop) {
            this.gop = gop;
        }

        public void setRestoreDefault(int restoreDefault) {
            this.restoreDefault = restoreDefault;
        }
    }
}
