/*
 * Listens to a time ruler's seek, zoom and tick callbacks and gathers them in one RulerState, so
 * that when a touch seek ends a subclass can act on the whole gesture's history. The start and
 * finish of a seek or a zoom each record the ruler time and the wall-clock time, while tick-step
 * events record an anchor level and step and set flags. onTouchSeekFinished passes the finish time
 * and scroll state to onSeekTimeUpdate and then clears the state; a cancelled seek only clears it.
 * A tick-level switch also sends a zoom statistic, chosen by the kind of activity that hosts the
 * ruler view.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.ScrollState;
import com.zennetra.picamera.pvr.view.TickLevel;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.statistics.CloudVideoStatistics;
import com.zennetra.picamera.statistics.PVRStatistics;

/**
 * All the callback methods are final, so subclasses cannot skip the state bookkeeping and receive
 * the gesture only through onSeekTimeUpdate.
 */
public abstract class BaseTouchSeekTimeHelper implements TimeRulerView.TouchSeekListener, TimeRulerView.ZoomListener,
        TimeRulerView.TickLevelListener {

    private static final String TAG = "BaseTouchSeekTimeHelper";

    /**
     * Supplies the ruler view on demand; it is read when a tick level switches and when pixel
     * widths are measured.
     */
    protected final RulerViewProvider host;
    protected RulerState rulerState = new RulerState();

    protected BaseTouchSeekTimeHelper(RulerViewProvider host) {
        this.host = host;
    }

    /**
     * Only PVRActivity and CloudVideoActivity contexts produce a statistic; any other context is
     * just logged by its class name.
     */
    private void reportZoomEvent(Context context) {
        if (context instanceof PVRActivity) {
            PVRStatistics.reportTimeRulerZoom(context);
        } else if (context instanceof CloudVideoActivity) {
            CloudVideoStatistics.reportTimeRulerZoom(context);
        } else {
            Logger.d(TAG, "report time ruler zoom event. not match activity: " + context.getClass().getSimpleName());
        }
    }

    @Override
    public final void onTouchSeekCancelled() {
        rulerState.reset();
    }

    @Override
    public final void onTouchSeekStarted(long rulerTime) {
        rulerState.markSeekStart(rulerTime);
    }

    @Override
    public final void onTouchSeekFinished(long rulerTime, ScrollState scrollState) {
        // The finish time is stored before the subclass runs and reset comes after it. This lets
        // onSeekTimeUpdate still read the start, finish, zoom and tick flags through rulerState,
        // and the next gesture starts from zeros.
        rulerState.markSeekFinish(rulerTime);
        Logger.log(TAG, "state: " + rulerState);

        onSeekTimeUpdate(rulerTime, scrollState);
        rulerState.reset();
    }

    @Override
    public final void onTickStepChanged(TickLevel anchorTickMarkLevel, float anchorTickStep) {
        // A tick-step change keeps the reported level and step as the anchor and sets
        // hasRestoreTick, which on its own makes shouldRestore true.
        rulerState.setAnchorTickLevel(anchorTickMarkLevel);
        rulerState.setAnchorTickStep(anchorTickStep);
        rulerState.setHasRestoreTick(true);
    }

    /**
     * 变化刻度级别
     */
    @Override
    public final void onTickStepSwitched(TickLevel oldTickMarkLevel, float oldStep, TickLevel newTickMarkLevel) {
        // The anchor stores the level and step in force before the switch; newTickMarkLevel is not
        // kept.
        rulerState.setAnchorTickLevel(oldTickMarkLevel);
        rulerState.setAnchorTickStep(oldStep);
        rulerState.setTickMarkLevelChange(true);

        reportZoomEvent(host.getRulerView().getContext());
    }

    @Override
    public final void onZoomEnd(long rulerTime) {
        rulerState.markZoomFinish(rulerTime);
    }

    /**
     * Called once for each finished seek, before the state is reset; a cancelled seek never
     * reaches it.
     */
    protected abstract void onSeekTimeUpdate(long rulerTime, ScrollState scrollState);


    @Override
    public final void onZoomStart(long rulerTime) {
        rulerState.markZoomStart(rulerTime);
    }

    public interface RulerViewProvider {
        PVRTimeRulerView getRulerView();
    }

    /**
     * An inner class rather than a static one because measuring needs host; one instance lives as
     * long as the helper and is reused after each reset.
     */
    protected class RulerState {
        /**
         * 时间轴在滚动开始和结束时的时间戳
         */
        private long seekStartRulerTime;
        private long seekFinishRulerTime;
        private long seekStartUTCTime;
        private long seekFinishUTCTime;

        private long zoomStartRulerTime;
        private long zoomFinishRulerTime;
        private long zoomStartUTCTime;
        private long zoomFinishUTCTime;

        /**
         * 缩放时刻度级别是否发生变化
         */
        private boolean isTickMarkLevelChange = false;
        private boolean hasRestoreTick = false;

        /**
         * 锚定刻度
         */
        private TickLevel anchorTickLevel;
        private float anchorTickStep;

        /**
         * 判断给定时长在锚定刻度下对应的像素距离是否超过视图宽度的30%
         */
        private boolean isAnchorTickWideEnough(long timeMillSecs) {
            PVRTimeRulerView timeRulerView = host.getRulerView();
            int viewWidth = timeRulerView.getWidth();
            // A zero width, a missing anchor level or a zero step each return false before any
            // division takes place.
            if (0 == viewWidth) {
                return false;
            }
            if (null == this.anchorTickLevel) {
                return false;
            }
            if (0 == this.anchorTickStep) {
                return false;
            }
            // The sign of the duration is dropped, so a backward seek and a forward seek of the
            // same length measure the same.
            float distance = timeRulerView.timeToPixelsWithScale(anchorTickLevel, anchorTickStep, Math.abs(timeMillSecs));
            Logger.log(TAG, "anchorTickMarkLevel.unitTickTimeLength: " + this.anchorTickLevel.getUnitTickTimeLength() +
                    ", anchorTickStep: " + this.anchorTickStep +
                    ", timeMillSec: " + timeMillSecs +
                    ",  distance: " + distance +
                    ", timeRulerView.getWidth: " + timeRulerView.getWidth());
            // Example: in a 1000-pixel view, a duration that maps to 350 pixels gives 0.35 and
            // returns true, while 300 pixels gives exactly 0.3 and returns false because the test
            // is strict.
            float rate = distance / timeRulerView.getWidth();
            return rate > 0.3f;
        }

        public long getSeekStartRulerTime() {
            return seekStartRulerTime;
        }

        public void setAnchorTickStep(float anchorTickStep) {
            this.anchorTickStep = anchorTickStep;
        }

        public void markSeekFinish(long rulerTime) {
            Logger.log(TAG, "seekFinishRulerTime: " + rulerTime);
            seekFinishRulerTime = rulerTime;
            seekFinishUTCTime = System.currentTimeMillis();
        }

        public void setAnchorTickLevel(TickLevel oldTickMarkLevel) {
            this.anchorTickLevel = oldTickMarkLevel;
        }

        public void setHasRestoreTick(boolean hasRestoreTick) {
            this.hasRestoreTick = hasRestoreTick;
        }

        public void markSeekStart(long rulerTime) {
            seekStartRulerTime = rulerTime;
            seekStartUTCTime = System.currentTimeMillis();
        }

        public void setTickMarkLevelChange(boolean tickMarkLevelChange) {
            isTickMarkLevelChange = tickMarkLevelChange;
        }

        /**
         * 是否恢复过刻度、切换过刻度级别或完成过缩放
         */
        public boolean shouldRestore() {
            // A finished zoom is detected by its wall-clock time being above zero; reset sets that
            // time to 0, and it stays 0 until markZoomFinish runs again.
            Logger.log(TAG, "zoomFinishUTCTime: " + zoomFinishUTCTime);
            if (hasRestoreTick) {
                return true;
            }
            if (isTickMarkLevelChange) {
                return true;
            }

            if (zoomFinishUTCTime <= 0) {
                return false;
            }
            return true;
        }

        /**
         * Clears every field, including the anchor fields that toString leaves out; the helper
         * calls this after each finished or cancelled seek.
         */
        public void reset() {
            seekStartRulerTime = 0;
            seekFinishRulerTime = 0;
            seekStartUTCTime = 0;
            seekFinishUTCTime = 0;

            zoomStartRulerTime = 0;
            zoomFinishRulerTime = 0;
            zoomStartUTCTime = 0;
            zoomFinishUTCTime = 0;

            isTickMarkLevelChange = false;
            hasRestoreTick = false;

            anchorTickLevel = null;
            anchorTickStep = 0.0f;
        }

        public void markZoomFinish(long rulerTime) {
            Logger.log(TAG, "zoomFinishRulerTime: " + rulerTime);
            zoomFinishRulerTime = rulerTime;
            zoomFinishUTCTime = System.currentTimeMillis();
        }

        public void markZoomStart(long rulerTime) {
            zoomStartRulerTime = rulerTime;
            zoomStartUTCTime = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "seekStartRulerTime: " + seekStartRulerTime
                    + ", seekFinishRulerTime: " + seekFinishRulerTime
                    + ", seekStartUTCTime: " + seekStartUTCTime
                    + ", seekFinishUTCTime: " + seekFinishUTCTime
                    + ", zoomStartRulerTime: " + zoomStartRulerTime
                    + ", zoomFinishRulerTime: " + zoomFinishRulerTime
                    + ", zoomStartUTCTime: " + zoomStartUTCTime
                    + ", zoomFinishUTCTime: " + zoomFinishUTCTime
                    + ", isTickMarkLevelChange: " + isTickMarkLevelChange
                    + ", hasRestoreTick: " + hasRestoreTick;
        }
    }
}
