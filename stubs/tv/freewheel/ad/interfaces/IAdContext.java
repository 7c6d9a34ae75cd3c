// Stand-in for the FreeWheel ad SDK (not served by Maven Central): an ad request and the slots it returns (both request forms: the configuration object and the older setter calls).
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.ViewGroup;
import java.util.ArrayList;
import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    IConstants getConstants();
    void loadExtension(String name);
    void setActivity(Activity activity);
    void registerVideoDisplayBase(ViewGroup base);
    void setParameter(String name, Object value, IConstants.ParameterLevel level);
    void addEventListener(String eventName, IEventListener listener);
    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);
    ISlot getSlotByCustomId(String customId);
    ArrayList<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass);
    void setVideoState(IConstants.VideoState state);
    void setActivityState(IConstants.ActivityState state);
    void dispose();
    void setProfile(String profile, String globalProfile, String adServerUrl, String network);
    void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, String fallbackId);
    void setVideoAsset(String customId, double duration, String location, int autoPlayType, int videoPlayRandom, int networkId, int idType, String fallbackId, int durationType);
    void addKeyValue(String key, String value);
    void setParameter(String name, String value, int level);
    void submitRequest(double timeoutSeconds);
    ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass);
    void setVideoState(int videoState);
    void setActivityState(int activityState);
    ArrayList<ISlot> getTemporalSlots();
    ArrayList<ISlot> getVideoPlayerNonTemporalSlots();
}
