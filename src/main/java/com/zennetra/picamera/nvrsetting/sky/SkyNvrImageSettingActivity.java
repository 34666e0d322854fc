/*
 * This activity plays a muted live preview of one NVR channel and lets the user change that
 * channel's brightness, contrast, saturation, sharpness and picture flip. When bindDevice gets a
 * channel, it stops the old playback, makes a device client, asks for the device capacity,
 * restarts the preview, then asks for the valid setting ranges and the current values. The one
 * shared copy of the settings is imageSettingInfo. Every change sends that whole object in one set
 * command, and a rejected reply puts back only the field that changed. Each request shows
 * loadingView, and its reply hides it again.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.setting.ImageOptionInfo;
import com.zennetra.picamera.bean.setting.ImageOptions;
import com.zennetra.picamera.bean.setting.ImageSettingInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is itself the player's prepared, first-frame, state and callback listener, and the
 * click listener for the mirror and button views.
 */
public class SkyNvrImageSettingActivity extends BaseNvrChannelSettingActivity implements PlayerEventListener, View.OnClickListener, OnPreparedListener, OnRenderedFirstFrameListener, OnPlayerStateChangedListener, PlayerCallback {
    private final static String TAG = SkyNvrImageSettingActivity.class.getSimpleName();
    private CameraConnectingView connectingView = null;
    private TextureView playerView = null;
    /**
     * Made once in initUI and bound to playerView, then released and set to null in onDestroy;
     * most of the player helpers use it without a null check.
     */
    private AliLivePlayerHelper player = null;
    private CameraInfo cameraInfo = null;
    /**
     * Replaced on each bindDevice; setImageProgress, setImageFlip and setUseDefault call it with
     * no null check, so bindDevice must have run first.
     */
    private IotDevice deviceClient = null;
    private CommonTitleView titleView;
    private SeekBarSettingItemView brightnessBar;
    private SeekBarSettingItemView contrastBar;
    private SeekBarSettingItemView saturationBar;
    private SeekBarSettingItemView sharpnessBar;
    private CheckSettingItemView2 mirrorNormalView;
    private CheckSettingItemView2 mirrorVerticalView;
    private CheckSettingItemView2 mirrorHorizontalView;
    private CheckSettingItemView2 mirrorDiagonalView;
    private CheckSettingItemView2 autoLightView;
    private CheckSettingItemView2 whiteLightView;
    private CheckSettingItemView2 filamentLightView;
    private CheckSettingItemView2 naturalLightView;
    private CheckSettingItemView2 warmLightView;
    private View useDefaultView;
    private View syncAllView;
    private LoadingView loadingView;
    /**
     * Set from each parsed image-setting reply; the set methods and the seek listener do nothing
     * while it is null.
     */
    private ImageSettingInfo imageSettingInfo;
    private CameraInfo deviceInfo;

    /**
     * 图像相关设置请求数据枚举
     */
    private enum ImageAdjustType {
        /**
         * Picks which field of imageSettingInfo a seek bar writes when a drag ends and puts back
         * when the write fails.
         */
        brightness, contrast, saturation, sharpness
    }

    /**
     * 启动该界面
     *
     * @param context    不能为ApplicationContext
     * @param deviceInfo 安防摄像头数据
     */
    public static void start(Context context, CameraInfo deviceInfo, int channel) {
        // Only the device's IoT id and the channel number go into the intent, not the CameraInfo
        // object itself.
        Intent intent = new Intent(context, SkyNvrImageSettingActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    /**
     * 刷新视频画面镜像状态
     */
    private void refreshFlipStatus(ImageSettingInfo getImageResponse) {
        // Flip codes map as 0 normal, 1 diagonal, 2 horizontal, 3 vertical; onClick and the
        // rollback in setImageFlip use the same map. Any other value is only logged and leaves the
        // selection as it was.
        int imageFlip = getImageResponse.getFlip();
        switch (imageFlip) {
            case 0:
                mirrorNormalView.setSelected(true);
                break;
            case 1:
                mirrorDiagonalView.setSelected(true);
                break;
            case 2:
                mirrorHorizontalView.setSelected(true);
                break;
            case 3:
                mirrorVerticalView.setSelected(true);
                break;
            default:
                Logger.d(TAG, String.format("refreshImageFlipStatus: illegal flip value:%s,please check!", Integer.valueOf(getImageResponse.getFlip())));
                break;
        }
    }

    private void handleDeviceInfo(com.zennetra.picamera.iotdevice.control.IotDevice res) {
    }

    /**
     * 根据seekBarType设置IPC的图像参数,同时上报图像设置结果至APP
     */
    private void setImageProgress(final ImageAdjustType type, int seekValue, final int oldProgress) {

        // The new value goes into the matching field first. Then all four fields are clamped to
        // their bars' maximum, because the command always carries every field. Example: if the
        // device reported sharpness 120 and the sharpness bar's max is 100, moving only the
        // brightness bar still sends sharpness 100.
        Logger.i(TAG, "setImageProgress:" + seekValue + " oldProgress:" + oldProgress + " seekbar type:" + type);
        if (imageSettingInfo == null) {
            Logger.d(TAG, "object getImageResponse is null");
            return;
        }
        if (type == ImageAdjustType.brightness) {
            imageSettingInfo.setBrightness(seekValue);
        } else if (type == ImageAdjustType.contrast) {
            imageSettingInfo.setContrast(seekValue);
        } else if (type == ImageAdjustType.saturation) {
            imageSettingInfo.setSaturation(seekValue);
        } else if (type == ImageAdjustType.sharpness) {
            imageSettingInfo.setSharpness(seekValue);
        }
        //对seekValue限制一下
        imageSettingInfo.setBrightness(Math.min(imageSettingInfo.getBrightness(), brightnessBar.getMax()));
        imageSettingInfo.setContrast(Math.min(imageSettingInfo.getContrast(), contrastBar.getMax()));
        imageSettingInfo.setSaturation(Math.min(imageSettingInfo.getSaturation(), saturationBar.getMax()));
        imageSettingInfo.setSharpness(Math.min(imageSettingInfo.getSharpness(), sharpnessBar.getMax()));
        // Flag 0 marks an explicit value change. setUseDefault sends the same command with flag 1,
        // and this line resets it so the next change is not sent as a defaults request.
        imageSettingInfo.setUseDefaultFlag(0);
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.buildCommand("SK_SETTING_SET_IMAGE", imageSettingInfo);
        // The reply can come after the screen is closed, so it checks isDestroyed before touching
        // any view.
        deviceClient.sendCommand(command, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                // The write counts as accepted only when the transport, the parsing and the
                // payload's own success flag all hold; anything else falls through to the
                // rollback.
                if (response.isSuccess() && response.isParseSuccess() && response.getData().isSuccess()) {
                    return;
                }

                // Only the field and bar named by type are set back to oldProgress. Values clamped
                // in the other fields stay clamped in imageSettingInfo.
                if (type == ImageAdjustType.brightness) {
                    imageSettingInfo.setBrightness(oldProgress);
                    brightnessBar.setProgress(oldProgress);
                } else if (type == ImageAdjustType.contrast) {
                    imageSettingInfo.setContrast(oldProgress);
                    contrastBar.setProgress(oldProgress);
                } else if (type == ImageAdjustType.saturation) {
                    imageSettingInfo.setSaturation(oldProgress);
                    saturationBar.setProgress(oldProgress);
                } else if (type == ImageAdjustType.sharpness) {
                    imageSettingInfo.setSharpness(oldProgress);
                    sharpnessBar.setProgress(oldProgress);
                }
            }


            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }
        });
    }

    /**
     * 刷新图像设置UI
     */
    private void refreshUi(ImageSettingInfo getImageResponse) {
        // A null reply leaves the bars and mirror selection unchanged.
        if (getImageResponse == null) {
            Logger.w(TAG, "refreshUIStatus: param GetImageResponse is null.");
            return;
        }

        brightnessBar.setProgress(getImageResponse.getBrightness());
        contrastBar.setProgress(getImageResponse.getContrast());
        saturationBar.setProgress(getImageResponse.getSaturation());
        sharpnessBar.setProgress(getImageResponse.getSharpness());

        refreshFlipStatus(getImageResponse);

        updateImageInfo(getImageResponse);
    }

    /**
     * Runs only after the capacity request succeeds; it hands over the device object and then
     * starts the property load.
     */
    private void applyDeviceCapacity(com.zennetra.picamera.iotdevice.control.IotDevice res) {
        handleDeviceInfo(res);
        loadDeviceProperties();
    }

    /**
     * 获取IPC摄像头的图像相关设置可选范围
     */
    private void requestImageOptions(final CameraInfo cameraInfo) {
        // Builds its own device client from the given cameraInfo instead of using the deviceClient
        // field; if cameraInfo is null, no options query is sent.
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.buildQueryCommand("SK_SETTING_GET_IMAGE_OPTION");
        IotDevice deviceClient = null;
        if (cameraInfo != null) {
            deviceClient = IotDeviceFactory.createDevice(cameraInfo);
        }
        if (deviceClient != null) {
            deviceClient.sendCommand(command, new ObjectPanelCallback<ImageOptionInfo>() {
                @Override
                public void onResponse(PanelObjectResponse<ImageOptionInfo> response) {
                    Logger.i(TAG, "requestImageOptions:" + response);
                    if (isDestroyed()) {
                        return;
                    }

                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess() && response.isParseSuccess()) {
                        ImageOptionInfo getImageOptionResponse = response.getData();
                        if (getImageOptionResponse != null && getImageOptionResponse.isSuccess()) {
                            // ImageOptions wraps the raw option list; each getter gives one
                            // setting's range, and its min and max become that bar's limits.
                            ImageOptions imageOptions = new ImageOptions(getImageOptionResponse.getOptions());
                            brightnessBar.setMax(imageOptions.getBrightness().getMax());
                            contrastBar.setMax(imageOptions.getContrast().getMax());
                            saturationBar.setMax(imageOptions.getSaturation().getMax());
                            sharpnessBar.setMax(imageOptions.getSharpness().getMax());
                            brightnessBar.setMin(imageOptions.getBrightness().getMin());
                            contrastBar.setMin(imageOptions.getContrast().getMin());
                            saturationBar.setMin(imageOptions.getSaturation().getMin());
                            sharpnessBar.setMin(imageOptions.getSharpness().getMin());

                            // Asks for the current values once the ranges have been applied to the
                            // bars.
                            requestImageSettingInfo(cameraInfo);
                            return;
                        } else {
                            String msg = getImageOptionResponse != null ? getImageOptionResponse.getMsg() : "response is null";
                            Logger.e(TAG, "requestImageOptions failed:" + msg);
                        }
                    }

                    // Reached for a transport error, a parse error, a null payload or a payload
                    // reporting failure; every case disables all controls and shows the same
                    // toast.
                    setControlsEnabled(false);
                    ToastUtils.show(getString(R.string.request_fail));
                }

                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public Class<ImageOptionInfo> getDataClass() {
                    return ImageOptionInfo.class;
                }

            });
        }
        requestImageSettingInfo(cameraInfo);
    }

    private void updateImageInfo(ImageSettingInfo getImageResponse) {
    }

    /**
     * 从IPC获取图像设置结果
     */
    private void requestImageSettingInfo(final CameraInfo cameraInfo) {
        // Like requestImageOptions, this makes a fresh client from cameraInfo and sends nothing
        // when it is null.
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.buildQueryCommand("SK_SETTING_GET_IMAGE");
        IotDevice deviceClient = null;
        if (cameraInfo != null) {
            deviceClient = IotDeviceFactory.createDevice(cameraInfo);
        }
        if (deviceClient != null) {
            deviceClient.sendCommand(command, new ObjectPanelCallback<ImageSettingInfo>() {
                @Override
                public void onResponse(PanelObjectResponse<ImageSettingInfo> response) {
                    Logger.i(TAG, "requestImageSettingInfo:" + response);
                    if (isDestroyed()) {
                        return;
                    }

                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess() && response.isParseSuccess()) {
                        // The field is replaced before the payload's success flag is checked, so a
                        // parsed reply that reports failure still becomes the object that later
                        // set commands send.
                        imageSettingInfo = response.getData();
                        if (imageSettingInfo != null && imageSettingInfo.isSuccess()) {
                            // Controls are enabled before the bars are moved, so the new values
                            // show on enabled views.
                            setControlsEnabled(true);
                            refreshUi(imageSettingInfo);
                            return;
                        } else {
                            String msg = imageSettingInfo != null ? imageSettingInfo.getMsg() : "response is null";
                            Logger.e(TAG, "requestImageSettingInfo failed:" + msg);
                        }
                    }

                    setControlsEnabled(false);
                    ToastUtils.show(getString(R.string.request_fail));
                }

                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public Class<ImageSettingInfo> getDataClass() {
                    return ImageSettingInfo.class;
                }

            });
        }
    }

    /**
     * 根据setFlip值将GetSetting的flip参数设置至IPC,同时上报设置结果至APP
     */
    private void setImageFlip(final int flip) {
        // onClick has already selected the tapped view; this method saves the previous code so a
        // rejected write can reselect it. Example: with flip 2, tapping normal sends flip 0; if
        // the device refuses, flip goes back to 2 and the horizontal view is selected again.
        Logger.i(TAG, "setImageFlip:" + flip);
        if (imageSettingInfo == null) {
            Logger.d(TAG, "object getImageResponse is null");
            return;
        }

        final int oldFlip = imageSettingInfo.getFlip();
        imageSettingInfo.setFlip(flip);
        imageSettingInfo.setUseDefaultFlag(0);
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.buildCommand("SK_SETTING_SET_IMAGE", imageSettingInfo);
        deviceClient.sendCommand(command, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (response.isSuccess() && response.isParseSuccess()) {
                    CommonResponse commonResponse = response.getData();
                    // A null payload or one reporting failure falls through to the rollback below,
                    // the same as a transport or parse error.
                    if (commonResponse != null && commonResponse.isSuccess()) {
                        return;
                    }
                }

                // An old code outside 0 to 3 is restored in the data, but no view is reselected.
                imageSettingInfo.setFlip(oldFlip);
                if (oldFlip == 0) {
                    mirrorNormalView.setSelected(true);
                } else if (oldFlip == 1) {
                    mirrorDiagonalView.setSelected(true);
                } else if (oldFlip == 2) {
                    mirrorHorizontalView.setSelected(true);
                } else if (oldFlip == 3) {
                    mirrorVerticalView.setSelected(true);
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }
        });
    }

    /**
     * Covers the four bars, the four mirror views and the five light views.
     */
    private void setControlsEnabled(boolean enabled) {
        brightnessBar.setEnabled(enabled);
        contrastBar.setEnabled(enabled);
        saturationBar.setEnabled(enabled);
        sharpnessBar.setEnabled(enabled);

        mirrorNormalView.setEnabled(enabled);
        mirrorHorizontalView.setEnabled(enabled);
        mirrorVerticalView.setEnabled(enabled);
        mirrorDiagonalView.setEnabled(enabled);

        autoLightView.setEnabled(enabled);
        whiteLightView.setEnabled(enabled);
        filamentLightView.setEnabled(enabled);
        naturalLightView.setEnabled(enabled);
        warmLightView.setEnabled(enabled);

        // Disabling also moves every bar to 0, so after a failed load no earlier channel's values
        // are left on screen.
        if (!enabled) {
            brightnessBar.setProgress(0);
            contrastBar.setProgress(0);
            saturationBar.setProgress(0);
            sharpnessBar.setProgress(0);
        }
    }

    @Override
    public void onError4(PlayerException e) {

    }

    @Override
    public void onTimedError(PlayerException e, long time) {

    }

    /**
     * The capacity request runs on the io scheduler and its result comes on the main thread, so
     * accept can touch views. accept reads the cameraInfo field when the result comes, so if
     * another channel was bound in the meantime, that newer channel's device object is the one
     * applied.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (!success) {
                    Logger.d(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }
                // The capacity result is applied unless the screen is destroyed. Failures are
                // logged either way.
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                if (success) {
                    applyDeviceCapacity((com.zennetra.picamera.iotdevice.control.IotDevice) cameraInfo.getIotDevice());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        });
    }

    /**
     * The loaded value is not read here; success only hides the loading view, while failure also
     * shows a toast.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().load(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtils.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The player is tied to the texture view once; its camera is set later in resetPlayer, each
     * time a channel is bound or the screen starts again.
     */
    private void createPlayer() {
        player = new AliLivePlayerHelper();
        player.setTextureView(playerView);
    }

    /**
     * Needs createPlayer to have run. It points the player and the connecting overlay at the
     * current cameraInfo before starting playback.
     */
    private void resetPlayer() {
        Logger.w(TAG, "resetPlayer: " + (cameraInfo == null ? "null" : cameraInfo.getDisplayName() + " dn:" + cameraInfo.getDeviceName()));
        player.setCameraInfo(cameraInfo);
        connectingView.setCameraInfo(cameraInfo);
        startPlayback();
    }

    /**
     * The listeners are attached before play so no early event is lost, and audio is muted right
     * after play starts. The overlay's onDestroy is called before it is shown again;
     * onRenderedFirstFrame later calls its onResume and hides it.
     */
    private void startPlayback() {
        player.setPreparedListener(this);
        player.setRenderedFirstFrameListener(this);
        player.setPlayerStateListener(this);
        player.setPlayerCallback(this);
        player.play();
        player.setMute(true);

        connectingView.onDestroy();
        connectingView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the current object with flag 1. On success the ranges and values are queried again
     * through requestImageOptions, so the bars show whatever the device now reports. On failure
     * only a toast is shown, and flag 1 stays in imageSettingInfo until the next change sets it
     * back to 0.
     */
    private void setUseDefault() {
        Logger.i(TAG, "setUseDefault");
        if (imageSettingInfo == null) {
            Logger.d(TAG, "object getImageResponse is null");
            return;
        }

        imageSettingInfo.setUseDefaultFlag(1);
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.buildCommand("SK_SETTING_SET_IMAGE", imageSettingInfo);
        deviceClient.sendCommand(command, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (response.isSuccess() && response.isParseSuccess()) {
                    CommonResponse commonResponse = response.getData();
                    if (commonResponse != null && commonResponse.isSuccess()) {
                        requestImageOptions(cameraInfo);
                        return;
                    }
                }

                ToastUtils.show(getString(R.string.setting_failed));
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }
        });
    }

    /**
     * Stops playback first, then removes this activity from all four listener slots, so a stopped
     * or replaced stream no longer calls into the screen. It needs player to be non-null.
     */
    private void clearPlayerListeners() {
        player.stop2();
        player.setPreparedListener(null);
        player.setRenderedFirstFrameListener(null);
        player.setPlayerStateListener(null);
        player.setPlayerCallback(null);
    }

    /**
     * The old stream is stopped before cameraInfo is replaced, so its listeners are gone before
     * the new channel plays. The capacity, options and value requests then run together and share
     * the one loading view.
     */
    @Override
    protected void bindDevice(CameraInfo cameraInfo) {
        clearPlayerListeners();
        this.cameraInfo = cameraInfo;
        deviceClient = IotDeviceFactory.createDevice(cameraInfo);

        requestDeviceCapacity();

        resetPlayer();

        requestImageOptions(cameraInfo);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // Attaches click handling to every mirror, light, title and button view, and gives each
        // bar a SeekBarListener for its own setting; the views must already have been found by
        // onSeekEnd.
        mirrorNormalView.setOnClickListener(this);
        mirrorVerticalView.setOnClickListener(this);
        mirrorHorizontalView.setOnClickListener(this);
        mirrorDiagonalView.setOnClickListener(this);
        autoLightView.setOnClickListener(this);
        whiteLightView.setOnClickListener(this);
        filamentLightView.setOnClickListener(this);
        naturalLightView.setOnClickListener(this);
        warmLightView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        useDefaultView.setOnClickListener(this);
        syncAllView.setOnClickListener(this);
        brightnessBar.setOnSeekBarChangeListener(new SeekBarListener(ImageAdjustType.brightness));
        contrastBar.setOnSeekBarChangeListener(new SeekBarListener(ImageAdjustType.contrast));
        saturationBar.setOnSeekBarChangeListener(new SeekBarListener(ImageAdjustType.saturation));
        sharpnessBar.setOnSeekBarChangeListener(new SeekBarListener(ImageAdjustType.sharpness));
    }

    /**
     * Nothing runs when there is no intent. Otherwise the base getData runs first, then the three
     * playback hooks in this order.
     */
    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            super.getData();
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    public void onRecovered() {

    }

    /**
     * The order matters: onSeekEnd finds the views, onStopPlay then wires listeners on them, and
     * createPlayer needs playerView; any other order would use null fields.
     */
    @Override
    protected void initUI() {
        super.initUI();
        onSeekEnd();
        onStopPlay();
        createPlayer();
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Looks up every view from the activity_nvr_setting_image layout, so setContentView must have
     * run first.
     */
    @Override
    public void onSeekEnd() {
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        playerView = (TextureView) findViewById(R.id.view_player);
        connectingView = (CameraConnectingView) findViewById(R.id.view_connecting);
        brightnessBar = findViewById(R.id.view_brightness);
        contrastBar = findViewById(R.id.view_contrast);
        saturationBar = findViewById(R.id.view_saturation);
        sharpnessBar = findViewById(R.id.view_sharpness);
        mirrorNormalView = findViewById(R.id.view_video_mirror_normal);
        mirrorVerticalView = findViewById(R.id.view_video_mirror_vertical);
        mirrorHorizontalView = findViewById(R.id.view_video_mirror_horizontal);
        mirrorDiagonalView = findViewById(R.id.view_video_mirror_diagonal);
        autoLightView = findViewById(R.id.view_setting_image_auto);
        whiteLightView = findViewById(R.id.view_setting_image_white_light);
        filamentLightView = findViewById(R.id.view_setting_image_filament_light);
        naturalLightView = findViewById(R.id.view_setting_image_natural_light);
        warmLightView = findViewById(R.id.view_setting_image_warm_light);
        useDefaultView = findViewById(R.id.view_use_default_params);
        syncAllView = findViewById(R.id.view_sync_all_channel);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Mirror taps select the view at once and then send the flip code; the selection is put back
     * only if the write is refused. Vertical sends 3 and diagonal sends 1, matching
     * refreshFlipStatus.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_video_mirror_normal) {
            mirrorNormalView.setSelected(true);
            setImageFlip(0);
        } else if (id == R.id.view_video_mirror_horizontal) {
            mirrorHorizontalView.setSelected(true);
            setImageFlip(2);
        } else if (id == R.id.view_video_mirror_vertical) {
            mirrorVerticalView.setSelected(true);
            setImageFlip(3);
        } else if (id == R.id.view_video_mirror_diagonal) {
            mirrorDiagonalView.setSelected(true);
            setImageFlip(1);
        } else if (id == R.id.view_setting_image_auto) {

        } else if (id == R.id.view_setting_image_white_light) {

        } else if (id == R.id.view_setting_image_filament_light) {

        } else if (id == R.id.view_setting_image_natural_light) {

        } else if (id == R.id.view_setting_image_warm_light) {

        } else if (id == R.id.view_title) {
            // The title view acts as the back button.
            onBackPressed();
        } else if (id == R.id.view_use_default_params) {
            setUseDefault();
        } else if (id == R.id.view_sync_all_channel) {

        } else {
            Logger.d(TAG, "onClick: unHandle click event,please check!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_image);
        getData();
    }

    /**
     * Releases the native player and clears the reference, so onStop-style cleanup elsewhere finds
     * no player; pending device callbacks stop at their isDestroyed checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release2();
            player = null;
        }
    }

    @Override
    public void onPlayerStateChange(int status) {

    }

    @Override
    public void onPrepared() {

    }

    /**
     * Runs when video first shows, swapping the connecting overlay for the live picture.
     */
    @Override
    public void onRenderedFirstFrame() {
        connectingView.onResume();
        connectingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Restarts the preview on return to the foreground, but only once a channel has been bound and
     * the player exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (player != null && cameraInfo != null) {
            resetPlayer();
        }
    }

    /**
     * Stops playback and detaches the listeners; onStart attaches them again through resetPlayer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            clearPlayerListeners();
        }
    }

    @Override
    protected void onSubDevicesLoaded() {

    }

    @Override
    protected void onSubDevicesFailed() {
        // Only a toast is shown; the controls keep whatever state they had.
        ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
    }

    /**
     * 图像相关设置拖拽监听类
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private ImageAdjustType type;

        public SeekBarListener(ImageAdjustType type) {
            this.type = type;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * A command is sent only when the user lets go, not on each progress step. The old value
         * comes from imageSettingInfo, the last value the device reported or accepted, not from
         * the bar. Example: with brightness stored as 50, dragging to 70 calls
         * setImageProgress(brightness, 70, 50), and a rejected write moves the bar back to 50.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int oldProgress = 0;
            if (imageSettingInfo == null) {
                Logger.d(TAG, "onStopTrackingTouch, object getImageResponse is null");
                return;
            } else {
                if (type == ImageAdjustType.brightness) {
                    oldProgress = imageSettingInfo.getBrightness();
                } else if (type == ImageAdjustType.contrast) {
                    oldProgress = imageSettingInfo.getContrast();
                } else if (type == ImageAdjustType.saturation) {
                    oldProgress = imageSettingInfo.getSaturation();
                } else if (type == ImageAdjustType.sharpness) {
                    oldProgress = imageSettingInfo.getSharpness();
                } else {
                    Logger.d(TAG, "onStopTrackingTouch: illegal seekBarType:" + type);
                    return;
                }
            }

            setImageProgress(type, seekBar.getProgress(), oldProgress);
        }

    }
}
