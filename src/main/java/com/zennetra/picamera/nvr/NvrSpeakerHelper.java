/*
 * Runs two-way audio with one NVR camera through an LVLiveIntercom session in two modes: speaking,
 * which mutes the live playback, and a call, which unmutes it for its duration. attachCamera must
 * run before any start or stop, since it creates the session, sets its listener and fills the
 * error message table; release tears it down. The start methods set state and lastStartedState and
 * clear speakPrepared, and the intercom's onTalkReady sets speakPrepared. A stop requested before
 * that is retried every 300 ms on a main-thread handler until the session is ready or state is
 * idle again. Errors and the end of a call's recording return state to idle and are reported to a
 * StateListener.
 */
package com.zennetra.picamera.nvr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;

import java.util.Map;

public class NvrSpeakerHelper {
    private CameraInfo device = null;
    private AliLivePlayerHelper cameraCallback = null;
    private LVLiveIntercom liveIntercom = null;
    /**
     * Passed to liveIntercom.start; the constructor replaces the initial value with the IoT id
     * only when both the device info and its id are non-null.
     */
    private String streamUrl = "";
    /**
     * Set true only by onTalkReady; start, stop, error and call recorder end all clear it. While
     * it is false and state is not idle, stop requests are deferred.
     */
    private boolean speakPrepared = false;//是否准备就绪
    private int state = STATE_IDLE;
    /**
     * state returns to idle on stop or error. lastStartedState keeps the last started mode so that the
     * error and recorder-end callbacks know which mode ended.
     */
    private int lastStartedState = STATE_IDLE;// 记录曾经设置过的状态
    public static final int STATE_IDLE = 0;
    public static final int STATE_SPEAKING = 1;// 对讲
    public static final int STATE_CALL = 2;// 呼叫中心
    private static final int STOP_DELAY_MS = 300;
    /**
     * Separate codes for the two deferred stops, so removing one retry leaves the other queued.
     */
    private static final int MSG_STOP_SPEAKING = 10000;
    private static final int MSG_STOP_CALL = 10001;

    private StateListener stateListener = null;
    private int volumeLevel = 0;
    /**
     * Advanced by tickElapsed and cleared on error, on call stop and on call recorder end;
     * stopSpeaking leaves it unchanged.
     */
    private long elapsedTicks = 0;
    private static final String TAG = "AliNVRSpeakerHelper";

    /**
     * Bound to the main looper, so deferred stops and posted listener calls run on the UI thread
     * whatever thread the intercom callbacks arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_STOP_SPEAKING:
                    stopSpeaking();
                    break;
                case MSG_STOP_CALL:
                    stopPhoneCall();
                    break;
            }
        }
    };

    /**
     * Maps intercom error codes to string resources; filled by attachCamera, and codes missing
     * from it fall back to the request-failed string.
     */
    private Map<Integer,Integer> errorStringIds = new ArrayMap<>();

    public NvrSpeakerHelper(CameraInfo info){
        this.device = info;
        if(info.getAliDeviceInfo() != null && info.getAliDeviceInfo().getIotId() != null) {
            this.streamUrl = info.getAliDeviceInfo().getIotId();
        }
    }

    /**
     * Mean of squared sample bytes in decibels, e.g. bytes 3 and 4 with size 2 give 10 *
     * log10(12.5), about 11. The loop runs from offset up to but excluding size, and the sum is
     * divided by size.
     */
    private double computeDecibel(byte[] data,int offset,int size) {
        if(size == 0){
            return 0;
        }
        int allSum = 0;
        for (int i = offset; i < size; i++) {
            allSum += data[i] * data[i];
        }
        return 10 * Math.log10((double) allSum / size );/* 求db */
    }

    /**
     * Called from the intercom's onError on that callback's thread; only the report to the
     * listener is posted to the main thread.
     */
    private void handleError(LVLiveIntercomError error) {
        Logger.info(TAG, "handleLiveIntercomError, state:" + state + "，tmpState：" + lastStartedState + ",isSpeakPrepared:" + speakPrepared);
        // The error is reported under the mode in lastStartedState, with id -1 and the string resource
        // mapped from the error code.
        resetElapsedTicks();
        Logger.debug(TAG,"invoke liveIntercom.stop()");
        if (stateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Looked up when the runnable runs; an unmapped code such as 4 falls back to
                    // request failed.
                    Integer msgId = errorStringIds.get(error.getCode());
                    stateListener.onError(lastStartedState, -1, msgId != null ? msgId : R.string.live_intercom_request_failed);
                }
            });
        } else {
            Logger.warn(TAG, "stateChangedListener is null:" + toString());
        }
        // Cleared at once, before the posted report runs, so a deferred stop still queued then
        // takes the immediate path.
        speakPrepared = false;
        state = STATE_IDLE;
    }


    private void initErrorMessages() {
        errorStringIds.put(2, R.string.live_intercom_request_failed);
        errorStringIds.put(3, R.string.connection_stream_failed);
        errorStringIds.put(5, R.string.send_stream_data_failed);
        errorStringIds.put(6, R.string.receiver_stream_data_failed);
        errorStringIds.put(7, R.string.init_record_failed);
        errorStringIds.put(8, R.string.start_record_failed);
        errorStringIds.put(9, R.string.read_record_buffer_failed);
        errorStringIds.put(10, R.string.init_audio_player_failed);
    }

    public long getElapsedTicks(){
        return elapsedTicks;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    /**
     * Must run before any start, stop or release, since liveIntercom is only created here: mono 8
     * kHz G.711 A-law audio in double-talk mode alongside the live stream.
     */
    public void attachCamera(AliLivePlayerHelper callback) {
        this.cameraCallback = callback;
        Context context = App.getInstance().getApplicationContext();
        liveIntercom = new LVLiveIntercom(context, AudioParams.AUDIOPARAM_MONO_8K_G711A);
        liveIntercom.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalkWithLive);
        liveIntercom.setLiveIntercomListener(liveIntercomListener);
        initErrorMessages();
    }

    public void setVolumeListener(VolumeListener listener) {
        this.volumeListener = listener;
    }


    private ILVLiveIntercomListener liveIntercomListener = new ILVLiveIntercomListener() {
        @Override
        public void onError(LVLiveIntercomError error) {
            Logger.error(TAG, "LiveIntercomV2Listener onError:" + error.toString() + ", code:" + error.getCode());
            error.printStackTrace();
            handleError(error);
        }

        @Override
        public void onRecorderEnd() {
            Logger.debug(TAG,"onRecordEnd:" + state);
            // Only a call reacts to the recorder ending; in speaking mode the state is left for
            // stopSpeaking to clear.
            if (lastStartedState == STATE_CALL) {
                resetElapsedTicks();
                if (cameraCallback != null) {
                    cameraCallback.restoreMuteState();
                }
                state = STATE_IDLE;
                speakPrepared = false;
                if (stateListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the runnable because the listener may be set to
                            // null before it runs.
                            if (stateListener != null) {
                                stateListener.onStop(STATE_CALL);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onRecorderStart() {
            Logger.debug(TAG, "onRecordStart");
        }

        @Override
        public void onRecorderVolume(int vol) {
            // Forwarded directly on the callback thread, not posted to the main thread.
            if (volumeListener != null) {
                volumeListener.onVolume(vol);
            }
        }

        /**
         * 双向语音通话准备完成（建立连接已成功），准备开始语音编码及数据发送，
         */
        @Override
        public void onTalkReady() {
            Logger.debug(TAG, "onTalkReady1:" + speakPrepared);
            Logger.debug(TAG, "onTalkReady, state:" + state);
            // Set on the callback thread before posting; onReady gets state as read when the
            // runnable runs.
            speakPrepared = true;
            if (stateListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stateListener.onReady(state);
                    }
                });
            }
        }
    };

    private VolumeListener volumeListener = null;

    public interface StateListener {
        void onStop(int type);

        void onError(int type, int id, int errMsgId);

        void onReady(int type);

        void onStart(int type);
    }

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public int getState(){
        return state;
    }

    public void tickElapsed(){
        elapsedTicks += 1;
    }

    public boolean isCallReady(){
        // True while a call has started but talk is not yet ready, i.e. still connecting.
        return isInCall() && !isSpeakPrepared();
    }

    public boolean isInCall(){
        return state == STATE_CALL;
    }

    public boolean isSpeakPrepared(){
        return speakPrepared;
    }

    public boolean isActive(){
        return state == STATE_CALL || state == STATE_SPEAKING;
    }

    public void release(){
        // Pending deferred stops are dropped first, so none fires against the session after it is
        // released and nulled.
        handler.removeMessages(MSG_STOP_SPEAKING);
        handler.removeMessages(MSG_STOP_CALL);
        liveIntercom.release();
        liveIntercom = null;
        cameraCallback = null;
    }

    public void resetElapsedTicks(){
        elapsedTicks = 0;
    }

    public void startPhoneCall(){
        Logger.debug(TAG, "startPhoneCall, state:" + state + ",prepare:" + speakPrepared);
        // Unlike startSpeaking, this starts whatever the current state.
        liveIntercom.start(streamUrl);
        liveIntercom.mute(false);
        state = STATE_CALL;
        lastStartedState = STATE_CALL;
        speakPrepared = false;
        if (cameraCallback != null) {
            // The live playback is unmuted for the call; stopPhoneCall and the call's recorder end
            // undo this with restoreMuteState.
            cameraCallback.unmuteTemporarily();
        }
        if (stateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main thread, whereas startSpeaking calls onStart directly on
                    // the caller's thread.
                    stateListener.onStart(STATE_CALL);
                }
            });
        }
    }

    public void startSpeaking() {
        Logger.debug(TAG, "startSpeaking, state:" + state + ",prepare:" + speakPrepared);
        // Speaking starts only from idle; a call or an earlier speak in progress makes this a
        // no-op.
        if (state != STATE_IDLE) {
            return;
        }
        liveIntercom.start(streamUrl);
        liveIntercom.mute(false);
        // Live audio is muted while talking; stopSpeaking undoes it with restoreMuteOnResume.
        cameraCallback.muteTemporarily();
        speakPrepared = false;
        state = STATE_SPEAKING;
        lastStartedState = STATE_SPEAKING;
        if (stateListener != null) {
            stateListener.onStart(STATE_SPEAKING);
        }
    }


    public void stopAll() {
        // When the session is ready, stopSpeaking sets state to idle, so stopPhoneCall also takes
        // its immediate path and the listener gets onStop for speaking and then for call.
        stopSpeaking();
        stopPhoneCall();
    }

    public void stopPhoneCall() {
        Logger.debug(TAG, "stopPhoneCall, state:" + state + ",prepare:" + speakPrepared);
        // E.g. stop pressed 100 ms after start, before onTalkReady: the message is re-sent every
        // 300 ms, replacing any earlier one, until speakPrepared is true or state is idle.
        if (state != STATE_IDLE && !speakPrepared) {
            // 正在启动，则延时关闭
            handler.removeMessages(MSG_STOP_CALL);
            handler.sendEmptyMessageDelayed(MSG_STOP_CALL, STOP_DELAY_MS);
        } else {
            // Reached when idle or ready, so it also stops the intercom when nothing was started.
            liveIntercom.stop();
            resetElapsedTicks();
            if (cameraCallback != null) {
                cameraCallback.restoreMuteState();
            }
            state = STATE_IDLE;
            speakPrepared = false;
            if (stateListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onStop(STATE_CALL);
                        }
                    }
                });
            }
        }
    }

    public void stopSpeaking() {
        Logger.debug(TAG, "stopSpeaking, state:" + state + ",prepare:" + speakPrepared);
        // Same deferral as stopPhoneCall, on its own message code so the two retries do not cancel
        // each other.
        if (state != NvrSpeakerHelper.STATE_IDLE && !speakPrepared) {
            // 正在启动，则延时关闭
            handler.removeMessages(MSG_STOP_SPEAKING);
            handler.sendEmptyMessageDelayed(MSG_STOP_SPEAKING, STOP_DELAY_MS);
        } else {
            liveIntercom.stop();
            // Uses restoreMuteOnResume rather than the call path's restoreMuteState, and reports
            // onStop directly on the caller's thread.
            cameraCallback.restoreMuteOnResume();
            state = NvrSpeakerHelper.STATE_IDLE;
            speakPrepared = false;
            if (stateListener != null) {
                stateListener.onStop(NvrSpeakerHelper.STATE_SPEAKING);
            }
        }
    }

    public interface VolumeListener {
        void onVolume(double volume);
    }
}
