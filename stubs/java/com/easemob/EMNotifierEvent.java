/*
 * Stand-in for the Easemob IM SDK (its chat service is not rebuilt here): one event for the
 * EMEventListeners, with its payload (an EMMessage for EventNewMessage).
 */
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        /**
         * There is one value here; the Easemob SDK has more events.
         */
        EventNewMessage
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
