package com.brarelia.newsappcommon.utils;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers: the charset the app reads and writes text in, and closing without throwing.
 */
public final class IOUtils {
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private IOUtils() {
    }

    /** Closes the resource if there is one; a failure to close is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
