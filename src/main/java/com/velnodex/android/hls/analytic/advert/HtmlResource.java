package com.velnodex.android.hls.analytic.advert;

import com.velnodex.util.event.EventListener;

/**
 *
 * HTML resource.
 *
 */
public class HtmlResource extends Resource
{
	private final boolean mEncoded; 

	private final String mStringData;
	
	/**
	 * Construct according to supplied parameters
	 * 
	 * @param data
	 * @param encoded
	 */
	public HtmlResource(String data, boolean encoded)
	{
		// The value false passed to the superclass constructor is kept as it stands.
		super(false);

		this.mStringData = data;
		this.mEncoded = encoded; 
	}

    /**
     * Method is not implemented (not required)
     *
     */
    @Override
    public void fetchResource(EventListener listener)
    {
    }

    /**
     * Method is not implemented (should not be called)
     *
     */
    @Override
    public byte[] getByteData()
    {
    	// Always null, because the markup is held as a string and not as bytes.
    	return null;
    }

	/**
	 * Return the encoded status flag
	 * 
	 * @return
	 */
	public boolean isEncoded()
    {
        return mEncoded;
    }

    /**
     * Method is not implemented (not required)
     *
     */
	@Override
	public String getUrl()
	{
		// Always null, because HTML content has no url.
		return null;
	}
}
