/*
 * Stores the account service environment chosen in the debug settings as the enum's text value,
 * e.g. "Stage", in shared preferences, and reads it back as a BedrockEnvKey.
 */
package com.cylara.model.structures;

import android.content.SharedPreferences;

/**
 * The account service environment chosen in the debug settings; prod by default.
 */
public class BedrockEnvPreference {
    private static final String KEY = "bedrock_env";
    private final SharedPreferences preferences;

    public BedrockEnvPreference(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public BedrockEnvKey getBedrockEnvKey() {
        // A missing key gives null, which falls back to PROD like any unmatched text.
        return BedrockEnvKey.Companion.fromValue(preferences.getString(KEY, null));
    }

    public void setBedrockEnvKey(BedrockEnvKey key) {
        preferences.edit().putString(KEY, key.getValue()).apply();
    }
}
