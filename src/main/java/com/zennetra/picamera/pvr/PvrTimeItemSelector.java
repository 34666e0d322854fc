/*
 * Keeps the time item a player is on and a small playback state for it: idle, started, paused,
 * stopped or ended. Setting a different item or clearing drops the state back to idle, the mark
 * methods move it, and the on and is methods with other names delegate to the same checks and
 * moves. Pause only follows started and resume only follows paused, while started, stopped and
 * ended are taken from any state.
 */
package com.zennetra.picamera.pvr;

/**
 * The time item a player is on and how far its playback got.
 */
public class PvrTimeItemSelector<T extends PVRTimeItem> {

    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_ENDED = 4;

    private T currentItem;
    private int state = STATE_IDLE;

    public T getCurrentItem() {
        return currentItem;
    }

    /**
     * A new item starts idle until it is marked started.
     */
    public void setCurrentItem(T item) {
        // The check is by reference: passing the same instance again keeps its state, while an
        // equal but different object restarts at idle.
        if (item != currentItem) {
            state = STATE_IDLE;
        }
        currentItem = item;
    }

    public void clear() {
        currentItem = null;
        state = STATE_IDLE;
    }

    public void reset() {
        clear();
    }

    public boolean isEmpty() {
        return null == currentItem;
    }

    public boolean hasItems() {
        return null != currentItem;
    }

    public boolean isReady() {
        return null != currentItem;
    }

    /**
     * The current item was started and has not stopped or ended since (paused counts).
     */
    public boolean isCurrentItemStarted() {
        // Needs an item as well, so after clear this stays false even if markStarted is called
        // later.
        return null != currentItem && (STATE_STARTED == state || STATE_PAUSED == state);
    }

    public boolean isPlayStart() {
        return isCurrentItemStarted();
    }

    public boolean isActive() {
        return isCurrentItemStarted();
    }

    public boolean isContinuous() {
        return isCurrentItemStarted();
    }

    public boolean isPaused() {
        return STATE_PAUSED == state;
    }

    public boolean isEnded() {
        return STATE_ENDED == state;
    }

    public void markStarted() {
        state = STATE_STARTED;
    }

    public void markPaused() {
        // Pausing from idle, stopped or ended is ignored, so the state stays as it was.
        if (STATE_STARTED == state) {
            state = STATE_PAUSED;
        }
    }

    public void markResumed() {
        if (STATE_PAUSED == state) {
            state = STATE_STARTED;
        }
    }

    public void markStopped() {
        state = STATE_STOPPED;
    }

    public void markEnded() {
        state = STATE_ENDED;
    }

    public void markCompleted() {
        markEnded();
    }

    public void onStarted() {
        markStarted();
    }

    public void onPaused() {
        markPaused();
    }

    public void onResumed() {
        markResumed();
    }

    public void onStopped() {
        markStopped();
    }

    public void onPlayEnded() {
        markEnded();
    }
}
