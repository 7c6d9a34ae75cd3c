/*
 * Parses a slideshow handed over as JSON in the intent extra "slideshow" and shows it in a
 * ViewPager through SlideShowAdapter. The pages are an optional title page followed by one page
 * per image. Two activity-wide flags drive the UI. Tapping an image calls hide or show, which flip
 * isTextOverlayShown across the toolbar, the attached pages and the adapter. The expand button
 * calls toggleDescriptionExpanded, which flips isExpanded and re-anchors the header on the current
 * page. Page changes update the progress label and report swipe direction and completion to
 * eventTracker.
 */
package com.cylara.activities

import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewpager.widget.ViewPager
import com.fasterxml.jackson.databind.ObjectMapper
import com.cylara.R
import com.cylara.adapters.SlideShowAdapter
import com.cylara.adapters.component.ClickActionComponent
import com.cylara.adapters.component.Component
import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.component.ImageComponent
import com.cylara.adapters.component.TextComponent
import com.cylara.adapters.core.BasicPagerCollector
import com.cylara.analytics.AnalyticsAction
import com.cylara.databinding.ActivitySlideshowBinding
import com.cylara.databinding.SlideshowItemBinding
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.ActivityStarter
import com.cylara.utils.applyStatusBarInsetPadding
import org.koin.android.ext.android.inject
import java.text.SimpleDateFormat
import java.util.Locale

class SlideShowActivity : BaseActivity() {

    private lateinit var binding: ActivitySlideshowBinding
    /**
     * True while the header is anchored to the page bottom with the image at full opacity. False
     * while it hangs from the central guideline over a dimmed image. It is one flag for the whole
     * activity, not one per page.
     */
    private var isExpanded: Boolean = false
    private var slideShowContent: Slideshow? = null
    /**
     * Shared by toggleDescriptionExpanded and changeChildViewVisibility, so both dim the image to
     * the same level.
     */
    private val IMAGE_DIMMED_ALPHA = 0.3f
    private var isTextOverlayShown = true
    /**
     * Locale.US keeps month abbreviations in English whatever the device language, and the leading
     * space in the pattern appears in the formatted text.
     */
    private var dateFormat = SimpleDateFormat(" MMM d, yyyy", Locale.US)
    private val objectMapper: ObjectMapper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupSlideshow reads binding, so binding must already be set once super.onCreate has
        // returned.
        setupSlideshow()
    }

    override fun setContentView() {
        binding = ActivitySlideshowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        actionBarHelper.onCreate()
        supportActionBar?.setHomeAsUpIndicator(R.drawable.btn_back_light)

        binding.toolbarContainer.applyStatusBarInsetPadding()

        WindowInsetsControllerCompat(window, window.decorView)
                .isAppearanceLightNavigationBars = false

        // Does nothing until setupSlideshow has stored slideShowContent.
        binding.share.setOnClickListener {
            slideShowContent?.let {
                ActivityStarter.showSystemShareDialog(this, it.headline, it.url, AnalyticsAction.GALLERY_SHARE, it.tracking?.adobe)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        slideShowContent?.let {
            eventTracker.trackPage(it.tracking?.mparticle, it.tracking?.adobe, it.tracking?.nielsen)
            // Reports the current pager index, so after a return from the background the start
            // event carries the page the user left on rather than 0.
            eventTracker.trackSlideshowAction(
                    AnalyticsAction.SLIDESHOW_START,
                    it.headline,
                    binding.slideshowViewPager.currentItem
            )
        }
    }

    private fun setupSlideshow() {
        // A missing extra or JSON that does not map to Slideshow makes readValue throw out of
        // onCreate.
        val slideshow = objectMapper.readValue(intent.getStringExtra("slideshow"), Slideshow::class.java)
        slideShowContent = slideshow

        val items = mutableListOf<ComponentItem>()
        // A title page exists only when headline is non-null, and paginationOffset below must
        // follow the same test.
        if (slideshow.headline != null) {
            val titleComponents = mutableListOf<Component<*>>()
            titleComponents.add(TextComponent(slideshow.published?.let { dateFormat.format(it) }, true, R.id.slideshow_published))
            titleComponents.add(TextComponent(slideshow.label, true, R.id.slideshow_label))
            titleComponents.add(TextComponent(slideshow.headline, true, R.id.slideshow_headline))
            titleComponents.add(TextComponent(slideshow.summary, true, R.id.slideshow_summary))
            val imageUrl = slideshow.getImageUrl(false)
            titleComponents.add(ImageComponent(
                    imageUrl, R.color.img_placeholder, R.color.img_fallback))
            // Advances one page with a smooth scroll, moving from the title page to the first
            // image.
            titleComponents.add(ClickActionComponent(R.id.arrow) {
                binding.slideshowViewPager.setCurrentItem(binding.slideshowViewPager.currentItem + 1, true)
            })
            // The page id comes from the hash of the slideshow id, and every null id maps to 0.
            items.add(ComponentItem(slideshow.id?.hashCode()?.toLong() ?: 0L, 0L, R.layout.slideshow_title, titleComponents))
        }

        // With no image list the method returns before an adapter is attached, so no page appears,
        // not even the title page.
        val images = slideshow.images ?: return
        images.forEachIndexed { _, item ->
            val components = mutableListOf<Component<*>>()

            // Uses the nested imageURL.url when present and falls back to the item's own url.
            // Tapping the zoomable image toggles the text overlay.
            components.add(ImageComponent(item.imageURL?.url ?: item.url,  R.color.img_placeholder, R.color.img_fallback, imageViewId = R.id.slideshow_image_view, zoomable = true) {
                if (isTextOverlayShown) hide() else show()
            })
            components.add(TextComponent(item.headline, true, R.id.slideshow_title))
            val adCopyright = item.author.let { if (!it.isNullOrEmpty() && !item.copyright.isNullOrEmpty()) { " / " } else { "" }}
            components.add(TextComponent("${item.author.orEmpty()}${adCopyright}${item.copyright.orEmpty()}", true, R.id.slideshow_author_copyright))
            components.add(TextComponent(item.caption, true, R.id.slideshow_image_caption))

            components.add(ClickActionComponent(R.id.expand_button) { toggleDescriptionExpanded() })

            items.add(ComponentItem(item.id?.hashCode()?.toLong() ?: 0L, 0L, R.layout.slideshow_item, components))
        }
        val pagerCollector =  BasicPagerCollector(items)
        // the title page is not counted in the progress
        val paginationOffset = if (slideshow.headline == null) 0 else 1

        // Shows the label for index 0, which is empty when a title page occupies that index.
        binding.slideshowProgress.text = getSlideshowProgress(paginationOffset, 0, pagerCollector.itemCount)

        binding.slideshowViewPager.adapter = SlideShowAdapter(pagerCollector, isTextOverlayShown)
        // Alpha works out to 1 minus the distance from centre, so a page at position -0.25 or 0.25
        // is drawn at 0.75 and fades out as it slides away.
        binding.slideshowViewPager.setPageTransformer( false
        ) { view, position ->
            when {
                position < 0 -> {
                    view.alpha = (1 + position)
                }
                position > 0 -> {
                    view.alpha = (1 - position)
                }
                else -> {
                    view.alpha = 1.0f
                }
            }

        }
        binding.slideshowViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Starts at 0 to match the pager's first page, so the first forward swipe counts as
            // right.
            private var lastPosition = 0
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                binding.slideshowProgress.text = getSlideshowProgress(paginationOffset, position, pagerCollector.itemCount)

                // Any move to a lower or equal index is reported as a left swipe.
                if (lastPosition < position) {
                    eventTracker.trackSlideshowAction(AnalyticsAction.SLIDESHOW_SWIPE_RIGHT, slideshow.headline, position)
                } else {
                    eventTracker.trackSlideshowAction(AnalyticsAction.SLIDESHOW_SWIPE_LEFT, slideshow.headline, position)
                }

                // Completion fires each time the last page is selected, including repeat visits.
                val lastIndex = binding.slideshowViewPager.adapter!!.count - 1
                if (position == lastIndex) {
                    eventTracker.trackSlideshowAction(AnalyticsAction.SLIDESHOW_COMPLETE, slideshow.headline, binding.slideshowViewPager.currentItem)
                }

                lastPosition = position
            }
        })
    }

    private fun toggleDescriptionExpanded() {
        // The lookup depends on each page view carrying its pager position, an Int, as its tag.
        val slideshowItem = binding.slideshowViewPager.findViewWithTag<View>(binding.slideshowViewPager.currentItem)
        val itemBinding = SlideshowItemBinding.bind(slideshowItem)
        // add constraints
        val constraintSet = ConstraintSet()
        // Cloning the page's current constraints means only the header's vertical anchor changes
        // below.
        constraintSet.clone(itemBinding.root)
        if (isExpanded) {
            constraintSet.clear(R.id.slideshow_header, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.slideshow_header, ConstraintSet.TOP, R.id.central_horizontal_guideline, ConstraintSet.BOTTOM, 0)
            itemBinding.slideshowImageView.animate().alpha(IMAGE_DIMMED_ALPHA).start()
            itemBinding.expandButton.animate().rotation(180f).start()
            itemBinding.slideshowHeader.background = null
            isExpanded = false
        } else {
            constraintSet.clear(R.id.slideshow_header, ConstraintSet.TOP)
            constraintSet.connect(R.id.slideshow_header, ConstraintSet.BOTTOM, itemBinding.root.id, ConstraintSet.BOTTOM, 0)
            itemBinding.slideshowImageView.animate().alpha(1f).start()
            itemBinding.expandButton.animate().rotation(0f).start()
            itemBinding.slideshowHeader.background = resources.getDrawable(R.drawable.tile_gradient, theme)
            isExpanded = true
        }
        // animate changes and draw
        val transition = AutoTransition()
        transition.duration = 200
        transition.interpolator = AccelerateDecelerateInterpolator()
        // beginDelayedTransition must come before applyTo so the constraint change is animated
        // over 200 ms rather than applied at once.
        TransitionManager.beginDelayedTransition(itemBinding.root, transition)
        constraintSet.applyTo(itemBinding.root)
    }

    /**
     * Returns an empty label for the title page. Otherwise it numbers only image pages, so with
     * offset 1, index 3 and total 6 the string is formatted with 3 and 5.
     */
    fun getSlideshowProgress(paginationOffset: Int, currentIndex: Int, total: Int): String {
        if (currentIndex < paginationOffset) {
            return ""
        }
        return getString(R.string.slideshow_progress, currentIndex - paginationOffset + 1, total - paginationOffset)
    }

    /**
     * Hides the toolbar and the text on the attached pages. It then tells the adapter, so pages
     * built afterwards start with the same overlay state.
     */
    fun hide() {
        binding.toolbarContainer.visibility = View.GONE
        isTextOverlayShown = false
        changeChildViewVisibility(visibility = false)
        (binding.slideshowViewPager.adapter as? SlideShowAdapter)?.setShowText(isTextOverlayShown)
    }

    fun show() {
        binding.toolbarContainer.visibility = View.VISIBLE
        isTextOverlayShown = true
        changeChildViewVisibility(visibility = true)
        (binding.slideshowViewPager.adapter as? SlideShowAdapter)?.setShowText(isTextOverlayShown)
    }


    /**
     * Walks only the pages the pager currently holds as children and each page's direct children,
     * casting every page root to ViewGroup. The image stays visible so it can still be tapped, and
     * every other child is shown or removed from layout.
     */
    private fun changeChildViewVisibility(visibility: Boolean) {
        for (i in 0 until binding.slideshowViewPager.childCount) {
            val viewGroup = binding.slideshowViewPager.getChildAt(i) as ViewGroup
            for (j in 0 until viewGroup.childCount) {
                val view = viewGroup.getChildAt(j)
                if (view.id == R.id.slideshow_image_view) {
                    // The image is dimmed rather than hidden, so taps still reach it and the
                    // overlay can be toggled back; it is dimmed only when the overlay is shown and
                    // isExpanded is false.
                    view.alpha = if (visibility && !isExpanded) IMAGE_DIMMED_ALPHA else 1.0f
                } else {
                    view.visibility = if (visibility) View.VISIBLE else View.GONE
                }
            }
        }
    }

    companion object {
    }

    class SlideshowShownEvent(val slideshowId: String)
}
