/*
 * Adapts a SearchResponse callback into an error-reporting observer labelled for loadItemByUrl
 * lookups.
 */
package com.cylara.fragments

import com.cylara.model.structures.SearchResponse
import com.cylara.rx.ReportErrorObserver

internal class SearchResponseObserver(function: (SearchResponse) -> Unit) :
    ReportErrorObserver<SearchResponse>("WebFragment:loadItemByUrl", function)
