// Stand-in for the Amazon Publisher Services Fire TV ad SDK (not served by Maven Central): a bid response.
package com.amazon.device.ads.aftv;

import java.util.Map;

public final class AmazonFireTVAdResponse {
    private final Map<String, String> adServerTargetingParams;
    private final String reasonString;

    public AmazonFireTVAdResponse(Map<String, String> adServerTargetingParams, String reasonString) {
        this.adServerTargetingParams = adServerTargetingParams;
        this.reasonString = reasonString;
    }

    public Map<String, String> getAdServerTargetingParams() { return adServerTargetingParams; }

    public String getReasonString() { return reasonString; }
}
