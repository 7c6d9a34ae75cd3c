package com.cylara.widget

import android.content.Intent
import android.widget.RemoteViewsService
import com.cylara.widget.adapters.NBCWidgetAdapter

/** Hands the headlines widget's list its adapter (one per widget: the intent names the widget id). */
class NBCWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = NBCWidgetAdapter(applicationContext, intent)
}
