/*
 * Builds local news and weather request URLs from a zip code and passes each one, with the
 * response class to decode into, to the inherited getResponse. Each base URL is read from the
 * shared model store's app config on every call, so a config update applies to the next request.
 * When the config has no URL, the string resources read once at construction are used instead.
 */
package com.cylara.model.api

import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.injection.AppModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Config
import com.cylara.model.structures.LocalNewsResponse
import com.cylara.model.structures.LocalWeatherResponse
import rx.Observable

/**
 * Instance of BaseApiManager that is configured with the endpoints for the API calls that this application uses.
 */
class ApiManager(jsonFetcher: JsonFetcher, newsStore: ModelStore, application: NBCApplication) :
    BaseApiManager(jsonFetcher, newsStore, application) {

    /**
     * Read once when the manager is built, and used only when the app config has no local section
     * or no URL for that service.
     */
    private val defaultLocalNewsEndpoint = application.getString(R.string.config_default_local_news_endpoint)
    private val defaultWeatherEndpoint = application.getString(R.string.config_default_weather_endpoint)

    /**
     * Loads local news from the local news API endpoint and returns an observable response of the appropriate type.
     */
    fun loadLocalNews(zipCode: String): Observable<ModelStore.ResponseData<LocalNewsResponse>> {
        // Example: a base of B and the zip 10001 give B/news/10001. The zip is inserted as given,
        // with no checks.
        val newsApiUrl = AppModule.modelStore.appConfig.local?.newsApiUrl ?: defaultLocalNewsEndpoint
        return getResponse("$newsApiUrl/news/$zipCode", LocalNewsResponse::class.java)
    }

    /**
     * Loads local weather from the weather API endpoint and returns an observable response of the appropriate type.
     */
    fun loadLocalWeather(zipCode: String): Observable<ModelStore.ResponseData<LocalWeatherResponse>> {
        // The weather path has an extra e segment that the news path lacks.
        val weatherApiUrl = AppModule.modelStore.appConfig.local?.weatherApiUrl ?: defaultWeatherEndpoint
        return getResponse("$weatherApiUrl/weather/e/$zipCode", LocalWeatherResponse::class.java)
    }

}
