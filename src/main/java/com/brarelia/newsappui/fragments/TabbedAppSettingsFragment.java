/*
 * Extends the base settings screen with home, history and saved rows that navigate through the
 * host drawer activity. The base onActivityCreated runs findPreferences, which this class extends,
 * before the three setup methods use its fields. The history and saved rows show an icon built
 * from the first image URL the model store emits, and it is reloaded when the store posts a change
 * event. Those subscriptions end at pause through untilPause.
 */
package com.brarelia.newsappui.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brarelia.newsappcommon.image.AIMSDataModel;
import com.brarelia.newsappcommon.neomodel.store.NBCModelStore;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.NBCLeftDrawerActivity;

import rx.android.schedulers.AndroidSchedulers;

public class TabbedAppSettingsFragment extends SettingsFragment {

    /**
     * Casts the host, so the fragment must sit in the left-drawer activity type; any other host
     * throws ClassCastException on click.
     */
    protected NBCLeftDrawerActivity getNBCActivity() {
        return (NBCLeftDrawerActivity) getActivity();
    }

    private Preference saved;
    private Preference historyPref;
    private Preference home;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupSaved();
        setupHistory();
        setupHome();
    }

    /**
     * Calls super first so the base rows are found, then looks up this class's three rows.
     */
    @Override
    protected void findPreferences() {
        super.findPreferences();
        home = findPreference(getResources().getString(R.string.pref_key_home));
        historyPref = findPreference(getResources().getString(R.string.pref_key_history));
        saved = findPreference(getResources().getString(R.string.pref_key_saved));
    }

    private void updateHistoryImage() {
        // observeOn moves results to the main thread, where preference icons can be set; each
        // emitted URL replaces the current icon.
        untilPause(modelStore.firstHistoryImageUrl().observeOn(AndroidSchedulers.mainThread()).subscribe(new ReportErrorObserver<String>("SettingsFragment:setupHistory") {
            @Override
            public void onNext(final String firstHistoryImageUrl) {
                setupItemIcon(historyPref, firstHistoryImageUrl, R.drawable.options_history);
            }
        }));
    }

    private void updateSavedImage() {
        untilPause(modelStore.firstSavedItemImageUrl().observeOn(AndroidSchedulers.mainThread()).subscribe(new ReportErrorObserver<String>("SettingsFragment:setupSaved") {
            @Override
            public void onNext(final String firstCoverArtUrl) {
                setupItemIcon(saved, firstCoverArtUrl, R.drawable.options_saved);
            }
        }));
    }


    /**
     * Loads the icon now; later updates come from HistoryChanged events.
     */
    private void setupHistory() {
        updateHistoryImage();
        historyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                getNBCActivity().showFrontUserInitiated("XXXhistory");
                return true;
            }
        });
    }

    /**
     * Loads the icon now; later updates come from SavedItemsChanged events.
     */
    private void setupSaved() {
        updateSavedImage();
        saved.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                getNBCActivity().showFrontUserInitiated("XXXsaved");
                return true;
            }
        });
    }

    /**
     * Falls back to the default drawable when the fragment is detached or the URL is null or
     * empty. Otherwise it asks AIMSDataModel for a square image at the settings icon size, for
     * example buildUrl(48, 48, SMART_T_CROP) if the dimension resolves to 48 px, and loads it as a
     * bitmap.
     */
    private void setupItemIcon(final Preference preference, final String imageUrl, final int defaultImage) {
        if (!isAdded() || TextUtils.isEmpty(imageUrl)) {
            preference.setIcon(defaultImage);
        } else {
            final int iconSize = getResources().getDimensionPixelSize(R.dimen.settings_icon_size);
            final String aimsUrl = new AIMSDataModel(imageUrl).buildUrl(iconSize, iconSize, AIMSDataModel.AIMSMode.SMART_T_CROP);

            Glide.with(this).load(aimsUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, final GlideAnimation glideAnimation) {
                    // Checked again because the load finishes later and the fragment may have
                    // detached by then, leaving getResources unusable.
                    if (isAdded()) {
                        preference.setIcon(new BitmapDrawable(getResources(), resource));
                    }
                }
            });
        }
    }

    private void setupHome() {
        home.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                getNBCActivity().goHome();
                return true;
            }
        });
    }

    /**
     * Delivered through the base class's eventBus registration, so only while resumed; subscribing
     * again refreshes the saved icon.
     */
    public void onEventMainThread(NBCModelStore.SavedItemsChanged event) {
        updateSavedImage();
    }

    public void onEventMainThread(NBCModelStore.HistoryChanged event) {
        updateHistoryImage();
    }

}
