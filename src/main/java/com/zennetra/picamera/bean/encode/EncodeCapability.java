/*
 * Turns the option strings of one stream into ready-to-read capabilities: the constructor parses
 * each string once and keeps the results in final fields. Lists go through Options.parse and
 * ranges through Range.parse. Any of the six getters can return null, so a caller checks each one
 * before use. Both parsers give null for empty text, and Range.parse also gives null for text that
 * is not a number range.
 */
package com.zennetra.picamera.bean.encode;

import android.text.TextUtils;

import com.zennetra.picamera.bean.VideoEncodeStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * What one stream of an NVR channel can encode, read from its option strings: lists are comma
 * separated ("H264,H265"), ranges are "min-max" ("1-25").
 */
public class EncodeCapability {

    private final Options videoEncodeOptions;
    private final Options resolutionOptions;
    private final Options rateControlOptions;
    private final Range fpsRange;
    private final Range bitrateRange;
    private final Range gopRange;

    /**
     * strings must not be null, and each of its getters is read exactly once here.
     */
    public EncodeCapability(VideoEncodeStrings strings) {
        videoEncodeOptions = Options.parse(strings.getEncode());
        resolutionOptions = Options.parse(strings.getResolution());
        rateControlOptions = Options.parse(strings.getRateControl());
        fpsRange = Range.parse(strings.getFps());
        bitrateRange = Range.parse(strings.getBitrate());
        gopRange = Range.parse(strings.getGop());
    }

    public Options getVideoEncodeOptions() {
        return videoEncodeOptions;
    }

    /**
     * Returns the same object as getVideoEncodeOptions.
     */
    public Options getEncodeOptions() {
        return videoEncodeOptions;
    }

    public Options getResolutionOptions() {
        return resolutionOptions;
    }

    public Options getRateControlOptions() {
        return rateControlOptions;
    }

    public Range getFpsRange() {
        return fpsRange;
    }

    public Range getBitrateRange() {
        return bitrateRange;
    }

    /**
     * Returns the same object as getBitrateRange.
     */
    public Range getBpsRange() {
        return bitrateRange;
    }

    public Range getGopRange() {
        return gopRange;
    }

    public static class Options {
        private final List<String> options;

        Options(List<String> options) {
            this.options = options;
        }

        /**
         * Null for empty text.
         */
        static Options parse(String text) {
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            List<String> list = new ArrayList<>();
            // Items are trimmed and blank ones dropped, so " H264, ,H265 " gives [H264, H265].
            // Text made only of commas gives an empty list, not null.
            for (String item : text.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
            return new Options(list);
        }

        public List<String> getOptions() {
            return options;
        }
    }

    public static class Range {
        private final int min;
        private final int max;

        Range(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Null for empty or malformed text.
         */
        static Range parse(String text) {
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            // Only the first and last parts count: "1-25" gives 1 and 25, and a bare "25" gives 25
            // to 25. A leading minus sign leaves an empty first part, which fails to parse and
            // yields null.
            String[] parts = text.split("-");
            try {
                int first = Integer.parseInt(parts[0].trim());
                int last = Integer.parseInt(parts[parts.length - 1].trim());
                // The ends are sorted, so "25-1" also gives min 1 and max 25.
                return new Range(Math.min(first, last), Math.max(first, last));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }
}
