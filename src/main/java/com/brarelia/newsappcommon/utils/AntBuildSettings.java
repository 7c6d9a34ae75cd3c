/*
 * Compile-time boolean build switches, both set to false.
 */
package com.brarelia.newsappcommon.utils;

public class AntBuildSettings {
 
	public static final boolean IS_BUILD_WITH_HOCKEYAPP = false;
	public static final boolean IS_BUILD_FOR_AMAZON = false;
}
