/*
 * Drives a TV login from a scanned request code. The right-hand button posts the code to a
 * scan-login endpoint, and once the server accepts it, the activity polls a login-check endpoint
 * through delayed handler messages until it succeeds or the retries run out. Each call runs on the
 * IO scheduler, and its result returns to the main thread, where it swaps the login, loading and
 * result layouts. retryLeft is shared by the check callbacks and handleMessage, while requestCode
 * from onCreate and deviceName from onActivityResult feed the request bodies.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.TvNamedDeviceActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.PaiMovieApi;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Receives its own view clicks and the messages of its MessageHandler, so the buttons and every
 * delayed check come back into this class.
 */
public class AuthLoginActivity extends BaseActivity implements View.OnClickListener, MessageHandler.HandlerCallback {
    private static final String TAG = AuthLoginActivity.class.getSimpleName();

    /**
     * Number of login checks allowed after a successful scan login; with the 5000 ms delay, the
     * last check runs about ten seconds after acceptance.
     */
    private static final int RETRY_COUNT = 2;
    /**
     * What code of the delayed message that triggers one login check; onDestroy removes any copy
     * still queued.
     */
    private static final int MSG_CHECK_LOGIN = 10001;

    private TextView leftView;
    private TextView rightView;
    private TextView resultText;
    private TextView confirmView;
    private View resultLayout;
    private View loginLayout;
    private RelativeLayout loadingLayout;
    private String requestCode;
    private String deviceName;
    /**
     * Checks still allowed; set to RETRY_COUNT only when the scan login returns 200, and
     * decremented in handleMessage before each check, so it reaches 0 after the second check.
     */
    private int retryLeft;

    /**
     * Created with this activity as its callback, so posted MSG_CHECK_LOGIN messages arrive in
     * handleMessage.
     */
    private MessageHandler handler = new MessageHandler(this);


    /**
     * The extra keys here must match the ones onCreate reads back; a null requestCode makes
     * startTvLogin throw inside subscribe, which Observable.create routes to the error display.
     */
    public static void start(Context context, String requestCode, boolean needReName) {
        Intent starter = new Intent(context, AuthLoginActivity.class);
        starter.putExtra("extra_auth_request_code", requestCode);
        starter.putExtra("needReName", needReName);
        context.startActivity(starter);
    }

    @Override
    protected void initUI() {
        leftView = findViewById(R.id.view_left);
        rightView = findViewById(R.id.view_right);
        loadingLayout = findViewById(R.id.layout_loading);
        resultLayout = findViewById(R.id.layout_result);
        resultText = findViewById(R.id.view_result);
        loginLayout = findViewById(R.id.layout_login);
        confirmView = findViewById(R.id.view_confirm);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    /**
     * Takes the name chosen on the naming screen from the result extras; if data or its extras are
     * null, the exception resets deviceName to empty, and startTvLogin then sends the
     * R.string.living_room_box text instead.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        try {
            deviceName = data.getExtras().getString("device_name");
            Logger.debug(TAG, "onActivityResult deviceName="+deviceName);
        } catch (Exception e){
            deviceName = "";
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Left and confirm both just close the screen; only the right view starts a login.
        if (v.getId() == R.id.view_left) {
            finish();
        } else if (v.getId() == R.id.view_right) {
            startTvLogin();
        } else if (v.getId() == R.id.view_confirm) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_login);
        // Read before any click can happen, since startTvLogin uses requestCode both as a body
        // field and to derive deviceId.
        requestCode = getIntent().getStringExtra("extra_auth_request_code");
        setFinishOnTouchOutside(false);

        // When a rename is needed, the naming screen opens first; its result later sets deviceName
        // through onActivityResult.
        if (getIntent().getBooleanExtra("needReName",false)){
            TvNamedDeviceActivity.start(this,1);
        }
    }

    /**
     * Hides the login layout and shows loading before the request, so the buttons are out of view
     * while it runs; the result layout appears only on failure, and success hands over to polling.
     */
    private void startTvLogin() {
        loginLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<BaseResponse> emitter) throws Exception {
                PaiMovieApi httpApi = RetrofitProvider.getAuthAppApi();
                JsonObject json = new JsonObject();
                json.addProperty("requestCode", requestCode);
                json.addProperty("publicCloudClientSecret", "YOUR_CLIENT_SECRET");
                json.addProperty("devTenantId", "YOUR_TENANT_ID");
                // The request code starts with the device id, separated by "_"
                if (requestCode.contains("_")){
                    // For example, "abc_def" gives deviceId "abc", and "_abc" gives an empty
                    // deviceId; "_" alone splits to an empty array, which the length check skips,
                    // so no device fields are sent.
                    String[] codes = requestCode.split("_");
                    if (codes != null && codes.length >0){
                        String deviceId = codes[0];
                        Logger.info(TAG, "authTvLogin deviceId:"+deviceId);
                        json.addProperty("deviceId", deviceId);
                        // An unset or empty deviceName falls back to the R.string.living_room_box
                        // text.
                        json.addProperty("deviceName", TextUtils.isEmpty(deviceName) ? getString(R.string.living_room_box) : deviceName);
                    }
                }
                // execute() runs the call synchronously on this IO thread; Retrofit yields a null
                // body for a non-2xx status, so that case becomes an error, and an IOException
                // thrown here reaches onError through Observable.create.
                BaseResponse responseInfo = httpApi.scanCodeLogin(RequestBodyFactory.fromJson(json)).execute().body();
                if (responseInfo == null) {
                    emitter.onError(new Throwable("request fail, response is null"));
                } else {
                    emitter.onNext(responseInfo);
                }
                // After onError the emitter ignores this call, so it only completes the success
                // path.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added so onDestroy can cancel requests whose callbacks would touch views
                        // after the activity is destroyed.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse responseInfo) {
                        Logger.info(TAG, "authTvLogin responseInfo:" + responseInfo);
                        // Only code 200 in the body counts as accepted; the retry budget is then
                        // refilled and the first check waits 5000 ms instead of running at once.
                        if (responseInfo.getCode() == 200) {
                            retryLeft = RETRY_COUNT;
                            handler.sendEmptyMessageDelayed(MSG_CHECK_LOGIN, 5000);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            resultText.setText(getString(R.string.login_fail) + ":" + responseInfo.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error or null body ends the attempt at once with its message
                        // shown; no checks are scheduled from here.
                        Logger.error(TAG, "authTvLogin:" + e.toString());
                        loadingLayout.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        resultText.setText(getString(R.string.login_fail) + ":" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs one login check for requestCode and is called only from handleMessage after a retry is
     * taken. Trace: after acceptance retryLeft is 2; the first message drops it to 1, and a
     * failure posts another; the second drops it to 0, and a failure shows the result and posts a
     * message that handleMessage ignores.
     */
    private void checkTvLogin() {
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<BaseResponse> emitter) throws Exception {
                PaiMovieApi httpApi = RetrofitProvider.getAuthAppApi();
                BaseResponse responseInfo = httpApi.checkTvLogin(requestCode).execute().body();
                if (responseInfo == null) {
                    emitter.onError(new Throwable("request fail, response is null"));
                } else {
                    emitter.onNext(responseInfo);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse responseInfo) {
                        Logger.info(TAG, "checkTvLogin responseInfo:" + responseInfo);
                        if (responseInfo.getCode() == 200) {
                            ToastUtils.show(getString(R.string.login_success));
                            // Success ends the flow, so no further check is posted.
                            AuthLoginActivity.this.finish();
                            return;
                        } else if (retryLeft == 0) {
                            loadingLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            resultText.setText(getString(R.string.login_fail) + ":" + responseInfo.getMessage());
                        }
                        // Posted after every failed answer, even once retries run out.
                        // handleMessage drops it when retryLeft is 0, so at most RETRY_COUNT
                        // checks run.
                        handler.sendEmptyMessageDelayed(MSG_CHECK_LOGIN, 5000);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "checkTvLogin:" + e.toString());
                        // Errors use the same budget as failed answers: with retries left a new
                        // check is posted, and at zero the failure text is shown instead.
                        if (retryLeft == 0) {
                            loadingLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            resultText.setText(getString(R.string.login_fail) + ":" + e.getMessage());
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_CHECK_LOGIN, 5000);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Polls the login state while retries remain
    @Override
    public void handleMessage(Message msg) {
        // Other message codes, and any message arriving while retryLeft is 0, are ignored, which
        // is what stops the polling.
        if (msg.what == MSG_CHECK_LOGIN && retryLeft > 0) {
            retryLeft--;
            checkTvLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending request callbacks and handler messages already posted.
        handler.removeMessages(MSG_CHECK_LOGIN);
        compositeDisposable.clear();
    }
}
