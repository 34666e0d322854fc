/*
 * Edits one video stream's encoding parameters. Encode type, resolution and rate control are
 * chosen from lists in CommonListActivity, while frame rate, maximum bitrate and GOP are typed in.
 * capability decides which rows are shown and the min-max text beside the typed fields.
 * encodeConfig supplies the values shown and is changed in place by list picks and by
 * collectEncodeConfig. The setters may be called before or after the view exists: the update
 * methods do nothing until bindViews has found the views, and bindViews applies both once it has.
 */
package com.zennetra.picamera.nvrsetting.sky;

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
import com.zennetra.picamera.bean.nvr.VideoConfig;
import com.zennetra.picamera.nvrsetting.bitrate.BitrateLabels;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.InputItemView;

import java.util.ArrayList;
import java.util.List;

public class StreamSettingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = StreamSettingFragment.class.getSimpleName();
    /**
     * Marks a typed field that is blank or not a number, so collectEncodeConfig keeps the existing
     * value; an entry of exactly -9999 is treated the same way.
     */
    private static final int NO_VALUE = -9999;
    /**
     * These request codes tell onActivityResult which list screen returned.
     */
    private int encodeRequest = 1;
    private int resolutionRequest = 2;
    private int rateControlRequest = 3;
    private CommonSettingItemView2 encodeItem;
    private CommonSettingItemView2 resolutionItem;
    private CommonSettingItemView2 rateControlItem;
    private InputItemView fpsInput;
    private InputItemView maxBitrateInput;
    private InputItemView gopInput;
    private EncodeCapability capability;
    private VideoConfig.EncodeParams encodeConfig;

    private void bindViews(View rootView) {
        encodeItem = (CommonSettingItemView2) rootView.findViewById(R.id.view_video_encode);
        resolutionItem = (CommonSettingItemView2) rootView.findViewById(R.id.view_resolution);
        fpsInput = (InputItemView) rootView.findViewById(R.id.view_fps);
        rateControlItem = (CommonSettingItemView2) rootView.findViewById(R.id.view_rate_control);
        maxBitrateInput = (InputItemView) rootView.findViewById(R.id.view_max_bitrate);
        gopInput = (InputItemView) rootView.findViewById(R.id.view_gop);
        encodeItem.setOnClickListener(this);
        resolutionItem.setOnClickListener(this);
        fpsInput.setOnClickListener(this);
        rateControlItem.setOnClickListener(this);
        updateItemVisibility();
        updateItemValues();
    }

    /**
     * Returns the parsed number or NO_VALUE: "25" gives 25, while "" and "abc" give NO_VALUE, the
     * latter after a logged warning. The parse error is caught here and not passed to the caller.
     */
    private int parseIntOrDefault(String param) throws NumberFormatException {
        if (TextUtils.isEmpty(param)) {
            return NO_VALUE;
        }
        int value = NO_VALUE;
        try {
            value = Integer.parseInt(param);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger.w(TAG, "param is not a number:" + param);
        }
        return value;
    }

    private void updateItemVisibility() {
        if (null == encodeItem) {
            return;
        }
        // Without a capability set every row is hidden. Otherwise each row is shown only when its
        // option list or range is present, and each typed field shows that range's minimum and
        // maximum.
        if (null == capability) {
            encodeItem.setVisibility(View.GONE);
            resolutionItem.setVisibility(View.GONE);
            rateControlItem.setVisibility(View.GONE);
            fpsInput.setVisibility(View.GONE);
            maxBitrateInput.setVisibility(View.GONE);
            gopInput.setVisibility(View.GONE);
            return;
        }

        if (null != capability.getEncodeOptions()) {
            encodeItem.setVisibility(View.VISIBLE);
        } else {
            encodeItem.setVisibility(View.GONE);
        }

        if (null != capability.getResolutionOptions()) {
            resolutionItem.setVisibility(View.VISIBLE);
        } else {
            resolutionItem.setVisibility(View.GONE);
        }

        if (null != capability.getRateControlOptions()) {
            rateControlItem.setVisibility(View.VISIBLE);
        } else {
            rateControlItem.setVisibility(View.GONE);
        }

        if (null != capability.getFpsRange()) {
            fpsInput.setVisibility(View.VISIBLE);
            fpsInput.setRangeText(String.format(getString(R.string.min_max_range), capability.getFpsRange().getMin(), capability.getFpsRange().getMax()));
        } else {
            fpsInput.setVisibility(View.GONE);
        }

        if (null != capability.getBitrateRange()) {
            maxBitrateInput.setVisibility(View.VISIBLE);
            maxBitrateInput.setRangeText(String.format(getString(R.string.min_max_range), capability.getBitrateRange().getMin(), capability.getBitrateRange().getMax()));
        } else {
            maxBitrateInput.setVisibility(View.GONE);
        }

        if (null != capability.getGopRange()) {
            gopInput.setVisibility(View.VISIBLE);
            gopInput.setRangeText(String.format(getString(R.string.min_max_range), capability.getGopRange().getMin(), capability.getGopRange().getMax()));
        } else {
            gopInput.setVisibility(View.GONE);
        }
    }

    private void updateItemValues() {
        if (null == encodeItem) {
            return;
        }
        // Current typed values go in as hints, not text, so the fields start empty and
        // collectEncodeConfig keeps any value the user does not retype. The rate control row shows
        // the display label for the stored key.
        if (null != encodeConfig) {
            encodeItem.setOptionText(encodeConfig.getEncodeType());
            resolutionItem.setOptionText(String.valueOf(encodeConfig.getResolution()));
            fpsInput.setInputHint(String.valueOf(encodeConfig.getFps()));
            rateControlItem.setOptionText(BitrateLabels.getLabel(encodeConfig.getRateControl()));
            maxBitrateInput.setInputHint(String.valueOf(encodeConfig.getMaxBitrate()));
            gopInput.setInputHint(String.valueOf(encodeConfig.getGop()));
        } else {
            encodeItem.setOptionText("");
            resolutionItem.setOptionText("");
            fpsInput.setInputHint("");
            rateControlItem.setOptionText("");
            maxBitrateInput.setInputHint("");
            gopInput.setInputHint("");
        }
    }

    public void setCapability(EncodeCapability capability) {
        this.capability = capability;
        updateItemVisibility();
    }

    /**
     * The reference itself is kept, so list picks and collectEncodeConfig change the object the
     * caller passed in.
     */
    public void setEncodeConfig(VideoConfig.EncodeParams encodeConfig) {
        this.encodeConfig = encodeConfig;
        updateItemValues();
        Logger.i(TAG, "videoEncoder:gop:" + encodeConfig.getGop() + ", fps:" + encodeConfig.getFps() + ", bitrate:" + encodeConfig.getMaxBitrate());
    }

    /**
     * Requires both encodeConfig and the views to be set.
     */
    public void setEncodeType(String iotId) {
        encodeConfig.setEncodeType(iotId);
        encodeItem.setOptionText(iotId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // -1 is Activity.RESULT_OK; a cancelled pick or a missing intent leaves everything
        // unchanged.
        if (resultCode != -1 || null == data) {
            return;
        }
        String resultText = data.getStringExtra("extra_result");
        Logger.i(TAG, "onActivityResult:" + resultText);
        if (requestCode == encodeRequest) {
            encodeConfig.setEncodeType(resultText);
            encodeItem.setOptionText(resultText);
            // An encode type choice is also passed to the host activity's setIotId when the host
            // is a SkyNvrVideoSettingActivity.
            if (null != getActivity() && getActivity() instanceof SkyNvrVideoSettingActivity) {
                ((SkyNvrVideoSettingActivity) getActivity()).setIotId(resultText);
            }
        } else if (requestCode == resolutionRequest) {
            encodeConfig.setResolution(resultText);
            resolutionItem.setOptionText(resultText);
        } else if (requestCode == rateControlRequest) {
            // The list showed labels, so the chosen label is mapped back to its key before being
            // stored, while the row keeps showing the label.
            encodeConfig.setRateControl(BitrateLabels.getKeyForLabel(resultText));//需要转换
            rateControlItem.setOptionText(resultText);
        }
    }

    @Override
    public void onClick(View v) {
        // Each list row opens CommonListActivity with its title, current choice, options and
        // request code. A row is visible only when capability and its option list are non-null, so
        // a click reaches here only in that state. The fps field has a listener but no case, so
        // its clicks do nothing.
        switch (v.getId()) {
            case R.id.view_video_encode:
                List<String> encodeList = capability.getEncodeOptions().getOptions();
                CommonListActivity.start(this, encodeItem.getMainTitle(), encodeItem.getOptionText(), encodeList, encodeRequest);
                break;
            case R.id.view_resolution:
                List<String> resList = capability.getResolutionOptions().getOptions();
                CommonListActivity.start(this, resolutionItem.getMainTitle(), resolutionItem.getOptionText(), resList, resolutionRequest);
                break;
            case R.id.view_rate_control:
                // Rate control options are shown as labels, which onActivityResult maps back to
                // keys.
                List<String> rateStrList = new ArrayList<>();
                for (String rate : capability.getRateControlOptions().getOptions()) {
                    rateStrList.add(BitrateLabels.getLabel(rate));
                }
                CommonListActivity.start(this, rateControlItem.getMainTitle(), rateControlItem.getOptionText(), rateStrList, rateControlRequest);
                break;
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stream_setting, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        encodeItem.requestFocus();
    }

    /**
     * Needs the views bound, since it calls each of them directly.
     */
    public void setItemsEnabled(boolean enable) {
        encodeItem.setEnabled(enable);
        resolutionItem.setEnabled(enable);
        fpsInput.setEnabled(enable);
        rateControlItem.setEnabled(enable);
        maxBitrateInput.setEnabled(enable);
        gopInput.setEnabled(enable);
    }

    public EncodeCapability getCapability() {
        return capability;
    }

    /**
     * Returns null before any config is set. Otherwise each typed field that parses overwrites its
     * value, and blank or non-numeric fields keep the current one: typing "50" for GOP and leaving
     * fps blank sets gop to 50 and leaves fps as it was. The same object is returned, not a copy.
     */
    public VideoConfig.EncodeParams collectEncodeConfig() {
        if (null == encodeConfig) {
            return null;
        }
        if (null != gopInput) {
            int value = parseIntOrDefault(gopInput.getInputText());
            if (value != NO_VALUE) {
                encodeConfig.setGop(value);
            }
        }
        if (null != fpsInput) {
            int value = parseIntOrDefault(fpsInput.getInputText());
            if (value != NO_VALUE) {
                encodeConfig.setFps(value);
            }
        }

        if (null != maxBitrateInput) {
            int value = parseIntOrDefault(maxBitrateInput.getInputText());
            if (value != NO_VALUE) {
                encodeConfig.setMaxBitrate(value);
            }
        }
        return encodeConfig;
    }
}
