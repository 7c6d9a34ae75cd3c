// Stand-in for the FreeWheel ad SDK (not served by Maven Central): an SDK event listener.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
