/*
 * Hosts one settings fragment in R.id.settings_content, chosen in onCreate by comparing the int
 * "settingType" extra against SettingType ordinals. A missing extras bundle, or any value that
 * matches no other case, falls back to the general settings screen. For notification settings,
 * three further extras are forwarded into the fragment's constructor. setContentView installs the
 * settings layout and adopts its toolbar as the support action bar.
 */
package com.brarelia.newsappui.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.NBCActivity;

public class SettingsActivity extends NBCActivity {

    /**
     * The ordinals of these constants are the values carried in the "settingType" extra, so the
     * order of the constants is part of the intent format.
     */
    public enum SettingType {
        GENERAL_SETTINGS,
        NOTIFICATION_SETTINGS,
        ABOUT_SETTINGS,
        DEBUG_SETTINGS
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked only on layouts not flagged as large; large layouts keep free
        // rotation.
        boolean isLargeLayout = getResources().getBoolean(R.bool.isLargeLayout);
        if (!isLargeLayout) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Bundle.getInt returns 0 when the key is absent, which equals GENERAL_SETTINGS' ordinal,
        // so extras without "settingType" reach the final else branch. For example, extras holding
        // only "targetItem" read as 0 and show the general screen.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getInt("settingType") == SettingsActivity.SettingType.NOTIFICATION_SETTINGS.ordinal()) {
                // A missing "targetItem" arrives as null and a missing boolean extra as false.
                String targetItem = getIntent().getExtras().getString("targetItem");
                boolean enableTarget = getIntent().getExtras().getBoolean("enableTarget");
                boolean notificationsWereEnabled = getIntent().getExtras().getBoolean("notificationsWereEnabled");
                Fragment notificationSettingsFragment = new NotificationSettingsFragment(targetItem, enableTarget, notificationsWereEnabled);
                getSupportFragmentManager().beginTransaction().replace(R.id.settings_content, notificationSettingsFragment).commit();
            } else if (getIntent().getExtras().getInt("settingType") == SettingsActivity.SettingType.ABOUT_SETTINGS.ordinal()) {
                Fragment aboutSettingsFragment = new AboutSettingsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.settings_content, aboutSettingsFragment).commit();
            } else if(getIntent().getExtras().getInt("settingType") == SettingsActivity.SettingType.DEBUG_SETTINGS.ordinal()) {
                Fragment debugSettingsFragment = new DebugSettingsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.settings_content, debugSettingsFragment).commit();
            } else {
                Fragment generalSettingsFragment = new GeneralSettingsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.settings_content, generalSettingsFragment).commit();
            }
        } else {
            Fragment generalSettingsFragment = new GeneralSettingsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_content, generalSettingsFragment).commit();
        }

        // This event is recorded on every onCreate, whichever settings screen is shown.
        eventTracker.trackEventMenuOpenSettings();

        setActionBarTextColor(ContextCompat.getColor(this, R.color.settings_text));
    }

    /**
     * The toolbar is looked up only after the layout is inflated, because it lives in
     * activity_settings.
     */
    public void setContentView() {
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
