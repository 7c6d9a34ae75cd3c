/*
 * Reads a named resource file as text, or gives null.
 */
package com.sky.core.player.addon.common.util

public interface ResourceReader {

    public fun readFile(name: String, extension: String): String?
}
