/*
 * Small static helpers for String-keyed metadata maps: merging two maps with precedence, building
 * one from alternating key/value arguments, and reading an entry back as a string.
 */
package com.conviva.sdk;

import java.util.HashMap;
import java.util.Map;

final class ConvivaUtils {

	private ConvivaUtils() {}
	
    /**
     * Merges two sets, with local metadata overriding global
     * Returns null if both local metadata and global metadata are null
     */
    public static Map<String, Object> merge(Map<String, Object> global, Map<String, Object> local) {
        if (global == null && local == null) {
            return null;
        }

        // A new map is always returned when either input is non-null, so neither input is changed;
        // local is copied last, so global {a=1,b=2} with local {b=3} gives {a=1,b=3}.
        Map<String, Object> merged = new HashMap<String, Object>();
        if (global != null) {
            merged.putAll(global);
        }
        
        if (local != null) {
            merged.putAll(local);
        }
        
        return merged;
    }

    /**
     * Builds a Map from a key/value tuple set; ignores when missing.  Does not
     * perform other checks
     **/
    static Map<String, Object> makeInfo(Object... keyValueList) {
        int len = keyValueList.length;
        if (len < 2) {
        	return null;
        }

        Map<String, Object> info = new HashMap<String, Object>(len/2);
        // Stopping at len-1 drops a trailing unpaired item: with five arguments, pairs (0,1) and
        // (2,3) are read and index 4 is ignored; a repeated key keeps its last value.
        for (int i = 0; i < len-1; i+=2) {
            Object k = keyValueList[i];
            Object v = keyValueList[i+1];
            // skip 'invalid' pairs
            if (k == null || v == null) {
            	continue;
            }
            
            info.put(k.toString(), v);
        }

        return info;
    }

    static String getStringValue(Map<String, Object> info, String key) {
        if (info == null || info.isEmpty() || !info.containsKey(key)) {
            return null;
        }

        Object value = info.get(key);
        if (value == null) {
        	return null;
        } else {
        	return value.toString();
        }
    }
    
}
