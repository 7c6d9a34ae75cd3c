/*
 * Callback contract for code that resizes a given view.
 */
package com.brarelia.newsappcommon.utils;

import android.view.View;

public interface ViewSizer {
	void resize(View v);
}
