/*
 * Holds the password from a feature set's authentication entry; the parser hashes it to decide
 * whether the whole set is accepted.
 */
package com.cyratra.android.global_components.monitor;

import org.json.JSONObject;

public class TBLAuthentication extends TBLSdkFeature {

    public static final int KEY = TBLSdkFeatureType.AUTHENTICATION;

    private static final String PASSWORD = "password";

    /**
     * Authentication password
     */
    private String password;

    public TBLAuthentication() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // optString gives an empty string, not null, when the key is absent.
        password = jsonObject.optString(PASSWORD);
    }

    public String getPassword() {
        return password;
    }

}
