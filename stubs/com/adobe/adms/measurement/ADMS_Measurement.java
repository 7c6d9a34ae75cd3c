// Stand-in for Adobe's AppMeasurement library (ADMS, not served by Maven Central): only what the app calls.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ADMS_Measurement {
    private static ADMS_Measurement instance;
    private final String visitorId = UUID.randomUUID().toString();
    private final Map<String, String> vars = new HashMap<>();
    /** Calls sent, e.g. "state:page {prop2=..}", "link:type/name {..}", "events:event5 {..}" (kept, not sent). */
    public final List<String> sent = new ArrayList<>();

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        if (instance == null) instance = new ADMS_Measurement();
        return instance;
    }

    public void configureMeasurement(String reportSuiteIds, String trackingServer) {
        vars.put("reportSuite", reportSuiteIds);
        vars.put("server", trackingServer);
    }

    public void setCurrencyCode(String code) { vars.put("currencyCode", code); }

    public void setCharSet(String charSet) { vars.put("charSet", charSet); }

    public void setDebugLogging(boolean debug) { }

    public void setLinkTrackVars(String linkTrackVars) { vars.put("linkTrackVars", linkTrackVars); }

    public void setChannel(String channel) { vars.put("channel", channel); }

    public void setProp(int number, String value) { vars.put("prop" + number, value); }

    public void setEvar(int number, String value) { vars.put("eVar" + number, value); }

    public void setEvents(String events) { vars.put("events", events); }

    /** Clears the page variables (props, eVars, events, channel); the configuration stays. */
    public void clearVars() {
        vars.keySet().removeIf(k -> k.startsWith("prop") || k.startsWith("eVar") || k.equals("events") || k.equals("channel"));
    }

    public void trackAppState(String state) { sent.add("state:" + state + " " + vars); }

    public void trackEvents(String events) { sent.add("events:" + events + " " + vars); }

    /**
     * Records only the link type and name with the current variables, dropping the URL, context
     * data and variables that the library sends.
     */
    public void trackLink(String linkURL, String linkType, String linkName, Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
        sent.add("link:" + linkType + "/" + linkName + " " + vars);
    }

    public String getVisitorID() { return visitorId; }

    /**
     * Both lifecycle calls do nothing here, where the library uses them to count launches and
     * sessions.
     */
    public void startActivity(Context activity) { }

    public void stopActivity() { }
}
