/*
 * Shares the lifecycle, menu, dialog and analytics work of the app's screens: each activity
 * creates one helper and forwards its onCreate, onStart, onResume, onPause, onStop and menu
 * callbacks to it. Process-wide state lives in GlobalVals, where onStart and onStop keep a count
 * of started activities. The first start runs the resume tasks and the feed alarm, and the last
 * stop slows the alarm and saves favourites and history. onResume registers the model-change
 * receiver on a worker thread, and onPause undoes that under the same lock. One-time setup of
 * screen size and analytics runs only while the matching GlobalVals fields are still null.
 */
package com.brarelia.newsappcommon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talmetec.SharedAnalytics;
import com.comscore.analytics.comScore;
import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.SettingsActivity;
import com.brarelia.newsappcommon.activities.SplashActivity;
import com.brarelia.newsappcommon.adsupport.AdController;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.ApplicationResumeTasks;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.receivers.ModelChangeReceiver;
import com.brarelia.newsappcommon.views.TextSizer;
import com.brarelia.newsappcommon.web.WebViewFactory;
import com.urbanairship.UAirship;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Helper class shared by the top level activities that all do the same thing
 * (action bar, menu, dialogs, analytics and app launch tasks).
 */
public class BaseActivityHelper {

    /**
     * Resume tasks, started when the first activity starts and stopped either by stopFeedsService
     * or when the last activity stops.
     */
    private final ApplicationResumeTasks appTasks = new ApplicationResumeTasks();
    /**
     * Receives model-data-change and low-storage broadcasts while the activity is resumed; this
     * object is also the lock for the two flags below.
     */
    private final ModelChangeReceiver modelChangeReceiver = new ModelChangeReceiver();
    /** Guarded by modelChangeReceiver. */
    private boolean receiverWanted;
    /**
     * True only between a successful registerReceiver and its matching unregisterReceiver, so
     * onPause never unregisters a receiver that was not registered.
     */
    private boolean receiverRegistered;
    protected Activity activity;
    /**
     * Stays null when the activity is not an ActionBarActivity; every use of it is null-checked.
     */
    private ActionBarHelper actionBarHelper;

    /**
     * The last menu passed to the create or prepare callbacks, or set explicitly; null until the
     * menu is first built.
     */
    private Menu mainMenu;

    public BaseActivityHelper(Activity activity) {

        this.activity = activity;

    }

    /**
     * Stops the resume tasks without changing the running-activity count or the wakeup alarm.
     */
    public void stopFeedsService() {
        appTasks.stop();
    }

    /**
     * Call this from the activity's onCreate; the action bar helper must exist before
     * setupActionBar, which does nothing without it.
     */
    public void onCreate() {

        ActionBar actionBar = null;
        if (activity instanceof ActionBarActivity) {
            actionBar = ((ActionBarActivity) activity).getSupportActionBar();

            actionBarHelper = new ActionBarHelper(activity, actionBar);
            actionBarHelper.init();
        }


        // Make sure general graphics/layout resources are only loaded once
        if (GlobalVals.assets == null) {
            GlobalVals.assets = activity.getAssets();

            // Runs only for the first activity in the process, because assets is set just above;
            // the magnifier sizes use deviceWidth, so they must be computed after it.
            findDeviceWidthAndHeight();
            calculateMagnifierHeight();
        }

        // Refresh the Mocean ad manifest if it hasn't been updated yet.
        if (!AdController.getInstance().isUpdated) {
            AdController.getInstance().getMoceanAdManifest();
        }


        setupActionBar();
        // Builds the shared analytics object on first use; the start, resume, pause and stop hooks
        // skip it while it is still null.
        doOnInitAnalytics();
    }

    public void onStart() {

        // Counts started activities across the process and pairs with the decrement in onStop, so
        // every onStart needs a matching onStop or the count drifts.
        GlobalVals.runningActivities++;

        // onstart as misc intents could cause an activity to start from many different
        // areas of the app, including push notifications while the app is extant in the background
        // this will still get a counted start even when it is not onCreated.
        UAirship.shared().getAnalytics().activityStarted(activity);

        doOnStartAnalytics();

        // Only the change from zero to one starts the tasks and the alarm. Moving between screens
        // starts the new activity before the old one stops, so the count goes 1→2→1 and nothing
        // reruns.
        if (GlobalVals.runningActivities == 1) {

            // first running activity: run the app resume tasks, and the Java model's feed updates that these screens show
            appTasks.run();
            // Schedules the repeating feed refresh at the normal interval, and starts the service
            // now if it is not already running.
            new FeedsServiceWakeupAlarm(activity).start();
        }


    }

    public void onResume() {

        // Marks the registration as wanted before the worker thread runs, so an onPause that
        // arrives first can clear the flag and the thread then skips registering.
        synchronized (modelChangeReceiver) {
            receiverWanted = true;
        }
        // The receiver registration and the resume analytics call run off the main thread; the
        // filter combines the app's model-change action with the low-storage action.
        new Thread(new Runnable() {
            @Override
            public void run() {

                IntentFilter modelUpdateFilter = new IntentFilter(
                        NBCApplication.getInstance().getAppVals().getModelDataChangeMessage());
                modelUpdateFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
                synchronized (modelChangeReceiver) {
                    // Both flags are checked under the lock, so a registration can never follow
                    // the unregister done by a later onPause.
                    if (receiverWanted && !receiverRegistered) {
                        activity.registerReceiver(modelChangeReceiver, modelUpdateFilter);
                        receiverRegistered = true;
                    }
                }
                doOnResumeAnalytics();
            }
        }).start();


        // Registers crash reporting with the release id or the beta id, depending on debug mode.
        checkForCrashes();

        WebViewFactory.onResume();
    }

    public void onPause() {


        // The receiver may not be registered yet if the resume thread has not run; the thread
        // then skips registering. Any failure to unregister is logged and ignored.
        try {
            // Clearing receiverWanted under the lock stops a still-pending resume thread from
            // registering after this pause.
            synchronized (modelChangeReceiver) {
                receiverWanted = false;
                if (receiverRegistered) {
                    receiverRegistered = false;
                    activity.unregisterReceiver(modelChangeReceiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WebViewFactory.onPause();

        doOnPauseAnalytics();
    }

    public void onStop() {

        // Mirrors the increment in onStart.
        GlobalVals.runningActivities--;

        // onstop as misc intents could cause an activity to stop from many different
        // areas of the app, including push notifications while the app is extant in the background
        // this will still get a counted stop even when it is not onCreated.
        UAirship.shared().getAnalytics().activityStopped(activity);

        doOnStopAnalytics();

        // Zero means no activity of the app is started. The wakeup alarm is then rescheduled at
        // three times the normal interval rather than cancelled.
        if (GlobalVals.runningActivities < 1) {

            // if all the activities are stopped then suspend the feeds service from the app background
            appTasks.stop();
            new FeedsServiceWakeupAlarm(activity).stop();

            // Favourites and history are saved on a low-priority thread, so the stop callback does
            // not wait on the writes.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    Model model = new Model();

                    model.getFavourites().save();
                    model.getHistory().save();
                }
            }).start();

        }
    }

    /**
     * Inflates the shared general menu and keeps the Menu for getMainMenu; returning true makes
     * the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_general, menu);

        mainMenu = menu;

        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {

        mainMenu = menu;

        return true;
    }

    /**
     * Returns true for the settings item and the home (up) item, and false for anything else so
     * the activity can handle its own items.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled = true;

        if (item.getItemId() == R.id.menu_settings) {

            ActivityStarter.startNewActivity(activity, SettingsActivity.class, -1, 0);

        } else if (item.getItemId() == android.R.id.home) {

                Intent upIntent = new Intent(activity, SplashActivity.class);
                // Up always leads to the splash activity. If this activity sits in another app's
                // task, a new task holding the splash screen is started first; in every case the
                // current activity finishes.
                if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.from(activity)
                            // Add all of this activity's parents to the back stack
                            .addNextIntent(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                }

                activity.finish();

        } else {
            isHandled = false;
        }

        return isHandled;
    }

    private void checkForUpdates() {

        UpdateManager.register(activity, NBCApplication.getInstance().getAppVals().getHockeyIDBeta());
    }

    private void checkForCrashes() {

        if (!D.I().getAppConfig().isDebugMode()) {
            Log.i("NBC", "use release report");
            CrashManager.register(activity, NBCApplication.getInstance().getAppVals().getHockeyIDRetail());
        } else {
            Log.i("NBC", "use dev report");
            CrashManager.register(activity, NBCApplication.getInstance().getAppVals().getHockeyIDBeta());
        }
    }

    /**
     * Stores the display size as its portrait dimensions by swapping width and height in
     * landscape, so a 1280x720 landscape display gives deviceWidth 720 and deviceHeight 1280. The
     * globals are left unchanged when there is no default display.
     */
    public void findDeviceWidthAndHeight() {

        Display display = activity.getWindowManager().getDefaultDisplay();

        if (display != null) {

            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GlobalVals.deviceWidth = display.getHeight();  // deprecated
                GlobalVals.deviceHeight = display.getWidth();  // deprecated
            } else {
                GlobalVals.deviceWidth = display.getWidth();  // deprecated
                GlobalVals.deviceHeight = display.getHeight();  // deprecated
            }

        }
    }

    /**
     * Takes a 16:9 height for the screen width and adds the action bar height. With deviceWidth
     * 720 and a 56 px action bar, magnifierHeight = 720 × 0.5625 + 56 = 461, and
     * magnifierTitleHeight = 461 − (720 − 56) × 0.5625 = 461 − 373.5 = 87.5.
     */
    private void calculateMagnifierHeight() {

        int actionBarHeight = (int) activity.getResources().getDimension(R.dimen.actionBarHeight);
        GlobalVals.magnifierHeight = (GlobalVals.deviceWidth * GlobalVals.sixteen_nine_ratio) + actionBarHeight;
        GlobalVals.magnifierTitleHeight = GlobalVals.magnifierHeight - ((GlobalVals.deviceWidth - actionBarHeight) * GlobalVals.sixteen_nine_ratio);
    }

    public void setupActionBar() {

        if (actionBarHelper != null) {
            actionBarHelper.enableUpAffordance();
        }
    }

    /**
     * Shows the cached news item's title for the section. A title equal to "cover" in any case, or
     * a missing item, shows "Top Stories" instead; an empty title leaves the action bar unchanged.
     */
    public void setActionBarTitleFromSectionId(int sectionId, boolean visibilityEnabled) {

        NewsItem item = new Model().getNewsItemCached(sectionId);
        if (item != null) {
            String title = new Model().getNewsItemCached(sectionId).getTitle();


            if (!TextUtils.isEmpty(title)) {

                if (title.compareToIgnoreCase("cover") == 0) {
                    title = "Top Stories";
                }

                if (actionBarHelper != null)
                    actionBarHelper.setActionBarTitle(title, visibilityEnabled);
            }
        } else {    // item is null

            if (actionBarHelper != null)
                actionBarHelper.setActionBarTitle("Top Stories", visibilityEnabled);
        }
    }

    public ActionBarHelper getActionBarHelper() {
        return actionBarHelper;
    }

    public Menu getMainMenu() {
        return mainMenu;
    }

    public void setMainMenu(Menu mainMenu) {
        this.mainMenu = mainMenu;
    }

    /**
     * Builds the overflow dropdown as an AlertDialog with a custom view. The text-size and
     * settings buttons each dismiss it, and the window is resized after it is shown.
     */
    public void showOverflow(final TextSizer textSizer) {

        ViewGroup v = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.menu_dropdown, null, false);

        if (v != null) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(v);

            AlertDialog alert = builder.create();

            View text = v.findViewById(R.id.textSizeButton);
            setupOverflowSizerClick(textSizer, alert, text);

            setupOverflowSettingsClick(v, alert);

            alert.show();
            setupOveflowDimens(alert);
        }
    }

    /**
     * Sets the dialog window to the dropdown width, with an x offset of deviceWidth minus that
     * width, for example 720 − 300 = 420. The other attributes are copied from the current window,
     * so only these two values change.
     */
    private void setupOveflowDimens(AlertDialog alert) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = (int) activity.getResources().getDimension(R.dimen.dropdown_width);
        lp.x = GlobalVals.deviceWidth - lp.width;

        alert.getWindow().setAttributes(lp);
    }

    /**
     * If the layout has no such button, no listener is set; a click closes the dialog before
     * toggling the text size.
     */
    private void setupOverflowSizerClick(final TextSizer textSizer, final AlertDialog alert,
                                         View text) {
        if (text != null) {
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    textSizer.toggle();
                }
            });
        }
    }

    private void setupOverflowSettingsClick(ViewGroup v, final AlertDialog alert) {
        View info = v.findViewById(R.id.appInfoButton);

        if (info != null) {

            info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityStarter.startNewActivity(activity, SettingsActivity.class, -1, 0);
                    alert.dismiss();
                }
            });
        }
    }

    /**
     * If the custom title layout inflates, the notification id becomes the dialog title. The
     * message is a fixed failure text, and the single button only dismisses the dialog.
     */
    public void showNoNotificationUrlDialog(String notificationId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        ViewGroup v = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_title, null, false);

        if (v != null) {

            builder.setCustomTitle(v);

            TextView title = (TextView) v.findViewById(R.id.title);
            if (title != null)
                title.setText(notificationId);
        }

        builder.setMessage(R.string.notification_url_failure).setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showNetworkErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(R.string.network_failure).setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The positive button finishes this activity as well as closing the dialog; the negative
     * button only closes the dialog.
     */
    public void showNetworkErrorDialogFirstRun() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(R.string.network_failure_first_run)
                .setPositiveButton(R.string.close_app, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Creates the shared analytics object once per process. A stored preference for the suite
     * overrides the resource default, and debug mode picks the development suite instead of the
     * production one.
     */
    private void doOnInitAnalytics() {

        if (GlobalVals.analytics == null) {

            // start the google / omniture analytics
            SharedPreferences prefs = (new ApplicationConfiguration()).getAppPrefs();
            String omniture_suite, omniture_dc, google_id;

            if (!D.I().getAppConfig().isDebugMode()) {
                omniture_suite = prefs.getString("omnitureSuiteProduction", activity.getResources().getString(R.string.adobe_analytics_prod));
            } else {
                omniture_suite = prefs.getString("omnitureSuiteDevelopment", activity.getResources().getString(R.string.adobe_analytics_dev));
            }

            google_id = activity.getResources().getString(R.string.google_analytics_id);
            omniture_dc = "metrics.newsapp.example";

            GlobalVals.analytics = new SharedAnalytics(google_id, omniture_suite, omniture_dc);
            // Started with the activity that first reaches onCreate; persisted properties are
            // restored only after the object exists.
            GlobalVals.analytics.startAnalytics(activity, NBCApplication.getInstance().getAppVals().getFullappname());

            EventTracker.setupPersistedOmnitureProps(activity);
        }
    }

    private void doOnStartAnalytics() {
        if (GlobalVals.analytics != null) {
            GlobalVals.analytics.onStartActivity(activity);
        }
    }

    /**
     * Runs on the onResume worker thread, not the main thread.
     */
    private void doOnResumeAnalytics() {
        if (GlobalVals.analytics != null) {
            GlobalVals.analytics.onResumeActivity(activity);
        }

        comScore.onEnterForeground();
    }

    private void doOnStopAnalytics() {
        if (GlobalVals.analytics != null) {
            GlobalVals.analytics.onStopActivity(activity);
        }
    }

    /**
     * The foreground exit is reported on every pause, even while the shared analytics object is
     * null.
     */
    private void doOnPauseAnalytics() {
        if (GlobalVals.analytics != null) {
            GlobalVals.analytics.onPauseActivity();

        }

        comScore.onExitForeground();
    }

}
