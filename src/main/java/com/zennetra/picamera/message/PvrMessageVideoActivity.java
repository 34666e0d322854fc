/*
 * Shows one camera's alarm messages for a chosen day as a list, and plays the recording from each
 * message's creation time. initUI builds the player for the camera named in the intent and makes
 * today the current day; onResume then asks for that day's messages. Messages come from
 * PVRMessageDataManager's per-day cache or from the server page by page. Server replies pass
 * through the handler to handleMessage, which builds the list on page 1 and appends later pages.
 * Playing an item marks it read in memory, on the server and in the database. The shared field
 * messageDateText names the day whose replies may still reach the screen, and replies for any
 * other day are dropped; onStart, onStop and onDestroy pair up to register, stop and release the
 * player.
 */
package com.zennetra.picamera.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.zennetra.picamera.database.TbAlarmMessage;
import com.zennetra.picamera.greendao.database.TbAlarmMessageDao;
import com.zennetra.picamera.httpd.controller.MessagePictureController;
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
import com.zennetra.picamera.pvr.SelectTimeDialog;
import com.zennetra.picamera.utils.SkyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PvrMessageVideoActivity extends BaseActivity implements WeakReferenceHandler.IHandlerCallback {
    private static final String TAG = PvrMessageVideoActivity.class.getSimpleName();
    /**
     * Asks handleMessage to restart the player; it is acted on only while the activity is started
     * and the player reports a restart state.
     */
    private static final int MSG_RESTART_PLAYER = 1;

    private TextView mCameraName;
    private View mRecordTimeLayout;
    private SkyPlayView playerView;
    private ImageView imageView;
    private ImageView mTimeIcon;
    private TextView mCurrentTimeView;
    private VerticalGridView verticalGridView;

    /**
     * Created in initUI and set to null in onDestroy, so every lifecycle method between those two
     * calls it without a null check.
     */
    private AliPVRPlayerHelper player = null;
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * Thirty day timestamps, newest first, filled by updateTimeList and offered by the date
     * dialog; timeSelection indexes into it.
     */
    private List<Long> dateList = new ArrayList<>();
    private int monthIndex = 0;
    /**
     * Null until the first non-empty page of a day arrives, and set back to null when page 1 of a
     * day comes back empty.
     */
    private MessageVideoAdapter messageVideoAdapter;
    /**
     * Per-day cache keyed by the server date text; page 1 replaces a day's list and stores the
     * server total, and later pages append to it.
     */
    private PVRMessageDataManager messageDataManager = new PVRMessageDataManager();
    /**
     * Records per server page, also used to decide whether a page is already cached: page 2 counts
     * as cached once the day holds at least 200 messages.
     */
    public static final int MESSAGE_PAGE_SIZE = 100;

    /**
     * Set when a day is requested, and cleared on failure, timeout, a non-200 code or a reply that
     * arrives after stop, so the same day can be requested again.
     */
    private String messageDateText = null;//后台消息列表访问时返回是依据时间统一，所以数据返回可能和界面已经移动到其他日期上了，所以增加此变量做判断

    private int timeSelection;

    private boolean isFullScreen = false;
    private static final int MSG_GET_MESSAGE_LIST = 2;

    public static void start(Context context, CameraInfo cameraInfo){
        // Opens the list without a start time or event, passing -1 for both.
        start(context, cameraInfo, -1, -1);
    }

    /**
     * 用于快捷打开到相关位置
     * @param context
     * @param cameraInfo
     * @param startPlayTime
     * @param eventId
     */
    public static void start(Context context, CameraInfo cameraInfo, long startPlayTime, long eventId){
        Intent intent = new Intent(context, PvrMessageVideoActivity.class);
        // The camera travels as its iot id, which initUI turns back into a CameraInfo through the
        // device store.
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_player_begin_time", startPlayTime);
        intent.putExtra("extra_message_id", eventId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvr_record_video);
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the screen on while the activity is visible; onStop clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MLog.d(TAG, "onStart");
        playerView.restoreToDefaultLayout();
        // Listeners are registered before resumePlayer so that the first state changes of the
        // resumed playback already toggle the cover image.
        registerPlayerListener();
        resumePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setMute(false);
        // Requests the player's current day; requestMessageList returns at once if that day is
        // still the active one, so coming back to the same day keeps the shown list.
        resumeMessageList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only mutes here; the player is stopped later, in onStop.
        player.setMute(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MLog.d(TAG, "onStop");
        unregisterPlayerListener();
        stopPlayer();
    }

    private void stopPlayer() {
        // Mutes first when playing, then removes the completion listener so stopping cannot
        // advance to the next message after the activity has stopped.
        if (player.isPlaying()){
            player.setMute(true);
        }
        player.setOnCompletionListener(null);
        player.stop();
        player.clearTextureView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after onStop has already stopped the player; the field is nulled once the player is
        // released.
        player.release();
        player = null;
    }

    /**
     * Clears the first-frame and prepared listeners, and installs a state listener that shows the
     * cover image for states 1, 2 and 4 and hides it for state 3; any other state leaves the image
     * as it is.
     */
    private void registerPlayerListener() {
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerOnErrorAction(new AliPlayerOnErrorAction() {
            @Override
            public void tryRestartPlayer(PlayerException e, long arg1) {

            }

            @Override
            public void onFatalError(PlayerException playerException) {

            }
        });
        player.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int playerState) {
                MLog.d(TAG, " playerState=" + playerState);
                switch (playerState) {
                    case 1:
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        imageView.setVisibility(View.GONE);
                        break;
                    case 4:
                        imageView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    private void resumePlayer() {
        // On completion, plays the next row and scrolls the list to it; at the last row it
        // returns, so playback never wraps to the first message.
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                int currentSelection = messageVideoAdapter.getSelection();
                if (currentSelection == messageVideoAdapter.getAlarmMessageList()
                        .size()-1) {
                    return;
                }
                startPlayMessage(currentSelection + 1);
                verticalGridView.scrollToPosition(currentSelection + 1);
            }
        });
        // Before the first page has arrived there is no adapter, and playback starts later from
        // initMessageList instead.
        if (messageVideoAdapter != null){
            startPlayMessage(messageVideoAdapter.getSelection());
        }
    }

    /**
     * Shows the message's picture as a cover until the player reports state 3, starts the player
     * from the message's creation time, and marks the message read.
     */
    private void startPlayMessage(int currentSelection) {
        TbAlarmMessage alarmMessage = messageVideoAdapter.getAlarmMessageList()
                .get(currentSelection);
        String iotId = alarmMessage.getIotId();
        String eventId = alarmMessage.getEventId();
        // Clearing first cancels any pending load for the previous message, so its picture cannot
        // land over the new one.
        Glide.with(this).clear(imageView);
        Glide.with(this).asDrawable().placeholder(R.drawable.news_list_picbg)
                .load(MessagePictureController.createImageUrl(iotId,eventId)).into(imageView);
        imageView.setVisibility(View.VISIBLE);
        // The player is started from gmtCreate, so each row plays the recording from the time its
        // alarm was created.
        player.start(alarmMessage.getGmtCreate());
        messageVideoAdapter.setSelection(currentSelection);
        markReadToAliServer(alarmMessage,currentSelection);
        // The in-memory flag is set at once, whatever the server later answers, so the redraw
        // below already shows the row as read.
        alarmMessage.setIsRead(1);
        messageVideoAdapter.notifyDataSetChanged();
    }

    /**
     * 消息置为已读，通知服务器
     * @param alarmMessage
     * @param currentSelection
     */
    private void markReadToAliServer(TbAlarmMessage alarmMessage, int currentSelection) {

        // A null message returns without sending a request.
        if(alarmMessage == null) return;

        IOTRequestHelper<ModifyRecordRequestInfo> helper = new IOTRequestHelper<>();

        //转成阿里使用的MessageRequestDTO结构

        MessageRequestDTO messageRequestDTO = new MessageRequestDTO();
        // Only the record id, the type and the read flag are sent, so the request marks that one
        // record read.
        messageRequestDTO.setId(alarmMessage.getId());
        messageRequestDTO.setType("NOTICE");
        messageRequestDTO.setIsRead(1);

        ModifyRecordRequestInfo modifyRecordRequestInfo = new ModifyRecordRequestInfo();
        modifyRecordRequestInfo.setMessageRequestDTO(messageRequestDTO);
        helper.setRequestInfo(modifyRecordRequestInfo)
        .send(new IOTCallback<ModifyRecordRequestInfo, Object>() {
            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }
            @Override
            public void onResponse(IOTRequest<ModifyRecordRequestInfo> request, IOTResponse<Object> response) {

                // Only a 200 reply updates the database; a failure or timeout leaves the stored
                // row unread.
                if(response.getCode() == 200){
                    //更新为已读之后，更新数据库中状态
                    TbAlarmMessageDao dao = App.getInstance().getDbSession().getTbAlarmMessageDao();
                    // Reloads the row by id instead of writing the passed object, and skips the
                    // write when the row is not stored locally.
                    TbAlarmMessage alarmMessageNew = dao.load(alarmMessage.getId());
                    if(alarmMessageNew!=null) {
                        alarmMessageNew.setIsRead(1);
                        dao.update(alarmMessageNew);
                        MLog.d(TAG,"update message:"+alarmMessageNew.toString());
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
            public boolean isPostToMainThread() {
                return true;
            }
        });
    }

    private void unregisterPlayerListener() {
        // Mirrors registerPlayerListener by clearing all four player listeners, so none of them
        // fire after onStop.
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerOnErrorAction(null);
        player.setOnPlayerStateChangedListener(null);
    }

    @Override
    protected void initUI() {
        mCameraName = findViewById(R.id.camera_name);
        playerView = findViewById(R.id.play_view);
        verticalGridView = findViewById(R.id.short_video_title_listview);
        mRecordTimeLayout = findViewById(R.id.record_time_layout);
        mTimeIcon = findViewById(R.id.time_icon);
        imageView = findViewById(R.id.play_image);
        mCurrentTimeView = findViewById(R.id.record_time);

        findViewById(R.id.video_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The negative spacing makes neighbouring rows overlap by the lazydimen_30 offset.
        verticalGridView.setVerticalSpacing(-getResources().getDimensionPixelOffset(R.dimen.lazydimen_30));


        String iotId = getIntent().getStringExtra("extra_iot_id");
        // A camera must exist in the device store for the intent's iot id; its nickname becomes
        // the title.
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(iotId);
        mCameraName.setText(cameraInfo.getNickName());

        player = new AliPVRPlayerHelper(cameraInfo);
        player.init();
        player.setTextureView(playerView);
        // Today's date, in the player's date text format, becomes the current calendar day, which
        // onResume then requests.
        String currentDateText = player.format2IPCDateText(System.currentTimeMillis());

        player.setCurrentCalendarTime(currentDateText);
        mRecordTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeView();
            }
        });
        mRecordTimeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Highlights the date picker's icon and text while it has focus, and restores them
                // when it loses focus.
                if (hasFocus){
                    mTimeIcon.setImageResource(R.drawable.news_calendar_selected);
                    mCurrentTimeView.setTextColor(getResources().getColor(R.color.name_red));
                }else {
                    mTimeIcon.setImageResource(R.drawable.news_calendar_normal);
                    mCurrentTimeView.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        updateTimeList();
    }

    /**
     * 取过去30天的日期数据
     * 更新dateList for Dialog选择
     * 更新mCurrentTimeView 为今天
     */
    private void updateTimeList() {
        // A fresh list replaces the old one each time.
        dateList = new ArrayList<>();

        //取今天日期
        long tomorrow = Calendar.getInstance().getTime().getTime();
        //从一个月前开始 取30天的日期数据
        long startTime = tomorrow - 2592000000L; //一个月前

        // With now as N, startTime is N minus 2,592,000,000 ms (30 days of 86,400,000 ms). i = 30
        // gives N itself and i = 1 gives N minus 29 days, so index 0 is today and the list runs
        // back over 30 days.
        for (int i = 30; i > 0; i--) {
            dateList.add(startTime + (86400000L * i));
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The screen shows yyyy-MM-dd, while the player and the server use the text from
        // format2IPCDateText.
        mCurrentTimeView.setText(format.format(tomorrow));

        // Index 0 is today, matching the date just shown.
        timeSelection = 0;
    }

    private void showSelectTimeView() {
        // The dialog opens on timeSelection, so it reopens at the day picked last.
        SelectTimeDialog timeDialog = new SelectTimeDialog(this, dateList,timeSelection);
        timeDialog.setOnDisMissListener(new OnDisMissListener() {
            @Override
            public void onDismiss(int i) {
                // The picked index selects a timestamp from dateList. That timestamp is turned
                // into server date text, stored in the player and shown on screen before the day's
                // messages are requested.
                timeSelection = i;
                long date = dateList.get(i);
                //转成和服务器通信协议的字符串
                String dateText = player.format2IPCDateText(date);
                MLog.d(TAG,"dateText="+dateText);
                player.setCurrentCalendarTime(dateText);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                mCurrentTimeView.setText(format.format(date));
                //可以检查是否为移动到新的日期消息
                requestMessageList(dateText);
            }
        });
        timeDialog.show();
    }

    @Override
    public void handleMessage(Message msg) {
        if (MSG_RESTART_PLAYER == msg.what) {
            MLog.d(TAG, "MSG_RESTART_PLAYER");
            if (isStartedState() && player.isOnRestartState()) {
                MLog.d(TAG, "player.restart()");
                player.restart();
            }
        }else if(MSG_GET_MESSAGE_LIST == msg.what){
            MessageRecordListResponse data = (MessageRecordListResponse) msg.obj;
            // A non-empty page 1 rebuilds the list and starts its first row; any later non-empty
            // page is appended to the existing adapter.
            if (data != null && data.getRecordList()!=null && data.getRecordList().size()>0) {
                MLog.d(TAG," data.getRecordList().size()="+data.getRecordList().size());
                if (msg.arg1 == 1){
                    initMessageList(getAlarmMessageList(data.getRecordList()));
                }else {
                    messageVideoAdapter.add(getAlarmMessageList(data.getRecordList()));
                    messageVideoAdapter.notifyDataSetChanged();
                }
            }else {
                // An empty page 1 means the day has no messages, so playback stops, the cover and
                // list are cleared and a toast is shown; an empty later page changes nothing.
                if (msg.arg1 == 1) {
                    player.stop();
                    Glide.with(this).clear(imageView);
                    verticalGridView.setAdapter(null);
                    messageVideoAdapter = null;
                    SkyToast.showToast(this,R.string.empty_message);
                }
            }
        }
    }

    private void resumeMessageList() {
        String currentCalendarTime = player.getCurrentCalendarTime();
        requestMessageList(currentCalendarTime);
    }

    /**
     * 通过阿里API请求消息列表
     * @param dateText
     * @param pageNo
     */
    private void requestMessageList(String dateText, int pageNo){

        //计算sendTimeBegin和sendTimeEnd的毫秒数
        long sendTimeBeginMill = player.parse2LocalDatTimeMillSec(dateText);

        // The query window covers one day: it starts at the value the player parses from dateText
        // and ends 86,400,000 ms later.
        long sendTimeEndMill = sendTimeBeginMill + 86400000L;
        MLog.d(TAG,"requestMessageList startTime ="+sendTimeBeginMill+"endTime="+sendTimeEndMill);

        String iotId = player.getCameraInfo().getAliDeviceInfo().getIotId();
        IOTRequestHelper<QueryMessageRecordRequestInfo> helper = new IOTRequestHelper<>();

        QueryMessageRecordRequestInfo queryMessageRecordRequestInfo = new QueryMessageRecordRequestInfo();
        queryMessageRecordRequestInfo.setDateText(dateText);

        //转成阿里使用的MessageRequestDTO结构，此为获取消息使用
        MessageRequestDTO messageRequestDTO = new MessageRequestDTO();
        messageRequestDTO.setPageNo(pageNo);
        messageRequestDTO.setPageSize(MESSAGE_PAGE_SIZE);
        messageRequestDTO.setAppKey("YOUR_ALIYUN_APP_KEY");
        messageRequestDTO.setTarget("ACCOUNT");
        messageRequestDTO.setMessageType("device");
        messageRequestDTO.setType("NOTICE");
        // The target value is the identity from the credential manager, and the query is further
        // narrowed to this camera's iot id.
        messageRequestDTO.setTargetValue(IoTCredentialManageImpl.getInstance(App.getInstance())
        .getIoTIdentity());
        messageRequestDTO.setStartCreateTime(sendTimeBeginMill);
        messageRequestDTO.setEndCreateTime(sendTimeEndMill);
        messageRequestDTO.setIotId(iotId);

        queryMessageRecordRequestInfo.setMessageRequestDTO(messageRequestDTO);
        helper.setRequestInfo(queryMessageRecordRequestInfo).setRequestInfo(queryMessageRecordRequestInfo)
                .send(new IOTCallback<QueryMessageRecordRequestInfo, MessageRecordListResponse>() {
                    @Override
                    public Class<MessageRecordListResponse> getDataType() {
                        return MessageRecordListResponse.class;
                    }

                    @Override
                    public void onResponse(IOTRequest<QueryMessageRecordRequestInfo> request, IOTResponse<MessageRecordListResponse> response) {

                        // A reply that arrives after onStop clears messageDateText and is dropped,
                        // so the next onResume requests the day again.
                        if(!isStartedState()){
                            messageDateText = null;
                            return;
                        }
                        MessageRecordListResponse data = null;
                        try {
                            if (200 == response.getCode()) {
                                data = response.getData();
                                // Non-empty pages go into the cache: page 1 replaces the day's
                                // list and records the server total, and later pages append to it.
                                if (data.getRecordList() != null && !data.getRecordList().isEmpty()) {
                                    //获取data.getTotal：用于防止page方式读取消息后，漏读信息。
                                    int totalCount = data.getTotal();
                                    MLog.d(TAG,"total = "+totalCount);

                                    List<TbAlarmMessage> messageList = getAlarmMessageList(data.getRecordList());
                                    if(pageNo == 1){
                                        //如果是第一次，首先清空所有数据，再加入
                                        messageDataManager.putMessageList(dateText, messageList);
                                        messageDataManager.setMessageCount(dateText,totalCount);
                                    }
                                    else{
                                        //非第一次，累加
                                        messageDataManager.addMessageList(dateText, messageList);
                                    }
                                }
                                else{
                                    MLog.d(TAG,"requestMessageList,record list is empty");
                                }
                            }
                            else{
                                MLog.d(TAG,"requestMessageList code:"+response.getCode());
                                // Clearing the active day lets a later request for it pass the
                                // repeat check again; the finally block then drops this reply,
                                // because null no longer equals dateText.
                                messageDateText = null;
                            }
                        }finally {

                            //比较时间，防止在接口响应结果到来之前，用户跳转到另外的时间点，导致相关状态错乱
                            if (!TextUtils.equals(messageDateText, dateText)) {
                                Log.w(TAG, "requestMessageList onResponse ignore response date. player.getCurrentCalendarTime(): " + messageDateText + ", dateText: " + dateText + " is not equal.");
                                return;
                            }

                            //响应结果回到主线程中处理
                            Message message = new Message();
                            message.what = MSG_GET_MESSAGE_LIST;
                            message.obj = data;
                            message.arg1 = pageNo;
                            handler.sendMessage(message);

                            MLog.d(TAG," requestNewPageMessageList page="+pageNo+"data="
                                    +(data != null && data.getRecordList() != null ? data.getRecordList().size() : -1));
                            //前几页主动请求下一页
                            if (pageNo <= 3){
                                // Pages 1 to 3 each ask for the next page, so a day loads up to
                                // four pages, at most 400 records, without user action; this also
                                // happens after an empty page.
                                requestNewPageMessageList(messageDateText,pageNo+1);
                            }
                        }
                    }

                    @Override
                    public void onFailed(IOTRequest<QueryMessageRecordRequestInfo> request, Exception e) {
                        MLog.d(TAG, "requestMessageList onFailed:" + e);
                        // A failure or timeout clears the active day and sends nothing to
                        // handleMessage, so the shown list stays as it was.
                        messageDateText = null;
                    }

                    @Override
                    public void onTimeout(IOTRequest<QueryMessageRecordRequestInfo> request) {
                        MLog.d(TAG,"requestMessageList time out");
                        messageDateText = null;
                    }

                    @Override
                    public boolean isPostToMainThread() {
                        // Returns true, so this callback runs on the main thread. Adapter and
                        // view changes are still handed to handleMessage through the handler.
                        return true;
                    }
                });
    }

    private void initMessageList(List<TbAlarmMessage> alarmMessagelist) {
        // A new adapter replaces any previous one; its click listener plays the tapped row, and
        // playback starts at row 0.
        messageVideoAdapter = new MessageVideoAdapter(this, alarmMessagelist);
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
     * 请求消息列表。不会主动清空原列表，当有新数据加入时，adaptor会调用notify，清空view列表，重新加载新的数据。
     * 主要用于切换日期处
     * @param messageDateText 日期
     */
    public void requestMessageList(String messageDateText) {

        //比较时间，,保证所有对外调用是根据日期调用，就不会有冲突
        if (TextUtils.equals(this.messageDateText, messageDateText)) {
            return;
        }
        //赋值最新时间
        this.messageDateText = messageDateText;

        //先从缓存中获取
        MLog.i(TAG,"requestMessageList:"+messageDateText);
        // A cached day is shown at once with no server call, so this path never refreshes it;
        // refreshMessageList forces page 1 instead.
        if (messageDataManager.hasMessageList(messageDateText)) {

            List<TbAlarmMessage> messageList = messageDataManager.getMessageList(messageDateText);

            MLog.d(TAG,"requestMessageList,data come from cache:"+(messageList!=null?messageList.size():-1));

            //开始设置数据到UI，更新UI。
            initMessageList(messageList);
            return;
        }

        //若缓存中无数据，则从服务器中获取
        requestMessageList(messageDateText, 1);
    }

    /**
     * 从第一页重新加载，强制刷新信息
     * @param messageDateText
     */
    public void refreshMessageList(String messageDateText) {
        // Skips both the repeat check and the cache, and leaves messageDateText unchanged, so its
        // reply reaches the screen only when dateText is the active day.
        requestMessageList(messageDateText, 1);
    }


    /**
     * 返回列表后面添加后一页的数据，主要用于分页增加数据
     * @param messageDateText
     * @param pageNo
     */
    public void requestNewPageMessageList(String messageDateText, int pageNo) {
        MLog.d(TAG,"requestNewPageMessageList:"+messageDateText+", page:"+pageNo);
        if (messageDataManager.hasMessageList(messageDateText)) {
            List<TbAlarmMessage> messageList = messageDataManager.getMessageList(messageDateText);
            MLog.d(TAG,"requestNewPageMessageList messageList size:"+messageList.size());
            // A page counts as cached when the day's list holds at least pageNo times 100 records;
            // page 3, for example, needs 300, and then no request is made.
            if(pageNo*MESSAGE_PAGE_SIZE<=messageList.size()) {
                messageList.subList((pageNo - 1) * MESSAGE_PAGE_SIZE,pageNo * MESSAGE_PAGE_SIZE);
                return;
            }

            //若缓存中无数据，则从服务器中获取
        }
        //时间赋值
        this.messageDateText = messageDateText;
        MLog.i(TAG,"requestNewPageMessageList:"+messageDateText);
        requestMessageList(messageDateText, pageNo);
    }


    /**
     * 阿里服务器返回信息转换成TbAlarmMessage列表
     * @param data
     * @return
     */
    private List<TbAlarmMessage> getAlarmMessageList(List<AlarmMessageRecord> data){
        // Converts each record through the TbAlarmMessage constructor; null or empty input gives
        // an empty list, never null.
        List<TbAlarmMessage> list = new ArrayList<>();
        if (data!=null && !data.isEmpty()){
            for (AlarmMessageRecord record : data) {
                TbAlarmMessage alarmMessage = new TbAlarmMessage(record);
                list.add(alarmMessage);
            }
        }
        return list;
    }
}
