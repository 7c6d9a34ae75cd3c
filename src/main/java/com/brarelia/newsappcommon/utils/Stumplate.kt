/*
 * Replaces each {{key}} in a string with its mapped value and throws MissingDataException for an
 * unknown key.
 */
package com.brarelia.newsappcommon.utils

import java.util.regex.Matcher
import java.util.regex.Pattern

private val pattern: Pattern = Pattern.compile("\\{\\{(.+?)\\}\\}")

fun String.stumplate(vals: Map<String, String>) : String {
    val m = pattern.matcher(this)
    val sb = StringBuffer()
    while (m.find()) {
        val key = m.group(1)
        val sub = vals[key] ?: throw MissingDataException("No substituion for $key")
        // quoteReplacement keeps any $ and \ in values literal.
        m.appendReplacement(sb, Matcher.quoteReplacement(sub))
    }
    m.appendTail(sb)
    return sb.toString()
}
