// Stand-in for the core player SDK (not served by Maven Central): what the device can play in a session.
package com.sky.core.player.sdk.util

class Capabilities
