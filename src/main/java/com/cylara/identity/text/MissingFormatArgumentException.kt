/*
 * Throwable naming a format specifier that had no matching argument.
 */
package com.cylara.identity.text

class MissingFormatArgumentException(format: String) :
    Throwable("Format specifier '$format'")
