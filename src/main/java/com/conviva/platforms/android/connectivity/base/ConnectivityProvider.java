/*
 * Defines an abstract connectivity source that callers get from a factory, register listeners on,
 * and query for the current network state. A state is either not connected or connected, and a
 * connected state is either plain or a legacy form that carries a NetworkInfo. createProvider
 * looks up the system ConnectivityManager from the Context and wraps it in
 * ConnectivityProviderImpl.
 */
package com.conviva.platforms.android.connectivity.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.conviva.platforms.android.connectivity.ConnectivityProviderImpl;

public abstract class ConnectivityProvider {

    /**
     * States carry no shared data, so callers tell them apart by subclass, for example with
     * instanceof.
     */
    public static class NetworkState {

        public static class NotConnectedState extends NetworkState {

        }

        public static class ConnectedState extends NetworkState {

            public static class Connected extends ConnectivityProvider.NetworkState.ConnectedState {

            }

            // Connected state described by a single NetworkInfo.
            public static class ConnectedLegacy extends ConnectivityProvider.NetworkState.ConnectedState {

                public final NetworkInfo networkInfo;

                public ConnectedLegacy(@NonNull NetworkInfo networkInfo) {
                    this.networkInfo = networkInfo;
                }

            }

        }

    }

    public interface ConnectivityStateListener {

        /**
         * Called with the new state each time the implementation reports a change.
         */
        void onStateChange(@NonNull NetworkState state);

    }

    @NonNull
    public static ConnectivityProvider createProvider(@NonNull final Context context) {

        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return new ConnectivityProviderImpl(connectivityManager);
    }

    public abstract void addListener(@NonNull ConnectivityStateListener listener);

    public abstract void removeListener(@NonNull ConnectivityStateListener listener);

    public abstract void release();

    @NonNull
    public abstract NetworkState getNetworkState();

}
