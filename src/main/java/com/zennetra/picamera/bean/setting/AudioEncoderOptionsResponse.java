/*
 * Gson reads the reply's "options" array into EncoderOption items, each holding a list of encoding
 * names. AudioEncoderOptions then keeps only the first item.
 */
package com.zennetra.picamera.bean.setting;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

import java.util.List;

/**
 * Reply of the audio encoder options query: the encodings the camera can use.
 */
public class AudioEncoderOptionsResponse extends CommonResponse {

    /**
     * Null when the key is missing, which AudioEncoderOptions turns into a null option.
     */
    @SerializedName("options")
    private List<EncoderOption> options;

    public List<EncoderOption> getOptions() {
        return options;
    }

    public static class EncoderOption {
        /**
         * Each option carries a list of encodings, not a single string.
         */
        @SerializedName("encoding")
        private List<String> encodingList;

        public List<String> getEncodingList() {
            return encodingList;
        }

        @Override
        public String toString() {
            return "EncoderOption{encodingList=" + encodingList + "}";
        }
    }

    @Override
    public String toString() {
        return "AudioEncoderOptionsResponse{options=" + options + "}";
    }
}
