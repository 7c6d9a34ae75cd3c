/*
 * Shows one web page in a StoryView inside the navigation frame. The URL is kept in the arguments
 * and loaded when the view is created, and the fragment's resume, pause, stop and destroy calls
 * are forwarded to the view.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import com.brarelia.newsappui.R
import com.brarelia.newsappui.views.StoryView

class SimpleWebFragment() : NBCNavFragment() {
    constructor(url: String) : this() {
        arguments!!.putString("url", url)
        arguments!!.putInt(ARGS_TITLE_LOGO, R.drawable.nav_bar_logo)
    }

    private var storyView: StoryView? = null

    override fun getPrimarySectionId(): String {
        return ""
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): StoryView {
        val view = StoryView(context, null)
        storyView = view
        view.webFragment = this
        // The URL is read from the arguments here, so setUrl only changes what the next
        // onCreateView loads.
        val url = arguments!!.getString("url")
        view.loadUrl(url)
        view.setVisibleHint(true)
        return view
    }

    override fun onResume() {
        super.onResume()
        // storyView is set only in onCreateView, so these !! calls assume the view already exists;
        // onDestroy uses ?. and tolerates a missing view.
        storyView!!.onResume() //unique to the web view's lifecycle
    }

    override fun onPause() {
        storyView!!.onPause() //unique to the web view's lifecycle
        super.onPause()
    }

    override fun onStop() {
        storyView!!.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        storyView?.onDestroy()
        super.onDestroy()
    }

    override fun getMenuRes(): Int = R.menu.menu_stripped

    override fun getBackEvent(): Nothing? = null

    override fun trackDisplayEvent() {
        //don't
    }

    fun setUrl(url: String) {
        arguments!!.putString("url", url)
    }
}
