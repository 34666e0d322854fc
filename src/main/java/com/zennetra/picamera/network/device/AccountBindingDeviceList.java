/*
 * Fetches every device bound to the current account by paging through an IoT device-list request
 * and making the calling thread wait for each page. fetchAccountBindingDevice sends one request
 * through IoTRequestHelper and waits on a BlockingValue. The callback fills that value on success
 * and only releases the wait on timeout or failure. listAccountBindingDevices calls it again and
 * again with 100-item pages, starting at page 1, until the server's reported total is covered. It
 * also asks ProductInfoManager to fetch product info for any device that lacks it.
 */
package com.zennetra.picamera.network.device;

import android.annotation.SuppressLint;
import android.util.Log;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.BlockingValue;
import com.zennetra.picamera.request.params.DeviceListRequest;
import com.zennetra.picamera.response.device.DeviceListResponse;
import com.zennetra.picamera.utils.ProductInfoManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("LongLogTag")
public class AccountBindingDeviceList {
    private static final String TAG = "ListAccountBindingDevice";

    /**
     * Sends one page request and returns its data, or no value when the request times out or
     * fails. The BlockingValue is the only state that the calling thread and the callback share.
     */
    public static DeviceListResponse fetchAccountBindingDevice(DeviceListRequest request) {
        BlockingValue<DeviceListResponse> blockingValue = new BlockingValue<>();
        IoTRequestHelper<DeviceListRequest> helper = new IoTRequestHelper<>();
        helper.setRequestInfo(request).send(new ResponseCallback<DeviceListRequest, DeviceListResponse>() {

            @Override
            public boolean isPostToMainThread() {
                // The callbacks below only touch blockingValue, so they do not need to run on the
                // main thread.
                return false;
            }

            @Override
            public Class<DeviceListResponse> getDataType() {
                return DeviceListResponse.class;
            }

            @Override
            public void onTimeout(ApiRequest<DeviceListRequest> iotRequest) {
                // A timeout marks the wait as finished without setting a value, so the caller gets
                // no page data.
                blockingValue.setReady(true);
                blockingValue.signalAll();

            }

            @Override
            public void onSuccess3(ApiRequest<DeviceListRequest> iotRequest2, IoTResponse2<DeviceListResponse> ioTResponse2) {
                blockingValue.setValue(ioTResponse2.getData());
                // The value is stored before ready is set and waiters are signalled, so a woken
                // caller reads the response data.
                blockingValue.setReady(true);
                blockingValue.signalAll();
            }

            @Override
            public void onFailure2(ApiRequest<DeviceListRequest> iotRequest2, Exception e) {
                // A failure is handled like a timeout after printing the stack trace: no value is
                // set and the wait is released.
                e.printStackTrace();
                blockingValue.setReady(true);
                blockingValue.signalAll();
            }
        });

        // wait until the asynchronous request has finished
        if (!blockingValue.isReady()) {
            // The wait is skipped when a callback already marked the value ready before this
            // check.
            blockingValue.await();
        }
        return blockingValue.getValue();
    }

    /**
     * Returns all bound devices in one list. If any page request returns no data, it returns null
     * and discards the pages already collected.
     */
    public static List<DeviceInfo2> listAccountBindingDevices() {
        List<DeviceInfo2> list = null;
        int nextPage = 1;
        int itemCount = 0;
        // Starting at Integer.MAX_VALUE makes sure the first page is requested before the real
        // total is known.
        int reportedCount = Integer.MAX_VALUE;
        list = new ArrayList<DeviceInfo2>();
        DeviceListRequest request = null;
        DeviceListResponse response = null;
        // request pages of 100 until the reported total is reached
        while (itemCount < reportedCount) {
            request = new DeviceListRequest();
            request.setPageNo(nextPage);
            request.setPageSize(100);
            response = fetchAccountBindingDevice(request);
            if (response == null) {
                Log.w(TAG, "List<Device> requestDeviceList(isSubDevice): request failed.");
                list = null;
                break;
            }
            List<DeviceInfo2> fetchedList = null;
            // A page with a null device list adds nothing but still advances the counters below.
            if ((fetchedList = response.getDevices()) != null) {
                for (DeviceInfo2 deviceInfo2 : fetchedList) {
                    if (!deviceInfo2.hasProductInfo()) {
                        //获取设备模型
                        String productKey = deviceInfo2.getProductKey();
                        String deviceName = deviceInfo2.getDeviceName();
                        Logger.debug(TAG, "retrieveProductInfo:" + deviceName);
                        // The product info result is not read here. The device is added to the
                        // list whether this fetch succeeds or fails, and errors are only printed.
                        ProductInfoManager.getInstance().fetchProductInfo(productKey, deviceName, false)
                                .subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onSuccess(ApiResult<ProductInfo> value) {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                    }
                                });
                    }

                    Log.w(TAG, "AliDeviceInfo:" + deviceInfo2.getDeviceName() + " , iotId:" + deviceInfo2.getIotId());

                    list.add(deviceInfo2);
                }
            }
            // The total comes from the latest response, so a total that changes on the server
            // between pages moves the stop point.
            reportedCount = response.getTotal();
            // itemCount counts page capacity, not devices received. With a total of 250, pages 1,
            // 2 and 3 give 100, 200 and 300, so the loop stops after the third request. A total of
            // 0 stops it after the first request.
            itemCount = nextPage * 100;
            ++nextPage;
        }//while
        return list;
    }
}
