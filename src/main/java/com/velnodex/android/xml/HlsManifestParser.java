package com.velnodex.android.xml;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.net.HttpConnection;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an HLS master playlist into static fields, so concurrent calls to parse share and
 * overwrite the same state.
 */
public abstract class HlsManifestParser {

    /**
     * Captures everything after ";jsessionid=" until a '?' or the end of the string.
     */
    private final static Pattern JSESSION_PATTERN = Pattern.compile(";jsessionid=([^?]+)");

    /** Contains data from parser. */
    private static ManifestParserData mData = new ManifestParserData();

    /**
     * Matches lines that do not start with '#'.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("(?ms)^([^#].+?)$");

    /** This pattern strips away anything after the last forward slash. */
    private static final Pattern NEG_M3U8_PATTERN = Pattern.compile("^([^;?]*/)");

    /** Keep a copy of the metadata in the playlist so we can access it later. */
    private static Map mMetadata;

    // Create the location of the playback Url
    private static void buildPlaybackUrl(URL playbackUrl) {

        // get the session id from the JSession part of the analytic Url if present
        if (mData.mAnalyticUrl != null) {
            Matcher matcher = JSESSION_PATTERN.matcher(mData.mAnalyticUrl);
            if (matcher.find()) {
                mData.mSessionIdentifier = matcher.group(1);
            }
        }

        // If we have either the URL or session ID as null then we have encountered a parsing failure
        URL URL = HttpConnection.getUrl(mData.mLocation);
        // Leaving early keeps the first playlist URL line unchanged as the location.
        if (URL == null || mData.mSessionIdentifier == null) {
            YoLog.e(Constant.getLogTag(), "Unable to build Location from components");
            return;
        }

        // strip the path from the last "/" onwards and append the playlist extension
        String path = URL.getPath();
        // For example "/csm/a/b/master.m3u8" becomes "/csm/a/b.m3u8"; a path without '/' makes
        // substring throw.
        path = path.substring(0, path.lastIndexOf('/')) + ".m3u8";

        // Build the rest of the playback Url
        int port = URL.getPort();
        // Unlike the DASH handler, a set port is stored here with its leading colon.
        mData.mPort = (port == -1) ? "" : ":" + port;
        mData.mScheme = URL.getProtocol();
        mData.mHostNode = URL.getHost();
        mData.mQueryString = URL.getQuery();
        if (!TextUtils.isEmpty(mData.mQueryString) && mData.mQueryString.contains("ss.sig=")) { // Signed URL
            // Signed query strings get the Base64 of the requested host appended as yo.oh;
            // the value is unwrapped and percent-encoded for use in the query string.
            mData.mQueryString = mData.mQueryString
                    + "&yo.oh=" + Uri.encode(Base64.encodeToString(playbackUrl.getHost().getBytes(), Base64.NO_WRAP));
        }

        // now build the playback url
        StringBuilder builder = new StringBuilder(mData.mScheme).append("://").append(mData.mHostNode).append(mData.mPort)
                .append(path).append(";jsessionid=").append(mData.mSessionIdentifier);
        if (!TextUtils.isEmpty(mData.mQueryString)) {
            builder.append("?").append(mData.mQueryString);
        }
        mData.mLocation = builder.toString();
    }

    /**
     * Returns null for an empty manifest, one without a stream-info tag, or an unparseable URI.
     */
    private static URL checkParameters(String uri, String manifest) {

        // Do some very basic subject and uri testing
        if (TextUtils.isEmpty(manifest)) {
            YoLog.e(Constant.getLogTag(), "HLS manifest is empty");
            return null;
        }

        if (!manifest.contains("#EXT-X-STREAM-INF:")) {
            YoLog.e(Constant.getLogTag(), "No stream info found in HLS manifest");
            return null;
        }

        // Check the uri is a valid Url
        URL playbackUrl = HttpConnection.getUrl(uri);
        if (playbackUrl == null) {
            YoLog.e(Constant.getLogTag(), "Playback Url is empty or invalid in HLS manifest");
        }

        return playbackUrl;
    }

    // Determine how the url for polling is to be obtained.
    private static void getPollingUrl(String urlTag, String tagForLog) {

        // Attempt to get the url from metadata
        String thisUrl = (String)mMetadata.get(urlTag);
        if (thisUrl == null) {
            YoLog.e(Constant.getLogTag(), "Unable to parse " + tagForLog + " Url in HLS manifest");
        }

        else {
            // Remove quotes in case a quoted Url was supplied
            thisUrl = thisUrl.replaceAll("\"", "");

            // Check that it looks like a valid Url
            if (HttpConnection.getUrl(thisUrl) == null) {
                YoLog.e(Constant.getLogTag(), tagForLog + " Url invalid in HLS manifest:" + thisUrl);
            }

            else {
                if ("#EXT-X-VELNODEX-ANALYTICS-URL".equals(urlTag)) {
                    mData.mAnalyticUrl = thisUrl;
                }

                else if ("#EXT-X-VELNODEX-PAUSE".equals(urlTag)) {
                    mData.mPauseUrl = thisUrl;
                }
            }
        }
    }

    public static PlaylistPayload parse(String uri, String playlist) {

        // The playback URL here is the proxied request URL, not the stream URL found inside the
        // manifest.
        URL playbackUrl = checkParameters(uri, playlist);
        if (playbackUrl != null) {

            // parse the rest of the payload
            String contents = parseManifestLines(playlist);

            // Get the Polling Urls.
            getPollingUrl("#EXT-X-VELNODEX-ANALYTICS-URL", "Analytic");
            getPollingUrl("#EXT-X-VELNODEX-PAUSE", "Pause");

            // Get the streaming url.
            buildPlaybackUrl(playbackUrl);
            // Interval is fixed at 2600 for HLS.
            return new PlaylistPayload(mData, 2600, contents);
        }

        return null;
    }

    private static String parseManifestLines(String playlist) {

        // Initialise the parser data
        mData = new ManifestParserData();
        mMetadata = new HashMap();

        // keep a copy of the master playlist
        StringBuilder builder = new StringBuilder();

        // Runs of line breaks are collapsed, so blank lines are dropped from the rebuilt playlist.
        for (String line : playlist.split("\\r?\\n+")) {
            if (line.startsWith("#")) {

                // metadata in the format: key:value -> extract both this and the original line
                int index = line.indexOf(':');
                if (index != -1) {
                    String value = line.substring(index + 1);
                    // Repeated tags overwrite one another; only the last value per key survives.
                    mMetadata.put(line.substring(0, index), value);
                }
            }

            // non-metadata
            else {

                // urls do not start with #
                // assumption is that first line is always going to have playback urls
                if (TextUtils.isEmpty(mData.mLocation)) {
                    // Only the first non-tag line is taken as the location; later variant URLs are
                    // ignored.
                    mData.mLocation = line;
                }
            }

            // create the raw playlist string
            builder.append(line).append('\n');
        }

        // string minus newline character
        String result = builder.toString();
        // Drops the one trailing newline added after the last line.
        return (result.length() > 0) ? result.substring(0, result.length() - 1) : result;
    }
}
