package com.aliyun.alink.business.devicecenter.api.discovery;

// Stand-in for the IoT device-center SDK (not served): discovery runs but this build has no discovery engine, so no device is ever reported.

import android.content.Context;

import java.util.EnumSet;
import java.util.Map;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private IDeviceDiscoveryListener listener;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params, IDeviceDiscoveryListener listener) {
        this.listener = listener;
    }

    public void stopDiscovery() {
        listener = null;
    }
}
