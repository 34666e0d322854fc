/*
 * Lets the user choose a pet detection sensitivity (high 3, medium 2, low 1, off 0) and sends it
 * to the camera. getData parses the config JSON, looks up the camera, starts a capacity request
 * and at once marks the level from the intent config. Only a capable capacity reply creates the
 * presenter, so clicks before that are dropped. onStop disposes a pending request, and onRestart
 * asks again while no presenter exists. Each tap builds a controller, changes the shared config's
 * level and sends it, then restores the previous level unless the device answers with success and
 * code 200.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class EnhancePetSensitiveActivity extends BaseActivity
    implements PlayerEventListener, View.OnClickListener {
  private static final String TAG = "EnhancePetSensitiveActivity";

  /**
   * There is one view per level; updateSensitivityViews maps 3, 2, 1 and 0 to these views in this
   * order.
   */
  private CheckSettingItemView2 highView = null;
  private CheckSettingItemView2 mediumView = null;
  private CheckSettingItemView2 lowView = null;
  private CheckSettingItemView2 closeView = null;
    // 加载框
    private LoadingView loadingView = null;

  // 数据
  private DetectPetConfig config = null;
    /**
     * Looked up by IoT id in getData. It is used for the capacity request and to build a
     * controller on each tap.
     */
    private CameraInfo camera = null;

  // ui事件
  private PetSensitivePresenter presenter = null;

  private PetSensitivePresenter createPresenter(IotDevice iotDevice) {
    return new PetSensitivePresenter(iotDevice);
  }

  /**
   * configIn goes into the intent as JSON under extra_data_key, and getData parses it back.
   */
  public static void start(
      Context context,
      CameraInfo cameraInfo,
      @NonNull DetectPetConfig configIn) {
    Intent intent = new Intent(context, EnhancePetSensitiveActivity.class);
    intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
    intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(configIn));

    context.startActivity(intent);
  }

  /**
   * Runs only after a capable reply. onInit is empty and onConfirm marks the current level.
   */
  private void initPresenter(IotDevice iotDevice) {
    presenter = createPresenter(iotDevice);
    presenter.onInit();
    presenter.onConfirm();
  }
    /**
     * 显示灵敏度
     *
     * @param level
     */
    private void updateSensitivityViews(int level) {
        CheckSettingItemView2 view;
        // Picks one view and sets it selected. Any other level is logged and returns without
        // touching the views.
        switch (level) {
            case 3:    // 高灵敏
                view = highView;
                break;
            case 2:    // 中灵敏
                view = mediumView;
                break;
            case 1:    // 低灵敏
                view = lowView;
                break;
            case 0:
                view = closeView;
                break;
            default:    // 无效等级
                // The log prints the config's level, which can differ from the level argument.
                Log.e(TAG, "initAliConfigUI() invalid level: " + this.config.getSensitivityLevel());
                return;
        }

        view.setSelected(true);
    }
    /**
     * This request also has an error handler. On error it logs and, if the page is started, hides
     * the loading view and shows the same toast as an incapable reply.
     */
    private void loadDeviceCapacity() {
        // 显示加载框
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable =
                CapacityRequester.requestCapacity(camera)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                capable -> {
                                    if (!capable) {
                                        Logger.d(
                                                TAG,
                                                "request device capacity failed. cameraInfo: "
                                                        + camera.toDebugString());
                                    }
                                    // A reply while not started is dropped with the loading view
                                    // left visible. presenter stays null, so onRestart will
                                    // request again.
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
                                },
                                throwable -> {
                                    Log.e(TAG, "request device capacity error", throwable);
                                    if (!isStartedState()) {
                                        return;
                                    }
                                    loadingView.setVisibility(View.INVISIBLE);
                                    ToastUtils.show(getString(R.string.error_request_device_info));
                                });

        // Registered so that onStop's clear disposes it; after that neither handler runs.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }


  /**
   * 显示当前灵敏度
   */
  @Override
  public void onStartPlay() {
    // Needs config and the level views that onSeekEnd finds. It runs from getData right after the
    // capacity request starts, so the stored level is marked before the device replies.
    updateSensitivityViews(config.getSensitivityLevel());
  }

  @Override
  public void onPausePlay() {
  }

  /**
   * 绑定点击事件
   */
  @Override
  public void onStopPlay() {
    highView.setOnClickListener(this);
    mediumView.setOnClickListener(this);
    lowView.setOnClickListener(this);
    closeView.setOnClickListener(this);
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

    // Order matters: onSeekStart needs loadingView and onStartPlay needs the level views, and
    // onSeekEnd sets both.
    onPausePlay();
    onSeekStart();
    onStartPlay();
  }

  /**
   * 初始化UI
   */
  @Override
  protected void initUI() {
    // onSeekEnd must run first so that onStopPlay has views to attach listeners to.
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
    highView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_high);
    mediumView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_medium);
    lowView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_low);
    closeView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_close);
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

    setContentView(R.layout.activity_jco_camera_setting_pet_detect_sensitive);

    getData();
  }

  /**
   * onStop
   */
  @Override
  protected void onStop() {
    super.onStop();

    // Disposes any pending capacity request. presenter then stays null, and onRestart retries.
    compositeDisposable.clear();
  }

  /**
   * onRestart
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    // Requests capacity again if no reply set up the presenter before the page stopped.
    if (presenter == null) {
      loadDeviceCapacity();
    }
  }

  /**
   * 处理灵敏度设置事件
   */
  private class PetSensitivePresenter implements ActionCallback, View.OnClickListener {
    // IotDevice
    private IotDevice device;
    /**
     * ownerActivity and activity both refer to the enclosing activity.
     */
    final EnhancePetSensitiveActivity ownerActivity =
            EnhancePetSensitiveActivity.this;
    // 当前activity对象
    protected EnhancePetSensitiveActivity activity = ownerActivity;

    public PetSensitivePresenter(IotDevice iotDeviceIn) {
      this.device = iotDeviceIn;
    }

    private void setSensitivityLevel(final int selected) {
        // A new controller is built from the camera on every tap, and this local hides the
        // presenter's device field, which is never read. A null controller returns before the
        // loading view appears.
        DetectConfigSender device = (DetectConfigSender) IotDeviceFactory.createDevice(ownerActivity.camera);
        if (device == null) {
            Logger.d(TAG, "setSensitivityLevel: device is null");
            return;
        }
        // 显示加载框
        ownerActivity.loadingView.setVisibility(View.VISIBLE);
      // 失败时用于恢复
      int selectedCopy = ownerActivity.config.getSensitivityLevel();
      // config is changed before sending. It is restored from selectedCopy on failure, also when
      // the reply arrives while the page is not resumed.
      ownerActivity.config.setSensitivityLevel(selected);
      // For example, tapping medium while the level is 3 sends 2. A reply with code 200 marks
      // mediumView; isSuccess false or another code puts 3 back and, if the page is resumed, shows
      // the failure toast.
      device.setPetDetect(ownerActivity.config, new BasePanelCallback() {
          @Override
          public boolean isSuccessOnly() {
              return true;
          }

          @Override
          public void deliverResult(@NonNull PanelResponse result) {
            Logger.i(TAG, "setSensitivityLevel:" + result);
            // 隐藏加载框
            ownerActivity.loadingView.setVisibility(View.INVISIBLE);
            if (!activity.isResumedState()) {
              Logger.d(TAG, "setSensitivityLevel onResponse ignore, activity is not resume");
              // When the page is not resumed, an accepted reply still marks the new level, only
              // without a toast.
              if (result.isSuccess() && result.getCode() == 200) {
                updateSensitivityViews(ownerActivity.config.getSensitivityLevel());
              } else {
                ownerActivity.config.setSensitivityLevel(selectedCopy);
              }
              return;
            }
            if (result.isSuccess()) {
              if (result.getCode() == 200) {
               updateSensitivityViews(ownerActivity.config.getSensitivityLevel());
                return;
              }
            }
              ownerActivity.config.setSensitivityLevel(selectedCopy);
              ToastUtils.show(ownerActivity.getString(R.string.setting_failed));
          }
      });
    }

    /**
     * 显示灵敏度
     */
    @Override
    public void onConfirm() {
        // Marks the level held in config, which getData parsed from the intent and taps may have
        // changed since.
        updateSensitivityViews(ownerActivity.config.getSensitivityLevel());
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onClick(View v) {
      // Each id maps to the level that updateSensitivityViews expects: high 3, medium 2, low 1,
      // close 0. Other ids are logged by their resource name.
      switch (v.getId()) {
        case R.id.view_sensitivity_level_high:      // 高灵敏
          setSensitivityLevel(3);
          break;
        case R.id.view_sensitivity_level_medium:    // 中灵敏
          setSensitivityLevel(2);
          break;
        case R.id.view_sensitivity_level_low:       // 低灵敏
          setSensitivityLevel(1);
          break;
        case R.id.view_sensitivity_level_close:     // 关闭
          setSensitivityLevel(0);
          break;
        default:
          Log.w(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getName(R.id.class, v.getId()));
          break;
      }
    }
  }
}
