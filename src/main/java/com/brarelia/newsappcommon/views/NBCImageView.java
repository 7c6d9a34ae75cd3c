/*
 * Image view that recomputes its own image matrix each time its frame is set: static drawables are
 * scaled uniformly to cover the whole view from the top-left corner, and animated drawables are
 * centred at their natural size.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NBCImageView extends ImageView {
    
    public NBCImageView(Context context) {
        super(context);
        
        setAdjustViewBounds(true);
        setScaleType(ScaleType.MATRIX);
    }
    
    public NBCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setAdjustViewBounds(true);
        setScaleType(ScaleType.MATRIX);
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);

        Matrix matrix = getImageMatrix();
        Drawable dr = getDrawable();

        if (dr != null) {
            int imageWidth = getWidth();
            // Before the first layout getWidth and getHeight can be 0, so the new frame bounds are
            // used instead.
            if (imageWidth <= 0){
                imageWidth = r - l;
            }
            
            int imageHeight = getHeight();
            if (imageHeight <= 0){
                imageHeight = b - t;
            }
            
            int drawableWidth = dr.getIntrinsicWidth();
            int drawableHeight = dr.getIntrinsicHeight();

            if (dr instanceof Animatable) {
                // Centred without scaling; for a 200-wide view and a 400-wide drawable, dx = -100,
                // so the overflow is split evenly.
                int dx = (imageWidth - drawableWidth) / 2; 
                int dy = (imageHeight - drawableHeight) / 2;

                matrix.setTranslate(dx,dy);
            }
            else {
                float scale;

                // Picks the larger of the two scale ratios: a 200x100 view with a 400x100 drawable
                // scales by height (1.0), so 200 pixels of width fall outside the view.
                if (drawableWidth * imageHeight > drawableHeight * imageWidth) {
                    scale = (float) imageHeight / drawableHeight;
                } else {
                    scale = (float) imageWidth / drawableWidth;
                }

                matrix.setScale(scale, scale);
            }

            setImageMatrix(matrix);
        }

        // super.setFrame is called twice. The result of the first call is returned, because the
        // second finds the frame already set and reports no change.
        super.setFrame(l, t, r, b);
        return changed;
    }
    
}
