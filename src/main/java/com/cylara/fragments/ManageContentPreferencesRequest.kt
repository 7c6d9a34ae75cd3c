package com.cylara.fragments

/**
 * Asks the main screen to open the choice of interests (content preferences).
 */
object ManageContentPreferencesRequest
