/*
 * Lets the user pick one of four camera image flip modes for a device and pushes the choice to it.
 * start passes only the device IoT id; getData looks the device up in the app's device store,
 * builds a DeviceProperties controller for it and asks DevicePropertyManager for the current
 * properties, whose cached image flip value marks the selected row. A click maps the row to a mode
 * number, setVideoReverse sends it, and on a 200 response the row is selected and the cached
 * CameraProperties updated. The rows and loading view are bound in onSeekEnd, which initUI calls;
 * they must be bound before getData runs, since it shows the loading view.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

public class SettingVideoMirrorActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = SettingVideoMirrorActivity.class.getSimpleName();

    /**
     * Option rows for the mode numbers 0 normal, 1 diagonal, 2 horizontal and 3 vertical, the same
     * mapping used by both refreshUI and onClick.
     */
    private CheckSettingItemView2 normalModeView, verticalModeView, horizontalModeView, diagonalModeView;

    private LoadingView loadingView=null;
    /**
     * Controller created from the device in getData; setVideoReverse sends the flip mode through
     * it.
     */
    private DeviceProperties videoMirrorController;
    /**
     * Device resolved from the IoT id; its getDeviceState is the CameraProperties cache that is
     * read on load and written after a successful change.
     */
    private CameraInfo device;

    public static void start(Context context, @NonNull CameraInfo device) {
        Intent intent = new Intent(context, SettingVideoMirrorActivity.class);
        // Only the IoT id travels in the intent, under extra_iot_id; getData resolves it back to
        // the stored CameraInfo, so the device must already be in the app's device store.
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Maps a device mode number to its option row, e.g. 1 selects the diagonal row; numbers
     * outside 0 to 3 are logged and leave the views unchanged.
     */
    private void refreshUI(int pos) {
        CheckSettingItemView2 view ;
        switch (pos) {
            case 0:
                view = normalModeView;
                break;
            case 1:
                view = diagonalModeView;
                break;
            case 2:
                view = horizontalModeView;
                break;
            case 3:
                view = verticalModeView;
                break;
            default:
                Logger.e(TAG, "refreshUI: unHandle mode:" + pos);
                return;
        }
        // Only the chosen row is set selected here; this method does not change the other rows.
        view.setSelected(true);
    }


    /**
     * Sends the mirror mode to the device and, on success, updates the UI and the cached device state.
     */
    private void setVideoReverse(final int mode) {
        Logger.i(TAG, "setVideoReverse: mode:" + mode);
        // Shown until the callback arrives, and hidden again only in the resumed branch below.
        loadingView.setVisibility(View.VISIBLE);
        videoMirrorController.setImageFlip(mode, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.i(TAG, "setVideoReverse:" + response);
                // A response that arrives while the activity is not resumed is dropped, so no
                // toast, selection or cache change happens for it.
                if (!isResumedState()) return;
                Logger.i(TAG, "setVideoReverse:" + response);
                loadingView.setVisibility(View.INVISIBLE);
                // Any code other than 200 counts as failure, and the selection and cached state
                // stay as they were.
                if (200 != response.getCode()){
                    ToastUtils.show(getString(R.string.setting_failed));
                }
                else {
                    refreshUI(mode);
                    // Writes the new mode into the device's cached state so later reads of
                    // getImageFlipState see it without a new request; a missing IntValue is
                    // created first.
                    CameraProperties properties = (CameraProperties) device.getDeviceState();
                    if (properties != null){
                        IntValue imageFlipValue = properties.getImageFlipState();
                        if (imageFlipValue == null){
                            imageFlipValue = new IntValue();
                        }
                        imageFlipValue.setValue(mode);
                        properties.setImageFlipState(imageFlipValue);
                    }
                }
            }

            @Override
            public boolean isSuccessOnly() {
                return true;
            }
        });
    }

    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);
        // On success the mode is read from device.getDeviceState rather than from the passed
        // value, and no row is selected if the state or its flip value is absent.
        DevicePropertyManager.getInstance().requestProperties(device, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                CameraProperties cameraProperties = (CameraProperties) device.getDeviceState();
                if (cameraProperties != null) {
                    IntValue imageFlipState = cameraProperties.getImageFlipState();
                    if (imageFlipState != null) {
                        refreshUI(imageFlipState.getValue());
                    }
                }
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                // On failure the user gets a toast and every row stays unselected.
                ToastUtils.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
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
        if (getIntent() != null) {
            final String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getDevice(iotId);
        }
        // The result is cast to DeviceProperties, so createDevice must return that type for this
        // device.
        videoMirrorController = (DeviceProperties) IotDeviceFactory.createDevice(device);

        onStartPlay();

        // The fetch starts only after the controller exists; it uses loadingView, which onSeekEnd
        // must already have bound.
        initDevicePropertyValue();
    }

    @Override
    protected void initUI() {
        // onSeekEnd does the view binding and click wiring for this screen, while onStopPlay has
        // an empty body.
        onSeekEnd();
        onStopPlay();
    }


    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
        // Binds the option rows and loading view that setVideoReverse and initDevicePropertyValue
        // use.
        normalModeView = findViewById(R.id.view_video_mirror_normal);
        verticalModeView = findViewById(R.id.view_video_mirror_vertical);
        horizontalModeView = findViewById(R.id.view_video_mirror_horizontal);
        diagonalModeView = findViewById(R.id.view_video_mirror_diagonal);
        loadingView = findViewById(R.id.view_loading);

        normalModeView.setOnClickListener(this);
        verticalModeView.setOnClickListener(this);
        horizontalModeView.setOnClickListener(this);
        diagonalModeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int mode;
        // Click ids map to mode numbers as the inverse of refreshUI, e.g. the vertical row sends
        // 3.
        switch (v.getId()) {
            case R.id.view_video_mirror_normal:
                mode = 0;
                break;
            case R.id.view_video_mirror_vertical:
                mode = 3;
                break;
            case R.id.view_video_mirror_horizontal:
                mode = 2;
                break;
            case R.id.view_video_mirror_diagonal:
                mode = 1;
                break;
            default:
                Logger.w(TAG, "onClick: unHandle click event, please check!");
                return;
        }
        setVideoReverse(mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls in onSeekEnd can find the rows.
        setContentView(R.layout.activity_camera_setting_video_mirror);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
