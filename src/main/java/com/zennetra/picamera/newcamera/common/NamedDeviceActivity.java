/*
 * Lets the user pick or type a name for a device and pushes it as the nickname to that device and
 * to every sub-device listed for it. On creation, a background chain renames the device and its
 * sub-devices to a default name. On confirm, the typed name is checked against a pattern and then
 * sent the same way. Each batch sends one RenameRequest per device on an io thread and blocks on a
 * CountDownLatch until every RenameCallback has reported. The UI then either shows a failure hint
 * or closes the screen.
 */
package com.zennetra.picamera.newcamera.common;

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

import com.google.android.flexbox.FlexboxLayout;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.entity.DeviceEntity;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.network.device.SubDeviceList;
import com.zennetra.picamera.request.RenameRequest;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class NamedDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NamedDeviceActivity";
    public static final String EXTRA_IOT_ID = "iotId";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private String iotId;
    private String[] recommendNames;
    private FlexboxLayout recommendContainer;
    private EditText nameInput;
    private View clearButton;
    private View completeButton;
    private TextView emptyHint;
    private LoadingView loadingView;
    /**
     * Shared failure flag, set by any RenameCallback from a non-main thread and reset at the start
     * of each batch; only the default-name batch takes its result from this field.
     */
    private boolean renameFailed = false;

    /**
     * Starts this screen for one device; the iotId extra is the only input that getData reads
     * back.
     */
    public static void launch(Context context, String iotId){
        Intent intent = new Intent(context, NamedDeviceActivity.class);
        intent.putExtra(EXTRA_IOT_ID, iotId);
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        iotId = intent.getStringExtra(EXTRA_IOT_ID);
    }

    /**
     * Wires the views, fills the input with the default name with the cursor at the end, and adds
     * one selectable chip per recommended name.
     */
    @Override
    protected void initUI() {
        recommendContainer = findViewById(R.id.view_recommend_name);
        nameInput = findViewById(R.id.view_device_name);
        emptyHint = findViewById(R.id.view_empty_hint);

        loadingView = findViewById(R.id.view_loading);


        clearButton = findViewById(R.id.view_clear_device_name);
        clearButton.setOnClickListener(this);

        completeButton = findViewById(R.id.view_complete);
        completeButton.setOnClickListener(this);

        nameInput.setText(R.string.my_camera);
        clearButton.setVisibility(View.VISIBLE);
        nameInput.setSelection(nameInput.getText().length());

        // Keeps the clear button in step with the text: it is visible only while the input is
        // non-empty. Typing also hides any error hint, but clearing the text leaves a shown hint
        // in place.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Aligns the text to the start while editing and centres it otherwise; losing focus also
        // hides the soft keyboard.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    nameInput.setHint("");
                    nameInput.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                }else{
                    nameInput.setHint("");
                    nameInput.setGravity(Gravity.CENTER);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        populateRecommendNames();
    }

    /**
     * Handles both the confirm and clear buttons; recommended-name chips use a separate listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.view_complete:
                String deviceName = nameInput.getText().toString();
                if(!TextUtils.isEmpty(deviceName)){
                    // Accepts 1 to 16 characters drawn from ASCII letters, digits, @, -,
                    // parentheses, whitespace and CJK ideographs U+4E00 to U+9FA5. For example,
                    // "Door Cam(2)" passes, while "cam#1" shows the naming hint and sends nothing.
                    if(deviceName.matches("[A-Za-z0-9@\\-()\\s\\u4e00-\\u9fa5]{1,16}")){
                        renameDevice(iotId, deviceName);
                    }else{
                        emptyHint.setText(R.string.naming_requirements);
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                }else{
                    emptyHint.setText(R.string.enter_device_name);
                    emptyHint.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.view_clear_device_name:
                nameInput.setText("");
                break;
            default:
                Logger.debug(TAG, "onClick: default");

        }
    }

    /**
     * Runs the default-name rename every time the activity is created, before the user has chosen
     * anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // populateRecommendNames iterates this array, so it must be loaded before that method
        // runs.
        recommendNames = getResources().getStringArray(R.array.recommend_device_name);
        setContentView(R.layout.activity_camera_named_device);
        getData();
        applyDefaultName(iotId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one TextView per entry of recommendNames and adds them to the flex container in array
     * order; an empty array adds no chips.
     */
    public void populateRecommendNames(){
        for (String names : recommendNames) {
            TextView item = new TextView(this);
            item.setText(names);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(
                    getResources().getColorStateList(
                            R.color.recommend_name_item_text_selector
            ));
            item.setBackgroundResource(
                    R.drawable.recommend_name_item_bg_selector
            );
            // The same two dimensions serve as horizontal and vertical padding on every chip.
            int markWidth = getResources().getDimensionPixelSize(R.dimen
                    .lazydimen_50);
            int markHeight = getResources().getDimensionPixelSize(R.dimen
                    .lazydimen_17);
            item.setPadding(markWidth, markHeight, markWidth, markHeight);
            FlexboxLayout.LayoutParams layoutParams =
                    new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

            item.setLayoutParams(layoutParams);
            item.setOnClickListener(recommendClickListener);

            recommendContainer.addView(item);
        }


    }

    /**
     * Copies the tapped chip's text into the input and moves the cursor to its end; this goes
     * through the TextWatcher, so the clear button is updated too.
     */
    private View.OnClickListener recommendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v instanceof TextView) {
                nameInput.setText(((TextView)v).getText());
                nameInput.setSelection(nameInput.getText().length());
            }
        }
    };


    /**
     * Tracks one rename request. Each terminal callback (timeout, success or failure) counts the
     * shared latch down once, so a batch latch sized to its request count reaches zero when all
     * requests have answered.
     */
    private class RenameCallback implements ResponseCallback<RenameRequest, Object>{
        private String deviceId = null;
        private String deviceName = null;
        private CountDownLatch latch = null;
        /**
         * Per-request result read by renameDevice after the latch opens; unlike renameFailed, no
         * other batch can reset it.
         */
        private boolean failed = false;

        public RenameCallback(String deviceId, String deviceName, CountDownLatch latch){
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.latch = latch;
        }

        /**
         * Returning false keeps the callbacks off the main thread, so they can count down a latch
         * that an io thread is awaiting without touching any views.
         */
        @Override
        public boolean isPostToMainThread() {
            return false;
        }

        @Override
        public Class<Object> getDataType() {
            return Object.class;
        }

        @Override
        public void onTimeout(ApiRequest<RenameRequest> request) {
            Logger.debug(TAG, "rename onTimeout: " + deviceId);
            renameFailed = failed = true;
            this.latch.countDown();
        }

        @Override
        public void onSuccess3(ApiRequest<RenameRequest> request, IoTResponse2<Object> response) {
            // Only response code 200 counts as success; any other code marks the request failed
            // while still releasing the latch below.
            if(response.getCode() == 200){
                CameraInfo cameraInfo = App.getInstance().getDeviceStore().findCamera(this.deviceId);
                if (cameraInfo != null) {
                    if (cameraInfo.getAliDeviceInfo() != null) {
                        cameraInfo.getAliDeviceInfo().setNickName(deviceName);
                    }
                }

                // Also writes the name into the stored device entity on a separate io task; the
                // latch does not wait for that save.
                updateLocalName(this.deviceId, this.deviceName);
            }else{
                renameFailed = failed = true;
            }

            // Counted down on both branches so that a non-200 answer cannot leave the batch
            // waiting.
            this.latch.countDown();
        }

        @Override
        public void onFailure2(ApiRequest<RenameRequest> request, Exception e) {
            Logger.debug(TAG, "rename onFailed: " + deviceId);
            renameFailed = failed = true;
            this.latch.countDown();
        }
    }

    ;

    /**
     * Sends one nickname change for a single device id; the outcome arrives only through the given
     * callback.
     */
    private void sendRename(String deviceId, String deviceName, ResponseCallback<RenameRequest, Object> responseCallback){
        final IoTRequestHelper<RenameRequest> request =
                new IoTRequestHelper<RenameRequest>();
        RenameRequest paramsReq = new RenameRequest();
        paramsReq.setIotId(deviceId);
        paramsReq.setNickName(deviceName);
        request.setRequestInfo(paramsReq);
        request.send(responseCallback);
    }


    /**
     * Shows the loading view, lists the sub-devices off the main thread, renames all of them plus
     * the device itself, and reacts on the main thread.
     */
    private void renameDevice(final String iotId, final String newName){
        loadingView.setVisibility(View.VISIBLE);

        addDisposable(Observable.create(new ObservableOnSubscribe<List<DeviceSummary>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceSummary>> emitter) throws Exception {
                // A null list is treated as no sub-devices, so only the device itself is renamed.
                List<DeviceSummary> subs = SubDeviceList.listSubDevices(iotId, 64);
                if (subs == null) {
                    subs = new ArrayList<>();
                }

                emitter.onNext(subs);
                emitter.onComplete();
            }
        }).map(new Function<List<DeviceSummary>, Boolean>() {
            @Override
            public Boolean apply(List<DeviceSummary> deviceSummaries) throws Exception {
                // One slot per sub-device plus the device itself. With 3 sub-devices, for example,
                // the latch starts at 4 and opens after the fourth callback.
                int count = deviceSummaries.size() + 1;
                final CountDownLatch latch = new CountDownLatch(count);

                // Reset before any request is sent. The result is taken from this batch's
                // callbacks only.
                renameFailed = false;

                final List<RenameCallback> callbacks = new ArrayList<>();
                callbacks.add(new RenameCallback(iotId, newName, latch));
                sendRename(iotId, newName, callbacks.get(0));

                for(DeviceSummary device: deviceSummaries){
                    RenameCallback callback = new RenameCallback(device.getIotId(), newName, latch);
                    callbacks.add(callback);
                    sendRename(device.getIotId(),
                            newName,
                            callback);
                }

                // Blocks this io thread until every callback in the batch has counted down.
                latch.await();

                // OR of the per-request flags: true if any single rename in the batch failed.
                boolean batchFailed = false;
                for (RenameCallback callback : callbacks) {
                    batchFailed |= callback.failed;
                }

                Logger.debug(TAG, "updateDeviceName:" + batchFailed);

                return batchFailed;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        Logger.info(TAG, "updateDeviceName:" + renameFailed);
                        loadingView.setVisibility(View.GONE);
                        // The result is true when at least one rename failed; in that case the
                        // screen stays open with the failure hint.
                        if(result){
                            emptyHint.setText(R.string.setting_failed);
                            emptyHint.setVisibility(View.VISIBLE);
                        }else{
                            // The screen closes only when isStartedState() reports true.
                            if(isStartedState()) {
                                finish();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, "updateDeviceName, onError:");
                        throwable.printStackTrace();
                        // An error in the chain hides the loader but shows no hint to the user.
                        loadingView.setVisibility(View.GONE);
                    }
                }));
    }

    /*
    1.更新sdk中的设备
    2.更新本地设备的Name
     */
    private void updateLocalName(final String iotId, final String newName){
        // Runs on an io thread and applies the name to the cached CameraInfo's nickname and to its
        // cover entity, which is then saved. An unknown iotId changes nothing.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                CameraInfo cameraInfo = App.getInstance().getDeviceStore().findCamera(iotId);
                if(cameraInfo != null){
                    if (cameraInfo.getAliDeviceInfo() != null) {
                        cameraInfo.getAliDeviceInfo().setNickName(newName);
                    }
                    DeviceEntity deviceEntity = cameraInfo.getCoverInfo();
                    deviceEntity.setName(newName);
                    deviceEntity.save();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            // Save errors are only printed, and the rename is still reported to the batch as
            // successful.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });


    }

    /**
     * Gives the device a default nickname based on whether it has sub-devices. The same
     * batch-and-latch pattern as renameDevice is used, but the result is only logged.
     */
    private void applyDefaultName(final String iotId){
        addDisposable(Observable.create(new ObservableOnSubscribe<List<DeviceSummary>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceSummary>> emitter) throws Exception {
                List<DeviceSummary> subs = SubDeviceList.listSubDevices(iotId, 64);
                if (subs == null) {
                    subs = new ArrayList<>();
                }

                emitter.onNext(subs);
                emitter.onComplete();
            }
        }).map(new Function<List<DeviceSummary>, Boolean>() {
            @Override
            public Boolean apply(List<DeviceSummary> deviceSummaries) throws Exception {
                int count = deviceSummaries.size() + 1;
                final CountDownLatch latch = new CountDownLatch(count);

                renameFailed = false;

                // For example, a device with two sub-devices gets my_nvr on all three, and a
                // device with none gets my_camera.
                String newName = getString(R.string.my_camera);
                if(!deviceSummaries.isEmpty()){
                    newName = getString(R.string.my_nvr);
                }
                sendRename(iotId, newName, new RenameCallback(iotId, newName, latch));

                for(DeviceSummary device: deviceSummaries){
                    sendRename(device.getIotId(),
                            newName,
                            new RenameCallback(device.getIotId(), newName, latch));
                }

                latch.await();

                Logger.debug(TAG, "updateDeviceName:" + renameFailed);

                // Reads the shared flag, which any RenameCallback writing concurrently can change,
                // rather than per-callback flags.
                return renameFailed;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        Logger.info(TAG, "updateDeviceName:" + renameFailed);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, "updateDeviceName, onError:");
                        throwable.printStackTrace();
                        // Hides the loader even though this chain never showed it.
                        loadingView.setVisibility(View.GONE);
                    }
                }));
    }
}
