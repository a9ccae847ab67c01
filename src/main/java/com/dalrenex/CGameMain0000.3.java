package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameMain0000 extends CGameMainBase {
	static int m_maxSquareW = 12;
	static int m_maxSquareH = 16;
	static int m_spaceSquare = 40;
	static Bitmap[] m_aBmpSquareF = new Bitmap[14];
	int m_hSquareTop = 50;

	/**
	 * This value is computed once per instance from the static m_spaceSquare: 40 / 2 = 20.
	 */
	int m_spaceSquare2 = m_spaceSquare / 2;
	Point[] m_aPtSquare = new Point[20];
	Point[] m_aPtSquare0 = new Point[20];
	Point m_ptSelectSquareShow = new Point();
	Point m_ptSelectSquareLT = new Point();
	Point m_ptHole = new Point();
	int[][][] m_aaaSquare;
	int[][][] m_aaaStateHole;
	
	/**
	 * Returns true when block A with its first child at (xA, yA) would collide with block B with
	 * its first child at (xB, yB). Two cells on the same spot are allowed only when both third
	 * values are non-negative and add up to 1 or 5. If no cells coincide, it returns false.
	 */
	public boolean IsSquareMatch(int[] aCntChild, int[][][] aaaSquare,
			int A, int xA, int yA, int B, int xB, int yB) {
		for (int i = 0; i < aCntChild[A]; i++)
			for (int j = 0; j < aCntChild[B]; j++) {
				// Child positions are taken relative to child 0. For example, a child at (3,4),
				// with child 0 at (2,4) and xA = 5, lands in column 6.
				if ((aaaSquare[A][i][0] - aaaSquare[A][0][0] + xA
						== aaaSquare[B][j][0] - aaaSquare[B][0][0] + xB)
					&& (aaaSquare[A][i][1] - aaaSquare[A][0][1] + yA
							== aaaSquare[B][j][1] - aaaSquare[B][0][1] + yB))
					
					if (aaaSquare[A][i][2] < 0 || aaaSquare[B][j][2] < 0) {
						return true;
					} else 
					
					if ((aaaSquare[A][i][2] + aaaSquare[B][j][2] != 1) &&
							(aaaSquare[A][i][2] + aaaSquare[B][j][2] != 5)) {
						return true;
					}
			}
		return false;
	}

	boolean m_isColorMatch;
	int m_nSelectSquare;
	int[] m_aCntChild;
	int[] m_aIdxSquareBmp;
	Bitmap[] m_aBmpSquareBack;
	int m_idxLastSquare;
	Bitmap[] m_abmpBackHole3;
	Point m_ptLastSquareMatch;
	Point m_ptLastSquareStart;
	Point m_pt9000Message;
	Point []m_aPtBlockLT;

	boolean isHalfOffX;
	boolean isHalfOffY;
	CGameData000 m_cData = new CGameData000();
	
	int m_cntRandSquareShow;
	int[][] aaHoldCheck;
	int[][] a49;

	Paint pntHold;

	CTimeHW ctimeFlashColorMatch;

	public void UpdateFlag() {
		// The timer is restarted only when the state actually changes, not on every call.
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 500;	// 切出
				break;
			case 2:	// 进入
				m_timeFlag = 100;
				m_cntRandSquareShow = 0;
				break;
			case 5:
				m_timeFlag = 300;	// 反复回旋
				break;
			case 30:
				m_timeFlag = 500;	// 正常
				break;
			case 100:
				btnHelp.SetFlag(0);
				btnRe.SetFlag(0);
				// This duration is large enough that state 100 effectively never times out on its
				// own.
				m_timeFlag = 1000000;
				break;
			case 300:	// 水平错位
				m_timeFlag = 100;
				break;
			case 9000:
				int x = Math.abs(m_ptLastSquareStart.x - m_ptLastSquareMatch.x);
				int y = Math.abs(m_ptLastSquareStart.y - m_ptLastSquareMatch.y);
				// The duration is 1000 ms plus 50 ms per cell of straight-line distance. For
				// example, a start of (1,1) and a match of (4,5) give a distance of 5 and a
				// duration of 1250.
				m_timeFlag = (int) (1000.0 + Math.pow(x * x + y * y, 0.5) * 50.0);
				m_isActive = false;
				m_pt9000Message.x = m_spaceSquare2 + m_ptLastSquareStart.x
						* m_spaceSquare;
				// The half-cell offset is added when isHalfOffX is true but when isHalfOffY is
				// false. OnPaint, Timer and UpdateFlag must all keep this same rule, or the
				// message point drifts from the drawn board.
				if (isHalfOffX)
					m_pt9000Message.x += m_spaceSquare2;
				m_pt9000Message.y = m_spaceSquare2 + m_ptLastSquareStart.y
						* m_spaceSquare;				
				m_pt9000Message.y += m_hSquareTop; 
				if (!isHalfOffY)
					m_pt9000Message.y += m_spaceSquare2;		
				OnMessage(m_pt9000Message, 2, 0, 0);
				break;
			case 9999:
				m_isActive = true;
				m_nSelectSquare = -1;
				m_timeFlag = 500;
				CGameMain.m_flagNext = 9999;
				break;
			case 10000:
				m_timeFlag = 100;
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	public void Timer() {
		if (CGV._isTest)
			return;

		// A pending flag change is applied by UpdateFlag first, so the timer is never compared
		// against the old state's duration.
		if (m_flagMain != m_flagNext)
			return;
		int timeNow = m_ctimeFlag.Get();

		// During the first 500 ms the selected block blinks every 100 ms. After that, the message
		// point slides from the start cell to the match cell over the remaining m_timeFlag - 500
		// ms. That is at least 500 here, so the divisor is never zero.
		if (m_flagMain == 9000) {
			if (timeNow < 100) {
				m_nSelectSquare = m_idxLastSquare;
			} else if (timeNow < 200) {
				m_nSelectSquare = -1;
			} else if (timeNow < 300) {
				m_nSelectSquare = m_idxLastSquare;
			} else if (timeNow < 400) {
				m_nSelectSquare = -1;
			} else if (timeNow < 500) {
				m_nSelectSquare = m_idxLastSquare;
			} else {
				m_nSelectSquare = m_idxLastSquare;
				m_pt9000Message.x = m_spaceSquare2 + m_ptLastSquareStart.x
						* m_spaceSquare
						+ (m_ptLastSquareMatch.x * m_spaceSquare - m_ptLastSquareStart.x
								* m_spaceSquare) * (timeNow - 500) / (m_timeFlag - 500);
				if (isHalfOffX)
					m_pt9000Message.x += m_spaceSquare2;
				m_pt9000Message.y = m_spaceSquare2 + m_ptLastSquareStart.y
						* m_spaceSquare
						+ (m_ptLastSquareMatch.y * m_spaceSquare - m_ptLastSquareStart.y
						* m_spaceSquare) * (timeNow - 500) / (m_timeFlag - 500);
				m_pt9000Message.y += m_hSquareTop;
				if (!isHalfOffY)
					m_pt9000Message.y += m_spaceSquare2;
				OnMessage(m_pt9000Message, 1, 0, 0);
			}
		}

		// The end actions run only on a frame where the timer reports exactly m_timeFlag.
		if (timeNow == m_timeFlag) {
			switch (m_flagMain) {
			case 9000:
				m_pt9000Message.x = m_spaceSquare2 + m_ptLastSquareMatch.x
						* m_spaceSquare;
				if (isHalfOffX)
					m_pt9000Message.x += m_spaceSquare2;
				m_pt9000Message.y = m_spaceSquare / 2 + m_ptLastSquareMatch.y
						* m_spaceSquare;
				m_pt9000Message.y += m_hSquareTop;
				if (!isHalfOffY)
					m_pt9000Message.y += m_spaceSquare2;		
				OnMessage(m_pt9000Message, -1, 0, 0);
				m_flagNext = 9999;
				break;
			case 9999:
				m_flagNext = 10000;
				break;
			default:
				break;
			}
		}
	}

	void PaintHole(Point ptShow, CGameData000 cData, Point ptHole) {
		int yStart = 0, yEnd = cData.m_hFinal;
		Paint pnt = null;

		int x2 = ptShow.x + ptHole.x * m_spaceSquare, y2 = ptShow.y
				+ ptHole.y * m_spaceSquare;

		for (int y = yStart; y < yEnd; y++) {
			for (int x = 0; x < cData.m_wFinal; x++) {
				if (cData.m_mode == 7)	// 空心模式 
				{
					if (cData.m_aaData[y][x] >= 0) {
						if (cData.m_aaData[y][x] == 4)
						CGV.cv.drawBitmap(m_abmpBackHole3[0], x * m_spaceSquare
								+ x2, y * m_spaceSquare + y2, pnt);
						
						if (cData.m_aaData[y][x] == 3)
							CGV.cv.drawBitmap(m_abmpBackHole3[3], x * m_spaceSquare
									+ x2, y * m_spaceSquare + y2, pnt);

						if (cData.m_aaData[y][x] == 2)
							CGV.cv.drawBitmap(m_abmpBackHole3[2], x * m_spaceSquare
									+ x2, y * m_spaceSquare + y2, pnt);
						
						if (cData.m_aaData[y][x] == 1)
							CGV.cv.drawBitmap(m_abmpBackHole3[1], x * m_spaceSquare
									+ x2, y * m_spaceSquare + y2, pnt);
						
						if (cData.m_aaData[y][x] == 0) {
							if (cData.m_aaData[y - 1][x - 1] < 0)
								CGV.cv.drawBitmap(m_abmpBackHole3[4], x * m_spaceSquare
										+ x2, y * m_spaceSquare + y2, pnt);
							else if (cData.m_aaData[y - 1][x + 1] < 0)
								CGV.cv.drawBitmap(m_abmpBackHole3[5], x * m_spaceSquare
										+ x2, y * m_spaceSquare + y2, pnt);
							else if (cData.m_aaData[y + 1][x - 1] < 0)
								CGV.cv.drawBitmap(m_abmpBackHole3[6], x * m_spaceSquare
										+ x2, y * m_spaceSquare + y2, pnt);
							else if (cData.m_aaData[y + 1][x + 1] < 0)
								CGV.cv.drawBitmap(m_abmpBackHole3[7], x * m_spaceSquare
										+ x2, y * m_spaceSquare + y2, pnt);
							else
								CGV.cv.drawBitmap(m_abmpBackHole3[8], x * m_spaceSquare
										+ x2, y * m_spaceSquare + y2, pnt);
						}
					}
					continue;
				}
				if (cData.m_aaData[y][x] > 0) {
					// These entries are 1 for every positive cell. The neighbour checks below
					// rewrite every other entry except index 4, because a49 is shared between
					// cells. Neighbours outside the grid count as empty.
					a49[0][5] = 1;// 0,把握イニシャライズ

					a49[0][7] = 1;
					a49[0][8] = 1;

					a49[1][3] = 1;
					a49[1][6] = 1;
					a49[1][7] = 1;

					a49[2][1] = 1;
					a49[2][2] = 1;
					a49[2][5] = 1;

					a49[3][0] = 1;
					a49[3][1] = 1;
					a49[3][3] = 1;

					if (x - 1 >= 0 && y - 1 >= 0
							&& cData.m_aaData[y - 1][x - 1] > 0) { // 1,左上の状況
						a49[0][0] = 1;
					} else {
						a49[0][0] = 0;
					}

					if (y - 1 >= 0 && cData.m_aaData[y - 1][x] > 0) { // 2上方の状況
						a49[0][1] = 1;
						a49[0][2] = 1;
						a49[1][0] = 1;
						a49[1][1] = 1;
					} else {
						a49[0][1] = 0;
						a49[0][2] = 0;
						a49[1][0] = 0;
						a49[1][1] = 0;
					}

					if ((x + 1 < cData.m_wFinal)
							&& (y - 1 >= 0 && (cData.m_aaData[y - 1][x + 1] > 0))) { // 3右上の状況
						a49[1][2] = 1;
					} else {
						a49[1][2] = 0;
					}

					if (x - 1 >= 0 && cData.m_aaData[y][x - 1] > 0) { // 4左の状況
						a49[0][3] = 1;
						a49[0][6] = 1;
						a49[2][0] = 1;
						a49[2][3] = 1;
					} else {
						a49[0][3] = 0;
						a49[0][6] = 0;
						a49[2][0] = 0;
						a49[2][3] = 0;
					}

					if ((x + 1 < cData.m_wFinal)
							&& cData.m_aaData[y][x + 1] > 0) { // 5右の状況
						a49[1][5] = 1;
						a49[1][8] = 1;
						a49[3][2] = 1;
						a49[3][5] = 1;
					} else {
						a49[1][5] = 0;
						a49[1][8] = 0;
						a49[3][2] = 0;
						a49[3][5] = 0;
					}

					if (x - 1 >= 0 // 左下
							&& y + 1 < cData.m_hFinal
							&& cData.m_aaData[y + 1][x - 1] > 0) {
						a49[2][6] = 1;
					} else {
						a49[2][6] = 0;
					}

					if (y + 1 < cData.m_hFinal && cData.m_aaData[y + 1][x] > 0) { // 7下
						a49[2][7] = 1;
						a49[2][8] = 1;
						a49[3][6] = 1;
						a49[3][7] = 1;
					} else {
						a49[2][7] = 0;
						a49[2][8] = 0;
						a49[3][6] = 0;
						a49[3][7] = 0;
					}

					if ((x + 1 < cData.m_wFinal) && (y + 1 < cData.m_hFinal)  // 右下
							&& cData.m_aaData[y + 1][x + 1] > 0) {
						a49[3][8] = 1;
					} else {
						a49[3][8] = 0;
					}

					// 左上、右上、左下、右下の角を確認

					if (a49[0][1] == 0 && a49[0][3] == 0
							&& a49[0][0] == 1) {
						a49[0][0] = 0;
					}
					if (a49[1][1] == 0 && a49[1][5] == 0
							&& a49[1][2] == 1) {
						a49[1][2] = 0;
					}
					if (a49[2][3] == 0 && a49[2][7] == 0
							&& a49[2][6] == 1) {
						a49[2][6] = 0;
					}
					if (a49[3][5] == 0 && a49[3][7] == 0
							&& a49[3][8] == 1) {
						a49[3][8] = 0;
					}
					// Each positive cell is drawn as four half-size quarters: i%2 picks left or
					// right, and i/2 picks top or bottom. a49[i] is the 9-entry pattern for
					// quarter i. The first of the 21 aaHoldCheck rows that matches all 9 entries
					// picks the bitmap. If no row matches, that quarter is not drawn.
					for (int i = 0; i < 4; i++) {
						int j, k=0;
						// 查找与当前四分之一格相同的边框图案
						for (k = 0; k < 21; k++) {
							for (j = 0; j < 9; j++) {
								if (a49[i][j] == aaHoldCheck[k][j]) { 
								} else {
									break;
								}
							}
							if(j==9){
								break;
							}
						}
						if(k<21){
							CGV.cv.drawBitmap(m_aBmpSquareBack[k], x2+x*m_spaceSquare+(i%2)*m_spaceSquare2, y2+y*m_spaceSquare
									+(i/2)*m_spaceSquare2, pnt);
						}
					}
				}
			}
		}
	}

	@Override
	public void OnPaint(Point pt) {
		// Timer runs before UpdateFlag, so a state change it requests takes effect in the same
		// frame.
		Timer();
		UpdateFlag();

		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y
				+ m_hSquareTop);

		super.OnPaint(pt);
		if (m_flagMain >= 100) {
			if (isHalfOffX)
				ptShow.x += m_spaceSquare2;
			if (!isHalfOffY)
				ptShow.y += m_spaceSquare2;

			PaintHole(ptShow, m_cData, m_ptHole);
			if (!btnHelp.isShowHelp) {
				if (m_flagMain >= 30) {
					if (btnRe.m_flag != 1) {
						for (int i = 0; i < m_cData.m_cntSquare; i++) {
							PaintSquare0(
									i,
									ptShow.x
											+ (m_aPtSquare[i].x - (m_aaaSquare[i][0][0] - m_aPtBlockLT[i].x))
											* m_spaceSquare,
									ptShow.y
											+ (m_aPtSquare[i].y - (m_aaaSquare[i][0][1] - m_aPtBlockLT[i].y))
											* m_spaceSquare,
									m_aCntChild, m_aaaSquare, m_aPtBlockLT, m_aIdxSquareBmp);
						}
					} else // Re键控制
					{
						for (int i = 0; i < m_cData.m_cntSquare; i++) {
							PaintSquare0(
									i,
									ptShow.x
											+ (m_aPtSquare0[i].x - (m_aaaSquare[i][0][0] - m_aPtBlockLT[i].x))
											* m_spaceSquare
											+ (m_aPtSquare0[i].x < (m_maxSquareW / 2) ? 5
													: -5),
									ptShow.y
											+ (m_aPtSquare0[i].y - (m_aaaSquare[i][0][1] - m_aPtBlockLT[i].y))
											* m_spaceSquare
											+ (m_aPtSquare0[i].y < (m_maxSquareH / 2) ? 5
													: -5),
									m_aCntChild, m_aaaSquare, m_aPtBlockLT,
									m_aIdxSquareBmp);
						}

					}

					// The selected block is drawn last so it sits on top of the others.
					if (m_nSelectSquare >= 0) // 加亮选中块
						PaintSquare(m_nSelectSquare, ptShow.x
								+ m_ptSelectSquareShow.x + m_ptSelectSquareLT.x,
								ptShow.y + m_ptSelectSquareShow.y
										+ m_ptSelectSquareLT.y, m_aCntChild);
				}

				// The alpha follows a triangle wave: it rises from 0 to 255 over the first half of
				// the set time and falls back over the second half. For example, with a set time
				// of 1000, n = 250 and n = 750 both give 127. The set time must be at least 2, or
				// the division fails.
				if (m_isColorMatch) {
					int n = ctimeFlashColorMatch.Get();
					if (n > ctimeFlashColorMatch.GetSetTime() / 2)
						n = ctimeFlashColorMatch.GetSetTime() - n;
					n = n * 255
							/ (ctimeFlashColorMatch.GetSetTime() / 2);
					pntHold.setAlpha(n);

					for (int y = 0; y < m_cData.m_hFinal; y++) {
						for (int x = 0; x < m_cData.m_wFinal; x++) {
							// This draws a seam marker between neighbouring cells that belong to
							// different blocks sharing the same bitmap index. Below-neighbours use
							// bitmaps 8 and 12, right-neighbours use 9 and 13, and the flashing
							// layer takes pntHold's alpha.
							if (m_aaaStateHole[y][x][0] >= -1) {
								if ((y < m_cData.m_hFinal - 1)
										&& (m_aaaStateHole[y + 1][x][0] >= -1)
										&& (m_aaaStateHole[y][x][2] != m_aaaStateHole[y + 1][x][2])
										&& (m_aIdxSquareBmp[m_aaaStateHole[y][x][2]] == m_aIdxSquareBmp[m_aaaStateHole[y + 1][x][2]])) {
									CGV.cv
											.drawBitmap(
													m_aBmpSquareF[8],
													ptShow.x
															+ (m_ptHole.x + x)
															* m_spaceSquare
															- 3,
													ptShow.y
															+ (m_ptHole.y + y)
															* m_spaceSquare
															- 3, null);
									CGV.cv
											.drawBitmap(
													m_aBmpSquareF[12],
													ptShow.x
															+ (m_ptHole.x + x)
															* m_spaceSquare
															- 3,
													ptShow.y
															+ (m_ptHole.y + y)
															* m_spaceSquare
															- 3, pntHold);
								}
								if ((x < m_cData.m_wFinal - 1)
										&& (m_aaaStateHole[y][x + 1][0] >= -1)
										&& (m_aaaStateHole[y][x][2] != m_aaaStateHole[y][x + 1][2])
										&& (m_aIdxSquareBmp[m_aaaStateHole[y][x][2]] == m_aIdxSquareBmp[m_aaaStateHole[y][x + 1][2]])) {
									CGV.cv
											.drawBitmap(
													m_aBmpSquareF[9],
													ptShow.x
															+ (m_ptHole.x + x)
															* m_spaceSquare
															- 3,
													ptShow.y
															+ (m_ptHole.y + y)
															* m_spaceSquare
															- 3, null);
									CGV.cv
											.drawBitmap(
													m_aBmpSquareF[13],
													ptShow.x
															+ (m_ptHole.x + x)
															* m_spaceSquare
															- 3,
													ptShow.y
															+ (m_ptHole.y + y)
															* m_spaceSquare
															- 3, pntHold);
								}
							}
						}
					}

				}

			} else {
				// Help mode shows the first m_nowHelp blocks at their target spots inside the
				// hole.
				int n = btnHelp.m_nowHelp;
				for (int i = 0; i < n; i++)
					PaintSquare0(
							i,
							ptShow.x
									+ (m_ptHole.x + m_aPtBlockLT[i].x)
									* m_spaceSquare,
							ptShow.y
									+ (m_ptHole.y + m_aPtBlockLT[i].y)
									* m_spaceSquare, m_aCntChild, m_aaaSquare,
							m_aPtBlockLT, m_aIdxSquareBmp);

			}

		}
	}
}
