/*
 * Decides for each player error whether to retry after a delay or give up. Every error is first
 * recorded with the time it arrived, and the number of matching errors inside a recent window
 * picks the branch. Codes 6, 7 and 8 go to the source, render and unexpected handlers; any other
 * code is only logged. A retry calls onTimedError with a delay and marks a retry as pending.
 * Giving up calls onFatalError and then reset, which clears the retry count, the pending flag and
 * the history.
 */
package com.zennetra.picamera.camera;

import android.util.Log;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.zennetra.picamera.settingmodel.GenericValue;

import java.util.ArrayList;
import java.util.List;

// 监听播放视频的错误
public class PlayerErrorHandler implements OnErrorListener {
    private static String logTag = "AliPlayerOnErrorHelper";

    /**
     * Counts retries since the last reset.
     */
    private int retryCount; // 播放重试的次数
    /**
     * Only the unexpected-error branch for subCode 1100 uses this field; the other branches use
     * fixed delays.
     */
    public long retryDelayMs = 3000; // 发生错误时，播放重试的时长
    private boolean retryPending = false; // 是否发生错误，并正在尝试播放重试
    /**
     * Filled by onError before each handler runs, so every count below includes the error being
     * handled.
     */
    private PlayerErrorHistory errorHistory = new PlayerErrorHistory();
    private PlayerCallback listener = null;

    public PlayerErrorHandler(String logTagArg) {

    }

    /**
     * reset runs after the listener, so a fresh error reported from inside onFatalError would be
     * recorded and then cleared.
     */
    private void reportError(PlayerException e) {
        if (listener != null) {
            listener.onFatalError(e);
        }

        reset();
    }

    /**
     * Every subCode gets the same rule over 60 seconds: the first and second errors retry after
     * 2000 ms, and the third gives up.
     */
    private void handleRenderError(PlayerException e) {
        int errorCount = errorHistory.countByCodeAndSubCode(e.getCode(), e.getSubCode(), 60 * 1000);

        if (e.getSubCode() == 1000) {
            if (errorCount < 3) {
                scheduleRetry(e, 2000);
            } else {
                reportError(e);
            }
        } else {
            Log.w(logTag, "processRenderError() unhandle subCode: " + e.getSubCode());
            if (errorCount < 3) {
                scheduleRetry(e, 2000);
            } else {
                reportError(e);
            }
        }
    }

    /**
     * subCodes 1006 to 1009 and 1101 are ranked here; 1007, 1008 and 1101 are never retried.
     */
    private void handleSourceError(PlayerException e) {
        if (e.getSubCode() == 1008) {
            reportError(e);
        } else if (e.getSubCode() == 1007 || e.getSubCode() == 1101) {
            reportError(e);
        } else if (e.getSubCode() == 1006) {
            // Within 20 seconds, the first two 1006 errors retry after 2000 ms and the third is
            // fatal.
            int errorCount = errorHistory.countByCodeAndSubCode(e.getCode(), e.getSubCode(), 20 * 1000);
            if (errorCount < 3) {
                scheduleRetry(e, 2000);
            } else {
                reportError(e);
            }
        } else if (e.getSubCode() == 1009) {
            int errorCount = errorHistory.countByCodeAndSubCode(e.getCode(), e.getSubCode(), 20 * 1000);
            Log.w(logTag, "processSourceError() unhandle subCode: " + e.getSubCode());

            // 重试间隔随出错次数递增
            if (errorCount < 3) {
                // The count includes the current error, so the delays are 2000 ms and then 3000
                // ms, and the third 1009 within 20 seconds is fatal.
                scheduleRetry(e, 1000 + errorCount * 1000);
            } else {
                reportError(e);
            }
        } else {
            int errorCount = errorHistory.countByCodeAndSubCode(e.getCode(), e.getSubCode(), 20 * 1000);
            Log.w(logTag, "processSourceError() unhandle subCode: " + e.getSubCode() + ", errorCount: " + errorCount);

            if (errorCount < 3) {
                scheduleRetry(e, 2000);
            } else {
                reportError(e);
            }
        }
    }

    /**
     * Uses a 60-second window like render errors; subCode 1100 waits retryDelayMs, which is 3000
     * ms by default, and others wait 2000 ms.
     */
    private void handleUnexpectedError(PlayerException e) {
        int errorCount = errorHistory.countByCodeAndSubCode(e.getCode(), e.getSubCode(), 60 * 1000);
        Log.w(logTag, "processUnexpectedError() subCode: " + e.getSubCode() + ", errorCount: " + errorCount);

        if (e.getSubCode() == 1100) {
            if (errorCount < 3) {
                scheduleRetry(e, retryDelayMs);
            } else {
                reportError(e);
            }
        } else {
            Log.w(logTag, "processUnexpectedError() unhandle subCode: " + e.getSubCode());
            if (errorCount < 3) {
                scheduleRetry(e, 2000);
            } else {
                reportError(e);
            }
        }
    }

    /**
     * retryPending stays true until reset, even after the retried playback works.
     */
    public void scheduleRetry(PlayerException e, long delay) {
        if (listener != null) {
            listener.onTimedError(e, delay);
        }
        retryPending = true;
        retryCount++;
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public boolean isRetryPending() {
        return retryPending;
    }

    /*
     * The players call these members by other names.
     */
    public void setCallback(PlayerCallback listener) {
        setListener(listener);
    }

    public boolean isOnRestartState() {
        return isRetryPending();
    }

    /**
     * Also clears the history, so the counting starts again from zero after a fatal error.
     */
    public void reset() {
        retryCount = 0;
        retryPending = false;
        errorHistory.clear();
    }

    @Override
    public void onError(PlayerException e) {
        // Stored before dispatch, so the handlers' counts include this error; errors with codes
        // outside 6 to 8 are stored too.
        errorHistory.add(e);
        switch (e.getCode()) {
            case 6:
                handleSourceError(e);
                break;
            case 7:
                handleRenderError(e);
                break;
            case 8:
                handleUnexpectedError(e);
                break;
            default:
                Log.w(logTag, "onError process code: " + e.getCode());
                break;
        }
    }

    /**
     * Records are kept newest first, which lets each count stop at the first record older than its
     * window.
     */
    protected static class PlayerErrorHistory {
        private List<GenericValue<PlayerException>> records;

        public PlayerErrorHistory() {
            records = new ArrayList<GenericValue<PlayerException>>();
        }

        /**
         * Example: with durationMs 20000 at time 100000, the threshold is 80000, and a record
         * stamped 79999 ends the scan along with everything after it.
         */
        public int countByCodeAndSubCode(int code, int subCode, long durationMs) {
            long thresholdTime = System.currentTimeMillis() - durationMs;
            int count = 0;


            for (int i = 0; i < records.size(); ++i) {
                GenericValue<PlayerException> record = records.get(i);
                if (record.getTime() < thresholdTime) {
                    break;
                }

                if (record.getValue().getCode() == code && record.getValue().getSubCode() == subCode) {
                    ++count;
                }
            }

            return count;
        }

        /**
         * Same scan as countByCodeAndSubCode, matching on the code alone.
         */
        public int countByCode(int code, long durationMs) {
            long thresholdTime = System.currentTimeMillis() - durationMs;
            int count = 0;


            for (int i = 0; i < records.size(); ++i) {
                GenericValue<PlayerException> record = records.get(i);
                if (record.getTime() < thresholdTime) {
                    break;
                }

                if (record.getValue().getCode() == code) {
                    ++count;
                }
            }

            return count;
        }

        /**
         * Counts records of any kind inside the window.
         */
        public int countSince(long durationMs) {
            long thresholdTime = System.currentTimeMillis() - durationMs;
            int count = 0;


            for (int i = 0; i < records.size(); ++i) {
                GenericValue<PlayerException> record = records.get(i);
                if (record.getTime() < thresholdTime) {
                    break;
                }

                ++count;
            }

            return count;
        }

        public void clear() {
            records.clear();
        }

        public void add(PlayerException e) {
            GenericValue<PlayerException> record = new GenericValue<PlayerException>();
            record.setTime(System.currentTimeMillis());
            // Keeps a copy holding only the code, subCode and message, stamped with the time it
            // was received.
            record.setValue(new PlayerException(e.getCode(), e.getSubCode(), e.getMessage()));

            // 最新的记录放在最前面
            records.add(0, record);
        }
    }
}
