package com.meishu.sdk.core;

// Stand-in for the Meishu ad SDK (not served): SDK settings.
public class MSAdConfig {
    private final String appId;
    private final CustomController customController;

    private MSAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.customController = builder.customController;
    }

    /** Lets the app hand the OAID to the SDK. */
    public abstract static class CustomController {
        public String getOaid() {
            return null;
        }
    }

    public static class Builder {
        private String appId;
        private CustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder isTest(boolean test) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder downloadConfirm(int mode) {
            return this;
        }

        public Builder enableOaid(boolean enable) {
            return this;
        }

        public Builder customController(CustomController controller) {
            this.customController = controller;
            return this;
        }

        public MSAdConfig build() {
            return new MSAdConfig(this);
        }
    }
}
