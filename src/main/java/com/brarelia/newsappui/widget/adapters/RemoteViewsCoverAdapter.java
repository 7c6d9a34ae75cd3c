/*
 * Supplies the rows of the home-screen stack widget from the "cover" section of the model store.
 * onDataSetChanged loads the list by blocking on the store, and getCount and getViewAt then read
 * that same list. Each row shows either a cover image with a small title or, when there is no URL
 * or the image fails to load, a large title alone. It also shows a type icon and a fill-in intent
 * carrying the story id. Image loading runs synchronously through Glide inside the factory
 * callback, and failures are reported as nonfatal.
 */
package com.brarelia.newsappui.widget.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.brarelia.newsappcommon.image.AIMSDataModel;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.IgnoredException;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.NBCModelStore;
import com.brarelia.newsappui.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class RemoteViewsCoverAdapter implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Starts empty, so getCount returns 0 until the first onDataSetChanged.
     */
    private List<? extends NewsItem> newsItems = Collections.emptyList();
    Context context;
    private final NBCModelStore modelStore = D.I().getNbcModelStore();

    public RemoteViewsCoverAdapter(Context context) {
        // Stores the application context, which setImage later uses for resources and Glide.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(D.I().getContext().getPackageName(), R.layout.widget_item);

        addStoryViews(position, rv);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {

        // Returning null makes the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onDataSetChanged() {
        // Blocks the calling thread until the store's observable completes and takes the last list
        // it emitted; the Unknown and Promo types are passed as a set to the store query. The new
        // list replaces the one that getCount and getViewAt read.
        newsItems = modelStore
                .storiesForSectionid("cover",
                        new HashSet<>(Arrays.asList(NewsItem.Type.Unknown, NewsItem.Type.Promo))).toBlocking().last();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    private void addStoryViews(int position, RemoteViews rv) {
        // A position outside the current list returns the bare layout with nothing filled in.
        if (position < newsItems.size()) {

            NewsItem item = newsItems.get(position);

            // The text-only layout is used both when there is no cover URL and when setImage
            // reports that loading failed.
            if (item.getCoverArtUrl() != null) {
                if (!setImageItem(rv, item)) {
                    setNoImageItem(rv,item);
                }
            } else {
                setNoImageItem(rv, item);
            }
            setTypeImageIcon(rv, item);
            Bundle extras = new Bundle();
            // The id travels in the fill-in intent's extras, which are merged into the pending
            // intent template that the widget provider sets on the stack view.
            extras.putString("id", item.getId());

            setClick(rv, extras);
        }
    }
    /*
     * Sets no image layout item view and its attributes, views that are visible and invisible
     */
    private void setNoImageItem(RemoteViews rv,NewsItem item) {
        rv.setTextViewText(R.id.titleBig, item.getTitle());
        rv.setViewVisibility(R.id.titleBig, View.VISIBLE);
    }

    /**
     * Set icons (video and slideshow) under content, depending on content type.
     * Content must have one of those types, otherwise None
     *
     * @param rv - views to set images on
     * @param item - content object
     */
    private void setTypeImageIcon(RemoteViews rv, NewsItem item) {
        if (item.getType() == NewsItem.Type.Video) {
            rv.setImageViewResource(R.id.gridItemTypeIcon, R.drawable.icon_video);
            rv.setViewVisibility(R.id.gridItemTypeIcon, View.VISIBLE);
        }
        else if (item.getType() == NewsItem.Type.Slideshow) {
            rv.setImageViewResource(R.id.gridItemTypeIcon, R.drawable.icon_slideshow_medium);
            rv.setViewVisibility(R.id.gridItemTypeIcon, View.VISIBLE);
        } else
        {
            rv.setViewVisibility(R.id.gridItemTypeIcon, View.GONE);
        }
    }

    /**
     * Sets the small title and hides the large one before loading. The boolean result tells
     * addStoryViews whether to fall back to the text-only layout.
     */
    private boolean setImageItem(RemoteViews rv, NewsItem item) {
        rv.setTextViewText(R.id.title, item.getTitle());
        rv.setViewVisibility(R.id.titleBig, View.GONE);
        return setImage(rv, item.getCoverArtUrl());
    }

    private boolean setImage(RemoteViews remoteViews, String mainArtUrl) {
        boolean isSetImage = false;
        // An empty or null URL skips loading and returns false.
        if (!TextUtils.isEmpty(mainArtUrl)) {
            int width = context.getResources().getDimensionPixelSize(R.dimen.tile_widget_block_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.tile_widget_block_height);

            String placeholderUrl = new AIMSDataModel(mainArtUrl)
                    .buildUrl(width, height, AIMSDataModel.AIMSMode.SMART_T_CROP);

            Bitmap bitmap;
            try {
                // submit(width, height).get() waits for the bitmap at the tile size, so the row is
                // complete before getViewAt returns it.
                bitmap = Glide.with(context)
                        .asBitmap()
                        .load(placeholderUrl)
                        .submit(width, height)
                        .get();

                remoteViews.setImageViewBitmap(R.id.image, bitmap);
                isSetImage = true;
            } catch (InterruptedException | ExecutionException e) {
                // ExecutionException is wrapped in IgnoredException before it is reported, while
                // an interrupt is reported as it is. Either way the method returns false.
                Exception reported = e instanceof ExecutionException ? new IgnoredException(e) : e;
                D.I().getCrashManager().reportNonfatal(reported, "RemoteViewsCoverAdapter:setImage");
            }
        }
        return isSetImage;
    }

    private void setClick(RemoteViews rv, Bundle bundle) {
        // attach the fill-in intent for the stack view's pending intent template
        final Intent fillInIntent = new Intent();
        fillInIntent.putExtras(bundle);
        // Binds the fill-in intent to the row's root widgetItem view, so a tap anywhere on the row
        // fires it.
        rv.setOnClickFillInIntent(R.id.widgetItem, fillInIntent);
    }
}
