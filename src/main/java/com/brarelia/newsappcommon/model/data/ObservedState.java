package com.brarelia.newsappcommon.model.data;

/**
 * When a story was last seen: the time stored in the History table's ObservedState column.
 */
public class ObservedState {
    private final long state;

    public ObservedState(long state) {
        this.state = state;
    }

    public long getState() {
        return state;
    }
}
