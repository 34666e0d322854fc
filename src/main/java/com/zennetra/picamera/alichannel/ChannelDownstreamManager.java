/*
 * A process-wide singleton that, once init registers it with MobileChannel, receives downstream
 * messages and logs each topic and payload. onCommand routes two exact topic strings, one for
 * property changes and one for device online and offline status, to handlers that at present only
 * log. release removes the registration. Connection-state callbacks are logged as well.
 */
package com.zennetra.picamera.alichannel;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.sky.clientcommon.MLog;

public class ChannelDownstreamManager implements IMobileDownstreamListener, IMobileConnectListener {
    private static final String TAG = "ChannelDownstreamManager";
    private static ChannelDownstreamManager mInstance;

    /**
     * 获取单例
     */
    public static ChannelDownstreamManager getInstance() {
        // Double-checked locking: the outer test avoids locking once the instance exists, and the
        // inner test stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (ChannelDownstreamManager.class) {
                if (mInstance == null) {
                    mInstance = new ChannelDownstreamManager();
                }
            }
        }
        return mInstance;
    }


    public void init() {
        MobileChannel.getInstance().registerDownstreamListener(false,this);
    }

    /**
     * Removes the listener added by init; after this no further onCommand calls reach this object
     * through that registration.
     */
    public void release() {
        MobileChannel.getInstance().unRegisterDownstreamListener(this);
    }

    @Override
    public void onCommand(String topic, String data) {
        MLog.d(TAG, "topic: " + topic + ", data --> " + data);
        // Topics are compared exactly; anything other than these two strings is logged above and
        // otherwise dropped.
        if (TextUtils.equals("/thing/properties", topic)) {
            // 属性变更推送
            onPropertiesChange(data);
        } else if (TextUtils.equals("/things/status", topic)) {
            // 设备上线与下线推送
            onStatusChange(data);
        }
    }

    // 状态变更通知
    private void onStatusChange(String data) {
        MLog.d(TAG, "onStatusChange");
    }

    // 属性变更通知
    private void onPropertiesChange(String data) {
        MLog.d(TAG, "onPropertiesChange");
    }

    @Override
    public boolean shouldHandle(String topic) {
        MLog.d(TAG, "topic: " + topic);
        // 所有topic都处理
        return true;
    }

    @Override
    public void onConnectStateChange(MobileConnectState mobileConnectState) {
        // Only logs the new state; nothing here reacts to a disconnect.
        MLog.d(TAG, "mobileConnectState: " + mobileConnectState);
    }
}
