/*
 * Holds fixed values for the push code: application identifiers, the push type that MqttService
 * appends to client ids and passes to ClientConfig, a user id key name, and string codes for kinds
 * of push notice.
 */
package com.zennetra.picamera.push;

public class PushConstants {
    public final static String APP_ID = "YOUR_APP_ID";
    public final static String APP_KEY = "YOUR_APP_KEY";
    public final static String PUSH_TYPE = "pai_app_push";
    public final static String KEY_USER_ID = "userId";
    //收到别人分享的设备
    public final static String MSG_SHARE_DEVICE = "SK_PUSHMESSAGE_SHARE_DEVICE";
    //数据流量包续费消息
    public final static String MSG_RENEW_DATA_PACKAGE = "SK_PUSHMESSAGE_RENEW_DATAPACKAGE";
    //云存储续费消息
    public final static String MSG_RENEW_CLOUD_STORAGE = "SK_PUSHMESSAGE_RENEW_CLOUDSTORAGE";
    //修改了TV账号密码
    public final static String MSG_MODIFY_PASSWORD = "SK_PUSHMESSAGE_MODIFY_PASSWORD";
    //TF错误的通知
    public final static String MSG_TFCARD_ERROR = "SK_PUSHMESSAGE_TFCARD_ERROR";
    //拉下来(接上去)儿童模式消息
    public final static String MSG_SET_UNATTENDED ="SK_PUSHMESSAGE_SET_UNATTENDED";
    /**
     * Integer values compared with PushMessage.getMessageType; MqttService checks only for
     * MSG_TYPE_PRELOAD_IMAGE.
     */
    public final static int MSG_TYPE_CALL = 1;
    public final static int MSG_TYPE_PRELOAD_IMAGE = 2;
    public final static int MSG_TYPE_OTHER = 3;
}
