/*
 * A popup anchored to a view that shares a news swatch's title and link. It shows either the
 * article art with a title or a large title, a row for the last-used share app, optional built-in
 * Facebook, Twitter and Pinterest rows added as list headers, and the installed apps that accept
 * the share intent. onCreate builds all of this in a fixed order: it first builds an unshortened
 * intent synchronously so the package query has something to match, then replaces it on a
 * background thread with one that uses a shortened URL. Picking an app saves it in shared
 * preferences as the new last provider, starts it and records an analytics event. While the popup
 * is shown, a handler polls the orientation every 500 ms and redraws the header content.
 */
package com.brarelia.newsappcommon.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.ShareUtils;
import com.brarelia.newsappcommon.utils.SocialNetwork;

import java.util.List;
import java.util.Locale;

public class SharePopup extends AbsAnchoredPopup {

	/**
	 * Preference key in "sharedSettings" whose value is a flattened component name
	 * "package/class". saveLastShareProvider writes it, and the click and lookup code split it on
	 * "/".
	 */
	private static final String LAST_SHARE_PROVIDER = "lastShareProvider";
	private NBCTextView bigTitle;
	private NBCTextView title;
	private Thumbnail mainArt;
	private AdapterView listViewShareProviders;
	private TextView lastUsedTitle;
	private ImageView lastUsedIcon;
	private ViewGroup lastSharedLayout;
	/**
	 * Stays empty when nothing has been saved; in that case the last-used row gets no click
	 * listener.
	 */
	private String lastShareProvider;
	/**
	 * 0 keeps the window's own width; any other value must be set through setWidth before onResume
	 * runs.
	 */
	private int width = 0;
	/**
	 * Filled by removeNBCSharesFromList with the installed app taken out of the system list, so
	 * the built-in header rows can launch that app; it stays null when no matching package is
	 * installed.
	 */
	private ResolveInfo twitterInfo;
	private ResolveInfo facebookInfo;
	private ResolveInfo pinterestInfo;

	private int currOrientation;
	/**
	 * Static, so it is shared by all popups and bound to the looper of the thread that first loads
	 * the class.
	 */
	private static Handler handler = new Handler();
	/**
	 * Set by the dismiss listener; it ends the orientation polling loop.
	 */
	private boolean dismissed;

	/**
	 * Reposts itself every 500 ms until dismissed, so turning the device switches between image
	 * plus title and the big title without reopening the popup.
	 */
	private Runnable checkForOrientationChange = new Runnable() {

		public void run() {
			if (currOrientation != anchor.getContext().getResources().getConfiguration().orientation) {
				currOrientation = anchor.getContext().getResources().getConfiguration().orientation;
				setContent();
			}
			if (!dismissed) {
				handler.postDelayed(checkForOrientationChange, 500);
			}
		}
	};

	/**
	 * volatile because the shortening thread writes it while click handlers on the UI thread read
	 * it.
	 */
	protected volatile Intent shareIntent;
	/**
	 * Set by subclasses; when it is non-null, analytics report a slide share instead of a news
	 * item share.
	 */
	protected NewsItem hostItem;

	private NewsItemSwatch shareSwatch;

	private NewsItem shareItem;

	public SharePopup(View anchorView, NewsItemSwatch swatch) {
		super(anchorView, R.style.Animation_Popdown, R.style.Animation_Popup);
		this.shareSwatch = swatch;
		if (shareSwatch != null) {
			// The cached full item supplies the preferred share URL; it may be null, and
			// getShareBody then falls back to the swatch.
			this.shareItem = (new Model()).getNewsItemCached(shareSwatch.id);
		}

	}

	@Override
	public void onCreate() {
		View root = LayoutInflater.from(anchor.getContext()).inflate(R.layout.share_popup, null, false);
		mainArt = new ImageViewThumbnail();
		findViews(root);
		setContentView(root);

		// Must run before addLastUsedShare and addSystemShares, which read the saved provider.
		getLastShareProvider();

		setContent();

		boolean added = addNBCShares();

		// The synchronous, unshortened intent is needed now because addSystemShares queries the
		// package manager with shareIntent.
		setShareIntent(false);
		addLastUsedShare();
		List<ResolveInfo> apps = addSystemShares();

		// added reflects only the result of the Pinterest row. When it is true, the matching apps
		// are taken out of the system list and kept for the header rows.
		if (added && (apps != null)) {
			removeNBCSharesFromList(apps);
		}

		// set share intent to shortened URL
		setShareIntent(true);

		setupListViewClick();
		setLastShareProviderClick();
	}

	private void setShareIntent(boolean useShortening) {

		if (useShortening) {
			// shortening uses http to retrieve url
			// put in thread to avoid network call on main thread
			new Thread(new Runnable() {

				public void run() {
					setShareIntentBase(true);
				}
			}).start();
		} else {
			setShareIntentBase(false);
		}

	}

	private void setShareIntentBase(boolean useShortening) {
		String shareSubject = getShareSubject();

		String shareBody = getShareBody(useShortening);

		shareIntent = ShareUtils.getShareIntent(shareSubject, shareBody);
	}

	protected String getShareSubject() {
		return (shareSwatch != null) ? shareSwatch.title : "";
	}

	/**
	 * Example: when shareItem is null, getUrl throws a NullPointerException, which is caught, and
	 * the swatch URL is used instead. The result is empty when there is no swatch.
	 */
	protected String getShareBody(boolean useShortened) {
		String sub = "";
		if (shareSwatch != null) {

			try {
				sub = shareItem.getUrl();
			} catch (NullPointerException e) {
				if (shareSwatch != null) {
					sub = shareSwatch.getUrl();
				}
			}

			// Shortening makes a blocking network call; in this class, true is passed only from
			// worker threads.
			if (useShortened) {
				// get the shortened url using a synchronous call
				// don't do this call on the main thead!!!
				sub = ShareUtils.retreiveShortenedUrl(sub);
			}
		}
		return sub;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (width != 0) {
			// apply an explicitly requested popup width
			window.setWidth(width);
		}

		dismissed = false;
		// Hiding the overlay and setting dismissed together stop the orientation polling after the
		// popup closes.
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				hideOverlay();
				dismissed = true;
			}
		});

		// Baseline orientation, so the first poll redraws only on a real change.
		currOrientation = anchor.getContext().getResources().getConfiguration().orientation;
		handler.postDelayed(checkForOrientationChange, 500);
	}

	private void getLastShareProvider() {
		lastShareProvider = anchor.getContext().getSharedPreferences("sharedSettings", Context.MODE_PRIVATE).getString(LAST_SHARE_PROVIDER, "");
	}

	private void findViews(View root) {
		bigTitle = (NBCTextView) root.findViewById(R.id.gridItemBigText);

		// onCreate creates mainArt just before calling this, so the art view gets bound.
		if (mainArt != null) {
			mainArt.setView((ImageView) root.findViewById(R.id.mainArt));
		}

		// Typed as AdapterView, but header rows are added only when it is a ListView.
		listViewShareProviders = (AdapterView) root.findViewById(R.id.listViewShareIcons);
		title = (NBCTextView) root.findViewById(R.id.mainTitle);
		lastUsedTitle = (TextView) root.findViewById(R.id.title);
		lastUsedIcon = (ImageView) root.findViewById(R.id.shareIcon);

		lastSharedLayout = (ViewGroup) root.findViewById(R.id.lastSharedLayout);
	}

	private void setContent() {

		// Image plus title are shown only when there is an art URL and the device is not in
		// landscape. Example: landscape with art shows the big title and hides the art.
		if ((shareSwatch != null) && (shareSwatch.mainArtUrl != null)
				&& (anchor.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {

			setImage();

			setTitle();
		} else {
			setBigTitle();
		}

	}

	private void setImage() {

		if ((mainArt != null) && (mainArt.getView() != null) && (shareSwatch != null)) {

			mainArt.getView().setVisibility(View.VISIBLE);
			if (bigTitle != null) {
				bigTitle.setVisibility(View.INVISIBLE);
			}

			NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
			Animation fadeIn = AnimationUtils.loadAnimation(bigTitle.getContext(), R.anim.tile_fade_in);

			options.setDisplayInAnimation(fadeIn);

			NBCImageLoader.getInstance().displayImage(shareSwatch.mainArtUrl, mainArt, options);
		}
	}

	private void setTitle() {
		if ((title != null) && (shareSwatch != null)) {
			title.setVisibility(View.VISIBLE);
			title.setText(shareSwatch.title);
		}
	}

	private void setBigTitle() {
		if ((bigTitle != null) && (shareSwatch != null)) {
			bigTitle.setVisibility(View.VISIBLE);
			bigTitle.setText(shareSwatch.title);
			if (title != null) {
				title.setVisibility(View.GONE);
			}
			if ((mainArt != null) && (mainArt.getView() != null)) {
				mainArt.getView().setVisibility(View.GONE);
			}
		}
	}

	public void setWidth(int width) {
		this.width = width;
	}

	private void setLastShareProviderClick() {
		if ((lastSharedLayout != null) && (!TextUtils.isEmpty(lastShareProvider))) {
			lastSharedLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Splits the saved value into package and class to target that activity
					// directly.
					String[] componentString = lastShareProvider.split("/");
					Intent intent = new Intent(shareIntent);
					intent.setComponent(new ComponentName(componentString[0], componentString[1]));
					String applicationName = ShareUtils.getAppName(NBCApplication.getInstance(), componentString[0]);
					// Analytics priority: the host slideshow first, then the cached item, then the
					// bare swatch.
					if (hostItem != null) {
						EventTracker.trackEventShareSlideItem(shareSwatch, hostItem, applicationName.toLowerCase(Locale.US) + "_share");
					} else if (shareItem != null) {
						EventTracker.trackEventShareNewsItem(shareItem, applicationName.toLowerCase(Locale.US) + "_share");
					} else {
						EventTracker.trackEventShareNewsItem(shareSwatch, applicationName.toLowerCase(Locale.US) + "_share");
					}

					// Starts the saved provider directly by setting its component on a copy of the
					// shared intent instead of offering a chooser.
					anchor.getContext().startActivity(intent);
					dismiss();
				}
			});
		}
	}

	private void setupListViewClick() {

		if (listViewShareProviders != null) {
			listViewShareProviders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(final AdapterView<?> listView, final View view, final int position, long id) {

					// Runs on a worker because getShareBody(true) makes the shortening network
					// call; the popup is dismissed right away on the UI thread without waiting.
					new Thread(new Runnable() {

						public void run() {
							// Header rows give a null item here, so the row's SocialNetwork tag
							// selects the app info saved from the system list.
							ResolveInfo resolveInfo = (ResolveInfo) listView.getAdapter().getItem(position);
							if (resolveInfo == null) {
								if (((SocialNetwork) view.getTag()) == SocialNetwork.FACEBOOK) {
									resolveInfo = facebookInfo;
								} else if (((SocialNetwork) view.getTag()) == SocialNetwork.PINTEREST) {
									resolveInfo = pinterestInfo;
								} else if (((SocialNetwork) view.getTag()) == SocialNetwork.TWITTER) {
									resolveInfo = twitterInfo;
								}
							}

							if (resolveInfo != null) {
								Intent shareIntent = ShareUtils.getShareIntent(getShareSubject(), getShareBody(true), resolveInfo);
								// Stores the chosen app's component so it appears as the last-used
								// row next time.
								saveLastShareProvider(shareIntent);
								listView.getContext().startActivity(shareIntent);

								String applicationName = ShareUtils.getAppName(NBCApplication.getInstance(),
										shareIntent.getComponent().getPackageName());
								if (hostItem != null) {
									EventTracker.trackEventShareSlideItem(shareSwatch, hostItem, applicationName.toLowerCase(Locale.US) + "_share");
								} else if (shareItem != null) {
									EventTracker.trackEventShareNewsItem(shareItem, applicationName.toLowerCase(Locale.US) + "_share");
								} else {
									EventTracker.trackEventShareNewsItem(shareSwatch, applicationName.toLowerCase(Locale.US) + "_share");
								}

							} else {
								// No installed app for the tagged network, so the share falls back
								// to a web share screen.
								ActivityStarter.startWebShareActivity(anchor.getContext(), (SocialNetwork) view.getTag(), shareItem, getShareSubject(),
										getShareBody(true));
							}
						}
					}).start();

					dismiss();

				}
			});
		}

	}

	/**
	 * commit writes synchronously; the caller is on a worker thread.
	 */
	private void saveLastShareProvider(Intent intent) {
		SharedPreferences settings = anchor.getContext().getSharedPreferences("sharedSettings", Context.MODE_PRIVATE);
		lastShareProvider = intent.getComponent().flattenToString();

		SharedPreferences.Editor edit = settings.edit();
		edit.putString(LAST_SHARE_PROVIDER, lastShareProvider);
		edit.commit();
	}

	/**
	 * Looks up the saved component; if it is no longer installed, the query returns nothing and
	 * the row stays hidden.
	 */
	private void addLastUsedShare() {
		if (!TextUtils.isEmpty(lastShareProvider)) {
			Intent intent = new Intent();
			String[] componentString = lastShareProvider.split("/");
			intent.setComponent(new ComponentName(componentString[0], componentString[1]));
			List<ResolveInfo> apps = anchor.getContext().getPackageManager().queryIntentActivities(intent, 0);

			if (apps.size() > 0) {
				ResolveInfo info = apps.get(0);

				lastUsedTitle.setVisibility(View.VISIBLE);
				lastUsedTitle.setText(info.loadLabel(anchor.getContext().getPackageManager()));

				lastUsedIcon.setImageDrawable(info.loadIcon(anchor.getContext().getPackageManager()));
				lastUsedIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Added after the built-in rows, so it sits between them and the system apps.
	 */
	private void addSpacerAsHeader() {
		View spacerView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.list_spacer, null);
		if (listViewShareProviders instanceof ListView) {
			((ListView) listViewShareProviders).addHeaderView(spacerView);
		}
	}

	/**
	 * Returns true only when a row was actually added to a ListView; the row is skipped when its
	 * title equals ignoreProvider, ignoring case.
	 */
	private boolean addShare(SocialNetwork socialNetwork, int iconId, int titleId, String ignoreProvider) {
		boolean added = false;

		String shareTitle = anchor.getContext().getResources().getString(titleId);

		if ((ignoreProvider == null) || (shareTitle.compareToIgnoreCase(ignoreProvider) != 0)) {
			View fbView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.share_list_item, null);

			TextView ShareTitle = (TextView) fbView.findViewById(R.id.title);
			ShareTitle.setText(shareTitle);
			ImageView icon = (ImageView) fbView.findViewById(R.id.shareIcon);
			icon.setBackgroundResource(iconId);

			fbView.setTag(socialNetwork);

			if (listViewShareProviders instanceof ListView) {
				((ListView) listViewShareProviders).addHeaderView(fbView);
				added = true;
			}
		}

		return added;
	}

	private boolean addNBCShares() {
		boolean added = false;

		if (NBCApplication.getInstance().getAppVals().useNBCShares()) {

			addShare(SocialNetwork.FACEBOOK, R.drawable.icon_fb_large, R.string.facebook, lastShareProvider);

			addShare(SocialNetwork.TWITTER, R.drawable.icon_tw_large, R.string.twitter, lastShareProvider);

			added = addShare(SocialNetwork.PINTEREST, R.drawable.icon_pin_large, R.string.pinterest, lastShareProvider);

		}

		addSpacerAsHeader();
		return added;
	}

	private List<ResolveInfo> addSystemShares() {
		// Apps that accept the current, unshortened share intent.
		List<ResolveInfo> apps = anchor.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);

		removeLastShareFromList(apps);

		listViewShareProviders.setAdapter(new SystemShareAdapter(anchor.getContext(), apps));
		return apps;

	}

	/**
	 * Removes only the first app whose package name occurs in the saved provider string, because
	 * that app is already shown in the last-used row.
	 */
	private void removeLastShareFromList(List<ResolveInfo> apps) {
		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo info = apps.get(i);
			String packageName = info.activityInfo.packageName;

			if (lastShareProvider.contains(packageName)) {
				apps.remove(i);
				break;
			}
		}
	}

	/**
	 * i-- keeps the index on the element that shifts into the removed slot, so adjacent matches
	 * are not skipped. If several packages match the same prefix, the last one kept in the field
	 * wins.
	 */
	private void removeNBCSharesFromList(List<ResolveInfo> apps) {
		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo info = apps.get(i);
			String pack = info.activityInfo.packageName;

			if (pack.startsWith("com.facebook.katana")) {
				apps.remove(i);
				i--;
				facebookInfo = info;
			} else if (pack.startsWith("com.twitter")) {
				apps.remove(i);
				i--;
				twitterInfo = info;
			} else if (pack.startsWith("com.pinterest")) {
				apps.remove(i);
				i--;
				pinterestInfo = info;
			}
		}
	}

	/**
	 * Positions index directly into appList; the ListView itself accounts for header rows.
	 */
	private class SystemShareAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<ResolveInfo> appList;

		public SystemShareAdapter(Context cont, List<ResolveInfo> apps) {
			inflater = LayoutInflater.from(cont);
			this.appList = apps;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Inflates a row only when there is no recycled view; otherwise it reuses the holder
			// stored in the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.share_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (NBCTextView) convertView.findViewById(R.id.title);
				viewHolder.shareIcon = (ImageView) convertView.findViewById(R.id.shareIcon);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ResolveInfo info = appList.get(position);
			viewHolder.shareIcon.setImageDrawable(info.loadIcon(anchor.getContext().getPackageManager()));
			viewHolder.title.setText(info.loadLabel(anchor.getContext().getPackageManager()));

			return convertView;
		}

		public final int getCount() {
			return appList.size();
		}

		public final Object getItem(int position) {
			return appList.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

	}

	private class ViewHolder {
		NBCTextView title;
		ImageView shareIcon;
	}

}
