// Stand-in for the Google Mobile Ads SDK (its older DoubleClick API; an ad service): an ad request with its custom targeting.
package com.google.android.gms.ads.doubleclick;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PublisherAdRequest {
    private final Map<String, String> customTargeting;

    private PublisherAdRequest(Map<String, String> customTargeting) { this.customTargeting = customTargeting; }

    public Map<String, String> getCustomTargeting() { return customTargeting; }

    public static final class Builder {
        private final Map<String, String> targeting = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            targeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() { return new PublisherAdRequest(new LinkedHashMap<>(targeting)); }
    }
}
