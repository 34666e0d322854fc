/*
 * Decides at startup whether the cached vendor account session and the Aliyun IoT session can be
 * reused, then sends the view either to the logged-in path or to the login page. startLoginFlow
 * runs its checks on an RxJava io thread. There, isIoTTokenValid and loginAliAccount block on a
 * BlockingValue until an SDK callback fills it, and checkAccountToken makes a synchronous gateway
 * call. The Boolean verdict is handled on the main thread, and true triggers a device list load.
 */
package com.zennetra.picamera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.device.AliCloudSdk;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.iotdevice.BlockingValue;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.skyhttp.AuthModels;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.AccountUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.ToastUtils;

import java.net.HttpURLConnection;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class SplashPresenter implements SplashContract, LifecycleObserver {
    private static final String TAG = "SplashPresenter";

    /**
     * Receives every outcome; it is also reached from SDK and Rx callbacks, which is why result
     * handlers first ask isDestroyed.
     */
    private SplashView view;
    /**
     * Bound to the main looper, so runnables posted by showToast and showNetworkError run on the
     * UI thread whatever thread posts them.
     */
    private Handler handler;

    public SplashPresenter(SplashView view) {
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Usable from background threads such as the one running checkAccountToken; the toast appears
     * later on the main thread, after this returns.
     */
    private void showToast(final String toast) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(toast);
            }
        });
    }

    /**
     * Returns true when there is no credential manager or the IoT refresh token has not expired.
     * Otherwise it starts an async refresh and blocks the calling thread until a callback fills
     * the BlockingValue. Success gives true; failure gives false only when a network is connected,
     * so an offline start is not sent to the login page.
     */
    private boolean isIoTTokenValid() {
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(App.getInstance());
        if (ioTCredentialManage != null) {
            boolean expired = ioTCredentialManage.isIoTRefreshTokenExpired();
            Logger.debug(TAG, "isIoTRefreshTokenExpired：" + expired);
            if (!expired) {
                return true;
            } else {
                final BlockingValue<Boolean> result = new BlockingValue<>();
                ioTCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
                    @Override
                    public void onRefreshIoTCredentialFailed(IoTCredentialManageError error) {
                        Logger.debug(TAG, "onRefreshIoTCredentialFailed");
                        if (error != null) {
                            Logger.debug(TAG, "onRefreshIoTCredentialFailed:" + error.toString());
                        }

                        //无网络时不视为失败
                        ConnectivityManager connectivityManager = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                        {
                            Logger.debug(TAG, "onRefreshIoTCredentialFailed: network is connected.");
                            result.setValue(false);
                        } else {
                            Logger.debug(TAG, "onRefreshIoTCredentialFailed: net is not connectivity.");
                            result.setValue(true);
                        }

                        result.setReady(true);
                        result.signalAll();
                    }

                    @Override
                    public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                        Logger.debug(TAG, "onRefreshIoTCredentialSuccess");
                        result.setValue(true);
                        result.setReady(true);
                        result.signalAll();
                    }
                });

                // Skipping await when a callback has already stored a value avoids waiting for a
                // signal that was sent before this point.
                if (result.getValue() == null) {
                    result.await();
                }
                return result.getValue();
            }
        } else {
            return true;
        }
    }

    /**
     * Clears the vendor refresh token on an io thread, then on the main thread turns auto-login
     * off and opens the login page; if the reset throws, the login page still opens but auto-login
     * is left as it was.
     */
    private void resetRefreshToken() {
        Completable completable = Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter completableEmitter) throws Exception {
                Logger.info(TAG, "reset Refresh token start");
                AuthModels.SessionManager.getInstance().resetRefreshToken();
                Logger.info(TAG, "reset Refresh token end");
                completableEmitter.onComplete();
            }
        });
        completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            @Override
            public void onComplete() {
                DeviceUtils.setAutoLogin(view.getContext(), false);
                view.gotoLoginPage();
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                view.gotoLoginPage();
            }
        });
    }

    /**
     * Runs on the caller's thread: the gateway call is synchronous and any exception it throws
     * propagates, which in startLoginFlow becomes the Single's error. Besides judging validity, it
     * restores the stored user from the database into App, and in test mode applies that user's
     * environment to both SDK wrappers.
     */
    private boolean checkAccountToken() throws Exception {
        Response<BaseResponse> response = RetrofitProvider.getAppGatewayApi().checkTokenTime().execute();

        // startLoginFlow only reaches this method when hasToken is true, so the login user and its
        // id are present here.
        String accountId = AuthModels.SessionManager.getInstance().getLoginUser().getUserId();
        UserEntity userEntity = App.getInstance().getDbSession().getUserEntityDao().load(accountId);
        BaseResponse baseResponseInfo = new BaseResponse();
        Logger.debug(TAG, "checkTokenTime response:" + response);
        if (response != null) {
            Logger.debug(TAG, "response baseResponseInfo: " + response.body());
            // The HTTP status is recorded first and then replaced by the parsed body when one
            // exists, so the body's code decides. HTTP 200 with body code 13200 returns false,
            // while HTTP 401 with an empty body keeps 401.
            baseResponseInfo.setCode(response.code());
            if (response.body() != null) {
                baseResponseInfo = response.body();
            }
        }
        if (userEntity != null) {
            App.getInstance().setUserInfo(new UserInfo2(userEntity));
            if (PicameraUtils.isTestMode()) {
                AliCloudSdk.setEnvironment(userEntity.getEnvironment());
                AccountUtils.setEnvironment(userEntity.getEnvironment());
            }
        } else {
            //不应该会空
            Logger.debug(TAG, "should not be null here!!!check it please!!!!!");
        }
        // 200 means valid; 13200 and 401 mean the token is no longer accepted and return false
        // without a toast. Any other code, such as 500, shows an error toast built from that code
        // and clears the device store before returning false.
        if (200 == baseResponseInfo.getCode() ) {
            return true;
        } else if (13200 == baseResponseInfo.getCode()) {
            //token过期
            return false;
        } else {
            Logger.info(TAG, "check vendor token failure but not ensure expire or not.");
            if (HttpURLConnection.HTTP_UNAUTHORIZED == baseResponseInfo.getCode()) {
                //token过期
                Logger.warn(TAG, "check vendor token failure but 401, should not happen here.");
                return false;
            } else {
                showToast(ErrorMessageUtil.getErrorMessage(baseResponseInfo.getCode(),
                        view.getContext().getString(R.string.check_token_not_pass, baseResponseInfo.getCode())));
                App.getInstance().getDeviceStore().clear();
            }
            return false;
        }
    }

    @Override
    public void logout() {
        // Whether the IoT logout succeeds or fails, the vendor refresh token is reset and the view
        // ends on the login page.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutFailed(int code, String message) {
                Logger.debug(TAG, "onLogoutFailed: code = " + code + " msg = " + message);
                resetRefreshToken();
            }

            @Override
            public void onLogoutSuccess() {
                Logger.debug(TAG, "onLogoutSuccess: ");
                resetRefreshToken();
            }
        });
    }

    @Override
    public void startLoginFlow() {
        Logger.debug(TAG, "doLoginVendorBusiness");
        Single<Boolean> single = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                Logger.debug(TAG, "doLoginVendorBusiness start");
                boolean hasToken = hasToken(); //是否缓存token
                boolean aliIsLogin = LoginBusiness.isLogin(); //阿里是否缓存token
                boolean vendorIsLogin = AuthModels.SessionManager.getInstance().isLogin(); //账号是否有效？
                // The token check is attempted only when the vendor user id, the IoT session and
                // the vendor session are all cached.
                boolean needCheckTokenTime = hasToken && aliIsLogin && vendorIsLogin;
                // Evaluated even when needCheckTokenTime is false, so an expired IoT token can
                // block here on a refresh before the early return.
                boolean aliTokenEnable = isIoTTokenValid();
                Logger.debug(TAG, "hasToken:" + hasToken + ", aliIsLogin：" + aliIsLogin + ", vendorIsLogin:" + vendorIsLogin + ", needCheckTokenTime:" + needCheckTokenTime + ", aliTokenEnable:" + aliTokenEnable);

                // With no complete cache this returns false at once. With a complete cache and an
                // unusable IoT token, it first retries the IoT login; with a usable IoT token it
                // goes straight to checkAccountToken. For example, all three caches true and
                // aliTokenEnable false skips the inner return and calls loginAliAccount.
                if (!needCheckTokenTime || !aliTokenEnable) {

                    if (!needCheckTokenTime || aliTokenEnable) {
                        //未全部登录，需要跳登录界面
                        emitter.onSuccess(false);
                        return;
                    }

                    boolean aliLoginSuccess = loginAliAccount();

                    Logger.debug(TAG, "aliLoginSuccess:" + aliLoginSuccess);

                    if (!aliLoginSuccess) {
                        emitter.onSuccess(false);
                        return;
                    }
                }

                // Reached only with all three caches present and either a usable IoT token or a
                // successful IoT re-login.
                boolean checkResult = checkAccountToken();
                Logger.debug(TAG, "check login finish");
                emitter.onSuccess(checkResult);
            }
        });

        // The checks run on an io thread because they block; the verdict is delivered on the main
        // thread, where the view is updated.
        single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean checked) throws Exception {
                // The splash screen may be gone before the background checks finish, so nothing is
                // sent to a destroyed view.
                if (view.isDestroyed()) {
                    Logger.info(TAG, "accept: activity is destroyed");
                    return;
                }

                // Only a validated account leads to the device list load; every false verdict goes
                // to the login page.
                if (checked) {
                    view.onLoginSuccess();
                    loadDeviceList();
                } else {
                    view.gotoLoginPage();
                }
            }
        }, new Consumer<Throwable>() {
            // Any exception thrown inside the Single, such as one from the synchronous gateway
            // call in checkAccountToken, ends here. Instead of the login page, the view gets a
            // toast chosen by connectivity and setLoadingFinished(false).
            @Override
            public void accept(Throwable throwable) throws Exception {
                //TODO: may need tip failure dialog to network exception
                Logger.debug(TAG, "check vendor token failure:" + throwable.toString());
                if (view.isDestroyed()) {
                    Logger.debug(TAG, "onError: activity is destroyed");
                    return;
                }
                showNetworkError();
                view.setLoadingFinished(false);
            }
        });
    }

    @Override
    public boolean hasToken() {
        LoginUser loginUser = AuthModels.SessionManager.getInstance().getLoginUser();
        return (loginUser != null) && !TextUtils.isEmpty(loginUser.getUserId());
    }

    /**
     * Logs into the IoT platform with the cached user's openId as auth code and blocks the calling
     * thread until the login callback answers. It returns false without calling the SDK when App
     * holds no user info.
     */
    public boolean loginAliAccount() {
        //login aliyun iot platform.
        UserInfo2 userInfo = App.getInstance().getUserInfo();
        if (userInfo == null) {
            Logger.debug(TAG, "doLoginAliAccount user info is null");
            return false;
        }
        String authCode = userInfo.getOpenId();

        Logger.debug(TAG, "authorize2Ali authCode present: " + !TextUtils.isEmpty(authCode));

        final BlockingValue<Boolean> result = new BlockingValue<>();
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                Logger.debug(TAG, "ali login onLoginSuccess");
                result.setValue(true);
                result.setReady(true);
                result.signalAll();
            }

            @Override
            public void onLoginFailed(int code, String message) {
                Log.e(TAG, "authorize2Ali onLoginFailed code: " + code + ", failed: " + message);
                result.setValue(false);
                result.setReady(true);
                result.signalAll();
            }
        });

        if (result.getValue() == null) {
            result.await();
        }

        return result.getValue();
    }

    /**
     * Reports the device list load to the view. Success marks it loaded, failure marks it not
     * loaded unless the view is already destroyed, and onNext calls are ignored.
     */
    private void loadDeviceList() {
        //load device list after the account token is validated.
        DeviceLoader.getInstance().requestDeviceList(new DeviceLoader.TaskCallback() {
            @Override
            public void onSuccess() {
                Logger.info(TAG, "onLoadedSuccess");
                view.setDeviceListLoaded(true);
            }

            @Override
            public void onError() {
                Logger.warn(TAG, "onLoadedFailure");
                if (view.isDestroyed()) {
                    Logger.info(TAG, "loadDeviceList: activity is destroyed");
                    return;
                }

                view.setDeviceListLoaded(false);
            }

            @Override
            public void onNext() {

            }
        });
    }

    /**
     * Connectivity is checked when the posted runnable runs on the main thread. With a connected
     * network the token check failure message is shown; otherwise the no-network message is shown.
     */
    private void showNetworkError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connectivityManager = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if(activeNetworkInfo != null && activeNetworkInfo.isConnected())
                {
                    ToastUtils.show(view.getContext().getString(R.string.check_token_failure));
                } else {
                    ToastUtils.show(view.getContext().getString(R.string.has_no_network));
                }
            }
        });
    }
}
