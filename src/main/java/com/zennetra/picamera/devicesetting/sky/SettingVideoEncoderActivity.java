/*
 * Edits the video encoder settings of a camera's two streams, main and sub, each on its own tab
 * fragment. On create it finds the device from the intent's IoT id, builds its controller and
 * fetches the device properties. On success it first builds the capability ranges for each stream,
 * then pushes the current configs and ranges into both fragments. Save checks fps, bps and gop
 * against those ranges, while set-default skips the check; both read the fragments, set the
 * default flag, send a two-element JSON array and, once the device accepts, wait 1.5 seconds and
 * fetch again so the tabs show what the device applied. Index 0 is always the main stream and
 * index 1 the sub stream, in the device data, the fragments and the tabs.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.encode.EncodeCapability;
import com.zennetra.picamera.bean.VideoEncodeConfig;
import com.zennetra.picamera.bean.VideoEncodeStrings;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingVideoEncoderActivity extends BaseActivity implements View.OnClickListener, MessageHandler.HandlerCallback {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;
    private StreamSettingFragment mainStreamFragment;
    private StreamSettingFragment subStreamFragment;

    private TextView saveButton;
    private TextView setDefaultButton;
    private LoadingView loadingView;

    /**
     * Configs from the last device read. They are kept from an earlier read when a later read has
     * no valid video value, and at least two entries must be present before saving.
     */
    private VideoEncodeConfig[] streamOptions; // all options from the device side
    private CameraInfo device;
    private DeviceProperties deviceController;

    /**
     * In the code here it is used only to delay the re-read after a save.
     */
    private MessageHandler handler = new MessageHandler(this);

    /**
     * Allowed ranges for each stream. Both stay null until a fetch returns valid option strings,
     * and until then set-default stays disabled.
     */
    private EncodeCapability mainEncoderOptions;
    private EncodeCapability subEncoderOptions;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingVideoEncoderActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Inclusive range test whose arguments come in the order value, max, min. With fps 25 and a
     * range of 1 to 30 it passes; 31 or 0 fail.
     */
    private boolean isInRange(int x, int max, int min) {
        return (x <= max && x >= min);
    }

    /**
     * The streamOptions check only shows that device data was loaded; the values sent are read
     * from the fragments, not taken from streamOptions.
     */
    private void saveOptions(boolean isDefault) {
        if (streamOptions == null || streamOptions.length < 2) {
            ToastUtils.show(getString(R.string.save_failed_no_data));
            return;
        }

        // 从UI读取
        VideoEncodeConfig saveItems[] = new VideoEncodeConfig[2];
        saveItems[0] = mainStreamFragment.readEncodeConfig();
        saveItems[1] = subStreamFragment.readEncodeConfig();

        // Both streams always carry the same flag: 1 for the set-default button and 0 for save.
        if (isDefault) {
            saveItems[0].setDefaultValue(1);
            saveItems[1].setDefaultValue(1);
        } else {
            saveItems[0].setDefaultValue(0);
            saveItems[1].setDefaultValue(0);
        }

        Gson gson = new Gson();
        // Gson turns the two configs into an array of objects, main first.
        JsonElement element = gson.toJsonTree(saveItems);
        JsonArray jsonArray = element.getAsJsonArray();

        loadingView.setVisibility(View.VISIBLE);

        deviceController.setVideoSettings(jsonArray, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                // A reply that arrives after the screen is destroyed is ignored, so no views are
                // touched and no re-read is scheduled.
                if (!isDestroyed()) {
                    if (response.isSuccess() && response.getCode() == 200) {
                        // Loading stays visible through the 1500 ms wait and the fetch that
                        // follows, which hides it.
                        loadingView.setVisibility(View.VISIBLE);

                        //延迟一段时间后，再读取设备设置
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchDeviceProperties();
                            }
                        }, 1500);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }

            @Override
            public boolean isSuccessOnly() {
                return true;
            }
        });
    }

    /**
     * Each fetch refreshes the value returned by device.getPropertyValue(); the two helpers called
     * on success read that cached value, so they run only after a successful fetch.
     */
    private void fetchDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);

        DevicePropertyManager.getInstance().fetchProperties(device, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);

                // Order matters here: applyEncoderOptions returns early unless loadStreamSettings
                // has already built both capability objects.
                loadStreamSettings();

                applyEncoderOptions();
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");

                if (isDestroyed()) {
                    return;
                }

                ToastUtils.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Pushes the device's current config and allowed ranges into each fragment. Set-default is
     * enabled as soon as both capabilities exist, even if the video configs then turn out to be
     * missing.
     */
    private void applyEncoderOptions(){
        if(mainEncoderOptions == null || subEncoderOptions == null){
            Logger.debug(TAG, "encoderOptions, mainEncoderOptions:" + mainEncoderOptions + " ,subEncoderOptions:" + subEncoderOptions);

            return;
        }

        setDefaultButton.setEnabled(true);

        CameraProperties propertyValue = (CameraProperties )device.getPropertyValue();
        if(propertyValue.getVideo() != null && propertyValue.getVideo().isValid()) {
            streamOptions = propertyValue.getVideo().getValue();
        }

        // With fewer than two configs, the fragments keep whatever they already showed.
        if (streamOptions == null || streamOptions.length < 2) {
            return;
        }

        mainStreamFragment.setEncodeConfig(streamOptions[0]);
        mainStreamFragment.setRangeInfo(mainEncoderOptions);

        subStreamFragment.setEncodeConfig(streamOptions[1]);
        subStreamFragment.setRangeInfo(subEncoderOptions);
    }


    /**
     * Builds one EncodeCapability per stream from the device's option strings. If the option value
     * is invalid or has fewer than two entries, the earlier capabilities are kept.
     */
    private void loadStreamSettings() {
        CameraProperties propertyValue = (CameraProperties )device.getPropertyValue();

        if (propertyValue.getVideoOption() != null && propertyValue.getVideoOption().isValid()) {
            VideoEncodeStrings[] strings = propertyValue.getVideoOption().getValue();

            if (strings != null && strings.length >= 2) {
                mainEncoderOptions = new EncodeCapability(strings[0]);
                subEncoderOptions = new EncodeCapability(strings[1]);
            }
        }
    }

    /**
     * Creates the two fragments and keeps references to them. setupViewPager must run before any
     * fetch result tries to fill them.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();

        mainStreamFragment = new StreamSettingFragment();
        subStreamFragment = new StreamSettingFragment();

        fragments.add(mainStreamFragment);
        fragments.add(subStreamFragment);
        return fragments;
    }

    private List<String> createTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.main_stream));
        titles.add(getString(R.string.sub_stream));
        return titles;
    }

    private void setupViewPager() {
        // Titles and fragments are both built main then sub, so each tab label lines up with its
        // fragment.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), createTabTitles(), createFragments());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Checks the main stream first and then the sub stream, stopping at the first value out of
     * range. Each range failure shows a toast naming the stream and the parameter. A missing
     * config or range fails with only a log entry.
     */
    private boolean validateOptions() {
        VideoEncodeConfig mainItem = mainStreamFragment.readEncodeConfig();
        EncodeCapability mainOption = mainStreamFragment.getRangeInfo();

        if (mainOption == null || mainItem == null) {
            Logger.info(TAG, "mainOption OR mainEncoder is null");
            return false;
        }

        if (!isInRange(mainItem.getFps(), mainOption.getFpsRange().getMax(), mainOption.getFpsRange().getMin())) {
            ToastUtils.show(getString(R.string.main_stream) + getString(R.string.fps_param_error));
            return false;
        }

        // For example, a main bps of 4096 against a range of 256 to 2048 returns false here,
        // before gop or the sub stream are checked.
        if (!isInRange(mainItem.getBps(), mainOption.getBpsRange().getMax(), mainOption.getBpsRange().getMin())) {
            ToastUtils.show(getString(R.string.main_stream) + getString(R.string.bps_param_error));
            return false;
        }

        if (!isInRange(mainItem.getGop(), mainOption.getGopRange().getMax(), mainOption.getGopRange().getMin())) {
            ToastUtils.show(getString(R.string.main_stream) + getString(R.string.gop_param_error));
            return false;
        }

        VideoEncodeConfig subItem = subStreamFragment.readEncodeConfig();
        EncodeCapability subOption = subStreamFragment.getRangeInfo();
        if (subOption == null || subItem == null) {
            Logger.info(TAG, "mainOption OR mainEncoder is null");
            return false;
        }

        if (!isInRange(subItem.getFps(), subOption.getFpsRange().getMax(), subOption.getFpsRange().getMin())) {
            ToastUtils.show(getString(R.string.sub_stream) + getString(R.string.fps_param_error));
            return false;
        }

        if (!isInRange(subItem.getBps(), subOption.getBpsRange().getMax(), subOption.getBpsRange().getMin())) {
            ToastUtils.show(getString(R.string.sub_stream) + getString(R.string.bps_param_error));
            return false;
        }

        if (!isInRange(subItem.getGop(), subOption.getGopRange().getMax(), subOption.getGopRange().getMin())) {
            ToastUtils.show(getString(R.string.sub_stream) + getString(R.string.gop_param_error));
            return false;
        }

        return true;
    }

    @Override
    protected void getData() {
        super.getData();
        if (this.getIntent() != null) {
            String deviceIotId = this.getIntent().getStringExtra("extra_iot_id");
            Logger.info(TAG, "deviceId: " + deviceIotId);

            device = App.getInstance().getDeviceStore().getDevice(deviceIotId);
            // The cast expects the factory to give a DeviceProperties for this device; saving
            // calls setVideoSettings on it.
            deviceController = (DeviceProperties) IotDeviceFactory.createDevice(device);
        }

        // This first fetch fills both tabs; after that, each accepted save triggers another fetch.
        fetchDeviceProperties();
    }

    @Override
    protected void initUI() {
        saveButton = findViewById(R.id.view_save);
        tabLayout = findViewById(R.id.view_tab);
        viewPager = findViewById(R.id.view_fragment_container);
        loadingView = findViewById(R.id.view_loading);
        setDefaultButton = findViewById(R.id.view_set_default);
        // Disabled until both capabilities are loaded, so nothing can be sent before the device's
        // ranges are known.
        setDefaultButton.setEnabled(false);

        saveButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);

        setupViewPager();
    }

    @Override
    public void handleMessage(@NonNull Message msg) {

    }

    /**
     * 编码器改变
     */
    public void applyStreamValue(String encoder) {
        // Both streams receive the same encoder name.
        mainStreamFragment.setEncoder(encoder);
        subStreamFragment.setEncoder(encoder);
    }

    @Override
    public void onClick(View v) {
        boolean setDefault = false;

        switch (v.getId()) {
            case R.id.view_set_default:
                setDefault = true;
                break;

            case R.id.view_save:
                setDefault = false;

                // Only save is validated. Set-default sends whatever the fragments currently hold,
                // with the flag set to 1.
                if (!validateOptions()) {
                    return;
                }

                break;

            // Clicks from any other view do nothing.
            default:
                return;
        }

        saveOptions(setDefault);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video_setting);

        getData();
    }

}
