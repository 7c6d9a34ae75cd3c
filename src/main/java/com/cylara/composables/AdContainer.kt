/*
 * Shows a Google Ad Manager banner of a fixed size inside a padded, centred box, and reloads it
 * every 30 seconds while the host lifecycle is resumed. One AdManagerAdView is remembered across
 * recompositions, and two effects share it. A resume effect runs the refresh loop and records when
 * the app was paused. A lifecycle observer forwards resume, pause and destroy to the view. The
 * view's ad listener clears the loading flag, which drives the fade in and out around the loader.
 */
package com.cylara.composables

import android.os.SystemClock
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.cylara.R
import com.cylara.instrumentation.NBCLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun AdContainer(
    adUnitId: String,
    size: AdSize,
    modifier: Modifier = Modifier,
    configureRequest: (AdManagerAdRequest.Builder) -> Unit = {}
) {
    // State to track if the ad is currently loading
    var isLoading by remember { mutableStateOf(true) }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        val context = LocalContext.current

        // remember the AdManagerAdView
        val view = remember { AdManagerAdView(context) }

        val isInPreview = LocalInspectionMode.current
        val lifecycle = LocalLifecycleOwner.current.lifecycle

        val coroutineScope = rememberCoroutineScope()
        // This is the wait before the next load. It starts at 0, so the first resume loads at
        // once, and each load resets it to 30 seconds.
        var timeRemaining by remember { mutableLongStateOf(0L) }
        // This is null unless the composable has been paused. It holds the elapsedRealtime at the
        // last pause or dispose.
        var lastBackgroundTime by remember { mutableStateOf<Long?>(null) }

        // Memoized function to load the ad with the current configuration
        val loadAd: () -> Unit = {
            isLoading = true
            val request = AdManagerAdRequest.Builder().apply {
                // The caller's callback runs on a fresh builder for every load, so each refresh
                // gets a newly built request.
                configureRequest(this)
            }.build()
            view.loadAd(request)
            timeRemaining = 30_000L
        }

        // start a new job when RESUME (app in foreground and focussed)
        // cancel the job when PAUSE (app in background )
        LifecycleResumeEffect(lifecycle, view){
            // if this is being invoked after the app is in the background
            lastBackgroundTime?.let { bgTime ->
                val elapsedTime = SystemClock.elapsedRealtime() - bgTime
                // For example, returning 12,000 ms after the pause gives 18,000 ms before the next
                // load. Returning after 40,000 ms gives 0, so the ad reloads immediately.
                timeRemaining = if (elapsedTime >= 30_000L) 0L else 30_000L - elapsedTime
            }
            lastBackgroundTime = null

            // The loop waits, loads and repeats. Because loadAd sets timeRemaining to 30,000,
            // every wait after the first lasts the full 30 seconds.
            val job = coroutineScope.launch {
                while (true) {
                    delay(timeRemaining)
                    loadAd()
                }
            }
            // Cancelling the job stops the refresh loop. The timestamp it records lets the next
            // resume work out how much of the wait is left.
            onPauseOrDispose {
                job.cancel()
                lastBackgroundTime = SystemClock.elapsedRealtime()
            }
        }

        // AdManagerAdView's lifecycle callbacks when the Compose host lifecycle changes
        DisposableEffect(lifecycle, view) {
            // Events are forwarded so the ad view pauses and resumes with the host. ON_DESTROY
            // destroys the view itself.
            val lifecycleObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> view.resume()
                    Lifecycle.Event.ON_PAUSE -> view.pause()
                    Lifecycle.Event.ON_DESTROY -> view.destroy()
                    else -> {
                        // Do nothing
                    }
                }
            }
            lifecycle.addObserver(lifecycleObserver)
            // Only the observer is removed here. The view is destroyed by a separate effect when
            // the composable leaves composition.
            onDispose {
                NBCLog.i("ADS", "$adUnitId -> onDispose")
                lifecycle.removeObserver(lifecycleObserver)
            }
        }

        // Destroy the ad view once this composable leaves composition
        DisposableEffect(view) {
            onDispose {
                view.destroy()
            }
        }

        // Render the AndroidView (AdManagerAdView)
        AndroidView(
            factory = {
                view.apply {
                    // The factory runs when the AndroidView is first created, so the unit id and
                    // size are set at that point.
                    setAdUnitId(adUnitId)
                    setAdSize(size)
                    // The ad view is kept out of the accessibility tree.
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            // Both a loaded ad and a failed load clear isLoading, so the loader
                            // fades out either way.
                            isLoading = false
                            NBCLog.i("ADS", "Ad loaded -> $adUnitId")
                        }

                        override fun onAdImpression() {
                            NBCLog.v("ADS", "onAdImpression called -> $adUnitId")
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            isLoading = false
                            // The error's message, cause and response info are logged, and no
                            // retry happens here. The next reload comes from the timed loop.
                            NBCLog.e("ADS","Ad loading failed. Message: ${error.message}, cause = ${error.cause}, response info = ${error.responseInfo}")
                        }
                    }
                }
            },
            modifier = Modifier
                .width(size.width.dp)
                .height(size.height.dp)
                .then(if (isInPreview) Modifier.border(1.dp, Color.Blue) else Modifier)
                .background(colorResource(R.color.grey_20))
        )

        // Show the loader while the ad is loading
        AnimatedVisibility(
            visible = isLoading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
        }
    }
}
