package com.zennetra.picamera.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Count-down on the main thread: after start(duration) the callback gets onTick every interval
 * with the milliseconds left, and onFinish once the duration has passed. cancel and stop end it
 * without onFinish.
 */
public class CountDownTimer {

    public interface CountDownCallback {
        void onTick(CountDownTimer timer, long millisUntilFinished);

        void onFinish(CountDownTimer timer);
    }

    private final long intervalMillis;
    private final CountDownCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeMillis;
    private boolean running;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = stopTimeMillis - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                callback.onFinish(CountDownTimer.this);
                return;
            }
            callback.onTick(CountDownTimer.this, left);
            handler.postDelayed(this, Math.min(intervalMillis, left));
        }
    };

    public CountDownTimer(long interval, TimeUnit unit, CountDownCallback callback) {
        this.intervalMillis = Math.max(1, unit.toMillis(interval));
        this.callback = callback;
    }

    public CountDownTimer(int interval, TimeUnit unit, CountDownCallback callback) {
        this((long) interval, unit, callback);
    }

    /** Starts (or restarts) counting down durationMillis; the first tick comes at once. */
    public void start(long durationMillis) {
        handler.removeCallbacks(tickRunnable);
        long now = SystemClock.elapsedRealtime();
        stopTimeMillis = durationMillis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + durationMillis;
        running = true;
        handler.post(tickRunnable);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

    public void stop() {
        cancel();
    }

    public boolean isRunning() {
        return running;
    }
}
