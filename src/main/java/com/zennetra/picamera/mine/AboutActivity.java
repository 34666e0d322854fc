/*
 * Shows the About screen: the app version, a logo, links to the service terms and privacy policy,
 * and an update check against the app store API. getData either reuses the update details cached
 * in the AppUpgradeManager singleton or starts a silent network check. Tapping the version row
 * starts a check that reports its outcome to the user with toasts. Both paths run through
 * requestApkVersion and then handleVersionCheckResponse, which decides whether to show the update
 * hint, a toast or the upgrade dialog. Tapping the logo text quickly enough opens the build info
 * screen.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.BuildActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.upgrade2.ApkDownloadTask;
import com.zennetra.picamera.upgrade2.ApiResponse;
import com.zennetra.picamera.upgrade2.AppDetails;
import com.zennetra.picamera.upgrade2.AppUpgradeManager;
import com.zennetra.picamera.upgrade2.UpgradeDialogHelper;
import com.zennetra.picamera.upgrade2.AppVersion;
import com.zennetra.picamera.transform.RoundedCornersTransform;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

public class AboutActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "AboutActivity";

    /**
     * Set in initUI and read by refreshVersionItem and handleVersionCheckResponse, so initUI must
     * have run before getData or any response arrives.
     */
    private CommonSettingItemView3 versionItemView;
    private ImageView logoView;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, AboutActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // getData reaches refreshVersionItem, which touches versionItemView, so it is called only
        // after the layout is set.
        getData();
    }

    /**
     * Runs a chain of checks in a fixed order, and the first one that fails logs and returns.
     * isForKeepNewest is true only for a check the user started by tapping the version row, so
     * toasts appear only then and a background check stays silent.
     */
    private void handleVersionCheckResponse(Response<ApiResponse> response, boolean isForKeepNewest) {
        if (null == response) {
            Logger.error(TAG, "processCheckVersionResponse request apk update version failed. response: null");
            if (isForKeepNewest) {
                ToastUtils.show(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        if (200 != response.code()) {
            Logger.error(TAG, "processCheckVersionResponse request apk update version failed. response code: "
                    + response.code() + ", message: " + response.message());
            if (isForKeepNewest) {
                ToastUtils.show(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        ApiResponse responseInfo = response.body();
        if (null == responseInfo) {
            Logger.error(TAG, "processCheckVersionResponse request apk update version failed. responseInfo: null");
            if (isForKeepNewest) {
                ToastUtils.show(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        if (0 != responseInfo.getCode()) {
            Logger.error(TAG, "processCheckVersionResponse request apk update version failed. responseInfo code: "
                    + responseInfo.getCode() + ", msg: " + responseInfo.getMessage());
            if (isForKeepNewest) {
                ToastUtils.show(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        AppDetails appDetails = responseInfo.getAppDetails();
        // A reply that carries no details or no version is shown to the user as "already newest"
        // rather than as a failed request.
        if (null == appDetails) {
            Logger.error(TAG, "processCheckVersionResponse request apk update version failed. appDetails is null");
            if (isForKeepNewest) {
                ToastUtils.show(getString(R.string.hint_version_is_new));
            }
            return;
        }

        AppVersion appVersion = appDetails.getVersion();
        if (null == appVersion) {
            Logger.error(TAG, "processCheckVersionResponse request apk update version failed. appVersion is null");
            if (isForKeepNewest) {
                ToastUtils.show(getString(R.string.hint_version_is_new));
            }
            return;
        }

        if (null == appDetails.getApp()) {
            Logger.error(TAG, "processCheckVersionResponse request apk update version failed. appDetails.app is null");
            if (isForKeepNewest) {
                ToastUtils.show(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        // Rejects details that describe any other package, so only this app's own record can drive
        // the hint or the upgrade dialog.
        if (!TextUtils.equals("com.zennetra.picamera", appDetails.getApp().getPackageName())) {
            Logger.error(TAG, "processCheckVersionResponse request apk update version failed. packageName not match. app.getPackageName: " + appDetails.getApp().getPackageName());
            if (isForKeepNewest) {
                ToastUtils.show(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        // The installed version is fixed in code as 22307, and it matches the "2.23.07" set in
        // initUI. A server code of 22307 or lower ends here with no update, while 22400 passes on
        // to the upgrade steps.
        int curVersionCode = 22307;
        int newVersionCode = appVersion.getVersionCode();
        if (curVersionCode >= newVersionCode) {
            if (isForKeepNewest) {
                ToastUtils.show(getString(R.string.hint_version_is_new));
            }

            Logger.info(TAG, "processCheckVersionResponse request apk update version success. not need to update. curVersionCode: "
                    + curVersionCode + ", newVersionCode: " + newVersionCode);
            return;
        }

        // Caching the details lets refreshVersionItem set the hint on a later visit without a new
        // request; the hint follows needsUpgrade, not the comparison above.
        AppUpgradeManager.getInstance().setPendingDetails(appDetails);
        versionItemView.setUpdateHintVisible(UpgradeDialogHelper.needsUpgrade(appDetails));

        if (isForKeepNewest) {
            // 当前用户点击软件升级选项触发，提示已存在的下载任务 或提示弹窗（提示用户升级）更新
            if (ApkDownloadTask.isRunning(appDetails)) {
                Logger.info(TAG, "onPostExecute request apk update version success. already on running task");
                ToastUtils.show(getString(R.string.hint_apk_downloading));
                return;
            }
            // Reached only on a user-started check when no download is already running for these
            // details.
            UpgradeDialogHelper.showUpgradeDialog(appDetails, this);
        }
    }

    /**
     * Does the store lookup off the main thread; isForKeepNewest only controls whether failures
     * and results are shown to the user.
     */
    private void requestApkVersion(boolean isForKeepNewest) {

        App application = App.getInstance();
        // With no connection the request is skipped; a user-started check gets a no-network toast.
        if (!application.getStorage().isConnected()) {
            Logger.info(TAG, "requestApkVersionInfo network is not available.");
            if (isForKeepNewest) {
                ToastUtils.show(getString(R.string.phone_no_network));
            }
            return;
        }

        // call.execute blocks, so it runs on the io scheduler. Any exception it throws ends up in
        // onError, and the response is handed to the main thread for the UI work.
        Observable.create(new ObservableOnSubscribe<Response<ApiResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<ApiResponse>> e) throws Exception {
                Call<ApiResponse> call = RetrofitProvider.createStoreApi().queryAppByPackageName("com.zennetra.picamera");
                Response<ApiResponse> response = call.execute();
                e.onNext(response);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ApiResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<ApiResponse> response) {
                        // If the screen is no longer in the started state when the reply arrives,
                        // the response is dropped and no view or toast is touched.
                        if (!isStartedState()) {
                            return;
                        }

                        handleVersionCheckResponse(response, isForKeepNewest);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "requestApkVersion request apk update version failed. error: " + e);
                        // Errors are always logged, but a toast is shown only for a user-started
                        // check while the screen is started.
                        if (isForKeepNewest && isStartedState()) {
                            ToastUtils.show(getString(R.string.request_apk_version_failed));
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void getData() {
        super.getData();
        if (!PicameraUtils.isLiteEdition()) {
            refreshVersionItem();
        }
    }

    /**
     * Together these detect a burst of taps on the logo text; tapCount is reset after each
     * successful trigger.
     */
    private long lastTapTime = 0;
    int tapCount = 0;

    // Opens the build info screen after more than five quick taps on the logo text
    private void handleHiddenTap() {
        long tapTime = System.currentTimeMillis();
        try {
            // Each tap within 1500 ms of the previous one adds to the count, and a longer pause
            // starts it again at 1. Six taps spaced 1 s apart reach a count of 6, which is above
            // 5, so the sixth opens BuildActivity.
            if (tapTime - lastTapTime > 1500) {
                tapCount = 0;
            }
            tapCount++;
            if (tapCount > 5) {
                tapCount = 0;
                BuildActivity.start(this);
            }
        } finally {
            // Recorded in finally so the next tap is timed from this one even if starting
            // BuildActivity throws.
            lastTapTime = tapTime;
        }
    }


    @Override
    protected void initUI() {
        versionItemView = findViewById(R.id.view_version_number);
        // This display string and the code 22307 in handleVersionCheckResponse describe the same
        // version and have to be changed together.
        versionItemView.setRightTitle("2.23.07");
        logoView = findViewById(R.id.view_logo_icon);

        findViewById(R.id.view_logo_icon).setOnClickListener(this);
        findViewById(R.id.view_version_number).setOnClickListener(this);
        findViewById(R.id.view_service_term).setOnClickListener(this);
        findViewById(R.id.view_privacy_agreement).setOnClickListener(this);
        findViewById(R.id.view_customer_hotline).setOnClickListener(this);
        findViewById(R.id.view_logo_text).setOnClickListener(this);

        // The launcher icon is loaded through Glide with the rounded-corner transform set as the
        // default options of this activity's request manager.
        int logoSize = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
        RoundedCornersTransform transform = new RoundedCornersTransform(logoSize, 0, RoundedCornersTransform.CornerType.ALL);
        RequestOptions options = RequestOptions.bitmapTransform(transform);
        Glide.with(this)
                .applyDefaultRequestOptions(options)
                .load(R.mipmap.ic_launcher)
                .into(logoView);


        // The lite edition hides the legal and hotline rows. The version row stays clickable, but
        // checkForUpdate does nothing there.
        if (PicameraUtils.isLiteEdition()) {
            findViewById(R.id.view_service_term).setVisibility(View.GONE);
            findViewById(R.id.view_privacy_agreement).setVisibility(View.GONE);
            findViewById(R.id.view_customer_hotline).setVisibility(View.GONE);
        } else {
            findViewById(R.id.view_version_number).setOnClickListener(this);
        }

        // The hotline row can also be hidden on its own setting, even in the full edition.
        if (PicameraUtils.isHotlineHidden()) {
            findViewById(R.id.view_customer_hotline).setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the details cached by an earlier check, and only when none exist does it start a
     * silent request, which sets the hint once it returns.
     */
    private void refreshVersionItem() {

        AppDetails appDetails = AppUpgradeManager.getInstance().getPendingDetails();
        if (null == appDetails) {
            requestApkVersion(false);
            return;
        }

        versionItemView.setUpdateHintVisible(UpgradeDialogHelper.needsUpgrade(appDetails));
    }

    /**
     * A user-started check, so every outcome ends in a toast or the upgrade dialog.
     */
    private void checkForUpdate() {
        if (!PicameraUtils.isLiteEdition()) {
            requestApkVersion(true);
        }
    }

    /**
     * Sends each click to its action by view id. The logo icon and hotline rows are recognised but
     * do nothing, and any other id is logged by its resource name.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.view_logo_icon:
                break;
            case R.id.view_version_number:
                checkForUpdate();
                break;
            case R.id.view_service_term:
                ProtocolActivity.start(this, ProtocolActivity.serviceTermsUrl);
                break;
            case R.id.view_privacy_agreement:
                ProtocolActivity.start(this, ProtocolActivity.privacyPolicyUrl);
                break;
            case R.id.view_customer_hotline:
                break;
            case R.id.view_logo_text:
                handleHiddenTap();
                break;
            default:
                Logger.error(TAG, "onClick unhandle click event of view: " + ResourceNames.getName(R.id.class, viewId));
                break;
        }

    }
}
