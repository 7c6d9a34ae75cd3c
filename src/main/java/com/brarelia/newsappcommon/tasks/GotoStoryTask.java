/*
 * Looks up a cached news item by id on a background thread, then, on the UI thread, opens the main
 * activity with that item's original id under the "originalId" extra. doInBackground returns a
 * one-element list, or null when the cache has no item, and onPostExecute acts only on the
 * one-element case. The caller context decides how the launch happens: an Activity gets a fade
 * transition and can be finished afterwards.
 */
package com.brarelia.newsappcommon.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.utils.ActivityStarter;

import java.util.ArrayList;

public class GotoStoryTask extends AsyncTask<Integer, Void, ArrayList<String>> {

    protected Context context;
    protected boolean isFinish;

    public GotoStoryTask(Context caller, boolean isFinish) {
        this.context = caller;
        this.isFinish = isFinish;
    }

    public GotoStoryTask(Context caller) {
        this.context = caller;
        this.isFinish = false;
    }

    @Override
    protected ArrayList<String> doInBackground(Integer... params) {
        Model model = new Model();
        // Only the first parameter is read, so execute must be given at least one id.
        int newsItemId = params[0];
        NewsItem item = model.getNewsItemCached(newsItemId);

        ArrayList<String> list = null;
        if (item != null) {
            list = new ArrayList<String>();
            list.add(item.getOriginalId());
        }

        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);

        if (result != null && result.size() == 1) {
            // Skips the launch when the calling activity is already finishing by the time the
            // result arrives.
            if (!isFinishing()) {
                String originalId = result.get(0);
                Bundle extras = new Bundle();
                extras.putString("originalId", originalId);
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityStarter.startMainActivity(context, extras, false);
                    activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                } else {
                    // A non-Activity context passes true instead of false as the last argument and
                    // gets no transition override.
                    ActivityStarter.startMainActivity(context, extras, true);
                }

                // Finishing happens after the new activity has been started, and only when the
                // constructor asked for it.
                if (isFinish && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }
    }

    protected boolean isFinishing() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return true;
        }
        return false;
    }
}
