/*
 * Base for screens that show a muted live video preview of a camera inside the alarm video layout,
 * with a connecting overlay until the first frame is drawn. initUI finds the views, and getData,
 * which uses them, looks up the camera info by the intent's iot id, builds the device controller
 * and player and attaches the texture view. Playback starts in onStart with this activity
 * registered for the player's callbacks and stops in onStop with them cleared; onDestroy releases
 * the player. Apart from onRenderedFirstFrame, the player callbacks have empty bodies here.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;

public abstract class EnhanceBaseAlarmVideoActivity extends BaseActivity implements
        OnPreparedListener,
        OnRenderedFirstFrameListener,
        OnPlayerStateChangedListener,
        PlayerCallback {

    protected ViewGroup alarmVideoLayout = null;
    private CameraConnectingView connectingView = null;
    protected TextureView playerView = null;

    protected CameraInfo device = null;
    protected IotDevice iotDevice = null;
    protected AliLivePlayerHelper player = null;

    @Override
    public void onRecovered() {

    }

    @Override
    public void onError4(PlayerException e) {

    }

    @Override
    public void onTimedError(PlayerException e, long l) {

    }

    @Override
    protected void getData() {
        super.getData();
        // Relies on initUI having run first, because playerView and connectingView are assigned
        // there and used below.
        String iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        iotDevice = IotDeviceFactory.createDevice(device);
        player = new AliLivePlayerHelper(device);
        player.setTextureView(playerView);
        connectingView.setCameraInfo(device);
    }

    @Override
    protected void initUI() {
        alarmVideoLayout = findViewById(R.id.layout_alarm_video);
        playerView = alarmVideoLayout.findViewById(R.id.view_player);
        connectingView = findViewById(R.id.view_connecting);
    }

    private void stopPlayback() {
        // The listeners are cleared after stopping so the stopped player no longer calls into this
        // activity.
        player.stop2();
        player.setPreparedListener(null);
        player.setRenderedFirstFrameListener(null);
        player.setPlayerStateListener(null);
        player.setPlayerCallback(null);
    }

    private void startPlayback() {
        player.setPreparedListener(this);
        player.setRenderedFirstFrameListener(this);
        player.setPlayerStateListener(this);
        player.setPlayerCallback(this);
        player.play();
        // Audio is muted right after play starts, and the overlay is reset and shown until
        // onRenderedFirstFrame hides it.
        player.setMute(true);
        connectingView.onDestroy();
        connectingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after the base teardown and the reference is dropped.
        player.release2();
        player = null;
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onRenderedFirstFrame() {
        // Once video is on screen, the overlay's onResume is called and it is hidden; INVISIBLE
        // keeps its layout space.
        connectingView.onResume();
        connectingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayback();
    }

    @Override
    public void onPlayerStateChange(int i) {

    }
}
