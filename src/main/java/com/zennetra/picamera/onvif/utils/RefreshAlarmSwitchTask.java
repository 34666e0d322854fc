/*
 * Polls a camera up to three times, one second apart, to see whether a detection setting now
 * reports an expected value. Each attempt builds the GET command for the chosen detection type,
 * sends it to the device on an IO thread, parses the JSON reply into the matching response bean
 * and compares its value with expectedValue. Results reach the Listener on the Android main
 * thread; the first true result, or the final attempt, ends polling. start and cancel share one
 * disposable, so each instance runs at most one poll at a time.
 */
package com.zennetra.picamera.onvif.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.detect.HumanDetectResp;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.RectDetectResponse;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VgLineDetectResp;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.utils.CommandBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RefreshAlarmSwitchTask {
    private static final String TAG = "RefreshAlarmSwitchTask";

    //移动侦测
    public static final int TYPE_MOTION_DETECT = 2;

    //人形侦测
    public static final int TYPE_HUMAN_DETECT = 3;

    // 越过侦测 [SK_SETTING_GET_VGRECTDETECT]
    public static final int TYPE_VG_RECT_DETECT = 4;


    // 拌线  [SK_SETTING_GET_VGLINEDETECT]
    public static final int TYPE_VG_LINE_DETECT = 5;


    //遮挡侦测
    public static final int TYPE_OCCLUSION = 6;


    /**
     * One of the TYPE_ constants; it selects both the query command and the bean used to parse the
     * reply.
     */
    private int type;
    /**
     * Compared with the reply's value field, or with its enable field for TYPE_VG_RECT_DETECT.
     */
    private int expectedValue;
    /**
     * Number of polls; the last one is always treated as finished.
     */
    private int maxAttempts = 3;
    private Listener listener;

    private OnvifDevice device;

    /**
     * Non-null and not disposed while a poll is running; start checks it to refuse a second run.
     */
    private Disposable disposable;


    public RefreshAlarmSwitchTask(OnvifDevice device, int expectedValue, int type, Listener listener) {
        this.type = type;
        this.listener = listener;
        this.expectedValue = expectedValue;
        this.device = device;
    }

    /**
     * True only when the reply parses to a non-null bean whose success flag is set and whose value
     * equals expectedValue; an unknown type logs and gives false. Gson returns null for a null
     * reply string, which the null checks turn into false, while malformed JSON throws to the
     * caller.
     */
    private boolean isExpectedResponse(String json) throws JsonSyntaxException {
        Gson gson = new Gson();
        boolean isSuccess = false;
        switch (type) {
            case TYPE_OCCLUSION:
                ShelterDetectResp shelterResp = gson.fromJson(json, ShelterDetectResp.class);
                if (shelterResp != null && shelterResp.isSuccess() && shelterResp.getValue() == expectedValue) {
                    isSuccess = true;
                }
                break;
            case TYPE_VG_LINE_DETECT:
                VgLineDetectResp vgLineDetectResp = gson.fromJson(json, VgLineDetectResp.class);
                if (vgLineDetectResp != null && vgLineDetectResp.isSuccess() && vgLineDetectResp.getValue() == expectedValue) {
                    isSuccess = true;
                }

                break;
            case TYPE_VG_RECT_DETECT:
                RectDetectResponse rectDetectResponse = gson.fromJson(json, RectDetectResponse.class);
                // This bean exposes the switch through getEnable rather than getValue.
                if (rectDetectResponse != null && rectDetectResponse.isSuccess() && rectDetectResponse.getEnable() == expectedValue) {
                    isSuccess = true;
                }

                break;
            case TYPE_HUMAN_DETECT:
                HumanDetectResp humanResp = gson.fromJson(json, HumanDetectResp.class);
                if (humanResp != null && humanResp.isSuccess() && humanResp.getValue() == expectedValue) {
                    isSuccess = true;
                }
                break;

            case TYPE_MOTION_DETECT:
                MotionDetectResp detectResp = gson.fromJson(json, MotionDetectResp.class);
                if (detectResp != null && detectResp.isSuccess() && detectResp.getValue() == expectedValue) {
                    isSuccess = true;
                }

                break;
            default:
                Logger.error(TAG, "unknown type:" + type);
                break;
        }

        return isSuccess;
    }

    /**
     * Picks the GET command name for the type and passes it to CommandBuilder; motion detection is
     * the starting value, so an unknown type logs an error but still queries motion detection.
     */
    private String getSettingKey(){
        String commandKey = "SK_SETTING_GET_MOTIONDETECT";
        switch (type) {
            case TYPE_OCCLUSION:
                commandKey = "SK_SETTING_GET_OCCLUSION";
                break;
            case TYPE_VG_LINE_DETECT:
                commandKey = "SK_SETTING_GET_VGLINEDETECT";
                break;
            case TYPE_VG_RECT_DETECT:
                commandKey = "SK_SETTING_GET_VGRECTDETECT";
                break;
            case TYPE_HUMAN_DETECT:
                commandKey = "SK_SETTING_GET_HUMANDETECT";
                break;

            case TYPE_MOTION_DETECT:
                break;
            default:
                Logger.error(TAG, "unknown type:" + type);
                break;
        }

        String content = CommandBuilder.build(commandKey);

        return content;
    }

    /**
     * Disposing stops the remaining polls and lets start run again; a second call does nothing.
     */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * A new run starts only when no live disposable exists; otherwise the current poll carries on
     * and a warning is logged.
     */
    public void start() {
        if (!(disposable != null && !disposable.isDisposed())) {
            // intervalRange emits 1, 2 and 3 (maxAttempts values from 1), the first after one
            // second and then one per second, so the device is queried at about 1 s, 2 s and 3 s.
            disposable = Observable.intervalRange(1, maxAttempts, 1, 1, TimeUnit.SECONDS)
                    .flatMap(new Function<Long, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(Long attempt) throws Exception {
                            Logger.info(TAG, "RefreshTask flatMap:" + attempt);
                            boolean isSuccess = false;
                            if (device == null) {
                                Logger.error(TAG, "onvifDevice is null");
                                isSuccess = false;
                            } else {
                                String content = getSettingKey();
                                // Blocking device call; subscribeOn(Schedulers.io()) keeps it off
                                // the main thread.
                                String result = OnvifUtils.callSkySystemData(device,content);
                                try {
                                    isSuccess = isExpectedResponse(result);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                    isSuccess = false;
                                }
                            }

                            // 最后一次尝试时无论结果如何都结束
                            if(attempt == maxAttempts){
                                // On attempt 3 the emitted value is therefore true whatever the
                                // device replied, so onResult(true) on its own does not prove the
                                // expected value was seen.
                                isSuccess = true;
                            }
                            return Observable.just(isSuccess);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if(aBoolean){
                                // Disposing here drops any remaining attempts once a true value
                                // arrives.
                                cancel();
                            }

                            if(listener != null){
                                // onResult gets every attempt's outcome; onFinish follows only a
                                // true one, after which the run has been disposed.
                                listener.onResult(aBoolean);
                                if(aBoolean){
                                    listener.onFinish();
                                }
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if(listener != null){
                                // Other exceptions thrown during a poll end the stream and arrive
                                // here as the throwable's string form.
                                listener.onError(throwable.toString());
                            }
                        }
                    });
        } else {
            Logger.warn(TAG, "task is running");
        }

    }

    /**
     * Callbacks from a running task arrive on the Android main thread.
     */
    public interface Listener {

        void onResult(boolean isSuccess);

        void onError(String error);

        void onFinish();
    }
}
