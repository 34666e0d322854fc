/*
 * A side-menu dialog with record, message and window buttons, pinned to the top-start corner of
 * the screen at full height. The constructor inflates the layout and sizes the window. It also
 * wires focus listeners that mark each button's label as selected while that button has focus, and
 * gives the record button first focus. show plays an entry animation. The back or menu key plays
 * an exit animation, then dismisses the dialog on the supplied Handler once that animation's
 * duration has passed. Clicks reach the single listener given to setMenuOnClickListener.
 */
package com.zennetra.picamera.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sky.shadowui.widget.URelativeLayout;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

public class FunctionMenu extends Dialog {

    /**
     * Delays dismissal until the exit animation ends, and in hideMenu can also carry a message
     * back to its owner.
     */
    private Handler mHandler;

    private View mLayout;

    private URelativeLayout recordIcon;
    private URelativeLayout messageIcon;
    private URelativeLayout windowIcon;
    private TextView recordText;
    private TextView messageText;
    private TextView windowText;
    private CameraInfo cameraInfo;

    public FunctionMenu(Context context, int themeResId, Handler handler, CameraInfo cameraInfo) {
        super(context, themeResId);
        mHandler = handler;
        this.cameraInfo = cameraInfo;
        initView();
    }

    private void initView() {
        // Inflating with no parent drops the root's own layout params, so the menu's size comes
        // only from the window attributes set below.
        mLayout = LayoutInflater.from(getContext()).inflate(R.layout.device_left_menu_layout, null);
        setContentView(mLayout);
        Window dialogWindow = getWindow();
        // The attributes are read, changed and written back with setAttributes, so the window
        // takes the wrap-content width and full height.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.START | Gravity.TOP);
        getWindow().setAttributes(lp);

        recordIcon = mLayout.findViewById(R.id.record_btn);
        messageIcon = mLayout.findViewById(R.id.message_btn);
        windowIcon = mLayout.findViewById(R.id.window_btn);
        recordText = mLayout.findViewById(R.id.record_text);
        messageText = mLayout.findViewById(R.id.message_text);
        windowText = mLayout.findViewById(R.id.window_text);

        // Each label follows its button's focus through setSelected, so a selector on the label
        // can restyle it as focus moves between buttons.
        recordIcon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                recordText.setSelected(hasFocus);
            }
        });
        messageIcon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                messageText.setSelected(hasFocus);
            }
        });
        windowIcon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                windowText.setSelected(hasFocus);
            }
        });

        // Key navigation starts from the record button.
        recordIcon.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events for back and menu are consumed here. Any other key, or back and
        // menu with another action, goes to the Dialog default.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_MENU:
                        hideMenu(false, 0);
                        return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the content at once and schedules dismiss for after the exit animation's duration.
     * When isNeedMessage is true, message goes to the handler first and the dismiss listener is
     * cleared, so only the message reports the close. The only call in this class passes false and
     * 0.
     */
    private void hideMenu(final boolean isNeedMessage, final int message) {
        mLayout.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wallper_menu_out);
        mLayout.setAnimation(animation);
        // Using the animation's duration as the delay lets the exit animation finish before the
        // window goes. A duration of 0 dismisses on the handler's next turn.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNeedMessage) {
                    mHandler.sendEmptyMessage(message);
                    setOnDismissListener(null);
                }
                dismiss();
            }
        }, animation.getDuration());
    }

    @Override
    public void show() {
        // hideMenu leaves the layout invisible, so it is made visible again after super.show. The
        // entry animation is attached on every show.
        super.show();
        mLayout.setVisibility(View.VISIBLE);
        mLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.wallper_menu_in));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * A null listener is ignored and any earlier listener stays in place. One listener serves all
     * three buttons, so it has to tell them apart by the clicked view.
     */
    public void setMenuOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            recordIcon.setOnClickListener(listener);
            messageIcon.setOnClickListener(listener);
            windowIcon.setOnClickListener(listener);
        }
    }
}
