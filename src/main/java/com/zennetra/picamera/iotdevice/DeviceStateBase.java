/*
 * Base for device state objects: it holds identity (product key, device name, iotId), a ready flag
 * and string-valued properties. Properties come from an attached DeviceProperties source when one
 * is set, otherwise from a local map replaced by setProperties. Typed getters convert the string
 * values to int or boolean with fixed fallbacks. A static helper builds the resolution choices
 * shown to users.
 */
package com.zennetra.picamera.iotdevice;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.iotdevice.property.DeviceProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DeviceStateBase {
    protected static final int STATUS_OK = 0;
    /**
     * A boolean property is true only when its value is exactly "1". Values such as "true" or "2"
     * read as false.
     */
    protected static final String TRUE_VALUE = "1";
    protected String productKey = null;
    protected String deviceName = null;
    protected DeviceProperties propertySource = null;
    /**
     * Used only while propertySource is null. ArrayMap keeps it compact for small property sets.
     */
    private final Map<String, String> defaultProperties = new ArrayMap<>();
    private boolean ready = false;

    private String iotId;

    /**
     * Builds a new list on each call with ids 0, 1 and 2 in that order, labelled from App string
     * resources in the current locale.
     */
    public static List<NamedItem> getResolutionOptions() {
        List<NamedItem> items = new ArrayList<>();
        NamedItem item1 = new NamedItem();
        item1.setId(0);
        item1.setName(App.getInstance().getString(R.string.resolution_text_fluent));
        items.add(item1);

        NamedItem item2 = new NamedItem();
        item2.setId(1);
        item2.setName(App.getInstance().getString(R.string.resolution_text_standard));
        items.add(item2);

        NamedItem item3 = new NamedItem();
        item3.setId(2);
        item3.setName(App.getInstance().getString(R.string.resolution_text_high));
        items.add(item3);

        return items;
    }

    /**
     * Only the product key is set here; device name and iotId stay null and the ready flag stays
     * false until their setters run.
     */
    public DeviceStateBase(String pk) {
        productKey = pk;
    }

    private void reset() {

    }


    protected int getIntProperty(String identifier) {

        // Reads through getProperties, so an attached source is consulted first.
        String value = getProperties().get(identifier);
        if (!TextUtils.isEmpty(value)) {

            try {
                return Integer.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns 0 for a missing, empty or non-integer value, so 0 cannot be told apart from a
        // real 0. For example "12" gives 12, while "abc" or " 12" gives 0.
        return 0;
    }

    /**
     * An attached property source takes precedence. Without one, the local map is used, filled
     * by setProperties.
     */
    protected Map<String, String> getProperties() {
        if (propertySource != null)
            return propertySource.getProperties();
        return defaultProperties;
    }

    /**
     * Replaces rather than merges the map; null empties it. This has no visible effect while a
     * property source is attached.
     */
    public void setProperties(Map<String, String> properties) {
        defaultProperties.clear();
        if (properties != null) {
            defaultProperties.putAll(properties);
        }
    }

    /**
     * Passing null detaches the source, so reads fall back to the local map.
     */
    public void setPropertySource(DeviceProperties propertySource) {
        this.propertySource = propertySource;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public DeviceProperties getPropertySource() {
        return propertySource;
    }

    protected boolean getBooleanProperty(String identifier) {
        String value = getProperties().get(identifier);
        // A missing key gives false, the same result as any value other than "1".
        if (value != null)
            return TextUtils.equals(value, TRUE_VALUE);

        return false;
    }

    /**
     * 获取设备名称
     *
     * @return 设备名称
     */
    public final String getDeviceName() {
        return deviceName;
    }

    /**
     * 设置设备名称
     *
     * @param deviceName 设备名称
     */
    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String id) {
        this.iotId = id;
    }

    /**
     * 获取产品的productkey
     *
     * @return 产品的productkey
     */
    public final String getProductKey() {
        return productKey;
    }

    /**
     * 设置产品的productkey
     *
     * @param productKey 产品的productkey
     */
    public final void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public boolean isReady() {
        return ready;
    }
}
