package com.cyratra.android;

/** A recommendation unit that a page creates and can clear. */
public interface TBLUnit {
    void clear();
}
