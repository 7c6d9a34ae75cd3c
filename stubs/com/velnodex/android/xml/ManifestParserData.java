// Stand-in for the velnodex SDK manifest parser state (not served by Maven Central): the fields the HLS parser fills.
package com.velnodex.android.xml;

class ManifestParserData {
    String mStreamId;
    String mSessionIdentifier;
    String mLocation;
    String mScheme;
    String mHostNode;
    String mPort;
    String mQueryString;
    String mAnalyticUrl;
    String mPauseUrl;
}
