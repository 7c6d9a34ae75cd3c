/*
 * Binds a RecyclerView list whose rows all use one layout and differ only by position. Row 0 shows
 * footerText in the description view, and row 1 shows headerText as a heading. Rows 2 through
 * purposes.length() + 1 show one string each from purposes, and the final row passes the logo view
 * to poweredByLogoHandler. Each branch of onBindViewHolder hides the views that do not belong to
 * its row. Styling comes from two PurposeGroup objects: illustrationData styles the description
 * and the title, and purposeGroup, when not null, styles the illustration rows through
 * applyGroupStyle.
 */
package app.ui.adapter;

import app.ui.model.FontConfig;
import app.ui.model.PurposeGroup;
import app.ui.model.TextConfig;

import app.consent.sdk.internal.util.StringUtils;
import app.consent.sdk.internal.ui.helper.TextFormatHelper;
import app.consent.sdk.internal.ui.branding.PoweredByLogoHandler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.R;

import org.json.JSONArray;

/**
 * All inputs are final fields set once in the constructor. getItemCount reads purposes.length() on
 * every call, so the row count follows the array's current length.
 */
public class IabIllustrationPurposeAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * The entry at index i is bound at adapter position i + 2, after the description and title
     * rows.
     */
    public final JSONArray purposes;
    /**
     * Color string passed to Color.parseColor for illustration and description text, for example
     * "#333333". A value it cannot parse throws inside the try block, and the row is left partly
     * bound.
     */
    public final String textColor;
    /**
     * Optional style for illustration rows. When it is null, those rows keep the layout's own
     * size, alignment and font.
     */
    public final PurposeGroup purposeGroup;
    public final OTConfiguration otConfiguration;
    public final String headerText;
    /**
     * Already a color int, so it goes to setTextColor with no parsing.
     */
    public final int headerColor;
    /**
     * Shown in the description view of row 0. When it is null or empty, that view is hidden as
     * well.
     */
    public final String footerText;
    /**
     * Styles row 0 through primaryConfig and row 1 through secondaryConfig. It is only
     * dereferenced when footerText or headerText is non-empty.
     */
    public final PurposeGroup illustrationData;
    public final PoweredByLogoHandler poweredByLogoHandler;

    public IabIllustrationPurposeAdapter(Context context, JSONArray purposes, String textColor,
                                         PurposeGroup purposeGroups, OTConfiguration otConfiguration, String headerText,
                                         int headerColor, PurposeGroup illustrationData, String footerText,
                                         PoweredByLogoHandler poweredByLogoHandler) {
        this.context = context;
        this.purposes = purposes;
        this.textColor = textColor;
        this.purposeGroup = purposeGroups;
        this.otConfiguration = otConfiguration;
        this.headerText = headerText;
        this.headerColor = headerColor;
        this.illustrationData = illustrationData;
        this.footerText = footerText;
        this.poweredByLogoHandler = poweredByLogoHandler;
    }

    /**
     * Every row gets the same layout and holder whatever the viewType, and binding decides which
     * child views show.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflaterView = LayoutInflater.from(parent.getContext());
        View viewHolder = inflaterView.inflate(R.layout.ot_iab_illustration_details_purpose_item, parent, false);
        return new IabIllustrationViewHolder(viewHolder);
    }

    // Row 0 is the description, row 1 the list title, then the illustrations, and the last row the powered-by logo.
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates IabIllustrationViewHolder.
        IabIllustrationViewHolder purposeViewHolder = (IabIllustrationViewHolder) holder;
        // With recycling off, a holder cannot carry visibility from one kind of row into another.
        // For example, the illustration branch never sets purposeItem back to VISIBLE, so a holder
        // reused from row 0 would keep it GONE.
        purposeViewHolder.setIsRecyclable(false);
        try {

            // The logo check must come first because the last position is also greater than 1.
            // With 2 illustrations the count is 5 and position 4 lands here; with an empty array,
            // position 2 lands here.
            if (position == purposes.length() + 2) {

                purposeViewHolder.purposeItem.setVisibility(View.GONE);
                purposeViewHolder.sdkListTitle.setVisibility(View.GONE);
                purposeViewHolder.description.setVisibility(View.GONE);

                poweredByLogoHandler.applyConfiguration(purposeViewHolder.poweredByLogo, this.otConfiguration);
            } else if (position > 1) {

                // Position 2 holds the first illustration, so only that row hides its divider.
                if (position == 2) {
                    purposeViewHolder.itemDivider.setVisibility(View.GONE);
                }

                purposeViewHolder.itemHeader.setVisibility(View.VISIBLE);

                // Subtracting 2 skips the description and title rows, so position 3 reads index 1.
                String purposeItem = purposes.getString(position - 2);
                new TextFormatHelper().applyText(context, purposeViewHolder.purposeItem, purposeItem);

                purposeViewHolder.purposeItem.setTextColor(Color.parseColor(textColor));

                if (purposeGroup != null) {
                    applyGroupStyle(purposeViewHolder);
                }

            } else if (position == 0) {
                purposeViewHolder.purposeItem.setVisibility(View.GONE);
                purposeViewHolder.sdkListTitle.setVisibility(View.GONE);
                purposeViewHolder.poweredByLogo.setVisibility(View.GONE);

                if (!StringUtils.isNullOrEmpty(footerText)) {
                    purposeViewHolder.description.setVisibility(View.VISIBLE);
                    new TextFormatHelper().applyText(context, purposeViewHolder.description, footerText);
                    purposeViewHolder.description.setTextColor(Color.parseColor(textColor));

                    // This line is reached only when footerText is non-empty, so illustrationData
                    // and its primaryConfig must be non-null on this path.
                    FontConfig fontConfig = illustrationData.primaryConfig.fontConfig;
                    String customFontName = fontConfig.customFontName;
                    Typeface customTypeface;
                    // A custom font wins only when its name is set, otConfiguration exists and the
                    // map returns a typeface. Otherwise the family and style fallback below runs.
                    if (!StringUtils.isNullOrEmpty(customFontName) && otConfiguration != null
                            && (customTypeface = otConfiguration.getOtTypeFaceMap(customFontName)) != null) {
                        purposeViewHolder.description.setTypeface(customTypeface);
                    } else {
                        // -1 keeps the style of the current typeface
                        int textStyle = fontConfig.textStyle;
                        if (textStyle == -1) {
                            Typeface typeface = purposeViewHolder.description.getTypeface();
                            if (typeface != null) {
                                textStyle = typeface.getStyle();
                            }
                        }
                        // A non-empty fontFamily builds a new typeface by name. Otherwise the
                        // current typeface is restyled, so style 1 (Typeface.BOLD) on a regular
                        // face gives its bold form.
                        purposeViewHolder.description.setTypeface(!StringUtils.isNullOrEmpty(fontConfig.fontFamily)
                                ? Typeface.create(fontConfig.fontFamily, textStyle)
                                : Typeface.create(purposeViewHolder.description.getTypeface(), textStyle));
                    }
                    if (!StringUtils.isNullOrEmpty(illustrationData.primaryConfig.alignment)) {
                        // The alignment string is parsed to an int and passed straight to
                        // setTextAlignment, so it has to hold one of View's TEXT_ALIGNMENT values.
                        // A non-numeric string throws NumberFormatException, which is caught
                        // below.
                        purposeViewHolder.description.setTextAlignment(Integer.parseInt(illustrationData.primaryConfig.alignment));
                    }
                    applyTextSize(illustrationData.primaryConfig, purposeViewHolder.description);
                } else {
                    purposeViewHolder.description.setVisibility(View.GONE);
                }
            } else if (position == 1) {

                purposeViewHolder.purposeItem.setVisibility(View.GONE);
                purposeViewHolder.description.setVisibility(View.GONE);
                purposeViewHolder.poweredByLogo.setVisibility(View.GONE);

                // An empty headerText hides the title, so row 1 shows no text.
                if (!StringUtils.isNullOrEmpty(headerText)) {

                    purposeViewHolder.sdkListTitle.setVisibility(View.VISIBLE);
                    purposeViewHolder.sdkListTitle.setText(headerText);
                    purposeViewHolder.sdkListTitle.setTextColor(headerColor);

                    // Marks the title as a heading for accessibility services such as screen
                    // readers.
                    ViewCompat.setAccessibilityHeading(purposeViewHolder.sdkListTitle, true);

                    // Uses the same font resolution as row 0, but reads it from secondaryConfig.
                    FontConfig fontConfig = illustrationData.secondaryConfig.fontConfig;
                    String customFontName = fontConfig.customFontName;
                    Typeface customTypeface;
                    if (!StringUtils.isNullOrEmpty(customFontName) && otConfiguration != null
                            && (customTypeface = otConfiguration.getOtTypeFaceMap(customFontName)) != null) {
                        purposeViewHolder.sdkListTitle.setTypeface(customTypeface);
                    } else {
                        // -1 keeps the style of the current typeface
                        int textStyle = fontConfig.textStyle;
                        if (textStyle == -1) {
                            Typeface typeface = purposeViewHolder.sdkListTitle.getTypeface();
                            if (typeface != null) {
                                textStyle = typeface.getStyle();
                            }
                        }
                        purposeViewHolder.sdkListTitle.setTypeface(!StringUtils.isNullOrEmpty(fontConfig.fontFamily)
                                ? Typeface.create(fontConfig.fontFamily, textStyle)
                                : Typeface.create(purposeViewHolder.sdkListTitle.getTypeface(), textStyle));
                    }
                    if (!StringUtils.isNullOrEmpty(illustrationData.secondaryConfig.alignment)) {
                        purposeViewHolder.sdkListTitle.setTextAlignment(Integer.parseInt(illustrationData.secondaryConfig.alignment));
                    }
                    applyTextSize(illustrationData.secondaryConfig, purposeViewHolder.sdkListTitle);
                } else {
                    purposeViewHolder.sdkListTitle.setVisibility(View.GONE);
                }

            }
        } catch (Exception ex) {
            // Any failure in the branches, such as a JSON index error, a bad color string or a
            // non-numeric size, is logged and not rethrown. The row keeps whatever was bound
            // before the failure.
            OTLogger.a(Log.ERROR, "OneTrust", "error while rendering purpose items in Vendor detail screen " + ex.getMessage());
        }
    }

    /**
     * Applies purposeGroup.primaryConfig to purposeItem: size and alignment first, then font. A
     * custom typeface that is found returns early, so the size and alignment steps must stay ahead
     * of it or they would be skipped. Callers check purposeGroup for null first.
     */
    public final void applyGroupStyle(IabIllustrationViewHolder purposeViewHolder) {

        TextConfig textConfig = purposeGroup.primaryConfig;
        applyTextSize(textConfig, purposeViewHolder.purposeItem);

        if (!StringUtils.isNullOrEmpty(textConfig.alignment)) {
            int alignment = Integer.parseInt(textConfig.alignment);
            purposeViewHolder.purposeItem.setTextAlignment(alignment);
        }

        FontConfig fontConfig = purposeGroup.primaryConfig.fontConfig;
        String customFontName = fontConfig.customFontName;
        if (!StringUtils.isNullOrEmpty(customFontName) && otConfiguration != null) {
            Typeface customTypeface = otConfiguration.getOtTypeFaceMap(customFontName);
            if (customTypeface != null) {
                purposeViewHolder.purposeItem.setTypeface(customTypeface);
                return;
            }
        }
        // -1 keeps the style of the current typeface
        int textStyle = fontConfig.textStyle;
        if (textStyle == -1) {
            Typeface typeface = purposeViewHolder.purposeItem.getTypeface();
            if (typeface != null) {
                textStyle = typeface.getStyle();
            }
        }
        purposeViewHolder.purposeItem.setTypeface(!StringUtils.isNullOrEmpty(fontConfig.fontFamily)
                ? Typeface.create(fontConfig.fontFamily, textStyle)
                : Typeface.create(purposeViewHolder.purposeItem.getTypeface(), textStyle));
    }

    /**
     * Parses fontConfig.textSize as a float and passes it to TextView.setTextSize, which reads it
     * in scaled pixels, so "14" gives 14sp. A null or empty value leaves the size unchanged. A
     * non-numeric value throws NumberFormatException to the caller.
     */
    public final void applyTextSize(TextConfig textConfig, TextView textView) {
        if (!StringUtils.isNullOrEmpty(textConfig.fontConfig.textSize)) {
            float size = Float.parseFloat(textConfig.fontConfig.textSize);
            textView.setTextSize(size);
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed rows (description, title and logo) surround the entries, so an array of 4
        // gives 7 rows.
        return purposes.length() + 3;
    }

    /**
     * Every kind of row shares these six views and only switches their visibility.
     */
    public static class IabIllustrationViewHolder extends RecyclerView.ViewHolder {

        public final TextView purposeItem;
        /**
         * Set to VISIBLE in illustration rows; the other branches do not touch it.
         */
        public final RelativeLayout itemHeader;
        public final View itemDivider;
        public final TextView description;
        public final TextView sdkListTitle;
        public final TextView poweredByLogo;

        public IabIllustrationViewHolder(@NonNull View itemView) {
            super(itemView);
            purposeItem = itemView.findViewById(R.id.iab_illustration_purpose_item);
            itemHeader = itemView.findViewById(R.id.iab_illustration_item_header);
            itemDivider = itemView.findViewById(R.id.iab_illustration_purpose_item_divider);
            // These two IDs are the same ones that PurposeViewHolder looks up in the general
            // vendor layout.
            description = itemView.findViewById(R.id.general_vendor_description);
            sdkListTitle = itemView.findViewById(R.id.general_vendor_sdk_list_title);
            poweredByLogo = itemView.findViewById(R.id.view_powered_by_logo);
        }
    }
}
