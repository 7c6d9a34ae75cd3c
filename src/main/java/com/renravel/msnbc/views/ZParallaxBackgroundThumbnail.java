/*
 * Declares an empty public class with no fields or methods.
 */
package com.renravel.msnbc.views;

public class ZParallaxBackgroundThumbnail {
}
