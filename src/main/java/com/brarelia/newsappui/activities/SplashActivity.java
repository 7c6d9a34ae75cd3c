package com.brarelia.newsappui.activities;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.utils.ActivityStarter;

/**
 * Has no layout. It records the launch, then passes the intent's extras and deep link on to the
 * main activity and finishes.
 */
public class SplashActivity extends NBCActivity {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Phones are locked to portrait; large layouts may rotate.
    if (!getResources().getBoolean(R.bool.isLargeLayout)) {
      // set the activity to portrait only if the device is of smaller layout
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



    eventTracker.trackEventAppLaunch();
  }

  @Override
  public void setContentView() {

  }

  @Override public void onResume() {
    super.onResume();

    // Runs on every resume, but finish() means it normally runs once.
    startNextActivity();
  }

  protected void startNextActivity() {
    Bundle bundle = getIntent().getExtras();
    if (bundle == null) {
      bundle = new Bundle();
    }
    Uri inboundUri = getIntent().getData();
    if (inboundUri != null) {
      String origId = inboundUri.getLastPathSegment();
      if (!TextUtils.isEmpty(origId)) {
        // The full URI is forwarded, not the last segment, which only checks that the link has a
        // non-empty path end.
        bundle.putString("id", inboundUri.toString());
      }
    }

    //goto the handheld app main activity
    ActivityStarter.startMainActivity(this, bundle);
    //disregard across the board animation for the splash screen
    overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
    // Finishing keeps the splash out of the back stack.
    finish();
  }
}
