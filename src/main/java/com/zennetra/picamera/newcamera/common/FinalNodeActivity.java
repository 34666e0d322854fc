/*
 * Drives the last stage of device setup: finding the configured device through local discovery and
 * binding it to the user's account, with timers for a timeout and a visible countdown. Subclasses
 * set setupInfo and override the empty hooks. startDiscovery reports devices matching setupInfo's
 * product key and device name to onDeviceDiscovered, bindDevice binds with a discovered device's
 * token, and startBindByTimeWindow repeatedly asks the cloud to bind by product key and name
 * alone. Every timer and retry goes through the one MessageHandler, whose messages are ignored
 * unless the screen is started and are all dropped in onStop. bindingInProgress makes the poll
 * wait while a token bind is outstanding.
 */
package com.zennetra.picamera.newcamera.common;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.cloud.request.BindRequest;
import com.zennetra.picamera.cloud.request.DeviceBindRequest;
import com.zennetra.picamera.device.DiscoveryTypes;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.login.model.LocalTimeZone2;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.LoadingView;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 发现设备并请求设备绑定的公共基类
 */
public abstract class FinalNodeActivity extends BaseActivity implements MessageHandler.HandlerCallback {

    /**
     * The what codes run from 1001 to 1004 (timeout, countdown, 1003, retry) so each is distinct;
     * handleMessage has no case for 1003, which would only reach the warning log.
     */
    public static final int MSG_TIMEOUT = 1001;
    public static final int MSG_COUNTDOWN = MSG_TIMEOUT + 1;

    /**
     * Delay before re-polling after a deferred start, a timeout, or a reply with an unhandled
     * error code; request failures retry after 1000 ms instead.
     */
    public static final int RETRY_DELAY_MS = 5000;

    /**
     * Reported through onTimeout until the poll receives a non-200 reply other than 2064.
     */
    public static final int DEFAULT_TIMEOUT_CODE = 101609;

    private static final String TAG = "FinalNodeActivity";

    /**
     * Read without null checks by discovery and by both bind paths, so a subclass must set it
     * before calling them.
     */
    protected SetupInfo setupInfo;
    /**
     * Delivers timeout, countdown and retry messages to handleMessage and runs posted handoffs;
     * onStop clears everything queued on it.
     */
    protected MessageHandler handler = new MessageHandler(this);
    /**
     * Seconds left, set by startCountdown and decremented once per tick.
     */
    private int countdown;
    /**
     * Together with lastErrorMsg, holds the latest code and message the poll received, so a later
     * timeout can report why binding had not succeeded.
     */
    private int lastErrorCode = DEFAULT_TIMEOUT_CODE;
    private String lastErrorMsg = "GET_LOCAL_TIMEOUT";
    /**
     * True from the start of bindDevice until its reply, failure or timeout; startBindByTimeWindow
     * tests it under lock.
     */
    private boolean bindingInProgress = false;
    private final Object lock = new Object();
    protected LoadingView loadingView;
    public static final int MSG_RESERVED_1003 = MSG_COUNTDOWN + 1;
    public static final int MSG_RETRY_BIND = MSG_RESERVED_1003 + 1;

    /**
     * Used in test mode. It refreshes the device list and sets the device time zone before handing
     * the id to onDeviceDataReceived. If loading fails, the handoff still happens, without the
     * time zone.
     */
    private void requestDeviceList(final String deviceId) {
        DeviceLoader.getInstance().requestDeviceList(new DeviceLoader.TaskCallback() {
            @Override
            public void onSuccess() {
                Logger.info(TAG, "requestDeviceList, onLoadedSuccess");
                // The time zone is set before the handoff, and setTimeZone can block this callback
                // until the device answers. The handoff is posted through handler, so it is
                // dropped if onStop clears the handler first.
                setTimeZone(deviceId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceDataReceived(deviceId);
                    }
                });
            }

            @Override
            public void onError() {
                Logger.warn(TAG, "requestDeviceList, onLoadedFailure");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the id is still handed over, with no time zone set.
                        onDeviceDataReceived(deviceId);
                    }
                });
            }

            @Override
            public void onNext() {

            }

        });
    }

    /**
     * 从本地读取设备信息，然后调用设备端接口
     */
    final void setTimeZone(@NonNull String deviceId) {
        // Returns without contacting the device when the camera is unknown, no IotDevice can be
        // made, the device does not implement DeviceProperties, or no time zone is available.
        Logger.debug(TAG, "setTimeZone:" + deviceId);
        App app = App.getInstance();
        CameraInfo camera = app.getDeviceStore().findCamera(deviceId);
        if (camera == null) {
            Logger.warn(TAG, "camera is null:" + deviceId);
            return;
        }
        IotDevice iotDevice = IotDeviceFactory.createDevice(camera);
        if (iotDevice == null) {
            Logger.warn(TAG, "iotDevice is null");
            return;
        }
        if (iotDevice instanceof DeviceProperties) {
            final LocalTimeZone localTimeZone = buildLocalTimeZone();
            if (localTimeZone == null) {
                return;
            }
            // The latch holds the caller until deliverResult runs, so the time zone is set before
            // requestDeviceList hands the id on.
            final CountDownLatch latch = new CountDownLatch(1);
            ((DeviceProperties) iotDevice).setTimeZone(localTimeZone, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.info(TAG, "set timezone:" + panelResponse);
                    latch.countDown();
                }

                @Override
                public boolean isPostToMainThread() {
                    // Results are not posted to the main thread, so the countdown of the latch
                    // does not depend on a thread the waiting caller might be blocking.
                    return false;
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the first entry of the region's time zone list into a LocalTimeZone and ignores the
     * other entries; returns null when the list is null or empty.
     */
    private LocalTimeZone buildLocalTimeZone() {
        App app = App.getInstance();
        List<LocalTimeZone2> localTimeZones = app.getRegionInfo().getTimeZoneList();
        LocalTimeZone localTimeZone;
        if (localTimeZones != null && !localTimeZones.isEmpty()) {
            localTimeZone = new LocalTimeZone();
            localTimeZone.setId(localTimeZones.get(0).getId());
            localTimeZone.setNameChn(localTimeZones.get(0).getNameChn());
            localTimeZone.setNameEng(localTimeZones.get(0).getNameEng());
            localTimeZone.setOffset(localTimeZones.get(0).getOffset());
        } else {
            Logger.error(TAG, "timezone list is empty!");
            localTimeZone = null;
        }
        Logger.debug(TAG, "timeZone:" + localTimeZone);
        return localTimeZone;
    }

    protected void onDeviceDataReceived(String deviceId) {

    }

    protected void onTimeout(int errorCode, String msg) {
        // 绑定超时
    }

    protected void onBindFailed(int errorCode, String msg) {
        // 设备绑定失败
    }

    protected void onDeviceDiscovered(DeviceInfo deviceInfo) {
        // 发现设备
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops every message while the screen is not started, so a timeout or retry that comes
        // due then is lost rather than delayed.
        if (!isStartedState()) {
            return;
        }
        switch (msg.what) {
            case MSG_TIMEOUT:
                onTimeout(lastErrorCode, lastErrorMsg);
                break;
            case MSG_COUNTDOWN:
                // The current value is passed and then decremented, and the tick re-posts itself
                // each second with no end case. It stops only when removed by startCountdown or
                // onStop, so it continues past zero.
                onCountdown(countdown--);
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                break;
            case MSG_RETRY_BIND:
                // Reached after a delay set by the poll or by a deferred start.
                startBindByTimeWindow();
                break;
            default:
                Logger.warn(TAG, "handleMessage un handle what: " + msg.what);
                break;
        }
    }

    protected void onCountdown(int countdown) {

    }

    /**
     * timeout is in milliseconds, and removing pending messages first restarts both timers instead
     * of stacking them. startCountdown(60000) schedules MSG_TIMEOUT in 60 s and sets countdown to
     * 60, so onCountdown receives 60 at once, then 59, 58 and so on each second. Integer division
     * drops any part of a second: 59500 gives 59.
     */
    public void startCountdown(int timeout) {
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeout);
        countdown = timeout / 1000;
        handler.removeMessages(MSG_COUNTDOWN);
        handler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    /**
     * 使用发现到的设备token请求绑定
     */
    public void bindDevice(DeviceInfo info) {
        // Marked under lock before the request, so a poll starting meanwhile defers by
        // RETRY_DELAY_MS instead of sending a second bind.
        synchronized (lock) {
            bindingInProgress = true;
        }
        IoTRequestHelper<DeviceBindRequest> helper = new IoTRequestHelper<>();
        DeviceBindRequest deviceBindRequest = new DeviceBindRequest();
        deviceBindRequest.setProductKey(setupInfo.getProductKey());
        deviceBindRequest.setDeviceName(setupInfo.getDeviceName());
        // Binds by product key and name from setupInfo plus the token carried by the discovered
        // DeviceInfo.
        deviceBindRequest.setToken(info.token);
        helper.setRequestInfo(deviceBindRequest)
                .send(new ResponseCallback<DeviceBindRequest, String>() {
                    // Results come on the main thread, as the time-window poll's do: when both
                    // binds succeed, the second sees the screen finishing and opens no second
                    // naming screen.
                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<String> getDataType() {
                        return String.class;
                    }

                    @Override
                    public void onSuccess3(ApiRequest<DeviceBindRequest> request, IoTResponse2<String> response) {
                        // A non-200 code goes straight to onBindFailed. On 200 the response data
                        // is the device id passed to onDeviceDataReceived, after a device list
                        // refresh and a time zone set in test mode.
                        if (response.getCode() != 200) {
                            onBindFailed(response.getCode(), response.getLocalizedMsg());
                        } else {
                            if (PicameraUtils.isTestMode()) {
                                requestDeviceList(response.getData());
                            } else {
                                onDeviceDataReceived(response.getData());
                            }
                        }
                        bindingInProgress = false;
                    }

                    @Override
                    public void onFailure2(ApiRequest<DeviceBindRequest> apiRequest, Exception e) {
                        failWithUnknownError();
                        bindingInProgress = false;
                    }

                    @Override
                    public void onTimeout(ApiRequest<DeviceBindRequest> request) {
                        // A timeout only clears the flag, and no hook is called.
                        bindingInProgress = false;
                    }
                });
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    /**
     * 停止计时
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every pending message and posted runnable, which ends the
        // countdown, the timeout, any scheduled poll retry and any pending handoff from
        // requestDeviceList.
        handler.removeCallbacksAndMessages(null);
    }

    public int getCountdown() {
        return countdown;
    }

    protected void gotoBindingFailed() {
        // Opens the failure screen with code 603 and the timeout text, reporting it through
        // startWithSetupInfo, then closes this screen.
        Logger.debug(TAG, "gotoBindingFailed: " + setupInfo);
        BindFailedActivity.startWithSetupInfo(this, setupInfo, BindFailedActivity.DEFAULT_ERROR_CODE,
                getString(R.string.timeout));
        finish();
    }

    /**
     * 未知原因导致的绑定失败
     */
    protected void failWithUnknownError() {
        onBindFailed(BindFailedActivity.DEFAULT_ERROR_CODE, "UNKNOWN_ERROR");
    }

    /**
     * Same value as BindFailedActivity.DEFAULT_ERROR_CODE, which failWithUnknownError uses.
     */
    public static final int DEFAULT_ERROR_CODE = 603;

    public void startBindByTimeWindow() {
        // Polls until a 200 reply, a 2064 reply, or the handler is cleared; every other outcome
        // schedules MSG_RETRY_BIND, which calls this method again.
        Logger.debug(TAG, "startBindByTimeWindow: ");
        synchronized (lock) {
            // While bindDevice is outstanding, nothing is sent now and the retry is re-posted for
            // 5000 ms later.
            if (bindingInProgress) {
                handler.sendEmptyMessageDelayed(MSG_RETRY_BIND, RETRY_DELAY_MS);
                return;
            }
        }

        String productKey = setupInfo.getProductKey();
        String deviceName = setupInfo.getDeviceName();

        IoTRequestHelper<BindRequest> helper = new IoTRequestHelper<>();
        BindRequest req = new BindRequest();
        req.setProductKey(productKey);
        req.setDeviceName(deviceName);
        // Unlike bindDevice, the request carries no token, and each attempt is capped at 5000 ms.
        helper.setRequestInfo(req)
                .setTimeout(5000)
                .send(new ResponseCallback<BindRequest, String>() {

                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<String> getDataType() {
                        return String.class;
                    }

                    @Override
                    public void onSuccess3(ApiRequest<BindRequest> request, IoTResponse2<String> response) {
                        if (response.getCode() == 200) {
                            if (PicameraUtils.isTestMode()) {
                                requestDeviceList(response.getData());
                            } else {
                                onDeviceDataReceived(response.getData());
                            }
                        } else {
                            // Code 2064 stops polling and goes to onBindFailed; any other code is
                            // recorded for onTimeout and retried after 5 s. For example, a reply
                            // with code 6608 sets lastErrorCode to 6608, and if MSG_TIMEOUT fires
                            // before a later success, onTimeout receives 6608 and its message.
                            if (response.getCode() == 2064) {
                                onBindFailed(response.getCode(), response.getLocalizedMsg());
                            } else {
                                lastErrorCode = response.getCode();
                                lastErrorMsg = response.getLocalizedMsg();
                                handler.sendEmptyMessageDelayed(MSG_RETRY_BIND, RETRY_DELAY_MS);
                            }
                        }
                    }

                    @Override
                    public void onFailure2(ApiRequest<BindRequest> apiRequest, Exception e) {
                        // A failed request is retried sooner, after one second, and leaves
                        // lastErrorCode unchanged.
                        handler.sendEmptyMessageDelayed(MSG_RETRY_BIND, 1000);
                    }

                    @Override
                    public void onTimeout(ApiRequest<BindRequest> request) {
                        handler.sendEmptyMessageDelayed(MSG_RETRY_BIND, RETRY_DELAY_MS);
                    }
                });
    }

    @Override
    protected void setBackButtonId(@IdRes int id) {
        super.setBackButtonId(id);
    }

    public void startDiscovery() {
        int result = 0;
        // Android 12 and later need the BLUETOOTH_SCAN permission. Only a result of 0 starts
        // discovery, and below Android 12 the result stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            result = PermissionUtils.requestIfNeeded(this,
                    Manifest.permission.BLUETOOTH_SCAN);
            Logger.info(TAG, "startDiscoveryDevice requestCode:" + result);
        }
        Logger.info(TAG, "startDiscoveryDevice:" + result);
        if (result == 0) {
            EnumSet<DiscoveryType> discoveryTypes = DiscoveryTypes.defaultTypes();
            LocalDeviceMgr.getInstance().startDiscovery(FinalNodeActivity.this,
                    discoveryTypes, null, new IDeviceDiscoveryListener() {
                        @Override
                        public void onDeviceFound(DiscoveryType type, List<DeviceInfo> deviceInfoList) {
                            Logger.debug(TAG, "onDeviceFound: " + JSON.toJSONString(deviceInfoList));
                            // Each found device is checked against setupInfo. Only one whose
                            // device name and product key both match reaches onDeviceDiscovered,
                            // and it can be reported again on later callbacks.
                            for (DeviceInfo deviceInfo : deviceInfoList) {
                                // 判断设备名和产品key是否匹配
                                if (TextUtils.equals(deviceInfo.deviceName, setupInfo.getDeviceName())
                                        && TextUtils.equals(deviceInfo.productKey, setupInfo.getProductKey())) {
                                    onDeviceDiscovered(deviceInfo);
                                }
                            }
                        }
                    });
        }
    }

    protected void stopDiscovery() {
        LocalDeviceMgr.getInstance().stopDiscovery();
        // Clearing disposes the activity's current subscriptions while leaving compositeDisposable
        // usable for new ones.
        compositeDisposable.clear();
    }
}
