/*
 * Contract for view processing: one method takes a view, JSON data, a callback and root and
 * classic-child flags; another builds a JSONObject for a view.
 */
package com.iab.omid.library.taboola.processor;

import android.view.View;

import org.json.JSONObject;

public interface a_2 {
    void a(View view, JSONObject data, a_3 callback, boolean isRootView, boolean isClassicChildView);
    JSONObject a(View view);

    interface a_3 {
        void a(View view, a_2 source, JSONObject json, boolean isClassicChildView);
    }
}
