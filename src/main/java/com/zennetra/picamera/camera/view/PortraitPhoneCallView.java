package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennetra.picamera.R;

/**
 * Phone-call button of the NVR portrait talk panel: 0 idle, 1 connecting, 2 in a call (then it shows the call's duration).
 */
public class PortraitPhoneCallView extends AppCompatTextView {

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_ACTIVE = 2;

    private int state = STATE_IDLE;

    public PortraitPhoneCallView(Context context) {
        this(context, null);
    }

    public PortraitPhoneCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(STATE_IDLE);
    }

    public int getState() {
        return state;
    }

    /**
     * Idle shows the button unselected; any other state shows it selected and activated.
     */
    public void setState(int state) {
        this.state = state;
        setSelected(state != STATE_IDLE);
        setActivated(state == STATE_ACTIVE);
        if (state == STATE_IDLE) {
            setText(R.string.phone_call);
        } else if (state == STATE_CONNECTING) {
            setText(R.string.connecting);
        } else if (state == STATE_ACTIVE) {
            setText(duration);
        }
    }

    private String duration;

    /**
     * Shown while in a call.
     */
    public void setDuration(String duration) {
        this.duration = duration;
        if (state == STATE_ACTIVE) {
            setText(duration);
        }
    }
}
