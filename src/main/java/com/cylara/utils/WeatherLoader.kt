/*
 * Holds the latest local weather response and provides a LocalItemLoader. Its load step requests
 * weather for LocalNewsManager's current zip code, and its save step stores the result and posts a
 * module-updated event.
 */
package com.cylara.utils

import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.model.api.NoNewDataException
import com.cylara.model.structures.ApiResponse
import com.cylara.model.structures.LocalWeatherResponse
import com.cylara.rx.ReportErrorObserver

import rx.android.schedulers.AndroidSchedulers

/**
 * Local weather data model
 */
class WeatherLoader(
    private val updateTimerPrefKey: String,
    private val updateInterval: Long
) {

    /**
     * Local weather data
     */
    var data: LocalWeatherResponse? = null
        private set

    /**
     * Local weather data loader
     */
    val loader: LocalItemLoader =
        object : LocalItemLoader(updateTimerPrefKey, updateInterval) {

            /**
             * Loads local weather data
             */
            override fun loadDataFromObserver() {
                // Cancels the previous call, so only one weather request is active at a time.
                cancelCall()
                // The response is handled on the main thread. A NoNewDataException result is saved
                // only when no earlier response exists.
                subscription = AppModule.apiManager.loadLocalWeather(LocalNewsManager.zipCode)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        ReportErrorObserver("WeatherManager: loadDataFromObserver", { data ->
                            if (data?.error !is NoNewDataException || response == null) saveResponse(
                                data
                            )
                        })
                    )
                // Passes the subscription to the current listener, if there is one.
                subscription?.let { listener?.onSubscribe(it) }
            }

            override fun saveData(response: ApiResponse?) {
                // A null response clears the stored weather, and the event is posted in either
                // case.
                data = response as LocalWeatherResponse?
                AppModule.eventBus.post(BaseFrontFragment.LocalModuleDataUpdatedEvent())
            }
        }

}
