/*
 * Holds a read-only snapshot of string attributes: the input map is copied, so later changes to it
 * never show, and null becomes empty.
 */
package com.iab.omid.library.taboola.attestation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private final Map<String, String> a;

    public a_2(Map<String, String> attributes) {
        this.a = attributes == null ?
                Collections.emptyMap() :
                Collections.unmodifiableMap(new HashMap<>(attributes));
    }

    public Map<String, String> a() {
        return a;
    }
}
