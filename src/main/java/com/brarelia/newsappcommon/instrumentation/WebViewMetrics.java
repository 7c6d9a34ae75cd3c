/*
 * Records wall-clock timestamps at four stages of showing a story in a web view and turns
 * consecutive stages into named durations kept in one static map of sample lists. The stages are
 * meant to arrive in order (click, web view load, page load, page end), since each duration is
 * measured from the timestamp stored by the stage before it. printResults logs every sample and
 * the integer average per duration, and reset clears the samples.
 */
package com.brarelia.newsappcommon.instrumentation;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class WebViewMetrics {
	public static String TIMESTAMP_SHOW_STORY_CLICK = "timestamp_show_story_click";
	public static String TIMESTAMP_WEBVIEWLOAD = "timestamp_webview_load";
	public static String TIMESTAMP_PAGELOAD = "timestamp_pageload";
	public static String TIMESTAMP_PAGEEND = "timestamp_pageend";
	
	private static String TIME_FROM_CLICK_TO_WEBVIEWLOAD = "time_from_click_to_webviewload";
	private static String TIME_FROM_WEBVIEWLOAD_TO_PAGELOAD = "time_from_webviewload_to_pageload";
	private static String TIME_FROM_PAGELOAD_TO_PAGEEND = "time_from_pageload_to_pageend";
	
	private static long last_timestamp_show_story_click;
	private static long last_timestamp_webview_load;
	private static long last_timestamp_story_page_load_start;
	/**
	 * Maps each duration name to its samples in milliseconds; a name gets an empty list the first
	 * time its stage fires, even if that sample is then rejected.
	 */
	private static Hashtable<String, List<Long>> metrics = new Hashtable<String, List<Long>>();
	
	public static void reset()
	{
		metrics.clear();
		last_timestamp_story_page_load_start = 0;
		last_timestamp_show_story_click = 0;
	}
	
	public static void printResults()
	{
		for(String name : metrics.keySet())
		{
			Log.d("INST", name);
			long average = 0;
			for(long metric : metrics.get(name))
			{
				Log.d("INST", "--"+metric+"ms");
				average += metric;
			}
			if(metrics.get(name).size() > 0)
			{
				// Integer division truncates: samples 120 and 125 give 245 / 2 = 122 ms. The size
				// check above avoids dividing by zero for a name whose samples were all rejected.
				average = average / metrics.get(name).size();
				Log.d("INST", "-- average = "+String.valueOf(average)+"ms");
			}
		}
	}
	
	/**
	 * Stage names are matched ignoring case; an unrecognized name leaves timer_name null and
	 * records nothing.
	 */
	public static void addTimeStamp(String timestamp_type)
	{
		long timestamp = System.currentTimeMillis();
		String timer_name = null;
		long timer_duration = 0;
		if(timestamp_type.compareToIgnoreCase(TIMESTAMP_SHOW_STORY_CLICK)==0)
		{
			last_timestamp_show_story_click = timestamp;
		}else if(timestamp_type.compareToIgnoreCase(TIMESTAMP_WEBVIEWLOAD)==0)
		{
			timer_name = TIME_FROM_CLICK_TO_WEBVIEWLOAD;
			last_timestamp_webview_load = timestamp;
			// With no click since reset the stored click time is 0, so the difference is the whole
			// epoch time and fails the upper bound below.
			timer_duration = timestamp - last_timestamp_show_story_click;
			// A later web view load with no new click is therefore measured from this load instead
			// of from the old click.
			last_timestamp_show_story_click = timestamp;
		}else if(timestamp_type.compareToIgnoreCase(TIMESTAMP_PAGELOAD)==0)
		{
			last_timestamp_story_page_load_start = timestamp;
			timer_name = TIME_FROM_WEBVIEWLOAD_TO_PAGELOAD;
			timer_duration = last_timestamp_story_page_load_start - last_timestamp_webview_load;
		}else if(timestamp_type.compareToIgnoreCase(TIMESTAMP_PAGEEND)==0)
		{
			timer_name = TIME_FROM_PAGELOAD_TO_PAGEEND;
			timer_duration = timestamp - last_timestamp_story_page_load_start;
		}

		if(timer_name != null)
		{
			if(!metrics.containsKey(timer_name))
			{
				metrics.put(timer_name, new ArrayList<Long>());
			}
			// Keeps only samples strictly between 0 and 1,000,000 ms: a zero-length duration or
			// one measured from an unset start of 0 (for example 1,700,000,000,000 - 0) is
			// dropped, while 350 is kept.
			if(timer_duration > 0 && timer_duration < 1000000)
				metrics.get(timer_name).add(timer_duration);
		}
	}
}
