/*
 * Shows the signed-in user's account details and drives password changes and account deletion. On
 * creation it reads the local user row for the session's openId on an IO thread and fills in the
 * name, creation time and avatar. On each resume it asks the server again whether a password is
 * set. The answer decides the password item's title and which password screen a click opens.
 * Confirming the CenterDialog sends an IoT account-delete request. On code 200 it unregisters
 * through the HTTP API with retries, logs out, clears the local user and the session, and opens
 * the login screen.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.login.PasswordUpdateActivity;
import com.zennetra.picamera.login.PasswordUpdateByOldActivity;
import com.zennetra.picamera.request.params.AccountDeleteRequest;
import com.zennetra.picamera.skyhttp.AuthModels.SessionManager;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.LoginNavigator;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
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
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.AbstractDao;

import retrofit2.Response;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener, CenterDialog.ButtonListener {
    private static final String TAG = "AccountManagerActivity";

    /**
     * Only launches the activity; it passes no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AccountManagerActivity.class);
        context.startActivity(intent);
    }

    private ImageView avatarView;

    private CommonSettingItemView3 nameItem;
    private CommonSettingItemView3 createTimeItem;
    private CommonSettingItemView2 passwordItem;
    private LoadingView loadingView;
    /**
     * Confirmation dialog for account deletion, built in initUI; this activity handles its
     * buttons.
     */
    private CenterDialog dialog;
    /**
     * Set only by the account-deletion chain and stays null otherwise, so onDestroy disposes
     * something only after a deletion has started.
     */
    private Disposable disposable;
    /**
     * Starts as true, so a click before the first server check opens the old-password screen;
     * refreshPasswordState updates it.
     */
    private boolean hasPassword = true;

    /**
     * Queries by openId on an IO thread and emits only the first matching row. With no matching
     * row it completes without onNext, and the items keep their layout values.
     */
    private void loadAccountInfo() {
        Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                AbstractDao dao = App.getInstance().getDbSession().getTbUserDao();
                String openId = SessionManager.getInstance().getOpenId();
                List result = dao.queryBuilder()
                        .where(TbUserDao.Properties.OpenId.eq(openId))
                        .orderAsc(TbUserDao.Properties.OpenId).list();
                if (result.size() > 0) {
                    emitter.onNext((UserEntity) result.get(0));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(UserEntity entity) {
                        if (entity != null) {
                            nameItem.setRightTitle(entity.getUserName());
                            // The creation time is always formatted as yyyy-MM-dd HH:mm with
                            // Locale.CHINA, whatever the device locale.
                            createTimeItem.setRightTitle(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(entity.getCreateTime()));
                            Glide.with(avatarView).asDrawable()
                                    .placeholder(R.drawable.my_account_pic)
                                    .load(entity.getAvatar()).into(avatarView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the views stay unchanged and only the error is logged.
                        Logger.error(TAG, "loadAccountInfo: " + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Shows the loading view, calls checkPasswordNull synchronously on an IO thread, and handles
     * the result on the main thread.
     */
    private void refreshPasswordState() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setHint(getString(R.string.loading));

        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                Response<BaseResponse> response = RetrofitProvider.getApiService().checkPasswordNull().execute();
                // A null response or body becomes a new BaseResponse because a Single cannot emit
                // null. The code check below then handles it like any other response.
                emitter.onSuccess(response != null && response.body() != null ? response.body() : new BaseResponse());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        Logger.debug(TAG, "passwordNullCheck:" + response);
                        // The result can arrive after the activity is destroyed, and then the
                        // views are left alone.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // Code 200 means a password exists, so the item offers to change it. Any
                        // other code offers to set one, and a click then opens
                        // PasswordUpdateActivity.
                        if (200 == response.getCode()) {
                            passwordItem.setMainTitle(getString(R.string.change_account_password));
                            hasPassword = true;
                        } else {
                            passwordItem.setMainTitle(getString(R.string.setting_account_password));
                            hasPassword = false;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug(TAG, "throwable:" + throwable.toString());
                        // On error only the loading view is hidden; hasPassword and the title keep
                        // their previous values.
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The left button confirms deletion; initUI creates it disabled. Deletion has two stages: the
     * IoT account-delete request, then, on code 200, the unregister, logout and cleanup chain.
     */
    @Override
    public void onLeftClick(CenterDialog dialog) {
        this.dialog.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setHint(getString(R.string.account_delete));

        IoTRequestHelper<AccountDeleteRequest> helper = new IoTRequestHelper<>();
        AccountDeleteRequest registerRequest = new AccountDeleteRequest();
        helper.setRequestInfo(registerRequest).send(new ResponseCallback<AccountDeleteRequest, Object>() {
            @Override
            public boolean isPostToMainThread() {
                // Callbacks are posted to the main thread because they update views and show
                // toasts.
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<AccountDeleteRequest> iotRequest) {
                //request timeout
                ToastUtils.show(getString(R.string.request_timeout));
                AccountManagerActivity.this.dialog.dismiss();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess3(ApiRequest<AccountDeleteRequest> iotRequest, IoTResponse2<Object> ioTResponse2) {
                // A code other than 200 hides the loading view without a message. The dialog is
                // already closed, so the user stays on this screen.
                if (ioTResponse2.getCode() == 200) {
                    // retry(3) subscribes again after an error up to three times, so unregister is
                    // called at most four times before onError. Logout runs only after unregister
                    // succeeds.
                    unregisterAccount().retry(3)
                            .observeOn(Schedulers.io())
                            .andThen(logoutCompletable())
                            .observeOn(Schedulers.io())
                            .doFinally(cleanupAction())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Kept so onDestroy can dispose the chain; disposing also
                                    // triggers the doFinally cleanup.
                                    disposable = d;
                                }

                                @Override
                                public void onComplete() {
                                    Logger.debug(TAG, "onComplete: ");

                                    loadingView.setVisibility(View.GONE);
                                    ActionLogger.log(getString(R.string.log_delete_account));
                                    LoginNavigator.startLogin(AccountManagerActivity.this);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors also lead to the login screen, because cleanup clears
                                    // the session on this path as well.
                                    e.printStackTrace();
                                    loadingView.setVisibility(View.GONE);
                                    LoginNavigator.startLogin(AccountManagerActivity.this);
                                }
                            });

                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure2(ApiRequest<AccountDeleteRequest> iotRequest, Exception e) {
                Logger.error(TAG, "onFailed: " + e.getMessage());
                // The exception's localized message is shown as a toast before the dialog and the
                // loading view are closed.
                ToastUtils.show(e.getLocalizedMessage());
                AccountManagerActivity.this.dialog.dismiss();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRightClick(CenterDialog dialog) {
        this.dialog.dismiss();
    }

    @Override
    protected void getData() {
        super.getData();
        // Account info is loaded once per creation, while the password state is refreshed in
        // onResume.
        loadAccountInfo();
    }

    @Override
    protected void initUI() {
        findViewById(R.id.view_logout).setOnClickListener(this);
        findViewById(R.id.view_operation_log).setOnClickListener(this);
        avatarView = findViewById(R.id.view_user_photo);
        nameItem = findViewById(R.id.view_setting_name);
        createTimeItem = findViewById(R.id.view_setting_phone);
        passwordItem = findViewById(R.id.view_change_password);
        loadingView = findViewById(R.id.view_loading);
        passwordItem.setOnClickListener(this);
        dialog = new CenterDialog();
        // The dialog is built once here and reused for each deletion attempt. Its confirm button
        // starts disabled, and the checkbox text asks the user to read carefully.
        dialog.setTitle(getString(R.string.alert))
                .setHintText(getResources().getString(R.string.cancel_current_account_hint))
                .setLeftEnabled(false)
                .setLeftText(getString(R.string.confirm_cancel_account), false)
                .setRightText(getString(R.string.continues_use), true)
                .setCheckBoxText(getString(R.string.please_careful_reading));
        dialog.setButtonListener(this);
    }

    @Override
    public void onClick(View v) {
        // view_logout opens the account-deletion dialog after tracking the analytics event; it
        // does not log out directly.
        if (v.getId() == R.id.view_logout) {
            AnalyticsEvents.trackCommonSettingUnregisterAccount(this);

            FragmentManager manager = getSupportFragmentManager();
            dialog.show(manager, null);
        } else if (v.getId() == R.id.view_change_password) {
            // hasPassword from the last refreshPasswordState chooses between the change-password
            // and set-password screens.
            if (hasPassword) {
                PasswordUpdateByOldActivity.start(this);
            } else {
                PasswordUpdateActivity.start(this);
            }
        } else if (v.getId() == R.id.view_operation_log) {
            OperationLogActivity.start(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_manager);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so returning from a password screen updates the item's title.
        refreshPasswordState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Completes whether logout succeeds or fails, so a failed logout never stops the deletion
     * chain. The failure code and message are dropped.
     */
    public Completable logoutCompletable() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                LoginBusiness.logout(new ILogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onLogoutFailed(int code, String message) {
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    /**
     * deleteLocalUser reads the openId from SessionManager, so it must run before clear(). In the
     * opposite order it would delete rows for the openId of a session that is already cleared.
     */
    public Action cleanupAction() {
        return new Action() {
            @Override
            public void run() throws Exception {
                deleteLocalUser();
                SessionManager.getInstance().clear();
            }
        };
    }

    /**
     * Completes only for HTTP 200 with a body whose isSuccess is true. Any other response becomes
     * an IOException carrying response.toString(), which triggers the retry in onLeftClick.
     */
    public Completable unregisterAccount() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    Response<BaseResponse> response = RetrofitProvider.getApiService().unregister().execute();

                    if (response.code() == 200
                            && response.body() != null
                            && response.body().isSuccess()) {
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (IOException e) {
                    // The error is emitted only while the subscriber is still attached. After
                    // disposal it is just logged, since an error from a disposed RxJava emitter
                    // would go to the global error handler.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    } else {
                        Logger.debug(TAG, "subscribe: emitter no dispose");
                    }
                }
            }
        });
    }

    /**
     * Deletes every row for the current openId directly in the database. greenDAO's
     * executeDeleteWithoutDetachingEntities leaves any cached entity objects in the session.
     */
    public void deleteLocalUser() {
        String openId = SessionManager.getInstance().getOpenId();
        App.getInstance().getDbSession().getTbUserDao()
                .queryBuilder()
                .where(TbUserDao.Properties.OpenId.eq(openId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
