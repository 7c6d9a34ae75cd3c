/*
 * Logs only the size of each updated active-subscriptions list under the SUBSCRIPTIONS tag and
 * ignores the elements themselves.
 */
package com.cylara.composables.subscriptions

import com.cylara.instrumentation.NBCLog

private class ActiveSubscriptionsUpdatedCollector {
    suspend fun invoke(it: List<*>) {
        NBCLog.i("SUBSCRIPTIONS", "activeSubscriptions updated: count=${it.size}")
    }
}
