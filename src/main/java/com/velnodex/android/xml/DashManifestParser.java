/*
 * Reads a DASH MPD with SAX to extract the playback location and its URL parts, the stream and
 * session ids, and the analytics and pause URLs, returning a PlaylistPayload or null. Each parse
 * call uses a new handler: start tags clear a text buffer and read MPD attributes, character
 * events fill the buffer, and the end of a Location element splits its text into components. An
 * error flag or any thrown exception makes the result null; otherwise the payload keeps the whole
 * manifest text as its raw content with an intersegment timeout of 2000.
 */
package com.velnodex.android.xml;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.net.HttpConnection;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DashManifestParser {

    /**
     * source must not be null, since ByteArrayInputStream rejects a null array.
     */
    public static PlaylistPayload parse(byte[] source) {

        ByteArrayInputStream xmlInput = new ByteArrayInputStream(source);
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

        // do not resolve external entities from the manifest
        try {
            // A parser that rejects either feature throws here; the failure is ignored and parsing
            // goes ahead with that parser's defaults.
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // feature not supported by this parser implementation
        }

        try {
            SAXParser saxParser = saxParserFactory.newSAXParser();
            DashManifestHandler dashManifestHandler = new DashManifestHandler();
            saxParser.parse(xmlInput, dashManifestHandler);

            // The flag is set only while handling a Location element, so an MPD with no Location
            // still yields a payload whose location fields are null.
            if (dashManifestHandler.isError()) {
                YoLog.e(Constant.getLogTag(), "Velnodex MPD could not be parsed");
                return null;
            }

            // The original bytes are decoded with the default charset to form the raw text.
            return dashManifestHandler.createPayload(new String(source));

        } catch (Throwable e) {
            YoLog.e(com.velnodex.util.Constant.getLogTag(), "Failed to parse DASH manifest", e);
            return null;
        }

    }

    private static class DashManifestHandler extends DefaultHandler {

        private static final Pattern LOCATION_PATTERN = Pattern
                .compile("/csm/(?:ext)?live/(\\d+)/.+?;jsessionid=([^\\?\\s]+)");

        private String mStreamId;

        private String mSessionIdentifier;

        private String mLocation;

        private String mScheme;

        private String mHostNode;

        private String mPort;

        private String mQueryString;

        private String mAnalyticUrl;

        private String mPauseUrl;

        private boolean mError;

        private final StringBuilder mBuilder = new StringBuilder();

        @Override
        public void characters(char ch[], int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // SAX may split one text node over several calls, so chunks are appended rather than
            // replacing the buffer.
            mBuilder.append(ch, start, length);
        }

        PlaylistPayload createPayload(String payload) {

            if (mError) {
                return null;
            }

            return new PlaylistPayload(mSessionIdentifier, mLocation, mScheme, mHostNode, mPort, mStreamId, mQueryString,
                    mAnalyticUrl, mPauseUrl, 2000, payload);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);

            // identify the child elements we are interested in
            if (qName.equalsIgnoreCase("Location")) {

                // split the playback url into its components
                mLocation = mBuilder.toString().trim();
                // Only a single '?' gives a query string; with none, or more than one, the query
                // stays null.
                String[] parts = mLocation.split("\\?");
                try {
                    URL result = new URL(parts[0]);
                    mScheme = result.getProtocol();
                    mHostNode = result.getHost();
                    int port = result.getPort();
                    // getPort returns -1 when the URL has no explicit port; this is stored as an
                    // empty string, and a number is stored without a colon.
                    mPort = port == -1 ? "" : Integer.toString(port);
                    mQueryString = (parts.length == 2) ? parts[1] : null;

                    // Attempt to grab stream Id and Session Id
                    Matcher matcher = LOCATION_PATTERN.matcher(parts[0]);
                    // find lets the pattern match anywhere in the URL before the query.
                    if (matcher.find()) {
                        mStreamId = matcher.group(1);
                        mSessionIdentifier = matcher.group(2);
                    } else {
                        // A Location without both ids fails the whole parse.
                        mError = true;
                    }
                } catch (MalformedURLException e) {
                    YoLog.e(com.velnodex.util.Constant.getLogTag(), "Failed to parse Location element", e);
                    mError = true;
                }
            }
        }

        boolean isError() {
            return mError;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            // reset the buffer every time an element is found
            mBuilder.setLength(0);

            // Element names are matched case-insensitively on the qualified name only.
            if (qName.equalsIgnoreCase("MPD")) {

                // obtain polling url from MPD analytics attribute
                mAnalyticUrl = attributes.getValue("analytics");
                if (mAnalyticUrl == null) {
                    YoLog.e(com.velnodex.util.Constant.getLogTag(), "Unable to parse analytic Url in DASH manifest");
                }

                // An analytics value that getUrl rejects is cleared, but no error is flagged, so
                // the payload is still built without an analytic URL.
                if (HttpConnection.getUrl(mAnalyticUrl) == null) {
                    YoLog.e(com.velnodex.util.Constant.getLogTag(), "Analytic Url invalid in DASH manifest:" + mAnalyticUrl);
                    mAnalyticUrl = null;
                }

                // The pause URL is stored without any validation.
                mPauseUrl = attributes.getValue("livePause");
            }
        }
    }
}
