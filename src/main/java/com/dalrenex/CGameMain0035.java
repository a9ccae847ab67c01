/*
 * Runs a grid-filling puzzle on a board of up to 8 by 8 slots: row 0 and column 0 hold target
 * counts, and the other slots are cells the player toggles between filled and empty.
 * CreateGameData builds a seeded layout and keeps it as the solution in aaData0, with its column,
 * row and two diagonal counts in aEnd0, then clears the board. Every change goes through
 * UpdateData, which recounts with CheckEnd, restyles each label by comparing current and target
 * counts, and requests the end state once none differ. OnPaint drives the state machine through
 * Timer and then UpdateFlag, and OnMessage handles taps, help and reset. A parallel set of "Rule"
 * fields replays a fixed demo fill in PaintRule.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0035 extends CGameMainBase
{
	RandHW cRand = new RandHW();
	/**
	 * MX and MY size every array, while the board in use is wFinal by hFinal, at most 8 by 8;
	 * slots past it hold -1 in aaData.
	 */
	int MX = 8, MY = 8; 
	/**
	 * Pixel pitch of one slot; a 56-pixel box bitmap sits inside it with a 2-pixel margin (space *
	 * i + 2).
	 */
	int space = 60;
	Bitmap bmpFrame = ImageHW.CreateBmp(56, 56),bmpBox = ImageHW.CreateBmp(56, 56);
	Bitmap bmpEnd0 = ImageHW.GetBmp(R.drawable.g035_002),bmpEnd1 = ImageHW.GetBmp(R.drawable.g035_001),bmpEnd2 = ImageHW.GetBmp(R.drawable.g035_003);
	CUiPic picMainFrame = new CUiPic(-1);
	/**
	 * Index layout shared by aTxtEnd, aEffLine, aEnd and aEnd0: 0..MX-2 are columns, MX-1 is the
	 * main diagonal, MX..2MX-2 are rows and 2MX-1 is the anti-diagonal.
	 */
	CUiTextFrame aTxtEnd[] = new CUiTextFrame[MX + MY];
	CUiEffect aEffLine[] = new CUiEffect[MX + MY];
	CUiPic aaPicBox[][] = new CUiPic[MY][MX];
	CUiPic aPicEndOther[] = new CUiPic[2];
	/**
	 * aaData is the live board of playable cells indexed [row][col], and cell (x,y) is drawn in
	 * aaPicBox[y+1][x+1]; aaData0 holds the solution and aaData2 the player's board saved while
	 * help is shown.
	 */
	int aaData[][] = new int[MY][MX],aaData2[][] = new int[MY][MX],aaData0[][] = new int[MY][MX],wFinal = 0, hFinal = 0;
	/**
	 * aEnd is recomputed from aaData by CheckEnd, and aEnd0 holds the solution's target counts
	 * that it is compared with.
	 */
	int aEnd[] = new int[MX + MY],aEnd0[] = new int[MX + MY];
	public CGameMain0035() {
		super(R.drawable.back014, btnHelp, btnRe, 2);
		ImageHW.FillBmp(bmpFrame, 0xFF206020);
		ImageHW.FillBmp(bmpBox, 0xFF00BF00);
		picMainFrame.m_bmpArea = bmpFrame;
		Add(picMainFrame, 0, 0);
		// Line effects start at the centre of the header slot of their column (x = (i+1)*60+30, y
		// = 30) or of their row; the diagonal pair both start at the top-left corner, and the
		// anti-diagonal is moved in CreateGameData once the height is known.
		for (int i = 0; i < MX; i++)
		{
			aEffLine[i] = new CUiEffect();
			aEffLine[MX + i] = new CUiEffect();
			if (i < MX - 1)
			{
				picMainFrame.Add(aEffLine[i], (i + 1) * space + space / 2, space / 2);
				picMainFrame.Add(aEffLine[MX + i], space / 2, (i + 1) * space + space / 2);
			}
			else
			{
				picMainFrame.Add(aEffLine[i], space / 2, space / 2);
				picMainFrame.Add(aEffLine[MX + i], space / 2, space / 2);
			}
		}
		for (int j = 0; j < MY; j++)
			for (int i = 0; i < MX; i++)
			{
				aaPicBox[j][i] = new CUiPic(-1);
				aaPicBox[j][i].m_bmpArea = bmpBox;
				// Row 0 and column 0 are label slots rather than cells, so they are offset by -4
				// instead of +2.
				if (i == 0  || j == 0)
					picMainFrame.Add(aaPicBox[j][i], space * i - 4, space * j - 4);
				else
					picMainFrame.Add(aaPicBox[j][i], space * i + 2, space * j + 2);
			}
		aPicEndOther[0] = new CUiPic(-1);
		aPicEndOther[1] = new CUiPic(-1);
		// aPicEndOther[0] carries the main-diagonal label at the top-left corner; aPicEndOther[1]
		// carries the anti-diagonal label and is moved below the last row in CreateGameData.
		picMainFrame.Add(aPicEndOther[0], -4, -4);
		picMainFrame.Add(aPicEndOther[1], 0, 0);
		
		for (int i = 0; i < MX; i++)
		{
			aTxtEnd[i] = new CUiTextFrame(40,0xFFFFFFFF,0xFF000000,5,1);
			aTxtEnd[i + MX] = new CUiTextFrame(40,0xFFFFFFFF,0xFF000000,5,1);
			if (i < MX - 1)
			{
				// The count text for column i hangs on the header box above that column and row
				// i's text on the box left of that row, both at (34, 48) inside the box.
				aaPicBox[0][i + 1].Add(aTxtEnd[i], space / 2 + 4, 48);
				aaPicBox[i + 1][0].Add(aTxtEnd[MX + i], space / 2 + 4, 48);
			}
			else
			{
				aPicEndOther[0].Add(aTxtEnd[i], space / 2 + 4, 48);
				aPicEndOther[1].Add(aTxtEnd[MX + i], space / 2 + 4, 48);
			}
		}
		// The rule demo gets the same layout on its own controls under uiRule, so animating it
		// never touches the live board.
		picMainFrameRule.m_bmpArea = bmpFrame;
		uiRule.Add(picMainFrameRule, 0, 0);
		for (int i = 0; i < MX; i++)
		{
			aEffLineRule[i] = new CUiEffect();
			aEffLineRule[MX + i] = new CUiEffect();
			if (i < MX - 1)
			{
				picMainFrameRule.Add(aEffLineRule[i], (i + 1) * space + space / 2, space / 2);
				picMainFrameRule.Add(aEffLineRule[MX + i], space / 2, (i + 1) * space + space / 2);
			}
			else
			{
				picMainFrameRule.Add(aEffLineRule[i], space / 2, space / 2);
				picMainFrameRule.Add(aEffLineRule[MX + i], space / 2, space / 2);
			}
		}
		for (int j = 0; j < MY; j++)
			for (int i = 0; i < MX; i++)
			{
				aaPicBoxRule[j][i] = new CUiPic(-1);
				aaPicBoxRule[j][i].m_bmpArea = bmpBox;
				if (i == 0  || j == 0)
					picMainFrameRule.Add(aaPicBoxRule[j][i], space * i - 4, space * j - 4);
				else
					picMainFrameRule.Add(aaPicBoxRule[j][i], space * i + 2, space * j + 2);
			}
		aPicEndOtherRule[0] = new CUiPic(-1);
		aPicEndOtherRule[1] = new CUiPic(-1);
		picMainFrameRule.Add(aPicEndOtherRule[0], -4, -4);
		picMainFrameRule.Add(aPicEndOtherRule[1], 0, 0);
		
		for (int i = 0; i < MX; i++)
		{
			aTxtEndRule[i] = new CUiTextFrame(40,0xFFFFFFFF,0xFF000000,5,1);
			aTxtEndRule[i + MX] = new CUiTextFrame(40,0xFFFFFFFF,0xFF000000,5,1);
			if (i < MX - 1)
			{
				aaPicBoxRule[0][i + 1].Add(aTxtEndRule[i], space / 2 + 4, 48);
				aaPicBoxRule[i + 1][0].Add(aTxtEndRule[MX + i], space / 2 + 4, 48);
			}
			else
			{
				aPicEndOtherRule[0].Add(aTxtEndRule[i], space / 2 + 4, 48);
				aPicEndOtherRule[1].Add(aTxtEndRule[MX + i], space / 2 + 4, 48);
			}
		}
	}

	// Counts filled boxes per column (aEnd[x]), per row (aEnd[MX + y]) and on both diagonals (aEnd[MX - 1], aEnd[MX * 2 - 1]).
	public void CheckEnd(int aEnd[], int aaData[][], int w, int h)
	{
		// All 16 slots are zeroed, including those of columns and rows beyond the board.
		for (int i = 0; i < MX; i++)
			aEnd[i] = aEnd[MX + i] = 0;
		// Only the w-1 by h-1 playable cells are counted; x stays below MX-1 because w is at most
		// MX, so the diagonal slot is not touched here.
		for (int y = 0; y < h - 1; y++)
			for (int x = 0; x < w - 1; x++)
				if (aaData[y][x] > 0)
				{
					aEnd[MX + y]++;
					aEnd[x]++;
				}
		
		// Diagonals add the cell values themselves rather than testing > 0, and the anti-diagonal
		// runs from row h-2 upward; every call here passes w == h. Example w=5: it reads [3][0],
		// [2][1], [1][2], [0][3].
		for (int x = 0; x < w - 1; x++)
		{
			aEnd[MX - 1] += aaData[x][x];
			aEnd[MX*2-1] += aaData[h - x - 2][x];
		}
	}
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
		CGameMain.modeWin = 24;

		// The seed depends only on mode and level, so a given level always yields the same puzzle.
		this.cRand.SetRandSeed(CGV.modeSelect * 10000000 + CGV.levelSelect + 2);
		// Sizes include the label row and column: mode 0 gives 4 (3x3 cells) below level 5 and 5
		// from then on; other modes give MX-3+mode, e.g. mode 1 gives 6, while mode 4 gives MX.
		if (CGV.modeSelect == 0)
		{
			wFinal = CGV.levelSelect < 5 ? 4 : 5;
			hFinal = CGV.levelSelect < 5 ? 4 : 5;
		}
		else
		{
			wFinal = CGV.modeSelect == 4 ? MX : MX - 3 + CGV.modeSelect;
			hFinal = CGV.modeSelect == 4 ? MY : MY - 3 + CGV.modeSelect;
		}
		int x, y;
		// Centres the board in a 480-wide, 660-high area shifted 20 down; e.g. wFinal=5 gives x =
		// (480-300)/2 = 90 and y = (660-300)/2+20 = 200.
		x = (480 - space * wFinal) / 2;
		y = (660 - space * hFinal) / 2 + 20;
		SetChildPos(picMainFrame, x, y);
		picMainFrame.fScaledX = picMainFrame.fScaledY = 0;
		// Slots outside the board are hidden and marked -1.
		for (int j = 0; j < MY; j++)
			for (int i = 0; i < MX; i++)
				if (j >= hFinal || i >= wFinal)
				{
					aaData[j][i] = -1;
					aaPicBox[j][i].m_isShow = false;
				}
				else
				{
					aaData[j][i] = 0;
					aaPicBox[j][i].m_isShow = true;
				}
		aaPicBox[0][0].m_isShow = false;
		// Header slots start with no bitmap; UpdateData assigns the one matching each label's
		// count state.
		for (int i = 0; i < wFinal - 1; i++)
		{
			aaPicBox[0][i + 1].m_bmpArea = null;
			aaPicBox[i + 1][0].m_bmpArea = null;
		}
		// The anti-diagonal label goes to the bottom-left corner, just under the last row.
		picMainFrame.SetChildPos(aPicEndOther[1], -4, hFinal * space - 4);
		for (int i = 0; i < MX * 2; i++)
			aEffLine[i].m_isShow = false;
		// Idiom used by every count loop here: i walks columns 0..wFinal-2, then at wFinal-1 jumps
		// to MX-1, the diagonal slot, and the loop exits with i == MX. Example wFinal=5: i =
		// 0,1,2,3,7, then 8. So "i < MX" after such a loop means it broke early.
		for (int i = 0; i < wFinal; i++)
		{
			if (i == wFinal - 1)
				i = MX - 1;
			if (i < MX - 1)
			{
				aEffLine[i].SetLine1(1, 0, 100, 9, 9, 0, 0,0,(hFinal - 1) * space,  255, 255);	
				aEffLine[MX + i].SetLine1(1, 0, 100, 9, 9, 0, 0,(hFinal - 1) * space,0,  255, 255);	
			}
			else
			{
				aEffLine[i].SetLine1(1, 0, 100, 9, 9, 0, 0,(hFinal - 1) * space,  (hFinal - 1) * space,255, 255);	
				aEffLine[MX + i].SetLine1(1, 0, 100, 9, 9, 0, 0, (hFinal - 1) * space,-(hFinal - 1) * space,  255, 255);	
				// The anti-diagonal line is re-anchored below the last row, and its second extent
				// argument is negated, mirroring the main diagonal.
				picMainFrame.SetChildPos(aEffLine[MX + i], space / 2, hFinal * space + space / 2);
			}
		}
		int m, n;
		int cntBox;
		// n is the slot count including labels, e.g. 25 for wFinal=5; below, it is reused as the
		// swap counter and as the ambiguity flag.
		n = wFinal * hFinal;
		// Retries until a layout passes every test; each retry continues the seeded sequence, so
		// the result stays fixed per level.
		while (true)
		{
			cntBox = 0;
			for (y = 0; y < hFinal - 1; y++)
			{
				m = 0;
				for (x = 0; x < wFinal - 1; x++)
				{
					aaData[y][x] = cRand.Rand(2);
					if (aaData[y][x] > 0)
					{
						cntBox++;
						m++;
					}
				}
				// A row with no filled cell, or with all wFinal-1 cells filled, is redrawn: its
				// count is taken back and y-- repeats the row.
				if (m == 0 || m >= wFinal - 1)
				{
					cntBox -= m;
					y--;
				}
			}
			// The total filled must lie between a quarter and three quarters of n; for n=25 that
			// is 6 to 18 (75/4 = 18).
			if (cntBox < n / 4 || cntBox > n * 3/4)
				continue;
			CheckEnd(aEnd, aaData, wFinal, hFinal);
			int i;
			int j;
			// Rejects the layout if every column count equals the row count at the same index; at
			// least one pair must differ.
			for (i = 0; i < wFinal - 1; i++)
				if (aEnd[i] != aEnd[MX+i])
					break;
			if (i == wFinal - 1)
				continue;
			// Every column, row and diagonal count must be above 0 and below wFinal-1, so no label
			// reads empty or full.
			for (i = 0; i < wFinal; i++)
			{
				if (i == wFinal - 1)
					i = MX - 1;
				if (aEnd[i] == 0 || aEnd[i] >= wFinal - 1 || aEnd[MX+i] == 0 || aEnd[MX+i] >= wFinal - 1)
						break;
			}
			if (i < MX)
				continue;
			// Snapshots the candidate and its counts before the exchange test alters aaData.
			CGV.CopyIntArray2(aaData0, aaData,MY,MX);
			for (i = 0; i < wFinal; i++)
			{
				if (i == wFinal - 1)
					i = MX - 1;
				aEnd0[i] = aEnd[i];
				aEnd0[MX+i] = aEnd[MX+i];
			}
			// Random swaps: a different layout with the same counts marks the puzzle as ambiguous.
			for (n = 0; n < wFinal * wFinal * wFinal; n++)
			{
				// Picks two cells with different values so each exchange changes the layout;
				// exchanges accumulate, since aaData is not restored inside this loop.
				do
				{
					x = cRand.Rand(wFinal - 1);
					y = cRand.Rand(hFinal - 1);
					i = cRand.Rand(wFinal - 1);
					j = cRand.Rand(hFinal - 1);
				} while (aaData[y][x] == aaData[j][i]);
				
				CGV.ChangeData2(aaData, y, x, j, i);
				CheckEnd(aEnd, aaData, wFinal, hFinal);
				for (i = 0; i < wFinal; i++)
				{
					if (i == wFinal - 1)
						i = MX - 1;
					if (aEnd0[i] != aEnd[i] || aEnd0[MX+i] != aEnd[MX+i])
						break;
				}
				// The counts no longer match the targets, so another exchange is tried.
				if (i < MX)
					continue;
				// The counts all match; j is set to 100 to leave both loops at the first cell that
				// differs from the snapshot.
				for (j = 0; j < hFinal - 1; j++)
					for (i = 0; i < wFinal - 1; i++)
						if (aaData0[j][i] != aaData[j][i])
						{
							j = 100;
							break;
						}
				// A different layout with identical counts sets n to 999999999, which rejects the
				// candidate. The loop stops at the first count match in every case, and an
				// unchanged layout there, or wFinal cubed attempts (125 for wFinal=5) without a
				// match, leaves n small and accepts it.
				if (j >= 100)
					n = 999999999;
				break;
			}
			if (n < 999999999)
			{
				// Restores the accepted solution, recomputes its counts into aEnd0 and shows them
				// as the labels.
				CGV.CopyIntArray2(aaData, aaData0,MY,MX);
				CheckEnd(aEnd, aaData, wFinal, hFinal);
				for (i = 0; i < wFinal; i++)
				{
					if (i == wFinal - 1)
						i = MX - 1;
					aEnd0[i] = aEnd[i];
					aEnd0[MX+i] = aEnd[MX+i];
					aTxtEnd[i].SetInt(aEnd0[i]);
					aTxtEnd[MX+i].SetInt(aEnd0[MX+i]);
				}
				
				// The player starts from an empty board.
				for (y = 0; y < hFinal - 1; y++)
					for (x = 0; x < wFinal - 1; x++)
						aaData[y][x] = 0;
				// The help allowance is half the filled cells below mode 4 and a third from mode 4
				// on; e.g. 10 filled cells give 5 or 3.
				btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? cntBox / 2 : cntBox / 3, 0);
				UpdateData(true, wFinal, hFinal, aaPicBox, aPicEndOther, aEffLine, aTxtEnd, aaData, aEnd, aEnd0);
				// flagHelp -1 marks normal play, and the win test in UpdateData requires it to be
				// negative.
				flagHelp = -1;
				anSelect[0] = -1;
				return;
			}
			// Restores n as the slot count for the next candidate's range test.
			n = wFinal * hFinal;
		}
	}
	/**
	 * Takes every board array as a parameter, so both the live game and the rule demo use it. Each
	 * label's current count is compared with its target: above gives bmpEnd2 and _an[4] =
	 * 0x00BF6000, below gives bmpEnd0 and 0x00BFBF00, and equal gives bmpEnd1 and 0x0000BF00. n
	 * counts the labels that are not equal.
	 */
	public void UpdateData(boolean isMeedCheckEnd, int w, int h,CUiPic[][] aaPicBox,CUiPic[] aPicEndOther, CUiEffect aEffLine[], CUiTextFrame[] aTxtEnd,int[][] aaData, int aEnd[], int aEnd0[])
	{
		int n = 0;
		for (int y = 0; y < h - 1; y++)
			for (int x = 0; x < w- 1; x++)
				if (aaData[y][x] > 0)
					aaPicBox[y + 1][x + 1].m_bmpArea = bmpBox;
				else
					aaPicBox[y + 1][x + 1].m_bmpArea = bmpFrame;
		CheckEnd(aEnd, aaData, w, h);
		for (int i = 0; i < w; i++)
		{
			if (i == w - 1)
				i = MX - 1;
			if (aEnd0[i] < aEnd[i])
			{
				n++;
				aEffLine[i]._an[4] = 0x00BF6000;
				// i < w-1 holds only for true columns; slot MX-1 is never below w-1, so the
				// diagonal label lives in aPicEndOther.
				if (i < w - 1)
					aaPicBox[0][i + 1].m_bmpArea = bmpEnd2;
				else
					aPicEndOther[0].m_bmpArea = bmpEnd2;
			}
			else if (aEnd0[i] > aEnd[i])
			{
				n++;
				aEffLine[i]._an[4] = 0x00BFBF00;
				if (i < w - 1)
					aaPicBox[0][i + 1].m_bmpArea = bmpEnd0;
				else
					aPicEndOther[0].m_bmpArea = bmpEnd0;
			}
			else
			{
				aEffLine[i]._an[4] = 0x0000BF00;
				if (i < w - 1)
					aaPicBox[0][i + 1].m_bmpArea = bmpEnd1;
				else
					aPicEndOther[0].m_bmpArea = bmpEnd1;
			}
			if (aEnd0[MX+i] < aEnd[MX+i])
			{
				n++;
				aEffLine[MX+i]._an[4] = 0x00BF6000;
				if (i < w - 1)
					aaPicBox[i + 1][0].m_bmpArea = bmpEnd2;
				else
					aPicEndOther[1].m_bmpArea = bmpEnd2;
			}
			else if (aEnd0[MX+i] > aEnd[MX+i])
			{
				n++;
				aEffLine[MX+i]._an[4] = 0x00BFBF00;
				if (i < w - 1)
					aaPicBox[i + 1][0].m_bmpArea = bmpEnd0;
				else
					aPicEndOther[1].m_bmpArea = bmpEnd0;
			}
			else
			{
				aEffLine[MX+i]._an[4] = 0x0000BF00;
				if (i < w - 1)
					aaPicBox[i + 1][0].m_bmpArea = bmpEnd1;
				else
					aPicEndOther[1].m_bmpArea = bmpEnd1;
			}
		}
		// A win needs the caller's flag, no help on show, play state 100 and no unmatched label;
		// it then clears the selection and requests state 10000.
		if (isMeedCheckEnd && flagHelp < 0 && m_flagMain == 100 && n == 0)
		{
			anSelect[0] = -1;
			m_flagNext = 10000;
		}
	}
	/**
	 * Applies a requested state once per change: copies m_flagNext into m_flagMain, picks that
	 * state's duration and restarts m_ctimeFlag from 0 toward it.
	 */
	public void UpdateFlag()
	{
		if (m_flagMain == m_flagNext)
			return;
		m_flagMain = m_flagNext;

		switch (m_flagMain)
		{
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				// Timer has no branch for state 100, so play lasts until UpdateData requests
				// 10000.
				m_timeFlag = 10000000;
				break;
			case 200:
				m_timeFlag = 333;
				break;
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	/**
	 * Acts only when no state change is pending and m_ctimeFlag reads exactly the current
	 * duration. States 1 and 200 then move to play, with 200 also refreshing the board, and 10000
	 * moves to 10001.
	 */
	public void Timer()
	{
		if (m_flagMain != m_flagNext)
			return;
		int nTime = m_ctimeFlag.Get();
		if (nTime != m_timeFlag)
			return;
		switch (m_flagMain)
		{
			case 1:
				m_flagNext = 100;
				break;
			case 200:
				m_flagNext = 100;
				UpdateData(true, wFinal, hFinal, aaPicBox, aPicEndOther, aEffLine, aTxtEnd, aaData, aEnd, aEnd0);
				break;
			case 10000:
				m_flagNext = 10001;
				break;
		}
	}

	
	int m_timePlayPre = -1;
	CTimeHW ctimeHelp0 = new CTimeHW();
	/**
	 * -1 during play; otherwise the help level being shown, where 0 means the random flicker timed
	 * by ctimeHelp0.
	 */
	int flagHelp = 0;
	/**
	 * The x,y slot last toggled, with anSelect[0] = -1 meaning none, so a touch that stays on one
	 * slot toggles it only once.
	 */
	int []anSelect = new int[2];
	@Override
	public void OnPaint(Point ptPosParent)
	{
		if (flagHelp == 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime())
			SetHelp0();

		// Timer runs before UpdateFlag, so a state it requests takes effect in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(ptPosParent);
	}
	
	/**
	 * Fills the cells with random values and restarts the 500 timer, so OnPaint calls it again and
	 * the board flickers while help level 0 is shown; flagHelp 0 keeps the win test off.
	 */
	public void SetHelp0()
	{
		ctimeHelp0.Set(0, 500);
		for (int y = 0; y < hFinal - 1; y++)
			for (int x = 0; x < wFinal - 1; x++)	
				aaData[y][x] = CGV.RandMath(2);
		UpdateData(true, wFinal, hFinal, aaPicBox, aPicEndOther, aEffLine, aTxtEnd, aaData, aEnd, aEnd0);
	}
	@Override
	public void OnMessage(Point pt, int message, int wParam, int lParam)
	{
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, wParam, lParam);
		// While help is shown, message -1 ends it and restores the board saved in aaData2.
		if (flagHelp >= 0 && message == -1)
		{
			flagHelp = -1;
			CGV.CopyIntArray2(aaData, aaData2,MY,MX);
			UpdateData(true, wFinal, hFinal, aaPicBox, aPicEndOther, aEffLine, aTxtEnd, aaData, aEnd, aEnd0);
			return;
		}
		// Opening help saves the player's board, then shows the first m_nowHelp filled solution
		// cells met row by row, with all others empty; e.g. m_nowHelp = 2 fills the first two.
		if (flagHelp < 0 && btnHelp.isShowHelp)
		{
			flagHelp = btnHelp.m_nowHelp;
			CGV.CopyIntArray2(aaData2, aaData,MY,MX);
			if (flagHelp != 0)
			{
				int n = 0;
				for (int y = 0; y < hFinal - 1; y++)
					for (int x = 0; x < wFinal - 1; x++)	
						if (aaData0[y][x] >= 0)
							if (aaData0[y][x] > 0 && n < btnHelp.m_nowHelp)
							{
								n++;
								aaData[y][x] = 1;
							}
							else
								aaData[y][x] = 0;
				UpdateData(true, wFinal, hFinal, aaPicBox, aPicEndOther, aEffLine, aTxtEnd, aaData, aEnd, aEnd0);
				return;
			}
			SetHelp0();
			return;
		}
		// Reset clears every cell and the selection but keeps the targets.
		if (CGV.IsMouseUp(btnRe))
		{
			anSelect[0] = -1;
			for (int y = 0; y < hFinal - 1; y++)
				for (int x = 0; x < wFinal - 1; x++)	
					aaData[y][x] = 0;
			UpdateData(true, wFinal, hFinal, aaPicBox, aPicEndOther, aEffLine, aTxtEnd, aaData, aEnd, aEnd0);
			return;
		}
		// Cell input is taken only in play state 100 with no help on show.
		if (flagHelp >= 0 || m_flagMain != 100)
			return;

		if (message == 2 || message == 1)
		{
			// Makes pt relative to the board frame; this modifies the caller's Point.
			pt.x -= picMainFrame.m_ptPos.x;
			pt.y -= picMainFrame.m_ptPos.y;
			// Starts at 1 because slot row 0 and column 0 hold labels; slot (i,j) maps to cell
			// aaData[j-1][i-1].
			for (int j = 1; j < hFinal; j++)
				for (int i = 1; i < wFinal; i++)
					if (aaData[j][i] >= 0)
					{
						int x = i, y = j;
						if (CGV.IsInRect2(pt.x, pt.y, space * x, space * y, space,space))
						{
							// The same slot as the last toggle is ignored, so moving within it
							// does not flip it again; j = hFinal with break leaves both loops.
							if (x == anSelect[0] && y == anSelect[1])
							{
								j = hFinal;
								break;
							}
							anSelect[0] = x;
							anSelect[1] = y;
							aaData[y - 1][x - 1] = aaData[y - 1][x - 1] > 0 ? 0 : 1;
							UpdateData(true, wFinal, hFinal, aaPicBox, aPicEndOther, aEffLine, aTxtEnd, aaData, aEnd, aEnd0);
							j = hFinal;
							break;
						}
					}
			
			return;
		}
		// Message -1 clears the selection, so touching the same slot again toggles it.
		if (message == -1 && anSelect[0] >= 0)
		{
			anSelect[0] = -1;
			UpdateData(true, wFinal, hFinal, aaPicBox, aPicEndOther, aEffLine, aTxtEnd, aaData, aEnd, aEnd0);
			return;
		}
	}
	
	CUiPic picMainFrameRule = new CUiPic(-1);
	CUiTextFrame aTxtEndRule[] = new CUiTextFrame[MX+ MY];
	CUiEffect aEffLineRule[] = new CUiEffect[MX + MY];
	CUiPic aaPicBoxRule[][] = new CUiPic[MY][MX];
	CUiPic aPicEndOtherRule[] = new CUiPic[2];
	int aaDataRule[][] = new int[MY][MX],aaData2Rule[][] = new int[MY][MX],aaData0Rule[][] = new int[MY][MX];
	/**
	 * aEnd2Rule keeps the counts from before the latest demo step, so PaintRule can tell which
	 * labels that step completed.
	 */
	int wFinalRule = 0, hFinalRule = 0,aEndRule[] = new int[MX + MY],aEnd0Rule[] = new int[MX + MY],aEnd2Rule[] = new int[MX + MY];
	RandHW cRandRule = new RandHW();
	int cntPaintRule;
	/**
	 * Solution cells as x,y pairs in row-major fill order, with cntPaintRule entries used; 25 rows
	 * cover the 4x4 cells of the 5x5 demo.
	 */
	int aaPaintRule[][] = new int[25][2];

	@Override
	void CreateRuleData()
	{
		super.CreateRuleData();
		// With a fixed seed the demo always shows the same puzzle.
		cRandRule.SetRandSeed(123144121);
		wFinalRule = 5;
		hFinalRule = 5;
		int x, y;
		x = (480 - space * wFinalRule) / 2;
		// For the 5x5 demo this gives x = 90 and y = 90-100 = -10 within uiRule.
		y = (480 - space * hFinalRule) / 2 - 100;
		uiRule.SetChildPos(picMainFrameRule, x, y);
		picMainFrameRule.fScaledX = picMainFrameRule.fScaledY = 0;
		for (int j = 0; j < MY; j++)
			for (int i = 0; i < MX; i++)
				if (j >= hFinalRule || i >= wFinalRule)
				{
					aaDataRule[j][i] = -1;
					aaPicBoxRule[j][i].m_isShow = false;
				}
				else
				{
					aaDataRule[j][i] = 0;
					aaPicBoxRule[j][i].m_isShow = true;
				}
		aaPicBoxRule[0][0].m_isShow = false;
		for (int i = 0; i < wFinalRule - 1; i++)
		{
			aaPicBoxRule[0][i + 1].m_bmpArea = null;
			aaPicBoxRule[i + 1][0].m_bmpArea = null;
		}
		picMainFrameRule.SetChildPos(aPicEndOtherRule[1], -4, hFinalRule * space - 4);
		for (int i = 0; i < MX * 2; i++)
			aEffLineRule[i].m_isShow = false;
		for (int i = 0; i < wFinalRule; i++)
		{
			if (i == wFinalRule - 1)
				i = MX - 1;
			if (i < MX - 1)
			{
				aEffLineRule[i].SetLine1(1, 0, 100, 9, 9, 0, 0,0,(hFinalRule - 1) * space,  255, 255);	
				aEffLineRule[MX + i].SetLine1(1, 0, 100, 9, 9, 0, 0,(hFinalRule - 1) * space,0,  255, 255);	
			}
			else
			{
				aEffLineRule[i].SetLine1(1, 0, 100, 9, 9, 0, 0,(hFinalRule - 1) * space,  (hFinalRule - 1) * space,255, 255);	
				aEffLineRule[MX + i].SetLine1(1, 0, 100, 9, 9, 0, 0, (hFinalRule - 1) * space,-(hFinalRule - 1) * space,  255, 255);	
				picMainFrameRule.SetChildPos(aEffLineRule[MX + i], space / 2, hFinalRule * space + space / 2);
			}
		}
		int n;
		n = wFinalRule * hFinalRule;
		// Uses the game's range and per-line count tests, without the row redraw, the column/row
		// difference test or the ambiguity test.
		while (true)
		{
			int cntBox = 0;
			for (y = 0; y < hFinalRule - 1; y++)
				for (x = 0; x < wFinalRule - 1; x++)
				{
					aaDataRule[y][x] = cRandRule.Rand(2);
					if (aaDataRule[y][x] > 0)
					{
						cntBox++;
					}
				}
			if (cntBox < n / 4 || cntBox > n * 3/4)
				continue;
			CheckEnd(aEndRule, aaDataRule, wFinalRule, hFinalRule);
			int i;
			for (i = 0; i < wFinalRule; i++)
			{
				if (i == wFinalRule - 1)
					i = MX - 1;
				if (aEndRule[i] == 0 || aEndRule[i] >= wFinalRule - 1 || aEndRule[MX+i] == 0 || aEndRule[MX+i] >= wFinalRule - 1)
						break;
			}
			if (i < MX)
				continue;
			for (i = 0; i < wFinalRule; i++)
			{
				if (i == wFinalRule - 1)
					i = MX - 1;
				aEnd0Rule[i] = aEndRule[i];
				aEnd0Rule[MX+i] = aEndRule[MX+i];
				aTxtEndRule[i].SetInt(aEnd0Rule[i]);
				aTxtEndRule[MX+i].SetInt(aEnd0Rule[MX+i]);
			}
			CGV.CopyIntArray2(aaData0Rule, aaDataRule,MY,MX);
			cntPaintRule = 0;
			// Records the solution cells in fill order and clears them, so the demo starts empty.
			for (y = 0; y < hFinalRule - 1; y++)
				for (x = 0; x < wFinalRule - 1; x++)	
					if (aaDataRule[y][x] > 0)
					{
						aaPaintRule[cntPaintRule][0] = x;
						aaPaintRule[cntPaintRule][1] = y;
						cntPaintRule++;
						aaDataRule[y][x] = 0;
					}
			UpdateData(true, wFinalRule, hFinalRule, aaPicBoxRule, aPicEndOtherRule, aEffLineRule, aTxtEndRule, aaDataRule, aEndRule, aEnd0Rule);
			// -1 means no step filled yet; the first step comes after 2000.
			flagPaintRule = -1;
			ctimePaintRule.Set(0,2000);
			return;
		}
	}
	/**
	 * Each timer expiry advances flagPaintRule. A value of 1000 or more marks step flag%1000 as
	 * just filled and fading in; below cntPaintRule-1 the next recorded cell is filled. Then 100
	 * holds the solved board for 1500, 200 clears it and fades the solution out over 1000, and the
	 * next expiry sets -1 to restart.
	 */
	@Override
	void PaintRule(Point ptPosParent)
	{
		uiRule.OnPaintPre();
		Point pt = new Point(ptPosParent.x + m_ptPos.x, ptPosParent.y + m_ptPos.y + 5);
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime())
		{
			if (flagPaintRule >= 1000)
			{
				flagPaintRule = flagPaintRule % 1000;
				ctimePaintRule.Set(0,500);
			}
			else if (flagPaintRule < cntPaintRule - 1)
			{
				// Snapshots the counts before filling, so the drawing below can find the labels
				// this step changed.
				for (int i = 0; i < MX; i++)
					aEnd2Rule[i] = aEndRule[i] ;
				for (int i = 0; i < MX; i++)
					aEnd2Rule[MX+i] = aEndRule[MX+i] ;
				flagPaintRule++;
				int x, y;
				x = aaPaintRule[flagPaintRule][0];
				y = aaPaintRule[flagPaintRule][1];
				aaDataRule[y][x] = 1;
				UpdateData(true, wFinalRule, hFinalRule, aaPicBoxRule, aPicEndOtherRule, aEffLineRule, aTxtEndRule, aaDataRule, aEndRule, aEnd0Rule);
				// Adding 1000 marks the fade phase while keeping the step index.
				flagPaintRule += 1000;
				ctimePaintRule.Set(0,500);
			}
			else if (flagPaintRule < 100)
			{
				flagPaintRule = 100;
				ctimePaintRule.Set(0,1500);
			}
			else if (flagPaintRule < 200)
			{
				flagPaintRule = 200;
				ctimePaintRule.Set(0,1000);
				CGV.FillArrayInt2(aaDataRule,0,hFinalRule-1,wFinalRule-1);
				UpdateData(true, wFinalRule, hFinalRule, aaPicBoxRule, aPicEndOtherRule, aEffLineRule, aTxtEndRule, aaDataRule, aEndRule, aEnd0Rule);
			}
			else if (flagPaintRule < 300)
			{
				flagPaintRule = -1;
				ctimePaintRule.Set(0,1000);
			}
		}
		Point ptC;
		if (flagPaintRule >= 1000)
		{
			uiRule.OnPaint(pt);
			int n = flagPaintRule % 1000;
			int x = aaPaintRule[n][0] + 1, y = aaPaintRule[n][1] + 1;
			CUiEffect._m_pat.reset();
			// Alpha falls from 255 to 0 over the timer, e.g. 250 of 500 gives 255-127 = 128, so
			// the frame drawn over the new cell fades and its box shows through.
			CUiEffect._m_pat.setAlpha(255 - ctimePaintRule.Get() * 255 / ctimePaintRule.GetSetTime());
			CGV.cv.drawBitmap(bmpFrame, pt.x + picMainFrameRule.m_ptPos.x + aaPicBoxRule[y][x].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aaPicBoxRule[y][x].m_ptPos.y, CUiEffect._m_pat);

			for (int i = 0; i < wFinalRule; i++)
			{
				if (i == wFinalRule - 1)
					i = MX - 1;
				// A label that reached its target on this step gets the below-target bitmap fading
				// out over it, with its text repainted on top so it stays visible.
				if (aEnd2Rule[i] != aEndRule[i] && aEnd0Rule[i] == aEndRule[i])
				{
					if (i < wFinalRule - 1)
						CGV.cv.drawBitmap(bmpEnd0, pt.x + picMainFrameRule.m_ptPos.x + aaPicBoxRule[0][i + 1].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aaPicBoxRule[0][i + 1].m_ptPos.y, CUiEffect._m_pat);
					else
						CGV.cv.drawBitmap(bmpEnd0, pt.x + picMainFrameRule.m_ptPos.x + aPicEndOtherRule[0].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aPicEndOtherRule[0].m_ptPos.y, CUiEffect._m_pat);
					// The text's parent position plus the rule origin gives where to paint the
					// text.
					ptC = CGV.GetShowPoint(aTxtEndRule[i]._m_uiParent);
					ptC.x += pt.x;
					ptC.y += pt.y;
					aTxtEndRule[i].OnPaint(ptC);
				}
				if (aEnd2Rule[MX+i] != aEndRule[MX+i] && aEnd0Rule[MX+i] == aEndRule[MX+i])
				{
					if (i < wFinalRule - 1)
						CGV.cv.drawBitmap(bmpEnd0, pt.x + picMainFrameRule.m_ptPos.x + aaPicBoxRule[i + 1][0].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aaPicBoxRule[i + 1][0].m_ptPos.y, CUiEffect._m_pat);
					else
						CGV.cv.drawBitmap(bmpEnd0, pt.x + picMainFrameRule.m_ptPos.x + aPicEndOtherRule[1].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aPicEndOtherRule[1].m_ptPos.y, CUiEffect._m_pat);
					ptC = CGV.GetShowPoint(aTxtEndRule[MX+i]._m_uiParent);
					ptC.x += pt.x;
					ptC.y += pt.y;
					aTxtEndRule[MX+i].OnPaint(ptC);
				}
			}
			return;
		}
		else if (flagPaintRule == 200)
		{
			uiRule.OnPaint(pt);
			// n fades the solution out. The lines are drawn once in the matched style at alpha n,
			// then reset to full alpha and the below-target value, which fits the cleared board
			// whose counts are all 0.
			int n = 255 - ctimePaintRule.Get() * 255 / ctimePaintRule.GetSetTime();
			for (int i = 0; i < wFinalRule; i++)
			{
				if (i == wFinalRule - 1)
					i = MX - 1;
				ptC = CGV.GetShowPoint(aEffLineRule[i]._m_uiParent);
				ptC.x += pt.x;
				ptC.y += pt.y;
				aEffLineRule[i]._an[7] = n;
				aEffLineRule[i]._an[4] = 0x0000BF00;
				aEffLineRule[i].OnPaint(ptC);
				aEffLineRule[i]._an[7] = 255;
				aEffLineRule[i]._an[4] = 0x00BFBF00;
				
				ptC = CGV.GetShowPoint(aEffLineRule[MX+i]._m_uiParent);
				ptC.x += pt.x;
				ptC.y += pt.y;
				aEffLineRule[MX+i]._an[7] = n;
				aEffLineRule[MX+i]._an[4] = 0x0000BF00;
				aEffLineRule[MX+i].OnPaint(ptC);
				aEffLineRule[MX+i]._an[7] = 255;
				aEffLineRule[MX+i]._an[4] = 0x00BFBF00;
				
			}
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setAlpha(n);
			// Each cell shows the empty frame with the solution box fading over it.
			for (int y = 0; y < hFinalRule - 1; y++)
				for (int x = 0; x < wFinalRule - 1; x++)
				{
					CGV.cv.drawBitmap(bmpFrame, pt.x + picMainFrameRule.m_ptPos.x + aaPicBoxRule[y + 1][x + 1].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aaPicBoxRule[y + 1][x + 1].m_ptPos.y, null);
					if (aaData0Rule[y][x] > 0)
						CGV.cv.drawBitmap(bmpBox, pt.x + picMainFrameRule.m_ptPos.x + aaPicBoxRule[y + 1][x + 1].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aaPicBoxRule[y + 1][x + 1].m_ptPos.y, CUiEffect._m_pat);
				}
			// The labels fade from the matched bitmap while their texts stay fully drawn.
			for (int i = 0; i < wFinalRule; i++)
			{
				if (i == wFinalRule - 1)
					i = MX - 1;
				if (i < wFinalRule - 1)
					CGV.cv.drawBitmap(bmpEnd1, pt.x + picMainFrameRule.m_ptPos.x + aaPicBoxRule[0][i + 1].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aaPicBoxRule[0][i + 1].m_ptPos.y, CUiEffect._m_pat);
				else
					CGV.cv.drawBitmap(bmpEnd1, pt.x + picMainFrameRule.m_ptPos.x + aPicEndOtherRule[0].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aPicEndOtherRule[0].m_ptPos.y, CUiEffect._m_pat);
				ptC = CGV.GetShowPoint(aTxtEndRule[i]._m_uiParent);
				ptC.x += pt.x;
				ptC.y += pt.y;
				aTxtEndRule[i].OnPaint(ptC);

				if (i < wFinalRule - 1)
					CGV.cv.drawBitmap(bmpEnd1, pt.x + picMainFrameRule.m_ptPos.x + aaPicBoxRule[i + 1][0].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aaPicBoxRule[i + 1][0].m_ptPos.y, CUiEffect._m_pat);
				else
					CGV.cv.drawBitmap(bmpEnd1, pt.x + picMainFrameRule.m_ptPos.x + aPicEndOtherRule[1].m_ptPos.x,pt.y + picMainFrameRule.m_ptPos.y + aPicEndOtherRule[1].m_ptPos.y, CUiEffect._m_pat);
				ptC = CGV.GetShowPoint(aTxtEndRule[MX+i]._m_uiParent);
				ptC.x += pt.x;
				ptC.y += pt.y;
				aTxtEndRule[MX+i].OnPaint(ptC);
			}
			return;
		}
		// In every other state uiRule is painted as it is.
		uiRule.OnPaint(pt);
	}

}
