/*
 * Shows a time-stamped on-screen log fed by EventBus events. MessageEvent lines are put first in
 * the adapter's list, and DisplayEvent shows or hides whichever RecyclerView is attached at the
 * time. The adapter lives as long as the helper, not the view, so lines gathered while no view is
 * attached appear once one is set.
 */
package com.brarelia.newsappcommon.utils

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import de.greenrobot.event.EventBus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DebugHelper(private val eventBus: EventBus) {

    private val timeForDebug = SimpleDateFormat("HH:mm:ss", Locale.US)
    private val debugAdapter = DebugAdapter()
    private var debugView: RecyclerView? = null

    fun register() {
        // Sticky registration also delivers the most recently posted sticky DisplayEvent or
        // MessageEvent right away.
        eventBus.registerSticky(this)
    }

    fun setDebugView(view: RecyclerView) {
        view.adapter = debugAdapter
        debugView = view
    }

    fun removeDebugView() {
        // After this, DisplayEvent changes no view, but messages still collect in the adapter.
        debugView = null
    }

    fun onEventMainThread(event: DisplayEvent) {
        debugView?.visibility = if (event.display) View.VISIBLE else View.GONE
    }

    fun onEventMainThread(event: MessageEvent) {
        // Index 0 keeps the newest line at the top.
        debugAdapter.items.add(0, "[${timeForDebug.format(Date())}] ${event.message}")
        debugAdapter.notifyDataSetChanged()
    }

    class DisplayEvent(val display: Boolean)
    class MessageEvent(val message: String)

    class DebugAdapter : RecyclerView.Adapter<DebugViewHolder>() {

        val items = mutableListOf<String>()

        override fun getItemCount() = items.size

        override fun onBindViewHolder(vh: DebugViewHolder, position: Int) {
            vh.textView?.text = items[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): DebugViewHolder  {
            val textView = TextView(parent.context)
            // Each row is a bare white TextView.
            textView.setTextColor(ContextCompat.getColor(textView.context, android.R.color.white))
            return DebugViewHolder(textView)
        }
    }

    class DebugViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

}
