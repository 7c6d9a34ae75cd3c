/*
 * Empty marker event that carries no data; only its type tells listeners apart.
 */
package com.brarelia.newsappcommon.busevents;

public class ModelLoadBeginEvent {
    public ModelLoadBeginEvent() {
    }
}
