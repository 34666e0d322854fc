/*
 * Shows a camera's live video with a draggable grid area for pet detection, and saves that area to
 * the device. onCreate loads the layout and calls getData, which draws the default area and
 * creates a MotionAreaPresenter. initUI calls onSeekEnd and then onStopPlay, which look up the
 * views and wire up the save button and the drag listener. The grid bounds live in
 * motionAreaIndexes, which are written by drags and by the device reply that onStart requests
 * through the presenter, and are read when save is tapped. The area view appears only once the
 * player reports STATE_READY, and it is hidden again in onStop.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.evderix.jcoplus.alarm.util.HumanAreaCodec;

import java.util.Map;

/**
 * Several PlayerEventListener methods double as setup steps: getData and initUI call onPausePlay,
 * onSeekStart, onStartPlay, onSeekEnd and onStopPlay directly.
 */
public class JPetVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String LOG_TAG = JPetVideoActivity.class.getSimpleName();



    /**
     * Only the iot id travels in the intent under extra_iot_id; the CameraInfo object itself is
     * not passed.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JPetVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    private MotionAreaView  motionArea   = null;
    private LoadingView      loadingView = null;
    /**
     * Grid cell bounds shared by the drag listener, the device reply and the save path;
     * onAreaChanged and onResponse always overwrite all four entries together.
     */
    private int[]            motionAreaIndexes = {2, 2, 4, 4}; //区域分割 left,top,right,bottom

    /**
     * Null until getData runs; onClick and onStart check for null before delegating to it.
     */
    private MotionAreaPresenter presenter = null;
    private MotionAreaPresenter createPresenter(IotDevice iotDevice) {
        return new MotionAreaPresenter(iotDevice);
    }

    @Override
    public void onError4(PlayerException e) {
        super.onError4(e);
    }

    @Override
    public void onTimedError(PlayerException e, long time) {
        super.onTimedError(e, time);
    }

    @Override
    public void onStartPlay() {
    }

    @Override
    public void onPausePlay() {
    }

    @Override
    public void onStopPlay() {
        // Relies on onSeekEnd having already set motionArea, which is why initUI calls onSeekEnd
        // first; the listener registration below needs that view.
        this.findViewById(R.id.view_save).setOnClickListener(this);
        this.loadingView = this.findViewById(R.id.view_loading);
        this.motionArea.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onAreaChanged(int leftIndex, int topIndex, int rightIndex, int bottomIndex) {
                // Each reported change copies the new bounds into motionAreaIndexes. That array is
                // all saveMotionDetectArea reads; the view is not queried at save time.
                motionAreaIndexes[0] = leftIndex;
                motionAreaIndexes[1] = topIndex;
                motionAreaIndexes[2] = rightIndex;
                motionAreaIndexes[3] = bottomIndex;
            }
        });
    }

    @Override
    protected void getData() {
        super.getData();
        onPausePlay();
        onSeekStart();
        onStartPlay();

        // Draws the same 2, 2, 4, 4 area that motionAreaIndexes starts with, so the view and the
        // indexes agree until a drag or a device reply changes them. motionArea must already be
        // set by onSeekEnd.
        this.motionArea.setArea(2, 2, 4, 4);

        // The null device is never read, because the presenter's requests cast the activity's
        // iotDevice instead.
        this.presenter = this.createPresenter(null);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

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
        this.motionArea = findViewById(R.id.view_motion_area);
    }

    @Override
    public void onClick(View v) {
        // The presenter reacts only to view_save; clicks that arrive before getData has created it
        // are dropped.
        if (null != this.presenter) {
            this.presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_pet_detect_video);
        getData();
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);

        // The overlay is made visible and playing only at STATE_READY; other states leave it as it
        // is.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            this.motionArea.setVideoPlaying(true);
            this.motionArea.setVisibility(View.VISIBLE);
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

        // Each start re-reads the stored area from the device, so returning to the screen replaces
        // any unsaved drag with the device's value.
        if (null != this.presenter) {
            this.presenter.resume();
        }

        // The spinner is hidden on every start, whatever request is still pending.
        this.loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The overlay stays hidden and not playing until onPlayerStateChange sees STATE_READY
        // again.
        this.motionArea.setVideoPlaying(false);
        this.motionArea.setVisibility(View.INVISIBLE);
    }

    /**
     * Device side of the screen: resume loads the stored area into both the view and the indexes,
     * and a view_save click encodes the indexes and writes them back.
     */
    private class MotionAreaPresenter implements ActionCallback, View.OnClickListener {
        private JPetVideoActivity activity = null;
        private IotDevice               device   = null;

        public MotionAreaPresenter(IotDevice device) {
            this.device = device;
        }

        @Override
        public void onInit() {
        }

        @Override
        public void onConfirm() {

        }

        private void resume() {
            this.requestMotionDetectInfo();
        }

        private void requestMotionDetectInfo() {
            // Casts the activity's iotDevice, not this presenter's device field, so that object
            // must be a CommonDevice or the cast throws ClassCastException.
            CommonDevice commonDevice = (CommonDevice)iotDevice;
            commonDevice.getMotionDetectInfo(new ObjectPanelCallback<JCPMotionDetectInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPMotionDetectInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPMotionDetectInfo> response) {
                    // A failure is logged before the resumed check, so it is recorded even when
                    // the reply is then dropped.
                    if (!response.isSuccess()) {
                        Logger.warn(LOG_TAG, "requestMotionDetectInfo() onNext, response: " + response.isSuccess());
                    }

                    // Replies that arrive while the activity is not resumed are dropped without
                    // touching the view or the indexes.
                    if (!JPetVideoActivity.this.isResumedState()) {
                        Logger.warn(LOG_TAG, "requestMotionDetectInfo() onNext, ignore isResumedState: " + JPetVideoActivity.this.isResumedState());
                        return;
                    }

                    if (!response.isSuccess()) {
                        return;
                    }

                    // getMbdesc holds the encoded area. decodeMotionArea returns it as a map keyed
                    // leftIndex, topIndex, rightIndex and bottomIndex, and both the indexes and
                    // the view are updated so that a later save sends what is shown.
                    Map<String, Integer> arg = HumanAreaCodec.decodeMotionArea(response.getData().getMbdesc());
                    motionAreaIndexes[0] = arg.get("leftIndex");
                    motionAreaIndexes[1] = arg.get("topIndex");
                    motionAreaIndexes[2] = arg.get("rightIndex");
                    motionAreaIndexes[3] = arg.get("bottomIndex");

                    motionArea.setArea(arg.get("leftIndex"), arg.get("topIndex"), arg.get("rightIndex"), arg.get("bottomIndex"));
                }
            });
        }

        private void saveMotionDetectArea() {
            // Stays visible for the duration of the write; onResponse hides it while resumed, and
            // onStart also hides it.
            loadingView.setVisibility(View.VISIBLE);

            // Encodes whatever the indexes hold now: the last drag, the last device reply, or the
            // default area if neither has happened.
            String description = HumanAreaCodec.encodeMotionArea(motionAreaIndexes[0], motionAreaIndexes[1], motionAreaIndexes[2], motionAreaIndexes[3]);
            CommonDevice commonDevice = (CommonDevice)iotDevice;
            // The reply only reports success or failure and never changes motionAreaIndexes.
            commonDevice.setMdmbDescription(description, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<?> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!response.isSuccess()) {
                        Logger.error(LOG_TAG, "saveMotionDetectAreaOnClick onResponse failed. response: " + response);
                    }

                    if (!JPetVideoActivity.this.isResumedState()) {
                        Logger.error(LOG_TAG, "saveMotionDetectAreaOnClick onResponse ignore, activit is not resume");
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);

                    // The result is shown only as a toast. The indexes keep the sent values either
                    // way, so tapping save again resends the same area.
                    boolean retVal = response.isSuccess();
                    if (!retVal) {
                        ToastUtils.show(JPetVideoActivity.this.getString(R.string.setting_failed));
                    } else {
                        ToastUtils.show(JPetVideoActivity.this.getString(R.string.setting_success));
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Only the save button is handled; any other view id falls through and does nothing.
            switch (v.getId()) {
                case R.id.view_save:
                    this.saveMotionDetectArea();
                    break;

                default:
                    break;
            }
        }
    }
}
