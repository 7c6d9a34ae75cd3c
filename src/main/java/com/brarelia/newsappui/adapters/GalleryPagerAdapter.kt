/*
 * Supplies one inflated page per photo to a ViewPager, loading each image through the Glide
 * request helper. Each page opens the full slideshow at its own index when tapped. The page view
 * itself is the key object handed back to the pager, which is why identity comparison and removing
 * a cast view are enough.
 */
package com.brarelia.newsappui.adapters

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.brarelia.newsappcommon.image.glideAIMSRequest
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.brarelia.newsappui.utils.ActivityStarter

/**
 * Pager adapter for displaying the photos of a gallery.
 */
class GalleryPagerAdapter(
        private val slideshowItem: NewsItem,
        private val photoItems: List<NewsItem>) : PagerAdapter() {

    override fun getCount(): Int {
        return photoItems.size
    }

    /**
     * True only for the same view instance, because instantiateItem returns the page view as its
     * key object.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val newsItem = photoItems[position]
        val galleryPageView = LayoutInflater.from(container.context).inflate(R.layout.item_gallery, container, false)
        // Passing position lets the slideshow open on the photo the user tapped rather than on the
        // first one.
        galleryPageView.setOnClickListener { ActivityStarter.startSlideShow(container.context, slideshowItem.id, position) }
        val imageView = galleryPageView.findViewById(R.id.gallery_imageview) as ImageView
        // Load the photo from the slide item's url.
        glideAIMSRequest(imageView, newsItem.url).into(imageView)
        // The pager expects instantiateItem to attach the page itself, so the view is added before
        // being returned.
        container.addView(galleryPageView)

        return galleryPageView
    }
}
