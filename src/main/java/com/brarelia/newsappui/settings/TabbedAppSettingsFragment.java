/*
 * Extends the general settings screen with five navigation entries (home, history, saved, search,
 * font size) whose clicks call into the host activity, reached through a cast to
 * NBCLeftDrawerActivity. findPreferences reuses the parent's lookup, then finds and wires these
 * entries at once, while the parent's entries are wired later by setupClicks. On each resume,
 * icons across the whole preference tree are tinted with the settings tint colour, deferred by
 * posting to the view. getTitle returns null instead of the parent's title.
 */
package com.brarelia.newsappui.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;

import com.brarelia.newsappcommon.image.ImageUtilsKt;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.NBCLeftDrawerActivity;

public class TabbedAppSettingsFragment extends GeneralSettingsFragment {
    private Preference home;
    private Preference historyPref;
    private Preference saved;
    private Preference search;
    private Preference fontSize;

    /**
     * The cast throws ClassCastException if the fragment is attached to any other activity type.
     */
    protected NBCLeftDrawerActivity getNBCActivity() {
        return (NBCLeftDrawerActivity) getActivity();
    }

    protected void findPreferences(String rootKey) {
        // The parent call must come first: it inflates the hierarchy that the lookups below
        // search.
        super.findPreferences(rootKey);

        home = findPreference(getResources().getString(R.string.pref_key_home));
        historyPref = findPreference(getResources().getString(R.string.pref_key_history));
        saved = findPreference(getResources().getString(R.string.pref_key_saved));
        search = findPreference(getResources().getString(R.string.pref_key_search));
        fontSize = findPreference(getResources().getString(R.string.pref_key_launch_font_sizer));

        // These setup methods dereference their fields without a null check, so all five keys must
        // exist in the inflated preference XML.
        setupSaved();
        setupHistory();
        setupHome();
        setupSearch();
        setupFontSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is null when the fragment has no view. Posting runs the tinting from the view's
        // message queue after onResume returns.
        if (getView() != null) {
            getView().post(new Runnable() {
                public void run() {
                    tintIcons(getPreferenceScreen());
                }
            });
        }
    }

    /**
     * Recursion descends into nested groups, and a group's own icon is also tinted. isAdded is
     * checked per item because the posted runnable may run after the fragment is detached, when
     * getResources would fail.
     */
    private void tintIcons(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup) {
                tintIcons((PreferenceGroup) p);
            }
            if (isAdded()) {
                ImageUtilsKt.tintDrawable(p.getIcon(), getResources().getColor(R.color.settings_tint));
            }
        }
    }

    private void setupHistory() {
        historyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Asks the host activity to show the front keyed by this fixed string; returning
                // true, as in each listener below, consumes the click.
                getNBCActivity().showFrontUserInitiated("XXXhistory");
                return true;
            }
        });
    }

    private void setupSaved() {
        saved.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getNBCActivity().showFrontUserInitiated("XXXsaved");
                return true;
            }
        });

    }

    private void setupHome() {
        home.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getNBCActivity().goHome();
                return true;
            }
        });

    }

    private void setupSearch() {
        search.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getNBCActivity().showSearch();
                return true;
            }
        });

    }

    private void setupFontSize() {
        fontSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getNBCActivity().showTextSizer();
                return true;
            }
        });

    }

    protected String getTitle() {
        return null;
    }
}
