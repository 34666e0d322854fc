/*
 * A horizontal row with a title that takes the free width and a text of four bar characters. Both
 * setters set the title to the signal kind and rebuild the bars from the level given.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * A settings row with the strength of the device's Wi-Fi or cellular signal, shown as up to four
 * bars.
 */
public class SignalItemView extends LinearLayout {
    private static final int MAX_BARS = 4;

    private final TextView titleView;
    private final TextView levelView;

    public SignalItemView(Context context) {
        this(context, null);
    }

    public SignalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The padding is 8 dp in pixels on all sides; at density 2 that is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        levelView = new TextView(context);
        addView(levelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setWifiSignal(int level) {
        titleView.setText(R.string.wifi_signal);
        levelView.setText(bars(level));
    }

    public void setCellularSignal(int level) {
        titleView.setText(R.string.cellular_signal);
        levelView.setText(bars(level));
    }

    private static String bars(int level) {
        // The level is clamped to 0..4: level 2 gives two filled and two empty bars, 7 gives four
        // filled, and -1 gives four empty.
        int count = Math.max(0, Math.min(level, MAX_BARS));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < MAX_BARS; i++) {
            // The text is always four characters with the filled ones first, so its width does not
            // change with the level.
            text.append(i < count ? '\u25AE' : '\u25AF');
        }
        return text.toString();
    }
}
