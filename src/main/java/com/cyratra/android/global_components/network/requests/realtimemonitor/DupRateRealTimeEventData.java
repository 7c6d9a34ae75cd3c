/*
 * Realtime monitor event whose only customization is the "dupRate" event type; its value payload
 * comes unchanged from the base class.
 */
package com.cyratra.android.global_components.network.requests.realtimemonitor;

public class DupRateRealTimeEventData extends RealtimeBaseEventData {
    private static final String HOME_PAGE_DUPLICATION_EVENT_TYPE = "dupRate";

    @Override
    protected String getEventType() {
        return HOME_PAGE_DUPLICATION_EVENT_TYPE;
    }
}
