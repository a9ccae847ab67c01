/*
 * Runs a path-joining puzzle on a grid of up to 8 by 11 cells with up to 7 colors, plus a looping
 * demonstration for the rules screen. CGameData028 builds a seeded solution of paths that never
 * touch themselves sideways, with the two ends of each path marked by adding 10. CreateGameData
 * copies only those ends into aaData, and the player recolors solution cells through OnMessage
 * until CheckLineState finds every pair of ends joined. UpdateData turns aaData into bitmaps and
 * must run after every change to it. OnPaint drives the help display, then Timer and UpdateFlag
 * move the state flag through 1, 100, 10000 and 10001.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0001 extends CGameMainBase {
	
	/**
	 * Number of filled rows in aaPaintRuleData, one per cell of the rule puzzle's lines, counted
	 * by CreateRuleData.
	 */
	int cntPaintRule;

	/**
	 * By how the code uses it: 0 is the tile for an empty solution cell, 1 to 7 are color tiles
	 * chosen through aColor, 8 and 9 are end overlays for an unjoined and a joined line, and 10 is
	 * the focus image.
	 */
	Bitmap[] aBmpMain = new Bitmap[11];

	/**
	 * Capacity of the main board; every size picked in CreateGameData is clamped to these by
	 * GetData.
	 */
	int MX = 8, MY = 11, MC = 7;
	CGameData028 m_cData = new CGameData028(MX, MY, MC);

	/**
	 * Pitch between cell origins; OnMessage hit-tests each cell with a 60 by 60 box, which matches
	 * this value.
	 */
	int space = 60;

	/**
	 * Per cell, index 0 is the tile added to this view and index 1 an overlay added as its child
	 * at offset 0,0, so it moves with the tile.
	 */
	CUiPic		aaaPicMain[][][];
	/**
	 * Mark the two ends of the selected line; hidden whenever the selection or the board is reset.
	 */
	CUiEffect	aEffFocus[];

	/**
	 * Shuffled permutation of 0 to 6; line k is drawn with aBmpMain[aColor[k] + 1].
	 */
	int aColor[];

	/**
	 * Player board: -1 empty, 0 to 6 a painted line index, 10 plus k an end of line k copied from
	 * the solution.
	 */
	int aaData[][];
	/**
	 * Holds aaData while help overwrites it; SetHelp restores it when help is turned off.
	 */
	int aaSave[][];
	boolean	aIsLineOk[],aIsLineOkSave[];

	int m_timePlayPre = -1;
	
	/**
	 * Direction codes shared with the generator: 0 up, 1 left, 2 down, 3 right.
	 */
	int dirOrder[] = {0,1,2,3};
	/**
	 * Restarted with 250 by each SetHelp0; OnPaint calls SetHelp0 again when it runs out, so
	 * level-0 help redraws a new random path each period.
	 */
	CTimeHW ctimeHelp = new CTimeHW();
	/**
	 * Help state last applied to the board; a mismatch with btnHelp.isShowHelp makes OnPaint or
	 * OnMessage call SetHelp.
	 */
	boolean m_isShowHelp = false;


	/**
	 * Builds every tile and effect once at full capacity; CreateGameData only moves tiles and
	 * swaps bitmaps, so later puzzles need no new objects.
	 */
	public CGameMain0001() {
		super(R.drawable.back001,btnHelp,btnRe,1);

		aaaPicMain = new CUiPic[MY][MX][2];
		aEffFocus = new CUiEffect[2];
		aColor = new int[7];

		aaData = new int[MY][MX];
		aaSave = new int[MY][MX];

		aIsLineOk = new boolean[MC];
		aIsLineOkSave = new boolean[MC];
		
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g001_175);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g001_001);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g001_002);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g001_003);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g001_004);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g001_005);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g001_006);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g001_007);

		aBmpMain[8] = ImageHW.GetBmp(R.drawable.g001_111);
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.g001_112);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g001_113);


		int i,j;
		for(j = 0; j < MY; j++) {
			for(i = 0; i < MX; i++) {
				aaaPicMain[j][i][0] = new CUiPic(R.drawable.g001_175);
				// Provisional position; CreateGameData moves each used tile so the used area is
				// centered.
				Add(aaaPicMain[j][i][0],space*i,space*j + 65);

				aaaPicMain[j][i][1] = new CUiPic(R.drawable.g001_111);
				aaaPicMain[j][i][0].Add(aaaPicMain[j][i][1],0,0);
			}
		}
		for(i = 0; i < 2; i++) {
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i],0,0);
			aEffFocus[i].SetFlash(1,0,800000000,aBmpMain[10],400000,-5,-5,-5,-5,191,64,0,0,1.0f,1.0f,1.0f,1.0f);
		}
		
		MXRule = 6;
		MYRule = 6;
		MCRule = 4;
		// The rule demo always uses a 6 by 6 board with 4 lines, drawn with the fixed colors 1 to
		// 4 instead of a shuffle.
		m_cDataRule = new CGameData028(MXRule,MYRule,MCRule);

		aaaPicMainRule = new CUiPic[MYRule][MXRule][2];
		aEffFocusRule = new CUiEffect[4];
		aColorRule = new int[]{1,2,3,4};

		aaDataRule = new int[MYRule][MXRule];
		aaSaveRule = new int[MYRule][MXRule];

		aIsLineOkRule = new boolean[MCRule];
		aaCheckLineRule = new int[MYRule][MXRule];

		// One row per solution cell, at most 36 on a 6 by 6 board: x, y, line index, and 0, 1 or 2
		// for first end, middle cell or last end.
		aaPaintRuleData = new int[MXRule*MYRule][4];
		for(j = 0; j < MYRule; j++) {
			for(i = 0; i < MXRule; i++) {
				aaaPicMainRule[j][i][0] = new CUiPic(R.drawable.g001_175);
				// Added to uiRule rather than this view, so rule tiles are drawn only through
				// PaintRule.
				uiRule.Add(aaaPicMainRule[j][i][0],space*i,space*j + 65);

				aaaPicMainRule[j][i][1] = new CUiPic(R.drawable.g001_111);
				aaaPicMainRule[j][i][0].Add(aaaPicMainRule[j][i][1],0,0);
			}
		}
		for(i = 0; i < aEffFocusRule.length; i++) {
			aEffFocusRule[i] = new CUiEffect();
			uiRule.Add(aEffFocusRule[i],0,0);
		}
		
	}
	
	/**
	 * Seeds the generator from mode and level, picks width, height and color count by mode,
	 * generates the solution and lays out a board that holds only the line ends.
	 */
	@Override
	void CreateGameData() {
		super.CreateGameData();

		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;

		int levelSelect = CGV.levelSelect;

		// Example: mode 2, level 15 gives seed 20000015, so the same mode and level always reseed
		// alike.
		m_cData.SetRandSeed(CGV.modeSelect*10000000 + levelSelect);

		int w = 0,h = 0,c = 0;
		// Sizes grow with the level up to caps: mode 0 at level 45 gives h = 6 + 45/30 = 7, mode 1
		// at level 70 gives 7 + 2 = 9; modes 2 and 3 step only every 300 levels, and any other
		// mode uses the full 8 by 11 board with 7 colors.
		switch(CGV.modeSelect) {
		case 0:
			w = 5;
			if(levelSelect < 5) h = 5;
			else h = 6 + levelSelect/30;
			if(h > 7) h = 7;
			c = 3;
			break;
		case 1:
			w = 6;
			if(7 + levelSelect/30 > 9) h = 9;
			else h = 7 + levelSelect/30;
			c = 4;
			break;
		case 2:
			w = 7;
			if(9 + levelSelect/300 > 10) h = 10;
			else h = 9 + levelSelect/300;
			if(5 + levelSelect/300 > 6) c = 6;
			else c = 5 + levelSelect/300;
			break;
		case 3:
			w = MX;
			if(10 + levelSelect/300 > 11) h = 11;
			else h = 10 + levelSelect/300;
			if(6 + levelSelect/300 > 7) c = 7;
			else c = 6 + levelSelect/300;
			break;
		default:
			w = MX;
			h = MY;
			c = 7;
			break;
		}

		m_cData.GetData(w,h,c);
		// Help levels allowed: half the color count, plus one outside mode 4; with 3 colors that
		// is 3/2 + 1 = 2.
		btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? m_cData.cFinal/2 : m_cData.cFinal/2 + 1,0);


		int x,y;

		// Clears the whole capacity grid, so tiles outside the new area lose their bitmaps and
		// stay blank.
		for(y = 0; y < MY; y++) {
			for(x = 0; x < MX; x++) {
				aaData[y][x] = -1;

				aaaPicMain[y][x][0].m_bmpArea = null;
				aaaPicMain[y][x][1].m_bmpArea = null;
			}
		}

		// Centers the used area; for a 5 by 5 puzzle the top-left tile sits at (8-5)*60/2 = 90 and
		// (11-5)*60/2 + 58 = 238.
		Point ptLT = new Point((MX - m_cData.wFinal)*space/2,(MY - m_cData.hFinal)*space/2 + 58);
		for(y = 0; y < m_cData.hFinal; y++) {
			for(x = 0; x < m_cData.wFinal; x++) {
	
				// Only ends carry values of 10 or more in the solution, so play starts with ends
				// and nothing else.
				if(m_cData._aaData[y][x] >= 10) {
					aaData[y][x] = m_cData._aaData[y][x];
				}
	
				SetChildPos(aaaPicMain[y][x][0],ptLT.x + space*x,ptLT.y + space*y);
			}
		}

		int i;
		for(i = 0; i < MC; i++) aColor[i] = i;
		// Shuffled with the seeded generator, so the color mapping follows the same seed as the
		// board.
		CGV.RandArray(aColor,7,m_cData);
		
		m_isShowHelp = false;
		

		// Must follow the copy of ends so line states and bitmaps match the new board.
		UpdateData();

		m_flagDataRun = 0;
		crSelect = -1;
	}
	
	/**
	 * Recomputes which lines are joined, then sets bitmaps over the used area: empty cells show
	 * the base tile only if the solution uses them, colored cells show their mapped color, and
	 * ends get overlay 9 when their line is joined and 8 otherwise.
	 */
	public void UpdateData() {
		CheckLineState(aaData,m_cData,aIsLineOk,aaCheckLine);

		int x,y;
		for(y = 0; y < m_cData.hFinal; y++) {
			for(x = 0; x < m_cData.wFinal; x++) {

				if(aaData[y][x] < 0) {
					aaaPicMain[y][x][1].m_bmpArea = null;
					// Solution value -1 marks a cell no line passes through; it stays blank and
					// can never be painted.
					if(m_cData._aaData[y][x] >= 0) aaaPicMain[y][x][0].m_bmpArea = aBmpMain[0];
					else aaaPicMain[y][x][0].m_bmpArea = null;
				}
				else {
					// % 10 turns an end value such as 13 into its line index 3.
					aaaPicMain[y][x][0].m_bmpArea = aBmpMain[aColor[aaData[y][x]%10] + 1];

					if(aaData[y][x] >= 10) {
						if(aIsLineOk[aaData[y][x]%10]) aaaPicMain[y][x][1].m_bmpArea = aBmpMain[9];
						else aaaPicMain[y][x][1].m_bmpArea = aBmpMain[8];
					}
				}
			}
		}
		
	}

	/**
	 * Adopts a new m_flagNext once and restarts m_ctimeFlag with that state's duration: 100 for
	 * the opening state 1 and finish state 10000, 1000000 for play state 100.
	 */
	public void UpdateFlag() {

		if(m_flagMain == m_flagNext) return ;

		m_flagMain = m_flagNext;
		switch(m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;

		case 100:
			m_timeFlag = 1000000;
			break;

		case 10000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 9999;
			break;
		}

		m_ctimeFlag.Set(0,m_timeFlag);
	}

	/**
	 * Acts only after UpdateFlag has adopted the current flag and Get() equals the set duration:
	 * state 1 leads to play state 100, and 10000 hides the focus marks and moves to 10001. State
	 * 100 has no branch here and ends only when OnMessage requests 10000.
	 */
	public void Timer() {

		if(m_flagMain != m_flagNext) return;


		int timeNow = m_ctimeFlag.Get();
		if(timeNow != m_timeFlag) return;

		switch(m_flagMain) {
			case 1:
				m_flagNext = 100;
				break;


			case 10000:
				aEffFocus[0].m_isShow = false;
				aEffFocus[1].m_isShow = false;
				m_flagNext = 10001;
				break;

			default:
				break;
		}
	}
	
	
	/**
	 * Turning help on saves aaData and line states, wipes every cell except ends, then either
	 * starts the random-path display for level 0 or fills in the solution of the first m_nowHelp
	 * lines. Turning it off restores the saved copies, so moves made before help are kept.
	 */
	public void SetHelp() {
		m_isShowHelp = btnHelp.isShowHelp;
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;

		if(btnHelp.isShowHelp) {
			
			int x,y;
			for(y = 0; y < MY; y++) {
				for(x = 0; x < MX; x++) {
					aaSave[y][x] = aaData[y][x];

					// _aaColorMove is 0 only at line ends, so this keeps the ends and clears the
					// rest.
					if(m_cData._aaColorMove[y][x] != 0) aaData[y][x] = -1;
				}
			}

			int i,j;
			for(i = 0; i < m_cData.cFinal; i++) aIsLineOkSave[i] = aIsLineOk[i];
			if(btnHelp.m_nowHelp == 0) {
				SetHelp0();

			}
			else {
				for(i = 0; i < btnHelp.m_nowHelp; i++) {
					aIsLineOk[i] = true;
					for(j = 0; j < m_cData._aCntColor[i]; j++) 
						aaData[m_cData._aaaColor[i][j][1]][m_cData._aaaColor[i][j][0]] = m_cData._aaData[m_cData._aaaColor[i][j][1]][m_cData._aaaColor[i][j][0]];
				}
			}

		}
		else {
			
			int x,y;
			for(y = 0; y < MY; y++) {
				for(x = 0; x < MX; x++) aaData[y][x] = aaSave[y][x];
			}
			int i;
			for(i = 0; i < m_cData.cFinal; i++) aIsLineOk[i] = aIsLineOkSave[i];
		}

		UpdateData();
	}
	
	/**
	 * Shows one random attempt at a single line: clears all non-end cells, then walks from one end
	 * of a random line over empty solution cells until it stands next to the other end. A stuck
	 * walk is wiped and restarted with a newly chosen line and end, so the method returns only
	 * after a walk succeeds.
	 */
	public void SetHelp0() {
		
		// Restart the redraw period first; OnPaint compares against it.
		ctimeHelp.Set(0, 250);

		int x,y,x0,y0;
		int i,j;

		for(y = 0; y < m_cData.H; y++) {
			for(x = 0; x < m_cData.W; x++) {

				if(m_cData._aaColorMove[y][x] != 0) aaData[y][x] = -1;
			}
		}

		// start from a random end of a random line, aiming for the other end
		i = CGV.RandMath(m_cData.cFinal);
		if(CGV.RandMath(2) == 0) {
			x = m_cData._aaaColor[i][0][0];
			y = m_cData._aaaColor[i][0][1];

			j = m_cData._aCntColor[i] - 1;
			x0 = m_cData._aaaColor[i][j][0];
			y0 = m_cData._aaaColor[i][j][1];
		}
		else {
			j = m_cData._aCntColor[i] - 1;
			x = m_cData._aaaColor[i][j][0];
			y = m_cData._aaaColor[i][j][1];

			x0 = m_cData._aaaColor[i][0][0];
			y0 = m_cData._aaaColor[i][0][1];
		}

		int f,f0 = -1;
		int x2,y2;
		for( ; ; ) {
			
			// Directions are tried in a fresh random order at every step.
			CGV.RandArray(dirOrder,4,null);
			for(j = 0; j < 4; j++) {
				f = dirOrder[j];
								
				// Never step straight back the way the walk came; f0 is -1 before the first step.
				if((f+2)%4 == f0) continue;
				
				x2 = x;
				y2 = y;
				
				switch(f) {
					case 0: y2--; break;
					case 1: x2--; break;
					case 2: y2++; break;
					default: x2++; break;
				}
				
				if(x2 < 0 || x2 >= m_cData.W || y2 < 0 || y2 >= m_cData.H) continue;
				// Only empty solution cells may be entered; the goal end holds 10 plus i and is
				// rejected here, which is why arrival is tested by distance below.
				if(aaData[y2][x2] >= 0) continue;
				if(m_cData._aaData[y2][x2] < 0) continue;
				
				// One step from the goal end completes the path: with the goal at (3,4), a step
				// onto (3,3) qualifies. j = 100 signals success to the outer loop.
				if(Math.abs(x0 - x2) + Math.abs(y0 - y2) <= 1) {
					aaData[y2][x2] = i;
					j = 100;
					break;
				}
				
				// Reject a cell touching an earlier cell of this line on any side but the one it
				// was entered from; after a down step (f = 2) the cell above is the current cell,
				// so it is skipped. -1 % 10 is -1, so empty cells never match.
				if(f != 2 && y2 > 0 && aaData[y2 - 1][x2] % 10 == i) continue;
				if(f != 3 && x2 > 0 && aaData[y2][x2 - 1] % 10 == i) continue;
				if(f != 0 && y2 < m_cData.H - 1 && aaData[y2 + 1][x2] % 10 == i) continue;
				if(f != 1 && x2 < m_cData.W - 1 && aaData[y2][x2 + 1] % 10 == i) continue;
				
				aaData[y2][x2] = i;
				x = x2;
				y = y2;
				f0 = f;
				break;
				
			}
			// j stays below 4 after a normal step, so the walk continues; it reaches 4 only when
			// all four directions failed.
			if(j >= 100) break;
			
			// Stuck: wipe the attempt and restart from a freshly chosen line and end.
			if(j >= 4) {
				for(y = 0; y < m_cData.H; y++) {
					for(x = 0; x < m_cData.W; x++) {
						if(m_cData._aaColorMove[y][x] != 0) aaData[y][x] = -1;
					}
				}
				i = CGV.RandMath(m_cData.cFinal);
				
				if(CGV.RandMath(2) == 0) {
					x = m_cData._aaaColor[i][0][0];
					y = m_cData._aaaColor[i][0][1];
		
					j = m_cData._aCntColor[i] - 1;
					x0 = m_cData._aaaColor[i][j][0];
					y0 = m_cData._aaaColor[i][j][1];
				}
				else {
					j = m_cData._aCntColor[i] - 1;
					x = m_cData._aaaColor[i][j][0];
					y = m_cData._aaaColor[i][j][1];
		
					x0 = m_cData._aaaColor[i][0][0];
					y0 = m_cData._aaaColor[i][0][1];
				}
				
				f0 = -1;
			}
		}
		
		UpdateData();
	}
	
	

	/**
	 * Runs once per frame before drawing: applies a pending help switch in play state 100,
	 * otherwise redraws the level-0 help path when its period ends, then advances the state
	 * machine.
	 */
	@Override
	public void OnPaint(Point pt) {

		if(m_flagMain == 100 && m_isShowHelp != btnHelp.isShowHelp) {
			SetHelp();
		}
		else if(btnHelp.isShowHelp && btnHelp.m_nowHelp == 0 && ctimeHelp.Get() == ctimeHelp.GetSetTime()) {
			SetHelp0();
		}

		Timer();

		UpdateFlag();

		super.OnPaint(pt);
	}

	/**
	 * Line index picked by message 2, or -1; message 1 writes it into cells, so with nothing
	 * picked it writes -1 and empties them.
	 */
	int crSelect = -1;
	/**
	 * Scratch grid for CheckLineState on the main board.
	 */
	int aaCheckLine[][] = new int[MY][MX];
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2) {
		// Nothing is handled until the state flag is positive.
		if(m_flagMain <= 0) return ;

		super.OnMessage(pt,message,p1,p2);

		
		// The reset button restores the board of ends, clears line states and selection, and
		// re-enters play state 100, even after a win.
		if(CGV.IsMouseUp(btnRe)) {
			
			int x,y;
			for(y = 0; y < MY; y++) {
				for(x = 0; x < MX; x++) aaData[y][x] = -1;
			}
	
			for(y = 0; y < m_cData.hFinal; y++) {
				for(x = 0; x < m_cData.wFinal; x++) {
		
					if(m_cData._aaData[y][x] >= 10) aaData[y][x] = m_cData._aaData[y][x];
				}
			}
			int i;
			for(i = 0; i < m_cData.cFinal; i++) aIsLineOk[i] = false;
			
			
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			
			m_isShowHelp = false;
	
			
			UpdateData();
	
			m_flagNext = 100;
			CGameMain.SetFlag100();
			crSelect = -1;
			return ;
		}

		if(m_flagMain == 100) {
			if(m_isShowHelp != btnHelp.isShowHelp) SetHelp();
			else if(!btnHelp.isShowHelp) {
				int i,j,x = -1,y = -1;
				for(j = 0; j < m_cData.hFinal; j++) {
					for(i = 0; i < m_cData.wFinal; i++) {

						// Hit test against each used cell's tile position with a 60 by 60 box.
						if(CGV.IsInRect2(pt.x,pt.y,aaaPicMain[j][i][0].m_ptPos.x,aaaPicMain[j][i][0].m_ptPos.y,60,60)) {
							y = j;
							x = i;
							break;
						}
					}
				}
				if(x >= 0) {
					if(message == 2) {
						if(aaData[y][x] >= 0) {
							// Any colored cell, painted or end, selects its line; % 10 gives the
							// index, and both focus marks jump to that line's first and last
							// solution cells.
							crSelect = aaData[y][x]%10;

							aEffFocus[0].m_isShow = true;
							aEffFocus[0].m_ptPos.set(aaaPicMain[m_cData._aaaColor[crSelect][0][1]][m_cData._aaaColor[crSelect][0][0]][0].m_ptPos.x,aaaPicMain[m_cData._aaaColor[crSelect][0][1]][m_cData._aaaColor[crSelect][0][0]][0].m_ptPos.y);
							aEffFocus[1].m_isShow = true;
							aEffFocus[1].m_ptPos.set(aaaPicMain[m_cData._aaaColor[crSelect][m_cData._aCntColor[crSelect] - 1][1]][m_cData._aaaColor[crSelect][m_cData._aCntColor[crSelect] - 1][0]][0].m_ptPos.x,aaaPicMain[m_cData._aaaColor[crSelect][m_cData._aCntColor[crSelect] - 1][1]][m_cData._aaaColor[crSelect][m_cData._aCntColor[crSelect] - 1][0]][0].m_ptPos.y);
						}
					}
					else if(message == 1) {
						// Only solution cells that are not ends (values 0 to 9) can be painted,
						// and the selected color overwrites them whether it matches the solution
						// or not.
						if(m_cData._aaData[y][x] >= 0 && m_cData._aaData[y][x] < 10) {

							aaData[y][x] = crSelect;

							CheckLineState(aaData,m_cData,aIsLineOk,aaCheckLine);

							UpdateData();

							// The loop stops at the first unjoined line; reaching cFinal means
							// every line is joined, so the finish state 10000 is requested.
							for(i = 0; i < m_cData.cFinal; i++) {
								if(!aIsLineOk[i]) break;
							}
							if(i >= m_cData.cFinal) {
								m_flagNext = 10000;
							}
						}
					}
				}
				// Message -1 drops the selection and hides the focus marks.
				if(message == -1) {
					crSelect = -1;
					aEffFocus[0].m_isShow = false;
					aEffFocus[1].m_isShow = false;
				}
			}
		}
	}

	// Marks in aOk every line whose two ends are joined by a path of its own color.
	// Cells reached from the first end get tens digit 1, cells reached from the last end get 2.
	public void CheckLineState(int[][] aaD, CGameData028 cd, boolean[] aOk, int[][] aaC) {
		int i,x,y,x2,y2;
		for(i = 0; i < cd.cFinal; i++) aOk[i] = false;

		for(y = 0; y < cd.hFinal; y++) {
			for(x = 0; x < cd.wFinal; x++) aaC[y][x] = aaD[y][x];
		}
		for(i = 0; i < cd.cFinal; i++) {
			aaC[cd._aaaColor[i][cd._aCntColor[i] - 1][1]][cd._aaaColor[i][cd._aCntColor[i] - 1][0]] += 10;
		}

		boolean isFind = true;
		int[][] _aacf = {{0,-1},{-1,0},{0,1},{1,0}};
		// Repeats full passes until one changes nothing, letting tags spread along same-colored
		// neighbors.
		while(isFind) {
			isFind = false;
			for(y = 0; y < cd.hFinal; y++) {
				for(x = 0; x < cd.wFinal; x++) {
					if(aaC[y][x] < 0) continue;
					if(aaC[y][x]%10 == 9) continue;
					// Cells of a line already found joined are no longer processed.
					if(aOk[aaC[y][x]%10]) continue;

					for(i = 0; i < 4; i++) {
						x2 = x + _aacf[i][0];
						y2 = y + _aacf[i][1];
						if(x2 < 0 || y2 < 0 || x2 >= cd.wFinal || y2 >= cd.hFinal) continue;
						if(aaC[y2][x2]%10 != aaC[y][x]%10) continue;

						// An untagged cell takes the tag of a tagged neighbor of its color: a 3
						// beside 13 becomes 13, beside 23 it becomes 23.
						if(aaC[y][x] < 10) {
							if(aaC[y2][x2]/10 == 1) {
								aaC[y][x] = aaC[y][x] + 10;
								isFind = true;
							}
							else if(aaC[y2][x2]/10 == 2) {
								aaC[y][x] = aaC[y][x] + 20;
								isFind = true;
							}
						}
						else if(aaC[y][x]/10 == 1) {
							// A cell tagged from one end touching one tagged from the other proves
							// a same-colored chain between the ends, so the line is marked joined.
							if(aaC[y2][x2]/10 == 2) {
								aOk[aaC[y][x]%10] = true;
								isFind = true;
								break;
							}
						}
						else if(aaC[y][x]/10 == 2) {
							if(aaC[y2][x2]/10 == 1) {
								aOk[aaC[y][x]%10] = true;
								isFind = true;
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Size of the rule board, fixed at 6, 6 and 4 by the constructor.
	 */
	int		MXRule,MYRule,MCRule;
	
	CGameData028 m_cDataRule;

    CUiPic		aaaPicMainRule[][][];
    CUiEffect	aEffFocusRule[];

    int aColorRule[];

    int aaDataRule[][];
    int	aaSaveRule[][];
    boolean	aIsLineOkRule[];
    int	aaCheckLineRule[][];

    int aaPaintRuleData[][];
	
    /**
     * Builds the rule demonstration: a fixed seed, a board of ends only, and the ordered step list
     * PaintRule plays back after a first wait of 2000.
     */
    @Override
	void CreateRuleData() {
    	super.CreateRuleData();
    	

        for(int i = 0; i < aEffFocusRule.length; i++) aEffFocusRule[i].m_isShow = false;

        int levelSelect = CGV.levelSelect;

        m_cDataRule.SetRandSeed(12535421);

        int w = MXRule;
        int h = MYRule;
        int c = MCRule;

        m_cDataRule.GetData(w,h,c);

        int x,y;

        for(y = 0; y < MYRule; y++) {
        	for(x = 0; x < MXRule; x++) {
        		aaDataRule[y][x] = -1;

        		aaaPicMainRule[y][x][0].m_bmpArea = null;
        		aaaPicMainRule[y][x][1].m_bmpArea = null;
        	}
        }

        // Same centering as the main board, shifted one extra cell pitch to the right.
        Point ptLT = new Point(space + (MXRule - m_cDataRule.wFinal)*space/2,(MYRule - m_cDataRule.hFinal)*space/2 + 58);
        for(y = 0; y < m_cDataRule.hFinal; y++) {
        	for(x = 0; x < m_cDataRule.wFinal; x++) {

        		if(m_cDataRule._aaData[y][x] >= 10) {
        			aaDataRule[y][x] = m_cDataRule._aaData[y][x];
        		}

        		uiRule.SetChildPos(aaaPicMainRule[y][x][0],ptLT.x + space*x,ptLT.y + space*y);
        	}
    	}

        m_isShowHelp = false;

        UpdateDataRule();
        
        cntPaintRule = 0;
        int n,i;
        // Steps follow each line from its first cell to its last, line after line, so middle cells
        // are painted in path order.
        for(n = 0; n < MCRule; n++) {
        	for(i = 0; i < m_cDataRule._aCntColor[n]; i++) {
        		aaPaintRuleData[cntPaintRule][0] = m_cDataRule._aaaColor[n][i][0];
        		aaPaintRuleData[cntPaintRule][1] = m_cDataRule._aaaColor[n][i][1];
        		aaPaintRuleData[cntPaintRule][2] = n;
        		
        		if(i == 0) aaPaintRuleData[cntPaintRule][3] = 0;
        		else if(i == m_cDataRule._aCntColor[n] - 1) aaPaintRuleData[cntPaintRule][3] = 2;
        		else aaPaintRuleData[cntPaintRule][3] = 1;
        		
        		cntPaintRule++;
        		
        	}
        }

		// -1 means the next step to play is entry 0.
		flagPaintRule = -1;
		ctimePaintRule.Set(0,2000);
				
    }	
    
    /**
     * A state machine in flagPaintRule: values below 100 are the last step played, 1000 plus an
     * index means that step is running, 100 and 200 are pauses after the last step, and -1
     * restarts. Each expiry of ctimePaintRule makes one transition; the board is then drawn
     * through uiRule.
     */
    @Override
	void PaintRule(Point pt) {
    	
    	uiRule.OnPaintPre();
    	
    	
    	// Drawn 60 units above this view's own position.
    	Point ptShow = new Point(pt.x + m_ptPos.x,pt.y + m_ptPos.y - 60);

    	int i;
		
    	if(ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {

			// Values from 1000 to 1999 mean a step is still running; any other value means a new
			// step or pause transition is due.
			if(flagPaintRule >= 2000 || flagPaintRule < 1000) {
				if(flagPaintRule < cntPaintRule - 1) {
					flagPaintRule++;
					
					int n = aaPaintRuleData[flagPaintRule][2];
					int n2 = aaPaintRuleData[flagPaintRule][3];
					
					for(i = 0; i < 2; i++) aEffFocusRule[i].m_isShow = false;
					// A first-end step only flashes focus marks on both ends of line n; no cell
					// changes.
					if(n2 == 0) {
						int x = m_cDataRule._aaaColor[n][0][0];
						int y = m_cDataRule._aaaColor[n][0][1];
						aEffFocusRule[2].SetMove2(1,0,500,aBmpMain[10],
							aaaPicMainRule[y][x][0].m_ptPos.x - 5,aaaPicMainRule[y][x][0].m_ptPos.y - 5,aaaPicMainRule[y][x][0].m_ptPos.x - 5,aaaPicMainRule[y][x][0].m_ptPos.y - 5
							,0,127,0,0,1,1,1,1);
						x = m_cDataRule._aaaColor[n][m_cDataRule._aCntColor[n] - 1][0];
						y = m_cDataRule._aaaColor[n][m_cDataRule._aCntColor[n] - 1][1];
						aEffFocusRule[3].SetMove2(1,0,500,aBmpMain[10],
								aaaPicMainRule[y][x][0].m_ptPos.x - 5,aaaPicMainRule[y][x][0].m_ptPos.y - 5,aaaPicMainRule[y][x][0].m_ptPos.x - 5,aaaPicMainRule[y][x][0].m_ptPos.y - 5
								,0,127,0,0,1,1,1,1);
						
					}
					else if(n2 == 2) {
						// A last-end step fades end overlays and focus marks at both ends; all
						// middle cells are painted by now, so UpdateDataRule shows the line as
						// joined.
						int x = m_cDataRule._aaaColor[n][0][0];
						int y = m_cDataRule._aaaColor[n][0][1];
						aEffFocusRule[0].SetMove2(3,0,500,aBmpMain[8],aaaPicMainRule[y][x][0].m_ptPos.x,aaaPicMainRule[y][x][0].m_ptPos.y,aaaPicMainRule[y][x][0].m_ptPos.x,aaaPicMainRule[y][x][0].m_ptPos.y
								,255,0,0,0,1,1,1,1);
						aEffFocusRule[2].SetMove2(3,0,500,aBmpMain[10],
								aaaPicMainRule[y][x][0].m_ptPos.x - 5,aaaPicMainRule[y][x][0].m_ptPos.y - 5,aaaPicMainRule[y][x][0].m_ptPos.x - 5,aaaPicMainRule[y][x][0].m_ptPos.y - 5
								,127,0,0,0,1,1,1,1);
						x = m_cDataRule._aaaColor[n][m_cDataRule._aCntColor[n] - 1][0];
						y = m_cDataRule._aaaColor[n][m_cDataRule._aCntColor[n] - 1][1];
						aEffFocusRule[1].SetMove2(3,0,500,aBmpMain[8],aaaPicMainRule[y][x][0].m_ptPos.x,aaaPicMainRule[y][x][0].m_ptPos.y,aaaPicMainRule[y][x][0].m_ptPos.x,aaaPicMainRule[y][x][0].m_ptPos.y
								,255,0,0,0,1,1,1,1);
						aEffFocusRule[3].SetMove2(3,0,500,aBmpMain[10],
								aaaPicMainRule[y][x][0].m_ptPos.x - 5,aaaPicMainRule[y][x][0].m_ptPos.y - 5,aaaPicMainRule[y][x][0].m_ptPos.x - 5,aaaPicMainRule[y][x][0].m_ptPos.y - 5
								,127,0,0,0,1,1,1,1);

						UpdateDataRule();
					}
					else {
						// A middle step fades the color tile in over the cell and writes n into
						// aaDataRule so later updates keep it.
						int x = aaPaintRuleData[flagPaintRule][0];
						int y = aaPaintRuleData[flagPaintRule][1];
						aEffFocusRule[0].SetMove2(0,0,500,aBmpMain[aColorRule[n] + 1],aaaPicMainRule[y][x][0].m_ptPos.x,aaaPicMainRule[y][x][0].m_ptPos.y,aaaPicMainRule[y][x][0].m_ptPos.x,aaaPicMainRule[y][x][0].m_ptPos.y
								,0,255,0,0,1,1,1,1);
						aaDataRule[y][x] = n;
					}
					
					ctimePaintRule.Set(0,500);
					// Adding 1000 marks the step as running; the next expiry, 500 later, finishes
					// it.
					flagPaintRule += 1000;
				}
				else if(flagPaintRule < 100) {
					flagPaintRule = 100;
					ctimePaintRule.Set(0,1000);
				}
				else if(flagPaintRule < 200) {
					
	        		// Back to ends only; state 200 then fades the full solution out over it.
	        		for(int y = 0; y < MYRule; y++) {
	        			for(int x = 0; x < MXRule; x++) {
	        	        	if(m_cDataRule._aaData[y][x] >= 10) aaDataRule[y][x] = m_cDataRule._aaData[y][x];
	        				else aaDataRule[y][x] = -1;
	        			}
	        		}
	        		UpdateDataRule();

					flagPaintRule = 200;
	        		ctimePaintRule.Set(0,1000);
				}
				else if(flagPaintRule < 300) {
					// State 200 ends after 1000 and the demo starts over from step 0.
					flagPaintRule = -1;
	        		ctimePaintRule.Set(0,1000);
				}
			}
			else {
				// Finishing a step: drop the 1000 and, if the next step is a last end, show
				// unjoined end overlays at both its ends first; the wait of 10 lets the next step
				// start.
				UpdateDataRule();
				flagPaintRule = flagPaintRule%1000;
				if(flagPaintRule < cntPaintRule - 1) {
					
					int n = aaPaintRuleData[flagPaintRule + 1][2];
					int n2 = aaPaintRuleData[flagPaintRule + 1][3];
					
					if(n2 == 2) {
						int x = m_cDataRule._aaaColor[n][0][0];
						int y = m_cDataRule._aaaColor[n][0][1];
						aEffFocusRule[0].SetMove2(1,0,500,aBmpMain[8],aaaPicMainRule[y][x][0].m_ptPos.x,aaaPicMainRule[y][x][0].m_ptPos.y,aaaPicMainRule[y][x][0].m_ptPos.x,aaaPicMainRule[y][x][0].m_ptPos.y
								,255,255,0,0,1,1,1,1);
						x = m_cDataRule._aaaColor[n][m_cDataRule._aCntColor[n] - 1][0];
						y = m_cDataRule._aaaColor[n][m_cDataRule._aCntColor[n] - 1][1];
						aEffFocusRule[1].SetMove2(1,0,500,aBmpMain[8],aaaPicMainRule[y][x][0].m_ptPos.x,aaaPicMainRule[y][x][0].m_ptPos.y,aaaPicMainRule[y][x][0].m_ptPos.x,aaaPicMainRule[y][x][0].m_ptPos.y
								,255,255,0,0,1,1,1,1);
					}
				}
				
				ctimePaintRule.Set(0,10);
			}
		}

    	// In state 200 the solution is painted over the reset board with alpha falling from 255 to
    	// 0; with a set time of 1000 and Get() at 250 it is 255 - 63 = 192. End overlays are drawn
    	// at full opacity.
    	if(flagPaintRule == 200) {
    	
    		uiRule.OnPaint(ptShow);
    		
	        CUiEffect._m_pat.reset();
	        CUiEffect._m_pat.setAlpha(255 - ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime());
	
	        int x,y,n;
	
	        for(y = 0; y < MYRule; y++) {
	        	for(x = 0; x < MXRule; x++) {
	        		n = m_cDataRule._aaData[y][x];
	                if(n >= 0) CGV.cv.drawBitmap(
	                		aBmpMain[aColorRule[n%10] + 1],
							ptShow.x + aaaPicMainRule[y][x][0].m_ptPos.x,
							ptShow.y + aaaPicMainRule[y][x][0].m_ptPos.y,CUiEffect._m_pat);
	        		if(n >= 10) CGV.cv.drawBitmap(aBmpMain[9],
	        		ptShow.x + aaaPicMainRule[y][x][0].m_ptPos.x,ptShow.y + aaaPicMainRule[y][x][0].m_ptPos.y,null);
	        	}
	        }
    	
    	}
    	else {
        	uiRule.OnPaint(ptShow);
    	}
    	
    }
    
    /**
     * Rule-board counterpart of UpdateData, using the fixed aColorRule mapping.
     */
    public void UpdateDataRule() {
        CheckLineState(aaDataRule,m_cDataRule,aIsLineOkRule,aaCheckLineRule);

        int x,y;
        for(y = 0; y < m_cDataRule.hFinal; y++) {
        	for(x = 0; x < m_cDataRule.wFinal; x++) {

        		if(aaDataRule[y][x] < 0) {
        			aaaPicMainRule[y][x][1].m_bmpArea = null;
        			if(m_cDataRule._aaData[y][x] >= 0) aaaPicMainRule[y][x][0].m_bmpArea = aBmpMain[0];
        			else aaaPicMainRule[y][x][0].m_bmpArea = null;
        		}
        		else {
        			aaaPicMainRule[y][x][0].m_bmpArea = aBmpMain[aColorRule[aaDataRule[y][x]%10] + 1];

        			if(aaDataRule[y][x] >= 10) {
        				if(aIsLineOkRule[aaDataRule[y][x]%10]) aaaPicMainRule[y][x][1].m_bmpArea = aBmpMain[9];
        				else aaaPicMainRule[y][x][1].m_bmpArea = aBmpMain[8];
        			}
        		}
        	}
        }
    }
	
	/**
	 * Seeded puzzle generator; GetData retries _GetData until a board passes every filter, and the
	 * accepted board stays in these fields for the outer class to read.
	 */
	public class CGameData028 extends RandHW {

		/**
		 * Size of the last accepted puzzle; 0 until GetData first returns.
		 */
		int wFinal = 0,hFinal = 0,cFinal = 0;
		/**
		 * Number of single-way ends _GetData tolerates; raised to 1 after 100 failed tries.
		 */
		int isTooSlow = 0;

		int W,H,C;

		/**
		 * Solution grid over the full capacity: -2 outside the requested area, -1 for unused
		 * cells, k for a middle cell of line k and 10 plus k for its ends.
		 */
		int _aaData[][];
		/**
		 * Per line, cells in path order: index 0 is x, 1 is y, 2 the direction used to enter the
		 * cell, written for grown cells and the last cell of the first walk. Room for 40 cells per
		 * line.
		 */
		int _aaaColor[][][];

		/**
		 * Per line, the up, left, down and right neighbors of its first end (0 to 3) and last end
		 * (4 to 7), -1 off the board.
		 */
		int _aaColor44[][];
		/**
		 * Current cell count of each line; its last cell is the end that grows.
		 */
		int _aCntColor[];
		int _aTest[];
		/**
		 * -1 across the used area with 0 at line ends; SetHelp and SetHelp0 use it to keep only
		 * ends.
		 */
		int _aaColorMove[][];


		public CGameData028(int w,int h,int c) {
			W = w;
			H = h;
			C = c;

			_aaData = new int[H][W];
			_aaaColor = new int[C][40][11];
			
			
			_aaColor44 = new int[C][8];
			_aCntColor = new int[C];
			_aTest = new int[C];
			_aaColorMove = new int[H][W];

		}

		/**
		 * Marks the whole capacity grid -2, clamps the request to capacity and retries until
		 * _GetData accepts a board; after 100 failures one single-way end is tolerated.
		 */
		public void GetData(int w,int h,int cntColor) {

			int i,j;
			for(j = 0; j < H; j++) {
				for(i = 0; i < W; i++) _aaData[j][i] = -2;
			}

			if(w > W) w = W;
			if(h > H) h = H;
			if(cntColor > C) cntColor = C;
			isTooSlow = 0;

			for(int cntTry = 0; ; ) {
				cntTry++;
				if(cntTry > 100) {
					isTooSlow = 1;
				}
				if(_GetData(w,h,cntColor)) break;
			}

			wFinal = w;
			hFinal = h;
			cFinal = cntColor;
		}
		/**
		 * Builds one candidate, returning false as soon as a filter rejects it: lines are seeded
		 * by random walks of minLine cells, grown from their last end while any can move, then
		 * checked for lines enclosing each other's ends, dense two-line blocks and single-way
		 * ends.
		 */
		public boolean _GetData(int w,int h,int c) {

			// Starting length of each line: 25/3 - 3 = 5 for 5 by 5 with 3 colors, 88/7 - 3 = 9
			// for 8 by 11 with 7.
			int minLine = w*h/c - 3;
			int maxLine = w*h/c + 4;

			int i,j,n,m,k,t,k2,t1;
			int x,y;
			int f,f0;
			
			for(y = 0; y < h; y++) {
				for(x = 0; x < w; x++) _aaData[y][x] = -1;
			}

			int cntTry = 0;
			int mxy = w*h;
			int[] dirs = new int[]{0,1,2,3};
			for(k = 0; k < c; k++) {

				// cntTry counts random starts since the last finished walk; more than w*h of them
				// abandons the board.
				if(cntTry > mxy) return false;
				cntTry++;

				n = Rand(mxy);
				// Occupied start cell: retry the same line.
				if(_aaData[n/w][n%w] >= 0) {
					k--;
					continue;
				}

				m = 0;
				x = n%w;
				y = n/w;
				int line = minLine;
				f0 = -1;
				while(m < line) {
					_aaaColor[k][m][0] = x;
					_aaaColor[k][m][1] = y;
					_aaData[y][x] = k;

					m++;
					_aCntColor[k] = m;
					if(m >= line) {
						_aaaColor[k][m-1][2] = f0;
						cntTry = 0;
						break;
					}

					CGV.RandArray(dirs,4,this);
					for(t = 0; t < 4; t++) {
						f = dirs[t];

						if((f+2)%4 == f0) continue;

						// A step is allowed only into an empty cell whose other three neighbors do
						// not belong to line k, so a line never touches itself sideways. Going up
						// from (2,5), (2,4) must be empty and (1,4), (3,4), (2,3) must not hold k.
						if(f == 0) {
							if(y == 0) continue;// row top
							if(_aaData[y-1][x] >= 0) continue;// other check
							if(x > 0 && _aaData[y-1][x-1] == k) continue;
							if(x < w - 1 && _aaData[y-1][x+1] == k) continue;
							if(y > 1 &&_aaData[y-2][x] == k) continue;

							y--;
						}
						else if(f == 1) {
							if(x == 0) continue;// col left
							if(_aaData[y][x-1] >= 0) continue;
							if(y > 0 && _aaData[y-1][x-1] == k) continue;
							if(y < h - 1 && _aaData[y+1][x-1] == k) continue;
							if(x > 1 && _aaData[y][x-2] == k) continue;

							x--;
						}
						else if(f == 2) {
							if(y >= h - 1) continue;// row bottom
							if(_aaData[y+1][x] >= 0) continue;// other check
							if(x > 0 && _aaData[y+1][x-1] == k) continue;
							if(x < w - 1 && _aaData[y+1][x+1] == k) continue;
							if(y < h - 2 && _aaData[y+2][x] == k) continue;

							y++;
						}
						else if(f == 3) {
							if(x >= w - 1) continue;// col right
							if(_aaData[y][x+1] >= 0) continue;
							if(y > 0 && _aaData[y-1][x+1] == k) continue;
							if(y < h - 1 && _aaData[y+1][x+1] == k) continue;
							if(x < w - 2 && _aaData[y][x+2] == k) continue;

							x++;
						}
						f0 = f;
						break;
					}

					// All four directions failed before minLine cells: erase the walk and use 999
					// to retry the same line.
					if(t >= 4) {
						if(m < minLine) {
							for(i = 0; i < m; i++) _aaData[_aaaColor[k][i][1]][_aaaColor[k][i][0]] = -1;
							m = 999;
						}
						break;
					}
				}

				if(m == 999) {
					k--;
				}
			}

			// keep growing the line ends while any of them can still move
			for(cntTry = 1; cntTry > 0; ) {
				// cntTry now flags whether any line grew this pass; only each line's last cell
				// extends, under the same step rules as the first walk.
				for(k = cntTry = 0; k < c; k++) {
					m = _aCntColor[k];
					x = _aaaColor[k][m-1][0];
					y = _aaaColor[k][m-1][1];
					f0 = _aaaColor[k][m-1][2];

					CGV.RandArray(dirs,4,this);
					for(t = 0; t < 4; t++) {
						f = dirs[t];

						if((f+2)%4 == f0) continue;

						if(f == 0) {
							if(y == 0) continue;// row top
							if(_aaData[y-1][x] >= 0) continue;// other check
							if(x > 0 && _aaData[y-1][x-1] == k) continue;
							if(x < w - 1 && _aaData[y-1][x+1] == k) continue;
							if(y > 1 && _aaData[y-2][x] == k) continue;

							y--;
						}
						else if(f == 1) {
							if(x == 0) continue;// col left
							if(_aaData[y][x-1] >= 0) continue;
							if(y > 0 && _aaData[y-1][x-1] == k) continue;
							if(y < h - 1 && _aaData[y+1][x-1] == k) continue;
							if(x > 1 && _aaData[y][x-2] == k) continue;

							x--;
						}
						else if(f == 2) {
							if(y >= h - 1) continue;// row bottom
							if(_aaData[y+1][x] >= 0) continue;// other check
							if(x > 0 && _aaData[y+1][x-1] == k) continue;
							if(x < w - 1 && _aaData[y+1][x+1] == k) continue;
							if(y < h - 2 && _aaData[y+2][x] == k) continue;

							y++;
						}
						else if(f == 3) {
							if(x >= w - 1) continue;// col right
							if(_aaData[y][x+1] >= 0) continue;
							if(y > 0 && _aaData[y-1][x+1] == k) continue;
							if(y < h - 1 && _aaData[y+1][x+1] == k) continue;
							if(x < w - 2 && _aaData[y][x+2] == k) continue;

							x++;
						}

						// Append the new cell with its entry direction, which becomes f0 on the
						// next pass.
						_aaaColor[k][m][0] = x;
						_aaaColor[k][m][1] = y;
						_aaaColor[k][m][2] = f;
						_aaData[y][x] = k;
						_aCntColor[k] = m + 1;
						cntTry = 1;
						break;
					}
				}
			}


			// Read before ends get 10 added, so neighbor values are raw line indexes.
			for(k = 0; k < c; k++) {
				for(i = 0; i < 8; i++) _aaColor44[k][i] = -1;

				x = _aaaColor[k][0][0];
				y = _aaaColor[k][0][1];
				if(y > 0) _aaColor44[k][0] = _aaData[y-1][x];
				if(x > 0) _aaColor44[k][1] = _aaData[y][x-1];
				if(y < h - 1) _aaColor44[k][2] = _aaData[y+1][x];
				if(x < w - 1) _aaColor44[k][3] = _aaData[y][x+1];

				m = _aCntColor[k];
				x = _aaaColor[k][m-1][0];
				y = _aaaColor[k][m-1][1];
				if(y > 0) _aaColor44[k][4] = _aaData[y-1][x];
				if(x > 0) _aaColor44[k][5] = _aaData[y][x-1];
				if(y < h - 1) _aaColor44[k][6] = _aaData[y+1][x];
				if(x < w - 1) _aaColor44[k][7] = _aaData[y][x+1];
			}

			// Rejects the board when some other line n touches both ends of line k while k also
			// touches both ends of n; a line seen twice around the same end is checked once.
			for(k = 0; k < c; k++) {
				for(i = 0; i < 4; i++) {
					if(_aaColor44[k][i] < 0 || _aaColor44[k][i] == k) continue;
					n = _aaColor44[k][i];

					for(j = 0; j < i; j++) if(n == _aaColor44[k][j]) break;
					if(j < i) continue;// other color same

					for(j = 0; j < 4; j++) {
						if(_aaColor44[k][j + 4] < 0 || _aaColor44[k][j + 4] == k) continue;
						if(n == _aaColor44[k][j + 4]) break;
					}
					if(j >= 4) continue;// no find

					// is find

					for(j = 0; j < 4; j++) {
						if(_aaColor44[n][j] < 0 || _aaColor44[n][j] == n) continue;

						if(_aaColor44[n][j] == k) break;
					}

					for(k2 = 0; k2 < 4; k2++) {
						if(_aaColor44[n][k2 + 4] < 0 || _aaColor44[n][k2 + 4] == n) continue;

						if(_aaColor44[n][k2 + 4] == k) break;
					}

					if(j < 4 && k2 < 4) {
						return false;
					}
				}
			}

			// Rejects any 3 row by 4 column window with a used top-left cell, at most one empty
			// cell and at most two lines; a second empty cell or a third line clears the window.
			for(y = 0; y < h - 2; y++) {
				for(x = 0; x < w - 3; x++) {
					if(_aaData[y][x] < 0) continue;
					
					n = _aaData[y][x];
					k = -1;

					for(i = 0,t1 = 0; i < 3; i++) {
						for(j = 0; j < 4; j++) {

							if(_aaData[y + i][x + j] < 0) {
								if(t1 == 1) {
									i = 100;
									break;
								}
								t1++;
								continue;
							}

							if(n != _aaData[y + i][x + j]) {
								if(k == -1) k = _aaData[y + i][x + j];
								else {
									if(k != _aaData[y + i][x + j]) {
										i = 100;
										break;
									}
								}
								continue;
							}

						}
					}
					// i ends at 3 only when no break happened; a break leaves it at 101.
					if(i < 100) return false;
				}
			}


			// Same test on 4 row by 3 column windows.
			for(y = 0; y < h - 3; y++) {
				for(x = 0; x < w - 2; x++) {
					if(_aaData[y][x] < 0) continue;

					n = _aaData[y][x];
					k = -1;

					for(i = 0,t1 = 0; i < 4; i++) {
						for(j = 0; j < 3; j++) {

							if(_aaData[y + i][x + j] < 0) {
								if(t1 == 1) {
									i = 100;
									break;
								}
								t1++;
								continue;
							}

							if(n != _aaData[y + i][x + j]) {
								if(k == -1) k = _aaData[y + i][x + j];
								else {
									if(k != _aaData[y + i][x + j]) {
										i = 100;
										break;
									}
								}
								continue;
							}

						}
					}
					if(i < 100) return false;
				}
			}


			// Rejects any 4 by 4 window holding at most two lines and at least 14 used cells, e.g.
			// two lines with two empty cells.
			for(y = 0; y < h - 3; y++) {
				for(x = 0; x < w - 3; x++) {

					CGV.FillArrayInt1(_aTest,0,c);
					for(i = 0; i < 4; i++) {
						for(j = 0; j < 4; j++) {
							if(_aaData[y + i][x + j] < 0) continue;
							_aTest[_aaData[y + i][x + j]]++;
						}
					}
					n = 0;
					k = 0;
					for(i = 0; i < c; i++) {
						if(_aTest[i] <= 0) continue;
						n++;
						k += _aTest[i];
					}
					if(n <= 2 && k >= 14) return false;
				}
			}


			// Marking ends with 0 lets the counts below tell ends from middle cells.
			CGV.FillArrayInt2(_aaColorMove,-1,h,w);
			for(n = 0; n < c; n++) {
				x = _aaaColor[n][0][0];
				y = _aaaColor[n][0][1];
				_aaColorMove[y][x] = 0;
				
				m = _aCntColor[n];
				x = _aaaColor[n][m-1][0];
				y = _aaaColor[n][m-1][1];
				_aaColorMove[y][x] = 0;
			}
			int n1,n2,cntOnlyOneWay = 0;
			// For each end, counts adjacent middle cells of any line; an end with at most one has
			// a single way out. Ends were all marked before this loop, so the +10 applied inside
			// it does not change what counts.
			for(n = 0; n < c; n++) {
				x = _aaaColor[n][0][0];
				y = _aaaColor[n][0][1];
				n1 = 0;
				if(x > 0 && _aaData[y][x-1] >= 0 && _aaColorMove[y][x-1] != 0) n1++;
				if(y > 0 && _aaData[y-1][x] >= 0 && _aaColorMove[y-1][x] != 0) n1++;
				if(x < W - 1 && _aaData[y][x+1] >= 0 && _aaColorMove[y][x+1] != 0) n1++;
				if(y < H - 1 && _aaData[y+1][x] >= 0 && _aaColorMove[y+1][x] != 0) n1++;
				
				m = _aCntColor[n];
				x = _aaaColor[n][m-1][0];
				y = _aaaColor[n][m-1][1];
				n2 = 0;
				if(x > 0 && _aaData[y][x-1] >= 0 && _aaColorMove[y][x-1] != 0) n2++;
				if(y > 0 && _aaData[y-1][x] >= 0 && _aaColorMove[y-1][x] != 0) n2++;
				if(x < W - 1 && _aaData[y][x+1] >= 0 && _aaColorMove[y][x+1] != 0) n2++;
				if(y < H - 1 && _aaData[y+1][x] >= 0 && _aaColorMove[y+1][x] != 0) n2++;
				
				if(n1 <= 1 || n2 <= 1) cntOnlyOneWay++;
				
				
	            // Ends become 10 plus k, the marking the outer class uses to tell ends from
	            // paintable cells.
	            _aaData[_aaaColor[n][0][1]][_aaaColor[n][0][0]] += 10;
	            _aaData[_aaaColor[n][_aCntColor[n]-1][1]][_aaaColor[n][_aCntColor[n]-1][0]] += 10;
			}
			
			// Normally no single-way end is allowed; after 100 failed tries one is.
			if(cntOnlyOneWay > isTooSlow) return false;
			
			return true;
		}
	}	

}
