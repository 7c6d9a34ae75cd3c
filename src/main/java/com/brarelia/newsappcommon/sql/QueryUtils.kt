/*
 * Trims text, keeps only letters, digits, quotes, spaces and underscores, then doubles single
 * quotes.
 */
package com.brarelia.newsappcommon.sql

fun sanitizeQueryForDB(queryString: String): String {
    val newQuery: String = queryString.trim()
    val removedSpecial: String = newQuery.replace("[^a-zA-Z0-9'\" _]".toRegex(), "")
    return removedSpecial.replace("'".toRegex(), "''")
}
