@file:JvmName("ImageUtilsKt")

package com.brarelia.newsappcommon.image

import android.content.Context
import com.bumptech.glide.Glide
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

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
