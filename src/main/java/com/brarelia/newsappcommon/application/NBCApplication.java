package com.brarelia.newsappcommon.application;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.brarelia.newsappcommon.injection.AppModule;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.interfaces.NewsItemViewer;
import com.brarelia.newsappcommon.sql.DBHelper;
import com.brarelia.newsappcommon.utils.ApplicationVals;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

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

    /** The oldest generation's bus (its views and activities subscribe with Otto's @Subscribe). */
    private final Bus eventBus = new MainThreadBus();

    public static NBCApplication getInstance() {
        return instance;
    }

    public static Bus getEventBus() {
        return instance.eventBus;
    }

    /** Events posted from other threads (e.g. ModelLoader's) reach the subscribers on the main thread. */
    private static class MainThreadBus extends Bus {
        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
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
