/*
 * Edits the video encoder settings of one NVR channel, split into a main-stream tab and a
 * sub-stream tab, each a StreamSettingFragment. When a channel is bound, the screen reads the
 * encoder option ranges and then the current encoder config from the device, and pushes both into
 * the two fragments. Save checks fps, bitrate and GOP against those ranges and then sends the
 * whole config back; set-default sends the stored config flagged for restore instead. After a
 * successful write, the config is read again. Every callback runs on the main thread, and the read
 * callbacks drop replies that belong to a channel that is no longer bound.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.encode.EncodeCapability;
import com.zennetra.picamera.bean.encoder.EncoderOptionsResponse;
import com.zennetra.picamera.bean.nvr.VideoConfig;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SkyNvrVideoSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter pagerAdapter;
    private TextView saveButton;
    private TextView setDefaultButton;
    private TextView syncAllButton;

    private LoadingView loadingView;

    /**
     * Device for the bound channel; it is replaced on every channel switch, and callbacks compare
     * against it to spot stale replies.
     */
    private IotDevice iotDevice;

    /**
     * Last channel passed to bindDevice, used to skip rebinding the same iot id.
     */
    private CameraInfo boundChannel;

    /**
     * Option ranges from the last successful options read; index 0 is the main stream and index 1
     * the sub stream.
     */
    private EncoderOptionsResponse videoOption;
    /**
     * Config last read from the device and also the object that gets edited and sent on save. It
     * is null while nothing valid is loaded, which blocks saving.
     */
    private VideoConfig videoEncoder;

    private StreamSettingFragment mainStreamFragment;
    private StreamSettingFragment subStreamFragment;

    public static void start(Context context, CameraInfo cameraInfo, final int selectedChannel) {
        Intent intent = new Intent(context, SkyNvrVideoSettingActivity.class);
        // Only the iot id and the channel index travel in the Intent, so the receiving side must
        // resolve the channel from those two values.
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_video_setting);
        // getData shows loadingView, so the views must already be looked up by the time this runs.
        getData();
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
        // Stays disabled until requestVideoConfig has loaded a config for the selected channel.
        setDefaultButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);
        // This creates both fragments, which bindDevice and the save path dereference without null
        // checks, so it has to run before any channel is bound.
        setupViewPager();
    }

    @Override
    protected void getData() {
        super.getData();
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSubDevicesLoaded() {

    }

    @Override
    protected void onSubDevicesFailed() {
        // Hides the spinner that getData showed, since no channel will be bound to clear it.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void bindDevice(CameraInfo cameraInfo) {
        // Matching is by iot id, so selecting the already bound channel keeps its loaded values
        // and sends no requests.
        if (boundChannel != null && TextUtils.equals(cameraInfo.getDeviceIotId(), boundChannel.getDeviceIotId())) {
            Logger.debug(TAG, "current is select");
            return;
        }
        // Clearing the capabilities and videoEncoder first means a save or validate during the
        // reload fails early instead of sending the previous channel's data.
        mainStreamFragment.setCapability(null);
        subStreamFragment.setCapability(null);
        setDefaultButton.setEnabled(false);
        videoEncoder = null;
        boundChannel = cameraInfo;
        iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        requestEncoderOptions();
    }

    // Loads the encoder option ranges first, then the current encoder config
    private void requestEncoderOptions() {
        loadingView.setVisibility(View.VISIBLE);
        String str = CommandBuilder.buildCommand("SK_SETTING_GET_VIDEO_OPTION");
        // Snapshot of the device this request was sent to; the callback compares it with the
        // current field to detect a channel switch.
        final IotDevice requestDevice = iotDevice;
        iotDevice.sendCommand(str, new ObjectPanelCallback<EncoderOptionsResponse>() {
            @Override
            public Class<?> getResponseClass() {
                return EncoderOptionsResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<EncoderOptionsResponse> panelResponse) {
                // A reply for a channel that is no longer bound is ignored, so it cannot overwrite
                // the new channel's state or start a config read on the new device.
                if (requestDevice != iotDevice) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Short-circuit order matters: videoOption is assigned only after the request and
                // parse both succeeded, and the reply's own success flag is checked last.
                if (!panelResponse.isRequestSuccess() || !panelResponse.isParseSuccess() || (videoOption = panelResponse.getData()) == null || !videoOption.isSuccess()) {
                    Logger.error(TAG, "getVideoEncoderOptions failed:" + iotDevice.getLastError());
                    ToastUtils.show(getString(R.string.request_fail));
                } else {
                    // The config read is chained here so that applyVideoEncoder always finds
                    // option ranges from the same device.
                    requestVideoConfig();
                }
            }

            @Override
            public boolean callbackOnMainThread() {
                return true;
            }
        });
    }

    private void requestVideoConfig() {
        loadingView.setVisibility(View.VISIBLE);
        String str = CommandBuilder.buildCommand("SK_SETTING_GET_VIDEO");
        final IotDevice requestDevice = iotDevice;
        iotDevice.sendCommand(str, new ObjectPanelCallback<VideoConfig>() {
            @Override
            public Class<?> getResponseClass() {
                return VideoConfig.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<VideoConfig> panelResponse) {
                if (isDestroyed() || requestDevice != iotDevice) {
                    return;
                }
                Logger.debug(TAG, "response:" + panelResponse);
                loadingView.setVisibility(View.GONE);
                if (!panelResponse.isRequestSuccess() || !panelResponse.isParseSuccess()
                        || (videoEncoder = panelResponse.getData()) == null || !videoEncoder.isSuccess()) {
                    Logger.error(TAG, "getVideoEncoder failed:" + iotDevice.getLastError());
                    // The condition above may already have stored a reply whose success flag is
                    // false, so the field is reset to keep saveVideoSettings from sending it.
                    videoEncoder = null;
                    setDefaultButton.setEnabled(false);
                    ToastUtils.show(getString(R.string.request_fail));
                } else {
                    // Only a fully valid config enables set-default, so the restore flags are
                    // always written onto a real device config.
                    applyVideoEncoder(videoEncoder);
                    setDefaultButton.setEnabled(true);
                }
            }

            @Override
            public boolean callbackOnMainThread() {
                return true;
            }
        });
    }

    private void applyVideoEncoder(VideoConfig videoEncoderResp) {

        // Either piece missing means the fragments cannot be given both values and ranges, so they
        // are left as they are.
        if (videoEncoderResp == null || videoOption == null) {
            Logger.warn(TAG, "videoEncoderResp is null");
            return;
        }

        // Expects both lists to hold at least two entries, the main stream at index 0 and the sub
        // stream at index 1, matching the tab order from createFragments.
        mainStreamFragment.setEncodeConfig(videoEncoderResp.getEncoderList().get(0));
        EncodeCapability mainCapability = new EncodeCapability(videoOption.getOptionList().get(0));
        mainStreamFragment.setCapability(mainCapability);

        subStreamFragment.setEncodeConfig(videoEncoderResp.getEncoderList().get(1));
        EncodeCapability subCapability = new EncodeCapability(videoOption.getOptionList().get(1));
        subStreamFragment.setCapability(subCapability);
    }


    @Override
    public void onClick(View v) {
        boolean setDefault = false;

        // Save runs validation first, while set-default skips it because the device supplies the
        // values; any other view id does nothing.
        switch (v.getId()) {
            case R.id.view_save:
                if (!validateParams()) return;
                break;
            case R.id.view_set_default:
                setDefault = true;
                break;
            default:
                return;
        }

        saveVideoSettings(setDefault);
    }


    private void saveVideoSettings(boolean setDefault) {
        // videoEncoder is null before the first successful read and after a failed one, so this
        // also covers a channel that is still loading.
        if (videoEncoder == null || mainStreamFragment == null || subStreamFragment == null) {
            ToastUtils.show(getString(R.string.save_failed_no_data));
            return;
        }

        // 1 asks the device to restore default encoder settings, 0 applies the edited values
        if (setDefault) {
            videoEncoder.getEncoderList().get(0).setRestoreDefault(1);
            videoEncoder.getEncoderList().get(1).setRestoreDefault(1);
        } else {
            // The edited values replace the list entries inside videoEncoder itself, so a failed
            // write leaves the edited values in memory until the next successful read.
            VideoConfig.EncodeParams mainParams = mainStreamFragment.collectEncodeConfig();
            mainParams.setRestoreDefault(0);
            VideoConfig.EncodeParams expandParam = subStreamFragment.collectEncodeConfig();
            expandParam.setRestoreDefault(0);
            videoEncoder.getEncoderList().set(0, mainParams);
            videoEncoder.getEncoderList().set(1, expandParam);
        }

        loadingView.setVisibility(View.VISIBLE);

        // The whole VideoConfig object, including both list entries and their restore flags,
        // becomes the command parameters.
        String str = CommandBuilder.buildCommandWithParams("SK_SETTING_SET_VIDEO", videoEncoder);
        iotDevice.sendCommand(str, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getResponseClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> panelResponse) {
                // This reply is not compared against the bound device, so it is handled even if
                // the channel changed while the write was in flight.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!panelResponse.isRequestSuccess() || !panelResponse.isParseSuccess()
                        || panelResponse.getData() == null || !panelResponse.getData().isSuccess()) {
                    ToastUtils.show(getString(R.string.setting_failed));
                } else {
                    // Reading back replaces videoEncoder and refreshes both fragments with what
                    // the device actually stored, including values a restore has reset.
                    requestVideoConfig();
                }
            }

            @Override
            public boolean callbackOnMainThread() {
                return true;
            }
        });
    }

    private boolean validateParams() {
        // A null capability means no ranges were loaded for this channel, and validation then
        // fails without a toast.
        VideoConfig.EncodeParams mainEncoder = mainStreamFragment.collectEncodeConfig();
        EncodeCapability mainOption = mainStreamFragment.getCapability();
        if (mainOption == null || mainEncoder == null) {
            Logger.debug(TAG, "mainOption OR mainEncoder is null");
            return false;
        }

        // The bounds are inclusive: with a range of 1 to 30, an fps of 30 passes and 31 shows the
        // main-stream fps error. Checks stop at the first failure, so only one toast is shown.
        if (!inRange(mainEncoder.getFps(), mainOption.getFpsRange().getMax(), mainOption.getFpsRange().getMin())) {
            ToastUtils.show(getString(R.string.main_stream) + getString(R.string.fps_param_error));
            return false;
        }
        if (!inRange(mainEncoder.getBitrate(), mainOption.getBitrateRange().getMax(), mainOption.getBitrateRange().getMin())) {
            ToastUtils.show(getString(R.string.main_stream) + getString(R.string.bps_param_error));
            return false;
        }
        if (!inRange(mainEncoder.getGop(), mainOption.getGopRange().getMax(), mainOption.getGopRange().getMin())) {
            ToastUtils.show(getString(R.string.main_stream) + getString(R.string.gop_param_error));
            return false;
        }

        VideoConfig.EncodeParams expandEncoder = subStreamFragment.collectEncodeConfig();
        EncodeCapability expandOption = subStreamFragment.getCapability();
        if (expandOption == null || expandEncoder == null) {
            Logger.debug(TAG, "mainOption OR mainEncoder is null");
            return false;
        }

        if (!inRange(expandEncoder.getFps(), expandOption.getFpsRange().getMax(), expandOption.getFpsRange().getMin())) {
            ToastUtils.show(getString(R.string.sub_stream) + getString(R.string.fps_param_error));
            return false;
        }
        if (!inRange(expandEncoder.getBitrate(), expandOption.getBitrateRange().getMax(), expandOption.getBitrateRange().getMin())) {
            ToastUtils.show(getString(R.string.sub_stream) + getString(R.string.bps_param_error));
            return false;
        }
        if (!inRange(expandEncoder.getGop(), expandOption.getGopRange().getMax(), expandOption.getGopRange().getMin())) {
            ToastUtils.show(getString(R.string.sub_stream) + getString(R.string.gop_param_error));
            return false;
        }

        return true;
    }

    /**
     * The parameters are ordered max then min, the reverse of the usual order, and every caller
     * passes them that way. For example, inRange(25, 30, 1) is true and inRange(0, 30, 1) is
     * false.
     */
    private boolean inRange(int value, int max, int min) {
        return value <= max && value >= min;
    }

    public void setIotId(String iotId) {
        // Passes the same id to both tabs, so they always stay on the same setting.
        mainStreamFragment.setEncodeType(iotId);
        subStreamFragment.setEncodeType(iotId);
    }

    private void setupViewPager() {
        // Titles and fragments are paired by position, so the main tab comes first and the sub tab
        // second.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), createTitles(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.main_stream));
        titles.add(getString(R.string.sub_stream));
        return titles;
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // The references are kept in fields because the activity talks to the fragments directly
        // instead of looking them up through the adapter.
        mainStreamFragment = new StreamSettingFragment();
        subStreamFragment = new StreamSettingFragment();
        fragments.add(mainStreamFragment);
        fragments.add(subStreamFragment);
        return fragments;
    }
}
