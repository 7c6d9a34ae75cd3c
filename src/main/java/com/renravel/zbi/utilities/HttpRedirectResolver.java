package com.renravel.zbi.utilities;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Follows a link's redirects off the main thread and hands the final target to the listener on the
 * main thread (null when the link can't be reached). A redirect to a scheme other than http(s),
 * such as an app's own, ends the walk with that target.
 */
public class HttpRedirectResolver extends AsyncTask<Void, Void, Uri> {

    private static final String TAG = "HttpRedirectResolver";
    private static final int MAX_REDIRECTS = 10;

    public interface OnRedirectListener {
        void onRedirect(Uri uri);
    }

    private final Uri uri;
    private OnRedirectListener listener;

    public HttpRedirectResolver(Uri uri) {
        this.uri = uri;
    }

    public void setOnRedirectListener(OnRedirectListener listener) {
        this.listener = listener;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        Uri current = uri;
        try {
            for (int i = 0; i < MAX_REDIRECTS; i++) {
                String scheme = current.getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return current;
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(current.toString()).openConnection();
                int code;
                String location;
                try {
                    conn.setInstanceFollowRedirects(false);
                    code = conn.getResponseCode();
                    location = conn.getHeaderField("Location");
                } finally {
                    conn.disconnect();
                }
                if (code < 300 || code >= 400 || location == null) {
                    return current;
                }
                current = Uri.parse(URI.create(current.toString()).resolve(location).toString());
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Can't resolve " + uri, e);
            return null;
        }
        return current;
    }

    @Override
    protected void onPostExecute(Uri result) {
        if (listener != null) {
            listener.onRedirect(result);
        }
    }
}
