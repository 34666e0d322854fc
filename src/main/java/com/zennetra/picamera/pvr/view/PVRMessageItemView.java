/*
 * Builds one horizontal row in code, a fixed-width picture on the left and a column of time and
 * type text taking the rest, and fills it from an alarm message in bindMessage. The picture is
 * loaded with Glide from the thumbnail or the full picture address. A null message, or one with no
 * address, clears the picture so a reused row shows nothing old.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.AlarmType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One alarm message row of the playback screen: the alarm picture, the time (HH:mm:ss) and the
 * alarm type.
 */
public class PVRMessageItemView extends LinearLayout {

    private final ImageView pictureView;
    private final TextView timeView;
    private final TextView typeView;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public PVRMessageItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        // 96 dp wide and as tall as the row; the dark grey background shows while no picture is
        // loaded.
        int pictureWidth = (int) (96 * getResources().getDisplayMetrics().density);
        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pictureView.setBackgroundColor(0xFF424242);
        addView(pictureView, new LayoutParams(pictureWidth, LayoutParams.MATCH_PARENT));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        textLayout.setPadding(padding, 0, padding, 0);
        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        typeView = new TextView(context);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textLayout.addView(timeView);
        textLayout.addView(typeView);
        // Width 0 with weight 1 lets the text column fill what the picture and padding leave.
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void bindMessage(AlarmMessage message) {
        if (message == null) {
            // Clearing the Glide request as well as the drawable stops an earlier load from
            // finishing into this view after it is rebound.
            Glide.with(pictureView).clear(pictureView);
            pictureView.setImageDrawable(null);
            timeView.setText(null);
            typeView.setText(null);
            return;
        }
        // getGmtCreate is read as epoch milliseconds and shown in the device's time zone.
        timeView.setText(timeFormat.format(new Date(message.getGmtCreate())));
        AlarmType alarmType = AlarmType.fromRecord(message);
        // Falls back to the message title when the record maps to no alarm type.
        typeView.setText(alarmType == null ? message.getTitle() : alarmType.getLabel());
        // The thumbnail is preferred; the full picture is used only when the thumbnail address is
        // null or empty.
        String url = TextUtils.isEmpty(message.getThumbUrl()) ? message.getPicUrl() : message.getThumbUrl();
        if (TextUtils.isEmpty(url)) {
            Glide.with(pictureView).clear(pictureView);
            pictureView.setImageDrawable(null);
        } else {
            Glide.with(pictureView).load(url).into(pictureView);
        }
    }
}
