/*
 * Wires a row of share buttons and a favourite checkbox to one news item swatch. init looks up the
 * share targets installed on the device. It binds each social button to a matching native app when
 * one is found and to a web share otherwise, and also binds the email and share-all buttons.
 * setupFavourite syncs the checkbox with the stored favourites. Each share click starts an
 * AsyncTask that loads the cached full item and a shortened URL off the main thread, then opens
 * the share screen if the context is still usable; updateShare swaps the swatch and rebinds only
 * the favourite.
 */
package com.brarelia.newsappcommon.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.ShareUtils;
import com.brarelia.newsappcommon.utils.SocialNetwork;

import java.util.List;

public class ShareView {

	private ViewGroup buttons;
	private Context context;
	private NewsItemSwatch shareSwatch;

	public ShareView(ViewGroup buttonsLinearLayout, NewsItemSwatch newsItemSwatch) {
		buttons = buttonsLinearLayout;
		context = buttonsLinearLayout.getContext();
		shareSwatch = newsItemSwatch;
		init();
	}

	private void init() {

		// Only the package names of the returned targets are used below. A null result skips
		// matching, so each social button that was found falls back to a web share.
		List<ResolveInfo> shareOptions = ShareUtils.getShareOptions(context, "placeholder for link", null);

		setupFavourite();

		ImageView pinterest = null;
		ImageView facebook  = null;
		ImageView twitter   = null;
		ImageView email     = null;

		boolean hasPinterest = false;
		boolean hasFacebook  = false;
		boolean hasTwitter	 = false;

		// If a button's id field is absent from the resource class at runtime, the lookup throws
		// NoSuchFieldError. The error is swallowed, so that button and each one after it in this
		// block stay null and get no handler.
		try {
			pinterest  = (ImageView) buttons.findViewById(R.id.btn_pinterest);
			facebook  = (ImageView) buttons.findViewById(R.id.btn_facebook);
			twitter  = (ImageView) buttons.findViewById(R.id.btn_twitter);
			email      = (ImageView) buttons.findViewById(R.id.btn_email);
		}
		catch (NoSuchFieldError e) {
		}

		ImageView shareAll = (ImageView) buttons.findViewById(R.id.btn_share_all);

		if (shareOptions != null) {
			// The else-if chain matches each target to at most one button. When several targets
			// share a prefix, the last one's listener replaces the earlier ones.
			for (int i = 0; i < shareOptions.size(); i++) {

				final ResolveInfo option = shareOptions.get(i);
				final String pack = option.activityInfo.packageName;

				if ((pinterest != null) && pack.startsWith("com.pinterest")) {
					pinterest.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initShareActivity(context, option);
						}
					});
					hasPinterest = true;
				}
				else if ((facebook != null) &&  pack.startsWith("com.facebook.katana")) {
					facebook.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initShareActivity(context, option);
						}
					});
					hasFacebook = true;
				}
				else if ((twitter != null) &&  pack.startsWith("com.twitter")) {
					twitter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initShareActivity(context, option);
						}
					});
					hasTwitter = true;
				}
			}
		}

		if (email != null) {
			email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initEmailShareChooser(context);
				}
			});
		}

		if (shareAll != null) {
			shareAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initShareChooser(context);
				}
			});
		}

		// Buttons whose app was not among the targets get a web share fallback instead. This runs
		// after the loop, so it never overrides a native binding.
		if ((pinterest != null) && !hasPinterest) {
			pinterest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initWebShare(context, SocialNetwork.PINTEREST);
				}
			});
		}

		if (!hasFacebook && (facebook != null)) {
			facebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initWebShare(context, SocialNetwork.FACEBOOK);
				}
			});
		}

		if (!hasTwitter && (twitter != null)) {
			twitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initWebShare(context, SocialNetwork.TWITTER);
				}
			});
		}

	}

	/**
	 * shareBody starts as the swatch URL, read on the calling thread when the click creates the
	 * task. doInBackground looks up the cached full item and replaces shareBody with the shortened
	 * URL, and onPostExecute hands both over on the main thread. With a null swatch the item is
	 * null and the URL stays unshortened.
	 */
	protected void initWebShare(final Context context, final SocialNetwork network) {
		new AsyncTask<NewsItemSwatch, Void, NewsItem>() {

			String shareBody = shareSwatch.getUrl();

			@Override
			protected NewsItem doInBackground(NewsItemSwatch... params) {
				NewsItemSwatch swatch = params[0];
				NewsItem newsItemCached = null;
				Model model = new Model();
				if (swatch != null) {
					newsItemCached = model.getNewsItemCached(swatch.id);
					shareBody = ShareUtils.retreiveShortenedUrl(shareBody);
				}
				return newsItemCached;
			}

			protected void onPostExecute(com.brarelia.newsappcommon.model.data.NewsItem result) {
				super.onPostExecute(result);
				// The task may finish after the screen has closed, so the launch is skipped when
				// the context is null or its activity is finishing.
				if (isValid(context) && shareSwatch != null)
					ActivityStarter.startWebShareActivity(context, network, result, shareSwatch.title, shareBody);
			}

		}.execute(shareSwatch);
	}

	/**
	 * Same background flow as initWebShare, but the share goes straight to the app activity named
	 * by the resolved option's package and class name.
	 */
	protected void initShareActivity(final Context context, final ResolveInfo option) {
		new AsyncTask<NewsItemSwatch, Void, NewsItem>() {

			String shareBody = shareSwatch.getUrl();

			@Override
			protected NewsItem doInBackground(NewsItemSwatch... params) {
				NewsItemSwatch swatch = params[0];
				NewsItem newsItemCached = null;
				Model model = new Model();
				if (swatch != null) {
					newsItemCached = model.getNewsItemCached(swatch.id);
					shareBody = ShareUtils.retreiveShortenedUrl(shareBody);
				}
				return newsItemCached;
			}

			protected void onPostExecute(com.brarelia.newsappcommon.model.data.NewsItem result) {
				super.onPostExecute(result);
				if (isValid(context) && shareSwatch != null)
					ActivityStarter.startShareActivity(context, shareSwatch.title, result, shareBody, option.activityInfo.packageName, option.activityInfo.name);
			}

		}.execute(shareSwatch);
	}

	/**
	 * The task passes the swatch through unchanged, so the popup is built in onPostExecute on the
	 * main thread, anchored to the root view and centred over the button row.
	 */
	protected void initShareChooser(final Context context) {
		new AsyncTask<NewsItemSwatch, Void, NewsItemSwatch>() {

			@Override
			protected NewsItemSwatch doInBackground(NewsItemSwatch... params) {
				NewsItemSwatch swatch = params[0];

				return swatch;
			}

			protected void onPostExecute(com.brarelia.newsappcommon.model.data.NewsItemSwatch result) {
				super.onPostExecute(result);
				if (isValid(context)) {
					SharePopup sharePopup = new SharePopup(buttons.getRootView(), result);
					sharePopup.onCreate();
					sharePopup.showAtLocation(buttons, Gravity.CENTER, 0, 0);
				}
			}

		}.execute(shareSwatch);
	}

	/**
	 * Same background flow as initWebShare, with the title, shortened URL and cached item handed
	 * to the email sharing chooser.
	 */
	protected void initEmailShareChooser(final Context context) {
		new AsyncTask<NewsItemSwatch, Void, com.brarelia.newsappcommon.model.data.NewsItem>() {

			String shareBody = shareSwatch.getUrl();

			@Override
			protected com.brarelia.newsappcommon.model.data.NewsItem doInBackground(NewsItemSwatch... params) {
				NewsItemSwatch swatch = params[0];
				NewsItem newsItemCached = null;
				Model model = new Model();
				if (swatch != null) {
					newsItemCached = model.getNewsItemCached(swatch.id);
					shareBody = ShareUtils.retreiveShortenedUrl(shareBody);
				}
				return newsItemCached;
			}

			protected void onPostExecute(com.brarelia.newsappcommon.model.data.NewsItem result) {
				super.onPostExecute(result);
				if (isValid(context) && shareSwatch != null)
					ActivityStarter.startEmailSharingChooser(context, shareSwatch.title, shareBody, result);
			}

		}.execute(shareSwatch);
	}

	private void setupFavourite() {

		final Model model = new Model();
		CheckBox fave = (CheckBox) buttons.findViewById(R.id.favourite);

		TextView faveLabel = null;

		try {
			faveLabel = (TextView) buttons.findViewById(R.id.favouriteLabel);
		}
		catch (NoSuchFieldError e) {
		}

		final TextView finalFaveLabel = faveLabel;
		if (fave != null) {

			// The listener is detached before setChecked so that restoring the stored state
			// neither adds nor removes a favourite nor shows the toast. Without this, each
			// updateShare call would change storage.
			fave.setOnCheckedChangeListener(null);
			fave.setChecked(model.getFavourites().isFavourite(shareSwatch.id));
			if (finalFaveLabel != null)
				finalFaveLabel.setText(fave.isChecked() ? R.string.remove_button : R.string.save_button);
			// The id is kept on the tag, and the listener reads it from the button when toggled.
			// The cast back to Integer there relies on this.
			fave.setTag(shareSwatch.id);

			fave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						model.getFavourites().addFavorite((Integer) buttonView.getTag());
						if (finalFaveLabel != null)
							finalFaveLabel.setText(R.string.remove_button);
					}
					else {
						model.getFavourites().removeFavorite((Integer) buttonView.getTag());
						if (finalFaveLabel != null)
							finalFaveLabel.setText(R.string.save_button);
					}

					// Shown after each user toggle, at the top centre of the button row.
					ShareUtils.showSavedToast(isChecked, buttons, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

				}
			});
		}
	}

	/**
	 * Returns false for a null context or a finishing Activity. Any other context, including one
	 * that is not an Activity, counts as valid.
	 */
	private boolean isValid(Context context) {
		boolean valid = true;
		if (context == null) {
			valid = false;
		}
		else if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Share listeners from init need no rebinding, because each click builds its task from the
	 * shareSwatch field at that moment.
	 */
	public void updateShare(NewsItemSwatch newsItemSwatch) {
		shareSwatch = newsItemSwatch;
		setupFavourite();
	}

}
