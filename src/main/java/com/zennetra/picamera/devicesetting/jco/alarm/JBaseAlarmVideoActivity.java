/*
 * Plays an alarm video clip for one camera, muted, with a connecting overlay until the first frame
 * appears. getData looks up the camera by the IoT id passed in the launch intent, builds a control
 * device and a player, and attaches the player to the texture view found by initUI. Because
 * getData uses playerView and connectingView, initUI must run before it. Playback follows the
 * visible lifecycle: onStart starts it, onStop stops it, and onDestroy releases the player.
 * Subclasses get cameraInfo, iotDevice, player and the layout views through the protected fields.
 */
package com.zennetra.picamera.devicesetting.jco.alarm;

import android.content.Intent;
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

public abstract class JBaseAlarmVideoActivity extends BaseActivity implements OnPreparedListener, OnRenderedFirstFrameListener, OnPlayerStateChangedListener, PlayerCallback {

    protected ViewGroup alarmLayout = null;

    private CameraConnectingView connectingView = null;
    protected TextureView playerView = null;

    protected CameraInfo cameraInfo = null;
    protected IotDevice iotDevice = null;
    protected AliLivePlayerHelper player = null;

    /**
     * Registers this activity for prepare, first-frame, state and error callbacks before play, so
     * none of them are missed. It then resets and shows the connecting view, which stays up until
     * onRenderedFirstFrame hides it.
     */
    private void startPlayback(){

        player.setPreparedListener(this);

        player.setRenderedFirstFrameListener(this);
        player.setPlayerStateListener(this);
        player.setPlayerCallback(this);


        player.play();
        player.setMute(true);


        connectingView.onDestroy();//show connecting view again
        connectingView.setVisibility(View.VISIBLE);//show connecting view again
    }

    /**
     * Stops first, then clears every listener, so the player keeps no reference to this activity
     * between onStop and the next onStart.
     */
    private void stopPlayback(){
        player.stop2();
        player.setPreparedListener(null);
        player.setRenderedFirstFrameListener(null);
        player.setPlayerStateListener(null);
        player.setPlayerCallback(null);

    }

    @Override
    public void onError4(PlayerException error) {

    }

    @Override
    public void onTimedError(PlayerException error, long timeMillis) {

    }

    @Override
    public void onPlayerStateChange(int state) {

    }

    @Override
    protected void getData() {
        super.getData();


        //get intent parameters
        final Intent intent = getIntent();
        // The id stays null if the launcher left out this extra, and every later lookup depends on
        // it.
        final String iotId = intent.getStringExtra("extra_iot_id");

        //get camera info
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);

        //create iot device control instance
        iotDevice = IotDeviceFactory.createDevice(cameraInfo);

        // The player is created once per activity and reused across each onStart and onStop pair;
        // playerView must already be set by initUI.
        player = new AliLivePlayerHelper(cameraInfo);
        player.setTextureView(playerView);
        connectingView.setCameraInfo(cameraInfo);
    }



    @Override
    public void onPrepared() {

    }


    @Override
    public void onRenderedFirstFrame() {

        // A rendered frame means the video is visible, so the overlay is hidden rather than
        // removed and can be shown again on the next start.
        connectingView.onResume();
        connectingView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onRecovered() {//from callback of Playercallback

    }

    @Override
    protected void initUI() {
        alarmLayout = (ViewGroup) findViewById(R.id.layout_alarm_video);
        playerView = (TextureView) alarmLayout.findViewById(R.id.view_player);
        connectingView = (CameraConnectingView) findViewById(R.id.view_connecting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes getData created the player; nulling it afterwards drops the activity's last
        // reference to the released helper.
        player.release2();
        player = null;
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
}
