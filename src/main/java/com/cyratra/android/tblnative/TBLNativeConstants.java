/*
 * Gathers the string keys used for native item fields, origin values and extra data lookups in one
 * holder that cannot be instantiated.
 */
package com.cyratra.android.tblnative;

public final class TBLNativeConstants {

    public static final String ORIGIN = "origin";
    public static final String THUMBNAIL = "thumbnail";
    public static final String URL = "url";
    public static final String NAME = "name";
    public static final String BRANDING = "branding";
    public static final String DESCRIPTION = "description";
    public static final String ID = "id";
    public static final String PIXELS = "pixels";
    public static final String SESSION = "session";

    public static final String ORIGIN_NETWORK = "network";
    public static final String ORIGIN_ORGANIC = "organic";
    public static final String IS_AUDIENCE_EXCHANGE_KEY = "isAudienceExchange";
    /**
     * TBLItemModel.getCustomData looks up this key in the extra data map.
     */
    public static final String CUSTOM_DATA_KEY = "custom_data";

    /**
     * Private so that the class, which holds only constants, can never be instantiated.
     */
    private TBLNativeConstants() { }
}
