package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/*
 * Stand-in for the AdMob SDK's banner view (stubs/): the AdMob service can't be had here, so every
 * load succeeds on the main looper and the banner is a plain solid placeholder.
 */
public class AdView extends View
{
	private AdListener listener = new AdListener() {};

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize size)
	{
		int height = (int) (size.heightDp * getResources().getDisplayMetrics().density + 0.5f);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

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
		// Always loads here; AdMob's can fail.
		new Handler(Looper.getMainLooper()).post(() -> {
			setBackgroundColor(Color.rgb(255, 160, 0));
			listener.onAdLoaded();
		});
	}

	public void resume() {}

	public void pause() {}
}
