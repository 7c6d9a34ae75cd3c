package com.cylara.di

/**
 * Koin qualifiers of the two vertical video session managers: the standard player's and the
 * shorts tab's.
 */
sealed class SessionManagerType {
    object Standard : SessionManagerType()
    object Shorts : SessionManagerType()
}
