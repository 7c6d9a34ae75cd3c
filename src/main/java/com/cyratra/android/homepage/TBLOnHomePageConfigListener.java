package com.cyratra.android.homepage;

import com.cyratra.android.global_components.TBLOnReadyListener;

/**
 * Listener that is updated about the status of the Home Page feature.
 */
public interface TBLOnHomePageConfigListener extends TBLOnReadyListener {

    /**
     * This method is being called to provide information about the Home Page
     * feature status
     * @param status the feature status
     */
    void onHomePageFeatureStatusUpdated(int status);

}
