/*
 * Turns status callbacks into MessageListener calls on a dedicated background thread. onCallback
 * wraps the topic, payload and code in a MessageBundle and posts it to a HandlerThread started in
 * the constructor. The handler callback then routes by code: 1 goes to onTopicChanged, 10 to
 * onTopicListReceived, 50 to onEventArrived, and 1000 and above to onMessageArrived. Every other
 * code, and every message that arrives while no listener is set, is dropped.
 */
package cloud.valradex;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import cloud.valradex.util.MessageBundle;

import com.zennetra.cloud.jnilib.MessageCallback;

public class MessageDispatcher extends MessageCallback {
    /**
     * Logs under MqttClient's simple class name rather than this class's own name.
     */
    private static final String TAG = MqttClient.class.getSimpleName();
    private static int messageCount = 0;
    private MessageListener listener;

    /**
     * Runs on the dispatcher's own thread, so listener methods are invoked there and not on the
     * thread that called onCallback.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Log.d(TAG, "processMqttMessageCallback");
            if (listener == null) {
                Log.e(TAG, "processMqttMessageCallback MessageListener is null");
                return false;
            }
            int what = msg.what;
            switch (what) {
                case 1:
                    // Ignores the payload and reports a topic name built from configuration. For
                    // example, product key "pk" and device key "dk" give "pk_dk".
                    listener.onTopicChanged(ClientConfig.getProductKey() + "_" + ClientConfig.getDeviceKey());
                    break;
                case 10:
                    Log.d("##########", "skyRegisterCallback.onTopiclist");
                    MessageBundle topicListBundle = (MessageBundle) msg.getData().getSerializable("MessageUtils");
                    listener.onTopicListReceived(topicListBundle.getSecond());
                    break;
                case 50:
                    Bundle arrivedData = msg.getData();
                    MessageBundle message = (MessageBundle) arrivedData.getSerializable("MessageUtils");
                    String eventPayload = message.getSecond();
                    listener.onEventArrived(eventPayload);
                    break;
                case 1000:
                    Bundle data = msg.getData();
                    MessageBundle bundle = (MessageBundle) data.getSerializable("MessageUtils");
                    String topicName = bundle.getFirst();
                    String payload = bundle.getSecond();
                    // The original status code travels in the third slot, because msg.what has
                    // been collapsed to 1000.
                    int code = (Integer) bundle.getThird();

                    listener.onMessageArrived(code, topicName, payload);
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    private HandlerThread thread = new HandlerThread("mMqttMessageThread");
    private Handler handler;

    /**
     * Field initializers run before the constructor body, so both thread and callback already
     * exist when the thread is started and the handler is bound to its looper.
     */
    public MessageDispatcher() {
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallback(String topicName, String payload, int statusCode) {
        Log.d("##########", "topicName:" + topicName);
        Log.d("#########", "payload:" + payload);
        Log.d("##########", "topicName:" + statusCode);
        Message msg = Message.obtain();
        MessageBundle bundle = new MessageBundle();
        bundle.setType("skyMqttMessageProcess");
        bundle.setFirst(topicName);
        bundle.setSecond(payload);
        bundle.setThird(Integer.valueOf(statusCode));
        // all codes from 1000 upwards are delivered as plain messages
        if (statusCode >= 1000) {
            msg.what = 1000;
        } else {
            // Codes below 1000 keep their own value. For example, 50 routes to onEventArrived,
            // while 7 falls to the default branch and is dropped.
            msg.what = statusCode;

        }
        Bundle data = new Bundle();

        data.putSerializable("MessageUtils", bundle);
        msg.setData(data);
        handler.sendMessage(msg);


    }
}
