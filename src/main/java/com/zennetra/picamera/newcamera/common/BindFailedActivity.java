/*
 * Shows why a device bind failed, using an error code and message carried in the launching intent,
 * and lets the user start setup over. Callers open it through start, or through
 * startWithSetupInfo, which also reports the failure and passes the setup info that decides where
 * the retry button leads. onCreate sets the layout and then runs getData, which picks the text for
 * the code. For code 2064 it looks up the device's owner on a background thread and shows that
 * account's phone number with its middle digits masked.
 */
package com.zennetra.picamera.newcamera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.newcamera.account.AccountInfo;
import com.zennetra.picamera.newcamera.account.AccountListResp;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.stats.BindFailureReporter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

public class BindFailedActivity extends BaseActivity implements View.OnClickListener {
    // 重新添加设备
    private View reAddButton;
    private TextView bindResultView;
    private static final String TAG = TimeoutFailedActivity.class.getSimpleName();
    /**
     * Used when the intent carries no error code; FinalNodeActivity reuses this value for its
     * timeout and unknown-error reports.
     */
    public static final int DEFAULT_ERROR_CODE = 603;
    /**
     * Null when the screen was opened through start; retryBind then sends the user to QR scanning.
     */
    private SetupInfo setupInfo;
    private int errorCode;
    private String errorMsg;

    /**
     * Opens the screen without setup info and without reporting the failure, so a retry from here
     * goes to QR scanning.
     */
    public static void start(Context context, int errorCode, String msg) {
        Intent intent = new Intent(context, BindFailedActivity.class);
        intent.putExtra("extra_error_code", errorCode);
        intent.putExtra("extra_error_msg", msg);
        context.startActivity(intent);
    }

    /**
     * Reports the failure before launching, so each call both records the code and message and
     * opens the screen.
     */
    public static void startWithSetupInfo(Context context, SetupInfo setupInfo, int errorCode, String msg) {
        Intent intent = new Intent(context, BindFailedActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        intent.putExtra("extra_error_code", errorCode);
        intent.putExtra("extra_error_msg", msg);
        BindFailureReporter.report(context, errorCode, msg);
        context.startActivity(intent);
    }

    /**
     * Keeps the first three characters and everything from the eighth on, replacing characters
     * four to seven with four asterisks: "12345678901" becomes "123****8901". Null or input of
     * seven characters or fewer falls back to the generic template with code 2064 and is logged.
     */
    private void showMaskedPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() <= 7) {
            bindResultView.setText(String.format(getString(R.string.bind_failed_template), 2064));
            Logger.error(TAG, "invalid phone number:" + phone);
            return;
        }
        String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);
        bindResultView.setText(String.format(getString(R.string.device_bind_failed_2064), maskedPhone));
    }

    @Override
    protected void getData() {
        // Writes to bindResultView, so initUI must already have bound the view; the generic
        // template with the code is set first and stays for any code not matched below.
        Intent intent = getIntent();
        setupInfo = intent.getParcelableExtra("extra_setup_info");
        errorCode = intent.getIntExtra("extra_error_code", DEFAULT_ERROR_CODE);
        errorMsg = intent.getStringExtra("extra_error_msg");
        bindResultView.setText(String.format(getString(R.string.bind_failed_template), errorCode));
        bindResultView.setGravity(Gravity.CENTER);
        if (errorCode == 2064) {
            // Cleared while the owner lookup runs; if the lookup returns no list or no owned
            // entry, the text stays blank.
            bindResultView.setText("");
            queryDeviceOwner();
        } else if (errorCode == 6618) {
            bindResultView.setText(R.string.bind_failed_6618);
        } else if (errorCode == 6608) {
            bindResultView.setText(R.string.bind_failed_6608);
        } else if (errorCode == 11007) {
            // For this code the intent's message is treated as the phone number to mask.
            showMaskedPhone(errorMsg);
        }
    }

    @Override
    protected void initUI() {
        // The only click target; onClick acts only on this button's id.
        reAddButton = findViewById(R.id.view_re_add);
        reAddButton.setOnClickListener(this);
        bindResultView = findViewById(R.id.view_bind_result);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_re_add) {
            retryBind();
        } else {
            Logger.debug(TAG, "onClick: ");
        }
    }

    /**
     * Hands the same setup info to the device initialisation screen so setup resumes with it.
     */
    private void gotoInitDevice() {
        InitDeviceActivity.start(this, setupInfo);
        finish();
    }

    private void gotoQrScan() {
        ScanCamera2QRCodeActivity.start(this);
        finish();
    }

    // 查询设备拥有者
    private void queryDeviceOwner() {
        // The call runs synchronously inside the Single on the io scheduler. An unsuccessful reply
        // or empty body becomes an empty AccountListResp, so only an exception thrown by the call
        // reaches the error consumer below.
        Single<AccountListResp> single = Single.create(emitter -> {
            // Without setup info, the owner is queried with an empty device name.
            String deviceName = "";
            if (setupInfo != null) {
                deviceName = setupInfo.getDeviceName();
            }
            Response<AccountListResp> response = RetrofitProvider.getAppGatewayApi().queryDeviceOwnerInfo(deviceName).execute();
            AccountListResp accountListResp;
            if (response == null || !response.isSuccessful() || response.body() == null) {
                accountListResp = new AccountListResp();
            } else {
                accountListResp = response.body();
            }
            emitter.onSuccess(accountListResp);
        });
        // Registered through addDisposable with the activity's other subscriptions; the result is
        // observed on the main thread because it updates the view.
        addDisposable(single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AccountListResp>() {
                    @Override
                    public void accept(AccountListResp accountListResp) throws Exception {
                        List<AccountInfo> accountInfoList = accountListResp.getData();
                        if (accountInfoList == null || accountInfoList.isEmpty()) {
                            return;
                        }
                        boolean isOwned = false;
                        String phoneNumber = null;
                        // The first entry whose owned flag equals "1" wins, and later entries are
                        // not checked.
                        for (AccountInfo accountInfo : accountInfoList) {
                            if (TextUtils.equals(accountInfo.getOwned(), "1")) {
                                isOwned = true;
                                phoneNumber = accountInfo.getPhone();
                                break;
                            }
                        }
                        if (isOwned) {
                            // 显示手机号
                            showMaskedPhone(phoneNumber);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On an error, the generic template with code 2064 replaces the blank
                        // text.
                        bindResultView.setText(String.format(getString(R.string.bind_failed_template), 2064));
                        Logger.error(TAG, "queryDeviceOwnerInfo error:" + throwable.toString());
                    }
                }));
    }

    /**
     * 重新绑定：无配网信息或有线配网时重新扫描二维码，
     * 声波或二维码配网时回到设备初始化界面
     */
    private void retryBind() {
        // No setup info or a "wired" network type goes to QR scanning. Otherwise a missing setup
        // way counts as ACOUSTIC; QR_CODE and ACOUSTIC resume at device initialisation, and any
        // other way goes to QR scanning.
        if (setupInfo == null) {
            gotoQrScan();
        } else if (TextUtils.equals(setupInfo.getNetworkType(), "wired")) {
            gotoQrScan();
        } else {
            SetupWay setupWay = setupInfo.getSetupWay();
            if (setupWay == null) {
                setupWay = SetupWay.ACOUSTIC;
            }
            switch (setupWay) {
                case QR_CODE:
                    gotoInitDevice();
                    finish();
                    break;
                case ACOUSTIC:
                    gotoInitDevice();
                    finish();
                    break;
                default:
                    // 其他直接去二维码绑定
                    gotoQrScan();
                    finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_device_binding_failed);
        getData();
    }

}
