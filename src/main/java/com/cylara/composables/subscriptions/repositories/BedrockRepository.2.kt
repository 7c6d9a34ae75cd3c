package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.session.UserSession

/**
 * False when the key is missing or its set lacks the value, never null.
 */
fun UserSession.isSubscribed(): Boolean =
    appAccessFeature
        .appAccessSet["SUBS_BRARELIA"]
        ?.contains("subs_brarelia") == true

fun AccountStatus.isRegisteredOrSubscriber(): Boolean =
    this == AccountStatus.REGISTERED || this == AccountStatus.SUBSCRIBER
