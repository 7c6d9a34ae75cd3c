// Stand-in for the FreeWheel ad SDK (not served by Maven Central): an ad slot.
package tv.freewheel.ad.interfaces;

import java.util.ArrayList;

public interface ISlot {
    double getTotalDuration();
    double getPlayheadTime();
    int getTimePositionClass();
    ArrayList<IAdInstance> getAdInstances();
    void play();
    void pause();
    void resume();
    void stop();
}
