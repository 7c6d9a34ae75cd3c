package com.cylara.fragments

/**
 * Asks the main screen to open the newsletter subscriptions.
 */
object ManageNewslettersRequest
