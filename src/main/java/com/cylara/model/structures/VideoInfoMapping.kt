/*
 * Builds the player's VideoInfo from content items: a clip (ShortForm) from a Video, a continuous
 * stream (Linear) from a LiveVideo.
 */
package com.cylara.model.structures

import com.cylara.analytics.VideoExperience

/**
 * Copies a Video into the player's clip description, with siteSection as the Freewheel section and
 * playlistPosition as the clip's place in its list. Each missing tracking map becomes an empty
 * map, and a null id becomes the empty string; other absent fields pass through as null.
 */
fun Video.toShortForm(siteSection: String?, playlistPosition: Int, experience: VideoExperience? = null) =
    VideoInfo.ShortForm(
        freewheelSection = siteSection,
        playlistPosition = playlistPosition,
        experience = experience,
        adobeMap = tracking?.adobe ?: emptyMap(),
        nielsen = tracking?.nielsen ?: HashMap(),
        comscore = tracking?.comscore ?: HashMap(),
        mparticle = tracking?.mparticle ?: HashMap(),
        id = id ?: "",
        title = headline,
        externalId = mpxID,
        videoDuration = duration,
        isLive = isLive(),
        fileName = freeWheel?.fileName,
        contentSrc = videoUrl,
        thumbnail = tease,
        srtUrl = captionLinks?.srt,
        vttUrl = captionLinks?.webvtt,
        url = url,
        summary = summary,
        targetingMap = freeWheel?.target ?: emptyMap(),
        pubDate = published,
        disableAds = disableAds
    )

/**
 * Copies a LiveVideo into a continuous stream description. Unlike toShortForm, the id passes
 * through even when null; missing tracking maps again become empty maps.
 */
fun LiveVideo.toLinear() = VideoInfo.Linear(
    id = id,
    adobeMap = tracking?.adobe ?: emptyMap(),
    nielsen = tracking?.nielsen ?: HashMap(),
    comscore = tracking?.comscore ?: HashMap(),
    mparticle = tracking?.mparticle ?: HashMap(),
    title = headline,
    pubDate = published,
    serviceKey = serviceKey,
    url = url,
    isAuth = isAuth
)
