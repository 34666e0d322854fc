/*
 * Runs two-way audio with one camera through an LVLiveIntercom session, in one of two modes. In
 * speaking mode, local playback is muted while the user talks. In phone-call mode, the intercom is
 * unmuted and the device is told to start its own voice call once the session reports ready. init
 * must run before any start or stop, since it creates the intercom and attaches the listener;
 * release drops them. Start calls set state and clear prepared, onTalkReady sets prepared, and a
 * stop that arrives before then is retried every 300 ms through the main-thread handler until the
 * session is prepared or idle. Errors, and the recorder ending during a call, return the helper to
 * idle and notify the state listener.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceCapabilities;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;

import java.util.Map;

public class IntercomHelper {
    private static final String logTag = "AliSpeakerHelper";
    /**
     * Handler message codes for deferred stops; handleMessage maps each one back to its stop
     * method.
     */
    private static final int MSG_STOP_SPEAKING = 10000;
    private static final int MSG_STOP_CALL = 10001;
    /**
     * Delay in milliseconds between retries of a stop that was asked for before the session
     * reported ready.
     */
    private static final int STOP_DELAY_MS = 300;

    /**
     * Values held by state and lastStartedState, and passed to the listener callbacks to name the
     * mode concerned.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SPEAKING = 1;
    public static final int STATE_PHONE_CALL = 2;
    private CameraInfo cameraInfo = null;
    private AliLivePlayerHelper playerHelper = null;
    private LVLiveIntercom liveIntercom = null;
    private String deviceId = "";
    private boolean prepared = false; // onTalkReady回调后为true，start、stop或出错时重置为false
    // Device should be able to speak or receive phone calls at one time.
    private int state = STATE_IDLE;
    /**
     * Mode of the most recent start; unlike state it is not reset to idle, so the error and
     * recorder-end callbacks can still tell which mode just ended.
     */
    private int lastStartedState = STATE_IDLE;
    private IntercomStateListener stateListener = null;
    /**
     * Only stored and returned through setVolume and getVolume; no intercom call in this class
     * reads it.
     */
    private int volume = 0;
    /**
     * Advanced only by callers through incrementTalkTicks; cleared when a phone call stops, on any
     * intercom error and when recording ends during a call, but not by stopSpeaking.
     */
    private long talkTicks = 0;
    /**
     * Bound to the main looper, so deferred stop retries and posted listener callbacks run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_STOP_SPEAKING) {
                stopSpeaking();
            } else if (msg.what == MSG_STOP_CALL) {
                stopPhoneCall();
            }
        }
    };
    /**
     * Maps intercom error codes to string resource ids; it is filled by init, and codes absent
     * from it fall back to the generic request-failed message.
     */
    private Map<Integer, Integer> errorCodeMessages = new ArrayMap<>();
    private ILVLiveIntercomListener liveIntercomListener = new ILVLiveIntercomListener() {
        @Override
        public void onError(final LVLiveIntercomError error) {
            Logger.error(logTag, "LiveIntercomV2Listener onError:" + error.toString() + ", code:" + error.getCode());
            error.printStackTrace();
            handleLiveIntercomError(error);
        }

        @Override
        public void onRecorderEnd() {
            Logger.debug(logTag, "onRecordEnd:" + state);
            // Only a call is wound up here; a speaking session is not reset by this callback.
            if (lastStartedState == STATE_PHONE_CALL) {
                resetTalkTicks();

                if (playerHelper != null) {
                    playerHelper.restoreMuteState();
                }

                state = STATE_IDLE;
                prepared = false;
                if (stateListener != null) {
                    // The listener is checked again inside the Runnable because it may be replaced
                    // or cleared before the post runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (stateListener != null) {
                                stateListener.onSpeakingStopped(STATE_PHONE_CALL);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onRecorderStart() {
            Logger.debug(logTag, "onRecordStart");
        }

        @Override
        public void onRecorderVolume(int volume) {
            // Forwarded as it arrives, without going through the main-thread handler, unlike the
            // state callbacks.
            if (volumeListener != null) {
                volumeListener.onVolumeChanged(volume);
            }
        }

        @Override
        public void onTalkReady() {
            Logger.debug(logTag, "onTalkReady1:" + prepared);
            Logger.debug(logTag, "onTalkReady, state:" + state);
            // The device side of a call is started only once the session is ready, which is why
            // stopDeviceTalk is later tied to prepared.
            if (state == STATE_PHONE_CALL) {
                startDeviceTalk();
            }

            // prepared becomes true whether or not a state listener is set, so pending stops
            // can proceed.
            prepared = true;
            if (stateListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // state is read when the Runnable runs, not when it is posted, so a stop
                        // in between reports idle.
                        stateListener.onTalkReady(state);
                    }
                });
            }
        }
    };
    private DeviceProperties speakerController = null;
    private IntercomVolumeListener volumeListener = null;

    public IntercomHelper(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        // deviceId keeps its initial value when either the device info or its legacy id is
        // missing.
        if (cameraInfo.getAliDeviceInfo() != null) {
            if (cameraInfo.getAliDeviceInfo().getLegacyIotId() != null) {
                deviceId = cameraInfo.getAliDeviceInfo().getLegacyIotId();
            }
        }
    }

    private double calcDecibel(byte[] buffer, int start, int stop) {
        if (stop == 0) {
            return 0;
        }
        int db_sum = 0;
        for (int i = start; i < stop; i++) {
            db_sum += buffer[i] * buffer[i];
        }
        return 10 * Math.log10((double) db_sum / stop);
    }

    /**
     * Reports the error against the mode last started, looking up the message by error code when
     * the post runs: code 3 gives connection_stream_failed, while an unlisted code such as 4 gives
     * live_intercom_request_failed. The error argument passed is always -1.
     */
    private void handleLiveIntercomError(final LVLiveIntercomError error) {
        Logger.info(logTag, "handleLiveIntercomError, state:" + state
                + "，tmpState：" + lastStartedState + ",isSpeakPrepared:" + prepared);

        resetTalkTicks();
        Logger.debug(logTag, "invoke liveIntercom.stop()");

        if (stateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Integer message = errorCodeMessages.get(error.getCode());
                    stateListener.onSpeakingError(lastStartedState, -1,
                            message != null ? message : R.string.live_intercom_request_failed);
                }
            });
        }
        // The device-side call was started in onTalkReady just before prepared became true, so it
        // is stopped only when both hold.
        if (prepared && lastStartedState == STATE_PHONE_CALL) {
            stopDeviceTalk();
        }

        // Once idle, a later startSpeaking is accepted and any queued stop retry takes the
        // immediate branch.
        state = STATE_IDLE;
        prepared = false;
    }

    /**
     * The put calls overwrite the same keys, so calling init more than once leaves the map
     * unchanged.
     */
    private void initErrorMessages() {
        errorCodeMessages.put(2, R.string.live_intercom_request_failed);
        errorCodeMessages.put(3, R.string.connection_stream_failed);
        errorCodeMessages.put(5, R.string.send_stream_data_failed);
        errorCodeMessages.put(6, R.string.receiver_stream_data_failed);
        errorCodeMessages.put(7, R.string.init_record_failed);
        errorCodeMessages.put(8, R.string.start_record_failed);
        errorCodeMessages.put(9, R.string.read_record_buffer_failed);
        errorCodeMessages.put(10, R.string.init_audio_player_failed);
    }

    /**
     * The controller is created lazily and shared with stopDeviceTalk; deliverResult does nothing,
     * so the outcome of the request is not acted on here.
     */
    private void startDeviceTalk() {
        if (speakerController == null) {
            speakerController = new DeviceProperties(cameraInfo.getProductKey(), deviceId);
        }

        speakerController.startIpcVoiceCall(new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return false;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {

            }
        });
    }

    public long getTalkTicks() {
        return talkTicks;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Creates the intercom with audio parameters chosen by device capability: 16 kHz if the device
     * reports it, else 8 kHz, else 16 kHz with the device logged. The player helper kept here is
     * used by start, stop and recorder-end.
     */
    public void init(AliLivePlayerHelper playerHelper) {
        this.playerHelper = playerHelper;
        Context context = App.getInstance().getApplicationContext();

        IotDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        if (DeviceCapabilities.uses16kAudio(iotDevice)) {
            liveIntercom = new LVLiveIntercom(context, AudioParams.AUDIOPARAM_MONO_16K_G711A);
        } else if (DeviceCapabilities.uses8kAudio(iotDevice)) {
            liveIntercom = new LVLiveIntercom(context, AudioParams.AUDIOPARAM_MONO_8K_G711A);
        } else {
            liveIntercom = new LVLiveIntercom(context, AudioParams.AUDIOPARAM_MONO_16K_G711A);
            DeviceLogger.log(logTag, iotDevice, "AliSpeakerHelper init");
        }

        // Mode and gain are the same for every device. The listener must be attached here, since
        // only its onTalkReady ever sets prepared and lets a stop run at once.
        liveIntercom.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalkWithLive);
        liveIntercom.setGainLevel(5);
        liveIntercom.setLiveIntercomListener(liveIntercomListener);
        initErrorMessages();
    }

    public void setVolumeListener(IntercomVolumeListener listener) {
        volumeListener = listener;
    }

    public void setStateListener(IntercomStateListener listener) {
        stateListener = listener;
    }

    public int getVolume() {
        return volume;
    }

    public int getState() {
        return state;
    }

    public void incrementTalkTicks() {
        talkTicks += 1;
    }

    public void stopDeviceTalk() {
        if (speakerController == null) {
            speakerController = new DeviceProperties(cameraInfo.getProductKey(), deviceId);
        }

        speakerController.stopIpcVoiceCall(new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return false;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {

            }
        });
    }

    public boolean isSpeakPrepared() {
        return prepared;
    }

    public boolean isTalking() {
        return state == STATE_PHONE_CALL || state == STATE_SPEAKING;
    }

    /**
     * Pending stop retries are removed first, because a retry running after liveIntercom is
     * cleared would call stop on null.
     */
    public void release() {
        handler.removeMessages(MSG_STOP_SPEAKING);
        handler.removeMessages(MSG_STOP_CALL);
        liveIntercom.release();
        liveIntercom = null;
        playerHelper = null;
    }

    public void resetTalkTicks() {
        talkTicks = 0;
    }

    /**
     * Unlike startSpeaking, this starts a call whatever the current state is.
     */
    public void startPhoneCall() {
        Logger.debug(logTag, "startPhoneCall, state:" + state + ",prepare:" + prepared);
        liveIntercom.start(deviceId);
        // The intercom is unmuted for a call, while startSpeaking mutes it.
        liveIntercom.mute(false);
        state = STATE_PHONE_CALL;
        lastStartedState = STATE_PHONE_CALL;
        prepared = false;
        // onStart is posted to the main handler here, whereas startSpeaking calls it directly on
        // the caller's thread.
        if (stateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stateListener.onStart(STATE_PHONE_CALL);
                }
            });
        }

    }

    public void startSpeaking() {
        Logger.debug(logTag ,"startSpeaking, state:" + state + ",prepare:" + prepared);
        // A speaking request is ignored while any session, speaking or call, is active.
        if (state != IntercomHelper.STATE_IDLE) {
            return;
        }

        liveIntercom.start(deviceId);
        liveIntercom.mute(true);
        // Relies on the player helper passed to init; unlike the call paths, there is no null
        // check here.
        playerHelper.muteTemporarily();
        prepared = false;
        state = STATE_SPEAKING;
        lastStartedState = STATE_SPEAKING;
        if (stateListener != null) {
            stateListener.onStart(STATE_SPEAKING);
        }
    }

    /**
     * Any state other than speaking goes to stopPhoneCall; from idle, that takes the immediate
     * branch.
     */
    public void stop() {
        Logger.info(logTag, "stop:" + state);
        if (state == IntercomHelper.STATE_SPEAKING) {
            stopSpeaking();
        } else {
            stopPhoneCall();
        }
    }

    public void stopPhoneCall() {
        Logger.debug(logTag, "stopPhoneCall, state:" + state + ",prepare:" + prepared);
        // Stops at once when idle or prepared; otherwise the session is still connecting. For
        // example, stop called right after startPhoneCall finds state 2 and prepared false, so it
        // is retried after 300 ms, and again every 300 ms, until onTalkReady or an error lets it
        // through.
        if (state == IntercomHelper.STATE_IDLE || prepared) {
            liveIntercom.stop();
            // The device was asked to start talking only in a call, so only a call tells it to
            // stop.
            if (state == IntercomHelper.STATE_PHONE_CALL) {
                stopDeviceTalk();
            }

            resetTalkTicks();
            if (playerHelper != null) {
                playerHelper.restoreMuteState();
            }

            state = STATE_IDLE;
            prepared = false;
            if (stateListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onSpeakingStopped(STATE_PHONE_CALL);
                        }
                    }
                });
            }
        } else {
            // 尚未准备好，稍后重试停止
            handler.removeMessages(MSG_STOP_CALL);
            // With the removal just before, at most one retry is queued, so repeated stop calls
            // within 300 ms do not stack up.
            handler.sendEmptyMessageDelayed(MSG_STOP_CALL, STOP_DELAY_MS);
        }
    }

    public void stopSpeaking() {
        Logger.debug(logTag ,"stopSpeaking, state:" + state + ",prepare:" + prepared);
        if (state == IntercomHelper.STATE_IDLE || prepared) {
            liveIntercom.stop();
            // Also relies on the player helper from init, without a null check.
            playerHelper.restoreMuteOnResume();
            state = STATE_IDLE;
            prepared = false;

            if (stateListener != null) {
                // Called directly on the caller's thread, not posted like the call-stopped
                // callback.
                stateListener.onSpeakingStopped(STATE_SPEAKING);
            }
        } else {
            // Same deferral as for calls: it keeps retrying every 300 ms until prepared is set or
            // an error resets the state to idle.
            handler.removeMessages(MSG_STOP_SPEAKING);
            handler.sendEmptyMessageDelayed(MSG_STOP_SPEAKING, STOP_DELAY_MS);
        }
    }

    /**
     * Every state argument is one of the STATE_ constants; this class always passes -1 as the
     * error and a string resource id as the message.
     */
    public interface IntercomStateListener {

        /** onTalkReady and onTalkReady2 name the same event; a listener writes one of them. */
        default void onTalkReady(int state) {
            onTalkReady2(state);
        }

        default void onTalkReady2(int state) {
            onTalkReady(state);
        }

        void onSpeakingStopped(int state);

        void onSpeakingError(int state, int error, int message);

        void onStart(int state);
    }

    // 监听说话的音量
    public interface IntercomVolumeListener {
        // @param volume 音量大小
        void onVolumeChanged(double volume);
    }
}
