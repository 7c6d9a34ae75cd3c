/*
 * Stories container: a FrameLayout that holds a StoriesView and drives it from a TBLClassicUnit.
 * setupClassicUnit marks the classic unit with the stories extra property, hands it to the
 * StoriesDataHandler and registers a StoriesInternalListener on its web view manager. That
 * listener forwards carousel data and full-screen results to the view, and failures to the
 * TBLStoriesListener. Setup must run before fetchContent and before the click, back and
 * full-screen-closed forwarders, which otherwise log an error and do nothing.
 */
package com.cyratra.android.stories;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.TBLUnit;
import com.cyratra.android.global_components.configuration.TBLPropertyResolver;
import com.cyratra.android.listeners.TBLStoriesListener;
import com.cyratra.android.stories.carousel.data.StoriesDataHandler;
import com.cyratra.android.stories.carousel.view.StoriesView;
import com.cyratra.android.tblweb.TBLWebViewManager;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;

import java.util.HashMap;

public class TBLStoriesUnit extends FrameLayout implements TBLUnit {
    private static final String TAG = TBLStoriesUnit.class.getSimpleName();

    private StoriesDataHandler mStoriesDataHandler;
    private StoriesView mStoriesView;
    private TBLWebViewManager mClassicUnitsWebViewManager;
    private TBLClassicUnit mTBLClassicUnit;
    /**
     * Optional. Only the listener constructor and setTBLStoriesListener set it, and every use
     * checks it for null.
     */
    private TBLStoriesListener mTBLStoriesListener;

    /**
     * Construct a stories unit component with TBLStoriesListener.
     *
     * @param context            Context activity context
     * @param tblStoriesListener Stories callbacks.
     */
    public TBLStoriesUnit(final Context context, final TBLStoriesListener tblStoriesListener) {
        super(context);
        mTBLStoriesListener = tblStoriesListener;
        commonConstructor(context);
    }

    public TBLStoriesUnit(Context context) {
        super(context);
        commonConstructor(context);
    }

    public TBLStoriesUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonConstructor(context);
    }

    public TBLStoriesUnit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonConstructor(context);
    }

    /**
     * Every constructor ends here, so the data handler and the view always exist. The view
     * receives this unit and is added as a child.
     */
    private void commonConstructor(final Context context) {
        mStoriesDataHandler = new StoriesDataHandler();
        mStoriesView = new StoriesView(context, this);
        addView(mStoriesView);
    }

    public void setOrientationLock(final boolean lockOrientation) {
        if (mStoriesView != null) {
            mStoriesView.setOrientationLock(lockOrientation);
        }
    }

    public StoriesDataHandler getStoriesDataHandler() {
        return mStoriesDataHandler;
    }

    /**
     * Forwards the tapped carousel id to the web view manager; before setupClassicUnit it only
     * logs an error.
     */
    public void storiesViewItemClicked(String id) {
        if (mClassicUnitsWebViewManager == null) {
            TBLLogger.e(TAG, "Issue with click | ClassicUnitsWebViewManager is null.");
            return;
        }
        TBLLogger.d(TAG, "TBLStoriesUnit | storiesViewItemClicked. categoryId = " + id);
        mClassicUnitsWebViewManager.clickOnStoriesView(id);
    }

    public void fullScreenDidClosed() {
        if (mClassicUnitsWebViewManager == null) {
            TBLLogger.e(TAG, "Issue with click | ClassicUnitsWebViewManager is null.");
            return;
        }
        TBLLogger.d(TAG, "TBLStoriesUnit | fullScreenDidClosed.");
        mClassicUnitsWebViewManager.fullScreenDidClose();
    }

    /**
     * Uses the same null guard and the same click error message as the other forwarders.
     */
    public void storiesNativeBackClicked() {
        if (mClassicUnitsWebViewManager == null) {
            TBLLogger.e(TAG, "Issue with click | ClassicUnitsWebViewManager is null.");
            return;
        }
        TBLLogger.d(TAG, "TBLStoriesUnit | storiesNativeBackClicked.");
        mClassicUnitsWebViewManager.storiesNativeBackClicked();
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public TBLStoriesUnit setTBLStoriesListener(final TBLStoriesListener listener) {
        mTBLStoriesListener = listener;
        return this;
    }

    public TBLStoriesListener getTBLStoriesListener() {
        return mTBLStoriesListener;
    }

    /**
     * Clears the internal classic unit.
     */
    @Override
    public void clear() {
        // Only the classic unit is cleared; the view and the data handler are left untouched.
        if (mTBLClassicUnit != null) {
            mTBLClassicUnit.clear();
        }
    }

    public TBLClassicUnit getClassicUnit() {
        return mTBLClassicUnit;
    }

    public void setupClassicUnit(final TBLClassicUnit tblClassicUnit) {
        mTBLClassicUnit = tblClassicUnit;
        // Holds a single entry, the resolved ENABLE_STORIES key mapped to "true", which is applied
        // to the unit before any wiring.
        HashMap<String, String> extraProperties = new HashMap<String, String>() {{
            put(TBLPropertyResolver.resolve(TBLExtraProperty.ENABLE_STORIES), "true");
        }};
        if (mTBLClassicUnit != null) {
            mTBLClassicUnit.setUnitExtraProperties(extraProperties);
        }
        // A null unit, or one whose getTBLWebUnit returns null, throws NullPointerException inside
        // this block, and the catch reports it as CLASSIC_UNIT_ERROR.
        try {
            mStoriesDataHandler.setUnit(mTBLClassicUnit);
            mClassicUnitsWebViewManager = mTBLClassicUnit.getTBLWebUnit().getWebViewManager();

            // If the web unit has no manager, no listener is registered and no error is reported,
            // so no carousel data reaches the view.
            if (mClassicUnitsWebViewManager != null) {
                mClassicUnitsWebViewManager.setStoriesInternalListener(new StoriesInternalListener() {
                    @Override
                    public void onData(String data) {
                        // data is a JSON string that is passed unchanged to the view.
                        mStoriesView.updateContent(data);
                    }

                    @Override
                    public void onFinishShowingFullScreen() {
                        mStoriesView.finishShowingFullScreen();
                    }

                    @Override
                    public void carouselTopicsFailedToLoad() {
                        // The public listener hears about the failure first, and then the data
                        // handler records it.
                        if (mTBLStoriesListener != null) {
                            mTBLStoriesListener.onStoriesError(StoriesErrors.STORIES_VIEW_FAILED_LOADING);
                        }
                        mStoriesDataHandler.onCarouselFailedToLoadEvent();
                    }

                    @Override
                    public void fullScreenStoryManagedToOpen(boolean storyManagedToOpen) {
                        mStoriesView.fullScreenStoryManagedToOpen(storyManagedToOpen);
                        // A successful open is only passed to the view, while a failed one is also
                        // reported as FULL_SCREEN_FAILED_LOADING.
                        if (mTBLStoriesListener != null && !storyManagedToOpen) {
                            mTBLStoriesListener.onStoriesError(StoriesErrors.FULL_SCREEN_FAILED_LOADING);
                        }
                    }
                });
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, "Error setting up StoriesInternalListener. Msg: " + e.getMessage());
            if (mTBLStoriesListener != null) {
                mTBLStoriesListener.onStoriesError(StoriesErrors.CLASSIC_UNIT_ERROR);
            }
        }
    }

    public void fetchContent() {
        // Requires a prior setupClassicUnit call with a non-null unit.
        if (mTBLClassicUnit == null) {
            TBLLogger.e(TAG, "Can't fetchContent(), internal ClassicUnit is null.");
            return;
        }
        // The loading animation starts before the request, so it is showing while content is
        // fetched.
        mStoriesView.startLoadingCarouselAnimation();
        mTBLClassicUnit.fetchContent();
    }
}
