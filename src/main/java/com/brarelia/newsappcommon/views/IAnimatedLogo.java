package com.brarelia.newsappcommon.views;

import android.app.Activity;

/**
 * An app logo that animates while content loads; setupViews finds its views in the activity.
 */
public interface IAnimatedLogo {

    void setupViews(Activity activity);

    void startAnimation();

    void stopAnimation(boolean hide);

    void hide();

    void show();
}
