/*
 * Lets the user drag a pet-detection area over the camera's live video and send it to the device.
 * initUI looks up the views through onSeekEnd and onStopPlay, and getData resets the overlay to
 * the default area. onStart has the presenter load the area stored in the device state. Drags keep
 * the shared detectArea array current, and a click on the save view makes the presenter encode
 * that array with HumanAreaCodec and send it. The overlay is shown once the player reports ready
 * and hidden again in onStop.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.evderix.jcoplus.alarm.util.HumanAreaCodec;

import java.util.Map;

public class EnhancePetVideoActivity extends EnhanceBaseAlarmVideoActivity implements
        PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhancePetVideoActivity.class.getSimpleName();
    private MotionAreaView motionArea = null;
    private LoadingView loadingView = null;
    // Left, top, right and bottom index of the detection area.
    private int[] detectArea = new int[]{2, 2, 4, 4};
    private PetAreaPresenter presenter = null;

    private PetAreaPresenter newPresenter(IotDevice iotDevice) {
        return new PetAreaPresenter(iotDevice);
    }

    /**
     * Only the device's IoT id goes into the intent, as the extra_iot_id extra.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, EnhancePetVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    public void onError4(PlayerException exception) {
        super.onError4(exception);
    }

    @Override
    public void onTimedError(PlayerException exception, long t) {
        super.onTimedError(exception, t);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    /**
     * initUI calls this after onSeekEnd, so motionArea is already set here. Each drag copies its
     * edges into detectArea, so the array always holds the last area drawn: dragging to left 1,
     * top 1, right 3, bottom 5 leaves detectArea as {1, 1, 3, 5}.
     */
    @Override
    public void onStopPlay() {
        findViewById(R.id.view_save).setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        motionArea.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onAreaChanged(int left, int top, int right, int bottom) {
                detectArea[0] = left;
                detectArea[1] = top;
                detectArea[2] = right;
                detectArea[3] = bottom;

            }
        });

    }

    /**
     * The three player calls do nothing here. setArea(2, 2, 4, 4) matches the initial detectArea,
     * so the overlay and the array agree until onStart loads the stored area. The presenter gets
     * null as its device, because loading and saving reach the device through the activity's
     * device and iotDevice fields.
     */
    @Override
    protected void getData() {
        super.getData();
        onPausePlay();
        onSeekStart();
        onStartPlay();
        motionArea.setArea(2, 2, 4, 4);
        presenter = newPresenter(null);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    /**
     * onSeekEnd must run first, because onStopPlay attaches the drag listener to the motionArea
     * that onSeekEnd looks up.
     */
    @Override
    protected void initUI() {
        super.initUI();
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        motionArea = (MotionAreaView) findViewById(R.id.view_pet_area);
    }

    /**
     * A click that arrives before getData has created the presenter is dropped.
     */
    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_pet_detect_video);
        getData();
    }

    /**
     * Only STATE_READY shows the overlay, so it stays hidden until the video is ready.
     */
    @Override
    public void onPlayerStateChange(int playState) {
        super.onPlayerStateChange(playState);

        if (LVPlayerState.STATE_READY.getValue() == playState) {
            motionArea.setVideoPlaying(true);
            motionArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
    }

    /**
     * Every start reloads the stored area, so a drag that was not saved is replaced by the
     * device's value when the screen comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }

        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        motionArea.setVideoPlaying(false);
        motionArea.setVisibility(View.INVISIBLE);
    }

    /**
     * Works directly on the activity's detectArea, motionArea and loadingView rather than keeping
     * its own copies.
     */
    private class PetAreaPresenter implements ActionCallback, View.OnClickListener {
        private EnhancePetVideoActivity activity = null;

        private IotDevice device = null;

        public PetAreaPresenter(IotDevice device) {
            this.device = device;
        }

        private void start() {
            applyStoredArea();
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onInit() {

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.view_save) {
                saveArea();
            }
        }

        /**
         * Copies the decoded edges into both detectArea and the overlay, so a save with no drag
         * sends the same area back. Each of the four keys must be in the map, because a missing
         * one unboxes null and throws NullPointerException.
         */
        private void applyStoredArea() {
            Map<String, Integer> maps = HumanAreaCodec.decodeMotionArea(((CameraProperties) EnhancePetVideoActivity.this.device.getDeviceState()).getPetDetect().getValue().getDetectArea());
            detectArea[0] = maps.get("leftIndex");
            detectArea[1] = maps.get("topIndex");
            detectArea[2] = maps.get("rightIndex");
            detectArea[3] = maps.get("bottomIndex");

            motionArea.setArea(maps.get("leftIndex"), maps.get("topIndex"), maps.get("rightIndex"), maps.get("bottomIndex"));
        }

        /**
         * Encodes the current detectArea and writes it into the cached pet config before sending.
         * A response counts as success only when isSuccess is true and the code is 200, and any
         * other response restores previousArea. When the activity is not resumed, a failure still
         * restores the area but no toast is shown.
         */
        private void saveArea() {
            loadingView.setVisibility(View.VISIBLE);
            String newArea = HumanAreaCodec.encodeMotionArea(detectArea[0], detectArea[1], detectArea[2], detectArea[3]);
            DetectPetConfig petConfig = ((CameraProperties) EnhancePetVideoActivity.this.device.getDeviceState()).getPetDetect().getValue();
            String previousArea = petConfig.getDetectArea();
            // The new area goes into the cached config before sending. previousArea is put back if
            // the device rejects it.
            petConfig.setDetectArea(newArea);
            ((DetectConfigSender) iotDevice).setPetDetect(petConfig, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "savePetDetectAreaOnClick:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!isResumedState()) {
                        Logger.warn(TAG, "savePetDetectAreaOnClick onResponse ignore, activity is not resume");
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            petConfig.setDetectArea(previousArea);
                        }
                        return;
                    }
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtils.show(EnhancePetVideoActivity.this.getString(R.string.setting_success));
                    } else {
                        petConfig.setDetectArea(previousArea);
                        ToastUtils.show(EnhancePetVideoActivity.this.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }
    }
}
