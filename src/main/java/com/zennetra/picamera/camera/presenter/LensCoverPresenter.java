/*
 * Turns taps on the lens cover button into a LensCover write on the camera, then reloads the
 * camera's properties through DevicePropertyManager and redraws from them. A click never flips the
 * activated flag locally: refresh sets it from the LensCover value in the player's CameraInfo
 * device state, and the base class applies it to the view.
 */
package com.zennetra.picamera.camera.presenter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager.PropertyCallback;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;

/**
 * Landscape live control: the lens cover (privacy) switch. A click asks the camera to cover or
 * uncover its lens (its LensCover property) and reads its properties back; the button is activated
 * while the camera reports the lens covered.
 */
public class LensCoverPresenter extends ViewPresenter implements View.OnClickListener {

    private final AliLivePlayerHelper player;

    public LensCoverPresenter(ImageView view, AliLivePlayerHelper player) {
        super(view);
        this.player = player;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Held final so that the property request nested in the write's callback asks about this
        // same CameraInfo.
        final CameraInfo cameraInfo = player.getCameraInfo();
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        // Does nothing while any base flag makes the button unusable or the device type offers no
        // property control; otherwise it sends 0 (uncover) when activated and 1 (cover) when not.
        if (!isUsable() || !(device instanceof DeviceProperties)) {
            return;
        }
        ((DeviceProperties) device).setLensCover(activated ? 0 : 1, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                // The reload runs on any panel response, since the response is not checked, so the
                // button ends up showing what the camera reports rather than what was asked.
                DevicePropertyManager.getInstance().requestProperties(cameraInfo, new PropertyCallback() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue value) {
                        refresh();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        });
    }

    @Override
    public void refresh() {
        // Only a present LensCover value changes activated; without one the last known state
        // stays. Example: value 1 gives activated true, and 0 gives false.
        BasePropertyValue state = player.getCameraInfo().getDeviceState();
        if (state instanceof CameraProperties && ((CameraProperties) state).getLensCover() != null) {
            activated = ((CameraProperties) state).getLensCover().getValue() == 1;
        }
        super.refresh();
    }
}
