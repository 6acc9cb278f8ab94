/*
 * Gives Unity script entry points that each take the current activity, post work to its UI thread
 * and call into UnityPlayerActivity there. The casts happen inside the posted Runnable, so an
 * activity of another class fails there with ClassCastException, not at the call.
 */
package com.eltarex.android.eduapp29;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/*
 * Unityからこのクラスを呼び、Unity内で起きたイベントをJavaに伝搬させる。
 * 各処理はUIスレッド上で、UnityPlayerActivity側の処理を呼び出す。
 */
public class Kicker 
{
	/**
	 * Returns 20*60 = 1200 whatever activity is passed.
	 */
	public int getPleaseRateInterval(Activity acc)
	{
		return 20*60;
	}
	
    public void kickSplash(Activity acc)
    {
  		acc.runOnUiThread(new Runnable(){
            public void run() 
            {
                UnityPlayerActivity unityActivity = (UnityPlayerActivity) acc;
                // The interstitial is skipped silently while eltarexAd is null.
                if (unityActivity.eltarexAd != null)
                {
                    unityActivity.eltarexAd.showAdmobInterstitial();
                }
            }
        });
    }
	
    public void kickMoreApps(Activity acc)
    {
  		acc.runOnUiThread(new Runnable(){
            public void run() 
            {
            	boolean isJp;
            	// Only the language code is checked, so any "ja" locale, whatever its region,
            	// picks the Japanese link.
            	if (acc.getResources().getConfiguration().locale.getLanguage().equals("ja"))
            		isJp = true;
            	else
            		isJp = false;
            	// Both links are the same page today, so the language does not change the result.
            	Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(isJp ? EltarexAdDefUnity.EltarexAdBannerUrlJ : EltarexAdDefUnity.EltarexAdBannerUrlE));
            	acc.startActivity(it);
            }
        });
    }
    
    public void kickPlease(Activity acc)
    {
  		acc.runOnUiThread(new Runnable(){
            public void run() 
            {
                ((UnityPlayerActivity) acc).showRateDialog();
            }
        });
    }    

    public void kickQuitDialog(Activity acc)
    {
  		acc.runOnUiThread(new Runnable(){
            public void run() 
            {
                ((UnityPlayerActivity) acc).showQuitDialog();
            }
        });
    } 
    
    /**
     * Unlike the other entry points this one is static, so it is called without a Kicker instance.
     */
    public static void postAnalyticsEvent(Activity acc, String category, String action, String label)
    {
  		acc.runOnUiThread(new Runnable(){
            public void run() 
            {
                ((UnityPlayerActivity) acc).postAnalyticsEvent(category, action, label);
            }
        });
    }
    
}
