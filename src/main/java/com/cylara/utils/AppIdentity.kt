/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.cylara.utils

object AppIdentity
