// Stand-in for the FreeWheel ad SDK (not served by Maven Central): only what the app calls.
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    IAdContext newContext();

    void setServer(String serverUrl);

    void setNetwork(int networkId);
}
