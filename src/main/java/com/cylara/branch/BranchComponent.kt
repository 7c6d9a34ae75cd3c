/*
 * Base for a deep-link attribution listener that sends session outcomes to one optional
 * BranchEvents callback. The mParticle attribution hooks do nothing here, so subclasses decide
 * what reaches the callback.
 */
package com.cylara.branch

import android.app.Activity
import android.content.Intent
import com.mparticle.AttributionError
import com.mparticle.AttributionListener
import com.mparticle.AttributionResult
import org.json.JSONObject

abstract class BranchComponent : AttributionListener {

    interface BranchEvents {
        fun onBranchError(message: String)
        fun onBranchInitialized(params: JSONObject)
    }

    private var callback: BranchEvents? = null

    protected fun getCallback() = callback

    fun setBranchEventCallback(callback: BranchEvents?) {
        this.callback = callback
    }

    abstract fun initBranchNewSession(intent: Intent, activity: Activity)

    override fun onError(attributionResult: AttributionError) {}

    override fun onResult(attributionResult: AttributionResult) {}

    enum class BranchKey(val value: String) {
        CLICKED_BRANCH_LINK("+clicked_branch_link"),
        IS_FIRST_SESSION("+is_first_session"),
        /**
         * The ${'$'} escape yields a literal dollar sign, so the key is "$canonical_url" rather
         * than a string template.
         */
        CANONICAL_URL("${'$'}canonical_url"),
        NON_BRANCH_LINK("+non_branch_link")
    }
}
