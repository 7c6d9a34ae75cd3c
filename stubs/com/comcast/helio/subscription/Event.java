// Stand-in for the Helio player's subscription event base (not served by Maven Central).
package com.comcast.helio.subscription;

public abstract class Event {
    protected Event(Object source) {
    }
}
