/*
 * Runs the app's home screen. Messages, cameras and settings fragments share one container, and a
 * fourth tab opens the cloud market as a separate activity. The static launch methods put extras
 * on the intent. getData and onNewIntent read those extras, and onResume acts on them. A bound
 * MqttService passes push JSON to onPushMessage, which shows a button dialog, a web page or an
 * image dialog; button actions are routed through handlePushAction. Logout runs
 * LoginBusiness.logout and then the server logout request, clears caches and returns to the login
 * screen.
 */
package com.zennetra.picamera.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.push.PushManager;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.AgreeProtocolActivity;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.ActivityStateReporter;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;
import com.zennetra.picamera.banner.BannerGroup;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.DeleteTempFileService;
import com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity;
import com.zennetra.picamera.dialog.ImageDialog;
import com.zennetra.picamera.dialog.MessageDialog;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.friend.response.DeviceListResponse;
import com.zennetra.picamera.home.tabcamera.HomeCamerasFragment;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.home.tabcamera.UpdateManager;
import com.zennetra.picamera.home.tabmessage.HomeMessageFragment;
import com.zennetra.picamera.home.tabsetting.HomeSettingsFragment;
import com.zennetra.picamera.mine.NoticeActivity;
import com.zennetra.picamera.mine.WebViewActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.push.message.ButtonAction;
import com.zennetra.picamera.push.message.PushMessage;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.upgrade2.AppUpgradeManager;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.CloudStorageHelper;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.LoginNavigator;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.PushUtils;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * One instance serves as the listener for all four tabs, the MqttService connection and the push
 * callback, so all of those events arrive here on the same object.
 */
public class HomeActivity extends AgreeProtocolActivity implements BezierTabView.OnTabClickListener, ServiceConnection, MqttService.PushCallback {
    private static final String TAG = HomeActivity.class.getSimpleName();
    public static final String EXTRA_NEED_LOAD_CAMERA = "extra_need_load_camera";
    public static final String EXTRA_BANNER_INFO = "extra_banner_info";
    public static final boolean ENABLE_FLAG = true;
    public static final String EXTRA_START_FOR_MESSAGE = "extra_start_for_message";

    private ViewGroup contentLayout = null;
    // 消息列表按钮
    private BezierTabView messageTab = null;
    // 所有摄像机列表按钮
    private BezierTabView devicesTab = null;
    // 设置按钮
    private BezierTabView settingsTab = null;
    // 云市场按钮
    private BezierTabView cloudMarketTab = null;
    private ViewGroup tabLayout = null;
    private LoadingView loadingView = null;
    private ConstraintLayout newTipsLayout = null;
    private HomeMessageFragment messageFragment = null;
    private HomeCamerasFragment camerasFragment = null;
    private HomeSettingsFragment settingsFragment = null;
    /**
     * The fragment that gets onShow and onHide on resume and pause and is offered back presses. It
     * is null until initFragments runs.
     */
    private HomeBaseFragment currentFragment;
    /**
     * Time in milliseconds of the last back press that no fragment consumed. A second press within
     * 5000 ms of it exits.
     */
    private long lastBackPressTime = 0;
    /**
     * Keyed by device iot id. It is only read, written or cleared while holding this activity's
     * monitor.
     */
    private Map<String, CloudVipExpireInfo> bannerInfos = new ArrayMap<>();
    /**
     * Set from the launching intent. onResume acts on it once and then resets it to false.
     */
    private boolean startForMessage = false;
    /**
     * Resolved from the intent's iot id. Null means the message tab is shown without a device
     * filter.
     */
    private CameraInfo messageCamera;
    /**
     * Assigned in onServiceConnected and nulled in onServiceDisconnected. onResume only logs its
     * state.
     */
    private MqttService mqttService = null;

    /**
     * Used as the doFinally of both logout chains, so the device store cache, unread counter and
     * session are cleared whether the server logout completes or fails after its retries.
     */
    public Action createLogoutAction() {
        return new Action() {
            @Override
            public void run() throws Exception {
                clearCameraCache();
                clearHomeCache();
                SessionManager.getInstance().clear();
            }
        };
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task, so the intent goes to
     * onNewIntent instead of creating a second instance. The banner extra is whatever JsonUtils
     * produces for null.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, false);
        intent.putExtra(EXTRA_BANNER_INFO, JsonUtils.getInstance().toJson(null));

        context.startActivity(intent);
    }

    /**
     * 启动到消息页面
     * @param cameraInfo 为 null 表示没有指定设备
     */
    public static void launchForMessage(Context context, CameraInfo cameraInfo) {
        // Only the device's iot id travels in the intent. readMessageParam looks the camera up
        // again in the device store, and if no camera is found the message tab opens unfiltered.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, false);
        if (cameraInfo != null) {
            intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        }
        intent.putExtra(EXTRA_START_FOR_MESSAGE, true);

        context.startActivity(intent);
    }

    /**
     * Passes a null banner, so EXTRA_BANNER_INFO is not put on the intent at all.
     */
    public static void launchWithCamera(Context context, boolean needLoadCamera) {
        launchWithBanner(context, needLoadCamera, null);
    }

    /**
     * Unlike launchClearTask, the banner extra is added only when bannerGroup is non-null.
     */
    public static void launchWithBanner(Context context, boolean needLoadCamera, BannerGroup bannerGroup) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, needLoadCamera);
        if (null != bannerGroup) {
            intent.putExtra(EXTRA_BANNER_INFO, JsonUtils.getInstance().toJson(bannerGroup));
        }

        context.startActivity(intent);
    }

    /**
     * CLEAR_TASK combined with NEW_TASK removes every other activity in the task before this one
     * starts. The banner is serialized even when it is null.
     */
    public static void launchClearTask(Context context, boolean needLoadCamera, BannerGroup bannerGroup) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, needLoadCamera);
        intent.putExtra(EXTRA_BANNER_INFO, JsonUtils.getInstance().toJson(bannerGroup));

        context.startActivity(intent);
    }

    /**
     * Only records the request here. The tab switch happens in onResume, which runs after
     * initFragments has created messageFragment.
     */
    private void readMessageParam(Intent intent) {
        if (intent == null) {
            Logger.error(TAG, "getMessageParam, intent is null");
            return;
        }

        startForMessage = intent.getBooleanExtra(EXTRA_START_FOR_MESSAGE, false);
        if (startForMessage) {
            String iotId = intent.getStringExtra("extra_iot_id");
            messageCamera = App.getInstance().getDeviceStore().getCameraByIotId(iotId);
        }
    }

    /**
     * Hides every other fragment and shows the target in a single transaction. initFragments must
     * already have assigned all three fields. onShow is called before the commit is applied, and
     * commitAllowingStateLoss avoids an exception if state has already been saved.
     */
    private void showFragment(HomeBaseFragment fragment) {
        HomeBaseFragment[] allFragments = new HomeBaseFragment[] {
                messageFragment, camerasFragment, settingsFragment
        };
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (HomeBaseFragment homeBaseFragment : allFragments) {
            if (homeBaseFragment != fragment) {
                transaction.hide(homeBaseFragment);
            } else {
                transaction.show(homeBaseFragment);
            }
        }

        currentFragment = fragment;
        currentFragment.onShow();
        transaction.commitAllowingStateLoss();
    }

    /**
     * Works in two steps: the command name becomes a local code, then the code picks the
     * behaviour. Any unlisted command keeps -1 and reaches the default branch, which shows the
     * update_app toast. For example, SK_PUSHMESSAGE_TFCARD_ERROR maps to 4, which opens storage
     * settings for the camera whose device name equals the action's sn.
     */
    private void handlePushAction(ButtonAction action) {
        int buttonAction = -1;
        switch (action.getCmdName()) {
            case "SK_PUSHMESSAGE_MODIFY_PASSWORD":
                buttonAction = 0;
                break;
            case "SK_PUSHMESSAGE_RENEW_CLOUDSTORAGE":
                buttonAction = 1;
                break;
            case "SK_PUSHMESSAGE_RENEW_DATAPACKAGE":
                buttonAction = 2;
                break;
            case "SK_PUSHMESSAGE_TFCARD_ERROR":
                buttonAction = 4;
                break;
            case "SK_PUSHMESSAGE_SHARE_DEVICE":
                buttonAction = 3;
                break;
            case "SK_PUSHMESSAGE_SET_UNATTENDED":
                buttonAction = 5;
                break;
            default:
                break;
        }
        switch (buttonAction) {
            case 0:
                // 退出登录
                logoutAccount();
                // Resets the flag that onPushMessage sets when it shows a password-change dialog.
                setPasswordPromptShown(false);
                break;
            case 1: {// 云存储续费
                CameraInfo cameraInfo = findCamera(action.getSn());
                // A camera that is not found is passed on as null.
                CloudMarketActivity.startForDevice(this, cameraInfo == null ? null : cameraInfo);
                break;
            }
            case 2: {// 数据增值包
                CameraInfo cameraInfo = findCamera(action.getSn());
                // Without a matching camera, the general cloud market opens instead of the
                // device's package list.
                if (cameraInfo != null) {
                    CloudMarketActivity.startPackagesList4G(this, cameraInfo.getDeviceIotId(), cameraInfo.getDeviceName());
                } else {
                    CloudMarketActivity.startCloudMarket(this);
                }
                break;
            }
            case 3:
                // 消息列表
                startActivity(new Intent(this, NoticeActivity.class));
                break;
            case 4: { // TF卡错误
                CameraInfo cameraInfo = findCamera(action.getSn());
                if (cameraInfo != null) {
                    SettingStorageActivity.launch(this, cameraInfo);
                } else {
                    Logger.error(TAG, "camera not found:" + action.getSn());
                }
                break;
            }
            case 5: { // 设置无人值守
                CameraInfo cameraInfo = findCamera(action.getSn());
                // If no camera matches, nothing happens and nothing is logged.
                if (cameraInfo != null) {
                    UnattendedDeviceSettingsActivity.start(this, cameraInfo, true);
                }
                break;
            }
            default:
                ToastUtils.show(getString(R.string.update_app));
                break;
        }
    }

    /**
     * 推送消息弹框
     */
    private void showMessageDialog(String title, String content, List<PushMessage.ButtonInfo> buttons,
                                   List<ButtonAction> actions) {
        // The dialog dispatches on button type. A null button, type 1 or type 4 just closes it.
        // Types 2 and 5 open the button's URL through handleAction. Any other type runs the
        // ButtonAction whose buttonId matches. The dialog is added through a state-loss-tolerant
        // transaction so push callbacks can show it at any point.
        MessageDialog messageDialog = new MessageDialog(false, null);
        boolean backKeyClickable = true; // 是否允许点击返回键
        // 当消息列表里包含了修改账号密码时，是不可以点击返回键
        if (hasModifyPasswordMessage(actions)) {
            backKeyClickable = false;
        }
        messageDialog.setTitle(title).setHint(content).setButtons(buttons)
                .setBackKeyDismissable(backKeyClickable)
                .setListener(new MessageDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(MessageDialog dialog, PushMessage.ButtonInfo btnInfo) {
                        // Dismissing first means the dialog closes whichever branch runs below.
                        dialog.dismiss();
                        if (btnInfo == null || btnInfo.getButtonType() == 1
                                || btnInfo.getButtonType() == 4) {
                            Logger.info(TAG, "exit, button type:" + (btnInfo != null ? btnInfo.getButtonType() : ""));
                            return;
                        }

                        if (btnInfo.getButtonType() == 2
                                || btnInfo.getButtonType() == 5) {
                            handleAction(btnInfo.getButtonType(), btnInfo.getJumpAroundUrl());
                        } else {
                            if (actions == null || actions.isEmpty()) {
                                Logger.info(TAG, "actionList is empty");
                                return;
                            }
                            boolean matched = false;
                            // Only the first action with a matching buttonId runs; later matches
                            // are ignored.
                            for (ButtonAction action : actions) {
                                if (TextUtils.equals(btnInfo.getButtonId(), action.getButtonId())) {
                                    matched = true;
                                    handlePushAction(action);
                                    break;
                                }
                            }
                            if (!matched) {
                                Logger.error(TAG, "not found button click action");
                            }
                        }
                    }
                });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(messageDialog, "message_dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * An empty URL is dropped before the type is checked. Type 2 opens WebViewActivity, type 5
     * hands the URL to an external viewer, and any other type is silently ignored.
     */
    private void handleAction(int type, String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.error(TAG, "url is empty!");
            return;
        }
        switch (type) {
            case 2:
                WebViewActivity.launch(this, url);
                // 去除界面切换动画
                overridePendingTransition(0, 0);
                break;
            case 5:
                openExternalUrl(url);
                break;
        }
    }

    /**
     * True only when a password-change action's clientId equals the account stored by DeviceUtils.
     * onPushMessage uses this to skip the dialog entirely.
     */
    private boolean containsCurrentUserPasswordChange(List<ButtonAction> actions) {
        if (actions == null || actions.size() <= 0) {
            return false;
        }

        for (ButtonAction action : actions) {
            if (TextUtils.equals(action.getCmdName(), "SK_PUSHMESSAGE_MODIFY_PASSWORD")
                    && TextUtils.equals(DeviceUtils.getAccount(this), action.getClientId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the command whatever the client id is. Password-change dialogs for other accounts
     * are therefore still shown, but the back key cannot close them.
     */
    private boolean hasModifyPasswordMessage(List<ButtonAction> actions) {
        if (actions == null || actions.isEmpty()) {
            return false;
        }

        for (ButtonAction action : actions) {
            if (TextUtils.equals(action.getCmdName(), "SK_PUSHMESSAGE_MODIFY_PASSWORD")) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void initUI() {
        contentLayout = (ViewGroup) findViewById(R.id.layout_content);
        messageTab = (BezierTabView) findViewById(R.id.view_message);
        devicesTab = (BezierTabView) findViewById(R.id.view_devices);
        settingsTab = (BezierTabView) findViewById(R.id.view_settings);
        cloudMarketTab = (BezierTabView) findViewById(R.id.view_cloud_market);
        tabLayout = (ViewGroup) findViewById(R.id.layout_tab);
        loadingView = (LoadingView) findViewById(R.id.view_home_loading);
        newTipsLayout = (ConstraintLayout) findViewById(R.id.layout_new_tips);
        messageTab.setOnTabClickListener(this);
        devicesTab.setOnTabClickListener(this);
        settingsTab.setOnTabClickListener(this);
        cloudMarketTab.setOnTabClickListener(this);
        // 测试情况下不显示云市场
        boolean hideMarket = !PicameraUtils.isTestMode() && CloudStorageHelper.isCloudMarketEnabled() ? false : true;
        cloudMarketTab.setVisibility(hideMarket ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares the push's sn against each camera's device name and returns the first match.
     * Returns null when the list is null, empty or has no match.
     */
    private CameraInfo findCamera(String deviceName) {
        List<CameraInfo> cameras = App.getInstance().getDeviceStore().getCameraList();
        if (cameras == null || cameras.isEmpty()) {
            return null;
        }

        for (CameraInfo camera : cameras) {
            if (TextUtils.equals(camera.getDeviceName(), deviceName)) {
                return camera;
            }
        }

        return null;
    }

    private void openExternalUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK opens the external viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void bindMqttService() {
        Logger.debug(TAG, "bindMqttService");
        Intent intent = new Intent(this, MqttService.class);
        // setPackage keeps the intent inside this app. BIND_AUTO_CREATE creates the service if
        // needed, and the binder arrives in onServiceConnected.
        intent.setPackage(getPackageName());
        bindService(intent, this, BIND_AUTO_CREATE);
    }

    private void unbindMqttService() {
        Logger.debug(TAG, "unbindMqttService");
        unbindService(this);
    }

    /**
     * The loading view stays up until the server logout finishes. Logout success, or failure with
     * code 10011, both run the server logout chain. Any other failure code hides the loading view,
     * shows a toast and leaves the session in place.
     */
    private void logoutAccount() {
        loadingView.setVisibility(View.VISIBLE);
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutFailed(int code, String msg) {
                Logger.warn(TAG, "onLogoutFailed: code = " + code + " msg = " + msg);
                if (code == 10011) {
                    // retry(3) resubscribes after an error up to three times, so up to four logout
                    // requests are sent.
                    requestSkyLogout()
                            .retry(3)
                            .observeOn(Schedulers.io())
                            .doFinally(createLogoutAction())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(createLogoutObserver());
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.show(getBaseContext().getString(R.string.logout_ali_failed));
                }
            }

            @Override
            public void onLogoutSuccess() {
                Logger.debug(TAG, "onLogoutSuccess: ");
                // Same request, retry count and doFinally cache clearing as the 10011 path.
                requestSkyLogout()
                        .retry(3)
                        .observeOn(Schedulers.io())
                        .doFinally(createLogoutAction())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createLogoutObserver());
            }
        });
    }

    /**
     * Both outcomes hide the loading view, go to the login screen and finish this activity. Only
     * completion records the logout log entry and clears CacheManager. The disposable goes into
     * compositeDisposable, which onDestroy disposes.
     */
    private CompletableObserver createLogoutObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onComplete() {
                Logger.debug(TAG, "onComplete: ");
                loadingView.setVisibility(View.GONE);
                LoginNavigator.toLogin(HomeActivity.this);
                ActionLogger.record(getString(R.string.log_logout));
                CacheManager.getInstance().clear();
                if (!isFinishing()) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
                LoginNavigator.toLogin(HomeActivity.this);
                if (!isFinishing()) {
                    finish();
                }
            }
        };
    }

    /**
     * Fragments are looked up by their class-name tag first. If the FragmentManager restored them
     * after recreation, they are reused instead of being added to layout_content a second time.
     */
    private void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(HomeMessageFragment.class.getName());
        if (fragment == null) {
            messageFragment = new HomeMessageFragment();
            fragmentTransaction.add(R.id.layout_content, messageFragment, HomeMessageFragment.class.getName());
        } else {
            messageFragment = (HomeMessageFragment) fragment;
        }

        Fragment foundCamerasFragment = fragmentManager.findFragmentByTag(HomeCamerasFragment.class.getName());
        if (foundCamerasFragment == null) {
            camerasFragment = new HomeCamerasFragment();
            fragmentTransaction.add(R.id.layout_content, camerasFragment, HomeCamerasFragment.class.getName());
        } else {
            camerasFragment = (HomeCamerasFragment) foundCamerasFragment;
        }

        Fragment foundSettingsFragment = fragmentManager.findFragmentByTag(HomeSettingsFragment.class.getName());
        if (foundSettingsFragment == null) {
            settingsFragment = new HomeSettingsFragment();
            fragmentTransaction.add(R.id.layout_content, settingsFragment, HomeSettingsFragment.class.getName());
        } else {
            settingsFragment = (HomeSettingsFragment) foundSettingsFragment;
        }
        fragmentTransaction.commitAllowingStateLoss();

        // A second transaction always starts on the cameras tab, whatever was visible before
        // recreation. This matches devicesTab being selected in onCreate.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(messageFragment);
        transaction.hide(settingsFragment);
        transaction.show(camerasFragment);
        currentFragment = camerasFragment;
        transaction.commitAllowingStateLoss();
        currentFragment.onShow();
    }

    /**
     * Only the first ImgButton in the list is used. A click dismisses the dialog and routes that
     * button's type and URL through handleAction; with no buttons, the click only closes the
     * dialog.
     */
    public void launchWithBannerDialog(int width, int height, String imgurl, List<PushMessage.ImgButton> buttonList) {
        ImageDialog dialog = new ImageDialog(width, height, imgurl);
        dialog.setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonList != null && !buttonList.isEmpty()) {
                    PushMessage.ImgButton imgButton = buttonList.get(0);
                    if (imgButton != null) {
                        handleAction(imgButton.getImgButtonType(), imgButton.getJumpAroundUrl());
                    } else {
                        Logger.error(TAG, "imgButton is null");
                    }
                }
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "imageDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Synchronized on the activity, the same lock used by buildProtocolSpan and the clear in
     * onDestroy. A second put for the same id replaces the earlier entry.
     */
    public synchronized void cacheBannerInfo(String iotId, CloudVipExpireInfo thingModel) {
        this.bannerInfos.put(iotId, thingModel);
    }

    /**
     * A null cameraInfo leaves the list unfiltered. The calendar selection is reset before the
     * filter is applied.
     */
    public void showMessageTab(CameraInfo cameraInfo) {
        showFragment(messageFragment);
        selectTab(messageTab);
        messageFragment.resetCalendarSelection();
        messageFragment.filterByCamera(cameraInfo);
    }

    @Override
    protected void getData() {
        super.getData();
        if (!PicameraUtils.isTestMode()) {
            AppUpgradeManager.getInstance().checkApkVersion();
        }
        readMessageParam(getIntent());
    }

    /**
     * Clamps at zero. For example, a badge of 3 decreased by 5 becomes 0. A badge already at 0 is
     * left untouched.
     */
    public void decreaseBadgeNumber(int number) {
        int curNum = messageTab.getNumber();
        Logger.debug(TAG, "badgeNumberDown: old num = " + curNum);
        if (curNum > 0) {
            messageTab.setNumberString(Math.max(0, curNum - number));
        }
    }

    /**
     * Does nothing unless forced or CacheManager reports that privileges are needed. A response
     * with code 200 and non-null data is stored in CacheManager; every other result is only
     * logged.
     */
    public void requestDevicePrivileges(boolean isForce) {
        if (!isForce && !CacheManager.getInstance().needRequestPrivileges()) {
            Logger.debug(TAG, "not need request privileges:" + isForce);
            return;
        }

        Observable.create(new ObservableOnSubscribe<DeviceListResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<DeviceListResponse> emitter) throws Exception {
                        // execute blocks, and subscribeOn(Schedulers.io()) keeps it off the main
                        // thread.
                        Response<DeviceListResponse> response = RetrofitProvider.getInstance().getUserPrivileges().execute();
                        if (response.body() != null) {
                            emitter.onNext(response.body());
                        } else {
                            emitter.onError(new Throwable("request failed:" + response));
                        }

                        emitter.onComplete();
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DeviceListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DeviceListResponse deviceListResponse) {
                        Logger.debug(TAG, "getDevicePrivileges, resp:" + deviceListResponse);
                        if (deviceListResponse.getCode() == 200) {
                            List<DevicePrivileges> devicePrivileges = deviceListResponse.getData();
                            if (devicePrivileges != null) {
                                CacheManager.getInstance().setPrivileges(devicePrivileges);
                            } else {
                                Logger.error(TAG, "getDevicePrivileges, iotPrivilegeList is null");
                            }
                        } else {
                            Logger.error(TAG, "getDevicePrivileges, request privileges failed:" + deviceListResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "getDevicePrivileges:" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sets the badge directly, with no clamping.
     */
    public void setBadgeNumber(int number) {
        messageTab.setNumberString(number);
    }

    public void setPasswordPromptShown(boolean isShown) {
        DeviceUtils.setPasswordPromptShown(this, isShown);
    }

    @Override
    public boolean onPushMessage(String msg) {
        Logger.info(TAG, "handlePushMessage:" + msg);

        if (TextUtils.isEmpty(msg)) {
            return true;
        }

        PushMessage pushMsg = null;
        Gson gson = new Gson();
        try {
            pushMsg = gson.fromJson(msg, PushMessage.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }

        if (pushMsg.getMessageType() == 1) {
            List<ButtonAction> buttonActions = null;
            Logger.info(TAG, "MessageBody:" + pushMsg.getMessageBody());
            if (!TextUtils.isEmpty(pushMsg.getMessageBody())) {
                try {
                    // If the body does not parse, buttonActions stays null. The dialog still
                    // shows, but its action buttons do nothing.
                    buttonActions = gson.fromJson(pushMsg.getMessageBody(), new TypeToken<List<ButtonAction>>() {}.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            // 如果修改密码包含当前用户，那么不显示推送消息弹框。
            if (containsCurrentUserPasswordChange(buttonActions)) {
                return true;
            }

            showMessageDialog(pushMsg.getMessageTitle(), pushMsg.getMessageText(), pushMsg.getButtonSetUps(), buttonActions);
            // Recorded after the dialog is shown. handlePushAction clears it when the password
            // action runs.
            if (hasModifyPasswordMessage(buttonActions)) {
                setPasswordPromptShown(true);
            }
        } else if (pushMsg.getMessageType() == 3) {
            if (!TextUtils.isEmpty(pushMsg.getFileName())) {
                WebViewActivity.launch(this, pushMsg.getFileName());
                // 去除界面切换动画
                overridePendingTransition(0, 0);
            } else {
                Logger.error(TAG, "url is empty:");
            }
        } else if (pushMsg.getMessageType() == 2) {
            // The defaults 720 by 360 stay unless the size string splits on '*' into exactly two
            // integers. For example, "640*480" gives 640 and 480, while "640x480" yields one part
            // and keeps the defaults. A null string or a non-number falls into the catch.
            int width = 720, height = 360;
            try {
                String[] array = pushMsg.getImgWidthAndHight().split("\\*");
                if (array != null && array.length == 2) {
                    width = Integer.parseInt(array[0]);
                    height = Integer.parseInt(array[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug(TAG, "image width:" + width + ", height:" + height);
            launchWithBannerDialog(width, height, pushMsg.getFileName(), pushMsg.getImgButtons());
        }

        return true;
    }

    /**
     * Returns the cached info for the id, or null when none is cached, under the same lock as
     * cacheBannerInfo.
     */
    public synchronized CloudVipExpireInfo buildProtocolSpan(String iotId) {
        return bannerInfos.get(iotId);
    }

    //设置tab显示
    public void setTabVisibility(int visibility) {
        tabLayout.setVisibility(visibility);

        if (PicameraUtils.isTestMode()) {
            cloudMarketTab.setVisibility(View.GONE);
        }

        if (!CloudStorageHelper.isCloudMarketEnabled()) {
            cloudMarketTab.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with onSaveInstanceState, which stores the flag, so getData and the fragments see
        // it after recreation.
        if (savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_NEED_LOAD_CAMERA)) {
            getIntent().putExtra(EXTRA_NEED_LOAD_CAMERA, true);
        }

        setContentView(R.layout.activity_home);
        setTransparentStatusBar();
        getData();
        initFragments();
        PushManager.getInstance().bindUser();
        devicesTab.setSelected(true);
        bindMqttService();
        DeleteTempFileService.start(this);

        if (!PicameraUtils.isTestMode()) {
            // 上传 push token
            PushUtils.reportPushToken(this);
        }

        initOaid();
    }

    @Override
    protected void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
        synchronized (this) {
            bannerInfos.clear();
        }
        MessageUnreadCounter.getInstance().clear();
        UpdateManager.getInstance().clear();
        unbindMqttService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = false;
            if (currentFragment instanceof HomeMessageFragment) {
                handled = ((HomeMessageFragment) currentFragment).handleBackPress();
            }

            if (!handled) {
                long currentTime = System.currentTimeMillis();
                // 连续点击返回键，退出应用
                if (currentTime - lastBackPressTime > 5000) {
                    ToastUtils.show(getString(R.string.operate_again_for_exit));
                } else {
                    unbindMqttService();
                    finish();
                    // 非测试情况下才去上传
                    if (!PicameraUtils.isTestMode()) {
                        ActivityStateReporter.report(getApplicationContext());
                    }
                    System.exit(0);
                }
                // Updated on every press no fragment consumed, so the 5000 ms window counts from
                // the latest press.
                lastBackPressTime = currentTime;
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkStateChange(int newNetworkType, boolean enabled) {
        super.onNetworkStateChange(newNetworkType, enabled);
        // The hint visibility receives enabled directly. The broadcast is sent only when the
        // network comes back, and LocalBroadcastManager delivers it only to receivers inside this
        // process.
        if (camerasFragment != null) {
            camerasFragment.setNetInvalidHintVisible(enabled);
            // 网络恢复时发送广播
            if (enabled) {
                Logger.info(TAG, "onNetworkStateChange: send broadcast.");
                LocalBroadcastManager.getInstance(App.getInstance())
                        .sendBroadcast(new Intent("com.zennetra.picamera.ACTION_GOT_CHILD_DEVICES_PRODUCT_INFO"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent");
        getIntent().putExtras(intent);
        readMessageParam(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null) {
            currentFragment.onHide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentFragment != null) {
            currentFragment.onShow();
        }
        requestDevicePrivileges(false);

        if (startForMessage) {
            refreshMessages();
            showMessageTab(messageCamera);
            startForMessage = false;
            messageCamera = null;
        }

        if (mqttService != null && !mqttService.isConnected()) {
            Logger.info(TAG, "reconnect MQTT");
        } else {
            Logger.info(TAG, "mqtt maybe connect:" + mqttService);
        }

        setTabVisibility(tabLayout.getVisibility());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Defaults to true when the intent has no such extra.
        outState.putBoolean(EXTRA_NEED_LOAD_CAMERA, getIntent().getBooleanExtra(EXTRA_NEED_LOAD_CAMERA, true));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info(TAG, "onServiceConnected:" + name);
        MqttService.LocalBinder mLocalBinder = (MqttService.LocalBinder) service;
        mqttService = mLocalBinder.getService();
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mqttService != null) {
                    Logger.info(TAG, "set push callback");
                    mqttService.setCallback(HomeActivity.this::onPushMessage);
                }
            }
        }, 3000);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the field is cleared; the callback registered earlier is not removed here.
        Logger.info(TAG, "onServiceDisconnected:" + name);
        mqttService = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTabClick(View view) {
        HomeBaseFragment targetFragment = null;
        int id = view.getId();
        Logger.debug(TAG, "id: " + id);
        if (R.id.view_devices == id) {
            selectTab(view);
            targetFragment = camerasFragment;
        } else if (R.id.view_message == id) {
            messageFragment.refresh();
            messageFragment.resetCalendarSelection();
            selectTab(view);
            messageFragment.filterByCamera((CameraInfo) null);
            targetFragment = messageFragment;
        } else if (R.id.view_settings == id) {
            AnalyticsEvents.trackHomeSettingTab(this);
            selectTab(view);
            targetFragment = settingsFragment;
        } else {
            if (R.id.view_cloud_market == id) {
                CloudMarketActivity.startForDevice(this, null);
            }
            return;
        }

        showFragment(targetFragment);
    }

    /**
     * Called from createLogoutAction during logout.
     */
    public void clearCameraCache() {
        App.getInstance().getDeviceStore().clearCache();
    }

    public void clearHomeCache() {
        MessageUnreadCounter.getInstance().clear();
    }

    public ConstraintLayout getNewTipsLayout() {
        return newTipsLayout;
    }

    /**
     * Selects only the tab that is the given view. A view that is none of the four deselects them
     * all.
     */
    private void selectTab(View view) {
        View[] toActionMenuTabs = new View[]{messageTab, devicesTab, settingsTab, cloudMarketTab};
        for (int i = 0; i < toActionMenuTabs.length; i++) {
            View tab = toActionMenuTabs[i];
            tab.setSelected(tab == view);
        }
    }

    public void refreshMessages() {
        messageFragment.refresh();
    }

    /**
     * Built lazily, so each subscription, including every retry, sends a new blocking logout
     * request. It completes only on an HTTP success with a non-null body reporting success;
     * otherwise it fails with an IOException carrying the response text. Exceptions are forwarded
     * only while the emitter is not disposed.
     */
    public Completable requestSkyLogout() {
        Logger.debug(TAG, "skyLogout: ");
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    Response<BaseResponse> response = RetrofitProvider.getInstance().logout().execute();
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        Logger.debug(TAG, "subscribe: success");
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    /**
     * The msaoaidsec native library is loaded before OAIDDemoHelper is created. Ids are saved only
     * when the supplier is non-null and supported. A supplier that is not an IdSupplierImpl is
     * copied into a new one from its five values.
     */
    private void initOaid() {
        System.loadLibrary("msaoaidsec");
        OAIDDemoHelper helper = new OAIDDemoHelper(new OAIDDemoHelper.IdCallback() {
            @Override
            public void onIdsAvailable(IdSupplier mIdSupplier) {
                if (mIdSupplier != null && mIdSupplier.isSupported()) {
                    IdSupplierImpl cloudId = mIdSupplier instanceof IdSupplierImpl
                            ? (IdSupplierImpl) mIdSupplier
                            : new IdSupplierImpl(mIdSupplier.getOAID(), mIdSupplier.getVAID(),
                            mIdSupplier.getAAID(), mIdSupplier.isSupported(), mIdSupplier.isLimited());

                    DeviceUtils.saveIdSupplier(HomeActivity.this, cloudId);
                }
            }
        });

        helper.getDeviceIds(this, true, true, false);
    }
}
