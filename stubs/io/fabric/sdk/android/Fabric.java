// Stand-in for the Fabric SDK (io.fabric.sdk.android, not served by Maven Central): only what the app calls.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the first Fabric passed to with() as the singleton but, unlike the Fabric SDK, never
 * starts its kits.
 */
public class Fabric {
    private static Fabric singleton;
    private final String appIdentifier;
    private final List<Kit<?>> kits;

    private Fabric(String appIdentifier, List<Kit<?>> kits) {
        this.appIdentifier = appIdentifier;
        this.kits = kits;
    }

    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) singleton = fabric;
        return singleton;
    }

    public static class Builder {
        private final Context context;
        private String appIdentifier;
        private List<Kit<?>> kits = Collections.emptyList();

        public Builder(Context context) { this.context = context; }

        public Builder appIdentifier(String appIdentifier) { this.appIdentifier = appIdentifier; return this; }

        public Builder kits(Kit<?>... kits) { this.kits = Arrays.asList(kits); return this; }

        public Fabric build() { return new Fabric(appIdentifier, kits); }
    }
}
