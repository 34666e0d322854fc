/*
 * Checks the static seek helpers of PVRTimeItem on one fixed timeline of three pieces with gaps
 * between them: where a single time lands, and which pieces a range touches.
 */
package com.zennetra.picamera.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Seeking in a playback timeline of recorded pieces. */
public class PVRTimeItemTest {

    /**
     * Pieces 0–10, 20–30 and 40–50 in start order, leaving gaps 10–20 and 30–40 that the seeks
     * below fall into.
     */
    private final List<PVRTimeItem> timeline = Arrays.asList(
            new PVRTimeItem(0, 10), new PVRTimeItem(20, 30), new PVRTimeItem(40, 50));

    @Test
    public void aSeekLandsInARecordOrAtTheNextOne() {
        assertEquals(25, PVRTimeItem.findBestLocation(timeline, 25));
        // 15 lies in the first gap, so the seek moves on to the next piece's start, 20.
        assertEquals(20, PVRTimeItem.findBestLocation(timeline, 15));
        assertEquals(40, PVRTimeItem.findBestLocation(timeline, 35));
        // 51 is past the last end, 50, and there is no later piece, so the seek gives -1.
        assertEquals(-1, PVRTimeItem.findBestLocation(timeline, 51));
        assertEquals(-1, PVRTimeItem.findBestLocation(new ArrayList<PVRTimeItem>(), 5));
        // 30 is the second piece's end and still finds that piece.
        assertEquals(20, PVRTimeItem.findPVRTimeItem(timeline, 30).getStartTime());
    }

    @Test
    public void aRangeCollectsTheRecordsItTouches() {
        List<PVRTimeItem> dest = new ArrayList<>();
        // 25–45 touches the second and third pieces but not the first.
        assertTrue(PVRTimeItem.fillRangeForTimeItems(timeline, 25, 45, dest));
        assertEquals(2, dest.size());
        assertEquals(20, dest.get(0).getStartTime());
        // a range inside a gap
        assertFalse(PVRTimeItem.fillRangeForTimeItems(timeline, 11, 19, new ArrayList<PVRTimeItem>()));
    }
}
