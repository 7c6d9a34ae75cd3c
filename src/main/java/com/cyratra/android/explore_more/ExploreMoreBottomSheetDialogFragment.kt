/*
 * Shows a TBLClassicExploreMoreUnit inside a bottom sheet dialog, over a blurred and tinted
 * snapshot of the host activity. newInstance stores the unit and a close callback. onCreateView
 * captures the activity at half size, blurs it and tints it, or waits for the next layout if the
 * screen is not yet measured. onViewCreated adds the unit to the layout, and the dialog's show
 * listener uses the snapshot as the window background. onDestroyView runs the close callback and
 * detaches the unit, and the content height is recomputed from the window size on creation and on
 * each configuration change.
 */
package com.cyratra.android.explore_more

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.cyratra.android.R
import com.cyratra.android.TBLClassicExploreMoreUnit
import com.cyratra.android.global_components.ui.bottomsheet.TBLBottomSheetDialogFragment
import com.cyratra.android.utils.TBLBitmapUtil
import com.cyratra.android.utils.TBLVisibilityUtil

internal class ExploreMoreBottomSheetDialogFragment : TBLBottomSheetDialogFragment() {

    /**
     * Set only by newInstance and invoked once per view teardown in onDestroyView.
     */
    private var mOnClose: (() -> Unit)? = null

    /**
     * Assigned in onCreateView; setBottomSheetBehavior reads it, so it must not run before a view
     * exists.
     */
    private lateinit var mRootView: View
    /**
     * Stays null unless the fragment was built through newInstance, for example after the system
     * recreates it; onViewCreated then dismisses.
     */
    private var mTBLExploreMoreClassicUnit: TBLClassicExploreMoreUnit? = null
    /**
     * The show listener reads this field only when the dialog appears, so a bitmap produced later
     * by the layout listener is not applied by that listener.
     */
    private var mBlurredBitmap: Bitmap? = null

    private fun getBottomSheetTopMargin(): Int {
        val configuration = activity?.resources?.configuration
        // A null configuration falls through to the portrait margin of 100.
        if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return TBLVisibilityUtil.convertCssPixelToPixel(40)
        }
        return TBLVisibilityUtil.convertCssPixelToPixel(100)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.dialog_fragment_explore_more, container, false)

        // With no unit the view is about to be dismissed, so no snapshot is taken.
        if (mTBLExploreMoreClassicUnit != null) {
            generateBlurredBackground()
        }

        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing unit means nothing can be shown, so the dialog closes instead of opening
        // empty.
        if (mTBLExploreMoreClassicUnit == null) {
            dismiss()
            return
        }

        val mainLinearLayout: LinearLayout = view.findViewById(R.id.main_lyt)

        mTBLExploreMoreClassicUnit?.apply {
            setLayoutParams(
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
            // The unit view must have no parent here, which onDestroyView ensures by removing it
            // from this layout.
            mainLinearLayout.addView(this)

        }

        view.findViewById<ImageButton>(R.id.close_button).setOnClickListener {
            dismiss()
        }

        setBottomSheetBehavior()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The close callback runs on every view destruction, both for the close button and for any
        // other dismissal.
        mOnClose?.invoke()

        // Detaching the unit lets it be added to another parent later without an
        // already-has-parent failure.
        view?.findViewById<LinearLayout?>(R.id.main_lyt)?.removeView(mTBLExploreMoreClassicUnit)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation changes alter both the window height and the top margin, so the height is
        // recomputed.
        setBottomSheetBehavior()
    }

    private fun setBottomSheetBehavior() {
        val contentLayout = mRootView.findViewById<LinearLayout>(R.id.content_lyt)
        val layoutParams = contentLayout.layoutParams as LinearLayout.LayoutParams
        val maxWindowHeight = getMaxWindowHeight()

        // The height is written in place, e.g. 2000 px of content minus a 300 px converted margin
        // leaves a 1700 px content area.
        layoutParams.height = maxWindowHeight
    }

    private fun getMaxWindowHeight(): Int {
        val screenHeight = getScreenContentSize()
        val bottomSheetTopMargin = getBottomSheetTopMargin()

        return screenHeight - bottomSheetTopMargin
    }

    private fun getScreenContentSize(): Int {
        // From API 30, the window bounds minus system bar insets are used, even when the bars are
        // hidden: 2400 − 80 top − 120 bottom = 2200.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val windowInsets = windowMetrics.windowInsets
            val systemBarsInsets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            return windowMetrics.bounds.height() - systemBarsInsets.top - systemBarsInsets.bottom
        } else {
            // Older versions use the raw display height with no inset subtraction.
            return resources.displayMetrics.heightPixels
        }
    }

    private fun createActivityScreenshotBitmap(activityRootView: View): Bitmap {
        // The snapshot is taken at half size: a 1080×2400 view yields a 540×1200 bitmap.
        val scaleFactor = 0.5f

        val width = (activityRootView.width * scaleFactor).toInt()
        val height = (activityRootView.height * scaleFactor).toInt()

        val result = createBitmap(width, height)

        // An unmeasured view is not drawn, leaving the bitmap blank.
        if (activityRootView.width > 0 && activityRootView.height > 0) {
            val canvas = Canvas(result)

            // Scaling the canvas by the same factor fits the full-size view into the half-size
            // bitmap.
            canvas.scale(scaleFactor, scaleFactor)

            activityRootView.draw(canvas)
        }

        return result
    }

    private fun generateBlurredBackground() {
        val rootView = requireActivity().window.decorView

        // The capture is only valid once the decor view is laid out with no pending layout;
        // otherwise it waits for one layout pass.
        if (ViewCompat.isLaidOut(rootView) && !rootView.isLayoutRequested) {
            val originalBitmap = createActivityScreenshotBitmap(rootView)
            val scaleFactor = 0.5f
            val configuration = activity?.resources?.configuration
            val isPortrait = configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
            // The status bar offset is applied only in portrait, and is 0 in landscape.
            val bitmapTopMargin = if (isPortrait) getStatusBarHeight().toFloat() else 0f
            // Converts the sheet margin to snapshot scale and adds 40 density-scaled pixels: a 300
            // px margin at density 2.75 gives 150 + 110 = 260.
            val scaledTopMarginPx = (getBottomSheetTopMargin() * scaleFactor) + 40 * resources.displayMetrics.density

            val blurredBitmap = TBLBitmapUtil.applyStackBlur(
                sourceBitmap = originalBitmap,
                scaleFactor = scaleFactor,
                radiusInPixels = 20,
                bitmapTopOffsetPixels = bitmapTopMargin,
                heightToSubtractFromBitmapInPixels = scaledTopMarginPx.toInt()
            )

            mBlurredBitmap = TBLBitmapUtil.applyColorOverlay(
                blurredBitmap ?: originalBitmap, // Start with the blurred version
                ContextCompat.getColor(requireContext(), R.color.explore_more_bottom_sheet_background_overlay_color)
            )
        } else {
            // The listener calls requireContext, so it does nothing if it fires after the fragment
            // has detached.
            rootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first makes it run for one layout pass only.
                    view.removeOnLayoutChangeListener(this)
                    // A fragment no longer attached skips the capture instead of touching
                    // resources.
                    if (!isAdded) return
                    val originalBitmap = createActivityScreenshotBitmap(view)
                    val scaleFactor = 0.5f
                    val configuration = activity?.resources?.configuration
                    val isPortrait = configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
                    val bitmapTopMargin = if (isPortrait) getStatusBarHeight().toFloat() else 0f
                    val scaledTopMarginPx = (getBottomSheetTopMargin() * scaleFactor) + 40 * resources.displayMetrics.density

                    val blurredBitmap = TBLBitmapUtil.applyStackBlur(
                        sourceBitmap = originalBitmap,
                        scaleFactor = scaleFactor,
                        radiusInPixels = 20,
                        bitmapTopOffsetPixels = bitmapTopMargin,
                        heightToSubtractFromBitmapInPixels = scaledTopMarginPx.toInt()
                    )

                    mBlurredBitmap = TBLBitmapUtil.applyColorOverlay(
                        blurredBitmap ?: originalBitmap,
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.explore_more_bottom_sheet_background_overlay_color
                        )
                    )

                }
            })
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnShowListener { _: DialogInterface? ->
            if (mBlurredBitmap != null) {
                val backgroundDrawable = mBlurredBitmap?.toDrawable(resources)

                val window = dialog.window

                window?.setBackgroundDrawable(backgroundDrawable)
            }
        }

        return dialog
    }

    private fun getStatusBarHeight(): Int {
        val rootWindowInsets = ViewCompat.getRootWindowInsets(requireActivity().window.decorView)
        // Insets are null while the decor view is not attached, which is treated as no status bar.
        if (rootWindowInsets == null) {
            return 0
        }

        val insets = rootWindowInsets.getInsets(
            WindowInsetsCompat.Type.statusBars()
        )
        return insets.top
    }

    companion object {
        @JvmStatic
        fun newInstance(
            tblExploreMoreClassicUnit: TBLClassicExploreMoreUnit,
            onClose: () -> Unit,
        ): ExploreMoreBottomSheetDialogFragment {
            // This factory is the only place that sets the unit and the close callback.
            val fragment = ExploreMoreBottomSheetDialogFragment()
            fragment.mTBLExploreMoreClassicUnit = tblExploreMoreClassicUnit
            fragment.mOnClose = onClose

            return fragment
        }
    }
}
