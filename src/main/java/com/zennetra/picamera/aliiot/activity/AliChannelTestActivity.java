/*
 * Exercises the Aliyun MobileChannel for one device, which arrives as a JSON string in the
 * launching Intent. onCreate registers a downstream-message listener and a connection-state
 * listener, then decodes the device. onStart subscribes to three thing topics and onStop
 * unsubscribes them, so subscriptions exist only while the screen is visible; onDestroy
 * unregisters both listeners. Every channel callback only writes to the log. The alarm button
 * builds a device controller from the decoded product key and IoT id and sends an alarm-switch
 * command.
 */
package com.zennetra.picamera.aliiot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.JsonUtils;

/**
 * 阿里云物联网平台MobileChannel测试类
 */
public class AliChannelTestActivity extends BaseActivity {

    private static final String TAG = AliChannelTestActivity.class.getSimpleName();

    /**
     * Topic constants pass unchanged through toTopic; the same three appear in onStart and onStop,
     * so each subscription is paired with a removal.
     */
    private static final String PROPERTIES_TOPIC = "/thing/properties";
    private static final String EVENTS_TOPIC = "/thing/events";
    private static final String STATUS_TOPIC = "/thing/status";

    /**
     * Intent extra key shared by launch, which writes the device as a JSON string, and getData,
     * which reads it back.
     */
    private static final String EXTRA_DEVICE_INFO = "extra_device_info";

    private DeviceInfo2 deviceInfo = null;

    /**
     * Kept as fields so that onDestroy can unregister the same instances that initChannelListeners
     * registered.
     */
    private IMobileDownstreamListener mIMobileDownstreamListener = null;
    private IMobileConnectListener mIMobileConnectListener = null;

    /**
     * Serialises the device to JSON because the Intent carries it as a plain string extra.
     */
    public static void launch(Context context, DeviceInfo2 deviceInfo) {

        String deviceInfoString = JsonUtils.getInstance().toJson(deviceInfo);

        Intent intent = new Intent(context, AliChannelTestActivity.class);

        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfoString);

        context.startActivity(intent);
    }

    /**
     * Returns the action as it is, so the topic used is exactly the constant, e.g.
     * "/thing/status".
     */
    private String toTopic(String action) {

        return action;
    }

    @Override
    protected void getData() {
        super.getData();

        Intent intent = getIntent();
        String deviceInfoString = intent.getStringExtra(EXTRA_DEVICE_INFO);

        // deviceInfo is set only here, and alarmSwitchOnClick reads its product key and IoT id
        // from it, so the button depends on the extra having been present.
        this.deviceInfo = (DeviceInfo2) JsonUtils.getInstance().fromJson(deviceInfoString);
    }

    @Override
    protected void initUI() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ali_mobile_channel_test);

        // Listeners are registered before the device is decoded and before onStart subscribes, so
        // messages on the new subscriptions already have a receiver.
        initChannelListeners();

        getData();
    }

    @Override
    public void onStart() {
        super.onStart();


        subscribe(toTopic(STATUS_TOPIC));
        subscribe(toTopic(PROPERTIES_TOPIC));
        subscribe(toTopic(EVENTS_TOPIC));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes each topic subscribed in onStart, giving one subscribe/unsubscribe pair per
        // visible period.
        unsubscribe(toTopic(STATUS_TOPIC));
        unsubscribe(toTopic(PROPERTIES_TOPIC));
        unsubscribe(toTopic(EVENTS_TOPIC));
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that the channel stops calling back into this
        // finished activity.
        MobileChannel.getInstance().unRegisterDownstreamListener(mIMobileDownstreamListener);
        MobileChannel.getInstance().unRegisterConnectListener(mIMobileConnectListener);

        super.onDestroy();
    }

    private void subscribe(String topic) {

        // Result callback for one subscription. Both outcomes only log the topic, and the error
        // object is not read.
        IMobileSubscrbieListener listener = new IMobileSubscrbieListener() {
            @Override
            public boolean needUISafety() {
                return false;
            }
            @Override
            public void onFailed(String s, AError aError) {
                Logger.d(TAG, "onFailed, topic = " + s);
            }

            @Override
            public void onSuccess(String s) {
                Logger.d(TAG, "onSuccess, topic = " + s);
            }
        };
        MobileChannel.getInstance().subscrbie(topic, listener);
    }

    private void unsubscribe(String topic) {

        // A fresh listener of the same shape reports the unsubscribe result; it is a different
        // instance from the one passed in subscribe.
        IMobileSubscrbieListener listener = new IMobileSubscrbieListener() {
            @Override
            public boolean needUISafety() {
                return false;
            }

            @Override
            public void onFailed(String s, AError aError) {
                Logger.d(TAG, "onFailed, topic = " + s);
            }

            @Override
            public void onSuccess(String s) {
                Logger.d(TAG, "onSuccess, topic = " + s);
            }
        };
        MobileChannel.getInstance().unSubscrbie(topic, listener);
    }


    private void initChannelListeners() {

        mIMobileDownstreamListener = new IMobileDownstreamListener() {
            /**
             * 通道消息回调
             * @param topic 通道主题
             * @param message 下发的通道消息
             */
            @Override
            public void onCommand(String topic, String message) {
                Logger.d(TAG, "initChannelListener onCommand Topic method: " + topic + ", data --> " + message);
            }

            @Override
            public boolean shouldHandle(String topic) {
                Logger.d(TAG, "initChannelListener shouldHandle method: " + topic);
                // Returning true for every topic routes all downstream messages to onCommand,
                // which only logs them.
                return true;
            }

        };

        //注册下行通道回调
        MobileChannel.getInstance().registerDownstreamListener(true, mIMobileDownstreamListener);

        //注册连接状态监听器
        mIMobileConnectListener = new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState mobileConnectState) {
                Logger.d(TAG, "initChannelListener onConnectStateChange，state: " + mobileConnectState);

            }
        };
        MobileChannel.getInstance().registerConnectListener(true, mIMobileConnectListener);
    }

    /**
     * Wired from the layout's onClick, this always sends setAlarmSwitch(false). The cast requires
     * the factory to return a DeviceProperties for this product key; otherwise a
     * ClassCastException is thrown.
     */
    public void alarmSwitchOnClick(View view) {

        DeviceProperties device = (DeviceProperties) IotDeviceFactory.createDevice(this.deviceInfo.getProductKey(), this.deviceInfo.getIotId());
        device.setAlarmSwitch(false, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.d(TAG, "response --> " + response.toString());
            }

            @Override
            public boolean isSuccessOnly() {
                return false;
            }
        });
    }
}
