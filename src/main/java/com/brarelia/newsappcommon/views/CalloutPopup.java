/*
 * Anchored popup that shows a news item's title and, when tapped, opens that item through a
 * registered viewer, cancels the notification with the given id and dismisses itself. onCreate
 * must be called before showing, because it inflates the content view the base class requires.
 * onResume replaces the base wrap-content size with fixed dimensions. Without a registered viewer,
 * taps do nothing.
 */
package com.brarelia.newsappcommon.views;

import android.app.NotificationManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.interfaces.NewsItemViewer;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

public class CalloutPopup extends AbsAnchoredPopup {
	
	private TextView title;
	private NewsItemSwatch popupSwatch;
	private NewsItemViewer newsItemViewer;
	private int notificationId;

	public CalloutPopup(View anchor, NewsItemSwatch swatch, int notificationId) {
		super(anchor, R.style.Animation_Popdown, R.style.Animation_Popup);
		popupSwatch = swatch;
		this.notificationId = notificationId;
	}
	
	@Override
	public void onCreate() {
		LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
		View v = inflater.inflate(R.layout.callout_tile_notification, null, false);
		setContentView(v);
		findViews(v);
		setupTitle();
		setupCalloutClick();
	}
	
	@Override
	protected void onResume() {
		// The base call sets wrap-content size and fails when no content view exists, so the fixed
		// sizes must come after it to take effect.
		super.onResume();
		window.setWidth((int) anchor.getResources().getDimension(R.dimen.callout_popup_width));
		window.setHeight((int) anchor.getResources().getDimension(R.dimen.callout_popup_height));
	}
	
	public void registerNewsItemViewer(NewsItemViewer newsItemViewer) {
		this.newsItemViewer = newsItemViewer;
	}
	
	private void findViews(View v) {
		title = (TextView) v.findViewById(R.id.gridItemBigText);
	}
	
	private void setupTitle() {
		// The layout may lack the title view, in which case no title is set.
		if (title != null) {
			title.setText(popupSwatch.title);	
		}
	}
	
	private void setupCalloutClick() {
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a viewer the tap is ignored and the popup stays open.
				if (newsItemViewer != null) {
					newsItemViewer.loadNewsItem(Integer.valueOf(popupSwatch.id));
					NotificationManager notifyMgr = (NotificationManager) anchor.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
					// Cancels the matching notification so it does not remain once the item is
					// opened from the popup.
					notifyMgr.cancel(notificationId);
					window.dismiss();
				}
			}
		});
	}
}
