package com.renravel.zbi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * A class to hold configuration variables.
 *
 */
public class Config {

    /** Used to parse JSON. */
    public static final Gson Gson_Parser = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The AdsLib version requirement. */
    public static final String Version_AdsLib = "3.3";

    /** The one-touch social version requirement. */
    public static final String Version_OneTouchSocial = "1.0";

    /** The photo upload version requirement. */
    public static final String Version_PhotoUpload = "1.1";

    /** The ZBi version. */
    public static final String Version_ZBi = "1.0";
}
