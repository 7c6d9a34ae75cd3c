package com.cylara.activities.embedlivevideo

import com.cylara.model.modules.LiveVideoModule
import com.cylara.model.modules.Module
import com.cylara.video.StreamSentryClient
import com.calrara.streamsentrycore.auth.SSAuthManager
import com.calrara.streamsentrycore.model.MVPD
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Suspends until a session exists: resumes when already authenticated, or after a temp pass starts
 * when not. The isActive checks skip resuming a continuation that was cancelled meanwhile.
 */
internal suspend fun awaitStreamSentryAuthentication() {
    suspendCancellableCoroutine<Unit> { cont ->
        StreamSentryClient.checkAuthenticationStatus(object : SSAuthManager.CheckAuthenticationStatusCallback {
            override fun onAuthenticated(mvpd: MVPD) {
                if (cont.isActive) cont.resume(Unit)
            }

            override fun onNotAuthenticated() {
                StreamSentryClient.startTempPass {
                    if (cont.isActive) cont.resume(Unit)
                }
            }
        })
    }
}

/**
 * With no page pid, stop only if something is playing; otherwise stop whenever the playing pid
 * differs.
 */
internal fun shouldStopLiveEmbed(pagePid: String?, currentPid: String?): Boolean = when {
    pagePid == null -> {
        currentPid != null
    }

    else -> {
        pagePid != currentPid
    }
}


// Keeps every non-live module and only the first live video module that is supported.
internal inline fun filterSupportedLiveVideoModules(
    modules: List<Module>,
    isSupported: (videoPid: String?) -> Boolean
) : List<Module> {
    // Set once the first supported live module is kept; later live modules are then dropped
    // without calling isSupported.
    var isLive = false
    return modules.filter { module ->
        if (module !is LiveVideoModule) true
        else if (isLive) false
        else isSupported(module.item?.id).also { isLive = it }
    }

}
