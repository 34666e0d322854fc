/*
 * Gates every activity built on this base behind the user's agreement to the privacy policy and
 * the service terms. Overriding setContentView makes the checks run as soon as a subclass sets its
 * layout, outside test mode. A user with no stored agreement first sees a web dialog to accept the
 * policy. Every screen then asks the server for the latest privacy and service agreement versions
 * in parallel and compares them with the ones stored on the device. HomeActivity shows an update
 * dialog when they differ, while other screens, and any screen showing the first-agreement dialog,
 * just store the new versions. Declining either dialog finishes the activity.
 */
package com.zennetra.picamera;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.device.AliCloudSdk;
import com.zennetra.picamera.dialog.WebDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.OttApi;
import com.zennetra.picamera.skyhttp.model.AgreementResponse;
import com.zennetra.picamera.skyhttp.model.SelectableItem;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.PicameraUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Subclasses get the agreement checks just by calling setContentView(int), with no other calls
 * into this class.
 */
public abstract class AgreeProtocolActivity extends BaseActivity {

    /**
     * Shown only while the device has no stored agreement. The dialog body is the policy page for
     * the cloud_app_popup type, resolved through ServerSetting.url.
     */
    private void showProtocolDialog(String title, String desc) {
        WebDialog webDialog = new WebDialog(ServerSetting.url("https://ott.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_popup"));
        webDialog.setLeftButton(getString(com.zennetra.picamera.R.string.disagree), false)
                .setRightButton(getString(com.zennetra.picamera.R.string.agree), false)
                .setTouchEnabled(false)
                .setListener(new WebDialog.ActionListener() {
                    @Override
                    public void onLeftClicked(WebDialog dialog) {
                        dialog.dismiss();
                        // Declining leaves the agreed flag unset, so this dialog comes back the
                        // next time any screen on this base sets its content view.
                        finish();
                    }

                    @Override
                    public void onRightClicked(WebDialog dialog) {
                        dialog.dismiss();
                        // Persisting the flag stops setContentView from showing this dialog again.
                        // The SDK is started here because App.onCreate starts it only when the
                        // flag was already set or in test mode.
                        DeviceUtils.setProtocolAgreed(AgreeProtocolActivity.this, true);
                        if (!PicameraUtils.isTestMode()) {
                            AliCloudSdk.init(App.getInstance());
                        }
                    }
                });

        // Uses the same fragment tag as the update dialog. The two never appear together because
        // setContentView forces the version check to be silent whenever this dialog is shown.
        FragmentUtils.showFragment(getSupportFragmentManager(), webDialog, "agree_protocol");
    }

    /**
     * When silentRequest is true, newer server versions are written straight to local storage
     * without asking. When it is false, a mismatch is marked on the result so that
     * showUpdateDialog can ask first.
     */
    private void checkAgreementVersion(final Boolean silentRequest) {
        Logger.info(TAG, "checkAgreementVersion, silentRequest:" + silentRequest);
        OttApi ottApi = RetrofitProvider.createOttApi();

        // Debug mode queries a separate pair of policy types. The privacy request is zipped first,
        // so its response becomes the first argument of apply.
        String privacy = "cloud_app_private",
                serviceAgreement = "cloud_app_service";
        if (PicameraUtils.isDebugMode()) {
            privacy = "gd_cloud_app_private";
            serviceAgreement = "gd_cloud_app_service";
        }

        // zip waits for both requests and emits one combined item. If either request fails, only
        // the error consumer runs and no dialog is shown.
        addDisposable(Observable.zip(
                ottApi.getAgreement(privacy).subscribeOn(Schedulers.io()),
                ottApi.getAgreement(serviceAgreement).subscribeOn(Schedulers.io()),
                new BiFunction<AgreementResponse, AgreementResponse, SelectableItem>() {
                    @Override
                    @NonNull
                    public SelectableItem apply(@NonNull AgreementResponse privacyResponse, @NonNull AgreementResponse userAgreementResponse) throws Exception {
                        Logger.debug(TAG, "agreementResponse:" + privacyResponse + ", agreementResponse2：" + userAgreementResponse);
                        String localPrivacyVersion = DeviceUtils.getPrivacyVersion(getApplicationContext());
                        String localUserAgreementVersion = DeviceUtils.getUserAgreementVersion(getApplicationContext());
                        SelectableItem result = new SelectableItem();

                        boolean isUpdate = false;
                        // A response without data leaves its version unset in the result and
                        // cannot mark an update.
                        if (privacyResponse.getData() != null) {
                            String remotePrivacyVersion = privacyResponse.getData().getVersion();
                            result.setLabel(remotePrivacyVersion);
                            // Example: local privacy version 1.0, remote 1.1, silent false.
                            // isUpdate becomes true, nothing is saved and the item is selected.
                            // With silent true, 1.1 is saved at once and the item is not selected.
                            if (!TextUtils.equals(localPrivacyVersion, remotePrivacyVersion)) {
                                isUpdate = true;
                                Logger.debug(TAG, "PrivateProtocol update:" + remotePrivacyVersion);
                                if (silentRequest) {
                                    // After this save the stored version equals the remote one, so
                                    // a later non-silent check on HomeActivity does not prompt for
                                    // it.
                                    DeviceUtils.savePrivacyVersion(getApplicationContext(), remotePrivacyVersion);
                                }
                            }
                        }
                        if (userAgreementResponse.getData() != null) {
                            String remoteUserAgreementVersion = userAgreementResponse.getData().getVersion();
                            result.setValue(remoteUserAgreementVersion);
                            if (!TextUtils.equals(localUserAgreementVersion, remoteUserAgreementVersion)) {
                                isUpdate = true;
                                Logger.debug(TAG, "userAgreementVersion update:" + remoteUserAgreementVersion);
                                if (silentRequest) {
                                    DeviceUtils.saveUserAgreementVersion(getApplicationContext(), remoteUserAgreementVersion);
                                }
                            }
                        }
                        //只有非静默模式下才有可能弹出对话框
                        boolean isSelected = isUpdate && !silentRequest;
                        result.setSelected(isSelected);
                        return result;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SelectableItem>() {
                    @Override
                    public void accept(SelectableItem item) throws Exception {
                        // The requests can finish after the activity has been destroyed, and
                        // showing a fragment then must be avoided.
                        if (isDestroyed()) {
                            return;
                        }
                        if (item.isSelected()) {
                            showUpdateDialog(item.getLabel(), item.getValue());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged. Local versions stay unchanged, and the check
                        // runs again on the next setContentView.
                        Logger.error(TAG, "checkAgreementVersion error:" + throwable);
                    }
                })
        );
    }

    private SpannableStringBuilder buildProtocolSpan(String desc) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(desc);

        int start = desc.indexOf("《");
        int end = desc.indexOf("》") + 1;
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                ProtocolActivity.start(AgreeProtocolActivity.this, ProtocolActivity.serviceTermsUrl);
            }

            @Override
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(com.zennetra.picamera.R.color.protocol_text_color));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        start = desc.lastIndexOf("《");
        end = desc.lastIndexOf("》") + 1;
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                ProtocolActivity.start(AgreeProtocolActivity.this, ProtocolActivity.privacyPolicyUrl);
            }

            @Override
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(com.zennetra.picamera.R.color.protocol_text_color));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spanBuilder;
    }

    /**
     * Agreeing stores both server versions so the next check matches them. Declining finishes the
     * activity without saving, so HomeActivity prompts again on its next check. The versions used
     * are the ones captured when the dialog was built.
     */
    protected void showUpdateDialog(final String privacyVersion, final String userAgreementVersion) {
        WebDialog webDialog = new WebDialog(ServerSetting.url("https://ott.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_update"));
        webDialog.setLeftButton(getString(com.zennetra.picamera.R.string.disagree), false)
                .setRightButton(getString(com.zennetra.picamera.R.string.agree), false)
                .setTouchEnabled(false)
                .setListener(new WebDialog.ActionListener() {
                    @Override
                    public void onLeftClicked(WebDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onRightClicked(WebDialog dialog) {
                        dialog.dismiss();
                        DeviceUtils.savePrivacyVersion(getApplicationContext(), privacyVersion);
                        DeviceUtils.saveUserAgreementVersion(getApplicationContext(), userAgreementVersion);
                    }
                });

        FragmentUtils.showFragment(getSupportFragmentManager(), webDialog, "agree_protocol");
    }

    /**
     * Every call of this overload by a subclass reruns the checks right after the layout is set.
     * Test mode skips all of them.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (PicameraUtils.isTestMode()){
            return;
        }
        boolean isDialog = !DeviceUtils.isProtocolAgreed(this);
        // Only HomeActivity runs a prompting check; other screens store newer versions silently.
        Boolean isSilent = this instanceof HomeActivity ? false : true;
        if (isDialog) {
            showProtocolDialog(getString(com.zennetra.picamera.R.string.protocol_and_policy),
                    getString(com.zennetra.picamera.R.string.agree_protocol_description));
            // While the first-agreement dialog is up, the check is forced silent. At most one
            // dialog is shown, and the current server versions are recorded without a second
            // prompt.
            isSilent = true;
        }
        checkAgreementVersion(isSilent);
    }
}
