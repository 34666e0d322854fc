package com.zennetra.picamera.api;

import android.util.SparseArray;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.SkyDeviceInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.iotdevice.CallbackSyncHelper;
import com.zennetra.picamera.iotdevice.DeviceStateBase;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.config.ConfigMapper;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.model.response.BeanResponse;
import com.zennetra.picamera.network.device.SubDeviceList;
import com.zennetra.picamera.nvr.NvrChannelManager;
import com.zennetra.picamera.skyhttp.RetrofitProvider;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Loads what a device can do, its sub-devices and its vendor record. Each call returns a Single
 * that does the work when subscribed; callers pick the threads.
 */
public class CapacityRequester {
    private static final String TAG = "CapacityRequester";

    /**
     * Fills the camera's capability config: the device's own capability list when it answers
     * (cameras and recorders alike), else the defaults bundled for its model; once filled it is
     * kept. Emits false when no device can be made for it.
     */
    public static Single<Boolean> requestCapacity(final CameraInfo cameraInfo) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loadCapacity(cameraInfo);
            }
        });
    }

    public static Single<Boolean> requestDeviceCapacity(CameraInfo cameraInfo) {
        return requestCapacity(cameraInfo);
    }

    public static Single<Boolean> request(CameraInfo cameraInfo) {
        return requestCapacity(cameraInfo);
    }

    private static boolean loadCapacity(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return false;
        }
        if (cameraInfo.getIotDevice() != null && cameraInfo.getIotDevice().isReady()) {
            // what a device can do doesn't change: it is asked once
            return true;
        }
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        if (device == null) {
            Logger.w(TAG, "loadCapacity failed. no device for " + cameraInfo.getDeviceIotId());
            return false;
        }
        DeviceStateBase config = null;
        Map<String, String> reported = requestReportedCapacity(device);
        if (reported != null) {
            config = device.createConfig();
            config.setProperties(ConfigMapper.mapProperties(reported));
        }
        if (config == null) {
            config = device.loadDefaultConfig();
        }
        config.setIotId(cameraInfo.getDeviceIotId());
        config.setReady(true);
        cameraInfo.setIotDevice(config);
        return true;
    }

    /**
     * Asks the device for its capability list ("devappopt -act list") and waits for the answer;
     * null when the device does not answer with a list.
     */
    private static Map<String, String> requestReportedCapacity(IotDevice device) {
        final CallbackSyncHelper<JcpResult> sync = new CallbackSyncHelper<>();
        device.sendCommand("devappopt -act list", new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                sync.setData(response.getData());
                sync.setComplete(true);
                sync.signalAll();
            }

            @Override
            public boolean isParsed() {
                return false;
            }
        });
        if (!sync.isComplete()) {
            sync.await();
        }
        JcpResult result = sync.getData();
        if (result == null || !result.isSuccess()) {
            return null;
        }
        Map<String, String> map = result.toParamMap();
        return map == null || map.isEmpty() ? null : map;
    }

    /**
     * Lists the sub-devices of a recorder and returns those known to the app, keyed by their
     * channel number (as the recorder reports it, else their position in the list from 1).
     */
    public static Single<ApiResult<SparseArray<CameraInfo>>> requestSubDevices(final CameraInfo parent) {
        return Single.fromCallable(new Callable<ApiResult<SparseArray<CameraInfo>>>() {
            @Override
            public ApiResult<SparseArray<CameraInfo>> call() {
                ApiResult<SparseArray<CameraInfo>> result = new ApiResult<>();
                List<DeviceSummary> list = parent == null ? null
                        : SubDeviceList.listSubDevices(parent.getDeviceIotId(), SubDeviceList.PAGE_SIZE);
                if (list == null) {
                    result.setMessage("list sub devices failed");
                    return result;
                }
                parent.setSubDevices(list);
                new NvrChannelManager().matchChannelNumbers(parent, list);
                SparseArray<CameraInfo> cameras = new SparseArray<>();
                for (int i = 0; i < list.size(); i++) {
                    CameraInfo camera = App.getInstance().getDeviceStore().getCameraInfo(list.get(i).getIotId());
                    if (camera != null) {
                        cameras.put(camera.getIndex() > 0 ? camera.getIndex() : i + 1, camera);
                    }
                }
                result.setData(cameras);
                result.setCode(200);
                result.setSuccess(true);
                return result;
            }
        });
    }

    public static Single<ApiResult<SparseArray<CameraInfo>>> getSubDevices(CameraInfo parent) {
        return requestSubDevices(parent);
    }

    public static Single<ApiResult<SparseArray<CameraInfo>>> requestSubDeviceInfo(CameraInfo parent) {
        return requestSubDevices(parent);
    }

    /** Vendor record by device key. */
    public static Single<ApiResult<SkyDeviceInfo>> requestDeviceInfo(final String deviceKey) {
        return Single.fromCallable(new Callable<ApiResult<SkyDeviceInfo>>() {
            @Override
            public ApiResult<SkyDeviceInfo> call() {
                return execute(RetrofitProvider.getAppGatewayApi().getDeviceBase(deviceKey));
            }
        });
    }

    /** Vendor record of a cloud device; its device name is its device key. */
    public static Single<ApiResult<SkyDeviceInfo>> requestDeviceInfo(String productKey, String deviceName) {
        return requestDeviceInfo(deviceName);
    }

    /** Vendor record by the serial number printed on the device. */
    public static Single<ApiResult<SkyDeviceInfo>> requestDeviceTripletInfo(final String serialNumber) {
        return Single.fromCallable(new Callable<ApiResult<SkyDeviceInfo>>() {
            @Override
            public ApiResult<SkyDeviceInfo> call() {
                return execute(RetrofitProvider.getAppGatewayApi().getDeviceBaseForSn(serialNumber));
            }
        });
    }

    private static ApiResult<SkyDeviceInfo> execute(Call<BeanResponse> call) {
        ApiResult<SkyDeviceInfo> result = new ApiResult<>();
        try {
            Response<BeanResponse> response = call.execute();
            BeanResponse body = response.body();
            if (body == null) {
                result.setCode(response.code());
                result.setMessage(response.message());
                return result;
            }
            result.setCode(body.getCode());
            result.setMessage(body.getMessage());
            result.setData(body.getData());
            result.setSuccess(body.isSuccess() && body.getData() != null);
        } catch (IOException | RuntimeException e) {
            Logger.w(TAG, "request device info failed: " + e);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    public static Single<ApiResult<SkyDeviceInfo>> requestSkyDeviceInfo(String productKey, String deviceName) {
        return requestDeviceInfo(productKey, deviceName);
    }
}
