/*
 * Process-wide singleton that drives playback on a cast device through the Google Cast API.
 * Selecting a route stores the device and builds a GoogleApiClient. Once it connects, the callback
 * launches the receiver app, records the session id, attaches a RemoteMediaPlayer and hands over
 * the local video at its current position. Later load, play, pause, seek and volume calls go
 * through apiClient and remoteMediaPlayer and do nothing without a connection. Unselecting the
 * route, a receiver disconnect, a failed launch or a failed connection each run teardown, which
 * stops the app and resets the shared state.
 */
package com.brarelia.newsappcommon.chromecast;

import android.content.Context;
import android.os.Bundle;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import android.view.Menu;
import android.view.View;
import android.widget.VideoView;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.views.VideoPlayerControl;

import java.io.IOException;

public class ChromecastManager {

    /**
     * Created lazily by getInstance and held statically, so every later call returns the same
     * object.
     */
    private static ChromecastManager instance;
    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;
    private MediaRouter.Callback mediaRouterCallback;
    private GoogleApiClient apiClient;
    /**
     * Device read from the selected route's extras; the CastOptions builder takes it when the
     * client is built, and teardown clears it.
     */
    private CastDevice selectedDevice;
    /**
     * Set when the connection is suspended; the next onConnected then reattaches the media channel
     * instead of launching the receiver again.
     */
    private boolean waitingForReconnect;
    /**
     * Session id from a successful launch; teardown passes it to stopApplication.
     */
    private String sessionId;
    /**
     * True from a successful receiver launch until teardown; gates stopApplication and the
     * reattach after a suspension.
     */
    private boolean applicationStarted;
    /**
     * Must be set through setActivityContext before a route is selected, because launchReceiver
     * builds the client from it.
     */
    private Context context;
    /**
     * Created anew for each connection in connectToRemote and dropped in disconnectRemote; every
     * playback call goes through it.
     */
    private RemoteMediaPlayer remoteMediaPlayer;
    /**
     * Local player whose current video and position are handed to the cast device right after
     * launch; while null, nothing starts on its own.
     */
    private VideoPlayerControl player;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static ChromecastManager getInstance(){
        if (instance==null){
            instance = new ChromecastManager();
        }
        return instance;
    }

    private ChromecastManager() {
        setupMediaRouter();
    }

    public void setActivityContext(Context context){
        this.context = context;
    }

    public void setPlayer(VideoPlayerControl videoPlayer){
        this.player = videoPlayer;
    }

    private void setupMediaRouter(){
    }

    public void setupChromecast(final Menu menu){
    }

    /**
     * Registers the route callback with active scanning; onPause removes it, so the two are meant
     * to be called in pairs. Both skip work while mediaRouter is null.
     */
    public void onResume(){
        if (mediaRouter != null) {
            mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        }
    }

    public void onPause(){
        if (mediaRouter != null) {
            mediaRouter.removeCallback(mediaRouterCallback);
        }
    }

    /**
     * Resets cast state in a fixed order. If the app was launched and the client is still
     * connected, it stops the app and detaches the media channel. It then disconnects and drops
     * the client, and finally clears the device, the reconnect flag and the session. With no
     * client it only clears those fields.
     */
    private void teardown() {
        if (apiClient != null) {
            if (applicationStarted) {
                if (apiClient.isConnected()) {
                    Cast.CastApi.stopApplication(apiClient, sessionId);
                    disconnectRemote();
                }
                applicationStarted = false;
            }
            // Runs even if the app never started, so a client that connected but failed to launch
            // is still closed.
            apiClient.disconnect();
            apiClient = null;
        }
        selectedDevice = null;
        waitingForReconnect = false;
        sessionId = null;
    }

    /**
     * Builds a new RemoteMediaPlayer, registers it as the message receiver for its namespace on
     * apiClient, then requests the receiver's status. It needs a connected apiClient.
     */
    private void connectToRemote(){

        setupRemoteMediaPlayer();
        // An IOException here is only logged; the status request below still goes ahead.
        try {
            Cast.CastApi.setMessageReceivedCallbacks(apiClient, remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Asking for status lets the player pick up the receiver's current media state; the result
        // itself is not inspected.
        remoteMediaPlayer.requestStatus(apiClient).setResultCallback(
                new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    }
                });
    }

    /**
     * Replaces any earlier remoteMediaPlayer with a new one whose status and metadata listeners
     * take no action.
     */
    private void setupRemoteMediaPlayer(){
        remoteMediaPlayer = new RemoteMediaPlayer();
        remoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
            @Override
            public void onStatusUpdated() {
            }
        });
        remoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
            @Override
            public void onMetadataUpdated() {
            }
        });
    }

    /**
     * Unregisters the media channel from apiClient and drops the player. Teardown calls it before
     * disconnecting, since the removal goes through the client. With a null player it does
     * nothing.
     */
    private void disconnectRemote() {
        try{
            if(remoteMediaPlayer != null) {
                Cast.CastApi.removeMessageReceivedCallbacks(apiClient, remoteMediaPlayer.getNamespace());
                remoteMediaPlayer = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises volume by 0.05 up to 1.0; returns true whenever a remote player exists and the client
     * is connected, even at maximum volume. Example: 0.98 becomes 1.0.
     */
    public boolean increaseVolume(){
        boolean volumeChanged = false;
        // The volume read and set here is the cast device volume taken from the Cast API.
        if (remoteMediaPlayer != null && isConnected()) {
            double volume = Cast.CastApi.getVolume(apiClient);
            if (volume < 1.0) {
                try {
                    // Math.min caps the step, so 0.97 + 0.05 = 1.02 becomes 1.0; a failure from
                    // setVolume is only logged and still counts as a change.
                    Cast.CastApi.setVolume(apiClient, Math.min(volume + 0.05, 1.0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            volumeChanged = true;
        }
        return volumeChanged;
    }

    /**
     * Lowers volume by 0.05 down to 0.0; returns true whenever a remote player exists and the
     * client is connected, even when already silent.
     */
    public boolean decreaseVolume(){
        boolean volumeChanged = false;
        if (remoteMediaPlayer != null && isConnected()) {
            double volume = Cast.CastApi.getVolume(apiClient);
            if (volume > 0.0) {
                try {
                    // Math.max keeps the result at zero, so 0.03 - 0.05 = -0.02 becomes 0.0; a
                    // failure from setVolume is only logged.
                    Cast.CastApi.setVolume(apiClient, Math.max(volume - 0.05, 0.0));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            volumeChanged = true;
        }
        return volumeChanged;
    }

    /**
     * Builds metadata holding the video's title and a buffered mp4 MediaInfo from its content
     * source. It loads that on the receiver with resume as the autoplay flag, then seeks to
     * startPos in milliseconds once the load succeeds.
     */
    public void launchVideoOnRemote(boolean resume, final int startPos, VideoNewsItem vidItem){
        // Does nothing without a video or a connected client; remoteMediaPlayer is expected to
        // have been set by connectToRemote.
        if (vidItem != null && apiClient != null && apiClient.isConnected()){

            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, vidItem.getTitle());

            // getContentSource must not return null, as this call sits outside the try block; the
            // content type is always video/mp4.
            MediaInfo mediaInfo = new MediaInfo.Builder(vidItem.getContentSource().toString())
                    .setContentType("video/mp4")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .build();

            try {
                remoteMediaPlayer
                        .load(apiClient, mediaInfo, resume)
                        .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                // The seek waits for the load result, so the position applies to
                                // the newly loaded media and is skipped when loading fails.
                                if (result.getStatus().isSuccess()) {
                                    remoteMediaPlayer.seek(apiClient, startPos);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pause, resume and seek share one pattern: act only with a connected client, and drop any
     * exception without logging it.
     */
    public void pauseVideo() {
        if (apiClient != null && apiClient.isConnected()){
            try{
                remoteMediaPlayer.pause(apiClient);
            } catch (Exception e){
            }
        }
    }

    public void resumeVideo() {
        if (apiClient != null && apiClient.isConnected()){
            try{
                remoteMediaPlayer.play(apiClient);
            } catch (Exception e){
            }
        }
    }

    /**
     * newposition is a position in milliseconds, passed straight to the receiver.
     */
    public void seekVideo(long newposition) {
        if (apiClient != null && apiClient.isConnected()){
            try{
                remoteMediaPlayer.seek(apiClient, newposition);
            } catch (Exception e){
            }
        }
    }

    /**
     * True only while a client exists and reports itself connected; it does not check that the
     * receiver app was launched.
     */
    public boolean isConnected(){
        return (apiClient!=null && apiClient.isConnected());
    }

    /**
     * Reacts to route choice: selecting a route reads the CastDevice and starts connecting, and
     * unselecting it tears everything down.
     */
    private class MediaRouterCallback extends MediaRouter.Callback {

        private ConnectionCallbacks mConnectionCallbacks;
        private Cast.Listener mCastListener;
        private ConnectionFailedListener mConnectionFailedListener;

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            // Stored before launchReceiver because the CastOptions builder reads selectedDevice.
            selectedDevice = CastDevice.getFromBundle(route.getExtras());
            launchReceiver();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {

            teardown();
            selectedDevice = null;
        }

        /**
         * Builds a new GoogleApiClient for selectedDevice with the Cast API and this manager's
         * connection and failure listeners, then starts connecting. The flow continues in
         * ConnectionCallbacks.onConnected or in ConnectionFailedListener.
         */
        private void launchReceiver() {
            try {
                mCastListener = new Cast.Listener() {

                    // A disconnect reported by the receiver application resets all state through
                    // teardown.
                    @Override
                    public void onApplicationDisconnected(int errorCode) {
                        teardown();
                    }

                };

                mConnectionCallbacks = new ConnectionCallbacks();
                mConnectionFailedListener = new ConnectionFailedListener();
                Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(selectedDevice, mCastListener);
                // Any failure while building the client, such as a missing context, is logged and
                // no connection is attempted.
                apiClient = new GoogleApiClient.Builder(context)
                        .addApi(Cast.API, apiOptionsBuilder.build())
                        .addConnectionCallbacks(mConnectionCallbacks)
                        .addOnConnectionFailedListener(mConnectionFailedListener)
                        .build();

                // connect is asynchronous; its outcome arrives in the callbacks registered above.
                apiClient.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle connectionHint) {
            // After a suspension, the reconnect reattaches the media channel if the app was
            // running, instead of launching it again.
            if (waitingForReconnect) {
                waitingForReconnect = false;
                if(applicationStarted) {
                    connectToRemote();
                }

            } else {
                // Launch the receiver app
                try {
                    // Launches the receiver application with the given id; false joins an instance
                    // that is already running instead of relaunching it.
                    Cast.CastApi.launchApplication(apiClient,
                            "CC1AD845", false)
                            .setResultCallback(
                                    new ResultCallback<Cast.ApplicationConnectionResult>() {
                                        @Override
                                        public void onResult(Cast.ApplicationConnectionResult result) {
                                            Status status = result.getStatus();
                                            if (status.isSuccess()) {
                                                // Session id and started flag are set before
                                                // connectToRemote, so that teardown can later stop
                                                // this session.
                                                sessionId = result.getSessionId();
                                                applicationStarted = true;
                                                connectToRemote();
                                                // Seamless playback here
                                                if (player!=null){
                                                    // A paused or missing local video is loaded on the
                                                    // receiver without autoplay at position 0. A playing
                                                    // one continues at its current position, for example
                                                    // 42000 ms into the clip.
                                                    boolean autoPlay = false;
                                                    int newPosition = 0;
                                                    View currentVideo = player.getCurrentVideoView();
                                                    if (currentVideo!=null){
                                                        VideoView videoView = (VideoView) currentVideo.findViewById(R.id.videoView);
                                                        if (videoView!=null){
                                                            if (videoView.isPlaying()){
                                                                autoPlay = true;
                                                                newPosition = videoView.getCurrentPosition();
                                                            }
                                                        }
                                                    }
                                                    // launchVideoOnRemote ignores a null current video,
                                                    // so nothing is loaded then.
                                                    launchVideoOnRemote(autoPlay, newPosition, player.getCurrentVideo());
                                                }

                                            } else {
                                                // A failed launch releases the client and resets all
                                                // cast state.
                                                teardown();
                                            }
                                        }
                                    }
                            );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Only flags the suspension; the client is kept, so the next onConnected takes the
            // reconnect branch.
            waitingForReconnect = true;
        }
    }

    /**
     * Any connection failure, whatever its result code, tears the session down.
     */
    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            teardown();
        }
    }
}
