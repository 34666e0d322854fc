/*
 * A single MQTT client instance that queues every connect, publish, alias and disconnect request
 * onto one background HandlerThread. Public methods pack their arguments into a MessageBundle and
 * post it with a what code. The handler callback unpacks it, calls a private helper that wraps
 * MqttHelper, and reports a boolean through the caller's ResultCallback. connectClient builds the
 * shared InputData that publish, subscribe and unsubscribe reuse, so those return false until
 * connectClient has run. Settings come from ClientConfig, and the static MessageDispatcher is
 * handed to every connect.
 */
package cloud.valradex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import cloud.valradex.util.DeviceMessage;
import cloud.valradex.util.FileUtils2;
import cloud.valradex.util.MessageBundle;

import com.zennetra.cloud.jnilib.InputData;
import com.zennetra.cloud.jnilib.MqttHelper;
import com.zennetra.cloud.jnilib.PublishData;
import com.zennetra.cloud.jnilib.RETURN_CODES;
import com.zennetra.cloud.jnilib.TopicInfo;
import com.zennetra.cloud.jnilib.TopicInfoData;
import com.zennetra.cloud.jnilib.thirdpart.com.google.gson.Gson;
import com.zennetra.cloud.jnilib.thirdpart.com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MqttClient {
    private static final String TAG = "e";
    /**
     * Created lazily by ensureProcessThread and kept in static fields. Every queued request runs
     * on this one thread, one at a time, in the order its delivery time comes due.
     */
    private static HandlerThread processThread;
    private static Handler processHandler;
    /**
     * A single dispatcher serves the whole process. connect sets its listener, and it is passed to
     * every MqttHelper connect call.
     */
    private static MessageDispatcher dispatcher =  new MessageDispatcher();
    /**
     * Built by connectClient and reused by publish, subscribe and unsubscribe, each of which sets
     * its data on it before calling MqttHelper. It stays null until the first connect message is
     * handled.
     */
    private InputData inputData;
    /**
     * Each case reads the MessageBundle stored under "MessageUtils". Cases that carry a
     * ResultCallback call it here, on the processing thread. Returning false lets Handler also run
     * its own handleMessage.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG,"接收到handleMessage");
            int what = msg.what;
            switch (what) {
                case 1:

                    Bundle data = msg.getData();
                    MessageBundle bundle = (MessageBundle) data.getSerializable("MessageUtils");
                    String productKey = bundle.getFirst();
                    String deviceKey = bundle.getSecond();
                    String secretKey = (String) bundle.getThird();
                    String clientId = bundle.getFourth();
                    // The keys were captured when the request was posted, but the certificate
                    // paths are read from ClientConfig only now.
                    connectClient(clientId, deviceKey, productKey, secretKey);
                    break;
                case 2:
                    Bundle addAliasData = msg.getData();
                    MessageBundle addAliasMessage = (MessageBundle) addAliasData.getSerializable("MessageUtils");
                    String addAliasTopic = addAliasMessage.getFirst();
                    ResultCallback addAliasCallback = addAliasMessage.getCallback();
                    // Passes an empty QoS string, since subscribe requests QoS 1 regardless.
                    boolean addAliasResult = subscribe(addAliasTopic,"");
                    if (addAliasCallback !=null){
                        addAliasCallback.onResult(addAliasResult,addAliasTopic);
                    }
                    break;
                case 3:
                    Bundle publishData = msg.getData();
                    MessageBundle publishBundle = (MessageBundle) publishData.getSerializable("MessageUtils");
                    String publishTopic = publishBundle.getFirst();
                    String publishMessage = publishBundle.getSecond();
                    ResultCallback publishCallback = publishBundle.getCallback();
                    boolean publishResult = publish(publishTopic,publishMessage);
                    if (publishCallback !=null){
                        publishCallback.onResult(publishResult,publishTopic);
                    }
                    break;
                case 5:
                    // Posts a fresh disconnect and a delayed connect rather than acting inline;
                    // see restart.
                    restart(null);
                    break;
                case 6:
                    Bundle disconnectData = msg.getData();
                    MessageBundle disconnectBundle = (MessageBundle) disconnectData.getSerializable("MessageUtils");
                    ResultCallback disconnectCallback = disconnectBundle.getCallback();
                    boolean disconnectResult = disconnectClient();
                    if (disconnectCallback !=null){
                        disconnectCallback.onResult(disconnectResult,null);
                    }
                    break;
                case 7:
                    Bundle deleteAliasData = msg.getData();
                    MessageBundle deleteAliasMessage = (MessageBundle) deleteAliasData.getSerializable("MessageUtils");
                    String deleteAliasTopic = deleteAliasMessage.getFirst();
                    String deleteAliasContent = deleteAliasMessage.getSecond();
                    ResultCallback deleteCallback = deleteAliasMessage.getCallback();
                    boolean deleteAliasResult = unsubscribe(deleteAliasTopic,deleteAliasContent);
                    if (deleteCallback !=null){
                        deleteCallback.onResult(deleteAliasResult,deleteAliasTopic);
                    }
                    break;
                default:
                    // Unlisted codes, including 4, are only logged.
                    Log.w(TAG,"错误的msg，请检查");
                    break;
            }

            return false;
        }
    };

    private MqttClient() {

    }

    // every check runs; the last failing one decides the returned code
    private int validateConfig(String configError){
        // The device-key check comes first because it is the only one that sets SUCCESS, and each
        // later failure overwrites the code. For example, a missing product key together with an
        // invalid trust-store path returns ROOT_CERT_ERROR, which is 3006.
        int code;
        if(ClientConfig.getDeviceKey() != null && !ClientConfig.getDeviceKey().isEmpty()) {
            code = StatusCodes.SUCCESS;
        } else {
            configError += "Device key is error;  \n";
            code = StatusCodes.DEVICE_KEY_ERROR;
        }
        if(ClientConfig.getProductKey() == null || ClientConfig.getProductKey().isEmpty()) {
            configError += "Product key is error;  \n";
            code = StatusCodes.PRODUCT_KEY_ERROR;
        }
        if(ClientConfig.getSecretKey() == null || ClientConfig.getSecretKey().isEmpty()) {
            configError += "Secret key is error  \n";
            code = StatusCodes.SECRET_KEY_ERROR;
        }
        if((!FileUtils2.isValidFile(ClientConfig.getClientCertPath()))) {
            configError += "Client certificate is error  \n";
            code = StatusCodes.CLIENT_CERT_ERROR;
        }

        if((!FileUtils2.isValidFile(ClientConfig.getClientKeyPath()))) {
            configError += "Client Key certificate is error  \n";
            code = StatusCodes.CLIENT_KEY_ERROR;
        }
        if((!FileUtils2.isValidFile(ClientConfig.getTrustStorePath()))) {
            configError += "Client Root certificate is error  \n";
            code = StatusCodes.ROOT_CERT_ERROR;
        }


        return code;

    }

    /**
     * Delegates to getInstance(), which also makes sure the processing thread exists.
     */
    public static MqttClient getInstance(Context context){

        return getInstance();
    }

    /**
     * Adds the action name to the caller's map under "action", replacing any existing entry. It
     * then serializes the map to JSON and publishes it through publishMessage, so the JSON is
     * wrapped in the device envelope and queued like any other publish.
     */
    private void sendAction(String topic,String action,HashMap info,ResultCallback callback){

        info.put("action",action);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // enableComplexMapKeySerialization makes Gson write maps with non-string keys as arrays of
        // key-value pairs instead of using their toString.
        Gson gson = gsonBuilder.enableComplexMapKeySerialization().create();
        String infoString = gson.toJson(info);
        Log.d(TAG,"content string : " + infoString);
        publishMessage(topic,infoString,callback);
    }
    /**
     * Runs on the processing thread. It returns false without calling MqttHelper when inputData is
     * null or when the topic or message is null or empty. Messages go out at QoS 1 with the
     * duplicate and retain flags cleared, and true means MqttHelper returned SK_SUCCESS.
     */
    private boolean publish(String topic,String message){
        Log.d("####","发布:"+topic);

        boolean result = false;
        if (inputData != null && topic != null && !topic.isEmpty()&& message != null && !message.isEmpty()  ) {
            PublishData publishData = new PublishData();
            publishData.setDupFlag(0);
            publishData.setQosLevel(1);
            publishData.setRetain(0);
            publishData.setPublishTopic(topic);
            publishData.setPublishContent(message);
            inputData.setPubData(publishData);
            RETURN_CODES returnCode = MqttHelper.mqttClientPublishTopic(inputData);
            if (returnCode == RETURN_CODES.SK_SUCCESS) {
               result = true;
            }
        }

        return result;
    }

    /**
     * Replaces inputData with a new object holding the given credentials, the app name and
     * certificate paths from ClientConfig, and a keep-alive value of 30000. It then connects with
     * the static dispatcher as callback. It returns true only for SK_SUCCESS, yet inputData stays
     * set even when the connect fails.
     */
    private boolean connectClient(String clientId, String deviceKey, String productKey, String deviceSecret){


        inputData = new InputData();
        inputData.deviceKey = deviceKey;
        inputData.deviceSecret = deviceSecret;
        inputData.domainName = "";
        inputData.productKey = productKey;
        inputData.appName = ClientConfig.getAppName();
        inputData.clientId = clientId;
        inputData.userKeepAliveInterval = 30000;

        Log.d(TAG,"######## parent:"+ClientConfig.getTrustStorePath());
        inputData.setCrtPath(ClientConfig.getClientCertPath());
        inputData.setKeyPath(ClientConfig.getClientKeyPath());
        inputData.setTrustStorePath(ClientConfig.getTrustStorePath());

        RETURN_CODES returnCode = MqttHelper.mqttClientConnect(this.inputData,dispatcher);
        return returnCode == RETURN_CODES.SK_SUCCESS ? true:false;

    }

    /**
     * Subscribes every non-null, non-empty topic at QoS 1 in one MqttHelper call. With no usable
     * topics it skips the call and returns false. inputData must already be set, because it is
     * used without a null check.
     */
    private boolean subscribeTopics(List<String> topics,String qosLevel) {
        RETURN_CODES ret;
        ret = RETURN_CODES.SK_FAILED;

        TopicInfoData topicInfoData = new TopicInfoData();
        List<TopicInfo> subList = new ArrayList<TopicInfo>();
        for (int i = 0; i < topics.size(); i++) {

            String topic = topics.get(i);
            if( topic!=null && !topic.isEmpty() ) {
                TopicInfo topicInfo = new TopicInfo();
                topicInfo.setQosLevel(1);
                topicInfo.setSubTopic(topics.get(i));
                subList.add(topicInfo);
            }
            // Logs every entry, including the null or empty ones that were skipped.
            Log.e("####","订阅:"+topic);

        }
        boolean result = false;

        if (subList.size() > 0) {
            topicInfoData.setTopicInfo(subList);
            topicInfoData.setTopicNum(subList.size());
            inputData.setSubData(topicInfoData);
            Log.e("####","订阅前线程id："+Thread.currentThread().getId() + " name："+Thread.currentThread().getName());
            ret = MqttHelper.mqttClientSubTopic(inputData);
            if (ret == RETURN_CODES.SK_SUCCESS) {
                result = true;
            }
        }
        return result ;

    }

    /**
     * Every call runs ensureProcessThread before returning the holder's single instance, so
     * processHandler exists before any public request method posts to it.
     */
    public static MqttClient getInstance(){
        // 由于默认是Thread-safe 和Lazy Holder 的技术,这里我们不需要用任何的并发手段加锁
        InstanceHolder.instance.ensureProcessThread();
        return InstanceHolder.instance;
    }

    /**
     * Removes a single topic, and its TopicInfo carries no QoS level. Returns false without
     * calling MqttHelper when inputData is null or the topic is null or empty.
     */
    private boolean unsubscribe(String topic,String qosLevel){
        RETURN_CODES ret;
        ret = RETURN_CODES.SK_FAILED;
        Log.e("####","取消订阅:"+topic);
        if (inputData != null && topic != null && !topic.isEmpty()) {
            TopicInfoData topicInfoData = new TopicInfoData();
            List<TopicInfo> subList = new ArrayList<TopicInfo>();
            TopicInfo topicInfo = new TopicInfo();
            topicInfo.setSubTopic(topic);

            subList.add(topicInfo);
            topicInfoData.setTopicNum(subList.size());
            topicInfoData.setTopicInfo(subList);
            inputData.setUnSubData(topicInfoData);


            ret = MqttHelper.mqttClientUnSubTopic(inputData);
        }

        return ret ==RETURN_CODES.SK_SUCCESS;
    }

    /**
     * Batch form of unsubscribe: it skips null or empty entries, sends the rest in one call, and
     * returns false when none remain. inputData must already be set.
     */
    private boolean unsubscribeTopics(List<String> topics,String qosLevel){

        RETURN_CODES ret;
        ret = RETURN_CODES.SK_FAILED;

        TopicInfoData topicInfoData = new TopicInfoData();
        List<TopicInfo> subList = new ArrayList<TopicInfo>();
        for (int i = 0; i < topics.size(); i++) {
            String topic = topics.get(i);
            if( topic!=null && !topic.isEmpty() ) {
                TopicInfo topicInfo = new TopicInfo();
                topicInfo.setSubTopic(topic);
                subList.add(topicInfo);
            }
            Log.e("####","取消订阅:"+topic);


        }
        boolean result = false;

        if (subList.size() > 0) {

            topicInfoData.setTopicNum(subList.size());
            topicInfoData.setTopicInfo(subList);
            inputData.setUnSubData(topicInfoData);
            ret = MqttHelper.mqttClientUnSubTopic(inputData);
            if (ret == RETURN_CODES.SK_SUCCESS) {
                result = true;
            }
        }

        return result;

    }

    /**
     * Starts the static processing thread once and binds processHandler to its looper with this
     * instance's callback. Later calls find a non-null thread and do nothing.
     */
    private void ensureProcessThread() {
        if (processThread == null) {
            Log.d(TAG,"PushAgent init");
            processThread = new HandlerThread("mProcessThread");
            processThread.start();
            processHandler = new Handler(processThread.getLooper(), callback);
        }
    }

    /**
     * Single-topic subscribe at QoS 1, reached through the alias case. Returns false without
     * calling MqttHelper when inputData is null or the topic is null or empty.
     */
    private boolean subscribe(String topic,String qosLevel){

        Log.e("####","订阅:"+topic);

        boolean result = false;
        if (inputData != null && topic != null && !topic.isEmpty()) {
            TopicInfoData topicInfoData = new TopicInfoData();
            List<TopicInfo> subList = new ArrayList<TopicInfo>();
            TopicInfo topicInfo = new TopicInfo();
            topicInfo.setQosLevel(1);
            topicInfo.setSubTopic(topic);
            subList.add(topicInfo);

            topicInfoData.setTopicInfo(subList);
            topicInfoData.setTopicNum(subList.size());
            inputData.setSubData(topicInfoData);
            Log.e("####","订阅前线程id："+Thread.currentThread().getId() + " name："+Thread.currentThread().getName());
            RETURN_CODES ret = MqttHelper.mqttClientSubTopic(inputData);
            if (ret == RETURN_CODES.SK_SUCCESS) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Calls MqttHelper's disconnect directly and leaves inputData in place.
     */
    private boolean disconnectClient() {
        RETURN_CODES ret = MqttHelper.mqttClientDisconnect();
        return  ret == RETURN_CODES.SK_SUCCESS;
    }

    /**
     * Installs the listener on the shared dispatcher, then queues an immediate connect. Calling
     * connectWithDelay alone leaves the dispatcher's listener unchanged.
     */
    public void connect(MessageListener messageListener){
        this.dispatcher.setListener(messageListener);
        connectWithDelay(messageListener,0);

    }
    /**
     * Validates the configuration on the calling thread. On failure, the listener, if given,
     * receives onMessageArrived with the error code and an empty topic and message, and nothing is
     * queued. Otherwise the keys and client id are captured now and a connect is posted after
     * delay milliseconds.
     */
    public void connectWithDelay(MessageListener messageListener,int delay){
        String configErrorMsg = "";
        int configStatusCode = validateConfig(configErrorMsg);
        if( configStatusCode!= StatusCodes.SUCCESS) {
            if (messageListener != null) {
                messageListener.onMessageArrived(configStatusCode, "", "");
            }
           return;
        }

        Message msg = Message.obtain();
        MessageBundle bundle = new MessageBundle();
        bundle.setType("skyMqttClientConnect");
        bundle.setFirst(ClientConfig.getProductKey());
        bundle.setSecond(ClientConfig.getDeviceKey());
        bundle.setThird(ClientConfig.getSecretKey());
        bundle.setFourth(ClientConfig.getClientId());

        msg.what = 1;
        Bundle data = new Bundle();

        data.putSerializable("MessageUtils", bundle);
        msg.setData(data);
        processHandler.sendMessageDelayed(msg,delay);


    }
    /**
     * Queues a disconnect; the callback receives the result with a null topic, on the processing
     * thread.
     */
    public  void  disconnect(ResultCallback callback){
        Message msg = Message.obtain();
        MessageBundle bundle = new MessageBundle();
        bundle.setType("skyMqttClientDisconnect");
        bundle.setCallback(callback);
        msg.what = 6;
        Bundle data = new Bundle();

        data.putSerializable("MessageUtils", bundle);
        msg.setData(data);
        processHandler.sendMessage(msg);

    }

    /**
     * The alias topic is built on the calling thread from MqttHelper's alias template, filling
     * only ${alias} and ${aliasType}. The subscribe itself runs later, on the processing thread.
     */
    public void addAlias(String alias,String aliasType,ResultCallback callback){
        Message msg = Message.obtain();
        MessageBundle bundle = new MessageBundle();
        bundle.setType("skyMqttClientAddAlias");

        String srcAliasTopic = MqttHelper.mqttClientGetAlias();

       String aliasTopic =  ClientConfig.fillTemplate(srcAliasTopic,null,null,alias,aliasType);

        bundle.setFirst(aliasTopic);
        bundle.setCallback(callback);
        msg.what = 2;
        Bundle data = new Bundle();

        data.putSerializable("MessageUtils", bundle);
        msg.setData(data);
        processHandler.sendMessage(msg);
    }

    /**
     * Sends the map as a "command" action. sendEvent and sendProperty do the same with their own
     * topics and action names.
     */
    public void sendCommand(HashMap info,ResultCallback callback){
        sendAction("/sdt/up/iot/data/command",
                "command",
                info,
                callback);
    }

    /**
     * The disconnect is posted for immediate delivery and the connect for 2000 ms later, so the
     * disconnect is handled first. No listener is passed, so a failed configuration check simply
     * posts no connect.
     */
    public void restart(ResultCallback callback){
        disconnect(callback);
        connectWithDelay(null,2000);

    }

    /**
     * Builds the same alias topic as addAlias, and also carries the raw alias in the second slot,
     * which the handler passes on to unsubscribe.
     */
    public void deleteAlias(String alias,String aliasType,ResultCallback callback){
        Message msg = Message.obtain();
        MessageBundle bundle = new MessageBundle();
        String srcAliasTopic = MqttHelper.mqttClientGetAlias();

        String aliasTopic =  ClientConfig.fillTemplate(srcAliasTopic,null,null,alias,aliasType);

        bundle.setType("skyMqttClientDeleteAlias");
        bundle.setFirst(aliasTopic);
        bundle.setSecond(alias);
        bundle.setCallback(callback);
        msg.what = 7;
        Bundle data = new Bundle();

        data.putSerializable("MessageUtils", bundle);
        msg.setData(data);
        processHandler.sendMessage(msg);
    }

    public void sendEvent(HashMap info,ResultCallback callback){

        sendAction("/sdt/up/iot/data/event",
                "event",
                info,
        callback);
    }

    /**
     * Wraps the payload in a DeviceMessage envelope with the configured device and product keys, a
     * new 32-character hex message id, and the current time in milliseconds. It serializes the
     * envelope with Gson and queues it as a publish to the same topic.
     */
    public void publishMessage(String topic,String payload,ResultCallback callback){
        DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.setModule("Device");
        deviceMessage.setDeviceKey(ClientConfig.getDeviceKey());
        deviceMessage.setTopic(topic);
        deviceMessage.setSubject("");
        deviceMessage.setProductKey(ClientConfig.getProductKey());
        // A UUID string has 36 characters including four hyphens; removing the hyphens leaves 32
        // hex digits.
        deviceMessage.setMessageId(UUID.randomUUID().toString().replace("-", ""));
        deviceMessage.setTimestamp(System.currentTimeMillis());
        deviceMessage.setProvider("OTT");
        deviceMessage.setPayload(payload);




        Gson g = new Gson();
        String result = g.toJson(deviceMessage);

        Log.d(TAG,"msgString : " + result);

        Message msg = Message.obtain();
        MessageBundle bundle = new MessageBundle();
        bundle.setType("skyMqttClientPublishTopic");
        bundle.setFirst(topic);
        bundle.setSecond(result);
        bundle.setCallback(callback);
        msg.what = 3;
        Bundle data = new Bundle();

        data.putSerializable("MessageUtils", bundle);
        msg.setData(data);
        processHandler.sendMessage(msg);
    }

    public void sendProperty(HashMap info,ResultCallback callback){
        sendAction("/sdt/up/iot/data/property",
                "property",
                info,callback);
    }

    /**
     * Its static instance is created when the holder class is first used, which happens in
     * getInstance.
     */
    private static class InstanceHolder {
        private static MqttClient instance = new MqttClient();
    }









}
