package com.dalrenex;
import ZenleBex.UiBase.RandHW;

public class CGameMain0056 extends CGameMainBase
{
	int MX = 8;
	int MY = 10;
	
	public class CGameData014 extends RandHW
	{
		int MBOX = 99;
		int cntMoveFinal;
		int hFinal;
		int wFinal;

		/** 桌面数据 */
		int[][][] aaaData;

		/** 颜色数量 */
		int cntColorFinal;
		
		int cntTry = 0;//当前尝试次数
		int m_lvBoard;
		int m_lvIce;
		int[][] aaCheck;
		
		boolean[][][] aaaIsBoom;
		
		int[][][] aaaDisGem;
		int[][] aaLinkDis;
		int cntDisLink;
		
		int[][] aaDisSet;

		int[][][] aaaDisEffSet;
		int numDisEffSet;

		public CGameData014()
		{
			// Slot 0 is board level, 1 gem value and 2 ice level, with negative meaning none.
			// Arrays are indexed [row][column].
			aaaData = new int[MY][MX][3];
			cntMoveFinal = 0;
			cntColorFinal = 0;
			m_lvBoard = 0;
			m_lvIce = 0;
			aaCheck = new int[MY][MX];
			aaaIsBoom = new boolean[MY][MX][100];
			aaaDisGem = new int[MY][MX][4];
			aaLinkDis = new int[100][MY * MX];
			aaDisSet = new int[MY * MX][2];
			cntDisLink = 0;
			aaaDisEffSet = new int[MY][MX][4];
			numDisEffSet = 0;
		}

		public void GetLogoData(int w, int h, int cntColor)
		{
			wFinal = w;
			hFinal = h;

			cntColorFinal = cntColor;

			cntMoveFinal = 10;

			// _GetLogoData always returns true, so this fills the board once. w and h are not
			// clamped and must not exceed MX and MY.
			while (!_GetLogoData(w, h))
			{
			}
		}

		public boolean _GetLogoData(int x, int y)
		{
			for (int h = 0; h < y; h++)
			{
				for (int w = 0; w < x; w++)
				{
					aaaData[h][w][0] = -1;
					aaaData[h][w][1] = Rand(cntColorFinal);
					aaaData[h][w][2] = -1;
				}
			}

			return true;
		}

		/** 生成关卡: 宽高、步数、颜色数量、硬板等级、冰块等级 */
		public void GetData(int w, int h, int cntMove, int cntColor, int lvBoard, int lvIce)
		{
			// 格子数
			int sx;
			int sy;
			
			if (w < MX)
				sx = w;
			else
				sx = MX;
			
			if (h < MY)
				sy = h;
			else
				sy = MY;
			
			// 最大步数
			int mo;

			if (cntMove < MBOX)
				mo = cntMove;
			else
				mo = MBOX;
			
			// 颜色数量
			cntColorFinal = cntColor;

			// Board level is capped at 4 and ice level at 2.
			m_lvBoard = lvBoard >= 4 ? 4 : lvBoard;
			m_lvIce = lvIce >= 2 ? 2 : lvIce;

			cntTry = 0;

			while (true)
			{
				cntTry++;

				// 尝试次数越多, 宽度和步数越小
				int tw;
				int th;
				int m;

				// Retries relax the level. Width drops by 1 at try 30 and every 30 after, moves at
				// try 50 and every 30 after, height every 50. At try 65 with width 8, sxr is 6, so
				// width is 6, moves one below the cap and height one below.
				int sxr = cntTry / 10;
				if (sxr < 0)
					tw = sx;
				else
					tw = sx - sxr / 3;

				if (sxr >= 1)
				{
					int twPrev = sx - (sxr - 1) / 3;
				}

				if (sxr < 2)
					m = mo;
				else
					m = mo - (sxr - 2) / 3;

				th = sy - cntTry / 50;

				// Each value is floored at half plus one, which is 5 for width 8 and 6 for height
				// 10, so late tries keep that size.
				if (tw < sx / 2 + 1)
					tw = sx / 2 + 1;
				if (th < sy / 2 + 1)
					th = sy / 2 + 1;
				if (m < mo / 2 + 1)
					m = mo / 2 + 1;

				wFinal = tw;
				hFinal = th;
				cntMoveFinal = m;

				if (_GetData(tw, th, m))
					break;

			}
		}

		public boolean _GetData(int s, int s2, int cntMove)
		{
			int i;

			int cnt = s * s2;

			int iSetNBlock = 0;

			int mx;
			int my;

			for (my = 0; my < s2; my++)
				for (mx = 0; mx < s; mx++)
				{
					aaaData[my][mx][0] = Rand(m_lvBoard);
					aaaData[my][mx][2] = Rand(m_lvIce + 1) - 1;
					aaCheck[my][mx] = 0;
				}
			
			// One board in four gets a full line of holes plus s2 / 3 random holes. Otherwise s2
			// random holes are dropped, and repeats can land on the same cell.
			if (Rand(4) == 0)
			{
				int xss;
				int yss;

				if (Rand(2) == 0)
				{
					// 竖直
					
					xss = Rand(wFinal - 2) + 1;
					// hFinal and wFinal equal s2 and s here, since GetData sets them just before
					// the call.
					for (i = 0; i < hFinal; i++)
						aaaData[i][xss][0] = -1;
				}
				else
				{
					yss = Rand(hFinal - 2) + 1;
					for (i = 0; i < wFinal; i++)
						aaaData[yss][i][0] = -1;
				}
				
				for (i = 0; i < s2 / 3; i++)
				{
					yss = Rand(cnt);
					aaaData[yss / s][yss % s][0] = -1;
				}
			}
			else
			{
				// 随机
				for (i = 0; i < s2; i++)
				{
					iSetNBlock = Rand(cnt);
					aaaData[iSetNBlock / s][iSetNBlock % s][0] = -1;
				}
			}
			// 变化
			
			for (int xs = 0; xs < 3 ; xs++)
			{
				// Three rounds of symmetry: 1 mirrors the right half onto the left, 2 the bottom
				// half onto the top, 3 does both, and 4 and 5 copy cells from the point opposite
				// through the centre. Only board and ice are copied, because colors are set later.
				int r = Rand(6);
				switch (r)
				{
				case 1:
				{
					// 水平
					for (my = 0; my < s2; my++)
					{
						for (mx = 0; mx < s / 2; mx++)
						{
							int dd = my;
							int dx = s - mx - 1;

							aaaData[dd][mx][0] = aaaData[dd][dx][0];
							aaaData[dd][mx][2] = aaaData[dd][dx][2];
						}

					}

				}
					break;
				case 2:
				{
					// 垂直
					for (my = 0; my < s2 / 2; my++)
					{
						int dy = s2 - my - 1;
						for (mx = 0; mx < s; mx++)
						{

							aaaData[my][mx][0] = aaaData[dy][mx][0];
							aaaData[my][mx][2] = aaaData[dy][mx][2];
						}

					}
				}
					break;
					case 3:
					{
						// 全
						for (my = 0; my < s2; my++)
						{
							for (mx = 0; mx < s / 2; mx++)
							{
								int dd = my;
								int dx = s - mx - 1;

								aaaData[dd][mx][0] = aaaData[dd][dx][0];
								aaaData[dd][mx][2] = aaaData[dd][dx][2];
							}

						}
						
						for (my = 0; my < s2 / 2; my++)
						{
							int dy = s2 - my - 1;
							for (mx = 0; mx < s; mx++)
							{

								aaaData[my][mx][0] = aaaData[dy][mx][0];
								aaaData[my][mx][2] = aaaData[dy][mx][2];
							}

						}
					}
						break;
						// 右下
					case 4:
					{
						int xd = 0;
						int yd = 0;
						
						for (int pd = 0; pd < cnt / 2; pd++)
						{
							// The walk follows anti-diagonals from a corner, and positions off the
							// grid undo the count, so cnt / 2 cells inside the grid are copied.
							if ((xd >= s)||( yd >= s2))
							{
								pd--;
							}
							else
							{
								aaaData[yd][xd][0] = aaaData[s2 - yd - 1][s - xd - 1][0];
								aaaData[yd][xd][2] = aaaData[s2 - yd - 1][s - xd - 1][2];
							}
							
							if (xd == 0)
							{
								xd = yd + 1;
								yd = 0;
							}
							else
							{
								xd--;
								yd++;
							}
						}
					}
						break;
						// 右上(对角)
					case 5:
					{
						int xd = 0;
						int yd = 0;
						
						for (int pd = 0; pd < cnt / 2; pd++)
						{
							if ((xd >= s)||( yd >= s2))
							{
								pd--;
							}
							else
							{
								aaaData[yd][s - xd - 1][0] = aaaData[s2 - yd - 1][xd][0];
								aaaData[yd][s - xd - 1][2] = aaaData[s2 - yd - 1][xd][2];
							}

							if (xd == 0)
							{
								xd = yd + 1;
								yd = 0;
							}
							else
							{
								xd--;
								yd++;
							}
						}
					}
						break;
					default:
						break;
					}

			}

			// 统计每格相邻的硬板数
			for (my = 0; my < s2; my++)
				for (mx = 0; mx < s; mx++)
				{
					// aaCheck counts how many of the four neighbours are live cells.
					if (aaaData[my][mx][0] >= 0)
					{
						if (my - 1 >= 0)
						{
							aaCheck[my - 1][mx] = aaCheck[my - 1][mx] + 1;

						}
						
						if (my + 1 < hFinal)
						{
							aaCheck[my + 1][mx] = aaCheck[my + 1][mx] + 1;
						}
						
						if (mx - 1 >= 0)
						{
							aaCheck[my][mx - 1] = aaCheck[my][mx - 1] + 1;
						}
						
						if (mx + 1 < wFinal)
						{
							aaCheck[my][mx + 1] = aaCheck[my][mx + 1] + 1;
						}
					}
				}
			
			int ares = 0;
			int ares2 = 0;
			
			for (my = 0; my < s2; my++)
				for (mx = 0; mx < s; mx++)
				{
					{
						if (aaaData[my][mx][0] >= 0 && aaCheck[my][mx] == 0)
						{
							ares++;

						}
						
						if (aaaData[my][mx][0] >= 0 && aaCheck[my][mx] == 4)
						{
							ares2++;
						}
					}
				}
			
			// Reject boards with more than two cells cut off from every neighbour, or with fewer
			// than (s-1)*(s2-1)/3 cells enclosed on all four sides: 21 for 8 by 10.
			if (ares > 2)
			{
				return false;
			}
			
			if (ares2 < (s - 1) * (s2 - 1) / 3)
			{
				return false;
			}

			int cnts = ares * 10;

			// 随机颜色;
			for (my = 0; my < s2; my++)
				for (mx = 0; mx < s; mx++)
				{
					if (aaaData[my][mx][0] >= 0)
					{
						aaaData[my][mx][1] = Rand(cntColorFinal);
						// Each live cell scores board level + 1 plus twice (ice level + 1), and
						// each isolated cell adds 10.
						cnts = cnts + aaaData[my][mx][0] + 1 + (aaaData[my][mx][2] + 1) * 2;
					}
					else
					{
						aaaData[my][mx][1] = -2;
						aaaData[my][mx][0] = -2;
						aaaData[my][mx][2] = -2;
					}
				}
			// The score is scaled by 4 / (10 - colors), so cntColorFinal must stay below 10. 60
			// points with 6 colors stay 60, and with 8 colors become 120.
			cnts = cnts * 4 / (10 - cntColorFinal);
			
			int cntsr = cnts;

			// 特殊格子
			int cra,crb;
			crb = 4;
			// Specials are added until the remaining score drops to the move count. Column, row or
			// block specials cost 20 and a rainbow 6 costs 25, and only plain gems 0 to 9 are
			// picked.
			while (cntsr > cntMoveFinal)
			{

				int xx = Rand(cnt);
				int yy = xx / s;
				int uu = xx % s;
				
				if (aaaData[yy][uu][1] >= 0 && aaaData[yy][uu][1] < 10)
				{
					cra = Rand(crb);

					switch (cra)
					{
					case 0:
						// Adding 10, 20 or 30 makes column, row and 3x3 specials as _DisGem2 reads
						// value / 10. A color-6 gem is left unchanged but still costs.
						if (aaaData[yy][uu][1] == 6) { } else aaaData[yy][uu][1] = aaaData[yy][uu][1] + 10;
						cntsr = cntsr - 10;
						break;
					case 1:
						if (aaaData[yy][uu][1] == 6) { } else aaaData[yy][uu][1] = aaaData[yy][uu][1] + 20;
						cntsr = cntsr - 10;
						break;
					case 2:
						if (aaaData[yy][uu][1] == 6) { } else aaaData[yy][uu][1] = aaaData[yy][uu][1] + 30;
						cntsr = cntsr - 10;
						break;
					default:
						aaaData[yy][uu][1] = 6;
						cntsr = cntsr - 15;
						break;
					}
						cntsr = cntsr - 10;
				}
			}
			// A score of 60 gives 15 + 3 = 18 moves, cut by a sixth to 15 once a move is found.
			cntMoveFinal = cnts / 4;
			
			cntMoveFinal = cntMoveFinal + 3;

			// 消除初始就能连成的宝石
			while (true)
			{
				// A non-negative result is read as row i / 100, column i % 100, and that gem is
				// recolored until none remain.
				i = CheckGemSimple();
				if (i >= 0)
				{
					aaaData[i / 100][i % 100][1] = Rand(cntColorFinal);
				}
				else
					break;
			}
			
			// A board with no usable swap is rejected, and GetData tries again.
			i = CheckMove();
			if (i < 0)
			{
				// no place left to move
				return false;
			}
			else
			{
				cntMoveFinal = cntMoveFinal - cntMoveFinal / 6;
			}
			
			return true;
		}

		/** 检查可移位置, 返回 y * 100 + x + xTo * 10000 + yTo * 1000000 */
		public int CheckMove()
		{

			// The scan starts at a random cell and wraps, and dirGo picks whether right or down is
			// tried first. Swapping (3,2) with (4,2) returns 2*100 + 3 + 4*10000 + 2*1000000 =
			// 2040203.
			int dirGo = Rand(4);
			int count = 0;
			
			int xx = Rand(wFinal);
			int yy = Rand(hFinal);
			
			int xxto = 0;
			int yyto = 0;
			
			int wxGo;
			
			wxGo = 0;

			int cntsearch = hFinal * wFinal;

			while (count < cntsearch)
			{
				// Only gems without ice can move. Other cells set wxGo to 2 to skip straight to
				// the next cell.
				if (aaaData[yy][xx][1] >= 0 && aaaData[yy][xx][2] < 0)
				{
					// 每格依次试右边和下边
					if ((wxGo + dirGo) %2 == 0)
					{
						xxto = xx + 1;
						yyto = yy;
					}
					else 
					{
						xxto = xx;
						yyto = yy + 1;	
					}
					
					if (xxto >= 0 && xxto < wFinal && yyto >= 0 && yyto < hFinal && aaaData[yyto][xxto][1] >= 0 && aaaData[yyto][xxto][2] < 0)
					{
						// A rainbow with anything, or two specials together, counts as a move
						// without testing.
						if (aaaData[yy][xx][1] == 6 || aaaData[yyto][xxto][1] == 6)
						{
							return yy * 100 + xx + xxto * 10000 + 1000000 * yyto;
						}
						else if (aaaData[yy][xx][1] >= 10 && aaaData[yyto][xxto][1] >= 10)
						{
							return yy * 100 + xx + xxto * 10000 + 1000000 * yyto;
						}
						else
						{
							int temp;
							
							temp = aaaData[yyto][xxto][1];
							aaaData[yyto][xxto][1] = aaaData[yy][xx][1];
							aaaData[yy][xx][1] = temp;
							
							// The trial swap is undone before returning, so the board is left
							// unchanged, and wxGo 100 carries the result past the undo.
							if (CheckGemSimple() >= 0)
							{
								wxGo = 100;
							}
							
							temp = aaaData[yyto][xxto][1];
							aaaData[yyto][xxto][1] = aaaData[yy][xx][1];
							aaaData[yy][xx][1] = temp;
							
							if (wxGo == 100)
							{
								return yy * 100 + xx + xxto * 10000 + 1000000 * yyto;
							}						
						}
					}
					wxGo = wxGo + 1;
				}
				else
				{
					wxGo = 2;
				}
				
				if (wxGo == 2)
				{
					wxGo = 0;
				
					count++;
					
					if (xx + 1 < wFinal)
						xx++;
					else
					{
						xx = 0;
						
						if (yy + 1 < hFinal)
							yy++;
						else
							yy = 0;
					}
				}
			}
			 
			return -1;
		}

		/** 是否已无硬板 */
		public boolean IsFinish()
		{
			boolean board = false;
			for (int h = 0; h < hFinal; h++)
			{
				for (int w = 0; w < wFinal; w++)
				{
					// Holes are -2 and cleared boards -1, so only boards still standing keep the
					// level unfinished.
					if (aaaData[h][w][0] >= 0)
						return board;
				}
			}
			return true;
		}
		
		public void _DisGem()
		{
			int h;
			int w;


			// This clears the hit marks of all 100 waves, so the wave index passed to _BoomGem
			// must stay below 100.
			for (h = 0; h < hFinal; h++)
			{
				for (w = 0; w < wFinal; w++)
				{
						for (int k = 0; k < 100; k++)
						{
							aaaIsBoom[h][w][k] = false;
						}
				}
			}
			
			// Each pass opens a new wave, and the loop stops after the first wave that schedules
			// nothing.
			do
			{
				numDisEffSet = numDisEffSet + 1;
			}
			while (_DisGem2());
			
		}

		public void _BoomGem(int x, int y, int o)
		{
			// Ice takes the hit first, and the board only loses a level when the cell has no ice.
			if (aaaData[y][x][2] >= 0)
			{
				aaaData[y][x][2]--;
			}
			else if (aaaData[y][x][0] >= 0)
			{
				aaaData[y][x][0]--;
			}
			
			aaaIsBoom[y][x][o] = true;

			// -1 marks an emptied cell, distinct from the -2 used for holes.
			if (aaaData[y][x][1] >= 0)
			{
			aaaData[y][x][1] = -1;
			}

		}
		
		public boolean _DisGem2()
		{
			boolean isDisGem = false;
			int h;
			int w;


			for (h = 0; h < hFinal; h++)
			{
				for (w = 0; w < wFinal; w++)
				{
					if (aaaDisEffSet[h][w][0] >= 0)
					{
						// Only cells scheduled in the previous wave go off now. What they reach is
						// scheduled for wave numDisEffSet and goes off on the next call, so chains
						// spread one wave per call.
						if (aaaDisEffSet[h][w][2] == numDisEffSet - 1)
						{
						_BoomGem(w, h, numDisEffSet - 1);
							
							if (aaaDisEffSet[h][w][0] >= 0)
							{
								int i, j;
								int dialInt = aaaDisEffSet[h][w][0];
								int dialIntEff = aaaDisEffSet[h][w][0];
	
								// Any value ending in 6 is a rainbow effect. It is tested before
								// the above-100 branch, so 136 is handled here.
								if (dialIntEff % 10 == 6)
								{
									// 消除同色
									if (dialIntEff == 6 && aaaDisEffSet[h][w][1] != -1)
									{
										for (j = 0; j < hFinal; j++)
										{
											for (i = 0; i < wFinal; i++)
											{
												if (aaaData[j][i][1] >= 0)
												if (aaaDisEffSet[h][w][1] != 66 && aaaDisEffSet[h][w][1] % 10 == aaaData[j][i][1] % 10)
												if ((j != h || i != w))
												{
													// Storing the gem value in slot 0 makes it fire its
													// own effect in the next wave. Slot 1 holds the
													// effect that caught it and slot 2 its wave.
													aaaDisEffSet[j][i][0] = aaaData[j][i][1];
													aaaDisEffSet[j][i][1] = dialInt;
													aaaDisEffSet[j][i][2] = numDisEffSet;
													
													isDisGem = true;
												}
											}
										}
										// continue skips the 66 and conversion checks below, so a
										// plain 6 with a partner color only schedules gems of that
										// color.
										continue;
									}
									if (dialIntEff == 66)
									{
										for (j = 0; j < hFinal; j++)
										{
											for (i = 0; i < wFinal; i++)
											{
												if (aaaData[j][i][1] >= 0 )
												if ((j != h || i != w))
												{
													aaaDisEffSet[j][i][0] = aaaData[j][i][1];
													aaaDisEffSet[j][i][1] = 66;
													aaaDisEffSet[j][i][2] = numDisEffSet;
													
													isDisGem = true;
												}
											}
										}
									}
									else
									{
										// 同色宝石变成特殊宝石
										for (j = 0; j < hFinal; j++)
										{
											for (i = 0; i < wFinal; i++)
											{
												if (aaaData[j][i][1] >= 0)
												if (dialIntEff / 10 % 10 == aaaData[j][i][1] % 10)
												if ((j != h || i != w))
												{
													// For 136 the tens digit picks color 3, and each
													// plain color-3 gem becomes 13. Gems already special
													// (10 or more) keep their value.
													aaaDisEffSet[j][i][0] = aaaData[j][i][1] / 10 > 0 ? aaaData[j][i][1] : dialIntEff / 10;
													aaaDisEffSet[j][i][1] = -1;
													aaaDisEffSet[j][i][2] = numDisEffSet;
													aaaData[j][i][1] = aaaDisEffSet[j][i][0];
													
													isDisGem = true;
												}
											}
										}
									}
								}
								else if (dialIntEff > 100)
								{
									// Values above 100 combine two special kinds, one in the
									// thousands digit and one in the tens digit. 1020 gives a
									// cross, 3030 a 5x5 block, 1030 three columns and 3020 three
									// rows.
									if ((dialIntEff / 1000 <= 2) && (dialIntEff / 10 % 10 <= 2))
									{
										// 十字
										for (j = 0; j < hFinal; j++)
										{
											// Cells without a gem, or already scheduled, are hit
											// at once in this wave instead of being scheduled
											// twice.
											if (aaaData[j][w][1] >= 0 && aaaDisEffSet[j][w][0] < 0)
											{
												aaaDisEffSet[j][w][0] = aaaData[j][w][1];
												aaaDisEffSet[j][w][1] = dialIntEff;
												aaaDisEffSet[j][w][2] = numDisEffSet;
												isDisGem = true;
												
											}
											else
											{
												
												_BoomGem(w, j, numDisEffSet);
											}
										}
										for (j = 0; j < wFinal; j++)
										{
											if (aaaData[h][j][1] >= 0  && aaaDisEffSet[h][j][0] < 0)
											{
												aaaDisEffSet[h][j][0] = aaaData[h][j][1];
												aaaDisEffSet[h][j][1] = dialIntEff;
												aaaDisEffSet[h][j][2] = numDisEffSet;
												isDisGem = true;
											}
											else
											{
												_BoomGem(j, h, numDisEffSet);
											}
										}
									}
									else if (dialIntEff / 1000 == 3 && dialIntEff / 10 % 10 == 3)
									{
									// 5x5
										for (j = h - 2; j <= h + 2; j++)
										{
											if (j >= 0 && hFinal - 1 >= j)
												for (i = w - 2; i <= w + 2; i++)
												{
													if (i >= 0 && wFinal - 1 >= i)
													{
														if (aaaData[j][i][1] >= 0 && aaaDisEffSet[j][i][0] < 0)
														{
															aaaDisEffSet[j][i][0] = aaaData[j][i][1];
															aaaDisEffSet[j][i][1] = dialIntEff;
															aaaDisEffSet[j][i][2] = numDisEffSet;
															isDisGem = true;
														}
														else
														{
															
															_BoomGem(i, j, numDisEffSet);
														}
													}
												}
										}
									}
									else if (dialIntEff / 1000 == 1 || dialIntEff / 10 % 10 == 1)
									{
										// 竖排
										for (j = w - 1; j <= w + 1; j++)
										{
											if (j >= 0 && wFinal - 1 >= j)
												for (i = 0; i < hFinal; i++)
												{
													if (aaaData[i][j][1] >= 0 && aaaDisEffSet[i][j][0] < 0)
													{
														aaaDisEffSet[i][j][0] = aaaData[i][j][1];
														aaaDisEffSet[i][j][1] = dialIntEff;
														aaaDisEffSet[i][j][2] = numDisEffSet;
														isDisGem = true;
													}
													else
													{
														
														_BoomGem(j, i, numDisEffSet);
													}
												}
										}
									}
									else if (dialIntEff / 1000 == 2 || dialIntEff / 10 % 10 == 2)
									{
									// 横排
										for (j = h - 1; j <= h + 1; j++)
										{
											if (j >= 0 && hFinal - 1 >= j)
												for (i = 0; i < wFinal; i++)
												{
													if (aaaData[j][i][1] >= 0 && aaaDisEffSet[j][i][0] < 0)
													{
														aaaDisEffSet[j][i][0] = aaaData[j][i][1];
														aaaDisEffSet[j][i][1] = dialIntEff;
														aaaDisEffSet[j][i][2] = numDisEffSet;
														isDisGem = true;
													}
													else
													{
														
														_BoomGem(i, j, numDisEffSet);
													}
												}
										}
									}
									
								}
								else if (dialIntEff / 10 == 1)
								{
									for (i = 0; i < hFinal; i++)
									{
										if (aaaData[i][w][1] >= 0 && aaaDisEffSet[i][w][0] < 0)
										{
											aaaDisEffSet[i][w][0] = aaaData[i][w][1];
											aaaDisEffSet[i][w][1] = dialIntEff;
											aaaDisEffSet[i][w][2] = numDisEffSet;
											isDisGem = true;
										}
										else
										{
											
											_BoomGem(w, i, numDisEffSet);
										}
									}
								}
								else if (dialIntEff / 10 == 2)
								{
									for (i = 0; i < wFinal; i++)
									{
										if (aaaData[h][i][1] >= 0 && aaaDisEffSet[h][i][0] < 0)
										{
											aaaDisEffSet[h][i][0] = aaaData[h][i][1];
											aaaDisEffSet[h][i][1] = dialIntEff;
											aaaDisEffSet[h][i][2] = numDisEffSet;
											isDisGem = true;
										}
										else
										{
											
											_BoomGem(i, h, numDisEffSet);
										}
									}
								}
								else if (dialIntEff / 10 == 3)
								{
									for (j = h - 1; j <= h + 1; j++)
									{
										for (i = w - 1; i <= w + 1; i++)
										{
											if (j >= 0 && j <= hFinal - 1)
											if (i >= 0 && i <= wFinal - 1)
											{
												if (aaaData[j][i][1] >= 0 && aaaDisEffSet[j][i][0] < 0)
												{
													aaaDisEffSet[j][i][0] = aaaData[j][i][1];
													aaaDisEffSet[j][i][1] = dialIntEff;
													aaaDisEffSet[j][i][2] = numDisEffSet;
													isDisGem = true;
												}
												else
												{
													
													_BoomGem(i, j, numDisEffSet);
												}
											}
										}
									}
								}
							}
						}
					}
				}

			}
			return isDisGem;
		}
		
	}

}
