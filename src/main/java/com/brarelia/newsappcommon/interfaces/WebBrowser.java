/*
 * Declares an empty interface that has no methods to implement.
 */
package com.brarelia.newsappcommon.interfaces;

public interface WebBrowser {
}
