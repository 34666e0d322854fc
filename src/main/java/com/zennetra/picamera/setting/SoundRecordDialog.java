/*
 * Records up to ten seconds of microphone audio inside a dialog, lets the user play it back, and
 * copies it to a caller-supplied path when confirmed. A three-value state drives the record
 * button. The first press starts the recorder and posts two self-rescheduling handler messages: a
 * once-per-second countdown and a 200 ms amplitude feed to the wave view. A second press, or the
 * countdown reaching zero, stops the recorder, drops pending messages and swaps in the audition
 * and confirm buttons. setSavePath must be called before recording, and audio goes to a temp file
 * whose path is kept in outputFilePath and reused by later recordings.
 */
package com.zennetra.picamera.setting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.BaseDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class SoundRecordDialog extends BaseDialogFragment implements View.OnClickListener, MessageHandler.HandlerCallback {
    private static final String TAG11 = "SoundRecordDialog";

    private static final int MAX_RECORD_SECONDS = 10;

    /**
     * Distinct what-codes for the handler; handleMessage dispatches on them and stopRecording
     * removes both, which is what ends each self-rescheduling loop.
     */
    private static final int MSG_COUNTDOWN = 0x3E9;
    private static final int MSG_UPDATE_WAVE = 0x3EA;

    /**
     * COMPLETE makes further record-button presses do nothing; only onHiddenChanged(false) brings
     * the dialog back to PRERECORDED.
     */
    private enum RecordState {
        PRERECORDED,
        RECORDING,
        COMPLETE;
    }

    private RecordState state = RecordState.PRERECORDED;
    private MessageHandler handler;

    private TextView recordButton;
    private TextView auditionButton;
    private TextView confirmButton;
    private TextView hintVIew;

    private SoundRecordLineWaveView waveView;
    /**
     * Counts down from MAX_RECORD_SECONDS and is reset in startRecording just before the recorder
     * starts, so each recording gets the full budget.
     */
    private int remainingSeconds = MAX_RECORD_SECONDS;
    /**
     * Non-null only between a successful startRecording and stopRecording; a failed prepare also
     * leaves it null, which toggleRecording uses to detect failure.
     */
    private MediaRecorder recorder;
    private MediaPlayer player;

    /**
     * 存储路径
     */
    private String savePath;

    /**
     * 输出文件
     */
    public String outputFilePath;

    /**
     * Routes all three buttons to onClick, which picks the action by view id.
     */
    @Override
    protected void initView(View view) {
        recordButton = view.findViewById(R.id.view_record);
        auditionButton = view.findViewById(R.id.view_audition);
        confirmButton = view.findViewById(R.id.view_confirm);
        hintVIew = view.findViewById(R.id.view_hint);
        waveView = view.findViewById(R.id.view_sound_wave);

        recordButton.setOnClickListener(this);
        auditionButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_record_sound;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_record:
                toggleRecording();
                break;
            case R.id.view_audition:
                playRecording();
                break;
            case R.id.view_confirm:
                saveRecording();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is created here, before any click can post a countdown or wave message.
        handler = new MessageHandler(this);

        state = RecordState.PRERECORDED;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_COUNTDOWN:
                tickCountdown();
                break;
            case MSG_UPDATE_WAVE:
                updateWave();
                break;
            default:
                break;
        }
    }

    /**
     * Hiding stops any recording in progress; showing again resets the buttons to a fresh record
     * state, while outputFilePath is kept so the next recording overwrites the same temp file.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            stopRecording();
        } else {
            state = RecordState.PRERECORDED;
            recordButton.setText(R.string.video_record);
            recordButton.setVisibility(View.VISIBLE);
            auditionButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the microphone and the player whenever the dialog stops, so neither holds the
        // recording file while not visible.
        stopRecording();

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }


    private void toggleRecording() {
        switch (state) {
            case COMPLETE:
                // Do nothing
                break;
            case PRERECORDED:
                // Without RECORD_AUDIO already granted, the press does nothing; no permission
                // request is made here.
                if (PermissionUtils.checkPermission(requireActivity(),
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                    // startRecording nulls the recorder when prepare fails; leaving here keeps the
                    // state PRERECORDED and the UI unchanged.
                    if (recorder == null) break;
                    waveView.setVisibility(View.VISIBLE);
                    recordButton.setText(getString(R.string.video_stop_record));
                    state = RecordState.RECORDING;
                    // Both messages go out immediately, so the hint shows "10 s" and the first
                    // wave sample right as recording begins.
                    handler.sendEmptyMessage(MSG_COUNTDOWN);
                    handler.sendEmptyMessage(MSG_UPDATE_WAVE);
                }
                break;
            case RECORDING:
                stopRecording();
                state = RecordState.COMPLETE;
                showCompletedUi();
                break;
        }
    }

    private void updateWave() {
        // getMaxAmplitude returns the peak since its previous call, so each sample covers the last
        // 200 ms window.
        waveView.updateAmplitude(recorder.getMaxAmplitude());
        handler.sendEmptyMessageDelayed(MSG_UPDATE_WAVE, 200);
    }

    private void playRecording() {
        // One MediaPlayer is reused; reset() first puts it back into a state where setDataSource
        // is allowed, so repeat auditions work. An IOException only prints and skips playback.
        if (player == null) player = new MediaPlayer();

        try {
            player.reset();
            // the recording stays in the temporary file until it is confirmed
            player.setDataSource(outputFilePath);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveRecording() {
        File source = new File(outputFilePath);
        try {
            // The dialog is dismissed only after the copy succeeds; on failure it stays open with
            // the temp file intact.
            FileUtils.copyFile(source, new File(savePath));
            dismiss();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showCompletedUi() {
        recordButton.setVisibility(View.GONE);
        auditionButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void startRecording() {
        if (recorder == null) recorder = new MediaRecorder();
        else recorder.reset();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // MediaRecorder requires this order: audio source, then output format, then encoder, then
        // output file, then prepare and start.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

        // This check runs after the recorder is configured, so a missing save path throws out of
        // the click handler.
        if (savePath == null) throw new IllegalStateException("The save path of recorded sound can not be null");

        // The temp file is created once per dialog instance; every later recording writes to the
        // same path.
        if (outputFilePath == null) {
            try {
                outputFilePath = File.createTempFile("temp_record_sound", "amr").getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        recorder.setOutputFile(outputFilePath);

        try {
            recorder.prepare();
            remainingSeconds = MAX_RECORD_SECONDS;
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Releasing and nulling the recorder on failure is the signal toggleRecording checks
            // right after this call.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Tolerates repeated calls, such as from onHiddenChanged and then onStop: the recorder is only
     * stopped if present, and the handler may still be null before onCreate.
     */
    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }

        if (handler != null) {
            handler.removeMessages(MSG_COUNTDOWN);
            handler.removeMessages(MSG_UPDATE_WAVE);
        }
    }

    private void tickCountdown() {
        // Post-decrement shows the current value, then lowers it. Trace: tick at 0 s shows "10 s"
        // (now 9), reschedules, and so on; the tick at 9 s shows "1 s" (now 0) and stops, so
        // recording ends about nine seconds after starting.
        hintVIew.setText(String.format(Locale.getDefault(), "%d s", remainingSeconds--));
        if (remainingSeconds > 0) {
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        } else {
            stopRecording();
            handler.removeMessages(MSG_UPDATE_WAVE);
            hintVIew.setText("");
            state = RecordState.COMPLETE;
            showCompletedUi();
        }
    }
}
