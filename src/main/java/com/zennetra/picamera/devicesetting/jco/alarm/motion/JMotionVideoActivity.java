/*
 * Lets the user drag a single motion-detection rectangle over live video and save it to the
 * camera. The rectangle is kept in areaIndexes as grid indexes: getData seeds it with 2,2,4,4,
 * each onStart reads the device's mdmb config and overwrites it, and drags reported by
 * MotionAreaView overwrite it again. Save encodes whatever areaIndexes holds and writes it through
 * the activity's iotDevice, showing loadingView until the reply. Replies arriving while the
 * activity is not resumed are dropped. Player callbacks such as onSeekEnd and onStopPlay are
 * reused by initUI to bind views and listeners.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.motion;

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
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.evderix.jcoplus.alarm.util.HumanAreaCodec;

import java.util.Map;

public class JMotionVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener,  View.OnClickListener {
    private static final String TAG = JMotionVideoActivity.class.getSimpleName();

    private MotionAreaView motionArea = null;
    private LoadingView loadingView = null;

    // left, top, right, bottom index of the detection area
    private int[] areaIndexes = new int[4];

    /**
     * Created at the end of getData. onClick and onStart do nothing with it while it is null.
     */
    private MotionSettingHandler handler = null;


    /**
     * Only Save is handled here; the rectangle itself is tracked by the drag listener set up in
     * onStopPlay.
     */
    private class MotionSettingHandler implements ActionCallback, View.OnClickListener {
        private JMotionVideoActivity activity = null;
        private IotDevice device = null;

        public MotionSettingHandler(IotDevice device) {
            this.device = device;
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onInit() {

        }

        @Override
        public void onClick(View view) {
            int vid = view.getId();
            if (vid == R.id.view_save) {
                saveMotionArea();
            }
        }

        /**
         * There is no cached config to redraw first, so the view keeps whatever rectangle it last
         * showed until the reply arrives.
         */
        private void refreshMotionDetect() {
            requestMotionDetect();
        }


        /**
         * Reads the current area from the device. A failed reply, or one that arrives while not
         * resumed, leaves areaIndexes and the view as they were.
         */
        private void requestMotionDetect() {
            CommonDevice device = (CommonDevice) iotDevice;
            device.getMdmbConfig(new ObjectPanelCallback<JCPMotionDetectInfo>(){
                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public Class<?> getDataClass() {
                    return JCPMotionDetectInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPMotionDetectInfo> response) {
                    if (!response.isSuccess()) {
                        Logger.info(TAG, "requestMotionDetectInfo() onNext, response: " + false);
                    }
                    if (!isResumedState()) {
                        Logger.info(TAG, "requestMotionDetectInfo() onNext, ignore isResumedState: " + false);
                        return;
                    }
                    if (!response.isSuccess()) {
                        return;
                    }
                    // The decoded map must hold all four keys, because each get is unboxed to int
                    // and a missing key throws NullPointerException. The same four values go into
                    // areaIndexes and the view, which keeps Save in step with what is drawn. For
                    // example, a reply decoding to 1,0,5,3 means a later Save without any drag
                    // sends 1,0,5,3 back.
                    Map<String, Integer> areaIndexStub = HumanAreaCodec.decodeMotionArea(response.getData().getMdmbDesc());
                    areaIndexes[0] = areaIndexStub.get("leftIndex");
                    areaIndexes[1] = areaIndexStub.get("topIndex");
                    areaIndexes[2] = areaIndexStub.get("rightIndex");
                    areaIndexes[3] = areaIndexStub.get("bottomIndex");
                    motionArea.setArea(areaIndexStub.get("leftIndex"),areaIndexStub.get("topIndex"),areaIndexStub.get("rightIndex"),areaIndexStub.get("bottomIndex"));
                }
            });
        }

        /**
         * Sends the last rectangle held in areaIndexes, whether it came from the default, the
         * device read or a drag. The loader is shown first and is hidden only by a reply received
         * while resumed, or by the next onStart.
         */
        private void saveMotionArea() {
            loadingView.setVisibility(View.VISIBLE);
            String area = HumanAreaCodec.encodeMotionArea(areaIndexes[0], areaIndexes[1], areaIndexes[2], areaIndexes[3]);
            CommonDevice device = (CommonDevice) iotDevice;
            device.setMdmbDesc(area,new ObjectPanelCallback<JcpResult>() {
                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public Class<?> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!response.isSuccess()) {
                        Logger.debug(TAG, "saveMotionDetectAreaOnClick onResponse failed. response: " + response);
                    }
                    if (!isResumedState()) {
                        Logger.debug(TAG, "saveMotionDetectAreaOnClick onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        ToastUtils.show(getString(R.string.setting_failed));
                        return;
                    }
                    ToastUtils.show(getString(R.string.setting_success));
                }
            });
        }







    }


    /**
     * Launches this screen with only the camera's iot id, under the key extra_iot_id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JMotionVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }


    private MotionSettingHandler createHandler(IotDevice device) {
        return new MotionSettingHandler(device);
    }

    @Override
    public void onError4(PlayerException e) {
        super.onError4(e);
    }

    @Override
    public void onTimedError(PlayerException e, long l) {
        super.onTimedError(e, l);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Binds motionArea, which getData, onStopPlay, onStop and the player callbacks all use.
     */
    @Override
    public void onSeekEnd() {
        motionArea = findViewById(R.id.view_motion_area);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }


    /**
     * Second setup step run from initUI: it binds loadingView and the Save listener and registers
     * the drag listener. motionArea must already be bound by onSeekEnd.
     */
    @Override
    public void onStopPlay() {
        findViewById(R.id.view_save).setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        motionArea.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {

            }

            // Called with the new edges after a drag. Copying them here lets Save send the dragged
            // rectangle without reading it back from the view.
            @Override
            public void onAreaChanged(int left, int top, int right, int bottom) {
                areaIndexes[0] = left;
                areaIndexes[1] = top;
                areaIndexes[2] = right;
                areaIndexes[3] = bottom;
            }
        });
    }

    /**
     * Forwards clicks to the handler once getData has created it.
     */
    @Override
    public void onClick(View view) {
        if (handler != null) {
            handler.onClick(view);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_detect_motion_video);
        getData();
    }

    @Override
    protected void initUI() {
        super.initUI();
        onSeekEnd();
        onStopPlay();
    }

    @Override
    protected void getData() {
        super.getData();
        onPausePlay();
        onSeekStart();
        onStartPlay();
        // Default rectangle shown until the device reply arrives; areaIndexes is set to match it.
        // motionArea must already be bound, or this throws NullPointerException.
        motionArea.setArea(2,2,4,4);
        areaIndexes = new int[]{2, 2, 4, 4};
        handler = createHandler((IotDevice) null);
    }

    /**
     * The area is shown and told that video is playing only at STATE_READY; onStop reverses both.
     */
    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        if (LVPlayerState.STATE_READY.getValue() == state) {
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
     * Each start rereads the device area and then hides the loader. This also clears a loader left
     * up by a save reply that was dropped while not resumed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            handler.refreshMotionDetect();
        }
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the overlay while stopped. It stays hidden after a restart until the player reports
     * STATE_READY again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        motionArea.setVideoPlaying(false);
        motionArea.setVisibility(View.INVISIBLE);
    }
}
