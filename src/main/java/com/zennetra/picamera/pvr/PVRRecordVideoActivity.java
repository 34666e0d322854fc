/*
 * Plays a camera's recorded video on a TV screen. It gathers the days that may hold recordings,
 * loads one day's recording segments into a vertical grid, and plays the selected segment either
 * in a window or full screen. Control runs from initUI, which builds the AliPVRPlayerHelper and
 * starts the day search, through getSelectTimeRecordList to the segment callback, which installs a
 * new adapter and plays its first item. A self-reposting handler message refreshes the progress
 * bar once a second and moves on to the next segment near the end of the current one. In full
 * screen, repeated D-pad left or right presses move a shared seekTime target, and releasing the
 * key applies it.
 */
package com.zennetra.picamera.pvr;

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
import com.zennetra.picamera.message.AliPVRPlayerHelper;
import com.zennetra.picamera.utils.AliTimeUtils;
import com.zennetra.picamera.utils.SkyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * handleMessage below is the callback this activity passes to its WeakReferenceHandler, so both
 * refresh and restart messages arrive there.
 */
public class PVRRecordVideoActivity extends BaseActivity implements WeakReferenceHandler.IHandlerCallback {
    private final static String TAG = PVRRecordVideoActivity.class.getSimpleName();
    private VerticalGridView verticalGridView;
    private PVRRecordVideoAdapter pvrRecordVideoAdapter;
    private View recordTimeLayout;
    private ImageView timeIcon;
    private TextView currentTimeView;
    private TextView cameraName;
    private View videoLayout;
    private TextView noTipsView;
    protected static final int INIT_COUNT = 3;  //初始化后 经过多少次按键后 提速
    protected static final int INIT_SPEED = 10000;//初始化的加速度
    protected static final int SPEED_ACCELERATION = 500;//加速度的变化值
    /**
     * In handleMessage this restarts the player only while the activity is started and the player
     * reports a restart state; it then restarts the progress loop.
     */
    private final static int MSG_RESTART_PLAYER = 1;
    /**
     * Period in milliseconds of the progress refresh loop. It is also the pause after the last
     * seek key press before refreshing resumes.
     */
    private static final int SHOW_SEEK_BAR_DELAY = 1000;
    /**
     * Each delivery runs showSeekTime, which posts the next one. Every sender first removes
     * pending copies, so at most one refresh is queued at a time.
     */
    private final static int MSG_START_FRESH_SEEKBAR = 105;
    /**
     * Only the iot id is needed to rebuild the camera: initUI looks the CameraInfo up again in the
     * device store.
     */
    private static final String EXTRA_IOT_ID = "extra_iot_id";
    private static final String EXTRA_PLAYER_BEGIN_TIME = "extra_player_begin_time";
    private static final String EXTRA_MESSAGE_ID = "extra_message_id";
    public static final int MESSAGE_PAGE_SIZE = 100;
    /**
     * Created in initUI and released and set to null in onDestroy. Lifecycle and seek code
     * therefore check it for null before use.
     */
    private AliPVRPlayerHelper player = null;
    private SkyPlayView playerView;
    private SelectTimeDialog selectTimeDialog;
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    private SkyMediaPlayMenuView skyMediaPlayMenuView;
    /**
     * A single thread, so time-item queries handed to timeItemRequestHelper run one after another.
     * It is shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Epoch-millisecond times of days to offer in the date dialog. updateMonthData replaces the
     * list, the month replies append to it, and requestLastRecordList sorts it newest first.
     */
    private List<Long> dateList = new ArrayList<>();
    /**
     * Counts month replies, successful or not, so requestMonthDate can tell when the last of
     * monthSize replies has arrived.
     */
    private int monthIndex = 0;
    /**
     * Set once the user picks a day, so a month reply arriving later does not replace that choice
     * with the newest day.
     */
    private boolean isDateSelected = false;
    /**
     * Chooses between windowed handling, where only BACK is handled, and full-screen handling of
     * keys and clicks.
     */
    private boolean isFullScreen = false;

    /**
     * Seek target in milliseconds from the start of the current segment, where -1 means no
     * baseline. showSeekTime overwrites it with the player position on every refresh, so it only
     * runs ahead of playback while seek keys are held.
     */
    protected long seekTime = -1;
    /**
     * True from the first seek key press until key release; processActionUp applies a seek only
     * while this is set.
     */
    private boolean mIsSeek = false;
    /**
     * Step in milliseconds for the next seek press, together with the number of presses in the
     * current hold. Key release resets both to 0.
     */
    protected int mSpeed = 0;
    protected int mDownCount = 0;

    /**
     * Passes -1 for both the begin time and the message id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        start(context, cameraInfo, -1, -1);
    }

    public static void start(Context context, CameraInfo cameraInfo, long beginTime, long pvrMessageId) {
        Intent intent = new Intent(context, PVRRecordVideoActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getIotId());
        intent.putExtra(EXTRA_PLAYER_BEGIN_TIME, beginTime);
        intent.putExtra(EXTRA_MESSAGE_ID, pvrMessageId);
        context.startActivity(intent);
    }


    /**
     * Only inflates the layout; views are bound and the player is built in initUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvr_record_video);
    }


    /**
     * Uses playerView and player, which initUI sets. It registers listeners before resumePlayer so
     * the restarted segment reports to them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Kept on only while visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MLog.d(TAG, "onStart");
        playerView.restoreToDefaultLayout();
        registerPlayerListener();
        resumePlayer();
    }

    /**
     * Audio is on only between onResume and onPause; onPause mutes it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setMute(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setMute(true);
        }
    }

    /**
     * Undoes onStart. Removing the refresh message ends the one-second loop, which would otherwise
     * keep reading the stopped player.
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
     * Clearing the completion listener before stop means a completion reported from here on cannot
     * advance to the next segment. resumePlayer installs a new listener.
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
     * ExecutorService.shutdown lets an already submitted query finish but refuses new ones; the
     * player is released and set to null first.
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
     * unregisterPlayerListener sets these same four listeners to null in onStop.
     */
    private void registerPlayerListener() {
        if (player == null) {
            return;
        }
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerOnErrorAction(new AliPlayerOnErrorAction() {
            @Override
            public void onFatalError(PlayerException e) {

            }

            @Override
            public void tryRestartPlayer(PlayerException e, long currentPos) {

            }
        });
        player.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int state) {
            }
        });

    }


    /**
     * Does nothing without a player. Without an adapter, which exists only after a non-empty
     * segment list has loaded, it installs the listener but plays nothing.
     */
    private void resumePlayer() {
        if (player == null) {
            return;
        }

        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                MLog.d(TAG, " onCompletion !!");
                // The completion callback may come off the UI thread, so the adapter and views are
                // touched inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops at the end of the list. With 4 items and selection 3, the next
                        // index is 4, which is not below 4, so nothing plays.
                        int selection = pvrRecordVideoAdapter.getSelection() + 1;
                        MLog.d(TAG, " onCompletion !!selection = " + selection);
                        if (selection < pvrRecordVideoAdapter.getPVRTimeItemList().size()) {
                            playSelectionItem(selection);
                        }
                    }
                });
            }

        });
        if (pvrRecordVideoAdapter != null) {
            // Replays the current selection from its segment; the adapter is only created for a
            // non-empty list.
            startPlay(pvrRecordVideoAdapter.getPVRTimeItemList().get(pvrRecordVideoAdapter.getSelection()));
        }
    }

    /**
     * The caller must keep selection below the list size. The selection is set before playback so
     * the next refresh reads the new item.
     */
    private void playSelectionItem(int selection){
        PVRTimeItem pvrTimeItem = pvrRecordVideoAdapter.getPVRTimeItemList().get(selection);
        MLog.d(TAG, "onCompletion pvrTimeItem=" + pvrTimeItem.getStartTime());
        pvrRecordVideoAdapter.setSelection(selection);
        startPlay(pvrTimeItem);
    }

    private void unregisterPlayerListener() {
        if (player == null) {
            return;
        }
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerOnErrorAction(null);
        player.setOnPlayerStateChangedListener(null);

    }

    /**
     * Binds views, builds the player for the camera named by the intent, wires click, focus and
     * menu listeners, and then starts the day search. An exception from the day search is only
     * printed, so the grid stays empty.
     */
    @Override
    protected void initUI() {

        isFullScreen = false;
        cameraName = (TextView) findViewById(R.id.camera_name);
        noTipsView = (TextView) findViewById(R.id.no_video_tips);
        playerView = (SkyPlayView) findViewById(R.id.play_view);
        verticalGridView = (VerticalGridView) findViewById(R.id.short_video_title_listview);
        recordTimeLayout = findViewById(R.id.record_time_layout);
        timeIcon = (ImageView) findViewById(R.id.time_icon);
        currentTimeView = (TextView) findViewById(R.id.record_time);
        skyMediaPlayMenuView = (SkyMediaPlayMenuView) findViewById(R.id.media_play_menu_view);

        videoLayout = findViewById(R.id.video_layout);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while the no-video tip shows, since there is then no segment
                // to play or pause.
                if (noTipsView.getVisibility() == View.VISIBLE) {
                    return;
                }
                handleClick();
            }
        });

        // A negative spacing makes neighbouring grid items overlap by the lazydimen_30 offset.
        int verticalSpacing = -getResources().getDimensionPixelOffset(R.dimen.lazydimen_30);
        verticalGridView.setVerticalSpacing(verticalSpacing);

        String aliIotId = getIntent().getStringExtra(EXTRA_IOT_ID);
        // cameraInfo is used without a null check, so the intent's id must be present in the
        // device store.
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(aliIotId);
        cameraName.setText(cameraInfo.getNickName());
        // The player must exist before updateMonthData runs, because that method reads its camera
        // info and its date formatting.
        player = new AliPVRPlayerHelper(cameraInfo);
        player.init();
        player.setTextureView(playerView);

        recordTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectTimeView();
            }
        });

        // Only recolours the date entry to show focus; the click listener above opens the day
        // picker.
        recordTimeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    timeIcon.setImageResource(R.drawable.news_calendar_selected);
                    currentTimeView.setTextColor(getResources().getColor(R.color.name_red));
                } else {
                    timeIcon.setImageResource(R.drawable.news_calendar_normal);
                    currentTimeView.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        skyMediaPlayMenuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dispatches on the id of the clicked menu button.
                int id = view.getId();
                switch (id) {
                    case R.id.play_btn:
                        // Same toggle as handleClick in full screen: pause and show the pause
                        // menu, or start and hide the menu.
                        if (player.isPlaying) {
                            player.pause();
                            skyMediaPlayMenuView.showPauseMenu();
                        } else {
                            player.start();
                            skyMediaPlayMenuView.showPlayBtn(true);
                            skyMediaPlayMenuView.hideMenu();
                        }


                        break;
                    case R.id.play_next_btn: {
                        int selection = pvrRecordVideoAdapter.getSelection();
                        // Bounds check against getItemCount. On the last item it only shows a
                        // toast, and the returned menu stays as it was.
                        if (selection == pvrRecordVideoAdapter.getItemCount() - 1) {
                            SkyToast.showToast(PVRRecordVideoActivity.this, "已经是最后一个");
                            return;
                        }
                        selection++;
                        PVRTimeItem pvrTimeItem = pvrRecordVideoAdapter.getPVRTimeItemList().get(selection);
                        startPlay(pvrTimeItem);
                        pvrRecordVideoAdapter.setSelection(selection);
                        showFullScreenVideo();
                    }
                    break;
                    case R.id.play_last_btn: {
                        int selection = pvrRecordVideoAdapter.getSelection();
                        // The first item cannot go back further; only a toast is shown.
                        if (selection == 0) {
                            SkyToast.showToast(PVRRecordVideoActivity.this, "已经是第一个");
                            return;
                        }
                        selection--;
                        PVRTimeItem pvrTimeItem = pvrRecordVideoAdapter.getPVRTimeItemList().get(selection);
                        startPlay(pvrTimeItem);
                        pvrRecordVideoAdapter.setSelection(selection);
                        showFullScreenVideo();
                    }
                    break;
                    default:
                        break;
                }

            }
        });


        try {
            updateMonthData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first click on the video enlarges it to full screen. Later clicks toggle between pause
     * and play.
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

    /**
     * The dialog is built once, around the dateList present at that moment, and reused afterwards.
     * The dismiss index is checked against the list size before a day is queried.
     */
    private void showSelectTimeView() {
        if (selectTimeDialog == null) {
            selectTimeDialog = new SelectTimeDialog(this, dateList, 0);
            selectTimeDialog.setOnDisMissListener(new OnDisMissListener() {
                @Override
                public void onDismiss(int index) {
                    if (dateList == null || dateList.size() <= index) {
                        return;
                    }
                    // Marks a user choice so a late month reply does not query the newest day over
                    // it.
                    isDateSelected = true;
                    long date = dateList.get(index);
                    getSelectTimeRecordList(date);
                }

            });
        }

        selectTimeDialog.show();
    }


    /**
     * Starts 50 days back (4320000000 ms) and samples dates 0, 20, 40, 60 and 80 days later, so
     * the samples reach 30 days ahead. Twenty days is shorter than any month, so no month between
     * the first and last sample is missed. The TreeSet removes repeats and keeps the month texts
     * ordered.
     */
    private void updateMonthData() {
        dateList = new ArrayList<>();
        monthIndex = 0;

        // For a CommonDevice_JCO camera, every day of those months is listed locally without
        // asking the device, and the newest day is queried at once. Other cameras get one month
        // query each, and the reply handler finishes the job.
        if (IOTDeviceFactory.createIOTDevice(player.getCameraInfo()) instanceof CommonDevice_JCO) {
            long date = Calendar.getInstance().getTime().getTime() - 4320000000L;
            Set<String> monthSet = new TreeSet<>();
            for (int i = 0; i < 90; i += 20) {
                monthSet.add(AliTimeUtils.dateText2MonthText(player.format2LocalDateText(date + i * 24L * 60 * 60 * 1000)));
            }


            for (String month : monthSet) {
                for (long day : AliTimeUtils.getDateTimes(month, TimeZone.getDefault())) {
                    // Future days are dropped, so the newest entry is not later than now.
                    if (day<=System.currentTimeMillis())
                    dateList.add(day);
                }
            }
            //请求最近的时间轴
            requestLastRecordList();
        } else {

            // 从50天前开始取时间
            long date = Calendar.getInstance().getTime().getTime() - 4320000000L;

            //去重后需要请求的month
            Set<String> monthSet = new TreeSet<>();
            for (int i = 0; i < 90; i += 20) {
                monthSet.add(AliTimeUtils.dateText2MonthText(player.format2LocalDateText(date + i * 24L * 60 * 60 * 1000)));
            }


            //获取每个月中时间轴
            for (String month : monthSet) {
                // Each call gets the total number of months so that whichever reply arrives last
                // can start the day query.
                requestMonthDate(month, monthSet.size());
            }

        }
    }

    /**
     * Called once per month. Each successful reply appends its dates. Once every month has
     * answered, the newest day is queried once while the activity is started, unless the user has
     * already chosen a day. Replies are posted to the main thread, so dateList is only changed
     * there.
     */
    private void requestMonthDate(String month, int monthSize) {
        //每个月中的日期的数据
        DeviceInfo2 aliDeviceInfo = player.getCameraInfo().getAliDeviceInfo();
        BaseIOTDevice device = IOTDeviceFactory.createIOTDevice(aliDeviceInfo.getProductKey(), aliDeviceInfo.getIotId());
        // When the factory returns null no query is sent, so monthIndex cannot reach monthSize and
        // no day is loaded automatically.
        if (device != null) {
            device.queryPVRMonthRecord(month, new ObjectPanelCallback<MonthRecordFlagsInfo>() {

                @Override
                public Class<?> getDataType() {
                    return long[].class;
                }

                @Override
                public void onResponse(PanelObjectResponse<MonthRecordFlagsInfo> response) {
                    MLog.d(TAG, "requestMonthDate month: " + month + ", code: " + response.getCode() + ", getParseMessage: " + response.getParseDataMessage());
                    // Counted before the status check, so a failed month still lets the last reply
                    // trigger the final step.
                    monthIndex++;
                    if (200 == response.getCode()) {
                        for (long time : response.getData().getDateTimes(TimeZone.getDefault())) {
                            dateList.add(time);
                        }
                        MLog.d(TAG, "requestMonthDate month: " + month + ", flags: " + response.getData().getRecordFlags() + ", dateList size: " + dateList.size());
                    } else {
                        MLog.d(TAG, "requestMonthDate error month: " + month);
                    }
                    // Acts only on the last reply, and only while started. For example, with 3
                    // months, the third reply runs this block; if it arrives after onStop, nothing
                    // loads.
                    if (isStartedState() && monthIndex == monthSize) {
                        if (dateList.size() > 0) {
                            if (!isDateSelected) {
                                requestLastRecordList();
                            }
                        } else {
                            // No month returned any day, so the no-video tip is shown instead of
                            // querying.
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
     * Needs a non-empty dateList, since it reads index 0; the month-reply path checks the size
     * first.
     */
    private void requestLastRecordList() {
        // Descending order via explicit comparisons rather than subtracting longs and narrowing to
        // int, which could overflow and give a wrong sign.
        Collections.sort(dateList, new Comparator<Long>() {
            @Override
            public int compare(Long s1, Long s2) {
                if (s1 > s2) {
                    return -1;
                } else if (s1 < s2) {
                    return 1;
                }
                return 0;
            }
        });
        getSelectTimeRecordList(dateList.get(0));

    }

    /**
     * Shows the day, tells the player which day is current, and asks for that day's segments; the
     * result arrives in callback.
     */
    private void getSelectTimeRecordList(long time) {
        String date = player.format2LocalDateText(time);

        // DateFormat.format accepts a Long as epoch milliseconds and formats it in the default
        // time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentTimeView.setText(simpleDateFormat.format(time));
        player.setCurrentCalendarTime(date);
        // The query type is 2, or 99 for CommonDevice_JCO cameras.
        int type = 2;
        if (IOTDeviceFactory.createIOTDevice(player.getCameraInfo()) instanceof CommonDevice_JCO) {
            type = 99;
        }
        timeItemRequestHelper.queryTimeItemList(date, type, callback);
    }

    /**
     * Results are posted to the main thread, so the grid and player are changed on it.
     */
    private VideoTimeItemRequestHelper.VideoTimeItemResponseCallback<PVRTimeItem> callback = new VideoTimeItemRequestHelper.VideoTimeItemResponseCallback<PVRTimeItem>() {
        @Override
        public void onSuccess(String date, int pageIndex, List<PVRTimeItem> pvrTimeItemList) {
            // A non-empty result replaces the whole adapter; an empty one shows the tip and a
            // toast while the previous adapter remains set.
            if (pvrTimeItemList != null && pvrTimeItemList.size() > 0) {
                noTipsView.setVisibility(View.GONE);
                // Reverses the list passed in, in place, before the adapter shows it, so index 0
                // here is the last item the query returned.
                Collections.reverse(pvrTimeItemList);
                pvrRecordVideoAdapter = new PVRRecordVideoAdapter(PVRRecordVideoActivity.this, pvrTimeItemList);
                verticalGridView.setAdapter(pvrRecordVideoAdapter);
                pvrRecordVideoAdapter.notifyDataSetChanged();
                pvrRecordVideoAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View item, int position) {
                        PVRTimeItem pvrTimeItem = pvrRecordVideoAdapter.getPVRTimeItemList().get(position);
                        pvrRecordVideoAdapter.setSelection(position);
                        startPlay(pvrTimeItem);
                    }

                });

                // startPlay posts its refresh message, which is delivered only after this method
                // returns, so showSeekTime already sees selection 0.
                PVRTimeItem pvrTimeItem = pvrTimeItemList.get(0);
                startPlay(pvrTimeItem);
                pvrRecordVideoAdapter.setSelection(0);
            } else {
                noTipsView.setVisibility(View.VISIBLE);
                SkyToast.showToast(PVRRecordVideoActivity.this, "没有找到对应的录像");
            }
        }

        // A failed query is only logged; the grid, player and date text keep their current state.
        @Override
        public void onFailed(String date, int pageIndex, int code, String errorMsg) {
            MLog.d(TAG, "errorMsg =" + errorMsg);
        }


        @Override
        public boolean isPostToMainThread() {
            return true;
        }
    };

    /**
     * Supplies the shared single-thread executor, a cache into the player's video data manager,
     * and the blocking query. The query returns null once the player has been released.
     */
    private VideoTimeItemRequestHelper<PVRTimeItem> timeItemRequestHelper = new VideoTimeItemRequestHelper<>(new VideoTimeItemRequestHelper.Callback<PVRTimeItem>() {
        @Override
        public ExecutorService getExecutorService() {
            return executorService;
        }

        @Override
        public void updateVideoDataManager(String date, List<PVRTimeItem> pvrTimeItemList) {
            if (player != null && pvrTimeItemList != null) {
                player.getVideoDataManager().putPVRTimeItemList(date, pvrTimeItemList);
            }
        }

        @Override
        public ApiResponse<List<PVRTimeItem>> queryTimeItemListSync(String date, int index) {
            if (player != null) {
                return player.queryPVRTimeItemListSync(date, index);
            }
            return null;
        }
    });


    /**
     * Sets the menu's time range from the segment bounds and starts it. It then restarts the
     * refresh loop immediately, removing any pending copy so two loops never run. Any exception is
     * printed and swallowed, leaving the previous playback state.
     */
    private void startPlay(PVRTimeItem pvrTimeItem) {
        try {

            skyMediaPlayMenuView.setTotalTime(pvrTimeItem.startTime, pvrTimeItem.endTime);
            player.start(pvrTimeItem);


            handler.removeMessages(MSG_START_FRESH_SEEKBAR);
            handler.sendEmptyMessage(MSG_START_FRESH_SEEKBAR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes the player position as the new seekTime, updates the progress bar, and schedules
     * itself again after SHOW_SEEK_BAR_DELAY. It needs a non-null adapter with a valid selection.
     */
    private void showSeekTime() {

        seekTime = player.getCurrentPosition();

        int selection = pvrRecordVideoAdapter.getSelection();
        // Segment length. For a segment from 1000000 to 1060000 the length is 60000; at position
        // 56000 only 4000 remain, which is under 5000, so the next segment starts.
        long endTime = pvrRecordVideoAdapter.getPVRTimeItemList().get(selection).getEndTime() -
                pvrRecordVideoAdapter.getPVRTimeItemList().get(selection).getStartTime();
        MLog.d(TAG, "seekTime =" + seekTime + "end - seekTime=" + (endTime - seekTime));

        if (endTime - seekTime < 5000) {
            //播放下一个
            selection++;
            MLog.d(TAG, " onCompletion !!selection = " + selection);
            // On the last segment nothing starts, and the loop keeps firing every second.
            if (selection < pvrRecordVideoAdapter.getPVRTimeItemList().size()) {
                playSelectionItem(selection);
            }
        }

        // A negative position leaves the bar unchanged.
        if (seekTime >= 0) {
            skyMediaPlayMenuView.setSecondaryProgress(seekTime);
            skyMediaPlayMenuView.setProgress(seekTime);
        }
        handler.removeMessages(MSG_START_FRESH_SEEKBAR);
        Message msg = handler.obtainMessage(MSG_START_FRESH_SEEKBAR);
        handler.sendMessageDelayed(msg, SHOW_SEEK_BAR_DELAY);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RESTART_PLAYER:
                MLog.d(TAG, "MSG_RESTART_PLAYER");
                // isStartedState keeps a queued restart from running after onStop.
                if (isStartedState() && player.isOnRestartState()) {
                    MLog.d(TAG, "player.restart()");
                    player.restart();
                    handler.removeMessages(MSG_START_FRESH_SEEKBAR);
                    handler.sendEmptyMessage(MSG_START_FRESH_SEEKBAR);
                }
                break;
            case MSG_START_FRESH_SEEKBAR:
                showSeekTime();
                break;
            default:
                break;
        }
    }

    /**
     * Reached for keys not consumed by a view listener. In windowed mode that is every key, since
     * the video layout's listener then returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int actionCode = event.getAction();
        MLog.d(TAG, "onKeyDown event" + event);
        if (actionCode == KeyEvent.ACTION_DOWN) {
            return processActionDown(event, keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_UP) {
            return processActionUp(event, keyCode);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Finishes a seek hold: left or right release clears the counters and applies seekTime,
     * returning true. Other keys, or a release without a hold, return false.
     */
    private boolean processActionUp(KeyEvent event, int keyCode) {

        boolean ret = false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {

                if (mIsSeek) {
                    mIsSeek = false;
                    mSpeed = 0;
                    mDownCount = 0;
                    if (player != null) {

                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            long duration = player.getCurrentPosition();

                            // A forward seek that lands within 1000 ms of playback, or behind it,
                            // is dropped. For example, position 40000 and target 40800 differ by
                            // 800, so no seek happens and the next refresh overwrites the target.
                            if (Math.abs(seekTime - duration) <= 1000 || seekTime < player.getCurrentPosition()) {
                                return true;
                            }
                        }


                        // A target of 0 is applied here; only a missing baseline (-1) is skipped.
                        if (seekTime >= 0) {
                            player.seekTo(seekTime);
                            MLog.d("super_hw", "processActionUp to seek, mSeekTime:" + seekTime);
                            skyMediaPlayMenuView.setProgress(seekTime);
                            skyMediaPlayMenuView.setSecondaryProgress(seekTime);
                            // Playback resumes after the jump, even if it was paused before.
                            player.start();
                        }
                    }
                    ret = true;
                }
            }
            break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * In windowed mode only BACK is handled, by closing the activity. Returning false otherwise
     * leaves other keys to default handling, such as focus movement in the grid. In full screen,
     * BACK first hides a visible menu and otherwise returns to the window.
     */
    private boolean processActionDown(KeyEvent event, int keyCode) {
        boolean ret = false;
        if (!isFullScreen) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (skyMediaPlayMenuView.isMenuShow()) {
                    skyMediaPlayMenuView.hideMenu();
                } else {
                    showWindowVideo();
                }
            }
            ret = true;
            break;
            case KeyEvent.KEYCODE_MENU: {
                if (skyMediaPlayMenuView.isMenuShow()) {
                    skyMediaPlayMenuView.hideMenu();
                } else {
                    skyMediaPlayMenuView.showSeekMenu();
                }


                // Consumed, so the activity's onKeyDown does not toggle the menu back.
                ret = true;
            }
            break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // While the pause menu is shown, left and right are not consumed and fall through
                // to default handling.
                if (!skyMediaPlayMenuView.isPauseMenu()) {
                    ret = handleSeekKey(false);
                }

                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!skyMediaPlayMenuView.isPauseMenu()) {
                    ret = handleSeekKey(true);
                }

                break;

            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Returns true only in full screen, after moving the target and showing the seek menu.
     */
    private boolean handleSeekKey(boolean bPlus) {
        boolean bRet = false;

        if (isFullScreen) {
            seek(bPlus);
            skyMediaPlayMenuView.showSeekMenu();
            bRet = true;
        }
        return bRet;
    }

    /**
     * Each press moves seekTime by the current step. The refresh loop is removed and re-posted
     * 1000 ms later, so during a hold with repeats faster than that, showSeekTime cannot overwrite
     * the target.
     */
    private void seek(boolean bPlus) {
        if (player == null)
            return;
        // A baseline is taken from the player only when none exists; normally the refresh loop has
        // already set one.
        if (seekTime == -1) {
            seekTime = player.getCurrentPosition();
        }

        if (!mIsSeek) {
            handler.removeMessages(MSG_START_FRESH_SEEKBAR);
            mIsSeek = true;
        }


        // Code 0 counts the press toward the growing step size.
        advanceAndRetreat(0, bPlus);

        // The bar shows the target, not the playback position, until the key is released.
        skyMediaPlayMenuView.setProgress(seekTime);

        handler.removeMessages(MSG_START_FRESH_SEEKBAR);
        handler.sendEmptyMessageDelayed(MSG_START_FRESH_SEEKBAR, SHOW_SEEK_BAR_DELAY);
    }

    /**
     * Sets the step size from how many times the key has repeated. The first INIT_COUNT (3)
     * presses step 10000 ms each. After that the step is 10000 + (mDownCount - 3 + 1) * 500, so the
     * 4th press steps 10500 and the 5th steps 11000. Case 1 resets the counters; seek() only ever
     * passes 0.
     */
    public void advanceAndRetreat(int mKeyCode, boolean bPlus) {

        MLog.d(TAG, "advanceAndRetreat..,mSeekTime:" + seekTime);
        switch (mKeyCode) {
            case 0:
                if (mDownCount < INIT_COUNT) {
                    mSpeed = INIT_SPEED;
                } else {
                    long duration = 0;
                    if (player != null) {
                        duration = player.getDuration();
                    }
                    //加速时间
                    mSpeed = INIT_SPEED + (mDownCount - INIT_COUNT + 1) * SPEED_ACCELERATION;

                }
                mDownCount++;
                break;
            case 1:
                mSpeed = 0;
                mDownCount = 0;
                break;
            default:
                break;
        }

        // Runs for every code. An unknown code keeps the previous mSpeed.
        computeSeekTimeAble(bPlus);

    }

    /**
     * Moves the seek target by mSpeed and clamps it. Forward stops at 10000 ms before
     * getDuration(); for example, with a duration of 300000, a target of 285000 and a speed of
     * 10000, the sum is 295000, which is past 290000, so the target becomes 290000. Backward stops
     * at 0. Without a baseline (-1) neither direction moves.
     */
    private void computeSeekTimeAble(boolean bPlus) {
        if (player == null || seekTime < 0) {
            return;
        }

        if (bPlus) {
            long duration = player.getDuration();
            if (seekTime <= duration - 10000) {

                long plusTime = seekTime + mSpeed;
                if (plusTime <= duration - 10000) {
                    seekTime = plusTime;
                } else {
                    if (seekTime <= duration - 10000) {
                        seekTime = duration - 10000;
                    }
                }
            }

            // Covers a target that was already past duration - 10000, which the forward branch
            // leaves unmoved. For example, a duration of 300000 with a target of 305000 becomes
            // 300000.
            if (seekTime > duration) {
                seekTime = duration;
            }

        } else {
            // For example, a target of 7000 with a step of 10000 gives -3000, which is clamped to
            // 0.
            seekTime = seekTime - mSpeed;
            if (seekTime <= 0) {
                seekTime = 0;
            }
        }
    }


    /**
     * Makes the player fill its parent and routes key presses and releases on the focused video
     * layout to the same handlers as the activity. A key the listener consumes does not also reach
     * onKeyDown or onKeyUp, so no key is handled twice.
     */
    private void showFullScreenVideo() {
        isFullScreen = true;
        skyMediaPlayMenuView.hideMenu();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(params);

        videoLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                int actionCode = keyEvent.getAction();
                if (actionCode == KeyEvent.ACTION_DOWN) {
                    return processActionDown(keyEvent, keyCode);
                } else if (actionCode == KeyEvent.ACTION_UP) {
                    return processActionUp(keyEvent, keyCode);
                }

                return false;
            }
        });
        // Focus must be on videoLayout for its key listener to receive D-pad and BACK events.
        videoLayout.requestFocus();
    }

    /**
     * Restores the fixed window from dimension resources. The replacement listener returns false
     * for every key, so keys reach the activity's onKeyDown and onKeyUp, where windowed mode
     * handles only BACK.
     */
    private void showWindowVideo() {
        isFullScreen = false;
        skyMediaPlayMenuView.hideMenu();
        int width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_900);
        int height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_676);
        int left = getResources().getDimensionPixelOffset(R.dimen.lazydimen_112);
        int top = getResources().getDimensionPixelOffset(R.dimen.lazydimen_229);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        playerView.setLayoutParams(params);
        videoLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {


                return false;
            }
        });
        videoLayout.requestFocus();
    }
}
