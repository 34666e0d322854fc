/*
 * Edits one profile value, a nickname or an email, that arrives in Intent extras, and submits it
 * to the user service. getData fills the title and the input from the extras and picks the icon,
 * hint and length limit for the value type. The confirm button runs isValidInput and then
 * submitChange. submitChange posts the value off the main thread and, when the server reports
 * success, either passes the new value to a listener looked up by key in ActivityResultBus or
 * returns it through setResult and finishes. Pending requests are tracked in compositeDisposable
 * and cleared in onDestroy.
 */
package com.zennetra.picamera.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.ActivityResultBus;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.RequestBody;

import retrofit2.Call;

public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Input keys read by getData; EXTRA_NEW_VALUE is the output key put on the result Intent.
     */
    public final static String EXTRA_TITLE = "extra_title";
    public final static String EXTRA_OLD_VALUE = "extra_old_value";
    public final static String EXTRA_INDICATE = "extra_indicate";
    public final static String EXTRA_NEW_VALUE = "extra_new_value";
    public final static String EXTRA_VALUE_TYPE = "extra_value_type";

    /**
     * Values expected in EXTRA_VALUE_TYPE. They pick the icon, the validation rule and the JSON
     * field sent to the server.
     */
    public final static String NICKNAME_TYPE = "nickname";
    public final static String EMAIL_TYPE = "email";

    private CommonTitleView titleView = null;
    private CommonInputView inputView = null;

    private String valueType;

    private static final String TAG = ChangeInfoActivity.class.getSimpleName();

    /**
     * When set, success is reported to this listener instead of through setResult, and this class
     * does not finish the activity itself.
     */
    private ActivityResultBus.ActivityResultListener interceptEventHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved before the layout is built, so the listener is in place before any submit can
        // happen.
        readInterceptFinishEvent();

        setContentView(R.layout.activity_change_info);
        getData();
    }

    /**
     * An empty or absent key leaves interceptEventHandler null, and success then falls back to
     * returning an activity result.
     */
    private void readInterceptFinishEvent() {

        Intent intent = getIntent();
        if (null == intent) {
            return;
        }

        String key = intent.getStringExtra("extra_intercept_finish_event_key");
        if (!TextUtils.isEmpty(key)) {
            interceptEventHandler = ActivityResultBus.getInstance().getListener(key);
        }
    }


    /**
     * Writes into titleView and inputView, so initUI must already have assigned them.
     */
    @Override
    protected void getData() {

        Intent intent = getIntent();
        if (null == intent) {
            Logger.error(TAG, "getData. intent is null");
            return;
        }

        String title = intent.getStringExtra(EXTRA_TITLE);
        titleView.setTitle(title);

        String oldValue = intent.getStringExtra(EXTRA_OLD_VALUE);
        inputView.setInputText(oldValue);

        intent.getStringExtra(EXTRA_INDICATE);

        valueType = intent.getStringExtra(EXTRA_VALUE_TYPE);
        // Any type other than these two gets no icon, no hint and no length watcher.
        if (EMAIL_TYPE.equals(valueType)) {
            inputView.setIcon(R.drawable.my_email_icon);
            inputView.setHint(getString(R.string.please_input_email));

        } else if (NICKNAME_TYPE.equals(valueType)) {
            inputView.setIcon(R.drawable.my_icon_mine);
            inputView.setHint(getString(R.string.please_input_nickname));

            inputView.addTextWatcher(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    Logger.info(TAG, "afterTextChanged: " + s.toString());

                    // Cuts pasted or typed text to 16 characters, for example 20 down to the first
                    // 16, and puts the cursor at the end. Setting the text calls this watcher
                    // again, but a length of 16 is not above 16, so it stops there.
                    if (!TextUtils.isEmpty(s.toString()) && s.toString().length() > 16) {
                        Logger.debug(TAG, "afterTextChanged: length larger than 16");

                        inputView.setInputText(s.toString().substring(0, 16));
                        inputView.setEditTextSelection(16);
                    }
                }
            });
        }
    }

    @Override
    protected void initUI() {

        titleView = findViewById(R.id.view_title);
        inputView = findViewById(R.id.view_editor);
        findViewById(R.id.tv_confirm_change_info).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        int vid = v.getId();
        if (R.id.tv_confirm_change_info == vid) {

            String inputValue = inputView.getInputText();
            if (!isValidInput(inputValue)) {
                return;
            }

            submitChange(inputValue);
        }

    }

    /**
     * Returns true for a valid value. Otherwise it shows one toast: empty input, bad email or bad
     * nickname. A non-empty value of any other type is accepted without checks.
     */
    private boolean isValidInput(String inputValue) {

        int errMsgId;

        if (!TextUtils.isEmpty(inputValue)) {
            if (EMAIL_TYPE.equals(valueType)) {
                //验证邮箱格式的正则表达式
                String emailExpress = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
                if (inputValue.matches(emailExpress)) {
                    return true;
                }

                errMsgId = R.string.format_error_email;
            } else if (NICKNAME_TYPE.equalsIgnoreCase(valueType)) {
                //验证昵称格式的正则表达式
                String nickname = "^[a-zA-Z0-9\\u4e00-\\u9fa5]{1,16}$";
                if (inputValue.matches(nickname)) {
                    return true;
                }

                errMsgId = R.string.format_error_nickname;
            } else {
                return true;
            }

        } else {
            errMsgId = R.string.cannot_be_empty;
        }

        ToastUtils.show(getString(errMsgId));
        return false;
    }

    /**
     * Runs the update on the io scheduler and handles the reply on the main thread.
     */
    private void submitChange(String value) {

        final String newValue = value;
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> e) {

                JsonObject jsonObject = new JsonObject();
                // The email type is sent as userEmail, and every other type as nickName.
                if (EMAIL_TYPE.equals(valueType)) {
                    jsonObject.addProperty("userEmail", value);
                } else {
                    jsonObject.addProperty("nickName", value);
                }
                RequestBody body = RequestBodyFactory.create(jsonObject);
                Call<BaseResponse> call = RetrofitProvider.getUserService().updateAppUser(body);
                BaseResponse defaultResponse = new BaseResponse();
                BaseResponse responseInfo = null;
                try {
                    // A network failure is only printed, so responseInfo stays null and the code
                    // below handles it.
                    responseInfo = call.execute().body();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Checked after the blocking call so that nothing is emitted once the subscription
                // has been disposed, for example by onDestroy.
                if (e.isDisposed()) {
                    Logger.warn(TAG, "update user info been disposed");
                    return;
                }

                if (null == responseInfo) {
                    // A failed or empty reply is replaced by a fresh BaseResponse, which then goes
                    // through the same code check in onNext as a real server reply.
                    e.onNext(defaultResponse);
                } else {
                    e.onNext(responseInfo);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {

                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        // Adding the subscription lets onDestroy cancel it while the request is
                        // still pending.
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        Logger.debug(TAG, "requestChangeInfo: " + JsonUtil.toJson(value));
                        // Success is decided by the code inside the body being 200, not by the
                        // HTTP status.
                        if (200 == value.getCode()) {
                            if (null != interceptEventHandler) {
                                interceptEventHandler.onFinish(ChangeInfoActivity.this, newValue);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_NEW_VALUE, newValue);
                                setResult(RESULT_OK, intent);

                                finish();
                            }
                        } else {
                            // Shows the server's message when there is one, and a generic failure
                            // text otherwise.
                            ToastUtils.show(TextUtils.isEmpty(value.getMsg()) ? getString(R.string.change_failed) : value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The subscription is removed from the composite once it has ended, in
                        // onError here and in onComplete below.
                        compositeDisposable.remove(disposable);
                        ToastUtils.show(getString(R.string.change_failed));
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Disposes any request still in flight, so its callbacks never reach a destroyed activity.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
