/*
 * Settings screen for one NVR channel device that shows its model, protocol, port, firmware, IP
 * address and serial number, and offers a reboot. onCreate shows the loading view and calls
 * getData. bindDevice stores the device and requests its info, and the rows are then filled from
 * the device's cached state after both success and failure. The reboot button is shown only when
 * info with a positive port has loaded and the user owns the device; a tap asks for confirmation
 * before the command is sent. The info callbacks return early when isStartedState() is false, and
 * the reboot reply returns early when isDestroyed() is true.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceInfo2;
import com.zennetra.picamera.data.store.BaseIpcPropertyValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

public class NVRSubDeviceInfoActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {
    private CameraInfo device;

    private CommonSettingItemView3 modelItem;
    private CommonSettingItemView3 protocolItem;
    private CommonSettingItemView3 portItem;
    private CommonSettingItemView3 firmwareItem;
    private CommonSettingItemView3 ipItem;
    private CommonSettingItemView3 snItem;
    private TextView rebootView;
    private LoadingView loadingView;
    private ConfirmDialog rebootDialog;

    /**
     * Only the NVR's IoT id and the channel are passed, under plain string keys, so whatever reads
     * them must use the same names.
     */
    public static void start(Context context, CameraInfo nvr, int channel) {
        Intent intent = new Intent(context, NVRSubDeviceInfoActivity.class);
        intent.putExtra("extra_iot_id", nvr.getDeviceIotId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    private void updateDeviceInfo(BaseIpcPropertyValue value) {
        boolean visible;
        // A null value at any level, or a port of 0 or below, counts as no info. In that case
        // every row is blanked and reboot is hidden.
        if (value == null || value.getDeviceInfoProperty() == null || value.getDeviceInfoProperty().getValue() == null
                || value.getDeviceInfoProperty().getValue().getPort() <= 0) {
            modelItem.setRightTitle("");
            protocolItem.setRightTitle("");
            portItem.setRightTitle("");
            firmwareItem.setRightTitle("");
            ipItem.setRightTitle("");
            snItem.setRightTitle("");
            visible = false;
        } else {
            DeviceInfo2 info = value.getDeviceInfoProperty().getValue();
            modelItem.setRightTitle(trimModel(info.getModel()));
            protocolItem.setRightTitle(info.getProtocol());
            // Appending to an empty string turns the int port into text.
            portItem.setRightTitle(info.getPort() + "");
            firmwareItem.setRightTitle(extractProtocol(info.getFirmwareVersion()));
            ipItem.setRightTitle(info.getIpAddress());
            snItem.setRightTitle(info.getSerialNumber());
            visible = true;
        }
        updateRebootVisibility(visible);
    }

    private void updateRebootVisibility(boolean visible) {
        // Reboot needs both loaded info and ownership. A null device keeps it hidden, and
        // INVISIBLE keeps its space in the layout.
        boolean allowed = device != null && device.isOwner();
        visible = visible && allowed;
        rebootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Keeps the text before the first dash: "ABC-123" gives "ABC" and "-X" gives an empty string.
     * A model with no dash, an empty model or a null model is returned as it is.
     */
    private String trimModel(String model) {
        if (!TextUtils.isEmpty(model)) {
            int index = model.indexOf("-");
            if (index >= 0) {
                return model.substring(0, index);
            }
        }
        return model;
    }

    /**
     * Returns the text between the first two underscores: "V1_2.3_b" has underscores at 2 and 6
     * and gives "2.3". With one underscore, "V1_2" gives "_2" with the underscore included. With
     * no underscore both indexes are -1, so substring(-1) throws and the catch returns the input
     * unchanged.
     */
    private String extractProtocol(String version) {
        if (TextUtils.isEmpty(version)) {
            return version;
        }
        try {
            String protocol = version;
            int index = version.indexOf("_");
            int index2 = version.indexOf("_", index + 1);
            if (index >= 0 && index2 >= 0) {
                protocol = version.substring(index + 1, index2);
            } else if (index2 < 0) {
                protocol = version.substring(index);
            }
            return protocol;
        } catch (Exception e) {
            e.printStackTrace();
            return version;
        }
    }

    private void loadDeviceInfo() {
        loadingView.setVisibility(View.VISIBLE);
        // Both outcomes hide the loading view and refill the rows from device.getDeviceState().
        // That state must be a BaseIpcPropertyValue for the cast to succeed.
        DevicePropertyManager.getInstance().requestDeviceInfo(device, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                // A reply that arrives after the screen has left the started state is dropped
                // without touching any views.
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                updateDeviceInfo((BaseIpcPropertyValue) device.getDeviceState());
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                // A failure still refreshes the rows, so any state already cached on the device is
                // shown after the toast.
                ToastUtils.show(getString(R.string.request_fail));
                updateDeviceInfo((BaseIpcPropertyValue) device.getDeviceState());
            }
        });
    }

    @Override
    protected void bindDevice(CameraInfo nvr) {
        // A device with the same IoT id as the current one does not trigger a new request. The
        // first call always goes through because device starts as null.
        if (device != null && TextUtils.equals(nvr.getDeviceIotId(), device.getDeviceIotId())) {
            Logger.debug(TAG, "current is select");
            return;
        }
        this.device = nvr;
        loadDeviceInfo();
    }

    @Override
    protected void onSubDevicesLoaded() {

    }

    /**
     * Sends the reboot command and toasts the result. Non-CommonDevice types do
     * nothing and show no loading.
     */
    protected void rebootDevice() {
        IotDevice iotDevice = IotDeviceFactory.createDevice(device);
        if (iotDevice instanceof CommonDevice) {
            loadingView.setVisibility(View.VISIBLE);
            ((CommonDevice) iotDevice).reboot(new ResultCommand() {
                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    Logger.info(TAG, "rebootDevice:" + response);
                    // A reply that arrives after the activity is destroyed is logged but changes
                    // no views.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    String toast = "";
                    // Only code 200 with the device's own success counts as success. A null
                    // response, any other code or a device error is reported as a reboot failure.
                    if (response != null && response.getCode() == 200 && response.getData() != null && response.getData().isSuccess()) {
                        toast = getString(R.string.reboot_success);
                    } else {
                        Logger.error(TAG, "jco device reboot failure.");
                        toast = getString(R.string.reboot_fail);
                    }
                    ToastUtils.show(toast);
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });

        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        modelItem = findViewById(R.id.view_model);
        protocolItem = findViewById(R.id.view_protocol);
        portItem = findViewById(R.id.view_port);
        firmwareItem = findViewById(R.id.view_firmware_version);
        ipItem = findViewById(R.id.view_ip_address);
        snItem = findViewById(R.id.view_sn);
        loadingView = findViewById(R.id.view_loading);
        rebootView = findViewById(R.id.view_reboot);
        // The activity itself is the click listener, and onClick dispatches by view id.
        rebootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_reboot) {
            showRebootDialog();
        }
    }

    private void showRebootDialog() {
        // The dialog is built once and reused on later taps. Its onShow callback dismisses the
        // dialog and sends the reboot, while onDismiss only dismisses it.
        if (rebootDialog == null) {
            rebootDialog = new ConfirmDialog();
            rebootDialog.setTitle(getString(R.string.reminder))
                    .setHintText(getString(R.string.confirm_reboot_device))
                    .setConfirmText(getString(R.string.confirm))
                    .setCancelText(getString(R.string.cancel))
                    .setGravity(Gravity.CENTER);
            rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onShow(BaseDialogFragment baseDialogFragment) {
                    baseDialogFragment.dismiss();
                    rebootDevice();
                }

                @Override
                public void onDismiss(BaseDialogFragment baseDialogFragment) {
                    baseDialogFragment.dismiss();
                }
            });
        }
        rebootDialog.showDialog(getSupportFragmentManager(), R.id.dialog_fragment, "reboot");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_sub_device_info);
        // loadingView is found in initUI, so initUI must already have run by this point or this
        // call fails on null.
        loadingView.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void onSubDevicesFailed() {
        // Hides the loading that onCreate showed and reports that the channel info could not be
        // loaded.
        loadingView.setVisibility(View.GONE);
        ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
    }
}
