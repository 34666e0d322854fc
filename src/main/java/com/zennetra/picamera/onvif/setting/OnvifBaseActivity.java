/*
 * Base for the ONVIF setting screens: it owns the device object, restores it across recreation and
 * runs device requests off the main thread. onCreate restores the device from saved state, getData
 * fills it from the intent's JSON only when it is still empty, and onSaveInstanceState writes it
 * back as a Parcelable. requestSuccess and requestData make the blocking call on the io scheduler
 * and deliver the result or error on the main thread, so their callbacks may touch views.
 */
package com.zennetra.picamera.onvif.setting;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.JsonUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class OnvifBaseActivity extends BaseActivity {
    private static final String STATE_ONVIF_DEVICE = "stateOnvifDevice";
    /**
     * Shared with subclasses; null until the restore in onCreate or the intent read in getData
     * sets it.
     */
    protected OnvifDevice onvifDevice;

    /**
     * Reports plain success or failure on the main thread. A null parse result counts as false
     * rather than an error. Exceptions from the call or from parsing reach errorConsumer.
     */
    public void requestSuccess(final OnvifDevice device, final String request, Consumer<Boolean> consumer, Consumer<? super Throwable> errorConsumer) {
        Single<Boolean> single = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> singleEmitter) throws Exception {

                String ret = OnvifUtils.callSkySystemData(device, request);

                // Gson returns null for a null or empty reply, which the next line reports as
                // false.
                CommonResponse response = new Gson().fromJson(ret, CommonResponse.class);

                singleEmitter.onSuccess(response != null && response.isSuccess());
            }
        });
        // The subscription is handed to addDisposable, and both consumers run on the main thread.
        addDisposable(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, errorConsumer));
    }

    public <T extends CommonResponse> void requestData(final OnvifDevice device, final String request, final Class<T> cls, Consumer<T> consumer, Consumer<? super Throwable> errorConsumer) {
        // Checked on the calling thread before anything is scheduled, so a null device throws
        // straight to the caller instead of reaching errorConsumer.
        if (device == null) {
            throw new NullPointerException("Onvif Device is null");
        }

        Single<T> single = Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> singleEmitter) throws Exception {

                String ret = OnvifUtils.callSkySystemData(device, request);

                // A null parse result, for example from an empty reply, is turned by RxJava 2 into
                // a NullPointerException sent to errorConsumer, so consumer never receives null.
                singleEmitter.onSuccess(new Gson().fromJson(ret, cls));

            }
        });
        addDisposable(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, errorConsumer));
    }

    @Override
    protected void getData() {
        super.getData();
        // A device already restored from saved state takes precedence over the intent extra, so a
        // recreated screen keeps its own copy.
        if (onvifDevice != null) {
            Logger.info(TAG, "getData, onvifDevice not empty");
            return;
        }

        if (getIntent() != null) {
            String deviceKey = getIntent().getStringExtra("extra_data_key");
            onvifDevice = (OnvifDevice) JsonUtils.getInstance().fromJson(deviceKey);
            Logger.debug(TAG, "getData:" + onvifDevice);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate restore savedInstanceState:" + savedInstanceState);
        if (savedInstanceState != null) {
            // Runs before subclasses call getData from their own onCreate, which is what lets the
            // restored device take precedence.
            onvifDevice = (OnvifDevice) savedInstanceState.get(STATE_ONVIF_DEVICE);
            Logger.debug(TAG, "onvifDevice:" + onvifDevice);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // putParcelable requires OnvifDevice to be Parcelable; a null device is saved and restored
        // as null, and getData then falls back to the intent.
        outState.putParcelable(STATE_ONVIF_DEVICE, onvifDevice);
        super.onSaveInstanceState(outState);
        Logger.debug(TAG, "onSaveInstanceState:" + outState);
    }
}
