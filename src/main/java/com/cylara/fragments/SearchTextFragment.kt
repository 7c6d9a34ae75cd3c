/*
 * Runs a text search and lists its results page by page. Pressing search on the keyboard cancels
 * any running call, hides the keyboard and creates a new SearchText whose items go to a new
 * SearchAdapter. Later pages are fetched with the load-more button, and each finished page comes
 * back through the listener, which refreshes the adapter and sets the UI state. showState alone
 * sets the visibility of the progress bar, the load-more button and the message. When the view
 * goes away, the running call is cancelled and the view references are cleared.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.getSystemService
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.adapters.SearchAdapter
import com.cylara.model.structures.SearchLoadState
import com.cylara.utils.SearchResultType
import com.cylara.utils.SearchText
import rx.Subscription

/**
 * Text search over the content API: the typed query is searched page by page (SearchText), the
 * results listed with a "load more" button while pages remain; a result opens like any content item.
 */
class SearchTextFragment : NBCFragment() {

    /**
     * Null until the first accepted query, and replaced on each search, so the listener always
     * reads the current one.
     */
    private var searchText: SearchText? = null

    private var input: EditText? = null
    private var results: RecyclerView? = null
    private var loadMore: View? = null
    private var progress: ProgressBar? = null
    private var info: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        input = view.findViewById(R.id.search_view)
        results = view.findViewById<RecyclerView>(R.id.recyclerview).apply { layoutManager = LinearLayoutManager(context) }
        loadMore = view.findViewById(R.id.load_more_button)
        progress = view.findViewById(R.id.loading_progress)
        info = view.findViewById(R.id.info_text_view)

        // Consumes only the search action; any other editor action returns false and keeps its
        // default handling.
        input?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.text.toString())
                true
            } else false
        }
        loadMore?.setOnClickListener {
            showState(SearchLoadState.Loading)
            searchText?.loadNextPage()
        }
        // Starts idle: a Done with no message hides the spinner, the button and the info text.
        showState(SearchLoadState.Done())
    }

    private fun search(text: String) {
        searchText?.cancelCall()
        input?.let { requireContext().getSystemService<InputMethodManager>()?.hideSoftInputFromWindow(it.windowToken, 0) }
        // SearchText rejects a query by throwing IllegalArgumentException, which ends this search
        // with the error message and no request.
        searchText = try {
            SearchText(text, listener)
        } catch (e: IllegalArgumentException) {
            // blank or too long
            showState(SearchLoadState.Done(getString(R.string.search_no_results_error)))
            return
        }
        // The adapter is built once per query with the search's items and text; after each page
        // the listener only calls notifyDataSetChanged.
        results?.adapter = SearchAdapter(searchText!!.items, text)
        showState(SearchLoadState.Loading)
        // Shows the spinner before the first page is requested; the listener replaces it when the
        // page ends.
        searchText?.loadNextPage()
    }

    private val listener = object : SearchText.Listener {
        // Each subscription is handed to untilDestroy.
        override fun onSubscribe(s: Subscription) = untilDestroy(s)

        override fun onFinishSearch(resultType: SearchResultType) {
            // Returns when no search has been started yet.
            val search = searchText ?: return
            results?.adapter?.notifyDataSetChanged()
            showState(
                when {
                    resultType == SearchResultType.ERROR -> SearchLoadState.Done(getString(R.string.search_no_results_error))
                    search.items.isEmpty() -> SearchLoadState.Done(getString(R.string.search_no_results))
                    else -> SearchLoadState.Done(showLoadMoreButton = search.hasNextPage)
                }
            )
        }
    }

    private fun showState(state: SearchLoadState) {
        // For Loading, done is null, so the button and the info text are hidden and the text is
        // cleared.
        progress?.visibility = if (state is SearchLoadState.Loading) View.VISIBLE else View.GONE
        val done = state as? SearchLoadState.Done
        loadMore?.visibility = if (done?.showLoadMoreButton == true) View.VISIBLE else View.GONE
        info?.text = done?.message
        info?.visibility = if (done?.message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        // Stops the running call as the views it would update are released.
        searchText?.cancelCall()
        input = null
        results = null
        loadMore = null
        progress = null
        info = null
        super.onDestroyView()
    }

    override fun refreshContent() = Unit

    override fun resetFrag() = Unit
}
