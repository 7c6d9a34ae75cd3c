/*
 * Turns SDK and playback events into Android broadcast Intents that are delivered only within the
 * host app's own package. One shared instance holds a weak reference to the application context.
 * Callers pass an event plus an optional client, session and extra data, and sendBroadcast copies
 * whichever of these is present into short-keyed extras. Session extras carry ids, start time,
 * content metadata and attached player details, while dataMap extras are chosen by event type. Any
 * exception while building or sending is printed and swallowed, so bad input only drops that one
 * broadcast.
 */
package com.conviva.sdk;

import android.content.Context;
import android.content.Intent;

import com.conviva.api.ContentMetadata;
import com.conviva.session.Monitor;
import com.conviva.session.Session;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ConvivaVideoSensorEventsBroadcaster {

    /**
     * Held weakly so the singleton does not pin the context; once it has been collected,
     * sendBroadcast still builds the Intent but sends nothing.
     */
    private final WeakReference<Context> mContext;
    /**
     * Created lazily by getInstance(Context) and not replaced afterwards.
     */
    private static ConvivaVideoSensorEventsBroadcaster sInstance;

    /**
     * Each constant carries the event name written into the Intent's "name" extra; toString
     * returns that name rather than the constant's own name.
     */
    public enum VideoSensorEvents{
        VIDEO_EVENTS_SDK_INIT("c3.sdk.init"),
        VIDEO_EVENTS_SDK_CUSTOM_EVENT("c3.sdk.custom_event"),
        VIDEO_EVENTS_PLAYBACK_START("c3.video.attempt"),
        VIDEO_EVENTS_PLAYBACK_ENDED("c3.video.end"),
        VIDEO_EVENTS_PLAYBACK_METRIC_PLAY_STATE("c3.video.play"),
        VIDEO_EVENTS_PLAYBACK_METRIC_BUFFERING_STATE("c3.video.buffering"),
        VIDEO_EVENTS_PLAYBACK_METRIC_PAUSE_STATE("c3.video.pause"),
        VIDEO_EVENTS_PLAYBACK_METRIC_PLAYBACK_ERROR("c3.video.error"),
        VIDEO_EVENTS_PLAYBACK_METRIC_PLAYBACK_BITRATE("c3.video.bitrate_switch"),
        VIDEO_EVENTS_CONTENT_INFO("c3.video.set_content_info"),
        VIDEO_EVENTS_VIDEO_CUSTOM_EVENT("c3.video.custom_event"),
        VIDEO_EVENTS_AD_BREAK_START("c3.ad.ad_break_start"),
        VIDEO_EVENTS_AD_BREAK_END("c3.ad.ad_break_end"),
        VIDEO_EVENTS_CLOSED_CAPTIONS_LANGUAGE_CHANGE("c3.video.closed_captions_language_changed"),
        VIDEO_EVENTS_AUDIO_LANGUAGE_CHANGE("c3.video.audio_language_changed"),
        VIDEO_EVENTS_SUBTITLE_LANGUAGE_CHANGE("c3.video.subtitle_language_changed");

        private String val;
        VideoSensorEvents(String val) {
            this.val = val;
        }

        public String getValue() {
            return val;
        }

        @Override
        public String toString() {
            return val;
        }
    }

    private ConvivaVideoSensorEventsBroadcaster(Context context) {
        this.mContext = new WeakReference<>(context);
    }

    public static ConvivaVideoSensorEventsBroadcaster getInstance(Context context) {
        if (sInstance == null) {
            // Only the first call's context is kept, converted to the application context;
            // contexts passed on later calls are ignored.
            sInstance = new ConvivaVideoSensorEventsBroadcaster(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Returns null until getInstance(Context) has been called once.
     */
    public static ConvivaVideoSensorEventsBroadcaster getInstance() {
        return sInstance;
    }

    public void sendBroadcast(VideoSensorEvents event, ClientAPI clientApi) {
        // Passing -1 as the player state keeps the "st" extra out, because it is only written for
        // values of 0 or more.
        sendBroadcast(event, clientApi, null, -1, null);
    }

    public void sendBroadcast(VideoSensorEvents event, ClientAPI clientApi, Session session, int playerStateInt) {
        sendBroadcast(event, clientApi, session, playerStateInt, null);
    }

    public void sendBroadcast(VideoSensorEvents event, ClientAPI clientApi, Session session,
                              int playerStateInt, Map<String, Object> dataMap) {
        try {
            Intent intent = new Intent("com.conviva.apptracker.VIDEO_SENSOR_INTENT");
            intent.putExtra("name", String.valueOf(event.getValue()));
            if (clientApi != null) {
                // extracting instance id and client id
                intent.putExtra("iid", clientApi.getInstanceId());
                intent.putExtra("clid", clientApi.getClientId());
            }

            if (session != null) {
                // extracting session id, start time and content info
                intent.putExtra("sid", session.getSessionId());
                if (playerStateInt >= 0) {
                    intent.putExtra("st", playerStateInt);
                }
                intent.putExtra("sst", session.getSessionStartTime());
                ContentMetadata contentMetadata = session.getContentMetadata();
                if (contentMetadata != null) {
                    // Asset, app, viewer, URL, live flag and content length are only sent for
                    // video sessions; the custom tags below are also sent for global sessions.
                    if(session.isVideoSession()) {
                        if (contentMetadata.assetName != null) {
                            intent.putExtra("an", contentMetadata.assetName);   // string/string
                        }
                        if (contentMetadata.applicationName != null) {
                            intent.putExtra("pn", contentMetadata.applicationName); // string/string
                        }
                        if (contentMetadata.viewerId != null) {
                            intent.putExtra("vid", contentMetadata.viewerId);   // string /string
                        }
                        if (contentMetadata.streamUrl != null) {
                            intent.putExtra("url", contentMetadata.streamUrl);  // string /string
                        }
                        // Only VOD and LIVE set "lv" (false and true respectively); UNKNOWN and
                        // any other type leave it unset.
                        if (!contentMetadata.streamType.equals(ContentMetadata.StreamType.UNKNOWN)) {
                            if (contentMetadata.streamType.equals(ContentMetadata.StreamType.VOD)) {
                                intent.putExtra("lv", false);  // boolean/boolean
                            } else if (contentMetadata.streamType.equals(ContentMetadata.StreamType.LIVE)){
                                intent.putExtra("lv", true);  // boolean/boolean
                            }
                        }
                        // Zero counts as a known duration and is sent; only values of -1 or below
                        // are dropped.
                        if (contentMetadata.duration > -1) {
                            intent.putExtra("cl", contentMetadata.duration);    // int/int
                        }
                    }
                    if(session.isVideoSession() || session.isGlobalSession()) {
                        if (contentMetadata.custom != null && !contentMetadata.custom.isEmpty()) {
                            // The cast needs the custom map to be a HashMap at runtime; any other
                            // Map type throws ClassCastException, which the outer catch swallows,
                            // so no broadcast goes out.
                            intent.putExtra("tags", (HashMap<String, String>) contentMetadata.custom);
                        }
                    }
                }

                // extracting module/player info
                Monitor monitor = session.getMonitor();
                if (monitor != null) {
                    PlayerStateManagerAPI player = monitor.getAttachedPlayer();
                    if (player != null) {
                        if (player.getModuleName() != null) {
                            intent.putExtra("mn", player.getModuleName());
                        }
                        if (player.getModuleVersion() != null) {
                            intent.putExtra("mv", player.getModuleVersion());
                        }
                        if (player.getPlayerType() != null) {
                            intent.putExtra("fw", player.getPlayerType());
                        }
                        if (player.getPlayerVersion() != null) {
                            intent.putExtra("fwv", player.getPlayerVersion());
                        }
                    }
                }
            }

            // Extra data is only read for the event types listed below; for every other event
            // dataMap is ignored.
            if (dataMap != null && !dataMap.isEmpty()) {
                switch (event) {
                    case VIDEO_EVENTS_VIDEO_CUSTOM_EVENT:
                    case VIDEO_EVENTS_AD_BREAK_END:
                    case VIDEO_EVENTS_AD_BREAK_START:
                    case VIDEO_EVENTS_SDK_CUSTOM_EVENT:
                        if (dataMap.containsKey("name")) {
                            // A present "name" key with a null value makes toString throw, and the
                            // catch then drops the whole broadcast.
                            intent.putExtra("cen", dataMap.get("name").toString());
                        }
                        if (dataMap.containsKey("attr")) {
                            intent.putExtra("ced", (HashMap<String, String>) dataMap.get("attr"));
                        }
                        break;

                    case VIDEO_EVENTS_PLAYBACK_METRIC_PLAYBACK_BITRATE:
                        if (dataMap.containsKey("br")) {
                            // Values go through String.valueOf and then parseInt, so an Integer or
                            // Long 1500 becomes "1500" and then 1500, while a Double 1500.0
                            // becomes "1500.0" and throws NumberFormatException, dropping the
                            // broadcast in the catch.
                            intent.putExtra("br", Integer.parseInt(String.valueOf(dataMap.get("br"))));
                        }
                        if (dataMap.containsKey("avgbr")) {
                            intent.putExtra("avgbr", Integer.parseInt(String.valueOf(dataMap.get("avgbr"))));
                        }
                        if (dataMap.containsKey("new")) {
                            intent.putExtra("newsc", (HashMap<String, Object>) dataMap.get("new"));
                            // "oldsc" is only added alongside "newsc"; an "old" entry without a
                            // "new" entry is ignored.
                            if (dataMap.containsKey("old")) {
                                intent.putExtra("oldsc", (HashMap<String, Object>) dataMap.get("old"));
                            }
                        }
                        break;

                    case VIDEO_EVENTS_CONTENT_INFO:
                        if (dataMap.containsKey("new")) {
                            intent.putExtra("newsc", (HashMap<String, Object>) dataMap.get("new"));
                            if (dataMap.containsKey("old")) {
                                intent.putExtra("oldsc", (HashMap<String, Object>) dataMap.get("old"));
                            }
                        }
                        break;

                    case VIDEO_EVENTS_PLAYBACK_METRIC_PLAYBACK_ERROR:
                        if (dataMap.containsKey("err")) {
                            intent.putExtra("err", dataMap.get("err").toString());
                        }
                        if (dataMap.containsKey("ft")) {
                            // parseBoolean yields true only for the text "true" in any letter
                            // case; anything else, including "null", gives false.
                            intent.putExtra("ft", Boolean.parseBoolean(String.valueOf(dataMap.get("ft"))));
                        }
                        break;

                    default:
                        break;
                }
            }

            if (this.mContext != null && this.mContext.get() != null) {
                // setPackage limits delivery to receivers in the app's own package.
                intent.setPackage(this.mContext.get().getPackageName());
                this.mContext.get().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
