/*
 * Animates three dots in a pulsing wave. Each dot has its own ValueAnimator that runs from 0.5 to
 * 1.0 and back without end, starting 150 ms after the previous one, and each frame sets that dot's
 * alpha and scale. The animators start in the constructor, are cancelled when the view leaves the
 * window, and restart when it is attached again. The color property tints all three dots and can
 * be set from the color attribute.
 */
package com.cylara.identity.android.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.LoadingIndicatorViewBinding

class IdentityLoadingIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /*
     * PROPERTIES
     */

    private val binding = LoadingIndicatorViewBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Lazy, so the array is built only after binding exists; the color setter first reads it
     * during init.
     */
    private val loadingImages: Array<ImageView> by lazy {
        arrayOf(
            binding.loadingImageViewLeft,
            binding.loadingImageViewMiddle,
            binding.loadingImageViewRight
        )
    }
    /**
     * Created as a property initializer, before the init block runs, so init can start them.
     */
    private val loadingAnimators =
        arrayOf(
            ValueAnimator.ofFloat(0.5f, 1.0f),
            ValueAnimator.ofFloat(0.5f, 1.0f),
            ValueAnimator.ofFloat(0.5f, 1.0f)
        ).also { animators ->
            animators.forEachIndexed { index, animator ->
                animator.interpolator = LinearInterpolator()
                // Each half cycle lasts 500 ms, and with REVERSE a full fade in and out takes 1000
                // ms.
                animator.duration = 500
                // Offsets the dots by 0, 150 and 300 ms, which produces the left-to-right wave.
                animator.startDelay = 150 * index.toLong()
                animator.repeatCount = ValueAnimator.INFINITE
                animator.repeatMode = ValueAnimator.REVERSE
            }
        }

    /**
     * Defaults to white, and the setter tints every dot with the new value.
     */
    var color: Int = ContextCompat.getColor(context, android.R.color.white)
        set(value) {
            field = value

            loadingImages.forEach { imageView ->
                imageView.setColorFilter(value)
            }
        }

    /*
     * INIT
     */

    init {
        val loadingImages = arrayOf(
            binding.loadingImageViewLeft, binding.loadingImageViewMiddle, binding.loadingImageViewRight
        )

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.IdentityLoadingIndicator, 0, 0)

        try {
            // This always goes through the setter, so the dots are tinted even when the attribute
            // is absent and the white default is reused.
            color = typedArray.getColor(R.styleable.IdentityLoadingIndicator_color, color)
        } finally {
            typedArray.recycle()
        }

        // Pairs each animator with the dot at the same position, so index 0, which has no delay,
        // drives the left dot.
        loadingAnimators.zip(loadingImages).forEach { (animator, imageView) ->
            animator.addUpdateListener { valueAnimator ->
                val value = (valueAnimator.animatedValue as Float)
                imageView.alpha = value

                // Maps alpha 0.5..1.0 to scale 10/12..1.0. For example, 0.5 gives (2+8)/12 ≈ 0.83
                // and 1.0 gives 12/12 = 1.
                setScale(imageView, scale = ((value * 4) + 8.0f) / 12.0f)
            }

            animator.start()
        }
    }

    /*
     * PRIVATE
     */

    private fun setScale(view: ImageView, scale: Float) {
        view.scaleX = scale
        view.scaleY = scale
    }

    /*
     * LIFE CYCLE
     */

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts only animators that are not started, such as those cancelled on detach. On the
        // first attach they are already running from init, so they are left alone.
        loadingAnimators.forEach { animator ->
            if (!animator.isStarted) animator.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops the endless animators while the view is off screen; their update
        // listeners stay attached for the next start.
        loadingAnimators.forEach { animator ->
            animator.cancel()
        }
    }
}
