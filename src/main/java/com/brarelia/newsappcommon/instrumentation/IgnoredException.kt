/*
 * Marker exception that CrashlyticsCrashManager never reports, optionally wrapping a cause.
 */
package com.brarelia.newsappcommon.instrumentation

class IgnoredException(wrapped: Throwable? = null) : RuntimeException("Ignored Exception", wrapped)
