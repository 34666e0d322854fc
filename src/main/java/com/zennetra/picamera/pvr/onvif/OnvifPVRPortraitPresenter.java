/*
 * Runs the portrait screen for playing back recorded video from a camera. It binds views from the
 * activity's layout and routes their clicks and touches back into itself. It turns player
 * notifications from the activity into control states and player-layout states through the shared
 * PvrPlayerHelper. Three date widgets (the horizontal date list, the arrow picker and the
 * calendar) all funnel into showHint with a source code, so the widget that started a change is
 * not updated back. initViews must run before any other method because every view field is null
 * until then. The started and resumed flags gate onStop and onPause, and resumed also gates the
 * ruler listener.
 */
package com.zennetra.picamera.pvr.onvif;

import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.analytics.AnalyticsTracker;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.callback.CameraPlaybackView;
import com.zennetra.picamera.callback.NetworkStateListener;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotrequest.message.MarkReadRequest;
import com.zennetra.picamera.iotrequest.message.MessageBody;
import com.zennetra.picamera.pvr.OptionItem;
import com.zennetra.picamera.pvr.PVRCallbackInterface;
import com.zennetra.picamera.pvr.PVRMessageDataManager;
import com.zennetra.picamera.pvr.PvrTimeItem;
import com.zennetra.picamera.pvr.TimeSlice;
import com.zennetra.picamera.pvr.view.DateArrowPicker;
import com.zennetra.picamera.pvr.view.PVRHorizontalDateView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.utils.DateFormatUtils;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.utils.SoundManager;
import com.zennetra.picamera.view.CameraPortraitTitleLayout;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.HorizontalListView;
import com.zennetra.picamera.view.ToastUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the playback view callback, the click listener and the touch listener at once. onClick
 * and onTouch tell the sources apart by view identity or view id, so a new control must be added
 * to those dispatchers as well as given this listener.
 */
public class OnvifPVRPortraitPresenter implements CameraPlaybackView, View.OnClickListener, View.OnTouchListener {
    private static final String LOG_TAG = "OvfPVRPortraitPresenter";
    private View rootView = null;
    private CameraPortraitTitleLayout titleLayout = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView muteIcon = null;
    private ImageView fullscreenIcon = null;
    private TextView networkSpeedText = null;
    private ImageView recordTimeIcon = null;
    private TextView recordTimeText = null;
    private View recordClockLayout = null;
    private EntryView recordEntry = null;
    private EntryView cloudVideoEntry = null;
    private EntryView playEntry = null;
    private EntryView pvrEntry = null;
    private EntryView snapEntry = null;
    private HorizontalListView speedListView = null;
    private PVRTimeRulerView timeRulerView = null;
    /**
     * Uses the JVM default time zone and locale. Only the ruler listener uses it, to write the
     * time text under the ruler.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TextView timeText = null;
    private TextureView snapTextureView = null;
    private SkyCalendarLayout calendarLayout = null;
    private DateArrowPicker datePicker = null;

    /**
     * Saved by onStop from the date list's layout manager. refreshDateSelection restores it only
     * when the playback day still equals the list's current date text; otherwise the list is
     * re-selected instead.
     */
    private Parcelable listState = null;
    private PVRHorizontalDateView dateList = null;


    private OnvifPVRActivity activity = null;
    /**
     * Set by onStart and cleared by onStop, so a second onStop does nothing.
     */
    private boolean started = false;
    /**
     * Set by onResume and cleared by onPause. isFullScreen returns this flag, which means ruler
     * time updates are ignored while it is false.
     */
    private boolean resumed = false;
    /**
     * Holds at most the latest capture. takeSnapshot cancels a running one before replacing it,
     * and onPause and handleSnapshotTouch only ever see this reference.
     */
    private PictureCaptureTask screenshotTask = null;
    private List<OptionItem> speedOptions = new ArrayList<>();
    private PvrPlayerHelper playback = null;
    /**
     * Supplies the frame the capture task animates and saves, taken from the activity's current
     * snapshot.
     */
    private PictureCaptureTask.BitmapProvider screenshotCallback = new PictureCaptureTask.BitmapProvider() {
        @Override
        public Bitmap getBitmap() {
            return activity.getSnapshot();
        }
    };

    private TimeRulerView.TimeChangeListener rulerTimeListener = new TimeRulerView.TimeChangeListener() {
        @Override
        public void onTimeChanged(long timeSec) {
            // Nothing happens unless the presenter is resumed, and nothing happens while the ruler
            // is pinch-zooming, so zoom gestures do not move the date list or the time text.
            if (isFullScreen()) {
                if (timeRulerView.isZooming()) {
                    return;
                }
                activity.updateTimeRulerPositions();
                // The integer quotient of timeSec divided by 86400000 is compared with the list's
                // current value. For example, 172800000 gives 2, and the list scrolls only if it
                // does not already report 2.
                if (dateList != null && dateList.getCurrentTime() != (timeSec / 86400000L)) {
                    dateList.scrollToDate(playback.formatDate(timeSec));
                }
                // Borrows a Date from the activity's pool and returns it right after formatting,
                // so each tick allocates nothing. The Date must not be used after recycle.
                Date date = activity.getPool().obtain();
                date.setTime(timeSec);
                timeText.setText(timeFormat.format(date));
                activity.getPool().recycle(date);
            }
        }
    };
    /**
     * Handed out by getRecordCallback and also called directly by startRecording, stopRecording,
     * handlePlayerTouch and showHint. Any behaviour added to these callbacks runs on those paths
     * too.
     */
    private RecordCallback playerListener = new RecordCallback() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onProgress(long time, String text) {
        }

        @Override
        public void onFinish(File file) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onError() {

        }
    };
    private NetworkStateListener networkStateListener = new NetworkStateListener() {
        @Override
        public void onNetworkStateChange(int type, boolean connected) {
            // Only a connected change of type 1 that arrives while playback is playing reaches the
            // player layout. Other types and disconnects are ignored.
            if (connected && type == 1 && playback.isPlaying()) {
                playerLayout.onWifiConnected();
            }
        }

        @Override
        public void onNoConnectivity() {

        }
    };

    /**
     * Only stores the collaborators. Views are looked up later in initViews, so layout-dependent
     * calls before that would dereference null fields.
     */
    public OnvifPVRPortraitPresenter(OnvifPVRActivity activity, PvrPlayerHelper playback) {
        this.activity = activity;
        this.playback = playback;
    }

    private void initTimeRuler() {
        timeRulerView = rootView.findViewById(R.id.view_time_ruler);
        timeText = rootView.findViewById(R.id.view_time);

        long currentTimeMillis = System.currentTimeMillis();
        // The upper limit is today's date string converted by the playback helper, while the
        // starting position is the raw system clock.
        timeRulerView.setLimitMaxTime(playback.parseDayToMillis(PicameraUtils.getTodayDate()));
        timeRulerView.setTimeZone(playback.getTimeZone());
        timeRulerView.setCurrentTimeMillSec(currentTimeMillis);
        timeRulerView.setOnTimeChangeListener(rulerTimeListener);

        // A single wrapper around the activity's PVR callback receives zoom, tick-level and
        // touch-seek events from the ruler.
        PVRCallbackInterface callbackInterface = new PVRCallbackInterface(activity.getPVRCallback());
        timeRulerView.setOnTouchZoomListener(callbackInterface);
        timeRulerView.setOnTickMarkLevelChangeListener(callbackInterface);
        timeRulerView.setOnTouchSeekTimeListener(callbackInterface);
    }

    private void initTitleLayout() {
        titleLayout = rootView.findViewById(R.id.layout_title);
        // The settings and share icons are made INVISIBLE rather than GONE, so they keep their
        // space in the title bar. Of the three title callbacks, only back does anything.
        titleLayout.findViewById(R.id.view_title_layout_setting_icon).setVisibility(View.INVISIBLE);
        titleLayout.findViewById(R.id.view_title_layout_share_icon).setVisibility(View.INVISIBLE);
        titleLayout.setTitle(R.string.pvr_video_playback);
        titleLayout.setOnClickListener(new CameraPortraitTitleLayout.OnTitleClickListener() {
            @Override
            public void onSettingClick() {

            }

            @Override
            public void onBackClick() {
                activity.handleBackPress();
            }

            @Override
            public void onShareClick() {

            }
        });
    }

    /**
     * Disables record, snapshot and speed, and leaves only the play/pause entry usable. It is used
     * after a pause and whenever playback reports the selector as ready.
     */
    private void disableControlsEnableStart() {
        pvrEntry.setEnabled(false);
        recordEntry.setEnabled(false);
        snapEntry.setEnabled(false);
        playEntry.setEnabled(true);
    }

    /**
     * Record, snapshot and play follow the current playing state, while the speed entry is always
     * left disabled here.
     */
    private void updateControlsByPlaying() {
        boolean playing = playback.isPlaying();
        recordEntry.setEnabled(playing);
        snapEntry.setEnabled(playing);
        playEntry.setEnabled(playing);
        pvrEntry.setEnabled(false);
    }

    private void toggleRecording() {
        // The choice follows the player's recording state, not the entry's selected state, so the
        // two cannot drift apart on this path.
        if (playback.isStreamRecording()) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void takeSnapshot() {
        // Any running capture is cancelled before the field is overwritten, so two animations
        // never draw on the same TextureView.
        playerLayout.dismissPopups();

        if (screenshotTask != null) {
            if (screenshotTask.isRunning()) {
                screenshotTask.cancel();
            }
        }
        screenshotTask = new PictureCaptureTask(snapTextureView);
        screenshotTask.setBitmapProvider(screenshotCallback);
        screenshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        // The thumbnail shrinks to a third of the player in each dimension using integer division.
        // For example, a 1080x608 player animates down to 360x202.
        screenshotTask.setFinishRect(0, 0, playerLayout.getWidth()/3, playerLayout.getHeight()/3);
        snapTextureView.setVisibility(View.VISIBLE);
        // The shutter sound plays before the capture thread starts. The capture itself then runs
        // on its own named thread, off the UI thread.
        SoundManager.getInstance().play(R.raw.screenshot);
        Thread capturePictureTaskThread = new Thread(screenshotTask);
        capturePictureTaskThread.setName("CapturePictureTask");
        capturePictureTaskThread.start();
    }

    private void startRecording() {
        AnalyticsTracker.trackPhoneRecord(activity);
        // A non-zero result means at least one flag is not satisfied. The flags are passed to the
        // playback helper and recording does not begin on this call.
        int permissionFlags = PermissionUtils.checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (0 != permissionFlags) {
            playback.setRecordType(permissionFlags);
            return;
        }

        // Recording is reported through playerListener.onResume only when the helper accepts the
        // activity as a context; otherwise a failure toast is shown.
        if (playback.isContextSupported(activity)) {
            playerListener.onResume();
        } else {
            ToastUtils.show(activity.getString(R.string.record_failed));
        }
    }

    private void stopRecording() {
        // The current local record file goes to playerListener.onFinish. This path runs both from
        // the record toggle and from a tap on the record clock.
        File outputFile = playback.getLocalRecordFile();
        playerListener.onFinish(outputFile);
    }

    /**
     * Fixes the record-time text view to the size of the string "00:00:00" at its current text
     * size, so the width is set by that string rather than by the digits shown. The width adds a
     * dimension resource to the measured bounds, for example 150 + 20 = 170 px. The height is
     * bottom minus top of the font metrics.
     */
    private void fixRecordTimeTextSize() {
        View view = rootView.findViewById(R.id.view_phone_video_record_time_text);
        Paint paint = new Paint();
        paint.setTextSize(((TextView)view).getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        Rect rect = new Rect();
        paint.getTextBounds("00:00:00", 0, 8, rect);
        layoutParams.width = rect.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        layoutParams.height = (int)Math.abs(fontMetrics.bottom - fontMetrics.top);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Shows the clock, the selected state, the stop title and the duration text while the stream
     * is recording, and reverses all but the text otherwise.
     */
    private void updateRecordClock() {
        if (playback.isStreamRecording()) {
            showRecordClock();
            recordEntry.setSelected(true);
            recordEntry.setTitle(R.string.video_stop_record);
            recordTimeText.setText(playback.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
        }
    }

    private void updateMuteState() {
        playerLayout.dismissPopups();
        // The icon is taken from the persisted config, not from the player, so it matches what
        // handleMuteTouch last saved.
        muteIcon.setSelected(activity.getConfig().isMuted());
    }

    private void updateSpeedIcon() {
        float currentSpeed = playback.getPlaybackSpeed();
        for (OptionItem speedItem : speedOptions) {
            // Float speeds are matched with a 0.0001 tolerance, so 0.5f selects the "1/2X" option.
            // If no option matches, the icon and the list selection are left unchanged.
            if (Math.abs(speedItem.getValue() - currentSpeed) < 0.0001) {
                pvrEntry.setIcon(speedItem.getIconRes());
                speedListView.setSelectItem(speedItem.getText());
                break;
            }
        }
    }

    @Override
    public void updateProgress(long currentTimeSec, long durationTimeSec) {

    }

    @Override
    public void showTip(String text, int type) {

    }


    @Override
    public void hideView() {
        // Pause runs before stop, so the snapshot is cancelled before the date list scroll state
        // is saved, just as in the normal lifecycle.
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * While playing, a ready selector leaves only play enabled; otherwise setControlsEnabled(true)
     * runs, which also enables only play. When not playing, everything is disabled. The final line
     * then overrides play by the file count, so a stopped player with 3 files still has play
     * enabled, and a playing one with 0 files does not.
     */
    private void updateControlsState() {
        boolean playing = playback.isPlaying();
        if (playing) {
            if (playback.isSelectorReady()) {
                disableControlsEnableStart();
            } else {
                setControlsEnabled(true);
            }
        } else {
            setControlsEnabled(false);
        }

        playEntry.setEnabled(playback.getFileList().size() > 0);
    }

    private void sendMarkReadRequest(AlarmMessage message, int position) {
        // A null message sends nothing.
        if (message == null) {
            return;
        }
        IoTRequestHelper requestHelper = new IoTRequestHelper();
        MessageBody body = new MessageBody();
        body.setMessageId(message.getMessageId());
        body.setType("NOTICE");
        // Marks the message with status 1 on a request of type "NOTICE". Callbacks are posted to
        // the main thread, and neither success nor failure changes presenter state.
        body.setStatus(Integer.valueOf(1));
        MarkReadRequest request = new MarkReadRequest();
        request.setBody(body);
        requestHelper.setRequest(request)
                .send(new ResponseCallback<MarkReadRequest, Object>() {

                    @Override
                    public void onSuccess(ApiRequest<MarkReadRequest> req, IoTResponse2<Object> response) {
                        isFullScreen();
                    }

                    @Override
                    public void onFailure(ApiRequest<MarkReadRequest> req, Exception e) {

                    }

                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }

                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    public void onStart(ApiRequest<MarkReadRequest> request) {

                    }
                });
    }

    /**
     * Sent only through LocalBroadcastManager, so only in-process receivers registered there see
     * it. The message must be non-null, because its id and date are read directly.
     */
    public void broadcastReadChange(AlarmMessage message) {
        Intent intent = new Intent("com.zennetra.picamera.action.READ_CHANGE");
        intent.putExtra("extra_message_id", message.getMessageId());
        intent.putExtra("EXTRA_MESSAGE_DATE", message.getDate());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * The flag controls only the play entry. Cloud video, speed, record and snapshot are disabled
     * whichever value is passed.
     */
    private void setControlsEnabled(boolean enabled) {
        cloudVideoEntry.setEnabled(false);
        pvrEntry.setEnabled(false);
        recordEntry.setEnabled(false);
        snapEntry.setEnabled(false);
        playEntry.setEnabled(enabled);
    }

    private void clearResources() {
    }

    private void showRecordClock() {
        // INVISIBLE keeps the clock's space in the layout, so showing and hiding it does not shift
        // nearby views.
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setFileName(String name) {

    }

    /**
     * Builds one default-constructed item followed by ten random ones in increasing,
     * non-overlapping order. Each item starts 0 to 7199999 after the running start and ends 1 to
     * 7200000 after its own start. The next running start is that end plus 1200000. The first
     * running start is 28800000 before now.
     */
    private void loadMockVideoItems() {
        List<PvrTimeItem> item = new ArrayList<>();
        item.add(new PvrTimeItem());

        long startTimeSec = System.currentTimeMillis() - 28800000L;
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        for (int i = 0; i < 10; i++) {
            PvrTimeItem timeItem = new PvrTimeItem();
            timeItem.setStartTime(startTimeSec + random.nextInt(7200000));
            timeItem.setEndTime(timeItem.getStartTime() + 1L + random.nextInt(7200000));
            item.add(timeItem);
            startTimeSec = timeItem.getEndTime() + 1200000L;
        }

        timeRulerView.setVideoItemList(item);
    }

    private void refreshCalendarScheme() {
        // Locale.UK keeps the digits ASCII in the month key. The key is only logged; the
        // timestamps come from the activity without a month filter here.
        String currentDate = String.format(Locale.UK, "%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        long[] schemeTimes = activity.getDayTimestamps();
        Logger.info(LOG_TAG, "month: " + currentDate + ", dataList size: " + schemeTimes.length);
        Map<String, Calendar> dataList = new ArrayMap<>();
        // Entries are keyed by each Calendar's toString, so timestamps that produce the same
        // string collapse into one entry. An empty timestamp array passes an empty map to the
        // calendar.
        for (Long time : schemeTimes) {
            Calendar calendar = new Calendar(time, time.toString());
            dataList.put(calendar.toString(), calendar);
        }
        calendarLayout.setSchemeCalender(dataList);
    }

    private void refreshDateSelection() {
        long millis = 0;
        // The playback path is read as a yyyyMMdd day in the playback time zone. If it is empty,
        // the current time is used instead.
        String currentSelectedDay = playback.getPath();
        if (TextUtils.isEmpty(currentSelectedDay)) {
            millis = System.currentTimeMillis();
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            dateFormat.setTimeZone(playback.getTimeZone());
            try {
                Date date = dateFormat.parse(currentSelectedDay);
                millis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        datePicker.setDate(millis);
        calendarLayout.setSelectedCalendarTime(millis);
        String day = playback.formatDay(millis);
        // When the list already shows this day, the scroll position saved by onStop is restored so
        // the list does not jump. A missing layout manager or saved state falls back to plain
        // selection.
        if (TextUtils.equals(day, dateList.getCurrentDateText())) {
            if (dateList.getLayoutManager() != null && listState != null) {
                dateList.getLayoutManager().onRestoreInstanceState(listState);
            } else {
                dateList.selectDate(day);
            }
        } else {
            dateList.selectDate(day);
        }

        refreshCalendarScheme();
    }

    /**
     * Same as setControlsEnabled(false), except that play stays enabled. It runs at the end of
     * initViews, at the start of onResume and from resetControlEntries.
     */
    private void disableAllEntries() {
        recordEntry.setEnabled(false);
        cloudVideoEntry.setEnabled(false);
        pvrEntry.setEnabled(false);
        snapEntry.setEnabled(false);
        playEntry.setEnabled(true);
    }

    @Override
    public void reinitForConfigurationChange() {
        Logger.info(LOG_TAG, "onConfigurationChangedForInit()");
        setFullScreenWindow();
        rootView.setVisibility(View.VISIBLE);
        adjustTitleHeight();
        relayoutPlayerView();
        onStart();
        onResume();
    }

    @Override
    public void showNetworkSpeed(int speed) {
        // A speed of zero or below hides the label instead of showing a zero rate.
        if (speed > 0) {
            networkSpeedText.setVisibility(View.VISIBLE);
            networkSpeedText.setText(PicameraUtils.formatSpeed(speed));
        } else {
            networkSpeedText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTimeText(String month) {
        Logger.info(LOG_TAG, "notifyUpdateMonthDate month: " + month
                + ", curMonth: " + String.format("%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth()));
        refreshCalendarScheme();
    }

    @Override
    public boolean isFullScreen() {
        // Reports the resumed flag, which the ruler listener uses as its gate.
        return resumed;
    }

    @Override
    public void enablePlayEntry() {
        playEntry.setEnabled(true);
    }

    @Override
    public void toggleControls() {

    }

    private void updatePlayerTimeAndDate() {
        // The zone is applied before the item list and the position, so all three use the same
        // zone.
        timeRulerView.setTimeZone(playback.getTimeZone());
        timeRulerView.setVideoItemList(playback.getTimeItemCache().getItems());
        // The ruler and picker position is chosen in this order: the live position once the first
        // frame is rendered, then a pending seek, then a pending play time, and finally the
        // selected day's start. Pending values of 0 or less count as unset.
        if (playback.isPlaying() && playback.isFirstFrameRendered()) {
            timeRulerView.setCurrentTimeMillSec(playback.getCurrentPosition());
            datePicker.setDate(playback.getCurrentPosition());
        } else if (playback.getPendingSeekTime() > 0) {
            timeRulerView.setCurrentTimeMillSec(playback.getPendingSeekTime());
            datePicker.setDate(playback.getPendingSeekTime());
        } else if (playback.getPendingPlayTime() > 0) {
            timeRulerView.setCurrentTimeMillSec(playback.getPendingPlayTime());
            datePicker.setDate(playback.getPendingPlayTime());
        } else {
            timeRulerView.setCurrentTimeMillSec(playback.getDuration());
            datePicker.setDate(playback.getDuration());
        }

    }

    @Override
    public RecordCallback getRecordCallback() {
        return playerListener;
    }

    @Override
    public void setProgress(long timeMAS) {
        rulerTimeListener.onTimeChanged(timeMAS);
        dateList.scrollToDate(playback.formatDate(timeMAS));
    }

    @Override
    public void onPlayingPosition(long currentTimeSec) {
        // Player positions are dropped while the user is touch-seeking, so playback does not pull
        // the ruler away from the finger.
        if (!timeRulerView.isTouchSeeking()) {
            timeRulerView.setCurrentTimeMillSec(currentTimeSec);
        } else {
            Logger.warn(LOG_TAG, "notifyPlayingPosition timeRulerView is touch seekMode: " + true + ". currentTimeSec: " + currentTimeSec);
        }
    }

    @Override
    public void notifyNoRecord() {
        playerLayout.showNoRecord();
        // Besides the no-record state, every entry except play is disabled, and play is disabled
        // too.
        setControlsEnabled(false);
    }

    @Override
    public void notifyPlayerRenderedFirstFrame() {
        Logger.info(LOG_TAG, "notifyPlayerRenderedFirstFrame");
        // Despite the true flag, only play becomes enabled. The entry then switches to pause, and
        // the speed icon is synced to the player's actual rate.
        setControlsEnabled(true);
        playerLayout.hideLoading();
        playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playEntry.setTitle(R.string.pause);
        updateSpeedIcon();
    }

    @Override
    public void notifyPlayerLoading() {
        playerLayout.showLoading();
    }

    @Override
    public void resetControlEntries() {
        disableAllEntries();
    }

    @Override
    public void notifyPlayerBufferingEnd() {
        playerLayout.hideBuffering();
    }

    @Override
    public void notifyPlayerPrepared() {
        Logger.info(LOG_TAG, "notifyPlayerPrepared");
    }

    @Override
    public void notifyPlayerError() {
        // Same outcome as notifyPlayerDisconnected, with the two steps in the other order.
        setControlsEnabled(false);
        playerLayout.showError();
    }

    @Override
    public void onFullscreenChanged() {

    }

    @Override
    public void notifyPlayerReleased() {

    }

    @Override
    public void refreshMessages() {

    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void showFileItem(PVRMessageDataManager.DayMessageInfo dayMessageInfo, int oldListSize) {
        Logger.info(LOG_TAG, "dayMessageInfo: " + dayMessageInfo + ", oldListSize: " + oldListSize);
    }

    @Override
    public void updateSelectedDate(String dateText) {
        long millis = playback.parseDayToMillis(dateText);
        playback.parseDateToMillis(dateText);
        datePicker.setDate(millis);
        dateList.selectDate(dateText);
    }

    @Override
    public TimeSlice getVideoItemInfo() {
        return null;
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }

    @Override
    public void notifyPlayerDisconnected() {
        playerLayout.showError();
        setControlsEnabled(false);
    }

    @Override
    public void stopPlayback() {
        // Only a playing helper is stopped, but the stopped overlay, the hidden speed label and
        // the disabled controls are applied in every case.
        if (playback.isPlaying()) {
            playback.stop();
        }
        playerLayout.showStopped();
        networkSpeedText.setVisibility(View.INVISIBLE);
        setControlsEnabled(false);
    }

    @Override
    public void clearPlayerStatus() {
        playerLayout.clearStatus();
    }

    @Override
    public void notifyPlayerCompleted() {
        playerLayout.clearStatus();
        playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
        playEntry.setTitle(R.string.play);
        setControlsEnabled(false);
    }

    @Override
    public void notifyPlayerBuffering() {
        playerLayout.showBuffering();
    }

    @Override
    public void onPlayComplete() {
        Logger.info(LOG_TAG, "notifySeekComplete");
        playerLayout.hideLoading();
    }

    @Override
    public void setPosition(long timeMAS) {

    }

    @Override
    public boolean onBackPressed() {
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    private boolean handleMuteTouch(MotionEvent event) {
        // Acts only on ACTION_UP and toggles from the icon's current state. The new value is saved
        // to config and applied to the player. Returning true for every action keeps the rest of
        // the gesture coming to this view.
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean selected = !muteIcon.isSelected(); // current selected state is old state in this ACTION_UP event
            muteIcon.setSelected(selected);
            activity.getConfig().setMuted(activity, selected);
            playback.setMuted(selected);
        }
        return true;
    }

    private boolean handleFullscreenTouch(MotionEvent event) {
        // Fullscreen is entered on ACTION_UP only. True is returned for every action, so DOWN
        // claims the gesture.
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            AnalyticsTracker.trackOpenFullscreen(activity);
            activity.enterFullScreen();
        }
        return true;
    }

    private boolean handlePlayerTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            // The pause branch runs only when playback is playing and the selector is not ready.
            // In every other case the tap counts as play.
            if (playback.isPlaying() && !playback.isSelectorReady()) { // user click pause
                // An active recording is handed to playerListener.onPrepared, with the local file
                // fetched first, before the player is paused.
                if (playback.isStreamRecording()) {
                    playback.getLocalRecordFile();
                    playerListener.onPrepared();
                }
                playback.pausePlayback();
                disableControlsEnableStart();
                playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                playEntry.setTitle(R.string.play);
            } else { // user click play
                // With no restore position above 0 there is nothing to resume. The player is
                // stopped, play is disabled, and the early return skips the analytics event below.
                if (playback.getRestorePosition() <= 0) {
                    stopPlayback();
                    playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playEntry.setTitle(R.string.play);
                    playEntry.setEnabled(false);
                    return true;
                }
                playback.restorePlayback();
                updateControlsByPlaying();
                playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                playEntry.setTitle(R.string.pause);
            }
            AnalyticsTracker.trackPlayPause(activity);
        }
        return true;
    }

    private boolean handleSnapshotTouch(MotionEvent event) {
        // With no capture task, false is returned for every event.
        if (screenshotTask != null) {
            // Uses the unmasked action. A DOWN outside the thumbnail returns false, so this view
            // receives no UP for that gesture and the gallery does not open.
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                return screenshotTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                // An empty saved path means the capture has not finished saving yet, so the tap is
                // consumed without opening the gallery.
                String filePath = screenshotTask.getSavedPath();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    String json = JsonUtils.getInstance().toJson(file);
                    GalleryActivity.start(activity, "photo.detail.directly", json);
                }
                return true;
            }
        }
        return false;
    }

    private boolean handleUnusedTouch(MotionEvent event) {
        event.getAction();
        return true;
    }

    @Override
    public void refreshTimeItems() {
        timeRulerView.setVideoItemList(playback.getTimeItemCache().getItems());
    }

    @Override
    public void showHint(String selectedDateText, int from) {
        long millis = playback.parseDayToMillis(selectedDateText);
        long selectedDateMillis = playback.parseDateToMillis(selectedDateText);
        String monthText = DateFormatUtils.toMonthText(selectedDateText);
        Logger.info(LOG_TAG, "dateText: " + selectedDateText + ", monthText: " + monthText + ", from: " + from);
        if (1 != from) {
            calendarLayout.setSelectedCalendarTime(millis);
        } else {
            calendarLayout.setVisibility(View.INVISIBLE);
        }
        if (3 != from) {
            datePicker.setDate(millis);
        }
        if (2 != from) {
            dateList.selectDate(selectedDateText);
        }

        String lastSelectedDateTxt = playback.getPath();
        if (TextUtils.equals(selectedDateText, lastSelectedDateTxt)) {
            Log.w(LOG_TAG, "onCalendarSelect has already select current date");
            return;
        }
        // An active recording is passed to playerListener.onPause before the source changes and
        // the player stops.
        if (playback.isStreamRecording()) {
            playback.getLocalRecordFile();
            playerListener.onPause();
        }
        playback.setSource(selectedDateText);
        playback.stop();
        timeRulerView.setVideoItemList(playback.getTimeItemCache().getItems());
        // If the month has no cached data, the whole month is requested. If it is cached and the
        // activity does not report the day as requesting, playback starts from that date. In both
        // cases a loading state is shown.
        if (!activity.hasCachedDate(monthText)) {
            timeRulerView.setCurrentTimeMillSec(selectedDateMillis);
            playback.setTimeRuler(timeRulerView);
            activity.requestMonthRecord(monthText);
            notifyPlayerLoading();
        } else if (!activity.isRequesting(selectedDateText)) {
            timeRulerView.setCurrentTimeMillSec(selectedDateMillis);
            playback.setTimeRuler(timeRulerView);
            activity.playFromDate(selectedDateText);
            notifyPlayerLoading();
        } else {
            // When the activity reports the day as requesting, its cached items are used directly.
            // If findNearestStartTime returns -1, the first item's start is used instead. An empty
            // list stops playback.
            List<PvrTimeItem> itemList = activity.getCachedItems(selectedDateText);
            if (itemList.size() > 0) {
                long nearPlayTime = PvrTimeItem.findNearestStartTime(itemList, selectedDateMillis);
                if (-1 == nearPlayTime) {
                    PvrTimeItem firstValidItem = itemList.get(0);
                    nearPlayTime = firstValidItem.getStartTime();
                }
                timeRulerView.setCurrentTimeMillSec(nearPlayTime);
                playback.setTimeRuler(timeRulerView);
                playback.start(nearPlayTime);
                playerLayout.clearStatus();
                if (playback.getCurrentItem() != null) {
                    timeRulerView.setCurrentVideoItem(playback.getCurrentItem());
                }
            } else {
                timeRulerView.setCurrentTimeMillSec(selectedDateMillis);
                playback.setTimeRuler(timeRulerView);
                stopPlayback();
            }
        }
    }

    private void adjustTitleHeight() {
        // The height set here becomes the player wrapper's top margin in relayoutPlayerView, so
        // this must run before it, as onCreate and reinitForConfigurationChange do.
        ViewGroup.LayoutParams titleLayoutParams = titleLayout.getLayoutParams();
        if (ResourceNames.isLargeScreen(activity)) {
            titleLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_100);
        } else {
            titleLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_144);
        }
        titleLayout.setLayoutParams(titleLayoutParams);
    }

    @Override
    public PVRTimeRulerView getTimeRulerView() {
        return timeRulerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreenWindow();
        rootView.setVisibility(View.VISIBLE);
        adjustTitleHeight();
        relayoutPlayerView();
    }

    @Override
    public void initViews() {
        rootView = activity.findViewById(R.id.layout_portrait_presenter_root);
        initTitleLayout();
        initPlayerViews();
        initControlEntries();
        initSpeedOptions();
        initTimeRuler();
        initDateViews();
        initSnapshotView();
        disableAllEntries();
    }

    @Override
    public void onClick(View view) {
        // The failed view is matched by identity before the id switch, and it retries playback at
        // the ruler position.
        if (view == playerLayout.getFailedView()) {
            resumePlaybackAtRuler();
            return;
        }
        switch (view.getId()) {
            case R.id.view_open_calendar:
            case R.id.view_date:
                AnalyticsTracker.trackOpenCalendar(activity);
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_record_clock:
                stopRecording();
                break;
            case R.id.view_control_open_pvr:
                // The speed entry toggles the option list and mirrors its visibility in the
                // entry's selected state. onSelectedChange closes both again.
                if (speedListView.getVisibility() == View.VISIBLE) {
                    AnalyticsTracker.trackCloseSpeedOptions(activity);
                    speedListView.setVisibility(View.INVISIBLE);
                    pvrEntry.setSelected(false);
                } else {
                    speedListView.setVisibility(View.VISIBLE);
                    pvrEntry.setSelected(true);
                }
                break;
            case R.id.view_control_open_cloud_video:
                AnalyticsTracker.trackOpenCloudVideo(activity);
                openCloudVideo();
                break;
            case R.id.view_control_phone_video_record:
                toggleRecording();
                break;
            case R.id.view_control_snap_picture:
                AnalyticsTracker.trackSnapPicture(activity);
                takeSnapshot();
                break;
            default:
                // Ids with no case are only logged, by resource name.
                Log.w(LOG_TAG, "onClick unhandle view id: " + ResourceNames.getName(R.id.class, view.getId()));
                break;
        }
    }

    private void resumePlaybackAtRuler() {
        // Returns at once while playing, so a retry never restarts a running stream.
        if (playback.isPlaying()) {
            return;
        }

        // The ruler's current time picks both the position and its date. The source and ruler are
        // set before any path below can start playback.
        long playbackPosition = timeRulerView.getCurrentTimeMillSec();
        String date = playback.formatDate(playbackPosition);
        timeRulerView.setCurrentTimeMillSec(playbackPosition);
        playback.setSource(date);
        playback.setTimeRuler(timeRulerView);
        // If the activity does not report the date as requesting, the seek goes through the
        // activity. Otherwise cached items decide: non-empty items start locally, and empty items
        // stop playback with play disabled.
        if (!activity.isRequesting(date)) {
            activity.seekToPosition(playbackPosition);
            playEntry.setEnabled(true);
            notifyPlayerLoading();
        } else {
            List<PvrTimeItem> events = activity.getCachedItems(date);
            if (!events.isEmpty()) {
                playback.start(playbackPosition);
                playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                playEntry.setTitle(R.string.pause);
                notifyPlayerLoading();
            } else {
                playEntry.setEnabled(false);
                stopPlayback();
            }
        }
    }

    @Override
    public void notifyPlayerStopped() {
    }

    private void openCloudVideo() {
    }

    @Override
    public void onDestroy() {
    }

    private void initControlEntries() {
        snapEntry = rootView.findViewById(R.id.view_control_snap_picture);
        pvrEntry = rootView.findViewById(R.id.view_control_open_pvr);
        recordEntry = rootView.findViewById(R.id.view_control_phone_video_record);
        cloudVideoEntry = rootView.findViewById(R.id.view_control_open_cloud_video);
        playEntry = rootView.findViewById(R.id.view_control_player_start);

        cloudVideoEntry.setOnClickListener(this);
        // Play/pause uses a touch listener rather than a click listener, so onTouch handles it on
        // ACTION_UP. The other entries go through onClick.
        playEntry.setOnTouchListener(this);

        recordEntry.setOnClickListener(this);

        snapEntry.setOnClickListener(this);
        pvrEntry.setOnClickListener(this);
    }

    private void initDateViews() {
        rootView.findViewById(R.id.view_open_calendar).setOnClickListener(this);

        dateList = rootView.findViewById(R.id.view_horizontal_date_list);
        // The initial selection is made before the listener is attached, so it does not trigger
        // showHint or start playback.
        dateList.selectDate(playback.formatDay(System.currentTimeMillis()));
        dateList.setOnDateChangedListener(new PVRHorizontalDateView.OnDateChangedListener() {
            @Override
            public void onDateChanged(String date) {
                AnalyticsTracker.trackDateListSelect(activity);
                showHint(date, 2);
            }
        });

        datePicker = rootView.findViewById(R.id.view_date);
        datePicker.setOnClickListener(this);
        // The maximum is the time when the views were created.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setOnDateChangedListener(new DateArrowPicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(long oldMillis, long newMillis) {
                showHint(playback.formatDay(newMillis), 3);
            }
        });

        //calendar
        calendarLayout = rootView.findViewById(R.id.layout_calendar);
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            // One Date and one formatter are reused for every selection. Formatting uses the
            // default time zone, not the playback zone.
            private Date date = new Date();
            private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only selections reported as clicks reach showHint. Non-click selections, such as
                // those following setSelectedCalendarTime, are ignored, so they do not loop back
                // into showHint.
                if (!isClick) {
                    return;
                }
                date.setTime(calendar.getTimeInMillis());
                showHint(simpleDateFormat.format(date), 1);
            }
        });

        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                // Clicks on days without a scheme show a no-data toast instead.
                if (!calendar.hasScheme()) {
                    ToastUtils.show(activity.getString(R.string.the_day_no_found_data));
                }
            }
        });
    }

    private void initPlayerViews() {

        // Looks up its own view, so it can run before the record-time fields below are assigned.
        fixRecordTimeTextSize();

        playerLayout = rootView.findViewById(R.id.layout_portrait_player);
        recordTimeIcon = rootView.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = rootView.findViewById(R.id.view_phone_video_record_time_text);
        recordClockLayout = rootView.findViewById(R.id.layout_record_clock);

        muteIcon = rootView.findViewById(R.id.view_sound_mute);
        fullscreenIcon = rootView.findViewById(R.id.view_open_fullscreen);

        // Touches on the player surface go to the activity's listener, not to this presenter's
        // onTouch.
        playerLayout.setPlayerLayerOnTouchListener(activity.getTouchListener());
        playerLayout.showLoading();

        muteIcon.setOnTouchListener(this);
        fullscreenIcon.setOnTouchListener(this);

        playerLayout.getFailedView().setOnClickListener(this);
        recordClockLayout.setOnClickListener(this);

        networkSpeedText = rootView.findViewById(R.id.view_network_speed);
    }

    private void initSnapshotView() {
        snapTextureView = rootView.findViewById(R.id.view_snap_picture_animation);
        snapTextureView.setOnTouchListener(this);

        // GONE removes the refresh control from the layout entirely on this screen.
        rootView.findViewById(R.id.view_message_refresh).setVisibility(View.GONE);
    }

    private void initSpeedOptions() {
        // Clearing first keeps repeated initialisation from duplicating options. The values must
        // stay matchable by updateSpeedIcon's tolerance check.
        speedOptions.clear();
        speedOptions.add(new OptionItem("1/8X", 0.125f, R.drawable.camera_multiple_icon_x0_125_selector));
        speedOptions.add(new OptionItem("1/4X", 0.25f, R.drawable.camera_multiple_icon_x0_25_selector));
        speedOptions.add(new OptionItem("1/2X", 0.5f, R.drawable.camera_multiple_icon_x0_5_selector));
        speedOptions.add(new OptionItem("1X", 1.0f, R.drawable.camera_multiple_icon_x1_selector));
        speedOptions.add(new OptionItem("2X", 2.f, R.drawable.camera_multiple_icon_x2_selector));
        speedOptions.add(new OptionItem("4X", 4.f, R.drawable.camera_multiple_icon_x4_selector));
        speedOptions.add(new OptionItem("8X", 8.f, R.drawable.camera_multiple_icon_x8_selector));
        speedOptions.add(new OptionItem("16X", 16.f, R.drawable.camera_multiple_icon_x16_selector));

        speedListView = rootView.findViewById(R.id.view_video_speed_options);
        speedListView.setSpeedInfoList(speedOptions);
        speedListView.setOnSelectedChangeListener(new HorizontalListView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(int index, Object value) {
                pvrEntry.setSelected(false);
                speedListView.setVisibility(View.INVISIBLE);
                // Speed changes are refused with a toast until the first frame is rendered. The
                // icon changes only when the helper accepts the new rate, so a rejected speed
                // leaves the old icon.
                if (playback.isFirstFrameRendered()) {
                    OptionItem optionItem = (OptionItem) value;
                    if (playback.setPlaybackSpeed(optionItem.getValue())) {
                        pvrEntry.setIcon(optionItem.getIconRes());
                    }
                } else {
                    ToastUtils.show(activity.getString(R.string.hint_multiple_switch_failed));
                }
            }
        });
    }

    private void setFullScreenWindow() {
        // Clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, makes the system UI visible and shows
        // the action bar if there is one, giving the portrait layout its normal window chrome.
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Invisible views never consume touches, so a hidden snapshot thumbnail cannot open the
        // gallery.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Popups close on any touch except the touched view itself and the resolution control.
        playerLayout.dismissPopupsExcept(view, new int[]{R.id.view_resolution});
        if (view == muteIcon) {
            return handleMuteTouch(motionEvent);
        } else if (view == playEntry) {
            return handlePlayerTouch(motionEvent);
        } else if (view == snapTextureView) {
            return handleSnapshotTouch(motionEvent);
        } else if (view == fullscreenIcon) {
            return handleFullscreenTouch(motionEvent);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private void relayoutPlayerView() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)playerLayout.getLayoutParams();
        String dimensionRatio = layoutParams.dimensionRatio;
        int ratioWidth = 16;
        int ratioHeight = 9;
        int playerLayoutWidth = 0;
        int playerLayoutHeight = 0;
        // Only an "H," ratio of the form width:height is accepted; anything else logs and leaves
        // the wrapper as it is. Integer.parseInt throws NumberFormatException for a non-numeric
        // part, and this method does not catch it. A zero part logs and returns.
        if (!TextUtils.isEmpty(dimensionRatio) && dimensionRatio.contains("H,")) {
            String ratio[] = dimensionRatio.replace("H,", "").trim().split(":");
            if (ratio != null && 2 == ratio.length) {
                ratioWidth = Integer.parseInt(ratio[0]);
                ratioHeight = Integer.parseInt(ratio[1]);

                if (0 == ratioWidth || 0 == ratioHeight) {
                    Log.e(LOG_TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + dimensionRatio + "]");
                    return;
                }
            } else {
                Log.e(LOG_TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + dimensionRatio + "]");
                return;
            }
        } else {
            Log.e(LOG_TAG, "relayoutPlayerView invalid dimensionRatio: [" + dimensionRatio + "]");
            return;
        }
        Resources resources = activity.getResources();
        playerLayoutWidth = resources.getDisplayMetrics().widthPixels;
        // Height follows the screen width and the parsed ratio. For example, a 1080 px screen with
        // "H,2:1" gives 1080 * 1 / 2 = 540.
        playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;
        FrameLayout playerWrapperLayout = activity.getPlayerView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerWrapperLayout.getLayoutParams();
        // The title height is read here, so adjustTitleHeight must already have set it.
        params.topMargin = titleLayout.getLayoutParams().height;
        if (16 == ratioWidth && 9 == ratioHeight) {
            params.width = playerLayoutWidth;
            params.height = playerLayoutHeight;
            params.leftMargin = params.rightMargin = 0;
        } else {
            // keep a 16:9 player centered horizontally
            params.height = playerLayoutHeight;
            // Continuing the 2:1 example, the width is 16 * 540 / 9 = 960 and each side margin is
            // (1080 - 960) / 2 = 60. A ratio taller than 16:9 makes the width exceed the screen
            // and the margins negative.
            params.width = 16 * playerLayoutHeight / 9;
            params.leftMargin = params.rightMargin = (playerLayoutWidth - params.width) / 2;
        }

        Logger.info(LOG_TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight
                + ", playerLayoutWidth: " + playerLayoutWidth + ", playerLayoutHeight: " + playerLayoutHeight
                + ", params.width: " + params.width + ", params.height: " + params.height
        );
        playerWrapperLayout.setLayoutParams(params);
        // The player layout is attached to the wrapper only after its new size and margins are
        // set.
        playerLayout.attachPlayerView(playerWrapperLayout);
    }

    @Override
    public void onResume() {
        // The flag is set first, so the ruler listener is live while the views below are
        // refreshed. disableAllEntries resets the controls before updateControlsState recomputes
        // them from the player state.
        resumed = true;
        disableAllEntries();
        updateRecordClock();
        updateMuteState();
        updateControlsState();
        refreshDateSelection();
        updatePlayerTimeAndDate();
        updateSpeedIcon();
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onPause() {
        // A second pause does nothing. The capture is cancelled and its animation surface hidden,
        // so no snapshot animation outlives the visible screen.
        if (!resumed) {
            return;
        }
        resumed = false;

        if (screenshotTask != null) {
            screenshotTask.cancel();
            snapTextureView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        if (!started) {
            return;
        }
        started = false;
        // Saves the date list's scroll state for refreshDateSelection to restore after the next
        // resume.
        if (dateList.getLayoutManager() != null) {
            listState = dateList.getLayoutManager().onSaveInstanceState();
        }
    }

}
