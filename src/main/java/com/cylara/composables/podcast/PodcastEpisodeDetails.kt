/*
 * Draws the detail screen for one podcast episode with Jetpack Compose. PodcastEpisodeDetails
 * collects the view model's state and draws nothing until both podcast and episode are present. It
 * reports the episode's analytics on resume and then hands both to PodcastEpisodeDetailsContent.
 * That content stacks the thumbnail, the titles, an optional subscription banner, a tappable audio
 * eyebrow, the hyperlinked description and a metadata table built by PodcastEpisodeMetadata.
 * Subscription status and the banner feature flag come from app-wide singletons, except in
 * inspection mode, where fixed defaults are used so previews render without them.
 */
package com.cylara.composables.podcast

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsSubscriptionBannerLocation
import com.cylara.composables.AudioEyebrow
import com.cylara.composables.HyperlinkedText
import com.cylara.composables.TextStyles
import com.cylara.composables.audiostreams.ui.components.NBCScaffold
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.audiostreams.ui.models.PodcastEpisode
import com.cylara.composables.modules.SubscriptionBannerModuleItem
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.utils.ObserveLifecycleOnResume
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.BaseProfileFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Analytics
import com.cylara.podcasts.PodcastViewModel
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.FoundersGroteskCondensed
import com.cylara.utils.DateUtils

import org.koin.compose.koinInject

@Composable
fun PodcastEpisodeThumbnail(podcast: Podcast, episode: PodcastEpisode) {
    with(podcast) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When the episode has its own image, show it large with the podcast image inset
            val useEpisodeTease = !episode.tease.isNullOrEmpty() && podcast.tease != episode.tease
            // The episode image is used only when it is non-empty and differs from the podcast's.
            // For example, a null episode tease gives largeImage = podcast.tease and smallImage =
            // null, and so does an episode tease equal to the podcast tease, so the same picture
            // is never shown twice.
            val largeImage = (if (useEpisodeTease) episode.tease else podcast.tease)
            val smallImage = if (useEpisodeTease) podcast.tease else null

            Box(
                contentAlignment = Alignment.TopStart
            ) {
                ConstraintLayout {
                    // The two refs let the inset card be positioned against the large image rather
                    // than against the parent.
                    val (largeTease, smallTease) = createRefs()

                    // The padding comes before constrainAs, so the large image's laid-out bounds,
                    // which the inset card links to, include this padding; aspectRatio keeps the
                    // image square within the padded width.
                    PodcastImage(
                        tease = largeImage, modifier = Modifier
                            .padding(start = 36.dp, top = 25.dp, end = 36.dp, bottom = 15.dp)
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .constrainAs(largeTease) {
                                top.linkTo(parent.top)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }
                    )

                    // A non-null smallImage means the episode had its own distinct image, so the
                    // podcast image is overlaid as an inset.
                    if (smallImage != null) {
                        // The card takes 0.375 of the available width, is kept square, and is
                        // pinned to the bottom and end of the large image so it overlaps that
                        // image's lower-right corner.
                        Card(
                            modifier = Modifier
                                .fillMaxWidth(0.375f)
                                .padding(horizontal = 12.dp, vertical = 0.dp)
                                .aspectRatio(1f)
                                .constrainAs(smallTease) {
                                    bottom.linkTo(largeTease.bottom)
                                    end.linkTo(largeTease.end)
                                },
                            shape = RoundedCornerShape(8.dp),
                        ) {
                            PodcastImage(
                                tease = smallImage,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A composable view which will display
 * the metadata for a specific Podcast episode
 *
 */
@Composable
fun PodcastEpisodeDetails(
    podcastViewModel: PodcastViewModel,
    onBackPressed: () -> Unit,
    trackViewPage: (Analytics) -> Unit,
) {
    // collectAsState makes this composable recompose whenever the view model emits a new view
    // state.
    val state = podcastViewModel.viewState.collectAsState()
    // Returning early draws an empty screen until both podcast and episode have loaded.
    val podcast = state.value.podcast ?: return
    val episode = state.value.episode ?: return
    // The callback reads state.value when the resume happens, so it reports whichever episode is
    // current at that moment and does nothing if that episode has no tracking data.
    ObserveLifecycleOnResume {
        state.value.episode?.tracking?.let {
            trackViewPage(it)
        }
    }
    PodcastEpisodeDetailsContent(podcast, episode, onBackPressed)
}

@Composable
fun PodcastEpisodeDetailsContent(
    podcast: Podcast,
    episode: PodcastEpisode,
    onBackPressed: () -> Unit,
) {
    // ModelStore is resolved through Koin and is used only for the remote banner texts below.
    val store: ModelStore = koinInject()
    // In inspection mode this stays null, so no repository is touched; otherwise it is a State
    // that recomposes when the subscription status changes.
    val isSubscribed = if (LocalInspectionMode.current) null else AppModule.bedrockRepository.isSubscribedState()
        .collectAsState()
    // Previews always show the banner; at runtime the subscriptionBanner feature flag decides, and
    // logAndGetFeatureValue is the call that reads it.
    val showSubBanner =  LocalInspectionMode.current || logAndGetFeatureValue(
            configManager = ConfigManager,
            feature = Features.subscriptionBanner,
        )
    // The banner shows unless the user is known to be subscribed. For example, isSubscribed null
    // in a preview gives null != true, which is true, and with showSubBanner true the banner
    // appears.
    val isOnSubsAudio = isSubscribed?.value != true && showSubBanner
    // The empty title leaves only the back icon in the top bar, and that icon calls onBackPressed.
    NBCScaffold(
        title = "",
        showNavigationIcon = true,
        containerColor = Color.White,
        onNavigationClick = onBackPressed,
    ) {
        // Inside this receiver, pubDate, title, durationInSeconds and episodeDetails refer to the
        // episode's properties.
        with(episode) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(horizontal = dimensionResource(id = R.dimen.gutter))
                    .background(Color.White)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The thumbnail comes first, above the podcast title, and sits inside the
                // scrolling column.
                PodcastEpisodeThumbnail(podcast, episode)
                Column {
                    podcast.title?.let {
                        Text(
                            text = it,
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Color.Gray,
                            fontSize = 18.sp,
                            fontFamily = FoundersGroteskCondensed,
                            textAlign = TextAlign.Center
                        )
                    }

                    // The relative date line is skipped entirely when the episode has no
                    // publication date.
                    pubDate?.apply {
                        Text(
                            text = "${DateUtils.daysAgo(pubDate)}D ago",
                            modifier = Modifier.padding(bottom = 10.dp),
                            style = TextStyles.podcastEpisodeMetadata()
                        )
                    }
                    title?.apply {
                        Text(
                            text = title,
                            modifier = Modifier.padding(bottom = 16.dp),
                            style = TextStyles.podcastDetailsTitle()
                        )
                    }
                    // When isSubscribed is false, both texts come from the remote app config and
                    // may be null. When isSubscribed is null, as in a preview, the local string
                    // resources are used instead.
                    if (isOnSubsAudio){
                        val subBannerText = if (isSubscribed?.value == false) store.appConfig.subscriptionBanner?.bannerMessage else stringResource(
                            id = R.string.default_subscribe_banner_text
                        )
                        val buttonText = if (isSubscribed?.value == false) store.appConfig.subscriptionBanner?.buttonText else stringResource(
                            id = R.string.subscribe
                        )
                        // A tap first records the click with the EPISODE location, then posts a
                        // Subscriptions event on the event bus carrying the free-to-subscribed
                        // flow value.
                        SubscriptionBannerModuleItem(
                            title = subBannerText,
                            buttonLabel = buttonText,
                            modifier = Modifier.padding(vertical = dimensionResource(id = R.dimen.spacing_large)),
                            onSubscribeClick = {
                                AppModule.eventTracker.trackSubscribeButtonClick(location = AnalyticsSubscriptionBannerLocation.EPISODE)
                                AppModule.eventBus.post(
                                    BaseProfileFragment.Subscriptions(
                                        flow = SubscriptionFlow.FreeToSubscribed.value
                                    )
                                )
                            },
                        )
                    }
                    // Tapping posts a route event to open the audio player for this episode.
                    AudioEyebrow(
                        mediaDurationInSeconds = durationInSeconds,
                        modifier = Modifier
                            .padding(bottom = 16.dp)
                            .clickable(enabled = true, onClick = {
                                AppModule.eventBus.post(
                                    MainActivity.RoutePodcastAudioEvent(
                                        podcast = podcast,
                                        episode = episode,
                                        trackTapDuration = true
                                    )
                                )
                            }),
                        audioIcon = Color.White,
                        audioEyebrowBackground = Blue40
                    )
                    // The description is optional; when present it is shown with a large bottom
                    // gap before the metadata table.
                    episodeDetails?.let { HyperlinkedText(text = it,modifier = Modifier.padding(bottom = 34.dp)) }
                    // The metadata table is always the last item, so it appears even when the
                    // description and date are missing.
                    PodcastEpisodeMetadata(episode)
                }
            }
        }
    }
}

/**
 * Helper composable to convert Metadata into a list of
 * Type:Value pairs to be displayed in an AudioMetadataList
 *
 * @param episode The episode metadata which will be shown
 */
@Composable
fun PodcastEpisodeMetadata(episode: PodcastEpisode) {
    // The receiver scope lets the rows below read durationInSeconds, pubDate, type and explicit
    // directly from the episode.
    with(episode) {
        AudioMetadataList(
            metadata = buildList<AudioMetadata> {
                // A missing duration is formatted as zero seconds rather than dropping the row.
                add(
                    AudioMetadata.create(
                        AudioMetadata.Type.DURATION,
                        DateUtils.convertSecondsToHHMMSS(durationInSeconds?.toInt() ?: 0)
                    )
                )
                // "N/A" is shown when the date formatter returns null.
                add(
                    AudioMetadata.create(
                        AudioMetadata.Type.RELEASE_DATE,
                        DateUtils.formatPodcastDate(pubDate) ?: "N/A"
                    )
                )
                // Underscores in the raw type string are shown as spaces, so a value like "a_b" is
                // displayed as "a b"; a null type shows "N/A".
                add(
                    AudioMetadata.create(
                        AudioMetadata.Type.TYPE,
                        type?.replace('_', ' ') ?: "N/A"
                    )
                )
                // The explicit value gets the same underscore-to-space treatment and the same
                // "N/A" fallback as the type.
                add(
                    AudioMetadata.create(
                        AudioMetadata.Type.RATING,
                        explicit?.replace('_', ' ') ?: "N/A"
                    )
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp)
        )
    }
}
