/*
 * Builds a tabbed home screen. On each onViewCreated, the tab lists are cleared and createTabs
 * lets subclasses register fragments through addPage. Those fragments then back a pager adapter
 * linked to a TabLayout. Each page change posts a runnable that reports the selected tab's
 * tracking name, and it refreshes the options menu. The current tab, looked up from the pager
 * position, supplies the primary section id.
 */
package com.brarelia.newsappui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brarelia.newsappcommon.analyticssupport.TabName
import com.brarelia.newsappcommon.views.TypefaceCache
import com.brarelia.newsappui.R
import com.brarelia.newsappui.views.NBCViewPager

// Top level home pager for tabs.
abstract class HomePagerFragment : NBCNavFragment(), ViewPager.OnPageChangeListener {
    /**
     * Arguments must already be non-null when this initializer runs, or the !! throws during
     * construction.
     */
    init {
        arguments!!.putInt(ARGS_TITLE_LOGO, R.drawable.nav_bar_logo)
    }


    /**
     * Parallel lists: index i of coverTabs matches index i of tabTitleRes, and the adapter's
     * getPageTitle relies on that.
     */
    private val coverTabs = ArrayList<NBCNavFragment>()
    private val tabTitleRes = ArrayList<Int>()
    private var coverPager: ViewPager? = null
    /**
     * Reads the pager's current item when it runs, not the position passed to onPageSelected, so
     * it reports wherever the pager ended up.
     */
    private val tabTrackingRunnable = Runnable {
        val cp = coverPager
        if (cp != null) eventTracker.trackEventTabFeature((coverTabs[cp.currentItem]).tabTrackingName)
    }

    override fun trackDisplayEvent() {
        // no-op -- we override onPageSelected and track our own events
    }

    override fun getPrimarySectionId(): String {
        return getCurrentTab()?.getPrimarySectionId() ?: ""
    }

    override fun getBackEvent() : Nothing? {
        return null
    }

    /**
     * Falls back to index 0 before the pager exists and returns null when no tabs are registered,
     * which getPrimarySectionId turns into an empty string.
     */
    private fun getCurrentTab(): NBCNavFragment? {
        return coverTabs.getOrNull(coverPager?.currentItem ?: 0)
    }

    protected open fun setupTabs(tabLayout: TabLayout, view: View) {
        // Every tab gets the custom tabview layout so the listener below can restyle it. A custom
        // view that is not a TextView is left unstyled.
        for (i in 0..tabLayout.tabCount - 1) {
            tabLayout.getTabAt(i)?.setCustomView(R.layout.tabview)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTypeface(TypefaceCache.getDefaultTypeface(view.context), Typeface.BOLD)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTypeface(TypefaceCache.getDefaultTypeface(view.context), Typeface.NORMAL)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // no-op
            }
        })
    }

    protected open fun getTitleForRes(res: Int) : String {
        return getString(res)
    }

    /**
     * Stamping the tracking name on the fragment here lets the tracking runnable report it by
     * pager index.
     */
    fun addPage(f: NBCNavFragment, titleRes: Int, tabTrackingName: TabName) {
        f.tabTrackingName = tabTrackingName
        coverTabs.add(f)
        tabTitleRes.add(titleRes)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Dropping a still-pending report before posting lets quick successive selections collapse
        // into one tracking event.
        view?.removeCallbacks(tabTrackingRunnable)
        view?.post(tabTrackingRunnable)
        activity!!.invalidateOptionsMenu()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_pager_fragment, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        coverTabs.clear()
        tabTitleRes.clear()
        createTabs()

        val viewPager = view.findViewById(R.id.cover_pager) as NBCViewPager
        // The limit equals the tab count, so every page stays loaded: with 4 tabs the farthest
        // page is 3 away, within the limit of 4.
        viewPager.offscreenPageLimit = coverTabs.size
        viewPager.adapter = Adapter(coverTabs, childFragmentManager)
        viewPager.addOnPageChangeListener(this)
        coverPager = viewPager

        val tabLayout = view.findViewById(R.id.tabBar) as TabLayout

        tabLayout.setupWithViewPager(coverPager)
        setupTabs(tabLayout, view)

        // The listener is added after tab 0 is already selected, so it never bolded tab 0.
        // Selecting tab 1 and then tab 0 fires onTabSelected for tab 0 and restores tab 1 to
        // normal. A single tab keeps its default style.
        if(tabLayout.tabCount > 1) {
            tabLayout.getTabAt(1)?.select()
            tabLayout.getTabAt(0)?.select()
        }

    }

    /**
     * Serves fragments straight from the shared list and resolves titles through getTitleForRes,
     * which subclasses may override.
     */
    inner class Adapter(private val coverTabs: ArrayList<NBCNavFragment>, manager: FragmentManager) : FragmentStatePagerAdapter(manager) {

        override fun getCount(): Int {
            return coverTabs.size
        }

        override fun getItemPosition(obj: Any): Int {
            // POSITION_NONE makes the pager treat every page as changed on a data set change and
            // request items again.
            return POSITION_NONE
        }

        override fun getItem(position: Int): NBCNavFragment {
            return coverTabs[position]
        }

        override fun getPageTitle(position: Int) : String {
            return getTitleForRes(tabTitleRes[position])
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops page callbacks from the old pager. onViewCreated registers this listener again on
        // the next view.
        coverPager?.removeOnPageChangeListener(this)
    }

    fun setCurrentItem(position : Int) {
        coverPager?.currentItem = position
    }

    protected abstract fun createTabs()

}
