/*
 * Binds a caller-supplied adapter into a nested RecyclerView, optionally adding snapping, a scroll
 * listener, an item decoration and layout-manager tweaks. On unbind it removes the adapter, the
 * listener and the decoration again. It also plays previews by attaching its own PreviewHelper's
 * scroll listener to the last bound list, so onBind must run before playPreviewIfPossible for the
 * helper to have a list.
 */
package com.cylara.adapters.component

import android.view.Gravity
import androidx.annotation.IdRes
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper
import com.cylara.views.PreviewHelper
import com.cylara.views.setGone
import com.renravel.msnbc.R

open class SublistComponent(
        private var adapter: RecyclerView.Adapter<*>,
        private val itemDecoration: RecyclerView.ItemDecoration? = null,
        private val layoutManagerConfig: ((RecyclerView.LayoutManager) -> Unit)? = null,
        private val hideIfEmpty: Boolean = false,
        private val useSnapHelper: Boolean = false,
        private val scrollListener: RecyclerView.OnScrollListener? = null,
        @IdRes layoutResId: Int = R.id.subitems
) : Component<RecyclerView>(layoutResId, RecyclerView::class.java), VideoPreviewBinding {

    override val isPlaying: Boolean
        get() = previewHelper.currentPlayingComponent?.isPlaying == true
    private var view: RecyclerView? = null

    override fun onBind(view: RecyclerView) {
        this.view = view
        if (useSnapHelper) {
            // Remove previous snap helper, if any
            view.onFlingListener = null
            // Snaps pages to the start edge. Attaching a SnapHelper fails when a fling listener is
            // already set, which is why the listener is cleared just before.
            val snapHelper = GravityPagerSnapHelper(Gravity.START)
            snapHelper.attachToRecyclerView(view)
        }

        ViewCompat.setNestedScrollingEnabled(view, false)
        // The config runs only when the view already has a layout manager; it never creates one.
        view.layoutManager?.let {
            layoutManagerConfig?.invoke(it)
        }

        // The view is hidden only when hideIfEmpty is set and the adapter has zero items at bind
        // time. Later changes to the item count do not update visibility.
        view.setGone(hideIfEmpty && adapter.itemCount == 0)
        view.swapAdapter(adapter, false)

        scrollListener?.let {
            view.addOnScrollListener(it)
        }

        itemDecoration?.let {
            view.addItemDecoration(it)
        }
    }

    override fun onUnbind(view: RecyclerView) {
        // Passing true recycles the current item views as the adapter is cleared.
        view.swapAdapter(null, true)

        scrollListener?.let {
            view.removeOnScrollListener(it)
        }

        itemDecoration?.let {
            view.removeItemDecoration(it)
        }

        previewHelper.removeScrollListenerForPreview(view)
    }

    private val previewHelper = PreviewHelper()

    override fun playPreviewIfPossible(): Boolean {
        view?.let {
            previewHelper.setupScrollListenerForPreview(it) }

        val hasPlayed = previewHelper.checkForPreview()
        return hasPlayed
    }

    override fun stopPreview() {
        previewHelper.stopPreview()

        view?.let {
            previewHelper.removeScrollListenerForPreview(it)
        }
    }

    override fun resumePreview() {}

    override fun pausePreview() {}
}
