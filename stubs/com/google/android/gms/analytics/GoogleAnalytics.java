package com.google.android.gms.analytics;

import android.content.Context;

/*
 * Stand-in for the Google Analytics SDK (stubs/): the analytics service can't be had here; its
 * trackers write their hits to the Android log.
 */
public class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String propertyId)
	{
		return new Tracker(propertyId);
	}
}
