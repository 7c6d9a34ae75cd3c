/*
 * Builds the HTML a webview shows for a news item by filling a template file with the item
 * serialized as JSON. expandStory fetches the item through ApiManager, then waits for the
 * template, the stored content and the feed for the item's push tag together in a StoryPieces.
 * From these it builds a Jackson tree with extra ad, storyline and push-promo fields, neutralises
 * script tags and substitutes the template placeholders. expandWidget does the same substitution
 * synchronously from a single item, without stored content or promo fields. Both rewrite relative
 * "./" links against the templates folder.
 */
package com.brarelia.newsappcommon.neomodel.template

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.instrumentation.StopWatch
import com.brarelia.newsappcommon.neomodel.api.ApiManager
import com.brarelia.newsappcommon.neomodel.model.Feed
import com.brarelia.newsappcommon.neomodel.model.NewsItem
import com.brarelia.newsappcommon.neomodel.model.NewsItemContent
import com.brarelia.newsappcommon.neomodel.store.NBCModelStore
import com.brarelia.newsappcommon.push.PushTagManager
import rx.Observable

/**
 * Retrieve [NewsItem], [NewsItemContent] and template
 * to construct an expanded template from knitting both.
 */
class TemplateExpander
constructor(
    private val templateHelpers: TemplateHelpers,
    private val modelStore: NBCModelStore,
    private val appConfig: ApplicationConfiguration,
    private val objectMapper: ObjectMapper,
    private val apiManager: ApiManager
) {
    // Taken from D.I() when the expander is built; used only to check whether the user is already
    // subscribed to a push tag.
    val pushTagManager: PushTagManager = D.I().pushTagManager

    // Literal text searched for in story templates; expandStory replaces it with "mpscall = "
    // followed by the item's serialized mpsCall.
    val MPSCALL_REPLACE = "mpscall = {}" // Replaces mpsCall - {}

    // Placeholder used by both expanders; it receives the whole item JSON.
    val INPUTCONTENT_REPLACE = "{inputcontent}" // Replaces inputcontent - {}

    // Only expandWidget fills this placeholder, always with "widget".
    private val RENDERMODE_REPLACE = "{render_mode}" // Replaces render_mode - {}

    private val base = "file://" + D.I().templateHelpers.folder.absolutePath + "/"

    // Holds the three zipped results plus the item from the outer flatMap, so the map step has
    // every input at once.
    private class StoryPieces(
        val template: String,
        val item: NewsItem?,
        val content: NewsItemContent?,
        val pushFeed: Feed?
    )

    /**
     * Expand the template
     */
    fun expandStory(id: String, templatePath: String): Observable<String> {
        /**
         * Marks the start and end of each fetch; doOnTerminate reports the timings whether the
         * chain completes or fails.
         */
        val stopwatch = StopWatch("ExpandStory", id)
        NBCLog.d("NBCWeb", "Start retrieve story")
        return apiManager.getNewsItemIfNotLocal(id)
            .doOnSubscribe { stopwatch.mark("Start Fetch Story") }
            .doOnNext { stopwatch.mark("End Fetch Story") }
            .flatMap { item ->
                NBCLog.d("NBCWeb", "Got story content")
                // zip emits only once all three sources have each produced a value; if any of them
                // completes without a value, no story is emitted.
                return@flatMap Observable.zip(
                    templateHelpers.getTemplate(templatePath)
                        .doOnSubscribe { stopwatch.mark("Start Fetch Template") }
                        .doOnNext { stopwatch.mark("End Fetch Template") },
                    modelStore.getContent(item.id)
                        .doOnSubscribe { stopwatch.mark("Start Fetch Content") }
                        .doOnNext { stopwatch.mark("End Fetch Content") },
                    modelStore.feedByPushTag(item.pushTag),
                    { template, content, pushFeed -> StoryPieces(template, item, content, pushFeed) })
                    .map { pieces ->
                        stopwatch.mark("Got all the pieces")
                        NBCLog.d("NBCWebViewClient", "expandStory lookup complete")

                        val tmpItem = pieces.item
                        // A null item makes the observable emit null rather than a template
                        // string.
                        return@map if (tmpItem == null) {
                            null
                        } else {
                            // Converting to a tree lets the fields below be added or overridden
                            // before serialization.
                            val newsItemTree = objectMapper.valueToTree<ObjectNode>(tmpItem)

                            if (appConfig.useTestAds) {
                                newsItemTree.put("adCategory", tmpItem.section)
                            }

                            if (tmpItem.storyline != null) {
                                newsItemTree.put("isStoryline", true)
                            }

                            // Set trigger ads loading param for client apps
                            newsItemTree.put("appTriggersAdLoading", true)

                            val newsItemContent = pieces.content
                            // When no content is stored, content, tags and mediaList are all
                            // written as JSON null.
                            newsItemTree.put("content", newsItemContent?.content)
                            newsItemTree.putPOJO("tags", newsItemContent?.tags)
                            newsItemTree.putPOJO("mediaList", newsItemContent?.mediaList)

                            newsItemTree.put("deviceAdvertisingId", appConfig.deviceAdvertisingId)

                            // Push Promo Fields
                            val pushConfig = appConfig.config.pushNotifications
                            // Promo fields are added only if article promos are enabled and the
                            // item's push tag is in promoLookup or has a matching feed.
                            if (pushConfig.articlePromo?.enabled == true && (pushConfig.promoLookup
                                    .containsKey(tmpItem.pushTag) || pieces.pushFeed != null)
                            ) {
                                // If the user already follows the item's tag, the promo switches
                                // to subscribedTag. Example: item tag A subscribed, subscribedTag
                                // B not subscribed, so B is promoted. If both are subscribed, no
                                // promo fields are written.
                                var tag = tmpItem.pushTag
                                if (pushTagManager.isSubscribed(tag ?: "")) {
                                    tag = pushConfig.articlePromo.subscribedTag
                                }
                                if (!tag.isNullOrEmpty() && !pushTagManager.isSubscribed(tag)) {
                                    newsItemTree.put("pushPromoTag", tag)

                                    // A title from defaultTags wins; otherwise the feed title is
                                    // used, which may be null.
                                    val title = if (pushConfig.defaultTags.containsKey(tag)) {
                                        pushConfig.defaultTags[tag]!!.title
                                    } else {
                                        pieces.pushFeed?.title
                                    }
                                    newsItemTree.put("pushPromoTitle", title)
                                }
                            }
                            stopwatch.mark("Built story tree")

                            // Rename <script> tags so article content does not run
                            // when it is displayed in the webview
                            var newsItemString =
                                objectMapper.writeValueAsString(newsItemTree)
                                    .replace("<script", "<xscript", ignoreCase = true)
                                    .replace("script>", "xscript>", ignoreCase = true)
                            stopwatch.mark("Serialized story tree")

                            // Stays "{}" when mpsCall cannot be serialized; the failure is
                            // reported as non-fatal and expansion continues.
                            var mpsJsonString = "{}"
                            try {
                                mpsJsonString = objectMapper.writeValueAsString(tmpItem.mpsCall)
                            } catch (e: JsonProcessingException) {
                                D.I().crashManager.reportNonfatal(e, "NBCWebView:expandStory")
                            }
                            stopwatch.mark("Serialized mpscall tree")

                            val template = pieces.template
                            // The base tag takes the item URL first, then relative links are made
                            // absolute. The item JSON is inserted last, so links inside the
                            // article text are not rewritten by the earlier replacements.
                            val templateString = template
                                .replace("<base href=\"./\">".toRegex(), "<base href=\"" + tmpItem.url + "\">")
                                .replace("href=\"./", "href=\"$base/")
                                .replace("src=\"./", "src=\"$base/")
                                .replace(MPSCALL_REPLACE, "mpscall = $mpsJsonString")
                                .replace(INPUTCONTENT_REPLACE, newsItemString)
                            stopwatch.mark("replaced content values")
                            templateString
                        }
                    }
                    .doOnTerminate {
                        // Runs on both completion and error, so timings are reported even for
                        // failed expansions.
                        stopwatch.report()
                    }
            }
    }


    /**
     * Expands a widget template synchronously with the given item
     */
    fun expandWidget(widgetItem: NewsItem, templatePath: String): String {
        // Serializes the widget item exactly as given and applies the same script-tag renaming as
        // stories; no extra fields are added.
        val newsItemString = objectMapper.writeValueAsString(widgetItem)
            .replace("<script", "<xscript", ignoreCase = true)
            .replace("script>", "xscript>", ignoreCase = true)

        // Blocks the calling thread until the template loads; single() throws unless exactly one
        // template value is emitted.
        val templateString = templateHelpers.getTemplate(templatePath).toBlocking().single()

        // Same link rewriting as expandStory, but the mpscall placeholder is left untouched and
        // render_mode is set instead.
        return templateString
            .replace("<base href=\"./\">".toRegex(), "<base href=\"" + widgetItem.url + "\">")
            .replace("href=\"./", "href=\"$base/")
            .replace("src=\"./", "src=\"$base/")
            .replace(RENDERMODE_REPLACE, "widget")
            .replace(INPUTCONTENT_REPLACE, newsItemString)
    }
}
