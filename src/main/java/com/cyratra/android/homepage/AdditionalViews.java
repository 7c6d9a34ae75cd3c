/*
 * Empty class with no members, state or behavior.
 */
package com.cyratra.android.homepage;

public class AdditionalViews {
}
