/*
 * Abstract task base extending b with a string set, JSON data and a millisecond timestamp.
 */
package com.iab.omid.library.taboola.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a_2 extends b {
    protected final HashSet<String> c_3;
    protected final JSONObject d;
    protected final long e;

    public a_2(b_2 delegate, HashSet<String> stringSet, JSONObject jsonData, long timestampMillis) {
        super(delegate);
        // Copied, so later caller changes never show; a null set throws here.
        this.c_3 = new HashSet<>(stringSet);
        this.d = jsonData;
        this.e = timestampMillis;
    }
}
