package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the AdMob SDK's interstitial (stubs/): the AdMob service can't be had here, so every
 * load succeeds on the main looper, and showing it closes it at once.
 */
public class InterstitialAd
{
	private AdListener listener = new AdListener() {};
	private boolean loaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public AdListener getAdListener()
	{
		return listener;
	}

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			listener.onAdLoaded();
		});
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		// Closes at once; AdMob's waits for the user.
		new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
	}
}
