// Stand-in for the FreeWheel ad SDK (not served by Maven Central): one ad of a slot.
package tv.freewheel.ad.interfaces;

public interface IAdInstance {
    int getAdId();

    IRendererController getRendererController();
}
