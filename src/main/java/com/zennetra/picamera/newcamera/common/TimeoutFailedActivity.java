/*
 * Shows the failure screen after a device bind or network setup ends in error, and offers ways to
 * try again. start packs the SetupInfo and error code into intent extras; onCreate inflates the
 * layout and calls getData, which reads them, picks the title and message, and fills the
 * alternative-method links through refreshWayButtons. For the timeout code the message is replaced
 * by the result of a background lookup of the device's bound accounts, showing the owner's masked
 * phone number. The retry button and method links pass the SetupInfo on to InitDeviceActivity, or
 * open QR scanning, and close this screen.
 */
package com.zennetra.picamera.newcamera.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.newcamera.account.AccountInfo;
import com.zennetra.picamera.newcamera.account.AccountListResp;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.view.CommonTitleView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TimeoutFailedActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TimeoutFailedActivity.class.getSimpleName();

    /**
     * Used when the intent carries no error code; it matches none of the special cases in getData,
     * so only the generic timeout text is shown.
     */
    private static final int DEFAULT_ERROR_CODE = 101609;

    /** 相关参数，进行但未完成的相关任务  */
    private SetupInfo setupInfo;
    private CommonTitleView titleView;
    private TextView resultText;
    private Button retryButton;
    /**
     * Links to other setup methods; each gets its SetupWay as the view tag in refreshWayButtons,
     * which onClick reads back.
     */
    private TextView firstWayView;
    private TextView secondWayView;
    private View otherWayHint;

    /**
     * The bind-timeout analytics event is recorded on every launch, whatever errorCode is passed.
     */
    public static void start(Context context, SetupInfo setupInfo, int errorCode, String errorMsg) {
        Intent intent = new Intent(context, TimeoutFailedActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        intent.putExtra("extra_error_code", errorCode);
        intent.putExtra("extra_error_msg", errorMsg);
        context.startActivity(intent);

        AnalyticsEvents.trackAddDeviceBindTimeout(context);
    }

    /**
     * A null way, from a link that was never tagged, does nothing, and HOT_POINT records no retry
     * event. The chosen way is written into setupInfo before it is handed to InitDeviceActivity,
     * so the next attempt uses it.
     */
    private void gotoNewWay(SetupWay way) {
        Logger.info(TAG, "gotoNewWay: " + way);
        if (way == null) {
            return;
        }

        switch (way) {
            case ACOUSTIC:
                AnalyticsEvents.trackAddDeviceRetryAcoustic(this);
                break;
            case QR_CODE:
                AnalyticsEvents.trackAddDeviceRetryQrcode(this);
                break;
            default:
                break;
        }

        setupInfo.setSetupWay(way);
        InitDeviceActivity.start(this, setupInfo);
        finish();
    }

    /**
     * Passes setupInfo unchanged, so InitDeviceActivity repeats the way already stored in it.
     */
    private void gotoAcousticSetup() {
        AnalyticsEvents.trackAddDeviceRetryAcoustic(this);
        InitDeviceActivity.start(this, setupInfo);
        finish();
    }

    /**
     * Starts QR scanning from scratch; setupInfo is not passed on.
     */
    private void gotoQrScan() {
        AnalyticsEvents.trackAddDeviceRetryQrcode(this);
        ScanCamera2QRCodeActivity.start(this);
        finish();
    }

    /**
     * Runs the bound-user request on an io thread and updates resultText on the main thread;
     * getData has cleared the text beforehand, so it stays empty when no owner is found.
     */
    private void queryOwnerAndShowResult() {
        Single.create(new SingleOnSubscribe<AccountListResp>() {
            @Override
            public void subscribe(SingleEmitter<AccountListResp> e) throws Exception {
                Call<AccountListResp> call = RetrofitProvider.getAppGatewayApi().getDeviceBindingUser(setupInfo.getDeviceName());
                Response<AccountListResp> response = call.execute();
                // A failed HTTP status or empty body becomes an empty response, so only a thrown
                // exception, such as a network failure in execute, reaches the error consumer.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    e.onSuccess(response.body());
                } else {
                    e.onSuccess(new AccountListResp());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AccountListResp>() {
                    @Override
                    public void accept(AccountListResp accountListResp) throws Exception {
                        List<AccountInfo> accounts = accountListResp.getData();
                        if (accounts == null || accounts.isEmpty()) {
                            return;
                        }

                        boolean hasOwner = false;
                        String ownUserPhone = null;
                        //查找摄像头所有者账号
                        for (AccountInfo account : accounts) {
                            // The first account whose owned value equals "1" is taken as the
                            // owner.
                            if (TextUtils.equals(account.getOwned(), "1")) {
                                hasOwner = true;
                                ownUserPhone = account.getPhone();
                                break;
                            }
                        }

                        //没找到摄像头所有者账号
                        if (!hasOwner) {
                            return;
                        }

                        // Masking needs at least eight characters, because substring(7) below and
                        // the fixed four-star block assume them; shorter or empty numbers get the
                        // generic bind-failed text with code 2064.
                        if (TextUtils.isEmpty(ownUserPhone) || ownUserPhone.length() <= 7) {
                            resultText.setText(String.format(getString(R.string.bind_failed_template), 2064));
                            Logger.error(TAG, "invalid phone number:" + ownUserPhone);
                            return;
                        }

                        // Keeps the first three characters and everything from index 7 on, e.g.
                        // 13812345678 becomes 138****5678.
                        ownUserPhone = ownUserPhone.substring(0, 3) + "****" + ownUserPhone.substring(7);
                        resultText.setText(String.format(getString(R.string.device_bind_failed_2064), ownUserPhone));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A request failure shows the same generic message as an unusable phone
                        // number.
                        resultText.setText(String.format(getString(R.string.bind_failed_template), 2064));
                        Logger.error(TAG, "queryDeviceOwnerInfo error:" + throwable.toString());
                    }
                });
    }

    /**
     * Re-entrant: when product info or its network config is not yet available it starts a fetch
     * and calls itself again on success, relying on the fetch to make the data readable on the
     * next pass; on fetch error the links keep their current state.
     */
    private void refreshWayButtons() {
        // Wired setups offer no alternative methods, so both links and the hint are hidden.
        if (TextUtils.equals(setupInfo.getNetworkType(), "wired")) {
            firstWayView.setVisibility(View.INVISIBLE);
            secondWayView.setVisibility(View.INVISIBLE);
            otherWayHint.setVisibility(View.INVISIBLE);
            return;
        }

        SetupWay preWay = setupInfo.getSetupWay();

        ProductInfoManager productInfoManager = ProductInfoManager.getInstance();
        ProductInfo productInfo = productInfoManager.getProductInfo(setupInfo.getProductKey());
        if (productInfo == null) {
            productInfoManager.fetchProductInfo(setupInfo.getProductKey(), setupInfo.getDeviceName(), false)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull ApiResult<ProductInfo> result) {
                            refreshWayButtons();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            e.printStackTrace();
                        }
                    });
            return;
        }

        NetworkConfig config = productInfo.getNetworkConfig();
        if (config == null) {
            productInfo.retrieveNetworkConfig().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull ApiResult<NetworkConfig> result) {
                            refreshWayButtons();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            e.printStackTrace();
                        }
                    });
            return;
        }

        // Example: modes ["QRcode", "Soundwave", "hotPoint"] with previous way ACOUSTIC give
        // [ACOUSTIC, HOT_POINT, QR_CODE] in enum order, then [HOT_POINT, QR_CODE] after removal,
        // so the first link offers hot point and the second QR code.
        List<SetupWay> ways = SetupWay.filterByTags(config.getNetworkConfigMode());
        // A null previous way removes nothing; only the first two remaining ways get links.
        ways.remove(preWay);
        if (ways.size() >= 2) {
            firstWayView.setTag(ways.get(0));
            firstWayView.setText(ways.get(0).getLabel());
            secondWayView.setTag(ways.get(1));
            secondWayView.setText(ways.get(1).getLabel());
        } else if (ways.size() == 1) {
            firstWayView.setTag(ways.get(0));
            firstWayView.setText(ways.get(0).getLabel());
            // GONE here, unlike the INVISIBLE used in the other branches, lets the layout reclaim
            // the second link's space.
            secondWayView.setVisibility(View.GONE);
        } else {
            firstWayView.setVisibility(View.INVISIBLE);
            secondWayView.setVisibility(View.INVISIBLE);
            otherWayHint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Retry path: wired setups always restart at QR scanning. Otherwise a missing way counts as
     * ACOUSTIC; QR_CODE and ACOUSTIC both resume InitDeviceActivity with the stored setupInfo, and
     * HOT_POINT falls to QR scanning.
     */
    private void onReAddRequested() {
        if (TextUtils.equals(setupInfo.getNetworkType(), "wired")) {
            gotoQrScan();
            return;
        }

        SetupWay preWay = setupInfo.getSetupWay();
        SetupWay way = preWay != null ? preWay : SetupWay.ACOUSTIC;
        switch (way) {
            case QR_CODE:
            case ACOUSTIC:
                gotoAcousticSetup();
                break;
            default:
                gotoQrScan();
        }

        finish();
    }

    @Override
    protected void getData() {
        // setupInfo must be present because it is dereferenced right below, and the views assigned
        // in initUI must already exist.
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        int errorCode = getIntent().getIntExtra("extra_error_code", DEFAULT_ERROR_CODE);

        // Generic timeout text with the code; the three special codes below replace it.
        resultText.setText(getString(R.string.add_device_timeout, errorCode));

        // Only a bind task keeps the retry button's layout text; every other task is treated as a
        // network setup and relabels it.
        if (TextUtils.equals(setupInfo.getTask(), "bind device")) {
            titleView.setTitle(getString(R.string.add_device_failed));
        } else {
            titleView.setTitle(getString(R.string.setup_network_failed));
            retryButton.setText(R.string.re_setup_network);
        }
        
        refreshWayButtons();

        // Timeout text is blanked until the owner lookup answers.
        if (errorCode == ErrorCodes.CODE_TIMEOUT) {
            resultText.setText("");
            queryOwnerAndShowResult();
        } else if (errorCode == ErrorCodes.CODE_BIND_FAILED_6618) {
            resultText.setText(R.string.bind_failed_6618);
        } else if (errorCode == ErrorCodes.CODE_BIND_FAILED_6608) {
            resultText.setText(R.string.bind_failed_6608);
        }
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        resultText = findViewById(R.id.view_bind_result);
        retryButton = findViewById(R.id.view_re_add);
        retryButton.setOnClickListener(this);
        firstWayView = findViewById(R.id.view_first_way);
        // Underlines the method links so they read as clickable text.
        firstWayView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        firstWayView.setOnClickListener(this);
        secondWayView = findViewById(R.id.view_second_way);
        secondWayView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        secondWayView.setOnClickListener(this);
        otherWayHint = findViewById(R.id.view_other_way_hint);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout is set before getData, which writes to the views.
        setContentView(R.layout.activity_device_timeout_failed);
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_first_way:
            case R.id.view_second_way:
                // Tags are only set for ways refreshWayButtons filled, so an untagged link passes
                // null and is ignored.
                gotoNewWay(v.getTag() instanceof SetupWay ? (SetupWay)v.getTag() : null);
                break;
            // Has no action on this screen.
            case R.id.view_qr_code:
                break;
            case R.id.view_re_add:
                onReAddRequested();
                break;
            default:
                Logger.debug(TAG, "onClick: ");
                break;
        }
    }
}
