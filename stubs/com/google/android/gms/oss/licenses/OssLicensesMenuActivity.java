// Stand-in for Google Play services' open-source licences screen (play-services-oss-licenses; not served by Maven Central): an empty screen.
package com.google.android.gms.oss.licenses;

import android.app.Activity;

public class OssLicensesMenuActivity extends Activity {
}
