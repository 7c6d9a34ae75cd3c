package com.cylara.fragments

/**
 * Asks the main screen to open the profile editor (name, e-mail, password, account deletion).
 */
object ManageProfileRequest
