package com.cylara.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.cylara.R
import com.cylara.utils.ActivityStarter

/**
 * The home-screen headlines widget: the section's heading over a list of its stories, which
 * NBCWidgetAdapter fills (through NBCWidgetService) and whose heading it reports back with the
 * section action. A tapped row opens the main screen: the row's fill-in link goes over the
 * template intent.
 */
class NBCWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { update(context, appWidgetManager, it, null) }
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == context.getString(R.string.section_action)) {
            update(context, AppWidgetManager.getInstance(context), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0),
                intent.getStringExtra(context.getString(R.string.section_heading)))
        }
    }

    private fun update(context: Context, appWidgetManager: AppWidgetManager, id: Int, heading: String?) {
        val views = RemoteViews(context.packageName, R.layout.widget_layout)
        // the adapter reads the widget id (its section key); the data URI keeps two widgets' adapters apart
        val adapter = Intent(context, NBCWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        adapter.data = Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME))
        views.setRemoteAdapter(R.id.list_view, adapter)
        views.setPendingIntentTemplate(R.id.list_view, PendingIntent.getActivity(context, id,
            ActivityStarter.getMainActivityIntent(context), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))
        heading?.let { views.setTextViewText(R.id.sectionHead, it) }
        appWidgetManager.updateAppWidget(id, views)
    }
}
