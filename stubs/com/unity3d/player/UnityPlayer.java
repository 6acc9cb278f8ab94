package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

/*
 * Stand-in for the Unity engine's player view (stubs/): the engine isn't rebuilt here, so the game
 * view is a plain dark area, and messages to the game's scripts are written to the Android log
 * under the tag "Unity".
 */
public class UnityPlayer extends FrameLayout
{
	public UnityPlayer(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(30, 40, 60));
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
