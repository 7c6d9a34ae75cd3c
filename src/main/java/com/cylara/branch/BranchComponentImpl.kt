/*
 * Routes mParticle attribution results and Branch session-init results to the BranchEvents
 * callback, always delivering them on the main thread. Each handler first logs. If it is already
 * on the main thread, it calls the callback directly. Otherwise it reports a nonfatal and posts
 * the same call to the main looper. initBranchNewSession restarts a Branch session with this
 * object as the init listener, so its outcome returns through onInitFinished.
 */
package com.cylara.branch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.mparticle.AttributionError
import com.mparticle.AttributionListener
import com.mparticle.AttributionResult
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.Defines
import org.json.JSONObject

class BranchComponentImpl : BranchComponent(), AttributionListener, Branch.BranchReferralInitListener {

    @SuppressLint("MissingSuperCall")
    override fun onResult(attributionResult: AttributionResult) {
        NBCLog.i("BRANCH", "Attribution Result - $attributionResult")

        val exceptionMessage = "Branch#onResult: attributionResult $attributionResult"
        // The handler compares the main looper's thread with the current thread to choose how to
        // deliver. Off-main callers are recorded as a nonfatal but still served, one message loop
        // later.
        if(Looper.getMainLooper().thread == Thread.currentThread()) {
            // Missing parameters become an empty JSONObject, so onBranchInitialized never receives
            // null from this path.
            val parameters = attributionResult.parameters ?: JSONObject()
            getCallback()?.onBranchInitialized(parameters)
        } else {
            AppModule.crashManager.reportNonfatal(Throwable("Must be called on the main thread"), exceptionMessage)
            // getCallback() runs inside the posted block, so it uses whatever callback is set when
            // the block executes, not when onResult was called.
            Handler(Looper.getMainLooper()).post {
                val parameters = attributionResult.parameters ?: JSONObject()
                getCallback()?.onBranchInitialized(parameters)
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onError(attributionResult: AttributionError) {
        NBCLog.i("BRANCH", "Attribution Error - $attributionResult")

        val exceptionMessage = "Branch#onError: attributionResult $attributionResult"
        if(Looper.getMainLooper().thread == Thread.currentThread()) {
            getCallback()?.onBranchError(attributionResult.toString())
        } else {
            AppModule.crashManager.reportNonfatal(Throwable("Must be called on the main thread"), exceptionMessage)
            Handler(Looper.getMainLooper()).post {
                getCallback()?.onBranchError(attributionResult.toString())
            }
        }
    }

    /*
     * Branch
     */

    override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
        // An error wins even when referringParams is also present. If both are null, the callback
        // is not invoked at all.
        if (error != null) {
            NBCLog.i("BRANCH", "Init Error - $error")

            val exceptionMessage = "Branch#onInitFinished: error $error"
            if(Looper.getMainLooper().thread == Thread.currentThread()) {
                getCallback()?.onBranchError(error.toString())
            } else {
                AppModule.crashManager.reportNonfatal(Throwable("Must be called on the main thread"), exceptionMessage)
                Handler(Looper.getMainLooper()).post {
                    getCallback()?.onBranchError(error.toString())
                }
            }
        } else if (referringParams != null) {
            NBCLog.i("BRANCH", "Init Finished - $referringParams")

            val exceptionMessage = "Branch#onInitFinished: referringParams $referringParams"
            if(Looper.getMainLooper().thread == Thread.currentThread()) {
                getCallback()?.onBranchInitialized(referringParams)
            } else {
                AppModule.crashManager.reportNonfatal(Throwable("Must be called on the main thread"), exceptionMessage)
                Handler(Looper.getMainLooper()).post {
                    getCallback()?.onBranchInitialized(referringParams)
                }
            }
        }
    }

    override fun initBranchNewSession(intent: Intent, activity: Activity) {
        // The extra flags the intent to force a new Branch session. reInit then reruns session
        // init, and withCallback(this) routes its result to onInitFinished above.
        intent.putExtra(Defines.IntentKeys.ForceNewBranchSession.key, true)
        Branch.sessionBuilder(activity).withCallback(this).reInit()
    }
}
