/*
 * Process-wide singleton tracking sessions in two lists: a(session) fills one, c(session) fills
 * the other, and d() reports whether the second is non-empty. Adding the first entry to that
 * second list calls i.c().d(); removing its last calls i.c().e(). b(session) removes from both.
 */
package com.iab.omid.library.taboola.internal;

import com.iab.omid.library.taboola.adsession.a_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class c
{
    private static c c = new c();

    private final ArrayList<a_2> a = new ArrayList<a_2>();
    private final ArrayList<a_2> b = new ArrayList<a_2>();

    private c()
    {
    }

    public static c c()
    {
        return c;
    }

    public Collection<a_2> b()
    {
        return Collections.unmodifiableCollection(a);
    }

    public Collection<a_2> a()
    {
        return Collections.unmodifiableCollection(b);
    }

    public void c(a_2 session)
    {
        // Read before adding, so i.c().d() fires only on the empty-to-non-empty change.
        boolean hasActiveSessions = d();
        b.add(session);
        if(!hasActiveSessions) {
            i.c().d();
        }
    }

    public void b(a_2 session)
    {
        boolean hasActiveSessions = d();
        a.remove(session);
        b.remove(session);
        // Fires only when this removal emptied the list, not when it was already empty.
        if (hasActiveSessions && !d()) {
            i.c().e();
        }

    }

    public void a(a_2 session)
    {
        a.add(session);
    }

    public boolean d()
    {
        return b.size() > 0;
    }
}
