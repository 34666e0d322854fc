/*
 * Models a network video recorder as an IotDevice. Most operations build a text command and pass
 * it to the inherited sendCommand. Setters and actions forward the caller's ResultCommand
 * unchanged. The list operations wrap the caller's typed callback in an anonymous ResultCommand:
 * it copies the raw response and, when the JcpResult reports success, fills a bean from its
 * parameter map through JcpUtils.fillFields. getChannelInfo works differently: it sends a JSON
 * PanelRequest, blocks on a BlockingValue until its callback stores the response, and then parses
 * the raw content into a ChannelListBean.
 */
package com.zennetra.picamera.iotdevice.nvr;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.data.NvrPropertyValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.BlockingValue;
import com.zennetra.picamera.iotdevice.DeviceStateBase;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.PanelRequest;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.config.ConfigMapper;
import com.zennetra.picamera.jcp.bean.nvr.AutoRebootConfig;
import com.zennetra.picamera.jco.bean.nvr.JCPDeviceInfo;
import com.zennetra.picamera.jco.bean.nvr.JCPOtaInfoConfig;
import com.zennetra.picamera.jco.bean.nvr.JCPDiskInfo;
import com.zennetra.picamera.jco.bean.nvr.JCPTimeConfig;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.JcpUtils;
import com.zennetra.picamera.command.ResultCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The property asset named here is a different file from the capacity asset that loadDefaultConfig
 * reads through getCapacityAssetPath.
 */
@DefaultProperty(asset = "predict_property/common_nvr.json")
public class NvrIotDevice extends IotDevice {
    private static final String TAG = "NVRIOTDevice";

    public NvrIotDevice(String iotId, String productKey) {
        super(iotId, productKey);
    }


    @Override
    protected BasePropertyValue createProtocol() {
        return new NvrPropertyValue();
    }

    @Override
    public DeviceStateBase loadDefaultConfig() {
        // The config is created before the asset is read, so an IOException still returns a usable
        // object, just without the asset's properties.
        DeviceStateBase config = new NvrDeviceCapacityV2(iotId);
        InputStreamReader reader = null;
        try {
            Context context = App.getInstance().getApplicationContext();
            InputStream input = context.getAssets().open(getCapacityAssetPath());
            reader = new InputStreamReader(input);
            // The asset must hold one top-level JSON object. Each value is read with getAsString,
            // so a nested object value throws. Neither that nor a Gson parse error is an
            // IOException, so the catch below does not handle them.
            JsonElement element = new JsonParser().parse(reader);
            Map<String, String> map = new ArrayMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
            config.setProperties(ConfigMapper.mapProperties(map));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream. The reader is still null when
            // opening the asset failed, and closeQuietly accepts null.
            IOUtils.closeQuietly(reader);
        }
        return config;
    }

    @Override
    public DeviceStateBase createConfig() {
        // Unlike loadDefaultConfig, this returns a capacity object with no properties loaded from
        // the asset.
        return new NvrDeviceCapacityV2(iotId);
    }

    @Override
    public String getCapacityAssetPath() {
        return "predict_capacity/nvr_default_capacity.json";
    }


    /**
     * reboot
     *
     * @param callback result should processing with Jcp result
     */
    public void reboot(ResultCommand callback) {
        String command = "power -cmd 1";
        sendCommand(command, callback);
    }

    /**
     * disk count
     *
     * @param callback result should processing with Jcp result
     */
    public void listDiskCount(ResultCommand callback) {
        String command = "diskcount -act list";

        sendCommand(command, callback);
    }


    /**
     * disk info
     *
     * @param callback result should processing with Jcp result
     */
    public void getDiskInfo(String index, ObjectPanelCallback<JCPDiskInfo> callback) {
        // The index is inserted exactly as given; for example "0" yields "diskinfo -act list
        // -index 0".
        String command = String.format("diskinfo -act list -index %s", index);

        // This wrapper adapts the raw JcpResult response to a JCPDiskInfo response. The list
        // methods below follow the same pattern for their own bean types.
        sendCommand(command, new ResultCommand() {
            private JCPDiskInfo parseDiskInfo(JcpResult jcpResult) {
                Map<String, String> params = jcpResult.toParamMap();
                JCPDiskInfo t = new JCPDiskInfo();
                boolean success = JcpUtils.fillFields(t, JCPDiskInfo.class, params);
                // A failed fillFields gives null, which the caller then sees as a response with
                // parse success false.
                if (!success)
                    return null;
                return t;
            }


            @Override
            public void onResponse(@NonNull PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPDiskInfo> clone = new PanelObjectResponse<>();
                // The typed response starts from the raw one, so the caller still gets a response
                // when the command failed. In that case data stays unset and parse success is
                // never set here.
                clone.copyFrom(response);
                JcpResult jcpResult = response.getData();
                Logger.log(TAG, "onResponse: jcpResult isSuccess = "
                        + (jcpResult != null && jcpResult.isSuccess()));
                // Parsing is attempted only for a non-null, successful JcpResult. Otherwise the
                // copied response is passed on as it is.
                if (jcpResult != null && jcpResult.isSuccess()) {
                    JCPDiskInfo data = parseDiskInfo(jcpResult);
                    clone.setParseSuccess(data != null);
                    clone.setData(data);

                }
                // The caller's callback runs once for each raw response, whether or not parsing
                // happened or succeeded.
                callback.onResponse(clone);

            }

            @Override
            public boolean isParsed() {
                // Forwarded so that the wrapper reports the same isParsed value as the caller's
                // callback.
                return callback.isParsed();
            }
        });
    }

    /**
     * disk format
     *
     * @param index    index of disk
     * @param callback result should processing with Jcp result
     */
    public void formatDisk(String index, ResultCommand callback) {
        // As with getDiskInfo, the index goes into the command as given.
        String command = String.format("diskformat -act list -index %s", index);
        sendCommand(command, callback);
    }

    /**
     * on off
     *
     * @param enable   on or off
     * @param callback
     */
    public void setAutoRebootEnabled(boolean enable, ResultCommand callback) {

        // A boolean becomes 1 or 0; enable true gives "autoreboot -act set -enable 1".
        String command = String.format(Locale.getDefault(), "autoreboot -act set -enable %d",
                enable ? 1 : 0);
        sendCommand(command, callback);
    }

    /**
     * auto reboot information
     *
     * @param callback result should processing with Jcp result
     */
    public void listAutoReboot(ObjectPanelCallback<AutoRebootConfig> callback) {

        String command = "autoreboot -act list";
        // Same wrapper pattern as getDiskInfo, producing an AutoRebootConfig.
        sendCommand(command, new ResultCommand() {
            private AutoRebootConfig parseAutoRebootConfig(JcpResult jcpResult) {
                Map<String, String> params = jcpResult.toParamMap();
                AutoRebootConfig t = new AutoRebootConfig();
                boolean success = JcpUtils.fillFields(t, AutoRebootConfig.class, params);
                if (!success)
                    return null;
                return t;
            }

            @Override
            public void onResponse(@NonNull PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<AutoRebootConfig> clone = new PanelObjectResponse<>();
                clone.copyFrom(response);
                JcpResult jcpResult = response.getData();
                if (jcpResult != null && jcpResult.isSuccess()) {
                    AutoRebootConfig data = parseAutoRebootConfig(jcpResult);
                    clone.setParseSuccess(data != null);
                    clone.setData(data);

                }
                callback.onResponse(clone);
            }

            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }
        });
    }

    public void listOtaInfo(ObjectPanelCallback<JCPOtaInfoConfig> callback) {

        String command = "otainfocfg -act list";
        // Same wrapper pattern, producing a JCPOtaInfoConfig; here data is set before the
        // parse-success flag.
        sendCommand(command, new ResultCommand() {
            private JCPOtaInfoConfig parseOtaInfo(JcpResult jcpResult) {
                Map<String, String> params = jcpResult.toParamMap();
                JCPOtaInfoConfig t = new JCPOtaInfoConfig();
                boolean success = JcpUtils.fillFields(t, JCPOtaInfoConfig.class, params);
                if (!success)
                    return null;
                return t;
            }

            @Override
            public void onResponse(@NonNull PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPOtaInfoConfig> clone = new PanelObjectResponse<>();
                clone.copyFrom(response);
                JcpResult jcpResult = response.getData();
                if (jcpResult != null && jcpResult.isSuccess()) {
                    JCPOtaInfoConfig data = parseOtaInfo(jcpResult);
                    clone.setData(data);
                    clone.setParseSuccess(data != null);
                }
                callback.onResponse(clone);
            }

            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }
        });
    }

    /**
     * ota ugrade url
     *
     * @param callback result should processing with Jcp result
     */
    public void setOtaUpgradeUrl(String url, ResultCommand callback) {
        // The URL is placed into the command string as given, with no quoting.
        String command = String.format("otaUpgradeUrl -act set -url %s", url);
        sendCommand(command, callback);
    }


    /**
     * {@code timecfg -act list }
     *
     * @param callback result should processing with Jcp result
     */
    public void listTimeConfig(ObjectPanelCallback<JCPTimeConfig> callback) {
        String command = "timecfg -act list";
        // Same wrapper pattern, producing a JCPTimeConfig; getTimeConfig reaches this method too.
        sendCommand(command, new ResultCommand() {
            private JCPTimeConfig parseTimeConfig(JcpResult jcpResult) {
                Map<String, String> params = jcpResult.toParamMap();
                JCPTimeConfig t = new JCPTimeConfig();
                boolean success = JcpUtils.fillFields(t, JCPTimeConfig.class, params);
                if (!success)
                    return null;
                return t;
            }


            @Override
            public void onResponse(@NonNull PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPTimeConfig> clone = new PanelObjectResponse<>();
                clone.copyFrom(response);
                JcpResult jcpResult = response.getData();
                if (jcpResult != null && jcpResult.isSuccess()) {
                    JCPTimeConfig data = parseTimeConfig(jcpResult);
                    clone.setParseSuccess(data != null);
                    clone.setData(data);
                }
                callback.onResponse(clone);

            }

            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }
        });
    }


    /**
     * set time zone and epoch seconds of this device
     *
     * @param tz
     * @param epochSeconds
     * @param callback
     */
    public void setTimeZoneAndEpoch(int tz, long epochSeconds, ResultCommand callback) {
        // Both values go into one command; for example tz 8 and epochSeconds 1000 give "timecfg
        // -act set -tz 8 -epoch_secs 1000".
        String command =
                String.format(Locale.getDefault(), "timecfg -act set -tz %d -epoch_secs %d", tz, epochSeconds);
        sendCommand(command, callback);
    }

    /**
     * set time zone of this device
     *
     * @param tz
     * @param callback
     */
    public void setTimeZone(int tz, ResultCommand callback) {
        // Only -tz is sent, so the command carries no epoch value.
        String command =
                String.format(Locale.getDefault(), "timecfg -act set -tz %d", tz);
        sendCommand(command, callback);
    }

    /**
     * set epoch seconds of this device
     *
     * @param epochSeconds
     * @param callback
     */
    public void setEpochSeconds(long epochSeconds, ResultCommand callback) {
        // Only -epoch_secs is sent, so the command carries no time zone.
        String command =
                String.format(Locale.getDefault(), "timecfg -act set -epoch_secs %d", epochSeconds);
        sendCommand(command, callback);
    }


    /**
     * {@code device_info -act list }
     *
     * @param callback result should processing with Jcp result
     */
    public void listDeviceInfo(ObjectPanelCallback<JCPDeviceInfo> callback) {
        String command = "device_info -act list";
        // Same wrapper pattern, producing a JCPDeviceInfo.
        sendCommand(command, new ResultCommand() {
            private JCPDeviceInfo parseDeviceInfo(JcpResult jcpResult) {
                Map<String, String> params = jcpResult.toParamMap();
                JCPDeviceInfo t = new JCPDeviceInfo();
                boolean success = JcpUtils.fillFields(t, JCPDeviceInfo.class, params);
                if (!success)
                    return null;
                return t;
            }


            @Override
            public void onResponse(@NonNull PanelObjectResponse<JcpResult> response) {
                PanelObjectResponse<JCPDeviceInfo> clone = new PanelObjectResponse<>();
                clone.copyFrom(response);
                JcpResult jcpResult = response.getData();
                if (jcpResult != null && jcpResult.isSuccess()) {
                    JCPDeviceInfo data = parseDeviceInfo(jcpResult);
                    clone.setData(data);
                    clone.setParseSuccess(data != null);
                }
                callback.onResponse(clone);

            }

            @Override
            public boolean isParsed() {
                return callback.isParsed();
            }
        });
    }

    /**
     * factory reset
     *
     * @param callback result should processing with Jcp result
     */
    public void factoryReset(ResultCommand callback) {
        String command = "do_factory_def -cmd 64";
        sendCommand(command, callback);
    }

    public void setAutoRebootSchedule(int day, int hour, ResultCommand callback) {
        // The int arguments are formatted through %s, so day 3 and hour 4 give "autoreboot -act
        // set -day 3 -hour 4". No range check is made.
        String command = String.format("autoreboot -act set -day %s -hour %s", day, hour);
        sendCommand(command, callback);
    }

    /**
     * The returned ApiResponse first takes the code and messages of the panel response. Its
     * success flag and data are set only when a ChannelList is parsed from the raw content.
     */
    public ApiResponse<ChannelListBean> getChannelInfo() {
        // synchronous request: blocks until the panel response arrives
        final BlockingValue<PanelResponse> blockingValue = new BlockingValue<>();
        PanelRequest request = new PanelRequest();
        request.setIotId(iotId);
        request.setIdentifier("ChannelInfo");
        // The request is serialized to JSON and sent as the command string. The waiting code below
        // resumes only through deliverResult, and isSuccessOnly returns false.
        sendCommand(request.toJson(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return false;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.log(TAG, "onResponse: " + response.toString());

                if (PanelResponse.SUCCESS_CODE == response.getCode()) {
                    Logger.log(TAG, "content --> " + response.getRawContent());
                }

                // The value is stored before the ready flag is set and waiters are signalled, so a
                // woken thread finds the response already in place.
                blockingValue.setValue(response);
                blockingValue.setReady(true);
                blockingValue.signalAll();

            }
        });
        // Checking first means no wait happens if the callback already ran, for example inside
        // sendCommand itself. await is used only while no value has arrived.
        PanelResponse panelResponse = blockingValue.getValue();
        if (panelResponse == null) {
            blockingValue.await();
        }
        panelResponse = blockingValue.getValue();

        ApiResponse<ChannelListBean> resp = new ApiResponse<>();
        resp.setCode(panelResponse.getCode());
        resp.setLocalizedMsg(panelResponse.getLocalizedMsg());
        resp.setMessage(panelResponse.getMessage());

        // With empty raw content the result keeps the panel's code and messages and is not marked
        // successful.
        if (TextUtils.isEmpty(panelResponse.getRawContent())) {
            return resp;
        }

        try {
            JsonElement element = new JsonParser().parse(panelResponse.getRawContent());
            if (!element.isJsonObject()) {
                return resp;
            }
            JsonObject root = element.getAsJsonObject();
            // The default of -1 means a missing or non-numeric "code" is treated as a failure by
            // the check below.
            int code = -1;
            JsonElement temp = root.get("code");
            if (temp != null && temp.isJsonPrimitive() && temp.getAsJsonPrimitive().isNumber()) {
                code = temp.getAsInt();
                resp.setCode(code);
            }

            // Any code other than 200 ends parsing. A string "localizedMsg" in the body replaces
            // the panel's localized message; otherwise the panel's message stays.
            if (200 != code) {
                JsonElement tempMsg = root.get("localizedMsg");
                if (tempMsg != null && tempMsg.isJsonPrimitive() && tempMsg.getAsJsonPrimitive().isString()) {
                    resp.setLocalizedMsg(tempMsg.getAsString());
                }
                return resp;
            }
            // The body must have a "data" object that contains a "ChannelList" key; otherwise the
            // result is returned without success.
            JsonElement data = root.get("data");
            if (data == null || !data.isJsonObject()) {
                return resp;
            }
            JsonObject dataObj = data.getAsJsonObject();

            if (!dataObj.has("ChannelList")) {
                return resp;
            }

            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .create();

            // The whole data object is mapped, not just the ChannelList value, so the bean's
            // fields match the keys of the data object.
            ChannelListBean channel = gson.fromJson(dataObj, ChannelListBean.class);

            // A "ChannelList" whose value is JSON null gives a null list, so the result stays
            // unsuccessful even though the key is present.
            if (channel != null && channel.getChannelList() != null) {
                resp.setSuccess(true);
                resp.setData(channel);

            }

        } catch (JsonSyntaxException e) {
            // When fromJson throws, the code 200 from the body has already been set, but success
            // stays false and no data is attached.
            e.printStackTrace();
        }

        return resp;
    }

    public void getTimeConfig(ObjectPanelCallback<JCPTimeConfig> callback) {
        // Delegates directly, so it behaves exactly like listTimeConfig.
        listTimeConfig(callback);
    }
}
