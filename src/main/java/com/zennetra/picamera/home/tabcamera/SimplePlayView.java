/*
 * Hosts a live camera stream that renders into a TextureView through an AliLivePlayerHelper, and
 * reports playback state by forwarding status calls to the inflated player layout. setCameraInfo
 * stores the camera and creates the player or updates its camera. onCameraStart binds the four
 * listeners and starts muted playback. onCameraRefresh, which also runs on detach, stops the
 * player and unbinds them, and onCameraStop releases the player and drops it. Player callbacks
 * pick a UI state from the camera's online flag and device status, or schedule retryRunnable. Most
 * state methods delegate to mediaPlayerView and only log an error when the layout is not a
 * FileListView.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.callback.FileListView;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTApiResponse2;
import com.zennetra.picamera.iot.IoTCallback;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.nvr.view.PlayStatusLayout;
import com.zennetra.picamera.iotrequest.ThingInfoRequestInfo;
import com.sky.clientcommon.Logger;

import java.io.File;

public class SimplePlayView extends ConstraintLayout implements View.OnClickListener, FileListView, CameraCallback {

    private static final String TAG = "SimplePlayView";

    private com.zennetra.picamera.view.BasePlayerLayout playerLayout;
    private TextureView textureView;
    private TextView channelNumberView;
    /**
     * Set only when the inflated player layout implements FileListView; while it is null, every
     * forwarding method below just logs an error.
     */
    private FileListView mediaPlayerView;
    /**
     * Taken from the player layout only for PlayStatusLayout or CameraPortraitPlayerLayout;
     * tapping it calls retryPlay.
     */
    private View failedView = null;

    /**
     * Created once by initPlayer and set back to null by onCameraStop; after that only a later
     * setCameraInfo creates a new one.
     */
    private AliLivePlayerHelper player = null;
    private CameraInfo cameraInfo = null;


    /**
     * Frames can still arrive after the view leaves the window, so they are ignored there to keep
     * the player layout unchanged.
     */
    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.debug(TAG, "onFirstPicShow");
            if (!isAttachedToWindow()) {
                Logger.info(TAG, "onRenderedFirstFrame, is not Attached To Window:");
                return;
            }

            onFirstFrame();
        }
    };

    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            Logger.debug(TAG, "onPrepared()");
            // Prepared but not yet showing a frame, so the layout is put back to its empty state
            // until onFirstFrame.
            showEmptyView();
        }
    };

    /**
     * These callbacks read the camera through player, so they rely on player being non-null while
     * bound; bindPlayerListeners runs only on a live player.
     */
    private PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onError(PlayerException error) {
            if (player.getCameraInfo().isOnline()) {
                int status = player.getCameraInfo().getDeviceStatus();
                // Device status 2 goes to onCancelSelect and 3 to onStandby; any other status of
                // an online camera is shown as an error.
                if (2 == status) {
                    onCancelSelect();
                } else if (3 == status) {
                    onStandby();
                } else {
                    showError();
                }
            } else {
                showFailed();
            }
        }

        @Override
        public void onTimedError(PlayerException error, long delayTimeMillSec) {
            Logger.debug(TAG, "CameraInfo isOnline: " + player.getCameraInfo().isOnline() + ", delayTimeMillSec: " + delayTimeMillSec);
            // Clears any pending retry first, so a burst of timed errors leaves at most one
            // scheduled restart.
            removeCallbacks(retryRunnable);
            if (player.getCameraInfo().isOnline()) {
                int status = player.getCameraInfo().getDeviceStatus();
                if (2 == status) {
                    onCancelSelect();
                } else if (3 == status) {
                    onStandby();
                } else {
                    // retry after the given delay
                    postDelayed(retryRunnable, delayTimeMillSec);
                    showLoadingState();
                }
            } else {
                showFailed();
            }
        }

        @Override
        public void onRecovered() {
            // Re-reads the device's thing info so the online flag used by the decisions above
            // matches the device after recovery.
            IoTRequestHelper<ThingInfoRequestInfo> request = new IoTRequestHelper<>();
            ThingInfoRequestInfo requestParams = new ThingInfoRequestInfo();
            requestParams.setIotId(player.getCameraInfo().getDeviceIotId());
            request.setRequestInfo(requestParams).send(new IoTCallback<ThingInfoRequestInfo, DeviceInfo2>() {
                @Override
                public boolean isPostToMainThread() {
                    // Results are delivered on the main thread, so the view and player are touched
                    // from the UI thread.
                    return true;
                }

                @Override
                public Class<DeviceInfo2> getDataType() {
                    return DeviceInfo2.class;
                }

                @Override
                public void onStart(ApiRequest<ThingInfoRequestInfo> apiRequest) {
                }

                @Override
                public void onSuccess(ApiRequest<ThingInfoRequestInfo> apiRequest, IoTApiResponse2<DeviceInfo2> response) {
                    if (!isAttachedToWindow()) {
                        Logger.info(TAG, "onRenderedFirstFrame, is not Attached To Window:");
                        return;
                    }
                    // Non-200 codes and a released player are ignored, so the cached status keeps
                    // its old value.
                    if (response.getCode() == 200 && player != null) {
                        DeviceInfo2 deviceInfo = response.getData();
                        player.getCameraInfo().getThingInfo().setStatus(deviceInfo.getStatus());
                        Logger.debug(TAG, "updateThingInfo status: " + deviceInfo.getStatus());
                        if (!player.getCameraInfo().isOnline()) {
                            player.stop();
                            player.stopRecord();
                        } else {
                            if (player.isPlaying()) {
                                // Already playing: returns before showEmptyView, so the layout
                                // keeps its current frame state.
                                return;
                            }
                            player.restart();
                        }
                        showEmptyView();
                    }
                }

                @Override
                public void onFailure(ApiRequest<ThingInfoRequestInfo> apiRequest, Exception error) {
                }
            });
        }
    };


    /**
     * A second path to onFirstFrame: on the READY state it also checks isPlayerReady, so a state
     * change without a playable stream does not mark the first frame.
     */
    private OnPlayerStateChangedListener stateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            if (state == LVPlayerState.STATE_READY.getValue()) {
                if (player.isPlayerReady()) {
                    onFirstFrame();
                }
            }
        }
    };

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAttachedToWindow() && player != null && player.isOnRestartState()) {
                player.restart();
            }
        }
    };

    public SimplePlayView(Context context) {
        this(context, null);
    }

    public SimplePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attribute index 0 of the SimplePlayView styleable picks the layout to inflate; when it
        // is absent, -1 falls back to view_simple_play. The array is recycled once the id is read,
        // and inflating must come before initUI because initUI looks views up by id.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimplePlayView);
        int layoutId = typedArray.getResourceId(0, -1);
        if (-1 == layoutId) {
            inflate(context, R.layout.view_simple_play, this);
        } else {
            inflate(context, layoutId, this);
        }
        typedArray.recycle();

        initUI();
    }

    /**
     * The first call comes from the constructor while cameraInfo is still null. The helper is
     * built once with forced software decoding and bound to the TextureView, and later calls only
     * push the current cameraInfo, which may be null.
     */
    private void initPlayer() {
        if (null == player) {
            Logger.info(TAG, "initPlayer:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
            player = new AliLivePlayerHelper(cameraInfo, LVDecoderStrategy.LV_DECODER_STRATEGY_FORCE_SOFT);
            player.setTextureView(textureView);
        }
        player.setCameraInfo(cameraInfo);
    }

    private void bindPlayerListeners() {
        player.setRenderedFirstFrameListener(firstFrameListener);
        player.setPreparedListener(preparedListener);
        player.setPlayerCallback(playerListener);
        player.setPlayerStateListener(stateListener);
    }

    /**
     * Detaching the listeners stops player events from reaching this view once playback is
     * stopped.
     */
    private void unbindPlayerListeners() {
        player.setRenderedFirstFrameListener(null);
        player.setPreparedListener(null);
        player.setPlayerCallback(null);
        player.setPlayerStateListener(null);
    }

    private void initUI() {
        Logger.info(TAG, "SimplePlayView initUI");
        textureView = findViewById(R.id.view_texture_player);
        playerLayout = findViewById(R.id.layout_player);
        channelNumberView = findViewById(R.id.view_chanel_number);

        // Other layout types leave failedView null, so no tap-to-retry handler is installed.
        if (playerLayout instanceof PlayStatusLayout) {
            failedView = ((PlayStatusLayout)playerLayout).getFailedView();
        } else if (playerLayout instanceof CameraPortraitPlayerLayout) {
            failedView = ((CameraPortraitPlayerLayout)playerLayout).getFailedView();
        }
        if (failedView != null) {
            failedView.setOnClickListener(this);
        }

        if (playerLayout instanceof FileListView) {
            mediaPlayerView = (FileListView) playerLayout;
        }

        initPlayer();
    }

    /**
     * Used by the failed-view tap. An offline camera is left alone, a stream that is still playing
     * only refreshes the layout through notifyPlayerPrepared, and otherwise playback starts again.
     */
    private void retryPlay() {
        if (player == null || !player.getCameraInfo().isOnline()) {
            return;
        }
        if (player.isPlaying()) {
            notifyPlayerPrepared();
        } else {
            player.play();
            showEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == failedView) {
            retryPlay();
        }
    }

    @Override
    public void onCameraStart() {
        if (null == cameraInfo) {
            Logger.info(TAG, "startPlayer, camera is null");
            return;
        }
        if (!cameraInfo.isOnline()) {
            Logger.info(TAG, "camera is offline:" + cameraInfo.getDisplayName());
            dismissProgress();
            return;
        }
        if (cameraInfo.isSubDevice() && !cameraInfo.isExist()) {
            Logger.info(TAG, "startPlayer, sub device not exist");
            onDownload();
            return;
        }

        if (null != player) {
            // Buffering and already-playing streams are not restarted. Buffering keeps the empty
            // state, and playing goes straight to the first-frame UI.
            if (player.isBuffering()) {
                showEmptyView();
                return;
            }
            if (player.isPlaying()) {
                Logger.info(TAG, "player is playing");
                onFirstFrame();
                return;
            }
            Logger.debug(TAG, "surface is available: " + textureView.isAvailable());
            // Listeners are bound before play so the prepared, first-frame and error callbacks of
            // this session are not missed. Audio always starts muted.
            bindPlayerListeners();
            player.setMute(true);
            player.play();
            showEmptyView();
        } else {
            // Reached after onCameraStop until setCameraInfo recreates the player.
            Logger.info(TAG, "player is null");
        }
    }

    @Override
    public void onFileReady(CameraInfo cameraInfo, File file, boolean isThumb) {

    }

    @Override
    public void onItemClick(CameraInfo cameraInfo, AlarmMessage info) {

    }

    @Override
    public void onItemLongClick(CameraInfo cameraInfo, AlarmMessage info) {

    }

    @Override
    public void clearItems() {
    }

    /**
     * Failure is shown by calling dismissProgress on the player layout.
     */
    public void showFailed() {
        if (mediaPlayerView != null) {
            mediaPlayerView.dismissProgress();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    /**
     * Errors are shown by calling onSelectAll on the player layout.
     */
    public void showError() {
        if (mediaPlayerView != null) {
            mediaPlayerView.onSelectAll();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onStandby() {
        if (mediaPlayerView != null) {
            mediaPlayerView.onStandby();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    public void notifyPlayerPrepared() {
        Logger.debug(TAG, "notifyPlayerPrepared");
        if (mediaPlayerView != null) {
            mediaPlayerView.onUpload();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    /**
     * Both first-frame paths and notifyPlayerPrepared end up calling onUpload on the player
     * layout.
     */
    public void onFirstFrame() {
        if (mediaPlayerView != null) {
            mediaPlayerView.onUpload();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    public void showLoadingState() {
        if (mediaPlayerView != null) {
            mediaPlayerView.showEmptyView();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void showEmptyView() {
        if (mediaPlayerView != null) {
            mediaPlayerView.showEmptyView();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    /**
     * Upload and download-done callbacks from FileListView have no effect here, so calling them on
     * this view does not reach the player layout.
     */
    @Override
    public void onUpload() {
    }

    @Override
    public void onUploadDone() {
    }

    @Override
    public void onUploadError() {
    }

    @Override
    public void onDownloadDone() {
    }

    @Override
    public void onSelectAll() {
        if (mediaPlayerView != null) {
            mediaPlayerView.onSelectAll();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onCancelSelect() {
        if (mediaPlayerView != null) {
            mediaPlayerView.onCancelSelect();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onDelete() {
        if (mediaPlayerView != null) {
            mediaPlayerView.onDelete();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {
        // Routes to showFailed, so this view's dismissProgress ends up calling dismissProgress on
        // the player layout.
        showFailed();
    }

    @Override
    public void showTipDialog() {

    }

    @Override
    public void onDownload() {
        if (mediaPlayerView != null) {
            mediaPlayerView.onDownload();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void refreshList() {
    }

    @Override
    public void bindClickViews(View clickListener, int... ids) {

    }

    @Override
    public void onShare() {
    }

    public void setMotionCount(long motionCount) {

    }

    public void setDeviceStatus(int deviceStatus) {

    }

    public void resetView() {

    }

    @Override
    protected void finalize() throws Throwable {
        Logger.debug(TAG, "finalize:");
        super.finalize();
        // Runs after super.finalize, releasing the player if it still exists when the view is
        // collected.
        onCameraStop();
    }

    @Override
    public void onCameraStop() {
        if (null != player) {
            Logger.info(TAG, "releasePlayer:");
            player.release();
            player = null;
        }
        if (null == cameraInfo) {
            Logger.info(TAG, "releasePlayer, camera is null");
            return;
        }
        Logger.debug(TAG, "releasePlayer:" + cameraInfo.getDisplayName());
    }

    /**
     * Attaching only sets up the layout state for the current camera. Playback itself starts only
     * through onCameraStart.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(TAG, "onAttachedToWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() + cameraInfo.getDeviceName() : ""));
        if (null == cameraInfo) {
            // Unlike onCameraStart, a missing camera here shows the download state.
            onDownload();
            Logger.info(TAG, "startPlayer, camera is null");
            return;
        }
        if (!cameraInfo.isOnline()) {
            Logger.info(TAG, "camera is offline:" + cameraInfo.getDisplayName());
            dismissProgress();
            return;
        }
        if (cameraInfo.isSubDevice() && !cameraInfo.isExist()) {
            Logger.info(TAG, "startPlayer, sub device not exist");
            onDownload();
            return;
        }
        showEmptyView();
    }


    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the player but keeps it, so a later onCameraStart can play it again.
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
        onCameraRefresh();
    }

    @Override
    public void onCameraRefresh() {
        if (null == cameraInfo) {
            Logger.info(TAG, "stopPlayer, camera is null");
            return;
        }
        Logger.debug(TAG, "stopPlayer:" + cameraInfo.getDisplayName() + ", player:" + player);
        if (null != player) {
            player.stop();
            unbindPlayerListeners();
        }
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        // The camera is stored before anything else, because initPlayer and later lifecycle calls
        // read this field.
        this.cameraInfo = cameraInfo;

        // A null or non-existent camera shows the download state, but the player is still updated
        // below.
        if ((cameraInfo == null) || !cameraInfo.isExist()) {
            onDownload();
        }

        if (null != channelNumberView) {
            // Only sub-devices show a channel badge, using their index; for example, index 2 shows
            // "2". Other cameras clear and hide it.
            if ((null != cameraInfo) && cameraInfo.isSubDevice()) {
                channelNumberView.setText(String.valueOf(cameraInfo.getIndex()));
                channelNumberView.setVisibility(View.VISIBLE);
            } else {
                channelNumberView.setText("");
                channelNumberView.setVisibility(View.GONE);
            }
        }
        initPlayer();
    }
}
