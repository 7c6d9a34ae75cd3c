/*
 * Declares one callback, fired when favorites are checked in a section.
 */
package com.brarelia.newsappcommon.listeners;

public interface CategorySelectorSectionListener {
	public void onFavoritesChecked();
}
