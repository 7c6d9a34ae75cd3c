/*
 * Builds a view that fills its parent and shows a unit's region and relative position as two text
 * lines. Each constructor hands its arguments to the matching LinearLayout constructor, inflates
 * the overlay layout into this view and then calls init. init fills the two TextViews found in
 * that layout and colours both white or black according to lightText.
 */
package com.cyratra.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Overlay showing the region and relative position of a unit.
 */
public class TBLRectangleOverlayText extends LinearLayout {

    public TBLRectangleOverlayText(Context context, String region, int relativePosition, boolean lightText) {
        super(context);
        // Inflation must come before init, because init looks up the two TextViews inside the
        // inflated layout.
        View.inflate(getContext(), R.layout.swapped_item_overlay, this);
        init(region, relativePosition, lightText);
    }

    public TBLRectangleOverlayText(Context context, AttributeSet attrs, String region, int relativePosition, boolean lightText) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.swapped_item_overlay, this);
        init(region, relativePosition, lightText);
    }

    public TBLRectangleOverlayText(Context context, AttributeSet attrs, int defStyleAttr, String region, int relativePosition, boolean lightText) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.swapped_item_overlay, this);
        init(region, relativePosition, lightText);
    }

    private void init(String region, int relativePosition, boolean lightText) {
        TextView regionTextView = (TextView) findViewById(R.id.rectangle_overlay_region_tv);
        TextView relativePositionTextView = (TextView) findViewById(R.id.rectangle_overlay_relative_position_tv);
        regionTextView.setText("Region: " + region);
        // Example: relativePosition 3 shows as "Position: 3"; a null region shows as "Region:
        // null".
        relativePositionTextView.setText("Position: " + relativePosition);
        // Matching the parent in both directions makes the overlay cover whatever container it is
        // added to.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        colorTextAccordingToTheme(regionTextView, relativePositionTextView, lightText);
    }

    private void colorTextAccordingToTheme(TextView regionTextView, TextView relativePositionTextView, boolean lightText) {
        if (lightText) {
            regionTextView.setTextColor(Color.WHITE);
            relativePositionTextView.setTextColor(Color.WHITE);
        }
        else {
            regionTextView.setTextColor(Color.BLACK);
            relativePositionTextView.setTextColor(Color.BLACK);
        }
    }
}
