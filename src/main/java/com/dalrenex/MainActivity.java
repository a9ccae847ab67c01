/*
 * Runs the game activity: it registers each game screen under a flag value and shows a bottom
 * banner ad that reloads after a failure. A background thread checks flagNeedReLoadAd every five
 * minutes and, on 0 or 1, posts mUpdateResults to the main-thread handler. That runnable creates
 * the AdView once, adds it to the layout and starts a load, and the ad listener sets the flag to 1
 * on failure, so the next check retries, or to -1 on success. onDestroy interrupts the thread and
 * removes pending posts.
 */
package com.dalrenex;

import ZenleBex.UiBase.ActivityHW;

import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends ActivityHW {
	ThreadAd threadAd=null;
	/**
	 * Flag values: -1 means loaded or idle, 0 means first load needed, 1 means the last load
	 * failed, 2 means a load was posted and 3 means the view was just created.
	 */
	int flagNeedReLoadAd=-1;
	Handler cwjHandler=null;
	boolean isCreateOver=false;
	
	public class ThreadAd extends Thread {
		@Override
		public void run() {
			// Checks run every 300000 ms, so a retry after a failure waits for the next check. The
			// loop ends when the thread is interrupted.
			while (true) {
				try {
					switch(flagNeedReLoadAd){
					case 0://首次加载广告
					case 1://广告加载失败，继续加载广告
						// The flag is set to 2 before posting, so the next check does not post
						// again while this load is still pending.
						flagNeedReLoadAd=2;
						cwjHandler.post(mUpdateResults);
						break;
					default:
					}
					sleep(300000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isCreateOver=false;
		//初始化参数
		gv=new CGV(R.drawable.back_title);
		super.onCreate(savedInstanceState);
		gv.Add_FalgGameData(10000, new CGameMain());
		gv.Add_FalgGameData(200, new CGameList());
		gv.Add_FalgGameData(100, new CGameArea());
		gv.Add_FalgGameData(20, new CGameRank());
		gv.Add_FalgGameData(300, new CGameSystem());
		gv.Add_FalgGameData(5, new CGameOption());
		gv.Add_FalgGameData(1, new CGameOptionN());

		cwjHandler = new Handler();
		// Clearing the shared view makes the first runnable build a new AdView for this activity.
		CGV.adViewBottom=null;

		flagNeedReLoadAd=0;
		// At most one ad thread runs per instance; onDestroy clears the field after interrupting
		// the thread.
		if(threadAd==null){
			threadAd=new ThreadAd();	
			threadAd.start();

		}

	}
	@Override
	public void onResume() {
		super.onResume();
		if (isCreateOver) {
			CGV.SetRDFlag0(1000);
		}
	}
	@Override
	public void onDestroy() {
		if(threadAd!=null){
			threadAd.interrupt();
			threadAd=null;
		}
		if(cwjHandler!=null){
			cwjHandler.removeCallbacks(mUpdateResults);
		}
		super.onDestroy();
	}
	static boolean isRunRunnable=false;
	Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {

			// The view is created only once; a retry after a failure skips this block and only
			// sets the listener and loads again.
			if(CGV.adViewBottom==null){
				// Create an ad.
				CGV.adViewBottom = new AdView(CGV._ac);
				CGV.adViewBottom.setAdSize(AdSize.SMART_BANNER);
				CGV.adViewBottom.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

				// Create an ad request.
				CGV.adRequest = new AdRequest.Builder()
                       .build();

				// Add the AdView to the view hierarchy. The view will have no size
				// until the ad is loaded.
				RelativeLayout.LayoutParams adParams = 
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
								RelativeLayout.LayoutParams.WRAP_CONTENT);
				adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				CGV.rlMain.addView(CGV.adViewBottom, adParams);
				flagNeedReLoadAd=3;
			}
			// Start loading the ad in the background.
			if(CGV.adViewBottom != null){
				// Setting the listener on every run replaces the previous one, so each load
				// reports through a single listener.
				CGV.adViewBottom.setAdListener(new AdListener(){

					@Override
					public void onAdClosed() {
					}

					@Override
					public void onAdFailedToLoad(int arg0) {
						int nErrID=-1;
						switch(arg0){
						case AdRequest.ERROR_CODE_INTERNAL_ERROR://0
							nErrID=0;
							break;
						case AdRequest.ERROR_CODE_INVALID_REQUEST://1
							nErrID=1;
							break;
						case AdRequest.ERROR_CODE_NETWORK_ERROR://2
							nErrID=2;
							break;
						case AdRequest.ERROR_CODE_NO_FILL://3
							nErrID=3;
							break;
						default:
							nErrID=-1;
							break;
						}
						nErrID++;
						// Any failure code leads to the same retry, and the retry waits for the
						// thread's next five-minute check.
						flagNeedReLoadAd=1;
					}

					@Override
					public void onAdLeftApplication() {
					}

					@Override
					public void onAdLoaded() {
						int nErrID=0;
						nErrID++;
						flagNeedReLoadAd=-1;
					}

					@Override
					public void onAdOpened() {
					}
					
				});
				
				CGV.adViewBottom.loadAd(CGV.adRequest);
			}
			// After the first run, onResume starts calling CGV.SetRDFlag0(1000).
			isCreateOver=true;
		}
	};	
}
