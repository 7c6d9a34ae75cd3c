package com.renravel.zbi.webplayer.interfaces;

import android.content.Intent;

/**
 * Maps a URI scheme to an Android Intent; callers check matchesScheme before asking for the
 * Intent.
 */
public interface Route {
    
    /**
     * checks against a class defined scheme to see if it matches the
     *  passed in scheme
     * 
     * @param scheme a String representing the scheme to check
     * 
     * @return a boolean value for matching or not matching
     */
    boolean matchesScheme(String scheme);
    
    /**
     * gets an intent that corresponds to the uri that is specified by 
     *  the class that implements this interface
     * 
     * @param uri representing the scheme path
     * 
     * @return an Intent that maps to the uri specifications
     */
    Intent getIntent(String uri);
}
