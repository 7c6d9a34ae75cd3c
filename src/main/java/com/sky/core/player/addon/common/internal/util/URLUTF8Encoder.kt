/*
 * Percent-encodes text for URLs and joins maps into query strings. encodeString walks the UTF-8
 * bytes, keeps ASCII letters, digits and - . _ ~ unchanged, and escapes everything else; the other
 * two methods build key=value pairs on top of it.
 */
package com.sky.core.player.addon.common.internal.util

import com.sky.core.player.addon.common.internal.util.extensions.forEach
import com.sky.core.player.addon.common.internal.util.extensions.percentEncode
import io.ktor.utils.io.charsets.encode

public class URLUTF8Encoder : URLEncoder {

    private val urlAlphabet: List<Byte> = (('a'..'z') + ('A'..'Z') + ('0'..'9')).map { it.code.toByte() }
    private val oauthSymbols: List<Byte> = listOf('-', '.', '_', '~').map { it.code.toByte() }

    public fun encodeQueryParams(value: Pair<String, String>): String {
        return encodeString(value.first) + "=" + encodeString(value.second)
    }

    public override fun encodeString(value: String): String {
        val builder = StringBuilder()

        val encoder = Charsets.UTF_8.newEncoder()

        // Works on bytes, not characters, so a non-ASCII character yields one escape per UTF-8
        // byte; for example, "é" becomes two escapes.
        encoder.encode(value).forEach { b ->
            if (b == 0x20.toByte()) {
                // A space always becomes %20, never +.
                builder.append("%20")
            } else if (urlAlphabet.contains(b) || oauthSymbols.contains(b)) {
                builder.append((b.toInt().toChar()))
            } else {
                builder.append(b.percentEncode())
            }
        }

        return builder.toString()
    }

    public override fun mapToEncodeString(map: Map<String, String>, preEncodedKeys: Array<String>): String {
        return map.toList().joinToString("&") {
            // For listed keys, both the key and its value are written verbatim, so text that is
            // already encoded is not escaped twice.
            if (preEncodedKeys.contains(it.first)) {
                "${it.first}=${it.second}"
            } else {
                encodeQueryParams(it)
            }
        }
    }

}
