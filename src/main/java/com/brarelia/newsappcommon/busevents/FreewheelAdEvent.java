/*
 * Wraps one Event value that marks a pre-roll ad's start or end; any value, including null, is
 * accepted.
 */
package com.brarelia.newsappcommon.busevents;

public class FreewheelAdEvent {
    private Event event;

    public FreewheelAdEvent(Event event){
        this.event = event;
    }

    public Event getEvent(){
        return event;
    }

    public enum Event {
        prerollStart,
        prerollEnd
    }
}
