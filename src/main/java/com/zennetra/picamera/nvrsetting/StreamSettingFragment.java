/*
 * Edits one stream's encoder settings from two inputs that arrive apart. setStreamConfig supplies
 * the capability, meaning which options and ranges exist, and that decides which rows are visible.
 * setEncoderConfig supplies the current values shown in those rows. Choice rows open
 * CommonListActivity, and onActivityResult writes the picked option into encoderConfig. Typed
 * numbers are read only when collectEncoderConfig runs, and it writes them into that same object
 * and returns it. Both refresh methods return early until the views exist, and initViews runs them
 * again, so either setter may be called before or after onCreateView.
 */
package com.zennetra.picamera.nvrsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.encode.EncodeCapability;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.InputItemView;
import com.zennetra.picamera.nvr.SettingValueFormatter;
import com.zennetra.picamera.jcp.bean.EncoderConfig;

import java.util.List;

/**
 * 码流设置
 */
public class StreamSettingFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = StreamSettingFragment.class.getSimpleName();

    /**
     * Sentinel for an empty or non-numeric field. A user who types -9999 is therefore treated as
     * having typed nothing.
     */
    private static final int INVALID_VALUE = -9999;

    // 视频编码
    private CommonSettingItemView2 videoEncodeItem;

    // 分辨率
    private CommonSettingItemView2 resolutionItem;

    // 帧率
    private InputItemView fpsInput;

    // 位率控制
    private CommonSettingItemView2 rateControlItem;

    // 最大码率
    private InputItemView maxBitrateInput;

    // 帧间隔，参考帧周期
    private InputItemView gopInput;

    private EncoderConfig encoderConfig;

    private EncodeCapability streamConfig;

    // 编码选择列表请求码
    private int requestVideoEncode = 1;
    // 分辨率选择列表请求码
    private int requestResolution = 2;
    // 码率控制选择列表请求码
    private int requestRateControl = 3;

    /**
     * The NumberFormatException is caught inside, so this always returns. "30" gives 30, while ""
     * and "3a" give -9999; the "3a" case is also logged. Numbers outside int range also fail to
     * parse and give the sentinel.
     */
    private int parseIntOrDefault(String param) throws NumberFormatException {
        if (TextUtils.isEmpty(param)) {
            return INVALID_VALUE;
        }
        int ret = INVALID_VALUE;
        try {
            ret = Integer.parseInt(param);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger.error(TAG, "param is not a number:" + param);
        }
        return ret;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stream_setting, container, false);

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        videoEncodeItem = view.findViewById(R.id.view_video_encode);
        resolutionItem = view.findViewById(R.id.view_resolution);
        fpsInput = view.findViewById(R.id.view_fps);
        rateControlItem = view.findViewById(R.id.view_rate_control);
        maxBitrateInput = view.findViewById(R.id.view_max_bitrate);
        gopInput = view.findViewById(R.id.view_gop);

        // Only these four rows get this listener. onClick handles three of their ids, so a click
        // on fpsInput reaches the default branch and returns.
        videoEncodeItem.setOnClickListener(this);
        resolutionItem.setOnClickListener(this);
        fpsInput.setOnClickListener(this);
        rateControlItem.setOnClickListener(this);

        // Visibility runs before values. Both refreshes need the fields assigned above, which is
        // why they are called only after the findViewById calls.
        refreshItemVisibility();

        refreshItemValues();
    }

    private void refreshItemVisibility() {
        if (null == videoEncodeItem) {
            return;
        }

        // Without a capability, all six rows are hidden.
        if (null == streamConfig) {
            videoEncodeItem.setVisibility(View.GONE);
            resolutionItem.setVisibility(View.GONE);
            rateControlItem.setVisibility(View.GONE);
            fpsInput.setVisibility(View.GONE);
            maxBitrateInput.setVisibility(View.GONE);
            gopInput.setVisibility(View.GONE);
            return;
        }


        // Each row is shown only when the capability carries its option list or range. Range rows
        // also get a min/max text built from the min_max_range string.
        if (streamConfig.getVideoEncodeOptions() != null) {
            videoEncodeItem.setVisibility(View.VISIBLE);
        } else {
            videoEncodeItem.setVisibility(View.GONE);
        }

        if (streamConfig.getResolutionOptions() != null) {
            resolutionItem.setVisibility(View.VISIBLE);
        } else {
            resolutionItem.setVisibility(View.GONE);
        }

        if (streamConfig.getRateControlOptions() != null) {
            rateControlItem.setVisibility(View.VISIBLE);
        } else {
            rateControlItem.setVisibility(View.GONE);
        }

        if (streamConfig.getFpsRange() != null) {
            fpsInput.setVisibility(View.VISIBLE);
            fpsInput.setRangeText(String.format(getString(R.string.min_max_range),
                    streamConfig.getFpsRange().getMin(), streamConfig.getFpsRange().getMax()));
        } else {
            fpsInput.setVisibility(View.GONE);
        }

        if (streamConfig.getBitrateRange() != null) {
            maxBitrateInput.setVisibility(View.VISIBLE);
            maxBitrateInput.setRangeText(String.format(getString(R.string.min_max_range),
                    streamConfig.getBitrateRange().getMin(), streamConfig.getBitrateRange().getMax()));
        } else {
            maxBitrateInput.setVisibility(View.GONE);
        }

        if (streamConfig.getGopRange() != null) {
            gopInput.setVisibility(View.VISIBLE);
            gopInput.setRangeText(String.format(getString(R.string.min_max_range),
                    streamConfig.getGopRange().getMin(), streamConfig.getGopRange().getMax()));
        } else {
            gopInput.setVisibility(View.GONE);
        }
    }

    private void refreshItemValues() {
        if (null == videoEncodeItem) {
            return;
        }
        // Codes are turned into display text by SettingValueFormatter. Numbers go in as hints, not
        // text, so a field stays empty unless the user types, and collectEncoderConfig then keeps
        // the old value for it.
        if (null != encoderConfig) {
            videoEncodeItem.setOptionText(SettingValueFormatter.formatVideoEncode(encoderConfig.getCodec()));
            resolutionItem.setOptionText(SettingValueFormatter.formatResolution(encoderConfig.getVencSize()));
            fpsInput.setInputHint(String.valueOf(encoderConfig.getFps()));
            rateControlItem.setOptionText(SettingValueFormatter.formatRateControl(encoderConfig.getFixBps()));
            maxBitrateInput.setInputHint(String.valueOf(encoderConfig.getBps()));
            gopInput.setInputHint(String.valueOf(encoderConfig.getGop()));
        } else {
            videoEncodeItem.setOptionText("");
            resolutionItem.setOptionText("");
            fpsInput.setInputHint("");
            rateControlItem.setOptionText("");
            maxBitrateInput.setInputHint("");
            gopInput.setInputHint("");
        }
    }

    /**
     * The early return in refreshItemVisibility means a call made before onCreateView only stores
     * the value; initViews applies it later.
     */
    public void setStreamConfig(EncodeCapability streamConfig) {
        this.streamConfig = streamConfig;
        refreshItemVisibility();
    }

    public void setEncoderConfig(EncoderConfig encoderConfig) {
        this.encoderConfig = encoderConfig;
        refreshItemValues();
        Logger.debug(TAG, "videoEncoder:gop:" + encoderConfig.getGop()
                        + ", fps:" + encoderConfig.getFps()
                        + ", bitrate:" + encoderConfig.getBps()
        );
    }

    /**
     * Dereferences all six views without checks, so this must only be called after onCreateView.
     */
    public void setItemsEnabled(boolean enable) {
        videoEncodeItem.setEnabled(enable);
        resolutionItem.setEnabled(enable);
        fpsInput.setEnabled(enable);
        rateControlItem.setEnabled(enable);
        maxBitrateInput.setEnabled(enable);
        gopInput.setEnabled(enable);
    }

    /**
     * Returns null when no config has been set. Otherwise it changes and returns the stored object
     * itself. Example: gop "50", fps "" and bitrate "abc" set gop to 50 and leave fps and bps
     * unchanged. The ranges shown beside the fields are not applied here.
     */
    public EncoderConfig collectEncoderConfig() {
        if (null == encoderConfig) {
            return null;
        }
        int things;
        if (null != gopInput) {
            things = parseIntOrDefault(gopInput.getInputText());
            if (things != INVALID_VALUE) {
                encoderConfig.setGop(things);
            }
        }

        if (null != fpsInput) {
            things = parseIntOrDefault(fpsInput.getInputText());
            if (things != INVALID_VALUE) {
                encoderConfig.setFps(things);
            }
        }

        if (null != maxBitrateInput) {
            things = parseIntOrDefault(maxBitrateInput.getInputText());
            if (things != INVALID_VALUE) {
                encoderConfig.setBps(things);
            }
        }

        return encoderConfig;
    }

    @Override
    public void onClick(View v) {
        String title = "";
        String defaultValue = "";
        List<String> list = null;
        int requestCode = 0;

        // Each case takes the row title, its current text as the preselected value, the
        // capability's option list, and the row's request code. Reading streamConfig here relies
        // on refreshItemVisibility having hidden any row whose options are absent.
        switch (v.getId()) {
            case R.id.view_video_encode:    // 视频编码
                title = videoEncodeItem.getMainTitle();
                defaultValue = videoEncodeItem.getOptionText();
                list = streamConfig.getVideoEncodeOptions().getOptions();
                requestCode = requestVideoEncode;
                break;
            case R.id.view_resolution:      // 分辨率
                title = resolutionItem.getMainTitle();
                defaultValue = resolutionItem.getOptionText();
                list = streamConfig.getResolutionOptions().getOptions();
                requestCode = requestResolution;
                break;
            case R.id.view_rate_control:    // 码率控制
                title = rateControlItem.getMainTitle();
                defaultValue = rateControlItem.getOptionText();
                list = streamConfig.getRateControlOptions().getOptions();
                requestCode = requestRateControl;
                break;
            default:
                return;
        }
        // The request code tells onActivityResult which row the returned choice belongs to.
        CommonListActivity.start(this, title, defaultValue, list, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // Only a RESULT_OK with data is applied. The "extra_result" text is shown as it is, and
        // its parsed form is written into encoderConfig through the matching SettingValueFormatter
        // parse method.
        if (resultCode == Activity.RESULT_OK && null != data) {
            String result = data.getStringExtra("extra_result");
            Logger.debug(TAG, "onActivityResult:" + result);
            if (requestCode == requestVideoEncode) {
                encoderConfig.setCodec(SettingValueFormatter.parseVideoEncode(result));
                videoEncodeItem.setOptionText(result);
            } else if (requestCode == requestResolution) {
                encoderConfig.setVencSize(SettingValueFormatter.parseResolution(result));
                resolutionItem.setOptionText(result);
            } else if (requestCode == requestRateControl) {
                encoderConfig.setFixBps(SettingValueFormatter.parseRateControl(result));
                rateControlItem.setOptionText(result);
            }
        }
    }

    /**
     * Gives focus to the video encode row each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        videoEncodeItem.requestFocus();
    }
}
