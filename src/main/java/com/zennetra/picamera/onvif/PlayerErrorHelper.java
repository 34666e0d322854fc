/*
 * Keeps a newest-first, time-stamped history of player errors and decides whether one reaches the
 * single PlayerCallback as a delayed retry (onTimedError) or as a final error (onError). onError
 * records every error, but only code 701 goes on to processUnexpectedError, which counts identical
 * code and sub-code pairs from the last 60 seconds. notifyError and reset clear the history, the
 * count and the recovering flag. notifyErrorWithDelay sets the recovering flag and increments the
 * count.
 */
package com.zennetra.picamera.onvif;

import android.util.Log;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.settingmodel.GenericValue;

import java.util.ArrayList;
import java.util.List;

public class PlayerErrorHelper implements OnErrorListener {
    private static String LOG_TAG = "AliPlayerOnErrorHelper";
    private ErrorHistory errorHistory = null;
    private int errorCount = 0;
    private boolean errorRecovering = false;
    public long reconnectDelayMs = 3000;
    private PlayerCallback listener;

    public PlayerErrorHelper(String logTag) {
        this.errorHistory = new ErrorHistory();
        this.listener = null;
    }

    /**
     * The count includes the error that onError has just recorded: the first four matching 701
     * errors within 60000 ms give counts 1 to 4 and are reported with a 500 ms delay, and the
     * fifth gives 5 and is reported as final, which resets the history so counting starts over.
     */
    private void processUnexpectedError(PlayerException errorInfo) {
        int count = this.errorHistory.countMatchingErrors(errorInfo.getCode(), errorInfo.getSubCode(), 60000);
        Log.w(LOG_TAG, "processUnexpectedError() unhandle code: " + errorInfo.getCode() + ", extra:" + errorInfo.getSubCode() + ", errorCount: " + count);
        if (count < 5) {
            this.notifyErrorWithDelay(errorInfo, 500);
        } else {
            this.notifyError(errorInfo);
        }

    }

    /**
     * The callback runs before reset, so the listener still sees isRecovering() and the history as
     * they were before this error.
     */
    public void notifyError(PlayerException errorInfo) {
        if (this.listener != null) {
            this.listener.onError(errorInfo);
        }

        this.reset();
    }

    /**
     * The delay is only passed to the listener; nothing is scheduled here.
     */
    public void notifyErrorWithDelay(PlayerException errorInfo, long delay) {
        if (this.listener != null) {
            this.listener.onTimedError(errorInfo, delay);
        }

        this.errorRecovering = true;
        ++this.errorCount;
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public boolean isRecovering() {
        return this.errorRecovering;
    }

    public void reset() {
        this.errorCount = 0;
        this.errorRecovering = false;
        this.errorHistory.clear();
    }

    /**
     * Recording happens before the switch so the matching count includes this error; codes other
     * than 701 are only logged and never reach the listener.
     */
    @Override
    public void onError(PlayerException error) {
        this.errorHistory.recordError(error);
        switch(error.getCode()) {
            case 701:
                this.processUnexpectedError(error);
                break;
            default:
                Log.w(LOG_TAG, "onError process code: " + error.getCode());
        }
    }

    /**
     * Entries are kept newest at index 0, so each counting loop stops at the first entry older
     * than its window.
     */
    protected static class ErrorHistory {
        private List<GenericValue<PlayerException>> errors;

        public ErrorHistory() {
            this.errors = new ArrayList();
        }

        /**
         * The cutoff is now minus duration; an entry exactly at the cutoff still counts, since
         * only older ones end the loop.
         */
        public int countMatchingErrors(int code, int extra, long duration) {
            int count = 0;
            long thisTime = System.currentTimeMillis() - duration;

            for(int i = 0; i < this.errors.size(); ++i) {
                GenericValue<PlayerException> item = this.errors.get(i);
                if (item.getTime() < thisTime) {
                    break;
                }

                if (item.getValue().getCode() == code && item.getValue().getSubCode() == extra) {
                    ++count;
                }
            }

            return count;
        }

        public int countErrorsByCode(int code, long duration) {
            int count = 0;
            long thisTime = System.currentTimeMillis() - duration;

            for(int i = 0; i < this.errors.size(); ++i) {
                GenericValue<PlayerException> item = this.errors.get(i);
                if (item.getTime() < thisTime) {
                    break;
                }

                if (item.getValue().getCode() == code) {
                    ++count;
                }
            }

            return count;
        }

        public int countErrorsSince(long duration) {
            int count = 0;
            long currentTime = System.currentTimeMillis() - duration;

            for(int i = 0; i < this.errors.size(); ++i) {
                GenericValue<PlayerException> item = this.errors.get(i);
                if (item.getTime() < currentTime) {
                    break;
                }

                ++count;
            }

            return count;
        }

        public void clear() {
            this.errors.clear();
        }

        public void recordError(PlayerException errorInfo) {
            GenericValue<PlayerException> cv = new GenericValue<>();
            cv.setTime(System.currentTimeMillis());
            // Stores a new PlayerException built from the code, sub-code and message rather than
            // the passed object.
            cv.setValue(new PlayerException(errorInfo.getCode(), errorInfo.getSubCode(), errorInfo.getMessage()));
            this.errors.add(0, cv);
        }
    }
}
