/*
 * Keeps a snapshot of one player's playback state, such as player state, seek, playhead, bitrates,
 * video size, CDN, languages, metadata, errors, custom events and ad breaks, and exposes it to the
 * package through getters. The player reports through public setters that do nothing until
 * mIsInitialized is true, and most of them skip values that have not changed. Most synchronized
 * setters first call update(), which asks the registered callback to refresh, then store the value
 * and call an empty protected hook that a subclass overrides to forward the change.
 * setAffectingUser drives the session lifecycle: turning it on creates a session and starts a
 * timer whose task calls update(), and turning it off ends the session, cancels the timer and
 * resets the session fields. cleanupPlayerMonitor cancels the timer, drops the callback and clears
 * the initialized flag, so every later setter becomes a no-op.
 */
package com.conviva.sdk;

import android.util.Log;

import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaConstants;
import com.conviva.api.SystemSettings;
import com.conviva.api.system.ICancelTimer;
import com.conviva.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Nothing in this class ever sets mIsInitialized to true, so a subclass must set it before any
 * setter has an effect.
 */
abstract class ConvivaPlayerMonitor {
    protected ClientAPI mClient;
    protected Logger mLogger;
    /**
     * Handle returned by startTimer; cleanUpTimer cancels it and sets it back to null.
     */
    private ICancelTimer mCancelTimer;

    /**
     * Held weakly so this monitor does not keep the content monitor reachable; once the referent
     * is collected, the getter returns null.
     */
    private WeakReference<ConvivaPlayerMonitor> contentPlayerMonitor = null;
    private Map<String, Object> adBreakInfo = null;
    private Map<String, Object> metadata = null;
    /**
     * Re-entrancy guard for update(), set only while callback.update() is running.
     */
    private boolean updating = false;
    /**
     * True between a setAffectingUser(true) call and the next setAffectingUser(false) call, which
     * is while a session is open.
     */
    private boolean affectingUser = false;
    private PlayerStateManager.PlayerState playerState = PlayerStateManager.PlayerState.UNKNOWN;
    private boolean seeking = false;
    /**
     * Starts at -1, and setAffectingUser(false) resets it to -1 together with playHeadTime.
     */
    private int seekToPos = -1;
    private double playHeadTime = -1;
    private double bufferHeadTime = -1;
    private int frameRate = 0;
    private int droppedFrameCount = -1;
    private int bitrate = 0;
    private int avgBitrate = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private String lastEventType = null;
    private Error lastError = null;
    private Map<String, Object> lastEventDetail = null;

    /**
     * Replaced with new empty instances each time onMetadataInfoSet runs, so earlier tags are
     * discarded.
     */
    Map<String, String> contentTags = null;
    Map<String, String> playerTags;
    ContentMetadata contentMetadata = null;
    // -2 means no session
    int internalSessionId = -2;

    private ConvivaExperienceAnalytics.ICallback callback;

    private ConvivaConstants.AdStream mAdType = null;

    private String cdnip;
    private String cdnResource;

    private String subtitlesLanguage;
    private String closedCaptionsLanguage;
    private String audioLanguage;

    protected boolean mIsInitialized = false;

    /**
     * Sets the content player monitor, held weakly.
     *
     * @param monitor content player monitor, or null to clear it
     */
    public synchronized void setContentPlayerMonitor(ConvivaPlayerMonitor monitor) {

        // Compares by identity, so passing the current monitor returns without update(). After the
        // old referent has been collected, passing null is also a no-op.
        if (getContentPlayerMonitor() == monitor) {
            return;
        }

        // update() runs before the reference changes, so the callback is polled while the old
        // monitor is still set.
        update();

        if (monitor == null) {
            contentPlayerMonitor = null;
        } else {
            contentPlayerMonitor = new WeakReference<ConvivaPlayerMonitor>(monitor);
        }
    }

    /**
     * Returns the content player monitor if it is still reachable.
     *
     * @return content player monitor or null
     */
    synchronized ConvivaPlayerMonitor getContentPlayerMonitor() {

        if (contentPlayerMonitor == null) {
            return null;
        }

        return contentPlayerMonitor.get();
    }

    /**
     * Called when the monitor gets attached.
     */
    protected synchronized void attach()
    {
    }

    /**
     * Called when the monitor gets detached.
     */
    protected synchronized void detach(ConvivaConstants.AdPlayer adPlayer, ConvivaConstants.AdStream adType)
    {
    }

    /**
     * Returns the callback that was set earlier by the user.
     *
     * @return callback
     */
    public synchronized ConvivaExperienceAnalytics.ICallback getCallback() {
        return callback;
    }

    /**
     * Internal method to cancel the timer that sends current player state to session manager.
     */
    private void cleanUpTimer() {

        // Can be called any number of times; after it returns, mCancelTimer is always null.
        if (mCancelTimer != null) {

            mCancelTimer.cancel();
        }

        mCancelTimer = null;
    }

    /**
     * Internal method to set the callback that will called by the Conviva Analytics library to get
     * player state.
     *
     * @param callback callback
     */
    public synchronized void setCallback(ConvivaExperienceAnalytics.ICallback callback) {
        // A null argument only cancels the timer and leaves the stored callback in place;
        // cleanupPlayerMonitor is what sets it to null.
        if (callback == null) {

            cleanUpTimer();

        } else {
            if (this.callback != callback) {
                this.callback = callback;
            }
        }
    }

    /**
     * Update video snapshot.
     */
    private synchronized void update() {

        // Returns without calling the callback when the monitor is uninitialized, when it is
        // already inside update(), or when no callback is set.
        if (!mIsInitialized) {
            return;
        }

        if (updating) {
            // make sure we don't recurse... this could happen if the client calls one of our
            // exported APIs from within an implementation of ICallback.update()
            return;
        }

        if (callback == null) {
            return;
        }

        // Java monitors are reentrant, so a setter called on the same thread from inside
        // callback.update() would get past synchronized and call update() again. This flag makes
        // that inner call return at once.
        updating = true;
        callback.update();
        updating = false;
    }

    /**
     * Internal method to get player state of the current player monitor.
     *
     * @return player state
     */
    synchronized PlayerStateManager.PlayerState getConvivaPlayerState() {
        return playerState;
    }


    /**
     * Internal method called to refresh player state for current player monitor.
     *
     * @param state player state
     */
    public synchronized void setPlayerState(PlayerStateManager.PlayerState state) {

        if (!mIsInitialized) {
            return;
        }

        if (playerState == state) {
            // no effective change. don't update. we expect the client
            // to poll aggressively and call this API. Don't take the perf hit.
            // note there is some asymmetry with the other setX methods
            // that notify/update. those are 'one-shot' state changes
            // whereas the playerState is continuously changing
            return;
        }

        // The callback is polled before the new state is stored; the hook then runs with the new
        // state already in place.
        update();

        playerState = state;
        updatePlayerStateManagerState();
    }

    /**
     * Internal method to see if player is in seeking state.
     *
     * @return true if player is in seeking state
     */
    synchronized boolean isSeeking() {
        return seeking;
    }

    /**
     * @return internal value of seek to pos
     */
    synchronized int getSeekToPos() {
        return seekToPos;
    }

    /**
     * Internal method to inform manager whether player is in seeking state for current player monitor.
     *
     * @param seeking   seeking state of player
     * @param seekToPos position to seek to
     */
    public synchronized void setSeeking(boolean seeking, int seekToPos) {

        if (!mIsInitialized) {
            return;
        }

        // Both fields are stored before the hook, so onSeekingChanged sees the flag and the target
        // together.
        update();

        this.seeking = seeking;
        this.seekToPos = seekToPos;

        onSeekingChanged();
    }

    /**
     * Internal method use by manager to get play head time for current player monitor.
     *
     * @return playHeadTime Playhead time
     */
    double getPlayHeadTime() {
        return playHeadTime;
    }

    /**
     * Neither synchronized nor followed by a hook. The value is only stored and is read later
     * through getPlayHeadTime; -1 means nothing has been reported since the last reset.
     */
    public void updatePlayheadTime(double playHeadTime) {

        if (!mIsInitialized) {
            return;
        }

        // WARNING: we do not call update() here.
        // this is just setting the latest value
        this.playHeadTime = playHeadTime;
    }

    double getBufferHeadTime() {
        return bufferHeadTime;
    }

    /**
     * Same as updatePlayheadTime: the value is stored with no update() and no hook.
     */
    public void updateBufferheadTime(double bufferHeadTime) {

        if (!mIsInitialized) {
            return;
        }

        this.bufferHeadTime = bufferHeadTime;
    }

    /**
     * Internal API to get bit rate from current player monitor.
     *
     * @param isAverageBitrate true if average bit rate is to be returned
     * @return bit rate
     */
    public int getBitrate(boolean isAverageBitrate) {
        // Selects one of two independent fields; the method is not synchronized.
        if (!isAverageBitrate)
            return bitrate;
        else
            return avgBitrate;
    }

    /**
     * Method called by player to set bit rate for current player monitor.
     *
     * @param bitrate          bit rate
     * @param isAverageBitrate true if average bit rate is to be set
     */
    public synchronized void updateBitrate(int bitrate, boolean isAverageBitrate) {

        if (!mIsInitialized) {
            return;
        }

        // Each field has its own duplicate check. For example, if avgBitrate is 800,
        // updateBitrate(800, true) returns early, but updateBitrate(800, false) still changes
        // bitrate when that differs and calls the hook.
        if (!isAverageBitrate) {

            if (this.bitrate == bitrate) {
                return;
            }

            this.bitrate = bitrate;
        } else {

            if (avgBitrate == bitrate) {
                return;
            }

            avgBitrate = bitrate;
        }

        updatePlayerStateManagerState();
    }

    /**
     * Sets the CDN IP address and resource.
     *
     * @param ip       CDN IP address
     * @param resource CDN resource
     */
    protected synchronized void updateCDNIpAddress(String ip, String resource) {

        if (!mIsInitialized) {
            return;
        }
        // The duplicate check uses only the IP, so a new resource with an unchanged IP is dropped.
        // A null ip is stored, and while cdnip is null every call passes this check.
        if((null != cdnip) && (cdnip.equals(ip))){
            return;
        }
        cdnip = ip;
        cdnResource = resource;
        updatePlayerStateManagerState();
    }

    /**
     * Internal method to get CDN IP address.
     */
    public String getCdnip() {
        return cdnip;
    }

    /**
     * Internal method to get CDN resource.
     */
    public String getCdnResource() {
        return cdnResource;
    }

    /**
     * Internal API to get frame rate from current player monitor.
     *
     * @return frame rate
     */
    int getVideoFrameRate() {
        return frameRate;
    }

    /**
     * Internal API to get dropped frame count from current player monitor.
     *
     * @return int
     */
    int getDroppedFrameCount() {
        return droppedFrameCount;
    }

    /**
     * Asks the callback to update the CDN IP.
     */
    public void getCDNServerIPAdress() {

        // Asks the callback to refresh the one named key. This runs without the lock or the
        // initialized check, so it works even before initialization.
        if (null != callback) {
            callback.update("Conviva.playback_cdn_ip");
        }
    }

    /**
     * Internal API to set dropped frame count for current player monitor.
     */
    public void updateDroppedFrameCount(int droppedFrameCount) {

        // No duplicate check, so the hook runs on every call, even when the count is unchanged.
        if (!mIsInitialized) {
            return;
        }

        this.droppedFrameCount = droppedFrameCount;
        setDroppedFrameCount();
    }

    /**
     * Internal API to set frame rate for current player monitor.
     */
    public void updateVideoFrameRate(int frameRate) {

        if (!mIsInitialized) {
            return;
        }

        // As with the dropped frame count, the value is stored and the hook runs on every call.
        this.frameRate = frameRate;
        setRenderedFramerate();
    }

    /**
     * Internal API to get video width from current player monitor.
     *
     * @return video width
     */
    protected int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Internal API to get video height from current player monitor.
     *
     * @return video height
     */
    protected int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Method called by player to set video size for current player monitor.
     *
     * @param videoWidth  Video width
     * @param videoHeight Video height
     */
    public synchronized void updateVideoSize(int videoWidth, int videoHeight) {

        if (!mIsInitialized) {
            return;
        }

        // Negative sizes are clamped to 0 before the comparison. For example, (-5, 720) is stored
        // as (0, 720), and a later call with (-1, 720) is then treated as unchanged.
        if (videoWidth < 0)
            videoWidth = 0;
        if (videoHeight < 0)
            videoHeight = 0;

        if (this.videoWidth == videoWidth && this.videoHeight == videoHeight) {

            return;
        }

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        updatePlayerStateManagerState();
    }

    /**
     * Internal method to fetch video metadata information for current player monitor.
     *
     * @return metadata
     */
    synchronized Map<String, Object> getMetadataInfo() {

        // Wraps the current map as a read-only view rather than a copy, so callers cannot change
        // it through the result.
        return metadata != null ? Collections.unmodifiableMap(metadata) : null;
    }

    /**
     * Method invoked when metadata has changed.
     */
    protected void onMetadataInfoChanged() {
    }

    /**
     * Runs only once metadata exists. It replaces contentMetadata and both tag maps with empty
     * instances, then lets the subclass fill them through onMetadataInfoChanged.
     */
    private void onMetadataInfoSet() {

        if (getMetadataInfo() == null) {
            return;
        }

        contentMetadata = new ContentMetadata();
        contentTags = new HashMap<String, String>();
        playerTags = new HashMap<String, String>();

        onMetadataInfoChanged();
    }

    /**
     * Internal method to set metadata info.
     *
     * @param metadata metadata info
     */
    private synchronized void setMetadataInfo(Map<String, Object> metadata) {

        // When both maps are null there is nothing to do. When only the incoming map is null,
        // update() still runs but nothing is stored.
        if (this.metadata == null && metadata == null) {
            return;
        }

        update();

        if (metadata != null) {

            // The merge result replaces the field; any view returned earlier by getMetadataInfo
            // still wraps the previous map.
            this.metadata = ConvivaUtils.merge(this.metadata, metadata);
            onMetadataInfoSet();
        }
    }

    /**
     * Public API to compute metadata info for current player monitor.
     *
     * @param metadata metadata
     */
    public synchronized void setOrUpdateMetadataInfo(Map<String, Object> metadata) {

        if (!mIsInitialized) {
            return;
        }

        if (metadata == null) {
            return;
        }

        // Only the first metadata goes through setMetadataInfo, which rebuilds the tags. Later
        // changes only call onMetadataInfoChanged, so the existing tag maps are kept.
        if (this.metadata == null) {

            setMetadataInfo(metadata);
            return;
        }

        Set<Map.Entry<String, Object>> entrySet = metadata.entrySet();

        for (Map.Entry<String, Object> entry : entrySet) {

            String k = entry.getKey();
            Object v = entry.getValue();

            Object value = this.metadata.get(k);

            // at least one non-null value differs from what is stored in the map
            if (v != null && !v.equals(value)) {

                update();
                this.metadata = ConvivaUtils.merge(this.metadata, metadata);
                onMetadataInfoChanged();
                return;
            }
        }
    }

    /**
     * Method invoked when attached or detached from manager.
     *
     * @param isAttach true if attached
     */
    protected void attachPlayer(boolean isAttach) {
    }

    protected void onSeekingChanged() {
    }

    void onPlayerMonitorCleanUp() {
    }

    void onAdPlayerMonitorCleanUp() {
    }

    protected boolean getIsAffectingUser() {
        return affectingUser;
    }

    /**
     * Method invoked to set whether player monitor is affecting.
     *
     * @param affectingUser true if monitor affects user
     */
    protected synchronized void setAffectingUser(boolean affectingUser) {

        if (!mIsInitialized) {
            return;
        }

        // A repeated value is logged as an error and ignored. For example, two
        // setAffectingUser(true) calls in a row open only one session.
        if (this.affectingUser == affectingUser) {

            mLogger.log(" Invalid attempt to report Playback requested. Did you report ended for previous playback?",
                    SystemSettings.LogLevel.ERROR);

            return;
        }

        update();

        // endSession runs while the old session's fields are still set, and the fields are reset
        // only after the timer is cancelled, so the timer task cannot poll during the reset.
        if (this.affectingUser) {

            endSession();
            cleanUpTimer();

            // clear all session specific field
            playerState = PlayerStateManager.PlayerState.UNKNOWN;
            internalSessionId = -2;
            bitrate = 0;
            avgBitrate = 0;
            videoHeight = 0;
            videoWidth = 0;
            playHeadTime = -1;
            frameRate = 0;
            bufferHeadTime = -1;
            seeking = false;
            seekToPos = -1;
        }

        // The flag is stored before createSession, so the subclass sees affectingUser as true
        // while it creates the session.
        this.affectingUser = affectingUser;

        if (affectingUser) {

            createSession();
            // The polling timer starts only after the session exists.
            startTimer();
        }
    }

    /**
     * createSession method is invoked internally by the SDK when playback is started.
     */
    protected void createSession() {

    }


    /**
     * Get Session Id
     * @return session-id
     */
    public abstract int getSessionId();

    /**
     * endSession method is invoked internally by the SDK when playback is complete.
     */
    protected void endSession() {

    }

    /**
     * Method invoked to update player state manager state.
     */
    protected void updatePlayerStateManagerState() {

    }

    /**
     * This method is invoked internally by the SDK when there is a change in the dropped frames.
     */
    protected void setDroppedFrameCount() {


    }

    /**
     * This method is invoked internally by the SDK when there is a change in the fps.
     */
    protected void setRenderedFramerate() {


    }

    /**
     * This method is invoked internally when a custom event is sent.
     */
    protected void onEvent() {


    }

    synchronized String getLastEventType() {

        return lastEventType;
    }

    /**
     * Wraps the stored event map as a read-only view, or returns null when the event was sent
     * without attributes.
     */
    synchronized Map<String, Object> getLastEventDetail() {

        return lastEventDetail != null ? Collections.unmodifiableMap(lastEventDetail) : null;
    }

    /**
     * Method invoked when detached from manager.
     *
     * @param playerState Player state
     */
    protected void detachPlayer(int playerState) {
    }

    /**
     * Method invoked when an error is reported.
     */
    protected void onError() {

    }

    /**
     * Get error reported by player.
     *
     * @return error pointer
     */
    synchronized Error getLastError() {

        return lastError;
    }

    /**
     * Reports an error that occurred on the player.
     *
     * @param error error which occurred
     */
    public synchronized void setError(Error error) {

        if (!mIsInitialized) {
            return;
        }

        // Null errors are ignored. A non-null error replaces the previous one, so only the latest
        // error is kept for getLastError.
        if (error == null) {
            return;
        }

        update();
        this.lastError = error;
        onError();
    }

    /**
     * Sends custom events.
     *
     * @param eventName Name of the event.
     * @param map       Map of attributes to be sent with the event.
     */
    public synchronized void setEvent(String eventName, Map<String, Object> map) {

        if (!mIsInitialized) {
            return;
        }

        if (eventName == null) {
            return;
        }

        update();
        this.lastEventType = eventName;
        // The caller's map is stored by reference and may be null. onEvent reads the name and map
        // through the getters.
        this.lastEventDetail = map;
        onEvent();
    }

    /*------------------------    PUBLIC AD SECTION      ------------------------*/

    /**
     * This method is invoked internally when ad break information is set.
     */
    protected void onAdBreakStartInfoSet(ConvivaConstants.AdStream AdStream) {

    }

    /**
     * This method is invoked internally when the end of the ad break is set.
     */
    protected void onAdBreakEndInfoSet() {

    }

    /**
     * Get collection of ad break information.
     *
     * @return ad break info
     */
    synchronized Map<String, Object> getAdBreakInfo() {

        return adBreakInfo != null ? Collections.unmodifiableMap(adBreakInfo) : null;
    }

    /**
     * Indicates the start of an ad break.
     *
     * @param adPlayer      adPlayer type
     * @param adType        Ad break type
     * @param adBreakInfo 0 or more ad attributes
     */
    public synchronized void setAdBreakStartInfo(ConvivaConstants.AdPlayer adPlayer, ConvivaConstants.AdStream adType, Map<String, Object> adBreakInfo) {

        if (!mIsInitialized) {
            return;
        }

        // The break info is stored before the hook, so the hook can read it through
        // getAdBreakInfo. mAdType is set only afterwards, so during the hook it still holds the
        // previous break type.
        this.adBreakInfo = adBreakInfo;
        onAdBreakStartInfoSet(adType);

        this.mAdType = adType;

        // Detach the monitor when ad break is Separate.
        if (ConvivaConstants.AdStream.SEPARATE.equals(adType)) {
            // The base detach does nothing; a subclass decides what detaching means for a SEPARATE
            // break.
            detach(adPlayer, adType);
        }
    }

    /**
     * Sends end of an ad break and clean up information gathering.
     */
    public synchronized void setAdBreakEndInfo() {

        if (!mIsInitialized) {
            return;
        }

        // If the ad break type was separate, reattach the monitor.
        if (ConvivaConstants.AdStream.SEPARATE.equals(mAdType)) {
            // The monitor is reattached only when the matching start call was SEPARATE. mAdType is
            // cleared afterwards, so a second end call does not call attach again.
            attach();
        }

        onAdBreakEndInfoSet();
        this.mAdType = null;
    }

    /*------------------------    PRIVATE SECTION      ------------------------*/

    private void startTimer() {

        // The task goes through update(), so once the monitor is uninitialized or has no callback,
        // each tick does nothing.
        final Runnable timerTask = new Runnable() {

            @Override
            public void run() {
                ConvivaPlayerMonitor.this.update();
            }
        };

        // Requires mClient to be set. The returned handle is what cleanUpTimer cancels.
        this.mCancelTimer = mClient.getSystemFactory().getTimerInterface().createTimer(timerTask, 1000, "ConvivaVideoAnalytics");
    }

    protected synchronized void cleanupPlayerMonitor() {

        Log.d("CONVIVA::", "cleanupPlayerMonitor: ");
        cleanUpTimer();
        // With the callback gone and the flag cleared, update() and every guarded setter return
        // immediately from now on.
        callback = null;

        mIsInitialized = false;

        if (contentTags != null) {
            contentTags.clear();
            contentTags = null;
        }

        if (contentMetadata != null) {
            // Empties the custom map before the reference is dropped, so anyone still holding that
            // map sees it empty.
            contentMetadata.custom.clear();
            contentMetadata = null;
        }

        if (metadata != null) {
            metadata.clear();
            metadata = null;
        }
    }

    public synchronized void updateSubtitlesLanguage(String lang) {

        if (!mIsInitialized) {
            return;
        }
        // A null lang is stored and resets the duplicate check, so the next non-null value always
        // goes through. The closed-caption and audio setters below follow the same pattern.
        if((null != subtitlesLanguage) && (subtitlesLanguage.equals(lang))){
            return;
        }

        subtitlesLanguage = lang;
        updatePlayerStateManagerState();
    }

    public String getSubtitlesLanguage(){
        return subtitlesLanguage;
    }

    public synchronized void updateClosedCaptionsLanguage(String lang) {

        if (!mIsInitialized) {
            return;
        }

        // Same duplicate check as for subtitles, applied to the closed-caption language.
        if((null != closedCaptionsLanguage) && (closedCaptionsLanguage.equals(lang))){
            return;
        }
        closedCaptionsLanguage = lang;
        updatePlayerStateManagerState();
    }

    public String getClosedCaptionsLanguage(){
        return closedCaptionsLanguage;
    }

    public synchronized void updateAudioLanguage(String lang) {

        if (!mIsInitialized) {
            return;
        }

        // Same duplicate check as for subtitles, applied to the audio language.
        if((null != audioLanguage) && (audioLanguage.equals(lang))){
            return;
        }

        audioLanguage = lang;
        updatePlayerStateManagerState();
    }

    public String getAudioLanguage(){
        return audioLanguage;
    }
}
