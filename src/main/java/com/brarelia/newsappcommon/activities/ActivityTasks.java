/*
 * Checks whether a newer release of the app is advertised in the stored settings and, if so,
 * offers the user an upgrade. It reads a JSON array saved under "googlePlayApp" in the app
 * preferences. Any entry whose "latestVersion" parses as an integer above the installed
 * versionCode gets a dialog whose positive button opens that entry's "url" in a browser. Nothing
 * happens unless the context is an Activity. A failure in parsing or package lookup ends the whole
 * check silently.
 */
package com.brarelia.newsappcommon.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.utils.ActivityStarter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTasks {

    public static void checkForUpdate(final Context context) {
        if (context instanceof Activity) {
            SharedPreferences appPrefs = new ApplicationConfiguration().getAppPrefs();
            // With no stored value the string is null, so the JSONArray constructor fails and the
            // outer catch ends the check with no dialog shown.
            String jsonStringArray = appPrefs.getString("googlePlayApp", null);
            JSONArray apps;
            try {
                apps = new JSONArray(jsonStringArray);
                for (int i = 0; i < apps.length(); i++) {
                    // Each element is read as text and parsed again, so an entry stored either as
                    // a nested object or as a JSON string of one parses the same way.
                    JSONObject googleApp = new JSONObject(apps.optString(i));
                    String latestVersionFromSettings = googleApp.optString("latestVersion");
                    final String message = googleApp.optString("upgradeMessage");
                    // A final reference lets the anonymous click listener read this entry's url
                    // when the button is pressed.
                    final JSONObject finalGoogleApp =  googleApp;
                    PackageInfo info = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0);
                    int versionCode = info.versionCode;

                    // This is just to catch the case that the field
                    // "latestVersion" was not set with a proper integer
                    try {
                        // Example: "42" against an installed versionCode of 40 shows the dialog;
                        // "" or "4.2" throws and skips only this entry.
                        int latestVersion = Integer.parseInt(latestVersionFromSettings);

                        // Every qualifying entry builds its own dialog, so two such entries put
                        // two dialogs on screen.
                        if (versionCode < latestVersion) {
                            // Notify user for upgrade
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(message).setPositiveButton("Yes, take me there!", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The url is read at click time; optString gives an
                                            // empty string if the entry has none.
                                            Uri marketUri = Uri.parse(finalGoogleApp.optString("url"));
                                            dialog.dismiss();
                                            ActivityStarter.startBrowser(context, marketUri);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        /** On cancel of dialog shut it */
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                            builder.create();
                            builder.show();
                        }
                    } catch (NumberFormatException nfe) {
                        // Silently fail
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
