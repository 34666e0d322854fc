/*
 * Turns a camera's JCP text commands into typed Java calls. Each method builds a command string,
 * for example "mdmbcfg -act list" or "vgrect -act set ...", and hands it to the inherited
 * sendRequest; a few blocking calls use requestSync or requestRaw instead. List replies arrive as
 * a JcpResult, and JcpUtils.fillFields copies that result's key/value map into a bean. The bean is
 * wrapped in a PanelObjectResponse that first copies the reply's status, and it reaches the caller
 * through dispatchResponse or the caller's own onResponse. Most setters forward the raw JcpResult
 * unchanged. The only shared state is the inherited iotId and the client set in the constructor,
 * and the final section maps the names the screens use onto these calls.
 */
package com.zennetra.picamera.iotdevice.control;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.data.RecordList;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.iot.IoTRequestUtils;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelItemsRequest;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.CallbackSyncHelper;
import com.zennetra.picamera.iotdevice.InvokeServiceParams;
import com.zennetra.picamera.jco.bean.JCPAlarmSoundInfo;
import com.zennetra.picamera.jco.bean.JCPAudioConfigInfo;
import com.zennetra.picamera.jcp.bean.AudioIoConfig;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectLinkageInfo;

import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectLinkageInfo;

import com.zennetra.picamera.jco.bean.JCPAreaDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;
import com.zennetra.picamera.jcp.bean.CarDetectAlarmInfo;
import com.zennetra.picamera.jcp.bean.CarDetectConfig;
import com.zennetra.picamera.jcp.bean.DevVecConfig;
import com.zennetra.picamera.jco.bean.JCPVersionInfo;
import com.zennetra.picamera.jcp.bean.EncoderConfig;
import com.zennetra.picamera.jco.bean.JCPEthConfigInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPVideoConfigInfo;
import com.zennetra.picamera.jco.bean.JCPSystemCtrlAppInfo;
import com.zennetra.picamera.jco.bean.JCPInfraredInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.jcp.bean.OsdConfig;
import com.zennetra.picamera.jco.bean.JCPPreset;
import com.zennetra.picamera.jco.bean.JCPSdcardInfo;
import com.zennetra.picamera.jco.bean.JCPDeviceTimeInfo;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.jco.bean.nvr.JcoFaceStrengthen;
import com.zennetra.picamera.jco.bean.nvr.JCPAlarmInfo;

import com.zennetra.picamera.jcp.bean.extra.OsdNameConfig;
import com.zennetra.picamera.jcp.bean.extra.RebootPlan;
import com.zennetra.picamera.jcp.bean.extra.TrackerConfig;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.JcpUtils;
import com.zennetra.picamera.command.ResultCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过 JCP 命令读写设备配置的通用设备。
 */
@DefaultProperty(asset = "predict_property/common_skyworth.json")
public class CommonDevice extends BaseDevice2 {

    /**
     * Log tag shared by the Logger calls and the android.util.Log warnings in this class, so both
     * kinds of message can be filtered together.
     */
    private static final String TAG = "CommonDevice_JCO";

    /**
     * The ids go to BaseDevice2 first. The request client is then taken from the shared
     * IoTRequestUtils handler helper, so the instance holds it before any sendRequest or
     * invokeService call is made.
     */
    public CommonDevice(String iotId, String productKey) {
        super(iotId, productKey);
        client = IoTRequestUtils.getHandlerHelper().getClient();
    }

    /**
     * Maps a lightextcfg list reply onto JCPFillLightInfo. When fillFields reports that the
     * key/value map could not fill the bean, the method returns null, and getLightExtConfig turns
     * that null into parseSuccess false.
     */
    private final JCPFillLightInfo parseLightExtConfig(JcpResult result) {
        Map<String, String> paramMap = result.toParamMap();
        JCPFillLightInfo lightExtConfig = new JCPFillLightInfo();
        if (!JcpUtils.fillFields(lightExtConfig, JCPFillLightInfo.class, paramMap)) {
            return null;
        }
        return lightExtConfig;
    }

    /**
     * 同步发送 JCP 命令，返回码为 200 时视为成功
     */
    private boolean requestSync(String jcpParams) {
        // The waiter carries the reply from the callback back to this blocking caller. The method
        // only returns after a reply has been stored or the wait ends, so it must not be called
        // where blocking is not allowed.
        final CallbackSyncHelper<PanelResponse> waiter = new CallbackSyncHelper<>();
        sendRequest(jcpParams, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // The reply is stored, marked complete and signalled even when the device reports
                // failure. The status-code check at the end, not this callback, decides the
                // boolean result.
                waiter.setData(response);
                waiter.setComplete(true);
                waiter.signalAll();
            }

            @Override
            public boolean isParsed() {
                return false;
            }
        });
        // Reading the data before calling await means a reply stored before this point, for
        // instance one delivered synchronously inside sendRequest, is used without waiting. A null
        // here means nothing has arrived yet, so the method blocks until signalAll.
        PanelResponse response = waiter.getData();
        if (response == null) {
            waiter.await();
            response = waiter.getData();
        }
        // The result is true only when a reply exists and its code equals SUCCESS_CODE; a missing
        // reply or any other code gives false. The zoom methods and the pelco helpers that take no
        // callback return this value directly to their callers.
        return response != null && response.getCode() == PanelResponse.SUCCESS_CODE;
    }

    /**
     * 通过 DataServicesByJCP 服务同步发送 JCP 命令
     */
    @Deprecated
    private PanelResponse requestRaw(String jcpParams) {
        final CallbackSyncHelper<PanelResponse> waiter = new CallbackSyncHelper<>();
        // Unlike requestSync, the command travels as the jcpParams argument of the
        // DataServicesByJCP service through invokeService. The whole PanelResponse is returned, so
        // callers such as setSoundEnabled and getSoundEnabled can read its raw content.
        InvokeServiceParams request = new InvokeServiceParams();
        request.setIdentifier("DataServicesByJCP");
        request.setIotId(iotId);
        request.addArg("jcpParams", jcpParams);
        invokeService(request.toJsonString(), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.debug(TAG, "onSuccess: " + response);
                // Each delivered response is logged and stored before the waiter is woken, so the
                // blocking caller sees the same object that was logged.
                waiter.setData(response);
                waiter.setComplete(true);
                waiter.signalAll();
            }

            @Override
            public boolean isSuccessOnly() {
                return false;
            }
        });
        // If the waiter wakes with no data the method returns null. Both callers treat null the
        // same as a non-success code and return -1.
        PanelResponse response = waiter.getData();
        if (response == null) {
            waiter.await();
            response = waiter.getData();
        }
        return response;
    }

    /**
     * Shared by getIrConfig and setIrTurnOnLux, so both read ircfg replies the same way. Returns
     * null when fillFields cannot fill JCPInfraredInfo from the reply's key/value map.
     */
    private JCPInfraredInfo parseIrConfig(JcpResult result) {
        Map<String, String> paramMap = result.toParamMap();
        JCPInfraredInfo irConfig = new JCPInfraredInfo();
        if (!JcpUtils.fillFields(irConfig, JCPInfraredInfo.class, paramMap)) {
            return null;
        }
        return irConfig;
    }

    /**
     * Shared by getAudioInConfig, which sends "xptaudioin -act list", and getAudioOutConfig, which
     * sends "xptaudioout -act list". Both replies map onto the same AudioIoConfig bean, so only
     * the command string differs between them.
     */
    private void requestAudioIoConfig(String jcpParam, final ObjectPanelCallback<AudioIoConfig> callback) {
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // The converted response starts as a copy of the reply's status. Data and
                // parseSuccess are set only when a JcpResult exists and reports success; otherwise
                // the caller gets the copied status with no data and the parseSuccess value from
                // the copy.
                PanelObjectResponse<AudioIoConfig> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    AudioIoConfig audioIoConfig = parse(res);
                    convertedResponse.setData(audioIoConfig);
                    convertedResponse.setParseSuccess(audioIoConfig != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private AudioIoConfig parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                AudioIoConfig audioIoConfig = new AudioIoConfig();
                // A false from fillFields means the reply's key/value map could not populate the
                // bean. The null returned then makes parseSuccess false in onResponse.
                if (!JcpUtils.fillFields(audioIoConfig, AudioIoConfig.class, paramMap)) {
                    return null;
                }
                return audioIoConfig;
            }
        });
    }

    /**
     * Sends the vgline list command and maps the reply onto CarDetectAlarmInfo. getVgLineConfig
     * sends the same command but maps the reply onto JCPCrossBorderDetectInfo, and the aliases
     * getPetDetectInfo and getVgLineList both end up here.
     */
    public final void getCarDetectAlarmInfo(final ObjectPanelCallback<CarDetectAlarmInfo> callback) {
        sendRequest("vgline -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<CarDetectAlarmInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    CarDetectAlarmInfo carDetectEnable = parse(res);
                    convertedResponse.setData(carDetectEnable);
                    convertedResponse.setParseSuccess(carDetectEnable != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private CarDetectAlarmInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                CarDetectAlarmInfo carDetectAlarmInfo = new CarDetectAlarmInfo();
                if (!JcpUtils.fillFields(carDetectAlarmInfo, CarDetectAlarmInfo.class, paramMap)) {
                    return null;
                }
                return carDetectAlarmInfo;
            }
        });
    }

    /**
     * Uses the same command and the same bean as getCaVgLineConfig and getCaVgLineInfo; the three
     * differ only in name. A change to how ca2vglinecfg replies are parsed has to be repeated in
     * each of them.
     */
    public final void getCaVgLineList(final ObjectPanelCallback<JCPCrossBorderDetectLinkageInfo> callback) {
        sendRequest("ca2vglinecfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPCrossBorderDetectLinkageInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPCrossBorderDetectLinkageInfo linkageInfo = parse(res);
                    convertedResponse.setData(linkageInfo);
                    convertedResponse.setParseSuccess(linkageInfo != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPCrossBorderDetectLinkageInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPCrossBorderDetectLinkageInfo linkageInfo = new JCPCrossBorderDetectLinkageInfo();
                if (!JcpUtils.fillFields(linkageInfo, JCPCrossBorderDetectLinkageInfo.class, paramMap)) {
                    return null;
                }
                return linkageInfo;
            }
        });
    }

    public final void getPresetList(final ObjectPanelCallback<List<JCPPreset>> callback) {
        // Unlike the readers built on ResultCommand, this callback declares String as its data
        // class. It parses the text itself with JcpUtils.parseResult and fills every field of the
        // failure and success responses by hand.
        ObjectPanelCallback<String> objectPanelCallback = new ObjectPanelCallback<String>() {

            private List<JCPPreset> parse(JcpResult result) {
                // The reply holds one preset per '#'-separated segment. Each segment is wrapped in
                // its own JcpResult so that toParamMap sees only that preset's keys; this stops
                // one preset's values overwriting another's.
                String[] results = result.getData().split("#");
                List<JCPPreset> presetList = new ArrayList<JCPPreset>();
                if (results != null) {
                    for (String res : results) {
                        JcpResult jcpResult = new JcpResult(res);
                        jcpResult.setData(res);
                        JCPPreset preset = JcpUtils.createFromMap(JCPPreset.class, jcpResult.toParamMap());
                        if (preset != null && preset.getEnable() == 1)//仅保留已启用的预置点
                        {
                            // Device indexes are shifted up by one before use. Segments with index
                            // 2 and index 0, both enabled, become presets 3 and 1. A segment whose
                            // enable is not 1 is dropped, and so is one that createFromMap cannot
                            // build.
                            preset.setIndex(preset.getIndex() + 1);
                            presetList.add(preset);
                        }
                    }
                }
                // Sorts in ascending order of the shifted index, so the example above reaches the
                // caller as 1 then 3. Equal indexes compare as 0 and keep their input order,
                // because Collections.sort is stable.
                Collections.sort(presetList, new Comparator<JCPPreset>() {

                    @Override
                    public int compare(JCPPreset p1, JCPPreset p2) {
                        if (p1.getIndex() > p2.getIndex()) {
                            return 1;
                        } else if (p1.getIndex() < p2.getIndex()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                return presetList;
            }

            @Override
            public void onResponse(PanelObjectResponse<String> response) {

                PanelObjectResponse<List<JCPPreset>> convertedResponse = new PanelObjectResponse<>();

                // When the transport fails, the caller gets ERROR_CODE with no data, carrying the
                // original message, the localized message and the parse message. A warning is
                // logged after dispatch.
                if (!response.isSuccess()) {
                    convertedResponse.setCode(PanelResponse.ERROR_CODE);
                    convertedResponse.setSuccess(false);
                    convertedResponse.setParseSuccess(false);
                    convertedResponse.setMessage(response.getMessage());
                    convertedResponse.setLocalizedMsg(response.getLocalizedMsg());
                    convertedResponse.setParseDataMessage(response.getParseDataMessage());

                    dispatchResponse(callback, convertedResponse);

                    Log.w(TAG, "getPreSetInfo request failed failed.");
                    return;
                }

                Logger.debug(TAG, "response.getData():" + response.getData());

                // A reply that did arrive but whose JCP text reports failure also ends as
                // ERROR_CODE. This time the parse message is the JCP error message instead of the
                // transport's.
                JcpResult jcpResult = JcpUtils.parseResult(response.getData());
                if (!jcpResult.isSuccess()) {
                    Log.w(TAG, "getPresetInfo parse JCPResult failed.");
                    convertedResponse.setCode(PanelResponse.ERROR_CODE);
                    convertedResponse.setSuccess(false);
                    convertedResponse.setParseSuccess(false);
                    convertedResponse.setMessage(response.getMessage());
                    convertedResponse.setLocalizedMsg(response.getLocalizedMsg());
                    convertedResponse.setParseDataMessage(jcpResult.getErrorMsg());

                    dispatchResponse(callback, convertedResponse);

                    return;
                }

                // 解析数据
                List<JCPPreset> presetItems = parse(jcpResult);

                //get data success

                convertedResponse.setCode(PanelResponse.SUCCESS_CODE);
                // An empty list still counts as success. If no segment is enabled, the caller gets
                // SUCCESS_CODE, parseSuccess true and an empty list, never null.
                convertedResponse.setData(presetItems);
                convertedResponse.setSuccess(true);
                convertedResponse.setParseSuccess(true);
                convertedResponse.setMessage(response.getMessage());
                convertedResponse.setLocalizedMsg(response.getLocalizedMsg());
                convertedResponse.setParseDataMessage("success");

                dispatchResponse(callback, convertedResponse);
            }

            @Override
            public Class<?> getDataClass() {
                return String.class;
            }

            @Override
            public boolean isParsed() {
                return false;
            }
        };
        // The list command is sent with the String callback defined above. The caller's typed
        // callback is reached only through the dispatchResponse calls inside that callback.
        sendRequest("presetcfg -act list", objectPanelCallback);
    }

    public void getRebootPlan(final ObjectPanelCallback<RebootPlan> callback) {

        sendRequest("xptrebootplan -act list", new ResultCommand() {

            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                Logger.debug(TAG, "getDetectInfo response:" + response.toString());
                PanelObjectResponse<RebootPlan> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);

                JcpResult res = response.getData();
                // 解析数据
                if (res != null) {
                    // Unlike most readers in this class, a failed JCP result is not silent here.
                    // Its error message goes into parseDataMessage so the caller can show why,
                    // while the data stays unset.
                    if (res.isSuccess()) {

                        RebootPlan rebootPlan = parse(res);

                        convertedResponse.setData(rebootPlan);
                        convertedResponse.setParseSuccess(rebootPlan != null);

                    } else {
                        convertedResponse.setParseDataMessage(res.getErrorMsg());
                    }
                }

                dispatchResponse(callback, convertedResponse);
            }

            private RebootPlan parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                RebootPlan rebootPlan = new RebootPlan();
                if (!JcpUtils.fillFields(rebootPlan, RebootPlan.class, paramMap)) {
                    return null;
                }
                return rebootPlan;
            }
        });
    }

    /**
     * Sends the sysctrlapp list command and maps the whole reply onto JCPSystemCtrlAppInfo.
     * getSysCtrlApp is an alias for this call.
     */
    public final void getIpAddress(final ObjectPanelCallback<JCPSystemCtrlAppInfo> callback) {
        sendRequest("sysctrlapp -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPSystemCtrlAppInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPSystemCtrlAppInfo ipAddressResponse = parse(res);
                    convertedResponse.setData(ipAddressResponse);
                    convertedResponse.setParseSuccess(ipAddressResponse != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPSystemCtrlAppInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPSystemCtrlAppInfo ipAddressResponse = new JCPSystemCtrlAppInfo();
                if (!JcpUtils.fillFields(ipAddressResponse, JCPSystemCtrlAppInfo.class, paramMap)) {
                    return null;
                }
                return ipAddressResponse;
            }
        });
    }

    /**
     * 获取主码流与子码流的编码配置，两者都存在时才返回结果
     *
     * @param callback
     */
    public void getDevVecConfig(final ObjectPanelCallback<DevVecConfig> callback) {

        sendRequest("devvecfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {

                PanelObjectResponse<DevVecConfig> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();

                if (res != null && res.isSuccess()) {
                    // 解析数据
                    DevVecConfig config = parse(res);
                    convertedResponse.setData(config);
                    convertedResponse.setParseSuccess(config != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private DevVecConfig parse(JcpResult result) {
                DevVecConfig config = new DevVecConfig();
                // Each '#'-separated segment describes one encoder stream. Each segment is wrapped
                // in its own JcpResult so that its keys are mapped separately from the other
                // streams'.
                String[] list = result.getData().split("#");
                Map<Integer, EncoderConfig> streams = null;
                // String.split never returns null. The map stays null only when the array is
                // empty, for example when the data is just "#", because trailing empty strings are
                // removed.
                if (list != null && list.length > 0) {
                    streams = new HashMap<>();

                    for (String substream : list) {
                        JcpResult jcpResult = new JcpResult(substream);
                        jcpResult.setData(substream);
                        Map<String, String> paramMap = jcpResult.toParamMap();

                        EncoderConfig encoder = new EncoderConfig();
                        // Segments that fillFields rejects are skipped without any error. Streams
                        // are keyed by their id, so a later segment with the same id replaces an
                        // earlier one.
                        if (JcpUtils.fillFields(encoder, EncoderConfig.class, paramMap)) {
                            streams.put(encoder.getId(), encoder);
                        }
                    }
                }
                config.setStreams(streams);

                // The config is returned only when getMainStream and getSubStream are both
                // non-null after the map is set. A reply describing a single stream yields null,
                // which the caller sees as parseSuccess false.
                boolean enable = config.getMainStream() != null && config.getSubStream() != null;

                return enable ? config : null;
            }

        });

    }

    public final void getImageSettingResponse(final ObjectPanelCallback<JCPVideoConfigInfo> callback) {
        // Reads the same vicfg list reply as getImageSettings, but delivers an
        // JCPVideoConfigInfo through dispatchResponse.
        sendRequest("vicfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPVideoConfigInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                // The JcpResult inside the reply may be null when the request failed. The null
                // check below keeps such a reply from being parsed.
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPVideoConfigInfo imageSettingResponse = parse(res);
                    convertedResponse.setData(imageSettingResponse);
                    convertedResponse.setParseSuccess(imageSettingResponse != null);
                }

                // getViConfig is an alias that reaches the caller through this dispatchResponse
                // path.
                dispatchResponse(callback, convertedResponse);
            }

            private JCPVideoConfigInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPVideoConfigInfo imageSettingResponse = new JCPVideoConfigInfo();
                if (!JcpUtils.fillFields(imageSettingResponse, JCPVideoConfigInfo.class, paramMap)) {
                    return null;
                }
                return imageSettingResponse;
            }
        });
    }

    /**
     * The caller's String callback goes straight to sendRequest, so it receives the skycap reply
     * with no conversion or status rewriting.
     */
    public final void getSkyCap(final ObjectPanelCallback<String> callback) {
        sendRequest("skycap -act list", callback);
    }

    public final void getRecordConfig(final ObjectPanelCallback<JCPSdcardInfo> callback) {
        ObjectPanelCallback<String> objectPanelCallback = new ObjectPanelCallback<String>() {

            @Override
            public void onResponse(PanelObjectResponse<String> response) {
                PanelObjectResponse<JCPSdcardInfo> convertedResponse = new PanelObjectResponse<>();

                // Three outcomes end in ERROR_CODE: the request failed, the JCP text reported
                // failure, or fillFields could not build JCPSdcardInfo. Each case is logged and
                // carries its own parse message.
                if (!response.isSuccess()) {
                    convertedResponse.setCode(PanelResponse.ERROR_CODE);
                    convertedResponse.setSuccess(false);
                    convertedResponse.setParseSuccess(false);
                    convertedResponse.setMessage(response.getMessage());
                    convertedResponse.setLocalizedMsg(response.getLocalizedMsg());
                    convertedResponse.setParseDataMessage(response.getParseDataMessage());

                    dispatchResponse(callback, convertedResponse);

                    Log.w(TAG, "jcpRequestSdcardInfo request failed failed.");
                    return;
                }

                JcpResult jcpResult = JcpUtils.parseResult(response.getData());
                if (!jcpResult.isSuccess()) {
                    Log.w(TAG, "jcpRequestSdcardInfo parse JCPResult failed.");
                    convertedResponse.setCode(PanelResponse.ERROR_CODE);
                    convertedResponse.setSuccess(false);
                    convertedResponse.setParseSuccess(false);
                    convertedResponse.setMessage(response.getMessage());
                    convertedResponse.setLocalizedMsg(response.getLocalizedMsg());
                    convertedResponse.setParseDataMessage(jcpResult.getErrorMsg());

                    dispatchResponse(callback, convertedResponse);

                    return;
                }

                // 解析数据
                JCPSdcardInfo sdcard = parse(jcpResult);
                // Unlike the ResultCommand readers, a parse failure here also forces code
                // ERROR_CODE and success false instead of keeping the reply's own status.
                if (sdcard == null) {
                    Log.w(TAG, "jcpRequestSdcardInfo parse JCPSdcardInfo failed");

                    convertedResponse.setCode(PanelResponse.ERROR_CODE);
                    convertedResponse.setSuccess(false);
                    convertedResponse.setParseSuccess(false);
                    convertedResponse.setMessage(response.getMessage());
                    convertedResponse.setLocalizedMsg(response.getLocalizedMsg());
                    convertedResponse.setParseDataMessage("parse JCPSdcardInfo failed");
                } else {
                    //get data success
                    convertedResponse.setCode(PanelResponse.SUCCESS_CODE);
                    convertedResponse.setData(sdcard);
                    convertedResponse.setSuccess(true);
                    convertedResponse.setParseSuccess(true);
                    convertedResponse.setMessage(response.getMessage());
                    convertedResponse.setLocalizedMsg(response.getLocalizedMsg());
                    convertedResponse.setParseDataMessage("success");
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPSdcardInfo parse(JcpResult result) {

                Map<String, String> paramMap = result.toParamMap();

                JCPSdcardInfo recordConfig = new JCPSdcardInfo();
                if (!JcpUtils.fillFields(recordConfig, JCPSdcardInfo.class, paramMap)) {
                    return null;
                }
                return recordConfig;
            }

            @Override
            public Class<?> getDataClass() {
                return String.class;
            }

            @Override
            public boolean isParsed() {
                return false;
            }
        };
        // Sends the devrecordcfg list command with the String callback above, which produces the
        // typed JCPSdcardInfo response.
        sendRequest("devrecordcfg -act list", objectPanelCallback);
    }

    public void getImageSettings(final ObjectPanelCallback<JCPVideoConfigInfo> callback) {
        // Reads the same vicfg list reply as getImageSettingResponse, but maps it onto
        // JCPVideoConfigInfo and forwards the caller's isParsed choice.
        sendRequest("vicfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {

                PanelObjectResponse<JCPVideoConfigInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();

                if (res != null && res.isSuccess()) {
                    JCPVideoConfigInfo settings = parse(res);
                    convertedResponse.setParseSuccess(settings != null);
                    convertedResponse.setData(settings);
                }

                // Delivered straight to callback.onResponse, whereas getImageSettingResponse goes
                // through dispatchResponse.
                callback.onResponse(convertedResponse);
            }

            private JCPVideoConfigInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPVideoConfigInfo imageSettings = new JCPVideoConfigInfo();
                if (!JcpUtils.fillFields(imageSettings, JCPVideoConfigInfo.class, paramMap)) {
                    return null;
                }
                return imageSettings;
            }
        });
    }

    /**
     * 将一周七天的移动侦测时间段都设为 0~23 点
     */
    public final void setMotionScheduleAllDay(final ObjectPanelCallback<JCPMotionDetectInfo> callback) {
        final StringBuilder strategyStringBuilder = new StringBuilder();
        // Builds one entry for each weekday index from 0 to 6, each with the single span 0 to 23.
        // A comma follows every entry, so the finished string ends with a trailing comma.
        for (int i = 0; i < 7; ++i) {
            List<Integer[]> daytime = new ArrayList<>(2);
            daytime.add(new Integer[]{0, 23});
            strategyStringBuilder.append(JcpUtils.encodeStrategy(i, daytime));
            strategyStringBuilder.append(",");
        }
        // The same builder is read again inside onResponse, which is why it is declared final and
        // is not rebuilt.
        String jcpParam = String.format("mdmbcfg -act set -timestrategy %s", strategyStringBuilder.toString());
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPMotionDetectInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();

                JCPMotionDetectInfo info = new JCPMotionDetectInfo();
                if (res != null && res.isSuccess()) {
                    // On success the data is not read back from the device. Enable is set to 1 and
                    // the strategy just sent is echoed. On failure the caller gets the copied
                    // status with no data.
                    info.setEnable(1);
                    info.setTimeStrategy(strategyStringBuilder.toString());
                    convertedResponse.setData(info);
                    convertedResponse.setParseSuccess(true);
                }
                callback.onResponse(convertedResponse);
            }
        });
    }

    public final void setFollowAuto(final ObjectPanelCallback<JcpResult> callback) {
        // String.format with no arguments returns the pattern text unchanged.
        String jcpParam = String.format("followcfg -act auto");
        // The wrapper pattern that most setters below follow: isParsed is asked of the caller, and
        // the unconverted JcpResult reply goes to callback.onResponse, bypassing dispatchResponse.
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Blocks on requestRaw and returns the sounden value that the device sends back, which is not
     * necessarily the value requested. -1 means no reply, a non-success code, or no sounden value
     * in the raw content.
     */
    public final int setSoundEnabled(boolean b) {
        String jcpParams = "ca2mdcfg -act set -sounden " + (b ? 1 : 0);
        PanelResponse resp = requestRaw(jcpParams);
        if (resp != null && resp.getCode() == PanelResponse.SUCCESS_CODE) {
            String val = JcpUtils.getResultValue("sounden", resp.getRawContent());
            if (TextUtils.isEmpty(val)) {
                return -1;
            } else {
                // Integer.valueOf throws NumberFormatException if sounden is present but is not a
                // decimal integer; the exception is not caught here.
                return Integer.valueOf(val);
            }
        }
        return -1;
    }

    @Override
    public ApiResponse<RecordList> queryRecords(long startTime, long endTime, int maxRecords) {
        // Whatever maxRecords the caller passes is replaced by 99 before the base class query
        // runs.
        maxRecords = 99;
        return super.queryRecords(startTime, endTime, maxRecords);
    }

    public final void setTimeZoneAndTime(int timeZone, long timestamp, ResultCommand callback) {
        // Sets the zone and the time in a single timecfg command. Both values use %s, so timeZone
        // 8 and timestamp 1700 give "-timezone 8 -time 1700".
        String jcpParams = String.format("timecfg -act set -timezone %s -time %s", timeZone, timestamp);
        sendRequest(jcpParams, callback);
    }

    public final void setAlarmAudioType(int type, final ObjectPanelCallback<JcpResult> callback) {
        // The type is formatted with %d and inserted after -alarm_type. getAlarmAudio reads the
        // alarmaudio group back.
        String jcpParam = String.format("alarmaudio -act set -alarm_type %d", type);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void sendPelcoCmd3(int pelco, ResultCommand callback) {
        // Non-blocking pelco command with the value in -data2. The reply reaches the caller's
        // ResultCommand unchanged.
        String jcpParam = String.format("pelcod20ctrl -type 2 -cmd 3 -data2 %d", pelco);
        sendRequest(jcpParam, callback);
    }

    public final void sendPelcoPacket(int pelco, String packet, ResultCommand callback) {
        // The packet is inserted as given after -packet, and no quoting or escaping is applied.
        // The pelco value is formatted with %d in -data2, as in the other type 2 commands.
        String jcpParam = String.format("pelcod20ctrl -type 2 -cmd 1 -data2 %d -packet %s", pelco, packet);
        sendRequest(jcpParam, callback);
    }

    public final void setTime(long time, final ResultCommand callback) {
        // Sets only the time. setTimeZone and setTimeZoneAndTime cover the zone.
        String jcpParam = String.format("timecfg -act set -time %s", time);
        sendRequest(jcpParam, callback);
    }

    /**
     * 设置矩形框的四个顶点
     *
     * @param p0
     * @param p1
     * @param p2
     * @param p3
     * @param callback
     */
    public final void setVgRect(Point p0, Point p1, Point p2, Point p3, final ObjectPanelCallback<JcpResult> callback) {
        // The corners go out as x0 to y3 in the order p0 to p3, so the order in which the caller
        // gives the points decides the vertex order the device receives.
        CommandParams params = new CommandParams();
        params.putInt("x0", p0.x);
        params.putInt("y0", p0.y);
        params.putInt("x1", p1.x);
        params.putInt("y1", p1.y);
        params.putInt("x2", p2.x);
        params.putInt("y2", p2.y);
        params.putInt("x3", p3.x);
        params.putInt("y3", p3.y);
        // toCommandArgs turns the eight named integers into the argument text placed after "vgrect
        // -act set".
        String jcpParam = String.format("vgrect -act set %s", params.toCommandArgs());

        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Same command and parsing as getAlarmAudioSettings. getAlarmAudioConfig is an alias for it,
     * and an overload at the end of the class returns the unconverted reply instead.
     */
    public final void getAlarmAudio(final ObjectPanelCallback<JCPAlarmSoundInfo> callback) {
        sendRequest("alarmaudio -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPAlarmSoundInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPAlarmSoundInfo alarmAudioConfig = parse(res);
                    convertedResponse.setData(alarmAudioConfig);
                    convertedResponse.setParseSuccess(alarmAudioConfig != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPAlarmSoundInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPAlarmSoundInfo alarmAudioConfig = new JCPAlarmSoundInfo();
                if (!JcpUtils.fillFields(alarmAudioConfig, JCPAlarmSoundInfo.class, paramMap)) {
                    return null;
                }
                return alarmAudioConfig;
            }
        });
    }

    public void setRebootPlan(RebootPlan plan, ResultCommand callback) {
        // All three fields of plan go into one command. A plan read by getRebootPlan can therefore
        // be written back after any of its fields has changed.
        String jcpParam = String.format("xptrebootplan -act set -enable %d -time %d -repeat %s", plan.getEnable(), plan.getTime(), plan.getRepeat());
        sendRequest(jcpParam, callback);
    }

    public final void setVgLine(JCPCrossBorderDetectInfo config, final ObjectPanelCallback<JcpResult> callback) {
        // Unlike setVgLineParams, which takes ready-made CommandParams, this builds the eight
        // coordinates from a JCPCrossBorderDetectInfo, such as one read by getVgLineConfig.
        CommandParams params = new CommandParams();
        params.putInt("x0", config.getX0());
        params.putInt("y0", config.getY0());
        params.putInt("x1", config.getX1());
        params.putInt("y1", config.getY1());
        params.putInt("dx0", config.getDx0());
        params.putInt("dy0", config.getDy0());
        params.putInt("dx1", config.getDx1());
        params.putInt("dy1", config.getDy1());
        String jcpParam = String.format("vgline -act set %s", params.toCommandArgs());

        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public void setOsdConfig(OsdConfig osdConfig, ResultCommand callback) {
        // The three enable flags are formatted with %d, and the name is inserted as given at the
        // end of the command.
        String jcpParam = String.format("osdcfg -act set -nameen %d -timeen %d -bpsen %d -name  %s",
                osdConfig.getNameEn(), osdConfig.getTimeEn(), osdConfig.getBpsEn(), osdConfig.getName());
        sendRequest(jcpParam, callback);
    }

    public final void setDevVecConfig(EncoderConfig mainStream, EncoderConfig subStream, ResultCommand callback) {
        // Both streams go in one devvecfg set command, main stream first. With ids 0 and 1 the
        // command reads "devvecfg -act set -id 0 ... -id 1 ...", seven fields per stream.
        // getDevVecConfig reads them back.
        String jcpParam1 = "devvecfg -act set" + String.format(" -id %d -codec %d -vencsize %d -fps %d -bps %d -gop %d -fixbps %d",
                mainStream.getId(), mainStream.getCodec(), mainStream.getVencSize(), mainStream.getFps(), mainStream.getBps(), mainStream.getGop(), mainStream.getFixBps());
        String jcpParam2 = String.format(" -id %d -codec %d -vencsize %d -fps %d -bps %d -gop %d -fixbps %d",
                subStream.getId(), subStream.getCodec(), subStream.getVencSize(), subStream.getFps(), subStream.getBps(), subStream.getGop(), subStream.getFixBps());

        // The second part starts with a space, so simple concatenation keeps the arguments
        // separated.
        String jcpParam = jcpParam1 + jcpParam2;

        sendRequest(jcpParam, callback);
    }

    public final void setVgRectParams(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // Same vgrect set command as setVgRectFromParams. setAreaDetectConfig is an alias for this
        // method.
        String jcpParam = String.format("vgrect -act set %s", params.toCommandArgs());

        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void sendSysCtrlCmd0(ResultCommand callback) {
        // The reply goes straight to the caller's ResultCommand. reboot is the alias that calls
        // this method.
        sendRequest("sysctrl -act set -cmd 0", callback);
    }

    /**
     * 设置移动侦测报警时间段
     *
     * @param list     报警时间段
     * @param callback
     */
    public final void setMotionSchedule(List<DayOfWeekTimeInfo> list, final ObjectPanelCallback<JCPMotionDetectInfo> callback) {

        // A null or empty list is logged and dropped without calling the callback, so a caller
        // waiting for a reply gets none.
        if (list == null || list.isEmpty()) {
            Logger.warn(TAG, "list should not be empty");
            return;
        }
        String strategy;
        //按星期分组，拼接出时间段字符串（单位：小时）
        SparseArray<List<Integer[]>> dayStrategy = new SparseArray<>();
        // Groups spans by day of week. Several entries for the same day land in one list, in input
        // order.
        for (DayOfWeekTimeInfo item : list) {
            List<Integer[]> daytime = dayStrategy.get(item.getDayOfWeek());
            if (daytime == null) {
                daytime = new ArrayList<>();
                dayStrategy.put(item.getDayOfWeek(), daytime);
            }
            // Begin and end are given in seconds and sent as whole hours using integer division. A
            // span from 5400 to 86399 becomes {1, 23}.
            daytime.add(new Integer[]{item.getBeginTime() / (60 * 60), item.getEndTime() / (60 * 60)});
        }
        StringBuilder strategyStringBuilder = new StringBuilder();
        // Only days 0 to 6 are encoded. A day with no entries passes null to encodeStrategy, and a
        // day number outside that range is grouped but never sent. A comma follows each day, as in
        // setMotionScheduleAllDay.
        for (int i = 0; i < 7; ++i) {
            strategyStringBuilder.append(JcpUtils.encodeStrategy(i, dayStrategy.get(i)));
            strategyStringBuilder.append(",");
        }
        strategy = strategyStringBuilder.toString();

        String jcpParam = String.format("mdmbcfg -act set -timestrategy %s", strategy);
        // Copied into a final local so that the anonymous callback can read it.
        final String finalStrategy = strategy;
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPMotionDetectInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();

                // 解析数据
                JCPMotionDetectInfo info = new JCPMotionDetectInfo();
                // As in setMotionScheduleAllDay, the success data echoes the sent strategy with
                // enable set to 1 instead of a value read back from the device.
                if (res != null && res.isSuccess()) {
                    info.setEnable(1);
                    info.setTimeStrategy(finalStrategy);
                    convertedResponse.setData(info);
                    convertedResponse.setParseSuccess(true);
                }
                callback.onResponse(convertedResponse);
            }
        });
    }

    public final void setImageStrength(boolean b, final ObjectPanelCallback<JcpResult> callback) {
        // true sends stren 255 and false sends 128; no other value can be reached through this
        // method.
        String jcpParam = String.format("vicfg -act set -stren %d", b ? 255 : 128);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setVgRectBlink(int blink, final ObjectPanelCallback<JcpResult> callback) {
        // blink is formatted with %d. setVgLineBlink does the same for the vgline group.
        String jcpParam = String.format("vgrect -act set -blink %d", blink);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void sendPelcoCmd2(int pelco, ResultCommand callback) {
        // Like sendPelcoCmd3, this places the value in -data2 and forwards the reply untouched.
        String jcpParam = String.format("pelcod20ctrl -type 2 -cmd 2 -data2 %d", pelco);
        sendRequest(jcpParam, callback);
    }

    public void getAlarmManage(final ObjectPanelCallback<JCPAlarmInfo> callback) {
        // Maps the alarmmanage list reply onto JCPAlarmInfo. As in the other readers, a failed JCP
        // result leaves the data unset.
        sendRequest("alarmmanage -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                Logger.debug(TAG, "getDetectInfo response:" + response.toString());

                PanelObjectResponse<JCPAlarmInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);

                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {

                    JCPAlarmInfo alarmManageConfig = parse(res);

                    convertedResponse.setData(alarmManageConfig);
                    convertedResponse.setParseSuccess(alarmManageConfig != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPAlarmInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPAlarmInfo alarmManageConfig = new JCPAlarmInfo();
                if (!JcpUtils.fillFields(alarmManageConfig, JCPAlarmInfo.class, paramMap)) {
                    return null;
                }
                return alarmManageConfig;
            }
        });
    }

    public final void setVgRectParamsCa(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // Same ca2vgrectcfg set command as setCaVgRectConfig and setCaVgRectParams.
        // setAreaDetectSound is an alias for this method.
        String jcpParam = String.format("ca2vgrectcfg -act set %s", params.toCommandArgs());

        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setSysCtrlCmd2(ResultCommand callback) {
        // restoreFactory is the alias that calls this method. The reply goes straight to the
        // caller's ResultCommand.
        sendRequest("sysctrl -act set -cmd 2", callback);

    }

    public void setViConfig(String json, ResultCommand callback) {
        // The json argument is appended unchanged as the rest of the command line; no formatting
        // or escaping is applied.
        String jcpParam = String.format("vicfg -act set %s", json);
        sendRequest(jcpParam, callback);
    }

    public final void setAuthMode(boolean allow, final ObjectPanelCallback<JcpResult> callback) {
        // allow becomes mode 1, otherwise mode 0.
        String jcpParam = String.format("authmode -act set -mode %s", allow ? 1 : 0);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    @Deprecated
    public final void setImageFlip(int value, final BasePanelCallback callback) {
        // Unlike the JCP setters, this sets the ImageFlipState property through a
        // PanelItemsRequest passed to invokeService. The caller's BasePanelCallback receives the
        // service response.
        PanelItemsRequest panelRequest = new PanelItemsRequest();
        panelRequest.setIotId(iotId);
        panelRequest.putInt("ImageFlipState", value);
        invokeService(panelRequest.toJson(), callback);
    }

    public final void setVgRectDirection(int direction, final ObjectPanelCallback<JcpResult> callback) {
        // direction is formatted with %d and sent on its own, so the other vgrect settings are not
        // part of this command.
        String jcpParam = String.format("vgrect -act set -dir %d", direction);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setTimeZone(int timeZone, final ResultCommand callback) {
        // Sets only the time zone, formatted with %s.
        String jcpParams = String.format("timecfg -act set -timezone %s", timeZone);
        sendRequest(jcpParams, callback);
    }

    public void getAlarmAudioSettings(final ObjectPanelCallback<JCPAlarmSoundInfo> callback) {
        // Same command and parsing as getAlarmAudio.
        sendRequest("alarmaudio -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPAlarmSoundInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);

                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPAlarmSoundInfo alarmAudioConfig = parse(res);
                    convertedResponse.setData(alarmAudioConfig);
                    convertedResponse.setParseSuccess(alarmAudioConfig != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPAlarmSoundInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPAlarmSoundInfo alarmAudioConfig = new JCPAlarmSoundInfo();
                if (!JcpUtils.fillFields(alarmAudioConfig, JCPAlarmSoundInfo.class, paramMap)) {
                    return null;
                }
                return alarmAudioConfig;
            }
        });
    }

    public final void setAudioConfig(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // Any audiocfg fields can be set in one command through params. setAudioInputType sets
        // just the input type.
        String jcpParam = String.format("audiocfg -act set %s", params.toCommandArgs());
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setMotionDetectEnable(boolean enable, final ObjectPanelCallback<JCPMotionDetectInfo> callback) {
        // %s applied to the short gives "1" or "0".
        String jcpParam = String.format("mdmbcfg -act set -enable %s", (short) (enable ? 1 : 0));
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPMotionDetectInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    // The reply to the set command is itself parsed into JCPMotionDetectInfo, so the
                    // data is what the device returned for this command.
                    JCPMotionDetectInfo info = parse(res);
                    convertedResponse.setData(info);
                    convertedResponse.setParseSuccess(info != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPMotionDetectInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPMotionDetectInfo info = new JCPMotionDetectInfo();
                if (!JcpUtils.fillFields(info, JCPMotionDetectInfo.class, paramMap)) {
                    return null;
                }
                return info;
            }
        });
    }

    public final void setVgRectIndoor(int indoor, final ObjectPanelCallback<JcpResult> callback) {
        // indoor is formatted with %d. setVgLineIndoor sets the same flag for the vgline group.
        String jcpParam = String.format("vgrect -act set -indoor %d", indoor);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setTrackerEnable(int enable, final ResultCommand callback) {
        // enable is sent as given with %d. getTrackerConfig reads the xpttracker group back.
        String jcpParam = String.format("xpttracker -act set -enable %d", enable);
        sendRequest(jcpParam, callback);
    }

    public final void getVgRectList(final ObjectPanelCallback<JCPAreaDetectInfo> callback) {
        // getAreaDetectConfig and getAreaDetectInfo are both aliases for this call.
        sendRequest("vgrect -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPAreaDetectInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPAreaDetectInfo areaDetectInfo = parse(res);
                    convertedResponse.setData(areaDetectInfo);
                    convertedResponse.setParseSuccess(areaDetectInfo != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPAreaDetectInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPAreaDetectInfo areaDetectInfo = new JCPAreaDetectInfo();
                if (!JcpUtils.fillFields(areaDetectInfo, JCPAreaDetectInfo.class, paramMap)) {
                    return null;
                }
                return areaDetectInfo;
            }
        });
    }

    public final void setObjectDetect(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // setCarDetectConfig is an alias for this method. getCarDetectConfig reads the
        // objectdetect group back.
        String jcpParam = String.format("objectdetect -act set %s", params.toCommandArgs());
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public void setAudioInputType(int inputType, final ObjectPanelCallback<JcpResult> callback) {
        // Built by string concatenation, so inputType appears as its decimal text.
        sendRequest("audiocfg -act set -inputtype " + inputType, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public void setImageReverse(int reverse, ResultCommand callback) {
        // reverse is formatted with %d into the same vicfg group that getImageSettings reads.
        String jcpParams = String.format("vicfg -act set -reverse %d", reverse);
        sendRequest(jcpParams, callback);
    }

    public final void getCaVgRectConfig(final ObjectPanelCallback<JCPAreaDetectLinkageInfo> callback) {
        // getAreaDetectLinkageInfo and getCaVgRectList are aliases for this call.
        sendRequest("ca2vgrectcfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPAreaDetectLinkageInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPAreaDetectLinkageInfo config = parse(res);
                    convertedResponse.setData(config);
                    convertedResponse.setParseSuccess(config != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPAreaDetectLinkageInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPAreaDetectLinkageInfo config = new JCPAreaDetectLinkageInfo();
                if (!JcpUtils.fillFields(config, JCPAreaDetectLinkageInfo.class, paramMap)) {
                    return null;
                }
                return config;
            }
        });
    }

    public final void setCaVgRectConfig(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // Same command as setVgRectParamsCa and setCaVgRectParams. setCaVgRect is an alias for
        // this method.
        String jcpParam = String.format("ca2vgrectcfg -act set %s", params.toCommandArgs());

        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setVgRectTimeStrategy(String value, final ObjectPanelCallback<JcpResult> callback) {
        // value is inserted unchanged after -timestrategy. setAreaDetectTimeStrategy is an alias
        // for this method.
        String jcpParam = String.format("vgrect -act set -timestrategy %s", value);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public void setAudioOutEnable(int enable, final ObjectPanelCallback<JcpResult> callback) {
        // Built by string concatenation. getAudioOutConfig reads the xptaudioout group back.
        sendRequest("xptaudioout -act set -enable " + enable, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void getAudioConfig(final ObjectPanelCallback<JCPAudioConfigInfo> callback) {
        // Maps the audiocfg list reply onto JCPAudioConfigInfo, the group that setAudioConfig and
        // setAudioInputType write.
        sendRequest("audiocfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPAudioConfigInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPAudioConfigInfo audioConfig = parse(res);
                    convertedResponse.setData(audioConfig);
                    convertedResponse.setParseSuccess(audioConfig != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPAudioConfigInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPAudioConfigInfo audioConfig = new JCPAudioConfigInfo();
                if (!JcpUtils.fillFields(audioConfig, JCPAudioConfigInfo.class, paramMap)) {
                    return null;
                }
                return audioConfig;
            }
        });
    }

    public final void setVgLineParams(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // setCrossBorderDetectConfig is an alias for this method.
        String jcpParam = String.format("vgline -act set %s", params.toCommandArgs());
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setObjectDetectMbDesc(String value, final ObjectPanelCallback<JcpResult> callback) {
        // value is inserted unchanged after -mbdesc.
        String jcpParam = String.format("objectdetect -act set -mbdesc %s", value);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setAutoLightEnable(int enable, final ObjectPanelCallback<JcpResult> callback) {
        // enable is formatted with %d. setLightAutoLighten is an alias for this method.
        String jcpParam = String.format("lightextcfg -act set -autolighten %d", enable);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public void getAudioInConfig(ObjectPanelCallback<AudioIoConfig> callback) {
        // Goes through requestAudioIoConfig, so the reply is parsed exactly as for the output
        // side.
        requestAudioIoConfig("xptaudioin -act list", callback);
    }

    public final void setCaVgLineParams(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // setCaVgLine and setCrossBorderDetectSound are both aliases for this method.
        String jcpParam = String.format("ca2vglinecfg -act set %s", params.toCommandArgs());
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setObjectDetectTimeStrategy(String value, final ObjectPanelCallback<JcpResult> callback) {
        // setCarDetectTimeStrategy and setPetDetectTimeStrategy both end up here, so they write
        // the same objectdetect setting.
        String jcpParam = String.format("objectdetect -act set -timestrategy %s", value);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setVgLineBlink(int blink, final ObjectPanelCallback<JcpResult> callback) {
        // blink is formatted with %d.
        String jcpParam = String.format("vgline -act set -blink %d", blink);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public void getAudioOutConfig(ObjectPanelCallback<AudioIoConfig> callback) {
        // Same parsing as getAudioInConfig, applied to the xptaudioout list. getAudioOut is an
        // alias for this method.
        requestAudioIoConfig("xptaudioout -act list", callback);
    }

    public final void setLightExtParams(CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // setLightExt is an alias for this method. getLightExtConfig reads the group back.
        String jcpParam = String.format("lightextcfg -act set %s", params.toCommandArgs());
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setAdminPassword(String password, final ObjectPanelCallback<JcpResult> callback) {
        // The password is inserted as given, with the user admin and group 0 fixed.
        // setUserPassword is an alias for this method.
        String jcpParam = String.format("userpasswd -act set -user admin -password %s -group 0", password);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setVgLineIndoor(int indoor, final ObjectPanelCallback<JcpResult> callback) {
        // indoor is formatted with %d.
        String jcpParam = String.format("vgline -act set -indoor %d", indoor);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void getCarDetectConfig(final ObjectPanelCallback<CarDetectConfig> callback) {
        // Reads objectdetect and maps it onto CarDetectConfig. getCarDetect, getCarDetectInfo and
        // getObjectDetect all end up here.
        sendRequest("objectdetect -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<CarDetectConfig> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    // Both branches log at warn level, so a successful read also puts the raw
                    // reply into the warning log.
                    Logger.warn(TAG, "getCarDetectInfo jcpResult = " + res.getData());
                    CarDetectConfig config = parse(res);
                    convertedResponse.setData(config);
                    convertedResponse.setParseSuccess(config != null);
                } else {
                    // When res is null the concatenation prints "jcpResult = null" and leaves the
                    // success part off.
                    Logger.warn(TAG, "jcpResult = " + res + (res != null ? ",success = " + res.isSuccess() : ""));
                }

                dispatchResponse(callback, convertedResponse);
            }

            private CarDetectConfig parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                CarDetectConfig config = new CarDetectConfig();
                if (!JcpUtils.fillFields(config, CarDetectConfig.class, paramMap)) {
                    Logger.warn(TAG, "parseCarDetectConfig fillData return null ");
                    return null;
                }
                return config;
            }
        });
    }

    public final void setMotionDetectParams(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // setMdmbParams and setMotionDetectConfig are aliases for this method.
        String jcpParam = String.format("mdmbcfg -act set %s", params.toCommandArgs());
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setVgLineTimeStrategy(String value, final ObjectPanelCallback<JcpResult> callback) {
        // Sends the same command as updateVgLineTimeStrategy. setCrossBorderDetectTimeStrategy is
        // an alias for this method.
        String jcpParam = String.format("vgline -act set -timestrategy %s", value);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public void setNightFaceMode(int mode, final ObjectPanelCallback<JcpResult> callback) {
        // Writes into the aeawbblccfg group that getAeAwbBlcConfig lists.
        String jcpParam = String.format("aeawbblccfg -act set -nightfacemode %d", mode);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void getCaVgLineConfig(final ObjectPanelCallback<JCPCrossBorderDetectLinkageInfo> callback) {
        // Identical to getCaVgLineList and getCaVgLineInfo.
        sendRequest("ca2vglinecfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPCrossBorderDetectLinkageInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPCrossBorderDetectLinkageInfo config = parse(res);
                    convertedResponse.setData(config);
                    convertedResponse.setParseSuccess(config != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPCrossBorderDetectLinkageInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPCrossBorderDetectLinkageInfo config = new JCPCrossBorderDetectLinkageInfo();
                if (!JcpUtils.fillFields(config, JCPCrossBorderDetectLinkageInfo.class, paramMap)) {
                    return null;
                }
                return config;
            }
        });
    }

    public final void setCaMotionDetectParams(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // setCaMotionParams and setMotionDetectSound are aliases for this method. setSoundEnabled
        // writes sounden in the same ca2mdcfg group.
        String jcpParam = String.format("ca2mdcfg -act set %s", params.toCommandArgs());
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setMotionDetectMbDesc(String value, final ObjectPanelCallback<JcpResult> callback) {
        // Sends the same command as updateMotionDetectMbDesc. setMdmbDesc and setMdmbDescription
        // are aliases for this method.
        String jcpParam = String.format("mdmbcfg -act set -mbdesc %s", value);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Blocks until the device answers, then returns true only for SUCCESS_CODE. The In, Out and
     * Stop variants differ only in the cmd value: 10, 11 and 12.
     */
    @Override
    public boolean zoomDoublingIn() {
        return requestSync("pelcod20ctrl -type 1 -cmd 10");
    }

    public final void setWhiteLightTime(int time, final ObjectPanelCallback<JcpResult> callback) {
        // setFillLightDelay passes an Integer here. It is unboxed, so a null passed there throws
        // NullPointerException before any command is built.
        String jcpParam = String.format("lightextcfg -act set -whitetime %s", time);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void getVgLineConfig(final ObjectPanelCallback<JCPCrossBorderDetectInfo> callback) {
        // getCrossBorderDetectInfo and setVgLineConfig both call this reader.
        sendRequest("vgline -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPCrossBorderDetectInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPCrossBorderDetectInfo config = parse(res);
                    convertedResponse.setData(config);
                    convertedResponse.setParseSuccess(config != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPCrossBorderDetectInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPCrossBorderDetectInfo config = new JCPCrossBorderDetectInfo();
                if (!JcpUtils.fillFields(config, JCPCrossBorderDetectInfo.class, paramMap)) {
                    return null;
                }
                return config;
            }
        });
    }

    public final void setHumanDetectParams(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // setPeopleDetectConfig is an alias for this method.
        String jcpParam = String.format("humandetectcfg -act set %s", params.toCommandArgs());
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setMotionDetectTimeStrategy(String value, final ObjectPanelCallback<JcpResult> callback) {
        // value is inserted unchanged after -timestrategy.
        String jcpParam = String.format("mdmbcfg -act set -timestrategy %s", value);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    @Override
    public boolean zoomDoublingOut() {
        return requestSync("pelcod20ctrl -type 1 -cmd 11");
    }

    public final void setShineMode(int mode, final ObjectPanelCallback<JcpResult> callback) {
        // mode is formatted with %d. setLightShineMode is an alias for this method.
        String jcpParam = String.format("lightextcfg -act set -shinemode %d", mode);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void getCaVgLineInfo(final ObjectPanelCallback<JCPCrossBorderDetectLinkageInfo> callback) {
        // getCrossBorderDetectLinkageInfo is an alias for this call.
        sendRequest("ca2vglinecfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPCrossBorderDetectLinkageInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPCrossBorderDetectLinkageInfo info = parse(res);
                    convertedResponse.setData(info);
                    convertedResponse.setParseSuccess(info != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPCrossBorderDetectLinkageInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPCrossBorderDetectLinkageInfo info = new JCPCrossBorderDetectLinkageInfo();
                if (!JcpUtils.fillFields(info, JCPCrossBorderDetectLinkageInfo.class, paramMap)) {
                    return null;
                }
                return info;
            }
        });
    }

    public final void setCaHumanDetectParams(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // setCaHumanDetect and setPeopleDetectSound are aliases for this method.
        String jcpParam = String.format("ca2humandetectcfg -act set %s", params.toCommandArgs());
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setHumanDetectMbDesc(@NonNull String value, final ObjectPanelCallback<JcpResult> callback) {
        // value is marked @NonNull and inserted unchanged after -mbdesc.
        String jcpParam = String.format("humandetectcfg -act set -mbdesc %s", value);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    @Override
    public boolean zoomDoublingStop() {
        return requestSync("pelcod20ctrl -type 1 -cmd 12");
    }

    public void setIrTurnOnLux(int lux, final ObjectPanelCallback<JCPInfraredInfo> callback) {
        // Sets irswitchmode to 1 and the turn-on lux in the same command, and the reply is parsed
        // with parseIrConfig.
        String jcpParam = String.format("ircfg -act set -irswitchmode 1 -webturnonlux %s", lux);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPInfraredInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                if (res != null && res.isSuccess()) {
                    // The data is set from the parsed reply, which may be null. parseSuccess is
                    // not set here, so it keeps the copied value, and the caller's onResponse is
                    // called directly.
                    convertedResponse.setData(parseIrConfig(res));
                }
                callback.onResponse(convertedResponse);
            }
        });
    }

    public final void getDeviceVersion(final ObjectPanelCallback<JCPVersionInfo> callback) {
        // getVersion is an alias for this call.
        sendRequest("version -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPVersionInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPVersionInfo deviceSnResponse = parse(res);
                    convertedResponse.setData(deviceSnResponse);
                    convertedResponse.setParseSuccess(deviceSnResponse != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPVersionInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPVersionInfo deviceSnResponse = new JCPVersionInfo();
                if (!JcpUtils.fillFields(deviceSnResponse, JCPVersionInfo.class, paramMap)) {
                    return null;
                }
                return deviceSnResponse;
            }
        });
    }

    public final void setVgRectFromParams(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // Same command as setVgRectParams.
        String jcpParam = String.format("vgrect -act set %s", params.toCommandArgs());

        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void setHumanDetectTimeStrategy(String value, final ObjectPanelCallback<JcpResult> callback) {
        // value is inserted unchanged after -timestrategy.
        String jcpParam = String.format("humandetectcfg -act set -timestrategy %s", value);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * The focal variants use cmd 14 for In, 13 for Out and 15 for Stop, each sent through
     * requestSync.
     */
    @Override
    public boolean zoomFocalIn() {
        return requestSync("pelcod20ctrl -type 1 -cmd 14");
    }

    public final void setLightGrade(int grade, final ObjectPanelCallback<JcpResult> callback) {
        // grade is formatted with %d.
        String jcpParam = String.format("lightextcfg -act set -lightgrade %d", grade);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void getTimeConfig(final ObjectPanelCallback<JCPDeviceTimeInfo> callback) {
        // Maps the timecfg list reply onto JCPDeviceTimeInfo, the group written by setTime,
        // setTimeZone and setTimeZoneAndTime.
        sendRequest("timecfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPDeviceTimeInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPDeviceTimeInfo timeConfig = parse(res);
                    convertedResponse.setData(timeConfig);
                    convertedResponse.setParseSuccess(timeConfig != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPDeviceTimeInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPDeviceTimeInfo timeConfig = new JCPDeviceTimeInfo();
                if (!JcpUtils.fillFields(timeConfig, JCPDeviceTimeInfo.class, paramMap)) {
                    return null;
                }
                return timeConfig;
            }
        });
    }

    public final void setCaVgRectParams(@NonNull CommandParams params, final ObjectPanelCallback<JcpResult> callback) {
        // setCaVgRectFromParams is an alias for this method.
        String jcpParam = String.format("ca2vgrectcfg -act set %s", params.toCommandArgs());

        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void updateMotionDetectMbDesc(String value, final ObjectPanelCallback<JcpResult> callback) {
        // Same command as setMotionDetectMbDesc.
        String jcpParam = String.format("mdmbcfg -act set -mbdesc %s", value);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    @Override
    public boolean zoomFocalOut() {
        return requestSync("pelcod20ctrl -type 1 -cmd 13");
    }

    public final void setHumanDetectLevel(int level, final ObjectPanelCallback<JcpResult> callback) {
        // level is formatted with %d.
        String jcpParam = String.format("humandetectcfg -act set -level %d", level);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public final void getEthConfig(final ObjectPanelCallback<JCPEthConfigInfo> callback) {
        // getEthernetConfig is an alias for this call.
        sendRequest("ethcfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPEthConfigInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPEthConfigInfo ethConfig = parse(res);
                    convertedResponse.setData(ethConfig);
                    convertedResponse.setParseSuccess(ethConfig != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPEthConfigInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPEthConfigInfo ethConfig = new JCPEthConfigInfo();
                if (!JcpUtils.fillFields(ethConfig, JCPEthConfigInfo.class, paramMap)) {
                    return null;
                }
                return ethConfig;
            }
        });
    }

    public final void updateVgLineTimeStrategy(String value, final ObjectPanelCallback<JcpResult> callback) {
        // Same command as setVgLineTimeStrategy.
        String jcpParam = String.format("vgline -act set -timestrategy %s", value);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    @Override
    public boolean zoomFocalStop() {
        return requestSync("pelcod20ctrl -type 1 -cmd 15");
    }

    /**
     * A blocking read of sounden from the ca2mdcfg list. It returns -1 for no reply, a non-success
     * code or a missing value, and otherwise the parsed integer.
     */
    public int getSoundEnabled() {
        PanelResponse resp = requestRaw("ca2mdcfg -act list");
        if (resp != null && resp.getCode() == PanelResponse.SUCCESS_CODE) {
            String val = JcpUtils.getResultValue("sounden", resp.getRawContent());
            if (TextUtils.isEmpty(val)) {
                return -1;
            } else {
                return Integer.valueOf(val);
            }
        }
        return -1;
    }

    public final void setHumanDetectOutdoor(int outdoor, final ObjectPanelCallback<JcpResult> callback) {
        // outdoor is formatted with %d.
        String jcpParam = String.format("humandetectcfg -act set -outdoor %d", outdoor);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    public void getAeAwbBlcConfig(final ObjectPanelCallback<JcoFaceStrengthen> callback) {
        // getAeAwbConfig is an alias for this call.
        sendRequest("aeawbblccfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JcoFaceStrengthen> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JcoFaceStrengthen config = parse(res);
                    convertedResponse.setData(config);
                    convertedResponse.setParseSuccess(config != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JcoFaceStrengthen parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JcoFaceStrengthen config = new JcoFaceStrengthen();
                if (!JcpUtils.fillFields(config, JcoFaceStrengthen.class, paramMap)) {
                    return null;
                }
                return config;
            }
        });
    }

    @Deprecated
    public final void logSysCtrlList() {
        // The reply is only written to the info log; there is no callback, so nothing reaches the
        // caller.
        sendRequest("sysctrl -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                Logger.info(TAG, "onResponse: " + response.getData());
            }
        });
    }

    public final void setHumanDetectScreenEnable(int enable, final ObjectPanelCallback<JcpResult> callback) {
        // enable is formatted with %d.
        String jcpParam = String.format("humandetectcfg -act set -screenenable %d", enable);
        sendRequest(jcpParam, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                callback.onResponse(response);
            }
        });
    }

    @Deprecated
    public final void getIrConfig(final ObjectPanelCallback<JCPInfraredInfo> callback) {
        // Parses with the shared parseIrConfig, unlike the readers that keep a private parse
        // method.
        sendRequest("ircfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPInfraredInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPInfraredInfo irConfig = parseIrConfig(res);
                    convertedResponse.setData(irConfig);
                    convertedResponse.setParseSuccess(irConfig != null);
                }

                dispatchResponse(callback, convertedResponse);
            }
        });
    }

    public final void getLightExtConfig(final ObjectPanelCallback<JCPFillLightInfo> callback) {
        // getLightExt and getLightInfo are aliases for this call.
        sendRequest("lightextcfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPFillLightInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPFillLightInfo config = parseLightExtConfig(res);
                    convertedResponse.setData(config);
                    convertedResponse.setParseSuccess(config != null);
                }

                dispatchResponse(callback, convertedResponse);
            }
        });
    }

    /**
     * Blocking. Here and in sendPelcoCmd1Data50 the 50 goes in -data2, but in the cmd 3 and cmd 4
     * variants it goes in -data1.
     */
    public final boolean sendPelcoCmd2Data50() {
        return requestSync("pelcod20ctrl -type 1 -cmd 2 -data2 50");
    }

    public final void getLightControl(final ObjectPanelCallback<JCPMotionDetectLinkageInfo> callback) {
        // Identical to requestLightControl. getMotionDetectLinkageInfo is an alias for this call.
        sendRequest("ca2mdcfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPMotionDetectLinkageInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPMotionDetectLinkageInfo lightControl = parse(res);
                    convertedResponse.setData(lightControl);
                    convertedResponse.setParseSuccess(lightControl != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPMotionDetectLinkageInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPMotionDetectLinkageInfo lightControl = new JCPMotionDetectLinkageInfo();
                if (!JcpUtils.fillFields(lightControl, JCPMotionDetectLinkageInfo.class, paramMap)) {
                    return null;
                }
                return lightControl;
            }
        });
    }

    public final boolean sendPelcoCmd3Data50() {
        return requestSync("pelcod20ctrl -type 1 -cmd 3 -data1 50");
    }

    public final void getMotionDetectInfo(final ObjectPanelCallback<JCPMotionDetectInfo> callback) {
        // getMdmbConfig is an alias for this call.
        sendRequest("mdmbcfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPMotionDetectInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPMotionDetectInfo info = parse(res);
                    convertedResponse.setData(info);
                    convertedResponse.setParseSuccess(info != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPMotionDetectInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPMotionDetectInfo info = new JCPMotionDetectInfo();
                if (!JcpUtils.fillFields(info, JCPMotionDetectInfo.class, paramMap)) {
                    return null;
                }
                return info;
            }
        });
    }

    public final boolean sendPelcoCmd4Data50() {
        return requestSync("pelcod20ctrl -type 1 -cmd 4 -data1 50");
    }

    public final void requestLightControl(final ObjectPanelCallback<JCPMotionDetectLinkageInfo> callback) {
        // Same command and parsing as getLightControl.
        sendRequest("ca2mdcfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPMotionDetectLinkageInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPMotionDetectLinkageInfo lightControl = parse(res);
                    convertedResponse.setData(lightControl);
                    convertedResponse.setParseSuccess(lightControl != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPMotionDetectLinkageInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPMotionDetectLinkageInfo lightControl = new JCPMotionDetectLinkageInfo();
                if (!JcpUtils.fillFields(lightControl, JCPMotionDetectLinkageInfo.class, paramMap)) {
                    return null;
                }
                return lightControl;
            }
        });
    }

    public final boolean sendPelcoCmd9() {
        // Blocking pelco command with no data field, returning requestSync's result.
        return requestSync("pelcod20ctrl -type 1 -cmd 9");
    }

    public void getTrackerConfig(final ObjectPanelCallback<TrackerConfig> callback) {
        // getXptTracker is an alias for this call.
        sendRequest("xpttracker -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<TrackerConfig> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    TrackerConfig config = parse(res);
                    convertedResponse.setData(config);
                    convertedResponse.setParseSuccess(config != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private TrackerConfig parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                TrackerConfig config = new TrackerConfig();
                if (!JcpUtils.fillFields(config, TrackerConfig.class, paramMap)) {
                    return null;
                }
                return config;
            }
        });
    }

    public final boolean sendPelcoCmd1Data50() {
        // Blocking, with the 50 in -data2.
        return requestSync("pelcod20ctrl -type 1 -cmd 1 -data2 50");
    }

    /**
     * 获取 OSD 名称；设备返回 "dev isn't exist!" 时标记为不支持
     */
    /**
     * The device's capability list ("devappopt -act list") as the raw reply text.
     */
    public void getJcpDevappopt(final ObjectPanelCallback<String> callback) {
        sendRequest("devappopt -act list", callback);
    }

    public void getOsdName(final ObjectPanelCallback<OsdNameConfig> callback) {
        // Reads the same osdcfg list as getOsdConfig but keeps only the name and whether the
        // feature is supported.
        sendRequest("osdcfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<OsdNameConfig> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // parseSuccess starts true and becomes false only if parse returns null.
                boolean parseSuccess = true;
                if (res != null) {
                    OsdNameConfig config = parse(res);
                    convertedResponse.setData(config);
                    if (config == null) {
                        parseSuccess = false;
                    }
                } else {
                    // A missing JcpResult is treated as a supported feature with no name and is
                    // still reported as parseSuccess true.
                    OsdNameConfig config = new OsdNameConfig();
                    config.setSupported(true);
                    convertedResponse.setData(config);
                }
                convertedResponse.setParseSuccess(parseSuccess);

                dispatchResponse(callback, convertedResponse);
            }

            private OsdNameConfig parse(JcpResult result) {
                OsdNameConfig config = new OsdNameConfig();
                // A successful reply reads only the name key; if that key is absent the name stays
                // null.
                if (result.isSuccess()) {
                    config.setName(result.toParamMap().get("name"));
                } else {
                    String data = result.getData();
                    // A failed reply whose text contains "dev isn't exist!" marks the feature as
                    // unsupported. Any other failure falls through and is reported as supported
                    // with no name.
                    if (!TextUtils.isEmpty(data) && data.contains("dev isn't exist!")) {
                        config.setSupported(false);
                        return config;
                    }
                }
                config.setSupported(true);
                return config;
            }
        });
    }

    public void getOsdConfig(final ObjectPanelCallback<OsdConfig> callback) {
        sendRequest("osdcfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<OsdConfig> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null) {
                    // Unlike the other readers, the reply is parsed even when the JCP result
                    // reports failure, so parseSuccess reflects only whether fillFields succeeded.
                    OsdConfig osdConfig = parse(res);
                    convertedResponse.setData(osdConfig);
                    convertedResponse.setParseSuccess(osdConfig != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private OsdConfig parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                OsdConfig osdConfig = new OsdConfig();
                if (!JcpUtils.fillFields(osdConfig, OsdConfig.class, paramMap)) {
                    return null;
                }
                return osdConfig;
            }
        });
    }

    public final void getHumanDetectConfig(final ObjectPanelCallback<JCPPeopleDetectInfo> callback) {
        // getHumanDetect and getPeopleDetectInfo are aliases for this call.
        sendRequest("humandetectcfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPPeopleDetectInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPPeopleDetectInfo config = parse(res);
                    convertedResponse.setData(config);
                    convertedResponse.setParseSuccess(config != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPPeopleDetectInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPPeopleDetectInfo config = new JCPPeopleDetectInfo();
                if (!JcpUtils.fillFields(config, JCPPeopleDetectInfo.class, paramMap)) {
                    return null;
                }
                return config;
            }
        });
    }

    public final void getCaHumanDetectConfig(final ObjectPanelCallback<JCPPeopleDetectLinkageInfo> callback) {
        // getCaHumanDetect and getPeopleDetectLinkageInfo are aliases for this call.
        sendRequest("ca2humandetectcfg -act list", new ResultCommand() {
            @Override
            public boolean isParsed() {
                return false;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPPeopleDetectLinkageInfo> convertedResponse = new PanelObjectResponse<>();
                convertedResponse.copyFrom(response);
                JcpResult res = response.getData();
                // 解析数据
                if (res != null && res.isSuccess()) {
                    JCPPeopleDetectLinkageInfo config = parse(res);
                    convertedResponse.setData(config);
                    convertedResponse.setParseSuccess(config != null);
                }

                dispatchResponse(callback, convertedResponse);
            }

            private JCPPeopleDetectLinkageInfo parse(JcpResult result) {
                Map<String, String> paramMap = result.toParamMap();
                JCPPeopleDetectLinkageInfo config = new JCPPeopleDetectLinkageInfo();
                if (!JcpUtils.fillFields(config, JCPPeopleDetectLinkageInfo.class, paramMap)) {
                    return null;
                }
                return config;
            }
        });
    }

    // ---- The names the settings screens call the commands above by. ----

    public void getAeAwbConfig(ObjectPanelCallback<JcoFaceStrengthen> callback) {
        // Every alias below only forwards its arguments. Changing the target method changes every
        // screen that uses the alias.
        getAeAwbBlcConfig(callback);
    }

    public void getAlarmAudioConfig(ObjectPanelCallback<JCPAlarmSoundInfo> callback) {
        getAlarmAudio(callback);
    }

    public void getAreaDetectConfig(ObjectPanelCallback<JCPAreaDetectInfo> callback) {
        getVgRectList(callback);
    }

    public void getAreaDetectInfo(ObjectPanelCallback<JCPAreaDetectInfo> callback) {
        getVgRectList(callback);
    }

    public void getAreaDetectLinkageInfo(ObjectPanelCallback<JCPAreaDetectLinkageInfo> callback) {
        getCaVgRectConfig(callback);
    }

    public void getCaVgRectList(ObjectPanelCallback<JCPAreaDetectLinkageInfo> callback) {
        getCaVgRectConfig(callback);
    }

    public void getAudioOut(ObjectPanelCallback<AudioIoConfig> callback) {
        getAudioOutConfig(callback);
    }

    public void getCaHumanDetect(ObjectPanelCallback<JCPPeopleDetectLinkageInfo> callback) {
        getCaHumanDetectConfig(callback);
    }

    public void getPeopleDetectLinkageInfo(ObjectPanelCallback<JCPPeopleDetectLinkageInfo> callback) {
        getCaHumanDetectConfig(callback);
    }

    public void getCarDetect(ObjectPanelCallback<CarDetectConfig> callback) {
        getCarDetectConfig(callback);
    }

    public void getCarDetectInfo(ObjectPanelCallback<CarDetectConfig> callback) {
        getCarDetectConfig(callback);
    }

    public void getObjectDetect(ObjectPanelCallback<CarDetectConfig> callback) {
        getCarDetectConfig(callback);
    }

    public void getCrossBorderDetectInfo(ObjectPanelCallback<JCPCrossBorderDetectInfo> callback) {
        getVgLineConfig(callback);
    }

    public void setVgLineConfig(ObjectPanelCallback<JCPCrossBorderDetectInfo> callback) {
        getVgLineConfig(callback);
    }

    public void getCrossBorderDetectLinkageInfo(ObjectPanelCallback<JCPCrossBorderDetectLinkageInfo> callback) {
        getCaVgLineInfo(callback);
    }

    public void getEthernetConfig(ObjectPanelCallback<JCPEthConfigInfo> callback) {
        getEthConfig(callback);
    }

    public void getHumanDetect(ObjectPanelCallback<JCPPeopleDetectInfo> callback) {
        getHumanDetectConfig(callback);
    }

    public void getPeopleDetectInfo(ObjectPanelCallback<JCPPeopleDetectInfo> callback) {
        getHumanDetectConfig(callback);
    }

    public void getLightExt(ObjectPanelCallback<JCPFillLightInfo> callback) {
        getLightExtConfig(callback);
    }

    public void getLightInfo(ObjectPanelCallback<JCPFillLightInfo> callback) {
        getLightExtConfig(callback);
    }

    public void getMdmbConfig(ObjectPanelCallback<JCPMotionDetectInfo> callback) {
        getMotionDetectInfo(callback);
    }

    public void getMotionDetectLinkageInfo(ObjectPanelCallback<JCPMotionDetectLinkageInfo> callback) {
        getLightControl(callback);
    }

    public void getPetDetectInfo(ObjectPanelCallback<CarDetectAlarmInfo> callback) {
        getCarDetectAlarmInfo(callback);
    }

    public void getVgLineList(ObjectPanelCallback<CarDetectAlarmInfo> callback) {
        getCarDetectAlarmInfo(callback);
    }

    public void getSysCtrlApp(ObjectPanelCallback<JCPSystemCtrlAppInfo> callback) {
        getIpAddress(callback);
    }

    public void getVersion(ObjectPanelCallback<JCPVersionInfo> callback) {
        getDeviceVersion(callback);
    }

    public void getViConfig(ObjectPanelCallback<JCPVideoConfigInfo> callback) {
        getImageSettingResponse(callback);
    }

    public void getXptTracker(ObjectPanelCallback<TrackerConfig> callback) {
        getTrackerConfig(callback);
    }

    public void reboot(ResultCommand callback) {
        // reboot sends sysctrl cmd 0 and restoreFactory sends cmd 2, and both forward the caller's
        // ResultCommand.
        sendSysCtrlCmd0(callback);
    }

    public void restoreFactory(ResultCommand callback) {
        setSysCtrlCmd2(callback);
    }

    public void setAreaDetectConfig(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setVgRectParams(value, callback);
    }

    public void setAreaDetectSound(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setVgRectParamsCa(value, callback);
    }

    public void setAreaDetectTimeStrategy(String value, ObjectPanelCallback<JcpResult> callback) {
        setVgRectTimeStrategy(value, callback);
    }

    public void setCaHumanDetect(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setCaHumanDetectParams(value, callback);
    }

    public void setCaMotionParams(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setCaMotionDetectParams(value, callback);
    }

    public void setCaVgLine(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setCaVgLineParams(value, callback);
    }

    public void setCaVgRect(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setCaVgRectConfig(value, callback);
    }

    public void setCaVgRectFromParams(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setCaVgRectParams(value, callback);
    }

    public void setCarDetectConfig(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setObjectDetect(value, callback);
    }

    public void setCarDetectTimeStrategy(String value, ObjectPanelCallback<JcpResult> callback) {
        setObjectDetectTimeStrategy(value, callback);
    }

    public void setPetDetectTimeStrategy(String value, ObjectPanelCallback<JcpResult> callback) {
        setObjectDetectTimeStrategy(value, callback);
    }

    public void setCrossBorderDetectConfig(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setVgLineParams(value, callback);
    }

    public void setCrossBorderDetectSound(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setCaVgLineParams(value, callback);
    }

    public void setCrossBorderDetectTimeStrategy(String value, ObjectPanelCallback<JcpResult> callback) {
        setVgLineTimeStrategy(value, callback);
    }

    public void setLightAutoLighten(int value, ObjectPanelCallback<JcpResult> callback) {
        setAutoLightEnable(value, callback);
    }

    public void setLightExt(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setLightExtParams(value, callback);
    }

    public void setLightShineMode(int value, ObjectPanelCallback<JcpResult> callback) {
        setShineMode(value, callback);
    }

    public void setMdmbDesc(String value, ObjectPanelCallback<JcpResult> callback) {
        setMotionDetectMbDesc(value, callback);
    }

    public void setMdmbDescription(String value, ObjectPanelCallback<JcpResult> callback) {
        setMotionDetectMbDesc(value, callback);
    }

    public void setMdmbParams(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setMotionDetectParams(value, callback);
    }

    public void setMotionDetectConfig(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setMotionDetectParams(value, callback);
    }

    public void setMotionDetectSound(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setCaMotionDetectParams(value, callback);
    }

    public void setPeopleDetectConfig(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setHumanDetectParams(value, callback);
    }

    public void setPeopleDetectSound(CommandParams value, ObjectPanelCallback<JcpResult> callback) {
        setCaHumanDetectParams(value, callback);
    }

    public void setUserPassword(String value, ObjectPanelCallback<JcpResult> callback) {
        setAdminPassword(value, callback);
    }

    public void setFillLightDelay(Integer time, ObjectPanelCallback<JcpResult> callback) {
        // time is unboxed when it is passed on.
        setWhiteLightTime(time, callback);
    }

    /** Text of the last failed request, for logs. */
    public String getDeviceInfo() {
        return getLastError();
    }

    /** The alarm sound settings as the raw JCP reply. */
    public void getAlarmAudio(ResultCommand callback) {
        // Overload of getAlarmAudio: the caller's ResultCommand receives the unconverted reply,
        // while the other overload maps it onto JCPAlarmSoundInfo.
        sendRequest("alarmaudio -act list", callback);
    }
}
