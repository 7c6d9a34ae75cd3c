/*
 * Builds a navigation-type analytics event for a short-form video. It copies the video's own
 * mparticle attributes into info first, then adds the initiation, screen mode, playlist start
 * index, player name and a fixed asset status, so these later keys replace any copied ones with
 * the same names.
 */
package com.cylara.analytics

import com.mparticle.MParticle
import com.cylara.model.structures.VideoInfo

public class VideoEvent  constructor(
    name: MParticleEventName,
    videoInfo: VideoInfo.ShortForm,
    videoScreen: MediaScreen,
    playerName: String
) : Event(
    name,
    MParticle.EventType.Navigation
) {

    init {
        info.putAll(videoInfo.mparticle)

        // The initiation key is written only when initiate is non-null; otherwise it stays absent.
        videoInfo.initiate?.let {
            info[MParticleKey.VIDEO_INITIATION.value] = when (it) {
                VideoInitiate.AUTO -> MParticleVideoInitiation.AUTO.value
                VideoInitiate.CONTINUOUS -> MParticleVideoInitiation.CONTINUOUS.value
                VideoInitiate.MANUAL -> MParticleVideoInitiation.MANUAL.value
            }
        }

        info[MParticleKey.VIDEO_ASSET_STATUS.value] = "Unrestricted"
        info[MParticleKey.VIDEO_SCREEN_MODE.value] = videoScreen.value

        info[MParticleKey.VIDEO_INDEX_START.value] = videoInfo.playlistPosition.toString()
        info[MParticleKey.VIDEO_PLAYER_NAME.value] = playerName
    }
}
