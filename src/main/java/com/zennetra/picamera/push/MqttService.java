/*
 * Runs as a bound Android service that connects to a push broker for the app's current user id and
 * routes each incoming event. An event is parsed and checked for expiry in onEventArrived, then
 * handleReceivedMessage turns it into an image preload, an incoming video call, or a raw message
 * for a registered callback. Call messages pass through the MessageHandler to handleMessage, which
 * queries the room over HTTP and opens the call screen when the room is available. Plain messages
 * go to the callback at once, or wait in a bounded queue until setCallback installs one and drains
 * it. Broker callbacks set the connected flag that isConnected reports.
 */
package com.zennetra.picamera.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.push.message.PushMessage;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.ReceiverInfo;
import com.zennetra.picamera.skyhttp.model.TvCallInfo;
import com.zennetra.picamera.tvtelephonecall.VideoInActivity;
import com.zennetra.picamera.tvtelephonecall.RoomStatus;
import com.zennetra.picamera.tvtelephonecall.CallResponse;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.view.ToastUtils;

import cloud.valradex.ClientConfig;
import cloud.valradex.MessageListener;
import cloud.valradex.MqttClient;
import cloud.valradex.ResultCallback;
import cloud.valradex.StatusCodes;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import retrofit2.Response;

public class MqttService extends Service implements MessageListener, MessageHandler.HandlerCallback{
    private final static String TAG = "MqttService";
    //队列容量
    public static final int QUEUE_CAPACITY = 100;

    /**
     * Derived from the user id in connectMqtt and passed to ClientConfig.configure; being static,
     * it is shared by every instance of the service.
     */
    private static String secretKey;
    /**
     * The what value that carries a TvCallInfo from handleReceivedMessage to handleMessage.
     */
    private final static int MSG_WHAT_CALL = 1;

    /**
     * Receives dispatched push messages; the code here never reads the boolean it returns.
     */
    public interface PushCallback {
        boolean onPushMessage(String message);
    }
    /**
     * Gives a client bound in the same process a direct reference to this service, for example so
     * it can call setCallback.
     */
    public class LocalBinder extends Binder {
        public MqttService getService() {
            return MqttService.this;
        }
    }

    private MqttClient mqttClient;
    /**
     * This service is the handler's callback, so the call messages sent in handleReceivedMessage
     * come back through handleMessage.
     */
    private final MessageHandler handler = new MessageHandler(this);
    /**
     * Set true by onTopicChanged; set false on a connect error, or when connectMqtt finds no user
     * id or derived key.
     */
    private boolean connected = false;
    private LocalBinder binder = new LocalBinder();
    /**
     * Volatile because the runnables posted by drainMessageQueue read it without holding the lock;
     * setCallback writes it under the service lock.
     */
    public volatile PushCallback callback;
    /**
     * Created in onCreate with room for QUEUE_CAPACITY messages that arrive before any callback
     * exists; once it is full, offer rejects further messages and they are dropped.
     */
    private ArrayBlockingQueue<String> messageQueue;
    private Gson gson;

    /**
     * Preload messages stop here and are dispatched later only if the image loads. For any other
     * message the body is parsed as TvCallInfo: a non-empty room id makes it a call, and anything
     * else, including a body that fails to parse, is passed on as the raw string.
     */
    private void handleReceivedMessage(PushMessage message,String messageString) {
        if (preloadImageIfNeeded(message,messageString)){
            Logger.info(TAG, "preload image message");
            return;
        }
        Logger.info(TAG, "send message");
        TvCallInfo  tvCallInfo=null;
        try {
            Gson gson = new Gson();
            tvCallInfo=gson.fromJson(message.getMessageBody(),TvCallInfo.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(tvCallInfo!=null&& !TextUtils.isEmpty(tvCallInfo.getRoomId())){
            Logger.debug(TAG,"tvCallInfo.getRoomId()="+tvCallInfo.getRoomId());
            Message msg = new Message();
            msg.what = MSG_WHAT_CALL;
            msg.obj = tvCallInfo;
            handler.sendMessage(msg);
        }else {
            dispatchPushMessage(messageString);
        }
    }

    /**
     * Only call messages are sent to this handler; any other what value is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if(msg.what==MSG_WHAT_CALL){
            checkAndLaunchCall((TvCallInfo) msg.obj);
        }
    }

    private void addAlias(String aliasName, String aliasType) {
        // Does nothing until connectMqtt has created the client on its background thread.
        if(mqttClient==null) {
            return;
        }
        mqttClient.addAlias(aliasName, aliasType, new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                Logger.info(TAG, "add alias:" + success + ", aliasName:" + aliasName + ", aliasType:" + aliasType);
            }
        });
    }
    /**
     * The room query runs on the io scheduler, and retry(2) resubscribes up to two more times on
     * error, so there are at most three HTTP attempts; the result is handled on the main thread.
     * If the room is available while a call screen is already on top, the room is closed and a
     * toast is shown. Otherwise the sender is added to the receiver list and VideoInActivity
     * starts. An unsuccessful response does nothing, and errors are only printed.
     */
    @SuppressLint("CheckResult")
    private void checkAndLaunchCall(TvCallInfo tvCallInfo) {
        if(tvCallInfo!=null) {
            queryRoom(tvCallInfo.getRoomId())
                    .subscribeOn(Schedulers.io())
                    .retry(2)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response != null && response.body() != null && response.body().isSuccess()) {
                            RoomStatus responseData = response.body().getData();
                            if (responseData != null && responseData.isAvailable()) {
                                Log.i(TAG, " senderId:" + tvCallInfo.getSenderId() + " receiverId:" + tvCallInfo.getReceiverId());
                                if (isInCallActivity()) {
                                    Log.i(TAG, "room is isBusyNow, ignore the call!!!");
                                    closeRoom(tvCallInfo.getRoomId());
                                    ToastUtils.show(getString(R.string.str_new_call), Toast.LENGTH_LONG);
                                } else {
                                    TvCallInfo callInfo=addReceiverInfo(tvCallInfo);
                                    VideoInActivity.start(this, callInfo);
                                }
                            } else {
                                Log.i(TAG, "room is unavailable, ignore the call!!!");
                            }
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
        }
    }

    /**
     * Returns true only for preload-image messages. It starts a Glide preload that uses the file
     * name as the URL, and onResourceReady dispatches the raw message once the image is cached; a
     * failed load is logged and the message is never dispatched. A null message or any other type
     * returns false, so the caller carries on.
     */
    private boolean preloadImageIfNeeded(PushMessage message,String messageString) {
        Logger.info(TAG, "messageString:"+messageString);
        if (message==null){
            Logger.error(TAG, "message is empty" );
            return false;
        }
        if (message.getMessageType()== PushConstants.MSG_TYPE_PRELOAD_IMAGE) {
            ImagePreloadManager.getInstance().preload(message.getFileName(), new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Logger.error(TAG, "onLoadFailed:" + message.getFileName());
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Logger.info(TAG, "onResourceReady:" + message.getFileName());
                    dispatchPushMessage(messageString);
                    return false;
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Polls until the queue is empty and posts each message to the handler in order. Each runnable
     * reads callback only when it runs, so if the callback has been cleared by then, the message
     * is logged instead of delivered.
     */
    private void drainMessageQueue() {
        if (messageQueue.isEmpty()) {
            Logger.info(TAG, "queue is empty");
            return;
        }

        while (true) {
            final String message = messageQueue.poll();
            if (message == null) {
                break;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPushMessage(message);
                    } else {
                        Logger.error(TAG, "deQueue， callback is null");
                    }
                }
            });
        }
    }

    /**
     * The lock pairs with the synchronized setCallback: a message either sees the installed
     * callback or is queued before setCallback drains, so no message waits in the queue while a
     * callback is set. The callback itself runs outside the lock, on the caller's thread, and an
     * empty or null message returns early.
     */
    private void dispatchPushMessage(String message) {

        if (TextUtils.isEmpty(message)){
            Logger.info(TAG, "dispatchPushMessage, message is empty");
            return;
        }
       PushCallback cb;
       synchronized (this) {
           cb = callback;
           if (cb == null) {
               //回调还没被设置，先放到队列里
               messageQueue.offer(message);
           }
       }
       if (cb!=null){
            cb.onPushMessage(message);
       }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG,"onCreate, connectMqtt");
        // Created before connecting because onEventArrived and dispatchPushMessage depend on them.
        messageQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
        gson = new Gson();
        // Broker options are set before connectMqtt configures the client and connects.
        ClientConfig.setOption(0, 1, "mqtt.host.example", 10000);
        connectMqtt();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG,"onDestroy");
        disconnectMqtt();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Installing a callback flushes any queued messages to it through the handler; passing null
     * makes later messages queue again.
     */
    public synchronized void setCallback(PushCallback newCallback) {
        callback = newCallback;
        drainMessageQueue();
    }
    /************************************************
     Mqtt连接监听
     ************************************************/
    @Override
    public void onMessageArrived(int resultCode, String topicName, String message) {
        // Despite its name, this listener method reports errors; only a connect error clears the
        // connected flag.
        Log.e(TAG, "onError err_code : " + resultCode + ", s: " + topicName + " ,s1: " + message);
        if (resultCode == StatusCodes.CONNECT_ERROR) {
            connected = false;
        }

    }

    /**
     * Empty or unparsable messages are dropped. An expiry above zero is compared with
     * System.currentTimeMillis, so 0 means no expiry; for example, an expiry of 5000 is already
     * past the current time, and that message is dropped.
     */
    @Override
    public void onEventArrived(String message) {
        Logger.info(TAG, "onMessage:" + message);
        if (TextUtils.isEmpty(message)) {
            Logger.error(TAG,"onMessage, message is empty");
            return;
        }
        PushMessage pushMessage = null;
        try {
             pushMessage = gson.fromJson(message, PushMessage.class);
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        if(pushMessage!=null) {
            long expireTime = pushMessage.getMessageExpireTime();
            if (expireTime > 0) {
                if (expireTime <= System.currentTimeMillis()) {
                    Logger.error(TAG, "message is Expires:" + expireTime);
                    return;
                }
            }
            handleReceivedMessage(pushMessage, message);
        }
    }

    /**
     * Registers the current user id with the broker as a userId alias; with no user there is
     * nothing to register.
     */
    @Override
    public void onTopicListReceived(String token) {
        Log.i(TAG, "onTopiclist, deviceToken:" + token);
        String aliasName = "";
        if (App.getInstance().getUserInfo() == null) {
            aliasName = "";
        } else {
            aliasName = App.getInstance().getUserInfo().getId();
        }
        if (!TextUtils.isEmpty(aliasName)) {
            addAlias(aliasName,"userId");
        } else {
            Logger.info(TAG, "doSubTopicAlias, userId is empty");
        }
    }

    /**
     * A topic change counts as successful registration, so the service is marked connected.
     */
    @Override
    public void onTopicChanged(String deviceToken) {
        Log.i(TAG, "register success, deviceToken:" + deviceToken);
        connected = true;
    }

    /**************************************************************************/
    private String buildClientId(String userId) {
        // The prefix is a random number from 0 to 99999999, saved through DeviceUtils on first use
        // and reused while it stays stored. For example, prefix 4821 with user id u7 gives
        // 4821//u7//pai_app_push.
        String clientId = null;
        String prefix = DeviceUtils.getClientIdPrefix(this);
        if (TextUtils.isEmpty(prefix)) {
            prefix = "" + (int)(Math.random()*100000000);
            DeviceUtils.saveClientIdPrefix(this, prefix);
        }
        clientId = prefix + "//" + userId + "//" + PushConstants.PUSH_TYPE;
        Logger.info(TAG, "clientId:" + clientId);
        return clientId;

    }

    /**
     * The work runs on a new thread, so this returns at once and mqttClient is set later. The
     * thread quits when no user id or derived key is available. Otherwise it builds the client id,
     * configures ClientConfig, and connects with this service as the listener, so broker events
     * arrive through the callbacks above.
     */
    public void connectMqtt() {
        Logger.info(TAG, "connectMqtt");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String aliasName = "";
                if (App.getInstance().getUserInfo() == null) {
                    aliasName = "";
                } else {
                    aliasName = App.getInstance().getUserInfo().getId();
                }
                if (TextUtils.isEmpty(aliasName)) {
                    Logger.error(TAG,"userId is null, stopSelf");
                    connected = false;
                    return;
                }
                secretKey = ClientConfig.derivePassword(aliasName);
                if (TextUtils.isEmpty(secretKey)) {
                    Logger.error(TAG, "SecretKey is null, stopSelf");
                    connected = false;
                } else {
                    Logger.info(TAG, "SecretKey is ready");
                    String clientId = buildClientId(aliasName);
                    ClientConfig.configure(MqttService.this, clientId, "YOUR_PUSH_PRODUCT_ID", aliasName, PushConstants.PUSH_TYPE, secretKey, null);
                    mqttClient = MqttClient.getInstance(MqttService.this);
                    mqttClient.connect(MqttService.this);
                }
            }
        }).start();
    }

    /**
     * Does nothing if connectMqtt never created the client; the result is only logged.
     */
    public void disconnectMqtt() {
        if (mqttClient == null) {
            return;
        }
        mqttClient.disconnect(new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                Logger.debug(TAG, "Disconnect mqtt:" + success +", message:" + message);
            }
        });
    }

    /**
     * Asks the server, on the io scheduler, to close the room for the current user; nothing is
     * sent when there is no user info. The response is not inspected, and errors are only printed.
     */
    public void closeRoom(String roomId) {
        Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                UserInfo2 userInfo = App.getInstance().getUserInfo();
                if (userInfo != null) {
                    emitter.onNext(RetrofitProvider
                            .getVideoCallApi()
                            .closeRoom(roomId, userInfo.getId())
                            .execute());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BaseResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<BaseResponse> response) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Takes the top activity of the foremost running task and reports whether it is one of the two
     * call screens, comparing class names without regard to case. No task, or a SecurityException,
     * gives false.
     */
    public boolean isInCallActivity(){
        try{
            String topActivity = "";
            //获取当前进程的ActivityManager实例
            ActivityManager activityManager = ((ActivityManager)getSystemService(ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                //得到第一个，即前台Activity
                ComponentName componentName = runningTaskInfos.get(0).topActivity;
                topActivity = componentName.getClassName();
                Log.d(TAG, " getTopActivity =" + topActivity);
                return "com.zennetra.picamera.tvtelephonecall.VideoInActivity".equalsIgnoreCase(topActivity) ||
                        "com.zennetra.picamera.tvtelephonecall.VideoCallingActivity".equalsIgnoreCase(topActivity);
            } else {
                return false;
            }
        }catch (SecurityException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The HTTP call uses execute, which blocks, so a subscriber must run it off the main thread,
     * as checkAndLaunchCall does with Schedulers.io. An empty room id fails with an error instead
     * of calling the server.
     */
    public Single<Response<CallResponse>> queryRoom(String roomId) {
        return Single.create(new SingleOnSubscribe<Response<CallResponse>>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Response<CallResponse>> emitter) throws Exception {
                if (TextUtils.isEmpty(roomId)) {
                    emitter.onError(new Exception("room id is empty"));
                } else {
                    emitter.onSuccess(RetrofitProvider
                            .getVideoCallApi()
                            .queryRoom(roomId)
                            .execute());
                }
            }
        });
    }

    public PushCallback getCallback(){
        return callback;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean isConnected) {
        this.connected = isConnected;
    }

    /**
     * Changes the given object in place: the sender becomes a ReceiverInfo, carrying the call's
     * receiver device info, inserted at index 0 of the existing receiver list. The same object is
     * returned.
     */
    public TvCallInfo addReceiverInfo(TvCallInfo info){
        List<ReceiverInfo> receiverList=info.getReceiverList();
        ReceiverInfo receiver=new ReceiverInfo();
        receiver.setReceiverId(info.getSenderId());
        receiver.setType(info.getSenderType());
        receiver.setAlias(info.getSenderAlias());
        receiver.setAvatar(info.getSenderAvatar());
        receiver.setDeviceInfo(info.getReceiverDeviceInfo());
        Log.i(TAG,"tvCallInfo.getReceiverDeviceInfo()="+info.getReceiverDeviceInfo());
        receiverList.add(0,receiver);

        return info;
    }

}
