/*
 * Shows an offline-help page for one camera. The iot id from the launch intent selects a
 * CameraInfo in the app's device store, and from it the page decides whether the device is
 * cellular and whether its product counts as wireless. Those two flags choose one of three lists
 * of help strings, which are shown as numbered TextViews, and one phrase among them is made into a
 * link. For cellular devices the link opens the cloud market; otherwise it fetches the product's
 * network config and opens either the Wi-Fi setup flow or the wired bind flow, then finishes this
 * activity. If the CameraInfo has no device object yet, its capacity is requested first while a
 * loading view is shown.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.iotdevice.DeviceStateBase;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupWay;
import com.zennetra.picamera.newcamera.wired.WiredDeviceBindActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CameraOfflineHelpActivity extends BaseActivity{
    private static final String TAG = "CameraOfflineHelpActivity";

    private LinearLayout contentLayout;
    private LoadingView loadingView;

    /**
     * Camera looked up in getData; it stays null if the lookup finds nothing, and the default help
     * is then used.
     */
    private CameraInfo cameraInfo;
    /**
     * True only for a cellular IotDevice; it chooses both the help list and what the link does.
     */
    private boolean hasCloudPlan;
    /**
     * Result of isWirelessProduct; it is true in every case except a recognised wired morphology.
     */
    private boolean isWireless;

    public static void launch(Context context, @NonNull CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CameraOfflineHelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK lets callers start this from a non-activity context; with a null cameraInfo no
        // id extra is added, and the store lookup gets a null id.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (cameraInfo != null) {
            intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        }
        context.startActivity(intent);
    }

    private void highlightLink(TextView view, String text, String link) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // The link must occur in text, because a start of -1 would make setSpan throw; callers
        // only pass a phrase they have checked is present. Only the first occurrence becomes
        // clickable.
        int start = text.indexOf(link);
        int end = start + link.length();
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // What the click does depends on hasCloudPlan at the moment of the click.
                if (hasCloudPlan) {
                    //goto subscribe a cloud package.
                    CloudMarketActivity.startQuery4G(CameraOfflineHelpActivity.this, cameraInfo.getDeviceIotId(), cameraInfo.getHostInfo().getProductKey(), cameraInfo.getDeviceName());
                } else {
                    //goto config
                    loadNetworkConfigInfo();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Paints the link in the primary color with no shadow; the superclass call keeps
                // the default underline.
                ds.setColor(getResources().getColor(R.color.colorPrimary));
                ds.clearShadowLayer();
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not deliver clicks to the span.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(ssb);
    }

    /**
     * Wired path: config must be non-null, since supports5GWifi is read from it, and the network
     * type is fixed to wired.
     */
    private void gotoConnectedNetwork(NetworkConfig config) {
        if (cameraInfo == null) {
            Logger.error(TAG, "gotoConnectedNetwork: unexpected data,cameraInfo is NUll");
            return;
        }
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        if (aliDeviceInfo == null) {
            Logger.error(TAG, "gotoConnectedNetwork: aliDeviceInfo is NUll");
            return;
        }
        SetupInfo setupInfo = new SetupInfo();
        setupInfo.setProductKey(aliDeviceInfo.getProductKey());
        setupInfo.setDeviceName(aliDeviceInfo.getDeviceName());
        setupInfo.setNetworkType("wired");
        setupInfo.setSupports5G(config.supports5GWifi());
        WiredDeviceBindActivity.start(CameraOfflineHelpActivity.this, setupInfo);
        finish();
    }

    private void refreshHelpContent(DeviceStateBase device) {
        // Reset first, so a null device or one that is not an IotDevice leaves the flag false.
        hasCloudPlan = false;
        if (device != null && device instanceof IotDevice){
            IotDevice iotDevice = (IotDevice) device;
            if (iotDevice.isCellularDevice()) {
                hasCloudPlan = true;
            }
        }
        // Both flags must be set before buildHelpContents and addContentList run, because both
        // read them.
        isWireless = isWirelessProduct(cameraInfo);
        List<String> helpContents = buildHelpContents();
        addContentList(helpContents);
    }

    private void gotoWifiDeviceInit(NetworkConfig config) {
        if (cameraInfo == null) {
            Logger.error(TAG, "gotoWifiDeviceInit: unexpected data,cameraInfo is NUll");
            return;
        }
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        if (aliDeviceInfo == null) {
            Logger.error(TAG, "gotoWifiDeviceInit: aliDeviceInfo is NUll");
            return;
        }
        SetupInfo setupInfo = new SetupInfo();
        setupInfo.setProductKey(aliDeviceInfo.getProductKey());
        setupInfo.setDeviceName(aliDeviceInfo.getDeviceName());
        setupInfo.setTask("setup network");
        // With a config, the setup way comes from its default mode tag and the network type is
        // wired when the capability string contains Wired. Without one, QR code and wireless are
        // used and 5G support is left unset.
        if (config != null) {
            setupInfo.setSetupWay(SetupWay.fromTag(config.getDefaultNetworkConfigMode()));
            setupInfo.setNetworkType(config.getNetworkCapability().contains("Wired") ? "wired" : "wireless");
            setupInfo.setSupports5G(config.supports5GWifi());
        } else {
            setupInfo.setSetupWay(SetupWay.QR_CODE);
            setupInfo.setNetworkType("wireless");
        }
        setupInfo.setIotId(cameraInfo.getDeviceIotId());
        InitDeviceActivity.start(CameraOfflineHelpActivity.this, setupInfo);
        finish();
    }

    private boolean isWirelessProduct(CameraInfo cameraInfo) {
        // Returns true, the default page, when anything it needs is missing or unrecognised; the
        // warning is logged only on those paths, because recognised values return straight from
        // the second switch.
        String message = "";
        boolean result;
        if (cameraInfo == null) {
            result = true;
            message = "isWirelessProduct: camera is null, display default page";

        } else if (cameraInfo.getHostInfo() == null) {
            result = true;
            message = "isWirelessProduct: device product info is null, display default page";
        } else {
            if (TextUtils.isEmpty(cameraInfo.getHostInfo().getProductMorphology())) {
                result = true;
                message = "isWirelessProduct: device product morphology is empty, display default page";
            } else {
                String productMorphology = cameraInfo.getHostInfo().getProductMorphology();
                int morphologyFlag = -1;
                // Maps the morphology string to an intermediate flag: "3" gives 1, which the next
                // switch turns into false. "1", "3" and "5" end as false, "2", "4" and "6" end as
                // true, and anything else stays -1.
                switch (productMorphology) {
                    case "1":
                        morphologyFlag = 0;
                        break;
                    case "2":
                        morphologyFlag = 3;
                        break;
                    case "3":
                        morphologyFlag = 1;
                        break;
                    case "4":
                        morphologyFlag = 4;
                        break;
                    case "5":
                        morphologyFlag = 2;
                        break;
                    case "6":
                        morphologyFlag = 5;
                        break;
                    default:
                        break;
                }
                switch (morphologyFlag) {
                    case 0:
                    case 1:
                    case 2:
                        return false;
                    case 3:
                    case 4:
                    case 5:
                        return true;
                    // Unrecognised strings, for example "7", stay at -1 and land here, so they are
                    // treated like a missing value.
                    default:
                        message = String.format("isWirelessProduct: productMorphology is invalid: %s, display default page", productMorphology);
                        result = true;
                }
            }
        }
        Logger.warn(TAG, message);
        return result;
    }

    private void addContentList(List<String> helpContents) {
        if (helpContents == null) {
            Logger.warn(TAG, "addContentList: list is empty.");
            return;
        }
        for (int i = 0; i < helpContents.size(); i++) {
            // Each string gets its own TextView with equal margins on all four sides and is
            // numbered from 1 through the sentence_with_index format, so the third entry gets
            // index 3.
            TextView contentTextView = new TextView(contentLayout.getContext());
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
            params.leftMargin = margin;
            params.bottomMargin = margin;
            params.rightMargin = margin;
            params.topMargin = margin;
            contentTextView.setLayoutParams(params);
            // The size is set in raw pixels because getDimensionPixelSize has already converted
            // the dimension.
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
            contentTextView.setTextColor(getResources().getColor(R.color.offline_helper_page_content_color));
            contentTextView.setText(getBaseContext().getString(R.string.sentence_with_index, (i + 1), helpContents.get(i)));
            // A line gets at most one link. charge_flow is tested first, so on a cellular page a
            // line holding both phrases links charge_flow; the contains checks ensure
            // highlightLink finds its phrase.
            if (hasCloudPlan && helpContents.get(i).contains(getBaseContext().getString(R.string.charge_flow))) {
                // The phrase is searched in the numbered text, which still contains the original
                // sentence.
                String text = contentTextView.getText().toString();
                String link = getBaseContext().getString(R.string.charge_flow);
                highlightLink(contentTextView, text, link);
            } else if (isWireless && helpContents.get(i).contains(getBaseContext().getString(R.string.reconfig_network))) {
                String text = contentTextView.getText().toString();
                String link = getBaseContext().getString(R.string.reconfig_network);
                highlightLink(contentTextView, text, link);
            }
            contentLayout.addView(contentTextView);
        }
    }

    private List<String> buildHelpContents() {
        List<String> helpContents = new ArrayList<>();
        // Cellular wins over wireless: a cellular device gets the five-item list even if its
        // product is wireless, a wireless one gets seven items, and every other device gets six.
        if (hasCloudPlan) {
            helpContents.add(getString(R.string.offline_help_content1));
            helpContents.add(getString(R.string.offline_help_content_flow_overdue));
            helpContents.add(getString(R.string.offline_help_content_wired));
            helpContents.add(getString(R.string.offline_help_content_restart_ipc));
            helpContents.add(getString(R.string.offline_help_content6_wired));
        } else if (isWireless) {
            helpContents.add(getString(R.string.offline_help_content1));
            helpContents.add(getString(R.string.offline_help_content2));
            helpContents.add(getString(R.string.offline_help_content3));
            helpContents.add(getString(R.string.offline_help_content4));
            helpContents.add(getString(R.string.offline_help_content5));
            helpContents.add(getString(R.string.offline_help_content6));
            helpContents.add(getString(R.string.offline_help_content7));
        } else {
            helpContents.add(getString(R.string.offline_help_content1));
            helpContents.add(getString(R.string.offline_help_content2_wired));
            helpContents.add(getString(R.string.offline_help_content3_wired));
            helpContents.add(getString(R.string.offline_help_content4));
            helpContents.add(getString(R.string.offline_help_content5_wired));
            helpContents.add(getString(R.string.offline_help_content6_wired));
        }
        return helpContents;
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            // If this lookup yields null, refreshHelpContent shows the wireless list with no cloud
            // plan.
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        }
        DeviceStateBase iotDevice = null;
        if (cameraInfo != null) {
            iotDevice = cameraInfo.getIotDevice();
            // No device object yet: capacity is fetched on an io thread and the page is built on
            // the main thread when it returns. The early return keeps the page from being built
            // twice.
            if (iotDevice == null) {
                loadingView.setVisibility(View.VISIBLE);
                CapacityRequester.requestCapacity(cameraInfo)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                loadingView.setVisibility(View.GONE);
                                // Reads the device again after the request instead of reusing the
                                // earlier null value.
                                refreshHelpContent(cameraInfo.getIotDevice());
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.error(TAG, "onError: get device capacity info failure, display default helper content.");
                                loadingView.setVisibility(View.GONE);
                                // On failure the page is built as it would be for a non-cellular
                                // device.
                                refreshHelpContent(null);
                            }
                        });
                return;
            }
        }
        refreshHelpContent(iotDevice);
    }

    @Override
    protected void initUI() {
        // getData uses both views, so they must be found before it runs.
        contentLayout = findViewById(R.id.view_offline_helper_content);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_offline_helper);
        getData();
    }

    public void loadNetworkConfigInfo() {
        // Without a camera there is no product key, so the default wireless setup starts at once.
        if (cameraInfo == null) {
            gotoWifiDeviceInit(null);
            return;
        }
        String productKey = cameraInfo.getProductKey();
        // Each retry(3) resubscribes up to three times on an error; the second one repeats the
        // whole chain, including the product fetch.
        ProductInfoManager.getInstance().fetchProductInfo(productKey, cameraInfo.getDeviceName(), false)
                .retry(3L)
                .observeOn(Schedulers.io())
                .flatMap(new Function<ApiResult<ProductInfo>, SingleSource<ApiResult<NetworkConfig>>>() {
                    @Override
                    public SingleSource<ApiResult<NetworkConfig>> apply(ApiResult<ProductInfo> productInfoApiResult) throws Exception {
                        ApiResult<NetworkConfig> errorResult = new ApiResult<>();
                        // A failed product lookup becomes a failed NetworkConfig result instead of
                        // an error. It therefore skips the retries, reaches onSuccess and takes
                        // the default path.
                        if (!productInfoApiResult.isSuccess()) {
                            errorResult.setMessage("request productInfo failed. response from productInfo request --> " + productInfoApiResult);
                            errorResult.setSuccess(false);
                            Logger.warn(TAG, "loadNetworkConfigInfo() request productInfo failed. response: " + productInfoApiResult);
                            return Single.just(errorResult);
                        }
                        ProductInfo productInfo = productInfoApiResult.getData();
                        return productInfo.retrieveNetworkConfig();
                    }
                }).retry(3L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(ApiResult<NetworkConfig> result) {
                        if (!result.isSuccess()) {
                            Logger.warn(TAG, "loadNetworkConfigInfo() request networkConfig failed. response from request NetworkConfig --> " + result);
                        }
                        // Navigation is skipped whenever isStartedState is false.
                        if (!isStartedState()) {
                            Logger.info(TAG, "loadNetworkConfigInfo() activity is not start state");
                            return;
                        }
                        if (result.isSuccess()) {
                            NetworkConfig data = result.getData();
                            // Products that support Wi-Fi go to device init with their config; all
                            // others go to the wired bind flow.
                            if (data.supportsWifi()) {
                                //goto setup network
                                gotoWifiDeviceInit(data);
                            } else {
                                //goto wired device
                                gotoConnectedNetwork(data);
                            }
                        } else {
                            //goto wifi
                            gotoWifiDeviceInit(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors print the trace and fall back to the default wireless setup.
                        e.printStackTrace();
                        if (!isStartedState()) {
                            Logger.info(TAG, "loadNetworkConfigInfo() activity is not start state");
                            return;
                        }
                        gotoWifiDeviceInit(null);
                    }
                });
    }
}
