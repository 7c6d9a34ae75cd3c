package com.talmetec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;

@SuppressLint("UseSparseArrays")
public class SharedAnalytics {

	/**
	 * Static, so every SharedAnalytics instance shares these trackers; the last one started
	 * overwrites them.
	 */
	public static ADMS_Measurement omtracker;
	public static Tracker gatracker;
	
	private String gaID;
	private String omAccount;
	private String omServer;
	private boolean gaInitialized = false;
	private boolean omInitialized = false;
	
	//EasyTracker is used when it has a tracking id; otherwise sessions are started on the standard tracker
	private boolean gaEasyTrackerInitialized = false; 
	/**
	 * Passing this as the Omniture event number skips the Omniture call but still sends to GA.
	 */
	public static final int INVALID_OM_EVENT = -1;
	
	//Custom Omniture data, filled through the add...ForOmniture methods
	private HashMap<Integer, String> props;
	private HashMap<Integer, String> evars;
	private ArrayList<Integer> omEvents;
	
	private Activity activity;
	private String appName = "";
	
	public SharedAnalytics(String googleAnalyticsID, String omnitureAccount, String omnitureServer)
	{
		gaID = googleAnalyticsID;
		omAccount = omnitureAccount;
		omServer = omnitureServer;
	}
	
	public void setGoogleAnalyticsID(String googleAnalyticsID)
	{
		gaID = googleAnalyticsID;
	}
	
	public void setOmnitureAccount(String omnitureAccount, String omnitureServer)
	{
		omAccount = omnitureAccount;
		omServer = omnitureServer;
	}
	
	public void startAnalytics(Activity activity, String fallbackAppName)
	{
		this.activity = activity;
		logIfDebug("started analytics");

		// The "dev:" prefix lands in appName and therefore in Omniture channel and prop values
		// sent from debuggable builds.
		String devPrefix = "";
		if(isDebugMode()) {
			devPrefix = "dev:";
		}
		appName = devPrefix+fallbackAppName;

		//Initialize Google Analytics tracker
		initGA(activity);

		//Initialize Omniture Analytics tracker
		initOM(activity);
	}

	private void initGA(Activity activity) {

		if(gaID!=null && gaID.length() >=1) {
			gatracker = GoogleAnalytics.getInstance(activity).getTracker(gaID);
			if(isDebugMode()) {
				GoogleAnalytics.getInstance(activity).setDebug(true);
			} else {
				GoogleAnalytics.getInstance(activity).setDebug(false);
			}

			// Set before the EasyTracker probe so GA tracking stays on even if only the plain
			// tracker is usable.
			gaInitialized = true;

			GAServiceManager.getInstance().setDispatchPeriod(60);

			EasyTracker.getInstance().setContext(activity);
			// EasyTracker counts as usable only when it already has a non-empty tracking id from
			// its own configuration; otherwise sessions are started on gatracker.
			if(EasyTracker.getTracker().getTrackingId() != null && EasyTracker.getTracker().getTrackingId().length() > 0) {
				gaEasyTrackerInitialized = true;
				logIfDebug("GA EasyTracker enabled");
			}

			logIfDebug("GA started " + gaID);
		} else {
			logIfDebug("failed to start Google Analytics, no valid account id provided");
		}
	}
	
	
	private void initOM(Activity activity) {

		if(omAccount!=null && omAccount.length() >=1) {

			omtracker = ADMS_Measurement.sharedInstance(activity);
			omtracker.configureMeasurement(omAccount, omServer);

			omtracker.setCurrencyCode("USD");
			omtracker.setCharSet("ISO-8859-1");
			
			if(isDebugMode()) {
				omtracker.setDebugLogging(true);
			} else {
				omtracker.setDebugLogging(false);
			}
			
			omInitialized = true;

			logIfDebug("OM started " + omAccount + " " + omServer); 
			
		} else {
			logIfDebug("failed to start Omniture, no valid account/suite id provided");
		}
	}

	
	/**
	 * Tracks an event within your application; typically button clicks within a page
	 * @param googleCategory The name you supply for the group of objects you want to track
	 * @param googleAction A string that is uniquely paired with each category, and commonly used to define the type of user interaction for the web object
	 * @param googleLabel An optional string to provide additional dimensions to the event data
	 * @param googleValue An integer that you can use to provide numerical data about the user event
	 * @param OMname Omniture link type; nothing is sent to Omniture when null
	 */	
	public void trackEvent(String googleCategory, String googleAction,
			String googleLabel, int googleValue, String OMname) {
		  
		if(gaInitialized || omInitialized) {
			try {
				if (googleCategory == null) {
					// A null category becomes the device identity; emulators reporting
					// "unknown"/"generic" are labelled "test device".
					if (android.os.Build.MANUFACTURER.equalsIgnoreCase("unknown") && android.os.Build.DEVICE.equalsIgnoreCase("generic")) {
						googleCategory = "test device";
					} else {
						googleCategory = android.os.Build.MANUFACTURER + " " + android.os.Build.DEVICE;
					} 
				}

				if (googleAction == null) {
					googleAction = "android os " + android.os.Build.VERSION.RELEASE;
				}

				logIfDebug("track event " + googleCategory + " " + googleAction + " " + googleLabel
						+ " " + googleValue + " " + OMname);

				if (gaInitialized) {
					// GOOGLE ANALYTICS TRACKING BELOW
					gatracker.sendEvent(googleCategory, googleAction,
							googleLabel, (long) googleValue);
				}

				if (omInitialized && OMname != null) {
					// OMNITURE TRACKING BELOW
					String chanel = appName;
					if (googleCategory != null)
						chanel = chanel.concat(":" + googleCategory);

					// Without custom props, prop1 carries "appName:action:label", e.g.
					// "dev:App:tap:null" when the label is null, and prop2/prop3 are cleared.
					if (props == null) {
						omtracker.setLinkTrackVars("prop1,prop2,prop3");
						omtracker.setChannel(chanel);
						omtracker.setProp(1, appName + ":" + googleAction + ":"
								+ googleLabel);
						omtracker.setProp(2, null);
						omtracker.setProp(3, null);
					} else {
						for (Integer key : props.keySet()) {
							omtracker.setProp(key, props.get(key));
						}
					}

					if (evars != null) {
						for (Integer key : evars.keySet()) {
							omtracker.setEvar(key, evars.get(key));
						}
					}

					// Hashtable rejects null keys and values, so a null googleLabel is not added.
					Hashtable<String, Object> data = new Hashtable<String, Object>();
					if (googleLabel != null) data.put(googleAction, googleLabel);

					// Unlike the event-number overload, clearVars is not called, so props/evars
					// left from earlier calls stay set on the shared tracker.
					omtracker.trackLink(null, OMname, googleAction, data, null);
				}
			} catch (Exception e) {
				logFailureDebug( "not all track event calls fired successfully for "
								+ googleCategory + " " + googleAction + " "
								+ googleLabel + " " + googleValue + " " + OMname, e);
			}
		}
	}
	
	
	/**
	 * Tracks an event within your application; typically button clicks within a page
	 * @param googleCategory The name you supply for the group of objects you want to track
	 * @param googleAction A string that is uniquely paired with each category, and commonly used to define the type of user interaction for the web object
	 * @param googleLabel An optional string to provide additional dimensions to the event data
	 * @param googleValue An integer that you can use to provide numerical data about the user event
	 * @param OMEventNumber Event number in Omniture
	 */	
	public void trackEvent(String googleCategory, String googleAction,
			String googleLabel, int googleValue, int OMEventNumber) {
		  
		if(gaInitialized || omInitialized) {
			try {
				if (googleCategory == null) {
					if (android.os.Build.MANUFACTURER.equalsIgnoreCase("unknown") && android.os.Build.DEVICE.equalsIgnoreCase("generic")) {
						googleCategory = "test device";
					} else {
						googleCategory = android.os.Build.MANUFACTURER + " " + android.os.Build.DEVICE;
					} 
				}

				if (googleAction == null) {
					googleAction = "android os " + android.os.Build.VERSION.RELEASE;
				}

				logIfDebug("track event " + googleCategory + " " + googleAction + " " + googleLabel
						+ " " + googleValue + " " + OMEventNumber);  

				if (gaInitialized) {
					// GOOGLE ANALYTICS TRACKING BELOW
					gatracker.sendEvent(googleCategory, googleAction,
							googleLabel, (long) googleValue);
				}

				if (omInitialized && OMEventNumber != INVALID_OM_EVENT) {
					// OMNITURE TRACKING BELOW

					omtracker.clearVars();

					if (props != null) {
						for (Integer key : props.keySet()) {
							omtracker.setProp(key, props.get(key));
						}
					}
					
					if (evars != null) {
						for (Integer key : evars.keySet()) {
							omtracker.setEvar(key, evars.get(key));
						}
					}
					
					// Omniture event names are "event" plus the number, e.g. 5 gives "event5".
					omtracker.trackEvents("event"+OMEventNumber);
				}
			} catch (Exception e) {
				logFailureDebug(
								"not all track event calls fired successfully for "
										+ googleCategory + " " + googleAction + " "
										+ googleLabel + " " + googleValue + " " + OMEventNumber, e);
			}
		}
	}
	
	/**
	 * Tracks a page view.
	 * @param currPage Name of the page
	 */
	public void trackPage(String currPage) {

		if(gaInitialized || omInitialized) {
			try {
				logIfDebug("track page "+ currPage);


				if (gaInitialized) {
					// GOOGLE ANALYTICS TRACKING BELOW
					gatracker.sendView(currPage);
				}

				if (omInitialized) {
					// OMNITURE TRACKING BELOW

					omtracker.clearVars();
					// Page views carry no channel; trackEvent may have left one set.
					omtracker.setChannel(null);
					
					// Default page props: prop1 empty, prop2 the app name, prop3 e.g.
					// "android_os_4.2".
					if (props == null) {
						logIfDebug("setting default OM props, as no custom props were provided");
						omtracker.setProp(1,null);
						omtracker.setProp(2, appName);
						omtracker.setProp(3,"android_os_" +
								android.os.Build.VERSION.RELEASE);
					} else {
						for (Integer key : props.keySet()) {
							omtracker.setProp(key, props.get(key));
						}
					}

					if (evars != null) {
						for (Integer key : evars.keySet()) {
							omtracker.setEvar(key, evars.get(key));
						}
					}

					if (omEvents != null) {
						String toSetEvents = "";
						for (Integer omEvent : omEvents) {
							// Names are joined with commas, e.g. [1,2] gives "event1,event2".
							if (toSetEvents.length() > 0) toSetEvents = toSetEvents + ",";
							toSetEvents = toSetEvents + "event" + omEvent;
						}

						omtracker.setEvents(toSetEvents);
					}
					
					omtracker.trackAppState(currPage);
				}
			} catch (Exception e) {
				logFailureDebug("not all track page calls fired sucessfully for " + currPage, e);
			}
		}
	}

	
	/**
	 * Collected events are sent with every later trackPage until clearEvents is called; duplicates
	 * are kept.
	 */
	public void addEventForOmniture(Collection<Integer> eventNumbers)
	{
		if(omEvents == null) omEvents = new ArrayList<Integer>();
		omEvents.addAll(eventNumbers);
	}
	
	public void addEventForOmniture(Integer eventNumber)
	{
		if(omEvents == null) omEvents = new ArrayList<Integer>();
		omEvents.add(eventNumber);
	}
	
	public void clearEvents()
	{
		if(omEvents != null) omEvents.clear();
	}
	
	
	/**
	 * Same key replaces the earlier value; the map is applied on every event and page view until
	 * clearProps.
	 */
	public void addPropForOmniture(Integer propNumber, String propName)
	{
		if(props == null) props = new HashMap<Integer, String>();
		props.put(propNumber, propName);
	}
	
	public void addPropsForOmniture(HashMap<Integer,String> propsMap)
	{		
		if(props == null) props = new HashMap<Integer,String>();
		props.putAll(propsMap);
	}
	
	/**
	 * Same key replaces the earlier value; applied on every later call until clearEvars.
	 */
	public void addEvarForOmniture(Integer evarNumber, String evarName)
	{
		if(evars == null) evars = new HashMap<Integer, String>();
		evars.put(evarNumber, evarName);
	}
	
	public void addEvarsForOmniture(HashMap<Integer,String> evarsMap)
	{		
		if(evars == null) evars = new HashMap<Integer,String>();
		evars.putAll(evarsMap);
	}
	
	/**
	 * Empties rather than nulls the map, so the default-prop branches no longer run after the
	 * first add.
	 */
	public void clearProps()
	{
		if(props != null) props.clear();
	}
	public void clearEvars()
	{
		if(evars != null) evars.clear();
	}
	
	/**
	 * Throws NullPointerException if Omniture was never started, since omtracker is then null.
	 */
	public String getOMVisitorId()
	{
		return omtracker.getVisitorID();
	}
	
	
	////////////////////
	//Analytics Controls
	//////////////////////
	private void dispatchGA() {

		if(gaInitialized) {
			GAServiceManager.getInstance().dispatch();
			logIfDebug("dispatched GA");
		}
	}
	
	/**
	 * Uses the activity given to startAnalytics; that activity may be stale if the caller has
	 * since moved on.
	 */
	public void onStopActivity() {
		onStopActivity(activity);
	}
	
	/**
	 * Will automatically call activityStop for all EasyTracker based sessions,
	 * then dispatches pending GA hits
	 */
	public void onStopActivity(Activity currActivity) {

		stopGA(currActivity);
		dispatchGA();
	}
	
	/**
	 * Will automatically call activityStart for all EasyTracker based sessions
	 */
	public void onStartActivity(Activity currActivity) {
		startGA(currActivity);
	}
	
	public void onPauseActivity()
	{
		pauseOM();
	}
	
	public void onResumeActivity()
	{
		onResumeActivity(activity);
	}	
	public void onResumeActivity(Activity currActivity)
	{
		resumeOM(currActivity);
	}
			
	/**
	 * Warns the GA tracker that a session is started
	 */
	private void startGA(Activity currActivity) {

		if(gaInitialized) {
			if(gaEasyTrackerInitialized) {
				EasyTracker.getInstance().activityStart(currActivity);
			} else {
				// Without EasyTracker the next hit on gatracker starts a new session; stopGA has
				// no matching call.
				gatracker.setStartSession(true);
			}
			
			logIfDebug("GA onStart");
		} else {
			logIfDebug("failed GA onStart, was never intialized");
		}
	}
	
	/**
	 * Warns the GA tracker that a session is finished
	 */
	private void stopGA(Activity currActivity) {

		if(gaInitialized) {
			if(gaEasyTrackerInitialized) {
				EasyTracker.getInstance().activityStop(currActivity);
			}
			logIfDebug("GA onStop");
		} else {
			logIfDebug("failed GA onStop, was never intialized");
		}
	}
	
	/**
	 * Pauses the tracker
	 */
	private void pauseOM() {
		
		if(omInitialized) {
		  // Omniture lifecycle follows pause/resume while GA follows start/stop.
		  omtracker.stopActivity(); 
		  logIfDebug("OM onPause");
		} else {
			logIfDebug("failed OM onPause, was never intialized");
		}
	}
	
	/**
	 * Resumes the tracker
	 */
	private void resumeOM(Activity currActivity) {

		if(omInitialized) { 
			omtracker.startActivity(currActivity);
			logIfDebug("OM onResume");
		} else {
			logIfDebug("failed OM onResume, was never intialized");
		}
	}
	
	
	////////////////
	//Private Debug Methods
	///////////////
	private void logIfDebug(String message) {
		if(isDebugMode()) {
			Log.i("Analytics", message);
		}
	}
	
	private void logFailureDebug(String message, Throwable t) {
		if(isDebugMode()) {
			Log.e("Analytics", message, t);
		}
	}
	
	/**
	 * Checks FLAG_DEBUGGABLE on the running package. Any failure, including a null activity before
	 * startAnalytics, yields false, so debug logging stays off.
	 */
	private boolean isDebugMode() {
		boolean isDebugMode = false;
		try {
			ApplicationInfo ai;
			ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			isDebugMode = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
		}

		return isDebugMode;
	}
}
