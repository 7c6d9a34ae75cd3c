/*
 * Wraps another NielsenWrapper so that each call is first written to the NativeLogger and then
 * passed on unchanged. The real wrapper comes from a provider that is called lazily, so it is
 * built during the first call made through this class, after that call's log line. Map arguments
 * are formatted by logMetadata: short maps go on one line, and long maps are split one entry per
 * line.
 */
package com.sky.core.player.sdk.addon.nielsen

import com.sky.core.player.addon.common.internal.util.NativeLogger

internal class LoggingNielsenWrapper(
    private val logger: NativeLogger,
    actualWrapperProvider: () -> NielsenWrapper
) : NielsenWrapper {

    /**
     * The provider runs once, on the first forwarded call. Every later call reuses the same
     * instance.
     */
    private val actualWrapper by lazy { actualWrapperProvider() }

    companion object {
        // Maximum joined length for the entries to be logged on a single line;
        // longer ones are logged one entry per line.
        private const val charactersOnLongLine: Int = 60
    }

    // Length of the entries when joined with ", "
    private fun List<String>.getJoinedLength(): Int = sumOf { it.length } + (size - 1).coerceAtLeast(0) * 2

    /**
     * For example, {a=1, b=2} becomes "a = 1" and "b = 2", with a joined length of 5 + 5 + 2 = 12.
     * That is at most 60, so it logs "play(a = 1, b = 2)". The joinToString default separator ", "
     * matches the two characters counted per gap.
     */
    private fun logMetadata(name: String, contentInfo: Map<String, String>) {
        if (contentInfo.isEmpty()) {
            logger.info("$name(<empty map>)")
        } else {
            val lines = contentInfo.map { (key, value) -> "$key = $value" }
            if (lines.getJoinedLength() <= charactersOnLongLine) {
                logger.info(lines.joinToString(prefix = "$name(", postfix = ")"))
            } else {
                logger.info("$name(")
                lines.forEach { logger.info("    $it") }
                logger.info(")")
            }
        }
    }

    override fun end() {
        logger.info("end()")
        actualWrapper.end()
    }

    override fun loadMetadata(metadata: Map<String, String>) {
        logMetadata("loadMetadata", metadata)
        actualWrapper.loadMetadata(metadata)
    }

    override fun play(contentInfo: Map<String, String>) {
        logMetadata("play", contentInfo)
        actualWrapper.play(contentInfo)
    }

    override fun sendID3(tag: String) {
        logger.info("sendID3($tag)")
        actualWrapper.sendID3(tag)
    }

    override fun setPlayheadPosition(playheadPosition: Long) {
        logger.info("setPlayheadPosition($playheadPosition)")
        actualWrapper.setPlayheadPosition(playheadPosition)
    }

    override fun stop() {
        logger.info("stop()")
        actualWrapper.stop()
    }
}
