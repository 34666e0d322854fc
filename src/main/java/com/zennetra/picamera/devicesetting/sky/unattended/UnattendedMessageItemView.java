/*
 * A list row that shows one call record: an icon for its call type, a "type|alarm name" line and
 * its HH:mm:ss time. It keeps the bound record so the group decoration can read it back through
 * getViewData.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.home.tabmessage.ViewDataFetcher;
import com.zennetra.picamera.skyhttp.model.CallRecord;
import com.zennetra.picamera.view.DraggableItemView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UnattendedMessageItemView extends DraggableItemView implements ViewDataFetcher<CallRecord> {
    private static final String TAG = UnattendedMessageItemView.class.getSimpleName();
    /**
     * Static, so all instances share one formatter.
     */
    private static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private ImageView typeIcon;
    private TextView infoText;
    private TextView timeText;
    private CallRecord viewData;

    public UnattendedMessageItemView(Context context) {
        super(context);
        inflate(context, R.layout.item_unattended_message_view, this);
        setCanShowRightButton(false);
        typeIcon = findViewById(R.id.view_message_type_icon);
        infoText = findViewById(R.id.view_message_info);
        timeText = findViewById(R.id.view_message_time);
    }

    /**
     * A null record blanks both texts and hides the icon. Any record is stored first, so
     * getViewData always returns the last value bound.
     */
    public void bindData(CallRecord data) {
        this.viewData = data;
        if (data == null) {
            timeText.setText(null);
            infoText.setText(null);
            typeIcon.setVisibility(View.INVISIBLE);
        } else {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                // createTime is expected as "yyyy-MM-dd HH:mm:ss". On a ParseException the time
                // text keeps whatever it showed before.
                Long utc = df.parse(data.getCreateTime()).getTime();
                String text = timeFormat.format(utc);
                timeText.setText(text);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String text = getResources().getString(R.string.unattended_call);
            // Only callType 1 shows the call icon and label. Every other value shows the video
            // one.
            if (data.getCallType() == 1) {
                typeIcon.setImageResource(R.drawable.unattended_call);
                text = getResources().getString(R.string.unattended_call);
            } else {
                typeIcon.setImageResource(R.drawable.unattended_video);
                text = getResources().getString(R.string.unattended_video);
            }
            // For example, a video record would read as the video label, a '|', then its alarm
            // name.
            text += "|" + data.getAlarmName();
            infoText.setText(text);
        }
    }

    @Override
    public CallRecord getViewData() {
        return viewData;
    }
}
