// Stand-in for Google App Indexing (play-services-appindexing, not served by Maven Central): only what the app calls.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() { }, new Api.ClientKey<>());

    /** Actions started and not yet ended. */
    static final List<Action> started = new ArrayList<>();

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) { started.add(action); }

        @Override
        public void end(GoogleApiClient client, Action action) { started.remove(action); }
    };

    private AppIndex() {
    }
}
