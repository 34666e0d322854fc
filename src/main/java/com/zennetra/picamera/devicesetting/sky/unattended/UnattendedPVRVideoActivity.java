/*
 * Shows one unattended call record: its device, alarm, phone numbers, call outcome and device
 * serial, plus playback of recorded video that starts at the record's creation time. start() packs
 * the device iot id and the record as JSON into the intent; getData unpacks the record in
 * onCreate, which also builds the player for the device. Playback is tied to visibility: onStart
 * keeps the screen on and starts playing, onPause mutes, onStop stops, and onDestroy releases the
 * player.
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
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.iotresponse.message.AlarmPushMessage;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.skyhttp.model.CallRecord;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.PlayerView;
import com.zennetra.picamera.view.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnattendedPVRVideoActivity extends BaseActivity implements MessageHandler.HandlerCallback {
    /**
     * The only message what that handleMessage acts on.
     */
    private static final int MSG_RESTART_PLAYER = 1;
    private PlayerView playerView = null;
    private EnabledSetting config = null;
    private CameraConnectingView connectingView = null;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Delivers messages back to this activity's handleMessage.
     */
    private MessageHandler handler = new MessageHandler(this);

    private PvrVodPlayer player = null;
    private TextView deviceNameText;
    private TextView eventTypeText;
    private TextView eventTimeText;
    private TextView callPhoneText;
    private TextView beCalledPhoneText;
    private TextView callTimeText;
    private TextView snText;
    private TextView copyText;
    private TextView gotoVideoText;
    private CallRecord message;
    /**
     * getData reads the same extra keys back.
     */
    public static void start(@NonNull Context context, @NonNull CameraInfo cameraInfo, @NonNull CallRecord message) {
        Intent intent = new Intent(context, UnattendedPVRVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_message_info", JsonUtils.getInstance().toJson(message));
        context.startActivity(intent);
    }

    /**
     * Does nothing unless the activity is in a started state. Even then it restarts only when the
     * player's playback check returns true.
     */
    private void restartPlayer(Message msg) {
        if (!isStartedState()) {
            return;
        }

        //player == null may cause crash.
        if (player.checkPlaybackState()) {
            player.restartPlayback();
        }
    }

    /**
     * Order matters: listeners are reset before startPlayer installs the first-frame listener. The
     * connecting overlay is shown last and stays up until that listener hides it.
     */
    private void startPlayback() {
        playerView.reset();

        setupPlayerListeners();
        startPlayer();

        connectingView.onDestroy();
        connectingView.setVisibility(View.VISIBLE);
    }

    private void setupPlayerListeners() {
        if (player == null) {
            return;
        }

        // Clears any first-frame and prepared listeners left from an earlier run. Calling
        // startPlayer before this would wipe its first-frame listener, and the connecting overlay
        // would never hide.
        player.setFirstFrameListener(null);
        player.setPreparedListener(null);
        player.setCameraListener(new PlayerCallback() {
            @Override
            public void onFatalError(PlayerException error) {
                Logger.d(TAG, "onFatalError=" + error.getMessage());
            }

            @Override
            public void onTimedError(PlayerException error, long duration) {
                Logger.d(TAG, "tryRestartPlayer=" + error.getMessage());
            }

            @Override
            public void onRecovered() {
            }
        });
        player.setStateListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int state) {
            }
        });
    }

    private void startPlayer() {
        if (player == null) {
            return;
        }

        player.setFirstFrameListener(new OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                connectingView.onResume();
                connectingView.setVisibility(View.GONE);
            }
        });

        player.setCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                Logger.d(TAG, " onCompletion !!");
            }
        });

        // Muting follows the app's stored setting. Playback starts at the record's creation time
        // in millis.
        player.setMute(config.getEnabled());
        player.start(message.getGmtCreateMillis());
    }

    private void stopPlayer() {
        if (player == null) {
            return;
        }

        // Mutes before stopping when sound may be playing.
        if (player.isPlaying()) {
            player.setMute(true);
        }

        // The completion listener is removed before stop and clearState, so stopping does not fire
        // it.
        player.setCompletionListener(null);
        player.stop();
        player.clearState();
    }

    /**
     * Rebuilds the record from the JSON extra that start() wrote. The record must be present
     * before onCreate reads its fields.
     */
    @Override
    protected void getData() {
        String messageInfo = getIntent().getStringExtra("extra_message_info");
        message = (CallRecord) JsonUtils.getInstance().fromJson(messageInfo);
        Log.v(TAG, "unattendedMessage=" + message.getGmtCreateMillis() + " getCreateTime= " + message.getCreateTime());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RESTART_PLAYER:
                Logger.d(TAG, "MSG_RESTART_PLAYER");
                restartPlayer(msg);
                break;
            default:
                Log.w(TAG, "handleMessage. unhandle message what: " + msg.what);
                break;
        }
    }

    @Override
    protected void initUI() {
        playerView = findViewById(R.id.view_player);
        deviceNameText = findViewById(R.id.device_name);
        eventTypeText = findViewById(R.id.event_type);
        eventTimeText = findViewById(R.id.event_time);
        callPhoneText = findViewById(R.id.call_phone);
        beCalledPhoneText = findViewById(R.id.be_called_phone);
        callTimeText = findViewById(R.id.call_time);
        snText = findViewById(R.id.sn);
        copyText = findViewById(R.id.copy);
        gotoVideoText = findViewById(R.id.goto_video_page);
        connectingView = findViewById(R.id.view_connecting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unattended_video);
        // The record is read before the device lookup and field text below use it.
        getData();

        config = App.getInstance().getDataManager();
        String iotId = getIntent().getStringExtra("extra_iot_id");
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getDevice(iotId);

        player = new PvrVodPlayer(cameraInfo);
        player.initPlayer();
        player.setTextureView(playerView);
        deviceNameText.setText(cameraInfo.getDisplayName());
        eventTypeText.setText(message.getAlarmName());
        eventTimeText.setText(message.getCreateTime());
        // The official number is shown with a leading "0" added.
        callPhoneText.setText(getResources().getString(R.string.call_phone) + "0" + message.getOfficialTelephone());
        beCalledPhoneText.setText(getResources().getString(R.string.be_called_phone) + message.getPhone());

        String timeTxt;
        // Call state 1 shows the talk time; 2, 3 and 4 show hung up, not answered and busy; any
        // other value shows not answered. The variable is reused to hold the duration in state 1.
        int type = message.getCallState();
        switch (type) {
            case 1:
                // A negative or zero duration shows as 00:00.
                type = message.getDuration();
                if (type <= 0)
                    type = 0;
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Formatting in UTC keeps the local offset out of the result. With "mm:ss", 125 s
                // shows as 02:05, and 3725 s also shows as 02:05 because hours are not shown.
                timeTxt = formatter.format(new Date(type * 1000));
                break;
            case 2:
                timeTxt = getResources().getString(R.string.hungup);
                break;
            case 3:
                timeTxt = getResources().getString(R.string.not_get_call);
                break;
            case 4:
                timeTxt = getResources().getString(R.string.busy_call);
                break;
            default:
                timeTxt = getResources().getString(R.string.not_get_call);
        }

        callTimeText.setText(getResources().getString(R.string.call_time) + timeTxt);
        snText.setText(getResources().getString(R.string.onvif_sn) + cameraInfo.getDeviceName());
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the device name, the same value shown on the serial line.
                ClipData clipData = ClipData.newPlainText(null ,cameraInfo.getDeviceName());
                cm.setPrimaryClip(clipData);
                ToastUtils.show(String.format(getResources().getString(R.string.copy_success), getResources().getString(R.string.device_sn)));
            }
        });

        gotoVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps an empty push message and sets only its creation time. PVRActivity is
                // therefore opened positioned at this call's moment for the same camera.
                AlarmPushMessage pushMessage = new AlarmPushMessage();
                AlarmMessage alarmMessage = new AlarmMessage(pushMessage);
                alarmMessage.setGmtCreate(message.getGmtCreateMillis());
                PVRActivity.start(UnattendedPVRVideoActivity.this, cameraInfo, alarmMessage);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is nulled after release. Methods that check for null, such as stopPlayer,
        // then do nothing.
        player.release();
        player = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
        // Clears the base activity's subscriptions and mutes, but playback keeps running until
        // onStop.
        compositeDisposable.clear();
        player.setMute(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart()");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each return to the foreground rebuilds the listeners and plays again from the record's
        // time.
        startPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Undoes onStart: clears the keep-screen-on flag and stops the player.
        stopPlayer();
    }
}
