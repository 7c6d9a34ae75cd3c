// Stand-in for the FreeWheel ad SDK (not served by Maven Central): an ad context event listener.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
