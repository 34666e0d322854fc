/*
 * Adapts the SDK's panel callback, which reports only a success flag and a raw response object,
 * into a simpler pair of success and failure hooks for subclasses. The raw response is logged and
 * then dropped.
 */
package com.zennetra.picamera.iotdevice;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.sky.clientcommon.DebugUtils;
import com.sky.clientcommon.MLog;

public abstract class BoolPanelCallback implements IPanelCallback {
    private static final String TAG = BasePanelCallback.class.getSimpleName();

    abstract boolean isPostToMainThread();

    abstract void onSuccess(String desc);

    abstract void onFailed(int code, String message);


    /**
     * <p>
     * 通过这个方法，把请求设备的请求结果返回给调用方
     * </p>
     *
     * @param isComplete 请求是否成功直接标识
     * @param response   请求返回的原始类型对象。
     */
    @Override
    public final void onComplete(boolean isComplete, Object response) {
        MLog.d(TAG, "getPanelSetPropertiesOnClick getProps(), request complete," + isComplete + ", o --> " + DebugUtils.dumpObject(response));
        if (isComplete) {
            onSuccess("");
        } else {
            // A false flag always reaches subclasses as code -1 with an empty message, so they
            // cannot tell failure causes apart.
            onFailed(-1, "");
        }
    }
}
