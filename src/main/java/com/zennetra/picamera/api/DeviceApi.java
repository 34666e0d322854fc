package com.zennetra.picamera.api;

import android.util.SparseArray;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.network.device.SubDeviceList;
import com.zennetra.picamera.nvr.NvrChannelManager;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Device requests that take several steps. requestChannelInfo lists the sub-devices of an NVR,
 * matches them to its channels, keeps the list and the maps on the NVR, links each channel camera
 * to it and answers the channels whose camera is usable. Blocking work: subscribe on a worker.
 */
public class DeviceApi {

    private DeviceApi() {
    }

    public static Observable<ApiResult<SparseArray<CameraInfo>>> requestChannelInfo(final CameraInfo nvr) {
        return Observable.create(new ObservableOnSubscribe<ApiResult<SparseArray<CameraInfo>>>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResult<SparseArray<CameraInfo>>> emitter) throws Exception {
                ApiResult<SparseArray<CameraInfo>> result = new ApiResult<>();
                List<DeviceSummary> subDevices = SubDeviceList.listSubDevices(nvr.getDeviceIotId(), SubDeviceList.PAGE_SIZE);
                NvrChannelManager channelManager = new NvrChannelManager();
                SparseArray<DeviceSummary> channels = channelManager.matchChannelNumbers(nvr, subDevices);
                if (channels == null) {
                    result.setSuccess(false);
                    result.setMessage("channel info of " + nvr.getDeviceIotId() + " not available");
                } else {
                    nvr.setSubDevices(subDevices);
                    nvr.setChannelDevices(channels);
                    nvr.setCameraMap(channelManager.filterValidChannels(channels));
                    for (int i = 0; i < nvr.getChildCameras().size(); i++) {
                        CameraInfo channel = nvr.getChildCameras().valueAt(i);
                        if (channel != null) {
                            channel.setParentRef(nvr);
                        }
                    }
                    result.setSuccess(true);
                    result.setData(nvr.getChildCameras());
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }
}
