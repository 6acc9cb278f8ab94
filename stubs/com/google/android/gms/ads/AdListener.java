package com.google.android.gms.ads;

/*
 * Stand-in for the AdMob SDK's ad listener (stubs/): the AdMob service can't be had here.
 */
public abstract class AdListener
{
	public void onAdLoaded() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdClosed() {}
}
