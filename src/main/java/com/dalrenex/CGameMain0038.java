/*
 * Runs a sliding-path puzzle on a board of up to 10 by 13 cells. A piece slides in the dragged
 * direction until the next cell is a wall (2). Moving onto the outermost ring ends the try with
 * state 19999, and reaching the goal sets state 9999. The inner generator CGameData038 builds a
 * seeded chain of C slides (aaBox), rejects layouts a random play can shortcut, and scatters
 * walls; CreateGameData copies its grid into aaData, while aaaCross records which sides of each
 * cell the drawn path uses. OnMessage turns a press and drag into one slide, queues tile effects
 * and pushes the result onto a ring of undo saves, while Timer and UpdateFlag step the state flag
 * on timed delays. SetHelp replays solution slides or loops a random walk, and PaintRule plays a
 * fixed-seed demo on a separate 8 by 6 board.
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

public class CGameMain0038 extends CGameMainBase {
	
	/**
	 * Largest board width and height in cells and largest slide count; CreateGameData subtracts
	 * from these per mode, and the per-cell arrays below are sized from MX and MY.
	 */
	int MX = 10;
	int MY = 13;
	int MC = 15;
	/**
	 * Undo ring capacity, 130 slots; SaveData and LoadData pick a slot as serial % MAX_SAVE.
	 */
	int MAX_SAVE = MY * MX;
	
	/**
	 * Slots 0–6, 10–16 and 19–21 are loaded by the constructor and the rest stay null; plain path
	 * tiles use 0–5, start and goal tiles 11–16, walls 20, the piece marker 10.
	 */
	Bitmap[] aBmpMain = new Bitmap[22];
	/**
	 * Generator for the live game; CreateGameData seeds it per level and copies its aaData.
	 */
	CGameData038 cData = new CGameData038();
	
	// CUiBase
	int space = 48;
	float fSpace = 0.8f;
	CUiBase uiBack = new CUiBase();
	CUiPic[][] aaPicBack = new CUiPic[MY][MX];
	/**
	 * Slots 2*j and 2*j+1 animate step j of a slide, slot 2*MY (26) carries the piece marker and
	 * slot 2*MY+1 (27) the selection or failure flash.
	 */
	CUiEffect[] aEffBox = new CUiEffect[MY + MY + 2];
	/**
	 * Live cell states within cData.W by cData.H: 2 wall, 1 goal, 0 the piece, -1 open, -2 a cell
	 * the piece has left.
	 */
	int[][] aaData = new int[MY][MX];
	/**
	 * Board saved when help opens; OnPaint copies it back when free help closes.
	 */
	int[][] aaData2 = new int[MY][MX];
	/**
	 * Side flags per cell in direction order 0 up, 1 left, 2 down, 3 right; a 1 means the drawn
	 * path crosses that side, and UpdateData maps each four-flag pattern to a tile through
	 * _aaBmpCheck.
	 */
	int[][][] aaaCross = new int[MY][MX][4];
	/**
	 * Holds the help snapshot and, during a slide, the flags from before that slide so OnMessage
	 * can compare side counts per cell.
	 */
	int[][][] aaaCross2 = new int[MY][MX][4];
	Point ptNow = new Point();
	int[][][] aaaSave = new int[MAX_SAVE][MY][MX];
	int[][][][] aaaaCrossSave = new int[MAX_SAVE][MY][MX][4];
	/**
	 * Serial of the newest save, -1 before the first; saving raises it and undo lowers it, and
	 * serial % MAX_SAVE gives the ring slot.
	 */
	int nowSave;
	/**
	 * Oldest serial still held; LoadData never goes below it, and btnPre gets flag 2 when nowSave
	 * equals it.
	 */
	int minSave;
	
	// cross flags of the four sides, then the tile: image index % 10, quarter turns / 10
	int[][] _aaBmpCheck = {
			{0,0,0,0,  -1},
			{1,0,0,0,   1}, {0,1,0,0, 11},
			{0,0,1,0,  21}, {0,0,0,1, 31},
			{1,0,1,0,   2}, {0,1,0,1, 12},
			{1,1,0,0,   3}, {0,1,1,0, 13},
			{0,0,1,1,  23}, {1,0,0,1, 33},
			{1,1,1,0,   4}, {0,1,1,1, 14},
			{1,0,1,1,  24}, {1,1,0,1, 34},
			{1,1,1,1,   5},
	};
	
	/**
	 * Delay for states 200, 9999 and 19999; OnMessage sets it to slide length times 120 before
	 * each slide, e.g. 360 for a 3-cell slide, so the state changes after the animation.
	 */
	int m_timeFlag200 = 500;
	
	/**
	 * -1 when no help is shown, 0 for free help (a looping random walk), above 0 for the number of
	 * solution slides replayed.
	 */
	int flagHelp;
	int m_timePlayPre  = -1;
	
	/**
	 * Direction order for the free-help walk, shuffled once per SetHelp call and then tried in the
	 * same order at every step.
	 */
	int[] dirOrder = {0, 1, 2, 3};
	
	public CGameMain0038() {
		super(R.drawable.back042, btnHelp, btnPre, 2);
		
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g038_000);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g038_001);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g038_002);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g038_003);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g038_004);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g038_005);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g038_006);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g038_010);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g038_011);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g038_012);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g038_013);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g038_014);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g038_015);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g038_016);
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.square_red);
		aBmpMain[20] = ImageHW.GetBmp(R.drawable.g003_902);
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g038_020);
		
		Add(uiBack);
		
		// Every MY by MX picture is created once at a 48-pixel pitch; CreateGameData later hides
		// those outside the current board.
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				aaPicBack[y][x] = new CUiPic(R.drawable.g001_220);
				aaPicBack[y][x].fScaledX = fSpace; aaPicBack[y][x].fScaledY = fSpace;
				uiBack.Add(aaPicBack[y][x], space * x, space * y);
			}
		}
		// Effects start at the board origin; each SetMove2 or SetFlash call supplies the real
		// position.
		for (int i = 0; i < aEffBox.length; i++) {
			aEffBox[i] = new CUiEffect();
			uiBack.Add(aEffBox[i], 0, 0);
		}
		
		// uiRule
		for (int y = 0; y < MYR; y++) {
			for (int x = 0; x < MXR; x++) {
				// Demo cells sit one cell in and 42 pixels lower than the demo origin, faded to
				// alpha 80.
				aaPicBackR[y][x] = new CUiPic(R.drawable.g001_220);
				aaPicBackR[y][x].fScaledX = fSpace; aaPicBackR[y][x].fScaledY = fSpace;
				aaPicBackR[y][x].m_alpha = 80;
				uiRule.Add(aaPicBackR[y][x], space * x + space, space * y + space + 42);
			}
		}
		for (int i = 0; i < aEffBoxR.length; i++) {
			aEffBoxR[i] = new CUiEffect();
			uiRule.Add(aEffBoxR[i], 0, 0);
		}
	}
	
	/**
	 * Sizes and generates the level, centers the board, and resets selection, help and undo state.
	 */
	@Override
	void CreateGameData() {
		super.CreateGameData();
		
		int W = 0, H = 0, C = 0;
		int key = CGV.levelSelect;
		// Seeding with mode times 10000000 plus level rebuilds the same board for the same mode
		// and level, e.g. mode 1 level 42 seeds 10000042.
		cData.SetRandSeed(CGV.modeSelect * 10000000 + key);
		// Each mode shrinks the board and slide count by set amounts; e.g. mode 1 level 100 gives
		// W 7, H 10, C 9, and level 200 gives W 7, H 11, C 10.
		switch (CGV.modeSelect) {
		case 0: {
			if (key < 5) {
				W = MX - 4;
				H = MY - 6;
				C = MC - 10;
				break;
			}
			W = MX - 3;
			H = key < 30 ? MY - 5 : MY - 4;
			C = MC - 8;
			break;
		}
		case 1: {
			W = MX - 3;
			H = key < 150 ? MY - 3 : MY - 2;
			C = key < 150 ? MC - 6 : MC - 5;
			break;
		}
		case 2: {
			W = MX - 2;
			H = key < 300 ? MY - 3 : MY - 2;
			C = key < 300 ? MC - 4 : MC - 3;
			break;
		}
		case 3: {
			W = MX - 1;
			// Height grows by one per 300 levels: level 299 gives 11, level 300 gives 12, level
			// 600 gives 13; GetData passes it through CGV.SetRange against MY.
			H = MY - 2 + key / 300;
			C = key < 300 ? MC - 2 : MC - 1;
			break;
		}
		default: {
			W = MX;
			// Height comes from the seeded generator, so it still repeats per level.
			H = MY - cData.Rand(2);
			C = MC;
			break;
		}
		}
		
		// GetData retries until a layout passes its checks and can lower C when it accepts a
		// shorter chain.
		cData.GetData(W, H, C);
		SetEffect0();
		// Centers in a 480 by 660 area: W 7 gives x = (480 - 336) / 2 = 72, H 10 gives y = (660 -
		// 480) / 2 = 90, placed at 150 after the 60-pixel top offset.
		int x = (480 - cData.W * space) / 2;
		int y = (660 - cData.H * space) / 2;
		SetChildPos(uiBack, x, y + 60);
		CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
		
		// Hides pictures outside W by H and clears the side flags on the whole array, not only the
		// board.
		for (y = 0; y < MY; y++) {
			for (x = 0; x < MX; x++) {
				aaPicBack[y][x].m_isShow = (y < cData.H && x < cData.W);
				for (int i = 0; i < 4; i++) aaaCross[y][x][i] = 0;
			}
		}
		UpdateData();
		
		aSelect[0] = -1;
		// Help budget is half the slides in mode 4 and two thirds elsewhere, e.g. C 9 gives 6.
		btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? cData.C / 2 : cData.C * 2 / 3, 0);
		flagHelp = -1;
		// With nowSave at -1, SaveData skips its comparison and stores the starting board as
		// serial 0.
		nowSave = -1; minSave = 0;
		SaveData();
	}
	
	/**
	 * Counts zero cells and positive cells (walls and the goal included) inside the board,
	 * skipping negatives; returns 1 with zeros and no positives, -1 with both, and 0 when no cell
	 * is zero.
	 */
	int CheckEnd() {
		int cntC = 0;
		int cntH = 0;
		for (int y = 0; y < cData.H; y++) {
			for (int x = 0; x < cData.W; x++) {
				if (aaData[y][x] < 0) continue;
				if (aaData[y][x] == 0) cntC++;
				else cntH++;
			}
		}
		if (cntC > 0 && cntH == 0) return 1;
		if (cntC > 0 && cntH > 0) return -1;
		return 0;
	}
	
	/**
	 * Rebuilds every board picture from aaData and aaaCross: walls get bitmap 20 at full alpha,
	 * the goal bitmap 12 or 11, and other cells a tile looked up in _aaBmpCheck, with start and
	 * goal cells using the 11-based images.
	 */
	void UpdateData() {
		for (int y = 0; y < cData.H; y++) {
			for (int x = 0; x < cData.W; x++) {
				aaPicBack[y][x].SetEnable(true);
				if (aaData[y][x] == 2) {
					aaPicBack[y][x].rotation = 0;
					aaPicBack[y][x].m_alpha = 255;
					aaPicBack[y][x].m_bmpArea = aBmpMain[20];
				}
				else if (aaData[y][x] == 1) {
					aaPicBack[y][x].rotation = 0;
					aaPicBack[y][x].m_alpha = 80;
					int i = 0;
					// The goal shows one arm pointing at its lowest-numbered flagged side; side 1
					// (left) turns it -90 degrees, and no flag gives the plain bitmap 11.
					for (; i < 4; i++) if (aaaCross[y][x][i] > 0) break;
					if (i < 4) {
						aaPicBack[y][x].rotation = i * -90;
						aaPicBack[y][x].m_bmpArea = aBmpMain[12];
					} else {
						aaPicBack[y][x].rotation = 0;
						aaPicBack[y][x].m_bmpArea = aBmpMain[11];
					}
				}
				else if (aaData[y][x] <= 0) {
					aaPicBack[y][x].m_alpha = 80;
					aaPicBack[y][x].m_bmpArea = null;
					// The first row matching all four flags wins; flags {0,1,1,0} match value 13,
					// giving image 3 (14 on start or goal) turned one quarter to -90 degrees. The
					// all-zero row holds -1, so a cell without flags keeps a null bitmap.
					for (int j = 0; j < _aaBmpCheck.length; j++) {
						int i = 0;
						for (; i < 4; i++) if (_aaBmpCheck[j][i] != aaaCross[y][x][i]) break;
						if (i < 4 || _aaBmpCheck[j][4] < 0) continue;
						if (x == cData.aaBox[0][1] && y == cData.aaBox[0][2]) {
							aaPicBack[y][x].rotation = _aaBmpCheck[j][4] / 10 * -90;
							aaPicBack[y][x].m_bmpArea = aBmpMain[11 + _aaBmpCheck[j][4] % 10];
						} else if (x == cData.aaBox[cData.C - 1][3] && y == cData.aaBox[cData.C - 1][4]) {
							aaPicBack[y][x].rotation = _aaBmpCheck[j][4] / 10 * -90;
							aaPicBack[y][x].m_bmpArea = aBmpMain[11 + _aaBmpCheck[j][4] % 10];
						} else {
							aaPicBack[y][x].rotation = _aaBmpCheck[j][4] / 10 * -90;
							aaPicBack[y][x].m_bmpArea = aBmpMain[_aaBmpCheck[j][4] % 10];
						}
						break;
					}
				}
				// Puts the piece marker on the cell holding 0; if several hold 0, the last one
				// scanned in row order keeps it.
				if (aaData[y][x] == 0) {
					aEffBox[MY + MY].SetMove2(1, 0, 100, aBmpMain[10], aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 255, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
				}
			}
		}
		// A start cell with no flagged side would have a null bitmap, so it gets bitmap 11 to stay
		// visible.
		if (aaPicBack[cData.aaBox[0][2]][cData.aaBox[0][1]].m_bmpArea == null) {
			aaPicBack[cData.aaBox[0][2]][cData.aaBox[0][1]].m_bmpArea = aBmpMain[11];
		}
	}
	
	
	/**
	 * Applies a pending state change once: the new state gets a 100 delay, states 200, 9999 and
	 * 19999 wait m_timeFlag200 so a slide animation finishes first, and the flag clock restarts.
	 */
	void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			m_timeFlag = 100;
			switch (m_flagMain) {
			case 200: {
				m_timeFlag = m_timeFlag200;
				break;
			}
			case 9999: {
				m_timeFlag = m_timeFlag200;
				break;
			}
			case 10000: {
				CGameMain.m_flagNext = 9999;
				break;
			}
			case 19999: {
				m_timeFlag = m_timeFlag200;
				break;
			}
			case 20000: {
				CGameMain.m_flagNext = 19999;
				break;
			}
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	/**
	 * Acts only when no change is pending and the flag clock reads the delay UpdateFlag chose: 1
	 * goes idle at 100, 200 ends a slide through SetFlag100, and 9999 and 19999 move on to 10000
	 * and 20000.
	 */
	void Timer() {
		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {
				case 1: {
					m_flagNext = 100;
					break;
				}
				case 200: {
					SetFlag100();
					break;
				}
				case 9999: {
					m_flagNext = 10000;
					break;
				}
				case 19999: {
					m_flagNext = 20000;
					break;
				}
				}
			}
		}
	}
	
	/**
	 * Hides every board effect, the piece marker included, so callers follow it with UpdateData to
	 * place the marker again.
	 */
	private void SetEffect0() {
		ptNow.set(-1, -1);
		for (int i = 0; i < aEffBox.length; i++) aEffBox[i].m_isShow = false;
	}
	
	/**
	 * Rebuilds the board from the generated layout and draws help on it: flagHelp 0 draws a random
	 * walk from the start, higher values replay that many solution slides.
	 */
	void SetHelp() {
		int x2 = 0, y2 = 0;
		int flag = 0;
		SetEffect0();
		int dLen;
		if (flagHelp == 0) {
			// free help: slide in random directions for up to half of the boxes
			ctHelp.Set(0, 333);
			CGV.CopyIntArray2(aaData, cData.aaData, cData.H, cData.W);
			CGV.FillArrayInt3(aaaCross, 0, MY, MX, 4);
			CGV.RandArray(dirOrder, 4, null);
			int x = cData.aaBox[0][1];
			int y = cData.aaBox[0][2];
			int flag0 = -1;
			// Up to C / 2 steps; each tries directions in dirOrder and skips the previous step's
			// axis, since (flag + flag0) % 2 == 0 when both are even or both odd: after up (0), up
			// and down (2) are both skipped.
			for (int i = 0; i < cData.C / 2; i++) {
				int j;
				J: for (j = 0; j < 4; j++) {
					flag = dirOrder[j];
					if (flag0 >= 0 && (flag + flag0) % 2 == 0) continue;
					int dx = 0, dy = 0;
					switch (flag) {
					case 0: { dx = 0; dy = -1; break; }
					case 1: { dx = -1; dy = 0; break; }
					case 2: { dx = 0; dy = 1; break; }
					default: { dx = 1; dy = 0; break; }
					}
					dLen = 0;
					x2 = x; y2 = y;
					while (true) {
						x2 += dx; y2 += dy;
						// Steps until the next cell is a wall, then backs up one, so x2, y2 end on
						// the stopping cell.
						if (aaData[y2][x2] == 2) {
							x2 -= dx; y2 -= dy;
							break;
						}
						aaaCross[y2 - dy][x2 - dx][flag] = 1;
						aaaCross[y2][x2][(flag + 2) % 4] = 1;
						dLen++;
						// Reaching the outermost ring flashes the red square and sets dLen to 100,
						// which forces j to 4 and ends the walk.
						if (x2 >= 1 && y2 >= 1 && x2 < cData.W - 1 && y2 < cData.H - 1) continue;
						aEffBox[MY + MY + 1].SetMove1(1, 0, 100, aBmpMain[19], aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y);
						dLen = 100;
						break;
					}
					// A wall directly ahead gives length 0, so the next direction is tried.
					if (dLen == 0) continue;
					if (dLen >= 100) j = 4;
					break J;
				}
				if (j >= 4) break;
				x = x2; y = y2;
				flag0 = flag;
			}
			// The start opens to -1 and the walk's last cell x2, y2 becomes the piece.
			x = cData.aaBox[0][1];
			y = cData.aaBox[0][2];
			aaData[y][x] = -1;
			aaData[y2][x2] = 0;
		} else {
			// replay the first flagHelp boxes of the solution
			CGV.CopyIntArray2(aaData, cData.aaData, cData.H, cData.W);
			CGV.FillArrayInt3(aaaCross, 0, MY, MX, 4);
			// Replays slide i from aaBox, flagging the leaving side of each cell and the entering
			// side of the next dLen times, so x2, y2 end on that slide's landing cell.
			for (int i = 0; i < flagHelp; i++) {
				int x = cData.aaBox[i][1];
				int y = cData.aaBox[i][2];
				flag = cData.aaBox[i][0];
				dLen = cData.aaBox[i][5];
				int dx = 0, dy = 0;
				switch (flag) {
				case 0: { dx = 0; dy = -1; break; }
				case 1: { dx = -1; dy = 0; break; }
				case 2: { dx = 0; dy = 1; break; }
				default: { dx = 1; dy = 0; break; }
				}
				x2 = x; y2 = y;
				for (int j = 0; j < dLen; j++) {
					aaaCross[y2][x2][flag] = 1;
					x2 += dx; y2 += dy;
					aaaCross[y2][x2][(flag + 2) % 4] = 1;
				}
			}
			int x = cData.aaBox[0][1];
			int y = cData.aaBox[0][2];
			aaData[y][x] = -1;
			aaData[y2][x2] = 0;
			// The replayed board becomes an undo entry, and closing the help panel keeps it as the
			// live board.
			SaveData();
		}
		UpdateData();
	}
	
	/**
	 * Generates one puzzle: a chain of C slides from a random interior start, each stopped by a
	 * wall placed right after its landing cell, plus scattered walls. aaBox[i] holds direction,
	 * start x and y, landing x and y, and length; aaData uses 2 wall, 1 goal, 0 start, -1 open, -2
	 * landing, -3 crossed cell.
	 */
	public class CGameData038 extends RandHW {
		int W, H, C;
		int okBox;
		int[][] aaData;
		/**
		 * Scratch copy for _GetData rollbacks, then the finished layout once GetData returns.
		 */
		int[][] aaData0;
		/**
		 * Index of the slide covering each cell, start cell included and landing excluded, -1
		 * elsewhere; a later slide overwrites an earlier one.
		 */
		int[][] aaCross;
		/**
		 * Cells set to 1 may take neither a new landing nor a scattered wall.
		 */
		int[][] aaCheck;
		int[][] aaBox;
		
		/**
		 * Shuffled direction order during generation, later reused as four flags for walls on the
		 * left, right, top and bottom border.
		 */
		int[] edgeFlags;
		/**
		 * Candidate slide lengths, sized for the longer board side.
		 */
		int[] shuffleBuf;
		
		/**
		 * Becomes 1 once ten layouts have failed, letting _GetData accept a chain of at least
		 * three quarters of C.
		 */
		int isTooSlow;
		
		public CGameData038() {
			aaData = new int[MY][MX];
			aaData0 = new int[MY][MX];
			aaCross = new int[MY][MX];
			aaCheck = new int[MY][MX];
			aaBox = new int[MC][6]; 
			edgeFlags = new int[4];
			shuffleBuf = new int[MY > MX ? MY : MX];
		}
		
		
		/**
		 * Loops until a layout passes: builds a chain with _GetData, rejects it if a random play
		 * lands early on a cell of a later slide, then adds corner and scattered walls, walls up
		 * closed pockets and requires a wall on each border side.
		 */
		public void GetData(int w, int h, int c) {
			W = CGV.SetRange(w, 0, MX);
			H = CGV.SetRange(h, 0, MY);
			
			int cntTry = 0;
			while (true) {
				// C is reset on each try because _GetData can lower it.
				C = CGV.SetRange(c, 0, MC);
				CGV.FillArrayInt2(aaData, -1, MY, MX);
				CGV.SetArray(edgeFlags, 4, 0);
				isTooSlow = cntTry >= 10 ? 1 : 0;
				cntTry++;
				if (isTooSlow > 0) {
					isTooSlow = isTooSlow + 1 - 1;
				}
				if (!_GetData()) continue;
				
				// The start becomes 0 and the last landing becomes the goal 1.
				aaData[aaBox[0][2]][aaBox[0][1]] = 0;
				aaData[aaBox[C - 1][4]][aaBox[C - 1][3]] = 1;
				CGV.FillArrayInt2(aaCross, -1, H, W);
				for (int i = 0; i < C; i++) {
					int flag = aaBox[i][0];
					int x = aaBox[i][1];
					int y = aaBox[i][2];
					int dLen = aaBox[i][5];
					int dx = 0;
					int dy = 0;
					switch (flag) {
					case 0: { dx = 0; dy = -1; break; }
					case 1: { dx = -1; dy = 0; break; }
					case 2: { dx = 0; dy = 1; break; }
					default: { dx = 1; dy = 0; break; }
					}
					for (int j = 0; j < dLen; j++) {
						int x2 = x + j * dx;
						int y2 = y + j * dy;
						aaCross[y2][x2] = i;
					}
				}
				
				// random slides from the start; landing early on a later box's cell rejects the layout
				int x = aaBox[0][1];
				int y = aaBox[0][2];
				int flag0 = aaBox[0][0];
				int nt = 0;
				// Up to ten random plays from the start; each step takes a shuffled direction, on
				// the first step any but the solution's first and later only perpendicular to the
				// last, and slides to the next wall.
				while (nt < 10) {
					nt++;
					x = aaBox[0][1];
					y = aaBox[0][2];
					flag0 = aaBox[0][0];
					int k0 = 0;
					while (k0 < C) {
						CGV.RandArray(edgeFlags, 4, this);
						int i0;
						K0:
						for (i0 = 0; i0 < 4; i0++) {
							int flag = edgeFlags[i0];
							if (k0 == 0 && flag == flag0) continue;
							if (k0 > 0 && flag % 2 == flag0 % 2) continue;
							int dx = 0, dy = 0;
							switch (flag) {
							case 0: { dx = 0; dy = -1; break; }
							case 1: { dx = -1; dy = 0; break; }
							case 2: { dx = 0; dy = 1; break; }
							default: { dx = 1; dy = 0; break; }
							}
							int dLen = 0;
							int x2 = x, y2 = y;
							while (true) {
								x2 += dx; y2 += dy;
								if (aaData[y2][x2] == 2) break;
								// A slide that would end on the outermost ring counts as blocked,
								// so that direction is dropped.
								if (x2 < 1 || y2 < 1 || x2 >= W - 1 || y2 >= H - 1) {
									dLen = 0;
									break;
								}
								dLen++;
							}
							if (dLen == 0) continue;
							x += dLen * dx; y += dLen * dy;
							// Landing on a crossed (-3) or goal cell owned by a later slide than
							// the moves made so far is a shortcut; e.g. after 2 moves a cell with
							// aaCross 5 rejects. nt = 100 ends all plays and the layout is redone.
							if ((aaData[y][x] == -3 || aaData[y][x] == 1) && k0 < aaCross[y][x]) {
								nt = 100;
								i0 = 100;
								break K0;
							}
							k0++;
							flag0 = flag;
							break K0;
						}
						// No direction worked, so this play stops early.
						if (i0 >= 4) break;
					}
				}
				if (nt >= 100) continue;
				
				if (aaData[0][0] == -1) aaData[0][0] = 2;
				if (aaData[0][W - 1] == -1) aaData[0][W - 1] = 2;
				if (aaData[H - 1][0] == -1) aaData[H - 1][0] = 2;
				if (aaData[H - 1][W - 1] == -1) aaData[H - 1][W - 1] = 2;
				// Two passes put a wall on each open, unflagged cell when Rand(4) == 0, skipping
				// cells that see the start along its row or column, or see the goal's column or
				// row from a line next to the goal, with no wall between.
				int _box0 = 0;
				int x0 = aaBox[0][1], y0 = aaBox[0][2];
				int x2 = aaBox[C - 1][3], y2 = aaBox[C - 1][4];
				do {
					_box0++;
					for (y = 0; y < H; y++) {
						Y: for (x = 0; x < W; x++) {
							if (aaData[y][x] == -1 && aaCheck[y][x] == 0) {
								if (y == y0) {
									if (x < x0) {
										int i; for (i = x + 1; i < x0; i++) {
											if (aaData[y][i] == 2) break;
										}
										if (i >= x0) continue Y;
									} else {
										int i; for (i = x0 + 1; i < x; i++) {
											if (aaData[y][i] == 2) break;
										}
										if (i >= x) continue Y;
									}
								}
								else if (x == x0) {
									if (y < y0) {
										int i; for (i = y + 1; i < y0; i++) {
											if (aaData[i][x] == 2) break;
										}
										if (i >= y0) continue Y;
									} else {
										int i; for (i = y0 + 1; i < y; i++) {
											if (aaData[i][x] == 2) break;
										}
										if (i >= y) continue Y;
									}
								}
								else if (y == y2 - 1 || y == y2 + 1) {
									if (x < x2) {
										int i; for (i = x + 1; i < x2; i++) {
											if (aaData[y][i] == 2) break;
										}
										if (i >= x2) continue Y;
									} else {
										int i; for (i = x2 + 1; i < x; i++) {
											if (aaData[y][i] == 2) break;
										}
										if (i >= x) continue Y;
									}
								}
								else if (x == x2 - 1 || x == x2 + 1) {
									if (y < y2) {
										int i; for (i = y + 1; i < y2; i++) {
											if (aaData[i][x] == 2) break;
										}
										if (i >= y2) continue Y;
									} else {
										int i; for (i = y2 + 1; i < y; i++) {
											if (aaData[i][x] == 2) break;
										}
										if (i >= y) continue Y;
									}
								}
								if (Rand(4) == 0) {
									aaData[y][x] = 2;
								}
							}
						}
					}
				} while (_box0 < 2);
				// wall up empty cells that are closed in on every side
				int cnt;
				// Repeats because each new wall can close in a neighbour; a side off the board
				// counts as closed.
				do {
					cnt = 0;
					for (y = 0; y < H; y++) {
						for (x = 0; x < W; x++) {
							if (aaData[y][x] == -1) {
								if ((x > 0 && aaData[y][x - 1] != 2)
									|| (y > 0 && aaData[y - 1][x] != 2)
									|| (x < W - 1 && aaData[y][x + 1] != 2)
									|| (y < H - 1 && aaData[y + 1][x] != 2)
								) continue;
								aaData[y][x] = 2;
								cnt++;
							}
						}
					}
				} while (cnt > 0);
				// Flags 0 to 3 record a wall on the left column, right column, top row and bottom
				// row; a layout missing any of them is redone.
				CGV.FillArrayInt1(edgeFlags, 0, 4);
				for (y = 0; y < H; y++) {
					if (aaData[y][0] == 2) edgeFlags[0] = 1;
					if (aaData[y][W - 1] == 2) edgeFlags[1] = 1;
				}
				for (x = 0; x < W; x++) {
					if (aaData[0][x] == 2) edgeFlags[2] = 1;
					if (aaData[H - 1][x] == 2) edgeFlags[3] = 1;
				}
				if (edgeFlags[0] + edgeFlags[1] + edgeFlags[2] + edgeFlags[3] < 4) continue;
				// The finished layout is kept in aaData0 as well.
				CGV.CopyIntArray2(aaData0, aaData, MY, MX);
				return;
			}
		}

		/**
		 * Builds the slide chain in aaData and aaBox; returns true once C slides are placed, and
		 * after four attempts in a row fail it returns true only when isTooSlow allows the shorter
		 * chain.
		 */
		public boolean _GetData() {
			int x0 = 0, y0 = 0, flag0 = 0;
			int x2 = 0, y2 = 0;
			int flag = 0;
			int dx = 0, dy = 0;
			int dLen = 0;
			int j = 0;
			int now = 0;
			int nTry = 0;
			
			okBox = 0;
			CGV.FillArrayInt2(aaCheck, 0, H, W);
			// nTry counts consecutive failed attempts and resets with every placed slide.
			while (nTry < 4) {
				nTry++;
				CGV.RandArray(edgeFlags, 4, this);
				// Before the first slide an attempt picks an interior start, and flag0 -1 allows
				// any direction.
				if (now == 0) {
					x0 = Rand(W - 2) + 1;
					y0 = Rand(H - 2) + 1;
					flag0 = -1;
					aaData[y0][x0] = 0;
				}
				int i; for (i = 0; i < 4; i++) {
					flag = edgeFlags[i];
					if (flag0 >= 0) {
						// Directions on the previous slide's axis are skipped, so each slide turns
						// 90 degrees.
						if ((flag + flag0) % 2 == 0) continue;
					}
					switch (flag) {
					case 0: { dx = 0; dy = -1; break; }
					case 1: { dx = -1; dy = 0; break; }
					case 2: { dx = 0; dy = 1; break; }
					default: { dx = 1; dy = 0; break; }
					}
					dLen = 0;
					x2 = x0; y2 = y0;
					// Counts open cells up to a wall or the outermost ring; meeting the start (0)
					// takes one off the count, so a wall can still fit before the start.
					while (true) {
						x2 += dx; y2 += dy;
						if (x2 < 1 || y2 < 1 || x2 >= W - 1 || y2 >= H - 1) break;
						if (aaData[y2][x2] == 2) break;
						if (aaData[y2][x2] != 0) dLen++;
						else {
							dLen--;
							break;
						}
					}
					
					if (dLen > 0) {
						// A single-cell reach is skipped half the time.
						if (dLen == 1) {
							shuffleBuf[0] = 1;
							if (Rand(2) == 0) continue;
						} else {
							CGV.SetArray(shuffleBuf, dLen, 1);
							CGV.RandArray(shuffleBuf, dLen, this);
						}
						int j0; for (j0 = 0; j0 < dLen; j0++) {
							// A length of 1 is skipped half the time here as well, favouring
							// longer slides.
							if (shuffleBuf[j0] == 1 && Rand(2) == 0) continue;
							x2 = x0 + shuffleBuf[j0] * dx; y2 = y0 + shuffleBuf[j0] * dy;
							// The landing must be open and unflagged, and the cell beyond it wall
							// or open so a wall can stop the piece there.
							if (aaData[y2][x2] != -1) continue;
							if (aaCheck[y2][x2] != 0) continue;
							if (aaData[y2 + dy][x2 + dx] != 2 && aaData[y2 + dy][x2 + dx] != -1) continue;
							// Backup so walls added below can be undone if this candidate is
							// rejected.
							CGV.CopyIntArray2(aaData0, aaData, MY, MX);
							// For each earlier start except the last one placed, a landing on its
							// row after a vertical slide (or its column after a horizontal one)
							// gets a wall at the first open cell between them; if none is open and
							// none is a wall, cnt becomes 100 and aaData is restored.
							int cnt; for (cnt = 0; cnt < now - 1; cnt++) {
								if (now > 0 && y2 == aaBox[cnt][2] && flag % 2 == 0) {
									if (aaBox[cnt][1] < x2) {
										int i2; for (i2 = aaBox[cnt][1] + 1; i2 < x2; i2++) {
											if (aaData[y2][i2] == 2) break;
											if (aaData[y2][i2] == -1) {
												aaData[y2][i2] = 2;
												break;
											}
										}
										if (i2 >= x2) {
											cnt = 100;
											break;
										}
									} else {
										int i2; for (i2 = x2 + 1; i2 < aaBox[cnt][1]; i2++) {
											if (aaData[y2][i2] == 2) break;
											if (aaData[y2][i2] == -1) {
												aaData[y2][i2] = 2;
												break;
											}
										}
										if (i2 >= aaBox[cnt][1]) {
											cnt = 100;
											break;
										}
									}
								}
								else if (now > 0 && x2 == aaBox[cnt][1] && flag % 2 == 1) {
									if (aaBox[cnt][2] < y2) {
										int i2; for (i2 = aaBox[cnt][2] + 1; i2 < y2; i2++) {
											if (aaData[i2][x2] == 2) break;
											if (aaData[i2][x2] == -1) {
												aaData[i2][x2] = 2;
												break;
											}
										}
										if (i2 >= y2) {
											cnt = 100;
											break;
										}
									} else {
										int i2; for (i2 = y2 + 1; i2 < aaBox[cnt][2]; i2++) {
											if (aaData[i2][x2] == 2) break;
											if (aaData[i2][x2] == -1) {
												aaData[i2][x2] = 2;
												break;
											}
										}
										if (i2 >= aaBox[cnt][2]) {
											cnt = 100;
											break;
										}
									}
								}
							}
							if (cnt < 100) break;
							CGV.CopyIntArray2(aaData, aaData0, MY, MX);
						}
						// j0 below dLen means a candidate passed, and dLen becomes the chosen
						// length.
						if (j0 < dLen) {
							dLen = shuffleBuf[j0];
							break;
						}
					}
				}
				// All four directions failed, so the next attempt reshuffles the order.
				if (i >= 4) continue;
				nTry = 0;
				// Crossed open cells become -3; j ends equal to dLen, which the block below relies
				// on.
				for (j = 0; j < dLen; j++) {
					x2 = x0 + (j + 1) * dx; y2 = y0 + (j + 1) * dy;
					if (aaData[y2][x2] == -1) aaData[y2][x2] = -3;
				}
				aaData[y2][x2] = -2;
				aaBox[now][0] = flag;
				aaBox[now][1] = x0;
				aaBox[now][2] = y0;
				aaBox[now][3] = x2;
				aaBox[now][4] = y2;
				aaBox[now][5] = dLen;
				now++;
				CGV.FillArrayInt2(aaCheck, 0, H, W);
				{
					// With j equal to dLen this is the cell after the landing; making it a wall
					// when open is what stops the slide there.
					x2 = x0 + (j + 1) * dx; y2 = y0 + (j + 1) * dy;
					if (aaData[y2][x2] == -1) aaData[y2][x2] = 2;
					// Recomputes aaCheck from each earlier start except the newest: for a vertical
					// slide, the cells where the piece would stop going up and going down from
					// that start, each with the open stretch of its row; horizontal slides mirror
					// this on columns.
					for (i = 0; i < now - 1; i++) {
						int x = aaBox[i][1];
						int y = aaBox[i][2];
						if (aaBox[i][0] % 2 == 0) {
							int j0;
							for (j0 = y; j0 > 0; j0--) {
								if (aaData[j0 - 1][x] == 2) {
									aaCheck[j0][x] = 1;
									int k; for (k = x; k > 0; k--) {
										if (aaData[j0][k - 1] == 2) break;
										aaCheck[j0][k - 1] = 1;
									}
									for (k = x; k < W - 1; k++) {
										if (aaData[j0][k + 1] == 2) break;
										aaCheck[j0][k + 1] = 1;
									}
									break;
								}
							}
							for (j0 = y; j0 < H - 1; j0++) {
								if (aaData[j0 + 1][x] == 2) {
									aaCheck[j0][x] = 1;
									int k; for (k = x; k > 0; k--) {
										if (aaData[j0][k - 1] == 2) break;
										aaCheck[j0][k - 1] = 1;
									}
									for (k = x; k < W - 1; k++) {
										if (aaData[j0][k + 1] == 2) break;
										aaCheck[j0][k + 1] = 1;
									}
									break;
								}
							}
						} else {
							int j0;
							for (j0 = x; j0 > 0; j0--) {
								if (aaData[y][j0 - 1] == 2) {
									aaCheck[y][j0] = 1;
									int k; for (k = y; k > 0; k--) {
										if (aaData[k - 1][j0] == 2) break;
										aaCheck[k - 1][j0] = 1;
									}
									for (k = y; k < H - 1; k++) {
										if (aaData[k + 1][j0] == 2) break;
										aaCheck[k + 1][j0] = 1;
									}
									break;
								}
							}
							for (j0 = x; j0 < W - 1; j0++) {
								if (aaData[y][j0 + 1] == 2) {
									aaCheck[y][j0] = 1;
									int k; for (k = y; k > 0; k--) {
										if (aaData[k - 1][j0] == 2) break;
										aaCheck[k - 1][j0] = 1;
									}
									for (k = y; k < H - 1; k++) {
										if (aaData[k + 1][j0] == 2) break;
										aaCheck[k + 1][j0] = 1;
									}
									break;
								}
							}
						}
					}
				}
				// The next slide starts on this landing and must turn.
				if (now >= C) return true;
				x0 = aaBox[now - 1][3];
				y0 = aaBox[now - 1][4];
				flag0 = aaBox[now - 1][0];
			}
			// E.g. C 12 accepts 9 or more slides, and C drops to the count built.
			if (isTooSlow > 0 && now >= C * 3 / 4) {
				C = now;
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Drag state: [0] and [1] hold the press point, -1 in [0] when nothing is held; [2] and [3]
	 * hold the piece cell found at press time.
	 */
	int[] aSelect = new int[4];
	
	/**
	 * Settles help first: closing the panel after a replay keeps the replayed board, closing free
	 * help restores the board saved when it opened, and an expired free-help timer redraws the
	 * walk. Then it advances the state machine and draws.
	 */
	@Override
	public void OnPaint(Point pt) {
		if (flagHelp > 0 && !btnHelp.isShowHelp) {
			flagHelp = -1;
		} else if (flagHelp == 0 && !btnHelp.isShowHelp) {
			flagHelp = -1;
			CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
			CGV.CopyIntArray3(aaaCross, aaaCross2, MY, MX, 4);
			SetEffect0(); UpdateData();
		}
		if (flagHelp == 0 && ctHelp.Get() == ctHelp.GetSetTime()) {
			SetHelp();
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	/**
	 * Ends any slide animation: clears effects, redraws tiles from the data and returns to idle
	 * state 100.
	 */
	void SetFlag100() {
		SetEffect0(); UpdateData();
		m_flagNext = 100; 
	}
	
	/**
	 * Restores serial nowNew, clamped to minSave, from slot nowNew % MAX_SAVE; with nowSave 135
	 * and minSave 6, LoadData(134) reads slot 4. btnPre gets flag 2 at the oldest entry, and the
	 * game goes idle.
	 */
	private void LoadData(int nowNew) {
		SetEffect0();
		int now0 = minSave;
		if (nowNew < now0) nowNew = now0;
		nowSave = nowNew;
		nowNew = nowNew % MAX_SAVE;
		CGV.CopyIntArray2(aaData, aaaSave[nowNew], MY, MX);
		CGV.CopyIntArray3(aaaCross, aaaaCrossSave[nowNew], MY, MX, 4);
		btnPre.SetFlag(nowSave == now0 ? 2 : 0);
		UpdateData();
		m_flagMain = 100;
		m_flagNext = 100; 
		CGameMain.SetFlag100(); aSelect[0] = -1;
	}
	
	/**
	 * Pushes the current board onto the undo ring unless its side flags within the board match the
	 * newest save; cell states alone are not compared.
	 */
	private void SaveData() {
		int nowNew = nowSave % MAX_SAVE;
		boolean isOk = true;
		if (nowSave >= 0) {
			for (int y = 0; y < cData.H; y++) {
				for (int x = 0; x < cData.W; x++) {
					for (int i = 0; i < 4; i++) {
						if (aaaaCrossSave[nowNew][y][x][i] != aaaCross[y][x][i]) {
							isOk = false;
							y = 100; x = 100;
							break;
						}
					}
				}
			}
			if (isOk) return;
		}
		// Keeps at most MAX_SAVE serials: pushing serial 130 overwrites slot 0, so minSave rises
		// to 1.
		int now0 = minSave;
		nowSave ++;
		if (now0 < nowSave - MAX_SAVE + 1) now0 = nowSave - MAX_SAVE + 1;
		minSave = now0;
		nowNew = nowSave % MAX_SAVE;
		CGV.CopyIntArray2(aaaSave[nowNew], aaData, MY, MX);
		CGV.CopyIntArray3(aaaaCrossSave[nowNew], aaaCross, MY, MX, 4);
		btnPre.SetFlag(nowSave == now0 ? 2 : 0);
	}
	
	/**
	 * Free-help redraw timer, set by SetHelp and polled by OnPaint.
	 */
	CTimeHW ctHelp = new CTimeHW();
	
	/**
	 * Handles input while the state is positive: the btnPre button, opening help, and
	 * press-then-drag slides.
	 */
	@Override
	public void OnMessage(Point pt, int flag, int X, int Y) {
		if (m_flagMain <= 0) return;
		super.OnMessage(pt, flag, X, Y);
		// flag -1 drops the held selection and, when idle, hides the selection flash.
		if (flag == -1) {
			aSelect[0] = -1;
			if (m_flagNext == 100) aEffBox[MY + MY + 1].m_isShow = false;
		}
		if (CGV.IsMouseUp(btnPre)) {
			LoadData(nowSave - 1);
		} else if ((m_flagMain == 100 || m_flagMain == 200) && flagHelp < 0 && btnHelp.isShowHelp) {
			SetFlag100();
			flagHelp = btnHelp.m_nowHelp;
			CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
			CGV.CopyIntArray3(aaaCross2, aaaCross, MY, MX, 4);
			SetHelp(); aSelect[0] = -1;
		} else if ((m_flagMain == 100 || m_flagMain == 200) && btnPre.m_flag != 1 && !btnHelp.isShowHelp) {
			// A press below the 60-pixel top bar starts a drag; it selects the piece wherever it
			// is, not the pressed cell.
			if (flag == 2 && pt.y >= 60 && aSelect[0] < 0) {
				SetFlag100();
				aSelect[0] = pt.x; aSelect[1] = pt.y;
				Y: for (int y = 0; y < cData.H; y++) {
					for (int x = 0; x < cData.W; x++) {
						if (aaData[y][x] != 0) continue;
						aSelect[2] = x; aSelect[3] = y;
						aEffBox[MY + MY + 1].SetFlash(1, 0, 800000000, aBmpMain[21], 800000, aaPicBack[y][x].m_ptPos.x - 5, aaPicBack[y][x].m_ptPos.y - 5, aaPicBack[y][x].m_ptPos.x - 5, aaPicBack[y][x].m_ptPos.y - 5, 192, 255, 0, 0, (space + 10) / 70.f, (space + 10) / 70.f, (space + 10) / 70.f, (space + 10) / 70.f);
						break Y;
					}
				}
			}
			if (flag == 1 && aSelect[0] >= 0) { // 移动
				int dX = pt.x - aSelect[0];
				int dY = pt.y - aSelect[1];
				// Drags shorter than one cell, 48 pixels, on both axes wait for more movement.
				if (Math.abs(dX) < space && Math.abs(dY) < space) return;
				int flag2 = -1;
				// The longer axis picks the direction: dX -70, dY 20 gives left (1); ties go
				// vertical.
				if (Math.abs(dX) > Math.abs(dY)) {
					if (dX < 0) flag2 = 1;
					else flag2 = 3;
				} else {
					if (dY < 0) flag2 = 0;
					else flag2 = 2;
				}
				int dx = 0, dy = 0;
				switch (flag2) {
				case 0: {
					dx = 0; dy = -1;
					break;
				}
				case 1: {
					dx = -1; dy = 0;
					break;
				}
				case 2: {
					dx = 0; dy = 1;
					break;
				}
				case 3: {
					dx = 1; dy = 0;
					break;
				}
				}
				
				int timeR = 120;
				int dLen = 0;
				int x = aSelect[2];
				int y = aSelect[3];
				int x2 = x;
				int y2 = y;
				// Pre-slide flags, compared with the new ones below.
				CGV.CopyIntArray3(aaaCross2, aaaCross, MY, MX, 4);
				// Steps until the next cell is a wall, flagging sides as it goes, and stops on the
				// goal even without a wall; each step adds 120 to the state-200 wait.
				do {
					x2 = x + (dLen + 1) * dx;
					y2 = y + (dLen + 1) * dy;
					if (aaData[y2][x2] == 2) break;
					dLen++;
					m_timeFlag200 = dLen * timeR;
					m_flagNext = 200;
					aaaCross[y2 - dy][x2 - dx][flag2] = 1;
					aaaCross[y2][x2][(flag2 + 2) % 4] = 1;
					if (dLen == 1) {
						_CheckCrossBmp(x, y);
							aaPicBack[y][x].SetDelayEnable(false, 40);
							aEffBox[1].SetMove2(2, 40, 100, _bmpCheckCross, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 80, 80, _rotationCheckCross, _rotationCheckCross, fSpace, fSpace, fSpace, fSpace);
					}
					_CheckCrossBmp(x2, y2);
						// The current end tile appears at 80 + (dLen - 1) * 120, e.g. 320 on the
						// third step.
						aaPicBack[y2][x2].SetDelayEnable(false, 80 + (dLen - 1) * timeR);
						aEffBox[dLen * 2 + 1].SetMove2(2, 80 + (dLen - 1) * timeR, 100, _bmpCheckCross, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, 80, 80, _rotationCheckCross, _rotationCheckCross, fSpace, fSpace, fSpace, fSpace);
					// sliding onto the board's edge fails
					if (x2 == 0 || y2 == 0 || x2 >= cData.W - 1 || y2 >= cData.H - 1) {
						// The red square flashes once the slide ends, and state 19999 replaces
						// 200.
						aEffBox[MY + MY + 1].SetFlash2(2, dLen * timeR, 800000000, aBmpMain[19], 800000, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, 192, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
						m_flagNext = 19999;
						break;
					}
				} while (y2 != cData.aaBox[cData.C - 1][4] || x2 != cData.aaBox[cData.C - 1][3]);
				// A wall right next to the piece means no move, and the selection stays held.
				if (dLen == 0) return;
				// For intermediate cells, unchanged tiles are left alone; cells that had three or
				// more sides, or go from two to three, just fade in the new tile; the rest first
				// animate a bar (bitmap 2 for vertical slides, 6 for horizontal) during their
				// step.
				for (int j = 1; j < dLen; j++) {
					x2 = x + j * dx;
					y2 = y + j * dy;
					_CheckCrossBmp(x2, y2);
					if (_bmpCheckCross == aaPicBack[y2][x2].m_bmpArea
							&& _rotationCheckCross == aaPicBack[y2][x2].rotation)
					{
					} else {
						aaPicBack[y2][x2].SetDelayEnable(false, 40 + j * timeR);
						int old = aaaCross2[y2][x2][0] + aaaCross2[y2][x2][1] + aaaCross2[y2][x2][2] + aaaCross2[y2][x2][3];
						int now = aaaCross[y2][x2][0] + aaaCross[y2][x2][1] + aaaCross[y2][x2][2] + aaaCross[y2][x2][3];
						if (old >= 3) {
							aEffBox[j * 2 + 1].SetMove2(2, 40 + j * timeR, 100, _bmpCheckCross, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, 80, 80, _rotationCheckCross, _rotationCheckCross, fSpace, fSpace, fSpace, fSpace);
						} else if (old == 2 && now == 3) {
							aEffBox[j * 2 + 1].SetMove2(2, 40 + j * timeR, 100, _bmpCheckCross, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, 80, 80, _rotationCheckCross, _rotationCheckCross, fSpace, fSpace, fSpace, fSpace);
						} else {
							switch (flag2) {
							case 0: {
								aEffBox[j * 2 + 0].SetMove2(0, 40 + (j - 1) * timeR, timeR, aBmpMain[2], aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y + space * 2 / 3, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y + space * 2 / 3, 80, 80, 0, 0, fSpace, fSpace / 3, fSpace, fSpace / 3);
								break;
							}
							case 1: {
								aEffBox[j * 2 + 0].SetMove2(0, 40 + (j - 1) * timeR, timeR, aBmpMain[6], aaPicBack[y2][x2].m_ptPos.x + space * 2 / 3, aaPicBack[y2][x2].m_ptPos.y, aaPicBack[y2][x2].m_ptPos.x + space * 2 / 3, aaPicBack[y2][x2].m_ptPos.y, 80, 80, 0, 0, fSpace / 3, fSpace, fSpace / 3, fSpace);
								break;
							}
							case 2: {
								aEffBox[j * 2 + 0].SetMove2(0, 40 + (j - 1) * timeR, timeR, aBmpMain[2], aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, 80, 80, 0, 0, fSpace, 0, fSpace, fSpace);
								break;
							}
							default: {
								aEffBox[j * 2 + 0].SetMove2(0, 40 + (j - 1) * timeR, timeR, aBmpMain[6], aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, 80, 80, 0, 0, 0, fSpace, fSpace, fSpace);
								break;
							}
							}
							aEffBox[j * 2 + 1].SetMove2(2, 40 + j * timeR, 100, _bmpCheckCross, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, 80, 80, _rotationCheckCross, _rotationCheckCross, fSpace, fSpace, fSpace, fSpace);
						}
					}
				}
				x2 = x + dLen * dx;
				y2 = y + dLen * dy;
				// The start becomes -2 and the landing 0; the marker moves between them over dLen
				// * 120.
				aaData[y][x] = -2;
				aaData[y2][x2] = 0;
				aEffBox[MY + MY].SetMove2(1, 0, dLen * timeR, aBmpMain[10], aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, 255, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
				if (m_flagNext == 200) aEffBox[MY + MY + 1].m_isShow = false;
				if (y2 == cData.aaBox[cData.C - 1][4] && x2 == cData.aaBox[cData.C - 1][3])
				m_flagNext = 9999;
				// The selection clears, so each slide needs a new press.
				aSelect[0] = -1;
				SaveData();
			}
		}
	}
	
	/**
	 * Results written by _CheckCrossBmp and read right after each call.
	 */
	int _rotationCheckCross;
	Bitmap _bmpCheckCross;
	
	/**
	 * Same tile lookup as UpdateData for one cell; with no flagged side the bitmap stays null and
	 * the rotation keeps its last value.
	 */
	void _CheckCrossBmp(int x, int y) {
		_bmpCheckCross = null;
		for (int j = 0; j < _aaBmpCheck.length; j++) {
			int i = 0;
			for (; i < 4; i++) if (_aaBmpCheck[j][i] != aaaCross[y][x][i]) break;
			if (i < 4 || _aaBmpCheck[j][4] < 0) continue;
			if (x == cData.aaBox[0][1] && y == cData.aaBox[0][2]) {
				_rotationCheckCross = _aaBmpCheck[j][4] / 10 * -90;
				_bmpCheckCross = aBmpMain[11 + _aaBmpCheck[j][4] % 10];
			} else if (x == cData.aaBox[cData.C - 1][3] && y == cData.aaBox[cData.C - 1][4]) {
				_rotationCheckCross = _aaBmpCheck[j][4] / 10 * -90;
				_bmpCheckCross = aBmpMain[11 + _aaBmpCheck[j][4] % 10];
			} else {
				_rotationCheckCross = _aaBmpCheck[j][4] / 10 * -90;
				_bmpCheckCross = aBmpMain[_aaBmpCheck[j][4] % 10];
			}
			break;
		}
	}
	
	/**
	 * After the base handling, steps back one serial from the newest save.
	 */
	@Override
	void FailToGame() {
		super.FailToGame();
		LoadData(nowSave - 1);
	}
	
	// uiRule
	
	int MXR = 8;
	/**
	 * Demo board size, 8 by 6 cells.
	 */
	int MYR = 6;
	
	/**
	 * The demo's own generator, so it does not touch the game's cData.
	 */
	CGameData038 cDataR = new CGameData038();
	CUiPic[][] aaPicBackR = new CUiPic[MYR][MXR];
	CUiEffect[] aEffBoxR = new CUiEffect[MYR + MYR + 2];
	int[][] aaDataR = new int[MYR][MXR];
	int[][][] aaaCrossR = new int[MYR][MXR][4];
	int[][][] aaaCross2R = new int[MYR][MXR][4];
	Point ptR = new Point();
	
	/**
	 * Number of demo slides, taken from cDataR.C since generation can lower it below 9.
	 */
	int cntPaintRule;
	
	/**
	 * A fixed seed gives the same demo every time; it begins after a 2000 wait with flagPaintRule
	 * at -1.
	 */
	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		cDataR.SetRandSeed(26182342);
		cDataR.GetData(MXR, MYR, 9);
		SetEffect0R();
		CGV.CopyIntArray2(aaDataR, cDataR.aaData, MYR, MXR);
		CGV.FillArrayInt3(aaaCrossR, 0, cDataR.H, cDataR.W, 4);
		UpdateDataR();
		cntPaintRule = cDataR.C;
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}
	
	/**
	 * Drives the demo on its own timer: flagPaintRule below 100 is the index of the last slide
	 * shown, plus 1000 while that slide animates; after the last slide it pauses at 100, fades at
	 * 200 and resets to -1.
	 */
	@Override
	void PaintRule(Point pt) {
		uiRule.OnPaintPre();
		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y - 60);
		
		// Each branch runs once per timer expiry.
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			if (flagPaintRule >= 1000) {
				// Drops the 1000 marker and redraws tiles from the data after a slide, then waits
				// 500.
				flagPaintRule %= 1000;
				SetEffect0R();
				UpdateDataR();
				ctimePaintRule.Set(0, 500);
			} else if (flagPaintRule < cntPaintRule - 1) {
				flagPaintRule ++;
				int i = flagPaintRule;
	CGV.CopyIntArray3(aaaCross2R, aaaCrossR, MYR, MXR, 4);
	int flag = cDataR.aaBox[i][0];
	int x = cDataR.aaBox[i][1];
	int y = cDataR.aaBox[i][2];
	int x2 = cDataR.aaBox[i][3];
	int y2 = cDataR.aaBox[i][4];
	int dLen = cDataR.aaBox[i][5];
	int dx = 0, dy = 0;
	switch (flag) {
	case 0: { dx = 0; dy = -1; break; }
	case 1: { dx = -1; dy = 0; break; }
	case 2: { dx = 0; dy = 1; break; }
	default: { dx = 1; dy = 0; break; }
	}
	int timeR = 250;
	// Flags the start's leaving side and the landing's entering side; the loop flags both sides of
	// the cells between.
	aaaCrossR[y][x][flag] = 1;
	aaaCrossR[y2][x2][(flag + 2) % 4] = 1;
	_CheckCrossBmpR(x, y);
	aaPicBackR[y][x].SetDelayEnable(false, 83);
	aEffBoxR[1].SetMove2(2, 83, 100, _bmpCheckCrossR, aaPicBackR[y][x].m_ptPos.x, aaPicBackR[y][x].m_ptPos.y, aaPicBackR[y][x].m_ptPos.x, aaPicBackR[y][x].m_ptPos.y, 80, 80, _rotationCheckCrossR, _rotationCheckCrossR, fSpace, fSpace, fSpace, fSpace);
	_CheckCrossBmpR(x2, y2);
	aaPicBackR[y2][x2].SetDelayEnable(false, 166 + (dLen - 1) * timeR);
	aEffBoxR[dLen * 2 + 1].SetMove2(2, 166 + (dLen - 1) * timeR, 100, _bmpCheckCrossR, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, 80, 80, _rotationCheckCrossR, _rotationCheckCrossR, fSpace, fSpace, fSpace, fSpace);
	for (int j = 1; j < dLen; j++) {
		x2 = x + j * dx;
		y2 = y + j * dy;
		aaaCrossR[y2][x2][flag] = 1;
		aaaCrossR[y2][x2][(flag + 2) % 4] = 1;
		_CheckCrossBmpR(x2, y2);
		if (_bmpCheckCrossR == aaPicBackR[y2][x2].m_bmpArea
				&& _rotationCheckCrossR == aaPicBackR[y2][x2].rotation)
		{
		} else {
			aaPicBackR[y2][x2].SetDelayEnable(false, 83 + j * timeR);
			int old = aaaCross2R[y2][x2][0] + aaaCross2R[y2][x2][1] + aaaCross2R[y2][x2][2] + aaaCross2R[y2][x2][3];
			int now = aaaCrossR[y2][x2][0] + aaaCrossR[y2][x2][1] + aaaCrossR[y2][x2][2] + aaaCrossR[y2][x2][3];
			if (old >= 3) {
				aEffBoxR[j * 2 + 1].SetMove2(2, 83 + j * timeR, 100, _bmpCheckCrossR, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, 80, 80, _rotationCheckCrossR, _rotationCheckCrossR, fSpace, fSpace, fSpace, fSpace);
			} else if (old == 2 && now == 3) {
				aEffBoxR[j * 2 + 1].SetMove2(2, 83 + j * timeR, 100, _bmpCheckCrossR, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, 80, 80, _rotationCheckCrossR, _rotationCheckCrossR, fSpace, fSpace, fSpace, fSpace);
			} else {
				switch (flag) {
				case 0: {
					aEffBoxR[j * 2 + 0].SetMove2(0, 83 + (j - 1) * timeR, timeR, aBmpMain[2], aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y + space * 2 / 3, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y + space * 2 / 3, 80, 80, 0, 0, fSpace, fSpace / 3, fSpace, fSpace / 3);
					break;
				}
				case 1: {
					aEffBoxR[j * 2 + 0].SetMove2(0, 83 + (j - 1) * timeR, timeR, aBmpMain[6], aaPicBackR[y2][x2].m_ptPos.x + space * 2 / 3, aaPicBackR[y2][x2].m_ptPos.y, aaPicBackR[y2][x2].m_ptPos.x + space * 2 / 3, aaPicBackR[y2][x2].m_ptPos.y, 80, 80, 0, 0, fSpace / 3, fSpace, fSpace / 3, fSpace);
					break;
				}
				case 2: {
					aEffBoxR[j * 2 + 0].SetMove2(0, 83 + (j - 1) * timeR, timeR, aBmpMain[2], aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, 80, 80, 0, 0, fSpace, 0, fSpace, fSpace);
					break;
				}
				default: {
					aEffBoxR[j * 2 + 0].SetMove2(0, 83 + (j - 1) * timeR, timeR, aBmpMain[6], aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, 80, 80, 0, 0, 0, fSpace, fSpace, fSpace);
					break;
				}
				}
				aEffBoxR[j * 2 + 1].SetMove2(2, 83 + j * timeR, 100, _bmpCheckCrossR, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, 80, 80, _rotationCheckCrossR, _rotationCheckCrossR, fSpace, fSpace, fSpace, fSpace);
			}
		}
	}
			aaDataR[y][x] = -2;
			x2 = cDataR.aaBox[i][3];
			y2 = cDataR.aaBox[i][4];
			aaDataR[y2][x2] = 0;
			aEffBoxR[MYR + MYR].SetMove2(1, 0, dLen * timeR, aBmpMain[10], aaPicBackR[y][x].m_ptPos.x, aaPicBackR[y][x].m_ptPos.y, aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, 255, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
			// Waits 250 per cell, e.g. 750 for a 3-cell slide, and adds 1000 so the next expiry
			// redraws.
			ctimePaintRule.Set(0, 250 * dLen); flagPaintRule += 1000;
			} else if (flagPaintRule < 100) {
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 1500);
			} else if (flagPaintRule < 200) {
				// The marker travels from goal back to start over 1000 while the fade below runs.
				flagPaintRule = 200;
				int x = cDataR.aaBox[0][1];
				int y = cDataR.aaBox[0][2];
				int x2 = cDataR.aaBox[cDataR.C - 1][3];
				int y2 = cDataR.aaBox[cDataR.C - 1][4];
				aEffBoxR[MYR + MYR].SetMove2(1, 0, 1000, aBmpMain[10], aaPicBackR[y2][x2].m_ptPos.x, aaPicBackR[y2][x2].m_ptPos.y, aaPicBackR[y][x].m_ptPos.x, aaPicBackR[y][x].m_ptPos.y, 255, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
				ctimePaintRule.Set(0, 1000);
				
			} else if (flagPaintRule < 300) {
				// Resets the demo board and starts over from slide 0 after 1000.
				CGV.CopyIntArray2(aaDataR, cDataR.aaData, cDataR.H, cDataR.W);
				CGV.FillArrayInt3(aaaCrossR, 0, cDataR.H, cDataR.W, 4);
				SetEffect0R();
				UpdateDataR();
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		
		// In the first half non-wall alpha falls from 80 to 0; in the second, only start and goal
		// return from 0 to 80 as bitmap 11. With a set time of 1000, both 250 and 750 give 40.
		if (flagPaintRule == 200) {
			if (ctimePaintRule.Get() < ctimePaintRule.GetSetTime() / 2) {
				int V1 = 80 - ctimePaintRule.Get() * 80 / (ctimePaintRule.GetSetTime() / 2);
				for (int y = 0; y < cDataR.H; y++) {
					for (int x = 0; x < cDataR.W; x++) {
						if (aaDataR[y][x] != 2) {
							aaPicBackR[y][x].m_alpha = V1;
						}
					}
				}
			} else {
				int V1 = (ctimePaintRule.Get() - ctimePaintRule.GetSetTime() / 2) * 80 / (ctimePaintRule.GetSetTime() / 2);
				for (int y = 0; y < cDataR.H; y++) {
					for (int x = 0; x < cDataR.W; x++) {
						if (aaDataR[y][x] != 2) {
							aaPicBackR[y][x].m_bmpArea = null;
							if (x == cDataR.aaBox[0][1] && y == cDataR.aaBox[0][2]) {
								aaPicBackR[y][x].m_alpha = V1;
							aaPicBackR[y][x].m_bmpArea = aBmpMain[11];
							}
							else if (x == cDataR.aaBox[cDataR.C - 1][3] && y == cDataR.aaBox[cDataR.C - 1][4]) {
								aaPicBackR[y][x].m_alpha = V1;
							aaPicBackR[y][x].m_bmpArea = aBmpMain[11];
							}
						}
					}
				}
			}
		}
		
		uiRule.OnPaint(ptShow);
	}
	
	/**
	 * Same mapping as UpdateData for the demo board, reading aaDataR, aaaCrossR and cDataR.
	 */
	void UpdateDataR() {
		for (int y = 0; y < cDataR.H; y++) {
			for (int x = 0; x < cDataR.W; x++) {
				aaPicBackR[y][x].SetEnable(true);
				if (aaDataR[y][x] == 2) {
					aaPicBackR[y][x].rotation = 0;
					aaPicBackR[y][x].m_alpha = 255;
					aaPicBackR[y][x].m_bmpArea = aBmpMain[20];
				}
				else if (aaDataR[y][x] == 1) {
					aaPicBackR[y][x].rotation = 0;
					aaPicBackR[y][x].m_alpha = 80;
					int i = 0;
					for (; i < 4; i++) if (aaaCrossR[y][x][i] > 0) break;
					if (i < 4) {
						aaPicBackR[y][x].rotation = i * -90;
						aaPicBackR[y][x].m_bmpArea = aBmpMain[12];
					} else {
						aaPicBackR[y][x].rotation = 0;
						aaPicBackR[y][x].m_bmpArea = aBmpMain[11];
					}
				}
				else if (aaDataR[y][x] <= 0) {
					aaPicBackR[y][x].m_alpha = 80;
					aaPicBackR[y][x].m_bmpArea = null;
					for (int j = 0; j < _aaBmpCheck.length; j++) {
						int i = 0;
						for (; i < 4; i++) if (_aaBmpCheck[j][i] != aaaCrossR[y][x][i]) break;
						if (i < 4 || _aaBmpCheck[j][4] < 0) continue;
						if (x == cDataR.aaBox[0][1] && y == cDataR.aaBox[0][2]) {
							aaPicBackR[y][x].rotation = _aaBmpCheck[j][4] / 10 * -90;
							aaPicBackR[y][x].m_bmpArea = aBmpMain[11 + _aaBmpCheck[j][4] % 10];
						} else if (x == cDataR.aaBox[cDataR.C - 1][3] && y == cDataR.aaBox[cDataR.C - 1][4]) {
							aaPicBackR[y][x].rotation = _aaBmpCheck[j][4] / 10 * -90;
							aaPicBackR[y][x].m_bmpArea = aBmpMain[11 + _aaBmpCheck[j][4] % 10];
						} else {
							aaPicBackR[y][x].rotation = _aaBmpCheck[j][4] / 10 * -90;
							aaPicBackR[y][x].m_bmpArea = aBmpMain[_aaBmpCheck[j][4] % 10];
						}
						break;
					}
				}
				if (aaDataR[y][x] == 0) {
					aEffBoxR[MYR + MYR].SetMove2(1, 0, 100, aBmpMain[10], aaPicBackR[y][x].m_ptPos.x, aaPicBackR[y][x].m_ptPos.y, aaPicBackR[y][x].m_ptPos.x, aaPicBackR[y][x].m_ptPos.y, 255, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
				}
			}
		}
		if (aaPicBackR[cDataR.aaBox[0][2]][cDataR.aaBox[0][1]].m_bmpArea == null) {
			aaPicBackR[cDataR.aaBox[0][2]][cDataR.aaBox[0][1]].m_bmpArea = aBmpMain[11];
		}
	}
	
	/**
	 * Hides all demo effects; unlike SetEffect0 it leaves ptNow alone.
	 */
	private void SetEffect0R() {
		for (int i = 0; i < aEffBoxR.length; i++) aEffBoxR[i].m_isShow = false;
	}
	
	/**
	 * Demo version of _CheckCrossBmp, writing _bmpCheckCrossR and _rotationCheckCrossR.
	 */
	void _CheckCrossBmpR(int x, int y) {
		_bmpCheckCrossR = null;
		for (int j = 0; j < _aaBmpCheck.length; j++) {
			int i = 0;
			for (; i < 4; i++) if (_aaBmpCheck[j][i] != aaaCrossR[y][x][i]) break;
			if (i < 4 || _aaBmpCheck[j][4] < 0) continue;
			if (x == cDataR.aaBox[0][1] && y == cDataR.aaBox[0][2]) {
				_rotationCheckCrossR = _aaBmpCheck[j][4] / 10 * -90;
				_bmpCheckCrossR = aBmpMain[11 + _aaBmpCheck[j][4] % 10];
			} else if (x == cDataR.aaBox[cDataR.C - 1][3] && y == cDataR.aaBox[cDataR.C - 1][4]) {
				_rotationCheckCrossR = _aaBmpCheck[j][4] / 10 * -90;
				_bmpCheckCrossR = aBmpMain[11 + _aaBmpCheck[j][4] % 10];
			} else {
				_rotationCheckCrossR = _aaBmpCheck[j][4] / 10 * -90;
				_bmpCheckCrossR = aBmpMain[_aaBmpCheck[j][4] % 10];
			}
			break;
		}
	}
	
	int _rotationCheckCrossR;
	Bitmap _bmpCheckCrossR;
}
