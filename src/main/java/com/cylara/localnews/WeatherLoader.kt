/*
 * Loads local weather for the manager's current zipcode through an anonymous LocalItemLoader and
 * keeps the latest result in data. loadDataFromObserver subscribes to the weather API and observes
 * results on the main thread. saveData stores the response and posts a
 * LocalModuleDataUpdatedEvent.
 */
package com.cylara.localnews

import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.model.api.NoNewDataException
import com.cylara.model.structures.ApiResponse
import com.cylara.model.structures.LocalWeatherResponse
import com.cylara.rx.ReportErrorObserver
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import rx.android.schedulers.AndroidSchedulers

/**
 * Manages loading and caching local weather data.
 */
class WeatherLoader(
    private val updateTimerPrefKey: String,
    private val updateInterval: Int,
) : KoinComponent {

    /**
     * Only the loader's saveData writes this, so outside code can read the cached weather but not
     * replace it.
     */
    var data: LocalWeatherResponse? = null
        private set

    val localNewsManager: LocalNewsManager by inject()

    val loader: LocalItemLoader = object: LocalItemLoader(updateTimerPrefKey, updateInterval) {
        override fun saveData(response: ApiResponse?) {
            // A null response casts to null and clears the cached weather.
            this@WeatherLoader.data = response as LocalWeatherResponse?
            AppModule.eventBus.post(BaseFrontFragment.LocalModuleDataUpdatedEvent())
        }

        override fun loadDataFromObserver() {
            cancelCall()

            // A null zipcode is requested as an empty string.
            subscription = AppModule.apiManager.loadLocalWeather(localNewsManager.zipCode.orEmpty())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver("WeatherManager: loadDataFromObserver") { responseData ->
                    if (responseData?.error is NoNewDataException) {
                        // A NoNewDataException result is saved only while the loader's response is
                        // null, so it never replaces data already held.
                        if (response == null) {
                            saveResponse(responseData)
                        }
                    } else {
                        saveResponse(responseData)
                    }
                })

            (subscription)?.let {
                (listener)?.onSubscribe(it)
            }
        }
    }

}
