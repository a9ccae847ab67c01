/*
 * Generates the routes of up to four lines that start at chosen columns of the top row and wind
 * through an H by W grid to its bottom row, with each cell holding up to two line segments.
 * GetData drives the work: _SetDataTop marks the start columns in row 0, and _GetData0 walks each
 * line randomly from row 1 into m_aaaaData0, saving where it stopped in m_aa5Data. After
 * m_aaaaData0 is copied into m_aaaaData, _GetData resumes each line from that stop until it
 * reaches row H-1. Lines are built in index order, and each walk first clears cells owned by its
 * own or a higher index, so retrying one line also discards the lines after it.
 */
package com.dalrenex;

import ZenleBex.UiBase.RandHW;

// 产生地图数据
public class CGameData0003 extends RandHW
{
	int m_wSquare = 0;
	int m_hSquare = 0;
	int m_cntBomb = 0;
	int m_cntSweetArea = 0;
	
	/**
	 * Filled by _GetData0 when a line's first phase ends and read by _GetData to resume there; f1
	 * is the entry side and f2 the exit side of the stop cell, and a negative x means the line has
	 * no stop yet.
	 */
	int[][] m_aa5Data = new int[4][7];			// 线头数据, x, y, pos2, f1, f2, diffGrid, cntGrid
	/**
	 * Each line holds at most 60 cells, which is why _GetData fails once a line reaches 60
	 * entries.
	 */
	int[][][] m_aaaLineData = new int[4][60][3];	// 线数据, x, y, pos2
	int[] m_aCntLineData = new int[4];
	/**
	 * GetData sets this to half of m_nSimpleLevel2 before each second-phase line. Higher values
	 * lower the length and turn minimums, try down first more often and try left last more often.
	 */
	int m_nSimpleLevel = 0;		// 简化程度. 曲线稀的图, 要容易些
	/**
	 * First-phase level, 0 to 4: it shortens that phase to W - level/2 steps and sets the chance,
	 * out of 7, that left is tried last. From level 2 on, GetData also replaces the start columns.
	 */
	int m_nSimpleLevel0 = 0;
	/**
	 * Raised by _cntTop while below 8 each time a second-phase line fails, and lowered by one on
	 * each success.
	 */
	int m_nSimpleLevel2 = 0;
	/**
	 * Minimum number of turns a finished line needs, reduced by m_nSimpleLevel/2.
	 */
	int m_maxGrid = 0;
		
    int H=0, W=0;
    int _anTop[] = new int[4];	//线头位置
    /**
     * _GetData divides by this, so at least one start column must be non-negative before a
     * second-phase walk.
     */
    int _cntTop = 0;

    public CGameData0003(int w, int h)
    {
        //图区大小
        H = h;
        W = w;
        m_aaaaData = new int[H][W][2][3];
        m_aaaaData0 = new int[H][W][2][3];
    }

    /**
     * A negative argument leaves that line unused; a non-negative one must be below W, and it
     * marks that row-0 cell as a straight up-to-down segment owned by the line.
     */
    public void _SetDataTop(int top0, int top1, int top2, int top3)
    {
        for (int y = 0; y < 1; y++) {
			for (int x = 0; x < W; x++) {
				for (int pos2 = 0; pos2 < 2; pos2++) {
					m_aaaaData0[y][x][pos2][0] = -1;
					m_aaaaData0[y][x][pos2][1] = -1;
					m_aaaaData0[y][x][pos2][2] = -1;
				}
			}
		}
		
		_anTop[0] = top0;
		_anTop[1] = top1;
		_anTop[2] = top2;
		_anTop[3] = top3;

		_cntTop = 0;
		for (int i = 0; i < 4; i++) {
			if (_anTop[i] >= 0) {
				_cntTop++;
	            m_aaaaData0[0][_anTop[i]][0][0] = 0;
	            m_aaaaData0[0][_anTop[i]][0][1] = 2;
	            m_aaaaData0[0][_anTop[i]][0][2] = i;
			}
		}
    }
   
	/**
	 * Indexed [y][x][slot][entry side, exit side, owning line], with -1 meaning empty and sides 0
	 * up, 1 left, 2 down, 3 right. Slot 1 is used only when slot 0 already holds a segment.
	 * m_aaaaData0 holds row 0 and the first-phase walks; m_aaaaData is the working copy where full
	 * routes are built.
	 */
	int[][][][] m_aaaaData, m_aaaaData0;
    /**
     * 获取游戏数据
     */
    public void GetData(int cntGrid, int top0, int top1, int top2, int top3)
    {
    	if (cntGrid > 10) {
    		cntGrid = 10;
    	}
        for (int x = 0; x < W; x++) {
			for (int pos2 = 0; pos2 < 2; pos2++) {
				m_aaaaData[0][x][pos2][0] = -1;
				m_aaaaData[0][x][pos2][1] = -1;
				m_aaaaData[0][x][pos2][2] = -1;
				m_aaaaData0[0][x][pos2][0] = -1;
				m_aaaaData0[0][x][pos2][1] = -1;
				m_aaaaData0[0][x][pos2][2] = -1;
			}
		}

        m_maxGrid = cntGrid;
		_SetDataTop(top0, top1, top2, top3);
		int[] aTop = new int[W];
		CGV.SetArray(aTop, W, 0);
		
		m_nSimpleLevel0 = 0;
		// Each pass runs both phases, and passes repeat until every used line completes its second
		// phase.
		while (true) {
			int cntFail = 0;
			int x, y;
			
    		// Only the stop position and directions are reset; the turn and cell counts are
    		// overwritten when a new stop is stored.
    		for (x = 0; x < 4; x++) {
    			for (y = 0; y < 5; y++) {
    				m_aa5Data[x][y] = -1;
    			}
    		}	
			for (int i = 0; i < 4; i++) {
				if (_anTop[i] >= 0) {
					int n = 0;
					while (!_GetData0(i, _anTop[i])) {
						n++;
						if (n >= 5) {
							break;
						}
					}
					if (n >= 5) {
						i = -1;
						if (m_nSimpleLevel0 < 4) {
							m_nSimpleLevel0++;
						}
						if (m_nSimpleLevel0 >= 2) {
							CGV.RandArray(aTop, W, this);
							for (x = 0; x < _cntTop; x++) {
								_anTop[x] = aTop[x];
							}
							for (; x < 4; x++) {
								_anTop[x] = -1;
							}
							_SetDataTop(_anTop[0], _anTop[1], _anTop[2], _anTop[3]);
						}
					}
				}
			}
			
			
			// The whole first-phase result, row 0 included, becomes the starting state of the
			// second phase.
			m_nSimpleLevel = 0;
	        for (y = 0; y < H; y++) {
				for (x = 0; x < W; x++) {
					for (int pos2 = 0; pos2 < 2; pos2++) {
						m_aaaaData[y][x][pos2][0] = m_aaaaData0[y][x][pos2][0];
						m_aaaaData[y][x][pos2][1] = m_aaaaData0[y][x][pos2][1];
						m_aaaaData[y][x][pos2][2] = m_aaaaData0[y][x][pos2][2];
					}
				}
			}
			m_nSimpleLevel2 = 0;
			int i;
			for (i = 0; i < 4; i++) {
				if (_anTop[i] >= 0) {
					int n = 0;
					// For example, after two failures with two lines, m_nSimpleLevel2 is 4 and
					// this line walks at level 2.
					m_nSimpleLevel = m_nSimpleLevel2 / 2;
					while (!_GetData(i)) 
					{
						// _GetData resets the count to the stop's count, so a count no larger than
						// the first-phase length means it failed before recording any cell.
						// Retrying is then skipped and the line fails at once.
						if (m_aCntLineData[i] <= W - m_nSimpleLevel0 / 2) {
							n = 5;
							break;
						}
						n++;
						if (n >= 5) {
							break;
						}
					}
					if (n >= 5) {
						if (i != 0) {
							i -= 2;
							cntFail++;
							if (cntFail < 10) 
							{
								if (m_nSimpleLevel2 < 8) {
									m_nSimpleLevel2 += _cntTop;
								}
								continue;
							}
						}
						break;
					} else {
						if (m_nSimpleLevel2 > 0) {
							m_nSimpleLevel2--;
						}
					}
				}
			}
			// 所有线都成功时结束, 否则重新生成
			if (i >= 4) {
				break;
			}
		}
    }
    
	/**
	 * 从顶层开始解线
	 */
	public boolean _GetData(int idxLine) {
		// 恢复数据
        int x = 0, y, x0, y0, pos2, f, f0=0, d = 0;
		
        // Only cells not set by the first phase are cleared, and only those of this line or later
        // ones, so first-phase walks and earlier finished lines stay.
        for (y = 0; y < H; y++) {
			for (x = 0; x < W; x++) {
				for (pos2 = 0; pos2 < 2; pos2++) {
					if (m_aaaaData0[y][x][pos2][0] < 0 && m_aaaaData[y][x][pos2][2] >= idxLine) {
						m_aaaaData[y][x][pos2][0] = -1;
						m_aaaaData[y][x][pos2][1] = -1;
						m_aaaaData[y][x][pos2][2] = -1;
					}
				}
			}
		}
        
		// The stop cell was already recorded by the first phase; the walk resumes with its entry,
		// chosen exit, turn count and cell count.
		y0 = m_aa5Data[idxLine][1];
		x0 = m_aa5Data[idxLine][0];
		pos2 = m_aa5Data[idxLine][2];
		f0 = m_aa5Data[idxLine][3];
		f = m_aa5Data[idxLine][4];
		int diffGrid = m_aa5Data[idxLine][5];
		m_aCntLineData[idxLine] = m_aa5Data[idxLine][6];
		int[] ac = new int[4];
		CGV.SetArray(ac, 4, 0);
		int cntGridOk = 0;
		
		// The first iteration only follows the stored exit into the neighbour without recording
		// anything. Each later iteration picks an exit, records the current cell and moves on.
		while (true) {
			if (cntGridOk != 0) {
				CGV.RandArray(ac, 4, this);
				int i;
				// At level 2 or more, half the time down is moved to the front of the order.
				if (Rand(2) == 0 && m_nSimpleLevel >= 2) {
					for (i = 1; i < 4; i++) {
						if (ac[i] == 2) {
							int nTemp = ac[0];
							ac[0] = ac[i];
							ac[i] = nTemp;
							break;
						}
					}
				}
				// Left moves to the back with chance level in 7, or always once the turn count has
				// reached the required minimum.
				if (Rand(7) < m_nSimpleLevel || diffGrid >= m_maxGrid - m_nSimpleLevel / 2) {
					for (i = 0; i < 3; i++) {
						if (ac[i] == 1) {
							int nTemp = ac[3];
							ac[3] = ac[i];
							ac[i] = nTemp;
						}
					}
				}
				// The first exit in this order that passes every rule is taken; if none passes,
				// the walk fails.
				for (i = 0; i < 4; i++) {
					f = ac[i];
					if (f == f0) {
						continue;
					}
					if (pos2 == 1 && m_aaaaData[y0][x0][0][0] == f) {
						continue;
					}
					if (m_aaaaData[y0][x0][0][1] == f) {
						continue;
					}
					// Up never enters row 0; down may reach row H-1, which ends the walk.
					if (f == 0 && y0 - 1 < 1) {
						continue;
					}
					if (f == 1 && x0 - 1 < 0) {
						continue;
					}
					if (f == 2 && y0 + 1 >= H) {
						continue;
					}
					if (f == 3 && x0 + 1 >= W) {
						continue;
					}
					// On a turn in a one-segment cell, the cell beyond the entry side is checked.
					// If it is an interior cell holding only a turning segment of this same line,
					// the turn is refused.
					if (pos2 == 0 && (f0+f) % 2 == 1) {
						x = x0;
						y = y0;
						switch (f0) {
						case 0: y++; break;
						case 1: x++; break;
						case 2: y--; break;
						case 3: x--; break;
						}
						if (x > 0 && x < W && y > 0 && y < H && m_aaaaData[y][x][1][0] < 0 
								&& m_aaaaData[y][x][0][2] == idxLine) {
							if ((m_aaaaData[y][x][0][0]+m_aaaaData[y][x][0][1])%2 == 1) {
								continue;
							}
						}
					}
					
					// d is the side through which the neighbour is entered, opposite to f.
					d = 0;
					switch (f) {
					case 0: x = x0; y = y0 - 1; d = 2; break;
					case 1: x = x0 - 1; y = y0; d = 3; break;
					case 2: x = x0; y = y0 + 1; d = 0; break;
					default: x = x0 + 1; y = y0; d = 1; break;
					}
					if (m_aaaaData[y][x][0][0] == d || m_aaaaData[y][x][0][1] == d || 
							m_aaaaData[y][x][1][0] >= 0) {
						continue;
					}

					if (m_aaaaData[y][x][0][0] < 0) {
						// An empty edge-column cell can only be left up or down after a sideways
						// entry, so that entry is refused when both vertical neighbours are taken
						// or off the grid. A vertical entry is refused when the inner neighbour is
						// full or exits toward it.
						if (x == 0 || x == W - 1) {
							if (m_aaaaData[y][x][0][0] >= 0) {
								continue;
							}
							if (f % 2 == 1) {
								if ((y == 0 || m_aaaaData[y - 1][x][0][0] >= 0)
										&& (y >= H - 1 || m_aaaaData[y + 1][x][0][0] >= 0)) {
									continue;
								}
							} else {
								if (x > 0) {
									if (m_aaaaData[y][x - 1][1][0] >= 0 || m_aaaaData[y][x - 1][0][1] == 3) {
										continue;
									}
								} else if (x == 0) {
									if (m_aaaaData[y][x + 1][1][0] >= 0 || m_aaaaData[y][x + 1][0][1] == 1) {
										continue;
									}
								}
							}
						}
					} else {
						// 周围终点
						int d0 = 6 - d - m_aaaaData[y][x][0][0] - m_aaaaData[y][x][0][1];
						// The four side numbers sum to 6, so d0 is the side the crossing segment
						// must leave by. For example, an existing segment 0 to 2 entered from side
						// 1 must exit by 3. The cell beyond d0 then gets the same checks as a
						// direct move into it.
						int x0Temp = 0;
						int y0Temp = 0;
						int d2Temp = 0;
						switch (d0) {
						case 0: x0Temp = x; y0Temp = y - 1; d2Temp = 2; break;
						case 1: x0Temp = x - 1; y0Temp = y; d2Temp = 3; break;
						case 2: x0Temp = x; y0Temp = y + 1; d2Temp = 0; break;
						default: x0Temp = x + 1; y0Temp = y; d2Temp = 1; break;
						}
						if (x0Temp >= 0 && y0Temp >= 0 && x0Temp < W && y0Temp < H) {
							if (m_aaaaData[y0Temp][x0Temp][0][0] == d2Temp || 
									m_aaaaData[y0Temp][x0Temp][0][1] == d2Temp) {
								continue;
							}
							if (m_aaaaData[y0Temp][x0Temp][1][0] >= 0) {
								continue;
							}
							if (x0Temp == 0 || x0Temp == W - 1) {
								if (m_aaaaData[y0Temp][x0Temp][0][0] >= 0) {
									continue;
								}
								if (d0 % 2 == 1) {
									if ((y0Temp == 0 || m_aaaaData[y0Temp - 1][x0Temp][0][0] >= 0)
											&& (y0Temp >= H - 1 || m_aaaaData[y0Temp + 1][x0Temp][0][0] >= 0)) {
										continue;
									}
								} else {
									if (x0Temp > 0) {
										if (m_aaaaData[y0Temp][x0Temp - 1][1][0] >= 0 || m_aaaaData[y0Temp][x0Temp - 1][0][1] == 3) {
											continue;
										}
									} else if (x0Temp == 0) {
										if (m_aaaaData[y0Temp][x0Temp + 1][1][0] >= 0 || m_aaaaData[y0Temp][x0Temp + 1][0][1] == 1) {
											continue;
										}
									}
								}
							}
						}
						if (x == 0 || x == W - 1) {
							if (m_aaaaData[y][x][0][0] >= 0) {
								continue;
							}
							if (f % 2 == 1) {
								if ((y == 0 || m_aaaaData[y - 1][x][0][0] >= 0)
										&& (y >= H - 1 || m_aaaaData[y + 1][x][0][0] >= 0)) {
									continue;
								}
							} else {
								if (x > 0) {
									if (m_aaaaData[y][x - 1][1][0] >= 0 || m_aaaaData[y][x - 1][0][1] == 3) {
										continue;
									}
								} else if (x == 0) {
									if (m_aaaaData[y][x + 1][1][0] >= 0 || m_aaaaData[y][x + 1][0][1] == 1) {
										continue;
									}
								}
							}
						}
					}
					
					// Cells in the first and last column never receive a second segment.
					if (x == 0 && m_aaaaData[y][x][0][0] >= 0) {
						continue;
					}
					if (x == W - 1 && m_aaaaData[y][x][0][0] >= 0) {
						continue;
					}
					// A crossing is refused when the existing segment turns and either belongs to
					// this line or has an entry on the same axis as f0.
					if (m_aaaaData[y][x][0][0] >= 0) {
						if ((m_aaaaData[y][x][0][0] + m_aaaaData[y][x][0][1]) % 2 == 1
								 && (m_aaaaData[y][x][0][2] == idxLine || (m_aaaaData[y][x][0][0] + f0) % 2 != 1)) {
							continue;
						}
					}
					if (Math.abs(f-f0) != 2) {
						diffGrid++;
					}
					break;
				}
				if (i >= 4) {
					return false;
				}
				
				if (m_aCntLineData[idxLine] >= 60) {
					return false;
				}
				// Records the current cell, then steps into the neighbour, using slot 1 there if
				// slot 0 is taken.
				m_aaaaData[y0][x0][pos2][0] = f0;
				m_aaaaData[y0][x0][pos2][1] = f;
				m_aaaaData[y0][x0][pos2][2] = idxLine;
				m_aaaLineData[idxLine][m_aCntLineData[idxLine]][0] = x0;
				m_aaaLineData[idxLine][m_aCntLineData[idxLine]][1] = y0;
				m_aaaLineData[idxLine][m_aCntLineData[idxLine]][2] = pos2;
				m_aCntLineData[idxLine]++;
				f0 = d;
				x0 = x;
				y0 = y;
				if (m_aaaaData[y0][x0][0][0] >= 0) {
					pos2 = 1;
				} else {
					pos2 = 0;
				}
				// For example, with H 8, W 6 and level 0 the line needs at least 9 cells. The
				// bottom cell then gets a straight up-to-down segment, and the route must still
				// meet the turn minimum.
				if (y0 == H - 1) {
					int nTemp = H - 2 + W / 2;
					nTemp -= m_nSimpleLevel / 2;
					if (m_aCntLineData[idxLine] < nTemp) {
						return false;
					}
					m_aaaaData[y0][x0][0][0] = 0;
					m_aaaaData[y0][x0][0][1] = 2;
					m_aaaaData[y0][x0][pos2][2] = idxLine;
					if (diffGrid < m_maxGrid - m_nSimpleLevel / 2) {
						return false;
					}
					return true;
				}
		        // A line must stay below its share of interior cells; for example, W 6, H 8 and
		        // two lines give 18.
		        if (m_aCntLineData[idxLine] >= W * (H - 2) / _cntTop) {
					return false;
		        }
			} else {
				cntGridOk = 1;
				switch (f) {
				case 0: x = x0; y = y0 - 1; d = 2; break;
				case 1: x = x0 - 1; y = y0; d = 3; break;
				case 2: x = x0; y = y0 + 1; d = 0; break;
				default: x = x0 + 1; y = y0; d = 1; break;
				}
				if (m_aaaaData[y][x][0][0] == d || m_aaaaData[y][x][0][1] == d || 
						m_aaaaData[y][x][1][0] >= 0) {
					return false;
				}
				// The stored exit must lead into a cell that can take a segment, and an
				// edge-column cell must be empty.
				if (x == 0) {
					if (m_aaaaData[y][x][0][0] >= 0) {
						return false;
					}
				} else if (x == W - 1) {
					if (m_aaaaData[y][x][0][0] >= 0) {
						return false;
					}
				}
				f0 = d;
				x0 = x;
				y0 = y;
				if (m_aaaaData[y0][x0][0][0] >= 0) {
					pos2 = 1;
				} else {
					pos2 = 0;
				}
				continue;
			}
		}
    }

	
    //return get virtual line data || false
    public boolean _GetData0(int idxLine, int x0Top) {
        int x = 0, y, x0, y0, pos2, f = 0, f0=0;
        
        int d = 0;
        int diff = 0;
        int diffGrid = 0;
        // Clears rows 1 to H-1 of this line's and later lines' cells, leaving row 0 and earlier
        // lines.
        for (y = 1; y < H; y++) {
			for (x = 0; x < W; x++) {
				for (pos2 = 0; pos2 < 2; pos2++) {
					if (m_aaaaData0[y][x][pos2][2] >= idxLine) {
						m_aaaaData0[y][x][pos2][0] = -1;
						m_aaaaData0[y][x][pos2][1] = -1;
						m_aaaaData0[y][x][pos2][2] = -1;
					}
				}
			}
		}
        
		// The walk enters row 1 below the start column from the top, with an empty path.
		y0 = 1;
		x0 = x0Top;
		pos2 = 0;
		f0 = 0;
		m_aCntLineData[idxLine] = 0;
		
		int[] ac = new int[4];
		CGV.SetArray(ac, 4, 0);
		
		while (true) {
			
			if (m_aaaaData0[y0][x0][0][0] >= 0) {
				pos2 = 1;
			} else {
				pos2 = 0;
			}
			CGV.RandArray(ac, 4, this);
			// With chance m_nSimpleLevel0 in 7, left is moved to the back of the order.
			if (Rand(7) < m_nSimpleLevel0) {
				for (int i = 0; i < 3; i++) {
					if (ac[i] == 1) {
						int nTemp = ac[3];
						ac[3] = ac[i];
						ac[i] = nTemp;
						break;
					}
				}
			}
			int i;
			for (i = 0; i < 4; i++) {
				f = ac[i];
				if (f == f0) {
					continue;
				}
				if (pos2 == 1 && m_aaaaData0[y0][x0][0][0] == f) {
					continue;
				}
				if (m_aaaaData0[y0][x0][0][1] == f) {
					continue;
				}
				if (f == 0 && y0 - 1 < 1) {
					continue;
				}
				if (f == 1 && x0 - 1 < 0) {
					continue;
				}
				// Down may not reach row H-1 here, so the first phase never touches the bottom
				// row.
				if (f == 2 && y0 + 2 >= H) {
					continue;
				}
				if (f == 3 && x0 + 1 >= W) {
					continue;
				}
				if (pos2 == 0 && (f0+f) % 2 == 1) {
					x = x0;
					y = y0;
					switch (f0) {
					case 0: y++; break;
					case 1: x++; break;
					case 2: y--; break;
					case 3: x--; break;
					}
					if (x > 0 && x < W && y > 0 && y < H && m_aaaaData0[y][x][1][0] < 0 
							&& m_aaaaData0[y][x][0][2] == idxLine) {
						if ((m_aaaaData0[y][x][0][0]+m_aaaaData0[y][x][0][1])%2 == 1) {
							continue;
						}
					}
				}
				
				d=0;
				
				switch (f) {
				case 0: x = x0; y = y0 - 1; d = 2; break;
				case 1: x = x0 - 1; y = y0; d = 3; break;
				case 2: x = x0; y = y0 + 1; d = 0; break;
				default: x = x0 + 1; y = y0; d = 1; break;
				}
				if (m_aaaaData0[y][x][0][0] == d || m_aaaaData0[y][x][0][1] == d || 
						m_aaaaData0[y][x][1][0] >= 0) {
					continue;
				}
				if (m_aaaaData0[y][x][0][0] < 0) {
					if (x == 0 || x == W - 1) {
						if (m_aaaaData0[y][x][0][0] >= 0) {
							continue;
						}
						if (f % 2 == 1) {
							if ((y == 0 || m_aaaaData0[y - 1][x][0][0] >= 0)
									&& (y >= H - 1 || m_aaaaData0[y + 1][x][0][0] >= 0)) {
								continue;
							}
						} else {
							if (x > 0) {
								if (m_aaaaData0[y][x - 1][1][0] >= 0 || m_aaaaData0[y][x - 1][0][1] == 3) {
									continue;
								}
							} else if (x == 0) {
								if (m_aaaaData0[y][x + 1][1][0] >= 0 || m_aaaaData0[y][x + 1][0][1] == 1) {
									continue;
								}
							}
						}
					}
				} else {
					// 周围终点
					int d0 = 6 - d - m_aaaaData0[y][x][0][0] - m_aaaaData0[y][x][0][1];
					int x0Temp = 0;
					int y0Temp = 0;
					int d2Temp = 0;
					switch (d0) {
					case 0: x0Temp = x; y0Temp = y - 1; d2Temp = 2; break;
					case 1: x0Temp = x - 1; y0Temp = y; d2Temp = 3; break;
					case 2: x0Temp = x; y0Temp = y + 1; d2Temp = 0; break;
					default: x0Temp = x + 1; y0Temp = y; d2Temp = 1; break;
					}
					if (x0Temp >= 0 && y0Temp >= 0 && x0Temp < W && y0Temp < H) {
						if (m_aaaaData0[y0Temp][x0Temp][0][0] == d2Temp || 
								m_aaaaData0[y0Temp][x0Temp][0][1] == d2Temp) {
							continue;
						}
						if (m_aaaaData0[y0Temp][x0Temp][1][0] >= 0) {
							continue;
						}
						if (x0Temp == 0 || x0Temp == W - 1) {
							if (m_aaaaData0[y0Temp][x0Temp][0][0] >= 0) {
								continue;
							}
							if (d0 % 2 == 1) {
								if ((y0Temp == 0 || m_aaaaData0[y0Temp - 1][x0Temp][0][0] >= 0)
										&& (y0Temp >= H - 1 || m_aaaaData0[y0Temp + 1][x0Temp][0][0] >= 0)) {
									continue;
								}
							} else {
								if (x0Temp > 0) {
									if (m_aaaaData0[y0Temp][x0Temp - 1][1][0] >= 0 || m_aaaaData0[y0Temp][x0Temp - 1][0][1] == 3) {
										continue;
									}
								} else if (x0Temp == 0) {
									if (m_aaaaData0[y0Temp][x0Temp + 1][1][0] >= 0 || m_aaaaData0[y0Temp][x0Temp + 1][0][1] == 1) {
										continue;
									}
								}
							}
						}
					}
				}
				if (x == 0 && m_aaaaData0[y][x][0][0] >= 0) {
					continue;
				}
				if (x == W - 1 && m_aaaaData0[y][x][0][0] >= 0) {
					continue;
				}
				if (m_aaaaData0[y][x][0][0] >= 0) {
					if ((m_aaaaData0[y][x][0][0] + m_aaaaData0[y][x][0][1]) % 2 == 1
							 && (m_aaaaData0[y][x][0][2] == idxLine || (m_aaaaData0[y][x][0][0] + f0) % 2 != 1)) {
						continue;
					}
				}
				break;
			}
			if (i >= 4) {
				return false;
			}
			// An entry and exit of different parity form a turn.
			if ((f0 + f) % 2 != 0) {
				diffGrid++;
			}
			
			diff++;
			m_aaaaData0[y0][x0][pos2][0] = f0;
			m_aaaaData0[y0][x0][pos2][1] = f;
			m_aaaaData0[y0][x0][pos2][2] = idxLine;
			m_aaaLineData[idxLine][m_aCntLineData[idxLine]][0] = x0;
			m_aaaLineData[idxLine][m_aCntLineData[idxLine]][1] = y0;
			m_aaaLineData[idxLine][m_aCntLineData[idxLine]][2] = pos2;
			m_aCntLineData[idxLine]++;
			// The phase stops after W - m_nSimpleLevel0/2 steps; for example, W 6 at level 3 stops
			// after 5. It fails if another line already stopped in the same cell and slot with a
			// shared direction.
			if (diff >= W - m_nSimpleLevel0 / 2) {
				for (i = 0; i < 4; i++) {
					if (i == idxLine) {
						continue;
					}
					if (m_aa5Data[i][0] < 0) {
						continue;
					}
					if (m_aa5Data[i][0] != x0 || m_aa5Data[i][1] != y0 || m_aa5Data[i][2] != pos2) {
						continue;
					}
					if (m_aa5Data[i][3] == f0 || m_aa5Data[i][4] == f0) {
						break;
					}
					if (m_aa5Data[i][3] == f || m_aa5Data[i][4] == f) {
						break;
					}
				}
				
				if (i < 4) {
					return false;
				}
				// Stores cell, slot, entry, the exit _GetData will follow first, turns so far and
				// cell count.
				m_aa5Data[idxLine][0] = x0;
				m_aa5Data[idxLine][1] = y0;
				m_aa5Data[idxLine][2] = pos2;
				m_aa5Data[idxLine][3] = f0;
				m_aa5Data[idxLine][4] = f;
				m_aa5Data[idxLine][5] = diffGrid;
				m_aa5Data[idxLine][6] = m_aCntLineData[idxLine];
				return true;
			}
			f0 = d;
			x0 = x;
			y0 = y;
		}
    }
}
