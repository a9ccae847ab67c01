/*
 * Runs a sliding-gem puzzle on a 6-column, 8-row board: the player walks one selected gem through
 * adjacent swaps until it reaches a fixed target cell, which releases a ball and starts cascading
 * three-in-a-row clears that end in one state when every gem is gone and another otherwise. The
 * inner data class builds each level by stacking same-colour lines into a board that clears
 * completely, then scrambles it with recorded slides of one gem; those slides, reversed, are the
 * solution that help and the rules demo replay. The outer class keeps an undo ring and animates
 * clears and falls through a state value that Timer advances and UpdateFlag applies on every
 * paint. A separate 5-column, 4-row demo board runs its own loop for the rules panel.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain0036 extends CGameMainBase
{
	/**
	 * Holds one board plus the move record that builds and solves it; both cData and cDataR are
	 * instances.
	 */
	public class CGameData036 extends RandHW {
		int	m_wSquare = 0,
			m_hSquare = 0,
			maxFloor = 8;
		/**
		 * Board cells indexed [row][column]; -1 marks an empty cell and 0 to 5 index the gem
		 * bitmaps in aBmpMain. The arrays are sized by the outer MY and MX, so W and H must not
		 * exceed them.
		 */
		int [][] aaData = new int[MY][MX];
		/**
		 * Solved board kept by GetData while it tries scrambles; every scramble attempt restarts
		 * from it.
		 */
		int [][] aaData0= new int[MY][MX];
		/**
		 * Scrambled starting board saved by GetData; help replay and the rules demo copy it back
		 * into aaData to restart from the level's first position.
		 */
		int [][] aaData2 = new int[MY][MX];
		int		m_nSimpleLevel;
		int     W = 0;
		int     H = 0;
		int     m_cntPoint;
		
		int		cntMoveSave;
		/**
		 * One row per scramble slide: column, row, direction (0 up, 1 left, 2 down, 3 right) and
		 * length; the row after the last holds -1, -1, -1, 0. Help and the demo replay these rows
		 * from last to first, each in the opposite direction.
		 */
		int		[][]aaMoveSave = new int[100][4];
		int     m_maxCombo;
		/**
		 * Entries 0 and 1 are the cell where scrambling began, which is the target the player must
		 * reach; entries 2 and 3 are where the scrambled gem ended, which becomes the starting
		 * selection.
		 */
		int		aMoveData[] = new int[4];
		
		/**
		 * Match totals written by CheckCombo and the recursive marking: cntCombo counts linked
		 * groups, cntDisGem counts removed cells, and aaCheck holds each cell's group id or -1.
		 */
		int		cntCombo = 0;
		int		cntDisGem = 0;
		int		aaCheck[][] = new int[MY][MX];
		
		// 获取mapDATA
		public void GetData(int w, int h, int maxCombo, int cntMove) {
			W = w;
			H = h;
			// Caps the move count at the 100 rows of aaMoveSave.
			if(cntMove > 100) cntMove = 100;
			int		cntMove0 = cntMove;
			
			// Line colours by line index; after the shuffle, line i uses aColor[i]. Slots 0 and 6
			// keep the default 0, so every entry is a colour from 0 to 5.
			int [] aColor = new int[12];
			aColor[1] = 1;				aColor[2] = 2;				aColor[3] = 3;				aColor[4] = 4;
			aColor[5] = 5;																		aColor[7] = 1;
			aColor[8] = 2;				aColor[9] = 3;				aColor[10]= 4;				aColor[11] = 5;
			
			int i, j, x, y, n, t, f, xB, yB, cntLine, cntTry;
			int cnt = 0;
			int maxCombo0 = maxCombo;
			while(true) {
				// Example: 12 requested moves, and on the 26th board cnt is 25, giving 12 - 2 =
				// 10; the floor is 12*2/3 = 8. Below 10 requested moves the count never relaxes.
				if(cntMove0 < 10) cntMove = cntMove0;
				else {
					if(cnt > 100) cnt = 100;
					cntMove = cntMove0 - cnt / 10;
					if(cntMove < cntMove0 * 2 / 3) cntMove = cntMove0 * 2 / 3;
				}
				
				// 重置aaData和aaData0
				for (j = 0; j < H; j++) {
					for (i = 0; i < W; i++) {
						aaData[j][i] = -1;
						aaData0[j][i] = -1;
					}
				}
				// -------- 开始生成地图 --------
				// 打乱顺序数组
				for (i = 0; i < 12; i++) {
					j = Rand(12);
					if(i != j) {
						t = aColor[i];
						aColor[i] = aColor[j];
						aColor[j] = t;
					}
				}
				// Example with maxCombo 4: lines start at 4, and from the eleventh board on they
				// are 3, which is also the floor 4*2/3 + 1; m_maxCombo records the value used.
				cntLine = maxCombo0 - cnt/10;
				if(cntLine < (maxCombo0 * 2 / 3) + 1) cntLine = (maxCombo0 * 2 / 3) + 1;
				m_maxCombo = cntLine;
				cnt ++;
				
				// 随机加入横向或纵向的同色连线
				for (i = 0, t = 0; i < cntLine && t < cntLine * 3; t++) {
					if (Rand(2) == 0) {
						x = Rand(W);
						// The length is 3 plus a random offset, capped at H; the start row then
						// leaves room for n cells.
						n = Rand(H-3) + 3;
						if(n > H) n = H;
						if(H - n <= 0) y = 0;
						else y = Rand(H-n);
						if(AddH(aColor[i], x, y, n)) i++;
					}
					else {
						y = Rand(H);
						n = Rand(W-3) + 3;
						if(n > W) n = W;
						if(W - n <= 0) x = 0;
						else x = Rand(W-n);
						if(AddW(aColor[i], x, y, n)) i++;
					}
				}
				
				// Both offsets are 0, so the flip below maps row j to row H-1-j with columns
				// unchanged.
				x = (W - W) / 2;
				y = (H - H) / 2;
				// 上下翻转得到aaData0
				for (j = 0; j < H; j++) {
					for (i = 0; i < W; i++) aaData0[H-j-y-1][x+i] = aaData[j][i];
				}
				// Every cell no line filled gets the same random colour n.
				n = Rand(6);
				for (j = 0; j < H; j++) {
					for (i = 0; i < W; i++) {
						if(aaData0[j][i] < 0) aaData0[j][i] = n;
						aaData[j][i] = aaData0[j][i];
					}
				}
				// CheckCombo clears aaData in place; a board is accepted only if its cascades
				// remove all W*H cells, otherwise a new board is built.
				CheckCombo();
				if(cntDisGem < W*H) continue;
				
				// Combo and cleared-cell counts of the solved board, used to judge scrambles and
				// restored at the end.
				int maxCombo2 = cntCombo;
				int		cntDisGem2 = cntDisGem, flagt = -1;
				cntTry = 0;
				// Up to ten scrambles are tried on the same solved board; success sets cntTry to
				// -1, so the test after the loop tells success from exhaustion.
				while(cntTry < 10) {
					cntTry += 1;
					// 重置aaData
					for (j = 0; j < H; j++) for (i = 0; i < W; i++) aaData[j][i] = aaData0[j][i];
					
					cntMoveSave = 0;
					flagt = -1;
					// A random cell becomes the scramble start, which is also the target the
					// player must bring the gem back to.
					n = Rand(W * H);
					x = n % W;
					y = n / W;
					aMoveData[0] = x;
					aMoveData[1] = y;
					// 打乱数据
					t = 0;
					while(t < 10 && cntMoveSave < cntMove) {
						t += 1;
						f = Rand(4);
						
						// 横竖方向交替移动
						if(f % 2 == flagt % 2) continue;
						
						if (f == 0) {
							// 向上移动
							if(y == 0 || (cntMoveSave == 0 && aaData[y-1][x] == aaData[y][x])) continue;
							// Slide length is 1 plus Rand(y-1); row 1 uses 1 directly.
							if(y-1 == 0) n = 1;
							else n = Rand(y-1) + 1;
							if(cntMoveSave+1 == cntMove && aaData[y-n][x] == aaData[y][x]) continue;
							t = aaData[y][x];
							// Shifts the cells between the gem and its landing cell one step
							// toward the gem's old place. If the next cell is the scramble start,
							// the slide stops in front of it with n = i, so the start cell is
							// never entered; this can record a slide of length 0.
							for (i = 0; i < n; i++) {
								aaData[y-i][x] = aaData[y-i-1][x];
								if(y-i-1 == aMoveData[1] && x == aMoveData[0]) {
									n = i;
									break;
								}
							}
							// The gem lands at offset i: n when the loop finishes, or the stop
							// point when it broke.
							aaData[y-i][x] = t;
						}
						else if (f == 1) {
							// 向左移动
							if(x == 0 || (cntMoveSave == 0 && aaData[y][x-1] == aaData[y][x])) continue;
							if(x-1 == 0) n = 1;
							else n = Rand(x-1) + 1;
							if(cntMoveSave+1 == cntMove && aaData[y][x-n] == aaData[y][x]) continue;
							t = aaData[y][x];
							for (i = 0; i < n; i++) {
								aaData[y][x-i] = aaData[y][x-i-1];
								if(y == aMoveData[1] && x-i-1 == aMoveData[0]) {
									n = i;
									break;
								}
							}
							aaData[y][x-i] = t;
						}
						else if (f == 2) { 
							// 向下移动
							if(y == H-1 || (cntMoveSave == 0 && aaData[y+1][x] == aaData[y][x])) continue;
							// Downward length is 1 plus Rand(H-1-y), with row H-2 using 1
							// directly.
							if(y+1 == H-1) n = 1;
							else n = Rand(H-1-y) + 1;
							if(cntMoveSave+1 == cntMove && aaData[y+n][x] == aaData[y][x]) continue;
							t = aaData[y][x];
							for (i = 0; i < n; i++) {
								aaData[y+i][x] = aaData[y+i+1][x];
								if(y+i+1 == aMoveData[1] && x == aMoveData[0]) {
									n = i;
									break;
								}
							}
							aaData[y+i][x] = t;
						}
						else {
							// 向右移动 3
							if(x == W-1 || (cntMoveSave == 0 && aaData[y][x+1] == aaData[y][x])) continue;
							if(x+1 == W-1) n = 1;
							else n = Rand(W-1-x) + 1;
							if(cntMoveSave+1 == cntMove && aaData[y][x+n] == aaData[y][x]) continue;
							t = aaData[y][x];
							for (i = 0; i < n; i++) {
								aaData[y][x+i] = aaData[y][x+i+1];
								if(y == aMoveData[1] && x+i+1 == aMoveData[0]) {
									n = i;
									break;
								}
							}
							aaData[y][x+i] = t;
						}
						// Records the slide as start column, start row, direction and length, then
						// moves the cursor by the distance actually travelled; aMoveData[2] and
						// [3] follow the cursor.
						flagt = f;
						t = 0;
						aaMoveSave[cntMoveSave][0] = x;
						aaMoveSave[cntMoveSave][1] = y;
						aaMoveSave[cntMoveSave][2] = f;
						aaMoveSave[cntMoveSave][3] = n;
						if(f == 0) y -= i;
						else if(f == 1) x -= i;
						else if(f == 2) y += i;
						else x += i;
						cntMoveSave ++;
						aMoveData[2] = x;
						aMoveData[3] = y;
					}
					// Rejects scrambles that stopped short of cntMove slides or ended fewer than 3
					// steps (Manhattan distance) from the start; for example, start (1,1) and end
					// (2,2) is only 2.
					if(cntMoveSave < cntMove || Math.abs(aMoveData[2]-aMoveData[0]) + Math.abs(aMoveData[3]-aMoveData[1]) < 3) continue;
					// The scrambled board is saved before CheckCombo clears aaData.
					CGV.CopyIntArray2(aaData2, aaData, H, W);
					CheckCombo();
					// A scramble must leave at least two fewer combos than the solved board and
					// clear no more cells; for example, with 5 solved combos it may produce at
					// most 3.
					if(cntCombo >= maxCombo2 - 1 || cntDisGem > cntDisGem2) continue;
					
					// Walks the solution, the recorded slides from last to first, one cell at a
					// time, and rejects the scramble if any step enters the start cell early. Row
					// 0 is skipped because its reversal is the final slide and is meant to end
					// there. Setting i to -100 ends the outer loop.
					boolean flag = true;
					for(i = cntMoveSave - 1; i >= 1; i --) {
						x = aaMoveSave[i][0];
						y = aaMoveSave[i][1];
						n = aaMoveSave[i][2];
						t = aaMoveSave[i][3];
						// A slide recorded as up by t is replayed from t rows higher, stepping
						// down; the other directions mirror this.
						if(n == 0) { y -= t;	xB = 0;		yB = 1;}
						else if(n == 1) { x -= t;		xB = 1;		yB = 0;}
						else if(n == 2) { y += t;		xB = 0;		yB = -1;}
						else { x += t;		xB = -1;	yB = 0;}
						for(j = 0; j < t; j ++) {
							int x2 = x + xB;
							int y2 = y + yB;
							if(x2 == aMoveData[0] && y2 == aMoveData[1]) {
								flag = false;
								i = -100;
								break;
							}
							x = x2;
							y = y2;
						}
					}
					if(flag) {
						cntTry = -1;
						break;
					}
				}
				// Success: marks the end of the record, restores the solved board's totals and
				// leaves the scrambled board in aaData.
				if(cntTry < 10) {
					// 步骤结束标记
					aaMoveSave[cntMoveSave][0] = -1;
					aaMoveSave[cntMoveSave][1] = -1;
					aaMoveSave[cntMoveSave][2] = -1;
					aaMoveSave[cntMoveSave][3] = 0;
					
					cntCombo = maxCombo2;
					cntDisGem = cntDisGem2;
					CGV.CopyIntArray2(aaData, aaData2, H, W);
					return;
				}
			}
		}
		
		// 检查combo 和 消掉了的格子数
		public int CheckCombo() {
			cntCombo = 0;
			cntDisGem = 0;
			int i, j, k;
			while(_FlagGemLink()) {
				for (j = 0; j < H; j++) {
					for (i = 0; i < W; i++) {
						if(aaCheck[j][i] >= 0) {
							cntDisGem ++;
							aaData[j][i] = -1;
						}
					}
				}
				// Gravity: scanning a column from the bottom, each empty cell takes the nearest
				// gem above it, so gems keep their order. Example: column A, -1, B, -1 from top to
				// bottom becomes -1, -1, A, B.
				for (i = 0; i < W; i++) {
					for (j = H-1; j >= 0; j--) {
						if(aaData[j][i] == -1) {
							for (k = j-1; k >= 0; k--) {
								if(aaData[k][i] >= 0) {
									aaData[j][i] = aaData[k][i];
									aaData[k][i] = -1;
									break;
								}
							}
						}
					}
				}
			}
			return cntCombo;
		}
		/**
		 * Flood-marks one group: the cell takes id n, or a new id from cntCombo when n is
		 * negative. From the cell it walks each direction while colours match and, wherever the
		 * next two cells also match, marks them recursively. Touching runs of three therefore
		 * merge into one group, such as a row of three and a column of three sharing a corner.
		 * Already-marked cells return at once, which ends the recursion.
		 */
		public void _CheckGemLink(int x, int y, int n) {
			if(aaCheck[y][x] >= 0) return;
			int		i, j;
			if(n < 0) {
				n = cntCombo;
				cntCombo ++;
			}
			aaCheck[y][x] = n;
			
			// j > 1 keeps j-2 on the board; the other three loops use H-2, 1 and W-2 the same way.
			for (j = y; j > 1; j--) {
				if(aaData[j][x] != aaData[y][x]) break;
				if(aaData[j-1][x] == aaData[y][x] && aaData[j-2][x] == aaData[y][x]) {
					_CheckGemLink(x, j-2, n);
					_CheckGemLink(x, j-1, n);
				}
			}
			for (j = y; j < H-2; j ++) {
				if(aaData[j][x] != aaData[y][x]) break;
				if(aaData[j+1][x] == aaData[y][x] && aaData[j+2][x] == aaData[y][x]) {
					_CheckGemLink(x, j+2, n);
					_CheckGemLink(x, j+1, n);
				}
			}
			for (i = x; i > 1; i--) {
				if(aaData[y][i] != aaData[y][x]) break;
				if(aaData[y][i-1] == aaData[y][x] && aaData[y][i-2] == aaData[y][x]) {
					_CheckGemLink(i-2, y, n);
					_CheckGemLink(i-1, y, n);
				}
			}
			for (i = x; i < W-2; i++) {
				if(aaData[y][i] != aaData[y][x]) break;
				if(aaData[y][i+1] == aaData[y][x] && aaData[y][i+2] == aaData[y][x]) {
					_CheckGemLink(i+2, y, n);
					_CheckGemLink(i+1, y, n);
				}
			}
		}
		/**
		 * Clears all marks and checks each gem for a run of three starting there, rightward first,
		 * then downward. A run touching a marked cell joins that cell's group; otherwise the
		 * marking opens a new one. Returns whether any run was found, which drives CheckCombo's
		 * loop.
		 */
		public boolean _FlagGemLink() {
			boolean flag = false;
			int i, j;
			int n;
			for (j = 0; j < H; j++) {
				for (i = 0; i < W; i++) {
					aaCheck[j][i] = -1;
				}
			}
			for (j = 0; j < H; j++) {
				for (i = 0; i < W; i++) {
					if(aaData[j][i] >= 0) {
						if(i+2 < W && aaData[j][i] == aaData[j][i+1] && aaData[j][i] == aaData[j][i+2]) {
							n = -1;
							if(aaCheck[j][i] >= 0) n = aaCheck[j][i];
							else if(aaCheck[j][i+1] >= 0) n = aaCheck[j][i+1];
							else if(aaCheck[j][i+2] >= 0) n = aaCheck[j][i+2];
							_CheckGemLink(i, j, n);
							flag = true;
						}
						else if(j+2 < H && aaData[j][i] >= 0 && aaData[j][i] == aaData[j+1][i] && aaData[j][i] == aaData[j+2][i]) {
							n = -1;
							if(aaCheck[j][i] >= 0) n = aaCheck[j][i];
							else if(aaCheck[j+1][i] >= 0) n = aaCheck[j+1][i];
							else if(aaCheck[j+2][i] >= 0) n = aaCheck[j+2][i];
							_CheckGemLink(i, j, n);
							flag = true;
						}
					}
				}
			}
			return flag;
		}
		
		/**
		 * Places a horizontal run of colour t on row y, shifted left to fit. Scanning left to
		 * right, the first occupied cell ends the run at that column, and the call fails without
		 * writing when fewer than three cells remain. Each kept cell then gets t; the branch for
		 * occupied cells would put t in the first empty cell at a smaller row index instead.
		 */
		public boolean	AddW(int t, int x, int y, int n) {
			int i, j;
			if(x + n > W) x = W - n;
			int xadd = x, yadd = y;
			for (i = xadd; i < xadd + n; i++) {
				if(aaData[yadd][i] >= 0) {
					for(j = 0; j < yadd; j++) if(aaData[j][i] < 0) break;
					if(j <= yadd) {
						if(i - xadd < 3) return false;
						n = i - xadd;
						break;
					}
				}
			}
			for (i = xadd; i < xadd + n; i++) {
				if(aaData[yadd][i] >= 0) {
					for(j = 0; j < yadd; j++) {
						if(aaData[j][i] < 0) {
							aaData[j][i] = t;
							break;
						}
					}
				}
				else aaData[yadd][i] = t;
			}
			return true;
		}
		/**
		 * Places a vertical run of colour t in column x, shifted up to fit. It counts empty cells
		 * in rows 0 to y+n-1 and fails without writing when fewer than three are empty; otherwise
		 * n is trimmed to that count and t fills empty cells from row y+n-1 toward row 0 until n
		 * are written. Example: y 2 and n 4 with rows 0 to 5 empty fills rows 5, 4, 3 and 2.
		 */
		public boolean	AddH(int t, int x, int y, int n) {
			int i, j;
			if (y + n > H) y = H - n;
			int xadd = x, yadd = y;
			for (i = 0, j = 0; i < yadd + n; i++) if (aaData[i][xadd] < 0) j++;
			if (j >= 3) {
				if (n > j) n = j;
				j = 0;
				for (i = yadd + n - 1; i >= 0; i--) {
					if (aaData[i][xadd] < 0) {
						aaData[i][xadd] = t;
						j++;
						if (j >= n) break;
					}
				}
				if (j >= n) return true;
			}
			return false;
		}
		
		/**
		 * Moves the gem at A to B along one row or column, shifting each cell between them one
		 * step toward A; for neighbours this is a swap. Equal or diagonal points do nothing, and
		 * all coordinates are clamped to the board first. Example: P, Q, R with A at P and B at R
		 * becomes Q, R, P.
		 */
		public void move(int xA, int yA, int xB, int yB) {
			if(xB == xA && yB == yA) return;
			if(xB != xA && yB != yA) return;
			xA = CGV.CheckRange(xA, 0, W-1);
			yA = CGV.CheckRange(yA,	0, H-1);
			xB = CGV.CheckRange(xB, 0, W-1);
			yB = CGV.CheckRange(yB, 0, H-1);
			int i, j, t, xadd, yadd;
			t = aaData[yA][xA];
			if(xB != xA) xadd = (xB - xA) / Math.abs(xB - xA);
			else xadd = 0;
			if(yB != yA) yadd = (yB - yA) / Math.abs(yB - yA);
			else yadd = 0;
			for (i = xA, j = yA; i != xB || j != yB; j += yadd, i+= xadd) {
				aaData[j][i] = aaData[j+yadd][i+xadd];
			}
			aaData[yB][xB] = t;
		}
	}
	
	/**
	 * Game board columns and rows. The inner class sizes its arrays from these, so they must be
	 * set before cData is created, which this field order ensures.
	 */
	int				MX = 6,
					MY = 8;
	CGameData036	cData = new CGameData036();
	CUiPic[][]		aaPicBack = new CUiPic[MY][MX];
	/**
	 * Entries 0 to 3 mark the up, left, down and right neighbours of the selection; entry 4 marks
	 * the target cell.
	 */
	CUiEffect[]		aEffOther = new CUiEffect[5];
	
	/**
	 * One animated gem per cell, 80 pixels apart, with the board origin at y 75.
	 */
	CUiEffect [][]	aaEffBox = new CUiEffect[MY][MX];
	/**
	 * Entry 0 draws the help ghost gem; UpdateGem hides all entries.
	 */
	CUiEffect[]		aEffHelp = new CUiEffect[20];
	int				flagMain = 0;						// 100=主显示，110=刚移动到头，120=释放光球，
													// 200=消除，300=下落，
													// 10000=全部消除，20000=未能全部消除
	Bitmap []		aBmpMain = new Bitmap[9];			// 0-5=方块图片，8=白色底块
	
	int				MSAVE = 100;
	/**
	 * Undo ring of MSAVE boards and selections; entry k lives in slot k % MSAVE, and only ids from
	 * minSave to nowSave are valid.
	 */
	int[][][]		aaaSave = new int[MSAVE][MY][MX];
	int[][]			aaSelectSave = new int[MSAVE][3];
	/**
	 * nowCombo and nowDisGem are the displayed totals, counted up from preCombo and preDisGem
	 * toward endCombo while a clear animates; endCombo is also the next group id.
	 */
	int				nowSave, minSave, nowCombo, preCombo, endCombo, nowDisGem, preDisGem;
	/**
	 * Cells removed per group, indexed by group id.
	 */
	int				aDisGem[] = new int[1000];
	
	CTimeHW			ctimeRun = new CTimeHW();
	/**
	 * Column and row of the selected gem, then the direction of the last move (0 up, 1 left, 2
	 * down, 3 right), -1 before any move and -2 after help moves.
	 */
	int[]			aSelect = new int[3];
	/**
	 * m_timeGemDis is the milliseconds each group's vanish takes; groups play one after another.
	 */
	int				m_timePlayPre = -1,
					m_timeGemDis = 500;
	
	Point			ptShow = new Point();
	/**
	 * flagShowHelp is -1 when idle, 0 while neighbour markers blink because no help step is
	 * available, and k of 1 or more for the number of the next solution slide to show.
	 */
	int				timeHelpSpace = 300,
					flagShowHelp;
	/**
	 * Group id per cell for the live board, or -1 when unmatched.
	 */
	int[][]			aaCheck = new int[MY][MX];
	CTimeHW			ctimeHelp = new CTimeHW();
	
	
	
	/**
	 * Loads gem, ball and marker bitmaps, builds a checkerboard of translucent white tiles, then
	 * the effects for each cell, and the same set for the rules panel. Cells are 80 pixels apart,
	 * matching the 4-pixel tile scaled by 20.
	 */
	public CGameMain0036() {
		super(R.drawable.back001, btnHelp, btnPre, 1);
		
		int i, j;
		aBmpMain[0] = ZenleBex.UiBase.ImageHW.GetBmp(R.drawable.g015_000);
		aBmpMain[1] = ZenleBex.UiBase.ImageHW.GetBmp(R.drawable.g015_001);
		aBmpMain[2] = ZenleBex.UiBase.ImageHW.GetBmp(R.drawable.g015_002);
		aBmpMain[3] = ZenleBex.UiBase.ImageHW.GetBmp(R.drawable.g015_004);
		aBmpMain[4] = ZenleBex.UiBase.ImageHW.GetBmp(R.drawable.g015_005);
		aBmpMain[5] = ZenleBex.UiBase.ImageHW.GetBmp(R.drawable.g015_006);
		aBmpMain[6] = ZenleBex.UiBase.ImageHW.GetBmp(R.drawable.g072_016);
		aBmpMain[7] = ZenleBex.UiBase.ImageHW.GetBmp(R.drawable.g072_007);
		aBmpMain[8] = ImageHW.CreateBmp(4, 4);
		ImageHW.FillBmp(aBmpMain[8], 0xFFFFFFFF);
		
		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				// MX is even, so this equals (i + j) % 2, a checkerboard.
				if ((j%2+i+MX*j)%2 == 0) {
					aaPicBack[j][i] = new CUiPic(-1);
					aaPicBack[j][i].m_bmpArea = aBmpMain[8];
					aaPicBack[j][i].m_alpha = 32;
					aaPicBack[j][i].fScaledX = 20;
					aaPicBack[j][i].fScaledY = 20;
					Add(aaPicBack[j][i], i*80, j*80+70);
				}
			}
		}
		for (i = 0; i < aEffOther.length; i++) {
			aEffOther[i] = new CUiEffect();
			Add(aEffOther[i], 0, 0);
		}

		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				aaEffBox[j][i] = new CUiEffect();
				Add(aaEffBox[j][i], i*80+5, j*80+75);
			}
		}
		for (i = 0; i < aEffHelp.length; i++) {
			aEffHelp[i] = new CUiEffect();
			Add(aEffHelp[i]);
		}
		
		// 说明
		for (j = 0; j < MYR; j++) {
			for (i = 0; i < MXR; i++) {
				if ((j*MXR+i)%2 == 0) {
					aaPicBackR[j][i] = new CUiPic(-1);
					aaPicBackR[j][i].m_bmpArea = aBmpMain[8];
					aaPicBackR[j][i].m_alpha = 32;
					aaPicBackR[j][i].fScaledX = 20;
					aaPicBackR[j][i].fScaledY = 20;
					uiRule.Add(aaPicBackR[j][i], i*80, j*80);
				}
			}
		}
		for (i = 0; i < aEffOtherR.length; i++) {
			aEffOtherR[i] = new CUiEffect();
			uiRule.Add(aEffOtherR[i]);
		}
		for (j = 0; j < MYR; j++) {
			for (i = 0; i < MXR; i++) {
				aaEffBoxR[j][i] = new CUiEffect();
				uiRule.Add(aaEffBoxR[j][i], i*80+5, j*80+5);
			}
		}
		for (i = 0; i < aEffHelpR.length; i++) {
			aEffHelpR[i] = new CUiEffect();
			uiRule.Add(aEffHelpR[i]);
		}
	}
	
	/**
	 * Records the board and selection in the undo ring. Nothing is stored when the board and
	 * selected cell equal the current entry. A move in the same direction as the entry's
	 * overwrites it, so a straight run of moves undoes as one step, while a new direction opens
	 * the next slot. Example: up, up, left adds two entries after the initial one.
	 */
	public void SaveData() {
		int		i, j;
		if(nowSave >= 0) {
			for (j = 0; j < cData.H; j++) {
				for (i = 0; i < cData.W; i++) {
					// Stops at the first differing cell; i < W after the inner loop means row j
					// differs.
					if(cData.aaData[j][i] != aaaSave[nowSave % MSAVE][j][i]) break;
				}
				if(i < cData.W) break;
			}
			if(j >= cData.H && aSelect[0] == aaSelectSave[nowSave % MSAVE][0] && aSelect[1] == aaSelectSave[nowSave % MSAVE][1]) return;
			if(aSelect[2] != aaSelectSave[nowSave % MSAVE][2]) nowSave += 1;
		}
		else nowSave += 1;
		// Slots are reused modulo MSAVE, so minSave trails by less than MSAVE. For example, nowSave
		// 130 makes minSave at least 31.
		if(minSave < nowSave - MSAVE + 1) minSave = nowSave - MSAVE + 1;
		
		i = nowSave % MSAVE;
		CGV.CopyIntArray2(aaaSave[i], cData.aaData, MY, MX);
		// btnPre gets flag 2 at the oldest kept entry, where undo has nothing earlier, and 0
		// otherwise.
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
		CGV.CopyIntArray1(aaSelectSave[i], aSelect, 3);
	}
	/**
	 * Makes entry id, clamped to minSave, the current one; later entries stay in the ring until
	 * the next save overwrites them. The game returns to state 100 immediately with the clear
	 * counters reset.
	 */
	public void LoadData(int id) {
		if(id < minSave) id = minSave;
		nowSave = id;
		CGV.CopyIntArray2(cData.aaData, aaaSave[id%MSAVE], MY, MX);
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
		CGV.CopyIntArray1(aSelect, aaSelectSave[id%MSAVE], 3);
		
		m_flagMain = m_flagNext = 100;
		ResetTextData();
		UpdateGem();
	}
	public void ResetTextData() {
		nowCombo = preCombo = endCombo = nowDisGem = preDisGem = 0;
		Arrays.fill(aDisGem, 0);
	}
	@Override
	void CreateGameData() {
		super.CreateGameData();
		int		lv = CGV.levelSelect;
		// Seed from mode and level; for example, mode 2 level 37 gives 20000037.
		cData.SetRandSeed(CGV.modeSelect * 10000000 + lv);
		
		int		moveCnt = CGV.modeSelect * 4 + 4 + lv / 90;
		ResetTextData();
		// 生成基本地图
		if(CGV.modeSelect == 0) {
			if(lv < 5) moveCnt = 4;
			else moveCnt = lv / 50 + 5;
		}
		else if(CGV.modeSelect == 1) moveCnt = lv / 100 + 8;
		else if(CGV.modeSelect == 2) moveCnt = lv / 200 + 11;
		else if(CGV.modeSelect == 3) moveCnt = lv / 300 + 14;
		else moveCnt = cData.Rand(6) + 17;
		cData.GetData(MX, MY, CGV.modeSelect * 2 + 4, moveCnt);
		
		// The player starts where the scramble ended, with no direction yet.
		aSelect[0] = cData.aMoveData[2];
		aSelect[1] = cData.aMoveData[3];
		aSelect[2] = -1;
		UpdateGem();
		
		// Help steps allowed: half the recorded slides, or a third in mode 4 and above; for
		// example, 12 slides give 6 or 4.
		if(CGV.modeSelect < 4) btnHelp.SetMaxHelp(cData.cntMoveSave / 2, 0);
		else btnHelp.SetMaxHelp(cData.cntMoveSave / 3, 0);
		flagShowHelp = -1;
		
		// nowSave -1 makes SaveData store the first entry at id 0 unconditionally.
		nowSave = -1;
		minSave = 0;
		SaveData();
	}
	/**
	 * Applies a requested state change once, picks its duration m_timeFlag and restarts
	 * m_ctimeFlag with it; Timer advances states when that timer expires. State 120 animates the
	 * target ball and pulls the neighbour markers into the selected cell. States 10000 and 20000
	 * pass the result on through CGameMain.m_flagNext.
	 */
	public void UpdateFlag() {
		if(m_flagMain == m_flagNext) return;
		int flagPre = m_flagMain;
		m_flagMain = m_flagNext;
		int i;
		switch(m_flagMain) {
		case 1:		m_timeFlag = 100;		break;
		case 100:	m_timeFlag = 100;		break;
		case 110:	m_timeFlag = 500;		break;		
		case 120:
			m_timeFlag = 1500;
			aEffOther[4].SetMove2(3, 500, 500, aBmpMain[6], aaEffBox[cData.aMoveData[1]][cData.aMoveData[0]].m_ptPos.x - 4, aaEffBox[cData.aMoveData[1]][cData.aMoveData[0]].m_ptPos.y - 4,
					aaEffBox[1][0].m_ptPos.x - 4, aaEffBox[1][0].m_ptPos.y - 4, 255, 0, 0, 0, 1, 1, MX, MX);
			int x = aSelect[0];
			int y = aSelect[1];
			int x2, y2;
			for(i = 0; i < 4; i++) {
				switch(i) {
				case 0:		x2 = x;		y2 = y-1;			break;
				case 1:		x2 = x-1;	y2 = y;				break;
				case 2:		x2 = x;		y2 = y+1;			break;
				default:	x2 = x+1;	y2 = y;				break;	
				}
				if(x2 < 0 || y2 < 0 || x2 >= MX || y2 >= MY) aEffOther[i].m_isShow = false;
				else aEffOther[i].SetMove1(0, 0, 500, aBmpMain[7], aaEffBox[y2][x2].m_ptPos.x-4, aaEffBox[y2][x2].m_ptPos.y-4,
						aaEffBox[y][x].m_ptPos.x-4, aaEffBox[y][x].m_ptPos.y-4);
			}
			
			break;		// 释放光球
		case 200:				// 消除
			// After a fall, state 300 has already checked the board and the totals carry on.
			if(flagPre == 300) break;
			ResetTextData();
			// FlagGemLink marks the first matches and sets m_timeFlag to their animation length.
			FlagGemLink();
			break;
		case 10000:		CGameMain.m_flagNext = 9999;	m_timeFlag = 100;		break;
		case 20000:		CGameMain.m_flagNext = 19999;	m_timeFlag = 100;		break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	/**
	 * While clearing, counts the displayed totals up across the animation. When the state timer
	 * expires it advances 1 to 100 and 110 to 120 to 200, then loops 200 to 300 to 200 until a
	 * check finds no match. It ends in 10000 if the board is empty and in 20000 otherwise.
	 */
	public void Timer() {
		if(m_flagMain != m_flagNext) return;
		int i, j, t, n, k;
		int timeNow = m_ctimeFlag.Get();
		// Example: two new groups give m_timeFlag 1100; at 400 ms t is 500, so nowCombo moves from
		// 0 to 1 and adds aDisGem[0] cells; from 900 ms on t stays 1000 and the full count shows.
		if(m_flagMain == 200 && m_timeFlag > 100) {
			if(timeNow > m_timeFlag-200) t = m_timeFlag - 100;
			else t = timeNow + 100;
			nowCombo = preCombo + (endCombo - preCombo) * t / (m_timeFlag - 100);
			nowDisGem = preDisGem;
			for (k = preCombo; k < nowCombo; k++) {
				nowDisGem += aDisGem[k];
			}
		}
		// Only the frame where the timer reads its set time advances the state.
		if(timeNow != m_ctimeFlag.GetSetTime()) return;
		switch(m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		case 110:
			m_flagNext = 120;
			break;		// 刚移动到头
		case 120:
			m_flagNext = 200;
			break;		// 释放光球
		case 200:
			// m_timeFlag 100 means the last check found no group, so the cascade is over.
			if(m_timeFlag == 100) {
				int		cntGem = 0;
				for (j = 0; j < cData.H; j++) {
					for (i = 0; i < cData.W; i++) {
						if(cData.aaData[j][i] >= 0) cntGem ++;
					}
				}
				if(cntGem == 0) m_flagNext = 10000;
				else m_flagNext = 20000;
				break;
			}
			// Commits the counted totals before removing the marked cells.
			preCombo = nowCombo;
			preDisGem = nowDisGem;
			for (j = 0; j < MY; j++) {
				for (i = 0; i < MX; i++) {
					if(aaCheck[j][i] >= 0) cData.aaData[j][i] = -1;
				}
			}
			// m_timeFlag becomes the longest fall, at 150 ms per row dropped; for example, 3 rows
			// take 450 ms and start drawn 240 pixels higher. It stays 100 when nothing falls.
			m_timeFlag = 100;
			// 依次计算重力
			for (i = 0; i < MX; i++) {
				for (j = MY-1; j >= 0; j--) {
					if(cData.aaData[j][i] == -1) {
						for (k = j-1; k >= 0; k--) {
							if(cData.aaData[k][i] >= 0) {
								cData.aaData[j][i] = cData.aaData[k][i];
								cData.aaData[k][i] = -1;
								n = (j-k)*150;
								if(m_timeFlag < n) m_timeFlag = n;
								aaEffBox[j][i].SetMove1(1, 0, n, aBmpMain[cData.aaData[j][i]], 0, (k-j) * 80, 0, 0);
								break;
							}
						}
					}
				}
			}
			// Cells left empty after the fall are hidden.
			for (i = 0; i < MX; i++) {
				for (j = MY-1; j >= 0; j--) {
					if(cData.aaData[j][i] < 0) aaEffBox[j][i].m_isShow = false;
				}
			}
			m_flagNext = 300;
			break;
		case 300:
			// After the fall, re-check; FlagGemLink sets the next duration, and state 200 keeps
			// the running totals.
			FlagGemLink();
			m_flagNext = 200;
			break;
		}
	}
	/**
	 * Redraws the board statically from cData: hides help ghosts, shows each gem or hides empty
	 * cells, puts the ball marker on the target and the neighbour markers around the selection,
	 * hiding those off the board.
	 */
	public void UpdateGem() {
		int i, j;
		for(i = 0; i < aEffHelp.length; i++) aEffHelp[i].m_isShow = false;
		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				if(cData.aaData[j][i] >= 0) aaEffBox[j][i].SetMove1(1, 0, 100, aBmpMain[cData.aaData[j][i]], 0, 0, 0, 0);
				else aaEffBox[j][i].m_isShow = false;
			}
		}
		aEffOther[4].SetMove1(1, 0, 100, aBmpMain[6], aaEffBox[cData.aMoveData[1]][cData.aMoveData[0]].m_ptPos.x-4,
				aaEffBox[cData.aMoveData[1]][cData.aMoveData[0]].m_ptPos.y-4,
				aaEffBox[cData.aMoveData[1]][cData.aMoveData[0]].m_ptPos.x-4, aaEffBox[cData.aMoveData[1]][cData.aMoveData[0]].m_ptPos.y-4);
		int x = aSelect[0];
		int y = aSelect[1];
		int x2, y2;
		for(i = 0; i < 4; i++) {
			switch(i) {
			case 0:		x2 = x;		y2 = y-1;			break;
			case 1:		x2 = x-1;	y2 = y;				break;
			case 2:		x2 = x;		y2 = y+1;			break;
			default:	x2 = x+1;	y2 = y;				break;	
			}
			if(x2 < 0 || y2 < 0 || x2 >= MX || y2 >= MY) aEffOther[i].m_isShow = false;
			else aEffOther[i].SetMove1(1, 0, 100, aBmpMain[7], aaEffBox[y2][x2].m_ptPos.x-4, aaEffBox[y2][x2].m_ptPos.y-4,
					aaEffBox[y2][x2].m_ptPos.x-4, aaEffBox[y2][x2].m_ptPos.y-4);
		}
	}
	/**
	 * Each frame settles help, shows any due help step, then calls Timer before UpdateFlag so a
	 * state Timer requests is applied in the same frame, then draws.
	 */
	@Override
	public void OnPaint(Point ptPos) {
		int i, j;

		// When the help display closes while help is active in step mode, the board restarts from
		// aaData2, the first m_nowHelp solution slides are applied at once, and the result is
		// saved as one undo entry marked -2.
		if(flagShowHelp >= 0 && !btnHelp.isShowHelp) {
			if(flagShowHelp > 0) {
				int x, y, x2, y2, phase_x, phase_y;
				CGV.CopyIntArray2(cData.aaData, cData.aaData2, cData.H, cData.W);
				// Solution slides are the records taken from last to first.
				for (i = cData.cntMoveSave - 1; i >= cData.cntMoveSave - btnHelp.m_nowHelp; i--) {
					x = cData.aaMoveSave[i][0];
					y = cData.aaMoveSave[i][1];
					phase_x = cData.aaMoveSave[i][2];
					phase_y = cData.aaMoveSave[i][3];
					if (phase_x == 0) {
						y = y - phase_y;
						x2 = 0;
						y2 = 1;
					}
					else if (phase_x == 1) {
						x = x - phase_y;
						x2 = 1;
						y2 = 0;
					}
					else if (phase_x == 2) {
						y = y + phase_y;
						x2 = 0;
						y2 = -1;
					}
					else {
						x = x + phase_y;
						x2 = -1;
						y2 = 0;
					}
					for (j = 0; j < phase_y; j++) {
						int xNew = x + x2;
						int yNew = y + y2;
						cData.move(x, y, xNew, yNew);
						x = xNew;
						y = yNew;
						aSelect[0] = x;
						aSelect[1] = y;
					}
				}
				aSelect[2] = -2;
				SaveData();
			}
			flagShowHelp = -1;
			UpdateGem();
		}
		// Shows the next help step whenever the help timer reaches its set time.
		if(flagShowHelp >= 0 && ctimeHelp.Get() == ctimeHelp.GetSetTime()) SetHelp();
		Timer();
		UpdateFlag();
		super.OnPaint(ptPos);
	}

	/**
	 * Same flood marking as _CheckGemLink but on cData's board with MX and MY. New ids come from
	 * endCombo, so they keep growing across cascade rounds until ResetTextData.
	 */
	public void CheckGemLink(int x, int y, int n) {
		if(aaCheck[y][x] >= 0) return;
		int i, j;
		if(n < 0) {
			n = endCombo;
			endCombo ++;
		}
		aaCheck[y][x] = n;
		for (j = y; j > 1; j--) {
			if(cData.aaData[j][x] != cData.aaData[y][x]) break;
			if(cData.aaData[j-1][x] == cData.aaData[y][x] && cData.aaData[j-2][x] == cData.aaData[y][x]) {
				CheckGemLink(x, j-2, n);
				CheckGemLink(x, j-1, n);
			}
		}
		for (j = y; j < MY-2; j ++) {
			if(cData.aaData[j][x] != cData.aaData[y][x]) break;
			if(cData.aaData[j+1][x] == cData.aaData[y][x] && cData.aaData[j+2][x] == cData.aaData[y][x]) {
				CheckGemLink(x, j+2, n);
				CheckGemLink(x, j+1, n);
			}
		}
		for (i = x; i > 1; i--) {
			if(cData.aaData[y][i] != cData.aaData[y][x]) break;
			if(cData.aaData[y][i-1] == cData.aaData[y][x] && cData.aaData[y][i-2] == cData.aaData[y][x]) {
				CheckGemLink(i-2, y, n);
				CheckGemLink(i-1, y, n);
			}
		}
		for (i = x; i < MX-2; i++) {
			if(cData.aaData[y][i] != cData.aaData[y][x]) break;
			if(cData.aaData[y][i+1] == cData.aaData[y][x] && cData.aaData[y][i+2] == cData.aaData[y][x]) {
				CheckGemLink(i+2, y, n);
				CheckGemLink(i+1, y, n);
			}
		}
	}
	/**
	 * Marks matches on the live board without removing them. Unmatched gems are drawn still, and
	 * each new group from preCombo to endCombo-1 counts its cells into aDisGem and starts its
	 * vanish after (n - preCombo) * m_timeGemDis ms, so groups disappear in turn. m_timeFlag
	 * covers them all, e.g. 3 groups take 3*500+100 = 1600 ms, or 100 when none is found, which
	 * Timer reads as the end.
	 */
	public void FlagGemLink() {
		int i, j;
		int n;
		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				aaCheck[j][i] = -1;
			}
		}
		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				if(cData.aaData[j][i] >= 0) {
					if(i+2 < MX && cData.aaData[j][i] == cData.aaData[j][i+1] && cData.aaData[j][i] == cData.aaData[j][i+2]) {
						n = -1;
						if(aaCheck[j][i] >= 0) n = aaCheck[j][i];
						else if(aaCheck[j][i+1] >= 0) n = aaCheck[j][i+1];
						else if(aaCheck[j][i+2] >= 0) n = aaCheck[j][i+2];
						CheckGemLink(i, j, n);
					}
					else if(j+2 < MY && cData.aaData[j][i] >= 0 && cData.aaData[j][i] == cData.aaData[j+1][i] && cData.aaData[j][i] == cData.aaData[j+2][i]) {
						n = -1;
						if(aaCheck[j][i] >= 0) n = aaCheck[j][i];
						else if(aaCheck[j+1][i] >= 0) n = aaCheck[j+1][i];
						else if(aaCheck[j+2][i] >= 0) n = aaCheck[j+2][i];
						CheckGemLink(i, j, n);
					}
				}
			}
		}
		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				if(aaCheck[j][i] < 0 && cData.aaData[j][i] >= 0) aaEffBox[j][i].SetMove1(1, 0, 100, aBmpMain[cData.aaData[j][i]], 0, 0, 0, 0);
			}
		}
		if(endCombo - preCombo > 0) {
			for (n = preCombo; n < endCombo; n++) {
				aDisGem[n] = 0;
				for (j = 0; j < MY; j++) {
					for (i = 0; i < MX; i++) {
						if(aaCheck[j][i] == n) {
							aDisGem[n] ++;
							aaEffBox[j][i].SetMove2(3, (n-preCombo)*m_timeGemDis, m_timeGemDis, aBmpMain[cData.aaData[j][i]], 0, 0, 40, 40,
									255, 0, 0, 360, 1, 1, 0, 0);
						}
					}
				}
			}
			m_timeFlag = (endCombo - preCombo) * m_timeGemDis + 100;
		}
		else m_timeFlag = 100;
	}
	
	
	// -----------------------------	说明 -----------------------------
	int				MYR = 4,
					MXR = 5;
	/**
	 * Rules-panel board of MXR columns and MYR rows; its arrays are sized by MY and MX, so the
	 * demo uses only part of them.
	 */
	CGameData036	cDataR = new CGameData036();
	CUiPic[][]		aaPicBackR = new CUiPic[MY][MX];
	CUiEffect[]		aEffOtherR = new CUiEffect[5];
	
	CUiEffect [][]	aaEffBoxR = new CUiEffect[MY][MX];
	/**
	 * Entry 0 draws the demo's ghost gem.
	 */
	CUiEffect[]		aEffHelpR = new CUiEffect[100];
	int[][]			aaCheckR = new int[MY][MX];
	/**
	 * cntPaintRule is the number of demo slides; endComboR numbers demo groups from 0 on each
	 * check.
	 */
	int				cntPaintRule, endComboR;
	
	/**
	 * With flagShowHelp 0, randomly shows or blinks the visible neighbour markers, repeating the
	 * draw until at least one is shown, and re-arms a 100 ms timer. Otherwise it plays solution
	 * slide number flagShowHelp, animating a ghost gem and each swap, then advances flagShowHelp.
	 */
	void SetHelp() {
		// 没有提示步数时，随机闪烁相邻格标记
		int n, x;
		if(flagShowHelp == 0) {
			ctimeHelp.Set(0, 100);
			n = 0;
			while(n == 0) {
				for(x = 0; x < 4; x++) {
					if(aEffOther[x].m_isShow) {
						if(CGV.RandMath(2) == 0) {
							n += 1;
							aEffOther[x].SetMove1(1, 0, 100, aBmpMain[7], aEffOther[x]._an[0], aEffOther[x]._an[1],
									aEffOther[x]._an[2], aEffOther[x]._an[3]);
						}
						else {
							aEffOther[x].SetMove1(2, 100, 100, aBmpMain[7], aEffOther[x]._an[0], aEffOther[x]._an[1],
									aEffOther[x]._an[2], aEffOther[x]._an[3]);
						}
					}
				}
			}
			return;
		}
		// Stops once every allowed step has been shown; OnPaint keeps calling until help closes.
		if(flagShowHelp - 1 >= btnHelp.m_nowHelp) return;
		int i, j, y, x2, y2, phase_x, phase_y;
		n = 0;
		// Step 1 replays the last record. Example: record (2, 5, 0, 3) means the gem slid up from
		// row 5 to row 2, so the replay starts at (2, 2), steps down three cells over 600 ms, and
		// the timer then waits 800 ms.
		i = cData.cntMoveSave - flagShowHelp;
		x = cData.aaMoveSave[i][0];
		y = cData.aaMoveSave[i][1];
		phase_x = cData.aaMoveSave[i][2];
		phase_y = cData.aaMoveSave[i][3];
		if(phase_x == 0) {
			y -= phase_y;
			x2 = 0;
			y2 = 1;
		}
		else if(phase_x == 1) {
			x -= phase_y;
			x2 = 1;
			y2 = 0;
		}
		else if(phase_x == 2) {
			y += phase_y;
			x2 = 0;
			y2 = -1;
		}
		else {
			x += phase_y;
			x2 = -1;
			y2 = 0;
		}
		aEffHelp[0].SetMove1(0, 0, phase_y * 200, aBmpMain[cData.aaData[y][x]], aaEffBox[y][x].m_ptPos.x, aaEffBox[y][x].m_ptPos.y,
				aaEffBox[y][x].m_ptPos.x+x2*phase_y*80, aaEffBox[y][x].m_ptPos.y+y2*phase_y*80);
		
		// Each unit step is a swap; the gem displaced into the old cell is drawn sliding in from
		// the new one, delayed 200 ms per step.
		for (j = 0; j < phase_y; j++) {
			int xNew = x + x2;
			int yNew = y + y2;
			cData.move(x, y, xNew, yNew);
			aaEffBox[y][x].SetMove1(1, n*200, 200, aBmpMain[cData.aaData[y][x]], (xNew - x) * 80, (yNew - y) * 80, 0, 0);
			x = xNew;
			y = yNew;
			n += 1;
			aSelect[0] = x;
			aSelect[1] = y;
		}
		aaEffBox[y][x].SetMove1(2, n*200, 200, aBmpMain[cData.aaData[y][x]], 0, 0, 0, 0);
		aSelect[2] = -2;
		flagShowHelp ++;
		ctimeHelp.Set(0, n*200+200);
		x = aSelect[0];
		y = aSelect[1];
		for(i = 0; i < 4; i++) {
			switch(i) {
			case 0:		x2 = x;		y2 = y-1;			break;
			case 1:		x2 = x-1;	y2 = y;				break;
			case 2:		x2 = x;		y2 = y+1;			break;
			default:	x2 = x+1;	y2 = y;				break;	
			}
			if(x2 < 0 || y2 < 0 || x2 >= MX || y2 >= MY) aEffOther[i].m_isShow = false;
			else aEffOther[i].SetMove1(1, 0, 100, aBmpMain[7], aaEffBox[y2][x2].m_ptPos.x-4, aaEffBox[y2][x2].m_ptPos.y-4,
					aaEffBox[y2][x2].m_ptPos.x-4, aaEffBox[y2][x2].m_ptPos.y-4);
		}
	}
	
	/**
	 * Input is ignored while the main state is 0 or less. Starting help in states 100 to 199
	 * either begins marker blinking or resets to the starting board and replays steps. The undo
	 * button loads the previous entry unless state 10000 is pending. In state 100, message 1 or 2
	 * inside a neighbour's box swaps the selected gem there, and reaching the target requests
	 * state 110.
	 */
	@Override
	public void OnMessage(Point ptPos, int message, int wParam, int lParam) {
		if(m_flagMain <= 0) return;
		super.OnMessage(ptPos, message, wParam, lParam);
		
		if(btnHelp.isShowHelp && flagShowHelp < 0 && 100 <= m_flagMain && m_flagMain < 200) {
			if(btnHelp.m_nowHelp == 0) {
				flagShowHelp = 0;
				SetHelp();
			}
			else {
				CGV.CopyIntArray2(cData.aaData, cData.aaData2, cData.H, cData.W);
				UpdateGem();
				flagShowHelp = 1;
				SetHelp();
			}
		}
		
		// 响应按钮
		if ( CGV.IsMouseUp(btnPre) && m_flagNext != 10000) {
			LoadData(nowSave - 1);
			return;
		}
		
		// action
		if ( m_flagMain == 100 &&!btnHelp.isShowHelp && (message == 1 || message == 2)) {
			int x = aSelect[0];
			int y = aSelect[1];
			int x2, y2;
			for(int i = 0; i < 4; i++) {
				switch(i) {
				case 0:		x2 = x;		y2 = y-1;			break;
				case 1:		x2 = x-1;	y2 = y;				break;
				case 2:		x2 = x;		y2 = y+1;			break;
				default:	x2 = x+1;	y2 = y;				break;	
				}
				if(x2 < 0 || y2 < 0 || x2 >= MX || y2 >= MY) continue;
				
				// The hit box starts 5 pixels before the effect position, which is the tile
				// origin, and covers one 80-pixel cell.
				if(!CGV.IsInRect2(ptPos.x, ptPos.y, aaEffBox[y2][x2].m_ptPos.x-5, aaEffBox[y2][x2].m_ptPos.y-5, 80, 80)) continue;
				cData.move(x, y, x2, y2);
				aSelect[0] = x2;
				aSelect[1] = y2;
				aSelect[2] = i;
				// Saved before redrawing so the undo entry holds the post-move board.
				SaveData();
				UpdateGem();
				if(x2 == cData.aMoveData[0] && y2 == cData.aMoveData[1]) m_flagNext = 110;
				// Both swapped gems animate from each other's cell over 500 ms, using the bitmaps
				// UpdateGem just set.
				aaEffBox[y][x].SetMove1(1, 0, 500, aaEffBox[y][x]._aBmp[0], (x2-x) * 80, (y2-y) * 80, 0, 0);
				aaEffBox[y2][x2].SetMove1(1, 0, 500, aaEffBox[y2][x2]._aBmp[0], (x-x2) * 80, (y-y2) * 80, 0, 0);
				return;
			}
			return;
		}
	}
	
	/**
	 * Failing rolls back one undo entry; LoadData clamps at the oldest kept one.
	 */
	@Override
	void FailToGame() {
		super.FailToGame();
		LoadData(nowSave - 1);
	}
	
	/**
	 * Builds the rules demo from a fixed seed on a 5-column, 4-row board with 8 lines and 10
	 * slides, then waits 2 s before the first step.
	 */
	@Override
	void CreateRuleData() {
		cDataR.SetRandSeed(15612343);
		
		ResetTextData();
		// 生成基本地图
		cDataR.GetData(MXR, MYR, 8, 10);
		UpdateGemR();
		cntPaintRule = cDataR.cntMoveSave;
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}
	/**
	 * Runs the rules demo as a loop keyed by flagPaintRule each time ctimePaintRule expires:
	 * replay the slides, release the ball, repeat check, clear and fall until nothing falls,
	 * pause, fade back to the start board and begin again.
	 */
	@Override
	void PaintRule(Point ptPos) {
		uiRule.OnPaintPre();
		Point ptShow = new Point(ptPos.x + m_ptPos.x + 40, ptPos.y + m_ptPos.y + 15);

		int i, j, k;
		// flag: -1 ~ cntPaintRule-1=依次演示移动步骤，100以下=释放光球，100-119=检查消除，120-129=消除并下落，
		// 130-149=停留，150-199=恢复初始图形，200-299=停留后重新开始，1000以上=短暂停留
		int t, n, x, y, phase_x, phase_y, x2, y2;
		if(ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			if(flagPaintRule >= 1000) {
				flagPaintRule %= 1000;
				ctimePaintRule.Set(0, 500);
			}
			else if(flagPaintRule < cntPaintRule - 1) {
				flagPaintRule += 1;
				n = 0;
				// flagPaintRule 0 replays the last record, so records play from last to first,
				// each cell taking 300 ms.
				i = cDataR.cntMoveSave - flagPaintRule - 1;
				x = cDataR.aaMoveSave[i][0];
				y = cDataR.aaMoveSave[i][1];
				phase_x = cDataR.aaMoveSave[i][2];
				phase_y = cDataR.aaMoveSave[i][3];
				if(phase_x == 0) {
					y -= phase_y;
					x2 = 0;
					y2 = 1;
				}
				else if(phase_x == 1) {
					x -= phase_y;
					x2 = 1;
					y2 = 0;
				}
				else if(phase_x == 2) {
					y += phase_y;
					x2 = 0;
					y2 = -1;
				}
				else {
					x += phase_y;
					x2 = -1;
					y2 = 0;
				}
				aEffHelpR[0].SetMove1(0, 0, phase_y * 300, aBmpMain[cDataR.aaData[y][x]], aaEffBoxR[y][x].m_ptPos.x, aaEffBoxR[y][x].m_ptPos.y,
						aaEffBoxR[y][x].m_ptPos.x+x2*phase_y*80, aaEffBoxR[y][x].m_ptPos.y+y2*phase_y*80);
				
				for (j = 0; j < phase_y; j++) {
					int xNew = x + x2;
					int yNew = y + y2;
					cDataR.move(x, y, xNew, yNew);
					aaEffBoxR[y][x].SetMove1(1, n*300, 300, aBmpMain[cDataR.aaData[y][x]], (xNew - x) * 80, (yNew - y) * 80, 0, 0);
					x = xNew;
					y = yNew;
					n += 1;
				}
				aaEffBoxR[y][x].SetMove1(2, n*300, 300, aBmpMain[cDataR.aaData[y][x]], 0, 0, 0, 0);
				ctimePaintRule.Set(0, n*300+300);
			}
			else if(flagPaintRule < 100) {	// 释放光球
				aEffOtherR[4].SetMove2(3, 500, 500, aBmpMain[6], aaEffBoxR[cDataR.aMoveData[1]][cDataR.aMoveData[0]].m_ptPos.x - 4,
						aaEffBoxR[cDataR.aMoveData[1]][cDataR.aMoveData[0]].m_ptPos.y - 4,
						aaEffBoxR[0][0].m_ptPos.x - 4 + 40, aaEffBoxR[0][0].m_ptPos.y - 4, 255, 0, 0, 0, 1, 1, MYR, MYR);
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 1500);
			}
			else if(flagPaintRule < 120) {
				// Re-marks the demo board from scratch, with group ids starting at 0.
				endComboR = 0;
				for (j = 0; j < MYR; j++) {
					for (i = 0; i < MXR; i++) {
						aaCheckR[j][i] = -1;
					}
				}
				
				for (j = 0; j < MYR; j++) {
					for (i = 0; i < MXR; i++) {
						if(cDataR.aaData[j][i] >= 0) {
							if(i+2 < MXR && cDataR.aaData[j][i] == cDataR.aaData[j][i+1] && cDataR.aaData[j][i] == cDataR.aaData[j][i+2]) {
								n = -1;
								if(aaCheckR[j][i] >= 0) n = aaCheckR[j][i];
								else if(aaCheckR[j][i+1] >= 0) n = aaCheckR[j][i+1];
								else if(aaCheckR[j][i+2] >= 0) n = aaCheckR[j][i+2];
								CheckGemLinkR(i, j, n);
							}
							else if(j+2 < MYR && cDataR.aaData[j][i] >= 0 && cDataR.aaData[j][i] == cDataR.aaData[j+1][i] && cDataR.aaData[j][i] == cDataR.aaData[j+2][i]) {
								n = -1;
								if(aaCheckR[j][i] >= 0) n = aaCheckR[j][i];
								else if(aaCheckR[j+1][i] >= 0) n = aaCheckR[j+1][i];
								else if(aaCheckR[j+2][i] >= 0) n = aaCheckR[j+2][i];
								CheckGemLinkR(i, j, n);
							}
						}
					}
				}
				for (j = 0; j < MYR; j++) {
					for (i = 0; i < MXR; i++) {
						if(aaCheckR[j][i] < 0 && cDataR.aaData[j][i] >= 0) aaEffBoxR[j][i].SetMove1(1, 0, 100, aBmpMain[cDataR.aaData[j][i]], 0, 0, 0, 0);
					}
				}
				if(endComboR > 0) {
					for (n = 0; n < endComboR; n++) {
						aDisGem[n] = 0;
						for (j = 0; j < MYR; j++) {
							for (i = 0; i < MXR; i++) {
								if(aaCheckR[j][i] == n) {
									aDisGem[n] ++;
									aaEffBoxR[j][i].SetMove2(3, (n)*m_timeGemDis, m_timeGemDis, aBmpMain[cDataR.aaData[j][i]], 0, 0, 40, 40,
											255, 0, 0, 360, 1, 1, 0, 0);
								}
							}
						}
					}
					flagPaintRule = 120;
					// Waits endComboR groups of 500 ms plus endComboR ms; for example, 2 groups
					// give 1002 ms.
					ctimePaintRule.Set(0, endComboR * m_timeGemDis + endComboR);
				}
				else {
					// No match: skip to the pause.
					flagPaintRule = 149;
					ctimePaintRule.Set(0, 100);
				}
			}
			else if(flagPaintRule < 130) {
				for (j = 0; j < MYR; j++) {
					for (i = 0; i < MXR; i++) {
						if(aaCheckR[j][i] >= 0) cDataR.aaData[j][i] = -1;
					}
				}
				m_timeFlag = 100;
				// 依次计算重力
				t = 100;
				for (i = 0; i < MXR; i++) {
					for (j = MYR-1; j >= 0; j--) {
						if(cDataR.aaData[j][i] == -1) {
							for (k = j-1; k >= 0; k--) {
								if(cDataR.aaData[k][i] >= 0) {
									cDataR.aaData[j][i] = cDataR.aaData[k][i];
									cDataR.aaData[k][i] = -1;
									n = (j-k)*150;
									if(t < n) t = n;
									aaEffBoxR[j][i].SetMove1(1, 0, n, aBmpMain[cDataR.aaData[j][i]], 0, (k-j) * 80, 0, 0);
									break;
								}
							}
						}
					}
				}
				for (i = 0; i < MXR; i++) {
					for (j = MYR-1; j >= 0; j--) {
						if(cDataR.aaData[j][i] < 0) aaEffBoxR[j][i].m_isShow = false;
					}
				}
				// If nothing fell, no new line can form, since every remaining cell was already
				// unmatched, so the demo goes to the pause instead of re-checking.
				if(t > 100) {
					flagPaintRule = 100;
					ctimePaintRule.Set(0, t);
				}
				else {
					flagPaintRule = 149;
					ctimePaintRule.Set(0, 100);
				}
			}
			else if(flagPaintRule < 150) {
				flagPaintRule = 150;
				ctimePaintRule.Set(0, 1500);
			}
			else if(flagPaintRule < 200) {
				flagPaintRule = 200;
				// Restores the starting board saved by GetData for the next loop.
				CGV.CopyIntArray2(cDataR.aaData, cDataR.aaData2, cDataR.H, cDataR.W);
				for (j = 0; j < MYR; j++) {
					for (i = 0; i < MXR; i++) {
						if(cDataR.aaData[j][i] >= 0) aaEffBoxR[j][i].SetMove2(1, 0, 1000, aBmpMain[cDataR.aaData[j][i]], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
						else aaEffBoxR[j][i].m_isShow = false;
					}
				}
				aEffOtherR[4].SetMove2(1, 0, 1000, aBmpMain[6], aaEffBoxR[cDataR.aMoveData[1]][cDataR.aMoveData[0]].m_ptPos.x - 4,
					aaEffBoxR[cDataR.aMoveData[1]][cDataR.aMoveData[0]].m_ptPos.y - 4,
					aaEffBoxR[cDataR.aMoveData[1]][cDataR.aMoveData[0]].m_ptPos.x - 4,
					aaEffBoxR[cDataR.aMoveData[1]][cDataR.aMoveData[0]].m_ptPos.y - 4, 0, 255, 0, 0, 1, 1, 1, 1);
				ctimePaintRule.Set(0, 1000);
			}
			else if(flagPaintRule < 300) {
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
			
		}

		uiRule.OnPaint(ptShow);
	}
	/**
	 * Draws the demo board statically and puts the ball marker on its target; unlike UpdateGem it
	 * draws no neighbour markers.
	 */
	public void UpdateGemR() {
		int i, j;
		for(i = 0; i < aEffHelpR.length; i++) aEffHelpR[i].m_isShow = false;
		for (j = 0; j < MYR; j++) {
			for (i = 0; i < MXR; i++) {
				if(cDataR.aaData[j][i] >= 0) aaEffBoxR[j][i].SetMove1(1, 0, 100, aBmpMain[cDataR.aaData[j][i]], 0, 0, 0, 0);
				else aaEffBoxR[j][i].m_isShow = false;
			}
		}
		aEffOtherR[4].SetMove1(1, 0, 100, aBmpMain[6], aaEffBoxR[cDataR.aMoveData[1]][cDataR.aMoveData[0]].m_ptPos.x-4,
				aaEffBoxR[cDataR.aMoveData[1]][cDataR.aMoveData[0]].m_ptPos.y-4,
				aaEffBoxR[cDataR.aMoveData[1]][cDataR.aMoveData[0]].m_ptPos.x-4, aaEffBoxR[cDataR.aMoveData[1]][cDataR.aMoveData[0]].m_ptPos.y-4);
	}
	
	/**
	 * Flood marking for the demo board, with ids from endComboR and bounds MXR and MYR.
	 */
	public void CheckGemLinkR(int x, int y, int n) {
		if(aaCheckR[y][x] >= 0) return;
		int i, j;
		if(n < 0) {
			n = endComboR;
			endComboR ++;
		}
		aaCheckR[y][x] = n;
		for (j = y; j > 1; j--) {
			if(cDataR.aaData[j][x] != cDataR.aaData[y][x]) break;
			if(cDataR.aaData[j-1][x] == cDataR.aaData[y][x] && cDataR.aaData[j-2][x] == cDataR.aaData[y][x]) {
				CheckGemLinkR(x, j-2, n);
				CheckGemLinkR(x, j-1, n);
			}
		}
		for (j = y; j < MYR-2; j ++) {
			if(cDataR.aaData[j][x] != cDataR.aaData[y][x]) break;
			if(cDataR.aaData[j+1][x] == cDataR.aaData[y][x] && cDataR.aaData[j+2][x] == cDataR.aaData[y][x]) {
				CheckGemLinkR(x, j+2, n);
				CheckGemLinkR(x, j+1, n);
			}
		}
		for (i = x; i > 1; i--) {
			if(cDataR.aaData[y][i] != cDataR.aaData[y][x]) break;
			if(cDataR.aaData[y][i-1] == cDataR.aaData[y][x] && cDataR.aaData[y][i-2] == cDataR.aaData[y][x]) {
				CheckGemLinkR(i-2, y, n);
				CheckGemLinkR(i-1, y, n);
			}
		}
		for (i = x; i < MXR-2; i++) {
			if(cDataR.aaData[y][i] != cDataR.aaData[y][x]) break;
			if(cDataR.aaData[y][i+1] == cDataR.aaData[y][x] && cDataR.aaData[y][i+2] == cDataR.aaData[y][x]) {
				CheckGemLinkR(i+2, y, n);
				CheckGemLinkR(i+1, y, n);
			}
		}
	}

}
