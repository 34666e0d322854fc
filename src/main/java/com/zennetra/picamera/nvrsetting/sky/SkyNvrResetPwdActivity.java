/*
 * Shows a screen for resetting an NVR password from scanned QR content. The content arrives as an
 * intent extra, and the device serial is parsed from it. The screen shows the user's mobile number
 * and that serial. Tapping the create-token button posts the phone, the serial and a captcha
 * derived from the QR content to the gateway. The response then either toasts a failure with its
 * code or reveals the token text, its hint and a divider.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

public class SkyNvrResetPwdActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = SkyNvrResetPwdActivity.class.getSimpleName();

    /**
     * Raw QR text from the intent; both the serial and the captcha are derived from it, and it
     * stays null when the extra is absent.
     */
    private String qrContent;

    private CommonSettingItemView3 accountView;

    private CommonSettingItemView3 deviceSnView;

    private TextView tokenView;

    private TextView tokenHintView;

    private LoadingView loadingView;

    /**
     * Parsed once in getData and sent with the reset request; holds "UNKNOWN" when the QR text did
     * not match the expected form.
     */
    private String deviceSerial;

    private View horizontalLine;

    private TextView createTokenButton;

    public static void start(Context context, String qrContent) {
        Intent intent = new Intent(context, SkyNvrResetPwdActivity.class);
        intent.putExtra("extra_data_key", qrContent);
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        accountView = (CommonSettingItemView3)findViewById(R.id.view_account);
        deviceSnView = (CommonSettingItemView3)findViewById(R.id.view_device_sn);
        createTokenButton = (TextView)findViewById(R.id.view_create_token);
        tokenView = (TextView)findViewById(R.id.view_token);
        tokenHintView = (TextView)findViewById(R.id.view_token_hint);
        horizontalLine = findViewById(R.id.view_horizontal_line);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        createTokenButton.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        if (intent != null) {
            qrContent = intent.getStringExtra("extra_data_key");
        }
        // Uses views assigned in initUI, so initUI must have run before getData; parsing follows
        // the read of qrContent because parseDeviceSerial works on that field.
        accountView.setRightTitle(App.getInstance().getUserInfo().getMobile());
        deviceSerial = parseDeviceSerial();
        deviceSnView.setRightTitle(deviceSerial);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == createTokenButton.getId()) {
            // The captcha is computed from the QR text at click time, while the serial is the
            // value cached in getData.
            reportResetPassword(OnvifUtils.getVerifyPassword(qrContent));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_reset_pwd);
        getData();
    }

    private void reportResetPassword(String captcha) {
        loadingView.setVisibility(View.VISIBLE);
        final JsonObject requestObject = new JsonObject();
        requestObject.addProperty("phone", App.getInstance().getUserInfo().getMobile());
        requestObject.addProperty("deviceSerialNumber", deviceSerial);
        requestObject.addProperty("captcha", captcha);

        RequestBody requestBody = RequestBodyFactory.createBody(requestObject);
        // The request runs on an IO thread and results are delivered on the main thread, so the
        // callbacks can touch views directly.
        RetrofitProvider.getAppGatewayApi()
        .resetNvrPassword(requestBody)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                Logger.info(TAG, "reportResetNvrPassword:" + baseResponse);
                loadingView.setVisibility(View.GONE);
                // A null response counts as a failure, and the toast then appends an empty string
                // in place of a code.
                if (baseResponse == null || !baseResponse.isSuccess()) {
                    ToastUtils.show(getString(R.string.failed) + (baseResponse != null ? baseResponse.getCode() : ""));
                } else {
                    // The shown token comes from running getVerifyPassword again on the same
                    // qrContent that produced the captcha, formatted into the reset_token string.
                    tokenView.setText(String.format(getString(R.string.reset_token), OnvifUtils.getVerifyPassword(qrContent)));
                    horizontalLine.setVisibility(View.VISIBLE);
                    tokenView.setVisibility(View.VISIBLE);
                    tokenHintView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "throwable:" + e);
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.failed) + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // Extracts the serial number from the reset QR content
    private String parseDeviceSerial() {
        // matches() requires the whole text to fit, so for "fun@resetPassword=SN:AB12;time:99"
        // group 1 is "AB12" and group 2 is "99"; \w cannot match ';', so the SN group stops there.
        Pattern pattern = Pattern.compile("fun@resetPassword=SN:(\\w+?);time:(\\w+?)$");
        if (!TextUtils.isEmpty(qrContent)) {
            Matcher matcher = pattern.matcher(qrContent);
            boolean b = matcher.matches();
            if (b) {
                String g;
                // Logs every group from 0, the whole match, up to groupCount, which is 2 for this
                // pattern.
                for (int i = 0; i <= matcher.groupCount(); i++) {
                    g = matcher.group(i);
                    Logger.error(TAG, "accept: " + g);
                }
                return matcher.group(1);
            }
        }
        // Returned for null, empty or non-matching text.
        return "UNKNOWN";
    }
}
