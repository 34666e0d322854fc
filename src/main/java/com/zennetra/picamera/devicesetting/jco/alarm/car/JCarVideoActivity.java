/*
 * Shows the camera's live video with a draggable detection-area overlay, and reads and writes that
 * area on the device. The four-int array area is the shared state. Drags overwrite it, a
 * successful fetch replaces it, and saving encodes it. onCreate sets the layout and calls getData,
 * which sets the default area and builds the presenter. onStart has the presenter fetch the stored
 * area, and a click on view_save sends the current array back. The overlay is shown only once the
 * player reports READY, and it is hidden again in onStop.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.sky.clientcommon.LogUtil;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.ui.SettingPresenter;
import com.zennetra.picamera.ui.SettingView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.Map;

import com.evderix.jcoplus.alarm.util.HumanAreaCodec;

/**
 * 设置异动区域
 */
public class JCarVideoActivity extends JBaseAlarmVideoActivity implements SettingView, View.OnClickListener {
    private static final String TAG = JCarVideoActivity.class.getSimpleName();
    private MotionAreaView motionAreaView = null;
    private LoadingView loadingView = null;
    // left, top, right and bottom index of the detection area
    private int[] area = new int[]{2, 2, 4, 4};
    /**
     * Stays null until getData builds it, which is why onClick and onStart check it before use.
     */
    private JCarVideoActivity.MotionAreaPresenter presenter = null;

    private JCarVideoActivity.MotionAreaPresenter createPresenter(IotDevice device) {
        return new JCarVideoActivity.MotionAreaPresenter(device);
    }

    /**
     * Only the iot id travels in the intent, under the key "extra_iot_id". No area or other
     * settings are passed.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JCarVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    public void onError4(PlayerException playerException) {
        super.onError4(playerException);
    }

    @Override
    public void onTimedError(PlayerException playerException, long l) {
        super.onTimedError(playerException, l);
    }

    @Override
    public void updateViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
        // Save clicks go to the activity's onClick, which forwards them to the presenter.
        this.findViewById(R.id.view_save).setOnClickListener(this);
        // Only onAreaChanged acts. onStart and onEnd ignore the drag boundaries, so area always
        // holds the latest position reported during a drag.
        this.motionAreaView.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onAreaChanged(int left, int top, int right, int bottom) {
                // Each change overwrites all four slots in left, top, right, bottom order, the
                // same order HumanAreaCodec.encodeMotionArea takes them in saveArea.
                JCarVideoActivity.this.area[0] = left;
                JCarVideoActivity.this.area[1] = top;
                JCarVideoActivity.this.area[2] = right;
                JCarVideoActivity.this.area[3] = bottom;
            }

            @Override
            public void onEnd() {
            }
        });
    }

    @Override
    protected void getData() {
        super.getData();
        this.initData();
        this.requestData();
        this.updateViews();
        // Draws the same 2,2,4,4 box that area starts with, so the view and the array agree until
        // a fetch or a drag changes them. motionAreaView must already be found here, so findViews
        // has to run before getData.
        this.motionAreaView.setArea(2, 2, 4, 4);
        // The presenter is built with a null device; its fetch and save calls use the activity's
        // iotDevice, cast to CommonDevice.
        this.presenter = this.createPresenter((IotDevice) null);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    @Override
    protected void initUI() {
        super.initUI();
        this.findViews();
        this.setListeners();
    }

    @Override
    public void requestData() {
    }

    @Override
    public void findViews() {
        this.loadingView = (LoadingView) this.findViewById(R.id.view_loading);
        this.motionAreaView = (MotionAreaView) this.findViewById(R.id.view_car_area);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before the presenter exists are dropped.
        if (this.presenter != null) {
            this.presenter.onClick(view);
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_jco_camera_setting_car_detect_video);
        this.getData();
    }

    @Override
    public void onPlayerStateChange(int i) {
        super.onPlayerStateChange(i);
        // Any state other than READY leaves the overlay as it was. Only onStop hides it again.
        if (LVPlayerState.STATE_READY.getValue() == i) {
            this.motionAreaView.setVideoPlaying(true);
            this.motionAreaView.setVisibility(View.VISIBLE);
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
        // The area is fetched again on every start. A successful fetch overwrites area, so drags
        // that were not saved before leaving are lost.
        if (this.presenter != null) {
            this.presenter.loadArea();
        }

        // Hides any loading indicator left visible, for example by a save whose response was
        // ignored because the activity was not resumed.
        this.loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After a stop, the overlay comes back only when the player reports READY again.
        this.motionAreaView.setVideoPlaying(false);
        this.motionAreaView.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs the fetch and save round trips against the enclosing activity's device. Both work on
     * the outer area array and views, so the most recent successful fetch or drag decides what
     * gets saved.
     */
    private class MotionAreaPresenter implements SettingPresenter, View.OnClickListener {
        private JCarVideoActivity activity = null;
        private IotDevice device = null;

        public MotionAreaPresenter(IotDevice device) {
            this.device = device;
        }

        @Override
        public void showData() {
        }

        @Override
        public void init() {
        }

        private void loadArea() {
            this.fetchArea();
        }

        /**
         * A result is applied only when the response succeeds and the activity is resumed.
         * Otherwise it is only logged or dropped.
         */
        private void fetchArea() {
            ((CommonDevice) JCarVideoActivity.this.iotDevice).getMotionDetectInfo(new ObjectPanelCallback<JCPMotionDetectInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPMotionDetectInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPMotionDetectInfo> response) {
                    // A failure is logged before the resumed check. When the activity is resumed,
                    // the empty else-if branch below then drops the failed response without
                    // touching the view.
                    if (!response.isSuccess()) {
                        LogUtil.info(TAG, "requestMotionDetectInfo() onNext, response: " + false);
                    }

                    if (!JCarVideoActivity.this.isResumedState()) {
                        LogUtil.info(TAG, "requestMotionDetectInfo() onNext, ignore isResumedState: " + false);
                    } else if (!response.isSuccess()) {
                    } else {
                        // The decoded map must hold all four index keys. Each map.get is unboxed
                        // into an int slot, so a missing key throws a NullPointerException.
                        Map<String, Integer> map = HumanAreaCodec.decodeMotionArea(response.getData().getMbdesc());
                        area[0] = map.get("leftIndex");
                        area[1] = map.get("topIndex");
                        area[2] = map.get("rightIndex");
                        area[3] = map.get("bottomIndex");
                        motionAreaView.setArea(map.get("leftIndex"), map.get("topIndex"), map.get("rightIndex"), map.get("bottomIndex"));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Encodes the array in left, top, right, bottom order. For example, the default 2,2,4,4 is
         * sent unless a drag or a fetch has changed it.
         */
        private void saveArea() {
            loadingView.setVisibility(View.VISIBLE);
            String mbDesc = HumanAreaCodec.encodeMotionArea(area[0], area[1], area[2], area[3]);
            ((CommonDevice) JCarVideoActivity.this.iotDevice).updateMotionDetectMbDesc(mbDesc, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<?> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!response.isSuccess()) {
                        LogUtil.warn(TAG, "saveMotionDetectAreaOnClick onResponse failed. response: " + response);
                    }

                    // When the activity is not resumed, the loading view is left visible and no
                    // toast appears. The next onStart hides the loading view.
                    if (!JCarVideoActivity.this.isResumedState()) {
                        LogUtil.warn(TAG, "saveMotionDetectAreaOnClick onResponse ignore, activit is not resume");
                    } else {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (!response.isSuccess()) {
                            ToastUtils.show(JCarVideoActivity.this.getString(R.string.setting_failed));
                        } else {
                            ToastUtils.show(JCarVideoActivity.this.getString(R.string.setting_success));
                        }

                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Only the save button triggers a write. Any other view id is ignored.
            if (view.getId() == R.id.view_save) {
                this.saveArea();
            }

        }
    }
}
