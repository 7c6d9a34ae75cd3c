/*
 * Null check that throws NullPointerException and otherwise returns the value.
 */
package com.cyratra.android.global_components.blison;

final class JsonPreconditions {
    private JsonPreconditions() {
    }

    static <T> T checkNotNull(T obj) {
        if (obj == null) throw new NullPointerException();
        return obj;
    }
}
