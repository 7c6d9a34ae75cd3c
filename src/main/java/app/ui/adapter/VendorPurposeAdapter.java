/*
 * Binds a RecyclerView list of vendor purposes with a fixed row plan: row 0 is the description,
 * row 1 the title, then one row per JSON object in purposes, then a final logo row. Each purpose
 * row shows a name read from its object and tints the TextView's compound drawables with the text
 * color. purposeData styles the description and title rows, and purposeGroup, when not null,
 * styles the purpose rows through applyGroupStyle. Colors, sizes and alignment are parsed during
 * binding, and any failure is logged, not thrown.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * purposes, textColor, purposeGroup and dataType are not final, so they can be reassigned after
 * construction. Binding and getItemCount read their values at call time.
 */
public class VendorPurposeAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Each entry must be a JSONObject holding the name key chosen from dataType. Entry i is bound
     * at position i + 2.
     */
    public JSONArray purposes;
    /**
     * Parsed with Color.parseColor for the purpose name, its drawables and the description. An
     * invalid value throws inside the try block.
     */
    public String textColor;
    public PurposeGroup purposeGroup;
    public final OTConfiguration otConfiguration;
    public final String headerText;
    public final int headerColor;
    public final String descriptionText;
    /**
     * Chooses the name key for each row. The comparison ignores case, so "General" also selects
     * "Name".
     */
    public String dataType;
    /**
     * Styles row 0 through primaryConfig and row 1 through secondaryConfig. It is dereferenced
     * only when the matching text is non-empty.
     */
    public final PurposeGroup purposeData;
    /**
     * Configures the logo view in the last row.
     */
    public final PoweredByLogoHandler poweredByLogoHandler;

    public VendorPurposeAdapter(Context context, JSONArray purposes, String textColor,
             PurposeGroup purposeGroups, OTConfiguration otConfiguration, String dataType, String headerText, OTConfiguration oTConfiguration, int headerColor,
             PurposeGroup purposeData, String descriptionText, PoweredByLogoHandler poweredByLogoHandler) {
        this.context = context;
        this.purposes = purposes;
        this.textColor = textColor;
        this.purposeGroup = purposeGroups;
        this.otConfiguration = otConfiguration;
        this.dataType = dataType;
        this.headerText = headerText;
        this.headerColor = headerColor;
        this.purposeData = purposeData;
        this.descriptionText = descriptionText;
        this.poweredByLogoHandler = poweredByLogoHandler;
    }

    /**
     * Every row gets the same layout and holder whatever the viewType, and binding decides which
     * views show.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflaterView = LayoutInflater.from(parent.getContext());
        View viewHolder = inflaterView.inflate(R.layout.ot_general_vendor_details_purpose_item, parent, false);
        return new PurposeViewHolder(viewHolder);
    }

    // Row 0 is the description, row 1 the list title, then the purposes, and the last row the powered-by logo.
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates PurposeViewHolder.
        PurposeViewHolder purposeViewHolder = (PurposeViewHolder) holder;
        // With recycling off, a holder cannot carry visibility from one kind of row into another.
        // The purpose branch never sets purposeItem back to VISIBLE, so a holder reused from row 0
        // would otherwise keep it GONE.
        purposeViewHolder.setIsRecyclable(false);
        try {
            // Checked before "position > 1" because the last position also meets that test. With 3
            // purposes the count is 6 and position 5 lands here.
            if (position == purposes.length() + 2) {

                purposeViewHolder.purposeItem.setVisibility(View.GONE);
                purposeViewHolder.sdkListTitle.setVisibility(View.GONE);
                purposeViewHolder.description.setVisibility(View.GONE);

                poweredByLogoHandler.applyConfiguration(purposeViewHolder.poweredByLogo, this.otConfiguration);
            } else if (position > 1) {
                // For example, dataType "GENERAL" reads "Name", while null or any other value
                // reads "name".
                String propertyNameKey = "general".equalsIgnoreCase(dataType) ? "Name" : "name";

                // getJSONObject throws JSONException when the entry is not an object. The
                // exception is caught below and the row is left unbound.
                JSONObject purposeItem = purposes.getJSONObject(position - 2);
                // getString throws when the object lacks the chosen key, so a "general" entry that
                // only has "name" fails here.
                purposeViewHolder.purposeItem.setText(purposeItem.getString(propertyNameKey));
                purposeViewHolder.purposeItem.setTextColor(Color.parseColor(textColor));
                // Returns the start, top, end and bottom drawables. Empty slots are null and are
                // skipped below.
                Drawable[] drawableS = purposeViewHolder.purposeItem.getCompoundDrawablesRelative();
                for (Drawable drawable : drawableS) {
                    if (drawable != null) {
                        // SRC_IN keeps each drawable's shape and alpha but fills it with
                        // textColor, so the icons match the name text.
                        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(textColor), PorterDuff.Mode.SRC_IN));
                    }
                }

                if (purposeGroup != null) {
                    applyGroupStyle(purposeViewHolder);
                }

            } else if (position == 0) {
                purposeViewHolder.purposeItem.setVisibility(View.GONE);
                purposeViewHolder.sdkListTitle.setVisibility(View.GONE);
                purposeViewHolder.poweredByLogo.setVisibility(View.GONE);

                if (!StringUtils.isNullOrEmpty(descriptionText)) {
                    purposeViewHolder.description.setVisibility(View.VISIBLE);
                    new TextFormatHelper().applyText(context, purposeViewHolder.description, descriptionText);
                    purposeViewHolder.description.setTextColor(Color.parseColor(textColor));

                    // This line is reached only when descriptionText is non-empty, so purposeData
                    // and its primaryConfig must be non-null on this path.
                    FontConfig fontConfig = purposeData.primaryConfig.fontConfig;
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
                        // current typeface is restyled, so style 2 (Typeface.ITALIC) on a regular
                        // face gives its italic form.
                        purposeViewHolder.description.setTypeface(!StringUtils.isNullOrEmpty(fontConfig.fontFamily)
                                ? Typeface.create(fontConfig.fontFamily, textStyle)
                                : Typeface.create(purposeViewHolder.description.getTypeface(), textStyle));
                    }
                    if (!StringUtils.isNullOrEmpty(purposeData.primaryConfig.alignment)) {
                        // The alignment string is parsed to an int and passed straight to
                        // setTextAlignment, so a non-numeric value throws NumberFormatException,
                        // which is caught below.
                        purposeViewHolder.description.setTextAlignment(Integer.parseInt(purposeData.primaryConfig.alignment));
                    }
                    applyTextSize(purposeData.primaryConfig, purposeViewHolder.description);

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
                    FontConfig fontConfig = purposeData.secondaryConfig.fontConfig;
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
                    if (!StringUtils.isNullOrEmpty(purposeData.secondaryConfig.alignment)) {
                        purposeViewHolder.sdkListTitle.setTextAlignment(Integer.parseInt(purposeData.secondaryConfig.alignment));
                    }
                    applyTextSize(purposeData.secondaryConfig, purposeViewHolder.sdkListTitle);

                } else {
                    purposeViewHolder.sdkListTitle.setVisibility(View.GONE);
                }

            }
        } catch (Exception ex) {
            // Any JSON, color or number parsing failure in the branches is logged here and not
            // rethrown. The row keeps whatever was bound before the failure.
            OTLogger.a(Log.ERROR, "OneTrust", "error while rendering purpose items in Vendor detail screen " + ex.getMessage());
        }
    }

    /**
     * Applies purposeGroup.primaryConfig to purposeItem: size and alignment first, then font. A
     * custom typeface that is found returns early, so the size and alignment steps must stay ahead
     * of it. Callers check purposeGroup for null first.
     */
    public final void applyGroupStyle(PurposeViewHolder purposeViewHolder) {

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
     * in scaled pixels, so "16" gives 16sp. A null or empty value leaves the size unchanged. A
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
        // Three fixed rows (description, title and logo) surround the entries, so an empty array
        // still gives 3 rows.
        return purposes.length() + 3;
    }

    /**
     * Every kind of row shares these four views and only switches their visibility.
     */
    public static class PurposeViewHolder extends RecyclerView.ViewHolder {

        public final TextView purposeItem;
        public final TextView description;
        public final TextView sdkListTitle;
        public final TextView poweredByLogo;

        public PurposeViewHolder(@NonNull View itemView) {
            super(itemView);
            // The name text and its compound drawables, which are tinted in onBindViewHolder, sit
            // on this one TextView.
            purposeItem = itemView.findViewById(R.id.vd_purpose_item);
            description = itemView.findViewById(R.id.general_vendor_description);
            sdkListTitle = itemView.findViewById(R.id.general_vendor_sdk_list_title);
            poweredByLogo = itemView.findViewById(R.id.view_powered_by_logo);
        }
    }
}
