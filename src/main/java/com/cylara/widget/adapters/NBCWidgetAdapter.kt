/*
 * Fills a home-screen widget's list with the rows of the first section module on a front page.
 * onDataSetChanged fetches data with blocking calls. It reads this widget's front ID from
 * SharedPreferences, and if none is stored it takes the first discover page's ID and saves it. It
 * then stores the section's header and items in heading and content, and broadcasts the heading to
 * NBCWidgetProvider. getCount, getViewAt and setUpView read that shared content, so rows reflect
 * the most recent onDataSetChanged call.
 */
package com.cylara.widget.adapters

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.RemoteViewsService.RemoteViewsFactory

import com.bumptech.glide.Glide
import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.IgnoredException
import com.cylara.instrumentation.NBCLog
import com.cylara.model.api.ApiManager
import com.cylara.model.modules.SectionModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.DiscoverResponse
import com.cylara.model.structures.FrontResponse
import com.cylara.model.structures.getAccessibilityType
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.DateUtils
import com.cylara.widget.NBCWidgetProvider

import java.util.ArrayList
import java.util.concurrent.ExecutionException

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NBCWidgetAdapter (
    private var context: Context?,
    private var intent: Intent?
) : RemoteViewsFactory, KoinComponent {

    private val nbcApplication: NBCApplication by inject()
    private val apiManager: ApiManager = AppModule.apiManager
    private var content: ArrayList<ContentItem>? = ArrayList()
    private var heading: String? = ""

    private val sharedPreferences: SharedPreferences by inject()
    private val crashManager: CrashManager by inject()

    override fun onCreate() {
    }

    override fun onDataSetChanged() {
        NBCLog.d("Widget", "onDataSetChanged")
        // If getFront yields null, a fresh discover ID is fetched, saved over this widget's stored
        // key, and its front is loaded instead.
        val response = getFront() ?: apiManager.loadFrontBlocking(loadFirstDiscover(context?.getString(R.string.current_ID) + intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0).toString())).last()
        // Only the first SectionModule is used. If there is none, heading and content become null
        // and getCount returns 0.
        val data = ((response?.response as FrontResponse?)?.data)?.firstOrNull { it is SectionModule } as SectionModule?

        heading = data?.header
        // This is a safe cast: items of another list type leave content null, which also makes the
        // count 0.
        content = data?.items as? ArrayList<ContentItem>

        with(Intent(context, NBCWidgetProvider::class.java)) {
            this.action = context?.getString(R.string.section_action)
            // The widget ID falls back to 0 when the intent lacks the extra, matching the key
            // built in getFront.
            intent?.let {
                this.putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    it.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
                )
            }
            this.putExtra(context?.getString(R.string.section_heading), heading)
            context?.sendBroadcast(this)
        }
    }

    /**
     * The preference key is the current_ID string followed by the widget ID, so each widget
     * instance keeps its own front ID.
     */
    private fun getFront(): ModelStore.ResponseData<FrontResponse>? {
        val currentPrefKey = context?.getString(R.string.current_ID) + intent?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            0
        ).toString()
        var currentKey = sharedPreferences.getString(
            currentPrefKey,
            context?.getString(R.string.no_ID)
        )
        // The no_ID default means nothing has been stored for this widget yet, so a discover ID is
        // chosen and persisted.
        if (currentKey == (context?.getString(R.string.no_ID))) {
            currentKey = loadFirstDiscover(currentPrefKey)
        }
        return apiManager.loadFrontBlocking(currentKey).last()
    }

    /**
     * Takes the first discover entry's ID and saves it under prefString with apply(), which writes
     * to disk asynchronously, then returns it for immediate use.
     */
    private fun loadFirstDiscover(prefString: String?): String? {
        val data = apiManager.loadDiscoverPageBlocking().last()
        val id = (data?.response as DiscoverResponse?)?.data?.get(0)?.id
        sharedPreferences.edit().putString(prefString, id).apply()
        return id
    }

    override fun onDestroy() {
    }

    /**
     * There are two row layouts: widget_big_row at position 0 and widget_small_row everywhere
     * else.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * IDs are just positions, consistent with hasStableIds returning false.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewAt(position: Int): RemoteViews? {
        // Positions at or beyond getCount get the loading layout instead of a row.
        if (position < count) {
            val rowResId =
                if (position == 0) R.layout.widget_big_row else R.layout.widget_small_row
            val rv = RemoteViews(context?.packageName, rowResId)
            if (content?.size == 0) return rv

            if (position == 0) {
                setUpView(rv, position, true)
                return rv
            } else {
                setUpView(rv, position, false)
                return rv
            }
        } else return loadingView
    }

    private fun setUpView(rv: RemoteViews, position: Int, lede: Boolean) {
        val currentItem = content?.get(position)
        rv.setTextViewText(
            R.id.header,
            currentItem?.headline
        )
        rv.setContentDescription(
            R.id.header,
            (currentItem?.getAccessibilityType() ?: "")
                    + (currentItem?.headline ?: "")
        )
        rv.setTextViewText(
            R.id.date, DateUtils.getRelativeDateString(currentItem?.published, currentItem?.isUpdated)
        )
        // Lede rows request a 1000x500 image with a 2x1 crop; other rows request 500x500 with a
        // 1x1 crop, so the image size matches the crop ratio.
        val widthHeight = if (lede) 1000 else 500
        if (currentItem?.tease == null) {
            rv.setImageViewBitmap(
                R.id.image_tease, BitmapFactory.decodeResource(
                    context?.resources, R.drawable.fallback_image
                )
            )
        } else {
            val url = currentItem.getImageUrl(lede)
            val crop =
                if (lede) CloudinaryDataModel.CloudinaryCrop.APPS_2X1 else CloudinaryDataModel.CloudinaryCrop.APPS_1X1
            val croppedUrl = ImageDataModel(url).buildUrl(
                widthHeight,
                500,
                AIMSDataModel.AIMSMode.SMART_T_CROP,
                crop
            )
            // Glide's get() blocks the calling thread until the bitmap is ready. On failure the
            // row keeps the layout's own image and the error is reported. An ExecutionException is
            // wrapped as IgnoredException first.
            try {
                val bmp = Glide.with(context ?: nbcApplication)
                    .asBitmap()
                    .load(croppedUrl)
                    .submit(widthHeight, 500)
                    .get()
                rv.setImageViewBitmap(R.id.image_tease, bmp)
            } catch (ex: Exception) {
                val ignoredEx =  if(ex is ExecutionException) IgnoredException(ex) else ex
                crashManager.reportNonfatal(ignoredEx, "RemoteViewsCoverAdapter:setImage")
            }
        }

        // The fill-in intent's extras are merged by RemoteViews into the list's pending-intent
        // template when the row is tapped. The id extra is the deep-link scheme plus "item/" plus
        // the item ID.
        val extras = Bundle()
        val fillInIntent = Intent()
        val scheme  = context?.getString(R.string.deep_link_scheme)

        NBCLog.d("Widget", scheme + "item/" + currentItem?.id)
        extras.putString(
            "id",
            scheme + "item/" + currentItem?.id
        )
        fillInIntent.putExtras(extras)
        rv.setOnClickFillInIntent(R.id.widget_row, fillInIntent)
    }

    override fun getCount(): Int {
        // A null content list counts as empty.
        return content?.size ?: 0
    }

    override fun getLoadingView(): RemoteViews? {
        return RemoteViews(context?.packageName, R.layout.widget_loading)
    }


}
