/*
 * Scales an image so its longer side is 800 pixels and writes it to a destination file on an
 * AsyncTask worker thread. Output is JPEG at quality 75 unless setFormat is called before
 * execution. The source is either a file, decoded at half size, or a bitmap passed in.
 * onPostExecute reports success or failure to a weakly held listener, silently skipping one that
 * is unset or collected, then recycles any passed-in bitmap.
 */
package com.brarelia.newsappcommon.adsupport.commands.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class ResizeTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "ResizeTask";
	private WeakReference<ResizeListener> ref;
	private String imageLocation;
	private String imageDestination;
	private Bitmap bitmap;
	private static final int MAX_DIMENSION = 800;
	private static final int COMPRESSION = 75;
	private Bitmap.CompressFormat format;

	public interface ResizeListener {
		public void onResizeSuccess();

		public void onResizeFail();
	}

	public ResizeTask(String imageLocation, String imageDestination) {
		this.imageLocation = imageLocation;
		this.imageDestination = imageDestination;
		this.format = Bitmap.CompressFormat.JPEG;
	}

	public ResizeTask(Bitmap bitmap, String imageDestination) {
		this.bitmap = bitmap;
		this.imageDestination = imageDestination;
		this.format = Bitmap.CompressFormat.JPEG;
	}

	public void setListener(ResizeListener listener) {
		this.ref = new WeakReference<ResizeTask.ResizeListener>(listener);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean b = false;
		try {
			Bitmap bmp;
			if (bitmap == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at half width and height: 4000x3000 loads as 2000x1500 and is then
				// scaled to 800x600.
				options.inSampleSize = 2;
				bmp = BitmapFactory.decodeFile(imageLocation, options);
			} else {
				bmp = bitmap;
			}
			if (bmp == null) {
				Log.d(TAG, "Inbound bitmap was null; unable to resize");
				return false;
			}
			Bitmap out;
			// Portrait case: 1500x2000 gives ratio 0.4, so the output is 600x800. Images smaller
			// than 800 are scaled up.
			if (bmp.getHeight() > bmp.getWidth()) {
				float resizeratio = (float) MAX_DIMENSION / (float) bmp.getHeight();
				out = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * resizeratio), MAX_DIMENSION, true);
			} else {
				float resizeratio = (float) MAX_DIMENSION / (float) bmp.getWidth();
				out = Bitmap.createScaledBitmap(bmp, MAX_DIMENSION, (int) (bmp.getHeight() * resizeratio), true);
			}

			File pic = new File(imageDestination);
			// Any existing file at the destination is removed before writing.
			if (pic.exists()) {
				pic.delete();
				pic = new File(imageDestination);
			}

			FileOutputStream fos = new FileOutputStream(pic);
			try {
				out.compress(format, COMPRESSION, fos);
			} finally {
				fos.close();
			}

			bmp.recycle();
			b = true;
		} catch (Exception e) {
			Log.d(TAG, "problem resizing!", e);
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {
			// If setListener was never called or the listener was collected, the call throws and
			// is ignored below.
			if (result)
				ref.get().onResizeSuccess();
			else
				ref.get().onResizeFail();
		} catch (Exception e) {
			// we don't care if nobody's listening
		}

		// Runs whatever the result, so the caller's bitmap is always recycled.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public Bitmap.CompressFormat getFormat() {
		return format;
	}

	public void setFormat(Bitmap.CompressFormat format) {
		this.format = format;
	}

}
