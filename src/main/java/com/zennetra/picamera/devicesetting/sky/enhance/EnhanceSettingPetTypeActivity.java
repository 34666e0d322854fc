/*
 * Lets the user pick which pet type triggers detection on one camera and sends the choice to the
 * device. onCreate sets the layout and calls getData, which looks up the CameraInfo by the iot id
 * in the intent, builds the device through IotDeviceFactory and starts a capacity request. Only
 * when that request returns true is a PetTypeClickHandler bound, which attaches the click
 * listeners and marks the stored type. A click goes through setDetectionType to updateDetectType,
 * which edits the cached DetectPetConfig in place and sends it. On success it marks the selection
 * again; on failure it puts the old type back. The view fields are filled by onSeekEnd, and every
 * step that touches loadingView or the item views needs them set first.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.BaseDevice2;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Screen for choosing which pet type (any, cat or dog) triggers detection. It reads and writes the
 * DetectPetConfig held in the CameraProperties cached on the CameraInfo, and sends changes only
 * when the device implements DetectConfigSender.
 */
public class EnhanceSettingPetTypeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = EnhanceSettingPetTypeActivity.class.getSimpleName();
    private CameraInfo cameraInfo;
    /**
     * Built by IotDeviceFactory in getData; writes go through it only when it is a
     * DetectConfigSender, while the click handler is bound with cameraInfo.getIotDevice() instead.
     */
    private BaseDevice2 device;

    private LoadingView loadingView;
    /**
     * Alarm type from the intent extra, -1 when missing; only 5 reads or writes the pet type, any
     * other value marks the any item and blocks changes.
     */
    private int alarmType;
    private CheckSettingItemView2 anyView;
    private CheckSettingItemView2 catView;
    private CheckSettingItemView2 dogView;

    /**
     * Stays null until the capacity request succeeds, so before then the items have no click
     * listeners.
     */
    private PetTypeClickHandler clickHandler = null;

    /**
     * Only the iot id and alarm type travel in the intent, so the started screen finds the
     * CameraInfo again through the app's device store rather than receiving the caller's object.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingPetTypeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    private PetTypeClickHandler createHandler(IotDevice device) {
        return new PetTypeClickHandler(device);
    }

    /**
     * Bundles the click wiring and the selection refresh; onInit must run before clicks do
     * anything, and onConfirm marks the stored value.
     */
    private class PetTypeClickHandler implements ActionCallback, View.OnClickListener {
        private IotDevice device;

        public PetTypeClickHandler(IotDevice device) {
            this.device = device;
        }

        @Override
        public void onConfirm() {
            refreshSelection();
        }

        @Override
        public void onInit(){
            anyView.setOnClickListener(this);
            catView.setOnClickListener(this);
            dogView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Maps the three item ids to detect types 0, 1 and 2; any other id is ignored and
            // nothing is sent.
            if(id == R.id.view_any) {
                setDetectionType(0);
            } else if(id == R.id.view_cat) {
                setDetectionType(1);
            } else if(id == R.id.view_dog) {
                setDetectionType(2);
            }
        }

        /**
         * Reads the detect type from the cached pet config and marks the matching item. With an
         * alarmType other than 5 the config is not read and detectType stays 0, so the any item is
         * marked; a stored value such as 3 is logged and nothing is marked.
         */
        private void refreshSelection() {
            CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
            CheckSettingItemView2 itemView;
            int detectType = 0;
            if (alarmType == 5) {
                detectType = cameraProperties.getPetDetect().getValue().getDetectType();
            }
            Logger.debug(TAG, "refreshSensitivity: detectType = " + detectType);
            // 0: any pet, 1: cat, 2: dog
            switch (detectType) {
                case 0:
                    itemView = anyView;
                    break;
                case 1:
                    itemView = catView;
                    break;
                case 2:
                    itemView = dogView;
                    break;
                default:
                    Logger.error(TAG, String.format("refreshDetectType: invalid detectType: %d, please check!", detectType));
                    return;
            }
            itemView.setSelected(true);
        }

        /**
         * Precondition: the device must be a DetectConfigSender, which setDetectionType checks
         * before calling. The shared config object is changed before the send, so other readers of
         * the cached properties see the new type while the request is pending; the loading view
         * stays up until deliverResult runs.
         */
        protected void updateDetectType(int detectType) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
            final DetectPetConfig config = cameraProperties.getPetDetect().getValue();
            // Kept so the cached config can be put back if the device rejects the change.
            int oldDetectType = config.getDetectType();
            config.setDetectType(detectType);

            DetectConfigSender detectConfigSender = (DetectConfigSender) EnhanceSettingPetTypeActivity.this.device;
            detectConfigSender.setPetDetect(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // Both the success flag and code 200 are needed; a success flag with any other
                    // code is treated as a failure and reverted.
                    if (result.isSuccess() && result.getCode() == 200) {
                        refreshSelection();
                    } else {
                        // restore the previous value when the device rejects the change
                        config.setDetectType(oldDetectType);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Guards the cast in updateDetectType: a device that is not a sender, or an alarm type
         * other than 5, only logs and leaves the config and views untouched.
         */
        protected void setDetectionType(int detectType) {
            boolean isSkyworthSsc335 = EnhanceSettingPetTypeActivity.this.device instanceof DetectConfigSender;
            if (isSkyworthSsc335) {
                if (alarmType == 5) {
                    updateDetectType(detectType);
                } else {
                    Logger.error(TAG, String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
                }
            } else {
                Logger.warn(TAG, "setDetectionType() device not skyworth SSC335");
            }
        }
    }

    /**
     * Order matters: listeners are attached, then the stored value is marked, then the loading
     * view is hidden.
     */
    private void bindDevice(IotDevice device) {
        clickHandler = createHandler(device);
        clickHandler.onInit();
        clickHandler.onConfirm();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartPlay() {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity query runs on the io scheduler and its Boolean is handled on the main
        // thread, where the views may be touched.
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ret) throws Exception {
                        if (!ret) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // If the activity is destroyed, the result is dropped without
                        // binding or hiding the loading view. A failure has already been logged
                        // above.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (ret) {
                            // Bound with the IotDevice held by cameraInfo, not the factory-built
                            // device field that writes go through.
                            bindDevice((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            // On failure the handler is never bound, so the items stay without
                            // listeners and nothing can be changed on this screen.
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    public void onPausePlay() {
        // do nothing
    }

    @Override
    public void onStopPlay() {
        // do nothing
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() == null) {
            return;
        }
        Intent intent = getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        // A missing extra yields -1, which refreshSelection treats as the any type and
        // setDetectionType rejects with an error log.
        alarmType = intent.getIntExtra("extra_alarm_type", -1);
        // The looked-up CameraInfo holds the CameraProperties whose pet config this screen reads
        // and edits in place.
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        device = (BaseDevice2) IotDeviceFactory.createDevice(cameraInfo);

        // Only onStartPlay does work here; it shows loadingView, so onSeekEnd must already have
        // found the views.
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // Fills the view fields that the click handler and the capacity callback use.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        anyView = findViewById(R.id.view_any);
        catView = findViewById(R.id.view_cat);
        dogView = findViewById(R.id.view_dog);
        loadingView = findViewById(R.id.view_loading);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_pet_detect_type);
        // getData starts the capacity request at once, so the layout must be set before it.
        getData();
    }
}
