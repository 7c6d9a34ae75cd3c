package com.velnodex.android.hls.analytic.advert;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpConnection;
import com.velnodex.util.net.HttpRequest;
import com.velnodex.util.net.HttpResponse;

/**
 * IframeResource represents the Iframe Resource in the VAST structure.
 */
public class IframeResource extends Resource {

    private final String mUrl; /** The URL for fetching content. */
    private String mStringData = null; /** The string format of the fetched data. */

    /**
     * Constructor for new {@link IframeResource}.
     *
     * @param url        The url provided by the service.
     * @param preFetch   Whether to prefetch resource data.
     */
    public IframeResource(String url, boolean preFetch) {

        super(preFetch);

        mUrl = url;
    }

    /**
     * {@inheritDoc}
     */
    public void fetchResource(final EventListener listener) {

        // The request is only sent when prefetching is enabled and nothing has been fetched yet.
        // Otherwise the listener is never called, so callers must not wait on it in those cases.
        if (mPrefetch && (mStringData == null)) {

            final IframeResource that = this;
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
                        // The content is kept as a string. getByteData therefore always returns
                        // null for this type.
                        mStringData = response.getContent().toString();
                    }

                    // The listener is called on both success and failure. On failure mStringData
                    // stays null, so a later call will try the fetch again.
                    listener.handle(new Event(that));
                }
            });
        }
    }


    /**
     * Method returns the byte array representation of the data.
     *
     * @return Always null for an iframe resource.
     */
    public byte[] getByteData() {
        return null;
    }

    public String getUrl() {
        return mUrl;
    }
}
