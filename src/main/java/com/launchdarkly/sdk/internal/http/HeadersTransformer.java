/*
 * Single-method interface that receives a header name-to-value map and changes it in place.
 */
package com.launchdarkly.sdk.internal.http;

import java.util.Map;

@SuppressWarnings("javadoc")
public interface HeadersTransformer {
  /**
   * Used internally for modifying headers.
   * 
   * @param headers the headers to update
   */
  public void updateHeaders(Map<String, String> headers);
}
