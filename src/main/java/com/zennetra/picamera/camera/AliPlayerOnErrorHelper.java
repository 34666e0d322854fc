/*
 * Turns player errors into a delayed restart request or a fatal-error notice for a registered
 * AliPlayerOnErrorAction. onError logs each error with a timestamp, then dispatches on its code.
 * Most branches count matching errors within a recent window and restart while fewer than three
 * occurred, otherwise report fatal. A fatal outcome runs resetState, so counting starts over.
 */
package com.zennetra.picamera.camera;

import android.util.Log;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;

import java.util.ArrayList;
import java.util.List;

public class AliPlayerOnErrorHelper implements OnErrorListener {
    /**
     * Restart delay for unexpected-error subcode 1100; public and non-final, so callers can change
     * it.
     */
    public long RETRY_PLAY_DELAY_TIME_FOR_PULL_STREAM_ERROR = 3000;

    private static String TAG = "AliPlayerOnErrorHelper";
    private int retryPlayingCount;
    /**
     * Set by every restart request and cleared only by resetState, which fatal errors also run.
     */
    private boolean isOnRestartState = false;
    private ExceptionTimeAnalyzer exceptionAnalyzer = new ExceptionTimeAnalyzer();
    /**
     * May stay null; outcomes then only change internal state.
     */
    private AliPlayerOnErrorAction playerOnErrorAction = null;

    public AliPlayerOnErrorHelper(String mainTag) {
    }

    public void setPlayerOnErrorAction(AliPlayerOnErrorAction playerOnErrorAction) {
        this.playerOnErrorAction = playerOnErrorAction;
    }

    /**
     * Notifies before clearing, so the next error after a fatal one counts as the first again.
     */
    private void onFatalError(PlayerException exception) {
        if (playerOnErrorAction != null) {
            playerOnErrorAction.onFatalError(exception);
        }

        resetState();
    }

    private void tryRestartPlayer(PlayerException exception, long delayMillis) {
        if (playerOnErrorAction != null) {
            playerOnErrorAction.tryRestartPlayer(exception, delayMillis);
        }

        isOnRestartState = true;
        retryPlayingCount ++;
    }

    /**
     * Public, so the owner can clear the history too; otherwise past errors keep counting while
     * they are inside a window.
     */
    public void resetState() {
        retryPlayingCount = 0;
        isOnRestartState = false;
        exceptionAnalyzer.reset();
    }

    @Override
    public void onError(PlayerException e) {
        // Recording before dispatch means every count below includes the current error, so the
        // third matching error inside the window is the fatal one.
        exceptionAnalyzer.addException(e);
        switch (e.getCode()) {
            case 6: // source error
                processSourceError(e);
                break;
            case 7: // render error
                processRenderError(e);
                break;
            case 8: // unexpected error
                processUnexpectedError(e);
                break;
            default:
                Log.w(TAG, "onError process code: " + e.getCode());
                break;
        }
    }

    /**
     * Subcodes 1007, 1101 and 1008 are fatal at once; others retry while fewer than three matches
     * fall within 20 s.
     */
    private void processSourceError(PlayerException e) {
        if (e.getSubCode() == 1007
                || e.getSubCode() == 1101) {
            onFatalError(e);
        } else if (e.getSubCode() == 1008) {
            onFatalError(e);
        } else if (e.getSubCode() == 1006) { // 错误次数多，播放停止
            int countErrorCode = exceptionAnalyzer.countException(e.getCode(), e.getSubCode(), 20 * 1000L);
            if (countErrorCode < 3) {
                tryRestartPlayer(e, 2 * 1000L);
            } else {
                onFatalError(e);
            }
        } else if (e.getSubCode() == 1009) { // 重试延时随错误次数增加
            int countErrorCode = exceptionAnalyzer.countException(e.getCode(), e.getSubCode(), 20 * 1000L);
            Log.w(TAG, "processSourceError() unhandle subCode: " + e.getSubCode());
            if (countErrorCode < 3) {
                // Delay grows with the count: the first error gives 1000 + 1 * 1000 = 2000 ms, the
                // second 3000 ms.
                tryRestartPlayer(e, 1 * 1000L + countErrorCode * 1000);
            } else {
                onFatalError(e);
            }
        } else {
            int countErrorCode = exceptionAnalyzer.countException(e.getCode(), e.getSubCode(), 20 * 1000L);
            Log.w(TAG, "processSourceError() unhandle subCode: " + e.getSubCode());
            if (countErrorCode < 3) {
                tryRestartPlayer(e, 2 * 1000L);
            } else {
                onFatalError(e);
            }
        }
    }

    private void processRenderError(PlayerException e) {
        // Render errors use a 60 s window; subcode 1000 and every other subcode get the same 2 s
        // retry and three-error limit.
        int countErrorCode = exceptionAnalyzer.countException(e.getCode(), e.getSubCode(), 60 * 1000L);
        if (e.getSubCode() == 1000) {
            if (countErrorCode < 3) {
                tryRestartPlayer(e, 2 * 1000L);
            } else {
                onFatalError(e);
            }
        } else {
            Log.w(TAG, "processRenderError() unhandle subCode: " + e.getSubCode());
            if (countErrorCode < 3) {
                tryRestartPlayer(e, 2 * 1000L);
            } else {
                onFatalError(e);
            }
        }
    }

    private void processUnexpectedError(PlayerException e) {
        // Subcode 1100 is never counted, so each occurrence requests a restart and it never turns
        // fatal here.
        if (e.getSubCode() == 1100) {
            tryRestartPlayer(e, RETRY_PLAY_DELAY_TIME_FOR_PULL_STREAM_ERROR);
        } else {
            Log.w(TAG, "processUnexpectedError() unhandle subCode: " + e.getSubCode());
            int countErrorCode = exceptionAnalyzer.countException(e.getCode(), e.getSubCode(), 60 * 1000L);
            if (countErrorCode < 3) {
                tryRestartPlayer(e, 2 * 1000L);
            } else {
                onFatalError(e);
            }
        }
    }

    public boolean isOnRestartState() {
        return isOnRestartState;
    }

    /**
     * Keeps errors newest first, so a count can walk from the front and stop at the first entry
     * older than its window.
     */
    protected static class ExceptionTimeAnalyzer {
        private List<ObjectValueItem<PlayerException>> exceptionList = new ArrayList<>();

        public ExceptionTimeAnalyzer() {
        }

        /**
         * Stores a copy rebuilt from code, subcode and message, stamped with the current
         * wall-clock time.
         */
        public void addException(PlayerException exception) {
            ObjectValueItem<PlayerException> valueItem = new ObjectValueItem<>();
            valueItem.setTime(System.currentTimeMillis());
            valueItem.setValue(new PlayerException(exception.getCode(), exception.getSubCode(), exception.getMessage()));
            // 最新的异常放在最前面
            exceptionList.add(0, valueItem);
        }

        /**
         * Counts errors of any code at or after now minus timeMillis; at time 100000 with a 20000
         * ms window, entries from 80000 on count.
         */
        public int countTotalException(long timeMillis) {
            int count = 0;
            long curTimeMillis = System.currentTimeMillis() - timeMillis;
            for (int i = 0; i < exceptionList.size(); i ++) {
                ObjectValueItem<PlayerException> valueItem = exceptionList.get(i);
                if (valueItem.getTime() < curTimeMillis) {
                    break;
                }
                count ++;
            }
            return count;
        }

        /**
         * Same walk, but only entries matching both code and subcode count; other codes in the
         * window are skipped.
         */
        public int countException(int exceptionCode, int exceptionSubCode, long timeMillis) {
            int count = 0;
            long curTimeMillis = System.currentTimeMillis() - timeMillis;
            for (int i = 0; i < exceptionList.size(); i ++) {
                ObjectValueItem<PlayerException> valueItem = exceptionList.get(i);
                if (valueItem.getTime() < curTimeMillis) {
                    break;
                }

                if (valueItem.getValue().getCode() == exceptionCode
                    && valueItem.getValue().getSubCode() == exceptionSubCode) {
                    count ++;
                }
            }
            return count;
        }

        /**
         * Matches the code alone, so all its subcodes add up.
         */
        public int countErrorCode(int exceptionCode, long timeMillis) {
            int count = 0;
            long curTimeMillis = System.currentTimeMillis() - timeMillis;
            for (int i = 0; i < exceptionList.size(); i ++) {
                ObjectValueItem<PlayerException> valueItem = exceptionList.get(i);
                if (valueItem.getTime() < curTimeMillis) {
                    break;
                }
                if (valueItem.getValue().getCode() == exceptionCode) {
                    count ++;
                }
            }
            return count;
        }

        public void reset() {
            exceptionList.clear();
        }
    }
}
