/*
 * Content provider that exists to run SDK setup when the app process starts. Android creates
 * providers declared in the manifest and calls attachInfo and then onCreate before the
 * application's own onCreate. As a result, the SDK gets the application context without an
 * explicit init call. onCreate stores the context in TBLTaboolaContextManager and then runs
 * Taboola.internalGlobalInit. The data methods answer every request with null or zero.
 */
package com.cyratra.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.cyratra.android.global_components.TBLTaboolaContextManager;

public final class TBLContextProvider extends ContentProvider {

    private static final String TAG = TBLContextProvider.class.getSimpleName();
    private static final String TABOOLA_SDK_PKG_PREFIX = "com.cyratra.android";

    //we use the TBLTaboolaContextManager Class to store the application's context for later use
    TBLTaboolaContextManager mTBLTaboolaContextManager = TBLTaboolaContextManager.getInstance();

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (info == null) {
            throw new IllegalStateException("TaboolaContextProvider | attachInfo() | " + "Android PackageManager supplied a null ProviderInfo instance. " +
                    "Component cannot work with null providerInfo.");
        } else if ((TABOOLA_SDK_PKG_PREFIX + "." + TBLContextProvider.class.getSimpleName()).equals(info.authority)) {
            // Rejects an authority that equals exactly the SDK package prefix plus the class name.
            // As the message says, that value comes from an unresolved app id in the manifest, and
            // throwing here stops the provider from attaching with it.
            throw new IllegalStateException("TaboolaContextProvider | attachInfo() | " + "Incorrect provider authority in manifest. " +
                    "Most likely due to a missing applicationId variable in application's build.gradle.");
        } else {
            super.attachInfo(context, info);
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The context is stored before internalGlobalInit runs, so anything in that init that
        // reads the context manager finds it already set.
        mTBLTaboolaContextManager.setApplicationContext(context);
        Taboola.internalGlobalInit(context);
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // nothing much to do here...
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // nothing much to do here...
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // nothing much to do here...
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // nothing much to do here...
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // nothing much to do here...
        return 0;
    }
}
