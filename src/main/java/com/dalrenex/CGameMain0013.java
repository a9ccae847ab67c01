/*
 * Runs a grid puzzle in which the player extends a path cell by cell from a fixed start while a
 * point-mirrored copy grows in step with it, and also plays an animated rule demo. CGameData013
 * generates a level from a seed into _aaData, storing path indices 0..n and their mirror cells as
 * 1000+n. CreateGameData copies that layout into aaData0 as the solution, marks ptEnd and ptEnd2
 * as special cells, and resets aaData to just the two starting cells. OnMessage edits aaData on
 * taps, UpdateData redraws the path pieces and decides win or failure, and SaveData/LoadData keep
 * a 100-entry undo ring. OnPaint drives state changes through Timer and UpdateFlag and handles the
 * hint modes, while CreateRuleData and PaintRule replay a generated 6x5 path step by step.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0013 extends CGameMainBase {
	
	/**
	 * Generates one level with the RandHW generator it extends, so the same seed gives the same
	 * grid. GetData fills _aaData with a walk and its mirror, sets ptNow0 to the start and ptEnd
	 * to the last primary cell, and sets ptEnd2 to a middle cell or (-1, -1).
	 */
	public class CGameData013 extends RandHW {
		int wFinal, hFinal;
		/**
		 * Sized from the outer MY and MX (9 by 7). Those fields are declared before cData and
		 * cDataRule, so they already hold their values when this array is built.
		 */
		int[][] _aaData = new int[MY][MX];
		/**
		 * Number of primary path cells written so far; after GetData returns, the path holds
		 * indices 0 to cntBox - 1.
		 */
		int cntBox = 0;
		Point ptNow0 = new Point(),
			ptEnd = new Point(), 
			ptEnd2 = new Point();
		
		/**
		 * Loops until a layout passes every check. Each attempt scatters obstacle cells valued
		 * 10000, picks a start and its mirror through the board centre, then walks both at once
		 * with the mirror stepping the opposite way. nInit counts attempts; every 10 of them lower
		 * the obstacle count, the target length and the adjacency threshold, and from 20 on the
		 * endpoint test is waived.
		 */
		public void GetData(int w, int h) {
			wFinal = w;
			hFinal = h;
			int nInit = 0;
			while (true) {
				CGV.FillArrayInt2(_aaData, -1, hFinal, wFinal);
				// The obstacle count shrinks as attempts pile up: with wFinal 5 and nInit 30 it is
				// Rand(5) + 1 - 3, clamped to at least 1.
				int cnt = Rand(wFinal) + 1 - nInit / 10;
				if (cnt <= 0) {
					cnt = 1;
				}
				for (int i = 0; i < cnt; i++) {
					// The + 1 keeps obstacles off column 0 and row 0.
					int x = Rand(wFinal - 2) + 1;
					int y = Rand(hFinal - 2) + 1;
					_aaData[y][x] = 10000;
				}
				int x = Rand(wFinal);
				int y = Rand(hFinal);
				ptNow0.set(x, y);
				// The mirror cell is the point reflection through the board centre. A start on the
				// exact centre of an odd-by-odd board would be its own mirror, so that attempt is
				// redrawn without counting it.
				int x2 = wFinal - x - 1;
				int y2 = hFinal - y - 1;
				if (x == x2 && y == y2) {
					continue;
				}
				nInit++;
				int x0 = x;
				int y0 = y;
				cntBox = 0;
				CGV.SetArray(dirOrder, dirOrder.length, 0);
				int nAdjust = 0;
				// The target length falls by one every 10 attempts; nMin is the larger of half the
				// target and a quarter of the board plus one. For a 4x5 board on the first
				// attempt, nHope = 20*9/10 - 0 = 18, half of that is 9, and 20/4+1 = 6, so nMin =
				// 9 pairs, which is 18 of the 20 cells.
				int nHope = wFinal * hFinal * 9 / 10 - nInit / 10;
				int nMin;
				if (nHope / 2 > wFinal * hFinal / 4 + 1) {
					nMin = nHope / 2;
				} else {
					nMin = wFinal * hFinal / 4 + 1;
				}
				while (true) {
					// Writes the current pair. After a backtrack, this rewrites the cell the walk
					// resumes from with the same index.
					_aaData[y2][x2] = 1000 + cntBox;
					_aaData[y][x] = cntBox;
					cntBox++;
					// dirOrder is the outer field also used by SetHelp0. Reordering it with this
					// generator ties the direction choice to the seed.
					CGV.RandArray(dirOrder, dirOrder.length, this);
					int j;
					for (j = 0; j < dirOrder.length; j++){
						// Directions are 0 up, 1 left, 2 down, 3 right. A step needs both the
						// primary target and the opposite mirror target below 0, so obstacles
						// block it, and it is skipped when the two targets would be the same cell.
						int f = dirOrder[j];
						if (f == 0 && y > 0 && _aaData[y - 1][x] < 0 && y2 < hFinal - 1 && _aaData[y2 + 1][x2] < 0){
							if (x == x2 && y - 1 == y2 + 1) {
								continue;
							}
							y--;
							y2++;
							break;
						}
						if (f == 1 && x > 0 && _aaData[y][x - 1] < 0 && x2 < wFinal - 1 && _aaData[y2][x2 + 1] < 0){
							if (y == y2 && x - 1 == x2 + 1) {
								continue;
							}
							x--;
							x2++;
							break;
						}
						if (f == 2 && y < hFinal - 1 && _aaData[y + 1][x] < 0 && y2 > 0 && _aaData[y2 - 1][x2] < 0){
							if (x == x2 && y + 1 == y2 - 1) {
								continue;
							}
							y++;
							y2--;
							break;
						}
						if (f == 3 && x < wFinal - 1 && _aaData[y][x + 1] < 0 && x2 > 0 && _aaData[y2][x2 - 1] < 0){
							if (y == y2 && x + 1 == x2 - 1) {
								continue;
							}
							x++;
							x2--;
							break;
						}
					}
					if (j >= dirOrder.length){
						//四个方向都走不通
						int nAdjust2;
						if (cntBox < nMin) {
							// Each dead end cuts further back. Example with wFinal 4, cntBox 7 and
							// the first dead end: nAdjust2 = 7 - 2 + 2 - 1 = 6, so index 6 and its
							// mirror are erased and the walk resumes from index 5 with cntBox 5,
							// which the loop top rewrites.
							nAdjust++;
							nAdjust2 = cntBox - wFinal / 2 + 2 - nAdjust;
							// Once the cut point reaches 0 or below, the attempt falls through to
							// the break and a new layout is drawn.
							if (nAdjust2 > 0) {
								for (y = 0; y < hFinal; y++) {
									for (x = 0; x < wFinal; x++) {
										// Values of 1000 and up are mirrors or obstacles and are
										// left alone; each erased primary cell also clears its
										// mirror.
										if (_aaData[y][x] >= nAdjust2 && _aaData[y][x] < 1000) {
											_aaData[y][x] = -1;
											_aaData[hFinal - y - 1][wFinal - x - 1] = -1;
										} else {
											if (_aaData[y][x] == nAdjust2 - 1) {
												ptEnd.set(x, y);
											}
										}
									}
								}
								// Here ptEnd only serves as the resume point; it is overwritten
								// when a path is accepted.
								x = ptEnd.x;
								y = ptEnd.y;
								x2 = wFinal - x - 1;
								y2 = hFinal - y - 1;
								cntBox = nAdjust2 - 1;
								continue;
							}
						}
						if (cntBox >= nMin) {
							//记录终点
							ptEnd.set(x, y);
							//统计与对称路径相邻的格子数
							nAdjust2 = 0;
							for (y = 0; y < hFinal; y++) {
								for (x = 0; x < wFinal; x++) {
									// Obstacles are removed at this point, so only path cells stay
									// filled in an accepted layout.
									if (_aaData[y][x] >= 10000) {
										_aaData[y][x] = -1;
									}
				    				// Counts primary cells other than the start (index above 0)
				    				// that touch a mirror cell other than the mirror start (1001
				    				// to 9999). The else-if chain counts each such cell once.
				    				if (_aaData[y][x] > 0 && _aaData[y][x] < 1000) {
				    					if (x > 0 && _aaData[y][x - 1] > 1000 && _aaData[y][x - 1] < 10000) {
				    						nAdjust2++;
				    					} 
				    					else if (x < wFinal - 1 && _aaData[y][x + 1] > 1000 && _aaData[y][x + 1] < 10000) {
				    						nAdjust2++;
				    					}
				    					else if (y > 0 && _aaData[y - 1][x] > 1000 && _aaData[y - 1][x] < 10000) {
				    						nAdjust2++;
				    					}
				    					else if (y < hFinal - 1 && _aaData[y + 1][x] > 1000 && _aaData[y + 1][x] < 10000) {
				    						nAdjust2++;
				    					}
				    				}
								}
							}
							// The threshold is the larger of wFinal / 2 and wFinal - nInit / 10;
							// for wFinal 4 and nInit 5 that is 4.
							if (wFinal - nInit / 10 < wFinal / 2) {
								nAdjust = wFinal / 2;
							} else {
								nAdjust = wFinal - nInit / 10;
							}
							if (nAdjust2 >= nAdjust) {
								// Tries the start first, then the end. j stays below 2 only when
								// one of them lies off the border with exactly three filled
								// neighbours.
								for (j = 0; j < 2; j++) {
									if (j == 0) {
										x = x0;
										y = y0;
									} else {
										x = ptEnd.x;
										y = ptEnd.y;
									}
									//检查周边是否恰有三个非空位置
									nAdjust2 = 0;
									if (x > 0 && _aaData[y][x - 1] >= 0) {
										nAdjust2++;
									}
									if (y > 0 && _aaData[y - 1][x] >= 0) {
										nAdjust2++;
									}
									if (x < wFinal - 1 && _aaData[y][x + 1] >= 0) {
										nAdjust2++;
									}
									if (y < hFinal - 1 && _aaData[y + 1][x] >= 0) {
										nAdjust2++;
									}
									if (nAdjust2 != 3 || x <= 0 || x >= wFinal - 1 || y <= 0 || y >= hFinal - 1) {
										continue;
									} else {
										break;
									}
								}
								if (j < 2 || nInit >= 20) {
									//检查四边是否都有非空位置
									//左边
									x = 0;
									for (y = 0; y < hFinal; y++) {
										if (_aaData[y][x] >= 0) {
											break;
										}
									}
									// Each edge scan leaves its index below the limit only when it
									// found a filled cell, so all four edges must hold part of the
									// path.
									if (y < hFinal) {
										//右边
										x = wFinal - 1;
										for (y = 0; y < hFinal; y++) {
											if (_aaData[y][x] >= 0) {
												break;
											}
										}
										if (y < hFinal) {
											//上边
											y = 0;
											for (x = 0; x < wFinal; x++) {
												if (_aaData[y][x] >= 0) {
													break;
												}
											}
											if (x < wFinal) {
												//下边
												y = hFinal - 1;
												for (x = 0; x < wFinal; x++) {
													if (_aaData[y][x] >= 0) {
														break;
													}
												}
												if (x < wFinal) {
													//终点会在哪
													int nEnd = Rand(cntBox / 2) + cntBox / 4;
													if (nEnd < 3 || nEnd >= cntBox - 3
															|| nEnd < cntBox / 4 || nEnd >= cntBox * 3 / 4) {
														nEnd = cntBox / 2;
													}
													if (nEnd < 3 || nEnd >= cntBox - 3
															|| nEnd < cntBox / 4 || nEnd >= cntBox * 3 / 4) {
														ptEnd2.set(-1, -1);
														return;
													}
													for (y = 0; y < hFinal; y++) {
														for (x = 0; x < wFinal; x++) {
															if (_aaData[y][x] == nEnd) {
																ptEnd2.set(x, y);
																// Setting y to 1000 ends the outer scan once the
																// cell is found.
																y = 1000;
																break;
															}
														}
													}
													return;
												}
											}
										}
									}
								}
							}
						}
						// Reached when any check fails; leaves the walk so a fresh layout is
						// drawn.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Slots 0 to 2 are 4x4 solid tiles and the rest are bitmaps from resources; slots 10 to 15
	 * stay empty.
	 */
	Bitmap aBmpMain[] = new Bitmap[20];
	/**
	 * Largest board size; each level uses a w by h corner of every grid array.
	 */
	int MX = 7;
	int MY = 9;
	CGameData013 cData = new CGameData013();
	/**
	 * Cell pitch in pixels.
	 */
	int space = 68;
	CUiEffect effMove = new CUiEffect();
	
	CUiPic aaPicBack[][];
	CUiPic aaPicBox[][];
	CUiEffect aaEffBox[][];
	
	/**
	 * Player board: path indices from 0, mirror cells at 1000 + index, -1 for empty.
	 */
	int aaData[][];
	/**
	 * Solution from the generator; a cell belongs to the puzzle when its value here is 0 or more.
	 */
	int aaData0[][];
	/**
	 * Board kept while a hint is on, restored in OnPaint when the hint ends.
	 */
	int aaData2[][];
	/**
	 * Undo ring of 100 boards, using slot nowSave % 100.
	 */
	int aaaSave[][][];
	/**
	 * Head of the primary path as found by UpdateData; x is -1 when there is none.
	 */
	Point ptNow;
	int nowSave;
	int minSave;
	/**
	 * Solid tiles are 4x4 and scaled by (68 - 4) / 4 = 16 to fill a 64-pixel cell. Every cell gets
	 * a back picture, a box picture on top of it for the path piece, and a flash effect; the
	 * positions set here are replaced by SetChildPos in CreateGameData. The rule grid is built the
	 * same way inside uiRule.
	 */
	public CGameMain0013() {
		super(R.drawable.back067, btnHelp, btnPre, 4);
		
		aaPicBack = new CUiPic[MY][MX];
		aaPicBox = new CUiPic[MY][MX];
		aaEffBox = new CUiEffect[MY][MX];
		aaData = new int[MY][MX];
		aaData0 = new int[MY][MX];
		aaData2 = new int[MY][MX];
		aaaSave = new int[100][MY][MX];
		ptNow = new Point();

		for (int i = 0; i < 3; i++) {
			aBmpMain[i] = ImageHW.CreateBmp(4, 4);
		}
		ImageHW.FillBmp(aBmpMain[0], 0xffb0b0b0);
		ImageHW.FillBmp(aBmpMain[1], 0xff280a28);
		ImageHW.FillBmp(aBmpMain[2], 0xff964517);
		
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.square_red);
		
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g056_006);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g057_009);
		
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g013_010);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g013_011);
		aBmpMain[8] = ImageHW.GetBmp(R.drawable.g013_012);
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.g013_013);
		
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g013_020);
		aBmpMain[17] = ImageHW.GetBmp(R.drawable.g013_021);
		aBmpMain[18] = ImageHW.GetBmp(R.drawable.g013_022);
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.g013_023);
		
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				aaPicBack[y][x] = new CUiPic(-1);
				aaPicBack[y][x].fScaledX = (space - 4)/4;
				aaPicBack[y][x].fScaledY = (space - 4)/4;
				Add(aaPicBack[y][x], space * x + 2, (y == 0 ? 0 : 20) + (space * y + 60 + 10 + 0));
				
				aaPicBox[y][x] = new CUiPic(-1);
				aaPicBack[y][x].Add(aaPicBox[y][x], -2, -2);
				
				aaEffBox[y][x] = new CUiEffect();
				aaEffBox[y][x].SetFlash(0, 0, 800 * 1000 * 1000, aBmpMain[3], 800*1000, 0, 0, 0, 0, 128, 255, 0, 0, 1, 1, 1, 1);
				aaPicBack[y][x].Add(aaEffBox[y][x]);
			}
		}
		
		Add(effMove, 0, 0);
		
		int x, y;
		for (y = 0; y < MYRule; y++) {
			for (x = 0; x < MXRule; x++) {
				aaPicBackRule[y][x] = new CUiPic(-1);
				aaPicBackRule[y][x].fScaledX = (space - 4)/4;
				aaPicBackRule[y][x].fScaledY = (space - 4)/4;
				uiRule.Add(aaPicBackRule[y][x], space * x + 2, (y == 0 ? 0 : 20) + (space * y + 60 + 10 + 0));
				
				aaPicBoxRule[y][x] = new CUiPic(-1);
				aaPicBackRule[y][x].Add(aaPicBoxRule[y][x], -2, -2);
				
				aaEffBoxRule[y][x] = new CUiEffect();
				aaPicBackRule[y][x].Add(aaEffBoxRule[y][x], -2, -2);
			}
		}
		
		uiRule.Add(effMoveRule, 0, 0);
	}
	/**
	 * flagShowHelp -1 means no hint is active.
	 */
	public void SetData0() {
		flagShowHelp = -1;
	}
	@Override
	void CreateGameData() {
		super.CreateGameData();
		
		SetData0();
		int level = CGV.levelSelect;
		// The seed depends only on mode and level, so each level regenerates the same puzzle; mode
		// 1 level 7 gives 10000007.
		cData.SetRandSeed(CGV.modeSelect * 10000000 + level);
		int w, h;
		// Board size grows with mode and level: mode 0 below level 5 uses 4 columns by 5 rows, and
		// any mode above 3 uses 7 columns with 8 or 9 rows chosen at random.
		switch(CGV.modeSelect) {
			case 0:
				if (level < 5) {
					w = MX - 3;
					h = MY - 4;
				} else {
					w = MX - 2;
					h = MY - 4;
				}
				break;
			case 1:
				if (level < 150) {
					w = MX - 2;
				} else {
					w = MX - 1;
				}
				h = MY - 3;
				break;
			case 2:
				if (level < 300) {
					w = MX - 1;
				} else {
					w = MX;
				}
				h = MY - 2;
				break;
			case 3:
				w = MX;
				if (level < 300) { 
					h = MY - 1;
				} else {
					h = MY;
				}
				break;
			default:
				w = MX;
				h = MY - cData.Rand(2);
		}
		Point ptTmp = new Point();
		// Centres the board: for w 7, (480 - 476) / 2 = 2; for h 9, (660 - 612) / 2 + 60 = 84.
		ptTmp.x = (480 - space * w)/2;
		ptTmp.y = (660 - space * h)/2 + 60;
		cData.GetData(w, h);
		
		int x, y;
		for (y = 0; y < MY; y++) {
			for (x = 0; x < MX; x++) {
				if (y < cData.hFinal && x < cData.wFinal) {
					aaData[y][x] = -1;
					aaPicBack[y][x].m_isShow = true;
					SetChildPos(aaPicBack[y][x], ptTmp.x + space * x + 2, ptTmp.y + space * y + 2);
				} else {
					aaPicBack[y][x].m_isShow = false;
				}
			}
		}
		// aaData briefly holds the solution so aaData0 can take a copy; the loop below then paints
		// backgrounds from it and clears it to -1.
		CopyData(aaData, cData._aaData);
		CopyData(aaData0, aaData);
		for (y = 0; y < cData.hFinal; y++) {
			for (x = 0; x < cData.wFinal; x++) {
				if (aaData[y][x] < 0) {
					aaPicBack[y][x].m_bmpArea = null;
				} else {
					// ptEnd and ptEnd2 get the distinct background from slot 2; a ptEnd2 of (-1,
					// -1) never matches.
					if (y == cData.ptEnd.y && x == cData.ptEnd.x) {
						aaPicBack[y][x].m_bmpArea = aBmpMain[2];
					}
					else if (y == cData.ptEnd2.y && x == cData.ptEnd2.x) {
						aaPicBack[y][x].m_bmpArea = aBmpMain[2];
					}
					else {
						aaPicBack[y][x].m_bmpArea = aBmpMain[1];
					}
				}
				aaData[y][x] = -1;
			}
		}
		int x0 = cData.ptNow0.x;
		int y0 = cData.ptNow0.y;
		aaData[y0][x0] = 0;
		aaData[cData.hFinal - y0 - 1][cData.wFinal - x0 - 1] = 1000;
		
		// Example: cntBox 12 in mode 1 gives 12 / 4 - 0 = 3.
		btnHelp.SetMaxHelp(cData.cntBox/4 - CGV.modeSelect/4, 0);
		
		UpdateData();
		// nowSave -1 makes the first SaveData use slot 0, and minSave 0 marks that slot as the
		// oldest undo point.
		nowSave = -1;
		minSave = 0;
		SaveData();
	}
	/**
	 * nowSave only grows. minSave trails it by at most 99, so undo reaches back no more than 99
	 * saves.
	 */
	public void SaveData() {
		nowSave++;
		if (minSave < nowSave - 99) {
			minSave = nowSave - 99;
		}
		int n = nowSave % 100;
		CopyData(aaaSave[n], aaData);
		// btnPre gets flag 2 when no earlier snapshot is left to load.
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
		isNewData = false;
	}
	/**
	 * n is clamped to the oldest kept snapshot, so repeated undo stops at minSave. The next
	 * SaveData writes over the slot after the one loaded.
	 */
	public void LoadData(int n) {
		if (n < minSave) {
			n = minSave;
		}
		nowSave = n;
		CopyData(aaData, aaaSave[n % 100]);
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
		
	}
	/**
	 * Copies the whole 9 by 7 grid from b into a.
	 */
	public void CopyData(int[][] a, int[][] b) {
		CGV.CopyIntArray2(a, b, MY, MX);
	}
	Point ptNowRule = new Point();
	/**
	 * Redraws the path pieces from aaData and judges the board, returning true only when every
	 * solution cell is filled and no failure case applies. Walking from index 0, it looks for
	 * index d among the four neighbours. f is the step just taken and f0 = (f + 2) % 4 points back
	 * at the previous cell, so each piece is chosen from where the path enters and leaves. The
	 * mirror cell gets the matching piece turned 180 degrees.
	 */
	public boolean UpdateData() {
		ptNow.x = -1;
		effMove.m_isShow = false;
		int x, y;
		for (y = 0; y < MY; y++) {
			for (x = 0; x < MX; x++) {
				aaEffBox[y][x].m_isShow = false;
			}
		}
		boolean isWin = true;
		int x0 = -1, y0 = -1;
		this.fSave = -1;
		for (y = 0; y < cData.hFinal; y++) {
			for (x = 0; x < cData.wFinal; x++) {
				aaPicBox[y][x].m_bmpArea = null;
				
				if (aaData[y][x] == 0) {
					x0 = x;
					y0 = y;
				} 
				// isWin turns false at the first solution cell that is still empty.
				if (isWin && aaData0[y][x] >= 0 && aaData[y][x] < 0) {
					isWin = false;
				}
			}
		}
		if (x0 >= 0) {
			x = x0;
			y = y0;
			
			int f = -1, f0;
			int d = 1;
			while(true) {
				// On the first pass f is -1, so f0 is 1; f0 is not used while d is 1.
				f0 = (f + 2)%4;
				x0 = x;
				y0 = y;
				f = -1;
				
				if (y > 0 && aaData[y - 1][x] == d) {
					f = 0;
					y--;
				}
				else if (x > 0 && aaData[y][x - 1] == d) {
					f = 1;
					x--;
				}
				else if (y < cData.hFinal - 1 && aaData[y + 1][x] == d) {
					f = 2;
					y++;
				}
				else if (x < cData.wFinal - 1 && aaData[y][x + 1] == d) {
					f = 3;
					x++;
				}
				// When no neighbour holds d, the current cell is the head. A lone start shows the
				// start pieces; otherwise the head piece points back along f0, the move effect
				// flashes on it, and fSave keeps f0.
				if (f < 0) {
					if (d == 1) {
						aaPicBox[y][x].m_bmpArea = aBmpMain[6];
						effMove.SetFlash(1, 0, 800 * 1000 * 1000, aBmpMain[5], 400*1000, 
							aaPicBack[y][x].m_ptPos.x - 2, aaPicBack[y][x].m_ptPos.y - 2, 
							aaPicBack[y][x].m_ptPos.x - 2, aaPicBack[y][x].m_ptPos.y - 2,
							128, 255, 0, 0, 1, 1, 1, 1);
						aaPicBox[cData.hFinal - y - 1][cData.wFinal - x - 1].m_bmpArea = aBmpMain[16];
					} else {
						aaPicBox[y][x].m_bmpArea = aBmpMain[7];
						aaPicBox[y][x].rotation = f0 * -90;
						effMove.SetFlash(1, 0, 800 * 1000 * 1000, aBmpMain[4], 400*1000, 
							aaPicBack[y][x].m_ptPos.x - 2, aaPicBack[y][x].m_ptPos.y - 2, 
							aaPicBack[y][x].m_ptPos.x - 2, aaPicBack[y][x].m_ptPos.y - 2,
							128, 255, f0 * -90, f0 * -90, 1, 1, 1, 1);
						this.fSave = f0;
						aaPicBox[cData.hFinal - y - 1][cData.wFinal - x - 1].m_bmpArea = aBmpMain[17];
						aaPicBox[cData.hFinal - y - 1][cData.wFinal - x - 1].rotation = (f0 + 2) * -90;
					}
					ptNow.set(x, y);
					break;
				}
				// The start cell's piece faces the first step.
				if (d == 1) {
					aaPicBox[y0][x0].m_bmpArea = aBmpMain[7];
					aaPicBox[y0][x0].rotation = f * -90;
					
					aaPicBox[cData.hFinal - y0 - 1][cData.wFinal - x0 - 1].m_bmpArea = aBmpMain[17];
					aaPicBox[cData.hFinal - y0 - 1][cData.wFinal - x0 - 1].rotation = (f + 2) * -90;
				}
				else if ((f + 2)%4 == f0) {
					aaPicBox[y0][x0].m_bmpArea = aBmpMain[8];
					aaPicBox[y0][x0].rotation = f0 * -90;
					
					aaPicBox[cData.hFinal - y0 - 1][cData.wFinal - x0 - 1].m_bmpArea = aBmpMain[18];
					aaPicBox[cData.hFinal - y0 - 1][cData.wFinal - x0 - 1].rotation = f0 * -90;
				}
				else {
					aaPicBox[y0][x0].m_bmpArea = aBmpMain[9];
					if (f == 0 && f0 == 1 || f == 1 && f0 == 0) {
		    			aaPicBox[y0][x0].rotation = 0;
		    		}
		    		else 
		    		if (f == 1 && f0 == 2 || f == 2 && f0 == 1) {
		    			aaPicBox[y0][x0].rotation = -90;
		    		}
		    		else 
		    		if (f == 2 && f0 == 3 || f == 3 && f0 == 2) {
		    			aaPicBox[y0][x0].rotation = 90 * 2;
		    		}
		    		else 
		    		if (f == 3 && f0 == 0 || f == 0 && f0 == 3) {
		    			aaPicBox[y0][x0].rotation = 90;
		    		}
					
					aaPicBox[cData.hFinal - y0 - 1][cData.wFinal - x0 - 1].m_bmpArea = aBmpMain[19];
					aaPicBox[cData.hFinal - y0 - 1][cData.wFinal - x0 - 1].rotation = 180 + aaPicBox[y0][x0].rotation;
				}
				d++;
			}
		} else {
			effMove.m_isShow = false;
		}
		// Failure when a mirror cell (1000 or more) covers ptEnd or ptEnd2: those cells flash and
		// state 20000 starts unless a hint is showing. Saving the losing board first means
		// FailToGame's nowSave - 1 reloads the snapshot before it.
		if (aaData[cData.ptEnd.y][cData.ptEnd.x] >= 1000 || cData.ptEnd2.x >= 0 && aaData[cData.ptEnd2.y][cData.ptEnd2.x] >= 1000) {
			if (aaData[cData.ptEnd.y][cData.ptEnd.x] >= 1000) {
				aaEffBox[cData.ptEnd.y][cData.ptEnd.x].m_isShow = true;
			}
			if (cData.ptEnd2.x >= 0 && aaData[cData.ptEnd2.y][cData.ptEnd2.x] >= 1000) {
				aaEffBox[cData.ptEnd2.y][cData.ptEnd2.x].m_isShow = true;
			}
			isWin = false;
			if (!btnHelp.isShowHelp) {
				if (isNewData) {
					SaveData();
				}
				m_flagNext = 20000;
			}
		} else
		if (aaData[cData.ptEnd.y][cData.ptEnd.x] >= 0 && cData.ptEnd2.x >= 0 && aaData[cData.ptEnd2.y][cData.ptEnd2.x] >= 0) {
			int nCount = 0;
			for (y = 0; y < cData.hFinal; y++) {
				for (x = 0; x < cData.wFinal; x++) {
					if (aaData[y][x] < 0 && aaData0[y][x] >= 0) {
						aaEffBox[y][x].m_isShow = true;
						nCount++;
					}
				}
			}
			if (nCount > 0) {
				isWin = false;
				if (!btnHelp.isShowHelp) {
					if (isNewData) {
						SaveData();			
					}
					m_flagNext = 20000;
				}
			}
		}
		return isWin;
	}
	@Override
	void FailToGame() {
		SetData0();
		LoadData(nowSave - 1);
		UpdateData();
		m_flagMain = 100;
		m_flagNext = 100;
	}
	
	/**
	 * Applies a pending state change once and restarts m_ctimeFlag with that state's duration.
	 * State 10000 (solved) passes 9999 to CGameMain, and state 20000 (failure) passes 19999.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch(m_flagMain) {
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
				case 20000:
					CGameMain.m_flagNext = 19999;
					break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	/**
	 * Only state 1 times out, moving to play state 100 after 100.
	 */
	public void Timer() {
		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag) {
				switch(m_flagMain) {
					case 1:
						m_flagNext = 100;
						break;
				}
			}
		}
	}
	CTimeHW ctimeHelp = new CTimeHW();
	int m_timePlayPre = -1;
	@Override
	public void OnPaint(Point pt) {
		Timer();
		UpdateFlag();
		
		super.OnPaint(pt);
		
		if (!btnHelp.isShowHelp) {
			if (flagShowHelp >= 0) {
				CopyData(aaData, aaData2);
				UpdateData();
				
				flagShowHelp = -1;
			}
		}
		else
		if (flagShowHelp == 0) {
			if (ctimeHelp.Get() == ctimeHelp.GetSetTime()) {
				SetHelp0();
			}
		}
	}
	int flagShowHelp = -1;
	int[] dirOrder = new int[4];
	/**
	 * Fills aaData with a random symmetric walk from the start, letting the primary side step only
	 * onto solution cells. It retries from scratch until the walk reaches wFinal * hFinal / 4
	 * pairs (5 for a 4x5 board), then redraws and restarts ctimeHelp so OnPaint can call it again.
	 */
	void SetHelp0() {
		ctimeHelp.Set(0, 500);
		CGV.SetArray(dirOrder, dirOrder.length, 0);
		
		int x, y, x2, y2;
    	while(true) {
    		int cnt = 0;
    		x = -1;
    		y = -1;
    		x2 = -1;
    		y2 = -1;
	    	int nInit = 0;
	    	CGV.FillArrayInt2(aaData, -1, cData.hFinal, cData.wFinal); 
	    	while (nInit < cData.wFinal * cData.hFinal/4) {
		    	nInit++;
		    	// The first pass places the start; x2 and y2 from the previous pass are what the
		    	// later direction tests check.
		    	if (x < 0) {
			    	x = cData.ptNow0.x;
			    	y = cData.ptNow0.y;
		    	} else {
		    		//随机一个方向
		    		CGV.RandArray(dirOrder, dirOrder.length, null);
		    		int i;
		    		int f;
		    		for (i = 0; i < dirOrder.length; i++) {
		    			f = dirOrder[i];
		    			//前一个位置判断
		    			int f0 = (f + 2)%4;
		    			if (f == 0 && y > 0 && aaData[y - 1][x] < 0 && aaData0[y - 1][x] >= 0 && y2 < cData.hFinal - 1 && aaData[y2 + 1][x2] < 0){
		    				if (x == x2 && y - 1 == y2 + 1) {
		    					continue;
		    				}
		    				y--;
		    				y2++;
		    				break;
		    			}
		    			if (f == 1 && x > 0 && aaData[y][x - 1] < 0 && aaData0[y][x - 1] >= 0 && x2 < cData.wFinal - 1 && aaData[y2][x2 + 1] < 0){
		    				if (y == y2 && x - 1 == x2 + 1) {
		    					continue;
		    				}
		    				x--;
		    				x2++;
		    				break;
		    			}
		    			if (f == 2 && y < cData.hFinal - 1 && aaData[y + 1][x] < 0 && aaData0[y + 1][x] >= 0 && y2 > 0 && aaData[y2 - 1][x2] < 0){
		    				if (x == x2 && y + 1 == y2 - 1) {
		    					continue;
		    				}
		    				y++;
		    				y2--;
		    				break;
		    			}
		    			if (f == 3 && x < cData.wFinal - 1 && aaData[y][x + 1] < 0 && aaData0[y][x + 1] >= 0 && x2 > 0 && aaData[y2][x2 - 1] < 0){
		    				if (y == y2 && x + 1 == x2 - 1) {
		    					continue;
		    				}
		    				x++;
		    				x2--;
		    				break;
		    			}
		    		}
		    		// A dead end ends this try, and the outer loop starts over on an empty board.
		    		if (i >= dirOrder.length) {
		    			break;
		    		}
		    	}
		    	x2 = cData.wFinal - x - 1;
		    	y2 = cData.hFinal - y - 1;
		    	
		    	aaData[y][x] = cnt;
				aaData[y2][x2] = 1000 + cnt;
		    	cnt++;
				if (cnt >= cData.wFinal * cData.hFinal/4) {
					break;
				}
	    	}
	    	//检查断点
	    	if (cnt >= cData.wFinal * cData.hFinal/4) {
	    		break;
	    	}
    	}
		UpdateData();
	}
	/**
	 * True once the board has changed since the last SaveData.
	 */
	boolean isNewData;
	int fSave = -1;
	@Override
	public void OnMessage(Point ptDown, int msg, int para, int iParam2) {
		if (m_flagMain <= 0) {
			return;
		}
		super.OnMessage(ptDown, msg, para, iParam2);
		
		if (btnHelp.isShowHelp && flagShowHelp < 0) {
			SetData0();
			// The hint level from the help button is doubled: level 2 reveals solution indices 0
			// to 4 and mirrors 1000 to 1004. Level 0 shows the random-walk hint instead.
			flagShowHelp = btnHelp.m_nowHelp * 2;
			
			// The player board is kept in aaData2 so OnPaint can restore it.
			CopyData(aaData2, aaData);
			if (flagShowHelp != 0) {
				int y, x;
				for (y = 0; y < cData.hFinal; y++) {
					for (x = 0; x < cData.wFinal; x++) {
						if (aaData0[y][x] >= 0 && aaData0[y][x] % 1000 <= flagShowHelp) {
							aaData[y][x] = aaData0[y][x];
						}
						else {
							aaData[y][x] = -1;
						}
					}
				}
				UpdateData();
			}
			else {
				SetHelp0();
			}
		} else 
		if (CGV.IsMouseUp(btnPre)) { 
			// Undo goes back one snapshot and forces play state 100, both here and in CGameMain.
			SetData0();
    		LoadData(nowSave - 1);
    		UpdateData();
    		m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
		} 
		else
		if (m_flagMain == 100) {
			// Message codes 1 and 2 both locate the tapped solution cell; only code 2 can cut the
			// path, and either code can extend it.
			if (msg == 2 || msg == 1) {
				int x, y;
				for (int j = 0; j < cData.hFinal; j++) {
					for (int i = 0; i < cData.wFinal; i++) {
						if (aaData0[j][i] < 0) {
							continue;
						}
						if (!CGV.IsInRect2(ptDown.x, ptDown.y, 
								aaPicBack[j][i].m_ptPos.x - 2, aaPicBack[j][i].m_ptPos.y - 2, space, space)) {
							continue;
						}
						x = i;
						y = j;
						// Tapping a primary cell cuts the path after it: every higher index and
						// its mirror are cleared, so the tapped cell becomes the head. Tapping the
						// start leaves only the two starting cells.
						if (msg == 2 && aaData[y][x] >= 0 && aaData[y][x] < 1000) {
							//清除
							for (j = 0; j < cData.hFinal; j++) {
								for (i = 0; i < cData.wFinal; i++) {
									if (aaData[j][i] < 1000 && aaData[j][i] > aaData[y][x]) {
										aaData[j][i] = -1;
										aaData[cData.hFinal - j - 1][cData.wFinal - i - 1] = -1;
									}
								}
							}
							UpdateData();
							isNewData = true;
						} else 
						if (ptNow.x >= 0 && aaData[y][x] < 0) {
							if (Math.abs(x - ptNow.x) + Math.abs(y - ptNow.y) == 1) {
								int f = -1;
								if (x == ptNow.x && y < ptNow.y) {
									f = 0;
								}
								else 
								if (x == ptNow.x && y > ptNow.y) {
									f = 2;
								}
								else 
								if (x < ptNow.x && y == ptNow.y) {
									f = 1;
								}
								else 
								if (x > ptNow.x && y == ptNow.y) {
									f = 3;
								}
								// A snapshot is taken before each turn: fSave and f differ in
								// parity only when the new step is perpendicular to the last one.
								if (fSave >= 0 && f >= 0 && (fSave + f)%2 == 1) {
									SaveData();
								}
								aaData[y][x] = aaData[ptNow.y][ptNow.x] + 1;
								aaData[cData.hFinal - y - 1][cData.wFinal - x - 1] = aaData[y][x] + 1000;
								isNewData = true;
								// A true result from UpdateData means the board is solved: state
								// 10000 starts and a final save follows.
								if (UpdateData()) {
									m_flagNext = 10000;
									//存档
									SaveData();
								}
							}
						}
						//找到点中的格子后结束查找
						j = 100;
						break;
					}
				}
			}
			else if (msg == -1) {
				// Message -1 stores a changed board.
				if (isNewData) {
					SaveData();
				}
			}
		}
	}
	
	int cntPaintRule;
	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		
		cDataRule.SetRandSeed(12313440);
		int w = MXRule;
		int h = MYRule;
		Point ptTmp = new Point();
		ptTmp.x = (480 - space * w)/2;
		ptTmp.y = 60;
		cDataRule.GetData(w, h);
		
		int x, y;
		for (y = 0; y < MYRule; y++) {
			for (x = 0; x < MXRule; x++) {
				if (y < cDataRule.hFinal && x < cDataRule.wFinal) {
					aaDataRule[y][x] = -1;
					aaPicBackRule[y][x].m_isShow = true;
					uiRule.SetChildPos(aaPicBackRule[y][x], ptTmp.x + space * x + 2, ptTmp.y + space * y + 2);
				} else {
					aaPicBackRule[y][x].m_isShow = false;
				}
			}
		}
		CGV.CopyIntArray2(aaDataRule, cDataRule._aaData, MYRule, MXRule);
		for (y = 0; y < cDataRule.hFinal; y++) {
			for (x = 0; x < cDataRule.wFinal; x++) {
				if (aaDataRule[y][x] >= 0 && aaDataRule[y][x] < 1000) {
					aaPaintRuleData[aaDataRule[y][x]][0] = x;
					aaPaintRuleData[aaDataRule[y][x]][1] = y;
				}
				if (aaDataRule[y][x] < 0) {
					aaPicBackRule[y][x].m_bmpArea = null;
				} else {
					if (y == cDataRule.ptEnd.y && x == cDataRule.ptEnd.x) {
						aaPicBackRule[y][x].m_bmpArea = aBmpMain[2];
					}
					else if (y == cDataRule.ptEnd2.y && x == cDataRule.ptEnd2.x) {
						aaPicBackRule[y][x].m_bmpArea = aBmpMain[2];
					}
					else {
						aaPicBackRule[y][x].m_bmpArea = aBmpMain[1];
					}
				}
				aaDataRule[y][x] = -1;
			}
		}
		x = cDataRule.ptNow0.x;
		y = cDataRule.ptNow0.y;
		aaDataRule[y][x] = 0;
		aaDataRule[cDataRule.hFinal - y - 1][cDataRule.wFinal - x - 1] = 1000;
		// This is the highest step index PaintRule adds, so the demo ends on the generator's last
		// cell.
		cntPaintRule = cDataRule.cntBox - 1;
		
		for (y = 0; y < MYRule; y++) {
			for (x = 0; x < MXRule; x++) {				
				aaEffBoxRule[y][x].m_isShow = false;
			}
		}
		UpdateDataRule();
		flagPaintRule = -1;
		// The first step waits 2000.
		ctimePaintRule.Set(0, 2 * 1000);
	}
	@Override
	void PaintRule(Point pt) {
		uiRule.OnPaintPre();
		
		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y - 60);
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			// Values of 1000 or more mark a step whose pieces are still hidden; % 1000 recovers
			// the step.
			if (flagPaintRule >= 1000) {
				flagPaintRule %= 1000;
				//清除闪烁的
				int x, y, x0, y0, x2, y2;
				
				x = aaPaintRuleData[flagPaintRule][0];
				y = aaPaintRuleData[flagPaintRule][1];
				x0 = aaPaintRuleData[flagPaintRule + 1][0];
				y0 = aaPaintRuleData[flagPaintRule + 1][1];
				// MXRule and MYRule equal the demo's wFinal and hFinal, so this gives the mirror
				// cell.
				x2 = MXRule - x0 - 1;
				y2 = MYRule - y0 - 1;
				
				aaPicBoxRule[y0][x0].m_isShow = true;
				aaEffBoxRule[y0][x0].m_isShow = false;
				
				aaPicBoxRule[y2][x2].m_isShow = true;
				aaEffBoxRule[y2][x2].m_isShow = false;
				ctimePaintRule.Set(0, 500);
			}
			else if (flagPaintRule < cntPaintRule - 1) {
				flagPaintRule++;
				int x, y, x0, y0, x2, y2;
				
				x = aaPaintRuleData[flagPaintRule][0];
				y = aaPaintRuleData[flagPaintRule][1];
				x0 = aaPaintRuleData[flagPaintRule + 1][0];
				y0 = aaPaintRuleData[flagPaintRule + 1][1];
				x2 = MXRule - x0 - 1;
				y2 = MYRule - y0 - 1;
				
				aaDataRule[y0][x0] = flagPaintRule + 1;
				aaDataRule[y2][x2] = flagPaintRule + 1 + 1000;
				UpdateDataRule();
				
				aaPicBoxRule[y0][x0].m_isShow = false;
				aaPicBoxRule[y2][x2].m_isShow = false;
				
				aaEffBoxRule[y0][x0].SetMove2(3, 0, 500, 
						aaPicBoxRule[y0][x0].m_bmpArea, 
						0, 0, 0, 0, 
						0, 255, 
						aaPicBoxRule[y0][x0].rotation, aaPicBoxRule[y0][x0].rotation, 
						1, 1, 1, 1);
				aaEffBoxRule[y2][x2].SetMove2(3, 0, 500, 
						aaPicBoxRule[y2][x2].m_bmpArea, 
						0, 0, 0, 0, 
						0, 255, 
						aaPicBoxRule[y2][x2].rotation, aaPicBoxRule[y2][x2].rotation, 
						1, 1, 1, 1);
				ctimePaintRule.Set(0, 500);
				flagPaintRule += 1000;
			}
			else if (flagPaintRule < 100) {
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 1500);
			}
			else if (flagPaintRule < 200) {
				int x, y, x2, y2;
				//清除所有线段
				for (y = 0; y < cDataRule.hFinal; y++) {
					for (x = 0; x < cDataRule.wFinal; x++) {
						if (aaDataRule[y][x] >= 0) {
							aaEffBoxRule[y][x].SetMove2(0, 0, 1000, 
									aaPicBoxRule[y][x].m_bmpArea, 
									0, 0, 0, 0, 
									255, 0, 
									aaPicBoxRule[y][x].rotation, aaPicBoxRule[y][x].rotation, 
									1, 1, 1, 1);
						}
						aaDataRule[y][x] = -1;
					}
				}
				x = cDataRule.ptNow0.x;
				y = cDataRule.ptNow0.y;
				aaDataRule[y][x] = 0;
				x2 = MXRule - x - 1;
				y2 = MYRule - y - 1;
				aaDataRule[y2][x2] = 1000;
				UpdateDataRule();
				flagPaintRule = 200;
				ctimePaintRule.Set(0, 1000);
			}
			else if (flagPaintRule < 300) {
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		
		uiRule.OnPaint(ptShow);
	}
	/**
	 * Demo board of 6 columns by 5 rows.
	 */
	int MXRule = 6;
	int MYRule = 5;
	CUiEffect effMoveRule = new CUiEffect();
	
	CUiPic aaPicBackRule[][] = new CUiPic[MYRule][MXRule];
	CUiPic aaPicBoxRule[][] = new CUiPic[MYRule][MXRule];
	CUiEffect aaEffBoxRule[][] = new CUiEffect[MYRule][MXRule];
	
	int aaDataRule[][] = new int[MYRule][MXRule];
	CGameData013 cDataRule = new CGameData013();
	/**
	 * Cell of each demo path index, stored as column then row.
	 */
	int aaPaintRuleData[][] = new int[20][2];
	/**
	 * Draws the demo board's pieces the same way UpdateData does, without the move effect, flashes
	 * or win checks.
	 */
	public void UpdateDataRule() {
		ptNowRule.x = -1;
		int x, y;
		for (y = 0; y < cDataRule.hFinal; y++) {
			for (x = 0; x < cDataRule.wFinal; x++) {
				aaPicBoxRule[y][x].m_bmpArea = null;
			}
		}
		int x0 = cDataRule.ptNow0.x;
		int y0 = cDataRule.ptNow0.y;
		
		if (x0 >= 0) {
			x = x0;
			y = y0;
			int f = -1, f0;
			int d = 1;
			while(true) {
				f0 = (f + 2)%4;
				x0 = x;
				y0 = y;
				f = -1;
				
				if (y > 0 && aaDataRule[y - 1][x] == d) {
					f = 0;
					y--;
				}
				else if (x > 0 && aaDataRule[y][x - 1] == d) {
					f = 1;
					x--;
				}
				else if (y < cDataRule.hFinal - 1 && aaDataRule[y + 1][x] == d) {
					f = 2;
					y++;
				}
				else if (x < cDataRule.wFinal - 1 && aaDataRule[y][x + 1] == d) {
					f = 3;
					x++;
				}
				if (f < 0) {
					if (d == 1) {
						aaPicBoxRule[y][x].m_bmpArea = aBmpMain[6];
						aaPicBoxRule[cDataRule.hFinal - y - 1][cDataRule.wFinal - x - 1].m_bmpArea = aBmpMain[16];
					} else {
						aaPicBoxRule[y][x].m_bmpArea = aBmpMain[7];
						aaPicBoxRule[y][x].rotation = f0 * -90;
						
						aaPicBoxRule[cDataRule.hFinal - y - 1][cDataRule.wFinal - x - 1].m_bmpArea = aBmpMain[17];
						aaPicBoxRule[cDataRule.hFinal - y - 1][cDataRule.wFinal - x - 1].rotation = (f0 + 2) * -90;
					}
					ptNowRule.set(x, y);
					break;
				}
				if (d == 1) {
					aaPicBoxRule[y0][x0].m_bmpArea = aBmpMain[7];
					aaPicBoxRule[y0][x0].rotation = f * -90;
					
					aaPicBoxRule[cDataRule.hFinal - y0 - 1][cDataRule.wFinal - x0 - 1].m_bmpArea = aBmpMain[17];
					aaPicBoxRule[cDataRule.hFinal - y0 - 1][cDataRule.wFinal - x0 - 1].rotation = (f + 2) * -90;
				}
				else if ((f + 2)%4 == f0) {
					aaPicBoxRule[y0][x0].m_bmpArea = aBmpMain[8];
					aaPicBoxRule[y0][x0].rotation = f0 * -90;
					
					aaPicBoxRule[cDataRule.hFinal - y0 - 1][cDataRule.wFinal - x0 - 1].m_bmpArea = aBmpMain[18];
					aaPicBoxRule[cDataRule.hFinal - y0 - 1][cDataRule.wFinal - x0 - 1].rotation = f0 * -90;
				}
				else {
					aaPicBoxRule[y0][x0].m_bmpArea = aBmpMain[9];
					if (f == 0 && f0 == 1 || f == 1 && f0 == 0) {
		    			aaPicBoxRule[y0][x0].rotation = 0;
		    		}
		    		else 
		    		if (f == 1 && f0 == 2 || f == 2 && f0 == 1) {
		    			aaPicBoxRule[y0][x0].rotation = -90;
		    		}
		    		else 
		    		if (f == 2 && f0 == 3 || f == 3 && f0 == 2) {
		    			aaPicBoxRule[y0][x0].rotation = 90 * 2;
		    		}
		    		else 
		    		if (f == 3 && f0 == 0 || f == 0 && f0 == 3) {
		    			aaPicBoxRule[y0][x0].rotation = 90;
		    		}
					
					aaPicBoxRule[cDataRule.hFinal - y0 - 1][cDataRule.wFinal - x0 - 1].m_bmpArea = aBmpMain[19];
					aaPicBoxRule[cDataRule.hFinal - y0 - 1][cDataRule.wFinal - x0 - 1].rotation = 180 + aaPicBoxRule[y0][x0].rotation;
				}
				d++;
			}
		}
	}
}
