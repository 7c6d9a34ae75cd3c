/*
 * Reads an Android raw resource and returns its contents as one string. The name is resolved to a
 * resource id within the app's own package, and the resource is then read line by line. Null is
 * returned when the resource is missing or reading fails.
 */
package com.sky.core.player.addon.common.util

import android.content.Context
import android.content.res.Resources

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

internal class ResourceReaderImpl (deviceContext: DeviceContext) : ResourceReader {

    /**
     * The cast accepts only a DeviceContextImpl; any other DeviceContext makes construction fail
     * with a ClassCastException.
     */
    private var context: Context = (deviceContext as DeviceContextImpl).getContext()

    override fun readFile(name: String, extension: String) : String? {
        try {
            // getIdentifier returns 0 for an unknown name, and openRawResource then throws a
            // NotFoundException, which is caught below so that null is returned.
            val resourceID = context.resources.getIdentifier(name, "raw", context.getPackageName())
            val `is` = context.resources.openRawResource(resourceID)
            val isr = InputStreamReader(`is`)
            val reader = BufferedReader(isr)
            val text = StringBuilder()
            var line: String?

            while (true) {
                // readLine drops line terminators and nothing is inserted between lines, so a file
                // holding "a\nb" is returned as "ab".
                line = reader.readLine()
                if (line != null) { text.append(line) }
                else { break }
            }
            reader.close()
            return text.toString()
        } catch(error : IOException) {
        } catch(error : Resources.NotFoundException) {}

        return null
    }
}
