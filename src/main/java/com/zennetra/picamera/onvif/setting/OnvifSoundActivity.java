/*
 * Shows and edits the audio settings of an ONVIF camera: the available audio encodings, the
 * current encoding, and the microphone and speaker volumes. Loading is chained: getData starts
 * loadAudioEncoderOptions, and both its success and error handlers then call loadVolumeInfo, so
 * the volume request is only sent once the options request has finished. Every device call runs
 * through OnvifUtils.callSkySystemData on the io scheduler, its result is handled on the main
 * thread, and the Disposable goes into compositeDisposable. The fetched VolumeInfo is shared
 * state: setVolume and saveAudioEncoder change it first, send the whole object with
 * SK_SETTING_SET_VOLUME, and restore the changed field if the request fails.
 */
package com.zennetra.picamera.onvif.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.setting.AudioEncoderOptions;
import com.zennetra.picamera.bean.setting.AudioEncoderOptionsResponse;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.setting.VolumeInfo;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SoundSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class OnvifSoundActivity extends OnvifBaseActivity implements View.OnClickListener{
    private static final String TAG = OnvifSoundActivity.class.getSimpleName();

    /**
     * Selectors for setVolume; any value other than MIC_VOLUME_TYPE is handled as the speaker.
     */
    private static final int MIC_VOLUME_TYPE = 1;
    private static final int SPEAKER_VOLUME_TYPE = 2;
    private CommonSettingItemView2 audioEncoderItem;
    private SoundSettingItemView micVolumeView;
    private SoundSettingItemView speakerVolumeView;
    private LoadingView loadingView;
    /**
     * Assigned only by attachDevice; kept so the listener built for the current device stays
     * reachable.
     */
    private ActionCallback settingListener;

    /**
     * Only onInit acts. It shows or hides each volume control according to what the device
     * reports. With a null device, visibility is left as it is.
     */
    private class AudioStateListener implements ActionCallback {
        /**
         * May be null, as resetAudioEncoder passes through attachDevice, in which case onInit does
         * nothing.
         */
        private IotDevice device;

        public AudioStateListener(IotDevice device) {
            this.device = device;
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onInit() {
            // Show only the volume controls the device supports
            if (device != null) {
                speakerVolumeView.setVisibility(device.hasSpeaker() ? View.VISIBLE : View.GONE);
                micVolumeView.setVisibility(device.hasMicrophone() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sent to CommonListActivity with the encoder list and matched again in onActivityResult to
     * recognise the chooser's reply.
     */
    private int encoderRequestCode = 1;
    /**
     * Null until the options request succeeds; onClick refuses to open the chooser while it, or
     * its encoder option, is null.
     */
    private AudioEncoderOptions audioEncoderOptions;
    /**
     * Last volume state read from the device, replaced by every loadVolumeInfo response even when
     * that response reports failure; both write methods stop early while it is null.
     */
    private VolumeInfo volumeInfo;

    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifSoundActivity.class);
        // The device is passed as a JSON string in the intent extra rather than as the object
        // itself.
        String json = JsonUtils.getInstance().toJson(onvifDevice);
        intent.putExtra("extra_data_key", json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_sound);
        getData();
    }

    private AudioStateListener createListener(IotDevice device) {
        return new AudioStateListener(device);
    }

    /**
     * Rebuilds the listener, applies its visibility rules at once through onInit, then reloads the
     * volume state from the device.
     */
    private void attachDevice(IotDevice device){
        settingListener = createListener(device);
        settingListener.onInit();
        loadVolumeInfo();
    }

    @Override
    protected void getData() {
        super.getData();
        // Starting the options load shows loadingView straight away, so the views must already be
        // bound before this runs.
        loadAudioEncoderOptions();

    }

    @Override
    protected void initUI() {
        audioEncoderItem = findViewById(R.id.view_audio_encoder);
        speakerVolumeView = findViewById(R.id.view_speaker_volume);
        micVolumeView =  findViewById(R.id.view_mic_volume);
        loadingView =  findViewById(R.id.view_loading);

        audioEncoderItem.setOnClickListener(this);
        speakerVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is sent only when the finger is lifted, so one drag produces one
                // request rather than one per progress step.
                setVolume(seekBar.getProgress(), SPEAKER_VOLUME_TYPE);
            }
        });

        micVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVolume(seekBar.getProgress(), MIC_VOLUME_TYPE);
            }
        });

    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // Cancelled or failed chooser results are ignored without touching the current selection.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null) {
            String result = data.getStringExtra("extra_result");
            Logger.debug(TAG, "onActivityResult:" + result);
            // The text still shown is passed as the old value for rollback; picking the entry
            // already shown sends nothing, while changing the shown value A to B calls
            // saveAudioEncoder(A, B).
            if (requestCode == encoderRequestCode && !TextUtils.equals(audioEncoderItem.getOptionText(), result)) {
                saveAudioEncoder(audioEncoderItem.getOptionText(), result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_audio_encoder) {
            // The options request may have failed or returned no encoder option, so the chooser
            // cannot be built yet.
            if (audioEncoderOptions == null || audioEncoderOptions.getEncoderOption() == null) {
                ToastUtils.showToast(getString(R.string.param_not_found));
            } else {
                List<String> encoders = audioEncoderOptions.getEncoderOption().getEncodingList();
                // The current text is passed along with the list so the chooser knows the present
                // choice.
                CommonListActivity.start(this, audioEncoderItem.getMainTitle(),
                        audioEncoderItem.getOptionText(), encoders, encoderRequestCode);
            }
        }
    }

    private void saveAudioEncoder(final String old, final String encoder) {
        if (volumeInfo == null) {
            Logger.warn(TAG, "updateSpeakerVolume, volumeInfo is null");
            ToastUtils.showToast(getString(R.string.param_not_found));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        // The encoding is written into the shared VolumeInfo before the parameters are built, so
        // the request carries the new encoding together with the current volume values.
        volumeInfo.setEncoding(encoder);
        final String params = CommandBuilder.buildCommandWithParams("SK_SETTING_SET_VOLUME", volumeInfo);
        Disposable d = Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(SingleEmitter<CommonResponse> emitter) throws Exception {
                String data = OnvifUtils.callSkySystemData(onvifDevice, params);
                // Gson returns null for null input, and a null response is handled as a failure by
                // the check below.
                CommonResponse response = new Gson().fromJson(data, CommonResponse.class);
                emitter.onSuccess(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResponse>() {
                    @Override
                    public void accept(CommonResponse response) throws Exception {
                        // A result that arrives after the activity is destroyed is dropped before
                        // any view is touched.
                        if (isDestroyed()) return;
                        loadingView.setVisibility(View.GONE);
                        if (response == null || !response.isSuccess()) {
                            ToastUtils.showToast(getString(R.string.setting_failed));
                            // On failure both the shown text and the shared VolumeInfo go back to
                            // the old encoding, so the next request does not resend the rejected
                            // value.
                            audioEncoderItem.setOptionText(old);
                            volumeInfo.setEncoding(old);
                        } else {
                            // The shown text changes only after the device confirms the new
                            // encoding.
                            audioEncoderItem.setOptionText(encoder);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.showToast(getString(R.string.setting_failed));
                        // Same rollback as a failed response, for errors raised while calling or
                        // parsing.
                        audioEncoderItem.setOptionText(old);
                        volumeInfo.setEncoding(old);
                    }
                });
        if (d != null) {
            compositeDisposable.add(d);
        }
    }

    private void setVolume(int volume, final int type) {
        if (volumeInfo == null) {
            Logger.warn(TAG, "updateSpeakerVolume, volumeInfo is null");
            ToastUtils.showToast(getString(R.string.param_not_found));
            return;
        }
        // The old value is captured before the new one is written, because the shared VolumeInfo
        // is changed ahead of the request.
        loadingView.setVisibility(View.VISIBLE);

        // Remember the previous volume so it can be restored if the request fails
        final int old;
        if (type == MIC_VOLUME_TYPE) {
            old = volumeInfo.getMicVolume();
            // The matching flag is set to 1 together with the new value; the other volume's value
            // and flag are sent as they already stand.
            volumeInfo.setMicVolumeFlag(1);
            volumeInfo.setMicVolume(volume);
        } else {
            old = volumeInfo.getSpeakerVolume();
            volumeInfo.setSpeakerVolumeFlag(1);
            volumeInfo.setSpeakerVolume(volume);
        }
        // Example: speaker at 40 dragged to 70 stores old = 40 and sends 70; if the device rejects
        // it, both VolumeInfo and the slider return to 40.
        final String params = CommandBuilder.buildCommandWithParams("SK_SETTING_SET_VOLUME", volumeInfo);
        Disposable d = Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(SingleEmitter<CommonResponse> emitter) throws Exception {
                String data = OnvifUtils.callSkySystemData(onvifDevice, params);
                CommonResponse response = new Gson().fromJson(data, CommonResponse.class);
                emitter.onSuccess(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResponse>() {
                    @Override
                    public void accept(CommonResponse response) throws Exception {
                        if (isDestroyed()) return;
                        loadingView.setVisibility(View.GONE);
                        // On success nothing is updated, since the slider already shows the sent
                        // value and VolumeInfo already holds it.
                        if (response == null || !response.isSuccess()) {
                            ToastUtils.showToast(getString(R.string.setting_failed));
                            if (type == MIC_VOLUME_TYPE) {
                                volumeInfo.setMicVolume(old);
                                micVolumeView.setProgress(old);
                            } else {
                                volumeInfo.setSpeakerVolume(old);
                                speakerVolumeView.setProgress(old);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.showToast(getString(R.string.setting_failed));
                        // A thrown error restores the same field and slider as a rejected
                        // response.
                        if (type == MIC_VOLUME_TYPE) {
                            volumeInfo.setMicVolume(old);
                            micVolumeView.setProgress(old);
                        } else {
                            volumeInfo.setSpeakerVolume(old);
                            speakerVolumeView.setProgress(old);
                        }
                    }
                });
        if (d != null) {
            compositeDisposable.add(d);
        }
    }

    /**
     * Called with false when the volume state cannot be read, so none of the three controls can
     * start a write based on a missing or failed state.
     */
    private void setControlsEnabled(boolean enabled) {
        audioEncoderItem.setEnabled(enabled);
        micVolumeView.setEnabled(enabled);
        speakerVolumeView.setEnabled(enabled);
    }

    private void loadAudioEncoderOptions() {
        loadingView.setVisibility(View.VISIBLE);
        final String params = CommandBuilder.buildCommand("SK_SETTING_GET_VOLUME_OPTION");
        Logger.debug(TAG, "params:" + params);
        Disposable d = Single.create(new SingleOnSubscribe<AudioEncoderOptionsResponse>() {
            @Override
            public void subscribe(SingleEmitter<AudioEncoderOptionsResponse> emitter) throws Exception {
                String data = OnvifUtils.callSkySystemData(onvifDevice, params);
                // A null reply, or one that Gson parses to null, becomes an empty response,
                // because an RxJava 2 Single cannot emit null.
                AudioEncoderOptionsResponse response = null;
                if (data != null) {
                    response = new Gson().fromJson(data, AudioEncoderOptionsResponse.class);
                }
                if (response == null) {
                    response = new AudioEncoderOptionsResponse();
                }
                emitter.onSuccess(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AudioEncoderOptionsResponse>() {
                    @Override
                    public void accept(AudioEncoderOptionsResponse response) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        Logger.info(TAG, "getAudioEncoderOptions:" + response);
                        // A default response built above goes through the same success check as a
                        // parsed one; if that check fails, audioEncoderOptions and the item's
                        // visibility are left as they were.
                        if (response != null && response.isSuccess()) {
                            audioEncoderOptions = new AudioEncoderOptions(response.getOptions());
                            // The encoder row is shown only when the device reported an encoder
                            // option, which is also what onClick requires before opening the
                            // chooser.
                            if (audioEncoderOptions.getEncoderOption() != null) {
                                audioEncoderItem.setVisibility(View.VISIBLE);
                            } else {
                                audioEncoderItem.setVisibility(View.GONE);
                            }
                        }
                        // The volume load follows whatever the options result was.
                        loadVolumeInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // On error the encoder row is hidden but the volume load still goes ahead.
                        audioEncoderItem.setVisibility(View.GONE);
                        loadVolumeInfo();
                    }
                });
        if (d != null) {
            compositeDisposable.add(d);
        }
    }

    private void loadVolumeInfo() {
        loadingView.setVisibility(View.VISIBLE);
        final String params = CommandBuilder.buildCommand("SK_SETTING_GET_VOLUME");
        Logger.debug(TAG, "params:" + params);
        Disposable d = Single.create(new SingleOnSubscribe<VolumeInfo>() {
            @Override
            public void subscribe(SingleEmitter<VolumeInfo> emitter) throws Exception {
                String data = OnvifUtils.callSkySystemData(onvifDevice, params);
                // Runs on the io thread; the response object itself carries the success flag
                // checked below.
                VolumeInfo response = new Gson().fromJson(data, VolumeInfo.class);
                emitter.onSuccess(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VolumeInfo>() {
                    @Override
                    public void accept(VolumeInfo response) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        volumeInfo = response;
                        // Only a successful reply enables the controls and copies its values into
                        // the views; otherwise the stored object is kept but the controls stay
                        // disabled.
                        if (volumeInfo != null && volumeInfo.isSuccess()) {
                            setControlsEnabled(true);
                            refreshUiStatus();
                        } else {
                            setControlsEnabled(false);
                            ToastUtils.showToast(getString(R.string.request_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        // On error volumeInfo keeps whatever value it held before this request.
                        setControlsEnabled(false);
                        ToastUtils.showToast(getString(R.string.request_fail));
                    }
                });
        if (d != null) {
            compositeDisposable.add(d);
        }
    }

    private void resetAudioEncoder() {
        // Passing null leaves the mic and speaker visibility as it is, so the effect is a fresh
        // volume load.
        attachDevice(null);
    }

    private void refreshUiStatus() {
        if (volumeInfo == null) {
            Logger.error(TAG, "refreshUIStatus, volumeInfo is null");
            return;
        }
        // An empty encoding leaves whatever text the encoder row already shows.
        if (!TextUtils.isEmpty(volumeInfo.getEncoding())) {
            audioEncoderItem.setOptionText(volumeInfo.getEncoding());
        }
        // Setting progress from code does not send anything, because onProgressChanged is empty
        // and writes start only in onStopTrackingTouch.
        micVolumeView.setProgress(volumeInfo.getMicVolume());
        speakerVolumeView.setProgress(volumeInfo.getSpeakerVolume());

    }

}
