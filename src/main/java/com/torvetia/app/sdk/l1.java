package com.torvetia.app.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Named periodic tasks on one Timer; registering a name that is already in use cancels the task
 * that held it.
 */
class l1 extends Timer {
   private com.torvetia.app.sdk.a_2 b;
   private Map<String, l1.a_2> a = null;

   public l1(com.torvetia.app.sdk.a_2 logger) {
      this.b = logger;
      this.a = new HashMap<String, l1.a_2>();
   }

   /**
    * Returns false when nothing is registered under the name. The active flag is cleared under the
    * task's lock, so a run already in progress finishes before cancel takes effect and no later
    * run does any work.
    */
   public boolean c(String name) {
      l1.a_2 task = this.a.get(name);
      if (task != null) {
         synchronized(task.b) {
            task.a = false;
            task.cancel();
         }

         this.a.remove(name);
         // Drops cancelled tasks from the Timer queue.
         super.purge();
         return true;
      } else {
         return false;
      }
   }

   public l1.a_2 a(String name) {
      return (l1.a_2)this.a.get(name);
   }

   // Marks the named task as active so that its scheduled runs do their work.
   public boolean b(String name) {
      l1.a_2 task = this.a.get(name);
      if (task != null) {
         // Idempotent: a task that is already active stays active.
         synchronized(task.b) {
            if (!task.a) {
               task.a = true;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * New tasks start inactive; they are scheduled but do nothing until b(name) activates them.
    */
   abstract class a_2 extends TimerTask {
      private boolean a = false;
      private Object b = new Object();

      public a_2(String name, long delay, long period) {
         this.a(name, delay, period);
      }

      public a_2(String name, long period) {
         // The first run waits one full period.
         this.a(name, period, period);
      }

      // Replaces any task registered under the same name and schedules this one.
      private void a(String name, long delay, long period) {
         try {
            if (name != null && !name.isEmpty()) {
               // Zero is allowed here, but Timer.schedule rejects a period of zero; the catch
               // below logs that case.
               if (delay >= 0L && period >= 0L) {
                  // Cancels any earlier task with this name before the new one replaces it in the
                  // map.
                  l1.this.c(name);
                  l1.this.a.put(name, this);
                  l1.this.schedule(this, delay, period);
               } else {
                  l1.this.b.a('E', "Cannot add task (%s). Period/Delay invalid. Period = %d Delay = %d", new Object[]{name, period, delay});
               }
            } else {
               l1.this.b.a('E', "Cannot add task. Invalid name", new Object[0]);
            }
         } catch (Exception exception) {
            l1.this.b.a(exception, 'E', "Exception while initializing scheduler name(%s)", new Object[]{name});
         }

      }

      public abstract boolean a();

      // Runs the work only while active; a false result deactivates the task.
      @Override
      public void run() {
         synchronized(this.b) {
            if (this.a) {
               boolean keepActive = this.a();
               if (!keepActive) {
                  this.a = false;
               }
            }

         }
      }
   }
}
