package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the Google Analytics SDK's hit builders (stubs/): an event hit is a plain map of
 * its category, action and label.
 */
public class HitBuilders
{
	public static class EventBuilder
	{
		private final Map<String, String> hit = new LinkedHashMap<>();

		public EventBuilder setCategory(String category)
		{
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label)
		{
			hit.put("label", label);
			return this;
		}

		public Map<String, String> build()
		{
			return hit;
		}
	}
}
