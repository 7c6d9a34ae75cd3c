/*
 * Supplies exactly one search-button row, whatever the data, and calls the supplied onClick when
 * its button is tapped.
 */
package com.cylara.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.databinding.DiscoverSearchBinding

class DiscoverSearchAdapter(private val onClick: () -> Unit) : RecyclerView.Adapter<DiscoverSearchAdapter.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DiscoverSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding, onClick)
    }

    /**
     * Nothing to bind here because the row has no per-position data and its click listener is
     * attached once in the holder's init.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    override fun getItemCount(): Int {
        return 1
    }

    companion object {

    }

    inner class ViewHolder(binding: DiscoverSearchBinding, onClick: () -> Unit) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.searchButton.setOnClickListener {
                onClick()
            }
        }
    }
}
