/*
 * Reads a whole file into memory on a worker thread and encodes it as one unbroken Base64 string.
 * onPostExecute hands the string to a weakly held listener, or calls onEncodeFail when reading
 * failed. A missing listener is only logged.
 */
package com.brarelia.newsappcommon.adsupport.commands.tasks;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ToBase64Task extends AsyncTask<Void, Void, String> {

	public static final String TAG = "UploadTask";
	private WeakReference<EncodeListener> ref;
	private final File file;

	public static interface EncodeListener {
		public void onEncodeSuccess(String data);
		public void onEncodeFail();
	}

	public void setListener(EncodeListener listener) {
		this.ref = new WeakReference<EncodeListener>(listener);
	}

	public ToBase64Task(File file) {
		this.file = file;
	}

	@Override
	protected String doInBackground(Void... params) {

		String out = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			long length = file.length();
			// A length past int range cannot size the array, so the file is rejected before
			// allocating.
			if (length > Integer.MAX_VALUE) {
				fis.close();
				throw new IOException("File is too big");
			}
			byte[] bytes = new byte[(int) length];
			try {
				fis.read(bytes);
			} finally {
				fis.close();
			}
			// NO_WRAP emits no line breaks.
			out = Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.d(TAG, "Problem encoding", e);
		}
		return out;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// A null result means an exception occurred in doInBackground.
			if (result != null) {
				ref.get().onEncodeSuccess(result);
			} else {
				ref.get().onEncodeFail();
			}
		} catch (Exception e) {
			Log.d(TAG, "Unable to process postExecute");
		}
	}

}
