/*
 * Settings screen for one device, chosen by device id and client type passed as intent extras. It
 * shows the device's display name, allows renaming only when the logged-in user owns it, and
 * deletes it after a confirm dialog. Owners with no iot id unbind an OTT box through the app
 * gateway, or any other device through the auth API. Owners with an iot id first unbind the
 * monitor through an IoT request and, on code 200, continue with the auth-API unbind. Non-owners
 * call the video-call API's unbind, and every successful path returns to HomeActivity via
 * launchWithCamera.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.newcamera.common.TvNamedDeviceActivity;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.protocol.request.UnbindRequest;
import com.zennetra.picamera.utils.AppConstants;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class TvVideoCallSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TvVideoCallSettingActivity";


    /**
     * Together with clientType, this is the key used to look up cameraInfo in the local device
     * store.
     */
    private String deviceId; //当前显示的deviceId
    private String monitorDeviceIotId;
    private String clientType; //当前显示的clientType
    private CommonSettingItemView deviceManagerItem;
    private String deviceName;
    private LoadingView loadingView;
    /**
     * 当前设备信息
     */
    private CameraInfo cameraInfo;
    /**
     * True only when cameraInfo was found and its owner id equals the logged-in user's id; it
     * gates both renaming and which delete path runs.
     */
    private boolean isMyDevice = false;


    /**
     * The extra keys written here must match the ones initUI reads back.
     */
    public static void start(Context context,String deviceId,String clientType,String iot_id) {
        Intent intent = new Intent(context, TvVideoCallSettingActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_client_type", clientType);
        intent.putExtra("extra_iot_id", iot_id);
        context.startActivity(intent);
    }

    private void unbindOttBox() {
        // The request body needs cameraInfo's client type, so without a stored camera nothing is
        // sent.
        if(cameraInfo == null) {
            Logger.error(TAG, "camera is null");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        SkyworthApi appGatewayApi = RetrofitProvider.getAppGatewayApi();
        JsonObject jsonObject = new JsonObject();
        // The client type comes from the stored device info, not from the clientType extra.
        jsonObject.addProperty("clientType", cameraInfo.getDeviceInfo().getClientType());
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        appGatewayApi.unbindUserToDevice(RequestBodyFactory.create(jsonObject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        // The response can arrive after the screen is destroyed; returning early
                        // avoids touching its views.
                        if(isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // Success requires both the body's success flag and code 200; only then is
                        // the camera removed from the local store before going home.
                        if (baseResponse.isSuccess() && baseResponse.getCode() == 200) {
                            //解绑成功
                            ToastUtils.show(getString(R.string.unbind_success));
                            //删除本地存储的设备信息
                            App.getInstance().getDeviceStore().removeCamera(cameraInfo);
                            HomeActivity.launchWithCamera(TvVideoCallSettingActivity.this, true);
                        } else {
                            ToastUtils.show(getString(R.string.unbind_failure));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "unbindOttBox error:" + throwable);
                        throwable.printStackTrace();
                        if(isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.unbind_failure));
                    }
                });
    }

    /**
     * Runs the blocking Retrofit execute() on an io thread and handles the result on the main
     * thread. Success means a non-null body with its success flag set. When a monitor iot id was
     * passed, the camera stored under that iot id is also removed and its live-parent link
     * cleared.
     */
    private void unbindNormalDevice() {
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                // Observable.create routes an exception thrown by execute() to onError below.
                emitter.onNext(RetrofitProvider.getAuthAppApi().unbindDevice(deviceId).execute());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BaseResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<BaseResponse> value) {
                        if(isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (value != null && value.body() != null && value.body().isSuccess()) {
                            if(!TextUtils.isEmpty(monitorDeviceIotId)) {
                                CameraInfo callModelCameraInfo = App.getInstance().getDeviceStore().getCameraByIotId(monitorDeviceIotId);
                                if(callModelCameraInfo != null) {
                                    App.getInstance().getDeviceStore().removeCamera(callModelCameraInfo);
                                    callModelCameraInfo.getLiveParent().setParentCamera((CameraInfo) null);
                                }
                            }
                            HomeActivity.launchWithCamera(TvVideoCallSettingActivity.this, true);
                        } else {
                            ToastUtils.show(getString(R.string.unbind_failure));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.show(getString(R.string.unbind_failure));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void initUI() {
        deviceManagerItem = findViewById(R.id.view_device_manager);
        deviceManagerItem.setOnClickListener(this);
        findViewById(R.id.view_delete_button).setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);

        deviceId = getIntent().getStringExtra("extra_device_id");
        monitorDeviceIotId = getIntent().getStringExtra("extra_iot_id");
        clientType = getIntent().getStringExtra("extra_client_type");
        cameraInfo = App.getInstance().getDeviceStore().getCamera(deviceId,clientType);
        Logger.info(TAG, "cameraInfo:" + cameraInfo);
        if (cameraInfo != null) {
            deviceName = cameraInfo.getDisplayName();
            Logger.debug(TAG, "deviceName=" + deviceName + "deviceId=" + deviceId + ",monitorDeviceIotId=" + monitorDeviceIotId);
            deviceManagerItem.setValueText(deviceName);
            isMyDevice = TextUtils.equals(cameraInfo.getDeviceInfo().getOwnerId(), App.getInstance().getUserInfo().getId());
            Logger.info(TAG, "isMyDevices:"+ isMyDevice);

        }

    }

    /**
     * Sends an IoT unbind for the given iot id with a 10 s timeout, with callbacks posted to the
     * main thread. Only code 200 moves on to unbindNormalDevice, which keeps the loading view up
     * and removes the monitor's stored entry. Timeout, non-200 and failure each hide the loading
     * view with a toast.
     */
    public void unbindMonitor(String deviceId) {
        loadingView.setVisibility(View.VISIBLE);
        IoTRequestHelper<UnbindRequest> requestHelper = new IoTRequestHelper<>();
        UnbindRequest unbindRequest = new UnbindRequest();
        unbindRequest.setIotId(deviceId);
        requestHelper.setRequestInfo(unbindRequest)
                .setTimeout(10 * 1000L).send(new ResponseCallback<UnbindRequest, Object>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<UnbindRequest> request) {
                ToastUtils.show(getString(R.string.connect_failed));
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess3(ApiRequest<UnbindRequest> request, IoTResponse2<Object> response) {
                if (response.getCode() == 200) {
                    unbindNormalDevice();
                } else {
                    ToastUtils.show(getString(R.string.unbind_failure));
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure2(ApiRequest<UnbindRequest> request, Exception e) {
                ToastUtils.show(getString(R.string.unbind_failure));
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_device_manager:
                if(isMyDevice) {
                    // cameraInfo is non-null here, because isMyDevice can only become true inside
                    // initUI's null check.
                    TvNamedDeviceActivity.start(this,deviceId, clientType, cameraInfo.getDisplayName());
                }else{
                    ToastUtils.show(getResources().getString(R.string.rename_failed_1));
                }
                break;
            case R.id.view_delete_button:
                showDeleteConfirm();
                break;
            default:
                // Any other clicked id is only logged by its resource name.
                Logger.info(TAG, "onClick unhandle view: " + ResourceNames.getName(R.id.class, v.getId()));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_call_settings);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the display name from the same cameraInfo object each time the screen resumes,
        // such as after returning from the rename screen.
        if(cameraInfo != null) {
            // 昵称
            deviceManagerItem.setValueText(cameraInfo.getDisplayName());
        }

    }

    /**
     * Cold observable: no request is made until subscription, and each subscription runs its own
     * blocking execute() call.
     */
    public Observable<Response<BaseResponse>> createUnbindObservable() {
        return Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                emitter.onNext(RetrofitProvider.getVideoCallApi().unbindDevice(deviceId).execute());
            }
        });
    }

    /**
     * The confirm dialog is dismissed before branching, so every delete path runs with the dialog
     * already closed.
     */
    public void showDeleteConfirm() {
        CenterDialog centerDialog = new CenterDialog();
        String deleteDevice = getString(R.string.confirm_delete);
        centerDialog.setTitle(getString(R.string.reminder)).setHintText((CharSequence) deleteDevice)
                .setLeftText(getString(R.string.give_up), false)
                .setRightText(getString(R.string.confirm), false)
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        if(isMyDevice) {
                            if (TextUtils.isEmpty(monitorDeviceIotId)) {
                                // An OTT box is recognised by its device title matching the OTT
                                // call-mode value.
                                if (TextUtils.equals(cameraInfo.getDeviceTitle(), AppConstants.CallMode.OTT.getValue())) {
                                    unbindOttBox();
                                } else {
                                    unbindNormalDevice();
                                }
                            } else {
                                unbindMonitor(monitorDeviceIotId);
                            }
                        } else{
                            // The non-owner path shows no loading view and no failure toast; only
                            // a successful response navigates home.
                            createUnbindObservable()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Response<BaseResponse>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Response<BaseResponse> response) {
                                            if(response != null && response.body() != null && response.body().isSuccess()) {
                                                HomeActivity.launchWithCamera(TvVideoCallSettingActivity.this, true);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    }
                });
        // The tag identifies this dialog within the support fragment manager.
        FragmentUtils.showFragment2(getSupportFragmentManager(), centerDialog, "tv_delete_confirm");
    }
}
