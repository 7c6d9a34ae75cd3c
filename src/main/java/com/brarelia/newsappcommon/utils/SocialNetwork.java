package com.brarelia.newsappcommon.utils;

/**
 * The different social networks offered for sharing.
 *
 */
public enum SocialNetwork {
    /**
     * Sharing targets; the order sets each value's ordinal.
     */
    PINTEREST,
    FACEBOOK,
    TWITTER;
}
