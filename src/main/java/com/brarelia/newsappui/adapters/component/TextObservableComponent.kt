package com.brarelia.newsappui.adapters.component

import android.widget.TextView
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Subscribes and sets text based on Observable<CharSequence>.
 * You may configure TextObservableComponent to either hide the view if its text is empty or
 * leave the view where it is.
 */
class TextObservableComponent(
        private val textObservable: Observable<CharSequence>,
        val hideIfEmpty: Boolean,
        viewId : Int
) : Component<TextView>(viewId, TextView::class.java) {

    override fun onBind(view: TextView) {
        (view.getTag(view.id) as? Subscription)?.unsubscribe()
        // Text is applied on the main thread.
        view.setTag(view.id, textObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Null or zero-length text hides the view only when hideIfEmpty is set.
            view.maybeHide(hideIfEmpty && (it == null || it.length == 0))
            view.text = it
        })
    }

    override fun onUnbind(view: TextView) {
        // Stops emissions from reaching the view once it is recycled for another item.
        (view.getTag(view.id) as? Subscription)?.unsubscribe()
        view.setTag(view.id, null)
    }
}
