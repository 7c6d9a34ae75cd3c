// Stand-in for the consent SDK's logger (OneTrust, not served by Maven Central): a line at the given log priority.
package com.onetrust.otpublishers.headless.Internal.Log;

import android.util.Log;

public final class OTLogger {
  public static void a(int priority, String tag, String message) {
    Log.println(priority, tag, message);
  }
}
