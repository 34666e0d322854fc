/*
 * Shows one unattended-call record for a camera and plays the cloud recording made around that
 * event. start packs the device id and the JSON-encoded call record into the intent. onCreate
 * looks both up, fills the detail text views and asks the loader for the recordings on the event's
 * date. The loader fetches them on the executor, and the result callback runs on the main thread.
 * It plays the first clip that begins at or after the event time, or opens
 * UnattendedPVRVideoActivity when the list is empty. onDestroy releases the player and sets the
 * shared volatile field to null, so late fetches and callbacks return early.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.EnabledSetting;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.cloudvideo.CloudVideo;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.iotresponse.message.AlarmPushMessage;
import com.zennetra.picamera.pvr.PvrTimeItem;
import com.zennetra.picamera.pvr.VideoTimeItemRequestHelper;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.skyhttp.model.CallRecord;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.PlayerView;
import com.zennetra.picamera.view.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnattendedCloudVideoActivity extends BaseActivity
        implements MessageHandler.HandlerCallback {
    //播放器界面
    private PlayerView playerView = null;
    /**
     * Overlay shown while a clip is loading; the first rendered frame hides it, and the
     * no-recording case reuses it to show a tip.
     */
    private CameraConnectingView connectingView = null;
    private TextView deviceName;
    private TextView eventType;
    private TextView eventTime;
    private TextView callPhone;
    private TextView beCalledPhone;
    private TextView callTime;
    private TextView sn;
    private TextView copyButton;
    private TextView gotoVideoButton;

    /**
     * Volatile because fetchItems reads it on an executor thread while onDestroy clears it on the
     * main thread.
     */
    private volatile AliHlsPlayerHelper player = null;
    private CameraInfo device;
    private EnabledSetting channelInfo = null;
    private CallRecord messageInfo;
    /**
     * Last non-empty recording list from the loader; attachPlayerListeners replays from it when
     * the activity is started again.
     */
    private List<PvrTimeItem> videoList;
    /**
     * Thread pool that the loader receives through getExecutor; onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private static final int MSG_RESTART_PLAYER = 1;
    private MessageHandler callbackHelper;

    /**
     * The receiving activity reads both extras back in onCreate and getData, so the keys must
     * match there.
     */
    public static void start(@NonNull Context context, @NonNull CameraInfo device , @NonNull CallRecord message) {
        Intent intent = new Intent(context, UnattendedCloudVideoActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        intent.putExtra("extra_message_info", JsonUtils.getInstance().toJson(message));
        context.startActivity(intent);
    }

    /**
     * Receives the recording list for the event's date and decides what to play.
     */
    private  VideoTimeItemRequestHelper.ResultCallback<PvrTimeItem> pvrQueryCallback= new VideoTimeItemRequestHelper.ResultCallback<PvrTimeItem>() {
        @Override
        public boolean runOnMainThread() {
            // Asks the helper to deliver results on the main thread, because onSuccess touches
            // views and starts another activity.
            return true;
        }

        @Override
        public void onFailure(String date, int page, int errorCode, String errorMsg) {
            Logger.debug(TAG, "errorMsg =" + errorMsg);
        }

        @Override
        public void onSuccess(String date, int page, List<PvrTimeItem> itemList) {
            // The activity has been destroyed since the request was made, so the result is
            // dropped.
            if (null == player) {
                return;
            }
            if(itemList!=null&&itemList.size()>0)
            {
                videoList=itemList;
                // Plays only the first item whose begin time is not earlier than the event's
                // creation time. For example, with clips at 10:00 and 10:05 and an event at 10:02,
                // only the 10:05 clip plays. If every clip begins earlier, nothing starts.
                for (PvrTimeItem item : itemList)
                {
                        if (item.getBeginTime() < messageInfo.getGmtCreateMillis()) {
                        continue;
                    }
                    // Mute state follows the enabled flag of the data manager read in onCreate.
                    player.setMute(channelInfo.getEnabled());
                    player.startPlayback(item);
                    break;
                }
            }
            else {
                // With no recordings on that date, the overlay shows the no-recording tip and the
                // PVR variant of this screen is opened for the same device and record.
                connectingView.onResume();
                connectingView.setLoadingTips(getString(R.string.str_no_videotape));
                UnattendedPVRVideoActivity.start(UnattendedCloudVideoActivity.this, device, messageInfo);

            }
        }
    };

    /**
     * Turns cloud video results into time items and records which dates have been loaded.
     */
    private VideoTimeItemRequestHelper<PvrTimeItem> pvrLoader =
            new VideoTimeItemRequestHelper<>(new VideoTimeItemRequestHelper.DataSource2<PvrTimeItem>() {
                @Override
                public ApiResponse<List<PvrTimeItem>> fetchItems(String date, int page) {
                    // Reads the volatile field once, so the null check and the query use the same
                    // instance even if onDestroy clears the field meanwhile.
                    AliHlsPlayerHelper currentPlayer = player;
                    if (null == currentPlayer) {
                        return new ApiResponse<>();
                    }
                    ApiResponse<List<CloudVideo>> resp = currentPlayer.queryVideos(date,  page);
                    // Each CloudVideo becomes a PvrTimeItem with the same begin and end time and
                    // its file name. The response code and message are copied over unchanged.
                    List<PvrTimeItem> itemList = new ArrayList<>();
                    for (CloudVideo cloud : resp.getData()) {
                        PvrTimeItem item = new PvrTimeItem(cloud.getBeginTime(), cloud.getEndTime());
                        item.setFileName(cloud.getFileInfo().getFileName());
                        itemList.add(item);
                    }
                    ApiResponse<List<PvrTimeItem>> itemlistResponse=new ApiResponse<List<PvrTimeItem>>();
                    itemlistResponse.setData(itemList);
                    itemlistResponse.setCode(resp.getCode());
                    itemlistResponse.setMessage(resp.getMessage());
                    return itemlistResponse;
                }

                @Override
                public void saveItems(String date, List<PvrTimeItem> items) {
                    if ((null != player) && (null != items)) {
                        // Marks the date as loaded in the player's playback state, and only when
                        // the player still exists and items arrived.
                        player.getPlaybackState().addLoadedDate(date);
                    }
                }

                @Override
                public ExecutorService getExecutor() {
                    return executor;
                }
            });

    public UnattendedCloudVideoActivity() {
        // The handler routes its messages back to handleMessage on this activity.
        callbackHelper = new MessageHandler(this);
    }

    //  初始化UI界面
    @Override
    protected void initUI() {
        playerView = findViewById(R.id.view_player);
        deviceName=findViewById(R.id.device_name);
        eventType=findViewById(R.id.event_type);
        eventTime=findViewById(R.id.event_time);
        callPhone=findViewById(R.id.call_phone);
        beCalledPhone=findViewById(R.id.be_called_phone);
        callTime=findViewById(R.id.call_time);
        sn=findViewById(R.id.sn);
        copyButton=findViewById(R.id.copy);
        gotoVideoButton=findViewById(R.id.goto_video_page);
        connectingView = (CameraConnectingView) findViewById(R.id.view_connecting);
    }

    //  获取相关数据
    @Override
    protected void getData() {
        Intent intent = getIntent();
        String json = intent.getStringExtra("extra_message_info");
        // Restores the call record serialized by start. onCreate reads the device and event time
        // from it right after.
        messageInfo = (CallRecord) JsonUtils.getInstance().fromJson(json);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unattended_video);
        getData();
        // The enabled flag of this setting decides whether playback is muted.
        channelInfo =App.getInstance().getDataManager();
        String id = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getDeviceStore().getDevice(id);
        // The player must be created and bound to the view before queryVideosAt, which uses it to
        // format the date and set the source.
        player = new AliHlsPlayerHelper(this, device);
        player.createPlayer();
        player.setTextureView(playerView);
        queryVideosAt(messageInfo.getGmtCreateMillis());

        deviceName.setText(device.getDisplayName());
        //告警类型
        eventType.setText(messageInfo.getAlarmName());
        //告警时间
        eventTime.setText(messageInfo.getCreateTime());
        //拨打者号码
        callPhone.setText(getResources().getString(R.string.call_phone)+'0'+messageInfo.getOfficialTelephone());
        //被叫号码
        beCalledPhone.setText(getResources().getString(R.string.be_called_phone)+messageInfo.getPhone());
        String callTimeStr;
        int state = messageInfo.getCallState();
        // Chooses the call-time text from the call state: 1 formats the duration, while 2, 3 and 4
        // show fixed strings. Any other value shows the same text as 3.
        switch (state){
            case 1:
                int time = messageInfo.getDuration();
                // A zero or negative duration is shown as 00:00.
                if (time<=0){
                    time = 0;
                }
                // Duration seconds become milliseconds in a UTC date formatted as minutes:seconds.
                // For example, 75 gives 75000 ms, which shows as 01:15. Because the pattern has no
                // hour field, 3725 shows as 02:05.
                SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                callTimeStr = format.format(new Date(time* 1000));
                break;
            case 2:
                callTimeStr =  getResources().getString(R.string.hungup);
                break;
            case 3:
                callTimeStr =  getResources().getString(R.string.not_get_call);
                break;
            case 4:
                callTimeStr =  getResources().getString(R.string.busy_call);
                break;
            default:
                callTimeStr =  getResources().getString(R.string.not_get_call);
                break;
        }

        //通话时长
        callTime.setText(getResources().getString(R.string.call_time)+callTimeStr);
        //sn
        sn.setText(getResources().getString(R.string.onvif_sn)+device.getDeviceName());
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the device name, which is the value shown after the serial-number label.
                ClipData clip = ClipData.newPlainText(null, device.getDeviceName());
                clipboard.setPrimaryClip(clip);
                ToastUtils.show(String.format(getResources().getString(R.string.copy_success), getResources().getString(R.string.device_sn)));
            }
        });
        gotoVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an alarm message around an empty push message with only the event time
                // set, so the cloud video screen opens at that moment.
                AlarmMessage alarmMessage = new AlarmMessage(new AlarmPushMessage());
                alarmMessage.setGmtCreate(messageInfo.getGmtCreateMillis());
                CloudVideoActivity.launchWithMessage(UnattendedCloudVideoActivity.this, device, alarmMessage);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        // Nulling the field makes the pending loader and callbacks return without touching a
        // released player.
        player = null;
        executor.shutdown();
    }

    private void restartPlayer(Message msg) {
        // Restarts only while the activity is started and the player reports it is waiting for a
        // restart.
        if (!isStartedState()) {
            return;
        }

        if (player.isOnRestartState()) {
            player.restart();
        }
    }

    private  void queryVideosAt(long seconds)
    {
        // The player turns the event time into a date string. That string both sets the playback
        // source and keys the list request; the helper receives 99 as the page value.
        String date =player.formatSecond(seconds);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        player.setSource(date);
        pvrLoader.requestTimeItems(date, 99, pvrQueryCallback);
    }

    /**
     * Runs from onStart: it resets the view, swaps in fresh listeners and shows the loading
     * overlay until a first frame arrives.
     */
    private void startPlayback() {
        playerView.reset();
        clearPlayerListeners();
        //重设播放器监听器
        attachPlayerListeners();
        connectingView.onDestroy();
        connectingView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the error and state callbacks with empty ones and clears the frame and prepared
     * listeners, so earlier handlers no longer react.
     */
    private void clearPlayerListeners() {
        if (null == player) {
            return;
        }
        player.setFirstFrameListener(null);
        player.setPreparedListener(null);

        player.handleCameraEvent(new com.zennetra.picamera.camera.PlayerCallback() {

            @Override
            public void onError(PlayerException exception) {
            }

            @Override
            public void onTimedError(PlayerException e, long time) {

            }

            @Override
            public void onRecovered() {
            }
        });
        player.setPlayerStateListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int newState) {
            }
        });
    }

    private void attachPlayerListeners() {
        if (null == player) {
            return;
        }

        // The first rendered frame hides the loading overlay.
        player.setFirstFrameListener(
            new OnRenderedFirstFrameListener() {
                @Override
                public void onRenderedFirstFrame() {
                    connectingView.onResume();
                    connectingView.setVisibility(View.GONE);
                }
            }
        );

        player.setCompletionListener(
            new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    Logger.debug(TAG," onCompletion !!");
                }
            }
        );

        // On the first start the list request is usually still running, so videoList is null and
        // playback begins from onSuccess instead. On later starts the stored list is replayed with
        // the same rule of using the first clip at or after the event time.
        if(null!=videoList)
        {
            for (PvrTimeItem item : videoList)
            {
                if (item.getBeginTime() < messageInfo.getGmtCreateMillis()) {
                    continue;
                }
                player.setMute(channelInfo.getEnabled());
                player.startPlayback(item);
                break;
            }
        }

    }

    private void stopPlayback() {
        if (null == player) { //播放器没有创建
            return;
        }

        // Mutes a playing stream before stopping it, and drops the completion listener so stopping
        // does not report a completion.
        if (player.isPlaying()) {
            player.setMute(true);
        }

        player.setCompletionListener(null);
        player.stop();
        player.onIdle();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart()");
        // Keeps the screen awake while the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG,"onPause");
        // Disposes the subscriptions held by the base activity and mutes audio while the activity
        // is not in the foreground.
        this.compositeDisposable.clear();
        player.setMute(true);
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Messages sent through callbackHelper with this code trigger restartPlayer.
            case MSG_RESTART_PLAYER:
                Logger.debug(TAG,"MSG_RESTART_PLAYER");
                restartPlayer(msg);
                break;
            default:
                Log.w(TAG, "handleMessage. unhandle message what: " + msg.what);
                break;
        }
    }

}
