/*
 * Turns a recommendation JSON response into a TBLRecommendationsResponse of placements, each
 * holding recommendation items. Every top-level key except "session" is parsed as a placement, and
 * a callback registered for TBLItemModel runs on each item model as Blison builds it. The callback
 * stamps request settings and the global TBLNativeGlobalEPs flags onto the item, groups its
 * tracking pixels by event, adds an audience exchange flag to its custom data, strips fields the
 * flags do not allow through, and keeps the remaining JSON values as a string map. Each adapter
 * owns its Blison instance and reads the global flags once, at construction.
 */
package com.cyratra.android.tblnative;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.blison.Blison;
import com.cyratra.android.global_components.blison.BlisonDeserialize;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TBLTypeAdapterTBLRecommendationResponse {
    private static final String TAG = TBLTypeAdapterTBLRecommendationResponse.class.getSimpleName();

    public TBLTypeAdapterTBLRecommendationResponse() {
        super();
    }

    /**
     * Returns null when building the adapter or deserializing throws an exception that deserialize
     * does not catch itself, for example while reading the global EPs; JSON parse errors are
     * caught inside deserialize, which still returns a response.
     */
    public TBLRecommendationsResponse deserializeTBRecommendationsResponse(final String publisherName,
                                                                           final String apiKey,
                                                                           final String overrideBaseUrl,
                                                                           final int clickIgnoreTimeMs,
                                                                           final boolean overrideImageLoad,
                                                                           final TBLNativeListener tblNativeListener,
                                                                           final String json) {
        try {
            RecommendationResponseAdapter recommendationResponseAdapter = new RecommendationResponseAdapter(publisherName, apiKey, overrideBaseUrl,
                    clickIgnoreTimeMs, overrideImageLoad, tblNativeListener);
            return recommendationResponseAdapter.deserialize(json);
        } catch (Exception e) {
            TBLLogger.e(TAG, e.getMessage(), e);
            return null;
        }
    }


    public static class RecommendationResponseAdapter {
        private Blison mBlison = new Blison(true);
        private TBLNativeListener mTBLNativeListener;
        private final int mOnClickIgnoreTimeMs;
        private final String mPublisherName;
        private final String mApiKey;
        private final boolean mOverrideImageLoad;
        private final String mOverrideBaseUrl;
        /**
         * Fetched once per adapter, when the instance is created; the item callback then reads its
         * flags on every item, so a flag changed later is not seen by this adapter.
         */
        private TBLNativeGlobalEPs mTBLNativeGlobalEPs = Taboola.getTaboolaImpl().getNativeGlobalEPs();

        public RecommendationResponseAdapter(final String publisherName,
                                             final String apiKey,
                                             final String overrideBaseUrl,
                                             final int onClickIgnoreTimeMs,
                                             final boolean overrideImageLoad,
                                             final TBLNativeListener tblNativeListener) {
            mPublisherName = publisherName;
            mOverrideBaseUrl = overrideBaseUrl;
            mOnClickIgnoreTimeMs = onClickIgnoreTimeMs;
            mTBLNativeListener = tblNativeListener;
            mOverrideImageLoad = overrideImageLoad;
            mApiKey = apiKey;
        }

        /**
         * The JSON object holding an item is edited in place here: the tracking pixels are read
         * and custom_data is updated before any keys are removed, so both steps still see "pixels"
         * and "origin". An exception anywhere after the pixel block skips the rest of the steps,
         * including setExtraDataMap.
         */
        private final BlisonDeserialize.OnDeserializeConverterCallback mOnDeserializeConverterCallback = new BlisonDeserialize.OnDeserializeConverterCallback() {
            @Override
            public void onDeserialize(JSONObject blisonResult, Object instanceObject) {
                TBLItemModel tblItemModel = (TBLItemModel)instanceObject;
                tblItemModel.setPublisherName(mPublisherName);
                tblItemModel.setApiKey(mApiKey);
                tblItemModel.setOverrideImageLoad(mOverrideImageLoad);
                tblItemModel.setOverrideBaseUrl(mOverrideBaseUrl);
                tblItemModel.setUseHttp(mTBLNativeGlobalEPs.getUseHttpProp());
                tblItemModel.setClickIgnoreTimeMs(mOnClickIgnoreTimeMs);
                tblItemModel.setShouldAllowNonOrganicClickOverride(mTBLNativeGlobalEPs.getShouldAllowNonOrganicClickOverride());
                tblItemModel.setForceClickOnPackage(mTBLNativeGlobalEPs.getForceClickOnPackage());
                try {
                    // isNull is true both for a missing key and for a JSON null, so an item
                    // without pixels keeps whatever tracking map it already had.
                    if (!blisonResult.isNull("pixels")) {
                        JSONArray array = blisonResult.getJSONArray("pixels");
                        try {
                            // Groups URLs by event, keeping duplicates and their order. For
                            // example, pixels [{click,a},{click,b},{view,c}] give {click:[a,b],
                            // view:[c]}. A null event is a valid HashMap key.
                            final HashMap<String, List<String>> pixelsMap = new HashMap<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject pixelJson = array.getJSONObject(i);
                                final TBLTrackingPixel trackingPixel = (TBLTrackingPixel) mBlison.fromJson(pixelJson.toString(), TBLTrackingPixel.class);
                                if (pixelsMap.containsKey(trackingPixel.getEvent())) {
                                    final List<String> urlList = pixelsMap.get(trackingPixel.getEvent());
                                    urlList.add(trackingPixel.getUrl());
                                    pixelsMap.put(trackingPixel.getEvent(), urlList);
                                } else {
                                    pixelsMap.put(trackingPixel.getEvent(), new ArrayList<String>() {{
                                        add(trackingPixel.getUrl());
                                    }});
                                }
                            }
                            tblItemModel.setTrackingPixelMap(pixelsMap);
                        } catch (Exception e) {
                            TBLLogger.e(TAG, "TBRecommendationItem deserialize error: " + e.getLocalizedMessage());
                        }
                    }
                    // Must run before "origin" is removed below, because the flag is computed from
                    // it.
                    appendAudienceExchangeFlagToCustomData(blisonResult);
                    // Without full raw data, identifiers and pixels are dropped so that they do
                    // not show up in the extra data map.
                    if (!mTBLNativeGlobalEPs.getIsEnabledFullRawDataResponse()) {
                        Set<String> ignoreKeys = new HashSet<>();
                        ignoreKeys.add("origin");
                        ignoreKeys.add("url");
                        ignoreKeys.add("id");
                        ignoreKeys.add("pixels");
                        for (String jsonKey : ignoreKeys) {
                            blisonResult.remove(jsonKey);
                        }
                    }
                    // Only when both raw data flags are off are the display texts also dropped;
                    // the thumbnail is kept if the image load is overridden.
                    if (!mTBLNativeGlobalEPs.getIsEnabledRawDataResponse() && !mTBLNativeGlobalEPs.getIsEnabledFullRawDataResponse()) {
                        Set<String> ignoreKeys = new HashSet<>();
                        if (!mOverrideImageLoad) {
                            ignoreKeys.add("thumbnail");
                        }
                        ignoreKeys.add("description");
                        ignoreKeys.add("name");
                        ignoreKeys.add("branding");
                        for (String jsonKey : ignoreKeys) {
                            blisonResult.remove(jsonKey);
                        }
                    }
                    // Every remaining key is copied as a string. With Android's org.json
                    // getString, nested objects such as custom_data are stored as their JSON text.
                    HashMap<String, String> itemsList = new HashMap<>();
                    Iterator<String> iterator = blisonResult.keys() ;
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        String value = blisonResult.getString(key);
                        if (value == null) {
                            TBLLogger.d(TAG, "Deserialize: Value is null.");
                        } else {
                            itemsList.put(key, value);
                        }
                    }

                    tblItemModel.setExtraDataMap(itemsList);

                } catch (Exception e) {
                    TBLLogger.d(TAG, "Failed to get value of specific key error message " + e.getLocalizedMessage());
                }
            }
        };

        /**
         * Sets custom_data.isAudienceExchange to the string "true" only when origin is exactly
         * "network"; otherwise it is "false". For example, {"origin":"network"} becomes
         * {"origin":"network","custom_data":{"isAudienceExchange":"true"}}. If custom_data exists
         * but is not an object, getJSONObject throws, so the error is logged and no flag is added.
         */
        private void appendAudienceExchangeFlagToCustomData(JSONObject jsonObject) {
            try {
                boolean isAudienceExchange = jsonObject.has("origin") &&
                        jsonObject.getString("origin").equals("network");
                JSONObject customData;
                if(jsonObject.has("custom_data")) {
                    customData = jsonObject.getJSONObject("custom_data");
                } else {
                    customData = new JSONObject();
                }
                customData.put("isAudienceExchange", String.valueOf(isAudienceExchange));
                jsonObject.put("custom_data", customData);
            }catch(Exception exception) {
                TBLLogger.e(TAG, String.format(
                        "Failed to add audienceExchangeFlag, probably jsonObject attribute holds non JSONObject fields, received message %s", exception.getLocalizedMessage()), exception);
            }
        }


        /**
         * Returns a response that is never null. If parsing fails partway, the session id may
         * already be set, but the placements map is left unset, because setPlacementsMap runs only
         * after the loop completes.
         */
        public TBLRecommendationsResponse deserialize(String json) {
            TBLLogger.d(TAG, "response json : " + json);
            final TBLRecommendationsResponse response = new TBLRecommendationsResponse();
            Map<String, TBLPlacement> placementsMap = new HashMap<>();
            // Registered on each call; this is what routes every TBLItemModel that Blison builds
            // through the callback above.
            mBlison.registerTypeAdapter(TBLItemModel.class, mOnDeserializeConverterCallback);


            try {
                JSONObject resultJsonObject = new JSONObject(json);
                Iterator<?> keys = resultJsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = resultJsonObject.getString(key);

                    // Matched case-insensitively; every other key is taken to be a placement name
                    // whose value is placement JSON.
                    if (key.equalsIgnoreCase("session")) {
                        response.setSessionId(value);

                    } else {
                        // The placement is stamped with the same request settings that its items
                        // receive, so the placement and its items agree on publisher, key, base
                        // URL and HTTP use.
                        final TBLPlacement placement = (TBLPlacement) mBlison.fromJson(value, TBLPlacement.class);
                        placement.setPublisherName(mPublisherName);
                        placement.setApikey(mApiKey);
                        placement.setOverrideBaseUrl(mOverrideBaseUrl);
                        placement.setUseHttp(mTBLNativeGlobalEPs.getUseHttpProp());

                        List<TBLRecommendationItem> itemModelList = new ArrayList<>();
                        // Wraps each item model and links it back to its placement and the
                        // listener, preserving the order of getItemModels.
                        for (TBLItemModel tblItemModel : placement.getItemModels()) {
                            TBLRecommendationItem recommendationItem = new TBLRecommendationItem(tblItemModel);
                            recommendationItem.setPlacement(placement);
                            recommendationItem.setTBLNativeListener(mTBLNativeListener);
                            itemModelList.add(recommendationItem);
                        }

                        placement.setRecommendationItems(itemModelList);
                        // A repeated key would replace the earlier placement.
                        placementsMap.put(key, placement);
                    }
                }

                response.setPlacementsMap(placementsMap);
            } catch (Exception e) {
                TBLLogger.e(TAG, "TBLRecommendationsResponse - Failed to get value of specific key error message " + e.getLocalizedMessage());
            }

            return response;
        }
    }
}
