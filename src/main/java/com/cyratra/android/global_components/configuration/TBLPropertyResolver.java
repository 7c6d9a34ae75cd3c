/*
 * Maps each supported TBLExtraProperty to the key under which that setting is looked up in the
 * configuration. A constant with no case here is logged and mapped to an empty string instead of
 * raising an error.
 */
package com.cyratra.android.global_components.configuration;

import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;

/**
 * This static class is responsible for translating from the {@link TBLExtraProperty} to the correct configuration property accordingly.
 */
public final class TBLPropertyResolver {
    private final static String TAG = "TBLPropertyResolver";

    // Prevent class construction
    private TBLPropertyResolver () {
        // no-op
    }

    /**
     * Method to take specific property and translate to the correct configuration.
     *
     * @param extraProperty The {@link TBLExtraProperty} we'd like to resolve.
     * @return The translated static string, or an empty string if the property is not recognized.
     */
    public static String resolve(TBLExtraProperty extraProperty) {
        // The argument must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch (extraProperty) {
            case ALLOW_FILE_ACCESS:
                return "allowFileAccess";
            case FEATURE_FORCE_CLICK_ON_APP:
                return "shouldOpenClickOnPackage";
            case AUTO_COLLAPSE_ON_ERROR:
                return "autoCollapseOnError";
            case KEEP_VIEW_ID:
                return "keepViewId";
            case OVERRIDE_IMAGE_LOAD:
                return "overrideImageLoad";
            case ENABLE_STORIES:
                return "enableStories";
            case DETAILED_ERROR_CODES:
                return "detailedErrorCodes";
            case DISABLE_LOCATION_COLLECTION:
                return "stopFunctionalityCL";
            case VISIBLE_CHECK_HIDDEN_WIDGET:
                return "visibleCheckHiddenWidget";
            case HOST_NAME:
                return "TBBaseHostOverride";
            case ENABLE_OMSDK:
                return "omsdk";
            case ALLOW_AUDIENCE_EXCHANGE_CLICK_OVERRIDE:
                return "allowAudienceExchangeClickOverride";
            case SHOW_HOME_PAGE_DEBUG_UI:
                return "showHomePageDebugUI";
            case DISABLE_ANR_HANDLER:
                return "disableAnrHandler";
            case DISABLE_WIDGET_HEIGHT_LIMITATION:
                return "disableWidgetHeightLimitation";
            default:
                // Callers receive an empty key for an unhandled constant, so a lookup with it
                // falls through to their own fallback value.
                TBLLogger.e(TAG, String.format("Property %s not recognized.", extraProperty.name()));
                return "";
        }
    }
}
