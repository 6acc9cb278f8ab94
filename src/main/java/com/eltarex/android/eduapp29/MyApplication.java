/*
 * Creates one Google Analytics Tracker the first time getTracker() is called and returns that same
 * instance afterward; the method is synchronized, so concurrent first calls still create only one.
 */
package com.eltarex.android.eduapp29;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

	private static final String PROPERTY_ID = "UA-00000000-0";

	Tracker							mTracker;

	public MyApplication() {
		super();
	}

	synchronized Tracker getTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(PROPERTY_ID);
		}
		return mTracker;
	}
}
