package com.brarelia.newsappcommon.image

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.Menu
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.bumptech.glide.Glide
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/** Tints every item icon of the menu with the colour; items without an icon are skipped. */
fun tintMenuIcons(menu: Menu, color: Int) {
    for (i in 0 until menu.size()) {
        tintDrawable(menu.getItem(i).icon, color)
    }
}

/** Tints the drawable in place (mutated first, so other users of the same resource keep theirs). */
fun tintDrawable(drawable: Drawable?, color: Int) {
    drawable?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

/**
 * Loads the cover images of a section's stories into Glide's cache at the given size, and emits
 * the stories whose images were requested.
 */
fun preloadImagesForSection(context: Context, modelStore: LegacyModelStore, width: Int, height: Int, sectionId: String): Observable<List<NewsItem>> =
        modelStore.storiesForSectionid(sectionId).first().observeOn(AndroidSchedulers.mainThread()).map { stories ->
            stories.filter { !it.coverArtUrl.isNullOrEmpty() }.onEach {
                Glide.with(context.applicationContext)
                        .load(AIMSDataModel(it.coverArtUrl).buildUrl(width, height, AIMSDataModel.AIMSMode.SMART_T_CROP))
                        .preload(width, height)
            }
        }
