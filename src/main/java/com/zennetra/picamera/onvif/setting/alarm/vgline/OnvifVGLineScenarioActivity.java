/*
 * Lets the user choose the VG line detection scenario, outdoor (0) or indoor (1), and sends the
 * choice to the ONVIF device. Its PlayerEventListener callbacks serve as setup steps: onSeekEnd
 * looks up the views, onStopPlay attaches the click listeners, and onSeekStart builds the inner
 * presenter, which selects the view matching the stored scenario. A click goes from the activity
 * to the presenter. The presenter edits the VgLineDetectResp inside alarmSettingInfo and sends the
 * whole object as a SK_SETTING_SET_VGLINEDETECT command. If that fails, it puts the old scenario
 * back.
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

public class OnvifVGLineScenarioActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener{
    private static final String TAG = OnvifVGLineScenarioActivity.class.getSimpleName();
    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;
    private ScenarioPresenter presenter = null;
    /**
     * Parsed from the launching intent in getData, and changed in place by the presenter. It stays
     * null if there is no intent, and then no presenter is built.
     */
    private AlarmSettingInfo alarmSettingInfo;
    /**
     * As a non-static inner class, it reaches the activity's views, alarmSettingInfo and
     * onvifDevice directly.
     */
    private class ScenarioPresenter implements ActionCallback, View.OnClickListener {
        private IotDevice request;
        protected OnvifVGLineScenarioActivity owner = OnvifVGLineScenarioActivity.this;

        public ScenarioPresenter(IotDevice newRequest) {
            request = newRequest;
        }

        // Applies the new value locally first and rolls it back if the device rejects it
        private void saveScenario(final int scenario) {
            loadingView.setVisibility(View.VISIBLE);
            // The setter below modifies the same object that alarmSettingInfo holds, so
            // oldScenario is captured first; both failure paths restore it.
            final VgLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            final int oldScenario = vgLineDetectResp.getScenario();
            vgLineDetectResp.setScenario(scenario);
            // The command is built from the entire response object, so its other fields go out
            // unchanged alongside the new scenario.
            String command = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT",vgLineDetectResp);

            requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    // The reply can arrive after the screen is closed; returning here keeps the
                    // callback away from a destroyed activity's views.
                    if(isDestroyed()){
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        // The model already holds the new value, so only the selection changes;
                        // for example, a click on the indoor view arrives here with 1 and selects
                        // indoorView.
                        updateIndoorViews(scenario);
                    } else {
                        vgLineDetectResp.setScenario(oldScenario);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A thrown error is handled like a refusal: the spinner is hidden, the
                    // scenario is rolled back and the failure toast is shown.
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    vgLineDetectResp.setScenario(oldScenario);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }

        @Override
        public void onConfirm() {
            // Run once from startPresenter to show the scenario that came in through the intent.
            updateIndoorViews(alarmSettingInfo.getVgLineDetectResp().getScenario());
        }

        @Override
        public void onInit() {

        }

        public void restoreViews() {
            // Called from onStart, so the selection is re-applied from the model each time the
            // activity becomes visible again.
            updateIndoorViews(alarmSettingInfo.getVgLineDetectResp().getScenario());
        }

        @Override
        public void onClick(View v) {
            // The initial 0 is overwritten by each matching case. Only the two scenario views
            // reach saveScenario; any other id is logged by resource name and ignored.
            int scenario = 0;
            switch (v.getId()) {
                case R.id.view_scenario_outdoor_vgline:
                    scenario = 0;
                    break;
                case R.id.view_scenario_indoor_vgline:
                    scenario = 1;
                    break;
                default:
                    Logger.d(TAG, "CommonCapacityPresenter onClick not match view id:" + ResourceNames.getName(R.id.class, v.getId()));
                    return;
            }
            saveScenario(scenario);
        }
    }

    private ScenarioPresenter createPresenter(IotDevice request) {
        return new ScenarioPresenter(request);
    }

    /**
     * Both objects travel as JSON strings; getData below parses extra_data_key_2 back into
     * alarmSettingInfo.
     */
    public static void start(Context context, OnvifDevice onvifDevice, AlarmSettingInfo alarmSettingInfo) {
        Intent intent = new Intent(context, OnvifVGLineScenarioActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        intent.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(alarmSettingInfo));
        context.startActivity(intent);
    }

    /**
     * onConfirm reads alarmSettingInfo right away, so getData must have parsed it before this
     * runs.
     */
    private void startPresenter(IotDevice request) {
        presenter = createPresenter(request);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * 0 selects outdoorView and 1 selects indoorView. Any other value, e.g. 2, is logged and shows
     * an unknown-scenario toast, and the views stay as they were. The views must already have been
     * found by onSeekEnd.
     */
    private void updateIndoorViews(int scenario) {
        CheckSettingItemView2 indoorView2Select = null;
        switch (scenario) {
            case 0:
                indoorView2Select = outdoorView;
                break;
            case 1:
                indoorView2Select = indoorView;
                break;
            default:
                Logger.d(TAG, "updateIndoorViews not match indoor: " + scenario);
                ToastUtils.show(getString(R.string.unknow_vgline_indoor));
                return;
        }
        indoorView2Select.setSelected(true);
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

    /**
     * Used as a setup step from initUI: both option views report clicks to the activity, which
     * forwards them to the presenter.
     */
    @Override
    public void onStopPlay() {
        outdoorView.setOnClickListener(this);
        indoorView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        // The alarm settings are parsed before onSeekStart builds the presenter; onPausePlay and
        // onStartPlay have empty bodies here.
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
        // The views are looked up before the listeners are attached, since onStopPlay dereferences
        // them.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        initPresenter();
    }

    @Override
    public void onSeekEnd() {
        outdoorView = findViewById(R.id.view_scenario_outdoor_vgline);
        indoorView = findViewById(R.id.view_scenario_indoor_vgline);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View view) {
        // The presenter is null when getData returned early, and then clicks do nothing.
        if (presenter != null){
            presenter.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_scenario_mode);
        // getData runs right after the layout is set.
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check covers the case where no intent was available and no presenter was
        // created.
        if (presenter != null){
            presenter.restoreViews();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposes every subscription held in compositeDisposable once the screen is no longer
        // visible.
        compositeDisposable.clear();
    }
}
