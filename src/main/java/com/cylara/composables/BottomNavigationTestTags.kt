package com.cylara.composables

/** Test tags of the Compose bottom navigation. */
object BottomNavigationTestTags {
    fun bottomNavTab(label: String) = "bottom-nav-tab-$label"
}
