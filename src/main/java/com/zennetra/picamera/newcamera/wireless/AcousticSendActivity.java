/*
 * Runs the sound-based network setup step. The Wi-Fi SSID and password are encoded to PCM audio
 * and played through a 16 kHz mono AudioTrack, while discovery watches for the device. A tap in
 * AcousticSendFragment calls startPlaying, which raises the volume, starts discovery once and runs
 * an AudioTask on its own thread. The task reports through the SetupCallback methods, and
 * onSuccess2 marks the send done and starts the countdown. Discovery, data and status callbacks
 * then finish the setup-network task or move on to binding and naming. The play thread shares
 * audioTrack and bufferSize under audioLock.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.sky.clientcommon.Logger;
import com.zennetra.adt.AudioEncoder;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.callback.ResultListener;
import com.zennetra.picamera.event.DeviceEventManager;
import com.zennetra.picamera.device.DeviceStatus;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundManager;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Hosts the send fragment and later the countdown fragment in R.id.container; setupInfo, handler,
 * compositeDisposable and the discovery, bind and countdown calls used here are inherited from
 * FinalNodeActivity.
 */
public class AcousticSendActivity extends FinalNodeActivity implements View.OnClickListener,
        SetupCallback, ResultListener {

    private static final String TAG = AcousticSendActivity.class.getSimpleName();
    protected boolean paused = false;
    private AcousticSendFragment sendFragment;
    private CountDownFragment countDownFragment;
    /**
     * Media volume captured in onCreate before startPlaying or raiseVolumeTask can raise it;
     * onStop writes it back.
     */
    private int savedVolume;

    private AudioTask audioTask = null;
    private AudioTrack audioTrack = null;
    /**
     * Guards the swap of audioTrack and bufferSize in initAudioTrack, each chunk write in
     * playAudio and the stop and release in stopAudio, so the play thread never writes to a track
     * that is being replaced.
     */
    private final Object audioLock = new Object();
    /**
     * Minimum buffer size from getMinBufferSize, reused by playAudio as the largest chunk handed
     * to one write call.
     */
    private int bufferSize = 0;
    private Thread playThread;
    private boolean started = false; // 开始发现设备后为true
    // 如果已经提醒过开始配网，这个为true，再进入界面时发现这个为true就会开始扫描
    private boolean remindShown = false;

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Status callback for the device being set up: results for any other iotId are ignored, and
     * the setup-network task ends once the device store reports this device online.
     */
    @Override
    public void onResult(@NonNull String iotId, @NonNull DeviceStatus status) {
        Logger.d(TAG, "onThingStatusChanged: ");
        if (setupInfo == null || !TextUtils.equals(iotId, setupInfo.getIotId())) {
            return;
        }
        if (App.getInstance().getDeviceStore().getDevice(iotId).isOnline()
                && TextUtils.equals("setup network", setupInfo.getTask())) {
            onSetupNetworkSuccess();
        }
    }

    @Override
    protected void onBindFailed(int errorCode, String additionalErrorMsg) {
        // After the base class handles the failure, the bind-failure screen opens with the error
        // and this one closes; the isFinishing check stops a later failure from opening it a
        // second time.
        super.onBindFailed(errorCode, additionalErrorMsg);
        // 绑定失败
        if (!isFinishing()) {
            BindFailedActivity.startWithSetupInfo(this, setupInfo, errorCode, additionalErrorMsg);
            finish();
        }
    }

    @Override
    protected void getData() {
        // Called from onCreate before the layout is set, so setupInfo is ready for everything
        // after it, including the fragment's image lookup.
        Intent intent = getIntent();
        setupInfo = intent.getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void onTimeout(int errorCode, String additionalErrorMsg) {
        TimeoutFailedActivity.start(this, setupInfo, errorCode, additionalErrorMsg);
        finish();
    }

    @Override
    protected void onCountdown(int remainingTimeSec) {

    }

    @Override
    protected void onDeviceDiscovered(DeviceInfo deviceInfo) {
        super.onDeviceDiscovered(deviceInfo);
        // For the setup-network task, finding the device is enough to finish; any other task binds
        // the discovered device.
        if (TextUtils.equals("setup network", setupInfo.getTask())) {
            onSetupNetworkSuccess();
        } else {
            bindDevice(deviceInfo);
        }
    }

    @Override
    protected void initUI() {
        Intent intent = getIntent();
        setupInfo = intent.getParcelableExtra("extra_setup_info");
        sendFragment = AcousticSendFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, sendFragment)
                .commit();
    }

    @Override
    protected void onDeviceDataReceived(String iotId) {
        super.onDeviceDataReceived(iotId);
        // Once data for the bound device arrives, the setup-network task finishes here; otherwise
        // the user goes on to name the device.
        if (!isFinishing()) {
            if (TextUtils.equals("setup network", setupInfo.getTask())) {
                onSetupNetworkSuccess();
            } else {
                NamedDeviceActivity.launch(this, iotId);
                finish();
            }
        }
    }

    /**
     * AudioTask calls this at the start of each run before any playback; nothing is needed here.
     */
    @Override
    public void onFailure() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取数据
        getData();
        setContentView(R.layout.activity_acoustic_send);
        // 保存当前的媒体音量
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Read before any volume change so that onStop can restore the user's own level.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The tip sound plays one second after creation; the timer's disposable joins
        // compositeDisposable with the other subscriptions.
        Completable.timer(1, TimeUnit.SECONDS)
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        int soundId = ResourceUtils.getRawResId(AcousticSendActivity.this,
                                getString(R.string.raw_send_acoustic));
                        // 播放提示音
                        playerId = SoundManager.getInstance().play(soundId);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Id returned by SoundManager.play for the tip sound; 0 means none is known, and onPause then
     * stops all sounds instead.
     */
    private int playerId;

    @Override
    protected void onPause() {
        super.onPause();
        if (playerId != 0) {
            SoundManager.getInstance().stop(playerId);
            playerId = 0;
        } else {
            SoundManager.getInstance().stopAll();
        }
        // Discovery stops while paused; clearing started makes the next startPlaying start it
        // again.
        stopDiscovery();
        started = false;
    }

    private void stopThread() {
        Logger.d(TAG, "destroyThread: ");
        // Cancelling before the interrupt sets cancelled under stateLock, so a run caught between
        // chunks or in its post-play wait also stops and skips onSuccess2.
        try {
            if (audioTask != null) {
                audioTask.cancel();
            }
            // The thread is interrupted in any state, so its sleep or wait ends at once, and it is
            // joined before playThread is cleared. playThread is cleared either way.
            if (playThread != null) {
                playThread.interrupt();
                playThread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            playThread = null;
        }
    }

    private void prepareAudioTask() {
        // 生成音频
        Single.create(new SingleOnSubscribe<AudioTask>() {
            @Override
            public void subscribe(SingleEmitter<AudioTask> emitter) throws Exception {
                AudioEncoder encoder = new AudioEncoder();
                // For SSID home and password abc123 the encoded text is \1home\2abc123\3, with
                // each marker being a backslash followed by a digit.
                byte[] buffer = encoder.encode(String.format("\\1%s\\2%s\\3", setupInfo.getSsid(), setupInfo.getPassword()));
                // A null or empty buffer emits nothing, so the Single never completes and
                // audioTask stays null.
                if (buffer != null && buffer.length > 0) {
                    synchronized (audioLock) {
                        emitter.onSuccess(new AudioTask(buffer, 1));
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AudioTask>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(AudioTask audioTask) {
                        AcousticSendActivity.this.audioTask = audioTask;
                        audioTask.setListener(AcousticSendActivity.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d(TAG, "onError: ");
                        e.printStackTrace();
                    }
                });
    }

    private void startSending() {
        // Any earlier play thread is cancelled and joined first, so only one thread writes to
        // audioTrack; resetState then clears the cancel flag that stopThread left, letting the
        // same AudioTask run again.
        stopThread();
        if (playThread == null) {
            Logger.d(TAG, "sendAcoustic: ");
            audioTask.resetState();
            playThread = new Thread(audioTask);
            playThread.start();
        }
    }

    /**
     * Each round is a 1.5 s pause, one full write of audioData and a wait of waitMs; a cancel or
     * an interrupt ends the rounds early. With repeatCount 1 and the default wait, the calls are
     * onProgress(1), a 1.5 s pause, playback, a 3 s wait, onProgress(0), then onSuccess2.
     */
    private class AudioTask implements Runnable {

        private static final long DEFAULT_WAIT_MS = 3 * 1000;
        private byte[] audioData = null;
        /**
         * running is true while run is inside its rounds; cancelled is set by cancel, by an
         * interrupt and by a failed write.
         */
        private volatile boolean running = true;
        private volatile boolean cancelled = false;
        private final Object stateLock = new Object();
        // 循环次数
        private int repeatCount;
        private SetupCallback listener;
        // 每轮间隔时间
        private long waitMs = DEFAULT_WAIT_MS;

        public AudioTask(byte[] audioData) {
            // Integer.MAX_VALUE rounds means the task plays until it is cancelled.
            this(audioData, Integer.MAX_VALUE);
        }

        public AudioTask(byte[] audioData, int repeatCount) {
            Logger.d(TAG, "AudioTask: init");
            this.audioData = audioData;
            this.repeatCount = repeatCount;
        }

        /**
         * Turns a negative AudioTrack.write result into its constant name for the log; unknown
         * codes are logged as the plain number.
         */
        private String toErrorName(int what) {
            if (AudioTrack.ERROR == what) {
                return "ERROR";
            } else if (AudioTrack.ERROR_BAD_VALUE == what) {
                return "ERROR_BAD_VALUE";
            } else if (AudioTrack.ERROR_DEAD_OBJECT == what) {
                return "ERROR_DEAD_OBJECT";
            } else if (AudioTrack.ERROR_INVALID_OPERATION == what) {
                return "ERROR_INVALID_OPERATION";
            } else {
                return String.valueOf(what);
            }
        }

        /**
         * Feeds audioData in chunks of at most bufferSize bytes and checks for a cancel after each
         * chunk. It returns false on a write error or a cancel, and true once every byte is
         * queued. With 10000 bytes and a bufferSize of 4096, full writes are 4096, 4096 and 1808
         * bytes; a shorter write just moves numCopied by what was taken.
         */
        private boolean playAudio() {
            // bufferSize is read once, so a concurrent initAudioTrack cannot change the chunk size
            // mid-play.
            int internalBufferSize = bufferSize;
            // A track released by stopAudio is uninitialized and is rebuilt before play.
            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                initAudioTrack();
            }
            audioTrack.play();
            int numCopied = 0;
            while (numCopied < audioData.length) {
                // The lock is taken per chunk rather than for the whole buffer, so other holders
                // of audioLock wait at most one write.
                synchronized (audioLock) {
                    if (audioTrack != null) {
                        int nonCopied = audioData.length - numCopied;
                        int maxSendAllowed = (nonCopied < internalBufferSize) ? nonCopied : internalBufferSize;
                        int pointersWritten = audioTrack.write(audioData, numCopied, maxSendAllowed);
                        if (pointersWritten < 0) {
                            String errorName = toErrorName(pointersWritten);
                            Logger.e(TAG, "playAudio audioTrack error error: " + errorName);
                            return false;
                        }
                        numCopied += pointersWritten;
                    }
                }

                synchronized (stateLock) {
                    if (cancelled) {
                        return false;
                    }
                }
            }
            audioTrack.flush();
            return true;
        }

        public void resetState() {
            // running is cleared here as well; run sets it to true again when it starts.
            cancelled = false;
            running = false;
        }

        public void setWaitMs(long waitMs) {
            this.waitMs = waitMs;
        }

        public void setListener(SetupCallback listener) {
            this.listener = listener;
        }

        public boolean isRunning() {
            synchronized (stateLock) {
                return running;
            }
        }

        public void cancel() {
            // notifyAll wakes a run blocked in stateLock.wait, so it sees the flag at once instead
            // of after waitMs.
            synchronized (stateLock) {
                cancelled = true;
                stateLock.notifyAll();
            }
        }

        @Override
        public void run() {
            Logger.d(TAG, "run: ");
            boolean needCancel;
            synchronized (stateLock) {
                // A cancel that arrived before the thread started skips every round.
                needCancel = cancelled;
                running = true;
            }
            int leftTimes = repeatCount;
            // The listener hears the starting count, then the remaining count after each round.
            if (listener != null) {
                listener.onFailure();
                listener.onProgress(leftTimes);
            }
            while (!needCancel && leftTimes > 0) {
                Logger.d(TAG, "playAudio");
                try {
                    // Pause before each round; an interrupt here returns at once and skips the
                    // rest of run, including onSuccess2.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    cancelled = true;
                    // 线程停止了就关闭执行
                    return;
                }

                if (!playAudio()) {
                    cancelled = true;
                    break;
                }
                // wait x ms
                synchronized (stateLock) {
                    try {
                        // wait releases stateLock, which lets cancel take the lock and wake this
                        // thread early.
                        stateLock.wait(waitMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        cancelled = true;
                    }
                    needCancel = cancelled;
                }
                // A round counts once its playback has finished, even if the wait after it was cut
                // short by a cancel.
                leftTimes--;
                if (listener != null) {
                    listener.onProgress(leftTimes);
                }
            }
            synchronized (stateLock) {
                running = false;
            }
            // A cancel, an interrupt or a write error suppresses onSuccess2.
            if (!cancelled && listener != null) {
                listener.onSuccess2();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // 防止收到返回界面再次播放
        if (audioTask == null) {
            prepareAudioTask();
        }
        // A track released by onStop is rebuilt; a still initialized one is kept.
        if (audioTrack == null || audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            initAudioTrack();
        }
        // Ten seconds after each resume the phone vibrates if no send has completed yet;
        // startPlaying removes this task.
        handler.postDelayed(vibrateCheckTask, 10000L);
        // After a completed send, coming back to the screen restarts discovery and the countdown
        // without another tap.
        if (remindShown) {
            startDiscovery();
            startCountdown(90000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Flag 0 restores the volume without showing the system volume UI; the track is then
        // released, and onResume builds a new one.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        stopAudio();
    }

    public static void start(Context context, SetupInfo setupInfo) {
        // Packs setupInfo under the same extra key that getData and initUI read back.
        Intent intent = new Intent();
        intent.putExtra("extra_setup_info", setupInfo);
        intent.setClass(context, AcousticSendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setBackButtonId(int backButtonId) {
        // Only a CommonTitleView gets the back-press listener; any other view, or a missing one,
        // is left alone.
        View view = findViewById(backButtonId);
        if (view instanceof CommonTitleView) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void stopAudio() {
        try {
            // The play thread is stopped and joined before the track is touched, so no write is
            // running when the track is stopped and released; exceptions are only logged.
            stopThread();
            synchronized (audioLock) {
                if (audioTrack != null) {
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        audioTrack.stop();
                    }
                    if (audioTrack != null) {
                        audioTrack.release();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 返回配网数据
     */
    public SetupInfo buildLocalTimeZone() {
        return setupInfo;
    }

    public static final int MAX_REMIND_TIMES = 60;

    /**
     * 跳转配网数据倒计时界面
     */
    public void showCountDown() {
        // Stops playback and drops the pending louder resend so that neither plays over the
        // countdown. The fragment is created once and reused, and it replaces the send fragment.
        stopAudio();
        // 断开 延迟逻辑
        handler.removeCallbacks(raiseVolumeTask);
        if (countDownFragment == null) {
            countDownFragment = CountDownFragment.newInstance();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.full_slide_in_right, R.anim.full_slide_out_left)
                .replace(R.id.container, countDownFragment)
                .commit();
    }

    @SuppressLint("WrongConstant")
    public void initAudioTrack() {
        // Builds a 16 kHz mono 16-bit streaming track on the media stream with the platform's
        // minimum buffer. From Android M the builder adds audio attributes and a new session id;
        // below that, the legacy constructor takes the same values. All of this runs under
        // audioLock, so a play thread never sees bufferSize and audioTrack from different builds.
        synchronized (audioLock) {
            bufferSize = AudioTrack.getMinBufferSize(16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                audioTrack = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioTrack = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(16000)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                .build())
                        .setBufferSizeInBytes(bufferSize)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .setSessionId(audioManager.generateAudioSessionId())
                        .build();
            } else {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        16000,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize,
                        AudioTrack.MODE_STREAM);
            }
        }
    }

    /**
     * 升高音量并重新发送声波
     */
    private final Runnable raiseVolumeTask = new Runnable() {
        @Override
        public void run() {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The target is four fifths of the maximum by integer division: a maximum of 15 gives
            // 12, and 7 gives 5. The volume is only raised, never lowered.
            int target = maxVolume * 4 / 5;
            if (current < target) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        target,
                        // 调整音量，不显示系统音量UI
                        0);
            }
            // Resends via startSending, which stops any running play first.
            startSending();
        }
    };

    /**
     * 振动检查任务，10秒后检查是否提醒过，如果没有就提醒
     */
    private final Runnable vibrateCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!remindShown) {
                // 振动提醒
                vibrate();
            }
        }
    };

    /**
     * 开始播放
     */
    public void startPlaying() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Uses the same four-fifths target as raiseVolumeTask, applied before the first send.
        int target = maxVolume * 4 / 5;
        if (current < target) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    target,
                    // 调整音量，不显示系统音量UI
                    0);
        }
        // The user has tapped send, so the ten-second vibrate reminder is no longer needed.
        handler.removeCallbacks(vibrateCheckTask);
        // Discovery starts only once between pauses; onPause clears started.
        if (!started) {
            startDiscovery();
            started = true;
        }
        paused = true;
        startSending();
    }

    /**
     * 振动
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 300 ms one-shot at default amplitude. The VibrationEffect API is used from Android O
        // and the millisecond overload below it; devices without a vibrator are skipped.
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        300,
                        VibrationEffect.DEFAULT_AMPLITUDE
                ));
            } else {
                vibrator.vibrate(300);
            }
        }
    }

    @Override
    public void onProgress(int times) {
        Logger.d(TAG, "onPlayTimesRemind: " + times);
    }

    @Override
    public void onSuccess2() {
        // Called on the play thread when a run ends without a cancel, so the UI work is posted to
        // the main thread. The first completion schedules raiseVolumeTask after 8 s to resend
        // louder; later ones only restart the countdown, since remindShown stays true.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The send fragment is not visible once the countdown fragment has replaced it, so
                // the button is only updated while it is shown.
                if (sendFragment.isVisible()) {
                    sendFragment.showSendDone();
                }
                if (!remindShown) {
                    // 如果从未显示过配网提示，开启升高音量提醒
                    handler.postDelayed(raiseVolumeTask, 8000);
                }
                remindShown = true;
                startCountdown(90000);
            }
        });
    }

    public void onSetupNetworkSuccess() {
        try {
            // Ends the setup-network flow: it stops listening for this device's status, shows the
            // success toast and closes the screen; any exception is only logged.
            Logger.d(TAG, "setupNetworkSuccess: ");
            DeviceEventManager.getInstance().removeStatusListener(setupInfo.getIotId(), AcousticSendActivity.this);
            ToastUtils.show(getString(R.string.network_config_success));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
