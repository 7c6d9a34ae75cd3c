/*
 * Draws a profile card for the user's saved articles. The card has a tappable header with a
 * bookmark icon, the title, a count and an arrow, and below it a body picked from the account
 * status and the state of the list. SavedArticles chooses between a signed-out message, a loading
 * bar (list is null), an empty message, or SavedArticlesList with at most the first three stories.
 * SavedArticlesList stacks one SavedArticleItem per story, and each item builds a square thumbnail
 * URL from the story's tease and loads it through Glide. Taps leave through two callbacks: the
 * card calls onShowSavedArticles, and each row hands its own Story to onViewSavedArticle.
 */
package com.cylara.composables.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.Glide
import com.cylara.R
import com.cylara.composables.ComposableUtils
import com.cylara.composables.SavedArticlesTestTags
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.composables.subscriptions.repositories.isRegisteredOrSubscriber
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.model.structures.Story
import com.skydoves.landscapist.glide.GlideImage

/**
 * Saved articles component that shows a list of saved articles for the logged in user
 *
 * @param accountStatus the current account status
 * @param title the title string
 * @param list the list of saved articles
 * @param onShowSavedArticles callback invoked when the component is tapped
 * @param onViewSavedArticle callback invoked when an article is tapped
 * @param modifier the modifier
 */
@androidx.compose.runtime.Composable
public fun SavedArticles(
    accountStatus: AccountStatus,
    title: kotlin.String,
    list: kotlin.collections.List<com.cylara.model.structures.Story>?,
    onShowSavedArticles: () -> Unit,
    onViewSavedArticle: (com.cylara.model.structures.Story) -> Unit,
    modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
) {
    // Remembered so the same interaction source survives recomposition and keeps driving the
    // card's bounded ripple.
    val interactionSource = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }

    // The whole column is the click target, so the header and the body states all call
    // onShowSavedArticles; article rows carry their own clickable for onViewSavedArticle.
    androidx.compose.foundation.layout.Column(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = androidx.compose.material3.ripple(
                    bounded = true,
                    color = com.cylara.ui.theme.Blue40
                ),
                onClick = onShowSavedArticles
            ),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
    ) {
        // Worked out for every account status but applied only to registered users below. A null
        // list gives the loading string. Otherwise list.size is passed both as the plural quantity
        // and as the format argument, so 1 picks the singular form and 5 the plural with 5
        // inserted.
        val contentDescription = if (list == null)
            androidx.compose.ui.res.stringResource(R.string.saved_articles_loading)
        else androidx.compose.ui.res.pluralStringResource(
            R.plurals.saved_articles_content_description,
            list.size,
            list.size
        )

        // mergeDescendants makes the header a single accessibility node, so the icon label and
        // title are read together with any description set here.
        androidx.compose.foundation.layout.Box(
            modifier = androidx.compose.ui.Modifier
                .testTag("saved-articles-header")
                .fillMaxWidth()
                .semantics(mergeDescendants = true) {
                    // Only registered users or subscribers get the count description. For anyone
                    // else the merged node keeps only what its children expose, the icon's label
                    // and the title text.
                    if (accountStatus.isRegisteredOrSubscriber()) {
                        this.contentDescription = contentDescription
                    }
                },
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            // The weighted inner row takes all leftover width, which pushes the count and arrow
            // group to the trailing edge.
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
            ) {
                androidx.compose.foundation.layout.Row(
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                ) {
                    // This label has no effect on the header node while the count description is
                    // set, because an explicit contentDescription on the merged node takes its
                    // place.
                    androidx.compose.material3.Icon(
                        painter = androidx.compose.ui.res.painterResource(R.drawable.ic_bookmark),
                        contentDescription = "View Saved Articles",
                        modifier = androidx.compose.ui.Modifier.size(16.dp),
                        tint = androidx.compose.ui.graphics.Color.Black
                    )

                    // The weight lets the title fill the space left after the 16dp icon inside the
                    // weighted group.
                    androidx.compose.material3.Text(
                        text = title,
                        modifier = Modifier
                            .testTag("saved-articles-title")
                            .weight(1f),
                        color = androidx.compose.ui.graphics.Color.Black,
                        style = com.cylara.composables.TextStyles.preferenceTitle()
                    )
                }

                androidx.compose.foundation.layout.Row(
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                ) {
                    // Shows "(--)" while the list is null and the full size otherwise, for example
                    // "(7)" for seven stories, even though the body lists at most three.
                    androidx.compose.material3.Text(
                        text = "(${list?.size ?: "--"})",
                        modifier = androidx.compose.ui.Modifier.testTag(
                            "saved-articles-count"
                        ).padding(bottom = 2.dp),
                        color = com.cylara.ui.theme.Grey50,
                        style = com.cylara.composables.TextStyles.preferenceTitle()
                            .copy(fontSize = 18.sp, lineHeight = 18.sp)
                    )

                    // A fixed 18dp box centres the 16dp arrow so the count and arrow line up. The
                    // arrow has a null description because it is decorative.
                    androidx.compose.foundation.layout.Box(
                        modifier = androidx.compose.ui.Modifier.size(18.dp),
                        contentAlignment = androidx.compose.ui.Alignment.Center
                    ) {
                        androidx.compose.material3.Icon(
                            painter = androidx.compose.ui.res.painterResource(R.drawable.ic_right_arrow),
                            contentDescription = null,
                            modifier = androidx.compose.ui.Modifier.size(
                                16.dp
                            ),
                            tint = com.cylara.ui.theme.Grey50
                        )
                    }
                }
            }
        }

        // Only the exact UNREGISTERED status shows the signed-out text; every other status goes to
        // the Crossfade. Crossfade is keyed on the list reference, so going from null to a loaded
        // list, or to a different list, fades the old body into the new one over 300 ms. Inside, a
        // null list shows the progress bar, an empty list shows the empty message, and otherwise
        // take(3) passes no more than three stories to SavedArticlesList.
        if (accountStatus == AccountStatus.UNREGISTERED) {
            androidx.compose.material3.Text(
                text = androidx.compose.ui.res.stringResource(R.string.saved_articles_signed_out),
                modifier = androidx.compose.ui.Modifier.testTag(
                    "saved-articles-unregistered"
                ),
                color = com.cylara.ui.theme.Grey50,
                style = com.cylara.composables.TextStyles.preferenceTitle()
                    .copy(fontSize = 16.sp, lineHeight = 16.sp)
            )
        } else androidx.compose.animation.Crossfade(
            targetState = list,
            animationSpec = androidx.compose.animation.core.tween(
                durationMillis = 300,
            ),
        ) { targetList ->
            if (targetList == null) androidx.compose.material3.LinearProgressIndicator(
                modifier = androidx.compose.ui.Modifier
                    .testTag("saved-articles-loading")
                    .fillMaxWidth()
                    .padding(
                        horizontal = 4.dp,
                        vertical = 16.dp
                    ),
                color = com.cylara.ui.theme.Blue40,
                trackColor = com.cylara.ui.theme.GreyAlpha70,
                gapSize = 2.dp,
            )
            else if (targetList.isEmpty()) androidx.compose.material3.Text(
                text = androidx.compose.ui.res.stringResource(R.string.saved_articles_empty),
                modifier = androidx.compose.ui.Modifier.testTag(
                    "saved-articles-empty-list"
                ),
                color = com.cylara.ui.theme.Grey50,
                style = com.cylara.composables.TextStyles.preferenceTitle()
                    .copy(fontSize = 16.sp, lineHeight = 16.sp)
            )
            else SavedArticlesList(
                list = targetList.take(3),
                onViewSavedArticle = onViewSavedArticle,
                modifier = androidx.compose.ui.Modifier
                    .testTag("saved-articles-list")
                    .fillMaxWidth(),
            )
        }
    }
}

/**
 * Saved article item composable that shows a single saved article
 *
 * @param story the Story object for the saved article
 * @param onViewSavedArticle callback fun that gets triggered with the corresponding story when tapped
 * @param modifier the modifier
 */
@androidx.compose.runtime.Composable
private fun SavedArticleItem(
    story: Story,
    onViewSavedArticle: (Story) -> Unit,
    modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
) {
    // Each item remembers its own interaction source, so ripples stay on the row that was tapped.
    val interactionSource = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }

    // The click lambda captures this row's story, so the shared onViewSavedArticle callback learns
    // which article was chosen. Semantics are merged so the row is read as one node described by
    // the headline.
    androidx.compose.foundation.layout.Row(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = androidx.compose.material3.ripple(
                    bounded = true,
                    color = com.cylara.ui.theme.Blue40
                ),
                onClick = { onViewSavedArticle(story) }
            )
            .semantics(mergeDescendants = true) {
                // A null headline gives an empty description instead of leaving the field unset.
                contentDescription = story.headline ?: ""
            },
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        // The same pixel value is used for width and height, so the URL asks for a square image
        // that matches the square 45dp box drawn below.
        val cropSize = 45.dp
        val pxImageSize = ComposableUtils.dpToPx(cropSize)
        // The image URL depends only on the story's tease plus the fixed size and crop modes.
        // Because it is rebuilt on each recomposition, a changed tease gives a new URL.
        val imageUrl = ImageDataModel(tease = story.tease).buildUrl(
            pxImageSize,
            pxImageSize,
            AIMSDataModel.AIMSMode.SMART_T_CROP,
            CloudinaryDataModel.CloudinaryCrop.FIT,
        )

        // The 45dp size repeats cropSize and must change together with it. The request decodes as
        // a bitmap, caches on disk with DiskCacheStrategy.ALL and cross-fades in when it arrives.
        // The fallback drawable appears while loading and in previews.
        GlideImage(
            imageModel = { imageUrl },
            modifier = Modifier.size(45.dp),
            requestBuilder = {
                Glide.with(androidx.compose.ui.platform.LocalContext.current).asBitmap().apply(
                    com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                ).transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade())
            },
            imageOptions = com.skydoves.landscapist.ImageOptions(
                contentScale = androidx.compose.ui.layout.ContentScale.Fit
            ),
            previewPlaceholder = com.cylara.R.drawable.dark_fallback1_1,
            loading = {
                androidx.compose.foundation.Image(
                    painter = androidx.compose.ui.res.painterResource(com.cylara.R.drawable.dark_fallback1_1),
                    contentDescription = null,
                )
            },
        )

        // Takes the rest of the row after the thumbnail and spacing. A null headline shows as
        // blank text.
        androidx.compose.material3.Text(
            text = story.headline ?: "",
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            color = androidx.compose.ui.graphics.Color.Black,
            style = com.cylara.composables.TextStyles.preferenceTitle()
                .copy(fontSize = 16.sp, lineHeight = 16.sp)
        )
    }
}

/**
 * Saved articles list Composed through [SavedArticleItem]
 *
 * @param list the list of saved articles to show
 * @param onViewSavedArticle callback fun that gets triggered with the corresponding story when tapped
 * @param modifier the modifier
 */
@androidx.compose.runtime.Composable
private fun SavedArticlesList(
    list: kotlin.collections.List<Story>,
    onViewSavedArticle: (Story) -> Unit,
    modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
) {
    // Vertical padding and 8dp spacing set the gaps between the header and the rows and between
    // rows. The list is drawn in full, so the caller limits its length.
    androidx.compose.foundation.layout.Column(
        modifier = modifier.padding(vertical = 8.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
    ) {
        // Each row's test tag comes from the story id. A null id falls back to articleItem(""), so
        // several stories without ids would share one tag.
        list.forEach { story ->
            SavedArticleItem(
                story = story,
                onViewSavedArticle = onViewSavedArticle,
                modifier = androidx.compose.ui.Modifier
                    .testTag(SavedArticlesTestTags.articleItem(story.id ?: ""))
                    .fillMaxWidth()
            )
        }
    }
}
