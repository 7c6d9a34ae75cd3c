/*
 * Reports page views to analytics when the user moves between navigation destinations and again
 * when the app resumes. An effect keyed on the current back stack route resolves the route to a
 * page name and tracks it. A remembered last-tracked route stops the same route from being
 * reported twice in a row. The resume observer skips the first resume and then reports the current
 * route on every later resume, whatever the last-tracked value is.
 */
package com.cylara.composables.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.cylara.analytics.AnalyticsPageName
import com.cylara.analytics.AttributionData
import com.cylara.analytics.NBCAnalytics

@Composable
fun TrackScreens(
    navController: NavHostController,
    pageNameResolver: (String?) -> AnalyticsPageName?,
    attributionData: AttributionData? = null,
    analytics: NBCAnalytics
) {
    val backStackEntry = navController.currentBackStackEntryAsState()
    val lastTrackedRoute = remember { mutableStateOf<String?>(null) }

    // Track route changes
    LaunchedEffect(backStackEntry.value?.destination?.route) {
        val currentRoute = backStackEntry.value?.destination?.route
        // A null route is ignored here and leaves the last-tracked value unchanged.
        if (currentRoute != null && currentRoute != lastTrackedRoute.value) {
            lastTrackedRoute.value = currentRoute
            pageNameResolver(currentRoute)?.let { pageName ->
                analytics.trackViewPage(pageName, attributionData)
            }
        }
    }

    // Re-track on resume
    ObserveLifecycleOnResume(skipInitialResume = true) {
        // This block runs even when the route is null, and it passes null to the resolver.
        navController.currentBackStackEntry?.destination?.route.let { route ->
            lastTrackedRoute.value = route
            pageNameResolver(route)?.let { pageName ->
                analytics.trackViewPage(pageName, attributionData)
            }
        }
    }
}
