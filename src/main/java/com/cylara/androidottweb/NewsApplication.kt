/*
 * Process-wide Application that stores itself in a static field when created. It then registers
 * FeedRepository as an observer of the process lifecycle, initializes Branch and broadcasts
 * capabilities.
 */
package com.cylara.androidottweb

import android.app.Application

import com.cylara.androidottweb.data.FeedRepository
import com.cylara.androidottweb.receivers.CapabilityRequestReceiver

import io.branch.referral.Branch

import androidx.lifecycle.ProcessLifecycleOwner

class NewsApplication: Application() {
    companion object {
        lateinit var context: NewsApplication
    }

    private var isTestBuild = false

    override fun onCreate() {
        super.onCreate()
        // Set before the setup calls so later code can read NewsApplication.context; reading the
        // lateinit field before this throws.
        context = this
        setupDataManager()
        setupBranch()
        CapabilityRequestReceiver.broadcastCapabilities(this)
    }

    private fun setupDataManager() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(FeedRepository)

    }

    private fun setupBranch() {
        if (isTestBuild) {
            Branch.enableLogging()
            Branch.enableTestMode()
        }
        // Initialize the Branch object
        Branch.getAutoInstance(this)
    }
}
