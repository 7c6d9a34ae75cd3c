/*
 * Binds a shortcuts module into a horizontal list tile. The header becomes the tile title, and
 * each non-null shortcut item becomes a card in the nested RecyclerView through a private adapter.
 * Tapping a card posts a route event with the shortcut id on the app event bus and records a click
 * through the event tracker.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.model.modules.ShortcutItem
import com.cylara.model.modules.ShortcutsModule
import com.cylara.views.AspectRatioImageView

class ShortcutsModuleViewHolder(private val module: ShortcutsModule) : ComponentItem(0L, 0L, layoutResId = R.layout.tile_horizontal_list_module), ComponentBinding {
    protected val eventTracker = AppModule.eventTracker

    /**
     * The header is always set, and the subitems list has its adapter cleared when the module
     * has no non-null items.
     */
    override fun bind(view: View) {
        view.findViewById<AppCompatTextView>(R.id.itemview_text).text = module.header
        // Null entries are dropped, so a module whose items are all null is handled like an empty
        // module and its list loses its adapter.
        val subitems = module.items?.filterNotNull()
        if (!subitems.isNullOrEmpty()) {
            val mainResultsView: RecyclerView = view.findViewById(R.id.subitems) as RecyclerView
            // A new adapter is built on every bind, and swapping with false does not force the
            // existing item views to be recycled.
            mainResultsView.swapAdapter(ShortcutsAdapter(subitems), false)
        } else {
            view.findViewById<RecyclerView>(R.id.subitems).adapter = null
        }
    }

    private inner class ShortcutsAdapter(private var shortcuts: List<ShortcutItem>) : RecyclerView.Adapter<ShortcutHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.tile_shortcuts_module_item, parent, false)
            return ShortcutHolder(view)
        }

        override fun getItemCount(): Int {
            return shortcuts.size
        }

        override fun onBindViewHolder(holder: ShortcutHolder, position: Int) {
            holder.bind(shortcuts[position])
        }
    }

    /**
     * The holder is an inner class so its click handler can reach the outer holder's eventTracker.
     */
    inner class ShortcutHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(shortcut: ShortcutItem) {
            itemView.findViewById<AppCompatTextView>(R.id.shortcut_title).text = shortcut.header ?: ""
            itemView.findViewById<AspectRatioImageView>(R.id.itemview_icon).setImageUri(shortcut.tease)

            itemView.setOnClickListener {
                // The route event gets the id as it is, possibly null, while tracking uses an
                // empty string when the id is missing.
                AppModule.eventBus.post(MainActivity.RouteFrontEvent(shortcut.id))
                eventTracker.trackClickModalEvent("shortcut", shortcut.id ?: "")
            }
        }
    }
}
