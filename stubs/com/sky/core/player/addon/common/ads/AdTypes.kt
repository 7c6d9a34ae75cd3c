// Stand-in for the player core's ad enums and origin (not served by Maven Central): the values the add-ons use.
package com.sky.core.player.addon.common.ads

enum class AdPositionType { PreRoll, MidRoll, PostRoll }

enum class AdStatus { Unwatched }

enum class AdPlayerType { Main }

enum class AdStreamType { InStream }

enum class AdType { SSAI }

enum class AdSource { VelnoDex }

data class AdOrigin(val errorType: AdType, val adSource: AdSource)
