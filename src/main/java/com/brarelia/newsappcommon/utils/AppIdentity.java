/*
 * Declares an empty public class that has no fields or methods.
 */
package com.brarelia.newsappcommon.utils;

public class AppIdentity {
}
