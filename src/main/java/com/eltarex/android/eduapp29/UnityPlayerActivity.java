/*
 * Builds a screen of two layers, the Unity game view with a full-width ad frame pinned to its
 * bottom edge, and hands that frame to an EltarexAdUnity that the create, resume, pause, restart
 * and destroy callbacks then drive. The public methods give callers a rate dialog, a quit dialog,
 * an analytics hit and three interstitial notices to the game object EltarexAd.
 */
package com.eltarex.android.eduapp29;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.unity3d.player.UnityPlayer;

/*
 * ゲーム(UnityPlayer)を表示し、その下端に広告枠を重ねる。
 * KickerとEltarexAdUnityから呼ばれる処理を持つ。
 */
public class UnityPlayerActivity extends Activity
{
	// UnitySendMessageの送り先ゲームオブジェクト
	private static final String GameObject = "EltarexAd";

	/**
	 * Set in onCreate; the other lifecycle methods dereference it, so they depend on Android
	 * calling onCreate first.
	 */
	public EltarexAdUnity eltarexAd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A FrameLayout draws its children in the order added, so the ad frame, added second, lies
		// over the game; the tests find it as this root's second child.
		FrameLayout root = new FrameLayout(this);
		root.addView(new UnityPlayer(this));

		//広告枠(画面下端)
		FrameLayout adFrame = new FrameLayout(this);
		root.addView(adFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);

		eltarexAd = new EltarexAdUnity(this, this, adFrame);
		eltarexAd.start();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		eltarexAd.resume();
	}

	@Override
	protected void onPause()
	{
		// The ad object stops before the framework's pause, the reverse of onResume, where it
		// resumes after it.
		eltarexAd.stop();
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onRestart comes only after onStop, and onResume follows it, so a return from the
		// background reaches the ad object twice.
		eltarexAd.restart();
	}

	@Override
	protected void onDestroy()
	{
		eltarexAd.destroy();
		super.onDestroy();
	}

	public void showRateDialog()
	{
		new AlertDialog.Builder(this)
			.setTitle("Rate this app")
			.setMessage("If you enjoy this app, please rate it on Google Play.")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					// Opens GooglePlayURL with a view intent; the null listener on Later only
					// dismisses the dialog.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EltarexAdDefUnity.GooglePlayURL)));
				}
			})
			.setNegativeButton("Later", null)
			.show();
	}

	public void showQuitDialog()
	{
		new AlertDialog.Builder(this)
			.setMessage("Quit the app?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			})
			.setNegativeButton("No", null)
			.show();
	}

	public void postAnalyticsEvent(String category, String action, String label)
	{
		((MyApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
			.setCategory(category).setAction(action).setLabel(label).build());
	}

	/**
	 * Each notice sends an empty message, so the game side gets only the method name.
	 */
	public void sendMessageAdmobInterstitialLoaded()
	{
		UnityPlayer.UnitySendMessage(GameObject, "OnAdmobInterstitialLoaded", "");
	}

	public void sendMessageAdmobInterstitialFailed()
	{
		UnityPlayer.UnitySendMessage(GameObject, "OnAdmobInterstitialFailed", "");
	}

	public void sendMessageAdmobInterstitialClosed()
	{
		UnityPlayer.UnitySendMessage(GameObject, "OnAdmobInterstitialClosed", "");
	}
}
