package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Talk control of the portrait live screen. It holds the hold-to-speak view and the phone-call
 * view and shows one of them: speak mode or phone-call mode.
 */
public class PortraitPhoneTalkLayout extends FrameLayout {

    private final PortraitSpeakingView speakingView;
    private final PortraitPhoneCallView phoneCallView;
    private boolean phoneCallMode = false;

    public PortraitPhoneTalkLayout(Context context) {
        this(context, null);
    }

    public PortraitPhoneTalkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        speakingView = new PortraitSpeakingView(context);
        phoneCallView = new PortraitPhoneCallView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(speakingView, params);
        addView(phoneCallView, new LayoutParams(params));
        switchToSpeakMode();
    }

    public PortraitSpeakingView getSpeakingView() {
        return speakingView;
    }

    public PortraitPhoneCallView getPhoneCallView() {
        return phoneCallView;
    }

    public boolean isPhoneCallMode() {
        return phoneCallMode;
    }

    public void switchToPhoneCallMode() {
        phoneCallMode = true;
        phoneCallView.setVisibility(VISIBLE);
        speakingView.setVisibility(GONE);
    }

    public void switchToSpeakMode() {
        phoneCallMode = false;
        speakingView.setVisibility(VISIBLE);
        phoneCallView.setVisibility(GONE);
    }
}
