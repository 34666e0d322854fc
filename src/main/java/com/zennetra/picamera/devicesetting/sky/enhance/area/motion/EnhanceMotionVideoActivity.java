/*
 * Lets the user drag a motion detection area over the camera video and save it to the device.
 * onCreate sets the layout and runs getData, which draws the default area 2,2,4,4 and creates the
 * presenter. initUI, through onSeekEnd and onStopPlay, finds the area view, the loading view and
 * the save button, and hooks up the drag listener. The drag listener and the presenter's restore
 * step both write areaIndexes (left, top, right, bottom), which the save step encodes. Each
 * onStart reloads the area from the device's motion config; onStop hides the area, and the
 * player's ready state shows it again.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.motion;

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
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import com.evderix.jcoplus.alarm.util.HumanAreaCodec;

import java.util.Map;

/**
 * 智能识别 - 移动侦测区域
 */
public class EnhanceMotionVideoActivity extends EnhanceBaseAlarmVideoActivity
        implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhanceMotionVideoActivity.class.getSimpleName();

    /**
     * Created with a null device in getData. Until then onClick and onStart skip it.
     */
    private MotionVideoPresenter presenter = null;

    private MotionAreaView motionArea = null;

    private LoadingView loadingView = null;

    // 0：left 1：top 2：right 3：bottom
    private int[] areaIndexes = new int[]{2, 2, 4, 4};



    /**
     * The argument is only stored. The presenter reads device state and sends through the outer
     * activity's fields, not through this value.
     */
    private MotionVideoPresenter createPresenter(IotDevice iotDevice){
        return new MotionVideoPresenter(iotDevice);
    }

    /**
     * Only the device's IoT id goes into the intent, under the key extra_iot_id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, EnhanceMotionVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }


    @Override
    public void onError4(PlayerException playerException) {
        super.onError4(playerException);
    }


    @Override
    public void onTimedError(PlayerException e, long curTime){
        super.onTimedError(e,curTime);
    }


    @Override
    public void onStartPlay() {
    }

    @Override
    public void onPausePlay() {
    }

    /**
     * 绑定保存按钮和拖拽监听
     */
    @Override
    public void onStopPlay() {
        // 监听保存按钮
        findViewById(R.id.view_save).setOnClickListener(this);
        // 加载框
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        // Each drag result is copied into areaIndexes so that a later save encodes the area the
        // user sees. onStart and onEnd are left empty.
        motionArea.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            // 暂不处理
            @Override
            public void onStart() {
            }

            @Override
            public void onAreaChanged(int left, int top, int right, int bottom) {
                // 记录拖拽后的索引值
                areaIndexes[0] = left;
                areaIndexes[1] = top;
                areaIndexes[2] = right;
                areaIndexes[3] = bottom;
            }

            // 暂不处理
            @Override
            public void onEnd() {
            }
        });
    }

    /**
     * 获取传递的参数
     */
    @Override
    protected void getData() {
        super.getData();
        // The three play callbacks called here are empty in this class, so only the default area
        // and the presenter are set up.
        onPausePlay();
        onSeekStart();
        onStartPlay();
        // motionArea is only assigned in onSeekEnd, so that must have run before this call. The
        // 2,2,4,4 here matches the starting value of areaIndexes.
        motionArea.setArea(2, 2, 4, 4);
        // 把ui事件交给MotionVideoPresenter处理
        presenter = createPresenter(null);
    }


    @Override
    public void onRecovered() {
        super.onRecovered();
    }


    /**
     * 初始化UI
     */
    @Override
    protected void initUI() {
        super.initUI();

        // Order matters: onSeekEnd finds motionArea before onStopPlay attaches the drag listener
        // to it.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
    }

    /**
     * 初始化视图
     */
    @Override
    public void onSeekEnd() {
        // 初始化移动侦测区域View
        motionArea = (MotionAreaView) findViewById(R.id.view_motion_area);
    }

    /**
     * ui事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Clicks that arrive before getData creates the presenter are dropped.
        if (presenter != null) {
            presenter.onClick(view);
        }
    }

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_detect_motion_video);

        // getData runs after setContentView because it calls motionArea.setArea on a view from
        // this layout.
        getData();
    }

    @Override
    public void onPlayerStateChange(int playerState) {
        super.onPlayerStateChange(playerState);

        // The area view is shown and told that video is playing only for the ready state. Other
        // states leave it as onStop left it.
        if (LVPlayerState.STATE_READY.getValue() == playerState) {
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
     * onStart
     */
    @Override
    protected void onStart() {
        super.onStart();
        // restoreArea replaces any unsaved drag with the area stored in the device config, each
        // time the page starts.
        if (presenter != null) {
            presenter.restoreArea();
        }
        // loadingView is assigned in onStopPlay, so initUI must have run before the first onStart.
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        super.onStop();

        // 隐藏移动侦测区域
        motionArea.setVideoPlaying(false);
        motionArea.setVisibility(View.INVISIBLE);
    }

    /**
     * 处理移动侦测区域事件
     */
    private class MotionVideoPresenter implements ActionCallback, View.OnClickListener {
        // 当前activity对象
        private EnhanceMotionVideoActivity activity = null;
        // IotDevice
        private IotDevice device = null;

        public MotionVideoPresenter(IotDevice iotDevice) {
            device = iotDevice;
        }

        // 重写父类的方法

        /**
         * 确认
         */
        @Override
        public void onConfirm() {
        }

        /*
         * 取消
         */
        @Override
        public void onInit() {
        }

        /**
         * 恢复区域数据
         */
        private void restoreArea() {
            // 应用区域数据到界面
            applyConfigToArea();
        }


        /**
         * 将设备配置中的区域数据应用到界面
         */
        private void applyConfigToArea() {
            // Decodes the config's mbDesc string into named indexes. For example, a map with
            // leftIndex 1, topIndex 0, rightIndex 5 and bottomIndex 3 sets areaIndexes to
            // {1,0,5,3} and draws that rectangle.
            Map<String, Integer> dataMap =
                    HumanAreaCodec.decodeMotionArea(((CameraProperties)EnhanceMotionVideoActivity.this.device.getDeviceState())
                            .getMotionDetect().getValue().getMbDesc());  // 所有索引值

            // areaIndexes is synced as well, so a save with no further drag sends back the
            // restored area rather than the default.
            areaIndexes[0] = dataMap.get("leftIndex");
            areaIndexes[1] = dataMap.get("topIndex");
            areaIndexes[2] = dataMap.get("rightIndex");
            areaIndexes[3] = dataMap.get("bottomIndex");

            // 将索引值设置到自定义的view中
            motionArea.setArea(
                    dataMap.get("leftIndex"),
                    dataMap.get("topIndex"),
                    dataMap.get("rightIndex"),
                    dataMap.get("bottomIndex")
            );
        }

        /**
         * ui事件
         *
         * @param view
         */
        @Override
        public void onClick(View view) {
            // Only the save button leads to an action; other ids are ignored.
            if (view.getId() == R.id.view_save) {   // 点击保存按钮
                saveArea();
            }
        }

        /**
         * 保存区域
         */
        private void saveArea() {
            // 显示加载框
            loadingView.setVisibility(View.VISIBLE);
            // 编码区域索引
            String area = HumanAreaCodec.encodeMotionArea(areaIndexes[0], areaIndexes[1], areaIndexes[2], areaIndexes[3]);
            // The config is read from the device state at save time. oldDesc keeps its current
            // area string so that a rejected save can put it back.
            DetectMotionConfig config = ((CameraProperties)EnhanceMotionVideoActivity.this.device.getDeviceState()).getMotionDetect().getValue();
            String oldDesc = config.getMbDesc();
            // mbDesc is changed before the send, so the config holds the new area while the
            // request is in flight.
            config.setMbDesc(area);
            ((DetectConfigSender)EnhanceMotionVideoActivity.this.iotDevice).
                    setDetectMotionConfig(config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    Logger.i(TAG, "saveMotionDetectAreaOnClick:" + result);
                    // 隐藏加载框
                    loadingView.setVisibility(View.INVISIBLE);
                    // A reply that arrives while the page is not resumed shows no toast and
                    // restores oldDesc only when the save was not accepted.
                    if (!EnhanceMotionVideoActivity.this.isResumedState()) {
                        Logger.d(TAG, "saveMotionDetectAreaOnClick onResponse ignore, activity is not resume");
                        if (!result.isSuccess() || result.getCode() != 200) {
                            config.setMbDesc(oldDesc);
                        }
                        return;
                    }
                    // A save counts as accepted only when isSuccess is true and the code is 200.
                    // For example, isSuccess true with code 500 falls through, restores oldDesc
                    // and shows the failure toast.
                    if (result.isSuccess()) {
                        if (result.getCode() == 200) {
                            ToastUtils.show(EnhanceMotionVideoActivity.this.getString(R.string.setting_success));
                            return;
                        }
                    }
                    config.setMbDesc(oldDesc);
                    ToastUtils.show(EnhanceMotionVideoActivity.this.getString(R.string.setting_failed));
                }
            });
        }
    }
}
