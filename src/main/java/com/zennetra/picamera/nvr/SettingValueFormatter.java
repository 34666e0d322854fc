package com.zennetra.picamera.nvr;

/**
 * Texts of the JCP encoder values of an NVR channel and back: codec (0 H264, 1 H265), picture
 * size (vencsize, an index into the sizes below) and rate control (fixbps 1 CBR, 0 VBR). A value
 * outside the tables is shown as its number; an unknown text parses to -1.
 */
public class SettingValueFormatter {

    private static final String[] VIDEO_ENCODES = {"H264", "H265"};
    private static final String[] RESOLUTIONS = {"1920*1080", "1280*720", "704*576", "640*360", "352*288"};
    private static final String[] RATE_CONTROLS = {"VBR", "CBR"};

    private SettingValueFormatter() {
    }

    private static String format(String[] table, int value) {
        return value >= 0 && value < table.length ? table[value] : String.valueOf(value);
    }

    private static int parse(String[] table, String text) {
        for (int i = 0; i < table.length; i++) {
            if (table[i].equalsIgnoreCase(text)) {
                return i;
            }
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String formatVideoEncode(int codec) {
        return format(VIDEO_ENCODES, codec);
    }

    public static int parseVideoEncode(String text) {
        return parse(VIDEO_ENCODES, text);
    }

    public static String formatResolution(int vencSize) {
        return format(RESOLUTIONS, vencSize);
    }

    public static int parseResolution(String text) {
        return parse(RESOLUTIONS, text);
    }

    public static String formatRateControl(int fixBps) {
        return format(RATE_CONTROLS, fixBps);
    }

    public static int parseRateControl(String text) {
        return parse(RATE_CONTROLS, text);
    }
}
