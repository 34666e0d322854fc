/*
 * Keeps two in-memory tallies, event counts by id and screen time by simple class name, and logs
 * and clears both in report(). record() adds one to an event's count. onActivityResume and
 * onActivityPause time the screen in front and add each stretch to its total. Exceptions and
 * messages skip the tallies and go to the log and the crash reporter. All table access is
 * synchronized on the class, so calls may come from any thread.
 */
package com.zennetra.picamera.analytics;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.zennetra.picamera.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the app's usage events and screen times, and hands caught exceptions and messages to
 * the crash reporter. The collected counts are written out by report(), which the app calls when
 * it exits.
 */
public class ActivityStateReporter {
    private static final String TAG = "ActivityStateReporter";
    /**
     * LinkedHashMap keeps first-seen order, so report() lists events in the order they first
     * happened.
     */
    private static final Map<String, Integer> eventCounts = new LinkedHashMap<>();
    private static final Map<String, Long> pageDurations = new LinkedHashMap<>();
    /**
     * Only one screen is timed at a time; a new resume replaces any screen still pending.
     */
    private static String resumedPage;
    private static long resumedTime;

    public static void reportEvent(Context context, String eventId) {
        record(eventId, null);
    }

    public static void reportEvent(Context context, String eventId, String value) {
        record(eventId, value);
    }

    public static void reportEvent(Context context, String eventId, Map<String, String> values) {
        record(eventId, values == null ? null : values.toString());
    }

    private static synchronized void record(String eventId, String value) {
        Integer count = eventCounts.get(eventId);
        // The first sighting stores 1, so a third report of the same id makes the count 3.
        eventCounts.put(eventId, count == null ? 1 : count + 1);
        Log.d(TAG, "event " + eventId + (value == null ? "" : " " + value));
    }

    public static synchronized void onActivityResume(BaseActivity activity) {
        resumedPage = activity.getClass().getSimpleName();
        resumedTime = System.currentTimeMillis();
    }

    public static synchronized void onActivityPause(BaseActivity activity) {
        String page = activity.getClass().getSimpleName();
        // A pause of a screen other than the last resumed one adds nothing.
        if (page.equals(resumedPage)) {
            // For example, a resume at 10000 ms and a pause at 12500 ms add 2500 ms to that page's
            // total.
            long shown = System.currentTimeMillis() - resumedTime;
            Long total = pageDurations.get(page);
            pageDurations.put(page, total == null ? shown : total + shown);
            // Cleared so that a second pause without a new resume adds no time.
            resumedPage = null;
        }
    }

    /** Writes out the counts and screen times collected so far and starts over. */
    public static synchronized void report(Context context) {
        for (Map.Entry<String, Integer> entry : eventCounts.entrySet()) {
            Log.i(TAG, "event " + entry.getKey() + " x" + entry.getValue());
        }
        for (Map.Entry<String, Long> entry : pageDurations.entrySet()) {
            Log.i(TAG, "page " + entry.getKey() + " " + entry.getValue() + " ms");
        }
        eventCounts.clear();
        pageDurations.clear();
    }

    public static void reportException(Context context, Throwable throwable) {
        Log.w(TAG, "reportException", throwable);
        CrashReport.postCatchedException(throwable);
    }

    public static void reportMessage(Context context, String message) {
        Log.w(TAG, "reportMessage: " + message);
        // Wrapped in a Throwable so that a plain message can be sent through the crash reporter's
        // caught-exception call.
        CrashReport.postCatchedException(new Throwable(message));
    }
}
