/*
 * Shows a camera's cloud recordings on a remote-driven screen: one day's clips appear in a grid
 * and play in a texture view, windowed or full screen. initUI builds the player and starts
 * updateMonthData, which collects the days that may hold recordings. requestLastRecordList then
 * picks the newest day, and getSelectTimeRecordList queries that day's clips through
 * timeItemRequestHelper. The response callback fills the grid and plays the first clip. While a
 * clip plays, a self-reposting handler message refreshes progress once a second and moves to the
 * next clip near the end. D-pad left and right change a pending seekTime that is applied when the
 * key is released; onStart and onStop start and stop playback with the activity's visibility.
 */
package com.zennetra.picamera.cloudvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.sky.clientcommon.MLog;
import com.sky.shadowui.WeakReferenceHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.MonthRecordFlagsInfo;
import com.zennetra.picamera.callback.OnItemClickListener;
import com.zennetra.picamera.camera.AliPlayerOnErrorAction;
import com.zennetra.picamera.camera.view.SkyPlayView;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.PanelResponse2;
import com.zennetra.picamera.iotdevice.ipc.CommonDevice_JCO;
import com.zennetra.picamera.iotdevice.ipc.IOTDeviceFactory;
import com.zennetra.picamera.listener.OnDisMissListener;
import com.zennetra.picamera.pvr.PVRRecordVideoAdapter;
import com.zennetra.picamera.pvr.PVRTimeItem;
import com.zennetra.picamera.pvr.SelectTimeDialog;
import com.zennetra.picamera.pvr.SkyMediaPlayMenuView;
import com.zennetra.picamera.pvr.VideoTimeItemRequestHelper;
import com.zennetra.picamera.utils.AliTimeUtils;
import com.zennetra.picamera.utils.SkyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements IHandlerCallback so the WeakReferenceHandler below delivers its messages to
 * handleMessage. The fields hold the player, the bound views, the candidate day list, and the
 * state of the current seek run.
 */
public class CloudRecordVideoActivity extends BaseActivity implements WeakReferenceHandler.IHandlerCallback{
    private static final String TAG = CloudRecordVideoActivity.class.getSimpleName();
    /**
     * Period of the progress refresh loop. It is also the quiet time after the last seek key press
     * before refreshing resumes.
     */
    private static final int SHOW_SEEK_BAR_DELAY = 1000;
    private static final int MSG_RESTART_PLAYER = 1;
    /**
     * While a clip plays, exactly one message of this kind is meant to be pending. Each
     * showSeekTime reposts it, and every place that restarts the loop removes the pending one
     * first.
     */
    private static final int MSG_START_FRESH_SEEKBAR = 105;

    // 根据时间查询录像文件时，每页查询条数
    public static final int MESSAGE_PAGE_SIZE = 100;
    /**
     * Created in initUI and set to null in onDestroy, which is why most methods check for null
     * before using it.
     */
    private AliHLSPlayerHelper player = null;
    private SkyPlayView playerView;
    private TextView cameraName;
    private VerticalGridView verticalGridView;
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    private TextView noTipsView;
    /**
     * Single worker thread that the request helper obtains through getExecutorService for its
     * blocking queries. It is shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    private View recordTimeLayout;
    private ImageView timeIcon;
    private TextView currentTimeView;
    private SkyMediaPlayMenuView skyMediaPlayMenuView;
    private PVRRecordVideoAdapter pvrRecordVideoAdapter;
    private SelectTimeDialog selectTimeDialog;
    private View videoLayout;
    /**
     * Start times of candidate days. They are sorted newest-first in place by
     * requestLastRecordList, and SelectTimeDialog indexes into this same list object.
     */
    private List<Long> dateList = new ArrayList<>();
    /**
     * Counts month queries that have answered, whether they succeeded or failed. It is compared
     * with the number of months requested to detect the last answer.
     */
    private int monthIndex = 0;
    /**
     * Set once the user picks a day in the dialog, so that month answers arriving later do not
     * replace that choice with the newest day.
     */
    private boolean isDateSelected = false;
    private boolean isFullScreen = false;
    /**
     * Target position in milliseconds within the current clip; −1 means no baseline yet. The
     * refresh loop overwrites it with the live position every tick.
     */
    protected long seekTime = -1;
    /**
     * True from the first seek key press until the matching left or right key is released.
     */
    private boolean mIsSeek = false;
    /**
     * Step size of the latest seek press; processActionUp resets it to 0.
     */
    protected int mSpeed = 0;
    /**
     * Number of seek presses in the current run, which controls acceleration.
     */
    protected int mDownCount = 0;
    protected static final int INIT_SPEED = 10 * 1000; // 每次seek的时长
    protected static final int SPEED_ACCELERATION = 500; // 加速度
    protected static final int INIT_COUNT = 3; // 后几次开始加速

    /**
     * 刷新回调
     */
    private VideoTimeItemRequestHelper.VideoTimeItemResponseCallback callback = new VideoTimeItemRequestHelper.VideoTimeItemResponseCallback<PVRTimeItem>() {

        // Runs on the main thread because isPostToMainThread returns true. A non-empty result gets
        // a fresh adapter each time, replacing the previous grid and its click listener.
        @Override
        public void onSuccess(String date, int i, List<PVRTimeItem> data) {
            if (data != null && data.size() > 0) {
                noTipsView.setVisibility(View.GONE);
                // The list is reversed in place before it is shown. Item 0 after reversal is the
                // one auto-played and selected below.
                Collections.reverse(data);
                pvrRecordVideoAdapter = new PVRRecordVideoAdapter(CloudRecordVideoActivity.this, data);
                verticalGridView.setAdapter(pvrRecordVideoAdapter);
                pvrRecordVideoAdapter.notifyDataSetChanged();
                pvrRecordVideoAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, int position) {
                        // Reads from the adapter's list, the same list object passed in, so the
                        // position maps to the row that was clicked.
                        PVRTimeItem pvrTimeItem = pvrRecordVideoAdapter.getPVRTimeItemList().get(position);
                        pvrRecordVideoAdapter.setSelection(position);
                        startPlay(pvrTimeItem);
                    }
                });
                PVRTimeItem pvrTimeItem = data.get(0);
                startPlay(pvrTimeItem);
                pvrRecordVideoAdapter.setSelection(0);

            } else {
                // The visible tip also makes clicks on the video area do nothing (see initUI)
                // until a later non-empty result hides it.
                noTipsView.setVisibility(View.VISIBLE);
                SkyToast.showToast(CloudRecordVideoActivity.this, "没有找到对应的录像");
            }
        }

        @Override
        public void onFailed(String dateText, int type, int errorCode, String errorMsg) {
            // Failure is only logged, so the grid keeps whatever it showed before.
            MLog.d(TAG, "errorMsg =" + errorMsg);
        }

        @Override
        public boolean isPostToMainThread() {
            return true;
        }
    };

    /**
     * The helper runs queryTimeItemListSync on the executor above and reports the result to
     * callback.
     */
    private VideoTimeItemRequestHelper<PVRTimeItem> timeItemRequestHelper = new VideoTimeItemRequestHelper(new VideoTimeItemRequestHelper.Callback<PVRTimeItem>(){
        @Override
        public ExecutorService getExecutorService() {
            return executorService;
        }

        @Override
        public void updateVideoDataManager(String calendar, List<PVRTimeItem> pvrTimeItems) {
            // Asks the player's data manager for the cloud file list of that calendar day; the
            // returned value is not used here.
            if (player !=null && pvrTimeItems != null) {
                player.getVideoDataManager().getCloudRecordFileTimeItemList(calendar);
            }
        }

        @Override
        public ApiResponse<List<PVRTimeItem>> queryTimeItemListSync(String calendar, int page) {

            // Converts each CloudRecordFileTimeItem into a PVRTimeItem with the same start, end
            // and file name, and copies over the code and message. With no player it returns an
            // ApiResponse with nothing set.
            if (player != null) {
                ApiResponse<List<CloudRecordFileTimeItem>> cloudRecordFileTimeItems = player.queryCloudTimeItemListSync(calendar, page);
                List<PVRTimeItem> pvrTimeItemList = new ArrayList<>();
                for (CloudRecordFileTimeItem cloudRecordFileTimeItem:cloudRecordFileTimeItems.getData()) {
                    PVRTimeItem pvrTimeItem = new PVRTimeItem(cloudRecordFileTimeItem.getStartTime(), cloudRecordFileTimeItem.getEndTime());
                    pvrTimeItem.setFileName(cloudRecordFileTimeItem.getData().getFileName());
                    pvrTimeItemList.add(pvrTimeItem);
                }
                ApiResponse<List<PVRTimeItem>> pvrTimeItemResp = new ApiResponse<>();
                pvrTimeItemResp.setData(pvrTimeItemList);
                pvrTimeItemResp.setCode(cloudRecordFileTimeItems.getCode());
                pvrTimeItemResp.setMessage(cloudRecordFileTimeItems.getMessage());
                return pvrTimeItemResp;
            }
            return new ApiResponse<>();
        }
    });

    /**
     * Opens the screen with −1 for both begin time and message id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        CloudRecordVideoActivity.start(context, cameraInfo, -1, -1);
    }

    /**
     * initUI reads extra_iot_id to look the camera up in the device store.
     */
    public static void start(Context context, CameraInfo cameraInfo, long beginTime, long messageId) {
        Intent intent = new Intent(context, CloudRecordVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_player_begin_time", beginTime);
        intent.putExtra("extra_message_id", messageId);
        context.startActivity(intent);
    }

    /**
     * Only sets the layout. onStart uses playerView and player, so initUI must already have bound
     * them by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvr_record_video);
    }

    /**
     * Keeps the screen on while visible and shrinks the view back to its default layout. It
     * reattaches listeners and replays the selected clip. onStop undoes each of these steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MLog.d(TAG, "onStart");
        playerView.restoreToDefaultLayout();
        registerPlayerListener();
        resumePlayer();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only mutes; stopping the player is left to onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setMute(true);
        }
    }

    /**
     * Removing the refresh message ends the once-a-second loop, so showSeekTime does not poll a
     * stopped player.
     */
    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MLog.d(TAG, "onStop");
        unregisterPlayerListener();
        stopPlayer();
        handler.removeMessages(MSG_START_FRESH_SEEKBAR);
    }

    /**
     * The completion listener is dropped before stop so that nothing advances the selection while
     * stopped. The player object is kept so onStart can resume with it.
     */
    private void stopPlayer() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.setMute(true);
        }
        player.setOnCompletionListener(null);
        player.stop();
        player.clearTextureView();
    }

    /**
     * After release the player is null and the executor accepts no new queries, so no more
     * time-item requests can run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        executorService.shutdown();
    }

    /**
     * 注册播放监听器
     */
    private void registerPlayerListener() {
        // Clears the first-frame and prepared listeners and installs error and state handlers
        // whose bodies do nothing.
        if (player == null) {
            return;
        }

        player.setOnRenderedFirstFrameListener(null);

        player.setOnPreparedListener(null);

        player.setPlayerOnErrorAction(new AliPlayerOnErrorAction() {
            @Override
            public void tryRestartPlayer(PlayerException playerException, long playerCurrentPos) {
            }

            @Override
            public void onFatalError(PlayerException playerException) {
            }
        });
        player.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int newState) {
            }
        });
    }

    /**
     * 恢复播放
     */
    private void resumePlayer() {
        // Sets the completion listener and restarts the selected clip. onStart calls it after
        // registerPlayerListener, and stopPlayer later removes the listener again.
        if (player == null) {
            return;
        }

        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                MLog.d(TAG, " onCompletion !!");
                // The adapter is read and changed only on the UI thread. At the last clip the
                // index check fails and playback simply ends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int selection = pvrRecordVideoAdapter.getSelection() + 1;
                        MLog.d(TAG, " onCompletion !!selection = " + selection);
                        if (selection < pvrRecordVideoAdapter.getPVRTimeItemList().size()) {
                            playSelectionItem(selection);
                        }
                    }
                });
            }
        });
        // 重新播放当前选中的录像
        if (pvrRecordVideoAdapter != null) {
            // On the first onStart the adapter is still null, because the day query has not
            // answered yet. Later starts replay the selected clip through startPlay.
            startPlay(pvrRecordVideoAdapter.getPVRTimeItemList().get(pvrRecordVideoAdapter.getSelection()));
        }
    }

    /**
     * Selects and plays the clip at the given index. Callers check that the index is below the
     * list size.
     */
    private void playSelectionItem(int selection) {
        PVRTimeItem pvrTimeItem = pvrRecordVideoAdapter.getPVRTimeItemList().get(selection);
        MLog.d(TAG, "onCompletion pvrTimeItem=" + pvrTimeItem.getStartTime());
        pvrRecordVideoAdapter.setSelection(selection);
        startPlay(pvrTimeItem);
    }

    /**
     * 注销播放监听器
     */
    private void unregisterPlayerListener() {
        // Clears the four listeners that registerPlayerListener set. The completion listener is
        // cleared in stopPlayer instead.
        if (player == null) {
            return;
        }
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerOnErrorAction(null);
        player.setOnPlayerStateChangedListener(null);
    }

    /**
     * Binds the views and wires the click, focus and menu handlers. It builds the player for the
     * camera whose iot id arrived in the intent, then starts loading the day list.
     */
    @Override
    protected void initUI() {
        isFullScreen = false;
        cameraName = findViewById(R.id.camera_name);
        noTipsView = findViewById(R.id.no_video_tips);
        playerView = findViewById(R.id.play_view);
        verticalGridView = findViewById(R.id.short_video_title_listview);
        recordTimeLayout = findViewById(R.id.record_time_layout);
        timeIcon = findViewById(R.id.time_icon);
        currentTimeView = findViewById(R.id.record_time);
        skyMediaPlayMenuView = findViewById(R.id.media_play_menu_view);
        videoLayout = findViewById(R.id.video_layout);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the no-recording tip is visible, clicks are ignored, so full screen is
                // never entered with nothing to play.
                if (noTipsView.getVisibility() == View.VISIBLE) {
                    return;
                }
                handleClick();
            }
        });
        // Negative spacing makes adjacent grid rows overlap by the lazydimen_30 dimension.
        verticalGridView.setVerticalSpacing(-getResources().getDimensionPixelOffset(R.dimen.lazydimen_30));
        // 初始化播放器
        String deviceId = getIntent().getStringExtra("extra_iot_id");
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(deviceId);
        cameraName.setText(cameraInfo.getNickName());
        // init runs before the texture view is attached, and getCameraInfo is later used by
        // updateMonthData.
        player = new AliHLSPlayerHelper(this, cameraInfo);
        player.init();
        player.setTextureView(playerView);

        recordTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeView();
            }
        });
        recordTimeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    timeIcon.setImageResource(R.drawable.news_calendar_selected);
                    currentTimeView.setTextColor(getResources().getColor(R.color.name_red));
                } else {
                    timeIcon.setImageResource(R.drawable.news_calendar_normal);
                    currentTimeView.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        // Previous and next move the selection by one and switch to full screen. At index 0, or at
        // itemCount − 1, only a toast is shown. For example, selection 3 with previous plays and
        // selects item 2.
        skyMediaPlayMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.play_last_btn:
                        int selection = pvrRecordVideoAdapter.getSelection();
                        if (selection == 0) {
                            SkyToast.showToast(CloudRecordVideoActivity.this, "已经是第一个");
                            return;
                        }
                        selection--;
                        PVRTimeItem pvrTimeItem = pvrRecordVideoAdapter.getPVRTimeItemList().get(selection);
                        startPlay(pvrTimeItem);
                        pvrRecordVideoAdapter.setSelection(selection);
                        showFullScreenVideo();
                        break;
                    case R.id.play_next_btn:
                        int nextSelection = pvrRecordVideoAdapter.getSelection();
                        if (nextSelection == pvrRecordVideoAdapter.getItemCount() - 1) {
                            SkyToast.showToast(CloudRecordVideoActivity.this, "已经是最后一个");
                            return;
                        }
                        nextSelection ++;
                        PVRTimeItem nextTimeItem = pvrRecordVideoAdapter.getPVRTimeItemList().get(nextSelection);
                        startPlay(nextTimeItem);
                        pvrRecordVideoAdapter.setSelection(nextSelection);
                        showFullScreenVideo();
                        break;
                    // Toggles on the player's isPlaying field: playing pauses and shows the pause
                    // menu; otherwise it resumes and hides the menu.
                    case R.id.play_btn:
                        if (player.isPlaying) {
                            player.pause();
                            skyMediaPlayMenuView.showPauseMenu();
                        } else {
                            player.start();
                            skyMediaPlayMenuView.showPlayBtn(true);
                            skyMediaPlayMenuView.hideMenu();
                        }
                        break;
                }
            }
        });
        // Any exception from building the day list is printed and the screen stays open without
        // clips.
        try {
            updateMonthData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In full screen a click toggles pause and resume, the same as the play button; in the window
     * a click enlarges the video instead.
     */
    private void handleClick() {
        if (isFullScreen) {
            if (player.isPlaying) {
                player.pause();
                skyMediaPlayMenuView.showPauseMenu();
            } else {
                player.start();
                skyMediaPlayMenuView.showPlayBtn(true);
                skyMediaPlayMenuView.hideMenu();
            }
        } else {
            showFullScreenVideo();
        }
    }

    private void showSelectTimeView() {
        // The dialog is built once and keeps the list object passed here. Later additions and
        // in-place sorting show up in it, but a new list assigned to dateList would not.
        if (selectTimeDialog == null) {
            selectTimeDialog= new SelectTimeDialog(CloudRecordVideoActivity.this, dateList, 0);
            selectTimeDialog.setOnDisMissListener(new OnDisMissListener() {
                @Override
                public void onDismiss(int position) {
                    // The dismissed position indexes dateList. Out-of-range positions are ignored,
                    // and a valid one marks the day as user-chosen and queries it.
                    if (dateList != null && dateList.size() > position) {
                        isDateSelected = true;
                        long startTime = dateList.get(position);
                        getSelectTimeRecordList(startTime);
                    }
                }
            });
        }
        selectTimeDialog.show();
    }

    /**
     * Samples five instants at 50, 30 and 10 days before now and 10 and 30 days after. Each is
     * converted to the player's local date text, then to month text. The TreeSet removes duplicate
     * months and orders them by string, typically leaving three or four months.
     */
    private void updateMonthData() {
        this.dateList = new ArrayList<>();
        monthIndex = 0;
        BaseIOTDevice baseDevice = IOTDeviceFactory.createIOTDevice(player.getCameraInfo());
        // For this device type no month query is made: every day of each sampled month up to now
        // becomes a candidate, and the newest is queried at once.
        if (baseDevice instanceof CommonDevice_JCO) {
            // 从50天前开始，每隔20天取一次所在月份
            long currentTime = Calendar.getInstance().getTime().getTime() - 4320000000L;
            Set<String> stringSet = new TreeSet<>();
            for(int i = 0; i < 90; i += 20) {
                stringSet.add(AliTimeUtils.dateText2MonthText(player.format2LocalDateText(currentTime + i *
                        86400000L)));
            }
            Iterator<String> it = stringSet.iterator();
            while (it.hasNext()) {
                String month = it.next();
                // Yields the day start times of that month in the device's default time zone.
                long[] dateTimes = AliTimeUtils.getDateTimes(month, TimeZone.getDefault());
                for (long dateTime : dateTimes) {
                    // Months reach up to 31 days ahead, so days later than now are dropped here.
                    if (dateTime <= System.currentTimeMillis()) {
                        this.dateList.add(dateTime);
                    }
                }
            }
            requestLastRecordList();
        } else {
            // 从50天前开始，每隔20天取一次所在月份
            long currentTime = Calendar.getInstance().getTime().getTime() - 4320000000L;
            // Other device types send one asynchronous query per distinct month. The set size lets
            // each answer tell whether it is the last.
            Set<String> stringSet = new TreeSet<>();
            for(int i = 0; i < 90; i += 20) {
                stringSet.add(AliTimeUtils.dateText2MonthText(player.format2LocalDateText(currentTime + i *
                        86400000L)));
            }
            Iterator<String> iterator = stringSet.iterator();
            while (iterator.hasNext()) {
                String month = iterator.next();
                requestMonthDate(month, stringSet.size());
            }
        }
    }

    /**
     * Asks the device for the month's recording flags and appends the days it reports to dateList.
     * With no device from the factory nothing is sent, so monthIndex never reaches size.
     */
    private void requestMonthDate(final String month, final int size) {
        DeviceInfo2 deviceInfo = player.getCameraInfo().getAliDeviceInfo();
        BaseIOTDevice baseDevice = IOTDeviceFactory.createIOTDevice(deviceInfo.getProductKey(),
                deviceInfo.getIotId());
        if (baseDevice != null) {
            // Answers arrive on the main thread because isPostToMainThread is true, so dateList
            // and monthIndex are touched only there.
            baseDevice.queryCloudMonthRecord(month, new ObjectPanelCallback<MonthRecordFlagsInfo>() {
                @Override
                public Class<?> getDataType() {
                    return long[].class;
                }

                @Override
                public void onResponse(PanelObjectResponse<MonthRecordFlagsInfo> response) {
                    MLog.d(TAG, "requestMonthDate month: " + month + ", code: " + response.getCode() +
                            ", getParseMessage: " + response.getParseDataMessage());
                    // Counting failures too keeps one failed month from blocking completion. For
                    // example, with size 3 the third answer, of any code, triggers the check
                    // below.
                    monthIndex++;
                    if (200 == response.getCode()) {
                        // Only a 200 answer adds that month's days, in the default time zone.
                        for (long dateTime: response.getData().getDateTimes(TimeZone.getDefault())) {
                            dateList.add(dateTime);
                        }
                        MLog.d(TAG, "requestMonthDate month: " + month + ", flags: " + response.getData().
                                getRecordFlags() + ", dateList size: " + dateList.size());
                    } else {
                        MLog.d(TAG, "requestMonthDate error month: " + month);
                    }
                    // Once every month has answered, the list is sorted and the newest day is
                    // queried once, unless the user has already chosen a day.
                    if (isStartedState() && monthIndex == size) {
                        if (dateList.size() > 0) {
                            if (!isDateSelected) {
                                requestLastRecordList();
                            }
                        } else {
                            // No month reported any day, so the no-recording tip is shown and
                            // nothing is queried.
                            noTipsView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public boolean isPostToMainThread() {
                    return true;
                }
            });
        }
    }

    /**
     * Requires a non-empty dateList. It sorts newest-first in place, so [day1, day3, day2] becomes
     * [day3, day2, day1], and then queries day3.
     */
    private void requestLastRecordList() {
        Collections.sort(dateList, new Comparator<Long>() {
            public int compare(Long compareTimes1, Long compareTimes2) {
                // 排序（按日期时间降序排列）
                if (compareTimes1 > compareTimes2) {
                    return -1;
                } else if (compareTimes1 < compareTimes2){
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        long startTime = dateList.get(0);
        getSelectTimeRecordList(startTime);
    }
    /**
     * The query and the player use the player's local date text, while the label uses yyyy-MM-dd
     * in the device's default zone. The player's calendar is set before the query starts, and each
     * page asks for MESSAGE_PAGE_SIZE − 1, that is 99, items.
     */
    private void getSelectTimeRecordList(long startTime) {
        String selectCalendar = player.format2LocalDateText(startTime);
        SimpleDateFormat yearMonthDay = new SimpleDateFormat("yyyy-MM-dd");
        currentTimeView.setText(yearMonthDay.format(startTime));
        player.setCurrentCalendarTime(selectCalendar);
        timeItemRequestHelper.queryTimeItemList(selectCalendar, MESSAGE_PAGE_SIZE - 1, callback);
    }

    /**
     * 播放录像片段
     * @param pvrTimeItem
     */
    private void startPlay(PVRTimeItem pvrTimeItem) {
        // Sets the progress range from the clip's start and end, starts it, and restarts the
        // refresh loop immediately. Any exception is printed and playback state is left as it was.
        try {
            skyMediaPlayMenuView.setTotalTime(pvrTimeItem.getStartTime(), pvrTimeItem.getEndTime());
            player.start(pvrTimeItem);
            handler.removeMessages(MSG_START_FRESH_SEEKBAR);
            handler.sendEmptyMessage(MSG_START_FRESH_SEEKBAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示播放时间
    private void showSeekTime() {
        // Runs once a second. When the remaining time, end − start minus position, drops below
        // 5000 ms it moves on early. For example, a 60,000 ms clip at position 56,000 leaves 4,000
        // and the next clip starts.
        seekTime = player.getCurrentPosition();
        int currentPosition = pvrRecordVideoAdapter.getSelection();
        long duration = pvrRecordVideoAdapter.getPVRTimeItemList().get(currentPosition).getEndTime()-pvrRecordVideoAdapter.getPVRTimeItemList().get(currentPosition).getStartTime();
        MLog.d(TAG, "seekTime =" + seekTime + "end - seekTime=" + (duration-seekTime));
        if (duration - seekTime < 5000) {
            //进入下一个视频段播放
            int selection = currentPosition + 1;
            MLog.d(TAG, " onCompletion !!selection = " + selection);
            if (selection < pvrRecordVideoAdapter.getPVRTimeItemList().size()) {
                playSelectionItem(selection);
            }
        }
        // A negative position is not shown, but the loop is still rescheduled below.
        if (seekTime >= 0) {
            skyMediaPlayMenuView.setSecondaryProgress(seekTime);
            skyMediaPlayMenuView.setProgress(seekTime);
        }
        Message message = handler.obtainMessage(MSG_START_FRESH_SEEKBAR);
        handler.sendMessageDelayed(message, SHOW_SEEK_BAR_DELAY);
    }

    /**
     * Dispatches handler messages on the main thread. The refresh message runs one progress tick.
     * The restart message restarts the player only while the activity is started and the player
     * reports a restart state, and then restarts the refresh loop.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_FRESH_SEEKBAR:
                showSeekTime();
                break;
            case MSG_RESTART_PLAYER:
                MLog.d(TAG, "MSG_RESTART_PLAYER");
                if (isStartedState()) {
                    if (player.isOnRestartState()) {
                        MLog.d(TAG, "player.restart()");
                        player.restart();

                        // 开始刷新进度条
                        handler.removeMessages(MSG_START_FRESH_SEEKBAR);
                        handler.sendEmptyMessage(MSG_START_FRESH_SEEKBAR);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns processActionDown's result directly for press events, so super is consulted only for
     * other actions.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        int action = event.getAction();
        MLog.d(TAG, "onKeyDown event" + event);
        if (action == KeyEvent.ACTION_DOWN) {
            return processActionDown(event, keyCode);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Release events go to processActionUp, which only consumes the end of a left or right seek
     * run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        int action = event.getAction();
        if (action == KeyEvent.ACTION_UP) {
            return processActionUp(event, keyCode);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Ends a seek run and resets the speed and press count. A forward run is not applied when its
     * target is behind the live position or within 1000 ms of it. For example, with seekTime
     * 30,500 and position 30,000 the gap is 500 and the player keeps running.
     */
    private boolean processActionUp(KeyEvent event, int keyCode) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && mIsSeek) {
            mIsSeek = false;
            mSpeed = 0;
            mDownCount = 0;
            if (player != null) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // fastForward  maybe fast to end，little seek may dismatch
                    boolean isFastForwardFlag = (Math.abs(seekTime - player.getCurrentPosition()) <= 1000)
                            || (seekTime < player.getCurrentPosition());
                    if (isFastForwardFlag) return true;
                }
                // A target of 0 is applied here; only a missing baseline (−1) is skipped.
                if (seekTime >= 0){
                    // Moves the progress bars to the target and resumes playback after the jump.
                    player.seekTo(seekTime);
                    MLog.d("super_hw", "processActionUp to seek, mSeekTime:" + seekTime);
                    skyMediaPlayMenuView.setProgress(seekTime);
                    skyMediaPlayMenuView.setSecondaryProgress(seekTime);
                    player.start();
                 }
            }
            return true;
        }
        return false;
    }

    /**
     * In full screen: left and right seek unless the pause menu is up; BACK hides the menu or else
     * returns to the window; MENU toggles the seek menu. In the window only BACK is consumed,
     * closing the screen.
     */
    private boolean processActionDown(KeyEvent event, int keyCode) {
            boolean result = false;
            if (isFullScreen) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (!skyMediaPlayMenuView.isPauseMenu()) {
                            if (handleSeekKey(false)) {
                                result = true;
                            }
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!skyMediaPlayMenuView.isPauseMenu()) {
                            if (handleSeekKey(true)) {
                                result = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (skyMediaPlayMenuView.isMenuShow()) {
                            result = true;
                            skyMediaPlayMenuView.hideMenu();
                        } else {
                            result = true;
                            showWindowVideo();
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                       result = true;
                       if (skyMediaPlayMenuView.isMenuShow()) {
                           skyMediaPlayMenuView.hideMenu();
                       } else {
                           skyMediaPlayMenuView.showSeekMenu();
                       }
                        break;
                    default:
                        break;
                }
            } else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        result = true;
                        finish();
                        break;
                    default:
                        break;
                }
            }

        return result;
    }

    /**
     * Returns true only in full screen, after moving seekTime one step and showing the seek menu.
     */
    private boolean handleSeekKey(boolean isFastForward) {
        boolean isPlaying = false;
        if (isFullScreen) {
            isPlaying = true;
            seek(isFastForward);
            skyMediaPlayMenuView.showSeekMenu();
        }
        return  isPlaying;
    }

    /**
     * Takes the live position as the baseline if there is none. The first press of a run stops
     * refreshing so the tick cannot overwrite seekTime, and each press pushes the next refresh
     * 1000 ms past itself.
     */
    private void seek(boolean isFastForward) {
        if (player == null) {
            return;
        }
        if (seekTime == -1) {
            seekTime = player.getCurrentPosition();
        }
        if (!mIsSeek) {
            handler.removeMessages(MSG_START_FRESH_SEEKBAR);
            mIsSeek = true;
        }
        // 0: 按初始速度seek
        advanceAndRetreat(0, isFastForward);
        skyMediaPlayMenuView.setProgress(seekTime);
        handler.removeMessages(MSG_START_FRESH_SEEKBAR);
        handler.sendEmptyMessageDelayed(MSG_START_FRESH_SEEKBAR, SHOW_SEEK_BAR_DELAY);
    }

    /**
     * Action 0 sets an accelerating step and counts the press; action 1 resets both. Either way
     * seekTime is then moved by the resulting step. seek always passes 0.
     */
    public void advanceAndRetreat(int action, boolean isFastForword) {
        MLog.d(TAG, "advanceAndRetreat..,mSeekTime:" + seekTime);
        switch (action) {
            case 0: // 加速seek
                // Presses 1 to 3 (mDownCount 0 to 2) step 10,000. From press 4 the step is
                // 10,000 + (mDownCount − 2) × 500: press 4 gives 10,500, press 5 gives 11,000.
                if (mDownCount < INIT_COUNT) {
                    mSpeed = INIT_SPEED;
                } else {
                    long duration = player != null ? player.getDuration() : 0;
                    mSpeed = INIT_SPEED + (mDownCount - INIT_COUNT + 1) * SPEED_ACCELERATION;
                }
                // Counts presses in the current run; processActionUp resets it when the key is
                // released.
                mDownCount ++;

                break;
            case 1: // 停止seek
                mDownCount = 0;
                mSpeed = 0;
                break;
            default:
                break;
        }
        computeSeekTimeAble(isFastForword);
    }

    /**
     * Moves seekTime by mSpeed within the clip. Forward stops at duration − 10,000 and never
     * passes duration. Backward stops at 0.
     */
    private void computeSeekTimeAble(boolean isFastForword) {
        if (null == player) {
            return;
        }

        // Without a baseline (−1) neither direction moves.
        if (seekTime < 0) {
            return;
        }
        // Example: duration 60,000, seekTime 45,000 and step 10,000 give 55,000, which is past
        // 50,000, so seekTime becomes 50,000. A target already beyond 50,000 is left where it is.
        if (isFastForword) {
            long duration = player.getDuration();
            if (seekTime <= duration - 10 * 1000) {
                if ((seekTime + mSpeed) <= duration - 10 * 1000) {
                    seekTime = seekTime + mSpeed;
                } else {
                    if (seekTime <= duration - 10 * 1000) {
                        seekTime = duration - 10 * 1000;
                    }
                }
            }
            if (seekTime > duration) {
                seekTime = duration;
            }
        } else {
            // Example: 4,000 − 10,000 is negative, so the target becomes 0.
            seekTime = seekTime - mSpeed;
            if (seekTime <= 0) {
                seekTime = 0;
            }
        }
    }

    /**
     * Stretches the player view to fill its parent and routes videoLayout's key presses and
     * releases to the seek, menu and back handlers. Taking focus makes that listener receive the
     * keys.
     */
    private void showFullScreenVideo() {
        isFullScreen = true;
        skyMediaPlayMenuView.hideMenu();
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(params);
        videoLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    return processActionDown(event, keyCode);
                } else if (action == KeyEvent.ACTION_UP) {
                    return processActionUp(event, keyCode);
                }
                return false;
            }
        });
        videoLayout.requestFocus();
    }

    /**
     * Restores the fixed window size and margins from dimensions. Its key listener declines every
     * key, so the activity's own handlers and focus movement take over.
     */
    private void showWindowVideo() {
        isFullScreen = false;
        skyMediaPlayMenuView.hideMenu();
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.lazydimen_900),
                        getResources().getDimensionPixelOffset(R.dimen.lazydimen_676));
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_112);
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_229);
        playerView.setLayoutParams(params);
        videoLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
               return false;
            }
        });
        videoLayout.requestFocus();
    }

}
