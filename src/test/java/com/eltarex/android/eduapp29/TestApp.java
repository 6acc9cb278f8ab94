package com.eltarex.android.eduapp29;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/*
 * What the tests share: the ad frame of a running activity, waiting for the app's worker threads,
 * and a folder for the stand-in ad server.
 */
class TestApp
{
	static FrameLayout adFrame(UnityPlayerActivity activity)
	{
		// content holds the root FrameLayout from onCreate; the ad frame is its child 1.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (FrameLayout) root.getChildAt(1);
	}

	static View shownAd(UnityPlayerActivity activity)
	{
		FrameLayout frame = adFrame(activity);
		// The last child is the ad added most recently; an empty frame gives null.
		return frame.getChildCount() == 0 ? null : frame.getChildAt(frame.getChildCount() - 1);
	}

	// The own banner has its bitmap.
	static boolean bannerDrawn(View ad)
	{
		return ad instanceof EltarexAdNetWork && ReflectionHelpers.getField(ad, "bAdBmp") != null;
	}

	// Idles the main looper, without moving its clock, until the worker threads' results make cond true.
	static void waitFor(BooleanSupplier cond) throws InterruptedException
	{
		// Gives up after 15 s of wall time.
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			// idle does not move the clock, so delayed reloads stay pending while waiting.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	// A server folder with the given settings table (none when null) and banner files.
	static File folder(File dir, String table, String... banners) throws IOException
	{
		new File(dir, "settings").mkdirs();
		new File(dir, "banner").mkdirs();
		if (table != null)
			Files.writeString(new File(dir, "settings/EduApp29EN").toPath(), table);
		for (String banner : banners)
			Files.copy(new File("stubs/sample/banner/ea29_c.png").toPath(), new File(dir, "banner/" + banner).toPath());
		return dir;
	}
}
