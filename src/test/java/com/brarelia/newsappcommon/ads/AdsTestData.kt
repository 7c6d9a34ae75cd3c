package com.brarelia.newsappcommon.ads

import com.brarelia.newsappcommon.model.JavaModelFeeds
import com.brarelia.newsappcommon.model.ModelLoader
import com.brarelia.newsappcommon.utils.GlobalVals
import standin.StandInServer

/** The feed service fills the Java model from a stand-in cover feed (a story and a video); the caller closes the server. */
fun syncCoverFeed(): StandInServer {
    val site = "https://newsapp.example/news"
    val feeds = JavaModelFeeds()
    feeds.serve(GlobalVals.URL_FEED_TOP_INDEX, """{"entries": [{"id": "cover", "type": "Section", "title": "Top Stories", "priority": "1"}]}""")
    feeds.serve(ModelLoader.constructSectionFeedUrl("cover"), """{"id": "cover", "updated": "2024-05-01T10:00:00Z", "entries": [
        {"id": "$site/s1", "type": "Entry", "title": "Storm moves up the coast"},
        {"id": "$site/v1", "type": "Video", "title": "Evening report", "contentSrc": "http://localhost/video/v1.mp4"}]}""")
    feeds.load()
    return feeds.server
}
