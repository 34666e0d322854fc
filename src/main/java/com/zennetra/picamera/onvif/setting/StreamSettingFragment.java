/*
 * Edits one ONVIF video encoder configuration. Encoder, resolution, frame rate, rate control,
 * bitrate and GOP are shown as option texts and input hints, and the allowed ranges come from the
 * encoder options keyed by the selected encoder name. The host passes in the encoder and options
 * through the setters, which may run before or after onCreateView: each refresh is skipped until
 * the views are bound, and bindViews redraws once they are. Picks from CommonListActivity are
 * written into the held encoder in onActivityResult, typed numbers are written by applyInputs, and
 * checkParams then tests the result against the ranges.
 */
package com.zennetra.picamera.onvif.setting;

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
import com.zennetra.picamera.bean.property.RangePropertyItem;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderOptions;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.InputItemView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StreamSettingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = StreamSettingFragment.class.getSimpleName();
    /**
     * Sentinel returned by parseIntOrDefault for a blank or non-numeric field. Because it is also
     * a legal int, typing -9999 is treated like an empty field and leaves the stored value
     * unchanged.
     */
    private static final int INVALID_VALUE = -9999;
    private CommonSettingItemView2 videoEncodeView,
            resolutionView,
            rateControlView;
    private InputItemView fpsView,
            maxBitrateView,
            gopView;
    /**
     * The encoder being edited. onActivityResult and applyInputs both change this same object, and
     * applyInputs hands it back.
     */
    private OnvifVideoEncoderList.VideoEncoder videoEncoder;
    private OnvifVideoEncoderOptions encoderOptions;

    /**
     * The request codes tell onActivityResult which list picker returned, and so which field the
     * picked string belongs to.
     */
    private int encodeRequestCode = 1, resolutionRequestCode = 2, rateControlRequestCode = 3;
    /**
     * Key into encoderOptions.getMap(). It follows the encoder picked in the UI, so the range
     * texts, the resolution list and checkParams all use the chosen encoder's options.
     */
    private String currentEncode = null;
    /**
     * Rate control labels, indexed by the encoder's integer rate control value. They are loaded in
     * onCreateView before bindViews because refreshViews indexes into this array.
     */
    private String[] rateControlOptions = null;

    private void bindViews(View view) {
        videoEncodeView = view.findViewById(R.id.view_video_encode);
        resolutionView = view.findViewById(R.id.view_resolution);
        fpsView = view.findViewById(R.id.view_fps);
        rateControlView = view.findViewById(R.id.view_rate_control);
        maxBitrateView = view.findViewById(R.id.view_max_bitrate);
        gopView = view.findViewById(R.id.view_gop);

        videoEncodeView.setOnClickListener(this);
        resolutionView.setOnClickListener(this);
        fpsView.setOnClickListener(this);
        rateControlView.setOnClickListener(this);

        // Both refreshes run here because any setter called before the views existed returned
        // early.
        refreshRangeTexts();
        refreshViews();
    }

    private boolean isInRange(int value, int max, int min) {
        return value <= max && value >= min;
    }

    /**
     * Returns INVALID_VALUE for null, empty or non-numeric text and logs the bad text, so parse
     * errors never escape. Example: "25" gives 25, while "" or "abc" gives -9999.
     */
    private int parseIntOrDefault(String value) throws NumberFormatException {
        int result = INVALID_VALUE;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.error(TAG, "param is not a number:" + value);
            }
        }
        return result;
    }

    private void loadRateControlOptions() {
        rateControlOptions = getResources().getStringArray(R.array.onvif_bitrate_control_list);
    }

    private void refreshRangeTexts() {
        if (videoEncodeView == null) {
            return;
        }

        // When the options have no entry for currentEncode, nothing is written and the previous
        // range texts stay as they were.
        if (encoderOptions != null && encoderOptions.getMap().get(currentEncode) != null) {
            OnvifVideoEncoderOptions.EncoderOptions options = encoderOptions.getMap().get(currentEncode);
            RangePropertyItem range = parseRange(options.getFrameRatesSupported());
            // parseRange leaves the smallest number in getMax() and the largest in getMin().
            // Passing getMax() first therefore puts the low value first, matching the bitrate line
            // that passes the minimum first.
            fpsView.setRangeText(String.format(getString(R.string.min_max_range), range.getMax(), range.getMin()));
            maxBitrateView.setRangeText(String.format(getString(R.string.min_max_range), options.getBitrateMin(), options.getBitrateMax()));

            range = parseRange(encoderOptions.getMap().get(currentEncode).getGovLengthRange());
            gopView.setRangeText(String.format(getString(R.string.min_max_range), range.getMax(), range.getMin()));
        }
    }

    private void refreshViews() {
        if (videoEncodeView == null) {
            return;
        }

        if (videoEncoder != null) {
            // Current values go into input hints rather than the input text. An untouched input
            // therefore stays empty, and applyInputs keeps the current value.
            videoEncodeView.setOptionText(videoEncoder.getEncode());
            // Resolution is shown as width*height, e.g. 1920*1080; onActivityResult splits the
            // picked string on the same '*'.
            String resolutionString = videoEncoder.getWidth() + "*" + videoEncoder.getHeight();
            resolutionView.setOptionText(resolutionString);
            fpsView.setInputHint(String.valueOf(videoEncoder.getFps()));
            // The rate control number is an index into rateControlOptions; a value past the end
            // shows an empty option.
            if (videoEncoder.getRateControl() < rateControlOptions.length) {
                rateControlView.setOptionText(rateControlOptions[videoEncoder.getRateControl()]);
            } else {
                rateControlView.setOptionText("");
            }
            maxBitrateView.setInputHint(String.valueOf(videoEncoder.getBitrate()));
            gopView.setInputHint(String.valueOf(videoEncoder.getGop()));
            Logger.debug(TAG, "videoEncoder:gop:"+videoEncoder.getGop()+", fps:"+videoEncoder.getFps()+", bitrate:"+videoEncoder.getBitrate());
        } else {
            videoEncodeView.setOptionText("");
            resolutionView.setOptionText("");
            fpsView.setInputHint("");
            rateControlView.setOptionText("");
            maxBitrateView.setInputHint("");
            gopView.setInputHint("");
        }
    }

    /**
     * Reads space-separated integers and skips tokens that fail to parse. The first number sets
     * both bounds; after that, setMin keeps the largest value and setMax the smallest. Example: "5
     * 1 30" sets min=max=5, then 1 sets max to 1, then 30 sets min to 30, so getMin() is 30 and
     * getMax() is 1. If no token parses, the bounds stay as constructed.
     */
    public RangePropertyItem parseRange(String param) {
        RangePropertyItem range = new RangePropertyItem();

        String[] items = param.split(" ");
        if (items != null) {
            int index = 0;
            for (String item : items) {
                try {
                    int value = Integer.valueOf(item);
                    if (index == 0) {
                        range.setMin(value);
                        range.setMax(value);
                        index++;
                    } else {
                        if (value > range.getMin()) {
                            range.setMin(value);
                        }
                        if (value < range.getMax()) {
                            range.setMax(value);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return range;
    }

    /**
     * Stores the encoder and takes its encoder name as the options key, then redraws. It also
     * works before the view exists, since both refreshes return early.
     */
    public void setVideoEncoder(OnvifVideoEncoderList.VideoEncoder videoEncoder) {
        this.videoEncoder = videoEncoder;
        currentEncode = videoEncoder != null ? videoEncoder.getEncode() : "";
        refreshViews();
        refreshRangeTexts();
    }

    /**
     * Only the range texts depend on the options, so the value views are not redrawn.
     */
    public void setEncoderOptions(OnvifVideoEncoderOptions encoderOptions) {
        this.encoderOptions = encoderOptions;
        refreshRangeTexts();
    }

    /**
     * Needs the views bound by onCreateView; unlike the refresh methods, it does not check them
     * for null.
     */
    public void setItemsEnabled(boolean enabled) {
        videoEncodeView.setEnabled(enabled);
        resolutionView.setEnabled(enabled);
        fpsView.setEnabled(enabled);
        rateControlView.setEnabled(enabled);
        maxBitrateView.setEnabled(enabled);
        gopView.setEnabled(enabled);
    }

    /**
     * Checks the given encoder against the options for currentEncode, not against the encoder's
     * own name, and stops at the first failure. The order is fps against the frame rate list, then
     * bitrate against the options' min and max, then GOP against the GOV length list. On failure
     * it shows a toast of prefix plus the message and returns false. The do/while(false) gives a
     * block that break can leave early.
     */
    public boolean checkParams(OnvifVideoEncoderList.VideoEncoder videoEncoder, String prefix) {
        String errorMsg = null;
        do {
            if (encoderOptions == null || encoderOptions.getMap() == null) {
                errorMsg = prefix + getString(R.string.param_not_found);
                break;
            }
            OnvifVideoEncoderOptions.EncoderOptions options = encoderOptions.getMap().get(currentEncode);
            if (options != null && videoEncoder!= null) {
                RangePropertyItem range = parseRange(options.getFrameRatesSupported());
                // isInRange takes (value, max, min), and parseRange's getMin() holds the largest
                // number, so that number lands in max. Example: with "5 1 30", 25 passes and 31
                // fails.
                if (!isInRange(videoEncoder.getFps(), range.getMin(), range.getMax())) {
                    errorMsg = prefix + getString(R.string.fps_param_error);
                    break;
                }

                if (!isInRange(videoEncoder.getBitrate(), options.getBitrateMax(),  options.getBitrateMin())) {
                    errorMsg = prefix + getString(R.string.bps_param_error);
                    break;
                }
                RangePropertyItem gopRange = parseRange(options.getGovLengthRange());
                if (!isInRange(videoEncoder.getGop(), gopRange.getMin(), gopRange.getMax())) {
                    errorMsg = prefix + getString(R.string.gop_param_error);
                    break;
                }
            } else {
                errorMsg = prefix + getString(R.string.param_not_found);
                break;
            }
        }while (false);

        if (errorMsg == null) {
            return true;
        }

        ToastUtils.show(errorMsg);
        return false;
    }

    /**
     * Copies the typed GOP, fps and bitrate into the held encoder; blank or non-numeric fields
     * keep their current value. Returns null when no encoder was set. Encoder, resolution and rate
     * control were already written by onActivityResult.
     */
    public OnvifVideoEncoderList.VideoEncoder applyInputs() {
        int result;
        if (videoEncoder == null) {
            return null;
        }

        if (gopView != null) {
            result = parseIntOrDefault(gopView.getInputText());
            if (result != INVALID_VALUE) {
                videoEncoder.setGop(result);
            }
        }

        if (fpsView != null) {
            result = parseIntOrDefault(fpsView.getInputText());
            if (result != INVALID_VALUE) {
                videoEncoder.setFps(result);
            }
        }

        if (maxBitrateView != null) {
            result = parseIntOrDefault(maxBitrateView.getInputText());
            if (result != INVALID_VALUE) {
                videoEncoder.setBitrate(result);
            }
        }

        return videoEncoder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // A cancelled picker, or a result without data, leaves everything unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra("extra_result");
        Logger.debug(TAG, "onActivityResult:" + result);
        // A new encoder name switches currentEncode, so the range texts, the resolution list and
        // checkParams use that encoder's options.
        if (requestCode == encodeRequestCode) {
            currentEncode = result;
            videoEncoder.setEncode(result);
            videoEncodeView.setOptionText(result);
            refreshRangeTexts();
        } else if (requestCode == resolutionRequestCode) {
            // Splits the "width*height" text; results without exactly one '*' are skipped. If only
            // the height part fails to parse, the width has already been set. The option text is
            // updated either way.
            String[] array = result.split("\\*");
            if (array != null && array.length == 2) {
                try {
                    videoEncoder.setWidth(Integer.valueOf(array[0]));
                    videoEncoder.setHeight(Integer.valueOf(array[1]));
                } catch (NumberFormatException e) {
                    Logger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            resolutionView.setOptionText(result);
        } else if (requestCode == rateControlRequestCode) {
            // Maps the picked label back to its index. A label not in the array leaves the stored
            // rate control unchanged, though the option text still shows it.
            for (int i=0; i<rateControlOptions.length; i++) {
                if (TextUtils.equals(result, rateControlOptions[i])) {
                    videoEncoder.setRateControl(i);
                    break;
                }
            }
            rateControlView.setOptionText(result);
        }
    }

    @Override
    public void onClick(View v) {
        // A case that breaks falls through to the "parameter not found" toast, while a case that
        // opens a picker returns before reaching it. Clicks on the fps item, or any other id, end
        // in default and do nothing.
        do {
            switch (v.getId()) {
                case R.id.view_video_encode:
                    if (encoderOptions == null) {
                        break;
                    }
                    List<String> allEncoder = new ArrayList<>(encoderOptions.getMap().keySet());
                    CommonListActivity.start(this,
                            videoEncodeView.getMainTitle(), videoEncodeView.getOptionText(),
                            allEncoder, encodeRequestCode);
                    return;
                case R.id.view_resolution:
                    // Resolutions are offered from the options of currentEncode, so the picker is
                    // refused until that encoder has options.
                    if (encoderOptions == null || encoderOptions.getMap().get(currentEncode) == null) {
                        break;
                    }
                    CommonListActivity.start(this, resolutionView.getMainTitle(), resolutionView.getOptionText(),
                            encoderOptions.getMap().get(currentEncode).getResolution(), resolutionRequestCode);
                    return;
                case R.id.view_rate_control:
                    if (encoderOptions == null) {
                        break;
                    }
                    CommonListActivity.start(this, rateControlView.getMainTitle(), rateControlView.getOptionText(),
                            Arrays.asList(rateControlOptions), rateControlRequestCode);
                    return;
                default:
                    return;
            }
        }while (false);

        ToastUtils.show(getString(R.string.param_not_found));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stream_setting, container, false);
        // Loaded before bindViews because bindViews refreshes views that index into
        // rateControlOptions.
        loadRateControlOptions();
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the encoder item focus each time the fragment resumes.
        videoEncodeView.requestFocus();
    }
}
