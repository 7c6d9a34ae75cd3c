/*
 * Builds styled text and image views for a recommendation item, each constructed with the item's
 * publisher name. Titles are bold sans-serif, size 16 and black; branding and descriptions are
 * bold sans-serif, size 11 and grey (RGB 0x99 in each channel). The text comes directly from the
 * TBLItemModel getters, so it reflects whatever the model holds after deserialization.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 Build TBL UIs
 */
public class TBLUiBuilder {


    public TBLUiBuilder() {
    }

    /**
     * Uses itemModel.getName() as the text; for an item whose "name" was stripped from its extra
     * data, this still reads the model's own field.
     */
    public static TBLTextView createTitleView(final Context context, final TBLItemModel itemModel) {
        String title = itemModel.getName();

        TBLTextView titleTv = new TBLTextView(context, itemModel.getPublisherName());
        titleTv.setText(title);
        titleTv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        titleTv.setTextSize(16);
        titleTv.setTextColor(Color.BLACK);

        return titleTv;
    }

    public static TBLTextView createBrandingView(final Context context, final TBLItemModel itemModel) {
        String branding = itemModel.getBranding();

        TBLTextView brandingTv = new TBLTextView(context, itemModel.getPublisherName());
        brandingTv.setText(branding);
        brandingTv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        brandingTv.setTextSize(11);
        // Branding and description share the same size and grey colour, so they look the same and
        // differ only in text.
        brandingTv.setTextColor(Color.rgb(0x99, 0x99, 0x99));

        return brandingTv;
    }

    public static TBLTextView createDescriptionView(final Context context, final TBLItemModel itemModel) {
        String description = itemModel.getDescription();

        TBLTextView descriptionTv = new TBLTextView(context, itemModel.getPublisherName());
        descriptionTv.setText(description);
        descriptionTv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        descriptionTv.setTextSize(11);
        descriptionTv.setTextColor(Color.rgb(0x99, 0x99, 0x99));

        return descriptionTv;
    }

    /**
     * Returns a view that has no image set; loading the thumbnail is left to the caller.
     */
    public static TBLImageView createImageView(final Context context, final TBLItemModel itemModel) {
        return new TBLImageView(context, itemModel.getPublisherName());
    }
}
