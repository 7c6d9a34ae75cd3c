/*
 * Decodes standard Base64 text by building one bit string and turning each full 8-bit group into
 * one char.
 */
package com.cylara.identity.android

internal object Base64Helper {
    private val conversionMap = buildList {
        for (c in 'A'..'Z') add(c)
        for (c in 'a'..'z') add(c)
        for (c in '0'..'9') add(c)
        add('+')
        add('/')
    }

    /**
     * Padding is stripped first, and any character outside the table yields null instead of an
     * exception.
     */
    fun decode(base64String: String): String? {
        return try {
            decodeBase64ToAscii(removePadding(base64String))
        } catch (e: Exception) {
            null
        }
    }

    private fun decodeBase64ToAscii(base64String: String): String {
        val binaryString = base64String.map { base64CharToBinary(it) }.joinToString("")
        // Leftover bits shorter than 8, such as the 4 bits after two data characters, are
        // discarded.
        return binaryString.chunked(8).mapNotNull { binaryChunk ->
            if (binaryChunk.length == 8) binaryToAsciiChar(binaryChunk) else null
        }.joinToString("")
    }

    private fun base64CharToBinary(c: Char): String {
        val index = conversionMap.indexOf(c)
        if (index == -1) throw Base64Exception()
        return index.toBinary()
    }

    private fun binaryToAsciiChar(binaryString: String): Char {
        // toInt reads the bits as a decimal number, and toDecimal reads those digits as base 2:
        // "01000001" gives 1000001, then 65, then 'A'.
        return binaryString.toInt().toDecimal().toChar()
    }

    private fun removePadding(str: String): String {
        return str.reversed().dropWhile { it == '=' }.reversed()
    }
}
