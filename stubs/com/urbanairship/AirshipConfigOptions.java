// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship;

public class AirshipConfigOptions {
    public String productionAppKey, productionAppSecret, developmentAppKey, developmentAppSecret, gcmSender;
    public boolean inProduction;
    /** The older SDK's push transport, a TransportType name. */
    public String transport;

    public enum TransportType { GCM, HELIUM, HYBRID }

    /** The older SDK read airshipconfig.properties from the assets; the app sets every value itself. */
    public static AirshipConfigOptions loadDefaultOptions(android.content.Context context) {
        return new Builder().build();
    }

    private AirshipConfigOptions(Builder b) {
        productionAppKey = b.productionAppKey;
        productionAppSecret = b.productionAppSecret;
        developmentAppKey = b.developmentAppKey;
        developmentAppSecret = b.developmentAppSecret;
        gcmSender = b.gcmSender;
        inProduction = b.inProduction;
    }

    public static class Builder {
        private String productionAppKey, productionAppSecret, developmentAppKey, developmentAppSecret, gcmSender;
        private boolean inProduction;

        public Builder setProductionAppKey(String key) { productionAppKey = key; return this; }

        public Builder setProductionAppSecret(String secret) { productionAppSecret = secret; return this; }

        public Builder setDevelopmentAppKey(String key) { developmentAppKey = key; return this; }

        public Builder setDevelopmentAppSecret(String secret) { developmentAppSecret = secret; return this; }

        public Builder setUrlAllowList(String[] urls) { return this; }

        public Builder setInProduction(boolean inProduction) { this.inProduction = inProduction; return this; }

        public Builder setGcmSender(String sender) { gcmSender = sender; return this; }

        public AirshipConfigOptions build() { return new AirshipConfigOptions(this); }
    }
}
