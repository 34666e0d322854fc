/*
 * Settings screen that sends taps to the system notification settings, to three sub-screens and to
 * logout. Logout has two stages: LoginBusiness.logout runs first, and then requestSkyLogout calls
 * the app gateway. That second call runs when the first stage succeeds or when it fails with code
 * 10011. When the gateway call ends, createLogoutAction clears the device store and resets
 * SessionManager, and then createLogoutObserver hides the loading view, opens login and finishes
 * this screen. The fields notificationManager, newMessageSwitch and loadingView are assigned in
 * initUI and used without null checks by onResume and the logout callbacks.
 */
package com.zennetra.picamera.setting;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.skyhttp.AuthModels.SessionManager;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.LoginNavigator;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView3;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import retrofit2.Response;

public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GeneralSettingActivity";

    private NotificationManagerCompat notificationManager;

    private TurnOnOffSettingItemView3 newMessageSwitch;

    private LoadingView loadingView;

    /**
     * Gets the result by reflection. It looks up AppOpsManager.checkOpNoThrow(int, int, String)
     * and the static field OP_POST_NOTIFICATION, then calls the method with that op code, the app
     * uid and the package name. It returns true only when the call returns MODE_ALLOWED. Any
     * reflection failure, such as a member that does not exist on the running platform, is logged
     * and the method returns false.
     */
    public static boolean isNotificationEnabled(Context context) {

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;

        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so Field.get ignores its argument. The int read here is the op
            // code passed to checkOpNoThrow.
            int value = (int) opPostNotificationValue.get(Integer.class);

            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchFieldException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * These are member names resolved at run time by isNotificationEnabled, so they must match the
     * AppOpsManager members exactly.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";


    public static void start(Context context) {
        Intent intent = new Intent(context, GeneralSettingActivity.class);
        context.startActivity(intent);
    }


    /**
     * Both terminal paths hide the loading view, open login and finish this screen. Only a
     * successful gateway logout also records the logout action and clears CacheManager. The
     * subscription is added to compositeDisposable so it is disposed together with the other
     * subscriptions held there.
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
                LoginNavigator.goToLogin(GeneralSettingActivity.this);
                ActionLogger.record(getString(R.string.log_logout));

                CacheManager.getInstance().clear();

                // Skips finish when the activity is already finishing, so finish is not requested
                // twice.
                if (!isFinishing()) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
                LoginNavigator.goToLogin(GeneralSettingActivity.this);
                if (!isFinishing()) {
                    finish();
                }
            }
        };
    }

    /**
     * The loading view stays visible until the gateway chain ends, or until LoginBusiness reports
     * a failure that stops the logout.
     */
    private void logout() {
        loadingView.setVisibility(View.VISIBLE);
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                Logger.debug(TAG, "onLogoutSuccess: ");
                // Because Completable.create defers the work, retry(3) resubscribes and calls the
                // gateway again, so there are at most 4 requests. subscribeOn(io) keeps the
                // blocking execute call off the main thread. doFinally runs createLogoutAction
                // once, after the final outcome. The last observeOn moves the observer to the main
                // thread so it can touch views.
                requestSkyLogout()
                        .retry(3)
                        .observeOn(Schedulers.io())
                        .doFinally(createLogoutAction())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createLogoutObserver());
            }

            @Override
            public void onLogoutFailed(int code, String message) {
                Logger.error(TAG, "onLogoutFailed: code = " + code + " msg = " + message);
                // Like the success path, this chain runs createLogoutAction in doFinally. It
                // runs on an io thread after the request ends, whether it succeeds or fails, so it
                // must not touch views.
                if (code == 10011) {
                    // 错误码 10011 时仍继续执行服务端退出登录
                    requestSkyLogout()
                            .retry(3)
                            .observeOn(Schedulers.io())
                            .doFinally(createLogoutAction())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(createLogoutObserver());
                } else {
                    // Any other failure code stops the logout: the session is not reset and no
                    // navigation happens, so the user stays on this screen.
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.show(getBaseContext().getString(R.string.logout_ali_failed));
                }

            }
        });
    }

    /**
     * On Android O and above this opens the app's notification settings page, identified by the
     * package extra. Below O the intent has no action and carries only the "app_package" and
     * "app_uid" extras. If startActivity throws, for example because no activity matches the
     * intent, the catch opens the app's system details page instead.
     */
    private void openNotificationSettings() {
        try {
            Intent intent = new Intent();

            // 8.0及以上使用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            } else {
                intent.putExtra("app_package", getApplicationContext().getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();

            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    @Override
    protected void initUI() {
        // Created here because onResume reads notification state through it on every resume.
        notificationManager = NotificationManagerCompat.from(this);

        newMessageSwitch = (TurnOnOffSettingItemView3) findViewById(R.id.new_message_inform);
        newMessageSwitch.setOnClickListener(this);

        findViewById(R.id.view_prompt_sound).setOnClickListener(this);
        findViewById(R.id.view_account_manager).setOnClickListener(this);
        findViewById(R.id.view_personalization).setOnClickListener(this);

        loadingView = findViewById(R.id.view_loading);

        findViewById(R.id.view_logout).setOnClickListener(this);
    }

    /**
     * Routes clicks by view id. Any id not listed is logged by its R.id field name so it can be
     * found.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_message_inform:
                AnalyticsEvents.trackCommonSettingNewNotification(GeneralSettingActivity.this);
                openNotificationSettings();
                break;
            case R.id.view_prompt_sound:
                MessageSoundActivity.start(this);
                break;
            case R.id.view_account_manager:
                AccountManagerActivity.start(this);
                break;
            case R.id.view_personalization:
                PersonalSettingActivity.start(this);
                break;
            case R.id.view_logout:
                AnalyticsEvents.trackHomeSettingPersonalProfileLogout(GeneralSettingActivity.this);
                logout();
                break;
            default:
                Logger.warn(TAG, "onClick unhandle view: " + ResourceNames.getFieldName(R.id.class, v.getId()));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
    }

    /**
     * State is re-read on every resume, so the switch shows any change the user made in the system
     * settings that openNotificationSettings opened.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "isNotificationEnabled = " + !isNotificationEnabled(this));
        Log.d(TAG, "isNotificationEnabled = " + !notificationManager.areNotificationsEnabled());
        newMessageSwitch.setChecked(notificationManager.areNotificationsEnabled());
    }

    /**
     * Clears the device store held by App. It runs from the logout doFinally action on an io
     * thread.
     */
    public void clearAppData() {
        App.getInstance().getDeviceStore().clear();
    }

    /**
     * Empty public hook. createLogoutAction calls it after the device store is cleared and before
     * the session is reset.
     */
    public void onLogoutFinished() {

    }

    /**
     * The order is: clear device store, call onLogoutFinished, then reset SessionManager. Because
     * it is a doFinally action, it runs after completion, after error and after disposal alike.
     */
    public Action createLogoutAction() {
        return new Action() {
            @Override
            public void run() throws Exception {
                clearAppData();
                onLogoutFinished();
                SessionManager.getInstance().reset();
            }
        };
    }

    /**
     * Nothing is sent until subscription, and each resubscription sends a new logout request. The
     * Completable completes only when the HTTP status is successful, the body is non-null and
     * body.isSuccess() is true. Anything else fails with an IOException that describes the
     * response, which lets retry try again.
     */
    public Completable requestSkyLogout() {
        Logger.debug(TAG, "skyLogout: ");
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {

                try {
                    Response<BaseResponse> response = RetrofitProvider.getAppGatewayApi().logout().execute();
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        Logger.debug(TAG, "subscribe: success");
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Skips emitting when the subscriber is already gone, so a late failure is not
                    // passed to RxJavaPlugins as an undeliverable error.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }
}
