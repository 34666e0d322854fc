/*
 * Turns press and release on a button into start and stop calls to a listener. The recording flag
 * pairs them, so a stop goes out only after a start, and at most once per press.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Hold to record: pressing tells the listener to start recording, letting go to stop.
 */
public class AudioRecordButton extends AppCompatButton {

    public interface RecordStateListener {
        void onRecordStart();

        void onRecordStop();
    }

    private RecordStateListener recordStateListener;
    private boolean recording = false;

    public AudioRecordButton(Context context) {
        super(context);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordInterface(RecordStateListener listener) {
        this.recordStateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled button takes no touches, so neither call is made.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                recording = true;
                if (recordStateListener != null) {
                    recordStateListener.onRecordStart();
                }
                // Consuming the down event is what makes the following move and up events come to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // Up and cancel both end a press; the flag keeps a second end event from sending
                // another stop.
                if (recording) {
                    recording = false;
                    if (recordStateListener != null) {
                        recordStateListener.onRecordStop();
                    }
                }
                return true;
            default:
                // Moves are consumed too, so sliding off the button does not stop recording; only
                // up or cancel does.
                return true;
        }
    }
}
