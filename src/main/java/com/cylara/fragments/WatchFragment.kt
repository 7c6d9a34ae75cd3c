package com.cylara.fragments

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.cylara.R
import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.component.ImageComponent
import com.cylara.adapters.component.InfiniteComponentPagerAdapter
import com.cylara.adapters.component.TextComponent
import com.cylara.adapters.component.VideoPlaylistComponent
import com.cylara.adapters.core.BasicPagerCollector
import com.cylara.analytics.SurveyManager
import com.cylara.analytics.SurveyTab
import com.cylara.databinding.FragmentWatchBinding
import com.cylara.databinding.TileWatchPlaylistBinding
import com.cylara.databinding.TileWatchVideoListBinding
import com.cylara.injection.AppModule
import com.cylara.model.api.ApiManager
import com.cylara.model.api.NoNewDataException
import com.cylara.model.modules.VideosModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.WatchResponse
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.WebViewUtils
import com.cylara.utils.animateScale
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.doOnGlobalLayout
import com.cylara.views.ParallaxSyncedPagerControl
import java.util.Locale
import rx.android.schedulers.AndroidSchedulers

@SuppressLint("CheckResult")
class WatchFragment : NBCFragment() {
    /**
     * Pager listener to handle notifying the pagers when a page has been selected.
     */
    private val pageListener = WatchPageListener()
    private val apiManager: ApiManager = AppModule.apiManager

    private var binding: FragmentWatchBinding? = null

    private var data: Array<VideosModule?>? = null

    private lateinit var pagerControl: ParallaxSyncedPagerControl
    private var selectedViewBinding: TileWatchVideoListBinding? = null
    private val pagerStartMultipler = 100
    private var currentPosition = -1

    private val inactivePlaylistAlpha = 0.7f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWatchBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        selectedViewBinding = null
    }

    override fun resetFrag() {
        // do nothing
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull to refresh is turned off; content loads through refreshContent in onResume.
        refresher!!.isEnabled = false

        binding?.apply {
            val playlistsPager = playlistsPager
            val videoLists = videoLists

            val playlistWidth = resources.getDimension(R.dimen.tile_watch_playlist_width)
            val videoListWidth = resources.getDimension(R.dimen.tile_watch_video_list_width)

            pagerControl = ParallaxSyncedPagerControl(playlistsPager,
                    videoLists,
                    playlistWidth,
                    videoListWidth,
                    view)

            // Set appropriate text and styles for header
            header.itemviewText.apply {
                text = context.getString(R.string.watch)
                setTextColor(ContextCompat.getColor(context, R.color.fragment_header))
            }

            view.applyStatusBarInsetPadding()

            adjustToOrientation()

            // Add page listeners so we can update the UI accordingly
            playlistsPager.addOnPageChangeListener(pageListener)
            videoLists.addOnPageChangeListener(pageListener)

            // Both pagers get the same limit, so pages at the same index are kept alive in each
            // and selectCurrentPage can find both views.
            val offScreenPageLimit = resources.getInteger(R.integer.watch_offscreen_items)

            // Set the offscreen page limit to some number to ensure there are enough pages off screen
            videoLists.offscreenPageLimit = offScreenPageLimit
            playlistsPager.offscreenPageLimit = offScreenPageLimit

            eventBus.post(ShowNavBar())
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE", "CheckResult")
    override fun onResume() {
        super.onResume()

        // Tracking
        eventTracker.trackPageAnalytics(analytics)

        // Track tab change
        SurveyManager.trackTabEvent(childFragmentManager, SurveyTab.WATCH)
        refreshContent()
    }

    /**
     * Reload layout sizes when an orientation change occurs.
     */
    private fun adjustToOrientation() {
        // The child widths depend on measured pager sizes, so the resize waits for layout and is
        // then posted; the binding check skips it if the view was destroyed in the meantime.
        view?.doOnGlobalLayout(true) {
            view?.post {
                if (null != binding) {
                    pagerControl.adjustPagerChildWidth()
                }
            }
        }
    }

    /**
     * Creates the playlists pager from the given VideosModule array.
     *
     * @param playlists An array of VideosModule instances, one for each playlist.
     */
    private fun setupPlaylistsPager(playlists: Array<VideosModule?>) {
        val adapterCollection = playlists
                .filterNotNull()
                .filter { null != it.videos }
                .map { module ->

                    val image = module.imageURL?.url ?: module.tease

                    val imageDefault = R.drawable.watch_default_icon
                    val imageComponent = ImageComponent(
                            imageURL = image, // get tease or imageURL
                            placeholder = imageDefault,
                            error = imageDefault,
                            isSquareImage = false,
                            isCircleImage = true,
                            outlineDrawable = R.drawable.watch_playlist_icon_border,
                            linkLayout = 0,
                            breakIt = false)

                    ComponentItem(
                            id = module.id?.hashCode()?.toLong() ?: 0, // get module.id
                            order = 0,
                            layoutResId = R.layout.tile_watch_playlist,
                            components = listOf(
                                    TextComponent(module.header?.uppercase(Locale.US)),
                                    imageComponent))
                }

        val collector = BasicPagerCollector(adapterCollection)

        binding?.apply {
            val playlistsPager = playlistsPager
            val adapter = InfiniteComponentPagerAdapter(collector)
            adapter.setItemTouchListener(PlaylistTouchListener(this))
            playlistsPager.adapter = adapter

            // Start far from position zero so the pager can be scrolled in both directions
            val currentItem = when {
                // With no selection yet, open at itemCount * 100 so there are many pages to either
                // side; e.g. 5 playlists start at page 500. Once a page has been selected,
                // currentPosition is reused so a reload keeps the same page.
                currentPosition < 0 -> collector.itemCount * pagerStartMultipler
                else -> currentPosition
            }

            playlistsPager.currentItem = currentItem
            playlistsPager.animateViewFadeIn()
        }
    }

    /**
     * Creates the Watch Video Lists pager from the given VideosModule array.
     *
     * @param playlists An array of VideosModule instances, one for each page.
     */
    private fun setupVideoListsPager(playlists: Array<VideosModule?>) {

        val adapterCollection: MutableList<ComponentItem> = mutableListOf()

        playlists.filterNotNull().forEach { module: VideosModule ->

            val videos = module.videos
            // A module without videos adds no video page; setupPlaylistsPager skips such modules
            // too, so the two pagers hold the same page counts.
            if (null != videos) {
                // filter null values from videos array
                val videosList = videos.filterNotNull()

                val videoPlaylistComponent = VideoPlaylistComponent(videosList, { _, index ->
                    newsActivity?.loadPlaylist(module.header, videosList, index) // get module.header and videos[]
                })

                adapterCollection.add(
                        ComponentItem(
                                id = module.id?.hashCode()?.toLong() ?: 0, // get module.id
                                order = 0,
                                layoutResId = R.layout.tile_watch_video_list,
                                components = listOf(videoPlaylistComponent)
                        )
                )
            }
        }

        val collector = BasicPagerCollector(adapterCollection)

        binding?.apply {
            videoLists.adapter = InfiniteComponentPagerAdapter(
                    component = collector,
                    initialAlpha = inactivePlaylistAlpha
            )

            // Start far from position zero so the pager can be scrolled in both directions
            val currentItem = when {
                // Uses the same starting rule as the playlists pager; both pagers must land on the
                // same page index, because selectCurrentPage reads one index from videoLists and
                // applies it to both adapters' views.
                currentPosition < 0 -> collector.itemCount * pagerStartMultipler
                else -> currentPosition
            }

            videoLists.currentItem = currentItem

            this@WatchFragment.run {
                // Runs after layout so the adapter has created the page views; the checks cover
                // the fragment being detached or its view destroyed first.
                videoLists.post {
                    if (null != binding && null != activity) {
                        currentPosition = -1
                        selectedViewBinding = null
                        selectCurrentPage()
                    }
                }
            }

            videoLists.animateViewFadeIn()
        }
    }

    override fun onIntroAnimFinished() {
        // Data can arrive before the intro animation ends; this builds the pagers once it does, if
        // a response was stored.
        if (null != activity && null != data) {
            setupPlaylistsPager(data!!)
            setupVideoListsPager(data!!)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        adjustToOrientation()
        super.onConfigurationChanged(newConfig)
    }

    override fun refreshContent() {
        // With no connection, no request is made and the error layout is shown instead.
        if (!connectivityHelper.isConnected(requireActivity())) {
            showNetworkErrorLayout()
            return
        }

        when {
            !WebViewUtils.isPackageInstalled() -> showWebViewErrorLayout()
            else -> {
                // Show the refreshing state while the page loads
                setRefreshingState(true)
                hideErrorLayout()
                apiManager.loadWatchPage()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ReportErrorObserver("WatchFragment:refreshContent") { responseData ->

                            binding?.apply {
                                // If the pagers are already set up and there is no new data,
                                // we don't need to reload anything
                                val isError = responseData?.error is NoNewDataException
                                val isSetup = playlistsPager?.adapter != null

                                when {
                                    // Only skip reloading when the pagers already have an adapter;
                                    // with no adapter yet, even a NoNewDataException response goes
                                    // through loadPagers.
                                    isError && isSetup -> setRefreshingState(false)
                                    else -> loadPagers(responseData)
                                }

                                // Posted so it runs after the pagers have laid out the pages set
                                // by loadPagers; the binding check covers the view being destroyed
                                // before then.
                                playlistsPager?.post {
                                    if (null != binding) {
                                        selectCurrentPage()
                                    }
                                }
                            }
                        }).untilPauseOrSaveInstance()
            }
        }
    }

    /**
     * Handle loading the pagers from the response data if there is data to load
     *
     * @param responseData - response data of type ModelStore.ResponseData? . Must be of type WatchResponse.
     */
    private fun loadPagers(responseData: ModelStore.ResponseData<*>?) {
        (responseData?.response as WatchResponse?)?.apply {

            // Tracking
            if (analytics == null) {
                eventTracker.trackPageAnalytics(tracking)
            }
            analytics = tracking

            this@WatchFragment.data = this.data

            // If the intro animation has finished, go ahead and load our pagers
            if (isIntroAnimFinished() && null != this@WatchFragment.data) {
                setupPlaylistsPager(this@WatchFragment.data!!)
                setupVideoListsPager(this@WatchFragment.data!!)
            }
        }

        // Clear refresher state, we're done!
        setRefreshingState(false)
    }

    /**
     * Animate the selected Watch Video Lists page.
     */
    private fun selectCurrentPage() {
        binding?.apply {
            val currentItem = videoLists.currentItem
            // currentPosition starts at -1, so the first call always goes through; after that,
            // repeated calls for the same page do nothing, which keeps the idle and settling
            // callbacks from animating twice.
            val isCurrentItemAlreadySelected = currentItem == currentPosition
            if (isCurrentItemAlreadySelected) return

            // Make sure the adapter is an InfiniteComponentPagerAdapter
            val adapter = videoLists.adapter as? InfiniteComponentPagerAdapter
            // views is only read from InfiniteComponentPagerAdapter; with no adapter yet, or one
            // of another type, there is nothing to animate.
            if (!(adapter is InfiniteComponentPagerAdapter)) return

            // Get the views hashmap

            val views = (videoLists.adapter as? InfiniteComponentPagerAdapter)?.views

            // Retrieve the newly selected view from the adapter
            val view = views?.get(currentItem)
            // The view may not be created yet for this index (outside the offscreen limit or not
            // laid out), in which case no binding is made and only the previous page is reset.
            val selectedBinding = view?.let { TileWatchVideoListBinding.bind(it) }

            // Animate selected view to 1.05f scale
            selectedBinding?.run {
                root.animateScale(1.05f)
                root.animate()?.alpha(1.0f)
            }

            // Animate our previous selected view back to the default scale
            selectedViewBinding?.apply {
                root?.apply {
                    animateScale(1.0f)
                    animate()?.alpha(inactivePlaylistAlpha)
                }
            }

            // Update the playlists status
            val playlistsViews = (playlistsPager.adapter as? InfiniteComponentPagerAdapter)?.views
            playlistsViews?.get(currentItem)
                    ?.apply {
                        val playlistBinding = TileWatchPlaylistBinding.bind(this)
                        playlistBinding.itemviewText.apply {
                            // Animate selected view
                            setTextColor(ContextCompat.getColor(playlistsPager.context, R.color.watch_playlists_pager))
                            animateScale(1.15f)
                        }

                        // Fade in the image shadow icon
                        playlistBinding.videoPlaylistShadowIcon.animate()?.alpha(1f)
                    }

            // Resets the playlist tile of the previous page; on the first call currentPosition is
            // -1, and the lookup then yields no view.
            playlistsViews?.get(currentPosition)
                    ?.apply {
                        val playlistBinding = TileWatchPlaylistBinding.bind(this)
                        playlistBinding.itemviewText.apply {
                            setTextColor(ContextCompat.getColor(playlistsPager.context, R.color.watch_playlists_pager_inactive))
                            animateScale(1.0f)
                        }

                        // Fade out the image shadow icon
                        playlistBinding.videoPlaylistShadowIcon.animate()?.alpha(0f)
                    }

            // Update selected view binding and the current position
            selectedViewBinding = selectedBinding
            // Stored only after both pagers are updated, so the next call can find the previous
            // page by this index and reset it.
            currentPosition = currentItem
        }
    }

    /**
     * Page change listeners for the Watch Pagers. Updates the selected page UI
     * once scrolling settles or stops.
     */
    private inner class WatchPageListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {

            // Scroll state becomes settling after an actual change or idle when it is not
            if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
                selectCurrentPage()
            }
        }

        override fun onPageSelected(position: Int) {
        }
    }
}
