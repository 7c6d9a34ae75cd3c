/*
 * Item kinds that the feed's "type" strings map to after lowercasing, with hyphens becoming
 * underscores.
 */
package com.brarelia.newsappcommon.model.data;

public enum NewsItemType {
    video,
    image,
    entry,
    recipe,
    slideshow,
    playlist,
    section,
    chute_gallery,
    newsvine_poll,
    chute_uploader,
    unknown;

    /**
     * Maps an ordinal back to a constant, so 0 gives video; numbers outside the range give
     * section, not unknown.
     */
    public static NewsItemType valueOf(int type) {
        for (NewsItemType e : NewsItemType.values()) {
            if (e.ordinal() == type) {
                return e;
            }
        }
        return section;
    }
}
