/*
 * Wraps a LocalItemLoader that requests local news for the zip code held by LocalNewsManager. Each
 * saved response is unpacked into the local section module and the fast channel string, and
 * LocalModuleDataUpdatedEvent is posted on the app event bus after every save.
 */
package com.cylara.localnews

import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.model.api.NoNewDataException
import com.cylara.model.modules.LocalSectionModule
import com.cylara.model.structures.ApiResponse
import com.cylara.model.structures.LocalNewsResponse
import com.cylara.rx.ReportErrorObserver
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import rx.android.schedulers.AndroidSchedulers

class LocalNewsLoader constructor(private val updateTimerPrefKey: String, private val updateInterval: Int) :
        KoinComponent {

    var data: LocalSectionModule? = null
        private set
    val localNewsManager: LocalNewsManager by inject()

    var localFastChannel: String? = null
        private set

    val loader: LocalItemLoader = object : LocalItemLoader(updateTimerPrefKey, updateInterval) {
        override fun saveData(response: ApiResponse?) {
            val localRes: LocalNewsResponse? = response as? LocalNewsResponse
            // Without a local section module the data becomes null; the event is posted either way
            data = localRes?.data?.firstOrNull { it is LocalSectionModule } as? LocalSectionModule
            localFastChannel = localRes?.fastChannel
            AppModule.eventBus.post(BaseFrontFragment.LocalModuleDataUpdatedEvent())
        }

        override fun loadDataFromObserver() {
            // Any earlier request is ended first, so only one subscription is live and an older
            // result cannot arrive after a newer request. A null zip code is sent as an empty
            // string, and results are observed on the main thread.
            cancelCall()
            subscription = AppModule.apiManager.loadLocalNews(localNewsManager.zipCode.orEmpty())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver("LocalNewsLoader: loadDataFromObserver") {
                    // On NoNewDataException the result is saved only while no response exists yet;
                    // every other result that reaches this callback is saved.
                    if(it?.error is NoNewDataException) {
                        if (response == null){
                            saveResponse(it) //the first response is always saved
                        } //else the existing data stays
                    } else {
                        saveResponse(it)
                    }
                })

            subscription?.let {
                listener?.onSubscribe(it)
            }
        }

        // Only the fast channel is cleared here; data keeps its value until the next saveData.
        override fun invalidateData() {
            super.invalidateData()
            localFastChannel = null
        }
    }
}
