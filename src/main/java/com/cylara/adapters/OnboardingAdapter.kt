/*
 * Lays out onboarding steps as a RecyclerView list that alternates each step with a decorator row,
 * so the item count is twice the step count. Even positions map to a view type equal to the step
 * index, which onCreateViewHolder uses to ask that step for its view, and odd positions share
 * DECORATOR_VIEW_TYPE.
 */
package com.cylara.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.fragments.OnboardingStep
import com.cylara.views.onboarding.OnboardingStepBaseView
import java.lang.ref.WeakReference

class OnboardingAdapter: RecyclerView.Adapter<OnboardingAdapter.StepViewHolder>() {

    private var steps: List<OnboardingStep> = emptyList()
    private var listener: WeakReference<*>? = null
    private val DECORATOR_VIEW_TYPE = 100

    /**
     * Replacing the list triggers a full refresh, since both the types and the count derive from
     * it.
     */
    fun setSteps(value: List<OnboardingStep>) {
        this.steps = value

        notifyDataSetChanged()
    }

    fun setListener(listener: WeakReference<*>?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepViewHolder {
        val view = if (viewType == DECORATOR_VIEW_TYPE) {
            LayoutInflater.from(parent.context).inflate(R.layout.onboarding_item_decorator, parent, false)
        } else {
            // For example, position 4 has type 2 and gets the view of steps[2], and position 5 is
            // its decorator.
            val step = steps[viewType]
            step.createView(parent.context)
        }

        return StepViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return steps.size * 2
    }

    /**
     * The listener held by setListener is handed to step views on each bind; the safe cast skips
     * decorator views.
     */
    override fun onBindViewHolder(holder: StepViewHolder, position: Int) {
        (holder.itemView as? OnboardingStepBaseView)?.setListener(listener)
    }

    // Even positions show the steps, odd positions show a decorator after each step
    override fun getItemViewType(position: Int): Int {
        return if (position % 2 == 1) {
            DECORATOR_VIEW_TYPE
        } else {
            position / 2
        }
    }

    class StepViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
