// Stand-in for the LaunchDarkly Android client SDK (not served by Maven Central): client settings.
package com.launchdarkly.sdk.android;

public final class LDConfig {
    final String mobileKey;

    private LDConfig(String mobileKey) {
        this.mobileKey = mobileKey;
    }

    public static final class Builder {
        public enum AutoEnvAttributes { Enabled, Disabled }

        private String mobileKey;

        public Builder(AutoEnvAttributes autoEnvAttributes) {
        }

        public Builder mobileKey(String mobileKey) {
            this.mobileKey = mobileKey;
            return this;
        }

        public LDConfig build() {
            return new LDConfig(mobileKey);
        }
    }
}
