/*
 * Supplies rows to a video widget from the Model's video list. Each row shows the title, an "n of
 * total" counter and art decoded from a file in the app's files directory. getCount and getViewAt
 * each call getVideos afresh, so the total in the counter is the list size at the moment the row
 * is built. The lifecycle callbacks are empty.
 */
package com.brarelia.newsappcommon.widget.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class RemoteViewsVideosAdapter implements RemoteViewsService.RemoteViewsFactory {

	private Model model;
	private static final String POSITION_LABEL = "%s of %s";

	public RemoteViewsVideosAdapter() {
		super();
		model = new Model();
	}

	public void onCreate() {
	}

	public void onDataSetChanged() {
	}

	public void onDestroy() {
	}

	public int getCount() {
		// Integer.MAX_VALUE as the limit lets the count cover every video the model returns.
		List<VideoNewsItem> videos = model.getVideos(Integer.MAX_VALUE);
		return videos != null ? videos.size() : 0;
	}

	public RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews(NBCApplication.getInstance().getPackageName(), R.layout.widget_item_video);
		List<VideoNewsItem> videos = model.getVideos(Integer.MAX_VALUE);
		if (videos != null) {
			VideoNewsItem item = videos.get(position);
			rv.setTextViewText(R.id.title, item.getTitle());
			// Positions are zero-based, so the third of ten videos reads "3 of 10".
			rv.setTextViewText(R.id.count, String.format(POSITION_LABEL, String.valueOf(position + 1), String.valueOf(videos.size())));
			setImage(rv, item.getMainArtId());
			setClick(rv);
		}
		return rv;
	}

	@SuppressLint("NewApi")
	private void setClick(RemoteViews rv) {
		Intent fillInIntent = new Intent();
		// The fill-in intent carries no extras, so every row supplies the same click data.
		rv.setOnClickFillInIntent(R.id.widgetItem, fillInIntent);
	}

	private void setImage(RemoteViews remoteViews, int artId) {
		FileInputStream is = null;
		BufferedInputStream buf = null;

		try {
			// An art id of zero or below skips the file read and leaves the layout's default
			// image. Otherwise the file is "<filesDir>/<artId>.jpg", so id 42 reads 42.jpg.
			if (artId > 0) {
				is = new FileInputStream(NBCApplication.getInstance().getFilesDir().toString() + "/" + String.valueOf(artId) + ".jpg");
				buf = new BufferedInputStream(is);
				Bitmap bitmap = BitmapFactory.decodeStream(buf);
				// decodeStream returns null for data it cannot decode, and the image view then
				// keeps its default.
				if (bitmap != null) {
					remoteViews.setImageViewBitmap(R.id.image, bitmap);
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file is logged, and the row is shown without art.
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (buf != null) {
					buf.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public RemoteViews getLoadingView() {
		return null;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean hasStableIds() {
		return true;
	}

}
