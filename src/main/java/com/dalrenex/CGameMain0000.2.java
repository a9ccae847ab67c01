package com.dalrenex;

import ZenleBex.UiBase.RandHW;
import android.graphics.Point;

public class CGameMain0000 extends CGameMainBase {

// attribute
	static int m_maxSquareW = 12;
	static int m_maxSquareH = 16;
	static int[] an13_mode5;
	RandHW cRand = new RandHW();
	Point[] m_aPtSquare = new Point[20];
	// 正確的位置會在這兒
	Point[] m_aPtSquare0 = new Point[20];
	Point m_ptHole = new Point();
	CGameData000 m_cData = new CGameData000();
	int[][][] m_aaaSquare;
	int[][][] m_aaaStateHole;
	boolean m_isColorMatch;
	int m_nSelectSquare;
	int[] m_aCntChild;
	int[] m_aIdxSquareBmp;
	Point[] m_aPtBlockLT;
	boolean isHalfOffX;
	boolean isHalfOffY;
	int m_modeUse;
	int reNew;

// operation

	//------------------------------------------------------------------
	// 排除很不可能的位置
	public int CheckHoleState(int x, int y, int dir) {
		// ans: -1 此處已有方塊；<-1 不合格；0 此處可以擺放
		int ans = -1;
		// Returns 0 when the cell is empty and every occupied neighbour agrees, and -1 when the
		// cell is already taken. Any value below -1 names the first rule that failed. x and y
		// index the array directly, so callers must keep them inside the board.
		if (m_aaaStateHole[y][x][0] <= -2) {
			// 和上方hole是否吻合
			if (y > 0) {
				// 左上
				if (x > 0 && m_aaaStateHole[y-1][x-1][0] > -2 && dir != 3)
				{
					// A diagonal neighbour is skipped for one dir (upper-left 3, upper-right 0,
					// lower-left 1, lower-right 2). Otherwise its direction must be exactly 2, 1,
					// 0 and 3 respectively.
					if (m_aaaStateHole[y-1][x-1][0] == -1 || m_aaaStateHole[y-1][x-1][2] >= 0)
						return -2;	// 新方塊正要填入；二方塊重疊
					if (m_aaaStateHole[y-1][x-1][1] != 2)
						return -3;	// 左上的方塊方向錯誤
				}
				// 正上
				if ((m_aaaStateHole[y-1][x][0] > -2))
				{
					if (m_aaaStateHole[y-1][x][0] == -1 || m_aaaStateHole[y-1][x][2] >= 0)
						return -4;	// 新方塊正要填入；二方塊重疊
					// Orthogonal neighbours must pair directions whose sum is 1 or 5, so 0 fits
					// only 1 and 2 fits only 3. A negative dir never matches an occupied
					// orthogonal neighbour.
					if (!(dir >= 0 && (m_aaaStateHole[y-1][x][1] + dir == 1
							|| m_aaaStateHole[y-1][x][1] + dir == 5)))
						return -5;	// 方向不吻合
				}
				// 右上
				if (x + 1 < m_maxSquareW && m_aaaStateHole[y-1][x+1][0] > -2 && dir != 0)
				{
					if (m_aaaStateHole[y-1][x+1][0] == -1 || m_aaaStateHole[y-1][x+1][2] >= 0)
						return -6;	// 新方塊正要填入；二方塊重疊
					if (m_aaaStateHole[y-1][x+1][1] != 1)
						return -7;	// 右上的方塊方向錯誤
				}
			}
			// 和左方hole是否吻合
			if (x > 0 && m_aaaStateHole[y][x-1][0] > -2)
			{
				if (m_aaaStateHole[y][x-1][0] == -1 || m_aaaStateHole[y][x-1][2] >= 0)
					return -8;	// 新方塊正要填入；二方塊重疊
				if (!(dir >= 0 && (m_aaaStateHole[y][x-1][1] + dir == 1
						|| m_aaaStateHole[y][x-1][1] + dir == 5)))
					return -9;	// 方向不吻合
			}
			// 和右方hole是否吻合
			if (x + 1 < m_maxSquareW && m_aaaStateHole[y][x+1][0] > -2)
			{
				if (m_aaaStateHole[y][x+1][0] == -1 || m_aaaStateHole[y][x+1][2] >= 0)
					return -10;	// 新方塊正要填入；二方塊重疊
				if (!(dir >= 0 && (m_aaaStateHole[y][x+1][1] + dir == 1
						|| m_aaaStateHole[y][x+1][1] + dir == 5)))
					return -11;	// 方向不吻合
			}
			// 和下方hole是否吻合
			if (y + 1 < m_maxSquareH)
			{
				// 左下
				if (x > 0 && m_aaaStateHole[y+1][x-1][0] > -2 && dir != 1)
				{
					if (m_aaaStateHole[y+1][x-1][0] == -1 || m_aaaStateHole[y+1][x-1][2] >= 0)
						return -12;	// 新方塊正要填入；二方塊重疊
					if (m_aaaStateHole[y+1][x-1][1] != 0)
						return -13;	// 左下的方塊方向錯誤
				}
				// 正下
				if ((m_aaaStateHole[y+1][x][0] > -2))
				{
					if (m_aaaStateHole[y+1][x][0] == -1 || m_aaaStateHole[y+1][x][2] >= 0)
						return -14;	// 新方塊正要填入；二方塊重疊
					if (!(dir >= 0 && (m_aaaStateHole[y+1][x][1] + dir == 1
							|| m_aaaStateHole[y+1][x][1] + dir == 5)))
						return -15;	// 方向不吻合
				}
				// 右下
				if (x + 1 < m_maxSquareW && m_aaaStateHole[y+1][x+1][0] > -2 && dir != 2)
				{
					if (m_aaaStateHole[y+1][x+1][0] == -1 || m_aaaStateHole[y+1][x+1][2] >= 0)
						return -16;	// 新方塊正要填入；二方塊重疊
					if (m_aaaStateHole[y+1][x+1][1] != 3)
						return -17;	// 右下的方塊方向錯誤
				}
			}
			ans = 0;	// 此處可以擺放
		}
		return ans;
	}

	//------------------------------------------------------------------
	// 遊戲資料
		// 取得積木後隨機排序，輪流沿四邊擺放；
		// 全部放滿即結束。如果失敗，則換亂數重新產生。
	@Override
	void CreateGameData() {
		// Loops until one seed yields a full edge-packed layout, then sets board size, solved
		// positions, colours and the help count.
		super.CreateGameData();

		int wFin = 0, hFin = 0;	// final value
		m_nSelectSquare = -1;
		m_isColorMatch = false;
		CGameMain.modeWin = 17;
		reNew = 0;

		boolean isNeedReSetData = true;
		int v;
		int levelLocalRand = CGV.levelSelect;
		int xTemp_aRand5[] = new int[20];
		while (isNeedReSetData)
		{
			// Each attempt reseeds from mode, level and attempt count, so the same level always
			// builds the same board. For example, mode 2, level 35, second attempt gives 20000000
			// + 35 + 10000 = 20010035.
			cRand.SetRandSeed(CGV.modeSelect * 10000000 + levelLocalRand + reNew*10000);
			reNew ++;
			isNeedReSetData = false;

			// select size
			wFin = cRand.Rand(2) * 2 + 6;
			v = 40 / wFin;
			switch (m_modeUse)
			{
				case 7:
					switch (CGV.modeSelect)
					{
						case 0:
							wFin = (levelLocalRand < 30) ? 4 : 5; break;
						case 1:
							wFin = (levelLocalRand < 90) ? 6 : 7; break;
						case 2:
							wFin = (levelLocalRand < 180) ? 8 : 9; break;
						case 3:
							wFin = 10; break;
						default:
							wFin = cRand.Rand(3) + 8; break;
					}
					hFin = wFin;
					break;
				default:
					switch (CGV.modeSelect)
					{
						case 0:
							if (levelLocalRand < 30) {
								wFin = cRand.Rand(3) + 3; hFin = 16 / wFin;
							} else if (levelLocalRand < 60) {
								wFin = cRand.Rand(4) + 3; hFin = 24 / wFin;
							} else {
								wFin = cRand.Rand(4) + 4; hFin = 32 / wFin;
							}
							break;
						case 1:
							// Height is a fixed area divided by the width, e.g. 42 / 6 = 7.
							// GetData may still change both, so the final values are read back
							// from m_cData.
							wFin = cRand.Rand(4) + 5; hFin = 42 / wFin; break;
						case 2:
							wFin = cRand.Rand(4) + 6; hFin = 54 / wFin; break;
						case 3:
							wFin = cRand.Rand(3) + 7; hFin = 64 / wFin; break;
						default:
							wFin = cRand.Rand(5) + 6;
							hFin = (cRand.Rand(13) + 52) / wFin;
							break;
					}
					break;
			}
			m_cData.GetData(wFin, hFin, m_modeUse, 15);
			wFin = m_cData.m_wFinal; hFin = m_cData.m_hFinal;
			// An odd final width gets an 11-wide board so the centring offset below is a whole
			// number. Width 7 gives (11 - 7) / 2 = 2, and width 8 gives (12 - 8) / 2 = 2.
			m_maxSquareW = (wFin % 2) == 1 ? 11 : 12;
			m_maxSquareH = 16;

			// take to use
			for (int idxc0 = 0; idxc0 < 20; ++idxc0) {
				// Every piece slot is reset to -2, -2, -1 so values from an earlier attempt are
				// not read. The copy below stops at the first child whose x is -1.
				m_aCntChild[idxc0] = 0;
				for (int p=0; p < 20; ++p) {
					m_aaaSquare[idxc0][p][0] = -2;
					m_aaaSquare[idxc0][p][1] = -2;
					m_aaaSquare[idxc0][p][2] = -1;
				}
			}
			for (int idx1 = 0; idx1 < m_cData.m_cntSquare; ++idx1) {
				if (-1 == m_cData.m_aaaSquare[idx1][0][0] ) {
					break;
				}
				for (int idx2 = 0; idx2 < m_cData.m_aCntSquare[idx1]; ++idx2) {
					if (-1 == m_cData.m_aaaSquare[idx1][idx2][0] ) {
						break;
					}
					m_aaaSquare[idx1][idx2][0] = m_cData.m_aaaSquare[idx1][idx2][0];
					m_aaaSquare[idx1][idx2][1] = m_cData.m_aaaSquare[idx1][idx2][1];
					m_aaaSquare[idx1][idx2][2] = m_cData.m_aaaSquare[idx1][idx2][2];
					m_aCntChild[idx1] ++;
				}
			}

			// 隨機
			// shuffle
			for (int idx = 0; idx < m_cData.m_cntSquare; ++idx) {
				xTemp_aRand5[idx] = idx;
			}
			for (int idx0 = 0; idx0 < m_cData.m_cntSquare; ++idx0) {
				// Each slot is swapped with a random one over the whole range, and the result is
				// still a permutation of 0 to m_cntSquare - 1.
				int idx1 = cRand.Rand(m_cData.m_cntSquare);
				if (idx0 != idx1) {
					int t = xTemp_aRand5[idx0]; xTemp_aRand5[idx0] = xTemp_aRand5[idx1]; xTemp_aRand5[idx1] = t;
				}
			}

			for (int idxc0 = 0; idxc0 < m_maxSquareH; ++idxc0) {
				for (int p=0; p < m_maxSquareW; ++p) {
					m_aaaStateHole[idxc0][p][0] = -2;
					m_aaaStateHole[idxc0][p][1] = -2;
					m_aaaStateHole[idxc0][p][2] = -2;
				}
			}
			// [0] 原點位置，[1] 寬高
			final int hw = 2;
			Point[][] aPtSizeSquare = new Point[20][hw];
			for (int idx = 0; idx < 20; ++idx) {
				aPtSizeSquare[idx][0] = new Point();
				aPtSizeSquare[idx][1] = new Point();
			}
			for (int idx0 = 0; idx0 < m_cData.m_cntSquare; ++idx0) {
				// 大小區間 原點位置
				int loopChild = 0;
				int x, xp = m_aaaSquare[idx0][loopChild][0];
				int y, yp = m_aaaSquare[idx0][loopChild][1];
				int xp1 = m_aaaSquare[idx0][loopChild][0];
				int yp1 = m_aaaSquare[idx0][loopChild][1];
				for (loopChild = 1; loopChild < m_aCntChild[idx0]; ++loopChild) {
					x = m_aaaSquare[idx0][loopChild][0];
					if (xp > x) { xp = x;} if (xp1 < x) { xp1 = x;}
					y = m_aaaSquare[idx0][loopChild][1];
					if (yp > y) { yp = y;} if (yp1 < y) { yp1 = y;}
				}
				aPtSizeSquare[idx0][0].x = xp; aPtSizeSquare[idx0][0].y = yp;	// the original
				// Gives each piece's bounding box; for example, children at x 2, 3, 4 give origin
				// 2 and width 3.
				aPtSizeSquare[idx0][1].x = xp1 - xp + 1; aPtSizeSquare[idx0][1].y = yp1 - yp + 1;
			}

			int idx0;
			int loopChild, loopChild0 = -1, loopEdge = 0;
			int xBr[] = new int[4];	// broad
			// 已經放好的積木數
			int nEmpty = 0;
			int nNilCount = 0;
			while (true)
			{
				if (loopChild0 + 1 < m_cData.m_cntSquare) {
					loopChild0 ++;
				} else {
					// 一輪結束，換下一邊
					loopChild0 = 0;
					loopEdge ++;
				}
				idx0 = xTemp_aRand5[loopChild0];
				if (-1 == idx0) {
					// 跳過
					continue;
				}
				// 試著放
				++nNilCount;
				{
					int x, y, xp, yp;
					// Edges rotate once per full pass over the shuffled order: 0 top, 1 left, 2
					// right, 3 bottom. During the first lap, top and bottom take only pieces whose
					// width does not exceed their height, and left and right take only wider ones.
					switch (loopEdge % 4)
					{
						case 0:	// 上邊
							// 檢查放不放得下
							if (xBr[0] + aPtSizeSquare[idx0][1].x > m_maxSquareW)
								break;
							// 第一圈只放不比高寬的
							if (loopEdge / 4 == 0 && aPtSizeSquare[idx0][1].x > aPtSizeSquare[idx0][1].y)
								break;
							// 由上次位置退後兩格開始找
							x =  (xBr[0] - 2 < 0) ? 0 : (xBr[0]-2);
							// 定最終位置
							for (; x + aPtSizeSquare[idx0][1].x <= m_maxSquareW; ++x) {
								// A position is accepted only when every child passes
								// CheckHoleState. The inner loop ending with loopChild at
								// m_aCntChild is the success signal.
								for (loopChild = 0; loopChild < m_aCntChild[idx0]; ++loopChild) {
									// Shifts the piece so its bounding box starts at column x and
									// row 0.
									xp = m_aaaSquare[idx0][loopChild][0] + x - aPtSizeSquare[idx0][0].x;
									yp = m_aaaSquare[idx0][loopChild][1] + 0 - aPtSizeSquare[idx0][0].y;
									v = CheckHoleState(xp, yp, m_aaaSquare[idx0][loopChild][2]);
									if (v < 0) {
										break;
									}
								}
								// 發現空間
								if (loopChild >= m_aCntChild[idx0]) {
									break;
								}
							}
							// 放不下
							if (x + aPtSizeSquare[idx0][1].x > m_maxSquareW) {
								break;
							}
							// 填入位置
							for (loopChild = 0; loopChild < m_aCntChild[idx0]; ++loopChild) {
								xp = m_aaaSquare[idx0][loopChild][0] + x - aPtSizeSquare[idx0][0].x;
								yp = m_aaaSquare[idx0][loopChild][1] + 0 - aPtSizeSquare[idx0][0].y;
								m_aaaStateHole[yp][xp][0] = idx0;
								// Two children of one piece may land in the same cell. The first
								// direction goes to [1] and the second to [2], and CheckHoleState
								// then refuses any cell next to one holding two directions.
								if (m_aaaStateHole[yp][xp][1] == -2) {
									m_aaaStateHole[yp][xp][1] = m_aaaSquare[idx0][loopChild][2];
								} else {
									m_aaaStateHole[yp][xp][2] = m_aaaSquare[idx0][loopChild][2];
								}
							}
							// 確認放入
							xTemp_aRand5[loopChild0] = -1;
							// Marking the slot -1 makes later passes skip this piece. nEmpty
							// counts placed pieces and decides success.
							++nEmpty; nNilCount = 0;
							// 起始點
							m_aPtSquare[idx0].x = m_aaaSquare[idx0][0][0] + x - aPtSizeSquare[idx0][0].x;
							m_aPtSquare[idx0].y = m_aaaSquare[idx0][0][1] + 0 - aPtSizeSquare[idx0][0].y;
							// 下次由此接著放
							xBr[0] = (aPtSizeSquare[idx0][1].x + x > m_maxSquareW) ? m_maxSquareW : (aPtSizeSquare[idx0][1].x + x + 1);
							break;
						case 1:	// 左邊
							// 檢查放不放得下
							if (xBr[1] + aPtSizeSquare[idx0][1].y > m_maxSquareH)
								break;
							// 第一圈只放比高寬的
							if (loopEdge / 4 == 0 && aPtSizeSquare[idx0][1].x <= aPtSizeSquare[idx0][1].y)
								break;
							// 由上次位置退後兩格開始找
							y = (xBr[1] - 2 < 0) ? 0 : (xBr[1]-2);
							// 定最終位置
							for (; y + aPtSizeSquare[idx0][1].y <= m_maxSquareH; ++y) {
								for (loopChild = 0; loopChild < m_aCntChild[idx0]; ++loopChild) {
									xp = m_aaaSquare[idx0][loopChild][0] + 0 - aPtSizeSquare[idx0][0].x;
									yp = m_aaaSquare[idx0][loopChild][1] + y - aPtSizeSquare[idx0][0].y;
									v = CheckHoleState(xp, yp, m_aaaSquare[idx0][loopChild][2]);
									if (v < 0) {
										break;
									}
								}
								// 發現空間
								if (loopChild >= m_aCntChild[idx0]) {
									break;
								}
							}
							// 放不下
							if (y + aPtSizeSquare[idx0][1].y > m_maxSquareH) {
								break;
							}
							// 填入位置
							for (loopChild = 0; loopChild < m_aCntChild[idx0]; ++loopChild) {
								xp = m_aaaSquare[idx0][loopChild][0] + 0 - aPtSizeSquare[idx0][0].x;
								yp = m_aaaSquare[idx0][loopChild][1] + y - aPtSizeSquare[idx0][0].y;
								m_aaaStateHole[yp][xp][0] = idx0;
								if (m_aaaStateHole[yp][xp][1] == -2) {
									m_aaaStateHole[yp][xp][1] = m_aaaSquare[idx0][loopChild][2];
								} else {
									m_aaaStateHole[yp][xp][2] = m_aaaSquare[idx0][loopChild][2];
								}
							}
							// 確認放入
							xTemp_aRand5[loopChild0] = -1;
							++nEmpty; nNilCount = 0;
							// 起始點
							m_aPtSquare[idx0].x = m_aaaSquare[idx0][0][0] + 0 - aPtSizeSquare[idx0][0].x;
							m_aPtSquare[idx0].y = m_aaaSquare[idx0][0][1] + y - aPtSizeSquare[idx0][0].y;
							// 下次由此接著放
							xBr[1] = (aPtSizeSquare[idx0][1].y + y > m_maxSquareH) ? m_maxSquareH : (aPtSizeSquare[idx0][1].y + y + 1);
							break;
						case 2:	// 右邊
							// 檢查放不放得下
							if (xBr[2] + aPtSizeSquare[idx0][1].y > m_maxSquareH)
								break;
							// 第一圈只放比高寬的
							if (loopEdge / 4 == 0 && aPtSizeSquare[idx0][1].x <= aPtSizeSquare[idx0][1].y)
								break;
							// 由上次位置退後兩格開始找
							y = (xBr[2] - 2 < 0) ? 0 : (xBr[2]-2);
							// 定最終位置
							for (; y + aPtSizeSquare[idx0][1].y <= m_maxSquareH; ++y) {
								for (loopChild = 0; loopChild < m_aCntChild[idx0]; ++loopChild) {
									// Right-aligns the bounding box, so its rightmost column lands
									// on m_maxSquareW - 1.
									xp = m_maxSquareW - aPtSizeSquare[idx0][1].x + m_aaaSquare[idx0][loopChild][0] - aPtSizeSquare[idx0][0].x;
									yp = m_aaaSquare[idx0][loopChild][1] + y - aPtSizeSquare[idx0][0].y;
									v = CheckHoleState(xp, yp, m_aaaSquare[idx0][loopChild][2]);
									if (v < 0) {
										break;
									}
								}
								// 發現空間
								if (loopChild >= m_aCntChild[idx0]) {
									break;
								}
							}
							// 放不下
							if (y + aPtSizeSquare[idx0][1].y > m_maxSquareH) {
								break;
							}
							// 填入位置
							for (loopChild = 0; loopChild < m_aCntChild[idx0]; ++loopChild) {
								xp = m_maxSquareW - aPtSizeSquare[idx0][1].x + m_aaaSquare[idx0][loopChild][0] - aPtSizeSquare[idx0][0].x;
								yp = m_aaaSquare[idx0][loopChild][1] + y - aPtSizeSquare[idx0][0].y;
								m_aaaStateHole[yp][xp][0] = idx0;
								if (m_aaaStateHole[yp][xp][1] == -2) {
									m_aaaStateHole[yp][xp][1] = m_aaaSquare[idx0][loopChild][2];
								} else {
									m_aaaStateHole[yp][xp][2] = m_aaaSquare[idx0][loopChild][2];
								}
							}
							// 確認放入
							xTemp_aRand5[loopChild0] = -1;
							++nEmpty; nNilCount = 0;
							// 起始點
							m_aPtSquare[idx0].x = m_maxSquareW - aPtSizeSquare[idx0][1].x + m_aaaSquare[idx0][0][0] - aPtSizeSquare[idx0][0].x;
							m_aPtSquare[idx0].y = m_aaaSquare[idx0][0][1] + y - aPtSizeSquare[idx0][0].y;
							// 下次由此接著放
							xBr[2] = (aPtSizeSquare[idx0][1].y + y > m_maxSquareH) ? m_maxSquareH : (aPtSizeSquare[idx0][1].y + y + 1);
							break;
						case 3:	// 下邊
							// 檢查放不放得下
							if (xBr[3] + aPtSizeSquare[idx0][1].x > m_maxSquareW)
								break;
							// 第一圈只放不比高寬的
							if (loopEdge / 4 == 0 && aPtSizeSquare[idx0][1].x > aPtSizeSquare[idx0][1].y)
								break;
							// 由上次位置退後兩格開始找
							x =  (xBr[3] - 2 < 0) ? 0 : (xBr[3]-2);
							// 定最終位置
							for (; x + aPtSizeSquare[idx0][1].x <= m_maxSquareW; ++x) {
								for (loopChild = 0; loopChild < m_aCntChild[idx0]; ++loopChild) {
									xp = m_aaaSquare[idx0][loopChild][0] + x - aPtSizeSquare[idx0][0].x;
									// Bottom-aligns the bounding box, so its lowest row lands on
									// m_maxSquareH - 1.
									yp = m_maxSquareH - aPtSizeSquare[idx0][1].y + m_aaaSquare[idx0][loopChild][1] - aPtSizeSquare[idx0][0].y;
									v = CheckHoleState(xp, yp, m_aaaSquare[idx0][loopChild][2]);
									if (v < 0) {
										break;
									}
								}
								// 發現空間
								if (loopChild >= m_aCntChild[idx0]) {
									break;
								}
							}
							// 放不下
							if (x + aPtSizeSquare[idx0][1].x > m_maxSquareW) {
								break;
							}
							// 填入位置
							for (loopChild = 0; loopChild < m_aCntChild[idx0]; ++loopChild) {
								xp = m_aaaSquare[idx0][loopChild][0] + x - aPtSizeSquare[idx0][0].x;
								yp = m_maxSquareH - aPtSizeSquare[idx0][1].y + m_aaaSquare[idx0][loopChild][1] - aPtSizeSquare[idx0][0].y;
								m_aaaStateHole[yp][xp][0] = idx0;
								if (m_aaaStateHole[yp][xp][1] == -2) {
									m_aaaStateHole[yp][xp][1] = m_aaaSquare[idx0][loopChild][2];
								} else {
									m_aaaStateHole[yp][xp][2] = m_aaaSquare[idx0][loopChild][2];
								}
							}
							// 確認放入
							xTemp_aRand5[loopChild0] = -1;
							++nEmpty; nNilCount = 0;
							// 起始點
							m_aPtSquare[idx0].x = m_aaaSquare[idx0][0][0] + x - aPtSizeSquare[idx0][0].x;
							m_aPtSquare[idx0].y = m_maxSquareH - aPtSizeSquare[idx0][1].y + m_aaaSquare[idx0][0][1] - aPtSizeSquare[idx0][0].y;
							// 下次由此接著放
							xBr[3] = (aPtSizeSquare[idx0][1].x + x > m_maxSquareW) ? m_maxSquareW : (aPtSizeSquare[idx0][1].x + x + 1);
							break;
						default:
							break;
					}

				}
				if (nEmpty < m_cData.m_cntSquare) {
					// Once loopEdge reaches 8 with pieces still unplaced, the whole layout is
					// dropped and retried with the next seed.
					if (loopEdge / 4 > 1) {
						isNeedReSetData = true;
						break;
					}
				}
				else {
					// 到此為成功排列
					break;
				}
			}
			if (!isNeedReSetData)
			{
				// 全部放完了
				for (idx0 = 0; idx0 < m_cData.m_cntSquare; ++idx0) {
					// Solved start cells are copied into m_aPtSquare0 only after a complete
					// layout.
					m_aPtSquare0[idx0].set(m_aPtSquare[idx0].x, m_aPtSquare[idx0].y);
				}
				// 歸零
				for (int idxc0 = 0; idxc0 < hFin; ++idxc0) {
					// Clears only the top-left hFin by wFin cells, and sets [2] to -1 here instead
					// of -2.
					for (int p=0; p < wFin; ++p) {
						m_aaaStateHole[idxc0][p][0] = -2;
						m_aaaStateHole[idxc0][p][1] = -2;
						m_aaaStateHole[idxc0][p][2] = -1;
					}
				}
			}
		}

		// The help count is half of m_cntSquare0, and one less from modeSelect 4 on; for example,
		// 9 gives 4 or 3.
		btnHelp.SetMaxHelp((CGV.modeSelect < 4) ? (m_cData.m_cntSquare0 / 2) : (m_cData.m_cntSquare0 / 2 - 1), 0);

		isHalfOffX  = (wFin % 2 == 1);
		isHalfOffY = false;
		m_ptHole.x = (m_maxSquareW - wFin) / 2;
		m_ptHole.y = (m_maxSquareH - hFin) / 2;
		// 顏色亂數
		int max0 = Math.max(13, m_cData.m_cntSquare);
		if (m_cData.m_mode != 5) {
			for (int idx = 0; idx < max0; ++idx) {
				if (idx < 13) {
					m_aIdxSquareBmp[idx] = idx;
				} else {
					m_aIdxSquareBmp[idx] = cRand.Rand(13);
				}
			}
			for (int idx0 = 0; idx0 < max0; ++idx0) {
				int idx1 = cRand.Rand(max0);
				if (idx0 != idx1) {
					int t = m_aIdxSquareBmp[idx0]; m_aIdxSquareBmp[idx0] = m_aIdxSquareBmp[idx1]; m_aIdxSquareBmp[idx1] = t;
				}
			}
		} else { // 顏色
			// Mode 5 takes each piece's colour from its data through an13_mode5 instead of
			// shuffling.
			for (int idx = 0; idx < m_cData.m_cntSquare; ++idx) {
				// 顯示色
				m_aIdxSquareBmp[idx] = an13_mode5[m_cData.m_aColorSquare[idx]];
			}
		}

		for (int idx = 0; idx < m_cData.m_cntSquare; ++idx) {
			int x = m_aaaSquare[idx][0][0], y = m_aaaSquare[idx][0][1];
			for (int idx0 = 1; idx0 < m_aCntChild[idx]; ++idx0)
			{
				if (x > m_aaaSquare[idx][idx0][0]) { x = m_aaaSquare[idx][idx0][0]; }
				if (y > m_aaaSquare[idx][idx0][1]) { y = m_aaaSquare[idx][idx0][1]; }
			}
			// Stores the minimum x and y of the children, the same origin used for the bounding
			// box above.
			m_aPtBlockLT[idx].set(x, y);
		}

		m_flagNext = 100;
	}

}
