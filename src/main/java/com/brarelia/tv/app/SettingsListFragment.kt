package com.brarelia.tv.app

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.brarelia.tv.R

/**
 * A settings screen over the video: a title over a column of entries the remote moves through. An
 * entry acts at once or opens a sub menu of choices in place of the entries; dismissSubMenu (on
 * Back) closes an open sub menu and says whether it did.
 */
abstract class SettingsListFragment : Fragment() {
    class Entry(val label: String, val action: () -> Unit)

    private var list: LinearLayout? = null
    private var subMenuOpen = false

    protected abstract fun title(): String

    protected abstract fun entries(): List<Entry>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.tv_fragment_settings, container, false)
        root.findViewById<TextView>(R.id.settings_title).text = title()
        list = root.findViewById(R.id.settings_list)
        show(entries())
        return root
    }

    protected fun openSubMenu(choices: List<Entry>) {
        subMenuOpen = true
        show(choices)
    }

    fun dismissSubMenu(): Boolean {
        if (!subMenuOpen) return false
        subMenuOpen = false
        show(entries())
        return true
    }

    private fun show(items: List<Entry>) {
        val list = list ?: return
        list.removeAllViews()
        for (entry in items) {
            val row = LayoutInflater.from(list.context).inflate(R.layout.tv_settings_entry, list, false) as TextView
            row.text = entry.label
            row.setOnClickListener { entry.action() }
            list.addView(row)
        }
        list.getChildAt(0)?.requestFocus()
    }
}
