/*
 * Lets the user pick a device name by typing or tapping a recommended name, in one of two modes.
 * Started for a result with no extras, Complete validates the name and returns it under
 * DEVICE_NAME_KEY; started with a device id and client type, Complete sends a rename request and,
 * on success, updates the cached camera record and closes. initUI prefills a default name and
 * builds the recommendation chips, and getData then replaces the default with any name passed in.
 */
package com.zennetra.picamera.newcamera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.utils.AppConstants;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TvNamedDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TvNamedDeviceActivity";

    /**
     * Result extra key that holds the chosen name in for-result mode.
     */
    public static final String DEVICE_NAME_KEY = "device_name";

    private LoadingView loadingView;
    private EditText deviceNameInput;
    private View clearButton;
    private View completeButton;
    private FlexboxLayout recommendNameLayout;
    private TextView emptyHint;
    /**
     * Recommended names from a string resource, loaded in onCreate ahead of the layout; it must be
     * set before addRecommendNameViews iterates it.
     */
    private String[] recommendNames;
    /** 设备ID */
    private String deviceId;
    /**
     * Selects which rename request is sent; when empty no request can be made.
     */
    private String clientType;
    /**
     * Cached camera record whose name is updated after a successful rename.
     */
    private CameraInfo device;

    /**
     * For-result mode: no extras are set, so deviceId stays null and Complete returns the name
     * instead of renaming.
     */
    public static void start(Activity from, int requestCode) {
        from.startActivityForResult(new Intent(from, TvNamedDeviceActivity.class), requestCode);
    }

    public static void start(Context context, String deviceId, String clientType, String deviceName) {
        Intent intent = new Intent(context, TvNamedDeviceActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_client_type", clientType);
        intent.putExtra("extra_device_name", deviceName);
        context.startActivity(intent);
    }

    /**
     * Sends the rename request matching clientType: OTT builds a JSON body for the gateway rename
     * endpoint, any other non-empty type calls getDeviceMetadata with the id and new name, and an
     * empty type fails at once with the setting-failed hint.
     */
    private void renameDevice(final String deviceNameStr) {
        loadingView.setVisibility(View.VISIBLE);

        Observable<BaseResponse> observable = null;
        if (!TextUtils.isEmpty(clientType)) {
            if (TextUtils.equals(clientType, AppConstants.CallMode.OTT.getValue())) {
                SkyworthApi api = RetrofitProvider.getAppGatewayApi();
                JsonObject json = new JsonObject();
                json.addProperty("clientType", AppConstants.CallMode.OTT.getValue());
                json.addProperty("newDeviceName", deviceNameStr);
                json.addProperty("deviceId", deviceId);
                json.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

                observable = api.renameDevice(RequestBodyFactory.create(json));
            } else {
                observable = RetrofitProvider.getAuthAppApi().getDeviceMetadata(deviceId, deviceNameStr);
            }
        }

        if (observable == null) {
            loadingView.setVisibility(View.GONE);
            emptyHint.setText(R.string.setting_failed);
            emptyHint.setVisibility(View.VISIBLE);
            return;
        }

        // The request runs on an io thread and results arrive on the main thread, where the views
        // are updated.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        // Skips view updates when the response arrives after the screen is
                        // destroyed.
                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.GONE);

                        // Code 200 means success; the new name is also written into the device
                        // store's CameraInfo so screens reading that record see it. Any other code
                        // keeps the screen open with the failure hint so the user can retry.
                        if (baseResponse.getCode() == 200) {
                            device = App.getInstance().getDeviceStore().getCameraInfo(deviceId, clientType);
                            if (device != null && device.getAliDeviceInfo() != null) {
                                device.getAliDeviceInfo().setDeviceName(deviceNameStr);
                            }

                            emptyHint.setVisibility(View.INVISIBLE);
                            finish(); //修改成功后返回上一个界面
                        } else {
                            emptyHint.setText(R.string.setting_failed);
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }

                        Logger.error(TAG, "rename fail:" + throwable);
                        loadingView.setVisibility(View.GONE);
                        emptyHint.setText(R.string.setting_failed);
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void getData() {
        // All three extras are absent in for-result mode, so the default name set in initUI stays.
        deviceId = getIntent().getStringExtra("extra_device_id");
        clientType = getIntent().getStringExtra("extra_client_type");
        String deviceNameStr = getIntent().getStringExtra("extra_device_name");

        if (!TextUtils.isEmpty(deviceNameStr)) {
            deviceNameInput.setText(deviceNameStr);
            clearButton.setVisibility(View.VISIBLE);
            // Cursor goes to the end so typing appends to the passed name.
            deviceNameInput.setSelection(deviceNameInput.getText().length());
        }
    }


    @Override
    protected void initUI() {
        recommendNameLayout = this.findViewById(R.id.view_recommend_name);
        deviceNameInput = this.findViewById(R.id.view_device_name);
        emptyHint = this.findViewById(R.id.view_empty_hint);
        loadingView = this.findViewById(R.id.view_loading);
        clearButton = findViewById(R.id.view_clear_device_name);
        clearButton.setOnClickListener(this);
        completeButton = findViewById(R.id.view_complete);
        completeButton.setOnClickListener(this);

        // 初始化设备名称
        deviceNameInput.setText(R.string.room_camera);
        // The default name is prefilled, so the clear button starts visible.
        clearButton.setVisibility(View.VISIBLE);
        deviceNameInput.setSelection(deviceNameInput.getText().length());

        //监听设备名称的输入
        deviceNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Typing anything clears a shown error hint; an empty field hides the clear
                // button.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        deviceNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text is left-aligned while editing and centred again, with the keyboard hidden,
                // once focus leaves.
                if (hasFocus) {
                    deviceNameInput.setHint("");
                    deviceNameInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    deviceNameInput.setHint("");
                    deviceNameInput.setGravity(Gravity.CENTER);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(deviceNameInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);//隐藏输入法
                }
            }
        });

        addRecommendNameViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_clear_device_name: //清空名称
                deviceNameInput.setText("");
                break;
            case R.id.view_complete: {//完成按钮
                // Checks run in order: empty name, then naming rules, then rename or return.
                String deviceNameStr = deviceNameInput.getText().toString();
                // 设备名称为空
                if (TextUtils.isEmpty(deviceNameStr)) {
                    emptyHint.setText(R.string.enter_device_name);
                    emptyHint.setVisibility(View.VISIBLE);
                    break;
                }

                // 设备名称不符合命名规则时显示命名要求
                if (!deviceNameStr.matches("[A-Za-z0-9@\\-()\\s\\u4e00-\\u9fa5]{1,16}")) {
                    // The pattern allows 1 to 16 characters from ASCII letters, digits, @, -,
                    // parentheses, whitespace and CJK ideographs U+4E00 to U+9FA5; e.g. "Living
                    // Room 1" passes, "Cam#1" fails on # and any 17-character name fails on
                    // length.
                    emptyHint.setText(R.string.naming_requirements);
                    emptyHint.setVisibility(View.VISIBLE);
                    break;
                }

                // A device id means an existing device is renamed on the server; without one the
                // name goes back to the caller.
                if (!TextUtils.isEmpty(deviceId)) { //修改设备名称
                    renameDevice(deviceNameStr);
                    break;
                }

                Intent intent = new Intent();
                intent.putExtra(DEVICE_NAME_KEY, deviceNameStr);

                setResult(RESULT_OK, intent);
                finish();

                break;
            }

            default:
                Logger.info(TAG, "onClick: default");
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recommendNames = getResources().getStringArray(R.array.tv_recommend_device_name);
        setContentView(R.layout.activity_camera_named_device);
        getData();
    }

    /**
     * Copies a tapped chip's text into the input; the text watcher then updates the clear button
     * and hint.
     */
    private View.OnClickListener recommendNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                deviceNameInput.setText(((TextView) v).getText());
                deviceNameInput.setSelection(deviceNameInput.getText().length());
            }
        }
    };

    /**
     * Adds one styled chip per recommended name, each with the same padding and wrap-content size;
     * it appends, so a second call would duplicate the chips.
     */
    public void addRecommendNameViews() {
        for (String name : recommendNames) {
            TextView recommendName = new TextView(this);
            recommendName.setText(name);
            recommendName.setGravity(Gravity.CENTER);
            recommendName.setTextColor(getResources().getColorStateList(R.color.recommend_name_item_text_selector));
            recommendName.setBackgroundResource(R.drawable.recommend_name_item_bg_selector);
            int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.lazydimen_50);
            int paddingVertical = getResources().getDimensionPixelSize(R.dimen.lazydimen_17);
            recommendName.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            recommendName.setLayoutParams(params);
            recommendName.setOnClickListener(recommendNameClickListener);

            recommendNameLayout.addView(recommendName);
        }
    }
}
