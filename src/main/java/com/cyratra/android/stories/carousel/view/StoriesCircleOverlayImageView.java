/*
 * Paints a circular gradient ring that is laid over a category thumbnail. Paints and the path are
 * allocated once in init, so onDraw only sets them up and reuses them. The gradient is built
 * lazily on the first draw from the view's size at that moment and kept afterwards, so later size
 * changes do not rebuild it.
 */
package com.cyratra.android.stories.carousel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyratra.android.R;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLUnitsUtil;

public class StoriesCircleOverlayImageView extends AppCompatImageView {

    private final static String TAG = StoriesCircleOverlayImageView.class.getSimpleName();

    private LinearGradient mLinearGradient;
    private Paint mPaint;
    private Path mCircularPath;
    private Paint mPaintShader;

    public StoriesCircleOverlayImageView(Context context) {
        super(context);
        init();
    }

    public StoriesCircleOverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoriesCircleOverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // A fully transparent fill; drawPaint with it in the default blend mode leaves the canvas
        // unchanged.
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStyle(Paint.Style.FILL);
        mCircularPath = new Path();
        mPaintShader = new Paint();
    }

    /**
     * Clips a circular hole out of the view's center and draws a gradient ring around it,
     * running horizontally from the start color to the end color.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            canvas.drawPaint(mPaint);

            int width = getWidth();
            int height = getHeight();
            // Path.Direction.CCW means counter clock wise.
            mCircularPath.reset();
            mCircularPath.addCircle((float) width / 2,
                    (float) height / 2,
                    ((float) width / 2) - TBLUnitsUtil.getValueInDP(getContext(), 2),
                    Path.Direction.CCW
            );
            // DIFFERENCE keeps drawing only outside the circle, so the later full circle shows
            // only as a ring.
            canvas.clipPath(mCircularPath, Region.Op.DIFFERENCE);

            mPaintShader.setColor(Color.WHITE);
            if (null == mLinearGradient) {
                int startColor = getResources().getColor(R.color.stories_category_start_color);
                int endColor = getResources().getColor(R.color.stories_category_end_color);
                // The gradient runs horizontally along the vertical middle, and REPEAT matters
                // only outside 0..width, where nothing is drawn.
                mLinearGradient = new LinearGradient(0, (float) height / 2, (float) width, (float) height / 2,
                        new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
            }
            mPaintShader.setShader(mLinearGradient);
            canvas.drawCircle((float) width / 2, (float) height / 2, (float) width / 2, mPaintShader);
        } catch (Throwable exception) {
            // Any drawing failure is logged at debug level and kept inside onDraw, so the view
            // simply shows no ring for that frame.
            TBLLogger.d(TAG, String.format("Unable to draw stories circle overlay exception message - %s",
                    exception.getLocalizedMessage()));
        }
    }
}
