/*
 * Declares the app's own FeedsService type, inheriting all behaviour unchanged; NewsAppVals
 * returns this class.
 */
package com.renravel.msnbc.utils;

import com.brarelia.newsappcommon.model.sync.FeedsService;

public class NewsFeedsService extends FeedsService {
}
