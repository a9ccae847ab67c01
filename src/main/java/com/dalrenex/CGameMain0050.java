/*
 * Runs a puzzle in which pieces sit in boxes joined by lines and one box is empty; tapping a box
 * joined to the empty one slides its piece across, and the board is solved when every box holds
 * its target. CGameData050 places the boxes at random, links them and deals a start layout.
 * CreateGameData copies that into the line, box and piece views, OnMessage applies taps, and
 * OnPaint drives a timed state machine through Timer and UpdateFlag. CreateRuleData and PaintRule
 * build a small demo board and replay a scramble backwards on it in a loop. Views keep MC slots,
 * and slots past the box count are disabled rather than removed.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameMain0050 extends CGameMainBase
{
	/**
	 * Most boxes a board can have; C is clamped to it and every per-box array is sized by it.
	 */
	int MC = 9;
	/**
	 * Minimum distance between box positions; three quarters of it (90) is also the clearance a
	 * line must keep from every box it does not join.
	 */
	int MBetween = 120;
	CGameData050 cData = new CGameData050();
	/**
	 * One line view per ordered pair of boxes; only linked pairs are enabled, so each link is
	 * drawn from both ends.
	 */
	CUiLine[][] aaUiLine = new CUiLine[MC][MC];
	/**
	 * Per box, [0] shows the box image for its target piece and [1] the piece it now holds.
	 */
	CUiPic[][] aaPicBox = new CUiPic[MC][2];
	/**
	 * Piece now in each box, -1 for the empty one; aData2 keeps it while help shows the solved
	 * board.
	 */
	int[] aData = new int[MC];
	int[] aData2 = new int[MC];
	/**
	 * Slots 1 to 8 hold box images and 11 to 18 piece images, indexed by piece number plus an
	 * offset; slot 0 serves the box that must end empty and slot 10 the empty piece.
	 */
	Bitmap[] aBmpMain = new Bitmap[20];
	CUiEffect[] aEffMain = new CUiEffect[10];
	CUiBase uiBack = new CUiBase();
	int m_timePlayPre = -1;
	Point ptCheck = new Point();
	/**
	 * The rules demo has its own board, layout and effects, so it does not touch the game in
	 * progress.
	 */
	CGameData050 cDataR = new CGameData050();
	CUiLine[][] aaUiLineR = new CUiLine[MC][MC];
	CUiPic[][] aaPicBoxR = new CUiPic[MC][2];
	int[] aDataR = new int[MC];
	CUiEffect[] aEffMainR = new CUiEffect[10];
	/**
	 * Box order reordered by CGV.RandArray when picking scramble moves.
	 */
	int[] arcR = new int[MC];
	int cntPaintRule = 0;
	/**
	 * Box each scramble move slid a piece into, replayed from the last entry back to the first.
	 */
	int[] aPaintRule = new int[20];
	public CGameMain0050()
	{
		super(R.drawable.back042,btnHelp,btnRe,2);
		int i,j;
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g050_010);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g050_011);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g050_012);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g050_013);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g050_014);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g050_015);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g050_016);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g050_017);
		aBmpMain[8] = ImageHW.GetBmp(R.drawable.g050_018);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g050_020);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g050_021);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g050_022);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g050_023);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g050_024);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g050_025);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g050_026);
		aBmpMain[17] = ImageHW.GetBmp(R.drawable.g050_027);
		aBmpMain[18] = ImageHW.GetBmp(R.drawable.g050_028);
		// Children draw in the order added: grey lines, flash effects 1 to 9, boxes and pieces,
		// then effect 0, so a sliding piece passes over the boxes while a flashed line lies under
		// them.
		Add(uiBack,0,70);
		for ( i=0 ; i<MC ; i++ )
		{
			for ( j=0 ; j<MC ; j++ )
			{
				aaUiLine[i][j] = new CUiLine(Color.rgb(138, 138, 138), 30);
				uiBack.Add(aaUiLine[i][j]);
			}
		}
		for ( j=1 ; j<aEffMain.length ; j++ )
		{
			aEffMain[j] = new CUiEffect();
			uiBack.Add(aEffMain[j],0,0);
		}
		for ( i=0 ; i<MC ; i++ )
		{
			aaPicBox[i][0] = new CUiPic(-1);
			uiBack.Add(aaPicBox[i][0]);
			aaPicBox[i][1] = new CUiPic(-1);
			uiBack.Add(aaPicBox[i][1]);
		}
		// the moving-piece effect is added last so it is drawn above the boxes
		for ( j=0 ; j<1 ; j++ )
		{
			aEffMain[j] = new CUiEffect();
			uiBack.Add(aEffMain[j],0,0);
		}
		// The demo repeats the layout on uiRule, but all its effects come last, so the fade in
		// aEffMainR[2] covers boxes and pieces.
		for ( i=0 ; i<MC ; i++ )
		{
			for ( j=0 ; j<MC ; j++ )
			{
				aaUiLineR[i][j] = new CUiLine(Color.rgb(138, 138, 138), 30);
				uiRule.Add(aaUiLineR[i][j]);
			}
		}
		for ( i=0 ; i<MC ; i++ )
		{
			aaPicBoxR[i][0] = new CUiPic(-1);
			uiRule.Add(aaPicBoxR[i][0]);
			aaPicBoxR[i][1] = new CUiPic(-1);
			uiRule.Add(aaPicBoxR[i][1]);
		}
		for ( j=0 ; j<aEffMainR.length ; j++ )
		{
			aEffMainR[j] = new CUiEffect();
			uiRule.Add(aEffMainR[j],0,0);
		}
	}
	/**
	 * Hides every game effect, cutting short any running slide or flash.
	 */
	public void SetEffect0()
	{
		for ( int j=0 ; j<aEffMain.length ; j++ )
		{
			aEffMain[j].m_isShow = false;
		}
	}
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
		SetEffect0();
		int i,j,nMax = 5;
		int lv = CGV.levelSelect;
		// Seed is mode times 10000000 plus level, e.g. mode 2 level 7 gives 20000007, so each mode
		// and level pair starts the generator at its own value.
		cData.SetRandSeed( CGV.modeSelect*10000000 + lv );
		// Box count grows with mode: 4 or 5 in mode 0 (split at level 5), 6, 7 and 8 in modes 1 to
		// 3, and 8 plus Rand(2) beyond.
		switch (CGV.modeSelect) {
		case 0:
			nMax = lv<5? 4 :5;
			break;
		case 1:
			nMax = 6;
			break;
		case 2:
			nMax = 7;
			break;
		case 3:
			nMax = 8;
			break;
		default:
			nMax = 8 +cData.Rand(2);
			break;
		}
		// Boxes are placed within 380 by 550; GetData then shrinks W and H to the boxes' real
		// extent.
		cData.GetData(380,550,nMax);
		for ( i=0 ; i<MC ; i++ )
		{
			if ( i >= cData.C )
			{
				for ( j=0 ; j<MC ; j++ )
				{
					aaUiLine[i][j].SetEnable(false);
				}
				aaPicBox[i][0].SetEnable(false);
				aaPicBox[i][1].SetEnable(false);
				continue;
			}
			for ( j=0 ; j<MC ; j++ )
			{
				// Entries are 1 for linked and -1 otherwise; slots past C and a box's own slot
				// stay -1, so those lines are disabled.
				if (cData.aaDataPos[i][j+3]<0) 
				{ aaUiLine[i][j].SetEnable(false);continue;}
				aaUiLine[i][j].SetEnable(true);
				// Line ends sit 50 from each box position, the same offset the flash lines use.
				aaUiLine[i][j].SetData(cData.aaDataPos[i][0]+50,cData.aaDataPos[i][1]+50,
						cData.aaDataPos[j][0]+50,cData.aaDataPos[j][1]+50 );
			}
			aaPicBox[i][0].SetEnable(true);
			uiBack.SetChildPos(aaPicBox[i][0],cData.aaDataPos[i][0],cData.aaDataPos[i][1]);
			// An aEnd of -1 maps to slot 0, piece p to slot p+1.
			aaPicBox[i][0].m_bmpArea = aBmpMain[cData.aEnd[i]+1];
			aaPicBox[i][1].SetEnable(true);
			// The piece view sits 15 in from its box, matching the start and end points of slide
			// effects.
			uiBack.SetChildPos(aaPicBox[i][1],cData.aaDataPos[i][0]+15,cData.aaDataPos[i][1]+15);
		}
		// Centres the board in a 480 by 650 area below a 70 offset; the extra 100 allows for box
		// size, e.g. W 300 gives x (480-400)/2 = 40.
		SetChildPos(uiBack,(480-(cData.W+100))/2, (650-(cData.H+100))/2 +70 );
		CGV.CopyIntArray1(aData,cData.aData,MC);
		btnHelp.SetNoHelp();
		UpdateData();
		// flagHelp -1 means help is not open; nSelect -1 means no box is under the pointer.
		flagHelp = -1;
		nSelect = -1;
	}
	int flagHelp,nSelect;
	// shows the pieces; returns true when every piece is on its target box
	public boolean UpdateData()
	{
		// nOK counts boxes whose piece differs from their target; the box that must end empty
		// counts too, so true needs the empty in its place.
		int i,k,n,nOK = 0;
		for ( i=0 ; i<cData.C ; i++ )
		{
			n = aData[i];
			k = cData.aEnd[i];
			// Nothing is drawn only when the empty piece is in the box that must end empty;
			// elsewhere the empty shows slot 10.
			aaPicBox[i][1].m_bmpArea = ( ((k==-1)&&(n==-1) )? null : aBmpMain[n+11] );
			if (k!=n)
				nOK ++;
		}
		if (nOK==0) return true;
		return false;
	}
	/**
	 * Adopts a pending state and restarts its clock: state 1 waits 100, play (100) gets 10000000,
	 * and 10000 waits 100 and requests 9999 through CGameMain; other states keep the m_timeFlag
	 * set when the move was made.
	 */
	public void UpdateFlag()
	{
		if ( m_flagMain == m_flagNext ) return;
		m_flagMain = m_flagNext;
		switch (m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;
		case 100:
			m_timeFlag = 10000000;
			break;
		case 10000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 9999;
			break;
		default:
			break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	/**
	 * Acts only once the state is settled and its clock has reached m_timeFlag: 1 goes to play,
	 * 200 returns to play and clears nSelect, and 300 (a solving move) goes to 10000.
	 */
	public void Timer()
	{
		int timeNow;
		if (m_flagMain != m_flagNext) return;
		timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag) return;
		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		case 200:
			m_flagNext = 100;
			nSelect = -1;
			break;
		case 300:
			m_flagNext = 10000;
			break;
		default:
			break;
		}
	}
	@Override
	public void OnPaint(Point pt) 
	{
		// Help just closed: put back the layout saved when it opened.
		if ((flagHelp>=0) && (!btnHelp.isShowHelp))
		{
			flagHelp = -1;
			CGV.CopyIntArray1(aData, aData2,MC);
			UpdateData();
		}
		// Timer treats a new m_flagNext as unsettled and skips it; UpdateFlag then adopts it and
		// starts its clock, so the new state is timed from this frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		int i,j,k;
		// Input is ignored while the state is 0 or below.
		if (m_flagMain <= 0) return;
		super.OnMessage(pt, message, p1, p2);
		// Restart puts back the dealt layout and stops any effect.
		if (CGV.IsMouseUp(btnRe))
		{
			SetEffect0();
			CGV.CopyIntArray1(aData, cData.aData, MC);
			UpdateData();
			return;
		}
		// Help just opened: save the player's layout in aData2 and show the solved one; OnPaint
		// restores it.
		if ((flagHelp<0) && (btnHelp.isShowHelp))
		{
			SetEffect0();
			CGV.CopyIntArray1(aData2, aData, MC);
			flagHelp = btnHelp.m_nowHelp;
			CGV.CopyIntArray1(aData, cData.aEnd, MC);
			UpdateData();
			return;
		}
		// Taps count only in play (100) or after a move (200), and only for message codes 1 and 2.
		if (((m_flagMain==100)||(m_flagMain==200)) && (!btnHelp.isShowHelp) && ((message==2)||(message==1)))
		{
			j = -1;
			for ( i=0 ; i<cData.C ; i++ )
			{
				// The hit area is a 120 square starting 20 above and left of each box position, in
				// uiBack coordinates.
				if (CGV.IsInRect2(pt.x-uiBack.m_ptPos.x, pt.y-uiBack.m_ptPos.y,
						aaPicBox[i][0].m_ptPos.x-20, aaPicBox[i][0].m_ptPos.y-20, 120, 120))
				{
					j = i;
					break;
				}
			}
			// Only a change of box under the pointer acts, so holding or dragging over one box
			// makes a single move.
			if (nSelect != j)
			{
				nSelect = j;
				// Nothing moves off the boxes or on the empty box.
				if ((nSelect<0)||(aData[j]<0)) return;
				// A new tap during a slide or flash stops its effects and enables every piece
				// view, including one set to appear after a slide.
				if (m_flagMain == 200)
				{
					SetEffect0();
					m_flagMain = 100;
					for ( k=0 ; k<cData.C ; k++ )
					{
						aaPicBox[k][1].SetEnable(true);
					}
				}
				// move the piece to the empty box if a line joins them
				for ( k=0 ; k<cData.C ; k++ )
				{
					if ((cData.aaDataPos[j][k+3]>0) && (aData[k]<0))
					{
						int x  = cData.aaDataPos[j][0];
						int y  = cData.aaDataPos[j][1];
						int x2 = cData.aaDataPos[k][0];
						int y2 = cData.aaDataPos[k][1];
						int n = aData[k];
						aData[k] = aData[j];
						aData[j] = n;
						// State 300 marks the solving move; 200 returns to play once the slide
						// ends.
						if (UpdateData())
							m_flagNext = 300;
						else
							m_flagNext = 200;
						// The slide lasts twice the distance, e.g. boxes 150 apart give 300; the
						// state clock uses the same value, so the state changes as the slide ends.
						m_timeFlag = (int)(Math.pow((x-x2)*(x-x2)+(y-y2)*(y-y2),0.5)*2.0);
						// The target piece view appears only after the slide, while effect 0 draws
						// the piece moving.
						aaPicBox[k][1].SetDelayEnable(true, m_timeFlag);
						aEffMain[0].SetMove1(0, 0, m_timeFlag, aBmpMain[aData[k]+11], x+15, y+15, x2+15, y2+15);
						return;
					}
				}
				// not joined: flash the line to the empty box
				m_flagNext = 200;
				// The flash fades the red line in and out in four steps of 250 that add up to the
				// 1000 state time.
				m_timeFlag = 1000;
				for ( k=0 ; k<cData.C ; k++ )
				{
					if (aData[k]<0)
					{
						int x  = cData.aaDataPos[j][0]+50;
						int y  = cData.aaDataPos[j][1]+50;
						int x2 = cData.aaDataPos[k][0]+50;
						int y2 = cData.aaDataPos[k][1]+50;
						aEffMain[1].SetLine2(0,0,250,Color.rgb(229, 46, 46),30,x,y,x2,y2,x,y,x2,y2,0,128);
						aEffMain[2].SetLine2(0,250,250,Color.rgb(229, 46, 46),30,x,y,x2,y2,x,y,x2,y2,128,64);
						aEffMain[3].SetLine2(0,500,250,Color.rgb(229, 46, 46),30,x,y,x2,y2,x,y,x2,y2,64,128);
						aEffMain[4].SetLine2(0,750,250,Color.rgb(229, 46, 46),30,x,y,x2,y2,x,y,x2,y2,128,0);
						return;
					}
				}
			}
		}
		// Clearing the pointer box lets the next press on the same box act again.
		if (message == -1)
		{
			nSelect = -1;
		}
	}
	@Override
	void CreateRuleData()
	{
		int i,j,n,n0;
		super.CreateRuleData();
		for ( j=0 ; j<aEffMainR.length ; j++ )
		{
			aEffMainR[j].m_isShow = false;
		}
		// Fixed seed and 5 boxes within 380 by 260, so the demo board comes from one fixed seed.
		cDataR.SetRandSeed(124967);
		cDataR.GetData(380,260,5);
		for ( i=0 ; i<MC ; i++ )
		{
			if ( i >= cDataR.C )
			{
				for ( j=0 ; j<MC ; j++ )
				{
					aaUiLineR[i][j].SetEnable(false);
				}
				aaPicBoxR[i][0].SetEnable(false);
				aaPicBoxR[i][1].SetEnable(false);
				continue;
			}
			for ( j=0 ; j<MC ; j++ )
			{
				if (cDataR.aaDataPos[i][j+3]<0) 
				{ aaUiLineR[i][j].SetEnable(false);continue;}
				aaUiLineR[i][j].SetEnable(true);
				aaUiLineR[i][j].SetData(cDataR.aaDataPos[i][0]+50,cDataR.aaDataPos[i][1]+50,
						cDataR.aaDataPos[j][0]+50,cDataR.aaDataPos[j][1]+50 );
			}
			aaPicBoxR[i][0].SetEnable(true);
			uiRule.SetChildPos(aaPicBoxR[i][0],cDataR.aaDataPos[i][0],cDataR.aaDataPos[i][1]);
			aaPicBoxR[i][0].m_bmpArea = aBmpMain[cDataR.aEnd[i]+1];
			aaPicBoxR[i][1].SetEnable(true);
			uiRule.SetChildPos(aaPicBoxR[i][1],cDataR.aaDataPos[i][0]+15,cDataR.aaDataPos[i][1]+15);
		}
		uiRule.m_ptPos.set((480-(cDataR.W+100))/2, (260-(cDataR.H+100))/2 +45);
		// Start from the solved layout and find its empty box n.
		CGV.CopyIntArray1(aDataR,cDataR.aEnd,MC);
		n = -1;
		for ( i=0 ; i<cDataR.C ; i++ )
		{
			if (aDataR[i]<0)
			{
				n = i;
				break;
			}
		}
		// scramble the solved board by sliding pieces into the empty box; the moves are replayed backwards in PaintRule
		CGV.SetArray(arcR, cDataR.C, 0);
		n0 = -1;
		// Ten moves, each taking, in shuffled order, the first box linked to the empty box n other
		// than n0, the box the empty just left, so no move undoes the one before; e.g. empty at 4
		// linked to 1 and 3, with n0 3, moves the piece from 1 into 4.
		for ( cntPaintRule=0 ; cntPaintRule<10 ; cntPaintRule++ )
		{
			CGV.RandArray(arcR, cDataR.C, cDataR);
			for ( j=0 ; j<cDataR.C ; j++ )
			{
				if ((cDataR.aaDataPos[n][arcR[j]+3]<=0)||(arcR[j]==n0)) continue;
				n0 = n;
				n = arcR[j];
				aDataR[n0] = aDataR[n];
				aDataR[n] = -1;
				aPaintRule[cntPaintRule] = n0;
				break;
			}
		}
		// The scrambled layout becomes the demo's start and is restored after each replay.
		CGV.CopyIntArray1(cDataR.aData,aDataR,MC);
		UpdateDataR();
		// flagPaintRule -1 with a 2000 clock shows the scramble before the first replayed move.
		flagPaintRule = -1;
		ctimePaintRule.Set(0,2000);
	}
	/**
	 * Same image choice as UpdateData, for the demo board.
	 */
	public void UpdateDataR()
	{
		for ( int i=0 ; i<cDataR.C ; i++ )
		{
			aaPicBoxR[i][1].m_bmpArea = ( ((cDataR.aEnd[i]==-1)&&(aDataR[i]==-1) )? null : aBmpMain[aDataR[i]+11] );
		}
	}
	@Override
	void PaintRule(Point pt)
	{
		Point ptShow = new Point(pt.x+m_ptPos.x+0, pt.y+m_ptPos.y);
		// Steps run each time the demo clock reaches its set time. flagPaintRule counts replayed
		// moves from -1; adding 1000 marks a slide in progress, followed by a 500 pause. After all
		// moves it goes to 100 (hold 2000), 200 (fade in over 500), 250 (fade out and reset to the
		// scramble), then -1 after 1000.
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime())
		{
			if (flagPaintRule >= 1000)
			{
				flagPaintRule %= 1000;
				ctimePaintRule.Set(0,500);
			}
			else if (flagPaintRule < cntPaintRule-1)
			{
				flagPaintRule++;
				// Moves replay newest first: flagPaintRule 0 takes aPaintRule[cntPaintRule-1] and
				// the last step takes aPaintRule[0].
				int n = cntPaintRule-1-flagPaintRule;
				int j = aPaintRule[n];
				int k;
				// k ends on the empty box; the piece in box j slides into it, undoing that
				// scramble move.
				for ( k=0 ; (k<cDataR.C)&&(aDataR[k]!=-1) ; k++ ) {}
				int x  = cDataR.aaDataPos[j][0];
				int y  = cDataR.aaDataPos[j][1];
				int x2 = cDataR.aaDataPos[k][0];
				int y2 = cDataR.aaDataPos[k][1];
				n = aDataR[k];
				aDataR[k] = aDataR[j];
				aDataR[j] = n;
				UpdateDataR();
				n = (int)(Math.pow((x-x2)*(x-x2)+(y-y2)*(y-y2),0.5)*2.0);
				aaPicBoxR[k][1].SetDelayEnable(true, n);
				aEffMainR[0].SetMove1(0, 0, n, aBmpMain[aDataR[k]+11], x+15, y+15, x2+15, y2+15);
				flagPaintRule += 1000;
				ctimePaintRule.Set(0,n);
			}
			else if (flagPaintRule < 100)
			{
				flagPaintRule = 100;
				ctimePaintRule.Set(0,2000);
			}
			else if (flagPaintRule < 200)
			{
				flagPaintRule = 200;
				ctimePaintRule.Set(0,500);
				// The background fades in over the solved demo so the next step can reset the
				// layout beneath it while fading back out.
				aEffMainR[2].SetMove2(1, 0, 500, m_picBack.m_bmpArea, -ptShow.x, -ptShow.y, -ptShow.x, -ptShow.y,
						0, 255, 0, 0, 2.0F, 2.0F, 2.0F, 2.0F);
			}
			else if (flagPaintRule < 250)
			{
				flagPaintRule = 250;
				ctimePaintRule.Set(0,500);
				aEffMainR[2].SetMove2(0, 0, 500, m_picBack.m_bmpArea, -ptShow.x, -ptShow.y, -ptShow.x, -ptShow.y,
						255, 0, 0, 0, 2.0F, 2.0F, 2.0F, 2.0F);
				CGV.CopyIntArray1(aDataR,cDataR.aData,MC);
				UpdateDataR();
			}
			else if (flagPaintRule < 300)
			{
				flagPaintRule = -1;
				ctimePaintRule.Set(0,1000);
			}
		}
		uiRule.OnPaint(ptShow);
	}
	/**
	 * Thick line view whose ends are in its parent's coordinates, drawn with an outline on each
	 * paint.
	 */
	class CUiLine extends CUiBase
	{
		int width,color,alpha=255;
		int[] anPoint = new int[4];
		Point  ptShow =  new Point();
		public CUiLine(int cr,int w)
		{
			color = cr;
			width = w;
		}
		public void SetData(int x1,int y1,int x2,int y2)
		{
			anPoint[0] = x1; anPoint[1] = y1; anPoint[2] = x2; anPoint[3] = y2;
		}
		@Override
		public void OnPaint(Point pt) 
		{
			ptShow.x = pt.x+m_ptPos.x;
			ptShow.y = pt.y+m_ptPos.y;
			// dark outline first, then the coloured line on top
			CUiEffect._m_pat.reset();
			// The paint is shared through CUiEffect, so it is reset first; colour 0 with
			// setAlpha(alpha) gives black, and the outline is 2 wider than the line on top.
			CUiEffect._m_pat.setColor(0);
			CUiEffect._m_pat.setAlpha(alpha);
			CUiEffect._m_pat.setStrokeWidth(width+2);
			CGV.cv.drawLine(anPoint[0]+ptShow.x,anPoint[1]+ptShow.y,anPoint[2]+ptShow.x,anPoint[3]+ptShow.y, CUiEffect._m_pat);
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setColor(color);
			CUiEffect._m_pat.setAlpha(alpha);
			CUiEffect._m_pat.setStrokeWidth(width);
			CGV.cv.drawLine(anPoint[0]+ptShow.x,anPoint[1]+ptShow.y,anPoint[2]+ptShow.x,anPoint[3]+ptShow.y, CUiEffect._m_pat);
			super.OnPaint(pt);
		}
	}
	/**
	 * Generates a board from its own random sequence: box positions, links between boxes, a start
	 * layout and a target layout.
	 */
	public class CGameData050 extends RandHW
	{
		int W,H,C;
		/**
		 * Per box: [0] x, [1] y, [2] number of links, [3+j] 1 if linked to box j, else -1.
		 */
		int[][] aaDataPos;
		/**
		 * aData is the dealt start and aEnd the target, each holding a piece per box with -1 for
		 * empty; aEnd also serves as scratch marks during the reachability check.
		 */
		int[]  aData;
		int[]  aEnd;
		/**
		 * Box order reordered by CGV.RandArray so links are tried in varying order.
		 */
		int[]   arc;
		int isTooSlow;
		public CGameData050()
		{
			aaDataPos = new int[MC][MC+3];
			aData=new int[MC];
			aEnd=new int[MC];
			arc=new int[MC];
		}
		/**
		 * Repeats _GetData until an attempt succeeds; isTooSlow becomes 1 from the tenth attempt
		 * on.
		 */
		public void GetData(int w,int h,int c)
		{
			int cntTry = 0;
			isTooSlow = 0;
			W = w;
			H = h;
			C = (c>=MC) ?MC:c;
			while (true) 
			{
				isTooSlow = (++cntTry<10) ? 0:1;
				if (_GetData()) break;
			}
		}
		public boolean _GetData()
		{
			int i,j,k,n,n2,i0,j0,i2,j2,x,y;
			// All slots start at -1, so unlinked pairs and unused boxes read as not joined.
			CGV.FillArrayInt2(aaDataPos, -1, MC,MC+3);
			int nt = 0;
			// place C points at random, far enough from each other
			for ( i=0 ; i<C ;  )
			{
				x = Rand(W);
				y = Rand(H);
				for ( j=0 ; j<i ; j++ )
				{
					// A shared x or y is redrawn without counting; distinct coordinates keep the
					// slope divisions below off a zero denominator.
					if ( ( x== aaDataPos[j][0]) || ( y== aaDataPos[j][1]) )
					{ j = -1; break; }
					// Being too close to an earlier box counts as a failure, and C*C failures in a
					// row (36 for C 6) fail the whole attempt.
					if (Math.pow((x-aaDataPos[j][0])*(x-aaDataPos[j][0])+(y-aaDataPos[j][1])*(y-aaDataPos[j][1]),0.5)<MBetween)
					{ 
						break; 
					}
				}
				if (j<0)
				{
					i--;
					i++;
					continue;
				}
				if ( j<i ) 
				{
					nt ++;
					if (nt<C*C) {
						i--;
						i++;
						continue;					
					}
					return false;
				}
				nt = 0;
				aaDataPos[i][0] = x;
				aaDataPos[i][1] = y;
				i++;
			}
			CGV.SetArray(arc, C, 0);
			// Up to C*C tries to link the placed boxes; each try resets links and link counts.
			for ( nt=0 ; nt<C*C ; nt++ )
			{
				CGV.RandArray(arc, C, this);
				for ( i=0 ; i<C ; i++ )
				{
					aaDataPos[i][2] = 0;
					for ( j=0 ; j<C ; j++ )
					{
						aaDataPos[i][j+3] = -1;
					}
				}
				// join points by lines that pass no other point too closely
				n = 0;
				for ( i0=0 ; i0<C-1 ; i0++ )
				{
					i = arc[i0];
					// n becomes 1 once any box reaches three links; from then on only boxes with
					// fewer than two links are joined, and a box stops taking links once it has
					// two.
					if ((n<1)||(aaDataPos[i][2]<2))
					{
						x  = aaDataPos[i][0];
						y  = aaDataPos[i][1];
						for ( j0=i0+1 ; j0<C ; j0++ )
						{
							j = arc[j0];
							if  (((n<1)||(aaDataPos[j][2]<2)) && (aaDataPos[i][j+3]<=0))
							{
								int x2 = aaDataPos[j][0], x1 = x;
								int y2 = aaDataPos[j][1], y1 = y;
								for ( k=0 ; k<C ; k++ )
								{
									if ( (k==i)||(k==j) ) continue;
									int x3 = aaDataPos[k][0];
									int y3 = aaDataPos[k][1];
									// Clearance test: k1, b1 give the line through i and j, k2, b2
									// the perpendicular through box k, and (jx, jy) where they
									// meet; if that point lies within the segment's x or y range
									// and is under 90 from k, the link is dropped.
									float k1 = (float)(y2-y1)/(x2-x1);
									int b1 = (int)(y1 - k1*x1);
									float k2 = -(float)(x2-x1)/(y2-y1);
									int b2 = (int)(y3 - k2*x3);
									int jx = (k1==k2)?9999:(int)(-(b1-b2)/(k1-k2));
									int jy = (int)(k1*jx+b1);
									if (
											( ( ((jx>=x2)||(jx>=x1)) && ((jx<=x2)||(jx<=x1)) )
											||
											( ((jy>=y2)||(jy>=y1)) && ((jy<=y2)||(jy<=y1)) ) )
											&&
											(Math.pow((jx-x3)*(jx-x3)+(jy-y3)*(jy-y3),0.5)<MBetween*3/4)
										)
									{
										break;
									}
								}
								if ( k<C ) continue;			// too close to another point: do not add
								aaDataPos[i][2]++;
								aaDataPos[i][j+3] = 1;
								aaDataPos[j][2]++;
								aaDataPos[j][i+3] = 1;
								if ((aaDataPos[i][2]==3)||(aaDataPos[j][2]==3))
								{
									n = 1;
								}
								if ((n>=1)&&(aaDataPos[i][2]>=2))
								{
									break;
								}
							}
						}
					}
				}
				// A try that never gave a box three links is discarded.
				if ( n < 1 )
				{
					continue;
				}
				// Boxes left with fewer than two links get one more from _AddLine; if any still
				// has fewer than two, the try is discarded.
				for ( i=0 ; i<C ; i++ )
				{
					if (aaDataPos[i][2]<2)
					{
						_AddLine(i);
					}
				}
				if (i<C) continue;
				for ( i=0 ; i<C ; i++ )
				{
					if (aaDataPos[i][2]<2)
					{
						break;
					}
				}
				if (i<C) continue;
				// every point must be reachable from every other one; add lines until it is
				for ( nt=0 ; nt<=C ; nt++ )
				{
					n2 = 0;
					CGV.RandArray(arc, C, this);
					for ( i2=0 ; i2<C ; i2++ )
					{
						i = arc[i2];
						for ( j2=0 ; j2<C ; j2++ )
						{
							j = arc[j2];
							if ( i == j ) continue;
							if ( aaDataPos[i][j+3] < 0 ) continue;
							CGV.FillArrayInt1(aEnd, 0, C);
							aEnd[i] = 2;
							aEnd[j] = 1;
							while (true) 
							{
								n = 0;
								for ( i0=0 ; i0<C; i0++ )
								{
									if (aEnd[i0]!=0) continue;
									for ( j0=0 ; j0<C ; j0++ )
									{
										if ( i0 == j0 ) continue;
										if ( aaDataPos[i0][j0+3] < 0 ) continue;
										if (aEnd[j0] == 1)
										{
											aEnd[i0] = 1;
											n++;
											break;
										}
									}
								}
								if ( n > 0 ) continue;
								for ( i0=0 ; i0<C; i0++ )
								{
									if (aEnd[i0]==0)
									{
										_AddLine(i);
										n2++;
										i2 = C;
										j2 = C;
										break;
									}
								}
								break;
							}
						}
					}
					// A round that adds no link passes; the target puts piece p in box p for p
					// below C-1 and leaves box C-1 empty.
					if (n2 <= 0)
					{
						CGV.FillArrayInt1(aEnd, -1, MC);
						for ( i=0 ; i<C-1; i++ )
						{
							aEnd[i] = i;
						}
						CGV.SetArray(aData, C, 0);
						aData[C-1] = -1;
						// shuffle until no piece starts on its own box
						do
						{
							CGV.RandArray(aData, C, this);
							// The check includes the empty, so the empty never starts in box C-1
							// either.
							for ( i=0 ; (i<C)&&(aData[i] != aEnd[i]) ; i++ ) {}
						} while ( i<C );
						int x1,y1,x2,y2;
						x1 = 9999; y1=9999; x2 = 0; y2 = 0;
						for ( i=0 ; i<C ; i++ )
						{
							if (x1 > aaDataPos[i][0]) x1 = aaDataPos[i][0];
							if (y1 > aaDataPos[i][1]) y1 = aaDataPos[i][1];
							if (x2 < aaDataPos[i][0]) x2 = aaDataPos[i][0];
							if (y2 < aaDataPos[i][1]) y2 = aaDataPos[i][1];
						}
						// Shift boxes so the leftmost and topmost sit at 0 and make W and H their
						// extent, e.g. x from 40 to 340 gives W 300.
						W = x2-x1;
						H = y2-y1;
						for ( i=0 ; i<C ; i++ )
						{
							aaDataPos[i][0] -= x1;
							aaDataPos[i][1] -= y1;
						}
						return true;
					}
				}
				// If all C+1 rounds added links, the attempt fails.
				return false;
			}
			return false;
		}
		/**
		 * Links box i to the first box, in shuffled order, not yet linked to it whose line clears
		 * every other box by 90, using the same test as _GetData; returns false when none
		 * qualifies.
		 */
		boolean _AddLine(int i)
		{
			int j,j0,k;
			CGV.RandArray(arc, C, this);
			int x1  = aaDataPos[i][0]; 
			int y1  = aaDataPos[i][1];
			for ( j0=0 ; j0<C ; j0++ )
			{
				j = arc[j0];
				if ( i == j) continue;
				if (aaDataPos[i][j+3]>0) continue;
				int x2 = aaDataPos[j][0];
				int y2 = aaDataPos[j][1];
				for ( k=0 ; k<C ; k++ )
				{
					if ( (k==i)||(k==j) ) continue;
					int x3 = aaDataPos[k][0];
					int y3 = aaDataPos[k][1];
					float k1 = (float)(y2-y1)/(x2-x1);
					float b1 = (int)(y1 - k1*x1);
					float k2 = -(float)(x2-x1)/(y2-y1);
					float b2 = (int)(y3 - k2*x3);
					int jx = (k1==k2)?9999:(int)(-(b1-b2)/(k1-k2));
					int jy = (int)(k1*jx+b1);
					if (
							( ( ((jx>=x2)||(jx>=x1)) && ((jx<=x2)||(jx<=x1)) )
							||
							( ((jy>=y2)||(jy>=y1)) && ((jy<=y2)||(jy<=y1)) ) )
							&&
							(Math.pow((jx-x3)*(jx-x3)+(jy-y3)*(jy-y3),0.5)<MBetween*3/4)
						)
					{
						break;
					}
				}
				if ( k<C ) continue;			// too close to another point: do not add
				aaDataPos[i][2]++;
				aaDataPos[i][j+3] = 1;
				aaDataPos[j][2]++;
				aaDataPos[j][i+3] = 1;
				return true;
			}
			return false;
		}
	}
}
