/*
 * Runs the portrait playback screen for a recorder's recorded video. It binds the screen's views,
 * turns clicks and touches into calls on PVRPlayerHelper and the hosting PVRActivity, and redraws
 * the controls when the player or data layer reports back through the CameraPlaybackView
 * callbacks. Date choices from the calendar, the arrow picker and the horizontal list all go
 * through onDateSelected, which switches the player source, reloads that day's alarm messages and
 * starts playback near the chosen time. The time ruler, the date widgets and the message list
 * follow the same playback position, so moving one updates the others. initViews must run before
 * onCreate and the lifecycle calls, because the other callbacks read the views it looks up.
 */
package com.zennetra.picamera.pvr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.analytics.AnalyticsTracker;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireResp;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.callback.CameraPlaybackView;
import com.zennetra.picamera.callback.ItemInsertListener;
import com.zennetra.picamera.callback.NetworkStateListener;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotrequest.message.MarkReadRequest;
import com.zennetra.picamera.iotrequest.message.MessageBody;
import com.zennetra.picamera.network.NetworkMonitor;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.pvr.view.DateArrowPicker;
import com.zennetra.picamera.pvr.view.PVRHorizontalDateView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.CloudRecordHelper;
import com.zennetra.picamera.utils.CloudStorageHelper;
import com.zennetra.picamera.utils.CloudVipCache;
import com.zennetra.picamera.utils.DateFormatUtils;
import com.zennetra.picamera.utils.DateFormatUtils2;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.SoundManager;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.HorizontalListView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.sky.clientcommon.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import retrofit2.Response;

/**
 * Besides view references, the presenter keeps only the started and resumed flags, the current
 * snapshot task and the message adapter. Playback state lives in PVRPlayerHelper and day data in
 * PVRActivity, so most methods re-read them on every call instead of caching copies.
 */
public class PVRPortraitPresenter implements CameraPlaybackView, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "PVRPortraitPresenter";

    // 各种View对象
    private SmartRefreshLayout refreshLayout;

    private View rootView = null;
    private NVRPortraitTitleLayout titleLayout = null;

    /**
     * Overlay around the video surface that shows the idle, failed, offline, starting, disabled
     * and ready states. Clicks on its failed view reach onClick, which retries playback.
     */
    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView muteView = null;
    private ImageView fullscreenView = null;
    private TextView networkSpeedView = null;

    // 录屏相关控件
    private ImageView recordTimeIcon = null;
    /**
     * Shows the elapsed phone recording time. adjustRecordTimeWidth sizes it to fit the "00:00:00"
     * template plus padding, so its width does not depend on the digits shown.
     */
    private TextView recordTimeText = null;
    /**
     * Holds the recording time. It is visible only while a phone recording runs, and tapping it
     * stops the recording through onClick.
     */
    private View recordClockLayout = null;

    // 各种功能按钮
    private EntryView recordEntry = null;
    private EntryView cloudVideoEntry = null;
    /**
     * Play and pause button. It gets touch events instead of clicks, and handlePlayTouch acts only
     * on ACTION_UP.
     */
    private EntryView playEntry = null;
    /**
     * Speed button. It toggles speedListView, and its icon is switched to the icon of the speed
     * that is in effect.
     */
    private EntryView pvrEntry = null;
    private EntryView snapPictureEntry = null;
    private HorizontalListView speedListView = null;

    /**
     * Ruler of the day's recorded periods. Its position drives timeChangeListener and is moved by
     * player progress, date changes and message taps.
     */
    private PVRTimeRulerView timeRulerView = null;
    /**
     * Built around timeRulerView in initTimeRuler. It receives the current day's alarm message
     * list through setRecordList, or null when no message date is set.
     */
    private PlaybackListener timeRulerHelper = null;
    /**
     * No time zone is set on this format, so timeText shows the ruler time in the device's default
     * zone.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TextView timeText = null;
    /**
     * Surface for the snapshot animation. takeSnapshot makes it visible, onPause hides it, and
     * touches on it can open the saved picture.
     */
    private TextureView snapTextureView = null;
    private SkyCalendarLayout calendarLayout = null;
    private DateArrowPicker datePicker = null;
    /**
     * Scroll state of the horizontal date list. onStop saves it, and restoreDateSelection restores
     * it only when the same date is still selected.
     */
    private Parcelable listState = null;
    private PVRHorizontalDateView dateListView = null;
    /**
     * Spinner shown while openCloudVideo fetches the cloud VIP info. It is hidden again on both
     * success and error.
     */
    private LoadingView loadingView;

    // Message List
    private ImageView loadingImage = null;
    private RecyclerView messageList = null;

    // 各种依赖于其它对象的成员变量
    private PVRActivity activity = null;
    /**
     * Set by onStart and cleared by onStop. checkDeviceBeforePlay drops device status results
     * while it is false.
     */
    private boolean started = false;
    /**
     * Set by onResume and cleared by onPause. It gates the ruler time listener and the cloud VIP
     * response, and it turns a repeated onPause into a no-op.
     */
    private boolean resumed = false;

    /**
     * The most recent snapshot task. takeSnapshot replaces it on every snapshot, and
     * handleSnapshotTouch reads its bounds and saved path.
     */
    private PictureCaptureTask captureTask = null;
    /**
     * Holds the DayMessageInfo that is listed now. Several methods compare it with the activity's
     * current day, by identity and by date text, to choose between a full rebind and an append.
     */
    private PVRMessageAdapter messageAdapter = new PVRMessageAdapter();
    /**
     * initSpeedOptions fills this with eight multipliers from 1/8X to 16X, and
     * updateSpeedSelection matches the player's speed against them.
     */
    private List<OptionItem> speedOptions = new ArrayList<>();
    private PVRPlayerHelper playbackManager = null;
    /**
     * Comes from App's getStorage. The presenter adds its network listener to it in onResume,
     * removes it in onPause, and also asks it whether Wi-Fi is connected.
     */
    private NetworkMonitor networkMonitor = null;

    /**
     * Only stores the collaborators. No view is looked up here, so initViews must be called before
     * any callback that touches a view.
     */
    public PVRPortraitPresenter(PVRActivity activity, PVRPlayerHelper playbackManager) {
        this.activity = activity;
        this.playbackManager = playbackManager;
        this.networkMonitor = App.getInstance().getStorage();
    }

    // 控制器相关函数--->
    private void initControlEntries() {
        // 控制器初始化
        this.snapPictureEntry = rootView.findViewById(R.id.view_control_snap_picture);
        this.pvrEntry = rootView.findViewById(R.id.view_control_open_pvr);
        this.recordEntry = rootView.findViewById(R.id.view_control_phone_video_record);
        this.cloudVideoEntry = rootView.findViewById(R.id.view_control_open_cloud_video);
        this.playEntry = rootView.findViewById(R.id.view_control_player_start);

        // 控制器事件绑定
        this.cloudVideoEntry.setOnClickListener(this);
        // The play button gets a touch listener instead of a click listener, so onTouch sends its
        // events to handlePlayTouch.
        this.playEntry.setOnTouchListener(this);
        this.recordEntry.setOnClickListener(this);
        this.snapPictureEntry.setOnClickListener(this);
        this.pvrEntry.setOnClickListener(this);

        // The cloud video entry starts disabled. updateCloudVideoEntry enables it on resume,
        // depending on the device's cloud service.
        cloudVideoEntry.setEnabled(false);

    }

    // 时间刻度相关函数--->
    private void initTimeRuler() {
        this.timeRulerView = rootView.findViewById(R.id.view_time_ruler);
        this.timeText = rootView.findViewById(R.id.view_time);

        this.timeRulerHelper = new PlaybackListener(timeRulerView);

        // The ruler opens at the current wall-clock time. On resume, updateTimeRuler moves it to
        // the playing, last or restored position.
        long initStartTimeMillSec = System.currentTimeMillis();

        // Sets the ruler's upper limit to today's date, parsed with the player's date format.
        timeRulerView.setLimitMaxTime(playbackManager.parseDateTimeWithSecondFormat(PicameraUtils.getTodayDate()));
        timeRulerView.setTimeZone(playbackManager.getTimeZone());
        timeRulerView.setCurrentTimeMillSec(initStartTimeMillSec);
        // On every ruler move, timeChangeListener updates the time label, the date list and the
        // message day.
        timeRulerView.setOnTimeChangeListener(timeChangeListener);

        // One wrapper around the activity's ruler callback receives the zoom, tick-level and
        // touch-seek events, so those go straight to the activity and not through this presenter.
        PVRCallbackInterface rulerHelper = new PVRCallbackInterface(activity.getRulerCallback());

        timeRulerView.setOnTouchZoomListener(rulerHelper);
        timeRulerView.setOnTickMarkLevelChangeListener(rulerHelper);
        timeRulerView.setOnTouchSeekTimeListener(rulerHelper);
    }

    /*================================ 业务处理函数 ================================*/

    @Override
    public void initViews() {
        // Every lookup below searches inside this root, so getRootViewId decides which layout the
        // presenter binds.
        rootView = activity.findViewById(getRootViewId());
        initTitleLayout();
        initPlayerViews();
        initControlEntries();
        initSpeedOptions();
        initTimeRuler();
        initDatePickers();
        initMessageList();
        initTextureView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears the fullscreen and no-limits window flags and shows the action bar before any
        // layout, so the title height and player size are computed for the normal window.
        applyFullscreenWindowFlags();
        rootView.setVisibility(View.VISIBLE);
        adjustTitleHeight();
        // relayoutPlayerView uses the title height set on the line above as the player's top
        // margin, so these two calls must stay in this order.
        relayoutPlayerView();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        // Returns early when the presenter is already stopped, for example when onHide follows a
        // normal stop, so the list state is not saved again.
        if (!started) {
            return;
        }
        started = false;

        // Saves the date list's scroll position so that restoreDateSelection can put it back if
        // the same date is still selected on return.
        if (null != dateListView.getLayoutManager()) {
            listState = dateListView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        resumed = true;

        // The listener is added here and removed in onPause, so network changes are handled only
        // while the screen is resumed.
        registerNetworkListener();

        // Each step below re-reads the player and the activity, since recording, playback and
        // message loading may have changed while the screen was not resumed.
        syncRecordState();
        refreshPlayerState();
        updatePlayEnabled();
        // restoreDateSelection runs before updateTimeRuler. Both set the arrow picker, so the
        // ruler step's position wins whenever the player has one.
        restoreDateSelection();
        updateTimeRuler();
        updateRefreshState();

        updateSpeedSelection();

        updateMessageList();

        updateCloudVideoEntry();
    }

    @Override
    public void onPause() {
        if (!resumed) {
            return;
        }
        resumed = false;

        // A running snapshot animation is cancelled and its surface hidden. takeSnapshot builds a
        // fresh task the next time.
        if (null != captureTask) {
            captureTask.cancel();
            snapTextureView.setVisibility(View.INVISIBLE);
        }

        unregisterNetworkListener();
    }

    @Override
    public void onClick(View v) {
        // The failed overlay is checked by identity before the id switch. Tapping it retries
        // playback through resumePlayback.
        if (v == playerLayout.getFailedView()) {
            resumePlayback();
            return;
        }

        switch (v.getId()) {
            // The arrow picker's label and the calendar icon both open the calendar overlay.
            // onBackPressed, or a pick made in the calendar (fromWhere 1), hides it again.
            case R.id.view_date:
            case R.id.view_open_calendar:
                AnalyticsTracker.trackCalendarOpen(activity);
                calendarLayout.setVisibility(View.VISIBLE);
                return;

            case R.id.view_control_open_pvr:
                // Toggles the speed list and the entry's selected state together. Choosing a speed
                // also closes the list, in the listener set up by initSpeedOptions.
                if (speedListView.getVisibility() == View.VISIBLE) {
                    AnalyticsTracker.trackPvrClose(activity);
                    speedListView.setVisibility(View.INVISIBLE);
                    pvrEntry.setSelected(false);
                } else {
                    speedListView.setVisibility(View.VISIBLE);
                    pvrEntry.setSelected(true);
                }
                return;

            case R.id.view_control_open_cloud_video:
                AnalyticsTracker.trackCloudVideo(activity);
                openCloudVideo();
                return;

            case R.id.view_control_phone_video_record:
                togglePhoneRecord();
                return;

            case R.id.view_control_snap_picture:
                AnalyticsTracker.trackSnapshot(activity);
                takeSnapshot();
                return;

            // Tapping the visible record clock stops the recording, just as the record button
            // does.
            case R.id.layout_record_clock:
                stopPhoneRecord();
                return;

            default:
                // Any other view id is only logged, by its resource name.
                Log.w(TAG, "onClick unhandle view id: " + ResourceNames.getResourceName(R.id.class, v.getId()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public boolean onBackPressed() {
        // Consumes Back only when doing so closes an open calendar. Otherwise it returns false and
        // the activity handles Back itself.
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the snapshot animation on a thread of its own. The task draws on snapTextureView,
     * going from a start rect of the player's full size to a finish rect one third as large. For
     * example, 1080x607 shrinks to 360x202 with integer division. The bitmap comes from
     * screenshotProvider, and afterwards handleSnapshotTouch reads the task's saved path.
     */
    private void takeSnapshot() {
        playerLayout.reset();

        // An earlier task that is still running is cancelled before captureTask is overwritten and
        // the reference to it is lost.
        if (null != captureTask && captureTask.isRunning()) {
            captureTask.cancel();
        }

        captureTask = new PictureCaptureTask(snapTextureView);
        captureTask.setBitmapProvider(screenshotProvider);
        captureTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        captureTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapTextureView.setVisibility(View.VISIBLE);

        SoundManager.getInstance().playSound(R.raw.screenshot);

        // The capture runs off the main thread. Only the sound and the visibility change happen
        // here, before the thread starts.
        Thread captureThread = new Thread(captureTask);
        captureThread.setName("CapturePictureTask");
        captureThread.start();
    }

    /**
     * True when the device has no cloud service yet but is allowed to buy one. openCloudVideo then
     * goes straight to the package list. A null device gives false.
     */
    private boolean canUseCloudVideo() {
        IotDevice iotDevice = (IotDevice) playbackManager.getCameraInfo().getIotDevice();
        return iotDevice != null && !iotDevice.hasCloudService() && iotDevice.canBuyCloudService();
    }

    /**
     * Chooses where the cloud video entry leads. Devices that can buy a package go to the package
     * list. Otherwise cached VIP info is used when it exists, and only when it is missing is it
     * fetched from the app API on an IO thread, cached there, and handled on the main thread.
     */
    private void openCloudVideo() {

        if (this.canUseCloudVideo()) {
            CloudMarketActivity.startPackagesList4G(activity,
                    playbackManager.getCameraInfo().getDeviceIotId(), playbackManager.getCameraInfo().getDeviceName());
            return;
        }

        CameraInfo cameraInfo = playbackManager.getCameraInfo();
        // Null here means no cached info, and only that case reaches the network request below.
        CloudVipExpireInfo cloudVipInfo = loadCloudVipInfo(
                cameraInfo);

        if (cloudVipInfo != null) {
            processCloudVideoInfo(cloudVipInfo);
            return;
        }

        // The spinner covers the request and is hidden in both onNext and onError.
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Response<CloudVipExpireResp>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<CloudVipExpireResp>> emitter) throws Exception {
                // execute() blocks until the response arrives, which is why the whole request runs
                // under subscribeOn(Schedulers.io()).
                Response<CloudVipExpireResp> response = RetrofitProvider.getAppApi().getCloudVipInfo(
                        cameraInfo.getDeviceIotId()).execute();
                // Only a body with data is cached. A failed or empty response is still emitted so
                // that onNext can report it.
                if (response.body() != null && response.body().getData() != null) {
                    cacheCloudVipInfo(cameraInfo,
                            response.body().getData());
                }
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<CloudVipExpireResp>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<CloudVipExpireResp> response) {
                        loadingView.setVisibility(View.GONE);
                        // The spinner is hidden in every case, but when the screen was paused in
                        // the meantime the result is dropped with no toast, dialog or new screen.
                        if (!PVRPortraitPresenter.this.resumed) {
                            // can not do anything
                            return;
                        }
                        // A non-200 code and a missing body or data both end with the same failure
                        // toast and no navigation.
                        if (HttpURLConnection.HTTP_OK != response.code()) {
                            Log.w(TAG, "openCloudVideoOnClick require CloudVipExpireInfo failed. "
                                    + "response: " + response.toString());
                            ToastUtils.show(activity.getString(R.string.request_fail));
                            return;
                        }

                        if (response.body() == null || response.body().getData() == null) {
                            Log.w(TAG, "openCloudVideoOnClick require CloudVipExpireInfo failed response.body(): null. .response: "
                                    + response.toString());
                            ToastUtils.show(activity.getString(R.string.request_fail));
                            return;
                        }

                        PVRPortraitPresenter.this.processCloudVideoInfo(response.body().getData());
                    }

                    // Exceptions thrown inside subscribe arrive here. The spinner is hidden and
                    // the generic failure toast is shown, even if the screen has been paused.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        PVRPortraitPresenter.this.loadingView.setVisibility(View.GONE);
                        ToastUtils.show(activity.getString(R.string.request_fail));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private PictureCaptureTask.BitmapProvider screenshotProvider = new PictureCaptureTask.BitmapProvider() {
        @Override
        public Bitmap getBitmap() {
            return activity.getSnapshot();
        }
    };

    // 时间刻度相关函数<---
    @Override
    public PVRTimeRulerView getTimeRulerView() {
        return timeRulerView;
    }

    @Override
    public PlaybackListener getTimeRulerHelper() {
        return timeRulerHelper;
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }

    @Override
    public void notifyHideStatus() {
        playerLayout.hideStatus();
    }

    /**
     * Receives a page of a day's alarm messages. It ends both refresh spinners, updates the
     * adapter, scrolls to the message the screen was opened for, refreshes the gesture states and
     * hands the list to the ruler helper.
     */
    @Override
    public void notifyDayMessagesLoaded(PVRMessageDataManager.DayMessageInfo dayMessageInfo, int oldListSize) {
        Logger.info(TAG, "dayMessageInfo: " + dayMessageInfo + ", oldListSize: " + oldListSize);

        // Both gestures are finished whichever one started the load, because this one callback
        // serves both pull-to-refresh and load-more.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        // The whole list is rebound for a new or different day, for a first page (oldListSize 0)
        // or for an empty result. Otherwise only the appended tail is reported; for example, 20
        // old and 35 new items give notifyItemRangeInserted(20, 15). If the count did not grow,
        // nothing is reported.
        if (messageAdapter.getDayMessageInfo() == null
                || messageAdapter.getDayMessageInfo() != dayMessageInfo
                || !TextUtils.equals(dayMessageInfo.getDateText(),
                messageAdapter.getDayMessageInfo().getDateText())
                || oldListSize == 0
                || dayMessageInfo.getMessageList().isEmpty()) {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        } else {
            if (dayMessageInfo.getMessageList().size() > oldListSize) {
                int changedCount = dayMessageInfo.getMessageList().size() - oldListSize;
                messageAdapter.notifyItemRangeInserted(oldListSize, changedCount);
            }
        }

        // When the screen was opened from an alarm message, the list scrolls to it once its page
        // is present. findMessageIndex returns -1 when the message is absent, and a match at
        // position 0 needs no scroll.
        AlarmMessage initMessage = activity.getMessageInfo();
        if (null != initMessage && !messageAdapter.getDayMessageInfo().getMessageList().isEmpty()) {
            int index = findMessageIndex(initMessage.getId());
            if (index > 0) {
                messageList.scrollToPosition(index);
            }
        }

        updateRefreshState();

        // The ruler helper always gets the loaded day's list, even when the adapter only appended
        // to the day it already showed.
        timeRulerHelper.setRecordList(dayMessageInfo.getMessageList());
    }

    @Override
    public void notifyDateChanged(String dateText) {
        // Keeps the arrow picker and the date list on a date chosen elsewhere, without touching
        // the player, the ruler or the message list.
        long date = playbackManager.parseDateTimeWithSecondFormat(dateText);
        playbackManager.parseDateTime(dateText);
        datePicker.setDate(date);
        dateListView.scrollToDate(dateText);
    }

    @Override
    public void notifyFileSaved(String fileName) {
    }

    @Override
    public void notifyTimeChanged(long currentTimeSec) {
        // Reuses the ruler listener, so a position pushed by the player updates the time label and
        // message day as a drag would, as long as the screen is resumed and not zooming. The date
        // list is then selected here unconditionally.
        timeChangeListener.onTimeChanged(currentTimeSec);
        dateListView.selectDate(playbackManager.formatDateTime(currentTimeSec));
    }

    public void sendReadBroadcast(AlarmMessage message) {
        // Tells other screens in this process, through LocalBroadcastManager, that the message was
        // read. The extras carry the message's id and date.
        Intent intent = new Intent("com.zennetra.picamera.action.READ_CHANGE");
        intent.putExtra("extra_message_id", message.getId());
        intent.putExtra("EXTRA_MESSAGE_DATE", message.getMessageDate());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    // View相关操作--->

    private void initSpeedOptions() {
        // 倍速选择界面初始化
        speedOptions.clear();
        // The values are the multipliers passed to setSpeed. updateSpeedSelection selects the list
        // item by these text labels.
        speedOptions.add(new OptionItem("1/8X", 0.125f, R.drawable.camera_multiple_icon_x0_125_selector));
        speedOptions.add(new OptionItem("1/4X", 0.25f, R.drawable.camera_multiple_icon_x0_25_selector));
        speedOptions.add(new OptionItem("1/2X", 0.5f, R.drawable.camera_multiple_icon_x0_5_selector));
        speedOptions.add(new OptionItem("1X", 1.0f, R.drawable.camera_multiple_icon_x1_selector));
        speedOptions.add(new OptionItem("2X", 2.0f, R.drawable.camera_multiple_icon_x2_selector));
        speedOptions.add(new OptionItem("4X", 4.0f, R.drawable.camera_multiple_icon_x4_selector));
        speedOptions.add(new OptionItem("8X", 8.0f, R.drawable.camera_multiple_icon_x8_selector));
        speedOptions.add(new OptionItem("16X", 16.0f, R.drawable.camera_multiple_icon_x16_selector));

        speedListView = rootView.findViewById(R.id.view_video_speed_options);
        speedListView.setSpeedInfoList(speedOptions);

        speedListView.setOnSelectedChangeListener(new HorizontalListView.OnSelectedChangeListener() {
            // The list closes on any pick, but the speed changes only once a video image is
            // loaded. The icon changes only when setSpeed reports success, so a refused speed
            // keeps the previous icon.
            @Override
            public void onSelectedChanged(int pos, Object data) {
                pvrEntry.setSelected(false);
                speedListView.setVisibility(View.INVISIBLE);
                if (playbackManager.isVideoImageLoaded()) {
                    OptionItem item = (OptionItem) data;
                    if (playbackManager.setSpeed(item.getValue())) {
                        pvrEntry.setIcon(item.getIconRes());
                    }
                } else {
                    ToastUtils.show(activity.getString(R.string.hint_multiple_switch_failed));
                }
            }
        });
    }

    private void initPlayerViews() {
        // Runs before the fields below are assigned, because it looks up the record time text view
        // from rootView on its own.
        adjustRecordTimeWidth();

        this.playerLayout = rootView.findViewById(R.id.layout_portrait_player);
        this.recordTimeIcon = rootView.findViewById(R.id.view_phone_video_record_time_icon);
        this.recordTimeText = rootView.findViewById(R.id.view_phone_video_record_time_text);
        this.recordClockLayout = rootView.findViewById(R.id.layout_record_clock);
        this.muteView = rootView.findViewById(R.id.view_sound_mute);
        this.fullscreenView = rootView.findViewById(R.id.view_open_fullscreen);

        playerLayout.setCameraInfo(playbackManager.getCameraInfo());
        // Touches on the video layer go to the activity's own touch listener, not to this
        // presenter's onTouch.
        playerLayout.setPlayerLayerOnTouchListener(activity.getTouchListener());
        playerLayout.showIdle();
        muteView.setOnTouchListener(this);
        fullscreenView.setOnTouchListener(this);
        // Clicks on the failed overlay reach onClick, which compares the view with getFailedView
        // before its id switch.
        playerLayout.getFailedView().setOnClickListener(this);
        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView failedLayout) {
                CameraOfflineHelpActivity.launch(activity,
                        playbackManager.getCameraInfo());
            }
        });

        // Power-on is tried only when the device factory returns a device. If the camera is not
        // playable and the cached privileges deny device control, a no-permission toast is shown
        // instead.
        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpDeviceClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView failedLayout) {
                DeviceProperties device = (DeviceProperties) IotDeviceFactory.createDevice(
                        playbackManager.getCameraInfo());
                if (device != null) {
                    DevicePrivileges privileges = CacheManager.getInstance().getDevicePrivileges(
                                    playbackManager.getCameraInfo().getDeviceIotId()
                            );
                    if (!playbackManager.getCameraInfo().isPlayable()
                            && !privileges.isDeviceControl()) {
                        ToastUtils.show(activity.getString(R.string.no_operation_permission));
                        return;
                    }
                    // On success the overlay switches to the starting state and the action is
                    // logged with the camera's display name. Any failure shows a start-up failed
                    // toast.
                    device.setPowerControl(1, 0, new BasePanelCallback() {
                        @Override
                        public void deliverResult(@NonNull PanelResponse response) {
                            if (response.isSuccess()) {
                                ToastUtils.show(activity.getString(R.string.startup_success));
                                playerLayout.showStarting();
                                ActionLogger.log(String.format(activity.getString(R.string.log_device_on), playbackManager.getCameraInfo().getDisplayName()));
                            } else {
                                ToastUtils.show(activity.getString(R.string.startup_failed));
                            }
                        }

                        @Override
                        public boolean isSuccessOnly() {
                            return true;
                        }
                    });
                } else {
                    ToastUtils.show(activity.getString(R.string.startup_failed));
                }
            }
        });

        recordClockLayout.setOnClickListener(this);
        networkSpeedView = rootView.findViewById(R.id.view_network_speed);
    }

    private void initTextureView() {
        snapTextureView = rootView.findViewById(R.id.view_snap_picture_animation);
        snapTextureView.setOnTouchListener(this);
        loadingView = rootView.findViewById(R.id.view_loading);
    }

    // 录屏-->

    private RecordCallback recordCallback = new RecordCallback() {
        // onPrepared, onFinish, onPause, onStop and onError all reset the record button and hide
        // the clock. onResume shows it, and onProgress only updates the text. getRecordCallback
        // hands the callback out, and this presenter also calls onResume, onFinish, onPause and
        // onPrepared itself after its own recording actions.
        @Override
        public void onPrepared() {

            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();

            playerLayout.showRecordState(playbackManager.getCameraInfo(), null, false);
        }

        @Override
        public void onProgress(long seconds, String formattedDuration) {
            recordTimeText.setText(formattedDuration);
        }

        // Only onFinish passes the recorded file and true to showRecordState. Every other stop
        // path passes null and false.
        @Override
        public void onFinish(File videoFile) {

            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();

            playerLayout.showRecordState(playbackManager.getCameraInfo(), videoFile, true);
        }

        @Override
        public void onPause() {

            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();

            playerLayout.showRecordState(playbackManager.getCameraInfo(), null, false);
        }

        @Override
        public void onResume() {
            recordEntry.setSelected(true);
            recordEntry.setTitle(R.string.video_stop_record);

            // Shows the duration already recorded right away, without waiting for the first
            // onProgress tick.
            recordTimeText.setText(playbackManager.getStreamRecordingDurationText());

            showRecordClock();
        }

        @Override
        public void onStop() {
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);

            hideRecordClock();

            playerLayout.showRecordState(playbackManager.getCameraInfo(), null, false);
        }

        @Override
        public void onError() {
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);

            hideRecordClock();

            playerLayout.showRecordState(playbackManager.getCameraInfo(), null, false);
        }
    };

    // 录屏<--

    private NetworkStateListener networkStateListener = new NetworkStateListener() {
        // Restores the network indicator only when a type-1 network connects while video is
        // playing. Other changes, and loss of connectivity, are ignored here.
        @Override
        public void onNetworkStateChange(int networkType, boolean isConnected) {
            if (isConnected && networkType == 1
                    && playbackManager.isPlaying()) {
                playerLayout.showNetworkRestored();
            }
        }

        @Override
        public void onNoConnectivity() {

        }
    };

    @Override
    public void notifyVideoItemsChanged() {
        timeRulerView.setVideoItemList(playbackManager.getTimeItemStore().getVideoItems());
    }

    /**
     * After a failed load, the spinners stop and the adapter falls back to what the activity
     * already holds. With nothing listed yet, it shows the activity's current day, or an empty
     * DayMessageInfo for the failed date. If the failed date is already listed, the list is left
     * untouched. The finally block updates the gesture states on every path, including the early
     * returns.
     */
    @Override
    public void notifyDayMessagesLoadFailed(String dateText, int fromWhere) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        try {
            if (messageAdapter.getDayMessageInfo() == null) {
                PVRMessageDataManager.DayMessageInfo
                        dayMessageInfo =
                        activity.getCurrentDayRecords();

                if (dayMessageInfo == null) {
                    dayMessageInfo = new PVRMessageDataManager.DayMessageInfo(dateText);
                }

                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();
                return;
            }

            if (TextUtils.equals(dateText, messageAdapter.getDayMessageInfo().getDateText())) {
                return;
            }

            PVRMessageDataManager.DayMessageInfo
                    dayMessageInfo =
                    activity.getCurrentDayRecords();

            if (dateText == null) {
                dayMessageInfo = new PVRMessageDataManager.DayMessageInfo(dateText);
                activity.getMessageDataManager().putDayMessageInfo(dateText, dayMessageInfo);
            }

            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        } finally {
            updateRefreshState();

        }
    }

    /**
     * Repeats onCreate's window and layout steps, then runs onStart and onResume, so the presenter
     * comes back up after a configuration change without another onCreate.
     */
    @Override
    public void onConfigurationChangedForInit() {
        Logger.info(TAG, "onConfigurationChangedForInit()");
        applyFullscreenWindowFlags();
        rootView.setVisibility(View.VISIBLE);
        adjustTitleHeight();
        relayoutPlayerView();
        onStart();
        onResume();
    }

    @Override
    public void onHide() {
        // Pauses before stopping, the same order the platform uses. The started and resumed flags
        // make both calls no-ops if the presenter was already paused or stopped.
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void notifyPlayerIdle() {
        playerLayout.showIdle();
    }

    @Override
    public void notifyPlayerLoadFailed() {
        // A load failure shows the failed overlay, whose tap retries, and disables every control,
        // including play.
        playerLayout.showFailed();
        setControlsEnabled(false);
    }

    @Override
    public void notifyPlayerFailed() {
        setControlsEnabled(false);
        playerLayout.showFailed();
    }

    @Override
    public void notifyPlayFailed() {
        playerLayout.showPlayFailed();
        setControlsEnabled(false);
    }

    @Override
    public void notifyPlayerStopped() {
        playerLayout.hideStatus();
        // Stopping resets the button to its play look and disables every control. Play comes back
        // through notifyPlayEnabled or a later state refresh.
        playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
        playEntry.setTitle(R.string.play);
        setControlsEnabled(false);
    }

    @Override
    public void notifyPlayEnabled() {
        playEntry.setEnabled(true);
    }

    @Override
    public void notifyDeviceOffline() {
        playerLayout.showOffline();
    }

    @Override
    public void notifyDeviceStarting() {
        playerLayout.showStarting();
    }

    @Override
    public void notifyDeviceDisabled() {
        playerLayout.showDisabled();
        setControlsEnabled(false);
    }

    @Override
    public void notifyPlayerPrepared() {
        Logger.info(TAG, "notifyPlayerPrepared");
    }

    @Override
    public void notifyPlayerBuffering() {

    }

    @Override
    public void notifyPlayerRenderedFirstFrame() {
        Logger.info(TAG, "notifyPlayerRenderedFirstFrame");

        // The first rendered frame is when the controls become usable and the button switches to
        // pause.
        setControlsEnabled(true);
        playerLayout.showPlaybackReady();
        playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playEntry.setTitle(R.string.pause);

        updateSpeedSelection();

        // 播放时状态处理
        if (networkMonitor.isWifiConnected()) {
            // On Wi-Fi, any mobile-network hint on the overlay is replaced by the restored state.
            playerLayout.showNetworkRestored();
        }
    }

    @Override
    public void notifySeekComplete() {
        Logger.info(TAG, "notifySeekComplete");
        playerLayout.showPlaybackReady();
    }

    @Override
    public void notifyPlayProgress(long elapsedSeconds, long totalSeconds) {

    }

    @Override
    public void notifyNoRecord() {
        // Playback still running is stopped before the overlay reads the player's state, so
        // showPlayerState sees a stopped player.
        if (playbackManager.isPlaying()) {
            playbackManager.stop();
        }

        playerLayout.showPlayerState(playbackManager);

        networkSpeedView.setVisibility(View.INVISIBLE);
        setControlsEnabled(false);
    }

    @Override
    public void notifyPlayerPaused() {

    }

    @Override
    public void notifyPlayerReleased() {

    }

    @Override
    public void notifyPlayerReset() {

    }

    @Override
    public boolean isResumed() {
        return resumed;
    }

    @Override
    public RecordCallback getRecordCallback() {
        return recordCallback;
    }

    @Override
    public void notifyPlayingPosition(long currentTimeSec) {
        // While the user drags the ruler, player positions are only logged, so the drag is not
        // moved under the user's finger.
        if (!timeRulerView.isTouchSeeking()) {
            timeRulerView.setCurrentTimeMillSec(currentTimeSec);
        } else {
            Logger.warn(TAG, "notifyPlayingPosition timeRulerView is touch seekMode: true. currentTimeSec: "
                    + currentTimeSec);
        }
    }

    @Override
    public void notifyDuration(long duration) {

    }

    @Override
    public void notifyRefreshComplete() {

    }

    /**
     * Handles every date change. fromWhere names the source: 1 for the calendar, 2 for the
     * horizontal date list, 3 for the arrow picker. Every widget except the source is synced, so
     * no widget gets its own change back, and the calendar is closed when it was the source.
     * Reselecting the player's current date stops right after that sync.
     */
    @Override
    public void onDateSelected(String dateText, int fromWhere) {
        // The same text is parsed twice. The first result feeds the calendar and pickers, and the
        // second is the ruler time used when data is missing or a day has no recordings.
        long date = playbackManager.parseDateTimeWithSecondFormat(dateText);

        long currentTimeMillSec = playbackManager.parseDateTime(dateText);

        String monthText = DateFormatUtils.toMonthText(dateText);

        Logger.info(TAG, "dateText: " + dateText + ", monthText: " + monthText +
                ", from: " + fromWhere);

        if (1 != fromWhere) {
            calendarLayout.setSelectedCalendarTime(date);
        } else {
            calendarLayout.setVisibility(View.INVISIBLE);
        }


        if (3 != fromWhere) {
            datePicker.setDate(date);
        }

        if (2 != fromWhere) {
            dateListView.scrollToDate(dateText);
        }

        if (TextUtils.equals(dateText, playbackManager.getPath())) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }

        // A phone recording in progress is stopped before the source changes, and the button and
        // clock are reset through onPause.
        if (playbackManager.isStreamRecording()) {
            playbackManager.stopRecord();
            recordCallback.onPause();
        }

        // Switching the source and stopping the player clear the old day before the ruler is given
        // the new day's items.
        playbackManager.setSource(dateText);
        playbackManager.stop();

        timeRulerView.setVideoItemList(playbackManager.getTimeItemStore().getVideoItems());

        // 更新消息列表信息
        if (!TextUtils.equals(activity.getMessageDateText(), dateText)) {
            // The message list follows the date. A DayMessageInfo already held by the data manager
            // is shown at once with its ruler marks; otherwise requestDayFromCache is asked to
            // load it.
            activity.setMessageDateText(dateText);

            PVRMessageDataManager.DayMessageInfo
                    dayMessageInfo =
                    activity.getMessageDataManager().getDayMessageInfo(dateText);
            if (null != dayMessageInfo) {
                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();

                timeRulerHelper.setRecordList(dayMessageInfo.getMessageList());

                updateRefreshState();
            } else {
                activity.requestDayFromCache(dateText);
            }
        }

        // For product type "03" without cached data for the month, that month's dates are
        // requested. Unlike the uncached-month branch below, this one does not return, so the
        // checks go on.
        if ("03".equals(
                playbackManager.getCameraInfo().getHostInfo().getProductType())
                && !activity.hasCachedDay(monthText)
                ) {
            timeRulerView.setCurrentTimeMillSec(currentTimeMillSec);
            playbackManager.setTimeRuler(timeRulerView);
            activity.requestMonthDate(monthText);
        }

        // Without the month's record dates, the ruler is parked at the chosen time, the dates are
        // requested and the player is shown idle, so playback waits for that data.
        if (!activity.hasCachedMonth(dateText)) {
            timeRulerView.setCurrentTimeMillSec(currentTimeMillSec);
            playbackManager.setTimeRuler(timeRulerView);

            activity.requestMonthDates(dateText);
            notifyPlayerIdle();
            return;
        }

        // When the day has recordings, playback starts at the item nearest the chosen time, or at
        // the first item when findNearestTime returns -1. With no recordings the ruler still moves
        // to the chosen time and notifyNoRecord shows the empty state.
        List<PvrTimeItem> timeItemList = activity.getTimeItems(dateText);
        if (timeItemList.size() > 0) {
            long startTimeSec = PvrTimeItem.findNearestTime(timeItemList, currentTimeMillSec);
            if (-1 == startTimeSec) {
                startTimeSec = timeItemList.get(0).getStartTime();
            }
            timeRulerView.setCurrentTimeMillSec(startTimeSec);
            playbackManager.setTimeRuler(timeRulerView);
            playbackManager.start(startTimeSec);
            playerLayout.hideStatus();

            if (null != playbackManager.getCurrentItem()) {
                timeRulerView.setCurrentItem(playbackManager.getCurrentItem());
            }
        } else {
            timeRulerView.setCurrentTimeMillSec(currentTimeMillSec);
            playbackManager.setTimeRuler(timeRulerView);
            notifyNoRecord();
        }
    }

    @Override
    public void notifyCloudServiceUpdated() {
        updateCloudVideoEntry();
    }

    @Override
    public void notifyNetworkSpeed(int ktbs) {
        // A speed of zero or below hides the indicator. Positive values are formatted by
        // PicameraUtils.formatSpeed.
        if (ktbs > 0) {
            networkSpeedView.setVisibility(View.VISIBLE);
            networkSpeedView.setText(PicameraUtils.formatSpeed(ktbs));
        } else {
            networkSpeedView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void notifyUpdateMonthDate(String month) {
        // The logged month is the calendar's displayed month. The scheme is rebuilt from all
        // record dates, whichever month was updated.
        Logger.info(TAG, "notifyUpdateMonthDate month: " + month
                + ", curMonth: " + String.format(
                "%04d%02d", calendarLayout.getDisplayYear(),
                calendarLayout.getDisplayMonth()));

        updateCalendarScheme();
    }

    public void setTitle(String msg) {
        if (titleLayout != null) {
            titleLayout.setTitle(msg);
        }
    }

    /*
     * The screen calls these members by other names.
     */
    /**
     * The layout holding this presenter's views.
     */
    protected int getRootViewId() {
        return R.id.layout_portrait_presenter_root;
    }

    /**
     * Shows the channel name in the title, replacing the fixed playback title set in
     * initTitleLayout. Before initViews, the call does nothing.
     */
    public void setChannelName(String channelName) {
        setTitle(channelName);
    }

    public PVRMessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    /**
     * Forwards to notifyCloudServiceUpdated, which re-checks the cloud video entry.
     */
    public void onCapacityLoaded() {
        notifyCloudServiceUpdated();
    }

    // 各种业务处理函数<---

    // Common Inner Functions--->

    private void initTitleLayout() {
        titleLayout = this.rootView.findViewById(R.id.layout_title);

        // The setting, share and menu icons are hidden on this screen. Only back, the title and,
        // for NVR sub-devices, the down arrow stay active.
        View titleSettingView = titleLayout.findViewById(R.id.view_title_layout_setting_icon);
        titleSettingView.setVisibility(View.INVISIBLE);

        View shareIconView = titleLayout.findViewById(R.id.view_title_layout_share_icon);
        shareIconView.setVisibility(View.INVISIBLE);

        View menuIconView = titleLayout.findViewById(R.id.view_title_layout_menu_icon);
        menuIconView.setVisibility(View.INVISIBLE);

        CameraInfo cameraInfo = playbackManager.getCameraInfo();

        titleLayout.setTitle(R.string.pvr_video_playback);
        // The down arrow opens the sub-device list, so it is removed from the layout for anything
        // but an NVR sub-device.
        if (!activity.isNvrSubDevice()) {
            titleLayout.setDownArrowViewVisible(View.GONE);
        }

        titleLayout.setOnClickListener(
                new NVRPortraitTitleLayout.TitleClickListener() {

                    @Override
                    public void onBackClick() {
                        activity.onBackPressedInternal();
                    }

                    // Tapping the title closes an open sub-device list. If the list is not
                    // visible, the tap acts like Back.
                    @Override
                    public void onTitleClick() {
                        View subDeviceListView = activity.getSubDeviceList();
                        if (subDeviceListView.getVisibility() == View.VISIBLE) {
                            subDeviceListView.setVisibility(View.GONE);
                        } else {
                            activity.onBackPressedInternal();
                        }
                    }

                    @Override
                    public void onDownArrowClick() {
                        // The sub-device list is toggled only for NVR sub-devices. For other
                        // devices the arrow is gone, and a call does nothing.
                        if (activity.isNvrSubDevice()) {
                            View subDeviceListView = activity.getSubDeviceList();
                            subDeviceListView.setVisibility(
                                    subDeviceListView.getVisibility() == View.VISIBLE ?
                                            View.GONE : View.VISIBLE);
                        }
                    }

                    @Override
                    public void onRightClick() {

                    }
                });
    }

    /**
     * Enables record, snapshot and speed only while playing, and play whenever the device is
     * online. It is used right after restore3 resumes playback.
     */
    private void updatePlayControls() {
        boolean isPlaying = playbackManager.isPlaying();
        recordEntry.setEnabled(isPlaying);
        snapPictureEntry.setEnabled(isPlaying);
        playEntry.setEnabled(playbackManager.getCameraInfo().isDeviceOnline());
        pvrEntry.setEnabled(isPlaying);
    }

    /**
     * Used while playing with time items and after a pause. Record, snapshot and speed are turned
     * off, but play stays available whenever the device is online.
     */
    private void disableRecordControls() {
        pvrEntry.setEnabled(false);
        recordEntry.setEnabled(false);
        snapPictureEntry.setEnabled(false);
        playEntry.setEnabled(playbackManager.getCameraInfo().isDeviceOnline());
    }

    private void togglePhoneRecord() {
        if (playbackManager.isStreamRecording()) {
            stopPhoneRecord();
        } else {
            startPhoneRecord();
        }
    }

    /**
     * Brings the record button, clock and duration text in line with the player's recording state,
     * which may have changed while the screen was not resumed.
     */
    private void syncRecordState() {
        if (playbackManager.isStreamRecording()) {
            showRecordClock();
            recordEntry.setSelected(true);
            recordEntry.setTitle(R.string.video_stop_record);
            recordTimeText.setText(playbackManager.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
        }
    }

    /**
     * Searches the adapter one item at a time for the message with the given id. It returns its
     * position, or -1 for a null id, for no listed day, or for no match.
     */
    private int findMessageIndex(Long initAlarmId) {
        Logger.info(TAG, "initMessageId:" + initAlarmId);
        if (null == initAlarmId) {
            return -1;
        }

        PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageAdapter.getDayMessageInfo();

        if (null == dayMessageInfo) {
            return -1;
        }

        int index = -1;
        List<AlarmMessage> records = dayMessageInfo.getMessageList();

        for (int i = 0; i < records.size(); i++) {
            // Unboxing once per pass makes the comparison a primitive long comparison rather than
            // a Long identity check.
            long id = initAlarmId;
            if (id == messageAdapter.getItem(i).getId()) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Two cache paths. Cameras with isSupportedFeature read the shared CloudVipCache, keyed by
     * parent and camera device names, and give null when there is no parent. Other cameras use the
     * record info the activity holds. Null makes openCloudVideo fetch from the network.
     */
    private CloudVipExpireInfo loadCloudVipInfo(CameraInfo cameraInfo) {
        if (cameraInfo.isSupportedFeature()) {
            if (cameraInfo.getLiveParent() != null) {
                return CloudVipCache.getInstance().getCloudVip(
                        cameraInfo.getLiveParent().getDeviceName(),
                        cameraInfo.getDeviceName()
                );
            }

            return null;

        } else {
            return activity.getRecordInfo();
        }
    }

    /**
     * Stores what loadCloudVipInfo reads. For cameras without the feature, the info goes to the
     * activity through requestRecordTimeItems. openCloudVideo calls this on the IO thread.
     */
    private void cacheCloudVipInfo(CameraInfo cameraInfo,
            CloudVipExpireInfo cloudVipInfo) {
        if (cameraInfo.isSupportedFeature()) {
            if (cameraInfo.getLiveParent() != null) {
                CloudVipCache.getInstance().putCloudVip(
                        cameraInfo.getLiveParent().getDeviceName(),
                        cameraInfo.getDeviceName(),
                        cloudVipInfo
                );
            }
        } else {
            activity.requestRecordTimeItems(cloudVipInfo);
        }
    }

    /**
     * Users who are not VIP go to the cloud video screen, and this activity finishes. VIPs with
     * cloud records first get an asynchronous queryLast2MonthRecordFlag check: a record found
     * opens the cloud video screen, and none shows the expiry dialog with a yyyy-MM-dd date. The
     * other VIPs see the open-cloud-video dialog.
     */
    private void processCloudVideoInfo(CloudVipExpireInfo data) {
        Logger.info(TAG, "processOpenCloudVideoActivity, CloudVipExpireInfo:" + data.toString());

        if (!data.isVip()) {
            CloudVideoActivity.launch(activity, playbackManager.getCameraInfo());
            activity.finish();
            return;
        }

        if (data.hasCloudRecords()) {
            activity.getCameraVideo().queryLast2MonthRecordFlag(playbackManager.getCameraInfo().getDeviceIotId(),
                    new CloudRecordHelper.RecordFlagCallback() {
                @Override
                public void onFinish(boolean hasRecord) {
                    Logger.warn(TAG,
                            "queryLast2MonthRecordFlag finish:" + hasRecord);
                    if (hasRecord) {
                        CloudVideoActivity.launch(activity,
                                playbackManager.getCameraInfo());
                    } else {
                        showCloudExpireDialog(
                                DateFormatUtils2.formatDate(
                                        data.getExpireDate(),
                                        "yyyy-MM-dd"
                                ));
                    }
                }
            });

            return;
        }

        showCloudVideoDialog();
    }

    /**
     * Picks the ruler position by priority. First the live position while playing with an image
     * loaded, then the last position, then the restore position, then the alarm message's time,
     * and finally the player's duration value. A value of 0 counts as unset. The arrow picker
     * always gets the same value as the ruler.
     */
    private void updateTimeRuler() {
        timeRulerView.setTimeZone(playbackManager.getTimeZone());
        timeRulerView.setVideoItemList(playbackManager.getTimeItemStore().getVideoItems());

        if (playbackManager.isPlaying() && playbackManager.isVideoImageLoaded()) {
            timeRulerView.setCurrentTimeMillSec(playbackManager.getCurrentPosition());
            datePicker.setDate(playbackManager.getCurrentPosition());
        } else {
            if (playbackManager.getLastPosition() > 0) {
                timeRulerView.setCurrentTimeMillSec(playbackManager.getLastPosition());
                datePicker.setDate(playbackManager.getLastPosition());
            } else if (playbackManager.getRestorePlayPosition() > 0) {
                timeRulerView.setCurrentTimeMillSec(playbackManager.getRestorePlayPosition());
                datePicker.setDate(playbackManager.getRestorePlayPosition());
            } else {
                if (activity.getMessageInfo() != null) {
                    AlarmMessage alarmMessage = activity.getMessageInfo();
                    timeRulerView.setCurrentTimeMillSec(alarmMessage.getGmtCreate());
                    datePicker.setDate(alarmMessage.getGmtCreate());
                } else {
                    timeRulerView.setCurrentTimeMillSec(playbackManager.getDuration());
                    datePicker.setDate(playbackManager.getDuration());
                }
            }
        }
    }

    /**
     * Takes the selected day from the player's path, parsed as yyyyMMdd in the player's time zone,
     * or from the current time when the path is empty. A parse failure leaves 0, which is the
     * epoch.
     */
    private void restoreDateSelection() {
        long currentTimeMillSec = 0;

        String path = playbackManager.getPath();
        if (!TextUtils.isEmpty(path)) {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            dateFormat.setTimeZone(playbackManager.getTimeZone());

            try {
                currentTimeMillSec = dateFormat.parse(path).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            currentTimeMillSec = System.currentTimeMillis();
        }

        datePicker.setDate(currentTimeMillSec);
        calendarLayout.setSelectedCalendarTime(currentTimeMillSec);
        String currentDate = playbackManager.formatDateTimeWithSecondFormat(currentTimeMillSec);

        // The saved scroll state is reused only if the list still shows the same day. Otherwise
        // the list scrolls to that day.
        if (TextUtils.equals(currentDate, dateListView.getCurrentDateText()) &&
                null != dateListView.getLayoutManager() &&
                null != listState) {
            dateListView.getLayoutManager().onRestoreInstanceState(listState);
        } else {
            dateListView.scrollToDate(currentDate);
        }

        updateCalendarScheme();
    }

    /**
     * Marks every record date the activity knows on the calendar. The map is keyed by each
     * Calendar's string form, so duplicate dates collapse into one entry. The month string is only
     * logged.
     */
    private void updateCalendarScheme() {
        String month = String.format(Locale.UK, "%04d%02d",
                calendarLayout.getDisplayYear(),
                calendarLayout.getDisplayMonth());
        long[] dataList = activity.getRecordDates();
        Logger.info(TAG, "month: " + month + ", dataList size: " + dataList.length);

        // Both the timestamp and its decimal string go into each Calendar scheme entry.
        Map<String, Calendar> map = new ArrayMap<>();
        for (Long aLong : dataList) {
            Calendar schemeCalendar =
                    new Calendar(aLong, aLong.toString());
            map.put(schemeCalendar.toString(), schemeCalendar);
        }

        calendarLayout.setSchemeCalender(map);
    }

    /**
     * Brings the adapter in line with the activity's current day on resume. With no message date,
     * the ruler marks are cleared. A missing or empty day clears the list and, for a date that is
     * not current, asks the cache to load it. Otherwise the adapter is rebound only when it was
     * empty, shows another date, or holds a different object for the same date.
     */
    private void updateMessageList() {
        if (TextUtils.isEmpty(activity.getMessageDateText())) {
            timeRulerHelper.setRecordList(null);
            return;
        }

        PVRMessageDataManager.DayMessageInfo
                dayMessageInfo =
                activity.getCurrentDayRecords();

        if (null == dayMessageInfo || dayMessageInfo.getMessageList().isEmpty()) {
            messageAdapter.setDayMessageInfo(null);
            messageAdapter.notifyDataSetChanged();

            if (!activity.isMessageDateCurrent(activity.getMessageDateText())) {
                activity.requestDayFromCache(activity.getMessageDateText());
            }
            return;
        }

        timeRulerHelper.setRecordList(dayMessageInfo.getMessageList());

        if (messageAdapter.getDayMessageInfo() == null) {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
            return;
        }

        if (TextUtils.equals(activity.getMessageDateText(), messageAdapter.getDayMessageInfo().getDateText())) {
            if (messageAdapter.getDayMessageInfo() != dayMessageInfo) {
                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();
            }
        } else {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        }
    }

    // Common Inner Functions<---

    // Utility Functions--->

    private void updateSpeedSelection() {
        // Matches the player's speed to an option within a tolerance of 0.0001, since the values
        // are floats. For example, 0.125 selects 1/8X. If nothing matches, the icon and selection
        // stay as they were.
        float currentSpeed = playbackManager.getSpeed();
        for (OptionItem item: speedOptions) {
            if (Math.abs(item.getValue() - currentSpeed) < 0.0001) {
                pvrEntry.setIcon(item.getIconRes());
                speedListView.setSelectItem(item.getText());
                break;
            }
        }
    }

    /**
     * A device with cloud service enables the entry. A device without it enables the entry as a
     * top-up entry only when buying is allowed. When cloud storage is off globally, the entry is
     * disabled and removed from the layout whatever was set above. A null device disables it.
     */
    private void updateCloudVideoEntry() {
        IotDevice
                iotDevice =
                (IotDevice) playbackManager.getCameraInfo().getIotDevice();
        if (iotDevice != null) {
            if (!iotDevice.hasCloudService()) {
                if (!iotDevice.canBuyCloudService()) {
                    cloudVideoEntry.setEnabled(false);
                } else {
                    cloudVideoEntry.setEnabled(true);
                    cloudVideoEntry.setTitle(activity.getString(R.string.charge_flow));
                    cloudVideoEntry.setIcon(R.drawable.portrait_topup_selector);
                    cloudVideoEntry.setEnabled(true);
                }
            } else {
                cloudVideoEntry.setEnabled(true);
            }

            if (!CloudStorageHelper.isCloudEnabled()) {
                cloudVideoEntry.setEnabled(false);
                cloudVideoEntry.setVisibility(View.GONE);
            }

        } else {
            cloudVideoEntry.setEnabled(false);
        }
    }

    /**
     * The last line overrides play's state from setControlsEnabled, so play depends only on
     * whether the player has files.
     */
    private void updatePlayEnabled() {
        if (playbackManager.isPlaying()) {
            if (playbackManager.hasTimeItems()) {
                disableRecordControls();
            } else {
                setControlsEnabled(true);
            }
        } else {
            setControlsEnabled(false);
        }

        playEntry.setEnabled(playbackManager.getFileList().size() > 0);
    }

    /**
     * In test mode the cloud entry is also disabled every time this runs, even when enabling.
     */
    private void setControlsEnabled(boolean enabled) {
        pvrEntry.setEnabled(enabled);
        recordEntry.setEnabled(enabled);
        snapPictureEntry.setEnabled(enabled);
        playEntry.setEnabled(enabled);

        if (PicameraUtils.isTestMode()) {
            cloudVideoEntry.setEnabled(false);
        }
    }

    /**
     * Load-more follows the adapter's hasMore2. Pull-to-refresh is allowed only when the listed
     * message date equals today in the player's format, since onRefresh always reloads today's
     * records.
     */
    private void updateRefreshState() {
        if (messageAdapter.hasMore2()) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }

        if (TextUtils.equals(playbackManager.formatDateTimeWithSecondFormat(System.currentTimeMillis()),
                activity.getMessageDateText())) {
            refreshLayout.setEnableRefresh(true);
        } else {
            refreshLayout.setEnableRefresh(false);
        }
    }

    private boolean consumeTouch(MotionEvent event) {
        int action = event.getAction();
        return true;
    }

    private void unregisterNetworkListener() {
        networkMonitor.removeListener(networkStateListener);
    }

    private void registerNetworkListener() {
        networkMonitor.addListener(networkStateListener);
    }

    /**
     * Fixes the record time label's size from its text size. The width is the bounds of "00:00:00"
     * plus the lazydimen_20 padding. The height is the font's top-to-bottom span; for example, a
     * top of -38 and a bottom of 10 give 48.
     */
    private void adjustRecordTimeWidth() {
        View recordTimeLayout = rootView.findViewById(R.id.view_phone_video_record_time_text);

        float textSize = ((TextView) recordTimeLayout).getTextSize();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        ViewGroup.LayoutParams layoutParams = recordTimeLayout.getLayoutParams();

        String timeTemplate = "00:00:00";

        Rect rect = new Rect();
        paint.getTextBounds(timeTemplate, 0, timeTemplate.length(), rect);
        layoutParams.width = rect.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        layoutParams.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        recordTimeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the video surface from the player layout's constraint ratio, which must look like
     * "H,16:9". The height is the screen width times the ratio height over the ratio width; for
     * example, 1080 wide at 16:9 gives 607 after integer division. Any other ratio keeps that
     * height but forces a 16:9 width, centred with equal margins: at 4:3 that gives height 810,
     * width 1440 and margins of -180 each.
     */
    private void relayoutPlayerView() {
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) playerLayout.getLayoutParams();
        String dimensionRatio = layoutParams.dimensionRatio;

        if (TextUtils.isEmpty(dimensionRatio) || !dimensionRatio.contains("H,")) {
            Log.e(TAG,
                    "relayoutPlayerView invalid dimensionRatio: ["
                            + dimensionRatio + "]");
            return;
        }

        String ratioExpression = dimensionRatio.replace("H,", "").trim();

        String[] ratioArray = ratioExpression.split(":");

        if (null == ratioArray || 2 != ratioArray.length) {
            Log.e(TAG,
                    "relayoutPlayerView split dimensionRatio failed."
                            + " dimensionRatio: [" + dimensionRatio + "]");
            return;
        }

        // Zero on either side is rejected below, so the height division never divides by zero.
        int ratioWidth = Integer.parseInt(ratioArray[0]);
        int ratioHeight = Integer.parseInt(ratioArray[1]);

        if (ratioWidth == 0 || ratioHeight == 0) {
            Log.e(TAG, "relayoutPlayerView"
                    + " parse ratio failed."
                    + " dimensionRatio: [" + dimensionRatio + "]");
            return;
        }

        int playerLayoutWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;

        TextureView playerView = activity.getPlayerView();
        ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();

        // The surface sits below the title, so adjustTitleHeight must already have set this
        // height.
        parms.topMargin = titleLayout.getLayoutParams().height;

        if (16 == ratioWidth && 9 == ratioHeight) {
            parms.width = playerLayoutWidth;
            parms.height = playerLayoutHeight;
            parms.leftMargin = parms.rightMargin = 0;
        } else {
            parms.height = playerLayoutHeight;

            parms.width = playerLayoutHeight * 16 / 9;
            parms.leftMargin = parms.rightMargin = (playerLayoutWidth - parms.width) / 2;
        }

        Logger.info(TAG, "ratioWidth: " + ratioWidth
                + ", ratioHeight: " + ratioHeight
                + ", playerLayoutWidth: " + playerLayoutWidth
                + ", playerLayoutHeight: " + playerLayoutHeight
                + ", params.width: " + parms.width
                + ", params.height: " + parms.height);

        playerView.setLayoutParams(parms);
        // The player layout gets the resized surface after its parameters are applied.
        playerLayout.setPlayerView(playerView);
    }

    /**
     * Tablets get the shorter lazydimen_100 title, and other devices lazydimen_144.
     * relayoutPlayerView later reads this height.
     */
    private void adjustTitleHeight() {
        ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
        int height = 0;
        if (ResourceNames.isTablet(activity)) {
            height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_100);
        } else {
            height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_144);
        }
        layoutParams.height = height;
        titleLayout.setLayoutParams(layoutParams);
    }

    /**
     * Retry path from the failed overlay. Offline devices are checked again first. Otherwise
     * playback resumes at the ruler's time, unless the product-type "03" day data or the month's
     * dates are missing, in which case the activity seeks and the player shows idle, or unless the
     * day has no recordings.
     */
    private void resumePlayback() {
        if (playbackManager.isPlaying()) {
            return;
        }

        if (!playbackManager.getCameraInfo().isDeviceOnline()) {
            checkDeviceBeforePlay();
            return;
        }

        long currentTimeSec = timeRulerView.getCurrentTimeMillSec();
        String dateText = playbackManager.formatDateTime(currentTimeSec);
        timeRulerView.setCurrentTimeMillSec(currentTimeSec);
        playbackManager.setSource(dateText);
        playbackManager.setTimeRuler(timeRulerView);

        String monthText = DateFormatUtils.toMonthText(dateText);

        if ("03".equals(playbackManager.getCameraInfo().getHostInfo().getProductType()) &&
                !activity.hasCachedDay(monthText)) {
            activity.seekToTime(currentTimeSec);
            playEntry.setEnabled(true);
            notifyPlayerIdle();
            return;
        }

        if (!activity.hasCachedMonth(dateText)) {
            activity.seekToTime(currentTimeSec);
            playEntry.setEnabled(true);
            notifyPlayerIdle();
            return;
        }

        List<PvrTimeItem> timeItemList = activity.getTimeItems(dateText);
        if (timeItemList.isEmpty()) {
            playEntry.setEnabled(false);
            notifyNoRecord();
            return;
        }

        playbackManager.start(currentTimeSec);
        playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playEntry.setTitle(R.string.pause);
        notifyPlayerIdle();
    }

    /**
     * Fetches the live status, stores it on the camera info and calls resumePlayback again if the
     * device is now online; an offline answer shows the disabled overlay. Both results are ignored
     * after onStop. resumePlayback calls back here only for an offline device, so an online answer
     * ends the loop.
     */
    private void checkDeviceBeforePlay() {
        final CameraInfo cameraInfo = playbackManager.getCameraInfo();
        IotDeviceFactory.createDevice(cameraInfo).fetchStatus(new DeviceProperties.ExtendedCallback() {
            @Override
            public void onSuccess(int aliDeviceStatus) {
                if (!started) {
                    // Cannot do anything.
                    return;
                }
                cameraInfo.getAliDeviceInfo().setDeviceStatus(aliDeviceStatus);
                if (cameraInfo.isDeviceOnline()) {
                    if (!playbackManager.isPlaying()) {
                        resumePlayback();
                    }
                } else {
                    playerLayout.showDisabled();
                    setControlsEnabled(false);
                }
            }

            @Override
            public void onFailed() {
                if (!started) {
                    // Cannot do anything.
                    return;
                }
                playerLayout.showFailed();
            }
        });
    }

    // Utility Functions<---

    // UI相关函数--->

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    private void showRecordClock() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the three date widgets to onDateSelected, each with its own fromWhere code, and hands
     * calendar month changes to the activity.
     */
    private void initDatePickers() {
        rootView.findViewById(R.id.view_open_calendar).setOnClickListener(this);
        dateListView = rootView.findViewById(R.id.view_horizontal_date_list);
        // The horizontal list starts on today in the player's date format.
        dateListView.scrollToDate(
                playbackManager.formatDateTimeWithSecondFormat(System.currentTimeMillis())
        );
        dateListView.setOnDateChangedListener(
                new PVRHorizontalDateView.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(String dateText) {
                        AnalyticsTracker.trackDateSelect(activity);
                        onDateSelected(dateText, 2);
                    }
                }
        );

        datePicker = rootView.findViewById(R.id.view_date);
        datePicker.setOnClickListener(this);
        // The arrow picker cannot go past the current time.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setOnDateChangedListener(new DateArrowPicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(long oldTimeMillSec, long newTimeMillSec) {
                onDateSelected(playbackManager.formatDateTimeWithSecondFormat(newTimeMillSec), 3);
            }
        });

        calendarLayout = rootView.findViewById(R.id.layout_calendar);
        // Calendar month changes go straight to the activity's listener, not through this
        // presenter.
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {

            // One Date is reused for every selection. The format has no time zone set, so the day
            // text follows the device's default zone.
            private Date selectedDate = new Date();
            private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only selections flagged as clicks reach onDateSelected.
                if (!isClick) {
                    return;
                }

                selectedDate.setTime(calendar.getTimeInMillis());
                onDateSelected(dateFormat.format(selectedDate), 1);
            }
        });

        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                // Days with a scheme mark pass without a message. A day without one gets the
                // no-data toast.
                if (calendar.hasScheme()) {
                    return;
                }

                ToastUtils.show(activity.getString(R.string.the_day_no_found_data));
            }
        });
    }

    /**
     * Offers to open cloud storage. The right button routes by camera: cameras with
     * isSupportedFeature buy through their parent NVR's name and id, other cameras through their
     * own info, and cameras that are not playable get a toast instead.
     */
    private void showCloudVideoDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(activity.getString(R.string.tip_open_cloud_video))
                .setLeftText(activity.getString(R.string.later), false)
                .setRightText(activity.getString(R.string.goto_open_cloud_video), true)
                .show(activity.getSupportFragmentManager(), "");

        dialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();

                if (playbackManager.getCameraInfo().isPlayable()) {
                    if (playbackManager.getCameraInfo().isSupportedFeature()) {
                        CameraInfo nvrCameraInfo = playbackManager.getCameraInfo().getLiveParent();
                        if (nvrCameraInfo != null) {
                            CloudMarketActivity.startWithDeviceName(activity,
                                    nvrCameraInfo.getDeviceName(), nvrCameraInfo.getDeviceIotId());
                        } else {
                            Logger.error(TAG, "onRightButtonClick: nvr info is null.");
                        }
                    } else {
                        CloudMarketActivity.startForDevice(activity, playbackManager.getCameraInfo());
                    }
                } else {
                    ToastUtils.show(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                }
            }
        });
    }

    /**
     * Routes its buttons as showCloudVideoDialog does, but the hint carries the formatted expiry
     * date and the right button renews.
     */
    private void showCloudExpireDialog(String dateText) {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(
                String.format(activity.getString(R.string.tip_cloud_video_expire), dateText))
                .setLeftText(activity.getString(R.string.later), false)
                .setRightText(activity.getString(R.string.renew), true)
                .show(activity.getSupportFragmentManager(), "");

        dialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();

                if (playbackManager.getCameraInfo().isPlayable()) {
                    if (playbackManager.getCameraInfo().isSupportedFeature()) {
                        CameraInfo nvrCameraInfo = playbackManager.getCameraInfo().getLiveParent();
                        if (nvrCameraInfo != null) {
                            CloudMarketActivity.startWithDeviceName(activity,
                                    nvrCameraInfo.getDeviceName(), nvrCameraInfo.getDeviceIotId());
                        } else {
                            Logger.error(TAG, "onRightButtonClick: nvr info is null.");
                        }
                    } else {
                        CloudMarketActivity.startForDevice(activity, playbackManager.getCameraInfo());
                    }
                } else {
                    ToastUtils.show(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                }
            }
        });
    }

    /**
     * A nonzero permission result is handed to the player's setMode, and recording does not start.
     * With permission, startRecord4 prepares the recording, and onResume shows the running clock.
     */
    private void startPhoneRecord() {
        AnalyticsTracker.trackRecordStart(activity);
        int checkResult = PermissionUtils.checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (checkResult != 0) {
            playbackManager.setMode(checkResult);
            return;
        }

        boolean prepared = playbackManager.startRecord4(activity);

        if (prepared) {
            recordCallback.onResume();
        } else {
            ToastUtils.show(activity.getString(R.string.record_failed));
        }
    }

    /**
     * The file returned by stopRecord goes to onFinish, which passes it on to the player layout's
     * record state.
     */
    private void stopPhoneRecord() {
        File videoFile = playbackManager.stopRecord();
        recordCallback.onFinish(videoFile);
    }

    /**
     * Binds the vertical message list to the shared adapter and wires the refresh gestures. The
     * final updateRefreshState sets which gestures start enabled.
     */
    private void initMessageList() {
        refreshLayout = rootView.findViewById(R.id.view_message_refresh);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_home_camera_header_loading);
        messageList = rootView.findViewById(R.id.view_message_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(),
                RecyclerView.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(messageAdapter);

        messageAdapter.setClickListener(new ItemInsertListener() {
            // Tapping a message marks it read in the broadcast, on the server and locally, stops
            // any phone recording, and then plays from the message's creation time.
            @Override
            public void onItemInserted(ViewGroup parent, View view, int position) {
                AnalyticsTracker.trackMessageClick(activity);
                AlarmMessage message = messageAdapter.getItem(position);

                sendReadBroadcast(message);
                showFileItem(message, position);
                // The local read flag is set and the row redrawn right away, without waiting for
                // the server's answer.
                message.setRead(1);
                messageAdapter.notifyItemChanged(position);

                Logger.info(TAG, "initMessageListUI position: " + position
                        + ", record.getGmtCreate(): " + message.getGmtCreate());

                // 录屏正在进行时, 点击消息先停止录制
                if (playbackManager.isStreamRecording()) {
                    playbackManager.stopRecord();
                    recordCallback.onPause();
                }

                playMessageRecord(message, message.getGmtCreate());
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            // Starts the header spinner only if none is running, then reloads today's records.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Logger.info(TAG, "onRefresh");

                if (loadingImage.getAnimation() == null) {
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.loading);
                    anim.setInterpolator(new LinearInterpolator());
                    loadingImage.startAnimation(anim);
                }

                String dateText = playbackManager.formatDateTimeWithSecondFormat(System.currentTimeMillis());
                activity.requestDayRecords(dateText);
            }

            // Asks for the next page with the day's last next-token. With no listed day, or on the
            // last page, it only stops the spinner.
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Logger.info(TAG, "onLoadMore");

                PVRMessageDataManager.DayMessageInfo
                        dayMessageInfo =
                        messageAdapter.getDayMessageInfo();

                if (null == dayMessageInfo) {
                    refreshLayout.finishLoadMore();
                    return;
                }

                if (dayMessageInfo.isLastPage()) {
                    Logger.warn(TAG, "onLoadMore, DayMessageInfo if in the end. Not need to request more again.");
                    refreshLayout.finishLoadMore();
                    return;
                }

                activity.requestDayRecordsWithToken(dayMessageInfo.getDateText(),
                        dayMessageInfo.getLastNextToken());
            }
        });

        updateRefreshState();
    }

    /**
     * Sends a mark-read request for the message, with type NOTICE and read flag 1. Timeouts and
     * failures are ignored, so the local read state stays either way.
     */
    private void showFileItem(final AlarmMessage record, final int position) {
        if (record == null) {
            return;
        }
        IoTRequestHelper<MarkReadRequest> helper = new IoTRequestHelper<>();
        MessageBody body = new MessageBody();
        body.setMessageId(record.getId());
        body.setMessageType("NOTICE");
        body.setReadFlag(1);
        MarkReadRequest markReadRequest = new MarkReadRequest();
        markReadRequest.setMessageBody(body);
        helper.setRequestInfo(markReadRequest).send(new ResponseCallback<MarkReadRequest, Object>() {

            @Override
            public void onTimeout(ApiRequest<MarkReadRequest> request) {
            }

            @Override
            public void onFailure2(ApiRequest<MarkReadRequest> request, Exception e) {
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onSuccess3(ApiRequest<MarkReadRequest> request, IoTResponse2<Object> response2) {
                isResumed();
            }

            @Override
            public boolean isPostToMainThread() {
                return true;
            }
        });
    }

    private void loadDemoVideoItems() {
        List<PvrTimeItem> demoItems = new ArrayList<>();

        PvrTimeItem itemWithLongestDuration = new PvrTimeItem();
        demoItems.add(itemWithLongestDuration);

        long start = System.currentTimeMillis() - 8 * 60 * 60 * 1000;
        PvrTimeItem timeItem = null;
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        for (int i = 0; i < 10; i++) {
            timeItem = new PvrTimeItem();
            timeItem.setStartTime(start + random.nextInt(2 * 60 * 60 * 1000));
            timeItem.setEndTime(timeItem.getStartTime() + 1 + random.nextInt(2 * 60 * 60 * 1000));

            demoItems.add(timeItem);

            start = timeItem.getEndTime() + 20 * 60 * 1000;
        }

        timeRulerView.setVideoItemList(demoItems);
    }

    private TimeRulerView.TimeChangeListener timeChangeListener = new TimeRulerView.TimeChangeListener() {
        // Runs on every ruler move while the screen is resumed and not zooming. It refreshes the
        // activity's ruler times, moves the date list when the day changed, updates the time label
        // and switches the message day. The day check divides milliseconds by 86400000, so
        // 172800000 gives day 2 since the epoch in UTC.
        @Override
        public void onTimeChanged(long currentTime) {
            if (!isResumed()) {
                return;
            }

            if (timeRulerView.isZooming()) {
                return;
            }

            activity.refreshRulerTimes();

            if (null != dateListView) {
                if (dateListView.getCurrentTime() != currentTime / 86400000L) {
                    dateListView.selectDate(playbackManager.formatDateTime(currentTime));
                }
            }

            // The Date comes from the activity's pool and goes back right after formatting, so it
            // must not be kept past this call.
            Date staleDate = activity.getImagePool().obtain();
            staleDate.setTime(currentTime);

            timeText.setText(timeFormat.format(staleDate));

            activity.getImagePool().release(staleDate);

            String dateText = playbackManager.formatDateTime(currentTime);

            // The message day is switched only when the ruler crosses into another date, so moves
            // within one day cause no cache request.
            if (TextUtils.equals(activity.getMessageDateText(), dateText)) {
                return;
            }

            activity.requestDayFromCache(dateText);
            activity.setMessageDateText(dateText);
        }
    };

    /**
     * Moves the ruler to the message's time and picks a playback path. For product type "03"
     * without the month's day data, it requests that data and lets the activity play. With a
     * cached month, it plays through the notify helper when the day has recordings, or shows the
     * alarm picture when it has none. Otherwise the activity plays the record.
     */
    private void playMessageRecord(AlarmMessage message, long seekTO) {
        String dateTime = playbackManager.formatDateTime(seekTO);

        String monthText = DateFormatUtils.toMonthText(dateTime);

        timeRulerView.setCurrentTimeMillSec(seekTO);
        playbackManager.setTimeRuler(timeRulerView);

        if ("03".equals(
                playbackManager.getCameraInfo().getHostInfo().getProductType())
                && !activity.hasCachedDay(monthText)
                ) {
            playerLayout.hideStatus();
            activity.requestMonthDate(monthText);
            activity.playRecordAt(message, seekTO);
            return;
        }

        if (activity.hasCachedMonth(dateTime)) {
            List<PvrTimeItem> timeItemList = activity.getTimeItems(dateTime);
            if (timeItemList.size() > 0) {
                activity.getNotifyHelper().playRecordsAt(timeItemList, message, seekTO);
            } else {
                playerLayout.showAlarmPicture(playbackManager.getCameraInfo(), message);
            }
            return;
        }

        playerLayout.hideStatus();
        activity.playRecordAt(message, seekTO);
    }

    /**
     * Rebuilds the overlay and play button from player state on resume. When idle, not editing and
     * not on a continuous item, the overlay follows the device status: 1 shows the player state,
     * or idle when the activity has a time item strategy; 2 offline; 3 starting; any other value
     * is logged and treated like 1. An offline device shows the disabled state.
     */
    private void refreshPlayerState() {
        playerLayout.setCameraInfo(activity.getPlayerHelper().getCameraInfo());
        playerLayout.reset();

        if (!networkMonitor.isWifiConnected()) {
            playerLayout.showNetworkHint();
        }

        if (!playbackManager.isPlaying()
                && !playbackManager.isEditing()
                && !playbackManager.isCurTimeItemContinuous()) {
            playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
            playEntry.setTitle(R.string.play);
            if (playbackManager.getCameraInfo().isDeviceOnline()) {
                int status = playbackManager.getCameraInfo().getDeviceStatus();
                if (1 == status) {
                    if (null == activity.getTimeItemStrategy()) {
                        playerLayout.showPlayerState(playbackManager);
                    } else {
                        playerLayout.showIdle();
                    }
                } else if (2 == status) {
                    playerLayout.showOffline();
                } else if (3 == status) {
                    playerLayout.showStarting();
                } else {
                    Logger.error(TAG, "refreshPlayerLayoutUIState unhandle deviceStatus: " + status);
                    if (null == activity.getTimeItemStrategy()) {
                        playerLayout.showPlayerState(playbackManager);
                    } else {
                        playerLayout.showIdle();
                    }
                }
            } else {
                playerLayout.showDisabled();
            }
        } else {
            if (playbackManager.isPlaying()) {
                notifyPlayerRenderedFirstFrame();

                if (playbackManager.hasTimeItems()) {
                    disableRecordControls();
                    // While playing with time items, the button keeps its play look and only play
                    // stays enabled.
                    playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playEntry.setTitle(R.string.play);
                } else {
                    setControlsEnabled(true);
                    playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                    playEntry.setTitle(R.string.pause);
                }
            } else {
                if (playbackManager.isCurTimeItemContinuous()) {
                    notifyPlayerIdle();
                } else {
                    notifySeekComplete();
                }
            }
        }

        // The mute view reflects the saved playback config, not the player.
        muteView.setSelected(activity.getPlaybackConfig().isMuted());
    }

    /**
     * Returns the window to its normal, non-fullscreen state: it clears the fullscreen and
     * no-limits flags, shows the system UI and action bar, and refreshes the player view.
     */
    private void applyFullscreenWindowFlags() {
        Window window = this.activity.getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        // Only the fullscreen bit is masked out; the other attribute flags are kept.
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attributes);

        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ActionBar actionBar = this.activity.getSupportActionBar();

        if (null != actionBar) {
            actionBar.show();
        }

        activity.getPlayerView().refresh();
    }

    /**
     * Toggles on finger up. The new state is the inverse of the view's selection; it is saved to
     * the playback config and applied to the player. Every event is consumed, so the view receives
     * the whole gesture.
     */
    private boolean handleMuteTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean mute = !(muteView.isSelected());
            muteView.setSelected(mute);
            activity.getPlaybackConfig().setMuted(activity, mute);
            playbackManager.setMute(mute);
        }

        return true;
    }

    /**
     * Pause applies only while playing without time items, and any recording is stopped first.
     * Otherwise playback resumes through restore3 when a start position exists. A start position
     * of 0 or below shows the no-record state and disables the button.
     */
    private boolean handlePlayTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            if (playbackManager.isPlaying() && !playbackManager.hasTimeItems()) {
                if (playbackManager.isStreamRecording()) {
                    playbackManager.stopRecord();
                    recordCallback.onPrepared();
                }

                playbackManager.pause();
                disableRecordControls();
                playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                playEntry.setTitle(R.string.play);
            } else {
                if (playbackManager.getPlaybackStartPosition() <= 0) {
                    notifyNoRecord();
                    playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playEntry.setTitle(R.string.play);
                    playEntry.setEnabled(false);
                    return true;
                }

                playbackManager.restore3();

                updatePlayControls();

                playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                playEntry.setTitle(R.string.pause);
            }

            AnalyticsTracker.trackPlayToggle(activity);
        }

        return true;
    }

    private boolean handleFullscreenTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            AnalyticsTracker.trackFullscreenEnter(activity);
            activity.enterFullScreen();
        }

        return true;
    }

    /**
     * Claims a down event only inside the captured thumbnail, so taps elsewhere pass through. The
     * matching up opens the saved picture in the gallery when a path exists. With no task, nothing
     * is consumed.
     */
    private boolean handleSnapshotTouch(MotionEvent event) {
        Logger.info(TAG,
                "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (captureTask != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return captureTask.containsPoint(event.getX(), event.getY());
            }
            if (MotionEvent.ACTION_UP == event.getAction()) {
                String path = captureTask.getSavedPath();
                if (!TextUtils.isEmpty(path)) {
                    GalleryActivity.start(activity, "photo.detail.directly",
                            JsonUtils.getInstance().fileToJson(new File(path)));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Invisible views are ignored, so a hidden snapshot surface does not swallow touches. Every
     * touch first tells the player layout to exclude the resolution view, then is dispatched by
     * view identity.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }

        playerLayout.setTouchExcludedIds(v, new int[]{R.id.view_resolution});

        if (v == muteView) {
            return handleMuteTouch(event);
        } else if (v == playEntry) {
            return handlePlayTouch(event);
        } else if (v == snapTextureView) {
            return handleSnapshotTouch(event);
        } else if (v == fullscreenView) {
            return handleFullscreenTouch(event);
        }
        return false;
    }

    // View相关操作<---
}
