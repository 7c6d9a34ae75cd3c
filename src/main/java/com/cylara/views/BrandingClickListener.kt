package com.cylara.views

import android.view.View
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.model.structures.BrandingData

/**
 * Opens what a branded header links to: the front of its navigation path, else its url.
 */
class BrandingClickListener(private val data: BrandingData?) : View.OnClickListener {
    override fun onClick(v: View?) {
        val navigation = data?.navigation ?: return
        when {
            !navigation.path.isNullOrEmpty() -> AppModule.eventBus.post(MainActivity.RouteFrontEvent(navigation.path))
            !navigation.url.isNullOrEmpty() -> AppModule.eventBus.post(MainActivity.LoadItemByUrl(navigation.url))
        }
    }
}
