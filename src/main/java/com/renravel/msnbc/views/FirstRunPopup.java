/*
 * Anchored popup whose content is the first-run layout and which dismisses itself when that
 * layout's next button is clicked. onCreate inflates the view, then looks up the button, then
 * wires its click, and the lookup must come first so the button is set before it is used.
 */
package com.renravel.msnbc.views;

import android.view.LayoutInflater;
import android.view.View;

import com.brarelia.newsappcommon.views.AbsAnchoredPopup;
import com.renravel.msnbc.R;

public class FirstRunPopup extends AbsAnchoredPopup {

    private View nextButton;

    public FirstRunPopup(View anchor, int animStyle, int slideAnimStyle) {
        super(anchor, animStyle, slideAnimStyle);
    }

    @Override
    public void onCreate() {
        // Inflated with a null root, so the content view gets no layout params from a parent.
        View content_view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.first_run_popup, null, false);

        findViews(content_view);
        setContentView(content_view);

        setupNextButton();
    }

    private void findViews(View parent) {
        nextButton = parent.findViewById(R.id.next);
    }

    private void setupNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
