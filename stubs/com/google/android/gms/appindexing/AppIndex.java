// Stand-in for Google App Indexing (play-services-appindexing, not served by Maven Central): only what the app calls.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Gives GoogleApiClient an App Indexing API whose client connects with no service behind it, and
 * an AppIndexApi whose start and end only add and remove actions in the static started list,
 * sending nothing to Google's index.
 */
public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                              ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
                    return new IndexClient(callbacks, looper);
                }
            }, new Api.ClientKey<>());

    /** A client that needs no service: it is connected as soon as it is asked to connect. */
    static final class IndexClient implements Api.Client {
        private final ConnectionCallbacks callbacks;
        private final Looper looper;
        private boolean connected;

        IndexClient(ConnectionCallbacks callbacks, Looper looper) { this.callbacks = callbacks; this.looper = looper; }

        /** The client reports on its own looper's thread (connect may be called from another). */
        @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            // The flag is set before the posted callbacks run, so isConnected is already true when
            // onConnected fires.
            connected = true;
            new android.os.Handler(looper).post(() -> {
                progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                callbacks.onConnected(null);
            });
        }
        @Override public void disconnect() { connected = false; }
        @Override public void disconnect(String reason) { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
        @Override public String getLastDisconnectMessage() { return null; }
        @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }
        @Override public boolean providesSignIn() { return false; }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean requiresSignIn() { return false; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
    }

    /** Actions started and not yet ended. */
    static final List<Action> started = new ArrayList<>();

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) { started.add(action); }

        // Action does not override equals, so this removes an entry only when given the same
        // object that was passed to start.
        @Override
        public void end(GoogleApiClient client, Action action) { started.remove(action); }
    };

    private AppIndex() {
    }
}
