/*
 * Builds a story's HTML by first fetching its news item, then fetching the template, content and
 * media items in parallel and merging them. The item, content, tags and media list go into one
 * JSON tree, which replaces the input content placeholder, and the mps call JSON replaces its own
 * placeholder. Relative href and src paths in the template are moved onto a fixed base URL. A
 * StopWatch marks each stage and reports when the stream terminates.
 */
package com.brarelia.newsappcommon.neomodel.story

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.instrumentation.StopWatch
import com.brarelia.newsappcommon.neomodel.api.ApiManager
import com.brarelia.newsappcommon.neomodel.model.NewsItem
import com.brarelia.newsappcommon.neomodel.model.NewsItemContent
import com.brarelia.newsappcommon.neomodel.store.NBCModelStore
import rx.Observable
import rx.functions.Func3

class StoryExpander(
                    val templateHelpers: TemplateHelpers, val modelStore: NBCModelStore,
                    val appConfig: ApplicationConfiguration, val objectMapper: ObjectMapper,
                    private val apiManager: ApiManager) {

  companion object {

    /**
     * Base URL that replaces the leading "./" of relative href and src attributes in the template.
     */
    @JvmStatic val fakeBase: String = "http://localhost"
  }


  /**
   * These are literal template substrings that are swapped for the mps call JSON and the story
   * JSON, so the template's spacing must match exactly.
   */
  private val MPSCALL_REPLACE = "mpscall = {}"
  private val INPUTCONTENT_REPLACE = "{inputcontent}"

  /**
   * Emits the expanded HTML, or null when the zipped item is null. The other three fetches run
   * inside flatMap, so they start only after the news item has been emitted.
   */
  fun expandStory(id: String, templatePath: String): Observable<String?> {
    val stopwatch: StopWatch = StopWatch("ExpandStory", id.toString())

    NBCLog.d("NBCWeb", "Start retreive story")


    return apiManager.getNewsItemIfNotLocal(id).doOnSubscribe({ stopwatch.mark("Start Fetch Story") }).doOnNext({ stopwatch.mark("End Fetch Story") })
        .flatMap { newsItem ->
          NBCLog.d("NBCWeb", "Got story content")

          // zip waits for one emission from each source; if any source completes without emitting,
          // no HTML is produced.
          Observable.zip(templateHelpers.getTemplate(templatePath).doOnSubscribe({ stopwatch.mark("Start Fetch Template") }).doOnNext({ stopwatch.mark("End Fetch Template") }),
              modelStore.getContent(id).doOnSubscribe({ stopwatch.mark("Start Fetch Content") }).doOnNext({ stopwatch.mark("End Fetch Content") }),
              modelStore.getMediaItems(id).doOnSubscribe({ stopwatch.mark("Start Fetch Media") }).doOnNext({ stopwatch.mark("End Fetch Media") }),
              Func3 { t1: String, t2: NewsItemContent?, t3: List<NewsItem> -> StoryPieces(t1, newsItem, t2, t3) })
              .map { res ->
                stopwatch.mark("Got all the pieces")
                NBCLog.d("NBCWebViewClient", "expandStory lookup complete")

                if (res.item == null) {
                  null
                } else {
                  val tree = objectMapper.valueToTree<ObjectNode>(res.item)
                  if (appConfig.getUseTestAds()) {
                    tree.put("adCategory", res.item.section)
                  }

                  if (res.item.storyline != null) {
                    tree.put("isStoryline", true)
                  }

                  tree.put("appTriggersAdLoading", true)
                  tree.put("content", res.content?.content)
                  tree.putPOJO("tags", res.content?.tags)

                  val outMediaList = tree.arrayNode()

                  for (mediaItem in res.mediaItems) {
                    NBCLog.d("StoryExpander", "MediaItem ID: ${mediaItem.id} contentRenderId: ${mediaItem.contentRenderId}")
                    val node = objectMapper.valueToTree<JsonNode>(mediaItem)

                    (node as ObjectNode).apply {
                      // A non-empty contentRenderId overrides the serialized id, so an item with
                      // contentRenderId "abc" appears in mediaList with id "abc".
                      if (mediaItem.contentRenderId.length != 0) {
                        put("id", mediaItem.contentRenderId)
                      }
                      outMediaList.add(node)
                    }
                  }

                  tree.set("mediaList", outMediaList)

                  stopwatch.mark("Built story tree")
                  // Defuse script tags so the JSON can be embedded in the HTML template
                  val newsItemString = objectMapper.writeValueAsString(tree).replace("<script", "<xscript", ignoreCase = true).replace("script>", "xscript>", ignoreCase = true)
                  stopwatch.mark("Serialized story tree")
                  // A serialization failure is reported as nonfatal, and the code falls back to an
                  // empty object so the page still renders.
                  val mpsCallJson = try {
                    objectMapper.writeValueAsString(res.item.mpsCall)
                  } catch (e: JsonProcessingException) {
                    D.I().crashManager.reportNonfatal(e, "NBCWebView:expandStory")
                    "{}"
                  }
                  stopwatch.mark("Serialized mpscall tree")
                  // Each replace hits every occurrence. The story JSON is inserted last, so
                  // placeholder-like text inside it is not replaced again.
                  val html = res.template
                      .replace("href=\"./", "href=\"" + StoryExpander.fakeBase + "/")
                      .replace("src=\"./", "src=\"" + StoryExpander.fakeBase + "/")
                      .replace(MPSCALL_REPLACE, "mpscall = " + mpsCallJson)
                      .replace(INPUTCONTENT_REPLACE, newsItemString)
                  stopwatch.mark("replaced content values")

                  html
                }



              }
              .doOnTerminate { stopwatch.report() }
        }
  }

  /**
   * Holder for the zipped results; item is the news item from the first fetch, not a value read
   * from the store.
   */
  class StoryPieces(val template: String, val item: NewsItem?, val content: NewsItemContent?, val mediaItems: List<NewsItem>)
}
