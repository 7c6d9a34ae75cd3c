package com.cylara.model.structures;

import android.content.SharedPreferences;

/**
 * The content API tier (prod, beta, test, ...) chosen in the debug settings; prod by default.
 */
public class TierPreference {
    private static final String KEY = "feed_tier";
    private final SharedPreferences preferences;

    public TierPreference(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public Config.Tier getCurrentTier() {
        return Config.Tier.Companion.getTierByValue(preferences.getString(KEY, null));
    }

    public void setCurrentTier(Config.Tier tier) {
        preferences.edit().putString(KEY, tier.getValue()).apply();
    }
}
