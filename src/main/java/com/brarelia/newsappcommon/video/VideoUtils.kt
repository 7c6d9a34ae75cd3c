/*
 * Small video helpers: an HLS check on a Uri's file name, a news item lookup delivered on the main
 * thread, and a request for music-stream audio focus.
 */
package com.brarelia.newsappcommon.video

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.api.ApiManager
import com.brarelia.newsappcommon.model.storables.NewsItem
import kotlin.text.Regex
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

private val apiManager: ApiManager = D.I().apiManager
private val m3uPattern = Regex(".*\\.m3u8?$")

/**
 * True when the last path segment ends in .m3u or .m3u8; a Uri with no path segment throws on the
 * !! call.
 */
val Uri.isHlsStream: Boolean
    get() = m3uPattern.matches(lastPathSegment!!)

fun getHighResVideoNewsItem(videoId: String): Observable<NewsItem?> {
    return apiManager
            .getNewsItem(videoId, "firetv")
            .observeOn(AndroidSchedulers.mainThread())
}

fun requestAudioFocus(context: Context) {
    val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
}
