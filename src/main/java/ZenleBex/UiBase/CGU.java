/*
 * Serves as the root container for a fixed 480x720 game area scaled to the device screen, and
 * holds static state that the rest of the UI reads. Screens are registered under integer flags and
 * switched by SetFlagUiNext. The switch happens on the next OnPaint, either at once or as a 500 ms
 * horizontal slide. OnMessage stores the latest input in static fields, which IsMouseDown,
 * IsMouseUp and IsMouseMove then test. OnPaint also plays delayed sounds queued by SetSound, and a
 * background thread saves registered SysData every 100 ms. InitWH must run before painting because
 * it sets the scale, resets the screen registry and starts that thread; the remaining statics are
 * string, number, rectangle and array helpers.
 */
package ZenleBex.UiBase;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CGU extends CUiBase
{
	/**
	 * Logical design size; positions passed to SetViewOnDesk are in these units and are multiplied
	 * by _fxsGame/_fysGame.
	 */
	public static final int wGame = 480;
	public static final int hGame = 720;

	// system 관련 변수
	//-------------------------
	public static Context _con = null;
	public static Activity _ac = null;					// 액티비티(키보드 관련)
	public static RelativeLayout rlMain = null;			// 메인화면 레이아웃
	public static Resources res = null;
	public static Point pt0 = new Point(0, 0);
	public static Canvas cv = null;

	public static int wDesk = 0, hDesk = 0;
	/**
	 * Stay 1 when the device matches the design; e.g. a 960-wide desk gives _fxsGame = 960 / 480 =
	 * 2.0.
	 */
	public static float _fxsGame = 1, _fysGame = 1;			// 그리기 기준 변수 (default는 스크린 기준)
	public static Matrix _mtxGame = new Matrix();

	/**
	 * Extra height below the game area, included in the vertical scale (720 + 80 = 800); OnPaint
	 * draws the title bitmap at y 730, inside this band.
	 */
	public static int hCM = 80;
	
	// 메시지 관련 변수
	//-------------------
	public static Point msgPt = new Point(0, 0);
	/**
	 * msgMsg is the last message code; IsMouseUp wants -1, IsMouseMove wants 1, and IsMouseDown
	 * wants 2 or the 6 that OnPaint sends itself.
	 */
	public static int msgMsg = 0, msgP1 = 0, msgP2 = 0;

	// 시간 관련
	//--------------------
	public static long _timeNow = 0;
	/**
	 * _timeNow is wall-clock time minus the total paused time, so game timing stops while
	 * isPauseTime is set.
	 */
	public static long _timeSys = 0;
	public static boolean isPauseTime = false;
	static long timePause = 0;

	// Ui Active 관련
	//-------------------
	public static int flagUiNow = -1, flagUiNext = -1;
	/**
	 * Parallel registry: slot i maps _aFlagUi[i] to _aUiBase[i], for i below _cntFlagUi; capacity
	 * is 100.
	 */
	static int _cntFlagUi = 0;
	static int[] _aFlagUi = new int[100];
	static CGameBase[] _aUiBase = new CGameBase[100];
	
	// SoundHW
	//--------------------
	static SoundHW soundHw = new SoundHW(100);

	// SysData
	//-------------------
	static SysData[] _aSysData = new SysData[100];
	static int _cntSysData = 0;
	/**
	 * Compares by reference and appends only when the same object is not already listed, so
	 * registering twice leaves one entry.
	 */
	public static void _AddSysData(SysData sd) {
		int i;
		for (i = 0; i < _cntSysData; i++)
			if (_aSysData[i] == sd)
				break;
		if (i >= _cntSysData)
		{
			_aSysData[i] = sd;
			_cntSysData++;
		}
	}

	// system 사용자 정의 기능
	// -------------------
	public static boolean isSoundOn = false;
	public static boolean isMusicdOn = false;
	
	// 게임 관련 변수
	public void Add_FalgGameData(int flag, CGameBase ui)
	{
		// If the flag is already registered its screen is replaced in place; otherwise a new slot
		// is appended.
		int i;
		for (i = 0; i < _cntFlagUi; i++)
			if (_aFlagUi[i] == flag) {
				_aUiBase[i] = ui;
				break;
			}
		if (i >= _cntFlagUi)
		{
			_aFlagUi[i] = flag;
			_aUiBase[i] = ui;
			_cntFlagUi++;
		}
		
		// Every registered screen starts attached but disabled and hidden, so it only appears
		// through the switch in OnPaint.
		Add(ui);
		ui.ViewAdd();
		ui.SetEnable(false);
		ui.ViewOff();
	}

	/**
	 * Linear lookup that returns null for an unknown flag; StartBlendUiEffect and _ToNextUi use
	 * the result directly, so both flags must be registered first.
	 */
	public static CGameBase GetUi(int flag)
	{
		for (int i = 0; i < _cntFlagUi; i++)
			if (_aFlagUi[i] == flag)
				return _aUiBase[i];
		return null;
	}


	static Bitmap	bmpTitle = null;

	public static boolean _isTest = false;
	public static boolean _isShowFps = true;
	
	// static 멤버 변수
	public static boolean	_isBlendOn				= false;
	static int				modeBlend				= 0;

	static int[]			_m_aIdSound				= new int[100];
	static long[]			_m_aTimeDelaySound		= new long[100];
	/**
	 * A slot is free when its _m_aIsPlayed entry is true; the static initializer marks all 100
	 * slots free.
	 */
	static boolean[]		_m_aIsPlayed			= new boolean[100];
	static { java.util.Arrays.fill(_m_aIsPlayed, true); }
	
	static ThreadSysDataSave	_threadSysData		= null;

	static Point			_ptShowReturn			= new Point(0, 0);

	public CGU(int idBmpTitle)
	{ 
		m_idBmpTitle = idBmpTitle;
	}

	CTimeHW _ctimeBlendUi	= new CTimeHW();
	int		m_idBmpTitle	= -1;
	Point	ptMessage		= new Point();
	/**
	 * Starts the slide: both screens are shown for blending and kept inactive, pending sounds are
	 * cancelled, the clock is refreshed and the 0-to-500 ms timer starts. The guard prevents
	 * restarting a slide already in progress.
	 */
	void StartBlendUiEffect()
	{
		if (_isBlendOn || flagUiNow == flagUiNext)
			return;
		
		_isBlendOn = true;
		if (flagUiNow >= 0) {
			GetUi(flagUiNow).m_isActive = false;
			GetUi(flagUiNow).ViewBlendOn();
		}
		GetUi(flagUiNext).SetEnable(true);
		GetUi(flagUiNext).ViewBlendOn();
		GetUi(flagUiNext).m_isActive = false;
		
		ClearSound();
		UpdateTime();
		_ctimeBlendUi.Set(0, 500);
	}
	
	static RandHW _cRand = new RandHW();
	/**
	 * Only records the target and the slide direction; the request is ignored during a slide or
	 * for a negative flag, and OnPaint performs the switch.
	 */
	public static void SetFlagUiNext(int flagUi, int mode) {
		if (_isBlendOn || flagUi < 0)
			return;

		modeBlend = mode;
		if (flagUiNext != flagUi)
			flagUiNext = flagUi;
	}
	/**
	 * Finishes a switch. With a current screen, that screen is hidden and the next one is pinned
	 * at the origin and activated. Without one (the first screen), the next screen is simply
	 * enabled and shown.
	 */
	void _ToNextUi()
	{
		if (flagUiNow != flagUiNext)
		{
			CGameBase uiNow = GetUi(flagUiNow);
			CGameBase uiNext = GetUi(flagUiNext);
	
			// Clearing both focus references keeps a button pressed on the old screen from firing
			// on the new one.
			CUiButton.g_btnFocusPre = null;
			CUiButton.g_btnFocus = null;
			if (uiNow != null)
			{
				uiNow.m_isActive = false;
				uiNow.m_isShow = false;
				uiNow.ViewOff();
				SetChildPos(uiNext);
				uiNext.ViewBlendOff();
				uiNext.m_isActive = true;
				SetViewOnDesk(uiNext._layout, 0, 0, wGame, hGame);
			}
			else
			{
				uiNext.SetEnable(true);
				uiNext.ViewBlendOn();
				uiNext.ViewBlendOff();
			}
			_isBlendOn = false;
			flagUiNow = flagUiNext;
		}
	}
	
	/**
	 * Takes the first free slot and stores an absolute due time, e.g. a 300 ms delay at _timeNow
	 * 10000 is due at 10300. When all 100 slots are busy the request is dropped.
	 */
	public static void SetSound(int timeDelay, int idSound)
	{
		SoundHW.CheckPool(idSound);
		for (int i = 0; i < 100; i++)
		{
			if (_m_aIsPlayed[i] == true)
			{
				_m_aIsPlayed[i] = false;
				_m_aTimeDelaySound[i] = timeDelay + _timeNow;
				_m_aIdSound[i] = idSound;
				break;
			}
		}
	}
	
	/**
	 * Frees every slot, cancelling all sounds still waiting.
	 */
	public void ClearSound() {
		for (int i = 0; i < 100; i++)
			_m_aIsPlayed[i] = true;
	}
	
	public void InitWH(int w, int h)
	{
		wDesk = w; hDesk = h;
		// Scale changes only when the size differs; e.g. 720x1200 gives 720/480 = 1.5 and 1200/800
		// = 1.5.
		if(wDesk != wGame)
			_fxsGame = wDesk / (float)wGame;
		if(hDesk != hGame + hCM)
			_fysGame = hDesk / (float)(hGame + hCM);
		
		// Resetting before postScale keeps repeated InitWH calls from compounding the scale.
		_mtxGame.reset();
		_mtxGame.postScale(_fxsGame, _fysGame);
		
		bmpTitle							= ImageHW.GetBmp(m_idBmpTitle);
		cv									= null;
		msgMsg								= 0;
		msgP1								= 0;
		msgP2								= 0;
		
		flagUiNow							= -1;
		flagUiNext							= -1;
		// The registry is emptied, so screens must be registered again after each InitWH.
		_cntFlagUi							= 0;
		isPauseTime							= false;
		
		// Data is loaded before the saver starts, so the first save writes the loaded values.
		LoadSysData();
		// Interrupting the old saver ends its loop: the InterruptedException thrown from sleep
		// exits run, leaving one saver running.
		if (_threadSysData != null)
			_threadSysData.interrupt();
		_threadSysData						= new ThreadSysDataSave();
		_threadSysData.start();
	}
	
	// 100ms마다 시스템 데이터를 저장하는 스레드
	public class ThreadSysDataSave extends Thread
	{
		/**
		 * Loops saving every 100 ms until interrupted during sleep.
		 */
		@Override
		public void run()
		{
			try
			{
				while(true)
				{
					Thread.sleep(100);
					SaveSysData();
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Half-open test: left and top are inclusive, right and bottom exclusive; with
	 * Rect(0,0,10,10), x = 10 is outside.
	 */
	public static boolean IsPtInRect(int x, int y, Rect rt) {
		return rt.left <= x && rt.right > x && rt.top <= y && rt.bottom > y;
	}

	public static boolean IsPtInRect(Point pt, Rect rt) {
		return rt.left <= pt.x && rt.right > pt.x && rt.top <= pt.y && rt.bottom > pt.y;
	}

	/**
	 * Walks up the parents and requires each parent's uiFocusPre to be the child on the path; a UI
	 * with no parent passes.
	 */
	static boolean _CheckParentFocusPre(CUiBase ui)
	{
		while (ui._m_uiParent != null)
		{
			if (ui._m_uiParent.uiFocusPre != ui)
				return false;
			ui = ui._m_uiParent;
		}
		return true;
	}
	/**
	 * A release counts only for an active, attached button whose m_flag is not 2, whose whole
	 * parent chain held it as previous focus, and only while the message is -1.
	 */
	public static boolean IsMouseUp(CUiButton ui)
	{
		return ui != null && ui.IsActive() && ui._m_uiParent != null && ui.m_flag != 2 && _CheckParentFocusPre(ui) && msgMsg == -1;
	}

	/**
	 * Same walk as _CheckParentFocusPre, but checks each parent's current m_uiFocus.
	 */
	static boolean _CheckParentFocus(CUiBase ui)
	{
		while (ui._m_uiParent != null)
		{
			if (ui._m_uiParent.m_uiFocus != ui)
				return false;
			ui = ui._m_uiParent;
		}
		return true;
	}

	/**
	 * Needs m_flag 1, message 2 or 6, and focus along the chain. With message 2 it fires only when
	 * focus changed since the previous message and the button does not flash. Message 6 is the
	 * deferred press OnPaint sends after the flash.
	 */
	public static boolean IsMouseDown(CUiButton ui)
	{
		return ui != null && ui.IsActive() && ui._m_uiParent != null && ui.m_flag == 1 && ui.m_flag != 2 &&
		CUiButton.g_btnFocus != null && ((CUiButton.g_btnFocusPre != CUiButton.g_btnFocus) || (msgMsg == 6)) && _CheckParentFocus(ui) && (msgMsg == 2 || msgMsg == 6) && (!ui.m_isDownFlash || msgMsg == 6);
	}

	public static boolean IsMouseMove(CUiBase ui)
	{
		if(msgMsg == 1)
			return true;
		
		return false;
	}
	
	/**
	 * Adds positions up the parent chain, e.g. a child at (10,5) inside a parent at (100,200)
	 * gives (110,205); the returned Point is shared and overwritten on the next call.
	 */
	public static Point GetShowPoint(CUiBase ui)
	{
		_ptShowReturn.set(ui.m_ptPos.x, ui.m_ptPos.y);
		CUiBase uiParent = ui._m_uiParent;
		while(uiParent != null)
		{
			_ptShowReturn.x += uiParent.m_ptPos.x;
			_ptShowReturn.y += uiParent.m_ptPos.y;
			uiParent = uiParent._m_uiParent;
		}
		return _ptShowReturn;
	}
	
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		// The message is stored before the early returns, so the static predicates see it even
		// when dispatch is skipped.
		msgPt = pt;
		msgMsg = message;
		msgP1 = p1;
		msgP2 = p2;

		// While a button flash is pending, input is recorded but not dispatched.
		if (CUiButton.g_btnFocus != null && CUiButton._m_isDownFlashOn)
			return;
		if(IsActive() == false)
			return;
		
		super.OnMessage(pt, message, p1, p2);
		// A negative message is also forwarded to the focused button and scroll at pt0, so they
		// finish even when the pointer has left them.
		if (msgMsg < 0)
		{
			if (CUiButton.g_btnFocus != null)
				CUiButton.g_btnFocus.OnMessage(pt0, -1, 0, 0);
			if (CUiScroll.g_scrollFocus != null)
				CUiScroll.g_scrollFocus.OnMessage(pt0, -1, 0, 0);
		}
		else 
	    if (msgMsg != 2 && CUiScroll.g_scrollFocus != null)
			CUiScroll.g_scrollFocus.OnMessage(pt0, 1, 0, 0);
	    // The snapshot is taken after dispatch, so the next IsMouseDown can tell whether focus
	    // changed.
	    CUiButton.g_btnFocusPre = CUiButton.g_btnFocus;
	}
	
	/**
	 * While paused, the elapsed wall time is added to timePause; e.g. a 50 ms tick during a pause
	 * raises timePause by 50 and leaves _timeNow unchanged.
	 */
	public static void UpdateTime()
	{
		long timeSys = System.currentTimeMillis();
		if (isPauseTime)
			timePause += timeSys - _timeSys;
		_timeSys = timeSys;
		
		_timeNow = _timeSys - timePause;
	}

	/**
	 * Prevents re-entry, since OnPaint may call OnMessage and other code that could lead back
	 * here.
	 */
	boolean _isOnPaint = false;
	@Override
	public void OnPaint(Point pt)
	{	
		if (_isOnPaint == true) return;
		_isOnPaint = true;

		// The first screen (flagUiNow < 0) appears at once; later switches slide.
		if (flagUiNow != flagUiNext && !_isBlendOn) {
			if(flagUiNow < 0)
				_ToNextUi();
			else
				StartBlendUiEffect();
		}

		if (_isBlendOn)
		{
			// When the timer reaches its set time, the switch is finalized instead of drawing
			// another frame.
			if (_ctimeBlendUi.Get() == _ctimeBlendUi.GetSetTime())
			{
				_ToNextUi();
			}
			else
			{
				CGameBase uiNow = GetUi(flagUiNow);
				CGameBase uiNext = GetUi(flagUiNext);
				// Slide offset in game units: at 250 of 500 ms, xDraw = 250 * 480 / 500 = 240.
				// Mode 0 moves the current screen to -240 and the next one to 240 (leftward); any
				// other mode mirrors this.
				int xDraw = _ctimeBlendUi.Get() * wGame / _ctimeBlendUi.GetSetTime();
				
				if (modeBlend == 0)
				{
					if(uiNow != null)
					{
						SetChildPos(uiNow, -xDraw, 0);
						SetViewOnDesk(uiNow._layout, -xDraw, 0, wGame, hGame);
					}
						
					SetChildPos(uiNext, wGame - xDraw, 0);
					SetViewOnDesk(uiNext._layout, wGame - xDraw, 0, wGame, hGame);
				}
				else
				{
					if(uiNow != null)
					{
						SetChildPos(uiNow, xDraw, 0);
						SetViewOnDesk(uiNow._layout, xDraw, 0, wGame, hGame);
					}
						
					SetChildPos(uiNext, xDraw - wGame, 0);
					SetViewOnDesk(uiNext._layout, xDraw - wGame, 0, wGame, hGame);
				}
			}
		}

		super.OnPaint(pt);

		// Drawn in canvas coordinates just below the 720-unit game area.
		if(cv != null)
			if(bmpTitle != null)
				cv.drawBitmap(bmpTitle, 0, 730, null);
		
		// At most one due sound plays per paint because of the break; other due sounds wait for
		// later frames.
		if (isSoundOn)
		{
			for (int i = 0; i < 100; i++)
			{
				if (_m_aIsPlayed[i] == true)
					continue;

				if (_timeNow >= _m_aTimeDelaySound[i])
				{
					_m_aIsPlayed[i] = true;
					SoundHW.Play(_m_aIdSound[i]);
					break;
				}
			}
		}
		
		// When the flash timer expires, the deferred press is replayed as message 6 at the press
		// point. The button then moves to flag 2 if it auto-changes, otherwise 0, and focus is
		// cleared.
		if ((CUiButton.g_btnFocus != null) && CUiButton._m_isDownFlashOn && CUiButton._m_ctimeFlash.Get() == CUiButton._m_ctimeFlash.GetSetTime())
		{
			CUiButton._m_isDownFlashOn = false;
			OnMessage(CUiButton.g_ptBtnDown, 6, 0, 0);
			if (CUiButton.g_btnFocus != null)
				CUiButton.g_btnFocus.SetFlag(CUiButton.g_btnFocus.m_isAutoChange ? 2 : 0);
			CUiButton.g_btnFocus = null;
		}

		_isOnPaint = false;
	}
	
	public void LoadSysData()
	{
		// Loads in registration order; SaveSysData below saves in the same order.
		for (int i = 0; i < _cntSysData; i++)
			_aSysData[i].Load();
	}
	public void SaveSysData()
	{
		for (int i = 0; i < _cntSysData; i++)
			_aSysData[i].Save();
	}

	//----------------------------------
	// MISC 관련
	//----------------------------------
	public static int atoi(String str)
	{
		// An optional leading sign, then digits; parsing stops at the first non-digit. The
		// magnitude is capped at Integer.MAX_VALUE, e.g. "-7" gives -7 and null or "" gives 0.
		int len, i;
		long r = 0;
		boolean isMinus = false;

		if (str == null)
			return 0;
		
		if (str.equals(""))
			return 0;

		len = str.length();
		for (i = 0; i < len; i++)
		{
			if (i == 0 && (str.charAt(0) == '-' || str.charAt(0) == '+'))
			{
				if (str.charAt(0) == '-')
					isMinus = true;
			}
			else
			{
				if ((str.charAt(i) < '0') || ('9' < str.charAt(i)))
					return (int)r;
				r = r * 10 + (str.charAt(i) - '0');
				if (r > Integer.MAX_VALUE)
				{
					r = Integer.MAX_VALUE;
					break;
				}
			}
		}
		if (isMinus)
			r *= -1;

		return (int)r;
	}

	public static int RandMath(int num)
	{
		// Returns 0 to num-1.
		return (int)(Math.random() * num);
	}
	
	public static int CheckRange(int v, int min, int max)
	{
		// Clamps v into min..max; if min > max, the lower check wins for small v.
		return ((v >= min) ? ((v > max) ? max : v) : min);
	}
	
	public static boolean IsInRect(int x, int y, int left, int top, int right, int bottom)
	{
		// x is inclusive at both edges but y is exclusive at both, e.g. y == top is outside.
		if (left <= x && x <= right && top < y && y < bottom)
			return true;
		return false;
	}
	public static boolean IsInRect2(int x, int y, int left, int top, int w, int h)
	{
		// Converts width and height to right = left + w and bottom = top + h.
		return IsInRect(x, y, left, top, left + w, top + h);
	}	
	
	public static boolean IsInRange(int x, int A, int B)
	{
		// Half-open: A is included, B is not.
		return A <= x && x < B;
	}
	
	// A ~ B 범위 이내로 범위를 제한 (A < B)
	public static int SetRange(int x, int A, int B)
	{
		// Clamps to A..B; when A > B the result is B.
		if (x < A)
			x = A;
		return x > B ? B : x;
	}
	
	public static void RandArray(int[] ar, int cnt, RandHW cRand)
	{
		// Swaps each of the first cnt entries with a random index below cnt, using cRand when
		// given and Math.random otherwise.
		int t;
		if (cRand == null)
		{
			for (int i = 0; i < cnt; i++)
			{
				int n = RandMath(cnt);
				if (i == n)
					continue;
	
				t = ar[i];
				ar[i] = ar[n];
				ar[n] = t;
			}
		}
		else
		{
			for (int i = 0; i < cnt; i++)
			{
				int n = cRand.Rand(cnt);
				if (i == n)
					continue;
	
				t = ar[i];
				ar[i] = ar[n];
				ar[n] = t;
			}
		}
	}
	
	public static void SetArray(int[] ar, int cnt, int start)
	{
		// Fills consecutive values, e.g. start 5 and cnt 3 give 5, 6, 7.
		for (int i = 0; i < cnt; i++)
			ar[i] = start + i;
	}
	
	
	//-------------------
	// 문자열 관련
	//-------------------

	public static boolean IsAsciiOnly(String str)
	{
		// Any char above 127 fails; an empty string passes.
		for (int i = 0; i < str.length(); i++)
			if (str.charAt(i) > 127)
				return false;
		return true;
	}
	
	public static int atoi(byte[] ab, int off)
	{
		// Starts at off: spaces before the digits are skipped and a space after them ends the
		// number, so "  12 x" gives 12. Any other byte returns 0, and a null or empty array
		// returns 0.
		int i;
		long r = 0;
		boolean isMinus = false;
		boolean isFindNum = false;

		if (ab == null || ab.length < 1)
			return 0;

		for (i = off; i < ab.length; i++)
		{
			if (i == off && (ab[off] == '-' || ab[off] == '+'))
			{
				if (ab[off] == '-')
					isMinus = true;
			}
			else
			{
				// 숫자인 경우
				if ((ab[i] >= '0') && ('9' >= ab[i]))
				{
					if (!isFindNum)
						isFindNum = true;
					r = r * 10 + (ab[i] - '0');
					if (r > Integer.MAX_VALUE)
					{
						r = Integer.MAX_VALUE;
						break;
					}
				}
				// 공백인 경우
				else if (ab[i] == ' ')
				{
					if (isFindNum)	// 숫자를 찾은 경우
						break;		// 끝
				}
				else
					return 0;
			}
		}
		if (isMinus)
			r *= -1;

		return (int)r;
	}
	
	//단정도 실수 연산
	public static float atof(String str)
	{
		// Digits before '.' build the integer part; each later digit adds d times 0.1, 0.01 and so
		// on, so "3.25" gives 3 + 0.2 + 0.05. A space after digits ends parsing and any other char
		// returns 0.
		int len, i;
		float r = 0;
		float r2 = 0.1f;
		boolean isMinus = false;	// -의 경우
		boolean isLess10 = false;	// 소숫점이 나왓는 경우 (소숫점 이하의 수 인 경우 한번만 체크)
		boolean isFindNum = false;	// 숫자가 찾은이후에 공백이 나왔을 때 중지 하기 위한 체크

		if (str == null)
			return 0;
		
		if (str.equals(""))
			return 0;

		len = str.length();
		for (i = 0; i < len; i++)
		{
			if (i == 0 && (str.charAt(0) == '-' || str.charAt(0) == '+'))
			{
				if (str.charAt(0) == '-')
					isMinus = true;
			}
			else
			{
				// 소숫점 이하의 숫자가 있는 경우, 소숫점 이하의 자리수에서 숫자를 읽는다.
				if(isLess10 == true && (str.charAt(i) >= '0') && ('9' >= str.charAt(i)))
				{
					if(isFindNum == false)
						isFindNum = true;
					
					r = r + (str.charAt(i) - '0') * r2;
					r2 *= 0.1f;				// 소숫점 이하의 수 이기에, 자리수 만큼 .1씩 곱해준다. (0.1, 0.01, 0.001...)
				}
				// 숫자일 경우
				else if ((str.charAt(i) >= '0') && ('9' >= str.charAt(i)))
				{
					if(isFindNum == false)
						isFindNum = true;
					
					r = r * 10 + (str.charAt(i) - '0');
					if (r > Integer.MAX_VALUE)
					{
						r = Integer.MAX_VALUE;
						break;
					}
				}
				// .이 나온 경우 (소수점인 경우)
				else if(str.charAt(i) == '.')
				{
					isLess10 = true;
				}
				// 공백인 경우
				else if (str.charAt(i) == ' ')
				{
					if (isFindNum)	// 숫자를 찾은 경우
						break;		// 끝
				}
				else
					return 0;
			}
		}
		if (isMinus)
			r *= -1;

		return (float)r;
	}
	
	public static int CheckNumberDigit(int n)
	{
		// Counts decimal digits, e.g. 12345 gives 5; 0 and negative values give 1.
		int r = 1;
		while (n / 10 >= 1)
		{
			r++;
			n /= 10;
		}
		return r;
	}
	
	public static boolean isMatchNumber(int A, int ... B)
	{
		// True when A equals any of the listed values; with no values it is false.
		int i;
		for (i = 0; i < B.length; i++)
			if (A == B[i])
				return true;
		return false;
	}
	
	public static boolean IsBytegSpecial(byte[] ab)
	{
		// True as soon as one byte falls outside digits, ASCII letters, space and the punctuation
		// listed below; an empty array is false.
		for (int i = 0; i < ab.length; i++)
		{
			if ( !((48 <= ab[i] && ab[i] <= 57) ||	// 0 ~ 9
				 (97 <= ab[i] && ab[i] <= 122) ||	// a ~ z
				 (65 <= ab[i] && ab[i] <= 90) ||	// A ~ Z
				 32 == ab[i]	||					// 공백
				 39 == ab[i]	||					// '
				 47 == ab[i]	||					// /
				 34 == ab[i]	||					// "
				 38 == ab[i]	||					// &
				 58 == ab[i]	||					// :
				 33 == ab[i]	||					// !
				 46 == ab[i]	||					// .
				 44 == ab[i]	||					// ,
				 40 == ab[i]	||					// (
				 41 == ab[i]	||					// )
				 33 == ab[i]	||					// !
				 63 == ab[i]	||					// ?
				 45 == ab[i] ))						// -
				
				 return true;
		}
		return false;
	}
	
	// 진짜 폭으로 문자열 길이 구하는 함수
	public static int GetStringLenghtReal(String str)
	{
		// Printable ASCII counts as width 1 and everything else as 2, so "ab" plus one Hangul
		// syllable gives 4.
		int n = 0;
		int r = 0;
		int len = str.length();
		for (int i = 0; i < len; i++)
		{
			n = str.charAt(i);
			if(n >= 32 && n <= 126)
				r += 1;
			else
				r += 2;
		}
		return r;
	}
	
	// 원하는 진짜 폭으로 문자열 자르기
	public static String CutStringLenghtReal(String str, int lenCut)
	{
		// Cuts at the widest prefix not exceeding lenCut; a width-2 char that would overshoot is
		// dropped, e.g. "a", a Hangul syllable, "b" with lenCut 2 gives "a". A string within the
		// limit is returned whole.
		int n = 0;
		int r = 0;
		int len = str.length();
		for (int i = 0; i < len; i++)
		{
			n = str.charAt(i);
			if(n >= 32 && n <= 126)
				r += 1;
			else
				r += 2;
			
			if(r == lenCut)
			{
				str = str.substring(0, i + 1);
				break;
			}
			else if(r > lenCut)
			{
				str = str.substring(0, i);
				break;
			}
		}
		return str;
	}
	
	public static int GetStringShowCnt(String str, Paint pnt, int w_cut) {
		// The default treats spaces as break points.
		return GetStringShowCnt(str, pnt, w_cut, true);
	}

	public static int GetStringShowCnt(String str, Paint pnt, int w_cut, boolean isMatchSpaceCut)
	{
		// Counts the leading chars whose measured pixel width fits w_cut. A space, in space mode,
		// advances the count without measuring. A newline ends the scan and is counted only if the
		// prefix through it fits.
		int r = 0;
		int n = 0;
		int len = str.length();
		int i;
		for (i = 0; i < len; i++)
		{
			n = str.charAt(i);
			if (n == '\n')
			{
				if (pnt.measureText(str, 0, i + 1) <= w_cut)
				{
					r = i + 1;
				}
				break;
			}
			if (isMatchSpaceCut && n == ' ')	// 공백일때 엔터시키기 위함
				r = i + 1;
			else if (pnt.measureText(str, 0, i + 1) <= w_cut)
				r = i + 1;
			else
				break;
		}

		// When the loop scanned everything and the whole string fits, all of it is shown.
		if (i >= len && pnt.measureText(str, 0, len) <= w_cut)
			r = len;

		return r;
	}
	
	public static String Encode(String str)
	{
		try
		{
			// Encodes UTF-8 and turns the '+' used for spaces into "%20"; if encoding fails, the
			// input is returned unchanged.
			str =  URLEncoder.encode(str, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return str;
	}
	
	
	public static void SetViewOnDesk(View view, int left, int top, int width, int height) {
		if (view != null) {
			// Converts game units to pixels, e.g. left 240 at scale 1.5 gives a 360 px margin.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			layoutParams.leftMargin = (int)(left * _fxsGame);
			layoutParams.topMargin = (int)(top * _fysGame);
			layoutParams.width = (int)(width * _fxsGame);
			layoutParams.height = (int)(height * _fysGame);
			view.setLayoutParams(layoutParams);
		}
	}
	
	// 프레임 레이아웃으로 생성한 대상에 이걸 쓰면 아래와 같은 오류 발생
		// "java.lang.ClassCastException: android.widget.FrameLayout$LayoutParams cannot be cast to android.widget.RelativeLayout$LayoutParams"

	
	public static boolean IsKeyboardOn()
	{
		final Rect rect = new Rect();
		_ac.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		// Treats the keyboard as shown when more than a fifth of hDesk is hidden, e.g. hDesk 1600
		// with 1000 visible hides 600 > 320. Requires _ac and InitWH.
		return (hDesk - (rect.bottom - rect.top)) > hDesk / 5;
	}
	
	public static void FillArrayInt1(int[] a, int v, int max0) {
		// Fills only the first max indices of each dimension; the FillArrayInt2 to FillArrayInt4
		// variants do the same over more dimensions.
		for (int i = 0; i < max0; i++)
			a[i] = v;
	}
	public static void FillArrayInt2(int[][] aa, int v, int max0, int max1) {
		for (int i = 0; i < max0; i++)
			for (int j = 0; j < max1; j++)
				aa[i][j] = v;
	}
	public static void FillArrayInt3(int[][][] aaa, int v, int max0, int max1, int max2) {
		for (int i = 0; i < max0; i++)
			for (int j = 0; j < max1; j++)
				for (int k = 0; k < max2; k++)
					aaa[i][j][k] = v;
	}
	public static void FillArrayInt4(int[][][][] aaaa, int v, int max0, int max1, int max2, int max3) {
		for (int i = 0; i < max0; i++)
			for (int j = 0; j < max1; j++)
				for (int k = 0; k < max2; k++)
					for (int m = 0; m < max3; m++)
						aaaa[i][j][k][m] = v;
	}

	public static void CopyIntArray1(int[] ad, int[] as, int max0) {
		// Copies element by element within the given bounds; the CopyIntArray2 to CopyIntArray4
		// variants work the same way.
		for (int i0 = 0; i0 < max0; i0++)
			ad[i0] = as[i0];
	}
	public static void CopyIntArray2(int[][] aad, int[][] aas, int max0, int max1) {
		for (int i0 = 0; i0 < max0; i0++)
			for (int i1 = 0; i1 < max1; i1++)
				aad[i0][i1] = aas[i0][i1];
	}
	public static void CopyIntArray3(int[][][] aaad, int[][][] aaas, int max0, int max1, int max2) {
		for (int i0 = 0; i0 < max0; i0++)
			for (int i1 = 0; i1 < max1; i1++)
				for (int i2 = 0; i2 < max2; i2++)
					aaad[i0][i1][i2] = aaas[i0][i1][i2]; 
	}
	public static void CopyIntArray4(int[][][][] aaaad, int[][][][] aaaas, int max0, int max1, int max2, int max3) {
		for (int i0 = 0; i0 < max0; i0++)
			for (int i1 = 0; i1 < max1; i1++)
				for (int i2 = 0; i2 < max2; i2++)
					for (int i3 = 0; i3 < max3; i3++)
						aaaad[i0][i1][i2][i3] = aaaas[i0][i1][i2][i3]; 
	}
	
	public static void ChangeData1(int[] a, int a0, int b0) {
		int t;
		// Swaps two entries; equal indices leave the array unchanged.
		t = a[a0];
		a[a0] = a[b0];
		a[b0] = t;
	}
	public static void ChangeData2(int[][] aa, int a0, int a1, int b0, int b1) {
		int t;
		t = aa[a0][a1];
		aa[a0][a1] = aa[b0][b1];
		aa[b0][b1] = t;
	}
	public static boolean IsRectACrossRectB(int leftA, int topA, int rightA, int bottomA, int leftB, int topB, int rightB, int bottomB)
	{
		// Both rectangles must be non-empty and overlap with positive area, and no edge may
		// coincide; e.g. (0,0,10,10) against (5,5,15,15) is true, but against (0,5,15,15) it is
		// false.
		if (leftA < rightA && topA < bottomA && leftB < rightB && topB < bottomB && //A, B Region
			leftB < rightA && topB < bottomA && rightB > leftA && bottomB > topA)	// Cross Region
		{
			if (leftB == leftA || topB == topA ||		// |xxx|yyy|    |
				rightB == rightA || bottomB == bottomA)	// |xxx+++|      |
				return false; 							// |+++|___|
		}
		else
			return false;
		return true;
	}
	public static void SetUiPos(CUiBase uiA, CUiBase uiB) {
		// Copies the coordinates, so later moves of uiB do not affect uiA.
		uiA.m_ptPos.set(uiB.m_ptPos.x, uiB.m_ptPos.y);
	}
}
