/*
 * Receives an initialization data string.
 */
package com.cyratra.android.tblweb;

public interface TBLWebInitDataObserver {
    void onData(String initData);
}
