/*
 * Shows the SIM cards of one cellular camera, lets the user make another card the active one, and
 * toggles the camera's automatic SIM switching. The camera is looked up by the iot id in the
 * launch intent. Its card list is fetched from the app gateway on an IO thread, labelled, marked
 * with the card that the device properties report as selected, sorted and drawn as one SimCardView
 * per card. Picking a card goes through a confirm dialog, then a device property write, then a
 * two-second poll of the device properties until the selected index matches, after which the cards
 * and the gateway are updated. These steps share the device object, the cached device state on the
 * camera and the view array.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.SimCardInfo2;
import com.zennetra.picamera.skyhttp.model.SimCardResponse2;
import com.zennetra.picamera.utils.CameraUtil;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SimCardView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Registered on every SimCardView as its listener, so card switch taps arrive in onSimSwitch and
 * buy taps arrive in onBuyClick.
 */
public class SettingSimManageActivity extends BaseActivity implements SimCardView.SimCardSwitchListener {
    /**
     * Camera found in the device store by the intent's iot id. Its device state holds the
     * properties that the selection check and the smart switch check read.
     */
    private CameraInfo device;
    private CommonSettingLayout simListLayout;

    /**
     * Built once in getData. Its property value seeds the card selection, and switchSim casts it
     * to DeviceProperties to write the new card index.
     */
    private IotDevice iotDevice;
    private LoadingView loadingView;
    private TextView buyFlowView;
    private TurnOnOffSettingItemView intelligentSwitch;
    private ConfirmDialog confirmDialog;
    private CenterDialog closeDialog;

    /**
     * Holds the views in the same order as the sorted card list, and markSelectedSim walks it to
     * relight the chosen card. It stays null until a non-empty list has been shown.
     */
    private SimCardView[] simCardViews;

    /**
     * 所有卡状态，对应值
     */
    private Map<String, String> stateLabels = new HashMap<String, String>();
    /**
     * Held apart from the disposables given to addDisposable. This lets a polling tick stop the
     * poll once it finishes, and lets onDestroy stop it if the screen closes mid-poll.
     */
    private Disposable refreshDisposable;

    /**
     * Passes only the iot id, not the CameraInfo. The activity looks the camera up again in the
     * device store, so the camera must be in that store when the screen opens.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingSimManageActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_sim_manage);
        getData();
        CameraUtil.checkCameraInfo(device);
    }

    /**
     * Stops any switch poll still running, so no ticks touch views or show toasts after the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Labels are loaded before the fetch starts because the fetch's mapping step turns each card
     * state into text through them.
     */
    @Override
    protected void getData() {
        loadStateLabels();
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            Logger.d(TAG, "deviceId: " + deviceId);
            // The factory call, the fetch and the click handlers all dereference the camera found
            // here.
            device = App.getInstance().getDeviceStore().findCamera(deviceId);
            // The cast requires the factory to return a DeviceProperties for this camera, because
            // switchSim and the property reads rely on that type.
            iotDevice = (DeviceProperties) IotDeviceFactory.createDevice(device);
            // loadSimCards shows loadingView at once, so the views bound in initUI must already be
            // in place when getData runs.
            loadSimCards();
        }
    }

    @Override
    protected void initUI() {
        simListLayout = findViewById(R.id.layout_content);
        loadingView = findViewById(R.id.view_loading);
        buyFlowView = findViewById(R.id.view_buy_flow);
        intelligentSwitch = findViewById(R.id.view_intelligent_switch);

        // Opens the 4G package list for the whole device, while onBuyClick opens it for one card's
        // iccid.
        buyFlowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudMarketActivity.startPackagesList4G(SettingSimManageActivity.this, device.getDeviceIotId(), device.getDeviceName());
            }
        });

        // Turning the switch on is sent straight to the device, while turning it off waits for the
        // user to confirm in showCloseSwitchPrompt. setIntelligentSwitch puts the switch back if
        // the write fails.
        intelligentSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!intelligentSwitch.isChecked()) {// 从打开切换到关闭，给出提示
                    showCloseSwitchPrompt();
                } else {
                    setIntelligentSwitch(true);
                }
            }
        });

        // Stays disabled until refreshSmartSwitch finds a valid smart switch value in the fetched
        // device state.
        intelligentSwitch.setEnabled(false);
    }

    /**
     * Pairs the two string arrays by position into stateLabels. Keys without a value are skipped,
     * so with three keys and two values only the first two keys get labels. Extra values are
     * ignored.
     */
    private void loadStateLabels() {
        String[] keys = getResources().getStringArray(R.array.sim_card_state_key_list);
        String[] values = getResources().getStringArray(R.array.sim_card_state_value_list);

        if (keys != null && values != null) {
            for (int i = 0; i < keys.length; i++) {
                if (i < values.length) {
                    stateLabels.put(keys[i], values[i]);
                }
            }
        }
    }

    /**
     * A tap on a card's switch only opens the confirmation. Nothing is sent to the device until
     * the dialog in confirmSwitch calls switchSim.
     */
    @Override
    public void onSimSwitch(SimCardView view, SimCardInfo2 simInfo) {
        confirmSwitch(simInfo);
    }

    /**
     * The mapping step runs on an IO thread and builds the whole model, so the main thread only
     * has to render. Cards come only from a response that is successful with code 200; any other
     * response yields an empty list. For a good response the step labels each state, stamps and
     * stores the device's property value on the camera, and marks the selected card.
     */
    private void loadSimCards() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = RetrofitProvider.getAppGatewayApi().getSimCardList(device.getDeviceName())
                                                .map(new Function<SimCardResponse2, List<SimCardInfo2>>() {
                                                    @Override
                                                    public List<SimCardInfo2> apply(SimCardResponse2 simInfoResponse2) throws Exception {
                                                        Logger.i(TAG, "simInfoResponse:" + simInfoResponse2);
                                                        List<SimCardInfo2> list = null;
                                                        if (simInfoResponse2.isSuccess()
                                                            && simInfoResponse2.getCode() == 200) {
                                                            list = simInfoResponse2.getSimCards();
                                                            if (list != null && !list.isEmpty()) {
                                                                for(SimCardInfo2 info:list){
                                                                    info.setStateText(translateState(info.getState()));
                                                                }
                                                            }
                                                            // Done inside the same step so the selected flags
                                                            // are set on the cards before showSimCards builds
                                                            // the views from them.
                                                            if (iotDevice != null) {
                                                                BasePropertyValue propertyValue = iotDevice.getPropertyValue();
                                                                if (propertyValue != null) {
                                                                    // The update time is set to now before the value is
                                                                    // stored as the camera's device state, which
                                                                    // refreshSmartSwitch and isSimSelected read later.
                                                                    propertyValue.setUpdateTime(Calendar.getInstance()
                                                                                                        .getTimeInMillis());
                                                                    if (device != null) {
                                                                        device.setDeviceState(propertyValue);
                                                                    }
                                                                    applySelectedSim(propertyValue, list);
                                                                }
                                                            } else {
                                                                Logger.e(TAG, "iot device is null");
                                                            }
                                                        }
                                                        // A failed response or a null card list becomes an
                                                        // empty list, so the subscriber never gets null.
                                                        // showSimCards then leaves the screen as it was.
                                                        if (list == null) {
                                                            list = new ArrayList<>();
                                                        }
                                                        return list;
                                                    }
                                                })
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<List<SimCardInfo2>>() {
                                                    @Override
                                                    public void accept(List<SimCardInfo2> simCardInfoList)
                                                            throws Exception {
                                                        // The response may arrive after the activity is
                                                        // destroyed. Returning here leaves its views and the
                                                        // smart switch untouched.
                                                        if (isDestroyed()) {
                                                            return;
                                                        }
                                                        Logger.i(TAG, "simInfoResponse:" + (simCardInfoList != null ? simCardInfoList.size() : -1));
                                                        loadingView.setVisibility(View.GONE);
                                                        showSimCards(simCardInfoList);
                                                        // Runs after the mapping step stored the device
                                                        // state on the camera, so the switch reflects the
                                                        // same property value that was used to mark the
                                                        // cards.
                                                        refreshSmartSwitch();
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        Logger.e(TAG,
                                                                 "getSimCardList error:" + throwable.getMessage());
                                                        throwable.printStackTrace();
                                                        // On a network or mapping error only the spinner is
                                                        // hidden. The card list and the disabled smart
                                                        // switch stay as they were.
                                                        loadingView.setVisibility(View.GONE);
                                                    }
                                                });
        addDisposable(disposable);
    }

    /**
     * Sorts the list in place by ascending sim index, then replaces every view in the layout with
     * one SimCardView per card. For example, cards with indexes 2 and 1 come out as the view for
     * 1, then the view for 2. An empty list only logs, leaving the earlier views and simCardViews
     * as they were.
     */
    private void showSimCards(List<SimCardInfo2> simCardInfoList) {
        if (simCardInfoList != null && !simCardInfoList.isEmpty()) {
            Logger.i(TAG, "list size:" + simCardInfoList.size());
            Collections.sort(simCardInfoList, new Comparator<SimCardInfo2>() {
                public int compare(SimCardInfo2 sim1, SimCardInfo2 sim2) {
                    return Integer.valueOf(sim1.getSimIndex()).compareTo(Integer.valueOf(sim2.getSimIndex()));
                }
            });
            simListLayout.removeAllViews();
            simCardViews = new SimCardView[simCardInfoList.size()];
            for (int i = 0; i < simCardInfoList.size(); i++) {
                SimCardView simCardView = new SimCardView(this);
                simListLayout.addView(simCardView);
                simCardViews[i] = simCardView;
                simCardView.setSimInfo(simCardInfoList.get(i));
                simCardView.setSwitchInterface(SettingSimManageActivity.this);
            }
        } else {
            Logger.i(TAG, "list is empty:");
        }
    }

    /**
     * The cast assumes the camera's device state is a CameraProperties. Only a valid smart switch
     * value enables the control. A value of 1 checks it, and any other value unchecks it.
     */
    private void refreshSmartSwitch() {
        CameraProperties cameraProperties = (CameraProperties) device.getDeviceState();
        if (cameraProperties == null) {
            Logger.d(TAG, "propertyValue is null");
            return;
        }
        IntValue simCardSmartSwitch = cameraProperties.getSimCardSmartSwitch();
        if (simCardSmartSwitch != null && simCardSmartSwitch.isValid()) {
            intelligentSwitch.setEnabled(true);
            if (simCardSmartSwitch.getValue() == 1) {
                intelligentSwitch.setChecked(true);
            } else {
                intelligentSwitch.setChecked(false);
            }
        } else {
            Logger.i(TAG, "refreshCardSelectedMode: SimCardSmartSwitch is invalid");
            intelligentSwitch.setEnabled(false);
        }
    }

    /**
     * Lights a card only when some card's sim index equals the selected index in the properties.
     * With selected 2 and cards 1 and 2, card 2 gets selected 1 and card 1 gets 0. With selected 3
     * no flag changes, so the cards keep whatever the server sent.
     */
    private void applySelectedSim(BasePropertyValue propertyValue, List<SimCardInfo2> simCardInfoList) {
        //1.判断选中的卡序号，2.找到选中的卡信息，更新状态。
        if (propertyValue instanceof CameraProperties) {
            CameraProperties cameraProperties = (CameraProperties) propertyValue;
            IntValue valueItem = cameraProperties.getSimCardSelected();
            Logger.i(TAG, "valueItem:" + valueItem);
            if (valueItem != null) {
                int selected = valueItem.getValue();
                if (simCardInfoList != null && !simCardInfoList.isEmpty()) {
                    // The first pass only checks for a match, so a selected index that is absent
                    // from the list never clears every flag.
                    boolean match = false;
                    for (SimCardInfo2 info : simCardInfoList) {
                        if (info.getSimIndex() == selected) {
                            match = true;
                            break;
                        }
                    }
                    if (match) {
                        // 找到属性中所选中的卡，在显示列表中点亮。
                        for (SimCardInfo2 info : simCardInfoList) {
                            if (info.getSimIndex() == selected) {
                                info.setSelected(1);
                            } else {
                                info.setSelected(0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty states and states missing from stateLabels both fall back to the alarm_type_other
     * string, so every card gets some text.
     */
    private String translateState(String state) {
        if (TextUtils.isEmpty(state)) {
            return getString(R.string.alarm_type_other);
        }
        String value = stateLabels.get(state);
        if (value == null) {
            return getString(R.string.alarm_type_other);
        }
        return value;
    }

    /**
     * The dialog and its texts are built on first use and then reused. The listener is replaced on
     * every call so that its callbacks act on the card passed in this call, not an earlier one.
     */
    public void confirmSwitch(final SimCardInfo2 simInfo) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getString(R.string.reminder))
                         .setHintText(getString(R.string.switching_sim))
                         .setConfirmText(getString(R.string.cancel_switch))
                         .setCancelText(getString(R.string.go_on_switch))
                         .setGravity(Gravity.CENTER);
        }
        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment fragment) {
                fragment.dismiss();
            }

            // Dismissing the dialog is what starts the switch for the card captured in this call.
            @Override
            public void onDismiss(BaseDialogFragment fragment) {
                switchSim(simInfo);
                fragment.dismiss();
            }
        });
        // The dialog is shown in the fragment_dialog container under the rebootDialog tag.
        confirmDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "rebootDialog");
    }

    /**
     * 切换SIM卡。
     */
    private void switchSim(final SimCardInfo2 simInfo) {
        // A null card is ignored. The device write is only the request. A success with code 200
        // starts pollSwitchResult for this card's index and iccid, and any other reply shows the
        // switch failed toast.
        if (simInfo != null) {
            ((DeviceProperties) iotDevice).setSimCardSelected(simInfo.getSimIndex(),
                                                              new BasePanelCallback() {
                                                                  @Override
                                                                  public void deliverResult(@NonNull PanelResponse panelResponse) {
                                                                      if (panelResponse.isSuccess()
                                                                          && panelResponse.getCode() == 200) {
                                                                          pollSwitchResult(simInfo.getSimIndex(),
                                                                                           simInfo.getIccid());
                                                                      } else {
                                                                          ToastUtils.show(getString(R.string.switch_sim_failed));
                                                                      }
                                                                  }

                                                                  @Override
                                                                  public boolean isSuccessOnly() {
                                                                      return true;
                                                                  }
                                                              });
        }
    }

    /**
     * Reads only the camera's cached device state, without fetching. Returns true only when that
     * state is a CameraProperties whose selected sim value equals targetPosition.
     */
    private boolean isSimSelected(int targetPosition) {
        if (device != null && device.getDeviceState() != null) {
            BasePropertyValue propertyValue = device.getDeviceState();
            if (propertyValue instanceof CameraProperties) {
                CameraProperties cameraProperties = (CameraProperties) propertyValue;
                IntValue valueItem = cameraProperties.getSimCardSelected();
                Logger.i(TAG, "valueItem:" + valueItem + ", targetPosition:" + targetPosition);
                if (valueItem != null && valueItem.getValue() == targetPosition) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Sets selected to 1 on the card whose sim index is targetPosition and 0 on all others. It
     * then hands each view its own info again so the view redraws with the new flag.
     */
    private void markSelectedSim(int targetPosition) {
        //sim卡显示选中状态。
        if (simCardViews != null && simCardViews.length > 0) {
            for (SimCardView simCardView : simCardViews) {
                if (simCardView.getSimInfo() != null
                    && simCardView.getSimInfo().getSimIndex() == targetPosition) {
                    simCardView.getSimInfo().setSelected(1);
                } else {
                    simCardView.getSimInfo().setSelected(0);
                }
                simCardView.setSimInfo(simCardView.getSimInfo());
            }
        }
    }

    /**
     * Polls every 2000 ms. Each tick asks DevicePropertyManager to refresh the camera's
     * properties, using a callback that does nothing, then checks the cached state through
     * isSimSelected. A match updates the cards, reports the switch to the gateway, shows success
     * and stops the poll. Ticks count from 0, so the poll gives up on tick 100, the 101st, about
     * 202 seconds after it starts, and shows the failure toast.
     */
    private void pollSwitchResult(final int targetPosition, final String iccid) {
        final DevicePropertyManager.PropertyCallback cb = new DevicePropertyManager.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue propertyValue) {

            }

            @Override
            public void onFailed() {

            }
        };
        // The loading view is reused with a switching hint for the whole poll.
        loadingView.setHint(getString(R.string.switching));
        loadingView.setVisibility(View.VISIBLE);
        refreshDisposable = Observable.interval(2000,
                                                TimeUnit.MILLISECONDS)
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribeOn(Schedulers.io())
                                      .subscribe(new Consumer<Long>() {
                                          @Override
                                          public void accept(Long aLong) throws Exception {
                                              // The callback passed here ignores the refresh
                                              // result. The check that follows reads only the
                                              // device state currently stored on the camera.
                                              DevicePropertyManager.getInstance()
                                                                   .refreshProperties(device, cb);
                                              if (isSimSelected(targetPosition)) {
                                                  //更新本地数据
                                                  markSelectedSim(targetPosition);
                                                  syncSwitchSimInfo(iccid);
                                                  ToastUtils.show(getString(R.string.switch_sim_success));
                                                  loadingView.setVisibility(View.GONE);
                                                  // Disposing the field from inside its own tick ends
                                                  // the interval, so success is handled once.
                                                  if (refreshDisposable != null
                                                      && !refreshDisposable.isDisposed()) {
                                                      refreshDisposable.dispose();
                                                  }
                                              } else {
                                                  // Without a match the poll keeps going until tick
                                                  // 100. Errors from the interval are only logged and
                                                  // do not hide the loading view.
                                                  if (aLong >= 100) {
                                                      ToastUtils.show(getString(R.string.switch_sim_failed));
                                                      loadingView.setVisibility(View.GONE);
                                                      if (refreshDisposable != null
                                                          && !refreshDisposable.isDisposed()) {
                                                          refreshDisposable.dispose();
                                                      }
                                                  }
                                              }
                                          }
                                      }, new Consumer<Throwable>() {
                                          @Override
                                          public void accept(Throwable throwable) throws Exception {
                                              Logger.e(TAG,
                                                       "refreshSwitchResult:" + throwable.toString());
                                              throwable.printStackTrace();
                                          }
                                      });

    }

    /**
     * Tells the gateway which card is now active by its iccid, with clientType app and switchType
     * 1. retry(3) resubscribes up to three times after an error, so at most four requests are
     * made. The result is only logged, and the subscription is not kept.
     */
    public void syncSwitchSimInfo(String iccid) {
        JsonObject info = new JsonObject();
        info.addProperty("iccid", iccid);
        info.addProperty("clientType", "app");
        info.addProperty("switchType", 1);
        RetrofitProvider.getAppGatewayApi().syncSwitchSim(RequestBodyFactory.create(info))
                                                .retry(3)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.io())
                                                .subscribe(new Consumer<BaseResponse>() {
                                                    @Override
                                                    public void accept(BaseResponse baseResponse) throws Exception {
                                                        Logger.i(TAG, "syncSwitchSimInfo:" + baseResponse);
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        Logger.e(TAG,
                                                                 "syncSwitchSimInfo error:" + throwable.getMessage());
                                                        throwable.printStackTrace();
                                                    }
                                                });
    }

    /**
     * Builds a fresh device object from the camera for each write instead of reusing iotDevice.
     * The loading view shows during the write. On any reply other than success with code 200, the
     * switch is set back to the state it had before the tap, so a failed attempt to turn it on
     * leaves it unchecked.
     */
    private void setIntelligentSwitch(final boolean open) {
        DeviceProperties iotDevice = (DeviceProperties) IotDeviceFactory.createDevice(device);
        if (iotDevice != null) {
            loadingView.setVisibility(View.VISIBLE);
            iotDevice.setSimCardSmartSwitch(open ? 1 : 0, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.i(TAG, "setIntelligentSwitch:" + panelResponse);
                    // The reply can come after the screen closes; returning here avoids touching
                    // its views.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!panelResponse.isSuccess() || panelResponse.getCode() != 200) {
                        intelligentSwitch.setChecked(!open);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }
    }

    /**
     * Built once with its buttons and then reused. The left button keeps automatic switching on,
     * and the right button sends the off value to the device.
     */
    private void showCloseSwitchPrompt() {
        if (closeDialog == null) {
            closeDialog = new CenterDialog().setHintText(getString(R.string.close_intelligent_switch_prompt))
                                            .setLeftText(getString(R.string.close_cancel), true)
                                            .setRightText(getString(R.string.close_anyway), false);
            closeDialog.setButtonListener(new CenterDialog.ButtonListener() {
                // The tap that opened this prompt already left the switch unchecked, so flipping
                // it here puts it back to checked, matching the device, which was not changed.
                @Override
                public void onLeftClick(CenterDialog dialog) {
                    dialog.dismiss();
                    // 还原开关的设置
                    intelligentSwitch.setChecked(!intelligentSwitch.isChecked());
                }

                @Override
                public void onRightClick(CenterDialog dialog) {
                    dialog.dismiss();
                    setIntelligentSwitch(false);
                }
            });
        }
        // Shown under the close_intelligent_prompt tag each time the user turns the switch off.
        FragmentUtils.showFragment2(getSupportFragmentManager(), closeDialog, "close_intelligent_prompt");
    }

    /**
     * Opens the package list for the tapped card, passing its iccid along with the camera's iot id
     * and name.
     */
    @Override
    public void onBuyClick(SimCardInfo2 simInfo) {
        CloudMarketActivity.startPackagesList(this,
                                              device.getDeviceIotId(),
                                              device.getDeviceName(),
                                              simInfo.getIccid());
    }

}
