package cn.admobiletop.adsuyi.ad.entity;

// Stand-in for the ADSuyi ad SDK (not served): extra ad request settings.
public class ADSuyiExtraParams {
    private final ADSuyiAdSize adSize;

    private ADSuyiExtraParams(ADSuyiAdSize adSize) {
        this.adSize = adSize;
    }

    public static class Builder {
        private ADSuyiAdSize adSize;

        public Builder adSize(ADSuyiAdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public ADSuyiExtraParams build() {
            return new ADSuyiExtraParams(adSize);
        }
    }
}
