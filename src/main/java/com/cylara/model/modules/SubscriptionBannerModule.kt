package com.cylara.model.modules

/**
 * The subscribe banner, added by the app to pages for users not subscribed.
 */
class SubscriptionBannerModule : Module()
