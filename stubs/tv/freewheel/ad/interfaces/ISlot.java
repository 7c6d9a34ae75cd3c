// Stand-in for the FreeWheel ad SDK (not served by Maven Central): an ad slot.
package tv.freewheel.ad.interfaces;

import java.util.ArrayList;
import java.util.List;

public interface ISlot {
    IConstants.TimePositionClass getSlotTimePositionClass();
    double getPlayheadTime();
    double getTotalDuration();
    ArrayList<IAdInstance> getAdInstances();
    void play();
    void pause();
    void resume();
    void stop();
    int getTimePositionClass();
}
