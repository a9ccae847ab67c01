/*
 * Runs a coloured-light puzzle on an 8-column, 9-row board with a tray row beneath it (row MY-1).
 * GameData0062 builds a seeded layout of light sources, movable blocks of kind 1 or 2 and coloured
 * targets, and CUiShowLine traces every beam over a board array and draws it. CreateGameData
 * copies the generated start board into aaaData. Each drag that swaps two cells, a restart or a
 * help toggle rewrites aaaData and then calls UpdateData, which retraces the beams, dims each
 * target whose arriving colours differ from its own, and requests the win state when all of them
 * match. Every cell holds {kind, direction}: kind 0 is empty, 1 or 2 is a block, 4-7 is a source
 * and 110-116 is a target, and directions 0-7 step 45 degrees from up (0) through left (2), down
 * (4) and right (6). A second generator with a fixed seed and a 6x4 board feeds the looping rule
 * demonstration in PaintRule.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.Arrays;

public class CGameMain0062 extends CGameMainBase
{
	/**
	 * Beam tracer bound at construction to a board size and a light table. CheckLine fills the
	 * per-cell colour flags and the segment lists that OnPaint draws. The generator and UpdateData
	 * read aaaIsColor0 afterwards to judge targets.
	 */
	public class CUiShowLine extends CUiBase{
		int _W;
		int _H;
		int [][][] _aaaD;
		int [][] _aaLight;
		/**
		 * Beam colours indexed by a light's colour id (aaLight[k][2]): 0 is red, 1 is green and 2
		 * is blue, all as opaque ARGB.
		 */
		int[] _aCrMatch = new int[3];
		/**
		 * Per cell, which of the three colours reached it during the last CheckLine. A target
		 * counts as lit only when these flags equal its colour set exactly.
		 */
		boolean[][][] aaaIsColor0 = new boolean[MY][MX][3];
		/**
		 * Per cell, how many distinct colours passing or turning beams added; a second beam of an
		 * already counted colour does not raise it.
		 */
		int[][] aaIsColorC = new int[MY][MX];
		/**
		 * Per cell and light, whether that light passed through the cell or was turned there. A
		 * cell whose block stopped the light is left false.
		 */
		boolean[][][] aaaIsColor = new boolean[MY][MX][ML];
		boolean[] aaaIsFinalToColor = new boolean[ML];
		/**
		 * Per cell and light, the turn count n at which the light stepped into the cell, or -1 if
		 * it never did; the source cell itself stays -1.
		 */
		int[][][] aaaColorCross = new int[MY][MX][ML];
		/**
		 * Number of floats of aaLineShow[k] to draw, four per segment, so 8 means two segments.
		 */
		int[] acntLine = new int[ML];
		/**
		 * Number of one-cell steps light k made, including the step that left the board.
		 */
		int[]  alenLine = new int[ML];
		/**
		 * Segment endpoints per light as x0, y0, x1, y1 in screen pixels; 100 floats hold up to 25
		 * segments.
		 */
		float [][] aaLineShow = new float[ML][100];
		/**
		 * Additive blend used by the second drawing pass in OnPaint.
		 */
		PorterDuffXfermode addXfermode = new PorterDuffXfermode( PorterDuff.Mode.ADD ); 
		/**
		 * Alpha for every beam. The rule demonstration animates it to fade beams out and in, and
		 * UpdateDataRule puts it back to 255.
		 */
		int alphaLine = 255;
		Paint paint = new Paint();
		/**
		 * Screen origin used for the stored endpoints. Starting at -1,-1 makes the first OnPaint
		 * always trace.
		 */
		Point ptSave = new Point(-1, -1);
		/**
		 * Keeps the board and light arrays by reference, so later edits to them are seen by the
		 * next trace.
		 */
		public CUiShowLine(int[][][] aaaD, int[][] aaL, int w, int h){
			_W = w; _H = h;
			_aaaD = aaaD;
			_aaLight = aaL;
			_aCrMatch[0] = 0xffff0000;
			_aCrMatch[1] = 0xff00ff00;
			_aCrMatch[2] = 0xff0000ff;
		}
		@Override
		public void OnPaint(Point pt){
			super.OnPaint(pt);
			Point ptShow = new Point(pt.x + m_ptPos.x,pt.y + m_ptPos.y);
			if (ptSave.x != ptShow.x || ptSave.y != ptShow.y)
			{
				ptSave.set(ptShow.x, ptShow.y);
				CheckLine(_aaaD);
			}
			// Reset drops the additive mode left by the previous frame's second pass, so the first
			// pass below draws normally.
			paint.reset();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(10);
			for (int k = 0; k < ML; k++){
				// A light whose x is negative was removed by the generator and has no segments to
				// draw.
				if (_aaLight[k][0] < 0) continue;
				paint.setColor(_aCrMatch[_aaLight[k][2]]);
				paint.setAlpha(alphaLine);
				// The count is in floats, so an acntLine[k] of 12 draws three segments.
				CGV.cv.drawLines(aaLineShow[k], 0, acntLine[k], paint);
			}
			// Redraws every beam additively on top of the first pass. Where beams of different
			// colours overlap, their channels sum; for example, red over green shows yellow.
			for (int k = 0; k < ML; k++){
				if (_aaLight[k][0] < 0) continue;
				paint.setColor(_aCrMatch[_aaLight[k][2]]);
				paint.setAlpha(alphaLine);
				paint.setXfermode(addXfermode);
				CGV.cv.drawLines(aaLineShow[k], 0, acntLine[k], paint);
			}
		}
		/**
		 * Traces each active light from its source across aaaD cell by cell, turning at blocks by
		 * the same rules the generator uses, and rebuilds the colour flags and the pixel segments.
		 * Cells in the last row (_H - 1) count as outside the board.
		 */
		public void CheckLine(int[][][] aaaD){
			int n, i, k;
			// Only the _W by _H part is cleared, which is all the trace below can write.
			for (i = 0; i < _H; i+=1){
				for (n = 0; n < _W; n += 1){
					aaIsColorC[i][n] = 0;
					for (k = 0; k < 3; k+=1){
						aaaIsColor0[i][n][k] = false;
					}
					for (k = 0; k < ML; k+=1){
						aaaIsColor[i][n][k] = false;
						aaaColorCross[i][n][k] = -1;
					}
				}
			}
			int x, y;
			for (k = 0; k < ML; k+=1){
				// These counts are zeroed for every light, removed ones included, so no count
				// survives from an earlier trace.
				acntLine[k] = 0;
				alenLine[k] = 0;
				if (_aaLight[k][0] < 0) continue;
				aaaIsFinalToColor[k] = false;
				// n is the turn count; segment n occupies floats n*4 to n*4+3 of aaLineShow[k].
				n = 0; //记录线条的变角次数
				x = _aaLight[k][0];
				y = _aaLight[k][1];
				// The source cell's direction value is the first heading.
				int f = aaaD[y][x][1];
				// Cell centres sit at index*60+30 from the origin, so column 2 is 150 px from the
				// board's left edge.
				aaLineShow[k][n * 4] = ptSave.x + x * 60 + 30;
				aaLineShow[k][n * 4 + 1] = ptSave.y + y * 60 + 30;
				aaaIsColor[y][x][k] = true;
				// The source cell's own colour flag is set under index k % 3 and is not counted in
				// aaIsColorC.
				aaaIsColor0[y][x][k % 3] = true;
				while (true)
				{
					if (f < 0) break;
					// Takes one step in the heading: 0 up, 1 up-left, 2 left, 3 down-left, 4 down,
					// 5 down-right, 6 right, 7 up-right. Heading d+4 (mod 8) is the reverse of d.
					switch (f) {
    					case 0:
    						y--;
    						break;
    					case 1:
    						x--;
    						y--;
    						break;
    					case 2:
    						x--;
    						break;
    					case 3:
    						x--;
    						y++;
    						break;
    					case 4:
    						y++;
    						break;
    					case 5:
    						x++;
    						y++;
    						break;
    					case 6:
    						x++;
    						break;
    					case 7:
    						x++;
    						y--;
    						break;
                    }
					// The end point is written before the bounds test. A beam that leaves the
					// board is therefore drawn to the centre of the first cell outside it, 30 px
					// past the edge.
					aaLineShow[k][n * 4 + 2] = ptSave.x + x * 60 + 30;
					aaLineShow[k][n * 4 + 3] = ptSave.y + y * 60 + 30;
					alenLine[k]++;
					acntLine[k] = (n + 1) * 4;
					// The last row (_H - 1) is the tray, so reaching it ends the trace just like
					// leaving the board.
					if (x < 0 || x >= _W || y < 0 || y >= _H - 1) break;
					aaaColorCross[y][x][k] = n;
					int n0 = aaaD[y][x][0];
					// Empty cells and targets (100 and above) leave the heading unchanged and only
					// receive the colour.
					if (n0 == 0 || n0 >= 100)
					{
						//空格或终点,光线直接穿过
						aaaIsColor[y][x][k] = true;
						// Only the first beam of a given colour raises aaIsColorC, which matters
						// when light 3 shares light 0's colour.
						if (!aaaIsColor0[y][x][_aaLight[k][2]])
						{
							aaIsColorC[y][x]++;
							aaaIsColor0[y][x][_aaLight[k][2]] = true;
						}
						continue;
					}
					// The block's orientation. A new segment starts at this cell's centre whether
					// or not the block turns the beam.
					int i0 = aaaD[y][x][1];
					n++;
					aaLineShow[k][n * 4] = ptSave.x + x * 60 + 30;
					aaLineShow[k][n * 4 + 1] = ptSave.y + y * 60 + 30;
					// Heading before the turn, kept so that a stopped beam can be shortened on its
					// incoming side.
					int f0 = f;
					switch (n0){
	    				case 1:
	    					// Kind 1 accepts two headings and turns each by 90 degrees: heading
	    					// i0+3 leaves as i0+1, and heading i0+5 leaves as i0+7 (mod 8). For i0
	    					// = 1, a beam going down (4) leaves left (2) and one going right (6)
	    					// leaves up (0); any other heading stops.
	    					switch (i0){
	                            case 0:
	                            	if (f == 3) f = 1;
	                            	else  if (f == 5) f = 7;
	                            	else f = -1;
	                                break;
	                            case 1:
	                            	if (f == 4) f = 2;
	                            	else  if (f == 6) f = 0;
	                            	else f = -1;
	                            	break;
	                            case 2:
	                            	if (f == 5) f = 3;
	                            	else  if (f == 7) f = 1;
	                            	else f = -1;
	                            	break;
	                            case 3:
	                            	if (f == 6) f = 4;
	                            	else  if (f == 0) f = 2;
	                            	else f = -1;
	                            	break;
	                            case 4:
	                            	if (f == 7) f = 5;
	                            	else  if (f == 1) f = 3;
	                            	else f = -1;
	                            	break;
	                            case 5:
	                            	if (f == 0) f = 6;
	                            	else  if (f == 2) f = 4;
	                            	else f = -1;
	                                break;
	                            case 6:
	                            	if (f == 1) f = 7;
	                            	else  if (f == 3) f = 5;
	                            	else f = -1;
	                                break;
	                            case 7:
	                            	if (f == 2) f = 0;
	                            	else  if (f == 4) f = 6;
	                            	else f = -1;
	                                break;
	    					default:
	    						f = -1;
	    						break;
	                    }
						break;
					// Kind 2 accepts four headings relative to i0: i0+4 leaves as i0+1, i0+5 as
					// i0, i0+6 as i0+7, and i0+3 as i0+2. For i0 = 0, down (4) becomes up-left
					// (1), down-right (5) becomes up (0), right (6) becomes up-right (7), and
					// down-left (3) becomes left (2).
					case 2:
						if (i0 < 0 || i0 >= 8)
						{
							f = -1;
							break;
						}
                        if (f == (i0 + 4) % 8) f = (i0 + 1) % 8;
                        else if (f == (i0 + 5) % 8) f = (i0 + 0) % 8;
                        else if (f == (i0 + 6) % 8) f = (i0 + 7) % 8;
                        else if (f == (i0 + 3) % 8) f = (i0 + 2) % 8;
                        else f = -1;
						break;
					// Any other kind, such as a source, stops the beam. A beam whose heading plus
					// 4 equals the cell's direction also sets aaaIsFinalToColor[k]; this means it
					// meets the cell head-on, for example heading left into a source facing right.
					default:
						if ((f + 4) % 8 == i0)
						{
							aaaIsFinalToColor[k] = true;
						}
						f = -1;
						break;
					}
					// A turned beam colours the block cell the same way a pass-through cell is
					// coloured.
					if (f > -1)
					{
						//光线转向后继续
						aaaIsColor[y][x][k] = true;
						if (!aaaIsColor0[y][x][_aaLight[k][2]])
						{
							//真变色,需要记录
							aaIsColorC[y][x]++;
							aaaIsColor0[y][x][_aaLight[k][2]] = true;
						}
					}
					else
					{
						// A stopped beam does not colour the block cell.
						aaaIsColor[y][x][k] = false;
						// For kind 1, a beam arriving with heading i0+4 keeps its segment ending
						// at the block's centre. Every other stopped arrival is pulled back toward
						// the side it came from.
						if (n0 == 1 && (f0 - i0 + 8) % 8 == 4)
						{
							//直线
						}
						else
						{
							// Moves the last drawn end point back against the old heading: 19 px
							// for straight headings and 15 px on each axis for diagonal ones. For
							// example, a beam heading right (6) ends 19 px left of the centre. The
							// segment begun at this cell is never drawn, since acntLine[k] still
							// stops before it.
							switch (f0){
								case 0:
									aaLineShow[k][(n - 1) * 4 + 2] = ptSave.x + x * 60 + 30 + 0;
									aaLineShow[k][(n - 1) * 4 + 3] = ptSave.y + y * 60 + 30 + 19;
									break;
								case 1:
									aaLineShow[k][(n - 1) * 4 + 2] = ptSave.x + x * 60 + 30 + 15;
									aaLineShow[k][(n - 1) * 4 + 3] = ptSave.y + y * 60 + 30 + 15;
									break;
								case 2:
									aaLineShow[k][(n - 1) * 4 + 2] = ptSave.x + x * 60 + 30 + 19;
									aaLineShow[k][(n - 1) * 4 + 3] = ptSave.y + y * 60 + 30 + 0;
									break;
								case 3:
									aaLineShow[k][(n - 1) * 4 + 2] = ptSave.x + x * 60 + 30 + 15;
									aaLineShow[k][(n - 1) * 4 + 3] = ptSave.y + y * 60 + 30 - 15;
									break;
								case 4:
									aaLineShow[k][(n - 1) * 4 + 2] = ptSave.x + x * 60 + 30 + 0;
									aaLineShow[k][(n - 1) * 4 + 3] = ptSave.y + y * 60 + 30 - 19;
									break;
								case 5:
									aaLineShow[k][(n - 1) * 4 + 2] = ptSave.x + x * 60 + 30 - 15;
									aaLineShow[k][(n - 1) * 4 + 3] = ptSave.y + y * 60 + 30 - 15;
									break;
								case 6:
									aaLineShow[k][(n - 1) * 4 + 2] = ptSave.x + x * 60 + 30 - 19;
									aaLineShow[k][(n - 1) * 4 + 3] = ptSave.y + y * 60 + 30 + 0;
									break;
								case 7:
									aaLineShow[k][(n - 1) * 4 + 2] = ptSave.x + x * 60 + 30 - 15;
									aaLineShow[k][(n - 1) * 4 + 3] = ptSave.y + y * 60 + 30 + 15;
									break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * These sizes are declared before cData, the cell arrays and uiShowLine because field
	 * initialisers run in textual order and those objects size their arrays from them. MX is the
	 * column count, MY the row count including the tray row, MC the most blocks a puzzle may use,
	 * and ML the number of light slots.
	 */
	int MX = 8;
	int MY = 10;
	int MC = 8;
	int ML = 4;
	/**
	 * Generator for the playable puzzle; its aaaData is the start board and its aaHelp holds the
	 * solution cells.
	 */
	GameData0062 cData = new GameData0062();
	/**
	 * Per-cell background, item icon and target overlay; the overlay is a child of the background,
	 * placed at its origin.
	 */
	CUiPic [][] m_aaPicBack = new CUiPic[MY][MX];
	CUiPic [][] m_aaPicIcon = new CUiPic[MY][MX];
	CUiPic [][] m_aaPicEnd = new CUiPic[MY][MX];
	/**
	 * Indices 0-2 draw block kinds 1-3, index 3 draws sources, and indices 4-10 draw targets
	 * 110-116 (kind - 110 + 4).
	 */
	Bitmap[] m_aBmpData = new Bitmap[4 + 7];
	/**
	 * [0] marks the cell a drag started on, and [1] marks the cell it would drop on.
	 */
	CUiEffect[] aEffSelect = new CUiEffect[2];
	/**
	 * A 4x4 bitmap, filled black in the constructor, that the bar pictures stretch with their
	 * scale factors.
	 */
	Bitmap bmpBackDown = ImageHW.CreateBmp(4, 4);
	CUiPic picBackDown = new CUiPic(-1);
	CUiPic picBackUp = new CUiPic(-1);
	/**
	 * Live board the player edits. Rows 0 to MY-2 are the board and row MY-1 is the tray, with
	 * values coded as in cData.aaaData.
	 */
	int[][][] aaaData = new int[MY][MX][2];
	/**
	 * Copy of the player's board, held while help is shown and restored when help is turned off.
	 */
	int[][][] aaaData2 = new int[MY][MX][2];
	/**
	 * Drag state {fromX, fromY, toX, toY}; every entry is -1 when no drag is active.
	 */
	int[] anSelect = new int[4];
	/**
	 * Traces aaaData with cData's light table, so lights the generator removed (x = -1) are
	 * skipped.
	 */
	CUiShowLine uiShowLine = new CUiShowLine(aaaData, cData.aaLight, MX, MY);
	int m_timePlayPre = -1;
	/**
	 * Loads the item bitmaps and builds both scenes. For the game: board, beam layer, black bars,
	 * tray slots, icons and drag highlights. For the rules: a rule board with its own beam layer,
	 * frame bars, tray and animated icons. Tray positions set here are placeholders that
	 * CreateGameData and CreateRuleData move once the block count is known.
	 */
	public CGameMain0062() {
		super(R.drawable.back_load, btnHelp, btnRe, 4);

		m_aBmpData[0] = ImageHW.GetBmp(R.drawable.g062_000);
		m_aBmpData[1] = ImageHW.GetBmp(R.drawable.g062_001);
		m_aBmpData[2] = ImageHW.GetBmp(R.drawable.g062_002);
		m_aBmpData[3] = ImageHW.GetBmp(R.drawable.g062_006);
		m_aBmpData[4] = ImageHW.GetBmp(R.drawable.g062_010);
		m_aBmpData[5] = ImageHW.GetBmp(R.drawable.g062_011);
		m_aBmpData[6] = ImageHW.GetBmp(R.drawable.g062_012);
		m_aBmpData[7] = ImageHW.GetBmp(R.drawable.g062_013);
		m_aBmpData[8] = ImageHW.GetBmp(R.drawable.g062_014);
		m_aBmpData[9] = ImageHW.GetBmp(R.drawable.g062_015);
		m_aBmpData[10] = ImageHW.GetBmp(R.drawable.g062_016);
		// Board rows 0 to MY-2 are laid out on a 60 px grid starting 80 px down.
		for (int i = 0; i < MY - 1; ++i)
		{
			for (int n = 0; n < MX; ++n)
			{
				m_aaPicBack[i][n] = new CUiPic(R.drawable.g001_175);
				Add(m_aaPicBack[i][n], 0 + n * 60, 80 + i * 60);
				m_aaPicEnd[i][n] = new CUiPic(-1);
				m_aaPicBack[i][n].Add(m_aaPicEnd[i][n], 0, 0);
			}
		}
		// The beam layer sits at the board's top-left, so its m_ptPos is the origin of every beam
		// endpoint. It is added after the board backgrounds and before the icons.
		Add(uiShowLine, 0, m_aaPicBack[0][0].m_ptPos.y);
		// The upper bar is scaled 480/4 by 20, which makes it 480x80 at y = 0, ending where the
		// board begins. The lower bar is 480x100 from y = 620, the board's bottom edge.
		ImageHW.FillBmp(bmpBackDown, 0xff000000);
		picBackDown.m_bmpArea = bmpBackDown;
		picBackDown.fScaledX = 480f/4;
		picBackDown.fScaledY = 25f;
		Add(picBackDown, 0, 640 - 20);
		picBackUp.m_bmpArea = bmpBackDown;
		picBackUp.fScaledX = 480f/4;
		picBackUp.fScaledY = 20f;
		Add(picBackUp, 0, 0);
		// Tray slots are created after the bars at y = 620; CreateGameData later moves them to y =
		// 650.
		for (int n = 0; n < MX; ++n)
		{
			m_aaPicBack[MY - 1][n] = new CUiPic(R.drawable.g001_175);
			Add(m_aaPicBack[MY - 1][n], 0 + n * 60, 80 + (MY - 1) * 60);
		}

		// Icons cover every cell including the tray, and are added after the backgrounds and the
		// beam layer.
		for (int i = 0; i < MY; ++i)
		{
			for (int n = 0; n < MX; ++n)
			{
				m_aaPicIcon[i][n] = new CUiPic(R.drawable.square_12b);
				Add(m_aaPicIcon[i][n], 0 + n * 60, 80 + i * 60);
			}
		}

		for (int i = 0; i < 2; i++)
		{
			aEffSelect[i] = new CUiEffect();
			Add(aEffSelect[i], 0, 0);
			aEffSelect[i].SetFlash(1, 0, 800000000, ImageHW.GetBmp(i == 0 ? R.drawable.square_60_select : R.drawable.square_60_select2), 400000f, -5, -5, -5, -5, 255, 128, 0, 0, 1f, 1f, 1f, 1f);
		}

		Add(uiTopAll, 0, 1);

		//规则演示界面
		for (int i = 0; i < MYR - 1; ++i)
		{
			for (int n = 0; n < MXR; ++n)
			{
				aaPicBackR[i][n] = new CUiPic(R.drawable.g001_175);
				uiRule.Add(aaPicBackR[i][n], 60 + n * 60, 75 + i * 60);
				aaEffEndR[i][n] = new CUiEffect();
				aaPicBackR[i][n].Add(aaEffEndR[i][n], 0, 0);
			}
		}
		uiRule.Add(uiShowLineR, aaPicBackR[0][0].m_ptPos.x, aaPicBackR[0][0].m_ptPos.y);
		// All four frame bars stretch the black bitmap. Scale 120 by 25 gives 480x100, 120 by 20
		// gives 480x80, and 15 by (MYR-1)*60/4 = 60 gives 60x240.
		for (int i = 0; i < 4; i++)
		{
			aPicBackFrameR[i] = new CUiPic(-1);
			aPicBackFrameR[i].m_bmpArea = bmpBackDown;
		}
		aPicBackFrameR[0].fScaledX = 120f;
		aPicBackFrameR[0].fScaledY = 25f;
		uiRule.Add(aPicBackFrameR[0], 0, 315);
		aPicBackFrameR[2].fScaledX = 120f;
		aPicBackFrameR[2].fScaledY = 20f;
		uiRule.Add(aPicBackFrameR[2], 0, -5);
		aPicBackFrameR[1].fScaledX = 15f;
		aPicBackFrameR[1].fScaledY = (MYR - 1) * 60 / 4;
		uiRule.Add(aPicBackFrameR[1], 0, -5);
		aPicBackFrameR[3].fScaledX = 15f;
		aPicBackFrameR[3].fScaledY = (MYR - 1) * 60 / 4;
		uiRule.Add(aPicBackFrameR[3], 420, -5);
		// The rule tray row starts at y = 315; CreateRuleData later moves it to 345.
		for (int n = 0; n < MXR; ++n)
		{
			aaPicBackR[MYR - 1][n] = new CUiPic(R.drawable.g001_175);
			uiRule.Add(aaPicBackR[MYR - 1][n], 60 + n * 60, 75 + (MYR - 1) * 60);
		}
		// Rule icons are effects so that PaintRule can fade and move them.
		for (int i = 0; i < MYR; ++i)
		{
			for (int n = 0; n < MXR; ++n)
			{
				aaEffIconR[i][n] = new CUiEffect();
				uiRule.Add(aaEffIconR[i][n], 60 + n * 60, 75 + i * 60);
			}
		}
		// effSelectR carries a block from its tray slot to its solution cell during the
		// demonstration.
		uiRule.Add(effSelectR, 0, 0);
	}

	/**
	 * Seeded puzzle generator. It places sources on the edges, then drops turning blocks one at a
	 * time on beam paths while keeping every beam short and every block in use. It adds targets
	 * where beams of different colours cross and along bent segments, then checks that removing
	 * any block leaves some target unlit. On success, aaaData holds sources and targets on the
	 * board and the blocks sorted in the tray row, and aaHelp gives each block's solution cell.
	 */
	class GameData0062 extends RandHW
	{
		/**
		 * C is the block count, H the row count including the tray, and W the column count.
		 */
		int C;
		int H;
		int W;
		/**
		 * Scratch flags for the three colours that meet at one cell.
		 */
		int[] colorFlags = new int[3];
		int cntTry = 0;
		int[] aLineEnd = new int[20];
		int[] aLineEndCross = new int[20];
		int[] acntLineSave = new int[20];
		/**
		 * Solution cell {x, y} of block i. The tray sort swaps these together with the tray
		 * entries, so index i keeps matching tray slot i.
		 */
		int [][] aaHelp = new int[MC][2];
		/**
		 * Board and tray for the puzzle. During generation, blocks are placed on the board too and
		 * mirrored in the tray row H - 1.
		 */
		int [][][] aaaData = new int[MY][MX][2];
		/**
		 * Last accepted board, used to undo a rejected placement and to restore the board during
		 * the necessity test.
		 */
		int [][][] aaaData0 = new int[MY][MX][2];
		/**
		 * Per light: {x, y, colour id 0-2, steps taken inside the board, segment count = 1 +
		 * turns}; x = -1 marks a removed light.
		 */
		int[][] aaLight = new int[ML][5];
		/**
		 * Light table of the last accepted board, compared against the new trace to see which
		 * beams a placement bent or straightened.
		 */
		int[][] aaLight0 = new int[ML][5];
		/**
		 * Targets generated so far, as {x, y, code 10-16}; the cell kind is code + 100.
		 */
		int[][] aaEnd = new int[20][3];
		/**
		 * Number of targets. UpdateData declares a win when this many targets are lit.
		 */
		int cntEnd = 0;
		/**
		 * Becomes 1 after ten failed attempts, which lowers the target minimum by one.
		 */
		int isTooSlow = 0;
		/**
		 * Shuffled colour ids for lights 0-2; light 3 reuses light 0's colour.
		 */
		int[] colorOrder = new int[]{0,1,2};
		/**
		 * Empty cells seen on the current segment of one beam, kept as candidates for a new
		 * target.
		 */
		int[][] aaMake = new int[MY][2];
		/**
		 * Per cell: [0..ML-1] is the segment number each light had on its first visit (0 = not
		 * visited), [ML] the total visits, [ML+1] segment*10 + heading of the preferred visit, and
		 * [ML+2] that visit's step count.
		 */
		int[][][] aaaCheck = new int[MY][MX][ML + 3];
		/**
		 * Copy of aaaCheck for the last accepted board.
		 */
		int[][][] aaaCheck0 = new int[MY][MX][ML + 3];
		/**
		 * Indexed by cell y*W + x: [0] is the block placed there, and [1] is how many turns
		 * CheckLineSimple counted there.
		 */
		int[][] aaBox = new int[(MY - 1) * MX][2];
		
		public GameData0062(){
			
		}
		
		/**
		 * Clears the full MY x MX grid, shuffles the colours and repeats _GetData until it
		 * succeeds, relaxing the limits as attempts pile up. There is no cap on the number of
		 * attempts.
		 */
		void GetData(int w, int h, int c){
			W = w;
			H = h;
			// C is capped at MC, so a request for 9 becomes 8.
			C = c >= MC ? MC : c;
			int cntTry = 0;
			//清空生成3个点
			CGV.FillArrayInt3(aaaData, -1, MY, MX, 2);
			CGV.SetArray(colorOrder, 3, 0);
			CGV.RandArray(colorOrder, 3, this);

			while (true)
			{
				// After ten attempts isTooSlow turns on, and after five attempts with C = MC one
				// block is dropped.
				isTooSlow = ++cntTry > 10 ? 1 : 0;
				if (C == MC && cntTry > 5)
				{
					C = MC - 1;
				}

				if (_GetData()) break;
			}
			int a = 0;
			a = w + 1;
		}

		/**
		 * Makes one generation attempt, returning true with a finished puzzle or false so GetData
		 * tries again. Each rejected placement undoes the block and aaaCheck and breaks back to
		 * the attempt loop; failures after the last block return false.
		 */
		boolean _GetData(){

			//随机生成引线灯,并检测是否相邻
			int i;
			// Places the four sources, repeating until none lies within two cells of another and
			// the unbent beams pass CheckLineSimple.
			do
			{
				// Clears the H x W area, tray row included, along with all light data.
				CGV.FillArrayInt3(aaaData, 0, H, W, 2);
				CGV.FillArrayInt2(aaLight, 0, ML, 5);
				for (i = 0; i < (ML); i+=1)
				{
					aaLight[i][2] = i < 3 ? colorOrder[i] : aaLight[0][2];
					switch (i)
					{
						// Light 0 goes on the top row. In the left half it faces 4-6 (down to
						// right), and in the right half 2-4 (left to down), so its first step
						// stays on the board.
						case 0:
						{
							int t = Rand(W);
							if (aaaData[0][t][0] > 0)
							{
								// Decrementing i repeats this light when its cell is already
								// taken, which can only happen at a corner shared with an earlier
								// light.
								i--;
								break;
							}
							aaaData[0][t][0] = i + 4;
							if (t < W / 2)
							{
								aaaData[0][t][1] = Rand(3) + 4;
							}
							else
							{
								aaaData[0][t][1] = Rand(3) + 2;
							}
							aaLight[i][0] = t;
							aaLight[i][1] = 0;
							break;
						}
                        // Light 1 goes on the left column, rows 0 to H-2. The upper half faces
                        // 4-6; the lower half faces 6, 7 or 0, with 8 wrapped to 0.
                        case 1:
                        {
                            int t = Rand(H - 1);
                            if (aaaData[t][0][0] > 0)
                            {
                                i--;
                                break;
                            }
                            aaaData[t][0][0] = i + 4;
                            if (t < H / 2)
                            {
                                aaaData[t][0][1] = Rand(3) + 4;
                            }
                            else
                            {
                                aaaData[t][0][1] = Rand(3) + 6;
                                if (aaaData[t][0][1] >= 8) aaaData[t][0][1] -= 8;
                            }
                            aaLight[i][0] = 0;
                            aaLight[i][1] = t;
                            break;
                        }
                        // Light 2 goes on the last board row H-2. The left half faces 6, 7 or 0;
                        // the right half faces 0-2.
                        case 2:
                        {
                            int t = Rand(W);
                            if (aaaData[H - 2][t][0] > 0)
                            {
                                i--;
                                break;
                            }
                            aaaData[H - 2][t][0] = i + 4;
                            if (t < W / 2)
                            {
                                aaaData[H - 2][t][1] = Rand(3) + 6;
                                if (aaaData[H - 2][t][1] >= 8) aaaData[H - 2][t][1] -= 8;
                            }
                            else
                            {
                                aaaData[H - 2][t][1] = Rand(3) + 0;
                            }
                            aaLight[i][0] = t;
                            aaLight[i][1] = H - 2;
                            break;
                        }
                        // Light 3 goes on the right column. The upper half faces 2-4; the lower
                        // half faces 0-2.
                        case 3:
                        {
                            int t = Rand(H - 1);
                            if (aaaData[t][(W - 1)][0] > 0)
                            {
                                i--;
                                break;
                            }
                            aaaData[t][(W - 1)][0] = i + 4;
                            if (t < H / 2)
                            {
                                aaaData[t][(W - 1)][1] = Rand(3) + 2;
                            }
                            else
                            {
                                aaaData[t][(W - 1)][1] = Rand(3) + 0;
                            }
                            aaLight[i][0] = (W - 1);
                            aaLight[i][1] = t;
                            break;
                        }
                    }
				}
				// Rejects the layout if any other light lies in the 5x5 square around a light, for
				// example lights at (0, 1) and (1, 0).
				for (i = 0; i < (ML - 1); i += 1)
				{
					for (int n = i + 1; n < ML; n += 1)
					{
						int x = aaLight[i][0];
						int y = aaLight[i][1];
						for (int a = 0; a < 5; a+= 1)
						{
							for (int b = 0; b < 5; b += 1)
							{
								if (a == 2 && b == 2) continue;
								int x1 = x - 2 + a;
								int y1 = y - 2 + b;
								if (x1 < 0 || y1 < 0 || x1 >= W || y1 >= H - 1) continue;
								if (x1 == aaLight[n][0] && y1 == aaLight[n][1])
								{
									// Setting i, a and n to 100 ends all four loops. i is then at
									// least 100, and the do-while test starts over.
									i = a = n = 100;
									break;
								}
							}
						}
					}
				}
			} while (i >= 100 || !CheckLineSimple());

			//备份分析结果
			CGV.CopyIntArray3(aaaCheck0, aaaCheck, H, W, ML + 3);
			// These copies are the rollback point for every rejected block placement below.
			CGV.CopyIntArray3(aaaData0, aaaData, H, W, 2);
			CGV.CopyIntArray2(aaLight0, aaLight, ML, 5);
			// Each pass of this loop is one placement attempt, C*C in all (36 for six blocks); i
			// counts the blocks already accepted.
			int cntTry = 0;
			i = 0;
			while (cntTry < C * C)
			{
				cntTry++;
				int a = 0;
				while (true)
				{
					int x = Rand(W);
					int y = Rand(H - 1);
					// Only empty cells that lie on at least one beam are eligible.
					if (aaaData[y][x][0] > 0 || aaaCheck[y][x][ML] == 0) continue;
					// For the first C/2 refusals, a cell next to an existing block is refused.
					// With C = 6, after three refusals any eligible cell is taken.
					if (a < C / 2)
					{
						//前几次尝试避开已放置方块的周围
						int n;
						for (n = 0; n < 3; n+=1)
						{
							for (int m = 0; m < 3; m+=1)
							{
								if (n == 1 && m == 1) continue;
								int x1 = x - 1 + n;
								int y1 = y - 1 + m;
								if (x1 < 0 || y1 < 0 || x1 >= W || y1 >= H - 1) continue;
								// Only kinds 1 and 2 count as neighbouring blocks.
								if (aaaData[y1][x1][0] > 0 && aaaData[y1][x1][0] <= 2)
								{
									n = m = 100;
									break;
								}
							}
						}
						if (n >= 100)
						{
							a += 1;
							continue;
						}
					}
					// Kind 1 or 2. Tray slot i stores the kind and, below, the orientation.
					int t = Rand(2) + 1;
					aaHelp[i][0] = x;
					aaHelp[i][1] = y;
					aaaData[H - 1][i][0] = t;
					// On the outer ring of the board, or about one time in eight at random, the
					// orientation is chosen without regard to the beam. Elsewhere it is aimed at
					// the beam.
					if (x <= 0 || y <= 0 || x >= W - 1 || y >= H - 2 || Rand(8) <= 0)
					{
						//靠近边缘或者随机
						if (Rand(8) <= 0)
						{
							aaaData[H - 1][i][1] = Rand(8);
						}
						else
						{
							// Picks from a band of orientations by region. For example, near the
							// left edge in the top rows, (Rand(3)+4) % 8 gives 4-6.
							if (x <= 1)
							{
								if (y <= 2)
								{
									aaaData[H - 1][i][1] = (Rand(3) + 4) % 8;
								}
								else if (y >= H - 3)
								{
									aaaData[H - 1][i][1] = (Rand(3) + 6) % 8;
								}
								else
								{
									aaaData[H - 1][i][1] = (Rand(5) + 4) % 8;
								}
							}
							else if (x >= W - 2)
							{
								if (y <= 2)
								{
									aaaData[H - 1][i][1] = (Rand(3) + 2) % 8;
								}
								else if (y >= H - 3)
								{
									aaaData[H - 1][i][1] = (Rand(3) + 0) % 8;
								}
								else
								{
									aaaData[H - 1][i][1] = (Rand(5) + 0) % 8;
								}
							}
							else
							{
								if (y <= 2)
								{
									aaaData[H - 1][i][1] = (Rand(5) + 2) % 8;
								}
								else if (y >= H - 3)
								{
									aaaData[H - 1][i][1] = (Rand(5) + 6) % 8;
								}
								else
								{
									aaaData[H - 1][i][1] = Rand(8);
								}
							}
						}
					}
					else
					{
						// t1 is the heading of the beam recorded at this cell. For kind 1, i0 =
						// t1-3 or t1+3 makes that heading one the block accepts and turns 90
						// degrees; t1 = 6 (right) with i0 = 3 leaves down (4). For kind 2, i0 from
						// t1+2 to t1+5 covers all four of its accepted headings.
						int t1;
						t1 = aaaCheck[y][x][ML + 1] % 10;
						if (t == 1)
						{
                            if (Rand(2) == 0)
                                aaaData[H - 1][i][1] = (t1 - 3 + 8) % 8;
                            else
                                aaaData[H - 1][i][1] = (t1 + 3) % 8;
                        }
                        else
                        {
                            aaaData[H - 1][i][1] = (t1 + 2 + Rand(4)) % 8;
                        }
                    }
                    // The block is also placed on the board so the trace sees it, and aaBox
                    // remembers which tray index sits here.
                    aaaData[y][x][0] = aaaData[H - 1][i][0];
                    aaaData[y][x][1] = aaaData[H - 1][i][1];
                    aaBox[y * W + x][0] = i;
                    // An invalid trace undoes the block, restores aaaCheck and breaks to try
                    // again, leaving i unchanged.
                    if (!CheckLineSimple())
                    {
                        aaaData[y][x][0] = 0;
                        aaaData[y][x][1] = 0;
                        CGV.CopyIntArray3(aaaCheck, aaaCheck0, H, W, ML + 3);
                        break;
                    }
                    //之前放置的方块都必须有光线经过
                    int j;
                    // Stops at the first placed block that no longer turns any beam.
                    for (j = 0; j <= i && aaBox[aaHelp[j][1] * W + aaHelp[j][0]][1] != 0; j+=1)
                    {
                    }
					// Rejects the placement when a block placed earlier (index below i) lost its
					// beam. The new block itself is judged by the light counts below.
					if (j < i)
					{
						aaaData[y][x][0] = 0;
						aaaData[y][x][1] = 0;
						CGV.CopyIntArray3(aaaCheck, aaaCheck0, H, W, ML + 3);
						break;
					}
					// n1 counts lights that gained segments, m counts lights that lost some, and
					// t3 flags a bent light shorter than four steps.
					int n1 = 0, m = 0, t3 = 0, t2;
					for (j = 0; j < ML; j+=1)
					{
						if (aaLight[j][0] < 0) continue;
						if (aaLight[j][4] > aaLight0[j][4]) n1+=1;
						else if (aaLight[j][4] < aaLight0[j][4]) m+=1;
						if (aaLight[j][4] > 1 && aaLight[j][3] < 4)
						{
							t3 = 100;
						}
					}
					// A placement must bend at least one beam and straighten none. Because t3 =
					// 100 always exceeds C - i, a short bent light also rejects it.
					if (m > 0 || n1 == 0 || t3 > C - i)
					{
						//遭殃了，不研究
						aaaData[y][x][0] = 0;
						aaaData[y][x][1] = 0;
						CGV.CopyIntArray3(aaaCheck, aaaCheck0, H, W, ML + 3);
						break;
					}
					// From the third block on, this counts empty cells visited more than once.
					// More than i/2 are needed; for example, i = 4 needs three.
					if (i >= 2)
					{
						//统计有多条光线经过的空格数
						t3 = 0;
						for (int n = 0; n < H - 1; n+=1)
						{
							for (m = 0; m < W; m+=1)
							{
								if (aaaData[n][m][0] == 0 && aaaCheck[n][m][ML] > 1)
									t3 += 1;
							}
						}
						if (t3 == 0 || t3 <= i / 2)
						{
							aaaData[y][x][0] = 0;
							aaaData[y][x][1] = 0;
							CGV.CopyIntArray3(aaaCheck, aaaCheck0, H, W, ML + 3);
							break;
						}
					}
					//备份分析结果
					CGV.CopyIntArray3(aaaCheck0, aaaCheck, H, W, ML + 3);
					CGV.CopyIntArray3(aaaData0, aaaData, H, W, 2);
					CGV.CopyIntArray2(aaLight0, aaLight, ML, 5);
					i++;
					//准备结束，对已经填充的数量进行判定
					if (i >= C)
					{
						//移除没有被方块转向的引线灯
						n1 = 0;
						// Lights that never turned are removed and their source cell cleared. A
						// turned light with fewer than four steps fails the attempt.
						for (i = 0; i < ML; i+=1)
						{
							if (aaLight[i][0] < 0) continue;
							if (aaLight[i][4] < 2)
							{
								aaaData[aaLight[i][1]][aaLight[i][0]][0] = 0;
								aaLight[i][0] = -1;
								n1+=1;
							}
							else if (aaLight[i][3] < 4)
							{
								return false;
							}
						}
						// Removing lights changes the beams, so the trace is redone and backed up
						// again.
						if (n1 > 0)
						{
							//重新分析一下 
							if (!CheckLineSimple()) return false;
							//备份分析结果
							CGV.CopyIntArray3(aaaCheck0, aaaCheck, H, W, ML + 3);
							CGV.CopyIntArray3(aaaData0, aaaData, H, W, 2);
							CGV.CopyIntArray2(aaLight0, aaLight, ML, 5);
						}
					}
					else
					{
						break;
					}
					//重新分析有效节点数量
					cntEnd = 0;
					for (int n = 0; n < H - 1; n+=1)
					{
						for (m = 0; m < W; m+=1)
						{
							if (aaaData[n][m][0] != 0 || aaaCheck[n][m][ML] <= 1) continue;
							colorFlags[0] = 0;
							colorFlags[1] = 0;
							colorFlags[2] = 0;
							n1 = 0;
							for (t2 = 0; t2 < ML; t2+=1)
							{
								// aaaCheck[n][m][t2] > 1 means light t2 first reached this cell
								// after at least one turn.
								if (aaLight[t2][0] < 0 || aaaCheck[n][m][t2] <= 0) continue;
								colorFlags[aaLight[t2][2]] = 1;
								if (aaaCheck[n][m][t2] > 1)
								{
									n1 += 1;
								}
							}
							if (n1 == 0 || (colorFlags[0] + colorFlags[1] + colorFlags[2]) <= 1) continue;
							aaEnd[cntEnd][0] = m;
							aaEnd[cntEnd][1] = n;
							// Colour codes: 10 red, 11 green, 12 blue, 13 red+green, 14
							// green+blue, 15 red+blue, 16 all three. At least two colours are set
							// here, so only 13-16 occur.
							if (colorFlags[0] > 0 && colorFlags[1] < 1 && colorFlags[2] < 1)
							{
								aaEnd[cntEnd][2] = 10;
							}
							else if (colorFlags[0] < 1 && colorFlags[1] > 0 && colorFlags[2] < 1)
							{
								aaEnd[cntEnd][2] = 11;
							}
							else if (colorFlags[0] < 1 && colorFlags[1] < 1 && colorFlags[2] > 0)
							{
								aaEnd[cntEnd][2] = 12;
							}
							else if (colorFlags[0] > 0 && colorFlags[1] > 0 && colorFlags[2] < 1)
							{
								aaEnd[cntEnd][2] = 13;
							}
							else if (colorFlags[0] < 1 && colorFlags[1] > 0 && colorFlags[2] > 0)
							{
								aaEnd[cntEnd][2] = 14;
							}
							else if (colorFlags[0] > 0 && colorFlags[1] < 1 && colorFlags[2] > 0)
							{
								aaEnd[cntEnd][2] = 15;
							}
							else if (colorFlags[0] > 0 && colorFlags[1] > 0 && colorFlags[2] > 0)
							{
								aaEnd[cntEnd][2] = 16;
							}
							else
							{
								aaEnd[cntEnd][2] = 0;
							}
							if (aaEnd[cntEnd][2] > 0)
							{
								// The cell kind becomes 110-116, so later traces pass through it
								// as a target.
								aaaData[n][m][0] = aaEnd[cntEnd][2] + 100;
								cntEnd += 1;
							}
							// More than 2C targets fails the attempt.
							if (cntEnd > C * 2) return false;
						}
					}
					// At least C/2 - isTooSlow targets are needed: three when C = 6, or two after
					// ten attempts.
					if (cntEnd < C / 2 - isTooSlow)
					{
						return false;
					}

					//沿每条光线补充终点
					for (i = 0; i < ML; i+=1)
					{
						if (aaLight[i][0] < 0) continue;
						// Second target pass along each beam. m is the segment number, and n1 the
						// candidate empty cells in the current segment (100 or more once the
						// segment already has a target). cntEmpty counts pass-through cells in
						// this segment, cntEndNull holds that count for the previous segment, and
						// cntUp counts turns since the beam last met a target.
						int cntUp = 0, cntEndNull = 0, cntEmpty = 0;
						n1 = m = 0;
						x = aaLight[i][0];
						y = aaLight[i][1];
						int f = aaaData[y][x][1];
						while (f >= 0)
						{
							switch (f){
								case 0:
									y--;
									break;
								case 1:
									x--;
									y--;
									break;
								case 2:
									x--;
									break;
								case 3:
									x--;
									y++;
									break;
								case 4:
									y++;
									break;
								case 5:
									x++;
									y++;
									break;
								case 6:
									x++;
									break;
								case 7:
									x++;
									y--;
									break;
							}
                            //出界
                            if (x < 0 || x >= W || y < 0 || y >= H - 1)
                            {
                                // On leaving the board, a bent segment without a target gets one
                                // at a random candidate cell, coloured by every light that reaches
                                // that cell.
                                if (m > 0 && n1 > 0 && n1 < 100)
                                {
                                    //生成终点
                                    colorFlags[0] = 0;
                                    colorFlags[1] = 0;
                                    colorFlags[2] = 0;
                                    t2 = Rand(n1);
                                    int x2 = aaMake[t2][0];
                                    int y2 = aaMake[t2][1];
                                    for (t2 = 0; t2 < ML; t2+=1)
                                    {
                                        if (aaLight[t2][0] < 0 || aaaCheck[y2][x2][t2] <= 0) continue;
                                        colorFlags[aaLight[t2][2]] = 1;
                                    }
                                    if ((colorFlags[0] + colorFlags[1] + colorFlags[2]) > 0)
                                    {
                                        aaEnd[cntEnd][0] = x2;
                                        aaEnd[cntEnd][1] = y2;
                                        if (colorFlags[0] > 0 && colorFlags[1] < 1 && colorFlags[2] < 1)
                                        {
                                            aaEnd[cntEnd][2] = 10;
                                        }
                                        else if (colorFlags[0] < 1 && colorFlags[1] > 0 && colorFlags[2] < 1)
                                        {
                                            aaEnd[cntEnd][2] = 11;
                                        }
                                        else if (colorFlags[0] < 1 && colorFlags[1] < 1 && colorFlags[2] > 0)
                                        {
                                            aaEnd[cntEnd][2] = 12;
                                        }
                                        else if (colorFlags[0] > 0 && colorFlags[1] > 0 && colorFlags[2] < 1)
                                        {
                                            aaEnd[cntEnd][2] = 13;
                                        }
                                        else if (colorFlags[0] < 1 && colorFlags[1] > 0 && colorFlags[2] > 0)
                                        {
                                            aaEnd[cntEnd][2] = 14;
                                        }
                                        else if (colorFlags[0] > 0 && colorFlags[1] < 1 && colorFlags[2] > 0)
                                        {
                                            aaEnd[cntEnd][2] = 15;
                                        }
                                        else if (colorFlags[0] > 0 && colorFlags[1] > 0 && colorFlags[2] > 0)
                                        {
                                            aaEnd[cntEnd][2] = 16;
                                        }
                                        else
                                        {
                                            aaEnd[cntEnd][2] = 0;
                                        }
                                        if (aaEnd[cntEnd][2] > 0)
                                        {
                                            // A single-colour target is refused when the beam
                                            // turned at least twice without a target, the previous
                                            // segment had no pass-through cells, and this is at
                                            // least the third segment.
                                            if (aaEnd[cntEnd][2] <= 12 && cntUp >= 2 && cntEndNull == 0 && m > 1)
                                            {
                                                return false; 
                                            }
                                            aaaData[y2][x2][0] = aaEnd[cntEnd][2] + 100;
                                            cntEnd += 1;
                                        }
                                        if (cntEnd > C * 2) return false;
                                    }
                                }
                                break;
                            }

                            int n0 = aaaData[y][x][0];
                            // Candidates are gathered only from the second segment on, so this
                            // pass never puts a target on a beam's first segment.
                            if (m > 0)
                            {
                                if (n0 == 0 && n1 < 100)
                                {
                                    aaMake[n1][0] = x;
                                    aaMake[n1][1] = y;
                                    n1 += 1;
                                }
                                else if (n0 >= 100)
                                {
                                    // A target already on this segment adds 100 to n1, which stops
                                    // another target from being created here.
                                    n1 += 100;
                                }
                            }
                            // Meeting a target resets the turn count.
                            if (n0 >= 100)
                            {
                                cntUp = -1; 
                            }
                            if (n0 == 0 || n0 >= 100)
                            {
                                cntEmpty += 1;
                                continue;
                            }

                            int i0 = aaaData[y][x][1];
                            // Applies the same turning rules as CUiShowLine.CheckLine.
                            switch (n0)
                            {
                                case 1:
                                    switch (i0)
                                    {
                                        case 0:
                                            if (f == 3) f = 1;
                                            else if (f == 5) f = 7;
                                            else f = -1;
                                            break;
                                        case 1:
                                            if (f == 4) f = 2;
                                            else if (f == 6) f = 0;
                                            else f = -1;
                                            break;
                                        case 2:
                                            if (f == 5) f = 3;
                                            else if (f == 7) f = 1;
                                            else f = -1;
                                            break;
                                        case 3:
                                            if (f == 6) f = 4;
                                            else if (f == 0) f = 2;
                                            else f = -1;
                                            break;
                                        case 4:
                                            if (f == 7) f = 5;
                                            else if (f == 1) f = 3;
                                            else f = -1;
                                            break;
                                        case 5:
                                            if (f == 0) f = 6;
                                            else if (f == 2) f = 4;
                                            else f = -1;
                                            break;
                                        case 6:
                                            if (f == 1) f = 7;
                                            else if (f == 3) f = 5;
                                            else f = -1;
                                            break;
                                        case 7:
                                            if (f == 2) f = 0;
                                            else if (f == 4) f = 6;
                                            else f = -1;
                                            break;
                                        default:
                                            f = -1;
                                            break;
                                    }
                                    break;
                                case 2:
                                    {
                                        if ((i0 < 0 || i0 >= 8))
                                        {
                                            f = -1;
                                            break;
                                        }
                                        if (f == (i0 + 4) % 8) f = (i0 + 1) % 8;
                                        else if (f == (i0 + 5) % 8) f = (i0 + 0) % 8;
                                        else if (f == (i0 + 6) % 8) f = (i0 + 7) % 8;
                                        else if (f == (i0 + 3) % 8) f = (i0 + 2) % 8;
                                        else f = -1;
                                        break;
                                    }
                                default:
                                    {
                                        // A beam meeting a source head-on fails the attempt.
                                        if (f == (i0 + 4) % 8) return false;
                                        f = -1;
                                        break;
                                    }
                            }
                            // cntUp counts turns since the last target; a target created just
                            // below sets it back to -1.
                            cntUp++;
                            // After a turn, the finished segment gets a target if it has
                            // candidates and none yet.
                            if (m > 0 && n1 > 0 && n1 < 100)
                            {
                                //生成终点
                                colorFlags[0] = 0;
                                colorFlags[1] = 0;
                                colorFlags[2] = 0;
                                t2 = Rand(n1);
                                int x2 = aaMake[t2][0];
                                int y2 = aaMake[t2][1];
                                for (t2 = 0; t2 < ML; t2+=1)
                                {
                                    if (aaLight[t2][0] < 0 || aaaCheck[y2][x2][t2] <= 0) continue;
                                    colorFlags[aaLight[t2][2]] = 1;
                                }
                                if ((colorFlags[0] + colorFlags[1] + colorFlags[2]) > 0)
                                {
                                    aaEnd[cntEnd][0] = x2;
                                    aaEnd[cntEnd][1] = y2;
                                    if (colorFlags[0] > 0 && colorFlags[1] < 1 && colorFlags[2] < 1)
                                    {
                                        aaEnd[cntEnd][2] = 10;
                                    }
                                    else if (colorFlags[0] < 1 && colorFlags[1] > 0 && colorFlags[2] < 1)
                                    {
                                        aaEnd[cntEnd][2] = 11;
                                    }
                                    else if (colorFlags[0] < 1 && colorFlags[1] < 1 && colorFlags[2] > 0)
                                    {
                                        aaEnd[cntEnd][2] = 12;
                                    }
                                    else if (colorFlags[0] > 0 && colorFlags[1] > 0 && colorFlags[2] < 1)
                                    {
                                        aaEnd[cntEnd][2] = 13;
                                    }
                                    else if (colorFlags[0] < 1 && colorFlags[1] > 0 && colorFlags[2] > 0)
                                    {
                                        aaEnd[cntEnd][2] = 14;
                                    }
                                    else if (colorFlags[0] > 0 && colorFlags[1] < 1 && colorFlags[2] > 0)
                                    {
                                        aaEnd[cntEnd][2] = 15;
                                    }
                                    else if (colorFlags[0] > 0 && colorFlags[1] > 0 && colorFlags[2] > 0)
                                    {
                                        aaEnd[cntEnd][2] = 16;
                                    }
                                    else
                                    {
                                        aaEnd[cntEnd][2] = 0;
                                    }
                                    if (aaEnd[cntEnd][2] > 0)
                                    {
                                        if (aaEnd[cntEnd][2] <= 12 && cntUp >= 2 && cntEndNull == 0 && m > 1)
                                        {
                                            return false; 
                                        }
                                        cntUp = -1; 
                                        aaaData[y2][x2][0] = aaEnd[cntEnd][2] + 100;
                                        cntEnd += 1;
                                    }
                                    if (cntEnd > C * 2) return false;
                                }
                            }
                            // Two turns without a target between them fail the attempt, so a
                            // segment that lies between two turns must hold or receive a target.
                            if (cntUp >= 2)
                            {
                                return false;
                            }
                            // A continuing beam starts a new segment: candidates reset and the
                            // pass-through count moves into cntEndNull.
                            if (f >= 0)
                            {
                                n1 = 0;
                                m += 1;
								cntEndNull = cntEmpty;
								cntEmpty = 0;
							}
                        }
                    }
                    // The finished puzzle needs at least C targets.
                    if (cntEnd < C){
						return false;
					}
					//每个方块都必须是必要的,去掉任意一个都不能完成
					CGV.CopyIntArray3(aaaData0, aaaData, H, W, 2);
					int n;
					// Uses the show-line bound to this generator's light table and board size.
					CUiShowLine uiShowLine = this == cDataR ? uiShowLineR : CGameMain0062.this.uiShowLine;
					for (i = 0; i < C; i+=1)
					{
						// Only the kind is cleared; the direction value stays, but a kind-0 cell
						// ignores it.
						aaaData[aaHelp[i][1]][aaHelp[i][0]][0] = 0;
						uiShowLine.CheckLine(aaaData);
                        n1 = 0;
						for (n = 0; n < (H - 1); n+=1)
						{
							for (m = 0; m < W; m+=1)
							{
								// Only targets (110 and above) are judged.
								if (aaaData[n][m][0] < 110) continue;
								// A target is lit only when the arriving colours equal its code
								// exactly; for example, 113 needs red and green but not blue.
								if (aaaData[n][m][0] == 110 && uiShowLine.aaaIsColor0[n][m][0] && !uiShowLine.aaaIsColor0[n][m][1] && !uiShowLine.aaaIsColor0[n][m][2]
                                        || aaaData[n][m][0] == 111 && !uiShowLine.aaaIsColor0[n][m][0] && uiShowLine.aaaIsColor0[n][m][1] && !uiShowLine.aaaIsColor0[n][m][2]
                                        || aaaData[n][m][0] == 112 && !uiShowLine.aaaIsColor0[n][m][0] && !uiShowLine.aaaIsColor0[n][m][1] && uiShowLine.aaaIsColor0[n][m][2]
                                        || aaaData[n][m][0] == 113 && uiShowLine.aaaIsColor0[n][m][0] && uiShowLine.aaaIsColor0[n][m][1] && !uiShowLine.aaaIsColor0[n][m][2]
                                        || aaaData[n][m][0] == 114 && !uiShowLine.aaaIsColor0[n][m][0] && uiShowLine.aaaIsColor0[n][m][1] && uiShowLine.aaaIsColor0[n][m][2]
                                        || aaaData[n][m][0] == 115 && uiShowLine.aaaIsColor0[n][m][0] && !uiShowLine.aaaIsColor0[n][m][1] && uiShowLine.aaaIsColor0[n][m][2]
                                        || aaaData[n][m][0] == 116 && uiShowLine.aaaIsColor0[n][m][0] && uiShowLine.aaaIsColor0[n][m][1] && uiShowLine.aaaIsColor0[n][m][2])
                                {
                                    n1 += 1;
                                    continue;
                                }
                                // The first unlit target shows this block is needed: the board is
                                // restored, and both loops end with n = 100.
                                n = m = 100;
                                CGV.CopyIntArray3(aaaData, aaaData0, H, W, 2);
                                break;
                            }
                        }
                        // If every target stayed lit without block i, that block was not needed
                        // and the attempt fails.
                        if (n < 100) return false;
                    }

					// Restores the full layout and removes every block from the board, leaving the
					// blocks only in the tray as the start position.
					CGV.CopyIntArray3(aaaData, aaaData0, H, W, 2);
					for (n = 0; n < (H - 1); n+=1)
					{
						for (m = 0; m < W; m+=1)
						{
							if (aaaData[n][m][0] > 0 && aaaData[n][m][0] <= 2)
							{
								aaaData[n][m][0] = 0; //删除方块
							}
						}
					}

					//待放置的方块按类型和方向排序
					for (i = 0; i < (C - 1); i+=1)
					{
						// Selection sort of the C tray entries by kind, swapping aaHelp alongside
						// so each entry keeps its solution cell.
						t2 = i;
						for (n = i + 1; n < C; n++)
						{
							if (aaaData[H - 1][n][0] < aaaData[H - 1][t2][0])
							{
								t2 = n;
							}
						}
						if (t2 != i)
						{
							n1 = aaHelp[i][0];
							aaHelp[i][0] = aaHelp[t2][0];
							aaHelp[t2][0] = n1;
							n1 = aaHelp[i][1];
							aaHelp[i][1] = aaHelp[t2][1];
							aaHelp[t2][1] = n1;
							n1 = aaaData[H - 1][i][0];
							aaaData[H - 1][i][0] = aaaData[H - 1][t2][0];
							aaaData[H - 1][t2][0] = n1;
							n1 = aaaData[H - 1][i][1];
							aaaData[H - 1][i][1] = aaaData[H - 1][t2][1];
							aaaData[H - 1][t2][1] = n1;
                        }
                    }
					// A second selection sort by (direction + 4) % 8 decides the final order:
					// direction 4 (key 0) comes first and direction 3 (key 7) last.
					for (i = 0; i < (C - 1); i+=1)
					{
						t2 = i;
						for (n = i + 1; n < C; n++)
						{
							if (((aaaData[H - 1][n][1] + 4) % 8) < ((aaaData[H - 1][t2][1] + 4) % 8))
							{
								t2 = n;
							}
						}
						if (t2 != i)
						{
							n1 = aaHelp[i][0];
							aaHelp[i][0] = aaHelp[t2][0];
							aaHelp[t2][0] = n1;
							n1 = aaHelp[i][1];
							aaHelp[i][1] = aaHelp[t2][1];
							aaHelp[t2][1] = n1;
							n1 = aaaData[H - 1][i][0];
							aaaData[H - 1][i][0] = aaaData[H - 1][t2][0];
							aaaData[H - 1][t2][0] = n1;
							n1 = aaaData[H - 1][i][1];
							aaaData[H - 1][i][1] = aaaData[H - 1][t2][1];
							aaaData[H - 1][t2][1] = n1;
                        }
                    }
					return true;
                }
            }
            // All C*C placement attempts are spent.
            return false;
		}

		/**
		 * Traces every active light over aaaData, filling aaaCheck, each light's step and segment
		 * counts, and the turn counts in aaBox. Returns false when a beam meets a source head-on,
		 * turns too often, or ends with a short final segment.
		 */
		public boolean CheckLineSimple()
		{
			int i, n, x, y;

			// Clears the full MY x MX x (ML+3) table, not just the W x H area.
			CGV.FillArrayInt3(aaaCheck, 0, MY, MX, ML + 3);

			// Turn counts are cleared at the cells of all C aaHelp entries.
			for (i = 0; i < C; i+=1)
			{
				aaBox[aaHelp[i][1] * W + aaHelp[i][0]][1] = 0;
			}
			for (i = 0; i < ML; i+=1)
			{
				if (aaLight[i][0] < 0) continue;
				n = 0; //记录上次转向后经过的格数
				x = aaLight[i][0];
				y = aaLight[i][1];
				int f = aaaData[y][x][1];
				aaLight[i][3] = 0;
				aaLight[i][4] = 1;
				while (true)
				{
					if (f < 0) break;
					n++;
					// The first visit records the segment number, which is 1 on the first segment.
					if (aaaCheck[y][x][i] == 0)
					{
						aaaCheck[y][x][i] = aaLight[i][4];
					}
					// Keeps the preferred visit. A cell takes the new segment*10 + heading when it
					// has none, when the stored value is larger, or when the stored step count is
					// larger. The placement step reads the heading back as value % 10.
					if (aaaCheck[y][x][ML + 1] == 0 || aaaCheck[y][x][ML + 1] > aaLight[i][4] * 10 + f
						|| aaaCheck[y][x][ML + 2] > aaLight[i][3])
					{
						aaaCheck[y][x][ML + 1] = aaLight[i][4] * 10 + f;
						aaaCheck[y][x][ML + 2] = aaLight[i][3];
					}
					// Counts total visits, so a beam crossing a cell twice counts as 2.
					aaaCheck[y][x][ML]++;
                    switch (f){
						case 0:
							y--;
							break;
						case 1:
							x--;
							y--;
							break;
						case 2:
							x--;
							break;
						case 3:
							x--;
							y++;
							break;
						case 4:
							y++;
							break;
						case 5:
							x++;
							y++;
							break;
						case 6:
							x++;
							break;
						case 7:
							x++;
							y--;
							break;
                    }
                    if (x < 0 || x >= W || y < 0 || y >= H - 1) break;
                    int n0 = aaaData[y][x][0];
					// Steps are counted only for moves that stay on the board.
					aaLight[i][3]++;
					if (n0 == 0 || n0 >= 100)
					{
						continue;
					}
					int i0 = aaaData[y][x][1];
					switch (n0){
	    				case 1:
	    					switch (i0){
	                            case 0:
	                            	if (f == 3) f = 1;
	                            	else  if (f == 5) f = 7;
	                            	else f = -1;
	                                break;
	                            case 1:
	                            	if (f == 4) f = 2;
	                            	else  if (f == 6) f = 0;
	                            	else f = -1;
	                            	break;
	                            case 2:
	                            	if (f == 5) f = 3;
	                            	else  if (f == 7) f = 1;
	                            	else f = -1;
	                            	break;
	                            case 3:
	                            	if (f == 6) f = 4;
	                            	else  if (f == 0) f = 2;
	                            	else f = -1;
	                            	break;
	                            case 4:
	                            	if (f == 7) f = 5;
	                            	else  if (f == 1) f = 3;
	                            	else f = -1;
	                            	break;
	                            case 5:
	                            	if (f == 0) f = 6;
	                            	else  if (f == 2) f = 4;
	                            	else f = -1;
	                                break;
	                            case 6:
	                            	if (f == 1) f = 7;
	                            	else  if (f == 3) f = 5;
	                            	else f = -1;
	                                break;
	                            case 7:
	                            	if (f == 2) f = 0;
	                            	else  if (f == 4) f = 6;
	                            	else f = -1;
	                                break;
	    					default:
	    						f = -1;
	    						break;
	                    }
						break;
					case 2:
						if (i0 < 0 || i0 >= 8)
						{
							f = -1;
							break;
						}
                        if (f == (i0 + 4) % 8) f = (i0 + 1) % 8;
                        else if (f == (i0 + 5) % 8) f = (i0 + 0) % 8;
                        else if (f == (i0 + 6) % 8) f = (i0 + 7) % 8;
                        else if (f == (i0 + 3) % 8) f = (i0 + 2) % 8;
                        else f = -1;
						break;
					default:
						// Head-on contact with a source rejects the whole layout.
						if (f == (i0 + 4) % 8)
						{
							return false;
						}
						f = -1;
						break;
					}
					if (f >= 0)
					{
						// n is reset after each turn and counts the cells of the current segment,
						// starting from the turning block.
						n = 0;
						aaLight[i][4]++;
						aaBox[y * W + x][1]++;
						// The segment limit is C/2 + 1 + C % 2. C = 6 gives 4, so at most three
						// segments; C = 4 gives 3, so at most two.
						if (aaLight[i][4] >= (C / 2) + 1 + (C % 2))
						{
							//长度等于或者大于框 > 1/2
							return false;
						}
					}
				}
				// The last segment must cover more than two cells, counting its start. A beam
				// turning at a block with only one board cell beyond it gives n = 2 and is
				// rejected.
				if (n <= 2) return false;
			}
			return true;
		}
	}
	/**
	 * Builds the puzzle for the selected mode and level, lays out the tray for its block count,
	 * and resets the board, the help limit and the drag state.
	 */
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
		
		CGameMain.modeWin = 24;
		int cntTry, lv;

		//生成游戏数据
		lv = CGV.levelSelect;
		// The seed depends only on mode and level, so each pair has its own fixed seed.
		cData.SetRandSeed(CGV.modeSelect * 10000000 + lv);
		// The block count is mode + 4, or 3 for mode 0 levels below 5, capped at MC; mode 2 asks
		// for 6.
		cntTry = CGV.modeSelect + 4;
		if (CGV.modeSelect == 0 && lv < 5) cntTry = 3;
		if (cntTry > MC) cntTry = MC;
		cData.GetData(MX, MY, cntTry);
        // Tray spacing with C = 6: dc = (480 - 360) / 8 = 15 and x0 = (120 - 75) / 2 = 22, so
        // slots start at 22, 97, 172 and so on up to 397.
        int dc = (480 - (cData.C * 60)) / MC;
        int x0 = (480 - (cData.C * 60) - (cData.C - 1) * dc) / 2;
        int n = 0;
        for (n = 0; n < cData.C; n++)
        {
        	m_aaPicBack[MY - 1][n].m_isShow = true;
    		m_aaPicIcon[MY - 1][n].m_isShow = true;
        	SetChildPos(m_aaPicBack[MY - 1][n], 0 + x0 + (n) * (60 + dc), 650);
			SetChildPos(m_aaPicIcon[MY - 1][n], 0 + x0 + (n) * (60 + dc), 650);
        }
        // Unused tray slots are hidden.
        for (; n < MX; n+=1)
        {
        	m_aaPicBack[MY - 1][n].m_isShow = false;
        	m_aaPicIcon[MY - 1][n].m_isShow = false;
        }

        // The player starts from the generator's board, with blocks only in the tray.
        CGV.CopyIntArray3(aaaData, cData.aaaData, MY, MX, 2);
        // Help allowance is C/2 - mode/4, for example 3 for six blocks in mode 2.
        btnHelp.SetMaxHelp(cData.C/2 - CGV.modeSelect/4, 0);
        UpdateData();
        aEffSelect[0].m_isShow = false;
		aEffSelect[1].m_isShow = false;
		Arrays.fill(anSelect,  -1);
		m_flagDataRun = 0;
	}

    /**
     * Retraces the beams on aaaData, refreshes every icon and target overlay, and counts lit
     * targets. When all cData.cntEnd targets are lit during play (m_flagMain 100) with help
     * hidden, it requests state 10000.
     */
    public void UpdateData(){
    	uiShowLine.CheckLine(aaaData);
        int cntOk = 0;
        for (int i = 0; i < MY; i++)
        {
            for (int n = 0; n < MX; n++)
            {
                // Board overlays start transparent; only targets set them below.
                if (i < MY - 1) m_aaPicEnd[i][n].m_alpha = 0;
                if (i < MY - 1) {
                    m_aaPicIcon[i][n].m_alpha = 255;
                    m_aaPicBack[i][n].m_isShow = true;
                    // Kinds below 4 use bitmap kind - 1, rotated -45 degrees per direction step.
                    if (aaaData[i][n][0] == 0) {
                        m_aaPicIcon[i][n].m_bmpArea = null;
                    } else if (aaaData[i][n][0] < 4) {
                        m_aaPicIcon[i][n].m_bmpArea = m_aBmpData[aaaData[i][n][0] - 1];
                        m_aaPicIcon[i][n].rotation = -aaaData[i][n][1] * 45;
                    } else if (aaaData[i][n][0] >= 110) {
                        m_aaPicIcon[i][n].m_alpha = 0;
                        m_aaPicEnd[i][n].m_bmpArea = m_aBmpData[aaaData[i][n][0] - 110 + 4];
                        if (aaaData[i][n][0] == 110 && uiShowLine.aaaIsColor0[i][n][0] && !uiShowLine.aaaIsColor0[i][n][1] && !uiShowLine.aaaIsColor0[i][n][2]
                                || aaaData[i][n][0] == 111 && !uiShowLine.aaaIsColor0[i][n][0] && uiShowLine.aaaIsColor0[i][n][1] && !uiShowLine.aaaIsColor0[i][n][2]
                                || aaaData[i][n][0] == 112 && !uiShowLine.aaaIsColor0[i][n][0] && !uiShowLine.aaaIsColor0[i][n][1] && uiShowLine.aaaIsColor0[i][n][2]
                                || aaaData[i][n][0] == 113 && uiShowLine.aaaIsColor0[i][n][0] && uiShowLine.aaaIsColor0[i][n][1] && !uiShowLine.aaaIsColor0[i][n][2]
                                || aaaData[i][n][0] == 114 && !uiShowLine.aaaIsColor0[i][n][0] && uiShowLine.aaaIsColor0[i][n][1] && uiShowLine.aaaIsColor0[i][n][2]
                                || aaaData[i][n][0] == 115 && uiShowLine.aaaIsColor0[i][n][0] && !uiShowLine.aaaIsColor0[i][n][1] && uiShowLine.aaaIsColor0[i][n][2]
                                || aaaData[i][n][0] == 116 && uiShowLine.aaaIsColor0[i][n][0] && uiShowLine.aaaIsColor0[i][n][1] && uiShowLine.aaaIsColor0[i][n][2])
                        {
                            m_aaPicEnd[i][n].m_alpha = 255;
                            cntOk++;
                        } else {
                            m_aaPicEnd[i][n].m_alpha = 128;
                        }
                    } else {
                        // The remaining kinds, the sources, share bitmap 3, rotated by direction.
                        m_aaPicIcon[i][n].m_bmpArea = m_aBmpData[3];
                        m_aaPicIcon[i][n].rotation = -aaaData[i][n][1] * 45;
                    }
                } else {
                    // Tray row: a block's icon is shown, while an empty (0) or help-emptied (-1)
                    // slot gets a transparent icon.
                    if (aaaData[i][n][0] > 0) {
                        m_aaPicIcon[i][n].m_alpha = 255;
                        m_aaPicBack[i][n].m_isShow = true;
                        m_aaPicIcon[i][n].m_bmpArea = m_aBmpData[aaaData[i][n][0] - 1];
                        m_aaPicIcon[i][n].rotation = -aaaData[i][n][1] * 45;
                    } else {
                        m_aaPicIcon[i][n].m_alpha = 0;
                    }
                }
            }
        }
        if (cntOk == cData.cntEnd && !btnHelp.isShowHelp && m_flagMain == 100)
        {
            //游戏胜利
            m_flagNext = 10000;
        }
    }
    /**
     * Applies a pending state change once per frame and starts that state's timer. State 1 waits
     * 100, play (100) waits 10,000,000, 200 waits 333, and win (10000) waits 100 and sets
     * CGameMain.m_flagNext to 9999.
     */
    public void UpdateFlag(){
    	//保证1个循环执行结束后再跳转别的流程
		if(m_flagMain != m_flagNext){
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
				case 1:
					m_timeFlag = 100;
					break;
				case 100:
					m_timeFlag = 10000 * 1000;
					break;
				case 200:
					m_timeFlag = 333;
					break;
				case 10000:
					m_timeFlag = 100;
					CGameMain.m_flagNext = 9999;
					break;
				default:
					break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
    }
	/**
	 * When the current state's timer reaches its set time, state 1 moves on to play (100); other
	 * states stay where they are.
	 */
	public void Timer(){
		if(m_flagMain == m_flagNext){
			int timeNow = (int)m_ctimeFlag.Get();
			if(timeNow == m_timeFlag){
				switch (m_flagMain) {
					case 1:
						m_flagNext  = 100;
						break;
					default:
						break;
				}
			}
		}
	}
	/**
	 * Help state as last applied, compared with btnHelp.isShowHelp to detect a toggle.
	 */
	boolean m_isShowHelp  = false;
	/**
	 * Number of help steps granted when help was last opened; 0 means the scatter preview.
	 */
	int cntShowHelp = 0;
	CTimeHW ctimeHelp0 = new CTimeHW();
	/**
	 * Loads the start board and moves each tray slot not already -1 onto a random empty board
	 * cell, then marks the slot -1.
	 */
	public void SetShowHelp0(){
		for (int i = 0; i < MY; i++){
			for (int n = 0; n < MX; n+=1){
				aaaData[i][n][0] = cData.aaaData[i][n][0];
				aaaData[i][n][1] = cData.aaaData[i][n][1];
			}
		}
		//这里应该保证不会重复
		for (int n = 0; n < MX; n+=1){
            if (aaaData[MY - 1][n][0] < 0) continue; //已经显示
            int k, j;
            // Draws from CGV.RandMath rather than the seeded generator, and retries until the cell
            // is kind 0, so sources and targets are never covered.
            do
            {
                k = CGV.RandMath(MX);
                j = CGV.RandMath(MY - 1);
            } while (aaaData[j][k][0] != 0);
            aaaData[j][k][0] = aaaData[MY - 1][n][0];
            aaaData[j][k][1] = aaaData[MY - 1][n][1];
            aaaData[MY - 1][n][0] = -1;
        }
	}
	/**
	 * When help turns on, saves the player's board in aaaData2 and shows the start board, either
	 * with a random scatter (no help used yet) or with the first m_nowHelp blocks at their
	 * solution cells. When help turns off, restores the saved board.
	 */
	public void SetHelp(){
		m_isShowHelp = btnHelp.isShowHelp;
		if(m_isShowHelp){
			for (int i = 0; i < MY; i++){
				for (int n = 0; n < MX; n+=1){
					aaaData2[i][n][0] = aaaData[i][n][0];
					aaaData2[i][n][1] = aaaData[i][n][1];
					aaaData[i][n][0] = cData.aaaData[i][n][0];
					aaaData[i][n][1] = cData.aaaData[i][n][1];
				}
			}
			cntShowHelp = btnHelp.m_nowHelp;
			if(cntShowHelp == 0){
				// Starts the 500 timer that OnPaint uses to reshuffle the scatter.
				ctimeHelp0.Set(2, 500);
				SetShowHelp0();
			}else{
				// Tray slot n and aaHelp[n] refer to the same block because the generator sorted
				// them together.
				for (int n = 0; n < cntShowHelp; n+=1){
					aaaData[cData.aaHelp[(n)][1]][cData.aaHelp[(n)][0]][0] = aaaData[MY - 1][n][0];
					aaaData[cData.aaHelp[(n)][1]][cData.aaHelp[(n)][0]][1] = aaaData[MY - 1][n][1];
					aaaData[MY - 1][n][0] = -1;
	            }
			}
		}else{
			for (int i = 0; i < MY; i++){
				for (int n = 0; n < MX; n += 1){
					aaaData[i][n][0] = aaaData2[i][n][0];
					aaaData[i][n][1] = aaaData2[i][n][1];
				}
			}
		}
		UpdateData();
	}
	/**
	 * Keeps help and state in sync each frame, then draws the scene plus the dragged icon at half
	 * opacity, following the pointer.
	 */
	@Override
	public void OnPaint(Point pt){
		if(m_isShowHelp != btnHelp.isShowHelp){
			SetHelp();
		}
		// While the scatter preview is showing, the scatter is redrawn whenever the help timer
		// reads its set time.
		if(m_isShowHelp && cntShowHelp == 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime()){
			SetShowHelp0();
			UpdateData();
		}
		
		Timer(); UpdateFlag();
		super.OnPaint(pt);

		if (anSelect[0] >= 0)
		{
			// The dragged icon is offset by how far the pointer has moved since the drag started
			// (msgPt - ptDn).
			Point ptShow = new Point(pt.x + m_ptPos.x + CGV.msgPt.x - ptDn.x, pt.y + m_ptPos.y + CGV.msgPt.y - ptDn.y);
			// Alpha is lowered only for this extra draw and then put back.
			m_aaPicIcon[anSelect[1]][anSelect[0]].m_alpha = 128;
			m_aaPicIcon[anSelect[1]][anSelect[0]].OnPaint(ptShow);
			m_aaPicIcon[anSelect[1]][anSelect[0]].m_alpha = 255;
		}
	}
	
	/**
	 * Pointer position when the drag started.
	 */
	Point ptDn = new Point();
	/**
	 * Handles input. A help toggle during play applies help, and the restart button restores the
	 * start board. During play without help, a drag from a block to another board or tray cell
	 * swaps the two cells.
	 */
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		// Input is ignored while m_flagMain is 0 or negative.
		if(m_flagMain > 0 ){
			super.OnMessage(pt, message, p1, p2);

			if(m_flagMain == 100 && (m_isShowHelp != btnHelp.isShowHelp)){
				SetHelp();
			}else{
				if (CGV.IsMouseUp(btnRe))
				{
					CGV.CopyIntArray3(aaaData, cData.aaaData, MY, MX, 2);
			        aEffSelect[0].m_isShow = false;
					aEffSelect[1].m_isShow = false;
					UpdateData();
					Arrays.fill(anSelect,  -1);
				}
				else if (m_flagMain == 100 && !btnHelp.isShowHelp)
				{
					int x = -1, y = -1;
					for (int i = 0; i < MY; ++i)
					{
						for (int n = 0; n < MX; ++n)
						{
							// Only empty cells and blocks can be hit; sources, targets and emptied
							// tray slots (-1) are skipped.
							if (aaaData[i][n][0] < 0 || aaaData[i][n][0] > 2) continue;
							if (CGV.IsInRect2(pt.x, pt.y, m_aaPicBack[i][n].m_ptPos.x, m_aaPicBack[i][n].m_ptPos.y, 60, 60))
							{
								x = n;
								y = i;
								break;
							}
						}
					}
					if (x >= 0 && y >= 0)
					{
						// Message 2 on a block starts a drag from it, highlighting the cell and
						// recording the pointer.
						if (message == 2 && 1 <= aaaData[y][x][0] && aaaData[y][x][0] <= 2)
						{
	                        anSelect[0] = x;
							anSelect[1] = y;
							m_aaPicIcon[y][x].m_alpha = 255;
							ptDn.set(CGV.msgPt.x, CGV.msgPt.y);
							aEffSelect[0].m_ptPos.set(m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x, m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
	                        aEffSelect[0].m_isShow = true;
	                    }
						// During a drag, the cell under the pointer becomes the drop cell, and the
						// second highlight is hidden when that is the start cell.
						if (anSelect[0] >= 0)
						{
							anSelect[2] = x;
							anSelect[3] = y;
		                }

						if (anSelect[0] == anSelect[2] && anSelect[1] == anSelect[3])
						{
							aEffSelect[1].m_isShow = false;
						}
						else
						{
							aEffSelect[1].m_ptPos.set(m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.x, m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.y);
							aEffSelect[1].m_isShow = true;
		                }

						// Message -1 over a different cell swaps the kind and direction of the two
						// cells, moving a block into an empty cell or exchanging two blocks.
						if (message == -1 && (anSelect[0] != anSelect[2] || anSelect[1] !=anSelect[3]))
						{
							//确定修改棋盘
							for (int i0 = 0; i0 < 2; ++i0)
							{
								int n0 = aaaData[anSelect[1]][anSelect[0]][i0];
								aaaData[anSelect[1]][anSelect[0]][i0] = aaaData[anSelect[3]][anSelect[2]][i0];
								aaaData[anSelect[3]][anSelect[2]][i0] = n0;
		                    }

		                    UpdateData();
		                }
		            }
		            
		            // Message -1 ends the drag even when the pointer is over no cell.
		            if (message == -1)
		            {
		                aEffSelect[0].m_isShow = false;
						aEffSelect[1].m_isShow = false;
						Arrays.fill(anSelect,  -1);
		                UpdateData();
		            }
		        }
		    }
		}
	}
	
	//---------------------------------------------------------------------------
    // 规则描述
    //---------------------------------------------------------------------------
    GameData0062 cDataR = new GameData0062();
	/**
	 * Rule board size: 6 columns and 5 rows, the last row being its tray.
	 */
	int MYR = 5;
	int MXR = 6;
	/**
	 * Number of blocks the demonstration places, set from cDataR.C.
	 */
	int cntPaintRule;
	CUiPic[][] aaPicBackR = new CUiPic[MYR][MXR];
	CUiEffect[][] aaEffIconR = new CUiEffect[MYR][MXR];
	CUiEffect[][] aaEffEndR = new CUiEffect[MYR][MXR];
	CUiEffect effSelectR = new CUiEffect();
	CUiPic[] aPicBackFrameR = new CUiPic[4];
	/**
	 * Live rule board, and a copy used during the reset fade.
	 */
	int[][][] aaaDataR = new int[MYR][MXR][2];
	int[][][] aaaDataR2 = new int[MYR][MXR][2];
	/**
	 * Beam layer for the rule board, bound to cDataR's lights and the 6x5 size.
	 */
	CUiShowLine uiShowLineR = new CUiShowLine(aaaDataR, cDataR.aaLight, MXR, MYR);
	/**
	 * Generates the demonstration puzzle, lays out its tray, and starts the animation after a 2000
	 * wait.
	 */
	@Override
	void CreateRuleData(){
        super.CreateRuleData();
        //临时生成一个数据
        cDataR.SetRandSeed(38234213);
        // Uses the fixed seed set just above and requests four blocks on the 6-column, 4-row
        // board.
        cDataR.GetData(MXR, MYR, 4);
        // Same centring as the game tray: C = 4 gives dc = 30 and x0 = 75, so slots sit at 75,
        // 165, 255 and 345.
        int dc = (480 - (cDataR.C * 60)) / MC;
        int x0 = (480 - (cDataR.C * 60) - (cDataR.C - 1) * dc) / 2;
        int n = 0;
        for (n = 0; n < cDataR.C; n++)
        {
        	aaPicBackR[MYR - 1][n].m_isShow = true;
    		uiRule.SetChildPos(aaPicBackR[MYR - 1][n], 0 + x0 + (n) * (60 + dc), 345);
    		uiRule.SetChildPos(aaEffIconR[MYR - 1][n], 0 + x0 + (n) * (60 + dc), 345);
        }
        for (; n < MXR; n+=1)
        {
        	aaPicBackR[MYR - 1][n].m_isShow = false;
        	aaEffIconR[MYR - 1][n].m_isShow = false;
        }
		CGV.CopyIntArray3(aaaDataR, cDataR.aaaData, MYR, MXR, 2);
		UpdateDataRule();
		effSelectR.m_isShow = false;
		
		
		cntPaintRule = cDataR.C;
        // flagPaintRule -1 means no block has been placed yet.
        flagPaintRule = -1;
        ctimePaintRule.Set(0, 2000);
	}
	//绘制规则图像
    @Override
    void PaintRule(Point pt){
    	// Timed demonstration loop driven by flagPaintRule. k (0 to C-1) flies block k to its
    	// cell, and k + 1000 drops it there. Then 100 holds the solved board, 200 fades targets
    	// and beams, and 250 resets to the start board while fading blocks back to the tray, after
    	// which -1 starts over.
    	uiRule.OnPaintPre();
    	// Drawn 60 px higher than the stored rule positions.
    	Point ptShow = new Point(pt.x + m_ptPos.x,pt.y + m_ptPos.y - 60);
        // Each step runs only once the current timer has reached its set time.
        if(ctimePaintRule.Get() == ctimePaintRule.GetSetTime()){
	        if (flagPaintRule >= 1000)
	        {
	            flagPaintRule %= 1000;
	            int k = flagPaintRule;
	            
	            // Block k lands on its solution cell, and its tray slot is emptied.
	            aaaDataR[cDataR.aaHelp[(k)][1]][cDataR.aaHelp[(k)][0]][0] = aaaDataR[MYR - 1][k][0];
	            aaaDataR[cDataR.aaHelp[(k)][1]][cDataR.aaHelp[(k)][0]][1] = aaaDataR[MYR - 1][k][1];
            	aaaDataR[MYR - 1][k][0] = 0;
            	UpdateDataRule();
            	ctimePaintRule.Set(0, 500);
	        }
	        else if (flagPaintRule < cntPaintRule - 1)
	        {
	            flagPaintRule = flagPaintRule + 1;
	            int k = flagPaintRule;
	            int x0 = aaPicBackR[MYR - 1][k].m_ptPos.x;
                int y0 = aaPicBackR[MYR - 1][k].m_ptPos.y;
                int x1 = aaPicBackR[cDataR.aaHelp[(k)][1]][cDataR.aaHelp[(k)][0]].m_ptPos.x;
                int y1 = aaPicBackR[cDataR.aaHelp[(k)][1]][cDataR.aaHelp[(k)][0]].m_ptPos.y;
                // Flight time is three times the pixel distance, so a 300 px move takes 900.
                int time = (int) (Math.pow((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0), 0.5) * 3);
		        // The tray icon is hidden while effSelectR carries the block.
		        aaEffIconR[MYR - 1][k].m_isShow = false;
		        effSelectR.SetMove2(0,0,time, m_aBmpData[aaaDataR[MYR - 1][k][0] - 1], x0, y0, x1, y1, 255, 255, -aaaDataR[MYR - 1][k][1] * 45, -aaaDataR[MYR - 1][k][1] * 45, 1, 1, 1, 1);
	            ctimePaintRule.Set(0, time);
	            // Adding 1000 marks the flight, so the next step lands the block.
	            flagPaintRule += 1000;
	        }
	        else
	        {
	            // All blocks are placed: the solved board is held for 1500.
	            if (flagPaintRule < 100)
	            {
	                flagPaintRule = 100;
	                ctimePaintRule.Set(0, 1500);
	            }
	            else if (flagPaintRule < 200)
	            {
	                flagPaintRule = 200;
	                int time = 750;
	                for (int i = 0; i < cDataR.H; i++)
	                {
	                    for (int n = 0; n < cDataR.W; n++)
	                    {
	                        if (aaaDataR[i][n][0] < 110) continue;
	                        // Targets fade from 255 to 128 over 750 while the beams fade out
	                        // below.
	                        aaEffEndR[i][n].SetMove2(1, 0, time, m_aBmpData[aaaDataR[i][n][0] - 110 + 4], 0, 0, 0, 0, 255, 128, 0, 0, 1, 1, 1, 1);
	                    }
	                }
	                ctimePaintRule.Set(0, time);
	            }
	            else if (flagPaintRule < 250)
	            {
	                flagPaintRule = 250;
	                int time = 500;
	                // The solved board is saved in aaaDataR2 so its blocks can fade out after the
	                // board is reset.
	                CGV.CopyIntArray3(aaaDataR2, aaaDataR, MYR, MXR, 2);
	                CGV.CopyIntArray3(aaaDataR, cDataR.aaaData, MYR, MXR, 2);
	                UpdateDataRule();

	        		int i;
	                for (i = 0; i < cDataR.H; i++)
	                {
	                    for (int n = 0; n < cDataR.W; n++)
	                    {
	                        if (aaaDataR2[i][n][0] <= 0 || aaaDataR2[i][n][0] > 2) continue;
		                    // Blocks that sat on the board fade from 255 to 0 at their placed
		                    // orientation.
		                    aaEffIconR[i][n].SetMove2(0, 0, time, m_aBmpData[aaaDataR2[i][n][0] - 1], 0, 0, 0, 0, 255, 0, -aaaDataR2[i][n][1] * 45, -aaaDataR2[i][n][1] * 45, 1, 1, 1, 1);
	                    }
	                }
	                i = MYR - 1;
                    for (int n = 0; n < cDataR.C; n++)
                    {
	                    // Tray blocks fade in from 0 to 255 at their start orientation.
	                    aaEffIconR[i][n].SetMove2(0, 0, time, m_aBmpData[cDataR.aaaData[i][n][0] - 1], 0, 0, 0, 0, 0, 255, -aaaDataR[i][n][1] * 45, -aaaDataR[i][n][1] * 45, 1, 1, 1, 1);
                    }

	                ctimePaintRule.Set(0, time);
	            }
	            else if (flagPaintRule < 300)
	            {
	                // Refreshes the board and restarts the cycle after 1000.
	                UpdateDataRule();
	                flagPaintRule = -1;
	                ctimePaintRule.Set(0, 1000);
	            }
	        }
        }
        if (flagPaintRule == 200)
        {
            // Beams fade out with elapsed time; 375 of 750 gives 255 - 127 = 128.
            uiShowLineR.alphaLine = 255 - (ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime());
        }
        else if (flagPaintRule == 250)
        {
            // Beams fade back in; 250 of 500 gives 127.
            uiShowLineR.alphaLine = ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime();
        }
        uiRule.OnPaint(ptShow);
    }
    /**
     * Retraces the rule board and sets each icon and target effect from aaaDataR, with lit targets
     * opaque and the others at 128.
     */
    void UpdateDataRule()
    {
        uiShowLineR.CheckLine(aaaDataR);
        uiShowLineR.alphaLine = 255;
        for (int i = 0; i < MYR; i++)
        {
            for (int n = 0; n < MXR; n++)
            {
                // Board effects are hidden first and only shown again for occupied cells.
                if (i < MYR - 1) aaEffEndR[i][n].m_isShow = false;
                if (i < MYR - 1)
                {
                    aaEffIconR[i][n].m_isShow = false;
                    aaPicBackR[i][n].m_isShow = true;
                    if (aaaDataR[i][n][0] == 0)
                    {
                    	 
                    }
                    else if (aaaDataR[i][n][0] < 4)
                    {
                        aaEffIconR[i][n].SetMove2(1, 0, 100, m_aBmpData[aaaDataR[i][n][0] - 1], 0, 0, 0, 0, 255, 255, -aaaDataR[i][n][1] * 45, -aaaDataR[i][n][1] * 45, 1, 1, 1, 1);
                    }
                    else if (aaaDataR[i][n][0] >= 110)
                    {
                        // Same exact-colour match as in UpdateData.
                        if (aaaDataR[i][n][0] == 110 && uiShowLineR.aaaIsColor0[i][n][0] && !uiShowLineR.aaaIsColor0[i][n][1] && !uiShowLineR.aaaIsColor0[i][n][2]
                                || aaaDataR[i][n][0] == 111 && !uiShowLineR.aaaIsColor0[i][n][0] && uiShowLineR.aaaIsColor0[i][n][1] && !uiShowLineR.aaaIsColor0[i][n][2]
                                || aaaDataR[i][n][0] == 112 && !uiShowLineR.aaaIsColor0[i][n][0] && !uiShowLineR.aaaIsColor0[i][n][1] && uiShowLineR.aaaIsColor0[i][n][2]
                                || aaaDataR[i][n][0] == 113 && uiShowLineR.aaaIsColor0[i][n][0] && uiShowLineR.aaaIsColor0[i][n][1] && !uiShowLineR.aaaIsColor0[i][n][2]
                                || aaaDataR[i][n][0] == 114 && !uiShowLineR.aaaIsColor0[i][n][0] && uiShowLineR.aaaIsColor0[i][n][1] && uiShowLineR.aaaIsColor0[i][n][2]
                                || aaaDataR[i][n][0] == 115 && uiShowLineR.aaaIsColor0[i][n][0] && !uiShowLineR.aaaIsColor0[i][n][1] && uiShowLineR.aaaIsColor0[i][n][2]
                                || aaaDataR[i][n][0] == 116 && uiShowLineR.aaaIsColor0[i][n][0] && uiShowLineR.aaaIsColor0[i][n][1] && uiShowLineR.aaaIsColor0[i][n][2])
                        {
                            aaEffEndR[i][n].SetMove2(1, 0, 100, m_aBmpData[aaaDataR[i][n][0] - 110 + 4], 0, 0, 0, 0, 255, 255, 0, 0, 1, 1, 1, 1);
                        }
                        else
                        {
                            aaEffEndR[i][n].SetMove2(1, 0, 100, m_aBmpData[aaaDataR[i][n][0] - 110 + 4], 0, 0, 0, 0, 128, 128, 0, 0, 1, 1, 1, 1);
                        }
                    }
                    else
                    {
                        aaEffIconR[i][n].SetMove2(1, 0, 100, m_aBmpData[3], 0, 0, 0, 0, 255, 255, -aaaDataR[i][n][1] * 45, -aaaDataR[i][n][1] * 45, 1, 1, 1, 1);
                    }
                }
                else
                {
                    // A tray slot that holds a block shows it; an emptied slot keeps whatever
                    // state the animation left.
                    if (aaaDataR[i][n][0] > 0)
                    {
                        aaEffIconR[i][n].SetMove2(1, 0, 100, m_aBmpData[aaaDataR[i][n][0] - 1], 0, 0, 0, 0, 255, 255, -aaaDataR[i][n][1] * 45, -aaaDataR[i][n][1] * 45, 1, 1, 1, 1);
                        aaPicBackR[i][n].m_isShow = true;
                    }
                }
            }
        }
    }
}
