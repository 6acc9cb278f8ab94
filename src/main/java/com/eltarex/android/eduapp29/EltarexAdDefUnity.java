/*
 * Holds the fixed values the ad code reads: test and log switches, the banner and redirect URL
 * templates that String.format fills, link targets for the app's store page and the vendor page,
 * and ad unit identifiers.
 */
package com.eltarex.android.eduapp29;

/*
 * 広告のID,URLなどを定義している。
 */
public class EltarexAdDefUnity 
{
	// テストフラグ
	public final static boolean isTestFLAG = false;
	/**
	 * These switches are compile-time constants set to false, so changing one takes a rebuild.
	 */
	public final static boolean isTestAD   = false;
	public final static boolean isLogAAD   = false;
	public final static boolean isLogAANW  = false;
	
	public final static String EltarexAdNetwork_NO       = "ea29";
	public final static String EltarexAdNetworkTablet_NO = "ea29tab";
	/**
	 * Filled in order with mp, lang, the request count and the type letter. The argument order
	 * must match, and the third argument must be an integer or String.format throws.
	 */
	public final static String EltarexAdNetwork_URL      = "http://bnr.vendor.example/and/banner/bnr.php?mp=%s&lang=%s&c=%d&t=%s";
	public final static String EltarexAdNetwork_URLRD    = "http://bnr.vendor.example/and/redirect/redirect.php?mp=%s&lang=%s&c=%d&t=%s";
	public final static String EltarexAdBannerUrlJ       = "http://vendor.example/?utm_source=app&utm_campaign=bnr&utm_medium=ea29and";
	public final static String EltarexAdBannerUrlE       = "http://vendor.example/?utm_source=app&utm_campaign=bnr&utm_medium=ea29and";
	public final static String AdFlag_URL               = "http://vendor.example/apps_settings/and/ad/EduApp29";
	public final static String GooglePlayURL            = "market://details?id=com.eltarex.android.eduapp29";
	
	public final static String Ad_Admob_Interstitial_ID    = "YOUR_ADMOB_INTERSTITIAL_ID";
	public final static String Ad_Admob_Interstitial_EN_ID = "YOUR_ADMOB_INTERSTITIAL_EN_ID";
	public final static String Ad_Admob_ID    = "YOUR_ADMOB_BANNER_ID";
	public final static String Ad_Admob_EN_ID = "YOUR_ADMOB_BANNER_EN_ID";
	public final static String Ad_Surupass_ID = "YOUR_SURUPASS_ID";
	public final static int    Ad_Surupass_BANNER_LOCATION_ID = 3625;
}
