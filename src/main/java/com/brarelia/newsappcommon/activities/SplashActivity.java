/*
 * Shows the launch screen, runs the application startup tasks and then sends the user on to the
 * main activity. The launch counts as a first run when the "Today.db" database file does not exist
 * yet. On later runs onResume moves straight to the main activity. On a first run it checks the
 * network, keeps phones in portrait, copies the bundled web files in the background and waits for
 * onModelFirstLoadComplete before moving on. Fonts are copied again whenever the stored
 * "localAssetsVersion" is below the configured version, and the new version is then saved.
 */
package com.brarelia.newsappcommon.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.ApplicationStartupTasks;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.BundledFiles;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.GlobalVals;

import java.io.File;

public class SplashActivity extends NBCActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // the app's startup tasks (feed URLs, push, app config) come first: the base activity's
        // setup reads what they set
        ApplicationStartupTasks startup = new ApplicationStartupTasks(getApplication(), NBCApplication.getInstance().getAppVals());
        startup.run();
        startup.runAsync();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // The theme may provide no action bar, so it is hidden only when one exists.
        ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.hide();
        }


        EventTracker.trackEventAppLaunch();

    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {

        super.onResume();

        // Runs before the first-run check. On a later run it starts the main activity and finishes
        // this one, but the rest of onResume still runs, including the font version check below.
        doAssetCopies();

        if(isFirstRun()) {
            checkNetwork();
            if(!GlobalVals.isLargeLayout) {
                // phones stay in portrait orientation
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            doWebFilesCopiesFromAssets();
        }

        SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();
        // A missing key reads as 0, which is below any positive configured version. For example,
        // with a stored 0 and a configured 3, fonts are copied and 3 is saved; on the next resume
        // 3 < 3 is false, so nothing is copied.
        int assetsVersion = prefs.getInt("localAssetsVersion", 0);
        if(isFirstRun()
                || assetsVersion < NBCApplication.getInstance().getAppVals().getLocalAssetsVersion()) {
            doFontCopiesFromRes();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("localAssetsVersion",
                    NBCApplication.getInstance().getAppVals().getLocalAssetsVersion());
            // apply() writes in the background and exists from Gingerbread on; older platforms
            // fall back to the blocking commit().
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }

    }

    private void checkNetwork() {

        ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case also shows the
        // first-run error dialog.
        if(netInfo == null || !netInfo.isConnected())
            baseActivityHelper.showNetworkErrorDialogFirstRun();

    }

    // copies the bundled web files on a background-priority thread
    private void doWebFilesCopiesFromAssets() {
        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                BundledFiles bundledFiles = new BundledFiles();
                bundledFiles.copyWebfilesFromAssets();
            }
        }).start();
    }

    /**
     * Copies the fonts on a background-priority thread, so onResume does not wait for the copy and
     * the version saved below does not wait for it either.
     */
    private void doFontCopiesFromRes() {
        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                BundledFiles bundledFiles = new BundledFiles();
                bundledFiles.copyFontsFromAssets();
            }
        }).start();
    }

    private void doAssetCopies() {

        BundledFiles bundledFiles = new BundledFiles();
        // Runs on the main thread on every resume, before navigation is decided.
        bundledFiles.retieveAndUnzipWebfiles();

        // on first run onModelFirstLoadComplete starts the next activity
        if(!isFirstRun()) {
            startNextActivity(false);
        }

    }

    @Override
    public void onModelFirstLoadComplete(String sectionName) {
        startNextActivity(true);
    }

    protected void startNextActivity(boolean isFirstRun) {

        // Extras from the launching intent are passed on, so data that came with it reaches the
        // main activity; a new Bundle is used when there are none.
        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            extras = new Bundle();
        }
        if(isFirstRun) {
            extras.putBoolean("FirstRun", true);
        }
        ActivityStarter.startMainActivity(this, extras, false);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        // Finishing removes the splash screen from the back stack, so Back in the main activity
        // does not return here.
        finish();

    }

    private boolean isFirstRun() {
        // getDatabasePath only builds the path and does not create the file. isFirstRun is checked
        // again at each call, so it reflects whether the database exists at that moment.
        File dbFile = getDatabasePath("Today.db");
        return !dbFile.exists();
    }

}
