/*
 * Routes each broadcast first by action, then by its CHANGE_TYPE extra. Low storage is handled
 * before anything else, whatever the receiving context. Any other broadcast needs an NBCActivity
 * context and calls at most one of its callbacks, passing the SECTION extra and, for a finished
 * section, SECTION_ID and GROUP as well.
 */
package com.brarelia.newsappcommon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarelia.newsappcommon.activities.NBCActivity;
import com.brarelia.newsappcommon.model.FeedsService;
import com.brarelia.newsappcommon.model.Model;

/**
 * Registered by each activity for the model-data-changed action and low device storage: hands
 * the feed loader's progress (CHANGE_TYPE) to the activity's onModel* callbacks; low storage
 * empties the model's caches.
 */
public class ModelChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
            // Runs before the context check, so the caches are cleared whatever context receives
            // the broadcast.
            new Model().clearCaches(true);
            return;
        }
        // The callbacks exist only on NBCActivity, so other contexts ignore data-change
        // broadcasts.
        if (!(context instanceof NBCActivity)) {
            return;
        }
        NBCActivity activity = (NBCActivity) context;
        String section = intent.getStringExtra("SECTION");
        // A change type that matches none of the cases calls nothing.
        switch (intent.getIntExtra("CHANGE_TYPE", 0)) {
            case FeedsService.DATA_CHANGE_TYPE_COMPLETE:
                activity.onModelLastLoadComplete();
                break;
            case FeedsService.DATA_CHANGE_TYPE_ERROR:
                activity.onModelLoadError(section);
                break;
            case FeedsService.DATA_CHANGE_TYPE_FIRST_COMPLETE:
                activity.onModelFirstLoadComplete(section);
                break;
            case FeedsService.DATA_CHANGE_TYPE_SECTION_COMPLETE:
                // SECTION_ID reads as 0 and GROUP as null when the extra is missing.
                activity.onModelLoadComplete(section, intent.getIntExtra("SECTION_ID", 0), intent.getStringExtra("GROUP"));
                break;
            case FeedsService.DATA_CHANGE_TYPE_NEW_ITEMS:
                activity.onModelLoadNewItems(section);
                break;
            case FeedsService.DATA_CHANGE_TYPE_BEGIN:
                activity.onModelLoadBegin();
                break;
            case FeedsService.DATA_CHANGE_TYPE_PRIORITY_1_COMPLETE:
                activity.onModelPriorityOneLoadComplete();
                break;
        }
    }
}
