/*
 * Detects whether the Android app is in the foreground by counting started activities through the
 * lifecycle callbacks. A move from 0 to 1 calls onAppForeground, and a return to 0 calls
 * onAppBackground. One shared instance comes from getInstance and sees no events until register
 * hooks it to the Application. It reports to the Callback most recently set, and a lock on the tag
 * string guards reads and writes of that field.
 */
package com.conviva.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class ProcessObserver implements Application.ActivityLifecycleCallbacks {
   private static final String TAG = "ConvivaProcessObserver";
   private static ProcessObserver sInstance;
   private Callback callback;
   /**
    * Activities started and not yet stopped; only reaching 1 or 0 fires a callback, so starting
    * two activities and stopping one leaves 1 and fires nothing.
    */
   private int mStartedCounter = 0;

   public interface Callback {
      void onAppBackground();

      void onAppForeground();
   }

   private ProcessObserver() {
   }

   /**
    * Creates the instance on the first call; later calls return the same object.
    */
   public static synchronized ProcessObserver getInstance() {
      ProcessObserver instance;
      synchronized (ProcessObserver.class) {
         if (sInstance == null) {
            sInstance = new ProcessObserver();
         }
         instance = sInstance;
      }
      return instance;
   }

   /**
    * The created, destroyed, paused, resumed and save-state events are ignored.
    */
   public void onActivityCreated(Activity activity, Bundle bundle) {
   }

   public void onActivityDestroyed(Activity activity) {
   }

   public void onActivityPaused(Activity activity) {
   }

   public void onActivityResumed(Activity activity) {
   }

   public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
   }

   public void onActivityStarted(Activity activity) {
      int count = this.mStartedCounter + 1;
      this.mStartedCounter = count;
      // First started activity means the app came to the foreground
      if (count == 1) {
         // The literal is the same interned object that setCallback and removeCallback lock, so a
         // callback change cannot interleave with this call.
         synchronized ("ConvivaProcessObserver") {
            if (this.callback != null) {
               this.callback.onAppForeground();
            }
         }
      }
   }

   public void onActivityStopped(Activity activity) {
      int count = this.mStartedCounter - 1;
      this.mStartedCounter = count;
      // No started activities left means the app went to the background
      if (count == 0) {
         synchronized ("ConvivaProcessObserver") {
            if (this.callback != null) {
               this.callback.onAppBackground();
            }
         }
      }
   }

   public void register(Context context) {
        try {
        // Registers with the Application behind the given Context. Failures
        // are printed, not thrown.
        if (context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
   }

   /**
    * The count keeps changing afterwards, but transitions are reported to nobody.
    */
   public void removeCallback() {
      synchronized ("ConvivaProcessObserver") {
         this.callback = null;
      }
   }

   public void setCallback(Callback callback) {
      synchronized ("ConvivaProcessObserver") {
         this.callback = callback;
      }
   }
}
