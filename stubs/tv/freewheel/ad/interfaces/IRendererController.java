// Stand-in for the FreeWheel ad SDK (not served by Maven Central): an ad's renderer controller.
package tv.freewheel.ad.interfaces;

public interface IRendererController {
    void processEvent(String eventName);
}
