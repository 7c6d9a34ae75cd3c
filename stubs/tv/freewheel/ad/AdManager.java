// Stand-in for the FreeWheel ad SDK (not served by Maven Central): only what the app calls.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {
    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    @Override
    public IAdContext newContext() { return new AdContext(); }

    @Override
    public void setServer(String serverUrl) {}

    @Override
    public void setNetwork(int networkId) {}
}
