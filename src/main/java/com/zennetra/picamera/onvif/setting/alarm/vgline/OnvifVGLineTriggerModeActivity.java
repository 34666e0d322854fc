/*
 * Lets the user choose which crossing direction of the VG line raises an alarm: A to B (0), B to A
 * (1) or both (2). The choice is sent to the ONVIF device. The activity's PlayerEventListener
 * callbacks double as setup steps: onSeekEnd finds the three option views and the loading view,
 * onStopPlay attaches click listeners, and onSeekStart creates the presenter, which selects the
 * view for the stored direction. On a click, the presenter writes the new direction into the
 * VgLineDetectResp shared with alarmSettingInfo, sends the whole object as a
 * SK_SETTING_SET_VGLINEDETECT command, and restores the earlier direction if the device refuses or
 * the request errors.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.VgLineDetectResp;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.functions.Consumer;

public class OnvifVGLineTriggerModeActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "EnhanceVGLineTriggerModeActivity";
    private CheckSettingItemView2 a2bView = null;
    private CheckSettingItemView2 b2aView = null;
    private CheckSettingItemView2 bothView = null;
    private LoadingView loadingView = null;
    private TriggerModePresenter presenter = null;
    /**
     * Filled from the intent in getData. The presenter reads and mutates its VgLineDetectResp, so
     * it must be set before the presenter is created.
     */
    private AlarmSettingInfo alarmSettingInfo;

    /**
     * Non-static inner class, so it uses the activity's loadingView, alarmSettingInfo and
     * onvifDevice directly.
     */
    private class TriggerModePresenter implements ActionCallback, View.OnClickListener {
        private IotDevice request;
        protected OnvifVGLineTriggerModeActivity owner = OnvifVGLineTriggerModeActivity.this;

        public TriggerModePresenter(IotDevice newRequest) {
            request = newRequest;
        }

        // Applies the new value locally first and rolls it back if the device rejects it
        private void saveDirection(final int direction) {
            loadingView.setVisibility(View.VISIBLE);
            // This is the same object alarmSettingInfo holds, so oldDirection is saved before the
            // change and used by both failure paths to undo it.
            final VgLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            final int oldDirection = vgLineDetectResp.getDirection();
            vgLineDetectResp.setDirection(direction);
            // The full response object is serialized into the command, so the device receives the
            // new direction together with the unchanged other fields.
            String command = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT",vgLineDetectResp);

            requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    // Skips all UI work if the reply arrives after the activity was destroyed.
                    if(isDestroyed()){
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        // The model already holds the new direction, so only the selection and a
                        // success toast remain; for example, a click on bothView leads here with
                        // 2.
                        updateDirectionViews(direction);
                        ToastUtils.show(getString(R.string.setting_success));
                    } else {
                        // A false reply means the device rejected the value, so the model returns
                        // to what it showed before the click.
                        vgLineDetectResp.setDirection(oldDirection);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // An error is handled like a rejection: the spinner is hidden, the direction
                    // is restored and the failure toast is shown.
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    vgLineDetectResp.setDirection(oldDirection);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }

        @Override
        public void onConfirm() {
            // Invoked once from startPresenter to select the direction received through the
            // intent.
            updateDirectionViews(alarmSettingInfo.getVgLineDetectResp().getDirection());
        }

        @Override
        public void onInit() {

        }

        public void restoreViews() {
            // Reached through onStart, so the selection is rebuilt from the model every time the
            // screen is shown again.
            updateDirectionViews(alarmSettingInfo.getVgLineDetectResp().getDirection());
        }

        @Override
        public void onClick(View v) {
            // Each matching case overwrites the initial 0. Ids other than the three direction
            // views are logged by resource name and never reach saveDirection.
            int direction = 0;
            switch (v.getId()) {
                case R.id.view_detect_direction_a2b:
                    direction = 0;
                    break;
                case R.id.view_detect_direction_b2a:
                    direction = 1;
                    break;
                case R.id.view_detect_direction_both_a_and_b:
                    direction = 2;
                    break;
                default:
                    Logger.d(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getName(R.id.class, v.getId()));
                    return;
            }
            saveDirection(direction);
        }

    }

    private TriggerModePresenter createPresenter(IotDevice request) {
        return new TriggerModePresenter(request);
    }

    /**
     * Both objects are passed as JSON strings; getData reads extra_data_key_2 back into
     * alarmSettingInfo.
     */
    public static void start(Context context, OnvifDevice onvifDevice, AlarmSettingInfo alarmSettingInfo) {
        Intent intent = new Intent(context, OnvifVGLineTriggerModeActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        intent.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(alarmSettingInfo));
        context.startActivity(intent);
    }

    /**
     * onConfirm immediately reads alarmSettingInfo, which therefore has to be parsed already.
     */
    private void startPresenter(IotDevice request) {
        presenter = createPresenter(request);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * 0 selects a2bView, 1 selects b2aView and 2 selects bothView. Any other value is only logged
     * and leaves the views untouched, with no toast. It relies on onSeekEnd having assigned the
     * views.
     */
    private void updateDirectionViews(int direction) {
        CheckSettingItemView2 directionView2Select = null;
        switch (direction) {
            case 0:
                directionView2Select = a2bView;
                break;
            case 1:
                directionView2Select = b2aView;
                break;
            case 2:
                directionView2Select = bothView;
                break;
            default:
                Logger.d(TAG, "updateDirectionViews not match direction: " + direction);
                return;
        }
        directionView2Select.setSelected(true);
    }

    private void initPresenter(){
        startPresenter(null);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // Runs from initUI after onSeekEnd. All three options report clicks to the activity, which
        // passes them on to the presenter.
        a2bView.setOnClickListener(this);
        b2aView.setOnClickListener(this);
        bothView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        // The settings are parsed before onSeekStart creates the presenter. The surrounding
        // onPausePlay and onStartPlay calls have empty bodies.
        super.getData();
        if (getIntent() == null)
            return;
        String jsonAlarmInfo = getIntent().getStringExtra("extra_data_key_2");
        alarmSettingInfo = (AlarmSettingInfo) JsonUtils.getInstance().fromJson(jsonAlarmInfo);
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // The views must be assigned before onStopPlay attaches listeners to them.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        initPresenter();
    }

    @Override
    public void onSeekEnd() {
        a2bView = findViewById(R.id.view_detect_direction_a2b);
        b2aView = findViewById(R.id.view_detect_direction_b2a);
        bothView = findViewById(R.id.view_detect_direction_both_a_and_b);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View view) {
        // Without a presenter, because getData returned early, clicks are ignored.
        if (presenter != null){
            presenter.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_trigger_mode);
        // getData runs right after the layout is inflated.
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A missing intent leaves presenter null, so there is nothing to restore.
        if (presenter != null) {
            presenter.restoreViews();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposes all subscriptions held in compositeDisposable when the activity stops.
        compositeDisposable.clear();
    }
}
