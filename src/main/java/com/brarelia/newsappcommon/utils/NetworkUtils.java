/*
 * Resolves one redirect hop of a URL by reading the Location header instead of following it. It
 * offers a blocking call and an RxJava Single that runs that call on the io scheduler.
 */
package com.brarelia.newsappcommon.utils;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import rx.Single;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

public class NetworkUtils {

    public static String getRedirectedUrl(String url) {
        InputStream stream = null;
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // Turning off redirect following keeps the redirect response, so its Location header
            // can be read.
            con.setInstanceFollowRedirects(false);
            con.setRequestProperty("User-Agent", DeviceInfoUtils.getUserAgent(D.I().getContext()));
            con.connect();
            stream = con.getInputStream();
            // On a malformed URL or an IOException the exception is caught and the url passed in
            // is returned unchanged.
            URL newUrl = new URL(con.getHeaderField("Location"));
            url = newUrl.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            NBCLog.w("DEBUG", "", e);
        }finally {
            IOUtils.closeQuietly(stream);
        }

        return url;
    }

    public static Single<String> rxGetRedirectedUrl(final String url) {
        return Single.create(new Single.OnSubscribe<String>() {
            @Override
            public void call(SingleSubscriber<? super String> singleSubscriber) {
                // The blocking call runs on Schedulers.io(). URL and IO errors come back as the
                // input URL rather than through onError.
                singleSubscriber.onSuccess(getRedirectedUrl(url));
            }
        }).subscribeOn(Schedulers.io());
    }
}
