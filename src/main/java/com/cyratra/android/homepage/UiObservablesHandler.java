/*
 * Contract for home-page observers that expose a single clear() call to release everything they
 * hold.
 */
package com.cyratra.android.homepage;

/**
 * Simple interface to generalize HP Observer behaviour.
 * Each implementation is responsible to be cleared in such a way that no references are leaked.
 */
public interface UiObservablesHandler {

    void clear();
}
