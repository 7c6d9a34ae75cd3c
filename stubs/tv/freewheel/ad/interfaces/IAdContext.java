// Stand-in for the FreeWheel ad SDK (not served by Maven Central): an ad request's context; the stand-in's requests answer with no ad slots.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;

public interface IAdContext {
    IConstants getConstants();

    void setProfile(String profile, String globalProfile, String adServerUrl, String network);

    void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, String fallbackId);

    void setVideoAsset(String customId, double duration, String location, int autoPlayType, int videoPlayRandom, int networkId, int idType, String fallbackId, int durationType);

    void addKeyValue(String key, String value);

    void setActivity(Activity activity);

    void registerVideoDisplayBase(ViewGroup base);

    void setParameter(String name, String value, int level);

    void addEventListener(String eventType, IEventListener listener);

    void submitRequest(double timeoutSeconds);

    ISlot getSlotByCustomId(String customId);

    ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    void setVideoState(int videoState);

    void setActivityState(int activityState);

    void dispose();
}
