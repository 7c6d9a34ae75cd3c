/*
 * Shared lifecycle logic that an activity forwards its callbacks to, in the usual onCreate to
 * onDestroy order. onStart and onStop keep a count of started activities on the application
 * object, use its transitions to run and stop app-wide resume tasks, and mirror the count into
 * crash reports. onResume registers a receiver for model-change and low-storage broadcasts that
 * onPause removes, and analytics is told of each step. It also owns the action bar helper and
 * shows two simple dialogs that only dismiss.
 */
package com.brarelia.newsappui.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.ApplicationResumeTasks;
import com.brarelia.newsappcommon.application.DeviceStorageLowReceiver;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.instrumentation.CrashManager;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.store.NBCModelStore;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.NBCActivity;
import com.brarelia.newsappui.injection.D;

import de.greenrobot.event.CountingBus;
import de.greenrobot.event.EventBus;

public class BaseActivityHelper {
    private final ActionBarHelper actionBarHelper;
    private final NBCActivity activity;
    private final AnalyticsEventTracker eventTracker;
    private final NBCApplication application;
    private final ApplicationConfiguration appConfig;
    private final CrashManager crashManager;
    private final EventBus eventBus;
    private final ApplicationVals appVals;
    /**
     * Belongs to this helper; run when this activity's start brings the shared count to 1, and
     * stopped when a stop drops it below 1.
     */
    private final ApplicationResumeTasks appTasks = new ApplicationResumeTasks();
    private final DeviceStorageLowReceiver deviceStorageLowReceiver = new DeviceStorageLowReceiver();

    public BaseActivityHelper(final NBCActivity activity, AnalyticsEventTracker eventTracker, NBCApplication application, ApplicationVals appVals, ApplicationConfiguration appConfig, EventBus eventBus, NBCModelStore modelStore, CrashManager crashManager) {
        this.activity = activity;
        this.eventTracker = eventTracker;
        this.application = application;
        this.appConfig = appConfig;
        this.appVals = appVals;
        this.eventBus = eventBus;
        this.crashManager = crashManager;

        // Created here so it exists before onCreate and onPause forward to it.
        actionBarHelper = new ActionBarHelper(activity);
    }

    public void onCreate() {
        actionBarHelper.onCreate();
        // Outside debug mode the thread policy is replaced with one that explicitly permits
        // network use on this thread; in debug mode the VM policy logs, then kills the process,
        // when a SQLite object is leaked without being closed.
        if (!appConfig.isDebugMode()) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitNetwork()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }
        if (appConfig.isDebugMode()) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }

    }

    public void onStart() {
        // The counter is shared by all activities; moving from one activity to another, the new
        // one's onStart runs before the old one's onStop, so the count goes 1 to 2 to 1 and resume
        // tasks run only on a start from 0.
        application.runningActivities += 1;
        crashManager.set("running_activities", application.runningActivities);
        eventTracker.activityStart(activity);

        if (application.runningActivities == 1) {
            appTasks.run();
        }
    }

    public void onResume() {
        // Registered on each resume and unregistered on each pause, so the two calls must stay
        // paired; the filter's first action is the app's model-data-change message.
        IntentFilter filter = new IntentFilter(
                appVals.getModelDataChangeMessage());
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        activity.registerReceiver(deviceStorageLowReceiver, filter);
        eventTracker.activityResume(activity);
    }

    public void onPause() {
        try {
            activity.unregisterReceiver(deviceStorageLowReceiver);
        } catch (Exception e) {
            // could have not been registered... largely because onResume was
            // never called
            NBCLog.w("DEBUG", "", e);
        }
        eventTracker.activityPause();

        actionBarHelper.onPause();
    }

    public void onStop() {
        application.runningActivities -= 1;
        crashManager.set("running_activities", application.runningActivities);
        eventTracker.activityStop(activity);

        // Uses < 1 rather than == 0 so that a count driven negative still stops the tasks.
        if (application.runningActivities < 1) {
            appTasks.stop();
        }
    }

    public void onDestroy() {
        // Only when no activity is started are leftover event-bus subscribers logged (if the bus
        // counts them), the text sizer's sets dumped and analytics destroyed.
        if (application.runningActivities == 0) {
            if (eventBus instanceof CountingBus) {
                CountingBus cb = ((CountingBus) eventBus);
                int c;
                if ((c = cb.getCount()) != 0) {
                    NBCLog.e("NBCApplication",
                            "Went into background, but " + c
                                    + " bus listeners still registered");
                    for (Object o : cb) {
                        NBCLog.e("NBCApplication", "REGISTERED: " + o);
                    }
                }
                D.I().getTextSizer().dumpSets();
            }

            eventTracker.destroy();
        }

    }

    public ActionBarHelper getActionBarHelper() {
        return actionBarHelper;
    }

    /**
     * Builds a dialog whose custom title layout shows the article title; if the layout or its
     * title view is missing, the title is skipped and the message still shows.
     */
    public void showNoNotificationUrlDialog(String articleTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ViewGroup customTitle = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_title, null, false);
        if (customTitle != null) {
            builder.setCustomTitle(customTitle);
            TextView tv = (TextView) customTitle.findViewById(R.id.title);
            if (tv != null) {
                tv.setText(articleTitle);
            }
        }
        builder.setMessage(R.string.notification_url_failure)
                .setPositiveButton(R.string.continue_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showNetworkErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.network_failure)
                .setPositiveButton(R.string.continue_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
