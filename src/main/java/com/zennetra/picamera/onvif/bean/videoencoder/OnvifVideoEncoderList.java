/*
 * Holds the video encoder configurations of one camera, on top of the base success, code and
 * message fields. Each VideoEncoder is a plain mutable holder: setters fill it and getters read it
 * back, with no range or null checks on any value.
 */
package com.zennetra.picamera.onvif.bean.videoencoder;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

import java.util.List;

/**
 * Reply of GetVideoEncoderConfigurations: one entry per encoder, main stream first.
 */
public class OnvifVideoEncoderList extends OnvifResponse {

    /** Index into R.array.onvif_bitrate_control_list. */
    public static final int RATE_CONTROL_CBR = 0;
    /**
     * These two values must follow the order of entries in that array, with CBR at 0 and VBR at 1;
     * reordering the array changes what each number means.
     */
    public static final int RATE_CONTROL_VBR = 1;

    /**
     * Has no initial value, so getEncoderList returns null until setEncoderList is called, unlike
     * the list in OnvifProfiles.
     */
    private List<VideoEncoder> encoderList;

    public List<VideoEncoder> getEncoderList() {
        return encoderList;
    }

    public void setEncoderList(List<VideoEncoder> encoderList) {
        this.encoderList = encoderList;
    }

    public static class VideoEncoder {
        private String token;
        private String name;
        private String encode;
        /**
         * Width and height are boxed Integer values, so either may be null when no size was set,
         * and unboxing a null into an int throws a NullPointerException.
         */
        private Integer width;
        private Integer height;
        /**
         * The remaining numbers are primitives, so they read as 0 when they were never set.
         */
        private int quality;
        private int rateControl;
        private int fps;
        private int bitrate;
        private int gop;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEncode() {
            return encode;
        }

        public void setEncode(String encode) {
            this.encode = encode;
        }

        public Integer getWidth() {
            return width;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }

        public Integer getHeight() {
            return height;
        }

        public void setHeight(Integer height) {
            this.height = height;
        }

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public int getRateControl() {
            return rateControl;
        }

        public void setRateControl(int rateControl) {
            this.rateControl = rateControl;
        }

        public int getFps() {
            return fps;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        public int getBitrate() {
            return bitrate;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public int getGop() {
            return gop;
        }

        public void setGop(int gop) {
            this.gop = gop;
        }

        /**
         * Prints the size as width*height, the same form the resolution strings in
         * OnvifVideoEncoderOptions use, for example 1920*1080; name and quality are not printed.
         */
        @Override
        public String toString() {
            return "VideoEncoder{token='" + token + "', encode='" + encode + "', " + width + "*" + height
                    + ", rateControl=" + rateControl + ", fps=" + fps + ", bitrate=" + bitrate + ", gop=" + gop + "}";
        }
    }
}
