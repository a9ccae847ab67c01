/*
 * Runs a rotation puzzle: a grid of up to 4 rows by 3 columns of colored cells, overlaid by up to
 * six circles that each turn the 2x2 block of cells beneath them clockwise, where the goal is to
 * match the target color shown for each cell. The inner CGameData015 builds a seeded target and a
 * scrambled start from it. CreateGameData copies that start into aaData and lays out the pictures;
 * OnMessage selects a circle on message 1 or 2 and turns it on message -1, starting a 500 ms spin.
 * Timer and UpdateFlag then move the m_flagMain/m_flagNext state, reaching 10000 once the board is
 * solved. A separate scaled 3x3 board with four circles replays a fixed six-move demo in
 * PaintRule, driven by flagPaintRule and ctimePaintRule.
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

public class CGameMain0040 extends CGameMainBase {
	/**
	 * Circle c covers the 2x2 block whose top-left cell is column c % 2, row c / 2, so the MC
	 * circles tile the MY x MX grid; e.g. circle 5 spans rows 2-3 and columns 1-2.
	 */
	int MX = 3, MY = 4;
	int MC = 6;
	/**
	 * Color values index the cell bitmaps aBmpMain[0..7] loaded in the constructor, and the target
	 * pictures sit at the same index plus 10.
	 */
	int MAX_COLOR = 8;

	/**
	 * Builds one puzzle: a target layout in aaData0 and a start in aaData made from it by random
	 * circle turns, so the start can be turned back into the target.
	 */
	public class CGameData015 extends RandHW {
		int count;
		int width;
		int height;
		/**
		 * Rises by one for every ten generation attempts in GetData: tries 1-9 give 0, and tries
		 * 10-19 give 1.
		 */
		int isTooSlow;
		/**
		 * Cells that no chosen circle covers keep the fill value -2, and the display and solve
		 * checks skip any negative cell.
		 */
		int[][] aaData = new int[MY][MX]; //当前数据
		int[][] aaData0 = new int[MY][MX];
		/**
		 * Board indices of the circles in use; only the first count entries are read.
		 */
		int[] circleIndices = new int[MC];
		/**
		 * Scratch space shared by every Rotate call on any board.
		 */
		int[] rotateBuf = new int[4];

		public CGameData015() {

		}

		/**
		 * Clamps the circle count to MC, then retries _GetData on a board reset to -2 until one
		 * scramble moves enough cells; the loop has no cap and ends only when _GetData returns
		 * true.
		 */
		public void GetData(int w, int h, int c) {
			int cntTry = 0;
			if (c >= MC) {
				count = MC;
			}
			else count = c;
			width = w;
			height = h;
			while (true) {
				cntTry++;
				isTooSlow = cntTry / 10;
				CGV.FillArrayInt2(aaData, -2, MY, MX);
				if (_GetData())
					break;
			}
		}

		/**
		 * Returns true once a scramble leaves fewer than count cells matching the target. With
		 * count 2 the circles are fixed to 0 and 2, the left pair that covers a 2x3 board.
		 */
		public boolean _GetData() {
			if (count <= 2) {
				circleIndices[0] = 0;
				circleIndices[1] = 2;
			}
			else {
				CGV.SetArray(circleIndices, count, 0);
			}
			// RandArray is given this generator, so the result follows the seed set through
			// SetRandSeed.
			CGV.RandArray(circleIndices, count, this);

			int x, y;
			// Colors every cell of each chosen circle; where circles overlap, a shared cell keeps
			// the color drawn last.
			for (int i = 0; i < count; i++) {
				x = circleIndices[i] % 2;
				y = circleIndices[i] / 2;
				aaData[y][x] = this.Rand(MAX_COLOR);
				aaData[y][x + 1] = this.Rand(MAX_COLOR);
				aaData[y + 1][x + 1] = this.Rand(MAX_COLOR);
				aaData[y + 1][x] = this.Rand(MAX_COLOR);
			}
			// Snapshot of the solved layout taken before scrambling; only the height x width area
			// is copied, which is the only area the checks below read.
			CGV.CopyIntArray2(aaData0, aaData, height, width);
			// Up to five rounds, each adding count*4 random turns on top of the earlier ones. For
			// example, count 4 on a 3x3 board makes 16 turns per round and succeeds once at most 3
			// of the 9 cells still match. Uncovered cells count as matches because both arrays
			// hold -2 there.
			for (int nTry = 0; nTry < 5; nTry++) {
				for (int i = 0; i < count * 4; i++)
					Rotate(aaData, circleIndices[Rand(count)]);
				int n = 0;
				for (y = 0; y < height; y++) {
					for (x = 0; x < width; x++) {
						if (aaData[y][x] == aaData0[y][x])
							n++;

					}
				}
				if (n < count)
					return true;
			}
			// Five rounds without enough change make GetData clear the board and draw new colors.
			return false;
		}

		/**
		 * Turns circle c clockwise in place: top-left goes to top-right, top-right to
		 * bottom-right, bottom-right to bottom-left, and bottom-left to top-left. Four calls
		 * restore the block, and three calls undo one.
		 */
		public void Rotate(int[][] aa, int c) {
			int x, y;
			x = c % 2;
			y = c / 2;
			rotateBuf[0] = aa[y][x];
			rotateBuf[1] = aa[y][x + 1];
			rotateBuf[2] = aa[y + 1][x + 1];
			rotateBuf[3] = aa[y + 1][x];
			aa[y][x] = rotateBuf[3];
			aa[y][x + 1] = rotateBuf[0];
			aa[y + 1][x + 1] = rotateBuf[1];
			aa[y + 1][x] = rotateBuf[2];
		}
	}

	CGameData015 cData = new CGameData015();
	/**
	 * One circle picture and one rotate icon per board circle, indexed like Rotate's c.
	 */
	CUiPic[] aPicCircle = new CUiPic[MC];
	CUiPic[] aPicRotate = new CUiPic[MC];
	/**
	 * Effect 0 highlights the selected circle, and effects 1-4 cover its four cells, first as
	 * flashing masks and then as the spinning copies during a turn.
	 */
	CUiEffect[] aEffMask = new CUiEffect[5];

	/**
	 * aaPicEnd shows each cell's target color and aaPicBox its current color.
	 */
	CUiPic[][] aaPicEnd = new CUiPic[MY][MX];
	CUiPic[][] aaPicBox = new CUiPic[MY][MX];

	/**
	 * The board being played; aaData2 keeps it while help shows the solution.
	 */
	int[][] aaData = new int[MY][MX]; //当前数据
	int[][] aaData2 = new int[MY][MX];

	/**
	 * Slots 0-7 hold cell colors and 10-17 their target versions; 22 is the circle highlight and
	 * 23 the cell mask, and slots not loaded stay null.
	 */
	Bitmap[] aBmpMain = new Bitmap[30];
	CUiBase uiBack = new CUiBase();

	/**
	 * Field initializers, including the rule-board fields declared further down, run before this
	 * body, so MCR, fSR and the R arrays are ready here.
	 */
	public CGameMain0040() {
		super(R.drawable.back004, btnHelp, btnRe, 4);

		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g040_002);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g040_003);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g040_004);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g040_005);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g040_006);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g040_007);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g040_001);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g040_008);

		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g040_012);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g040_013);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g040_014);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g040_015);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g040_016);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g040_017);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g040_011);
		aBmpMain[17] = ImageHW.GetBmp(R.drawable.g040_018);

		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g040_032);
		aBmpMain[22] = ImageHW.GetBmp(R.drawable.g040_034);
		aBmpMain[23] = ImageHW.GetBmp(R.drawable.g040_035);
		Add(uiBack);
		for (int i = 0; i < MC; i++) {
			aPicCircle[i] = new CUiPic(R.drawable.g040_033);
			// Circles sit on the same 160 px pitch as the cells, so circle i's origin is the
			// top-left of its block; e.g. circle 3 lands at (160, 160).
			uiBack.Add(aPicCircle[i], (i % 2) * 160, (i / 2) * 160);
		}
		for (int i = 0; i < MC; i++) {
			aPicRotate[i] = new CUiPic(R.drawable.g040_031);
			// Each icon is offset 113 px in both axes from its circle, and OnMessage builds its
			// hit box around this position.
			uiBack.Add(aPicRotate[i], (i % 2) * 160 + 160 - 47, (i / 2) * 160 + 160 - 47);
		}
		aEffMask[0] = new CUiEffect();
		uiBack.Add(aEffMask[0]);

		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				aaPicEnd[y][x] = new CUiPic(-1);
				// Each cell picture sits 26 px (160 - 134) into its 160 px slot.
				uiBack.Add(aaPicEnd[y][x], x * 160 + 160 - 134, y * 160 + 160 - 134);
			}
		}

		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				aaPicBox[y][x] = new CUiPic(-1);
				uiBack.Add(aaPicBox[y][x], x * 160 + 160 - 134, y * 160 + 160 - 134);
			}
		}
		for (int i = 1; i < 5; i++) {
			aEffMask[i] = new CUiEffect();
			uiBack.Add(aEffMask[i]);
		}

		// The rule board uses the same layout at scale fSR, with positions scaled before
		// truncation to int.
		for (int i = 0; i < MCR; i++) {
			aPicCircleR[i] = new CUiPic(R.drawable.g040_033);
			aPicCircleR[i].fScaledX = fSR;
			aPicCircleR[i].fScaledY = fSR;
			uiRule.Add(aPicCircleR[i], (int) ((i % 2) * 160 * fSR), (int) ((i / 2) * 160 * fSR));
		}
		aEffMaskR[0] = new CUiEffect();
		uiRule.Add(aEffMaskR[0]);
		for (int y = 0; y < MYR; y++) {
			for (int x = 0; x < MXR; x++) {
				aaPicEndR[y][x] = new CUiPic(-1);
				aaPicEndR[y][x].fScaledX = fSR;
				aaPicEndR[y][x].fScaledY = fSR;
				uiRule.Add(aaPicEndR[y][x], (int) ((x * 160 + 160 - 134) * fSR), (int) ((y * 160 + 160 - 134) * fSR));
			}
		}
		for (int y = 0; y < MYR; y++) {
			for (int x = 0; x < MXR; x++) {
				aaPicBoxR[y][x] = new CUiPic(-1);
				aaPicBoxR[y][x].fScaledX = fSR;
				aaPicBoxR[y][x].fScaledY = fSR;
				uiRule.Add(aaPicBoxR[y][x], (int) ((x * 160 + 160 - 134) * fSR), (int) ((y * 160 + 160 - 134) * fSR));
			}
		}
		// Entries 1-9 serve the nine demo cells; entry 0, added earlier, is the circle highlight.
		for (int i = 1; i < aEffMaskR.length; i++) {
			aEffMaskR[i] = new CUiEffect();
			uiRule.Add(aEffMaskR[i]);
		}
	}

	void SetEffect0() {
		for (int i = 0; i < 5; i++)
			aEffMask[i].m_isShow = false;
	}

	/**
	 * The seed modeSelect*10000000 + levelSelect makes each level regenerate the same puzzle; e.g.
	 * mode 2, level 7 uses 20000007.
	 */
	void CreateGameData() {
		super.CreateGameData();
		int n;
		int nCircle, w, h;
		n = CGV.levelSelect;
		cData.SetRandSeed(CGV.modeSelect * 10000000 + n);
		n = CGV.levelSelect;
		int nDifficulty = (CGV.modeSelect < 4) ? (4 + CGV.modeSelect) : 7;
		// Mode 0 uses 2 circles on a 2x3 board before level 5 and 3 circles on 3x3 after; mode 1
		// uses 4 on 3x3, mode 2 uses 5 on 3x4, and any higher mode uses 6 on 3x4.
		switch (CGV.modeSelect) {
			case 0:
				if (n < 5) {
					nCircle = 2;
					w = 2;
					h = 3;
				}
				else {
					nCircle = 3;
					w = 3;
					h = 3;
				}
				break;
			case 1:
				nCircle = 4;
				w = 3;
				h = 3;
				break;
			case 2:
				nCircle = 5;
				w = 3;
				h = 4;
				break;
			case 3:
				nCircle = 6;
				w = 3;
				h = 4;
				break;
			default:
				nCircle = 6;
				w = 3;
				h = 4;
				break;
		}
		cData.GetData(w, h, nCircle);
		CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
		SetEffect0();
		Point ptLT = new Point();
		// Centers the w x h board in a 480 x 640 area shifted 70 px down; e.g. 2x3 gives (80, 150)
		// and 3x4 gives (0, 70).
		ptLT.set((480 - w * 160) / 2, (640 - h * 160) / 2 + 70);
		SetChildPos(uiBack, ptLT.x, ptLT.y);
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				// Only covered cells (value 0 or more) are shown, and each target picture uses
				// bitmap index target + 10.
				aaPicEnd[y][x].m_isShow = (aaData[y][x] >= 0);
				if (aaData[y][x] >= 0) {
					aaPicEnd[y][x].m_bmpArea = aBmpMain[cData.aaData0[y][x] + 10];
				}
				aaPicBox[y][x].m_isShow = (aaData[y][x] >= 0);
			}
		}

		// Hide every circle, then show only those listed in circleIndices.
		for (int i = 0; i < MC; i++) {
			aPicCircle[i].m_isShow = false;
			aPicRotate[i].m_isShow = false;
		}
		for (int i = 0; i < cData.count; i++) {
			aPicCircle[cData.circleIndices[i]].m_isShow = true;
			aPicRotate[cData.circleIndices[i]].m_isShow = true;
		}
		UpdateData();
		btnHelp.SetNoHelp();
		nSelect = -1;
		flagShowHelp = -1;
	}

	/**
	 * Redraws the current color of each used cell and returns true only when every used cell
	 * equals its target.
	 */
	public boolean UpdateData() {
		int n = 0;
		for (int y = 0; y < cData.height; y++) {
			for (int x = 0; x < cData.width; x++) {
				if (aaData[y][x] >= 0) {
					aaPicBox[y][x].SetEnable(true);
					aaPicBox[y][x].m_bmpArea = aBmpMain[aaData[y][x]];
					if (aaData[y][x] != cData.aaData0[y][x])
						n++;
				}
			}
		}
		if (n == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Applies a pending state change once, picking the new state's duration and restarting
	 * m_ctimeFlag toward it for Timer to wait on. State 100 gets 10000000 and so waits on input,
	 * state 200 gets 500 to match the turn animation, and the other states get 100.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			m_timeFlag = 100;
			switch (m_flagMain) {
				case 100:
					m_timeFlag = 10000000;
					break;
				case 200:
					m_timeFlag = 500;
					break;
				case 10000:
					CGameMain.m_flagNext = 9999;
					m_timeFlag = 100;
					break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Acts only when no state change is pending and the timer has reached its set duration. State
	 * 1 goes to 100, and state 200, reached after a turn, goes to 10000 if solved or back to 100.
	 * While help is shown, state 200 is left as is and rechecked on later calls.
	 */
	public void Timer() {
		if (m_flagMain != m_flagNext)
			return;
		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag)
			return;
		switch (m_flagMain) {
			case 1:
				m_flagNext = 100;
				break;
			case 200: {
				if (flagShowHelp >= 0)
					break;
				boolean isPass;
				// Cells are redrawn only here, after the spin, so the old pictures remain in place
				// while the moving copies play.
				isPass = UpdateData();
				if (isPass)
					m_flagNext = 10000;
				else m_flagNext = 100;
			}
			break;

		}
	}

	int m_timePlayPre = -1;

	boolean isGoodEnd = false;

	CTimeHW ctHelp = new CTimeHW();

	/**
	 * Shows the solution by copying the target into the current board; OnMessage saves the
	 * player's board in aaData2 first, and OnPaint restores it.
	 */
	public void SetHelp() {
		for (int y = 0; y < cData.height; y++) {
			for (int x = 0; x < cData.width; x++) {
				aaData[y][x] = cData.aaData0[y][x];
			}
		}
		UpdateData();
	}

	int flagShowHelp;

	/**
	 * Timer runs before UpdateFlag so that a state it sets takes effect in the same frame.
	 */
	public void OnPaint(Point pt) {
		Timer();
		this.UpdateFlag();
		// Help has just closed, so the board saved when it opened is restored.
		if (flagShowHelp >= 0 && btnHelp.isShowHelp == false) {
			flagShowHelp = -1;
			CGV.CopyIntArray2(aaData, aaData2, cData.height, cData.width);
			UpdateData();
		}
		super.OnPaint(pt);
	}

	int nSelect = -1;

	/**
	 * The reset button restores the start and the help button swaps in the solution; otherwise
	 * message 1 or 2 on a circle selects it, and message -1 turns the selected circle.
	 */
	public void OnMessage(Point pt, int message, int x, int y) {
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, x, y);
		if (CGV.IsMouseUp(btnRe)) {
			nSelect = -1;
			// cData.aaData still holds the generated start, since play changes only this class's
			// own aaData.
			CGV.CopyIntArray2(aaData, cData.aaData, cData.height, cData.width);
			UpdateData();
		}
		if (flagShowHelp == -1 && btnHelp.isShowHelp) {
			nSelect = -1;
			flagShowHelp = 1;
			CGV.CopyIntArray2(aaData2, aaData, cData.height, cData.width);
			SetHelp();
		}
		// Board input is taken only in state 100 or 200, and not while help shows.
		if (m_flagMain == 100 || m_flagMain == 200) {
		}
		else return;
		if (flagShowHelp >= 0)
			return;
		if ((message == 2) || (message == 1)) {
			for (int i = 0; i < MC; i++) {
				// Hit test in uiBack coordinates: a 133 x 133 square starting 40 px left of and
				// above circle i's rotate icon.
				if (aPicCircle[i].m_isShow && CGV.IsInRect2(pt.x - uiBack.m_ptPos.x, pt.y - uiBack.m_ptPos.y,
						aPicRotate[i].m_ptPos.x - 40, aPicRotate[i].m_ptPos.y - 40, 133, 133)) {
					// A new tap during a turn ends it at once by hiding the masks and redrawing
					// the cells; a board that is now solved goes to 10000 and the tap is dropped.
					if (m_flagMain == 200) {
						SetEffect0();
						boolean isPass;
						isPass = UpdateData();
						if (isPass) {
							m_flagNext = 10000;
							break;
						}
					}
					// Tapping the selected circle again does nothing. A different circle becomes
					// the selection, forces state 100 with nothing pending, and flashes masks over
					// the circle and its four cells.
					if (nSelect != i) {
						nSelect = i;
						m_flagMain = 100;
						m_flagNext = 100;
						aEffMask[0].SetFlash(1, 0, 800000000, aBmpMain[22], 400000, aPicCircle[i].m_ptPos.x, aPicCircle[i].m_ptPos.y
								, aPicCircle[i].m_ptPos.x, aPicCircle[i].m_ptPos.y, 64, 96, 0, 0, 1, 1, 1, 1);
						int i0 = i % 2, j0 = i / 2;
						aEffMask[1].m_ptPos.set(0, 0);
						aEffMask[2].m_ptPos.set(0, 0);
						aEffMask[3].m_ptPos.set(0, 0);
						aEffMask[4].m_ptPos.set(0, 0);
						aEffMask[1].SetFlash(1, 0, 800000000, aBmpMain[23], 400000, aaPicBox[j0][i0].m_ptPos.x, aaPicBox[j0][i0].m_ptPos.y
								, aaPicBox[j0][i0].m_ptPos.x, aaPicBox[j0][i0].m_ptPos.y, 64, 96, 0, 0, 1, 1, 1, 1);
						aEffMask[2].SetFlash(1, 0, 800000000, aBmpMain[23], 400000, aaPicBox[j0][i0 + 1].m_ptPos.x, aaPicBox[j0][i0 + 1].m_ptPos.y
								, aaPicBox[j0][i0 + 1].m_ptPos.x, aaPicBox[j0][i0 + 1].m_ptPos.y, 64, 96, 0, 0, 1, 1, 1, 1);
						aEffMask[3].SetFlash(1, 0, 800000000, aBmpMain[23], 400000, aaPicBox[j0 + 1][i0 + 1].m_ptPos.x, aaPicBox[j0 + 1][i0 + 1].m_ptPos.y
								, aaPicBox[j0 + 1][i0 + 1].m_ptPos.x, aaPicBox[j0 + 1][i0 + 1].m_ptPos.y, 64, 96, 0, 0, 1, 1, 1, 1);
						aEffMask[4].SetFlash(1, 0, 800000000, aBmpMain[23], 400000, aaPicBox[j0 + 1][i0].m_ptPos.x, aaPicBox[j0 + 1][i0].m_ptPos.y
								, aaPicBox[j0 + 1][i0].m_ptPos.x, aaPicBox[j0 + 1][i0].m_ptPos.y, 64, 96, 0, 0, 1, 1, 1, 1);
					}
					break;
				} //if
			} //for
		}
		// The data turns at once, but aaPicBox still holds the old bitmaps, which effects 1-4 spin
		// from each corner to the next.
		if (message == -1) {
			if (nSelect >= 0) {
				int i = nSelect;
				int i0 = i % 2, j0 = i / 2;
				cData.Rotate(aaData, i);
				aEffMask[0].m_isShow = false;
				aaPicBox[j0][i0].SetDelayEnable(true, 500);
				aaPicBox[j0][i0 + 1].SetDelayEnable(true, 500);
				aaPicBox[j0 + 1][i0 + 1].SetDelayEnable(true, 500);
				aaPicBox[j0 + 1][i0].SetDelayEnable(true, 500);

				// All four spin effects share one pivot taken from the rotate icon's position.
				aEffMask[1].m_ptPos.set(aPicRotate[i].m_ptPos.x - 114 - 4, aPicRotate[i].m_ptPos.y - 113 - 4 + 107);
				aEffMask[2].m_ptPos.set(aPicRotate[i].m_ptPos.x - 114 - 4, aPicRotate[i].m_ptPos.y - 113 - 4 + 107);
				aEffMask[3].m_ptPos.set(aPicRotate[i].m_ptPos.x - 114 - 4, aPicRotate[i].m_ptPos.y - 113 - 4 + 107);
				aEffMask[4].m_ptPos.set(aPicRotate[i].m_ptPos.x - 114 - 4, aPicRotate[i].m_ptPos.y - 113 - 4 + 107);
				// Start angles step by 90 and each sweep adds 90; e.g. top-left goes from 45 to
				// 135, which is top-right's start, matching Rotate's clockwise order at radius
				// 112.
				aEffMask[1].SetRotate(0, 0, 500, aaPicBox[j0][i0].m_bmpArea, 114 - 2, 0, 255, 255, 45, 135, 1, 1, 1, 1);
				aEffMask[2].SetRotate(0, 0, 500, aaPicBox[j0][i0 + 1].m_bmpArea, 114 - 2, 0, 255, 255, 135, 225, 1, 1, 1, 1);
				aEffMask[3].SetRotate(0, 0, 500, aaPicBox[j0 + 1][i0 + 1].m_bmpArea, 114 - 2, 0, 255, 255, -135, -45, 1, 1, 1, 1);
				aEffMask[4].SetRotate(0, 0, 500, aaPicBox[j0 + 1][i0].m_bmpArea, 114 - 2, 0, 255, 255, -45, 45, 1, 1, 1, 1);
				nSelect = -1;
				// State 200 makes Timer redraw the cells and check for a solve after 500 ms.
				m_flagNext = 200;
			}
		}
	}

	int cntPaintRule;

	int MYR = 3, MXR = 3;
	CGameData015 cDataR = new CGameData015();
	int MCR = 4;
	float fSR = 0.8f;
	CUiPic[] aPicCircleR = new CUiPic[MCR];
	/**
	 * Index 0 is the circle highlight and 1-9 are the nine cells.
	 */
	CUiEffect[] aEffMaskR = new CUiEffect[MXR * MYR + 1];
	CUiPic[][] aaPicEndR = new CUiPic[MYR][MXR];
	CUiPic[][] aaPicBoxR = new CUiPic[MYR][MXR];
	int[][] aaDataR = new int[MYR][MXR]; //当前数据
	/**
	 * Holds the demo's scrambled start, which PaintRule restores before each replay.
	 */
	int[][] aaData0R = new int[MYR][MXR];
	/**
	 * Circles the demo turns, in order; every entry is below MCR.
	 */
	int[] aRuleData = {0, 2, 1, 2, 3, 0};

	void SetEffect0R() {
		for (int i = 0; i < aEffMaskR.length; i++)
			aEffMaskR[i].m_isShow = false;
	}

	void CreateRuleData() {
		super.CreateRuleData();
		// With a fixed seed, the demo board depends only on this value.
		cDataR.SetRandSeed(21313445);
		cDataR.GetData(MXR, MYR, MCR);
		CGV.CopyIntArray2(aaDataR, cDataR.aaData0, MYR, MXR);
		// three turns of a circle undo one demo step, so the demo ends solved
		for (int i = aRuleData.length - 1; i >= 0; i--) {
			cDataR.Rotate(aaDataR, aRuleData[i]);
			cDataR.Rotate(aaDataR, aRuleData[i]);
			cDataR.Rotate(aaDataR, aRuleData[i]);
		}
		// Keeps the demo's start for replays.
		CGV.CopyIntArray2(aaData0R, aaDataR, MYR, MXR);
		SetEffect0R();
		for (int y = 0; y < MYR; y++) {
			for (int x = 0; x < MXR; x++) {
				// Target pictures come from cDataR.aaData0, the solution, not from aaData0R.
				aaPicEndR[y][x].m_bmpArea = aBmpMain[cDataR.aaData0[y][x] + 10];
			}
		}
		UpdateDataR();

		// A flagPaintRule of -1 means no step is done yet, and the first step starts after 2000
		// ms.
		cntPaintRule = aRuleData.length;
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}

	/**
	 * Advances the demo by one stage each time ctimePaintRule expires. A flagPaintRule of k, from
	 * -1 to 5, means step k is finished; k+2000 means its highlight is shown and the turn comes
	 * next; and k+1000 means the turn is done and the fade-out comes next. For example, -1 becomes
	 * 2000 (highlight on circle 0), then 1000 (spin), then 0, then 2001.
	 */
	void PaintRule(Point ptRule) {
		uiRule.OnPaintPre();
		// The rule board is drawn 52 px right of and 10 px above ptRule plus this object's
		// position.
		Point pt2 = new Point(ptRule.x + m_ptPos.x + 52, ptRule.y + m_ptPos.y - 60 + 50);
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			// Turns the data and, over 1000 ms, spins both the cell bitmaps (effects 1-4) and the
			// translucent masks (effects 5-8).
			if (flagPaintRule >= 2000) {
				flagPaintRule = flagPaintRule % 2000;
				int i = aRuleData[flagPaintRule];
				int i0 = i % 2, j0 = i / 2;
				int n = 1000;
				cDataR.Rotate(aaDataR, i);
				aaPicBoxR[j0][i0].SetDelayEnable(true, n);
				aaPicBoxR[j0][i0 + 1].SetDelayEnable(true, n);
				aaPicBoxR[j0 + 1][i0 + 1].SetDelayEnable(true, n);
				aaPicBoxR[j0 + 1][i0].SetDelayEnable(true, n);
				// Effects 1-8 share one pivot near circle i's picture.
				for (int i1 = 1; i1 < 9; i1++)
					aEffMaskR[i1].m_ptPos.set(aPicCircleR[i].m_ptPos.x - 7, aPicCircleR[i].m_ptPos.y + 84);
				aEffMaskR[1].SetRotate(0, 0, n, aaPicBoxR[j0][i0].m_bmpArea, (int) (114 * fSR), 0, 255, 255, 45, 135, fSR, fSR, fSR, fSR);
				aEffMaskR[2].SetRotate(0, 0, n, aaPicBoxR[j0][i0 + 1].m_bmpArea, (int) (114 * fSR), 0, 255, 255, 135, 225, fSR, fSR, fSR, fSR);
				aEffMaskR[3].SetRotate(0, 0, n, aaPicBoxR[j0 + 1][i0 + 1].m_bmpArea, (int) (114 * fSR), 0, 255, 255, -135, -45, fSR, fSR, fSR, fSR);
				aEffMaskR[4].SetRotate(0, 0, n, aaPicBoxR[j0 + 1][i0].m_bmpArea, (int) (114 * fSR), 0, 255, 255, -45, 45, fSR, fSR, fSR, fSR);
				aEffMaskR[5].SetRotate(0, 0, n, aBmpMain[23], (int) (114 * fSR), 0, 64, 64, 45, 135, fSR, fSR, fSR, fSR);
				aEffMaskR[6].SetRotate(0, 0, n, aBmpMain[23], (int) (114 * fSR), 0, 64, 64, 135, 225, fSR, fSR, fSR, fSR);
				aEffMaskR[7].SetRotate(0, 0, n, aBmpMain[23], (int) (114 * fSR), 0, 64, 64, -135, -45, fSR, fSR, fSR, fSR);
				aEffMaskR[8].SetRotate(0, 0, n, aBmpMain[23], (int) (114 * fSR), 0, 64, 64, -45, 45, fSR, fSR, fSR, fSR);
				flagPaintRule += 1000;
				ctimePaintRule.Set(0, n);
			}
			else if (flagPaintRule >= 1000) {
				// Redraws the cells after the turn and fades the highlight out, alpha 64 to 0,
				// over 500 ms.
				flagPaintRule = flagPaintRule % 1000;
				UpdateDataR();
				int i = aRuleData[flagPaintRule];
				aEffMaskR[0].SetMove2(1, 0, 500, aBmpMain[22], aPicCircleR[i].m_ptPos.x, aPicCircleR[i].m_ptPos.y
						, aPicCircleR[i].m_ptPos.x, aPicCircleR[i].m_ptPos.y, 64, 0, 0, 0, fSR, fSR, fSR, fSR);
				int i0 = i % 2, j0 = i / 2;
				aEffMaskR[1].m_ptPos.set(0, 0);
				aEffMaskR[2].m_ptPos.set(0, 0);
				aEffMaskR[3].m_ptPos.set(0, 0);
				aEffMaskR[4].m_ptPos.set(0, 0);
				aEffMaskR[1].SetMove2(1, 0, 500, aBmpMain[23], aaPicBoxR[j0][i0].m_ptPos.x, aaPicBoxR[j0][i0].m_ptPos.y
						, aaPicBoxR[j0][i0].m_ptPos.x, aaPicBoxR[j0][i0].m_ptPos.y, 64, 0, 0, 0, fSR, fSR, fSR, fSR);
				aEffMaskR[2].SetMove2(1, 0, 500, aBmpMain[23], aaPicBoxR[j0][i0 + 1].m_ptPos.x, aaPicBoxR[j0][i0 + 1].m_ptPos.y
						, aaPicBoxR[j0][i0 + 1].m_ptPos.x, aaPicBoxR[j0][i0 + 1].m_ptPos.y, 64, 0, 0, 0, fSR, fSR, fSR, fSR);
				aEffMaskR[3].SetMove2(1, 0, 500, aBmpMain[23], aaPicBoxR[j0 + 1][i0 + 1].m_ptPos.x, aaPicBoxR[j0 + 1][i0 + 1].m_ptPos.y
						, aaPicBoxR[j0 + 1][i0 + 1].m_ptPos.x, aaPicBoxR[j0 + 1][i0 + 1].m_ptPos.y, 64, 0, 0, 0, fSR, fSR, fSR, fSR);
				aEffMaskR[4].SetMove2(1, 0, 500, aBmpMain[23], aaPicBoxR[j0 + 1][i0].m_ptPos.x, aaPicBoxR[j0 + 1][i0].m_ptPos.y
						, aaPicBoxR[j0 + 1][i0].m_ptPos.x, aaPicBoxR[j0 + 1][i0].m_ptPos.y, 64, 0, 0, 0, fSR, fSR, fSR, fSR);
				ctimePaintRule.Set(0, 500);
			}
			else if (flagPaintRule < cntPaintRule - 1) {
				flagPaintRule++;
				int i = aRuleData[flagPaintRule];
				aEffMaskR[0].SetMove2(1, 0, 500, aBmpMain[22], aPicCircleR[i].m_ptPos.x, aPicCircleR[i].m_ptPos.y
						, aPicCircleR[i].m_ptPos.x, aPicCircleR[i].m_ptPos.y, 0, 64, 0, 0, fSR, fSR, fSR, fSR);
				int i0 = i % 2, j0 = i / 2;
				aEffMaskR[1].m_ptPos.set(0, 0);
				aEffMaskR[2].m_ptPos.set(0, 0);
				aEffMaskR[3].m_ptPos.set(0, 0);
				aEffMaskR[4].m_ptPos.set(0, 0);
				aEffMaskR[1].SetMove2(1, 0, 500, aBmpMain[23], aaPicBoxR[j0][i0].m_ptPos.x, aaPicBoxR[j0][i0].m_ptPos.y
						, aaPicBoxR[j0][i0].m_ptPos.x, aaPicBoxR[j0][i0].m_ptPos.y, 0, 64, 0, 0, fSR, fSR, fSR, fSR);
				aEffMaskR[2].SetMove2(1, 0, 500, aBmpMain[23], aaPicBoxR[j0][i0 + 1].m_ptPos.x, aaPicBoxR[j0][i0 + 1].m_ptPos.y
						, aaPicBoxR[j0][i0 + 1].m_ptPos.x, aaPicBoxR[j0][i0 + 1].m_ptPos.y, 0, 64, 0, 0, fSR, fSR, fSR, fSR);
				aEffMaskR[3].SetMove2(1, 0, 500, aBmpMain[23], aaPicBoxR[j0 + 1][i0 + 1].m_ptPos.x, aaPicBoxR[j0 + 1][i0 + 1].m_ptPos.y
						, aaPicBoxR[j0 + 1][i0 + 1].m_ptPos.x, aaPicBoxR[j0 + 1][i0 + 1].m_ptPos.y, 0, 64, 0, 0, fSR, fSR, fSR, fSR);
				aEffMaskR[4].SetMove2(1, 0, 500, aBmpMain[23], aaPicBoxR[j0 + 1][i0].m_ptPos.x, aaPicBoxR[j0 + 1][i0].m_ptPos.y
						, aaPicBoxR[j0 + 1][i0].m_ptPos.x, aaPicBoxR[j0 + 1][i0].m_ptPos.y, 0, 64, 0, 0, fSR, fSR, fSR, fSR);
				ctimePaintRule.Set(0, 500);
				flagPaintRule += 2000;
			}
			else if (flagPaintRule < 100) {
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 1500);
			}
			else if (flagPaintRule < 200) {
				flagPaintRule = 200;
				int n = 1;
				for (int y = 0; y < cDataR.height; y++) {
					for (int x = 0; x < cDataR.width; x++) {
						aEffMaskR[n].m_ptPos.set(0, 0);
						aEffMaskR[n++].SetMove2(0, 0, 1000, aBmpMain[aaData0R[y][x]],
								aaPicBoxR[y][x].m_ptPos.x, aaPicBoxR[y][x].m_ptPos.y, aaPicBoxR[y][x].m_ptPos.x, aaPicBoxR[y][x].m_ptPos.y, 0, 255, 0, 0, fSR, fSR, fSR, fSR);
						aaDataR[y][x] = aaData0R[y][x];
					}
				}
				ctimePaintRule.Set(0, 1000);
			}
			else if (flagPaintRule < 300) {
				UpdateDataR();
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		uiRule.OnPaint(pt2);
	}

	/**
	 * Redraws the demo cells from aaDataR; unlike UpdateData, it does not test for a solve.
	 */
	void UpdateDataR() {
		for (int y = 0; y < cDataR.height; y++) {
			for (int x = 0; x < cDataR.width; x++) {
				if (aaDataR[y][x] >= 0) {
					aaPicBoxR[y][x].SetEnable(true);
					aaPicBoxR[y][x].m_bmpArea = aBmpMain[aaDataR[y][x]];
				}
			}
		}
	}

}
