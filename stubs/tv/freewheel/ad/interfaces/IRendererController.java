// Stand-in for the FreeWheel ad SDK (not served by Maven Central): the renderer of an ad instance.
package tv.freewheel.ad.interfaces;

public interface IRendererController {
    void processEvent(String eventName);
}
