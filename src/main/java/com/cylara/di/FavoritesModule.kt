/*
 * Declares FavoritesModule as an empty singleton object with no members.
 */
package com.cylara.di

object FavoritesModule
