/*
 * Scans QR codes from a live OpenCV camera preview or from a picked gallery image, and sends the
 * decoded text to a login, TV-box bind, share, friend, password-reset or device-bind flow. Frames
 * arrive through onCameraFrame. A 500 ms RxJava interval started by startRecognize crops the
 * current screen Mat to the scan frame, decodes it, checks brightness for the torch hint, and
 * hands the first result to handleScanResult. Serials that are scanned, typed or matched by the
 * pk/dn pattern go through queryDeviceNetwork, which chains device info, an owner check, product
 * info and network config, then opens the wired, wireless, cellular or flow-purchase path. The
 * volatile flags queryInProgress and bindRequesting stop repeated scan hits from starting
 * duplicate requests, and stopRecognize runs before each flow so the interval stops feeding
 * results. onStart asks for the camera and starts scanning; onStop disposes the scan and query
 * subscriptions and disables the camera.
 */
package com.zennetra.picamera.newcamera;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.bean.SkyDeviceInfo;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotapi.request.BindRequest;
import com.zennetra.picamera.iotapi.request.ShareRequest;
import com.zennetra.picamera.login.AuthLoginActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupWay;
import com.zennetra.picamera.newcamera.common.TvNamedDeviceActivity;
import com.zennetra.picamera.newcamera.account.AccountInfo;
import com.zennetra.picamera.newcamera.account.AccountListResp;
import com.zennetra.picamera.newcamera.wired.WiredDeviceBindActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrResetPwdActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.skyhttp.model.SimCardInfo2;
import com.zennetra.picamera.skyhttp.model.CardInfoResponse;
import com.zennetra.picamera.utils.AppConstants.CallMode;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.SoundManager;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.wxqrcode.DecodeConfig;
import com.zennetra.picamera.wxqrcode.WxQrcoder;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

import retrofit2.Response;

/**
 * 扫描添加设备，包含两种模式：
 * 1、输入扫描。即直接扫描设备二维码或输入设备sn号，进行网络请求，并进行设备绑定。
 * 2、相机扫描。即扫描其它设备中的二维码，进行二维码内容解析，并根据解析结果，进行相应的操作。
 */
public class ScanCamera2QRCodeActivity extends BaseActivity implements View.OnClickListener, CameraBridgeViewBase.CvCameraViewListener2 {

    private static final String TAG = ScanCamera2QRCodeActivity.class.getSimpleName();

    // 预览界面大小
    private static final int PREVIEW_WIDTH = 1920;
    private static final int PREVIEW_HEIGHT = 1080;

    // 亮度高亮颜色
    public static final int HIGHLIGHT_COLOR = 0xff3ffffc;

    private final int scanMode = 1;

    /**
     * Set to true after the first permission result, granted or not, so requestCameraPermission
     * never asks again while this activity instance lives.
     */
    private boolean permissionRequested = false;

    // 摄像头扫描区域
    private ScanQRCodeView scanView = null;
    // 摄像头实例化
    private ScanCameraView cameraView = null;

    // 打开闪光灯布局
    private View lampLightLayout = null;
    // 打开相册布局
    private View albumLayout = null;

    // 闪光灯提示文字
    private TextView flashHintView;
    // 手动输入布局
    private View manualInputView;
    /**
     * Tapping this view opens DeviceScannerActivity and finishes this screen.
     */
    private View manualAddView;
    // 加载中布局
    private LoadingView loadingView;

    // 扫描回调----即可以把图片保存为bitmap来处理也可以转换成Mat来处理
    private Mat lastImageMat;

    // 打开相册申请请求码
    private int pickRequestCode;
    // 手动输入申请请求码
    private int inputRequestCode;

    // 当前扫描的设备信息
    private SkyDeviceInfo deviceInfo;

    /**
     * Compiled in onCreate from "pk=(\w+?)&dn=(\w+?)$". Group 1 is the product key and group 2 the
     * device name. It is used with matches(), so the whole text must have this form, e.g.
     * "pk=abc&dn=xyz".
     */
    private Pattern bindPattern;

    // 闪光灯是否支持
    private boolean flashSupported;

    // 扫描监听
    private Disposable scanDisposable;
    // 请求设备信息监听
    private Disposable queryDisposable;

    // 闪光灯是否已打开
    private boolean flashOn;

    // 是否正在查询设备信息---防止多次请求
    private volatile boolean queryInProgress;

    // 是否绑定中---为了防止绑定过程中，又收到扫描的结果
    private volatile boolean bindRequesting;

    /**
     * Set in queryDeviceNetwork when the device info's meal plan equals "1". When it is true and
     * the device status is not 1, queryFlow checks the card's remaining flow before the wired
     * bind.
     */
    private boolean isMealPlan = false;

    /**
     * Taken from the device info in queryDeviceNetwork, with "IPC" when none is available.
     * showBuyFlowDialog passes it to the flow purchase page.
     */
    private String deviceType = "IPC";

    /**
     * 检查设备是否已被其他用户绑定
     */
    private ApiResult<SkyDeviceInfo> checkBindingUser(ApiResult<SkyDeviceInfo> apiResult, Response<AccountListResp> bindingUserRespInfoResponse) {
        // Mutates and returns the same apiResult. If any listed account has owned equal to "1",
        // the result fails with code 11007 and that account's phone as the message. A null or
        // empty list, or a list with no owner, means success. A null response, an HTTP failure or
        // a null body fails with the request-fail text. Code 11007 is later routed to
        // BindFailedActivity in queryDeviceNetwork.
        if (null != bindingUserRespInfoResponse && bindingUserRespInfoResponse.isSuccessful() && bindingUserRespInfoResponse.body() != null) {
            Logger.debug(TAG, "BindingUserRespInfo:" + bindingUserRespInfoResponse.body());

            List<AccountInfo> userInfoList = bindingUserRespInfoResponse.body().getData();

            if (userInfoList == null || userInfoList.isEmpty()) {
                apiResult.setSuccess(true);
            } else {
                boolean isFinded = false;
                for (AccountInfo userInfo : userInfoList) {
                    // Only the first owning account is reported; the loop stops there.
                    if (TextUtils.equals(userInfo.getOwned(), "1")) {
                        apiResult.setMessage(userInfo.getPhone());
                        apiResult.setCode(11007);
                        apiResult.setSuccess(false);
                        isFinded = true;
                        break;
                    }
                }
                if (!isFinded) {
                    apiResult.setSuccess(true);
                }
            }

        } else {
            apiResult.setSuccess(false);
            apiResult.setMessage(getString(R.string.request_fail));
        }

        return apiResult;
    }

    /**
     * 将传递过来的预览图片裁剪成仅包含扫描框的部分
     *
     * @param mat 原图
     * @return 裁剪后的图片
     */
    private Mat cropToScanArea(Mat mat) {
        // A null frame yields null. startRecognize only calls this after checking that the screen
        // Mat is non-null.
        if (null == mat) {
            return null;
        }
        // Scan-frame edges, taken as offsets from the camera view's own top-left corner.
        float left = scanView.getLeft() - cameraView.getLeft();
        float right = scanView.getRight() - cameraView.getLeft();
        float top = scanView.getTop() - cameraView.getTop();
        float bottom = scanView.getBottom() - cameraView.getTop();
        // Each edge becomes a fraction of the view size scaled to the frame. With the view 1080 px
        // wide, mat.cols() returning 1920 and a left edge at 270, the value is 270 / 1080 * 1920 =
        // 480. The int cast truncates.
        Mat cropped = mat.colRange(
                (int) (left / cameraView.getWidth() * mat.cols()),
                (int) (right / cameraView.getWidth() * mat.cols()));
        // The vertical pass scales by cropped.rows() of the first result, not of the original mat.
        cropped = cropped.rowRange(
                (int) (top / cameraView.getHeight() * cropped.rows()),
                (int) (bottom / cameraView.getHeight() * cropped.rows()));
        // colRange and rowRange return sub-matrix headers over the frame's pixel data, so no
        // pixels are copied here.
        return cropped;
    }

    /**
     * 扫描二维码界面启动方法
     *
     * @param context 上下文对象
     */
    public static void start(Context context) {
        // No extras are passed; the flow this screen takes depends only on what is scanned or
        // entered.
        Intent intent = new Intent(context, ScanCamera2QRCodeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 判断是否夜晚---这里是检测低于阈值的像素来判定的
     *
     * @param bmp
     */
    private void checkAtNight(Bitmap bmp, int mskRgb) {
        // A null or recycled bitmap is logged and leaves the torch hint unchanged.
        if ((null == bmp) || (bmp.isRecycled())) {
            Logger.error(TAG, "checkAtNight: invalid bitmap.");
            return;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int nTotal = w * h;
        int[] pixels = new int[nTotal];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        long lPixColorSum = 0;
        int nBigPix = 0;
        int nIdx = 0;
        for (int Y = 0; Y < h; Y++) {
            for (int X = 0; X < w; X++) {
                nIdx = Y * w + X;
                // Each pixel is summed and compared as a whole packed ARGB int. For opaque pixels
                // (alpha 0xff) the signed comparison orders them by red first, then green, then
                // blue, against the mskRgb threshold.
                lPixColorSum += pixels[nIdx];
                if (pixels[nIdx] < mskRgb) {
                    nBigPix++;
                }
            }
        }
        // 平均亮度
        int averPixRgb = (int) (lPixColorSum / nTotal);
        // 低于阈值像素占比
        double nRatio = 0.3;
        boolean isAtNight = averPixRgb < mskRgb;
        // More than 30% of pixels must fall below the threshold. For a 100x100 bitmap, nTotal *
        // nRatio is 3000.0, so at least 3001 dark pixels are needed.
        boolean isEnoughDark = nBigPix > nTotal * nRatio;
        // The hint is shown only when the average is also below the threshold; otherwise
        // toggleTorchVisible may hide it.
        toggleTorchVisible(isAtNight && isEnoughDark);
    }

    /**
     * 更新UI界面，显示请求设备信息的错误信息
     *
     * @param networkConfigApiResult 回调结果
     */
    private void showQueryFailure(final ApiResult<NetworkConfig> networkConfigApiResult) {
        // 隐藏加载界面
        loadingView.setVisibility(View.GONE);
        // 根据网络回调结果判断错误，并进行相应提示
        final String errorMessage;
        // A missing connection takes priority over the server's message. A null result, as passed
        // from onError, falls back to the device-not-exist text.
        if (!isNetworkConnected()) {
            errorMessage = getString(R.string.not_connect_network);
        } else {
            errorMessage = (networkConfigApiResult != null) ? networkConfigApiResult.getMessage() : getString(R.string.device_not_exist);
        }
        ToastUtils.show(errorMessage);
        // 恢复扫描界面
        startRecognize();
        queryInProgress = false;
    }

    /**
     * Callback shape that reports whether a flow step succeeded, together with a return code.
     */
    private interface ResultCallback {
        void onResult(boolean flowSuccess, int retCode);
    }

    /**
     * Used only for meal-plan devices that are not online. It fetches the IoT card detail for
     * deviceName. If the code is 200, the call succeeds and the remaining meal is 0 or less, it
     * shows the purchase dialog and stays on this screen. Every other outcome, including errors
     * and missing data, goes on to the wired bind.
     */
    private void queryFlow(String productKey, String deviceName, NetworkConfig networkConfig) {
        loadingView.setVisibility(View.VISIBLE);
        Logger.debug(TAG, "query flow:" + deviceName + ", iccid:");
        RetrofitProvider.getAppGatewayApi().getIotCardDetail(deviceName).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<CardInfoResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Handing the subscription to addDisposable ties its disposal to the
                        // activity's own cleanup.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(CardInfoResponse cardInfoResponse) {
                        Logger.debug(TAG, "cardInfoResponse:" + cardInfoResponse);
                        loadingView.setVisibility(View.GONE);
                        if ((cardInfoResponse.getCode() == 200) && cardInfoResponse.isSuccess()) {
                            SimCardInfo2 simCardInfo = cardInfoResponse.getData();
                            if (simCardInfo != null) {
                                try {
                                    Logger.info(TAG, "getMealSurplus:" + simCardInfo.getMealSurplus());
                                    // A remaining value of 0 or below stops here; return leaves
                                    // only onNext, so onComplete can still clear the guard.
                                    if (simCardInfo.getMealSurplus() <= 0) {
                                        showBuyFlowDialog(deviceName);
                                        return;
                                    }
                                } catch (Exception e) {
                                    // An exception while reading the card data falls through to
                                    // the wired bind below.
                                    e.printStackTrace();
                                }
                            }
                        }
                        openWiredBind(productKey, deviceName, networkConfig.supports5GWifi());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.error(TAG, "query4GFlow:" + e.toString());
                        loadingView.setVisibility(View.GONE);
                        // A failed card lookup does not block setup; the device still goes to the
                        // wired bind.
                        openWiredBind(productKey, deviceName, networkConfig.supports5GWifi());
                    }

                    @Override
                    public void onComplete() {
                        // The guard clears here only when the stream completes; onError navigates
                        // away instead.
                        queryInProgress = false;
                    }
                });
    }

    /**
     * Packs the product key, device name, the "wired" type and 5G support into SetupInfo, starts
     * the wired bind screen, and finishes this one, which ends scanning with it.
     */
    private void openWiredBind(String productKey, String deviceName, boolean supports5GWifi) {
        SetupInfo cameraSetup = new SetupInfo();
        cameraSetup.setProductKey(productKey);
        cameraSetup.setDeviceName(deviceName);
        cameraSetup.setNetworkType("wired");
        cameraSetup.setSupports5G(supports5GWifi);
        WiredDeviceBindActivity.start(this, cameraSetup);
        finish();
    }

    /**
     * Same as openWiredBind, but with the "wireless" type, and it starts InitDeviceActivity.
     */
    private void openWirelessInit(String productKey, String deviceName, boolean supports5GWifi) {
        SetupInfo cameraSetup = new SetupInfo();
        cameraSetup.setProductKey(productKey);
        cameraSetup.setDeviceName(deviceName);
        cameraSetup.setNetworkType("wireless");
        cameraSetup.setSupports5G(supports5GWifi);
        ProductInfo productInfo = ProductInfoManager.getInstance().getProductInfo(productKey);
        // The setup way is set only when product info is cached for this product; otherwise
        // SetupInfo's default stays.
        if (productInfo != null) {
            cameraSetup.setSetupWay(SetupWay.fromTag(productInfo.getNetworkConfig().getDefaultNetworkConfigMode()));
        }
        InitDeviceActivity.start(this, cameraSetup);
        finish();
    }

    /**
     * 对扫描中的数据进行业务逻辑处理
     *
     * @param result    扫描结果
     * @param isPickImg 是否是从相册中打开的
     */
    private synchronized void handleScanResult(String result, boolean isPickImg) {
        // Synchronized because both the scan interval's single thread and recognizeImage's io
        // thread call it; UI work inside goes through runOnUiThread. Prefix checks run in order.
        // Login, box bind and password reset use startsWith; friend and code use contains.
        // Everything else is tried as a serial, a pk/dn pair, a share code or product@device. Each
        // recognized branch calls stopRecognize first so the interval stops delivering results.
        Logger.debug(TAG, "accept: " + result);
        if (null != result) {
            result = result.trim();
            // replace strips the marker, and the rest is passed as the login code with the false
            // flag.
            if (result.startsWith("fun@login=")) {
                playScanFeedback();
                stopRecognize();
                AuthLoginActivity.start(this, result.replace("fun@login=", ""), false);
                finish();
            } else if (result.startsWith("fun@bindOttBox")) {
                playScanFeedback();
                stopRecognize();
                // Only text containing the "=" form continues; "fun@bindOttBox" without it stops
                // scanning and does nothing more. replace removes every occurrence of the marker.
                int index = result.lastIndexOf("fun@bindOttBox=");
                Logger.debug(TAG, "index:" + index);
                if (index >= 0) {
                    String ottBoxId = result.replace("fun@bindOttBox=", "");
                    // A box already in the device store under OTT mode is not sent again; the user
                    // sees a toast and the screen closes.
                    if (isOttBound(ottBoxId)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getString(R.string.device_had_bind));
                                finish();
                            }
                        });
                    } else {
                        bindOttBox(ottBoxId);
                    }
                }
            } else if (result.startsWith("fun@resetPassword")) {
                playScanFeedback();
                stopRecognize();
                // The whole scanned text is handed to the reset screen.
                SkyNvrResetPwdActivity.start(this, result);
                finish();
            } else if (result.contains("fun@addTvFirend=")) {
                playScanFeedback();
                stopRecognize();
                int index = result.lastIndexOf("fun@addTvFirend");
                // The marker must follow other characters. substring keeps everything from the
                // last marker, so "x fun@addTvFirend=42" yields deviceId "42".
                if (index > 0) {
                    String code = result.substring(index);
                    Logger.info(TAG, " code=" + code);
                    String deviceId = code.replace("fun@addTvFirend=", "");
                    Logger.info(TAG, " devceId=" + deviceId);
                    // addFriend runs its blocking request on io. The result shows a success or
                    // failure toast, and the screen finishes on every path.
                    addFriend(deviceId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Response<BaseResponse>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Response<BaseResponse> baseResponse) {
                                    if (baseResponse != null && baseResponse.body() != null && baseResponse.body().isSuccess()) {
                                        ToastUtils.show(getResources().getString(R.string.add_friend_success));
                                    } else {
                                        ToastUtils.show(getResources().getString(R.string.add_friend_fail));
                                    }
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    ToastUtils.show(getResources().getString(R.string.add_friend_fail));
                                    finish();
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            } else if (result.contains("fun@code")) {
                playScanFeedback();
                stopRecognize();
                int index = result.lastIndexOf("fun@code");
                // As with friend codes, "abc fun@code=99" yields "99", which is passed with the
                // true flag. finish below runs in any case.
                if (index > 0) {
                    String code = result.substring(index);
                    Logger.info(TAG, " code=" + code);
                    AuthLoginActivity.start(this, code.replace("fun@code=", ""), true);
                }
                finish();
            } else {
                Matcher matcher = bindPattern.matcher(result);
                // 播放扫描提示音和震动
                playScanFeedback();
                // A bare serial is the whole text made of 20 to 22 word characters. It is checked
                // before the pk/dn pattern, and only online devices already in the store count as
                // bound.
                if (result.matches("\\w{20,22}")) {
                    stopRecognize();
                    if (isDeviceBound(result)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getString(R.string.device_had_bind));
                                ScanCamera2QRCodeActivity.this.finish();
                            }
                        });
                        return;
                    }
                    // 根据Sn，进行网络请求获取设备信息，并进行相应的处理
                    queryDeviceNetwork(result);
                } else if (matcher.matches()) {
                    stopRecognize();
                    // Group 0 is the full match; groups 1 and 2 hold the product key and device
                    // name.
                    for (int i = 0; i <= matcher.groupCount(); i++) {
                        Logger.info(TAG, "accept: " + matcher.group(i));
                    }
                    String pk = matcher.group(1);
                    String deviceId = matcher.group(2);
                    if (isDeviceBound(deviceId)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getString(R.string.device_had_bind));
                                finish();
                            }
                        });
                        return;
                    }
                    // 根据Sn，进行网络请求获取设备信息，并进行相应的处理
                    queryDeviceNetwork(deviceId);
                } else if (result.startsWith("THING_SHARE")) {
                    stopRecognize();
                    // The share request runs asynchronously and the screen finishes right after
                    // sending it.
                    handleThingShare(result);
                    finish();
                } else if (result.matches("(\\w{11})@(\\w+?)(:\\d+:\\d+)?")) {
                    Logger.info(TAG, "handleScanResult: ");
                    stopRecognize();
                    int pkIndex = result.indexOf("@");
                    // Key and name hold only word characters, so the first colon always starts the
                    // optional suffix.
                    int groupIdIndex = result.indexOf(":");
                    String productKey = result.substring(0, pkIndex);
                    String deviceName = groupIdIndex > 0 ? result.substring(pkIndex + 1, groupIdIndex) : result.substring(pkIndex + 1);
                    bindDevice(productKey, deviceName);
                } else {
                    // Unrecognized text only shows a toast. Scanning is not stopped, so the next
                    // tick keeps trying.
                    Logger.info(TAG, "handleScanResult:" + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getString(R.string.device_not_exist));
                        }
                    });
                }
            }
        } else {
            // 提醒二维码信息未扫描到
            if (isPickImg) {
                // A null result shows a hint only for album images; a null from live scanning is
                // silent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getString(R.string.the_qr_code_info_was_not_scanned));
                    }
                });
            }
        }
    }

    /**
     * 根据环境亮度改变闪光灯提示
     *
     * @param show
     */
    private void toggleTorchVisible(final boolean show) {
        // Posted to the UI thread because the brightness check runs on the scan thread.
        Logger.debug(TAG, "toggleTorchVisible: show:" + show);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    lampLightLayout.setVisibility(View.VISIBLE);
                    flashHintView.setVisibility(View.VISIBLE);
                } else {
                    // 当闪光灯为关闭，并且环境非黑暗中，才进行隐藏；否则保持显示状态
                    if (!flashOn) {
                        lampLightLayout.setVisibility(View.INVISIBLE);
                        flashHintView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 处理设备分享二维码
     *
     * @param result
     */
    private void handleThingShare(String result) {
        // Sends the scanned text as a share code, with callbacks posted to the main thread. On
        // code 200 the returned map is shown as a toast. Failures and timeouts are ignored, and no
        // result is shown unless isStartedState holds.
        IoTRequestHelper<ShareRequest> iotCall = new IoTRequestHelper<>();
        ShareRequest info = new ShareRequest();
        info.setShareCode(result);
        iotCall.setRequestInfo(info).send(new ResponseCallback<ShareRequest, Map>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Map> getDataType() {
                return Map.class;
            }

            @Override
            public void onSuccess3(ApiRequest<ShareRequest> req, IoTResponse2<Map> response) {
                Logger.info(TAG, "onResponse: ");
                if (!isStartedState()) {
                    return;
                }
                int code = response.getCode();
                if (code == 200) {
                    Logger.info(TAG, "onResponse data = " + response.getData());
                    ToastUtils.show(response.getData().toString());
                }
            }

            @Override
            public void onFailure2(ApiRequest<ShareRequest> req, Exception e) {

            }

            @Override
            public void onTimeout(ApiRequest<ShareRequest> req) {

            }
        });
    }

    /**
     * Called from the scan thread, so the loading view is shown through runOnUiThread. It posts
     * the OTT client type, a display name, the box id and the tenant id. Success (isSuccess and
     * code 200) opens the naming screen and finishes. Any other response shows the server message
     * and resumes scanning.
     */
    private void bindOttBox(final String deviceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        SkyworthApi skyApi = RetrofitProvider.getAppGatewayApi();
        JsonObject param = new JsonObject();
        param.addProperty("clientType", CallMode.OTT.getValue());
        param.addProperty("deviceName", getString(R.string.my_ott_box));
        param.addProperty("deviceId", deviceId);
        // 设置设备租户id
        param.addProperty("devTenantId","YOUR_DEV_TENANT_ID");
        skyApi.bindUserToDevice(RequestBodyFactory.create(param))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        // The response can arrive after the activity is destroyed; this check
                        // avoids touching its views then.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (baseResponse.isSuccess() && baseResponse.getCode() == 200) {
                            TvNamedDeviceActivity.start(ScanCamera2QRCodeActivity.this,
                                    deviceId,
                                    CallMode.OTT.getValue(),
                                    getString(R.string.my_ott_box));
                            finish();
                        } else {
                            ToastUtils.show(baseResponse.getMessage());
                            startRecognize();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // Request errors reuse the add-friend failure text, then scanning resumes.
                        ToastUtils.show(getResources().getString(R.string.add_friend_fail));
                        startRecognize();
                    }
                });
    }

    /**
     * True only when the store has a device with this exact name that is also online. A null or
     * empty list gives false, and an offline device with the same name does not block a new scan.
     */
    private boolean isDeviceBound(String deviceName) {
        List<CameraInfo> deviceList = App.getInstance().getDeviceStore()
                .getDevices();
        if (null != deviceList && !deviceList.isEmpty()) {
            for (CameraInfo cameraInfo : deviceList) {
                String cameraDeviceName = cameraInfo.getDeviceName();
                if (TextUtils.equals(deviceName, cameraDeviceName)) {
                    if (cameraInfo.isDeviceOnline()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike isDeviceBound, any stored OTT device with this id counts, online or not.
     */
    private boolean isOttBound(final String deviceId) {
        return App.getInstance().getDeviceStore().findDevice(deviceId, CallMode.OTT.getValue()) != null;
    }

    /**
     * 查询设备请求配网方式
     *
     * @param deviceKey
     */
    private void queryDeviceNetwork(final String deviceKey) {
        Logger.debug(TAG, "isInQuery:" + queryInProgress);
        // A query already in flight drops this call. Repeated scans of the same code arrive every
        // 500 ms until stopRecognize takes effect.
        if (queryInProgress) {
            return;
        }
        // Cleared in showQueryFailure, onStop, the bind callbacks, queryFlow's onComplete, or
        // onSuccess when the screen is no longer resumed.
        queryInProgress = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });

        // Chain: device info, then a blocking owner lookup, then product info, then network
        // config, with the result delivered on the main thread. A failed step is carried forward
        // as an ApiResult with success false, so it reaches onSuccess. Only thrown exceptions
        // reach onError.
        CapacityRequester.requestDeviceInfo(deviceKey).
                observeOn(Schedulers.io()).
                map(new Function<ApiResult<SkyDeviceInfo>, ApiResult<SkyDeviceInfo>>() {
                    @Override
                    public ApiResult<SkyDeviceInfo> apply(ApiResult<SkyDeviceInfo> response) throws Exception {
                        // The copy keeps the data and, on failure, the code, but always replaces
                        // the message with the device-not-exist text.
                        ApiResult<SkyDeviceInfo> ret = new ApiResult<>();
                        ret.setData(response.getData());
                        if (!response.isSuccess()) {
                            Logger.error(TAG, "queryDeviceNetworkInfo request skyworthDeviceInfo failed. "
                                    + "deviceKey: " + deviceKey + ", response: " + response);
                            // 进行同样的错误提示
                            ret.setSuccess(false);
                            ret.setCode(response.getCode());
                            ret.setMessage(getString(R.string.device_not_exist));
                            return ret;
                        }
                        // execute() is a synchronous call, which is possible because this map runs
                        // on the io thread after observeOn. An IOException thrown here ends in
                        // onError.
                        retrofit2.Response<AccountListResp> bindingUserResp =
                                RetrofitProvider.getAppGatewayApi().getDeviceBindingUser(response.getData().getDeviceName()).execute();
                        Logger.debug(TAG,"getDeviceBindingUser:" + bindingUserResp);
                        return checkBindingUser(ret, bindingUserResp);
                    }

                }).flatMap(new Function<ApiResult<SkyDeviceInfo>, SingleSource<ApiResult<ProductInfo>>>() {
            @Override
            public SingleSource<ApiResult<ProductInfo>> apply(ApiResult<SkyDeviceInfo> response) throws Exception {
                Logger.debug(TAG, "SkyworthDeviceInfo:" + response);
                // 更新产品信息
                if (!response.isSuccess()) {
                    Logger.error(TAG, "queryDeviceNetworkInfo getDeviceBindingUser failed. "
                            + "deviceKey: " + deviceKey + ", response: " + response);
                    ApiResult<ProductInfo> ret = new ApiResult<>();
                    // On failure, the meal-plan flag resets and deviceType is kept from the data
                    // when there is any, so a later purchase dialog has a type.
                    isMealPlan = false;
                    deviceType = response.getData() != null ? response.getData().getDeviceType() : "IPC";
                    ret.setSuccess(false);
                    ret.setCode(response.getCode());
                    ret.setMessage(response.getMessage());
                    return Single.just(ret);
                }
                // Saved in a field because onSuccess later reads it on the main thread to choose
                // the setup path.
                deviceInfo = response.getData();
                isMealPlan = TextUtils.equals(deviceInfo.getMealPlan(), "1");
                deviceType = deviceInfo != null ? deviceInfo.getDeviceType() : "IPC";
                return ProductInfoManager.getInstance().fetchProductInfo(deviceInfo.getProductKey(), deviceKey, true);
            }
        }).observeOn(Schedulers.io()).
                flatMap(new Function<ApiResult<ProductInfo>, SingleSource<ApiResult<NetworkConfig>>>() {
                    @Override
                    public SingleSource<ApiResult<NetworkConfig>> apply(ApiResult<ProductInfo> response) throws Exception {
                        Logger.debug(TAG, "ProductInfo:" + response);
                        // 通知设备配网的方式
                        if (!response.isSuccess()) {
                            Logger.error(TAG, "queryDeviceNetworkInfo retrieve productInfo failed. "
                                    + "deviceKey: " + deviceKey + ", response: " + response);
                            ApiResult<NetworkConfig> ret = new ApiResult<>();
                            ret.setSuccess(false);
                            ret.setMessage(response.getMessage());
                            ret.setCode(response.getCode());
                            return Single.just(ret);
                        }
                        return response.getData().retrieveNetworkConfig();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onStop can dispose the chain; after disposal onSuccess never
                        // runs.
                        queryDisposable = d;
                    }

                    @Override
                    public void onSuccess(ApiResult<NetworkConfig> response) {
                        Logger.debug(TAG, "NetworkConfig:" + response);
                        // 不是该界面返回
                        if (!isResumedState()) {
                            queryInProgress = false;
                            return;
                        }
                        if (!response.isSuccess()) {
                            Logger.error(TAG, "queryDeviceNetworkInfo request NetworkConfig failed. "
                                    + "deviceKey: " + deviceKey + ", response: " + response);
                            // Code 11007 comes from checkBindingUser when another account owns the
                            // device; the message there is the owner's phone.
                            if (response.getCode() == 11007) {
                                SetupInfo cameraSetup = new SetupInfo();
                                cameraSetup.setDeviceName(deviceKey);
                                cameraSetup.setNetworkType("wired");
                                BindFailedActivity.start(ScanCamera2QRCodeActivity.this, response.getCode(), response.getMessage());
                                finish();
                            } else {
                                showQueryFailure(response);
                            }
                            return;
                        }
                        final NetworkConfig networkConfig = response.getData();
                        // 隐藏加载界面
                        loadingView.setVisibility(View.GONE);
                        // Routing: a "Cellular" network type binds directly. A device not online
                        // (status other than 1) goes to queryFlow when on a meal plan, otherwise
                        // to wireless setup if Wi-Fi is supported. All remaining cases go to the
                        // wired bind. For example, status 0, meal plan "0" and Wi-Fi support lead
                        // to openWirelessInit, while status 1 always leads to wired.
                        if (deviceInfo != null) {
                            Logger.debug(TAG, "Device status:" + deviceInfo.getStatus());
                            if (null != networkConfig && networkConfig.getNetworkCapability() != null) {
                                Logger.debug(TAG, "getNetworkCapability:" + Arrays.toString(networkConfig.getNetworkCapability().toArray()));
                            }
                            String deviceNetworkType = networkConfig.getDeviceNetworkType();
                            final String pk = deviceInfo.getProductKey();
                            final String dn = deviceInfo.getDeviceName();
                            if (TextUtils.equals(deviceNetworkType, "Cellular")) {
                                bindDevice(pk, dn);
                                return;
                            }
                            if (deviceInfo.getStatus() != 1) {
                                if (isMealPlan) {
                                    queryFlow(pk, dn, networkConfig);
                                    return;
                                }
                                if (networkConfig.supportsWifi()) {
                                    openWirelessInit(pk, dn, networkConfig.supports5GWifi());
                                    return;
                                }
                            }
                            openWiredBind(pk, dn, networkConfig.supports5GWifi());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Null gives the network or device-not-exist message and restarts
                        // scanning. A socket timeout adds a second, timeout-specific toast.
                        showQueryFailure(null);
                        if (e instanceof SocketTimeoutException) {
                            ToastUtils.show(getString(R.string.request_timeout_please_check_your_network));
                        }
                    }
                });
    }

    // OpenCV库加载回调
    private BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {

        @Override
        public void onManagerConnected(int status) {
            // On SUCCESS the camera view is enabled, which starts frames into onCameraFrame, and
            // flash support is read. Any other status goes to the base loader handling.
            // startRecognize also calls this directly when the library is already loaded.
            Logger.debug(TAG, "onManagerConnected status:" + status);
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    cameraView.enableView();
                    // 检测闪光灯是否支持，不是为了打开闪光灯
                    detectFlashSupport();
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    // 闪光灯是否支持
    private void detectFlashSupport() {
        // Reads the camera2 characteristics for the same camera id the OpenCV view uses. On
        // CameraAccessException, flashSupported keeps its previous value, false at first, and
        // turnOnFlash then returns early.
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = String.valueOf(cameraView.getCameraId());
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            flashSupported = available != null && available;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向系统申请摄像头权限
     */
    private void requestCameraPermission() {
        // Both rationale branches make the same request with code 1, and only while
        // permissionRequested is false. The answer arrives in onRequestPermissionsResult. If
        // permission is already granted, scanning starts at once.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                if (!permissionRequested) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            1);
                }
            } else {
                if (!permissionRequested) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            1);
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // 启动扫描线程
                startRecognize();
            }
        }
    }

    /**
     * 请求打开相册
     */
    private void pickFromAlbum() {
        // A fresh request code is generated per pick and matched against the result in
        // onActivityResult.
        pickRequestCode = genRequestCode();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, pickRequestCode);
    }

    /**
     * 开始扫描二维码，并保存到cache中
     */
    private void startRecognize() {
        // Can be called repeatedly. It re-enables the camera through the loader callback each
        // time, but creates a new interval only when none is active.
        Logger.info(TAG, "startRecognize");
        // 注意加载扫描库
        if (!OpenCVLoader.initDebug()) {
            // If the library is not bundled, it loads asynchronously, and the callback enables the
            // camera later.
            OpenCVLoader.initAsync("3.4.0", this, openCvLoaderCallback);
        } else {
            // The library is already loaded, so the callback runs synchronously and enables the
            // view right away.
            openCvLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

        if (scanDisposable == null || scanDisposable.isDisposed()) {
            // Ticks are observed on the single scheduler, so each decode finishes before the next
            // tick is handled, and handleScanResult calls from here never overlap each other.
            scanDisposable = Observable.interval(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.single())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            // lastImageMat only signals that a frame has arrived; the image
                            // decoded is taken from cameraView.getScreenMat().
                            if (null == lastImageMat) {
                                Logger.error(TAG, "handle image,but lastImageCache is null.");
                                return;
                            }
                            if (!cameraView.isEnabled()) {
                                Logger.error(TAG, "handle image,but cameraView is not enabled.");
                                return;
                            }
                            // 去除非扫描框部分，传给微信二维码库
                            if (cameraView.getScreenMat() != null) {
                                Mat cropMat = cropToScanArea(cameraView.getScreenMat());
                                // DecodeConfig is built on every tick, and only the first decoded
                                // string is used.
                                String[] results = WxQrcoder.decodeMat(cropMat.getNativeObjAddr(), DecodeConfig.create(getApplicationContext()));
                                Bitmap bitmap = cameraView.getCacheBitmap();
                                if (null != bitmap && !bitmap.isRecycled()) {
                                    // A mutable ARGB copy lets the brightness check read a stable
                                    // snapshot, and it is recycled right after.
                                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    // 检测环境亮度，决定是否显示闪光灯提示
                                    checkAtNight(copy, HIGHLIGHT_COLOR);
                                    copy.recycle();
                                }
                                if (results != null && results.length > 0) {
                                    handleScanResult(results[0], false);
                                } else {
                                    Logger.error(TAG, "handle image, recognize result is empty.");
                                }
                            } else {
                                Logger.error(TAG, "handle image,but screenMat is null.");
                            }
                        }
                    });
        }
    }

    /**
     * 停止扫描二维码
     */
    private void stopRecognize() {
        Logger.info(TAG, "stopRecognize");
        // Disposing and nulling the interval lets the next startRecognize create a new one.
        if (null != scanDisposable) {
            scanDisposable.dispose();
            scanDisposable = null;
        }
        // Camera shutdown is posted to the UI thread because this usually runs on the scan thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraView.disableView();
            }
        });
    }

    @Override
    public void onCameraViewStopped() {
        Logger.info(TAG, "onCameraViewStopped");

    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // 保存当前扫描的镜头
        lastImageMat = inputFrame.rgba();
        return lastImageMat;
    }

    public void recognizeImage(final Uri uri) {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                // Runs on io. A first pass reads only the image bounds; a second pass decodes a
                // downsampled bitmap.
                if (null != uri) {
                    try {
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inJustDecodeBounds = true;
                        try (InputStream boundsStream = getContentResolver().openInputStream(uri)) {
                            BitmapFactory.decodeStream(boundsStream, null, o);
                        }
                        // Height over 400, at least 1. A 4000 px tall image gives 10, which
                        // BitmapFactory rounds down to a power of two, 8, so about 500 px tall.
                        // Images under 800 px tall decode at full size.
                        int num = o.outHeight / 400;
                        if (num <= 0) {
                            num = 1;
                        }
                        o.inSampleSize = num;
                        o.inJustDecodeBounds = false;
                        Bitmap image;
                        try (InputStream imageStream = getContentResolver().openInputStream(uri)) {
                            image = BitmapFactory.decodeStream(imageStream, null, o);
                        }
                        Mat mat = new Mat();
                        Utils.bitmapToMat(image, mat);
                        String[] results = WxQrcoder.decodeMat(mat.getNativeObjAddr(), DecodeConfig.create(getApplicationContext()));
                        // Null is passed when nothing decodes, so handleScanResult shows the
                        // not-scanned hint.
                        String result = null;
                        if (results != null && results.length > 0) {
                            result = results[0];
                        }
                        handleScanResult(result, true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        Logger.info(TAG, "onCameraViewStarted");
    }

    /**
     * 绑定设备
     *
     * @param productKey 产品key
     * @param deviceName 设备号
     */
    public void bindDevice(final String productKey, final String deviceName) {
        // A bind already in flight drops this call. The flag resets in every callback path except
        // a code-200 success, which finishes the screen.
        if (bindRequesting) {
            return;
        }
        bindRequesting = true;
        IoTRequestHelper<BindRequest> iotCall = new IoTRequestHelper<>();
        final BindRequest info = new BindRequest();
        info.setDeviceId(deviceName);
        info.setProductKey(productKey);

        // Callbacks are posted to the main thread because isPostToMainThread returns true, so UI
        // calls inside them run directly.
        iotCall.setRequestInfo(info).send(new ResponseCallback<BindRequest, String>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<String> getDataType() {
                return String.class;
            }

            @Override
            public void onSuccess3(ApiRequest<BindRequest> req, IoTResponse2<String> response) {
                // Leaving the screen discards the result but clears both guards.
                if (!isResumedState()) {
                    bindRequesting = false;
                    queryInProgress = false;
                    return;
                }

                int code = response.getCode();
                Logger.verbose(TAG, "onResponse: " + code);
                Object data = response.getData();
                Logger.verbose(TAG, "onResponse: " + response.getLocalizedMsg());
                Logger.verbose(TAG, "onResponse: " + data);

                if (code == 200) {
                    finish();
                } else {
                    // A rejected bind or a failure resumes scanning. A timeout only clears the
                    // guards and leaves scanning stopped.
                    startRecognize();
                    queryInProgress = false;
                    bindRequesting = false;
                    ToastUtils.show(getString(R.string.bind_failed_template, code));
                }
            }

            @Override
            public void onFailure2(ApiRequest<BindRequest> req, Exception e) {
                // Failure always clears the guards; scanning resumes and a toast shows only when
                // the screen is resumed.
                bindRequesting = false;
                queryInProgress = false;
                if (isResumedState()) {
                    startRecognize();
                    ToastUtils.show(getString(R.string.bind_failure));
                }
            }

            @Override
            public void onTimeout(ApiRequest<BindRequest> req) {
                bindRequesting = false;
                queryInProgress = false;
                ToastUtils.show(getString(R.string.request_timeout_please_check_your_network));
            }
        });
    }

    @Override
    protected void initUI() {
        // Looks up views and wires click listeners, and registers this activity to receive camera
        // frames and start/stop events.
        cameraView = (ScanCameraView) findViewById(R.id.view_camera);
        cameraView.setCameraPermissionGranted();
        cameraView.setCvCameraViewListener(this);
        scanView = (ScanQRCodeView) findViewById(R.id.view_blank);
        lampLightLayout = findViewById(R.id.layout_open_lamplight);
        lampLightLayout.setOnClickListener(this);
        albumLayout = findViewById(R.id.layout_open_phone_album);
        albumLayout.setOnClickListener(this);

        flashHintView = (TextView) findViewById(R.id.view_flashlight_hint);
        manualInputView = findViewById(R.id.view_manual_input);
        manualInputView.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        manualAddView = findViewById(R.id.view_manual_add);
        manualAddView.setOnClickListener(this);
    }

    /**
     * Cold Observable: the blocking request runs on whatever thread subscribes, io in
     * handleScanResult. An empty id ends the stream with an error instead of sending. Otherwise it
     * emits the single HTTP response.
     */
    public Observable<Response<BaseResponse>> addFriend(final String deviceId) {
        return Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {

            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                if (TextUtils.isEmpty(deviceId)) {
                    emitter.onError(null);
                    return;
                }
                Response<BaseResponse> response = RetrofitProvider.getVideoCallApi().addTvFriend(deviceId).execute();
                emitter.onNext(response);
            }
        });
    }

    // 弹出包时购买流量弹窗
    public void showBuyFlowDialog(final String deviceName) {
        // Giving up dismisses the dialog and resumes scanning. Buying opens the flow-package page
        // with the current deviceType and deviceName, and this screen stays open.
        CenterDialog dialog = new CenterDialog();
        String title = getString(R.string.buy_flow_dialog_content);
        dialog.setTitle(getString(R.string.reminder))
                .setHintText(title)
                .setLeftText(getString(R.string.give_up), false)
                .setRightText(getString(R.string.buy_flow), false)
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                        startRecognize();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        CloudMarketActivity.startPackagesList4GNew(ScanCamera2QRCodeActivity.this, deviceType, deviceName);
                    }
                });
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, "buy_flow_fragment");
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult: " + resultCode);
        // Only RESULT_OK is handled. A gallery pick is decoded like a live frame, and manual input
        // goes straight to the serial query.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickRequestCode) {
                Logger.info(TAG, "onActivityResult: " + data);
                if (null != data) {
                    Uri uri = data.getData();
                    Logger.info(TAG, "onActivityResult: " + uri);
                    recognizeImage(uri);
                }
            } else if (requestCode == inputRequestCode) {
                // The typed serial skips the pattern checks and the bound check that scanned
                // serials get.
                String input = data.getStringExtra("input");
                queryDeviceNetwork(input);
            } else {
                Logger.info(TAG, "onClick: " + requestCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_open_lamplight: // 打开闪光灯布局
                // flashOn decides the toggle direction. Both calls do nothing when flashSupported
                // is false.
                if (flashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
            case R.id.layout_open_phone_album: // 打开相册布局
                pickFromAlbum();
                break;
            case R.id.view_manual_input: // 打开手动输入布局
                inputRequestCode = genRequestCode();
                InputOneTextActivity.start(this, getString(R.string.title_input_sn), getString(R.string.input_sn), inputRequestCode);
                break;
            case R.id.view_manual_add: // 打开手动添加布局
                DeviceScannerActivity.start(this);
                // The isFinishing check avoids calling finish twice on a screen already closing.
                if (!isFinishing()) {
                    finish();
                }
                break;
            default:
                Logger.info(TAG, "onClick: default");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_camera_qrcode);
        setTransparentStatusBar();
        Resources r = getResources();
        // Reads the platform "status_bar_height" dimension so the spacer view matches the real
        // status bar under the transparent bar.
        int statusHeight = r.getDimensionPixelSize(r.getIdentifier("status_bar_height",
                "dimen", "android"));
        View statusBar = findViewById(R.id.view_status_bar);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBar.getLayoutParams();
        // With no layout params yet, new ones get width 0 (constrained) and the status-bar height.
        if (null == layoutParams) {
            layoutParams = new ConstraintLayout.LayoutParams(0, statusHeight);
        } else {
            layoutParams.height = statusHeight;
        }
        statusBar.setLayoutParams(layoutParams);
        String regx = "pk=(\\w+?)&dn=(\\w+?)$";
        // Compiled here so handleScanResult can match pk/dn text; it must exist before the first
        // scan result.
        bindPattern = Pattern.compile(regx);
        SoundManager soundManager = SoundManager.getInstance();
        // Initialized here so playScanFeedback can play the scan sound later.
        soundManager.init(this);
    }

    @Override
    protected void onDestroy() {
        // The camera is disabled again here, in case onStop did not run first.
        if (null != cameraView) {
            cameraView.disableView();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info(TAG, "onRequestPermissionsResult: ");
        // Code 1 matches the request in requestCameraPermission.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 启动扫描线程
                startRecognize();
            } else {
                ToastUtils.show(getString(R.string.camera_permissions_denied));
                // 申请权限被拒绝，也要停止扫描动画
                scanView.stopScanLine();
            }
            permissionRequested = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to this screen restarts the animation, and the permission check restarts
        // scanning when the camera is allowed.
        scanView.startScanLine();
        // 请求打开相机权限
        requestCameraPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 取消扫描监听
        if (scanDisposable != null) {
            // The disposable is disposed but not nulled; startRecognize checks isDisposed, so it
            // creates a new interval.
            scanDisposable.dispose();
        }
        // 取消请求设备信息监听
        if (queryDisposable != null) {
            // Disposing stops onSuccess from ever running for this query, so the guard is cleared
            // here instead.
            loadingView.setVisibility(View.GONE);
            queryDisposable.dispose();
            queryInProgress = false;
        }
        // 停止无限扫描动画
        scanView.stopScanLine();
        // 停止摄像机
        if (null != cameraView) {
            cameraView.disableView();
        }
        // 注意要清理引用对象
        lastImageMat = null;
    }

    /**
     * 检测网络连接
     *
     * @return
     */
    public boolean isNetworkConnected() {
        // Only mobile and Wi-Fi networks count; any other connected transport is reported as not
        // connected.
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.isConnected())
                || (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())) {
            isConnected = true;
        }

        return isConnected;
    }

    /**
     * 关闭手电筒
     */
    public void turnOffFlash() {
        Logger.info(TAG, "turnOffFlashLight: flashSupported:" + flashSupported);
        // Without flash capability, or before the camera exists, the call returns and the icon and
        // text stay as they were.
        if (!flashSupported) {
            return;
        }

        Camera camera = cameraView.getCamera();
        if (null == camera) {
            Logger.verbose(TAG, "turnOffFlashLight: camera is null.");
            return;
        }
        // The torch is switched through the legacy Camera parameters. The icon's selected state,
        // the hint text and flashOn follow the change, and toggleTorchVisible reads flashOn.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        lampLightLayout.findViewById(R.id.view_flashlight_icon).setSelected(false);
        flashHintView.setText(R.string.flashlight_turn_on);
        flashOn = false;
    }

    /**
     * 打开手电筒
     */
    public void turnOnFlash() {
        Logger.info(TAG, "turnOnFlashLight: flashSupported:" + flashSupported);
        if (!flashSupported) {
            return;
        }

        Camera camera = cameraView.getCamera();
        if (null == camera) {
            Logger.verbose(TAG, "turnOnFlashLight: camera is null.");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Torch mode keeps the light on continuously, unlike a single flash at capture.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        lampLightLayout.findViewById(R.id.view_flashlight_icon).setSelected(true);
        flashHintView.setText(R.string.flashlight_turn_off);
        flashOn = true;
    }

    /**
     * 扫描成功后提示的声音和震动
     */
    public void playScanFeedback() {
        SoundManager soundManager = SoundManager.getInstance();
        soundManager.play(R.raw.scan_ding);
        // A 200 ms one-shot vibration. On Android O and later, VibrationEffect is used with the
        // default amplitude.
        int time = 200;
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(time);
            }
        }
    }
}
