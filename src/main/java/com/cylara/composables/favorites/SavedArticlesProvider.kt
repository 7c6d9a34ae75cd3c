/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.cylara.composables.favorites

class SavedArticlesProvider
