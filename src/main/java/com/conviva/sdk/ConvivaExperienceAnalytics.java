/*
 * Routes playback reports from a player integration to a ConvivaPlayerMonitor. The full
 * constructor creates that monitor at once; the lightweight constructor leaves it to setClient,
 * which picks the ad or content variant. Public entry points first confirm that the ClientAPI
 * exists and is initialized. They then either update the monitor directly or queue the work on the
 * shared ExecutorService. reportMetric maps metric key strings to typed updates and treats unknown
 * keys as custom metrics. release cleans up the monitor and any module, then hands this instance
 * to the ReleaseCallback.
 */
package com.conviva.sdk;

import android.content.Context;
import android.util.Log;

import com.conviva.api.ConvivaException;
import com.conviva.api.SystemFactory;
import com.conviva.api.SystemSettings;
import com.conviva.internal.ModuleInterface;
import com.conviva.utils.Lang;
import com.conviva.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ConvivaExperienceAnalytics {
    private static final String TAG = ConvivaExperienceAnalytics.class.getSimpleName();
    /**
     * Null until a client is supplied, because the lightweight constructor leaves it unset; that
     * is why most report helpers test it before use.
     */
    ConvivaPlayerMonitor mPlayerMonitor;
    protected Context mContext;
    protected ClientAPI mClient;
    protected ModuleInterface mModuleInterface;
    protected Logger mLogger = null;
    /**
     * Shared executor for queued work; when it is null or shut down, queued tasks are dropped
     * without notice.
     */
    private ExecutorService convivaExecutor;
    /**
     * Invoked last in releaseInternal with this instance.
     */
    private ReleaseCallback mReleaseCallback;


    /**
     * Builds the monitor immediately. Ad players get ConvivaLegacyAdPlayerMonitor and others get
     * ConvivaLegacyPlayerMonitor, each with its own logger from the factory, separate from
     * mLogger.
     */
    public ConvivaExperienceAnalytics(Context context, ClientAPI client,
                                      SystemFactory factory,
                                      boolean isAdRelatedPlayer, ExecutorService sdkExecutor,
                                      ReleaseCallback releaseCallback) {
        mClient = client;
        mContext = context;
        mLogger = factory.buildLogger();

        if (isAdRelatedPlayer) {
            mPlayerMonitor = new ConvivaLegacyAdPlayerMonitor(mClient, factory.buildLogger());
        } else {
            mPlayerMonitor = new ConvivaLegacyPlayerMonitor(mClient, factory.buildLogger());
        }
        mReleaseCallback = releaseCallback;
        convivaExecutor = sdkExecutor;
    }

    /**
     * Deferred setup: client, logger and monitor stay null until setClient, so checkForNotReady
     * rejects calls and log() does nothing in the meantime.
     */
    public ConvivaExperienceAnalytics(Context context, ExecutorService sdkExecutor, ReleaseCallback releaseCallback) {
        mContext = context;
        mReleaseCallback = releaseCallback;
        convivaExecutor = sdkExecutor;
    }

    /**
     * Requires a non-null client, since its SystemFactory supplies both mLogger and the new
     * monitor's logger; each call builds a fresh monitor.
     */
    public void setClient(ClientAPI client, boolean isAdRelatedPlayer) {
        mClient = client;
        mLogger = client.getSystemFactory().buildLogger();
        if (isAdRelatedPlayer) {
            mPlayerMonitor = new ConvivaLegacyAdPlayerMonitor(mClient, client.getSystemFactory().buildLogger());
        } else {
            mPlayerMonitor = new ConvivaLegacyPlayerMonitor(mClient, client.getSystemFactory().buildLogger());
        }
    }

    /**
     * Queued on the executor; the null check on the monitor runs when the task executes, not when
     * it is submitted.
     */
    protected void reportPlayerState(PlayerStateManager.PlayerState playerState) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                if (null != mPlayerMonitor) {
                    mPlayerMonitor.setPlayerState(playerState);
                }
            }
        });
    }

    /**
     * Receives -1 when reportMetric was given no target position.
     */
    private void reportSeekStarted(int newSeekPos) {
        int seekToPosMs = newSeekPos;
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                if (null != mPlayerMonitor) {
                    mPlayerMonitor.setSeeking(true, seekToPosMs);
                }
            }
        });
    }

    /**
     * Queued on the executor like reportSeekStarted, so it runs after an earlier seek start; -1
     * means no target position.
     */
    private void reportSeekEnd() {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                if (null != mPlayerMonitor) {
                    mPlayerMonitor.setSeeking(false, -1);
                }
            }
        });
    }

    private void reportPlayerPlayHeadTime(long newPlayHeadTime) {
        if (null != mPlayerMonitor) {
            mPlayerMonitor.updatePlayheadTime(newPlayHeadTime);
        }
    }

    private void reportPlayerBufferLength(long newBufferLength) {
        if (null != mPlayerMonitor) {
            mPlayerMonitor.updateBufferheadTime(newBufferLength);
        }
    }

    private void reportPlayerBitrate(int bitrate, boolean isAverage, boolean isFromCSL) {
        if (null != mPlayerMonitor) {
            // Compares against the monitor's current value of the same kind, average or not,
            // before updating, so the INFO log appears only on a real change; reporting 3000 twice
            // logs once.
            Boolean isBitrateChangeEvent = bitrate != mPlayerMonitor.getBitrate(isAverage);
            mPlayerMonitor.updateBitrate(bitrate, isAverage);
            if (isBitrateChangeEvent) {
                String prefix = isAverage ? "Avg " : "";
                String baseLog = isFromCSL ? "Bitrate change requested from the Conviva Library" : "Bitrate change requested from the application";
                // For example, an average bitrate reported by the application logs "Avg Bitrate
                // change requested from the application".
                String logMessage = String.format("%s%s", prefix,baseLog);
                mLogger.log(logMessage, SystemSettings.LogLevel.INFO);
            }
        }
    }

    private void reportPlaybackResolution(int width, int height) {
        if (null != mPlayerMonitor) {
            mPlayerMonitor.updateVideoSize(width, height);
        }
    }

    private void reportCustomMetric(String key, String value) {
        // Invalid keys are rejected with an error log; the value is passed on unchecked, and a
        // ConvivaException from the client is only printed.
        if (!Lang.isValidString(key)) {
            log("reportMetric() : Metric key is not a valid string", SystemSettings.LogLevel.ERROR);
            return;
        }
        try {
            mClient.updateCustomMetric(mPlayerMonitor.internalSessionId, key, value);
        } catch (ConvivaException e) {
            e.printStackTrace();
        }
    }

    private void reportPlayerDroppedFrameCount(int droppedFrameCount) {
        // Zero and negative counts are ignored.
        if (null != mPlayerMonitor && droppedFrameCount > 0) {
            mPlayerMonitor.updateDroppedFrameCount(droppedFrameCount);
        }
    }

    private void reportPlayerRenderedFrameRate(int renderedFrameRate) {
        if (null != mPlayerMonitor) {
            mPlayerMonitor.updateVideoFrameRate(renderedFrameRate);
        }
    }

    protected void reportPlayerEncodedFrameRate(int encodedFrameRate) {
        Map<String, Object> metadataUpdate = new HashMap<>();
        metadataUpdate.put("Conviva.encodedFrameRate", encodedFrameRate);
        this.mPlayerMonitor.setOrUpdateMetadataInfo(metadataUpdate);
    }

    private void reportCDNInfo(String cdnIp, String cdnName) {
        this.mPlayerMonitor.updateCDNIpAddress(cdnIp, cdnName);
    }

    private void pauseMonitoring() {
        if(checkForNotReady("pauseMonitoring()")){
            return;
        }
        if (mPlayerMonitor == null) {
            log("pauseMonitoring() : Invalid : Did you report playback ended?", SystemSettings.LogLevel.ERROR);
        } else {
            // Detaches the player from the current session while a user wait or bumper video is
            // running; resumeMonitoring reattaches it.
            mPlayerMonitor.detachPlayer(mPlayerMonitor.internalSessionId);
        }
    }

    private void resumeMonitoring() {
        if(checkForNotReady("release()")){
            return;
        }
        if (mPlayerMonitor == null) {
            log("resumeMonitoring() : Invalid : Did you report playback ended?", SystemSettings.LogLevel.ERROR);
        } else {
            mPlayerMonitor.attachPlayer(true);
        }
    }

    public void reportPlaybackEvent(final String eventType, final Map<String, Object> attributes) {
        // The ready check runs on the caller's thread and the dispatch runs on the executor.
        if(checkForNotReady("release()")){
            return;
        }
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // User-wait and bumper start or end events are not forwarded as events; they pause
                // or resume monitoring instead. All other events go to setEvent, with attributes
                // that may be null.
                if (ConvivaSdkConstants.Events.USER_WAIT_STARTED.toString().equals(eventType) ||
                        ConvivaSdkConstants.Events.BUMPER_VIDEO_STARTED.toString().equals(eventType)) {
                    pauseMonitoring();
                } else if (ConvivaSdkConstants.Events.USER_WAIT_ENDED.toString().equals(eventType) ||
                        ConvivaSdkConstants.Events.BUMPER_VIDEO_ENDED.toString().equals(eventType)) {
                    resumeMonitoring();
                } else {
                    mPlayerMonitor.setEvent(eventType, attributes);
                }
            }
        });
    }

    public void reportPlaybackEvent(String eventType) {
        // Overload that sends the event with no attributes.
        reportPlaybackEvent(eventType, null);
    }

    public String getClientId() {
        if(checkForNotReady("getClientId()")){
            return null;
        }
        return mClient.getClientId();
    }

    public int getSessionId() {
        if(checkForNotReady("getSessionId()")){
            // -1 signals that the client is not ready.
            return -1;
        }
        return mPlayerMonitor.getSessionId();
    }

    /**
     * Arguments are cast by position, so a wrong boxed type throws ClassCastException on the
     * caller's thread. Cases with too few arguments are ignored. Most helpers run synchronously;
     * only seek start, seek end and player state are queued on the executor.
     */
    protected void reportMetric(String metricType, Object... arguments) {
        if(checkForNotReady("reportMetric()")){
            return;
        }
        /**
         * Report the new metric
         */
        switch (metricType) {
            case "Conviva.playback_bitrate":
                if (arguments.length >= 1) {
                    // The optional second argument marks the change as requested by the Conviva
                    // library; it only changes the log wording.
                    reportPlayerBitrate((int) arguments[0], false, arguments.length >= 2 && (boolean) arguments[1]);
                }
                break;

            case "Conviva.playback_avg_bitrate":
                if (arguments.length >= 1) {
                    reportPlayerBitrate((int) arguments[0], true, arguments.length >= 2 && (boolean) arguments[1]);
                }
                break;

            case "Conviva.playback_resolution":
                if (arguments.length >= 2) {
                    reportPlaybackResolution((int) arguments[0], (int) arguments[1]);
                }
                break;

            case "Conviva.playback_frame_rate":
                if (arguments.length >= 1) {
                    reportPlayerRenderedFrameRate((int) arguments[0]);
                }
                break;

            case "Conviva.playback_encoded_frame_rate":
                if (arguments.length >= 1) {
                    reportPlayerEncodedFrameRate((int) arguments[0]);
                }
                break;
            case "Conviva.playback_buffer_length":
                if (arguments.length >= 1) {
                    // Cast to int and then widened to long, so this argument must be an Integer; a
                    // Long fails the cast.
                    reportPlayerBufferLength((int) arguments[0]);
                }
                break;

            case "Conviva.playback_dropped_frames_count":
                if (arguments.length >= 1) {
                    reportPlayerDroppedFrameCount((int) arguments[0]);
                }
                break;

            case "Conviva.playback_head_time":
                if (arguments.length >= 1) {
                    // Unlike buffer length, the head time must be passed as a Long.
                    reportPlayerPlayHeadTime((long) arguments[0]);
                }
                break;

            case "Conviva.playback_seek_started":
                if (arguments.length >= 1) {
                    reportSeekStarted((int) arguments[0]);
                } else {
                    // A seek start without a position still begins the seek, using -1.
                    reportSeekStarted(-1);
                }
                break;

            case "Conviva.playback_state":
                if (arguments.length >= 1) {
                    // The argument's string form must exactly match a PlayerState constant name,
                    // or valueOf throws IllegalArgumentException.
                    reportPlayerState(PlayerStateManager.PlayerState.valueOf(String.valueOf(arguments[0])));
                }
                break;

            case "Conviva.playback_cdn_ip":
                if (arguments.length >= 2) {
                    reportCDNInfo(String.valueOf(arguments[0]), String.valueOf(arguments[1]));
                } else if (arguments.length == 1) {
                    // With only an IP, the CDN name is sent as an empty string.
                    reportCDNInfo(String.valueOf(arguments[0]), "");
                }
                break;

            case "Conviva.playback_seek_ended":
                reportSeekEnd();
                break;

            case "Conviva.playback_closed_captions_language":
                if (arguments.length >= 1) {
                    reportClosedCaptionsLanguage(String.valueOf(arguments[0]),
                            arguments.length >= 2 && (boolean) arguments[1]);
                }
                break;

            case "Conviva.playback_subtitles_language":
                if (arguments.length >= 1) {
                    reportSubtitlesLanguage(String.valueOf(arguments[0]),
                            arguments.length >= 2 && (boolean) arguments[1]);
                }
                break;

            case "Conviva.playback_audio_language":
                if (arguments.length >= 1) {
                    reportAudioLanguage(String.valueOf(arguments[0]),
                            arguments.length >= 2
                                    && (boolean) arguments[1]);
                }
                break;

            default:
                // Unknown keys become custom metrics: argument 0 is the key and argument 1 the
                // value, both converted with String.valueOf. metricType itself is not passed on.
                if(arguments.length>=2) {
                    reportCustomMetric(String.valueOf(arguments[0]), String.valueOf(arguments[1]));
                }
                break;
        }
    }

    /**
     * Subtitles and closed captions exclude each other. Choosing a new subtitle language first
     * sets captions to off unless they are null or already off. Example: captions "en" and
     * subtitles "off", then subtitles "fr" is reported; captions become "off" and subtitles become
     * "fr". Reporting the current language again does nothing.
     */
    private void reportSubtitlesLanguage(String lang, boolean fromCSL) {
        if (null != mPlayerMonitor) {
            String subtitlesLanguage = mPlayerMonitor.getSubtitlesLanguage();
            String closedCaptionsLanguage = mPlayerMonitor.getClosedCaptionsLanguage();
            if (lang != null && !lang.equals(subtitlesLanguage)) {
                String baseLog = fromCSL ? "Subtitle language change requested from the Conviva Library" : "Subtitle language change requested from the application";
                mLogger.log(baseLog, SystemSettings.LogLevel.INFO);
                if (closedCaptionsLanguage != null && !closedCaptionsLanguage.equalsIgnoreCase("off")) {
                    mPlayerMonitor.updateClosedCaptionsLanguage("off");
                }
                mPlayerMonitor.updateSubtitlesLanguage(lang);
            }
        }
    }

    /**
     * Mirror of reportSubtitlesLanguage with the roles swapped: a new caption language turns
     * active subtitles off first.
     */
    private void reportClosedCaptionsLanguage(String lang, boolean fromCSL) {
        if (null != mPlayerMonitor) {
            String subtitlesLanguage = mPlayerMonitor.getSubtitlesLanguage();
            String closedCaptionsLanguage = mPlayerMonitor.getClosedCaptionsLanguage();
            if (lang != null && !lang.equals(closedCaptionsLanguage)) {
                String baseLog = fromCSL ? "Caption language change requested from the Conviva Library" : "Caption language change requested from the application";
                mLogger.log(baseLog, SystemSettings.LogLevel.INFO);
                if (subtitlesLanguage != null && !subtitlesLanguage.equalsIgnoreCase("off")) {
                    mPlayerMonitor.updateSubtitlesLanguage("off");
                }
                mPlayerMonitor.updateClosedCaptionsLanguage(lang);
            }
        }
    }

    private void reportAudioLanguage(String lang, boolean fromCSL) {
        // Null or unchanged languages are ignored, so repeats write no log.
        if (null != mPlayerMonitor && lang != null && !lang.equals(mPlayerMonitor.getAudioLanguage())) {
            String baseLog = fromCSL ? "Audio language change requested from the Conviva Library" : "Audio language change requested from the application";
            mLogger.log(baseLog, SystemSettings.LogLevel.INFO);
            mPlayerMonitor.updateAudioLanguage(lang);
        }
    }

    public void setCallback(final ICallback callback) {
        if(checkForNotReady("setCallback()")){
            return;
        }
        // Queued so the callback is attached in order with other executor work; it is dropped if
        // no monitor exists when the task runs.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                if (null != mPlayerMonitor) {
                    mPlayerMonitor.setCallback(callback);
                }
            }
        });
    }

    public interface ICallback {
        void update(String error);

        void update();
    }

    /**
     * Returns null when not ready but an empty map when there is no monitor or no metadata, so
     * callers must handle both.
     */
    public Map<String, Object> getMetadataInfo() {
        if(checkForNotReady("getMetadataInfo()")){
            return null;
        }
        Map<String, Object> playerMonitorInfo;
        if (null != mPlayerMonitor) {
            playerMonitorInfo = mPlayerMonitor.getMetadataInfo();
            if (playerMonitorInfo != null) {
                return playerMonitorInfo;
            }
        }
        return new HashMap<>();
    }

    public void log(final String msg, final SystemSettings.LogLevel lvl) {
        // Queued on the executor. Messages are dropped while no logger is set, and levels other
        // than the four handled are ignored.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                if (mLogger != null) {
                    switch (lvl) {
                        case DEBUG:
                            mLogger.debug(msg);
                            break;
                        case ERROR:
                            mLogger.error(msg);
                            break;
                        case WARNING:
                            mLogger.warning(msg);
                            break;
                        case INFO:
                            mLogger.info(msg);
                            break;
                    }
                }
            }
        });
    }

    public void release() {
        // Asynchronous: the instance remains usable until the queued releaseInternal runs.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                releaseInternal();
            }
        });
    }

    void releaseInternal(){
        if (checkForNotReady("release()")) {
            return;
        }
        /**cleanup playerMonitor**/
        if (mPlayerMonitor.getIsAffectingUser()) {
            mPlayerMonitor.setAffectingUser(false);
        }
        mPlayerMonitor.cleanupPlayerMonitor();
        if (null != mModuleInterface) {
            log("Release::", SystemSettings.LogLevel.INFO);
            mModuleInterface.releaseModule();
            mModuleInterface = null;
        }
        if (null != mReleaseCallback) {
            mReleaseCallback.onRelease(this);
        }
    }

    public interface ReleaseCallback {
        void onRelease(ConvivaExperienceAnalytics vanalytics);
    }

    /**
     * Returns true, after an Android error log, when there is no client or the client is not
     * initialized; callers return early on true.
     */
    protected boolean checkForNotReady(String methodName){
        if (null == mClient) {
            Log.e(TAG, methodName + ": ConvivaVideoAnalytics not yet configured");
            return true;
        }
        if (!mClient.isInitialized()) {
            Log.e(TAG, methodName + ": ConvivaVideoAnalytics not yet configured");
            return true;
        }
        return false;
    }

    protected void runOnExecutor(Runnable runnable) {
        // Exceptions thrown by submit are printed and swallowed, so a rejected task is lost
        // without reaching the caller.
        try {
            if (null != convivaExecutor && !convivaExecutor.isShutdown())
                convivaExecutor.submit(runnable);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
