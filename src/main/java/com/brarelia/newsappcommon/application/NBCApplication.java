package com.brarelia.newsappcommon.application;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.brarelia.newsappcommon.injection.AppModule;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.interfaces.NewsItemViewer;
import com.brarelia.newsappcommon.sql.DBHelper;
import com.brarelia.newsappcommon.utils.ApplicationVals;

import de.greenrobot.event.EventBus;

/**
 * Base Application of the apps: holds the instance, registers the app's module with D, counts the
 * running activities and keeps the open news item viewer.
 */
public abstract class NBCApplication extends Application {

    private static NBCApplication instance;

    /** Activities between onStart and onStop; 0 means the app is in the background. */
    public int runningActivities = 0;

    private NewsItemViewer newsItemViewer;

    private SQLiteDatabase newsItemsDatabase;

    public static NBCApplication getInstance() {
        return instance;
    }

    public static EventBus getEventBus() {
        return instance.getAppModule().getEventBus();
    }

    public abstract AppModule getAppModule();

    public abstract boolean isAmazonFlavor();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        D.register(getAppModule());
    }

    public ApplicationVals getAppVals() {
        return getAppModule().getAppVals();
    }

    public void setNewsItemViewer(NewsItemViewer newsItemViewer) {
        this.newsItemViewer = newsItemViewer;
    }

    /** The older generation's news item store (the Java model's tables), opened on first use and kept. */
    public synchronized SQLiteDatabase getNewsItemsDatabase() {
        if (newsItemsDatabase == null) {
            newsItemsDatabase = new DBHelper(this, getAppVals().getNewsItemsDatabaseName(), 18).getWritableDatabase();
        }
        return newsItemsDatabase;
    }
}
