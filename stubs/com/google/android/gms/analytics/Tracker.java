package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/*
 * Stand-in for the Google Analytics SDK's tracker (stubs/): each hit is written to the Android log
 * under the tag "Tracker" with its property id.
 */
public class Tracker
{
	private final String propertyId;

	Tracker(String propertyId)
	{
		this.propertyId = propertyId;
	}

	public void send(Map<String, String> hit)
	{
		Log.i("Tracker", propertyId + " " + hit);
	}
}
