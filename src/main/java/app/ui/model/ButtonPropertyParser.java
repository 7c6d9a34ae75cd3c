package app.ui.model;

import android.content.Context;
import android.util.Log;

import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses button properties
 */
public class ButtonPropertyParser {
    public Context context;

    public ButtonPropertyParser(Context context) {
        this.context = context;
    }

    /**
     * Parse button property from json object
     * @param itemObject json object representing property
     * @return Button Property object
     */
    public ButtonProperty parseButtonProperty(JSONObject itemObject, String key) {

        // When the key is absent or its value can't be read as a string, the result comes back
        // with value left unset rather than null being returned.
        ButtonProperty result = new ButtonProperty();
        try {
            if (itemObject.has(key)) {
                result.value = itemObject.getString(key);
            }
        } catch (JSONException e) {
            // A parse failure is only logged, so callers always get a ButtonProperty back.
            OTLogger.a(Log.ERROR, "OneTrust", "Error in parsing button property :" + e.getMessage());
        }

        return result;
    }
}
