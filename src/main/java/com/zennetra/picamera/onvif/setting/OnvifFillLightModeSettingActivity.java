/*
 * Shows an ONVIF camera's fill-light mode as three selectable items and sends a changed mode to
 * the device. start packs the device and the current FillLightResponse into the launching Intent
 * as JSON. getData reads the response back, and refreshUI marks the item that matches its
 * shineMode. Clicking a mode item selects it at once and calls setFillLightMode, which writes the
 * mode into the shared fillLightResponse, sends a SK_SETTING_SET_FILLLIGHT command built from the
 * whole object on an IO thread, and restores the old mode if the device does not report success.
 * The delay item opens OnvifLightDelaySettingActivity with the same response.
 */
package com.zennetra.picamera.onvif.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.response.FillLightResponse;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CheckSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OnvifFillLightModeSettingActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = OnvifFillLightModeSettingActivity.class.getSimpleName();

    private CheckSettingItemView3 fullColorView;
    private CheckSettingItemView3 infraredView;
    private CheckSettingItemView3 autoView;

    private CommonSettingItemWithHintView delayView;

    private LoadingView loadingView = null;

    /**
     * Fill-light state read from the intent and changed in place before each send, then rolled
     * back on failure. It stays null when there was no intent, and in that case setFillLightMode
     * rejects every change.
     */
    private FillLightResponse fillLightResponse;

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {

    }

    /**
     * Both extras are JSON strings: the device goes under extra_data_key and the fill-light state
     * under extra_data_key_2, the key getData reads back.
     */
    public static void start(Activity activity, OnvifDevice device, FillLightResponse fillLightResponse){
        Intent intent = new Intent(activity, OnvifFillLightModeSettingActivity.class);
        String jsonStr = JsonUtils.getInstance().toJson(device);
        intent.putExtra("extra_data_key", jsonStr);

        String response = JsonUtils.getInstance().toJson(fillLightResponse);
        intent.putExtra("extra_data_key_2", response);
        activity.startActivity(intent);
    }

    @Override
    protected void getData(){
        // refreshUI below dereferences the item views, so onSeekEnd must already have bound them
        // when this runs.
        super.getData();
        if( getIntent() != null ) {
            String fillLightKey = getIntent().getStringExtra("extra_data_key_2");
            fillLightResponse =  (FillLightResponse) JsonUtils.getInstance().fromJson(fillLightKey);
        }
        refreshUI();
    }

    @Override
    protected void initUI() {
        // View lookup and click wiring live in onSeekEnd, so initUI only delegates; onStopPlay is
        // empty and has no effect here.
        onSeekEnd();

        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // Binds the item views and routes their clicks to onClick; refreshUI and setFillLightMode
        // dereference these fields, so this must run before either of them.
        fullColorView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_full_color);
        infraredView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_infrared);
        autoView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_auto);
        delayView = (CommonSettingItemWithHintView) findViewById(R.id.view_fill_light_delay);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        fullColorView.setOnClickListener(this);
        infraredView.setOnClickListener(this);
        autoView.setOnClickListener(this);
        delayView.setOnClickListener(this);
    }

    private void setFillLightMode(int shineMode){
        if ( fillLightResponse == null ){
            Logger.error(TAG, "setFillLightMode fillLightResponse is null");
            ToastUtils.show(getString(R.string.setting_failed));
            return;
        }

        // The old mode is kept for rollback, and the new one is written before the command is
        // built because CommandBuilder serializes the entire fillLightResponse. Example: switching
        // from 0 to 2 sends shineMode 2; if the reply is not a success, shineMode goes back to 0
        // and refreshUI selects the full-colour item again.
        int oldMode = fillLightResponse.getShineMode();
        fillLightResponse.setShineMode(shineMode);

        loadingView.setVisibility(View.VISIBLE);

        final String command = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);

        // The device call and the JSON parse run on an IO thread, and results are observed on the
        // main thread because both callbacks touch views.
        Disposable disposable = Single.create(new SingleOnSubscribe<CommonResponse>() {
             @Override
             public void subscribe(SingleEmitter<CommonResponse> emitter) throws Exception {
                  String result = OnvifUtils.callSkySystemData(onvifDevice, command);
                  Gson gson = new Gson();
                  emitter.onSuccess(gson.fromJson(result, CommonResponse.class));
             }
         }).subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new Consumer<CommonResponse>() {
                 @Override
                 public void accept(CommonResponse commonResponse) throws Exception {
                     loadingView.setVisibility(View.GONE);
                     // A null or unsuccessful reply is handled like an exception: the spinner is
                     // hidden and the old mode restored. refreshUI redraws from fillLightResponse
                     // in both outcomes.
                     if (commonResponse == null || !commonResponse.isSuccess()){
                         ToastUtils.show(getString(R.string.setting_failed));
                         fillLightResponse.setShineMode(oldMode);
                     }
                     refreshUI();
                 }
             }, new Consumer<Throwable>() {
                 @Override
                 public void accept(Throwable throwable) throws Exception {
                     loadingView
                            .setVisibility(View.GONE);
                     ToastUtils.show(getString(R.string.setting_failed));
                     fillLightResponse.setShineMode(oldMode);
                     refreshUI();
                 }
             });
        // Tracked in compositeDisposable from the base class, together with this screen's other
        // requests.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    private void refreshUI(){
        if ( fillLightResponse == null ){
            Logger.warn(TAG,"fillLightResponse is null");
            return;
        }
        // Maps shineMode to a selected item: 0 is full colour, 1 infrared and 2 auto. The delay
        // row is visible only in mode 2, and any other value is only logged and leaves the views
        // as they are.
        int shineMode = fillLightResponse.getShineMode();
        switch(shineMode) {
            case 0:
                fullColorView.setSelected(true);
                delayView.setVisibility(View.GONE);
                break;
            case 1:
                infraredView.setSelected(true);
                delayView.setVisibility(View.GONE);
                break;
            case 2:
                autoView.setSelected(true);
                delayView.setVisibility(View.VISIBLE);
                break;
            default:
                Logger.warn(TAG,"refreshUI: unHandle shineMode:" + shineMode);
                break;
        }
    }

    @Override
    public void onClick(View view){
        // Each mode item is marked selected before the device answers, and refreshUI runs again
        // once the reply arrives.
        switch (view.getId()) {
            case R.id.view_fill_light_full_color:
                fullColorView.setSelected(true);
                setFillLightMode(0);
                break;
            case R.id.view_fill_light_infrared:
                infraredView.setSelected(true);
                setFillLightMode(1);
                break;
            case R.id.view_fill_light_auto:
                autoView.setSelected(true);
                setFillLightMode(2);
                break;
            case R.id.view_fill_light_delay:
                // Passes the current fillLightResponse to the delay screen, including any mode
                // change just made.
                OnvifLightDelaySettingActivity.start( this, onvifDevice, fillLightResponse);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before getData, because getData ends in refreshUI, which
        // uses views from this layout.
        setContentView(R.layout.activity_sky_nvr_fill_light_mode_setting);
        getData();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
