/*
 * Drives a portrait camera-preview screen that reads QR codes every half second, from the live
 * preview, from an album image or from a typed ID, and routes the decoded text to device setup.
 * Live frames are cut to the scan frame's square and decoded. Each frame is also checked for
 * darkness to show the flashlight hint, then passed to handleScanResult, which stops preview and
 * scanning before branching on the text's shape. Serial-number and pk/dn codes go through
 * queryDeviceAndSetup, whose chained requests choose cellular binding, wired setup or wireless
 * setup, while product@device codes bind directly. The flags requestInFlight and bindingInProgress
 * keep a second scan from starting a duplicate request. The camera opens only once the preview
 * surface exists and camera permission is granted; it is stopped on pause and released on destroy.
 */
package com.zennetra.picamera.newcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.bean.SkyDeviceInfo;
import com.zennetra.picamera.cloud.request.BindRequest;
import com.zennetra.picamera.cloud.request.ShareRequest;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupWay;
import com.zennetra.picamera.newcamera.wired.NetworkConnectedActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.utils.QrCodeUtil;
import com.zennetra.picamera.utils.SoundManager;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Full-screen scanner activity that is its own click listener for the flashlight, album,
 * manual-input and manual-add controls, all dispatched in onClick.
 */
@Deprecated
public class ScanCameraQRCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared against raw packed ARGB pixel ints in measureBrightness, both for each pixel and
     * for the mean of all pixels.
     */
    public static final int LUMINANCE_THRESHOLD = 0xff3ffffc;
    private static final String TAG = ScanCameraQRCodeActivity.class.getSimpleName();

    /**
     * Launches with a bare intent; the screen reads no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScanCameraQRCodeActivity.class);
        context.startActivity(intent);
    }

    private final int scanMode = 1;
    private Camera camera = null;
    private int albumRequestCode;
    private int inputRequestCode;
    private CommonTitleView titleView = null;
    private ScanQRCodeView scanFrameView = null;
    private AutoFitTextureView cameraView = null;
    private View flashlightLayout = null;
    private TextView flashlightHintView = null;
    private View albumLayout = null;
    private View manualInputView;
    private TextView manualAddView;

    /**
     * Live polling subscription from startRecognizing; null or disposed means no scanning is
     * running, which is the condition startRecognizing checks before creating a new one.
     */
    private Disposable scanDisposable;

    /**
     * Callback for the first autofocus after openCamera; on success it cancels that pass and hands
     * over to startContinuousFocus, and on failure it only logs, leaving auto focus mode set.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                Logger.debug(TAG, "onAutoFocus succeed...");
                camera.cancelAutoFocus();
                startContinuousFocus();
            } else {
                Logger.debug(TAG, "onAutoFocus: ");
            }
        }
    };


    /**
     * Cuts a square out of the preview bitmap whose side is the scan frame's width: x is the
     * frame's left offset from the camera view, y is the frame's top as is. Example: frame left
     * 60, camera left 0, top 300, width 600 gives the 600x600 region starting at (60,300). If the
     * square runs past the bitmap, createBitmap throws, which the tick's RuntimeException catch
     * absorbs. Null input returns null.
     */
    private Bitmap cropToScanFrame(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap cropped = Bitmap.createBitmap(bitmap, scanFrameView.getLeft() - cameraView.getLeft(),
                scanFrameView.getTop(), scanFrameView.getWidth(), scanFrameView.getWidth());
        return cropped;
    }

    /**
     * Single listener instance whose texture-available event starts the permission check and,
     * through it, the camera.
     */
    private PreviewSurfaceListener surfaceListener = new PreviewSurfaceListener();

    /**
     * Among sizes at least w by h in both dimensions it takes the smallest area; if none is that
     * big, the largest area. Example: sizes 640x480, 1280x720 and 1920x1080 with w=1000, h=700
     * give 1280x720; with w=2000, h=700 every size is small and 1920x1080 wins.
     */
    private static Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int w, int h) {
        Logger.debug(TAG, "chooseOptimalSize: ");
        List<Camera.Size> big = new ArrayList<>();
        List<Camera.Size> small = new ArrayList<>();
        for (Camera.Size option : sizes) {
            Logger.debug(TAG, "chooseOptimalSize: w = " + option.width + ",h = " + option.height);
            if (option.width >= w && option.height >= h) {
                big.add(option);
            } else {
                small.add(option);
            }
        }
        if (big.size() > 0) {
            return Collections.min(big, new ResolutionComparator());
        } else if (small.size() > 0) {
            return Collections.max(small, new ResolutionComparator());
        } else {
            Logger.info(TAG, "Couldn't find any suitable preview size");
            return sizes.get(0);
        }
    }

    private interface LightChangeListener {
        void onLightChange(boolean bright, int brightness);
    }

    /**
     * Sums every pixel's packed int into a long so the total over many pixels cannot overflow an
     * int, and counts pixels below the threshold; the result only drives the flashlight hint.
     */
    private void measureBrightness(Bitmap bitmap, int threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int count = width * height;
        int[] pixels = new int[count];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long brightness = 0;
        int darkCount = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                brightness += pixels[i * width + j];
                if (pixels[i * width + j] < threshold) {
                    darkCount++;
                }
            }
        }
        // Both conditions must hold, so a few dark patches in a bright frame do not show the hint;
        // a 100x100 crop needs more than 3000 dark pixels.
        boolean dark = ((int) (brightness / count)) < threshold && darkCount > count * 0.3;
        setFlashlightHintVisible(dark);
    }

    /**
     * Runs on the interval's computation thread for live frames and on the main thread for album
     * images. Null content means nothing was decoded, which is silent for live frames and a toast
     * only for an album pick.
     */
    private void handleScanResult(String content, boolean viaAlbum) {
        if (content != null) {
            Matcher matcher = qrPattern.matcher(content);
            Logger.debug(TAG, "accept: " + content);
            String productKey = null;
            String deviceName = null;
            // Preview and scanning stop before any branch so the next tick cannot handle the same
            // code again; the last branch restarts both when the text fits no known shape.
            camera.stopPreview();
            stopRecognizing();
            playScanFeedback();
            // Order matters: a bare string of 20 to 22 word characters is taken as a serial number
            // first and never reaches the later patterns. A 21-character serial, for example, goes
            // straight to queryDeviceAndSetup.
            if (content.matches("\\w{20,22}")) {
                deviceName = content;
                queryDeviceAndSetup(deviceName);
            } else if (matcher.matches()) {
                for (int i = 0; i <= matcher.groupCount(); i++) {
                    Logger.debug(TAG, "accept: " + matcher.group(i));
                }
                productKey = matcher.group(1);
                deviceName = matcher.group(2);
                queryDeviceAndSetup(deviceName);
            } else if (content.startsWith("THING_SHARE")) {
                handleThingShare(content);
                finish();
            } else if (content.matches("(\\w{11})@(\\w{21})(:\\d+:\\d+)?")) {
                int at = content.indexOf("@");
                int colon = content.indexOf(":");
                productKey = content.substring(0, at);
                deviceName = colon > 0 ? content.substring(at + 1, colon) : content.substring(at + 1);
                bindDevice(productKey, deviceName);
            } else {
                camera.startPreview();
                startRecognizing();
            }
        } else {
            // Album picks report an undecodable image; live frames with no code just wait for the
            // next tick.
            if (viaAlbum) {
                ToastUtils.show("不可用的设备二维码");
            }
        }
    }

    /**
     * Hands the pair to the wired flow tagged "wired" and finishes this screen, so going back does
     * not return to the scanner.
     */
    private void startWiredSetup(String productKey, String deviceName) {
        SetupInfo info = new SetupInfo();
        info.setProductKey(productKey);
        info.setDeviceName(deviceName);
        info.setNetworkType("wired");
        NetworkConnectedActivity.start(this, info);
        finish();
    }

    /**
     * Guards for bindDevice and queryDeviceAndSetup; each is set before its request and cleared on
     * the outcomes that keep this screen open.
     */
    private boolean bindingInProgress;
    private boolean requestInFlight;

    /**
     * Sends a bind request for the pair; a call made while one is pending returns at once.
     * Callbacks are posted to the main thread. requestInFlight is cleared here too, because a
     * query that routed a cellular device to this method leaves it set.
     */
    public void bindDevice(String productKey, String deviceName) {
        if (bindingInProgress) {
            return;
        }
        bindingInProgress = true;
        IoTRequestHelper helper = new IoTRequestHelper<>();
        BindRequest bindRequest = new BindRequest();
        bindRequest.setDeviceName(deviceName);
        bindRequest.setProductKey(productKey);
        helper.setRequestInfo(bindRequest).send(new ResponseCallback<BindRequest, String>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<String> getDataType() {
                return String.class;
            }

            @Override
            public void onTimeout(ApiRequest<BindRequest> request1) {
                // A timeout only clears the guards and toasts; preview and scanning stay stopped.
                bindingInProgress = false;
                requestInFlight = false;
                ToastUtils.show(getString(R.string.request_timeout_please_check_your_network));
            }

            @Override
            public void onFailure2(ApiRequest<BindRequest> request1, Exception e) {
                bindingInProgress = false;
                requestInFlight = false;
                Logger.warn(TAG, "bindDevice failed: " + e);
                // The toast blames connectivity when offline, and scanning resumes only if the
                // screen is still in front.
                if (isResumedState()) {
                    ToastUtils.show(getString(isNetworkConnected() ? R.string.bind_failure
                            : R.string.not_connect_network));
                    camera.startPreview();
                    startRecognizing();
                }
            }

            @Override
            public void onSuccess3(ApiRequest<BindRequest> request1, IoTResponse2<String> response) {
                if (isResumedState()) {
                    int code = response.getCode();
                    Logger.info(TAG, "onResponse: " + code);
                    String data = response.getData();
                    Logger.info(TAG, "onResponse: " + response.getLocalizedMsg());
                    Logger.info(TAG, "onResponse: " + data);
                    // Only code 200 counts as bound and closes the screen, leaving both guards
                    // set; any other code clears them and shows the code in a toast.
                    if (code == 200) {
                        finish();
                    } else {
                        requestInFlight = false;
                        bindingInProgress = false;
                        ToastUtils.show(getString(R.string.bind_failed_template, code));
                    }
                } else {
                    bindingInProgress = false;
                    requestInFlight = false;
                }
            }
        });
    }

    /**
     * Builds the wireless setup info and chooses how the device will receive network credentials,
     * then opens InitDeviceActivity and finishes this screen.
     */
    private void startWirelessSetup(String productKey, String deviceName) {
        SetupInfo info = new SetupInfo();
        info.setProductKey(productKey);
        info.setDeviceName(deviceName);
        info.setNetworkType("wireless");
        ProductInfoManager.getInstance().getProductInfo(deviceName).getNetworkConfig().getDefaultNetworkConfigMode();
        // the last character of the device name selects the setup way
        final int last = deviceName.charAt(deviceName.length() - 1);
        if ((last & 1) == 1) {
            info.setSetupWay(SetupWay.ACOUSTIC);
        } else {
            info.setSetupWay(SetupWay.QR_CODE);
        }
        InitDeviceActivity.start(this, info);
        finish();
    }


    /**
     * Camera view size from its last layout pass, used as the target in chooseOptimalSize; both
     * are 0 before the first layout, and then every size counts as big, so the smallest area would
     * be chosen.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Posted to the UI thread because measureBrightness runs on the polling thread. When hiding,
     * the controls stay while the torch is on, so the user can still turn it off.
     */
    private void setFlashlightHintVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    flashlightLayout.setVisibility(View.VISIBLE);
                    flashlightHintView.setVisibility(View.VISIBLE);
                } else {
                    Camera.Parameters parameters = camera.getParameters();
                    if (!TextUtils.equals(parameters.getFlashMode(), Camera.Parameters.FLASH_MODE_TORCH)) {
                        flashlightLayout.setVisibility(View.INVISIBLE);
                        flashlightHintView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Sends the scanned share text; on code 200 the returned map's toString is toasted, while
     * timeouts, failures and other codes show nothing.
     */
    private void handleThingShare(String content) {
        IoTRequestHelper helper = new IoTRequestHelper<>();
        ShareRequest shareRequest = new ShareRequest();
        shareRequest.setContent(content);
        helper.setRequestInfo(shareRequest).send(new ResponseCallback<ShareRequest, Map>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Map> getDataType() {
                return Map.class;
            }

            @Override
            public void onTimeout(ApiRequest<ShareRequest> request) {

            }

            @Override
            public void onSuccess3(ApiRequest<ShareRequest> request, IoTResponse2<Map> response) {
                Logger.debug(TAG, "onResponse: ");
                int code = response.getCode();
                if (code == 200) {
                    Map data = response.getData();
                    Logger.debug(TAG, "onResponse data = " + String.valueOf(data));
                    String msg = data.toString();
                    ToastUtils.show(msg);
                }
            }

            @Override
            public void onFailure2(ApiRequest<ShareRequest> request, Exception e) {
            }
        });
    }

    /**
     * Compiled in onCreate and read by handleScanResult.
     */
    private Pattern qrPattern;
    /**
     * Written by the first step of queryDeviceAndSetup on an io thread and read in its final
     * main-thread callback for the product key and device name.
     */
    private SkyDeviceInfo deviceInfo;

    /**
     * Looks the serial up in three chained requests: device triplet info, then product info for
     * that key and model, then the product's network config. A failed step passes a fresh
     * ApiResult on instead of an error, so the main-thread observer handles both failures and
     * routing. Calls made while one is running are dropped.
     */
    private void queryDeviceAndSetup(final String serialNumber) {
        if (requestInFlight) {
            return;
        } else {
            requestInFlight = true;
        }
        CapacityRequester.requestDeviceTripletInfo(serialNumber)
                .observeOn(Schedulers.io())
                .flatMap(new Function<ApiResult<SkyDeviceInfo>, SingleSource<ApiResult<ProductInfo>>>() {
                    @Override
                    public SingleSource<ApiResult<ProductInfo>> apply(ApiResult<SkyDeviceInfo> apiResult) throws Exception {
                        SingleSource<ApiResult<ProductInfo>> productResult;
                        if (apiResult.isSuccess()) {
                            deviceInfo = apiResult.getData();
                            productResult = ProductInfoManager.getInstance()
                                    .fetchProductInfo(deviceInfo.getProductKey(), deviceInfo.getProductModel(), false);
                        } else {
                            Logger.warn(TAG, "queryDeviceNetworkInfo request DeviceTripletInfo failed.");
                            productResult = Single.just(new ApiResult<ProductInfo>());
                        }
                        return productResult;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<ApiResult<ProductInfo>, SingleSource<ApiResult<NetworkConfig>>>() {
                    @Override
                    public SingleSource<ApiResult<NetworkConfig>> apply(ApiResult<ProductInfo> apiResult) throws Exception {
                        SingleSource<ApiResult<NetworkConfig>> single = null;
                        if (apiResult.isSuccess()) {
                            single = apiResult.getData().retrieveNetworkConfig();
                        } else {
                            Logger.warn(TAG, "queryDeviceNetworkInfo request productInfo failed.");
                            ApiResult<NetworkConfig> result = new ApiResult<>();
                            result.setSuccess(false);
                            single = Single.just(result);
                        }
                        return single;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ApiResult<NetworkConfig> apiResult) {
                        if (isResumedState()) {
                            boolean success = apiResult.isSuccess();
                            if (success) {
                                NetworkConfig config = apiResult.getData();
                                String networkType = config.getDeviceNetworkType();
                                String productKey = deviceInfo.getProductKey();
                                String deviceName = deviceInfo.getDeviceName();
                                // Cellular devices are bound straight away; others go to wired
                                // setup if the config supports it, otherwise to wireless setup.
                                if (TextUtils.equals(networkType, "Cellular")) {
                                    bindDevice(productKey, deviceName);
                                } else {
                                    if (config.supportsWired()) {
                                        startWiredSetup(productKey, deviceName);
                                    } else {
                                        startWirelessSetup(productKey, deviceName);
                                    }
                                }
                                // Returns before clearing requestInFlight: each route either
                                // leaves the screen or hands over to bindDevice, whose failure
                                // callbacks clear it.
                                return;
                            } else {
                                Logger.warn(TAG, "queryDeviceNetworkInfo request NetworkConfig failed.");
                                boolean isOnline = isNetworkConnected();
                                if (!isOnline) {
                                    ToastUtils.show(getString(R.string.not_connect_network));
                                } else {
                                    ToastUtils.show(getString(R.string.device_not_exist));
                                }
                                camera.startPreview();
                                startRecognizing();
                            }
                        }
                        // Reached after a failure or when the screen is no longer resumed, so a
                        // later scan or onResume can query again.
                        requestInFlight = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        boolean isOnline = isNetworkConnected();
                        String message;
                        if (!isOnline) {
                            message = getString(R.string.not_connect_network);
                        } else {
                            message = "SN：" + serialNumber + getString(R.string.illegal);
                        }
                        ToastUtils.show(message);
                        camera.startPreview();
                        startRecognizing();
                        requestInFlight = false;
                    }
                });
    }

    /**
     * Runs one auto-focus pass in FOCUS_MODE_AUTO and switches to continuous-picture focus only if
     * that pass succeeds; a failed pass leaves auto mode set.
     */
    private void startContinuousFocus() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean b, Camera camera) {
                if (b) {
                    camera.cancelAutoFocus();
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
            }
        });
    }

    /**
     * Does nothing until the TextureView's surface exists; the surface listener reaches this
     * method again once it does. Opens the default camera the first time and reconnects the held
     * one after onPause. It then binds the texture, configures size and focus, and starts preview,
     * and only after that autofocuses. Camera and IO errors are caught and printed.
     */
    private void openCamera() {
        Logger.debug(TAG, "openCamera: ");
        if (cameraView.isAvailable()) {
            try {
                if (camera == null) {
                    camera = Camera.open();
                } else {
                    camera.reconnect();
                }
                camera.setPreviewTexture(cameraView.getSurfaceTexture());
                configureCameraParameters();
                camera.startPreview();
                camera.autoFocus(autoFocusCallback);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code 1 must match the case in onRequestPermissionsResult; when permission is already
     * granted it opens the camera and starts scanning directly.
     */
    private void requestCameraPermission() {
        Logger.debug(TAG, "requestCameraPermissions: ");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(this, "Please grant permissions to record audio", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
                startRecognizing();
            }

        }
    }

    /**
     * Each pick gets a fresh request code from genRequestCode, which onActivityResult compares
     * against to recognise the album reply.
     */
    private void pickFromAlbum() {
        albumRequestCode = genRequestCode();
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, albumRequestCode);
    }

    /**
     * Orders sizes by pixel area computed in long, with signum bringing the difference back to -1,
     * 0 or 1; 1920x1080 (2073600) against 1280x720 (921600) returns 1.
     */
    static class ResolutionComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size l, Camera.Size r) {
            return Long.signum((long) l.width * l.height - (long) r.width * r.height);
        }
    }

    /**
     * Rotates the display 90 degrees for portrait, so the aspect ratio is passed height first
     * while the preview size keeps the camera's width-by-height order. Focus starts in auto mode,
     * which the first autofocus callback relies on.
     */
    private void configureCameraParameters() {
        Logger.debug(TAG, "setCameraParameter: ");
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        Camera.Size size = chooseOptimalSize(sizeList, previewWidth, previewHeight);

        int degrees = 90;
        camera.setDisplayOrientation(degrees);
        if (size != null) {
            cameraView.setAspectRatio(size.height, size.width);
            parameters.setPreviewSize(size.width, size.height);
            Logger.debug(TAG, "setCameraParameter: s.w = " + size.width + ", s.h =" + size.height);
        }
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
    }

    /**
     * Polls every 500 ms through Observable.interval; a live subscription is kept as is, so the
     * several callers (onResume, permission grant, failure paths) never stack pollers.
     */
    private void startRecognizing() {
        Logger.debug(TAG, "startRecognize: ");
        if (scanDisposable == null || scanDisposable.isDisposed()) {
            long delay = 500;
            scanDisposable = Observable.interval(delay, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            try {
                                // getBitmap copies the current preview at the view's size, so the
                                // crop works in view coordinates.
                                Bitmap source = cameraView.getBitmap();
                                Bitmap bitmap = cropToScanFrame(source);
                                String content = QrCodeUtil.recognizeQrCode(bitmap, false);
                                measureBrightness(bitmap, LUMINANCE_THRESHOLD);
                                handleScanResult(content, false);
                            } catch (RuntimeException e) {
                                Logger.warn(TAG, "scan frame skipped: " + e);
                            }
                        }
                    });
        }
    }

    /**
     * Also reached from inside a tick through handleScanResult, which ends the interval from
     * within itself; a later startRecognizing then sees it disposed and builds a new one.
     */
    private void stopRecognizing() {
        Logger.debug(TAG, "startRecognize: ");
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
    }

    /**
     * Binds views and click targets, records the camera view's size on every layout for
     * preview-size selection, and registers the surface listener that starts the camera.
     */
    @Override
    protected void initUI() {
        cameraView = findViewById(R.id.view_camera);
        titleView = findViewById(R.id.view_title);
        scanFrameView = findViewById(R.id.view_blank);
        flashlightLayout = findViewById(R.id.layout_open_lamplight);
        flashlightLayout.setOnClickListener(this);
        flashlightHintView = findViewById(R.id.view_flashlight_hint);
        albumLayout = findViewById(R.id.layout_open_phone_album);
        albumLayout.setOnClickListener(this);
        manualInputView = findViewById(R.id.view_manual_input);
        manualInputView.setOnClickListener(this);
        manualAddView = findViewById(R.id.view_manual_add);
        manualAddView.setOnClickListener(this);
        manualAddView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        manualAddView.getPaint().setAntiAlias(true);
        cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                previewWidth = right - left;
                previewHeight = bottom - top;
                Logger.debug(TAG, "onLayoutChange: w = " + previewWidth
                        + ", h = " + previewHeight);
            }
        });
        cameraView.setSurfaceTextureListener(surfaceListener);
    }


    /**
     * Handles the album pick and the manual ID entry; results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == albumRequestCode) {
                Logger.debug(TAG, "onActivityResult: " + data);
                if (data != null) {
                    Uri uri = data.getData();
                    Logger.debug(TAG, "onActivityResult: " + uri);
                    if (uri != null) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // First pass fills only the dimensions in options, without decoding
                            // pixels.
                            try (InputStream boundsStream = getContentResolver().openInputStream(uri)) {
                                BitmapFactory.decodeStream(boundsStream, null, options);
                            }

                            //保留了 高的比例来计算以此同步
                            options.inSampleSize = options.outHeight / 400;
                            // Integer division: a 3000-pixel-tall image gives 7, and one under 400
                            // pixels gives 0.
                            if (options.inSampleSize <= 0) {
                                options.inSampleSize = 1; //防止其值小于或等于0
                            }
                            //重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false
                            options.inJustDecodeBounds = false;
                            String content;
                            // The stream is reopened because the first pass consumed it.
                            try (InputStream imageStream = getContentResolver().openInputStream(uri)) {
                                content = QrCodeUtil.recognizeQrCode(BitmapFactory.decodeStream(imageStream, null, options), false);
                            }
                            // Marked as an album result so that a failed decode shows a toast.
                            handleScanResult(content, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == inputRequestCode) {
                // The entry's "input" extra is treated as a serial number and queried like a
                // scanned one.
                String content = data.getStringExtra("input");
                queryDeviceAndSetup(content);
            } else {
                Logger.debug(TAG, "onClick: " + requestCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Flips flash mode between torch and off, keeping the icon's selected state and the
            // hint text in step.
            case R.id.layout_open_lamplight: {
                Camera.Parameters parameter = camera.getParameters();
                if (TextUtils.equals(parameter.getFlashMode(), Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashlightLayout.findViewById(R.id.view_flashlight_icon).setSelected(false);
                    flashlightHintView.setText(R.string.flashlight_turn_on);
                } else {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flashlightLayout.findViewById(R.id.view_flashlight_icon).setSelected(true);
                    flashlightHintView.setText(R.string.flashlight_turn_off);
                }
                camera.setParameters(parameter);
                break;
            }
            case R.id.layout_open_phone_album: {
                pickFromAlbum();
                break;
            }
            case R.id.view_manual_add: {
                DeviceScannerActivity.start(this);
                break;
            }
            case R.id.view_manual_input: {
                // Stored so onActivityResult can tell the typed-ID reply apart.
                inputRequestCode = genRequestCode();
                InputOneTextActivity.start(this,
                        getString(R.string.title_input_id),
                        getString(R.string.input_id),
                        inputRequestCode);
                break;
            }
            default:
                Logger.debug(TAG, "onClick: default");
                break;
        }
    }

    /**
     * Sizes the status-bar spacer to the platform's "status_bar_height" dimen so content sits
     * below the transparent bar. It also compiles qrPattern and initialises the sound player used
     * by playScanFeedback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_camera_qrcode);
        setTransparentStatusBar();
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resources.getDimensionPixelSize(resourceId);
        View statusBar = findViewById(R.id.view_status_bar);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBar.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ConstraintLayout.LayoutParams(0, statusBarHeight);
        } else {
            layoutParams.height = statusBarHeight;
        }
        statusBar.setLayoutParams(layoutParams);
        qrPattern = Pattern.compile("pk=(\\w+?)&dn=(\\w+?)$");
        SoundManager.getInstance().init(this);
    }

    /**
     * Releases the camera and nulls the field, so the next openCamera opens it afresh instead of
     * reconnecting.
     */
    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy: ");
        super.onDestroy();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Stops polling and preview but keeps the camera held; onResume reconnects it.
     */
    @Override
    protected void onPause() {
        Logger.debug(TAG, "onPause: ");
        super.onPause();
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
        scanFrameView.stopScanLine();
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Denial only toasts, leaving preview closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug(TAG, "onRequestPermissionsResult: ");
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                    startRecognizing();
                } else {
                    ToastUtils.show("Permissions denied to open camera");
                }
            default:
                return;
        }
    }

    /**
     * Keeps the screen on while scanning and clears requestInFlight, which a successful query
     * route leaves set. Before the surface exists openCamera does nothing here, and the surface
     * listener opens the camera later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestInFlight = false;
        openCamera();
        startRecognizing();
        scanFrameView.startScanLine();
    }

    /**
     * True if mobile or Wi-Fi reports connected; any other transport counts as offline.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        android.net.NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
            return true;
        } else if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Plays the scan sound and, if the device has a vibrator, a 200 ms vibration, using
     * VibrationEffect from API 26 on.
     */
    public void playScanFeedback() {
        SoundManager.getInstance().play(R.raw.scan_ding);
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //noinspection deprecation
                vibrator.vibrate(200);
            }
        }
    }


    /**
     * Only texture availability is acted on; it starts the permission check, which opens the
     * camera once permission is granted.
     */
    private class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            requestCameraPermission();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }
}
