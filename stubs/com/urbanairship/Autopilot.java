// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Takes off with the autopilot class named by the manifest meta-data com.urbanairship.autopilot. One manifest here
 * serves two programs, so an entry "com.urbanairship.autopilot:" + an Application class names the autopilot of the
 * program whose Application is (or extends) that class; the plain entry serves the others.
 */
public abstract class Autopilot implements UAirship.OnReadyCallback {

    public static synchronized void automaticTakeOff(Application application) {
        // once per Application (a test runner makes a new Application per test in one process)
        if (UAirship.isFlying() && UAirship.getApplicationContext() == application) return;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String name = null;
            for (Class<?> c = application.getClass(); name == null && info.metaData != null && c != Application.class; c = c.getSuperclass()) {
                name = info.metaData.getString("com.urbanairship.autopilot:" + c.getName());
            }
            if (name == null && info.metaData != null) name = info.metaData.getString("com.urbanairship.autopilot");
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
