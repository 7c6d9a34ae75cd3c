/*
 * Builds the podcast details screen in Compose: PodcastDetails collects the view model's state,
 * asks it once to fetch details, reports page views through TrackPodcastDetailsScreen and shows a
 * spinner until loading ends. PodcastDetailsContent turns the loaded Podcast into an ordered list
 * of header, episodes and metadata entries and lays them out in a fixed-column lazy grid. The
 * header and metadata rows span every column, and each episode takes one cell. PodcastOverview
 * draws the artwork, title, collapsible description, optional subscription banner and episode
 * heading. PodcastEpisodeTile draws one episode and sends audio taps over the event bus, and both
 * use PodcastImage for square artwork sized to its own width.
 */
package com.cylara.composables.podcast

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EMobiledata
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsSubscriptionBannerLocation
import com.cylara.composables.AudioEyebrow
import com.cylara.composables.ComposableUtils
import com.cylara.composables.NewsImage
import com.cylara.composables.TextStyles
import com.cylara.composables.audiostreams.ui.components.NBCScaffold
import com.cylara.composables.audiostreams.ui.components.size
import com.cylara.composables.audiostreams.ui.models.GridContentParameters
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.audiostreams.ui.models.PodcastEpisode
import com.cylara.composables.modules.SubscriptionBannerModuleItem
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.BaseProfileFragment
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Analytics
import com.cylara.podcasts.PodcastViewModel
import com.cylara.ui.theme.Blue40
import com.cylara.utils.DateUtils
import com.skydoves.landscapist.ImageOptions
import org.koin.compose.currentKoinScope

@Composable
fun PodcastOverview(
    podcast: Podcast,
    modifier: Modifier = Modifier,
) {
    // The ModelStore is looked up in the current Koin scope, and remember keyed on that scope
    // means it is fetched again only when the scope instance changes, not on every recomposition.
    val koinScope = currentKoinScope()
    val modelStore = remember(koinScope) { koinScope.get<ModelStore>() }

    // Check subscription state
    val isPreviewMode = LocalInspectionMode.current
    // In inspection (preview) mode the repository is never touched, so isSubscribed stays null and
    // the banner is hidden. Otherwise the subscription flow is collected as state, so a change in
    // subscription status recomposes the overview.
    val isSubscribed: State<Boolean>? =
        if (isPreviewMode) {
            null
        } else {
            AppModule.bedrockRepository.isSubscribedState().collectAsState()
        }

    // The banner needs three things: a known state, a user who is not subscribed and the feature
    // flag switched on. Because && short-circuits, the feature value is evaluated only once the
    // first two conditions hold.
    val showSubscriptionBanner =
        isSubscribed != null && !isSubscribed.value && logAndGetFeatureValue(
            ConfigManager,
            Features.subscriptionBanner,
        )

    // sizeIn keeps the overview between 100 and 300 dp wide even when the grid gives its full-span
    // row more room, so the text and artwork never stretch past 300 dp.
    Column(
        modifier = modifier.sizeIn(minWidth = 100.dp, maxWidth = 300.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Podcast Image
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The card is 60% of the box width and made square by aspectRatio(1f), centred
            // horizontally. For example, a 300 dp column gives a 180 dp square of artwork, with 25
            // dp above and 15 dp below.
            Card(
                modifier =
                    Modifier
                        .padding(top = 25.dp, bottom = 15.dp)
                        .fillMaxWidth(0.6f)
                        .aspectRatio(1f)
                        .align(Alignment.Center),
                shape = RoundedCornerShape(0.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 30.dp),
            ) {
                // fillMaxSize lets PodcastImage take the whole card, so the image request is sized
                // to the card's square.
                PodcastImage(tease = podcast.tease, modifier = Modifier.fillMaxSize())
            }
        }

        // Podcast Title
        val title = podcast.title ?: "Podcast"
        // clearAndSetSemantics drops the Text's own semantics, so accessibility services announce
        // only the description set below and not the rendered string.
        Text(
            title,
            modifier =
                Modifier
                    .testTag("podcast-details-header-title")
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = 16.dp)
                    .clearAndSetSemantics {
                        // With a null title, the visible text reads "Podcast" while the spoken
                        // label reads "Podcast Title".
                        contentDescription = podcast.title ?: "Podcast Title"
                    },
            style = TextStyles.podcastDetailsTitle(),
        )

        // Podcast description (collapsible)
        CollapsibleText(
            text = podcast.description ?: "No details available for this podcast.",
            maxLines = 3,
        )

        // Subscription Banner
        if (showSubscriptionBanner) {
            // The banner message and button label come from the app config. If subscriptionBanner
            // is null, both are passed as null. On click, the PODCAST location is tracked first
            // and then a Subscriptions event with the FreeToSubscribed flow is posted for whoever
            // listens on the bus.
            SubscriptionBannerModuleItem(
                title = modelStore.appConfig.subscriptionBanner?.bannerMessage,
                buttonLabel = modelStore.appConfig.subscriptionBanner?.buttonText,
                modifier =
                    Modifier.padding(
                        vertical = dimensionResource(R.dimen.spacing_large),
                    ),
                onSubscribeClick = {
                    AppModule.eventTracker.trackSubscribeButtonClick(
                        AnalyticsSubscriptionBannerLocation.PODCAST,
                    )
                    AppModule.eventBus.post(
                        BaseProfileFragment.Subscriptions(
                            flow = SubscriptionFlow.FreeToSubscribed.value,
                        ),
                    )
                },
            )
        }

        // This heading closes the full-width overview row, so it sits directly above the first
        // episode cell in the grid.
        Text(
            text = "Latest Episodes",
            modifier = Modifier.padding(top = 13.dp, bottom = 10.dp),
            style = TextStyles.podcastDetailsHeader(),
        )
    }
}

/**
 * Entry point for the screen. It wires view-model state to loading, content and page-view
 * tracking.
 */
@Composable
fun PodcastDetails(
    podcastViewModel: PodcastViewModel,
    onBackPressed: () -> Unit,
    trackViewPage: (Analytics) -> Unit,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so state
    // updates arriving in the background are picked up on return.
    val viewState = podcastViewModel.viewState.collectAsStateWithLifecycle()
    // tracking is read again on every recomposition. It is null until the podcast in state carries
    // it and becomes non-null once the fetch fills it in, which lets the tracker fire at that
    // point.
    val tracking: Analytics? = viewState.value.podcast?.tracking
    // Keyed on Unit, the fetch runs once when this composable enters composition and not on later
    // recompositions. It uses the s3Key of whatever podcast is already in state, or an empty
    // string when none is.
    LaunchedEffect(key1 = Unit) {
        podcastViewModel.fetchPodcastDetails(viewState.value.podcast?.s3Key ?: "")
    }

    // Placed above the early return so the tracker stays in composition through both the spinner
    // and the content branch, keeping its remembered flags across that switch.
    TrackPodcastDetailsScreen(
        tracking = tracking,
        trackViewPage = trackViewPage,
    )

    // While loading, only a centred spinner is drawn, and the return below keeps the content from
    // being composed at all.
    if (viewState.value.isLoading) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(color = Blue40)
        }
        return
    }

    // When loading has finished but no podcast is in state, nothing is drawn.
    val podcastDetails = viewState.value.podcast ?: return
    PodcastDetailsContent(podcast = podcastDetails, onBackPressed = onBackPressed)
}

/**
 * One episode row: a divider, a badge and date line, then title, details and the audio eyebrow
 * beside a square thumbnail. The default onClick only shows a toast; the grid in this file passes
 * PodcastEpisodeClickHandler instead.
 */
@Composable
fun PodcastEpisodeTile(
    podcast: Podcast,
    thumbnail: String,
    episode: PodcastEpisode,
    modifier: Modifier = Modifier,
    onClick: (Context, PodcastEpisode) -> Unit = { context, episode ->
        Toast.makeText(context, "Clicked on episode: ${episode.title}", Toast.LENGTH_SHORT).show()
    },
) {
    // The context is captured here so the click lambda can hand it to onClick without reading a
    // composition local outside composition.
    val context = LocalContext.current
    val cardShape = RoundedCornerShape(8.dp)

    // The tile is exposed to accessibility as a single button labelled with the episode title,
    // hiding its children's own semantics. The clickable uses a remembered interaction source and
    // null indication, so taps show no ripple.
    Card(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(vertical = dimensionResource(R.dimen.spacing_small))
                .clearAndSetSemantics {
                    contentDescription = episode.title.toString()
                    role = Role.Button
                }
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        NBCLog.d("PodcastEpisodeTile", "Podcast Episode clicked: ${episode.title}")
                        onClick(context, episode)
                    },
                ),
        shape = cardShape,
        colors =
            CardDefaults.cardColors(
                containerColor = Color.Transparent,
            ),
    ) {
        // Bottom padding of 16 dp plus the divider's 8 dp vertical padding separate consecutive
        // tiles in the grid.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp),
                thickness = 1.dp,
                color = Color.LightGray,
            )
            // This fixed 20 dp row uses SpaceBetween to push the badges to the start and the
            // publish date to the end.
            Row(
                modifier = Modifier.fillMaxWidth().height(20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    if (episode.type == "PODCAST_BONUS") {
                        Card(
                            modifier =
                                Modifier
                                    .height(18.dp)
                                    .align(Alignment.CenterVertically)
                                    .padding(end = 10.dp),
                            shape = RoundedCornerShape(2.dp),
                        ) { }
                    }
                    // The explicit icon appears only when explicit exactly equals "EXPLICIT". Any
                    // other value, or null, shows nothing.
                    if (episode.explicit == "EXPLICIT") {
                        Icon(
                            imageVector = Icons.Default.EMobiledata,
                            contentDescription = "Explicit",
                            modifier =
                                Modifier
                                    .padding(start = 8.dp, end = 4.dp)
                                    .align(Alignment.CenterVertically)
                                    .height(12.dp)
                                    .background(Color.LightGray),
                            tint = Color.Black,
                        )
                    }
                }

                // The date text is skipped when pubDate is null. Otherwise it is
                // DateUtils.daysAgo's result followed by "D ago", so a result of 3 reads "3D ago".
                episode.pubDate?.let { publishDate ->
                    Text(
                        text = "${DateUtils.daysAgo(publishDate)}D ago",
                        style = TextStyles.podcastEpisodeMetadata(),
                    )
                }
            }
            // The text column is measured first at 69% of the row, and the thumbnail's
            // fillMaxWidth then takes what remains. For a 300 dp row that is 207 dp of text, with
            // the rest, less the 4 dp end padding, going to a square image.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth(0.69f)
                            .padding(end = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A null title or null details simply drops that Text. Long values are cut
                    // with an ellipsis at three and two lines respectively.
                    episode.title?.let { title ->
                        Text(
                            title,
                            modifier =
                                Modifier.padding(bottom = 5.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3,
                            style = TextStyles.podcastEpisodeTitle(),
                        )
                    }
                    episode.episodeDetails?.let { details ->
                        Text(
                            details,
                            modifier =
                                Modifier.padding(bottom = 12.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = TextStyles.podcastEpisodeDescription(),
                        )
                    }
                    // The eyebrow has its own clickable, so a tap on it posts
                    // RoutePodcastAudioEvent with trackTapDuration set, for the podcast and
                    // episode passed in, instead of running the tile's onClick.
                    AudioEyebrow(
                        mediaDurationInSeconds = episode.durationInSeconds,
                        modifier =
                            Modifier
                                .align(Alignment.Start)
                                .padding(bottom = 8.dp)
                                .clickable {
                                    AppModule.eventBus.post(
                                        MainActivity.RoutePodcastAudioEvent(
                                            podcast = podcast,
                                            episode = episode,
                                            trackTapDuration = true,
                                        ),
                                    )
                                },
                        audioIcon = colorResource(R.color.audio_eyebrow_icon),
                        audioEyebrowBackground = colorResource(R.color.audio_eyebrow_bg),
                    )
                }

                // thumbnail is the value PodcastDetailsContent filled from the episode's own
                // thumbnail, falling back to the podcast tease.
                PodcastImage(
                    tease = thumbnail,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f),
                )
            }
        }
    }
}

/**
 * Calls trackViewPage at most once per resume of the lifecycle owner, and only after tracking data
 * is non-null.
 */
@Composable
fun TrackPodcastDetailsScreen(
    tracking: Analytics?,
    trackViewPage: (Analytics) -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Starting from the lifecycle's current state lets a screen composed while already resumed
    // track without waiting for a fresh ON_RESUME.
    var isResumed by remember { mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    // Reset to false on every ON_RESUME, so coming back to the screen counts as a new page view.
    var hasTrackedThisResume by remember { mutableStateOf(false) }
    // rememberUpdatedState keeps the newest tracking value readable, and it is also an effect key
    // so its arrival relaunches the effect.
    val latestTracking by rememberUpdatedState(newValue = tracking)

    // Keyed on the lifecycle owner, so a new owner removes the old observer in onDispose before a
    // new one is added. Leaving composition also removes it.
    DisposableEffect(lifecycleOwner) {
        val observer =
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        isResumed = true
                        hasTrackedThisResume = false
                    }
                    // Both pause and stop clear isResumed. Other events such as ON_START or
                    // ON_DESTROY leave the flags unchanged.
                    Lifecycle.Event.ON_PAUSE,
                    Lifecycle.Event.ON_STOP,
                    -> {
                        isResumed = false
                    }
                    else -> Unit
                }
            }

        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // The effect relaunches whenever a key changes. Suppose the screen is resumed with tracking
    // null: it returns at first. When the fetch delivers tracking, it relaunches, records the view
    // and sets the flag. The flag change relaunches it again, and this time it exits early. After
    // a pause and a resume it tracks once more.
    LaunchedEffect(isResumed, latestTracking, hasTrackedThisResume) {
        if (!isResumed || latestTracking == null || hasTrackedThisResume) {
            return@LaunchedEffect
        }

        // The flag is set before the callback, so the relaunch caused by this change sees it and
        // returns without tracking twice.
        hasTrackedThisResume = true
        latestTracking?.let(trackViewPage)
    }
}

/**
 * Both the body and the label toggle the same flag. Collapsed text is limited to maxLines with an
 * ellipsis, and expanded text uses Int.MAX_VALUE, which is effectively no limit.
 */
@Composable
fun CollapsibleText(
    modifier: Modifier = Modifier,
    text: String,
    maxLines: Int = 3,
) {
    // Plain remember keeps the expanded state only while this composable stays in composition.
    var isExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = text,
            modifier =
                Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { isExpanded = !isExpanded },
                ),
            overflow = TextOverflow.Ellipsis,
            maxLines = if (isExpanded) Int.MAX_VALUE else maxLines,
            style = TextStyles.podcastDescription(),
        )

        Text(
            text = if (isExpanded) "Show Less" else "Show More",
            modifier =
                Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { isExpanded = !isExpanded },
                ),
            color = Color.Blue,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Lays out the loaded podcast as a grid inside the scaffold, which has an empty title and a back
 * icon wired to onBackPressed.
 */
@Composable
fun PodcastDetailsContent(
    podcast: Podcast,
    onBackPressed: () -> Unit,
) {
    // Entries are added in a fixed order: header, episodes, then metadata, and the grid renders
    // them in that order.
    val contents =
        buildList {
            add(PodcastHeader(podcast = podcast))
            // The episodes entry is added only when the list is non-null, and null items are
            // dropped. Each episode is copied with a thumbnail falling back to the podcast tease
            // and then to an empty string, and a podcast name falling back to "Podcast Title". An
            // empty list still adds an entry with no tiles.
            podcast.episodes?.filterNotNull()?.let { episodes ->
                add(
                    PodcastEpisodes(
                        episodes =
                            episodes.map { episode ->
                                episode.copy(
                                    episodeThumbnail = episode.episodeThumbnail ?: podcast.tease ?: "",
                                    podcastName = podcast.title ?: "Podcast Title",
                                )
                            },
                    ),
                )
            }
            add(
                PodcastMetadata(
                    metadata =
                        buildList {
                            // Metadata order is last updated and started, each only when present,
                            // around type (default "Episodic"), season count and episode count,
                            // which are always present.
                            podcast.lastUpdated?.let {
                                add(
                                    AudioMetadata.create(
                                        type = AudioMetadata.Type.LAST_UPDATED,
                                        value = "${DateUtils.daysAgo(it)}D ago",
                                    ),
                                )
                            }
                            add(
                                AudioMetadata.create(
                                    type = AudioMetadata.Type.TYPE,
                                    value = podcast.type ?: "Episodic",
                                ),
                            )
                            add(
                                AudioMetadata.create(
                                    AudioMetadata.Type.SEASONS,
                                    podcast.seasons?.size?.toString() ?: "0",
                                ),
                            )
                            // Counts podcast.episodes as given, before nulls are filtered and
                            // before the 150-item cap. For example, 200 episodes display "200"
                            // while the grid lists 150.
                            add(
                                AudioMetadata.create(
                                    AudioMetadata.Type.EPISODES,
                                    podcast.episodes?.size?.toString() ?: "0",
                                ),
                            )
                            // The start date is formatted with DateUtils.formatPodcastDate and
                            // converted to a string for display.
                            podcast.started?.let {
                                add(
                                    AudioMetadata.create(
                                        type = AudioMetadata.Type.STARTED,
                                        value =
                                            DateUtils.formatPodcastDate(
                                                it,
                                            ).toString(),
                                    ),
                                )
                            }
                        },
                ),
            )
        }

    // The scaffold passes its available width to the content. minOf compares the Dp values by
    // their raw float, so a 900 dp width gives 740 dp and a 400 dp width stays 400 dp, and
    // GridContentParameters derives the cell count and spacing from that width.
    NBCScaffold(
        title = "",
        showNavigationIcon = true,
        containerColor = Color.White,
        onNavigationClick = onBackPressed,
    ) { availableWidth ->
        val maxGridWidth = 740.dp
        // The grid never grows wider than maxGridWidth, so its columns are sized for that width at most
        val gridContentParameters =
            GridContentParameters.gridParameters(size(minOf(availableWidth, maxGridWidth, compareBy { it.value })))
        Column(
            modifier =
                Modifier
                    .testTag("podcast-details-screen")
                    .fillMaxWidth()
                    .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The column count is fixed from the parameters, and sizeIn caps the grid at the same
            // 740 dp used to compute them, so column widths match the computed layout. The gutter
            // padding is applied on both sides.
            LazyVerticalGrid(
                columns = GridCells.Fixed(count = gridContentParameters.cellCount),
                modifier =
                    Modifier
                        .testTag("podcast-details-list")
                        .wrapContentHeight()
                        .padding(horizontal = dimensionResource(R.dimen.gutter))
                        .align(Alignment.CenterHorizontally)
                        .sizeIn(maxWidth = maxGridWidth),
                horizontalArrangement = Arrangement.spacedBy(gridContentParameters.cellSpacing),
            ) {
                // The header and metadata each span every cell, so they take whole rows, while
                // episodes flow one per cell. With two cells, for example, episodes sit in pairs
                // side by side.
                contents.forEach { content ->
                    when (content) {
                        is PodcastHeader -> {
                            item(span = { GridItemSpan(gridContentParameters.cellCount) }) {
                                PodcastOverview(
                                    podcast = content.podcast,
                                    modifier = Modifier.testTag("podcast-details-header"),
                                )
                            }
                        }

                        is PodcastEpisodes -> {
                            // Only the first 150 episodes become grid items. The click handler is
                            // remembered per episode and podcast pair, so it is not rebuilt on
                            // each recomposition.
                            this.itemsIndexed(
                                content.episodes.take(150),
                            ) { _, episode ->
                                episode.let { podcastEpisode ->
                                    PodcastEpisodeTile(
                                        podcast = podcast,
                                        thumbnail = podcastEpisode.episodeThumbnail ?: "",
                                        episode = podcastEpisode,
                                        modifier = Modifier,
                                        onClick = remember(podcastEpisode, podcast) { PodcastEpisodeClickHandler(podcastEpisode, podcast) },
                                    )
                                }
                            }
                        }

                        is PodcastMetadata -> {
                            // Metadata is a single full-width item at the end of the grid, with 24
                            // dp of bottom padding.
                            item(span = { GridItemSpan(gridContentParameters.cellCount) }) {
                                AudioMetadataList(
                                    metadata = content.metadata,
                                    modifier =
                                        Modifier
                                            .testTag("podcast-details-metadata")
                                            .fillMaxWidth()
                                            .padding(bottom = 24.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a square image whose requested pixel size matches the width it is laid out at.
 */
@Composable
fun PodcastImage(
    tease: String?,
    modifier: Modifier = Modifier,
) {
    // BoxWithConstraints exposes maxWidth, and aspectRatio(1f) makes the box square regardless of
    // the modifier passed in.
    BoxWithConstraints(
        modifier = modifier.fillMaxWidth().aspectRatio(1f),
    ) {
        // The same pixel value is used for both width and height, so the URL asks for a square
        // image at the displayed resolution. For example, a 180 dp box requests dpToPx(180 dp) on
        // both sides.
        val maxSizePx = ComposableUtils.dpToPx(maxWidth)

        // The URL is built from the tease with BOX mode and the 1:1 crop, matching the square box.
        val aimsUrl =
            ImageDataModel(tease)
                .buildUrl(
                    width = maxSizePx,
                    height = maxSizePx,
                    mode = AIMSDataModel.AIMSMode.BOX,
                    cloudinaryCrop = CloudinaryDataModel.CloudinaryCrop.APPS_1X1,
                )

        // FillBounds stretches the loaded image to the square box. fallbackRes passes a 1:1
        // drawable to NewsImage.
        NewsImage(
            url = aimsUrl,
            modifier = Modifier.fillMaxSize(),
            fallbackRes = R.drawable.fallback1_1,
            options =
                ImageOptions(
                    alignment = Alignment.Center,
                    contentScale = ContentScale.FillBounds,
                ),
        )
    }
}
