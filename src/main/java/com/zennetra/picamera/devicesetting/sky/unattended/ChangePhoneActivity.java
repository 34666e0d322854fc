/*
 * Edits one of two phone numbers kept for a camera and sends the change to a remote service. start
 * packs the title, current number and IoT id into the intent. getData reads them back, looks up
 * the CameraInfo in the app's device store and fills the title and input, so initUI must have
 * bound those views first. On confirm, the number must be exactly eleven digits. It is then posted
 * on an IO thread with the result delivered on the main thread, where code 200 closes the screen
 * and anything else shows a toast.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.mine.CommonInputView;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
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
import java.net.HttpURLConnection;

import okhttp3.RequestBody;

import retrofit2.Call;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ChangePhoneActivity.class.getSimpleName();
    private CommonTitleView titleView = null;
    private CommonInputView inputView = null;

    private String title;
    private CameraInfo device;

    /**
     * The title also decides which number is changed, because requestChangePhone compares it with
     * the change_main_phone string.
     */
    public static void start(Context context, String title, String phoneNumber, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_phone", phoneNumber);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            Logger.error(TAG, "getData. intent is null");
            return;
        }

        String iotId = intent.getStringExtra("extra_iot_id");
        Logger.debug(TAG, "iotId: " + iotId);
        device = App.getInstance().getDeviceStore().getCameraInfo(iotId);

        String titleText = intent.getStringExtra("extra_title");
        titleView.setTitle(titleText);
        // Kept for requestChangePhone, where it selects the JSON field name.
        this.title = titleText;

        String phoneValue = intent.getStringExtra("extra_phone");
        inputView.setInputText(phoneValue);
        inputView.setIcon(R.drawable.my_icon_mine);
        inputView.setHint(getString(R.string.please_input_phone_number));
    }

    @Override
    protected void initUI() {
        titleView = (CommonTitleView) this.findViewById(R.id.view_title);
        inputView = (CommonInputView) this.findViewById(R.id.view_editor);
        findViewById(R.id.tv_confirm_change_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_confirm_change_info == v.getId()) {
            String phone = inputView.getInputText();
            if (!isValidPhone(phone)) {
                return;
            }

            requestChangePhone(phone);
        }
    }

    /**
     * The whole input must be exactly eleven digits with nothing else. "12345678901" passes, while
     * "1234567890" or "+12345678901" gets the not-correct toast. Null or empty input gets the
     * empty toast instead.
     */
    private boolean isValidPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (phone.matches("[\\d]{11}")) {
                return true;
            }
            ToastUtils.show(getString(R.string.current_phone_not_correct));
            return false;
        }

        ToastUtils.show(getString(R.string.current_phone_empty));
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
        getData();
    }

    private void requestChangePhone(String phone) {
        JsonObject data = new JsonObject();
        // A title equal to the change_main_phone string, ignoring case, sets answerPhone; any
        // other title sets sparePhone.
        data.addProperty(getResources().getString(R.string.change_main_phone).equalsIgnoreCase(title) ? "answerPhone" : "sparePhone", phone);
        data.addProperty("deviceKey", device.getDeviceName());
        data.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        RequestBody body = RequestBodyFactory.create(data);
        // The blocking Retrofit call runs inside subscribe on an IO thread, and its result is
        // delivered on the main thread.
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> e) throws Exception {
                Call<BaseResponse> call = RetrofitProvider.getService().changePhone(body, "");
                BaseResponse defaultResp = new BaseResponse();
                BaseResponse resp;
                // An IOException or a null body leaves resp null, and the empty default response
                // is emitted instead. The observer then takes the normal onNext path and applies
                // the same code check as for a real reply.
                try {
                    resp = call.execute().body();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    resp = null;
                }
                // If the subscription was disposed while the call ran, for example by onDestroy,
                // nothing is emitted.
                if (e.isDisposed()) {
                    Logger.warn(TAG, "request change phone been disposed");
                    return;
                }
                if (resp == null) {
                    e.onNext(defaultResp);
                } else {
                    e.onNext(resp);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                // Registered with the activity's composite so onDestroy can dispose a request
                // still in flight. It is removed again on completion or error.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                Logger.debug(TAG, "requestChangePhone: " + JsonUtil.toJson(baseResponse));
                // Only the body's own code is compared with 200. On failure, the server's message
                // is shown when it is present, otherwise the generic failure text.
                if (HttpURLConnection.HTTP_OK == baseResponse.getCode()) {
                    ChangePhoneActivity.this.finish();
                } else {
                    ToastUtils.show(TextUtils.isEmpty(baseResponse.getMessage()) ? getString(R.string.failure_change_phone) : baseResponse.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached when subscribe throws anything other than the caught IOException, since
                // Observable.create routes such exceptions to onError.
                compositeDisposable.remove(this.disposable);
                ToastUtils.show(getString(R.string.failure_change_phone));
            }

            @Override
            public void onComplete() {
                compositeDisposable.remove(this.disposable);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes any pending request, so no result reaches the screen after it is
        // destroyed.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
