/*
 * Decides, when a human, pet or vehicle detection switch is changed, whether to show a
 * confirmation dialog first or to send the setting to the device at once. Each prompt method asks
 * needsPrompt, which wants a prompt only for a nonzero value whose config exists and is not
 * enabled. When a prompt is shown, nothing is sent here; the caller's ButtonListener handles the
 * confirm path. Otherwise the value goes straight to the matching DeviceProperties setter, and
 * devices of any other type receive nothing. Every prompt method returns true whichever path it
 * takes.
 */
package com.zennetra.picamera.iotdevice.relevance;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.bean.FeatureSwitch;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.utils.FragmentUtils;

public class RelevanceSettingUtil {

    private static final String TAG = "RelevanceSettingUtil";
    /**
     * Chooses which DeviceProperties setter dispatchHumanDetect calls for the same value and
     * config.
     */
    public static enum  DetectMode {
        HUMAN_TRACK,
        HUMAN_MARK

    }

    /**
     * Builds but does not show the dialog: cancel on the left, confirm on the right, hint text
     * from the given string resource; callers attach a listener and show it.
     */
    public static CenterDialog createPromptDialog(Context context, int hintTextId) {
        CenterDialog promptDialog = new CenterDialog(false, null);
        promptDialog.setLeftText(context.getString(R.string.cancel), false)
                .setRightText(context.getString(R.string.confirm), true)
                .setHintText(context.getString(hintTextId));
        return promptDialog;
    }

    /**
     * 分发人体检测,  至于人体侦测和人型框选需要区分 -- mode
     * @param mode DetectMode.HUMAN_TRACK  or   DetectMode.HUMAN_MARK
     */
    public static void dispatchHumanDetect(DetectMode mode, int value, GenericValue<DetectHumanConfig> config, IotDevice mDevice, BasePanelCallback callback) {

        if (mDevice != null && mDevice instanceof DeviceProperties) {
            // A mode matching neither constant, null included, falls through both branches and
            // sends nothing.
            if ( mode  == DetectMode.HUMAN_TRACK ){ // 人体检测 -- 跟踪
                ((DeviceProperties) mDevice).setMovingObjectTracking(value, config, callback);
            }else if( mode  == DetectMode.HUMAN_MARK ){  // 人体检测 -- 人型检测
                ((DeviceProperties) mDevice).setFaceFrameSwitch(value, config, callback);
            }
        } else {
            Logger.warn(TAG, "device not CommonDevice_SKY");
        }
    }

    private static boolean needsPrompt(Context context, int value, GenericValue<? extends FeatureSwitch> config){
        // A null context yields false, so the caller skips the dialog and dispatches directly.
        if (context == null) {
            Logger.warn(TAG, "activity is null");
            return false;
        }
        // This check only logs; any caller that may need a prompt must pass a FragmentActivity,
        // because the prompt methods cast the context to reach its fragment manager.
        if (!(context instanceof FragmentActivity)) {
            Logger.warn(TAG, "activity not FragmentActivity");
        }
        boolean needPrompt = false;
        // Worked cases: value 0 gives no prompt; value 1 with a null config gives no prompt and
        // dispatches directly; value 1 with enable 0 gives a prompt; value 1 with enable 1 gives
        // no prompt.
        if (value == 0) {
            Logger.info(TAG, "disable setting, don't need prompt");
        } else {
            if (config == null || config.getValue() == null) {
                Logger.info(TAG, "DetectHumanConfig is null");
            } else {
                // An enable of 1 means the feature is already on, so turning the switch on needs
                // no confirmation.
                if (config.getValue().getEnable() == 1) {
                    Logger.info(TAG, "DetectHumanConfig is enable, don't need prompt");
                } else {
                    needPrompt = true;
                }
            }
        }
        return  needPrompt;
    }

    /**
     *  @param context   activity
     * @param mode  人体--- enum DetectMode { HUMAN_TRACK ,  HUMAN_MARK  }
     */
    public static boolean promptHumanDetect(Context context, DetectMode mode,  int value, GenericValue<DetectHumanConfig> config, IotDevice mDevice,
                                            BasePanelCallback callback, CenterDialog.ButtonListener l){
        boolean needPrompt = needsPrompt(context, value, config);

        if(needPrompt == true){
            CenterDialog promptDialog = createPromptDialog(context, R.string.open_human_detect_hint);
            promptDialog.setButtonListener(l);
            // Appending the current time gives each shown dialog its own fragment tag, so repeated
            // prompts do not reuse one tag.
            FragmentUtils.showFragment2(((FragmentActivity) context).getSupportFragmentManager(),
                    promptDialog, "promptDialog" + System.currentTimeMillis());
        }else{
            dispatchHumanDetect(mode, value, config,mDevice, callback);
        }
        // True is returned whether the dialog was shown or the setting was sent, so the result
        // carries no outcome.
        return true;
    }

    /**
     *  宠物检测,
     */
    public static boolean promptPetDetect(Context context, int switchValue, GenericValue<DetectPetConfig> config, IotDevice mDevice,
                                          BasePanelCallback callback, CenterDialog.ButtonListener l) {
        boolean needPrompt = needsPrompt(context, switchValue, config);

        if( needPrompt == true ){
            CenterDialog promptDialog = createPromptDialog(context, R.string.open_pet_detect_hint);
            promptDialog.setButtonListener(l);
            FragmentUtils.showFragment2(((FragmentActivity) context).getSupportFragmentManager(),
                    promptDialog, "promptDialog" + System.currentTimeMillis());
        }else{
            // Devices that are not DeviceProperties are skipped here without any log, unlike the
            // human-detect path.
            if (mDevice != null && mDevice instanceof DeviceProperties) {
                ((DeviceProperties) mDevice).setPetTrackingSwitch(switchValue, config, callback);
            }
        }
        return  true;
    }



    /** 车辆检测,
     */
    public static boolean promptVehicleDetect(Context context, int value, GenericValue<DetectPetConfig> config, IotDevice mDevice,
                                      BasePanelCallback callback, CenterDialog.ButtonListener l) {
        boolean needPrompt = needsPrompt(context, value, config);
        if( needPrompt == true ) {
            CenterDialog promptDialog = createPromptDialog(context, R.string.open_vehicle_detect_hint);
            promptDialog.setButtonListener(l);
            FragmentUtils.showFragment2(((FragmentActivity) context).getSupportFragmentManager(),
                    promptDialog, "promptDialog" + System.currentTimeMillis());
        }else{
            // With no prompt needed, the switch value is sent through the vehicle setter; other
            // device types get nothing.
            if (mDevice != null && mDevice instanceof DeviceProperties) {
                ((DeviceProperties) mDevice).setVehicleTrackingSwitch(value, config, callback);
            }
        }
        return true;
    }

}
