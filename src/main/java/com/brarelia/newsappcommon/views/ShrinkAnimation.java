/*
 * Animates a tile collapsing: its layout width and height shrink linearly from the medium tile
 * size to zero while it fades out.
 */
package com.brarelia.newsappcommon.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.brarelia.newsappcommon.R;

public class ShrinkAnimation extends Animation {

	private View view;

	public ShrinkAnimation(View tile) {
		this.view = tile;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int initWidth = (int) view.getResources().getDimension(R.dimen.tile_med_block_size);
		int initHeight = (int) view.getResources().getDimension(R.dimen.tile_med_block_size);

		// The start size is always the medium tile dimension, not the view's current size. For a
		// 200 px dimension at interpolatedTime 0.25, the view becomes 200 - 50 = 150 px square,
		// with alpha 0.75.
		int tempWidth = initWidth - (int) (initWidth * interpolatedTime);
		int tempHeight = initHeight - (int) (initHeight * interpolatedTime);

		view.getLayoutParams().width = tempWidth;
		view.getLayoutParams().height = tempHeight;
		view.requestLayout();

		t.setAlpha(1 - 1.0f * interpolatedTime);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
