/*
 * Fetches each camera's count of unread device messages from the cloud and records it in the
 * shared MessageUnreadCounter. One request goes out per device that has an iotId, and each reply
 * is posted to the main thread. Only a code-200 reply with data updates the counter and calls the
 * listener. So the listener can fire once per device, in any order, and not at all for a device
 * whose request timed out or failed.
 */
package com.zennetra.picamera.home.tabcamera;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotrequest.message.MessageRecordCountRequestInfo;
import com.zennetra.picamera.iotrequest.message.MessageRequestDTO;
import com.zennetra.picamera.iotresponse.message.MessageRecordCountResponse;

import java.util.List;

/**
 * Asks the server for the unread device messages of each camera, stores the counts in
 * {@link MessageUnreadCounter} and tells the listener once per answered device.
 */
public class UnreadMessageManager {

    private static final String TAG = "UnreadMessageManager";

    /**
     * Called after each stored count, so a caller that refreshes the total badge on every call
     * sees the total grow as replies arrive.
     */
    public interface MessageCompleteListener {
        void onComplete();
    }

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile UnreadMessageManager instance;

    private UnreadMessageManager() {
    }

    public static UnreadMessageManager getInstance() {
        if (instance == null) {
            synchronized (UnreadMessageManager.class) {
                if (instance == null) {
                    instance = new UnreadMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null list does nothing, and an empty one sends nothing and never calls the listener.
     * Example: three devices, one without an iotId, send two requests and call the listener at
     * most twice.
     */
    public void requestMessageUnread(List<CameraInfo> devices, final MessageCompleteListener listener) {
        if (devices == null) {
            return;
        }
        for (CameraInfo cameraInfo : devices) {
            final String iotId = cameraInfo.getDeviceIotId();
            if (iotId == null) {
                continue;
            }
            MessageRequestDTO requestDTO = new MessageRequestDTO();
            requestDTO.setIotId(iotId);
            // The count request asks for unread records only (isRead 0), and only for device
            // messages.
            requestDTO.setIsRead(0);
            requestDTO.setMessageType("device");
            requestDTO.setType("MESSAGE");
            MessageRecordCountRequestInfo requestInfo = new MessageRecordCountRequestInfo();
            requestInfo.setMessageRequestDTO(requestDTO);
            IoTRequestHelper<MessageRecordCountRequestInfo> helper = new IoTRequestHelper<>();
            helper.setRequestInfo(requestInfo).send(new ResponseCallback<MessageRecordCountRequestInfo, MessageRecordCountResponse>() {
                @Override
                public boolean isPostToMainThread() {
                    return true;
                }

                @Override
                public Class<MessageRecordCountResponse> getDataType() {
                    return MessageRecordCountResponse.class;
                }

                @Override
                public void onTimeout(ApiRequest<MessageRecordCountRequestInfo> request) {
                    Logger.w(TAG, "unread count timeout: " + iotId);
                }

                @Override
                public void onFailure2(ApiRequest<MessageRecordCountRequestInfo> request, Exception e) {
                    Logger.w(TAG, "unread count failed: " + iotId + ", " + e);
                }

                @Override
                public void onSuccess3(ApiRequest<MessageRecordCountRequestInfo> request,
                                      IoTResponse2<MessageRecordCountResponse> response) {
                    // A non-200 code or missing data leaves the device's previous count in place
                    // and skips the listener.
                    if (response.getCode() != 200 || response.getData() == null) {
                        Logger.w(TAG, "unread count code: " + response.getCode() + ", " + iotId);
                        return;
                    }
                    Integer count = response.getData().getDevice();
                    // A null device count is stored as 0; MessageUnreadCounter also clamps
                    // negative counts to 0.
                    MessageUnreadCounter.getInstance().setCount(iotId, count == null ? 0 : count);
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        }
    }
}
