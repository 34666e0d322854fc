package com.zennetra.picamera.cloudvideo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.callback.ItemInsertListener;
import com.zennetra.picamera.callback.PvrPlaybackView;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.camera.view.CameraNoVideoView;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.PVRCallbackInterface;
import com.zennetra.picamera.pvr.PVRMessageAdapter;
import com.zennetra.picamera.pvr.PVRMessageDataManager;
import com.zennetra.picamera.pvr.PlaybackListener;
import com.zennetra.picamera.pvr.view.PVRHorizontalDateView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.TimeRulerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Portrait presenter of the cloud video screen: the player with its state views, the channel
 * name, the time ruler of the day's cloud files with the alarm marks, the day list and the day's
 * alarm messages. A tap on a message plays its video; choosing a day plays that day.
 */
public class CloudVideoPortraitPresenter implements PvrPlaybackView, ItemInsertListener {

    protected final CloudVideoActivity activity;
    protected final CloudVideoPlayerHelper player;

    private View rootView = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private TextView channelView = null;
    private TextView timeView = null;
    private PVRTimeRulerView timeRulerView = null;
    private PVRHorizontalDateView dateListView = null;
    private RecyclerView messageListView = null;
    private PlaybackListener timeRulerHelper = null;
    private final PVRMessageAdapter messageAdapter = new PVRMessageAdapter();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public CloudVideoPortraitPresenter(CloudVideoActivity activity, CloudVideoPlayerHelper player) {
        this.activity = activity;
        this.player = player;
    }

    /**
     * The layout holding this presenter's views.
     */
    protected int getRootViewId() {
        return R.id.layout_portrait_presenter_root;
    }

    @Override
    public void initViews() {
        rootView = activity.findViewById(getRootViewId());
        playerLayout = rootView.findViewById(R.id.layout_portrait_player);
        channelView = rootView.findViewById(R.id.view_camera_name);
        timeView = rootView.findViewById(R.id.view_time);
        timeRulerView = rootView.findViewById(R.id.view_time_ruler);
        dateListView = rootView.findViewById(R.id.view_horizontal_date_list);
        messageListView = rootView.findViewById(R.id.view_message_list);
        // For an NVR channel a tap on the channel name shows or hides the channel list.
        channelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.isNvrSubDevice()) {
                    View subDeviceLayout = activity.getSubDeviceLayout();
                    subDeviceLayout.setVisibility(subDeviceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        playerLayout.setCameraInfo(player.getCameraInfo());

        timeRulerHelper = new PlaybackListener(timeRulerView);
        if (player.getTimeZone() != null) {
            timeRulerView.setTimeZone(player.getTimeZone());
            timeFormat.setTimeZone(player.getTimeZone());
        }
        timeRulerView.setLimitMaxTime(player.getDayStartTime(player.toLocalDateText(System.currentTimeMillis())));
        timeRulerView.setCurrentTimeMillSec(System.currentTimeMillis());
        timeRulerView.setOnTimeChangeListener(new TimeRulerView.TimeChangeListener() {
            @Override
            public void onTimeChanged(long millSec) {
                showTime(millSec);
                if (!timeRulerView.isZooming()) {
                    activity.refreshTimeRulerMarks();
                }
            }
        });
        PVRCallbackInterface rulerHelper = new PVRCallbackInterface(activity.getTimeRulerCallback());
        timeRulerView.setOnTouchZoomListener(rulerHelper);
        timeRulerView.setOnTickMarkLevelChangeListener(rulerHelper);
        timeRulerView.setOnTouchSeekTimeListener(rulerHelper);

        dateListView.scrollToDate(player.toLocalDateText(System.currentTimeMillis()));
        dateListView.setOnDateChangedListener(new PVRHorizontalDateView.OnDateChangedListener() {
            @Override
            public void onDateChanged(String dateText) {
                activity.playDate(dateText);
                activity.loadDate(dateText);
            }
        });

        messageListView.setLayoutManager(new LinearLayoutManager(activity));
        messageAdapter.setClickListener(this);
        messageListView.setAdapter(messageAdapter);
    }

    /**
     * A tap on a message plays the cloud video at the message's time.
     */
    @Override
    public void onItemInserted(ViewGroup container, View view, int position) {
        AlarmMessage message = messageAdapter.getItem(position);
        if (message != null) {
            activity.playRecordFileAt(message, message.getEventTime());
        }
    }

    public PVRMessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    @Override
    public PVRTimeRulerView getTimeRulerView() {
        return timeRulerView;
    }

    private void showTime(long timeMillSec) {
        if (timeView != null) {
            timeView.setText(timeFormat.format(new Date(timeMillSec)));
        }
    }

    @Override
    public void bind() {
        // The screen binds both presenters before its content view exists; the current one binds
        // again in onCreate, once its views are found.
        if (rootView == null) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        player.bindTimeRuler(timeRulerView);
    }

    @Override
    public void unbind() {
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void refreshViews() {
        timeRulerView.setVideoItemList(player.getRecordCache().getItems());
        timeRulerView.setSelectedItem(player.getCurrentItem());
        if (player.isPlaying()) {
            playerLayout.showPlaybackReady();
        }
    }

    @Override
    public void setDateText(String dateText) {
        dateListView.selectDate(dateText);
        dateListView.scrollToDate(dateText);
    }

    public void setChannelName(String channelName) {
        if (channelView != null) {
            channelView.setText(channelName);
        }
    }

    @Override
    public void onTimeChanged(long timeMillSec) {
        updatePlayTime(timeMillSec);
    }

    @Override
    public void updatePlayTime(long timeMillSec) {
        if (!timeRulerView.isTouchSeeking()) {
            timeRulerView.setCurrentTimeMillSec(timeMillSec);
        }
        showTime(timeMillSec);
    }

    @Override
    public void onPlayerPrepared() {
        playerLayout.showLoading();
    }

    @Override
    public void onPlayStarted() {
        playerLayout.showPlaybackReady();
        refreshViews();
    }

    @Override
    public void showPlaying() {
        playerLayout.showPlaybackReady();
    }

    @Override
    public void showLoading() {
        playerLayout.showLoading();
    }

    @Override
    public void hideLoading() {
        playerLayout.hideLoading();
    }

    @Override
    public void showRetrying() {
        playerLayout.showBuffering();
    }

    @Override
    public void showNoVideo() {
        playerLayout.showNoVideo(player);
    }

    @Override
    public void showPlayError() {
        playerLayout.showPlayFailed();
    }

    @Override
    public void showNetworkDisconnected() {
        playerLayout.showNoNetwork();
    }

    @Override
    public void showRequestFailed() {
        playerLayout.showFailed();
    }

    @Override
    public CameraNoVideoView getNoVideoView() {
        return playerLayout.getNoVideoView();
    }

    @Override
    public void showMessages(PVRMessageDataManager.DayMessageInfo dayMessageInfo, int oldListSize) {
        messageAdapter.setDayMessageInfo(dayMessageInfo);
        messageAdapter.notifyDataSetChanged();
        timeRulerHelper.setRecordList(dayMessageInfo.getMessageList());
    }

    @Override
    public void showMessageLoadFailed(String dateText, int fromWhere) {
        if (messageAdapter.getDayMessageInfo() == null) {
            messageAdapter.setDayMessageInfo(new PVRMessageDataManager.DayMessageInfo(dateText));
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMonthLoaded(String month) {
        refreshViews();
    }

    @Override
    public void onMonthLoadFailed(String month) {
    }

    @Override
    public void onPropertyUpdated() {
        refreshViews();
    }

    @Override
    public void onCapacityUpdated() {
        refreshViews();
    }

    @Override
    public void onDeviceOnline() {
        playerLayout.showIdle();
    }

    @Override
    public void onDeviceOffline() {
        playerLayout.showOffline();
    }

    @Override
    public void onDeviceSleep() {
        playerLayout.showDisabled();
    }

    private final RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onFinish(File fileInfo) {
            playerLayout.showRecordState(player.getCameraInfo(), fileInfo, fileInfo != null);
        }

        @Override
        public void onProgress(long time, String path) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onStop() {
            playerLayout.showRecordState(player.getCameraInfo(), null, false);
        }

        @Override
        public void onError() {
            playerLayout.showRecordState(player.getCameraInfo(), null, false);
        }
    };

    @Override
    public RecordCallback getRecordCallback() {
        return recordCallback;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        bind();
    }
}
