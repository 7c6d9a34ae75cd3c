/*
 * Keeps a set of listeners and calls each one's handle synchronously on the notifying thread; the
 * payload overloads wrap data in an Event whose source defaults to this object.
 */
package com.velnodex.util.event;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventSourceImpl implements EventSource {
    /**
     * The copy-on-write set ignores duplicate adds and lets notify iterate a snapshot while
     * listeners are added or removed.
     */
    private final Collection<EventListener> mListeners = new CopyOnWriteArraySet<EventListener>();

    @Override
    public void addListener(EventListener listener) {
        mListeners.add ( listener );
    }

    public boolean hasListeners() {
        return ( mListeners.size() > 0 );
    }

    public void notify(Event anEvent)
    {
        // An exception thrown from handle propagates out of notify and skips the remaining
        // listeners.
        for( EventListener listener : mListeners )
        {
            listener.handle( anEvent );
        }
    }

    public void notify(Object payload) {
        notify( payload, this );
    }

    public void notify(final Object payload, final EventSource source) {
        notify( new Event( payload, source ) );
    }

    public void removeAllListeners() {
        mListeners.clear ();
    }

    @Override
    public void removeListener(EventListener toRemove) {
        mListeners.remove ( toRemove );
    }
}
