/*
 * Immutable result of a manifest parse: the stream and session ids, the playback location and its
 * scheme, host, port and query, the analytic and pause URLs, the raw playlist text and an
 * intersegment timeout. One constructor copies fields from a ManifestParserData and the other
 * takes each value separately. Equality and hashing depend only on the raw text.
 */
package com.velnodex.android.xml;

public class PlaylistPayload {

    /** Unique velnodex stream id */
    private final String mStreamId;

    /** Unique velnodex stream session id */
    private final String mSessionIdentifier;

    private final String mLocation;

    private final String mScheme;

    private final String mHostNode;

    /**
     * Never null; a missing port is stored as an empty string.
     */
    private final String mPort;

    private final String mQueryString;

    /** DASH/HLS analytic poller endpoint */
    private final String mAnalyticUrl;

    /** HLS pause poller endpoint */
    private final String mPauseUrl;

    private final String mRaw;

    /**
     * Set by the interval argument; the DASH parser passes 2000 and the HLS parser 2600.
     */
    private final int mIntersegmentTimeout;

    /**
     * A null port or null contents becomes an empty string here.
     */
    PlaylistPayload(ManifestParserData pData, int interval, String contents) {
        this.mStreamId = pData.mStreamId;
        this.mSessionIdentifier = pData.mSessionIdentifier;
        this.mLocation = pData.mLocation;
        this.mScheme = pData.mScheme;
        this.mHostNode = pData.mHostNode;
        this.mPort = pData.mPort == null ? "" : pData.mPort;
        this.mQueryString = pData.mQueryString;
        this.mAnalyticUrl = pData.mAnalyticUrl;
        this.mPauseUrl = pData.mPauseUrl;
        this.mRaw = contents == null ? "" : contents;
        this.mIntersegmentTimeout = interval;
    }

    /**
     * Unlike the other constructor, a null payload is stored as null here.
     */
    PlaylistPayload(String sessionId, String location, String scheme, String hostNode, String port, String streamId, String qs,
            String analyticsUrl, String pausePlayUrl, int interval, String payload) {
        this.mSessionIdentifier = sessionId;
        this.mLocation = location;
        this.mScheme = scheme;
        this.mHostNode = hostNode;
        this.mPort = port == null ? "" : port;
        this.mStreamId = streamId;
        this.mQueryString = qs;
        this.mAnalyticUrl = analyticsUrl;
        this.mPauseUrl = pausePlayUrl;
        this.mRaw = payload;
        this.mIntersegmentTimeout = interval;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        PlaylistPayload other = (PlaylistPayload)obj;
        // Two payloads whose raw text is null are equal, whatever their other fields.
        if (this.mRaw == null) return other.mRaw == null;
        return this.mRaw.equals(other.mRaw);
    }

    public String getAnalyticUrl() {
        return this.mAnalyticUrl;
    }

    public int getIntersegmentTimeout() {
        return mIntersegmentTimeout;
    }

    public String getLocation() {
        return this.mLocation;
    }

    public String getPauseUrl() {
        return this.mPauseUrl;
    }

    public String getRaw() {
        return this.mRaw;
    }

    @Override
    public int hashCode() {
        // Uses only the raw text, matching equals.
        return 31 + (this.mRaw == null ? 0 : this.mRaw.hashCode());
    }
}
