/*
 * Hosts two child fragments in one layout, filling the primary and secondary containers when the
 * view is created. Subclasses supply both fragments. Title, logo, menu, back event and section id
 * all delegate to getPrimaryFragment, which is called again for each request, so whatever instance
 * the subclass returns answers them.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction
import com.brarelia.newsappui.R

abstract class DoublePaneFragment : NBCNavFragment() {

    @LayoutRes
    fun getLayout() = R.layout.double_pane_fragment

    private val primaryFragmentTag = "primaryFragmentTag"
    private val secondaryFragmentTag = "secondaryFragmentTag"

    protected abstract fun getPrimaryFragment(): NBCNavFragment
    protected abstract fun getSecondaryFragment(): NBCNavFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val frontFragment = inflater.inflate(getLayout(), container, false)
        // Using replace with fixed tags means a recreated view swaps out any children already in
        // those containers. commit is asynchronous, so the children attach after this method
        // returns.
        childFragmentManager.beginTransaction()
                            .replace(R.id.primary_content_container, getPrimaryFragment(), primaryFragmentTag)
                            .replace(R.id.secondary_content_container, getSecondaryFragment(), secondaryFragmentTag)
                            .commit()
        return frontFragment
    }

    /**
     * Empty on purpose: this container records no display event of its own.
     */
    override fun trackDisplayEvent() {
    }

    override fun getBackEvent(): AnalyticsAction? {
        return getPrimaryFragment().getBackEvent()
    }

    override fun getPrimarySectionId(): String {
        return getPrimaryFragment().getPrimarySectionId()
    }

    override fun getTitle(): String? = getPrimaryFragment().getTitle()

    override fun getTitleLogo(): Int = getPrimaryFragment().getTitleLogo()

    override fun getMenuRes(): Int = getPrimaryFragment().getMenuRes()
}
