/*
 * Keeps a static grid of NBCWebView slots, 3 columns by 4 rows, so callers reuse a fixed number of
 * web views; coordinates wrap with modulo. The grid is filled with null slots lazily on the first
 * request. createNewInstance tears down whatever sits in a slot and builds a fresh view, while
 * addRecycledInstance reuses the slot's view (creating it only if empty) and moves it into the
 * target group. onPause, onResume, applyWebViewTextSizeFactor and onDestroy walk every non-null
 * slot, and onDestroy empties the grid so the next request rebuilds it.
 */
package com.brarelia.newsappcommon.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;

import java.util.ArrayList;

public final class WebViewFactory {

	/**
	 * Outer list is indexed by x % maxX and inner lists by y % maxY; a slot stays null until
	 * createNewWebView fills it.
	 */
	private static ArrayList<ArrayList<NBCWebView>> webViews = new ArrayList<ArrayList<NBCWebView>>();

	//This handles 3 columns and 4 rows
	private static int maxX = 3;
	/**
	 * Coordinates wrap, so x=4, y=5 map to slot (1, 1) and no more than 12 views ever exist.
	 */
	private static int maxY = 4;

	/**
	 * Returns the slot's current view without creating or attaching one, so the result is null if
	 * the slot was never filled.
	 */
	public synchronized static NBCWebView getRecycledInstance(final int x, final int y) {

		if (webViews.isEmpty()) {
			setup();
		}

		return webViews.get(x % maxX).get(y % maxY);
	}

	public synchronized static NBCWebView createNewInstance(final ViewGroup attachTo, final int x, final int y, final RelativeLayout.LayoutParams layoutParams) {

		if (webViews.isEmpty()) {
			setup();
		}

		NBCWebView webView = webViews.get(x % maxX).get(y % maxY);

		Context context = attachTo.getContext();

		// The old view is paused, detached and possibly destroyed before createNewWebView
		// overwrites its slot.
		deleteWebView(webView);

		webView = createNewWebView(context, x, y);
		webView.setViewContext(context);
		webView.setLayoutParams(layoutParams);
		webView.setTag(NBCWebView.class.getName());

		attachTo.addView(webView);

		return webView;
	}


	public synchronized static NBCWebView addRecycledInstance(final ViewGroup attachTo, final int x, final int y, final RelativeLayout.LayoutParams layoutParams) {

		if (webViews.isEmpty()) {
			setup();
		}

		NBCWebView webView = webViews.get(x % maxX).get(y % maxY);
		Context context = attachTo.getContext();

		if (webView == null){
			webView = createNewWebView(context, x, y);
		}

		// Removes the view already in attachTo that carries the shared R.id.webView id, so the
		// target never gets a second web view.
		removeWebView(attachTo);

		// A View can have only one parent, and addView throws IllegalStateException if the
		// recycled view is still attached elsewhere.
		removeFromParent(webView);

		webView.setViewContext(context);
		webView.setLayoutParams(layoutParams);
		webView.setTag(NBCWebView.class.getName());

		attachTo.addView(webView);

		return webView;
	}

	private static NBCWebView createNewWebView(final Context context, final int x, final int y) {
		NBCWebView webView = new NBCWebView(context);
		// Every created view shares this id, which is what removeWebView searches for.
		webView.setId(R.id.webView);
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);

		webViews.get(x % maxX).set(y % maxY, webView);
		return webView;
	}

	private static void setup() {

		for (int i = 0; i < maxX; i++) {

			// Each inner list gets maxY null entries so createNewWebView can call set() by index;
			// set() on a missing index would throw.
			ArrayList<NBCWebView> webViewRowHolders = new ArrayList<NBCWebView>(maxX);

			for (int k = 0; k < maxY; k++) {
				webViewRowHolders.add(null);
			}

			webViews.add(webViewRowHolders);
		}
	}

	/**
	 * After this the grid is empty, so the next get or add call runs setup() again.
	 */
	public static void onDestroy() {
		for (ArrayList<NBCWebView> webViewRowHolders : webViews) {

			for (NBCWebView webview : webViewRowHolders) {
				deleteWebView(webview);
			}

			webViewRowHolders.clear();
		}

		webViews.clear();
	}

	/**
	 * Detaches the context, JS interface, load listener and parent before the optional destroy, so
	 * nothing holds on to the view.
	 */
	private static void deleteWebView(final NBCWebView webview) {
		if (webview != null) {
			webview.clearView();
			webview.doOnPause();
			webview.clearViewContext();
			webview.removeJSInterface();
			webview.getNBCWebViewClient().registerNBCWebViewLoadListener(null);
			removeFromParent(webview);

			//WebViews are not destroyed on devices with the euclid feature
			if (!NBCApplication.getInstance().getPackageManager().hasSystemFeature("com.amazon.software.euclid")) {
				webview.destroy();
			}
		}
	}

	public static void onResume() {

		for (ArrayList<NBCWebView> webViewRowHolders : webViews) {
			for (NBCWebView webview : webViewRowHolders) {
				if (webview != null) {
					webview.doOnResume();
				}
			}
		}
	}

	public static void onPause() {
		for (ArrayList<NBCWebView> webViewRowHolders : webViews) {
			for (NBCWebView webview : webViewRowHolders) {
				if (webview != null) {
					webview.doOnPause();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public static void applyWebViewTextSizeFactor(final int factor) {
		for (ArrayList<NBCWebView> webViewRowHolders : webViews) {
			for (NBCWebView webview : webViewRowHolders) {
				if (webview != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						if (webview.getSettings().getTextZoom() != factor) {
							webview.getSettings().setTextZoom(factor);
						}
					}
				}
			}
		}
	}

	private static void removeFromParent(final NBCWebView webView) {
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
	}

	private static void removeWebView(final ViewGroup viewGroup) {
		if (viewGroup != null) {
			// Uses the shared id to find whichever web view currently sits in the group.
			viewGroup.removeView(viewGroup.findViewById(R.id.webView));
		}
	}

}
