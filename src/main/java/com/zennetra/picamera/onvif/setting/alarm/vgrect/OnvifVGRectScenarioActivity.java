/*
 * Lets the user pick outdoor (0) or indoor (1) as the scene of a rectangle detection setting and
 * sends the choice to an ONVIF device as an SK_SETTING_SET_VGRECTDETECT command. The activity
 * parses the AlarmSettingInfo from the start() extras and owns the check views. An inner presenter
 * reads and writes that setting's RectDetectResponse and receives every click. getData creates the
 * presenter through onSeekStart, which immediately marks the stored scenario; initUI binds and
 * wires the check views, and onStart marks the scenario again.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.RectDetectResponse;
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

public class OnvifVGRectScenarioActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener {

    private final static String TAG = OnvifVGRectScenarioActivity.class.getSimpleName();

    private CheckSettingItemView2 outdoorCheck = null;
    private CheckSettingItemView2 indoorCheck = null;

    private LoadingView loadingView = null;

    private VGRectScenarioPresenter presenter = null;

    private AlarmSettingInfo settingInfo;

    private VGRectScenarioPresenter createPresenter(IotDevice deviceSession) {
        return new VGRectScenarioPresenter(deviceSession);
    }

    public static void start(Context context, OnvifDevice device, AlarmSettingInfo info) {
        Intent starter = new Intent(context, OnvifVGRectScenarioActivity.class);
        starter.putExtra("extra_data_key", JsonUtils.getInstance().toJson(device));
        starter.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(info));

        context.startActivity(starter);
    }

    /**
     * onInit does nothing. onConfirm then marks the scenario currently stored in settingInfo.
     */
    private void startPresenter(IotDevice deviceSession) {
        // initPresenter passes null, so deviceSession is null on this screen. The onConfirm below
        // calls selectScenario, which needs the check views bound by onSeekEnd.
        presenter = createPresenter(deviceSession);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * Any value other than 0 or 1 only logs and shows the unknow_vgline_indoor toast, leaving both
     * check views untouched.
     */
    private void selectScenario(int indoor) {
        switch (indoor) {
            case 0:
                outdoorCheck.setSelected(true);
                break;
            case 1:
                indoorCheck.setSelected(true);
                break;
            default:
                Logger.debug(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastUtils.show(getString(R.string.unknow_vgline_indoor));
                break;
        }
    }

    private void initPresenter() {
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
        outdoorCheck.setOnClickListener(this);
        indoorCheck.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String info = getIntent().getStringExtra("extra_data_key_2");
            settingInfo = (AlarmSettingInfo) JsonUtils.getInstance().fromJson(info);
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // The views must be bound before onStopPlay registers this activity as their click
        // listener.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        initPresenter();
    }

    @Override
    public void onSeekEnd() {
        outdoorCheck = (CheckSettingItemView2) findViewById(R.id.view_scenario_outdoor_vgrect);
        indoorCheck = (CheckSettingItemView2) findViewById(R.id.view_scenario_indoor_vgrect);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before the presenter exists are dropped.
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_scenario_mode);

        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            this.presenter.resumeScenarioView();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing compositeDisposable disposes every subscription the base class has added to it,
        // so those stop delivering results after the screen stops.
        compositeDisposable.clear();
    }


    /**
     * Works directly on the outer activity's settingInfo and views through hostActivity; its only
     * own state is the session passed in.
     */
    private class VGRectScenarioPresenter implements ActionCallback, View.OnClickListener {
        private IotDevice deviceSession;
        protected final OnvifVGRectScenarioActivity activity = OnvifVGRectScenarioActivity.this;
        final OnvifVGRectScenarioActivity hostActivity = OnvifVGRectScenarioActivity.this;

        public VGRectScenarioPresenter(IotDevice session) {
            deviceSession = session;
        }

        /**
         * Changes the scenario optimistically. The new indoor value goes into the shared response
         * first and is restored if the device answers false or the request throws, while the check
         * view moves only after success. For example, tapping indoor while 0 is stored sets indoor
         * to 1 and sends it, and a false answer sets it back to 0 with outdoor still marked.
         * Without a setting or rect response it returns silently.
         */
        private void setScenario(final int scenario) {
            if (hostActivity.settingInfo == null || hostActivity.settingInfo.getVgRectDetectResp() == null) return;
            hostActivity.loadingView.setVisibility(View.VISIBLE);
            hostActivity.loadingView.setVisibility(View.VISIBLE);
            final RectDetectResponse rectDetectResponse = hostActivity.settingInfo.getVgRectDetectResp();

            final int oldIndoor = rectDetectResponse.getIndoor();
            rectDetectResponse.setIndoor(scenario);
            // The command is built from the whole response, so its other fields are resent
            // unchanged.
            String command = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", rectDetectResponse);
            hostActivity.requestSuccess(hostActivity.onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean runResult) throws Exception {
                    // The answer can arrive after the screen is gone, so a destroyed activity
                    // ignores it.
                    if (hostActivity.isDestroyed()) return;
                    hostActivity.loadingView.setVisibility(View.GONE);
                    if (runResult) {
                        hostActivity.selectScenario(scenario);
                    } else {
                        rectDetectResponse.setIndoor(oldIndoor);
                        ToastUtils.show(hostActivity.getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    e.printStackTrace();
                    hostActivity.loadingView.setVisibility(View.GONE);
                    rectDetectResponse.setIndoor(oldIndoor);
                    ToastUtils.show(hostActivity.getString(R.string.setting_failed));
                }
            });
        }

        @Override
        public void onConfirm() {
            if (hostActivity.settingInfo != null && hostActivity.settingInfo.getVgRectDetectResp() != null) {
                int currentIndoor = hostActivity.settingInfo.getVgRectDetectResp().getIndoor();
                hostActivity.selectScenario(currentIndoor);
            }
        }

        @Override
        public void onInit() {

        }

        /**
         * Called from onStart, so coming back to the screen re-marks the stored scenario.
         */
        public void resumeScenarioView() {
            if (hostActivity.settingInfo != null && hostActivity.settingInfo.getVgRectDetectResp() != null) {
                int currentIndoor = hostActivity.settingInfo.getVgRectDetectResp().getIndoor();
                hostActivity.selectScenario(currentIndoor);
            }

        }

        @Override
        public void onClick(View v) {
            int newIndoor = 0;
            // An unknown view id logs its resource name and returns before anything is sent.
            switch (v.getId()) {
                case R.id.view_scenario_outdoor_vgrect:
                    newIndoor = 0;
                    break;
                case R.id.view_scenario_indoor_vgrect:
                    newIndoor = 1;
                    break;
                default:
                    Logger.debug(OnvifVGRectScenarioActivity.TAG, "CommonCapacityPresenter onClick not match view id:" + ResourceNames.getName(R.id.class, v.getId()));
                    return;
            }
            setScenario(newIndoor);
        }
    }
}
