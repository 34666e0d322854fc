/*
 * Each test feeds PlayerException codes to a PlayerErrorHandler and records every callback as
 * "retry subCode delay" or "fatal subCode". The tests fix which sub-codes are retried and which
 * are reported at once, and how the delay grows. They also show that a fatal report resets the
 * count and that each error kind keeps its own count.
 */
package com.zennetra.picamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** How live view and playback retry after player errors, and when they give up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerErrorHandlerTest {

    /**
     * Keeps callbacks in arrival order, so each List.of comparison also checks their order.
     */
    private final List<String> events = new ArrayList<>();
    private PlayerErrorHandler handler;

    @Before
    public void setUp() {
        handler = new PlayerErrorHandler("test");
        handler.setListener(new PlayerCallback() {
            @Override
            public void onFatalError(PlayerException e) {
                events.add("fatal " + e.getSubCode());
            }

            @Override
            public void onTimedError(PlayerException e, long triggerTime) {
                events.add("retry " + e.getSubCode() + " " + triggerTime);
            }

            @Override
            public void onRecovered() {
            }
        });
    }

    /**
     * Only code and subCode matter to the assertions; the message "e" is never checked.
     */
    private void error(int code, int subCode) {
        handler.onError(new PlayerException(code, subCode, "e"));
    }

    @Test
    public void aSourceErrorIsRetriedTwiceThenReported() {
        error(6, 1006);
        error(6, 1006);
        // After two retries one is still pending; the third error turns fatal and clears it.
        assertTrue(handler.isRetryPending());
        error(6, 1006);
        assertFalse(handler.isRetryPending());
        // reporting starts the count again
        error(6, 1006);
        assertEquals(List.of("retry 1006 2000", "retry 1006 2000", "fatal 1006", "retry 1006 2000"), events);
    }

    @Test
    public void someSourceErrorsAreReportedAtOnce() {
        error(6, 1008);
        error(6, 1007);
        error(6, 1101);
        assertEquals(List.of("fatal 1008", "fatal 1007", "fatal 1101"), events);
    }

    @Test
    public void retriesWaitLongerAsErrorsRepeat() {
        error(6, 1009);
        error(6, 1009);
        error(6, 1009);
        // Sub-code 1009 waits 2000 then 3000 ms, and its third error is fatal.
        assertEquals(List.of("retry 1009 2000", "retry 1009 3000", "fatal 1009"), events);
    }

    @Test
    public void errorsAreCountedPerKind() {
        // Traced: with retryDelayMs at 5000, sub-code 1100 retries at 5000 while 1000 and 1200
        // keep 2000, and code 99 gives no callback at all. The final 7/1000 is fatal on its third
        // occurrence, so the two 8/1100 errors did not count toward it.
        handler.retryDelayMs = 5000;
        error(8, 1100);
        error(7, 1000);
        error(8, 1100);
        error(7, 1000);
        error(8, 1200);
        error(99, 1);
        assertEquals(List.of("retry 1100 5000", "retry 1000 2000", "retry 1100 5000", "retry 1000 2000",
                "retry 1200 2000"), events);
        error(7, 1000);
        assertEquals("fatal 1000", events.get(events.size() - 1));
    }
}
