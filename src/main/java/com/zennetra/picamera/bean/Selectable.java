/*
 * Contract for items that keep a selected flag and a display label.
 */
package com.zennetra.picamera.bean;

public interface Selectable {
    boolean isSelected();
    void setSelected(boolean isSelected);
    String getLabel();
}
