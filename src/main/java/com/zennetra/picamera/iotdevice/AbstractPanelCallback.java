package com.zennetra.picamera.iotdevice;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;

/**
 * 功能：为回调函数提供规范，确保回调函数根据当前状态自动返回结果
 */
abstract public class AbstractPanelCallback implements IPanelCallback {

    private static final String LOG_TAG = BasePanelCallback.class.getSimpleName();

    /**
     * 子类需要实现的方法
     * 执行成功之后的回调函数
     * @param data 返回执行结果
     */
    abstract void onSuccess(String data);
    /**
     * 子类需要实现的方法
     * 执行失败之后的回调函数
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    abstract void onFailure(int errorCode,String errorMessage);
    /**
     * 子类需要实现的方法
     * 必须子类实现
     * 返回子类实现状态
     * @return ready 表示是否执行方法之前都发现有错误
     */
    abstract boolean isReady();

    /**
     * 结果的处理不能被子类重写
     * @param success 请求是否成功
     * @param data 返回内容
     */
    @Override
    public final void onComplete(boolean success, Object data) {
        // The payload data is logged and passed to onSuccess as JSON. onFailure
        // always gets -1 with an empty message.
        Logger.info(LOG_TAG, "getPanelSetPropertiesOnClick getProps(), request complete," + success + ", o --> " + JsonUtil.toJson(data));
        //执行状态回调
        if (success) {
            this.onSuccess(JsonUtil.toJson(data));
        } else {
            this.onFailure(PanelResponse.ERROR_CODE,"");
        }
    }
}
