/*
 * Receives menu actions: a section checked, the favorites, saved or history entry clicked, or a
 * section clicked with its topic and position.
 */
package com.brarelia.newsappcommon.listeners;

import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

public interface MenuSelectionListener {
	public void onMenuSectionChecked();
	public void onMenuFavoritesClicked();
	public void onMenuSavedClicked();
	public void onMenuHistoryClicked();
	public void onMenuSectionClicked(NewsItemSwatch topic, int position);
}
