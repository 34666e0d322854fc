package com.zennetra.picamera.home.tabcamera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.device.ChangeRecord;
import com.zennetra.picamera.event.DeviceEventManager;
import com.zennetra.picamera.device.DeviceStatus;
import com.zennetra.picamera.callback.DataChangeListener;
import com.zennetra.picamera.callback.ResultListener;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DevicePropertyUtil;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.PicameraUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.view.ToastUtils;

/**
 * Card for one camera in the home list. Each bound CameraInfo gets status, property and device
 * listeners keyed by its iotId, and rebinding moves them to the new camera.
 */
public class CameraItemView2 extends ConstraintLayout implements View.OnClickListener, CameraCallback, TabCameraView,
        ResultListener, DataChangeListener, DevicePropertyManager.DeviceListener {
    private static final String TAG = CameraItemView2.class.getSimpleName();
    public static final String COVER_URL = "file:///android_asset/cover/home_indow_photos02.jpg";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private TextView titleText = null;
    private CameraOfflineItemView offlineView = null;
    private TextView messageText = null;
    private ImageView messageRedDot = null;
    private TextView settingText = null;
    private ImageView settingRedDot = null;
    private CameraInfo cameraInfo = null;
    private IotDevice device;
    private SimplePlayView playView;

    public CameraItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_camera_item_view2, this);
        titleText = findViewById(R.id.view_title_text);
        offlineView = findViewById(R.id.view_offline_view);
        playView = findViewById(R.id.view_simple_play);
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads cameraInfo at click time, so the camera opened is whichever was bound
                // last.
                CameraActivity.launch(getContext(), cameraInfo);
            }
        });

        messageText = findViewById(R.id.view_message);
        messageText.setOnClickListener(this);
        messageRedDot = findViewById(R.id.view_message_red_dot);
        messageRedDot.setOnClickListener(this);

        settingText = findViewById(R.id.view_setting);
        settingText.setOnClickListener(this);
        settingRedDot = findViewById(R.id.view_setting_red_dot);
        settingRedDot.setOnClickListener(this);

        offlineView.setOnWatchHelpButtonClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onWatchHelpClick();
            }
        });

        Resources res = context.getResources();

        int dimen = res.getDimensionPixelOffset(R.dimen.lazydimen_20);
        setPadding(dimen, dimen, 0, dimen);
        setBackground(res.getDrawable(R.drawable.home_camera_item_view_bg_default));

        // Full width with equal side margins. Padding set above leaves the right edge at 0.
        MarginLayoutParams layoutparam = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
        layoutparam.leftMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        layoutparam.rightMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(layoutparam);
    }

    /**
     * Needs cameraInfo to be bound. An offline device shows the offline help. An online device
     * reporting status 2 gets a power request. Any other online status does nothing.
     */
    private void onWatchHelpClick() {
        if(cameraInfo.isDeviceOnline()){
            // online device reporting status 2 gets a power-on request
            if(cameraInfo.getDeviceStatus() == 2){
                // Power control exists only on DeviceProperties devices. Others are logged and
                // ignored.
                if(!(device instanceof DeviceProperties)){
                    Logger.info(TAG, "onImageFlipClick() device not skyworth");
                    return;
                }
                DeviceProperties deviceProperty = (DeviceProperties) device;
                if(deviceProperty != null){
                    deviceProperty.setPowerControl(1, 1, new BasePanelCallback() {
                        @Override
                        public void deliverResult(@NonNull PanelResponse response) {
                            if(response.isSuccess()){
                                ToastUtils.show(getContext().getString(R.string.startup_success));
                                // Uses the display name current when the response arrives, which
                                // may differ from the one clicked if the card was rebound
                                // meanwhile.
                                ActionLogger.record(String.format(getContext().getString(R.string.log_device_on), cameraInfo.getDisplayName()));
                            }else{
                                ToastUtils.show(getContext().getString(R.string.startup_failed));
                            }
                        }

                        @Override
                        public boolean isSuccessOnly() {
                            return true;
                        }
                    });
                }
            }
        }else{
            offlineView.showOfflineHelp(cameraInfo);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(TAG, "onAttachedToWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
    }

    /**
     * A null camera means nothing was bound yet, so there is nothing to remove.
     */
    private void unregisterListeners(CameraInfo cameraInfo) {
        if(cameraInfo == null){
            return;
        }
        DeviceEventManager.getInstance().removeStatusListener(cameraInfo.getDeviceIotId(), this);
        DeviceEventManager.getInstance().removePropertyListener(cameraInfo.getDeviceIotId(), "DeviceStatus", this);
        DevicePropertyManager.getInstance().removeDeviceListener(this);
    }

    public CameraInfo getCameraInfo(){
        return cameraInfo;
    }

    public void setMessageUnread(boolean hasNew){
    }
    /**
     * Requires a bound camera. INVISIBLE rather than GONE keeps the dot's space, so the label does
     * not shift when the dot toggles.
     */
    public void updateMessageRedDot(){
        boolean hasNew = MessageUnreadCounter.getInstance().getCount(cameraInfo.getDeviceIotId()) > 0;
        messageRedDot.setVisibility(hasNew ? VISIBLE : INVISIBLE);
    }
    public void updateTitle(){
        titleText.setText(cameraInfo.getDisplayName());
    }
    public void setSettingUnread(boolean hasNew){
    }

    /**
     * Same layout rule as the message dot. The dot shows only when an upgrade is reported for this
     * iotId.
     */
    public void updateSettingRedDot(){
        boolean hasNew = UpdateManager.getInstance().isUpgradeAvailable(cameraInfo.getDeviceIotId());
        settingRedDot.setVisibility(hasNew ? VISIBLE : INVISIBLE);
    }

    /**
     * Listeners for the previous camera must be removed before the field is replaced. Otherwise
     * events for the old iotId keep reaching this view and redraw it with the new camera. Passing
     * the same camera again removes and re-adds its listeners. The argument must not be null
     * because its name is read right away.
     */
    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        unregisterListeners(this.cameraInfo);
        this.cameraInfo = cameraInfo;

        Logger.debug(TAG, "setData:" + cameraInfo.getDisplayName());

        device = IotDeviceFactory.createDevice(cameraInfo);
        DevicePropertyManager.getInstance().addDeviceListener(cameraInfo, this);
        DeviceEventManager.getInstance().addStatusListener(cameraInfo.getDeviceIotId(), this);
        DeviceEventManager.getInstance().addPropertyListener(cameraInfo.getDeviceIotId(), "DeviceStatus", this);
        updateTitle();
        offlineView.bindCameraInfo(cameraInfo);
        changeViewStatus();
        updateMessageRedDot();
        updateSettingRedDot();
        playView.setCameraInfo(cameraInfo);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.view_message:
            case R.id.view_message_red_dot:
                Context context = getContext();
                if(context instanceof Activity){
                    // This activity finishes after the launch, so the message screen replaces it
                    // rather than stacking on top.
                    HomeActivity.launchForMessage(getContext(), cameraInfo);
                    ((Activity) context).finish();
                }
                break;
            case R.id.view_setting:
            case R.id.view_setting_red_dot:
                context = getContext();
                if(context instanceof Activity){
                    PicameraUtils.openDeviceSettings((Activity) context, cameraInfo);
                }
                break;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Any status event rebinds the whole card with its current camera, re-running registration and
     * all refreshes. This is skipped while the activity is not started.
     */
    @Override
    public void onResult(@NonNull String iotId, @NonNull DeviceStatus status) {
        Logger.info(TAG, "onThingStatusChanged: iotId:" + iotId);
        if(PicameraUtils.isActivityStarted(getContext())){
            setCameraInfo(cameraInfo);
        }
    }


    /**
     * Only the DeviceStatus property affects this card. Other property names are logged and
     * dropped.
     */
    @Override
    public void onValueChanged(@NonNull String productKey, @NonNull String propertyName, @NonNull ChangeRecord changeRecord,
                                         @Nullable Object oldData, @NonNull Object newData) {
        Log.d(TAG, "onThingPropertiesChanged: " + propertyName);
        if(PicameraUtils.isActivityStarted(getContext())){
            if(TextUtils.equals(propertyName, "DeviceStatus")){
                changeViewStatus();
            }
        }
    }

    /**
     * The payload must be CameraProperties, and the iotId must match the bound camera, so updates
     * for other devices are dropped. The status read here is only logged, because the refresh
     * below reads cameraInfo.
     */
    @Override
    public void onDevicePropertyUpdate(@NonNull String productKey, @NonNull String deviceIotId, @NonNull BasePropertyValue data) {
        Logger.debug(TAG, "onDevicePropertyUpdate: productKey = " + productKey + "，iotId = " + deviceIotId);
        if (!DevicePropertyUtil.isCameraProperties(data)) {
            DeviceLogger.logUnexpectedProperty(TAG, data, "onDevicePropertyUpdate iotId:" + deviceIotId);
            return;
        }
        CameraProperties deviceInfo = (CameraProperties) data;
        if(PicameraUtils.isActivityStarted(getContext())){
            if(cameraInfo != null &&
                    TextUtils.equals(deviceIotId, cameraInfo.getDeviceIotId()) &&
                    deviceInfo.getDeviceStatus() != null){
                int deviceStatus = deviceInfo.getDeviceStatus().getValue();
                Logger.debug(TAG, "onDevicePropertyUpdate: nickname:" + cameraInfo.getDisplayName() +
                        " deviceStatus = " + deviceStatus + " cameraInfo.deviceStatus:" + cameraInfo.getDeviceStatus());
                changeViewStatus();
                updateTitle();
            }
        }
    }

    /**
     * Requires a bound camera. The online flag is only logged, and offlineView decides what to
     * show from cameraInfo.
     */
    public void changeViewStatus() {
        boolean isOnline = cameraInfo.isDeviceOnline();
        Logger.info(TAG, String.format("changeViewStatus: nickname:%s, isOnline:%s, deviceStatus:%s",
                cameraInfo.getDisplayName(), isOnline, cameraInfo.getDeviceStatus()));
        offlineView.updateStatus(cameraInfo);
    }

    @Override
    public void onCameraStart() {
        playView.onCameraStart();
    }

    @Override
    public void onCameraRefresh() {
        playView.onCameraRefresh();
    }

    @Override
    public void onCameraStop() {
        playView.onCameraStop();
    }

    // TabCameraView: the list adapters pass partial refreshes on through these calls.
    @Override
    public void setData(CameraInfo cameraInfo) {
        setCameraInfo(cameraInfo);
    }

    @Override
    public void onResume() {
        updateTitle();
    }

    @Override
    public void refresh() {
        changeViewStatus();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onPause() {
        updateMessageRedDot();
    }

    @Override
    public void onDestroy() {
        updateSettingRedDot();
    }
}
