// Stand-in for the FreeWheel ad SDK (not served by Maven Central): the ads a request returned.
package tv.freewheel.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdResponse {
    public static class Creative {
        public HashMap<String, Object> getParameters() { return new HashMap<>(); }
    }

    public static class Ad {
        public List<Creative> getCreatives() { return new ArrayList<>(); }
    }

    /** Empty: no ads are served without the ad service. */
    public List<Ad> getAds() { return new ArrayList<>(); }
}
