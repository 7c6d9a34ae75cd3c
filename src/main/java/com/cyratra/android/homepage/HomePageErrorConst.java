/*
 * String error identifiers for home page failures, each equal to its own name. One covers a failed
 * recommendation fetch, and three cover swaps that failed for missing data, a missing start
 * position or a missing recommendation.
 */
package com.cyratra.android.homepage;

public class HomePageErrorConst {

    public  static final String FAILED_TO_RETRIEVE_RECOMMENDATION  = "FAILED_TO_RETRIEVE_RECOMMENDATION";
    public  static final String SWAP_FAILED_DUE_TO_MISSING_DATA = "SWAP_FAILED_DUE_TO_MISSING_DATA";
    public  static final String SWAP_FAILED_DUE_TO_MISSING_START_POSITION_ON_UNIT = "SWAP_FAILED_DUE_TO_MISSING_START_POSITION_ON_UNIT";
    public  static final String SWAP_FAILED_DUE_TO_MISSING_RECOMMENDATION = "SWAP_FAILED_DUE_TO_MISSING_RECOMMENDATION";

}
