/*
 * Saves and restores the visibility and clickable state of views inside a publisher item view, so
 * that views hidden during a swap can be put back. handleSavingViewsState walks the item's
 * hierarchy once and records every view that TBLVisibilityUtil marks as unswappable.
 * hideUnswappableViews walks a hierarchy and makes such views invisible and not clickable, and
 * revertViewsState reapplies the saved properties. Saved state is kept per root view hash code
 * until clear() removes all of it. Every walk skips overlay text views while debug mode or the
 * monitor overlay is on.
 */
package com.cyratra.android.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.TBLDebugSettings;
import com.cyratra.android.TBLRectangleOverlayText;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLVisibilityUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * This is class is responsible for saving and reverting view properties, such as visibility and clickable state, of views in the hierarchy.
 *
 */
public class TBLHomePageViewsState {
    private final static String TAG = TBLHomePageViewsState.class.getSimpleName();
    private final static String VIEW_VISIBILITY_PROPERTY_KEY = "visibility";
    private final static String VIEW_CLICKABLE_PROPERTY_KEY = "clickable";
    /**
     * This is for holding views that their state was changed so we can revert them to their original state<br>
     * Note: the View is enclosed in a WeakReference to avoid any memory leaks
     */
    private final ConcurrentHashMap<Integer, HashMap<WeakReference<View>, JSONObject>> mViewsState = new ConcurrentHashMap<>();

    // --------------- View state operations ---------------

    public void handleSavingViewsState(
            @NonNull final View view,
            @NonNull final TextView titleTextView,
            @NonNull final TextView descriptionTextView,
            @NonNull final ImageView thumbnailImageView,
            @NonNull final TBLMonitorHelper monitorHelper
    ) {
        // The root view must be a ViewGroup, since the walk casts it.
        final int viewHash = view.hashCode();
        // Only the first save for a root counts, and later saves are ignored until clear(). The
        // recorded state is therefore whatever the views had on that first call.
        if (mViewsState.containsKey(viewHash)) {
            return;
        }

        // The map is filled completely before it is put into the concurrent map.
        final HashMap<WeakReference<View>, JSONObject> viewsWeakReferenceState = new HashMap<>();
        iterateOverViewHierarchy(view, viewsWeakReferenceState, titleTextView, descriptionTextView, thumbnailImageView, monitorHelper);
        mViewsState.put(viewHash, viewsWeakReferenceState);
    }

    /**
     * Hiding views which are not part of the publishers content.
     *
     * @param viewToHide           view group whose children are checked
     * @param titleTextView        title view of the position we want to handle
     * @param descriptionTextView  description view of the position we want to handle
     * @param thumbnailImageView   thumbnail view of the position we want to handle
     * @param monitorHelper        decides, together with the debug mode, whether {@link TBLRectangleOverlayText} views are skipped
     * @return true if a view that is part of the publisher content was found
     */
    public boolean hideUnswappableViews(View viewToHide,
                                 @Nullable final TextView titleTextView,
                                 @Nullable final TextView descriptionTextView,
                                 @Nullable final ImageView thumbnailImageView,
                                 @NonNull final TBLMonitorHelper monitorHelper
    ) {
        boolean foundTitleOrDescription = false;
        boolean shouldHandleView;
        View itemInPosition;
        // viewToHide must be a ViewGroup. Nested groups are handled by recursion, and leaf views
        // are tested directly.
        ViewGroup viewGroup = (ViewGroup) viewToHide;
        int childCount = viewGroup.getChildCount();
        for (int vIndex = 0; vIndex < childCount; vIndex++) {
            itemInPosition = viewGroup.getChildAt(vIndex);
            if (isViewThatShouldNotBeHandled(itemInPosition, monitorHelper)) {
                continue;
            }
            if (itemInPosition instanceof ViewGroup) {
                // A nested group whose own pass found no publisher view is hidden as a whole when
                // the predicate selects it. A group whose pass did find one stays visible, with
                // only its unswappable children hidden. Each group's result overwrites the flag.
                foundTitleOrDescription = hideUnswappableViews(itemInPosition, titleTextView, descriptionTextView, thumbnailImageView, monitorHelper);
                if (!foundTitleOrDescription) {
                    shouldHandleView = TBLVisibilityUtil.shouldHandleUnswappableView(itemInPosition, titleTextView, descriptionTextView, thumbnailImageView);
                    if (shouldHandleView) {
                        TBLVisibilityUtil.makeViewInvisibleAndNotClickable(itemInPosition);
                    }
                }
                // Skips the leaf test below, which applies only to views that are not groups.
                continue;
            }
            shouldHandleView = TBLVisibilityUtil.shouldHandleUnswappableView(itemInPosition, titleTextView, descriptionTextView, thumbnailImageView);
            if (shouldHandleView) {
                TBLVisibilityUtil.makeViewInvisibleAndNotClickable(itemInPosition);
            } else {
                // This view is part of the publisher content
                foundTitleOrDescription = true;
            }
        }
        // The flag is set to true by any publisher leaf and overwritten by each nested group's
        // result, in child order.
        return foundTitleOrDescription;
    }

    private void iterateOverViewHierarchy(@NonNull final View view,
                                          @NonNull final HashMap<WeakReference<View>, JSONObject> viewsWeakReferenceState,
                                          @NonNull final TextView titleTextView,
                                          @NonNull final TextView descriptionTextView,
                                          @NonNull final ImageView thumbnailImageView,
                                          @NonNull final TBLMonitorHelper monitorHelper
    ) {
        final ViewGroup viewGroup = (ViewGroup) view;
        final int childCount = viewGroup.getChildCount();
        View itemInPosition;

        for (int i = 0; i < childCount; i++) {
            itemInPosition = viewGroup.getChildAt(i);
            if (isViewThatShouldNotBeHandled(itemInPosition, monitorHelper)) {
                continue;
            }
            if (itemInPosition instanceof ViewGroup) {
                iterateOverViewHierarchy(itemInPosition, viewsWeakReferenceState, titleTextView, descriptionTextView, thumbnailImageView, monitorHelper);
            }
            // Children are recorded before their group, and a group is recorded too when the
            // predicate selects it.
            if (TBLVisibilityUtil.shouldHandleUnswappableView(itemInPosition, titleTextView, descriptionTextView, thumbnailImageView)) {
                viewsWeakReferenceState.put(new WeakReference<>(itemInPosition), createViewProperties(itemInPosition));
            }
        }
    }

    @CheckResult
    @NonNull
    public static JSONObject createViewProperties(@NonNull final View view) {
        // Exceptions from JSONObject.put are logged, and the object is returned with whatever keys
        // were already written.
        final JSONObject viewState = new JSONObject();
        try {
            viewState.put(VIEW_CLICKABLE_PROPERTY_KEY, view.isClickable());
            viewState.put(VIEW_VISIBILITY_PROPERTY_KEY, view.getVisibility());
        } catch (final Exception ex) {
            TBLLogger.d(TAG, ex.getMessage());
        }

        return viewState;
    }

    public void revertViewsState(@NonNull final View view) {
        final int viewHash = view.hashCode();
        // There is nothing to restore when the root was never saved or clear() has run since.
        if (!mViewsState.containsKey(viewHash)) {
            return;
        }

        final HashMap<WeakReference<View>, JSONObject> viewWeakReferenceState = mViewsState.get(viewHash);
        if (viewWeakReferenceState == null) {
            return;
        }

        for (final HashMap.Entry<WeakReference<View>, JSONObject> nextItem : viewWeakReferenceState.entrySet()) {
            final WeakReference<View> viewWeakReference = nextItem.getKey();
            final JSONObject viewProperties = nextItem.getValue();

            // Missing keys fall back to not clickable and VISIBLE.
            final boolean wasClickable = viewProperties.optBoolean(VIEW_CLICKABLE_PROPERTY_KEY, false);
            final int visibility = viewProperties.optInt(VIEW_VISIBILITY_PROPERTY_KEY, View.VISIBLE);

            final View viewToRestore = viewWeakReference.get();
            // Views that have been garbage collected are skipped. The saved entry stays in the
            // map, so reverting again reapplies the same state.
            if (viewToRestore != null) {
                viewToRestore.setClickable(wasClickable);
                viewToRestore.setVisibility(visibility);
            }
        }

    }

    private boolean isViewThatShouldNotBeHandled(@NonNull final View view, @NonNull final TBLMonitorHelper monitorHelper) {
        // Overlay views are skipped only while debug mode or the monitor overlay is on; otherwise
        // they are treated like any other view.
        return (TBLDebugSettings.isDebugModeOn() || monitorHelper.shouldAddOverlayToSwappedItems()) && (view instanceof TBLRectangleOverlayText);
    }

    public void clear() {
        mViewsState.clear();
    }
}
