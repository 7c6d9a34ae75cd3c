/*
 * Article kinds matched case-sensitively by name from "articleType"; unknown is the fallback.
 */
package com.brarelia.newsappcommon.model.data;

public enum NewsItemArticleType {
    Spread,
    Post,
    ExternalLink,
    unknown
}
