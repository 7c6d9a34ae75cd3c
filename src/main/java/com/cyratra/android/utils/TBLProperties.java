/*
 * Collects the string keys under which SDK properties and extra settings are passed as name-value
 * pairs, so the code that sets them and the code that reads them use the same names.
 */
package com.cyratra.android.utils;

public class TBLProperties {
    /**
     * Callers match on the string values, so renaming a constant is harmless, but changing its
     * string breaks any caller that still sends the old key.
     */
    public static final String USE_HTTP_PROP = "useHttp";
    public static final String ALLOW_NON_ORGANIC_OVERRIDE_PROP = "allowNonOrganicClickOverride";
    public static final String ENABLE_RAW_DATA_PROP = "enabledRawDataResponse";
    public static final String ENABLE_FULL_RAW_DATA_PROP = "enableFullRawDataResponse";
    public static final String IS_USED_IN_TABOOLA_WIDGET_PROP = "isUsedInTaboolaWidget";
    public static final String KEEP_DEPENDENCIES_PROP = "keepDependencies";
    public static final String MEDIATED_VIA_PROP = "mediatedVia";
    public static final String ENABLE_HORIZONTAL_SCROLL_PROP = "enableHorizontalScroll";
    public static final String HIDE_SCROLLING_BARS = "hideScrollingBars";

    public static final String USE_ONLINE_TEMPLATE = "useOnlineTemplate";

    /**
     * Key enabling the events manager.
     */
    public static final String EVENTS_MANAGER_ENABLE = "eventsManagerEnable";

    /**
     * Key for the events manager's maximum queue size.
     */
    public static final String EVENTS_MANGER_MAX_QUEUE = "eventsManagerMaxQueue";

    /**
     * Key for API params.
     */
    public static final String API_PARAMS = "apiParams";

    /**
     * Init actions constant key
     */
    public static final String INIT_ACTIONS = "initActions";

    /**
     * Key for the TRC debug server name
     */
    public static final String TRC_DEBUG_SERVER_NAME = "trcDebugServerName";

    public static final String SET_GUEH = "setGUEH";

    /**
     * UNIFIED ID
     */
    public static final String UNIFIED_ID = "unified_id";
    /**
     * Unlike the camelCase keys above, this key and UNIFIED_ID use short or snake_case strings,
     * which must be sent exactly as written.
     */
    public static final String CCPA_DNS = "cdns";
}
