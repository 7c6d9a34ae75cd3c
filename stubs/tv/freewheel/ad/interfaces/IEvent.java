// Stand-in for the FreeWheel ad SDK (not served by Maven Central): an SDK event.
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {
    String getType();

    HashMap<String, Object> getData();
}
