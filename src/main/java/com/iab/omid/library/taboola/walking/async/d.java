/*
 * Task whose background work passes null to the delegate and returns null.
 */
package com.iab.omid.library.taboola.walking.async;

public class d extends b {
    public d(b_2 delegate) {
        super(delegate);
    }

    @Override
    protected String doInBackground(Object... objects) {
        b.a(null);
        return null;
    }
}
