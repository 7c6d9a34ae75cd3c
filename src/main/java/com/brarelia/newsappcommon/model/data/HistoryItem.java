/*
 * Pairs a news swatch with its observed state. The no-argument constructor builds a swatch from
 * null and leaves observedState null.
 */
package com.brarelia.newsappcommon.model.data;

public class HistoryItem {
    public NewsItemSwatch data;
    public ObservedState observedState;

    public HistoryItem(NewsItemSwatch data, ObservedState observedState) {
        this.data = data;
        this.observedState = observedState;
    }

    public HistoryItem() {
        data = new NewsItemSwatch(null);
    }
}
