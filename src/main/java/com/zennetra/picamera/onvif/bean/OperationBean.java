package com.zennetra.picamera.onvif.bean;

/**
 * One batch operation shown in the LAN device list: icon, name and the mode it switches to.
 */
public class OperationBean {

    private final int iconResourceId;
    private final String name;
    private final int mode;

    public OperationBean(int iconResourceId, String name, int mode) {
        this.iconResourceId = iconResourceId;
        this.name = name;
        this.mode = mode;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }
}
