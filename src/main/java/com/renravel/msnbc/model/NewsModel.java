/*
 * Builds the fixed list of four shows, each with a local image, a feed id and a title looked up
 * from the loaded feed metadata. getShowTitle matches a feed id against FeedMeta.originalId
 * ignoring case and falls back to an empty title when nothing matches.
 */
package com.renravel.msnbc.model;

import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.Show;
import com.renravel.msnbc.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NewsModel extends Model {

    /**
     * Linear scan returning the first case-insensitive match; an empty collection or no match
     * yields the empty string, so a show can have a blank title.
     */
    private String getShowTitle(Collection<FeedMeta> feedMetas, String showId) {
        for (FeedMeta feedMeta : feedMetas) {
            if (feedMeta.originalId.equalsIgnoreCase(showId)) {
                return feedMeta.title;
            }
        }
        return "";
    }

    /**
     * The order of the list is the order the shows are added below, and each call builds new Show
     * objects from the current feed metadata.
     */
    public List<Show> loadShows() {
        Collection<FeedMeta> feedMetas = ModelLoader.getFeedMetas();

        ArrayList<Show> shows = new ArrayList<>();
        Show show = new Show();
        show.setImageResource(R.drawable.show_nn);
        show.setFeedId("nightlynewsvideo");
        show.setTitle(getShowTitle(feedMetas, show.getFeedId()));
        shows.add(show);

        show = new Show();
        show.setImageResource(R.drawable.show_mtp);
        show.setFeedId("meetthepressvideo");
        show.setTitle(getShowTitle(feedMetas, show.getFeedId()));
        shows.add(show);

        show = new Show();
        show.setImageResource(R.drawable.show_today);
        show.setFeedId("today");
        show.setTitle(getShowTitle(feedMetas, show.getFeedId()));
        shows.add(show);

        show = new Show();
        show.setImageResource(R.drawable.show_dateline);
        show.setFeedId("datelinevideo");
        show.setTitle(getShowTitle(feedMetas, show.getFeedId()));
        shows.add(show);

        return shows;
    }

}
