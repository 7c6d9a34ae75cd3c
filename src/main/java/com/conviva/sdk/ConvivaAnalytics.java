/*
 * Holds one process-wide Conviva client and the analytics objects built on it, all in static
 * fields. Almost every public call wraps its work in a Runnable that runOnExecutor submits to a
 * single-thread executor. Each Runnable takes the shared lock, so the calls run one at a time, in
 * the order they were made, after the caller has returned. init must come first: until its task
 * has built mClient, later tasks only log an error. Built analytics join a shared list that
 * foreground and background notifications reach and that release tears down, after which init can
 * set everything up again.
 */
package com.conviva.sdk;

import android.content.Context;
import android.util.Log;

import com.conviva.api.AndroidSystemInterfaceFactory;
import com.conviva.api.ClientSettings;
import com.conviva.api.ConvivaException;
import com.conviva.api.ProcessObserver;
import com.conviva.api.SystemFactory;
import com.conviva.api.SystemSettings;
import com.conviva.api.system.SystemInterface;
import com.conviva.utils.Lang;
import com.conviva.utils.NamedThreadFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * APIs for Conviva SDK Initialization and Configuration
 */
public class ConvivaAnalytics {
    private static final String TAG = ConvivaAnalytics.class.getName();
    /**
     * Set by configureWithSettings, or directly by configureExistingClient. Every queued task
     * checks that it is non-null and initialized before using it, and release sets it back to
     * null.
     */
    protected static ClientAPI mClient;


    /**
     * Accumulates settings across init calls through ConvivaUtils.merge. The two-argument init
     * passes its current value as the caller's settings, and release clears it and sets it to
     * null.
     */
    protected static Map<String, Object> settings;
    /**
     * Analytics objects that have been given the client. Being copy-on-write, the for-each loops
     * see a snapshot even if an entry is removed while they iterate. release sets it to null,
     * which is why init recreates it.
     */
    private static List<ConvivaExperienceAnalytics> analyticsList = new CopyOnWriteArrayList<>();

    /**
     * Replaced each time configureWithSettings builds a client, and kept so release can release it
     * after the client.
     */
    static SystemFactory androidSystemFactory;
    /**
     * Guards the static state touched inside queued tasks, the process observer callbacks and the
     * release callback.
     */
    private static final Object lock = new Object();
    /**
     * Created lazily by runOnExecutor and set to null by release after shutdown, so the first call
     * after a release starts a fresh thread.
     */
    private static ExecutorService convivaExecutor;
    /**
     * Handed to every analytics object built here so it can remove itself from analyticsList. It
     * is created lazily with the executor and cleared by release.
     */
    private static ConvivaExperienceAnalytics.ReleaseCallback releaseCallback;

    /**
     * Configures the Conviva SDK such that it can accept and process API calls.
     *
     * @param context
     * @param customerKey
     * @param settings
     * @param sysInf
     */
    public static void init(final Context context, final String customerKey, final Map<String, Object> settings, final SystemInterface sysInf) {

        // The whole setup runs on the executor, so init returns before the client exists. Calls
        // made right after it queue behind this task and see its result.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Log.d(TAG, "init: ");
                    // analyticsList is null only after release, so this check lets init work again
                    // after a release.
                    if (analyticsList == null) {
                        analyticsList = new CopyOnWriteArrayList<ConvivaExperienceAnalytics>();
                    }

                    // Stores the merged map for later two-argument init calls.
                    // configureWithSettings below still receives only the map passed to this call.
                    ConvivaAnalytics.settings = ConvivaUtils.merge(ConvivaAnalytics.settings, settings);

                    ConvivaAnalytics.configureWithSettings(context, customerKey, settings, sysInf);

                    // Replaces whatever callback the observer held. Each foreground or background
                    // transition is reported as a playback event to every analytics object
                    // registered at that moment, under the lock so it cannot interleave with
                    // registration or release.
                    ProcessObserver.getInstance().setCallback(new ProcessObserver.Callback() {
                        @Override
                        public void onAppForeground() {
                            synchronized (lock) {
                                for (ConvivaExperienceAnalytics analytics : analyticsList) {
                                    analytics.reportPlaybackEvent(ConvivaSdkConstants.Events.FOREGROUND.getValue());
                                }
                            }
                        }

                        @Override
                        public void onAppBackground() {
                            synchronized (lock) {
                                for (ConvivaExperienceAnalytics analytics : analyticsList) {
                                    analytics.reportPlaybackEvent(ConvivaSdkConstants.Events.BACKGROUND.getValue());
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Submits the task only when the executor is absent, in which case it is created, or still
     * running. If an executor exists but has been shut down, the task is silently dropped. Any
     * exception while creating or submitting is printed and swallowed, so callers never see a
     * failure.
     */
    private static synchronized void runOnExecutor(final Runnable runnable) {
        try {
            if (convivaExecutor == null || !convivaExecutor.isShutdown()) {
                if (convivaExecutor == null) {
                    convivaExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ConvivaAnalytics"));
                }
                // The callback ignores removals when no initialized client exists. Otherwise it
                // removes the monitor under the lock, and removing an instance that is not in the
                // list leaves the list unchanged.
                if (releaseCallback == null) {
                    releaseCallback = new ConvivaExperienceAnalytics.ReleaseCallback() {
                        @Override
                        public void onRelease(ConvivaExperienceAnalytics monitor) {
                            synchronized (lock) {
                                if (mClient == null || !mClient.isInitialized()) {
                                    Log.e(TAG, "release() : ConvivaVideoAnalytics not yet configured");
                                    return;
                                }
                                analyticsList.remove(monitor);
                            }
                        }
                    };
                }
                // Checked again after the possible creation above, so a freshly made executor also
                // receives the task.
                if (convivaExecutor != null && !convivaExecutor.isShutdown()) {
                    convivaExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                runnable.run();
                            } catch (Exception e) {
                                Log.e(TAG, "runOnExecutor() : task failed", e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the Conviva SDK such that it can accept and process API
     * calls.
     *
     * @param context
     * @param customerKey
     * @param settings
     */
    public static void init(final Context context, final String customerKey, final Map<String, Object> settings) {
        Log.d(TAG, "init: ");
        // Passing null makes configureWithSettings build the secure Android system interface from
        // the application context.
        init(context, customerKey, settings, null /*AndroidSystemInterface*/);
    }

    /**
     * Configures the Conviva SDK such that it can accept and process API calls.
     *
     * @param context
     * @param customerKey
     */
    public static void init(final Context context, final String customerKey) {
        Log.d(TAG, "init: ");
        // Reads the static settings on the caller's thread, so it reuses whatever earlier init
        // calls merged. Before any init, or after a release, that value is null.
        init(context, customerKey, settings);
    }


    /**
     * Places device and other metadata info into the client state
     *
     * @param deviceInfo key value parameters to to send over analytics layer.</br>
     *                   <table>
     *                   <tr><td>brand</td><td>The brand name of the device (e.g: apple)</td></tr>
     *                   <tr><td>advertisingId</td><td>The AdvertisingID</td></tr>
     *                   <tr><td>platform</td><td>(optional) description of the device platform, e.g: OS info (e.g. iPhone OS version 7.1.1 build 11D201 on iPhone5,1)</td></tr>
     *                   <tr><td>maker</td><td>(optional) the device maker (e.g: htc)</td></tr>
     *                   <tr><td>model</td><td>the device model (e.g: nexus2)</td></tr>
     *                   <tr><td>type</td><td>the type of the device (e.g: Phone)</td></tr>
     *                   <tr><td>osName</td><td>the name of the OS (e.g: Android)</td></tr>
     *                   <tr><td>osVersion</td><td>the version of the OS (e.g: Jelly Bean 4.1 )</td></tr>
     *                   <tr><td>type</td><td>the type of the event (e.g: metadata)</td></tr>
     *                   <tr><td>library</td><td>(optional) additional framework and device information (e.g: Android SDK 17 )</td></tr>
     *                   <tr><td>platform</td><td>the platform name and version on which the client is running</td></tr>
     *                   <tr><td>imageName</td><td>(optional) Image name</td></tr>
     *                   <tr><td>imageType</td><td>(optional) Image type</td></tr>
     *                   <tr><td>hwModel</td><td>(optional) Hardware model</td></tr>
     *                   <tr><td>launchTimeInEpochSecs</td><td>the time taken to launch the app in milliseconds</td></tr>
     *                   <tr><td>isBackgrounded</td><td>Specifies if the app is in the background when the app metadata is sent to Conviva</td></tr>
     *                   <tr><td>viewArea</td><td>(optional) the Screen Area of the device (e.g: 640x320 )</td></tr>
     *                   <tr><td>networkInfo</td><td>(optional) Data regarding the network on which the user is connected</td></tr>
     *                   </table>
     */
    public static void setDeviceInfo(final Map<String, Object> deviceInfo) {
        // The map is forwarded only if the client is initialized when the task runs. Otherwise it
        // is dropped after logging.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mClient == null || !mClient.isInitialized()) {
                        Log.e(TAG, "setDeviceInfo() : ConvivaVideoAnalytics not yet configured");
                        return;
                    }
                    mClient.updateDeviceInfo(deviceInfo);
                }
            }
        });
    }

    /**
     * Builds a ConvivaVideoAnalytics instance that can be used to report video and player metadata and playback events.
     */
    public static ConvivaVideoAnalytics buildVideoAnalytics(final Context context) {
        // The object is created on the caller's thread with the executor and release callback as
        // the fields hold them at this moment, before runOnExecutor may create them.
        final ConvivaVideoAnalytics analytics = new ConvivaVideoAnalytics(context, convivaExecutor, releaseCallback);
        // The client is attached later, on the executor. If no initialized client exists then, the
        // returned object gets no client and is not added to analyticsList, so it receives no
        // foreground or background events.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mClient == null || !mClient.isInitialized()) {
                        Log.e(TAG, "buildVideoAnalytics() : ConvivaVideoAnalytics not yet configured");
                        return;
                    }
                    analytics.setClient(mClient);
                    analyticsList.add(analytics);
                }
            }
        });
        // Returned at once, before setClient has run.
        return analytics;
    }

    /**
     * Builds a ConvivaAdAnalytics instance that can be used to report Ad metadata and playback events.
     */
    public static ConvivaAdAnalytics buildAdAnalytics(final Context context, final ConvivaVideoAnalytics videoAnalytics) {
        // Follows the same pattern as buildVideoAnalytics. The video analytics, which may be null,
        // goes straight to the constructor.
        final ConvivaAdAnalytics adAnalytics = new ConvivaAdAnalytics(context, videoAnalytics, convivaExecutor, releaseCallback);
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mClient == null || !mClient.isInitialized()) {
                        Log.e(TAG, "buildAdAnalytics() : ConvivaVideoAnalytics not yet configured");
                        return;
                    }
                    adAnalytics.setClient(mClient);
                    analyticsList.add(adAnalytics);
                }
            }
        });
        return adAnalytics;
    }


    /**
     * Builds a ConvivaAdAnalytics instance that can be used to report Ad metadata and playback events.
     */
    public static ConvivaAdAnalytics buildAdAnalytics(final Context context) {
        // Builds an ad analytics with no associated video analytics.
        return buildAdAnalytics(context, null);
    }


    /**
     * Reports App level events (playback related). This is not used as part of ConvivaAdAnalytics or ConvivaVideoAnalytics
     *
     * @param eventName the name of the event to be reported
     * @param attributes attributes to be reported along the event
     */
    public static void reportAppEvent(final String eventName, final Map<String, Object> attributes) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mClient == null || !mClient.isInitialized()) {
                        Log.e(TAG, "reportAppEvent() : ConvivaVideoAnalytics not yet configured");
                        return;
                    }
                    // reportAppBackgrounded and reportAppForegrounded also arrive here, with null
                    // attributes. A failed send leaves no log entry.
                    try {
                        // -2: app level event, not bound to a session
                        mClient.sendCustomEvent(-2, eventName, attributes);
                    } catch (ConvivaException e) {
                        //ignore
                    }
                }

            }
        });
    }

    /**
     * Reports the App as being backgrounded.
     */
    public static void reportAppBackgrounded() {
        // Sent with no attributes. It passes the same queue and client check as any other app
        // event.
        reportAppEvent("App.Backgrounded", null);
    }

    /**
     * Reports the App as being foregrounded.
     */
    public static void reportAppForegrounded() {
        reportAppEvent("App.Foregrounded", null);
    }


    /**
     * Runs only inside init's locked task. When a client already exists it does nothing, so a
     * repeated init only merges settings and re-registers the observer callback. A missing key, a
     * null context or a system interface that reports not initialized each leave mClient null, and
     * every later task then logs that the SDK is not configured.
     */
    private static void configureWithSettings(Context context, String customerKey, Map<String, Object> settings, SystemInterface sysInf) {
        if (mClient == null) {
            //Check if customerKey is valid.
            if (!Lang.isValidString(customerKey)) {
                Log.e(TAG, "SDK NOT ready due to lack of customerKey");
                return;
            }

            if (context == null) {
                Log.e(TAG, "Android Context cannot be null");
                return;
            }
            if (sysInf == null) {
                sysInf = AndroidSystemInterfaceFactory.buildSecure(context.getApplicationContext());
            }

            if (sysInf.isInitialized()) {
                //Step 1 : Build SystemSettings
                SystemSettings systemSettings = new SystemSettings();

                // logLevel must be a string that exactly matches a SystemSettings.LogLevel
                // constant name. Any other string makes valueOf throw, which ends the init task
                // before a client is built. Without the key, logging is NONE.
                if (ConvivaUtils.getStringValue(settings, "logLevel") != null) {
                    systemSettings.logLevel = SystemSettings.LogLevel.valueOf(ConvivaUtils.getStringValue(settings, "logLevel"));
                } else {
                    systemSettings.logLevel = SystemSettings.LogLevel.NONE;
                }
                systemSettings.allowUncaughtExceptions = false;

                //Step 2 : Build a system factory.
                androidSystemFactory = new SystemFactory(sysInf, systemSettings);

                //Step 3 : Build ClientSettings
                ClientSettings cs = new ClientSettings(customerKey);
                // Copied as it is, so it is null when the key is absent.
                cs.gatewayUrl = ConvivaUtils.getStringValue(settings, "gatewayUrl");
                // heartbeatInterval must be stored as an Integer. The cast throws for other types,
                // such as a Long or a String.
                if (settings != null && settings.get("heartbeatInterval") != null) {
                    cs.heartbeatInterval = (Integer) settings.get("heartbeatInterval");
                }

                //Step 4 : Build the client object
                mClient = new ClientAPI(cs, androidSystemFactory, "4.0.33");
                // A failing sensor broadcast is printed and ignored, and the freshly built client
                // stays in place.
                try {
                    ConvivaVideoSensorEventsBroadcaster.getInstance(context).sendBroadcast(
                            ConvivaVideoSensorEventsBroadcaster.VideoSensorEvents.VIDEO_EVENTS_SDK_INIT, mClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses an already built client instead of configuring a new one.
     * **/

    public static void configureExistingClient(ClientAPI client) {
        // Assigned directly on the caller's thread, without the lock or executor. It registers no
        // observer callback and creates no executor. A later init then skips building a client
        // because mClient is no longer null.
        mClient = client;
    }

    /**
     * Allows switching ON/OFF certain types of data collection.
     *
     * @param userPreferencesForDataCollection Set OFF for the preference you want to turn data collection  OFF
     */
    public static void setUserPreferenceForDataCollection(final Map<String, Boolean> userPreferencesForDataCollection) {
        // The preferences go to the static SystemFactory setter only once a client is initialized.
        // Before that they are dropped after logging.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mClient == null || !mClient.isInitialized()) {
                        Log.e(TAG, "setUserPreferenceForDataCollection() : ConvivaVideoAnalytics not yet configured");
                        return;
                    }
                    SystemFactory.setUserPreferenceForDataCollection(userPreferencesForDataCollection);
                }
            }
        });
    }


    /**
     * Passes the user's data deletion preferences to the system factory.
     */
    public static void setUserPreferenceForDataDeletion(final Map<String, Boolean> userPreferencesForDataDeletion) {
        // Gated the same way as the data-collection preference, so it is dropped after logging
        // when no client is initialized.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mClient == null || !mClient.isInitialized()) {
                        Log.e(TAG, "setUserPreferenceForDataDeletion() : ConvivaVideoAnalytics not yet configured");
                        return;
                    }
                    SystemFactory.setUserPreferenceForDataDeletion(userPreferencesForDataDeletion);
                }
            }
        });
    }

    /**
     * Releases resources consumed by the Conviva SDK.
     */
    public static void release() {
        // Tears down in a fixed order: observer callback, analytics objects, client, system
        // factory, then the static state and the executor.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mClient == null || !mClient.isInitialized()) {
                        Log.e(TAG, "release() : ConvivaVideoAnalytics not yet configured");
                        return;
                    }

                    // Removed first, so no foreground or background notification walks the list
                    // while it is being torn down.
                    ProcessObserver.getInstance().removeCallback();

                    // Each analytics object is released before the client it reports through. The
                    // copy-on-write iteration stays valid even if entries are removed meanwhile.
                    for (ConvivaExperienceAnalytics ca : analyticsList) {
                        ca.releaseInternal();
                    }

                    // A failing client release is printed and teardown continues, so the factory
                    // and the static state are still reset.
                    try {
                        mClient.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //Should be called after mClient.release()
                    if (androidSystemFactory != null)
                        androidSystemFactory.release();

                    if (settings != null)
                        settings.clear();
                    // After this, the two-argument init starts from a null settings map.
                    settings = null;
                    mClient = null;
                    // The next init creates a new list, and objects built before release are not
                    // carried over.
                    analyticsList.clear();
                    analyticsList = null;
                    releaseCallback = null;

                    // shutdown is called from the executor's own thread, so this task finishes and
                    // tasks already queued still run, where they find mClient null. Nulling the
                    // field lets the next call create a new executor.
                    synchronized (ConvivaAnalytics.class) {
                        try {
                            convivaExecutor.shutdown();
                            convivaExecutor = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * All members are static, and the private constructor prevents instances.
     */
    private ConvivaAnalytics() {

    }
}
