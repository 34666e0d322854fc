package com.zennetra.picamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.analytics.ActivityStateReporter;
import com.zennetra.picamera.callback.ActivityResultListener;
import com.zennetra.picamera.callback.OnActivityResultListener;
import com.zennetra.picamera.callback.NetworkStateListener;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.LoginMessageCodeActivity;
import com.zennetra.picamera.network.NetworkMonitor;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.upgrade2.AppUpgradeManager;
import com.zennetra.picamera.upgrade2.CheckApkVersionTask;
import com.zennetra.picamera.utils.ActivityResultManager;
import com.zennetra.picamera.utils.NavigationBarHelper;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.StatusBarUtil;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Common base for the app's screens. It keeps the lifecycle flags, routes activity results through
 * ActivityResultManager, and handles network listening and status bar styling. It also runs the
 * logout flow when a token becomes invalid.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements ActivityResultListener, NetworkStateListener {
    protected final String TAG = getClass().getSimpleName();
    private ActivityResultManager onResultManager = new ActivityResultManager();
    protected NetworkMonitor netConnectivityHelper = null;
    private boolean isStarted = false;
    private boolean isResumed = false;
    private boolean isLogoutDialogShow = false;
    private boolean isOnLogouting = false;
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Activity/Fragment中调用,以保证在Activity finish之前结束订阅对象
     */
    public void addDisposable(Disposable disposable) {
        // A null disposable is ignored. Added ones are disposed together in onDestroy.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    private void attachToCheckApkVersionTask() {
        CheckApkVersionTask checkTask = AppUpgradeManager.getInstance().getCheckTask();
        if (checkTask != null) {
            checkTask.registerActivity(this);
        }
    }

    /**
     * Builds a view as tall as the system status bar dimension and filled with the given color.
     * setColor adds it to the decor view below Lollipop.
     */
    private static View createStatusView(Activity activity, int color) {
        // 绘制一个和状态栏一样高的长方形，然后设置背景色
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusView = new View(activity);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(color);
        return statusView;
    }

    private void detachFromCheckApkVersionTask() {
        CheckApkVersionTask checkTask = AppUpgradeManager.getInstance().getCheckTask();
        if (checkTask != null) {
            checkTask.unregisterActivity(this);
        }
    }

    /**
     * Resets the orientation in the private mActivityInfo field to unspecified (-1). On Android
     * 8.0 a translucent or floating activity with a fixed orientation is rejected, and this avoids
     * that. Returns false if the reflection fails.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void getData() {
    }

    /**
     * Reads the window style through internal Android classes by reflection. Any failure yields
     * false, so the orientation fix is skipped.
     */
    private boolean isTranslucentOrFloating() {
        boolean result = false;
        try {
            int[] styleable = (int[]) Class.forName("com.android.internal.R$styleable").getField(
                    "Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleable);
            Method m = ActivityInfo.class.getMethod(
                    "isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            result = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected abstract void initUI();

    public boolean isResumedState() {
        return isResumed;
    }

    public boolean isStartedState() {
        return isStarted;
    }

    /**
     * Request codes come from onResultManager, which routes the results back in onActivityResult.
     */
    public final int genRequestCode() {
        return onResultManager.genRequestCode();
    }

    /**
     * Final so every result is dispatched to the registered listeners. This activity registers
     * itself in onCreate and unregisters in onDestroy.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onResultManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shows a single logout dialog. It returns early while a logout dialog is already shown or a
     * logout is running, so repeated invalid-token events do not stack dialogs.
     */
    public void onAliIoTTokenInvalid() {
        Logger.warn(TAG, "BaseActivity#onAliIoTTokenInvalid");
        if (isLogoutDialogShow) {
            Logger.info(TAG, "BaseActivity#onAliIoTTokenInvalid isLogoutDialogShow: true");
            return;
        }
        if (isOnLogouting) {
            Logger.info(TAG, "BaseActivity#onAliIoTTokenInvalid isOnLogouting: true");
            return;
        }

        // The dialog cannot be cancelled, so the user's only way out is to confirm, which always
        // starts the logout.
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setHint(getString(R.string.invalid_ali_account_state))
                .setButton(getString(R.string.confirm), true);
        dialog.setCancelable(false);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog mDialog) {
                // The flag is set before logout starts and is cleared only by the logout
                // callbacks, on failure or once the login screen is started.
                isOnLogouting = true;
                // 退出登录
                SessionManager.getInstance().logout(skyLogoutCallback);
                isLogoutDialogShow = false;
                mDialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "aliInvalidToLogout");
        // The flag is set after show() and cleared when the button is pressed.
        isLogoutDialogShow = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, because the orientation check happens there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            boolean result = fixOrientation();
            Logger.info(TAG, "onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "BaseActivity#onCreate");
        // onStart and onStop rely on this helper being set here.
        netConnectivityHelper = App.getInstance().getStorage();
        registerOnActivityResultListener(this);
        // Runs after super.onCreate, so finish() may end a screen that is just being created.
        cameraNullCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "BaseActivity#onDestroy");
        unregisterOnActivityResultListener(this);
        //释放Disposable以防内存泄露
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onNetworkStateChange(int type, boolean isAvailable) {

    }

    /**
     * 手机没网
     */
    @Override
    public void onNoConnectivity() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "BaseActivity#onPause");
        isResumed = false;
        if (!PicameraUtils.isTestMode()) {
            ActivityStateReporter.onActivityPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "BaseActivity#onResume");
        isResumed = true;
        if (!PicameraUtils.isTestMode()) {
            ActivityStateReporter.onActivityResume(this);
        }
    }

    public void onSkyRefreshTokenInvalid() {
        Logger.warn(TAG, "BaseActivity#onSkyRefreshTokenInvalid");
        if (isLogoutDialogShow) {
            Logger.info(TAG, "BaseActivity#onSkyRefreshTokenInvalid isLogoutDialogShow: true");
            return;
        }
        if (isOnLogouting) {
            Logger.info(TAG, "BaseActivity#onSkyRefreshTokenInvalid isOnLogouting: true");
            return;
        }
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setHint(getString(R.string.invalid_account_state))
                .setButton(getString(R.string.confirm), true);
        dialog.setCancelable(false);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog mDialog) {
                isOnLogouting = true;
                // 退出登录
                SessionManager.getInstance().logout(skyLogoutCallback);
                isLogoutDialogShow = false;
                mDialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "skyInvalidToLogout");
        isLogoutDialogShow = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(TAG, "BaseActivity#onStart");
        isStarted = true;
        // Monitoring starts before this activity is added as a listener. onStop removes the
        // listener before it stops monitoring.
        netConnectivityHelper.register();
        netConnectivityHelper.addListener(this);
        App.getInstance().getAppHelper().attach(this);
        attachToCheckApkVersionTask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(TAG, "BaseActivity#onStop");
        isStarted = false;
        netConnectivityHelper.removeListener(this);
        netConnectivityHelper.unregister();
        App.getInstance().getAppHelper().detach(this);
        detachFromCheckApkVersionTask();
    }

    public final void registerOnActivityResultListener(OnActivityResultListener listener) {
        onResultManager.registerOnActivityResultListener(listener);
    }

    /**
     * 天空账号退出登录的回调，成功后再退出阿里云登录
     */
    private SessionManager.SkyLogoutCallback skyLogoutCallback = new SessionManager.SkyLogoutCallback() {
        // If the first logout step fails, the user stays logged in. Clearing the flag lets a later
        // invalid-token event show the dialog again.
        @Override
        public void onFailed(int errorCode, String message) {
            Logger.info("BaseActivity", "skyLogoutCallback::onLogoutFailed() errorCoe: "
                    + errorCode + ", errorMsg: " + message);
            ToastUtils.show(getString(R.string.logout_failed));
            isOnLogouting = false;
        }

        @Override
        /**
         * 天空退出登录流程中
         * 调用LoginBusiness.logout退出阿里云登录
         * @see com.aliyun.iot.aep.sdk.login.LoginBusiness#logout(ILogoutCallback)
         */
        public void onSuccess() {
            // The IoT SDK logout runs only after the first logout succeeds. Whether it succeeds or
            // fails, the login screen is opened.
            LoginBusiness.logout(new ILogoutCallback() {
                @Override
                public void onLogoutFailed(int errorCode, String message) {
                    Logger.warn("BaseActivity", "skyLogoutCallback::onSuccess(), ali logout::onLogoutFailed()  errorCode: "
                            + errorCode + ", errorMsg: " + message);
                    safeStartLoginActivity();
                    isOnLogouting = false;
                }

                @Override
                public void onLogoutSuccess() {
                    Logger.info("BaseActivity", "skyLogoutCallback::onSuccess(), ali logout::onLogoutSuccess()");
                    safeStartLoginActivity();
                    isOnLogouting = false;
                }
            });
        }
    };

    protected void safeStartLoginActivity() {
        // Logout callbacks may arrive off the main thread. The activity is started on the main
        // thread either way.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startLoginActivity();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLoginActivity();
                }
            });
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginMessageCodeActivity.class);
        // CLEAR_TASK with NEW_TASK clears the whole task, leaving the login screen as its only
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    protected void setBackButtonId(@IdRes final int backButtonId) {
        View view = findViewById(backButtonId);
        // The back handler is attached only when the view with this id is a CommonTitleView. A
        // missing id gives null and is skipped.
        if (view instanceof CommonTitleView) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void adjustNavigationBar(Activity activity, final InsetsChangeListener listener) {
        if (activity == null) {
            return;
        }
        final int navigationBarHeight = new NavigationBarHelper(activity).getBarInfo().getNavigationBarHeight();
        Logger.debug(TAG, "NavigationBarHeight:" + navigationBarHeight);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // any time during the activity lifecycle, if the bottom system decor (status bar, nav bar)
            // changes, the onApplyWindowInsets() method will be called
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
                    int bottom = 0;
                    boolean isShowing = false;
                    if (windowInsets != null) {
                        bottom = windowInsets.getSystemWindowInsetBottom();
                        // The bar counts as showing only when the bottom inset equals the bar
                        // height exactly. For example, with a 126 px bar, an inset of 126 px means
                        // showing and 0 px means hidden.
                        isShowing = bottom == navigationBarHeight;
                    } else {
                        Logger.debug(TAG, "onApplyWindowInsets, windowInsets is null");
                    }
                    Logger.info(TAG, "onApplyWindowInsets: height:" + navigationBarHeight + " isShowing:" + isShowing + " bottom:" + bottom);
                    // A bottom inset larger than the navigation bar is not passed to the listener.
                    // The insets are returned unchanged.
                    if (listener != null && bottom <= navigationBarHeight) {
                        listener.onInsetsChanged(isShowing, bottom);
                    }
                    return windowInsets;
                }
            });
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout is inflated first, because setColor and setBackButtonId look up views in it.
        // initUI runs last, so subclasses must not call it themselves.
        super.setContentView(layoutResID);
        BaseActivity.setColor(this, Color.WHITE);
        BaseActivity.setAndroidNativeLightStatusBar(this, true);
        setBackButtonId(R.id.view_title);
        initUI();
    }

    public void setContentView(@LayoutRes int layoutResID, boolean transparentStatus) {
        super.setContentView(layoutResID);
        // With a transparent status bar, the white color, dark status icons and back button setup
        // are all skipped. initUI still runs.
        if (!transparentStatus) {
            BaseActivity.setColor(this, Color.WHITE);
            BaseActivity.setAndroidNativeLightStatusBar(this, true);
            setBackButtonId(R.id.view_title);
        }
        initUI();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initUI();
    }

    protected void setTransparentStatusBar() {
        // On this model the log states there is no status bar, so no status bar settings are
        // changed.
        if ("9M81_SWS".equalsIgnoreCase(Build.MODEL)) {
            Logger.info(TAG, "setTransparentStatusBar: has no status bar, nothing to set");
            return;
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        // When dark status icons cannot be set, a half-transparent bar color is used instead.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.halfTransparent));
        }
        adjustNavigationBar(this, new InsetsChangeListener() {
            @Override
            public void onInsetsChanged(boolean isShowing, int height) {
                Logger.debug(TAG, "isShowing:" + isShowing);
                if (isShowing) {
                    // Bottom padding equal to the inset keeps content above the navigation bar
                    // while it shows.
                    getWindow().getDecorView().setPadding(0, 0, 0, height);
                } else {
                    getWindow().getDecorView().setPadding(0, 0, 0, 0);
                }
            }
        });
    }

    protected void cameraNullCheck() {
        if (getIntent() != null) {
            String mIotId = getIntent().getStringExtra("extra_iot_id");
            // An empty or missing iotId skips the check. An id the device store does not know
            // resets the task to the home screen.
            if (!TextUtils.isEmpty(mIotId) && App.getInstance().getDeviceStore().getCamera(mIotId) == null) {
                Logger.debug(TAG, "cameraNullCheck, camera is null, start HomeActivity");
                HomeActivity.launchClearTask(this, true, null);
                finish();
            }
        }
    }

    //设置状态栏和导航栏全透明
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void transparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // 清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 生成一个状态栏大小的矩形
            // 添加 statusView 到布局中
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusView = createStatusView(activity, color);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(statusView);
        } else {
            return;
        }

        // 设置根布局的参数
        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // This needs a content view already set, because it takes the first child of the content
        // frame.
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
    }

    /**
     * 手机亮、暗状态栏控制
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        View good = decor.findViewById(R.id.layout_portrait_presenter_root);
        if (dark) {
            // Below Android M the flags are not set at all when dark is true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark icons on a light bar, which matches the
            // white bar set by setColor.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (good == null) return;
            good.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (good == null) return;
            good.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

    }

    public final void unregisterOnActivityResultListener(OnActivityResultListener listener) {
        onResultManager.unregisterOnActivityResultListener(listener);
    }

    private interface InsetsChangeListener {
        void onInsetsChanged(boolean isShowing, int height);
    }
}
