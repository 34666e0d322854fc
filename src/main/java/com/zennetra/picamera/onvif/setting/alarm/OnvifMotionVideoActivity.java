/*
 * Shows an ONVIF device's video with a draggable motion-detection rectangle and saves the chosen
 * rectangle back to the device. Settings arrive as JSON in the launching Intent. getData decodes
 * them, initUI binds the views through onSeekEnd, and each onResume decodes the stored area string
 * into both the view and the areaIndexes field. Dragging rewrites areaIndexes, and the save button
 * encodes those four values into the motion-detection settings, sends them as a command and shows
 * the result in a toast.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import com.evderix.jcoplus.alarm.util.HumanAreaCodec;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class OnvifMotionVideoActivity extends OnvifBaseVideoActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = OnvifMotionVideoActivity.class.getSimpleName();
    private AlarmSettingInfo alarmSettingInfo;
    private MotionAreaView motionAreaView = null;
    private LoadingView loadingView = null;
    /**
     * Holds the current rectangle as four indexes. initPlayer writes it from the stored setting,
     * the drag listener writes it on each change, and startPlayer reads it, so saving without
     * dragging resends the stored area.
     */
    private int[] areaIndexes = new int[4];//{left, top, right, bottom}

    /**
     * Both objects travel as JSON strings; of the two keys, only the second is read back in
     * getData here.
     */
    public static void start(Context context, OnvifDevice onvifDevice, AlarmSettingInfo alarmSettingInfo) {
        Intent intent = new Intent(context, OnvifMotionVideoActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        intent.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(alarmSettingInfo));
        context.startActivity(intent);
    }

    @Override
    public void onError4(PlayerException e) {
        super.onError4(e);
    }

    @Override
    public void onTimedError(PlayerException error, long timestamp) {
        super.onTimedError(error, timestamp);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {

    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String alarmSettingKey = getIntent().getStringExtra("extra_data_key_2");
            // If this yields null, initPlayer only logs and startPlayer shows an invalid-parameter
            // toast instead of sending anything.
            alarmSettingInfo = (AlarmSettingInfo) JsonUtils.getInstance().fromJson(alarmSettingKey);
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // onSeekEnd is where the views are looked up and the drag listener is attached, so
        // motionAreaView and loadingView stay null until it runs; onStart, onRenderedFirstFrame
        // and initPlayer all dereference them.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        motionAreaView = (MotionAreaView) findViewById(R.id.view_motion_area);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        findViewById(R.id.view_save).setOnClickListener(this);
        motionAreaView.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            @Override
            public void onEnd() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onAreaChanged(int left, int top, int right, int bottom) {
                areaIndexes[0] = left;
                areaIndexes[1] = top;
                areaIndexes[2] = right;
                areaIndexes[3] = bottom;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The loading view is hidden each time the activity becomes visible again.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the save button is handled; clicks on any other view do nothing.
            case R.id.view_save:
                startPlayer();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_camera_setting_detect_motion_video);
        // Runs after setContentView, so the settings are decoded before onResume calls initPlayer.
        getData();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
        // The area overlay is marked as playing and made visible only once a video frame is on
        // screen.
        motionAreaView.setVideoPlaying(true);
        motionAreaView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen resets the rectangle to the area held
        // in alarmSettingInfo, which after a successful save is the newly saved area.
        initPlayer();
    }

    private void initPlayer() {
        if (alarmSettingInfo != null && alarmSettingInfo.getMotionDetectResp() != null) {
            // The local map shadows the field, hence the this. prefix below. All four keys must be
            // present, because each Integer is unboxed into an int.
            Map<String, Integer> areaIndexes = HumanAreaCodec.decodeMotionArea(alarmSettingInfo.getMotionDetectResp().getArea());
            this.areaIndexes[0] = areaIndexes.get("leftIndex");
            this.areaIndexes[1] = areaIndexes.get("topIndex");
            this.areaIndexes[2] = areaIndexes.get("rightIndex");
            this.areaIndexes[3] = areaIndexes.get("bottomIndex");
            motionAreaView.setArea(areaIndexes.get("leftIndex"), areaIndexes.get("topIndex"),
                    areaIndexes.get("rightIndex"), areaIndexes.get("bottomIndex")
            );
        } else {
            Logger.log(TAG, "refreshDetectViews, param is null:" + alarmSettingInfo);
        }
    }

    private void startPlayer() {
        if (alarmSettingInfo == null || alarmSettingInfo.getMotionDetectResp() == null) {
            ToastUtils.show(getString(R.string.param_invalid));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Encoded from areaIndexes, which hold either the dragged rectangle or, with no drag, the
        // values initPlayer decoded.
        String areaRegions = HumanAreaCodec.encodeMotionArea(areaIndexes[0], areaIndexes[1], areaIndexes[2], areaIndexes[3]);
        final MotionDetectResp motionDetectResp = this.alarmSettingInfo.getMotionDetectResp();
        // The area from before setArea() is kept so it can be put back when the device rejects
        // the setting or the request fails, leaving alarmSettingInfo as it was.
        final String oldValue = motionDetectResp.getArea();
        motionDetectResp.setArea(areaRegions);
        // The command carries the whole settings object with the new area already in place.
        String message = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", motionDetectResp);
        requestSuccess(onvifDevice, message, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ret) throws Exception {
                // Once the activity is destroyed this returns before touching any view, so the
                // area is left as sent.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // restore the previous area when the device rejects the change
                if (!ret) {
                    motionDetectResp.setArea(oldValue);
                }
                ToastUtils.show(ret ? getString(R.string.setting_success) : getString(R.string.setting_failed));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                // Any request error is handled like a rejection: the loading view is hidden, the
                // old area is restored and a failure toast is shown.
                motionDetectResp.setArea(oldValue);
                ToastUtils.show(getString(R.string.setting_failed));
            }
        });
    }
}
