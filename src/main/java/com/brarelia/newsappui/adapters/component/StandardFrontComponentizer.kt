/*
 * Turns NewsItem records into ComponentItem descriptions for a front list. componentize chooses
 * one of three forms: a promo item, an expanded card, or a standard story tile. The choice depends
 * on the item type, the lede flag and whether cards are enabled. Standard tiles get text, image,
 * click and selection components, plus an optional gallery pager and icon overlay; cards build a
 * header and a nested sublist with one ComponentItem per media entry. One instance remembers the
 * last clicked story id, so the selection lambdas of every tile it built share that state;
 * subclasses can swap layouts and override the component, section and style hooks.
 */
package com.brarelia.newsappui.adapters.component

import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import com.google.android.youtube.player.YouTubeApiServiceUtil
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeIntents
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItem.Type
import com.brarelia.newsappcommon.model.storables.NewsItem.VideoType
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.utils.NBCDateUtils
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.GalleryPageChangeListener
import com.brarelia.newsappui.adapters.GalleryPagerAdapter
import com.brarelia.newsappui.adapters.core.BasicListCollector
import com.brarelia.newsappui.busevents.ShowMediaItemEvent
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.ActivityStarter
import com.brarelia.newsappui.utils.ShareUtils
import com.brarelia.newsappui.views.ShareableNewsItem
import java.util.Locale

/**
 * storyClick receives a story id when a standard tile is clicked, and a card's teaseUrl when its
 * "READ MORE" view is clicked.
 */
open class StandardFrontComponentizer(private val storyClick: (storyId: String) -> Unit) : FrontItemCollector.Componentizer {
  private val context = D.I().context
  private val crashManager = D.I().crashManager
  private val appConfig = D.I().appConfig

  /**
   * Subclasses may override these layouts, but componentize's dispatch still picks among these
   * same six properties.
   */
  protected open val itemLayout = R.layout.cover_newsitem
  protected open val videoLayout = R.layout.cover_videoitem
  protected open val textOnlyLayout = R.layout.cover_textitem
  protected open val ledeLayout = R.layout.cover_ledeitem
  protected open val promoLayout = R.layout.cover_promoitem
  protected open val galleryLayout = R.layout.cover_galleryitem

  /**
   * Entries are keyed to the literal base layout resources, not to the overridable properties
   * above, so overridden layouts get no pool size from this map.
   */
  override fun getViewIdPoolSize() = mapOf(
      R.layout.cover_newsitem to 25,
      R.layout.cover_videoitem to 15,
      R.layout.cover_textitem to 5
  )

  /**
   * Shared by every item this instance builds: tile click lambdas write it and selection lambdas
   * compare against it, so at most one story id reports selected at a time.
   */
  private var currentSelectedStory: String? = null

  /**
   * Cards read their media list and body from NewsItemContent, and slideshows read their media
   * count and gallery images from it.
   */
  override fun requiresContent(newsItem: NewsItem) = newsItem.type == NewsItem.Type.Card || newsItem.type == NewsItem.Type.Slideshow

  /**
   * Text is uppercased with Locale.US so the result does not change with the device locale. The
   * same action is bound to the call-to-action view and also with view id 0.
   */
  fun frontPromoItemComponentItem(newsItem: NewsItem, layout: Int, action: (View) -> Unit): ComponentItem {
    return ComponentItem(
        newsItem.id.hashCode().toLong(),
        0,
        layout,
        listOf(
            TextComponent(newsItem.description?.uppercase(Locale.US) ?: "", true, R.id.promoview_description),
            TextComponent(newsItem.title),
            TextComponent(newsItem.callToAction ?: "", true, R.id.promoview_call_to_action),
            ImageComponent(newsItem.coverArtUrl),
            ClickActionComponent(R.id.promoview_call_to_action, action),
            ClickActionComponent(0, action)
        )
    )
  }

  fun frontNewsItemComponentItem(newsItem: NewsItem, newsItemContent: NewsItemContent?, layout: Int, lede: Boolean, clickAction: (View) -> Unit, selection: () -> Boolean): ComponentItem {
    return ComponentItem(
        newsItem.id.hashCode().toLong(),
        0,
        layout,
        getFrontComponents(newsItem, newsItemContent, layout, lede, clickAction, selection)
    )
  }

  protected open fun getFrontComponents(newsItem: NewsItem,
                                        newsItemContent: NewsItemContent?,
                                        layout: Int,
                                        lede: Boolean,
                                        clickAction: (View) -> Unit,
                                        selection: () -> Boolean): ArrayList<Component<*>> {
    // Only Image entries feed the gallery pager; with no content or no media list, the list is
    // empty and no pager is added.
    val imageMedia = newsItemContent?.mediaList?.filter { it.type == NewsItem.Type.Image } ?: emptyList()

    // The summary falls back to the content body parsed as HTML, and to an empty string when both
    // are absent. The breaking text is empty for non-breaking items and null for breaking items
    // with no headline.
    val components = listOf(
        TextComponent(newsItem.title),
        StyledTextComponent(getSectionForNewsItem(newsItem, lede),
            true,
            getStyleForSectionTitle(newsItem, lede),
            R.id.itemview_section_text),
        TextComponent(
            newsItem.summary ?: Html.fromHtml(newsItemContent?.content ?: ""),
            true,
            R.id.itemview_summary
        ),
        ImageComponent(newsItem.coverArtUrl),
        ClickActionComponent(0, clickAction),
        SelectionComponent(0, selection),
        TextComponent(getVideoDurationString(newsItem),
            true,
            R.id.itemview_videoduration),
        TextComponent(getSlideshowSizeString(newsItem, newsItemContent?.mediaList ?: emptyList<NewsItem>()),
            true,
            R.id.itemview_slideshowsize),
        TextComponent(if (newsItem.isBreaking) {
          newsItem.breakingNewsHeadline?.uppercase(Locale.US)
        } else {
          ""
        },
            true,
            R.id.itemview_breaking_text)
    )

    val list = ArrayList<Component<*>>(components)

    if (imageMedia.any()) {
      val pagerAdapter = GalleryPagerAdapter(newsItem, imageMedia)
      val pageListener = GalleryPageChangeListener(newsItem, imageMedia)
      list.add(GalleryPagerComponent(pagerAdapter, pageListener))
    }


    // newsItemIconOverlay can also return 0, but that case never reaches here because only Video
    // and Slideshow items pass this check.
    if (newsItem.type == Type.Video || newsItem.type == Type.Slideshow) {
      val drawableId = newsItemIconOverlay(newsItem)
      list.add(DrawableComponent(drawableId,
          R.id.itemview_icon_overlay))
    }
    return list
  }

  fun frontCardComponentItem(newsItem: NewsItem, newsItemContent: NewsItemContent?): ComponentItem {
    val bylineName = newsItem.bylines?.firstOrNull()?.name

    // A byline "abc" becomes "ABC  |  "; with no byline the label is empty and the whole timestamp
    // gets the color span.
    val label = if (!bylineName.isNullOrEmpty()) "$bylineName  |  ".uppercase(Locale.US) else ""
    // A missing publish date is passed as time 0. DateUtils.DAY_IN_MILLIS * 2 is two days, and
    // FORMAT_ABBREV_ALL requests abbreviated fields.
    val dateDisplay = NBCDateUtils.getRelativeDateString(
        context,
        newsItem.published?.time ?: 0,
        0L,
        DateUtils.DAY_IN_MILLIS * 2,
        DateUtils.FORMAT_ABBREV_ALL,
        true
    ).toString()

    // Spaces in the date become non-breaking so the date never wraps mid-phrase. The span starts
    // at label.length, so only the date part is colored.
    val timeStamp = SpannableString(label + dateDisplay.uppercase(Locale.US).replace(" ", "\u00A0"))
    timeStamp.setSpan(
        ForegroundColorSpan(ContextCompat.getColor(context, R.color.breaking_dark)),
        label.length,
        timeStamp.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    val components = arrayListOf<ComponentItem>()

    var moreClick: (View) -> Unit = {
      storyClick(newsItem.properties?.teaseUrl!!)
    }

    // Both moreClick and moreLabel are vars because a TwitterTimeline media entry replaces them;
    // with several timelines, the last one processed wins.
    var moreLabel = if (!newsItem.properties?.teaseUrl.isNullOrEmpty()) {
      "READ MORE"
    } else {
      ""
    }

    // Each media entry adds exactly one ComponentItem to the sublist in list order, and every one
    // gets order 0. The when branches are tried top to bottom.
    newsItemContent?.mediaList?.forEach { media ->
      val clickAction: (View) -> Unit =
          {
            D.I().eventBus.post(ShowMediaItemEvent(newsItem.id, media.id))
          }

      // media that can't be shown in its own form falls through to the generic widget
      when {
        media.type == Type.Image -> {
          components.add(
              cardImageItem(
                  id = media.id,
                  order = 0,
                  imageCaption = getImageCaption(media),
                  imageUrl = media.url,
                  placeholder = R.drawable.image_placeholder_primary,
                  layout = R.layout.cover_cardimage,
                  clicked = clickAction
              )
          )
        }
        media.type == Type.Video -> {
          components.add(
              cardVideoItem(
                  id = media.id,
                  order = 0,
                  videoTitle = media.title,
                  videoDuration = getVideoDurationString(media),
                  imageUrl = media.coverArtUrl,
                  placeholder = R.drawable.image_placeholder_primary,
                  layout = R.layout.cover_cardvideo,
                  clicked = clickAction
              )
          )
        }
        // A slideshow card shows its mainArt's caption and URL, and counts the slideshow's own
        // nested media list rather than the card's.
        media.type == Type.Slideshow -> {
          components.add(
              cardImageItem(
                  id = media.id,
                  order = 0,
                  imageCaption = getImageCaption(media.mainArt),
                  imageUrl = media.mainArt?.url,
                  placeholder = R.drawable.image_placeholder_primary,
                  layout = R.layout.cover_cardslideshow,
                  slideshowSize = getSlideshowSizeString(media, media.mediaList ?: emptyList<NewsItem>()),
                  clicked = clickAction
              )
          )
        }
        // This branch needs both a YouTube id and an available YouTube API service; otherwise the
        // entry becomes a generic widget. On click, the play intent opens fullscreen (true) and
        // does not finish when playback ends (false).
        media.type == Type.YouTube
            && media.properties?.id != null
            && YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context) == YouTubeInitializationResult.SUCCESS -> {
          components.add(
              cardYoutubeItem(
                  id = media.id,
                  youtubeVideoId = media.properties?.id!!,
                  layoutId = R.layout.cover_cardyoutube,
                  clicked = { ActivityStarter.startActivitySafely(it.context, YouTubeIntents.createPlayVideoIntentWithOptions(it.context, media.properties?.id!!, true, false)) }))
        }
        media.type == Type.TweetEmbed && media.properties?.tweet_Id != null -> {
          // A tweet id that fails to parse as a Long is reported as a nonfatal and replaced by 0L,
          // and the card is still added.
          val tweetId = try {
            media.properties?.tweet_Id!!.toLong()
          } catch(e: Exception) {
            crashManager.reportNonfatal(e, "frontCardComponentItem:tweetId")
            0L
          }

          components.add(cardTweetItem(id = media.id, tweetId = tweetId, layoutId = R.layout.cover_cardtweet))
        }
        media.type == Type.TwitterTimeline && media.properties != null -> {
          val props = media.properties!!
          components.add(ComponentItem(
              media.id.hashCode().toLong(),
              0,
              R.layout.cover_cardtweetlist,
              TweetListComponent(properties = props)
          ))
          // The browser opens tweet_Url, or the parent news item's id when tweet_Url is null or
          // empty.
          moreClick = {
            D.I().eventBus.post(
                ActivityStarter.StartBrowserEvent(Uri.parse(if (props.tweet_Url.isNullOrEmpty())
                  newsItem.id else props.tweet_Url
                )
                )
            )
          }
          moreLabel = "SEE MORE TWEETS"
        }
        else -> {
          // The widget is given the parent's id as hostId alongside the media item itself.
          components.add(ComponentItem(
              media.id.hashCode().toLong(),
              0,
              R.layout.cover_cardwidget,
              GenericWidgetComponent(widgetItem = media, hostId = newsItem.id)))
        }
      }
    }

    // The card is built as a header (byline and time plus author photo), title, web content, the
    // media sublist, and then the more and share actions.
    return ComponentItem(
        newsItem.id.hashCode().toLong(),
        0,
        R.layout.cover_carditem,
        listOf(
            // author
            TextComponent(
                timeStamp,
                true,
                R.id.author_text
            ),
            ImageComponent(
                newsItem.bylines?.firstOrNull()?.picture?.url,
                hideIfEmpty = true,
                makeCircular = true,
                viewId = R.id.author_image
            ),
            // contents
            TextComponent(
                newsItem.title,
                true,
                R.id.title
            ),
            WebTextComponent(newsItemContent?.content),
            CardSublistComponent(adapter = ComponentAdapter(BasicListCollector(components))),
            TextComponent(
                moreLabel,
                true,
                R.id.more
            ),
            ClickActionComponent(R.id.more, moreClick),
            ClickActionComponent(R.id.share) {
              // Sharing only posts an event on the bus; whatever subscribes to it performs the
              // share.
              D.I().eventBus.post(ShareUtils.ShareNewsItemEvent(ShareableNewsItem(newsItem)))
            }
        )
    )
  }

  /**
   * This method is final, so subclasses change only layouts and component hooks, not this
   * dispatch. A Promo is checked first, whatever cards says; a Card with cards false falls through
   * to a standard tile.
   */
  final override fun componentize(newsItem: NewsItem,
                                  newsItemContent: NewsItemContent?,
                                  lede: Boolean,
                                  cards: Boolean): ComponentItem {
    return when {
      newsItem.type == NewsItem.Type.Promo -> frontPromoItemComponentItem(newsItem, promoLayout, {
        // The promo opens the main activity with the item's url under the "id" key, not its id.
        ActivityStarter.startMainActivity(it.context, Bundle().apply {
          putString("id", newsItem.url)
        })
      })
      newsItem.type == NewsItem.Type.Card && cards -> frontCardComponentItem(newsItem, newsItemContent)
      else -> {
        // Lede wins over type, so a lede Video uses ledeLayout. Otherwise a non-lede Video without
        // cover art still gets videoLayout, because the cover-art check comes last.
        val layout = when {
        // LEDES SHOULD APPEAR THE SAME WHETHER WE ARE LOOKING AT CARDS OR NOT (except we never show cards as ledes)
          lede && newsItem.type != NewsItem.Type.Card -> ledeLayout
          newsItem.type == NewsItem.Type.Video -> videoLayout
          newsItem.type == NewsItem.Type.Slideshow -> galleryLayout
          TextUtils.isEmpty(newsItem.coverArtUrl) -> textOnlyLayout
          else -> itemLayout
        }
        return frontNewsItemComponentItem(newsItem, newsItemContent, layout, lede, {
          // store the last story selected so it can be highlighted
          currentSelectedStory = newsItem.id
          // The selection is stored before storyClick runs, so any rebind triggered by the click
          // already sees the new selection.
          storyClick(newsItem.id)
        }, selection = {
          currentSelectedStory == newsItem.id
        })
      }
    }
  }

  private fun newsItemIconOverlay(newsItem: NewsItem): Int {
    val drawableId = if (newsItem.type == Type.Video) {
      R.drawable.cover_video_button_overlay
    } else if (newsItem.type == Type.Slideshow) {
      R.drawable.cover_slideshow_button_overlay
    } else {
      0
    }
    return drawableId
  }

  /**
   * Ledes and non-breaking items show the section label; breaking non-ledes show the breaking
   * headline. Kotlin's uppercase() with no argument uses Locale.ROOT, so the result is
   * locale-independent either way.
   */
  protected open fun getSectionForNewsItem(newsItem: NewsItem, lede: Boolean): CharSequence? {
    return if (lede || !newsItem.isBreaking) {
      newsItem.sectionLabel
    } else {
      newsItem.breakingNewsHeadline?.uppercase(Locale.US)
    }?.uppercase()
  }

  /**
   * Ledes get white text at weight 0. Other items get the breaking color with the semibold integer
   * when breaking, and accent_light at weight 0 when not.
   */
  protected open fun getStyleForSectionTitle(newsItem: NewsItem, lede: Boolean): TextStyle {
    return if (lede) {
      TextStyle(
          ContextCompat.getColor(context, android.R.color.white),
          0)
    } else {
      if (newsItem.isBreaking) {
        TextStyle(
            ContextCompat.getColor(context, R.color.breaking),
            context.resources.getInteger(R.integer.textstyle_semibold))
      } else {
        TextStyle(
            ContextCompat.getColor(context, R.color.accent_light),
            0)
      }
    }
  }

  /**
   * Live videos show the live string. Otherwise the duration is split on ":" and needs at least
   * three parts; only parts 1 and 2 are used, so an hours field in part 0 is dropped. Example:
   * "00:03:07.6" rounds to 8 seconds and gives "03:08". Example: "00:03:59.6" rounds to 60, which
   * carries into the minutes and gives "04:00".
   */
  private fun getVideoDurationString(newsItem: NewsItem): String {
    return if (newsItem.type != Type.Video)
      ""
    else if (newsItem.videoType == VideoType.Live)
      context.resources.getString(R.string.live)
    else {
      val dur = newsItem.videoDuration?.split(":")
      if (dur != null && dur.size > 2) {
        val secs = Math.round(dur[2].toDouble())
        if (secs < 60) String.format("${dur[1]}:%02d", secs)
        else String.format("%02d:%02d", dur[1].toInt() + secs / 60, secs % 60)
      } else
        ""
    }
  }

  /**
   * The result is empty unless the item is a Slideshow with at least one media entry; otherwise
   * the template is filled with the count.
   */
  private fun getSlideshowSizeString(newsItem: NewsItem, mediaList: List<NewsItem>): CharSequence {
    if (newsItem.type != Type.Slideshow) {
      return ""
    }
    if (mediaList.isEmpty()) {
      return ""
    }
    return context.getString(R.string.slideshow_size_template, mediaList.size)
  }

  /**
   * Output layout is caption plus a space, then a camera icon, then " byline" and " / source".
   * Example: caption "x", byline "b" and source "s" give "x " + icon + " b / s". A null item gives
   * an empty string.
   */
  private fun getImageCaption(imageItem: NewsItem?): CharSequence {
    if (imageItem == null) {
      return SpannableString("")
    }

    val caption = if (!imageItem.caption.isNullOrEmpty()) "${imageItem.caption} " else ""

    val graphic = SpannableString(" ")
    // The ImageSpan replaces the single space at index 0, so the icon always appears, even with no
    // caption or credits.
    graphic.setSpan(ImageSpan(context, R.drawable.card_android_camera), 0, 1, 0)

    val credits = StringBuilder()

    if (!imageItem.byline.isNullOrEmpty()) {
      credits.append(" " + imageItem.byline)
    }

    if (!imageItem.sourceName.isNullOrEmpty()) {
      credits.append(" / " + imageItem.sourceName)
    }

    return TextUtils.concat(caption, graphic, credits)
  }
}
