/*
 * Records a view as a friendly obstruction with its purpose and detailed reason, holding the view
 * only weakly.
 */
package com.iab.omid.library.taboola.internal;

import android.view.View;

import com.iab.omid.library.taboola.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.taboola.weakreference.a_2;

public class e {
    private final a_2 a;
    private final String b;
    private final FriendlyObstructionPurpose c;
    private final String d;

    public e(
            View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        this.a = new a_2(view);
        // Captured now so the name survives after the weak reference clears; a null view throws
        // here, and anonymous or local classes yield null.
        this.b = view.getClass().getCanonicalName();
        this.c = purpose;
        this.d = detailedReason;
    }

    public String a() {
        return d;
    }

    public FriendlyObstructionPurpose b() {
        return c;
    }

    public a_2 c() {
        return a;
    }

    public String d() {
        return b;
    }
}
