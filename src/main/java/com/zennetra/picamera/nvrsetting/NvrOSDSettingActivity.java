/*
 * Shows a muted live view of one NVR channel while the user edits that channel's OSD settings:
 * show name, show time, show bitrate, and the name itself. When the base class hands over a
 * channel through bindDevice, three things start side by side: the capacity request (which on
 * success chains into a property request), the live player, and the OSD read that fills and
 * enables the controls. Saving builds an OsdConfig from the controls and writes it back, but only
 * after that read has enabled them. The player object lives from initUI to onDestroy; onStop stops
 * it and onStart restarts it for the bound channel. Every request shows the one shared loadingView
 * and hides it on its own reply, so the first reply to arrive hides it.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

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
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.ControlDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.jcp.bean.OsdConfig;
import com.zennetra.picamera.view.InputItemView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TitleView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Of the player callbacks implemented here, only onRenderedFirstFrame acts on the player;
 * onSeekEnd serves as the view-binding step called from initUI, and the rest have empty bodies.
 */
public class NvrOSDSettingActivity extends BaseNvrChannelSettingActivity implements PlayerEventListener, PlayerCallback,
        View.OnClickListener, OnPreparedListener, OnRenderedFirstFrameListener,
        OnPlayerStateChangedListener {
    private static final String TAG = NvrOSDSettingActivity.class.getSimpleName();
    private TitleView titleView;
    private TextureView playerView = null;
    private ConstraintLayout noSignalLayout = null;
    private TurnOnOffSettingItemView2 showBitrateItem;
    private TurnOnOffSettingItemView2 showTimeItem;
    private TurnOnOffSettingItemView2 showNameItem;
    private InputItemView inputNameItem;
    private LoadingView loadingView;


    /**
     * Overlay that stays visible from the moment play() is called until the first frame is
     * rendered.
     */
    private CameraConnectingView connectingView = null;
    /**
     * Created once in initPlayer and reused across bindDevice and stop/start cycles; it is
     * released and set to null only in onDestroy.
     */
    private AliLivePlayerHelper player = null;
    /**
     * The channel currently bound. It is null until bindDevice runs, and onStart restarts playback
     * only once it is set.
     */
    private CameraInfo cameraInfo = null;

    /**
     * Control object built from cameraInfo; OSD reads and saves go ahead only when it is a
     * CommonDevice.
     */
    private IotDevice device = null;
    /** The name the device reported, shown as the name input's hint. */
    private String osdName = null;

    /**
     * Only the device's IoT id and the channel index travel in the Intent, not the CameraInfo
     * object itself.
     */
    public static void start(Context context, CameraInfo cameraInfo, int selectedChannel) {
        Intent starter = new Intent(context, NvrOSDSettingActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        starter.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(starter);
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // Fills every view field the rest of the class dereferences; until this runs, all of them
        // are null.
        titleView = findViewById(R.id.view_title);
        playerView = findViewById(R.id.view_player);
        connectingView = findViewById(R.id.view_connecting);
        noSignalLayout = findViewById(R.id.view_no_signal);
        loadingView = findViewById(R.id.view_loading);
        showNameItem = findViewById(R.id.view_show_name);
        inputNameItem = findViewById(R.id.view_input_name);
        showTimeItem = findViewById(R.id.view_show_time);
        showBitrateItem = findViewById(R.id.view_show_bitrate);

        titleView.setOnClickListener(this);
        showNameItem.setOnClickListener(this);
        showTimeItem.setOnClickListener(this);
        showBitrateItem.setOnClickListener(this);

        // The left title action goes back without saving, and the right text action is the only
        // path to saveSettings.
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // No case matches, so clicks on the title and on the three toggles registered above only
        // log this warning.
        switch (v.getId()) {
            default:
                Logger.warn(TAG, "onClick: unHandle click event,please check!");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_osd);
        getData();
    }

    @Override
    protected void getData() {
        // super.getData() runs only when an Intent is present; the three player hooks called after
        // it have empty bodies here.
        if (null != getIntent()) {
            super.getData();
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }

    }

    @Override
    public void onStartPlay() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the stream that onStop stopped. It is skipped before initPlayer has run or
        // before any channel is bound.
        if (null != player && null != this.cameraInfo) {

            resetPlayer();
        }
    }

    private void handleDeviceProperty(ControlDevice device) {
    }

    /**
     * Reached only after a successful capacity request; handleDeviceProperty is empty, so in
     * effect this only starts the property request.
     */
    private void onDeviceInfoLoaded(ControlDevice device) {
        handleDeviceProperty(device);
        initDevicePropertyValue();
    }

    private void requestImageOptions(final CameraInfo cameraInfo) {

        // For any other device type this returns before the controls are disabled, so they keep
        // their current state; saveSettings rejects the same device types.
        if (!(this.device instanceof CommonDevice)) {
            Logger.warn(TAG, "requestImageOptions: not jco device.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // Disabled until the reply fills the controls, so nothing unloaded can be saved.
        setControlsEnabled(false);
        if (null != this.device) {
            ((CommonDevice) this.device).getOsdConfig(new ObjectPanelCallback<OsdConfig>() {
                @Override
                public Class<?> getDataClass() {
                    return OsdConfig.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<OsdConfig> response) {

                    // The reply can arrive after the screen is gone, and views are not touched in
                    // that case.
                    if (NvrOSDSettingActivity.this.isDestroyed())
                        return;

                    loadingView.setVisibility(View.GONE);
                    Logger.info(TAG, "response:" + String.valueOf(response.getData()));
                    // On failure the controls stay disabled and the name hint is cleared, so
                    // saveSettings will ignore the save action.
                    if (!response.isSuccess() || response.getData() == null) {
                        setControlsEnabled(false);
                        ToastUtils.show(getString(R.string.request_fail));
                        return;
                    }

                    OsdConfig osd = response.getData();
                    // A flag counts as on only when it equals 1; for example, showTime 0 and
                    // showTime 2 both leave the time toggle unchecked.
                    showNameItem.setChecked(osd.getShowName() == 1);
                    showTimeItem.setChecked(osd.getShowTime() == 1);
                    showBitrateItem.setChecked(osd.getShowBitrate() == 1);
                    inputNameItem.setInputHint(osd.getName());
                    // Kept so that a save with a blank name input falls back to this value.
                    osdName = osd.getName();
                    setControlsEnabled(true);
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }

    /**
     * The enabled state of inputNameItem also serves as the "OSD loaded" flag that saveSettings
     * checks.
     */
    private void setControlsEnabled(boolean enabled) {
        showNameItem.setEnabled(enabled);
        showTimeItem.setEnabled(enabled);
        showBitrateItem.setEnabled(enabled);
        inputNameItem.setEnabled(enabled);
        if (!enabled) {
            inputNameItem.setInputHint("");
        }
    }

    @Override
    protected void onSubDevicesLoaded() {

    }

    @Override
    protected void onSubDevicesFailed() {
        ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void bindDevice(CameraInfo cameraInfo) {
        // Stops the stream of any previously bound channel before switching to the new one.
        releasePlayer();
        // Must be set before requestDeviceCapacity and resetPlayer, which both read this.cameraInfo.
        this.cameraInfo = cameraInfo;

        device = IotDeviceFactory.createDevice(cameraInfo);
        // Its success path chains into the property request; the OSD read below starts without
        // waiting for it.
        requestDeviceCapacity();


        // A channel that is not player-ready gets the no-signal layout and no stream.
        if (null != cameraInfo && cameraInfo.isPlayerReady()) {
            noSignalLayout.setVisibility(View.GONE);
            resetPlayer();
        } else {
            noSignalLayout.setVisibility(View.VISIBLE);
        }

        requestImageOptions(cameraInfo);
    }

    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.requestCapacity(this.cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (false == result) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // The failure is logged even when destroyed, but the UI is left untouched
                        // once the screen is destroyed.
                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // The device is taken from cameraInfo, not from the device field, and
                            // is cast to ControlDevice.
                            onDeviceInfoLoaded((ControlDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);
        // Only the loading indicator reacts to this request; the property value is not used on
        // this screen.
        DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue property) {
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

    private void initPlayer() {
        this.player = new AliLivePlayerHelper();
        this.player.setTextureView(this.playerView);
    }

    /**
     * Both the player and the connecting overlay are pointed at the current channel before
     * playback starts.
     */
    private void resetPlayer() {
        Logger.info(TAG, "resetPlayer: " + (this.cameraInfo == null ? "null" : this.cameraInfo.getDisplayName() + " dn:" + this.cameraInfo.getDeviceName()));
        this.player.setCameraInfo(this.cameraInfo);

        this.connectingView.setCameraInfo(this.cameraInfo);

        startPlayer();
    }

    private void startPlayer() {
        // Listeners are attached before play() so that callbacks from the new stream reach this
        // screen.
        this.player.setPreparedListener(this);
        this.player.setRenderedFirstFrameListener(this);
        this.player.setPlayerStateListener(this);
        this.player.setPlayerCallback(this);

        this.player.play();
        this.player.setMute(true);

        // Resets the overlay and shows it; onRenderedFirstFrame resumes and hides it once video
        // appears.
        this.connectingView.onDestroy();
        connectingView.setVisibility(View.VISIBLE);
    }

    /**
     * Same device-type rule as requestImageOptions: anything but a CommonDevice is ignored without
     * user feedback, as is a save while the controls are disabled (the OSD not loaded).
     */
    private void saveSettings() {
        if (!(this.device instanceof CommonDevice)) {
            Logger.warn(TAG, "save: not jco device.");
            return;
        }
        if (!inputNameItem.isEnabled()) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // All three flags are sent as 1 or 0 from the current toggle states, whether or not the
        // user changed them.
        OsdConfig osd = new OsdConfig();
        osd.setShowName(showNameItem.isChecked() ? 1 : 0);
        osd.setShowTime(showTimeItem.isChecked() ? 1 : 0);
        osd.setShowBitrate(showBitrateItem.isChecked() ? 1 : 0);
        // A name left blank keeps the one the device reported.
        osd.setName(inputNameItem.getInputText().isEmpty() ? osdName : inputNameItem.getInputText());

        ((CommonDevice) this.device).setOsdConfig(osd, new ResultCommand() {

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                // A transport or parse failure and a negative JcpResult all lead to the same
                // toast; on success nothing is shown beyond hiding the loader.
                if (!response.isSuccess() || !response.isParseSuccess()) {
                    ToastUtils.show(getString(R.string.setting_failed));
                    return;
                }

                JcpResult result = response.getData();
                if (result == null || !result.isSuccess()) {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    @Override
    public void onStopPlay() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops and detaches the stream but keeps the object, so onStart can resume it.
        if (null != player) {
            releasePlayer();
        }
    }

    private void releasePlayer() {
        // stop2 ends playback, and the four listener slots are then cleared so this activity is no
        // longer registered on the player.
        this.player.stop2();

        this.player.setPreparedListener(null);
        this.player.setRenderedFirstFrameListener(null);
        this.player.setPlayerStateListener(null);
        this.player.setPlayerCallback(null);
    }

    @Override
    public void onPlayerStateChange(int alAliLivePlayerState) {

    }

    @Override
    public void onError4(PlayerException error) {

    }

    @Override
    public void onRecovered() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onRenderedFirstFrame() {
        // Balances the onDestroy call that startPlayer made on the overlay when playback began.
        this.connectingView.onResume();

        connectingView.setVisibility(View.GONE);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // This binds playerView and the other views, so it must run before initPlayer hands
        // playerView to the player.
        onSeekEnd();
        onStopPlay();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != player) {
            // release2 is the final teardown, unlike stop2 in onStop; setting player to null keeps
            // onStart and onStop away from it afterwards.
            this.player.release2();
            this.player = null;
        }
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onTimedError(PlayerException error, long timeMills) {

    }
}
