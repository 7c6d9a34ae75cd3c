package com.cylara.adapters.component

import android.view.View
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem

/**
 * Opens the related item tapped; does nothing without one.
 */
class RelatedContentClickListener(private val item: ContentItem?) : View.OnClickListener {
    override fun onClick(v: View?) {
        item?.let { AppModule.eventBus.post(MainActivity.RouteContentItemEvent(it)) }
    }
}
