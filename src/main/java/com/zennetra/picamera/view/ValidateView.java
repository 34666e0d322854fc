/*
 * Inflates a hint and a SeekBar ranged 0 to 100, and reacts only when the finger lifts. At the end
 * of the range the check passes once: the slider is disabled and the callback runs. Anywhere short
 * of the end, the slider jumps back to 0. Nothing in the class clears validated, so a passed view
 * stays passed.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Slide-to-verify check shown when the server asks the user to prove a person is signing in:
 * dragging the slider to the end reports onValidated; letting go earlier puts it back.
 */
public class ValidateView extends LinearLayout {

    public interface ValidateCallback {
        void onValidated();
    }

    private final SeekBar slider;
    private ValidateCallback callback;
    /**
     * Guards against a second onValidated; once true it is never set back to false.
     */
    private boolean validated;

    public ValidateView(Context context) {
        this(context, null);
    }

    public ValidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_validate, this);
        TextView hintView = findViewById(R.id.view_validate_hint);
        hintView.setText(R.string.slide_to_verify);
        slider = findViewById(R.id.view_validate_slider);
        slider.setMax(100);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Compared with the max rather than 100, so a changed max still means the far end;
                // releasing at 99 of 100 resets to 0.
                if (seekBar.getProgress() >= seekBar.getMax()) {
                    if (!validated) {
                        validated = true;
                        // Disabling the slider holds it at the end, so the user cannot drag it
                        // back after passing.
                        seekBar.setEnabled(false);
                        if (callback != null) {
                            callback.onValidated();
                        }
                    }
                } else {
                    // onProgressChanged ignores this programmatic reset, so nothing else follows
                    // from it.
                    seekBar.setProgress(0);
                }
            }
        });
    }

    public void setCallback(ValidateCallback callback) {
        // A callback set after the check has passed is not called for that pass.
        this.callback = callback;
    }
}
