/*
 * Lets the user pick the pet detection scenario mode, indoor (0) or outdoor (1), and sends the
 * choice to the camera. getData parses the config from intent JSON, looks up the camera by IoT id,
 * then starts a device capacity request. Only a capable reply creates the presenter and marks the
 * current mode, so taps before that are dropped. onStop drops a pending request and flags it, and
 * the next onStart sends it again. The presenter changes the shared config before each send and
 * puts the old mode back when the device does not accept it.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 宠物侦测 - 场景模式设置页面
 */
public class EnhancePetScenarioModeActivity extends BaseActivity
    implements PlayerEventListener, View.OnClickListener {
  private static final String TAG = "EnhancePetScenarioModeActivity";
  // view
    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
  // 加载框
  private  LoadingView loadingView = null;

  /**
   * Shared with the presenter, which edits its scenario mode in place. onConfirm and refreshViews
   * skip the views when it is null.
   */
  private DetectPetConfig config = null;
  /**
   * Looked up from the app's device store by the intent's IoT id. Both the capacity request and
   * the presenter's controller use it.
   */
  private CameraInfo camera = null;
  // ui事件
  private PetScenarioPresenter presenter = null;
  // 能力请求是否进行中
  private boolean capacityPending = false;
  // 能力请求是否在onStop时被取消
  private boolean capacityCancelled = false;

  private PetScenarioPresenter createPresenter(IotDevice iotDevice) {
    return new PetScenarioPresenter(iotDevice);
  }

  /**
   * The config travels as JSON under extra_data_key next to the IoT id, and getData parses both
   * back.
   */
  public static void start(Context context, CameraInfo cameraInfo, DetectPetConfig configIn) {
    Intent intent = new Intent(context, EnhancePetScenarioModeActivity.class);
    intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
    intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(configIn));
    context.startActivity(intent);
  }

  /**
   * Runs only after the capacity check passes. onInit is empty, and onConfirm marks the current
   * mode.
   */
  private void initPresenter(IotDevice iotDevice) {
    presenter = createPresenter(iotDevice);
    presenter.onInit();
    presenter.onConfirm();
  }

  private void loadDeviceCapacity() {
    // 显示加载框
    loadingView.setVisibility(View.VISIBLE);
    // Set before subscribing so that an onStop before the reply can see that the request is still
    // open.
    capacityPending = true;
    Disposable disposable =
        CapacityRequester.requestCapacity(camera)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                capable -> {
                  // Cleared on any reply, capable or not, so onStop will not schedule a retry for
                  // a request that has finished.
                  capacityPending = false;
                  if (!capable) {
                    Logger.d(
                        TAG,
                        "request device capacity failed. cameraInfo: "
                            + camera.toDebugString());
                  }
                  // A reply arriving while the page is not started returns here, leaving the
                  // loading view visible and no presenter created.
                  if (!isStartedState()) {
                    return;
                  }
                  // 隐藏加载框
                  loadingView.setVisibility(View.INVISIBLE);
                  if (capable) {
                    initPresenter((IotDevice) camera.getIotDevice());
                  }else {
                    // 弹出提示信息
                    ToastUtils.show(getString(R.string.error_request_device_info));
                  }
                });

    // Added so that onStop's clear disposes it; a disposed request never reaches the reply lambda.
    if (disposable != null) {
      compositeDisposable.add(disposable);
    }
  }


  @Override
  public void onStartPlay() {
  }

  @Override
  public void onPausePlay() {
  }

  /**
   * 绑定点击事件
   */
  @Override
  public void onStopPlay() {
    // Listeners are attached only after onSeekEnd has found both views. Until initPresenter runs,
    // onClick has no presenter to forward to.
    outdoorView.setOnClickListener(this);
    indoorView.setOnClickListener(this);
  }

  /**
   * 获取传递的参数
   */
  @Override
  protected void getData() {
    super.getData();

    // 获取参数
    String dataStrTmp = getIntent().getStringExtra("extra_data_key");
    this.config = (DetectPetConfig) JsonUtils.getInstance().fromJson(dataStrTmp);
    String iotId = getIntent().getStringExtra("extra_iot_id");
    Logger.i(TAG, "iotId: " + iotId);
    camera = App.getInstance().getDeviceStore().getCameraInfo(iotId);

    // The two play callbacks here are empty. onSeekStart sends the capacity request and uses
    // loadingView, so onSeekEnd must already have run.
    onPausePlay();
    onSeekStart();
    onStartPlay();
  }

  /**
   * 初始化UI
   */
  @Override
  protected void initUI() {
    // onSeekEnd must run before onStopPlay, which sets listeners on the views it finds.
    onSeekEnd();
    onStopPlay();
  }

  /**
   * 加载设备能力
   */
  @Override
  public void onSeekStart() {
    loadDeviceCapacity();
  }

  /**
   * 初始化视图
   */
  @Override
  public void onSeekEnd() {
    outdoorView = (CheckSettingItemView2) findViewById(R.id.view_scenario_outdoor_human);
    indoorView = (CheckSettingItemView2) findViewById(R.id.view_scenario_indoor_human);

    // 加载框
    loadingView = (LoadingView) findViewById(R.id.view_loading);
  }

  /**
   * ui事件
   *
   * @param view
   */
  @Override
  public void onClick(View view) {
    if (this.presenter != null) {
      this.presenter.onClick(view);
    }
  }

  /**
   * onCreate
   *
   * @param savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_jco_camera_setting_pet_detect_scenario_mode);

    getData();
  }

  /**
   * onStart
   */
  @Override
  protected void onStart() {
    super.onStart();
    // Once the presenter exists, the selection is redrawn from config on every start.
    if (this.presenter != null) {
      this.presenter.refreshViews();
    }
    // Retries only a request that onStop interrupted. The flag is reset first, so one stop yields
    // one retry.
    if (capacityCancelled) {
      capacityCancelled = false;
      loadDeviceCapacity();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Clearing disposes the capacity subscription, so no reply is delivered after this point.
    // capacityPending tells whether a request was still outstanding.
    compositeDisposable.clear();
    if (capacityPending) {
      capacityPending = false;
      capacityCancelled = true;
    }
  }

  // 处理场景模式选择
  private class PetScenarioPresenter implements ActionCallback, View.OnClickListener {
    /**
     * activity2 and activity both refer to the enclosing activity.
     */
    final EnhancePetScenarioModeActivity activity2 =
            EnhancePetScenarioModeActivity.this;



    /**
     * Stored but not read; all sending goes through deviceController.
     */
    private IotDevice device;
    protected final EnhancePetScenarioModeActivity activity = EnhancePetScenarioModeActivity.this;
    protected final DetectConfigSender deviceController;
    public PetScenarioPresenter(IotDevice iotDeviceIn) {
      device = iotDeviceIn;

      // The controller is built from the camera by IotDeviceFactory, not taken from the device
      // passed in.
      deviceController =  (DetectConfigSender)IotDeviceFactory.createDevice(EnhancePetScenarioModeActivity.this.camera);
    }

    /**
     * config is changed before sending. It is restored from previousMode on failure, also
     * when the reply arrives while the page is not resumed.
     */
    private void setScenarioMode(final int scenarioMode) {
      // 显示加载框
      loadingView.setVisibility(View.VISIBLE);

      // 失败时用于恢复
      int previousMode = activity2.config.getScenarioMode();
      activity2.config.setScenarioMode(scenarioMode);
      deviceController.setPetDetect(activity2.config, new BasePanelCallback() {
        @Override
        public boolean isSuccessOnly() {
          return true;
        }

        @Override
        public void deliverResult(@NonNull PanelResponse result) {
          Logger.i(EnhancePetScenarioModeActivity.TAG, "setScenarioMode:" + result);
          activity2.loadingView.setVisibility(View.INVISIBLE);
          if (!activity.isResumedState()) {
            Logger.d(EnhancePetScenarioModeActivity.TAG, "setScenarioMode onResponse ignore, activity is not resume");
            // When the page is not resumed, an accepted reply still marks the new mode, only
            // without a toast.
            if (result.isSuccess() && result.getCode() == 200) {
              updateScenarioViews(scenarioMode);
            } else {
              activity2.config.setScenarioMode(previousMode);
            }
            return;
          }
          // Accepted means isSuccess with code 200. For example, tapping outdoor while the mode is
          // 0 sends mode 1; a reply with code 500 sets the mode back to 0 and shows the failure
          // toast.
          if (result.isSuccess()) {
            if (result.getCode() == 200) {
              updateScenarioViews(scenarioMode);
              return;
            }
          }
          activity2.config.setScenarioMode(previousMode);
          ToastUtils.show(activity2.getString(R.string.setting_failed));
        }
      });
    }

    private void updateScenarioViews(int scenarioMode) {
      // Marks only the view for the given mode. Values other than 0 and 1 are logged and change no
      // view.
      switch (scenarioMode) {
        case 0:
          activity2.indoorView.setSelected(true);
          break;
        case 1:
          activity2.outdoorView.setSelected(true);
          break;
        default:
          Logger.d(TAG,"updateScenarioViews not match outdoor: " + scenarioMode);
      }
    }

    /**
     * 刷新场景选择状态
     */
    @Override
    public void onConfirm() {
      if (activity2.config != null) {
        updateScenarioViews(activity2.config.getScenarioMode());
      }
    }

    @Override
    public void onInit() {
    }


    /**
     * Does the same as onConfirm and is called from onStart to redraw the selection when the page
     * comes back.
     */
    public void refreshViews() {
      if (activity2.config != null) {
        updateScenarioViews(activity2.config.getScenarioMode());
      }
    }

    @Override
    public void onClick(View v) {
      // Indoor maps to mode 0 and outdoor to mode 1, matching updateScenarioViews. Any other id is
      // logged by its resource name.
      switch (v.getId()) {
        case R.id.view_scenario_indoor_human:   // 室内人体
          setScenarioMode(0);

          break;
        case R.id.view_scenario_outdoor_human:  // 室外人体
          setScenarioMode(1);
          break;
        default:
          Logger.d(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getName(R.id.class, v.getId()));
          break;
      }
    }
  }
}
