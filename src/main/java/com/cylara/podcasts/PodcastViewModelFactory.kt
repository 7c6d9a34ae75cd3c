/*
 * Supplies one shared factory that builds PodcastViewModel instances with no constructor
 * arguments.
 */
package com.cylara.podcasts

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

/**
 * Constructs view models for podcasts
 */
object PodcastViewModelFactory {

    /**
     * Built on first access, then reused.
     */
    val Factory: ViewModelProvider.Factory by lazy {
        viewModelFactory {
            initializer {
                PodcastViewModel()
            }
        }
    }
}
