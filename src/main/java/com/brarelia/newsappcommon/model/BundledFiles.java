/*
 * Fills the app's private webFiles directory with content for web pages: files under the shared
 * assets folder, a fixed set of raw font resources, and a zip archive downloaded from
 * GlobalVals.URL_WEB_ASSETS. The two copy methods run on the calling thread and overwrite files of
 * the same name. retieveAndUnzipWebfiles downloads and extracts on a new background thread,
 * retrying failed attempts, then broadcasts a WEBFILES intent. Each method resolves the directory
 * through getDir, which creates it when it is missing.
 */
package com.brarelia.newsappcommon.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.utils.GlobalVals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BundledFiles {


	private AssetManager assetManager;
	/**
	 * Retry count for downloads started from this instance.
	 */
	private int retries = 0;
	private static final String SHARED = "shared";
	/**
	 * Name passed to getDir; Android stores the directory as app_webFiles inside the app's data
	 * directory.
	 */
	public static String FOLDER_WEBFILES = "webFiles";

	public BundledFiles() {
		this.assetManager = NBCApplication.getInstance().getAssets();

	}
	/**
	 * Copies each file listed directly under the shared asset folder into the web files directory
	 * under the same name; a file that fails is logged and the rest are still copied.
	 */
	public void copyWebfilesFromAssets(){
		
		File baseDir = NBCApplication.getInstance().getDir(FOLDER_WEBFILES,Context.MODE_PRIVATE);

		String[] fileNames = null;
		try{
			// list returns names relative to shared, so each one is rebuilt as shared/name before
			// it is opened.
			fileNames = assetManager.list(SHARED);
		}catch(IOException e){
		}
		for(String file:fileNames ){
			try(InputStream in = assetManager.open(SHARED+"/"+file);
				OutputStream out = new FileOutputStream(baseDir + "//" + file)){
	
				copyFile(in, out);  
				in.close();  
				out.flush();  
				out.close();  
			
			} catch(Exception e) {  
	
				e.printStackTrace();  
			} 
		}
	}

	/**
	 * Writes each raw font resource into the web files directory under the file name paired with
	 * its resource id; the lint suppression covers using a HashMap with Integer keys instead of a
	 * SparseArray.
	 */
	@SuppressLint("UseSparseArrays")
	public void copyFontsFromAssets(){

		File baseDir = NBCApplication.getInstance().getDir(FOLDER_WEBFILES,Context.MODE_PRIVATE);

		// HashMap order is unspecified, so the fonts are written in no fixed order, and a failure
		// on one is logged without stopping the others.
		HashMap<Integer, String> fontFileNames = new HashMap<>();
		fontFileNames.put(R.raw.museosans_100, "MuseoSans_100.otf");
		fontFileNames.put(R.raw.museosans_300, "MuseoSans_300.otf");
		fontFileNames.put(R.raw.museosans_500, "MuseoSans_500.otf");
		fontFileNames.put(R.raw.museosans_700, "MuseoSans_700.otf");
		fontFileNames.put(R.raw.museosans_900, "MuseoSans_900.otf");
		fontFileNames.put(R.raw.museosans_100_italic, "MuseoSans_100_Italic.otf");
		fontFileNames.put(R.raw.museosans_300_italic, "MuseoSans_300_Italic.otf");
		fontFileNames.put(R.raw.museosans_500_italic, "MuseoSans_500_Italic.otf");
		fontFileNames.put(R.raw.museosans_700_italic, "MuseoSans_700_Italic.otf");
		fontFileNames.put(R.raw.museosans_900_italic, "MuseoSans_900_Italic.otf");
		fontFileNames.put(R.raw.proximanova_black, "proximanova_black.otf");
		fontFileNames.put(R.raw.proximanova_black_italic, "proximanova_black_italic.otf");
		fontFileNames.put(R.raw.proximanova_bold, "proximanova_bold.otf");
		fontFileNames.put(R.raw.proximanova_bold_italic, "proximanova_bold_italic.otf");
		fontFileNames.put(R.raw.proximanova_light, "proximanova_light.otf");
		fontFileNames.put(R.raw.proximanova_light_italic, "proximanova_light_italic.otf");
		fontFileNames.put(R.raw.proximanova_reg, "proximanova_reg.otf");
		fontFileNames.put(R.raw.proximanova_reg_italic, "proximanova_reg_italic.otf");
		fontFileNames.put(R.raw.proximanova_small_bold, "proximanova_small_bold.otf");
		fontFileNames.put(R.raw.proximanova_small_bold_italic, "proximanova_small_bold_italic.otf");
		fontFileNames.put(R.raw.proximanova_thin, "proximanova_thin.otf");
		fontFileNames.put(R.raw.proximanova_thin_italic, "proximanova_thin_italic.otf");
		fontFileNames.put(R.raw.proximanova_xbold, "proximanova_xbold.otf");
		fontFileNames.put(R.raw.proximanova_xbold_italic, "proximanova_xbold_italic.otf");
		
		// Each key is a raw resource id, which is passed to openRawResource; the value is the
		// output file name.
		for(Integer filename : fontFileNames.keySet()){

		//get the desired font file from res folder
		try (InputStream in = NBCApplication.getInstance().getResources().openRawResource(filename);
		OutputStream out = new FileOutputStream(baseDir + "//" + fontFileNames.get(filename))) {

		copyFile(in, out);  
		in.close();  
		out.flush();  
		out.close();  
		} catch(Exception e) {  
			e.printStackTrace();  
		}

		}

	}

	/**
	 * Sends an intent with action WEBFILES and no extras; the thread below sends it whether or not
	 * extraction succeeded.
	 */
	private void notifyNewWebfiles(){
		Intent intent  = new Intent("WEBFILES");
		NBCApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * Each call starts its own thread. It tries unzipAndSave once and then, while that keeps
	 * failing and retries is below 5, tries again, so a fresh instance makes at most 6 attempts (1
	 * plus retries 0 to 4) before it notifies.
	 */
	public void retieveAndUnzipWebfiles(){
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Background priority keeps the network and disk work from competing with the UI
				// thread for CPU.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				boolean done = unzipAndSave();
				while(!done && retries < 5) {
					done = unzipAndSave();
					retries++;    				
				}
				notifyNewWebfiles();
			}
		});

		t.start();
	}

	/**
	 * Downloads the archive and writes its entries under the web files directory. Returns false if
	 * the connection fails, if any entry fails to write, or if reading or closing the stream
	 * fails; entries written before a failure stay on disk.
	 */
	private boolean unzipAndSave() {
		boolean sucess=true;
		ZipInputStream zis=null;

		try  { 
			try {
				URL url = new URL(GlobalVals.URL_WEB_ASSETS);
				URLConnection urlConn = url.openConnection();
				// If opening fails, the method returns at once with zis still null, so the outer
				// finally has nothing to close.
				zis = new ZipInputStream(urlConn.getInputStream());
			} catch (Exception e) {
				sucess = false;
				e.printStackTrace();
				return false;

			}  
			byte[] buffer = new byte[2048];
			File baseDir = NBCApplication.getInstance().getDir(FOLDER_WEBFILES,Context.MODE_PRIVATE);

			ZipEntry entry=null;
			// getNextEntry moves the stream to the start of that entry's data, so the read loop
			// below reads only the current entry.
			while ((entry = zis.getNextEntry()) != null) {
				String targetFileName = entry.getName();
				if(!TextUtils.isEmpty(targetFileName)) {
					// drop the top-level folder of the archive entry
					int position = targetFileName.indexOf('/');

					// For example site/css/a.css becomes css/a.css; a name without a slash is kept
					// as it is.
					if(position != -1) {
						targetFileName = targetFileName.substring(position + 1);
					}
					
					FileOutputStream fos = null;
					try {
						// An entry naming only the top folder, such as site/, becomes an empty
						// name and resolves to baseDir itself, which the check accepts and mkdirs
						// leaves unchanged.
						File targetFile = new File(baseDir.getAbsolutePath(), targetFileName);
						// An entry whose canonical path falls outside baseDir, such as one
						// containing ../, is skipped without marking the attempt as failed.
						if (!isInsideDir(baseDir, targetFile)) {
							continue;
						}
						// A file entry needs its parent folder to exist already; otherwise
						// FileOutputStream throws and the attempt counts as failed.
						if (entry.isDirectory()) {
							targetFile.mkdirs();
						} else {
							fos = new FileOutputStream(targetFile);
	
							int length;
							// read returns -1 at the end of the current entry, which ends the
							// loop.
							while ((length = zis.read(buffer, 0, buffer.length)) > 0) {
								fos.write(buffer, 0, length);
							}
						}
					} catch (Exception e) {
						sucess = false;
						e.printStackTrace();
					} finally {
						// Closes only the output file; the zip stream stays open for the next
						// entry.
						if (fos!=null) {
							fos.close();
						}
					}
				}
			}
		} catch (Exception e) {
			sucess = false;
			e.printStackTrace();
		} finally {
			// This finally block also runs after the early return above.
			if (zis != null) {
				try {
					zis.close();
				} catch (Exception e1) {
					e1.printStackTrace();
					sucess = false;
				}
			}
		}
		return sucess;
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The separator suffix stops a
	 * sibling such as app_webFilesX from passing as inside app_webFiles.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here, because the
	 * callers' try-with-resources owns them.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

}
