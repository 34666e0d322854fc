/*
 * Asks the OTA server whether a newer firmware exists for a camera. checkUpgrade first has the IoT
 * device query its firmware version, and in every case (success, failure, or no device) goes on to
 * checkStoredVersion. That step reads the version from the camera's device info, reports each step
 * to the callback and sends a signed Base64 request on an IO thread. It then maps the answer code,
 * on the main thread, either to onResult plus onSuccess or to onMessage plus onFailure.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ota.OtaCheckRequest;
import com.zennetra.picamera.ota.model.ResponseData;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.FirmwarePackage;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.skyhttp.model.UpgradeWrapper;
import com.zennetra.picamera.upgrade.model.UpgradeInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the OTA server whether a newer firmware exists for a camera, giving the camera's current
 * firmware version (read from the cloud first). Answers come on the main thread.
 */
public class UpgradeChecker {
    private static final String OTA_SIGN_KEY = "OTA_SIGN_KEY_PLACEHOLDER";
    /** OTA answer codes: 0 an upgrade is offered, 1 the firmware is the latest. */
    private static final int CODE_UPGRADE = 0;
    /**
     * Any other code, and a code 0 that carries no firmware data, ends in onMessage with the
     * server's text, followed by onFailure.
     */
    private static final int CODE_LATEST = 1;

    /**
     * Progress and result of a check. Screens implement the steps they show; every step has an
     * empty default, and onResult and onSuccess both receive the result.
     */
    public interface UpgradeCallback {
        /**
         * Order in a run: onStart, onCurrentVersion, onVersion, onDebugInfo, then one ending pair.
         * onFailure comes alone when the camera has no device info.
         */
        default void onStart(String iotId) {
        }

        default void onCurrentVersion(String currentVersion) {
        }

        default void onVersion(String version) {
        }

        default void onMessage(String message) {
        }

        default void onDebugInfo(String debugInfo) {
        }

        default void onResult(boolean hasNew, UpgradeInfo info, UpgradeResponse response, ResponseData responseData) {
        }

        default void onSuccess(boolean hasNew, UpgradeInfo info, UpgradeResponse response, ResponseData responseData) {
        }

        default void onFailure() {
        }
    }

    public static void check(CameraInfo cameraInfo, UpgradeCallback callback) {
        checkUpgrade(cameraInfo, callback);
    }

    public static void checkUpgrade(CameraInfo cameraInfo, final UpgradeCallback callback) {
        // When no IoT device can be built for this camera, the query is skipped and the stored
        // version is used as it stands.
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        if (device == null) {
            checkStoredVersion(cameraInfo, callback);
            return;
        }
        // the version the camera runs now, as the cloud has it (an installed upgrade changes it)
        device.queryFirmwareVersion(new DeviceProperties.ExtendedCallback() {
            @Override
            public void onSuccess(int code) {
                // Success and failure both go on with the version held in the camera's device
                // info; the code is not looked at.
                checkStoredVersion(cameraInfo, callback);
            }

            @Override
            public void onFailed() {
                checkStoredVersion(cameraInfo, callback);
            }
        });
    }

    private static void checkStoredVersion(CameraInfo cameraInfo, final UpgradeCallback callback) {
        // A null camera, or one without device info, fails before any progress step is reported.
        DeviceInfo2 deviceInfo = cameraInfo == null ? null : cameraInfo.getAliDeviceInfo();
        if (deviceInfo == null) {
            callback.onFailure();
            return;
        }
        callback.onStart(cameraInfo.getDeviceIotId());
        final String currentVersion = deviceInfo.getFirmwareVersion();
        callback.onCurrentVersion(currentVersion);
        callback.onVersion(currentVersion);

        OtaCheckRequest request = new OtaCheckRequest();
        request.setHwVersion(currentVersion);
        request.setSn(deviceInfo.getDeviceName());
        request.setDeviceIdentity(deviceInfo.getProductKey());
        String requestJson = new Gson().toJson(request);
        // DEFAULT flags wrap lines and end the text with a newline. The signature is computed over
        // this exact string, so the signed text and the body sent must stay identical.
        String requestBase64 = Base64.encodeToString(requestJson.getBytes(), Base64.DEFAULT);
        String sign = SignUtils.sign(requestBase64, OTA_SIGN_KEY);
        // Gets the plain JSON, not the encoded form.
        callback.onDebugInfo(requestJson);

        // The request runs on an IO thread and every callback runs on the main thread.
        RetrofitProvider.getOtaApi()
                .checkUpgrade(sign, requestBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpgradeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(UpgradeResponse response) {
                        if (response.getCode() == CODE_UPGRADE) {
                            UpgradeWrapper data = response.getData();
                            FirmwarePackage firmware = data == null ? null : data.getUpgradeInfo();
                            if (firmware == null) {
                                callback.onMessage(response.getMsg());
                                callback.onFailure();
                                return;
                            }
                            String description = PicameraUtils.isChineseLocale()
                                    ? firmware.getPkgCnDesc() : firmware.getPkgEnDesc();
                            UpgradeInfo info = new UpgradeInfo(firmware.getFirmwareVersion(), description);
                            // A code 0 counts as new only when the offered version differs from
                            // the current one: current 1.2.0 and offered 1.2.0 give hasNew false,
                            // with info still filled in.
                            boolean hasNew = !TextUtils.equals(currentVersion, firmware.getFirmwareVersion());
                            callback.onResult(hasNew, info, response, null);
                            callback.onSuccess(hasNew, info, response, null);
                        } else if (response.getCode() == CODE_LATEST) {
                            // Already the latest: hasNew is false and there is no info.
                            callback.onResult(false, null, response, null);
                            callback.onSuccess(false, null, response, null);
                        } else {
                            callback.onMessage(response.getMsg());
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // valueOf turns a null message into the text "null" instead of passing
                        // null on.
                        callback.onMessage(String.valueOf(e.getMessage()));
                        callback.onFailure();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
