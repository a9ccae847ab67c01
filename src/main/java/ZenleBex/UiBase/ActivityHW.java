/*
 * Hosts the game on one full-screen view. onCreate stores the activity, resources and a root
 * RelativeLayout in CGU statics, then reads the package version name, builds ViewMain and starts
 * two background threads. ThreadMain wakes every 5 ms: it asks for a redraw once a frame has
 * finished, and it raises a connectivity-check request when the 60-second ctimeNetCheck timer runs
 * out. ThreadNetCheck picks up that request through flagNetCheck and publishes the answer in
 * resultNetState. Both threads loop until onDestroy clears vt. onTouchEvent only records touches,
 * and onDraw delivers them to gv before painting.
 */
package ZenleBex.UiBase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

@SuppressLint("DrawAllocation")
public class ActivityHW extends Activity
{
	public static boolean resultNetState = false;
	public static String strVersion = "1.0";
	public static CTimeHW ctimeNetCheck = null;

	/**
	 * onDraw sets this true when it starts and false when it finishes a frame, so ThreadMain posts
	 * invalidates only between the end of one frame and the start of the next.
	 */
	static volatile boolean isOnDraw = true;

	// Activity
	volatile ViewMain vt = null;

	// Thread
	ThreadMain threadMain = null;
	ThreadNetCheck threadNetCheck = null;
	/**
	 * 1000 (anything at least 100) means idle and lets ThreadMain watch the timer, 2 means a check
	 * is requested and 3 means a check is running; it is volatile because both threads read and
	 * write it.
	 */
	volatile int flagNetCheck = 1000;

	// Game
	public CGU gv = null;

	// Game End

	@Override
	public void onCreate(Bundle savedInstanceState){

		// permitAll lets every StrictMode thread-policy violation pass, including network calls
		// made on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = 
					new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// These statics must be set before ViewMain is built, because its constructor reads
		// CGU._ac and CGU.rlMain.
		CGU._ac=this;
		CGU.res=getResources();
		CGU._con = this;

		// screen control
		super.onCreate(savedInstanceState);
		// Android requires this call before setContentView.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// screen control end

		CGU.rlMain = new RelativeLayout(this);
		setContentView(CGU.rlMain);

		// package
		PackageManager packageMgr = this.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageMgr.getPackageInfo(this.getPackageName(), 0);
			// If the lookup fails, strVersion keeps its default of "1.0".
			strVersion = packageInfo.versionName;
		} catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// package end

		// Game 
		CGU.UpdateTime();
		// Mode 2 makes Get return exactly 60000 once 60 s have passed and restart the count, so
		// ThreadMain sees Get()==GetSetTime() about once a minute.
		ctimeNetCheck = new CTimeHW(2,60000);
		// Game End

		// Thread
		vt = new ViewMain(this);
		// The threads start after vt is assigned, because both loops exit at once while vt is
		// null.
		threadMain = new ThreadMain();
		threadMain.start();
		// Thread End
		// Thread
		threadNetCheck = new ThreadNetCheck();
		threadNetCheck.start();
		// Thread End
	}

	@Override
	protected void onDestroy(){
		// Clearing vt lets both threads leave their loops.
		vt = null;
		super.onDestroy();
	}

	// 画面が回った時
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	}
	// 戻るキー
	@Override
	public void onBackPressed(){
		// On the first screens (flagUiNow at most 1), Back sends the user to the home screen
		// without finishing the activity. During a blend the key is ignored; otherwise the current
		// UI handles it.
		if(CGU.flagUiNow<=1){
			Intent MyIntent = new Intent(Intent.ACTION_MAIN);
			MyIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(MyIntent);
		}
		else
			if(CGU._isBlendOn)
				return;
			else{
				CGU.GetUi(CGU.flagUiNow).OnBack();
			}
	}

	public class ThreadMain extends Thread{
		@Override
		public void run(){
			flagNetCheck=1000;
			while(vt!=null){
				try{
					sleep(5);
					ViewMain v=vt;
					if(isOnDraw==false&&v!=null)
						v.postInvalidate();
					// A timeout is noticed only while idle, so no new request is raised while a
					// check is pending (2) or running (3).
					if(flagNetCheck>=100){
						// ネットチェックタイムオーバーチェック
						if(ctimeNetCheck.Get()==ctimeNetCheck.GetSetTime()){
							flagNetCheck=2;
						}
					}
					// When neither a current UI nor a next UI is set (both -1), it clears the
					// blend and requests UI 1.
					if(CGU.flagUiNext==-1&&CGU.flagUiNow==-1){
						CGU._isBlendOn=false;
						CGU.SetFlagUiNext(1, 0);
					}
				}
				catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}
	}

	public class ThreadNetCheck extends Thread{
		@Override
		public void run(){
			while(vt!=null){
				try{
					sleep(100);
					// Moving to 3 marks the check as taken. Setting 1000 afterwards lets
					// ThreadMain resume watching the timer.
					if(flagNetCheck==2){
						flagNetCheck=3;
						ConnectivityManager mConnectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mNetworkInfo=mConnectivityManager.getActiveNetworkInfo();
						// The result is true only when an active network exists, is connected and
						// available, and is not a failover.
						if(mNetworkInfo==null)
							resultNetState = false;
						else if(mNetworkInfo.isConnected()==false)
							resultNetState = false;
						else if(mNetworkInfo.isAvailable()==false)
							resultNetState = false;
						else if(mNetworkInfo.isFailover()==true)
							resultNetState = false;
						else
							resultNetState = true;
						// インターネットに繋がっている
						// アクティブなネットワーク無し
						// ネットワークに繋がっていない
						// ネットワークが存在しない
						// デフォルト接続へのフェールオーバーが共有されている
						flagNetCheck=1000;
					}
				}
				catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}
	}

	// ゲーム描画 //
	public class ViewMain extends View{

		/**
		 * act holds the touch action: -2 for no touch yet, -1 for up, 2 for down and 1 for move,
		 * as set by onTouchEvent.
		 */
		class cTouchHW{
			int x,y,act;
			cTouchHW(){
				act=-2;
			}
		};
		CTimeHW ctimeLoading=new CTimeHW();

		// FPS; //詳しいFPS計算値を得るためのタイマー
		int cntFps=0; //表計算値
		/**
		 * cntFps counts frames over a 2000 ms window, so halving it gives frames per second; for
		 * example, 120 frames shows "60".
		 */
		CTimeHW ctimeFps=new CTimeHW(2,2000);
		String strFps=""; //表計算値をString化したもの
		Paint pntFps=new Paint();

		/**
		 * onTouchEvent sets this and OnMessage clears it, so at most one touch message is
		 * processed per frame.
		 */
		boolean isNeedRunMessage=false;
		Matrix mtxScaled0=new Matrix();
		Point ptTrans=new Point();


		cTouchHW ctSave=new cTouchHW();
		cTouchHW ctMain=new cTouchHW();

		public ViewMain(Context con){
			super(con);
			do{
				// The display size in pixels goes to the game before any frame is drawn.
				DisplayMetrics dm=new DisplayMetrics();
				CGU._ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
				gv.InitWH(dm.widthPixels, dm.heightPixels);
			}while(false);
			ctimeLoading.Set(0,2000); // 開始までのロード時間
			ctimeLoading.m_isNoPauseEffect=true;

			CGU.rlMain.addView(this);
		}

		@Override
		public void onDraw(Canvas canvas){
			isOnDraw=true;
			// タイムカウンターをセット
			CGU.UpdateTime();
			// While a blend is running, the pending touch is dropped, not kept for later.
			if(CGU._isBlendOn!=true){
				// メッセージの処理
				OnMessage();
			}
			else
				isNeedRunMessage=false;

			// キャンバスセット
			CGU.cv=canvas;
			// キャンバスセット End

			if(CGU.cv!=null){
				// mtxScaled0 is an identity matrix, so the game matrix is applied only when a
				// scale factor differs from 1.
				if(CGU._fxsGame==1&&CGU._fysGame==1)
					CGU.cv.setMatrix(mtxScaled0);
				else
					CGU.cv.setMatrix(CGU._mtxGame);

				// 描画色を黒にセット
				if(CGU.cv!=null)
					CGU.cv.drawColor(Color.BLACK);

				// 描画関係
				if(CGU.cv!=null)
					gv.OnPaint(CGU.pt0);

				// This restores identity so the FPS text is drawn in unscaled screen pixels.
				if(CGU.cv!=null)
					CGU.cv.setMatrix(mtxScaled0);

				if(CGU._isShowFps){
					// FPS
					cntFps++;
					if(ctimeFps.Get()==ctimeFps.GetSetTime()){
						strFps=String.format("%d",cntFps/2);
						cntFps=0;
					}
					pntFps.setTextSize(60);
					pntFps.setColor(Color.RED);
					pntFps.setTextAlign(Paint.Align.LEFT);
					CGU.cv.drawText(strFps,10f,60f,pntFps);
					// FPS End
				}
				// Only a frame that had a canvas reopens the way for ThreadMain's next invalidate.
				isOnDraw=false;
			}
		}

		public void OnMessage(){
			if(isNeedRunMessage){
				boolean isOnMessage=false;
				// The latest touch is copied into ctSave, and the pending flag is cleared before
				// deciding whether to send it.
				ctSave.act=ctMain.act;
				ctSave.x=ctMain.x; ctSave.y=ctMain.y;
				isNeedRunMessage=false;

				// OffするときOff示す -1==タッチオフ
				if(CGU.msgPt.x!=ctSave.x||CGU.msgPt.y!=ctSave.y)
					isOnMessage=true; // 位置が変化したときに送信
				// When CGU.msgMsg is 1 or 2, a down (2) is sent as a move (1). Otherwise a move
				// becomes a down and an up is suppressed. For example, msgMsg 0 with a move to a
				// new point sends act 2.
				switch(CGU.msgMsg){
				case 1:

					if(ctSave.act==2)
						ctSave.act=1;
					break;
				case 2:

					if(ctSave.act==2)
						ctSave.act=1;
					break;
				default:
					if(ctSave.act==1)
						ctSave.act=2;
					else
					{
						if(ctSave.act==-1)
							isOnMessage=false;
						// 判定取れず
					}
					break;
				}

				// Message送信
				if(isOnMessage&&gv!=null){
					// This maps raw screen pixels to game coordinates; for example, x=540 with
					// _fxsGame 1.5 gives 360.
					ptTrans.set((int)(ctSave.x/CGU._fxsGame),(int)(ctSave.y/CGU._fysGame));
					gv.OnMessage(ptTrans,ctSave.act,0,0);
				}
			}
			return;
		}
		// イベント関数
		@Override
		public boolean onTouchEvent(MotionEvent me){
			// Returning false while blending leaves the gesture unconsumed, so no touch is
			// recorded.
			if(CGU._isBlendOn)
				return false;
			int act=me.getAction();
			// getRawX and getRawY give screen coordinates, not coordinates relative to this view.
			ctMain.x=(int)me.getRawX(); ctMain.y=(int)me.getRawY();
			switch(act)
			{
			case MotionEvent.ACTION_UP:
				ctMain.act=-1;
				break;
			case MotionEvent.ACTION_DOWN:
				ctMain.act=2;
				break;
			case MotionEvent.ACTION_MOVE:
				ctMain.act=1;
				break;
			}

			// メッセージ用
			isNeedRunMessage=true;
			// メッセージ用 End

			return true;
		}
		// イベント関数 End
	};
}
