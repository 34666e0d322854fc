/*
 * Collects the options a camera offers for each video encoding, on top of the base response
 * fields. Because the map is a LinkedHashMap, iterating it returns the encodings in the order they
 * were added.
 */
package com.zennetra.picamera.onvif.bean.videoencoder;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of GetVideoEncoderConfigurationOptions, keyed by encoding name.
 */
public class OnvifVideoEncoderOptions extends OnvifResponse {

    /**
     * There is only a getter, so entries are added through the returned map itself; the map starts
     * empty, never null.
     */
    private Map<String, EncoderOptions> map = new LinkedHashMap<>();

    public Map<String, EncoderOptions> getMap() {
        return map;
    }

    /**
     * frameRatesSupported and govLengthRange start as empty strings, so they are not null unless a
     * setter is given null; resolution has no default and stays null until it is set.
     */
    public static class EncoderOptions {
        /** Resolutions as "width*height". */
        private List<String> resolution;
        /** "min max", space separated. */
        private String frameRatesSupported = "";
        /** "min max", space separated. */
        private String govLengthRange = "";
        /**
         * The bitrate bounds are plain ints and read as 0 when never set, so a min and max of 0
         * and 0 can mean the reply gave no range.
         */
        private int bitrateMin;
        private int bitrateMax;

        public List<String> getResolution() {
            return resolution;
        }

        public void setResolution(List<String> resolution) {
            this.resolution = resolution;
        }

        public String getFrameRatesSupported() {
            return frameRatesSupported;
        }

        public void setFrameRatesSupported(String frameRatesSupported) {
            this.frameRatesSupported = frameRatesSupported;
        }

        public String getGovLengthRange() {
            return govLengthRange;
        }

        public void setGovLengthRange(String govLengthRange) {
            this.govLengthRange = govLengthRange;
        }

        public int getBitrateMin() {
            return bitrateMin;
        }

        public void setBitrateMin(int bitrateMin) {
            this.bitrateMin = bitrateMin;
        }

        public int getBitrateMax() {
            return bitrateMax;
        }

        public void setBitrateMax(int bitrateMax) {
            this.bitrateMax = bitrateMax;
        }
    }
}
