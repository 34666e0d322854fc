/*
 * Base activity that plays the ONVIF device's live video through an IjkPlayerHelper tied to the
 * activity lifecycle. onStart builds a fresh player and starts playback with the connecting
 * overlay shown. Preparation mutes the audio, and the first rendered frame hides the overlay.
 * onStop stops playback and detaches the listeners, and onDestroy releases the last player. The
 * error, recovery and state callbacks are empty here so subclasses can override them.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.onvif.IjkPlayerHelper;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.view.IjkPlayerView;

public class OnvifBaseVideoActivity extends OnvifBaseActivity implements OnPreparedListener, OnRenderedFirstFrameListener,
        OnPlayerStateChangedListener, PlayerCallback {
    /**
     * Non-null from the first onStart until onDestroy; between onStop and the next onStart it
     * holds a stopped player.
     */
    private IjkPlayerHelper player = null;
    private IjkPlayerView playerView = null;
    private CameraConnectingView connectingView = null;

    /**
     * A new player is built on every onStart, bound to the current onvifDevice. The one it
     * replaces, stopped at onStop, is released first.
     */
    private void initPlayer() {
        if (player != null) {
            player.release();
        }
        player = new IjkPlayerHelper(this, playerView, onvifDevice);
        player.setPreparedListener(this);
        player.setRenderedFirstFrameListener(this);
        player.setPlayerStateListener(this);
        player.setDeviceListener(this);
    }

    private void startPlayer() {
        Logger.info(TAG, "startPlayer: " + (onvifDevice == null?"null": onvifDevice.getName() + " address:"+onvifDevice.getAddress()));
        player.startPlayback();
        // Resets the connecting overlay and shows it; onRenderedFirstFrame later calls onResume on
        // it and hides it once video appears.
        connectingView.onDestroy();
        connectingView.setVisibility(View.VISIBLE);
    }

    /**
     * Detaching the listeners stops callbacks reaching the activity after playback stops.
     * release() happens when the next onStart replaces the player, or in onDestroy.
     */
    private void stopPlayer() {
        player.stopPlayback();
        player.setPreparedListener(null);
        player.setRenderedFirstFrameListener(null);
        player.setPlayerStateListener(null);
        player.setDeviceListener(null);
    }

    @Override
    public void onError4(PlayerException e) {

    }

    @Override
    public void onTimedError(PlayerException e, long l) {

    }

    @Override
    public void onRecovered() {

    }

    @Override
    protected void initUI() {
        playerView = findViewById(R.id.view_player);
        connectingView = findViewById(R.id.view_connecting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlayerStateChange(int state) {

    }

    @Override
    public void onPrepared() {
        // Audio is muted as soon as the stream is prepared.
        player.setMute(true);
    }

    @Override
    public void onRenderedFirstFrame() {
        connectingView.onResume();
        connectingView.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initPlayer must run first, because startPlayer uses the player it builds.
        initPlayer();
        startPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            stopPlayer();
        }
    }
}
