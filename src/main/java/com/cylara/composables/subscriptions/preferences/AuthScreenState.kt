package com.cylara.composables.subscriptions.preferences

/** What the profile preference offers: sign-in entries, or profile management once signed in. */
enum class AuthScreenState {
    SIGNED_OUT, SIGNED_IN_NOT_SUBSCRIBED, SIGNED_IN_SUBSCRIBED
}
