/*
 * Empty singleton; it declares no tag strings or functions.
 */
package com.cylara.composables

object VerifyEmailTestTags
