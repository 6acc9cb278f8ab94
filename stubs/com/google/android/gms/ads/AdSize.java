package com.google.android.gms.ads;

/*
 * Stand-in for the AdMob SDK's banner size (stubs/): the full width and a height in dp.
 */
public class AdSize
{
	/**
	 * Always 50 dp here; AdMob's smart banner height varies with screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	AdSize(int heightDp)
	{
		this.heightDp = heightDp;
	}
}
