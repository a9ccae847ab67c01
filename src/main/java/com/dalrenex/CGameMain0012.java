/*
 * Runs a chain-reaction placement puzzle: a generated board of pieces plus a tray row of lit bombs
 * that the player drags onto empty cells, each drop setting off rounds of four-direction blasts
 * that are animated one round per timer expiry. CreateGameData asks the nested CGameData012
 * generator for a layout, copies it into the start grid aaData0 and the live grid aaData, and
 * UpdateData maps each cell value to a tile and a red overlay. OnMessage turns touches into a swap
 * between a tray bomb and an empty cell, and Timer and UpdateFlag step through play, explosion
 * rounds, win and failure. SaveData and LoadData keep a ring of undo snapshots, SetHelp shows
 * hints, and a smaller copy of the same machinery under uiRule plays an automatic demonstration in
 * PaintRule.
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

public class CGameMain0012 extends CGameMainBase{

	/**
	 * Builds every sprite once for both the main board and the smaller rule board; CreateGameData
	 * and CreateRuleData later only move, show, hide and re-skin them. Each cell picture carries
	 * three child effects: two blast beams and the red overlay.
	 */
	public CGameMain0012()
	{
		super(R.drawable.back000, btnHelp , btnPre , 1);	
		m_aaPicBoom = new CUiPic[MY][MX];
		m_aPicBoxLastBack = new CUiPic[MX];
		aaEffRed = new CUiEffect[MY][MX];
		aaaEffBoom = new CUiEffect[MY][MX][2];
		aaEffHelp = new CUiEffect[MC][2];
		aaData = new int[MY][MX];
		aaData0 = new int[MY][MX];
	    aaData2 = new int[MY][MX];
	    aaData3 = new int[MY][MX];
	    // Undo ring of MC + 2 = 10 snapshots, indexed by nowSave modulo its length.
	    aaaSave = new int[MC + 2][MY][MX];

		m_aaPicBoomRule = new CUiPic[MYRule][MXRule];
		m_aPicBoxLastBackRule = new CUiPic[MXRule];
		aaEffRedRule = new CUiEffect[MYRule][MXRule];
		aaaEffBoomRule = new CUiEffect[MYRule][MXRule][2];
		aaEffHelpRule = new CUiEffect[MCRule][2];
		aaDataRule = new int[MYRule][MXRule];
		aaData0Rule = new int[MYRule][MXRule];
	    aaData2Rule = new int[MYRule][MXRule];
	    aaData3Rule = new int[MYRule][MXRule];
	    
	    // aBmpBoom slots: 0 and 40 are the plain and lit backgrounds, 31 to 37 the digit overlays,
	    // 20 to 25 the beam pieces, and 11, 12 and 13 overlays used by the blast fade, the failure
	    // flash and the red marker.
	    aBmpBoom[0] = ImageHW.GetBmp(R.drawable.g036_010);
	    aBmpBoom[40] = ImageHW.GetBmp(R.drawable.g036_013);
	    
	    aBmpBoom[31] = ImageHW.GetBmp(R.drawable.g036_001);
	    aBmpBoom[32] = ImageHW.GetBmp(R.drawable.g036_002);
	    aBmpBoom[33] = ImageHW.GetBmp(R.drawable.g036_003);
	    aBmpBoom[34] = ImageHW.GetBmp(R.drawable.g036_004);
	    aBmpBoom[35] = ImageHW.GetBmp(R.drawable.g036_005);
	    aBmpBoom[36] = ImageHW.GetBmp(R.drawable.g036_006);
	    aBmpBoom[37] = ImageHW.GetBmp(R.drawable.g036_007);
	    
	    aBmpBoom[10] = ImageHW.GetBmp(R.drawable.g036_010);
	    aBmpBoom[11] = ImageHW.GetBmp(R.drawable.g036_011);
	    aBmpBoom[12] = ImageHW.GetBmp(R.drawable.square_red);
	    aBmpBoom[13] = ImageHW.GetBmp(R.drawable.g036_012);
	    aBmpBoom[20] = ImageHW.GetBmp(R.drawable.g036_020);
	    aBmpBoom[21] = ImageHW.GetBmp(R.drawable.g036_021);
	    aBmpBoom[22] = ImageHW.GetBmp(R.drawable.g036_022);
	    aBmpBoom[23] = ImageHW.GetBmp(R.drawable.g036_023);
	    aBmpBoom[24] = ImageHW.GetBmp(R.drawable.g036_024);
	    aBmpBoom[25] = ImageHW.GetBmp(R.drawable.g036_025);
		// Composes the range tiles: slot i is background 0 with digit overlay 30 + i, slot 40 + i
		// the same digit on the lit background 40, so UpdateData can index by value % 10 or value
		// % 10 + 40. Composed tiles exist for ranges 1 to 7, with slot 0 and 40 serving range 0.
		for (int i = 1; i < 8; i++)
		{
			aBmpBoom[i] = ImageHW.CreateBmp(space, space);
		    ImageHW.DrawBmp(aBmpBoom[0], aBmpBoom[i], 0, 0);
		    ImageHW.DrawBmp(aBmpBoom[i + 30], aBmpBoom[i], 0, 0);
		    
		    aBmpBoom[i + 40] = ImageHW.CreateBmp(space, space);
		    ImageHW.DrawBmp(aBmpBoom[40], aBmpBoom[i + 40], 0, 0);
		    ImageHW.DrawBmp(aBmpBoom[i + 30], aBmpBoom[i + 40], 0, 0);
		}
	    
	    // Indexed in step with the rows of aaHoldCheck; CPiceHole draws entry i when a
	    // quarter-cell neighbourhood matches row i.
	    m_aBmpSquareBack[0] = ImageHW.GetBmp(R.drawable.square_hold_000011011);
	    m_aBmpSquareBack[1] = ImageHW.GetBmp(R.drawable.square_hold_000110110);
	    m_aBmpSquareBack[2] = ImageHW.GetBmp(R.drawable.square_hold_000111111);
	    m_aBmpSquareBack[3] = ImageHW.GetBmp(R.drawable.square_hold_001111111);
	    m_aBmpSquareBack[4] = ImageHW.GetBmp(R.drawable.square_hold_011011000);
	    m_aBmpSquareBack[5] = ImageHW.GetBmp(R.drawable.square_hold_011011011);
	    m_aBmpSquareBack[6] = ImageHW.GetBmp(R.drawable.square_hold_011011111);
	    m_aBmpSquareBack[7] = ImageHW.GetBmp(R.drawable.square_hold_011111111);
	    m_aBmpSquareBack[8] = ImageHW.GetBmp(R.drawable.square_hold_100111111);
	    m_aBmpSquareBack[9] = ImageHW.GetBmp(R.drawable.square_hold_110110000);
	    m_aBmpSquareBack[10] = ImageHW.GetBmp(R.drawable.square_hold_110110110);
	    m_aBmpSquareBack[11] = ImageHW.GetBmp(R.drawable.square_hold_110110111);
	    m_aBmpSquareBack[12] = ImageHW.GetBmp(R.drawable.square_hold_110111111);
	    m_aBmpSquareBack[13] = ImageHW.GetBmp(R.drawable.square_hold_111011011);
	    m_aBmpSquareBack[14] = ImageHW.GetBmp(R.drawable.square_hold_111110110);
	    m_aBmpSquareBack[15] = ImageHW.GetBmp(R.drawable.square_hold_111111000);
	    m_aBmpSquareBack[16] = ImageHW.GetBmp(R.drawable.square_hold_111111001);
	    m_aBmpSquareBack[17] = ImageHW.GetBmp(R.drawable.square_hold_111111011);
	    m_aBmpSquareBack[18] = ImageHW.GetBmp(R.drawable.square_hold_111111100);
	    m_aBmpSquareBack[19] = ImageHW.GetBmp(R.drawable.square_hold_111111110);
	    m_aBmpSquareBack[20] = ImageHW.GetBmp(R.drawable.square_hold_111111111);
	    
	    this.Add(picBackHole, 0, 0);
		for (int i = 0; i < MX; i++)
		{
			// Tray slot backdrops, drawn at half alpha; CreateGameData positions and shows the
			// first cFinal of them.
			m_aPicBoxLastBack[i] = new CUiPic(R.drawable.square_60_023);
			m_aPicBoxLastBack[i].m_alpha = 128;
			this.Add(m_aPicBoxLastBack[i], 0, 0);
			m_aPicBoxLastBack[i].m_isActive = false;
		}
		for (int j = 0; j < MY; j++)
			for (int i = 0; i < MX; i++)
			{
				m_aaPicBoom[j][i] = new CUiPic(R.drawable.square_1);
			    // Default positions only; CreateGameData moves every cell that exists in the
			    // current layout, so hole cells keep these.
			    this.Add(m_aaPicBoom[j][i], 0 + space * i, 65 + space * j);
			    aaaEffBoom[j][i][0] = new CUiEffect();
			    m_aaPicBoom[j][i].Add(aaaEffBoom[j][i][0], 0, 0);
			    aaaEffBoom[j][i][1] = new CUiEffect();
			    m_aaPicBoom[j][i].Add(aaaEffBoom[j][i][1], 0, 0);
			    aaEffRed[j][i] = new CUiEffect();
			    m_aaPicBoom[j][i].Add(aaEffRed[j][i], 0, 0);
			}
		for (int j = 0; j < MC; j++)
		{
			aaEffHelp[j][0] = new CUiEffect();
			aaEffHelp[j][1] = new CUiEffect();
			this.Add(aaEffHelp[j][0], 0, 0);
			this.Add(aaEffHelp[j][1], 0, 0);
		}
	    
		for (int j = 0; j < 2; j++)
		{
			aEffFocus[j] = new CUiEffect();
		    this.Add(aEffFocus[j], 0, 0);
		}
	    // Two focus frames mark the drag origin and its current target; OnPaint shows and
	    // positions them, offset 5 pixels outside the cell.
	    aEffFocus[0].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
	    aEffFocus[1].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);
	    // picSelect is the half-transparent copy of the dragged tile that follows the finger.
	    picSelect.m_alpha = 128;
	    this.Add(picSelect, 0, 0);
		
	    // Rule-demo copies of the same outline, tray, cell, beam and red-overlay sprites, sized
	    // MXRule by MYRule and attached to uiRule.
	    uiRule.Add(picBackHoleRule, 0, 0);
		for (int i = 0; i < MXRule; i++)
		{
			m_aPicBoxLastBackRule[i] = new CUiPic(R.drawable.square_60_023);
			m_aPicBoxLastBackRule[i].m_alpha = 128;
			uiRule.Add(m_aPicBoxLastBackRule[i], 0, 0);
			m_aPicBoxLastBackRule[i].m_isActive = false;
		}
		for (int j = 0; j < MYRule; j++)
			for (int i = 0; i < MXRule; i++)
			{
				m_aaPicBoomRule[j][i] = new CUiPic(R.drawable.square_1);
				uiRule.Add(m_aaPicBoomRule[j][i], 0 + space * i, 65 + space * j);
			    aaaEffBoomRule[j][i][0] = new CUiEffect();
			    m_aaPicBoomRule[j][i].Add(aaaEffBoomRule[j][i][0], 0, 0);
			    aaaEffBoomRule[j][i][1] = new CUiEffect();
			    m_aaPicBoomRule[j][i].Add(aaaEffBoomRule[j][i][1], 0, 0);
			    aaEffRedRule[j][i] = new CUiEffect();
			    m_aaPicBoomRule[j][i].Add(aaEffRedRule[j][i], 0, 0);
			}
		uiRule.Add(effBoomRule);
	}
	
	/**
	 * Draws the outline of the non-hole cells from the grid it is handed in SetData.
	 */
	CPiceHole picBackHole = new CPiceHole();	
	CGameData012 m_cData = new CGameData012();
	/**
	 * MY has one row more than the generator's 8-row grid; the extra row MY - 1 is the tray
	 * holding the bombs still to be dropped. MC caps the bomb count.
	 */
	int MX = 8, MY = 9, MC = 8;
	CUiPic[][] m_aaPicBoom;
	CUiPic[] m_aPicBoxLastBack;
	CUiEffect[][] aaEffRed;
	CUiEffect[][][] aaaEffBoom;
	CUiEffect[][] aaEffHelp;
	/**
	 * Cell encoding shared by every grid here: -2 is no cell, -1 an empty cell, 0 to 9 a resting
	 * piece whose range is the value mod 10, 10 to 99 a lit piece that blasts on the next round,
	 * and 100 or more a shielded piece whose first hit only strips the 100. Rows 0 to MY - 2 are
	 * the board, row MY - 1 the tray.
	 */
	int[][] aaData;
	int[][] aaData0;
    /**
     * Scratch grid: next-round buffer during an explosion, pick-up snapshot during a drag, and the
     * stashed board while help is open.
     */
    int[][] aaData2;
    /**
     * Beam shape marks during an explosion round: 1 where a beam passes through, 0 at a beam end,
     * -1 elsewhere.
     */
    int[][] aaData3;
	int[][][] aaaSave ;
	/**
	 * nowSave is the absolute number of the current snapshot; minSave is the oldest number still
	 * kept in the ring.
	 */
	int nowSave = 0 , minSave = 0;
	CUiPic picSelect = new CUiPic(-1);
	CUiEffect effSelect = new CUiEffect();
	CUiEffect[] aEffFocus = new CUiEffect[2];
	Bitmap[] aBmpBoom = new Bitmap[50];
	Bitmap[] m_aBmpSquareBack = new Bitmap[21];
	/**
	 * Cell pitch in pixels; tiles, beams, tray slots and touch rectangles all use it.
	 */
	int space = 60;
    /**
     * Timer that OnPaint polls to reshuffle the help level 0 picture.
     */
    CTimeHW ctimeHelp0 = new CTimeHW();
    int cntPaintRule ;
	/**
	 * arBoom maps a generator bomb index to its tray column; arBoom0 is the inverse list, bomb
	 * indices ordered by ascending value.
	 */
	int[] arBoom = new int[MC];
    int[] arBoom0 = new int[MC];
    // 3x3 neighbourhood patterns of a quarter cell; row i selects m_aBmpSquareBack[i]
    int[][] aaHoldCheck = 
    {
    		{0, 0, 0, 0, 1, 1, 0, 1, 1},
    		{0, 0, 0, 1, 1, 0, 1, 1, 0},
    		{0, 0, 0, 1, 1, 1, 1, 1, 1},
    		{0, 0, 1, 1, 1, 1, 1, 1, 1},
    		{0, 1, 1, 0, 1, 1, 0, 0, 0},
    		{0, 1, 1, 0, 1, 1, 0, 1, 1},
    		{0, 1, 1, 0, 1, 1, 1, 1, 1},
    		{0, 1, 1, 1, 1, 1, 1, 1, 1},
    		{1, 0, 0, 1, 1, 1, 1, 1, 1},
    		{1, 1, 0, 1, 1, 0, 0, 0, 0},
    		{1, 1, 0, 1, 1, 0, 1, 1, 0},
    		{1, 1, 0, 1, 1, 0, 1, 1, 1},
    		{1, 1, 0, 1, 1, 1, 1, 1, 1},
    		{1, 1, 1, 0, 1, 1, 0, 1, 1},
    		{1, 1, 1, 1, 1, 0, 1, 1, 0},
    		{1, 1, 1, 1, 1, 1, 0, 0, 0},
    		{1, 1, 1, 1, 1, 1, 0, 0, 1},
    		{1, 1, 1, 1, 1, 1, 0, 1, 1},
    		{1, 1, 1, 1, 1, 1, 1, 0, 0},
    		{1, 1, 1, 1, 1, 1, 1, 1, 0},
    		{1, 1, 1, 1, 1, 1, 1, 1, 1},
    };

    /**
     * True from the start of an explosion until the next SaveData or LoadData, so undo knows that
     * the latest snapshot is still the board before the drop.
     */
    boolean isEffectShow = false;
	int m_timePlayPre = -1;
	/**
	 * Stays true only while an explosion round leaves no piece on the board.
	 */
	boolean isGoodEnd = false;
	boolean isShowHelp = false;
	/**
	 * ptDown is the touch offset inside the picked tile, used to find the drop cell; ptSpace is
	 * the same offset used to draw picSelect under the finger.
	 */
	Point ptDown = new Point(), ptSpace = new Point();
	/**
	 * Row 0 is the drag origin and row 1 the current target, each as column, row and value;
	 * aaSelect[0][0] below 0 means no drag is in progress.
	 */
	int[][] aaSelect = new int[2][3]; 
	/**
	 * Help state last applied by SetHelp; OnPaint and OnMessage compare it with btnHelp to spot a
	 * toggle. flagShowHelp is the hint level it was applied with.
	 */
	boolean m_isShowHelp = false;
	int flagShowHelp = 0;
    /**
     * Hides the focus frames, the dragged copy, help effects, beams and red overlays and resets
     * each cell's alpha and blend, leaving all grid values untouched; callers follow it with
     * UpdateData to redraw from data.
     */
    public void SetData0()
    {
		aEffFocus[0].m_isShow = false;
	    aEffFocus[1].m_isShow = false;
	    picSelect.m_isShow = false;
		for (int j = 0; j < MC; j ++)
		{
			aaEffHelp[j][0].m_isShow = false;
			aaEffHelp[j][1].m_isShow = false;
		}
		for (int j = 0; j < MY; j ++)
			for (int i = 0; i < MX; i ++)
			{
				m_aaPicBoom[j][i]._isBlend = false;
				m_aaPicBoom[j][i].m_alpha = 255;
				aaaEffBoom[j][i][0].m_isShow = false;
				aaaEffBoom[j][i][1].m_isShow = false;
			    aaEffRed[j][i].m_isShow = false;
			}
    }
	@Override
    void CreateGameData()
	{
		super.CreateGameData();
		CGameMain.modeWin = 24;
		
		SetData0();	

		// The seed is built only from mode and level, for example mode 2 level 15 gives 20000015,
		// so each pair reseeds the generator the same way.
		m_cData.SetRandSeed(CGV.modeSelect * 10000000 + CGV.levelSelect);
		// Modes below 4 use a square board of mode + 5 with mode + 3 bombs (mode 1: 6 by 6 with 4
		// bombs); mode 4 and above use the full 8 by 8 board with 7 bombs.
		int w = CGV.modeSelect < 4 ? (CGV.modeSelect + 5) : MX;
		int h = CGV.modeSelect < 4 ? (CGV.modeSelect + 5) : (MY - 1);
		int c = CGV.modeSelect < 4 ? (CGV.modeSelect + 3) : 7;
		m_cData.GetData(w,h,	 c);
		CGV.SetArray(arBoom0, m_cData.cFinal, 0);
		// Selection sort of arBoom0, used as a list of bomb indices, ascending by bomb value; the
		// strict comparison keeps equal values in index order. Values 13, 11, 12 give arBoom0 = 1,
		// 2, 0.
		for (int i = 0; i < m_cData.cFinal - 1; i ++)
		{
			int k = i;
			for (int j = i; j < m_cData.cFinal; j ++)
				if (m_cData._aaBoom[arBoom0[k]][0] > m_cData._aaBoom[arBoom0[j]][0])
					k = j;
			if (k != i)
			{
				int t = arBoom0[k];
				arBoom0[k] = arBoom0[i];
				arBoom0[i] = t;
			}
		}
		// Inverts that order so arBoom[i] is the tray column of bomb i; for the example above
		// arBoom = 2, 0, 1.
		for (int i = 0; i < m_cData.cFinal; i++)
			for (int j = 0; j < m_cData.cFinal; j++)
				if (arBoom0[j] == i)
				{
					arBoom[i] = j;
					break;
				}
		Point ptLT = new Point();
		// Centres the board: a 6 by 6 layout starts at x = (8 - 6) * 60 / 2 = 60 and y = (8 - 6) *
		// 60 / 2 + 100 = 160.
		ptLT.set((MX - m_cData.wFinal) * space / 2, (MY - 1 - m_cData.hFinal) * space / 2 + 100);
		SetChildPos(picBackHole, ptLT.x, ptLT.y);
		picBackHole.SetData(m_cData.wFinal, m_cData.hFinal, aaData);
		int j;
		// The generator grid has 8 rows, so only rows 0 to MY - 2 come from it; j survives the
		// loop as MY - 1, the tray row used by the next loop.
		for (j = 0; j < MY - 1; j++)
			for (int i = 0; i < MX; i++)
			{
				if (m_cData._aaData[j][i] == -2)
				{
					aaData0[j][i] =  -2;
					// Hole cells lose their tile and keep their default position, which nothing
					// reads because their value never matches a touch or drop test.
					m_aaPicBoom[j][i].m_bmpArea = null;
				}
				else
				{
					aaData0[j][i] =  m_cData._aaData[j][i];
	    			SetChildPos(m_aaPicBoom[j][i], ptLT.x + space * i, ptLT.y + space * j);
				}
			}
		
		// Spreads cFinal tray slots over 480 pixels at y = 630: gap a = (480 - cFinal * 60) /
		// (cFinal + 1), so 5 bombs give a = 30 and slot i at x = 30 + 90 * i.
		ptLT.set((480 - m_cData.cFinal * space) / (m_cData.cFinal + 1), 630);
		int a = (480 - m_cData.cFinal * space) / (m_cData.cFinal + 1);
		for (int i = 0; i < MX; i++)
		{
			if (i < m_cData.cFinal)
			{
				// Bomb i goes into tray column arBoom[i], so the tray reads in ascending value,
				// while the pictures of columns 0 to cFinal - 1 are placed left to right.
				aaData0[j][arBoom[i]] = m_cData._aaBoom[i][0];
				m_aPicBoxLastBack[i].m_isShow = true;
				SetChildPos(m_aPicBoxLastBack[i], ptLT.x + (space + a) * i , ptLT.y);
				SetChildPos(m_aaPicBoom[j][i], ptLT.x + (space + a) * i, ptLT.y);
			}
			else
			{
				// Tray columns beyond the bomb count become holes, so they can never be picked or
				// dropped on.
				aaData0[j][i] = -2;
				m_aaPicBoom[j][i].m_bmpArea = null;
				m_aPicBoxLastBack[i].m_isShow = false;
			}
				
		}
		// aaData starts as a copy of aaData0; aaData0 stays the start layout for help and the
		// start snapshot.
		for (j = 0; j < MY; j++)
			for (int i = 0; i < MX; i++)
				aaData[j][i] = aaData0[j][i];
		
		// Hint count is half the bombs, one less in mode 4: 7 bombs in mode 4 allow 7 / 2 - 1 = 2
		// hints.
		btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? m_cData.cFinal / 2 - 1 : m_cData.cFinal / 2 , 0);
		
		UpdateData();
		// nowSave = -1 makes the SaveData below store the start at slot 0 with nowSave equal to
		// minSave, which disables undo until the first drop is saved.
		nowSave = -1; 
		minSave = 0;
		aaSelect[0][0] = -1;
		SaveData();
		m_flagDataRun = 0;

		isShowHelp = false;
    }
	/**
	 * Pushes aaData as a new undo step. btnPre gets flag 2 while no older step remains. minSave
	 * trails nowSave by less than the length of aaaSave.
	 */
	public void SaveData()
	{
		isEffectShow = false;
		nowSave ++;
		// After 12 saves nowSave is 11, minSave becomes 11 - 10 + 1 = 2 and slot 11 % 10 = 1 is
		// overwritten.
		if (minSave < nowSave - aaaSave.length + 1)
			minSave = nowSave - aaaSave.length + 1;
		int n = nowSave % aaaSave.length;
		for (int j = 0; j < MY; j ++)
			for (int i = 0; i < MX; i ++)
				aaaSave[n][j][i] = aaData[j][i];
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	/**
	 * Restores snapshot n into aaData, raised to minSave if lower so an overwritten slot is never
	 * read; it only copies values, so callers run UpdateData afterwards.
	 */
	public void LoadData(int n)
	{
		isEffectShow = false;
		if (n < minSave)
			n = minSave;
		nowSave = n;
		n = n % aaaSave.length;
		for (int j = 0; j < MY; j ++)
			for (int i = 0; i < MX; i ++)
				aaData[j][i] = aaaSave[n][j][i];
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	/**
	 * Re-skins every cell from aaData: values with value % 100 below 10 use tile value % 10, lit
	 * values use tile value % 10 + 40, and values of 100 or more also get the red overlay.
	 * Example: 103 shows tile 3 with the overlay, 13 shows lit tile 43.
	 */
	public void UpdateData()
	{
		for (int j = 0; j < MY; j ++)
			for (int i = 0; i < MX; i ++)
			{
				int n = aaData[j][i];
				if (n < 0)
				{
					m_aaPicBoom[j][i].m_bmpArea = null;
					aaEffRed[j][i].m_isShow = false;
				}
				else
				{
					if (n % 100 < 10)
						m_aaPicBoom[j][i].m_bmpArea = aBmpBoom[n % 10];
					else
						m_aaPicBoom[j][i].m_bmpArea = aBmpBoom[n % 10 + 40];
			    	if (n >= 100)
			    	{
				    	aaEffRed[j][i].SetMove1(1, 0, 100, aBmpBoom[13], 0, 0, 0, 0);
			    	}
			    	else
			    	{
			    		// Only resting cells have the overlay hidden; a lit cell keeps whatever
			    		// red effect it already shows.
			    		if (n % 100 < 10)
			    			aaEffRed[j][i].m_isShow = false;
			    	}
				}
			}
	}
    /**
     * Applies a state requested through m_flagNext once, choosing its duration m_timeFlag and
     * restarting m_ctimeFlag; Timer later reads that clock to leave the state.
     */
    public void UpdateFlag()
    {
    	if (m_flagMain != m_flagNext)
    	{
    		m_flagMain = m_flagNext;
    		switch (m_flagMain)
    		{
    		case 1:
    			m_timeFlag = 100;
    			break;
    		// Play state: it waits for a drop, so its timer is set far beyond any normal wait.
    		case 100:
       			m_timeFlag = 10000000;
       			btnHelp.SetFlag(0);
       			break;
    		// One explosion round over the board. aaData keeps the values at the start of the
    		// round and is only read; all changes go to aaData2, which is copied back at the end,
    		// so pieces lit this round blast only in the next one.
    		case 1000:
       			btnHelp.SetFlag(2);
       			btnPre.SetFlag(0);
       			isEffectShow = true;
       			m_timeFlag = 500;
       			isGoodEnd = true;
       			int n;
       			for (int j = 0; j < m_cData.hFinal; j ++)
       				for (int i = 0; i < m_cData.wFinal; i ++)
       				{
       					aaData3[j][i] = -1;
       					aaData2[j][i] = aaData[j][i];
       				}
				for (int j = 0; j < m_cData.hFinal; j ++)
					for (int i = 0; i < m_cData.wFinal; i ++)
					{
						// Only cells lit at the start of this round blast.
						if (aaData[j][i] < 100 && aaData[j][i] >= 10)
						{
				    		m_aaPicBoom[j][i].SetBlend(255, 0, m_timeFlag);
				        	aaEffRed[j][i].SetMove2(3, 0, m_timeFlag, aBmpBoom[11], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
				        	int bb = aaData[j][i] % 10;
				        	// Range 0 simply vanishes without beams.
				        	if (bb == 0)
				        	{
				        		aaData[j][i] = -1;
				        		aaData2[j][i] = -1;
				        	}
				        	else
				        	{
			    	        	aaaEffBoom[j][i][0].SetMove2(3, 0, m_timeFlag, aBmpBoom[24], space / 2, 0, 0, 0, 255, 0, 0, 0, 0, 1, 1, 1);
			    	        	aaaEffBoom[j][i][1].SetMove2(3, 0, m_timeFlag, aBmpBoom[25], 0, space / 2, 0, 0, 255, 0, 0, 0, 1, 0, 1, 1);
					           	int y, x;
					           	x = i;
					           	y = j;
			    	           	// Left beam: walks up to bb cells, stopping at the edge or a hole.
			    	           	// A cell marked 1 by any beam keeps the pass-through sprite; the
			    	           	// end sprite only goes on a cell no beam has marked yet.
			    	           	for (int a = -1; a >= -bb; a --)
			    	           	{
			    	           		n = x + a;
			    	           		if (n < 0 || n >= m_cData.wFinal || aaData[y][n] < -1)
			    	           			break;
			    	           		if (a == -bb)
			    	           		{
			    	           			if (aaData3[y][n] == -1)
			    	           				aaData3[y][n] = 0;
			    	           		}
			    	           		else
			    	           		{
			    	           			aaData3[y][n] = 1;
			    	           		}
			    	           		aaaEffBoom[y][n][1].SetMove2(3, 0, m_timeFlag, aBmpBoom[aaData3[y][n] == 1 ? 25 : 21], 0, space / 2, 0, 0, 255, 0, 0, 0, 1, 0, 1, 1);
			    	           		// A resting or shielded piece is hit: a shield drops to its
			    	           		// base value (105 to 5), otherwise the value gains 10 and the
			    	           		// piece is lit for the next round. Two hits in one round on
			    	           		// 105 give 5, then 15. Empty and already lit cells are passed
			    	           		// over.
			    	           		if (aaData[y][n] != -1 && (aaData[y][n] >= 100 || aaData[y][n] < 10))
			    	           		{
			    	           			if (aaData2[y][n] >= 100)
			    	           			{
			    	           				aaData2[y][n] = aaData[y][n] % 100;
									    	aaEffRed[y][n].SetMove2(0, 0, m_timeFlag, aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
			    	           			}
			    	           			else
			    	           			{
			    	           				aaData2[y][n] = aaData2[y][n] + 10;
									    	aaEffRed[y][n].SetMove2(1, 0, m_timeFlag, aBmpBoom[11], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
			    	           			}
			    	           		}
			    	           	}
			    	           	// Same walk to the right, with end sprite 23.
			    	           	for (int a = 1; a <= bb; a ++)
			    	           	{
			    	           		n = x + a;
			    	           		if (n < 0 || n >= m_cData.wFinal || aaData[y][n] < -1)
			    	           			break;
			    	           		if (a == bb)
			    	           		{
			    	           			if (aaData3[y][n] == -1)
			    	           				aaData3[y][n] = 0;
			    	           		}
			    	           		else
			    	           		{
			    	           			aaData3[y][n] = 1;
			    	           		}
			    	           		aaaEffBoom[y][n][1].SetMove2(3, 0, m_timeFlag, aBmpBoom[aaData3[y][n] == 1 ? 25 : 23], 0, space / 2, 0, 0, 255, 0, 0, 0, 1, 0, 1, 1);
			    	           		if (aaData[y][n] != -1 && (aaData[y][n] >= 100 || aaData[y][n] < 10))
			    	           		{
			    	           			if (aaData2[y][n] >= 100)
			    	           			{
			    	           				aaData2[y][n] = aaData[y][n] % 100;
									    	aaEffRed[y][n].SetMove2(0, 0, m_timeFlag, aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
			    	           			}
			    	           			else
			    	           			{
			    	           				aaData2[y][n] = aaData2[y][n] + 10;
									    	aaEffRed[y][n].SetMove2(1, 0, m_timeFlag, aBmpBoom[11], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
			    	           			}
			    	           		}
			    	           	}
			    	           	// Vertical beams use effect slot 0 and horizontal ones slot 1, so
			    	           	// a cell crossed both ways shows both.
			    	           	x = i;
			    	           	y = j;
			    	           	for (int a = -1; a >= -bb; a --)
			    	           	{
			    	           		n = y + a;
			    	           		if (n < 0 || n >= m_cData.hFinal || aaData[n][x] < -1)
			    	           			break;
			    	           		if (a == -bb)
			    	           		{
			    	           			if (aaData3[n][x] == -1)
			    	           				aaData3[n][x] = 0;
			    	           		}
			    	           		else
			    	           		{
			    	           			aaData3[n][x] = 1;
			    	           		}
			    	           		aaaEffBoom[n][x][0].SetMove2(3, 0, m_timeFlag, aBmpBoom[aaData3[n][x] == 1 ? 24 : 20], space / 2, 0, 0, 0, 255, 0, 0, 0, 0, 1, 1, 1);
			    	           		if (aaData[n][x] != -1 && (aaData[n][x] >= 100 || aaData[n][x] < 10))
			    	           		{
			    	           			if (aaData2[n][x] >= 100)
			    	           			{
			    	           				aaData2[n][x] = aaData[n][x] % 100;
									    	aaEffRed[n][x].SetMove2(0, 0, m_timeFlag, aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
			    	           			}
			    	           			else
			    	           			{
			    	           				aaData2[n][x] = aaData2[n][x] + 10;
									    	aaEffRed[n][x].SetMove2(1, 0, m_timeFlag, aBmpBoom[11], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
			    	           			}
			    	           		}
			    	           	}
			    	           	// Same walk downwards, with end sprite 22.
			    	           	for (int a = 1; a <= bb; a ++)
			    	           	{
			    	           		n = y + a;
			    	           		if (n < 0 || n >= m_cData.hFinal || aaData[n][x] < -1)
			    	           			break;
			    	           		if (a == bb)
			    	           		{
			    	           			if (aaData3[n][x] == -1)
			    	           				aaData3[n][x] = 0;
			    	           		}
			    	           		else
			    	           		{
			    	           			aaData3[n][x] = 1;
			    	           		}
			    	           		aaaEffBoom[n][x][0].SetMove2(3, 0, m_timeFlag, aBmpBoom[aaData3[n][x] == 1 ? 24 : 22], space / 2, 0, 0, 0, 255, 0, 0, 0, 0, 1, 1, 1);
			    	           		if (aaData[n][x] != -1 && (aaData[n][x] >= 100 || aaData[n][x] < 10))
			    	           		{
			    	           			if (aaData2[n][x] >= 100)
			    	           			{
			    	           				aaData2[n][x] = aaData[n][x] % 100;
									    	aaEffRed[n][x].SetMove2(0, 0, m_timeFlag, aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
			    	           			}
			    	           			else
			    	           			{
			    	           				aaData2[n][x] = aaData2[n][x] + 10;
									    	aaEffRed[n][x].SetMove2(1, 0, m_timeFlag, aBmpBoom[11], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
			    	           			}
			    	           		}
			    	           	}
			    	            // The blasting cell itself is emptied in both grids.
			    	            aaData[j][i] = -1;
			    	            aaData2[j][i] = -1;
				        	}
						}
				}
       			// Commits the round; any piece left, resting, lit or shielded, clears isGoodEnd.
       			for (int j = 0; j < m_cData.hFinal; j ++)
       				for (int i = 0; i < m_cData.wFinal; i ++)
       				{
       					aaData[j][i] = aaData2[j][i];
       					if (aaData[j][i] >= 0)
       						isGoodEnd = false;
       				}
       			break;
    		case 10000:
   				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
    		// Failure: the tray is empty but pieces remain. Each leftover piece flashes the red
    		// square bitmap while control passes to CGameMain with 19999.
    		case 20000:
   				m_timeFlag = 100;
   				SetData0();
				CGameMain.m_flagNext = 19999;
				for (int j = 0; j < m_cData.hFinal; j ++)
       				for (int i = 0; i < m_cData.wFinal; i ++)
       				{
       					if (aaData[j][i] >= 0)
       					{
           					aaaEffBoom[j][i][0].SetFlash(1, 0, 800000000, aBmpBoom[12], 100 * 4000, 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
       					}
       				}
				break;
			default:;
    		}
    		// Every new state restarts the state clock at its own duration.
    		m_ctimeFlag.Set(0, m_timeFlag);
    	}
   }
   /**
    * Leaves the current state once m_ctimeFlag reaches m_timeFlag; it does nothing while a
    * requested change is still waiting for UpdateFlag.
    */
   public void Timer()
   {
	   if (m_flagMain != m_flagNext)
		   return;
	   int n = m_ctimeFlag.Get();
	   if (n == m_timeFlag)
	   {
			switch (m_flagMain)
			{
			case 1:
				m_flagNext = 100;
				break;
			// End of an explosion round: win, another round, back to play, or failure.
			case 1000:
				if (isGoodEnd)
	   			{
	   				m_flagNext = 10000;
	   				// The cleared board becomes a new undo step.
	   				SaveData();
	   			}
	   			else
	   			{
	   				// n is reused as a flag: it becomes 100 if any cell is still lit.
	   				n = 0;
	   				for (int j = 0; j < m_cData.hFinal; j ++)
	   					for (int i = 0; i < m_cData.wFinal; i++)
	   					{
							if (aaData[j][i] < 100 && aaData[j][i] >= 10)
								n = 100;
							if (aaData[j][i] < 0)
								m_aaPicBoom[j][i].m_bmpArea = null;
	   					}
	   				if (n >= 100)
	   				{
	   					// more bombs were set off: run the explosion step again
	   					m_flagMain = 999;
	   					m_flagNext = 1000;
	   					break;
	   				}
	   				int i;
					// A bomb left in any tray column below cFinal means play continues; an empty
					// tray with pieces left is a failure. The save between covers the whole drop,
					// so undo reverts it in one step.
					for (i = 0; i < m_cData.cFinal; i++)
					{
						if (aaData[MY - 1][i] >= 0)
							break;
					}
					SaveData();
					if (i >= m_cData.cFinal)
	   					m_flagNext = 20000;
					else
						m_flagNext = 100;
   				}
				// Hides beams and overlays and redraws from the committed grid.
				SetData0();
				UpdateData();
   				break;
       		}
	   }
   }
   
   /**
    * Applies btnHelp's state. Opening help shows the start layout; at levels above 0 the current
    * grid is stashed in aaData2 first, and closing copies aaData2 back. At level 0 aaData2 is set
    * to the start layout instead, so closing from level 0 leaves the board at its start.
    */
   public void SetHelp()
   {
	   m_isShowHelp = btnHelp.isShowHelp;
	   flagShowHelp = btnHelp.m_nowHelp;
	   
	   SetData0();
	   
	   aaSelect[0][0] = -1;
	   if (btnHelp.isShowHelp)
	   {
		   if (btnHelp.m_nowHelp == 0)
		   {
			   for (int j = 0; j < MY; j ++)
				   for (int i = 0; i < MX; i ++)
				   {
					   aaData2[j][i] = aaData0[j][i];
					   aaData[j][i] = aaData0[j][i];
				   }
		       UpdateData();
		       // Arms the timer that OnPaint polls to shuffle the picture again.
		       ctimeHelp0.Set(2, 500);
			   int j = MY - 1;
			   for (int i = 0; i < MX; i ++)
			   {
				   if (aaData[j][i] < 0)
					   continue;
				   // move the piece to a random empty cell of the board
				   int e = 0;
				   // Only pictures move; aaData keeps the tray values. The search gives up after
				   // wFinal * hFinal draws, so a bomb may stay in its tray slot.
				   do
				   {
					   if (e >= m_cData.wFinal * m_cData.hFinal)
						   break;
					   e ++;
					   int a = CGV.RandMath(m_cData.wFinal);
					   int b = CGV.RandMath(m_cData.hFinal);
					   if (aaData[b][a] != -1)	continue;
					   if (m_aaPicBoom[b][a].m_bmpArea != null)	continue;
					   m_aaPicBoom[b][a].m_bmpArea = m_aaPicBoom[j][i].m_bmpArea;
					   m_aaPicBoom[j][i].m_bmpArea = null;
					   break;
				   }while (true);
			   }
		   }
		   else
		   {
			   for (int j = 0; j < MY; j ++)
				   for (int i = 0; i < MX; i ++)
				   {
					   aaData2[j][i] = aaData[j][i];
					   aaData[j][i] = aaData0[j][i];
				   }
			   // Level k animates the first k bombs in generator index order, the order the
			   // generator replays to clear the board: the tray tile moves up one cell while a
			   // copy moves from one cell above the bomb's target onto it, each bomb starting 500
			   // ms after the previous.
			   for (int i = 0; i < btnHelp.m_nowHelp; i++)
			   {

					aaaEffBoom[MY - 1][arBoom[i]][0].SetMove2(3, i * 500, 500, aBmpBoom[aaData0[MY - 1][arBoom[i]] % 10], 0, 0, 0, -space, 255, 0, 0, 0, 1, 1, 1, 1);
					aaaEffBoom[MY - 1][arBoom[i]][1].SetMove2(3, i * 500, 500, aBmpBoom[11], 0, 0, 0, -space, 128, 0, 0, 0, 1, 1, 1, 1);
					int x = m_cData._aaBoom[i][1];
					int y = m_cData._aaBoom[i][2];
					int x2 = m_aaPicBoom[y][x].m_ptPos.x;
					int y2 = m_aaPicBoom[y][x].m_ptPos.y;
					aaEffHelp[i][0].SetMove2(2, i * 500, 500, aBmpBoom[aaData0[MY - 1][arBoom[i]] % 10], x2, y2 - space, x2, y2, 0, 255, 0, 0, 1, 1, 1, 1);
					aaEffHelp[i][1].SetMove2(2, i * 500, 500, aBmpBoom[11], x2, y2 - space, x2, y2, 0, 128, 0, 0, 1, 1, 1, 1);
					
					// The tray slot is emptied so UpdateData hides its tile; the target cell's
					// value is not set, only the help effect shows the bomb there.
					aaData[MY - 1][arBoom[i]] = -1;
			   }
		        UpdateData();
		   }
	   }
	   else
	   {
		   // Closing help restores the stashed grid.
		   for (int j = 0; j < MY; j ++)
			   for (int i = 0; i < MX; i ++)
			   {
				   aaData[j][i] = aaData2[j][i] ;
			   }
		   UpdateData();
	   }
	     
   }
   	/**
   	 * Per-frame driver: positions the drag feedback, applies help toggles and repeats the level 0
   	 * scatter, then runs Timer before UpdateFlag so an expiring state is replaced within the same
   	 * frame.
   	 */
   	@Override
    public void OnPaint(Point pt)
    {

	   	if (aaSelect[0][0] >= 0)
	   	{
		    aEffFocus[0].m_isShow = true;
	   		// The second frame shows only once the target differs from the origin.
	   		if (aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1])
			    aEffFocus[1].m_isShow = false;
	   		else
			    aEffFocus[1].m_isShow = true;
		    aEffFocus[0].m_ptPos.set(m_aaPicBoom[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.x, m_aaPicBoom[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.y);
		    aEffFocus[1].m_ptPos.set(m_aaPicBoom[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.x, m_aaPicBoom[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.y);
		    picSelect.m_ptPos.set(CGV.msgPt.x - ptSpace.x, CGV.msgPt.y - ptSpace.y);
	   	}
	   	else if (aEffFocus[0].m_isShow)
	   	{
			aEffFocus[0].m_isShow = false;
		    aEffFocus[1].m_isShow = false;
		    picSelect.m_isShow = false;
	   	}
	   	if (m_isShowHelp != btnHelp.isShowHelp)
	   		SetHelp();
	   	// Repeats SetHelp's level 0 scatter from the start layout each time ctimeHelp0 reaches its
	   	// set time.
	   	if (m_isShowHelp && flagShowHelp == 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime())
	   	{
		       for (int j = 0; j < MY; j ++)
				   for (int i = 0; i < MX; i ++)
				   {
					   aaData2[j][i] = aaData0[j][i];
					   aaData[j][i] = aaData0[j][i];
				   }
		       UpdateData();
			   int j = MY - 1;
			   for (int i = 0; i < MX; i ++)
			   {
				   if (aaData[j][i] < 0)
					   continue;
				   int e = 0;
				   do
				   {
					   if (e >= m_cData.wFinal * m_cData.hFinal)
						   break;
					   e ++;
					   int a = CGV.RandMath(m_cData.wFinal);
					   int b = CGV.RandMath(m_cData.hFinal);
					   if (aaData[b][a] != -1)	continue;
					   if (m_aaPicBoom[b][a].m_bmpArea != null)	continue;
					   m_aaPicBoom[b][a].m_bmpArea = m_aaPicBoom[j][i].m_bmpArea;
					   m_aaPicBoom[j][i].m_bmpArea = null;
					   break;
				   }while (true);
			   }
	   }
	   	Timer();
	    UpdateFlag();
        super.OnPaint(pt);
        return;
    }
   	/**
   	 * Touch handling, ignored until the game has a state above 0. Undo and help toggles take
   	 * priority; dragging runs only in state 100 with help closed: message 2 picks a tray bomb,
   	 * message 1 moves it over empty cells with a live swap preview, and message -1 commits the
   	 * swap and starts an explosion.
   	 */
   	@Override
    public void OnMessage(Point pt, int message, int par1, int par2)
	{ 
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, par1, par2);
		
		if (message == -1)
			isShowHelp = false;
	    if (CGV.IsMouseUp(btnPre))
	    {
	    	SetData0();
	    	// During an explosion the latest snapshot is still the board before the drop, so
	    	// nowSave is reloaded; otherwise nowSave - 1 steps back one drop.
	    	LoadData(isEffectShow ? nowSave : nowSave - 1);
	    	aaSelect[0][0] = -1;
	    	UpdateData();
	    	m_flagMain = m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.SetFlag(0);
	    }
	    else if (m_isShowHelp != btnHelp.isShowHelp)
	    	SetHelp();
	    else if (m_flagMain == 100 && !btnHelp.isShowHelp)
	    {
	    	int x = -1, y = -1;
	    	if (message == 2 && aaSelect[0][0] < 0)
	    	{
	    		int j = MY - 1;
		       	for (int i = 0; i < MX; i ++)
		       	{
		       		// Only tray cells holding a bomb (value above 0) can be picked.
		       		if (aaData[j][i] <= 0)
		       			continue;
			    	if (CGV.IsInRect2(pt.x, pt.y, m_aaPicBoom[j][i].m_ptPos.x,
			    			m_aaPicBoom[j][i].m_ptPos.y, space, space))
			    	{
			    		x = i;
			    		y = j;
			    		ptDown.set(CGV.msgPt.x - m_aaPicBoom[y][x].m_ptPos.x, CGV.msgPt.y - m_aaPicBoom[y][x].m_ptPos.y);
			    		break;
			    	}
		       	}
	    	}
	    	else if (message == 1 && aaSelect[0][0] >= 0)
	    	{
	    		Point ptCheck = new Point();
	    		// The drop target is the empty cell under the centre of the dragged tile, its
	    		// top-left corner plus half of the 60-pixel cell. Row MY - 1 is searched too, so
	    		// an emptied tray column is a valid target.
	    		ptCheck.set(CGV.msgPt.x - ptDown.x, CGV.msgPt.y - ptDown.y);
				for (int j = 0; j < MY ; j++)
			       	for (int i = 0; i < MX; i ++)
			    	{
			    		if (aaData[j][i] == -1 && CGV.IsInRect2(ptCheck.x + 30, ptCheck.y + 30, m_aaPicBoom[j][i].m_ptPos.x,
			    				m_aaPicBoom[j][i].m_ptPos.y, space, space))
			    		{
			    			x = i;
			    			y = j;
			    			// Setting j to MY ends the outer loop as well.
			    			j = MY;
			    			break;
			    		}
			    	}
	    	}
	    	if (x >= 0)
	    	{
		    	if (message == 2)
		    	{
		    		aaSelect[0][0] = x;
		    		aaSelect[0][1] = y;
		    		aaSelect[0][2] = aaData[y][x];
		    		aaSelect[1][0] = x;
		    		aaSelect[1][1] = y;
		    		aaSelect[1][2] = aaData[y][x];
		    		// aaData2 keeps the grid as it was at pick-up; every move and the release
		    		// rebuild from it.
		    		for (int j = 0; j < MY; j ++)
		    			for (int i = 0; i < MX; i++)
		    				aaData2[j][i] = aaData[j][i];
		    		m_aaPicBoom[aaSelect[0][1]][aaSelect[0][0]].m_alpha = 255;
		    		picSelect.m_bmpArea = m_aaPicBoom[y][x].m_bmpArea;
		    		picSelect.m_isShow = true;
		    		ptSpace.set(CGV.msgPt.x - m_aaPicBoom[y][x].m_ptPos.x, CGV.msgPt.y - m_aaPicBoom[y][x].m_ptPos.y);
		    		UpdateData();
		    	}
		    	else if (message == 1)
		    	{
		    		// Each move restarts from the pick-up snapshot, so only one swap is previewed
		    		// at a time.
		    		for (int j = 0; j < MY; j ++)
		    			for (int i = 0; i < MX; i++)
		    			{
		    				m_aaPicBoom[j][i].m_alpha = 255;
		    				aaData[j][i] = aaData2[j][i];
		    			}
		    		aaSelect[1][0] = x;
		    		aaSelect[1][1] = y;
		    		aaSelect[1][2] = aaData[y][x];
		    		if (aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1])
		    			;
		    		else
		    		{
			    		// Swap preview: the origin takes the target's value and the target takes
			    		// the bomb.
			    		aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
			    		aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
			    		m_aaPicBoom[aaSelect[1][1]][aaSelect[1][0]].m_alpha = 255;
		    		}

		    		UpdateData();
		    		
		    		if (aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1])
		    			;
		    		else
		    		{
		    			// Both swapped cells are drawn with lit tiles (value % 10 + 40) while the
		    			// drag lasts.
		    			if (aaData[aaSelect[0][1]][aaSelect[0][0]] >= 0)
		    				m_aaPicBoom[aaSelect[0][1]][aaSelect[0][0]].m_bmpArea = aBmpBoom[aaData[aaSelect[0][1]][aaSelect[0][0]] % 10 + 40];
		    			if (aaData[aaSelect[1][1]][aaSelect[1][0]] >= 0)
		    				m_aaPicBoom[aaSelect[1][1]][aaSelect[1][0]].m_bmpArea = aBmpBoom[aaData[aaSelect[1][1]][aaSelect[1][0]] % 10 + 40];
		    		}
		    	}
	    	}
	    	// Release: apply the swap to the pick-up snapshot and request state 1000; a release on
	    	// the origin cancels without starting an explosion.
	    	if (message == -1 && aaSelect[0][0] >= 0)
	    	{
	    		for (int j = 0; j < MY; j ++)
	    			for (int i = 0; i < MX; i++)
	    			{
	    				m_aaPicBoom[j][i].m_alpha = 255;
	    				aaData[j][i] = aaData2[j][i];
	    			}
	    		if (aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1])
	    			;
	    		else
	    		{
	    			aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
	    			aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
	    			m_flagNext = 1000;
	    		}
	    		SetData0();
		    	aaSelect[0][0] = -1;
		    	UpdateData();
		    	return;
	    	}
    	}
    	return;
	}
	/**
	 * Rewinds like the undo button: the board before the drop is reloaded and play resumes in
	 * state 100.
	 */
	@Override
	void FailToGame()
	{
		SetData0();
		LoadData(isEffectShow ? nowSave : nowSave - 1);
		aaSelect[0][0] = -1;
		UpdateData();
		m_flagMain = m_flagNext = 100;
		btnHelp.SetFlag(0);
	}
	/**
	 * Builds a solvable layout backwards: bombs are placed one at a time on a board with a few
	 * holes, each placement fills the cells its blast and chain reaction would reach with pieces,
	 * and the forward simulation _Boom checks the result. _aaaData0[k] holds the board after k
	 * accepted bombs so a failed branch can step back.
	 */
	public class CGameData012 extends RandHW
	{
		/**
		 * _now counts accepted bombs; the k-th accepted bomb is stored at _aaBoom[c - k - 1], so
		 * the last one built is index 0 and is the first played.
		 */
		int _cntBoom, hFinal, wFinal,
			 _now;
		/**
		 * An 8 by 8 grid with at most 8 bombs; GetData clamps requests to these.
		 */
		int MX = 8, MY = 8, MC = 8;
		/**
		 * _aaBoom rows hold value r + 10, column, row, and the summed range of the bomb and the
		 * chain pieces it spawned. _aaData2 is the trial blast's result per cell; _aaData3 and
		 * _aaData4 record the chain level at which a cell was reached.
		 */
		int[][] _aaData, _aaData2, _aaData3, _aaData4, _aaBoom;
		int aTry[] = new int[MX];
		int cFinal = 0;
		/**
		 * Set to 1 on every 100th failed build; it shortens ranges in _RandBoom2 and skips the
		 * alternative-order check.
		 */
		int isTooSlow = 0;
		/**
		 * Permutation buffer for the alternative-order check.
		 */
		int[] arTest = new int[MC];
		int[][][] _aaaData0;
		public CGameData012()
		{
			super();
			_aaData = new int[MY][MX];
			_aaData2 = new int[MY][MX];
			_aaData3 = new int[MY][MX];
			_aaData4 = new int[MY][MX];
			_aaBoom = new int[MC][4];
			_aaaData0 = new int[MC][MY][MX];
			_aaData5 = new int[MY][MX];
			_aaData6 = new int[MY][MX];
		}

		/**
		 * Clamps the request to the grid, then retries _GetData2 until it succeeds, publishing the
		 * size and bomb count in wFinal, hFinal and cFinal, which the outer class and _SetBoom2
		 * read.
		 */
		public void GetData(int w, int h, int cntColor)
		{
			if (w > MX)
				w = MX;
			if (h > MY)
				h = MY;
			if (cntColor > MC)
				cntColor = MC;
			int w0 = w / 2 + 1, h0 = h / 2 + 1, cntColor0 = cntColor / 2 + 1;
			int cntTry = 0;
			isTooSlow = 0;
			for (int j = 0; j < MY; j++)
				for (int i = 0; i < MX; i++)
					_aaData[j][i] = -2;
			CGV.SetArray(arTest, cntColor, 0);

			do
			{
				cntTry ++;
				if (cntTry % 100 == 0)
					isTooSlow = 1;
				w = (w < w0 ? w0 : w);
				h = (h < h0 ? h0 : h);
				cntColor = (cntColor < cntColor0 ? cntColor0 : cntColor);
				wFinal = w;
				hFinal = h;
				cFinal = cntColor;
			}
			while (!_GetData2(w, h, cntColor));
		}

		/**
		 * One build attempt on a w by h board with c bombs; returns true only when every bomb is
		 * placed and the final checks pass. cntTry counts candidates since the last success or
		 * step back, cntTry2 the step backs, cntTry3 the draws since the last accepted bomb; the
		 * last two give up at w * h.
		 */
		public boolean _GetData2(int w, int h, int c)
		{
			CGV.FillArrayInt2(_aaaData0[0], -1, h, w);
			int cntTry = 0, cntTry2 = 0, cntTry3 = 0, n, i;
			// Rand(c) + 1 draws turn cells into holes; repeated draws can land on the same cell.
			n = Rand(c) + 1;
			for (i = 0; i < n; i++)
			{
				int x = Rand(w);
				int y = Rand(h);
				_aaaData0[0][y][x] = -2;
			}

			CGV.CopyIntArray2(_aaData, _aaaData0[0], h, w);

			_now = 0;
			while (_now < c)
			{
				cntTry3 ++;
				if (cntTry3 >= w * h)
					return false;
				int x = Rand(w);
				int y = Rand(h);
				// Only empty cells can take a bomb.
				if (_aaData[y][x] != -1)	continue;
				if (++ cntTry >= 10 )
				{
					// too many failed tries: step back to the previous bomb
					cntTry2 ++;
					if (cntTry2 >= w * h)
						return false;
					else
					{
						if (_now > 0)
							_now --;
						CGV.CopyIntArray2(_aaData, _aaaData0[_now], h, w);
						cntTry = 0;
					}
					continue;
				}

				// Counts accepted bombs already on this cell: a second bomb there is refused on
				// draws where Rand(3) is 0, a third always.
				n = 0;
				for (i = 0; i < _now; i++)
					if (_aaBoom[c - i - 1][1] == x && _aaBoom[c - i - 1][2] == y)
					{
						n ++;
					}

				if (n >= 1 && Rand(3) == 0 || n >= 2)
					continue;

				// _RandBoom2 gives the longest range allowed here; 0 means none fits.
				n = _RandBoom2(x, y);
				if (n == 0) continue;
				int r = Rand(n) + 1;

				// the last bomb must not make every range the same
				if (_now == c - 1)
				{
					for (i = 0; i < c - 1; i ++)
						if (r != _aaBoom[c - 1 - i][0] % 10)
							break;
					if (i >= c - 1)
						continue;
				}

				// A range already used is refused on draws where Rand(2) is 0 for a matching bomb;
				// a bomb equal in value and cell to an accepted one is always refused.
				for (i = 0; i < _now; i ++)
				{
					if (r == _aaBoom[c - 1 - i][0] % 10 && Rand(2) == 0)
						break;
				}
				if (i >= _now)
				{
					for (i = 0; i < _now; i ++)
					{
						if (_aaBoom[c - i - 1][0] == r + 10
								 && _aaBoom[c - i - 1][1] == x
								  	&& _aaBoom[c - i - 1][2] == y)
								break;
					}
				if (i >= _now )
				{

					// Trial blast: _aaData2 starts as the hole map, the level grids are cleared,
					// and the slot's range budget starts at r.
					CGV.CopyIntArray2(_aaData2, _aaaData0[0], h, w);
					CGV.FillArrayInt2(_aaData3, -1, h, w);
					CGV.FillArrayInt2(_aaData4, -1, h, w);

					_levelBoom = 0;
					_aaBoom[c - _now - 1][3] = r;
					_cntBoom = 0;
					_SetBoom(x, y, r);
					_CheckBoom();
					
					// The trial must affect at least r cells. Its pieces are then merged: an
					// existing piece the blast also reaches becomes shielded (+100), an empty cell
					// takes the trial value.
					if (_cntBoom >= r )	
					{
						for (int j = 0; j < h; j ++)
							for (i = 0; i < w; i ++)
							{
								if (_aaData[j][i] > -2 && _aaData[j][i] < 100)
									if (_aaData[j][i] >= 0 && _aaData2[j][i] >= 0)
										_aaData[j][i] += 100;
									else if (_aaData[j][i] == -1 && _aaData2[j][i] >= 0)
										_aaData[j][i] = _aaData2[j][i];
							}
						// Forward check: the merged board with the bomb lit (r + 10) must produce
						// at least 3 * r hits in _Boom, so r = 2 needs 6; otherwise the board
						// returns to the snapshot.
						CGV.CopyIntArray2(_aaData5, _aaData, h, w);
						_aaData5[y][x] = r + 10;
						int n2 = _Boom();
						if (n2 < r * 3)
							CGV.CopyIntArray2(_aaData, _aaaData0[_now], h, w);
						else
						{
							cntTry = 0;
							_aaBoom[c - _now - 1][0] = r + 10;
							_aaBoom[c - _now - 1][1] = x;
							_aaBoom[c - _now - 1][2] = y;
							// The bomb's own cell stays empty in the puzzle; it is where the
							// player must drop it.
							_aaData[y][x] = -1;
							_now++;
							if (_now >= c )
							{
								// Final replay in index order 0 to c - 1 on one running copy, so
								// each bomb meets what earlier ones left. A bomb that hits nothing
								// in its first round, or whose total hits do not exceed its range,
								// fails the build; a range longer than its farthest first-round
								// hit is cut to it: range 4 with farthest hit 2 becomes 12.
								CGV.CopyIntArray2(_aaData5, _aaData, h, w);
								for (i = 0; i < c; i ++)
								{
									_aaData5[_aaBoom[i][2]][_aaBoom[i][1]] = _aaBoom[i][0];
									n = _Boom();

		        	        	   if (maxBoom1 == 0)
		        	        		   return false;
		        	        	   if (n <= _aaBoom[i][0] % 10)
		        	        		   return false;
		        	        	   if (maxBoom1 < _aaBoom[i][0] % 10)
		        	        		   _aaBoom[i][0] = maxBoom1 + 10;
								}

								// reject the level if every bomb has the same range
								r = _aaBoom[c - 1][0] % 10;
								for (i = 0; i < c - 1; i ++)
								{
									if (r != _aaBoom[i][0] % 10)
										break;
								}
								if (i >= c - 1)
									return false;
								// Skipped once builds have become slow.
								if (isTooSlow == 0)
								{
									// reject the level if another order of the bombs also clears the board
									for (cntTry = 0; cntTry < c; )
									{
										// Permutations that only reorder equal values are not
										// counted toward the c tries. Each counted try drops the
										// bomb values in permuted order at the fixed cells,
										// stopping when a cell is already taken; a board left with
										// no piece rejects the level.
										CGV.RandArray(arTest, c, this);
										for (i = 0; i < c; i ++)
											if (_aaBoom[i][0] != _aaBoom[arTest[i]][0])
												break;
										if (i >= c)
											;
										else
										{
											cntTry ++;
											CGV.CopyIntArray2(_aaData5, _aaData, h, w);
											for (i = 0; i < c; i ++)
											{
												if (_aaData5[_aaBoom[i][2]][_aaBoom[i][1]] > -1)
													break;
												_aaData5[_aaBoom[i][2]][_aaBoom[i][1]] = _aaBoom[arTest[i]][0];
												_Boom();
											}
											int j;
    				    					for (j = 0; j < h; j++)
    				    						for (int a = 0; a < w; a ++)
    				    							if (_aaData5[j][a] >= 0)
    				    							{
    				    								j = 100;
    				    								break;
    				    							}
    				    					if (j < 100)
    				    						return false;
										}
									}
								}
								return true;
							}
							else
							{
								// Accepted but not the last bomb: snapshot the board for stepping
								// back and reset the draw budget.
								cntTry3 = 0;
								CGV.CopyIntArray2(_aaaData0[_now], _aaData, h, w);
							}
						}
					}
				}
				}
			}
			return false;
		}
		/**
		 * Set by _Boom from its first round: hit count, and farthest hit distance of the last lit
		 * cell processed.
		 */
		int cntBoom1;
		int maxBoom1;
		/**
		 * Chain depth during a trial blast.
		 */
		int _levelBoom;
		/**
		 * Marks (x, y) as blasting with value rd at the current level and passes up to rd % 100
		 * cells in each direction to _SetBoom2, stopping at the edge or a hole; rd may carry +100
		 * for a shielded chain piece.
		 */
		public void _SetBoom(int x, int y, int rd)
		{
			_aaData2[y][x] = rd;
			_aaData3[y][x] = _levelBoom;
			int r = rd % 100;
			int n = 0;
			for (int i = x - 1; i >= 0 && n < r && _aaData[y][i] >= -1; i--, n ++)
				_SetBoom2(i, y);

			n = 0;
			for (int i = x + 1; i < wFinal && n < r && _aaData[y][i] >= -1; i++, n ++)
				_SetBoom2(i, y);
			 
			n = 0;
			for (int i = y - 1; i >= 0 && n < r && _aaData[i][x] >= -1; i--, n ++)
				_SetBoom2(x, i);

			n = 0;
			for (int i = y + 1; i < hFinal && n < r && _aaData[i][x] >= -1; i++, n ++)
				_SetBoom2(x, i);
		}
		/**
		 * Decides what the trial leaves at a reached cell. Existing pieces are shielded so the
		 * blast only strips the shield; an empty cell reached once becomes a 0 piece and reached
		 * twice a 100 shield, or may instead become a chain piece of random range that blasts at
		 * the next level.
		 */
		public void _SetBoom2(int x, int y)
		{
			if (_aaData2[y][x] >= 100)
				return;

			if (_aaData2[y][x] > 0)
			{}
			else if (_aaData[y][x] > 0)
			{
				_aaData[y][x] = _aaData[y][x] % 100 + 100;
				_aaData2[y][x] = _aaData[y][x];
				_cntBoom ++;
			}
			else if (_aaData[y][x] == 0)
			{
				_aaData[y][x] = 100;
				_aaData2[y][x] = 100;
				_cntBoom ++;
			}
			else if (_aaData[y][x] == -1)
			{
				// Chain pieces are tried only below level 4, and only when Rand(_levelBoom + 3)
				// draws 0, a wider draw at each deeper level.
				if (_levelBoom < 4 && Rand(_levelBoom + 3) == 0)
				{
					int n = Rand(_RandBoom2(x, y));
					if (n > 0 )
					{
						// The budget plus n may not reach wFinal + hFinal: on 6 by 6 with budget
						// 9, n = 4 gives 13, at least 12, so n is halved to 2.
						if (_aaBoom[cFinal - _now - 1][3] + n >= wFinal + hFinal)
							n /= 2;
						if (n == 0)
							if (Rand(2) == 0)
								n = 1;
						if (n > 0 )
						{
							_aaBoom[cFinal - _now - 1][3] += n;
							// A cell already hit once becomes a shielded chain piece (n + 100)
							// with its level in _aaData4; otherwise a plain chain piece with its
							// level in _aaData3.
							if (_aaData2[y][x] == 0)
							{
								_aaData2[y][x] = n + 100;
								_aaData4[y][x] = _levelBoom + 1;
								_cntBoom ++;
							}
							else
							{
								_aaData2[y][x] = n;
								_aaData3[y][x] = _levelBoom + 1;
								_cntBoom ++;
							}
						}
					}
				}
				if (_aaData2[y][x] == 0)
				{
					_aaData2[y][x] = 100;
					_aaData4[y][x] = _levelBoom + 1;
					_cntBoom ++;
				}
				else if (_aaData2[y][x] == -1)
				{
					_aaData2[y][x] = 0;
					_aaData3[y][x] = _levelBoom;
					_cntBoom ++;
				}
			}
		}
		/**
		 * Advances one chain level and blasts every cell reached at that level that carries a
		 * range, recursing until a level adds none. New levels come only from chain pieces, which
		 * arise below level 4, so the depth stays bounded.
		 */
		public void _CheckBoom()
		{
			_levelBoom ++;
			boolean isBoomNext = false;
			for (int j = 0; j < hFinal; j ++)
				for (int i = 0; i < wFinal; i ++)
					if (_aaData3[j][i] == _levelBoom || _aaData4[j][i] == _levelBoom)
					{
						if (_aaData2[j][i] % 100 != 0)
						{
							isBoomNext = true;
							_SetBoom(i, j, _aaData2[j][i]);
						}
					}
			if (isBoomNext)
				_CheckBoom();
		}
		/**
		 * Largest range allowed at (x, y): the longest open run up to a hole or edge in the four
		 * directions, capped by the cells before the nearest value above 100 in any direction,
		 * then lowered by isTooSlow when larger. Runs 3, 2, 0, 4 give 4; a value above 100 two
		 * cells to the left, one cell between, caps it to 1.
		 */
		public int _RandBoom2(int x, int y)
		{
			int max = 0, r = 0;
			for (int i = x - 1; i >= 0 && _aaData[y][i] != -2; i--)
			{
				r ++;
			}
			if (max < r)
				max = r;
			r = 0;
			for (int i = x + 1; i < wFinal && _aaData[y][i] != -2; i++)
			{
				r ++;
			}
			if (max < r)
				max = r;
			r = 0;
			for (int i = y - 1; i >= 0 && _aaData[i][x] != -2; i--)
			{
				r ++;
			}
			if (max < r)
				max = r;
			r = 0;
			for (int i = y + 1; i < hFinal && _aaData[i][x] != -2; i++)
			{
				r ++;
			}
			if (max < r)
				max = r;

			int min = 1000;
			r = 100;
			for (int i = x - 1; i >= 0 && _aaData[y][i] != -2; i--)
			{
				if (_aaData[y][i] > 100)
				{
					r = x - 1 - i;
					break;
				}
			}
			if (min > r)
				min = r;
			r = 100;
			for (int i = x + 1; i < wFinal && _aaData[y][i] != -2; i++)
			{
				if (_aaData[y][i] > 100)
				{
					r = i - (x + 1);
					break;
				}
			}
			if (min > r)
				min = r;
			r = 100;
			for (int i = y - 1; i >= 0 && _aaData[i][x] != -2; i--)
			{
				if (_aaData[i][x] > 100)
				{
					r = y - 1 - i;
					break;
				}
			}
			if (min > r)
				min = r;
			r = 100;
			for (int i = y + 1; i < hFinal && _aaData[i][x] != -2; i++)
			{
				if (_aaData[i][x] > 100)
				{
					r = i - (y + 1);
					break;
				}
			}
			if (min > r)
				min = r;
			if (max > min)
				max = min;
			
			if (isTooSlow > 0)
				if (max > isTooSlow)
					max -= isTooSlow;
			return max;
		}
		int[][] _aaData5;
		int[][] _aaData6;
		
		/**
		 * Forward simulation on _aaData5, with _aaData6 as the next-round buffer, using the same
		 * hit rules as state 1000 of UpdateFlag until no lit cell remains. Returns the total hit
		 * count over all rounds; the first round also sets maxBoom1 and cntBoom1.
		 */
		public int _Boom()
		{
			int n, n2 = 0, n3, link = 0, cntBoom = 0;
			cntBoom1 = 0;
			boolean isBoom = true;
				while (isBoom)
				{
					link ++;
					isBoom = false;
					for (int j = 0; j < hFinal; j++)
						for (int i = 0; i < wFinal; i++)
							_aaData6[j][i] = _aaData5[j][i];
					for (int j = 0; j < hFinal; j++)
					{
						for (int i = 0; i < wFinal; i++)
						{
			        		if (_aaData5[j][i] < 100 && _aaData5[j][i] >= 10)
			        		{
			        			n = _aaData5[j][i] % 10;
					        	if (n == 0)
					        	{
					        		_aaData5[j][i] = -1;
					        		_aaData6[j][i] = -1;
					        		continue;
					        	}
					        	int y, x;
					           	x = i;
					           	y = j;
					           	n2 = 0;
			    	           	for (int a = -1; a >= -n; a --)
			    	           	{
			    	           		n3 = x + a;
			    	           		if (n3 < 0 || n3 >= wFinal || _aaData5[y][n3] < -1)
			    	           			break;
			    	           		// Empty cells are passed over without counting.
			    	           		if (_aaData5[y][n3] != -1)
			    	           		if (_aaData5[y][n3] >= 100 || _aaData5[y][n3] < 10)
			    	           		{
			    	           			if (_aaData6[y][n3] >= 100)
			    	           			{
			    	           				_aaData6[y][n3] = _aaData5[y][n3] % 100;
			    	           			}
			    	           			else
			    	           			{
			    	           				_aaData6[y][n3] = _aaData6[y][n3] + 10;
			    	           			}
			    	           			cntBoom ++;
			    	           			// n2 keeps this cell's farthest hit distance.
			    	           			if (n2 < -a)
			    	           				n2 = -a;
			    	           		}
			    	           	}
			    	           	for (int a = 1; a <= n; a ++)
			    	           	{
			    	           		n3 = x + a;
			    	           		if (n3 < 0 || n3 >= wFinal || _aaData5[y][n3] < -1)
			    	           			break;
			    	           		if (_aaData5[y][n3] != -1)
			    	           		if (_aaData5[y][n3] >= 100 || _aaData5[y][n3] < 10)
			    	           		{
			    	           			if (_aaData6[y][n3] >= 100)
			    	           			{
			    	           				_aaData6[y][n3] = _aaData5[y][n3] % 100;
			    	           			}
			    	           			else
			    	           			{
			    	           				_aaData6[y][n3] = _aaData6[y][n3] + 10;
			    	           			}
			    	           			cntBoom ++;
			    	           			if (n2 < a)
			    	           				n2 = a;
			    	           		}
			    	           	}
			    	           	x = i;
			    	           	for (int a = -1; a >= -n; a --)
			    	           	{
			    	           		y = j + a;
			    	           		if (y < 0 || y >= hFinal || _aaData5[y][x] < -1)
			    	           			break;
			    	           		if (_aaData5[y][x] != -1)
			    	           		if (_aaData5[y][x] >= 100 || _aaData5[y][x] < 10)
			    	           		{
			    	           			if (_aaData6[y][x] >= 100)
			    	           			{
			    	           				_aaData6[y][x] = _aaData5[y][x] % 100;
			    	           			}
			    	           			else
			    	           			{
			    	           				_aaData6[y][x] = _aaData6[y][x] + 10;
			    	           			}
			    	           			cntBoom ++;
			    	           			if (n2 < -a)
			    	           				n2 = -a;
			    	           		}
			    	           	}
			    	           	for (int a = 1; a <= n; a ++)
			    	           	{
			    	           		y = j + a;
			    	           		if (y < 0 || y >= hFinal || _aaData5[y][x] < -1)
			    	           			break;
			    	           		if (_aaData5[y][x] != -1)
			    	           		if (_aaData5[y][x] >= 100 || _aaData5[y][x] < 10)
			    	           		{
			    	           			if (_aaData6[y][x] >= 100)
			    	           			{
			    	           				_aaData6[y][x] = _aaData5[y][x] % 100;
			    	           			}
			    	           			else
			    	           			{
			    	           				_aaData6[y][x] = _aaData6[y][x] + 10;
			    	           			}
			    	           			cntBoom ++;
			    	           			if (n2 < a)
			    	           				n2 = a;
			    	           		}
			    	           	}
					            _aaData5[j][i] = -1;
					            _aaData6[j][i] = -1;
					            // Only round 1 records; n2 is per lit cell, so with several lit
					            // cells the last one processed wins.
					            if (link <= 1)
					            	if (link == 1)
					            	{
						            	maxBoom1 = n2;
					            		cntBoom1 = cntBoom;
					            	}
			        		}
						}
					}
					
					// Commits the round and checks whether any cell is still lit.
					for (int j = 0; j < hFinal; j++)
						for (int i = 0; i < wFinal; i++)
						{
							_aaData5[j][i] = _aaData6[j][i];
			        		if (_aaData6[j][i] < 100 && _aaData6[j][i] >= 10)
			        			isBoom = true;
						}
				}
				return cntBoom;
		}
	}
   
	/**
	 * Draws the board background from the shared grid: each non-hole cell is split into four
	 * 30-pixel quarters, and each quarter picks a frame piece from the shape of its neighbourhood.
	 */
	class CPiceHole extends CUiBase
	{
		int W, H;
		int[][] _aaD;
	    public CPiceHole()
	    {
	    }
	    /**
	     * Keeps the array reference, so later changes to the grid show at paint time; only the -2
	     * hole marks matter here.
	     */
	    void SetData(int w, int h, int[][] aaD)
	    {
	    	H = h;
	    	W = w;
	    	_aaD = aaD;
	    }
	    @Override
	    public void OnPaint(Point pt)
	    {
		    // One 3 by 3 mask per quarter, in half-cell units around the quarter at index 4: k = 0
		    // top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
		    int[][] _masks = 
		    {
		    		{0, 0, 0, 0, 1, 0, 0, 0, 0},
		    		{0, 0, 0, 0, 1, 0, 0, 0, 0},
		    		{0, 0, 0, 0, 1, 0, 0, 0, 0},
		    		{0, 0, 0, 0, 1, 0, 0, 0, 0}
		    };
			int  xOfst = pt.x + m_ptPos.x, yOfst = pt.y + m_ptPos.y;
	    	for (int j = 0; j < H; j ++)
	    	{
	    		for (int i = 0; i < W; i ++)
	    		{
	    			if (_aaD[j][i] == -2)
		    			continue;

	    			// Entries covering the other quarters of the same cell are set on every cell;
	    			// the rest depend on whether each neighbouring cell exists (value -1 or more).
	    			_masks[0][5] = 1;
	    			_masks[0][7] = 1;
	    			_masks[0][8] = 1;

	    			_masks[1][3] = 1;
	    			_masks[1][6] = 1;
	    			_masks[1][7] = 1;

	    			_masks[2][1] = 1;
	    			_masks[2][2] = 1;
	    			_masks[2][5] = 1;

	    			_masks[3][0] = 1;
	    			_masks[3][1] = 1;
	    			_masks[3][3] = 1;
		    		if (i - 1 >= 0 && j - 1 >= 0 && _aaD[j - 1][i - 1] >= -1)
		    			_masks[0][0] = 1;
		    		else
		    			_masks[0][0] = 0;
	    			if (j - 1 >= 0 && _aaD[j - 1][i] >= -1)
	    			{
	    				_masks[0][1] = 1;
	    				_masks[0][2] = 1;
	    				_masks[1][0] = 1;
	    				_masks[1][1] = 1;
	    			}
	    			else
	    			{
	    				_masks[0][1] = 0;
	    				_masks[0][2] = 0;
	    				_masks[1][0] = 0;
	    				_masks[1][1] = 0;
	    			}
		    		if (i + 1 < W && j - 1 >= 0 && _aaD[j - 1][i + 1] >= -1)
		    			_masks[1][2] = 1;
		    		else
		    			_masks[1][2] = 0;
	    			if (i - 1 >= 0 && _aaD[j][i - 1] >= -1)
	    			{
	    				_masks[0][3] = 1;
	    				_masks[0][6] = 1;
	    				_masks[2][0] = 1;
	    				_masks[2][3] = 1;
	    			}
	    			else
	    			{
	    				_masks[0][3] = 0;
	    				_masks[0][6] = 0;
	    				_masks[2][0] = 0;
	    				_masks[2][3] = 0;
	    			}
	    			if (i + 1 < W && _aaD[j][i + 1] >= -1)
	    			{
	    				_masks[1][5] = 1;
	    				_masks[1][8] = 1;
	    				_masks[3][2] = 1;
	    				_masks[3][5] = 1;
	    			}
	    			else
	    			{
	    				_masks[1][5] = 0;
	    				_masks[1][8] = 0;
	    				_masks[3][2] = 0;
	    				_masks[3][5] = 0;
	    			}
		    		if (i - 1 >= 0 && j + 1 < H && _aaD[j + 1][i - 1] >= -1)
		    			_masks[2][6] = 1;
		    		else
		    			_masks[2][6] = 0;
	    			if (j + 1 < H && _aaD[j + 1][i] >= -1)
	    			{
	    				_masks[2][7] = 1;
	    				_masks[2][8] = 1;
	    				_masks[3][6] = 1;
	    				_masks[3][7] = 1;
	    			}
	    			else
	    			{
	    				_masks[2][7] = 0;
	    				_masks[2][8] = 0;
	    				_masks[3][6] = 0;
	    				_masks[3][7] = 0;
	    			}
		    		if (i + 1 < W && j + 1 < H && _aaD[j + 1][i + 1] >= -1)
		    			_masks[3][8] = 1;
		    		else
		    			_masks[3][8] = 0;
		    		// A diagonal neighbour counts only when one of the two sides beside it is
		    		// present, so a cell touching only at a corner does not join the outline.
		    		if (_masks[0][1] == 0 && _masks[0][3] == 0 && _masks[0][0] == 1)
		    			_masks[0][0] = 0;
		    		if (_masks[1][1] == 0 && _masks[1][5] == 0 && _masks[1][2] == 1)
		    			_masks[1][2] = 0;
		    		if (_masks[2][3] == 0 && _masks[2][7] == 0 && _masks[2][6] == 1)
		    			_masks[2][6] = 0;
		    		if (_masks[3][5] == 0 && _masks[3][7] == 0 && _masks[3][8] == 1)
		    			_masks[3][8] = 0;
		    		int i2, j2, k;
		    		// Finds the aaHoldCheck row equal to the mask; a quarter with no matching row
		    		// draws nothing. An isolated cell's top-left mask is 0,0,0,0,1,1,0,1,1, which
		    		// is row 0.
		    		for (k = 0; k < 4; k ++)
		    		{
			    		for (i2 = 0; i2 < 21; i2 ++)
			    		{
			    			for (j2 = 0; j2 < 9; j2 ++)
			    				if (_masks[k][j2] != aaHoldCheck[i2][j2])
			    					break;
			    			if (j2 == 9)
			    				break;
			    		}
			    		if (i2 < 21)
			    		{
				            // Scales the piece by 1.5 and places it at the quarter: x = board x +
				            // 60 * i + 30 * (k % 2), y likewise with k / 2.
				            CUiPic._mtxScaled.reset();
				            CUiPic._mtxScaled.postScale(1.5f,1.5f);
				            CUiPic._mtxScaled.postTranslate(
											xOfst + i * 60 + k % 2 * 30,
											yOfst + j * 60 + k / 2 * 30 );
			    			CGV.cv.drawBitmap(m_aBmpSquareBack[i2], CUiPic._mtxScaled, null);
			    		}
		    		}
		    		
	    		}
	    	}
		    super.OnPaint(pt);
	    }
	}

	CUiEffect effBoomRule = new CUiEffect();
	/**
	 * Rule demo board: 6 columns by 4 rows plus a tray row, with 4 bombs.
	 */
	int MXRule = 6, MYRule = 5, MCRule = 4;
	int[] arBoomRule = new int[MCRule];
	int[] arBoomRule0 = new int[MCRule];
	CPiceHole picBackHoleRule = new CPiceHole();	
	CGameData012 m_cDataRule = new CGameData012();
	CUiPic[][] m_aaPicBoomRule;
	CUiPic[] m_aPicBoxLastBackRule;
	CUiEffect[][] aaEffRedRule;
	CUiEffect[][][] aaaEffBoomRule;
	CUiEffect[][] aaEffHelpRule;
	int[][] aaDataRule;
	int[][] aaData0Rule;
    int[][] aaData2Rule;
    int[][] aaData3Rule;
    /**
     * Builds the demo from a fixed seed with the same steps as CreateGameData, on the rule arrays
     * and uiRule, then arms PaintRule: flagPaintRule -1, one step per bomb, first step after 2000
     * ms.
     */
    @Override
    void CreateRuleData()
	{
		super.CreateRuleData();
		
		SetData0Rule();	

		m_cDataRule.SetRandSeed(14742853);
		int w = MXRule;
		int h = MYRule - 1;
		int c = MCRule;
		m_cDataRule.GetData(w,h,	 c);
		CGV.SetArray(arBoomRule0, m_cDataRule.cFinal, 0);
		for (int i = 0; i < m_cDataRule.cFinal - 1; i ++)
		{
			int k = i;
			for (int j = i; j < m_cDataRule.cFinal; j ++)
				if (m_cDataRule._aaBoom[arBoomRule0[k]][0] > m_cDataRule._aaBoom[arBoomRule0[j]][0])
					k = j;
			if (k != i)
			{
				int t = arBoomRule0[k];
				arBoomRule0[k] = arBoomRule0[i];
				arBoomRule0[i] = t;
			}
		}
		for (int i = 0; i < m_cDataRule.cFinal; i++)
			for (int j = 0; j < m_cDataRule.cFinal; j++)
				if (arBoomRule0[j] == i)
				{
					arBoomRule[i] = j;
					break;
				}
		Point ptLT = new Point();
		// Horizontal centring uses MX, the main board width: (8 - 6) * 60 / 2 = 60, and a 4-row
		// board starts at y = 70.
		ptLT.set((MX - m_cDataRule.wFinal) * space / 2, (MYRule - 1 - m_cDataRule.hFinal) * space / 2 + 70);
		uiRule.SetChildPos(picBackHoleRule, ptLT.x, ptLT.y);
		picBackHoleRule.SetData(m_cDataRule.wFinal, m_cDataRule.hFinal, aaDataRule);
		int j;
		for (j = 0; j < MYRule - 1; j++)
			for (int i = 0; i < MXRule; i++)
			{
				if (m_cDataRule._aaData[j][i] == -2)
				{
					aaData0Rule[j][i] =  -2;
					m_aaPicBoomRule[j][i].m_bmpArea = null;
				}
				else
				{
					aaData0Rule[j][i] =  m_cDataRule._aaData[j][i];
	    			uiRule.SetChildPos(m_aaPicBoomRule[j][i], ptLT.x + space * i, ptLT.y + space * j);
				}
			}
		
	    // Tray gap in the rule board: (6 - 4) * 60 / 5 = 24, so slot i sits at x = 84 + 84 * i, y
	    // = 340.
	    int a = (MXRule - m_cDataRule.cFinal) * space / (m_cDataRule.cFinal + 1);
		ptLT.set(a + 60, 340);
		for (int i = 0; i < MXRule; i++)
		{
			if (i < m_cDataRule.cFinal)
			{
				aaData0Rule[j][arBoomRule[i]] = m_cDataRule._aaBoom[i][0];
			    m_aPicBoxLastBackRule[i].m_isShow = true;
				uiRule.SetChildPos(m_aPicBoxLastBackRule[i], ptLT.x + (space + a) * i , ptLT.y);
				uiRule.SetChildPos(m_aaPicBoomRule[j][i], ptLT.x + (space + a) * i, ptLT.y);
			}
			else
			{
				aaData0Rule[j][i] = -2;
				m_aaPicBoomRule[j][i].m_bmpArea = null;
			    m_aPicBoxLastBackRule[i].m_isShow = false;
			}
				
		}
		CGV.CopyIntArray2(aaDataRule, aaData0Rule, MYRule, MXRule);

		UpdateDataRule();
		flagPaintRule = -1;
		cntPaintRule = MCRule;
		ctimePaintRule.Set(0, 2000);
    }
	/**
	 * Demo state machine, advanced whenever ctimePaintRule reaches its set time. Below 1000
	 * flagPaintRule is the index of the last bomb dropped, -1 before the first; +1000 means a
	 * blast round is due and +2000 that one was just drawn; 100, 200 and 300 are the pause, fade
	 * and reset steps after the last bomb.
	 */
	@Override
    void PaintRule(Point pt)
	{
		uiRule.OnPaintPre();
	   	// The rule board is drawn 60 pixels above the view position.
	   	Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y - 60);

		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime())
		{
			// One blast round with the same rules as state 1000 of UpdateFlag and a fixed 500 ms
			// animation.
			if (flagPaintRule < 2000 && flagPaintRule >= 1000)
			{
			       for (int j = 0; j < m_cDataRule.hFinal; j ++)
				       for (int i = 0; i < m_cDataRule.wFinal; i ++)
					   {
						   aaData3Rule[j][i] = -1;
						   aaData2Rule[j][i] = aaDataRule[j][i];
					   }
					int n;
					for (int j = 0; j < m_cDataRule.hFinal; j ++)
						for (int i = 0; i < m_cDataRule.wFinal; i ++)
						{
							if (aaDataRule[j][i] < 100 && aaDataRule[j][i] >= 10)
							{
					    		m_aaPicBoomRule[j][i].SetBlend(255, 0, 500);
					        	aaEffRedRule[j][i].SetMove2(3, 0, 500, aBmpBoom[11], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
					        	int bb = aaDataRule[j][i] % 10;
					        	if (bb == 0)
					        	{
					        		aaDataRule[j][i] = -1;
					        		aaData2Rule[j][i] = -1;
					        	}
					        	else
					        	{
				    	        	aaaEffBoomRule[j][i][0].SetMove2(3, 0, 500, aBmpBoom[24], space / 2, 0, 0, 0, 255, 0, 0, 0, 0, 1, 1, 1);
				    	        	aaaEffBoomRule[j][i][1].SetMove2(3, 0, 500, aBmpBoom[25], 0, space / 2, 0, 0, 255, 0, 0, 0, 1, 0, 1, 1);
						           	int y, x;
						           	x = i;
						           	y = j;
				    	           	for (int a = -1; a >= -bb; a --)
				    	           	{
				    	           		n = x + a;
				    	           		if (n < 0 || n >= m_cDataRule.wFinal || aaDataRule[y][n] < -1)
				    	           			break;
				    	           		if (a == -bb)
				    	           		{
				    	           			if (aaData3Rule[y][n] == -1)
				    	           				aaData3Rule[y][n] = 0;
				    	           		}
				    	           		else
				    	           		{
				    	           			aaData3Rule[y][n] = 1;
				    	           		}
				    	           		aaaEffBoomRule[y][n][1].SetMove2(3, 0, 500, aBmpBoom[aaData3Rule[y][n] == 1 ? 25 : 21], 0, space / 2, 0, 0, 255, 0, 0, 0, 1, 0, 1, 1);
				    	           		if (aaDataRule[y][n] != -1 && (aaDataRule[y][n] >= 100 || aaDataRule[y][n] < 10))
				    	           		{
				    	           			if (aaData2Rule[y][n] >= 100)
				    	           			{
				    	           				aaData2Rule[y][n] = aaDataRule[y][n] % 100;
										    	aaEffRedRule[y][n].SetMove2(0, 0, 500, aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
				    	           			}
				    	           			else
				    	           			{
				    	           				aaData2Rule[y][n] = aaData2Rule[y][n] + 10;
										    	aaEffRedRule[y][n].SetMove2(1, 0, 500, aBmpBoom[11], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
				    	           			}
				    	           		}
				    	           	}
				    	           	for (int a = 1; a <= bb; a ++)
				    	           	{
				    	           		n = x + a;
				    	           		if (n < 0 || n >= m_cDataRule.wFinal || aaDataRule[y][n] < -1)
				    	           			break;
				    	           		if (a == bb)
				    	           		{
				    	           			if (aaData3Rule[y][n] == -1)
				    	           				aaData3Rule[y][n] = 0;
				    	           		}
				    	           		else
				    	           		{
				    	           			aaData3Rule[y][n] = 1;
				    	           		}
				    	           		aaaEffBoomRule[y][n][1].SetMove2(3, 0, 500, aBmpBoom[aaData3Rule[y][n] == 1 ? 25 : 23], 0, space / 2, 0, 0, 255, 0, 0, 0, 1, 0, 1, 1);
				    	           		if (aaDataRule[y][n] != -1 && (aaDataRule[y][n] >= 100 || aaDataRule[y][n] < 10))
				    	           		{
				    	           			if (aaData2Rule[y][n] >= 100)
				    	           			{
				    	           				aaData2Rule[y][n] = aaDataRule[y][n] % 100;
										    	aaEffRedRule[y][n].SetMove2(0, 0, 500, aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
				    	           			}
				    	           			else
				    	           			{
				    	           				aaData2Rule[y][n] = aaData2Rule[y][n] + 10;
										    	aaEffRedRule[y][n].SetMove2(1, 0, 500, aBmpBoom[11], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
				    	           			}
				    	           		}
				    	           	}
				    	           	x = i;
				    	           	y = j;
				    	           	for (int a = -1; a >= -bb; a --)
				    	           	{
				    	           		n = y + a;
				    	           		if (n < 0 || n >= m_cDataRule.hFinal || aaDataRule[n][x] < -1)
				    	           			break;
				    	           		if (a == -bb)
				    	           		{
				    	           			if (aaData3Rule[n][x] == -1)
				    	           				aaData3Rule[n][x] = 0;
				    	           		}
				    	           		else
				    	           		{
				    	           			aaData3Rule[n][x] = 1;
				    	           		}
				    	           		aaaEffBoomRule[n][x][0].SetMove2(3, 0, 500, aBmpBoom[aaData3Rule[n][x] == 1 ? 24 : 20], space / 2, 0, 0, 0, 255, 0, 0, 0, 0, 1, 1, 1);
				    	           		if (aaDataRule[n][x] != -1 && (aaDataRule[n][x] >= 100 || aaDataRule[n][x] < 10))
				    	           		{
				    	           			if (aaData2Rule[n][x] >= 100)
				    	           			{
				    	           				aaData2Rule[n][x] = aaDataRule[n][x] % 100;
										    	aaEffRedRule[n][x].SetMove2(0, 0, 500, aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
				    	           			}
				    	           			else
				    	           			{
				    	           				aaData2Rule[n][x] = aaData2Rule[n][x] + 10;
										    	aaEffRedRule[n][x].SetMove2(1, 0, 500, aBmpBoom[11], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
				    	           			}
				    	           		}
				    	           	}
				    	           	for (int a = 1; a <= bb; a ++)
				    	           	{
				    	           		n = y + a;
				    	           		if (n < 0 || n >= m_cDataRule.hFinal || aaDataRule[n][x] < -1)
				    	           			break;
				    	           		if (a == bb)
				    	           		{
				    	           			if (aaData3Rule[n][x] == -1)
				    	           				aaData3Rule[n][x] = 0;
				    	           		}
				    	           		else
				    	           		{
				    	           			aaData3Rule[n][x] = 1;
				    	           		}
				    	           		aaaEffBoomRule[n][x][0].SetMove2(3, 0, 500, aBmpBoom[aaData3Rule[n][x] == 1 ? 24 : 22], space / 2, 0, 0, 0, 255, 0, 0, 0, 0, 1, 1, 1);
				    	           		if (aaDataRule[n][x] != -1 && (aaDataRule[n][x] >= 100 || aaDataRule[n][x] < 10))
				    	           		{
				    	           			if (aaData2Rule[n][x] >= 100)
				    	           			{
				    	           				aaData2Rule[n][x] = aaDataRule[n][x] % 100;
										    	aaEffRedRule[n][x].SetMove2(0, 0, 500, aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
				    	           			}
				    	           			else
				    	           			{
				    	           				aaData2Rule[n][x] = aaData2Rule[n][x] + 10;
										    	aaEffRedRule[n][x].SetMove2(1, 0, 500, aBmpBoom[11], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
				    	           			}
				    	           		}
				    	           	}
				    	            aaDataRule[j][i] = -1;
				    	            aaData2Rule[j][i] = -1;
					        	}
							}
					}
	       			for (int j = 0; j < m_cDataRule.hFinal; j ++)
	       				for (int i = 0; i < m_cDataRule.wFinal; i ++)
	       					aaDataRule[j][i] = aaData2Rule[j][i];
	       				
			        // Keeps the bomb index and moves to the check step.
			        flagPaintRule %= 1000;
					flagPaintRule += 2000;
					ctimePaintRule.Set(0, 500);
			}
			else if (flagPaintRule >= 2000)
			{
		        // Another round follows in 10 ms if any cell is lit, otherwise the next step comes
		        // after 500 ms.
		        flagPaintRule %= 1000;
				int n = 0;
				for (int j = 0; j < m_cDataRule.hFinal; j ++)
					for (int i = 0; i < m_cDataRule.wFinal; i++)
					{
						if (aaDataRule[j][i] < 100 && aaDataRule[j][i] >= 10)
							n = 100;
						if (aaDataRule[j][i] < 0)
							m_aaPicBoomRule[j][i].m_bmpArea = null;
					}
				if (n >= 100)
				{
					flagPaintRule += 1000;
					ctimePaintRule.Set(0, 10);
				}
				else
					ctimePaintRule.Set(0, 500);
				UpdateDataRule();
			}
			else if (flagPaintRule < cntPaintRule - 1)
			{
				flagPaintRule ++;
				// Bombs are dropped in generator index order, the order that clears the board,
				// each from its tray column.
				int i = arBoomRule[flagPaintRule];
				int j = MYRule - 1;
				int x = m_cDataRule._aaBoom[flagPaintRule][1];
				int y = m_cDataRule._aaBoom[flagPaintRule][2];
				int n = 0;
				aaDataRule[j][i] = -1;
				UpdateDataRule();
				// Flight time is twice the distance between the two positions.
				n = (int) Math.pow((m_aaPicBoomRule[y][x].m_ptPos.x - m_aaPicBoomRule[j][i].m_ptPos.x) * (m_aaPicBoomRule[y][x].m_ptPos.x - m_aaPicBoomRule[j][i].m_ptPos.x)
				 		+ (m_aaPicBoomRule[y][x].m_ptPos.y - m_aaPicBoomRule[j][i].m_ptPos.y) * (m_aaPicBoomRule[y][x].m_ptPos.y - m_aaPicBoomRule[j][i].m_ptPos.y), 0.5); 
				// A 300-pixel flight lasts 600 ms.
				ctimePaintRule.Set(0, n * 2);
				// Flies the bomb's lit tile from its tray slot to its cell; the value is stored
				// there at once, so the next step blasts it.
				effBoomRule.SetMove2(0, 0, ctimePaintRule.GetSetTime(), aBmpBoom[m_cDataRule._aaBoom[flagPaintRule][0] % 10 + 40], 
						m_aaPicBoomRule[j][i].m_ptPos.x, m_aaPicBoomRule[j][i].m_ptPos.y, 
						m_aaPicBoomRule[y][x].m_ptPos.x, m_aaPicBoomRule[y][x].m_ptPos.y, 255, 255, 0, 0, 1, 1, 1, 1);
       			aaDataRule[y][x] = m_cDataRule._aaBoom[flagPaintRule][0];
				flagPaintRule += 1000;
			}
			else if (flagPaintRule < 100)
			{
				// All bombs are down: hold 1500 ms, fade the start layout in over 1000 ms, then
				// restore it and loop back to -1.
				flagPaintRule = 100;
				
				ctimePaintRule.Set(0, 1500);
			}
			else if (flagPaintRule < 200)
			{
				flagPaintRule = 200;
				ctimePaintRule.Set(0, 1000);
			}
			else if (flagPaintRule < 300)
			{
		        CGV.CopyIntArray2(aaDataRule, aaData0Rule, MYRule, MXRule);
				SetData0Rule();	
				UpdateDataRule();
		        flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		if (flagPaintRule == 200)
		{
			// fade the starting layout back in over the finished board
			uiRule.OnPaint(ptShow);
			CUiEffect._m_pat.reset();
			// Alpha grows with elapsed time: 500 of 1000 ms gives 127.
			CUiEffect._m_pat.setAlpha(255 * ctimePaintRule.Get() / ctimePaintRule.GetSetTime());
			for (int j = 0; j < MYRule; j++)
		       	for (int i = 0; i < MXRule; i ++)
		       	{
		    		int n = aaData0Rule[j][i];
			       	if (n >= 0)
			       	{
						if (n % 100 < 10)
							CGV.cv.drawBitmap(aBmpBoom[n % 10], ptShow.x + m_aaPicBoomRule[j][i].m_ptPos.x, ptShow.y + m_aaPicBoomRule[j][i].m_ptPos.y, CUiEffect._m_pat);
						else
							CGV.cv.drawBitmap(aBmpBoom[n % 10 + 40], ptShow.x + m_aaPicBoomRule[j][i].m_ptPos.x, ptShow.y + m_aaPicBoomRule[j][i].m_ptPos.y, CUiEffect._m_pat);
			    		if (n >= 100 )
					    	CGV.cv.drawBitmap(aBmpBoom[13], ptShow.x + m_aaPicBoomRule[j][i].m_ptPos.x, ptShow.y + m_aaPicBoomRule[j][i].m_ptPos.y, CUiEffect._m_pat);
			       	}
		       	}
		}
		else
		{
			uiRule.OnPaint(ptShow);
		}
	}
   /**
    * Rule-board counterpart of SetData0 for the cell sprites and their effects.
    */
   public void SetData0Rule()
   {
		for (int j = 0; j < MYRule; j ++)
			for (int i = 0; i < MXRule; i ++)
			{
				m_aaPicBoomRule[j][i]._isBlend = false;
				m_aaPicBoomRule[j][i].m_alpha = 255;
				aaaEffBoomRule[j][i][0].m_isShow = false;
				aaaEffBoomRule[j][i][1].m_isShow = false;
			    aaEffRedRule[j][i].m_isShow = false;
			}
   }
   /**
    * Rule-board copy of UpdateData, with the same value encoding and tiles.
    */
   public void UpdateDataRule()
   {
		for (int j = 0; j < MYRule; j ++)
			for (int i = 0; i < MXRule; i ++)
			{
				int n = aaDataRule[j][i];
				if (n < 0)
				{
					m_aaPicBoomRule[j][i].m_bmpArea = null;
					aaEffRedRule[j][i].m_isShow = false;
				}
				else
				{
					if (n % 100 < 10)
						m_aaPicBoomRule[j][i].m_bmpArea = aBmpBoom[n % 10];
					else
						m_aaPicBoomRule[j][i].m_bmpArea = aBmpBoom[n % 10 + 40];
			    	if (n >= 100)
			    	{
				    	aaEffRedRule[j][i].SetMove1(1, 0, 100, aBmpBoom[13], 0, 0, 0, 0);
			    	}
			    	else
			    	{
			    		if (n % 100 < 10)
			    			aaEffRedRule[j][i].m_isShow = false;
			    	}
				}
			}
   }


}
