/*
 * Spins three ring images in a staggered sequence and fades an optional gleam out and back,
 * repeating every 1600 ms by reposting one runnable on the logo container. setupViews must run
 * first to find the views; without the container, start, hide and show do nothing. startAnimation
 * clears any pending cycle before posting a new one, and stopAnimation sets a flag and removes the
 * pending cycle, so stop takes effect at the next cycle boundary.
 */
package com.brarelia.newsappcommon.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.utils.NewsAppAnimationUtils;

public class AnimatedThreePartLogo implements IAnimatedLogo {
	
	private ViewGroup appLogo;
	private ImageView smallRing;
	private ImageView mediumRing;
	private ImageView largeRing;
	private ImageView gleam;
	/**
	 * Checked at the start of each cycle, so a cycle already posted does not schedule another once
	 * stop was requested.
	 */
	private boolean requestAnimationStop;
	
	/**
	 * One cycle: small ring at 0 ms, fade-out at 500, medium ring at 300, large ring at 600,
	 * fade-in at 1000, next cycle at 1600; runnables already posted in a cycle still run after
	 * stop.
	 */
	private Runnable logoAnim = new Runnable() {
		@Override
		public void run() {
			if (!requestAnimationStop) {
				NewsAppAnimationUtils.doSpinningAnimation(smallRing, 550);
				appLogo.postDelayed(new Runnable() {
					@Override
					public void run() {
						NewsAppAnimationUtils.doSpinningAnimation(mediumRing, 400);
					}
				}, 300);
				appLogo.postDelayed(new Runnable() {
					@Override
					public void run() {
						NewsAppAnimationUtils.doSpinningAnimation(largeRing, 250);
					}
				}, 600);
				// The gleam view is optional in the layout, so its fades are scheduled only when
				// it was found.
				if (gleam != null) {
					appLogo.postDelayed(new Runnable(){
	
						@Override
						public void run() {
							AlphaAnimation mFade = new AlphaAnimation (1, 0);
							mFade.setDuration(200);
							// fillAfter keeps the gleam hidden between the fade-out and the shine
							// at 1000 ms.
							mFade.setFillAfter(true);
							gleam.startAnimation(mFade);	
						}
					}, 500);
					appLogo.postDelayed(new Runnable(){
	
						@Override
						public void run() {
							AlphaAnimation mShine = new AlphaAnimation (0, 1);
							mShine.setDuration(200);
							mShine.setFillAfter(true);
							gleam.startAnimation(mShine);		
						}
					}, 1000);
				}
				appLogo.postDelayed(logoAnim, 1600);
			}
        }
	};
	


	private void findViews(Activity activity) {
		appLogo = (ViewGroup) activity.findViewById(R.id.appLogo);
		largeRing = (ImageView) activity.findViewById(R.id.large_ring);
		mediumRing = (ImageView) activity.findViewById(R.id.medium_ring);
		smallRing = (ImageView) activity.findViewById(R.id.small_ring);
		gleam = (ImageView) activity.findViewById(R.id.logo_gleam);
	}
	
	@Override
	public void startAnimation() {
		if (appLogo != null) {
			requestAnimationStop = false;
			// Removing first keeps a repeated start from running two overlapping loops.
			appLogo.removeCallbacks(logoAnim);
			appLogo.post(logoAnim);
		}
	}

	@Override
	public void stopAnimation(boolean hide) {
		requestAnimationStop = true;
		if (appLogo != null)  {
			appLogo.removeCallbacks(logoAnim);
			// Only the container is hidden, and only when asked; rings keep whatever rotation they
			// had.
			if (hide)
				appLogo.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setupViews(Activity activity) {
		findViews(activity);
	}

	@Override
	public void hide() {
		if (appLogo != null) {
			appLogo.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void show() {
		if (appLogo != null) {
			appLogo.setVisibility(View.VISIBLE);
		}
	}

}
