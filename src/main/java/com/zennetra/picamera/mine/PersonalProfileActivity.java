/*
 * Shows and edits the signed-in user's profile and handles logout. Each onResume reloads the user
 * row for the session's open id from the local database on an io thread, then fills the avatar,
 * nickname, phone and email rows on the main thread. Tapping a row opens an edit screen under a
 * fresh request code; onActivityResult matches that code, writes the new value into the loaded
 * user, saves it and updates the row. Logout first calls the login SDK, then the app server's
 * logout endpoint, then clears local data and the session and opens the login screen.
 */
package com.zennetra.picamera.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.ActivityResultBus;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.LoginNavigator;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CommonSettingItemView;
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

import retrofit2.Response;

public class PersonalProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PersonalProfileActivity.class.getSimpleName();

    /**
     * Set only by loadUser. It stays null until a load finds a row, and while it is null
     * onActivityResult ignores name, phone and email results.
     */
    private UserEntity user;
    private ImageView avatarView;
    private LoadingView loadingView;
    private CommonSettingItemView nameItem;
    private CommonSettingItemView phoneItem;
    private CommonSettingItemView emailItem;

    /**
     * Each of these holds the code of the last request started for that screen, or -1 before any.
     * onActivityResult compares against them to decide which row a result belongs to.
     */
    private int avatarRequestCode = -1;
    private int nameRequestCode = -1;
    private int phoneRequestCode = -1;
    private int emailRequestCode = -1;

    private void saveUser() {
        // Writes the whole in-memory user back through the DAO update, so callers must change the
        // field on user first.
        App.getInstance().getDbSession().getTbUserDao().update(user);
    }

    /**
     * Example: a 20-character nickname becomes its first 16 characters plus "...", 19 characters
     * in all. Null, empty strings and strings of 16 or fewer characters are returned unchanged.
     */
    private String truncate(String string) {
        //主页面最多显示16个字符
        if (!TextUtils.isEmpty(string) && string.length() > 16) {
            return string.substring(0, 16) + "...";
        } else {
            return string;
        }
    }

    private CompletableObserver createLogoutObserver() {
        // Shared by both server logout paths and delivered on the main thread, so it can touch
        // views and finish the screen.
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onComplete() {
                Logger.debug(TAG, "onComplete: ");
                // On success the user is sent to login, the logout is logged and the cache is
                // cleared. The isFinishing check avoids finishing a screen that is already
                // closing.
                loadingView.setVisibility(View.GONE);
                LoginNavigator.toLogin(PersonalProfileActivity.this);
                ActionLogger.log(getString(R.string.log_logout));
                CacheManager.getInstance().clear();
                if (!isFinishing()) {
                    finish();  //退出当前页面
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // On failure after all retries the user is still sent to login and the screen is
                // closed. The logout is not logged and CacheManager is not cleared here, but the
                // doFinally action still clears the session.
                loadingView.setVisibility(View.GONE);
                LoginNavigator.toLogin(PersonalProfileActivity.this);
                if (!isFinishing()) {
                    finish();
                }
            }
        };
    }

    private void startEmailChange() {
        CommonSettingItemView emailView = findViewById(R.id.view_setting_email);
        Intent it = new Intent(PersonalProfileActivity.this, ChangeInfoActivity.class);
        // The key registered here is also put into the intent extras below. The listener returns
        // the entered text as extra_new_value with RESULT_OK and finishes the activity it
        // receives; onActivityResult then reads that extra under emailRequestCode.
        emailRequestCode = genRequestCode();
        ActivityResultBus.getInstance().register("333", new ActivityResultBus.ActivityResultListener() {
            @Override
            public void onFinish(Activity activity, String result) {
                Intent intent = new Intent();
                intent.putExtra("extra_new_value", result);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        });
        it.putExtra("extra_intercept_finish_event_key", "333");
        it.putExtra("extra_old_value", emailView.getRightTitle());
        it.putExtra("extra_value_type", "email");
        it.putExtra("extra_title", emailView.getMainTitle());
        startActivityForResult(it, emailRequestCode);
    }

    private void startNameChange() {
        CommonSettingItemView nameView = findViewById(R.id.view_setting_name);
        Intent it = new Intent(PersonalProfileActivity.this, ChangeInfoActivity.class);
        nameRequestCode = genRequestCode();
        // The full nickname from user is passed rather than the row text, because the row may show
        // the truncated form.
        it.putExtra("extra_old_value", user.getNickName());
        it.putExtra("extra_value_type", "nickname");
        it.putExtra("extra_title", nameView.getMainTitle());
        startActivityForResult(it, nameRequestCode);
    }

    private void startPhoneChange() {
        CommonSettingItemView phoneView = findViewById(R.id.view_setting_phone);
        Intent it = new Intent(PersonalProfileActivity.this, ChangePhoneNumberActivity.class);
        // Phone changes use a separate screen and send no value type extra. onActivityResult reads
        // the new number from extra_new_value, as it does for the other rows.
        phoneRequestCode = genRequestCode();
        it.putExtra("extra_old_value", phoneView.getRightTitle());
        it.putExtra("extra_title", phoneView.getMainTitle());
        startActivityForResult(it, phoneRequestCode);
    }


    private void logout() {
        // The loading view stays up until one of the logout paths below hides it.
        loadingView.setVisibility(View.VISIBLE);
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                Logger.debug(TAG, "onLogoutSuccess: ");
                // retry(3) resubscribes after an error up to three times, so the server request is
                // tried at most four times before onError. Because doFinally sits before
                // observeOn, the cleanup action runs on the io thread when the stream ends, not on
                // the main thread.
                createSkyLogout()
                        .retry(3)
                        .doFinally(createLogoutAction())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createLogoutObserver());
            }

            @Override
            public void onLogoutFailed(int iot, String s) {
                Logger.warn(TAG, "onLogoutFailed: code = " + iot + " msg = " + s);
                // For code 10011 the server logout still runs. Like the success path, it attaches
                // createLogoutAction, which runs after the stream completes, fails or is disposed.
                if (iot == 10011) {
                    createSkyLogout()
                            .retry(3)
                            .observeOn(Schedulers.io())
                            .doFinally(createLogoutAction())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(createLogoutObserver());
                } else {
                    // Any other code leaves the user signed in: the loading view is hidden, a
                    // toast is shown, and no server logout or cleanup runs.
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.show(getBaseContext().getString(R.string.logout_ali_failed));
                }
            }

        });
    }

    private void loadUser() {
        Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                // Runs on an io thread. The query filters on the session's open id, and only the
                // first match is used.
                String openId = SessionManager.getInstance().getOpenId();
                List<UserEntity> list = App.getInstance().getDbSession().getTbUserDao().queryBuilder()
                        .where(TbUserDao.Properties.OpenId.eq(openId))
                        .orderAsc(TbUserDao.Properties.OpenId)
                        .list();
                // When no row exists, nothing is emitted and the user field keeps whatever it held
                // before. The stream completes either way.
                if (list.size() > 0) {
                    emitter.onNext(list.get(0));
                } else {
                    Logger.warn(TAG, "updateProfile: have no user info");
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(UserEntity user) {
                        // Stores the loaded row. The views are filled only in onComplete, after
                        // any row has been stored.
                        PersonalProfileActivity.this.user = user;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // If no row was ever loaded, the views keep their layout values. Otherwise
                        // they are filled from user: the nickname is shortened by truncate, and
                        // the avatar shows the placeholder while Glide loads.
                        if (user != null) {
                            Logger.info(TAG, "onComplete: avatar" + user.getAvatar());
                            Glide.with(avatarView).asDrawable()
                                    .placeholder(R.drawable.my_account_pic)
                                    .load(user.getAvatar()).into(avatarView);
                            nameItem.setValueText(truncate(user.getNickName()));
                            phoneItem.setValueText(user.getPhoneNumber());
                            emailItem.setValueText(user.getEmail());
                        }
                    }
                });
    }

    @Override
    protected void initUI() {
        avatarView = findViewById(R.id.view_user_photo);
        nameItem = findViewById(R.id.view_setting_name);
        phoneItem = findViewById(R.id.view_setting_phone);
        emailItem = findViewById(R.id.view_setting_email);
        loadingView = findViewById(R.id.view_loading);

        findViewById(R.id.view_logout).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        findViewById(R.id.view_setting_photo).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Results that carry no data are ignored for every request code.
        if (data == null) {
            return;
        }
        String newValue = data.getStringExtra("extra_new_value");
        // The avatar result is handled before the user null check and only redraws the image from
        // the returned avatar URI. Memory and disk caching are skipped so a new picture at the
        // same URI is not served from cache. Nothing is saved to the database here.
        if (requestCode == avatarRequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String uri = data.getStringExtra("avatar");
                Logger.info(TAG, String.format("onActivityResult: uri:%s", uri));
                if (!TextUtils.isEmpty(uri)) {
                    Glide.with(avatarView).asDrawable().placeholder(R.drawable.my_account_pic).load(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarView);
                }
            }
            return;
        }
        if (user == null) {
            return;
        }
        // Each branch below requires RESULT_OK, stores the value in user, saves it and picks the
        // row to update. Only the name is shortened afterwards, so the database keeps the full
        // name while the row shows at most 16 characters plus "...".
        CommonSettingItemView view;
        if (requestCode == emailRequestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            view = findViewById(R.id.view_setting_email);
            user.setEmail(newValue);
            saveUser();
        } else if (requestCode == phoneRequestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            view = findViewById(R.id.view_setting_phone);
            user.setPhoneNumber(newValue);
            saveUser();
        } else if (requestCode == nameRequestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            view = findViewById(R.id.view_setting_name);
            user.setNickName(newValue);
            saveUser();
            newValue = truncate(newValue);
        } else {
            Logger.info(TAG, "onResult not handle requestCode: " + requestCode);
            return;
        }
        view.setValueText(newValue);
    }

    @Override
    public void onClick(View view) {
        // The avatar image and the photo row both open the same photo screen. Each opening assigns
        // a new code to avatarRequestCode inside the call.
        switch (view.getId()) {
            case R.id.view_user_photo:
                startActivityForResult(new Intent(this, SettingUserPhotoActivity.class), avatarRequestCode = genRequestCode());
                break;

            case R.id.view_setting_name:
                // Action Analysis
                AnalyticsEvents.trackHomeSettingPersonalProfileNickname(this);
                startNameChange();
                break;

            case R.id.view_setting_phone:
                startPhoneChange();
                break;

            case R.id.view_setting_email:
                startEmailChange();
                break;

            case R.id.view_setting_photo:
                startActivityForResult(new Intent(this, SettingUserPhotoActivity.class), avatarRequestCode = genRequestCode());
                break;

            case R.id.view_logout:
                // Action Analysis
                AnalyticsEvents.trackHomeSettingPersonalProfileLogout(this);
                logout();
                break;
            default:
                Logger.info(TAG, "onClick unhandle view: " + ResourceNames.getName(R.id.class, view.getId()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUser();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing stops any load or logout stream still running once the screen stops.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    public void clearAppData() {
        // Clears the device store held by App; it is called from the logout cleanup action.
        App.getInstance().getDeviceStore().clear();
    }

    public void resetCameraTabs() {
        // Resets the unread message counts as part of the logout cleanup.
        MessageUnreadCounter.getInstance().clear();
    }

    /**
     * Cleans up local data and the session once the logout stream ends.
     */
    public Action createLogoutAction() {
        return new Action() {
            @Override
            public void run() throws Exception {
                // Runs once per logout stream, whether the stream completed, failed or was
                // disposed, on the io thread that ended it.
                clearAppData();
                resetCameraTabs();
                SessionManager.getInstance().clearSession();
            }
        };
    }

    /**
     * Logs out from the app's own server; completes only on a successful response.
     */
    public Completable createSkyLogout() {
        Logger.debug(TAG, "skyLogout: ");
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    // execute() blocks, which is why both logout streams subscribe on
                    // Schedulers.io().
                    Response response = RetrofitProvider.getAppGatewayApi().logout().execute();
                    Logger.debug(TAG, "response:" + response);
                    // A response counts as success only when the HTTP status is successful, the
                    // body is present and the BaseResponse reports success. Any other case becomes
                    // an IOException carrying the response text, which triggers the retry.
                    if (response.isSuccessful() && response.body() != null
                            && ((BaseResponse) response.body()).isSuccess()) {
                        Logger.debug(TAG, "subscribe: success");
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors from the call or from the body cast are passed on only while the
                    // emitter is live. RxJava 2 routes errors emitted after disposal to its global
                    // error handler.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }
}
