/*
 * Plays a camera's cloud-recorded video for one day's alarm messages, listed in a vertical grid
 * beside the player. initUI builds an HLS player helper for the camera named in the intent and
 * loads that day's recorded time ranges in the background into pvrTimeItems. onResume requests the
 * day's messages, either from a per-date cache or from a paged cloud query whose result reaches
 * handleMessage through the weak-reference handler. Choosing a message, or finishing the previous
 * one, plays the recorded range that holds its creation time, or shows its snapshot when no range
 * does, and marks it read on the server and in the local database. A date dialog over 30 days
 * ending today reruns both queries, and messageDateText drops duplicate requests and stale
 * responses.
 */
package com.zennetra.picamera.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.MLog;
import com.sky.shadowui.WeakReferenceHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.OnItemClickListener;
import com.zennetra.picamera.camera.AliPlayerOnErrorAction;
import com.zennetra.picamera.camera.view.SkyPlayView;
import com.zennetra.picamera.cloudvideo.AliHLSPlayerHelper;
import com.zennetra.picamera.cloudvideo.CloudRecordFileTimeItem;
import com.zennetra.picamera.database.TbAlarmMessage;
import com.zennetra.picamera.greendao.database.TbAlarmMessageDao;
import com.zennetra.picamera.httpd.controller.MessagePictureController;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.iotclient.IOTCallback;
import com.zennetra.picamera.iotclient.IOTRequest;
import com.zennetra.picamera.iotclient.IOTRequestHelper;
import com.zennetra.picamera.iotclient.IOTResponse;
import com.zennetra.picamera.iotrequest.message.MessageRequestDTO;
import com.zennetra.picamera.iotrequest.message.ModifyRecordRequestInfo;
import com.zennetra.picamera.iotrequest.message.QueryMessageRecordRequestInfo;
import com.zennetra.picamera.iotresponse.message.AlarmMessageRecord;
import com.zennetra.picamera.iotresponse.message.MessageRecordListResponse;
import com.zennetra.picamera.listener.OnDisMissListener;
import com.zennetra.picamera.pvr.PVRTimeItem;
import com.zennetra.picamera.pvr.SelectTimeDialog;
import com.zennetra.picamera.pvr.VideoTimeItemRequestHelper;
import com.zennetra.picamera.utils.SkyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the handler callback so that messages sent through handler come back to
 * handleMessage.
 */
public class CloudMessageVideoActivity extends BaseActivity implements WeakReferenceHandler.IHandlerCallback{

    private static final String TAG = CloudMessageVideoActivity.class.getSimpleName();

    /**
     * Created in initUI and set to null in onDestroy; the time-range callbacks below check for
     * null because they can still run after that.
     */
    private AliHLSPlayerHelper player = null;
    private VerticalGridView verticalGridView;
    private View recordTimeLayout;

    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    /**
     * A single worker thread, handed to the time-range helper through getExecutorService, so
     * background range queries run one at a time; onDestroy shuts it down.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    private ImageView timeIcon;
    private SkyPlayView playerView;
    private ImageView imageView;
    private TextView cameraName;
    private TextView currentTimeView;
    /**
     * Dates offered by the date dialog, in milliseconds, filled by updateTimeList; timeSelection
     * indexes into it.
     */
    private List<Long> dateList = new ArrayList<>();
    private int monthIndex = 0;

    /**
     * Message lists cached per date text, together with the server's total count for each date.
     */
    private PVRMessageDataManager messageDataManager = new PVRMessageDataManager();

    /**
     * Date text of the latest message request. It is null after a failure, a timeout or a response
     * that arrives while stopped, so the same date can be requested again. A response for any
     * other date is not shown.
     */
    private String messageDateText = null;

    private boolean isFullScreen = false;
    private static final int MSG_RESTART_PLAYER = 1;
    private static final int MSG_GET_MESSAGE_LIST = 2;

    /**
     * Page size for message queries; requestNewPageMessageList also uses it to find a page's slice
     * in the cache.
     */
    public static final int MESSAGE_PAGE_SIZE = 100;

    private MessageVideoAdapter messageVideoAdapter;
    /**
     * Stays null until the first non-empty range query succeeds; it holds the ranges in the
     * reverse of the order the helper returned them.
     */
    private List<PVRTimeItem> pvrTimeItems;
    private int timeSelection;

    /**
     * Opens the screen with no alarm time or message id; both are passed as -1.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        start(context, cameraInfo, -1, -1);
    }
    public static void start(Context context, CameraInfo cameraInfo, long alarmTime, long messageId) {
        Intent intent = new Intent(context, CloudMessageVideoActivity.class);
        // initUI reads only this id, and uses it to look up the CameraInfo in the device store.
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_player_begin_time", alarmTime);
        intent.putExtra("extra_message_id", messageId);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvr_record_video);
        // initUI creates the player, which onStart, onResume and the other lifecycle methods use
        // right after, so it has to run here before them.
        initUI();
    }


    /**
     * Stores the date on the player so that resumeMessageList can reuse it, then asks the helper
     * for up to 99 ranges; the result reaches callback.onSuccess.
     */
    private void getSelectTimeRecordList(String dateText) {
        player.setCurrentCalendarTime(dateText);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeItemRequestHelper.queryTimeItemList(dateText, 99, callback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen is kept awake only between onStart and onStop, while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MLog.d(TAG,  "onStart");
        // Listeners are registered before resumePlayer so that state changes from the restart
        // already toggle the snapshot view.
        playerView.restoreToDefaultLayout();
        registerPlayerListener();
        resumePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setMute(false);
        // Uses the date held by the player. If that date equals messageDateText, nothing is sent
        // and the current list stays.
        resumeMessageList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mutes on pause; the player keeps its position, and onResume unmutes it.
        player.setMute(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MLog.d(TAG,  "onStop");
        unregisterPlayerListener();
        stopPlayer();
    }

    /**
     * The completion listener is removed before stop, so no auto-advance can run once the activity
     * is stopped. onStart sets a new one through resumePlayer.
     */
    private void stopPlayer() {
        if (player.isPlaying()) {
            player.setMute(true);
        }
        player.setOnCompletionListener(null);
        player.stop();
        player.clearTextureView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but lets a running query finish, which is why the helper
        // callbacks check player for null.
        executorService.shutdown();
        player.release();
        player = null;
    }

    /**
     * The error action has empty bodies, so player errors cause no restart or message here. The
     * state listener hides the snapshot view only for state 3, shows it for states 1, 2 and 4, and
     * leaves it as it is for any other value.
     */
    private void registerPlayerListener() {
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerOnErrorAction(new AliPlayerOnErrorAction() {
            @Override
            public void onFatalError(PlayerException e) {
            }
            @Override
            public void tryRestartPlayer(PlayerException e, long delayMillis) {
           }
        });
        player.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int playerState) {
                MLog.d(TAG, " playerState=" + playerState);
                switch (playerState) {
                    case 1: {
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3: {
                        imageView.setVisibility(View.GONE);
                        break;
                    }
                    case 4: {
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
    }

    private void resumePlayer() {
        // Auto-advance. On the last message of the list it does nothing, so playback ends there.
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                int lastSelectedIndex = messageVideoAdapter.getSelection();
                if(lastSelectedIndex == messageVideoAdapter.getAlarmMessageList().size()-1){
                    return;
                }
                // advance to the next message once the current one has finished
                startPlayMessage(lastSelectedIndex + 1);
                verticalGridView.scrollToPosition(lastSelectedIndex + 1);

            }
        });
        // The adapter is null until the first message list arrives, so the first onStart only
        // installs the completion listener.
        if (messageVideoAdapter != null) {
            startPlayMessage(messageVideoAdapter.getSelection());
        }
    }

    /**
     * position must be a valid index into the adapter's list.
     */
    private void startPlayMessage(int position) {
        TbAlarmMessage alarmMessage = messageVideoAdapter.getAlarmMessageList().get(position);
        // When no recorded range holds the message time, the snapshot image is shown instead of
        // video.
        boolean play = playItem(alarmMessage);
        if (!play) {
            String iotId = alarmMessage.getIotId();
            String targetValue = alarmMessage.getEventId();
            // Clearing first cancels any load still pending for the previous message into the same
            // view.
            Glide.with(this).clear(imageView);
            Glide.with(this).asDrawable().placeholder(R.drawable.news_list_picbg).load(MessagePictureController.createImageUrl(iotId, targetValue)).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }
        messageVideoAdapter.setSelection(position);
        // The server call is sent first, but the local item is flagged read at once, so the list
        // redraws as read before the server answers.
        markReadToAliServer(alarmMessage, position);
        alarmMessage.setIsRead(1);
        messageVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the first range that holds the message's creation time and returns the player's start
     * result. For example, with ranges 10:00–10:05 and 10:20–10:30, a message at 10:22 starts the
     * second range at 10:22. It returns false when the ranges are not loaded yet or none matches.
     */
    private boolean playItem(TbAlarmMessage alarmMessage) {
        if (pvrTimeItems != null) {
            for (PVRTimeItem timeItem : pvrTimeItems) {
                if (timeItem.isContainTime(alarmMessage.getGmtCreate())) {
                    return player.start(alarmMessage.getGmtCreate(), timeItem);
                }
            }
        }
        return false;
    }

    /**
     * Sends a NOTICE read flag for the message id. Only a 200 response updates the stored row, and
     * only if that row exists; a failure or timeout leaves the database row unread even though the
     * list shows the item as read.
     */
    private void markReadToAliServer(final TbAlarmMessage alarmMessage, final int position) {
        if (alarmMessage == null) {
            return;
        }

        IOTRequestHelper<ModifyRecordRequestInfo> request = new IOTRequestHelper<>();

        MessageRequestDTO messageRequestDTO = new MessageRequestDTO();
        messageRequestDTO.setId(alarmMessage.getId());
        messageRequestDTO.setType("NOTICE");
        messageRequestDTO.setIsRead(1);
        ModifyRecordRequestInfo modifyRecordRequestInfo = new ModifyRecordRequestInfo();
        modifyRecordRequestInfo.setMessageRequestDTO(messageRequestDTO);
        request.setRequestInfo(modifyRecordRequestInfo).send(new IOTCallback<ModifyRecordRequestInfo, Object>() {

            @Override
            public void onResponse(IOTRequest<ModifyRecordRequestInfo> request, IOTResponse<Object> response) {
                if (response.getCode() == 200) {
                    TbAlarmMessageDao tbAlarmMessageDao = App.getInstance().getDbSession().getTbAlarmMessageDao();
                    TbAlarmMessage message = tbAlarmMessageDao.load(alarmMessage.getId());
                    if(message != null){
                        message.setIsRead(1);
                        tbAlarmMessageDao.update(message);
                        MLog.d(TAG, "update message:" + message.toString());
                    }
                }
            }

            @Override
            public void onFailed(IOTRequest<ModifyRecordRequestInfo> request, Exception e) {
            }

            @Override
            public void onTimeout(IOTRequest<ModifyRecordRequestInfo> request) {
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public boolean isPostToMainThread() {
                return true;
            }
        });
    }

    /**
     * Mirrors registerPlayerListener so that a stopped activity gets no player callbacks.
     */
    private void unregisterPlayerListener() {
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerOnErrorAction(null);
        player.setOnPlayerStateChangedListener(null);
    }

    /**
     * Views are bound first. Then the player is built for the camera looked up by the intent's iot
     * id, which must exist in the device store. The player has to exist before
     * getSelectTimeRecordList, because that method writes the date into it.
     */
    @Override
    protected void initUI() {

        cameraName = findViewById(R.id.camera_name);
        playerView = findViewById(R.id.play_view);
        verticalGridView = findViewById(R.id.short_video_title_listview);
        recordTimeLayout = findViewById(R.id.record_time_layout);
        timeIcon = findViewById(R.id.time_icon);
        imageView = findViewById(R.id.play_image);
        currentTimeView = findViewById(R.id.record_time);

        // An empty listener still makes the layout clickable, so clicks on it do nothing.
        findViewById(R.id.video_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // A negative spacing makes neighbouring rows overlap by that dimension.
        verticalGridView.setVerticalSpacing(-getResources().getDimensionPixelOffset(R.dimen.lazydimen_30));


        String iotId = getIntent().getStringExtra("extra_iot_id");
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(iotId);

        cameraName.setText(cameraInfo.getNickName());

        player = new AliHLSPlayerHelper(CloudMessageVideoActivity.this, cameraInfo);
        player.init();
        player.setTextureView(playerView);
        // Loads today's recorded ranges at once; the message list for today is requested later in
        // onResume.
        getSelectTimeRecordList(player.format2IPCDateText(System.currentTimeMillis()));

        recordTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeView();
            }
        });
        // Highlights the calendar icon and date text while the date row has focus.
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

        updateTimeList();
    }

    /**
     * Builds the dialog dates from newest to oldest. start is now minus 30 days, so i=30 gives now
     * and i=1 gives now minus 29 days, which makes 30 entries with today at index 0; timeSelection
     * is reset to today.
     */
    private void updateTimeList() {
        dateList = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        long now = c.getTime().getTime();
        long start = now - 30 * DateUtils.DAY_IN_MILLIS;
        for (int i = 30; i > 0; i--) {
            dateList.add(start + i * DateUtils.DAY_IN_MILLIS);

        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentTimeView.setText(simpleDateFormat.format(now));

        timeSelection = 0;

    }


    /**
     * The dialog opens on the current selection. When it closes, the chosen date drives both the
     * range query and the message query.
     */
    private void showSelectTimeView() {
        SelectTimeDialog selectTimeDialog = new SelectTimeDialog(CloudMessageVideoActivity.this, dateList, timeSelection);
        selectTimeDialog.setOnDisMissListener(new OnDisMissListener() {
            @Override
            public void onDismiss(int selectPosition) {
                timeSelection = selectPosition;
                long selectTime = dateList.get(selectPosition);

                String dateText = player.format2IPCDateText(selectTime);
                MLog.d(TAG, "dateText=" + dateText);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                currentTimeView.setText(simpleDateFormat.format(selectTime));
                getSelectTimeRecordList(dateText);
                // Skipped when this date is already the current message request.
                requestMessageList(dateText);
            }
        });
        selectTimeDialog.show();
    }



    /**
     * A restart runs only while the activity is started and the player reports its restart state.
     */
    @Override
    public void handleMessage(Message msg) {
        if (MSG_RESTART_PLAYER == msg.what) {
            MLog.d(TAG, "MSG_RESTART_PLAYER");
            if (isStartedState() && player.isOnRestartState()) {
                MLog.d(TAG, "player.restart()");
                player.restart();
            }
        } else if (MSG_GET_MESSAGE_LIST == msg.what) {
            // obj is the response that requestMessageList posted for the date still current.
            MessageRecordListResponse data = (MessageRecordListResponse) msg.obj;
            if (data.getRecordList() != null && data.getRecordList().size() > 0) {
                MLog.d(TAG, " data.getRecordList().size()=" + data.getRecordList().size());
                // The records are converted again here instead of being read from the cache;
                // initMessageList then rebuilds the adapter and plays the first message.
                List<TbAlarmMessage> list = getAlarmMessageList(data.getRecordList());
                initMessageList(list);
            } else {
                // With no records, a toast shows only when arg1 is 1.
                if (msg.arg1 == 1) {
                    SkyToast.showToast(this, R.string.empty_message);
                }
            }
        }
    }

    /**
     * After a date change the player holds the date chosen in the dialog, so a resume asks for
     * that date again.
     */
    private void resumeMessageList() {
        String dateText = player.getCurrentCalendarTime();
        requestMessageList(dateText);
    }

    /**
     * Queries one day of messages. The window starts at the local midnight parsed from dateText
     * and ends 86,400,000 ms later, so startTime T gives endTime T+86,400,000.
     */
    private void requestMessageList(String dateText, final int pageNo) {
        long startTime = player.parse2LocalDateTimeMillSec(dateText);
        long endTime = startTime + 24 * 60 * 60 * 1000;
        MLog.d(TAG, "requestMessageList startTime =" + startTime + "endTime=" + endTime);

        String iotId = player.getCameraInfo().getAliDeviceInfo().getIotId();
        IOTRequestHelper<QueryMessageRecordRequestInfo> requestHelper = new IOTRequestHelper<>();

        QueryMessageRecordRequestInfo queryMessageRecordRequestInfo = new QueryMessageRecordRequestInfo();
        queryMessageRecordRequestInfo.setDateText(dateText);

        MessageRequestDTO messageRequestDTO = new MessageRequestDTO();
        messageRequestDTO.setPageNo(pageNo);
        messageRequestDTO.setPageSize(MESSAGE_PAGE_SIZE);

        messageRequestDTO.setAppKey("YOUR_APP_KEY");
        messageRequestDTO.setTarget("ACCOUNT");
        messageRequestDTO.setMessageType("device");
        messageRequestDTO.setType("NOTICE");
        // Messages are filtered by the signed-in account's IoT identity together with the device's
        // iot id.
        messageRequestDTO.setTargetValue(IoTCredentialManageImpl.getInstance(App.getInstance()).getIoTIdentity());
        messageRequestDTO.setStartCreateTime(startTime);
        messageRequestDTO.setEndCreateTime(endTime);
        messageRequestDTO.setIotId(iotId);
        queryMessageRecordRequestInfo.setMessageRequestDTO(messageRequestDTO);

        requestHelper.setRequestInfo(queryMessageRecordRequestInfo).setRequestInfo(queryMessageRecordRequestInfo)
                .send(new IOTCallback<QueryMessageRecordRequestInfo, MessageRecordListResponse>() {

                    @Override
                    public boolean isPostToMainThread() {
                        // onResponse runs on the main thread, where the date is changed too. View
                        // updates still go through the handler to handleMessage.
                        return true;
                    }

                    @Override
                    public void onResponse(IOTRequest<QueryMessageRecordRequestInfo> request, IOTResponse<MessageRecordListResponse> response) {
                        // Once the activity has stopped, the response is dropped and the date is
                        // cleared, so the next onResume sends the request again.
                        if (!isStartedState()) {
                            messageDateText = null;
                            return;
                        }
                        MessageRecordListResponse data = null;
                        try {
                            if (200 != response.getCode()) {
                                MLog.d(TAG, "requestMessageList code:" + response.getCode());
                                messageDateText = null;
                                return;
                            }
                            data = response.getData();
                            // An empty page is neither cached nor cleared, and finally still posts
                            // it; messageDateText stays set, so the same date is not requested
                            // again until the date changes.
                            if (data.getRecordList() == null || data.getRecordList().isEmpty()) {
                                MLog.d(TAG, "requestMessageList,record list is empty");
                                return;
                            }
                            int total = data.getTotal();
                            List<TbAlarmMessage> list = getAlarmMessageList(data.getRecordList());
                            // Page 1 replaces the cached list and stores the total; any later page
                            // is appended to it.
                            if (pageNo == 1) {
                                messageDataManager.putMessageList(dateText, list);
                                messageDataManager.setMessageCount(dateText, total);
                            } else {
                                messageDataManager.addMessageList(dateText, list);
                            }
                        } finally {
                            // Posts only when this date is still the current request. A non-200
                            // response has already cleared messageDateText, so it is never posted.
                            if (TextUtils.equals(messageDateText, dateText)) {
                                Message message = new Message();
                                message.what = MSG_GET_MESSAGE_LIST;
                                message.obj = data;
                                handler.sendMessage(message);
                            } else {
                                Log.w(TAG, "requestMessageList onResponse ignore response date. player.getCurrentCalendarTime(): " + messageDateText + ", dateText: " + dateText + " is not equal.");
                                return;
                            }
                        }
                    }

                    @Override
                    public void onFailed(IOTRequest<QueryMessageRecordRequestInfo> request, Exception e) {
                        MLog.d(TAG, "requestMessageList onFailed:" + e);
                        // Clearing the date lets a later resume or date pick retry the request.
                        messageDateText = null;
                    }

                    @Override
                    public void onTimeout(IOTRequest<QueryMessageRecordRequestInfo> request) {
                        MLog.d(TAG, "requestMessageList time out");
                        messageDateText = null;
                    }

                    @Override
                    public Class<MessageRecordListResponse> getDataType() {
                        return MessageRecordListResponse.class;
                    }
                });
    }

    /**
     * Each list gets a new adapter, so the selection starts over and playback starts at index 0;
     * the list must not be empty.
     */
    private void initMessageList(final List<TbAlarmMessage> alarmMessageList) {
        messageVideoAdapter = new MessageVideoAdapter(this, alarmMessageList);
        verticalGridView.setAdapter(messageVideoAdapter);
        messageVideoAdapter.notifyDataSetChanged();
        messageVideoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                startPlayMessage(position);
            }
        });
        startPlayMessage(0);
    }

    /**
     * Field initializers run before onCreate, so executorService is already set when
     * getExecutorService is called.
     */
    private VideoTimeItemRequestHelper<PVRTimeItem> timeItemRequestHelper = new VideoTimeItemRequestHelper<>(new VideoTimeItemRequestHelper.Callback<PVRTimeItem>() {

        @Override
        public ExecutorService getExecutorService() {
            return executorService;
        }

        @Override
        public void updateVideoDataManager(String message, List<PVRTimeItem> timeItemsList) {
            // Runs only while the player exists and the list is not null.
            if (player != null && timeItemsList != null) {
                player.getVideoDataManager().getCloudRecordFileTimeItemList(message);
            }
        }

        // Converts the cloud recording items into PVRTimeItems that keep the file name, and copies
        // the response's code and message. Once the player is released it returns an empty
        // response.
        @Override
        public ApiResponse<List<PVRTimeItem>> queryTimeItemListSync(String dateText, int pageSize) {
            if (player == null) {
                return new ApiResponse<>();
            }
            ApiResponse<List<CloudRecordFileTimeItem>> cloudVideoItemListData = player.queryCloudTimeItemListSync(dateText, pageSize);
            List<PVRTimeItem> itemList = new ArrayList<>();
            // getData() must not be null here; each item's data must hold a file name.
            for (CloudRecordFileTimeItem cloudItem : cloudVideoItemListData.getData()) {
                PVRTimeItem timeItem = new PVRTimeItem(cloudItem.getStartTime(), cloudItem.getEndTime());
                timeItem.setFileName(cloudItem.getData().getFileName());
                itemList.add(timeItem);
            }
            ApiResponse<List<PVRTimeItem>> respData = new ApiResponse<>();
            respData.setData(itemList);
            respData.setCode(cloudVideoItemListData.getCode());
            respData.setMessage(cloudVideoItemListData.getMessage());
            return respData;
        }

    });

    private VideoTimeItemRequestHelper.VideoTimeItemResponseCallback callback = new VideoTimeItemRequestHelper.VideoTimeItemResponseCallback<PVRTimeItem>() {

        // An empty result keeps the previous ranges, so the last day's ranges stay in pvrTimeItems
        // until a non-empty result replaces them.
        @Override
        public void onSuccess(String dateText, int type, List<PVRTimeItem> timeItemList) {
            if (timeItemList != null && timeItemList.size() > 0) {
                Collections.reverse(timeItemList);
                pvrTimeItems = timeItemList;
            } else {
                MLog.d(TAG, "not find record video");
            }
        }

        @Override
        public void onFailed(String dateText, int responseCode, int preCount, String errorMessage) {
            MLog.d(TAG, "errorMsg =" + errorMessage);
        }

        @Override
        public boolean isPostToMainThread() {
            return true;
        }
    };

    /**
     * Ignores a repeat of the current date. Otherwise it marks the date as current before serving
     * it from the cache or asking the server for page 1.
     */
    public void requestMessageList(String dateText) {
        if (TextUtils.equals(messageDateText, dateText)) {
            return;
        }

        messageDateText = dateText;

        MLog.i(TAG, "requestMessageList:" + dateText);

        if (messageDataManager.hasMessageList(dateText)) {
            List<TbAlarmMessage> cacheList = messageDataManager.getMessageList(dateText);
            MLog.d(TAG, "requestMessageList,data come from cache:" + ((cacheList != null) ? cacheList.size() : -1));
            initMessageList(cacheList);
        } else {
            requestMessageList(dateText, 1);
        }
    }


    /**
     * Skips both the duplicate check and the cache, so page 1 is fetched again and replaces the
     * cached list; a response for a date other than messageDateText is still dropped.
     */
    public void refreshMessageList(String dateText) {
        requestMessageList(dateText, 1);
    }

    /**
     * For pageNo 2 the slice is indices 100 to 200. If the cache already holds at least 200
     * messages, nothing is sent. Otherwise the date is set as current, so the response is not
     * dropped, and that page is requested.
     */
    public void requestNewPageMessageList(String dateText, final int pageNo) {
        MLog.d(TAG, "requestNewPageMessageList:" + dateText +", page:"+pageNo);

        if(messageDataManager.hasMessageList(dateText)){
            List<TbAlarmMessage> messageList = messageDataManager.getMessageList(dateText);
            MLog.d(TAG, "requestNewPageMessageList messageList size:" + messageList.size());

            int startIndex = (pageNo-1) * MESSAGE_PAGE_SIZE;
            int endIndex = pageNo * MESSAGE_PAGE_SIZE;
            if(endIndex <= messageList.size()){
                List<TbAlarmMessage> messageList2 = messageList.subList(startIndex, endIndex);
                return;
            }
        }

        messageDateText = dateText;
        MLog.i(TAG, "requestNewPageMessageList:" + dateText);

        requestMessageList(dateText, pageNo);
    }

    /**
     * A null or empty record list gives an empty list; each record is wrapped in a new
     * TbAlarmMessage.
     */
    private List<TbAlarmMessage> getAlarmMessageList(List<AlarmMessageRecord> recordList) {
        List<TbAlarmMessage> messageList = new ArrayList<>();
        if (recordList != null && !recordList.isEmpty()) {
            for (AlarmMessageRecord record : recordList) {
                TbAlarmMessage message = new TbAlarmMessage(record);
                messageList.add(message);
            }
        }
        return messageList;
    }

}
