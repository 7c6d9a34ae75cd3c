/*
 * Interface with one no-argument method that returns a boolean.
 */
package com.iab.omid.library.taboola.attestation;

public interface k {
    boolean a();
}
