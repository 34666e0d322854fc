/*
 * Shows and edits the alarm settings of one camera's detections (motion, human, cross-line, area
 * intrusion, occlusion, pet and vehicle), each as a switch row with dependent rows beneath it. The
 * activity finds the camera by the iot id in its intent, binds every row, fetches the
 * unattended-call status and requests the device capacity. On success it builds AlarmPresenter,
 * which wires clicks, hides unsupported groups and renders values from the cached
 * CameraProperties. A switch tap flips the row at once and sends the changed config. Success runs
 * a PropertyRefreshTask for that detection; failure reverts the row.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.bean.DeviceLightConfig;
import com.zennetra.picamera.bean.IntrusionDetectConfig;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.car.EnhanceCarVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.human.EnhanceHumanVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.motion.EnhanceMotionVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.pet.EnhancePetVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.vgline.EnhanceVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.vgrect.EnhanceVGRectVideoActivity;
import com.zennetra.picamera.devicesetting.sky.unattended.SettingAlarmTimeActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.PropertyRefreshTask;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.RequestBody;

import retrofit2.Call;

public class EnhanceSettingAlarmActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhanceSettingAlarmActivity.class.getSimpleName();

    /**
     * These codes key the unattended-call settings in SettingAlarmTimeActivity.
     * openUnattendedSetting passes one when launching that screen, and onResume passes the same
     * one to getStoredType to show the stored choice on that detection's row. They are strings,
     * and each detection row uses its own code.
     */
    public static final String TYPE_DEFAULT = "0";
    private static final String TYPE_MOTION = "1";  //移动侦测
    private static final String TYPE_FACE = "3";    //人形侦测
    private static final String TYPE_CROSS_BORDER = "5";//越界侦测
    private static final String TYPE_AREA = "6";    //区域入侵
    private static final String TYPE_VIDEO_SHELTER = "10010";//视频遮挡
    private static final String TYPE_CAR = "10005";         //车辆侦测
    private static final String TYPE_PET = "11018";//宠物侦测
    private static final String TYPE_EXTRA = "13001";

    /**
     * Camera record looked up in getData from the app's device store by the intent's iot id.
     * Almost every method here dereferences it without a null check, so getData has to find the
     * camera.
     */
    private CameraInfo deviceInfo;
    /**
     * Device wrapper built by IotDeviceFactory from deviceInfo. The presenter tests it for
     * DetectConfigSender before sending any detection config and reads its iot id for refresh
     * tasks. The support flags come instead from the device handed to AlarmPresenter.
     */
    private IotDevice iotDevice;
    /**
     * Row views, bound by id in onSeekEnd. Each detection has one CheckSettingItemView switch and
     * CommonSettingItemView2 rows under it. AlarmPresenter's constructor packs each set into a
     * group, so all of them must be bound before the presenter is built.
     */
    private CheckSettingItemView faceRecognitionSwitch;
    private CommonSettingItemView2 faceRecognitionSensitivity;
    private CommonSettingItemView2 faceRecognitionTime;
    private CommonSettingItemView2 faceRecognitionArea;
    private CommonSettingItemView2 faceRecognitionSound;

    private CommonSettingItemView2 faceRecognitionUnattended;
    private CommonSettingItemView2 faceRecognitionFlash;
    private CheckSettingItemView motionDetectSwitch;
    private CommonSettingItemView2 motionDetectSensitivity;
    private CommonSettingItemView2 motionDetectTime;
    private CommonSettingItemView2 motionDetectArea;
    private CommonSettingItemView2 motionDetectSound;
    private CommonSettingItemView2 motionUnattended;
    private CommonSettingItemView2 motionDetectFlash;

    /**
     * Cross-line and area are the two detections with separate enter and leave sound rows; every
     * other group receives null for its leave-sound slot.
     */
    private CheckSettingItemView crossBorderSwitch;
    private CommonSettingItemView2 crossBorderSensitivity;
    private CommonSettingItemView2 crossBorderTime;
    private CommonSettingItemView2 crossBorderArea;
    private CommonSettingItemView2 crossBorderSoundEnter;
    private CommonSettingItemView2 crossBorderSoundLeave;
    private CommonSettingItemView2 crossBorderUnattended;
    private CommonSettingItemView2 crossBorderFlash;
    private CheckSettingItemView areaDetectSwitch;
    private CommonSettingItemView2 areaDetectSensitivity;
    private CommonSettingItemView2 areaDetectTime;
    private CommonSettingItemView2 areaDetectArea;
    private CommonSettingItemView2 areaDetectSoundEnter;
    private CommonSettingItemView2 areaDetectSoundLeave;
    private CommonSettingItemView2 areaUnattended;
    private CommonSettingItemView2 areaDetectFlash;

    /**
     * Occlusion has no area row; its group is built with null in the area slot.
     */
    private CheckSettingItemView videoShelterSwitch;
    private CommonSettingItemView2 videoShelterSensitivity;
    private CommonSettingItemView2 videoShelterTime;
    private CommonSettingItemView2 videoShelterSound;
    private CommonSettingItemView2 videoShelterUnattended;
    private CommonSettingItemView2 videoShelterFlash;

    /**
     * Pet and car have two extra rows, type and mark, which are attached to a PetCarAlarmGroup
     * through setTypeView and setMarkView.
     */
    private CheckSettingItemView petDetectSwitch;
    private CommonSettingItemView2 petDetectSensitivity;
    private CommonSettingItemView2 petDetectTime;
    private CommonSettingItemView2 petDetectType;
    private CommonSettingItemView2 petDetectMark;
    private CommonSettingItemView2 petDetectArea;
    private CommonSettingItemView2 petDetectSound;
    private CommonSettingItemView2 petUnattended;
    private CommonSettingItemView2 petDetectFlash;

    private CheckSettingItemView carDetectSwitch;
    private CommonSettingItemView2 carDetectSensitivity;
    private CommonSettingItemView2 carDetectTime;
    private CommonSettingItemView2 carDetectType;
    private CommonSettingItemView2 carDetectMark;
    private CommonSettingItemView2 carDetectArea;
    private CommonSettingItemView2 carDetectSound;
    private CommonSettingItemView2 carUnattended;
    private CommonSettingItemView2 carDetectFlash;
    /**
     * Shared busy indicator. The capacity request, the property refresh, each toggle and each
     * refresh task show it, and their callbacks hide it, some with INVISIBLE and some with GONE.
     */
    private LoadingView loadingView = null;
    /**
     * Bound in onSeekEnd; shown only when setupInfoFlag is true. A tap posts configFlag and opens
     * the cloud market screen for this camera's unattended device.
     */
    private TextView finishPage;
    /**
     * One dialog slot shared by two prompts. showCloseConfirm reuses whatever instance is here,
     * while showOpenUnattendedPrompt dismisses it and replaces it with a new one.
     */
    private CenterDialog dialog;
    /**
     * Starts false and becomes true only when getUnattendedDeviceDetail answers code 200 with data
     * whose isCallPackageActive is true. A tap on an unattended row before that answer arrives
     * gets the prompt rather than the setting screen.
     */
    private boolean unattendedOpen = false;
    /**
     * Set in initPresenter and passed to every updateSubItemVisibility call as showUnattended. It
     * is false whenever the camera is not playable, whatever the device reports.
     */
    private boolean supportUnattended = false;
    /**
     * Null until the capacity request succeeds. onResume checks for that before re-rendering.
     */
    private AlarmPresenter alarmPresenter = null;
    /**
     * From the extra_setup_info intent extra; decides whether finishPage is shown.
     */
    private boolean setupInfoFlag = false;

    /**
     * Passes only the iot id. The screen re-reads the CameraInfo from the device store, so the
     * camera must already be there. extra_setup_info is absent, so it reads as false and the
     * finish button stays hidden.
     */
    public static void start(Context context, @NonNull CameraInfo cameraInfo) {
        Intent intent = new Intent(context, EnhanceSettingAlarmActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Same as start, plus the extra_setup_info flag. When the flag is true, the finish button is
     * shown; a tap on it posts configFlag=1 and moves on to the unattended screen.
     */
    public static void startWithSetupInfo(Context context, @NonNull CameraInfo cameraInfo, boolean setupInfoFlag) {
        Intent intent = new Intent(context, EnhanceSettingAlarmActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_setup_info", setupInfoFlag);
        context.startActivity(intent);
    }

    /**
     * The order matters. The presenter captures the already-bound views, onInit wires clicks
     * and hides unsupported groups, and the property refresh then renders values through
     * onConfirm. alarmPresenter must be assigned before refreshDeviceProperty, because its success
     * callback calls alarmPresenter.onConfirm().
     */
    private void initPresenter(com.zennetra.picamera.iotdevice.control.IotDevice iotDevice) {
        alarmPresenter = new AlarmPresenter(iotDevice);
        alarmPresenter.onInit();
        refreshDeviceProperty();
        // supportUnattended is true only when the camera is playable and the device reports
        // unattended support. refreshAlarmGroups reads it when sizing each group's unattended row.
        if (deviceInfo.isPlayable()) {
            supportUnattended = iotDevice.isUnattendedSupported();
        } else {
            supportUnattended = false;
        }
        Logger.debug(TAG, "isSupportUnattended = " + supportUnattended);
    }

    /**
     * Posts one integer setting for this camera to the app gateway as a JSON body holding the key
     * and value, plus deviceKey and devTenantId. The call runs on an io thread, and its result is
     * handled on the main thread, where any code other than 200 shows the server's message as a
     * toast. The finish button is its only caller here, with configFlag=1.
     */
    private void postSettingValue(String key, int value) {
        Logger.debug(TAG, "requestTimeInfo:" + value);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(key, value);
        jsonObject.addProperty("deviceKey", deviceInfo.getDeviceName());
        jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        RequestBody body = RequestBodyFactory.create(jsonObject);

        io.reactivex.Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                // execute() blocks until the gateway answers. That is why the chain below
                // subscribes on Schedulers.io(); run on the main thread, it would stall the UI.
                Call<BaseResponse> call = RetrofitProvider.getAppGatewayApi().postDeviceConfig(body, "");
                BaseResponse response = new BaseResponse();
                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    response = null;
                }

                // Once the subscription has been disposed, nothing is emitted, so neither onNext
                // nor onComplete runs for it.
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "request change phone been disposed");
                    return;
                }

                if (response == null) {
                    emitter.onNext(new BaseResponse());
                } else {
                    emitter.onNext(response);
                }

                // onComplete follows every emitted response, so the observer removes its
                // disposable from compositeDisposable.
                emitter.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    // Set in onSubscribe, which runs before the other callbacks. It lets the
                    // subscription take itself out of the activity's compositeDisposable when it
                    // ends.
                    private Disposable disposable;

                    @Override
                    public void onNext(BaseResponse response) {
                        Logger.debug(TAG, "requestChangePhone: " + JsonUtil.toJson(response));
                        // Any code other than 200 shows response.getMessage() as a toast. That
                        // includes whatever code a default BaseResponse carries after a network
                        // failure.
                        if (200 != response.getCode()) {
                            ToastUtils.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error also removes the disposable, so compositeDisposable holds only
                        // running requests.
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        compositeDisposable.add(d);
                    }
                });
    }

    /**
     * Asks CapacityRequester for the device's capabilities. The presenter is built only when the
     * answer is true. On false the method logs and toasts, onInit never runs, and so no row gets a
     * click listener.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.requestCapacity(deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // A failure is only logged here. The toast comes further down, after the
                    // destroyed check.
                    if (!success) {
                        Logger.warn(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                    }

                    // The result can arrive after the activity is destroyed. In that case nothing
                    // is touched, and the loading view is left as it was.
                    if (isDestroyed()) {
                        return;
                    }
                    // INVISIBLE rather than GONE keeps the loading view's space in the layout.
                    loadingView.setVisibility(View.INVISIBLE);

                    if (success) {
                        // The presenter takes the device held by deviceInfo, cast to the
                        // control-package IotDevice, not the iotDevice field built in getData.
                        // Support flags are read from this one.
                        initPresenter((com.zennetra.picamera.iotdevice.control.IotDevice) deviceInfo.getIotDevice());
                    } else {
                        ToastUtils.show(getString(R.string.error_request_device_info));
                    }
                });
    }

    /**
     * Asks DevicePropertyManager to refresh deviceInfo's properties. On success it renders them
     * through alarmPresenter.onConfirm, which reads the cached CameraProperties from
     * deviceInfo.getDeviceState() rather than the propertyValue passed here.
     */
    private void refreshDeviceProperty() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().refreshProperty(deviceInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                // A result that arrives while isStartedState() is false is dropped, loading view
                // included. onResume later calls onConfirm, which renders whatever properties are
                // cached by then.
                if (!isStartedState()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                alarmPresenter.onConfirm();
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            deviceInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            // Both lookups use the iot id unchecked. onPausePlay, run next, reads getDeviceName
            // from deviceInfo.
            iotDevice = IotDeviceFactory.createDevice(deviceInfo);

            // Read before onPausePlay, which uses it to show or hide finishPage.
            setupInfoFlag = intent.getBooleanExtra("extra_setup_info", false);

            //数据加载
            onPausePlay();
            // onSeekStart has an empty body. onStartPlay starts the capacity request that leads to
            // initPresenter and the first render.
            onSeekStart();
            onStartPlay();
        }
    }

    /**
     * Binds the row views through onSeekEnd. getData's steps use finishPage and loadingView, and
     * the presenter uses every row, so this binding has to come before them.
     */
    @Override
    protected void initUI() {
        //UI加载
        onSeekEnd();

        // onStopPlay has an empty body, so the binding in onSeekEnd is the whole of initUI's work.
        onStopPlay();
    }


    //数据加载
    @Override
    public void onPausePlay() {
        // Fetches whether the unattended call package is active and keeps the answer in
        // unattendedOpen. A non-200 answer, missing data or an error leaves the field as it was;
        // an error is also logged.
        RetrofitProvider.getAppGatewayApi().getUnattendedDeviceDetail(deviceInfo.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Logger.info(TAG, "getUnattendedDeviceDetail:" + response);
                    if (response.getCode() == 200 && response.getData() != null) {
                        Logger.debug(TAG, "response.getData().isOpenStatus()=" + response.getData().isCallPackageActive());
                        unattendedOpen = response.getData().isCallPackageActive();
                    }
                }, e -> {
                    e.printStackTrace();
                    Logger.error(TAG, "getUnattendedDeviceDetail error:" + e);
                });

        // finishPage must already be bound by onSeekEnd here. Its visibility follows setupInfoFlag
        // from the intent.
        if(setupInfoFlag){
            finishPage.setVisibility(View.VISIBLE);
        }else{
            finishPage.setVisibility(View.GONE);
        }

        finishPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both steps start together. The configFlag post finishes in the background while
                // CloudMarketActivity opens, and its result only shows up as a toast when the code
                // is not 200.
                postSettingValue("configFlag",1);
                CloudMarketActivity.startUnattendedDevice(EnhanceSettingAlarmActivity.this, deviceInfo.getDeviceName());
            }
        });
    }

    @Override
    public void onStartPlay() {
        // Here the player callback serves as the data step: it starts the capacity request.
        // getData is its caller.
        requestDeviceCapacity();
    }

    @Override
    public void onSeekStart() {

    }

    //UI加载
    @Override
    public void onSeekEnd() {
        //绑定
        faceRecognitionSwitch = findViewById(R.id.view_face_recognition);
        // findViewById returns null for an id that is not in
        // activity_enhance_camera_setting_alarm. onInit, onResume and the group code call these
        // fields without null checks, so each id here must exist in that layout.
        motionDetectSwitch = findViewById(R.id.view_motion_detect);
        crossBorderSwitch = findViewById(R.id.view_cross_border_detect);
        areaDetectSwitch = findViewById(R.id.view_area_detect);
        videoShelterSwitch = findViewById(R.id.view_video_shelter);
        petDetectSwitch = findViewById(R.id.view_pet_detect);
        carDetectSwitch = findViewById(R.id.view_car_detect);

        faceRecognitionSensitivity = findViewById(R.id.view_face_recognition_sensitivity);
        faceRecognitionTime = findViewById(R.id.view_face_recognition_time);
        faceRecognitionArea = findViewById(R.id.view_face_recognition_area);
        faceRecognitionSound = findViewById(R.id.view_face_recognition_sound);
        faceRecognitionFlash = findViewById(R.id.view_face_recognition_flash);
        faceRecognitionUnattended = findViewById(R.id.view_face_recognition_unattended);
        motionDetectSensitivity = findViewById(R.id.view_motion_detect_sensitivity);
        motionDetectTime = findViewById(R.id.view_motion_detect_time);
        motionDetectArea = findViewById(R.id.view_motion_detect_area);
        motionDetectSound = findViewById(R.id.view_motion_detect_sound);
        motionDetectFlash = findViewById(R.id.view_motion_detect_flash);
        motionUnattended = findViewById(R.id.view_motion_unattended);
        crossBorderSensitivity = findViewById(R.id.view_cross_border_detect_sensitivity);
        crossBorderTime = findViewById(R.id.view_cross_border_detect_time);
        crossBorderArea = findViewById(R.id.view_cross_border_detect_area);
        crossBorderSoundEnter = findViewById(R.id.view_cross_border_detect_sound_enter);
        crossBorderSoundLeave = findViewById(R.id.view_cross_border_detect_sound_leave);
        crossBorderFlash = findViewById(R.id.view_cross_border_detect_flash);
        crossBorderUnattended = findViewById(R.id.view_cross_border_unattended);
        areaDetectSensitivity = findViewById(R.id.view_area_detect_sensitivity);
        areaDetectTime = findViewById(R.id.view_area_detect_time);
        areaDetectArea = findViewById(R.id.view_area_detect_area);
        areaDetectSoundEnter = findViewById(R.id.view_area_detect_sound_enter);
        areaDetectSoundLeave = findViewById(R.id.view_area_detect_sound_leave);
        areaDetectFlash = findViewById(R.id.view_area_detect_flash);
        areaUnattended = findViewById(R.id.view_area_unattended);
        videoShelterSensitivity = findViewById(R.id.view_video_shelter_sensitivity);
        videoShelterTime = findViewById(R.id.view_video_shelter_time);
        videoShelterSound = findViewById(R.id.view_video_shelter_sound);
        videoShelterFlash = findViewById(R.id.view_video_shelter_flash);
        videoShelterUnattended = findViewById(R.id.view_video_shelter_unattended);

        petDetectSensitivity = findViewById(R.id.view_pet_detect_sensitivity);
        petDetectType = findViewById(R.id.view_pet_detect_type);
        petDetectMark = findViewById(R.id.view_pet_detect_mark);
        petDetectTime = findViewById(R.id.view_pet_detect_time);
        petDetectArea = findViewById(R.id.view_pet_detect_area);
        petDetectSound = findViewById(R.id.view_pet_detect_sound);
        petDetectFlash = findViewById(R.id.view_pet_detect_flash);
        petUnattended = findViewById(R.id.view_pet_detect_unattended);

        carDetectSensitivity = findViewById(R.id.view_car_detect_sensitivity);
        carDetectTime = findViewById(R.id.view_car_detect_time);
        carDetectType = findViewById(R.id.view_car_detect_type);
        carDetectMark = findViewById(R.id.view_car_detect_mark);
        carDetectArea = findViewById(R.id.view_car_detect_area);
        carDetectSound = findViewById(R.id.view_car_detect_sound);
        carDetectFlash = findViewById(R.id.view_car_detect_flash);
        carUnattended = findViewById(R.id.view_car_detect_unattended);

        // Both are bound together with the rows. getData's onPausePlay uses finishPage, and every
        // loading step uses loadingView.
        finishPage = findViewById(R.id.finish_page);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onStopPlay() {

    }

    /**
     * The switch has only a default branch, so any click that reaches this method is logged and
     * dropped. Row clicks go to AlarmPresenter, which onInit registers as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                Logger.warn(TAG, "onClick: unHandle event, please check!");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enhance_camera_setting_alarm);
        getData();
    }

    /**
     * Runs on first start and each time a sub-screen returns. It re-renders from the cached
     * properties once the presenter exists, then refreshes each unattended row's text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (alarmPresenter != null) {
            alarmPresenter.onConfirm();
        }

        // These rows are filled whether or not the presenter exists. The text is the value
        // SettingAlarmTimeActivity stored for the detection's type code, not a device property.
        faceRecognitionUnattended.setOptionText(SettingAlarmTimeActivity.getStoredType(getApplicationContext(), TYPE_FACE));
        motionUnattended.setOptionText(SettingAlarmTimeActivity.getStoredType(getApplicationContext(), TYPE_MOTION));
        crossBorderUnattended.setOptionText(SettingAlarmTimeActivity.getStoredType(getApplicationContext(), TYPE_CROSS_BORDER));
        areaUnattended.setOptionText(SettingAlarmTimeActivity.getStoredType(getApplicationContext(), TYPE_AREA));
        videoShelterUnattended.setOptionText(SettingAlarmTimeActivity.getStoredType(getApplicationContext(), TYPE_VIDEO_SHELTER));
        petUnattended.setOptionText(SettingAlarmTimeActivity.getStoredType(getApplicationContext(), TYPE_PET));
        carUnattended.setOptionText(SettingAlarmTimeActivity.getStoredType(getApplicationContext(), TYPE_CAR));
    }

    /**
     * Owns the per-detection groups and every row click. onInit wires listeners and hides
     * unsupported groups. refreshAlarmGroups renders from deviceInfo's cached CameraProperties.
     * Each toggle method sends one config and chains into runRefreshTask, whose changed result
     * renders again. The activity's fields are reached both directly and through activity and
     * alarmActivity, which both point to the same outer instance.
     */
    private class AlarmPresenter implements ActionCallback, View.OnClickListener {
        final EnhanceSettingAlarmActivity activity = EnhanceSettingAlarmActivity.this;
        protected EnhanceSettingAlarmActivity alarmActivity = EnhanceSettingAlarmActivity.this;
        /**
         * The control-package device from deviceInfo.getIotDevice(). It supplies the support flags
         * for visibility. activity.iotDevice is used instead for sending configs and for the iot
         * id.
         */
        protected com.zennetra.picamera.iotdevice.control.IotDevice iotDevice;
        /**
         * Holds at most one task. runRefreshTask cancels the previous one before it starts
         * another.
         */
        private PropertyRefreshTask refreshTask;
        // Each detection's setting as JSON, by query mask, as refreshAlarmGroups last rendered it.
        private final SparseArray<String> shown = new SparseArray<>();
        /**
         * One group per detection. Pet and car use the subclass that adds type and mark rows.
         */
        protected AlarmGroup faceGroup;
        protected AlarmGroup motionGroup;
        protected AlarmGroup crossBorderGroup;
        protected AlarmGroup areaGroup;
        protected AlarmGroup videoShelterGroup;
        protected PetCarAlarmGroup petGroup;
        protected PetCarAlarmGroup carGroup;

        /**
         * Reads the activity's row fields at construction, so onSeekEnd must have bound them. A
         * null slot means the detection lacks that row: only cross-line and area pass leave-sound
         * rows, and occlusion passes no area row.
         */
        public AlarmPresenter(com.zennetra.picamera.iotdevice.control.IotDevice iotDevice) {
            this.iotDevice = iotDevice;
            faceGroup = new AlarmGroup(faceRecognitionSwitch, faceRecognitionSensitivity, faceRecognitionTime, faceRecognitionArea, faceRecognitionSound, null, faceRecognitionUnattended, faceRecognitionFlash);
            motionGroup = new AlarmGroup(motionDetectSwitch, motionDetectSensitivity, motionDetectTime, motionDetectArea, motionDetectSound, null, motionUnattended, motionDetectFlash);
            crossBorderGroup = new AlarmGroup(crossBorderSwitch, crossBorderSensitivity, crossBorderTime, crossBorderArea, crossBorderSoundEnter, crossBorderSoundLeave, crossBorderUnattended, crossBorderFlash);
            areaGroup = new AlarmGroup(areaDetectSwitch, areaDetectSensitivity, areaDetectTime, areaDetectArea, areaDetectSoundEnter, areaDetectSoundLeave, areaUnattended, areaDetectFlash);
            videoShelterGroup = new AlarmGroup(videoShelterSwitch, videoShelterSensitivity, videoShelterTime, null, videoShelterSound, null, videoShelterUnattended, videoShelterFlash);
            petGroup = new PetCarAlarmGroup(petDetectSwitch, petDetectSensitivity, petDetectTime, petDetectArea, petDetectSound, null, petUnattended, petDetectFlash);
            petGroup.setTypeView(petDetectType);
            petGroup.setMarkView(petDetectMark);
            carGroup = new PetCarAlarmGroup(carDetectSwitch, carDetectSensitivity, carDetectTime, carDetectArea, carDetectSound, null, carUnattended, carDetectFlash);
            carGroup.setTypeView(carDetectType);
            carGroup.setMarkView(carDetectMark);

        }

        /**
         * Starts a PropertyRefreshTask for one detection, chosen by query mask. The toggle methods
         * pass 2 motion, 3 human, 4 area, 5 cross-line, 6 occlusion, 7 pet and 8 car. The task is
         * given the JSON last rendered for that mask. When it reports changed, the groups
         * re-render and disableHumanDetect runs. Loading stays visible until onError or onFinish
         * hides it.
         */
        private void runRefreshTask(int queryMask) {
            if (refreshTask != null) {
                Logger.debug(TAG, "cancel old refresh task");
                refreshTask.cancel();
                refreshTask = null;
            }
            // Shown here and hidden only by the task's onError or onFinish, so a task that is
            // cancelled above leaves the indicator to the new one.
            activity.loadingView.setVisibility(View.VISIBLE);
            // shown.get is null for a mask that refreshAlarmGroups has not recorded yet, and the
            // task then gets null.
            refreshTask = new PropertyRefreshTask(activity.iotDevice.getIotId(), queryMask, shown.get(queryMask), new PropertyRefreshTask.Callback() {
                @Override
                public void onRefresh(boolean changed) {
                    Logger.info(TAG, "refresh:" + changed);
                    // An unchanged result leaves the rows as the toggle left them: switch flipped,
                    // with the sub-rows not yet re-laid out.
                    if (changed) {
                        refreshAlarmGroups();
                        disableHumanDetect();
                    }
                }

                @Override
                public void onError(String message) {
                    Logger.info(TAG, "onError:" + message);
                    activity.loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    Logger.info(TAG, "onFinish:");
                    activity.loadingView.setVisibility(View.GONE);
                }
            });
            // Nothing refreshes until start(). The field already holds the task, so a later call
            // can cancel it.
            refreshTask.start();
        }

        /**
         * The dialog is created once and then reused. Its texts and button listener are set on
         * every call, so it shows this prompt even after the unattended prompt used the dialog,
         * and confirm runs the action from this call, not from an earlier one.
         */
        private void showCloseConfirm(Runnable action) {
            if (activity.dialog == null) {
                activity.dialog = new CenterDialog();
            }
            activity.dialog.setHintText(activity.getString(R.string.close_alarm_switch_reminder))
                    .setLeftText(activity.getString(R.string.cancel), true)
                    .setRightText(activity.getString(R.string.confirm), false);
            activity.dialog.setButtonListener(new CenterDialog.ButtonListener() {
                @Override
                public void onLeftClick(CenterDialog centerDialog) {
                    centerDialog.dismiss();
                }

                @Override
                public void onRightClick(CenterDialog centerDialog) {
                    centerDialog.dismiss();
                    // Dismiss comes first, then the action. Here the action is a toggle called
                    // again with newState false, which skips the record-mode check and sends the
                    // switch-off.
                    action.run();
                }
            });
            // Uses the same tag as the unattended prompt, and the same dialog instance.
            FragmentUtils.showFragment2(activity.getSupportFragmentManager(), activity.dialog, "close_intelligent_prompt");
        }

        /**
         * Opens the unattended setting for one detection's type code when the call package is
         * active, and otherwise offers the prompt. unattendedOpen is whatever onPausePlay's
         * request last set, or false if it has not answered.
         */
        private void openUnattendedSetting(String type) {
            if (activity.unattendedOpen) {
                SettingAlarmTimeActivity.start(alarmActivity, deviceInfo, type);
            } else {
                showOpenUnattendedPrompt();
            }
        }

        /**
         * Runs after each refresh that reports changed. When the cached human-detect config is
         * valid and its enable is 0, it asks the device to turn off human detection. When the
         * device answers, it sets the cached face-frame switch and moving-object tracking values
         * to 0. It returns early for a device that is not a DetectConfigSender, or when the
         * human-detect property or its value is missing; with enable 1 or an invalid property it
         * does nothing.
         */
        private void disableHumanDetect() {
            if (!(activity.iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "onHumanShapeClick() device not skyworth");
                return;
            }
            CameraProperties property = (CameraProperties) activity.deviceInfo.getDeviceState();
            if (property == null || property.getHumanDetect() == null || property.getHumanDetect().getValue() == null) {
                Logger.warn(TAG, "sky property is null, return");
                return;
            }
            Logger.info(TAG, "property.getHumanDetect():" + property.getHumanDetect());
            if (property.getHumanDetect().isValid()) {
                DetectHumanConfig detectHumanConfig = property.getHumanDetect().getValue();
                // Only enable exactly 0 triggers the call. Enable 1 leaves the device and the
                // cached values untouched.
                if (detectHumanConfig.getEnable() == 0) {
                    ((DeviceProperties) activity.iotDevice).disableHumanDetection(new BasePanelCallback() {
                        @Override
                        public void deliverResult(@NonNull PanelResponse panelResponse) {
                            Logger.info(TAG, "disableHumanMovingAndFaceMark:" + panelResponse);
                            // Only the cached values are set here; nothing is re-rendered, because
                            // these two values have no row on this screen.
                            property.getFaceFrameSwitch().setValue(0);
                            property.getMovingObjectTracking().setValue(0);
                        }

                        @Override
                        public boolean isSuccessOnly() {
                            return true;
                        }
                    });
                }
            }
        }

        /**
         * Dismisses any dialog in the slot and builds a new one, so this prompt never keeps the
         * close-confirm's listener or texts. Confirm opens CloudMarketActivity for this camera's
         * unattended device; cancel only dismisses.
         */
        private void showOpenUnattendedPrompt() {
            if (activity.dialog != null) {
                activity.dialog.dismiss();
                activity.dialog = null;
            }
            activity.dialog = new CenterDialog()
                    .setHintText(activity.getString(R.string.open_unattended_call))
                    .setLeftText(activity.getString(R.string.cancel), true)
                    .setRightText(activity.getString(R.string.error_cloud_message_no_video2), false);
            activity.dialog.setButtonListener(new CenterDialog.ButtonListener() {
                @Override
                public void onLeftClick(CenterDialog centerDialog) {
                    centerDialog.dismiss();
                }

                @Override
                public void onRightClick(CenterDialog centerDialog) {
                    centerDialog.dismiss();
                    // The camera name comes from the outer activity's deviceInfo, as in the finish
                    // button's handler.
                    CloudMarketActivity.startUnattendedDevice(alarmActivity, alarmActivity.deviceInfo.getDeviceName());
                }
            });
            FragmentUtils.showFragment2(activity.getSupportFragmentManager(), activity.dialog, "close_intelligent_prompt");
        }

        /**
         * Entry point for refreshDeviceProperty's success and for onResume. The render reads the
         * cached properties, so it takes no argument.
         */
        @Override
        public void onConfirm() {
            refreshAlarmGroups();
        }

        /**
         * newState is true from a tap and false from the close-confirm's callback. The method
         * returns with no change for a device that is not a DetectConfigSender, or when the
         * area-intrusion config is missing. Otherwise the switch is flipped first, the config gets
         * the new enable value, and the config is sent. A 200 success starts the refresh for mask
         * 4; anything else flips switch, level and enable back and shows a failure toast.
         */
        protected void toggleAreaDetect(boolean newState) {
            if (!(activity.iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }
            CameraProperties property = (CameraProperties) activity.deviceInfo.getDeviceState();
            if (property == null || property.getVgRectDetect() == null || property.getVgRectDetect().getValue() == null) {
                Logger.error(TAG, "DetectAreaConfig is null");
                return;
            }
            // oldState is the switch as last rendered or last toggled. In refreshAlarmGroups it is
            // selected exactly when enable was 1.
            boolean oldState = activity.areaDetectSwitch.isSelected();

            final IntrusionDetectConfig detectAreaConfig = property.getVgRectDetect().getValue();
            if (newState && oldState &&
                    property.getStorageRecordMode() != null &&
                    property.getStorageRecordMode().getValue() == 1) {// In record mode 1, confirm before switching off the last enabled detection
                // Enable is set to 0 only while isAnyDetectEnabled is asked, then set back to 1.
                // Example: in record mode 1 with area as the only enabled detection, closeOther is
                // true and the dialog shows, and nothing is sent until confirm calls
                // toggleAreaDetect(false). With another detection that it counts still on,
                // closeOther is false and the switch-off goes straight through. Switching on skips
                // the check.
                detectAreaConfig.setEnable(0);
                boolean closeOther = !property.isAnyDetectEnabled();
                detectAreaConfig.setEnable(1);
                if (closeOther) {
                    showCloseConfirm(new Runnable() {
                        @Override
                        public void run() {
                            toggleAreaDetect(false);
                        }
                    });
                    // Returning here leaves switch, config and loading view as they were until the
                    // user confirms.
                    return;
                }
            }

            activity.loadingView.setVisibility(View.VISIBLE);
            // The switch is flipped before the send so the row responds at once. Enable follows
            // the new selection: a tap on a selected switch sends 0, and a tap on an unselected
            // one sends 1.
            activity.areaDetectSwitch.setSelected(!activity.areaDetectSwitch.isSelected());
            int enable = activity.areaDetectSwitch.isSelected() ? 1 : 0;
            // Kept only for the failure path, which restores the level raised below.
            final int oldLevel = detectAreaConfig.getLevel();
            detectAreaConfig.setEnable(enable);//先更新到配置
            // Turning on raises a level of 1 or below to 1. Level 0 becomes 1, while 2 and 3 are
            // sent as they are. Turning off leaves the level alone.
            if (enable != 0 && detectAreaConfig.getLevel() <= 1) {
                detectAreaConfig.setLevel(1);
            }
            ((DetectConfigSender) activity.iotDevice).setVGRectDetect(detectAreaConfig, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + panelResponse);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // Both isSuccess() and code 200 are needed. A success flag with code 500, for
                    // example, takes the revert branch.
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        // refreshAlarmGroups records area intrusion's JSON under this same mask
                        // through PropertyRefreshTask.describe, so the task gets the matching
                        // entry.
                        runRefreshTask(4);
                    } else {
                        activity.areaDetectSwitch.setSelected(!activity.areaDetectSwitch.isSelected());
                        detectAreaConfig.setLevel(oldLevel);//失败恢复到原状态
                        // This flips the enable set above, so 1 goes back to 0 and 0 back to 1,
                        // matching the switch just reverted.
                        detectAreaConfig.setEnable(detectAreaConfig.getEnable() == 1 ? 0 : 1);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Registers this presenter for every row, then shows or hides each group's switch by the
         * device's support flags. A hidden group also hides all its rows. A shown group leaves its
         * rows as they are until refreshAlarmGroups sets them from the enable value.
         */
        @Override
        public void onInit() {
            activity.faceRecognitionSwitch.setOnClickListener(this);
            activity.faceRecognitionSensitivity.setOnClickListener(this);
            activity.faceRecognitionTime.setOnClickListener(this);
            activity.faceRecognitionArea.setOnClickListener(this);
            activity.faceRecognitionSound.setOnClickListener(this);
            activity.faceRecognitionFlash.setOnClickListener(this);
            activity.faceRecognitionUnattended.setOnClickListener(this);

            activity.motionDetectSwitch.setOnClickListener(this);
            activity.motionDetectSensitivity.setOnClickListener(this);
            activity.motionDetectTime.setOnClickListener(this);
            activity.motionDetectArea.setOnClickListener(this);
            activity.motionDetectSound.setOnClickListener(this);
            activity.motionDetectFlash.setOnClickListener(this);
            activity.motionUnattended.setOnClickListener(this);

            activity.crossBorderSwitch.setOnClickListener(this);
            activity.crossBorderSensitivity.setOnClickListener(this);
            activity.crossBorderTime.setOnClickListener(this);
            activity.crossBorderArea.setOnClickListener(this);
            activity.crossBorderSoundEnter.setOnClickListener(this);
            activity.crossBorderSoundLeave.setOnClickListener(this);
            activity.crossBorderFlash.setOnClickListener(this);
            activity.crossBorderUnattended.setOnClickListener(this);

            activity.areaDetectSwitch.setOnClickListener(this);
            activity.areaDetectSensitivity.setOnClickListener(this);
            activity.areaDetectTime.setOnClickListener(this);
            activity.areaDetectArea.setOnClickListener(this);
            activity.areaDetectSoundEnter.setOnClickListener(this);
            activity.areaDetectSoundLeave.setOnClickListener(this);
            activity.areaDetectFlash.setOnClickListener(this);
            activity.areaUnattended.setOnClickListener(this);

            activity.videoShelterSwitch.setOnClickListener(this);
            activity.videoShelterSensitivity.setOnClickListener(this);
            activity.videoShelterTime.setOnClickListener(this);
            activity.videoShelterSound.setOnClickListener(this);
            activity.videoShelterFlash.setOnClickListener(this);
            activity.videoShelterUnattended.setOnClickListener(this);

            activity.petDetectSwitch.setOnClickListener(this);
            activity.petDetectSensitivity.setOnClickListener(this);
            activity.petDetectTime.setOnClickListener(this);
            activity.petDetectArea.setOnClickListener(this);
            activity.petDetectSound.setOnClickListener(this);
            activity.petDetectFlash.setOnClickListener(this);
            activity.petDetectType.setOnClickListener(this);
            activity.petDetectMark.setOnClickListener(this);
            activity.petUnattended.setOnClickListener(this);

            activity.carDetectSwitch.setOnClickListener(this);
            activity.carDetectSensitivity.setOnClickListener(this);
            activity.carDetectTime.setOnClickListener(this);
            activity.carDetectFlash.setOnClickListener(this);
            activity.carDetectMark.setOnClickListener(this);
            activity.carDetectArea.setOnClickListener(this);
            activity.carDetectSound.setOnClickListener(this);
            activity.carDetectType.setOnClickListener(this);
            activity.carUnattended.setOnClickListener(this);

            // This has to come before any updateSubItemVisibility, which reads the switch's
            // visibility. Once a switch is GONE, its rows stay GONE whatever the enable value.
            motionGroup.setAlarmVisible(iotDevice.isSupportMotionDetect());
            faceGroup.setAlarmVisible(iotDevice.isSupportHumanDetect());
            crossBorderGroup.setAlarmVisible(iotDevice.isSupportCrossDetect());
            areaGroup.setAlarmVisible(iotDevice.isSupportAreaDetect());
            videoShelterGroup.setAlarmVisible(iotDevice.isSupportOcclusionDetect());
            petGroup.setAlarmVisible(iotDevice.isPetDetectSupported());
            carGroup.setAlarmVisible(iotDevice.isCarDetectSupported());
        }

        /**
         * The vehicle version of toggleAreaDetect's flow. The vehicle config is a DetectPetConfig,
         * it is sent through setVehicleDetect, and a success starts the refresh for mask 8.
         */
        protected void toggleCarDetect(boolean newState) {
            if (!(activity.iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "toggleCarDetectSwitch() device not skyworth");
                return;
            }
            CameraProperties property = (CameraProperties) activity.deviceInfo.getDeviceState();
            if (property == null || property.getVehicleDetect() == null || property.getVehicleDetect().getValue() == null) {
                Logger.error(TAG, "DetectCarConfig is null");
                return;
            }

            // Read before the config, but neither call affects the other, so the order has no
            // effect.
            boolean oldState = activity.carDetectSwitch.isSelected();

            final DetectPetConfig carConfig = property.getVehicleDetect().getValue();
            if (newState && oldState &&
                    property.getStorageRecordMode() != null &&
                    property.getStorageRecordMode().getValue() == 1) {// In record mode 1, confirm before switching off the last enabled detection
                // Example: record mode 1, vehicle on and every other detection off. With enable at
                // 0, isAnyDetectEnabled reports false, so the close prompt shows and vehicle
                // enable returns to 1.
                carConfig.setEnable(0);
                boolean closeOther = !property.isAnyDetectEnabled();
                carConfig.setEnable(1);
                if (closeOther) {
                    showCloseConfirm(new Runnable() {
                        @Override
                        public void run() {
                            toggleCarDetect(false);
                        }
                    });
                    return;
                }
            }

            activity.loadingView.setVisibility(View.VISIBLE);
            // From here on, the vehicle switch shows the state being sent, before the device has
            // answered.
            activity.carDetectSwitch.setSelected(!activity.carDetectSwitch.isSelected());
            int enable = activity.carDetectSwitch.isSelected() ? 1 : 0;
            final int oldLevel = carConfig.getLevel();
            carConfig.setEnable(enable);//先更新到配置
            // A vehicle config at level 0 is sent at level 1 when switched on; a config at level 2
            // stays at 2.
            if (enable != 0 && carConfig.getLevel() <= 1) {
                carConfig.setLevel(1);
            }
            ((DetectConfigSender) activity.iotDevice).setVehicleDetect(carConfig,
                    new BasePanelCallback() {
                        @Override
                        public void deliverResult(@NonNull PanelResponse panelResponse) {
                            Logger.debug(TAG, "toggleCarDetectSwitch:" + panelResponse);
                            activity.loadingView.setVisibility(View.INVISIBLE);
                            if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                                runRefreshTask(8);
                            } else {
                                // The revert undoes the flip, level change and enable change made
                                // above, in that order, so the row and the config match what was
                                // rendered before the tap.
                                activity.carDetectSwitch.setSelected(!activity.carDetectSwitch.isSelected());
                                carConfig.setLevel(oldLevel);//失败恢复到原状态
                                carConfig.setEnable(carConfig.getEnable() == 1 ? 0 : 1);
                                ToastUtils.show(activity.getString(R.string.setting_failed));
                            }
                        }

                        @Override
                        public boolean isSuccessOnly() {
                            return true;
                        }
                    });
        }

        /**
         * Renders every detection from deviceInfo's cached CameraProperties. It first records each
         * mask's JSON in shown. Then, for each detection whose property and value exist, it sets
         * the sensitivity text, the light row's text from whiteLight, the sound rows, and the
         * switch and row visibility from enable. A detection whose config is missing keeps its
         * previous display. With no properties at all, nothing renders and shown is left as it
         * was.
         */
        protected void refreshAlarmGroups() {
            CameraProperties property = (CameraProperties) activity.deviceInfo.getDeviceState();
            if (property == null) {
                Logger.warn(TAG, "refreshAlarmGroups but property is null");
                return;
            }
            // Masks 2 through 8 give seven entries, the same masks the toggle methods pass to
            // runRefreshTask. Each entry is the baseline for that detection's next refresh.
            for (int mask = 2; mask <= 8; mask++) {
                shown.put(mask, PropertyRefreshTask.describe(property, mask));
            }

            if (property.getMotionDetect() != null && property.getMotionDetect().getValue() != null) {
                DetectMotionConfig detectMotionConfig = property.getMotionDetect().getValue();
                int enable = detectMotionConfig.getEnable();
                int level = detectMotionConfig.getLevel();
                Logger.debug(TAG, String.format("refreshAlarmGroups: detectMotionConfig.enable = %s, level = %s", enable, level));
                motionGroup.refreshSensitivity(level);
                // refreshSwitchStatus sets the light row's text, not the switch. The switch's
                // selected state comes from updateSubItemVisibility below.
                motionGroup.refreshSwitchStatus(detectMotionConfig.getWhiteLight());
                // Motion has a single sound row, so 0 is passed for leave; motionGroup's leave
                // slot is null and ignores it.
                motionGroup.refreshSoundSwitches(detectMotionConfig.getAlarmEnable(), 0);
                // Only enable exactly 1 counts as on. Any other value, for example 2, unselects
                // the switch and hides the sub-rows.
                if (enable == 1) {
                    motionGroup.updateSubItemVisibility(true, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                } else {
                    motionGroup.updateSubItemVisibility(false, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                }
            }

            if (property.getVgRectDetect() != null && property.getVgRectDetect().getValue() != null) {
                IntrusionDetectConfig detectAreaConfig = property.getVgRectDetect().getValue();
                int enable = detectAreaConfig.getEnable();
                int level = detectAreaConfig.getLevel();
                Logger.debug(TAG, String.format("refreshAlarmGroups: detectAreaConfig.enable = %s, level = %s", enable, level));
                areaGroup.refreshSensitivity(level);
                areaGroup.refreshSwitchStatus(detectAreaConfig.getWhiteLight());
                // Area's enter and leave rows are set separately, each showing on only for the
                // value 1.
                areaGroup.refreshSoundSwitches(detectAreaConfig.getEnterAlarmEnable(), detectAreaConfig.getLeaveAlarmEnable());
                if (enable == 1) {
                    areaGroup.updateSubItemVisibility(true, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                } else {
                    areaGroup.updateSubItemVisibility(false, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                }
            }

            if (property.getVgLineDetect() != null && property.getVgLineDetect().getValue() != null) {
                DetectInfo detectCrossBorderConfig = property.getVgLineDetect().getValue();
                int enable = detectCrossBorderConfig.getEnable();
                int level = detectCrossBorderConfig.getLevel();
                Logger.debug(TAG, String.format("refreshAlarmGroups: detectCrossBorderConfig.enable = %s, level = %s", enable, level));
                crossBorderGroup.refreshSensitivity(level);
                // Like the others, cross-line's light text follows whiteLight: 0 off, 1 on,
                // anything else logged.
                crossBorderGroup.refreshSwitchStatus(detectCrossBorderConfig.getWhiteLight());
                crossBorderGroup.refreshSoundSwitches(detectCrossBorderConfig.getEnterAlarmEnable(), detectCrossBorderConfig.getLeaveAlarmEnable());
                if (enable == 1) {
                    crossBorderGroup.updateSubItemVisibility(true, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                } else {
                    crossBorderGroup.updateSubItemVisibility(false, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                }
            }

            if (property.getHumanDetect() != null && property.getHumanDetect().getValue() != null) {
                DetectHumanConfig detectHumanConfig = property.getHumanDetect().getValue();
                int enable = detectHumanConfig.getEnable();
                int level = detectHumanConfig.getLevel();
                Logger.debug(TAG, String.format("refreshAlarmGroups: detectHumanConfig.enable = %s, level = %s", enable, level));
                faceGroup.refreshSensitivity(level);
                faceGroup.refreshSwitchStatus(detectHumanConfig.getWhiteLight());
                // The human group uses the same single-sound layout as motion.
                faceGroup.refreshSoundSwitches(detectHumanConfig.getAlarmEnable(), 0);
                if (enable == 1) {
                    faceGroup.updateSubItemVisibility(true, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                } else {
                    faceGroup.updateSubItemVisibility(false, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                }
            }

            // Occlusion has no area row, so sensitivity, time, sound, light and unattended are the
            // rows that follow enable.
            if (property.getOcclusionDetect() != null && property.getOcclusionDetect().getValue() != null) {
                DeviceLightConfig detectVideoShelterConfig = property.getOcclusionDetect().getValue();
                int enable = detectVideoShelterConfig.getEnable();
                int level = detectVideoShelterConfig.getLevel();
                Logger.debug(TAG, String.format("refreshAlarmGroups: detectVideoShelterConfig.enable = %s, level = %s", enable, level));
                videoShelterGroup.refreshSensitivity(level);
                videoShelterGroup.refreshSwitchStatus(detectVideoShelterConfig.getWhiteLight());
                videoShelterGroup.refreshSoundSwitches(detectVideoShelterConfig.getAlarmEnable(), 0);
                if (enable == 1) {
                    videoShelterGroup.updateSubItemVisibility(true, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                } else {
                    videoShelterGroup.updateSubItemVisibility(false, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                }
            }

            if (property.getPetDetect() != null && property.getPetDetect().getValue() != null) {
                DetectPetConfig detectPetConfig = property.getPetDetect().getValue();
                int enable = detectPetConfig.getEnable();
                int level = detectPetConfig.getLevel();
                Logger.debug(TAG, String.format("refreshAlarmGroups: detectPetConfig.enable = %s, level = %s", enable, level));
                petGroup.refreshSensitivity(level);
                petGroup.refreshSwitchStatus(detectPetConfig.getWhiteLight());
                petGroup.refreshSoundSwitches(detectPetConfig.getAlarmEnable(), 0);
                if (enable == 1) {
                    petGroup.updateSubItemVisibility(true, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                } else {
                    petGroup.updateSubItemVisibility(false, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                }
                // The type and mark rows are set after visibility. Their texts come from
                // refreshPetType's any, cat and dog strings and from the screen-enable flag.
                petGroup.refreshPetType(detectPetConfig.getType());
                petGroup.refreshMarkText(detectPetConfig.getScreenEnable());

            }

            // The vehicle config reuses DetectPetConfig, but its type goes through refreshCarType,
            // so the same number shows a vehicle text rather than a pet text.
            if (property.getVehicleDetect() != null && property.getVehicleDetect().getValue() != null) {
                DetectPetConfig detectCarConfig = property.getVehicleDetect().getValue();
                int enable = detectCarConfig.getEnable();
                int level = detectCarConfig.getLevel();
                Logger.debug(TAG, String.format("refreshAlarmGroups: detectPetConfig.enable = %s, level = %s", enable, level));
                carGroup.refreshSensitivity(level);
                carGroup.refreshSwitchStatus(detectCarConfig.getWhiteLight());
                carGroup.refreshSoundSwitches(detectCarConfig.getAlarmEnable(), 0);
                if (enable == 1) {
                    carGroup.updateSubItemVisibility(true, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                } else {
                    carGroup.updateSubItemVisibility(false, iotDevice.isAlarmSoundSupported(), iotDevice.isSupportAlarmLight(), supportUnattended);
                }
                carGroup.refreshCarType(detectCarConfig.getType());
                carGroup.refreshMarkText(detectCarConfig.getScreenEnable());
            }
        }

        /**
         * The cross-line version of the same flow. It reads the line-detection config, a
         * DetectInfo, sends it through setVGLineDetect, and refreshes mask 5 on success.
         */
        protected void toggleCrossBorderDetect(boolean newState) {
            if (!(activity.iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }
            CameraProperties property = (CameraProperties) activity.deviceInfo.getDeviceState();
            if (property == null || property.getVgLineDetect() == null || property.getVgLineDetect().getValue() == null) {
                Logger.error(TAG, "DetectCrossBorderConfig is null");
                return;
            }
            final DetectInfo detectCrossBorderConfig = property.getVgLineDetect().getValue();
            boolean oldState = activity.crossBorderSwitch.isSelected();
            if (newState && oldState &&
                    property.getStorageRecordMode() != null &&
                    property.getStorageRecordMode().getValue() == 1) {// In record mode 1, confirm before switching off the last enabled detection
                // As in the other toggles, enable is parked at 0 only while isAnyDetectEnabled is
                // asked. Here the config was read before oldState, which changes nothing.
                detectCrossBorderConfig.setEnable(0);
                boolean closeOther = !property.isAnyDetectEnabled();
                detectCrossBorderConfig.setEnable(1);
                if (closeOther) {
                    showCloseConfirm(new Runnable() {
                        @Override
                        public void run() {
                            toggleCrossBorderDetect(false);
                        }
                    });
                    return;
                }
            }

            // The loading view stays up until the device answers. deliverResult hides it before
            // either branch.
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.crossBorderSwitch.setSelected(!activity.crossBorderSwitch.isSelected());
            int enable = activity.crossBorderSwitch.isSelected() ? 1 : 0;
            final int oldLevel = detectCrossBorderConfig.getLevel();
            detectCrossBorderConfig.setEnable(enable);//先更新到配置
            if (enable != 0 && detectCrossBorderConfig.getLevel() <= 1) {
                detectCrossBorderConfig.setLevel(1);
            }
            ((DetectConfigSender) activity.iotDevice).setVGLineDetect(detectCrossBorderConfig, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + panelResponse);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        // Mask 5 is cross-line, one above area's 4 and matching this detection's
                        // sub-screen index 3 plus 2.
                        runRefreshTask(5);
                    } else {
                        activity.crossBorderSwitch.setSelected(!activity.crossBorderSwitch.isSelected());
                        detectCrossBorderConfig.setLevel(oldLevel);//失败恢复到原状态
                        detectCrossBorderConfig.setEnable(detectCrossBorderConfig.getEnable() == 1 ? 0 : 1);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * The motion version of the same flow. It sends through setDetectMotionConfig and starts
         * the refresh for mask 2 on success.
         */
        protected void toggleMotionDetect(boolean newState) {
            if (!(activity.iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }
            CameraProperties property = (CameraProperties) activity.deviceInfo.getDeviceState();
            if (property == null || property.getMotionDetect() == null || property.getMotionDetect().getValue() == null) {
                Logger.error(TAG, "DetectMotionConfig is null");
                return;
            }
            final DetectMotionConfig detectMotionConfig = property.getMotionDetect().getValue();
            // Example: with the motion switch selected and record mode 0, the confirm block is
            // skipped and the tap goes straight to sending enable 0.
            boolean oldState = activity.motionDetectSwitch.isSelected();
            if (newState && oldState &&
                    property.getStorageRecordMode() != null &&
                    property.getStorageRecordMode().getValue() == 1) {// In record mode 1, confirm before switching off the last enabled detection
                detectMotionConfig.setEnable(0);
                boolean closeOther = !property.isAnyDetectEnabled();
                detectMotionConfig.setEnable(1);
                if (closeOther) {
                    showCloseConfirm(new Runnable() {
                        @Override
                        public void run() {
                            toggleMotionDetect(false);
                        }
                    });
                    return;
                }
            }

            // The selection flip decides the enable sent, so two fast taps each invert the switch
            // before their answers arrive.
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.motionDetectSwitch.setSelected(!activity.motionDetectSwitch.isSelected());
            int enable = activity.motionDetectSwitch.isSelected() ? 1 : 0;
            final int oldLevel = detectMotionConfig.getLevel();
            detectMotionConfig.setEnable(enable);//先更新到配置
            if (enable != 0 && detectMotionConfig.getLevel() <= 1) {
                detectMotionConfig.setLevel(1);
            }
            ((DetectConfigSender) activity.iotDevice).setDetectMotionConfig(detectMotionConfig, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + panelResponse);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        // Mask 2 is the lowest mask refreshAlarmGroups records, and it belongs to
                        // motion.
                        runRefreshTask(2);
                    } else {
                        activity.motionDetectSwitch.setSelected(!activity.motionDetectSwitch.isSelected());
                        detectMotionConfig.setLevel(oldLevel);//失败恢复到原状态
                        detectMotionConfig.setEnable(detectMotionConfig.getEnable() == 1 ? 0 : 1);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * The human-detection version of the flow. Success refreshes mask 3, and when that refresh
         * reports changed, runRefreshTask's callback also runs disableHumanDetect, which acts once
         * human detection has ended at enable 0.
         */
        protected void toggleFaceDetect(boolean newState) {
            if (!(activity.iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }
            CameraProperties property = (CameraProperties) activity.deviceInfo.getDeviceState();
            if (property == null || property.getHumanDetect() == null || property.getHumanDetect().getValue() == null) {
                Logger.error(TAG, "DetectHumanConfig is null");
                return;
            }
            // A selected switch here means the human config rendered with enable 1, so a tap asks
            // to turn it off.
            boolean oldState = activity.faceRecognitionSwitch.isSelected();

            final DetectHumanConfig detectHumanConfig = property.getHumanDetect().getValue();
            if (newState && oldState &&
                    property.getStorageRecordMode() != null &&
                    property.getStorageRecordMode().getValue() == 1) {// In record mode 1, confirm before switching off the last enabled detection
                detectHumanConfig.setEnable(0);
                boolean closeOther = !property.isAnyDetectEnabled();
                detectHumanConfig.setEnable(1);
                if (closeOther) {
                    showCloseConfirm(new Runnable() {
                        @Override
                        public void run() {
                            toggleFaceDetect(false);
                        }
                    });
                    return;
                }
            }

            // Switching human detection on raises level 0 to 1 before the send, below.
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.faceRecognitionSwitch.setSelected(!activity.faceRecognitionSwitch.isSelected());
            int enable = activity.faceRecognitionSwitch.isSelected() ? 1 : 0;
            final int oldLevel = detectHumanConfig.getLevel();
            detectHumanConfig.setEnable(enable);//先更新到配置
            if (enable != 0 && detectHumanConfig.getLevel() <= 1) {
                detectHumanConfig.setLevel(1);
            }
            ((DetectConfigSender) activity.iotDevice).setDetectHumanConfig(detectHumanConfig, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + panelResponse);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        runRefreshTask(3);
                    } else {
                        // On failure the human row goes back to its rendered state and the toast
                        // shows setting_failed.
                        activity.faceRecognitionSwitch.setSelected(!activity.faceRecognitionSwitch.isSelected());
                        detectHumanConfig.setLevel(oldLevel);//失败恢复到原状态
                        detectHumanConfig.setEnable(detectHumanConfig.getEnable() == 1 ? 0 : 1);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * The pet version of the flow. It sends through setPetDetect and refreshes mask 7 on
         * success.
         */
        protected void togglePetDetect(boolean newState) {
            if (!(activity.iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "togglePetDetectSwitch() device not skyworth");
                return;
            }
            CameraProperties property = (CameraProperties) activity.deviceInfo.getDeviceState();
            if (property == null || property.getPetDetect() == null || property.getPetDetect().getValue() == null) {
                Logger.error(TAG, "DetectPetConfig is null");
                return;
            }
            // Pet reads oldState before the config, like area and vehicle; the order changes
            // nothing.
            boolean oldState = activity.petDetectSwitch.isSelected();

            final DetectPetConfig detectPetConfig = property.getPetDetect().getValue();
            if (newState && oldState &&
                    property.getStorageRecordMode() != null &&
                    property.getStorageRecordMode().getValue() == 1) {// In record mode 1, confirm before switching off the last enabled detection
                detectPetConfig.setEnable(0);
                boolean closeOther = !property.isAnyDetectEnabled();
                detectPetConfig.setEnable(1);
                if (closeOther) {
                    showCloseConfirm(new Runnable() {
                        @Override
                        public void run() {
                            togglePetDetect(false);
                        }
                    });
                    return;
                }
            }

            // Example: pet switch unselected with level 0; the tap selects it, sends enable 1 at
            // level 1, and on success refreshes mask 7.
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.petDetectSwitch.setSelected(!activity.petDetectSwitch.isSelected());
            int enable = activity.petDetectSwitch.isSelected() ? 1 : 0;
            final int oldLevel = detectPetConfig.getLevel();
            detectPetConfig.setEnable(enable);//先更新到配置
            if (enable != 0 && detectPetConfig.getLevel() <= 1) {
                detectPetConfig.setLevel(1);
            }
            ((DetectConfigSender) activity.iotDevice).setPetDetect(detectPetConfig, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.debug(TAG, "togglePetDetectSwitch:" + panelResponse);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        // Pet's mask 7 matches its sub-screen index 5 plus 2.
                        runRefreshTask(7);
                    } else {
                        activity.petDetectSwitch.setSelected(!activity.petDetectSwitch.isSelected());
                        detectPetConfig.setLevel(oldLevel);//失败恢复到原状态
                        detectPetConfig.setEnable(detectPetConfig.getEnable() == 1 ? 0 : 1);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * The occlusion version of the flow. Unlike the other detections, switching it on raises
         * the level to at least 2, and a success refreshes mask 6.
         */
        protected void toggleVideoShelter(boolean newState) {
            if (!(activity.iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }
            CameraProperties property = (CameraProperties) activity.deviceInfo.getDeviceState();
            if (property == null || property.getOcclusionDetect() == null || property.getOcclusionDetect().getValue() == null) {
                Logger.error(TAG, "DetectVideoShelterConfig is null");
                return;
            }
            final DeviceLightConfig detectVideoShelterConfig = property.getOcclusionDetect().getValue();
            // The record-mode check below treats occlusion like every other detection when asking
            // isAnyDetectEnabled.
            boolean oldState = activity.videoShelterSwitch.isSelected();
            if (newState && oldState &&
                    property.getStorageRecordMode() != null &&
                    property.getStorageRecordMode().getValue() == 1) {// In record mode 1, confirm before switching off the last enabled detection
                detectVideoShelterConfig.setEnable(0);
                boolean closeOther = !property.isAnyDetectEnabled();
                detectVideoShelterConfig.setEnable(1);
                if (closeOther) {
                    showCloseConfirm(new Runnable() {
                        @Override
                        public void run() {
                            toggleVideoShelter(false);
                        }
                    });
                    return;
                }
            }

            activity.loadingView.setVisibility(View.VISIBLE);
            // As elsewhere, the switch flips before the send and reverts in deliverResult on
            // failure.
            activity.videoShelterSwitch.setSelected(!activity.videoShelterSwitch.isSelected());
            int enable = activity.videoShelterSwitch.isSelected() ? 1 : 0;
            final int oldLevel = detectVideoShelterConfig.getLevel();
            detectVideoShelterConfig.setEnable(enable);//先更新到配置
            // Turning on maps level 0, 1 or 2 to 2 and leaves 3 alone, so occlusion starts at no
            // lower than the level that refreshSensitivity shows as medium. The failure path
            // restores the old level.
            if (enable != 0 && detectVideoShelterConfig.getLevel() <= 2) {
                detectVideoShelterConfig.setLevel(2);
            }
            ((DetectConfigSender) activity.iotDevice).setOcclusionDetect(detectVideoShelterConfig, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + panelResponse);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        // Mask 6 is occlusion's entry in shown, recorded by the loop in
                        // refreshAlarmGroups.
                        runRefreshTask(6);
                    } else {
                        activity.videoShelterSwitch.setSelected(!activity.videoShelterSwitch.isSelected());
                        detectVideoShelterConfig.setLevel(oldLevel);//失败恢复到原状态
                        detectVideoShelterConfig.setEnable(detectVideoShelterConfig.getEnable() == 1 ? 0 : 1);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Sends each row to its action. A switch toggles with newState true, an unattended row
         * goes through openUnattendedSetting, and every other row opens a sub-screen. The index
         * passed to sub-screens is 0 motion, 1 human, 2 area, 3 cross-line, 4 occlusion, 5 pet and
         * 6 car; each is the detection's refresh mask minus 2. Unknown ids are only logged.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_motion_detect:
                    toggleMotionDetect(true);
                    break;
                case R.id.view_motion_detect_sensitivity:
                    EnhanceSettingSensitivityActivity.start(alarmActivity, deviceInfo, 0);
                    break;
                case R.id.view_motion_detect_time:
                    EnhanceSettingAlarmTimeActivity.start(alarmActivity, activity.deviceInfo, 0);
                    break;
                case R.id.view_motion_detect_area:
                    EnhanceMotionVideoActivity.start(alarmActivity, deviceInfo);
                    break;
                case R.id.view_motion_detect_sound:
                    // The first launch argument differs by sound row: 4 for every single-sound
                    // row, 0 and 1 for area enter and leave, and 2 and 3 for cross-line enter and
                    // leave. The second is the detection index.
                    EnhanceSettingAlarmSoundActivity.launch(alarmActivity, deviceInfo, 4, 0);
                    break;
                case R.id.view_motion_detect_flash:
                    SettingAlarmLightActivity.start(alarmActivity, deviceInfo, 0);
                    break;
                case R.id.view_motion_unattended:
                    openUnattendedSetting(TYPE_MOTION);
                    break;
                case R.id.view_face_recognition:
                    toggleFaceDetect(true);
                    break;
                case R.id.view_face_recognition_sensitivity:
                    EnhanceSettingSensitivityActivity.start(alarmActivity, deviceInfo, 1);
                    break;
                case R.id.view_face_recognition_time:
                    EnhanceSettingAlarmTimeActivity.start(alarmActivity, activity.deviceInfo, 1);
                    break;
                case R.id.view_face_recognition_area:
                    EnhanceHumanVideoActivity.start(alarmActivity, deviceInfo);
                    break;
                case R.id.view_face_recognition_sound:
                    EnhanceSettingAlarmSoundActivity.launch(alarmActivity, deviceInfo, 4, 1);
                    break;
                case R.id.view_face_recognition_flash:
                    SettingAlarmLightActivity.start(alarmActivity, deviceInfo, 1);
                    break;
                case R.id.view_face_recognition_unattended:
                    openUnattendedSetting(TYPE_FACE);
                    break;
                case R.id.view_cross_border_detect:
                    toggleCrossBorderDetect(true);
                    break;
                case R.id.view_cross_border_detect_sensitivity:
                    EnhanceSettingSensitivityActivity.start(alarmActivity, deviceInfo, 3);
                    break;
                case R.id.view_cross_border_detect_time:
                    EnhanceSettingAlarmTimeActivity.start(alarmActivity, activity.deviceInfo, 3);
                    break;
                case R.id.view_cross_border_detect_area:
                    EnhanceVGLineVideoActivity.start(alarmActivity, deviceInfo);
                    break;
                case R.id.view_cross_border_detect_sound_enter:
                    EnhanceSettingAlarmSoundActivity.launch(alarmActivity, deviceInfo, 2, 3);
                    break;
                case R.id.view_cross_border_detect_sound_leave:
                   // Cross-line enter and leave share index 3 and differ only in the first
                   // argument, 2 or 3.
                   EnhanceSettingAlarmSoundActivity.launch(alarmActivity, deviceInfo, 3, 3);
                    break;
                case R.id.view_cross_border_detect_flash:
                    SettingAlarmLightActivity.start(alarmActivity, deviceInfo, 3);
                    break;
                case R.id.view_cross_border_unattended:
                    openUnattendedSetting(TYPE_CROSS_BORDER);
                    break;
                case R.id.view_area_detect:
                    toggleAreaDetect(true);
                    break;
                case R.id.view_area_detect_sensitivity:
                    EnhanceSettingSensitivityActivity.start(alarmActivity, deviceInfo, 2);
                    break;
                case R.id.view_area_detect_time:
                    EnhanceSettingAlarmTimeActivity.start(alarmActivity, activity.deviceInfo, 2);
                    break;
                case R.id.view_area_detect_area:
                    EnhanceVGRectVideoActivity.start(alarmActivity, deviceInfo);
                    break;
                case R.id.view_area_detect_sound_enter:
                     // Area enter and leave share index 2 and differ only in the first argument, 0
                     // or 1.
                     EnhanceSettingAlarmSoundActivity.launch(alarmActivity, deviceInfo, 0, 2);
                    break;
                case R.id.view_area_detect_sound_leave:
                     EnhanceSettingAlarmSoundActivity.launch(alarmActivity, deviceInfo, 1, 2);
                    break;
                case R.id.view_area_detect_flash:
                     SettingAlarmLightActivity.start(alarmActivity, deviceInfo, 2);
                    break;
                case R.id.view_area_unattended:
                    openUnattendedSetting(TYPE_AREA);
                    break;
                case R.id.view_video_shelter:
                    toggleVideoShelter(true);
                    break;
                case R.id.view_video_shelter_sensitivity:
                    EnhanceSettingSensitivityActivity.start(alarmActivity, deviceInfo, 4);
                    break;
                case R.id.view_video_shelter_time:
                    EnhanceSettingAlarmTimeActivity.start(alarmActivity, activity.deviceInfo, 4);
                    break;
                case R.id.view_video_shelter_sound:
                    EnhanceSettingAlarmSoundActivity.launch(alarmActivity, deviceInfo, 4, 4);
                    break;
                case R.id.view_video_shelter_flash:
                     SettingAlarmLightActivity.start(alarmActivity, deviceInfo, 4);
                    break;
                case R.id.view_video_shelter_unattended:
                    openUnattendedSetting(TYPE_VIDEO_SHELTER);
                    break;
                case R.id.view_pet_detect:
                    togglePetDetect(true);
                    break;
                case R.id.view_pet_detect_sensitivity:
                    EnhanceSettingSensitivityActivity.start(alarmActivity, deviceInfo, 5);
                    break;
                case R.id.view_pet_detect_time:
                    EnhanceSettingAlarmTimeActivity.start(alarmActivity, activity.deviceInfo, 5);
                    break;
                case R.id.view_pet_detect_type:
                    // Type and mark screens exist only for pet and car, and they take the same
                    // detection index as the other sub-screens.
                    EnhanceSettingPetTypeActivity.start(alarmActivity, deviceInfo, 5);
                    break;
                case R.id.view_pet_detect_mark:
                    EnhanceSettingPetMarkActivity.start(alarmActivity, deviceInfo, 5);
                    break;

                case R.id.view_pet_detect_area:
                    EnhancePetVideoActivity.start(alarmActivity, deviceInfo);
                    break;
                case R.id.view_pet_detect_sound:
                    EnhanceSettingAlarmSoundActivity.launch(alarmActivity, deviceInfo, 4, 5);
                    break;
                case R.id.view_pet_detect_flash:
                    SettingAlarmLightActivity.start(alarmActivity, deviceInfo, 5);
                    break;
                case R.id.view_pet_detect_unattended:
                    openUnattendedSetting(TYPE_PET);
                    break;
                case R.id.view_car_detect:
                    toggleCarDetect(true);
                    break;
                case R.id.view_car_detect_sensitivity:
                    EnhanceSettingSensitivityActivity.start(alarmActivity, deviceInfo, 6);
                    break;
                case R.id.view_car_detect_time:
                    EnhanceSettingAlarmTimeActivity.start(alarmActivity, activity.deviceInfo, 6);
                    break;
                case R.id.view_car_detect_type:
                    EnhanceSettingCarTypeActivity.start(alarmActivity, deviceInfo, 6);
                    break;
                case R.id.view_car_detect_mark:
                    EnhanceSettingCarMarkActivity.start(alarmActivity, deviceInfo, 6);
                    break;
                case R.id.view_car_detect_area:
                    // The area screens take no index; each detection has its own activity instead.
                    EnhanceCarVideoActivity.start(alarmActivity,deviceInfo);
                    break;
                case R.id.view_car_detect_sound:
                    EnhanceSettingAlarmSoundActivity.launch(alarmActivity, deviceInfo, 4, 6);
                    break;
                case R.id.view_car_detect_flash:
                    SettingAlarmLightActivity.start(alarmActivity, deviceInfo, 6);
                    break;
                case R.id.view_car_detect_unattended:
                    openUnattendedSetting(TYPE_CAR);
                    break;
                default:
                    Logger.info(TAG, "onClick: unHandle click event, may handle by inherit presenter");
                    break;
            }
        }

        /**
         * AlarmGroup plus a type row and a mark row, set after construction through setTypeView
         * and setMarkView. Either may be null, and every use checks for that. Both rows follow the
         * switch the way sensitivity and time do: they are shown only while the group's switch is
         * visible and on, regardless of the voice, flash and unattended flags.
         */
        private class PetCarAlarmGroup extends AlarmGroup {

            private CommonSettingItemView2 markView;
            private CommonSettingItemView2 typeView;


            public PetCarAlarmGroup(CheckSettingItemView alarmSwitchView,
                                    CommonSettingItemView2 alarmSensitivityView,
                                    CommonSettingItemView2 alarmTimeView,
                                    CommonSettingItemView2 areaView,
                                    CommonSettingItemView2 soundView,
                                    CommonSettingItemView2 leaveSoundView,
                                    CommonSettingItemView2 alarmUnattendedView,
                                    CommonSettingItemView2 flashView) {
                super(alarmSwitchView, alarmSensitivityView, alarmTimeView, areaView, soundView, leaveSoundView, alarmUnattendedView, flashView);
            }

            public void setMarkView(CommonSettingItemView2 markView) {
                this.markView = markView;
            }

            @Override
            public void setAlarmVisible(boolean visible) {
                // The base hides the switch and its rows. The two extra rows are hidden here as
                // well when the detection is unsupported, and left unchanged when it is supported.
                super.setAlarmVisible(visible);
                if (!visible) {
                    if (typeView != null) {
                        typeView.setVisibility(View.GONE);
                    }
                    if (markView != null) {
                        markView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void updateSubItemVisibility(boolean switchOn, boolean showVoice, boolean showFlash, boolean showUnattended) {
                // itemVisible is worked out the same way as in the base, from the switch
                // visibility that setAlarmVisible set. Setting the selection again gives the same
                // value the base already set.
                super.updateSubItemVisibility(switchOn, showVoice, showFlash, showUnattended);
                boolean parentVisible = switchView.getVisibility() == View.VISIBLE;
                switchView.setSelected(switchOn);
                boolean itemVisible = parentVisible && switchOn;
                if (typeView != null) {
                    typeView.setVisibility(itemVisible ? View.VISIBLE : View.GONE);
                }
                if (markView != null) {
                    markView.setVisibility(itemVisible ? View.VISIBLE : View.GONE);
                }
            }

            public void setTypeView(CommonSettingItemView2 typeView) {
                this.typeView = typeView;
            }

            /**
             * Maps type 0, 1 and 2 to the vehicle, motor and non-motor texts. Any other value, for
             * example 5, leaves the row's text as it was. Without a type row, nothing happens.
             */
            protected void refreshCarType(int carType) {
                Logger.debug(TAG, "refreshDetectCarType: type = " + carType);
                if (typeView != null) {
                    switch (carType) {
                        case 0:
                            typeView.setOptionText(activity.getString(R.string.detect_type_vehicle));
                            break;
                        case 1:
                            typeView.setOptionText(activity.getString(R.string.detect_type_motor));
                            break;
                        case 2:
                            typeView.setOptionText(activity.getString(R.string.detect_type_non_motor));
                            break;
                    }
                }
            }

            /**
             * Only 1 shows on; 0 or any other value shows off.
             */
            protected void refreshMarkText(int isMark) {
                Logger.debug(TAG, "refreshDetectMark: enable = " + isMark);
                if (markView != null) {
                    markView.setOptionText(isMark == 1 ? activity.getString(R.string.switch_on) : activity.getString(R.string.switch_off));
                }
            }

            /**
             * The same scheme as refreshCarType, using the any, cat and dog texts. Other values
             * keep the current text.
             */
            protected void refreshPetType(int petType) {
                Logger.debug(TAG, "refreshDetectCarType: type = " + petType);
                if (typeView != null) {
                    switch (petType) {
                        case 0:
                            typeView.setOptionText(activity.getString(R.string.detect_type_any));
                            break;
                        case 1:
                            typeView.setOptionText(activity.getString(R.string.detect_type_cat));
                            break;
                        case 2:
                            typeView.setOptionText(activity.getString(R.string.detect_type_dog));
                            break;
                    }
                }
            }
        }

        /**
         * Holds one detection's switch and rows and applies visibility and option texts to them.
         * Rows a detection lacks are null and are skipped by the visibility and sound code.
         * sensitivityView and lightView are used without a check, and every group built in
         * AlarmPresenter passes both.
         */
        private class AlarmGroup {
            /**
             * Protected so that PetCarAlarmGroup can read the switch's visibility for its extra
             * rows.
             */
            protected CheckSettingItemView switchView;
            private CommonSettingItemView2 sensitivityView;
            private CommonSettingItemView2 timeView;
            private CommonSettingItemView2 areaView;
            private CommonSettingItemView2 soundView;
            private CommonSettingItemView2 leaveSoundView;
            private CommonSettingItemView2 unattendedView;
            private CommonSettingItemView2 lightView;

            public AlarmGroup(CheckSettingItemView alarmSwitchView,
                              CommonSettingItemView2 alarmSensitivityView,
                              CommonSettingItemView2 alarmTimeView,
                              CommonSettingItemView2 areaView,
                              CommonSettingItemView2 soundView,
                              CommonSettingItemView2 leaveSoundView,
                              CommonSettingItemView2 alarmUnattendedView,
                              CommonSettingItemView2 lightView) {
                this.switchView = alarmSwitchView;
                this.sensitivityView = alarmSensitivityView;
                this.timeView = alarmTimeView;
                this.areaView = areaView;
                this.soundView = soundView;
                this.leaveSoundView = leaveSoundView;
                this.unattendedView = alarmUnattendedView;
                this.lightView = lightView;
            }

            /**
             * Levels 1, 2 and 3 show low, medium and high. Any other level, for example 0, is
             * logged and the row keeps its previous text.
             */
            protected void refreshSensitivity(int level) {
                Logger.debug(TAG, "refreshAlarmSwitches: sensitivityLevel = " + level);
                switch (level) {
                    case 1:
                        sensitivityView.setOptionText(App.getInstance().getString(R.string.level_low));
                        break;
                    case 2:
                        sensitivityView.setOptionText(App.getInstance().getString(R.string.level_medium));
                        break;
                    case 3:
                        sensitivityView.setOptionText(App.getInstance().getString(R.string.level_high));
                        break;
                    default:
                        Logger.warn(TAG, String.format("refreshAlarmSwitches: invalid sensitivity: %s,please check!", level));
                }
            }

            /**
             * A value of 1 shows on and anything else off. A null row, such as the leave row of a
             * single-sound group, is skipped, so the leave argument has no effect there.
             */
            protected void refreshSoundSwitches(int enter, int leave) {
                if (soundView != null) {
                    soundView.setOptionText(enter == 1 ? activity.getString(R.string.switch_on) : activity.getString(R.string.switch_off));
                }
                if (leaveSoundView != null) {
                    leaveSoundView.setOptionText(leave == 1 ? activity.getString(R.string.switch_on) : activity.getString(R.string.switch_off));
                }
            }

            /**
             * Hiding is total: the switch and every non-null row go GONE. Showing only makes the
             * switch visible; the rows stay as they were until updateSubItemVisibility.
             */
            public void setAlarmVisible(boolean visible) {
                switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (!visible) {
                    if (sensitivityView != null) {
                        sensitivityView.setVisibility(View.GONE);
                    }
                    if (timeView != null) {
                        timeView.setVisibility(View.GONE);
                    }
                    if (areaView != null) {
                        areaView.setVisibility(View.GONE);
                    }
                    if (soundView != null) {
                        soundView.setVisibility(View.GONE);
                    }
                    if (leaveSoundView != null) {
                        leaveSoundView.setVisibility(View.GONE);
                    }
                    if (unattendedView != null) {
                        unattendedView.setVisibility(View.GONE);
                    }
                    if (lightView != null) {
                        lightView.setVisibility(View.GONE);
                    }
                }
            }

            /**
             * Selects the switch by switchOn and sets each row by itemVisible, meaning the switch
             * is visible and on. Sensitivity, time and area follow itemVisible alone. Sound rows
             * also need showVoice, the unattended row needs showUnattended, and the light row
             * needs showFlash. Example: visible and on, with sound supported and light and
             * unattended unsupported, shows sensitivity, time, area and sound and hides light and
             * unattended. A switch hidden by setAlarmVisible hides every row.
             */
            public void updateSubItemVisibility(boolean switchOn, boolean showVoice, boolean showFlash, boolean showUnattended) {
                boolean parentVisible = switchView.getVisibility() == View.VISIBLE;
                switchView.setSelected(switchOn);
                boolean itemVisible = parentVisible && switchOn;
                if (sensitivityView != null) {
                    sensitivityView.setVisibility(itemVisible ? View.VISIBLE : View.GONE);
                }
                if (timeView != null) {
                    timeView.setVisibility(itemVisible ? View.VISIBLE : View.GONE);
                }
                if (areaView != null) {
                    areaView.setVisibility(itemVisible ? View.VISIBLE : View.GONE);
                }
                if (soundView != null) {
                    soundView.setVisibility((showVoice && itemVisible) ? View.VISIBLE : View.GONE);
                }
                if (leaveSoundView != null) {
                    leaveSoundView.setVisibility((showVoice && itemVisible) ? View.VISIBLE : View.GONE);
                }
                if (unattendedView != null) {
                    unattendedView.setVisibility((showUnattended && itemVisible) ? View.VISIBLE : View.GONE);
                }
                if (lightView != null) {
                    lightView.setVisibility((showFlash && itemVisible) ? View.VISIBLE : View.GONE);
                }
            }

            /**
             * Despite the name, this sets the light row's text: 0 shows off and 1 on. Other values
             * are logged and the text stays.
             */
            protected void refreshSwitchStatus(int state) {
                Logger.debug(TAG, "refreshAlarmSwitches: statusValue = " + state);
                switch (state) {
                    case 0:
                        lightView.setOptionText(activity.getString(R.string.switch_off));
                        break;
                    case 1:
                        lightView.setOptionText(activity.getString(R.string.switch_on));
                        break;
                    default:
                        Logger.warn(TAG, "refreshSwitchStatusUI: invalid param statusValue:" + state);
                }
            }
        }
    }
}
