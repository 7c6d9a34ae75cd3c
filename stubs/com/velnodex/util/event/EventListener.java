// Stand-in for the velnodex SDK event listener (not served by Maven Central).
package com.velnodex.util.event;

public interface EventListener {
    void handle(Event event);
}
