/*
 * Tests for PVRCallbackInterface.onTouchSeekFinished, run against Screen, a fake callback whose
 * flags select the case and whose call log records what the method did. Times are given in minutes
 * into a fixed day, with two ten-minute recordings at minutes 600 to 610 and 660 to 670. Logged
 * seeks and plays are converted back into minutes the same way. Each case builds a new
 * PVRCallbackInterface on a fresh Screen, so logs from one case never carry into another.
 */
package com.zennetra.picamera.pvr;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** What a finished seek on the playback time ruler does: seek in place, play elsewhere, or say no video. */
@RunWith(RobolectricTestRunner.class)
public class PVRCallbackInterfaceTest {

    /**
     * Every time in this test is an offset, in whole minutes, from this instant.
     */
    private static final long DAY = 1796860800000L; // 2026-12-10 00:00 UTC
    private static final long MIN = 60000L;
    private final PvrTimeItem first = new PvrTimeItem(DAY + 600 * MIN, DAY + 610 * MIN);
    private final PvrTimeItem second = new PvrTimeItem(DAY + 660 * MIN, DAY + 670 * MIN);

    /** The screen as the ruler sees it; every call it gets is logged. */
    private class Screen implements PVRCallbackInterface.Callback {
        /**
         * Records, in order, each call whose effect the tests check; methods that return nothing
         * else go unrecorded.
         */
        final List<String> calls = new ArrayList<>();
        boolean resumed = true;
        boolean dayLoaded = true;
        boolean monthLoaded = false;
        boolean playing = true;
        /**
         * The first recording is the one playing, so a seek inside it can be handled by seeking in
         * place.
         */
        PvrTimeItem current = first;

        @Override public boolean isResumed() { return resumed; }
        @Override public void stopRecord() { calls.add("stopRecord"); }
        @Override public void clearTimeItemStrategy() { }
        @Override public String toDateText(long time) {
            // The UTC zone keeps the date text that the month request is built from independent of
            // the zone of the machine running the test.
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.format(time);
        }
        @Override public void showDateText(String dateText) { }
        @Override public boolean hasCachedDate(String date) { return monthLoaded; }
        @Override public boolean isRequesting(String date) { return false; }
        @Override public void requestMonthDate(String date) { calls.add("month " + date); }
        @Override public boolean isCachedInMemory(String date) { return dayLoaded; }
        /**
         * Logged in minutes of the day, so DAY + 605 * MIN is logged as "play 605".
         */
        @Override public void seekToTime(long startTime) { calls.add("play " + (startTime - DAY) / MIN); }
        @Override public void refreshRulerTimes() { }
        @Override public List<PvrTimeItem> getFileList() { return Arrays.asList(first, second); }
        @Override public void stopPlayer() { calls.add("stop"); }
        @Override public void showNoRecord() { calls.add("no video"); }
        @Override public PvrTimeItem getCurrentItem() { return current; }
        @Override public boolean isPlaying() { return playing; }
        @Override public boolean seekTo(long time) { calls.add("seek " + (time - DAY) / MIN); return true; }
        @Override public void setProgress(long time) { }
        @Override public void updateLoadingState() { }
        @Override public PVRTimeRulerView getTimeRulerView() { return null; }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
    }

    /**
     * Builds a new interface for each seek, passes null as the second argument, and returns the
     * screen's call log.
     */
    private static List<String> seek(Screen screen, long minuteOfDay) {
        new PVRCallbackInterface(screen).onTouchSeekFinished(DAY + minuteOfDay * MIN, null);
        return screen.calls;
    }

    @Test
    public void aSeekInsideThePlayingItemSeeksThePlayer() {
        // Default screen: the month is not cached, so a month request comes between stopRecord and
        // the seek. Minute 605 lies within 600 to 610 of the item that is playing, so the player
        // seeks in place.
        assertEquals(Arrays.asList("stopRecord", "month 202612", "seek 605"), seek(new Screen(), 605));
    }

    @Test
    public void aSeekElsewherePlaysFromThereOrFromTheNextItem() {
        Screen screen = new Screen();
        screen.monthLoaded = true;
        // Minute 665 falls in the second recording, not the current one, so playback restarts from
        // there.
        assertEquals(Arrays.asList("stopRecord", "play 665"), seek(screen, 665));
        // in the gap: the next item's start
        assertEquals(Arrays.asList("stopRecord", "play 660"), seek(new Screen() {{ monthLoaded = true; }}, 630));
        // the player stopped: even the current item plays anew
        Screen stopped = new Screen();
        stopped.monthLoaded = true;
        stopped.playing = false;
        // With playing false, minute 605 inside the current item is played from anew rather than
        // seeked to.
        assertEquals(Arrays.asList("stopRecord", "play 605"), seek(stopped, 605));
    }

    @Test
    public void aSeekPastTheDaysRecordsOrIntoAnUnloadedDay() {
        Screen screen = new Screen();
        screen.monthLoaded = true;
        // Minute 700 is past the last recording's end at 670, so the player stops and "no video"
        // is shown.
        assertEquals(Arrays.asList("stopRecord", "stop", "no video"), seek(screen, 700));

        Screen unloaded = new Screen();
        unloaded.monthLoaded = true;
        unloaded.dayLoaded = false;
        // When the day's list is not loaded, the chosen time is played directly, even though no
        // loaded item covers it.
        assertEquals(Arrays.asList("stopRecord", "play 700"), seek(unloaded, 700));

        Screen paused = new Screen();
        paused.resumed = false;
        // A screen that is not resumed gets no calls, not even stopRecord.
        assertEquals(new ArrayList<String>(), seek(paused, 605));
    }
}
