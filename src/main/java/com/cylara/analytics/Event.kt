/*
 * Defines the custom events passed to MParticleComponent.trackEvent. Event copies any given
 * attributes into a mutable map. Subclasses then add their own keys in init blocks, which run
 * after the base constructor has built that map. Values may be null; MParticleComponent drops null
 * keys and values when it merges the map over the global attributes. Each subclass fixes its event
 * name and mParticle type: Navigation, Other, or Search.
 */
package com.cylara.analytics

import com.mparticle.MParticle
import com.urbanairship.push.PushMessage

/**
 * An mParticle custom event: its name, type and attributes. [info] is filled by subclasses and
 * sent together with [MParticleGlobalData].
 */
open class Event(
    val name: MParticleEventName,
    val type: MParticle.EventType,
    info: Map<out String?, String?> = emptyMap()
) {
    /**
     * A copy, so writes made in subclass init blocks never touch the caller's map; its types are
     * nullable so that absent values can be stored.
     */
    val info: HashMap<String?, String?> = HashMap(info)
}

/**
 * A null info map gives an event with only the global attributes.
 */
class PageViewEvent(info: Map<String, String>?) :
    Event(MParticleEventName.PAGE_VIEW, MParticle.EventType.Navigation, info.orEmpty())

/**
 * A null etag or lastModified is stored as a null value and so left out when sent.
 */
class ContentLoadedEvent(url: String, etag: String?, lastModified: String?) :
    Event(MParticleEventName.CONTENT_LOADED, MParticle.EventType.Other) {
    init {
        info["url"] = url
        info["etag"] = etag
        info["last_modified"] = lastModified
    }
}

class StoryLoadedEvent(story: String) : Event(MParticleEventName.STORY_LOADED, MParticle.EventType.Other) {
    init {
        info["url"] = story
    }
}

class ErrorEvent(info: Map<String, String>) : Event(MParticleEventName.ERROR, MParticle.EventType.Other, info)

/**
 * Carries no attributes of its own, only the global ones.
 */
class AppLaunchEvent : Event(MParticleEventName.APP_LAUNCH, MParticle.EventType.Other)

class EmailSubscribedEvent(email: String, newsletterId: String) :
    Event(MParticleEventName.EMAIL_SUBSCRIBED, MParticle.EventType.Other) {
    init {
        info["email"] = email
        info["newsletter_id"] = newsletterId
    }
}

class OnboardingSkippedEvent : Event(MParticleEventName.ONBOARDING_SKIPPED, MParticle.EventType.Navigation)

class LocationOffEvent : Event(MParticleEventName.LOCATION_OFF, MParticle.EventType.Other)

/**
 * Writes the same LOCATION key as SelectZipCodeEvent; the two differ only by event name.
 */
class SelectLocationEvent(pageLocation: String) : Event(MParticleEventName.SELECT_LOCATION, MParticle.EventType.Other) {
    init {
        info[MParticleKey.LOCATION.value] = pageLocation
    }
}

class SelectZipCodeEvent(pageLocation: String) : Event(MParticleEventName.SELECT_ZIPCODE, MParticle.EventType.Other) {
    init {
        info[MParticleKey.LOCATION.value] = pageLocation
    }
}

/**
 * Sent under CLICK_TRACKING with the caller's map as is, null values included.
 */
class NBCProfileEvent(info: Map<String, String?>) : Event(MParticleEventName.CLICK_TRACKING, MParticle.EventType.Other, info)

/**
 * The caller picks the event name; the type is always Search.
 */
class SearchTextEvent(name: MParticleEventName, searchTerm: String) : Event(name, MParticle.EventType.Search) {
    init {
        info[MParticleKey.SEARCH_TERM.value] = searchTerm
    }
}

class NotificationEnabledEvent(enabled: Boolean) :
    Event(MParticleEventName.NOTIFICATION_SETTINGS_CHANGED, MParticle.EventType.Other) {
    init {
        // Stored as "true" or "false".
        info[MParticleKey.NOTIFICATIONS_ENABLED.value] = enabled.toString()
    }
}

class ExitLinkEvent(url: String) : Event(MParticleEventName.EXIT_LINK, MParticle.EventType.Navigation) {
    init {
        info["url"] = url
    }
}

class NotificationReceivedEvent(message: PushMessage, backgroundNotificationPosted: Boolean) :
    Event(MParticleEventName.NOTIFICATION_RECEIVED, MParticle.EventType.Other) {
    init {
        info["title"] = message.title
        info["alert"] = message.alert
        // Bundle.getString gives null for a missing extra, so an absent url or link is left out
        // when sent.
        info["url"] = message.pushBundle.getString("url")
        info["link"] = message.pushBundle.getString("link")
        // Stored as "true" or "false".
        info["background"] = backgroundNotificationPosted.toString()
    }
}

class NotificationOpenedEvent(message: PushMessage, buttonId: String?) :
    Event(MParticleEventName.NOTIFICATION_OPENED, MParticle.EventType.Navigation) {
    init {
        info["title"] = message.title
        info["alert"] = message.alert
        info["url"] = message.pushBundle.getString("url")
        info["link"] = message.pushBundle.getString("link")
        // A null buttonId is stored as null and left out when sent.
        info["button_id"] = buttonId
    }
}
