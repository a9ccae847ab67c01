/*
 * Runs a pipe-connection puzzle on an 8 by 11 grid. CGameData0019 generates the solved board from
 * a seed: a main line whose two ends are fixed endpoints, then extra branches grown off existing
 * pipes. CreateGameData swaps the movable cells around to make the puzzle, and the player drags
 * one cell onto another to swap them. After each change UpdateData recomputes water flow from the
 * main line's start, and the round is won once every endpoint is wet. The same classes also drive
 * a looping 6 by 6 rules demo that plays its shuffle backwards.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0033 extends CGameMainBase{
	/**
	 * Grid size in cells, columns then rows; every cell is drawn as a 60 by 60 pixel tile.
	 */
	int MX = 8, MY = 11;
	CGameData0019	m_cData			= new CGameData0019();
	CUiPic[][] m_aaPicBack;
	CUiPic[][] m_aaPicPlum;
	CUiEffect[][][] m_aaaEffPlum;
	int[][][] aaaData;//0上1左2下3右4类型5水流标记
	/**
	 * Snapshot of the working board, taken when a drag or the help view starts, so every preview
	 * can be rebuilt from the state before it.
	 */
	int[][][] aaaData2;
	/**
	 * The shuffled starting board. Restart copies it back, and a cell whose type here is above 0
	 * is fixed and cannot be dragged.
	 */
	int[][][] aaaData0;
	Bitmap[] aBmpMain = new Bitmap[13];//0-4管道,5-9有水的管道,10-12背景
	CUiPic[] aPicSelect = new CUiPic[2];
	CUiEffect[] aEffFocus = new CUiEffect[3];//0点中1交换2无效
	/**
	 * Solution cells revealed by help, in scan order. MY * MY = 121 rows is more than the 88 cells
	 * on the board.
	 */
	int[][] aaDataHelp;
	/**
	 * Water flags from before the latest flood fill, so UpdateData can find the cells that changed
	 * and fade them.
	 */
	int[][] aaColor;
	int[][] pieceTable;
	int m_timePlayPre = -1;
	boolean isShowHelp = false;
	Point ptDown = new Point(), ptSpace = new Point();//ptSpace点下时点到图片左上的距离
	int[] anSelect = new int[4];//0拖起x1拖起y2放下x3放下y
	int[][] aaaDataSelect = new int[2][5];
	int flagHelp = 0;
	Point ptCheck = new Point();
	
	public CGameMain0033() {
		super(R.drawable.back004, btnHelp, btnRe);
		m_aaPicBack		= new CUiPic[MY][MX];
		m_aaPicPlum		= new CUiPic[MY][MX];
		m_aaaEffPlum	= new CUiEffect[MY][MX][2];
		aaaData			= new int[MY][MX][6];
		aaaData2		= new int[MY][MX][6];
		aaaData0		= new int[MY][MX][6];
		// Each row is a column then a row of one cell.
		aaDataHelp		= new int[MY * MY][2];
		aaColor			= new int[MY][MX];
		// Rows are matched against a cell's four openings. Column 4 picks the pipe image (0 one
		// opening, 1 straight, 2 corner, 3 tee, 4 cross) and column 5 is the rotation in degrees.
		// For example, openings up and left match {1,1,0,0,2,0}, a corner drawn unrotated.
		pieceTable		= new int[][]{
				{1,0,0,0,0,0},//上左下右,图片序号,旋转角度
				{0,1,0,0,0,-90},
				{0,0,1,0,0,180},
				{0,0,0,1,0,90},
				{1,0,1,0,1,0},
				{0,1,0,1,1,90},
				{1,1,0,0,2,0},
				{0,1,1,0,2,-90},
				{0,0,1,1,2,180},
				{1,0,0,1,2,90},
				{1,1,1,0,3,0},
				{0,1,1,1,3,-90},
				{1,0,1,1,3,180},
				{1,1,0,1,3,90},
				{1,1,1,1,4,0},
		};
		
		aBmpMain[0 ] = ImageHW.GetBmp(R.drawable.g003_000);
		aBmpMain[1 ] = ImageHW.GetBmp(R.drawable.g003_001);
		aBmpMain[2 ] = ImageHW.GetBmp(R.drawable.g003_002);
		aBmpMain[3 ] = ImageHW.GetBmp(R.drawable.g003_008);
		aBmpMain[4 ] = ImageHW.GetBmp(R.drawable.g003_012);
		// Indices 5 to 9 are the wet versions of 0 to 4, so the wet image of a piece is its dry
		// index plus 5.
		aBmpMain[5 ] = ImageHW.GetBmp(R.drawable.g003_100);
		aBmpMain[6 ] = ImageHW.GetBmp(R.drawable.g003_101);
		aBmpMain[7 ] = ImageHW.GetBmp(R.drawable.g003_102);
		aBmpMain[8 ] = ImageHW.GetBmp(R.drawable.g003_108);
		aBmpMain[9 ] = ImageHW.GetBmp(R.drawable.g003_112);
		// Backgrounds are looked up as type + 10. Type 0 and empty cells therefore get no
		// background bitmap, while types 1 and 2 get images.
		aBmpMain[10] = null;
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g003_901);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g003_901);
		
		int i, j;
		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				m_aaPicBack[j][i] = new CUiPic(-1);
				// Cell (i, j) sits at pixel (i * 60, j * 60 + 60). For example, column 3, row 2 is
				// placed at (180, 180), below a 60 pixel top band.
				this.Add(m_aaPicBack[j][i], i * 60 + 0, j * 60 + 60);//back
				m_aaPicPlum[j][i] = new CUiPic(-1);
				this.Add(m_aaPicPlum[j][i], i * 60 + 0, j * 60 + 60);//front
				m_aaaEffPlum[j][i][0] = new CUiEffect();
				this.Add(m_aaaEffPlum[j][i][0], i * 60 + 0, j * 60 + 60);
				m_aaaEffPlum[j][i][1] = new CUiEffect();
				this.Add(m_aaaEffPlum[j][i][1], i * 60 + 0, j * 60 + 60);
			}
		}
		for (j = 0; j < 3; j++) {
			aEffFocus[j] = new CUiEffect();
			this.Add(aEffFocus[j], 0, 0);
		}
		
		for (j = 0; j < 6; j++) {
			for (i = 0; i < 6; i++) {
				m_aaPicBackRule[j][i] = new CUiPic(-1);
				uiRule.Add(m_aaPicBackRule[j][i], i * 60 + 0, j * 60 + 0);
				m_aaPicPlumRule[j][i] = new CUiPic(-1);
				uiRule.Add(m_aaPicPlumRule[j][i], i * 60 + 0, j * 60 + 0);
				m_aaaEffPlumRule[j][i][0] = new CUiEffect();
				uiRule.Add(m_aaaEffPlumRule[j][i][0], i * 60 + 0, j * 60 + 0);
				m_aaaEffPlumRule[j][i][1] = new CUiEffect();
				uiRule.Add(m_aaaEffPlumRule[j][i][1], i * 60 + 0, j * 60 + 0);
			}
		}
		for (j = 0; j < 1; j++) {
			aEffRule[j] = new CUiEffect();
			uiRule.Add(aEffRule[j], 0, 0);
		}
		
		// Effect 0 marks the drag source and effect 1 the current drop target, both drawn 5 pixels
		// outside the cell. Effect 2 flags a tap on a fixed cell.
		aEffFocus[0].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
		aEffFocus[1].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);
		aEffFocus[2].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_red), 0, 0, 0, 0);
		for (j = 0; j < 2; j++) {
			aPicSelect[j] = new CUiPic(-1);
		}
		this.Add(aPicSelect[0], 0, 0);
		// The pipe picture is a child of the background picture, so moving aPicSelect[0] carries
		// both layers under the pointer.
		aPicSelect[0].Add(aPicSelect[1], 0, 0);
	}
	
	/**
	 * Hides every drag and focus marker. It is called before each rebuild of the board so no stale
	 * highlight remains.
	 */
	public void SetData0() {
		aEffFocus[0].m_isShow	= false;
		aEffFocus[1].m_isShow	= false;
		aEffFocus[2].m_isShow	= false;
		aPicSelect[0].m_isShow	= false;
	}
	
	/**
	 * Swaps openings and type (indices 0 to 4) between two cells. The water flag at index 5 stays
	 * with the position and is recomputed afterwards.
	 */
	public void ChangeData(int[][][] aaa, int xa, int ya, int xb, int yb) {
		int t;
		for (int k = 0; k < 5; k++) {
			t = aaa[ya][xa][k];
			aaa[ya][xa][k] = aaa[yb][xb][k];
			aaa[yb][xb][k] = t;
		}
	}
	
	@Override
	void CreateGameData() {
		super.CreateGameData();
		
		int i, j;
		int x, y;
		SetData0();
		// The seed depends only on mode and level, so a given level always produces the same
		// puzzle. For example, mode 1 level 25 gives 10025.
		m_cData.SetRandSeed(CGV.modeSelect * 10000 + CGV.levelSelect);
		// Number of extra branches: mode + 2.
		m_cData.GetData(CGV.modeSelect + 2, MX, MY);
		//打乱顺序
		m_cData.CopyData(aaaData0, m_cData.aaaData);
		int cntHelp = 0;
		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				aaaData[j][i][5] = 0;
				// Only movable cells (type 0 or empty, -1) are shuffled. Each one picks a random
				// cell and swaps only if that cell is also movable and not itself, so some cells
				// stay put.
				if (aaaData0[j][i][4] <= 0) {
					// Help reveals solution cells of type 0, the ordinary pipes, in row-major
					// order.
					if (m_cData.aaaData[j][i][4] == 0) {
						aaDataHelp[cntHelp][0] = i;
						aaDataHelp[cntHelp][1] = j;
						cntHelp++;
					}
					
					x = m_cData.Rand(MX);
					y = m_cData.Rand(MY);
					if (aaaData0[y][x][4] <= 0 && (y != j || x != i)) {
						ChangeData(aaaData0, i, j, x, y);
					}
				}
			}
		}
		m_cData.CopyData(aaaData, aaaData0);
		UpdateData(aaaData, m_cData, m_aaPicBack, m_aaPicPlum, m_aaaEffPlum);
		
		// The help allowance is half the number of ordinary pipe cells.
		btnHelp.SetMaxHelp(cntHelp / 2, 0);
		anSelect[0] = -1;
		flagHelp = 0;
	}
	
	/**
	 * Flood fill over connected pipes. Flag 1 marks cells still to expand, 2 marks expanded cells,
	 * 0 marks unreached cells. The outer loop repeats full-board scans until a pass finds no new
	 * cell, and the result is true only when every endpoint (type 2) is reached.
	 */
	public boolean CheckWater(int[][][] aaaD, CGameData0019 cd, CUiPic[][] aaPicPlum) {
		boolean r = false;
		boolean isFind = true;
		int x, y, x2, y2;
		int k;
		
		for (y = 0; y < cd.H; y++) {
			for (x = 0; x < cd.W; x++) {
				aaaD[y][x][5] = 0;
			}
		}
		// Water always enters at the start cell of the main line.
		aaaD[cd.aaEnd[0][1]][cd.aaEnd[0][0]][5] = 1;
		while (isFind) {
			isFind = false;
			for (y = 0; y < cd.H; y++) {
				for (x = 0; x < cd.W; x++) {
					if (aaaD[y][x][5] == 1) {
						// Marking the cell 2 before looking at neighbours keeps it from being
						// expanded twice.
						aaaD[y][x][5] = 2;
						for (k = 0; k < 4; k++) {
							if (aaaD[y][x][k] != 0) {
								x2 = x;
								y2 = y;
								switch (k) {
								case 0:
									y2--;
									break;
								case 1:
									x2--;
									break;
								case 2:
									y2++;
									break;
								case 3:
									x2++;
									break;
								}
								if (x2 < 0 || y2 < 0 || x2 >= cd.W || y2 >= cd.H)
									continue;
								
								// A cell whose picture is disabled, like a piece still flying in
								// the rules demo, blocks the water.
								if (aaPicPlum[y2][x2].m_isActive == false)
									continue;
								// Flow needs a real cell, not yet reached, with the matching
								// opening on the facing side. For example, a right opening (k = 3)
								// needs a left opening (index 1) on the neighbour.
								if (aaaD[y2][x2][4] >= 0 &&
										aaaD[y2][x2][5] == 0 &&
										aaaD[y2][x2][(k+2)%4] == 1) {
									aaaD[y2][x2][5] = 1;
									isFind = true;
								}
							}
						}
					}
				}
			}
		}
		r = true;
		// The break leaves only the inner loop, but r is already false and nothing sets it back.
		for (y = 0; y < cd.H; y++) {
			for (x = 0; x < cd.W; x++) {
				if (aaaD[y][x][4] == 2 && aaaD[y][x][5] == 0) {
					r = false;
					break;
				}
			}
		}
		return r;
	}
	
	/**
	 * Rebuilds all pictures from a board array and returns whether every endpoint is wet. Both the
	 * main board and the rules demo use it by passing their own arrays and picture grids.
	 */
	public boolean UpdateData(int[][][] aaaD, CGameData0019 cd, CUiPic[][] aaPicBack, CUiPic[][] aaPicPlum, CUiEffect[][][] aaaEffPlum) {
		boolean r = false;
		int i, k;
		int x, y;
		
		for (y = 0; y < cd.H; y++) {
			for (x = 0; x < cd.W; x++) {
				// The flags must be saved before CheckWater overwrites index 5.
				aaColor[y][x] = aaaD[y][x][5];
			}
		}
		r = CheckWater(aaaD, cd, aaPicPlum);
		//画背景
		for (y = 0; y < cd.H; y++) {
			for (x = 0; x < cd.W; x++) {
				if (aaaD[y][x][4] >= 0) {
					aaPicBack[y][x].m_bmpArea = aBmpMain[aaaD[y][x][4] + 10];
					// Finds the first row whose four openings equal the cell's. When no row
					// matches, i ends at pieceTable.length and the pipe picture keeps its old
					// bitmap.
					for (i = 0; i < pieceTable.length; i++) {
						for (k = 0; k < 4; k++) {
							if (aaaD[y][x][k] != pieceTable[i][k]) {
								break;
							}
						}
						if (k >= 4)
							break;
					}
					if (i < pieceTable.length) {
						// The wet variant is chosen by adding 5 to the image index.
						aaPicPlum[y][x].m_bmpArea = aBmpMain[pieceTable[i][4] + ((aaaD[y][x][5] > 0 ? 5 : 0))];
						aaPicPlum[y][x].rotation = pieceTable[i][5];
					}
					
					// Only cells that are shown or active and whose wetness changed are animated:
					// the picture is held back 500 ms while the dry and wet bitmaps cross-fade,
					// one going 255 to 0 and the other 0 to 255.
					if (i < pieceTable.length && (aaPicPlum[y][x].m_isShow || aaPicPlum[y][x].m_isActive) && aaColor[y][x] != aaaD[y][x][5]) {
						aaPicPlum[y][x].SetDelayEnable(true, 500);
						aaPicPlum[y][x].m_isActive = true;
						aaaEffPlum[y][x][0].SetMove2(0, 0, 500, aBmpMain[pieceTable[i][4] ],
								0, 0, 0, 0,
								aaaD[y][x][5] > 0 ? 255 : 0,  aaaD[y][x][5] > 0 ? 0 : 255,
										pieceTable[i][5], pieceTable[i][5], 1, 1, 1, 1);
						aaaEffPlum[y][x][1].SetMove2(0, 0, 500, aBmpMain[pieceTable[i][4] + 5],
								0, 0, 0, 0,
								aaaD[y][x][5] > 0 ? 0 : 255,  aaaD[y][x][5] > 0 ? 255 : 0,
										pieceTable[i][5], pieceTable[i][5], 1, 1, 1, 1);
					}
				} else {
					// An empty cell (type -1) shows index 10, which holds no bitmap, and none of
					// its pipe layers.
					aaPicBack[y][x].m_bmpArea = aBmpMain[10];
					aaPicPlum[y][x].m_bmpArea = null;
					aaaEffPlum[y][x][0].m_isShow = false;
					aaaEffPlum[y][x][1].m_isShow = false;
				}
			}
		}
		
		return r;
	}
	
	/**
	 * Applies a pending state change and restarts the state timer. State 1 is a 100 ms intro and
	 * 100 is play with an effectively endless timer. 10000 is the win state: it waits 100 ms and
	 * sets CGameMain.m_flagNext to 9999.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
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
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	/**
	 * Ends timed states once the timer reading equals the target: intro 1 moves to play 100, and
	 * win 10000 moves to 10001.
	 */
	public void Timer() {
		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				case 10000:
					m_flagNext = 10001;
					break;
				}
			}
		}
	}
	
	@Override
	public void OnPaint(Point pt) {
		// The help view has just been closed, so the board is restored from the snapshot taken
		// when it opened.
		if (btnHelp.isShowHelp == false && flagHelp == 1) {
			flagHelp = 0;
			SetData0();
			m_cData.CopyData(aaaData, aaaData2);
			UpdateData(aaaData, m_cData, m_aaPicBack, m_aaPicPlum, m_aaaEffPlum);
			anSelect[0] = -1;
		}
		
		if (anSelect[0] >= 0) {
			aEffFocus[0].m_isShow = true;
			// The target marker is hidden while the pointer is still over the source cell.
			if (anSelect[0] == anSelect[2] && anSelect[1] == anSelect[3]) {
				aEffFocus[1].m_isShow = false;
			} else {
				aEffFocus[1].m_isShow = true;
			}
			aEffFocus[0].m_ptPos.set(m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x, m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.x, m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.y);
			// ptSpace keeps the tile at the same offset from the pointer as where it was grabbed.
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x - ptSpace.x, CGV.msgPt.y - ptSpace.y);
		} else if (aEffFocus[0].m_isShow) {
			aEffFocus[0].m_isShow	= false;
			aEffFocus[1].m_isShow	= false;
			aEffFocus[2].m_isShow	= false;
			aPicSelect[0].m_isShow	= false;
		}
		// A release (-1) clears the red marker for a fixed cell.
		if (CGV.msgMsg == -1) {
			aEffFocus[2].m_isShow = false;
		}
		Timer();
		UpdateFlag();
		
		super.OnPaint(pt);
	}
	
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		int i, j, k;
		
		int x = -1, y = -1;//根据x,y是否不小于0来判断是否在棋盘内
		
		// Input is handled only in the play state 100.
		if (m_flagMain != 100)
			return;
		super.OnMessage(pt, message, p1, p2);
		
		if (message == -1) {
			isShowHelp = false;
		}
		
		if (CGV.IsMouseUp(btnRe)) {
			//重新来过
			SetData0();
			// Restart returns to the shuffled starting board, not the solution.
			m_cData.CopyData(aaaData, aaaData0);
			UpdateData(aaaData, m_cData, m_aaPicBack, m_aaPicPlum, m_aaaEffPlum);
			anSelect[0] = -1;
			
			m_flagNext = 100;
			m_flagMain = 100;
			CGameMain.SetFlag100();
			return;
		}
		//处理显示帮助内容
		if (btnHelp.isShowHelp) {
			if (flagHelp <= 0) {
				SetData0();
				flagHelp = 1;

				// The player's board is saved before being replaced by the help view, so it can be
				// restored when help closes.
				m_cData.CopyData(aaaData2, aaaData);
				for (j = 0; j < MY; j++) {
					for (i = 0; i < MX; i++) {
						// Empty, fixed and endpoint cells show their solved contents. Ordinary
						// pipes are blanked to -1 until revealed by the loop below, one per help
						// step used.
						if (m_cData.aaaData[j][i][4] != 0) {
							for (k = 0; k < 5; k++)
								aaaData[j][i][k] = m_cData.aaaData[j][i][k];
						} else {
							for (k = 0; k < 5; k++)
								aaaData[j][i][k] = -1;
						}
					}
				}
				for (int nowHelp = 0; nowHelp < btnHelp.m_nowHelp; nowHelp++) {
					i = aaDataHelp[nowHelp][0];
					j = aaDataHelp[nowHelp][1];
					
					for (k = 0; k < 5; k++)
						aaaData[j][i][k] = m_cData.aaaData[j][i][k];
				}
				UpdateData(aaaData, m_cData, m_aaPicBack, m_aaPicPlum, m_aaaEffPlum);
				return;
			}
			return;
		}
		
		if (message == 2 && anSelect[0] < 0) {//down
			for (j = 0; j < MY; j++) {
				for (i = 0; i < MX; i++) {
					if (CGV.IsInRect2(pt.x, pt.y, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, 60, 60)) {
						// Pressing a fixed or endpoint cell only flashes the red marker, and x
						// stays -1 so no drag starts.
						if (aaaData0[j][i][4] > 0) {
							aEffFocus[2].m_ptPos.set(m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y);
							aEffFocus[2].m_isShow = true;
						} else {
							x = i;
							y = j;
							// ptDown is the press point relative to the cell's top-left, used
							// below to find the dragged tile's position.
							ptDown.set(CGV.msgPt.x - m_aaPicBack[y][x].m_ptPos.x,
									CGV.msgPt.y - m_aaPicBack[y][x].m_ptPos.y);
						}
						j = MY;
						break;
					}
				}
			}
		}
		if (message == 1  && anSelect[0] >= 0) {//move
			//判断在哪个格子内
			ptCheck.set(CGV.msgPt.x - ptDown.x, CGV.msgPt.y - ptDown.y);
			for (j = 0; j < MY; j++) {
				for (i = 0; i < MX; i++) {
					if (aaaData0[j][i][4] > 0)
						continue;
					if (CGV.IsInRect2(ptCheck.x + 30, ptCheck.y + 30, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, 60, 60)) {
						x = i;
						y = j;
						j = MY;
						break;
					}
				}
			}
		}
		
		if (x >= 0) {//可以交换位置了
			// On press the source and target are the same cell and the board is snapshotted. Every
			// later move and the release work from this snapshot.
			if (message == 2) {
				SetData0();
				anSelect[0] = x;
				anSelect[1] = y;
				anSelect[2] = x;
				anSelect[3] = y;
				
				m_cData.CopyData(aaaData2, aaaData);
				for (k = 0; k < 5; k++)
					aaaDataSelect[0][k] = aaaData[y][x][k];
				aPicSelect[0].m_bmpArea = m_aaPicBack[y][x].m_bmpArea;
				aPicSelect[1].m_bmpArea = m_aaPicPlum[y][x].m_bmpArea;
				aPicSelect[1].rotation = m_aaPicPlum[y][x].rotation;
				aPicSelect[0].m_isShow = true;
				ptSpace.set(CGV.msgPt.x - m_aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y - m_aaPicBack[y][x].m_ptPos.y);
			} else if (message == 1) {
				// The target has not changed, so the preview is not rebuilt.
				if (anSelect[2] == x && anSelect[3] == y)
					return;
				// Restoring the snapshot first means only one swap is ever applied, even after the
				// target has changed several times.
				m_cData.CopyData(aaaData, aaaData2);
				SetData0();
				anSelect[2] = x;
				anSelect[3] = y;
				aPicSelect[0].m_isShow = true;
				for (k = 0; k < 5; k++)
					aaaDataSelect[1][k] = aaaData[y][x][k];
				if (anSelect[0] != anSelect[2] || anSelect[3] != anSelect[1]) {
					ChangeData(aaaData, anSelect[0], anSelect[1], anSelect[2], anSelect[3]);
				}
				UpdateData(aaaData, m_cData, m_aaPicBack, m_aaPicPlum, m_aaaEffPlum);
			}
		}
		
		if (message == -1 && anSelect[0] >= 0) {//up
			SetData0();
			// Release commits the swap against the snapshot. A true result from UpdateData means
			// every endpoint is wet, which starts the win state.
			m_cData.CopyData(aaaData, aaaData2);
			if (anSelect[0] != anSelect[2] || anSelect[3] != anSelect[1]) {
				ChangeData(aaaData, anSelect[0], anSelect[1], anSelect[2], anSelect[3]);
			}
			if (UpdateData(aaaData, m_cData, m_aaPicBack, m_aaPicPlum, m_aaaEffPlum)) {
				m_flagNext = 10000;
			}
			anSelect[0] = -1;
		}
	}
	
	/**
	 * Grows a random pipe network on an H by W grid. Each cell holds four opening flags and a
	 * type: -1 empty, 0 plain pipe, 1 a cell from the halfway points of a line, 2 a line end.
	 * Creators call GetData before CopyData, because the grid size comes from GetData.
	 */
	public class CGameData0019 extends RandHW {
		int isTooSlow;
		int MC = 8;
		int[][][] aaaData;//0上1左2下3右4类型
		int[][][][] aaaaSave;
		int[][][] aaaData0;
		int[][][] aaaData3;
		int[][][] aaaData2;
		int[][][] aaaSave;
		/**
		 * Row 0 is the main line, and row c (from 1) is branch c.
		 */
		int[][] aaEnd;//0x1y起点 2x3y终点
		int cntBox;
		int[] aTry;
		int[][] aaMove0;
		int H, W;
		int[] arc;
		
		public CGameData0019() {
			super();
			aaaData = new int[MY][MX][5];
			aaaaSave = new int[MC][MY][MX][5];
			aaaData0 = new int[MY][MX][5];
			aaaData3 = new int[MY][MX][5];
			aaaData2 = new int[MY][MX][5];
			aaaSave = new int[MC][MY][MX];
			aaEnd = new int[MC][4];//0x1y2x3y
			cntBox = 0;
			aTry = new int[MX];
			aaMove0 = new int[MY][MX];
			H = 0;
			W = 0;
			arc = new int[MC];
		}
		/**
		 * Repeats _GetData until it succeeds. isTooSlow rises by 1 every 11 tries (try 22 gives
		 * 2), which shortens branches and makes later tries more likely to succeed.
		 */
		public void GetData(int c, int w, int h) {
			int cntTry = 0;
			H = h;
			W = w;
			isTooSlow = 0;
			while (true)
			{
				cntTry++;
				isTooSlow = cntTry/11;
				if (_GetData(c))
					break;
			}
		}
		public void CopyData(int[][][] a, int[][][] b) {
			for (int y = 0; y < H; y++) {
				for (int x = 0; x < W; x++) {
					a[y][x][0] = b[y][x][0];
					a[y][x][1] = b[y][x][1];
					a[y][x][2] = b[y][x][2];
					a[y][x][3] = b[y][x][3];
					a[y][x][4] = b[y][x][4];
				}
			}
		}
		/**
		 * First walks a single main line from scratch until it has the required length with ends
		 * far enough apart. Then adds cntLine branches one at a time, each committed to aaaData
		 * only after it passes. It returns false after more than 10 straight rejected branches.
		 */
		public boolean _GetData(int cntLine) {
			boolean r = false;
			boolean isFind = true;
			int i, j;
			int x = 0, y = 0, t0 = 0;
			int x2 = 0, y2 = 0;
			int len, maxLen;
			int pF, f = 0;
			//[0]-[3]上左下右
			int[] aS = new int[4];

			aS[1] = 1;
			aS[2] = 2;
			aS[3] = 3;
			//先把一条线画完
			while(isFind) {
				isFind = false;//是否需要再来
				for (y = 0; y < H; y++) {
					for (x = 0; x < W; x++) {
						aaaData0[y][x][0] = 0;
						aaaData0[y][x][1] = 0;
						aaaData0[y][x][2] = 0;
						aaaData0[y][x][3] = 0;
						aaaData0[y][x][4] = -1;
					}
				}
				len = 0;
				// For W = 8 and H = 11 this is Rand(6) + 13 steps.
				maxLen = Rand(W-2) + H + 2;
				pF = -1;
				//返回的x和y为下一次查找时使用的点
				while (len < maxLen) {
					if (len == 0) {
						x = Rand(W);
						y = Rand(H);
						aaEnd[0][0] = x;
						aaEnd[0][1] = y;
					}
					// pF is the side facing the previous cell, so each cell gets its back opening
					// when the walk arrives.
					if (pF >= 0)
						aaaData0[y][x][pF] = 1;
					//随机方向
					CGV.RandArray(aS, 4, this);
					// Takes the first direction in shuffled order that stays on the grid and leads
					// to an unvisited cell (type -1).
					for (i = 0; i < 4; i++) {
						f = aS[i];
						x2 = x;
						y2 = y;
						switch (f) {
						case 0:
							y2--;
							break;
						case 1:
							x2--;
							break;
						case 2:
							y2++;
							break;
						case 3:
							x2++;
							break;
						}
						if (y2 < 0 || x2 < 0 || y2 >= H || x2 >= W)
							continue;
						if (aaaData0[y2][x2][4] >= 0)
							continue;
						//这个方向没走过
						break;
					}
					// A dead end before the full length makes the whole main line start over.
					if (i >= 4)
						break;
					len++;
					if (len == 1) {
						// The first cell is the start endpoint. Len 1 also satisfies the halfway
						// test below, so this branch must come first.
						aaaData0[y][x][4] = 2;//起点
					} else if (len >= maxLen) {
						aaaData0[y][x][4] = 2;
						aaEnd[0][2] = x;
						aaEnd[0][3] = y;
						//距离判定
						if (Math.abs(aaEnd[0][2] - aaEnd[0][0]) 
								+ Math.abs(aaEnd[0][3] - aaEnd[0][1]) < maxLen - 2) {
							isFind = true;
						}
						break;
					} else if ((len - 1) % (maxLen/2) == 0) {
						aaaData0[y][x][4] = 1;
					} else {
						aaaData0[y][x][4] = 0;
					}
					aaaData0[y][x][f] = 1;
					pF = (f + 2) % 4;
					x = x2;
					y = y2;
				}
				if (len < maxLen)
					isFind = true;
			}
			//添加其他的画线规则
			CopyData(aaaData, aaaData0);
			r = true;
			for (int c = 1; c <= cntLine; ) {
				if (t0 > 10) {
					return false;
				}
				isFind = false;
				
				// Each attempt starts from the last accepted board, discarding any partial branch.
				CopyData(aaaData0, aaaData);
				len = 0;
				// The length is clamped to at least 3, so maxLen / 2 is never zero in the modulo
				// below.
				maxLen = Rand(W) + (H/2) - isTooSlow;
				if (maxLen < 3)
					maxLen = 3;
				pF = -1;
				while (len < maxLen) {
					if (len == 0) {
						// A branch starts from a plain pipe with at least one closed side. The
						// branch's first step opens that side and extends the existing pipe.
						while (true) {//找一个还有空方向的起点
							x = Rand(W);
							y = Rand(H);
							if (aaaData0[y][x][4] == 0) {//0普通管道
								for (i = 0; i < 4; i++)
									if (aaaData0[y][x][i] == 0)
										break;
								if (i >= 4)
									continue;
								aaEnd[c][0] = x;
								aaEnd[c][1] = y;
								break;
							}
						}
					}
					if (pF >= 0)
						aaaData0[y][x][pF] = 1;
					//随机方向
					CGV.RandArray(aS, 4, this);
					for (i = 0; i < 4; i++) {
						f = aS[i];
						x2 = x;
						y2 = y;
						switch (f) {
						case 0:
							y2--;
							break;
						case 1:
							x2--;
							break;
						case 2:
							y2++;
							break;
						case 3:
							x2++;
							break;
						}
						if (y2 < 0 || x2 < 0 || y2 >= H || x2 >= W)
							continue;
						if (aaaData0[y2][x2][4] >= 0)
							continue;
						//这个方向没走过
						break;
					}
					if (i >= 4)
						break;
					len++;
					if (len >= maxLen) {
						aaaData0[y][x][4] = 2;
						aaEnd[c][2] = x;
						aaEnd[c][3] = y;
						//距离判定
						for (i = 0; i < c; i++) {
							for (j = i+1; j <= c; j++) {
								if (Math.abs(aaEnd[i][2] - aaEnd[j][2]) 
										+ Math.abs(aaEnd[i][3] - aaEnd[j][3]) < 3) {
									isFind = true;
									i = c;
									break;
								}
							}
						}
						break;
					} else if ((len) % (maxLen/2) == 0) {
						aaaData0[y][x][4] = 1;
					} else {
						aaaData0[y][x][4] = 0;
					}
					aaaData0[y][x][f] = 1;
					pF = (f + 2) % 4;
					x = x2;
					y = y2;
				}
				// A rejected or blocked branch counts toward t0 and is retried, and a success
				// resets t0.
				if (isFind == true || len < maxLen) {
					t0++;
					continue;
				}
				c++;
				t0 = 0;
				CopyData(aaaData, aaaData0);
			}
			CopyData(aaaData, aaaData0);
			return r;
		}
	}
	
	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		
		int i, j, k;
		int x = 0, y = 0;
		int[] aRand = new int[36];
		// The demo board uses a constant seed, so the rules animation is the same every time.
		m_cDataRule.SetRandSeed(7533967);
		m_cDataRule.GetData(2, 6, 6);
		//打乱顺序
		m_cDataRule.CopyData(aaaDataRule0, m_cDataRule.aaaData);
		cntPaintRule = 0;
		for (j = 0; j < 6; j++) {
			for (i = 0; i < 6; i++) {
				aaaDataRule[j][i][5] = 0;
			}
		}
		
		CGV.SetArray(aRand, 36, 0);
		CGV.RandArray(aRand, 36, m_cDataRule);
		// aRand's values give a random visit order over the 36 cells, decoded as column value % 6
		// and row value / 6.
		for (int nowRand : aRand) {
			i = nowRand % 6;
			j = nowRand / 6;
			if (m_cDataRule.aaaData[j][i][4] != 0)
				continue;
			//随机找一个空格子交换,前4次内找到才算
			for (k = 0; k < 5; k++) {
				x = m_cDataRule.Rand(6);
				y = m_cDataRule.Rand(6);
				if ((y == j && x == i) ||
						aaaDataRule0[y][x][4] >= 0)
					continue;
				//换点
				break;
			}
			if (k >= 4)
				continue;
			
			// Each record is from (i, j) to (x, y). PaintRule replays them last to first, moving
			// each piece back.
			aaPaintRule[cntPaintRule][0] = i;
			aaPaintRule[cntPaintRule][1] = j;
			aaPaintRule[cntPaintRule][2] = x;
			aaPaintRule[cntPaintRule][3] = y;
			cntPaintRule++;
			ChangeData(aaaDataRule0, i, j, x, y);
		}
		
		m_cDataRule.CopyData(aaaDataRule, aaaDataRule0);
		UpdateData(aaaDataRule, m_cDataRule, m_aaPicBackRule, m_aaPicPlumRule, m_aaaEffPlumRule);
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}
	CGameData0019	m_cDataRule			= new CGameData0019();
	int[][][]		aaaDataRule			= new int[6][6][6];//0上1左2下3右4类型5水流标记
	int[][][]		aaaDataRule0		= new int[6][6][6];
	int[][]			aaPaintRule			= new int[18][4];
	int				cntPaintRule		= 0;
	CUiPic[][]		m_aaPicBackRule		= new CUiPic[6][6];
	CUiPic[][]		m_aaPicPlumRule		= new CUiPic[6][6];
	CUiEffect[][][]	m_aaaEffPlumRule	= new CUiEffect[6][6][2];
	CUiEffect[]		aEffRule			= new CUiEffect[1];
	@Override
	void PaintRule(Point pt) {
		uiRule.OnPaintPre();
		
		Point ptShow = new Point(pt.x + m_ptPos.x + 60, pt.y + m_ptPos.y);
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			// A flight has ended, so the piece is shown at its destination and the water is
			// recomputed.
			if (flagPaintRule >= 1000) {
				//判定时间到
				flagPaintRule = flagPaintRule % 1000;
				int i = aaPaintRule[cntPaintRule - 1 - flagPaintRule][0];
				int j = aaPaintRule[cntPaintRule - 1 - flagPaintRule][1];
				
				m_aaPicPlumRule[j][i].SetEnable(true);
				UpdateData(aaaDataRule, m_cDataRule, m_aaPicBackRule, m_aaPicPlumRule, m_aaaEffPlumRule);
				ctimePaintRule.Set(0, 500);
			} else if (flagPaintRule < cntPaintRule - 1) {
				flagPaintRule++;
				int i = aaPaintRule[cntPaintRule - 1 - flagPaintRule][0];
				int j = aaPaintRule[cntPaintRule - 1 - flagPaintRule][1];
				int x = aaPaintRule[cntPaintRule - 1 - flagPaintRule][2];
				int y = aaPaintRule[cntPaintRule - 1 - flagPaintRule][3];
				flagPaintRule += 1000;
				// Flight time is 250 ms per unit of k = floor(sqrt((x-i)² + (y-j)²)), the distance.
				// For example, from (4,1) to (1,5): 9 + 16 = 25, so k = 5 and the flight takes 1250
				// ms. Source and target always differ, so k is at least 1.
				int k = (int)(Math.pow((x - i) * (x - i) + (y - j) * (y - j), 0.5));
				ctimePaintRule.Set(0, k * 250);
				aEffRule[0].SetMove2(0, 0, ctimePaintRule.GetSetTime(), m_aaPicPlumRule[y][x].m_bmpArea,
						x * 60, y * 60, i * 60, j * 60, 255, 255, m_aaPicPlumRule[y][x].rotation, m_aaPicPlumRule[y][x].rotation, 1, 1, 1, 1);
				
				ChangeData(aaaDataRule, i, j, x, y);
				m_aaPicPlumRule[j][i].SetEnable(false);
				UpdateData(aaaDataRule, m_cDataRule, m_aaPicBackRule, m_aaPicPlumRule, m_aaaEffPlumRule);
			} else if (flagPaintRule < 100) {
				//最后是基础状态
				UpdateData(aaaDataRule, m_cDataRule, m_aaPicBackRule, m_aaPicPlumRule, m_aaaEffPlumRule);
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 1500);
			} else if (flagPaintRule < 200) {
				//最后是隐藏全部
				flagPaintRule = 200;
				ctimePaintRule.Set(0, 1000);
				for (int j = 0; j < 6; j++) {
					for (int i = 0; i < 6; i++) {
						m_aaPicPlumRule[j][i].SetEnable(false);
					}
				}
			} else if (flagPaintRule < 300) {
				for (int j = 0; j < 6; j++) {
					for (int i = 0; i < 6; i++) {
						m_aaPicPlumRule[j][i].SetEnable(true);
					}
				}
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		
		uiRule.OnPaint(ptShow);

		Bitmap bmp;
		int x2, y2;
		if (flagPaintRule == 200 || flagPaintRule == 201) {
			int a;
			// At the halfway point, while the pipes are fully transparent, the board is swapped
			// back to the shuffled layout.
			if (flagPaintRule == 200 && ctimePaintRule.Get() >= ctimePaintRule.GetSetTime() / 2) {
				m_cDataRule.CopyData(aaaDataRule, aaaDataRule0);
				UpdateData(aaaDataRule, m_cDataRule, m_aaPicBackRule, m_aaPicPlumRule, m_aaaEffPlumRule);
				flagPaintRule = 201;
			}
			// Alpha drops from 255 to 0 over the first half, then rises back. For example, with
			// 1000 ms at 250 ms: 255 - 250 * 255 / 500 = 128.
			if (ctimePaintRule.Get() < ctimePaintRule.GetSetTime() / 2)
				a = 255 - ctimePaintRule.Get() * 255 / (ctimePaintRule.GetSetTime() / 2);
			else
				a = (ctimePaintRule.Get() - (ctimePaintRule.GetSetTime() / 2)) * 255 / (ctimePaintRule.GetSetTime() / 2);
			
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setAlpha(a);
			
			for (int y = 0; y < 6; y++) {
				for (int x = 0; x < 6; x++) {
					if (aaaDataRule[y][x][4] >= 0) {
						int i;
						for (i = 0; i < pieceTable.length; i++) {
							int k;
							for (k = 0; k < 4; k++) {
								if (aaaDataRule[y][x][k] != pieceTable[i][k]) {
									break;
								}
							}
							if (k >= 4)
								break;
						}//END FOR i
						if (i < pieceTable.length) {
							bmp = aBmpMain[pieceTable[i][4] + ((aaaDataRule[y][x][5] > 0 ? 5 : 0))];
							x2 = ptShow.x + m_aaPicPlumRule[y][x].m_ptPos.x;
							y2 = ptShow.y + m_aaPicPlumRule[y][x].m_ptPos.y;
							CUiEffect._m_mtx.reset();
							CUiEffect._m_mtx.postTranslate(x2, y2);
							// Rotates around the bitmap's centre after translating, matching how
							// the grid pictures apply pieceTable rotations.
							CUiEffect._m_mtx.postRotate(pieceTable[i][5],
									bmp.getWidth()/2 + x2, bmp.getHeight()/2 + y2);
							CGV.cv.drawBitmap(bmp, CUiEffect._m_mtx, CUiEffect._m_pat);
						}
					}
				}
			}//END FOR x,y
		}//END EFFECT
	}//END METHOD
}
