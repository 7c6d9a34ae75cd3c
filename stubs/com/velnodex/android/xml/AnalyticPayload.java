// Stand-in for the velnodex SDK analytic payload base (not served by Maven Central): raw XML, kind and poll interval.
package com.velnodex.android.xml;

public abstract class AnalyticPayload {
    protected final byte[] mRaw;
    private final boolean mVast;
    private final int mRetry;

    protected AnalyticPayload(byte[] raw, boolean vast, int retry) {
        mRaw = raw;
        mVast = vast;
        mRetry = retry;
    }

    public String getRaw() {
        return mRaw == null ? "" : new String(mRaw);
    }

    public byte[] getRawBytes() {
        return mRaw;
    }

    public int getRetry() {
        return mRetry;
    }

    public boolean isVastPayload() {
        return mVast;
    }
}
