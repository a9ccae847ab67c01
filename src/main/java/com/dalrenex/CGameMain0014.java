/*
 * Builds and runs a gear-chain puzzle. CGameData0014 grows a random path of gear pieces from a
 * fixed start gear, and CreateGameData keeps only boards where no single pair swap and no run of
 * random swaps gives a second working arrangement; it then scrambles the movable pieces until the
 * chain no longer works. UpdateData is the shared checker: it spreads a turning direction from the
 * start cell (aaItem[0]) through meshing sides, reports a clash or an unreached end, and can push
 * the result to the CGameGear cells. OnMessage lets the player drag a movable piece onto another
 * movable cell to swap them, previews each swap through UpdateData, and on release a passing check
 * sets m_flagNext to 10000. CreateRuleData and PaintRule replay a fixed-seed 5×4 board as a
 * solving animation, and side indices mean 0 up, 1 left, 2 down and 3 right throughout.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain0014 extends CGameMainBase
{
	public CGameMain0014()
	{
		super(R.drawable.back014, btnHelp, btnRe, 2);
		
		// Slots are read by index across the class: 0 and 1 are the turning and still pictures for
		// fixed single gears (the start gear loops 0), 2 and 3 the same for end gears, 4 to 7 the
		// small gears at the top, bottom, left and right, 8 and 9 the vertical and horizontal
		// middle gears, 10 and 11 the turning and still pictures for movable single gears, 13 to
		// 18 frames by shape, 20 and 21 cell backgrounds, and 30 to 32 focus frames. Slots 12, 19
		// and 22 to 29 stay null.
		aBmpGear[0] = ImageHW.GetBmp(R.drawable.g014_002);
		aBmpGear[1] = ImageHW.GetBmp(R.drawable.g014_003);
		aBmpGear[2] = ImageHW.GetBmp(R.drawable.g014_005);
		aBmpGear[3] = ImageHW.GetBmp(R.drawable.g014_006);
		aBmpGear[4] = ImageHW.GetBmp(R.drawable.g014_011);
		aBmpGear[5] = ImageHW.GetBmp(R.drawable.g014_011);
		aBmpGear[6] = ImageHW.GetBmp(R.drawable.g014_031);
		aBmpGear[7] = ImageHW.GetBmp(R.drawable.g014_031);
		aBmpGear[8] = ImageHW.GetBmp(R.drawable.g014_012);
		aBmpGear[9] = ImageHW.GetBmp(R.drawable.g014_032);
		aBmpGear[10] = ImageHW.GetBmp(R.drawable.g014_000);
		aBmpGear[11] = ImageHW.GetBmp(R.drawable.g014_001);
		aBmpGear[13] = ImageHW.GetBmp(R.drawable.g014_064);
		aBmpGear[14] = ImageHW.GetBmp(R.drawable.g014_065);
		aBmpGear[15] = ImageHW.GetBmp(R.drawable.g014_060);
		aBmpGear[16] = ImageHW.GetBmp(R.drawable.g014_061);
		aBmpGear[17] = ImageHW.GetBmp(R.drawable.g014_062);
		aBmpGear[18] = ImageHW.GetBmp(R.drawable.g014_063);
		aBmpGear[20] = ImageHW.GetBmp(R.drawable.g014_050);
		aBmpGear[21] = ImageHW.GetBmp(R.drawable.sys_80x80_white_10);
		aBmpGear[30] = ImageHW.GetBmp(R.drawable.square_60_select);
		aBmpGear[31] = ImageHW.GetBmp(R.drawable.square_60_select2);
		aBmpGear[32] = ImageHW.GetBmp(R.drawable.square_red_80x80);
		
		// Every grid cell gets a background picture at 80-pixel spacing, 65 pixels down;
		// CreateGameData later re-centres the used part of the grid and hides the rest.
		for(int j=0; j<MY; j++) {
			for(int i=0; i<MX; i++) {
				m_aaPicBack[j][i] = new CUiPic(-1);
				Add(m_aaPicBack[j][i], space*i, space*j+65);
				
			}
		}
		
		for(int j=0; j<MY; j++) {
			for(int i=0; i<MX; i++) {
				m_aaGear[j][i] = new CGameGear();
				Add(m_aaGear[j][i], space*i, space*j+65);
				
			}
		}
		
		// aEffFocus[0] marks the cell a drag started from, [1] the cell it would drop on, and [2]
		// flashes a red frame on a pressed fixed cell.
		for(int j=0; j<3; j++) {
			aEffFocus[j] = new CUiEffect();
			Add(aEffFocus[j], 0, 0);
		}
		
		aEffFocus[0].SetMove2(1, 0, 100, aBmpGear[30], -7,-7,-7,-7, 255,255, 0,0, 1.33f,1.33f, 1.33f,1.33f);
		aEffFocus[1].SetMove2(1, 0, 100, aBmpGear[31], -7,-7,-7,-7, 255,255, 0,0, 1.33f,1.33f, 1.33f,1.33f);
		aEffFocus[2].SetFlash(1, 0, 900000000, aBmpGear[32], 900.0f*1000, 0,0, 0,0, 255, 128, 0,0, 1,1,1,1);
		
		// m_gearSelect is the half-transparent copy of the picked gear that follows the pointer
		// during a drag.
		Add(m_gearSelect, 0, 0);
		m_gearSelect.m_isActive = false;
		m_gearSelect.m_alpha = 128;
		
		//规则显示
		for(int j=0; j<4; j++) {
			// The demo grid is 4 rows by 5 columns inside uiRule, shifted 40 pixels right;
			// PaintRule adds the same 40 when it places the sliding piece.
			for(int i=0; i<5; i++) {
				m_aaPicBackRule[j][i] = new CUiPic(-1);
				uiRule.Add(m_aaPicBackRule[j][i], space*i+40, space*j);
				
			}
		}

		for(int j=0; j<4; j++) {
			for(int i=0; i<5; i++) {
				m_aaGearRule[j][i] = new CGameGear();
				uiRule.Add(m_aaGearRule[j][i], space*i+40, space*j);
				
			}
		}		

		// gearMoveRule is the piece the demo slides from its scrambled cell back to its solution
		// cell.
		uiRule.Add(gearMoveRule, 40, 0);
	}
	
	int cntPaintRule;
	/**
	 * Generator for the playing board, reseeded in CreateGameData from mode and level so each pair
	 * rebuilds the same board.
	 */
	CGameData0014 m_cData = new CGameData0014();
	
	/**
	 * Grid capacity is 6 columns by 8 rows; the generated board (wFinal by hFinal) fills the
	 * top-left part of each array below.
	 */
	int MX = 6;
	int MY = 8;
	
	CUiPic[][] m_aaPicBack = new CUiPic[MY][MX];
	CGameGear[][] m_aaGear = new CGameGear[MY][MX];
	/**
	 * Live board: -2 is off the board, -1 empty, 4 a junction meshing on all four sides, 111 the
	 * start gear and 112 to 115 end gears; any other piece is its two connecting sides as tens and
	 * units digit. Values above 100 are fixed pieces.
	 */
	int[][] aaData = new int[MY][MX];
	/**
	 * The scrambled layout as first dealt, restored by the reset button.
	 */
	int[][] aaData0 = new int[MY][MX];
	/**
	 * Backup taken when a drag starts or help is shown, so previews and help can be undone.
	 */
	int[][] aaData2 = new int[MY][MX];
	/**
	 * Per side 0 to 3: -2 no teeth there, -1 meshes but direction unknown, 0 or 1 the turning
	 * direction. Index 4 is the cell state: -1 waiting, 1 reached, -2 settled, isolated or empty.
	 */
	int[][][] aaaTurn = new int[MY][MX][5];
	/**
	 * 1 for a cell the player may move a piece into or out of, 0 for fixed pieces and cells off
	 * the board.
	 */
	int[][] aaMove = new int[MY][MX];
	CGameGear m_gearSelect = new CGameGear();
	
	CUiEffect[] aEffFocus = new CUiEffect[3];
	
	int space = 80;
	
	CTimeHW ctimeHelp0 = new CTimeHW();
	
	Bitmap[] aBmpGear = new Bitmap[33];
	
	int m_timePlayPre = -1;
	boolean isGoodEnd = false;
	
	boolean isShowHelp = false;
	/**
	 * Pointer offset inside the pressed cell, used to turn later pointer positions back into the
	 * dragged piece's top-left corner.
	 */
	Point ptDown = new Point();
	/**
	 * The same grab offset, used by OnPaint to keep m_gearSelect under the pointer.
	 */
	Point ptSpace = new Point();
	/**
	 * Row 0 is the drag origin and row 1 the current target, each as column, row and the value
	 * there before the drag; aaSelect[0][0] of -1 means no drag is running.
	 */
	int[][] aaSelect = new int[2][3];
	/**
	 * m_isShowHelp and flagShowHelp copy btnHelp's state at the last SetHelp, so OnPaint and
	 * OnMessage can spot a change.
	 */
	boolean m_isShowHelp = false;
	int flagShowHelp = 0;
	
	int cntMove = 0;
	
	// 规则显示
	CUiPic[][] m_aaPicBackRule = new CUiPic[4][5];
	CGameGear[][] m_aaGearRule = new CGameGear[4][5];
	int[][] aaDataRule = new int[4][5];
	int[][] aaData0Rule = new int[4][5];
	int[][] aaData2Rule = new int[4][5];
	int[][] aaMoveRule = new int[4][5];
	CGameGear gearMoveRule = new CGameGear();
	CGameData0014 m_cDataRule = new CGameData0014();
	/**
	 * One row per demo move: the piece's solution column and row, then the scrambled column and
	 * row it was moved to; 20 rows cover every cell of a 5×4 board.
	 */
	int[][] aaPaintRule = new int[20][4];
	
	/**
	 * Hides both focus frames, the red flash and the dragged copy; called whenever a drag or the
	 * help state is dropped.
	 */
	public void SetData0()
	{
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		aEffFocus[2].m_isShow = false;
		m_gearSelect.m_isShow = false;
	}
	
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
		SetData0();
		
		// Mode and level are folded into one seed, so each pair always regenerates the same board.
		m_cData.SetRandSeed(CGV.modeSelect*10000000+CGV.levelSelect);
		
		int w = 0;
		int h = 0;
		// Requested size by mode, e.g. mode 1 asks for 4×4, or 4×5 from level 30 on, and any mode
		// past 3 asks for 6×8; GetData may still shrink it.
		switch(CGV.modeSelect) {
		case 0:
			w = 3;
			h = 3;
			if(CGV.levelSelect >= 5) {
				h++;
			}
			break;
			
		case 1:
			w = 4;
			h = 4;
			if(CGV.levelSelect >= 30) {
				h++;
			}
			break;
			
		case 2:
			w = 5;
			h = 5;
			if(CGV.levelSelect >= 30) {
				h++;
			}
			break;
			
		case 3:
			w = 6;
			h = 6;
			if(CGV.levelSelect >= 30) {
				h++;
			}
			break;
			
		default:
			w = 6;
			h = 8;
			break;
		}
		
		int i, j, t;
			
		// Each pass draws a board and either breaks at the end of the body with an accepted level
		// or loops back with continue; the seeded generator moves on, so each retry draws a
		// different board.
		for(;;) {
			
		m_cData.GetData(w, h);
		
		// Copies the 8×6 corner of the 9×8 generator grid; the generated solution must itself pass
		// UpdateData, or a new board is drawn.
		CGV.CopyIntArray2(aaData, m_cData.aaData, MY, MX);
		
		boolean isFinal = UpdateData(false, m_cData, aaData, m_aaGear);
		
		if(isFinal == false) continue;
		
		int count = 0;
		
		int x1=0, y1=0;
		int x2=0, y2=0;
		
		// 检查交换一对后是否还有解
		for(i=0; i<m_cData.cFinal-1; i++) {
			x1 = m_cData.aaItem[i][0];
			y1 = m_cData.aaItem[i][1];
			if(aaData[y1][x1] > 100) continue;
			for(j=i+1; j<m_cData.cFinal; j++) {
				x2 = m_cData.aaItem[j][0];
				y2 = m_cData.aaItem[j][1];
				if(aaData[y2][x2] > 100) continue;
				if(aaData[y1][x1] == aaData[y2][x2]) continue;
				if(aaData[y2][x2]/10 == aaData[y1][x1]%10 && aaData[y2][x2]%10 == aaData[y1][x1]/10) continue;
				CGV.ChangeData2(aaData, y1, x1, y2, x2);
				isFinal = UpdateData(false, m_cData, aaData, m_aaGear);
				if(isFinal == true) {
					i = 100;
					break;
				}
				// Undoes the trial swap so later pairs are tested against the solution.
				CGV.ChangeData2(aaData, y1, x1, y2, x2);
			}
		}
		
		if(i<100) {
		
		// 乱换
		for(;;) {
			
			if(count++ >= 1000) break;
			
			x1 = m_cData.Rand(w);
			y1 = m_cData.Rand(h);
			// Fixed pieces are never swapped and the first pick must hold a piece; the second pick
			// may be an empty cell.
			if(aaData[y1][x1] > 100) continue;
			if(aaData[y1][x1] < 0) continue;
			
			x2 = m_cData.Rand(w);
			y2 = m_cData.Rand(h);
			if(aaData[y2][x2] > 100) continue;
			if(aaData[y1][x1] == aaData[y2][x2]) continue;
			
			CGV.ChangeData2(aaData, y1, x1, y2, x2);
			
			// Skips the check while the accumulated swaps happen to rebuild the solution; the
			// break leaves only the inner loop, which is enough to set the flag.
			boolean isPass = false;
			for(j=0; j<h; j++) {
				for(i=0; i<w; i++) {
					if(aaData[j][i] != m_cData.aaData[j][i]) {
						isPass = true;
						break;
					}
				}
			}
			
			if(isPass == false) continue;

			isFinal = UpdateData(false, m_cData, aaData, m_aaGear);
			if(isFinal == true) {
				count = 10000;
				break;
			}
		}
		if(count >= 10000) continue;

		Point ptLT = new Point();
		// Centres the used board in the 6×8 grid, e.g. a 4×5 board starts at (2*80/2, 3*80/2+65) =
		// (80, 185).
		ptLT.set((MX-m_cData.wFinal)*space/2, (MY-m_cData.hFinal)*space/2+65);
		
		// Resets aaData to the generated solution inside the board, since the random swaps above
		// only tested alternatives, and to -2 outside; only inside cells are shown.
		for(j=0; j<MY; j++) {
			for(i=0; i<MX; i++) {
				m_aaGear[j][i].SetData(-1, false, false, false, m_cData);
				if(i<m_cData.wFinal && j<m_cData.hFinal) {
					m_aaPicBack[j][i].m_isShow = true;
					m_aaGear[j][i].m_isShow = true;
					aaMove[j][i] = 1;
					SetChildPos(m_aaPicBack[j][i], ptLT.x+i*space, ptLT.y+j*space);
					SetChildPos(m_aaGear[j][i], ptLT.x+i*space, ptLT.y+j*space);
					if(m_cData.aaData[j][i] < 0) {
						aaData[j][i] = -1;                       
					}
					else {
						aaData[j][i] = m_cData.aaData[j][i];
					}
				}
				else {
					aaData[j][i] = -2;
					aaMove[j][i] = 0;
					m_aaPicBack[j][i].m_isShow = false;
					m_aaGear[j][i].m_isShow = false;
				}
			}
		}
		
		w = m_cData.wFinal;
		h = m_cData.hFinal;
		
		// Pieces above 100 are fixed; all others, empty cells included, can be moved.
		for(j=0; j<h; j++) {
			for(i=0; i<w; i++) {
				if(m_cData.aaData[j][i] > 100) aaMove[j][i] = 0;
				else aaMove[j][i] = 1;
			}
		}
		
		// 随机限制
		int countLimit = 2;
		for(j=0; j<h; j++) {
			for(i=0; i<w; i++) {
				if(aaMove[j][i] == 0) continue;
				if(w-2 <= i  && j<2) continue;
				if(h-2 <= j && i < 2) continue;
				if(aaData[j][i] < 0) {
					if(m_cData.Rand(3) > 0) countLimit++;
				}
				else {
					if(m_cData.Rand(3) == 0) countLimit++;
				}
			}
		}
		
		// 打乱，直到不是解
		for(;;) {
			for(j=0; j<h; j++) {
				for(i=0; i<w; i++) {
					if(aaMove[j][i] == 1) {
						m_aaPicBack[j][i].m_bmpArea = aBmpGear[21];
						for(int cntSwap=0; cntSwap<3; cntSwap++) {
							x1 = m_cData.Rand(w);
							y1 = m_cData.Rand(h);
							if(j == y1 && i == x1) continue;
							if(aaMove[y1][x1] != 1) continue;
							t = aaData[j][i];
							aaData[j][i] = aaData[y1][x1];
							aaData[y1][x1] = t;
						}
					}
					else {
						m_aaPicBack[j][i].m_bmpArea = aBmpGear[20];
					}
				}
			}
			
			
			isFinal = UpdateData(false, m_cData, aaData, m_aaGear);
			if(isFinal == true) {
				continue;
			}
			break;
		}
		
		count = 0;
		// Saves the dealt layout for the reset button and counts the movable pieces; help is
		// capped at half that count.
		for(j=0; j<MY; j++) {
			for(i=0; i<MX; i++) {
				aaData0[j][i] = aaData[j][i];
				if(aaData[j][i] >= 0 && aaMove[j][i] == 1) count++;
				m_aaGear[j][i].m_isCanMove = (aaMove[j][i] == 1);
			}
		}
		btnHelp.SetMaxHelp(count/2, 0);
		// Clearing eff0 makes the next display pass restart the start gear's loop, which every
		// turning gear keeps in phase with.
		m_cData.eff0 = null;
		break;
		}
		}
		

		// First display pass with the scrambled board; aaSelect[0][0] = -1 drops any earlier drag.
		UpdateData();
		aaSelect[0][0] = -1;
		
		isShowHelp = false;
		m_gearSelect.m_isCanMove = true;
		
		CGameMain.modeWin = 24;
	}
	
	
	
	
	/**
	 * Grows the solution board: a walk starts from a start cell on the bottom row, then further
	 * walks sprout from junction cells, with every visited cell appended to aaItem in order. It
	 * extends RandHW, whose Rand drives every choice, so a given seed always builds the same
	 * board.
	 */
	public class CGameData0014 extends RandHW
	{
		/**
		 * Grid capacity 8 wide by 9 high, separate from the outer class's 6×8 fields of the same
		 * names.
		 */
		int MX = 8;
		int MY = 9;
		
		int hFinal,
			wFinal;
		int[][] aaData = new int[MY][MX];
		int[][] aaData0 = new int[MY][MX];
		/**
		 * Each row holds column, row and a flag set to 1 once a branch has grown from that cell;
		 * row 0 is the start cell and cFinal counts the rows in use.
		 */
		int[][] aaItem = new int[100][3];
		int[] aItemOrder = new int[100];
		int cFinal = 0;
		int cntPoint = 0;
		/**
		 * Per cell and side: -2 for a side on the board edge, -1 free, otherwise the 0 or 1
		 * written when a walk used that side.
		 */
		int[][][] _aaaData = new int[MY][MX][4];
		/**
		 * The start gear's looping effect; turning gears read its start time to stay in phase, and
		 * null means it must be started again.
		 */
		CUiEffect eff0;
		
		/**
		 * Maps a cell value to a shape code: values from 100 up keep their last two digits (111
		 * gives 11), 4 gives 16, a straight piece gives 20 for up–down (2 or 20) or 21 for
		 * left–right (13 or 31), a corner gives 22 up–left, 23 left–down, 24 down–right or 25
		 * right–up, and anything else 0. Codes in the teens are drawn as one gear, the twenties as
		 * a frame with small gears.
		 */
		public int MatchData(int data)
		{
			int ret = 0;
			
			if(data >= 100) {
				ret = data%100;
			}
			else if(data == 4) {
				ret = 16;
			}
			else {
				int type = data/10;
				int type2 = data%10;
				if((type+2)%4 == type2) {
					ret = (type%2 == 0) ? 20 : 21;
				}
				else if(type == 0 && type2 == 1 || type2 == 0 && type == 1) {
					ret = 22;
				}
				else if(type == 1 && type2 == 2 || type2 == 1 && type == 2) {
					ret = 23;
				}
				else if(type == 2 && type2 == 3 || type2 == 2 && type == 3) {
					ret = 24;
				}
				else if(type == 3 && type2 == 0 || type2 == 3 && type == 0) {
					ret = 25;
				}
				else {
					ret = 0;
				}
			}
			
			return ret;
		}
		
		/**
		 * Clamps the request to the grid, then retries _GetData2 until it succeeds. Every 200
		 * failures the size shrinks by the cycle n%3 (1 cuts height, 2 cuts width, 0 neither),
		 * never below w/2+1 by h/2+1 of the clamped request; e.g. 6×8 becomes 6×7 after 200, 5×7
		 * after 400, stays after 600, with floors 4 and 5.
		 */
		public void GetData(int w, int h)
		{
			if(w > MX) w = MX;
			if(h > MY) h = MY;
			int w0 = w/2+1;
			int h0 = h/2+1;
			
			int count = 0;
			int n = 0;
			for(;;) {
				
			count++;
			if(count%200 == 0) {
				n = count/200;
				if(n%3 == 1) h--;
				else if(n%3 == 2) w--;
			}
			
			if(w < w0) {
				w = w0;
			}
			if(h < h0) {
				h = h0;
			}

			wFinal = w;
			hFinal = h;
			// The whole grid is reset to -2 each try, so cells outside the current size read as
			// off the board.
			for(int y=0; y<MY; y++) {
				for(int x=0; x<MX; x++) {
					aaData[y][x] = -2;
				}
			}
			
			if(_GetData2(w, h)) break;
			} // for(;;)
		}
		
		/**
		 * One attempt at a w×h board. A walk starts at a random bottom-row cell marked 111 and
		 * steps to a free neighbour each turn, writing each cell as incoming side*10 + outgoing
		 * side; when stuck or at its step cap the last cell becomes an end gear. The next walk
		 * starts beside a random earlier cell, which turns into junction 4. Returns true once a
		 * finished walk leaves at least half the cells recorded and pieces on all four edges,
		 * false when no cell can branch.
		 */
		public boolean _GetData2(int w, int h)
		{
			int i,j,k,t;
			int x,y,f,f0;
			
			cFinal = 0;
			// Only the w×h corner is reset to -1; GetData has already set the rest to -2.
			CGV.FillArrayInt2(aaData, -1, h, w);
			CGV.FillArrayInt3(_aaaData, -1, h, w, 4);
			for(i=0; i<w*h; i++) {
				aaItem[i][2] = 0;
			}
			
			int x2=0, y2=0;
			
				{
					// The start cell's edge sides are barred; y2 == 0 here only when h is 1.
					y2 = h-1;
					x2 = Rand(w);
					if(y2 == 0) _aaaData[y2][x2][0] = -2;
					if(x2 == 0) _aaaData[y2][x2][1] = -2;
					if(y2 == h-1) _aaaData[y2][x2][2] = -2;
					if(x2 == w-1) _aaaData[y2][x2][3] = -2;
				}
															
				int r = 0;
				f = 0;

				// 连接数据
				aaData[y2][x2] = 111;
				// a4 holds the sides 0 to 3 (a4[0] is 0 by default) and is shuffled before each
				// step to give a random direction order.
				int[] a4 = new int[4];
				a4[1] = 1;
				a4[2] = 2;
				a4[3] = 3;
				// Rand(h+w-4)+4 caps the first walk's length; later walks use Rand(h-2)+2.
				int maxBox = Rand(h+w-4)+4;
				int nowBox = 0;
				for(;;) {
					
					// f is the last move's side, so f0 faces back to the previous cell, e.g. after
					// a move up (0) the new cell is entered from below (2); r flips every step.
					f0 = (f+2)%4;
					if(r == 0) r = 1;
					else r = 0;
					x = x2;
					y = y2;
					// 乱排方向
					CGV.RandArray(a4, 4, this);
					for(k=0; k<4; k++) {
						if(nowBox >= maxBox) { // 限制
							k=4;
							break;
						}
						
						f = a4[k];
						// Edge sides hold -2, so this test keeps the neighbour reads below inside
						// the grid without explicit bounds checks.
						if(_aaaData[y][x][f] < -1) continue;
						
						if(f == 0 && aaData[y-1][x] > 0) {
							continue;
						}
						if(f == 1 && aaData[y][x-1] > 0) {
							continue;
						}

						if(f == 2 && aaData[y+1][x] > 0) {
							continue;
						}
						if(f == 3 && aaData[y][x+1] > 0) {
							continue;
						}

						x2 = x;
						y2 = y;
						if(f == 0) y2--;
						else if(f == 1) x2--;
						else if(f == 2) y2++;
						else x2++;
						
						if(aaData[y2][x2] > 0) {
							continue;
						}
						if(y2 == 0) _aaaData[y2][x2][0] = -2;
						if(x2 == 0) _aaaData[y2][x2][1] = -2;
						if(y2 == (h-1)) _aaaData[y2][x2][2] = -2;
						if(x2 == (w-1)) _aaaData[y2][x2][3] = -2;

						// Leaving the start cell: it keeps 111, the neighbour's inner sides are
						// set to 1, and the walk carries on from that neighbour with r = 1.
						if(aaData[y][x] == 111) {
							if(y2 > 0) _aaaData[y2][x2][0] = 1;
							if(x2 > 0) _aaaData[y2][x2][1] = 1;
							if(y2 < h-1) _aaaData[y2][x2][2] = 1;
							if(x2 < w-1) _aaaData[y2][x2][3] = 1;
							
							r = 1;
							break;
						}
						
						// Entered from the left (1) and leaving down (2), for example, the cell
						// becomes 12; both used sides store r, with r flipped first for the
						// outgoing side when f0 is odd.
						aaData[y][x] = f0*10+f;
						_aaaData[y][x][f0] = r;
						if((f0+2)%2 == 0) {}
						else {
							if(r == 0) r = 1;
							else r = 0;
						}
						_aaaData[y][x][f] = r;
						break;
					}
					
					// 没地方去
					if(k >= 4) {
						_aaaData[y][x][f0] = r;
						if(f0 == 1) aaData[y][x] = 112;
						else if(f0 == 2) aaData[y][x] = 113;
						else if(f0 == 3) aaData[y][x] = 114;
						else aaData[y][x] = 115;
					}

					// 记录最后点
					aaItem[cFinal][0] = x;
					aaItem[cFinal][1] = y;
					cFinal++;
					nowBox++;
					if(k >= 4) {
						// After a walk ends its second-last cell is tested: if a side it does not
						// use touches a junction or the start, i stays below 4 and the walk is
						// rejected.
						x = aaItem[cFinal-2][0];
						y = aaItem[cFinal-2][1];

						// 检查没有死链：i<4 表示某一侧挨着 4 或 111
						i = 100;
						if(aaData[y][x] != 4 && aaData[y][x] <= 100) {
							f0 = aaData[y][x]/10;
							f = aaData[y][x]%10;
							for(i=0; i<4; i++) {
								if(i == f0 || i == f) continue;
								if(i == 0 && y > 0 && (aaData[y-1][x] == 4 || aaData[y-1][x] == 111)) break;
								if(i == 1 && x > 0 && (aaData[y][x-1] == 4 || aaData[y][x-1] == 111)) break;
								if(i == 2 && y < h-1 && (aaData[y+1][x] == 4 || aaData[y+1][x] == 111)) break;
								if(i == 3 && x < w-1 && (aaData[y][x+1] == 4 || aaData[y][x+1] == 111)) break;
							}								
						}
						int n;
						// Success needs a clean walk, at least w*h/2 recorded cells (10 on a 5×4
						// board) and a piece on each of the four edges.
						if(i >= 4 && cFinal >= h*w/2) {
							// 四条边都要有数据
							int cFind = 0;
							for(j=0; j<h; j++) {
								if(aaData[j][0] > 0) {
									cFind++;
									break;
								}
							}
							for(j=0; j<h; j++) {
								if(aaData[j][w-1] > 0) {
									cFind++;
									break;
								}
							}
							for(j=0; j<w; j++) {
								if(aaData[0][j] > 0) {
									cFind++;
									break;
								}
							}
							for(j=0; j<w; j++) {
								if(aaData[h-1][j] > 0) {
									cFind++;
									break;
								}
							}
							if(cFind >= 4) {
								return true;
							}
						}
						
						// 死链了，再来
						if(nowBox < 2 || i < 4) {
							for(j=0; j<h; j++) {
								for(i=0; i<w; i++) {
									aaData[j][i] = aaData0[j][i];
								}
							}
							cFinal -= nowBox;
						}
						else {
							for(j=0; j<h; j++) {
								for(i=0; i<w; i++) {
									aaData0[j][i] = aaData[j][i];
								}
							}

						}
						nowBox = 0;
						maxBox = Rand(h-2) + 2;
						// The first cFinal-2 entries of aItemOrder are set up and shuffled to give
						// the order candidate cells are tried in; end gears (above 111) and cells
						// that already branched are skipped.
						CGV.SetArray(aItemOrder, cFinal-2, 0);
						CGV.RandArray(aItemOrder, cFinal-2, this);
						for(t=0; t<cFinal-2; t++) {
							n = aItemOrder[t];
							x = aaItem[n][0];
							y = aaItem[n][1];
							if(aaData[y][x] > 111) continue;
							if(aaItem[n][2] > 0) continue;
							
							// 乱排方向
							CGV.RandArray(a4, 4, this);
							for(k=0; k<4; k++) {
								f = a4[k];
								if(_aaaData[y][x][f] < -1) continue;
								
								// A branch needs a neighbour inside the board that holds no piece
								// yet.
								if(f == 0 && (y == 0 || aaData[y-1][x] > 0)) {
									continue;
								}
								if(f == 1 && (x == 0 || aaData[y][x-1] > 0)) {
									continue;
								}

								if(f == 2 && (y == h-1 || aaData[y+1][x] > 0)) {
									continue;
								}
								if(f == 3 && (x == w-1 || aaData[y][x+1] > 0)) {
									continue;
								}

								x2 = x;
								y2 = y;
								if(f == 0) y2--;
								else if(f == 1) x2--;
								else if(f == 2) y2++;
								else x2++;
								
								if(aaData[y2][x2] > 0) {
									continue;
								}
								if(y2 == 0) _aaaData[y2][x2][0] = -2;
								if(x2 == 0) _aaaData[y2][x2][1] = -2;
								if(y2 == (h-1)) _aaaData[y2][x2][2] = -2;
								if(x2 == (w-1)) _aaaData[y2][x2][3] = -2;
								
								// The branch cell becomes junction 4 (the start keeps 111), unless
								// some 2×2 block would then hold three or more junction or start
								// cells; the old value is then put back and another side is tried.
								if(aaData[y][x] != 111) {
									aaData[y][x] = 4;
									
									// 2x2 内不能有 3 个以上的 4 或 111
									int y3;
									for(y3=0; y3<h-1; y3++) {
										for(int x3=0; x3<w-1; x3++) {
											int n2 = 0;
											if(aaData[y3][x3] == 4 || aaData[y3][x3] == 111) n2++;
											if(aaData[y3][x3+1] == 4 || aaData[y3][x3+1] == 111) n2++;
											if(aaData[y3+1][x3] == 4 || aaData[y3+1][x3] == 111) n2++;
											if(aaData[y3+1][x3+1] == 4 || aaData[y3+1][x3+1] == 111) n2++;
											if(n2 >= 3) {
												y3 = 100;
												break;
											}
										}
									}
									if(y3 >= 100) {
										aaData[y][x] = aaData0[y][x];
										continue;
									}
								}
								
								_aaaData[y][x][f] = r;
								
								break;
							} // for(k=0; k<4; k++)
							
							// A found branch flags the cell and t = 1000 ends the search; the
							// outer continue then walks on from the neighbour in x2, y2 with
							// direction f. With no branch found the loop breaks and false sends
							// GetData to try again.
							if(k < 4) {
								aaItem[n][2] = 1;
								t = 1000;
							}
						}
						if(t >= 1000) continue;
						t++;
					
						break;
					}
				} // for(;;)
				
				return false;
		}
	}
	
	/**
	 * Refreshes the main board's gears from aaData.
	 */
	public void UpdateData()
	{
		UpdateData(true, m_cData, aaData, m_aaGear);
	}
	
	/**
	 * Checks a board and can show it. Every side with teeth starts at -1; the start cell gets 0 on
	 * all sides, then sweeps over the grid let a waiting cell that meshes with a set neighbour
	 * take the opposite value on that side and spread it across its piece. Sweeps repeat until
	 * nothing new is set or two meshing sides disagree. Returns false on a clash or when a cell of
	 * 100 and above is not turning, true otherwise; isUpdateShow pushes the state to aag first.
	 */
	public boolean UpdateData(boolean isUpdateShow, CGameData0014 cd, int[][] aad, CGameGear[][] aag)
	{
		int i,j,t;
		int x,y;
		int v;
		boolean isFind = true;
		int[] sideVals = new int[9];
		boolean isStop = false;
		
		for(j=0; j<cd.hFinal; j++) {
			for(i=0; i<cd.wFinal; i++) {
				
				v = aad[j][i];
				if(v >= 0) {
					aaaTurn[j][i][0] = -2;
					aaaTurn[j][i][1] = -2;
					aaaTurn[j][i][2] = -2;
					aaaTurn[j][i][3] = -2;
					aaaTurn[j][i][4] = -1;
				}
				else {
					aaaTurn[j][i][0] = -2;
					aaaTurn[j][i][1] = -2;
					aaaTurn[j][i][2] = -2;
					aaaTurn[j][i][3] = -2;
					aaaTurn[j][i][4] = -2;
					continue;
				}
				
				// Toothed sides: junction, start and 118 on all four, end gears on their incoming
				// side only, other pieces on the two sides in their digits.
				if(v == 4 || v == 111 || v == 118) {
					aaaTurn[j][i][0] = -1;
					aaaTurn[j][i][1] = -1;
					aaaTurn[j][i][2] = -1;
					aaaTurn[j][i][3] = -1;
				}
				else if(v == 112) {
					aaaTurn[j][i][1] = -1;
				}
				else if(v == 113) {
					aaaTurn[j][i][2] = -1;
				}
				else if(v == 114) {
					aaaTurn[j][i][3] = -1;
				}
				else if(v == 115) {
					aaaTurn[j][i][0] = -1;
				}
				else {
					aaaTurn[j][i][v/10] = -1;
					aaaTurn[j][i][v%10] = -1;
				}
			}
		}
		
		x = cd.aaItem[0][0];
		y = cd.aaItem[0][1];
		// The start gear is the only seed: all its sides turn with value 0 and it counts as
		// reached.
		aaaTurn[y][x][0] = 0;
		aaaTurn[y][x][1] = 0;
		aaaTurn[y][x][2] = 0;
		aaaTurn[y][x][3] = 0;
		aaaTurn[y][x][4] = 1;
		
		isFind = true;
		while(isFind == true) {
			isFind = false;
			
			for(j=0; j<cd.hFinal; j++) {
				for(i=0; i<cd.wFinal; i++) {
					
					v = aad[j][i];
					if(v < 0) continue; // 空点

					Arrays.fill(sideVals, -1);
					
					int disconnect = 0;
					
					int md = cd.MatchData(v);
					
					// 检查四边
					for(t=0; t<4; t++) {
						// disconnect counts sides that cannot mesh (no teeth, off the board, empty
						// neighbour) plus sides already meeting a set neighbour; a side whose
						// neighbour has no teeth there or no value yet is not counted.
						if(aaaTurn[j][i][t] < -1) {
							disconnect++;
							continue;
						}
						x = i;
						y = j;
						if(t == 0) y--;
						else if(t == 1) x--;
						else if(t == 2) y++;
						else x++;
						
						if(x < 0 || y < 0 || x >= cd.wFinal || y >= cd.hFinal) {
							disconnect++;
							continue;
						}
						
						if(aad[y][x] < 0) {
							disconnect++;
							continue;
						}
						
						if(aaaTurn[y][x][(t+2)%4] < 0) continue; // 对方没设置好
						
						disconnect++;
						
						// Meshing gears turn opposite ways: a neighbour side of 1 gives 0 here and
						// 0 gives 1.
						sideVals[t] = (aaaTurn[y][x][(t+2)%4] == 1) ? 0 : 1;
						
						// 本地刚有值
						if(aaaTurn[j][i][4] == -1) {
							// First contact sets the cell: a junction copies the value to every
							// side, an end gear keeps this side only, a straight piece copies it
							// to the far side and a corner writes the inverse on its other side,
							// e.g. corner 22 (up–left) reached from above with 0 gets 1 on the
							// left.
							isFind = true;
							aaaTurn[j][i][4] = 1;
							aaaTurn[j][i][t] = sideVals[t];
							
							// 连接
							if(v == 4 || v == 118) {
								aaaTurn[j][i][(t+1)%4] = sideVals[t];
								aaaTurn[j][i][(t+2)%4] = sideVals[t];
								aaaTurn[j][i][(t+3)%4] = sideVals[t];
							}
							else if(v == 112 || v == 113 || v == 114 || v == 115) {
							}
							// 相对
							else if((v/10+2)%4 == v%10) {
								aaaTurn[j][i][(t+2)%4] = sideVals[t];
							}
							// 相邻两边，方向相反
							else {
								switch(md) {
									case 22: // 左上
										aaaTurn[j][i][(t==0) ? 1 : 0] = (sideVals[t]+1)%2;
										break;

									case 23: // 左下
										aaaTurn[j][i][(t==1) ? 2 : 1] = (sideVals[t]+1)%2;
										break;
									case 24: // 右下
										aaaTurn[j][i][(t==2) ? 3 : 2] = (sideVals[t]+1)%2;
										break;
									case 25: // 右上
										aaaTurn[j][i][(t==3) ? 0 : 3] = (sideVals[t]+1)%2;
										break;
									default:
										break;
								}
							}
						}
						else if(aaaTurn[j][i][t] != sideVals[t]) {
							// 冲突
							isFind = false;
							isStop = true;
							i=100;
							j=100;
							break;	
						}
					}
						
					if(i >= 100 || j >= 100) continue;
					// A cell whose four sides are all accounted for is marked -2.
					if(disconnect >= 4) {
						aaaTurn[j][i][4] = -2;
					}
				}
			}
			
		}
		
		
		// On a clash every piece is shown stopped and eff0 cleared, so the start gear's loop
		// starts afresh the next time the board turns.
		if(isStop == true) {
			if(isUpdateShow == true) {
				for(j=0; j<cd.hFinal; j++) {
					for(i=0; i<cd.wFinal; i++) {
						if(aad[j][i] < 0) {
							aag[j][i].SetData(-1, false, false, false, cd);
						}
						else {
							// isTop alternates like a chessboard, anchored so the bottom-left cell
							// is top, e.g. with hFinal 5 cell (0, 4) gives 4%2 == 4%2, true.
							aag[j][i].SetStop(aad[j][i], (((j+i) % 2) == (cd.hFinal-1)%2), cd);
						}
					}
				}
				cd.eff0 = null;
			}
			return false;
		}
		
		if(isUpdateShow == true) {
			y = cd.aaItem[0][1];
			x = cd.aaItem[0][0];
			// The start gear is set turning before the others so that eff0 exists when they sync
			// to it.
			aag[y][x].SetData(111, true, (((y+x) % 2) == (cd.hFinal-1)%2), true, cd);
			
			for(j=0; j<cd.hFinal; j++) {
				for(i=0; i<cd.wFinal; i++) {
					
					if(aad[j][i] >= 0) {
						// The first side with a known value decides the gear: 0 passes isTurnRight
						// true, 1 false, and a gear with none is shown still.
						for(t=0; t<4; t++) {
							if(aaaTurn[j][i][t] >= 0) {
								aag[j][i].SetData(aad[j][i], true, (((j+i) % 2) == (cd.hFinal-1)%2), aaaTurn[j][i][t] == 0, cd);
								break;
							}
						}
						if(t >= 4) {
							aag[j][i].SetData(aad[j][i], false, (((j+i) % 2) == (cd.hFinal-1)%2), false, cd);
						}
					}
					else {
						aag[j][i].SetData(-1, false, false, false, cd);
					}
				} // X
			} // Y
		}
		
		// Completion: every start, end or other 100-plus cell must have a known value on some
		// side.
		for(j=0; j<cd.hFinal; j++) {
			for(i=0; i<cd.wFinal; i++) {
				v = aad[j][i];
				if(v >= 100) {
					for(t=0; t<4; t++) {
						if(aaaTurn[j][i][t] < 0) continue;
						break;
					}
					if(t>=4) return false; // 未完成
				}
			}
		}
		return true;
	}
	

	
	/**
	 * Applies a pending m_flagNext and restarts m_ctimeFlag with that state's length: 1 waits 100
	 * before play, 100 is play with a very long timer, and 10000 or 20000 wait 100 and hand over
	 * to 9999 or 19999 through CGameMain.m_flagNext.
	 */
	public void UpdateFlag(){
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext; 
			switch(m_flagMain) {
			case 1: m_timeFlag = 100; break;
			case 100: m_timeFlag = 10000000; break;
			case 10000: m_timeFlag = 100; CGameMain.m_flagNext = 9999; break;
			case 20000: m_timeFlag = 100; CGameMain.m_flagNext = 19999; break;
			default: break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	/**
	 * Only state 1 advances here, to 100, once m_ctimeFlag has run its full time.
	 */
	public void Timer(){
		if (m_flagMain == m_flagNext) { 
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag) {
				switch(m_flagMain) {
				case 1: m_flagNext = 100; break;
				default: break;
				}
			}
		}
	}
	
	/**
	 * Syncs with btnHelp, dropping any drag first. Turning help on backs up aaData into aaData2,
	 * empties each movable cell and puts back the solution value of the first m_nowHelp movable
	 * pieces in generation order from aaItem[1]; turning it off restores the backup.
	 */
	public void SetHelp()
	{
		m_isShowHelp = btnHelp.isShowHelp;
		flagShowHelp = btnHelp.m_nowHelp;
		SetData0();
		aaSelect[0][0] = -1;
		
		int i,j;
		int ix,iy;
		if(btnHelp.isShowHelp == true) {
			for(j=0; j<m_cData.hFinal; j++) {
				for(i=0; i<m_cData.wFinal; i++) {
					aaData2[j][i] = aaData[j][i];
					    if(aaMove[j][i] > 0) aaData[j][i] = -1;

				}
			}
			int n = 0;
			// Fixed items raise n so they do not use up the count, e.g. with m_nowHelp 2 and a
			// fixed end at aaItem[2], the loop runs three times and shows the pieces from
			// aaItem[1] and aaItem[3].
			for(i=0; i<btnHelp.m_nowHelp+n; i++) {
				if(i >= m_cData.cFinal) break;
				ix = m_cData.aaItem[i+1][0];
				iy = m_cData.aaItem[i+1][1];
			    if(aaMove[iy][ix] == 0) {
			    	n++;
			    	continue;
			    }
					aaData[iy][ix] = m_cData.aaData[iy][ix];
			}
		}
		else {
			for(j=0; j<MY; j++) {
				for(i=0; i<MX; i++) {
					aaData[j][i] = aaData2[j][i];
				}
			}
		}
		UpdateData();
	}
	
	@Override
	public void OnPaint(Point pt)
	{	
		// Per frame: places the focus frames on the drag origin and target and keeps the dragged
		// copy under the pointer, then syncs help while playing, runs the state timers and draws
		// through the base class.
		if(aaSelect[0][0] >= 0) {
		aEffFocus[0].m_isShow = true;
		// The target frame hides while the pointer is still over the origin cell.
		if(aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1]) {
			aEffFocus[1].m_isShow = false;
		}
		else {
			aEffFocus[1].m_isShow = true;
		}
		aEffFocus[0].m_ptPos.set(m_aaPicBack[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.x, m_aaPicBack[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.y);
		aEffFocus[1].m_ptPos.set(m_aaPicBack[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.x, m_aaPicBack[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.y);
		// Subtracting ptSpace keeps the point where the piece was grabbed under the pointer.
		m_gearSelect.m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
		}
		else if(aEffFocus[0].m_isShow == true) {
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			m_gearSelect.m_isShow = false;
		}
		
		if(m_flagMain == 100) {
			    if(m_isShowHelp != btnHelp.isShowHelp) {
			      SetHelp();
			    }
		}

		if(m_isShowHelp == true) {
			if(flagShowHelp == 0) {
			      if(ctimeHelp0.Get() == ctimeHelp0.GetSetTime()) {
			        for(int j=0; j<m_cData.hFinal; j++) {
			          for(int i=0; i<m_cData.wFinal; i++) {
			        	  int t = aaData[j][i]%10;
			        	  if(t == 5 && aaData[j][i] < 100) {
			        		  aaData[j][i] = (CGV.RandMath(m_cData.cFinal)+1)*10 + t;
			        	  }
			          }
			        }
			        UpdateData();
			      }
			}
		}

		
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		// Input counts only in the playing state 100. Message 2 starts a drag on a movable piece,
		// 1 updates the previewed swap and -1 ends it; the reset button restores the dealt layout
		// and a change in btnHelp goes to SetHelp.
		int i,j;
		if(m_flagMain == 100) {
		super.OnMessage(pt, message, p1, p2);
		if(message == -1) {
			// -1 also stops the red flash.
			isShowHelp = false;
			aEffFocus[2].m_isShow = false;
		}
	    if(CGV.IsMouseUp(btnRe)) {
	    	SetData0();
	    	CGV.CopyIntArray2(aaData, aaData0, MY, MX);
	      m_cData.eff0 = null;
	      UpdateData();
	      aaSelect[0][0] = -1;
	    }
	    else if(m_flagMain == 100 && m_isShowHelp != btnHelp.isShowHelp) {
	      SetHelp();
	    }
	    else if((m_flagMain == 100) && btnHelp.isShowHelp == false) {
			int x = -1, y = -1;

			// 按下
			if(message == 2 && aaSelect[0][0] < 0) {
				for(j=0; j<m_cData.hFinal; j++) {
					for(i=0; i<m_cData.wFinal; i++) {
						if(aaData[j][i] < 0) continue;
						// The hit test uses the 80×80 cell at the background picture's position;
						// empty cells were skipped above, so only pieces can be picked.
						if(CGV.IsInRect2(pt.x, pt.y, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, 80, 80)) {
							if(aaMove[j][i] > 0) {
								x = i;
								y = j;
								ptDown.set(CGV.msgPt.x-m_aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y-m_aaPicBack[y][x].m_ptPos.y);    
							}
							else {
								// 不能移动，闪红框
								aEffFocus[2].SetFlash(1, 0, 900000000, aBmpGear[32], 900.0f*1000, 0,0, 0,0, 255, 128, 0,0, 1,1,1,1);
								aEffFocus[2].m_ptPos.set(m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y);
							}
							
							j=MY;
							break;
						}
					}
				}    				
			}
			// 拖动
			else if(message == 1 && aaSelect[0][0] >= 0) {
				// ptCheck is the dragged piece's top-left corner; adding 30 tests a point 30
				// pixels inside it, e.g. grab offset (10,10) and pointer (200,150) give corner
				// (190,140) and test point (220,170).
				Point ptCheck = new Point();
				ptCheck.set(CGV.msgPt.x-ptDown.x, CGV.msgPt.y-ptDown.y);
				for(j=0; j<m_cData.hFinal; j++) {
					for(i=0; i<m_cData.wFinal; i++) {
						// Any movable cell can be the target, empty ones too, so a piece can be
						// dropped into a gap.
						if(aaMove[j][i] > 0 && CGV.IsInRect2(ptCheck.x+30, ptCheck.y+30, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, 80, 80)) {
							x = i;
							y = j;
							j=MY;
							break;
						}
					}
				}
			}
			
			if(x >= 0) {
				if(message == 2) {
					aaSelect[0][0] = x;
					aaSelect[0][1] = y;
					aaSelect[0][2] = aaData[y][x];
					aaSelect[1][0] = x;
					aaSelect[1][1] = y;
					aaSelect[1][2] = aaData[y][x];
					// 备份数据
					for(j=0; j<MY; j++) {
						for(i=0; i<MX; i++) {
							aaData2[j][i] = aaData[j][i];
						}
					}
					
					// The dragged copy takes the picked gear's type and top flag but is shown
					// still.
					m_gearSelect.SetData(m_aaGear[aaSelect[0][1]][aaSelect[0][0]].m_typeGear, false, m_aaGear[aaSelect[0][1]][aaSelect[0][0]].m_isTop, false, m_cData);
					m_gearSelect.m_isTop = m_aaGear[aaSelect[0][1]][aaSelect[0][0]].m_isTop;
					m_gearSelect.m_isShow = true;
					ptSpace.set(CGV.msgPt.x-m_aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y-m_aaPicBack[y][x].m_ptPos.y);
					UpdateData();
	    		}
				else if(message == 1) {
					// 换位
					for(j=0; j<MY; j++) {
						for(i=0; i<MX; i++) {
							aaData[j][i] = aaData2[j][i];
						}
					}
					
					aaSelect[1][0] = x;
					aaSelect[1][1] = y;
					aaSelect[1][2] = aaData[y][x];
					
					// 是否需要换位
					if(aaSelect[0][0] != aaSelect[1][0] || aaSelect[0][1] != aaSelect[1][1]) {
						aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
						aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
					}
					
					UpdateData();
				}
			}
			// Release commits the last previewed swap onto the backup and runs a full check;
			// passing sets m_flagNext to 10000, which UpdateFlag acts on.
			if(message == -1 && aaSelect[0][0] >= 0) {
				// 复原数据
				for(j=0; j<MY; j++) {
					for(i=0; i<MX; i++) {
						aaData[j][i] = aaData2[j][i];
					}
				}
				
				SetData0();
				
				// 是否需要换位
				if(aaSelect[0][0] != aaSelect[1][0] || aaSelect[0][1] != aaSelect[1][1]) {
					aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
					aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
				}
				
				if(UpdateData(true, m_cData, aaData, m_aaGear) == true) {
					m_flagNext = 10000;
				}
				
				aaSelect[0][0] = -1;
				return;
			}
		}
		}
	  }
	
	@Override
	void CreateRuleData()
	{
		// Builds the demo: a fixed seed gives the same 5×4 board each time, then each movable
		// piece, last generated first, is moved to a random free cell and the move recorded in
		// aaPaintRule for PaintRule to play back. The scrambled layout is kept in aaData0Rule for
		// the replay loop.
		super.CreateRuleData();
		m_cDataRule.SetRandSeed(231145789);
		int h = 4;
		int w = 5;
		m_cDataRule.GetData(w, h);
		CGV.CopyIntArray2(aaDataRule, m_cDataRule.aaData, 4, 5);
		
		int i,j;
		for(j=0; j<h; j++) {
			for(i=0; i<w; i++) {
				m_aaGearRule[j][i].SetData(-1, false, false, false, m_cDataRule);
				aaMoveRule[j][i] = 1;
			}
		}
		
		for(j=0; j<m_cDataRule.hFinal; j++) {
			for(i=0; i<m_cDataRule.wFinal; i++) {
				if(m_cDataRule.aaData[j][i] > 100) aaMoveRule[j][i] = 0;
				else aaMoveRule[j][i] = 1;
			}
		}
		
		for(j=0; j<m_cDataRule.hFinal; j++) {
			for(i=0; i<m_cDataRule.wFinal; i++) {
				m_aaGearRule[j][i].m_isCanMove = (aaMoveRule[j][i] == 1);
				m_aaPicBackRule[j][i].m_bmpArea = (aaMoveRule[j][i] == 1) ? aBmpGear[21] : aBmpGear[20];
			}
		}
		
		// 把可移动的齿轮随机放到空位，并记录演示步骤
		cntPaintRule = 0;
		for(int n=m_cDataRule.cFinal-1; n>=0; n--) {
			int x = m_cDataRule.aaItem[n][0];
			int y = m_cDataRule.aaItem[n][1];
			if(m_cDataRule.aaData[y][x] > 100) continue;
			// The random target must not hold a piece; cells emptied by earlier moves are allowed.
			do {
				i = m_cDataRule.Rand(5);
				j = m_cDataRule.Rand(4);
			} while(aaDataRule[j][i] > 0);
			aaDataRule[j][i] = aaDataRule[y][x];
			aaDataRule[y][x] = -1;
			aaPaintRule[cntPaintRule][0] = x;
			aaPaintRule[cntPaintRule][1] = y;
			aaPaintRule[cntPaintRule][2] = i;
			aaPaintRule[cntPaintRule][3] = j;
			cntPaintRule++;
		}
		
		CGV.CopyIntArray2(aaData0Rule, aaDataRule, 4, 5);
		UpdateData(true, m_cDataRule, aaDataRule, m_aaGearRule);
		gearMoveRule.m_isCanMove = true;
		gearMoveRule.m_isShow = false;
		// flagPaintRule -1 with a 2000 timer makes the demo idle before its first move.
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}
	
	@Override
	void PaintRule(Point pt)
	{
		// Advances flagPaintRule each time ctimePaintRule runs out: 0 up to cntPaintRule-1 count
		// finished moves, with 1000 added while a move slides, 100 is the pause after the last
		// one, 200 the cross-fade back to the scramble, then -1 starts over. Moves replay from the
		// end of aaPaintRule, so the first generated piece goes home first.
		uiRule.OnPaintPre();
		Point ptShow = new Point(pt.x+m_ptPos.x, pt.y+m_ptPos.y+10);
		int i,j;
		int x,y;
		int n;
		
		if(ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			// 移动结束，放下齿轮
			if(flagPaintRule >= 1000) {
				// Move done: the piece lands on its solution cell, the demo board is rechecked so
				// the chain turns as far as it reaches, and a 500 pause follows.
				flagPaintRule %= 1000;
				x = aaPaintRule[cntPaintRule-1-flagPaintRule][0];
				y = aaPaintRule[cntPaintRule-1-flagPaintRule][1];
				aaDataRule[y][x] = m_cDataRule.aaData[y][x];
				m_aaGearRule[y][x].SetData(aaDataRule[y][x], false, false, false, m_cDataRule);
				UpdateData(true, m_cDataRule, aaDataRule, m_aaGearRule);
				gearMoveRule.m_isShow = false;
				ctimePaintRule.Set(0, 500);
			}
			// 开始移动下一个齿轮
			else if(flagPaintRule < cntPaintRule-1) {
				flagPaintRule++;
				x = aaPaintRule[cntPaintRule-1-flagPaintRule][0];
				y = aaPaintRule[cntPaintRule-1-flagPaintRule][1];
				i = aaPaintRule[cntPaintRule-1-flagPaintRule][2];
				j = aaPaintRule[cntPaintRule-1-flagPaintRule][3];
				flagPaintRule += 1000;
				// Slide time is 350 per unit of the distance sqrt((x-i)²+(y-j)²); e.g. from (4,3) to
				// (1,0) that is sqrt(18), truncated to 4, for 1400.
				n = (int) Math.pow((x-i)*(x-i)+(y-j)*(y-j), 0.5);
				ctimePaintRule.Set(0, n*350);
				// The moving piece takes the value of its scrambled cell (i, j), which is emptied,
				// and slides to its solution cell (x, y).
				gearMoveRule.SetData(aaDataRule[j][i], false, (((j+i) % 2) == (m_cDataRule.hFinal-1)%2), false, m_cDataRule);
				aaDataRule[j][i] = -1;
				UpdateData(true, m_cDataRule, aaDataRule, m_aaGearRule);
				gearMoveRule.m_isShow = true;
			}
			else if(flagPaintRule < 100) {
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 1500);
			}
			// 淡出回到初始状态
			else if(flagPaintRule < 200) {
				// aaData2Rule keeps the solved board for fading out and aaDataRule returns to the
				// scramble; non-fixed gears are hidden because the fade draws both layouts by
				// hand.
				CGV.CopyIntArray2(aaData2Rule, aaDataRule, 4, 5);
				CGV.CopyIntArray2(aaDataRule, aaData0Rule, 4, 5);
				for(j=0; j<m_cDataRule.hFinal; j++) {
					for(i=0; i<m_cDataRule.wFinal; i++) {
						if(aaDataRule[j][i] < 100) {
							m_aaGearRule[j][i].m_isShow = false;
						}
					}
				}
				UpdateData(true, m_cDataRule, aaDataRule, m_aaGearRule);
				flagPaintRule = 200;
				ctimePaintRule.Set(0, 1000);
			}
			else if(flagPaintRule < 300) {
				for(j=0; j<m_cDataRule.hFinal; j++) {
					for(i=0; i<m_cDataRule.wFinal; i++) {
						m_aaGearRule[j][i].m_isShow = true;
					}
				}
				UpdateData(true, m_cDataRule, aaDataRule, m_aaGearRule);
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		
		// Linear slide, e.g. from (1,0) to (4,3) over 1400, halfway at 700 gives x =
		// 1*80+40+3*80*700/1400 = 240; multiplying before dividing keeps integer precision.
		if(flagPaintRule >= 1000) {
			n = flagPaintRule%1000;
			x = aaPaintRule[cntPaintRule-1-n][0];
			y = aaPaintRule[cntPaintRule-1-n][1];
			i = aaPaintRule[cntPaintRule-1-n][2];
			j = aaPaintRule[cntPaintRule-1-n][3];
			uiRule.SetChildPos(gearMoveRule,
					i*80+40+(x-i)*80*ctimePaintRule.Get()/ctimePaintRule.GetSetTime(),
					j*80+(y-j)*80*ctimePaintRule.Get()/ctimePaintRule.GetSetTime());
		}
		
		uiRule.OnPaint(ptShow);
		
		if(flagPaintRule == 200) {
			CUiEffect._m_pat.reset();
			// n grows from 0 to 255 with elapsed time: solved pieces fade out at 255-n and
			// scrambled ones fade in at n, e.g. 500 of 1000 gives n = 127.
			n = ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime();
			for(j=0; j<m_cDataRule.hFinal; j++) {
				for(i=0; i<m_cDataRule.wFinal; i++) {
					if(aaDataRule[j][i] > 100) continue;
					// Only a single gear's picture depends on isGreen: 10 for the solved layout,
					// 11 for the scramble.
					if(aaData2Rule[j][i] > 0 && aaData2Rule[j][i] < 100) {
						ShowPaintRuleGear(aaData2Rule[j][i], i*80+(ptShow.x+40), j*80+ptShow.y, 255-n, (((j+i) % 2) == (m_cDataRule.hFinal-1)%2), true);
					}
					if(aaData0Rule[j][i] > 0 && aaData0Rule[j][i] < 100) {
						ShowPaintRuleGear(aaData0Rule[j][i], i*80+(ptShow.x+40), j*80+ptShow.y, n, (((j+i) % 2) == (m_cDataRule.hFinal-1)%2), false);
					}
				}
			}
		}
	}
	
	/**
	 * Draws bmp with its top-left at (x, y), turned r degrees about its centre, through
	 * CUiEffect's shared matrix and paint, which each call resets or overwrites.
	 */
	void _ShowPaintRuleGear(Bitmap bmp, int x, int y, int alpha, int r)
	{
		CUiEffect._m_pat.setAlpha(alpha);
		CUiEffect._m_mtx.reset();
		CUiEffect._m_mtx.postTranslate(x, y);
		CUiEffect._m_mtx.postRotate(r, bmp.getWidth()/2+x, bmp.getHeight()/2+y);
		CGV.cv.drawBitmap(bmp, CUiEffect._m_mtx, CUiEffect._m_pat);
	}
	
	/**
	 * Still drawing of a piece, laid out as in CGameGear: a single gear as one picture at (-5,-5),
	 * otherwise the shape's frame with small gears on the used sides, up (19,-5), left (-5,19),
	 * down (19,43), right (43,19), plus the middle gear at (29,29) for straight pieces. Non-top
	 * cells start the small gears 30 degrees on (12 for single gears) and the middle gear at 90.
	 */
	void ShowPaintRuleGear(int typeGear, int x, int y, int alpha, boolean isTop, boolean isGreen)
	{
		int md = m_cData.MatchData(typeGear);
		int degree = 0;
		switch(md/10) {
		case 1:
			if(isTop == false) degree += 12;
			_ShowPaintRuleGear(aBmpGear[isGreen ? 10 : 11], x-5, y-5, alpha, degree);
			break;
		default:
			switch(md%10) {
			case 0:
				_ShowPaintRuleGear(aBmpGear[13], x, y, alpha, 0);
				if(isTop == false) {
					_ShowPaintRuleGear(aBmpGear[8], x+29, y+29, alpha, 90);
					degree += 30;
					_ShowPaintRuleGear(aBmpGear[4], x+19, y-5, alpha, degree);
					_ShowPaintRuleGear(aBmpGear[5], x+19, y+43, alpha, degree);
					break;
				}
				_ShowPaintRuleGear(aBmpGear[4], x+19, y-5, alpha, degree);
				_ShowPaintRuleGear(aBmpGear[8], x+29, y+29, alpha, degree);
				_ShowPaintRuleGear(aBmpGear[5], x+19, y+43, alpha, degree);
				break;
			case 1:
				_ShowPaintRuleGear(aBmpGear[14], x, y, alpha, 0);
				if(isTop == false) {
					_ShowPaintRuleGear(aBmpGear[9], x+29, y+29, alpha, 90);
					degree += 30;
					_ShowPaintRuleGear(aBmpGear[6], x-5, y+19, alpha, degree);
					_ShowPaintRuleGear(aBmpGear[7], x+43, y+19, alpha, degree);
					break;
				}
				_ShowPaintRuleGear(aBmpGear[6], x-5, y+19, alpha, degree);
				_ShowPaintRuleGear(aBmpGear[9], x+29, y+29, alpha, degree);
				_ShowPaintRuleGear(aBmpGear[7], x+43, y+19, alpha, degree);
				break;
			case 2:
				_ShowPaintRuleGear(aBmpGear[15], x, y, alpha, 0);
				if(isTop == false) degree += 30;
				_ShowPaintRuleGear(aBmpGear[4], x+19, y-5, alpha, degree);
				_ShowPaintRuleGear(aBmpGear[6], x-5, y+19, alpha, degree);
				break;
			case 3:
				_ShowPaintRuleGear(aBmpGear[16], x, y, alpha, 0);
				if(isTop == false) degree += 30;
				_ShowPaintRuleGear(aBmpGear[6], x-5, y+19, alpha, degree);
				_ShowPaintRuleGear(aBmpGear[5], x+19, y+43, alpha, degree);
				break;
			case 4:
				_ShowPaintRuleGear(aBmpGear[17], x, y, alpha, 0);
				if(isTop == false) degree += 30;
				_ShowPaintRuleGear(aBmpGear[5], x+19, y+43, alpha, degree);
				_ShowPaintRuleGear(aBmpGear[7], x+43, y+19, alpha, degree);
				break;
			default:
				_ShowPaintRuleGear(aBmpGear[18], x, y, alpha, 0);
				if(isTop == false) degree += 30;
				_ShowPaintRuleGear(aBmpGear[7], x+43, y+19, alpha, degree);
				_ShowPaintRuleGear(aBmpGear[4], x+19, y-5, alpha, degree);
				break;
			}
			break;
		}
	}
	
	/**
	 * One cell's view: a frame picture for two-sided pieces and three effect layers for gear
	 * pictures. SetData picks between a still pose from _SetData and looping rotations kept in
	 * phase with the start gear through cd.eff0; m_typeGearPre and m_isRotatePre remember the last
	 * state so a gear that stops can fade its turning picture out.
	 */
	class CGameGear extends CUiBase
	{
		CUiPic picGearFrame = new CUiPic(R.drawable.g030_004);
		
		boolean m_isCanMove, m_isRotate, m_isRotatePre, isTurnRight, m_isTop;
		
		CUiEffect[] aEffGear = new CUiEffect[3];
		public CGameGear()
		{
			Add(picGearFrame, 0,0);
			aEffGear[0] = new CUiEffect();
			Add(aEffGear[0], 0,0);
			aEffGear[1] = new CUiEffect();
			Add(aEffGear[1], 0,0);
			aEffGear[2] = new CUiEffect();
			Add(aEffGear[2], 0,0);
		}
		
		/**
		 * Shows a piece in the clash state: the start gear (code 11) gets a SetFlash2 effect
		 * swinging from 5 degrees below to 5 above its angle, using the stored m_isTop, and clears
		 * cd.eff0; other pieces get their still pose.
		 */
		public void SetStop(int typeGear, boolean isTop, CGameData0014 cd)
		{
			int md = m_cData.MatchData(typeGear);
			if(md == 11) { // 特殊点
				m_isRotate = false;
				aEffGear[0].m_isShow = false;
				aEffGear[1].m_isShow = false;
				int degree = 0;
				if(m_isTop == false) degree += 12;
				aEffGear[0].SetFlash2(1, 0, 840000000, aBmpGear[0], 3600.0f*1000, -5,-5, -5,-5, m_alpha, m_alpha, degree-5, degree+5, 1,1,1,1);
				cd.eff0 = null;
			}
			else {
				SetData(typeGear, false, isTop, false, cd);
			}
		}

		
		public void _SetData(int typeGear, CGameData0014 cd)
		{
			// Sets the still pose for m_typeGear. The start gear is the exception: if cd.eff0 is
			// empty it starts its endless loop and records itself there as the shared clock. End
			// gears sit on their connecting side, e.g. 112 at (-4,15) on the left; when
			// m_isRotatePre is set, aEffGear[1] fades the turning picture from m_alpha to 0 over
			// 500.
			int md = m_cData.MatchData(m_typeGear);
			int degree = 0;
			switch(md/10) {
			case 1: // 特殊点
				switch(md%10) {
				case 1:
					if(cd.eff0 == null) {
						if(m_isTop == false) degree += 12;
						aEffGear[0].SetLoop(1, 0, 1680000000, aBmpGear[0], 120.0f*1000, -5,-5, -5,-5, m_alpha, m_alpha, degree, degree+360, 1,1,1,1);
						cd.eff0 = aEffGear[0];
					}
					else {
						aEffGear[0].m_isShow = true;
					}
					break;
				case 2:
					if(m_isTop == false) degree += 22;
					aEffGear[0].SetMove2(1, 0, 100, aBmpGear[3], -4,15, -4,15, m_alpha, m_alpha, degree+22, degree+22, 1,1,1,1);
					if(m_isRotatePre == true) {
						aEffGear[1].SetMove2(0, 0, 500, aBmpGear[2], -4,15, -4,15, m_alpha, 0, degree+22, degree+22, 1,1,1,1);
					}
					break;
				case 3:
					if(m_isTop == false) degree += 22;
					aEffGear[0].SetMove2(1, 0, 100, aBmpGear[3], 15,34, 15,34, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					if(m_isRotatePre == true) {
						aEffGear[1].SetMove2(0, 0, 500, aBmpGear[2], 15,34, 15,34, m_alpha, 0, degree, degree, 1,1,1,1);
					}
					break;
				case 4:
					if(m_isTop == false) degree += 22;
					aEffGear[0].SetMove2(1, 0, 100, aBmpGear[3], 34,15, 34,15, m_alpha, m_alpha, degree+22, degree+22, 1,1,1,1);
					if(m_isRotatePre == true) {
						aEffGear[1].SetMove2(0, 0, 500, aBmpGear[2], 34,15, 34,15, m_alpha, 0, degree+22, degree+22, 1,1,1,1);
					}
					break;
				case 5:
					if(m_isTop == false) degree += 22;
					aEffGear[0].SetMove2(1, 0, 100, aBmpGear[3], 15,-4, 15,-4, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					if(m_isRotatePre == true) {
						aEffGear[1].SetMove2(0, 0, 500, aBmpGear[2], 15,-4, 15,-4, m_alpha, 0, degree, degree, 1,1,1,1);
					}
					break;
				case 8:
					if(m_isTop == false) degree += 12;
					aEffGear[0].SetMove2(1, 0, 100, m_isCanMove ? aBmpGear[11] : aBmpGear[1], -5,-5,-5,-5, m_alpha,m_alpha, degree,degree, 1,1,1,1);
					if(m_isRotatePre == true) {
						aEffGear[1].SetMove2(0, 0, 500, m_isCanMove ? aBmpGear[10] : aBmpGear[0], -5,-5,-5,-5, m_alpha,0, degree,degree, 1,1,1,1);
					}
					break;
				default:
					if(m_isTop == false) degree += 12;
					aEffGear[0].SetMove2(1, 0, 100, m_isCanMove ? aBmpGear[11] : aBmpGear[1], -5,-5,-5,-5, m_alpha,m_alpha, degree,degree, 1,1,1,1);
					if(m_isRotatePre == true) {
						aEffGear[1].SetMove2(0, 0, 500, m_isCanMove ? aBmpGear[10] : aBmpGear[0], -5,-5,-5,-5, m_alpha,0, degree,degree, 1,1,1,1);
					}
					break;
				}
				break;

			default:
				switch(md%10) {
				case 0:
					// On non-top cells a straight piece's middle gear starts at 90 degrees and its
					// small gears at 30.
					if(m_isTop == false) {
						aEffGear[1].SetMove2(1, 0, 100, aBmpGear[8], 29,29, 29,29, m_alpha, m_alpha, 90, 90, 1,1,1,1);
						degree += 30;
						aEffGear[0].SetMove2(1, 0, 100, aBmpGear[4], 19,-5, 19,-5, m_alpha, m_alpha, degree, degree, 1,1,1,1);
						aEffGear[2].SetMove2(1, 0, 100, aBmpGear[5], 19,43, 19,43, m_alpha, m_alpha, degree, degree, 1,1,1,1);
						break;
					}
					aEffGear[0].SetMove2(1, 0, 100, aBmpGear[4], 19,-5, 19,-5, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					aEffGear[1].SetMove2(1, 0, 100, aBmpGear[8], 29,29, 29,29, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					aEffGear[2].SetMove2(1, 0, 100, aBmpGear[5], 19,43, 19,43, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					break;
				case 1:
					if(m_isTop == false) {
						aEffGear[1].SetMove2(1, 0, 100, aBmpGear[9], 29,29, 29,29, m_alpha, m_alpha, 90, 90, 1,1,1,1);
						degree += 30;
						aEffGear[0].SetMove2(1, 0, 100, aBmpGear[6], -5,19, -5,19, m_alpha, m_alpha, degree, degree, 1,1,1,1);
						aEffGear[2].SetMove2(1, 0, 100, aBmpGear[7], 43,19, 43,19, m_alpha, m_alpha, degree, degree, 1,1,1,1);
						break;
					}
					aEffGear[0].SetMove2(1, 0, 100, aBmpGear[6], -5,19, -5,19, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					aEffGear[1].SetMove2(1, 0, 100, aBmpGear[9], 29,29, 29,29, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					aEffGear[2].SetMove2(1, 0, 100, aBmpGear[7], 43,19, 43,19, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					break;
				case 2:
					if(m_isTop == false) degree += 30;
					aEffGear[0].SetMove2(1, 0, 100, aBmpGear[4], 19,-5, 19,-5, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					aEffGear[1].SetMove2(1, 0, 100, aBmpGear[6], -5,19, -5,19, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					break;
				case 3:
					if(m_isTop == false) degree += 30;
					aEffGear[0].SetMove2(1, 0, 100, aBmpGear[6], -5,19, -5,19, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					aEffGear[1].SetMove2(1, 0, 100, aBmpGear[5], 19,43, 19,43, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					break;
				case 4:
					if(m_isTop == false) degree += 30;
					aEffGear[0].SetMove2(1, 0, 100, aBmpGear[5], 19,43, 19,43, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					aEffGear[1].SetMove2(1, 0, 100, aBmpGear[7], 43,19, 43,19, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					break;
				default:
					if(m_isTop == false) degree += 30;
					aEffGear[0].SetMove2(1, 0, 100, aBmpGear[7], 43,19, 43,19, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					aEffGear[1].SetMove2(1, 0, 100, aBmpGear[4], 19,-5, 19,-5, m_alpha, m_alpha, degree, degree, 1,1,1,1);
					break;
				}
				break;
			}
		}
		/**
		 * -1 in these marks an empty cell.
		 */
		int m_typeGear = 0, m_typeGearPre = 0;
		/**
		 * Feeds the alpha of the still poses; m_gearSelect sets it to 128.
		 */
		int m_alpha = 255;
		
		public void SetData(int typeGear, boolean isRotate, boolean isTop, boolean isTurnRight, CGameData0014 cd)
		{
			// Shows typeGear turning or still. A negative type clears the cell and 111 is always
			// re-applied; any other piece is rebuilt only when type, turning or top flag changed,
			// so repeated UpdateData calls leave running loops alone.
			if(typeGear < 0) {
				aEffGear[0].m_isShow = false;
				aEffGear[1].m_isShow = false;
				aEffGear[2].m_isShow = false;
				m_isRotate = false;
				m_isRotatePre = false;
				m_typeGearPre = -1;
				m_typeGear = -1;
				picGearFrame.m_bmpArea = null;
				return;
			}
			if(typeGear == 111) {
				m_typeGear = typeGear;
				m_isRotate = isRotate;
				m_isTop = isTop;
				_SetData(typeGear, cd);
				return;
			}
			if(typeGear != m_typeGear || isRotate != m_isRotate || isTop != m_isTop) {
				aEffGear[0].m_isShow = false;
				aEffGear[1].m_isShow = false;
				aEffGear[2].m_isShow = false;
				m_typeGearPre = m_typeGear;
				m_typeGear = typeGear;
				m_isRotatePre = m_isRotate;
				m_isRotate = isRotate;
				m_isTop = isTop;
				
				// A new piece type gets no fade from the old picture.
				if(m_typeGear != m_typeGearPre) m_isRotatePre = m_isRotate;
				
				int t2 = m_cData.MatchData(m_typeGear);
				if(t2/10 == 1) { // 特殊点，只能自旋
					picGearFrame.m_bmpArea = null;
				}
				else {
					switch(t2%10) {
					case 0: picGearFrame.m_bmpArea = aBmpGear[13]; break;
					case 1: picGearFrame.m_bmpArea = aBmpGear[14]; break;
					case 2: picGearFrame.m_bmpArea = aBmpGear[15]; break;
					case 3: picGearFrame.m_bmpArea = aBmpGear[16]; break;
					case 4: picGearFrame.m_bmpArea = aBmpGear[17]; break;
					default: picGearFrame.m_bmpArea = aBmpGear[18]; break;
					}
				}
				
				if(isRotate == true && !(t2 == 11 && cd.eff0 == null)) {
					// 与起点齿轮的动画同步
					int timeOver = (int) (CGV._timeNow - cd.eff0.m_timeStart);
		          int degree = 0;
					switch(t2/10) {
					case 1:
				          switch(t2%10) {
				          case 1:
				            aEffGear[0].m_isShow = true;
				            break;
				          case 2: // 2-5旋转
				            if(m_isTop == false) degree += 22;
				            // End gears loop with length 210*1000 and isTurnRight picks a sweep of
				            // +360 or -360; if the gear was still before, aEffGear[1] gets the
				            // still picture with alpha 255 going to 0 over 500, tied to
				            // aEffGear[0].
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[2], 210.0f*1000, -4,15,-4,15, 255, 255, degree+22, isTurnRight?(degree+360+22):(degree-360+22), 1,1,1,1);
				            if(m_isRotatePre == false) 
				              aEffGear[1].SetLoopMatchAlpha(aEffGear[0], 0,0, 500, aBmpGear[3], 255,0);
				            break;
				          case 3:
				            if(m_isTop == false) degree += 22;
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[2], 210*1000, 15,34,15,34, 255,255, degree, isTurnRight?(degree+360):(degree-360), 1,1,1,1);
				            if(m_isRotatePre == false) 
				              aEffGear[1].SetLoopMatchAlpha(aEffGear[0], 0,0, 500, aBmpGear[3], 255,0);
				            break;
				          case 4:
				            if(m_isTop == false) degree += 22;
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[2], 210*1000, 34,15,34,15, 255,255, degree+22, isTurnRight?(degree+360+22):(degree-360+22), 1,1,1,1);
				            if(m_isRotatePre == false) 
				              aEffGear[1].SetLoopMatchAlpha(aEffGear[0], 0,0, 500, aBmpGear[3], 255,0);
				            break;
				          case 5:
				            if(m_isTop == false) degree += 22;
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[2], 210*1000, 15,-4,15,-4, 255,255, degree, isTurnRight?(degree+360):(degree-360), 1,1,1,1);
				            if(m_isRotatePre == false) 
				              aEffGear[1].SetLoopMatchAlpha(aEffGear[0], 0,0, 500, aBmpGear[3], 255,0);
				            break;
				          case 8:
				            if(m_isTop == false) degree += 12;
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, m_isCanMove ? aBmpGear[10] : aBmpGear[0], 120*1000, -5,-5,-5,-5, 255,255, degree, isTurnRight?(degree+360):(degree-360), 1,1,1,1);
				            if(m_isRotatePre == false) 
				              aEffGear[1].SetLoopMatchAlpha(aEffGear[0], 0,0, 500, m_isCanMove ? aBmpGear[11] : aBmpGear[1], 255,0);
				            break;
				          default:
				            if(m_isTop == false) degree += 12;
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, m_isCanMove ? aBmpGear[10] : aBmpGear[0], 120*1000, -5,-5,-5,-5, 255,255, degree, isTurnRight?(degree+360):(degree-360), 1,1,1,1);
				            if(m_isRotatePre == false) 
				              aEffGear[1].SetLoopMatchAlpha(aEffGear[0], 0,0, 500, m_isCanMove ? aBmpGear[11] : aBmpGear[1], 255,0);
				            break;
				          }
				          break;
					default:
				          switch(t2%10) {
				          case 0:
				            if(m_isTop == false) {
				              // Straight pieces: the small gears turn with isTurnRight and the
				              // middle gear the other way, with a loop length three times theirs
				              // (840*1000 against 280*1000).
				              aEffGear[1].SetLoop(1, -timeOver, 1680000000, aBmpGear[8], 840*1000, 29,29,29,29, 255,255, 90, (isTurnRight?-360:360)+90, 1,1,1,1);
				              degree += 30;
				              aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[4], 280*1000, 19,-5, 19,-5, 255,255, degree, isTurnRight?390:-330, 1,1,1,1);
				              aEffGear[2].SetLoop(1, -timeOver, 1680000000, aBmpGear[5], 280*1000, 19,43, 19,43, 255,255, degree, isTurnRight?390:-330, 1,1,1,1);
				              break;
				            }
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[4], 280*1000, 19,-5, 19,-5, 255,255, degree, isTurnRight?360:-360, 1,1,1,1);
				            aEffGear[1].SetLoop(1, -timeOver, 1680000000, aBmpGear[8], 840*1000, 29,29, 29,29, 255,255, degree, isTurnRight?-360:360, 1,1,1,1);
				            aEffGear[2].SetLoop(1, -timeOver, 1680000000, aBmpGear[5], 280*1000, 19,43, 19,43, 255,255, degree, isTurnRight?360:-360, 1,1,1,1);
				            break;
				          case 1:
				            if(m_isTop == false) {
				              aEffGear[1].SetLoop(1, -timeOver, 1680000000, aBmpGear[9], 840*1000, 29,29,29,29, 255,255, 90, (isTurnRight?-360:360)+90, 1,1,1,1);
				              degree += 30;
				              aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[6], 280*1000, -5,19, -5,19, 255,255, degree, isTurnRight?390:-330, 1,1,1,1);
				              aEffGear[2].SetLoop(1, -timeOver, 1680000000, aBmpGear[7], 280*1000, 43,19, 43,19, 255,255, degree, isTurnRight?390:-330, 1,1,1,1);
				              break;
				            }
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[6], 280*1000, -5,19, -5,19, 255,255, degree, isTurnRight?360:-360, 1,1,1,1);
				            aEffGear[1].SetLoop(1, -timeOver, 1680000000, aBmpGear[9], 840*1000, 29,29, 29,29, 255,255, degree, isTurnRight?-360:360, 1,1,1,1);
				            aEffGear[2].SetLoop(1, -timeOver, 1680000000, aBmpGear[7], 280*1000, 43,19, 43,19, 255,255, degree, isTurnRight?360:-360, 1,1,1,1);
				            break;
				          case 2:
				            if(m_isTop == false) degree += 30;
				            // Corner pieces: the two small gears turn opposite ways, one with
				            // isTurnRight and one against it.
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[4], 280*1000, 19,-5, 19,-5, 255,255, degree,isTurnRight?(degree+360):(degree-360), 1,1,1,1);
				            aEffGear[1].SetLoop(1, -timeOver, 1680000000, aBmpGear[6], 280*1000, -5,19, -5,19, 255,255, degree,isTurnRight?(degree-360):(degree+360), 1,1,1,1);
				            break;
				          case 3:
				            if(m_isTop == false) degree += 30;
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[6], 280*1000, -5,19, -5,19, 255,255, degree,isTurnRight?(degree+360):(degree-360), 1,1,1,1);
				            aEffGear[1].SetLoop(1, -timeOver, 1680000000, aBmpGear[5], 280*1000, 19,43, 19,43, 255,255, degree,isTurnRight?(degree-360):(degree+360), 1,1,1,1);
				            break;
				          case 4:
				            if(m_isTop == false) degree += 30;
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[5], 280*1000, 19,43, 19,43, 255,255, degree,isTurnRight?(degree+360):(degree-360), 1,1,1,1);
				            aEffGear[1].SetLoop(1, -timeOver, 1680000000, aBmpGear[7], 280*1000, 43,19, 43,19, 255,255, degree,isTurnRight?(degree-360):(degree+360), 1,1,1,1);
				            break;
				          default:
				            if(m_isTop == false) degree += 30;
				            aEffGear[0].SetLoop(1, -timeOver, 1680000000, aBmpGear[4], 280*1000, 19,-5, 19,-5, 255,255, degree,isTurnRight?(degree+360):(degree-360), 1,1,1,1);
				            aEffGear[1].SetLoop(1, -timeOver, 1680000000, aBmpGear[7], 280*1000, 43,19, 43,19, 255,255, degree,isTurnRight?(degree-360):(degree+360), 1,1,1,1);
				            break;
				          }
				          
				          break;
					}
				}
				else {
					_SetData(m_typeGear, cd);
				}
			}
		}
	}
	

}
