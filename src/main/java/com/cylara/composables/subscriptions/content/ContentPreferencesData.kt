/*
 * Supplies a fixed, module-internal list of content preference groups, built in code when the
 * object is first accessed, so every caller reads the same read-only list. Each group pairs a
 * display header with a lowercase key and a list of items, and each item is identified by its
 * taxonomyPath. There are two groups, shows first and topics second, and callers see them and
 * their items in exactly the order written here.
 */
package com.cylara.composables.subscriptions.content

/**
 * STATIC DATA FOR CONTENT PREFERENCES COMPOSABLE.
 */
internal object ContentPreferencesData {
    /**
     * Titles repeat within the shows group (for example show_meet_the_press and
     * show_meet_the_press_2 are both titled Meet The Press), so any lookup or list key must use
     * taxonomyPath, which differs across all fourteen items. Only topic_us_news sets checked =
     * true, and every other item takes the false default. All eight shows carry an image URL,
     * while four of the six topics pass image = null, so code that renders these items has to
     * handle a missing image. Several items also share the same image URL.
     */
    val contentPreferences = listOf(
        ContentPreference(
            header = "Shows",
            key = "shows",
            items = listOf(
                ContentPreferenceItem(
                    taxonomyPath = "show_meet_the_press",
                    title = "Meet The Press",
                    image = "https://images.example/upload/image-1.jpg",
                ),
                ContentPreferenceItem(
                    taxonomyPath = "show_dateline",
                    title = "Dateline",
                    image = "https://images.example/upload/image-2.jpg",
                ),
                ContentPreferenceItem(
                    taxonomyPath = "show_nightly_news",
                    title = "Nightly News",
                    image = "https://images.example/upload/image-2.jpg",
                ),
                ContentPreferenceItem(
                    taxonomyPath = "show_today",
                    title = "Today",
                    image = "https://images.example/upload/image-2.jpg",
                ),
                ContentPreferenceItem(
                    taxonomyPath = "show_meet_the_press_2",
                    title = "Meet The Press",
                    image = "https://images.example/upload/image-1.jpg",
                ),
                ContentPreferenceItem(
                    taxonomyPath = "show_dateline_2",
                    title = "Dateline",
                    image = "https://images.example/upload/image-2.jpg",
                ),
                ContentPreferenceItem(
                    taxonomyPath = "show_nightly_news_2",
                    title = "Nightly News",
                    image = "https://images.example/upload/image-2.jpg",
                ),
                ContentPreferenceItem(
                    taxonomyPath = "show_today_2",
                    title = "Today",
                    image = "https://images.example/upload/image-2.jpg",
                )
            )
        ),
        ContentPreference(
            header = "Topics",
            key = "topics",
            items = listOf(
                ContentPreferenceItem(
                    taxonomyPath = "topic_us_news",
                    title = "U.S. News",
                    image = "https://images.example/upload/image-3.jpg",
                    checked = true
                ),
                ContentPreferenceItem(
                    taxonomyPath = "topic_politics",
                    title = "Politics",
                    image = "https://images.example/upload/image-4.jpg",
                ),
                ContentPreferenceItem(
                    taxonomyPath = "topic_world_news",
                    title = "World News",
                    image = null,
                ),
                ContentPreferenceItem(
                    taxonomyPath = "topic_local_news",
                    title = "Local News",
                    image = null,
                ),
                ContentPreferenceItem(
                    taxonomyPath = "topic_business",
                    title = "Business",
                    image = null,
                ),
                ContentPreferenceItem(
                    taxonomyPath = "topic_sports",
                    title = "Sports",
                    image = null,
                )
            )
        )
    )
}
