package com.cylara.adapters.component

/**
 * A row that follows the screen's lifecycle (e.g. one holding a web view).
 */
interface LifeCycleComponent {
    fun resume()
    fun pause()
    fun destroy()
}
