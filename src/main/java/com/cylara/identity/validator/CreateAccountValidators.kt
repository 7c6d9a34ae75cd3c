/*
 * Checks create-account input: a name must be 1 to 50 characters with no digits or listed
 * punctuation, and a zip code must be exactly five digits.
 */
package com.cylara.identity.validator

private val INVALID_CHARACTERS = "1234567890!@#$%^&*()-=[]{};:'\",<.>/?`~".toCharArray()
private val NUMBERS = "1234567890".toCharArray()

fun String.isValidName(): Boolean {
    var hasInvalidCharacter = false

    for (invalidChar in INVALID_CHARACTERS) {
        if (contains(invalidChar)) {
            hasInvalidCharacter = true
            break
        }
    }

    // Letters and spaces pass, so "Anne Marie" is valid while "Anne-Marie" fails on the hyphen.
    return (length in 1..50) && !hasInvalidCharacter
}

fun String.isValidZipCode(): Boolean {
    val isDigits = toCharArray().all { char ->
        NUMBERS.contains(char)
    }

    // An empty string passes the digit check, since all is true on empty, but fails here.
    val isFiveDigits = (length == 5)
    return isDigits && isFiveDigits
}
