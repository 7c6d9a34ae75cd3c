/*
 * Resolves resource ids by name at runtime against the application's package, returning 0 when a
 * name is not found. The resources and package name are read when the class loads, so the
 * application instance must exist before first use.
 */
package com.brarelia.newsappcommon.utils;

import android.content.res.Resources;

import com.brarelia.newsappcommon.application.NBCApplication;

public class NBCResourceUtils {

    private static Resources resources = NBCApplication.getInstance().getResources();
    private static String packageName = NBCApplication.getInstance().getPackageName();
    private final static String DEPTH_RESOURCE_SUFFIX = "_depth";
    
    public static boolean idExists(String viewIdName) {
        return resources.getIdentifier(viewIdName, "id", packageName) != 0;
    }
    
    /**
     * Tries the name as given, then the name with every "_depth" removed, so "tile_depth" falls
     * back to "tile"; returns 0 if neither exists.
     */
    public static int getLayoutResId(String layoutName) {
        int res = resources.getIdentifier(layoutName, "layout", packageName);
        
        // Fall back to non depth layouts if they exist
        if (res == 0) {
            res = resources.getIdentifier(layoutName.replace(DEPTH_RESOURCE_SUFFIX, ""), "layout", packageName);
        }
        
        return res;

    }
    
    public static int getResId(String viewIdName) {
        return resources.getIdentifier(viewIdName, "id", packageName);
    }
}
