package com.velnodex.android.hls.analytic.advert;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpConnection;
import com.velnodex.util.net.HttpRequest;
import com.velnodex.util.net.HttpResponse;

/**
 * StaticResource represents the Static Resource in the VAST structure.
 */
public class StaticResource extends Resource {

    private final String mCreativeType; /** The MIME type.*/
    private final String mUrl; /** The URL for fetching content. */
    private byte[] mByteData = null; /** The byte[] format of the fetched data. */

    /**
     * Constructor for new {@link StaticResource}.
     *
     * @param creativeType The creative type.
     * @param url          The url provided by the service.
     * @param preFetch     Whether to prefetch resource data.
     */
    public StaticResource(String creativeType, String url, boolean preFetch) {

        super(preFetch);
        mCreativeType = creativeType;
        mUrl = url;
    }

    /**
     * {@inheritDoc}
     */
    public void fetchResource(final EventListener listener) {

        // A fetch only happens when prefetching is on and no bytes are held yet. After a
        // successful fetch, further calls do nothing and do not call the listener.
        if (mPrefetch && (mByteData == null)) {

            final StaticResource that = this;
            HttpConnection.get(new HttpRequest(mUrl), new EventListener() {

                @Override
                public void handle(Event event) {

                    HttpResponse response = (HttpResponse) event.getPayload();
                    if (response.isFailed()){
                        YoLog.e(Constant.getLogTag(),
                                "Request failed, url: " + mUrl + ", status: " +
                                        response.getStatus() + ", error: " +
                                        response.getErrorCode());
                    } else {
                        // The raw bytes are stored as they come.
                        mByteData = response.getContent();
                    }

                    // The listener fires on both success and failure. On failure mByteData stays
                    // null, so the fetch can be tried again.
                    listener.handle(new Event(that));
                }
            });
        }
    }

    /**
     * Method returns the byte array representation of the data.
     *
     * @return The byte array representation, or null.
     */
    public byte[] getByteData() {
        return mByteData;
    }

    public String getCreativeType() {
        return mCreativeType;
    }

    public String getUrl() {
        return mUrl;
    }
}
