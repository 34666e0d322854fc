package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * State view of the player showing the picture of an alarm message stored in the cloud, or the
 * camera's cover when the message has none.
 */
public class CloudMessagePictureView extends FrameLayout {

    protected final ImageView pictureView;
    protected CameraInfo cameraInfo = null;
    protected AlarmMessage alarmMessage = null;

    public CloudMessagePictureView(Context context) {
        this(context, null);
    }

    public CloudMessagePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setAlarmMessage(AlarmMessage alarmMessage) {
        this.alarmMessage = alarmMessage;
        loadPicture();
    }

    protected void loadPicture() {
        String url = alarmMessage == null ? null : alarmMessage.getPicUrl();
        if (TextUtils.isEmpty(url) && alarmMessage != null) {
            url = alarmMessage.getThumbUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            Glide.with(pictureView).load(url).into(pictureView);
            return;
        }
        Uri cover = cameraInfo == null ? null : cameraInfo.getSnapshotUri();
        if (cover != null) {
            Glide.with(pictureView).load(cover).into(pictureView);
        } else {
            pictureView.setImageDrawable(null);
        }
    }
}
