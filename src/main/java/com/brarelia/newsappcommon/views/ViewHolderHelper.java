/*
 * Callback contract for running cleanUp on a given View.
 */
package com.brarelia.newsappcommon.views;

import android.view.View;

public interface ViewHolderHelper {
    public void cleanUp(View data);
}
