/*
 * Unchecked exception that stumplate throws for a placeholder with no value.
 */
package com.brarelia.newsappcommon.utils

class MissingDataException(msg: String) : RuntimeException(msg)
