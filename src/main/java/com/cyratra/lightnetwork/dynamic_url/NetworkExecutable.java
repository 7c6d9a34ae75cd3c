/*
 * Turns an interface whose methods carry @GET (a path template, or an absolute url when no base
 * is given) into DynamicRequests: @Path arguments fill {name} in the template, @Query and
 * @QueryMap arguments become query parameters.
 */
package com.cyratra.lightnetwork.dynamic_url;

import com.cyratra.lightnetwork.dynamic_url.annotations.GET;
import com.cyratra.lightnetwork.dynamic_url.annotations.Path;
import com.cyratra.lightnetwork.dynamic_url.annotations.Query;
import com.cyratra.lightnetwork.dynamic_url.annotations.QueryMap;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.url_components.MutableUrl;
import com.cyratra.lightnetwork.url_components.UrlParameter;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkExecutable {
    private final HttpManager mHttpManager;
    private final String mBaseUrl;

    public NetworkExecutable(HttpManager httpManager) {
        this(httpManager, null);
    }

    public NetworkExecutable(HttpManager httpManager, String baseUrl) {
        mHttpManager = httpManager;
        mBaseUrl = baseUrl;
    }

    /**
     * Each call on the proxy builds a fresh DynamicRequest without sending it, so interface
     * methods must declare a return type DynamicRequest can be assigned to.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            // Object methods such as toString and hashCode are answered by this NetworkExecutable
            // rather than turned into requests.
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            return new DynamicRequest(mHttpManager, buildUrl(method, args));
        });
    }

    @SuppressWarnings("unchecked")
    private String buildUrl(Method method, Object[] args) {
        // A method without @GET gets an empty path, so its url is the base plus a slash, or empty
        // when there is no base.
        GET get = method.getAnnotation(GET.class);
        String path = get == null ? "" : get.value();
        Annotation[][] annotations = method.getParameterAnnotations();
        MutableUrl[] url = new MutableUrl[1];
        // Path substitution runs first, over the raw template, replacing every {name} occurrence;
        // @Path("id") with 42 on "/items/{id}" gives "/items/42", and a null argument becomes the
        // text null.
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Path) path = path.replace("{" + ((Path) a).value() + "}", encodePathSegment(String.valueOf(args[i])));
            }
        }
        url[0] = new MutableUrl(mBaseUrl == null ? path : mBaseUrl + (path.startsWith("/") ? "" : "/") + path);
        // Query values are added in parameter order; a null @Query value still adds the key with
        // an empty value, while a null @QueryMap adds nothing.
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Query) {
                    url[0].addQueryParameter(new UrlParameter(((Query) a).value(), args[i] == null ? null : String.valueOf(args[i])));
                } else if (a instanceof QueryMap && args[i] != null) {
                    for (Map.Entry<String, String> e : ((Map<String, String>) args[i]).entrySet()) {
                        url[0].addQueryParameter(new UrlParameter(e.getKey(), e.getValue()));
                    }
                }
            }
        }
        return url[0].getUrl();
    }

    /**
     * Encodes as form data, then swaps + for %20, so "a b" becomes a%20b; a literal + was already
     * encoded as %2B and stays.
     */
    private static String encodePathSegment(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
