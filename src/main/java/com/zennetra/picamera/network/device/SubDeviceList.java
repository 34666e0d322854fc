/*
 * Collects the sub-devices of one device by requesting pages of a size the caller chooses and
 * waiting on each response. fetchSubDevicePage builds a SubDeviceListRequestInfo for the given
 * device id, page number and size. It sends the request through IoTRequestHelper and waits on a
 * BlockingValue that is filled only on success. listSubDevices loops over pages from 1 until the
 * reported total is covered, and returns null if any page yields no data.
 */
package com.zennetra.picamera.network.device;

import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.BlockingValue;
import com.zennetra.picamera.iotrequest.SubDeviceListRequestInfo;
import com.zennetra.picamera.response.device.SubDeviceListResponse;

import java.util.ArrayList;
import java.util.List;

public class SubDeviceList {
    private static final String TAG = "ListSubDevices";
    public static final int PAGE_SIZE = 64;

    /**
     * Returns the page data on success. On timeout or failure no value is set and nothing is
     * logged, so the caller sees the same result in both cases.
     */
    private static SubDeviceListResponse fetchSubDevicePage(String deviceId, int pageNo, int pageSize) {
        BlockingValue<SubDeviceListResponse> blockingValue = new BlockingValue<>();
        IoTRequestHelper<SubDeviceListRequestInfo> helper = new IoTRequestHelper<>();
        SubDeviceListRequestInfo request = new SubDeviceListRequestInfo();
        request.setIotId(deviceId);
        request.setPageNo(pageNo);
        request.setPageSize(pageSize);
        helper.setRequestInfo(request).send(new ResponseCallback<SubDeviceListRequestInfo, SubDeviceListResponse>() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public Class<SubDeviceListResponse> getDataType() {
                return SubDeviceListResponse.class;
            }

            @Override
            public void onTimeout(ApiRequest<SubDeviceListRequestInfo> request) {
                blockingValue.setReady(true);
                blockingValue.signalAll();
            }

            @Override
            public void onSuccess3(ApiRequest<SubDeviceListRequestInfo> iotRequest2, IoTResponse2<SubDeviceListResponse> ioTResponse2) {
                // The data is set before the ready flag and the signal, so the woken caller reads
                // it.
                blockingValue.setValue(ioTResponse2.getData());
                blockingValue.setReady(true);
                blockingValue.signalAll();
            }

            @Override
            public void onFailure2(ApiRequest<SubDeviceListRequestInfo> iotRequest2, Exception e) {
                blockingValue.setReady(true);
                blockingValue.signalAll();
            }
        });

        // wait until the asynchronous request has finished
        if (!blockingValue.isReady()) {
            // The wait is skipped if a callback already finished before this check.
            blockingValue.await();
        }
        return blockingValue.getValue();
    }

    /**
     * pageSize must be positive. With 0, itemCount stays 0, and the loop ends only when the
     * reported total is 0 or less.
     */
    public static List<DeviceSummary> listSubDevices(String deviceId, int pageSize) {
        List<DeviceSummary> list = null;
        int nextPage = 1;
        int itemCount = 0;
        int reportedCount = Integer.MAX_VALUE;
        list = new ArrayList<DeviceSummary>();
        SubDeviceListResponse response = null;
        // request pages until the reported total is reached
        while (itemCount < reportedCount) {
            response = fetchSubDevicePage(deviceId, nextPage, pageSize);
            // Any failed page drops everything collected so far and makes the method return null.
            if (response == null) {
                list = null;
                break;
            }
            List<DeviceSummary> fetchedList = null;
            if ((fetchedList = response.getDeviceList()) != null) {
                for (DeviceSummary deviceSummary : fetchedList) {
                    list.add(deviceSummary);
                }
            }
            reportedCount = response.getTotal();
            // With pageSize 64 and a total of 100, page 1 gives 64 and page 2 gives 128, so two
            // requests are made.
            itemCount = nextPage * pageSize;
            ++nextPage;
        }
        return list;
    }

}
