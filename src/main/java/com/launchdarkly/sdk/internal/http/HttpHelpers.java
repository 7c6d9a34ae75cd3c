/*
 * Joins a path onto a base URI with OkHttp's HttpUrl: the path is split on slashes and appended as
 * segments, then empty segments are dropped before converting back to java.net.URI. For example, a
 * trailing slash leaves an empty last segment, so "/a/b/" comes out as "/a/b". The single static
 * method keeps no state.
 */
package com.launchdarkly.sdk.internal.http;

import java.net.URI;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Utility functions for internal use of HTTP-related operations.
 */
public abstract class HttpHelpers {
  /**
   * Constructs a URI by adding a path to an existing URI. The path is added as separate path
   * segments, and any empty path segments are removed from the result.
   * 
   * @param baseUri the existing URI
   * @param path the new path
   * @return the combined URI
   */
  public static URI concatenateUriPath(URI baseUri, String path) {
    HttpUrl.Builder builder = HttpUrl.get(baseUri)
        .newBuilder()
        .addPathSegments(path);
    
    // Remove empty path segments (such as those produced by a trailing slash), going from the
    // end so that the indices of the remaining segments stay valid.
    List<String> pathSegments = builder.build().pathSegments();
    // A fresh builder of the built URL is used so that its segment indices match pathSegments
    // exactly.
    HttpUrl.Builder consolidatedBuilder = builder.build().newBuilder();
    for (int i = pathSegments.size() - 1; i >= 0; i--) {
      String s = pathSegments.get(i);
      if (s.isEmpty()) {
        consolidatedBuilder.removePathSegment(i);
      }
    }

    return consolidatedBuilder.build().uri();
  }
}
