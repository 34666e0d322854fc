/*
 * Pairs a value and a label with a selected flag that starts false. It has no @SerializedName
 * keys, so any JSON mapping would use the field names as they stand.
 */
package com.zennetra.picamera.skyhttp.model;

/**
 * Description: 可选项目
 */
public class SelectableItem {
    private boolean selected;
    private String value;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }
}
