// Stand-in for the core player SDK (not served by Maven Central): the kinds of asset and the playout data an OVP integration answers with.
package com.sky.core.player.sdk.common.ovp

enum class PlaybackType { Linear, SingleLiveEvent, VOD, Clip, FullEventReplay, Preview }

open class PlayoutResponse(
    val original: OVP.Session.Original,
    val protection: OVP.Protection?,
    val asset: OVP.Asset,
    val thirdParty: OVP.ThirdParty?,
    val videoId: String?,
    val nielsenAssetId: OVP.NielsenTrackingType
)

class LivePlayoutResponse(original: OVP.Session.Original, protection: OVP.Protection, asset: OVP.Asset, thirdParty: OVP.ThirdParty, videoId: String, nielsenAssetId: OVP.NielsenTrackingType) :
    PlayoutResponse(original, protection, asset, thirdParty, videoId, nielsenAssetId)

class SingleLiveEventPlayoutResponse(original: OVP.Session.Original, protection: OVP.Protection, asset: OVP.Asset, thirdParty: OVP.ThirdParty, videoId: String?, nielsenAssetId: OVP.NielsenTrackingType) :
    PlayoutResponse(original, protection, asset, thirdParty, videoId, nielsenAssetId)

class VodPlayoutResponse(original: OVP.Session.Original, protection: OVP.Protection, asset: OVP.Asset, thirdParty: OVP.ThirdParty, videoId: String, nielsenAssetId: OVP.NielsenTrackingType) :
    PlayoutResponse(original, protection, asset, thirdParty, videoId, nielsenAssetId)

class FullEventReplayPlayoutResponse(original: OVP.Session.Original, protection: OVP.Protection, asset: OVP.Asset, thirdParty: OVP.ThirdParty, nielsenAssetId: OVP.NielsenTrackingType) :
    PlayoutResponse(original, protection, asset, thirdParty, null, nielsenAssetId)

class PreviewPlayoutResponse(original: OVP.Session.Original, asset: OVP.Asset, nielsenAssetId: OVP.NielsenTrackingType) :
    PlayoutResponse(original, null, asset, null, null, nielsenAssetId)
