/*
 * Owns one weather loader and one local news loader, each with an interval taken from the app
 * config, and drives both from the local module's state. SHOW starts or refreshes them with a
 * listener, and any other state stops them. The getters read each loader's latest parsed data and
 * whether a response has arrived.
 */
package com.cylara.localnews

import com.cylara.model.modules.LocalSectionModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.LocalWeatherResponse
import com.cylara.utils.getUpdateInterval
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * This class will interact with the data model/store separately from the local news manager.
 */
class LocalNewsDataHandler : KoinComponent {

    private val modelStore: ModelStore by inject()

    /**
     * These values sit above the loaders because property initializers run in declaration order
     * and the loaders read them when they are built.
     */
    private val WEATHER_UPDATE_TIMER_PREF_KEY = "weathersLastUpdateTime"
    private val DEFAULT_WEATHER_UPDATE_MINUTES = 10
    /**
     * Read once when the handler is built, so ModelStore must already be resolvable; null when the
     * config has no local section or no value, and getUpdateInterval is also given the default.
     */
    private val configWeatherUpdateMinutes: Int? = modelStore.appConfig.local?.weatherUpdateMinutes

    private val NEWS_UPDATE_TIMER_PREF_KEY = "localNewsLastUpdateTime"
    private val DEFAULT_NEWS_UPDATE_MINUTES = 10
    private val configNewsUpdateMinutes: Int? = modelStore.appConfig.local?.newsUpdateMinutes

    private val weatherLoader: WeatherLoader =
        WeatherLoader(WEATHER_UPDATE_TIMER_PREF_KEY, getUpdateInterval(configWeatherUpdateMinutes, DEFAULT_WEATHER_UPDATE_MINUTES))
    private val newsLoader: LocalNewsLoader =
        LocalNewsLoader(NEWS_UPDATE_TIMER_PREF_KEY, getUpdateInterval(configNewsUpdateMinutes, DEFAULT_NEWS_UPDATE_MINUTES))

    fun updateData(moduleState: LocalNewsManager.ModuleState, listener: LocalItemLoaderListener) {
        if (moduleState == LocalNewsManager.ModuleState.SHOW) {
            weatherLoader.loader.updateData(listener)
            newsLoader.loader.updateData(listener)
        } else {
            stopUpdates()
        }
    }

    fun refreshWeatherData() {
        // No listener is passed, so this loads only while the weather loader still holds one from
        // updateData; after stopUpdates it does nothing.
        weatherLoader.loader.updateData()
    }

    fun stopUpdates() {
        newsLoader.loader.stopUpdates()
        weatherLoader.loader.stopUpdates()
    }

    fun getWeather(): LocalWeatherResponse? {
        return weatherLoader.data
    }

    fun getNews(): LocalSectionModule? {
        return newsLoader.data
    }

    fun getLocalFastChannel(): String? {
        return newsLoader.localFastChannel
    }

    fun getNewsReceived(): Boolean {
        return newsLoader.loader.responseReceived
    }

    fun getWeatherReceived(): Boolean {
        return weatherLoader.loader.responseReceived
    }

    fun invalidateData() {
        newsLoader.loader.invalidateData()
        weatherLoader.loader.invalidateData()
    }

    fun getAffiliateName(): String? {
        // Keeps the id's text after its last slash, so "a/b/xyz" gives "xyz"; an id with no slash
        // is returned whole.
        return newsLoader.data?.id?.substringAfterLast("/")
    }
}
