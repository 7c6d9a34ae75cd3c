package com.brarelia.newsappcommon.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.brarelia.newsappcommon.R;

/**
 * Grows the view from zero to the medium tile size in both dimensions while fading it in.
 */
public class GrowAnimation extends Animation {
 
	private View view;
    /* The animation must be constructed with the View to 
     * be animated
     */
    public GrowAnimation(View view) {
         
    	this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        /*
         * First, calculate the next size according to how "interpolated" this Animation 
         * is.  Set the width and height fields of the view's LayoutParams
         * to the new width and height.
         * 
         * Finally, call "requestLayout()" to ensure that drawing happens properly on the next round
         */              
   
    	
    	
    	 int newWidth = (int) (view.getResources().getDimension( R.dimen.tile_med_block_size ) * interpolatedTime );
         int newHeight = (int) (view.getResources().getDimension( R.dimen.tile_med_block_size ) * interpolatedTime );
         
        // The layout params are changed every frame, so the view's params must not be null.
        spawnSetWidthHeight(newWidth, newHeight);
          
        
        // Opacity rises with the size, from fully clear at the start to opaque at the end.
        t.setAlpha( 1.0f * interpolatedTime);
    }

    private void spawnSetWidthHeight(final int width, final int height ) {
    	view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        view.requestLayout();
    }
     

    @Override
    public boolean willChangeBounds() {

        /* Returning true here indicates that this animation will
         * change the bounds of the item being animated.  It does that
         * by changing the LayoutParams of the item each iteration and
         * then calling "requestLayout()".
         */
    	return true;
    }
    
}
