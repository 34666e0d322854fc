package com.zennetra.picamera.privilege;

/**
 * A privilege that can be granted to a friend on a device, as shown in the privilege panel.
 * status is "enable" or "disable"; an item that cannot be edited is always granted.
 */
public class PrivilegeItem {
    private final String key;
    private final String name;
    private final String status;
    private final boolean disableEdit;

    public PrivilegeItem(String key, String name, String status, boolean disableEdit) {
        this.key = key;
        this.name = name;
        this.status = status;
        this.disableEdit = disableEdit;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public boolean isDisableEdit() {
        return disableEdit;
    }
}
