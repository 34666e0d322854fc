/*
 * Lets the user choose the direction that triggers the rectangle detection alarm. The choices are
 * entry (0), exit (1), or both (2). The settings arrive as JSON in the "extra_data_key_2" extra
 * and are parsed in getData. getData calls onSeekStart, which creates the presenter and marks the
 * stored direction. initUI calls onSeekEnd to find the views, then onStopPlay to attach this
 * activity as their click listener. Clicks are forwarded to the presenter. It writes the new dir
 * into the shared detect response and sends the set command. On a true reply it marks the chosen
 * view; on a false reply or an error it restores the previous dir.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.LogUtil;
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

public class OnvifVGRectTriggerModeActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = OnvifVGRectTriggerModeActivity.class.getSimpleName();
    /**
     * Parsed in getData; its detect response is the single model read for marking views and
     * written when building the set command. It may be null, and every reader checks for that
     * first.
     */
    private AlarmSettingInfo alarmSettingInfo;

    private CheckSettingItemView2 entryView = null;
    private CheckSettingItemView2 exitView = null;
    private CheckSettingItemView2 entryAndExitView = null;
    private LoadingView loadingView = null;

    private TriggerModePresenter createPresenter(IotDevice iotDevice) {
        return new TriggerModePresenter(iotDevice);
    }

    /**
     * Both objects travel as JSON strings; this class parses only the second extra, under
     * "extra_data_key_2".
     */
    public static void start(final Context context, final OnvifDevice onvifDevice, final AlarmSettingInfo alarmSettingInfo) {
        final Intent intent = new Intent(context, OnvifVGRectTriggerModeActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        intent.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(alarmSettingInfo));
        context.startActivity(intent);
    }


    /**
     * Stays null until getData reaches onSeekStart, so onStart and onClick check it before use.
     */
    private TriggerModePresenter presenter = null;

    /**
     * onInit does nothing, and onConfirm marks the stored direction. onConfirm reads the view
     * fields, so onSeekEnd must already have assigned them when the stored direction is 0 to 2.
     */
    private void startPresenter(final IotDevice iotDevice) {
        presenter = createPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();
    }

    // direction: 0 entry, 1 exit, 2 entry and exit
    private void updateDirectionViews(final int direction) {
        CheckSettingItemView2 selectView = null;
        switch (direction) {
            case 0:
                selectView = entryView;
                break;
            case 1:
                selectView = exitView;
                break;
            case 2:
                selectView = entryAndExitView;
                break;
            // A dir outside 0 to 2, including one parsed from the device settings, only logs a
            // warning and selects no view.
            default:
                LogUtil.warn(TAG, "updateDirectionViews not match direction: " + direction);
                return;
        }
        selectView.setSelected(true);
    }

    private void loadPresenter() {
        // The presenter is built with no IotDevice; the code shown only sends commands through the
        // host activity's requestSuccess.
        startPresenter(null);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_trigger_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-marks the stored direction each time the screen becomes visible. This is skipped only
        // if getData never created the presenter.
        if (presenter != null) {
            presenter.refreshOnStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so whatever the base class tracks in compositeDisposable is cleared
        // while the screen is hidden.
        compositeDisposable.clear();
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // These calls dereference the view fields, so onSeekEnd must run first, as initUI does.
        entryView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        entryAndExitView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        final Intent intent = getIntent();
        if (intent != null) {
            final String alarmSettingKey = intent.getStringExtra("extra_data_key_2");
            alarmSettingInfo = (AlarmSettingInfo) JsonUtils.getInstance().fromJson(alarmSettingKey);
            // Only onSeekStart does work here (it creates the presenter); the other two calls are
            // empty.
            this.onPausePlay();
            this.onSeekStart();
            this.onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // Finding the views must come before attaching listeners, or onStopPlay would call
        // setOnClickListener on null fields.
        this.onSeekEnd();
        this.onStopPlay();
    }

    @Override
    public void onSeekStart() {
        loadPresenter();
    }

    @Override
    public void onSeekEnd() {
        entryView = findViewById(R.id.view_detect_direction_entry);
        exitView = findViewById(R.id.view_detect_direction_exit);
        entryAndExitView = findViewById(R.id.view_detect_direction_entry_and_exit);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(final View view) {
        if (presenter != null) {
            presenter.onClick(view);
        }
    }


    private class TriggerModePresenter implements ActionCallback, View.OnClickListener {

        /**
         * Captures the enclosing activity; all model, view, and request access in the presenter
         * goes through it.
         */
        final OnvifVGRectTriggerModeActivity hostActivity;

        private IotDevice iotDevice;
        protected OnvifVGRectTriggerModeActivity activity;

        public TriggerModePresenter(IotDevice iotDevice) {
            hostActivity = OnvifVGRectTriggerModeActivity.this;
            activity = hostActivity;
            this.iotDevice = iotDevice;
        }

        private void saveDirection(final int direction) {
            final RectDetectResponse detectResp = hostActivity.alarmSettingInfo.getVgRectDetectResp();
            // Without stored detect settings there is nothing to send, so the click is ignored and
            // no spinner is shown.
            if (detectResp == null) {
                return;
            }
            hostActivity.loadingView.setVisibility(View.VISIBLE);
            // The old dir is kept for rollback, and the new one is written before building the
            // command, because CommandBuilder serializes detectResp as it stands.
            final int originalDirection = detectResp.getDir();
            detectResp.setDir(direction);
            final String setCommand = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", detectResp);
            hostActivity.requestSuccess(hostActivity.onvifDevice, setCommand, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // A reply that arrives after the activity is destroyed is dropped, so no views
                    // are touched.
                    if (hostActivity.isDestroyed()) {
                        return;
                    }
                    hostActivity.loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        updateDirectionViews(direction);
                    } else {
                        // Example: the stored dir is 1 and the user taps entry. setDir(0) is sent;
                        // on a false reply, dir goes back to 1, the exit view stays marked, and a
                        // failure toast appears.
                        detectResp.setDir(originalDirection);
                        ToastUtils.show(hostActivity.getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(final Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    hostActivity.loadingView.setVisibility(View.GONE);
                    // The error path rolls back the same way as a false reply, so detectResp keeps
                    // the last value the device accepted.
                    detectResp.setDir(originalDirection);
                    ToastUtils.show(hostActivity.getString(R.string.setting_failed));
                }
            });
        }

        @Override
        public void onConfirm() {
            // Returns quietly when the settings did not parse or have no detect response, so no
            // view is marked.
            if (hostActivity.alarmSettingInfo == null || hostActivity.alarmSettingInfo.getVgRectDetectResp() == null) {
                return;
            }
            hostActivity.updateDirectionViews(hostActivity.alarmSettingInfo.getVgRectDetectResp().getDir());
        }

        @Override
        public void onInit() {

        }

        public void refreshOnStart() {
            if (hostActivity.alarmSettingInfo == null || hostActivity.alarmSettingInfo.getVgRectDetectResp() == null) {
                return;
            }
            hostActivity.updateDirectionViews(hostActivity.alarmSettingInfo.getVgRectDetectResp().getDir());
        }

        @Override
        public void onClick(final View view) {
            // Maps each clicked row to the dir it stands for: entry 0, exit 1, entry and exit 2.
            // Any other id is logged by its resource name.
            switch (view.getId()) {
                case R.id.view_detect_direction_entry:
                    saveDirection(0);
                    break;
                case R.id.view_detect_direction_exit:
                    saveDirection(1);
                    break;
                case R.id.view_detect_direction_entry_and_exit:
                    saveDirection(2);
                    break;
                default:
                    LogUtil.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getName(R.id.class, view.getId()));
            }
        }
    }
}
