/*
 * Shows the logged-in user's profile and a logout button. start() opens the screen from the home
 * activity and keeps that activity in a static field so that logout can close it too. Each
 * onResume runs updateProfile, which reads the user row for the last-login phone number on an IO
 * thread and fills the avatar, name and phone on the main thread. A click on the button calls
 * LoginBusiness.logout. On success or failure, logout() clears the database session caches and the
 * refresh token, finishes both activities and opens SplashActivity. isOuting blocks repeat clicks
 * until logout() has run.
 */
package com.zennetra.picamera.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.SharedPreferenceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LoginOutActivity extends BaseActivity {
    private View logoutBtn;
    /**
     * Set only by start(); if this screen was launched another way it stays null and the finish
     * call in logout() throws, which is caught there.
     */
    private static Activity homeActivity;
    private TextView userName,userTime;
    private ImageView userIcon;
    private UserEntity user;
    /**
     * True from the first click until logout() completes, so extra clicks while the logout request
     * is pending do nothing.
     */
    private boolean isOuting = false;

    public static void  start(Activity home) {
        home.startActivity(new Intent(home, LoginOutActivity.class));
        homeActivity = home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginout);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateProfile();
    }

    @Override
    protected void initUI() {
        logoutBtn = findViewById(R.id.logout_btn);
        userName =  findViewById(R.id.user_name);
        userTime =  findViewById(R.id.user_time);
        userIcon =  findViewById(R.id.user_icon);
        // Gives the logout button initial focus as soon as the screen's views are found.
        logoutBtn.requestFocus();
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOuting == false) {
                    isOuting = true;
                    // Both callbacks run the same local logout, so the device is logged out
                    // locally even when the remote logout fails.
                    LoginBusiness.logout(new ILogoutCallback() {
                        @Override
                        public void onLogoutSuccess() {
                            logout();
                        }

                        @Override
                        public void onLogoutFailed(int code, String error) {
                            logout();
                        }
                    });
                    // The picture-in-picture view is hidden right after the logout request is
                    // sent, without waiting for its callback.
                    if (null != App.getInstance().getPipPresenter()) {
                        App.getInstance().getPipPresenter().hidePIP();
                    }
                }
            }
        });
    }

    private void logout() {
        // Clears the cached entities of the greenDAO session so data from the old account is not
        // served from memory.
        App.getInstance().getDbSession().clearAllIdentityScopes();
        SessionManager.getInstance().resetRefreshToken();
        finish();
        // homeActivity may be null or already finished; any exception is printed and the splash
        // screen is still started.
        try {
            homeActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(new Intent(LoginOutActivity.this, SplashActivity.class));
        // Reset last; it only matters if this instance is still in use, since finish() has already
        // been called.
        isOuting = false;
    }

    private void updateProfile() {

        Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                String loginUser = SharedPreferenceManager.getLastLoginPhoneNo(LoginOutActivity.this);
                List<UserEntity> list = App.getInstance().getDbSession().getTbUserDao().queryBuilder()
                        .where(TbUserDao.Properties.PhoneNumber.eq(loginUser))
                        .orderAsc(TbUserDao.Properties.Id)
                        .list();
                // With no match only onComplete is emitted, so user keeps its previous value and
                // the views are left unchanged if it is still null.
                if (list.size() > 0) {
                    emitter.onNext(list.get(0));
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
                    public void onNext(UserEntity loginUser) {
                        // Stored in a field rather than shown here, because the views are filled
                        // once in onComplete.
                        user = loginUser;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        if (user != null) {
                            // A 180 px radius rounds the avatar into a circle for images up to 360
                            // px on a side.
                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(180));
                            Glide.with(userIcon)
                                    .asDrawable()
                                    .placeholder(R.drawable.tv_default_personalcenter)
                                    .apply(options)
                                    .load(user.getAvatar())
                                    .into(userIcon);
                            String name = user.getNickName();
                            if (TextUtils.isEmpty(name)) {
                                // An empty or null nickname falls back to "user" plus the phone
                                // number, e.g. phone 5551234 gives "user5551234".
                                name = "user" + user.getPhoneNumber();
                            }
                            userName.setText(getResources().getString(R.string.user_name_first) + name);
                            // The user_time line shows the phone number after its string prefix.
                            userTime.setText(getResources().getString(R.string.user_time_first) + user.getPhoneNumber());
                        }
                    }
                });
    }

}
