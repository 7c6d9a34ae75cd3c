/*
 * Creates a new Thumbnail, so callers need not know the concrete class.
 */
package com.brarelia.newsappcommon.interfaces;

public interface ThumbnailFactory {

	public Thumbnail createThumbnail();
}
