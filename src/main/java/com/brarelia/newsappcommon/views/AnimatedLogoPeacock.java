/*
 * Runs a frame animation on the animated_logo image view and shows or hides it. setupViews must be
 * called first to look up the view; until then, or when the layout lacks it, every method does
 * nothing. The view's background is cast to AnimationDrawable to start and stop it.
 */
package com.brarelia.newsappcommon.views;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brarelia.newsappcommon.R;

public class AnimatedLogoPeacock implements IAnimatedLogo {
	
	private ImageView peacock;
	


	private void findViews(Activity activity) {
		peacock = (ImageView) activity.findViewById(R.id.animated_logo);
	}
	
	@Override
	public void startAnimation() {
		if (peacock != null) {
			peacock.setVisibility(View.VISIBLE);
			AnimationDrawable peacockWingsAnimation = (AnimationDrawable) peacock.getBackground();
			peacockWingsAnimation.start();
		}
	}

	@Override
	public void stopAnimation(boolean hide) {
		if (peacock != null) {
			AnimationDrawable peacockWingsAnimation = (AnimationDrawable) peacock.getBackground();
			if (peacockWingsAnimation != null) {
				peacockWingsAnimation.stop();
				// Going back to frame 0 makes a stopped logo rest on its first frame rather than
				// mid-animation.
				peacockWingsAnimation.selectDrawable(0);
			}
			if (hide) {
				hide();
			}
		}
	}

	@Override
	public void setupViews(Activity activity) {
		findViews(activity);
	}

	@Override
	public void hide() {
		if (peacock != null) {
			peacock.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void show() {
		if (peacock != null) {
			peacock.setVisibility(View.VISIBLE);
		}
	}

}
