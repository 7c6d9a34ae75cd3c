package com.brarelia.newsappcommon.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;

/**
 * This abstract class is intended to be used with any viewholder class that shows some type of
 * news item. The news item is bound first with setNewsItem and its data is shown with setViews;
 * updateView refreshes the favourite marker from the model.
 */
public abstract class NewsItemView {
    protected NewsItem newsItem;
    protected Model model = new Model();
    
    private ImageView favourite;
    /**
     * Subclasses call this with their inflated layout; without it the favourite marker is never
     * updated.
     */
    protected void findImportantViews(ViewGroup vg){
        favourite = (ImageView)vg.findViewById(R.id.favourite);
    }
    
    public void setNewsItem(NewsItem item){
        newsItem = item;
    }
    
    /**
     * setNewsItem must be called first, since a null item throws when a favourite view exists.
     */
    public void updateView(){
        if(favourite != null){
            if (model.getFavourites().isFavourite(newsItem.getId())) {
                favourite.setVisibility(View.VISIBLE);
            } else {
                favourite.setVisibility(View.GONE);
            }
        }
    }
    
    
    public abstract void setViews();
}
