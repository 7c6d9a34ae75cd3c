/*
 * Lets a view report and change its default text size as a float.
 */
package com.brarelia.newsappcommon.interfaces;

public interface TextSizeable {
	
	public float getDefaultTextSize();
	public void setDefaultTextSize(float size);

}
