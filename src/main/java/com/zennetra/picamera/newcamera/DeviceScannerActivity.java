/*
 * Screen that searches for nearby devices not yet on the user's account, lists them, and binds the
 * one the user picks. Discovery starts in onResume and stops in onPause. Each batch found is
 * filtered against the cameras already in the device store and merged into the adapter's list
 * without duplicates. The first time the list gets an entry, the scanner image shrinks toward the
 * top. A bind click sends a bind request. On success the app either opens the naming screen at
 * once or, in test mode, first reloads the device list and sets the new camera's time zone through
 * LoadListener.
 */
package com.zennetra.picamera.newcamera;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.device.DiscoveryTypes;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.cloud.request.DeviceBindRequest;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 发现设备界面
 */
public class DeviceScannerActivity extends BaseActivity implements DeviceListCallback, View.OnClickListener {

    /**
     * LoadListener logs under the same text, so both classes show up under one log filter.
     */
    private static final String TAG = "DiscoveryDeviceActivity";
    /**
     * Package-private so LoadListener can post its follow-up runnables onto this view's message
     * queue.
     */
    RecyclerView deviceList;
    private DeviceScannerAdapter adapter;
    private ImageView scannerImage;
    /**
     * Width of the scanner image, measured just before the shrink animation starts and read by its
     * update listener on every frame.
     */
    private int scannerWidth;
    private LoadingView loadingView;
    private int scanHeight;

    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceScannerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initUI() {
        deviceList = findViewById(R.id.view_device_list);
        adapter = new DeviceScannerAdapter();
        deviceList.setAdapter(adapter);
        scannerImage = findViewById(R.id.view_scanner);
        loadingView = findViewById(R.id.view_loading);
        // The loading overlay's hint is set once here, and bindDevice only toggles the overlay's
        // visibility.
        loadingView.setHint(getString(R.string.on_binding));

        Glide.with(scannerImage).asGif().load(R.drawable.add_equipment_scanner).into(scannerImage);
        FlyAnimator animator = new FlyAnimator();
        // FlyAnimator animates additions over 600 ms. It plays for the notifyItemRangeInserted
        // updates below, not for the full refresh done with notifyDataSetChanged.
        animator.setAddDuration(600);
        deviceList.setItemAnimator(animator);
        deviceList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        deviceList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int id = v.getId();
                if (id != R.id.view_device_name_edit && id != R.id.view_rename) {
                    v.requestFocus();
                }
                // Returning false leaves the event to the list's own scrolling and item handling.
                return false;
            }
        });
        adapter.setItemListener(new DeviceScannerAdapter.BindClickListener() {
            @Override
            public void onBindClick(View v, int position, DeviceBean item) {
                bindDevice(item);
            }
        });
        // The adapter gets the activity's shared disposable container, so any subscriptions it
        // adds there are cleared in onPause.
        adapter.setDisposables(compositeDisposable);
    }

    /**
     * Shows the loading overlay, then sends a bind request built from the clicked device's product
     * key, device name and token. Every callback path hides the overlay again. A response with
     * code 200 carries the new device's iotId as its data. Other codes only show a toast with that
     * code, and a transport failure shows the same toast with -1 as the code.
     */
    private void bindDevice(DeviceBean item) {
        loadingView.setVisibility(View.VISIBLE);
        IoTRequestHelper<DeviceBindRequest> helper = new IoTRequestHelper<>();
        DeviceBindRequest bindRequest = new DeviceBindRequest();
        bindRequest.setProductKey(item.getProductKey());
        bindRequest.setDeviceName(item.getDeviceName());
        bindRequest.setToken(item.getToken());
        helper.setRequestInfo(bindRequest).send(new ResponseCallback<DeviceBindRequest, String>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<String> getDataType() {
                return String.class;
            }

            @Override
            public void onTimeout(ApiRequest<DeviceBindRequest> request) {
                Logger.debug(TAG, "onResponse: Timeout");
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.request_timeout_please_check_your_network));
            }

            @Override
            public void onSuccess3(ApiRequest<DeviceBindRequest> request, IoTResponse2<String> response) {
                loadingView.setVisibility(View.GONE);
                if (response.getCode() == 200) {
                    // In test mode the device list is reloaded first, so the new camera is in the
                    // device store before setTimeZone looks it up, and LoadListener then opens the
                    // naming screen. Otherwise the naming screen opens at once and this screen
                    // finishes.
                    if (PicameraUtils.isTestMode()) {
                        loadDeviceList(response.getData());
                    } else {
                        NamedDeviceActivity.launch(DeviceScannerActivity.this, response.getData());
                        finish();
                    }
                } else {
                    Logger.debug(TAG, "onResponse: " + response.getMessage());
                    ToastUtils.show(getString(R.string.hint_bind_failed, response.getCode()));
                }
            }

            @Override
            public void onFailure2(ApiRequest<DeviceBindRequest> request, Exception e) {
                Logger.debug(TAG, "onFailed: " + e.getMessage());
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.hint_bind_failed, -1));
            }
        });
    }

    /**
     * The listener keeps this activity and the iotId so that its callbacks can set the time zone
     * and launch the naming screen.
     */
    private void loadDeviceList(String iotId) {
        DeviceLoader.getInstance().requestDeviceList(new LoadListener(DeviceScannerActivity.this, iotId));
    }

    /**
     * Package-private so LoadListener can call it. Pushes the region's time zone to the newly
     * bound camera and blocks the calling thread until the device answers. It returns early and
     * sends nothing when the camera is not in the device store, the factory gives no device, the
     * device is not a DeviceProperties, or getTimeZone finds no zone. The one-count latch is
     * released in deliverResult whatever the response holds. An interrupt while waiting is
     * printed, and the method returns without the answer.
     */
    final void setTimeZone(String iotId) {
        Logger.debug(TAG, "setTimeZone:" + iotId);
        CameraInfo camera = App.getInstance().getDeviceStore().getCamera(iotId);
        if (camera == null) {
            Logger.warn(TAG, "camera is null:" + iotId);
            return;
        }
        IotDevice iotDevice = IotDeviceFactory.createDevice(camera);
        if (iotDevice == null) {
            Logger.warn(TAG, "iotDevice is null");
            return;
        }
        if (iotDevice instanceof DeviceProperties) {
            LocalTimeZone timeZone = getTimeZone();
            if (timeZone == null) {
                return;
            }
            DeviceProperties deviceProperties = (DeviceProperties) iotDevice;
            final CountDownLatch latch = new CountDownLatch(1);
            deviceProperties.setTimeZone(timeZone, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return false;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "set timezone:" + response);
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the zone only from the first entry of the region's time zone list: its id, localized
     * name, offset and remark become the zone id, zone name, offset and offset name. A null or
     * empty list is logged and yields null.
     */
    private LocalTimeZone getTimeZone() {
        List<com.zennetra.picamera.login.model.LocalTimeZone2> timezoneList = App.getInstance().getRegionInfo().getTimeZoneList();
        LocalTimeZone timeZone = null;
        if (timezoneList == null || timezoneList.isEmpty()) {
            Logger.error(TAG, "timezone list is empty!");
        } else {
            timeZone = new LocalTimeZone();
            timeZone.setZoneId(timezoneList.get(0).getId());
            timeZone.setZoneName(timezoneList.get(0).getLocalizedName());
            timeZone.setOffset(timezoneList.get(0).getOffset());
            timeZone.setOffsetName(timezoneList.get(0).getRemark());
        }
        Logger.debug(TAG, "timeZone:" + timeZone);
        return timeZone;
    }

    @Override
    public void onFailure(String message) {
        Logger.debug(TAG, "showToast: " + message);
    }

    @Override
    public void onDevicesFound(List<DeviceBean> devices) {

    }

    @Override
    public void onDevicesUpdated(List<DeviceBean> devices) {
        Logger.debug(TAG, "onFilterUnbindDeviceComplete: " + JSON.toJSONString(devices));
        List<DeviceBean> deviceBeans = adapter.getDevices();
        int start = deviceBeans.size();
        int count = 0;
        for (DeviceBean deviceBean : devices) {
            if (!deviceBeans.contains(deviceBean)) {
                deviceBeans.add(deviceBean);
                count++;
            }
        }

        // The shrink runs only when the list was empty and gained at least one item. The animated
        // value runs from 0.5 down to 0. The size is min + (scannerWidth - min) * 2 * value, which
        // starts at the measured width and ends at min, while the vertical bias moves from centred
        // (0.5) to the top (0). Example with scannerWidth 600 and min 200: at value 0.25 the image
        // is 200 + 400 * 2 * 0.25 = 400 px square.
        if (start == 0 && count > 0) {
            scannerWidth = scannerImage.getWidth();
            // min comes from a dimension resource, so it scales with screen density.
            final int min = getResources().getDimensionPixelOffset(R.dimen.lazydimen_206);
            ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 0f);
            animator.setDuration(600);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scannerImage.getLayoutParams();
                    params.width = (int) (min + (scannerWidth - min) * 2 * value);
                    params.height = (int) (min + (scannerWidth - min) * 2 * value);
                    params.verticalBias = value;
                    scannerImage.setLayoutParams(params);
                }
            });
            animator.start();
        }
        adapter.notifyItemRangeInserted(start, count);
    }

    @Override
    public void onClick(View v) {
        // The complete button opens the home screen with its camera flag set to true, and this
        // screen is not finished here.
        if (v.getId() == R.id.view_complete) {
            HomeActivity.launchWithCamera(this, true);
        }
    }

    @Override
    protected void onResume() {
        // Starts discovery each time the screen comes to the front, paired with stopDiscovery in
        // onPause. On API level 31 (S) and later it first asks for the Bluetooth scan permission
        // and goes on only when the helper returns 0. Below that level requestCode stays 0, so
        // discovery always starts.
        super.onResume();
        int requestCode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestCode = PermissionUtils.requestPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            Logger.info(TAG, "startDiscoveryDevice requestCode:" + requestCode);
        }
        Logger.info(TAG, "startDiscoveryDevice:" + requestCode);
        if (requestCode == 0) {
            EnumSet<DiscoveryType> discoveryTypes = DiscoveryTypes.defaultTypes();
            // The list is emptied and fully refreshed before each new discovery, so devices from
            // an earlier session do not linger. The next batch that adds items makes the list go
            // from empty to non-empty and triggers the shrink again.
            adapter.getDevices().clear();
            adapter.notifyDataSetChanged();

            LocalDeviceMgr.getInstance().startDiscovery(this, discoveryTypes, null, new IDeviceDiscoveryListener() {
                @Override
                public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                    Logger.debug(TAG, "onDeviceFound: " + JSON.toJSONString(list));
                    List<DeviceBean> unboundDevices = new ArrayList<>();
                    for (DeviceInfo device : list) {
                        if (!isDeviceBound(device)) {
                            unboundDevices.add(new DeviceBean(device));
                        }
                    }
                    if (unboundDevices.isEmpty()) {
                        Logger.info(TAG, "after filter binded device, found list is empty");
                        return;
                    }

                    List<DeviceBean> deviceBeans = adapter.getDevices();
                    int start = deviceBeans.size();
                    int count = 0;
                    for (DeviceBean deviceBean : unboundDevices) {
                        if (!deviceBeans.contains(deviceBean)) {
                            deviceBeans.add(deviceBean);
                            count++;
                        }
                    }

                    if (start == 0 && count > 0) {
                        scannerWidth = scannerImage.getWidth();
                        final int min = getResources().getDimensionPixelOffset(R.dimen.lazydimen_206);
                        ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 0f);
                        animator.setDuration(600);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scannerImage.getLayoutParams();
                                params.width = (int) (min + (scannerWidth - min) * 2 * value);
                                params.height = (int) (min + (scannerWidth - min) * 2 * value);
                                params.verticalBias = value;
                                scannerImage.setLayoutParams(params);
                            }
                        });
                        animator.start();
                    }
                    adapter.notifyItemRangeInserted(start, count);
                }
            });
        }
    }

    /**
     * A device counts as bound when some camera in the device store has both the same product key
     * and the same device name, and TextUtils.equals treats two nulls as equal. A null or empty
     * store means no device is bound.
     */
    private boolean isDeviceBound(DeviceInfo device) {
        List<CameraInfo> cameras = App.getInstance().getDeviceStore().getCameras();
        if (cameras == null || cameras.isEmpty()) {
            return false;
        } else {
            for (CameraInfo camera : cameras) {
                if (TextUtils.equals(device.productKey, camera.getProductKey()) &&
                        TextUtils.equals(device.deviceName, camera.getDeviceName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // clear disposes the current subscriptions but leaves the container usable on the next
        // resume. Discovery stops here and restarts in onResume.
        super.onPause();
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        LocalDeviceMgr.getInstance().stopDiscovery();
    }
}
