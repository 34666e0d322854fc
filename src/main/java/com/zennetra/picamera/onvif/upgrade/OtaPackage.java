/*
 * Asks a remote service whether an ONVIF device has newer firmware, and manages the downloaded
 * package file. queryDeviceInfo looks up the device record by serial number and builds an
 * OtaCheckRequest from that record and the device's current firmware version. It then hands the
 * request to queryNewVersion, which sends it as signed Base64 JSON and reports through the
 * UpgradeCallback whether the offered firmware differs from the current one. Both network calls
 * run on the io scheduler and deliver their results on the main thread. Packages are cached under
 * the app's external cache dir in an "ota" folder with the MD5 as file name, so the three file
 * methods must be given the same MD5 text to agree on one file.
 */
package com.zennetra.picamera.onvif.upgrade;

import com.zennetra.picamera.ServerSetting;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.Md5Utils;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.ota.OtaCheckRequest;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.DeviceDetail;
import com.zennetra.picamera.skyhttp.model.DeviceDetailResponse;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.skyhttp.model.UpgradeWrapper;
import com.zennetra.picamera.uploadlog.util.FileSaver;
import com.zennetra.picamera.utils.SignUtils;
import com.zennetra.picamera.utils.UpgradeChecker;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

final public class OtaPackage {
    private final static String TAG = "b";
    private static final String OTA_DIR = "ota";

    /**
     * Requires device information with a non-empty serial number; without it the callback fails at
     * once and no request is made. Every later branch either calls callback.onFailure or hands off
     * to queryNewVersion, which then gives the final answer.
     */
    static void queryDeviceInfo(OnvifDevice device, UpgradeChecker.UpgradeCallback callback) {
        if (device.getInformation() == null ||
                TextUtils.isEmpty(device.getInformation().getSerialNumber())) {
            Logger.debug(TAG, "querySkyOttCurrentInfo: miss device information.");
            callback.onFailure();
            return;
        }

        //调用OTT接口查询换code
        RetrofitProvider.getOtaApi()
                .findDeviceInfo(ServerSetting.url("https://ott.vendor.example/devicev2/publicInterface/findDeviceInfo")
                        , device.getInformation().getSerialNumber())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceDetailResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DeviceDetailResponse response) {
                        // A code of 0 is the only success value here; any other code, or a thrown
                        // network error in onError, is reported as a plain failure.
                        if (response.getCode() == 0) {
                            DeviceDetail detail = response.getData();
                            if (detail == null) {
                                Logger.error(TAG, "onNext: device current info get failure.");
                                callback.onFailure();
                                return;
                            }

                            // The check request is built from two sources: chipCode comes from the
                            // device number returned by the lookup, while hwVersion and sn come
                            // from the device's own information.
                            OtaCheckRequest request = new OtaCheckRequest();
                            //以下请求参数置空
                            request.setFirstReserved("");
                            request.setSecondReserved("");
                            request.setThirdReserved("");
                            request.setFourthReserved("");

                            //chipCode来源于上个接口返回结果
                            request.setChipCode(detail.getDeviceNo());
                            //hwVersion  目前传当前的固件号
                            request.setHwVersion(device.getInformation().getFirmwareVersion());
                            //sn为设备序列号
                            request.setSn(device.getInformation().getSerialNumber());
                            //devicePort，传1
                            request.setDevicePort("1");
                            //deviceIdentity，传1
                            request.setDeviceIdentity("1");

                            // The second request is started from inside this main-thread callback,
                            // so the two calls run strictly in sequence.
                            queryNewVersion(request, callback);
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void queryNewVersion(@NonNull OtaCheckRequest request, UpgradeChecker.UpgradeCallback callback) {
        // Serialized to JSON, then Base64 encoded with DEFAULT flags, so long payloads contain
        // line breaks. The signature covers exactly the Base64 text that is sent, so the two must
        // not be encoded separately.
        String requestJson = new Gson().toJson(request);
        String requestBase64 = Base64.encodeToString(requestJson.getBytes(), Base64.DEFAULT);
        String sign = SignUtils.sign(requestBase64, "OTA_SIGN_KEY_PLACEHOLDER");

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
                        if (response.getCode() == 0) {
                            UpgradeWrapper data = response.getData();

                            if (null == data || data.getUpgradeInfo() == null) {
                                Logger.error(TAG, "onNext: new ota version info get failure.");
                                callback.onFailure();
                                return;
                            }

                            // "New" only means the offered firmwareVersion text differs from the
                            // hwVersion that was sent, not that it is higher. For example, current
                            // "1.2.0" and offered "1.1.9" still give true. The whole response is
                            // passed on because later steps read the URL, MD5 and target version
                            // from it.
                            boolean hasNew = !TextUtils.equals(request.getHwVersion(), data.getUpgradeInfo().getFirmwareVersion());
                            callback.onResult(hasNew, null, response, null);
                        } else if (response.getCode() == 1) {
                            callback.onResult(false, null, null, null);
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * True only if the cached file exists and its computed MD5 equals packageMd5, ignoring case. A
     * partly written or damaged file with the right name returns false, so it will be downloaded
     * again. packageMd5 must not be null.
     */
    public static boolean hasLocalPackage(String packageMd5) {
        String path = getPackagePath(packageMd5);
        File file = new File(path);

        boolean hasPackage = file.exists() && file.isFile();
        if (hasPackage) {
            return TextUtils.equals(Md5Utils.getMd5(file).toLowerCase(), packageMd5.toLowerCase());
        }

        return false;
    }

    /**
     * Runs the download synchronously on the calling thread, so it must be called off the main
     * thread; UpgradeManager calls it from an io worker. It returns false for a non-2xx response,
     * an IOException, or when FileSaver reports failure. The MD5 is checked later by
     * hasLocalPackage before the file is sent.
     */
    public static boolean downloadPackage(String url, String packageMd5) {
        Logger.debug(TAG, "downloadPackage.");

        boolean success = false;
        try {
            Response<ResponseBody> response = RetrofitProvider.getObsApi().download(url).execute();
            if (!response.isSuccessful()) {
                Logger.error(TAG, "downloadPackage: ota package download failure.");
                return false;
            }

            String packagePath = getPackagePath(packageMd5);
            success = FileSaver.save(response.body(), packagePath);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.warn(TAG, "downloadPackage: " + e.getMessage());
        }
        return success;
    }

    /**
     * Example: an MD5 of "abc" maps to "<external cache dir>/ota/abc".
     */
    public static String getPackagePath(String packageMd5) {
        return App.getInstance().getExternalCacheDir()
                .getAbsolutePath() + File.separator + "ota" + File.separator + packageMd5;

    }
}
