/*
 * Lets a user choose a new password in one of three modes selected by an integer intent extra:
 * register a phone account, reset a password using a phone and captcha, or set an initial password
 * with neither. The static start methods put the mode, phone and captcha into the intent, and
 * readIntent reads them back in onCreate. initUI wires the two password fields, the strength meter
 * and the confirm button to that mode. Pressing confirm runs the same local validation for every
 * mode. It then makes a blocking Retrofit call on an RxJava io thread and handles the result on
 * the main thread, hiding the loading view and either finishing or showing an error toast.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.login.view.PasswordStrengthView;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PasswordCrypto;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

/**
 * Relies on PasswordActivity for containsUnsafeChars, isValidPassword and getPasswordStrength, and
 * overrides its initUI to bind this screen's views.
 */
public class PasswordUpdateActivity extends PasswordActivity {
    private static final String TAG = PasswordUpdateActivity.class.getSimpleName();

    private CommonTitleView titleView;
    private PasswordEditTextView2 passwordView;
    private PasswordEditTextView2 confirmPasswordView;
    private PasswordStrengthView strengthView;
    private TextView confirmButton = null;
    private TextView notMatchHint;
    private TextView loginHint;
    private LoadingView loadingView;

    /**
     * Filled by readIntent. phone and captcha stay null when the screen is opened with
     * start(Context), but that mode never reaches resetPassword or register, the only methods that
     * read them.
     */
    private String phone;
    private String captcha;
    /**
     * Phone prefix taken from the app's region info; when it is empty, resetPassword and register
     * leave phoneCode out of the request.
     */
    private String countryCode;
    /**
     * Mode selector: 2 resets, 3 sets an initial password, and 1 or any other value registers. It
     * stays 1 when the extra is missing or the intent is null.
     */
    private int activityType = 1;

    /**
     * Opens the screen in mode 3 without phone or captcha, the only mode whose request needs
     * neither.
     */
    public static void start(Context c) {
        Intent intent = new Intent(c, PasswordUpdateActivity.class);
        intent.putExtra("extra_activity_type", 3);
        c.startActivity(intent);
    }

    /**
     * type picks the mode as described for activityType; phone and captcha are passed unchanged
     * into the reset or registration request.
     */
    public static void start(Context c, String phone, String captcha, int type) {
        Intent intent = new Intent(c, PasswordUpdateActivity.class);
        intent.putExtra("extra_activity_type", type);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_captcha", captcha);
        c.startActivity(intent);
    }

    /**
     * Must run before initUI reads activityType; otherwise the title and the click dispatch fall
     * back to the default 1.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            activityType = intent.getIntExtra("extra_activity_type", 1);
            phone = intent.getStringExtra("extra_phone");
            captcha = intent.getStringExtra("extra_captcha");
        }

        countryCode = App.getInstance().getRegionInfo().getPhoneCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();

        setContentView(R.layout.activity_password_update);
    }

    /**
     * The checks run in a fixed order, which decides the toast the user sees: forbidden characters
     * first, then length, then format, then mismatch. A 7-character password with no forbidden
     * characters stops at the length check with input_password_hint3, and so does a 65-character
     * one. The bounds are inclusive, so lengths 8 and 64 pass.
     */
    private void initPassword() {
        if (containsUnsafeChars(passwordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_forbid_chars_prompt));
            return;
        }

        if (TextUtils.isEmpty(passwordView.getPassword())
                || passwordView.getPassword().length() < 8
                || passwordView.getPassword().length() > 64) {
            ToastUtils.show(getString(R.string.input_password_hint3));
            return;
        }

        if (!isValidPassword(passwordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_format_require));
            return;
        }

        if (!TextUtils.equals(passwordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_not_same));
            return;
        }

        // Validation has passed, so clear the mismatch hint and show the loading view, which the
        // result consumers hide again.
        notMatchHint.setVisibility(View.INVISIBLE);

        loadingView.setVisibility(View.VISIBLE);

        // The body runs on an io thread because Retrofit's execute blocks. Any exception it throws
        // reaches the Throwable consumer instead of the success consumer.
        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> e) throws Exception {

                SkyworthApi api = RetrofitProvider.getAppGatewayApi();

                JsonObject obj = new JsonObject();
                // Only PasswordCrypto.encode applied to PasswordCrypto.digest of the typed
                // password is sent, never the typed text itself.
                obj.addProperty("password",
                        (PasswordCrypto.encode(PasswordCrypto
                                .digest(passwordView.getPassword()))));

                // Calls the app gateway endpoint with only the password, whereas the other two
                // modes also send phone and captcha.
                Response<BaseResponse> response = api.setUpPassword(RequestBodyFactory.create(obj)).execute();

                // A null response or body is replaced by an empty BaseResponse, so the success
                // consumer still runs and the code it reads picks the branch.
                e.onSuccess(response != null && response.body() != null ? response.body() : new BaseResponse());

            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<BaseResponse>() {
              @Override
              public void accept(BaseResponse result) throws Exception {

                  Logger.d(TAG, "register:" + result);

                  // Skips all UI work if the activity was destroyed while the request was in
                  // flight.
                  if (isDestroyed()) {
                      return;
                  }

                  loadingView.setVisibility(View.GONE);

                  // Only code 200 counts as success. Other codes go through ErrorMessageUtil, with
                  // the server message as fallback text, or setting_failed when that message is
                  // empty.
                  if (200 == result.getCode()) {
                      ActionLogger.log(getString(R.string.log_modify_account_pwd));
                      ToastUtils.show(getString(R.string.setting_success));
                      finish();
                  } else {
                      ToastUtils.show(ErrorMessageUtil.getErrorMessage(result.getCode(), TextUtils.isEmpty(result.getMessage()) ? getString(R.string.setting_failed) : result.getMessage()));
                  }
              }
          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  Logger.d(TAG, "throwable:" + throwable.toString());

                  // Network and I/O failures land here; the toast is generic because no server
                  // code is available.
                  loadingView.setVisibility(View.GONE);

                  ToastUtils.show(getString(R.string.setting_failed));
              }
          });
    }

    /**
     * Runs the same validation chain as initPassword; only the endpoint and the request fields
     * differ.
     */
    private void resetPassword() {
        if (containsUnsafeChars(passwordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_forbid_chars_prompt));
            return;
        }

        if (TextUtils.isEmpty(passwordView.getPassword())
                || passwordView.getPassword().length() < 8
                || passwordView.getPassword().length() > 64) {
            ToastUtils.show(getString(R.string.input_password_hint3));
            return;
        }

        if (!isValidPassword(passwordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_format_require));
            return;
        }

        if (!TextUtils.equals(passwordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_not_same));
            return;
        }

        notMatchHint.setVisibility(View.INVISIBLE);

        loadingView.setVisibility(View.VISIBLE);

        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> e) throws Exception {

                LoginApi loginApi = RetrofitProvider.getDnsAppApi();

                JsonObject obj = new JsonObject();
                // phoneCode is added only when the region supplied one, so an empty prefix is left
                // out rather than sent blank.
                if (!TextUtils.isEmpty(countryCode)) {
                    obj.addProperty("phoneCode", countryCode);
                }
                // Reset sends the keys phone, captcha and newPassword, while register sends
                // mobile, captchaCode and password, so the two request bodies are not
                // interchangeable.
                obj.addProperty("phone", phone);
                obj.addProperty("captcha", captcha);
                obj.addProperty("newPassword",
                        (PasswordCrypto.encode(PasswordCrypto
                                .digest(passwordView.getPassword()))));
                obj.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

                // The client id from DeviceUtils is sent only in the reset request.
                obj.addProperty("clientId", DeviceUtils.getClientId(PasswordUpdateActivity.this));

                Response<BaseResponse> response = loginApi.findPassword(RequestBodyFactory.create(obj)).execute();

                e.onSuccess(response != null && response.body() != null ? response.body() : new BaseResponse());

            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<BaseResponse>() {
              @Override
              public void accept(BaseResponse result) throws Exception {

                  Logger.d(TAG, "resetPassword:" + result);

                  if (isDestroyed()) {
                      return;
                  }

                  loadingView.setVisibility(View.GONE);

                  if (200 == result.getCode()) {
                      ToastUtils.show(getString(R.string.setting_success));
                      ActionLogger.log(getString(R.string.log_modify_account_pwd));
                      finish();
                  } else {
                      ToastUtils.show(ErrorMessageUtil.getErrorMessage(result.getCode(), TextUtils.isEmpty(result.getMessage()) ? getString(R.string.setting_failed) : result.getMessage()));
                  }
              }
          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  Logger.d(TAG, "throwable:" + throwable.toString());

                  loadingView.setVisibility(View.GONE);

                  ToastUtils.show(getString(R.string.setting_failed));
              }
          });
    }

    private void register() {
        if (containsUnsafeChars(passwordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_forbid_chars_prompt));
            return;
        }

        if (TextUtils.isEmpty(passwordView.getPassword())
                || passwordView.getPassword().length() < 8
                || passwordView.getPassword().length() > 64) {
            ToastUtils.show(getString(R.string.input_password_hint3));
            return;
        }

        if (!isValidPassword(passwordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_format_require));
            return;
        }

        if (!TextUtils.equals(passwordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_not_same));
            return;
        }

        notMatchHint.setVisibility(View.INVISIBLE);

        loadingView.setVisibility(View.VISIBLE);

        // Read on the main thread before subscribing, so the io-thread request and the success
        // handler, which passes it on to the login screen, use the same value.
        String password = passwordView.getPassword();

        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> e) throws Exception {

                LoginApi loginApi = RetrofitProvider.getDnsAppApi();

                JsonObject obj = new JsonObject();
                if (!TextUtils.isEmpty(countryCode)) {
                    obj.addProperty("phoneCode", countryCode);
                }
                obj.addProperty("mobile", phone);
                obj.addProperty("captchaCode", captcha);
                obj.addProperty("password",
                        (PasswordCrypto.encode(PasswordCrypto
                                .digest(password))));
                obj.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

                // Registration endpoint on the same DNS app API that reset uses.
                Response<BaseResponse> response = loginApi.registerConsumerUser(RequestBodyFactory.create(obj)).execute();

                e.onSuccess(response != null && response.body() != null ? response.body() : new BaseResponse());

            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<BaseResponse>() {
              @Override
              public void accept(BaseResponse result) throws Exception {

                  Logger.d(TAG, "register:" + result);

                  if (isDestroyed()) {
                      return;
                  }

                  loadingView.setVisibility(View.GONE);

                  // On success the phone and the plain password are handed to LoginPwdActivity via
                  // startWithCredentials, and then this screen finishes.
                  if (200 == result.getCode()) {

                      ToastUtils.show(getString(R.string.register_success));

                      ActionLogger.log(getString(R.string.log_create_account));

                      LoginPwdActivity.startWithCredentials(PasswordUpdateActivity.this, phone, password);
                      finish();

                  } else {
                      // Falls back to register_failed here rather than setting_failed.
                      ToastUtils.show(ErrorMessageUtil.getErrorMessage(result.getCode(), TextUtils.isEmpty(result.getMessage()) ? getString(R.string.register_failed) : result.getMessage()));
                  }
              }
          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  Logger.d(TAG, "throwable:" + throwable.toString());

                  loadingView.setVisibility(View.GONE);

                  ToastUtils.show(getString(R.string.register_failed));
              }
          });
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        passwordView = findViewById(R.id.view_password_1);
        confirmPasswordView = findViewById(R.id.view_password_2);
        strengthView = findViewById(R.id.view_pwd_strength);
        confirmButton = findViewById(R.id.view_confirm);
        notMatchHint = findViewById(R.id.view_pwd_not_match);
        loginHint = findViewById(R.id.view_user_pwd_login_hint);
        loadingView = findViewById(R.id.view_loading);

        // Starts disabled; the two watchers below enable it only while both fields are non-empty.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 2 resets, 3 initialises, anything else registers a new account
                if (activityType == 2) {
                    resetPassword();
                } else if (activityType == 3) {
                    initPassword();
                } else {
                    register();
                }
            }
        });

        passwordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

                // Checks its own new text and the other field, as the confirm field's watcher
                // does, so the button state is correct whichever field was edited last.
                if (TextUtils.isEmpty(editable) || TextUtils.isEmpty(confirmPasswordView.getPassword())) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }

                String newPwd = editable == null ? "" : editable.toString();

                // Empty input hides the meter at low, and 1 to 7 characters show low. From 8
                // characters on, getPasswordStrength decides: 2 gives middle, 3 or more gives
                // high, and anything else gives low. A 5-character entry therefore shows low
                // whatever it contains.
                if (TextUtils.isEmpty(newPwd)) {
                    strengthView.setStrengthLow();
                    strengthView.setVisibility(View.INVISIBLE);
                } else if (newPwd.length() >= 8) {
                    strengthView.setVisibility(View.VISIBLE);
                    int strength = getPasswordStrength(newPwd);
                    if (strength == 2) {
                        strengthView.setStrengthMiddle();
                    } else if (strength >= 3) {
                        strengthView.setStrengthHigh();
                    } else {
                        strengthView.setStrengthLow();
                    }
                } else {
                    strengthView.setStrengthLow();
                    strengthView.setVisibility(View.VISIBLE);
                }
            }
        });

        confirmPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable) || TextUtils.isEmpty(passwordView.getPassword())) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });

        // Hidden by default and shown again only in mode 3 below.
        loginHint.setVisibility(View.GONE);

        // The title follows the mode. Modes 1 and unknown values both get set_password, which
        // matches the click handler registering for both.
        if (activityType == 2) {
            titleView.setTitle(getString(R.string.reset_password));
        } else if (activityType == 1) {
            titleView.setTitle(getString(R.string.set_password));
        } else if (activityType == 3) {
            titleView.setTitle(getString(R.string.init_password));
            loginHint.setVisibility(View.VISIBLE);
        } else {
            titleView.setTitle(getString(R.string.set_password));
        }
    }
}
