package com.zennetra.picamera.iotclient.garden;

import android.util.Log;

import com.zennetra.picamera.aliiot.AliDeviceInfo;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.iotclient.IOTCallback;
import com.zennetra.picamera.iotclient.IOTRequest;
import com.zennetra.picamera.iotclient.IOTRequestHelper;
import com.zennetra.picamera.iotclient.IOTResponse;
import com.zennetra.picamera.iotdevice.CallbackSyncHelper;
import com.zennetra.picamera.iotrequest.user.ListBindingByAccountRequestInfo;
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
    public static List<AliDeviceInfo> requestDeviceList() {
        // Collects every bound device, 30 per page, one request at a time. Returns null rather
        // than a partial list if any page fails, so null means failure and an empty list means no
        // devices.
        List<AliDeviceInfo> devices = new ArrayList<>();
        // Starting at Integer.MAX_VALUE makes the first page always go out; after that the
        // server's total decides.
        int total = Integer.MAX_VALUE;
        int pageSize = 30;
        int pageNo = 1;
        // (pageNo - 1) * pageSize is the offset of the next page. With a total of 65, offsets 0,
        // 30 and 60 are fetched; then 90 >= 65 stops after three pages.
        while ((pageNo - 1) * pageSize < total) {
            ListBindingByAccountRequestInfo request = new ListBindingByAccountRequestInfo();
            request.setPageNo(pageNo);
            request.setPageSize(pageSize);
            ListBindingByAccountResponseInfo response = requestDeviceList(request);
            if (response == null) {
                Log.w(TAG, "List<Device> requestDeviceList(isSubDevice): request failed.");
                return null;
            }
            if (response.getDeviceInfoList() != null) {
                for (AliDeviceInfo device : response.getDeviceInfoList()){
                    devices.add(device);
                    // Product info is fetched for each device, but the list is returned without
                    // waiting for it, and only errors are printed.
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
            // The total is re-read from every page, so a changed count moves the stop point.
            total = response.getTotal();
            pageNo++;
        }
        return devices;
    }

    /**
     * Sends one page request and waits for its callback. Failure, timeout or a reply without data
     * all give null.
     */
    private static ListBindingByAccountResponseInfo requestDeviceList(ListBindingByAccountRequestInfo requestInfo) {
        final CallbackSyncHelper<ListBindingByAccountResponseInfo> synchelper = new CallbackSyncHelper<>();
        IOTRequestHelper<ListBindingByAccountRequestInfo> request = new IOTRequestHelper<>();
        request.setRequestInfo(requestInfo);
        request.send(new IOTCallback<ListBindingByAccountRequestInfo, ListBindingByAccountResponseInfo>() {

            @Override
            public Class<ListBindingByAccountResponseInfo> getDataType() {
                return ListBindingByAccountResponseInfo.class;
            }

            @Override
            public void onFailed(IOTRequest<ListBindingByAccountRequestInfo> request, Exception e) {
                e.printStackTrace();
                synchelper.setComplete(true);
                synchelper.signalAll();
            }

            @Override
            public void onResponse(IOTRequest<ListBindingByAccountRequestInfo> request, IOTResponse<ListBindingByAccountResponseInfo> response) {
                synchelper.setData(response.getData());
                synchelper.setComplete(true);
                synchelper.signalAll();
            }

            @Override
            public void onTimeout(IOTRequest<ListBindingByAccountRequestInfo> request) {
                synchelper.setComplete(true);
                synchelper.signalAll();
            }

            // Callbacks are not posted to the main thread, so completion does not depend on a
            // thread the caller may be holding in await.
            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });

        // The callback may already have run by this point. Checking completion first avoids
        // waiting for a signal that was already sent.
        if (!synchelper.isComplete()) {
            synchelper.await();
        }
        return synchelper.getData();
    }
}
