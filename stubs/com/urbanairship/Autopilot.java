// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Takes off with the autopilot class named by the manifest meta-data com.urbanairship.autopilot. */
public abstract class Autopilot implements UAirship.OnReadyCallback {

    public static synchronized void automaticTakeOff(Application application) {
        if (UAirship.isFlying()) return;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString("com.urbanairship.autopilot");
            if (name == null) return;
            Autopilot autopilot = (Autopilot) Class.forName(name).getDeclaredConstructor().newInstance();
            UAirship.takeOff(application, autopilot.createAirshipConfigOptions(application), autopilot);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Unable to take off with the autopilot", e);
        }
    }

    public abstract AirshipConfigOptions createAirshipConfigOptions(Context context);

    public boolean allowEarlyTakeOff(Context context) { return true; }

    @Override
    public void onAirshipReady(UAirship airship) { }
}
