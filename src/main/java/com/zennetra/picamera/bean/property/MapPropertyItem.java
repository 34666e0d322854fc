/*
 * PropertyItem subtype carrying string-to-string values, with the map stored and returned as the
 * same reference.
 */
package com.zennetra.picamera.bean.property;

import java.util.Map;

public class MapPropertyItem extends PropertyItem {
    private Map<String, String> values;

    public void setValues(Map<String, String> values) {
        this.values = values;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
