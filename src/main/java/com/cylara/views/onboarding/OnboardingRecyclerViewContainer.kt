package com.cylara.views.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.core.content.getSystemService
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylara.adapters.OnboardingAdapter
import com.cylara.databinding.OnboardingRecyclerviewContainerBinding
import java.lang.ref.WeakReference

/**
 * The list of onboarding step pages under the step icons (each step followed by a decorator row);
 * the fragment scrolls it to the current step. It is the steps' listener: a finished entry closes
 * the keyboard.
 */
class OnboardingRecyclerViewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), OnboardingStepBaseView.Listener {

    /** Steps sit at even positions of the list, each followed by its decorator. */
    class StepLayoutManager(context: Context) : LinearLayoutManager(context) {
        fun scrollToStep(index: Int) = scrollToPositionWithOffset(index.coerceAtLeast(0) * 2, 0)
    }

    val binding = OnboardingRecyclerviewContainerBinding.inflate(LayoutInflater.from(context), this, true)

    val layoutManager = StepLayoutManager(context)

    val adapter: OnboardingAdapter?
        get() = binding.stepList.adapter as? OnboardingAdapter

    private var fragment: WeakReference<Fragment>? = null

    init {
        binding.stepList.layoutManager = layoutManager
        binding.stepList.adapter = OnboardingAdapter()
    }

    fun setFragment(fragment: WeakReference<Fragment>) {
        this.fragment = fragment
        adapter?.setListener(WeakReference(this))
    }

    override fun onEditingFinishedEvent(view: OnboardingStepBaseView) {
        // only while the onboarding is still shown
        if (fragment?.get()?.isAdded != true) return
        context.getSystemService<InputMethodManager>()?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
