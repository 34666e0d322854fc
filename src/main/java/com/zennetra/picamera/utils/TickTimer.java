/*
 * Counts down to a finish time on the main thread. start fixes that time from uptime and posts one
 * runnable, which ticks and reposts itself until the time is reached, then calls onFinish and
 * stops. finishTimeMillis and the running flag are shared by start, cancel and the runnable;
 * cancel clears the flag and the pending post, so no onFinish follows.
 */
package com.zennetra.picamera.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Delay timer on the main thread: after start(delay) the callback gets onTick every interval with
 * the current uptime, and onFinish once the delay has passed. cancel ends it without onFinish.
 */
public class TickTimer {

    public interface CountDownCallback {
        void onTick(TickTimer timer, long timeStamp);

        void onFinish(TickTimer timer);
    }

    private final long intervalMillis;
    private final CountDownCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long finishTimeMillis;
    private boolean running;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // A delay of zero or less is reached on the first run, so such a start gives onFinish
            // with no tick at all.
            if (now >= finishTimeMillis) {
                running = false;
                callback.onFinish(TickTimer.this);
                return;
            }
            callback.onTick(TickTimer.this, now);
            // The wait is cut to the time left. With interval 1000 and delay 2500 the ticks come
            // at 0, 1000 and 2000 ms, the last wait is 500 ms, and onFinish lands on the finish
            // time.
            handler.postDelayed(this, Math.min(intervalMillis, finishTimeMillis - now));
        }
    };

    public TickTimer(int interval, TimeUnit unit, CountDownCallback callback) {
        // At least 1 ms, so a zero interval cannot repost with no delay.
        this.intervalMillis = Math.max(1, unit.toMillis(interval));
        this.callback = callback;
    }

    public void start(long delayMillis) {
        // A second start replaces the pending run instead of adding a second chain.
        handler.removeCallbacks(tickRunnable);
        long now = SystemClock.uptimeMillis();
        // Clamps instead of overflowing: a very large delay such as Long.MAX_VALUE just never
        // finishes, instead of wrapping to a time already past.
        finishTimeMillis = delayMillis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + delayMillis;
        running = true;
        handler.post(tickRunnable);
    }

    public void restart(long delayMillis) {
        cancel();
        start(delayMillis);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }
}
