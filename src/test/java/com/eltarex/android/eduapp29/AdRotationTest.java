/*
 * Drives the ad rotation end to end: each test writes a settings table and banner files into its
 * own temporary folder and serves them over local HTTP on port 80. It then launches
 * UnityPlayerActivity and checks the requests the server recorded, the values kept in default
 * shared preferences, and which view is last in the ad frame. Worker threads do the fetching, so
 * checks wait through TestApp.waitFor, and advance moves the looper clock to fire timed reloads.
 */
package com.eltarex.android.eduapp29;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/*
 * The ad rotation against the stand-in ad server, each test on a folder of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRotationTest
{
	private static final String BANNER = "/and/banner/bnr.php?mp=ea29&lang=en";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AdServer server;

	@After
	public void stop() throws Exception
	{
		if (server != null)
			server.stop();
	}

	// Serves the table (none when null) and the banner files, with 30 s reloads, and launches the app.
	private ActivityController<UnityPlayerActivity> launch(String table, String... banners) throws Exception
	{
		// The 30 comes back as X-SECOND on each banner reply, the reload delay that advance(30)
		// later steps past; setup() runs create, start and resume.
		server = new AdServer(TestApp.folder(tmp.getRoot(), table, banners), 30);
		return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
	}

	private String lastRequest()
	{
		// Throws IndexOutOfBoundsException if nothing has been requested yet.
		return server.requests.get(server.requests.size() - 1);
	}

	private static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static int[] priority(EltarexAdUnity ad)
	{
		// Reads the private AdPriority array by reflection, so renaming that field breaks these
		// tests.
		return ReflectionHelpers.getField(ad, "AdPriority");
	}

	private static void advance(int seconds)
	{
		// Unlike waitFor, this moves the main looper's clock, so tasks delayed up to the given
		// seconds run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void tableIsFetchedKeptAndReusedInsideItsInterval() throws Exception
	{
		UnityPlayerActivity first = launch("3600\nMOB\t100\n").get();
		TestApp.waitFor(() -> TestApp.shownAd(first) instanceof AdView);

		String userId = prefs().getString("EltarexAdUserId", "");
		assertTrue(userId, userId.matches("AAI\\d{14}[0-9a-zA-Z]{6}"));
		// The one request is for the settings table, with the stored user id and then the country
		// after '?', joined by '&'.
		assertEquals(List.of("/apps_settings/and/ad/EduApp29EN?" + userId + "&" + Locale.getDefault().getCountry()), server.requests);
		assertEquals("3600\nMOB\t100\n", prefs().getString("EltarexAdNetRet", ""));
		// The table's first line, 3600, is kept as the next-access interval, and the whole reply
		// text is kept verbatim.
		assertEquals(3600, prefs().getLong("EltarexAdNextAccess", 0));
		assertTrue(System.currentTimeMillis() - prefs().getLong("EltarexAdLastAccess", 0) < 60000);

		// A second launch inside that interval shows AdMob from the kept table without another
		// request.
		UnityPlayerActivity second = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		assertTrue(TestApp.shownAd(second) instanceof AdView);
		assertEquals(1, server.requests.size());

		// Past the interval a failed fetch keeps the table and its time.
		long last = System.currentTimeMillis() - 3601000;
		prefs().edit().putLong("EltarexAdLastAccess", last).commit();
		// With the file gone the server answers 404, so the second request fails.
		new File(tmp.getRoot(), "settings/EduApp29EN").delete();
		UnityPlayerActivity third = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		TestApp.waitFor(() -> TestApp.shownAd(third) instanceof AdView);
		assertEquals(2, server.requests.size());
		assertEquals("3600\nMOB\t100\n", prefs().getString("EltarexAdNetRet", ""));
		assertEquals(last, prefs().getLong("EltarexAdLastAccess", 0));
	}

	@Test
	public void tableRulesAndUnreadableTablesGiveTheFixedOrder() throws Exception
	{
		// No server at all: the own banner fails too and AdMob follows.
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		TestApp.waitFor(() -> TestApp.shownAd(activity) instanceof AdView);
		// Nothing listens on port 80 here, since server stays null and stop() skips it; with no
		// table the order is {1, 2, 3}.
		assertArrayEquals(new int[] {1, 2, 3}, priority(activity.eltarexAd));

		// Each text is stored where the fetched table is kept and read by a new EltarexAdUnity
		// straight after construction, without start(); an empty text and a non-numeric first line
		// both give {1, 2, 3}.
		for (String kept : Arrays.asList("", "four hours\nMOB\t100", "60\nATC\t0\nMOB\t5\nXYZ\t9\nSUR\t5\nATC 7"))
		{
			prefs().edit().putString("EltarexAdNetRet", kept).commit();
			EltarexAdUnity ad = new EltarexAdUnity(activity, activity, TestApp.adFrame(activity));
			if (kept.startsWith("60"))
			{
				int[] order = priority(ad);
				// The third text has weights 0, 5, 9 and 5 plus a row without a tab; the check
				// accepts two orders that differ only by swapping the first two slots, with 0
				// last.
				assertTrue(Arrays.toString(order), Arrays.equals(new int[] {2, 3, 0}, order) || Arrays.equals(new int[] {3, 2, 0}, order));
			}
			else
				assertArrayEquals(kept, new int[] {1, 2, 3}, priority(ad));
		}
	}

	@Test
	public void ownBannerReloadsAfterItsSecondsAndATouchOpensTheSameCount() throws Exception
	{
		UnityPlayerActivity activity = launch(null, "ea29_c.png").get();
		TestApp.waitFor(() -> TestApp.bannerDrawn(TestApp.shownAd(activity)));
		View banner = TestApp.shownAd(activity);
		// The settings request fails, so the banner is asked for first with c=1 and t=c, which
		// ea29_c.png answers.
		assertEquals(BANNER + "&c=1&t=c", lastRequest());
		// At Robolectric's default density of 1, pixels equal dp, so this is 320x50 dp.
		assertEquals(320, banner.getLayoutParams().width);
		assertEquals(50, banner.getLayoutParams().height);

		Object before = ReflectionHelpers.getField(banner, "bAdBmp");
		advance(30);
		// The bitmap field is compared by identity: a new object means the reload ran, and the
		// request's counter rises from c=1 to c=2.
		TestApp.waitFor(() -> ReflectionHelpers.getField(banner, "bAdBmp") != before);
		assertEquals(BANNER + "&c=2&t=c", lastRequest());

		// A touch at (1, 1) starts a view intent whose redirect URL carries the same c=2 and t=c
		// as the banner shown.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("http://bnr.vendor.example/and/redirect/redirect.php?mp=ea29&lang=en&c=2&t=c",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-xhdpi")
	public void tabletGetsTheLeaderboard() throws Exception
	{
		UnityPlayerActivity activity = launch(null, "ea29tab_c.png").get();
		TestApp.waitFor(() -> TestApp.bannerDrawn(TestApp.shownAd(activity)));
		assertEquals("/and/banner/bnr.php?mp=ea29tab&lang=en&c=1&t=c", lastRequest());
		ViewGroup.LayoutParams lp = TestApp.shownAd(activity).getLayoutParams();
		// xhdpi has density 2, so 1456x180 px is 728x90 dp; the request names mp=ea29tab.
		assertEquals(1456, lp.width);
		assertEquals(180, lp.height);
	}

	@Test
	public void destroyEndsTheOwnBannersReloads() throws Exception
	{
		ActivityController<UnityPlayerActivity> app = launch(null, "ea29_c.png");
		TestApp.waitFor(() -> TestApp.bannerDrawn(TestApp.shownAd(app.get())));
		int requests = server.requests.size();

		// advance(30) then passes the reload delay, and the 500 ms sleep gives any worker thread
		// time to reach the server.
		app.pause().stop().destroy();
		advance(30);
		Thread.sleep(500);
		assertEquals(requests, server.requests.size());
	}

	@Test
	public void failedCommercialBannerIsRetriedAsTypeA() throws Exception
	{
		UnityPlayerActivity activity = launch(null, "ea29_a.png").get();
		TestApp.waitFor(() -> TestApp.bannerDrawn(TestApp.shownAd(activity)));
		// Index 0 is the failed settings request; only ea29_a.png exists, so t=c gets 404 and a
		// t=a request with the same c=1 follows.
		assertEquals(List.of(BANNER + "&c=1&t=c", BANNER + "&c=1&t=a"), server.requests.subList(1, 3));
		assertTrue(prefs().getLong("PreferATCADNWccheckTime", 0) > 0);
	}

	@Test
	public void failedAdsHandOnToTheNextOfTheTable() throws Exception
	{
		UnityPlayerActivity activity = launch(null).get();
		TestApp.waitFor(() -> TestApp.shownAd(activity) instanceof AdView);
		// Both banner types got 404, yet the frame holds only the AdView.
		assertEquals(1, TestApp.adFrame(activity).getChildCount());
		assertEquals(List.of(BANNER + "&c=1&t=c", BANNER + "&c=1&t=a"), server.requests.subList(1, 3));

		AdView admob = (AdView) TestApp.shownAd(activity);
		admob.getAdListener().onAdFailedToLoad(3);
		// The table could not be fetched, so it is asked for again before the next ad.
		TestApp.waitFor(() -> TestApp.adFrame(activity).getChildCount() == 1 && !(TestApp.shownAd(activity) instanceof AdView));
		// AdContext.createBanner returns a plain View, and this exact-class check matches only
		// that, not an AdView or any other View subclass.
		assertEquals(View.class, TestApp.shownAd(activity).getClass());
	}
}
