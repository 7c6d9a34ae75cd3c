package com.brarelia.newsappcommon.images;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.utils.FlushedInputStream;
import com.brarelia.newsappcommon.views.TileView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class NBCImageLoader {
	private final static String DISK_CACHE_RELATIVE_PATH = "images"; //$NON-NLS-1$
	private final static int MAX_CACHE_SIZE = (32 * 1024 * 1024); // 32mb
	private final static int DEFAULT_THREAD_POOL_SIZE = 3; // # utilized for image fetching
	protected final static int DEFAULT_THREAD_PRIORITY = 2; // Thread.MIN_PRIORITY + 1
	private static volatile NBCImageLoader staticInstance; // singleton instance
	
	private TwoLevelLruBitmapCache cache;
	private ExecutorService networkLoadingExecutor;
	private ThreadFactory threadFactory;
	private String defaultUrlSuffix;
	
    private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();
    @SuppressLint("UseSparseArrays")
	private final Map<Integer, String> keysForThumbnails = Collections.synchronizedMap(new HashMap<Integer, String>());

	private NBCImageLoader(){}
	
	/**
	 * instantiates and returns a singleton instance of the NBC image loader
	 */
	public static NBCImageLoader getInstance(){
		// Double-checked creation: the outer check skips the lock on later calls, and the inner
		// check stops two threads that both passed the outer check from each creating an instance.
		if( staticInstance == null ){
			synchronized(NBCImageLoader.class){
				if( staticInstance == null ){
					staticInstance = initNewInstance();		
				}
			}
		}
		
	    return staticInstance;
	}

	/**
	 * Initializes new instance of the image loader
	 */
	private static NBCImageLoader initNewInstance(){
		// Builds the loader and its cache. Any failure while setting up the cache is printed and
		// swallowed, so the returned instance may have a null cache; every cache use in this class
		// checks for null and then skips caching or loading.
		NBCImageLoader newInstance = new NBCImageLoader();
		
		if( newInstance.cache == null ){
			try {
				Context context = NBCApplication.getInstance();
				
				// set mem cache size b/w 1/6 of available device memory memory
				int maxMemory = (1024 * 1024) * ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
				// The memory class is in megabytes, so it is multiplied by 1024 * 1024. For
				// example, a memory class of 64 gives 67108864 bytes, a memory cache of about 10.7
				// MB (one sixth) and a disk cache that is capped below.
				int maxDiskCacheSize = maxMemory;
				int maxMemCacheSize = maxMemory / 6;
				
				if(maxMemCacheSize > MAX_CACHE_SIZE){
					maxMemCacheSize = MAX_CACHE_SIZE;
				}

				// A disk size above MAX_CACHE_SIZE is set to 32 MB plus 1024 bytes, not to exactly
				// 32 MB.
				if(maxDiskCacheSize > MAX_CACHE_SIZE){
					maxDiskCacheSize = MAX_CACHE_SIZE + 1024;
				}
				
				// prefer external storage
				File cacheDir = getExternalDiskCacheDir();
				// External storage is used only when it is mounted. On internal storage the disk
				// cache is shrunk to the memory cache size plus 1024 bytes, for example about 10.7
				// MB on a device with a 64 MB memory class.
				if( cacheDir == null ){
					// fall back to internal storage
					cacheDir = getInternalDiskCacheDir();
					maxDiskCacheSize = maxMemCacheSize + 1024;
				}
				// The app version is passed to the cache, so a different versionCode leads the
				// cache to treat the stored entries as a different set.
				newInstance.cache = new TwoLevelLruBitmapCache(cacheDir, getAppVersion(), maxMemCacheSize, maxDiskCacheSize, new BitmapConverter()); 

				// Fetch the default device size suffix to ask AIMS for a certain sized image to help
				// with optimizing old devices with memory limitations
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				// The suffix depends only on the shorter screen side, so portrait and landscape
				// give the same default suffix.
				newInstance.defaultUrlSuffix = getDimensionSuffix(metrics.widthPixels, metrics.heightPixels);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		return newInstance;
	}

	/**
	 * clears the complete NBC image loader mem cache
	 */
	public synchronized void clearCache(boolean gc){	
		if( cache != null ){
			cache.evictAllMem();
		}
	}
	
	// //////////////////////////////////////////
	// BEGIN IMAGE DOWNLOADER
	// //////////////////////////////////////////	
	private class ImageDownloader {
		private final static int BUFFER_SIZE = 8 * 1024; // 8k connection buffer size	
        private final static int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // 5s connect timeout time to connect to server
        private final static int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // 20s read timeout for reading image bytes
		
        private final String imageUri; 
        
        public ImageDownloader(String imageUri){
        	this.imageUri = imageUri;
        }
        
        /**
		 * Downloads/decodes the image based on the image uri generated in the constructor
		 * returns a bitmap self-decoded using the opts
		 */	
		public Bitmap download() throws MalformedURLException, IOException {
			InputStream is = null;
			
			// Any uri that starts with "http", ignoring case, is fetched over the network, and
			// that includes https. Everything else is read as an asset.
			if( isNetworkStream() ){ // download image regularly
				is  = getNetworkStream();
			} else { // download image from system assets
				is = getFileStream();
			}
			
			Bitmap bmp;
			try {
				// Local decoding of the stream
				BitmapFactory.Options options = getOpts(); 
				bmp = BitmapFactory.decodeStream(is, null, options);
			} finally {
				is.close();
			}	
			
			return bmp;
		}
		private InputStream getFileStream() throws IOException {
			String filePath = imageUri.substring(imageUri.indexOf("android_asset") + "android_asset".length() + 1);
			return NBCApplication.getInstance().getAssets().open(filePath);
		}
		private boolean isNetworkStream(){
			return !TextUtils.isEmpty(imageUri) && imageUri.toLowerCase(Locale.US).startsWith("http");
		}	
		private InputStream getNetworkStream() throws MalformedURLException, IOException {
			final URL url = new URL(imageUri);
			URLConnection conn = url.openConnection();
			
			conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
			conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
			
        	// The buffered stream is wrapped in FlushedInputStream before it is handed to
        	// BitmapFactory.decodeStream.
        	return new FlushedInputStream(new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE));
		}		
	}
	// //////////////////////////////////////////
	// END IMAGE DOWNLOADER
	// //////////////////////////////////////////	
	
	// //////////////////////////////////////////
	// BEGIN IMAGE DISPLAY TASK (for UI Thread)
	// //////////////////////////////////////////
	public class ImageDisplayTask implements Runnable {
		private final Bitmap bmp;
		private final Thumbnail imageView;
		private final String cacheKey;
		private final ImageLoaderOptions options;
		private final ImageLoaderListener listener;
		
		public ImageDisplayTask(Bitmap bmp, Thumbnail imageView, String cacheKey, ImageLoaderOptions options, ImageLoaderListener listener){
			this.bmp = bmp;
			this.imageView = imageView;
			this.cacheKey = cacheKey;
			this.options = options;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			// A view that has been reused for another uri since the request started now maps to a
			// different key, so this result is dropped and the listener is told it was cancelled.
			if( !isTaskStale() ){
				display(bmp, imageView, options == null ? null : options.getDisplayAnimation(), options == null ? null : options.getImageScaleType());
				
				if( listener != null ){
					listener.onFinishedLoading(bmp);
				}
				
				// The key is removed once it is shown, so a later request for the same view starts
				// from a clean mapping.
				cancelLoading(imageView); // clean up the key associated with this view request
			}
		}
		private boolean isTaskStale(){
			final String currentKeyForThumbnail = getKeyForThumbnail(imageView);
			boolean isStale = !cacheKey.equals(currentKeyForThumbnail);
			if( isStale && listener != null ){
				listener.onCancelledLoading();
			}
			return isStale;
		}
	}
	// //////////////////////////////////////////
	// END IMAGE DISPLAY TASK
	// //////////////////////////////////////////
	
	// //////////////////////////////////////////
	// BEGIN IMAGE LOADER TASK (for Network Thread)
	// //////////////////////////////////////////
	private class ImageLoaderTask implements Runnable {
		private final static int RETRY_LIMIT = 2; // just in case
		
		private final String imageUri;
		private final Thumbnail imageView;
		private final String cacheKey;
		private final Handler handler;
		private final ImageLoaderOptions options;
		private final ImageLoaderListener listener;
		private final ReentrantLock uriLock;
		
		public ImageLoaderTask(String imageUri, Thumbnail imageView, String cacheKey, ImageLoaderOptions options, ImageLoaderListener listener, ReentrantLock uriLock, Handler handler){
			this.imageUri = imageUri;
			this.imageView = imageView;
			this.cacheKey = cacheKey;
			this.options = options;
			this.listener = listener;
			this.uriLock = uriLock;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			if( !isTaskStale() ){
				if( cache != null ){
					Bitmap bmp = null;
					// All tasks for the same uri share one lock, so only one of them downloads and
					// puts into the cache. The others wait here and then find the stored image in
					// the cache.
					uriLock.lock(); // sych on key while loading, disk cache library can't handle mult puts
					try {
						// Checked again after taking the lock, because waiting for another task's
						// download can take long enough for the view to be reused.
						if( isTaskStale() ){
							return;
						}

						//  Check for image in disk cache first
						try {
							bmp = cache.get(cacheKey, true);
						} catch( OutOfMemoryError e ){ // rare OOME for large images can be thrown at this point					
							// After an OutOfMemoryError the read is tried exactly once more. A
							// second OutOfMemoryError propagates out of run.
							bmp = cache.get(cacheKey, true);
						}

						// If not in disk cache, then load it
						if(bmp == null){
							bmp = downloadImage();

							// A failed download shows the fallback image and reports the failure; a
							// reused view or an interrupt ends the task without caching. The lock is
							// still released by the finally block.
							if(bmp == null) {
								if(!isTaskStale()) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											if( imageView != null ){
												if( !cacheKey.equals(getKeyForThumbnail(imageView)) ){
													return;
												}
												int fallbackImageRes = options == null ? 0 : options.getFallbackImageResource();
												if( fallbackImageRes > 0 ){
													imageView.setImageResource(fallbackImageRes);
												}
												cancelLoading(imageView);
											}
											if( listener != null ){
												listener.onFailedLoading(imageUri);
											}
										}
									});
								}
								return;
							}
							if(isTaskStale() || Thread.interrupted()) {
								return;
							}

							// Cache the image (both mem / disk storage)
							cache.put(cacheKey, bmp);
						}
					} finally {
				        uriLock.unlock();
				    }

					// With no view, the listener is called directly on this worker thread, not on
					// the UI thread.
					if(!isTaskStale() && !Thread.interrupted()){									
						if(imageView != null){							
							ImageDisplayTask displayTask = new ImageDisplayTask(bmp, imageView, cacheKey, options, listener);
							handler.post(displayTask);
						} else if( listener != null ){ // otherwise callback to listener if view is not given
							listener.onFinishedLoading(bmp);
						}
					}
				}
			}
		}
		/**
		 * A task without a view never goes stale. The cancel callback is posted so the listener
		 * always receives it on the handler's thread.
		 */
		private boolean isTaskStale(){
			if( imageView != null ){
				final String currentKeyForThumbnail = getKeyForThumbnail(imageView);
				boolean isTaskKeyStale = !cacheKey.equals(currentKeyForThumbnail);
				if( isTaskKeyStale && listener != null ){
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onCancelledLoading();			
						}
					});					
				}
				
				return isTaskKeyStale;
			} else {
				return false;
			}
		}
		/**
		 * @return the downloaded bitmap, or null if the download failed
		 */
		private Bitmap downloadImage() {	
			Bitmap result = null;
			ImageDownloader downloader = new ImageDownloader(imageUri);
			
			for( int retries = 0; retries <= RETRY_LIMIT; retries++ ){
				try {
					result = downloader.download();
					
					if( result != null ){ // successful download    
						return result;
					}
				} catch(MalformedURLException e){
					e.printStackTrace();
				} catch(IOException e){
					e.printStackTrace();
				}  catch( OutOfMemoryError oom ){ // catch OOME to prevent crash
					if( retries >= RETRY_LIMIT ){
						throw oom; // rethrow exception if still not freeing up enough memory 
						           // typically the retry limit should not be reached! 
					} else if( retries == 1 && cache != null ){ // try free up some memory if possible
						cache.evictAllMem();
					}
				}
			}
					
			return result;
		}
	}
	// //////////////////////////////////////////
	// END IMAGE LOADER TASK
	// //////////////////////////////////////////
	
	// //////////////////////////////////////////
	// IMAGE LOADER OPTIONS
	// //////////////////////////////////////////
	/**
	 * This class enables fine-grained control over the display of the provided image.
	 */
	public static class ImageLoaderOptions {
		private int fallbackImageRes; // image to display if cannot load actual image
		private boolean isResetViewBeforeLoad; // reset the image view and stop animations before loading
		private int loadingImageRes; // image to display while the actual image is loading
		private ImageView.ScaleType loadingImageScaleType;
		private ImageSize targetImageSize; // requested size for the resulting bitmap
		private ImageView.ScaleType imageScaleType;  // the actual image size for the scale type of the ImageView
		private Animation displayInAnimation;
		private boolean isKeepOriginalSize;
		private boolean isCenterFace;
		
		/**
		 * Default options: no target size, keep original size, reset the view before loading, logo
		 * as fallback, empty tile while loading, and no loading scale type or animation.
		 */
		public static ImageLoaderOptions getDefaultOptions(){
			return new ImageLoaderOptions(null, false, true, true, R.drawable.logo_all, R.drawable.empty_tile , null, null);
		}
		
		public ImageLoaderOptions(ImageSize targetImageSize, boolean isCenterFace, boolean isKeepOriginalSize, boolean isResetViewBeforeLoad, int fallbackImageRes, int loadingImageRes, ImageView.ScaleType loadingImageScaleType, Animation displayInAnimation) {
			this.targetImageSize = targetImageSize;
			this.isCenterFace = isCenterFace;
			this.isKeepOriginalSize = isKeepOriginalSize;
			this.isResetViewBeforeLoad = isResetViewBeforeLoad;
			this.fallbackImageRes = fallbackImageRes;
			this.loadingImageRes = loadingImageRes;
			this.loadingImageScaleType = loadingImageScaleType;
			this.displayInAnimation = displayInAnimation;
		}	
		
		public int getFallbackImageResource() {
			return fallbackImageRes;
		}
		public boolean isResetViewBeforeLoading() {
			return isResetViewBeforeLoad;
		}
		public int getLoadingImageResource() {
			return loadingImageRes;
		}
		public ImageView.ScaleType getImageScaleType() {
			return imageScaleType;
		}
		public ImageView.ScaleType getLoadingImageScaleType(){
			return loadingImageScaleType;
		}
		public Animation getDisplayAnimation(){
			return displayInAnimation;
		}
		public ImageSize getTargetImageSize(){
			return targetImageSize;
		}
		public boolean isCenterFace(){
			return isCenterFace;
		}
		public boolean isKeepOriginalSizeImage(){
			return isKeepOriginalSize;
		}

	    //
	    // Builder-ish methods
	    //
	    public void setTargetImageSize(ImageSize targetImageSize){
	        this.targetImageSize = targetImageSize;
	    }
	    public void setTargetImageSize(String dataSize){
	    	this.targetImageSize = new ImageSize(dataSize);
	    }
	    
	    public void setResetViewBeforeLoad(boolean isResetViewBeforeLoad){
	        this.isResetViewBeforeLoad = isResetViewBeforeLoad;
	    }
	    public void setFallbackImageRes(int fallbackImageRes){
	        this.fallbackImageRes = fallbackImageRes;
	    }
	    public void setLoadingImageRes(int loadingImageRes){
	        this.loadingImageRes = loadingImageRes;
	    }    
	    public void setImageScaleType(ImageView.ScaleType imageScaleType){
	        this.imageScaleType = imageScaleType;
	    }
	    public void setLoadingImageScaleType(ImageView.ScaleType loadingImageScaleType){
	        this.loadingImageScaleType = loadingImageScaleType;
	    }
	    public void setDisplayInAnimation(Animation displayInAnimation){
	        this.displayInAnimation = displayInAnimation;
	    }
	    public void setCenterFace(boolean isCenterFace){
	    	this.isCenterFace = isCenterFace;
	    }
	    public void setKeepOriginalSize(boolean isKeepOriginalSize){
	    	this.isKeepOriginalSize = isKeepOriginalSize;
	    }
	}		
	// //////////////////////////////////////////
	// END IMAGE LOADER OPTIONS
	// //////////////////////////////////////////
	
	// //////////////////////////////////////////
	// BEGIN IMAGE SIZE 
	// //////////////////////////////////////////
	/** Contains the width / height of an image */
	public static class ImageSize {
		private final static String STRING_PATTERN = "%sx%s"; //$NON-NLS-1$
		private final int width;
		private final int height;
		private String dataSize;
		
		public ImageSize(int widthPx, int heightPx){
			this.width = widthPx;
			this.height = heightPx;
		}
		/**
		 * this constructor is used primarily for situations in which we do not know the height/width
		 * of the canvas when we request the image (i.e. thumbnails in tile views). Otherwise type should be 
		 * the width/height based implementation.
		 * @param dataSize - the datasize type (i.e. "large.xsmall" etc)
		 */
		public ImageSize(String dataSize){
			this.width = -1;
			this.height = -1;
			this.dataSize = dataSize;
		}		
		public int getWidth(){
			return width;
		}
		public int getHeight(){
			return height;
		}
		public String getDataSize(){
			return dataSize;
		}
		@Override
		public String toString(){
			// For example, new ImageSize(300, 200) prints "300x200", and the named form prints
			// "-1x-1".
			return String.format(STRING_PATTERN, width, height);
		}
	}	
	// //////////////////////////////////////////
	// END IMAGE SIZE
	// //////////////////////////////////////////
	
	// //////////////////////////////////////////
	// BEGIN IMAGE LOADER LISTENER
	// //////////////////////////////////////////
	/**
	 * Listener which will notify UI
	 */
	public interface ImageLoaderListener {	
		/** Is called before starting showing image in the thumbnail */
		void onStartedLoading();
		/** Is called after finished showing image in the thumbnail. Will be called on UI thread. */
		void onFinishedLoading(Bitmap bmp);	
		/** Is called when started loading refers to a View that has already been reused */
		void onCancelledLoading();	
		/** Is called when finished loading, but could not load the image */
		void onFailedLoading(String imageUri);
	}	
	// //////////////////////////////////////////
	// END IMAGE LOADER LISTENER
	// //////////////////////////////////////////
	
	/**
	 * Two level (memory / disk) cache for bitmaps
	 */
	private static class TwoLevelLruBitmapCache extends TwoLevelLruCache<Bitmap> {
		public TwoLevelLruBitmapCache(File cacheDir, int appVersion, int maxMemCacheSize, int maxDiskCacheSize, BitmapConverter bitmapConverter) throws IOException {
			super(cacheDir, appVersion, maxMemCacheSize,
					maxDiskCacheSize, bitmapConverter);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
		    return value.getRowBytes() * value.getHeight();
		}
	}
	
	/**
	 * Converter that converts bitmaps to byte arrays
	 */
	private static class BitmapConverter implements TwoLevelLruCache.Converter<Bitmap> {
	    @Override
	    public Bitmap from(byte[] data) throws IOException {
	    	return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, getOpts());
	    }

	    @Override
	    public void toStream(Bitmap value, OutputStream sink) throws IOException {
	        // PNG compression ignores the quality value, so 100 has no effect here. Disk entries
	        // may therefore be larger than the jpg files that were downloaded.
	        value.compress(Bitmap.CompressFormat.PNG, 100, sink); // PNG is lossless (ref docs)
	    }
	}
	
	private ExecutorService createExecutor(int minWorkerThreads, int maxWorkerThreads, 
			ThreadFactory threadFactory) {		
		// The queue is unbounded, so the pool never grows past its core size and tasks wait in
		// order. With no shutdown in this class, the zero keep-alive does not come into play.
		BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
		return new ThreadPoolExecutor(minWorkerThreads, maxWorkerThreads, 0,
				          TimeUnit.MILLISECONDS, taskQueue, threadFactory);
	}
	
	/**
	 * utilized to help synchronize image downloading / caching within multiple affected views
	 */
	private ReentrantLock getLockForUri(String uri) {
	    ReentrantLock lock = uriLocks.get(uri);
	    
	    if (lock == null) {
	        lock = new ReentrantLock();
	        uriLocks.put(uri, lock);
	    }
	    
	    return lock;
	}	
	
	private static BitmapFactory.Options getOpts(){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Every bitmap this class decodes, from the network, assets or disk, uses these options.
		opts.inPurgeable = true; // decode mem in ashmem for 2.2+ devices
		
		return opts;
	}
	
	/**
	 * Only the last path segment is used, so two uris that end in the same file name share one
	 * cache key. An empty or null uri is returned unchanged.
	 */
	private String generateKey(String imageUri){
		String sKey = imageUri;
		
		if( !TextUtils.isEmpty(imageUri) ){
			sKey = imageUri.substring(imageUri.lastIndexOf('/') + 1, imageUri.length()); // just use the files uri text for key structure
			sKey = sanitizeKeyString(sKey, 64); // for disk cache library we need sane keys!
		}
		
		return sKey;
	}
	
	 // key is replaced by its hash code; maxlen is not applied
	 private String sanitizeKeyString(String key, int maxlen) {
	  // Only the minus sign of a negative hash is outside the allowed characters. For example, a
	  // hash of -123 becomes "_123" and 456 stays "456".
	  return key == null ? null : 
		         ("" + key.hashCode()).replaceAll("[^a-z0-9_]", "_");
	 }
	
	/**
	 * Computes the uri to display image for a given image size
	 * @param imageUri - the base imageUri for the image
	 * @param targetImageSize - size of target image (width/height desired in pixels), null for default size of image
	 */
	public String getImageUriForSize(String imageUri, ImageSize targetImageSize){		
		if( imageUri != null ){
			// parse the base imageUri to get a size specific url
			String checkUrl = imageUri.toLowerCase(Locale.US);
			// Only http uris that contain "nbc" and do not contain "mocean" are rewritten. Any
			// other uri is returned as it came in.
			if (checkUrl.contains("http") && 
					checkUrl.contains("nbc") && 
					!checkUrl.contains("mocean")) {
				
				// Priority: with no size, the screen default is used; then the named data size;
				// then the pixel size. Height and width are passed in swapped order, which makes
				// no difference because getDimensionSuffix takes their minimum.
				String sizeUrlSuffix = targetImageSize == null ? defaultUrlSuffix : 
						!TextUtils.isEmpty(targetImageSize.getDataSize()) ? getDataSizeSuffix(targetImageSize.getDataSize()) 
								: getDimensionSuffix(targetImageSize.getHeight(), targetImageSize.getWidth());

				imageUri = imageUri.replace(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
				// The suffix goes in front of every matching extension, matched ignoring case; the
				// uri keeps its case. For example, "a.jpg" with
				// ".streams_tablet_medium" becomes "a.streams_tablet_medium.jpg". Because ".jpeg"
				// does not contain ".jpg", a jpeg name gets the suffix only once.
				imageUri = imageUri.replaceAll("(?i)\\.jpg", sizeUrlSuffix + "$0"); //$NON-NLS-1$ //$NON-NLS-2$
				imageUri = imageUri.replaceAll("(?i)\\.png", sizeUrlSuffix + "$0"); //$NON-NLS-1$ //$NON-NLS-2$
				imageUri = imageUri.replaceAll("(?i)\\.jpeg", sizeUrlSuffix + "$0"); //$NON-NLS-1$ //$NON-NLS-2$
				imageUri = imageUri.replaceAll("(?i)\\.gif", sizeUrlSuffix + "$0"); //$NON-NLS-1$ //$NON-NLS-2$
				
				imageUri = fixUriForAIMS(imageUri);
			}
		}
		
		return imageUri;
	}	
	
	/**
	 * Use this method to pre-cache images through the ImageLoader so they will be available after that in cache. 
	 * @param targetUri - targetUri to download and grab the image for
	 * @param targetSize - size of the image
	 * @return url for downloaded image
	 */
	public String downloadAndGetImageUri(String targetUri, ImageSize targetSize){
		String sizedImageUri = getImageUriForSize(targetUri, targetSize);
		String key = generateKey(sizedImageUri);
		ImageLoaderOptions imageLoadOptions = ImageLoaderOptions.getDefaultOptions();
		imageLoadOptions.setTargetImageSize(targetSize);
		ReentrantLock uriLock = getLockForUri(sizedImageUri);
		// Creates a Handler on the calling thread, which therefore needs a Looper.
		ImageLoaderTask loaderTask = new ImageLoaderTask(sizedImageUri, null, key, imageLoadOptions, null, uriLock, new Handler());
		initExecutor();
		networkLoadingExecutor.submit(loaderTask);
		
		return sizedImageUri;
	}	
	
	/**
	 * Helper method to retrieve the bitmap for a specific url. Can be called any time.
	 */
	public Bitmap getCachedBitmap(String url){
		return getCachedBitmap(url, null);
	}
	
	/**
	 * Helper method to retrieve the bitmap for a specific url. Can be called any time.
	 */
	public Bitmap getCachedBitmap(String url, ImageSize targetSize){
		// Goes through the same sizing and key steps as a load, so the same url and size find the
		// entry. Without a size, the screen default suffix is used.
		return cache == null ? null : cache.get(generateKey(getImageUriForSize(url, targetSize)));
	}	
	
	/**
	 * Loads image with particular <b>imageUri</b><br />
	 * NOTE: default {@link ImageLoaderOptions} will be used for this request.
	 * 
	 * @param imageUri Image URI
	 */
	public void loadImage(String imageUri) {
		loadImage(imageUri, null, null);
	}	
	
	/**
	 * Loads image with particular <b>imageUri</b><br /> 
	 * 
	 * @param imageUri Image URI
	 * @param options {@linkplain ImageLoaderOptions ImageLoader options} for image decoding and displaying. If <b>null</b> then default options will be used.
	 */
	public void loadImage(String imageUri, ImageLoaderOptions options) {
		loadImage(imageUri, options, null);
	}	
	
	/**
	 * Loads image with particular <b>imageUri</b><br />
	 * NOTE: default {@link ImageLoaderOptions} will be used for this request.
	 * 
	 * @param imageUri Image URI
	 * @param listener {@linkplain ImageLoaderListener Listener} for image loading process. Can be <b>null</b>.
	 */
	public void loadImage(String imageUri, ImageLoaderListener listener) {
		loadImage(imageUri, null, listener);
	}
	
	/**
	 * Loads image with particular <b>imageUri</b><br />
	 * 
	 * @param imageUri Image URI
	 * @param options {@linkplain ImageLoaderOptions ImageLoader options} for image decoding and displaying. If <b>null</b> then default options will be used.
	 * @param listener {@linkplain ImageLoaderListener Listener} for image loading process. Can be <b>null</b>.
	 */
	public void loadImage(String imageUri, ImageLoaderOptions options, ImageLoaderListener listener) {
		displayImage(imageUri, null, options, listener);
	}		
	
	/**
	 * Adds display image task to executor columns for execution.<br /><br />
	 * NOTE: default {@link ImageLoaderOptions} will be used for this request.
	 * 
	 * @param imageUri - Image URI
	 * @param thumbnailView - {@link Thumbnail} for storing loaded image. Not necessary.
	 */
	public void displayImage(String imageUri, Thumbnail thumbnailView) {
		displayImage(imageUri, thumbnailView, null, null);
	}
	
	/**
	 * Adds display image task to executor columns for execution.<br />
     *
	 * @param imageUri - Image URI
	 * @param thumbnailView - {@link Thumbnail} for storing loaded image. Not necessary.
	 * @param options {@linkplain ImageLoaderOptions ImageLoader options} for image decoding and displaying. If <b>null</b> then default options will be used.
	 */
	public void displayImage(String imageUri, Thumbnail thumbnailView, ImageLoaderOptions options) {
		displayImage(imageUri, thumbnailView, options, null);
	}	
	
	/**
	 * Adds display image task to executor columns for execution.<br />
     *
	 * @param imageUri - Image URI
	 * @param thumbnailView - {@link Thumbnail} for storing loaded image. Not necessary.
	 * @param listener {@linkplain ImageLoaderListener Listener} for image loading process. Can be <b>null</b>.
	 */
	public void displayImage(String imageUri, Thumbnail thumbnailView, ImageLoaderListener listener) {
		displayImage(imageUri, thumbnailView, null, listener);
	}	
	
	/**
	 * Adds display image task to executor columns for execution.<br />
	 * 
	 * @param imageUri - Image URI
	 * @param thumbnailView - {@link Thumbnail} for storing loaded image. Not necessary.
	 * @param options {@linkplain ImageLoaderOptions ImageLoader options} for image decoding and displaying. If <b>null</b> then default options will be used.
	 * @param listener {@linkplain ImageLoaderListener Listener} for image loading process. Can be <b>null</b>.
	 */
	public void displayImage(String imageUri, Thumbnail thumbnailView, ImageLoaderOptions options, ImageLoaderListener listener) {
		if( options == null ){
			options = ImageLoaderOptions.getDefaultOptions();
		}

		// An empty uri never starts a task: the view's pending key is dropped, so any running task
		// for it turns stale, and the fallback image is shown, or the view is cleared when the
		// fallback is 0.
		if( TextUtils.isEmpty(imageUri) ){
			if( listener != null ){
				listener.onStartedLoading();
			}

			if( thumbnailView != null ){
				keysForThumbnails.remove(thumbnailView.getView().hashCode());

				int fallbackImageRes = options == null ? 0 : options.getFallbackImageResource();
				if (fallbackImageRes > 0) {
					thumbnailView.setImageResource(fallbackImageRes);
				} else {
					thumbnailView.clear();
				}     			
			} 

			if( listener != null ){
				listener.onFinishedLoading(null);
			}
		} else {
			// The "/i/" to "/j/" switch happens before sizing, and getImageUriForSize repeats it
			// for matching uris.
			imageUri = fixUriForAIMS(imageUri);

			ImageSize targetSize = options == null ? null : options.getTargetImageSize();
			if( targetSize == null ){
				// With no size in the options, a positive layout width and height of the view are
				// used. A view whose layout size is wrap or match parent gives null, and the
				// screen default is used.
				targetSize = inferImageSize(thumbnailView);
			}

			imageUri = getImageUriForSize(imageUri, targetSize);
			String cacheKey = generateKey(imageUri);  

			if( thumbnailView != null && thumbnailView.getView() != null ){
				// Record the key before any loading starts; the tasks compare against this to
				// detect that the view was reused. Last request wins for a view.
				keysForThumbnails.put(thumbnailView.getView().hashCode(), cacheKey);
			}

			Bitmap bmp = null;
			if( cache != null && !TextUtils.isEmpty(cacheKey)){
				// Try to check the LRU cache to bypass the local file caching
				bmp = cache.get(cacheKey, false); // pull from strong mem (fast as possible)
			}

			if( bmp == null || bmp.isRecycled() ){ // better safe than sorry!
				if( listener != null ){
					listener.onStartedLoading();
				}

				if( thumbnailView != null ){  
					int loadingImageRes = options == null ? 0 : options.getLoadingImageResource(); // if lacking the cached image use the loading image
					ImageView.ScaleType loadingScaleType = options == null ? null : options.getLoadingImageScaleType();

					try {
						if( loadingImageRes > 0 ){
							if( loadingScaleType != null ){
								ImageView.ScaleType existingScaleType = thumbnailView.getScaleType();
								// Keep the view's current scale type so the loaded image is shown
								// with it instead of the loading image's scale type.
								options.setImageScaleType(existingScaleType); // store the scale type to apply back when file is loaded
								thumbnailView.setScaleType(loadingScaleType); // apply the loading image scale type
							}		     	

							thumbnailView.setImageResource(loadingImageRes);

							if( thumbnailView.getDrawable() instanceof Animatable ) { // just a safety measure for drawables getting cropped up in views
								final Animatable animDrawable = (Animatable) thumbnailView.getDrawable();
								// The animation is started on a later frame through the view's
								// queue rather than immediately.
								thumbnailView.getView().post(new Runnable() { // without the post, will get some over-drawing issues with animations being in a weird state
									@Override
									public void run() {
										animDrawable.start();
									}
								});
							} 
						} else if( options == null || options.isResetViewBeforeLoading() ) { // reset the image view to blank until the specific image is loaded
							thumbnailView.setImageBitmap(null);
						}
					} catch( OutOfMemoryError oom ){
						oom.printStackTrace();
					}
				}

				initExecutor();

				ReentrantLock uriLock = getLockForUri(imageUri);
				ImageLoaderTask loaderTask = new ImageLoaderTask(imageUri, thumbnailView, cacheKey, options, listener, uriLock, new Handler());
				networkLoadingExecutor.submit(loaderTask);
			} else { // found in the mem cache
				if( listener != null ){
					listener.onStartedLoading();	        	
				}

				if( thumbnailView != null ){ // render the pulled bitmap into the view
					display(bmp, thumbnailView, null, options == null ? null : options.getImageScaleType());
				}

				if( listener != null ){
					listener.onFinishedLoading(bmp);	        	
				}	
			}  				
		}
	}
	
	private static String getDataSizeSuffix(String dataImageSize){ 
		// Any unrecognized data size, including null, falls back to the tablet medium suffix.
		int suffixRes = R.string.tabletTileMediumSuffix;
		
		if( TextUtils.equals(dataImageSize, TileView.TileSize.tabletTileLarge.toString())){
			suffixRes = R.string.tabletTileLargeSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.tabletTileSmall.toString())){
			suffixRes = R.string.tabletTileSmallSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.tabletTileMedium.toString())){
			suffixRes = R.string.tabletTileMediumSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.tabletTileLargeVideo.toString())){
			suffixRes = R.string.tabletTileLargeVideoSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.tabletTileSmallVideo.toString())){
			suffixRes = R.string.tabletTileSmallVideoSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.tabletTileMediumVideo.toString())){
			suffixRes = R.string.tabletTileMediumVideoSuffix;

			// Story sizes
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.large.toString())){
			suffixRes = R.string.storyLargeSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.small.toString())){
			suffixRes = R.string.storySmallSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.xsmall.toString())){
			suffixRes = R.string.storyXSmallSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.medium.toString())){
			suffixRes = R.string.storyMediumSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.spread_large.toString())){
			suffixRes = R.string.storySpreadLargeSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.spread_medium.toString())){
			suffixRes = R.string.storySpreadMediumSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.spread_small.toString())){
			suffixRes = R.string.storySpreadSmallSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.full_large.toString())){
			suffixRes = R.string.storyFullLargeSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.full_medium.toString())){
			suffixRes = R.string.storyFullMediumSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.full_small.toString())){
			suffixRes = R.string.storyFullSmallSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.video_large.toString())){
			suffixRes = R.string.storyVideoLargeSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.video_small.toString())){
			suffixRes = R.string.storyVideoSmallSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.video_xsmall.toString())){
			suffixRes = R.string.storyVideoXSmallSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.video_medium.toString())){
			suffixRes = R.string.storyVideoMediumSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.phoneSlideshow.toString())){
			suffixRes = R.string.phoneSlideShow;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.tabletSlideshow.toString())){
			suffixRes = R.string.tabletSlideShow;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.widescreen.toString() ) ) {
			suffixRes = R.string.widescreenSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.AIMSTileA.toString() ) ){ 
			suffixRes = R.string.tileASuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.AIMSTileB.toString() ) ){
			suffixRes = R.string.tileBSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.AIMSTileC.toString() ) ){
			suffixRes = R.string.tileCSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.AIMSTileD.toString() ) ){
			suffixRes = R.string.tileDSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.AIMSTileE.toString() ) ){
			suffixRes = R.string.tileESuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.AIMSTileF.toString() ) ){
			suffixRes = R.string.tileFSuffix;
		} else if( TextUtils.equals(dataImageSize, TileView.TileSize.AIMSTileSquare.toString() ) ){
			suffixRes = R.string.tileSquareSuffix;
		}
		
		return String.format(".%s", NBCApplication.getInstance().getString(suffixRes)); //$NON-NLS-1$ 
	}
	
	private static String getDimensionSuffix(int displayWidth, int displayHeight) {
		// Thresholds apply to the shorter side in pixels. For example, 480x800 gives 480, which is
		// under 500, so ".streams_tablet_medium"; 720x1280 gives the large tablet suffix. A
		// negative side also maps to the large suffix.
		int shortestLength = Math.min(displayWidth, displayHeight);
        String urlSuffix;
        if (shortestLength < 0) {
            urlSuffix = String.format(".%s", NBCApplication.getInstance().getString(R.string.tabletTileLargeSuffix));
        } else if (shortestLength < 200) {
            urlSuffix = ".streams_phone_x_small";
        } else if ( shortestLength < 300 ) {
            urlSuffix = ".blocks_devices_small";
        } else if (shortestLength < 500 ){
            urlSuffix = ".streams_tablet_medium";
        } else {
            urlSuffix = String.format(".%s", NBCApplication.getInstance().getString(R.string.tabletTileLargeSuffix));
        }
        return urlSuffix;
	}
	
	/**
	 * Cancel the task to display image in thumbnail and release any corresponding resources
	 * Can be called on the UI thread.
	 */
	public void cancelLoading(Thumbnail thumbnail) {
		if( thumbnail != null && thumbnail.getView() != null ){
			keysForThumbnails.remove(thumbnail.getView().hashCode());
		}
	}	
	
	public String getKeyForThumbnail(Thumbnail thumbnail) {
		// Views are told apart by their hashCode only, and the thumbnail must have a view.
		return thumbnail == null ? null : keysForThumbnails.get(thumbnail.getView().hashCode());
	}   
	
	/**
	 * Infer size of the image based on the provided imageview reference
	 */
	private ImageSize inferImageSize(Thumbnail view) {
    	ImageSize imageSize = null;
    	
    	if( view != null ){
	    	final ViewGroup.LayoutParams params = view.getView().getLayoutParams();
			int width = params.width; 
			int height = params.height;

			if( width > 0 && height > 0 ){
				imageSize = new ImageSize(width, height);
			}    	
    	}
		
		return imageSize;
	}	
	
	/**
	 * helper method for setting bitmap onto view after image has been loaded.  can be subclassed to do animation 
	 * or roundrect calculations.
	 * 
	 * @param bmp 			bitmap we're loading
	 * @param thumbnail 	view we're loading it into
	 */     
	protected void display(Bitmap bmp, Thumbnail thumbnail, Animation inAnimation, ImageView.ScaleType imageScaleType){
		// A null scale type leaves the view's current scale type in place.
		if( imageScaleType != null ){
			thumbnail.setScaleType(imageScaleType); // set the actual image in scale type per the image size
		}
		
		try {
			thumbnail.setImageBitmap(bmp);
		} catch( OutOfMemoryError oom ){ // rare OOME condition when the thumbnail attempts to set the drawable on the screen
			oom.printStackTrace();  
		}
		
		if( inAnimation != null ){ // start the "fade in" animation
			thumbnail.getView().startAnimation(inAnimation);
		}
	}
	
	/**
	 * @return version number of the system app
	 */
	private static int getAppVersion(){
		int appVersion = 0;
		Context context = NBCApplication.getInstance();
		PackageManager mPm = context.getPackageManager();

		try {
			PackageInfo packageInfo = mPm.getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appVersion;
	}	
	
	/**
	 * Returns application cache directory on external storage.
	 * 
	 * @return Cache {@link File directory}
	 */
	public static File getExternalDiskCacheDir(){
		String state = Environment.getExternalStorageState();

		File dir = null;
		if( Environment.MEDIA_MOUNTED.equals(state)) {
			Context context = NBCApplication.getInstance();
			// getExternalCacheDir can return null even when storage is mounted, in which case
			// internal storage is used instead.
			File externalCacheDir = context.getExternalCacheDir();
			if( externalCacheDir != null ){
				dir = new File(externalCacheDir, DISK_CACHE_RELATIVE_PATH);
			}
		} 	

		return dir;
	}	
	
	public static File getInternalDiskCacheDir(){
		Context context = NBCApplication.getInstance();
		return new File(context.getCacheDir(), DISK_CACHE_RELATIVE_PATH);
	}
	
	/**
	 * Switches the image identifier in the uri to the one used by AIMS
	 */
	private String fixUriForAIMS(String imageUri) {
		// Replaces every "/i/" in the uri, not just the first.
		return imageUri.replace("/i/", "/j/");
	}
	
	private void initExecutor(){
		if( threadFactory == null ){
			threadFactory = new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					// Priority 2 keeps image fetching below normal-priority threads such as the UI
					// thread.
					t.setPriority(DEFAULT_THREAD_PRIORITY);
					return t;
				}
			};
		}
		
		// The executor is created lazily and recreated if it has been shut down. This method is
		// not synchronized.
		if( networkLoadingExecutor == null || networkLoadingExecutor.isShutdown() ){
			networkLoadingExecutor = createExecutor(DEFAULT_THREAD_POOL_SIZE, DEFAULT_THREAD_POOL_SIZE, threadFactory);
		}
	}
}
