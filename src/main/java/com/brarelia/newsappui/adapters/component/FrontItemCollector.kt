/*
 * Builds the ordered list of ComponentItems for a feed screen and keeps it in a
 * GroupedListCollector as three groups: marquee items, main news items, and external-link items
 * headed by a divider. updateForNewsItems turns news items into components one by one, on the main
 * thread and in input order, fetching content first when the componentizer asks for it. Only when
 * the stream completes are the onboarding card, the push promo card and the ads spliced in and
 * both lists handed to the group collector. Subclasses supply the componentizer, layouts, span
 * sizes and the lede, link and ad policies. Ad components are cached by position across updates,
 * and pause, resume and destroy forward to them.
 */
package com.brarelia.newsappui.adapters.component

import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.util.SparseArray

import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.model.storables.AdInfo
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappui.adapters.core.Collector
import com.brarelia.newsappui.adapters.core.GroupedListCollector
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.ActivityStarter
import com.brarelia.newsappui.R

import kotlin.math.min

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * By default a fresh GroupedListCollector is used and news items are componentized with cards.
 */
abstract class FrontItemCollector(private val groupCollector: GroupedListCollector<ComponentItem> = GroupedListCollector<ComponentItem>(),
                                  private val showCards: Boolean = true): Collector<ComponentItem> {

    /**
     * All collaborators are read once from D.I() when the collector is constructed.
     */
    protected val resources: Resources = D.I().resources
    private val prefs = D.I().sharedPreferences
    private val eventTracker = D.I().eventTracker
    private val context = D.I().context
    private val appConfig = D.I().appConfig

    /**
     * These indexes are valid only because init adds the groups in exactly this order: 0, 1, 2.
     */
    private val MARQUEE_GROUP = 0
    private val NEWSITEM_GROUP = 1
    private val EXTERNAL_ITEMS_GROUP = 2

    private val modelStore = D.I().nbcModelStore
    private val pushTagManager = D.I().pushTagManager

    /**
     * Kept so destroy can stop an in-flight componentizing stream.
     */
    private var newsItemsSubscription: Subscription? = null

    init {
        // The marquee and main groups have no header item; only the external group gets a divider
        // row.
        groupCollector.addGroup(null)                       // Marquee group
        groupCollector.addGroup(null)                       // Main news item group (priority section news items)
        groupCollector.addGroup(ComponentItem(0L, 0L, dividerLayout))    // External items group, headed by a divider
    }

    fun configureRecyclerView(recyclerView: RecyclerView) {
        // Each entry maps a view type to how many recycled holders the shared pool may keep for
        // it.
        for ((viewType, maxRecycled) in componentizer.getViewIdPoolSize()) {
            recyclerView.recycledViewPool.setMaxRecycledViews(viewType, maxRecycled)
        }
    }

    open fun setMarqueeItems(items: List<ComponentItem>) {
        groupCollector.setList(MARQUEE_GROUP, items)
    }

    /**
     * The position spans all three groups; groupCollector maps it into the right group and its
     * header.
     */
    override fun getItem(position: Int): ComponentItem {
        return groupCollector.getItem(position)
    }

    override fun getItemCount(): Int = groupCollector.getItemCount()

    abstract fun getSpanSize(position: Int, spanCount: Int): Int

    override fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {
        groupCollector.setAdapter(adapter)
    }

    fun updateForNewsItems(feed: Feed?, newsItems: List<NewsItem>) {
        // Both lists are local and are filled as items arrive, but they reach groupCollector only
        // in the completion callback, so partially built lists are never displayed.
        val items: ArrayList<ComponentItem> = ArrayList()
        val externalItems: ArrayList<ComponentItem> = ArrayList()

        // concatMap waits for each item's content before moving on, which keeps output order equal
        // to input order even when content loads asynchronously.
        newsItemsSubscription = Observable.from(newsItems)
            .observeOn(AndroidSchedulers.mainThread())
            .concatMap { newsItem: NewsItem ->
                if (componentizer.requiresContent(newsItem)) {
                    // zip pairs the item with the first content emission from the model store.
                    Observable.zip(Observable.just(newsItem),
                        modelStore.getContent(newsItem.id).observeOn(AndroidSchedulers.mainThread())
                    ) { item, content ->
                        Pair(
                            item,
                            content
                        )
                    }
                } else {
                    // Items that need no content are paired with null so both branches emit the
                    // same Pair shape.
                    Observable.zip(Observable.just(newsItem), Observable.just(null)) { item, content ->
                        Pair(
                            item,
                            content
                        )
                    }
                }
            }
            .subscribe( {
                // An item goes to the bottom list only if the subclass allows it for this feed, it
                // has a linkOut, and it is not breaking; breaking links stay in the main list.
                val listToAddTo: ArrayList<ComponentItem> = if (shouldPutExternalLinksAtBottom(feed) && it.first.linkOut != null && it.first.isBreaking.not()) {
                    externalItems
                } else {
                    items
                }
                // A failure while componentizing one item is reported and that item is skipped;
                // later items still get added.
                try {
                    addComponentizer(listToAddTo, it, items, feed)
                } catch (e: Exception) {
                    D.I().crashManager.reportNonfatal(e, "FrontItemCollector:componentize")
                }
            },
                {
                    // After an error the completion callback does not run, so neither group is
                    // updated for this call.
                    D.I().crashManager.reportNonfatal(it, "FrontItemCollector:updateForNewsItems")
                },
                {
                    // The preference defaults to true, so the card appears until the user
                    // dismisses it, and only on the feed whose id is "cover".
                    if (prefs.getBoolean(context.getString(R.string.pref_key_show_push_onboarding), true)
                        && feed?.id.equals("cover")
                        && appConfig.config.pushNotifications.onboarding?.enabled == true) {
                        // sneak in a push onboarding CTA if appropriate
                        insertOnboardingCTA(items)
                    }

                    // Inserts run in this order, so the promo and ad positions count any
                    // onboarding card already placed in items.
                    insertPushCTA(feed, items)
                    insertAds(feed?.adInfo, items, externalItems)
                    //This is the ideal case: set both list at once, avoiding weird view sizes
                    if (items.size == 0 && externalItems.size > 0) {
                        // this is for the case of priority only news
                        groupCollector.setList(NEWSITEM_GROUP, externalItems)
                        groupCollector.setList(EXTERNAL_ITEMS_GROUP, ArrayList<ComponentItem>())
                    } else {
                        groupCollector.setList(NEWSITEM_GROUP, items)
                        groupCollector.setList(EXTERNAL_ITEMS_GROUP, externalItems)
                    }
                })
    }

    protected abstract val componentizer: Componentizer

    protected abstract val adLayout: Int

    protected abstract val dividerLayout: Int

    /**
     * The lede flag is true only for the first item added to the main list, and only when
     * showLede(feed) allows it; items routed to externalItems never become the lede.
     */
    open fun addComponentizer(
        addTo: ArrayList<ComponentItem>,
        result: Pair<NewsItem, NewsItemContent?>,
        items: ArrayList<ComponentItem>,
        feed: Feed?
    ) {
        addTo.add(componentizer.componentize(
            result.first,
            result.second,
            addTo === items && items.size == 0 && showLede(feed),
            showCards))
    }


    private fun insertOnboardingCTA(items: MutableList<ComponentItem>) {
        // The onboarding card is offered on phone layouts only; a negative phoneLocation disables
        // it.
        val isTabletLayout = resources.getBoolean(R.bool.isLargeLayout)
        if (!isTabletLayout) {
            appConfig.config.pushNotifications.onboarding?.phoneLocation?.let {
                if (it >= 0) {
                    // Positions past the end are clamped; for example, location 5 with 3 items
                    // inserts at index 3, the end.
                    val position: Int = min(it, items.size)
                    // Declared before assignment so the click lambdas can refer to this exact
                    // card.
                    lateinit var item: ComponentItem
                    item = ComponentItem(
                        0L,
                        0L,
                        R.layout.cover_push_onboarding,
                        listOf(
                            GifImageComponent(appConfig.config.pushNotifications.onboarding?.promoUrl,
                                R.drawable.onboarding_placeholder,
                                R.drawable.onboarding_placeholder,
                                true,
                                false,
                                false,
                                R.id.onboarding_animation),
                            ClickActionComponent(
                                R.id.onboarding_close
                            ) {
                                // Dismissal is persisted first, so the card is not built again on
                                // later updates.
                                prefs.edit().putBoolean(context.getString(R.string.pref_key_show_push_onboarding), false).apply()
                                // This removes the card's current row, then pushes the whole list
                                // back to the adapter.
                                val index = items.indexOfFirst { row -> row === item }
                                if (index >= 0) removeItem(index, NEWSITEM_GROUP, items)
                            },
                            ClickActionComponent(0) { view ->
                                prefs.edit().putBoolean(context.getString(R.string.pref_key_show_push_onboarding), false).apply()
                                val index = items.indexOfFirst { row -> row === item }
                                if (index >= 0) removeItem(index, NEWSITEM_GROUP, items)
                                ActivityStarter.startNotificationSettings(view.context)
                                eventTracker.trackEventOpenNotificationSettingsFromOnboarding()
                            }
                        )
                    )
                    items.add(position, item)
                }
            }
        }
    }

    /**
     * Mutates the same list object held by the group, then forces a full rebind, so an adapter
     * must already be set.
     */
    private fun removeItem(position: Int, group: Int, items: MutableList<ComponentItem>) {
        items.removeAt(position)
        groupCollector.setList(group, items)
        groupCollector.getAdapter().notifyDataSetChanged()
    }

    private fun insertPushCTA(feed: Feed?, items: MutableList<ComponentItem>) {
        if (feed == null) {
            // we have no feed, so skip out
            return
        }

        val pushSettings = appConfig.config.pushNotifications

        // A feed-specific promo is looked up through promoLookup by feed id; the general front
        // promo is the fallback.
        var promo: ApplicationConfiguration.Config.PushConfig.PushPromo? = pushSettings.getPromo(pushSettings.promoLookup[feed.id])
        if (promo == null) {
            promo = pushSettings.frontPromo
        }

        if (promo == null || promo.enabled != true) {
            return
        }
        if (feed.pushTag.isNullOrEmpty()) {
            return
        }

        val isTabletLayout = resources.getBoolean(R.bool.isLargeLayout)
        // Without a location configured for the current layout, no promo card is added.
        val position: Int = (if (isTabletLayout) promo.tabletLocation else promo.phoneLocation) ?: return

        // If the user already follows the feed's tag, the card promotes promo.subscribedTag
        // instead; no card is shown when that tag is empty or also subscribed.
        var pushTag = feed.pushTag
        if (pushTagManager.isSubscribed(pushTag ?: "")) {
            pushTag = promo.subscribedTag
        }
        if (pushTag.isNullOrEmpty()) {
            return
        }
        if (pushTagManager.isSubscribed(pushTag)) {
            return
        }

        // A configured default tag supplies its own title; otherwise the feed's push title is
        // used.
        val title = if (pushSettings.defaultTags.containsKey(pushTag)) {
            pushSettings.defaultTags[pushTag]!!.title
        }
        else {
            feed.pushTitle
        }

        // The card's ids are derived from its configured position.
        val item = ComponentItem(position.toLong(), position.toLong(), R.layout.cover_subscribe_cta,
            listOf(
                TextComponent("STAY UPDATED ON", true, R.id.promoview_description),
                TextComponent(title),
                ClickActionComponent(0) { view ->
                    ActivityStarter.startNotificationSettings(
                        view.context, pushTag, true)
                    eventTracker.trackEventOpenNotificationSettingsFromFrontPromo(pushTag)
                }))
        // Clamped like the onboarding card, so a position past the end appends.
        items.add(min(position, items.size), item)
    }

    protected abstract fun showLede(feed: Feed?) : Boolean

    protected abstract fun shouldPutExternalLinksAtBottom(feed: Feed?) : Boolean

    protected abstract val fullWidthAds: Boolean

    protected abstract val adsEnabled: Boolean

    /*
     * We hold on to ad components until the collector is destroyed. This allows us to ensure that only one instance
     * ever exists for a given ad position, even if the associated item is removed from the list.
     */
    private val adComponents = SparseArray<AdComponent>()

    /**
     * Positions are processed in ascending order, so each insert accounts for ads already placed.
     * Main-list positions come first and then continue into externalItems. For example, with 10
     * main items and 4 external items, position 12 goes to external index 2, while position 20 is
     * dropped.
     */
    private fun insertAds(adInfo: AdInfo?, items: MutableList<ComponentItem>, externalItems: MutableList<ComponentItem>) {
        val adUnits: Map<Int, String> = appConfig.config.adConfig.getAdLocations(context)
        if (adsEnabled && adUnits.isNotEmpty() && adInfo != null) {
            for (pos in adUnits.keys.sorted()) {
                // Positions whose ad unit has no sizes in adInfo are skipped.
                if (pos >= 0 && adInfo.getAdUnitSizes(adUnits[pos]).isNotEmpty()) {
                    // A cached component for this position is reused, so each position has at most
                    // one ad component instance.
                    var adComponent: AdComponent? = adComponents.get(pos)
                    if (adComponent == null) {
                        adComponent = AdComponent(adUnits[pos]!!, adInfo, R.id.inline_ad_view_container)
                    }
                    // In debug mode the header shows the ad unit and its id; otherwise the header
                    // text is blank.
                    val debugHeaderText = if (appConfig.isDebugMode()) {
                        "${adUnits[pos]!!} - ${adInfo.getAdUnitId(appConfig.useTestAds)}"
                    } else {
                        ""
                    }
                    val debugHeaderComponent = TextComponent(debugHeaderText, true, R.id.inline_ad_view_header)
                    val item = ComponentItem(pos.toLong(), pos.toLong(), adLayout, listOf<Component<*>>(adComponent, debugHeaderComponent))
                    adComponents.put(pos, adComponent)
                    // When pos equals items.size, the ad is appended at the end of the main list.
                    if (pos <= items.size) {
                        items.add(pos, item)
                    } else if (pos - items.size < externalItems.size) {
                        externalItems.add(pos - items.size, item)
                    }
                }
            }
        }
    }

    /**
     * Applies to every cached ad component, including ones whose rows are no longer in the list.
     */
    fun pause() {
        (0 until adComponents.size()).forEach { adComponents.valueAt(it).pause() }
    }

    fun resume() {
        (0 until adComponents.size()).forEach { adComponents.valueAt(it).resume() }
    }

    /**
     * Unsubscribing stops componentizing and the completion step, then every cached ad is
     * destroyed.
     */
    fun destroy() {
        newsItemsSubscription?.unsubscribe()
        (0 until adComponents.size()).forEach { adComponents.valueAt(it).destroy() }
    }

    /**
     * Supplied by subclasses to turn news items into rows and to size the recycled view pool.
     */
    interface Componentizer {

        /**
         * Receives null content when requiresContent returned false for the item.
         */
        fun componentize(newsItem: NewsItem, newsItemContent: NewsItemContent?, showLede: Boolean, addCard: Boolean): ComponentItem

        /**
         * A true result makes updateForNewsItems fetch the item's content from the model store
         * before componentizing it.
         */
        fun requiresContent(newsItem: NewsItem): Boolean

        /**
         * Keys are view types and values are the maximum number of recycled holders, applied by
         * configureRecyclerView.
         */
        fun getViewIdPoolSize() : Map<Int, Int>
    }
}
