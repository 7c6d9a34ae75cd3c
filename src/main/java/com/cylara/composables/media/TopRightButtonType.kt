package com.cylara.composables.media

import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule

/**
 * The vertical player's top-right button: Settings runs onClick, Close tells the view model and
 * then runs onClick. SEARCH is the shorts tab's settings button (opens the profile/settings tab),
 * CLOSE the playlist screen's, whose closing the screen handles through the view model's Close
 * event.
 */
sealed class TopRightButtonType(val onClick: () -> Unit) {
    class Settings(onClick: () -> Unit) : TopRightButtonType(onClick)
    class Close(onClick: () -> Unit) : TopRightButtonType(onClick)

    companion object {
        val SEARCH: TopRightButtonType = Settings { AppModule.eventBus.post(MainActivity.RouteToSettingsEvent()) }
        val CLOSE: TopRightButtonType = Close {}
    }
}
