package com.cyratra.android.global_components.blison;

import org.json.JSONObject;

public class BlisonDeserialize {
    /** Called with the JSON of an object and the instance Blison built from it. */
    public interface OnDeserializeConverterCallback {
        void onDeserialize(JSONObject blisonResult, Object instanceObject);
    }
}
