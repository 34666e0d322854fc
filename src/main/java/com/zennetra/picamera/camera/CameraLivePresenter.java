/*
 * Drives one live camera stream for one view. The constructor builds and initialises a player
 * helper bound to the given texture view. The host then calls registerPlayerListener and
 * resumePlayer on resume, unregisterPlayerListener and stopPlayer on pause, and onDestroy last.
 * resumePlayer shows the loading view, and the prepared callback clears it. When the player asks
 * for a retry, a delayed message carrying this presenter's position goes to the shared handler,
 * and FourCameraLiveActivity answers it by calling restartPlay on the presenter at that slot.
 */
package com.zennetra.picamera.camera;

import android.os.Message;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.MLog;
import com.sky.shadowui.WeakReferenceHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireResp;
import com.zennetra.picamera.camera.view.SkyPlayView;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.ipc.IOTDeviceFactory;
import com.zennetra.picamera.skyhttp.RetrofitInterfaceFactory;
import com.zennetra.picamera.view.SkyLoadingView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CameraLivePresenter {
    private final static String TAG = CameraLivePresenter.class.getSimpleName();

    private AliLivePlayerHelper player = null;
    private BaseIOTDevice iotDevice = null;
    private boolean isDeviceOwner = false;

    private SkyPlayView skyPlayView;
    private SkyLoadingView seekLoadingView;
    private WeakReferenceHandler handler;
    private BaseActivity activity;
    private CameraInfo cameraInfo;
    /**
     * Slot index sent as arg1 of restart messages; the four-camera screen passes 0 to 3 and maps
     * each back to one of its presenters.
     */
    private int position = 0;//当前view位置
    /**
     * Finds the play and loading views by id in the activity; otherwise the setup is the same as
     * in the other constructor. cameraInfo and its device info must be non-null, since both are
     * dereferenced at once.
     */
    public CameraLivePresenter(BaseActivity activity, int playViewId, int loadingViewId,
                               CameraInfo cameraInfo, WeakReferenceHandler handler){
        this.activity = activity;
        this.handler = handler;
        skyPlayView = activity.findViewById(playViewId);
        seekLoadingView = activity.findViewById(loadingViewId);
        this.cameraInfo = cameraInfo;
        isDeviceOwner = cameraInfo.getAliDeviceInfo().getOwned() == 1;

        player = new AliLivePlayerHelper(cameraInfo);
        player.init();
        iotDevice = IOTDeviceFactory.createIOTDevice(cameraInfo.getAliDeviceInfo().getProductKey(), cameraInfo.getAliDeviceInfo().getIotId());
        player.setTextureView(skyPlayView);
    }

    public CameraLivePresenter(BaseActivity activity, SkyPlayView skyPlayView, SkyLoadingView seekLoadingView,
                               CameraInfo cameraInfo, WeakReferenceHandler handler){
        this.activity = activity;
        this.handler = handler;
        this.skyPlayView = skyPlayView;
        this.seekLoadingView = seekLoadingView;
        this.cameraInfo = cameraInfo;
        isDeviceOwner = cameraInfo.getAliDeviceInfo().getOwned() == 1;
        player = new AliLivePlayerHelper(cameraInfo);
        player.init();
        iotDevice = IOTDeviceFactory.createIOTDevice(cameraInfo.getAliDeviceInfo().getProductKey(), cameraInfo.getAliDeviceInfo().getIotId());
        player.setTextureView(skyPlayView);

    }

    /**
     * Opens the single-camera screen for the camera given at construction, not for one passed
     * later through setNewCameraInfo.
     */
    public void startToLiveActivity(){
        SingleCameraLiveAcitivity.start(activity, cameraInfo);
    }

    public void changeResolutionInfo(NamedItem resolutionInfo){
        player.changeResolution(resolutionInfo);
    }

    public void setMute(boolean isMute){
        player.setMute(isMute);
    }

    /**
     * Only the player gets the new camera; the cameraInfo field, read by isOnline and
     * startToLiveActivity, keeps the construction-time camera.
     */
    public void setNewCameraInfo(CameraInfo newCameraInfo){
        player.setNewCameraInfo(newCameraInfo);
    }


    /**
     * The loading view shown here stays up until onPreparedListener clears it.
     */
    public void resumePlayer() {
        MLog.d(TAG, "surface is available: " + skyPlayView.isAvailable());
        player.start();
        seekLoadingView.showLoading();
    }

    public void stopPlayer() {
        if (player.isPlaying()) {
            player.setMute(true);
        }
        player.stop();
    }

    /**
     * Releases the player and drops the reference, so every method that touches the player would
     * throw afterwards; call this last.
     */
    public void onDestroy() {
        player.release();
        player = null;
    }

    /**
     * Paired with unregisterPlayerListener; the host registers before resumePlayer so the prepared
     * callback is in place to clear the loading view.
     */
    public void registerPlayerListener() {
        player.setOnRenderedFirstFrameListener(onRenderedFirstFrameListener);
        player.setOnPreparedListener(onPreparedListener);
        player.setPlayerOnErrorAction(playerOnErrorAction);
        player.setOnPlayerStateChangedListener(onPlayerStateChangedListener);
    }

    public void unregisterPlayerListener() {
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerOnErrorAction(null);
        player.setOnPlayerStateChangedListener(null);
    }

    public void restoreToDefaultLayout(){
        skyPlayView.restoreToDefaultLayout();
    }


    private OnPreparedListener onPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            seekLoadingView.clearLoading();
        }
    };


    /**
     * Marks the first frame as loaded only while the activity is resumed; a frame that arrives
     * after a pause is ignored and the flag is left as it was.
     */
    private OnRenderedFirstFrameListener onRenderedFirstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            MLog.d(TAG, "onFirstPicShow");
            if (!activity.isResumedState()) {
                return;
            }
            player.setVideoImageLoadComplete(true);
        }
    };

    private AliPlayerOnErrorAction playerOnErrorAction = new AliPlayerOnErrorAction() {
        // A fatal error only clears the image-loaded flag; unlike tryRestartPlayer, it schedules
        // no restart.
        @Override
        public void onFatalError(PlayerException exception) {
            if (player.getCameraInfo().isOnline()) {
                player.setVideoImageLoadComplete(false);
            } else {
                player.setVideoImageLoadComplete(false);
            }
        }

        // Schedules the restart instead of running it inline. For example, position 2 with a 3000
        // ms delay makes the host call restartPlay on its third presenter three seconds later,
        // unless onStop has removed pending messages.
        @Override
        public void tryRestartPlayer(PlayerException exception, long delayTimeMillSec) {
            MLog.d(TAG, "tryRestartPlayer  delayTimeMillSec=" + delayTimeMillSec);
            Message message = new Message();
            // 1: restart the player at this view position
            message.what = 1;
            message.arg1 = position;
            handler.sendMessageDelayed(message, delayTimeMillSec);
            if (player.getCameraInfo().isOnline()) {
                player.setVideoImageLoadComplete(false);
            } else {
                player.setVideoImageLoadComplete(false);
            }
        }
    };

    private OnPlayerStateChangedListener onPlayerStateChangedListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {

        }
    };

    /**
     * Does nothing while the player reports it is already restarting, so a second restart message
     * that arrives mid-restart has no effect.
     */
    public void restartPlay() {
        if (!player.isOnRestartState()) {
            player.restart();
        }
    }

    /**
     * Reads the player's current camera, which setNewCameraInfo may have replaced, before handing
     * work to the app executor. There a blocking Retrofit call asks for the expiry with product
     * type "IPC" and the device name.
     */
    public void refreshCloudVipExpireInfo(){
        final CameraInfo cameraInfo = player.getCameraInfo();
        App.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Call<CloudVipExpireResp> call = RetrofitInterfaceFactory.getPayInterface().getVipExpire("IPC",
                        cameraInfo.getAliDeviceInfo().getDeviceName());
                try {
                    Response<CloudVipExpireResp> response = call.execute();
                    // The expiry is stored only when both the body and its expire info are
                    // present. An error or empty response, or an IOException, leaves the old value
                    // untouched. The write happens on the executor thread.
                    if (response.body() != null && response.body().getExpireInfo() != null) {
                        cameraInfo.setCloudVipExpireInfo(response.body().getExpireInfo());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Null-safe check on the construction-time camera; the host uses it to decide whether a click
     * opens the single-camera screen.
     */
    public boolean isOnline(){
        if (cameraInfo == null){
            return false;
        }
        return cameraInfo.isOnline();
    }

}
