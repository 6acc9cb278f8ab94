/*
 * Shows one banner ad at a time inside a given FrameLayout, choosing among three networks tagged
 * ATC, MOB and SUR. The order is drawn at random from weights in a reply fetched from a settings
 * server. The constructor loads saved state from the default SharedPreferences and builds the
 * priority table from the saved reply. start() then either fetches fresh settings on a worker
 * thread once the saved interval has passed, passing the reply to AfterNetwork, or reuses the
 * saved table; both paths end in AdStart. When a banner fails, its tag is posted to hanError,
 * whose AdDisplayErr removes that banner and calls start() again to try the next slot.
 */
package com.eltarex.android.eduapp29;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import tokyo.suru_pass.AdContext;

public class EltarexAdUnity{

	private Context con;
	private Activity activity;
	private FrameLayout ParentFL;
	private EltarexAdNetWork AdEltarex;
	private AdView Admob;
	private AdContext		AdSurupassContext;
	private View		AdSurupassView;
	private InterstitialAd interstitial;

	private boolean	isJp;
	private String	Country;

	float			Density;

	/**
	 * Time of the last good settings fetch, in epoch milliseconds; 0 when nothing is saved, which
	 * makes the first start() fetch at once.
	 */
	private	long	LastAccess;
	/**
	 * Seconds between fetches, read from the first line of the settings reply; defaults to 14400
	 * when none is saved.
	 */
	private	long	NextAccess;
	private	String	UserId;

	private	Random	rand;
	/**
	 * The order here fixes the codes in map: ATC=1, MOB=2, SUR=3.
	 */
	private String[] sAds = { "ATC", "MOB", "SUR" };
	/**
	 * Index of the AdPriority slot to show; start() increments it before use and AdStart wraps it
	 * back to 0.
	 */
	private	int AdPriCounter;
	/**
	 * Ad codes in display order, one slot per network; 0 in a slot means show nothing.
	 */
	private	int[] AdPriority;
	public	HashMap <String,Integer> map;
	/**
	 * Request URL and reply text, shared with the worker thread started by NetWorkAccess.
	 */
	String sURL;
	String sMessage;
	/**
	 * Receives the NetWorkAccess reply in msg.obj.
	 */
	Handler hand;

	/**
	 * Raw text of the last good settings reply; it is saved and restored so MakePriority can
	 * rebuild the table without a fetch.
	 */
	private	String	NetRet;

	/**
	 * Receives a network tag in msg.obj from a failing banner; the tag must be a key of map,
	 * because a missing key yields null, which throws when unboxed.
	 */
	Handler	hanError;

	public EltarexAdUnity(Context context, Activity act, FrameLayout fl){
		this(context, act, fl, false);
	}
	public EltarexAdUnity(Context context, Activity act, FrameLayout fl, boolean _splashOnExit){

		// Clock-seeded generator, used only by the weighted draw in MakePriority.
		rand=new Random(System.currentTimeMillis());
		AdPriCounter = 0;
		AdPriority = new int[sAds.length];

		con = context;
		activity = act;
		ParentFL = fl;

		{//Density
			DisplayMetrics met = new DisplayMetrics();
			WindowManager windowManager=(WindowManager)con.getSystemService(Context.WINDOW_SERVICE);    
			windowManager.getDefaultDisplay().getMetrics(met); 
			Density	= met.density;
		}

		AdEltarex = null;
		Admob = null;
		AdSurupassContext = null;
		AdSurupassView = null;

		map = new HashMap <String,Integer> ();
		// Codes start at 1 so that 0 stays free to mean no ad in AdPriority.
		for(int i=0; i<sAds.length; i++){	map.put(sAds[i],i+1 );	}

		/*******
		 * 日本語対応端末か？
		 */
		isJp = true;
		Country = "";
		try{
			// If this lookup throws, isJp stays true and Country stays empty.
			isJp = con.getResources().getConfiguration().locale.getLanguage().equals("ja");
			Country = Locale.getDefault().getCountry();
		}catch(Exception e){
			 MyLog("**ERR** e="+ e.toString() );
		}

		/*******
		 * エラーが来たときの処理
		 */
		hanError = new	Handler(){
			@Override
			public	void	handleMessage(Message msg){
				super.handleMessage(msg);
				AdDisplayErr(map.get(msg.obj));
			}
		};

		// Set to -1 so that the first start() increments it to slot 0.
		AdPriCounter = -1;

		/********
		 * プライオリティテーブル初期化
		 */
		for(int i=0; i<AdPriority.length; i++){
			AdPriority[i] = 0;//空白が未初期化
		}

		//クラス記録データ読み込み
		getMemorys();
		// A new id lives only in memory until AfterNetwork calls putMemorys after a good fetch.
		if(UserId.equals("")){
			UserId = makeRegkey();
		}
		if(NextAccess==0){
			NextAccess = 60*60*4; //=14400sec=4時間毎にネットワークアクセス
		}

		MyLog("Start!");
		MyLog("  JP?="+isJp);
		MyLog("  Density="+Density);
		MyLog("  Ads..." + Arrays.toString(sAds).replaceAll(" ", ""));


		//計算
		MakePriority();

		//スルーパス初期化
		AdSurupassContext = new AdContext(con, "YOUR_SURUPASS_MEDIA_KEY", false);
	}

	/*****
	 * start()
	 */
	public void start(){
		//広告開始
		//広告表示、ネットワークアクセス
		AdPriCounter += 1;
		ConnectivityManager		cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Without an active network nothing is shown, but the counter has already advanced.
		// Otherwise a fetch happens once LastAccess plus NextAccess seconds lies in the past; for
		// example, LastAccess 0 always triggers one.
		if(cm.getActiveNetworkInfo() == null){
			MyLog("Network not enable...(END)");
		}else if(LastAccess + NextAccess*1000 < System.currentTimeMillis() ){ //時刻チェック
			//リクエスト文字列組み立て
			String url;
			// The URL gets an JP or EN suffix, then the user id and the country code as bare query
			// parts.
			url = "http://settings.example/apps_settings/and/ad/EduApp29";
			url += (isJp ? "JP" : "EN");
			url += "?"+ UserId;
			url += "&"+ Country;
			MyLog("LANG=" + con.getResources().getConfiguration().locale.getLanguage()+", URL="+url);
			// This Handler binds to the calling thread's Looper, so start() must run on a thread
			// that has one, and AfterNetwork then runs there.
			NetWorkAccess(	url,
							new Handler(){
								@Override	public	void	handleMessage(Message msg){
									AfterNetwork( ((String)msg.obj) );
								}
							});
			//ここで終了。指定ハンドラでの処理へ
		}else{
			MyLog("(1)NetWork Access...no [Use Backup]");
			try{
				MyLog("  Priority...");
				for(int i=0; i<AdPriority.length; i++){
					if(AdPriority[i] != 0)	MyLog("  ["+i+"]="+AdPriority[i]+"("+ sAds[AdPriority[i]-1]+")");
				}
			}catch(Exception e){
				MyLog("**ERR** e="+ e.toString() );
			}
			// Reuses the table built from the saved reply and the current counter.
			AdStart();
		}
	}

	/******
	 * AfterNetwork()
	 */
	public void AfterNetwork(String ret){
		//ネットワークレスポンスを受けて、広告スタート
		if(ret != null){
			// Only a non-null reply replaces the table, timestamp and interval; after a null reply
			// the old LastAccess stays, so the next start() fetches again.
			NetRet = ret;
			MakePriority();//プライオリティ作成
			LastAccess = System.currentTimeMillis();//最終アクセス時刻書き換え
			putMemorys();//情報保存
			// Restarts at the first slot of the freshly drawn order.
			AdPriCounter = 0;//アクセスカウンタリセット
			MyLog("(1)NetWork Access...YES! [Use New Data]");
		}else{
			MyLog("(1)NetWork Access...yes But Error! [Use Backup]");
		}
		try{
			MyLog("  Priority...");
			for(int i=0; i<AdPriority.length; i++){
				if(AdPriority[i] != 0)	MyLog("  ["+i+"]="+AdPriority[i]+"("+ sAds[AdPriority[i]-1]+")");
			}
		}catch(Exception e){
			MyLog("**ERR** e="+ e.toString() );
		}
		AdStart();		
	}


	/******
	 * MakePriority()
	 */
	public void MakePriority(){
		// Any exception below falls to the catch, which sets the fixed order ATC, MOB, SUR.
		try{

			//全部ゼロで初期化
			for(int i=0; i<AdPriority.length; i++)	AdPriority[i] = 0;

			//ネットワークリターンを行解釈
			String[] line = NetRet.split("\n");
			if(line.length<1){
				throw new Exception("NetworkReturn...NoData");
			}
			// An empty NetRet splits into one empty line and throws here, so a first run with
			// nothing saved uses the fixed order.
			if(line[0].equals("")){
				throw new Exception("NetworkReturn...line1,notData line="+line.toString());
			}
			if( line[0].trim().matches("[^0-9]")	){
				throw new Exception("NetworkReturn...line1,notNumber line="+line.toString());
			}

			//1行目は次回ネットワークアクセス間隔を秒数指定
			NextAccess = Integer.parseInt( line[0].trim());

			//2行目以降は優先測定割合が入っているはず
			int	sum=0;
			int[]	AdPers = new int[sAds.length];
			for(int i=0; i<AdPers.length; i++)	AdPers[i] = 0;
			// Each later line is expected as a TAG, a tab, then a weight; lines of another shape,
			// unknown tags and weight 0 are skipped. A weight that parseInt rejects throws into
			// the catch after NextAccess has already been updated.
			for(int i=1; i<line.length; i++){
				String[] items = line[i].trim().split("\t");
				if(items.length==2){//要素が２つ
					if(items[1].matches("[^0-9]")==false){//数値がある
						int num = Integer.parseInt(items[1]);//数値化
						if(num !=0 ){//0%はカウントしない
							for(int j=0; j<sAds.length; j++){
								if(sAds[j].equals(items[0])){
									AdPers[j] = num;
									sum += num;
									break;
								}
							}
						}
					}
				}
			}

			//優先順位テーブルを作成（AdPriority[]）
			for(int i=0; i<AdPriority.length && sum>0 ; i++){
				int hit = rand.nextInt(sum);
				hit += 1;
				int bk=0;
				for(int j=0; j<AdPers.length; j++){
					if(AdPers[j] != 0){
						if( bk+1 <= hit && hit <= AdPers[j]+bk ){
							AdPriority[i] = map.get(sAds[j]);
							sum -= AdPers[j];
							AdPers[j] = 0;
							break;
						}else{
							bk += AdPers[j];
						}
					}
				}
			}
		}catch(Exception e){
			//抽選テーブル作成に失敗。広告優先順位を既定の順番に戻す
			MyLog("**ERR** e="+ e.toString() );
			// Fallback table [1,2,3] in sAds order.
			for(int i=0; i<sAds.length; i++)	AdPriority[i] = map.get(sAds[i]);
		}

	}
	
	/****
	 * 広告表示スタート
	 */
	public void AdStart(){

		try{
			//広告表示system
			if(AdPriCounter >= AdPriority.length)	AdPriCounter = 0;//広告リストを一周したので最初の広告に戻る

			//0は広告なしを意味する
			try{
				if( AdPriority[AdPriCounter] != 0 ){
					MyLog("(2)AdStart... Counter=["+AdPriCounter
					+"], Use Ad="+sAds[ AdPriority[AdPriCounter]-1] + "(Map:"+ AdPriority[AdPriCounter]+")");
				}else{
					MyLog("(2)AdStart... Counter=["+AdPriCounter+"], Use Ad=(Nothing)");
				}
			}catch(Exception e){
				MyLog("**ERR** e="+ e.toString() );
			}

			// A 0 slot matches no branch, so nothing is shown and no failure arrives to advance
			// the rotation.
			if( AdPriority[AdPriCounter] == map.get("MOB")){
				InitAdMob();
			}else if( AdPriority[AdPriCounter] == map.get("ATC") ){
				InitEltarex();
			} else if (AdPriority[AdPriCounter] == map.get("SUR")) {
				InitAdSurupass();
			}

		}catch(Exception e){
			e.printStackTrace();
			MyLog("AdStart Error! =" + e.toString());
		}
	}

	/***
	 * AdDisplayErr()
	 */
	public void AdDisplayErr(int Code){

		MyLog("(3) AdDisplayErr...Code="+Code);
		try{
			// Removes only the view of the network whose code was reported.
			if( Code == map.get("MOB")){
				TermAdmob();
			}else if( Code == map.get("ATC") ){
				TermEltarex();
			} else if (Code == map.get("SUR")) {
				TermAdSurupass();
			}
			// start() moves to the next slot and may refetch settings first; past the last slot
			// AdStart wraps to 0, so networks that keep failing are retried in turn.
			start();
		}catch(Exception e){
			e.printStackTrace();
			MyLog("AdDisplayErr Error! =" + e.toString());
		}
	}
	
	
	/*****
	 * その他メインスレッドから呼び出されるファンクション
	 *****
	 */
	
	public void showFinish() {
		MyLog("Call showFinish. Do nothing...");
	}

	public void showFirstDialog() {
		MyLog("Call showFirstDialog. Do nothing...");
	}

	/**
	 * Creates and loads a new interstitial on each call and shows it as soon as it loads; activity
	 * must be a UnityPlayerActivity, because every callback casts to it to report loaded, failed
	 * or closed.
	 */
	public	void	showAdmobInterstitial() {
		// Create an ad.
		interstitial = new InterstitialAd(activity);

		if(isJp){
			interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID_JP");// 日本
		}else{
			interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID_EN");// 外国
		}
	    
		// Create ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    
	    interstitial.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	        	((UnityPlayerActivity)activity).sendMessageAdmobInterstitialLoaded();
	            if (interstitial.isLoaded()) {
	                interstitial.show();
	            }
	          
	        }
	        
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	        	((UnityPlayerActivity)activity).sendMessageAdmobInterstitialFailed();
	        }
	        
	        @Override
	        public void onAdClosed() {
	        	((UnityPlayerActivity)activity).sendMessageAdmobInterstitialClosed();
	        }
	    });

	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);
  
	  }
	
	
	/**
	 * Empty body; no SuruPass interstitial is shown.
	 */
	public void showSuruPassInterstitial(){
	}
	
	public void resume(){
		MyLog("Resume...");
		// Only the AdMob banner has resume handling; the other banners are left as they are.
		if(Admob!=null){
			MyLog("Admob resume");
			Admob.resume();
		}
	}
	
	public void stop(){
		MyLog("Stop...");
		// Pauses only the AdMob banner.
		if(Admob!=null){
			MyLog("Admob stop");
			Admob.pause();
		}
	}
	
	public void restart(){
		MyLog("Restart...");
	}
	
	public void destroy(){
		MyLog("Destroy...");
		// Releases only the ATC banner; the AdMob and SuruPass views stay in ParentFL.
		if(AdEltarex!=null)	AdEltarex.MyDestroy();
		AdEltarex = null;
	}
	
	
	
	/****
	 * 広告表示ルーチン
	 ****
	 */
	
	
	/**
	 * AdMob呼び出し処理
	 */
	public	void	InitAdMob(){
		MyLog("Admob Init Start!");
		
		AdSize adsize = AdSize.SMART_BANNER;
		Admob	= new	AdView(activity);
		Admob.setAdSize(adsize);
		if (isJp) {
			Admob.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID_JP");// 日本
		} else {
			Admob.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID_EN");// 外国
		}
		Admob.setAdListener(new	AdListener(){
			@Override
			public	void	onAdLoaded(){
				MyLog("Admob OK!");
				Admob.requestLayout();
			}
			@Override
			public	void	onAdFailedToLoad(int errorcode){
				MyLog("Admob onFailedToReceiveAd!");
				// Posting the tag "MOB" makes AdDisplayErr call TermAdmob and then move on to the
				// next slot.
				Message msg = new	Message();
				msg.obj = "MOB";
				hanError.sendMessage(msg);
			}

		});
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		ParentFL.addView(Admob);
		Admob.loadAd(adRequest);
		
		MyLog("Admob Init OK!");
	}
	
	public	void	TermAdmob(){
		if(Admob!=null)	ParentFL.removeView(Admob);
		Admob = null;
	}
	
	/**
	 * SuruPass表示ルーチン
	 */
	public	void	InitAdSurupass(){
		// Builds the banner from the AdContext created in the constructor; no failure callback is
		// registered here, so a SuruPass slot does not advance the rotation by itself.
		AdSurupassView = AdSurupassContext.createBanner(con, EltarexAdDefUnity.Ad_Surupass_BANNER_LOCATION_ID);
		ParentFL.addView(AdSurupassView);
	
		MyLog("AdSurupass Init OK!");
	}

	public	void	TermAdSurupass(){
		if(AdSurupassView!=null)	ParentFL.removeView(AdSurupassView);
		AdSurupassView = null;
	}	
	
	public void	InitEltarex(){

		/*****
		 * 端末サイズ決め
		 */
		boolean isTablet = false;
		WindowManager wm = (WindowManager)con.getSystemService(Context.WINDOW_SERVICE);    
		Display disp = wm.getDefaultDisplay();
		int width = disp.getWidth();
		float density = con.getResources().getDisplayMetrics().density ;
		// Width is converted to dp; 728 dp or more counts as a tablet. Example: 1536 px at density
		// 2.0 is 768 dp, so it is a tablet.
		if(width / density >= 728){
			//728ドット以上あるならタブレットサイズ
			isTablet = true;
		}

		String no;
		if(isTablet){
			no = EltarexAdDefUnity.EltarexAdNetworkTablet_NO;
		}else{
			no = EltarexAdDefUnity.EltarexAdNetwork_NO;
		}

		// Hands over hanError and the tag "ATC", the same pair of handler and tag that the AdMob
		// failure path uses.
		AdEltarex = new EltarexAdNetWork(con,hanError, "ATC", no,(isJp ? "jp" : "en"));

		ViewGroup.LayoutParams lp;
		// 728x90 dp on tablets, 320x50 dp otherwise, rounded to pixels: 320 dp at density 1.5
		// gives (int)480.5 = 480.
		if(isTablet){
		lp = new ViewGroup.LayoutParams( 
		(int)(728*density+0.5f), (int)(90*density+0.5f));
		}else{
		lp = new ViewGroup.LayoutParams( 
		(int)(320*density+0.5f), (int)(50*density+0.5f));
		}
		AdEltarex.setLayoutParams(lp);
		ParentFL.addView(AdEltarex);
		MyLog("EltarexAdOk!");
	}
	
	public void	TermEltarex(){
		if(AdEltarex!=null){
			// Detached from the layout before MyDestroy releases it.
			ParentFL.removeView(AdEltarex);
			AdEltarex.MyDestroy();
		}
		AdEltarex = null;
	}
	



	/*****
	 * ****************************
	 * 固有関数系
	 */

	/*****
	 * makeRegkeyFunction
	 */
	public	String	makeRegkey(){
		// "AAI", then a 14-digit local timestamp, then 6 random characters: 23 characters in all.
		return	"AAI"+getYmdHis()+randmoji(6);
	}
	/*****
	 * getYmdHisFunction
	 */
	public	String	getYmdHis(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Calendar.MONTH counts from 0, hence month+1.
		return(String.format("%04d%02d%02d%02d%02d%02d", year, month+1, day, hour, minute, second));
	}
	/*****
	 * randmojiFunction
	 */
	public	String	randmoji(int num){
		Random	rand;
		String	ret,moji;
		int		i;
		int		r;

		// A fresh Random seeded with the current millisecond, so two calls within the same
		// millisecond return the same string.
		rand = new Random(System.currentTimeMillis());
		ret ="";
		// 62 characters: digits, then lowercase, then uppercase letters.
		moji = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		for(i=0;i<num;i++){
			r = rand.nextInt(moji.length());
			ret += moji.substring(r,r+1);
		}
		return ret;
	}

	/*****
	 *
	 * クラス変数の読み込み
	 *
	 **/
	public	void	getMemorys(){
		// The defaults "" and 0 mark a first run; the constructor then generates UserId and sets
		// NextAccess.
		UserId = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getString("EltarexAdUserId","");
		NetRet = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getString("EltarexAdNetRet","");
		LastAccess = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getLong("EltarexAdLastAccess",0);
		NextAccess = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getLong("EltarexAdNextAccess",0);
	}
	/*****
	 *
	 * クラス変数の保存
	 *
	 *****/
	public	void	putMemorys(){
		SharedPreferences.Editor	ed;
		ed = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).edit();
		ed.putString("EltarexAdUserId", UserId);
		ed.putString("EltarexAdNetRet", NetRet);
		ed.putLong("EltarexAdLastAccess", LastAccess);
		ed.putLong("EltarexAdNextAccess", NextAccess);
		// commit() writes synchronously and returns whether it succeeded; the result is ignored
		// here.
		ed.commit();

	}


	/**
	 * Empty body: every log message in this class is discarded.
	 */
	public	 	static void MyLog(String s){
	}

	/*****
	 * NetWorkAccessFunction
	 * ハンドラとURLを受け、別スレッドでURLアクセスし、結果をハンドラへ返す
	 */
	public	void	NetWorkAccess(String _url, Handler _hand){

		// Calls must not overlap, because the worker reads sURL and hand from these shared fields
		// rather than from its arguments.
		sURL = _url;
		hand = _hand;

		Thread th = new Thread( new Runnable(){
			public	void	run(){
				HttpClient	cli = new DefaultHttpClient();
				try{
					HttpParams cliparam = cli.getParams();
					// 10 seconds each for connecting and for waiting on socket reads.
					HttpConnectionParams.setConnectionTimeout(cliparam, 10000);//10秒
					HttpConnectionParams.setSoTimeout(cliparam, 10000);//10秒
					HttpGet	method = new HttpGet(sURL);
					method.setHeader("Connection", "Keep-Alive");
					HttpResponse res = cli.execute(method);
					if( res.getStatusLine().getStatusCode() != 200 ){
						throw new Exception("StatusCode!=200");
					}
					sMessage = EntityUtils.toString(res.getEntity(), "UTF-8");
					MyLog("  [NWA] Response data="+sMessage.replaceAll("\n","[LF]").replaceAll("\r","[CR]")  );
				}catch(Exception e){
					MyLog("  [NWA] *** Response Exception! err="+e.toString() );
					e.printStackTrace();
					// Any failure, including a non-200 status or a timeout, is reported as null
					// so that AfterNetwork keeps the saved data.
					sMessage = null;
				}finally{
					// Shuts down the client's connections whether or not the request succeeded.
					cli.getConnectionManager().shutdown();
				}
				Message msg;
				msg = new	Message();
				msg.obj = sMessage;
				// Sending through the Handler makes the reply get processed on that handler's
				// thread, not on this worker.
				hand.sendMessage( msg );
			}
		});
		th.start();
	}
}
