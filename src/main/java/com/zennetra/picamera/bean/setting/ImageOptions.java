/*
 * Parses four picture option ranges from the map once, in the constructor, and never yields null.
 * A null map, a missing key or text that does not parse gives the range 0-100.
 */
package com.zennetra.picamera.bean.setting;

import java.util.Map;

/**
 * The picture option ranges read from an ImageOptionInfo; an item the device left out gets 0-100.
 */
public class ImageOptions {

    private final Range brightness;
    private final Range contrast;
    private final Range saturation;
    private final Range sharpness;

    public ImageOptions(Map<String, String> options) {
        brightness = Range.parse(options, "brightness");
        contrast = Range.parse(options, "contrast");
        saturation = Range.parse(options, "saturation");
        sharpness = Range.parse(options, "sharpness");
    }

    public Range getBrightness() {
        return brightness;
    }

    public Range getContrast() {
        return contrast;
    }

    public Range getSaturation() {
        return saturation;
    }

    public Range getSharpness() {
        return sharpness;
    }

    public static class Range {
        private final int min;
        private final int max;

        Range(int min, int max) {
            this.min = min;
            this.max = max;
        }

        static Range parse(Map<String, String> options, String key) {
            // A null map is treated like a map without the key.
            String text = options != null ? options.get(key) : null;
            if (text != null) {
                // Only the first and last parts count: "0-100" gives 0 and 100, and a bare "50"
                // gives 50 to 50. A negative number leaves an empty first part, which fails to
                // parse and falls back to the default.
                String[] parts = text.split("-");
                try {
                    // The ends are kept in the order written, so "100-0" gives min 100 and max 0.
                    return new Range(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[parts.length - 1].trim()));
                } catch (NumberFormatException e) {
                    // falls through to the default range
                }
            }
            return new Range(0, 100);
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }
}
