package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennetra.picamera.R;

/**
 * Press-to-talk button of the NVR portrait talk panel: 0 idle, 1 speaking.
 */
public class PortraitSpeakingView extends AppCompatTextView {

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_ACTIVE = 2;

    private int state = STATE_IDLE;

    public PortraitSpeakingView(Context context) {
        this(context, null);
    }

    public PortraitSpeakingView(Context context, AttributeSet attrs) {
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
            setText(R.string.hold_to_talk);
        } else {
            setText(R.string.speaking);
        }
    }
}
