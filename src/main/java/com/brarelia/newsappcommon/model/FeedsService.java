/*
 * Android service that runs feed refreshes on its own background HandlerThread. Each start command
 * drops any queued request and posts a fresh message, and the handler starts a ModelLoader for it.
 * Static fields expose the latest instance, whether the service is running, and a one-shot
 * manual-refresh flag that notifyManualRefresh sets and the handler consumes under the class lock.
 * The DATA_CHANGE_TYPE constants and the refresh action are not used by this class itself.
 */
package com.brarelia.newsappcommon.model;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.utils.GlobalVals;

public class FeedsService extends Service{
	/**
	 * Set to the newest created service in onCreate.
	 */
	private static FeedsService instance;

	public static final int DATA_CHANGE_TYPE_COMPLETE = 1;
	public static final int DATA_CHANGE_TYPE_ERROR = 2;
	public static final int DATA_CHANGE_TYPE_FIRST_COMPLETE = 3;
	public static final int DATA_CHANGE_TYPE_SECTION_COMPLETE = 4;
	public static final int DATA_CHANGE_TYPE_NEW_ITEMS = 5;
	public static final int DATA_CHANGE_TYPE_BEGIN = 6;
	public static final int DATA_CHANGE_TYPE_PRIORITY_1_COMPLETE = 7;
	public static final String ACTION_REFRESH_ALL_DATA ="ACTION_REFRESH_ALL_DATA";

	private HandlerThread handlerThread;
	private ServiceHandler handler;
	private static boolean isRunning =false;
	/**
	 * handleMessage reads and resets this under the FeedsService class lock, so one manual refresh
	 * request is consumed by exactly one message.
	 */
	private static boolean isRefreshedManaully = false;

	public static FeedsService getInstance() {
		return instance;
	}
	
	public static void notifyManualRefresh(){
		synchronized (FeedsService.class) {
			isRefreshedManaully = true;
		}
	}

	@Override
	public void onCreate() {

		android.util.Log.d("DEBUG", "service created");

		FeedsService.instance = this;

		// Start up the thread running the service.  Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.  We also make it
		// background priority so CPU-intensive work will not disrupt our UI.
		createHandlerThread();

	}

	/**
	 * The handler is bound to the new thread's looper, so handleMessage runs there and not on the
	 * main thread; getLooper blocks until the started thread has prepared its looper.
	 */
	public void createHandlerThread(){
		android.util.Log.d("DEBUG", "service created");
		handlerThread = new HandlerThread("FeedsServiceHandlerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		//Instantiate handler
		handler = new ServiceHandler(handlerThread.getLooper());
	}

	public static boolean isRunning(){
		return isRunning;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		android.util.Log.d("DEBUG", "new service command");

		// Pending messages are removed first, so a burst of start commands leaves at most one
		// refresh queued behind any that is already running.
		clearQueue();

		//Create new message and run
		Message msg = handler.obtainMessage();
		// startId is stored on the message, but handleMessage never reads it.
		msg.arg1 = startId;
		handler.sendMessage(msg);
		
		isRunning =true;
		// If we get killed, after returning from here, restart
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is offered, so clients can only start the service, not bind to it.
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public void onDestroy() {
		clearQueue();
		if(handlerThread!=null){
			// quitSafely, available from API 18, lets messages that are already due run before the
			// looper stops; quit drops them as well.
			if (Build.VERSION.SDK_INT>=18){
				handlerThread.quitSafely();
			}else{				
				handlerThread.quit();
			}
			
			handlerThread.interrupt();
		}
		
		isRunning =false;
		super.onDestroy();

		android.util.Log.d("DEBUG", "service done");
	}
	

	@SuppressLint("NewApi")
	private void clearQueue(){

		// The null checks cover a call made before createHandlerThread has run; a null token
		// removes every pending message and callback.
		if(handlerThread!=null && handler!=null){
			handler.removeCallbacksAndMessages(null);
			android.util.Log.d("DEBUG", "clearing pending tasks");
		}
	}

	// Handler that receives messages from the thread
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// In manual-only mode, the second argument to execute is true unless a manual refresh
			// was flagged, and then it is true only when no activity is running. Otherwise every
			// refresh passes that activity test; for example, a flagged refresh with two running
			// activities passes false.
			if (NBCApplication.getInstance().getAppVals().manualOnlyRefresh()){
				boolean manual;
				synchronized (FeedsService.class) {
					manual = isRefreshedManaully;
					isRefreshedManaully = false;
				}
				if(manual){
					new ModelLoader().execute(FeedsService.this, GlobalVals.runningActivities < 1);
				}else{
					new ModelLoader().execute(FeedsService.this, true);
				}
			}else	{

				new ModelLoader().execute(FeedsService.this, GlobalVals.runningActivities < 1);
			}
		}		
	}
}
