/*
 * Carries the story now shown, in a public mutable field.
 */
package com.brarelia.newsappcommon.busevents;

import com.brarelia.newsappcommon.model.data.NewsItem;

public class StoryPageChangeEvent {

    public NewsItem story;
    public StoryPageChangeEvent(NewsItem story) {
        this.story = story;
    }
}
