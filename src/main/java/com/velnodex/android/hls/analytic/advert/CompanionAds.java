package com.velnodex.android.hls.analytic.advert;

import java.util.Collections;
import java.util.List;

/**
 *
 * Companion Ads node, containing one or more companions.
 *
 */
public class CompanionAds
{
	private final String mRequired;
    private final List<CompanionCreative> mCompanions;

    /**
     * Default constructor
     *
     */
    CompanionAds()
    {
        this.mRequired = null;
        // The package-private default constructor is the one Advert uses in place of a null
        // CompanionAds.
        this.mCompanions = Collections.<CompanionCreative>emptyList();
    }

    /**
     * Constructor, initialises immutable members
     *
     * @param requirement
     * @param ads
     */
    public CompanionAds(String requirement, List<CompanionCreative> ads)
    {
        this.mRequired = requirement;

        // Never hold a null list, so nothing blows up if 'null' is passed in.
        this.mCompanions = (ads == null) ? Collections.<CompanionCreative>emptyList() : Collections.unmodifiableList(ads);
    }
    
    /**
     * Return list of companions
     *
     */
    List<CompanionCreative> getCompanionCreatives()
    {
        return Collections.unmodifiableList(mCompanions);
    }

    @Override
    public String toString()
    {
        String output = "";

        // Prints nothing when there are no companions.
        if (!this.mCompanions.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            sb.append("\n*Companion Ads, required:").append(this.mRequired);

            sb.append("\n**Companion Creatives:");

            for (CompanionCreative companion : this.mCompanions)
                sb.append(companion.toString());

            output = sb.toString();
        }
        
        return output;
    }
}
