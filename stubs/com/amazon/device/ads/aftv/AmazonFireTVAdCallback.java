// Stand-in for the Amazon Publisher Services Fire TV ad SDK (not served by Maven Central): the bid callback.
package com.amazon.device.ads.aftv;

public interface AmazonFireTVAdCallback {
    void onSuccess(AmazonFireTVAdResponse response);

    void onFailure(AmazonFireTVAdResponse response);
}
