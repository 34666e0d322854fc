/*
 * Lets the user enter a phone number and an optional alias, checks that the number is non-empty
 * digits, and sends an add-friend request to the app gateway, then hands the number back to the
 * caller. The launch type, read from the intent in getData, sets the button label, adds an
 * addFriendType of SHARE to the request in share mode, and decides whether a success toast
 * appears. A click on the add button runs addFriend. addFriend checks the input on the main
 * thread, makes the blocking Retrofit call on the io scheduler, and handles the reply back on the
 * main thread. On success it ends in finishWithResult.
 */
package com.zennetra.picamera.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.sky.clientcommon.LogUtil;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AddFriendActivity.class.getSimpleName();
    /**
     * Intent extra that carries TYPE_ADD_FRIEND or TYPE_SHARE_FRIEND; only startForResult sets it.
     */
    private static final String EXTRA_TYPE_KEY = "type";
    public static final int TYPE_ADD_FRIEND = 1;
    public static final int TYPE_SHARE_FRIEND = 2;

    private TextView addButton;
    private EditText phoneInput;
    private EditText aliasInput;
    private LoadingView loadingView;
    /**
     * Defaults to add mode, so a launch through start(), which puts no extra, behaves as an
     * add-friend launch.
     */
    private int type = TYPE_ADD_FRIEND;

    /**
     * Starts the screen with no type extra and without asking for a result, so getData keeps
     * TYPE_ADD_FRIEND and no caller receives the returned number.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, AddFriendActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, AddFriendActivity.class);
        intent.putExtra(EXTRA_TYPE_KEY, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to TYPE_ADD_FRIEND.
            this.type = intent.getIntExtra(EXTRA_TYPE_KEY, TYPE_ADD_FRIEND);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI picks the button label from type, so type must be read from the intent before the
        // UI is built.
        getData();
        setContentView(R.layout.activity_friend_select);

    }

    @Override
    protected void onStop() {
        super.onStop();
        compositeDisposable.clear();
    }

    @Override
    protected void initUI() {
        phoneInput = (EditText) findViewById(R.id.view_input_phone_number);
        aliasInput = (EditText) findViewById(R.id.view_input_alias);
        addButton = (TextView) findViewById(R.id.view_add_friend);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        addButton.setOnClickListener(this);

        addButton.setText(this.type == TYPE_SHARE_FRIEND ? R.string.share_to_friend : R.string.add_friend);
    }

    /**
     * Returns true for any non-empty string made only of digits, so "123" passes and "138 0000"
     * fails. Each failure shows a toast and logs before returning false.
     */
    private boolean checkMobileNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.mobile_number_not_allow_null, Toast.LENGTH_SHORT).show();
            LogUtil.info(TAG,"input mobile number is null");
            return false;
        }
        if (!TextUtils.isDigitsOnly(phoneNumber)) {
            Toast.makeText(this, R.string.please_input_correct_mobile_number, Toast.LENGTH_SHORT).show();
            LogUtil.info(TAG,"input mobile number not digits only:" + phoneNumber);
            return false;
        }

        return true;
    }

    /**
     * Returns the phone number under "extra_result" with RESULT_OK. The success toast appears only
     * in add mode; in share mode the caller gets the result without a toast.
     */
    private void finishWithResult(String phoneNumber) {
        Intent intent = new Intent();
        intent.putExtra("extra_result", phoneNumber);
        setResult(RESULT_OK, intent);
        if (type == TYPE_ADD_FRIEND) {
            ToastUtils.show(getString(R.string.add_friend_success));
        }
        finish();
    }

    private void addFriend() {
        final String phoneNumber = phoneInput.getText().toString();
        if (!checkMobileNumber(phoneNumber)) {
            return;
        }
        final String alias = aliasInput.getText() != null ? aliasInput.getText().toString() : "";

        // The spinner stays visible until one of the two consumers below hides it.
        loadingView.setVisibility(View.VISIBLE);


        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> e) throws Exception {
                SkyworthApi api = RetrofitProvider.getAppGatewayApi();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("friendPhone", phoneNumber);
                // The alias field is left out of the JSON when it is empty.
                if (!TextUtils.isEmpty(alias)) {
                    jsonObject.addProperty("userFriendAlias", alias);
                }
                if (AddFriendActivity.this.type == TYPE_SHARE_FRIEND) {
                    jsonObject.addProperty("addFriendType", "SHARE");
                }
                // The synchronous execute runs on the io thread chosen by subscribeOn below. A
                // null response or body is replaced by a BaseResponse carrying only the failure
                // message, which goes to the success consumer rather than the error consumer.
                retrofit2.Response<BaseResponse> response = api.autoAddFriend(RequestBodyFactory.create(jsonObject)).execute();
                BaseResponse body = null;
                if (response != null && response.body() != null) {
                    body = response.body();
                } else {
                    body = new BaseResponse();
                    body.setMessage(getString(R.string.add_friend_fail));
                }

                e.onSuccess(body);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<BaseResponse>() {

                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        // The reply can arrive after the screen is destroyed; in that case it
                        // skips touching views and finishing.
                        if (isDestroyed()) {
                            return;
                        }
                        LogUtil.info(TAG, "addFriend:" + response);
                        loadingView.setVisibility(View.GONE);
                        // Codes 200 and 13302 both close the screen with a result. Code 11106
                        // shows the not-registered text, and any other code shows the message from
                        // the response.
                        if (response.getCode() == 200 || response.getCode() == 13302) {
                            finishWithResult(phoneNumber);
                        } else {
                            ToastUtils.show(response.getCode() == 11106 ? getString(R.string.phone_number_not_register) : response.getMessage());
                        }
                    }
                },
                new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Exceptions thrown inside subscribe, such as a failed network call,
                        // arrive here and show the generic failure toast.
                        LogUtil.error(TAG, "add Friend Error:" + throwable);
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.add_friend_fail));
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_add_friend) {
            addFriend();
        }
    }
}
