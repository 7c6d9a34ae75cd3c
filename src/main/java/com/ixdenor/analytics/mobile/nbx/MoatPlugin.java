/*
 * Generic interface exposing two values of the same type T.
 */
package com.ixdenor.analytics.mobile.nbx;

public interface MoatPlugin<T> {
    T getSecond();

    T getFirst();
}
