// Stand-in for the Mocean MAST ad SDK (com.MASTAdView, not served by Maven Central): the ad view's event handlers.
package com.MASTAdView;

/**
 * Stores one download and one activity handler, each replaced by its setter and read by its
 * getter; it never calls them.
 */
public class MASTAdDelegate {

    public interface AdDownloadEventHandler {
        void onDownloadBegin(MASTAdView sender);
        void onDownloadEnd(MASTAdView sender);
        void onDownloadError(MASTAdView sender, String error);
        void onAdViewable(MASTAdView sender);
    }

    public interface AdActivityEventHandler {
        boolean onAdClicked(MASTAdView sender, String url);
        void onAdAttachedToActivity(MASTAdView sender);
        void onAdDetachedFromActivity(MASTAdView sender);
        void onAdExpanded(MASTAdView sender, int width, int height);
        void onAdResized(MASTAdView sender, int width, int height);
        void onAdCollapsed(MASTAdView sender);
    }

    private AdDownloadEventHandler adDownloadHandler;
    private AdActivityEventHandler adActivityEventHandler;

    public void setAdDownloadHandler(AdDownloadEventHandler handler) {
        adDownloadHandler = handler;
    }

    public AdDownloadEventHandler getAdDownloadHandler() {
        return adDownloadHandler;
    }

    public void setAdActivityEventHandler(AdActivityEventHandler handler) {
        adActivityEventHandler = handler;
    }

    public AdActivityEventHandler getAdActivityEventHandler() {
        return adActivityEventHandler;
    }
}
