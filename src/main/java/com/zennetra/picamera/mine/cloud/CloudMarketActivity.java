/*
 * Hosts a full-screen WebView for the cloud-service web pages and connects it to native camera,
 * permission and payment features. The static start methods put a URL, an iot id and behaviour
 * flags into an Intent. In onCreate, getData reads these extras, looks up the device, registers
 * the JS bridges and loads the page that resolveStartUrl picks, and configureWebSettings then
 * applies the stored settings. The chrome client catches file inputs that ask for capture, checks
 * permissions and launches the camera or video recorder; onActivityResult or
 * onRequestPermissionsResult hands the result back to the page through the saved filePathCallback.
 * A payment result sent through startWxpayResult reaches onNewIntent and is forwarded to the
 * JsBridge payment handler.
 */
package com.zennetra.picamera.mine.cloud;

import com.zennetra.picamera.ServerSetting;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.mine.WebViewHost;
import com.zennetra.picamera.mine.cloud.jsbridge.BackActionBridge;
import com.zennetra.picamera.mine.cloud.jsbridge.JsBridge;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.FixedWebView;
import com.zennetra.picamera.view.LoadingView;

import java.io.File;

/**
 * Implements WebViewHost by exposing the current device and WebView, and passes itself as both
 * arguments when it builds JsBridge.
 */
public class CloudMarketActivity extends BaseActivity implements WebViewHost {
    private static final String TAG = CloudMarketActivity.class.getSimpleName();
    //微信支付结果码
    private static final String EXTRA_WXPAY_RESULT_CODE = "extra_wxpay_result_code";
    //微信支付结果
    private static final String EXTRA_WXPAY_RESULT_MSG = "extra_wxpay_result_msg";
    //4G云市场首页
    private static final String HOME_PAGE_4G_URL = ServerSetting.url("https://webapp.iotvendor.example/webapp/#/homePage4G");
    //4G流量套餐详情页
    private static final String PACKAGES_LIST_4G_URL = ServerSetting.url("https://webapp.iotvendor.example/webapp/#/packagesList4G?deviceId=%s");
    private static final String PACKAGES_LIST_4G_NEW_URL = ServerSetting.url("https://webapp.iotvendor.example/webapp/#/packagesList4GNew?deviceId=%s&productCode=%s");
    //4G流量套餐查询页
    private static final String QUERY_4G_URL = ServerSetting.url("https://webapp.iotvendor.example/webapp/#/query4G?sn=%s&deviceId=%s");
    //无人值守首页
    private static final String UNATTENDED_URL = ServerSetting.url("https://webapp.iotvendor.example/webapp/#/unAttended");
    //无人值守首页-默认选中指定设备
    private static final String UNATTENDED_DEVICE_URL = ServerSetting.url("https://webapp.iotvendor.example/webapp/#/unAttendedDevice?deviceId=");
    private static final String NVR_PACKAGES_URL = ServerSetting.url("https://webapp.iotvendor.example/webapp/#/nvrPackages?deviceId=%s&iotId=%s");
    //指定的网址，webView载入时，会加载此网址
    private static final String EXTRA_ASSIGN_URL = "extra_assign_url";
    //是否可以返回
    private static final String EXTRA_CAN_GOBACK = "extra_can_goback";
    //返回时不是回上一页，而是回首页
    private static final String EXTRA_BACK_TO_HOME = "extra_back_to_home";
    //混合模式
    private static final String EXTRA_MIXED_CONTENT_MODE = "mixed_content_Mode";
    private static final String EXTRA_4G_SN = "extra_4g_sn";
    //首页指定设备
    private static final String HOME_PAGE_DEVICE_URL = ServerSetting.url("https://webapp.iotvendor.example/webapp/#/homePage?type=device");
    //首页但未指定设备
    private static final String HOME_PAGE_DEVICE_LIST_URL = ServerSetting.url("https://webapp.iotvendor.example/webapp/#/homePage?type=deviceList");

    /**
     * Created in initWebView; onNewIntent uses it, so a payment result can only be delivered after
     * the page has been set up.
     */
    private JsBridge payHandler;
    /**
     * Created in initUI with the application context and kept hidden until a page finishes or
     * fails to load; releaseWebView sets it to null.
     */
    public WebView webView;
    private ViewGroup cloudServiceLayout;
    private LoadingView loadingView;
    /**
     * Looked up from the device store by iotId in getData, so it depends on which start method
     * supplied the iot id extra.
     */
    public CameraInfo device;

    //文件拍照上传参数
    private ValueCallback<Uri[]> filePathCallback;
    //拍照时，文件存储路径
    private String photoPath;
    /**
     * Content Uri for photoPath built through FileProvider; this Uri, not the file path, is what
     * gets returned to the page.
     */
    private Uri photoUri;
    //权限申请状态
    private int permissionStatus;
    //上传文件类型：图片或者视频
    private String acceptType;
    //拍照请求码
    private int takePhotoRequestCode = 10000;
    //摄影请求码
    private int recordVideoRequestCode = 10001;
    private String iotId;
    //载入的网址，它的站点之外的网页交给浏览器打开
    private String targetUrl;

    /**
     * 可以返回时使用
     */
    private boolean canGoBack = true;

    /**
     * Overwritten from the Intent in getData and applied only on API 21 and later in
     * configureWebSettings.
     */
    private int mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;

    /**
     * 返回时返回首页
     */
    private boolean backToHome = false;

    /**
     * Opens the 4G home page through startUrl, so back navigation is enabled and mixed content is
     * never allowed.
     */
    public static void startCloudMarket(Context context) {
        //start default url
        startUrl(context, HOME_PAGE_4G_URL);
    }

    public static void startForDevice(Context context, CameraInfo device) {
        // No assign URL is passed, so resolveStartUrl picks the page based on whether an iot id
        // extra was set.
        startWithOptions(context, device, null, false);
    }

    public static void startForDeviceWithUrl(Context context, CameraInfo device, String assignUrl) {
        startWithOptions(context, device, assignUrl, false);
    }

    /**
     * 启动Activity入口
     *
     * @param context
     * @param device
     * @param assignUrl
     * @param backToHome
     */
    public static void startWithOptions(Context context, CameraInfo device, String assignUrl, boolean backToHome) {
        // Only the iot id, the optional URL and backToHome are set; canGoBack and mixedContentMode
        // fall back to their getData defaults, true and never-allow.
        Intent intent = new Intent(context, CloudMarketActivity.class);
        if (device != null) {
            intent.putExtra("extra_iot_id", device.getDeviceIotId());
        }
        if (!TextUtils.isEmpty(assignUrl)) {
            intent.putExtra(EXTRA_ASSIGN_URL, assignUrl);
        }
        intent.putExtra(EXTRA_BACK_TO_HOME, backToHome);
        context.startActivity(intent);
    }

    public static void startPackagesList(Context context, String iotId, String sn, String iccid) {
        Intent intent = new Intent(context, CloudMarketActivity.class);
        // Example: sn "S1" with iccid "I9" gives the packagesList4G URL ending in
        // deviceId=S1&iccid=I9; an empty or null iccid leaves the iccid parameter off.
        String assignUrl = String.format(PACKAGES_LIST_4G_URL, sn);
        if (!TextUtils.isEmpty(iccid)) {
            assignUrl = assignUrl + "&iccid=" + iccid;
        }
        intent.putExtra(EXTRA_ASSIGN_URL, assignUrl);

        // When iotId is null the extra is left out, so getData reads a null iot id.
        if(iotId != null) {
            intent.putExtra("extra_iot_id", iotId);
        }
        context.startActivity(intent);
    }

    /**
     * The only entry point that sets canGoBack and the mixed-content mode explicitly; the others
     * either go through startUrl with fixed values or rely on the defaults.
     */
    public static void startWithUrl(Context context, String url, boolean canGoback, int mixedContentMode) {
        Intent intent = new Intent(context, CloudMarketActivity.class);
        intent.putExtra(EXTRA_ASSIGN_URL, url);
        intent.putExtra(EXTRA_CAN_GOBACK, canGoback);
        intent.putExtra(EXTRA_MIXED_CONTENT_MODE, mixedContentMode);
        context.startActivity(intent);
    }

    public static void startUnattended(Context context) {
        startUrl(context, UNATTENDED_URL);
    }

    public static void startUnattendedDevice(Context context, String deviceId) {
        // deviceId is appended directly after "deviceId=" without encoding.
        startUrl(context, UNATTENDED_DEVICE_URL + deviceId);
    }

    public static void startWxpayResult(Context context, String code, String msg) {
        Intent intent = new Intent(context, CloudMarketActivity.class);
        intent.putExtra(EXTRA_WXPAY_RESULT_CODE, code);
        intent.putExtra(EXTRA_WXPAY_RESULT_MSG, msg);
        //防止多次创建
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startQuery4G(Context context, String iotId, String sn, String deviceId) {
        Intent intent = new Intent(context, CloudMarketActivity.class);
        // sn fills the sn parameter and deviceId fills the deviceId parameter, following the
        // placeholder order.
        String assignUrl = String.format(QUERY_4G_URL, sn, deviceId);
        intent.putExtra(EXTRA_ASSIGN_URL, assignUrl);
        intent.putExtra("extra_iot_id", iotId);
        context.startActivity(intent);
    }

    public static void startUrl(Context context, String url) {
        startWithUrl(context, url, true, WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public static void startPackagesList4G(Context context, String iotId, String sn) {
        startPackagesList(context, iotId, sn, null);
    }

    public static void startPackagesList4GNew(Context context, String productCode, String sn) {
        Intent intent = new Intent(context, CloudMarketActivity.class);
        // sn goes into the deviceId parameter and productCode into productCode, in placeholder
        // order; no iot id extra is set.
        String assignUrl = String.format(PACKAGES_LIST_4G_NEW_URL, sn, productCode);

        intent.putExtra(EXTRA_ASSIGN_URL, assignUrl);

        context.startActivity(intent);
    }

    public static void startWithDeviceName(Context context, String deviceName, String iotId) {
        Intent intent = new Intent(context, CloudMarketActivity.class);
        // With no assign URL, the device name later selects the NVR packages page in
        // resolveStartUrl.
        intent.putExtra("extra_device_name", deviceName);
        intent.putExtra("extra_iot_id", iotId);
        context.startActivity(intent);
    }

    private boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    //处理设备指定网页场景
    private String resolveStartUrl(String iotId, String assignUrl) {
        String deviceName = getIntent().getStringExtra("extra_device_name");
        // The order of precedence is assign URL, device name, iot id, then the device-list page.
        // For example, an empty assign URL, device name "N" and iot id "D" give the nvrPackages
        // URL with deviceId=N and iotId=D.
        if (isNotEmpty(assignUrl)) {
            return assignUrl;
        } else if (isNotEmpty(deviceName)) {
            return String.format(NVR_PACKAGES_URL, deviceName, iotId);
        } else if (isNotEmpty(iotId)) {
            return HOME_PAGE_DEVICE_URL;
        } else {
            return HOME_PAGE_DEVICE_LIST_URL;
        }
    }

    //根据操作系统版本对WebView参数进行适配
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        //将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 缩放控制
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        // 页面排版
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //禁用GEO地址定位功能
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        //混合方案
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, so older versions keep the WebView
            // default.
            webSettings.setMixedContentMode(mixedContentMode);
        }
    }

    /**
     * The bridges are added before loadUrl because addJavascriptInterface takes effect on the next
     * page load; "android" exposes JsBridge and "jsObj" exposes BackActionBridge.
     */
    private void initWebView() {
        //load form web
        payHandler = new JsBridge(this, this);
        payHandler.getPaymentHandler().init();
        webView.addJavascriptInterface(payHandler, "android");
        webView.addJavascriptInterface(new BackActionBridge(this), "jsObj");
        webView.setWebViewClient(new CloudWebViewClient());
        webView.setWebChromeClient(new FileChooserChromeClient());
        String assignUrl = getIntent().getStringExtra(EXTRA_ASSIGN_URL);
        // Kept in a field because shouldOverrideUrlLoading compares each later navigation against
        // it.
        targetUrl = resolveStartUrl(iotId, assignUrl);
        webView.loadUrl(targetUrl);
    }

    @Override
    public CameraInfo getDevice() {
        return device;
    }

    @Override
    protected void getData() {
        super.getData();
        iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getDeviceStore().findDevice(iotId);
        //参数
        canGoBack = getIntent().getBooleanExtra(EXTRA_CAN_GOBACK, true);
        // Defaults are canGoBack true, backToHome false and mixed content never allowed, which
        // covers the start methods that don't set these extras.
        backToHome = getIntent().getBooleanExtra(EXTRA_BACK_TO_HOME, false);
        mixedContentMode = getIntent().getIntExtra(EXTRA_MIXED_CONTENT_MODE, WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        Logger.info(TAG, "backToHome:" + backToHome);

        // Runs last so that the iot id, the device and the flags are set before resolveStartUrl
        // picks the page; webView must already exist from initUI.
        initWebView();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void initUI() {
        cloudServiceLayout = findViewById(R.id.ll_mine_cloud_service_layout);
        loadingView = findViewById(R.id.view_loading);
        loadingView.setVisibility(View.VISIBLE);
        // Built with the application context and added to the layout in code; it starts out GONE
        // and the client callbacks make it visible when a page finishes or fails.
        webView = new FixedWebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(Color.TRANSPARENT);
        cloudServiceLayout.addView(webView);
        webView.setVisibility(View.GONE);
        CommonTitleView titleView = findViewById(R.id.view_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title closes the screen, first opening the home screen when
                // backToHome was requested, as onBackPressed does.
                if (backToHome) {
                    HomeActivity.launchWithCamera(CloudMarketActivity.this, true);
                }
                CloudMarketActivity.this.finish();
            }
        });
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Every path that still has a callback answers it: null on cancel, and the photo Uri only
        // if the camera actually wrote the file.
        if (requestCode == takePhotoRequestCode) {
            if (resultCode != Activity.RESULT_OK) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                return;
            }
            if (filePathCallback == null) {
                return;
            }
            ValueCallback<Uri[]> results = filePathCallback;
            // photoPath was set by takeCameraPhoto; whether this file exists is the check that the
            // capture produced output.
            File scFile = new File(photoPath);  //图片
            // 存在图片的情况，就将结果回调回去
            if (scFile.exists()) {
                Logger.info(TAG, "take photo success!");
                results.onReceiveValue(new Uri[]{photoUri});
            } else {
                Log.e(TAG, "sourcePath empty or not exists.");
                results.onReceiveValue(null);
            }
        } else if (requestCode == recordVideoRequestCode) {
            if (resultCode != Activity.RESULT_OK) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                return;
            }
            if (filePathCallback == null) {
                return;
            }
            ValueCallback<Uri[]> results = filePathCallback;
            // The recorder returns its Uri in the result data; a missing Intent or Uri is reported
            // to the page as null.
            Uri resultUri = data == null ? null : data.getData();
            Log.e(TAG, "onActivityResult: " + resultUri);
            Logger.info(TAG, "record video success!");
            results.onReceiveValue(resultUri == null ? null : new Uri[]{resultUri});
        }
    }

    @Override
    public void onBackPressed() {
        // Web history is used first unless canGoBack was turned off through startWithUrl; after
        // that, backToHome replaces the normal back step with a jump to the home screen.
        if (canGoBack && webView.canGoBack()) {
            webView.goBack();
        } else if (backToHome) {
            Logger.debug(TAG, "start Home Page!");
            HomeActivity.launchWithCamera(this, true);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");

        setContentView(R.layout.activity_mine_cloud_service);

        // getData starts the page load, and configureWebSettings then applies the mixedContentMode
        // that getData has just read from the Intent, so these two calls can't be swapped.
        getData();

        configureWebSettings();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        //回收WebView资源
        releaseWebView();
        super.onDestroy();
    }

    //接收微信支付结果
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Runs for the reused instance started by startWxpayResult; the code and message, which
        // are null if the Intent lacks them, are passed to the payment handler under the "wxpay"
        // channel.
        String code = intent.getStringExtra(EXTRA_WXPAY_RESULT_CODE);
        String msg = intent.getStringExtra(EXTRA_WXPAY_RESULT_MSG);
        payHandler.getPaymentHandler().handleResult("wxpay", code, msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.info(TAG, String.format("onRequestPermissionsResult: requestCode :%s", requestCode));
        // Only the first permission result is checked; if it is missing or denied, the pending
        // upload is cancelled with null so the page isn't left waiting.
        if (grantResults.length < 1 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            //权限没有申请下来
            if (requestCode == permissionStatus && filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // After a grant the permissions are checked again, and capture runs only if that check now
        // returns zero, again chosen by acceptType.
        if (requestCode == permissionStatus) {
            permissionStatus = PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
            if (permissionStatus == 0) {
                if (TextUtils.equals(acceptType, "image/*")) {
                    takeCameraPhoto();
                } else if (TextUtils.equals(acceptType, "video/*")) {
                    recordVideo();
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 拍照
     */
    private void takeCameraPhoto() {
        Logger.info(TAG, "takeCameraPhoto");

        //存放照片的文件
        photoPath = getExternalCacheDir().getAbsolutePath() + "/"
                + System.currentTimeMillis() + ".jpeg";
        File saveFile = new File(photoPath);
        File saveDir = saveFile.getParentFile();
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // The authority is the package name, so a FileProvider must be declared under that
        // authority; the read and write grants on the Intent let the camera app write to the Uri.
        photoUri = FileProvider.getUriForFile(this, getPackageName(), saveFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(intent, takePhotoRequestCode);
    }

    /**
     * 录视频
     */
    private void recordVideo() {
        Logger.info(TAG, "recordVideo");

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A video quality of 1 asks MediaStore for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);

        startActivityForResult(intent, recordVideoRequestCode);
    }

    private void releaseWebView() {
        if (webView != null) {
            // Loading an empty page and clearing the history stop the current content; the view is
            // then detached from its parent, which must be a ViewGroup, before destroy, and
            // nulling the field turns later calls into no-ops.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Stored before any branch so that onActivityResult and onRequestPermissionsResult can
            // answer it later.
            CloudMarketActivity.this.filePathCallback = filePathCallback;
            Log.i(TAG, "onShowFileChooser");
            if (fileChooserParams == null || !fileChooserParams.isCaptureEnabled()) {
                Log.i(TAG, "openImageChooserActivity");
            } else {
                // Verifies that input visible is on, i.e. capture is enabled.
                acceptType = null;
                Intent intent = fileChooserParams.createIntent();
                Logger.info(TAG, "intent:" + intent);
                if (intent != null) {
                    acceptType = intent.getType();
                }
                Logger.info(TAG, "intentType:" + acceptType);

                // A nonzero result leaves the capture waiting for onRequestPermissionsResult with
                // a matching request code.
                permissionStatus = PermissionUtils.checkPermissions(CloudMarketActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
                if (permissionStatus == 0) {
                    if (TextUtils.equals(acceptType, "image/*")) {
                        takeCameraPhoto();
                    } else if (TextUtils.equals(acceptType, "video/*")) {
                        recordVideo();
                    }
                }
            }
            // Returning true tells WebView that this activity will answer the callback itself.
            return true;
        }
    }

    private class CloudWebViewClient extends WebViewClient {
        //载入网址的站点之外的网页交给浏览器打开，不让它调用JS桥
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The return value decides who handles the URL: false lets the WebView load it, true
            // means it was already handled.
            return WebViewHost.openOtherSite(CloudMarketActivity.this, targetUrl, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.warn(TAG, "onPageFinished: url:" + url);
            // Ends the loading state begun in onPageStarted and reveals the WebView that has been
            // hidden since initUI.
            loadingView.setVisibility(View.INVISIBLE);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.warn(TAG, "onReceivedError: " + error.toString());
            // A failed load still shows the WebView, but the loading view is left as it was.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger.warn(TAG, "onReceivedHttpError: " + errorResponse.toString());
            view.setVisibility(View.VISIBLE);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Logger.debug(TAG, "shouldInterceptRequest: url:" + url);
            // Only logs the URL; returning the superclass value lets WebView fetch the resource as
            // usual.
            return super.shouldInterceptRequest(view, url);
        }
    }
}
