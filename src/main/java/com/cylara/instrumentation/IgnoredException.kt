package com.cylara.instrumentation

/**
 * Wraps an expected failure (e.g. no network) so crash reports can tell it apart.
 */
class IgnoredException(wrapped: Throwable? = null) : RuntimeException("Ignored Exception", wrapped)
