package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.support.v4.app.Fragment

import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappui.activities.NBCLeftDrawerActivity
import com.brarelia.newsappui.injection.D

import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

open class NBCFragment(): Fragment() {
    // Subclasses store their constructor arguments in this Bundle, so it must exist before any field is set up.
    init {
        arguments = Bundle()
    }

    // set objects for analyticsEventTracker, modelStore and bus
    // so we don't have to get them from some other caller when we need them
    // these attributes can be used by the subclasses of NBCFragment as well
    @JvmField val eventTracker = D.I().eventTracker

    @JvmField protected val appVals = D.I().appVals

    @JvmField protected val modelStore = D.I().nbcModelStore
    @JvmField val appConfig = D.I().appConfig
    @JvmField protected val eventBus = D.I().eventBus

    /*
        There's a couple of possible units of execution.

        Lowest are one-off jobs.  Then there's fragments.  Then activities.  Then the app itself.

        Normally, when a Fragment is killed because it gets replaced, we don't care about work it
        was doing at that time, and it should be canceled automatically.  So each Fragment should
        have a CompositeSubscription for its work that is terminated when the fragment is paused
        or saves its instance state.

        Since the Fragment instance will continue to exist, we need to simplify implement a way
        to get a new one if it gets called again.
        That's why we provide [untilPauseOrSaveInstance].  A fragment that needs to start a subscription
        can give that subscription to the CompositeSubscription provided by [untilPauseOrSaveInstance]
        instead of braking the Subscription in a field.  Then every fragment can avoid possibly hazardous
        work taking place between its start and its planned end by housekeeping this way.
     */
    private var unsubscribeOnPauseOrSaveInstance = CompositeSubscription().apply { this.unsubscribe() }
    /**
     * Unlike the pause composite, this one is never replaced, so anything added after onDestroy
     * has unsubscribed it is unsubscribed at once.
     */
    private val unsubscribeOnDestroy = CompositeSubscription()

    fun getNbcActivity(): NBCLeftDrawerActivity {
        return activity as NBCLeftDrawerActivity
    }

    /**
     * Subscriptions added while not resumed go into an already unsubscribed composite and are
     * cancelled immediately; the warning only logs this.
     */
    protected fun untilPauseOrSaveInstance(s: Subscription) {
        if (unsubscribeOnPauseOrSaveInstance.isUnsubscribed) {
            NBCLog.w("NBCFragment", "Warning: submitting a untilPOSI job while the composite is unsubscribed")
        }
        unsubscribeOnPauseOrSaveInstance.add(s)
    }

    protected fun untilDestroy(s: Subscription) {
        if (unsubscribeOnDestroy.isUnsubscribed) {
            NBCLog.w("NBCFragment", "Warning: submitting a untilDestroy job while the composite is unsubscribed")
        }
        unsubscribeOnDestroy.add(s)
    }

    sealed class Lifecycle {
        class Start : Lifecycle()
        class Resume : Lifecycle()
        class Pause : Lifecycle()
        class Stop : Lifecycle()
        class Destroy : Lifecycle()
    }

    /**
     * A PublishSubject replays nothing, so a subscriber only sees lifecycle events emitted after
     * it subscribes.
     */
    private val lifecycleSubject = PublishSubject.create<Lifecycle>()
    protected val lifecycleObservable: Observable<Lifecycle> = lifecycleSubject.asObservable()

    // each fragment needs to register with the bus. please don't remove.
    override fun onStart() {
        super.onStart()
        eventBus.registerSticky(this)
        lifecycleSubject.onNext(Lifecycle.Start())
    }

    // each fragment needs to unregister with the bus. please don't remove.
    override fun onStop() {
        eventBus.unregister(this)
        super.onStop()
        lifecycleSubject.onNext(Lifecycle.Stop())
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(Lifecycle.Resume())
        //make a fresh composite for the subscriptions added while resumed
        unsubscribeOnPauseOrSaveInstance = CompositeSubscription()
    }

    override fun onPause() {
        super.onPause()
        lifecycleSubject.onNext(Lifecycle.Pause())
        // Pause and save-instance may both run; unsubscribing an already unsubscribed composite
        // does nothing.
        unsubscribeOnPauseOrSaveInstance.unsubscribe()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        unsubscribeOnPauseOrSaveInstance.unsubscribe()
    }

    override fun onDestroy() {
        // Destroy is emitted before completion so observers receive it; after onCompleted no
        // further events are delivered.
        lifecycleSubject.onNext(Lifecycle.Destroy())
        lifecycleSubject.onCompleted()
        unsubscribeOnDestroy.unsubscribe()
        unsubscribeOnPauseOrSaveInstance.unsubscribe()
        super.onDestroy()
    }

    // Placeholder handler so every fragment registered on the bus has at least one event method.
    @Suppress("unused", "UNUSED_PARAMETER", "UNUSED_VARIABLE")
    fun onEventMainThread(fake: NBCFragment) {}
}
