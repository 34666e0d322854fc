/*
 * Carries settings into ADSuyiSdk.init. The builder keeps only the app id and the device-info
 * controller that getOAID() reads; the other setters drop their argument.
 */
package cn.admobiletop.adsuyi.config;

// Stand-in for the ADSuyi ad SDK (not served): SDK settings.
public class ADSuyiInitConfig {
    private final String appId;
    private final CustomDeviceInfoController deviceInfoController;

    private ADSuyiInitConfig(Builder builder) {
        this.appId = builder.appId;
        this.deviceInfoController = builder.deviceInfoController;
    }

    public CustomDeviceInfoController getCustomDeviceInfoController() {
        return deviceInfoController;
    }

    public static class Builder {
        private String appId;
        private CustomDeviceInfoController deviceInfoController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder agreePrivacyStrategy(boolean agree) {
            return this;
        }

        public Builder isCanUseOaid(boolean can) {
            return this;
        }

        public Builder isCanUseWifiState(boolean can) {
            return this;
        }

        public Builder isCanUseLocation(boolean can) {
            return this;
        }

        public Builder isCanUsePhoneState(boolean can) {
            return this;
        }

        public Builder filterThirdQuestion(boolean filter) {
            return this;
        }

        public Builder setCustomDeviceInfoController(CustomDeviceInfoController controller) {
            this.deviceInfoController = controller;
            return this;
        }

        public ADSuyiInitConfig build() {
            return new ADSuyiInitConfig(this);
        }
    }
}
