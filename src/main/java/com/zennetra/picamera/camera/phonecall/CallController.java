package com.zennetra.picamera.camera.phonecall;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.IntercomHelper;

import java.io.File;

/**
 * The video part of the call screen: a status line over the video telling why there is no
 * picture yet (connecting, offline, busy, network lost...), hidden once the first frame shows,
 * and the received bit rate; once the call is answered, its talk with the camera and its hang-up.
 */
public class CallController {

    private final PhoneCallActivity activity;
    private final AliLivePlayerHelper player;
    private TextView statusView = null;
    private TextView bitRateView = null;
    private View hangupView = null;
    private boolean firstFrameShown = false;
    /** The activity has made its call (onCreate comes after the intercom exists). */
    private boolean callMade = false;

    public CallController(PhoneCallActivity activity, AliLivePlayerHelper player) {
        this.activity = activity;
        this.player = player;
    }

    public void init() {
        firstFrameShown = false;
    }

    /**
     * The activity calls this once the camera's intercom is made (applyCameraInfo), after
     * prepare.
     */
    public void onCreate(Bundle savedInstanceState) {
        bindViews();
        callMade = true;
        activity.getVoiceCall().setStateListener(callListener);
    }

    private void bindViews() {
        statusView = activity.findViewById(R.id.view_call_status);
        bitRateView = activity.findViewById(R.id.view_call_bitrate);
        hangupView = activity.findViewById(R.id.view_call_hangup);
        hangupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
    }

    /** The call's talk: the status line follows it, and the intercom may hang up once it is ready. */
    private final IntercomHelper.IntercomStateListener callListener = new IntercomHelper.IntercomStateListener() {
        @Override
        public void onTalkReady(int state) {
            refreshCallView();
        }

        @Override
        public void onSpeakingStopped(int state) {
            refreshCallView();
        }

        @Override
        public void onSpeakingError(int state, int error, int message) {
            showStatus(message);
        }

        @Override
        public void onStart(int state) {
            refreshCallView();
        }
    };

    /** Ends the call on the camera and closes the screen. */
    private void hangUp() {
        activity.getHandler().removeMessages(PhoneCallActivity.MSG_HANGUP_STATUS);
        IntercomHelper call = activity.getVoiceCall();
        if (call != null && call.isTalking()) {
            call.stopPhoneCall();
        }
        activity.finish();
    }

    /**
     * Binds the status views once the layout is in place, before the call is made.
     */
    public void prepare() {
        bindViews();
        refreshDeviceState();
    }

    public void onStart() {
    }

    /**
     * The activity calls this once the call is answered (and again on each resume after): the
     * call's talk starts, the camera is watched for hanging up, and the call's hang-up shows.
     */
    public void onResume() {
        IntercomHelper call = activity.getVoiceCall();
        if (call != null && !call.isTalking()) {
            call.startPhoneCall();
            activity.getHandler().sendEmptyMessageDelayed(PhoneCallActivity.MSG_HANGUP_STATUS, 2000);
        }
        if (hangupView != null) {
            hangupView.setVisibility(View.VISIBLE);
        }
        refreshCallView();
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        statusView = null;
        bitRateView = null;
        hangupView = null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private void showStatus(int textRes) {
        if (statusView != null) {
            statusView.setText(textRes);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    private void hideStatus() {
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
    }

    public void showFirstFrame() {
        firstFrameShown = true;
        hideStatus();
    }

    public void showNetworkError() {
        firstFrameShown = false;
        showStatus(R.string.request_fail);
    }

    public void showDeviceNotReady() {
        firstFrameShown = false;
        showStatus(R.string.connection_stream_failed);
    }

    public void showDeviceBusy() {
        firstFrameShown = false;
        showStatus(R.string.call_device_busy);
    }

    public void showDeviceOffline() {
        firstFrameShown = false;
        showStatus(R.string.camera_offline);
    }

    public void showDeviceChanged() {
        firstFrameShown = false;
        showStatus(R.string.call_device_changed);
    }

    public void showReconnecting() {
        firstFrameShown = false;
        showStatus(R.string.call_reconnecting);
    }

    public void showRetry() {
        firstFrameShown = false;
        showStatus(R.string.click_replay);
    }

    /**
     * Dialing while the call is connected and its first frame has not shown yet.
     */
    public void refreshCallView() {
        if (firstFrameShown && player.isPlaying()) {
            hideStatus();
        } else if (callMade && activity.isCallConnected()) {
            showStatus(R.string.dialing);
        } else {
            hideStatus();
        }
    }

    public void refreshDeviceState() {
        CameraInfo cameraInfo = player.getCameraInfo();
        if (cameraInfo != null && !cameraInfo.isDeviceOnline()) {
            showDeviceOffline();
        } else {
            refreshCallView();
        }
    }

    /**
     * bytesPerSecond as received by the player; negative hides the rate.
     */
    public void updateBitRate(int bytesPerSecond) {
        if (bitRateView == null) {
            return;
        }
        if (bytesPerSecond < 0) {
            bitRateView.setVisibility(View.GONE);
        } else {
            bitRateView.setVisibility(View.VISIBLE);
            bitRateView.setText(bytesPerSecond / 1024 + "KB/s");
        }
    }

    private final RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onFinish(File fileInfo) {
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
            if (player.isRecording()) {
                player.stopRecord();
            }
        }

        @Override
        public void onError() {
            onStop();
        }
    };

    /**
     * The call screen does not record; a stop or error ends a recording left running.
     */
    public RecordCallback getRecordCallback() {
        return recordCallback;
    }
}
