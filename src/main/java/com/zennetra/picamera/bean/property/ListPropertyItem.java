/*
 * PropertyItem subtype carrying a list of string values, stored and returned by reference.
 */
package com.zennetra.picamera.bean.property;

import java.util.List;

public class ListPropertyItem extends PropertyItem {
    private List<String> values;

    public void setValues(List<String> values) {
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }


}
