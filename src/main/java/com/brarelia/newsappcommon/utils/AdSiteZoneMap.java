/*
 * Maps keys to string arrays case-insensitively by lowercasing each key with Locale.US before
 * storing or finding it, so "Sports" and "sports" share one entry; a null key throws.
 */
package com.brarelia.newsappcommon.utils;

import java.util.HashMap;
import java.util.Locale;

public class AdSiteZoneMap extends HashMap<String,String[]>{
    
    private static final long serialVersionUID = -6324562661801904323L;

    @Override
    public String[] put( String key, String[] value ){
        return super.put(key.toLowerCase(Locale.US), value);
    }
    
    /**
     * These take String, not Object, so they overload HashMap's methods; only String-typed calls
     * get lowercased.
     */
    public String[] get( String key ){
        return super.get(key.toLowerCase(Locale.US));
    }
    
    public boolean containsKey( String key ){
        return super.containsKey(key.toLowerCase(Locale.US));
    }

}
