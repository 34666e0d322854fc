/*
 * Forwards the cloud's device status and property pushes to registered listeners. Creating the
 * singleton registers one downstream listener on the mobile channel, so the first getInstance call
 * starts delivery. Registrations are kept as entries of device, property and listener, where a
 * null property marks a status listener. An incoming message is parsed for its iotId and routed by
 * topic to handleStatus or handleProperties, which update the stored camera data on the calling
 * thread. Listeners are then reached on the main thread through a copy of the matching entries,
 * and disabled listeners are skipped but stay registered. onPropertiesRead feeds changes found by
 * a property read into the same property path.
 */
package com.zennetra.picamera.event;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.DataChangeListener;
import com.zennetra.picamera.callback.ResultListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.device.ChangeRecord;
import com.zennetra.picamera.device.DeviceStatus;
import com.zennetra.picamera.settingmodel.TimedValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Passes the status and property changes the cloud pushes down the channel (and the property
 * changes a read of the properties finds) to the listeners registered for a device (and, for
 * properties, a property name), on the main thread. A pushed property change is first applied to
 * the camera's stored property values.
 */
public class DeviceEventManager {
    private static final String TAG = "DeviceEventManager";
    private static final Gson GSON = new Gson();
    private static final String TOPIC_STATUS = "/thing/status";
    private static final String TOPIC_PROPERTIES = "/thing/properties";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile DeviceEventManager instance;

    /**
     * Every listener call is posted through this handler, whatever thread the message arrived on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by locking on the list itself; add, remove and snapshot all take that lock.
     */
    private final List<Entry> entries = new ArrayList<>();

    private static class Entry {
        final String iotId;
        final String property;
        final Object listener;

        Entry(String iotId, String property, Object listener) {
            this.iotId = iotId;
            this.property = property;
            this.listener = listener;
        }
    }

    /**
     * shouldHandle accepts only the two exact topic strings, so onCommand sees only status and
     * property messages.
     */
    private final IMobileDownstreamListener downstreamListener = new IMobileDownstreamListener() {
        @Override
        public void onCommand(String topic, String message) {
            handleMessage(topic, message);
        }

        @Override
        public boolean shouldHandle(String topic) {
            return TextUtils.equals(topic, TOPIC_STATUS) || TextUtils.equals(topic, TOPIC_PROPERTIES);
        }
    };

    private DeviceEventManager() {
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
    }

    public static DeviceEventManager getInstance() {
        if (instance == null) {
            synchronized (DeviceEventManager.class) {
                if (instance == null) {
                    instance = new DeviceEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stored with a null property; handleStatus picks out these entries and no property change
     * ever matches them.
     */
    public void addStatusListener(String iotId, ResultListener listener) {
        add(iotId, null, listener);
    }

    public void removeStatusListener(String iotId, ResultListener listener) {
        remove(iotId, null, listener);
    }

    public void addPropertyListener(String iotId, String property, DataChangeListener<?> listener) {
        add(iotId, property, listener);
    }

    public void removePropertyListener(String iotId, String property, DataChangeListener<?> listener) {
        remove(iotId, property, listener);
    }

    // Other names the screens use for the four methods above.

    public void registerListener(String iotId, ResultListener listener) {
        addStatusListener(iotId, listener);
    }

    public void unregisterListener(String iotId, ResultListener listener) {
        removeStatusListener(iotId, listener);
    }

    public void registerListener(String iotId, String property, DataChangeListener<?> listener) {
        addPropertyListener(iotId, property, listener);
    }

    public void unregisterListener(String iotId, String property, DataChangeListener<?> listener) {
        removePropertyListener(iotId, property, listener);
    }

    public void register(String iotId, String property, DataChangeListener<?> listener) {
        addPropertyListener(iotId, property, listener);
    }

    public void unregister(String iotId, String property, DataChangeListener<?> listener) {
        removePropertyListener(iotId, property, listener);
    }

    public void addListener(String iotId, String property, DataChangeListener<?> listener) {
        addPropertyListener(iotId, property, listener);
    }

    public void removeListener(String iotId, String property, DataChangeListener<?> listener) {
        removePropertyListener(iotId, property, listener);
    }

    /**
     * Removing first means registering the same listener twice for the same device and property
     * leaves one entry; the lock is reentrant, so the nested call to remove is allowed.
     */
    private void add(String iotId, String property, Object listener) {
        synchronized (entries) {
            remove(iotId, property, listener);
            entries.add(new Entry(iotId, property, listener));
        }
    }

    private void remove(String iotId, String property, Object listener) {
        synchronized (entries) {
            // Walks backwards so removing an entry does not shift the ones still to be checked.
            for (int i = entries.size() - 1; i >= 0; i--) {
                Entry entry = entries.get(i);
                // Matches the listener by identity; the same listener registered for another
                // device or property stays.
                if (entry.listener == listener && TextUtils.equals(entry.iotId, iotId)
                        && TextUtils.equals(entry.property, property)) {
                    entries.remove(i);
                }
            }
        }
    }

    /**
     * Returns a copy, so listeners can add or remove registrations during their callbacks while
     * the lock is not held.
     */
    private List<Entry> snapshot(String iotId) {
        List<Entry> result = new ArrayList<>();
        synchronized (entries) {
            for (Entry entry : entries) {
                if (TextUtils.equals(entry.iotId, iotId)) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    private void handleMessage(String topic, String message) {
        JsonObject root;
        try {
            // Malformed JSON, or JSON that is not an object, throws a RuntimeException here, and
            // the message is logged and dropped.
            root = new JsonParser().parse(message).getAsJsonObject();
        } catch (RuntimeException e) {
            Logger.w(TAG, "handleMessage: not a json object. topic: " + topic);
            return;
        }
        JsonElement iotIdElement = root.get("iotId");
        // Messages without a primitive iotId are ignored, since no entry could match them.
        if (iotIdElement == null || !iotIdElement.isJsonPrimitive()) {
            return;
        }
        final String iotId = iotIdElement.getAsString();
        if (TextUtils.equals(topic, TOPIC_STATUS)) {
            handleStatus(iotId, root);
        } else if (TextUtils.equals(topic, TOPIC_PROPERTIES)) {
            handleProperties(iotId, root);
        }
    }

    private void handleStatus(final String iotId, JsonObject root) {
        JsonElement statusElement = root.get("status");
        if (statusElement == null || !statusElement.isJsonObject()) {
            return;
        }
        JsonObject statusObject = statusElement.getAsJsonObject();
        // A missing value counts as 0 and a missing time as the moment of arrival.
        int value = statusObject.has("value") ? statusObject.get("value").getAsInt() : 0;
        long time = statusObject.has("time") ? statusObject.get("time").getAsLong() : System.currentTimeMillis();
        final DeviceStatus status = new DeviceStatus(value, time);
        // The stored status changes at once on the channel thread, before any listener runs on the
        // main thread.
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        if (cameraInfo != null && cameraInfo.getAliDeviceInfo() != null) {
            cameraInfo.getAliDeviceInfo().setDeviceStatus(value);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Entry entry : snapshot(iotId)) {
                    // Only status entries are told; property entries share the device but carry a
                    // non-null property.
                    if (entry.property == null && entry.listener instanceof ResultListener) {
                        ResultListener listener = (ResultListener) entry.listener;
                        if (listener.isEnabled()) {
                            listener.onResult(iotId, status);
                        }
                    }
                }
            }
        });
    }

    /**
     * A read of the properties that finds a value other than the one stored before tells that
     * property's listeners, as a change pushed down the channel does.
     */
    public void onPropertiesRead(final String iotId, BasePropertyValue old, BasePropertyValue now) {
        if (old == null) {
            return;
        }
        // One record, with one timestamp, is shared by every change this read reports.
        final ChangeRecord record = new ChangeRecord(System.currentTimeMillis());
        // Only properties that some listener watches are compared; the set removes duplicates, so
        // a name watched by three listeners is compared once and tellChanged then reaches all
        // three.
        Set<String> names = new HashSet<>();
        for (Entry entry : snapshot(iotId)) {
            if (entry.property != null) {
                names.add(entry.property);
            }
        }
        for (String name : names) {
            TimedValue oldValue = old.getValueObject(name);
            TimedValue newValue = now.getValueObject(name);
            // No new value means nothing to tell, and a value missing before counts as a change;
            // values are compared without their time, so {value 1, time 100} and {value 1, time
            // 200} are equal and tell no one.
            if (newValue != null && (oldValue == null || !valueOf(oldValue).equals(valueOf(newValue)))) {
                tellChanged(iotId, name, record, oldValue, newValue);
            }
        }
    }

    /** A value without its time. */
    private static String valueOf(TimedValue value) {
        // Serializes the value with Gson and drops the "time" key, leaving only the content to
        // compare.
        JsonObject json = GSON.toJsonTree(value).getAsJsonObject();
        json.remove("time");
        return json.toString();
    }

    private void handleProperties(final String iotId, JsonObject root) {
        JsonElement itemsElement = root.get("items");
        if (itemsElement == null || !itemsElement.isJsonObject()) {
            return;
        }
        JsonObject items = itemsElement.getAsJsonObject();
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        // With no known camera there is no state to update, so newValue stays null and no listener
        // is told.
        final BasePropertyValue state = cameraInfo != null ? cameraInfo.getDeviceState() : null;
        final ChangeRecord record = new ChangeRecord(System.currentTimeMillis());
        // Each item is applied on its own, so its old value is read before the update and its new
        // value right after it.
        for (String name : items.keySet()) {
            TimedValue oldValue = state != null ? state.getValueObject(name) : null;
            if (state != null) {
                JsonObject single = new JsonObject();
                single.add(name, items.get(name));
                state.update(single);
            }
            TimedValue newValue = state != null ? state.getValueObject(name) : null;
            // Every pushed item that ends up with a stored value is told, even when it equals the
            // old one, unlike onPropertiesRead.
            if (newValue != null) {
                tellChanged(iotId, name, record, oldValue, newValue);
            }
        }
    }

    /** Tells the listeners of the device's property, on the main thread, that its value changed. */
    @SuppressWarnings("unchecked")
    private void tellChanged(final String iotId, final String name, final ChangeRecord record,
                             final TimedValue oldValue, final TimedValue newValue) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Entry entry : snapshot(iotId)) {
                    // Status entries have a null property, so they never match a property name
                    // here.
                    if (TextUtils.equals(entry.property, name) && entry.listener instanceof DataChangeListener) {
                        DataChangeListener<Object> listener = (DataChangeListener<Object>) entry.listener;
                        if (listener.isEnabled()) {
                            listener.onValueChanged(iotId, name, record, oldValue, newValue);
                        }
                    }
                }
            }
        });
    }
}
