package com.zennetra.picamera.iotdevice.control;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.DeviceStateBase;
import com.zennetra.picamera.iotdevice.config.ConfigMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * An IP camera: JCP commands go out through sendRequest, zoom is driven by the model's commands,
 * and the capability config is an {@link IotDevice} filled from the bundled asset.
 */
public abstract class BaseDevice2 extends com.zennetra.picamera.iotdevice.IotDevice {
    private static final String TAG = "BaseDevice2";

    public BaseDevice2(String productKey, String iotId) {
        super(productKey, iotId);
    }

    /**
     * Sends a JCP command; the reply reaches the callback as the JcpResult the device returned.
     */
    protected void sendRequest(String jcpParams, ResultCommand callback) {
        sendCommand(jcpParams, callback);
    }

    protected <T> void sendRequest(String jcpParams, com.zennetra.picamera.iotdevice.ObjectPanelCallback<T> callback) {
        sendCommand(jcpParams, callback);
    }

    public abstract boolean zoomDoublingIn();

    public abstract boolean zoomDoublingOut();

    public abstract boolean zoomDoublingStop();

    public abstract boolean zoomFocalIn();

    public abstract boolean zoomFocalOut();

    public abstract boolean zoomFocalStop();

    @Override
    protected BasePropertyValue createProtocol() {
        return new CameraProperties();
    }

    @Override
    public DeviceStateBase createConfig() {
        return new ControlDevice(productKey, iotId);
    }

    @Override
    public String getCapacityAssetPath() {
        return "predict_capacity/ipc_default_capacity.json";
    }

    /**
     * Builds the capability config from the bundled asset and the cellular flag of the camera's
     * cloud record (a camera that can't be asked, as an offline one); when the asset can't be
     * read the config is returned without properties.
     */
    @Override
    public DeviceStateBase loadDefaultConfig() {
        DeviceStateBase config = createConfig();
        InputStreamReader reader = null;
        try {
            Context context = App.getInstance().getApplicationContext();
            InputStream input = context.getAssets().open(getCapacityAssetPath());
            reader = new InputStreamReader(input);
            JsonElement element = new JsonParser().parse(reader);
            Map<String, String> map = new ArrayMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
            CameraInfo camera = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            if (camera != null && camera.getHostInfo() != null) {
                map.put("cell", camera.getHostInfo().getCell());
            }
            config.setProperties(ConfigMapper.mapProperties(map));
        } catch (IOException e) {
            Logger.w(TAG, "loadDefaultConfig failed: " + e);
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return config;
    }
}
