/*
 * Screen for editing the main- and sub-stream video encoder settings of one NVR channel. The base
 * class supplies the channel through bindDevice. Switching channel clears the encoder state and
 * builds a new CommonDevice, then loadEncoderData reads the allowed ranges from a bundled JSON
 * asset off the main thread and requests the channel's current config. Two StreamSettingFragment
 * tabs receive the config and ranges. Save checks each stream's fps, bps and gop against those
 * ranges, sends both configs, and on success reads the config back from the device.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.encode.EncodeCapability;
import com.zennetra.picamera.bean.encoder.EncoderOptionsResponse;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.jcp.bean.DevVecConfig;
import com.zennetra.picamera.jcp.bean.EncoderConfig;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class NvrVideoSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {

    /**
     * The currently bound channel; null until the first bindDevice.
     */
    private CameraInfo cameraInfo;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView saveButton;
    private TextView syncAllButton;
    private TextView setDefaultButton;
    private StreamSettingFragment mainStreamFragment;
    private StreamSettingFragment subStreamFragment;
    private ViewPagerAdapter pagerAdapter;
    private LoadingView loadingView;

    /**
     * Last config read from the device for each stream. Both are null until a successful read and
     * are reset on every channel switch, and while either is null saving is refused.
     */
    private EncoderConfig mainEncoder;
    private EncoderConfig subEncoder;
    /**
     * Ranges parsed from the bundled asset. They are kept across channel switches, so the asset is
     * read again only while a previous read left one of them null.
     */
    private EncodeCapability mainStreamOptions;
    private EncodeCapability subStreamOptions;
    /**
     * Replaced on each channel switch; requestVideoConfig compares against it to drop replies for
     * an old channel.
     */
    private CommonDevice commonDevice;

    public static void start(Context context, CameraInfo cameraInfo, int channel) {
        Intent intent = new Intent(context, NvrVideoSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    /**
     * Inclusive at both ends, and max comes before min. For example isInRange(25, 30, 1) is true
     * and isInRange(31, 30, 1) is false.
     */
    private boolean isInRange(int value, int max, int min) {
        return value <= max && value >= min;
    }

    private void requestVideoConfig() {
        loadingView.setVisibility(View.VISIBLE);
        // Captures the device at request time so the reply can be matched against the device that
        // is current when it arrives.
        final CommonDevice requestDevice = commonDevice;
        commonDevice.getDevVecConfig(new ObjectPanelCallback<DevVecConfig>() {
            @Override
            public Class<DevVecConfig> getDataClass() {
                return DevVecConfig.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<DevVecConfig> response) {
                // The callback can arrive after the screen is gone; touching the views then is
                // skipped. A reply for a channel that is no longer selected is ignored.
                if (isDestroyed() || requestDevice != commonDevice) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                Logger.debug(TAG, "response:" + response);
                Logger.debug(TAG, "response.getData():" + response.getData());
                // The request counts as successful only when the response succeeds and carries
                // data. On failure the encoders keep what they held, which is null right after a
                // channel switch, so saving stays blocked.
                if (response.isSuccess() && response.getData() != null) {
                    mainEncoder = response.getData().getMainEncoder();
                    subEncoder = response.getData().getSubEncoder();
                    applyEncoderToFragments();
                    // The default button stays disabled until a config has been read for this
                    // channel.
                    setDefaultButton.setEnabled(true);
                } else {
                    ToastUtils.show(getString(R.string.request_fail));
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * When either range set is missing, the asset is parsed on the io scheduler and the device
     * config is requested only if both parsed. Otherwise the config is requested straight away.
     */
    private void loadEncoderData() {
        if (mainStreamOptions == null || subStreamOptions == null) {
            loadingView.setVisibility(View.VISIBLE);

            // Read the default encoder options off the main thread
            Single.create((SingleOnSubscribe<Boolean>) emitter -> {
                        loadDefaultEncoderOptions();
                        // An IOException is swallowed inside loadDefaultEncoderOptions, so a
                        // missing asset emits false. Malformed JSON, or fewer than two option
                        // entries, throws instead, and Single.create routes that to the error
                        // consumer below.
                        emitter.onSuccess(mainStreamOptions != null && subStreamOptions != null);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            loadingView.setVisibility(View.GONE);
                            if (aBoolean) {
                                requestVideoConfig();
                            } else {
                                Logger.error(TAG, "getVideoEncoderOptions failed:" + commonDevice.getDeviceInfo());
                                ToastUtils.show(getString(R.string.request_fail));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            loadingView.setVisibility(View.GONE);
                            Logger.error(TAG, "getVideoEncoderOptions failed:" + commonDevice.getDeviceInfo());
                            ToastUtils.show(getString(R.string.request_fail));
                        }
                    });

        } else {
            requestVideoConfig();
        }
    }

    /**
     * Returns without touching the fragments if the ranges are missing. Otherwise each fragment
     * gets its stream's config and its ranges.
     */
    private void applyEncoderToFragments() {
        if (mainStreamOptions == null || subStreamOptions == null) {
            Logger.warn(TAG, "videoEncoderResp is null");
            return;
        }
        mainStreamFragment.setEncoderConfig(mainEncoder);
        mainStreamFragment.setStreamConfig(mainStreamOptions);

        subStreamFragment.setEncoderConfig(subEncoder);
        subStreamFragment.setStreamConfig(subStreamOptions);
    }

    /**
     * Main is added before sub to match createTabTitles, so tab 0 is the main stream and tab 1 the
     * sub stream. The fragments are created once and reused across channel switches.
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
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.main_stream));
        tabTitles.add(getString(R.string.sub_stream));
        return tabTitles;
    }

    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), createTabTitles(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Checks the main stream first, then the sub stream, and stops at the first failure with a
     * toast naming the stream and the parameter. For example, a main fps range of 1 to 25 with 30
     * entered shows the main-stream fps error and returns false, so nothing is saved. A null
     * config from a fragment returns false without a toast.
     */
    private boolean validateParams() {
        EncoderConfig encoderConfig = mainStreamFragment.collectEncoderConfig();
        if (encoderConfig == null) {
            Logger.debug(TAG, "mainEncoder is null");
            return false;
        }
        if (!isInRange(encoderConfig.getFps(), mainStreamOptions.getFpsRange().getMax(), mainStreamOptions.getFpsRange().getMin())) {
            ToastUtils.show(getString(R.string.main_stream) + getString(R.string.fps_param_error));
            return false;
        }
        if (!isInRange(encoderConfig.getBps(), mainStreamOptions.getBpsRange().getMax(), mainStreamOptions.getBpsRange().getMin())) {
            ToastUtils.show(getString(R.string.main_stream) + getString(R.string.bps_param_error));
            return false;
        }
        if (!isInRange(encoderConfig.getGop(), mainStreamOptions.getGopRange().getMax(), mainStreamOptions.getGopRange().getMin())) {
            ToastUtils.show(getString(R.string.main_stream) + getString(R.string.gop_param_error));
            return false;
        }

        encoderConfig = subStreamFragment.collectEncoderConfig();
        if (encoderConfig == null) {
            Logger.debug(TAG, "mainEncoder is null");
            return false;
        }
        if (!isInRange(encoderConfig.getFps(), subStreamOptions.getFpsRange().getMax(), subStreamOptions.getFpsRange().getMin())) {
            ToastUtils.show(getString(R.string.sub_stream) + getString(R.string.fps_param_error));
            return false;
        }
        if (!isInRange(encoderConfig.getBps(), subStreamOptions.getBpsRange().getMax(), subStreamOptions.getBpsRange().getMin())) {
            ToastUtils.show(getString(R.string.sub_stream) + getString(R.string.bps_param_error));
            return false;
        }
        if (!isInRange(encoderConfig.getGop(), subStreamOptions.getGopRange().getMax(), subStreamOptions.getGopRange().getMin())) {
            ToastUtils.show(getString(R.string.sub_stream) + getString(R.string.gop_param_error));
            return false;
        }
        return true;
    }

    /**
     * The guard checks the configs last read from the device, but the values sent are collected
     * from the fragments again, which is the same data that validateParams checked.
     */
    private void saveEncoderSettings() {
        if (mainEncoder == null || subEncoder == null) {
            ToastUtils.show(getString(R.string.save_failed_no_data));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        commonDevice.setDevVecConfig(mainStreamFragment.collectEncoderConfig(),
                subStreamFragment.collectEncoderConfig(), new ResultCommand() {
                    @Override
                    public void onResponse(PanelObjectResponse<JcpResult> response) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (response.isSuccess() && response.getData() != null &&
                                response.getData().isSuccess()) {
                            // On success the config is read back; that request hides the loading
                            // view, so the tabs show what the device now holds.
                            requestVideoConfig();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public boolean isParsed() {
                        return true;
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_video_setting);
        getData();
    }

    @Override
    protected void onSubDevicesLoaded() {

    }

    @Override
    protected void onSubDevicesFailed() {
        // Hides the loading view that getData showed, since no channel will be bound.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void bindDevice(CameraInfo channelDevice) {
        // Selecting the channel that is already bound does nothing, which keeps any unsaved edits
        // in the tabs.
        if (cameraInfo != null && TextUtils.equals(channelDevice.getDeviceIotId(), cameraInfo.getDeviceIotId())) {
            Logger.debug(TAG, "current is select");
        } else {
            // Clears the old channel's state first, so its config cannot be saved to the new
            // channel and the tabs hold no ranges until the new load completes.
            mainEncoder = null;
            subEncoder = null;
            mainStreamFragment.setStreamConfig(null);
            subStreamFragment.setStreamConfig(null);
            setDefaultButton.setEnabled(false);

            cameraInfo = channelDevice;
            // The cast relies on the factory returning a CommonDevice for channel devices.
            commonDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            loadEncoderData();
        }
    }

    @Override
    protected void getData() {
        super.getData();
        // Relies on initUI having already bound loadingView; the view stays visible until a
        // channel loads or the sub-device load fails.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initUI() {
        super.initUI();
        saveButton = findViewById(R.id.view_save);
        tabLayout = findViewById(R.id.view_tab);
        viewPager = findViewById(R.id.view_fragment_container);
        loadingView = findViewById(R.id.view_loading);
        setDefaultButton = findViewById(R.id.view_set_default);
        syncAllButton = findViewById(R.id.view_sync_all_channel);
        // Disabled until requestVideoConfig reads a config for the bound channel.
        setDefaultButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);
        setupViewPager();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the save button is acted on here.
        if (id == R.id.view_save) {
            if (validateParams()) {
                saveEncoderSettings();
            }
        }
    }

    /**
     * Runs on the io thread when called from loadEncoderData and writes both range fields, which
     * the main thread reads only after the Single emits. Option index 0 becomes the main stream
     * and index 1 the sub stream. On an IOException the stack trace is printed and both fields
     * keep their previous values.
     */
    public void loadDefaultEncoderOptions() {
        InputStreamReader in = null;
        try {
            InputStream stream = getAssets().open("video_encoder/jco_default_video_encoder_options.json");
            in = new InputStreamReader(stream);
            Gson gson = new Gson();
            EncoderOptionsResponse response = gson.fromJson(in, EncoderOptionsResponse.class);
            mainStreamOptions = new EncodeCapability(response.getOptions().get(0));
            subStreamOptions = new EncodeCapability(response.getOptions().get(1));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream. If open failed, the reader is still
            // null, and closeQuietly ignores null.
            IOUtils.closeQuietly(in);
        }
    }
}
