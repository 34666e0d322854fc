package cn.admobiletop.adsuyi.config;

// Stand-in for the ADSuyi ad SDK (not served): lets the app hand device ids to the SDK.
public abstract class CustomDeviceInfoController {
    public String getOaid() {
        return null;
    }

    public String getVaid() {
        return null;
    }
}
