package com.iab.omid.library.taboola.processor;

/**
 * Builds a d and a c given that d; a() returns the c, b() the d.
 */
public class b {
    private final d a;
    private final c b;

    public b() {
        a = new d();
        b = new c(a);
    }

    public a_2 a() {
        return b;
    }

    public a_2 b() {
        return a;
    }
}
