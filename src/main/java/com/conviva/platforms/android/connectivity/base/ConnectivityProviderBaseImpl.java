/*
 * Keeps the registered listeners and holds a subscription to the connectivity source only while at
 * least one listener exists. Subclasses supply subscribe and unsubscribe and report changes
 * through dispatchChange.
 */
package com.conviva.platforms.android.connectivity.base;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public abstract class ConnectivityProviderBaseImpl extends ConnectivityProvider {

    /**
     * A set ignores duplicate registrations, so a listener added twice needs only one removal, and
     * notification order is unspecified.
     */
    private final Set<ConnectivityStateListener> listeners = new HashSet<>();

    private boolean subscribed = false;

    @Override
    public void addListener(@NonNull final ConnectivityStateListener listener) {

        listeners.add(listener);

        // Verify if there is a need to start listening for connectivity state.
        verifySubscription();
    }

    @Override
    public void removeListener(@NonNull final ConnectivityStateListener listener) {

        listeners.remove(listener);

        // Verify if there is still a need to listen for connectivity state.
        verifySubscription();
    }

    protected abstract void subscribe();

    protected abstract void unsubscribe();

    /**
     * Subscribes when the first listener arrives and unsubscribes when the last leaves; the flag
     * keeps the two calls strictly alternating.
     */
    private void verifySubscription() {
        if (!subscribed && !listeners.isEmpty()) {
            subscribe();
            subscribed = true;
        } else if (subscribed && listeners.isEmpty()) {
            unsubscribe();
            subscribed = false;
        }
    }

    protected void dispatchChange(@NonNull final NetworkState state) {
        for (ConnectivityStateListener listener : new HashSet<>(listeners)) {
            listener.onStateChange(state);
        }
    }

}
