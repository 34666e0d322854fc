/*
 * Drives one camera tile in a multi-camera pager. It owns a live player helper, a PTZ delegate
 * started at construction, an optional speaker helper and a network-state listener, and it mirrors
 * player events onto the bound tile view. bindPlayerView must be called before setCameraInfo or
 * any player event, because those use playerView without a null check. setCameraInfo pushes the
 * camera to the view, player, PTZ delegate and speaker helper, then starts asynchronous capacity
 * and property fetches whose results arrive as onDeviceRefresh and onRecordStart. Most
 * PlayerControl events update this tile and reach the outer PlayerControl only while this tile is
 * the pager's current page.
 */
package com.zennetra.picamera.nvr;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.NetworkStateListener;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.network.NetworkMonitor;
import com.zennetra.picamera.nvr.listener.PlayerControl;
import com.zennetra.picamera.nvr.listener.ViewActionListener;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.nvr.view.NVRControlPlayerView;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;
import com.zennetra.picamera.view.ZoomableTextureView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * NVR player presenter
 *
 */
public class NvrPlayerPresenter implements PlayerControl, ZoomableTextureView.ZoomListener {
    private static final String TAG = "g";

    /**
     * Index of this tile in the pager. It is compared with the pager's current position to decide
     * whether events go on to playerControl, and stays 0 until setPosition is called.
     */
    private int position;

    private BaseNVRPlayerView playerView;
    private ViewActionListener callback;
    private CameraInfo cameraInfo = null;
    private JcoPtzControlDelegate ptzController;
    /**
     * Created once per presenter and reused across every camera change.
     */
    private AliLivePlayerHelper player;
    /**
     * Rebuilt on each setCameraInfo. It stays null when the camera is null or not player-ready.
     */
    private NvrSpeakerHelper playbackRecorder = null;

    private NVRActivity activity;
    private PlayerControl playerControl;

    /**
     * The player's listeners are registered once here, so they stay attached across camera
     * changes. The network listener added here is removed only by release.
     */
    public NvrPlayerPresenter(NVRActivity activity, PlayerControl playerControl) {
        this.activity = activity;
        this.playerControl = playerControl;
        player = new AliLivePlayerHelper();

        ptzController = new JcoPtzControlDelegate();
        ptzController.start();

        registerPlayerListeners();

        // The object returned by getStorage serves as the network monitor, both for listener
        // registration and for mobile-network checks in onSnapshot.
        networkMonitor = App.getInstance().getStorage();
        networkMonitor.addListener(networkStateListener);
    }

    /**
     * Hands the control view the shared PTZ delegate. Nothing is bound when no camera is set or
     * the view is null.
     */
    private void bindPtzControlDelegate(NVRControlPlayerView controlPlayerView) {
        Logger.info(TAG, "setPtzControlDelegate, camera:" + cameraInfo + ", controlPlayerView:" + controlPlayerView);
        if (cameraInfo == null || controlPlayerView == null) return;
        controlPlayerView.setPtzControlDelegate(ptzController);
    }

    /**
     * Releases any previous speaker helper first, so each presenter holds at most one helper. A
     * new helper is created and attached to this presenter's player only for a non-null,
     * player-ready camera.
     */
    private void setupRecorder(CameraInfo info) {
        if (playbackRecorder != null) {
            playbackRecorder.release();
            playbackRecorder = null;
        }

        if (info != null && info.isPlayerReady()) {
            playbackRecorder = new NvrSpeakerHelper(info);
            playbackRecorder.attachCamera(player);
        }
    }

    private NetworkMonitor networkMonitor = null;
    private NetworkStateListener networkStateListener = new NetworkStateListener() {
        @Override
        public void onNoConnectivity() {

        }

        @Override
        public void onNetworkStateChange(int networkClass, boolean mobileNetwork) {
            // The tip is shown only for a mobile connection of class 1 while the player is already
            // playing. All other network changes are ignored here.
            if (mobileNetwork && networkClass == 1 && player != null) {
                if (player.isPlaying()) {
                    playerView.showMobileNetworkTip();
                }
            }
        }
    };

    /**
     * Requests device capacity on an IO thread and handles the result on the main thread. The
     * camera is captured at request time. If the camera was cleared, or switched to another device
     * id before the result arrives, the result is dropped apart from the failure log. For example,
     * a request made for device A that returns after switching to device B does not fire
     * onDeviceRefresh for B.
     */
    private void ensureDeviceCapacityInfo() {
        if (cameraInfo == null || !cameraInfo.isPlayerReady()) {
            Logger.info(TAG, "ensureDeviceCapacityInfo, cameraInfo is null, position:" + position);
            return;
        }

        final CameraInfo requestedCameraInfo = cameraInfo;
        Consumer<Boolean> observer = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (success == false) {
                    Logger.warn(TAG, "request device capacity failed. cameraInfo: " + requestedCameraInfo.toDebugString());
                }
                if (cameraInfo == null) {
                    return;
                }

                // if not same device, just return.
                if (!requestedCameraInfo.getDeviceIotId().equals(cameraInfo.getDeviceIotId())) {
                    return;
                }

                Logger.info(TAG, "onSuccess init device capacity success. " + requestedCameraInfo.toDebugString());
                if (success == true) {
                    onDeviceRefresh();
                } else {
                    Logger.warn(TAG, "onFailed init device capacity");
                }
            }
        };

        CapacityRequester.requestCapacity(requestedCameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Queries properties through the player's camera, which setCameraInfo has just set to the same
     * object. On success with a camera still set, onRecordStart runs and clears the recording flag
     * on a control view. A failure is only logged.
     */
    private void ensureDevicePropertyValue() {
        if (cameraInfo == null || !cameraInfo.isPlayerReady()) {
            Logger.info(TAG, "ensureDevicePropertyValue, cameraInfo is null, position:" + position);
            return;
        }

        /**
         * 获取设备属性值
         */
        DevicePropertyManager.getInstance().getProperties(player.getCameraInfo(), new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                Logger.debug(TAG, "ensureDevicePropertyValue getPropertiesSync(): success");
                if (cameraInfo == null) {
                    return;
                }

                onRecordStart();
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
            }
        });
    }

    /**
     * Depends on the activity's pager state, so the outer playerControl hears only from the
     * visible tile.
     */
    private boolean isCurrentPosition() {
        int currentPosition = activity.getPagerState().getCurrentPosition();
        return position == currentPosition;
    }

    private void registerPlayerListeners() {
        player.setRenderedFirstFrameListener(firstFrameListener);
        player.setPlayerCallback(playerErrorListener);
        player.setPlayerStateListener(playerStateListener);
    }

    /**
     * player state changed listener
     */
    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            // Only the READY state is acted on, and onExitFullScreen just logs it.
            if (state == LVPlayerState.STATE_READY.getValue()) {
                onExitFullScreen();
            }
        }
    };

    /**
     * first frame listener
     */
    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.debug(TAG, "onFirstPicShow");
            // Marks the player ready before onSnapshot runs, so isPlayerReady and
            // startPlayIfNeeded already see the stream as up when the outer controller is
            // notified.
            player.setPlayerReady(true);
            onSnapshot();
        }
    };

    /**
     * player error listener
     */
    private PlayerCallback playerErrorListener = new PlayerCallback() {
        @Override
        public void onError4(PlayerException e) {
            Logger.debug(TAG, "onFatalError：" + e.toString());
            // An online device gets the failure UI via onFullScreen, and an offline one gets the
            // offline UI via onResumePlay. Both branches clear readiness, so a later
            // startPlayIfNeeded starts play again.
            if (player.getCameraInfo().isDeviceOnline()) {
                onFullScreen();
                player.setPlayerReady(false);
            } else {

                player.setPlayerReady(false);
                onResumePlay();
            }
        }

        @Override
        public void onTimedError(PlayerException e, long duration) {

            Logger.info(TAG, "tryRestartPlayer：" + e.toString());
            Logger.info(TAG, "tryRestartPlayer：" + duration);
            // For an online device, the view enters its restart state and player.restart is posted
            // one second later on the activity handler. onRecordStop then resets the view's play
            // state immediately. An offline device is handled as in onError4.
            if (player.getCameraInfo().isDeviceOnline()) {
                // 处于连接状态，则重启连接流程
                playerView.prepareRestart();
                activity.getHandler().postDelayed(restartPlayerRunnable, 1000);
                onRecordStop();
            } else {
                player.setPlayerReady(false);
                onResumePlay();
            }
        }

        @Override
        public void onRecovered() {
        }
    };

    private Runnable restartPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs a second after posting, so the player is null-checked at that point.
            if (player != null) {
                player.restart();
            }
        }
    };

    @Override
    public void onPausePlay() {
        // The failure UI is shown on this tile whatever its position; only the forwarding depends
        // on the current page.
        Logger.debug(TAG, "notifyFailed position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getAliDeviceInfo().getDeviceName() : "null"));
        playerView.showPlayFailed();

        if (isCurrentPosition() && playerControl != null) {
            playerControl.onPausePlay();
        }
    }

    @Override
    public void onResumePlay() {
        // Shows the offline state on this tile, then forwards the event only from the current
        // page.
        playerView.showDeviceOffline();

        if (isCurrentPosition() && playerControl != null) {
            playerControl.onResumePlay();
        }
    }

    @Override
    public void onFullScreen() {
        // Shows the same failure UI as onPausePlay but forwards a different callback.
        Logger.debug(TAG, "notifyPlayerOnFatalError position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getAliDeviceInfo().getDeviceName() : "null"));
        playerView.showPlayFailed();

        if (isCurrentPosition() && playerControl != null) {
            playerControl.onFullScreen();
        }
    }

    @Override
    public void onExitFullScreen() {
        Logger.debug(TAG, "notifyVideoReady, position:" + position);
    }

    @Override
    public void onSnapshot() {
        // Hides loading and marks the first frame before notifying the outer controller. The
        // mobile-network tip is checked again here, because the network listener shows it only for
        // changes that happen while already playing.
        playerView.hideLoading();
        playerView.onFirstFrame();

        Logger.debug(TAG, "notifyPlayerRenderedFirstFrame position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getAliDeviceInfo().getDeviceName() : "null"));
        if (isCurrentPosition() && playerControl != null) {
            playerControl.onSnapshot();
        }

        Logger.debug(TAG, "mobileNetwork: " + networkMonitor.isMobileNetwork());
        if (networkMonitor.isMobileNetwork()) {
            playerView.showMobileNetworkTip();
        }
    }

    @Override
    public void onRecordStart() {
        if (playerView != null && playerView instanceof NVRControlPlayerView) {
            NVRControlPlayerView controlPlayerView = (NVRControlPlayerView) playerView;
            // Always sets the recording flag to false, and only on a control view.
            controlPlayerView.setRecording(Boolean.valueOf(false));
        }
    }

    @Override
    public void onPlayerReset() {
        // Resets the view, then forwards onPlayerReset from the current page.
        playerView.resetPlayState();

        if (isCurrentPosition() && playerControl != null) {
            playerControl.onPlayerReset();
        }
    }

    @Override
    public void onRecordStop() {
        // Same view reset as onPlayerReset, but forwards onRecordStop instead.
        playerView.resetPlayState();

        if (isCurrentPosition() && playerControl != null) {
            playerControl.onRecordStop();
        }
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setDisplayMode(int displayMode) {
        // Combines the given display mode with the pager's current layout mode.
        playerView.updateDisplayMode(displayMode, activity.getPagerState().getLayoutMode());
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        // Order matters here. The player receives the camera before ensureDevicePropertyValue
        // reads it back, and the speaker helper is rebuilt before it is handed to the control
        // view. Readiness is cleared so the new stream counts as not loaded, and zoom is switched
        // off on every camera change. With a null camera, the view, player and PTZ delegate get
        // null, no helper is created, no PTZ binding is made and both fetches return early.
        this.cameraInfo = cameraInfo;
        playerView.setCameraInfo(cameraInfo);
        player.setCameraInfo(cameraInfo);
        player.setPlayerReady(false);
        ptzController.setCameraInfo(cameraInfo);
        setupRecorder(cameraInfo);
        playerView.getTextureView().setZoomEnabled(false);

        if (playerView instanceof NVRControlPlayerView) {
            NVRControlPlayerView controlPlayerView = (NVRControlPlayerView) playerView;
            controlPlayerView.setSpeaker(playbackRecorder);
            bindPtzControlDelegate(controlPlayerView);
        }

        Logger.info(TAG, "position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getAliDeviceInfo().getDeviceName() : "null"));

        // 获取设备能力
        ensureDeviceCapacityInfo();

        // 获取设备属性
        ensureDevicePropertyValue();
    }

    public void setGestureListener(ViewActionListener callback) {
        this.callback = callback;
    }

    public void bindPlayerView(BaseNVRPlayerView playerView) {
        // Must run before setCameraInfo. It connects the player's output to the view's texture,
        // lets the view drive the player and routes zoom and touch callbacks here. A control view
        // is also given a way to switch the activity's pager scrolling on and off.
        this.playerView = playerView;
        player.setTextureView(playerView.getTextureView());
        playerView.setPlayer(player);
        playerView.setOnZoomableTextureListener(this);
        if (playerView instanceof NVRControlPlayerView) {
            NVRControlPlayerView controlPlayerView = (NVRControlPlayerView) playerView;
            controlPlayerView.setOnScrollAbilityChangeListener(new NoScrollViewPager.OnScrollAbilityChangeListener() {
                @Override
                public void onScrollAbilityChange(boolean canScroll) {
                    activity.getViewPager().setCanScroll(canScroll);
                }
            });
        }
    }

    @Override
    public void onTextureZoomChanged(ZoomableTextureView view, float zoom) {
    }

    @Override
    public void onTextureTouch(ZoomableTextureView view, MotionEvent event) {
    }

    public void setViewSelected(boolean selected) {
        playerView.setSelected(selected);
    }

    @Override
    public void onMute() {
        if (isCurrentPosition() && playerControl != null) {
            playerControl.onMute();
        }
    }

    public AliLivePlayerHelper getPlayer() {
        return player;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void seekTo(long progress) {
        if (isCurrentPosition() && playerControl != null) {
            playerControl.seekTo(progress);
        }
    }

    public void setMute(boolean mute) {
        if (playerView != null) {
            playerView.setMute(mute);
        }
    }

    @Override
    public boolean onTextureLongPress(ZoomableTextureView zoomableTextureView, MotionEvent e) {
        if (callback != null) {
            // Reports the texture view's parent as the item view. Returns true only when a
            // listener received the long press.
            callback.onItemLongClick((View) zoomableTextureView.getParent(), position);
            return true;
        }
        return false;
    }

    public BaseNVRPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void setSpeed(int speed) {
        playerView.setSpeed(speed);
        if (isCurrentPosition() && playerControl != null) {
            playerControl.setSpeed(speed);
        }
    }

    @Override
    public boolean onTextureTap(ZoomableTextureView zoomableTextureView, MotionEvent e) {
        if (callback != null) {
            // Unlike a long press, a tap reports playerView itself as the item view.
            callback.onItemClick(playerView, position);
            return true;
        }
        return false;
    }

    @Override
    public void onDeviceRefresh() {
        if (isCurrentPosition() && playerControl != null) {
            playerControl.onDeviceRefresh();
        }
    }

    public JcoPtzControlDelegate getPtzController() {
        return ptzController;
    }

    public NvrSpeakerHelper getRecorder() {
        return playbackRecorder;
    }

    public boolean isRecording() {
        NvrSpeakerHelper speaker = playbackRecorder;
        // Reflects the speaker helper's call-ready state, and is false when no helper exists.
        return speaker != null && speaker.isCallReady();
    }

    public boolean isRecordingPaused() {
        NvrSpeakerHelper speaker = playbackRecorder;
        // Reflects the helper's in-call state, and is false when no helper exists.
        return speaker != null && speaker.isInCall();
    }

    public boolean isPlayerPlaying() {
        AliLivePlayerHelper player = this.player;
        return player != null && player.isPlaying();
    }

    public boolean isPlayerReady() {
        AliLivePlayerHelper player = this.player;
        return player != null && player.isPlayerReady();
    }

    public boolean canRecord() {
        NvrSpeakerHelper speaker = playbackRecorder;
        // True only when a helper exists, is active and reports speech as prepared.
        return speaker != null && speaker.isActive() && playbackRecorder.isSpeakPrepared();
    }

    public void startPlayIfNeeded() {
        // is playing or Video Image Load Complete
        AliLivePlayerHelper player = this.player;
        // Play restarts through the view unless the player is both playing and ready. For example,
        // a player still playing after an error cleared its ready flag gets startPlay.
        if (player != null && player.isPlaying() && this.player.isPlayerReady()) {
            Logger.info(TAG, "is playing or Video Image Load Complete, do nothing");
        } else {
            playerView.startPlay();
        }
    }

    public void stopPlayer() {
        // Releases the player through release2. The network listener and PTZ delegate stay
        // registered, unlike in release.
        player.release2();
    }

    /** For a discarded presenter: the network listener is removed and the PTZ thread stopped. */
    public void release() {
        networkMonitor.removeListener(networkStateListener);
        ptzController.release();
    }

    public void clearPlayerView() {
        if (playerView != null) {
            playerView.resetView();
        }
    }

    public void stopRecording() {
        NvrSpeakerHelper speaker = playbackRecorder;
        // The call is stopped only when the helper reports being in a call.
        if (speaker != null && speaker.isInCall()) {
            playbackRecorder.stopPhoneCall();
        }
    }

    public void stopPlay() {
        Logger.info(TAG, "call stopPlay, position:" + position);
        // Play is stopped through the view, which holds the player; nothing happens when no view
        // is bound.
        if (playerView != null) {
            playerView.stopPlay();
        }
    }
}
