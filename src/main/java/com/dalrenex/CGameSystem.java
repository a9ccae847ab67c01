/*
 * Builds and runs a settings screen with a player-name editor, a two-way transfer panel, a
 * network-signal indicator, a favorite button and a version label. The constructor lays out the
 * drawn widgets, and ViewAdd binds the two Android EditText fields from the layout. OnMessage
 * reacts to button releases by showing editors and setting the shared static flags. OnPaint polls
 * CGV.flagTransCheck each frame to drive the transfer animation and countdown. SetEnable puts
 * every widget and flag back to the idle state; button handlers and OnBack call it, and it also
 * records which screen to return to.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGameBase;
import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.NetHW;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CGameSystem extends CGameBase
{
	/**
	 * Static, so every instance shares the same two fields; index 0 edits the player name and
	 * index 1 takes a transfer code.
	 */
	static EditText[] aEditText = new EditText[2];
	
	/**
	 * Transfer display state: 0 is idle, 1 and 101 are set by the two transfer buttons, and
	 * OnPaint then copies the CGV.flagTransCheck code into it (or 10 for an unknown code). This
	 * lets each new state run its one-time setup only once.
	 */
	static int flagTransShow = 0;
	/**
	 * Set to 4, 5 or 2 by the handlers here; SetEnable resets it to 0.
	 */
	static int flagTransNext = 0;
	
	int m_nUiPre;
	
	CUiPic m_picBack = new CUiPic(R.drawable.back000);
	CUiPic picTransRule = new CUiPic(R.drawable.sys_trans_rule);
	CUiPic picSeparateLine = new CUiPic(R.drawable.sys_separate_line);
	CUiPic picSeparateLine2 = new CUiPic(R.drawable.sys_separate_line);
	
	CUiTextFrame[] atxtRank = new CUiTextFrame[8];
	CUiTextFrame[] atxtName = new CUiTextFrame[2];
	CUiTextFrame txtCode = null;
	CUiTextFrame txtTransDelay = null;
	
	CUiButton[] aBtnName = new CUiButton[3];
	CUiButton[] aBtnTrans = new CUiButton[6];
	
	Bitmap bmpTransRule0 = ImageHW.GetBmp(R.drawable.sys_trans_rule_flash0);
	Bitmap bmpTransRule1 = ImageHW.GetBmp(R.drawable.sys_trans_rule_flash1);
	
	CUiEffect effTransRule = new CUiEffect();
	static String strTransCode = "";
	NetHW netTrans = new NetHW();
	
	CUiPic[] aPicSignal = new CUiPic[2];
	CUiEffect effSignalNo = new CUiEffect();
	CUiButton btnFavorite = new CUiButton(R.drawable.sys_favorite_btn0, R.drawable.sys_favorite_btn1, R.drawable.sys_favorite_btn0, false, false);
	
	CUiTextFrame[] atxfVersion = new CUiTextFrame[2];
	
	CTimeHW ctimeTrans = new CTimeHW();
	
	/**
	 * 1 after the first transfer button and 2 after the second; only 1 enables the countdown shown
	 * in state 104.
	 */
	int flagShowUiNow = 0;
	boolean isNeedFocus = false;
	/**
	 * Index of the EditText to keep the cursor on, or -1 when no editor is open.
	 */
	int nowFocus = -1;
	
	public CGameSystem()
	{
		super(R.layout.system);
		m_picBack.fScaledX = 4;
		m_picBack.fScaledY = 4;
		this.Add(m_picBack, 0, 0);
		
		for(int i=0; i<atxtRank.length; ++i)
		{
			atxtRank[i] = new CUiTextFrame(20, Color.BLACK, Color.WHITE, 2, 0);
		}
		atxtName[0] = new CUiTextFrame(20, 0xFF008000, Color.WHITE, 4, 0);
		atxtName[1] = new CUiTextFrame(40, 0xFF008000, Color.WHITE, 4, 1);
		txtCode = new CUiTextFrame(40, 0xFF008000, Color.WHITE, 4, 1);
		this.Add(atxtRank[0], 30, 50);
		this.Add(atxtRank[1], 30, 80);
		this.Add(atxtName[0], 30, 110);
		this.Add(atxtRank[2], 180, 50);
		this.Add(atxtRank[3], 180, 80);
		this.Add(atxtRank[4], 180, 110);
		this.Add(atxtRank[5], 330, 50);
		this.Add(atxtRank[6], 330, 80);
		this.Add(atxtRank[7], 330, 110);
		
		atxtRank[0].SetText("1.Ann Lee"); // Sample
		atxtRank[1].SetText("2.Joe Joe");
		atxtRank[2].SetText("4.PPAP");
		atxtRank[3].SetText("5.Just yes");
		atxtRank[4].SetText("6.No No No");
		atxtRank[5].SetText("7.OH MY GOD");
		atxtRank[6].SetText("8.HAHA");
		atxtRank[7].SetText("9.CH.TT.n");
		atxtName[0].SetText("3._ _ _ _"); // Sample
				
		this.Add(atxtName[1], 240, 160);
		
		aBtnName[0] = new CUiButton(R.drawable.sys_pen_btn0, R.drawable.sys_pen_btn1, R.drawable.sys_pen_btn2, false, false);
		aBtnName[1] = new CUiButton(R.drawable.sys_ok_btn0, R.drawable.sys_ok_btn1, R.drawable.sys_ok_btn2, false, false);
		aBtnName[2] = new CUiButton(R.drawable.sys_no_btn0, R.drawable.sys_no_btn1, R.drawable.sys_no_btn2, false, false);
		this.Add(aBtnName[0], 198, 180);
		this.Add(aBtnName[1], 100, 180);
		this.Add(aBtnName[2], 295, 180);
		
		this.Add(picSeparateLine, 0, 240);
		
		this.Add(picTransRule, 0, 260);
		
		aBtnTrans[0] = new CUiButton(R.drawable.sys_trans_a_btn0, R.drawable.sys_trans_a_btn1, R.drawable.sys_trans_a_btn2, false, false);
		aBtnTrans[1] = new CUiButton(R.drawable.sys_trans_b_btn0, R.drawable.sys_trans_b_btn1, R.drawable.sys_trans_b_btn2, false, false);
		aBtnTrans[2] = new CUiButton(R.drawable.sys_ok_btn0, R.drawable.sys_ok_btn1, R.drawable.sys_ok_btn2, false, false);
		aBtnTrans[3] = new CUiButton(R.drawable.sys_no_btn0, R.drawable.sys_no_btn1, R.drawable.sys_no_btn2, false, false);
		aBtnTrans[4] = new CUiButton(R.drawable.sys_ok_btn0, R.drawable.sys_ok_btn1, R.drawable.sys_ok_btn2, false, false);
		aBtnTrans[5] = new CUiButton(R.drawable.sys_no_btn0, R.drawable.sys_no_btn1, R.drawable.sys_no_btn2, false, false);
		this.Add(aBtnTrans[0], 90, 415);
		this.Add(aBtnTrans[1], 270, 415);
		// Buttons 2/3 and 4/5 share the same two positions; SetEnable and the transfer states
		// enable only one pair at a time.
		this.Add(aBtnTrans[2], 100, 480);
		this.Add(aBtnTrans[3], 295, 480);
		
		this.Add(aBtnTrans[4], 100, 480);
		this.Add(aBtnTrans[5], 295, 480);
				
		this.Add(txtCode, 240, 455);
		
		this.Add(picSeparateLine2, 0, 540);
		
		// Placed at the rule picture's position so the flash effect draws over it.
		this.Add(effTransRule, picTransRule.m_ptPos.x, picTransRule.m_ptPos.y);
		
		txtTransDelay = new CUiTextFrame(40, Color.BLACK, Color.WHITE, 3, 1);
		this.Add(txtTransDelay, 220, 521);
		
		aPicSignal[0] = new CUiPic(R.drawable.sys_signal_yes);
		aPicSignal[1] = new CUiPic(R.drawable.sys_signal_no);
		// Both signal pictures sit on the same spot, and OnPaint enables exactly one of them from
		// MainActivity.resultNetState.
		this.Add(aPicSignal[0], 45, 580);
		this.Add(aPicSignal[1], 45, 580);
		effSignalNo.SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.sys_signal_no2), 800000, 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
		// The flashing effect is a child of the "no signal" picture, so it shows only while that
		// picture is enabled.
		aPicSignal[1].Add(effSignalNo, 0, 0);
		this.Add(btnFavorite, 315, 580);
		
		atxfVersion[0] = new CUiTextFrame(50, Color.BLACK, Color.WHITE, 3, 1);
		atxfVersion[1] = new CUiTextFrame(50, Color.BLACK, Color.WHITE, 3, 1);
		this.Add(atxfVersion[0], 240, 630);
		this.Add(atxfVersion[1], 240, 685);
		atxfVersion[0].SetText("Ver");
		atxfVersion[1].SetText(MainActivity.strVersion);
	}
	@Override
	public void ViewAdd()
	{
		super.ViewAdd();		
		aEditText[0] = (EditText)_layout.findViewById(R.id.et0);
		aEditText[1] = (EditText)_layout.findViewById(R.id.et1);
		
		for(int i =0; i<aEditText.length; ++i)
		{
			aEditText[i].setVisibility(View.INVISIBLE);
			aEditText[i].setBackgroundColor(Color.WHITE);
			aEditText[i].setTextColor(0xFF008000);
			aEditText[i].setPadding(5, 5, 5, 5);
			aEditText[i].setTypeface(Typeface.MONOSPACE);
			aEditText[i].setFocusableInTouchMode(true);
			// Places the editors at y = 122 and y = 417 (i*295+122), 400 wide and 50 high, over
			// the name and transfer-code areas.
			CGV.SetViewOnDesk(aEditText[i], 40, i*295+122, 400, 50);
			// Text size is 38 pixels scaled by CGV._fysGame.
			aEditText[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, CGV._fysGame*38);
		}
	}
	
	@Override
	public void ViewBlendOn()
	{
		super.ViewBlendOn();
		if(_layout!=null)
		{
			aEditText[0].setVisibility(View.VISIBLE);
			aEditText[1].setVisibility(View.INVISIBLE);
			CGV.SetViewOnDesk(_layout, 100, 0, _layout.getWidth(), _layout.getHeight());
		}
		aEditText[0].setVisibility(View.INVISIBLE);
		aEditText[0].setEnabled(false);
		aEditText[1].setVisibility(View.INVISIBLE);
		aEditText[1].setEnabled(false);
	}
	
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		super.OnMessage(pt, message, p1, p2);
		// The chain is else-if, so one message acts on at most the first released button in this
		// order.
		if(CGV.IsMouseUp(aBtnName[0]))
		{
			// Hides the drawn name so the editable field shown in its place takes over, and swaps
			// the pen button for OK and cancel.
			atxtName[1].SetEnable(false);
			aBtnName[0].SetEnable(false);
			aBtnName[1].SetEnable(true);
			aBtnName[2].SetEnable(true);
			aEditText[0].setVisibility(View.VISIBLE);
			aEditText[0].setEnabled(true);
			aEditText[0].setCursorVisible(true);
			aEditText[0].setFocusable(true);
			aEditText[0].selectAll();
			InputMethodManager imm = (InputMethodManager) CGV._ac.getSystemService(CGV._ac.INPUT_METHOD_SERVICE);
			imm.showSoftInput(aEditText[0], 0);
			
			for(int i=0; i<aBtnTrans.length; ++i)
			{
				// Flag 2 is set on all transfer buttons while the name is being edited.
				aBtnTrans[i].SetFlag(2);
			}
			// OnPaint uses this to keep the cursor visible while the keyboard is up.
			nowFocus = 0;
		}
		else if(CGV.IsMouseUp(aBtnName[1]))
		{
			// Saves only when the edited text differs from the current name.
			if(CGV.nameUser.compareTo(aEditText[0].getText().toString())!=0)
			{
				CGV.nameUser = aEditText[0].getText().toString();
				CGV.sdLevel.aStr[0] = CGV.nameUser;
				// For each of the 500 rank slots with a positive score, sets the matching flag at
				// offset 1+i in sdLevel.ab before requesting a save.
				for(int i=0; i<500; ++i)
				{
					if(CGameRank.aScore[i]>0)
					{
						CGV.sdLevel.ab[1+i] = true;
					}
				}
				CGV.sdLevel.isNeedSave = true;
			}
			// SetEnable trims the name, cuts it to 16 and redraws it, so the stored name can
			// differ from the text typed.
			SetEnable(true);
		}	
		else if(CGV.IsMouseUp(aBtnName[2]))
		{
			SetEnable(true);
		}
		
		else if(CGV.IsMouseUp(aBtnTrans[0]))
		{
			aBtnTrans[0].SetEnable(false);
			aBtnTrans[1].SetEnable(false);
			aBtnTrans[5].SetEnable(true);
			txtCode.SetText("");
			for(int i=0; i<aBtnName.length; ++i)
			{
				aBtnName[i].SetFlag(2);
			}
			// Starts the sending flow: the rule graphic flashes, OnPaint shows dots until a state
			// code arrives, and flagShowUiNow = 1 turns on the countdown for state 104.
			effTransRule.SetFlash(0, 0, 99999000, bmpTransRule0, 99999, 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
			flagTransShow = 1;
			flagTransNext = 4;
			flagShowUiNow = 1;
		}
		else if(CGV.IsMouseUp(aBtnTrans[1]))
		{
			aBtnTrans[0].SetEnable(false);
			aBtnTrans[1].SetEnable(false);
			aBtnTrans[2].SetEnable(true);
			aBtnTrans[3].SetEnable(true);
			aEditText[1].setVisibility(View.VISIBLE);
			aEditText[1].setEnabled(true);
			aEditText[1].setCursorVisible(true);
			aEditText[1].setFocusable(true);
			txtTransDelay.SetText("");
			InputMethodManager imm = (InputMethodManager) CGV._ac.getSystemService(CGV._ac.INPUT_METHOD_SERVICE);
			imm.showSoftInput(aEditText[1], 0);
			
			for(int i=0; i<aBtnName.length; ++i)
			{
				aBtnName[i].SetFlag(2);
			}
			// Starts the receiving flow with editor 1 open; flagTransShow = 101 makes OnPaint
			// animate until CGV.flagTransCheck changes.
			nowFocus = 1;
			flagTransShow = 101;
			flagShowUiNow = 2;
			
			effTransRule.SetFlash(0, 0, 99999000, bmpTransRule1, 99999, 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
		}
		else if(CGV.IsMouseUp(aBtnTrans[2]))
		{
			aBtnTrans[2].SetEnable(false);
			aBtnTrans[3].SetEnable(false);	
			// Captures the typed code into the shared static before flagTransNext = 5 is raised.
			strTransCode = aEditText[1].getText().toString();
			flagTransNext = 5;
		}
		else if(CGV.IsMouseUp(aBtnTrans[3]))
		{
			SetEnable(true);
		}
		else if(CGV.IsMouseUp(aBtnTrans[4]))
		{
			SetEnable(true);
		}
		else if(CGV.IsMouseUp(aBtnTrans[5]))
		{
			SetEnable(true);
			// Set after SetEnable, because SetEnable clears flagTransNext to 0 and would erase it.
			flagTransNext = 2;
		}
		else if(CGV.IsMouseUp(btnFavorite))
		{
			netTrans.OpenUrl("https://play.google.com/store/apps/details?id=com.dalrenex");
		}
	}
	
	@Override
	public void SetEnable(boolean isEnable)
	{
		// A blank name is replaced with the device model (Build.MODEL) before trimming.
		if(CGV.nameUser.trim().length()==0)
		{
			CGV.nameUser = Build.MODEL;
		}
		// Trims, then limits the name with CutStringLenghtReal to 16.
		CGV.nameUser = CGV.CutStringLenghtReal(CGV.nameUser.trim(), 16);
		atxtName[1].SetText(CGV.nameUser);
		atxtName[1].SetEnable(true);
		aEditText[0].setText(CGV.nameUser);
		txtCode.SetText("");
		txtCode.SetEnable(true);
		aEditText[1].setText("");
		
		for(int i=0; i<aEditText.length; ++i)
		{
			aEditText[i].setVisibility(View.INVISIBLE);
			aEditText[i].setEnabled(false);
		}
		
		aBtnName[0].SetEnable(true);
		aBtnName[1].SetEnable(false);
		aBtnName[2].SetEnable(false);
		// Idle state: only the pen button and the two transfer-start buttons are enabled, and all
		// flags are reset to 0.
		aBtnTrans[0].SetEnable(true);
		aBtnTrans[1].SetEnable(true);
		aBtnTrans[2].SetEnable(false);
		aBtnTrans[3].SetEnable(false);
		aBtnTrans[4].SetEnable(false);
		aBtnTrans[5].SetEnable(false);
		for(int i=0; i<aBtnName.length; ++i)
		{
			aBtnName[i].SetFlag(0);
		}
		for(int i=0; i<aBtnTrans.length; ++i)
		{
			aBtnTrans[i].SetFlag(0);
		}
		effTransRule.m_isShow = false;
		txtTransDelay.SetText("");
		nowFocus = -1;
		
		flagTransShow = 0;
		flagTransNext = 0;
		flagShowUiNow = 0;
		strTransCode = "";
		
		// Sets net-check timer 2 to 2000 while this screen is shown; OnBack sets it to 60000 on
		// leaving.
		MainActivity.ctimeNetCheck.Set(2, 2000);
		
		if(CGV.adViewBottom!=null)
		{
			CGV.adViewBottom.setVisibility(View.INVISIBLE);
			CGV.adViewBottom.setEnabled(false);
		}
		
		// The screen to return to is captured only when an inactive screen is enabled. Repeated
		// SetEnable(true) calls from the buttons therefore keep the original caller in m_nUiPre.
		if(m_isActive==false && isEnable==true)
		{
			m_nUiPre = CGV.flagUiNow;
		}
		super.SetEnable(isEnable);
	}

	@Override
	public void OnBack()
	{
		// Resets the screen before handing control back to m_nUiPre, and restores the bottom ad
		// that SetEnable hid.
		SetEnable(true);
		MainActivity.ctimeNetCheck.Set(2, 60000);
		CGV.SetFlagUiNext(m_nUiPre, 1);
		
		if(CGV.adViewBottom!=null)
		{
			CGV.adViewBottom.setVisibility(View.VISIBLE);
			CGV.adViewBottom.setEnabled(true);
		}
	}
	
	@Override
	public void OnPaint(Point pt)
	{
		int n = -1;
		if(nowFocus>=0)
		{
			// With nowFocus only 0 or 1 here, n is the EditText index; the guard on the next line
			// keeps n = -1 from being used.
			n = nowFocus%100;
		}
		if(nowFocus>=0 && CGV.IsKeyboardOn())
		{
			aEditText[n].setCursorVisible(true);
		}
		aPicSignal[0].SetEnable(MainActivity.resultNetState);
		aPicSignal[1].SetEnable(!MainActivity.resultNetState);
		// While the network is up, flag 2 is cleared on transfer buttons 0, 1, 2 and 5; while it
		// is down, flag 2 is forced on them every frame.
		if(MainActivity.resultNetState==true)
		{
			if(aBtnTrans[0].m_flag==2)
			{
				aBtnTrans[0].SetFlag(0);
			}
			if(aBtnTrans[1].m_flag==2)
			{
				aBtnTrans[1].SetFlag(0);
			}
			if(aBtnTrans[2].m_flag==2)
			{
				aBtnTrans[2].SetFlag(0);
			}
			if(aBtnTrans[5].m_flag==2)
			{
				aBtnTrans[5].SetFlag(0);
			}
		}
		else
		{
			aBtnTrans[0].SetFlag(2);
			aBtnTrans[1].SetFlag(2);
			aBtnTrans[2].SetFlag(2);
			aBtnTrans[5].SetFlag(2);
		}
		
		CUiTextFrame txtCode = this.txtCode;
		int n1 = 0;
		// Transfer display runs only while flagTransShow is in 1..999, so 0 (idle) skips it.
		if(flagTransShow>0 && flagTransShow<1000)
		{
			if(CGV.flagTransCheck==15)
			{
				if(flagTransShow!=15)
				{
					flagTransShow = 15;
					// A very long timer span serves as a free-running clock for the dot animation.
					ctimeTrans.Set(0, 800000000);
					aEditText[1].setVisibility(View.INVISIBLE);
					aEditText[1].setEnabled(false);
				}
				
				// animate a growing and shrinking row of dots
				txtCode.SetColor(Color.BLACK);
				// Triangle wave over each 2000-tick cycle: a value of 1500 gives 1500*30/2000 =
				// 22, which becomes 30-22 = 8, so 9 dots are drawn; the count rises from 1 to 16
				// and falls back.
				n = (int)(ctimeTrans.Get()%2000)*30/2000;
				if(n>15)
				{
					n = 30-n;
				}
				txtCode.m_szShow = ".";
				for(int i=0; i<n; ++i)
				{
					txtCode.m_szShow+=".";
				}
			}
			else if(CGV.flagTransCheck==104)
			{
				if(flagTransShow!=CGV.flagTransCheck)
				{
					flagTransShow = CGV.flagTransCheck;
					ctimeTrans.Set(0, 60000);
					
					txtCode.SetColor(0xFF008000);
					txtCode.SetText(strTransCode);
				}
				if(flagShowUiNow==1)
				{
					n = ctimeTrans.GetSetTime()-ctimeTrans.Get();
					// Splits the remaining time into seconds and hundredths: n = 45678 gives 45
					// and 678/10 = 67, so "45:67" is shown.
					txtTransDelay.SetText(String.format("%02d:%02d", n/1000, (n%1000)/10));
					if(ctimeTrans.Get()==ctimeTrans.GetSetTime()) // shown code expires after 60 s
					{
						SetEnable(true);
						// Set after SetEnable for the same reason as in the cancel handler.
						flagTransNext = 2;
					}
				}
			}
			else if(CGV.flagTransCheck==116)
			{
				// Code 116 reopens the code editor with its keyboard and the OK and cancel
				// buttons, once per entry into this state.
				if(flagTransShow!=116)
				{
					flagTransShow = 116;
					aEditText[1].setVisibility(View.VISIBLE);
					aEditText[1].setEnabled(true);
					aEditText[1].setCursorVisible(true);
					aEditText[1].setFocusable(true);
					aEditText[1].selectAll();
					InputMethodManager imm = (InputMethodManager) CGV._ac.getSystemService(CGV._ac.INPUT_METHOD_SERVICE);
					imm.showSoftInput(aEditText[1], 0);
					
					aBtnTrans[2].SetEnable(true);
					aBtnTrans[3].SetEnable(true);
					txtCode.SetText("");
				}
			}
			else if(CGV.flagTransCheck==103)
			{
				if(flagTransShow!=CGV.flagTransCheck)
				{
					flagTransShow = CGV.flagTransCheck;
					aBtnTrans[4].SetEnable(true);
					// Swaps cancel for button 4, whose handler only resets the screen.
					aBtnTrans[5].SetEnable(false);
					ctimeTrans.Set(0, 2000);
					txtTransDelay.SetText("");
				}
				
				// Progress from 0 to 999 over the 2000-tick span: at 1000 ticks n1 = 1000*999/2000
				// = 499, so "Lv:500 >> Lv:499" is shown and the two numbers cross over.
				n1 = (int)(ctimeTrans.Get()*999/ctimeTrans.GetSetTime());
				txtCode.SetColor(0xFF008000);
				txtCode.SetText(String.format("Lv:%03d >> Lv:%03d", 999-n1, n1));
			}
			else if(CGV.flagTransCheck==115)
			{
				if(flagTransShow!=CGV.flagTransCheck)
				{
					flagTransShow = CGV.flagTransCheck;
					aBtnTrans[3].SetEnable(true);
					ctimeTrans.Set(0, 2000);
				}
				n1 = (int)(ctimeTrans.Get()*999/ctimeTrans.GetSetTime());
				
				txtCode.SetColor(0xFF008000);
				txtCode.SetText(String.format("Lv:%03d >> Lv:%03d", 999-n1, n1));
			}
			else
			{
				// Any other code falls back to state 10 and the same dot animation as state 15,
				// drawn in black.
				if(flagTransShow!=10)
				{
					flagTransShow = 10;
					ctimeTrans.Set(0, 800000000);
				}
				
				n = (int)(ctimeTrans.Get()%2000)*30/2000;
				if(n>15)
				{
					n = 30-n;
				}
				txtCode.SetColor(Color.BLACK);
				txtCode.m_szShow = ".";
				for(int i=0; i<n; ++i)
				{
					txtCode.m_szShow+=".";
				}
			}
		}
		super.OnPaint(pt);
	}
}
