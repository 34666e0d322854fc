/*
 * Shows a muted live preview of one NVR channel and lets the user tune its brightness, contrast,
 * saturation, sharpness and image flip. onCreate sets the layout and calls getData, and initUI
 * finds the views, attaches the click and slider listeners and creates the player. Each bindDevice
 * call stops the old preview, builds a device from the new CameraInfo, requests device capacity,
 * starts playback when the camera is ready and fetches the channel's video config. The fetched
 * config is kept in imageSettings, and every change path needs it before it sends a command string
 * through CommonDevice; on failure the control is put back to its previous value. One loading view
 * is shared by every request, so whichever response comes first hides it.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.jco.bean.JCPVideoConfigInfo;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements the player listener interfaces itself so that startPlayer can register this activity
 * as the prepared, first-frame, state and player callback. stopPlayer unregisters all four.
 */
public class NvrImageSettingActivity extends BaseNvrChannelSettingActivity implements PlayerEventListener, View.OnClickListener,
        OnPreparedListener, OnRenderedFirstFrameListener, OnPlayerStateChangedListener, PlayerCallback {
    private static final String TAG = NvrImageSettingActivity.class.getSimpleName();

    private CommonTitleView titleView;
    private CameraConnectingView connectingView = null;
    private ConstraintLayout noSignalView = null;
    private TextureView playerView = null;
    /**
     * Created once in createPlayer, and released and set to null in onDestroy. stopPlayer and
     * resetPlayer use it without a null check, so they need createPlayer to have run first.
     */
    private AliLivePlayerHelper player = null;
    /**
     * Replaced on every bindDevice call and may be null there. A null or not-ready camera shows
     * the no-signal view instead of starting playback.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Built by IotDeviceFactory from cameraInfo. Every fetch and set path checks that it is a
     * CommonDevice; for any other type it logs an error and sends nothing.
     */
    private com.zennetra.picamera.iotdevice.IotDevice iotDevice = null;

    private SeekBarSettingItemView brightnessView;// 亮度ItemView
    private SeekBarSettingItemView contrastView;// 对比度ItemView
    private SeekBarSettingItemView saturationView;// 饱和度ItemView
    private SeekBarSettingItemView sharpnessView;// 清晰度ItemView

    private CheckSettingItemView2 mirrorNormalView;// 原始态
    private CheckSettingItemView2 mirrorVerticalView;// 垂直镜像
    private CheckSettingItemView2 mirrorHorizontalView;// 水平镜像
    private CheckSettingItemView2 mirrorDiagonalView;// 对角镜像

    private CheckSettingItemView2 autoLightView;
    private CheckSettingItemView2 whiteLightView;
    private CheckSettingItemView2 filamentLightView;
    private CheckSettingItemView2 naturalLightView;
    private CheckSettingItemView2 warmLightView;

    private View useDefaultView;
    private View syncAllChannelView;
    /**
     * Shared by the capacity, property, config-fetch and config-set requests. Each one shows it
     * and hides it again on its own response.
     */
    private LoadingView loadingView;

    /**
     * Tells a SeekBarListener which slider it serves. The same value then picks the getter for the
     * old value, the command flag and the slider to restore on failure.
     */
    private enum SeekBarType {
        brightness,
        contrast,
        saturation,
        sharpness
    }

    /**
     * Puts the device's iot id and the chosen channel index into the intent extras before it
     * launches this activity.
     */
    public static void start(Context context, CameraInfo cameraInfo, int selectedChannel) {
        Intent intent = new Intent(context, NvrImageSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(intent);
    }

    /**
     * Runs only after the capacity request succeeds. It then loads the device's property values,
     * which again show and hide the loading view.
     */
    private void initDeviceState(final IotDevice device) {
        onDevicePropertyLoaded(device);
        initDevicePropertyValue();
    }

    private void onDevicePropertyLoaded(IotDevice iotDevice) {
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onError4(PlayerException playerException) {

    }

    @Override
    public void onTimedError(PlayerException playerException, long currentTimeMills) {

    }

    /**
     * The connecting overlay that startPlayer made visible stays up until the first frame has been
     * rendered.
     */
    @Override
    public void onRenderedFirstFrame() {
        // 只有当第一帧出来后才去隐藏加载页面
        connectingView.onResume();
        connectingView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerStateChange(int i) {

    }

    @Override
    protected void bindDevice(CameraInfo newCameraInfo) {
        // Dereferences player, so this needs initUI (and createPlayer inside it) to have run
        // already.
        stopPlayer();
        cameraInfo = newCameraInfo;
        iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        requestDeviceCapacity();

        // Only a non-null camera that reports itself ready gets a preview. Otherwise the no-signal
        // view covers the player, but the config is still fetched below.
        if (cameraInfo != null && cameraInfo.isPlayerReady()) {
            noSignalView.setVisibility(View.GONE);
            resetPlayer();
        } else {
            noSignalView.setVisibility(View.VISIBLE);
        }
        requestImageOptions(cameraInfo);
    }

    @Override
    public void onStartPlay() {
    }

    @Override
    public void onPausePlay() {
    }

    /**
     * Attaches this activity as the click handler for every mirror, light, title and action view,
     * and gives each slider a listener tagged with its type. It needs the fields that onSeekEnd
     * fills in.
     */
    @Override
    public void onStopPlay() {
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
        syncAllChannelView.setOnClickListener(this);

        // SeekBar 相关回调
        brightnessView.setOnSeekBarChangeListener(new SeekBarListener(SeekBarType.brightness));
        contrastView.setOnSeekBarChangeListener(new SeekBarListener(SeekBarType.contrast));
        saturationView.setOnSeekBarChangeListener(new SeekBarListener(SeekBarType.saturation));
        sharpnessView.setOnSeekBarChangeListener(new SeekBarListener(SeekBarType.sharpness));
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            super.getData();
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    public void onRecovered() {
    }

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
     * Looks up every view field from the inflated layout. Any later method that touches these
     * fields needs this to have run first.
     */
    @Override
    public void onSeekEnd() {
        titleView = findViewById(R.id.view_title);
        playerView = findViewById(R.id.view_player);
        connectingView = findViewById(R.id.view_connecting);
        noSignalView = findViewById(R.id.view_no_signal);
        brightnessView = findViewById(R.id.view_brightness);
        contrastView = findViewById(R.id.view_contrast);
        saturationView = findViewById(R.id.view_saturation);
        sharpnessView = findViewById(R.id.view_sharpness);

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
        syncAllChannelView = findViewById(R.id.view_sync_all_channel);

        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_title) {
            onBackPressed();
        } else if (id == R.id.view_video_mirror_normal) {// 原始态
            // The item is selected before the request goes out, so the user sees the choice at
            // once; a failed response selects the previous value's view again.
            mirrorNormalView.setSelected(true);
            setImageFlip(JCPVideoConfigInfo.IMAGE_FLIP_NORMAL);
        } else if (id == R.id.view_video_mirror_horizontal) {// 水平镜像
            mirrorHorizontalView.setSelected(true);
            setImageFlip(JCPVideoConfigInfo.IMAGE_FLIP_HORIZONTAL);
        } else if (id == R.id.view_video_mirror_vertical) {// 垂直镜像
            mirrorVerticalView.setSelected(true);
            setImageFlip(JCPVideoConfigInfo.IMAGE_FLIP_VERTICAL);
        } else if (id == R.id.view_video_mirror_diagonal) {// 对角镜像
            mirrorDiagonalView.setSelected(true);
            setImageFlip(JCPVideoConfigInfo.IMAGE_FLIP_DIAGONAL);
        } else if (id == R.id.view_setting_image_auto) {
            // 自动
        } else if (id == R.id.view_setting_image_white_light) {
            // 白光
        } else if (id == R.id.view_setting_image_filament_light) {
            // 钨丝灯光
        } else if (id == R.id.view_setting_image_natural_light) {
            // 自然光
        } else if (id == R.id.view_setting_image_warm_light) {
            // 暖光
        } else if (id == R.id.view_use_default_params) {
            // 使用默认参数
            setUseDefault();
        } else if (id == R.id.view_sync_all_channel) {
            // 同步所有通道
            // 无需处理

        } else {
            Logger.error(TAG, "onClick: unHandle click event,please check!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before getData runs, so views exist for anything that runs after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_image);

        getData();
    }

    @Override
    protected void onDestroy() {
        // release2 frees the player, and the null then makes the onStart and onStop checks skip
        // it.
        super.onDestroy();

        if (player != null) {
            player.release2();
            player = null;
        }
    }

    @Override
    protected void onStart() {
        // Restarts the preview when the screen comes back to the foreground, but only once both
        // the player and a bound camera exist.
        super.onStart();

        if (player != null && cameraInfo != null) {
            resetPlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the stream and detaches its listeners while the screen is not visible. onStart
        // starts it again.
        if (player != null) {
            stopPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Needs playerView, so it must run after onSeekEnd; initUI keeps that order.
     */
    private void createPlayer() {
        player = new AliLivePlayerHelper();
        player.setTextureView(playerView);
    }

    private void resetPlayer() {
        // Logs which camera is being played, writing "null" when none is bound.
        Logger.info(TAG, "resetPlayer: " + (cameraInfo == null ? "null" : (cameraInfo.getDisplayName() + " dn:" + cameraInfo.getDeviceName())));
        player.setCameraInfo(cameraInfo);
        connectingView.setCameraInfo(cameraInfo);

        startPlayer();
    }

    /**
     * Registers the listeners before play() so that early callbacks reach this activity. Audio is
     * muted, and the connecting overlay is shown until onRenderedFirstFrame hides it.
     */
    private void startPlayer() {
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
     * Listeners are cleared after stop2 so that callbacks from the old stream no longer reach this
     * activity.
     */
    private void stopPlayer() {
        player.stop2();
        player.setPreparedListener(null);
        player.setRenderedFirstFrameListener(null);
        player.setPlayerStateListener(null);
        player.setPlayerCallback(null);
    }

    private void onImageSettingsReady() {
    }

    /**
     * Turns every slider and option item on or off together. Turning them off also moves all four
     * sliders to 0, so a failed fetch leaves no stale values on screen.
     */
    private void setSettingsEnabled(boolean enabled) {
        brightnessView.setEnabled(enabled);
        contrastView.setEnabled(enabled);
        saturationView.setEnabled(enabled);
        sharpnessView.setEnabled(enabled);
        mirrorNormalView.setEnabled(enabled);
        mirrorHorizontalView.setEnabled(enabled);
        mirrorVerticalView.setEnabled(enabled);
        mirrorDiagonalView.setEnabled(enabled);
        autoLightView.setEnabled(enabled);
        whiteLightView.setEnabled(enabled);
        filamentLightView.setEnabled(enabled);
        naturalLightView.setEnabled(enabled);
        warmLightView.setEnabled(enabled);
        if (!enabled) {
            brightnessView.setProgress(0);
            contrastView.setProgress(0);
            saturationView.setProgress(0);
            sharpnessView.setProgress(0);
        }
    }

    /**
     * The channel's video config from the last successful fetch, and null before that. The slider,
     * flip and default paths all return early while it is null; only the flip path writes back
     * into it.
     */
    private JCPVideoConfigInfo imageSettings;

    /**
     * Fetches the current video config and fills the controls with it. It returns early for
     * devices that are not a CommonDevice, before the loading view is shown.
     */
    private void requestImageOptions(CameraInfo cameraInfo) {
        if (!(iotDevice instanceof CommonDevice)) {
            Logger.error(TAG, "requestImageOptions: not jco device.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        // 请求配置参数
        if (iotDevice != null) {
            ((CommonDevice) iotDevice).getViConfig(new ObjectPanelCallback<JCPVideoConfigInfo>() {
                @Override
                public void onResponse(PanelObjectResponse<JCPVideoConfigInfo> response) {
                    // The response can arrive after the activity has finished, and touching views
                    // then would act on a destroyed screen, so it returns early.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);

                    // A failed response or an empty body disables every control and shows a
                    // failure toast, and imageSettings keeps its earlier value.
                    if (!response.isSuccess() || response.getData() == null) {
                        setSettingsEnabled(false);
                        ToastUtils.show(getString(R.string.request_fail));
                        return;
                    }

                    setSettingsEnabled(true);
                    imageSettings = response.getData();
                    // 设置最大值
                    brightnessView.setMax(255);
                    contrastView.setMax(255);
                    saturationView.setMax(255);
                    sharpnessView.setMax(255);
                    // 设置最小值
                    brightnessView.setMin(0);
                    contrastView.setMin(0);
                    saturationView.setMin(0);
                    sharpnessView.setMin(0);
                    // 设置当前值
                    brightnessView.setProgress(imageSettings.getBright());
                    contrastView.setProgress(imageSettings.getContrast());
                    saturationView.setProgress(imageSettings.getSaturation());
                    sharpnessView.setProgress(imageSettings.getSharpness());
                    // 初始化当前图像翻转的选中状态
                    refreshImageFlipStatus(imageSettings.getReverse());

                    onImageSettingsReady();
                }

                @Override
                public Class<?> getDataClass() {
                    return JCPVideoConfigInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }

    /**
     * Selects the mirror item that matches a reverse value from the device config. An unknown
     * value is logged and leaves the selection as it was.
     */
    private void refreshImageFlipStatus(int imageFlipType) {
        CheckSettingItemView2 imageFlipView;
        switch (imageFlipType) {
            case JCPVideoConfigInfo.IMAGE_FLIP_NORMAL:
                // 原始
                imageFlipView = mirrorNormalView;
                break;
            case JCPVideoConfigInfo.IMAGE_FLIP_HORIZONTAL:
                // 水平
                imageFlipView = mirrorHorizontalView;
                break;
            case JCPVideoConfigInfo.IMAGE_FLIP_VERTICAL:
                // 垂直
                imageFlipView = mirrorVerticalView;
                break;
            case JCPVideoConfigInfo.IMAGE_FLIP_DIAGONAL:
                // 对角
                imageFlipView = mirrorDiagonalView;
                break;
            default:
                Logger.error(TAG, String.format("refreshImageFlipStatus: illegal flip value:%s,please check!", imageFlipType));
                return;
        }
        imageFlipView.setSelected(true);
    }

    /**
     * One instance per slider. It sends a command only when a drag ends, so a drag from 10 to 200
     * sends one value, not every step in between.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private SeekBarType seekBarType;

        public SeekBarListener(SeekBarType seekBarType) {
            this.seekBarType = seekBarType;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // ignore
        }

        // 拖动结束
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Before the first config fetch succeeds there is no old value to restore, so the drag
            // is only logged.
            if (imageSettings == null) {
                Logger.error(TAG, "onStopTrackingTouch, object getImageResponse is null");
                return;
            }

            // The old value comes from the fetched config, not from the slider's position before
            // this drag.
            int oldProgress;
            // 根据seekbar的类型，取出旧值。
            if (seekBarType == SeekBarType.brightness) {
                oldProgress = imageSettings.getBright();
            } else if (seekBarType == SeekBarType.contrast) {
                oldProgress = imageSettings.getContrast();
            } else if (seekBarType == SeekBarType.saturation) {
                oldProgress = imageSettings.getSaturation();
            } else if (seekBarType == SeekBarType.sharpness) {
                oldProgress = imageSettings.getSharpness();
            } else {
                Logger.error(TAG, "onStopTrackingTouch: illegal seekBarType:" + seekBarType);
                return;
            }

            setImageProgress(seekBarType, seekBar.getProgress(), oldProgress);
        }
    }

    /**
     * Sends one image parameter as a command flag plus value, for example brightness dragged to
     * 200 gives "-bright 200". imageSettings is not changed here on success, so a later failure on
     * the same slider restores the value that was last fetched.
     */
    private void setImageProgress(SeekBarType seekBarType, int newProgress, int oldProgress) {
        Logger.debug(TAG, "setImageProgress:" + newProgress + " oldProgress:" + oldProgress + " seekbar type:" + seekBarType);
        if (imageSettings == null) {
            Logger.error(TAG, "object getImageResponse is null");
            return;
        }
        if (!(iotDevice instanceof CommonDevice)) {
            Logger.error(TAG, "setImageProgress: not jco device.");
            return;
        }

        String cmd;
        if (seekBarType == SeekBarType.brightness) {
            cmd = String.format("-bright %s", newProgress);
        } else if (seekBarType == SeekBarType.contrast) {
            cmd = String.format("-contrast %s", newProgress);
        } else if (seekBarType == SeekBarType.saturation) {
            cmd = String.format("-saturation %s", newProgress);
        } else if (seekBarType == SeekBarType.sharpness) {
            cmd = String.format("-sharpness %s", newProgress);
        } else {
            Logger.error(TAG, "setImageProgress: unhandle seekbar type:" + seekBarType);
            return;
        }

        // Shown while the command is in flight and hidden again in the response.
        loadingView.setVisibility(View.VISIBLE);
        // 设置图像参数
        ((CommonDevice) iotDevice).setViConfig(cmd, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);

                // Counts as failed if the transport fails, the reply can't be parsed, the reply
                // has no data, or the device reports failure.
                if (!response.isSuccess() || !response.isParseSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    // 如果设置失败，则重置Seekbar的进度。
                    SeekBarSettingItemView seekBar;
                    if (seekBarType == SeekBarType.brightness) {
                        seekBar = brightnessView;
                    } else if (seekBarType == SeekBarType.contrast) {
                        seekBar = contrastView;
                    } else if (seekBarType == SeekBarType.saturation) {
                        seekBar = saturationView;
                    } else if (seekBarType == SeekBarType.sharpness) {
                        seekBar = sharpnessView;
                    } else {
                        return;
                    }
                    // Moves the slider back, for example from 200 to a fetched 128, so the screen
                    // shows what the device still uses.
                    seekBar.setProgress(oldProgress);
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Sends every image parameter in one command. On success it fetches the config again so that
     * the sliders and the flip selection show what the device now reports.
     */
    private void setUseDefault() {
        Logger.debug(TAG, "setUseDefault");
        if (imageSettings == null) {
            Logger.error(TAG, "object getImageResponse is null");
            return;
        }
        if (!(iotDevice instanceof CommonDevice)) {
            Logger.error(TAG, "setUseDefault: not jco device.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        String brightness = 125 + "";
        String contrast = 125 + "";
        String saturation = 125 + "";
        String sharpness = 125 + "";
        int reverse = JCPVideoConfigInfo.IMAGE_FLIP_NORMAL;
        // Gives one flag per parameter, e.g. "-bright 125 -contrast 125 -saturation 125 -sharpness
        // 125 -reverse " followed by the normal-flip constant. The slider defaults of 125 lie near
        // the middle of the 0 to 255 range.
        String defaultJsonValue = String.format("-bright %s -contrast %s -saturation %s -sharpness %s -reverse %s", brightness, contrast, saturation, sharpness, reverse);

        // 设置图像参数
        ((CommonDevice) iotDevice).setViConfig(defaultJsonValue, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);

                if (!response.isSuccess() || !response.isParseSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    ToastUtils.show(getString(R.string.request_fail));
                    return;
                }
                // 设置默认值成功后，重新获取当前通道返回的值并设置
                requestImageOptions(cameraInfo);
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Sends a new flip value and keeps the value held before it, so a failed reply can restore
     * both imageSettings and the selected mirror item.
     */
    private void setImageFlip(int value) {
        Logger.debug(TAG, "setImageFlip:" + value);
        if (imageSettings == null) {
            Logger.error(TAG, "object getImageResponse is null");
            return;
        }

        if (!(iotDevice instanceof CommonDevice)) {
            Logger.error(TAG, "setImageFlip: not jco device.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        // 1.保留旧值
        int oldValue = imageSettings.getReverse();

        // 设置图像参数
        ((CommonDevice) iotDevice).setImageReverse(value, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Same four failure checks as the slider path. The stored reverse value is set
                // back to the old one before the matching view is selected again.
                if (!response.isSuccess() || !response.isParseSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    // 如果设置失败，则重置选中状态。
                    imageSettings.setReverse(oldValue);
                    CheckSettingItemView2 imageFlipView;
                    // Maps the saved value to an item: 0 normal, 1 horizontal, 2 vertical, 3
                    // diagonal. Any other value leaves the selection untouched.
                    if (oldValue == 0) {
                        imageFlipView = mirrorNormalView;
                    } else if (oldValue == 1) {
                        imageFlipView = mirrorHorizontalView;
                    } else if (oldValue == 2) {
                        imageFlipView = mirrorVerticalView;
                    } else if (oldValue == 3) {
                        imageFlipView = mirrorDiagonalView;
                    } else {
                        return;
                    }
                    imageFlipView.setSelected(true);
                } else {
                    // 设置成功
                    imageSettings.setReverse(value);
                    // Selects the view for the value the device accepted, going through the same
                    // constant mapping that a fetch uses.
                    refreshImageFlipStatus(value);
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Asks for the device's capacity for the bound camera. Only a true result goes on to load
     * device state, and a false one shows an error toast instead.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and its result comes back on the main thread, so
        // the callback can change views directly.
        CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                // Failure is logged even when the screen is destroyed. UI changes and the
                // follow-up device setup happen only until it is destroyed.
                if (!success) {
                    Logger.error(TAG, "request device capacity failed. cameraInfo: " + (cameraInfo == null ? "null" : cameraInfo.toDebugString()));
                }

                if (isDestroyed()) {
                    return;
                }

                // Hides the loading view with INVISIBLE rather than GONE, so the view keeps its
                // place in the layout.
                loadingView.setVisibility(View.INVISIBLE);
                if (!success) {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                } else {

                    // The device comes from the camera itself rather than from the iotDevice
                    // field, and it is cast to the control package's IotDevice type.
                    initDeviceState((IotDevice) cameraInfo.getIotDevice());
                }
            }
        });
    }

    @Override
    protected void onSubDevicesLoaded() {

    }

    @Override
    protected void onSubDevicesFailed() {
        ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
    }

    /**
     * Requests the camera's property values through the shared manager. Both outcomes hide the
     * loading view; the returned value itself is not used here.
     */
    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestPropertyValue(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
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
}
