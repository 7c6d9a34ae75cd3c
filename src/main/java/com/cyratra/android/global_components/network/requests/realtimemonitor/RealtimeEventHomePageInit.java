/*
 * Realtime monitor event that only sets the "homePageInit" event type and keeps the base value
 * payload.
 */
package com.cyratra.android.global_components.network.requests.realtimemonitor;

public class RealtimeEventHomePageInit extends RealtimeBaseEventData {
    private final String HOME_PAGE_INIT_EVENT_TYPE = "homePageInit";

    @Override
    protected String getEventType() {
        return HOME_PAGE_INIT_EVENT_TYPE;
    }}
