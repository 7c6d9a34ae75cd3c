/*
 * Feature entry with a replacement SIM code and its own password. TBLMonitorHelper passes it to
 * TBLSdkDetailsHelper whenever a new feature set arrives.
 */
package com.cyratra.android.global_components.monitor;

import org.json.JSONObject;

public class TBLSimCodeChange extends TBLSdkFeature {

    public static final int KEY = TBLSdkFeatureType.SIM_CODE;

    private static final String SIM_CODE = "simCode";
    private static final String PASSWORD = "password";

    /**
     * Change the simCodeValue
     */
    private String simCode;
    private String password;

    public TBLSimCodeChange() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // Both fields become empty strings when their keys are missing.
        simCode = jsonObject.optString(SIM_CODE);
        password = jsonObject.optString(PASSWORD);
    }

    public String getSimCode() {
        return simCode;
    }

    public String getPassword() {
        return password;
    }
}
