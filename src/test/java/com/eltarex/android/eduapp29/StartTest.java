/*
 * Launches UnityPlayerActivity while a local server on port 80 serves the sample folder with
 * 60-second reloads, and passes once an ad is shown.
 */
package com.eltarex.android.eduapp29;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/*
 * The start: Android launches UnityPlayerActivity from the manifest, with the stand-in ad server
 * serving stubs/sample. README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private AdServer server;

	@Before
	public void serve() throws Exception
	{
		server = new AdServer(new File("stubs/sample"), 60);
	}

	@After
	public void stop() throws Exception
	{
		// Closing the socket frees port 80 for the next server to bind.
		server.stop();
	}

	@Test
	public void launcherShowsGameWithAnAd() throws Exception
	{
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertNotNull(activity.eltarexAd);
		TestApp.waitFor(() -> {
			View ad = TestApp.shownAd(activity);
			// An AdView or other banner counts at once; the own banner counts only once its bitmap
			// has arrived.
			return ad != null && (!(ad instanceof EltarexAdNetWork) || TestApp.bannerDrawn(ad));
		});
	}
}
