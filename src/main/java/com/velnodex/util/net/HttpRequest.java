package com.velnodex.util.net;

import android.text.TextUtils;

import com.velnodex.util.Constant;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds the URL, headers and timeouts for one outgoing request, built directly or by parsing a
 * client request read by the proxy.
 */
public class HttpRequest
{
    private Map mHeaderMap;

    private int mConnectTimeout;
    private int mReadTimeout;
    private int mRequestTimeout;
    private int mRedirects;
    private String mUrl;

    /**
     * Creates an HTTP Request with a URL that has been determined to be valid.
     *
     * @param url
     *            the url for the request.
     */
    public HttpRequest(final String url)
    {
        /* Default timeouts */
        mConnectTimeout = 5000;
        mReadTimeout = 5000;
        mRequestTimeout = 15000;

        // The five-argument constructor always leaves this at 3.
        mRedirects = 3;

        mUrl = url;
        mHeaderMap = new HashMap();
    }

    /**
     * Constructs an http request with a user agent and redirect limit.
     *
     * @param url
     *            the url for the request.
     */
    public HttpRequest( final String url, String useragent, int maxRedirects )
    {
        this( url );

        // Set after this(url) so it replaces the default of 3. A null or empty user agent leaves
        // no User-Agent header.
        mRedirects = maxRedirects;
        if( !TextUtils.isEmpty( useragent ) )
        {
            setUserAgent( useragent );
        }
    }

    /**
     * Constructs an http request.
     * @param url url to get
     * @param useragent useragent to report
     * @param connectTimeout connection timeout in ms
     * @param readTimeout    readtimeout in ms
     * @param requestTimeout total time to complete the request
     */
    public HttpRequest(final String url, String useragent, final int connectTimeout, final int readTimeout, final int requestTimeout)
    {
        // Redirects stay at 3; the given timeouts then replace the defaults set by the chained
        // constructors.
        this(url, useragent, 3 );

        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
        mRequestTimeout = requestTimeout;
    }

    /**
     * Private Constructor
     *
     * @param url
     *            the url for the request.
     * @param headerMap
     *            map for the request
     * @param connectTimeout
     *            the number of milliseconds given for completing the
     *            connection.
     * @param readTimeout
     *            the number of milliseconds allowed for attempting to read
     *            data.
     */
    private HttpRequest(final String url, final Map headerMap, int connectTimeout, int readTimeout, int requestTimeout )
    {
        // The empty user agent sets no header, then the parsed map replaces the whole header map
        // with its entries as sent.
        this( url, "", connectTimeout, readTimeout, requestTimeout );

        mHeaderMap = headerMap;
    }

    /**
     * Public factory allows direct creation from proxy server.
     *
     * @param br
     *            the BufferedReader containing the client request.
     * @param connectTimeout
     *            the number of milliseconds given for completing the
     *            connection.
     * @param readTimeout
     *            the number of milliseconds allowed for attempting to read
     *            data.
     */
    public static HttpRequest create(BufferedReader br, final int connectTimeout, final int readTimeout, final int requestTimeout)
    {
        String url;
        HashMap<String, String> headerMap = new HashMap<String, String>();

        url = HttpRequest.decodeRequest(br, headerMap);
        // Null means no URL was parsed, for example on an empty stream or a request line without a
        // second token.
        if (TextUtils.isEmpty(url))
        {
            return (null);
        }

        // The check is on the exact key User-Agent; a client value under that key is kept.
        if (!headerMap.containsKey("User-Agent"))
        {
            headerMap.put("User-Agent", Constant.USER_AGENT);
        }

        return (new HttpRequest(url, headerMap, connectTimeout, readTimeout, requestTimeout));
    }

    /**
     * Parses the HTTP Headers from a request and updates the header map.
     *
     * @param reader
     *            The BufferedReader containing the data.
     *
     * @param headerMap The map to populate
     * @return String url will be returned.
     */
    static String decodeRequest(BufferedReader reader, Map headerMap ) {
        // HTTP header request lines have colon "key:value" format
        // GET lines look like GET <url> HTTP/1.1

        boolean headerIsComplete = false;
        int count = 0;

        String returnString = "";

        try
        {
            while (!headerIsComplete)
            {
                String line = reader.readLine ();

                if (line != null)
                {
                    try
                    {
                        StringTokenizer st = new StringTokenizer(line);
                        // nextToken throws on a line with no tokens, so a whitespace-only line
                        // also ends the header.
                        st.nextToken ();
                    }
                    catch (Exception e)
                    {
                        // A blank line ends the header
                        break;
                    }
                }
                else
                {
                    // End of stream, stop reading
                    headerIsComplete = true;
                    break;
                }

                // The first line is the request line; in "GET /x HTTP/1.1" the second token "/x"
                // is taken as the URL.
                if (count == 0)
                {
                    // A request line with only one token throws here, and the outer catch returns
                    // the empty string.
                    String[] urlSplit = line.split (" ");
                    returnString = urlSplit[1];
                }
                else
                {
                    String[] lineSplit = line.split (":");

                    // Only lines with exactly one colon are kept, so "Host: a:8080" is skipped.
                    // Keys keep their case, and values keep the space after the colon.
                    if ((lineSplit.length == 2) && (headerMap != null))
                    {
                        headerMap.put (lineSplit[0], lineSplit[1]);
                    }
                }
                count++;
            }
        }

        catch (Exception e)
        {
            // A read or parse failure returns the URL found so far, without the leading-slash
            // strip below.
            return(returnString);
        }

        // "/x" becomes "x".
        if (returnString.startsWith("/"))
        {
            return (returnString.substring (1));

        }

        return (returnString);
    }

    public int getConnectTimeout()
    {
        return(mConnectTimeout);
    }

    /**
     * @return the Map of headers to send.
     */
    Map getHeaderMap()
    {
        return(mHeaderMap);
    }

    public int getReadTimeout()
    {
        return(mReadTimeout);
    }

    public int getRequestTimeout()
    {
        return(mRequestTimeout);
    }

    public String getUrl()
    {
        return(mUrl);
    }

    void setHeader(final String key, final String value)
    {
        mHeaderMap.put(key, value);
    }

    public void setUserAgent(final String useragent)
    {
        setHeader("User-Agent", useragent );
    }


    public void seturl(String url)
    {
        mUrl = url;
    }
}
