package com.launchdarkly.sdk.json;

/**
 * Marker interface for classes that can be serialized to JSON.
 */
public interface JsonSerializable {}
