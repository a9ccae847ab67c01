package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameMain0000 extends CGameMainBase{
	static int m_maxSquareW=12;
	static int m_maxSquareH=16;
	static int m_spaceSquare = 40;
	/**
	 * These arrays are static, so every instance shares them. Each new CGameMain0000 loads them
	 * again and replaces the bitmaps already stored.
	 */
	static Bitmap [] m_aBmpSquare = new Bitmap[70];
	static Bitmap [] m_aBmpSquareF = new Bitmap[14];
	RandHW cRand = new RandHW();
	int m_hSquareTop = 50;
	/**
	 * This is computed once per instance from the static value, and later changes to m_spaceSquare
	 * do not update it. With 40 it is 20.
	 */
	int m_spaceSquare2 = m_spaceSquare/2;
	Point [] m_aPtSquare = new Point[20];
	Point [] m_aPtSquare0 = new Point[20];
	Point m_ptSelectSquare = new Point();
	Point m_ptSelectSquareShow = new Point();
	Point m_ptSelectSquareLT = new Point();
	Point m_ptHole = new Point();
	CGameData000 m_cData = new CGameData000();
	/**
	 * 20 by 20 is larger than m_maxSquareW (12) and m_maxSquareH (16).
	 */
	int [] [] [] m_aaaSquare = new int[20][20][3];
	int [] [] [] m_aaaStateHole = new int[20][20][3];
	boolean m_isColorMatch = false;
	int m_nSelectSquare = -1;
	int [] m_aCntChild = new int[20];
	int [] m_aIdxSquareBmp = new int[20];
	Bitmap [] m_aBmpSquareBack = new Bitmap[21];
	int m_idxLastSquare = -1;
	Bitmap [] m_abmpBackHole3 = new Bitmap[9];
	Point m_ptLastSquareMatch = new Point(0,0);
	Point m_ptLastSquareStart = new Point(0,0);
	Point m_pt9000Message = new Point();
	Point [] m_aPtBlockLT = new Point[20];
	boolean isHalfOffX = false, isHalfOffY = false;
	/**
	 * Row i must equal the nine digits in the name of the bitmap at m_aBmpSquareBack[i]. For
	 * example, row 0 is 000011011 and row 20 is 111111111. Reordering or inserting a row without
	 * moving the matching bitmap the same way breaks that pairing.
	 */
	int [][] aaHoldCheck = {
								 {0,0,0,   0,1,1,   0,1,1},
								 {0,0,0,   1,1,0,   1,1,0},
								 {0,0,0,   1,1,1,   1,1,1},
								 {0,0,1,   1,1,1,   1,1,1},
								 {0,1,1,   0,1,1,   0,0,0},
								 {0,1,1,   0,1,1,   0,1,1},
								 {0,1,1,   0,1,1,   1,1,1},
								 {0,1,1,   1,1,1,   1,1,1},
								 {1,0,0,   1,1,1,   1,1,1},
								 {1,1,0,   1,1,0,   0,0,0},
								 {1,1,0,   1,1,0,   1,1,0},
								 {1,1,0,   1,1,0,   1,1,1},
								 {1,1,0,   1,1,1,   1,1,1},
								 {1,1,1,   0,1,1,   0,1,1},
								 {1,1,1,   1,1,0,   1,1,0},
								 {1,1,1,   1,1,1,   0,0,0},
								 {1,1,1,   1,1,1,   0,0,1},
								 {1,1,1,   1,1,1,   0,1,1},
								 {1,1,1,   1,1,1,   1,0,0},
								 {1,1,1,   1,1,1,   1,1,0},
								 {1,1,1,   1,1,1,   1,1,1},
								 };

	int m_modeUse = 0;
	int reNew = 0;
	int m_cntRandSquareShow = 0;
	int m_timePlayPre = -1;
	/**
	 * The 13 entries hold each value from 0 to 12 exactly once, the same count as the base squares
	 * in m_aBmpSquare slots 0-12.
	 */
	static int [] an13_mode5 = {9,4,7,6,11,12,3,0,1,2,5,8,10};
	public CGameMain0000(int modeUse){
		super(R.drawable.back000, btnHelp, btnRe, 1);
		m_modeUse = modeUse;
		
		// Slots are filled in the order 08, 11, 26, 29, 09, 10, 27, 28, 15, so an index does not
		// equal the resource's number.
		m_abmpBackHole3[0] = ImageHW.GetBmp(R.drawable.square_hold3_08);
		m_abmpBackHole3[1] = ImageHW.GetBmp(R.drawable.square_hold3_11);
		m_abmpBackHole3[2] = ImageHW.GetBmp(R.drawable.square_hold3_26);
		m_abmpBackHole3[3] = ImageHW.GetBmp(R.drawable.square_hold3_29);
		m_abmpBackHole3[4] = ImageHW.GetBmp(R.drawable.square_hold3_09);
		m_abmpBackHole3[5] = ImageHW.GetBmp(R.drawable.square_hold3_10);
		m_abmpBackHole3[6] = ImageHW.GetBmp(R.drawable.square_hold3_27);
		m_abmpBackHole3[7] = ImageHW.GetBmp(R.drawable.square_hold3_28);
		m_abmpBackHole3[8] = ImageHW.GetBmp(R.drawable.square_hold3_15);

		// These 21 entries follow the row order of aaHoldCheck, one bitmap per row.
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

		// Slots 0-12 are square_1 to square_13 and slot 13 is the focus mask. From slot 14 each
		// square has four variants, so square_n_k sits at 14 + (n-1)*4 + (k-1); square_3_2 is at
		// 23. Focus masks 1-4 follow at 66-69.
		m_aBmpSquare[0] = ImageHW.GetBmp(R.drawable.square_1);
		m_aBmpSquare[1] = ImageHW.GetBmp(R.drawable.square_2);
		m_aBmpSquare[2] = ImageHW.GetBmp(R.drawable.square_3);
		m_aBmpSquare[3] = ImageHW.GetBmp(R.drawable.square_4);
		m_aBmpSquare[4] = ImageHW.GetBmp(R.drawable.square_5);
		m_aBmpSquare[5] = ImageHW.GetBmp(R.drawable.square_6);
		m_aBmpSquare[6] = ImageHW.GetBmp(R.drawable.square_7);
		m_aBmpSquare[7] = ImageHW.GetBmp(R.drawable.square_8);
		m_aBmpSquare[8] = ImageHW.GetBmp(R.drawable.square_9);
		m_aBmpSquare[9] = ImageHW.GetBmp(R.drawable.square_10);
		m_aBmpSquare[10] = ImageHW.GetBmp(R.drawable.square_11);
		m_aBmpSquare[11] = ImageHW.GetBmp(R.drawable.square_12);
		m_aBmpSquare[12] = ImageHW.GetBmp(R.drawable.square_13);
		m_aBmpSquare[13] = ImageHW.GetBmp(R.drawable.square_focus_mask);
		m_aBmpSquare[14] = ImageHW.GetBmp(R.drawable.square_1_1);
		m_aBmpSquare[15] = ImageHW.GetBmp(R.drawable.square_1_2);
		m_aBmpSquare[16] = ImageHW.GetBmp(R.drawable.square_1_3);
		m_aBmpSquare[17] = ImageHW.GetBmp(R.drawable.square_1_4);
		m_aBmpSquare[18] = ImageHW.GetBmp(R.drawable.square_2_1);
		m_aBmpSquare[19] = ImageHW.GetBmp(R.drawable.square_2_2);
		m_aBmpSquare[20] = ImageHW.GetBmp(R.drawable.square_2_3);
		m_aBmpSquare[21] = ImageHW.GetBmp(R.drawable.square_2_4);
		m_aBmpSquare[22] = ImageHW.GetBmp(R.drawable.square_3_1);
		m_aBmpSquare[23] = ImageHW.GetBmp(R.drawable.square_3_2);
		m_aBmpSquare[24] = ImageHW.GetBmp(R.drawable.square_3_3);
		m_aBmpSquare[25] = ImageHW.GetBmp(R.drawable.square_3_4);
		m_aBmpSquare[26] = ImageHW.GetBmp(R.drawable.square_4_1);
		m_aBmpSquare[27] = ImageHW.GetBmp(R.drawable.square_4_2);
		m_aBmpSquare[28] = ImageHW.GetBmp(R.drawable.square_4_3);
		m_aBmpSquare[29] = ImageHW.GetBmp(R.drawable.square_4_4);
		m_aBmpSquare[30] = ImageHW.GetBmp(R.drawable.square_5_1);
		m_aBmpSquare[31] = ImageHW.GetBmp(R.drawable.square_5_2);
		m_aBmpSquare[32] = ImageHW.GetBmp(R.drawable.square_5_3);
		m_aBmpSquare[33] = ImageHW.GetBmp(R.drawable.square_5_4);
		m_aBmpSquare[34] = ImageHW.GetBmp(R.drawable.square_6_1);
		m_aBmpSquare[35] = ImageHW.GetBmp(R.drawable.square_6_2);
		m_aBmpSquare[36] = ImageHW.GetBmp(R.drawable.square_6_3);
		m_aBmpSquare[37] = ImageHW.GetBmp(R.drawable.square_6_4);
		m_aBmpSquare[38] = ImageHW.GetBmp(R.drawable.square_7_1);
		m_aBmpSquare[39] = ImageHW.GetBmp(R.drawable.square_7_2);
		m_aBmpSquare[40] = ImageHW.GetBmp(R.drawable.square_7_3);
		m_aBmpSquare[41] = ImageHW.GetBmp(R.drawable.square_7_4);
		m_aBmpSquare[42] = ImageHW.GetBmp(R.drawable.square_8_1);
		m_aBmpSquare[43] = ImageHW.GetBmp(R.drawable.square_8_2);
		m_aBmpSquare[44] = ImageHW.GetBmp(R.drawable.square_8_3);
		m_aBmpSquare[45] = ImageHW.GetBmp(R.drawable.square_8_4);
		m_aBmpSquare[46] = ImageHW.GetBmp(R.drawable.square_9_1);
		m_aBmpSquare[47] = ImageHW.GetBmp(R.drawable.square_9_2);
		m_aBmpSquare[48] = ImageHW.GetBmp(R.drawable.square_9_3);
		m_aBmpSquare[49] = ImageHW.GetBmp(R.drawable.square_9_4);
		m_aBmpSquare[50] = ImageHW.GetBmp(R.drawable.square_10_1);
		m_aBmpSquare[51] = ImageHW.GetBmp(R.drawable.square_10_2);
		m_aBmpSquare[52] = ImageHW.GetBmp(R.drawable.square_10_3);
		m_aBmpSquare[53] = ImageHW.GetBmp(R.drawable.square_10_4);
		m_aBmpSquare[54] = ImageHW.GetBmp(R.drawable.square_11_1);
		m_aBmpSquare[55] = ImageHW.GetBmp(R.drawable.square_11_2);
		m_aBmpSquare[56] = ImageHW.GetBmp(R.drawable.square_11_3);
		m_aBmpSquare[57] = ImageHW.GetBmp(R.drawable.square_11_4);
		m_aBmpSquare[58] = ImageHW.GetBmp(R.drawable.square_12_1);
		m_aBmpSquare[59] = ImageHW.GetBmp(R.drawable.square_12_2);
		m_aBmpSquare[60] = ImageHW.GetBmp(R.drawable.square_12_3);
		m_aBmpSquare[61] = ImageHW.GetBmp(R.drawable.square_12_4);
		m_aBmpSquare[62] = ImageHW.GetBmp(R.drawable.square_13_1);
		m_aBmpSquare[63] = ImageHW.GetBmp(R.drawable.square_13_2);
		m_aBmpSquare[64] = ImageHW.GetBmp(R.drawable.square_13_3);
		m_aBmpSquare[65] = ImageHW.GetBmp(R.drawable.square_13_4);
		m_aBmpSquare[66] = ImageHW.GetBmp(R.drawable.square_focus_mask1);
		m_aBmpSquare[67] = ImageHW.GetBmp(R.drawable.square_focus_mask2);
		m_aBmpSquare[68] = ImageHW.GetBmp(R.drawable.square_focus_mask3);
		m_aBmpSquare[69] = ImageHW.GetBmp(R.drawable.square_focus_mask4);

		// Slots 1 and 3 hold f4 and f2, not f2 and f4. The same order repeats for the r group at
		// 6-9 and the p group at 10-13, while slots 4 and 5 hold f5 and f6.
		m_aBmpSquareF[0] = ImageHW.GetBmp(R.drawable.square_f1);
		m_aBmpSquareF[1] = ImageHW.GetBmp(R.drawable.square_f4);
		m_aBmpSquareF[2] = ImageHW.GetBmp(R.drawable.square_f3);
		m_aBmpSquareF[3] = ImageHW.GetBmp(R.drawable.square_f2);
		m_aBmpSquareF[4] = ImageHW.GetBmp(R.drawable.square_f5);
		m_aBmpSquareF[5] = ImageHW.GetBmp(R.drawable.square_f6);
		m_aBmpSquareF[6] = ImageHW.GetBmp(R.drawable.square_f1r);
		m_aBmpSquareF[7] = ImageHW.GetBmp(R.drawable.square_f4r);
		m_aBmpSquareF[8] = ImageHW.GetBmp(R.drawable.square_f3r);
		m_aBmpSquareF[9] = ImageHW.GetBmp(R.drawable.square_f2r);
		m_aBmpSquareF[10] = ImageHW.GetBmp(R.drawable.square_f1p);
		m_aBmpSquareF[11] = ImageHW.GetBmp(R.drawable.square_f4p);
		m_aBmpSquareF[12] = ImageHW.GetBmp(R.drawable.square_f3p);
		m_aBmpSquareF[13] = ImageHW.GetBmp(R.drawable.square_f2p);

		// Only indices 0-15 get a Point, so entries 16-19 of both arrays stay null.
		for (int i = 0; i < 16; i++) {
			m_aPtBlockLT[i] = new Point();
			// m_aPtBlockLTRule and m_aPtSquareRule are declared below the constructor, but field
			// initializers run before the constructor body, so both arrays already exist here.
			m_aPtBlockLTRule[i] = new Point();
		}

		for (int i = 0; i < 20; i++) {
			m_aPtSquare[i] = new Point();
			m_aPtSquare0[i] = new Point();
			m_aPtSquareRule[i] = new Point();
		}
	}

	/**
	 * Each row has the same nine-value form as aaHoldCheck. All four rows are identical, with only
	 * the fifth value set.
	 */
	int[][] a49 = {
			{0,0,0, 0,1,0, 0,0,0},
			{0,0,0, 0,1,0, 0,0,0},
			{0,0,0, 0,1,0, 0,0,0},
			{0,0,0, 0,1,0, 0,0,0},
	};
	Paint pntHold = new Paint();
	CTimeHW ctimeFlashColorMatch = new CTimeHW(2, 1000);
	/**
	 * The Rule fields repeat the types and sizes of m_cData, m_ptHole, m_aaaSquare,
	 * m_aIdxSquareBmp, m_aCntChild, m_aPtBlockLT and m_aPtSquare, giving a second, separate set of
	 * board state.
	 */
	CGameData000 m_cDataRule = new CGameData000();
	Point m_ptHoleRule = new Point();
	int [] [] [] m_aaaSquareRule = new int[20][20][3];
	int [] m_aIdxSquareBmpRule = new int[20];
	int [] m_aCntChildRule = new int[20];
	Point [] m_aPtBlockLTRule = new Point[20];
	Point [] m_aPtSquareRule = new Point[20];
	int [] aOrderPaintRule = new int[20];
}
