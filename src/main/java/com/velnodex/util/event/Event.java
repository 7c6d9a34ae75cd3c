package com.velnodex.util.event;

/**
* An event contains a payload created by the EventSource.
*/
public class Event
{
    private final Object mPayload;
    private EventSource mSource;

    /**
    * Constructs an event
    *
    * The payload is not used by this class, but is available for
    * EventListeners to use.
    *
    * EventListeners are responsible for detecting and handling exceptions
    * thrown from the handle method
    *
    * @param payload event specific data
    */
    public Event( Object payload )
    {
        // This form leaves the source null.
        mPayload = payload;
    }

    /**
     * Records the source that raised the event; EventSourceImpl.notify(Object) passes itself here.
     */
    public Event( Object payload, EventSource source )
    {
        mPayload = payload;
        mSource = source;
    }

    /**
    * Gets the payload for the event
    *
    * @return the event payload
    */
    public Object getPayload()
    {
        return(mPayload);
    }
}
