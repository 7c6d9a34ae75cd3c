/*
 * Builds a mobile analytics event from a string map and normalises it on construction. setData
 * copies the map, records the event type, fills in a default config variant and the current time
 * when they are missing, and appends device and app details. isValid rejects the event until a
 * publisher name is set through setPublisherName. Sending passes the whole event to the network
 * manager's events handler and maps its response or error onto the SendEventCallback. The data map
 * is stored in JSON as a serialized string under the data key.
 */
package com.cyratra.android.global_components.eventsmanager.events;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.blison.Blison;
import com.cyratra.android.global_components.blison.TypeToken;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSdkDetailsHelper;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TBLMobileEvent extends TBLEvent {

    private static final String TAG = TBLMobileEvent.class.getSimpleName();

    private static final String EVENT_TYPE = "eventType";
    private static final String TIME = "time";
    private static final String CONFIG_VARIANT = "configVariant";
    private static final String CONFIG_DEF_VALUE = "general_msdk";
    private static final String DEFAULT_APP_TYPE = "mobile";
    /**
     * This is an exclusive limit shared by isValid and validateConfigVariant: the event type and
     * config variant must be 1 to 19 characters long.
     */
    private static final int EVENT_STR_MAX_LEN = 20;

    // Json Keys
    private static final String JSON_KEY_SESSION_ID = "sessionId";
    private static final String JSON_KEY_RESPONSE_ID = "responseId";
    private static final String JSON_KEY_API_KEY = "apiKey";
    private static final String JSON_KEY_APP_TYPE_KEY = "appType";
    private static final String JSON_KEY_DATA = "data";

    private String mSessionId;
    private String mResponseId;
    private String mPublisherName;
    private String mApiKey;
    private String mAppType = DEFAULT_APP_TYPE;
    private Map<String, String> mData;
    private Blison mBlison;

    public TBLMobileEvent(Map<String, String> data) {
        this(DEFAULT_APP_TYPE, data);
    }

    /**
     * super must set the type before setData runs, because setData reads getType to fill the
     * eventType entry.
     */
    public TBLMobileEvent(String type, Map<String, String> data) {
        super(type);
        this.mBlison = new Blison();
        setData(data);
    }

    @Override
    public boolean isValid() {
        // These values are read from the data map rather than mType. The two agree after setData,
        // but a later setType alone does not update the map. For example, eventType "click" (5
        // chars) with the default variant "general_msdk" (12 chars) passes once a publisher is
        // set.
        String eventType = mData.get(EVENT_TYPE);
        String configVar = mData.get(CONFIG_VARIANT);
        if (TextUtils.isEmpty(mPublisherName) ||
                TextUtils.isEmpty(eventType) || eventType.length() >= EVENT_STR_MAX_LEN ||
                TextUtils.isEmpty(configVar) || configVar.length() >= EVENT_STR_MAX_LEN) {
            return false;
        }

        return true;
    }

    @Override
    public void extendedSendEvent(final TBLNetworkManager networkManager, final SendEventCallback sendEventCallback) {
        // Success is reported for any response the handler passes to onResponse; the response body
        // is not inspected here.
        networkManager.getEventsManagerHandler().reportMobileEvent(new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                sendEventCallback.onSuccess();
            }

            @Override
            public void onError(HttpError e) {
                TBLLogger.d("eventsmanager", "TaboolaMobileEvent | extendedSend()| error: " + e.toString());
                sendEventCallback.onFailure();
            }
        }, this);
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public String getSessionId() {
        return this.mSessionId;
    }

    public void setResponseId(String responseId) {
        mResponseId = responseId;
    }

    public String getResponseId() {
        return this.mResponseId;
    }

    public void setPublisherName(String publisherName) {
        this.mPublisherName = publisherName;
        // The name is also copied into the data map under "publisher", so it is serialized along
        // with the other data entries.
        this.mData.put("publisher", mPublisherName);
    }

    public String getPublisherName() {
        return this.mPublisherName;
    }

    public void setApiKey(String apiKey) {
        this.mApiKey = apiKey;
    }

    public String getApiKey() {
        return this.mApiKey;
    }

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String appType) {
        this.mAppType = appType;
    }

    public Map<String, String> getData() {
        return this.mData;
    }

    public void setData(Map<String, String> data) {
        // The event works on a copy, so later changes to the caller's map do not reach it. For a
        // "Generic" event whose data holds extraParam "click", the type becomes "click". The
        // remove acts on the copy, not on the caller's map.
        mData = new HashMap<>(data);
        if (TextUtils.equals("Generic", getType()) && data.containsKey("extraParam")) {
            setType(mData.remove("extraParam"));
        }

        // Order matters here: eventType is written after the possible type swap, and addExtraData
        // runs last so its device keys replace any caller keys of the same name.
        mData.put(EVENT_TYPE, getType());
        validateConfigVariant();
        validateTime();
        addExtraData();
    }

    private void addExtraData() {
        Context context = TBLTaboolaContextManager.getInstance().getApplicationContext();
        TBLAdvertisingIdInfo tblAdvertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
        // An empty string is used when no advertising-id info is available, so the device_id key
        // is always present.
        String advertisingId = tblAdvertisingIdInfo != null ? tblAdvertisingIdInfo.getAdvertisingId() : "";
        mData.put("device_id", advertisingId);
        mData.put("os_version", Build.VERSION.RELEASE);
        mData.put("os_name", "Android");
        mData.put("device_manufacturer", Build.MANUFACTURER);
        mData.put("language", Locale.getDefault().getDisplayLanguage(Locale.US));
        mData.put("device_model", TBLSdkDetailsHelper.getDeviceName());
        // app_version and carrier are added only when the context manager returns a non-null
        // application context.
        if (context != null) {
            mData.put("app_version", TBLSdkDetailsHelper.getAppVersion(context));
            mData.put("carrier", TBLSdkDetailsHelper.getCarrier(context));
        }
        mData.put("sdk_version", "3.8.17");
    }

    private void validateTime() {
        long timeFromEvent = 0;
        final String timeStr = mData.get(TIME);
        if (!TextUtils.isEmpty(timeStr)) {
            try {
                // Timestamp.valueOf accepts only the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
                // throws otherwise. A failure leaves timeFromEvent at 0.
                timeFromEvent = Timestamp.valueOf(timeStr).getTime();
            } catch (Exception e) {
                TBLLogger.e(TAG, "time is not valid " + e.getMessage());
            }
        }

        // A missing, empty or unparsable time, or one that parses to epoch zero, is replaced by
        // the current time in Timestamp's string form.
        if (timeFromEvent == 0) {
            mData.put(TIME, new Timestamp(System.currentTimeMillis()).toString());
        }
    }

    private void validateConfigVariant() {
        String configVariant = "";
        // A variant supplied by the caller is kept even when it is invalid: only a log line is
        // written here, and isValid later rejects the event. The default is used only when the key
        // is absent.
        if (mData.containsKey(CONFIG_VARIANT)) {
            configVariant = mData.get(CONFIG_VARIANT);
            if (TextUtils.isEmpty(configVariant) || configVariant.length() >= EVENT_STR_MAX_LEN) {
                TBLLogger.e(TAG, "configVariant is not valid");
            }
            return;
        }
        mData.put(CONFIG_VARIANT, CONFIG_DEF_VALUE);
    }

    public String getDataAsString() {
        return this.mBlison.toJson(this.mData);
    }


    @Override
    public JSONObject extendedToJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put(JSON_KEY_SESSION_ID, mSessionId);
        jsonObject.put(JSON_KEY_RESPONSE_ID, mResponseId);
        jsonObject.put(JSON_KEY_API_KEY, mApiKey);
        jsonObject.put(JSON_KEY_APP_TYPE_KEY, mAppType);
        // The data map is nested as a serialized string, not as a JSON object, which is why
        // extendedFromJson reads it back with optString.
        jsonObject.put(JSON_KEY_DATA, mBlison.toJson(mData));
        return jsonObject;
    }

    @Override
    public TBLEvent extendedFromJson(JSONObject jsonObject) {

        // optString turns a missing key into an empty string, so absent ids come back as "" rather
        // than null. The publisher name is not in the JSON and keeps its current value.
        mSessionId = jsonObject.optString(JSON_KEY_SESSION_ID);
        mResponseId = jsonObject.optString(JSON_KEY_RESPONSE_ID);
        mApiKey = jsonObject.optString(JSON_KEY_API_KEY);
        mAppType = jsonObject.optString(JSON_KEY_APP_TYPE_KEY);

        String dataString = jsonObject.optString(JSON_KEY_DATA);
        // The anonymous TypeToken subclass supplies Map<String, String> as the target type for
        // deserializing the data string.
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        mData = (Map<String, String>) mBlison.fromJson(dataString, type);
        return this;
    }
}
