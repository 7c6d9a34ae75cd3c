package com.velnodex.util.event;

/**
 * An interface defining an event source that listeners can be added to
 * and removed from.
 */
public interface EventSource {
    /**
     * EventSourceImpl keeps listeners in a set, so adding the same listener twice has no further
     * effect.
     */
    public void addListener(EventListener toAdd);

    public void removeListener(EventListener toRemove);
}
