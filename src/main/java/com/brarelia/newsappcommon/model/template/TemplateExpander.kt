/*
 * Builds HTML pages for stories and widgets by filling a template with a JSON-serialized news
 * item. expandStory fetches the item first, then zips its template, content and push feed, and
 * merges them into a Jackson tree. It serializes that tree and substitutes it, plus the mpscall
 * object, into placeholders while pointing relative links at the local template folder.
 * expandWidget does the same synchronously for an item already in hand. Both neutralize script
 * tags inside the embedded JSON.
 */
package com.brarelia.newsappcommon.model.template

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.instrumentation.StopWatch
import com.brarelia.newsappcommon.model.api.ApiManager
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.model.store.NBCModelStore
import rx.Observable

class TemplateExpander(private val templateHelpers: TemplateHelpers,
                       private val modelStore: NBCModelStore,
                       private val appConfig: ApplicationConfiguration,
                       private val objectMapper: ObjectMapper,
                       private val apiManager: ApiManager) {

    private val pushTagManager = D.I().pushTagManager
    private val MPSCALL_REPLACE = "mpscall = {}"
    private val INPUTCONTENT_REPLACE = "{inputcontent}"
    private val RENDERMODE_REPLACE = "{render_mode}"
    /**
     * File URL of the folder holding the templates on disk, used to rewrite relative href and src
     * paths.
     */
    private val base: String = "file://" + D.I().templateHelpers.getFolder().getAbsolutePath() +
            "/"

    /**
     * Escapes a value for use inside a double-quoted HTML attribute. The ampersand goes first so
     * the entities added later are not escaped again; for example a"b becomes a&quot;b. A null
     * value becomes the text null through toString.
     */
    private fun attributeText(value: String?): String {
        return value.toString()
                .replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
    }

    /**
     * Holds one combined result of the three fetches zipped in expandStory.
     */
    private class StoryPieces(val template: String,
                              val item: NewsItem?,
                              val content: NewsItemContent?,
                              val pushFeed: Feed?)

    fun expandStory(id: String, templatePath: String): Observable<String?> {
        val stopwatch = StopWatch("ExpandStory", id)
        NBCLog.d("NBCWeb", "Start retrieve story")

        /**
         * Marks on subscribe and on each emission let the stopwatch time the fetch of the item.
         */
        fun itemObservable(): Observable<NewsItem?> {
            return apiManager.getNewsItemIfNotLocal(id).doOnSubscribe({ stopwatch.mark("Start Fetch Story") }).doOnNext({ stopwatch.mark("End Fetch Story") })
        }

        fun pieces(item: NewsItem): Observable<StoryPieces> {
            NBCLog.d("NBCWeb", "Got story content")
            val templateObservable = templateHelpers.getTemplate(templatePath).doOnSubscribe({ stopwatch.mark("Start Fetch Template") }).doOnNext({ stopwatch.mark("End Fetch Template") })
            val contentObservable = apiManager.getContentIfNotLocal(item.id).doOnSubscribe({ stopwatch.mark("Start Fetch Content") }).doOnNext({ stopwatch.mark("End Fetch Content") })
            val pushFeedObservable = modelStore.feedByPushTag(item.pushTag)


            // zip pairs the first emission of each source. If any source completes without
            // emitting, no pieces are produced and the page is never built.
            val zipObservable: Observable<StoryPieces> = Observable.zip(templateObservable, contentObservable, pushFeedObservable, { template: String, newsItemContent: NewsItemContent?, feed: Feed? ->
                StoryPieces(template, item, newsItemContent, feed)
            })
            return zipObservable
        }

        fun serialized(story: StoryPieces): String? {
            stopwatch.mark("Got all the pieces")
            NBCLog.d("NBCWebViewClient", "expandStory lookup complete")

            val item = story.item ?: return null

            // Converts the item into a mutable tree so that extra page flags can sit alongside its
            // own fields.
            val tree = objectMapper.valueToTree<ObjectNode>(story.item)

            if (appConfig.useTestAds) {
                tree.put("adCategory", story.item.section)
            }

            tree.put("isDebugMode", appConfig.isDebugMode())

            if (story.item.storyline != null) {
                tree.put("isStoryline", true)
            }

            tree.put("appTriggersAdLoading", true)

            tree.put("content", story.content?.content)
            tree.putPOJO("tags", story.content?.tags)
            tree.putPOJO("mediaList", story.content?.mediaList)
            tree.put("deviceAdvertisingId", appConfig.getDeviceAdvertisingId())

            val pushPromos = appConfig.config.pushNotifications

            if (pushPromos.articlePromo != null && (pushPromos.articlePromo?.enabled ?: false)) {
                val tags = pushPromos.promoLookup
                val tag = item.pushTag

                if (tags.containsKey(tag) || story.pushFeed != null) {
                    // If the user already follows the story's own tag, the configured
                    // subscribedTag is offered instead. For example, with the item tag already
                    // subscribed, the promo uses articlePromo.subscribedTag.
                    val subscribeTag = if (pushTagManager.isSubscribed(tag.orEmpty())) pushPromos.articlePromo?.subscribedTag else tag
                    // A promo is added only when the chosen tag is non-empty and not yet
                    // subscribed, so an already-followed subscribedTag produces no promo fields.
                    if (subscribeTag.isNullOrEmpty().not() && pushTagManager.isSubscribed(subscribeTag!!).not()) {
                        tree.put("pushPromoTag", subscribeTag)
                        // A title from defaultTags wins; otherwise the push feed's title is used,
                        // which may be null.
                        val title = if (pushPromos.defaultTags.containsKey(subscribeTag)) pushPromos.defaultTags[subscribeTag]!!.title
                        else (story.pushFeed?.title)
                        tree.put("pushPromoTitle", title)
                    }
                }
            }

            stopwatch.mark("Built story tree")

            // Keep embedded JSON from opening or closing script blocks in the page
            val serialized = objectMapper
                    .writeValueAsString(tree)
                    .replace("<script", "<xscript", ignoreCase = true)
                    .replace("script>", "xscript>", ignoreCase = true)

            stopwatch.mark("Serialized story tree")

            // Starts as an empty object so the placeholder still receives valid JSON when
            // serialization fails; that failure is reported as nonfatal.
            var mpsCall = "{}"

            try {
                mpsCall = objectMapper
                        .writeValueAsString(story.item.mpsCall)
                        .replace("<script", "<xscript", ignoreCase = true)
                        .replace("script>", "xscript>", ignoreCase = true)
            } catch (e: JsonProcessingException) {
                D.I().crashManager.reportNonfatal(e, "NBCWebView:expandStory")
            }

            stopwatch.mark("Serialized mpscall tree")

            // The base tag is rewritten before the generic href rule, because it also contains
            // href="./. The JSON is inserted last, so the earlier rewrites never alter text inside
            // the serialized content.
            val template = story.template
                    .replace("<base href=\"./\">".toRegex(), "<base href=\"" + attributeText(story.item.url) + "\">")
                    .replace("href=\"./", "href=\"" + base + "/")
                    .replace("src=\"./", "src=\"" + base + "/")
                    .replace(MPSCALL_REPLACE, "mpscall = " + mpsCall)
                    .replace(INPUTCONTENT_REPLACE, serialized)

            stopwatch.mark("replaced content values")

            return template
        }



        /**
         * Emits the stopwatch timings collected across the fetch and build steps.
         */
        fun report(): Unit {
            stopwatch.report()
        }

        /**
         * Timing is reported when the inner stream completes or fails. A null item ends the stream
         * with an error through the !! assertion.
         */
        return itemObservable().flatMap({ pieces(it!!).map({ serialized(it) }).doOnTerminate(::report) })
    }

    /**
     * Blocks the caller until the template loads. single() throws if the template observable emits
     * no value or more than one. Unlike expandStory, it sets the render mode to widget and leaves
     * the mpscall placeholder untouched.
     */
    fun expandWidget(widgetItem: NewsItem, templatePath: String): String {
        val serialized = objectMapper
                .writeValueAsString(widgetItem)
                .replace("<script", "<xscript", ignoreCase = true)
                .replace("script>", "xscript>", ignoreCase = true)

        val template = templateHelpers.getTemplate(templatePath).toBlocking().single()
                .replace("<base href=\"./\">".toRegex(), "<base href=\"" + attributeText(widgetItem.url) + "\">")
                .replace("href=\"./", "href=\"" + base + "/")
                .replace("src=\"./", "src=\"" + base + "/")
                .replace(RENDERMODE_REPLACE, "widget")
                .replace(INPUTCONTENT_REPLACE, serialized)

        return template
    }
}
