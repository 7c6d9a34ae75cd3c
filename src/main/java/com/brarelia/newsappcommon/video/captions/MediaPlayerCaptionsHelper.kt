/*
 * Shows subtitles for a MediaPlayer video by downloading the item's SubRip caption file to the app
 * cache, adding it to the player as a timed-text source and selecting the timed-text track.
 * Preparing starts the download on an IO thread, then on the main thread adds the source. On
 * Lollipop and later the track is selected when the player reports a metadata update; earlier
 * versions select it one second after the source is added. Enabling captions sends each timed-text
 * cue to the captions view, and disabling removes that listener. The inherited captionsAvailable
 * flag is set by the download, by adding the source and by track selection, and it decides whether
 * the "no captions" message appears.
 */
package com.brarelia.newsappcommon.video.captions

import android.annotation.TargetApi
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.utils.IOUtils
import com.brarelia.newsappcommon.utils.NBCStringUtils

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

import okhttp3.Request

import rx.Completable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

@TargetApi(16)
class MediaPlayerCaptionsHelper(private val mediaPlayer: MediaPlayer, newsItem: NewsItem, captionsView: TextView) : CaptionsHelper(newsItem, captionsView) {

    /**
     * Every instance writes to this same cache path, so each download overwrites the file left by
     * the one before.
     */
    private val VIDEO_CAPTIONS_FILE = D.I().context.cacheDir.path + "/video_captions.srt"
    private val client = D.I().standardHttpClient
    private val handler = Handler(Looper.getMainLooper())

    override fun onEnableCaptions() {
        // Cues come only from the track chosen in setCaptionTrack; a null cue is ignored.
        mediaPlayer.setOnTimedTextListener { mp, text ->
            text?.let { populateCaption(captionsView, it.text) }
        }
    }

    override fun onDisableCaptions() {
        mediaPlayer.setOnTimedTextListener(null)
    }

    override fun onPrepareCaptions() {
        fetchCaptionsFile()

        // Set listener so that we can notice when MediaPlayer's track list is available
        mediaPlayer.setOnInfoListener { mp, what, extra ->
            NBCLog.d("VideoPlayerHelper", "ONINFO: $what, $extra")
            // Returns true only when it handled a metadata update on Lollipop or later; every
            // other info code returns false.
            when {
                what != MediaPlayer.MEDIA_INFO_METADATA_UPDATE -> false
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    setCaptionTrack(newsItem, mp)
                    true
                }
                else -> false
            }
        }
    }

    private fun fetchCaptionsFile() {
        // Below Jelly Bean nothing is downloaded and captionsAvailable is not touched here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Completable.create { subscriber ->
                val request = Request.Builder()
                        .url(newsItem.captionUrl!!)
                        .build()
                // execute blocks, which is allowed because subscribeOn below runs this body on the
                // IO scheduler.
                val response = client.newCall(request).execute()
                // A failed status closes the response and errors the Completable, which reaches
                // the error action below.
                if (!response.isSuccessful) {
                    response.close()
                    subscriber.onError(IOException("Unexpected response code " + response.code))
                    return@create
                }
                val output = FileOutputStream(VIDEO_CAPTIONS_FILE)
                output.use {
                    val inputStream = BufferedInputStream(response.body?.byteStream())
                    val br = BufferedReader(InputStreamReader(inputStream, IOUtils.UTF8))
                    br.use {
                        var line = br.readLine()
                        // Example: input lines "1", "", "", "text" are written as "1\n\ntext\n".
                        // The first blank line is written, then the inner loop skips the rest and
                        // leaves line at the next non-blank line or null.
                        while (line != null) {
                            val outputLine = line + "\n"
                            output.write(outputLine.toByteArray(IOUtils.UTF8))
                            when {
                                // Collapse consecutive blank lines into the single one already written
                                NBCStringUtils.isBlank(line) -> {
                                    while (line != null && NBCStringUtils.isBlank(line)) {
                                        line = br.readLine()
                                    }
                                }
                                else -> line = br.readLine()
                            }
                        }

                        // Set only after the whole body has been copied without an exception.
                        captionsAvailable = true
                        output.flush()
                        subscriber.onCompleted()
                    }
                }
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action0 {
                try {
                    // If adding the source throws, the catch clears captionsAvailable so that the
                    // no-captions check below can fire.
                    mediaPlayer.addTimedTextSource(VIDEO_CAPTIONS_FILE, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // Before Lollipop the caption track is selected after a delay
                        // instead of on MEDIA_INFO_METADATA_UPDATE.
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                setCaptionTrack(newsItem, mediaPlayer)
                            }
                        }, 1000)
                    }
                } catch (error: Exception) {
                    NBCLog.w("DEBUG", "Failed to load captions", error)
                    captionsAvailable = false
                }

                // If captions are not available and user has CC on, we need to display a
                // "No Captions Available" message on the screen.
                val shouldShowNoCaptionsMessage = !captionsAvailable && prefs.getBoolean(VIDEO_CAPTIONS_PREF, false)
                // The message appears only when captions failed and the user's captions preference
                // is on.
                if (shouldShowNoCaptionsMessage) {
                    showNoCaptionsMessage()
                    captionsView.visibility = View.GONE
                }
            }, Action1<Throwable> { error ->
                NBCLog.w("DEBUG", "Failed to load captions", error)
                // A download error only clears the flag and shows no message to the user.
                captionsAvailable = false
            })
        }
    }

    /**
     * Picks the first timed-text track in the player's list. If reading the track info throws, the
     * error is reported and captionsAvailable keeps its value.
     */
    private fun setCaptionTrack(videoNewsItem: NewsItem, mp: MediaPlayer) {
        var availability = false
        val trackInfoList = try {
            mp.trackInfo
        } catch (ex: IllegalStateException) {
            D.I().crashManager.reportNonfatal(ex, "setCaption:getTrackInfo")
            return
        }
        val captionTrackIndex = trackInfoList.indexOfFirst {
            it.trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
        }
        when {
            captionTrackIndex >= 0 -> {
                try {
                    mp.selectTrack(captionTrackIndex)
                    availability = true
                } catch (ex: IllegalStateException) {
                    D.I().crashManager.reportNonfatal(ex, "setCaption:selectTrack")
                }
            }
            else -> {
                // No timed-text track: records the missing-captions event and hides the captions
                // view.
                eventTracker.trackEventVideoNoCaptions(videoNewsItem.contentSrc)
                captionsView.visibility = View.GONE
            }
        }
        // True only if selectTrack succeeded; a throw or a missing track leaves it false.
        captionsAvailable = availability
    }
}
