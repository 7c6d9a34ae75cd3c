// Stand-in for the Amazon Publisher Services Fire TV ad SDK (not served by Maven Central): a bid request.
// No ad service is reached; every request answers the callback with a failure (no bids).
package com.amazon.device.ads.aftv;

import android.content.Context;
import java.util.Collections;

public final class AmazonFireTVAdRequest {
    private final AmazonFireTVAdCallback callback;

    private AmazonFireTVAdRequest(AmazonFireTVAdCallback callback) {
        this.callback = callback;
    }

    public static Builder builder() { return new Builder(); }

    public void executeRequest() {
        callback.onFailure(new AmazonFireTVAdResponse(Collections.emptyMap(), "No bids: ad service not available"));
    }

    public static final class Builder {
        private AmazonFireTVAdCallback callback;

        public Builder withAppID(String appId) { return this; }

        public Builder withContext(Context context) { return this; }

        public Builder withAdBreakPattern(AdBreakPattern pattern) { return this; }

        public Builder withTimeOut(long timeoutMs) { return this; }

        public Builder withCallback(AmazonFireTVAdCallback callback) { this.callback = callback; return this; }

        public Builder withTestFlag(boolean test) { return this; }

        public AmazonFireTVAdRequest build() { return new AmazonFireTVAdRequest(callback); }
    }
}
