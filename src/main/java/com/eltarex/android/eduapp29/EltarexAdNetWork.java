/*
 * Shows a banner image as a custom view, fetches it over HTTP on a background thread, and
 * refreshes it on an interval the server sends. networkaccess builds the request URL.
 * NetWorkAccess2 downloads the image and posts the bitmap and the X-SECOND value back through a
 * Handler. AfterNetwork2 then either swaps in the new bitmap and schedules the next fetch through
 * hanReload, or handles the failure. A failure time kept in shared preferences switches the
 * request type from "c" to "a" for the rest of that day, and a failure in type "a" hands sAd to
 * the caller's Handler and stops. Once MyDestroy sets isEnd, each later callback returns early.
 */
package com.eltarex.android.eduapp29;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * アドネットワーククラス。
 * 
 * ・ＵＲＬにアクセスして、バナーを取得する。(前回失敗日と同じ日かどうかでType "c"/"a"を切り替える)
 * ・レスポンスヘッダX-SECONDの秒数が経過するとまた取得しに行く。
 * ・取得失敗の際は、sAdをhanに送って終了する。
 * ・タッチされたら、リダイレクトURLに飛ぶ
 * ・View派生クラスとして、取得したバナーを描画する。
 */
public class EltarexAdNetWork extends View
{
	
	private Context    con;
	private Handler    han;
	private String     sAd; // 取得失敗時にhanへ渡す値
	
	/**
	 * Fixed for the view's life and reused for both the banner request and the touch redirect.
	 */
	private String     mp,lang;
	/**
	 * View size in pixels from onSizeChanged; onDraw stretches the bitmap to fill it.
	 */
	private int W,H;

	/**
	 * Current banner; each successful fetch recycles the old one and replaces it.
	 */
	private Bitmap     bAdBmp    ;
	boolean            isCommercial; // 前回失敗日からType("c"/"a")を判定
	private boolean    isSizeOk;
	private boolean    isEnd;     // 終了フラグ
		
	private String     Type;     // "c"または"a"が入っている
	
	/**
	 * Starts at 1 and rises by one on each reload. A failure resets it to 0, so the retry right
	 * after sends 1 again.
	 */
	private int        count;  // 取得回数

	/**
	 * Both Handlers are made in the constructor, so they deliver on that thread's looper, and each
	 * ignores messages once isEnd is set.
	 */
	private Handler    hanReload;// 再取得用
	private Handler    hanInv;  // 再描画用
	

	
	/**
	 * _mp and _lang fill the mp and lang slots of the banner and redirect URLs. The first fetch
	 * starts at the end of this constructor.
	 */
	public EltarexAdNetWork(Context _con, Handler _han,String _sAd,String _mp,String _lang )
	{
		super(_con);
		MyLog("[cons] start");
		
		con       = _con;
		han       = _han;
		sAd       = _sAd;
		mp        = _mp;
		lang      = _lang;
		
		isEnd     = false;
		isCommercial  = true;
		W         = 0;
		H         = 0;
		isSizeOk = false;
		
		count     = 1;
		
		
		
		// ---再取得---
		hanReload = new Handler()
		{
			@Override
			public void dispatchMessage(Message msg)
			{
				super.dispatchMessage(msg);
				if (isEnd)
					return;
				
				count++;
				MyLog("[hanReload] OK! count=" + count);
				networkaccess();

			}
		};
		
		hanInv = new Handler()
		{
			@Override
			public void dispatchMessage(Message msg)
			{
				super.dispatchMessage(msg);
				if (isEnd)
					return;
				
				MyLog("[hanInv] OK!");
				invalidate();
			}
		};

		
		networkaccess();
	}
	
	public void MyDestroy()
	{
		// Only marks the view finished. Messages already queued still arrive but return early, and
		// a download in flight still posts its result.
		isEnd = true;
	}
	
	// ---[タッチ]押されたとき。NWのRDに飛ばす---
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		MyLog("[OnTouchEvent] Touch!");
		
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Reuses the current count and Type, so the redirect carries the same parameters
				// as the request that produced the banner on screen.
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(EltarexAdDefUnity.EltarexAdNetwork_URLRD,mp,lang,count,Type)));
				con.startActivity(it);
				break;
			}
			default:
				break;
		}
		// Returning true claims the whole gesture, so later move and up events also arrive here
		// and do nothing.
		return true;
	}
	
	// ログ出力は無効
	static public void MyLog(String s)
	{
	}
	

	
	// ----- ネットワークアクセス -----
	public void networkaccess( )
	{
		if (isEnd)
			return;
		
		// ---前回失敗の日のチェック---
		long la = getPreference(con, "PreferATCADNWccheckTime",0);
		// 0 is the default when no failure time has ever been saved.
		if (la == 0)
		{
			isCommercial = true;
			MyLog("[networkaccess] Preference is 0!");
		}
		else 
		{
			// 前回失敗時刻
			Calendar cal1 = Calendar.getInstance();
			// Compares local year, month and day, not a 24-hour window: a failure at 23:50 stops
			// counting ten minutes later at midnight.
			cal1.setTime(new Date(la));
			// 現在時刻の取得
			Calendar cal2 = Calendar.getInstance();
			MyLog("[networkaccess] YMD check! now=(" + cal2.get(Calendar.YEAR) + "/" + (cal2.get(Calendar.MONTH)+1) + "/"+ cal2.get(Calendar.DATE) + ")");
			MyLog("[networkaccess] YMD check! pre=(" + cal1.get(Calendar.YEAR) + "/" + (cal1.get(Calendar.MONTH)+1) + "/"+ cal1.get(Calendar.DATE) + ")");
			
			// 年月日を比較
			if (cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR) && 
				cal1.get(Calendar.MONTH)==cal2.get(Calendar.MONTH) &&
			    cal1.get(Calendar.DATE)==cal2.get(Calendar.DATE))
			{
				// After a failure earlier the same calendar day, the request switches to type "a"
				// for the rest of that day.
				isCommercial = false;
				MyLog("[networkaccess] EQUAL!");
			}
			else
			{
				isCommercial = true;
				MyLog("[networkaccess] Not EQUAL!");
			}
		}
		
		// Type feeds both this URL and the touch redirect in onTouchEvent.
		Type = isCommercial ? "c" : "a";
		
		// ---アクセスする---
		MyLog("[networkaccess] start URL=" + String.format(EltarexAdDefUnity.EltarexAdNetwork_URL,mp,lang,count,Type));
		// The reply Handler is created on the thread that calls networkaccess, which therefore
		// needs a Looper. msg.obj carries the bitmap and msg.what the seconds value.
		NetWorkAccess2( String.format(EltarexAdDefUnity.EltarexAdNetwork_URL,mp,lang,count,Type), new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				AfterNetwork2((Bitmap)msg.obj,msg.what);
			}
		});	
	}


	
	
	// ----- ネットワークアクセス後の処理 -----
	public void AfterNetwork2(Bitmap bmp, int sec)
	{
		if (isEnd)
			return;
		
		MyLog("[AfterNetwork2] start bmp=" + bmp + ", sec=" + sec);
		
		// Success needs both a decoded bitmap and an X-SECOND header. A bitmap with no X-SECOND
		// leaves sec at -1 and is treated as a failure.
		if (bmp!=null && sec!=-1)
		{
			// ---旧bmpがある時は消して、新しいものに差し替え---
			if (bAdBmp != null)
				{bAdBmp.recycle();bAdBmp=null;}
			bAdBmp = bmp;
			// The redraw is queued on hanInv. A sec of 0 shows the banner with no further reload;
			// for example, sec 30 schedules the next fetch 30000 ms later.
			inv(0);
			// 指定秒後に次のアクセスを指定する
			if (sec != 0)
				hanReload.sendEmptyMessageDelayed(0, sec*1000);
		}
		else
		{
			// First failure of the day in type "c": the saved time makes the immediate retry
			// compute type "a".
			if (isCommercial)
			{
				// ---失敗時刻を保存し、すぐに再取得
				putPreference(con, "PreferATCADNWccheckTime", System.currentTimeMillis());
				// hanReload adds one before fetching, so the retry sends count 1.
				count        = 0;
				hanReload.sendEmptyMessage(0);
			}
			else
			{
				// ---呼び出し元にsAdを通知して終了
				Message msg = new Message();
				// The caller gets sAd as msg.obj with what left at 0, and this view stops all
				// further work.
				msg.obj = sAd;
				han.sendMessage(msg);
				isEnd    = true;
			}
		}
	}

	public void inv(long ms)
	{
		if (isEnd)
			return;
		MyLog("[inv] start ms=" + ms);
		
		// ms 0 posts at once; onDraw passes 3000 to poll until the size is known.
		if (ms==0)
			hanInv.sendEmptyMessage(0);
		else
			hanInv.sendEmptyMessageDelayed(0, ms);
	}
	
	// -----[onSizeChanged]描画サイズを保持---
	@Override
	protected void onSizeChanged(int w,int h, int oldw, int oldh)
	{
		MyLog("[onSizeChanged] w,h=(" + w + "," + h + ")");
		
		super.onSizeChanged(w,h,oldw,oldh);
		
		this.W = w;
		this.H = h;
		isSizeOk = true;
		
	}
	
	// ---OnDraw--
	@Override
	protected void onDraw(Canvas c)
	{
		MyLog("[onDraw] start");
		
		super.onDraw(c);
		if (isEnd)
			return;
		
		// The view is cleared to white even when there is no bitmap yet.
		c.drawColor(Color.WHITE);
		if (bAdBmp == null)
		{
			MyLog("[onDraw] bmp is null");
			return;
		}
		if (!isSizeOk)
		{
			MyLog("[onDraw] size get before...");
			// Until onSizeChanged runs, W and H are 0, so drawing is retried every 3 seconds.
			inv(3000);
			return;
		}
		
		// Stretches the whole bitmap to W by H, ignoring its aspect ratio.
		c.drawBitmap(bAdBmp, new Rect(0, 0, bAdBmp.getWidth(), bAdBmp.getHeight()), new Rect(0, 0, W, H),null);
	}

	

	
	
	// ------- HTTPアクセス + 結果(bmp, sec)を_handに返す ----------
	public void NetWorkAccess2(final String _url, final Handler _hand)
	{
        Thread th = new Thread(new Runnable()
        {
            @Override
            public void run() 
            {
        		// Runs off the calling thread. A new client is made for each request and shut down
        		// in finally.
        		HttpClient cli = new DefaultHttpClient();
        		Bitmap bmp = null;
        		int    sec  = -1;
                try 
                {
                    //タイムアウトの設定
                    HttpParams cliparam = cli.getParams();
                    // 10-second limits, one for connecting and one for each socket read.
                    HttpConnectionParams.setConnectionTimeout(cliparam, 10000);
                    HttpConnectionParams.setSoTimeout(cliparam, 10000);
                    
                    HttpGet method = new HttpGet(_url);
                    method.setHeader("Connection","Keep-Alive");
                   
                    HttpResponse res = cli.execute(method);
                     
                    
                    MyLog("Response code=" + res.getStatusLine().getStatusCode());
                    // Any non-200 status throws into the catch, leaving bmp null and sec -1.
                    if (res.getStatusLine().getStatusCode() != 200)
                    	throw new Exception("StatusCode!=200");
                    
                    MyLog("Response header　__________");
                    boolean isBmpOn = false;
                    Header[] headers = res.getAllHeaders();
                    for (Header header : headers) 
                    {
                    	MyLog( "  "+header.getName() + ":" +header.getValue());
                        if (header.getName().equals("X-SECOND"))
                        {
                            // A non-numeric X-SECOND throws NumberFormatException, which also ends
                            // in the catch with sec still -1 and no bitmap.
                            sec = Integer.parseInt(header.getValue());
                            MyLog("  Seek! sec=" + sec);
                        }
                        if (header.getName().equals("X-BMPON"))
                        {
                            isBmpOn = true;
                        }
                    }  
                    
                    MyLog("  Content Length=" + res.getEntity().getContentLength() + ", isBmpOn=" + isBmpOn);
                    // The body is decoded only when an X-BMPON header is present, whatever its
                    // value; decodeStream returns null for data it cannot decode.
                    if (isBmpOn)
                    {
                    	// 純粋なBmpが帰ってくる
                    	bmp = BitmapFactory.decodeStream(res.getEntity().getContent());
                    }
                }
                catch (Exception e) 
                {
                	MyLog("*** Response Exception! err=" + e.toString());
                	e.printStackTrace();
                }
                finally
                {
                	cli.getConnectionManager().shutdown();
                }
                             
                // メイン状態にＨＡＮで返す
                final Message msg    = new Message();
                msg.obj    = bmp;
                msg.what   = sec;
                _hand.sendMessage(msg);
            }
        });
        th.start();
		
	}
	
	
	
	// ---Preference取得   名前+値(デフォ値)---
	public long getPreference(Context con,String name,long Def)
	{
		// Reads the application's default shared preferences and returns Def when the key is
		// absent.
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		return  pre.getLong(name,Def);
	}
	// ---Preference保存---
	public void putPreference(Context con,String name,long val)
	{
		// commit writes synchronously on the thread running AfterNetwork2.
		PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).edit().putLong(name,val).commit();
	}

	
	
}
