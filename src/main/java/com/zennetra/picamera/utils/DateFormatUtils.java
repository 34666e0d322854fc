package com.zennetra.picamera.utils;

/**
 * Day texts of the playback screens (yyyyMMdd): the month (yyyyMM) and day (dd) parts.
 */
public class DateFormatUtils {

    /** The date's digits only, so "2023-04-05" and "20230405" both give "20230405". */
    public static String normalize(String dateText) {
        return dateText == null ? null : dateText.replaceAll("[^0-9]", "");
    }

    /** yyyyMM of a day text. */
    public static String toMonthText(String dateText) {
        String date = normalize(dateText);
        return date == null || date.length() < 6 ? date : date.substring(0, 6);
    }

    /** dd of a day text. */
    public static String getDayText(String dateText) {
        String date = normalize(dateText);
        return date == null || date.length() < 8 ? date : date.substring(6, 8);
    }
}
