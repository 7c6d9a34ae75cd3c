// Stand-in for the OneTrust consent SDK (not served by Maven Central): consent data for web views, the user's region, the preference center.
package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.onetrust.otpublishers.headless.Public.DataModel.OTGeolocationModel;

import org.json.JSONObject;

public class OTPublishersHeadlessSDK {
    private static final String US_PRIVACY = "IABGPP_6_String";

    public OTPublishersHeadlessSDK(Context context) {}

    /** Null until consent data has been downloaded. */
    public String getOTConsentJSForWebView() { return null; }

    /** Null until consent data has been downloaded. */
    public JSONObject getBannerData() { return null; }

    /** Null until consent data has been downloaded. */
    public OTGeolocationModel getLastDataDownloadedLocation() { return null; }

    /**
     * A plain preference center over the activity: one switch for the sale of personal data (on until the user opts
     * out); Save stores the US privacy string ("1YNN": notice given, not opted out of the sale, "1YYN": opted out) in
     * the default preferences and sends the app the consent-changed broadcast SPD_BG.
     */
    public void showPreferenceCenterUI(FragmentActivity activity) {
        String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString(US_PRIVACY, "1YNN");
        Switch sale = new Switch(activity);
        sale.setText("Allow the sale of my personal data");
        sale.setChecked(stored.charAt(2) == 'N');
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        sale.setPadding(pad, pad / 2, pad, 0);
        new AlertDialog.Builder(activity)
                .setTitle("Privacy preference center")
                .setView(sale)
                .setPositiveButton("Save", (dialog, which) -> {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putString(US_PRIVACY, "1Y" + (sale.isChecked() ? 'N' : 'Y') + "N").apply();
                    activity.sendBroadcast(new Intent("SPD_BG").setPackage(activity.getPackageName()));
                })
                .show();
    }
}
