// Stand-in for the FreeWheel ad SDK (not served by Maven Central): only what the app calls. An ad request completes with no ad slots (an ad service).
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class AdManager implements IAdManager {
    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext();
    }

    @Override
    public void setServer(String serverUrl) {
    }

    @Override
    public void setNetwork(int networkId) {
    }

    private static class AdContext implements IAdContext {
        private final HashMap<String, List<IEventListener>> listeners = new HashMap<>();

        @Override public IConstants getConstants() { return CONSTANTS; }
        @Override public void setProfile(String profile, String globalProfile, String adServerUrl, String network) { }
        @Override public void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, String fallbackId) { }
        @Override public void setVideoAsset(String customId, double duration, String location, int autoPlayType, int videoPlayRandom, int networkId, int idType, String fallbackId, int durationType) { }
        @Override public void addKeyValue(String key, String value) { }
        @Override public void setActivity(Activity activity) { }
        @Override public void registerVideoDisplayBase(ViewGroup base) { }
        @Override public void setParameter(String name, String value, int level) { }
        @Override public ISlot getSlotByCustomId(String customId) { return null; }
        @Override public ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass) { return new ArrayList<>(); }
        @Override public void setVideoState(int videoState) { }
        @Override public void setActivityState(int activityState) { }
        @Override public void dispose() { listeners.clear(); }

        @Override
        public void addEventListener(String eventType, IEventListener listener) {
            if (!listeners.containsKey(eventType)) listeners.put(eventType, new ArrayList<IEventListener>());
            listeners.get(eventType).add(listener);
        }

        @Override
        public void submitRequest(double timeoutSeconds) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final HashMap<String, Object> data = new HashMap<>();
                    data.put(CONSTANTS.INFO_KEY_SUCCESS(), "true");
                    IEvent event = new IEvent() {
                        @Override public String getType() { return CONSTANTS.EVENT_REQUEST_COMPLETE(); }
                        @Override public HashMap<String, Object> getData() { return data; }
                    };
                    List<IEventListener> l = listeners.get(CONSTANTS.EVENT_REQUEST_COMPLETE());
                    if (l != null) for (IEventListener listener : new ArrayList<>(l)) listener.run(event);
                }
            });
        }
    }

    private static final IConstants CONSTANTS = new IConstants() {
        @Override public int ID_TYPE_CUSTOM() { return 1; }
        @Override public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 1; }
        @Override public int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 0; }
        @Override public String PARAMETER_CLICK_DETECTION() { return "renderer.video.clickDetection"; }
        @Override public int PARAMETER_LEVEL_OVERRIDE() { return 5; }
        @Override public String EVENT_AD_PAUSE() { return "adPause"; }
        @Override public String EVENT_AD_RESUME() { return "adResume"; }
        @Override public String EVENT_AD_STARTED() { return "defaultImpression"; }
        @Override public String EVENT_AD_CLICK() { return "defaultClick"; }
        @Override public String EVENT_SLOT_STARTED() { return "slotStarted"; }
        @Override public String EVENT_SLOT_ENDED() { return "slotEnded"; }
        @Override public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
        @Override public String INFO_KEY_CUSTOM_ID() { return "customId"; }
        @Override public String INFO_KEY_SUCCESS() { return "success"; }
        @Override public int TIME_POSITION_CLASS_PREROLL() { return 1; }
        @Override public int VIDEO_STATE_PLAYING() { return 1; }
        @Override public int VIDEO_STATE_PAUSED() { return 2; }
        @Override public int VIDEO_STATE_STOPPED() { return 3; }
        @Override public int VIDEO_STATE_COMPLETED() { return 4; }
        @Override public int ACTIVITY_STATE_START() { return 1; }
        @Override public int ACTIVITY_STATE_RESUME() { return 2; }
        @Override public int ACTIVITY_STATE_PAUSE() { return 3; }
        @Override public int ACTIVITY_STATE_STOP() { return 4; }
        @Override public int ACTIVITY_STATE_DESTROY() { return 5; }
    };
}
