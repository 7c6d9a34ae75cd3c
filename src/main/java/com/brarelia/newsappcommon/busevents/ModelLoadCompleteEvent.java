/*
 * Empty marker event with no fields; its class alone is the message.
 */
package com.brarelia.newsappcommon.busevents;

public class ModelLoadCompleteEvent {
    public ModelLoadCompleteEvent() {
    }
}
