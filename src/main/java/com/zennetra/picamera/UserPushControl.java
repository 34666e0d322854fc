/*
 * Runs a push client service for one Activity and reports what it receives to the caller's
 * Handler. The constructor registers a broadcast receiver at once. startPushService creates the
 * ServiceManager on first use, starts it and arms a five-minute timer. If the timer fires, the
 * service is stopped and MSG_TIME_OUT is posted; calling startPushService again restarts it. Each
 * push broadcast's "content" extra is parsed as JSON into RefreshTokenResp and posted as
 * MSG_LOGIN_SUCESS. exit stops the service and timer and unregisters the receiver.
 */
package com.zennetra.picamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.skyhttp.token.RefreshTokenResp;

import java.util.Timer;
import java.util.TimerTask;

import org.elderen.client.ServiceManager;

public class UserPushControl {
    private static final String TAG = UserPushControl.class.getSimpleName();
    private Activity mContext = null;
    private ServiceManager servicejanManager = null;
    public static final int MSG_LOGIN_SUCESS = 0x04;
    public static final int MSG_TIME_OUT = 0x7F;
    private Handler mHandler = null;
    /**
     * 5 * 60 * 1000 = 300000 ms, used both as the first delay and as the repeat period.
     */
    private static final long OUT_TIME = 5 * 60 * 1000L;
    private Timer timer;

    public UserPushControl(Activity context, Handler mHandler) {
        mContext = context;
        this.mHandler = mHandler;
        registerNotificationReceiver();
    }

    /**
     * Only called from the synchronized startPushService, so replacing timer happens under the
     * same lock the TimerTask takes.
     */
    private void startTimeOut() {
        if (timer != null) {
            timer.cancel();//如果的有这个定时器 那就取消掉 防止后续会有两个定时器存在
            timer = null;
        }
        final Timer t = new Timer();
        timer = t;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (UserPushControl.this) {
                    // A task whose Timer has since been replaced or cleared by a restart or stop
                    // does nothing, even if it was already running.
                    if (timer == t) {
                        // setTimeOut stops the service and cancels this very timer, so despite the
                        // repeating schedule each start yields at most one timeout.
                        setTimeOut();
                    }
                }
            }
        }, OUT_TIME, OUT_TIME);
    }

    //超时操作 关闭服务 通知超时  可再二次开启
    private void setTimeOut() {
        stopPushService();
        // Runs on the Timer's background thread; the Handler delivers the message on its own
        // thread.
        mHandler.sendEmptyMessage(MSG_TIME_OUT);
    }

    public synchronized void startPushService(String pushId) {
        // The ServiceManager is built only once and never cleared, so the pushId passed to later
        // calls is ignored.
        if (servicejanManager == null) {
            servicejanManager = new ServiceManager(mContext, pushId);
        }
        servicejanManager.startService();
        // Every start re-arms the timer, so the five-minute window counts from the latest call.
        startTimeOut();
    }

    public void exit() {
        try {
            // Exceptions from either step are caught and printed rather than thrown to the caller.
            stopPushService();
            unregisterNotificationReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized with the TimerTask's check, so a timeout and an explicit stop cannot
     * interleave; the ServiceManager is kept for a later start.
     */
    private synchronized void stopPushService() {
        if (servicejanManager != null) {
            servicejanManager.stopService();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void registerNotificationReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.skyworth.qmz.push.action.RECEIVED_MESSAGE");
            // With MESSAGE as the broadcast permission only senders holding it reach mReceiver;
            // the null scheduler delivers onReceive on the main thread.
            mContext.registerReceiver(mReceiver, filter, Manifest.permission.MESSAGE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNotificationReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.skyworth.qmz.push.action.RECEIVED_MESSAGE".equalsIgnoreCase(intent.getAction())) {
                String notificationContent = intent.getStringExtra("content");
                MLog.d(TAG, " notificationContent=" + notificationContent);
                // Null content gives a null obj. Malformed JSON is logged and ignored.
                RefreshTokenResp tokenStr;
                try {
                    tokenStr = new Gson().fromJson(notificationContent, RefreshTokenResp.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    return;
                }
                // Posted only after parsing succeeded; obj carries the parsed RefreshTokenResp
                // under code MSG_LOGIN_SUCESS (4).
                Message pushMsg = new Message();
                pushMsg.what = MSG_LOGIN_SUCESS;
                pushMsg.obj = tokenStr;
                mHandler.sendMessage(pushMsg);
            }
        }
    };
}
