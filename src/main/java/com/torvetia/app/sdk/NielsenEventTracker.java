/*
 * Turns a stream of trackEvent JSON payloads into calls on the base class's session methods (play,
 * stop, end, loadMetadata, setPlayheadPosition, sendID3, staticEnd) by running a small playback
 * state machine. trackEvent applies opt-out and OTT data, normalizes the payload, and caches the
 * payload, its playhead position and its ID3 string in fields. It then either only forwards ID3,
 * when content metadata changed alongside ID3, or dispatches to one handler per value of adState.
 * Each handler compares the payload's content and ad metadata with loadedContent and loadedAd,
 * picks action codes, and sets the next adState. runAction executes the codes through switch
 * fall-through and is the only place loadedContent and loadedAd are assigned, so calls must arrive
 * in playback order on one instance.
 */
package com.torvetia.app.sdk;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NielsenEventTracker is used to track content, ad and static playback
 * reported through trackEvent payloads.
 */
public class NielsenEventTracker extends AppSdkBase {

    /**
     * Keys and values read from each trackEvent payload. "content", "ad" and "static" name both
     * the sub-objects under "metadata" and the values of "type". Every event and type comparison
     * in this class uses equalsIgnoreCase, so "Content" or "PLAYHEAD" match as well.
     */
    public static final String TRACK_EVENT_PARAM_EVENT = "event";
    public static final String TRACK_EVENT_PARAM_TYPE = "type";
    public static final String TRACK_EVENT_PARAM_METADATA = "metadata";
    public static final String TRACK_EVENT_PARAM_METADATA_CONTENT = "content";
    public static final String TRACK_EVENT_PARAM_METADATA_STATIC = "static";
    public static final String TRACK_EVENT_PARAM_METADATA_AD = "ad";
    /**
     * Only playhead, pause, complete and adStop are acted on. Any other event value goes through
     * normalizePayload's type checks and can reach a state handler, but it matches none of the
     * handler's branches, so nothing happens.
     */
    public static final String TRACK_EVENT_PARAM_EVENT_PLAYHEAD = "playhead";
    public static final String TRACK_EVENT_PARAM_EVENT_PAUSE = "pause";
    public static final String TRACK_EVENT_PARAM_EVENT_COMPLETE = "complete";
    public static final String TRACK_EVENT_PARAM_EVENT_ADSTOP = "adStop";
    /**
     * These share their values with the metadata keys above ("ad", "content", "static"), so one
     * string serves both as the payload type and as the name of the matching metadata sub-object.
     */
    public static final String TRACK_EVENT_PARAM_TYPE_AD = "ad";
    public static final String TRACK_EVENT_PARAM_TYPE_CONTENT = "content";
    public static final String TRACK_EVENT_PARAM_TYPE_STATIC = "static";
    /**
     * Cached as a string and parsed with Long.parseLong only in runAction's playhead step; a
     * non-numeric value such as "12.5" throws there and is caught and logged by runAction.
     */
    public static final String TRACK_EVENT_PARAM_PLAYHEADPOSITION = "playheadPosition";
    /**
     * Handed to updateOTT when it is a non-empty object; this happens before the event name is
     * validated, so it applies even to payloads that are rejected afterwards.
     */
    public static final String TRACK_EVENT_PARAM_OTTDATA = "ottData";
    public static final String TRACK_EVENT_PARAM_ID3DATA = "id3Data";
    /**
     * Any non-empty value is passed to userOptOut as given, again before the rest of the payload
     * is validated.
     */
    public static final String TRACK_EVENT_PARAM_OPTOUT = "optout";


    //#region TrackEvent State Variables

    /** Possible states for tracking content/ad playback state machine */
    private static final int STATE_IDLE = 0;
    /**
     * Values of adState; trackEvent maps each value to one handler. STATE_IDLE is only the initial
     * value and no code here sets it again, so after the first transition only the content, ad,
     * paused and completed handlers run.
     */
    private static final int STATE_CONTENT = 1;
    private static final int STATE_AD = 2;
    /**
     * Entered on any pause event, and through ACTION_ADSTOP when the ad that just stopped was not
     * a postroll.
     */
    private static final int STATE_PAUSED = 3;
    /**
     * Entered on a complete event of a non-static type, and through ACTION_ADSTOP when the stopped
     * ad was a postroll.
     */
    private static final int STATE_COMPLETED = 4;

    /** Current state of the playback state machine */
    private int adState = STATE_IDLE;

    /** JsonHelper instance for metadata operations*/
    private JsonHelper metadataHelper = null;

    /** Loaded content metadata from the current trackEvent call */
    private JSONObject contentMetadata;

    /** Loaded ad metadata from the current trackEvent call */
    private JSONObject adMetadata;

    /** Previously loaded content metadata */
    private JSONObject loadedContent;

    /** Previously loaded ad metadata */
    private JSONObject loadedAd;

    /** Current trackEvent JSON payload being processed */
    private JSONObject currentEvent;

    /** Contains the static metadata from the latest trackEvent call */
    private JSONObject staticMetadata;

    /** Pending JSON payload for play commands */
    private JSONObject pendingPayload = new JSONObject();

    /** Contains the metadata of the current trackEvent call */
    private JSONObject currentMetadata;

    /** Caches the playheadPosition value from incoming trackEvent calls */
    private String playheadPosition;

    /** Caches the ID3 data from incoming trackEvent calls */
    private String id3Data;

    /** When set, the next restart with stopCurrent skips its stop call */
    private boolean stopPending = false;

    /** Flag indicating if ads are enabled/active or not. True by default. */
    private boolean adEnabled = true;

    /** Action codes for state machine transitions */

    /** Optionally play, then load content and ad metadata and set the playhead */
    private static final int ACTION_RESUME_CONTENT = 1;

    /** Load ad metadata and set the playhead */
    private static final int ACTION_RESUME_AD = 2;

    /** Stop or end the session, then continue as ACTION_RESUME_CONTENT */
    private static final int ACTION_RESTART_OR_STOP = 3;

    /** Set the playhead position */
    private static final int ACTION_SET_PLAYHEAD = 4;

    /** Initiate stop tracking */
    private static final int ACTION_STOP = 5;

    /**  Terminate tracking session */
    private static final int ACTION_END = 6;

    /**  Load static metadata */
    private static final int ACTION_LOAD_STATIC_METADATA = 7;

    /** End ad session */
    private static final int ACTION_ADSTOP = 8;

    /** Send ID3 data */
    private static final int ACTION_SEND_ID3 = 9;

    /**  Begin tracking session */
    private static final int ACTION_PLAY = 10;

    /** End static content tracking session */
    private static final int ACTION_STATIC_END = 11;

    /** Ad type codes returned by getAdType */
    private static final int AD_SESSION_UNKNOWN = 0;
    /**
     * Codes returned by getAdType, which reads only the ad metadata's "type" field.
     * AD_SESSION_UNKNOWN covers null, empty, a missing type or any other value. The handlers only
     * ever compare these codes with AD_SESSION_POSTROLL.
     */
    private static final int AD_SESSION_PREROLL = 1;
    private static final int AD_SESSION_MIDROLL = 2;
    private static final int AD_SESSION_POSTROLL = 3;

    /** Type codes returned by getTypeCode */
    private static final int TRACK_SESSION_AD_POSTROLL = 0;
    /**
     * Codes returned by getTypeCode, numbered independently of the AD_SESSION_* codes. For
     * example, postroll is 3 from getAdType but 0 from getTypeCode, where 3 means
     * TRACK_TYPE_CONTENT, so codes from the two families must never be compared with each other.
     */
    private static final int TRACK_SESSION_AD_PREROLL = 1;
    private static final int TRACK_SESSION_AD_MIDROLL = 2;
    private static final int TRACK_TYPE_CONTENT = 3;
    private static final int TRACK_SESSION_STATIC = 4;
    private static final int TRACK_TYPE_AD = 6;
    /**
     * trackEvent treats EMPTY (an empty string) and UNKNOWN (null or an unrecognized value) alike:
     * both make a playhead payload default to the content type.
     */
    private static final int TRACK_SESSION_EMPTY = 7;
    private static final int TRACK_SESSION_UNKNOWN = 8;

    /**
     * Ad type values
     * 
     * AD_TYPE_PREROLL: Ad inserted before main content
     * AD_TYPE_MIDROLL: Ad inserted during main content
     * AD_TYPE_POSTROLL: Ad inserted after main content
     */
    private static final String AD_TYPE_PREROLL = "preroll";
    /**
     * Matched case-insensitively by getAdType, getTypeCode and isPostrollAd. In an ad payload,
     * normalizePayload requires the ad metadata's type to be one of these three; anything else
     * clears adEnabled for that call.
     */
    private static final String AD_TYPE_MIDROLL = "midroll";
    private static final String AD_TYPE_POSTROLL = "postroll";

    //#endregion TrackEvent State Variables 


    @Deprecated
    public NielsenEventTracker(Context context, String appid, IAppNotifier appNotifier) {
        // Both constructors pass true as the last base-class argument. They differ only in how the
        // app is identified: an app id string here, a configuration JSONObject in the other.
        super(context, appid, appNotifier, true);
    }


    /**
     * No tracker state is set up here: every field starts at its declared value, and
     * metadataHelper stays null until the first trackEvent call assigns it.
     */
    public NielsenEventTracker(Context context, JSONObject configParams, IAppNotifier appNotifier) {
        super(context, configParams, appNotifier, true);
    }

    /**
     * normalizePayload
     * 
     * Normalizes and calibrates the incoming JSON payload for the trackEvent API.
     * Sets missing metadata types and reuses the previously loaded content metadata
     * for an ad payload without content metadata.
     * 
     * @param jsonData The JSON payload to normalize
     * @return false if the payload lacks the required metadata, true otherwise
     */
    private boolean normalizePayload(JSONObject jsonData) {

        // Edits the caller's payload in place (writing type fields, or putting loadedContent under
        // metadata), so the state handlers later read the corrected values from currentEvent. It
        // returns false in only two cases: a content payload with neither content metadata nor ID3
        // data, and a static payload without static metadata. Exceptions are logged, and the
        // method still returns true.
        try {
            // Early validation - Null checking.
            if (jsonData == null || metadataHelper == null) {
                // Nothing can be checked without the helper, so the payload is passed through
                // unchanged; trackEvent already returns before calling here when the helper is
                // null.
                return true;
            }

            String event = metadataHelper.getString(jsonData, TRACK_EVENT_PARAM_EVENT);

            // Early return
            if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PAUSE) || event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_COMPLETE) || event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_ADSTOP)) {
                // Pause, complete and adStop are passed without checking their type or metadata,
                // so a static complete, for example, needs no static metadata.
                return true;
            }

            String type = metadataHelper.getString(jsonData, TRACK_EVENT_PARAM_TYPE);

            // Extract metadata objects
            JSONObject metadata = metadataHelper.getJsonObject(jsonData, TRACK_EVENT_PARAM_METADATA);
            JSONObject contentMetadataObj = metadataHelper.getJsonObject(metadata, TRACK_EVENT_PARAM_METADATA_CONTENT);

            JSONObject adMetadataObj = metadataHelper.getJsonObject(metadata, TRACK_EVENT_PARAM_METADATA_AD);
            JSONObject staticMetadataObj = metadataHelper.getJsonObject(metadata, TRACK_EVENT_PARAM_METADATA_STATIC);

            // Process based on payload type
            if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_CONTENT)) {
                if (contentMetadataObj != null && contentMetadataObj.length() > 0) {
                    // Any content type other than "content", including a missing one, is
                    // overwritten. Example:
                    // {"type":"content","metadata":{"content":{"title":"x"}}} becomes a content
                    // object that also carries "type":"content".
                    int contentType = getTypeCode(metadataHelper.getString(contentMetadataObj, TRACK_EVENT_PARAM_TYPE));

                    // Sets the type of the content metadata to content if it isn't already.
                    if (contentType != TRACK_TYPE_CONTENT) {
                        metadataHelper.getJsonObject(metadata, TRACK_EVENT_PARAM_METADATA_CONTENT).put(TRACK_EVENT_PARAM_TYPE, TRACK_EVENT_PARAM_TYPE_CONTENT);
                    }
                } else {
                    // Without content metadata the payload is only usable if it carries ID3 data.
                    if (metadataHelper.getString(jsonData, TRACK_EVENT_PARAM_ID3DATA).isEmpty()) {
                        return false;
                    }
                }

            } else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_AD)) {
                // An ad payload without ad metadata is not rejected. The handlers then load
                // nothing for the ad, but they still forward ID3 and move to STATE_AD.
                if (adMetadataObj != null && adMetadataObj.length() > 0) {
                    // Unlike the content branch, the ad object's type is never rewritten here.
                    // Example: {"ad":{"type":"ad"}} gives TRACK_TYPE_AD, fails the
                    // preroll/midroll/postroll check, and clears adEnabled.
                    int adType = getTypeCode(metadataHelper.getString(adMetadataObj, TRACK_EVENT_PARAM_TYPE));

                    // Validate ad type
                    if (adType == TRACK_SESSION_AD_PREROLL || adType == TRACK_SESSION_AD_MIDROLL || adType == TRACK_SESSION_AD_POSTROLL) {
                        if (contentMetadataObj != null) {
                            // New content metadata is available
                            if (contentMetadataObj.length() > 0) {
                                int contentType = getTypeCode(metadataHelper.getString(contentMetadataObj, TRACK_EVENT_PARAM_TYPE));

                                // Sets the type of the content metadata to content if it isn't already.
                                if (contentType != TRACK_TYPE_CONTENT) {
                                    metadataHelper.getJsonObject(metadata, TRACK_EVENT_PARAM_METADATA_CONTENT).put(TRACK_EVENT_PARAM_TYPE, TRACK_EVENT_PARAM_TYPE_CONTENT);
                                }
                            } else if (loadedContent != null) {
                                // Reuse the previously loaded content metadata when the incoming ad
                                // differs from the loaded ad.
                                if (loadedAd != null && !metadataHelper.isEqual(loadedAd, adMetadataObj)) {
                                    // This happens only for an empty content object, a loaded
                                    // content, and a loaded ad that differs from the incoming one.
                                    // loadedContent then replaces the empty object, so the
                                    // handlers treat the new ad as belonging to the loaded
                                    // content. When loadedAd is null or equal to the incoming ad,
                                    // the empty object stays.
                                    metadataHelper.getJsonObject(jsonData, TRACK_EVENT_PARAM_METADATA).put(TRACK_EVENT_PARAM_METADATA_CONTENT, loadedContent);
                                }
                            }
                        }

                    } else {
                        // Invalid ad type, disable ad processing
                        adEnabled = false;

                        // adEnabled is read only by the handlers' ad branches. The payload is
                        // still accepted, so ID3 is forwarded and the state still moves to
                        // STATE_AD. trackEvent resets the flag to true on the next call.
                        getAppApi().log('W', "Unable to process the ad metadata in the trackEvent api call as the passed type is invalid.");
                    }
                }
            } else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                if (staticMetadataObj != null && staticMetadataObj.length() > 0) {
                    int staticType = getTypeCode(metadataHelper.getString(staticMetadataObj, TRACK_EVENT_PARAM_TYPE));

                    // Sets the type of the static metadata to static if it isn't already.
                    if (staticType != TRACK_SESSION_STATIC) {
                        // Any static type other than "static", including a missing one, is
                        // overwritten, mirroring the content branch.
                        metadataHelper.getJsonObject(metadata, TRACK_EVENT_PARAM_METADATA_STATIC).put(TRACK_EVENT_PARAM_TYPE, TRACK_EVENT_PARAM_TYPE_STATIC);
                    }
                } else {
                    // Unlike an ad payload, a static payload without static metadata is rejected,
                    // because loading that metadata is its only effect.
                    return false;
                }
            }
        } catch (JSONException jEx) {
            // After logging, control falls through to return true, so a payload that failed part
            // way is still processed, with whatever edits were made before the failure.
            getAppApi().logException(jEx, 'E', "JSONException occurred while calibrating the trackEvent Json payload. EXCEPTION : %s ", jEx.getMessage());
        } catch (Exception ex) {
            getAppApi().logException(ex, 'E', "Exception occurred while calibrating the trackEvent Json payload. EXCEPTION : %s ", ex.getMessage());
        }

        return true;
    }

    /**
     * Checks whether an ID3 payload carries content metadata that differs from the loaded content
     * 
     * @return flag indicating if metadata has changed
     */
    private boolean isContentMetadataChanged() {
        // Early validation
        if (metadataHelper == null) {
            return false; // No metadata comparison possible without metadataHelper
        }

        // Reads the payload from currentEvent and the ID3 string from id3Data, so trackEvent must
        // assign both before calling this. Returns true only when ID3 is present and the payload's
        // content metadata is missing, or adds or changes a key compared with a non-null loadedContent. Keys
        // dropped from the payload don't count. Example: loaded {"title":"A","len":"10"} and new
        // {"title":"B"} merge to {"title":"B","len":"10"}, which differs, so true; new
        // {"title":"A"} merges back to the loaded values, so false.
        JSONObject metadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
        JSONObject newContentMetadata = metadataHelper.getJsonObject(metadata, TRACK_EVENT_PARAM_METADATA_CONTENT);

        // Only relevant when ID3 data is passed
        if (id3Data == null || id3Data.isEmpty()) {
            return false;
        }

        // A missing content object counts as changed. An empty {} with loadedContent set merges
        // into a copy of loadedContent and is judged by isEqual below.
        if (newContentMetadata == null) {
            return true; // Content metadata is missing but ID3 data is present. Hence considering as changed.
        }

        // Nothing loaded yet: the state machine plays and loads the content
        if (loadedContent == null) {
            return false;
        }

        // Merge loaded content metadata with current content metadata
        JSONObject mergedMetadata = mergeMetadata(loadedContent, newContentMetadata);

        // Check if merged metadata differs from loaded content
        if (!metadataHelper.isEqual(loadedContent, mergedMetadata)) {
            return true; // Metadata has changed
        }

        return false;
    }

    /**
     * Handles the "playhead" event when only the ID3 data is processed
     * 
     * @param event The event type value
     */
    private void handlePlayheadEvent(String event) {

        // Early validation - event parameter
        if (event == null || !event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PLAYHEAD)) {
            // Runs instead of the state machine when isContentMetadataChanged is true. A
            // non-playhead event (pause, complete, adStop) arriving in that situation returns here
            // and is dropped.
            return; // Not a playhead event
        }

        // Only the ID3 string is forwarded. Nothing is played or loaded, loadedContent keeps its
        // old value and adState is unchanged, so the next ID3 payload carrying the same new
        // metadata takes this path again.
        runAction(ACTION_SEND_ID3, false, false, false, false);
    }

    /**
     * Handles the three common events based on type and adstate: playhead, pause or complete
     * 
     * @param event The event type value
     */
    private void handleIdleState(String event) {

        // Handles the first payloads of a session. Content and ad playheads need a non-empty
        // playhead position or ID3 string; without either, nothing happens and the state stays
        // idle. There is no adStop branch, so adStop is ignored here. Exceptions are logged, and
        // adState keeps whatever value it had when the failure happened.
        try {
            // Extract type value from metadata
            String type = metadataHelper.getString(currentEvent, TRACK_EVENT_PARAM_TYPE);

            // Handle playhead events
            if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PLAYHEAD)) {

                // Handle content playhead
                if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_CONTENT) && ((playheadPosition != null && !playheadPosition.isEmpty()) || (id3Data != null && !id3Data.isEmpty()))) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    contentMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_CONTENT);

                    // Start playback before loading the metadata.
                    runAction(ACTION_PLAY, false, false, false, false);

                    // Check if we have content metadata
                    if (contentMetadata != null && contentMetadata.length() != 0) {
                        // Enters runAction's chain at the content step:
                        // loadMetadata(contentMetadata), loadedContent is set to it, then the
                        // fall-through sets the playhead. Without content metadata the playhead
                        // step is never reached, so only ID3 is sent.
                        runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                    }

                    // Send ID3 data if available
                    runAction(ACTION_SEND_ID3, false, false, false, false);

                    // Update state
                    adState = STATE_CONTENT;
                }

                // Handle ad playhead
                else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_AD) && ((playheadPosition != null && !playheadPosition.isEmpty()) || (id3Data != null && !id3Data.isEmpty()))) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    contentMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_CONTENT);
                    adMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_AD);

                    // Start playback before loading the metadata.
                    runAction(ACTION_PLAY, false, false, false, false);

                    // Check if we have both content and ad metadata
                    if (contentMetadata != null && contentMetadata.length() != 0 && adMetadata != null && adMetadata.length() != 0 && adEnabled) {
                        // Content and ad are loaded only when both are non-empty and the ad type
                        // passed normalizePayload. With flags (false, false, true, true),
                        // runAction loads content, then the ad, then sets the playhead, in that
                        // order. Otherwise play has already run but nothing is loaded, and the
                        // state still becomes STATE_AD.
                        runAction(ACTION_RESUME_CONTENT, false, false, true, true);
                    }
                    // Send ID3 data if available
                    runAction(ACTION_SEND_ID3, false, false, false, false);

                    // Update state
                    adState = STATE_AD;
                }

                // Handle static content
                else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    staticMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_STATIC);
                    // Static metadata is loaded without touching adState, so a static payload
                    // neither starts nor ends the content and ad flow.
                    if (staticMetadata != null && staticMetadata.length() != 0) {
                        runAction(ACTION_LOAD_STATIC_METADATA, false, false, false, true);
                    }
                }
            }
            // Handle pause events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PAUSE)) {
                // A pause stops the session and moves to STATE_PAUSED even from idle.
                runAction(ACTION_STOP, false, false, false, true);
                adState = STATE_PAUSED;
            }
            // Handle complete events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_COMPLETE) && !type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                // Complete ends the session for content and ad types and moves to STATE_COMPLETED.
                runAction(ACTION_END, false, false, false, true);
                adState = STATE_COMPLETED;
            }

            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_COMPLETE) && type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                // A static complete only calls staticEnd and leaves adState as it was.
                runAction(ACTION_STATIC_END, false, false, false, false);
                // No state change for static end
            }

        } catch (RuntimeException rEx) {
            // Handle runtime exceptions
            if (getAppApi() != null) {
                getAppApi().logException(rEx, 'E', "RuntimeException occured while handling track event idle state");
            }
        } catch (Exception ex) {
            // Handle other exceptions
            if (getAppApi() != null) {
                getAppApi().logException(ex, 'E', "Exception occured while handling track event idle state");
            }
        }
    }

    /**
     * Handles the event when the ad break state is initiated
     * 
     * @param event The event type value
     */
    void handleAdState(String event) {
        // Handles payloads during an ad break: returning to content, switching or continuing ads,
        // pausing, completing and adStop. When content returns after a loaded postroll, the old
        // session is stopped before the new content is played and loaded. adStop is acted on only
        // in this state.
        try {
            // Extract type value from metadata
            String type = metadataHelper.getString(currentEvent, TRACK_EVENT_PARAM_TYPE);

            // Handle playhead events
            if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PLAYHEAD)) {

                // Get asset ID for comparison
                String assetId = getAssetId();

                // Handle content during ad state (resume content playback)
                if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_CONTENT) && ((playheadPosition != null && !playheadPosition.isEmpty()) || (id3Data != null && !id3Data.isEmpty()))) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    contentMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_CONTENT);

                    // assetId is the name of a metadata field taken from the app configuration,
                    // not an id itself. These two strings are that field's values in the loaded
                    // and the incoming content, and they decide whether playback is still the same
                    // asset.
                    String loadedAssetId = metadataHelper.getString(loadedContent, assetId);
                    String newAssetId = metadataHelper.getString(contentMetadata, assetId);

                    if (contentMetadata != null && contentMetadata.length() != 0) {

                        // Case: First playhead or we didn't load a metadata for content with the call
                        // to play
                        if (loadedContent == null) {
                            // No content was loaded yet: the content is loaded and the playhead
                            // set, without a play call.
                            runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                        }
                        // Case: New content metadata is different than the previously loaded content
                        // metadata
                        else if (!metadataHelper.isEqual(loadedContent, contentMetadata)) {
                            // Only continue if the new content carries an asset id
                            if (!newAssetId.isEmpty()) {
                                // After a postroll, returning content restarts the session.
                                // stopPending is cleared so that stop() really runs, then play is
                                // called, the new content is loaded and the playhead is set. For
                                // any other ad type, the content is only reloaded and the playhead
                                // set. An empty asset id value in the new content skips all of
                                // this.
                                if (getAdType(loadedAd) == AD_SESSION_POSTROLL) {
                                    // END & METADATA &  PLAY for newContent with end&play
                                    stopPending = false;
                                    runAction(ACTION_RESTART_OR_STOP, true, true, false, true);
                                } else {
                                    // Default behavior: METADATA & PLAY
                                    runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                                }
                            }
                        } else if ((loadedContent.length() != 0) && (loadedAssetId.equals(newAssetId))) {
                            // Only continue if the new content carries an asset id
                            if (!newAssetId.isEmpty()) {
                                // The metadata equals loadedContent and the asset id values match.
                                // The postroll rule is the same as in the branch above.
                                if (getAdType(loadedAd) == AD_SESSION_POSTROLL) {
                                    // END & METADATA &  PLAY for newContent with end&play
                                    stopPending = false;
                                    runAction(ACTION_RESTART_OR_STOP, true, true, false, true);
                                } else {
                                    // Default behavior, send resume with the content metadata
                                    runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                                }
                            }
                        } else {
                            // Case: We are switching to new content
                            if (!newAssetId.isEmpty()) {
                                // Any other case, such as an empty loadedContent. After a
                                // postroll, the session is stopped and restarted. Otherwise
                                // stopCurrent is false, so runAction calls end() and then plays
                                // and loads the content again.
                                if (getAdType(loadedAd) == AD_SESSION_POSTROLL) {
                                    // END & METADATA &  PLAY for newContent with end&play
                                    stopPending = false;
                                    runAction(ACTION_RESTART_OR_STOP, true, true, false, true);
                                } else {
                                    // Default behavior, end the session and play the new content
                                    runAction(ACTION_RESTART_OR_STOP, false, true, false, true);
                                }
                            }
                        }
                    } else if (loadedContent != null && loadedContent.length() != 0) {
                        // The payload has no content metadata. The loaded content is reused, but
                        // only when its asset id value is set.
                        if (!loadedAssetId.isEmpty()) {
                            // Override with previous content metadata if content metadata is missing
                            contentMetadata = mergeMetadata(loadedContent, contentMetadata);

                            if (metadataHelper.isEqual(contentMetadata, loadedContent)) {
                                // Content is reloaded only when the merge reproduced
                                // loadedContent; no play call is made.
                                runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                            }
                        }
                    }

                    // Send ID3 data if available
                    runAction(ACTION_SEND_ID3, false, false, false, false);

                    // Update state
                    adState = STATE_CONTENT;
                }
                // Handle ad during ad state (new ad or resume current ad)
                else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_AD) && ((playheadPosition != null && !playheadPosition.isEmpty()) || (id3Data != null && !id3Data.isEmpty()))) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    contentMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_CONTENT);
                    adMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_AD);

                    // Nothing is loaded unless the ad metadata is non-empty and adEnabled survived
                    // normalizePayload. ID3 is still sent and the state stays STATE_AD either way.
                    if (adMetadata != null && adMetadata.length() != 0 && adEnabled) {
                        // Use loaded content metadata if content metadata is missing
                        if (contentMetadata == null || contentMetadata.length() == 0) {
                            if (loadedContent != null) {
                                // Falls back to the loadedContent object itself, so later
                                // comparisons between the two compare one object with itself.
                                contentMetadata = loadedContent;
                            }
                        }

                        if (contentMetadata != null && contentMetadata.length() != 0) {
                            String loadedAssetId = metadataHelper.getString(loadedContent, assetId);
                            String newAssetId = metadataHelper.getString(contentMetadata, assetId);

                            // When both a content and an ad were loaded earlier, the branches
                            // below choose between moving only the playhead, switching ads under
                            // new content, continuing, or a full restart. If either was never
                            // loaded, the else branch loads content and ad and sets the playhead.
                            if (loadedContent != null && loadedAd != null) {
                                // Case: Both content and ad differ from the loaded ones, only update the playhead
                                if (!metadataHelper.isEqual(loadedContent, contentMetadata) && !metadataHelper.isEqual(loadedAd, adMetadata)) {
                                    // Content and ad both differ: nothing is reloaded and only the
                                    // playhead moves, so loadedContent and loadedAd keep their old
                                    // values.
                                    runAction(ACTION_SET_PLAYHEAD, false, false, false, true);
                                }
                                // Case: New content metadata with the same ad
                                else if (!metadataHelper.isEqual(loadedContent, contentMetadata) && metadataHelper.isEqual(loadedAd, adMetadata)) {
                                    // New content with the same ad. For a postroll, ACTION_STOP
                                    // calls stop(); then RESTART_OR_STOP with stopCurrent false
                                    // calls end(), skips play and the content load, loads the ad
                                    // into loadedAd and sets the playhead. The new content
                                    // metadata is not loaded on either path.
                                    if (getAdType(adMetadata) == AD_SESSION_POSTROLL) {
                                        // STOP, then END and load the ad metadata
                                        runAction(ACTION_STOP, false, false, false, false);
                                        runAction(ACTION_RESTART_OR_STOP, false, false, true, false);
                                    } else {
                                        // Not a postroll: stop() runs unless stopPending is set,
                                        // the flag is cleared, and then the ad is loaded and the
                                        // playhead set.
                                        runAction(ACTION_RESTART_OR_STOP, true, false, true, false);
                                    }
                                }
                                // Case: New content metadata is same previous content metadata (Continuing the
                                // previous session)
                                else if ((loadedContent.length() != 0) && (loadedAssetId.equals(newAssetId) || loadedAssetId.isEmpty() || newAssetId.isEmpty())) {
                                    // Skip the stop of the restart
                                    stopPending = true;
                                    // Setting stopPending first makes the restart skip its stop()
                                    // call and clear the flag, so the net effect is: load content,
                                    // load ad, set playhead, with no stop. Example: loaded and
                                    // incoming content are both {"title":"A"}; because the content
                                    // is equal, this branch runs whatever the ad is.
                                    runAction(ACTION_RESTART_OR_STOP, true, false, true, true);
                                } else {
                                    // END, then PLAY with the new content and ad metadata
                                    runAction(ACTION_RESTART_OR_STOP, false, true, true, true);
                                }
                            } else {
                                // Either content or ad was never loaded: both are loaded now, then
                                // the playhead is set, with no play call.
                                runAction(ACTION_RESUME_CONTENT, false, false, true, true);
                            }
                        }
                    }

                    // Send ID3 data if available
                    runAction(ACTION_SEND_ID3, false, false, false, false);
                    // Update state
                    adState = STATE_AD;
                }
                // Handle static content in ad state
                else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    staticMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_STATIC);

                    if (staticMetadata != null && staticMetadata.length() != 0) {
                        // Static metadata is loaded without changing the ad state.
                        runAction(ACTION_LOAD_STATIC_METADATA, false, false, false, true);
                    }
                }
            }
            // Handle pause events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PAUSE)) {
                // A pause during the break stops the session. A later content or ad playhead is
                // then handled by handlePausedState.
                runAction(ACTION_STOP, false, false, false, true);
                adState = STATE_PAUSED;
            }
            // Handle complete events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_COMPLETE)) {
                // Handle event:Complete and type:Static
                if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                    // Only staticEnd is called; the break is still open afterwards.
                    runAction(ACTION_STATIC_END, false, false, false, false);
                    // No state change for static end
                } else {
                    // Any other type ends the session and moves to STATE_COMPLETED.
                    runAction(ACTION_END, false, false, false, true);
                    adState = STATE_COMPLETED;
                }
            }
            // Handle adstop events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_ADSTOP)) {
                // runAction sets adState itself for this action, to COMPLETED after a postroll and
                // PAUSED otherwise, so no assignment follows here.
                runAction(ACTION_ADSTOP, false, false, false, false);
            }

        } catch (RuntimeException rEx) {
            // Handle runtime exceptions
            if (getAppApi() != null) {
                getAppApi().logException(rEx, 'E', "RuntimeException occurred while handling track event ad state");
            }
        } catch (Exception ex) {
            // Handle other exceptions
            if (getAppApi() != null) {
                getAppApi().logException(ex, 'E', "Exception occurred while handling track event ad state");
            }
        }
    }

    /**
     * Handles the event when a content session is initiated
     * 
     * @param event The event type value
     */
    void handleContentState(String event) {

        // Handles payloads during content playback. Content updates mostly move the playhead,
        // because a changed content object does not replace a loaded one. An ad payload loads the
        // ad; before a postroll the content session is ended first. There is no adStop branch, and
        // both playhead branches return once adState is set.
        try {
            // Extract type value from metadata
            String type = metadataHelper.getString(currentEvent, TRACK_EVENT_PARAM_TYPE);

            // Handle playhead events
            if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PLAYHEAD)) {

                // Get asset for comparison
                String assetId = getAssetId();

                // Handle content playhead
                if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_CONTENT) && ((playheadPosition != null && !playheadPosition.isEmpty()) || (id3Data != null && !id3Data.isEmpty()))) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    contentMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_CONTENT);

                    // Case: Content is loaded and the payload carries no content metadata
                    if (loadedContent != null && loadedContent.length() != 0 && (contentMetadata == null || contentMetadata.length() == 0)) {
                        // Content is loaded and this payload carries none. The playhead and ID3
                        // are forwarded, and the early return leaves adState at STATE_CONTENT and
                        // skips the later ID3 send, so ID3 goes out once.
                        runAction(ACTION_SET_PLAYHEAD, false, false, false, false);
                        runAction(ACTION_SEND_ID3, false, false, false, false);

                        // handle only id3 with empty metadata and loaded content available
                        return;
                    }

                    // Handle new content metadata received
                    if (contentMetadata != null && contentMetadata.length() != 0) {
                        String loadedAssetId = metadataHelper.getString(loadedContent, assetId);
                        String newAssetId = metadataHelper.getString(contentMetadata, assetId);

                        // Case: First playhead or we didn't load a metadata for content with the call
                        // to play
                        if (loadedContent == null || loadedContent.length() == 0) {
                            // The first content load in this state: load and set the playhead,
                            // with no play call.
                            runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                        }
                        // Case: New content metadata is different than the previously loaded content
                        // metadata, just set the playhead position
                        else if (!metadataHelper.isEqual(loadedContent, contentMetadata)) {
                            // Content that differs from the loaded object is not reloaded in an
                            // ongoing content session. Only the playhead is updated, and
                            // loadedContent keeps the old object.
                            runAction(ACTION_SET_PLAYHEAD, false, false, false, false);
                        }
                        // Case: New content metadata is same previous content metadata (Continuing the previous session)
                        else if ((loadedContent.length() != 0) && (loadedAssetId.equals(newAssetId) || loadedAssetId.isEmpty() || newAssetId.isEmpty())) {
                            // When the loaded asset id value is empty but the new one is set, the
                            // condition above passes but nothing is loaded here. Otherwise the new
                            // keys override the loaded ones before the reload.
                            if (loadedAssetId.equals(newAssetId) || newAssetId.isEmpty()) {
                                // Override with previous content metadata if new content metadata is missing
                                contentMetadata = mergeMetadata(loadedContent, contentMetadata);

                                // Calling play to resume content with the content metadata
                                runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                            }
                        } else {
                            // Case: Content metadata with a different asset id, play the new content
                            runAction(ACTION_RESUME_CONTENT, false, true, false, true);
                        }
                    }

                    // Send ID3 data if available
                    runAction(ACTION_SEND_ID3, false, false, false, false);
                    // Update the state to content
                    adState = STATE_CONTENT;
                    return;
                }
                // Handle ad during content state
                else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_AD) && (playheadPosition != null && !playheadPosition.isEmpty() || (id3Data != null && !id3Data.isEmpty()))) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    contentMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_CONTENT);
                    adMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_AD);

                    // Loading needs non-empty ad metadata and adEnabled. Otherwise the state still
                    // switches to STATE_AD after ID3 is sent.
                    if (adMetadata != null && adMetadata.length() != 0 && adEnabled) {
                        // Use loaded content metadata if content metadata is missing
                        if (contentMetadata == null || contentMetadata.length() == 0) {
                            if (loadedContent != null) {
                                // Reuses the loadedContent object itself, so the equality check
                                // below compares that object with itself.
                                contentMetadata = loadedContent;
                            }
                        }

                        // Note: contentMetadata is overridden from loadedContent Metadata if not present in the custom data
                        if (contentMetadata != null && contentMetadata.length() != 0) {
                            String loadedAssetId = metadataHelper.getString(loadedContent, assetId);
                            String newAssetId = metadataHelper.getString(contentMetadata, assetId);

                            // Case: First playhead or we didn't load a metadata for content with the call to play
                            if (loadedContent == null) {
                                // No content was loaded yet: content, then the ad, then the
                                // playhead.
                                runAction(ACTION_RESUME_CONTENT, false, false, true, true);
                            }
                            // Case: New content metadata is different than the previously loaded content metadata.
                            else if (!metadataHelper.isEqual(loadedContent, contentMetadata)) {
                                // Postroll with changed content: end() closes the content session,
                                // then entering at ACTION_RESUME_CONTENT with loadData false skips
                                // the content load, loads the ad and sets the playhead. For a
                                // preroll or midroll, entering at ACTION_RESUME_AD loads only the
                                // ad and sets the playhead, leaving the content untouched.
                                if (getAdType(adMetadata) == AD_SESSION_POSTROLL) {
                                    // single CONTENT END for a POSTROLL
                                    runAction(ACTION_END, false, false, false, false);

                                    runAction(ACTION_RESUME_CONTENT, false, false, true, false);
                                } else {
                                    // Load the ad metadata only
                                    runAction(ACTION_RESUME_AD, false, false, true, false);
                                }
                            } else if ((loadedContent.length() != 0) && (loadedAssetId.equals(newAssetId) || loadedAssetId.isEmpty() || newAssetId.isEmpty())) {
                                // Same content: a postroll first ends the content session. Every
                                // ad type then reloads content and ad and sets the playhead, with
                                // no play call.
                                if (getAdType(adMetadata) == AD_SESSION_POSTROLL) {
                                    // single CONTENT END for a POSTROLL
                                    runAction(ACTION_END, false, false, false, false);
                                }

                                // Onetime ad handling without end call
                                runAction(ACTION_RESUME_CONTENT, false, false, true, true);
                            } else {
                                // Case: content with a different asset id
                                if (getAdType(adMetadata) == AD_SESSION_POSTROLL) {
                                    // single CONTENT END for a POSTROLL
                                    runAction(ACTION_END, false, false, false, false);
                                }
                                // A different asset: play is called first, then content and ad are
                                // loaded and the playhead set. A postroll is preceded by end()
                                // here too.
                                runAction(ACTION_RESUME_CONTENT, false, true, true, true);
                            }
                        }
                    }

                    // Send ID3 data if available
                    runAction(ACTION_SEND_ID3, false, false, false, false);
                    // Update state to ad
                    adState = STATE_AD;
                    return;
                }
                // Handle static content in content state
                else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    staticMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_STATIC);

                    if (staticMetadata != null && staticMetadata.length() != 0) {
                        // Static metadata is loaded while content tracking continues; adState is
                        // unchanged.
                        runAction(ACTION_LOAD_STATIC_METADATA, false, false, false, true);
                    }
                }
            }
            // Handle pause events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PAUSE)) {
                // A pause during content stops the session and moves to STATE_PAUSED.
                runAction(ACTION_STOP, false, false, false, true);
                adState = STATE_PAUSED;
            }
            // Handle complete events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_COMPLETE)) {
                // Handle event:Complete and type:Static
                if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                    // A static complete only calls staticEnd, so content tracking stays in
                    // STATE_CONTENT.
                    runAction(ACTION_STATIC_END, false, false, false, false);
                    // No state change for static end
                } else {
                    // Ends the session for content and ad types.
                    runAction(ACTION_END, false, false, false, true);
                    // Update state to completed
                    adState = STATE_COMPLETED;
                }
            }

        } catch (RuntimeException rEx) {
            // Handle runtime exceptions
            if (getAppApi() != null) {
                getAppApi().logException(rEx, 'E', "RuntimeException occurred while handling track event content state");
            }
        } catch (Exception ex) {
            // Handle other exceptions
            if (getAppApi() != null) {
                getAppApi().logException(ex, 'E', "Exception occurred while handling track event content state");
            }
        }
    }

    /**
     * Handles content events during pause state
     * 
     * @param event The event type value
     */
    void handlePausedState(String event) {
        // Handles payloads after a pause. Content payloads always reload the content metadata
        // without a play call, unless the asset id values differ, in which case play runs first.
        // There is no adStop branch, and a second pause simply calls stop again.
        try {
            // Extract type value from metadata
            String type = metadataHelper.getString(currentEvent, TRACK_EVENT_PARAM_TYPE);

            // Handle playhead events
            if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PLAYHEAD)) {

                // Get asset for comparison
                String assetId = getAssetId();

                // Handle content during pause (resume content)
                if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_CONTENT) && (playheadPosition != null && !playheadPosition.isEmpty() || (id3Data != null && !id3Data.isEmpty()))) {
                    // Update metadata reference
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    contentMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_CONTENT);

                    // Without content metadata in the payload, nothing is loaded: only ID3 is
                    // sent, and the state becomes STATE_CONTENT.
                    if (contentMetadata != null && contentMetadata.length() != 0) {
                        String loadedAssetId = metadataHelper.getString(loadedContent, assetId);
                        String newAssetId = metadataHelper.getString(contentMetadata, assetId);

                        // Case: First playhead or we didn't load a metadata for content with the call
                        // to play
                        if (loadedContent == null) {
                            // All three of these branches make the same call: reload content and
                            // set the playhead.
                            runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                        }
                        // Case: New content metadata is different than the previously loaded content
                        // metadata
                        else if (!metadataHelper.isEqual(loadedContent, contentMetadata)) {
                            // Send content information with resume play call
                            runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                        }
                        // Case: New content metadata is same previous content metadata
                        else if ((loadedContent.length() != 0) && (loadedAssetId.equals(newAssetId) || loadedAssetId.isEmpty() || newAssetId.isEmpty())) {
                            runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                        } else {
                            // Content with a different asset id, play the new content
                            runAction(ACTION_RESUME_CONTENT, false, true, false, true);
                        }
                    }

                    // Send ID3 data if available
                    runAction(ACTION_SEND_ID3, false, false, false, false);
                    // Update state
                    adState = STATE_CONTENT;
                    return;
                }
                // Handle ad during pause (new ad or resume current ad)
                else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_AD) && (playheadPosition != null && !playheadPosition.isEmpty() || (id3Data != null && !id3Data.isEmpty()))) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    contentMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_CONTENT);
                    adMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_AD);

                    // Nothing is loaded unless the ad metadata is non-empty and adEnabled is set.
                    // ID3 is still sent and the state becomes STATE_AD.
                    if (adMetadata != null && adMetadata.length() != 0 && adEnabled) {
                        // Use loaded content metadata if content metadata is missing
                        if (contentMetadata == null || contentMetadata.length() == 0) {
                            if (loadedContent != null) {
                                // Reuses the loadedContent object itself when the payload has no
                                // content metadata.
                                contentMetadata = loadedContent;
                            }
                        }

                        if (contentMetadata != null && contentMetadata.length() != 0) {
                            String loadedAssetId = metadataHelper.getString(loadedContent, assetId);
                            String newAssetId = metadataHelper.getString(contentMetadata, assetId);

                            // Case: First playhead or we didn't load a metadata for content with the call to play
                            if (loadedContent == null) {
                                // No content was loaded: content, then ad, then playhead.
                                runAction(ACTION_RESUME_CONTENT, false, false, true, true);
                            }
                            // Case: New content metadata is different than the previously loaded content metadata. For ad, pass ad information
                            else if (!metadataHelper.isEqual(loadedContent, contentMetadata)) {
                                // Changed content under a postroll: RESTART_OR_STOP with
                                // stopCurrent false calls end(), skips play and the content load,
                                // loads the ad and sets the playhead. For other ad types, only the
                                // ad is loaded and the playhead set.
                                if (getAdType(adMetadata) == AD_SESSION_POSTROLL) {
                                    // END the content session, then load the ad metadata
                                    runAction(ACTION_RESTART_OR_STOP, false, false, true, false);
                                } else {
                                    // For other ad types, load the ad metadata without calling end
                                    runAction(ACTION_RESUME_AD, false, false, true, false);
                                }
                            } else if ((loadedContent.length() != 0) && (loadedAssetId.equals(newAssetId) || loadedAssetId.isEmpty() || newAssetId.isEmpty())) {
                                // Do the resume content scenario here
                                runAction(ACTION_RESUME_CONTENT, false, false, true, true);
                            } else {
                                // Content with a different asset id, play the new content
                                runAction(ACTION_RESUME_CONTENT, false, true, true, true);
                            }
                        }
                    }

                    // Send ID3 data if available
                    runAction(ACTION_SEND_ID3, false, false, false, false);
                    // Update state
                    adState = STATE_AD;
                    return;
                }
                // Handle static content in paused state
                else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    staticMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_STATIC);

                    if (staticMetadata != null && staticMetadata.length() != 0) {
                        // Static metadata is loaded without leaving STATE_PAUSED.
                        runAction(ACTION_LOAD_STATIC_METADATA, false, false, false, true);
                    }
                }
            }
            // Handle pause events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PAUSE)) {

                // A repeated pause calls stop again and stays paused.
                runAction(ACTION_STOP, false, false, false, true);
                adState = STATE_PAUSED;
            }
            // Handle complete events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_COMPLETE)) {
                // Handle event:Complete and type:Static
                if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                    // A static complete calls only staticEnd, so the state stays STATE_PAUSED.
                    runAction(ACTION_STATIC_END, false, false, false, false);
                    // No state change for static end
                } else {
                    // A complete while paused still calls end and moves to STATE_COMPLETED.
                    runAction(ACTION_END, false, false, false, true);
                    // Set ad state to completed for all types except static
                    adState = STATE_COMPLETED;
                }
            }

        } catch (RuntimeException rEx) {
            // Handle runtime exceptions
            if (getAppApi() != null) {
                getAppApi().logException(rEx, 'E', "RuntimeException occurred while handling track event paused state");
            }
        } catch (Exception ex) {
            // Handle other exceptions
            if (getAppApi() != null) {
                getAppApi().logException(ex, 'E', "Exception occurred while handling track event paused state");
            }
        }
    }

    /**
     * trackEvent API is intended to send the metadata for all the tracking
     * associated with the content and/or ads information.
     * The event JSONObject carries the playhead changes, user opt out and
     * OTT data.
     * 
     * @param event Key-value pairs describing the tracking event
     */
    public void trackEvent(JSONObject event) {
        // Early validation - null checks
        if (event == null || getAppApi() == null) {
            // Without a payload or an app API nothing happens, not even logging, and no cached
            // state changes.
            return; // Exit if there is no event or appApi available
        }

        // Resetting Once per trackEvent call.
        adEnabled = true;

        // Log the API call
        AppCatApiLogger logger = getAppCatApiLogger();
        // Each call first resets adEnabled to true, so a rejection of the ad type in
        // normalizePayload lasts for one call only.
        if (logger != null) {
            logger.logApiCall("trackEvent", event); // Log the trackEvent call
        }

        // Log the incoming trackEvent event
        getAppApi().log('I', "trackEvent Called: %s ", event.toString());

        // Get JsonHelper instance from AppApi
        metadataHelper = getAppApi().getJsonHelper();

        // Early validation - no metadata helper
        if (metadataHelper == null) {
            // The helper is fetched again on every call, and every other method reads it from this
            // field, so they depend on trackEvent having set it first.
            return; // Exit if there is no metadata helper
        }

        // Handle missing or empty type in event
        String eventName = metadataHelper.getString(event, TRACK_EVENT_PARAM_EVENT);
        // Example: {"event":"playhead","playheadPosition":"12"} has no type, so getTypeCode
        // returns UNKNOWN or EMPTY. "type":"content" is then written into the caller's object, and
        // the payload is processed as content. An unrecognized type such as "video" also maps to
        // UNKNOWN and is replaced; only playhead events get this default.
        int actualTypeCode = getTypeCode(metadataHelper.getString(event, TRACK_EVENT_PARAM_TYPE));

        // Validate event is playhead and no type or type is empty.
        if (eventName != null && !eventName.isEmpty() && eventName.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PLAYHEAD) && (actualTypeCode == TRACK_SESSION_UNKNOWN || actualTypeCode == TRACK_SESSION_EMPTY)) {
            try {
                // Default type to content if missing
                event.put(TRACK_EVENT_PARAM_TYPE, TRACK_EVENT_PARAM_TYPE_CONTENT);
                getAppApi().log('W', "No video type passed or video type value is empty or it's invalid ! SDK will consider the video type as content.");
            } catch (Exception ex) {
                getAppApi().logException(ex, 'E', "Exception occurred while inserting default type in JSON data.");
            }
        }

        // Handle user opt-out override
        String optOut = metadataHelper.getString(event, TRACK_EVENT_PARAM_OPTOUT);
        if (optOut != null && !optOut.isEmpty()) {
            // Opt-out and OTT data are applied before the event check, so a payload carrying only
            // "optout" or "ottData" takes effect and is then rejected with a warning.
            userOptOut(optOut);
        }

        // Handle OTT data updates
        JSONObject ottStatus = metadataHelper.getJsonObject(event, TRACK_EVENT_PARAM_OTTDATA);
        if (ottStatus != null && ottStatus.length() != 0) {
            updateOTT(ottStatus);
        }

        // Early validation - event type
        if (eventName == null || eventName.isEmpty()) {
            // Without an event name nothing reaches normalization or the state machine.
            getAppApi().log('W', "Unable to process trackEvent api call.");

            return; // Exit if event is required
        }

        // First we normalize our incoming JSON payload.
        boolean isPayloadNormalized = normalizePayload(event);
        // normalizePayload may already have edited the payload in place before returning false.
        if (!isPayloadNormalized) {
            getAppApi().log('W', "Unable to process trackEvent api call.");
            return; // Exit if normalization fails
        }

        // Store current event for processing
        currentEvent = event;
        // Store raw playhead position and ID3 data for later use during playhead event handling
        playheadPosition = metadataHelper.getString(event, TRACK_EVENT_PARAM_PLAYHEADPOSITION);
        // These fields are assigned only after normalization succeeds, so a rejected payload
        // leaves the previous payload's values cached. isContentMetadataChanged and every handler
        // read these fields rather than the argument.
        id3Data = metadataHelper.getString(currentEvent, TRACK_EVENT_PARAM_ID3DATA);

        // Compare the current and loaded content metadata
        if (isContentMetadataChanged()) {
            // If a metadata change sends a call with only ID3,
            // handle it separately and exit.
            handlePlayheadEvent(eventName);
        } else {
            // Event state machine
            switch (adState) {
                // Each handler gets only the event name. It reads the type and metadata from
                // currentEvent, and the playhead and ID3 from the cached fields.
                case STATE_IDLE:
                    handleIdleState(eventName);
                    break;
                case STATE_CONTENT:
                    handleContentState(eventName);
                    break;
                case STATE_AD:
                    handleAdState(eventName);
                    break;
                case STATE_PAUSED:
                    handlePausedState(eventName);
                    break;
                case STATE_COMPLETED:
                    handleCompletedState(eventName);
                    break;
            }
        }
    }

    /**
     * Handles the "ended" state of the content or ad playback session
     * 
     * @param event The event type value
     */
    private void handleCompletedState(String event) {
        // Starts a new session after a complete. Content behaves as in the idle state: play, load,
        // then ID3. Ad payloads need loadedContent to be non-null as well. There is no adStop
        // branch.
        try {

            // Validate event type
            String type = metadataHelper.getString(currentEvent, TRACK_EVENT_PARAM_TYPE);

            // Handle playhead events
            if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PLAYHEAD)) {

                // Get asset for comparison
                String assetId = getAssetId();

                // Handle content playback
                if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_CONTENT) && ((playheadPosition != null && !playheadPosition.isEmpty()) || (id3Data != null && !id3Data.isEmpty()))) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    contentMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_CONTENT);

                    // Start playback before loading the metadata.
                    runAction(ACTION_PLAY, false, false, false, false);

                    // Check if we have content metadata
                    if (contentMetadata != null && contentMetadata.length() != 0) {
                        runAction(ACTION_RESUME_CONTENT, false, false, false, true);
                    }

                    // Send ID3 data if available
                    runAction(ACTION_SEND_ID3, false, false, false, false);

                    // Update state
                    adState = STATE_CONTENT;
                }
                // Handle ad playback
                else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_AD) && ((playheadPosition != null && !playheadPosition.isEmpty()) || (id3Data != null && !id3Data.isEmpty()))) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    contentMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_CONTENT);
                    adMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_AD);

                    // Check if we have ad metadata and loaded content
                    if (adMetadata != null && adMetadata.length() != 0 && loadedContent != null && adEnabled) {
                        // Use loaded content metadata if content metadata is missing
                        if (contentMetadata == null || contentMetadata.length() == 0) {
                            // Reuses the loadedContent object itself when the payload has no
                            // content metadata.
                            contentMetadata = loadedContent;
                        }

                        if (contentMetadata != null && contentMetadata.length() != 0) {

                            String loadedAssetId = metadataHelper.getString(loadedContent, assetId);
                            String newAssetId = metadataHelper.getString(contentMetadata, assetId);

                            if (!metadataHelper.isEqual(loadedContent, contentMetadata)) {
                                // Changed content with a preroll or midroll: play is called, then
                                // content and ad are loaded and the playhead set.
                                if (getAdType(adMetadata) != AD_SESSION_POSTROLL) {
                                    runAction(ACTION_RESUME_CONTENT, false, true, true, true);
                                } else {
                                    // For a postroll, the ad is loaded only if it matches the
                                    // loaded ad or no ad is loaded. Entering at ACTION_RESUME_AD
                                    // ignores loadData, so only the ad is loaded and the playhead
                                    // set, without play.
                                    if (loadedAd != null) {
                                        // Only continue a postroll that matches the loaded ad
                                        if (metadataHelper.isEqual(adMetadata, loadedAd)) {
                                            runAction(ACTION_RESUME_AD, false, false, true, true);
                                        }
                                    } else {
                                        runAction(ACTION_RESUME_AD, false, false, true, true);
                                    }
                                }
                            } else {
                                // Same metadata: play again only when both asset ids are set and differ
                                if (!(loadedAssetId.equals(newAssetId) || loadedAssetId.isEmpty() || newAssetId.isEmpty())) {
                                    // Example: asset id values "A1" and "B2" call play first. "A1"
                                    // and "A1", or an empty value on either side, only reload
                                    // content and ad and set the playhead.
                                    runAction(ACTION_RESUME_CONTENT, false, true, true, true);
                                } else {
                                    runAction(ACTION_RESUME_CONTENT, false, false, true, true);
                                }
                            }
                        }
                    }

                    // Send ID3 data if available
                    runAction(ACTION_SEND_ID3, false, false, false, false);
                    // Update state
                    adState = STATE_AD;
                }
                // Handle static content
                else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                    // Update metadata references
                    currentMetadata = metadataHelper.getJsonObject(currentEvent, TRACK_EVENT_PARAM_METADATA);
                    staticMetadata = metadataHelper.getJsonObject(currentMetadata, TRACK_EVENT_PARAM_METADATA_STATIC);

                    if (staticMetadata != null && staticMetadata.length() != 0) {
                        // Static metadata is loaded without leaving STATE_COMPLETED.
                        runAction(ACTION_LOAD_STATIC_METADATA, false, false, false, true);
                    }
                }
            }
            // Handle pause events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_PAUSE)) {
                // A pause after completion still calls stop and moves to STATE_PAUSED.
                runAction(ACTION_STOP, false, false, false, true);
                adState = STATE_PAUSED;
            }
            // Handle complete events
            else if (event.equalsIgnoreCase(TRACK_EVENT_PARAM_EVENT_COMPLETE)) {
                // Handle event:Complete and type:Static

                if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
                    runAction(ACTION_STATIC_END, false, false, false, false);
                    // No state change for static end
                } else {
                    // A second complete calls end again and stays in STATE_COMPLETED.
                    runAction(ACTION_END, false, false, false, true);
                    // Update state
                    adState = STATE_COMPLETED;
                }
            }

        } catch (RuntimeException rEx) {
            // Handle runtime exceptions
            if (getAppApi() != null) {
                getAppApi().logException(rEx, 'E', "RuntimeException occurred while handling track event completed state");
            }
        } catch (Exception ex) {
            // Handle other exceptions
            if (getAppApi() != null) {
                getAppApi().logException(ex, 'E', "Exception occurred while handling track event completed state");
            }
        }
    }

    /** Executes actions based on state machine transitions for tracking events.
     * Handles different tracking scenarios like content playback, ad insertion,
     * stopping, ending sessions and loading metadata.
     * 
     * @param actionCode The code indicating which action to execute
     * @param stopCurrent For a restart, stop the current session instead of ending it
     * @param playContent Flag indicating if play should be called
     * @param playAds Flag indicating if ad metadata should be loaded
     * @param loadData Flag indicating if content metadata should be loaded */
    void runAction(int actionCode, boolean stopCurrent, boolean playContent, boolean playAds, boolean loadData) {
        // Every exception, including NumberFormatException from the playhead parse, is caught and
        // logged here. The steps before the failure have already run; only the rest of that action
        // is skipped.
        try {
            switch (actionCode) {
                // The first four cases form one chain through fall-through: restart/stop → play
                // and load content → load ad → set playhead → break. Each action code enters the
                // chain at its own step. Example: (ACTION_RESUME_AD, false, false, true, true)
                // loads the ad, sets loadedAd and sets the playhead; loadData has no effect
                // because the content step lies above that entry point.
                case ACTION_RESTART_OR_STOP:
                    // Handle restart or stop scenarios
                    if (stopCurrent) {
                        // When stopPending is set, stop() is skipped for this restart only.
                        if (!stopPending) {
                            // Stop current session
                            stop();
                        }
                        // The flag is cleared whether or not stop() was skipped, so it affects at
                        // most one restart.
                        stopPending = false;
                    } else {
                        // End current session
                        end();
                    }
                    // Continues with the content, ad and playhead steps
                case ACTION_RESUME_CONTENT:
                    // play always gets the same pendingPayload object; nothing in this class puts
                    // keys into it.
                    if (playContent) {
                        // Set up content playback
                        play(pendingPayload);
                    }
                    if (loadData) {
                        // Load content metadata
                        loadMetadata(contentMetadata);
                        // loadedContent becomes the same object that was just passed to
                        // loadMetadata. Every later isEqual comparison in the handlers uses this
                        // reference.
                        loadedContent = contentMetadata;
                    }
                case ACTION_RESUME_AD:
                    if (playAds) {
                        // Load ad metadata
                        loadMetadata(adMetadata);
                        // loadedAd is set the same way. This is the only assignment of loadedAd.
                        loadedAd = adMetadata;
                    }
                case ACTION_SET_PLAYHEAD:
                    // The end of the chain. With no playhead cached, the chain ends after the
                    // metadata steps.
                    if (playheadPosition != null && !playheadPosition.isEmpty())
                        setPlayheadPosition(Long.parseLong(playheadPosition));
                    break;

                case ACTION_STOP:
                    // Stop current session
                    stop();
                    break;

                case ACTION_END:
                    // End current session
                    end();

                    break;

                case ACTION_STATIC_END:
                    // End the static tracking session
                    staticEnd();
                    break;

                // Loading static metadata doesn't touch loadedContent or loadedAd.
                case ACTION_LOAD_STATIC_METADATA:

                    // Static content only needs its metadata to be sent
                    loadMetadata(staticMetadata);
                    break;

                case ACTION_ADSTOP:
                    // End the ad tracking session
                    if (getAppApi() != null) {
                        getAppApi().stopAd();
                    }

                    // Set ad state based on type
                    adState = getAdType(loadedAd) == AD_SESSION_POSTROLL ? STATE_COMPLETED : STATE_PAUSED;

                    // The ad type has to be read before the keys are removed. After removal,
                    // getAdType of an empty object returns unknown, and the state would always
                    // become PAUSED.
                    if (loadedAd != null) {
                        // Clear loaded ad data
                        Iterator<String> itr = loadedAd.keys();
                        // Removes the first remaining key on each pass while the object still has
                        // keys. loadedAd stays the same non-null object, so later comparisons
                        // against it see the emptied object rather than null.
                        while (itr.hasNext() && loadedAd.length() > 0) {
                            loadedAd.remove(loadedAd.keys().next());
                        }
                    }
                    break;

                case ACTION_SEND_ID3:
                    // Called after every playhead branch, so an empty or missing ID3 string makes
                    // this a no-op.
                    if (id3Data != null && !id3Data.isEmpty())
                        sendID3(id3Data);
                    break;

                case ACTION_PLAY:
                    // Opens a session with the shared pendingPayload; used by the idle and
                    // completed handlers before their metadata loads.
                    play(pendingPayload);
                    break;
            }
        } catch (Exception ex) {
            // Handle any exceptions
            if (getAppApi() != null) {
                getAppApi().logException(ex, 'E', "Exception occurred while handling track event idle state");
            }
        }
    }

    /**
     * Get the ad type of the given ad metadata
     * 
     * @return The ad type code of the metadata
     */
    int getAdType(JSONObject metadata) {
        // An empty object returns unknown without a lookup; this is how an ad cleared by
        // ACTION_ADSTOP counts as not a postroll.
        if (metadata == null || metadata.length() == 0) {
            return AD_SESSION_UNKNOWN;
        }

        try {
            // A missing type throws JSONException, which is logged, and the method falls back to
            // unknown. Example: {"type":"Postroll"} returns AD_SESSION_POSTROLL.
            String type = metadata.getString(TRACK_EVENT_PARAM_TYPE);

            if (type.equalsIgnoreCase(AD_TYPE_PREROLL)) {
                return AD_SESSION_PREROLL;
            } else if (type.equalsIgnoreCase(AD_TYPE_MIDROLL)) {
                return AD_SESSION_MIDROLL;
            } else if (type.equalsIgnoreCase(AD_TYPE_POSTROLL)) {
                return AD_SESSION_POSTROLL;
            }
        } catch (JSONException jEx) {
            // Handle JSONException
            if (getAppApi() != null) {
                getAppApi().logException(jEx, 'E', "Exception occurred while fetching ad type from metadata");
            }
        }

        // Default to unknown if type cannot be determined
        return AD_SESSION_UNKNOWN;
    }

    /**
     * Check if current ad is a postroll ad
     * 
     * @return true if current ad is postroll type
     */
    boolean isPostrollAd() {
        // Reads loadedAd rather than an argument, and checks has() first, so a missing type
        // returns false without logging an exception.
        if (loadedAd == null || loadedAd.length() == 0 || !loadedAd.has(TRACK_EVENT_PARAM_TYPE)) {
            return false;
        }

        try {
            // Get ad type from metadata
            String type = loadedAd.getString(TRACK_EVENT_PARAM_TYPE);

            // Return true if postroll ad type
            return type.equalsIgnoreCase(AD_TYPE_POSTROLL);
        } catch (JSONException jEx) {
            // Handle JSON exception
            if (getAppApi() != null) {
                getAppApi().logException(jEx, 'E', "Exception occurred while fetching ad type from metadata");
            }
        }
        // Default to false on error                
        return false;
    }

    /**
     * Get the asset ID from app configuration
     * 
     * @return The asset ID string, empty if not configured
     */
    String getAssetId() {
        // Check if app API is available
        if (getAppApi() != null) {
            // Get app config
            AppConfig appConfig = getAppApi().getAppConfig();
            // Return asset ID if config exists
            if (appConfig != null) {
                // Any missing link in the chain (API, config, dictionary) gives an empty field
                // name. The handlers then look up that empty name in both metadata objects.
                AppDictionary appDictionary = appConfig.getAppDictionary();
                if (appDictionary != null) {
                    // The returned value is the name of a metadata field, which the handlers use
                    // to read asset id values from content metadata.
                    return appDictionary.getValue("nol_assetid");
                }
            }
        }
        // Return empty string if no config
        return "";
    }

    /**
     * Get the type code for a given type string
     * 
     * @param type The type string to check
     * @return The corresponding type code constant
     */
    int getTypeCode(String type) {
        // Handle null type
        if (type == null) {
            // Null and empty are told apart here, but trackEvent treats both as a missing type.
            return TRACK_SESSION_UNKNOWN;
        }

        // Handle empty type
        if (type.isEmpty()) {
            return TRACK_SESSION_EMPTY;
        }
        // Map type string to type code
        if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_CONTENT)) {
            // Matching ignores case: "AD" gives TRACK_TYPE_AD, and "Preroll" gives
            // TRACK_SESSION_AD_PREROLL. A top-level type of "preroll" is therefore neither
            // defaulted to content nor handled by any state branch.
            return TRACK_TYPE_CONTENT;
        } else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_AD)) {
            return TRACK_TYPE_AD;
        } else if (type.equalsIgnoreCase(AD_TYPE_PREROLL)) {
            return TRACK_SESSION_AD_PREROLL;
        } else if (type.equalsIgnoreCase(AD_TYPE_MIDROLL)) {
            return TRACK_SESSION_AD_MIDROLL;
        } else if (type.equalsIgnoreCase(AD_TYPE_POSTROLL)) {
            return TRACK_SESSION_AD_POSTROLL;
        } else if (type.equalsIgnoreCase(TRACK_EVENT_PARAM_TYPE_STATIC)) {
            return TRACK_SESSION_STATIC;
        }

        // Default to unknown for unrecognized types
        return TRACK_SESSION_UNKNOWN;
    }

    /**
     * Merges two metadata JSONObjects into a new JSONObject.
     * In case of duplicate keys, values from overwritingMetadata take precedence.
     * 
     * @param previousMetadata The original metadata
     * @param overwritingMetadata The metadata to be merged
     * @return A new merged JSONObject containing values from both input objects
     */
    private JSONObject mergeMetadata(JSONObject previousMetadata, JSONObject overwritingMetadata) {
        // Early return for null checks
        if (previousMetadata == null) {
            // Returns the argument object itself, not a copy, when one side is null. A caller that
            // assigns the result can end up holding loadedContent itself.
            return overwritingMetadata;
        }

        if (overwritingMetadata == null) {
            return previousMetadata;
        }

        // Local reference for merged data
        JSONObject result = new JSONObject();

        // If a JSONException occurs part way, it is logged and the partly filled result is
        // returned.
        try {
            // First, add all key-value pairs from previousMetadata
            Iterator<String> keys = previousMetadata.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, previousMetadata.get(key));
            }

            // Then, add all key-value pairs from overwritingMetadata, overwriting duplicates
            keys = overwritingMetadata.keys();
            // The second loop's put replaces any key already copied. Example: previous
            // {"a":1,"b":2} with overwriting {"b":3} gives {"a":1,"b":3}.
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, overwritingMetadata.get(key));
            }
        } catch (JSONException ex) {
            // Handle JSON exception
            if (getAppApi() != null) {
                getAppApi().logException(ex, 'E', "Exception occurred while merging the metadata");
            }
        }

        return result;
    }
}
