// Stand-in for the FreeWheel ad SDK (not served by Maven Central): an ad request context. Without the ad service every request completes unsuccessfully, with no slots.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;

/**
 * Answers ad requests locally: unlike the FreeWheel SDK, it sends nothing to an ad server and
 * ignores the activity, display base, extension, parameters, key values and video and activity
 * states. Its slot lookups give empty lists, or null for a custom id. Each submit posts its events
 * to the main looper, so listeners run after the call has returned. Once dispose has run, no event
 * reaches any listener.
 */
public class AdContext implements IAdContext {
    private static final IConstants CONSTANTS = new IConstants() {
        public String ADUNIT_PREROLL() { return "preroll"; }
        public String PARAMETER_CLICK_DETECTION() { return "renderer.video.clickDetection"; }
        public String EVENT_REQUEST_INITIATED() { return "requestInitiated"; }
        public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
        public String EVENT_SLOT_STARTED() { return "slotStarted"; }
        public String EVENT_SLOT_ENDED() { return "slotEnded"; }
        public String EVENT_AD_STARTED() { return "adStarted"; }
        public String EVENT_AD_PAUSE() { return "adPause"; }
        public String EVENT_AD_RESUME() { return "adResume"; }
        public String EVENT_AD_CLICK() { return "adClick"; }
        public String INFO_KEY_SUCCESS() { return "success"; }
        public String INFO_KEY_SLOT_CUSTOM_ID() { return "customId"; }
        public int ID_TYPE_CUSTOM() { return 1; }
        public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 1; }
        public int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 0; }
        public int PARAMETER_LEVEL_OVERRIDE() { return 5; }
        public String INFO_KEY_CUSTOM_ID() { return "customId"; }
        public int TIME_POSITION_CLASS_PREROLL() { return 1; }
        public int VIDEO_STATE_PLAYING() { return 1; }
        public int VIDEO_STATE_PAUSED() { return 2; }
        public int VIDEO_STATE_STOPPED() { return 3; }
        public int VIDEO_STATE_COMPLETED() { return 4; }
        public int ACTIVITY_STATE_START() { return 1; }
        public int ACTIVITY_STATE_RESUME() { return 2; }
        public int ACTIVITY_STATE_PAUSE() { return 3; }
        public int ACTIVITY_STATE_STOP() { return 4; }
        public int ACTIVITY_STATE_DESTROY() { return 5; }
    };

    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final AdResponse adResponse = new AdResponse();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public AdResponse getAdResponse() { return adResponse; }

    @Override
    public IConstants getConstants() { return CONSTANTS; }

    @Override
    public void loadExtension(String name) {}

    @Override
    public void setActivity(Activity activity) {}

    @Override
    public void registerVideoDisplayBase(ViewGroup base) {}

    @Override
    public void setParameter(String name, Object value, IConstants.ParameterLevel level) {}

    @Override
    public void addEventListener(String eventName, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventName);
        if (list == null) listeners.put(eventName, list = new ArrayList<>());
        list.add(listener);
    }

    /** Posts "request initiated", then "request complete" with success false. */
    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
        handler.post(() -> {
            dispatch(CONSTANTS.EVENT_REQUEST_INITIATED(), new HashMap<>());
            HashMap<String, Object> data = new HashMap<>();
            data.put(CONSTANTS.INFO_KEY_SUCCESS(), "false");
            dispatch(CONSTANTS.EVENT_REQUEST_COMPLETE(), data);
        });
    }

    // The older request form (profile, site section and video asset set one by one): it completes
    // successfully with no ad slots.
    @Override
    public void setProfile(String profile, String globalProfile, String adServerUrl, String network) {}

    @Override
    public void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, String fallbackId) {}

    @Override
    public void setVideoAsset(String customId, double duration, String location, int autoPlayType, int videoPlayRandom, int networkId, int idType, String fallbackId, int durationType) {}

    @Override
    public void addKeyValue(String key, String value) {}

    @Override
    public void setParameter(String name, String value, int level) {}

    @Override
    public void submitRequest(double timeoutSeconds) {
        handler.post(() -> {
            HashMap<String, Object> data = new HashMap<>();
            data.put(CONSTANTS.INFO_KEY_SUCCESS(), "true");
            dispatch(CONSTANTS.EVENT_REQUEST_COMPLETE(), data);
        });
    }

    @Override
    public ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass) { return new ArrayList<>(); }

    @Override
    public void setVideoState(int videoState) {}

    @Override
    public void setActivityState(int activityState) {}

    @Override
    public ArrayList<ISlot> getTemporalSlots() { return new ArrayList<>(); }

    @Override
    public ArrayList<ISlot> getVideoPlayerNonTemporalSlots() { return new ArrayList<>(); }

    private void dispatch(String type, HashMap<String, Object> data) {
        List<IEventListener> list = listeners.get(type);
        if (disposed || list == null) return;
        IEvent event = new IEvent() {
            public String getType() { return type; }
            public HashMap<String, Object> getData() { return data; }
        };
        for (IEventListener listener : new ArrayList<>(list)) listener.run(event);
    }

    @Override
    public ISlot getSlotByCustomId(String customId) { return null; }

    @Override
    public ArrayList<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass) { return new ArrayList<>(); }

    @Override
    public void setVideoState(IConstants.VideoState state) {}

    @Override
    public void setActivityState(IConstants.ActivityState state) {}

    @Override
    public void dispose() { disposed = true; }
}
