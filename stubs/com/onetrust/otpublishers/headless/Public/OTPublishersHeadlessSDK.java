// Stand-in for the OneTrust consent SDK (not served by Maven Central): consent data for web views, the user's region, the preference center.
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTGeolocationModel;

import org.json.JSONObject;

public class OTPublishersHeadlessSDK {
    public OTPublishersHeadlessSDK(Context context) {}

    /** Null until consent data has been downloaded. */
    public String getOTConsentJSForWebView() { return null; }

    /** Null until consent data has been downloaded. */
    public JSONObject getBannerData() { return null; }

    /** Null until consent data has been downloaded. */
    public OTGeolocationModel getLastDataDownloadedLocation() { return null; }

    public void showPreferenceCenterUI(FragmentActivity activity) {}
}
