/*
 * Checked exception for JSON serialization failures, built around either an underlying cause or a
 * message alone.
 */
package com.launchdarkly.sdk.json;

/**
 * Exception related to JSON serialization or deserialization.
 */
@SuppressWarnings("serial")
public class SerializationException extends Exception {
  /**
   * Constructs an instance.
   * 
   * @param cause the wrapped exception
   */
  public SerializationException(Throwable cause) {
    // The message becomes the cause's toString(), or null when cause is null.
    super(cause);
  }
  
  /**
   * Constructs an instance.
   * 
   * @param message the description of the exception
   */
  public SerializationException(String message) {
    super(message);
  }
}
