/*
 * Turns touch events on a video screen into player actions: taps, double taps, horizontal seek
 * drags, and vertical drags that change window brightness or music volume. onTouch is the entry
 * point. It checks canSeek and records the start X and playback position on ACTION_DOWN. It then
 * feeds the GestureDetector, and on ACTION_UP or ACTION_CANCEL it finishes a seek and clears the
 * mode. onScroll picks a GestureMode on the first scroll of a gesture, and dispatchScroll sends
 * every later scroll of that gesture to the same handler. The mode and seek fields are shared
 * state that only the final up or cancel resets.
 */
package com.zennetra.picamera.gallery;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class VideoGestureController {
    private static final String TAG = "MediaPlayerGestureContr";

    /**
     * Value held in seekBasePosition while no seek base has been captured for the current drag.
     */
    private final static int INVALID_POSITION = -1;

    private Context context;
    private View view;
    private GestureDetector gestureDetector;
    /**
     * Chosen by onScroll on the first scroll of a gesture and kept until onTouch sees ACTION_UP or
     * ACTION_CANCEL.
     */
    private GestureMode mode = GestureMode.None;
    /**
     * startRawX and startPosition are taken on ACTION_DOWN and feed onEndDrag. seekBasePosition is
     * taken on the first seek scroll and feeds each onDragProgress.
     */
    private float startRawX;
    private int startPosition, seekBasePosition = INVALID_POSITION;

    private PlayerCallback listener;

    /**
     * Lets the controller read the playback position and ask the player to act. The controller
     * checks for a null listener before each call.
     */
    public interface PlayerCallback {
        /**
         * 在处理手势前会先进一次该回调, 如果此处告知不可Seek, 会直接跳过Seek及亮度音量相关操作
         *
         * @return 是否可Seek
         */
        boolean canSeek();

        void onSingleTap();

        void onBeginDrag();

        /**
         * 滑动过程中的回调
         *
         * @param lastSeekPosition 首次滑动时的播放时间
         * @param deltaX           本次滑动偏移
         */
        void onDragProgress(int lastSeekPosition, float deltaX);

        /**
         * 滑动结束, 映射到屏幕宽度的0.75, 以滑动开始时的时间为基准(左右移动)
         *
         * @param startPosition 滑动开始时的播放时间
         * @param deltaX        总的滑动偏移
         */
        void onEndDrag(int startPosition, float deltaX);

        int getCurrentPosition();

        void togglePlayback();
    }

    /**
     * 构建Media Player手势控制器
     *
     * @param context  上下文
     * @param view     用于计算位置的View
     * @param listener 手势触发的回调
     */
    public VideoGestureController(Context context, View view, PlayerCallback listener) {
        // context must be an Activity whenever brightness drags can occur, because
        // adjustBrightness casts it.
        this.context = context;
        this.view = view;
        this.listener = listener;
        setupGestureDetector();
    }

    private void setupGestureDetector() {
        // Double tap toggles playback, single tap up forwards a tap, and scroll selects and
        // applies the drag mode.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null)
                    listener.togglePlayback();
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent dragStart, MotionEvent e2, float distanceX, float distanceY) {
                // Horizontal-dominant movement seeks. Otherwise the start X decides: the left half
                // of the view controls brightness and the right half controls volume. For example,
                // on a 1080 px view a vertical drag starting at x=400 adjusts brightness, since
                // 400 < 540.
                if (mode == GestureMode.None) {
                    // not in drag
                    if (Math.abs(distanceX) > Math.abs(distanceY))
                        // fast forward/backward
                        mode = GestureMode.FastBackwardOrForward;
                    else if (dragStart.getX() < view.getMeasuredWidth() / 2)
                        mode = GestureMode.Brightness;
                    else
                        mode = GestureMode.Volume;
                }

                return dispatchScroll(dragStart, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null)
                    listener.onSingleTap();
                return super.onSingleTapUp(e);
            }
        });
    }

    private enum GestureMode {
        None,
        Volume,
        Brightness,
        FastBackwardOrForward
    }

    /**
     * Scales the per-event vertical distance by the view height and 1.2, then adds it to the
     * window brightness, clamped to 0..1. GestureDetector reports distanceY as previous minus
     * current Y, so dragging up raises brightness. Example: height 1000 and distanceY 100 give
     * +0.12.
     */
    private boolean adjustBrightness(float distanceY) {
        float step = 1.2f;
        float value = (distanceY / view.getMeasuredHeight()) * step;
        Activity activity = (Activity) context;
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // A negative value means the window follows the system setting. The system level (0..255,
        // default 255) is read and divided by 255 so the clamp works from the real starting point.
        if (layoutParams.screenBrightness < 0) {
            layoutParams.screenBrightness = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        if ((layoutParams.screenBrightness + value) < 0) {
            layoutParams.screenBrightness = 0;
        } else if ((layoutParams.screenBrightness + value) > 1) {
            layoutParams.screenBrightness = 1;
        } else {
            layoutParams.screenBrightness += value;
        }
        activity.getWindow().setAttributes(layoutParams);
        return true;
    }

    /**
     * Converts the vertical distance into whole volume steps: the fraction of the view height
     * times the max volume times 1.2, truncated toward zero. A raw step above 0.2 that truncates
     * to 0 still moves one step in the drag's direction. Example: max 15, height 1000 and
     * distanceY 50 give 0.9, which truncates to 0 and is raised to +1.
     */
    private boolean adjustVolume(float distanceY) {
        float step = 1.2f;
        float value = (distanceY / view.getMeasuredHeight());
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float baseValue = maxVolume * value * step;
        int intValue = (int) baseValue;
        if (intValue == 0 && Math.abs(baseValue) > 0.2f) {
            if (distanceY > 0)
                intValue = 1;
            else if (distanceY < 0)
                intValue = -1;
        }
        // The new level is clamped to 0..maxVolume. The empty middle branch leaves in-range values
        // unchanged.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currentVolume += intValue;
        if (currentVolume < 0)
            currentVolume = 0;
        else if (currentVolume < maxVolume)
            ;
        else
            currentVolume = maxVolume;

        // Flag 0 omits FLAG_SHOW_UI, so no system volume panel appears.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        return true;
    }

    /**
     * Runs on every scroll in seek mode, so onBeginDrag fires repeatedly, not once. The base
     * position is read from the player once per drag and reused until onTouch resets it. distanceX
     * is the per-event distance in GestureDetector's sign (previous minus current X), not a
     * running total.
     */
    private boolean seekBy(float distanceX) {
        if (listener != null) {
            // 通知开始滑动
            listener.onBeginDrag();
            if (seekBasePosition == INVALID_POSITION)
                seekBasePosition = listener.getCurrentPosition();
            listener.onDragProgress(seekBasePosition, distanceX);
            return true;
        }
        return false;
    }

    /**
     * onScroll always sets a mode before calling here, so the final branch only guards the None
     * case.
     */
    private boolean dispatchScroll(MotionEvent dragStart, MotionEvent e2, float distanceX, float distanceY) {
        if (mode == GestureMode.FastBackwardOrForward)
            return seekBy(distanceX);
        else if (mode == GestureMode.Brightness)
            return adjustBrightness(distanceY);
        else if (mode == GestureMode.Volume)
            return adjustVolume(distanceY);
        else
            return true;
    }

    private void resetMode() {
        mode = GestureMode.None;
    }

    /**
     * 触发手势
     *
     * @param event 事件结构体
     */
    public void onTouch(MotionEvent event) {
        // Runs before the detector, so when canSeek is false taps and double taps are ignored too.
        // Clearing the mode makes the next accepted scroll choose a mode again.
        if (listener != null && !listener.canSeek()) {
            // 不支持改变播放时间, 手势控制Seek，调节亮度音量都Skip
            resetMode();
            return;
        }

        int actionMasked = event.getActionMasked();
        // Start values are captured before the detector runs, so they already exist when its
        // callbacks fire for this gesture.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            startRawX = event.getRawX();
            if (listener != null)
                startPosition = listener.getCurrentPosition();
        }

        gestureDetector.onTouchEvent(event);

        // Handled after the detector so the last scroll is applied before the drag ends. deltaX is
        // total raw screen travel, positive to the right; a drag from x=300 to x=500 passes 200
        // together with the position read at ACTION_DOWN.
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            if (mode == GestureMode.FastBackwardOrForward) {
                if (listener != null) {
                    float deltaX = (event.getRawX() - startRawX);
                    listener.onEndDrag(startPosition, deltaX);
                }

                // reset seek base to unset
                seekBasePosition = INVALID_POSITION;
                startPosition = 0;
                startRawX = 0;
            }

            // Every gesture ends in None, so the next gesture chooses its mode afresh.
            resetMode();
        }
    }
}
