package com.cylara.fragments.v2

/**
 * Asks the main screen to open the list of saved articles.
 */
object ViewSavedArticles
