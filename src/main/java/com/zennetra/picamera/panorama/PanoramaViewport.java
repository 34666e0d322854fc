/*
 * Plain mutable holder for a viewport's width, height, x and y offsets and padding, with no logic
 * or checks of its own. Every value starts at 0 until it is set, and the class itself does not
 * limit the range of any value.
 */
package com.zennetra.picamera.panorama;

public class PanoramaViewport {
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int padding;

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
