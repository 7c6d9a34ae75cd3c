/*
 * Keeps one media session's metadata and playback state in step with a single posted media
 * notification for a live audio stream. Three long-lived builders collect changes from setDetails,
 * setStatus and setActions. Those changes reach the session and the notification manager only
 * through the commit overloads. newSession sets the titles and a connecting state without posting,
 * then loads artwork through Glide. Whatever the load outcome, the callback commits metadata and
 * notification and hands the built Notification to the caller. Every post uses the same
 * notification id, so each commit replaces the previous notification, and cancel removes it.
 */
package com.cylara.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.annotation.VisibleForTesting
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.media.app.NotificationCompat.MediaStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cylara.R
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.push.createNotificationChannel

/**
 * Utility to create and update the media metadata, playback state & notification
 * of the live audio stream.
 */
class MediaMetadataStateUpdater(
    private val mediaSession: MediaSessionCompat,
    deleteIntent: PendingIntent,
    private val contentIntent: PendingIntent
) {
    /**
     * Pixel size requested for the artwork URL in newSession.
     */
    private val notificationHeight =
        AppModule.resources.getDimensionPixelSize(R.dimen.notif_pic_height)
    private val notificationWidth =
        AppModule.resources.getDimensionPixelSize(R.dimen.notif_pic_width)
    private val notificationIcon = ResourcesCompat.getDrawable(
        AppModule.resources, R.drawable.icon_livestream_small, null
    )?.toBitmap()

    /**
     * A single builder is reused for the object's lifetime, so every setting made on it persists
     * into later commits until it is overwritten.
     */
    private val notification = NotificationCompat.Builder(
        AppModule.context, NOTIFICATION_CHANNEL_ID
    )

    private val metadata = MediaMetadataCompat.Builder()
    private val state = PlaybackStateCompat.Builder()

    /**
     * The last titles passed to setDetails, kept so that repeated calls with the same titles
     * change nothing.
     */
    private var streamTitle: String? = null
    private var programTitle: String? = null
    /**
     * Status text currently shown in place of the program title; null means the program title is
     * shown.
     */
    private var previousStatus: String? = null
    /**
     * Created on the first notification commit.
     */
    private var notificationChannel: NotificationChannel? = null

    init {
        notification.apply {
            setDeleteIntent(deleteIntent)
            setContentIntent(contentIntent)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setGroup("live_audio_notifications")
            // The compact view shows action index 0, and setAction always adds the requested
            // action first.
            setStyle(MediaStyle()
                .setShowActionsInCompactView(0)
                .setMediaSession(mediaSession.sessionToken)
            )
            setColorized(false)
            setSmallIcon(R.drawable.icon_livestream_small)
        }
        // The display icon is set once and carried into every later metadata commit by the reused
        // builder.
        metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, notificationIcon)
        metadata.putLong(
            MediaMetadataCompat.METADATA_KEY_DURATION,
            -1L // We don't provide duration for live audio
        )
    }

    fun newSession(
        stream: String?, program: String?, imageUrl: String?,
        duration: Long? = null,
        onImageLoaded: (Notification) -> Unit
    ) {
        // If both titles equal the stored ones, setDetails returns early and the duration is not
        // updated either.
        setDetails(stream, program, duration)
        // Only the playback state is pushed here; metadata and notification are committed once the
        // image callback runs.
        setState(PlaybackStateCompat.STATE_CONNECTING, shouldCommit = false)

        // Requests a square, center-cropped image at the notification's artwork size.
        val url = ImageDataModel(imageUrl)
            .buildUrl(
                notificationWidth, notificationHeight,
                AIMSDataModel.AIMSMode.CENTER_CROP,
                CloudinaryDataModel.CloudinaryCrop.APPS_1X1
            )

        // Failure, clearing and success all post the notification through setImage, so
        // onImageLoaded receives a Notification in every outcome; failure and clearing post it
        // without artwork.
        val target = object : CustomTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                onImageLoaded(setImage(null))
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                onImageLoaded(setImage(null))
            }

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                onImageLoaded(setImage(resource))
            }
        }

        // The load is asynchronous, so newSession returns before the notification is first posted.
        Glide.with(AppModule.context)
            .asBitmap()
            .load(url)
            .into(target)
    }

    fun cancel() {
        // Uses the same id as commit, so it removes whichever notification was posted last; the
        // media session is left untouched.
        NotificationManagerCompat.from(AppModule.context)
            .cancel(723872)
    }

    /**
     * Update metadata, notification and playback state based on the given [playbackState].
     *
     * If the state == [PlaybackStateCompat.STATE_ERROR] the given [errorMessage] will be displayed
     * in the notification.
     * @see PlaybackStateCompat.Builder.setErrorMessage
     */
    fun setState(
        playbackState: Int,
        position: Long? = null,
        errorMessage: String? = null,
        shouldCommit: Boolean = true
    ) {
        // States without a branch keep the previous status text and actions and only update the
        // state value. For example, STATE_PAUSED runs clearStatus without committing, so metadata
        // and notification are posted only when the caller passes shouldCommit true.
        when (playbackState) {
            PLAYBACK_STATE_DESTROYED -> {
                // A local state code: it replaces the titles with fixed text and shows a resume
                // button that fires contentIntent.
                setDetails("Demo Station Live Audio", "Tap here to resume broadcast")
                setActions("action_none")
            }
            PlaybackStateCompat.STATE_PLAYING -> {
                clearStatus()
                setActions("action_stop")
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                clearStatus()
                setActions("action_play")
            }
            PlaybackStateCompat.STATE_ERROR -> {
                setStatus(errorMessage)
                setActions("action_play")
                state.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, errorMessage)
            }
            // Shown as buffering while the stream connects
            PlaybackStateCompat.STATE_CONNECTING -> {
                setStatus(AppModule.context.getString(R.string.buffering))
                setActions("action_stop")
            }
            PlaybackStateCompat.STATE_STOPPED -> {
                clearStatus()
                setActions("action_play")
            }
        }
        // A null position is sent as -1, and the playback speed is always 0.
        state.setState(playbackState, position ?: -1, 0f)

        // The playback state is always committed, while metadata and the notification wait for
        // shouldCommit.
        commit(state)

        if (shouldCommit) {
            commit(metadata)
            commit(notification)
        }
    }

    /**
     * Restores the program title wherever setStatus had put a status, and clears previousStatus so
     * the next status is applied. By default it only updates the builders and leaves posting to a
     * later commit.
     */
    fun clearStatus(shouldCommit: Boolean = false) {
        previousStatus = null
        metadata.putString(
            MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
            programTitle
        )
        metadata.putString(
            MediaMetadataCompat.METADATA_KEY_ARTIST,
            programTitle
        )
        if (shouldCommit) commit(metadata)
        notification.setContentText(programTitle)
        if (shouldCommit) commit(notification)
    }

    /**
     * Updates the ongoing flag and the buttons of the notification and the actions
     * available in the playback state.
     */
    private fun setActions(action: String) {
        // Playing-side states make the notification ongoing, so it cannot be swiped away; the
        // others allow dismissal. An action string not listed here changes nothing.
        when (action) {
            "action_none" -> {
                notification.setOngoing(false)
                setAction(notification, "action_none")
                state.setActions(CLEAR_ALL_ACTIONS)
            }
            "action_stop" -> {
                notification.setOngoing(true)
                setAction(notification, "action_stop")
                state.setActions(STATE_ACTION_STOP)
            }
            "action_play" -> {
                notification.setOngoing(false)
                setAction(notification, "action_play")
                state.setActions(STATE_ACTION_PLAY)
            }
            "action_pause" -> {
                notification.setOngoing(true)
                setAction(notification, "action_play")
                state.setActions(STATE_ACTION_PAUSE)
            }
        }
    }

    /**
     * A change in only one title still rewrites both titles and the duration.
     */
    private fun setDetails(stream: String?, program: String?, duration: Long? = null) {
        // Already set
        if (stream == streamTitle && program == programTitle) return

        streamTitle = stream
        programTitle = program
        metadata.putString(
            MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
            stream
        )
        metadata.putString(
            MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
            program
        )
        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, stream)
        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, program)
        // A null duration is stored as -1, the same value init uses for live audio.
        metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration ?: -1)
        notification.setContentTitle(streamTitle)
        notification.setContentText(programTitle)
    }

    @VisibleForTesting
    internal fun setImage(image: Bitmap?): Notification {
        commit(metadata
            .putBitmap(
                MediaMetadataCompat.METADATA_KEY_ART,
                image
            )
        )
        return commit(notification.setLargeIcon(image))
    }

    private fun setStatus(status: String?) {
        // Repeating the current status does nothing; for example, the same error message twice
        // leaves the builders untouched.
        if (status == previousStatus) return
        // A null status is treated as no status and brings back the program title.
        if (status == null) {
            clearStatus()
            return
        }

        previousStatus = status
        metadata.putString(
            MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
            status
        )
        metadata.putString(
            MediaMetadataCompat.METADATA_KEY_ARTIST,
            status
        )
        notification.setContentText(status)
    }

    private fun setAction(builder: NotificationCompat.Builder, action: String) {
        // Clearing first keeps buttons from piling up across state changes.
        builder.clearActions()

        // The button tells LiveAudioService what to do through the intent action string. Every
        // call uses request code 1 for this intent.
        val i = Intent(AppModule.context, LiveAudioService::class.java).setAction(action)
        val flags = ActivityStarter.getCompatPendingIntentFlags(0)
        val pi = PendingIntent.getService(
            AppModule.context, 1, i, flags
        )
        // Adds the requested action; beside Stop (the playing side) a pause action with its own
        // intent follows.
        builder.addAction(buildAction(action, pi))
        if (action == "action_stop") builder.addAction(buildAction("action_pause", PendingIntent.getService(AppModule.context, 1, Intent(i).setAction("action_pause"), flags)))
    }

    /**
     * Maps an action string to a button. "action_none" fires contentIntent, the same intent as
     * tapping the notification body, while the other actions use the service intent. Any other
     * string yields no button.
     */
    private fun buildAction(action: String, pendingIntent: PendingIntent): NotificationCompat.Action? = when (action) {
        "action_none" -> NotificationCompat.Action.Builder(
            R.drawable.transparent,
            "Resume broadcast",
            contentIntent
        )
        "action_stop" -> NotificationCompat.Action.Builder(
            R.drawable.icon_livestream_notif_stop,
            "Stop",
            pendingIntent
        )
        "action_play" -> NotificationCompat.Action.Builder(
            R.drawable.icon_livestream_notif_play,
            "Play",
            pendingIntent
        )
        "action_pause" -> NotificationCompat.Action.Builder(
            R.drawable.ic_vertical_video_pause,
            "Pause",
            pendingIntent
        )
        else -> null
    }?.build()

    /**
     * Build the notification and post it.
     */
    private fun commit(builder: NotificationCompat.Builder): Notification {
        // Create the notification channel before the first notification is posted.
        if (notificationChannel == null) {
            // If this assignment stays null, creation is attempted again on the next commit.
            notificationChannel = createNotificationChannel(
                AppModule.context,
                NotificationManager.IMPORTANCE_DEFAULT,
                NOTIFICATION_CHANNEL_ID,
                "Live Audio Player"
            )
        }

        // Each commit builds and posts a fresh notification under the fixed id, replacing the one
        // already shown.
        return builder.build().also {
            NotificationManagerCompat
                .from(AppModule.context)
                .notify(723872, it)
        }
    }

    private fun commit(builder: MediaMetadataCompat.Builder) {
        // Because the builder is reused, each commit includes every key put so far, not only the
        // latest change.
        mediaSession.setMetadata(builder.build())
    }

    /**
     * Commit the new playback state.
     */
    private fun commit(builder: PlaybackStateCompat.Builder) {
        mediaSession.setPlaybackState(builder.build())
    }

    companion object {
        /**
         * Passed to the playback state when no button is offered.
         */
        const val CLEAR_ALL_ACTIONS = 0L
        const val NOTIFICATION_CHANNEL_ID = "live_audio_channel"
        /**
         * Handled only by setState's own branch, but still passed on to the session as the state
         * value.
         */
        const val PLAYBACK_STATE_DESTROYED = -1
        const val STATE_ACTION_PAUSE = 516L
        const val STATE_ACTION_PLAY = 516L
        const val STATE_ACTION_STOP = 515L
    }
}
