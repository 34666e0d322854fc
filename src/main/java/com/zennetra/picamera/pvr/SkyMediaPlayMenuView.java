/*
 * A playback overlay for remote-control use. It inflates a menu layout that holds a seek bar,
 * current and end time labels, and a row of last, play and next buttons, and it adds that layout
 * to this view. Callers set the time range with setTotalTime first, then pass millisecond offsets
 * to setProgress and setSecondaryProgress, which reduce them to whole seconds on the seek bar.
 * showSeekMenu shows the bar alone and queues an automatic hide after two seconds, while
 * showPauseMenu also shows the buttons and cancels any pending hide. The isMenuShow flag is
 * changed by the animation listeners when an animation starts, not when it ends.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sky.shadowui.MLog;
import com.zennetra.picamera.R;

import java.text.SimpleDateFormat;

public class SkyMediaPlayMenuView extends RelativeLayout {

    private RelativeLayout menuLayout;
    private Button playBtn;
    private Button nextBtn;
    private Button lastBtn;
    private View btnLayout;
    private TextView tvMediaTotalTime;
    private Context mContext;
    private TextView menuCurrentTime;
    private SeekBar progressBar;
    private Animation showAnimation;
    private Animation hideAnimation;
    private boolean isMenuShow = false;
    /**
     * Message code used by mHandler to trigger hideMenu, not a duration; the delay itself is
     * DELAY_HIDE_TIME in milliseconds.
     */
    private static final int DELAY_TO_HIDE = 2;
    private static final int SECONDS = 1000;
    private static final int DELAY_HIDE_TIME = 2000;

    /**
     * Placeholder maximum in seconds, used until setTotalTime replaces it with the real span in
     * seconds.
     */
    private static final int DEFAULT_MAX = 1000;

    /**
     * Absolute times in milliseconds, shown as clock times; currentTime is startTime plus the
     * latest offset passed to setProgress.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long currentTime = 0;

    /**
     * Formats a millisecond value as a time of day in the default time zone, so labels show
     * wall-clock times rather than elapsed durations.
     */
    private SimpleDateFormat localDateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the
     * delayed hide runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == DELAY_TO_HIDE) {
                hideMenu();
            }
        }
    };

    public SkyMediaPlayMenuView(Context context) {
        super(context);
        mContext = context;
        initMenuLayout();
        initAnimation();
    }

    public SkyMediaPlayMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initMenuLayout();
        initAnimation();
    }

    public SkyMediaPlayMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initMenuLayout();
        initAnimation();
    }

    private void initMenuLayout() {
        // Inflated with a null root, so the layout root's own layout_ attributes are dropped and
        // addView below applies default parameters.
        menuLayout = (RelativeLayout) inflate(mContext, R.layout.mediaplayer_menu_layout, null);
        tvMediaTotalTime = (TextView) menuLayout.findViewById(R.id.tv_media_total_time);
        menuCurrentTime = (TextView) menuLayout.findViewById(R.id.tv_media_curent_time);
        progressBar = (SeekBar) menuLayout.findViewById(R.id.media_progress);
        progressBar.setMax(DEFAULT_MAX);
        progressBar.setProgress(0);
        btnLayout = menuLayout.findViewById(R.id.play_icon_layout);
        // The button row starts hidden; only showPauseMenu makes it visible.
        btnLayout.setVisibility(View.GONE);
        lastBtn = (Button) menuLayout.findViewById(R.id.play_last_btn);
        playBtn = (Button) menuLayout.findViewById(R.id.play_btn);
        nextBtn = (Button) menuLayout.findViewById(R.id.play_next_btn);

        // The three key listeners build a manual D-pad chain, last to play to next. Up and down,
        // and left or right at either end, are consumed so focus cannot leave the row. Only
        // ACTION_DOWN is handled, and every other action returns false.
        playBtn.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        lastBtn.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        nextBtn.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }
                }
                return false;
            }

        });
        nextBtn.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        playBtn.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }
                }
                return false;
            }

        });
        lastBtn.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        playBtn.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }
                }
                return false;
            }

        });
        addView(menuLayout);
    }

    private void initAnimation() {
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_expand);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_collapse);
        showAnimation.setAnimationListener(showAnimationListener);
        hideAnimation.setAnimationListener(hideAnimationListener);
    }

    /**
     * Progress is an offset in milliseconds from startTime. Example: 65000 becomes 65 seconds and
     * the label shows startTime plus 65 s. If 65 is above the current secondary value, say 60,
     * only the secondary bar is raised to 65 and the primary is left alone; otherwise the primary
     * is set to 65.
     */
    public void setProgress(long progress) {
        int currentProgress = (int) (progress / (long) SECONDS);

        MLog.d("TAG", "jdoe currentProgress=" + currentProgress);
        currentTime = startTime + progress;
        menuCurrentTime.setText(localDateFormat.format(Long.valueOf(currentTime)));
        int secondProgress = progressBar.getSecondaryProgress();

        if (currentProgress > secondProgress) {
            progressBar.setSecondaryProgress(currentProgress);
        } else {
            progressBar.setProgress(currentProgress);
        }
    }

    /**
     * Secondary value is also milliseconds from the start, clamped to the range 0 to max. Example:
     * with max 5400, an input of 6000000 gives 6000, which is stored as 5400.
     */
    public void setSecondaryProgress(long secondaryProgress) {
        int secondSecond = (int) (secondaryProgress / (long) SECONDS);
        if (secondSecond <= 0) {
            progressBar.setSecondaryProgress(0);
        } else if (secondSecond > progressBar.getMax()) {
            progressBar.setSecondaryProgress(progressBar.getMax());
        } else if ((currentTime - startTime) / (long) SECONDS > secondSecond) {
            progressBar.setProgress(secondSecond);
        } else {
            progressBar.setSecondaryProgress(secondSecond);
        }
    }

    /**
     * Both labels are reset and the bar's max becomes the span in whole seconds. Example: a
     * 90-minute range of 5400000 ms gives a max of 5400, which matches the seconds used by the
     * setters.
     */
    public void setTotalTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        menuCurrentTime.setText(localDateFormat.format(Long.valueOf(startTime)));
        tvMediaTotalTime.setText(localDateFormat.format(Long.valueOf(endTime)));
        long totalTime = endTime - startTime;
        int totalSecond = (int) (totalTime / (long) SECONDS);
        MLog.d("TAG", "jdoe time=" + totalSecond);
        progressBar.setMax(totalSecond);
    }

    public void showPauseMenu() {
        // Cancels a hide queued by showSeekMenu so the pause menu stays until hideMenu is called.
        mHandler.removeMessages(DELAY_TO_HIDE);
        showMenu();
        btnLayout.setVisibility(View.VISIBLE);
        // The play icon is shown because this menu represents the paused state; showPlayBtn can
        // switch it later.
        playBtn.setBackgroundResource(R.drawable.play_btn_focus_selector);
        playBtn.requestFocus();
    }

    public void showPlayBtn(boolean isPlaying) {
        if (isPlaying) {
            playBtn.setBackgroundResource(R.drawable.pause_btn_focus_selector);
        } else {
            playBtn.setBackgroundResource(R.drawable.play_btn_focus_selector);
        }
    }

    public void showSeekMenu() {
        Log.d("rroe", "showSeekMenu");
        showMenu();
        // removeMessages comes before the send, so repeated seek calls restart the two-second
        // timer instead of stacking several hides.
        btnLayout.setVisibility(View.GONE);
        mHandler.removeMessages(DELAY_TO_HIDE);
        mHandler.sendEmptyMessageDelayed(DELAY_TO_HIDE, DELAY_HIDE_TIME);
    }

    /**
     * A pause menu is one that is showing with the button row visible; a seek-only menu returns
     * false.
     */
    public boolean isPauseMenu() {
        return isMenuShow && btnLayout.getVisibility() == View.VISIBLE;
    }

    private void showMenu() {
        // The flag is set when the show animation starts, so calling this again during or after
        // that animation does not restart it.
        if (!isMenuShow) {
            startAnimation(showAnimation);
        }
    }

    /**
     * Returns whether a hide animation was started. When already hidden, it clears any queued hide
     * message instead.
     */
    public boolean hideMenu() {
        if (isMenuShow) {
            startAnimation(hideAnimation);
            return true;
        } else {
            mHandler.removeMessages(DELAY_TO_HIDE);
            return false;
        }

    }

    public boolean isMenuShow() {
        return isMenuShow;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hides the menu when the window goes away; any exception from the hide is printed and not
        // rethrown.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            try {
                hideMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the menu shown and makes the layout visible as soon as the expand animation begins.
     */
    private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isMenuShow = true;
            menuLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }
    };

    /**
     * The flag clears at the start of the collapse, so showMenu may start a new show while this
     * animation still runs; the layout becomes invisible only at its end.
     */
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isMenuShow = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            menuLayout.setVisibility(View.INVISIBLE);

        }
    };

    /**
     * Overrides the view's click listener: the listener goes to the three buttons, not to this
     * view. A null listener is ignored, so existing button listeners cannot be cleared through
     * this method.
     */
    public void setOnClickListener(OnClickListener listener) {
        if (listener != null) {
            lastBtn.setOnClickListener(listener);
            nextBtn.setOnClickListener(listener);
            playBtn.setOnClickListener(listener);
        }
    }

}
