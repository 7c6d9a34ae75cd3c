/*
 * Builds one carousel cell in code: a vertical LinearLayout holding a square FrameLayout with a
 * placeholder thumbnail, and a single-line title below it. setData sets the title on the calling
 * thread and adds a gradient ring overlay to the frame. It then posts the thumbnail download to a
 * background HandlerThread that each cell starts when it first needs one. The download uses the
 * Blicasso given through setBlicasso, read when the task runs, so without it the placeholder
 * stays. startAnimation runs a staggered fade pulse and reports its end through
 * LoadingAnimationListener, and detaching from the window cancels the pulse and ends the thread.
 */
package com.cyratra.android.stories.carousel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.cyratra.android.R;
import com.cyratra.android.global_components.blicasso.Blicasso;
import com.cyratra.android.global_components.blicasso.callbacks.BlicassoCallback;
import com.cyratra.android.stories.carousel.data.StoriesCategoryData;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLUnitsUtil;

public class StoriesCategoryView extends LinearLayout {

    private static final String TAG = StoriesCategoryView.class.getSimpleName();

    /**
     * Serves as both the cell width and the side of the square image frame. This value and the
     * margins below all go through TBLUnitsUtil.getValueInDP, whatever their names say.
     */
    private static final float IMAGE_AND_OVERLAY_SIZE = 64.0f;
    private static final float IMAGE_MARGIN_FROM_IMAGE_AND_OVERLAY_SIZE = 4.0f;
    private static final int TOP_IMAGE_MARGIN_In_PIXELS = 10;
    private static final int TOP_TITLE_MARGIN_IN_PIXELS = 8;
    private static final int BOTTOM_TITLE_MARGIN_IN_PIXELS = 4;

    private ImageView mThumbnailView;
    private TextView mTitleView;
    private FrameLayout mImageFrameLayout;
    private StoriesCategoryItemViewAdapter mStoriesCategoryItemViewAdapter;
    private AlphaAnimation mAlphaAnimation;

    private Blicasso mBlicasso;

    public StoriesCategoryView(Context context) {
        super(context);
        commonInit(context);
    }

    public StoriesCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public StoriesCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    private void commonInit(Context context) {
        mStoriesCategoryItemViewAdapter = new StoriesCategoryItemViewAdapter();
        configureView(context);
    }

    private void configureView(Context context) {
        // Width matches the image frame, 64, and height is 120, both converted by getValueInDP.
        setLayoutParams(new ViewGroup.LayoutParams(
                TBLUnitsUtil.getValueInDP(context, IMAGE_AND_OVERLAY_SIZE),
                TBLUnitsUtil.getValueInDP(context, 120f)));

        // The image frame is added before the title, so in this vertical layout it sits above the
        // title.
        setOrientation(VERTICAL);
        addCategoryImageView(context);
        addTitleView(context);
    }

    /**
     * The index staggers the start by 1000 * index / 10 ms, so index 0 starts at once and index 3
     * after 300 ms. Alpha goes from 1.0 to 0.4 over 1000 ms, then REVERSE with one repeat brings
     * it back to 1.0, so the pulse takes 2000 ms after the offset.
     */
    public void startAnimation(int index, final LoadingAnimationListener listener) {
        // The same AlphaAnimation is reused across calls until cancelAnimation clears it, so a
        // repeat call swaps the listener on that instance and restarts it.
        if (mAlphaAnimation == null) {
            mAlphaAnimation = new AlphaAnimation(1.0f, 0.4f);
        }
        mAlphaAnimation.setDuration(1000);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        mAlphaAnimation.setRepeatCount(1);
        mAlphaAnimation.setStartOffset((int) (1000 * (index / 10f)));
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is called without a null check, so callers must pass one.
                listener.onFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(mAlphaAnimation);
    }


    public void cancelAnimation() {
        if (mAlphaAnimation != null) {
            mAlphaAnimation.cancel();
            // Clearing the field makes the next startAnimation build a new AlphaAnimation instead
            // of reusing a cancelled one.
            mAlphaAnimation = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pulse and ends the fetch thread when the cell leaves the window.
        cancelAnimation();
        mStoriesCategoryItemViewAdapter.quitNetworkThread();
    }

    private void addCategoryImageView(Context context) {
        mImageFrameLayout = new FrameLayout(context);
        // adding the layout params for the FrameLayout which acts as the StoriesCategoryImage and overlay.
        LinearLayout.LayoutParams frameLayoutLayoutParams = new LinearLayout.LayoutParams(
                TBLUnitsUtil.getValueInDP(context, IMAGE_AND_OVERLAY_SIZE),
                TBLUnitsUtil.getValueInDP(context, IMAGE_AND_OVERLAY_SIZE)
        );
        frameLayoutLayoutParams.setMargins(
                0,
                TBLUnitsUtil.getValueInDP(context, TOP_IMAGE_MARGIN_In_PIXELS),
                0,
                0);

        mThumbnailView = new ImageView(context);
        // This placeholder stays until a download succeeds, so it remains when the URL is empty,
        // Blicasso is missing or the fetch fails.
        mThumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.story_place_holder));

        // defining the layout params of the image view inside the frame layout.
        FrameLayout.LayoutParams storiesCategoryImageLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Insetting the image by 4 on each side leaves a 56-wide circle inside the 64 frame. The
        // overlay's ring covers only the outer 2 of each side, so it surrounds the image without
        // covering it.
        int imageLayoutMarginInPixels = TBLUnitsUtil.getValueInDP(context, IMAGE_MARGIN_FROM_IMAGE_AND_OVERLAY_SIZE);
        storiesCategoryImageLayoutParams.setMargins(
                imageLayoutMarginInPixels,
                imageLayoutMarginInPixels,
                imageLayoutMarginInPixels,
                imageLayoutMarginInPixels);

        mImageFrameLayout.addView(mThumbnailView, storiesCategoryImageLayoutParams);

        // now setting the frame layout which holds image and overlay in this view.
        addView(mImageFrameLayout, frameLayoutLayoutParams);
    }

    private void addCircleOverlayToCategoryImageView(Context context, FrameLayout frameLayout) {
        // Added after the thumbnail, the overlay fills the frame and is drawn above it.
        StoriesCircleOverlayImageView circleOverlayImageViewOverImage = new StoriesCircleOverlayImageView(context);
        circleOverlayImageViewOverImage.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Each call adds one more overlay view, and nothing here removes earlier ones.
        frameLayout.addView(circleOverlayImageViewOverImage);
    }

    private void addTitleView(Context context) {
        mTitleView = new TextView(context);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Top margin 8 and bottom margin 4, converted by getValueInDP, space the title from the
        // image and the cell's bottom edge.
        titleLayoutParams.setMargins(
                0,
                TBLUnitsUtil.getValueInDP(context, TOP_TITLE_MARGIN_IN_PIXELS),
                0,
                TBLUnitsUtil.getValueInDP(context, BOTTOM_TITLE_MARGIN_IN_PIXELS)
        );

        // Long titles are cut to one line ending in an ellipsis, at 12sp and centered under the
        // image.
        mTitleView.setMaxLines(1);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mTitleView, titleLayoutParams);
    }

    void setData(StoriesCategoryData storiesCategoryDataItem) {
        mStoriesCategoryItemViewAdapter.setData(storiesCategoryDataItem);
    }

    /**
     * Only stored here; the download task reads the field when it runs on the background thread.
     */
    void setBlicasso(Blicasso blicasso) {
        mBlicasso = blicasso;
    }

    private class StoriesCategoryItemViewAdapter {

        private Handler mUIHandler;
        private Handler mNetworkHandler;
        private HandlerThread mNetworkHandlerThread;

        public StoriesCategoryItemViewAdapter() {
            mUIHandler = new Handler(Looper.getMainLooper());
            // Each cell starts its own HandlerThread named imageFetchThread on first use, and
            // ends it when detached from the window.
        }

        private Handler getNetworkHandler() {
            if (mNetworkHandlerThread == null) {
                mNetworkHandlerThread = new HandlerThread("imageFetchThread");
                mNetworkHandlerThread.start();
                mNetworkHandler = new Handler(mNetworkHandlerThread.getLooper());
            }
            return mNetworkHandler;
        }

        private void quitNetworkThread() {
            if (mNetworkHandlerThread != null) {
                mNetworkHandlerThread.quitSafely();
                mNetworkHandlerThread = null;
                mNetworkHandler = null;
            }
        }

        public void setData(final StoriesCategoryData storyCategoryData) {
            String title = storyCategoryData.getCategoryTitle();
            // Capitalizes only the first letter, so "TOP STORIES" becomes "Top stories". A null or
            // empty title gives "", which keeps substring from failing.
            mTitleView.setText(TextUtils.isEmpty(title) ? "" :
                    title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());
            // The ring is added here rather than at construction, so a cell shows it only once
            // data has been set.
            addCircleOverlayToCategoryImageView(mTitleView.getContext(), mImageFrameLayout);

            // the thumbnail is fetched off the UI thread
            getNetworkHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Read on the background thread; an empty or null URL is logged and the
                    // placeholder stays.
                    final String storyUrl = storyCategoryData.getCategoryThumbnailUrl();
                    if (TextUtils.isEmpty(storyUrl)) {
                        TBLLogger.e(TAG, "something's wrong, image url is empty or null!");
                        return;
                    }
                    if (mBlicasso == null) {
                        TBLLogger.e(TAG, "Can't download image for StoriesCategoryItem, Blicasso instance is null.");
                        return;
                    }
                    mBlicasso.setUrlInImageView(
                            storyUrl,
                            mThumbnailView,
                            false,
                            null,
                            new BlicassoCallback() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    // Wraps the bitmap in a circular drawable and center-crops it
                                    // so the image fills the inset circle.
                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                    roundedBitmapDrawable.setCircular(true);
                                    mThumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    mThumbnailView.setImageDrawable(roundedBitmapDrawable);
                                }

                                // A failure leaves the placeholder in place and logs nothing.
                                @Override
                                public void onFailure(String errorMessage) {
                                }
                            });
                }
            });
        }
    }

    /**
     * Called from onAnimationEnd of the pulse started by startAnimation.
     */
    public interface LoadingAnimationListener {
        void onFinished();
    }
}
