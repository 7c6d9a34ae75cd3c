/*
 * Finds the largest widget size the device's GL renderer supports by briefly attaching a
 * one-pixel-tall GLSurfaceView to the widget. getMaxWidgetSize creates that view and adds it
 * through the widget's post queue. When the GL surface is created, ClearRenderer reads the maximum
 * texture size and switches to the main looper. There it detaches the view, reports the size
 * through the callback and caches it in shared preferences, where getCachedMaxWidgetSize reads it
 * later.
 */
package com.cyratra.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.ViewGroup;

import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSharedPrefUtil;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TBLGLHelper {
    private static final String TAG = TBLGLHelper.class.getSimpleName();

    public static int getCachedMaxWidgetSize(Context context) {
        return TBLSharedPrefUtil.getCachedMaxWidgetSize(context);
    }

    /**
     * Returns at once. The result arrives later on the main thread, and only if the GL surface is
     * actually created.
     */
    public static void getMaxWidgetSize(final ViewGroup mWidget, onMaxWidgetSizeRetrievedCallback callback) {
        final GLSurfaceView glView = new GLSurfaceView(mWidget.getContext());
        glView.setRenderer(new ClearRenderer(mWidget, callback, glView));
        glView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // The view is added through post, so it joins the widget on the widget's UI thread after
        // this call returns. The surface and the renderer callback come only after that.
        mWidget.post(new Runnable() {
            @Override
            public void run() {
                mWidget.addView(glView);
            }
        });
    }

    interface onMaxWidgetSizeRetrievedCallback {
        void onMaxWidgetSizeRetrieved(int size);
    }

    /**
     * Holds the widget, callback and view only until the single report is done. cleanUpFields then
     * drops them, so if the surface is created again the renderer finds them null and only logs.
     */
    static class ClearRenderer implements GLSurfaceView.Renderer {
        ViewGroup mWidget;
        onMaxWidgetSizeRetrievedCallback callback;
        GLSurfaceView glView;

        public ClearRenderer(ViewGroup widget, onMaxWidgetSizeRetrievedCallback cb, GLSurfaceView glv) {
            mWidget = widget;
            callback = cb;
            glView = glv;
        }

        // reads the GL max texture size and reports it (minus a margin) on the main thread
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            IntBuffer buffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, buffer);
            // Read on the GL thread, which is why the reporting below is posted to the main
            // looper.
            final int maxTextureSize = buffer.get(0);
            if (mWidget != null && mWidget.getContext() != null) {
                final Context context = mWidget.getContext();
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mWidget.removeView(glView);
                            // The reported value is 100 less than the texture limit; for example,
                            // a limit of 4096 gives 3996.
                            int maxRecWidth = maxTextureSize - 100;
                            TBLLogger.d(TAG, "onMaxWidgetSizeRetrieved :: size " + maxRecWidth);
                            // The callback runs before caching, so if it throws, the catch logs
                            // the error and the size is not cached.
                            callback.onMaxWidgetSizeRetrieved(maxRecWidth);

                            TBLSharedPrefUtil.setCachedMaxWidgetSize(context, maxRecWidth);
                        } catch (Exception e) {
                            TBLLogger.e(TAG, e.getMessage(), e);
                        } finally {
                            // Runs whether reporting succeeded or failed, so the widget and
                            // callback are released either way.
                            cleanUpFields();
                        }
                    }
                });
            } else {
                TBLLogger.e(TAG, "onSurfaceCreated | mWidget or its context are null, cannot pull max widget size.");
                cleanUpFields();
            }

        }

        private void cleanUpFields() {
            mWidget = null;
            callback = null;
            glView = null;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Only clears the one-pixel surface; nothing else is drawn.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }
    }
}
