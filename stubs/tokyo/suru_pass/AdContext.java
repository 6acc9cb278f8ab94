package tokyo.suru_pass;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/*
 * Stand-in for the SuruPass ad SDK (stubs/): the ad service can't be had here, so a banner is a
 * plain solid 320x50 dp placeholder.
 */
public class AdContext
{
	public AdContext(Context context, String mediaKey, boolean test) {}

	public View createBanner(Context context, int locationId)
	{
		View banner = new View(context);
		float density = context.getResources().getDisplayMetrics().density;
		banner.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density + 0.5f), (int) (50 * density + 0.5f)));
		banner.setBackgroundColor(Color.rgb(0, 150, 136));
		return banner;
	}
}
