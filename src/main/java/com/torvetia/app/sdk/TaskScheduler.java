/*
 * Runs named, repeating jobs on this single timer and keeps at most one task per name in the map.
 * Each ScheduledTask registers itself from its constructor and starts inactive. activateTask
 * switches a task's work on, and cancelTask stops the task and forgets it. Each task's own lock
 * orders these switches against a run already in progress.
 */
package com.torvetia.app.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class TaskScheduler extends Timer {
   private com.torvetia.app.sdk.a_2 logger;
   private Map<String, TaskScheduler.ScheduledTask> tasks = null;

   public TaskScheduler(com.torvetia.app.sdk.a_2 logger) {
      this.logger = logger;
      this.tasks = new HashMap<String, TaskScheduler.ScheduledTask>();
   }

   public boolean cancelTask(String name) {
      TaskScheduler.ScheduledTask task = this.tasks.get(name);
      if (task != null) {
         // Taking the task's lock waits for any run already inside execute to finish, so no work
         // of this task starts after the flag is cleared.
         synchronized(task.lock) {
            task.active = false;
            task.cancel();
         }

         this.tasks.remove(name);
         // purge removes cancelled tasks from the timer's queue, which the cancel call alone
         // leaves in place.
         super.purge();
         return true;
      } else {
         return false;
      }
   }

   public TaskScheduler.ScheduledTask getTask(String name) {
      return this.tasks.get(name);
   }

   // Marks the named task as active so that its scheduled runs do their work.
   public boolean activateTask(String name) {
      TaskScheduler.ScheduledTask task = this.tasks.get(name);
      if (task != null) {
         synchronized(task.lock) {
            if (!task.active) {
               task.active = true;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * New tasks start inactive; they are scheduled but do nothing until activateTask(name) activates them.
    */
   abstract class ScheduledTask extends TimerTask {
      private boolean active = false;
      private Object lock = new Object();

      public ScheduledTask(String name, long delay, long period) {
         this.register(name, delay, period);
      }

      public ScheduledTask(String name, long period) {
         // This form waits a full period before the first run: a period of 5000 runs first at 5000
         // ms, then every 5000 ms.
         this.register(name, period, period);
      }

      // Replaces any task registered under the same name and schedules this one.
      private void register(String name, long delay, long period) {
         try {
            if (name != null && !name.isEmpty()) {
               // Zero passes this check; a negative value is only logged, and the task is then
               // neither mapped nor scheduled.
               if (delay >= 0L && period >= 0L) {
                  // The old holder of the name is cancelled before the put, so the map never keeps
                  // a task that is no longer current.
                  TaskScheduler.this.cancelTask(name);
                  TaskScheduler.this.tasks.put(name, this);
                  TaskScheduler.this.schedule(this, delay, period);
               } else {
                  TaskScheduler.this.logger.a('E', "Cannot add task (%s). Period/Delay invalid. Period = %d Delay = %d", new Object[]{name, period, delay});
               }
            } else {
               TaskScheduler.this.logger.a('E', "Cannot add task. Invalid name", new Object[0]);
            }
         } catch (Exception exception) {
            TaskScheduler.this.logger.a(exception, 'E', "Exception while initializing scheduler name(%s)", new Object[]{name});
         }

      }

      public abstract boolean execute();

      // Runs the work only while active; a false result deactivates the task.
      @Override
      public void run() {
         synchronized(this.lock) {
            if (this.active) {
               // execute runs on the timer thread while holding the lock, so a slow execute also
               // delays cancelTask and activateTask for this task.
               boolean keepActive = this.execute();
               if (!keepActive) {
                  this.active = false;
               }
            }

         }
      }
   }
}
