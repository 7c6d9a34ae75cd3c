/*
 * Callbacks a demand view reports through: click, load result, visibility, lost auction.
 */
package com.cyratra.android;

public interface TBLDemandViewCallback {
    void onAdClicked(String message);

    void onAdLoadedSuccessfully();

    void onAdLoadedFailure(String errorMessage);

    void onAdVisible();

    void onThirdPartyDemandLostAuction();
}
