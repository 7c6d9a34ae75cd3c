package com.velnodex.util.net;

import com.velnodex.util.Constant.ResponseErrorCode;

/**
 * This class is the payload for the event sent from the proxy, to provide
 * details of each URL retrieved or segment transferred.
 */
public class TransferDetails {

    /**
     * The time taken for the transfer in ms.
     */
    private final long mElapsed;

    /**
     * The level Identifier
     */
    private final int mLevel;

    /**
     * If the URL is for an m3u8 this is set to the Media Sequence Number
     * defined in the m3u8 otherwise -1
     */
    private final int mMediaSequenceNumber;

    /**
     * If the URL is for an m3u8 this is set to the count of segments identified
     * from the m3u8, otherwise -1.
     */
    private final int mSegmentCount;

    /**
     * The number of bytes communicated.
     */
    private final int mSize;

    /**
     * The HTTP Status code
     */
    private final int mStatus;

    /**
     * The Error code
     */
    private ResponseErrorCode mError;
    /**
     * If the URL is for an m3u8 this is set to the target duration defined in
     * the m3u8, otherwise -1.
     */
    private final int mTargetDuration;

    /**
     * The type of URL, for example Media, Master, Segment etc
     */
    private final Type mType;

    /**
     * The url fetched
     */
    private final String mUrl;

    /**
     *
     * setting this indicates a possible issue with the URL content
     *
     */
    private final ContentValidation mValidationError;

    /**
     * A response handler sets one of these when playlist content fails a check; NO_ERROR
     * otherwise.
     */
    public enum ContentValidation {
        NO_ERROR,
        NON_NUMERIC_MSN,
        NON_NUMERIC_DSN,
        EXT_INF_MISSING,
        KEY_REGEX,
        KEY_URL_REGEX,
        URL_REGEX;
    }

    public static enum Type {
        MASTER_PLAYLIST,
        MEDIA_PLAYLIST,
        SEGMENT,
        UNKNOWN;
    }

    public TransferDetails(String url, Type type, int status, ResponseErrorCode eCode, int size, long elapsed, int level, int mediaSequenceNumber, int segmentCount, int targetDuration,
                           ContentValidation validationError) {
        mElapsed = elapsed;
        mLevel = level;
        mMediaSequenceNumber = mediaSequenceNumber;
        mSegmentCount = segmentCount;
        mSize = size;
        mStatus = status;
        mError = eCode;
        mTargetDuration = targetDuration;
        mType = type;
        mUrl = url;
        mValidationError = validationError;
    }

    /**
     * Only used when no response handler classifies the URL. Both HLS playlist types map to
     * MEDIA_PLAYLIST, never MASTER_PLAYLIST; anything else, including "", counts as SEGMENT. A
     * null type throws.
     */
    static Type contentTypeToType ( final String contentType )
    {
        //
        // Basic check for m3u8 or MPEG TS.
        //
        final String lowercaseContentType = contentType.toLowerCase ();
        if ( lowercaseContentType.contains ( "application/x-mpegurl" ) )
        {
            return ( Type.MEDIA_PLAYLIST );
        }
        else if ( lowercaseContentType.contains ( "application/vnd.apple.mpegurl" ) )
        {
            return ( Type.MEDIA_PLAYLIST );
        }
        else if ( lowercaseContentType.contains ( "video/mp2t" ) )
        {
            return ( Type.SEGMENT );
        }
        else
        {
            return Type.SEGMENT;
        }
    }

    //
    // GETTERS
    //

    public long getBitsPerSecond() {
        // Zero elapsed gives 0 instead of dividing by zero.
        if (mElapsed == 0) {
            return (0);
        } else {
            // 8000 is 8 bits times 1000 ms per second: 125000 bytes in 1000 ms gives 1000000 bps.
            // The long constant keeps mSize * 8000 from overflowing int.
            return ((mSize * 8000L) / mElapsed);
        }
    }

    public ResponseErrorCode getResponseErrorCode() {
        return mError;
    }

    /**
     * The status code as described by HTTP (200, 404 etc)
     *
     * @return the Status code for the HTTP response
     */
    public int getStatus() {
        return (mStatus);
    }

    public boolean isError() {
        // An error below 200, from 400 up, or with any error code set. The proxy's failure events
        // use status -1, which counts here, and 3xx does not count, unlike in
        // HttpResponse.isSuccess.
        return (mStatus < 200) || (mStatus >= 400) || (mError != ResponseErrorCode.NONE);
    }

    @Override
    public String toString() {
        return ("TransferDetails [url: " + mUrl + ", type: " + mType + ", status: " + mStatus + ", size: "
                + mSize + ", elapsed: " + mElapsed + ", bps: "
                + this.getBitsPerSecond() + ", level: " + mLevel
                + ", mediaSequenceNumber: " + mMediaSequenceNumber
                + ", segmentCount:" + mSegmentCount
                + ", ErrorCode: " + mError
                + ", targetDuration: " + mTargetDuration
                + ", contentValidation: " + mValidationError + "]");
    }

}
