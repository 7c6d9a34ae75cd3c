/*
 * Carries the metadata of one feed: titles, url, ordering, priority, grouping and ad settings. The
 * full constructor fills everything except etag, updated and adInfo, while the url-only
 * constructor leaves every other field null or zero. replaceWith merges a newer copy into this
 * object in place, so anything holding the same instance sees the update.
 */
package com.brarelia.newsappcommon.model.data;

public class FeedMeta {

    public String playlistType, originalId, adCategory, coverTitle,
            title, etag, url, group;
    public int type, id, feedOrder, priority;
    public long updated;

    private AdInfo adInfo;

    public FeedMeta(final String title, final String coverTitle, final int id, final String url,
                    final int type, final String adCategory, final String playlistType,
                    final int feedOrder, final String originalId, final String group,
                    final int priority) {
        this.playlistType = playlistType;
        this.originalId = originalId;
        this.adCategory = adCategory;
        this.coverTitle = coverTitle;
        this.feedOrder = feedOrder;
        this.priority = priority;
        this.group = group;
        this.title = title;
        this.type = type;
        this.url = url;
        this.id = id;
    }

    public FeedMeta(String url) {
        this.url = url;
    }

    /**
     * String fields are taken only when the incoming value is non-null, so a partial meta keeps
     * the old text. The int fields and updated are always copied, so a zero in the incoming meta
     * overwrites a stored value.
     */
    public void replaceWith(FeedMeta meta) {
        if (meta.adCategory != null) {
            adCategory = meta.adCategory;
        }

        if (meta.playlistType != null) {
            playlistType = meta.playlistType;
        }

        updated = meta.updated;

        if (meta.title != null) {
            title = meta.title;
        }

        if (meta.coverTitle != null) {
            coverTitle = meta.coverTitle;
        }

        if (meta.originalId != null) {
            originalId = meta.originalId;
        }

        feedOrder = meta.feedOrder;

        if (meta.etag != null) {
            etag = meta.etag;
        }

        if (meta.url != null) {
            url = meta.url;
        }
        type = meta.type;
        id = meta.id;
        priority = meta.priority;
        if (meta.group != null) {
            group = meta.group;
        }

        // adInfo is copied without a null check, so an incoming meta without ad info clears the
        // current one.
        adInfo = meta.getAdInfo();
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(final AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
