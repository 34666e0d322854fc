/*
 * Edits one video stream's encoder settings: encoder, resolution and rate control are chosen from
 * lists shown by CommonListActivity, while frame rate, maximum bitrate and GOP are typed into
 * input rows. Two inputs feed it from outside: setRangeInfo supplies an EncodeCapability that
 * decides which rows are visible and their min/max hints, and setEncodeConfig supplies the current
 * VideoEncodeConfig shown as option text and input hints. List picks come back through
 * onActivityResult and are written straight into the held config, while typed numbers are merged
 * in only when readEncodeConfig is called. Setters may run before the view exists; bindViews
 * reapplies both values when onCreateView builds it.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.encode.EncodeCapability;
import com.zennetra.picamera.bean.VideoEncodeConfig;
import com.zennetra.picamera.nvrsetting.bitrate.BitrateLabels;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.InputItemView;

import java.util.ArrayList;
import java.util.List;

public class StreamSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Sentinel returned by parseIntOrDefault for no usable number; readEncodeConfig skips any
     * field that parses to it, so a typed -9999 is skipped as well.
     */
    private static final int INVALID_VALUE = -9999;
    private static final String TAG = StreamSettingFragment.class.getSimpleName();
    /**
     * Request codes passed to CommonListActivity and matched in onActivityResult to tell which
     * list answered.
     */
    private int requestEncode = 1;
    private int requestResolution = 2;
    private int requestRateControl = 3;

    private CommonSettingItemView2 encodeView, resolutionView, rateControlView;
    private InputItemView fpsInput, maxBitrateInput, gopInput;
    private VideoEncodeConfig encodeConfig;
    /**
     * Capabilities from setRangeInfo; while it is null every row is hidden.
     */
    private EncodeCapability rangeInfo;

    private void bindViews(View root) {
        encodeView = root.findViewById(R.id.view_video_encode);
        resolutionView = root.findViewById(R.id.view_resolution);
        fpsInput = root.findViewById(R.id.view_fps);
        rateControlView = root.findViewById(R.id.view_rate_control);
        maxBitrateInput = root.findViewById(R.id.view_max_bitrate);
        gopInput = root.findViewById(R.id.view_gop);

        encodeView.setOnClickListener(this);
        resolutionView.setOnClickListener(this);
        fpsInput.setOnClickListener(this);
        rateControlView.setOnClickListener(this);

        // Applies values set before the view existed; both update methods return early while
        // encodeView is null.
        updateRangeHints();
        updateOptionViews();
    }

    /**
     * Turns input text into an int, returning INVALID_VALUE for null, empty or non-numeric text,
     * e.g. "25" gives 25 while "" and "2a" give -9999; the NumberFormatException is caught and
     * logged here, not passed on.
     */
    private int parseIntOrDefault(String numText) throws NumberFormatException {
        int result = INVALID_VALUE;
        if (TextUtils.isEmpty(numText)) {
            return result;
        }
        try {
            result = Integer.parseInt(numText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger.e(TAG, "param is not a number:" + numText);
        }
        return result;
    }

    private void updateRangeHints() {
        if (encodeView == null) return;
        if (rangeInfo == null) {
            encodeView.setVisibility(View.GONE);
            resolutionView.setVisibility(View.GONE);
            rateControlView.setVisibility(View.GONE);
            fpsInput.setVisibility(View.GONE);
            maxBitrateInput.setVisibility(View.GONE);
            gopInput.setVisibility(View.GONE);
            return;
        }
        // Each row is shown only when its capability entry exists, which is what lets onClick read
        // the option lists without null checks.
        if (rangeInfo.getEncodeOptions() != null) {
            encodeView.setVisibility(View.VISIBLE);
        } else {
            encodeView.setVisibility(View.GONE);
        }
        if (rangeInfo.getResolutionOptions() != null) {
            resolutionView.setVisibility(View.VISIBLE);
        } else {
            resolutionView.setVisibility(View.GONE);
        }
        if (rangeInfo.getRateControlOptions() != null) {
            rateControlView.setVisibility(View.VISIBLE);
        } else {
            rateControlView.setVisibility(View.GONE);
        }
        if (rangeInfo.getFpsRange() != null) {
            fpsInput.setVisibility(View.VISIBLE);
            // The hint comes from the min_max_range format with min then max as its two arguments.
            fpsInput.setRangeText(String.format(getString(R.string.min_max_range),
                    rangeInfo.getFpsRange().getMin(), rangeInfo.getFpsRange().getMax()));
        } else {
            fpsInput.setVisibility(View.GONE);
        }
        if (rangeInfo.getBitrateRange() != null) {
            maxBitrateInput.setVisibility(View.VISIBLE);
            maxBitrateInput.setRangeText(String.format(getString(R.string.min_max_range),
                    rangeInfo.getBitrateRange().getMin(), rangeInfo.getBitrateRange().getMax()));
        } else {
            maxBitrateInput.setVisibility(View.GONE);
        }
        if (rangeInfo.getGopRange() != null) {
            gopInput.setVisibility(View.VISIBLE);
            gopInput.setRangeText(String.format(getString(R.string.min_max_range),
                    rangeInfo.getGopRange().getMin(), rangeInfo.getGopRange().getMax()));
        } else {
            gopInput.setVisibility(View.GONE);
        }
    }

    private void updateOptionViews() {
        if (encodeView == null) return;
        // Current values go into the inputs as hints, not text, so an untouched input reads as
        // empty and readEncodeConfig keeps the existing value.
        if (encodeConfig != null) {
            encodeView.setOptionText(encodeConfig.getEncode());
            resolutionView.setOptionText(String.valueOf(encodeConfig.getResolution()));
            fpsInput.setInputHint(String.valueOf(encodeConfig.getFps()));
            // Rate control is held in the config as a key and shown as its BitrateLabels label.
            rateControlView.setOptionText(BitrateLabels.getLabel(encodeConfig.getRateControl()));
            maxBitrateInput.setInputHint(String.valueOf(encodeConfig.getBitrate()));
            gopInput.setInputHint(String.valueOf(encodeConfig.getGop()));
        } else {
            encodeView.setOptionText("");
            resolutionView.setOptionText("");
            fpsInput.setInputHint("");
            rateControlView.setOptionText("");
            maxBitrateInput.setInputHint("");
            gopInput.setInputHint("");
        }
    }

    public void setRangeInfo(EncodeCapability rangeInfo) {
        this.rangeInfo = rangeInfo;
        updateRangeHints();
    }

    public void setEncodeConfig(VideoEncodeConfig encodeConfig) {
        this.encodeConfig = encodeConfig;
        updateOptionViews();
        // The log line reads the config's fields, so this method expects a non-null argument.
        Logger.d(TAG, "videoEncoder:gop:" + encodeConfig.getGop() + ", fps:"
                + encodeConfig.getFps() + ", bitrate:" + encodeConfig.getBitrate());
    }

    /**
     * Updates the config and the row directly, without the applyStreamValue call that a list pick
     * makes; needs both encodeConfig and the view to exist.
     */
    public void setEncoder(String encoder) {
        encodeConfig.setEncode(encoder);
        encodeView.setOptionText(encoder);
    }

    /**
     * Toggles every row, hidden ones included; needs the view to exist.
     */
    public void setInputsEnabled(boolean enabled) {
        encodeView.setEnabled(enabled);
        resolutionView.setEnabled(enabled);
        fpsInput.setEnabled(enabled);
        rateControlView.setEnabled(enabled);
        maxBitrateInput.setEnabled(enabled);
        gopInput.setEnabled(enabled);
    }

    public EncodeCapability getRangeInfo() {
        return rangeInfo;
    }

    /**
     * Returns the same held config object with typed gop, fps and bitrate merged in, e.g. gop text
     * "50" with fps left empty sets gop to 50 and keeps the old fps; returns null when no config
     * was set.
     */
    public VideoEncodeConfig readEncodeConfig() {
        if (encodeConfig == null) return null;

        if (gopInput != null) {
            int gop = parseIntOrDefault(gopInput.getInputText());
            if (gop != INVALID_VALUE) {
                encodeConfig.setGop(gop);
            }
        }
        if (fpsInput != null) {
            int fps = parseIntOrDefault(fpsInput.getInputText());
            if (fps != INVALID_VALUE) {
                encodeConfig.setFps(fps);
            }
        }
        if (maxBitrateInput != null) {
            int bitrate = parseIntOrDefault(maxBitrateInput.getInputText());
            if (bitrate != INVALID_VALUE) {
                encodeConfig.setBitrate(bitrate);
            }
        }
        return encodeConfig;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // -1 is Activity.RESULT_OK; cancelled results and results without data change nothing.
        if (resultCode != -1) return;
        if (data == null) return;
        String result = data.getStringExtra("extra_result");
        Logger.d(TAG, "onActivityResult:" + result);
        if (requestCode == requestEncode) {
            // Encoder picks update the config and row and are then also handed to a
            // SettingVideoEncoderActivity host through applyStreamValue.
            encodeConfig.setEncode(result);
            encodeView.setOptionText(result);
            // listen changes of encode.
            FragmentActivity activity = getActivity();
            if (activity instanceof SettingVideoEncoderActivity) {
                ((SettingVideoEncoderActivity) activity).applyStreamValue(result);
            }
        } else {
            CommonSettingItemView2 view;
            if (requestCode == requestResolution) {
                encodeConfig.setResolution(result);
                view = resolutionView;
            } else if (requestCode == requestRateControl) {
                // The list showed labels built in onClick, so the picked label is mapped back to
                // its key before being stored.
                encodeConfig.setRateControl(BitrateLabels.getKeyForLabel(result));
                view = rateControlView;
            } else {
                // A request code that matches none of the three lists changes nothing.
                return;
            }
            view.setOptionText(result);
        }
    }

    @Override
    public void onClick(View v) {
        // Each list row supplies its title, its current option text as the pre-selected entry, its
        // options and its request code.
        String title = null, activeEntry = null;
        int code = 0;
        List<String> list = new ArrayList<>();
        switch (v.getId()) {
            case R.id.view_video_encode:
                title = encodeView.getMainTitle();
                activeEntry = encodeView.getOptionText();
                list = rangeInfo.getEncodeOptions().getOptions();
                code = requestEncode;
                break;
            case R.id.view_resolution:
                title = resolutionView.getMainTitle();
                activeEntry = resolutionView.getOptionText();
                list = rangeInfo.getResolutionOptions().getOptions();
                code = requestResolution;
                break;
            case R.id.view_rate_control:
                title = rateControlView.getMainTitle();
                activeEntry = rateControlView.getOptionText();
                // Options are stored as keys but listed as labels, the same labels
                // updateOptionViews shows.
                for (String key : rangeInfo.getRateControlOptions().getOptions()) {
                    list.add(BitrateLabels.getLabel(key));
                }
                code = requestRateControl;
                break;
            // The fps row also has this listener but lands here and opens nothing.
            default:
                return;
        }
        // Launched with this fragment, so the pick comes back to this fragment's onActivityResult.
        CommonListActivity.start(this, title, activeEntry, list, code);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stream_setting, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the encode row focus each time the fragment resumes; needs the view to have been
        // created.
        encodeView.requestFocus();
    }
}
