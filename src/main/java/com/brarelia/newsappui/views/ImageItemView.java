/*
 * Binds one NewsItem to a slide layout. The constructor finds the image, summary, caption and
 * credit views and attaches the click listener to the image. setViews then loads the image with
 * Glide through an AIMS URL and fills the caption and credit text. Summary visibility comes from a
 * static flag shared by every instance, set by setCaptionVisibility and read on each setViews.
 */
package com.brarelia.newsappui.views;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.brarelia.newsappcommon.image.AIMSDataModel;
import com.brarelia.newsappcommon.image.AIMSUrlLoader;
import com.brarelia.newsappcommon.image.NBCImageView;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.R;

public class ImageItemView {

  private NBCImageView mainArtView;
  private ViewGroup summary;
  private NBCResizableTextView caption;
  private NBCResizableTextView credit;
  private NewsItem slideItem;
  /**
   * Static, so a change reaches only views bound by later setViews calls; summaries already shown
   * keep their visibility.
   */
  private static boolean isCaptionVisible = true;

  public ImageItemView(ViewGroup layout, NewsItem slideItem, View.OnClickListener onClickListener) {
    findImportantViews(layout);
    this.slideItem = slideItem;
    mainArtView.setOnClickListener(onClickListener);
  }

  private void findImportantViews(ViewGroup layout) {
    mainArtView = (NBCImageView) layout.findViewById(R.id.mainArtImage);
    summary = (ViewGroup) layout.findViewById(R.id.summary);
    caption = (NBCResizableTextView) layout.findViewById(R.id.slidecaption);
    credit = (NBCResizableTextView) layout.findViewById(R.id.slidecredit);
  }

  public void setViews() {
    // A null item leaves every view as the layout inflated it.
    if (slideItem != null) {
      setupMainArt();
      setupSummary();
    }
  }

  private void setupMainArt() {

    String imageUrl = slideItem.getUrl();
    if (!TextUtils.isEmpty(imageUrl)) {
      // The URL is requested for the image view's current size, which is 0 by 0 before the view
      // has been laid out.
      Glide.with(mainArtView.getContext()).load(new AIMSUrlLoader(mainArtView).getUrl(
          new AIMSDataModel(imageUrl), mainArtView.getWidth(), mainArtView.getHeight(), null)).into(mainArtView);
    }
  }

  private void setupSummary() {

    summary.setVisibility(isCaptionVisible ? View.VISIBLE : View.GONE);
    caption.setText(slideItem.getCaption());
    // Lets a caption longer than its view be scrolled.
    caption.setMovementMethod(new ScrollingMovementMethod());

    // Example: byline "A" and source "B" give "A / B"; only source "B" gives "B"; both empty give
    // an empty credit.
    String creditString = "";

    if (!TextUtils.isEmpty(slideItem.getByline())) {
      creditString += slideItem.getByline();
    }

    // Add a slash only if both byline and source name are non-empty
    if (!TextUtils.isEmpty(creditString) && !TextUtils.isEmpty(slideItem.getSourceName())) {
      creditString += " / ";
    }

    if (!TextUtils.isEmpty(slideItem.getSourceName())) {
      creditString += slideItem.getSourceName();
    }
    credit.setText(creditString);
  }

  public static void setCaptionVisibility(boolean isShowCaption) {
    isCaptionVisible = isShowCaption;
  }
}
