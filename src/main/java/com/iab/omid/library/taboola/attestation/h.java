/*
 * Two constants, NATIVE and WEB, whose toString returns their label text.
 */
package com.iab.omid.library.taboola.attestation;

public enum h {
    NATIVE("NATIVE"),
    WEB("WEB");

    private final String a;

    h(String label) {
        this.a = label;
    }

    @Override
    public String toString() {
        return a;
    }
}
