/*
 * A list entry that can be marked selected, with a title, an optional subtitle, an int type and an
 * optional icon. Each of the two constructors fills a different subset of these fields. Selection
 * starts false, and only setSelected changes it.
 */
package com.zennetra.picamera.bean;

import android.graphics.drawable.Drawable;

public class SelectableItem implements Selectable {
    private String title;
    private String subtitle;
    private int type;
    private boolean selected = false;
    private Drawable icon;

    /**
     * Leaves subtitle null and type 0.
     */
    public SelectableItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    /**
     * Leaves icon null.
     */
    public SelectableItem(String title, String subtitle, int itemType) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = itemType;
    }
    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the title, which is also what getCaption returns, so setTitle changes both.
     */
    @Override
    public String getLabel() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCaption() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
