/*
 * Controls a device by building text commands such as "mdmbcfg -act list" or "vgrect -act set -dir
 * 1" and sending them through the inherited invokeJCPCommand. Most query methods take the
 * key-value pairs of a successful JCPResult, let JCPUtils.fillData populate a bean, wrap it in a
 * PanelResponse2 that first copies the reply, and deliver it through smartPostResponse. Most
 * setters wrap the caller's callback, report its thread preference and pass the raw JCPResult
 * through unchanged. A few methods block the calling thread on a CallbackSyncHelper until the
 * reply arrives. Each call builds its own command and callback, so calls share no mutable state.
 */
package com.zennetra.picamera.iotdevice.ipc;

import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.data.RecordList;
import com.zennetra.picamera.iotclient.IOTRequestUtils;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.CallbackSyncHelper;
import com.zennetra.picamera.iotdevice.InvokeServiceParams;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.PanelResponse2;
import com.zennetra.picamera.iotdevice.SetPropertyParams;
import com.zennetra.picamera.jco.bean.JCPAlarmSoundInfo;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;
import com.zennetra.picamera.jco.bean.JCPAreaDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPAudioConfigInfo;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPDeviceTimeInfo;
import com.zennetra.picamera.jco.bean.JCPEthConfigInfo;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.jco.bean.JCPInfraredInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPPreset;
import com.zennetra.picamera.jco.bean.JCPSdcardInfo;
import com.zennetra.picamera.jco.bean.JCPSystemCtrlAppInfo;
import com.zennetra.picamera.jco.bean.JCPVersionInfo;
import com.zennetra.picamera.jco.bean.JCPVideoConfigInfo;
import com.zennetra.picamera.jco.bean.nvr.JCPAlarmInfo;
import com.zennetra.picamera.jco.bean.nvr.JCPVideoConfig;
import com.zennetra.picamera.jco.bean.nvr.JcoFaceStrengthen;
import com.zennetra.picamera.jco.jcp.JCPResult;
import com.zennetra.picamera.jco.jcp.JCPUtils;
import com.zennetra.picamera.jco.jcp.SetJCPPropertyParams;
import com.zennetra.picamera.jco.jcp.SimpleJCPPanelCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@DefaultProperty(asset = "predict_property/common_skyworth.json")
public class CommonDevice_JCO extends CommonIPCDevice {
    /**
     * Log tag used by every Log and MLog call in this class.
     */
    private static final String TAG = "CommonDevice_JCO";

    /**
     * Passes the identifiers to the superclass first, then assigns the inherited handler field
     * from IOTRequestUtils' handler helper, overwriting whatever the superclass set.
     */
    public CommonDevice_JCO(String iotId, String productKey) {
        super(iotId, productKey);
        handler = IOTRequestUtils.getHandlerHelper().getMainHandler();
    }

    /**
     * Sends "devappopt -act list" with the caller's String callback unchanged, so the reply
     * reaches the caller as unparsed text and nothing is interpreted here.
     */
    public final void jcpRequestCapacity(final ObjectPanelCallback<String> callback) {
        String jcpCmd = "devappopt -act list";
        invokeJCPCommand(jcpCmd, callback);
    }

    /**
     * Fetches storage-card settings with "devrecordcfg -act list" and converts the text reply in
     * three stages: transport check, JCPResult parsing, then bean filling. The first stage that
     * fails produces the result. Every path through onResponse ends in exactly one
     * smartPostResponse call, so the caller hears back on failure as well as on success.
     */
    public final void jcpRequestSdcardInfo(final ObjectPanelCallback<JCPSdcardInfo> callback) {
        String jcpCmd = "devrecordcfg -act list";
        invokeJCPCommand(jcpCmd, new ObjectPanelCallback<String>() {

            @Override
            public void onResponse(PanelObjectResponse<String> response) {
                // Created fresh for each reply. The branch taken decides which fields get set, and
                // data stays unset on every failure path.
                PanelResponse2<JCPSdcardInfo> typedResponse = new PanelResponse2<>();
                // Transport failure. No text was parsed, so the parse message is copied from the
                // incoming response.
                if (!response.isSuccess()) {
                    typedResponse.setCode(PanelResponse.ERROR_CODE);
                    typedResponse.setSuccess(false);
                    typedResponse.setParseDataSuccess(false);
                    typedResponse.setMessage(response.getMessage());
                    typedResponse.setLocalizedMessage(response.getLocalizedMsg());
                    typedResponse.setParseDataMessage(response.getParseDataMessage());
                    smartPostResponse(callback, typedResponse);
                    Log.w(TAG, "jcpRequestSdcardInfo request failed failed.");
                    return;
                }

                // Reached only after a successful transport reply. The raw string from getData is
                // parsed here because getDataClass below declares String, not JCPResult.
                JCPResult result = JCPUtils.parseResult(response.getData());
                // The device can answer and still report an error. In that case the JCPResult's
                // own error text becomes the parse message, while the message and localized
                // message still come from the transport reply.
                if (!result.isSuccess()) {
                    Log.w(TAG, "jcpRequestSdcardInfo parse JCPResult failed.");
                    typedResponse.setCode(PanelResponse.ERROR_CODE);
                    typedResponse.setSuccess(false);
                    typedResponse.setParseDataSuccess(false);
                    typedResponse.setMessage(response.getMessage());
                    typedResponse.setLocalizedMessage(response.getLocalizedMsg());
                    typedResponse.setParseDataMessage(result.getErrorMsg());
                    smartPostResponse(callback, typedResponse);
                    return;
                }

                // A null bean means fillData rejected the key-value pairs. That case is reported
                // with a fixed parse message, because no device text explains it.
                JCPSdcardInfo info = parseSdcardInfo(result);
                if (info == null) {
                    Log.w(TAG, "jcpRequestSdcardInfo parse JCPSdcardInfo failed");
                    typedResponse.setCode(PanelResponse.ERROR_CODE);
                    typedResponse.setSuccess(false);
                    typedResponse.setParseDataSuccess(false);
                    typedResponse.setMessage(response.getMessage());
                    typedResponse.setLocalizedMessage(response.getLocalizedMsg());
                    typedResponse.setParseDataMessage("parse JCPSdcardInfo failed");
                    smartPostResponse(callback, typedResponse);
                    return;
                }

                // Success path: the code, the data and both success flags agree, and the parse
                // message is the literal "success".
                typedResponse.setCode(PanelResponse.SUCCESS_CODE);
                typedResponse.setData(info);
                typedResponse.setSuccess(true);
                typedResponse.setParseDataSuccess(true);
                typedResponse.setMessage(response.getMessage());
                typedResponse.setLocalizedMessage(response.getLocalizedMsg());
                typedResponse.setParseDataMessage("success");
                smartPostResponse(callback, typedResponse);
            }

            // Fills a new JCPSdcardInfo from the result's key-value pairs and returns null when
            // fillData returns false. The caller therefore gets either a bean that fillData
            // accepted or nothing.
            private JCPSdcardInfo parseSdcardInfo(JCPResult result) {
                Map<String, String> dataLine = result.getResultParamPair();
                JCPSdcardInfo objInfo = new JCPSdcardInfo();
                if (!JCPUtils.fillData(objInfo, JCPSdcardInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }

            // Returns false, asking for the raw reply not to be posted to the main thread. The
            // final typed result reaches the caller separately through smartPostResponse.
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            // Declares String as the expected data type. That is why onResponse receives
            // PanelObjectResponse<String> and runs JCPUtils.parseResult itself.
            @Override
            public Class<?> getDataClass() {
                return String.class;
            }
        });
    }

    // flipState 0: no flip, otherwise flip
    public void setJCPImageFlipState(int flipState, SimpleJCPPanelCallback callback) {
        // Any non-zero flipState, negatives included, becomes 2, and 0 stays 0. For example,
        // flipState 1 sends "vicfg -act set -reverse 2" and flipState 0 sends "vicfg -act set
        // -reverse 0". No other reverse value can come out of this method.
        int reverse = 0;
        if(flipState!=0) {
            reverse = 2;
        }
        String setVerticalCmd = String.format("vicfg -act set -reverse %s", String.valueOf(reverse));
        invokeJCPCommand(setVerticalCmd, callback);
    }

    /**
     * Takes the property route instead of a text command. A SetPropertyParams JSON holding iotId
     * and the ImageFlipState item goes to setProperties, and flipState is sent as given rather
     * than mapped to 0 or 2.
     */
    @Deprecated
    public final void setImageFlipState(int flipState, BasePanelCallback callback) {
        SetPropertyParams paramters = new SetPropertyParams();
        paramters.setIotId(iotId);
        paramters.addItem("ImageFlipState", flipState);
        setProperties(paramters.toJsonString(), callback);
    }

    /**
     * Each directional helper blocks until the device answers and returns true only for
     * SUCCESS_CODE. Up and down use cmd 1 and 2 with 50 in data2. Left and right use cmd 3 and 4
     * with 50 in data1. Stop is cmd 9 and is the only one without a data argument.
     */
    public final boolean ptzActionUpSync() {
        return ptzActionSync("pelcod20ctrl -type 1 -cmd 1 -data2 50");
    }
    public final boolean ptzActionDownSync(){
        return ptzActionSync("pelcod20ctrl -type 1 -cmd 2 -data2 50");
    }
    public final boolean ptzActionLeftSync(){
        return ptzActionSync("pelcod20ctrl -type 1 -cmd 3 -data1 50");
    }
    public final boolean ptzActionRightSync(){
        return ptzActionSync("pelcod20ctrl -type 1 -cmd 4 -data1 50");
    }
    public final boolean ptzActionStopSync(){
        return ptzActionSync("pelcod20ctrl -type 1 -cmd 9");
    }

    /**
     * Turns the asynchronous invokeJCPCommand into a blocking call. The callback stores the
     * response in a CallbackSyncHelper, marks it complete and signals, while this thread waits on
     * the same helper. The calling thread is held until onResponse has run or the wait otherwise
     * ends.
     */
    private boolean ptzActionSync(String cmd) {
        final CallbackSyncHelper<PanelObjectResponse<JCPResult>> syncHelper = new CallbackSyncHelper<>();
        invokeJCPCommand(cmd, new SimpleJCPPanelCallback() {

            // Asks for delivery away from the main thread, because the thread that called
            // ptzActionSync is blocked while the reply is awaited.
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                // Order matters here. The data is stored before the complete flag and signalAll,
                // so a waiter woken by the signal finds the response already set.
                syncHelper.setData(response);
                syncHelper.setComplete(true);
                syncHelper.signalAll();
            }
        });
        // If the reply arrived synchronously inside invokeJCPCommand, the data is already set and
        // await is skipped. Otherwise the thread waits and then reads again.
        PanelObjectResponse<JCPResult> result = syncHelper.getData();
        if (result == null) {
            syncHelper.await();
            result = syncHelper.getData();
        }
        // A missing response or any code other than SUCCESS_CODE yields false. Only the response
        // code is checked, not the JCPResult carried inside it.
        if (result != null && result.getCode() == PanelResponse.SUCCESS_CODE) {
            return true;
        }
        return false;
    }


    /**
     * Preset commands all use type 2 and differ only by cmd: setPreset uses 1, moveToPreset 2 and
     * deletePreset 3. presetId goes into data2 with no offset, so moveToPreset(4) sends
     * "pelcod20ctrl -type 2 -cmd 2 -data2 4". The ids in getPresetInfo's list, by contrast, are
     * one greater than the device's values.
     */
    public final void moveToPreset(int presetId, SimpleJCPPanelCallback callback) {
        String cmd = String.format("pelcod20ctrl -type 2 -cmd 2 -data2 %d", presetId);
        invokeJCPCommand(cmd, callback);
    }

    public final void deletePreset(int presetId, SimpleJCPPanelCallback callback) {
        String cmd = String.format("pelcod20ctrl -type 2 -cmd 3 -data2 %d", presetId);
        invokeJCPCommand(cmd, callback);
    }

    /**
     * packet is appended after -packet exactly as given, and String.format writes a null packet as
     * the text "null". presetId is formatted with %d, the same as in the other preset commands.
     */
    public final void setPreset(int presetId, String packet, SimpleJCPPanelCallback callback) {
        String cmd = String.format("pelcod20ctrl -type 2 -cmd 1 -data2 %d -packet %s", presetId, packet);
        invokeJCPCommand(cmd, callback);
    }

    /**
     * Lists presets with "presetcfg -act list" and receives the reply as a String, like
     * jcpRequestSdcardInfo. Transport and JCPResult failures are reported the same way as there.
     * There is no third failure path, because parsePreset always returns a list, possibly empty.
     */
    public final void getPresetInfo(final ObjectPanelCallback<List<JCPPreset>> callback) {
        invokeJCPCommand("presetcfg -act list", new ObjectPanelCallback<String>() {

            @Override
            public void onResponse(PanelObjectResponse<String> response) {
                PanelResponse2<List<JCPPreset>> typedResponse = new PanelResponse2<>();
                if (!response.isSuccess()) {
                    typedResponse.setCode(PanelResponse.ERROR_CODE);
                    typedResponse.setSuccess(false);
                    typedResponse.setParseDataSuccess(false);
                    typedResponse.setMessage(response.getMessage());
                    typedResponse.setLocalizedMessage(response.getLocalizedMsg());
                    typedResponse.setParseDataMessage(response.getParseDataMessage());
                    smartPostResponse(callback, typedResponse);
                    Log.w(TAG, "getPreSetInfo request failed failed.");
                    return;
                }
                MLog.d(TAG,"response.getData():"+response.getData());
                JCPResult result = JCPUtils.parseResult(response.getData());
                if (!result.isSuccess()) {
                    Log.w(TAG, "getPresetInfo parse JCPResult failed.");
                    typedResponse.setCode(PanelResponse.ERROR_CODE);
                    typedResponse.setSuccess(false);
                    typedResponse.setParseDataSuccess(false);
                    typedResponse.setMessage(response.getMessage());
                    typedResponse.setLocalizedMessage(response.getLocalizedMsg());
                    typedResponse.setParseDataMessage(result.getErrorMsg());
                    smartPostResponse(callback, typedResponse);
                    return;
                }

                // Never null. An empty list is still a successful result when no enabled preset
                // parses.
                List<JCPPreset> list = parsePreset(result);

                typedResponse.setCode(PanelResponse.SUCCESS_CODE);
                typedResponse.setData(list);
                typedResponse.setSuccess(true);
                typedResponse.setParseDataSuccess(true);
                typedResponse.setMessage(response.getMessage());
                typedResponse.setLocalizedMessage(response.getLocalizedMsg());
                typedResponse.setParseDataMessage("success");
                smartPostResponse(callback, typedResponse);
            }

            // Splits the result data on "#" into one record per preset, wraps each record in its
            // own JCPResult and parses it into a JCPPreset. Only presets whose enable equals 1 are
            // kept, and each kept id is raised by one. Example: records parsing to id 2 and id 0
            // with enable 1, plus id 1 with enable 0, produce a list with ids 1 and 3 in that
            // order.
            private List<JCPPreset> parsePreset(JCPResult result) {
                String[] dataSet = result.getData().split("#");
                List<JCPPreset> list = new ArrayList<JCPPreset>();
                if (dataSet != null) {
                    for (String data : dataSet) {
                        // The record text is passed both to the constructor and to setData before
                        // getResultParamPair reads its pairs, so the record is read the same way
                        // as a whole reply.
                        JCPResult jcpResult = new JCPResult(data);
                        jcpResult.setData(data);
                        JCPPreset preset = JCPUtils.parse(JCPPreset.class, jcpResult.getResultParamPair());
                        // A null from JCPUtils.parse skips the record without any log or error,
                        // and so does any enable value other than 1.
                        if(preset!=null && preset.getEnable()==1) {
                            // The offset is added before sorting. Adding one to every id keeps the
                            // same order as sorting by the device's ids.
                            preset.setId(preset.getId() + 1);
                            list.add(preset);
                        }
                    }
                }
                // Sorts ascending by id. Collections.sort is stable, so presets with equal ids
                // keep the order they had in the reply. The comparator compares ids directly
                // instead of subtracting them, so large ids cannot overflow the result.
                Collections.sort(list, new Comparator<JCPPreset>() {
                    @Override
                    public int compare(JCPPreset o1, JCPPreset o2) {
                        if ( o1.getId()> o2.getId()){
                            return 1;
                        } else if (o1.getId() < o2.getId()){
                            return -1;
                        }
                        return 0;
                    }
                });
                return list;
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public Class<?> getDataClass() {
                return String.class;
            }
        });

    }

    /**
     * Reads network settings with "ethcfg -act list". A SimpleJCPPanelCallback receives an already
     * parsed JCPResult, so only the bean fill happens here.
     */
    public final void getEthInfo(final ObjectPanelCallback<JCPEthConfigInfo> callback) {
        String jcpCommand = "ethcfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPEthConfigInfo> typedResponse = new PanelResponse2<>();
                // copy runs first, so the typed response carries the reply's status whether or not
                // a bean is produced.
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    // parseEthConfig can return null while the copied status still reports
                    // success, so callers should check getData for null rather than rely on the
                    // code alone.
                    typedResponse.setData(parseEthConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            // Returns null instead of a partly filled JCPEthConfigInfo when fillData reports
            // failure.
            private JCPEthConfigInfo parseEthConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPEthConfigInfo objInfo = new JCPEthConfigInfo();
                if (!JCPUtils.fillData(objInfo, JCPEthConfigInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Sends "sysctrl -act list" and only logs the returned JCPResult at info level. It takes no
     * callback, so nothing is handed back to a caller.
     */
    @Deprecated
    public final void getSystemControlInfo() {
        String jcpCommand = "sysctrl -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                MLog.i(TAG,"onResponse: "+response.getData().toString());
            }
        });
    }

    /**
     * Follows the same flow as getEthInfo, using "sysctrlapp -act list" and JCPSystemCtrlAppInfo.
     * The reply is requested off the main thread, and the typed response goes out through
     * smartPostResponse.
     */
    public final void getSystemControlAppInfo(final ObjectPanelCallback<JCPSystemCtrlAppInfo> callback) {
        String jcpCommand = "sysctrlapp -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPSystemCtrlAppInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseSysCtrlAppConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPSystemCtrlAppInfo parseSysCtrlAppConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPSystemCtrlAppInfo objInfo = new JCPSystemCtrlAppInfo();
                if (!JCPUtils.fillData(objInfo, JCPSystemCtrlAppInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Reads motion detection settings with "mdmbcfg -act list". The same command family is sent
     * with "-act set" by setMotionDetectArea, setMotionDetectTimeStrategy, setMotionDetectEnable,
     * setMotionDetectConfig and both alarm-plan setters.
     */
    public final void getMotionDetectInfo(final ObjectPanelCallback<JCPMotionDetectInfo> callback) {
        String jcpCommand = "mdmbcfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPMotionDetectInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseMotionDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPMotionDetectInfo parseMotionDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPMotionDetectInfo objInfo = new JCPMotionDetectInfo();
                if (!JCPUtils.fillData(objInfo, JCPMotionDetectInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * mbDesc is inserted after -mbdesc unchanged, so the caller must supply it in the device's
     * text form. The wrapper reports the caller's isPostToMainThread and hands the raw JCPResult
     * response straight to the caller's onResponse, with no copying or typing.
     */
    public final void setMotionDetectArea(String mbDesc,final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("mdmbcfg -act set -mbdesc %s",mbDesc);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * timeStrategy is placed after -timestrategy unchanged. setAlarmNotifyPlan and
     * setAlarmNotifyPlanAllDays build the same option from JCPUtils.getPeriodString.
     */
    public final void setMotionDetectTimeStrategy(String timeStrategy,final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("mdmbcfg -act set -timestrategy %s", timeStrategy);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * The boolean is cast to short before formatting with %s, giving "mdmbcfg -act set -enable 1"
     * for true and "mdmbcfg -act set -enable 0" for false. Unlike the other motion setters, this
     * one fills a JCPMotionDetectInfo from whatever pairs the set reply contains and posts it
     * through smartPostResponse.
     */
    public final void setMotionDetectEnable(boolean enable,final ObjectPanelCallback<JCPMotionDetectInfo> callback) {
        String jcpCommand = String.format("mdmbcfg -act set -enable %s",enable?(short)1:(short)0);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPMotionDetectInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseMotionDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            // Returns null when the set reply's pairs do not satisfy fillData. The caller then
            // sees the copied status with null data.
            private JCPMotionDetectInfo parseMotionDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPMotionDetectInfo objInfo = new JCPMotionDetectInfo();
                if (!JCPUtils.fillData(objInfo, JCPMotionDetectInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Reads human detection settings with "humandetectcfg -act list" and fills a
     * JCPPeopleDetectInfo from the successful result's pairs.
     */
    public final void getPeopleDetectInfo(final ObjectPanelCallback<JCPPeopleDetectInfo> callback) {
        String jcpCommand = "humandetectcfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPPeopleDetectInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseMotionDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPPeopleDetectInfo parseMotionDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPPeopleDetectInfo objInfo = new JCPPeopleDetectInfo();
                if (!JCPUtils.fillData(objInfo, JCPPeopleDetectInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Each humandetectcfg setter changes one option: mbdesc and timestrategy as text, and outdoor,
     * screenenable and level as %d integers. setPeopleDetectConfig can send any combination of
     * options in a single command.
     */
    public final void setPeopleDetectMbdesc(String mbdesc, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("humandetectcfg -act set -mbdesc %s", mbdesc);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * outdoor is formatted with %d, so 1 gives "humandetectcfg -act set -outdoor 1". The value is
     * not range-checked here.
     */
    public final void setPeopleDetectOutdoor(int outdoor, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("humandetectcfg -act set -outdoor %d", outdoor);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * screenEnable is sent as given; this method does not restrict it to 0 or 1.
     */
    public final void setPeopleDetectScreenEnable(int screenEnable, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("humandetectcfg -act set -screenenable %d", screenEnable);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Sends the same text option as setMotionDetectTimeStrategy, but under humandetectcfg, so it
     * does not touch the motion schedule.
     */
    public final void setPeopleDetectTimeStrategy(String timeStrategy, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("humandetectcfg -act set -timestrategy %s", timeStrategy);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * level is written with %d, so 3 gives "humandetectcfg -act set -level 3". Any int, including
     * a negative one, is passed through.
     */
    public final void setPeopleDetectLevel(int level, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("humandetectcfg -act set -level %d", level);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }


    // 区域事件
    public final void getAreaDetectInfo(final ObjectPanelCallback<JCPAreaDetectInfo> callback) {
        // Area rules are read with "vgrect -act list" and written through the vgrect setters
        // below. The reply is parsed into JCPAreaDetectInfo with the off-main-thread wrapper.
        String jcpCommand = "vgrect -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPAreaDetectInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseAreaDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPAreaDetectInfo parseAreaDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPAreaDetectInfo objInfo = new JCPAreaDetectInfo();
                if (!JCPUtils.fillData(objInfo, JCPAreaDetectInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * indoor here, and dir and blink in the next two methods, are each sent as a single %d option
     * on vgrect. None of them is range-checked.
     */
    public final void setAreaDetectIndoor(int indoor, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("vgrect -act set -indoor %d", indoor);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * For example, dir 2 gives "vgrect -act set -dir 2". The reply is forwarded raw.
     */
    public final void setAreaDetectDirection(int dir, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("vgrect -act set -dir %d", dir);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setAreaDetectBlink(int blink, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("vgrect -act set -blink %d", blink);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Sends the four corners as x0/y0 through x3/y3 in one vgrect command, built by
     * SetJCPPropertyParams from the items in the order they were added. Every Point must be
     * non-null, because each x and y field is read directly.
     */
    public final void setAreaDetectRectPoints(Point p0, Point p1, Point p2, Point p3, final ObjectPanelCallback<JCPResult> callback) {
        SetJCPPropertyParams params = new SetJCPPropertyParams();
        params.addItem("x0", p0.x);
        params.addItem("y0", p0.y);
        params.addItem("x1", p1.x);
        params.addItem("y1", p1.y);
        params.addItem("x2", p2.x);
        params.addItem("y2", p2.y);
        params.addItem("x3", p3.x);
        params.addItem("y3", p3.y);

        // toComposeString renders all eight items after "vgrect -act set ", so every corner
        // travels in one command.
        String jcpCommand = String.format("vgrect -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Applies the schedule text to area detection only; the format matches the other -timestrategy
     * setters.
     */
    public final void setAreaDetectTimeStrategy(String timeStrategy, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("vgrect -act set -timestrategy %s", timeStrategy);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }


    // 越界侦测
    public final void getCrossBorderDetectInfo(final ObjectPanelCallback<JCPCrossBorderDetectInfo> callback) {
        // Line-crossing rules use the vgline command family. This method reads them with "vgline
        // -act list" into JCPCrossBorderDetectInfo.
        String jcpCommand = "vgline -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPCrossBorderDetectInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseCrossBorderDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPCrossBorderDetectInfo parseCrossBorderDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPCrossBorderDetectInfo objInfo = new JCPCrossBorderDetectInfo();
                if (!JCPUtils.fillData(objInfo, JCPCrossBorderDetectInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Copies the line end points x0,y0 and x1,y1 and the direction points dx0,dy0 and dx1,dy1 from
     * info into one vgline command. Only these eight getters are read from info, and info must be
     * non-null.
     */
    public final void setCrossBorderDetectLineAndDirection(JCPCrossBorderDetectInfo info, final ObjectPanelCallback<JCPResult> callback) {
        SetJCPPropertyParams params = new SetJCPPropertyParams();
        params.addItem("x0", info.getX0());
        params.addItem("y0", info.getY0());
        params.addItem("x1", info.getX1());
        params.addItem("y1", info.getY1());

        params.addItem("dx0", info.getDx0());
        params.addItem("dy0", info.getDy0());

        params.addItem("dx1", info.getDx1());
        params.addItem("dy1", info.getDy1());

        String jcpCommand = String.format("vgline -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * indoor is written with %d under vgline. It does not affect the vgrect area setting of the
     * same name.
     */
    public final void setCrossBorderDetectIndoor(int indoor, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("vgline -act set -indoor %d", indoor);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * blink is written with %d under vgline and forwarded raw, the same as the area variant.
     */
    public final void setCrossBorderDetectBlink(int blink, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("vgline -act set -blink %d", blink);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Applies the schedule text to line crossing only.
     */
    public final void setCrossBorderDetectTimeStrategy(String timeStrategy, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("vgline -act set -timestrategy %s", timeStrategy);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }
            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * The generic form of the humandetectcfg setters. Every item in params is composed into one
     * command, so several options change in a single round trip. params must be non-null, because
     * toComposeString is called on it.
     */
    public final void setPeopleDetectConfig(SetJCPPropertyParams params, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("humandetectcfg -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Generic vgrect setter. setAreaDetectRectPoints is a fixed case of it with eight coordinate
     * items.
     */
    public final void setAreaDetectConfig(SetJCPPropertyParams params, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("vgrect -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Generic mdmbcfg setter. The composed items follow "mdmbcfg -act set ".
     */
    public final void setMotionDetectConfig(SetJCPPropertyParams params, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("mdmbcfg -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Generic vgline setter. setCrossBorderDetectLineAndDirection is a fixed case of it.
     */
    public final void setCrossBorderDetectConfig(SetJCPPropertyParams params, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("vgline -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Linkage settings use a ca2-prefixed command for each detector: ca2mdcfg for motion,
     * ca2vgrectcfg for area, ca2vglinecfg for line crossing and ca2humandetectcfg for human
     * detection. Each linkage setter sends the composed params. Each linkage getter lists the
     * settings and fills the matching linkage bean.
     */
    public final void setMotionDetectLinkageConfig(SetJCPPropertyParams params, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("ca2mdcfg -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * ca2mdcfg is also read by both getMotionAlarmSoundEnable variants and written with -sounden
     * by setMotionAlarmSoundEnable.
     */
    public final void getMotionDetectLinkageInfo(final ObjectPanelCallback<JCPMotionDetectLinkageInfo> callback) {
        String jcpCommand = "ca2mdcfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPMotionDetectLinkageInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseAreaDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            // Fills JCPMotionDetectLinkageInfo from the pairs, or returns null when fillData
            // rejects them.
            private JCPMotionDetectLinkageInfo parseAreaDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPMotionDetectLinkageInfo objInfo = new JCPMotionDetectLinkageInfo();
                if (!JCPUtils.fillData(objInfo, JCPMotionDetectLinkageInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Composed area linkage items follow "ca2vgrectcfg -act set ".
     */
    public final void setAreaDetectLinkageConfig(SetJCPPropertyParams params, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("ca2vgrectcfg -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Reads "ca2vgrectcfg -act list" into JCPAreaDetectLinkageInfo off the main thread.
     */
    public final void getAreaDetectLinkageInfo(final ObjectPanelCallback<JCPAreaDetectLinkageInfo> callback) {
        String jcpCommand = "ca2vgrectcfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPAreaDetectLinkageInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseAreaDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPAreaDetectLinkageInfo parseAreaDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPAreaDetectLinkageInfo objInfo = new JCPAreaDetectLinkageInfo();
                if (!JCPUtils.fillData(objInfo, JCPAreaDetectLinkageInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Composed line-crossing linkage items follow "ca2vglinecfg -act set ".
     */
    public final void setCrossBorderDetectLinkageConfig(SetJCPPropertyParams params, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("ca2vglinecfg -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Reads "ca2vglinecfg -act list" into JCPCrossBorderDetectLinkageInfo.
     */
    public final void getCrossBorderDetectLinkageInfo(final ObjectPanelCallback<JCPCrossBorderDetectLinkageInfo> callback) {
        String jcpCommand = "ca2vglinecfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPCrossBorderDetectLinkageInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseCrossBorderDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPCrossBorderDetectLinkageInfo parseCrossBorderDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPCrossBorderDetectLinkageInfo objInfo = new JCPCrossBorderDetectLinkageInfo();
                if (!JCPUtils.fillData(objInfo, JCPCrossBorderDetectLinkageInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Composed human detection linkage items follow "ca2humandetectcfg -act set ".
     */
    public final void setPeopleDetectLinkageConfig(SetJCPPropertyParams params, final ObjectPanelCallback<JCPResult> callback) {
        String jcpCommand = String.format("ca2humandetectcfg -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Reads "ca2humandetectcfg -act list" into JCPPeopleDetectLinkageInfo.
     */
    public final void getPeopleDetectLinkageInfo(final ObjectPanelCallback<JCPPeopleDetectLinkageInfo> callback) {
        String jcpCommand = "ca2humandetectcfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPPeopleDetectLinkageInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parsePeopleDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPPeopleDetectLinkageInfo parsePeopleDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPPeopleDetectLinkageInfo objInfo = new JCPPeopleDetectLinkageInfo();
                if (!JCPUtils.fillData(objInfo, JCPPeopleDetectLinkageInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }


    /**
     * 设置移动侦测声音告警
     * @param enable
     * @return >=0  setting result from device successfully
     *         <0 setting failed or no result from device.
     */
    public final int setMotionAlarmSoundEnable(boolean enable) {
        // Blocks through callJCOCommand, sending "ca2mdcfg -act set -sounden 1" for true or
        // "ca2mdcfg -act set -sounden 0" for false. The number returned is the sounden value read
        // from the reply's raw content, not the value that was requested.
        final PanelResponse response = (callJCOCommand("ca2mdcfg -act set -sounden " + (enable ? 1 : 0)));
        if (response == null || response.getCode() != PanelResponse.SUCCESS_CODE) {
            return -1;
        }
        // getPropertyFromResponseResult looks up "sounden" in the raw content. An empty or missing
        // value maps to -1, the same as a failed call.
        String value = JCPUtils.getPropertyFromResponseResult("sounden", response.getRawContent());
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        // Integer.valueOf throws NumberFormatException for non-numeric text. The result is
        // auto-unboxed to the int return type.
        return Integer.valueOf(value);
    }

    /**
     * 获取移动侦测声音开关
     */
    public final void getMotionAlarmSoundEnable(final ObjectPanelCallback<JCPMotionDetectLinkageInfo> callback) {
        // The asynchronous counterpart of the int getMotionAlarmSoundEnable below. Instead of a
        // single number, it delivers the whole JCPMotionDetectLinkageInfo filled from "ca2mdcfg
        // -act list".
        String jcpCommand = "ca2mdcfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPMotionDetectLinkageInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseMotionLinkageInfo(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPMotionDetectLinkageInfo parseMotionLinkageInfo(JCPResult result) {
                Map<String, String> dataLine = result.getResultParamPair();
                JCPMotionDetectLinkageInfo objInfo = new JCPMotionDetectLinkageInfo();
                if (!JCPUtils.fillData(objInfo, JCPMotionDetectLinkageInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Builds a time strategy for days 0 to 6, each with the single period {0, 23} passed to
     * JCPUtils.getPeriodString, and appends a comma after every day, including the last. The set
     * reply is not parsed. On success, the caller gets a locally built JCPMotionDetectInfo with
     * enable 1 and the string that was sent.
     */
    public final void setAlarmNotifyPlanAllDays(final ObjectPanelCallback<JCPMotionDetectInfo> callback) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Capacity 2 is only an initial size; exactly one period is added per day.
            List<Integer[]> periodList = new ArrayList<Integer[]>(2);
            Integer[] each = new Integer[]{0, 23};
            periodList.add(each);
            builder.append(JCPUtils.getPeriodString(i, periodList)).append(",");
        }
        String jcpCommand  = String.format("mdmbcfg -act set -timestrategy %s", builder.toString());
        // The callback calls the caller's onResponse directly rather than smartPostResponse. The
        // wrapper reports the caller's own isPostToMainThread.
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPMotionDetectInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                // On failure the bean is created but never attached, so data stays null and only
                // the copied status reaches the caller.
                JCPMotionDetectInfo objInfo = new JCPMotionDetectInfo();
                if (result != null && result.isSuccess()) {
                    objInfo.setEnable(1);
                    // builder is final and captured by the callback, so the strategy reported back
                    // is the one that was sent, not one read back from the device.
                    objInfo.setTimeStrategy(builder.toString());
                    typedResponse.setData(objInfo);
                }
                callback.onResponse(typedResponse);
            }
        });
    }
    /**
     * Turns DayOfWeekTimeInfo entries into per-day hour periods and sends them as one mdmbcfg time
     * strategy. A null or empty list only logs a warning and returns, so the callback is never
     * called in that case.
     */
    public final void setAlarmNotifyPlan(List<DayOfWeekTimeInfo> list, final ObjectPanelCallback<JCPMotionDetectInfo> callback) {
        if(list==null || list.isEmpty()) {
            MLog.w(TAG,"list should not be empty");
            return;
        }

        // Groups the entries by getDayOfWeek, keeping input order within each day. Several entries
        // for the same day become several periods in that day's list.
        SparseArray<List<Integer[]>> array = new SparseArray<>();
        for (DayOfWeekTimeInfo info : list) {
            List<Integer[]> periodList = array.get(info.getDayOfWeek());
            if (periodList == null) {
                periodList = new ArrayList<>();
                array.put(info.getDayOfWeek(), periodList);
            }
            // Begin and end times are divided by 3600 using integer division, so seconds become
            // whole hours rounded down. For example, 30600 becomes 8 and 64799 becomes 17.
            Integer[] each = new Integer[]{info.getBeginTime()/3600, info.getEndTime()/3600};
            periodList.add(each);
        }

        final StringBuilder builder = new StringBuilder();
        // Only days 0 to 6 are emitted. Entries with any other day value are grouped but left out
        // of the command, and a day with no entries passes null to getPeriodString.
        for (int i = 0; i < 7; i++) {
            builder.append(JCPUtils.getPeriodString(i, array.get(i))).append(",");
        }
        String jcpCommand  = String.format("mdmbcfg -act set -timestrategy %s", builder.toString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPMotionDetectInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                JCPMotionDetectInfo objInfo = new JCPMotionDetectInfo();
                // The same local-bean reporting as setAlarmNotifyPlanAllDays: enable 1 plus the
                // exact strategy text, attached only on success.
                if (result != null && result.isSuccess()) {
                    objInfo.setEnable(1);
                    objInfo.setTimeStrategy(builder.toString());
                    typedResponse.setData(objInfo);
                }
                callback.onResponse(typedResponse);
            }
        });
    }
    /**
     * Sends "sysctrl -act set -cmd 0" and passes the caller's callback through unchanged.
     * setRestoreFactorySetting uses the same command with -cmd 2.
     */
    public final void reboot(final SimpleJCPPanelCallback callback){
        invokeJCPCommand("sysctrl -act set -cmd 0", callback);
    }

    /**
     * Reads "ircfg -act list" into JCPInfraredInfo using the shared parseInfraredInfo. Both
     * setInfraredInfo variants use the same parser on their replies.
     */
    public final void getInfraredInfo(final ObjectPanelCallback<JCPInfraredInfo> callback) {
        String jcpCommand = "ircfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPInfraredInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult jcpResult = response.getData();
                if(jcpResult!=null&&jcpResult.isSuccess()) {
                    typedResponse.setData(parseInfraredInfo(jcpResult));
                }
                smartPostResponse(callback, typedResponse);
            }
        });
    }

    /**
     * Sends every composed item with "ircfg -act set" and parses the set reply into
     * JCPInfraredInfo. The wrapper reports false for isPostToMainThread whatever the caller
     * prefers, and the typed result goes through smartPostResponse.
     */
    public final void setInfraredInfo(SetJCPPropertyParams params, final ObjectPanelCallback<JCPInfraredInfo> callback) {
        String jcpCommand = String.format("ircfg -act set %s",params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPInfraredInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult jcpResult = response.getData();
                if(jcpResult!=null&&jcpResult.isSuccess()) {
                    typedResponse.setData(parseInfraredInfo(jcpResult));
                }
                smartPostResponse(callback, typedResponse);
            }
        });
    }

    /**
     * Class-level so the three infrared methods can share it. Returns null when fillData fails,
     * and callers pass that on as null data.
     */
    private JCPInfraredInfo parseInfraredInfo(JCPResult jcpResult) {
        Map<String,String> dataLine = jcpResult.getResultParamPair();
        JCPInfraredInfo infraredInfo = new JCPInfraredInfo();
        if(!JCPUtils.fillData(infraredInfo,JCPInfraredInfo.class,dataLine)) {
            return null;
        }
        return infraredInfo;
    }

    /**
     * Formats delay with %s, which writes an int's decimal digits, so 30 becomes "lightextcfg -act
     * set -whitetime  30". The reply is forwarded raw with the caller's thread preference.
     */
    public final void setFillLightDelay(int delay ,final ObjectPanelCallback<JCPResult> callback){
        String jcpCommand = String.format("lightextcfg -act set -whitetime  %s",delay);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Reads "lightextcfg -act list" into JCPFillLightInfo using the class-level
     * parseFillLightInfo.
     */
    public final void getFillLightInfo(final ObjectPanelCallback<JCPFillLightInfo> callback){
        String jcpCommand = "lightextcfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPFillLightInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult jcpResult = response.getData();
                if(jcpResult !=null && jcpResult.isSuccess()){
                    typedResponse.setData(parseFillLightInfo(jcpResult));
                }
                smartPostResponse(callback, typedResponse);
            }
        });
    }

    /**
     * Returns null instead of a partly filled JCPFillLightInfo when fillData rejects the pairs.
     */
    private final JCPFillLightInfo parseFillLightInfo(JCPResult result) {
        Map<String,String> dataLine = result.getResultParamPair();
        JCPFillLightInfo objInfo = new JCPFillLightInfo();
        if (!JCPUtils.fillData(objInfo,JCPFillLightInfo.class,dataLine)){
            return  null;
        }
        return objInfo;
    }

    /**
     * Writes only shinemode. supLightMode is sent as given, so 1 gives "lightextcfg -act set
     * -shinemode 1".
     */
    public final void setFillLightInfo(int supLightMode,final ObjectPanelCallback<JCPResult>callback){
        String jcpCommand = String.format("lightextcfg -act set -shinemode %s", supLightMode);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }
    /**
     * Reads "vicfg -act list" into JCPVideoConfigInfo. Unlike most getters, it also sets
     * parseDataSuccess from whether the bean was filled, so a failed fill shows without a null
     * check. queryImageFlip sends the same command but fills JCPVideoConfig.
     */
    public final void getVideoInfo(final ObjectPanelCallback<JCPVideoConfigInfo> callback){
        String jcpCommand = "vicfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPVideoConfigInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult jcpResult = response.getData();
                if(jcpResult!=null&&jcpResult.isSuccess()) {
                    JCPVideoConfigInfo videoConfigInfo = parseVideoConfigInfo(jcpResult);
                    typedResponse.setData(videoConfigInfo);
                    typedResponse.setParseDataSuccess(videoConfigInfo!=null);
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPVideoConfigInfo parseVideoConfigInfo(JCPResult jcpResult) {
                Map<String,String> dataLine = jcpResult.getResultParamPair();
                JCPVideoConfigInfo infraredInfo = new JCPVideoConfigInfo();
                if(!JCPUtils.fillData(infraredInfo,JCPVideoConfigInfo.class,dataLine)) {
                    return null;
                }
                return infraredInfo;
            }
        });
    }

    /**
     * Generic vicfg setter. setJCPImageFlipState sends the single reverse option of the same
     * command family.
     */
    public final void setVideoInfoConfig(SetJCPPropertyParams params, final ObjectPanelCallback<JCPResult>callback){
        String jcpCommand = String.format("vicfg -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Reads "alarmaudio -act list" into JCPAlarmSoundInfo. getAlarmSoundInfo further down sends
     * the same command and fills the same type.
     */
    public final void getAlarmAudioInfo(final ObjectPanelCallback<JCPAlarmSoundInfo>callback){
        String jcpCommand  = "alarmaudio -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPAlarmSoundInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseAreaDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPAlarmSoundInfo parseAreaDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPAlarmSoundInfo objInfo = new JCPAlarmSoundInfo();
                if (!JCPUtils.fillData(objInfo, JCPAlarmSoundInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });

    }

    /**
     * Reads "audiocfg -act list" into JCPAudioConfigInfo. setVolumeMicConfig writes to the same
     * command family.
     */
    public final void getVolumeMicInfo(final ObjectPanelCallback<JCPAudioConfigInfo>callback){
        String jcpCommand = "audiocfg -act list";

        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPAudioConfigInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseAudioConfigInfo(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPAudioConfigInfo parseAudioConfigInfo(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPAudioConfigInfo objInfo = new JCPAudioConfigInfo();
                if (!JCPUtils.fillData(objInfo, JCPAudioConfigInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });

    }

    /**
     * Composed alarm audio items follow "alarmaudio -act set ", and the reply is forwarded raw.
     */
    public final  void setAlarmAudioConfig(SetJCPPropertyParams params,final ObjectPanelCallback<JCPResult>callback){
        String jcpCommand = String.format("alarmaudio -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Composed audio items follow "audiocfg -act set ", and the reply is forwarded raw.
     */
    public final  void setVolumeMicConfig(SetJCPPropertyParams params, final ObjectPanelCallback<JCPResult>callback){
        String jcpCommand = String.format("audiocfg -act set %s", params.toComposeString());
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Always targets user admin in group 0. pwd is the only variable part of the command.
     */
    public final  void setChangePassword(String pwd, final ObjectPanelCallback<JCPResult>callback){
        String jcpCommand = String.format("userpasswd -act set -user admin -password %s -group 0", pwd);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * %s on a long writes plain decimal digits, so 123456789 becomes "timecfg -act set -time
     * 123456789". The caller's callback is used directly.
     */
    public final  void setDeviceTime(long time, SimpleJCPPanelCallback callback){
        String jcpCommand = String.format("timecfg -act set -time %s", time);
        invokeJCPCommand(jcpCommand, callback);
    }

    /**
     * A negative timezone keeps its sign, so -5 gives "timecfg -act set -timezone -5".
     */
    public final  void setDeviceTimezone(int timezone, SimpleJCPPanelCallback callback){
        String jcpCommand = String.format("timecfg -act set -timezone %s", timezone);
        invokeJCPCommand(jcpCommand, callback);
    }

    /**
     * Reads "timecfg -act list" into JCPDeviceTimeInfo off the main thread.
     */
    public final  void getDeviceTimeInfo( final ObjectPanelCallback<JCPDeviceTimeInfo> callback){
        String jcpCommand = "timecfg -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPDeviceTimeInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseDeviceTimeInfo(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPDeviceTimeInfo parseDeviceTimeInfo(JCPResult result) {
                Map<String, String> dataLine = result.getResultParamPair();
                JCPDeviceTimeInfo objInfo = new JCPDeviceTimeInfo();
                if (!JCPUtils.fillData(objInfo, JCPDeviceTimeInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Sets both values in one command, timezone first. For example, tz 8 and time 100 give
     * "timecfg -act set -timezone 8 -time 100".
     */
    public final  void setDeviceTimezoneTime(int tz, long time, SimpleJCPPanelCallback callback){
        String jcpCommand = String.format("timecfg -act set -timezone %s -time %s", tz, time);
        invokeJCPCommand(jcpCommand, callback);
    }

    /**
     * Reads "version -act list" into JCPVersionInfo and posts it through smartPostResponse.
     */
    public final  void getDeviceInfo(final ObjectPanelCallback<JCPVersionInfo>callback){
        String jcpCommand = "version -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPVersionInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseVersionInfo(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPVersionInfo parseVersionInfo(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPVersionInfo objInfo = new JCPVersionInfo();
                if (!JCPUtils.fillData(objInfo, JCPVersionInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });

    }
    /**
     * A blocking path that uses the generic service call instead of invokeJCPCommand. The command
     * text becomes the jcpParams argument of the DataServicesByJCP service for this iotId. The
     * callback stores the PanelResponse, marks it complete and signals, and this thread waits only
     * if nothing has arrived yet. Returns null if the wait ends without a response.
     */
    @Deprecated
    private PanelResponse callJCOCommand(final String jcpCommand){
        final CallbackSyncHelper<PanelResponse> syncHelper = new CallbackSyncHelper<>();
        InvokeServiceParams invokeServiceParams = new InvokeServiceParams();
        invokeServiceParams.setIdentifier("DataServicesByJCP");
        invokeServiceParams.setIotId(iotId);
        invokeServiceParams.addArg("jcpParams", jcpCommand);
        invokeService(invokeServiceParams.toJsonString(), new BasePanelCallback() {
            @Override
            public void deliverResult(PanelResponse response) {
                MLog.d(TAG,"onSuccess: "+response);
                syncHelper.setData(response);
                syncHelper.setComplete(true);
                syncHelper.signalAll();
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });
        PanelResponse panelResponse = syncHelper.getData();
        if (panelResponse == null) {
            syncHelper.await();
            panelResponse = syncHelper.getData();
        }
        return panelResponse;
    }


    /**
     * Ignores the caller's pageSize and always asks the superclass for 99 records per page.
     * startTime and endTime pass through unchanged.
     */
    @Override
    public ApiResponse<RecordList> queryPVRRecordListSync(long startTime, long endTime, int pageSize) {
        int playC200PageTotalSize = 99;
        return super.queryPVRRecordListSync(startTime, endTime, playC200PageTotalSize);
    }

    /**
     * Reads "vicfg -act list" into the nvr JCPVideoConfig type and sets parseDataSuccess from the
     * fill. It calls the caller's onResponse directly, using the caller's thread preference,
     * rather than going through smartPostResponse.
     */
    public void queryImageFlip(ObjectPanelCallback<JCPVideoConfig>callback){
        invokeJCPCommand("vicfg -act list", new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPVideoConfig> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if(result!=null&&result.isSuccess()){
                    JCPVideoConfig config = parseVideoConfig(result);
                    typedResponse.setParseDataSuccess(config!=null);
                    typedResponse.setData(config);
                }
                callback.onResponse(typedResponse);
            }

            private JCPVideoConfig parseVideoConfig(JCPResult result) {
                Map<String, String> dataLine = result.getResultParamPair();
                JCPVideoConfig objInfo = new JCPVideoConfig();
                if (!JCPUtils.fillData(objInfo, JCPVideoConfig.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Blocking read of the sounden value from "ca2mdcfg -act list". Returns -1 when the call gives
     * null, a non-success code or no sounden text, and otherwise returns the parsed integer.
     */
    public int getMotionAlarmSoundEnable() {
        final PanelResponse response = callJCOCommand("ca2mdcfg -act list");
        if (response == null || response.getCode() != PanelResponse.SUCCESS_CODE) {
            return -1;
        }
        String value = JCPUtils.getPropertyFromResponseResult("sounden", response.getRawContent());
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        return Integer.valueOf(value);
    }

    /**
     * Always sets irswitchmode to 1 together with webturnonlux, so 20 gives "ircfg -act set
     * -irswitchmode 1 -webturnonlux 20". The typed result goes straight to callback.onResponse,
     * and the wrapper reports false for isPostToMainThread.
     */
    public void setInfraredInfo(int webTurnOnLux, ObjectPanelCallback<JCPInfraredInfo>callback){
        String jcpCommand = String.format("ircfg -act set -irswitchmode 1 -webturnonlux %s",webTurnOnLux);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPInfraredInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult jcpResult = response.getData();
                if(jcpResult!=null&&jcpResult.isSuccess()) {
                    typedResponse.setData(parseInfraredInfo(jcpResult));
                }
                callback.onResponse(typedResponse);
            }
        });
    }


    // 获取显示osd配置信息
    public void getOSDConfig(ObjectPanelCallback<String>callback){
        // Passes the caller's String callback straight to invokeJCPCommand, so the OSD reply is
        // not parsed here.
        invokeJCPCommand("osdcfg -act list", callback);
    }

    // 获取人脸增强相关配置
    public void getFaceStrengthenInfo(final ObjectPanelCallback<JcoFaceStrengthen>callback){
        // Reads "aeawbblccfg -act list" into JcoFaceStrengthen and sets parseDataSuccess according
        // to whether the bean was filled.
        invokeJCPCommand("aeawbblccfg -act list", new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JcoFaceStrengthen> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if(result!=null&&result.isSuccess()){
                    JcoFaceStrengthen faceStrengthen = parseFaceStrengthenInfo(result);
                    typedResponse.setData(faceStrengthen);
                    typedResponse.setParseDataSuccess(faceStrengthen!=null);
                }
                smartPostResponse(callback, typedResponse);
            }

            private JcoFaceStrengthen parseFaceStrengthenInfo(JCPResult result) {
                Map<String,String> dataLine = result.getResultParamPair();
                JcoFaceStrengthen objInfo = new JcoFaceStrengthen();
                if (!JCPUtils.fillData(objInfo,JcoFaceStrengthen.class,dataLine)){
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * Writes only nightfacemode, formatted with %d, and forwards the raw reply with the caller's
     * thread preference.
     */
    public void setFaceStrengthen(int nightFaceMode, ObjectPanelCallback<JCPResult>callback){
        invokeJCPCommand(String.format("aeawbblccfg -act set -nightfacemode %d",nightFaceMode), new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * The same request and parsing as getAlarmAudioInfo, including a private helper with the same
     * body.
     */
    public void getAlarmSoundInfo(final ObjectPanelCallback<JCPAlarmSoundInfo>callback){
        String jcpCommand  = "alarmaudio -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                PanelResponse2<JCPAlarmSoundInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseAreaDetectConfig(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPAlarmSoundInfo parseAreaDetectConfig(JCPResult result) {

                Map<String, String> dataLine = result.getResultParamPair();
                JCPAlarmSoundInfo objInfo = new JCPAlarmSoundInfo();
                if (!JCPUtils.fillData(objInfo, JCPAlarmSoundInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }


    /**
     * Reads "alarmmanage -act list", logs the whole response at debug level, then fills the nvr
     * JCPAlarmInfo type.
     */
    public void getAlarmManagerInfo(final ObjectPanelCallback<JCPAlarmInfo>callback){
        String jcpCommand  = "alarmmanage -act list";
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                MLog.d(TAG,"getDetectInfo response:"+response.toString());
                PanelResponse2<JCPAlarmInfo> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                JCPResult result = response.getData();
                if (result != null && result.isSuccess()) {
                    typedResponse.setData(parseAlarmInfo(result));
                }
                smartPostResponse(callback, typedResponse);
            }

            private JCPAlarmInfo parseAlarmInfo(JCPResult result) {
                Map<String, String> dataLine = result.getResultParamPair();
                JCPAlarmInfo objInfo = new JCPAlarmInfo();
                if (!JCPUtils.fillData(objInfo, JCPAlarmInfo.class, dataLine)) {
                    return null;
                }
                return objInfo;
            }
        });
    }

    /**
     * 启动云台校准
     */
    public final void startPtzCalibrate(final ObjectPanelCallback<JCPResult> callback) {
        // String.format with no arguments returns the text unchanged because it holds no format
        // specifiers. The raw JCPResult reply is forwarded.
        String jcpCommand = String.format("followcfg -act auto");
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * 恢复出厂设置
     */
    public final void setRestoreFactorySetting(final SimpleJCPPanelCallback callback) {
        // The same sysctrl command as reboot, but with -cmd 2. The caller's callback receives the
        // reply directly.
        String jcpCommand = String.format("sysctrl -act set -cmd 2");
        invokeJCPCommand(jcpCommand, callback);
    }

    /**
     * 设置设备鉴权方式
     */
    public final void setDeviceAuthMode(boolean enable, final ObjectPanelCallback<JCPResult> callback) {
        // true sends "authmode -act set -mode 1" and false sends "authmode -act set -mode 0". The
        // reply is forwarded raw.
        int type = 0;
        if (enable) {
            type = 1;
        }
        String jcpCommand = String.format("authmode -act set -mode %s", type);
        invokeJCPCommand(jcpCommand, new SimpleJCPPanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return callback.isPostToMainThread();
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPResult> response) {
                callback.onResponse(response);
            }
        });
    }

}
