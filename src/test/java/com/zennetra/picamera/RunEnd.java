package com.zennetra.picamera;

import android.os.HandlerThread;
import android.os.MessageQueue;

import com.zennetra.picamera.push.MqttService;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test host: each test is a run of the app with an App of its own, but in the JVM of the tests
 * before it, whose threads go on and reach the app through App.getInstance(). Before the next App
 * is made (it is half made until its database opens), the last run's work that would reach it
 * ends, as it would with its process: the App's executor has no task left (the device loader keeps
 * its one task, and a task that died on a half made App kept every later login waiting), and the
 * push client has run what it was asked for, delayed reconnects too, and reported it (its one
 * message thread died the same way, so no later test got a push). Robolectric calls it before each
 * test's App (META-INF/services).
 */
public class RunEnd implements TestEnvironmentLifecyclePlugin {
    private static final long WAIT_MS = 10000;

    @Override
    public void onSetupApplicationState() {
        App last = App.getInstance();
        if (last == null) {
            return;
        }
        long end = System.currentTimeMillis() + WAIT_MS;
        try {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) last.getExecutor();
            while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                // the push client's reconnect (MqttHelper) ends with the process
                boolean reconnect = t.getKey().getName().equals("MqttHelper reconnect");
                if (reconnect) {
                    t.getKey().interrupt();
                }
                // the push service's connect thread (MqttService.connectMqtt)
                if (reconnect || !(t.getKey() instanceof HandlerThread) && Arrays.stream(t.getValue())
                        .anyMatch(f -> f.getClassName().startsWith(MqttService.class.getName()))) {
                    t.getKey().join(WAIT_MS);
                }
            }
            // the push client's thread (cloud.valradex.MqttClient), then the one it reports on (MessageDispatcher)
            for (String name : new String[] {"mProcessThread", "mMqttMessageThread"}) {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t instanceof HandlerThread && t.getName().equals(name) && ((HandlerThread) t).getLooper() != null) {
                        MessageQueue queue = ((HandlerThread) t).getLooper().getQueue();
                        while ((pending(queue) || t.getState() == Thread.State.RUNNABLE) && System.currentTimeMillis() < end) {
                            Thread.sleep(10);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whether the queue holds a message, due or delayed. */
    private static boolean pending(MessageQueue queue) {
        try {
            Field messages = MessageQueue.class.getDeclaredField("mMessages");
            messages.setAccessible(true);
            synchronized (queue) {
                return messages.get(queue) != null;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
