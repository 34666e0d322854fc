package cn.admobiletop.adsuyi;

// Stand-in for the ADSuyi ad SDK (not served): keeps the init settings; no ads are served in this build.

import android.content.Context;

import cn.admobiletop.adsuyi.config.ADSuyiInitConfig;
import cn.admobiletop.adsuyi.config.CustomDeviceInfoController;

public class ADSuyiSdk {
    private static final ADSuyiSdk INSTANCE = new ADSuyiSdk();
    private static boolean sPersonalizedAdEnabled = true;
    private ADSuyiInitConfig config;

    public static ADSuyiSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ADSuyiInitConfig config) {
        this.config = config;
    }

    /** The OAID the app handed in, or "". */
    public String getOAID() {
        CustomDeviceInfoController controller = config != null ? config.getCustomDeviceInfoController() : null;
        String oaid = controller != null ? controller.getOaid() : null;
        return oaid != null ? oaid : "";
    }

    public static void setPersonalizedAdEnabled(boolean enabled) {
        sPersonalizedAdEnabled = enabled;
    }
}
