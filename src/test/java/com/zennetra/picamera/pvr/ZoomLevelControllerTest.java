/*
 * Checks the ruler's ZoomLevelController through its public calls only: the level a time range
 * picks, stepping between levels, and a level's time snapping and tick mark kinds. A new
 * controller starts at the level with 300 s ticks, which is also the first level, as moving back
 * from it fails.
 */
package com.zennetra.picamera.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The zoom of the playback time ruler: tick length by range, zoom steps and snapping. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoomLevelControllerTest {

    private static final long MINUTE = 60 * 1000;

    @Test
    public void theRangeChoosesTheTickLength() {
        ZoomLevelController zoom = new ZoomLevelController();
        assertEquals(300 * 1000, zoom.getCurrentLevel().getUnitTickTimeLength());

        // A 20 minute range gives 50 s ticks, 30 s gives 5 s, and two hours gives 150 s, so the
        // tick length is not simply proportional to the range.
        zoom.updateLevelForRange(new PvrTimeItem(0, 20 * MINUTE));
        assertEquals(50 * 1000, zoom.getCurrentLevel().getUnitTickTimeLength());
        zoom.updateLevelForRange(new PvrTimeItem(0, 30 * 1000));
        assertEquals(5 * 1000, zoom.getCurrentLevel().getUnitTickTimeLength());
        zoom.updateLevelForRange(new PvrTimeItem(0, 2 * 60 * MINUTE));
        assertEquals(150 * 1000, zoom.getCurrentLevel().getUnitTickTimeLength());
    }

    @Test
    public void zoomStopsAtBothEnds() {
        ZoomLevelController zoom = new ZoomLevelController();
        // The first level has no previous one.
        assertFalse(zoom.moveToPreviousLevel());
        // Five steps forward succeed and a sixth fails, so there are six levels, ending at 5 s
        // ticks with 25 s just before it.
        for (int i = 0; i < 5; i++) {
            assertTrue(zoom.moveToNextLevel());
        }
        assertFalse(zoom.moveToNextLevel());
        assertEquals(5 * 1000, zoom.getCurrentLevel().getUnitTickTimeLength());
        assertTrue(zoom.moveToPreviousLevel());
        assertEquals(25 * 1000, zoom.getCurrentLevel().getUnitTickTimeLength());
    }

    @Test
    public void timesSnapToAFifthOfTheTickAndMarksFollowTheClock() {
        ZoomLevelController zoom = new ZoomLevelController();
        // 300 s ticks snap to whole minutes
        assertEquals(2 * MINUTE, zoom.getCurrentLevel().alignTime(2 * MINUTE + 29999));
        assertEquals(3 * MINUTE, zoom.getCurrentLevel().alignTime(2 * MINUTE + 30000));

        zoom.setLevel(ZoomLevelController.LEVEL_1);
        // At LEVEL_1 times snap to whole seconds: 12.5 s rounds up to 13 s.
        assertEquals(13000, zoom.getCurrentLevel().alignTime(12500));
        // Marks rank by how round the clock time is: a five minute multiple gives 1, a half minute
        // 2, ten seconds 3, and 1 min 5 s, none of these, gives 0.
        assertEquals(1, zoom.getCurrentLevel().getTickMarkType(5 * MINUTE));
        assertEquals(2, zoom.getCurrentLevel().getTickMarkType(MINUTE + 30000));
        assertEquals(3, zoom.getCurrentLevel().getTickMarkType(MINUTE + 10000));
        assertEquals(0, zoom.getCurrentLevel().getTickMarkType(MINUTE + 5000));
    }
}
