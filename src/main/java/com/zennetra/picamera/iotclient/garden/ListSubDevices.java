/*
 * Lists the sub-devices under one iotId by paging through the server 30 entries at a time, with
 * each page sent as a SubDeviceListRequestInfo. CallbackSyncHelper makes each page request wait
 * until a response, failure or timeout callback completes it. Any page that comes back without
 * data makes the whole listing null.
 */
package com.zennetra.picamera.iotclient.garden;

import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.response.device.SubDeviceListResponse;
import com.zennetra.picamera.iotclient.IOTCallback;
import com.zennetra.picamera.iotclient.IOTRequest;
import com.zennetra.picamera.iotclient.IOTRequestHelper;
import com.zennetra.picamera.iotclient.IOTResponse;
import com.zennetra.picamera.iotdevice.CallbackSyncHelper;
import com.zennetra.picamera.iotrequest.SubDeviceListRequestInfo;

import java.util.ArrayList;
import java.util.List;

public class ListSubDevices {

    private static final String TAG = "ListSubDevices";
    public ListSubDevices() {
    }

    /** 获取子设备 */
    public static List<DeviceSummary> requestDeviceList(String iotId) {
        List<DeviceSummary> devices = new ArrayList<>();
        // Integer.MAX_VALUE forces the first request before the real total is known.
        int total = Integer.MAX_VALUE;
        int pageSize = 30;
        int pageNo = 1;
        // Stops once the pages already asked for cover the total: with a total of 30, page 1 runs
        // (0 < 30) and page 2 does not (30 < 30 is false); a total of 0 also stops after page 1.
        while ((pageNo - 1) * pageSize < total) {
            SubDeviceListResponse response = requestDeviceList(iotId, pageNo, pageSize);
            if (response == null) {
                // Returns null rather than a partial list, so callers cannot confuse a failed page
                // with a short list.
                return null;
            }
            if (response.getDeviceList() != null) {
                for (DeviceSummary device : response.getDeviceList()){
                    devices.add(device);
                }
            }
            // The count from the latest page replaces the previous total, so the stopping point
            // can change between pages.
            total = response.getTotal();
            pageNo++;
        }
        return devices;
    }



    /**
     * Single-page request, also public; only onResponse stores data, so on failure or timeout this
     * returns whatever the helper holds without data set.
     */
    public static SubDeviceListResponse requestDeviceList(String iotId, int pageNo, int pageSize) {
        final CallbackSyncHelper<SubDeviceListResponse> synchelper = new CallbackSyncHelper<>();

        IOTRequestHelper<SubDeviceListRequestInfo> request = new IOTRequestHelper<>();
        SubDeviceListRequestInfo requestInfo = new SubDeviceListRequestInfo();
        requestInfo.setIotId(iotId);
        requestInfo.setPageNo(pageNo);
        requestInfo.setPageSize(pageSize);
        request.setRequestInfo(requestInfo);
        request.send(new IOTCallback<SubDeviceListRequestInfo, SubDeviceListResponse>() {

            @Override
            public Class<SubDeviceListResponse> getDataType() {
                return SubDeviceListResponse.class;
            }

            @Override
            public void onFailed(IOTRequest<SubDeviceListRequestInfo> request, Exception e) {
                // Failures are not printed here, unlike the account device listing; completion is
                // still signalled so the waiting caller is released.
                synchelper.setComplete(true);
                synchelper.signalAll();
            }

            @Override
            public void onResponse(IOTRequest<SubDeviceListRequestInfo> request, IOTResponse<SubDeviceListResponse> response) {
                synchelper.setData(response.getData());
                synchelper.setComplete(true);
                synchelper.signalAll();
            }

            @Override
            public void onTimeout(IOTRequest<SubDeviceListRequestInfo> request) {
                synchelper.setComplete(true);
                synchelper.signalAll();
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });

        // A callback that finished during send has already set complete, so the wait is skipped in
        // that case.
        if (!synchelper.isComplete()) {
            synchelper.await();
        }
        return synchelper.getData();
    }
}
