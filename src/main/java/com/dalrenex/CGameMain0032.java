/*
 * Runs a swap puzzle on a square grid of up to 8 by 8 shapes, where each row and column must hold
 * each shape once. It also runs an animated demo of that rule on a 5 by 5 board. The nested
 * CGameData010 builds a solved grid, marks some cells fixed (value plus 10) and scrambles the
 * rest; CreateGameData copies the result into aaData and lays out the board pictures. OnMessage
 * lets the player pick a movable cell and preview swaps built from the snapshot in aaData2, and
 * commits on message -1; UpdateData redraws shapes and repeat markers and reports a win. OnPaint
 * drives the state timer and the two help modes, and CreateRuleData and PaintRule run the demo as
 * a timed state machine.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

//每行每列中每种图形只能出现一次


public class CGameMain0032 extends CGameMainBase {

	/**
	 * Largest grid side. Every board array is sized by it, and GetData clamps the chosen size to
	 * it.
	 */
	int MC = 8;
	int MX = MC, MY = MC;
	
	CGameData010 cData;

	CUiPic picBack;
	/**
	 * Pixel size of one cell. Cell (x, y) sits at (space*x, space*y) inside picBack, and the hit
	 * tests and the demo's move durations use it too.
	 */
	int space=60;

	/**
	 * Frame layer, two cells larger than the grid and offset by one cell. Entry [y+1][x+1] lies
	 * behind cell (x, y), and rows and columns 0 and 1+c hold the border.
	 */
	CUiPic[][] aaPicBack;
	CUiPic[][] aaPicBox;
	/**
	 * Four markers per cell, set by UpdateData: index 0 flags a repeat above in the same column, 1
	 * to the left, 2 below and 3 to the right.
	 */
	CUiPic[][][] aaaPicArrow;
	/**
	 * Slots 0 and 1 frame the picked cell and the target cell. Slot 2 frames a touched fixed cell,
	 * and slot 3 is the shape image that follows the pointer during a drag.
	 */
	CUiPic[] aPicSelect;
	/**
	 * Live board. Values below 10 are movable shapes, 10 and up are fixed cells holding shape
	 * value%10, and -1 is a cell hidden by help.
	 */
	int[][] aaData;
	/**
	 * Board saved when a drag or a help starts; swap previews and restores are rebuilt from it.
	 */
	int[][] aaData2;
	/**
	 * Bitmaps by slot: 1 and 2 are the movable and fixed cell backgrounds, and 10 to 17 are frame
	 * edges and corners. 20 plus a shape value is that shape, 30 to 33 are the four markers, and
	 * 40 is the highlight.
	 */
	Bitmap [] aBmpBox;
	/**
	 * One highlight per occurrence of a shape. MC slots are enough because a c by c board holds
	 * each shape exactly c times.
	 */
	CUiEffect [] aEffMask;

	/**
	 * Entry [0] is the picked cell and [1] the current swap target; an x of -1 means none.
	 */
	Point[] aPtSelect;
	Point	ptSelectDiv;//点击位置与图片左上角的偏移量

	int m_timePlayPre = -1;
	boolean isGoodEnd = false;

	CTimeHW ctHelp;
	/**
	 * -1 while the first help is off, otherwise the help level it was opened with. flagShowHelp2
	 * works the same way for btnHelp2.
	 */
	int flagShowHelp;
	int flagShowHelp2;

	/**
	 * Builds every picture once, for the largest grid. CreateGameData later only shows, hides and
	 * reskins them for the chosen size.
	 */
	public CGameMain0032() {
		super(R.drawable.back001,btnHelp, btnHelp2, 1);

		cData=new CGameData010();
		ctHelp = new CTimeHW();
		flagShowHelp = 0;
		flagShowHelp2 = 0;

		picBack = new CUiPic(R.drawable.g010_000);

		aaPicBack=new CUiPic[MY+2][MX+2];
		aaPicBox=new CUiPic[MY][MX];
		aaaPicArrow =  new CUiPic[MY][MX][4];
		aPicSelect=new CUiPic[4]; 
		aEffMask = new CUiEffect[MC];

		aaData=new int[MY][MX];
		aaData2=new int[MY][MX];
		aBmpBox=new Bitmap[41];
		aPtSelect=new Point[2];
		ptSelectDiv = new Point();


		{//createBmp
			aBmpBox[0] = ImageHW.GetBmp(R.drawable.g010_000);
			aBmpBox[1] = ImageHW.GetBmp(R.drawable.g010_001);
			aBmpBox[2] = ImageHW.GetBmp(R.drawable.g010_002);
			
			aBmpBox[10] = ImageHW.GetBmp(R.drawable.g010_003);
			aBmpBox[11] = ImageHW.GetBmp(R.drawable.g010_004);
			aBmpBox[12] = ImageHW.GetBmp(R.drawable.g010_005);
			aBmpBox[13] = ImageHW.GetBmp(R.drawable.g010_006);
			aBmpBox[14] = ImageHW.GetBmp(R.drawable.g010_007);
			aBmpBox[15] = ImageHW.GetBmp(R.drawable.g010_008);
			aBmpBox[16] = ImageHW.GetBmp(R.drawable.g010_009);
			aBmpBox[17] = ImageHW.GetBmp(R.drawable.g010_010);
			

			aBmpBox[20] = ImageHW.GetBmp(R.drawable.g010_101);
			aBmpBox[21] = ImageHW.GetBmp(R.drawable.g010_102);
			aBmpBox[22] = ImageHW.GetBmp(R.drawable.g010_103);
			aBmpBox[23] = ImageHW.GetBmp(R.drawable.g010_104);
			aBmpBox[24] = ImageHW.GetBmp(R.drawable.g010_105);
			aBmpBox[25] = ImageHW.GetBmp(R.drawable.g010_106);
			aBmpBox[26] = ImageHW.GetBmp(R.drawable.g010_107);
			aBmpBox[27] = ImageHW.GetBmp(R.drawable.g010_108);
			
			aBmpBox[30] = ImageHW.GetBmp(R.drawable.g010_030);
			aBmpBox[31] = ImageHW.GetBmp(R.drawable.g010_031);
			aBmpBox[32] = ImageHW.GetBmp(R.drawable.g010_032);
			aBmpBox[33] = ImageHW.GetBmp(R.drawable.g010_033);

			
			aBmpBox[40] = ImageHW.GetBmp(R.drawable.g010_110);
		}

		Add(picBack);
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				// Created with no bitmap; UpdateData assigns the shape image later.
				aaPicBox[y][x] = new CUiPic(-1);
				picBack.Add(aaPicBox[y][x], space*x, space*y);
			}
		}
		
		for (int y = 0; y < MC; y++) {
			aEffMask[y] = new CUiEffect();
			picBack.Add(aEffMask[y]);
		}

		for (int y = 0; y < MY + 2; y++) {
			for (int x = 0; x < MX + 2; x++) {
				aaPicBack[y][x] = new CUiPic(-1);
				// The -1 offset puts frame row and column 0 one cell outside the grid, so the
				// border wraps cells 0 to c-1.
				picBack.Add(aaPicBack[y][x], (x-1)*space, (y-1)*space);
				aaPicBack[y][x].m_isActive = false;
			}
		}

		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				for (int i = 0; i < 4; i++) {
					aaaPicArrow[y][x][i]  = new CUiPic(-1);
					aaaPicArrow[y][x][i].m_bmpArea = aBmpBox[30 + i];
					// Markers are children of the frame cell behind box (x, y).
					aaPicBack[y + 1][x + 1].Add(aaaPicArrow[y][x][i]);
					aaaPicArrow[y][x][i].m_isActive = false;		
				}
				
			}
		}
		{
			aPicSelect[0] = new CUiPic(R.drawable.square_60_select);
			aPicSelect[1] = new CUiPic(R.drawable.square_60_select2);
			aPicSelect[2] = new CUiPic(R.drawable.square_red);
			aPicSelect[3] = new CUiPic(-1);
			for (int i = 0; i < 4; i++) {
				aPicSelect[i].m_isActive = false;
				picBack.Add(aPicSelect[i]);
			}
		}
		for (int i = 0; i < 2; i++) {
			aPtSelect[i] = new Point();
		}
	
		// 规则区
		uiRule.Add(picBackRule);
		// The rule fields are declared further down, but Java runs their initializers before this
		// constructor body, so picBackRule and the rule arrays already exist here.
		for (int y = 0; y < MCRule; y++) {
			for (int x = 0; x < MCRule; x++) {
				aaEffBoxRule[y][x] = new CUiEffect();
				picBackRule.Add(aaEffBoxRule[y][x], space*x, space*y);
				
			}
		}
		for (int y = 0; y < MCRule + 2; y++) {
			for (int x = 0; x < MCRule + 2; x++) {
				aaPicBackRule[y][x] = new CUiPic(-1);
				picBackRule.Add(aaPicBackRule[y][x], (x-1)*space, (y-1)*space);
			}
		}
		for (int y = 0; y < MCRule; y++) {
			for (int x = 0; x < MCRule; x++) {
				for (int i = 0; i < 4; i++) {
					aaaPicArrowRule[y][x][i]  = new CUiPic(-1);
					aaaPicArrowRule[y][x][i].m_bmpArea = aBmpBox[30 + i];
					aaPicBackRule[y + 1][x + 1].Add(aaaPicArrowRule[y][x][i]);
				}
				
			}
		}
		for (int i = 0; i < 2; i++) {
			aEffMoveR[i] = new CUiEffect();
			picBackRule.Add(aEffMoveR[i]);
		}
	
	}

	@Override
	void CreateGameData() {
		super.CreateGameData();

		int lv = CGV.levelSelect;
		// Seed built from mode and level. For example, mode 2 at level 15 gives 20000015, so each
		// mode and level pair gets its own seed.
		cData.SetRandSeed(CGV.modeSelect * 10000000 + lv);

		if (CGV.modeSelect < 4) {
			int i = CGV.modeSelect + 4;
		}

		// Board side by mode. Mode 0 is 3 below level 5 and 4 after; mode 1 is 5; mode 2 is 6;
		// mode 3 is 7 below level 300 and 8 after; any other mode is 8.
		int c;
		switch (CGV.modeSelect) {
		case 0:
			if (lv < 5) {
				c = 3;
			} else {
				c = 4;
			}
			break;
		case 1:
			c = 5;
			break;
		case 2:
			c = 6;
			break;
		case 3:
			if (lv < 300) {
				c = 7;
			} else {
				c = 8;
			}
			break;
		default:
			c = 8;
			break;
		}

		for (int i = 0; i < 4; i++) {
			aPicSelect[i].m_isShow = false;
		}
		for (int i = 0; i < MC; i++) {
			aEffMask[i].m_isShow = false;
		}
		cData.GetData(c);
		Point pt0 = new Point();
		// Centers the board. For c = 5 the origin is ((8-5)*60/2, 150+90) = (90, 240).
		SetChildPos(picBack, (MX - c) * space / 2, 150 + (MY - c) * space / 2);//只是设置picBack
		picBack.fScaledX = c;
		picBack.fScaledY = c;

		for (int y = 0; y < MY + 2; y++) {
			for (int x = 0; x < MX + 2; x++) {

				// Frame cells beyond the current size plus its border are hidden.
				aaPicBack[y][x].m_isShow = 
					x < cData.W + 2 && y < cData.H + 2;

				if (y < MY && x < MX) {
					for (int i = 0; i < 4; i++) {
						aaaPicArrow[y][x][i] .m_isShow = false;
					}
					// Copies the scrambled start, including the -2 filler outside the board.
					aaData[y][x] = cData.aaData[y][x];

					// Only cells inside the board are enabled. Fixed cells (10 and up) get the
					// background in slot 2, movable cells the one in slot 1.
					if (x < cData.W && y < cData.H) {
						aaPicBox[y][x].SetEnable(true);
						if (aaData[y][x]  >= 10) {
							aaPicBack[y + 1][x + 1].m_bmpArea = aBmpBox[2];
						} else {
							aaPicBack[y + 1][x + 1].m_bmpArea = aBmpBox[1];
						}
					} else {
						aaPicBox[y][x].SetEnable(false);
					}
				}

			}
		}
		// Border strips and the four corners wrap the c by c board; index 1+c is the far edge.
		for (int y = 0; y < cData.H; y++) {
			aaPicBack[y + 1][0].m_bmpArea = aBmpBox[13];
			aaPicBack[y + 1][1 + c].m_bmpArea = aBmpBox[11];
		}
		for (int x = 0; x < cData.W; x++) {
			aaPicBack[0][1 + x].m_bmpArea = aBmpBox[12];
			aaPicBack[1 + c][1 + x].m_bmpArea = aBmpBox[10];
		}
		aaPicBack[0][0].m_bmpArea = aBmpBox[16];
		aaPicBack[1 + c][0].m_bmpArea = aBmpBox[17];
		aaPicBack[0][1 + c].m_bmpArea = aBmpBox[15];
		aaPicBack[1 + c][1 + c].m_bmpArea = aBmpBox[14];
		// Draws shapes and markers for the starting board before any input.
		UpdateData();
		// Each help button allows half the side, rounded up. For example, C = 5 gives 3, and C = 6
		// also gives 3.
		btnHelp.SetMaxHelp((cData.C % 2 == 0) ? (cData.C / 2) : (cData.C / 2) + 1, 0);
		btnHelp2.SetMaxHelp((cData.C % 2 == 0) ? (cData.C / 2) : (cData.C / 2) + 1, 0);
		// Clears any leftover pick so the next touch starts a new drag, and turns both help flags
		// off.
		aPtSelect[0].set(-1, -1);
		aPicSelect[3].m_alpha = 128;
		flagShowHelp = -1;
		flagShowHelp2 = -1;


	}
	/**
	 * Refreshes shape bitmaps and markers from aaData. It returns true only when no visible cell
	 * shares its shape (value%10) with another cell in its row or column. Each direction loop
	 * stops at its first match, so a marker shows whether any repeat lies that way, not how many.
	 * Hidden cells (-1) get no bitmap and are not checked, and since -1%10 is -1 they never match
	 * a shape. Example: shape 3 at x 2, y 1 and at x 2, y 4 shows marker 2 on the upper cell and
	 * marker 0 on the lower one.
	 */
	public boolean UpdateData() {
		boolean isAllEnd = true;
		for (int y = 0; y < cData.H; y++) {
			for (int x = 0; x < cData.W; x++) {
				
				for (int i = 0; i < 4; i++) {
					aaaPicArrow[y][x][i] .m_isShow = false;
				}
				if (aaData[y][x]  >= 0) {
					aaPicBox[y][x].m_bmpArea = aBmpBox[20+ aaData[y][x]%10];
					int i;
					for (i = 0; i < y; i++) {
						if (aaData[y][x]%10 == aaData[i][x]%10) {
							isAllEnd = false;
							aaaPicArrow[y][x][0].m_isShow = true;
							break;
						}
					}
					for (i = 0; i < x; i++) {
						if (aaData[y][x]%10 == aaData[y][i]%10) {
							isAllEnd = false;
							aaaPicArrow[y][x][1].m_isShow = true;
							break;
						}
					}
					for (i = y + 1; i < cData.H; i++) {
						if (aaData[y][x]%10 == aaData[i][x]%10) {
							isAllEnd = false;
							aaaPicArrow[y][x][2].m_isShow = true;
							break;
						}
					}
					for (i = x + 1; i < cData.W; i++) {
						if (aaData[y][x]%10 == aaData[y][i]%10) {
							isAllEnd = false;
							aaaPicArrow[y][x][3].m_isShow = true;
							break;
						}
					}
					
				} else {
					aaPicBox[y][x].m_bmpArea = null;
				}

			}
		}
		return isAllEnd;
	}

	/**
	 * Applies a pending state change once. The new state gets a timer length of 100, or 10000000
	 * for state 100, and state 10000 passes 9999 to CGameMain.m_flagNext. The state timer restarts
	 * from 0 on each change.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			m_timeFlag = 100;
			switch (m_flagMain) {
			case 100:
				m_timeFlag = 10000000;
				break;
			case 10000:
				CGameMain.m_flagNext = 9999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	
	}

	

	/**
	 * Moves from state 1 to state 100 once the state timer reaches its set length. Timer runs
	 * before UpdateFlag in OnPaint, so the change is applied in the same frame.
	 */
	public void Timer() {
		if (m_flagMain == m_flagNext) {
			int c = m_ctimeFlag.Get();
			
			if (c == m_timeFlag) {
				switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				}
			}
		}

	}


	/**
	 * At level 0 (m_nowHelp 0) it restarts the 333 timer and swaps every movable cell with a
	 * random movable cell of another shape. OnPaint calls it again each time the timer ends, so
	 * the board keeps shuffling. At a higher level it shows the fixed cells, fills rows above
	 * m_nowHelp from the solution in aaData0, and hides the rest as -1. For example, level 2 on a
	 * 5 by 5 board shows rows 0 and 1 solved.
	 */
	public void SetHelp() {
		
		if (btnHelp.m_nowHelp == 0) {
			ctHelp.Set(0, 333);
			for (int y = 0; y < cData.H; y++) {		
				for (int x = 0; x < cData.W; x++) {
					if (aaData[y][x]< 10) {
						int i = CGV.RandMath(cData.W);
						int j = CGV.RandMath(cData.H);			
						if (aaData[j][i] != aaData[y][x] && aaData[j][i] < 10) {
							int n = aaData[j][i];
							aaData[j][i] = aaData[y][x];
							aaData[y][x] = n;
						} else {
							// x-- repeats the same cell until a swap lands.
							x--;
						}
					}
					
				}	
			}
		} else {
			for (int y = 0; y < cData.H; y++) {
				for (int x = 0; x < cData.W; x++) {
					
					if (cData.aaData0[y][x] >= 10) {
						aaData[y][x] = cData.aaData0[y][x];
					} else {
						if (y < btnHelp.m_nowHelp) {
							aaData[y][x] = cData.aaData0[y][x];
						} else {
							aaData[y][x] = -1;
						}
					}
					
				}	

				
			}
		}


		UpdateData();
	}

	/**
	 * Starts from the solution and leaves the rows above flagShowHelp2 solved. Each movable cell
	 * in the remaining rows swaps with a random movable cell from those rows; unlike SetHelp, a
	 * miss is not retried. For example, flagShowHelp2 = 2 on 5 rows draws partner rows from
	 * RandMath(3)+2. Every call restarts the 333 timer, so OnPaint reshuffles the lower rows each
	 * time it ends.
	 */
	public void SetHelp2() {
		{
			ctHelp.Set(0, 333);

			CGV.CopyIntArray2(aaData, cData.aaData0, cData.H, cData.W);

			for (int y = flagShowHelp2; y < cData.H; y++) {		
				for (int x = 0; x < cData.W; x++) {
					if (aaData[y][x]< 10) {
						int i = CGV.RandMath(cData.W);
						int j = CGV.RandMath(cData.H - flagShowHelp2) + flagShowHelp2;			
						if (aaData[y][x] != aaData[j][i] && aaData[j][i] < 10) {
							int n = aaData[y][x];
							aaData[y][x] = aaData[j][i];
							aaData[j][i] = n;
						}
					}
					
				}	
			}
		}
		UpdateData();
	}

	@Override
	public void OnPaint(Point pt) {
		
		Timer();
		UpdateFlag();
		
		{//update PicSelect[3]
			// While a cell is picked, the drag image keeps the pointer offset recorded at the
			// pick.
			if (aPtSelect[0].x >= 0) {
				aPicSelect[3].m_ptPos.set(
						CGV.msgPt.x - ptSelectDiv.x, 
						CGV.msgPt.y - ptSelectDiv.y);
			}
			
		}
		{
			// Help was closed from the button: restore the board saved when help opened, then
			// redraw.
			if (flagShowHelp >= 0 && !btnHelp.isShowHelp) {
				flagShowHelp = -1;
				CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
				UpdateData();
			} else if (flagShowHelp == 0) {		
				if (ctHelp.Get() == ctHelp.GetSetTime() ) {
					SetHelp();
				}		
			}
		}
		
		{
			// The second help is re-run on the timer at every level while it is shown.
			if (flagShowHelp2 >= 0 && !btnHelp2.isShowHelp) {
				flagShowHelp2 = -1;
				CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
				UpdateData();
			} else if (flagShowHelp2 >= 0) {		
				if (ctHelp.Get() == ctHelp.GetSetTime() ) {
					SetHelp2();
				}		
			}
		}
		
		// Base painting runs after this frame's board data is updated.
		super.OnPaint(pt);
	}


	@Override
	public void OnMessage(Point pt, int message, int m1, int m2) {

		// No input is handled until the state is above 0.
		if(m_flagMain<=0) {
			return;
		}
		super.OnMessage(pt, message, m1, m2);
		
		{//help

			// Opening a help saves the board in aaData2 and clears highlights. The flag takes the
			// button's current level, so the same help is not started twice.
			if (flagShowHelp2 == -1 && btnHelp2.isShowHelp) {
				for (int i = 0; i < MC; i++) {
					aEffMask[i].m_isShow = false;
				}
				
				flagShowHelp2 = btnHelp2.m_nowHelp;
				CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
				SetHelp2();
			}
			
			
			if (flagShowHelp == -1 && btnHelp.isShowHelp) {
				for (int i = 0; i < MC; i++) {
					aEffMask[i].m_isShow = false;
				}
				
				flagShowHelp = btnHelp.m_nowHelp;
				CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
				SetHelp();
			}
			
			// Board input is accepted only in states 100 and 200, and never while either help is
			// shown.
			if (m_flagMain !=100 && m_flagMain != 200) {
				return;
			}
			if (flagShowHelp != -1 || flagShowHelp2 != -1) {
				return;
			}
		}
		
		{			
			// Hit test against each cell's 60 by 60 area in screen space (picBack origin plus cell
			// offset). After the first hit, y = 100 ends both loops.
			for (int y = 0; y < cData.H; y++) {
				
				for (int x = 0; x < cData.W; x++) {
					if (!CGV.IsInRect2(pt.x,pt.y, 
							picBack.m_ptPos.x + aaPicBox[y][x].m_ptPos.x, 
							picBack.m_ptPos.y + aaPicBox[y][x].m_ptPos.y, 
							space, space)) {
						continue;
					}
					// Messages 1 and 2 pick a cell or change the target; message -1, handled
					// below, commits.
					if (message == 2 || message == 1) {
						if (aaData[y][x] < 10) {
							aPicSelect[2].m_isShow = false;
							for (int i = 0; i < MC; i++) {
								aEffMask[i].m_isShow = false;
							}
							// First touch on a movable cell: snapshot the board, remember the cell
							// and the pointer's offset from it, frame the cell and show its shape
							// under the pointer.
							if (aPtSelect[0].x < 0) {
								CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
								aPtSelect[0].set(x, y);
								aPtSelect[1].set(-1, -1);
								
								ptSelectDiv.set(CGV.msgPt.x - aaPicBox[y][x].m_ptPos.x,
										CGV.msgPt.y - aaPicBox[y][x].m_ptPos.y);
								aPicSelect[0].m_isShow = true;
								aPicSelect[0].m_ptPos.set(aaPicBox[y][x].m_ptPos.x - 5, aaPicBox[y][x].m_ptPos.y - 5);
								aPicSelect[3].m_isShow = true;
								// The value is below 10 here, so it indexes the shape slot
								// directly.
								aPicSelect[3].m_bmpArea = aBmpBox[20 +  aaData[y][x]];
								aPicSelect[3].m_ptPos.set(
										CGV.msgPt.x - ptSelectDiv.x, 
										CGV.msgPt.y - ptSelectDiv.y);
								
							} else {
								// Back on the picked cell: drop the target and restore the
								// snapshot, undoing the preview.
								if (aPtSelect[0].x == x && aPtSelect[0].y == y) {
									CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
									aPtSelect[1].set(-1, -1);
									aPicSelect[1].m_isShow = false;
									
									UpdateData();
								} else {
									// New target: rebuild the preview from the snapshot with the
									// two values exchanged, so aaData never holds more than one
									// swap.
									if (aPtSelect[1].x != x || aPtSelect[1].y != y) {
										aPtSelect[1].set(x, y);
										aPicSelect[1].m_isShow = true;
										aPicSelect[1].m_ptPos.set(aaPicBox[y][x].m_ptPos.x - 5, aaPicBox[y][x].m_ptPos.y - 5);
										CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
										aaData[aPtSelect[1].y][aPtSelect[1].x] = aaData2[aPtSelect[0].y][aPtSelect[0].x];
										aaData[aPtSelect[0].y][aPtSelect[0].x] = aaData2[aPtSelect[1].y][aPtSelect[1].x];
										

										UpdateData();
									}
								}
							}
							
							{
							
								// Highlights every cell showing the picked shape in the preview,
								// fixed copies included, with n taken from the snapshot. With c
								// cells of each shape, nn stays within MC.
								int n = aaData2[aPtSelect[0].y][aPtSelect[0].x];
								int nn = 0;
								for (int i = 0; i < cData.H; i++) {
									for (int j = 0; j < cData.W; j++) {
										if (aaData[i][j] % 10 == n) {
											aEffMask[nn++].SetMove1(1, 0, 100, aBmpBox[40], 
													aaPicBox[i][j].m_ptPos.x,
													aaPicBox[i][j].m_ptPos.y,
													aaPicBox[i][j].m_ptPos.x,
													aaPicBox[i][j].m_ptPos.y);
										}
									}
								}
								
							}
							
						} else {
							// A fixed cell cannot be picked. It gets the red frame, and when no
							// drag is in progress all cells of its shape are highlighted.
							aPicSelect[2].m_isShow = true;
							aPicSelect[2].m_ptPos.set(aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y);
							if (aPtSelect[0].x < 0) {
								int n = aaData[y][x] % 10;
								int nn = 0;
								for (int i = 0; i < cData.H; i++) {
									for (int j = 0; j < cData.W; j++) {
										if (aaData[i][j] % 10 == n) {
											aEffMask[nn++].SetMove1(1, 0, 100, aBmpBox[40], 
													aaPicBox[i][j].m_ptPos.x,
													aaPicBox[i][j].m_ptPos.y,
													aaPicBox[i][j].m_ptPos.x,
													aaPicBox[i][j].m_ptPos.y);
										}
									}
								}
							}
							
						}
					}
					y = 100;
					break;
				}	
			}
			
			// Message -1 ends the gesture. It hides all selection visuals and applies the target
			// swap from the snapshot; a board with no repeats then sets state 10000. Without a
			// target, the board stays at the last preview, which equals the snapshot.
			if (message == -1) {
				for (int i = 0; i < 4; i++) {
					aPicSelect[i].m_isShow = false;
				}
				for (int i = 0; i < MC; i++) {
					aEffMask[i].m_isShow = false;
				}
				
				if (aPtSelect[0].x >= 0) {						
					if (aPtSelect[1].x >= 0) {					
						CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
						aaData[aPtSelect[1].y][aPtSelect[1].x] = aaData2[aPtSelect[0].y][aPtSelect[0].x];
						aaData[aPtSelect[0].y][aPtSelect[0].x] = aaData2[aPtSelect[1].y][aPtSelect[1].x];
						
						if (UpdateData()) {
							m_flagNext = 10000;
						}
					}
				}
				
				// Clears the pick so the next touch starts fresh.
				aPtSelect[0].x = -1;
			}
		}
		

	}



	//rule
	int[][] aaPaintRuleData = new int[20][4];
	/**
	 * Number of swaps in the demo plan. Each step is stored in aaPaintRuleData as x1, y1, x2, y2.
	 */
	int cntPaintRule;

	int MCRule = 5;
	CUiPic picBackRule = new CUiPic(R.drawable.g010_000);
	CUiPic[][] aaPicBackRule = new CUiPic[MCRule + 2][MCRule + 2];
	CGameData010 cDataRule = new CGameData010();
	CUiEffect[][] aaEffBoxRule = new CUiEffect[MCRule][MCRule];
	CUiPic[][][] aaaPicArrowRule = new CUiPic[MCRule][MCRule][4];
	/**
	 * Two moving effects that carry the exchanged shapes past each other.
	 */
	CUiEffect[] aEffMoveR = new CUiEffect[2];
	/**
	 * The demo board as currently shown; PaintRule swaps values in it step by step.
	 */
	int[][] aaDataRule = new int[MCRule][MCRule];

	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		// A constant seed, unlike the game's mode and level seed.
		cDataRule.SetRandSeed(12334143);			
		
		cDataRule.GetData(MCRule);

		// (8-5)*60/2 = 90 centers the 5 wide board; the top is at 80.
		uiRule.SetChildPos(picBackRule, (MX - MCRule) * space / 2, 20 + 60);//只是设置picBack
		picBackRule.fScaledX = MCRule;
		picBackRule.fScaledY = MCRule;
		aEffMoveR[0].m_isShow = false;
		aEffMoveR[1].m_isShow = false;
		for (int y = 0; y < MCRule + 2; y++) {
			for (int x = 0; x < MCRule + 2; x++) {

				aaPicBackRule[y][x].m_isShow = 
					x < cDataRule.W + 2 && y < cDataRule.H + 2;

				if (y < MCRule && x < MCRule) {
					for (int i = 0; i < 4; i++) {
						aaaPicArrowRule[y][x][i] .m_isShow = false;
					}
					aaDataRule[y][x] = cDataRule.aaData[y][x];
					
					if (aaDataRule[y][x] >= 10) {
						aaPicBackRule[y + 1][x + 1].m_bmpArea = aBmpBox[2];
					} else {
						aaPicBackRule[y + 1][x + 1].m_bmpArea = aBmpBox[1];
					}

				}

			}
		}
		for (int y = 0; y < cDataRule.H; y++) {
			aaPicBackRule[y + 1][0].m_bmpArea = aBmpBox[13];
			aaPicBackRule[y + 1][1 + MCRule].m_bmpArea = aBmpBox[11];
		}
		for (int x = 0; x < cDataRule.W; x++) {
			aaPicBackRule[0][1 + x].m_bmpArea = aBmpBox[12];
			aaPicBackRule[1 + MCRule][1 + x].m_bmpArea = aBmpBox[10];
		}
		aaPicBackRule[0][0].m_bmpArea = aBmpBox[16];
		aaPicBackRule[1 + MCRule][0].m_bmpArea = aBmpBox[17];
		aaPicBackRule[0][1 + MCRule].m_bmpArea = aBmpBox[15];
		aaPicBackRule[1 + MCRule][1 + MCRule].m_bmpArea = aBmpBox[14];
		// Plans the demo solution. Scanning row by row, each wrong cell is swapped with the first
		// later movable cell that holds the value the solution wants there. Earlier cells are
		// already correct and the swaps keep every shape's count, so a match always exists further
		// on. With C = 5 there are 5 to 9 fixed cells, so at most 20 are movable and the plan
		// needs at most 19 steps, within the 20 rows of aaPaintRuleData.
		if (true) {//show count
			cntPaintRule = 0;
			for (int i = 0; i < MCRule; i++) {
				for (int j = 0; j < MCRule; j++) {
					if (cDataRule.aaData0[i][j] != aaDataRule[i][j]) {
						//找下一步换换的盒子

						for (int y = i;y < MCRule; y++) {
							for (int x = (y == i)? (j + 1) : 0; x < MCRule; x++) {
								if (aaDataRule[y][x] >= 10) {
									continue;
								}
								if (cDataRule.aaData0[i][j] != aaDataRule[y][x]) {
									continue;
								}
								aaPaintRuleData[cntPaintRule][0] = j;
								aaPaintRuleData[cntPaintRule][1] = i;
								aaPaintRuleData[cntPaintRule][2] = x;
								aaPaintRuleData[cntPaintRule][3] = y;
								cntPaintRule++;
								int n = aaDataRule[i][j];
								aaDataRule[i][j] = aaDataRule[y][x];
								aaDataRule[y][x] = n;		

								y = 100;
								break;
							}	
						}
						

					}
					
				}
			}
			
			// Undoes the planning swaps so the demo starts from the scrambled puzzle.
			CGV.CopyIntArray2(aaDataRule, cDataRule.aaData, MCRule, MCRule);
		}
		UpdateDataRule();
		// -1 means no step has run yet; the first step runs after 2000.
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}

	/**
	 * Runs the demo as a state machine in flagPaintRule, advancing each time ctimePaintRule
	 * reaches its set time. Values -1 to cntPaintRule-1 give the last finished step, and 1000 is
	 * added while a swap animation runs. 100, 200 and 250 are closing phases, after which the loop
	 * returns to -1. Step numbers stay below 20, so they never reach the phase values.
	 */
	@Override
	void PaintRule(Point pt) {
		uiRule.OnPaintPre();

		Point ptShow = new Point();
		ptShow.x = pt.x + m_ptPos.x;
		// Drawn 60 above the given point, offset by this view's position.
		ptShow.y = pt.y + m_ptPos.y - 60;
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {

			// Swap animation done: redraw the demo board, which already holds the swap, and pause
			// 500.
			if (flagPaintRule >= 1000) {
				UpdateDataRule();
				flagPaintRule = flagPaintRule % 1000;	
				ctimePaintRule.Set(0, 500);
				
			} else if (flagPaintRule < cntPaintRule - 1) {//换位置	
				for (int y = 0; y < cDataRule.H; y++) {
					for (int x = 0; x < cDataRule.W; x++) {
						for (int i = 0; i < 4; i++) {
							aaaPicArrowRule[y][x][i] .m_isShow = false;
						}
					}
				}
				flagPaintRule++;
				int i = flagPaintRule;
				int x1 = aaPaintRuleData[i][0];
				int y1 = aaPaintRuleData[i][1];
				
				int x2 = aaPaintRuleData[i][2];
				int y2 = aaPaintRuleData[i][3];
				// Duration scales with pixel distance. Swapping (0,0) with (3,4) gives
				// sqrt(9*3600+16*3600) = 300, so 1500.
				int c = (int) Math.pow((x1 - x2) * (x1 - x2) * space * space 
						+ (y1 - y2) * (y1 - y2) * space * space , 0.5);
				
				// The static boxes are hidden while the two moving copies cross.
				aaEffBoxRule[y1][x1].m_isShow = false;
				aaEffBoxRule[y2][x2].m_isShow = false;
				aEffMoveR[0].SetMove1(0, 0, 5 * c, aBmpBox[20+ aaDataRule[y1][x1]%10], 
						aaEffBoxRule[y1][x1].m_ptPos.x,
						aaEffBoxRule[y1][x1].m_ptPos.y, 
						aaEffBoxRule[y2][x2].m_ptPos.x,
						aaEffBoxRule[y2][x2].m_ptPos.y);
				aEffMoveR[1].SetMove1(0, 0, 5 * c, aBmpBox[20+ aaDataRule[y2][x2]%10], 
						aaEffBoxRule[y2][x2].m_ptPos.x,
						aaEffBoxRule[y2][x2].m_ptPos.y, 
						aaEffBoxRule[y1][x1].m_ptPos.x,
						aaEffBoxRule[y1][x1].m_ptPos.y);
				
				// The data swap happens now, but the board is redrawn only when the animation
				// ends.
				int n = aaDataRule[y1][x1];
				
				aaDataRule[y1][x1] = aaDataRule[y2][x2];
				aaDataRule[y2][x2] = n;		

				ctimePaintRule.Set(0, 5 * c);
				
				flagPaintRule += 1000;
			} else {
				// After the last step it waits 1500. At 200 it plays an effect on each cell that
				// differs from the starting puzzle. At 250 it puts those cells back to their start
				// values, with the two alpha-like parameters exchanged. At 300 it redraws and
				// restarts the loop after 1000.
				if (flagPaintRule < 100) {
					flagPaintRule = 100;
					ctimePaintRule.Set(0, 1500);
				} else if (flagPaintRule < 200) {
					flagPaintRule = 200;
					
					for (int y = 0; y < cDataRule.H; y++) {
						for (int x = 0; x < cDataRule.W; x++) {
							for (int i = 0; i < 4; i++) {
								aaaPicArrowRule[y][x][i] .m_isShow = false;
							}
							if (cDataRule.aaData[y][x] != aaDataRule[y][x]) {
								aaEffBoxRule[y][x].SetMove2(0, 0, 500, aBmpBox[20+ aaDataRule[y][x]%10], 
										0, 0, 0, 0, 
										255, 0, 0, 0,
										1, 1, 1, 1);
								
							}
						}
					}

					ctimePaintRule.Set(0, 500);
					
				} else if (flagPaintRule < 250) {
					flagPaintRule = 250;
					for (int y = 0; y < cDataRule.H; y++) {
						for (int x = 0; x < cDataRule.W; x++) {
							if (cDataRule.aaData[y][x] != aaDataRule[y][x]) {
								aaDataRule[y][x] = cDataRule.aaData[y][x];
								aaEffBoxRule[y][x].SetMove2(0, 0, 500, aBmpBox[20+ aaDataRule[y][x]%10], 
										0, 0, 0, 0, 
										0, 255, 0, 0,
										1, 1, 1, 1);
							}
						}
					}
					
					
					ctimePaintRule.Set(0, 500);
				} else if (flagPaintRule < 300) {
					UpdateDataRule();
					flagPaintRule = -1;
					ctimePaintRule.Set(0, 1000);
				}
				
			}
			
		}
		uiRule.OnPaint(ptShow);
	}

	/**
	 * Same marker rules as UpdateData, applied to the demo board. Every cell is treated as visible
	 * and nothing is returned, and each box effect is reset to its current shape bitmap.
	 */
	void UpdateDataRule() {
		for (int y = 0; y < cDataRule.H; y++) {
			for (int x = 0; x < cDataRule.W; x++) {

				for (int i = 0; i < 4; i++) {
					aaaPicArrowRule[y][x][i] .m_isShow = false;
				}
				aaEffBoxRule[y][x].SetMove1(1, 0, 100, aBmpBox[20+ aaDataRule[y][x]%10], 
						0, 0, 0, 0);
				int i;
				for (i = 0; i < y; i++) {
					if (aaDataRule[y][x]%10 == aaDataRule[i][x]%10) {
						aaaPicArrowRule[y][x][0].m_isShow = true;
						break;
					}
				}
				for (i = 0; i < x; i++) {
					if (aaDataRule[y][x]%10 == aaDataRule[y][i]%10) {
						aaaPicArrowRule[y][x][1].m_isShow = true;
						break;
					}
				}
				for (i = y + 1; i < cDataRule.H; i++) {
					if (aaDataRule[y][x]%10 == aaDataRule[i][x]%10) {
						aaaPicArrowRule[y][x][2].m_isShow = true;
						break;
					}
				}
				for (i = x + 1; i < cDataRule.W; i++) {
					if (aaDataRule[y][x]%10 == aaDataRule[y][i]%10) {
						aaaPicArrowRule[y][x][3].m_isShow = true;
						break;
					}
				}
			}
		}
	}
	


	/**
	 * Generates one puzzle. aaData0 ends as the solution with fixed cells marked by +10, and
	 * aaData as the scrambled start; cells outside the W by H area hold -2. All randomness comes
	 * from this object's Rand, so the seed set before GetData decides the puzzle.
	 */
	class CGameData010 extends RandHW {

		int W, H;
		int C;
		int[][] aaData;
		int[][] aaData0;
		int[] aColor;
		int flagTooSlow;

		CGameData010() {
			aaData = new int[MY][MX];
			aaData0 = new int[MY][MX];
			aColor = new int[MC];
		}

		public void GetData(int c) {
			int cnt = 0;
			// C is clamped to MC so the board fits the arrays.
			C = (c >= MC) ? MC : c;
			W = C;
			H = C;

			// Repeats _GetData until it reports success; flagTooSlow holds the attempt count
			// divided by 10.
			do {
				cnt++;
				flagTooSlow = cnt / 10;
			} while (!_GetData());
			
		}

		public boolean _GetData() {
			int i, j;
			for (int y = 0; y < MY; y++) {
				for (int x = 0; x < MX; x++) {
					if (y < H && x < W) {
						// (x+y)%W gives each value once per row and column. For W = 3 the rows are
						// 0 1 2, 1 2 0, 2 0 1.
						aaData[y][x] = (x + y) % W;
					} else {
						aaData[y][x] = -2;	
					}	
				}
				
			}
			CGV.CopyIntArray2(aaData0, aaData, H, W);
			

			// Swapping whole rows, then whole columns, keeps that property. Each row or column
			// swaps with a different random one, and the y-- or x-- retries when Rand picks
			// itself. aaData0 is resynced after each swap because it is the copy read from.
			for (int y = 0; y < H; y++) {
				i = Rand(H);
				if (i != y) {
					for (int x = 0; x < W; x++) {
						aaData[y][x] = aaData0[i][x];
						aaData[i][x] = aaData0[y][x];					
					}
					CGV.CopyIntArray2(aaData0, aaData, H, W);
				} else {
					y--;
				}
			}
			for (int x = 0; x < W; x++) {
				i = Rand(W);
				if (i != x) {
					for (int y = 0; y < H; y++) {
						aaData[y][x] = aaData0[y][i];
						aaData[y][i] = aaData0[y][x];					
					}
					CGV.CopyIntArray2(aaData0, aaData, H, W);
				} else {
					x--;
				}
			}

			// Each value v becomes aColor[v]; CGV sets and shuffles aColor using this generator.
			CGV.SetArray(aColor, MC, 0);
			CGV.RandArray(aColor, MC, this);
			for (int y = 0; y < H; y++) {
				for (int x = 0; x < W; x++) {
					aaData[y][x] = aColor[aaData[y][x]];
				}
			}
			// Marks Rand(C)+C distinct cells as fixed by adding 10. Only unmarked picks count, so
			// repeat picks are drawn again; for C = 5 that gives 5 to 9 fixed cells.
			i = 0;
			j = Rand(C) + C;
			while (i < j) {
				int x ,y;
				x = Rand(W);
				y = Rand(H);
				if (aaData[y][x] < 10) {
					i++;
					aaData[y][x] = aaData[y][x]%10 + 10;//标记这是预设值
				}
			}
			// The solution, with fixed marks, is saved before scrambling.
			CGV.CopyIntArray2(aaData0, aaData, H, W);
			// Each movable cell swaps with a random movable cell of another shape, retrying the
			// same cell (x--) until one is found. Swaps keep each shape's count, which the
			// highlight and demo code depend on.
			for (int y = 0; y < H; y++) {		
				for (int x = 0; x < W; x++) {
					if (aaData[y][x]< 10) {
						int m = Rand(W);
						int n = Rand(H);			
						if (aaData[y][x] != aaData[n][m] && aaData[n][m] < 10) {
							i = aaData[y][x];
							aaData[y][x] = aaData[n][m];
							aaData[n][m] = i;
						} else {
							x--;
						}
					}
					
				}	
			}	
			return true;
		}
	}

}
