/*
 * Lets the user make a custom alarm sound for one camera, either by recording a PCM clip and
 * uploading it under a chosen name, or by typing text that the server turns into speech in a
 * female or male voice, which can be previewed before it is saved. Tab clicks switch between the
 * two panels, and the record button drives startRecording and stopRecording, which write to a temp
 * file under the external cache "record" folder. Saving a recording goes through the name dialog
 * to uploadAudio; the text path goes through playTextToSpeech for previews and confirmTextToSpeech
 * for saving, which ends in modifyVoiceName. The two paths share audioFilePath, the ttsCache map
 * and one InputDialog, whose listener is replaced before each show. Network work runs on the io
 * scheduler and results come back on the main thread, and each successful save sets RESULT_OK for
 * the caller.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.Md5Utils;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.InputDialog;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.MessageResponse;
import com.zennetra.picamera.skyhttp.model.StringResponse;
import com.zennetra.picamera.uploadlog.util.FileSaver;
import com.zennetra.picamera.utils.AudioPlayer;
import com.zennetra.picamera.utils.AudioRecorder;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.AudioRecordButton;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Handles every clickable view itself through onClick, which dispatches on the view id.
 */
public class CustomAlarmSoundActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as the "property" field of a synthesis request; the checked radio button picks this one
     * only when it is the female button, and any other state picks VOICE_MALE.
     */
    private static final String VOICE_FEMALE = "chinese_huaxiaolu_common";
    private static final String VOICE_MALE = "chinese_huaxiaogang_common";
    /**
     * Pads to two digits for the duration label, so 7 formats as "07" and the label reads "0:07".
     */
    private static final DecimalFormat TIME_FORMAT = new DecimalFormat("00");
    private TextView leftButton;
    private TextView rightButton;
    private EditText textEditor;
    private TextView recordAudioTab;
    private TextView editWordTab;
    private View recordLayout;
    private View editWordLayout;
    private AudioRecordButton recordButton;
    /**
     * Path of the current recording; it is null until the first recording starts, set to a temp_
     * file by startRecording, and replaced by the renamed path after a successful upload.
     */
    private String audioFilePath;
    private LoadingView loadingView;
    private RadioGroup voiceRadioGroup;
    private InputDialog inputDialog;
    private CameraInfo cameraInfo;
    /**
     * Keyed by buildCacheKey(text, voiceId), so a preview and a later save of the same text and
     * voice reuse one synthesis; the map lives only as long as this activity instance.
     */
    private Map<String, TtsFileInfo> ttsCache = new HashMap<>();//cacheKey, fileInfo
    private View audioControlLayout;
    /**
     * Shows preview progress for synthesized speech through ProgressBarListener.
     */
    ProgressBar progressBar;
    /**
     * Shows playback progress for the recorded clip through SeekBarListener, on a 0..100 scale.
     */
    ProgressBar seekBar;
    private TextView audioLengthText;
    private ImageView controlButton;
    private TextView deleteButton;
    private TextView confirmButton;

    /**
     * Only the device's iot id travels in the intent; getData looks the CameraInfo up again from
     * the app's device store, and the caller sees RESULT_OK after any successful save.
     */
    public static void startForResult(Activity context, CameraInfo cameraInfo, int requestCode) {
        context.startActivityForResult(new Intent(context, CustomAlarmSoundActivity.class)
                .putExtra("extra_iot_id", cameraInfo.getDeviceIotId()), requestCode);
    }

    /**
     * Same launch as startForResult, but no result is delivered back to the caller.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        context.startActivity(new Intent(context, CustomAlarmSoundActivity.class)
                .putExtra("extra_iot_id", cameraInfo.getDeviceIotId()));
    }

    /**
     * Registers an already synthesized clip (its server url and md5) under the user's chosen name.
     * The loading view shown here is hidden in both handlers, including when synthesizeSpeech
     * turned it on earlier.
     */
    private void modifyVoiceName(String url, String md5, String voiceName) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fileUrl", url);
        jsonObject.addProperty("voiceName", voiceName);
        jsonObject.addProperty("md5", md5);
        jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        RequestBody body = RequestBodyFactory.createJsonBody(jsonObject);
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(RetrofitProvider.getApiService().modifyVoiceName(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        // Views and toasts are skipped once the activity is destroyed, since the
                        // request can finish after the user leaves.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        String message;
                        // A save counts only when the body reports success and its code is 200;
                        // otherwise the server's own message is shown to the user.
                        if (response.isSuccess() && response.getCode() == 200) {
                            setResult(RESULT_OK);
                            message = getString(R.string.save_success);
                        } else {
                            message = response.getMessage();
                        }
                        ToastUtils.show(message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.error(TAG, "modifyVoiceName error:" + e);
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.save_failed));
                    }
                })
        );
    }

    /**
     * Records the server url, md5 and local file for a text and voice pair, so the next preview
     * plays the file with no network call and the next save reuses the url and md5.
     */
    private void cacheVoice(String text, String voiceId, String url, String md5, String filePath) {
        String cacheKey = buildCacheKey(text, voiceId);
        TtsFileInfo cache = new TtsFileInfo(url, md5, filePath);
        ttsCache.put(cacheKey, cache);
    }

    /**
     * Fetches a synthesized clip into a timestamped .pcm file in the record folder, caches it and
     * optionally plays it. The download call blocks, which is allowed because subscribeOn moves
     * the whole create block onto the io scheduler.
     */
    private void downloadVoice(String text, String voiceId, String url, String md5, boolean autoPlay) {
        CharSequence timeTag = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
        String filePath = buildRecordPath(timeTag + ".pcm");
        addDisposable(Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                Response<ResponseBody> response = RetrofitProvider.getDownloadService().download(url).execute();
                boolean saveResult = false;
                if (!response.isSuccessful()) {
                    Logger.warn(TAG, "download failed:" + response);
                    emitter.onSuccess(false);
                } else {
                    // A body that cannot be written gives false, which leads to the same failure
                    // toast as an HTTP error.
                    saveResult = FileSaver.save(response.body(), filePath);
                }
                emitter.onSuccess(saveResult);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        Logger.info(TAG, "download result:" + success);
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (success) {
                            // The clip is cached only after the file has been saved, so every
                            // cache entry made here points to a file that was written.
                            cacheVoice(text, voiceId, url, md5, filePath);
                            if (autoPlay) {
                                playFile(filePath);
                            }
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.show(getString(R.string.download_apk_failure));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.error(TAG, "download error:" + e);
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.download_apk_failure));
                    }
                }));
    }

    /**
     * The key is the MD5 of text followed by voice id, so the same text in the other voice gives a
     * different key and needs its own synthesis.
     */
    private String buildCacheKey(String text, String voiceId) {
        return Md5Utils.md5(text + voiceId);
    }

    /**
     * Saves typed text as a named alarm voice. On a cache hit from an earlier preview the stored
     * url and md5 go straight to modifyVoiceName; otherwise the text is first synthesized as 8000
     * Hz PCM in the chosen voice, and the returned url and md5 are passed on.
     */
    private void synthesizeSpeech(String text, String voiceId, String voiceName) {
        String cacheKey = buildCacheKey(text, voiceId);
        TtsFileInfo ttsFileInfo = ttsCache.get(cacheKey);
        if (ttsFileInfo != null) {
            modifyVoiceName(ttsFileInfo.getUrl(), ttsFileInfo.getMd5(), voiceName);
        } else {
            // Stays visible across both requests; modifyVoiceName hides it when it finishes, and
            // the failure branches here hide it if synthesis fails.
            loadingView.setVisibility(View.VISIBLE);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("content", text);
            jsonObject.addProperty("audioFormat", "pcm");
            jsonObject.addProperty("sampleRate", "8000");
            jsonObject.addProperty("property", voiceId);
            RequestBody body = RequestBodyFactory.createJsonBody(jsonObject);
            // subscribeOn still moves the request onto the io scheduler even though it comes after
            // observeOn, and results are delivered on the main thread.
            addDisposable(RetrofitProvider.getApiService().textToSpeech(body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<MessageResponse>() {
                        @Override
                        public void accept(MessageResponse response) throws Exception {
                            Logger.info(TAG, " submitTextToSpeak voiceInfo:" + response);
                            if (isDestroyed()) {
                                return;
                            }
                            if (response.isSuccess() && response.getCode() == 200) {
                                modifyVoiceName(response.getVoiceInfo().getFileUrl(), response.getVoiceInfo().getMd5(), voiceName);
                            } else {
                                loadingView.setVisibility(View.GONE);
                                ToastUtils.show(getString(R.string.request_fail));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger.error(TAG, "submitTextToSpeak error:" + e);
                            if (isDestroyed()) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.show(getString(R.string.request_fail));
                        }
                    }));
        }
    }

    /**
     * Renames only when the old path is an existing regular file; the outcome is only logged, and
     * the caller switches audioFilePath to the new path whether or not the rename worked.
     */
    private void renameFile(String oldPath, String newPath) {
        boolean success = false;
        File oldFile = new File(oldPath);
        if (oldFile.isFile() && oldFile.exists()) {
            success = oldFile.renameTo(new File(newPath));
        }
        Logger.info(TAG, "rename file result:" + success);
    }

    /**
     * Joins the record folder and a file name, e.g. "temp_20240101_120000.pcm" becomes
     * "<cache>/record/temp_20240101_120000.pcm".
     */
    private String buildRecordPath(String fileName) {
        return getRecordDir() + "/" + fileName;
    }

    /**
     * Plays a synthesized preview, with progress shown on progressBar.
     */
    private void playFile(String path) {
        AudioPlayer.getInstance().play(path, new ProgressBarListener());
    }

    /**
     * Uploads the current recording under the given name. On the io thread it hashes the file and
     * sends it as a multipart "file" part together with the name and the MD5. The result always
     * arrives as a StringResponse, so the main-thread handler can treat an HTTP error and a
     * missing file the same way as a server-side failure.
     */
    private void uploadAudio(String voiceName) {

        loadingView.setVisibility(View.VISIBLE);
        addDisposable(Single.create(new SingleOnSubscribe<StringResponse>() {
            @Override
            public void subscribe(SingleEmitter<StringResponse> emitter) throws Exception {
                // Returned unchanged when audioFilePath does not point to an existing file, so the
                // handler shows whatever message this default object holds.
                StringResponse failResponse = new StringResponse();
                File file = new File(audioFilePath);
                if (file.exists() && file.isFile()) {
                    String fileMd5 = Md5Utils.fileMd5(file);
                    RequestBody requestBody = RequestBodyFactory.createFileBody(null, audioFilePath, "file");
                    Response<StringResponse> response = RetrofitProvider.getApiService()
                            .uploadVoice(voiceName, fileMd5, requestBody)
                            .execute();
                    // For a non-200 HTTP reply, the HTTP message and code are copied into the
                    // response so the toast can report them.
                    if (response.isSuccessful() && response.code() == 200) {
                        failResponse = response.body();
                    } else {
                        failResponse.setMessage(response.message());
                        failResponse.setCode(response.code());
                    }
                }
                emitter.onSuccess(failResponse);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<StringResponse>() {
                    @Override
                    public void accept(StringResponse stringResponse) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        Logger.info(TAG, "response:" + stringResponse);
                        loadingView.setVisibility(View.GONE);
                        String message;
                        if (stringResponse.isSuccess() && stringResponse.getCode() == 200) {
                            // The string the server returns becomes the new file name, e.g. data
                            // "abc" turns the temp file into record/abc.pcm, and later replays use
                            // that path.
                            String newPath = buildRecordPath(stringResponse.getData() + ".pcm");
                            renameFile(audioFilePath, newPath);
                            audioFilePath = newPath;
                            setResult(RESULT_OK);
                            message = getString(R.string.upload_success);
                        } else {
                            message = stringResponse.getMessage();
                        }
                        ToastUtils.show(message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "upload error:" + throwable);
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.upload_failed));
                    }
                }));
    }

    /**
     * Creates "record" under the app's external cache folder when needed, and returns null if the
     * folder still does not exist afterward.
     */
    private String getRecordDir() {
        File path = new File(App.getInstance().getExternalCacheDir(), "record");
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.exists() ? path.getAbsolutePath() : null;
    }

    /**
     * Left empty on purpose; pointer capture has no effect on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Removes the current recording file when the user discards it; an unset path or an already
     * missing file is ignored.
     */
    private void deleteTempFile() {
        if (TextUtils.isEmpty(audioFilePath)) {
            return;
        }
        File file = new File(audioFilePath);
        if (file.exists()) {
            boolean success = file.delete();
            Logger.info(TAG, "file:" + audioFilePath + " delete result:" + success);
        }
    }

    /**
     * Resolves the target camera from the iot id in the intent; the lookup result is only logged
     * in this method.
     */
    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            Logger.info(TAG, "iotId:" + iotId + ", cameraInfo:" + cameraInfo);
        }
    }

    /**
     * Binds the views and wires the click handlers. The record tab starts out selected, press and
     * release on the record button map to startRecording and stopRecording, and the shared name
     * dialog is built once here.
     */
    @Override
    protected void initUI() {
        recordAudioTab = findViewById(R.id.view_record_audio);
        editWordTab = findViewById(R.id.view_edit_word);
        recordAudioTab.setSelected(true);
        recordAudioTab.setOnClickListener(this);
        editWordTab.setOnClickListener(this);
        recordLayout = findViewById(R.id.layout_record_audio);
        audioControlLayout = findViewById(R.id.layout_audio_control);
        seekBar = findViewById(R.id.view_seek_bar);
        audioLengthText = findViewById(R.id.view_audio_length);
        controlButton = findViewById(R.id.view_control);
        deleteButton = findViewById(R.id.view_listen_delete);
        confirmButton = findViewById(R.id.view_listen_confirm);
        deleteButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        controlButton.setOnClickListener(this);
        editWordLayout = findViewById(R.id.layout_edit_word);
        rightButton = findViewById(R.id.view_right);
        leftButton = findViewById(R.id.view_left);
        textEditor = findViewById(R.id.view_editor);
        loadingView = findViewById(R.id.view_loading);
        voiceRadioGroup = findViewById(R.id.radio_group);
        progressBar = findViewById(R.id.view_progress_bar);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        recordButton = findViewById(R.id.view_record);
        recordButton.setRecordInterface(new AudioRecordButton.RecordStateListener() {
            @Override
            public void onRecordStop() {
                stopRecording();
            }

            @Override
            public void onRecordStart() {
                startRecording();
            }
        });
        initInputDialog();
    }

    /**
     * A single dialog serves both the recording and the text save flows; each flow sets its own
     * listener just before showing it.
     */
    private void initInputDialog() {
        inputDialog = new InputDialog();
        inputDialog.setRightText(getString(R.string.save), true);
        inputDialog.setLeftText(getString(R.string.cancel), false);
        inputDialog.setTitle(getString(R.string.voice_name));
        inputDialog.setHintText(getString(R.string.alarm_voice_name_length_limit));
    }

    /**
     * Tab ids switch panels, left and right act on the typed text, and the listen row ids act on
     * the recorded clip.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.view_record_audio:
                showRecordPanel();
                break;
            case R.id.view_edit_word:
                showEditWordPanel();
                break;
            case R.id.view_left:
                playTextToSpeech();
                break;
            case R.id.view_right:
                confirmTextToSpeech();
                break;
            case R.id.view_listen_delete:
                // Discarding hides the listen controls and stops playback before the file is
                // deleted, so the player is not left reading a file that is being removed.
                audioControlLayout.setVisibility(View.GONE);
                AudioPlayer.getInstance().stop();
                deleteTempFile();
                break;
            case R.id.view_listen_confirm:
                uploadRecording();
                break;
            case R.id.view_control:
                playAudio();
                break;
            default:
                break;
        }
    }

    /**
     * Replays the recorded clip from the start; nothing happens until a recording path exists.
     */
    private void playAudio() {
        if (TextUtils.isEmpty(audioFilePath)) {
            Logger.error(TAG, "file path is empty:" + audioFilePath);
            return;
        }
        Logger.info(TAG, "file path:" + audioFilePath);
        seekBar.setProgress(0);
        AudioPlayer.getInstance().play(audioFilePath, new SeekBarListener());
    }

    private void showEditWordPanel() {
        recordAudioTab.setSelected(false);
        editWordTab.setSelected(true);
        editWordLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
    }

    /**
     * Asks for a voice name and then saves the typed text as speech. The trimmed text and the
     * voice are captured before the dialog opens, so edits made while it is open do not change
     * what gets saved; an empty name only shows a toast.
     */
    private void confirmTextToSpeech() {
        String text = textEditor.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(getString(R.string.tts_translate_limit));
            return;
        }
        final String voiceId = voiceRadioGroup.getCheckedRadioButtonId() == R.id.view_female_voice ? VOICE_FEMALE : VOICE_MALE;
        inputDialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(InputDialog dialog, String inputText) {
                dialog.dismiss();
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtils.show(getString(R.string.input_voice_name));
                } else {
                    synthesizeSpeech(text, voiceId, inputText);
                }
            }

            @Override
            public void onCancel(InputDialog dialog, String inputText) {
                dialog.dismiss();
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), inputDialog, "renameDialog");
    }

    /**
     * Asks for a name and uploads the current recording, passing on whatever name the user typed.
     */
    private void uploadRecording() {
        inputDialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(InputDialog dialog, String inputText) {
                dialog.dismiss();
                uploadAudio(inputText);
            }

            @Override
            public void onCancel(InputDialog dialog, String inputText) {
                dialog.dismiss();
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), inputDialog, "renameDialog");
    }

    /**
     * Mirror of showEditWordPanel: the tab selection state and the panel visibility are flipped
     * together so they always agree.
     */
    private void showRecordPanel() {
        editWordTab.setSelected(false);
        recordAudioTab.setSelected(true);
        editWordLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Previews the typed text in the chosen voice. A cached entry with a local file plays at once,
     * and a cached entry without a file is downloaded again from its stored url. On a miss the
     * text is synthesized, and downloadVoice then fetches, caches and auto-plays the clip, so the
     * next preview or save of the same text and voice skips synthesis.
     */
    private void playTextToSpeech() {
        String text = textEditor.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(getString(R.string.tts_translate_limit));
            return;
        }
        String voiceId = voiceRadioGroup.getCheckedRadioButtonId() == R.id.view_female_voice ? VOICE_FEMALE : VOICE_MALE;
        String cacheKey = buildCacheKey(text, voiceId);
        TtsFileInfo ttsFileInfo = ttsCache.get(cacheKey);
        if (ttsFileInfo != null) {
            Logger.info(TAG, "play cache:" + ttsFileInfo);
            if (TextUtils.isEmpty(ttsFileInfo.filePath)) {
                downloadVoice(text, voiceId, ttsFileInfo.getUrl(), ttsFileInfo.getMd5(), true);
            } else {
                playFile(ttsFileInfo.filePath);
            }
        } else {
            loadingView.setVisibility(View.VISIBLE);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("content", text);
            jsonObject.addProperty("audioFormat", "pcm");
            jsonObject.addProperty("sampleRate", "8000");
            jsonObject.addProperty("property", voiceId);
            RequestBody body = RequestBodyFactory.createJsonBody(jsonObject);
            addDisposable(RetrofitProvider.getApiService().textToSpeech(body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<MessageResponse>() {
                        @Override
                        public void accept(MessageResponse response) throws Exception {
                            Logger.info(TAG, " submitTextToSpeak voiceInfo:" + response);
                            if (isDestroyed()) {
                                return;
                            }
                            if (response.isSuccess() && response.getCode() == 200) {
                                // The loading view stays up through the download; downloadVoice
                                // hides it when the download ends.
                                downloadVoice(text, voiceId, response.getVoiceInfo().getFileUrl(), response.getVoiceInfo().getMd5(), true);
                            } else {
                                loadingView.setVisibility(View.GONE);
                                ToastUtils.show(getString(R.string.request_fail));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger.error(TAG, "submitTextToSpeak error:" + e);
                            if (isDestroyed()) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.show(getString(R.string.request_fail));
                        }
                    })
            );
        }
    }

    /**
     * Starts DeleteTempFileService and stops the shared player before the activity goes away, so
     * playback callbacks stop touching this screen's views.
     */
    @Override
    protected void onDestroy() {
        DeleteTempFileService.start(this);
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cache entry for one synthesized clip: the server url and md5 used when saving, and the local
     * PCM path used when previewing. toString leaves out the md5.
     */
    public class TtsFileInfo {
        private String url;
        private String filePath;
        private String md5;

        public TtsFileInfo(String url, String md5, String filePath) {
            this.url = url;
            this.filePath = filePath;
            this.md5 = md5;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "TTSFileInfo{" +
                    "url='" + url + '\'' +
                    ", filePath='" + filePath + '\'' +
                    '}';
        }
    }

    /**
     * Each recording gets a new timestamped temp_ file, which becomes audioFilePath right away, so
     * playback, delete and upload always act on the latest take. The recorder callbacks only log.
     */
    public void startRecording() {
        CharSequence timeTag = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
        audioFilePath = buildRecordPath("temp_" + timeTag + ".pcm");

        AudioRecorder.getInstance().startRecord(audioFilePath, new AudioRecorder.RecordCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRecordTime(double recordTime) {
                Logger.info(TAG, "recordTime:" + recordTime);
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onVolume(double dbResult) {
                Logger.info(TAG, "dbResult:" + dbResult);
            }
        });
    }

    /**
     * Stops the recorder, shows the listen controls, and labels the clip as "0:" plus two padded
     * digits, e.g. a duration of 9 shows "0:09".
     */
    public void stopRecording() {
        AudioRecorder.getInstance().stopRecord();
        audioControlLayout.setVisibility(View.VISIBLE);
        audioLengthText.setText("0:" + TIME_FORMAT.format(AudioRecorder.getInstance().getDuration()));
    }

    /**
     * Drives progressBar for speech previews. Player callbacks are posted to the UI thread, and
     * in-progress updates are limited to one every 100 ms. The percentage is current over total
     * times 100, e.g. 1.5 of 6.0 gives 25.
     */
    class ProgressBarListener implements AudioPlayer.PlayCallback {
        long lastUpdateTime = 0;

        @Override
        public void onStart(double duration) {
            lastUpdateTime = System.currentTimeMillis();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            });
        }

        @Override
        public void onProgress(final double current, final double total, final boolean complete) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    // On completion the bar is filled and then hidden, whatever the throttle says,
                    // so the last state is never dropped.
                    if (complete) {
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                    } else if (time - lastUpdateTime > 100) {
                        // update the bar at most every 100 ms
                        lastUpdateTime = time;
                        progressBar.setProgress((int) (current / total * 100));
                    }
                }
            });
        }

        @Override
        public void onError(final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On a playback error the bar is hidden and reset so the next preview starts
                    // clean.
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
            });
        }
    }

    /**
     * Drives seekBar for the recorded clip, using the same 100 ms throttle as ProgressBarListener;
     * completion resets the bar to 0 ready for a replay, and errors are ignored.
     */
    class SeekBarListener implements AudioPlayer.PlayCallback {
        long lastUpdateTime = 0;

        @Override
        public void onStart(double duration) {
            lastUpdateTime = System.currentTimeMillis();
        }

        @Override
        public void onProgress(final double current, final double total, final boolean complete) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    if (complete) {
                        seekBar.setProgress(0);
                    } else if (time - lastUpdateTime > 100) {
                        lastUpdateTime = time;
                        seekBar.setProgress((int) (current / total * 100));
                    }
                }
            });
        }

        @Override
        public void onError(final Exception e) {
        }
    }

    /**
     * Lays out the screen, resolves the camera and then requests each needed permission one at a
     * time, so each denied permission gets its own request code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_alarm_sound);
        getData();
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            requestPermission(this, permission);
        }
    }

    /**
     * Returns 0 when the permission is already granted, and otherwise a new request code. When the
     * system says a rationale should be shown, a toast explains the audio or storage denial
     * instead of asking again; any other permission in that state returns silently. Only when no
     * rationale is due is the system request actually made.
     */
    public int requestPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            int requestCode = genRequestCode();
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Logger.error(TAG, "PERMISSION_DENIED:" + permission);
                String message;
                if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                    message = getString(R.string.audio_permissions_denied);
                } else if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE) || TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    message = getString(R.string.storage_permissions_denied);
                } else {
                    return requestCode;
                }
                ToastUtils.show(message);
            } else {
                Logger.error(TAG, "PERMISSION_DENIED1111:" + permission);
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
            return requestCode;
        }
        return 0;
    }
}
