// Stand-in for the Mocean MAST ad SDK (com.MASTAdView, not served by Maven Central): the ad request's properties.
package com.MASTAdView;

import java.util.HashMap;
import java.util.Map;

public class MASTAdRequest {

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public void reset() {
        properties.clear();
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
