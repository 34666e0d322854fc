package com.zennetra.picamera.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.AlarmType;
import com.zennetra.picamera.database.TbAlarmMessage;
import com.zennetra.picamera.httpd.controller.MessagePictureController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * List cell for one alarm message: snapshot, type icon and name, time, and unread marker.
 */
public class MessageItemView extends RelativeLayout {
    private Context mContext;
    private RelativeLayout mMainLayout;
    private ImageView unreadIconView;
    private ImageView videoSnapshotView;
    private TextView messageTypeView;
    private ImageView typeIconView;
    private TextView timeView;
    private TbAlarmMessage tbAlarmMessage;
    /**
     * All instances share this formatter. SimpleDateFormat is not thread-safe, so format only on
     * the main thread. The locale is fixed when the class loads.
     */
    private static DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public MessageItemView(Context context) {
        super(context);
        initView(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // With a null root, the layout's root params are dropped, and addView gives default
        // wrap-content params.
        mMainLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.message_video_item, null);
        // Children may draw outside their bounds.
        mMainLayout.setClipChildren(false);
        mMainLayout.setClipToPadding(false);

        unreadIconView = (ImageView) mMainLayout.findViewById(R.id.message_unread);
        videoSnapshotView = (ImageView) mMainLayout.findViewById(R.id.message_img);
        messageTypeView = (TextView) mMainLayout.findViewById(R.id.message_name);
        timeView = (TextView) mMainLayout.findViewById(R.id.message_time);
        typeIconView = (ImageView) mMainLayout.findViewById(R.id.message_icon);
        addView(mMainLayout);

        // The focus selector is drawn on this view, not on the inflated layout.
        setBackground(getResources().getDrawable(R.drawable.item_focus_selector));
    }

    public void initTbAlarmMessage(TbAlarmMessage tbAlarmMessage) {
        this.tbAlarmMessage = tbAlarmMessage;
        refreshShow();
    }

    private void refreshShow() {
        // Cells are recycled, so a null message must clear every field left by an earlier bind.
        if (tbAlarmMessage == null) {
            timeView.setText(null);
            messageTypeView.setText(null);
            videoSnapshotView.setImageDrawable(null);

            unreadIconView.setVisibility(INVISIBLE);
            typeIconView.setVisibility(INVISIBLE);
        } else {
            // update() needs an attached session. It writes this entity's current fields back to
            // the database on every bind.
            tbAlarmMessage.__setDaoSession(App.getInstance().getDbSession());
            tbAlarmMessage.update();

            long gmtCreate = tbAlarmMessage.getGmtCreate();
            // Formats milliseconds as "MM-dd HH:mm", for example "03-07 14:05".
            timeView.setText(timeFormat.format(gmtCreate));
            updatePicture();

            tbAlarmMessage.getTbDevice();
            AlarmType alarmType = AlarmType.fromCode(tbAlarmMessage.getAlarmType());

            Glide.with(typeIconView).asDrawable().load(alarmType.getIconRes()).into(typeIconView);
            messageTypeView.setText(alarmType.getLabel());

            updateRead();
        }
    }

    public void updateRead() {
        // Only 1 counts as read; any other value shows the unread marker.
        if (tbAlarmMessage.getIsRead() == 1) {
            timeView.setTextColor(getResources().getColor(R.color.lightGray));
            messageTypeView.setTextColor(getResources().getColor(R.color.blackGray));

            unreadIconView.setVisibility(INVISIBLE);
        } else {
            timeView.setTextColor(getResources().getColor(R.color.lightGray));
            messageTypeView.setTextColor(getResources().getColor(R.color.lightGray));

            unreadIconView.setVisibility(VISIBLE);
        }
    }

    public void updatePicture() {
        String iotId = tbAlarmMessage.getIotId();
        String eventId = tbAlarmMessage.getEventId();

        // The tag holds the eventId last requested. The load is skipped only when getTag() returns
        // that same String object.
        if (getTag() != tbAlarmMessage.getEventId()) {
            Glide.with(this).asDrawable().
                    placeholder(R.drawable.news_list_picbg).
                    load(MessagePictureController.createImageUrl(iotId, eventId)).into(videoSnapshotView);
            setTag(tbAlarmMessage.getEventId());
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
}
