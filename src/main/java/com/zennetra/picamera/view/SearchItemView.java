/*
 * A row built in code: a name that fills the free width, an online/offline label, and a help text
 * in the mark colour. bind fills all three from a CameraInfo and the search keyword: it colours
 * each case-insensitive match in the name and shows the help text only for an offline device.
 * getHelpView lets the caller attach a tap handler to the help text.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * One row of the device search: the device name with the keyword marked, its online state and,
 * for an offline device, a help entry.
 */
public class SearchItemView extends LinearLayout {
    private static final int HIGHLIGHT = Color.parseColor("#1E88E5");

    private final TextView nameView;
    private final TextView statusView;
    private final TextView helpView;

    public SearchItemView(Context context) {
        this(context, null);
    }

    public SearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelOffset(R.dimen.lazydimen_30);
        setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        statusView = new TextView(context);
        statusView.setPadding(padding, 0, padding, 0);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        helpView = new TextView(context);
        helpView.setText(R.string.offline_help);
        helpView.setTextColor(HIGHLIGHT);
        addView(helpView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getHelpView() {
        return helpView;
    }

    /**
     * Every match of the keyword in the name is marked, ignoring case.
     */
    public void bind(CameraInfo cameraInfo, String keyword) {
        // A null name becomes "", so the span search below runs on an empty text and marks
        // nothing.
        String name = cameraInfo.getDisplayName() == null ? "" : cameraInfo.getDisplayName();
        SpannableString text = new SpannableString(name);
        if (!TextUtils.isEmpty(keyword)) {
            // Matches are found in lower-cased copies, and the offsets found there are used for
            // the spans on the original text.
            String lowerName = name.toLowerCase();
            String lowerKey = keyword.toLowerCase();
            int from = lowerName.indexOf(lowerKey);
            while (from >= 0) {
                text.setSpan(new ForegroundColorSpan(HIGHLIGHT), from, from + lowerKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching again from the end of each match keeps marks from overlapping: keyword
                // "aa" in "aaaa" marks 0–2 and 2–4, not 1–3.
                from = lowerName.indexOf(lowerKey, from + lowerKey.length());
            }
        }
        nameView.setText(text);
        boolean online = cameraInfo.isDeviceOnline();
        statusView.setText(online ? R.string.online : R.string.offline);
        // For an online device GONE removes the help text from the row, which gives its width to
        // the name.
        helpView.setVisibility(online ? GONE : VISIBLE);
    }
}
