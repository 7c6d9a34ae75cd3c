/*
 * Analytic payload for VMAP data, holding ad breaks, a session id, a stream duration, host node
 * and suffix, and a start and end Date, plus the raw XML and interval kept by the superclass.
 * Equality and hashing look only at the raw XML bytes, so two payloads built from identical XML
 * are equal even when their parsed fields differ.
 */
package com.velnodex.android.xml;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VmapPayload extends AnalyticPayload {

    private final List mAdBreaks;

    private final String mSessionIdentifier;

    private final int mStreamDuration;

    private final String mHostNode;

    private final String mHostSuffix;

    private final Date mPdtStart;

    private final Date mPdtEnd;

    public VmapPayload(List adBreaks, String sid, int duration, String hostNode, String hostSuffix, Date start, Date end, byte xml[], int interval) {
        super(xml, false, interval);
        // A null list becomes an empty list; any other list is wrapped in a read-only view, so
        // changes the caller later makes to it still show through.
        this.mAdBreaks = adBreaks == null ? Collections.emptyList() : Collections.unmodifiableList(adBreaks);
        this.mSessionIdentifier = sid;
        this.mStreamDuration = duration;
        this.mHostNode = hostNode;
        this.mHostSuffix = hostSuffix;
        this.mPdtStart = start;
        this.mPdtEnd = end;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AnalyticPayload other = (VmapPayload)obj;
        // The extra check agrees with Arrays.equals, which also returns true when both arrays are
        // null and false when only one is.
        if (this.mRaw == null && other.mRaw != null) return false;
        return Arrays.equals(this.mRaw, other.mRaw);
    }

    public List getAdBreaks() {
        return this.mAdBreaks;
    }

    public String getHostNode() {
        return this.mHostNode;
    }

    public String getHostSuffix() {
        return this.mHostSuffix;
    }

    public Date getPdtEnd() {
        return this.mPdtEnd;
    }

    public Date getPdtStart() {
        return this.mPdtStart;
    }

    public int getStreamDuration() {
        return this.mStreamDuration;
    }

    @Override
    public int hashCode() {
        // Hashes array contents rather than identity, matching the Arrays.equals test.
        return 31 + (this.mRaw == null ? 0 : Arrays.hashCode(this.mRaw));
    }
}
