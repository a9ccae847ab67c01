/*
 * Runs a grid puzzle in which a current point jumps in a straight line over stars to an empty
 * cell, removing the stars it passes, until none remain. CGameData0053 builds each level by
 * walking forward from a random start and dropping one star behind each jump, so replaying those
 * jumps in reverse order clears the board. CreateGameData sizes and seeds each level from the mode
 * and level number. Touch messages in OnMessage select and commit a jump, UpdateData recomputes
 * the legal landing cells and the win or loss, and SaveData and LoadData keep an undo ring.
 * OnPaint calls Timer and then UpdateFlag each frame, while CreateRuleData and PaintRule replay a
 * fixed small level backwards as a looping demo.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0053 extends CGameMainBase {

	public CGameMain0053() {
		// Instance field initializers, including ones declared further down such as uiBack, the
		// grids and cData, run after this super call returns and before the next line, so every
		// array used below already exists.
		super(R.drawable.back042, btnHelp, btnPre, 2);
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g053_001);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g053_002);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g001_220);
		Add(uiBack, 0, 80);
		// Builds all MY by MX cells up front, each a faint background tile at space-pixel pitch
		// with a box child whose bitmap UpdateData later swaps; CreateGameData hides cells outside
		// the chosen level size.
		for (int j = 0; j < MY; j++)
			for (int i = 0; i < MX; i++) {
				aaPicBack[j][i] = new CUiPic(R.drawable.g001_199);
				aaPicBack[j][i].m_alpha = 64;
				uiBack.Add(aaPicBack[j][i], 0 + space * i, 0 + space * j);

				aaPicBox[j][i] = new CUiPic(-1);
				aaPicBox[j][i].m_bmpArea = aBmpMain[1];
				aaPicBack[j][i].Add(aaPicBox[j][i]);
			}
		// Effect slots have fixed roles: the selection preview and the error flash use index 0,
		// and a committed jump of length n uses slots 1 to n-1 for the stars it removes and slot n
		// for the moving point.
		for (int i = 0; i < aEffMain.length; i++) {
			aEffMain[i] = new CUiEffect();
			uiBack.Add(aEffMain[i], 0, 0);
		}

		// Same layout for the smaller demo grid on the rule screen.
		for (int j = 0; j < MYR; j++)
			for (int i = 0; i < MXR; i++) {
				aaPicBackR[j][i] = new CUiPic(R.drawable.g001_199);
				aaPicBackR[j][i].m_alpha = 64;
				uiRule.Add(aaPicBackR[j][i], 0 + space * i, 0 + space * j);

				aaPicBoxR[j][i] = new CUiPic(-1);
				aaPicBoxR[j][i].m_bmpArea = aBmpMain[1];
				aaPicBackR[j][i].Add(aaPicBoxR[j][i]);
			}

		for (int i = 0; i < aEffMainR.length; i++) {
			aEffMainR[i] = new CUiEffect();
			uiRule.Add(aEffMainR[i], 0, 0);
		}
	}

	/**
	 * These must stay above the array fields, since field initializers run in text order and the
	 * array sizes below read them; MC caps the jump count GetData accepts.
	 */
	int MX = 8, MY = 11, MC = 20;
	CGameData0053 cData = new CGameData0053();
	int space = 60;

	Bitmap bmpError = ImageHW.GetBmp(R.drawable.square_red);
	Bitmap[] aBmpMain = new Bitmap[10];
	CUiPic[][] aaPicBack = new CUiPic[MY][MX];
	CUiEffect[] aEffMain = new CUiEffect[(MX + MY) * 2];
	CUiPic[][] aaPicBox = new CUiPic[MY][MX];

	/**
	 * Level generator drawing from RandHW; one instance makes game levels and another makes the
	 * demo.
	 */
	public class CGameData0053 extends RandHW {

		/**
		 * W, H and C are the clamped width, height and jump count from the last GetData, and HW is
		 * W times H.
		 */
		int HW, C, isTooSlow;
		int W, H;

		int[][] aaData = new int[MY][MX]; /* -1 empty, 0 current point, 1 star. */
		int[][] aaData0 = new int[MY][MX];

		int[] dirOrder = new int[4];
		/**
		 * Row 0 holds the start point; row i for i from 1 to C holds the position reached by jump
		 * i, its direction code (0 is y minus one, 1 x minus one, 2 y plus one, 3 x plus one) and
		 * its length. Row i of aaHelpClean holds the star that jump i dropped.
		 */
		int[][] aaHelp = new int[MY * MX][4]; /* x,y,direction,length */
		int[][] aaHelpClean = new int[MY * MX][2]; /* x,y */
		Point[] aPtStar = new Point[MC];

		public CGameData0053() {
			for (int i = 0; i < MC; i++)
				aPtStar[i] = new Point();
		}

		/**
		 * Clamps the request to the array limits, then retries _GetData until a walk of C jumps
		 * succeeds; for example GetData(9, 12, 25) runs with W=8, H=11 and C=20.
		 */
		void GetData(int w, int h, int c) {
			W = w > MX ? MX : w;
			H = h > MY ? MY : h;
			C = c > MC ? MC : c;
			int cntTry = 0;
			CGV.FillArrayInt2(aaData, -1, MY, MX);
			for (;;) {
				if (++cntTry < 10)
					isTooSlow = 0;
				else
					isTooSlow = 1;
				if (_GetData() == true)
					break;
			}
		}

		/* if success,aaData became an answer. */
		boolean _GetData() {
			int k, h, m, n, n2, x, y, xd, yd, x2, y2;
			int f, now;
			x = y = 0;
			now = -1;
			f = -1;
			CGV.SetArray(dirOrder, 4, 0);
			HW = H * W;

			// Only the H by W area is reset on each try; cells outside it keep the -1 from
			// GetData's full fill.
			CGV.FillArrayInt2(aaData, -1, H, W); /* -1,1,0 */
			for (;;) { /* star loop. */

				// f=-1 means there is no previous direction, so no direction is down-weighted on
				// the first jump; the start cell itself stays -1.
				if (now < 0) { /* pick the start point. */
					x = Rand(W);
					y = Rand(H); /* start point at (x,y). */
					now = 0;
					aaHelp[now][0] = x;
					aaHelp[now][1] = y;
					f = -1;
					continue;
				}
				// Up to four passes, each with a fresh direction order, because the skip rule
				// below is random and a pass can fail by chance alone.
				for (k = 0; k < 4; k++) { /* direction loop. */
					/* random direction order. */
					CGV.RandArray(dirOrder, 4, this);
					for (h = 0; h < 4; h++) {
						if (dirOrder[h] == f && Rand(2) == 0)
							continue; /* repeating the last direction is skipped half of the time. */
						switch (dirOrder[h]) {
						case 0:
							xd = 0;
							yd = -1;
							break;
						case 1:
							xd = -1;
							yd = 0;
							break;
						case 2:
							xd = 0;
							yd = 1;
							break;
						case 3:
						default:
							xd = 1;
							yd = 0;
							break;
						}
						// m stops at the first distance that leaves the area or meets a star, and
						// after the decrement it is the count of usable empty cells. Example: W=5,
						// x=1, heading right over empty cells stops at m=4, giving 3.
						for (m = 1; m < 100; m++) {
							x2 = x + xd * m;
							y2 = y + yd * m;
							if (x2 < 0 || y2 < 0 || x2 >= W || y2 >= H
									|| aaData[y2][x2] >= 0) {
								break;
							} // out of area || not empty.
						}
						// A jump needs at least two free cells, one for the star and one beyond it
						// to land on.
						if (--m < 2)
							continue;
						// Draws star distance n and landing distance n2 in 1..m with n < n2; for
						// m=3 the possible pairs are (1,2), (1,3) and (2,3).
						do {
							n = Rand(m) + 1;
							n2 = Rand(m) + 1;
						} while (n >= n2); // the star must lie before the end point.
						x2 = x + xd * n;
						y2 = y + yd * n; // (x2,y2) is star point. (x,y) moves on to
											// the end point.
						aaData[y2][x2] = 1;
						x += xd * n2;
						y += yd * n2;
						now++;
						aaHelp[now][0] = x;
						aaHelp[now][1] = y;
						aaHelp[now][2] = dirOrder[h];
						aaHelp[now][3] = n2;
						aaHelpClean[now][0] = x2;
						aaHelpClean[now][1] = y2;
						f = dirOrder[h];
						// After C jumps the walk ends, and only its final cell gets the 0 mark,
						// which becomes the player's starting point.
						if (now >= C) {
							aaData[y][x] = 0; // last point is the end.
							return true;
						}
						// Leaves the h loop with h<4, which the check below turns into a reset of
						// k and a new jump from the new position.
						break; /* moved; keep walking. */
					}
					if (h < 4) {
						k = 0;
						break;
					}
				} // direction loop.
				// All four passes found no legal jump, so this try fails and GetData starts a new
				// walk from a fresh random start.
				if (k >= 4)
					return false; // no direction left.
			} // star loop.
		}
	}

	int MSAVE = 100;
	/**
	 * Live board in the same -1, 0, 1 coding; aaData2 holds the board as it stood before the last
	 * jump or help reset.
	 */
	int[][] aaData = new int[MY][MX];
	int[][] aaData2 = new int[MY][MX];

	/**
	 * Hides every effect and restores full opacity and enabled state on the level's boxes, undoing
	 * selection dimming.
	 */
	public void SetData0() {
		int i, j;
		for (i = 0; i < aEffMain.length; i++)
			aEffMain[i].m_isShow = false;
		for (j = 0; j < cData.H; j++)
			for (i = 0; i < cData.W; i++) {
				aaPicBox[j][i].m_alpha = 255;
				aaPicBox[j][i].SetEnable(true);
			}
	}

	@Override
	void CreateGameData() {
		int i, j, w, h, c;
		super.CreateGameData();
		// The seed depends only on mode and level, so replaying a level reseeds the generator
		// identically.
		int lv = CGV.levelSelect;
		cData.SetRandSeed(CGV.modeSelect * 10000000 + lv);
		{
			// Each mode picks a board size and a jump count that grows with level; for example,
			// mode 1 at level 200 gives h=9, w=6 and c=200/90+9=11, while mode 4 draws c from 18
			// to 20.
			switch (CGV.modeSelect) {
			case 0:
				if (lv < 30)
					h = MY - 5;
				else
					h = MY - 4;
				w = MX - 3;
				if (lv < 5)
					c = 5;
				else
					c = lv / 60 + 6;
				break;
			case 1:
				if (lv < 150)
					h = MY - 3;
				else
					h = MY - 2;
				w = MX - 2;
				c = lv / 90 + 9;
				break;
			case 2:
				if (lv < 300)
					h = MY - 2;
				else
					h = MY - 1;
				w = MX - 1;
				c = lv / 180 + 12;
				break;
			case 3:
				if (lv < 300)
					h = MY - 1;
				else
					h = MY;
				w = MX;
				c = lv / 300 + 15;
				break;
			case 4:
			default:
				h = MY;
				w = MX;
				c = cData.Rand(3) + 18;
				break;
			}
		}
		cData.GetData(w, h, c);
		// Centres the level in a 480 by 660 area shifted down 70 pixels; for W=5 and H=6 the grid
		// origin is (90, 220).
		do {
			int x = (480 - space * cData.W) / 2;
			int y = (660 - space * cData.H) / 2 + 70;
			SetChildPos(uiBack, x, y);
		} while (false);

		for (j = 0; j < MY; j++)
			for (i = 0; i < MX; i++) {
				if (j < cData.H && i < cData.W) {
					aaPicBack[j][i].m_isShow = true;
				} else {
					aaPicBack[j][i].m_isShow = false;
				}
			}
		CopyData(aaData, cData.aaData);

		// nowSave=-1 makes the SaveData below store the first board unconditionally, in slot 0.
		nowSave = -1;
		minSave = 0;
		// The help allowance is half the jump count, or a third in mode 4; C=18 gives 9 or 6.
		btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? cData.C / 2 : cData.C / 3, 0);
		SetData0();
		SaveData();
		UpdateData();
		flagHelp = -1;
		anSelect[0] = -1;
	}

	/**
	 * Copies the full MY by MX arrays, including cells outside the current level.
	 */
	public void CopyData(int[][] aa, int[][] bb) {
		int x, y;
		for (y = 0; y < MY; y++)
			for (x = 0; x < MX; x++)
				aa[y][x] = bb[y][x];
	}

	int minSave, nowSave;

	int[][][] aaaSave = new int[MSAVE][MY][MX];

	CUiBase uiBack = new CUiBase();

	/**
	 * Pushes aaData onto the undo ring unless it equals the newest entry, and updates btnPre's
	 * flag either way.
	 */
	public void SaveData() {
		int n, x, y;
		isNewData = false;
		do {
			if (nowSave >= 0) {
				// Setting y to 1000 ends both loops at the first differing cell and marks the
				// board as new.
				for (y = 0; y < MY; y++)
					for (x = 0; x < MX; x++)
						if (aaaSave[nowSave % MSAVE][y][x] != aaData[y][x]) {
							y = 1000;
							break;
						}
				if (y >= 1000)
					break; // isNew.
				btnPre.SetFlag(nowSave != 0 ? 0 : 2);
				return;
			}
		} while (false);
		nowSave++;
		// The ring holds MSAVE boards. minSave is the oldest index not yet overwritten. For
		// example, nowSave=130 gives minSave=31.
		if (minSave < nowSave - MSAVE + 1)
			minSave = nowSave - MSAVE + 1;
		// For nowSave=130 this writes slot 30, the slot that held save 30, which is why minSave
		// moved past it.
		n = nowSave % MSAVE;
		CopyData(aaaSave[n], aaData);
		btnPre.SetFlag(nowSave != minSave ? 0 : 2);
	}

	/**
	 * Restores save n, clamped to the oldest surviving entry; nowSave becomes n, so the next
	 * SaveData overwrites the entries after it.
	 */
	public void LoadData(int n) {
		if (n < minSave)
			n = minSave;
		nowSave = n;
		n %= MSAVE;
		CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	int[][] aaCheck = new int[(MY + MX) * 2][4]; // X,Y,Direction,Long
	int cntCheck;

	Point ptNow = new Point();

	/**
	 * Redraws the boxes from aaData, records the 0 cell in ptNow and counts stars in r, then lists
	 * in aaCheck every legal jump: in each direction, each empty cell beyond the first star, with
	 * its direction code and distance.
	 */
	public void UpdateData() {
		int i, j, x, y, xd, yd, n0, n, x2, y2, r = 0;
		for (y = 0; y < cData.H; y++)
			for (x = 0; x < cData.W; x++) {
				if (aaData[y][x] < 0) {
					aaPicBox[y][x].m_bmpArea = null;
				} else if (aaData[y][x] == 0) {
					aaPicBox[y][x].m_bmpArea = aBmpMain[0];
					ptNow.set(x, y);
				} else {
					aaPicBox[y][x].m_bmpArea = aBmpMain[1];
					r++;
				}
			}
		/* draw end. */
		x = ptNow.x;
		y = ptNow.y;
		cntCheck = 0;
		for (i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				xd = 0;
				yd = -1;
				break;
			case 1:
				xd = -1;
				yd = 0;
				break;
			case 2:
				xd = 0;
				yd = 1;
				break;
			case 3:
			default:
				xd = 1;
				yd = 0;
				break;
			}
			n0 = 0;
			// The scan runs on to the edge, so n ends one past the last cell while n0 keeps only
			// the first star's distance. Example: current at x=0 in a row of width 6 whose cells 1
			// to 5 hold -1, 1, 1, -1, -1 gives n0=2 and n=6, so distances 4 and 5 become targets.
			for (n = 1; n < 100; n++) {
				x2 = x + xd * n;
				y2 = y + yd * n;
				if (x2 < 0 || y2 < 0 || x2 >= cData.W || y2 >= cData.H)
					break;
				if (n0 != 0)
					continue;
				if (aaData[y2][x2] > 0)
					n0 = n;
			}
			if (n0 != 0) {
				if (n != n0 + 1) {
					for (j = n0 + 1; j < n; j++) {
						x2 = x + xd * j;
						y2 = y + yd * j;
						if (aaData[y2][x2] < 0) {
							aaCheck[cntCheck][0] = x2;
							aaCheck[cntCheck][1] = y2;
							aaCheck[cntCheck][2] = i;
							aaCheck[cntCheck][3] = j;
							cntCheck++;
						}
					}
				}
			}
		}
		// End checks run only during play and never while help is active: no stars left means
		// success (999), while stars with no legal jump mean failure (1999).
		if (flagHelp < 0 && m_flagMain == 100)
			if (r == 0) {
				m_flagNext = 999;
			} else if (cntCheck == 0)
				m_flagNext = 1999;

	}

	int timeFlag100;

	/**
	 * Applies a pending state once, setting how long it lasts and restarting m_ctimeFlag; states
	 * 999 and 1999 wait timeFlag100, the length of the last jump animation, before Timer advances
	 * them.
	 */
	public void UpdateFlag() {
		if (m_flagMain == m_flagNext)
			return;
		m_flagMain = m_flagNext;
		switch (m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;
		case 100:
			m_timeFlag = 10000000;
			break;
		case 999:
			m_timeFlag = timeFlag100;
			break;
		case 1999:
			m_timeFlag = timeFlag100;
			break;
		case 10000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 9999;
			break;
		case 20000:
			// Flashes every remaining star with bmpError, one effect slot each.
			int k = 0;
			for (int y = 0; y < cData.H; y++)
				for (int x = 0; x < cData.W; x++) {
					if (aaData[y][x] == 1)
						aEffMain[k++].SetFlash(2, 0, 800000000, bmpError, 400000.0f,
								aaPicBack[y][x].m_ptPos.x,
								aaPicBack[y][x].m_ptPos.y,
								aaPicBack[y][x].m_ptPos.x,
								aaPicBack[y][x].m_ptPos.y, 64, 192, 0, 0, 1f,
								1f, 1f, 1f);
				}

			m_timeFlag = 100;
			CGameMain.m_flagNext = 19999;
			break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}

	/**
	 * When the current state's timer has run its full m_timeFlag, this schedules the next state,
	 * and UpdateFlag applies it later in the same OnPaint call.
	 */
	public void Timer() {
		int timeNow;
		if (m_flagMain == m_flagNext)
			do {
				timeNow = m_ctimeFlag.Get();
				if (timeNow != m_timeFlag)
					break;
				switch (m_flagMain) {
				default:
					break;
				case 1:
					m_flagNext = 100;
					break;
				case 999:
					m_flagNext = 10000;
					break;
				case 1999:
					m_flagNext = 20000;
					break;
				}
			} while (false);
	}

	@Override
	public void OnPaint(Point pt) {
		// Once the help display closes, leaves help mode; with flagHelp 0 the target flashes from
		// SetHelp are cleared as well.
		if (flagHelp >= 0)
			if (!btnHelp.isShowHelp) {
				if (flagHelp == 0)
					SetData0();
				flagHelp = -1;
			}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	int flagHelp = -1, xHelpPre = -1, yHelpPre = -1, m_timePlayPre = -1;

	/**
	 * flagHelp 0 flashes every landing cell in aaCheck from the last UpdateData; a positive value
	 * animates the stars of generated jumps 1 to flagHelp, which OnMessage has just removed from
	 * the board.
	 */
	public void SetHelp() {
		if (flagHelp == 0) {
			for (int i = 0; i < cntCheck; i++) {
				int x2 = aaCheck[i][0];
				int y2 = aaCheck[i][1];
				aEffMain[i].SetFlash(2, 0, 800000000, aBmpMain[0], 400000.0f,
						aaPicBack[y2][x2].m_ptPos.x,
						aaPicBack[y2][x2].m_ptPos.y,
						aaPicBack[y2][x2].m_ptPos.x,
						aaPicBack[y2][x2].m_ptPos.y, 64, 128, 0, 0, 1f, 1f, 1f, 1f);
			}
		} else {
			UpdateData();
			for (int i, j, y, x = 0; x < flagHelp; x++) {
				i = x + 1; // first point has no direction and long.
				j = cData.aaHelpClean[i][0];
				y = cData.aaHelpClean[i][1];
				aEffMain[x].SetMove2(0, 0, 1000, aBmpMain[1],
						aaPicBack[y][j].m_ptPos.x, aaPicBack[y][j].m_ptPos.y,
						aaPicBack[y][j].m_ptPos.x, aaPicBack[y][j].m_ptPos.y,
						255, 0, 0, 0, 1f, 1f, 1f, 1f); // set main.
			}
		}
	}

	boolean isNewData;
	int[] anSelect = new int[5]; /* x,y,direction,length */

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		int i, j, k, x, y, x2, y2, n, f, xd, yd;
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, p1, p2);
		/* help. */
		n = 0;
		f = 0;
		// The board is reset to the generated level minus the stars of the first flagHelp jumps.
		// The player undoes jumps from the last one backwards, and no later jump could cross those
		// stars, so the rest stays solvable; the reset board is then pushed to the undo ring.
		if (m_flagNext == 100 && flagHelp < 0 && btnHelp.isShowHelp) {
			flagHelp = btnHelp.m_nowHelp;
			SetData0();
			CopyData(aaData2, aaData);
			if (flagHelp > 0) {
				CopyData(aaData, cData.aaData);
				for (x = 0; x < flagHelp; x++) {
					i = x + 1; // first point has no direction and long.
					j = cData.aaHelpClean[i][0];
					y = cData.aaHelpClean[i][1];
					aaData[y][j] = -1;
				}
				SaveData();
			}
			SetHelp();
			return;

		}
		// btnPre undoes one step through FailToGame.
		if (CGV.IsMouseUp(btnPre)) {
			FailToGame();
		} else
			/* btnPre. */do {
				if (flagHelp >= 0)
					break; /* in help. */
				if (m_flagMain != 100)
					break; /* not playing. */
				// Messages 1 and 2 preview a jump: the empty cell under the point, taken relative
				// to uiBack, is looked up in aaCheck.
				if (message == 2 || message == 1)
					do {
						for (y = 0; y < cData.H; y++)
							for (x = 0; x < cData.W; x++) {
								if (aaData[y][x] >= 0)
									continue;
								if (!CGV.IsInRect2(
										pt.x - uiBack.m_ptPos.x,
										pt.y - uiBack.m_ptPos.y,
										aaPicBack[y][x].m_ptPos.x,
										aaPicBack[y][x].m_ptPos.y, space, space))
									continue;
								for (k = 0; k < cntCheck; k++) {
									if (x == aaCheck[k][0]
											&& y == aaCheck[k][1]) {
										f = aaCheck[k][2];
										n = aaCheck[k][3];
										break;
									}
								}
								// Touching the already selected cell again keeps the current
								// preview.
								do {
									if (y != anSelect[1] || x != anSelect[0])
										break;
									return;
								} while (false);
								SetData0();
								// If k reached cntCheck, the cell is not a legal landing target,
								// so it flashes with bmpError and the selection is cleared.
								if (k >= cntCheck) {
									aEffMain[0].SetFlash(2, 0, 800000000,
											bmpError, 400000.0f,
											aaPicBack[y][x].m_ptPos.x,
											aaPicBack[y][x].m_ptPos.y,
											aaPicBack[y][x].m_ptPos.x,
											aaPicBack[y][x].m_ptPos.y, 64, 192,
											0, 0, 1f, 1f, 1f, 1f);
									anSelect[0] = -1;
									return;
								}
								switch (f) {
								case 0:
									xd = 0;
									yd = -1;
									break;
								case 1:
									xd = -1;
									yd = 0;
									break;
								case 2:
									xd = 0;
									yd = 1;
									break;
								case 3:
								default:
									xd = 1;
									yd = 0;
									break;
								}
								// Dims the stars this jump would remove, at distances 1 to n-1.
								do {
									for (j = 1; j < n; j++) {
										x2 = ptNow.x + xd * j;
										y2 = ptNow.y + yd * j;
										if (aaData[y2][x2] <= 0)
											continue;
										aaPicBox[y2][x2].m_alpha = 128;
									}
								} while (false);
								anSelect[0] = x;
								anSelect[1] = y;
								anSelect[2] = f;
								anSelect[3] = n;
								aEffMain[0].SetMove2(1, 0, 100, aBmpMain[0],
										aaPicBack[y][x].m_ptPos.x,
										aaPicBack[y][x].m_ptPos.y,
										aaPicBack[y][x].m_ptPos.x,
										aaPicBack[y][x].m_ptPos.y, 128, 128, 0,
										0, 1f, 1f, 1f, 1f);
								return;
							}
					} while (false);
				// Message -1 commits the previewed jump; without a selection it only clears
				// highlights.
				if (message != -1)
					break;
				/* commit the selected move. */
				if (anSelect[0] < 0) {
					SetData0();
					break; // out of any item. next.
				}
				SetData0();
				// Keeps the pre-jump board in aaData2 so the animations below can tell which
				// passed cells held stars.
				CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
				x = anSelect[0];
				y = anSelect[1];
				f = anSelect[2];
				n = anSelect[3];
				switch (f) {
				case 0:
					xd = 0;
					yd = -1;
					break;
				case 1:
					xd = -1;
					yd = 0;
					break;
				case 2:
					xd = 0;
					yd = 1;
					break;
				case 3:
				default:
					xd = 1;
					yd = 0;
					break;
				}
				for (j = 1; j < n; j++) {
					x2 = ptNow.x + xd * j;
					y2 = ptNow.y + yd * j;
					do {
						if (x2 < 0 || x2 >= MX)
							break;
					} while (false);
					if (aaData[y2][x2] > 0)
						aaData[y2][x2] = -1;
				}
				aaData[y][x] = 0;
				// x0 and y0 must be read before UpdateData moves ptNow to the target. For n=3, the
				// glide lasts 600 units and the stars at distances 1 and 2 animate over 200 and
				// 400.
				do {
					int x0 = ptNow.x;
					int y0 = ptNow.y;
					aaData[y0][x0] = -1;
					timeFlag100 = n * 200;

					UpdateData();

					SaveData();

					aaPicBox[y][x]
							.SetDelayEnable(true /* isEnable */, timeFlag100);
					aEffMain[n].SetMove1(0, 0, timeFlag100, aBmpMain[0],
							aaPicBack[y0][x0].m_ptPos.x, aaPicBack[y0][x0].m_ptPos.y,
							aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
					for (j = 1; j < n; j++) {
						x2 = x0 + xd * j;
						y2 = y0 + yd * j;
						if (aaData2[y2][x2] > 0)
							aEffMain[j].SetMove2(0, 0, j * 200, aBmpMain[1],
									aaPicBack[y2][x2].m_ptPos.x,
									aaPicBack[y2][x2].m_ptPos.y,
									aaPicBack[y2][x2].m_ptPos.x,
									aaPicBack[y2][x2].m_ptPos.y, 128, 128, 0,
									0, 1f, 1f, 1f, 1f);
					}
				} while (false);
				anSelect[0] = -1;
				return;
			} while (false);
	}

	@Override
	void FailToGame() {
		super.FailToGame();
		SetData0();
		anSelect[0] = -1;
		LoadData(nowSave - 1);
		UpdateData();
	}

	/**
	 * Demo grid size; like MX and MY, these must precede the arrays that use them.
	 */
	int MXR = 7, MYR = 6;
	CGameData0053 cDataR = new CGameData0053();
	CUiPic[][] aaPicBackR = new CUiPic[MYR][MXR];
	CUiEffect[] aEffMainR = new CUiEffect[(MXR + MYR) * 2];
	CUiPic[][] aaPicBoxR = new CUiPic[MYR][MXR];
	int[][] aaDataR = new int[MYR][MXR];
	int[][] aaData2R = new int[MYR][MXR];
	Point ptNowR = new Point();

	int cntPaintRule = 0;

	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		// A fixed seed and size give the same 8-jump demo board each time the rules open.
		cDataR.SetRandSeed(1483543);
		for (int i = 0; i < aEffMainR.length; i++)
			aEffMainR[i].m_isShow = false;
		cDataR.GetData(MXR, MYR, 8);
		uiRule.m_ptPos.set((480 - space * cDataR.W) / 2, 0);
		CGV.CopyIntArray2(aaDataR, cDataR.aaData, cDataR.H, cDataR.W);
		UpdateDataR();
		// cntPaintRule counts the jumps to replay; flagPaintRule -1 with a 2000 wait shows the
		// start board first.
		cntPaintRule = cDataR.C;
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}

	public void UpdateDataR() {
		int x, y;
		for (y = 0; y < cDataR.H; y++)
			for (x = 0; x < cDataR.W; x++) {
				if (aaDataR[y][x] < 0) {
					aaPicBoxR[y][x].m_bmpArea = null;
				} else if (aaDataR[y][x] == 0) {
					aaPicBoxR[y][x].m_bmpArea = aBmpMain[0];
					ptNowR.set(x, y);
				} else {
					aaPicBoxR[y][x].m_bmpArea = aBmpMain[1];
				}
			}
	}

	/**
	 * Steps a demo state machine each time ctimePaintRule reaches its set time: values 0 to
	 * cntPaintRule-1 replay the generated jumps from last to first, 1000 is added while a jump
	 * animates and stripped for a 500 pause, 100 holds the cleared board, 200 and 250 run two
	 * background effects and restore the start board, and -1 restarts.
	 */
	@Override
	void PaintRule(Point pt) {
		int i, j, ttt, x0, y0, x, y, n, x2, y2, xd, yd, f;
		Point ptShow = new Point(pt.x + m_ptPos.x + 0, pt.y + m_ptPos.y + 0);
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			if (flagPaintRule >= 1000) {
				flagPaintRule %= 1000;
				ctimePaintRule.Set(0, 500);
			} else if (flagPaintRule < cntPaintRule - 1) {
				flagPaintRule++;
				CGV.CopyIntArray2(aaData2R, aaDataR, cDataR.H, cDataR.W);
				// Step 0 replays jump C and the last step replays jump 1, so for C=8 i runs from 8
				// down to 1; the direction is flipped (1 becomes 3), and length n lands exactly on
				// the position recorded before that jump.
				i = cDataR.C - flagPaintRule;
				f = (cDataR.aaHelp[i][2] + 2) % 4;// reverse of the recorded
													// move's direction.
				n = cDataR.aaHelp[i][3];
				switch (f) {
				case 0:
					xd = 0;
					yd = -1;
					break;
				case 1:
					xd = -1;
					yd = 0;
					break;
				case 2:
					xd = 0;
					yd = 1;
					break;
				case 3:
				default:
					xd = 1;
					yd = 0;
					break;
				}
				for (j = 1; j < n; j++) {
					x2 = ptNowR.x + xd * j;
					y2 = ptNowR.y + yd * j;
					if (aaDataR[y2][x2] <= 0)
						continue;
					aaDataR[y2][x2] = -1;
				}
				// j equals n after the loop above, so (x, y) is the landing cell.
				do {
					x = ptNowR.x + xd * j;
					y = ptNowR.y + yd * j;
					aaDataR[y][x] = 0;
					x0 = ptNowR.x;
					y0 = ptNowR.y;
					aaDataR[y0][x0] = -1;
					ttt = n * 200;

					UpdateDataR();

					aaPicBoxR[y][x].SetDelayEnable(true /* isEnable */, ttt);
					aEffMainR[n].SetMove1(0, 0, ttt, aBmpMain[0],
							aaPicBackR[y0][x0].m_ptPos.x,
							aaPicBackR[y0][x0].m_ptPos.y,
							aaPicBackR[y][x].m_ptPos.x,
							aaPicBackR[y][x].m_ptPos.y);
					for (j = 1; j < n; j++) {
						x2 = x0 + xd * j;
						y2 = y0 + yd * j;
						if (aaData2R[y2][x2] > 0)
							aEffMainR[j].SetMove2(0, 0, j * 200, aBmpMain[1],
									aaPicBackR[y2][x2].m_ptPos.x,
									aaPicBackR[y2][x2].m_ptPos.y,
									aaPicBackR[y2][x2].m_ptPos.x,
									aaPicBackR[y2][x2].m_ptPos.y, 255, 255, 0,
									0, 1f, 1f, 1f, 1f);
					}
				} while (false);
				flagPaintRule += 1000;
				ctimePaintRule.Set(0, ttt);
			} else if (flagPaintRule < 100) {
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 2000);
			} else if (flagPaintRule < 200) {
				flagPaintRule = 200;
				ctimePaintRule.Set(0, 500);
				aEffMainR[0].SetMove2(1, 0, 500, m_picBack.m_bmpArea, -ptShow.x,
						-ptShow.y, -ptShow.x, -ptShow.y, 0, 255, 0, 0, 2f, 2f,
						2f, 2f);
			} else if (flagPaintRule < 250) {
				flagPaintRule = 250;
				ctimePaintRule.Set(0, 500);
				aEffMainR[0].SetMove2(0, 0, 500, m_picBack.m_bmpArea, -ptShow.x,
						-ptShow.y, -ptShow.x, -ptShow.y, 255, 0, 0, 0, 2f, 2f,
						2f, 2f);
				CGV.CopyIntArray2(aaDataR, cDataR.aaData, cDataR.H, cDataR.W);
				UpdateDataR();
			} else if (flagPaintRule < 300) {
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}

		uiRule.OnPaint(ptShow);
	}

}
