/*
 * Calls each Kicker entry point on a launched UnityPlayerActivity and checks what reaches the
 * outside: messages logged under the tag Unity, intents Robolectric records as started, the latest
 * dialog and its buttons, and hits logged under Tracker. Each call is followed by idling the main
 * looper so posted work has run before the check.
 */
package com.eltarex.android.eduapp29;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/*
 * The game's scripts call Kicker on the running activity; no ad server runs, so the banner falls
 * through to AdMob.
 */
@RunWith(RobolectricTestRunner.class)
public class KickerTest
{
	private UnityPlayerActivity activity;

	@Before
	public void launch() throws Exception
	{
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Waiting for the AdView puts the first banner in place before any kick.
		TestApp.waitFor(() -> TestApp.shownAd(activity) instanceof AdView);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag)
	{
		// Message texts in logging order, so index 2 below is the third under that tag.
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private Intent nextStarted()
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void kickSplashTellsTheGameLoadedClosedAndFailed()
	{
		new Kicker().kickSplash(activity);
		idle();
		// The interstitial's show() posts onAdClosed, so after one idle the log holds loaded, then
		// closed.
		assertEquals(List.of("EltarexAd.OnAdmobInterstitialLoaded()", "EltarexAd.OnAdmobInterstitialClosed()"), logs("Unity"));

		InterstitialAd interstitial = ReflectionHelpers.getField(activity.eltarexAd, "interstitial");
		// Calling the stored listener directly with code 3 gives the third Unity message.
		interstitial.getAdListener().onAdFailedToLoad(3);
		assertEquals("EltarexAd.OnAdmobInterstitialFailed()", logs("Unity").get(2));
	}

	@Test
	public void kickMoreAppsOpensTheVendorPage()
	{
		new Kicker().kickMoreApps(activity);
		idle();
		Intent it = nextStarted();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://vendor.example/?utm_source=app&utm_campaign=bnr&utm_medium=ea29and", it.getDataString());
	}

	@Test
	public void kickPleaseEveryTwentyMinutesOpensGooglePlay()
	{
		// 1200 seconds is 20 minutes.
		assertEquals(1200, new Kicker().getPleaseRateInterval(activity));
		new Kicker().kickPlease(activity);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(EltarexAdDefUnity.GooglePlayURL, nextStarted().getDataString());
	}

	@Test
	public void kickQuitDialogFinishesOnYesOnly()
	{
		new Kicker().kickQuitDialog(activity);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The No button has a null listener, so the dialog closes and the activity keeps running.
		assertFalse(activity.isFinishing());

		new Kicker().kickQuitDialog(activity);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void postAnalyticsEventSendsTheHitThroughTheTracker()
	{
		Kicker.postAnalyticsEvent(activity, "game", "clear", "stage1");
		idle();
		// The event builder keeps insertion order, so the hit prints category, action, label as
		// set.
		assertEquals(List.of("UA-00000000-0 {category=game, action=clear, label=stage1}"), logs("Tracker"));
	}
}
