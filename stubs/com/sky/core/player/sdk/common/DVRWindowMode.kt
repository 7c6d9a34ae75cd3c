// Stand-in for the core player SDK (not served by Maven Central): how much of a live stream's DVR window may be sought.
package com.sky.core.player.sdk.common

enum class DVRWindowMode { DEFAULT, EXTENDED }
