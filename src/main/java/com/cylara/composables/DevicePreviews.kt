/*
 * Declares an empty annotation class with no members of its own.
 */
package com.cylara.composables

annotation class DevicePreviews
