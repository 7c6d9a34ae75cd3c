/*
 * Lets a view type perform its own click handling.
 */
package com.cyratra.android.tblnative;

interface TBLView {
    void handleClick();
}
