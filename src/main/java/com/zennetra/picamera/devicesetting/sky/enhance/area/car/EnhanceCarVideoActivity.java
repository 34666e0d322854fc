/*
 * Shows the camera video with a draggable rectangle overlay for choosing the vehicle-detection
 * area as four grid indexes: left, top, right and bottom. Drags update areaIndexes. Each start
 * reloads the indexes from the mbDesc string of the vehicle-detect config in the device state. The
 * save button encodes the indexes back into mbDesc and sends the config to the device. The overlay
 * is shown once the player reaches the ready state and is hidden again on stop.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.CameraProperties;
import com.evderix.jcoplus.alarm.util.HumanAreaCodec;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.sky.clientcommon.Logger;

import java.util.Map;

public class EnhanceCarVideoActivity extends EnhanceBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener  {

    private static final String TAG = EnhanceCarVideoActivity.class.getSimpleName();
    private MotionAreaView motionAreaView = null;
    private LoadingView loadingView = null;
    /**
     * Holds the current area as left, top, right and bottom indexes. It starts at 2, 2, 4, 4, the
     * same default getData gives the overlay, and is overwritten by drags and by
     * loadAreaFromDevice.
     */
    private int[] areaIndexes = new int[]{2, 2, 4, 4};
    private AreaPresenter presenter = null;

    private AreaPresenter createPresenter(IotDevice iotDevice) {
        return new AreaPresenter(iotDevice);
    }

    /**
     * Only the IoT id is passed; the area comes from the device state, not from the Intent.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, EnhanceCarVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }


    /**
     * Created in getData with a null handle. Reads and writes go through the device and iotDevice
     * members inherited by the activity, not through deviceHandle.
     */
    private class AreaPresenter implements ActionCallback, View.OnClickListener {

        private EnhanceCarVideoActivity owner = null;
        private IotDevice deviceHandle = null;

        public AreaPresenter(IotDevice iotDevice) {
            deviceHandle = iotDevice;
        }

        private void loadSavedArea() {
            loadAreaFromDevice();
        }

        private void loadAreaFromDevice() {
            // Decodes mbDesc into a map keyed leftIndex, topIndex, rightIndex and bottomIndex.
            // Each value is unboxed to int, so a missing key throws NullPointerException.
            Map<String, Integer> indexMap = HumanAreaCodec.decodeMotionArea(((CameraProperties)device.getDeviceState()).getVehicleDetect().getValue().getMbDesc());
            areaIndexes[0] = indexMap.get("leftIndex");
            areaIndexes[1] = indexMap.get("topIndex");
            areaIndexes[2] = indexMap.get("rightIndex");
            areaIndexes[3] = indexMap.get("bottomIndex");
            // The overlay and areaIndexes get the same values, so saving without dragging sends
            // the loaded area back.
            motionAreaView.setArea(indexMap.get("leftIndex"), indexMap.get("topIndex"), indexMap.get("rightIndex"),
                    indexMap.get("bottomIndex"));
        }


        /**
         * The cached config object is changed in place before the reply. The old mbDesc is put
         * back on failure, also when the reply arrives while not resumed.
         */
        private void saveArea() {
            loadingView.setVisibility(View.VISIBLE);
            // Encodes the current indexes in left, top, right, bottom order; e.g. after a drag to
            // 1, 0, 5, 6, areaIndexes holds {1, 0, 5, 6} and those four are passed.
            String mbDesc = HumanAreaCodec.encodeMotionArea(areaIndexes[0], areaIndexes[1], areaIndexes[2], areaIndexes[3]);
            DetectPetConfig detectPetConfig = ((CameraProperties)device.getDeviceState()).getVehicleDetect().getValue();
            // The old value must be captured before the setter below overwrites it, or a failed
            // reply could not restore it.
            final String oldMbDesc = detectPetConfig.getMbDesc();
            detectPetConfig.setMbDesc(mbDesc);
            ((DetectConfigSender)iotDevice).setVehicleDetect(detectPetConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.info(TAG, "saveCarDetectAreaOnClick:" + panelResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    // When not resumed, only the rollback happens and neither toast is shown.
                    if (!isResumedState()) {
                        Logger.d(TAG, "saveCarDetectAreaOnClick onResponse ignore, activity is not resume");
                        if (!(panelResponse.isSuccess() && panelResponse.getCode() == 200)) {
                            detectPetConfig.setMbDesc(oldMbDesc);
                        }
                        return;
                    }
                    // A success needs no view update, because the overlay already shows the saved
                    // area.
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        ToastUtils.show(getString(R.string.setting_success));
                    }else {
                        // 如果失败, 使用原来的 mbDesc
                        detectPetConfig.setMbDesc(oldMbDesc);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onInit() {

        }

        @Override
        public void onClick(View view) {
            // Only the save view is registered with this listener in onStopPlay, so other ids are
            // ignored.
            if (view.getId() == R.id.view_save) {
                saveArea();
            }
        }
    }


    @Override
    public void onError4(PlayerException e) {
        super.onError4(e);
    }

    @Override
    public void onTimedError(PlayerException e, long seekTime) {
        super.onTimedError(e, seekTime);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // loadingView is looked up here rather than in onSeekEnd, so onStart needs initUI to have
        // run. motionAreaView must already be bound by onSeekEnd.
        findViewById(R.id.view_save).setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);

        motionAreaView.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onAreaChanged(int left, int top, int right, int bottom) {
                // Drags only update areaIndexes; nothing is sent until save is clicked.
                areaIndexes[0] = left;
                areaIndexes[1] = top;
                areaIndexes[2] = right;
                areaIndexes[3] = bottom;
            }

            @Override
            public void onEnd() {

            }
        });
    }

    @Override
    protected void getData() {
        super.getData();
        onPausePlay();
        onSeekStart();
        onStartPlay();
        // The default 2, 2, 4, 4 area is shown until onStart loads the stored one through the
        // presenter created below.
        motionAreaView.setArea(2, 2, 4, 4);
        presenter = createPresenter(null);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // onSeekEnd binds motionAreaView before onStopPlay attaches the drag listener to it.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        motionAreaView = findViewById(R.id.view_car_area);
    }

    @Override
    public void onClick(View view) {
        if (presenter != null) {
            presenter.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_video);
        getData();
    }


    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // Only STATE_READY shows the overlay and marks it as playing; other states leave it
        // unchanged.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            motionAreaView.setVideoPlaying(true);
            motionAreaView.setVisibility(View.VISIBLE);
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

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the area from the device state on every start, which replaces any unsaved drag
        // in both areaIndexes and the overlay.
        if(presenter!=null){
            presenter.loadSavedArea();
        }
        loadingView.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Hides the overlay and clears its playing flag; onPlayerStateChange shows it again at the
        // next ready state.
        motionAreaView.setVideoPlaying(false);
        motionAreaView.setVisibility(View.INVISIBLE);
    }

}
