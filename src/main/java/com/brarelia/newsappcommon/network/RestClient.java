package com.brarelia.newsappcommon.network;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches XML documents (ad manifests, ad responses) over HTTP.
 */
public class RestClient {

    private static final int TIMEOUT_MS = 10000;

    /**
     * Returns the parsed document, or null when the request fails, the status is not 200 or the
     * body is not XML.
     */
    public static Document connectAndGetXML(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                SAXReader reader = new SAXReader();
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                return reader.read(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
