/*
 * Collects every device bound to the account by requesting pages of 30 and waiting for each page
 * in turn. The public method drives the paging loop. The private helper sends one
 * DeviceListRequest through IOTRequestHelper and waits on a CallbackSyncHelper until a response,
 * failure or timeout callback marks it complete. Each collected device also starts a product-info
 * lookup whose result is not used here.
 */
package com.zennetra.picamera.iotclient.garden;

import android.util.Log;

import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.iotclient.IOTCallback;
import com.zennetra.picamera.iotclient.IOTRequest;
import com.zennetra.picamera.iotclient.IOTRequestHelper;
import com.zennetra.picamera.iotclient.IOTResponse;
import com.zennetra.picamera.iotdevice.CallbackSyncHelper;
import com.zennetra.picamera.request.params.DeviceListRequest;
import com.zennetra.picamera.response.device.DeviceListResponse;
import com.zennetra.picamera.rxjava.RxResponse;
import com.zennetra.picamera.utils.ProductInfoManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ListAccountBindingDevice {
    private static final String TAG = "ListAccountBindingDevice";
    public ListAccountBindingDevice() {
    }

    /** 获取设备列表 */
    public static List<DeviceInfo2> requestDeviceList() {
        List<DeviceInfo2> devices = new ArrayList<>();
        // Starting at Integer.MAX_VALUE makes the first pass always run, since the real total is
        // only known once the first page arrives.
        int total = Integer.MAX_VALUE;
        int pageSize = 30;
        int pageNo = 1;
        // Continues while the items already requested are fewer than the total: with total 65 and
        // pageSize 30, pages 1, 2 and 3 are fetched (offsets 0, 30 and 60), then 90 < 65 fails and
        // the loop stops.
        while ((pageNo - 1) * pageSize < total) {
            DeviceListRequest request = new DeviceListRequest();
            request.setPageNo(pageNo);
            request.setPageSize(pageSize);
            DeviceListResponse response = requestDeviceList(request);
            // One missing page discards the devices gathered so far, so callers get either every
            // page or null.
            if (response == null) {
                Log.w(TAG, "List<Device> requestDeviceList(isSubDevice): request failed.");
                return null;
            }
            if (response.getDevices() != null) {
                for (DeviceInfo2 device : response.getDevices()){
                    devices.add(device);
                    // The lookup is passed false as its second argument; onSuccess ignores the
                    // result and onError only prints it, so nothing here reads what the lookup
                    // returns.
                    ProductInfoManager.getInstance().retrieveProductInfo(device.getProductKey(), false).subscribe(new SingleObserver<RxResponse<ProductInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(RxResponse<ProductInfo> productInfoRxResponse) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });;
                }
            }
            // The total is reread from every page, so the stopping point follows the latest count
            // reported.
            total = response.getTotal();
            pageNo++;
        }
        return devices;
    }

    /**
     * Turns the callback into a return value: every callback marks the helper complete and signals
     * it, but only onResponse stores data, so failure and timeout leave the data unset.
     */
    private static DeviceListResponse requestDeviceList(DeviceListRequest requestInfo) {
        final CallbackSyncHelper<DeviceListResponse> synchelper = new CallbackSyncHelper<>();
        IOTRequestHelper<DeviceListRequest> request = new IOTRequestHelper<>();
        request.setRequestInfo(requestInfo);
        request.send(new IOTCallback<DeviceListRequest, DeviceListResponse>() {

            @Override
            public Class<DeviceListResponse> getDataType() {
                return DeviceListResponse.class;
            }

            @Override
            public void onFailed(IOTRequest<DeviceListRequest> request, Exception e) {
                e.printStackTrace();
                synchelper.setComplete(true);
                synchelper.signalAll();
            }

            @Override
            public void onResponse(IOTRequest<DeviceListRequest> request, IOTResponse<DeviceListResponse> response) {
                synchelper.setData(response.getData());
                synchelper.setComplete(true);
                synchelper.signalAll();
            }

            @Override
            public void onTimeout(IOTRequest<DeviceListRequest> request) {
                synchelper.setComplete(true);
                synchelper.signalAll();
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });

        // Checking completion first covers a callback that already ran during send, so the wait is
        // skipped when there is nothing left to wait for.
        if (!synchelper.isComplete()) {
            synchelper.await();
        }
        return synchelper.getData();
    }
}
