// Stand-in for the velnodex SDK VAST AdSystem element (not served by Maven Central).
package com.velnodex.android.hls.analytic.advert;

public class AdSystem {
    private final String mAdSystemType;
    private final String mVersion;

    public AdSystem(String adSystemType, String version) {
        mAdSystemType = adSystemType;
        mVersion = version;
    }

    public String getAdSystemType() {
        return mAdSystemType;
    }

    public String getVersion() {
        return mVersion;
    }
}
