/*
 * Holds one wrapper entry (identifier, creative identifier, ad system) and links to a child entry
 * set through setChild, so nested wrappers form a singly linked chain; toString walks that chain
 * by recursing into each child and prints one entry per line, stopping at the first entry with no
 * child.
 */
package com.velnodex.android.hls.analytic.advert;

/**
 *
 * VAST advert wrapper, stores a single wrapping entry
 *
 */
public class AdvertWrapper
{
	private String mIdentifier;
	private String mCreativeIdentifier;
	private String mAdSystem;

	private AdvertWrapper mChild;
    
    public AdvertWrapper(String identifier, String creativeIdentifier, String adSystem)
	{
		mIdentifier = identifier;
		mCreativeIdentifier = creativeIdentifier;
        mAdSystem = adSystem;
	}

	/**
	 * Set child wrapper reference
	 * 
	 * @param child
	 */
	public void setChild(AdvertWrapper child)
	{
		mChild = child;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(" - Id: ").append(mIdentifier);
		sb.append(" CreativeId: ").append(mCreativeIdentifier);
		sb.append(" AdSystem: ").append(mAdSystem);
		
		if (null != mChild)
		{
			sb.append("\n").append(mChild.toString());
		}
		
		return sb.toString();
	}
}
