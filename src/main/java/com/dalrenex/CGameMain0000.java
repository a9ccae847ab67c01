/*
 * Generates a sliding-piece puzzle, lays its pieces out around a board, draws it on the shared
 * canvas and judges the player's moves. The inner generator splits a hole of cells into pieces,
 * and each cell of a piece is either whole or a triangular half with an orientation from 0 to 3.
 * CreateGameData copies those pieces, reseeds cRand from the selected mode, level and retry count,
 * and places the pieces along the four board edges. OnPaint calls Timer and UpdateFlag before
 * drawing, so a state requested in m_flagNext takes effect at the next frame. OnMessage handles
 * press, drag and release, and on release rebuilds m_aaaStateHole to choose between a win (9999),
 * a colour-clash flash, or an animated move of one misplaced piece (9000). CreateRuleData and
 * PaintRule do the same for a small demo puzzle kept in the fields ending in Rule.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Triangular cells pair up as orientation 0 with 1 and 2 with 3, which is why several tests accept
 * a shared cell only when two orientations sum to 1 or 5. The touch test in OnMessage treats 0 as
 * the lower-left half, 1 as upper-right, 2 as upper-left and 3 as lower-right. In the main game,
 * m_aPtSquare holds the board cell of a piece's first listed cell. In the rule demo,
 * m_aPtSquareRule holds the top-left corner of the piece's bounding box.
 */
public class CGameMain0000 extends CGameMainBase{
	/**
	 * Board width in cells; it is static, so every instance shares it. CreateGameData sets it to
	 * 11 for an odd hole width and 12 for an even one, so the difference is always even: an
	 * 11-wide board and a 7-wide hole leave 2 cells on each side.
	 */
	static int m_maxSquareW=12;
	/**
	 * Edge placement and drag clamping bound rows by this value; CreateGameData sets it back to 16
	 * on every try.
	 */
	static int m_maxSquareH=16;
	/**
	 * Pixel size of one cell; the grid-to-pixel conversions multiply by it, and m_spaceSquare2
	 * holds half of it for centring and rounding.
	 */
	static int m_spaceSquare = 40;
	/**
	 * Cell bitmaps: 0 to 12 are the whole-cell colours and 13 is the highlight for a whole cell.
	 * From 14 on there are four triangles per colour at 14 + colour * 4 + orientation, so colour 2
	 * with orientation 3 gives slot 25. PaintSquare reaches the highlight triangles at 66 to 69
	 * with the same formula and colour 13.
	 */
	static Bitmap [] m_aBmpSquare = new Bitmap[70];
	/**
	 * Outline strokes. Entries 0 to 5 are drawn by PaintSquare and PaintSquare0 for each aIsLine
	 * slot still 0: top, left, bottom, right and the two diagonals. In the colour-clash flash of
	 * OnPaint, 8 with 12 mark a lower border and 9 with 13 mark a right border.
	 */
	static Bitmap [] m_aBmpSquareF = new Bitmap[14];
	/**
	 * Random source shared by CreateGameData, CreateRuleData and the inner generator, which reads
	 * it through the enclosing instance; every reseed changes all later draws from all three.
	 */
	RandHW cRand = new RandHW();
	/**
	 * Pixel offset of the board below the view's top; OnPaint adds it and OnMessage subtracts it
	 * from touch points.
	 */
	int m_hSquareTop = 50;
	int m_spaceSquare2 = m_spaceSquare/2;
	/**
	 * Board cell of each piece's first listed cell, the anchor from which every other cell of the
	 * piece is found by adding its offset from that first cell.
	 */
	Point [] m_aPtSquare = new Point[20];
	/**
	 * Start layout saved once the edge placement succeeds; the Re button copies it back into
	 * m_aPtSquare.
	 */
	Point [] m_aPtSquare0 = new Point[20];
	Point m_ptSelectSquare = new Point();
	/**
	 * Last touch point of a drag in board-local pixels, after OnMessage has removed the half-cell
	 * shifts and the top offset.
	 */
	Point m_ptSelectSquareShow = new Point();
	/**
	 * Pixel offset from the touch point to the selected piece's anchor, so that while dragging,
	 * anchor pixel = touch + offset. The auto-move sets it to minus half a cell because its
	 * synthetic touches land on cell centres.
	 */
	Point m_ptSelectSquareLT = new Point();
	/**
	 * Board cell of the hole's top-left corner, chosen so the wFin by hFin hole sits centred on
	 * the board.
	 */
	Point m_ptHole = new Point();
	/**
	 * Generator for the main puzzle; its m_aaData shapes the hole that PaintHole draws and that
	 * the release check in OnMessage reads.
	 */
	CGameData000 m_cData = new CGameData000();
	/**
	 * Pieces copied from the generator, indexed [piece][cell][x, y, orientation]. Coordinates are
	 * hole-relative, orientation -1 means a whole cell, and unused slots hold -2, -2, -1.
	 */
	int [] [] [] m_aaaSquare = new int[20][20][3];
	/**
	 * Cell state with two uses. During CreateGameData it covers the whole board: [0] is the owning
	 * piece (-2 when empty), and [1] and [2] are the first and second orientation recorded there.
	 * After a release, OnMessage rebuilds it per hole cell: [0] is -3 blocked, -2 free, or the
	 * first layer's orientation (-1 for a whole cell); [1] is the second layer; [2] is the owning
	 * piece.
	 */
	int [] [] [] m_aaaStateHole = new int[20][20][3];
	/**
	 * True while, in mode 5, two different pieces of the same colour touch inside the hole;
	 * OnPaint then pulses the borders between them.
	 */
	boolean m_isColorMatch = false;
	/**
	 * Piece being dragged, or -1. Timer also toggles it during state 9000 to blink the piece that
	 * is about to move.
	 */
	int m_nSelectSquare = -1;
	/**
	 * Number of cells in each piece of m_aaaSquare; loops over a piece's cells stop here rather
	 * than at an end marker.
	 */
	int [] m_aCntChild = new int[20];
	/**
	 * Colour index 0 to 12 per piece; it picks the piece's bitmaps and is compared between
	 * neighbours for the mode-5 colour rule.
	 */
	int [] m_aIdxSquareBmp = new int[20];
	/**
	 * Hole border tiles in the same order as the rows of aaHoldCheck; each tile's resource name
	 * spells the nine flags of its row.
	 */
	Bitmap [] m_aBmpSquareBack = new Bitmap[21];
	/**
	 * Result of the last release check: -1 when every piece fits, the index of the one piece that
	 * does not, or 99 once a second misfit appears.
	 */
	int m_idxLastSquare = -1;
	/**
	 * Outline tiles for the mode-7 hole. Slots 0 to 3 serve border values 4, 1, 2 and 3, and slots
	 * 4 to 8 serve interior cells, chosen by which diagonal neighbour lies outside the shape.
	 */
	Bitmap [] m_abmpBackHole3 = new Bitmap[9];
	/**
	 * Board cell the auto-moved piece's anchor must reach in state 9000.
	 */
	Point m_ptLastSquareMatch = new Point(0,0);
	/**
	 * Board cell the auto-moved piece's anchor starts from; its distance to the target sets how
	 * long state 9000 lasts.
	 */
	Point m_ptLastSquareStart = new Point(0,0);
	/**
	 * Synthetic touch point that UpdateFlag and Timer pass to OnMessage to press, drag and drop
	 * the auto-moved piece. It is rebuilt before each call because OnMessage shifts the point it
	 * receives in place.
	 */
	Point m_pt9000Message = new Point();
	/**
	 * Smallest x and y among each piece's cells. Piece i belongs at hole cell m_ptHole +
	 * m_aPtBlockLT[i], and PaintSquare0 draws from this corner.
	 */
	Point [] m_aPtBlockLT = new Point[20];
	/**
	 * isHalfOffX shifts drawing and touch input right by half a cell when the hole width is odd.
	 * isHalfOffY stays false, and the code adds the vertical half-cell shift whenever it is false,
	 * so that shift is always applied.
	 */
	boolean isHalfOffX = false, isHalfOffY = false;
	/**
	 * Twenty-one 3 by 3 patterns at half-cell resolution. PaintHole compares each quarter of a
	 * hole cell with these rows and draws the m_aBmpSquareBack tile of the first row that matches
	 * exactly; a quarter matching no row gets no tile.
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

	/**
	 * Mode handed to the generator. A value of 7 selects the square hole sizes in CreateGameData,
	 * and values of 8 or more make GetData draw a mode from 0 to 7.
	 */
	int m_modeUse = 0;
	/**
	 * Retry counter. CreateGameData mixes it into the seed so each failed layout tries a new
	 * random sequence; CreateRuleData uses it as the whole seed.
	 */
	int reNew = 0;
	int m_cntRandSquareShow = 0;
	int m_timePlayPre = -1;
	/**
	 * Colour lookup for mode 5. m_aColorSquare is 0 or 1 there, so only the first two entries are
	 * reached, giving bitmap colours 9 and 4.
	 */
	static int [] an13_mode5 = {9,4,7,6,11,12,3,0,1,2,5,8,10};
	/**
	 * The bitmap arrays filled here are static, so every new instance reloads the same shared
	 * slots. The Points created at the end must exist before CreateGameData or CreateRuleData call
	 * set on them.
	 */
	public CGameMain0000(int modeUse){
		super(R.drawable.back000, btnHelp, btnRe, 1);
		m_modeUse = modeUse;
		
		m_abmpBackHole3[0] = ImageHW.GetBmp(R.drawable.square_hold3_08);
		m_abmpBackHole3[1] = ImageHW.GetBmp(R.drawable.square_hold3_11);
		m_abmpBackHole3[2] = ImageHW.GetBmp(R.drawable.square_hold3_26);
		m_abmpBackHole3[3] = ImageHW.GetBmp(R.drawable.square_hold3_29);
		m_abmpBackHole3[4] = ImageHW.GetBmp(R.drawable.square_hold3_09);
		m_abmpBackHole3[5] = ImageHW.GetBmp(R.drawable.square_hold3_10);
		m_abmpBackHole3[6] = ImageHW.GetBmp(R.drawable.square_hold3_27);
		m_abmpBackHole3[7] = ImageHW.GetBmp(R.drawable.square_hold3_28);
		m_abmpBackHole3[8] = ImageHW.GetBmp(R.drawable.square_hold3_15);

		// Slot k must hold the tile for row k of aaHoldCheck, because PaintHole uses the matching
		// row index directly as the slot.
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

		// This slot order fixes the index arithmetic in PaintSquare and PaintSquare0; inserting an
		// entry would shift every triangle index after it.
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

		// Slots 0 to 5 line up with the aIsLine positions of the outline pass, so their order must
		// follow top, left, bottom, right and the two diagonals; slots 8, 9, 12 and 13 are used by
		// the colour flash.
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

		// Only the first 16 slots of each block-corner array get Points; slots 16 to 19 stay null,
		// so piece indexes used with them must stay below 16.
		for (int i = 0; i < 16; i++) {
			m_aPtBlockLT[i] = new Point();
			m_aPtBlockLTRule[i] = new Point();
		}

		// All 20 slots of the position arrays get Points, matching the 20-piece capacity of the
		// data arrays.
		for (int i = 0; i < 20; i++) {
			m_aPtSquare[i] = new Point();
			m_aPtSquare0[i] = new Point();
			m_aPtSquareRule[i] = new Point();
		}
	}

	/**
	 * Four quarter patterns for the cell PaintHole is drawing, laid out like a row of aaHoldCheck;
	 * quarter i covers half-cell column i % 2 and row i / 2. PaintHole rewrites every entry per
	 * cell except entry 4, the centre, which keeps the 1 it starts with here.
	 */
	int[][] a49 = {
			{0,0,0, 0,1,0, 0,0,0},
			{0,0,0, 0,1,0, 0,0,0},
			{0,0,0, 0,1,0, 0,0,0},
			{0,0,0, 0,1,0, 0,0,0},
	};
	/**
	 * Paint whose alpha pulses the colour-clash borders.
	 */
	Paint pntHold = new Paint();
	/**
	 * Timer whose Get and GetSetTime drive the pulse; OnMessage restarts it with Set when a clash
	 * is found.
	 */
	CTimeHW ctimeFlashColorMatch = new CTimeHW(2, 1000);
	/**
	 * Generator and layout for the rule demo, built by CreateRuleData and drawn by PaintRule. The
	 * fields below mirror the main-game ones, except that m_aPtSquareRule holds bounding-box
	 * corners.
	 */
	CGameData000 m_cDataRule = new CGameData000();
	Point m_ptHoleRule = new Point();
	int [] [] [] m_aaaSquareRule = new int[20][20][3];
	int [] m_aIdxSquareBmpRule = new int[20];
	int [] m_aCntChildRule = new int[20];
	Point [] m_aPtBlockLTRule = new Point[20];
	Point [] m_aPtSquareRule = new Point[20];
	/**
	 * Order in which PaintRule moves the demo pieces into the hole. CreateRuleData chooses it so
	 * that no piece lands on a spot still covered by another piece.
	 */
	int [] aOrderPaintRule = new int[20];

// operation

	//------------------------------------------------------------------
	// 排除很不可能的位置
	public int CheckHoleState(int x, int y, int dir) {
		// ans: -1 此處已有方塊；<-1 不合格；0 此處可以擺放
		int ans = -1;
		// CreateGameData calls this for each cell of a piece it tries on the board. x and y must
		// lie inside m_maxSquareW by m_maxSquareH, and dir is the orientation of that piece cell.
		// A target whose [0] is above -2 is already taken and leaves ans at -1. Otherwise each
		// occupied neighbour (one with [0] above -2) is tested, and the first failure returns its
		// own code; the callers only look at the sign.
		if (m_aaaStateHole[y][x][0] <= -2) {
			// 和上方hole是否吻合
			if (y > 0) {
				// 左上
				if (x > 0 && m_aaaStateHole[y-1][x-1][0] > -2 && dir != 3)
				{
					// A neighbour whose [0] is -1, or whose [2] already holds a second
					// orientation, rejects the cell outright.
					if (m_aaaStateHole[y-1][x-1][0] == -1 || m_aaaStateHole[y-1][x-1][2] >= 0)
						return -2;	// 新方塊正要填入；二方塊重疊
					// The upper-left neighbour must carry orientation 2; when dir is 3 that
					// diagonal is not tested at all.
					if (m_aaaStateHole[y-1][x-1][1] != 2)
						return -3;	// 左上的方塊方向錯誤
				}
				// 正上
				if ((m_aaaStateHole[y-1][x][0] > -2))
				{
					if (m_aaaStateHole[y-1][x][0] == -1 || m_aaaStateHole[y-1][x][2] >= 0)
						return -4;	// 新方塊正要填入；二方塊重疊
					// An occupied side neighbour passes only when its first orientation plus dir
					// is 1 or 5, the complementary pairs 0/1 and 2/3. A neighbour at 2 with dir 3
					// gives 5 and passes, while any dir of -1 fails here.
					if (!(dir >= 0 && (m_aaaStateHole[y-1][x][1] + dir == 1
							|| m_aaaStateHole[y-1][x][1] + dir == 5)))
						return -5;	// 方向不吻合
				}
				// 右上
				if (x + 1 < m_maxSquareW && m_aaaStateHole[y-1][x+1][0] > -2 && dir != 0)
				{
					if (m_aaaStateHole[y-1][x+1][0] == -1 || m_aaaStateHole[y-1][x+1][2] >= 0)
						return -6;	// 新方塊正要填入；二方塊重疊
					// The upper-right neighbour must be orientation 1; it is not tested when dir
					// is 0.
					if (m_aaaStateHole[y-1][x+1][1] != 1)
						return -7;	// 右上的方塊方向錯誤
				}
			}
			// 和左方hole是否吻合
			if (x > 0 && m_aaaStateHole[y][x-1][0] > -2)
			{
				if (m_aaaStateHole[y][x-1][0] == -1 || m_aaaStateHole[y][x-1][2] >= 0)
					return -8;	// 新方塊正要填入；二方塊重疊
				// Same complementary test against the left neighbour.
				if (!(dir >= 0 && (m_aaaStateHole[y][x-1][1] + dir == 1
						|| m_aaaStateHole[y][x-1][1] + dir == 5)))
					return -9;	// 方向不吻合
			}
			// 和右方hole是否吻合
			if (x + 1 < m_maxSquareW && m_aaaStateHole[y][x+1][0] > -2)
			{
				if (m_aaaStateHole[y][x+1][0] == -1 || m_aaaStateHole[y][x+1][2] >= 0)
					return -10;	// 新方塊正要填入；二方塊重疊
				// Same complementary test against the right neighbour.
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
					// The lower-left neighbour must be orientation 0; it is not tested when dir is
					// 1.
					if (m_aaaStateHole[y+1][x-1][1] != 0)
						return -13;	// 左下的方塊方向錯誤
				}
				// 正下
				if ((m_aaaStateHole[y+1][x][0] > -2))
				{
					if (m_aaaStateHole[y+1][x][0] == -1 || m_aaaStateHole[y+1][x][2] >= 0)
						return -14;	// 新方塊正要填入；二方塊重疊
					// Same complementary test against the cell below.
					if (!(dir >= 0 && (m_aaaStateHole[y+1][x][1] + dir == 1
							|| m_aaaStateHole[y+1][x][1] + dir == 5)))
						return -15;	// 方向不吻合
				}
				// 右下
				if (x + 1 < m_maxSquareW && m_aaaStateHole[y+1][x+1][0] > -2 && dir != 2)
				{
					if (m_aaaStateHole[y+1][x+1][0] == -1 || m_aaaStateHole[y+1][x+1][2] >= 0)
						return -16;	// 新方塊正要填入；二方塊重疊
					// The lower-right neighbour must be orientation 3; it is not tested when dir
					// is 2.
					if (m_aaaStateHole[y+1][x+1][1] != 3)
						return -17;	// 右下的方塊方向錯誤
				}
			}
			ans = 0;	// 此處可以擺放
		}
		// A result of -1 means the target was already occupied; the callers reject it like any
		// other negative code.
		return ans;
	}

	//------------------------------------------------------------------
	// 遊戲資料
		// 取得積木後隨機排序，輪流沿四邊擺放；
		// 全部放滿即結束。如果失敗，則換亂數重新產生。
	@Override
	void CreateGameData() {
		// The base class runs first; everything below overwrites the puzzle fields, so calling
		// this again replaces the current puzzle and layout.
		super.CreateGameData();

		int wFin = 0, hFin = 0;	// final value
		// Drops any selection and colour flash left over from the previous puzzle.
		m_nSelectSquare = -1;
		m_isColorMatch = false;
		CGameMain.modeWin = 17;
		reNew = 0;

		// Each pass generates a piece set and tries to lay it out; a failed layout sets
		// isNeedReSetData and the next pass starts again with a different seed.
		boolean isNeedReSetData = true;
		int v;
		int levelLocalRand = CGV.levelSelect;
		int xTemp_aRand5[] = new int[20];
		while (isNeedReSetData)
		{
			// Seed = mode * 10,000,000 + level + tries so far * 10,000. For mode 2 at level 45
			// this gives 20,000,045 on the first try and 20,010,045 on the second. The level and
			// retry terms stay apart only while the level is below 10,000.
			cRand.SetRandSeed(CGV.modeSelect * 10000000 + levelLocalRand + reNew*10000);
			reNew ++;
			isNeedReSetData = false;

			// select size
			wFin = cRand.Rand(2) * 2 + 6;
			v = 40 / wFin;
			// Picks the requested hole size. The generator may shrink it or, in mode 3, crop it,
			// so wFin and hFin are read back after GetData.
			switch (m_modeUse)
			{
				case 7:
					// Mode 7 asks for a square hole that grows with the selected mode and level;
					// modeSelect 1 at level 120, for example, gives 7 by 7.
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
					// Other modes pick a random width and derive the height from a target area.
					// modeSelect 1 with width 6 asks for 42 / 6 = 7 rows; with integer division
					// the area never exceeds the target.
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
			// At most 15 pieces are allowed. GetData keeps retrying until it has a valid set,
			// shrinking the size as it goes.
			m_cData.GetData(wFin, hFin, m_modeUse, 15);
			wFin = m_cData.m_wFinal; hFin = m_cData.m_hFinal;
			m_maxSquareW = (wFin % 2) == 1 ? 11 : 12;
			m_maxSquareH = 16;

			// take to use
			for (int idxc0 = 0; idxc0 < 20; ++idxc0) {
				m_aCntChild[idxc0] = 0;
				for (int p=0; p < 20; ++p) {
					m_aaaSquare[idxc0][p][0] = -2;
					m_aaaSquare[idxc0][p][1] = -2;
					m_aaaSquare[idxc0][p][2] = -1;
				}
			}
			// Copies pieces until one whose first cell has x = -1, the generator's end marker, and
			// copies a piece's cells until the same marker. m_aCntChild ends up as each piece's
			// real cell count.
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
				int idx1 = cRand.Rand(m_cData.m_cntSquare);
				if (idx0 != idx1) {
					int t = xTemp_aRand5[idx0]; xTemp_aRand5[idx0] = xTemp_aRand5[idx1]; xTemp_aRand5[idx1] = t;
				}
			}

			// Empties the whole board area, not just the hole, because the edge placement can
			// write anywhere on it.
			for (int idxc0 = 0; idxc0 < m_maxSquareH; ++idxc0) {
				for (int p=0; p < m_maxSquareW; ++p) {
					m_aaaStateHole[idxc0][p][0] = -2;
					m_aaaStateHole[idxc0][p][1] = -2;
					m_aaaStateHole[idxc0][p][2] = -2;
				}
			}
			// [0] 原點位置，[1] 寬高
			final int hw = 2;
			// For every piece, slot [0] gets its smallest x and y and slot [1] its width and
			// height in cells; a piece spanning x 2 to 4 gets width 4 - 2 + 1 = 3.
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
				aPtSizeSquare[idx0][1].x = xp1 - xp + 1; aPtSizeSquare[idx0][1].y = yp1 - yp + 1;
			}

			// Placement loop. It walks the shuffled order over and over, and each full pass moves
			// to the next edge, with loopEdge % 4 being 0 for top, 1 for left, 2 for right and 3
			// for bottom. xBr[e] is the next free position along edge e, so pieces on one edge
			// follow each other from the start of that edge.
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
				// Slots already placed were overwritten with -1 and are skipped before the failure
				// check below.
				idx0 = xTemp_aRand5[loopChild0];
				if (-1 == idx0) {
					// 跳過
					continue;
				}
				// 試著放
				++nNilCount;
				{
					int x, y, xp, yp;
					// Each case tries to set piece idx0 flush against its edge; a plain break
					// leaves the piece for a later pass or edge.
					switch (loopEdge % 4)
					{
						// Top edge: the piece's bounding box starts at row 0, with its left column
						// at x.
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
								for (loopChild = 0; loopChild < m_aCntChild[idx0]; ++loopChild) {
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
								// The scan ran past the right end without finding room, so the
								// piece waits for a later pass.
								break;
							}
							// 填入位置
							for (loopChild = 0; loopChild < m_aCntChild[idx0]; ++loopChild) {
								xp = m_aaaSquare[idx0][loopChild][0] + x - aPtSizeSquare[idx0][0].x;
								yp = m_aaaSquare[idx0][loopChild][1] + 0 - aPtSizeSquare[idx0][0].y;
								// Records the owner and the cell's orientation, first layer in [1]
								// and second in [2]; CheckHoleState reads both when later pieces
								// are placed next to it.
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
							m_aPtSquare[idx0].y = m_aaaSquare[idx0][0][1] + 0 - aPtSizeSquare[idx0][0].y;
							// 下次由此接著放
							xBr[0] = (aPtSizeSquare[idx0][1].x + x > m_maxSquareW) ? m_maxSquareW : (aPtSizeSquare[idx0][1].x + x + 1);
							break;
						// Left edge: the bounding box starts in column 0, with its top row at y,
						// and rows are scanned downward from two cells before the previous end.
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
						// Right edge: the bounding box ends at the last column.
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
									// With a 12-wide board and a piece 3 wide, a cell at the
									// piece's smallest x lands in column 12 - 3 = 9.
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
						// Bottom edge: the bounding box ends at the last row, mirroring the
						// right-edge arithmetic with heights.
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
				// Stops with success once every piece is placed. Once loopEdge reaches 8 (two laps
				// of all four edges) with pieces still unplaced, the whole piece set is
				// regenerated with a new seed.
				if (nEmpty < m_cData.m_cntSquare) {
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
			// The layout held, so the start positions are saved for the Re button. The top-left
			// wFin by hFin block of the state array, the part later read as hole cells, is reset
			// to empty with no owner ([2] = -1).
			if (!isNeedReSetData)
			{
				// 全部放完了
				for (idx0 = 0; idx0 < m_cData.m_cntSquare; ++idx0) {
					m_aPtSquare0[idx0].set(m_aPtSquare[idx0].x, m_aPtSquare[idx0].y);
				}
				// 歸零
				for (int idxc0 = 0; idxc0 < hFin; ++idxc0) {
					for (int p=0; p < wFin; ++p) {
						m_aaaStateHole[idxc0][p][0] = -2;
						m_aaaStateHole[idxc0][p][1] = -2;
						m_aaaStateHole[idxc0][p][2] = -1;
					}
				}
			}
		}

		// Help may show half of the generator's own pieces (m_cntSquare0, which excludes mode-2
		// extras), one fewer for modeSelect 4 and up; 9 pieces allow 4, or 3.
		btnHelp.SetMaxHelp((CGV.modeSelect < 4) ? (m_cData.m_cntSquare0 / 2) : (m_cData.m_cntSquare0 / 2 - 1), 0);

		isHalfOffX  = (wFin % 2 == 1);
		isHalfOffY = false;
		// Centres the hole: a 12 by 16 board with a 6 by 7 hole puts its corner at cell (3, 4),
		// integer division dropping the odd row.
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
			// Mode 5 ties each piece's colour to its two-tone value instead of shuffling, so the
			// colour rule on release has something to check.
			for (int idx = 0; idx < m_cData.m_cntSquare; ++idx) {
				// 顯示色
				m_aIdxSquareBmp[idx] = an13_mode5[m_cData.m_aColorSquare[idx]];
			}
		}

		// Stores each piece's smallest x and y; help and PaintSquare0 use them, placing piece i at
		// hole cell m_ptHole + m_aPtBlockLT[i].
		for (int idx = 0; idx < m_cData.m_cntSquare; ++idx) {
			int x = m_aaaSquare[idx][0][0], y = m_aaaSquare[idx][0][1];
			for (int idx0 = 1; idx0 < m_aCntChild[idx]; ++idx0)
			{
				if (x > m_aaaSquare[idx][idx0][0]) { x = m_aaaSquare[idx][idx0][0]; }
				if (y > m_aaaSquare[idx][idx0][1]) { y = m_aaaSquare[idx][idx0][1]; }
			}
			m_aPtBlockLT[idx].set(x, y);
		}

		// Requests the playing state; UpdateFlag applies it on the next frame and resets both
		// buttons.
		m_flagNext = 100;
	}
	
	/**
	 * Tells whether piece A anchored at (xA, yA) and piece B anchored at (xB, yB) would collide,
	 * each anchor being the board cell of the piece's first listed cell. Two cells on the same
	 * spot collide when either is whole, or when their orientations do not sum to 1 or 5.
	 * Orientations 0 with 1 may share a cell; 2 with 0 returns true. OnMessage passes the resting
	 * piece as A and the dragged one as B.
	 */
	public boolean IsSquareMatch(int[] aCntChild, int[][][] aaaSquare,
			int A, int xA, int yA, int B, int xB, int yB) {
		for (int i = 0; i < aCntChild[A]; i++)
			for (int j = 0; j < aCntChild[B]; j++) {
				if ((aaaSquare[A][i][0] - aaaSquare[A][0][0] + xA
						== aaaSquare[B][j][0] - aaaSquare[B][0][0] + xB)
					&& (aaaSquare[A][i][1] - aaaSquare[A][0][1] + yA
							== aaaSquare[B][j][1] - aaaSquare[B][0][1] + yB))
					
					if (aaaSquare[A][i][2] < 0 || aaaSquare[B][j][2] < 0) {
						// A whole cell cannot share its spot with anything.
						return true;
					} else 
					
					if ((aaaSquare[A][i][2] + aaaSquare[B][j][2] != 1) &&
							(aaaSquare[A][i][2] + aaaSquare[B][j][2] != 5)) {
						return true;
					}
			}
		return false;
	}

	/**
	 * Applies m_flagNext to m_flagMain when they differ, sets the new state's duration in
	 * m_timeFlag, and restarts m_ctimeFlag with it. States without a case keep the previous
	 * duration. OnPaint calls this every frame, right after Timer.
	 */
	public void UpdateFlag() {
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
				// Playing state: both buttons are reset to flag 0.
				m_timeFlag = 1000000;
				break;
			case 300:	// 水平错位
				m_timeFlag = 100;
				break;
			case 9000:
				// The auto-move lasts 1000 ms plus 50 ms per cell of straight-line distance. A
				// start at (1, 2) and a target at (4, 6), 5 cells apart, give 1250 ms, of which
				// Timer spends the first 500 blinking.
				int x = Math.abs(m_ptLastSquareStart.x - m_ptLastSquareMatch.x);
				int y = Math.abs(m_ptLastSquareStart.y - m_ptLastSquareMatch.y);
				m_timeFlag = (int) (1000.0 + Math.pow(x * x + y * y, 0.5) * 50.0);
				// m_isActive is cleared for the auto-move and set again in state 9999.
				m_isActive = false;
				// Builds a press at the centre of the start cell in view pixels, adding the
				// half-cell shifts and top offset that OnMessage removes again. With 40-pixel
				// cells and start column 3, x is 20 + 120 = 140, or 160 with the odd-width shift.
				m_pt9000Message.x = m_spaceSquare2 + m_ptLastSquareStart.x
						* m_spaceSquare;
				if (isHalfOffX)
					m_pt9000Message.x += m_spaceSquare2;
				m_pt9000Message.y = m_spaceSquare2 + m_ptLastSquareStart.y
						* m_spaceSquare;				
				m_pt9000Message.y += m_hSquareTop; 
				if (!isHalfOffY)
					m_pt9000Message.y += m_spaceSquare2;		
				// The press selects the piece through OnMessage's normal hit test, since nothing
				// is selected after a release.
				OnMessage(m_pt9000Message, 2, 0, 0);
				break;
			case 9999:
				m_isActive = true;
				m_nSelectSquare = -1;
				m_timeFlag = 500;
				// Also sets CGameMain's next state to 9999.
				CGameMain.m_flagNext = 9999;
				break;
			case 10000:
				m_timeFlag = 100;
			default:
				break;
			}
			// Restarts the state timer at 0 with the new duration, also for states that kept the
			// old one.
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Per-frame time driver; it does nothing when CGV._isTest is set or while a state change is
	 * still pending. In state 9000 it scripts the auto-move through OnMessage: blink, drag, drop.
	 * At the end of states 9000 and 9999 it requests the next state.
	 */
	public void Timer() {
		if (CGV._isTest)
			return;

		if (m_flagMain != m_flagNext)
			return;
		int timeNow = m_ctimeFlag.Get();

		// During the first 500 ms the piece is shown selected for 100 ms, then hidden for 100 ms,
		// and so on, ending selected.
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
				// Afterwards the press point slides linearly from start to target. With 40-pixel
				// cells, start column 1 and target column 4, x travels 120 pixels, 60 of them at
				// the midpoint between 500 ms and the end. m_nSelectSquare stays set so
				// OnMessage's move branch acts on the piece.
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
				// A what of 1 is a drag step; OnMessage snaps the piece to the nearest cell it may
				// move to.
				OnMessage(m_pt9000Message, 1, 0, 0);
			}
		}

		// End of state: 9000 drops the piece on its target and moves on to 9999, and 9999 moves on
		// to 10000.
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
				// The drop runs OnMessage's release branch; because m_flagMain is still 9000, the
				// fill check is skipped.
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

	/**
	 * Draws the outline of the hole described by cData at grid offset ptHole, with ptShow being
	 * the pixel of board cell (0, 0). Mode 7 draws one tile per cell chosen by its value. Other
	 * modes build a quarter pattern for each filled cell and draw the aaHoldCheck tile that
	 * matches. The main game and the rule demo both use it.
	 */
	void PaintHole(Point ptShow, CGameData000 cData, Point ptHole) {
		int yStart = 0, yEnd = cData.m_hFinal;
		Paint pnt = null;

		int x2 = ptShow.x + ptHole.x * m_spaceSquare, y2 = ptShow.y
				+ ptHole.y * m_spaceSquare;

		for (int y = yStart; y < yEnd; y++) {
			for (int x = 0; x < cData.m_wFinal; x++) {
				// Mode-7 values are -1 outside, 1 to 4 on the border and 0 inside. An inside cell
				// takes its tile from the first diagonal neighbour found outside, checked
				// upper-left, upper-right, lower-left, then lower-right, and uses slot 8 when none
				// is.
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
				// Elsewhere any positive value is a hole cell; cells of 0 or less get no outline.
				if (cData.m_aaData[y][x] > 0) {
					// Each quarter pattern is a 3 by 3 grid at half-cell steps around that
					// quarter's outer corner. The fixed ones set here mark the quarter's own cell;
					// the top-left quarter's own cell fills entries 4, 5, 7 and 8.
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

					// Each filled neighbour lights the entries it covers in the adjacent quarters;
					// the upper-left neighbour reaches only entry 0 of the top-left quarter.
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
						// A diagonal neighbour counts only when one of the two side neighbours
						// sharing that corner is also filled; otherwise its entry is cleared, so a
						// cell that touches another only at a corner gets the same tile as a cell
						// with no neighbours there.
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
						// k stays at 21 when no row matched, and then nothing is drawn for that
						// quarter; i % 2 and i / 2 pick the half-cell column and row.
						if(k<21){
							CGV.cv.drawBitmap(m_aBmpSquareBack[k], x2+x*m_spaceSquare+(i%2)*m_spaceSquare2, y2+y*m_spaceSquare
									+(i/2)*m_spaceSquare2, pnt);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs Timer and UpdateFlag first so this frame already shows any new state. Below state 100
	 * only the base class draws. Otherwise the hole is drawn, then either the help view, or every
	 * piece followed by the dragged piece's highlight and any colour-clash pulse.
	 */
	@Override
	public void OnPaint(Point pt) {
		Timer();
		UpdateFlag();

		// ptShow is the pixel of board cell (0, 0): the view position plus the top offset, and
		// below it the half-cell shifts.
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
						// A piece is drawn from its anchor minus its first cell's offset from the
						// top-left corner: anchor (5, 2), first cell (1, 0) and corner (0, 0)
						// start the drawing at column 4, row 2.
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
						// While btnRe's m_flag is 1, the start layout is drawn instead, each piece
						// nudged 5 pixels toward the board's centre.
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

					// The highlight follows the finger rather than the snapped cell: it is drawn
					// at the touch point plus the offset stored at press time.
					if (m_nSelectSquare >= 0) // 加亮选中块
						PaintSquare(m_nSelectSquare, ptShow.x
								+ m_ptSelectSquareShow.x + m_ptSelectSquareLT.x,
								ptShow.y + m_ptSelectSquareShow.y
										+ m_ptSelectSquareLT.y, m_aCntChild);
				}

				// Pulse brightness ramps up and back down over the flash timer: with a 1000 ms
				// timer, both 250 ms and 750 ms give 250 * 255 / 500 = 127.
				if (m_isColorMatch) {
					int n = ctimeFlashColorMatch.Get();
					if (n > ctimeFlashColorMatch.GetSetTime() / 2)
						n = ctimeFlashColorMatch.GetSetTime() - n;
					n = n * 255
							/ (ctimeFlashColorMatch.GetSetTime() / 2);
					pntHold.setAlpha(n);

					for (int y = 0; y < m_cData.m_hFinal; y++) {
						for (int x = 0; x < m_cData.m_wFinal; x++) {
							// Cells with [0] of -1 or more are occupied. A border is marked where
							// the cell below, or to the right, belongs to a different piece of the
							// same colour; it is drawn once opaque and once with the pulsing
							// alpha.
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
				// Help view: the first m_nowHelp pieces are drawn at their solved places inside
				// the hole, and no other piece is drawn.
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

	/**
	 * Touch handler: a what of 2 starts a drag, 1 moves it and -1 ends it; Timer feeds it
	 * synthetic touches in state 9000. A press picks a piece with a series of ever looser hit
	 * tests, and a drag moves the piece only to cells free of collisions. A release outside state
	 * 9000 checks the hole and chooses between a win, a colour flash and an auto-move. ptMouse is
	 * shifted in place.
	 */
	@Override
	public void OnMessage(Point ptMouse,int what,int iWParam,int iLParam) {
		int i,j,k,k1,x,y,x1,y1,c;
		boolean isFind,isOk;

		if (m_flagMain>0) {
			super.OnMessage(ptMouse, what, iWParam, iLParam);

			// The Re button restores the start layout, returns to the playing state and drops any
			// flash.
			if (CGV.IsMouseUp(btnRe)) {
				for (i=0;i<m_cData.m_cntSquare;i++) {m_aPtSquare[i].set(m_aPtSquare0[i].x,m_aPtSquare0[i].y);}
				m_flagMain=100;
				m_flagNext=100;
				CGameMain.SetFlag100();
				m_isColorMatch=false;
			}
			else if (!btnHelp.isShowHelp) {
				// Touches count only in the playing state and during the auto-move.
				if (m_flagMain==100 || m_flagMain==9000) {
					// Converts the point to board-local pixels by undoing the half-cell shifts and
					// the top offset that OnPaint applied.
					if (isHalfOffX) ptMouse.x-=m_spaceSquare2;
					if (!isHalfOffY) ptMouse.y-=m_spaceSquare2;
					ptMouse.y-=m_hSquareTop;
					// A press with nothing selected tries four hit tests in turn, each only if the
					// previous one found nothing; the first match selects the piece.
					if (what==2 && m_nSelectSquare<0) {
						m_ptSelectSquareShow.x=ptMouse.x;
						m_ptSelectSquareShow.y=ptMouse.y;
						x=m_ptSelectSquareShow.x/m_spaceSquare;
						y=m_ptSelectSquareShow.y/m_spaceSquare;

						// exact hit on a cell, respecting triangular halves
						isFind=false;
						// With in-cell offsets px, py and 40-pixel cells, orientation 0 needs px <
						// py (lower left), 1 needs px > py, 2 needs px + py < 40 (upper left), and
						// 3 needs px + py > 40. The offset (10, 30) hits orientation 0, since 10 +
						// 40 - 30 = 20 < 40.
						for (i=0;i<m_cData.m_cntSquare;i++) {
							for (j=0;j<m_aCntChild[i];j++) {
								if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]<=x &&
									m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]+1>x &&
									m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]<=y &&
									m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]+1>y &&
									(m_aaaSquare[i][j][2]<0 || (m_aaaSquare[i][j][2]==0 && ptMouse.x%m_spaceSquare+m_spaceSquare-ptMouse.y%m_spaceSquare<m_spaceSquare) ||
									(m_aaaSquare[i][j][2]==1 && ptMouse.x%m_spaceSquare+m_spaceSquare-ptMouse.y%m_spaceSquare>m_spaceSquare) ||
									(m_aaaSquare[i][j][2]==2 && ptMouse.x%m_spaceSquare+ptMouse.y%m_spaceSquare<m_spaceSquare) ||
									(m_aaaSquare[i][j][2]==3 && ptMouse.x%m_spaceSquare+ptMouse.y%m_spaceSquare>m_spaceSquare))) {
									m_nSelectSquare=i;
									m_ptSelectSquare.x=m_aPtSquare[i].x;
									m_ptSelectSquare.y=m_aPtSquare[i].y;
									// Offset from the touch to the anchor's pixel, kept so the
									// piece does not jump to the finger when the drag starts.
									m_ptSelectSquareLT.x=m_ptSelectSquare.x*m_spaceSquare-ptMouse.x;
									m_ptSelectSquareLT.y=m_ptSelectSquare.y*m_spaceSquare-ptMouse.y;
									// Setting i to the piece count ends the outer loop once the
									// inner break runs.
									i=m_cData.m_cntSquare;
									isFind=true;
									break;
								}
							}
						}

						// same test with the hit area widened by half a cell
						if (!isFind) {
							// Each cell's box grows by half a cell less one pixel on every side,
							// and the triangle test gets a margin of one cell less one pixel, so
							// touches near a half still pick it.
							for (i=0;i<m_cData.m_cntSquare;i++) {
								for (j=0;j<m_aCntChild[i];j++) {
									if ((m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])*m_spaceSquare-(m_spaceSquare2-1)<=ptMouse.x &&
										(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]+1)*m_spaceSquare+(m_spaceSquare2-1)>ptMouse.x &&
										(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])*m_spaceSquare-(m_spaceSquare2-1)<=ptMouse.y &&
										(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]+1)*m_spaceSquare+(m_spaceSquare2-1)>ptMouse.y &&
										(m_aaaSquare[i][j][2]<0 || (m_aaaSquare[i][j][2]==0 &&
										 ptMouse.x-(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])*m_spaceSquare+m_spaceSquare-
										 (ptMouse.y-(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])*m_spaceSquare)<m_spaceSquare*2-1) ||
										(m_aaaSquare[i][j][2]==1 && ptMouse.x-(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])*m_spaceSquare+m_spaceSquare-
										 (ptMouse.y-(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])*m_spaceSquare)>m_spaceSquare*2-1) ||
										(m_aaaSquare[i][j][2]==2 && ptMouse.x-(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])*m_spaceSquare+
										 ptMouse.y-(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])*m_spaceSquare<m_spaceSquare*2-1) ||
										(m_aaaSquare[i][j][2]==3 && ptMouse.x-(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])*m_spaceSquare+
										 ptMouse.y-(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])*m_spaceSquare>m_spaceSquare*2-1))) {
										m_nSelectSquare=i;
										m_ptSelectSquare.x=m_aPtSquare[i].x;
										m_ptSelectSquare.y=m_aPtSquare[i].y;
										m_ptSelectSquareLT.x=m_ptSelectSquare.x*m_spaceSquare-ptMouse.x;
										m_ptSelectSquareLT.y=m_ptSelectSquare.y*m_spaceSquare-ptMouse.y;
										i=m_cData.m_cntSquare;
										isFind=true;
										break;
									}
								}
							}
						}

						// whole cell hit, ignoring triangular halves
						if (!isFind) {
							for (i=0;i<m_cData.m_cntSquare;i++) {
								for (j=0;j<m_aCntChild[i];j++) {
									if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]<=x &&
										m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]+1>x &&
										m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]<=y &&
										m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]+1>y) {
										m_nSelectSquare=i;
										m_ptSelectSquare.x=m_aPtSquare[i].x;
										m_ptSelectSquare.y=m_aPtSquare[i].y;
										m_ptSelectSquareLT.x=m_ptSelectSquare.x*m_spaceSquare-ptMouse.x;
										m_ptSelectSquareLT.y=m_ptSelectSquare.y*m_spaceSquare-ptMouse.y;
										i=m_cData.m_cntSquare;
										isFind=true;
										break;
									}
								}
							}
						}

						// nearest cell within one cell of the touch point
						if (!isFind) {
							// k1 remembers the index of the best cell within its piece, so that
							// later candidates are compared against it by |dx| + |dy|.
							k1=0;
							for (i=0;i<m_cData.m_cntSquare;i++) {
								for (j=0;j<m_aCntChild[i];j++) {
									if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]-1<=x &&
									    m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]+1+1>x &&
									    m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]-1<=y &&
									    m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]+1+1>y) {
										k=m_nSelectSquare;
										// A later candidate replaces the current one unless it is
										// strictly farther, so ties go to the later piece.
										if (!(isFind && Math.abs(x-(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]))+
											  Math.abs(y-(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]))>Math.abs(x-(m_aPtSquare[k].x+m_aaaSquare[k][k1][0]-m_aaaSquare[k][0][0]))+
											  Math.abs(y-(m_aPtSquare[k].y+m_aaaSquare[k][k1][1]-m_aaaSquare[k][0][1])))) {
											m_nSelectSquare=i;
											k1=j;
											m_ptSelectSquare.x=m_aPtSquare[i].x;
											m_ptSelectSquare.y=m_aPtSquare[i].y;
											m_ptSelectSquareLT.x=m_ptSelectSquare.x*m_spaceSquare-ptMouse.x;
											m_ptSelectSquareLT.y=m_ptSelectSquare.y*m_spaceSquare-ptMouse.y;
											isFind=true;
										}
									}
								}
							}
						}
					}
					else if ((what==-1 || what==1) && m_nSelectSquare>=0) {
						// Drag and release both move the selected piece. Touch plus the stored
						// offset, plus half a cell, divided by the cell size rounds to the nearest
						// cell: 70 pixels with 40-pixel cells gives (70 + 20) / 40 = 2.
						m_ptSelectSquareShow.x=ptMouse.x;
						m_ptSelectSquareShow.y=ptMouse.y;
						x=(m_ptSelectSquareShow.x+m_ptSelectSquareLT.x+m_spaceSquare2)/m_spaceSquare;
						y=(m_ptSelectSquareShow.y+m_ptSelectSquareLT.y+m_spaceSquare2)/m_spaceSquare;

						// keep the whole piece on the board
						i=m_nSelectSquare;
						for (j=0;j<m_aCntChild[i];j++) {
							if (m_aaaSquare[i][j][0]+x-m_aaaSquare[i][0][0]<0) x=m_aaaSquare[i][0][0]-m_aaaSquare[i][j][0];
							if (m_aaaSquare[i][j][1]+y-m_aaaSquare[i][0][1]<0) y=m_aaaSquare[i][0][1]-m_aaaSquare[i][j][1];

							if (m_aaaSquare[i][j][0]+x-m_aaaSquare[i][0][0]>=m_maxSquareW) x=m_maxSquareW-(m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])-1;
							if (m_aaaSquare[i][j][1]+y-m_aaaSquare[i][0][1]>=m_maxSquareH) y=m_maxSquareH-(m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])-1;
						}

						// move only if it does not collide with another piece
						for (i=0;i<m_cData.m_cntSquare;i++) {
							if (i!=m_nSelectSquare && IsSquareMatch(m_aCntChild,m_aaaSquare,i,m_aPtSquare[i].x,m_aPtSquare[i].y,m_nSelectSquare,x,y)) break;
						}

						if (i>=m_cData.m_cntSquare) {
							m_ptSelectSquare.x=x;
							m_ptSelectSquare.y=y;
							m_aPtSquare[m_nSelectSquare].x=m_ptSelectSquare.x;
							m_aPtSquare[m_nSelectSquare].y=m_ptSelectSquare.y;
						}
					}

					// Release: deselects, and unless this is the auto-move's own drop, rebuilds
					// the hole state and judges the layout.
					if (what==-1 && m_nSelectSquare>=0) {
						m_nSelectSquare=-1;

						if (m_flagMain!=9000) {
							m_idxLastSquare=-1;

							// reset hole state: -3 blocked, -2 free, otherwise a preset shape
							for (y1=0;y1<m_cData.m_hFinal;y1++) {
								for (x1=0;x1<m_cData.m_wFinal;x1++) {
									if (m_cData.m_mode!=7) {
										m_aaaStateHole[y1][x1][0]=(m_cData.m_aaData[y1][x1]<=0)?-3:-2;
										m_aaaStateHole[y1][x1][1]=-2;
									}
									else {
										if (m_cData.m_aaData[y1][x1]<0) {
											m_aaaStateHole[y1][x1][0]=-3;
											m_aaaStateHole[y1][x1][1]=-3;
										}
										else if (m_cData.m_aaData[y1][x1]==0) {
											m_aaaStateHole[y1][x1][0]=-2;
											m_aaaStateHole[y1][x1][1]=-2;
										}
										else {
											m_aaaStateHole[y1][x1][0]=((m_cData.m_aaData[y1][x1]-1)<=1)?(1-(m_cData.m_aaData[y1][x1]-1)):(3-(m_cData.m_aaData[y1][x1]-1)+2);
											m_aaaStateHole[y1][x1][1]=-2;
										}
									}
									m_aaaStateHole[y1][x1][2]=-1;
								}
							}

							if (m_cData.m_mode!=7) {
								// count cells of pieces lying fully inside the hole
								c=0;
								for (i=0;i<m_cData.m_cntSquare;i++) {
									for (j=0;j<m_aCntChild[i];j++) {
										if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]<m_ptHole.x ||
												m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]>=m_ptHole.x+m_cData.m_wFinal ||
												m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]<m_ptHole.y ||
												m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]>=m_ptHole.y+m_cData.m_hFinal)
											break;
									}
									if (j>=m_aCntChild[i]) c+=m_aCntChild[i];
								}

								// Mode 2 has extra pieces beyond the generated set, so it counts
								// as won as soon as the pieces lying fully inside cover all w * h
								// cells. Otherwise c becomes the number of cells still uncovered.
								if (m_cData.m_mode==2) {
									if (c==m_cData.m_wFinal*m_cData.m_hFinal) {
										m_flagNext=9999;
										return;
									}
									c=m_cData.m_wFinal*m_cData.m_hFinal-c;
								}

								// fill the hole with pieces that fit; remember the ones that don't
								for (i=0;i<m_cData.m_cntSquare;i++) {
									isOk=true;
									for (j=0;j<m_aCntChild[i];j++) {
										if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]<m_ptHole.x ||
												m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]>=m_ptHole.x+m_cData.m_wFinal ||
												m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]<m_ptHole.y ||
												m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]>=m_ptHole.y+m_cData.m_hFinal ||
												m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][0]==-3) {
											isOk=false;
											if (m_idxLastSquare<0) m_idxLastSquare=i;
											else if (m_idxLastSquare!=i) m_idxLastSquare=99;
										}
									}
									if (isOk) {
										for (j=0;j<m_aCntChild[i];j++) {
											if (m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][0]==-2)
												m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][0]=m_aaaSquare[i][j][2];
											else
												m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][1]=m_aaaSquare[i][j][2];

											m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][2]=i;
										}
									}
								}

								// mode 2: a piece outside the hole that exactly fills the gap snaps into place
								if (m_cData.m_mode==2) {
									for (i=0;i<m_cData.m_cntSquare;i++) {
										for (j=0;j<m_aCntChild[i];j++) {
											if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]<m_ptHole.x ||
													m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]>=m_ptHole.x+m_cData.m_wFinal ||
													m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]<m_ptHole.y ||
													m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]>=m_ptHole.y+m_cData.m_hFinal ||
													m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][0]==-3) {
												if (m_cData.m_mode==2 && m_aCntChild[i]==c) {
													for (y=0;y<m_cData.m_hFinal;y++) {
														for (x=0;x<m_cData.m_wFinal;x++) {
															if (m_aaaStateHole[y][x][0]==-2 || (m_aaaStateHole[y][x][0]>=0 && m_aaaStateHole[y][x][1]==-2)) {
																for (j=0;j<m_aCntChild[i];j++) {
																	y1=m_aaaSquare[i][j][1]+y-m_aaaSquare[i][0][1];
																	x1=m_aaaSquare[i][j][0]+x-m_aaaSquare[i][0][0];
																	if (y1<0 || y1>=m_cData.m_hFinal || x1<0 || x1>=m_cData.m_wFinal ||
																			m_aaaStateHole[y1][x1][0]==-3 || m_aaaStateHole[y1][x1][0]==-1)
																		break;
																}
																if (j>=m_aCntChild[i]) {
																	m_ptLastSquareMatch.x=m_ptHole.x+x;
																	m_ptLastSquareMatch.y=m_ptHole.y+y;
																	m_ptLastSquareStart.x=m_aPtSquare[i].x;
																	m_ptLastSquareStart.y=m_aPtSquare[i].y;
																	m_ptSelectSquareLT.x=-m_spaceSquare2;
																	m_ptSelectSquareLT.y=-m_spaceSquare2;
																	m_flagNext=9000;
																	m_idxLastSquare=i;
																	return;
																}
															}
														}
													}
												}
												break;
											}
										}
									}
								}

								// mode 5: neighbouring pieces must not share a colour
								if (m_cData.m_mode==5) {
									m_isColorMatch=false;
									for (y=0;y<m_cData.m_hFinal;y++) {
										for (x=0;x<m_cData.m_wFinal;x++) {
											if (m_aaaStateHole[y][x][0]>=-1) {
												if (y<m_cData.m_hFinal-1 && m_aaaStateHole[y+1][x][0]>=-1) {
													if (m_aaaStateHole[y][x][2]!=m_aaaStateHole[y+1][x][2] &&
														m_aIdxSquareBmp[m_aaaStateHole[y][x][2]]==m_aIdxSquareBmp[m_aaaStateHole[y+1][x][2]]) {
														m_isColorMatch=true;
														y=m_cData.m_hFinal;
														ctimeFlashColorMatch.Set();
														break;
													}
												}
												if (x<m_cData.m_wFinal-1 && m_aaaStateHole[y][x+1][0]>=-1) {
													if (m_aaaStateHole[y][x][2]!=m_aaaStateHole[y][x+1][2] &&
														m_aIdxSquareBmp[m_aaaStateHole[y][x][2]]==m_aIdxSquareBmp[m_aaaStateHole[y][x+1][2]]) {
														m_isColorMatch=true;
														y=m_cData.m_hFinal;
														ctimeFlashColorMatch.Set();
														break;
													}
												}
											}
										}
									}
									if (m_isColorMatch) return;
								}

								// Nothing is misplaced, so the puzzle is solved.
								if (m_idxLastSquare<0) {
									m_flagNext=9999;
									return;
								}
							}
							else {
								// mode 7: pieces must match the preset cells of the hole
								for (i=0;i<m_cData.m_cntSquare;i++) {
									isOk=true;
									for (j=0;j<m_aCntChild[i];j++) {
										y=m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1];
										x=m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0];
										if (y<0 || y>=m_cData.m_hFinal || x<0 || x>=m_cData.m_wFinal ||
												m_cData.m_aaData[y][x]<0 || (m_cData.m_aaData[y][x]>0 &&
												(m_cData.m_aaData[y][x]-1)!=m_aaaSquare[i][j][2])) {
											isOk=false;
											if (m_idxLastSquare<0) m_idxLastSquare=i;
											else if (m_idxLastSquare!=i && m_idxLastSquare!=99) m_idxLastSquare=99;
										}
									}
									if (isOk) {
										for (j=0;j<m_aCntChild[i];j++) {
											y=m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1];
											x=m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0];
											if (m_aaaStateHole[y][x][0]==-2) m_aaaStateHole[y][x][0]=m_aaaSquare[i][j][2];
											else m_aaaStateHole[y][x][1]=m_aaaSquare[i][j][2];
											m_aaaStateHole[y][x][2]=i;
										}
									}
								}

								// Several pieces are misplaced, so nothing moves.
								if (m_idxLastSquare==99) return;

								if (m_idxLastSquare==-1) {
									m_flagNext=9999;
									return;
								}
							}

							// a single misplaced piece: look for a spot where it fits and move it there
							if (!m_isColorMatch) {
								if (m_idxLastSquare<0) {
									m_flagNext=9999;
									return;
								}
								else if (m_idxLastSquare<m_cData.m_cntSquare) {
									i=m_idxLastSquare;
									for (y=0;y<m_cData.m_hFinal;y++) {
										for (x=0;x<m_cData.m_wFinal;x++) {
											if (m_aaaStateHole[y][x][0]==-2 || (m_aaaStateHole[y][x][0]>=0 && m_aaaStateHole[y][x][1]==-2)) {
												for (j=0;j<m_aCntChild[i];j++) {
													y1=m_aaaSquare[i][j][1]+y-m_aaaSquare[i][0][1];
													x1=m_aaaSquare[i][j][0]+x-m_aaaSquare[i][0][0];
													// An anchor is rejected when any cell of the piece
													// would be outside the hole or blocked, or would
													// land on a cell that is whole-filled or already
													// holds two layers. It is also rejected when a cell
													// would overlap a half that is not its partner, or,
													// in mode 5, when a side neighbour belongs to a
													// piece of the same colour.
													if (y1<0 || y1>=m_cData.m_hFinal || x1<0 || x1>=m_cData.m_wFinal ||
															m_aaaStateHole[y1][x1][0]==-3 || m_aaaStateHole[y1][x1][0]==-1 ||
															m_aaaStateHole[y1][x1][1]>=-1 ||
															(m_aaaStateHole[y1][x1][0]>=0 &&
															 (m_aaaSquare[i][j][2]==-1 || (m_aaaSquare[i][j][2]+m_aaaStateHole[y1][x1][0]!=1 && m_aaaSquare[i][j][2]+m_aaaStateHole[y1][x1][0]!=5)
															 )) ||
															(m_cData.m_mode==5 &&
															 ((y1>0 && m_aaaStateHole[y1-1][x1][2]>-1 &&
															   m_aIdxSquareBmp[m_aaaStateHole[y1-1][x1][2]]==m_aIdxSquareBmp[i]) ||
															  (x1>0 && m_aaaStateHole[y1][x1-1][2]>-1 && m_aIdxSquareBmp[m_aaaStateHole[y1][x1-1][2]]==m_aIdxSquareBmp[i]) ||
															  (y1+1<m_cData.m_hFinal && m_aaaStateHole[y1+1][x1][2]>-1 &&
															   m_aIdxSquareBmp[m_aaaStateHole[y1+1][x1][2]]==m_aIdxSquareBmp[i]) ||
															  (x1+1<m_cData.m_wFinal && m_aaaStateHole[y1][x1+1][2]>-1 &&
															   m_aIdxSquareBmp[m_aaaStateHole[y1][x1+1][2]]==m_aIdxSquareBmp[i])))
														)
														break;
												}
												if (j>=m_aCntChild[i]) {
													m_ptLastSquareMatch.x=m_ptHole.x+x;
													m_ptLastSquareMatch.y=m_ptHole.y+y;
													m_ptLastSquareStart.x=m_aPtSquare[i].x;
													m_ptLastSquareStart.y=m_aPtSquare[i].y;
													// Synthetic touches hit cell centres, so an offset
													// of minus half a cell maps them back onto the
													// anchor cell during the drag.
													m_ptSelectSquareLT.x=-m_spaceSquare2;
													m_ptSelectSquareLT.y=-m_spaceSquare2;
													m_flagNext=9000;
													return;
												}
											}
										}
									}
									// No spot was found for the misplaced piece, so nothing moves.
									return;
								}
							}
						}
					}
				}
			}
		}
	}

    /**
     * Draws the selection highlight of piece i with its first listed cell at pixel (x, y): a
     * highlight tile for every cell, then outline strokes on each side not shared with another
     * cell of the piece. Triangles use slot 14 + 13 * 4 + orientation, so orientation 2 reads slot
     * 68.
     */
    public void PaintSquare(int i, int x, int y, int[] aCntChild) {
        int j;
        for (j = 0; j < aCntChild[i]; j++) {
            if (m_aaaSquare[i][j][2] < 0) {
                CGV.cv.drawBitmap(m_aBmpSquare[13], (m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]) * m_spaceSquare + x, (m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]) * m_spaceSquare + y, null);
            } else {
                CGV.cv.drawBitmap(m_aBmpSquare[14 + 13 * 4 + m_aaaSquare[i][j][2]], (m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]) * m_spaceSquare + x, (m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]) * m_spaceSquare + y, null);
            }
        }

        // aIsLine slots 0 to 3 are top, left, bottom and right, and 4 and 5 are the two diagonals;
        // 1 means no stroke. Sides start open and diagonals start closed, which fits a whole cell.
        int[] aIsLine = new int[6];
        for (j = 0; j < aCntChild[i]; j++) {

            aIsLine[0] = aIsLine[1] = aIsLine[2] = aIsLine[3] = 0;
            aIsLine[4] = aIsLine[5] = 1;
            for (int jo = 0; jo < aCntChild[i]; jo++) {
                if (jo != j) {
                    // A side is closed when a cell of the same piece covers the facing edge. The
                    // cell above counts if it is whole or has orientation 0 or 3, both of which
                    // have a bottom edge.
                    if (aIsLine[0] == 0 && m_aaaSquare[i][jo][0] == m_aaaSquare[i][j][0] && m_aaaSquare[i][jo][1] == m_aaaSquare[i][j][1] - 1
                            && (m_aaaSquare[i][jo][2] == -1 || m_aaaSquare[i][jo][2] == 0 || m_aaaSquare[i][jo][2] == 3))
                        aIsLine[0] = 1;
                    if (aIsLine[1] == 0 && m_aaaSquare[i][jo][0] == m_aaaSquare[i][j][0] - 1 && m_aaaSquare[i][jo][1] == m_aaaSquare[i][j][1]
                            && (m_aaaSquare[i][jo][2] == -1 || m_aaaSquare[i][jo][2] == 1 || m_aaaSquare[i][jo][2] == 3))
                        aIsLine[1] = 1;
                    if (aIsLine[2] == 0 && m_aaaSquare[i][jo][0] == m_aaaSquare[i][j][0] && m_aaaSquare[i][jo][1] == m_aaaSquare[i][j][1] + 1
                            && (m_aaaSquare[i][jo][2] == -1 || m_aaaSquare[i][jo][2] == 1 || m_aaaSquare[i][jo][2] == 2))
                        aIsLine[2] = 1;
                    if (aIsLine[3] == 0 && m_aaaSquare[i][jo][0] == m_aaaSquare[i][j][0] + 1 && m_aaaSquare[i][jo][1] == m_aaaSquare[i][j][1]
                            && (m_aaaSquare[i][jo][2] == -1 || m_aaaSquare[i][jo][2] == 0 || m_aaaSquare[i][jo][2] == 2))
                        aIsLine[3] = 1;
                }
            }
            // A triangle gets no stroke on the two sides it lacks and shows the diagonal it is cut
            // along: orientation 0 (lower left) drops top and right and opens diagonal 4.
            if (m_aaaSquare[i][j][2] >= 0) {
                switch (m_aaaSquare[i][j][2]) {
                    case 0:
                        aIsLine[0] = aIsLine[3] = 1;
                        aIsLine[4] = 0;
                        break;
                    case 1:
                        aIsLine[1] = aIsLine[2] = 1;
                        aIsLine[4] = 0;
                        break;
                    case 2:
                        aIsLine[2] = aIsLine[3] = 1;
                        aIsLine[5] = 0;
                        break;
                    case 3:
                        aIsLine[0] = aIsLine[1] = 1;
                        aIsLine[5] = 0;
                        break;
                }
            }
            // In mode 7, a cell listed twice in the same piece holds both halves, so its diagonal
            // is not drawn.
            if (m_cData.m_mode == 7) {
                for (int jo = 0; jo < aCntChild[i]; jo++) {
                    if (jo != j && m_aaaSquare[i][jo][0] == m_aaaSquare[i][j][0] && m_aaaSquare[i][jo][1] == m_aaaSquare[i][j][1])
                        aIsLine[4] = aIsLine[5] = 1;
                }
            }
            for (int jo = 0; jo < 6; jo++) {
                if (aIsLine[jo] == 0) {
                    // Strokes are drawn 2 pixels up and to the left of the cell.
                    CGV.cv.drawBitmap(m_aBmpSquareF[jo], (m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]) * m_spaceSquare + x - 2, (m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]) * m_spaceSquare + y - 2, null);
                }
            }
        }
    }

    /**
     * Same drawing as PaintSquare, but with the piece's colour tiles and with the arrays passed
     * in, so the main game and the rule demo share it. Here (x, y) is the pixel of the piece's
     * top-left corner from aPtBlockLT, not of its first cell. Colour 5 with orientation 1 reads
     * slot 14 + 20 + 1 = 35.
     */
    public void PaintSquare0(int i, int x, int y, int[] aCntChild, int[][][] aaaSquare, Point[] aPtBlockLT, int[] aIdxSquareBmp) {
        int x0 = aPtBlockLT[i].x;
        int y0 = aPtBlockLT[i].y;
        int j;
        for (j = 0; j < aCntChild[i]; j++) {
            if (aaaSquare[i][j][2] < 0) {
                CGV.cv.drawBitmap(m_aBmpSquare[aIdxSquareBmp[i]], (aaaSquare[i][j][0] - x0) * m_spaceSquare + x, (aaaSquare[i][j][1] - y0) * m_spaceSquare + y, null);
            } else {
                CGV.cv.drawBitmap(m_aBmpSquare[14 + aIdxSquareBmp[i] * 4 + aaaSquare[i][j][2]], (aaaSquare[i][j][0] - x0) * m_spaceSquare + x, (aaaSquare[i][j][1] - y0) * m_spaceSquare + y, null);
            }
        }
        int[] aIsLine = new int[6];
        for (j = 0; j < aCntChild[i]; j++) {

            aIsLine[0] = aIsLine[1] = aIsLine[2] = aIsLine[3] = 0;
            aIsLine[4] = aIsLine[5] = 1;
            for (int jo = 0; jo < aCntChild[i]; jo++) {
                if (jo != j) {
                    if (aIsLine[0] == 0 && aaaSquare[i][jo][0] == aaaSquare[i][j][0] && aaaSquare[i][jo][1] == aaaSquare[i][j][1] - 1
                            && (aaaSquare[i][jo][2] == -1 || aaaSquare[i][jo][2] == 0 || aaaSquare[i][jo][2] == 3))
                        aIsLine[0] = 1;
                    if (aIsLine[1] == 0 && aaaSquare[i][jo][0] == aaaSquare[i][j][0] - 1 && aaaSquare[i][jo][1] == aaaSquare[i][j][1]
                            && (aaaSquare[i][jo][2] == -1 || aaaSquare[i][jo][2] == 1 || aaaSquare[i][jo][2] == 3))
                        aIsLine[1] = 1;
                    if (aIsLine[2] == 0 && aaaSquare[i][jo][0] == aaaSquare[i][j][0] && aaaSquare[i][jo][1] == aaaSquare[i][j][1] + 1
                            && (aaaSquare[i][jo][2] == -1 || aaaSquare[i][jo][2] == 1 || aaaSquare[i][jo][2] == 2))
                        aIsLine[2] = 1;
                    if (aIsLine[3] == 0 && aaaSquare[i][jo][0] == aaaSquare[i][j][0] + 1 && aaaSquare[i][jo][1] == aaaSquare[i][j][1]
                            && (aaaSquare[i][jo][2] == -1 || aaaSquare[i][jo][2] == 0 || aaaSquare[i][jo][2] == 2))
                        aIsLine[3] = 1;
                }
            }
            if (aaaSquare[i][j][2] >= 0) {
                switch (aaaSquare[i][j][2]) {
                    case 0:
                        aIsLine[0] = aIsLine[3] = 1;
                        aIsLine[4] = 0;
                        break;
                    case 1:
                        aIsLine[1] = aIsLine[2] = 1;
                        aIsLine[4] = 0;
                        break;
                    case 2:
                        aIsLine[2] = aIsLine[3] = 1;
                        aIsLine[5] = 0;
                        break;
                    case 3:
                        aIsLine[0] = aIsLine[1] = 1;
                        aIsLine[5] = 0;
                        break;
                }
            }
            // When m_cDataRule's mode is 7, a cell listed twice in the piece holds both halves and
            // its diagonal stays closed.
            if (m_cDataRule.m_mode == 7) {
                for (int jo = 0; jo < aCntChild[i]; jo++) {
                    if (jo != j && aaaSquare[i][jo][0] == aaaSquare[i][j][0] && aaaSquare[i][jo][1] == aaaSquare[i][j][1])
                        aIsLine[4] = aIsLine[5] = 1;
                }
            }
            for (int jo = 0; jo < 6; jo++) {
                if (aIsLine[jo] == 0) {
                    CGV.cv.drawBitmap(m_aBmpSquareF[jo], (aaaSquare[i][j][0] - x0) * m_spaceSquare + x - 2, (aaaSquare[i][j][1] - y0) * m_spaceSquare + y - 2, null);
                }
            }
        }
    }

    /**
     * Builds the rule demo, looping until success. Each try reseeds cRand and wants a set of 5 to
     * 7 pieces that can be spread around an 11 or 12 by 8 frame without touching, where no
     * edge-placed piece starts at its solved place, and where some order lets every piece move
     * into the hole. The hole is 6 by 5 for mode 3, 7 by 7 for mode 7 and 5 by 6 otherwise.
     */
    @Override
    void CreateRuleData() {
        super.CreateRuleData();
        m_nSelectSquare = -1;
        reNew = 1;
        int[] aOrderCreateRule0 = new int[20];
        for (; ; ) {
            // The seed is just the retry count, so the demo does not depend on the selected level.
            cRand.SetRandSeed(reNew);
            reNew++;
            int wHoleBase000 = cRand.Rand(2) * 2 + 6;
            wHoleBase000 = 40 / wHoleBase000;
            int hHoleBase000;
            switch (m_modeUse) {
                case 3:
                    wHoleBase000 = 6;
                    hHoleBase000 = 5;
                    break;
                case 7:
                    wHoleBase000 = 7;
                    hHoleBase000 = 7;
                    break;
                default:
                    wHoleBase000 = 5;
                    hHoleBase000 = 6;
                    break;
            }
            // At most 7 pieces; the size passed is a request the generator may shrink.
            m_cDataRule.GetData(wHoleBase000, hHoleBase000, m_modeUse, 7);
            // Only sets of 5 to 7 pieces are used; any other count goes straight to the next seed.
            if (m_cDataRule.m_cntSquare > 4 && m_cDataRule.m_cntSquare <= 7) {
                int wBlock000 = m_cDataRule.m_wFinal;
                int hBlock000 = m_cDataRule.m_hFinal;
                int i, j;
                for (i = 0; i < 20; i++) {
                    m_aCntChildRule[i] = 0;
                    for (j = 0; j < 20; j++) {
                        m_aaaSquareRule[i][j][0] = -2;
                        m_aaaSquareRule[i][j][1] = -2;
                        m_aaaSquareRule[i][j][2] = -1;
                    }
                }
                // Copies pieces until the -1 end marker and records each piece's smallest x and y.
                for (i = 0; i < m_cDataRule.m_cntSquare && m_cDataRule.m_aaaSquare[i][0][0] != -1; i++) {
                    for (j = 0; j < m_cDataRule.m_aCntSquare[i] && m_cDataRule.m_aaaSquare[i][j][0] != -1; j++) {
                        m_aaaSquareRule[i][j][0] = m_cDataRule.m_aaaSquare[i][j][0];
                        m_aaaSquareRule[i][j][1] = m_cDataRule.m_aaaSquare[i][j][1];
                        m_aaaSquareRule[i][j][2] = m_cDataRule.m_aaaSquare[i][j][2];
                        m_aCntChildRule[i]++;
                    }
                    int xMin = m_aaaSquareRule[i][0][0], yMin = m_aaaSquareRule[i][0][1];
                    for (j = 1; j < m_aCntChildRule[i]; j++) {
                        if (xMin > m_aaaSquareRule[i][j][0]) xMin = m_aaaSquareRule[i][j][0];
                        if (yMin > m_aaaSquareRule[i][j][1]) yMin = m_aaaSquareRule[i][j][1];
                    }
                    m_aPtBlockLTRule[i].set(xMin, yMin);
                }
                // Random order: the first four pieces in it take the frame's four corners, and the
                // rest go along the edges.
                CGV.SetArray(aOrderCreateRule0, m_cDataRule.m_cntSquare, 0);
                CGV.RandArray(aOrderCreateRule0, m_cDataRule.m_cntSquare, cRand);
                int wB1, hB1;
                // The frame is 11 wide for an odd hole width, 12 for an even one, and 8 high. The
                // hole is centred in it, so a 5 by 6 hole in an 11 by 8 frame sits at cell (3, 1).
                if (wBlock000 % 2 == 1) wB1 = 8 + 3;
                else wB1 = 8 + 4;
                hB1 = 8;
                m_ptHoleRule.x = (wB1 - wBlock000) / 2;
                m_ptHoleRule.y = (hB1 - hBlock000) / 2;
                i = aOrderCreateRule0[0];
                // Corner pieces are placed by their bounding-box sizes from m_aaWHSquare, so each
                // box touches its two frame sides.
                m_aPtSquareRule[i].set(0, 0);
                i = aOrderCreateRule0[1];
                m_aPtSquareRule[i].set(wB1 - m_cDataRule.m_aaWHSquare[i][0], 0);
                i = aOrderCreateRule0[2];
                m_aPtSquareRule[i].set(0, hB1 - m_cDataRule.m_aaWHSquare[i][1]);
                i = aOrderCreateRule0[3];
                m_aPtSquareRule[i].set(wB1 - m_cDataRule.m_aaWHSquare[i][0], hB1 - m_cDataRule.m_aaWHSquare[i][1]);
                //其余方块沿四边依次放置，不得与已放方块相邻；边上位置跨方块累进
                int i0 = 0, edgePos = 0, x, y;
                // edgePos walks the top edge (0 to wB1 - 1), then the bottom, then down the left
                // and down the right. It is not reset between pieces, so each piece continues
                // where the previous one stopped.
                for (i = 4; i < m_cDataRule.m_cntSquare; i++) {
                    int iBlock = aOrderCreateRule0[i];
                    i0 = 0;
                    while (edgePos < wB1 * 2 + hB1 * 2) {
                        if (edgePos < wB1) {
                            x = edgePos;
                            y = 0;
                        } else if (edgePos < wB1 + wB1) {
                            x = edgePos - wB1;
                            y = hB1 - m_cDataRule.m_aaWHSquare[iBlock][1];
                        } else if (edgePos < wB1 + wB1 + hB1) {
                            x = 0;
                            y = edgePos - wB1 - wB1;
                        } else {
                            x = wB1 - m_cDataRule.m_aaWHSquare[iBlock][0];
                            y = edgePos - wB1 - wB1 - hB1;
                        }
                        // Positions where the piece's box would stick out of the frame are
                        // skipped.
                        if (m_cDataRule.m_aaWHSquare[iBlock][0] + x > wB1 || m_cDataRule.m_aaWHSquare[iBlock][1] + y > hB1) {
                            edgePos++;
                            continue;
                        }
                        // Tests the candidate at its own spot and shifted by one cell in all eight
                        // directions against every piece already placed, so that no two pieces
                        // touch, not even at a corner.
                        for (i0 = 0; i0 < i; i0++) {
                            if (IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x, y)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x - 1, y)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x, y - 1)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x + 1, y)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x, y + 1)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x - 1, y - 1)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x - 1, y + 1)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x + 1, y - 1)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x + 1, y + 1)
                                    )
                                break;
                        }
                        if (i0 < i) {
                            edgePos++;
                            continue;
                        }
                        // The piece is placed. edgePos jumps past it plus a gap of one cell,
                        // capped at the end of the current edge: on the top edge of a 12-wide
                        // frame, position 3 with width 3 gives 7.
                        m_aPtSquareRule[iBlock].set(x, y);
                        if (edgePos < wB1) {
                            if (m_cDataRule.m_aaWHSquare[iBlock][0] + edgePos + 1 <= wB1)
                                edgePos = m_cDataRule.m_aaWHSquare[iBlock][0] + edgePos + 1;
                            else
                                edgePos = wB1;
                        } else if (edgePos < wB1 + wB1) {
                            if (m_cDataRule.m_aaWHSquare[iBlock][0] + edgePos + 1 <= wB1 + wB1)
                                edgePos = m_cDataRule.m_aaWHSquare[iBlock][0] + edgePos + 1;
                            else
                                edgePos = wB1 + wB1;
                        } else if (edgePos < wB1 + wB1 + hB1) {
                            if (m_cDataRule.m_aaWHSquare[iBlock][1] + edgePos + 1 <= wB1 + wB1 + hB1)
                                edgePos = m_cDataRule.m_aaWHSquare[iBlock][1] + edgePos + 1;
                            else
                                edgePos = wB1 + wB1 + hB1;
                        } else {
                            if (m_cDataRule.m_aaWHSquare[iBlock][1] + edgePos + 1 <= wB1 + wB1 + hB1 + hB1)
                                edgePos = m_cDataRule.m_aaWHSquare[iBlock][1] + edgePos + 1;
                            else
                                edgePos = wB1 + wB1 + hB1 + hB1;
                        }
                        break;
                    }
                    // Starts over with the next seed when the piece found no place (i0 below i) or
                    // landed exactly on its solved spot.
                    if (i0 < i || m_ptHoleRule.x + m_aPtBlockLTRule[iBlock].x == m_aPtSquareRule[iBlock].x
                            && m_ptHoleRule.y + m_aPtBlockLTRule[iBlock].y == m_aPtSquareRule[iBlock].y)
                        break;
                }
                // With all pieces placed, a paint order is chosen greedily. Each step takes the
                // lowest-index piece not yet moved whose solved spot collides neither with an
                // unmoved piece at its start nor with a moved piece at its solved spot.
                // aOrderCreateRule0 is reused as the moved flag, 1 meaning moved.
                if (i >= m_cDataRule.m_cntSquare) {
                    //绘制顺序
                    CGV.SetArray(aOrderPaintRule, m_cDataRule.m_cntSquare, 0);
                    CGV.FillArrayInt1(aOrderCreateRule0, 0, m_cDataRule.m_cntSquare);
                    nextOrder:
                    for (i0 = 0; i0 < m_cDataRule.m_cntSquare; i0++) {
                        for (int iCand = 0; iCand < m_cDataRule.m_cntSquare; iCand++) {
                            if (aOrderCreateRule0[iCand] == 1) continue;
                            for (i = 0; i < m_cDataRule.m_cntSquare; i++) {
                                if (iCand == i) continue;
                                if (aOrderCreateRule0[i] == 0 && IsSquareMatchRull(m_aCntChildRule, m_aaaSquareRule, i, m_aPtSquareRule[i].x, m_aPtSquareRule[i].y, iCand, m_ptHoleRule.x + m_aPtBlockLTRule[iCand].x, m_ptHoleRule.y + m_aPtBlockLTRule[iCand].y))
                                    break;
                                if (aOrderCreateRule0[i] == 1 && IsSquareMatchRull(m_aCntChildRule, m_aaaSquareRule, i, m_ptHoleRule.x + m_aPtBlockLTRule[i].x, m_ptHoleRule.y + m_aPtBlockLTRule[i].y, iCand, m_ptHoleRule.x + m_aPtBlockLTRule[iCand].x, m_ptHoleRule.y + m_aPtBlockLTRule[iCand].y))
                                    break;
                            }
                            if (i < m_cDataRule.m_cntSquare) continue;
                            aOrderPaintRule[i0] = iCand;
                            aOrderCreateRule0[iCand] = 1;
                            continue nextOrder;
                        }
                        // No piece can go next, so the loop ends with i0 below the count and the
                        // outer loop tries the next seed.
                        break;
                    }
                    // Colours as in the main game: mode 5 maps its two tones, and other modes
                    // shuffle the 13 colours.
                    if (i0 >= m_cDataRule.m_cntSquare) {
                        //转色矩阵
                        switch (m_cDataRule.m_mode) {
                            case 5:
                                for (i = 0; i < m_cDataRule.m_cntSquare; i++) {
                                    m_aIdxSquareBmpRule[i] = an13_mode5[m_cDataRule.m_aColorSquare[i]];
                                }
                                break;
                            default:
                                int cntBlockUse16 = m_cDataRule.m_cntSquare < 13 ? 13 : m_cDataRule.m_cntSquare;
                                for (i = 0; i < cntBlockUse16; i++) {
                                    if (i < 13)
                                        m_aIdxSquareBmpRule[i] = i;
                                    else
                                        m_aIdxSquareBmpRule[i] = cRand.Rand(13);
                                }
                                for (i = 0; i < cntBlockUse16; i++) {
                                    int rdi = cRand.Rand(cntBlockUse16);
                                    if (i != rdi) {
                                        x = m_aIdxSquareBmpRule[i];
                                        m_aIdxSquareBmpRule[i] = m_aIdxSquareBmpRule[rdi];
                                        m_aIdxSquareBmpRule[rdi] = x;
                                    }
                                }
                                break;
                        }
                        // Starts PaintRule's animation at state 0 with a 2000 ms wait, then leaves
                        // the retry loop.
                        flagPaintRule = 0;
                        ctimePaintRule.Set(0, 2000);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws the demo hole and animates its pieces according to flagPaintRule. State 0 waits with
     * all pieces at their starts. States 1 to n move piece aOrderPaintRule[flag - 1] into the hole
     * while earlier pieces sit inside. State 100 and above shows the solved picture, and -1 sends
     * every piece back together. Each change happens on the frame where the timer reports its full
     * time.
     */
    @Override
    void PaintRule(Point xy){

        // The demo is drawn 15 pixels below the view position, and half a cell to the right for an
        // odd hole width.
        Point ptShow = new Point(xy.x + m_ptPos.x + 0, xy.y + m_ptPos.y + 15);

        if(m_cDataRule.m_wFinal%2==1)//odd
            ptShow.x += m_spaceSquare2;

        PaintHole(ptShow, m_cDataRule,m_ptHoleRule);


        int nowHelp = btnHelp.m_nowHelp;
        int sq;     //square

        // Each move lasts 250 ms per whole cell of straight-line distance, so a move of 3 across
        // and 4 down (5 cells) takes 1250 ms.
        if(flagPaintRule>=0&&ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
            flagPaintRule++;
            if(flagPaintRule<m_cDataRule.m_cntSquare+1){
                sq = aOrderPaintRule[flagPaintRule-1];
                int len = (int)Math.pow(
                        Math.pow(m_ptHoleRule.x+m_aPtBlockLTRule[sq].x-m_aPtSquareRule[sq].x,2)
                                + Math.pow(m_ptHoleRule.y+m_aPtBlockLTRule[sq].y-m_aPtSquareRule[sq].y,2)
                        ,0.5);
                ctimePaintRule.Set(0,250*len);
            }else if(flagPaintRule>=100){
                // From state 100 the return trip starts, timed by the farthest piece.
                flagPaintRule=-1;
                int lenMax=0;
                for(sq=0;sq<m_cDataRule.m_cntSquare;sq++){
                    int len = (int)Math.pow(
                            Math.pow(m_ptHoleRule.x+m_aPtBlockLTRule[sq].x-m_aPtSquareRule[sq].x,2)
                                    + Math.pow(m_ptHoleRule.y+m_aPtBlockLTRule[sq].y-m_aPtSquareRule[sq].y,2)
                            ,0.5);
                    if(lenMax<len)
                        lenMax = len;
                }
                
                ctimePaintRule.Set(0,250*lenMax);
            }else{
                // pause
                flagPaintRule=100;
                // Reached when the state passes the last piece: a 1000 ms pause with every piece
                // in the hole, as state 100.
                ctimePaintRule.Set(0,1000);
            }
        }
        else if(flagPaintRule<0&&ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
            // After the return trip, the demo waits 1000 ms at state 0 before starting over.
            flagPaintRule=0;
            ctimePaintRule.Set(0,1000);
        }

        int i;
        if(flagPaintRule>0&&flagPaintRule<100){
            for(i=0;i<m_cDataRule.m_cntSquare;i++){
                sq = aOrderPaintRule[i];
                if(flagPaintRule-1==i){
                    // The moving piece's offset grows linearly with elapsed time, from 0 to the
                    // full distance in pixels.
                    int xMove = (m_ptHoleRule.x+m_aPtBlockLTRule[sq].x-m_aPtSquareRule[sq].x)*m_spaceSquare*ctimePaintRule.Get()/ctimePaintRule.GetSetTime();
                    int yMove = (m_ptHoleRule.y+m_aPtBlockLTRule[sq].y-m_aPtSquareRule[sq].y)*m_spaceSquare*ctimePaintRule.Get()/ctimePaintRule.GetSetTime();
                    PaintSquare0(sq,
                            ptShow.x + m_aPtSquareRule[sq].x * m_spaceSquare + xMove,
                            ptShow.y + m_aPtSquareRule[sq].y * m_spaceSquare + yMove,
                            m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
                }else if(i<flagPaintRule-1){
                    PaintSquare0(sq,
                            ptShow.x + (m_ptHoleRule.x + m_aPtBlockLTRule[sq].x) * m_spaceSquare,
                            ptShow.y + (m_ptHoleRule.y + m_aPtBlockLTRule[sq].y) * m_spaceSquare,
                            m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
                }else{
                    PaintSquare0(sq,
                            ptShow.x + m_aPtSquareRule[sq].x * m_spaceSquare,
                            ptShow.y + m_aPtSquareRule[sq].y * m_spaceSquare,
                            m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
                }
            }

        }else if(flagPaintRule<0){
            //all squares move back from the hole to their start positions
            for(sq=0;sq<m_cDataRule.m_cntSquare;sq++){
                // Offsets shrink as time runs, so at half the time each piece is halfway back to
                // its start.
                int xMove = (m_ptHoleRule.x+m_aPtBlockLTRule[sq].x-m_aPtSquareRule[sq].x)*m_spaceSquare*(ctimePaintRule.GetSetTime()-ctimePaintRule.Get())/ctimePaintRule.GetSetTime();
                int yMove = (m_ptHoleRule.y+m_aPtBlockLTRule[sq].y-m_aPtSquareRule[sq].y)*m_spaceSquare*(ctimePaintRule.GetSetTime()-ctimePaintRule.Get())/ctimePaintRule.GetSetTime();
                PaintSquare0(sq,
                        ptShow.x + m_aPtSquareRule[sq].x * m_spaceSquare + xMove,
                        ptShow.y + m_aPtSquareRule[sq].y * m_spaceSquare + yMove,
                        m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
            }

        }
        else if (flagPaintRule>=100){
            //all squares in the hole
            for(sq=0;sq<m_cDataRule.m_cntSquare;sq++){
                PaintSquare0(sq,
                        ptShow.x + (m_ptHoleRule.x + m_aPtBlockLTRule[sq].x) * m_spaceSquare,
                        ptShow.y + (m_ptHoleRule.y + m_aPtBlockLTRule[sq].y) * m_spaceSquare,
                        m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
            }
        }
        else{//flagPaintRule===0
            //all squares at their start positions
            for(sq=0;sq<m_cDataRule.m_cntSquare;sq++){
                PaintSquare0(sq,
                        ptShow.x + m_aPtSquareRule[sq].x * m_spaceSquare,
                        ptShow.y + m_aPtSquareRule[sq].y * m_spaceSquare,
                        m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
            }
        }

    }



    /**
     * Collision test for the rule demo, with the same cell rule as IsSquareMatch: whole cells, or
     * halves that are not partners, collide. Here (xA, yA) and (xB, yB) are bounding-box corners,
     * converted through m_aPtBlockLTRule.
     */
    public boolean IsSquareMatchRull(int[] aCntChild,int[][][]aaaSquare,int A,int xA,int yA,int B,int xB,int yB){
        int a,b;
        for(a=0;a<aCntChild[A];a++)
            for(b=0;b<aCntChild[B];b++){
                if(aaaSquare[A][a][0]-m_aPtBlockLTRule[A].x+xA==aaaSquare[B][b][0]-m_aPtBlockLTRule[B].x+xB
                        &&aaaSquare[A][a][1]-m_aPtBlockLTRule[A].y+yA==aaaSquare[B][b][1]-m_aPtBlockLTRule[B].y+yB){
                    if(aaaSquare[A][a][2]<0||aaaSquare[B][b][2]<0)
                        return true;
                    else{
                        if(aaaSquare[A][a][2]+aaaSquare[B][b][2]==1 ||aaaSquare[A][a][2]+aaaSquare[B][b][2]==5)
                            ;
                        else
                            return true;
                    }
                }
            }
        return false;
    }

    /**
     * Like IsSquareMatchRull, but any shared cell counts whatever the orientations; CreateRuleData
     * uses it to keep demo start places apart.
     */
    public boolean IsSquareMatchRull0(int[] aCntChild,int[][][]aaaSquare,int A,int xA,int yA,int B,int xB,int yB){
        int a,b;
        for(a=0;a<aCntChild[A];a++)
            for(b=0;b<aCntChild[B];b++){
                if(aaaSquare[A][a][0]-m_aPtBlockLTRule[A].x+xA==aaaSquare[B][b][0]-m_aPtBlockLTRule[B].x+xB
                        &&aaaSquare[A][a][1]-m_aPtBlockLTRule[A].y+yA==aaaSquare[B][b][1]-m_aPtBlockLTRule[B].y+yB){
                    return true;

                }
            }
        return false;
    }
    /**
     * Random puzzle generator. GetData picks the size and calls _GetData until it succeeds. The
     * results are m_aaData (the hole grid), m_aaaSquare with m_aCntSquare (the pieces' cells),
     * m_aaWHSquare (piece boxes) and m_aColorSquare. As an inner class it draws from the enclosing
     * cRand.
     */
    public class CGameData000{
        /**
         * Hole grid [y][x]. In mode 7 it holds -1 outside, 0 inside and 1 to 4 on the border
         * (orientation + 1); in other modes it holds a 1-based piece number per cell, and values
         * of 0 or less count as not part of the hole.
         */
        int[][] m_aaData = new int [20][20];
        int m_wFinal;
        int m_hFinal;
        int m_mode;
        int m_maxCntSquare;
        /**
         * Indexed [y][x][layer][k]. k = 0 holds the owning square's index + 1, or -1 if unowned. k
         * = 1 holds the cell's position in that square's list. k = 2 holds the layer's orientation
         * 0 to 3, or -1 for a plain cell.
         */
        //squares data
        int[][][][] m_aaaaData3 = new int[20][20][2][3];
        /**
         * Pieces indexed [piece][cell][x, y, orientation]; -1 marks unused slots, and also the
         * orientation of whole cells.
         */
        int[][][] m_aaaSquare = new int [20][20][3];
        /**
         * Per piece: width and height, plus the smallest x and y once the final bounding-box pass
         * has run.
         */
        int[][] m_aaWHSquare = new int[20][4];
        /**
         * m_cntSquare0 keeps the count from before mode 2 adds its extra pieces.
         */
        int m_cntSquare = 0,m_cntSquare0 = 0;
        int[] m_aCntSquare = new int[20];
        int[] m_aColorSquare = new int[20];

        public CGameData000(){

        }
        /**
         * Fixes the mode and size, then calls _GetData until it returns true; the loop has no
         * limit of its own. Outside mode 1, every 50 failures shrink both sides by one, down to
         * half plus one. A request of 8 by 6 uses 8 by 6 for attempts 1 to 49 and 7 by 5 from
         * attempt 50, and never goes below 5 by 4.
         */
        public void GetData(int w0,int h0, int mode, int maxCntSquare){
            m_maxCntSquare = maxCntSquare;
            m_mode = mode;
            int tryCnt = 0;
            if(m_mode>=8)
                m_mode = cRand.Rand(8);
            // A two-wide strip is widened: 2 by 6 becomes 3 by 5, and 6 by 2 becomes 5 by 3.
            if(w0==2&&h0>4){
                w0++;
                h0--;
            }
            else if(h0==2&&w0>4){
                w0--;
                h0++;
            }

            // Mode 3 starts one cell larger each way because it later crops the grid to its
            // pieces' bounding box.
            if(m_mode == 3){
                w0++;
                h0++;
            }
            // Mode 7 needs a square and takes the larger side.
            if(m_mode==7){
                if(w0<h0)
                    w0 = h0;
                else
                    h0 = w0;
            }

            // shrink the size every 50 tries until the data can be generated
            do {

                tryCnt++;
                if(m_mode!=1){
                    m_wFinal = w0 - tryCnt / 50;
                    m_hFinal = h0 - tryCnt / 50;
                    if (m_wFinal < (w0 / 2 + 1))
                        m_wFinal = w0 / 2 + 1;
                    if (m_hFinal < (h0 / 2 + 1))
                        m_hFinal = h0 / 2 + 1;
                }else{
                    m_wFinal = w0;
                    m_hFinal = h0;
                }
            }while(!_GetData(m_wFinal,m_hFinal));
        }

        /**
         * One generation attempt for an a_w by a_h hole in m_mode; false makes GetData retry. It
         * clears all state, fills the grid with pieces by the mode's method, validates them,
         * mirrors the result at random, adds the mode-2 extras, and computes piece boxes.
         */
        public boolean _GetData(int a_w, int a_h) {
            int i, j, x, y, n;
            for (j = 0; j < 20; ++j) {
                for (i = 0; i < 20; ++i) {
                    m_aaData[j][i] = 0;
                }
            }
            for (j = 0; j < 20; ++j) {
                m_aCntSquare[j] = 0;
                m_aColorSquare[j] = 0;
                for (i = 0; i < 20; ++i) {
                    m_aaaSquare[j][i][0] = -1;
                    m_aaaSquare[j][i][1] = -1;
                    m_aaaSquare[j][i][2] = -1;
                    m_aaaaData3[j][i][0][0] = -1;
                    m_aaaaData3[j][i][0][1] = -1;
                    m_aaaaData3[j][i][0][2] = -1;
                    m_aaaaData3[j][i][1][0] = -1;
                    m_aaaaData3[j][i][1][1] = -1;
                    m_aaaaData3[j][i][1][2] = -1;
                }
            }

            m_cntSquare = 0;
            int x0 = 0;
            int y0 = 0;
            int lenSquare, cntChild, idxGrow, numdir, idxSquare;
            // Upper bound for piece lengths and, in mode 5, for the size of a region.
            int maxLenSquare = a_w + a_h;
            int[] aDir = new int[8];

            modes:
            switch (m_mode) {
                // Mode 5 paints regions of 2 on a field of 1, then turns every connected run of
                // equal value into a piece whose colour is value % 2.
                case 5: {
                    m_cntSquare = 0;
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            m_aaData[y][x] = 1;
                        }
                    }
                    int cntCells = 0;
                    int cntTry = 0;
                    int[][] aaGrow = new int[20][2];
                    m_cntSquare = 0;
                    // x0 is a random start for the ordered sweep. The loop stops when half the
                    // cells are 2 or after w * h + 5 seed tries; the first five seeds are random
                    // cells, and later ones sweep the grid in row order from x0.
                    x0 = cRand.Rand(a_w) + cRand.Rand(a_h) * a_w;
                    // grow random areas of value 2 over a board filled with 1
                    while (cntCells < a_w * a_h / 2 && cntTry < a_w * a_h + 5) {
                        ++cntTry;
                        if (cntTry <= 5) {
                            x = cRand.Rand(a_w);
                            y = cRand.Rand(a_h);
                        } else {
                            x = (x0 + cntTry) % a_w;
                            y = (x0 + cntTry) / a_w % a_h;
                        }
                        // A seed must have no side neighbour holding 2. Once w * h / 15 + 1
                        // regions exist (3 on a 6 by 6 grid), a new one also needs a 2 on a
                        // diagonal.
                        if (m_aaData[y][x] != 2
                                && CheckDataColorLink(x, y) >= 0
                                && (m_cntSquare < a_w * a_h / 15 + 1
                                || y - 1 >= 0 && x - 1 >= 0 && m_aaData[y - 1][x - 1] == 2
                                || y + 1 < a_h && x - 1 >= 0 && m_aaData[y + 1][x - 1] == 2
                                || y - 1 >= 0 && x + 1 < a_w && m_aaData[y - 1][x + 1] == 2
                                || y + 1 < a_h && x + 1 < a_w && m_aaData[y + 1][x + 1] == 2)
                        ) {
                            lenSquare = cRand.Rand(maxLenSquare - 1) + 2;
                            for (i = 0; i < lenSquare; ++i) {
                                aaGrow[i][0] = -1;
                                aaGrow[i][1] = -1;
                            }
                            ++m_cntSquare;
                            m_aaData[y][x] = 2;
                            aaGrow[0][0] = x;
                            aaGrow[0][1] = y;
                            cntChild = 1;
                            for (i = 1; i < lenSquare; ++i) {
                                idxGrow = cRand.Rand(cntChild);
                                x = aaGrow[idxGrow][0];
                                y = aaGrow[idxGrow][1];
                                numdir = 0;
                                // Growth picks a random cell of the region and a random side whose
                                // neighbour is still 1. A side is offered only while
                                // CheckDataColorLink finds no 2 next to that cell, and a dead end
                                // repeats the step half the time.
                                if (y - 1 >= 0 && m_aaData[y - 1][x] == 1
                                        && CheckDataColorLink(x, y) == 0
                                ) {
                                    aDir[numdir++] = 0;
                                }
                                if (y + 1 < a_h && m_aaData[y + 1][x] == 1
                                        && CheckDataColorLink(x, y) == 0
                                ) {
                                    aDir[numdir++] = 1;
                                }
                                if (x - 1 >= 0 && m_aaData[y][x - 1] == 1
                                        && CheckDataColorLink(x, y) == 0
                                ) {
                                    aDir[numdir++] = 2;
                                }
                                if (x + 1 < a_w && m_aaData[y][x + 1] == 1
                                        && CheckDataColorLink(x, y) == 0
                                ) {
                                    aDir[numdir++] = 3;
                                }
                                if (numdir == 0) {
                                    if (cRand.Rand(2) == 0) {
                                        --i;
                                    }
                                } else {
                                    switch (aDir[cRand.Rand(numdir)]) {
                                        case 0:
                                            --y;
                                            break;
                                        case 1:
                                            ++y;
                                            break;
                                        case 2:
                                            --x;
                                            break;
                                        case 3:
                                            ++x;
                                            break;
                                        default:
                                            break;
                                    }
                                    aaGrow[cntChild][0] = x;
                                    aaGrow[cntChild][1] = y;
                                    m_aaData[y][x] = 2;
                                    ++cntChild;
                                }
                            }
                            cntCells += cntChild;
                        }
                    }
                    m_cntSquare = 0;
                    // flip isolated cells, except the first one found
                    n = 0;
                    // A cell is isolated when every side neighbour that exists holds the other
                    // value; flipping it makes it join them.
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            if ((y - 1 < 0 || m_aaData[y - 1][x] != m_aaData[y][x])
                                    && (y + 1 >= a_h || m_aaData[y + 1][x] != m_aaData[y][x])
                                    && (x - 1 < 0 || m_aaData[y][x - 1] != m_aaData[y][x])
                                    && (x + 1 >= a_w || m_aaData[y][x + 1] != m_aaData[y][x])) {
                                if (n == 0) {
                                    ++n;
                                } else {
                                    m_aaData[y][x] = (m_aaData[y][x] == 1) ? 2 : 1;
                                }
                            }
                        }
                    }
                    // collect connected areas of equal value into squares
                    n = 0;
                    // The first cell still positive gets label -count. Repeated sweeps then add
                    // same-value cells touching a cell of that label until a sweep adds none. The
                    // attempt fails at 16 pieces, or when a run exceeds maxLenSquare.
                    while (n < a_w * a_h) {
                        for (y = 0; y < a_h; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                if (m_aaData[y][x] > 0) {
                                    cntChild = 0;
                                    int color = m_aaData[y][x];
                                    ++m_cntSquare;
                                    if (m_cntSquare >= 16) {
                                        return false;
                                    }
                                    m_aColorSquare[m_cntSquare - 1] = m_aaData[y][x] % 2;
                                    m_aaData[y][x] = -m_cntSquare;
                                    m_aaaSquare[m_cntSquare - 1][cntChild][0] = x;
                                    m_aaaSquare[m_cntSquare - 1][cntChild][1] = y;
                                    ++cntChild;
                                    ++n;
                                    int cntAdded;
                                    do {
                                        cntAdded = 0;
                                        for (int y2 = 0; y2 < a_h; ++y2) {
                                            for (int x2 = 0; x2 < a_w; ++x2) {
                                                if (m_aaData[y2][x2] == color) {
                                                    if (y2 > 0 && m_aaData[y2 - 1][x2] == -m_cntSquare) {
                                                        m_aaData[y2][x2] = -m_cntSquare;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][0] = x2;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][1] = y2;
                                                        ++cntChild;
                                                        ++cntAdded;
                                                        ++n;
                                                    } else if (x2 > 0 && m_aaData[y2][x2 - 1] == -m_cntSquare) {
                                                        m_aaData[y2][x2] = -m_cntSquare;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][0] = x2;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][1] = y2;
                                                        ++cntChild;
                                                        ++cntAdded;
                                                        ++n;
                                                    } else if (y2 + 1 < a_h && m_aaData[y2 + 1][x2]
                                                            == -m_cntSquare) {
                                                        m_aaData[y2][x2] = -m_cntSquare;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][0] = x2;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][1] = y2;
                                                        ++cntChild;
                                                        ++cntAdded;
                                                        ++n;
                                                    } else if (x2 + 1 < a_w && m_aaData[y2][x2 + 1]
                                                            == -m_cntSquare) {
                                                        m_aaData[y2][x2] = -m_cntSquare;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][0] = x2;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][1] = y2;
                                                        ++cntChild;
                                                        ++cntAdded;
                                                        ++n;
                                                    }
                                                    if (cntChild > maxLenSquare) {
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    while (cntAdded != 0);
                                    m_aCntSquare[m_cntSquare - 1] = cntChild;
                                    // restart the scan from the top
                                    y = a_h;
                                    break;
                                }
                            }
                        }
                    }
                    // Labels were negative while building; negating them leaves 1-based piece
                    // numbers.
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            m_aaData[y][x] = -m_aaData[y][x];
                        }
                    }
                    break;
                }
                // Mode 7: the hole is a diamond bounded by four diagonal lines diag = a_w / 2 - 1
                // cells in from the corners (diag 2 for width 7), with the right-hand lines one
                // further in for odd widths. Border cells hold one triangle, inside cells hold two
                // complementary ones, and pieces then grow over these layers.
                case 7: {
                    int diag = a_w / 2 - 1;
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            if (x + y >= diag && a_w - x - 1 + (a_h - y - 1) >= diag
                                    && a_w - x - 1 + y >= a_w % 2 + diag
                                    && a_h - y - 1 + x >= a_w % 2 + diag) {
                                if (x + y == diag) {
                                    m_aaData[y][x] = 4;
                                } else if (a_w - x - 1 + (a_h - y - 1) == diag) {
                                    m_aaData[y][x] = 3;
                                } else if (a_w - x - 1 + y == a_w % 2 + diag) {
                                    m_aaData[y][x] = 1;
                                } else if (a_h - y - 1 + x == a_w % 2 + diag) {
                                    m_aaData[y][x] = 2;
                                } else {
                                    m_aaData[y][x] = 0;
                                }
                                if (m_aaData[y][x] > 0) {
                                    // Border value v gives a single layer of orientation v - 1.
                                    // Interior cells get a random orientation in layer 0 and its
                                    // partner (0/1, 2/3) in layer 1.
                                    m_aaaaData3[y][x][0][2] = m_aaData[y][x] - 1;
                                } else {
                                    m_aaaaData3[y][x][0][2] = cRand.Rand(4);
                                    m_aaaaData3[y][x][1][2] = m_aaaaData3[y][x][0][2] <= 1
                                            ? 1 - m_aaaaData3[y][x][0][2] : 5 - m_aaaaData3[y][x][0][2];
                                }
                            } else {
                                m_aaData[y][x] = -1;
                            }
                        }
                    }
                    int z0 = -1;
                    // Pieces grow while fewer than 13 exist; reaching 13 leaves the loop and fails
                    // at the return below.
                    while (m_cntSquare < 13) {
                        // next free layer of a cell
                        do {
                            ++z0;
                            if (z0 > 1) {
                                z0 = 0;
                                ++x0;
                            }
                            if (x0 >= a_w) {
                                x0 = 0;
                                ++y0;
                            }
                        } while (y0 < a_h && (m_aaData[y0][x0] < 0 || m_aaaaData3[y0][x0][z0][0] >= 0
                                || m_aaaaData3[y0][x0][z0][2] < 0));
                        // Every layer has been visited. The attempt fails if some layer has no
                        // owner, or if fewer than 4 pieces average more than 5 cells.
                        if (y0 >= a_h) {
                            if (m_cntSquare < 4 && a_w * a_h / m_cntSquare > 5) {
                                return false;
                            }
                            for (y = 0; y < a_h; ++y) {
                                for (x = 0; x < a_w; ++x) {
                                    if (m_aaaaData3[y][x][0][2] >= 0 && m_aaaaData3[y][x][0][0] < 0) {
                                        return false;
                                    }
                                    if (m_aaaaData3[y][x][1][2] >= 0 && m_aaaaData3[y][x][1][0] < 0) {
                                        return false;
                                    }
                                }
                            }
                            break modes;
                        }
                        // Length lies between half the width and roughly 1.5 times it.
                        lenSquare = cRand.Rand(a_w) + (a_w + 1) / 2;
                        if (lenSquare < a_w / 2) {
                            lenSquare = a_w / 2;
                        }
                        x = x0;
                        y = y0;
                        m_aColorSquare[m_cntSquare] = m_cntSquare;
                        m_aaaaData3[y][x][z0][0] = m_cntSquare + 1;
                        m_aaaaData3[y][x][z0][1] = 0;
                        m_aaaSquare[m_cntSquare][0][0] = x;
                        m_aaaSquare[m_cntSquare][0][1] = y;
                        m_aaaSquare[m_cntSquare][0][2] = m_aaaaData3[y][x][z0][2];
                        cntChild = 1;
                        for (i = 1; i < lenSquare; ++i) {
                            idxGrow = cRand.Rand(cntChild);
                            x = m_aaaSquare[m_cntSquare][idxGrow][0];
                            y = m_aaaSquare[m_cntSquare][idxGrow][1];
                            int z;
                            // Finds which layer of the chosen cell the growing piece owns, by
                            // comparing orientations.
                            if (m_aaaSquare[m_cntSquare][idxGrow][2] == m_aaaaData3[y][x][0][2]) {
                                z = 0;
                            } else {
                                z = 1;
                            }
                            numdir = 0;
                            // Direction 0 is the other layer of the same cell; 1 to 8 are layers
                            // of side neighbours whose triangle shares an edge with this one.
                            // Growing upward, for instance, needs this layer to be 1 or 2, which
                            // have a top edge, and the layer above to be 0 or 3, which have a
                            // bottom edge.
                            if (m_aaaaData3[y][x][1 - z][0] < 0 && m_aaaaData3[y][x][1 - z][2] >= 0) {
                                aDir[numdir++] = 0;
                            }
                            if (y - 1 >= 0 && m_aaaaData3[y - 1][x][0][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 1
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 2)
                                    && (m_aaaaData3[y - 1][x][0][2] == 0 || m_aaaaData3[y - 1][x][0][2] == 3)) {
                                aDir[numdir++] = 1;
                            }
                            if (y - 1 >= 0 && m_aaaaData3[y - 1][x][1][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 1
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 2)
                                    && (m_aaaaData3[y - 1][x][1][2] == 0 || m_aaaaData3[y - 1][x][1][2] == 3)) {
                                aDir[numdir++] = 2;
                            }
                            if (x - 1 >= 0 && m_aaaaData3[y][x - 1][0][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 0
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 2)
                                    && (m_aaaaData3[y][x - 1][0][2] == 1 || m_aaaaData3[y][x - 1][0][2] == 3)) {
                                aDir[numdir++] = 3;
                            }
                            if (x - 1 >= 0 && m_aaaaData3[y][x - 1][1][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 0
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 2)
                                    && (m_aaaaData3[y][x - 1][1][2] == 1 || m_aaaaData3[y][x - 1][1][2] == 3)) {
                                aDir[numdir++] = 4;
                            }
                            if (y + 1 < a_h && m_aaaaData3[y + 1][x][0][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 0
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 3)
                                    && (m_aaaaData3[y + 1][x][0][2] == 1 || m_aaaaData3[y + 1][x][0][2] == 2)) {
                                aDir[numdir++] = 5;
                            }
                            if (y + 1 < a_h && m_aaaaData3[y + 1][x][1][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 0
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 3)
                                    && (m_aaaaData3[y + 1][x][1][2] == 1 || m_aaaaData3[y + 1][x][1][2] == 2)) {
                                aDir[numdir++] = 6;
                            }
                            if (x + 1 < a_w && m_aaaaData3[y][x + 1][0][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 1
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 3)
                                    && (m_aaaaData3[y][x + 1][0][2] == 0 || m_aaaaData3[y][x + 1][0][2] == 2)) {
                                aDir[numdir++] = 7;
                            }
                            if (x + 1 < a_w && m_aaaaData3[y][x + 1][1][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 1
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 3)
                                    && (m_aaaaData3[y][x + 1][1][2] == 0 || m_aaaaData3[y][x + 1][1][2] == 2)) {
                                aDir[numdir++] = 8;
                            }
                            if (numdir == 0) {
                                if (cRand.Rand(2) == 0) {
                                    --i;
                                }
                            } else {
                                int zNext;
                                switch (aDir[cRand.Rand(numdir)]) {
                                    case 1:
                                        --y;
                                        zNext = 0;
                                        break;
                                    case 2:
                                        --y;
                                        zNext = 1;
                                        break;
                                    case 3:
                                        --x;
                                        zNext = 0;
                                        break;
                                    case 4:
                                        --x;
                                        zNext = 1;
                                        break;
                                    case 5:
                                        ++y;
                                        zNext = 0;
                                        break;
                                    case 6:
                                        ++y;
                                        zNext = 1;
                                        break;
                                    case 7:
                                        ++x;
                                        zNext = 0;
                                        break;
                                    case 8:
                                        ++x;
                                        zNext = 1;
                                        break;
                                    default:
                                        // other layer of the same cell
                                        zNext = 1 - z;
                                        break;
                                }
                                m_aaaSquare[m_cntSquare][cntChild][0] = x;
                                m_aaaSquare[m_cntSquare][cntChild][1] = y;
                                m_aaaSquare[m_cntSquare][cntChild][2] = m_aaaaData3[y][x][zNext][2];
                                m_aaaaData3[y][x][zNext][0] = m_cntSquare + 1;
                                m_aaaaData3[y][x][zNext][1] = cntChild;
                                ++cntChild;
                            }
                        }
                        // A one-layer piece is not kept. Its layer is appended to a random piece
                        // owning an edge-sharing neighbour, and its slot is cleared with -1 for
                        // reuse.
                        if (cntChild == 1) {
                            // a single cell is joined to a neighbouring square
                            x = m_aaaSquare[m_cntSquare][0][0];
                            y = m_aaaSquare[m_cntSquare][0][1];
                            int z = m_aaaSquare[m_cntSquare][0][2];
                            numdir = 0;
                            if (m_aaData[y][x] == 0 && m_aaaaData3[y][x][1 - z0][0] > 0) {
                                aDir[numdir++] = m_aaaaData3[y][x][1 - z0][0];
                            }
                            if (y - 1 >= 0 && (z == 1 || z == 2) && m_aaaaData3[y - 1][x][0][0] > 0
                                    && (m_aaaaData3[y - 1][x][0][2] == 0 || m_aaaaData3[y - 1][x][0][2] == 3)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y - 1][x][0][0];
                            }
                            if (y - 1 >= 0 && (z == 1 || z == 2) && m_aaaaData3[y - 1][x][1][0] > 0
                                    && (m_aaaaData3[y - 1][x][1][2] == 0 || m_aaaaData3[y - 1][x][1][2] == 3)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y - 1][x][1][0];
                            }
                            if (x - 1 >= 0 && (z == 0 || z == 2) && m_aaaaData3[y][x - 1][0][0] > 0
                                    && (m_aaaaData3[y][x - 1][0][2] == 1 || m_aaaaData3[y][x - 1][0][2] == 3)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y][x - 1][0][0];
                            }
                            if (x - 1 >= 0 && (z == 0 || z == 2) && m_aaaaData3[y][x - 1][1][0] > 0
                                    && (m_aaaaData3[y][x - 1][1][2] == 1 || m_aaaaData3[y][x - 1][1][2] == 3)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y][x - 1][1][0];
                            }
                            if (y + 1 < a_h && (z == 0 || z == 3) && m_aaaaData3[y + 1][x][0][0] > 0
                                    && (m_aaaaData3[y + 1][x][0][2] == 1 || m_aaaaData3[y + 1][x][0][2] == 2)) {
                                aDir[numdir++] = m_aaaaData3[y + 1][x][0][0];
                            }
                            if (y + 1 < a_h && (z == 0 || z == 3) && m_aaaaData3[y + 1][x][1][0] > 0
                                    && (m_aaaaData3[y + 1][x][1][2] == 1 || m_aaaaData3[y + 1][x][1][2] == 2)) {
                                aDir[numdir++] = m_aaaaData3[y + 1][x][1][0];
                            }
                            if (x + 1 < a_w && (z == 1 || z == 3) && m_aaaaData3[y][x + 1][0][0] > 0
                                    && (m_aaaaData3[y][x + 1][0][2] == 0 || m_aaaaData3[y][x + 1][0][2] == 2)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y][x + 1][0][0];
                            }
                            if (x + 1 < a_w && (z == 1 || z == 3) && m_aaaaData3[y][x + 1][1][0] > 0
                                    && (m_aaaaData3[y][x + 1][1][2] == 0 || m_aaaaData3[y][x + 1][1][2] == 2)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y][x + 1][1][0];
                            }
                            if (numdir > 0) {
                                idxSquare = aDir[cRand.Rand(numdir)] - 1;
                                m_aaaSquare[idxSquare][m_aCntSquare[idxSquare]][0] = x;
                                m_aaaSquare[idxSquare][m_aCntSquare[idxSquare]][1] = y;
                                m_aaaSquare[idxSquare][m_aCntSquare[idxSquare]][2] = z;
                                m_aaaaData3[y][x][z0][0] = idxSquare + 1;
                                m_aaaaData3[y][x][z0][1] = m_aCntSquare[idxSquare];
                                ++m_aCntSquare[idxSquare];
                                m_aaaSquare[m_cntSquare][0][0] = -1;
                                m_aaaSquare[m_cntSquare][0][1] = -1;
                                m_aaaSquare[m_cntSquare][0][2] = -1;
                            }
                        } else {
                            m_aCntSquare[m_cntSquare] = cntChild;
                            ++m_cntSquare;
                        }
                    }
                    return false;
                }
                // The other modes grow pieces cell by cell on an empty grid until it is full or a
                // limit is hit.
                default: {
                    while (true) {
                        cntChild = 0;
                        int childX, childY;
                        // A start cell that cannot reach 4 cells within 20 tries is undone and
                        // skipped.
                        if (m_mode == 1) {
                            // squares of exactly 4 cells
                            while (y0 < a_h && m_aaData[y0][x0] != 0) {
                                if (x0 + 1 < a_w) {
                                    ++x0;
                                } else {
                                    x0 = 0;
                                    ++y0;
                                }
                            }
                            // The grid has been scanned. With an area divisible by 4, at least
                            // area / 4 - 1 pieces are needed; otherwise at least area / 4 rounded
                            // down.
                            if (y0 >= a_h) {
                                if (a_w * a_h % 4 == 0) {
                                    if (m_cntSquare < a_w * a_h / 4 - 1) {
                                        return false;
                                    }
                                    break;
                                }
                                if (m_cntSquare < (a_w * a_h - a_w * a_h % 4) / 4) {
                                    return false;
                                }
                                break;
                            }
                            lenSquare = 4;
                            childX = x0;
                            childY = y0;
                            m_aColorSquare[m_cntSquare] = m_cntSquare;
                            m_aaData[childY][childX] = m_cntSquare + 1;
                            m_aaaSquare[m_cntSquare][0][0] = childX;
                            m_aaaSquare[m_cntSquare][0][1] = childY;
                            cntChild = 1;
                            int cntTry0 = 0;
                            for (i = 1; i < lenSquare; ++i) {
                                ++cntTry0;
                                idxGrow = cRand.Rand(cntChild);
                                childX = m_aaaSquare[m_cntSquare][idxGrow][0];
                                childY = m_aaaSquare[m_cntSquare][idxGrow][1];
                                numdir = 0;
                                if (childY - 1 >= 0 && m_aaData[childY - 1][childX] == 0) {
                                    aDir[numdir++] = 0;
                                }
                                if (childY + 1 < a_h && m_aaData[childY + 1][childX] == 0) {
                                    aDir[numdir++] = 1;
                                }
                                if (childX - 1 >= 0 && m_aaData[childY][childX - 1] == 0) {
                                    aDir[numdir++] = 2;
                                }
                                if (childX + 1 < a_w && m_aaData[childY][childX + 1] == 0) {
                                    aDir[numdir++] = 3;
                                }
                                if (numdir == 0) {
                                    if (cntChild == 1 || cntTry0 >= 20) {
                                        break;
                                    }
                                    --i;
                                } else {
                                    switch (aDir[cRand.Rand(numdir)]) {
                                        case 0:
                                            --childY;
                                            break;
                                        case 1:
                                            ++childY;
                                            break;
                                        case 2:
                                            --childX;
                                            break;
                                        default:
                                            ++childX;
                                            break;
                                    }
                                    m_aaData[childY][childX] = m_cntSquare + 1;
                                    m_aaaSquare[m_cntSquare][cntChild][0] = childX;
                                    m_aaaSquare[m_cntSquare][cntChild][1] = childY;
                                    ++cntChild;
                                }
                            }
                            if (cntChild < 4) {
                                for (i = 0; i < cntChild; ++i) {
                                    m_aaData[m_aaaSquare[m_cntSquare][i][1]][m_aaaSquare[m_cntSquare][i][0]] = 0;
                                    m_aaaSquare[m_cntSquare][i][0] = -1;
                                    m_aaaSquare[m_cntSquare][i][1] = -1;
                                }
                                if (x0 + 1 < a_w) {
                                    ++x0;
                                } else {
                                    x0 = 0;
                                    ++y0;
                                }
                                continue;
                            }
                            if (m_cntSquare * 4 == a_w * a_h - a_w * a_h % 4) {
                                m_aCntSquare[m_cntSquare] = cntChild;
                                ++m_cntSquare;
                                break;
                            }
                        } else if (m_mode == 3) {
                            int cntTry = 0;
                            do {
                                x = cRand.Rand(a_w);
                                y = cRand.Rand(a_h);
                                ++cntTry;
                            } while (m_aaData[y][x] != 0 && cntTry < a_w * a_h);
                            if (m_aaData[y][x] != 0) {
                                return false;
                            }
                            // Length is 1 to maxLenSquare - 1, capped at 10 and raised to at least
                            // maxLenSquare / 4.
                            lenSquare = cRand.Rand(maxLenSquare - 1) + 1;
                            if (lenSquare > 10) {
                                lenSquare = 10;
                            }
                            if (lenSquare < maxLenSquare / 4) {
                                lenSquare = maxLenSquare / 4;
                            }
                            m_aColorSquare[m_cntSquare] = m_cntSquare;
                            m_aaData[y][x] = m_cntSquare + 1;
                            m_aaaSquare[m_cntSquare][cntChild][0] = x;
                            m_aaaSquare[m_cntSquare][cntChild][1] = y;
                            ++cntChild;
                            for (i = 1; i < lenSquare; ++i) {
                                idxGrow = cRand.Rand(cntChild);
                                x = m_aaaSquare[m_cntSquare][idxGrow][0];
                                y = m_aaaSquare[m_cntSquare][idxGrow][1];
                                numdir = 0;
                                if (y - 1 >= 0 && m_aaData[y - 1][x] == 0) {
                                    aDir[numdir++] = 0;
                                }
                                if (y + 1 < a_h && m_aaData[y + 1][x] == 0) {
                                    aDir[numdir++] = 1;
                                }
                                if (x - 1 >= 0 && m_aaData[y][x - 1] == 0) {
                                    aDir[numdir++] = 2;
                                }
                                if (x + 1 < a_w && m_aaData[y][x + 1] == 0) {
                                    aDir[numdir++] = 3;
                                }
                                if (numdir == 0) {
                                    if (cntChild == 1) {
                                        break;
                                    }
                                    if (cRand.Rand(2) == 0) {
                                        --i;
                                    }
                                } else {
                                    switch (aDir[cRand.Rand(numdir)]) {
                                        case 0:
                                            --y;
                                            break;
                                        case 1:
                                            ++y;
                                            break;
                                        case 2:
                                            --x;
                                            break;
                                        default:
                                            ++x;
                                            break;
                                    }
                                    m_aaData[y][x] = m_cntSquare + 1;
                                    m_aaaSquare[m_cntSquare][cntChild][0] = x;
                                    m_aaaSquare[m_cntSquare][cntChild][1] = y;
                                    ++cntChild;
                                }
                            }
                        } else {
                            // These modes start each piece at the next empty cell in row order and
                            // stop when the grid is full or 13 pieces exist.
                            while (y0 < a_h && m_aaData[y0][x0] != 0) {
                                if (x0 + 1 < a_w) {
                                    ++x0;
                                } else {
                                    x0 = 0;
                                    ++y0;
                                }
                            }
                            if (m_mode != 1 && (y0 >= a_h || m_cntSquare >= 13)
                                    || m_mode == 1 && (y0 >= a_h || m_cntSquare >= 16)) {
                                break;
                            }
                            // Length is 2 to maxLenSquare, capped at 10 and raised to at least
                            // maxLenSquare / 4.
                            lenSquare = cRand.Rand(maxLenSquare - 1) + 2;
                            if (lenSquare > 10) {
                                lenSquare = 10;
                            }
                            if (lenSquare < maxLenSquare / 4) {
                                lenSquare = maxLenSquare / 4;
                            }
                            childX = x0;
                            childY = y0;
                            m_aColorSquare[m_cntSquare] = m_cntSquare;
                            m_aaData[childY][childX] = m_cntSquare + 1;
                            m_aaaSquare[m_cntSquare][cntChild][0] = childX;
                            m_aaaSquare[m_cntSquare][cntChild][1] = childY;
                            m_aaaaData3[childY][childX][0][0] = m_cntSquare + 1;
                            m_aaaaData3[childY][childX][0][1] = cntChild;
                            ++cntChild;
                            // The four diagonal neighbours are offered as well, so a piece can
                            // hang together through a corner.
                            if (m_mode == 4) {
                                // growth also along diagonals
                                for (i = 1; i < lenSquare; ++i) {
                                    idxGrow = cRand.Rand(cntChild);
                                    childX = m_aaaSquare[m_cntSquare][idxGrow][0];
                                    childY = m_aaaSquare[m_cntSquare][idxGrow][1];
                                    numdir = 0;
                                    if (childY - 1 >= 0 && m_aaData[childY - 1][childX] == 0) {
                                        aDir[numdir++] = 0;
                                    }
                                    if (childY + 1 < a_h && m_aaData[childY + 1][childX] == 0) {
                                        aDir[numdir++] = 1;
                                    }
                                    if (childX - 1 >= 0 && m_aaData[childY][childX - 1] == 0) {
                                        aDir[numdir++] = 2;
                                    }
                                    if (childX + 1 < a_w && m_aaData[childY][childX + 1] == 0) {
                                        aDir[numdir++] = 3;
                                    }
                                    if (childY - 1 >= 0 && childX - 1 >= 0 && m_aaData[childY - 1][childX - 1] == 0) {
                                        aDir[numdir++] = 4;
                                    }
                                    if (childY + 1 < a_h && childX - 1 >= 0 && m_aaData[childY + 1][childX - 1] == 0) {
                                        aDir[numdir++] = 5;
                                    }
                                    if (childY - 1 >= 0 && childX + 1 < a_w && m_aaData[childY - 1][childX + 1] == 0) {
                                        aDir[numdir++] = 6;
                                    }
                                    if (childY + 1 < a_h && childX + 1 < a_w && m_aaData[childY + 1][childX + 1] == 0) {
                                        aDir[numdir++] = 7;
                                    }
                                    if (numdir == 0) {
                                        if (cntChild == 1) {
                                            break;
                                        }
                                        if (cRand.Rand(2) == 0) {
                                            --i;
                                        }
                                    } else {
                                        switch (aDir[cRand.Rand(numdir)]) {
                                            case 0:
                                                --childY;
                                                break;
                                            case 1:
                                                ++childY;
                                                break;
                                            case 2:
                                                --childX;
                                                break;
                                            case 3:
                                                ++childX;
                                                break;
                                            case 4: // ul
                                                --childY;
                                                --childX;
                                                break;
                                            case 5: // dl
                                                ++childY;
                                                --childX;
                                                break;
                                            case 6: // ur
                                                --childY;
                                                ++childX;
                                                break;
                                            default: // dr
                                                ++childY;
                                                ++childX;
                                                break;
                                        }
                                        m_aaData[childY][childX] = m_cntSquare + 1;
                                        m_aaaSquare[m_cntSquare][cntChild][0] = childX;
                                        m_aaaSquare[m_cntSquare][cntChild][1] = childY;
                                        ++cntChild;
                                    }
                                }
                            } else {
                                for (i = 1; i < lenSquare; ++i) {
                                    idxGrow = cRand.Rand(cntChild);
                                    childX = m_aaaSquare[m_cntSquare][idxGrow][0];
                                    childY = m_aaaSquare[m_cntSquare][idxGrow][1];
                                    numdir = 0;
                                    if (childY - 1 >= 0 && m_aaData[childY - 1][childX] == 0) {
                                        aDir[numdir++] = 0;
                                    }
                                    if (childY + 1 < a_h && m_aaData[childY + 1][childX] == 0) {
                                        aDir[numdir++] = 1;
                                    }
                                    if (childX - 1 >= 0 && m_aaData[childY][childX - 1] == 0) {
                                        aDir[numdir++] = 2;
                                    }
                                    if (childX + 1 < a_w && m_aaData[childY][childX + 1] == 0) {
                                        aDir[numdir++] = 3;
                                    }
                                    if (numdir == 0) {
                                        if (cntChild == 1) {
                                            break;
                                        }
                                        if (cRand.Rand(2) == 0) {
                                            --i;
                                        }
                                    } else {
                                        switch (aDir[cRand.Rand(numdir)]) {
                                            case 0:
                                                --childY;
                                                break;
                                            case 1:
                                                ++childY;
                                                break;
                                            case 2:
                                                --childX;
                                                break;
                                            default:
                                                ++childX;
                                                break;
                                        }
                                        m_aaData[childY][childX] = m_cntSquare + 1;
                                        m_aaaSquare[m_cntSquare][cntChild][0] = childX;
                                        m_aaaSquare[m_cntSquare][cntChild][1] = childY;
                                        m_aaaaData3[childY][childX][0][0] = m_cntSquare + 1;
                                        m_aaaaData3[childY][childX][0][1] = cntChild;
                                        ++cntChild;
                                    }
                                }
                            }
                        }
                        // The single cell is merged into a random side neighbour's piece, and the
                        // loop then starts a new piece in the same slot.
                        if (cntChild == 1) {
                            // a single cell is joined to a neighbouring square
                            x = m_aaaSquare[m_cntSquare][0][0];
                            y = m_aaaSquare[m_cntSquare][0][1];
                            numdir = 0;
                            if (y - 1 >= 0 && m_aaData[y - 1][x] > 0) {
                                aDir[numdir++] = m_aaData[y - 1][x];
                            }
                            if (y + 1 < a_h && m_aaData[y + 1][x] > 0) {
                                aDir[numdir++] = m_aaData[y + 1][x];
                            }
                            if (x - 1 >= 0 && m_aaData[y][x - 1] > 0) {
                                aDir[numdir++] = m_aaData[y][x - 1];
                            }
                            if (x + 1 < a_w && m_aaData[y][x + 1] > 0) {
                                aDir[numdir++] = m_aaData[y][x + 1];
                            }
                            if (numdir > 0) {
                                m_aaaSquare[m_cntSquare][0][0] = -1;
                                m_aaaSquare[m_cntSquare][0][1] = -1;
                                idxSquare = aDir[cRand.Rand(numdir)] - 1;
                                m_aaaSquare[idxSquare][m_aCntSquare[idxSquare]][0] = x;
                                m_aaaSquare[idxSquare][m_aCntSquare[idxSquare]][1] = y;
                                m_aaaaData3[y][x][0][0] = idxSquare + 1;
                                m_aaaaData3[y][x][0][1] = m_aCntSquare[idxSquare];
                                ++m_aCntSquare[idxSquare];
                                m_aaData[y][x] = idxSquare + 1;
                            }
                            continue;
                        }
                        m_aCntSquare[m_cntSquare] = cntChild;
                        ++m_cntSquare;
                        if (m_mode == 3 && m_cntSquare >= (a_w - 1) * (a_h - 1) / 9 + 2) {
                            break;
                        }
                    }
                    // Too many pieces fail, and so do fewer than 4 pieces averaging more than 5
                    // cells.
                    if (m_mode != 1 && m_cntSquare >= 13) {
                        return false;
                    }
                    if (m_mode == 1 && m_cntSquare >= 16) {
                        return false;
                    }
                    if (m_mode != 1 && m_mode != 3 && m_cntSquare < 4 && a_w * a_h / m_cntSquare > 5) {
                        return false;
                    }
                    // A piece counts as linked when any of its cells has a side neighbour of
                    // another piece. x0 to ye collect the occupied box, and grid and pieces are
                    // shifted so the box starts at (0, 0) and sets the final size.
                    if (m_mode == 3) {
                        // every square must touch another one; then crop to the bounding box
                        x0 = a_w;
                        y0 = a_h;
                        int xe = 0;
                        int ye = 0;
                        int[] aLinked = new int[20];
                        int cntLinked = 0;
                        for (y = 0; y < a_h; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                if (m_aaData[y][x] > 0) {
                                    if ((y > 0 && m_aaData[y - 1][x] > 0
                                            && m_aaData[y - 1][x] != m_aaData[y][x]
                                            || x > 0 && m_aaData[y][x - 1] > 0
                                            && m_aaData[y][x - 1] != m_aaData[y][x]
                                            || y + 1 < a_h && m_aaData[y + 1][x] > 0
                                            && m_aaData[y + 1][x] != m_aaData[y][x]
                                            || x + 1 < a_w && m_aaData[y][x + 1] > 0
                                            && m_aaData[y][x + 1] != m_aaData[y][x])
                                            && aLinked[m_aaData[y][x]] == 0) {
                                        aLinked[m_aaData[y][x]] = 1;
                                        ++cntLinked;
                                    }
                                    if (x0 > x) {
                                        x0 = x;
                                    }
                                    if (y0 > y) {
                                        y0 = y;
                                    }
                                    if (xe < x) {
                                        xe = x;
                                    }
                                    if (ye < y) {
                                        ye = y;
                                    }
                                }
                            }
                        }
                        if (cntLinked < m_cntSquare) {
                            return false;
                        }
                        if (y0 != 0 || x0 != 0) {
                            for (y = 0; y < a_h; ++y) {
                                for (x = 0; x < a_w; ++x) {
                                    if (y < a_h - y0 && x < a_w - x0) {
                                        m_aaData[y][x] = m_aaData[y + y0][x + x0];
                                    } else {
                                        m_aaData[y][x] = 0;
                                    }
                                }
                            }
                            for (i = 0; i < m_cntSquare; ++i) {
                                for (j = 0; j < m_aCntSquare[i]; ++j) {
                                    m_aaaSquare[i][j][0] -= x0;
                                    m_aaaSquare[i][j][1] -= y0;
                                }
                            }
                        }
                        a_w = xe - x0 + 1;
                        a_h = ye - y0 + 1;
                        m_wFinal = a_w;
                        m_hFinal = a_h;
                    }
                    // Mode 4 needs at least w * h / 15 + 1 pieces that meet themselves across a
                    // corner whose two side cells are foreign, e.g. 3 on a 6 by 6 grid.
                    if (m_mode == 4) {
                        // count squares touching themselves only by a corner
                        int cntCorner = 0;
                        int[] aCorner = new int[20];
                        for (y = 0; y < a_h - 1; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                if (aCorner[m_aaData[y][x] - 1] == 0 && x + 1 < a_w
                                        && m_aaData[y][x] == m_aaData[y + 1][x + 1]
                                        && m_aaData[y][x] != m_aaData[y][x + 1]
                                        && m_aaData[y][x] != m_aaData[y + 1][x]) {
                                    ++cntCorner;
                                    aCorner[m_aaData[y][x] - 1] = 1;
                                }
                                if (aCorner[m_aaData[y][x] - 1] == 0 && x - 1 >= 0
                                        && m_aaData[y][x] == m_aaData[y + 1][x - 1]
                                        && m_aaData[y][x] != m_aaData[y][x - 1]
                                        && m_aaData[y][x] != m_aaData[y + 1][x]) {
                                    ++cntCorner;
                                    aCorner[m_aaData[y][x] - 1] = 1;
                                }
                            }
                        }
                        if (cntCorner < a_w * a_h / 15 + 1) {
                            return false;
                        }
                    }
                    // The chosen neighbour keeps its old owner in layer 1 and gains the current
                    // cell's piece in layer 0, with complementary orientations set by the
                    // direction. With w + h = 12 the target is 8 to 13 crossings, and the attempt
                    // fails after w * h random picks.
                    if (m_mode == 6) {
                        // put crossing cells with two layers between neighbouring squares
                        int cntCross = cRand.Rand(maxLenSquare / 2) + 2 + maxLenSquare / 2;
                        int cntTry = 0;
                        for (j = 0; j < cntCross; ++j) {
                            ++cntTry;
                            if (cntTry > a_w * a_h) {
                                return false;
                            }
                            x = cRand.Rand(a_w);
                            y = cRand.Rand(a_h);
                            if (m_aaaaData3[y][x][0][2] > -1) {
                                --j;
                            } else {
                                numdir = 0;
                                if (y - 1 >= 0 && m_aaData[y - 1][x] != m_aaData[y][x]
                                        && m_aaaaData3[y - 1][x][0][2] == -1) {
                                    if (!(x - 1 >= 0 && (m_aaData[y - 1][x - 1] == m_aaData[y - 1][x]
                                            || m_aaaaData3[y - 1][x - 1][0][2] != -1
                                            && m_aaaaData3[y - 1][x - 1][0][2] < 2) || x + 1 < a_w
                                            && m_aaaaData3[y - 1][x + 1][0][2] != -1
                                            && m_aaaaData3[y - 1][x + 1][0][2] < 2)) {
                                        aDir[numdir++] = 0;
                                    }
                                    if ((x + 1 >= a_w || m_aaData[y - 1][x + 1] != m_aaData[y - 1][x]
                                            && (m_aaaaData3[y - 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x + 1][0][2] < 2)) && (x - 1 < 0
                                            || m_aaaaData3[y - 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x - 1][0][2] < 2)) {
                                        aDir[numdir++] = 4;
                                    }
                                }
                                if (x - 1 >= 0 && m_aaData[y][x - 1] != m_aaData[y][x]
                                        && m_aaaaData3[y][x - 1][0][2] == -1) {
                                    if ((y - 1 < 0 || m_aaData[y - 1][x - 1] != m_aaData[y][x - 1]
                                            && (m_aaaaData3[y - 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x - 1][0][2] >= 2)) && (y + 1 >= a_h
                                            || m_aaaaData3[y + 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x - 1][0][2] >= 2)) {
                                        aDir[numdir++] = 1;
                                    }
                                    if ((y + 1 >= a_h || m_aaData[y + 1][x - 1] != m_aaData[y][x - 1]
                                            && (m_aaaaData3[y + 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x - 1][0][2] < 2)) && (y - 1 < 0
                                            || m_aaaaData3[y - 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x - 1][0][2] < 2)) {
                                        aDir[numdir++] = 5;
                                    }
                                }
                                if (y + 1 < a_h && m_aaData[y + 1][x] != m_aaData[y][x]
                                        && m_aaaaData3[y + 1][x][0][2] == -1) {
                                    if ((x - 1 < 0 || m_aaData[y + 1][x - 1] != m_aaData[y + 1][x]
                                            && (m_aaaaData3[y + 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x - 1][0][2] < 2)) && (x + 1 >= a_w
                                            || m_aaaaData3[y + 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x + 1][0][2] < 2)) {
                                        aDir[numdir++] = 2;
                                    }
                                    if ((x + 1 >= a_w || m_aaData[y + 1][x + 1] != m_aaData[y + 1][x]
                                            && (m_aaaaData3[y + 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x + 1][0][2] >= 2)) && (x - 1 < 0
                                            || m_aaaaData3[y + 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x - 1][0][2] < 2)) {
                                        aDir[numdir++] = 6;
                                    }
                                }
                                if (x + 1 < a_w && m_aaData[y][x + 1] != m_aaData[y][x]
                                        && m_aaaaData3[y][x + 1][0][2] == -1) {
                                    if ((y - 1 < 0 || m_aaData[y - 1][x + 1] != m_aaData[y][x + 1]
                                            && (m_aaaaData3[y - 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x + 1][0][2] < 2)) && (y + 1 >= a_h
                                            || m_aaaaData3[y + 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x + 1][0][2] < 2)) {
                                        aDir[numdir++] = 3;
                                    }
                                    if ((y + 1 >= a_h || m_aaData[y + 1][x + 1] != m_aaData[y][x + 1]
                                            && (m_aaaaData3[y + 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x + 1][0][2] >= 2)) && (y - 1 < 0
                                            || m_aaaaData3[y - 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x + 1][0][2] >= 2)) {
                                        aDir[numdir++] = 7;
                                    }
                                }
                                if (numdir == 0) {
                                    if (j < 2 || cRand.Rand(2) == 0) {
                                        --j;
                                    }
                                } else {
                                    int dir = aDir[cRand.Rand(numdir)];
                                    idxSquare = m_aaData[y][x] - 1;
                                    switch (dir) {
                                        case 0:
                                        case 4:
                                            --y;
                                            break;
                                        case 1:
                                        case 5:
                                            --x;
                                            break;
                                        case 2:
                                        case 6:
                                            ++y;
                                            break;
                                        case 3:
                                        case 7:
                                            ++x;
                                            break;
                                        default:
                                            break;
                                    }
                                    int idxSquare2 = m_aaData[y][x] - 1;
                                    m_aaaaData3[y][x][1][0] = idxSquare2 + 1;
                                    m_aaaaData3[y][x][1][1] = m_aaaaData3[y][x][0][1];
                                    m_aaaaData3[y][x][0][0] = idxSquare + 1;
                                    m_aaaaData3[y][x][0][1] = m_aCntSquare[idxSquare];
                                    ++m_aCntSquare[idxSquare];
                                    switch (dir) {
                                        case 0:
                                            m_aaaaData3[y][x][0][2] = 0;
                                            m_aaaaData3[y][x][1][2] = 1;
                                            break;
                                        case 1:
                                            m_aaaaData3[y][x][0][2] = 1;
                                            m_aaaaData3[y][x][1][2] = 0;
                                            break;
                                        case 2:
                                            m_aaaaData3[y][x][0][2] = 2;
                                            m_aaaaData3[y][x][1][2] = 3;
                                            break;
                                        case 3:
                                            m_aaaaData3[y][x][0][2] = 2;
                                            m_aaaaData3[y][x][1][2] = 3;
                                            break;
                                        case 4:
                                            m_aaaaData3[y][x][0][2] = 3;
                                            m_aaaaData3[y][x][1][2] = 2;
                                            break;
                                        case 5:
                                            m_aaaaData3[y][x][0][2] = 3;
                                            m_aaaaData3[y][x][1][2] = 2;
                                            break;
                                        case 6:
                                            m_aaaaData3[y][x][0][2] = 1;
                                            m_aaaaData3[y][x][1][2] = 0;
                                            break;
                                        case 7:
                                            m_aaaaData3[y][x][0][2] = 0;
                                            m_aaaaData3[y][x][1][2] = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    m_aaaSquare[idxSquare][m_aaaaData3[y][x][0][1]][0] = x;
                                    m_aaaSquare[idxSquare][m_aaaaData3[y][x][0][1]][1] = y;
                                    m_aaaSquare[idxSquare][m_aaaaData3[y][x][0][1]][2] = m_aaaaData3[y][x][0][2];
                                    m_aaaSquare[idxSquare2][m_aaaaData3[y][x][1][1]][2] = m_aaaaData3[y][x][1][2];
                                }
                            }
                        }
                        if (!CheckBaseData(a_w, a_h)) {
                            return false;
                        }
                        // Each triangle must share one of its edges with a whole cell of its own
                        // piece; otherwise the attempt fails.
                        for (j = 0; j < m_cntSquare; ++j) {
                            for (i = 0; i < m_aCntSquare[j]; ++i) {
                                if (m_aaaSquare[j][i][2] >= 0) {
                                    x = m_aaaSquare[j][i][0];
                                    y = m_aaaSquare[j][i][1];
                                    if ((m_aaaSquare[j][i][2] != 0 && m_aaaSquare[j][i][2] != 2 || x <= 0
                                            || m_aaaaData3[y][x - 1][0][0] - 1 != j
                                            || m_aaaaData3[y][x - 1][0][2] >= 0) && (m_aaaSquare[j][i][2] != 1
                                            && m_aaaSquare[j][i][2] != 2 || y <= 0
                                            || m_aaaaData3[y - 1][x][0][0] - 1 != j
                                            || m_aaaaData3[y - 1][x][0][2] >= 0) && (m_aaaSquare[j][i][2] != 1
                                            && m_aaaSquare[j][i][2] != 3 || x + 1 >= a_w
                                            || m_aaaaData3[y][x + 1][0][0] - 1 != j
                                            || m_aaaaData3[y][x + 1][0][2] >= 0) && (m_aaaSquare[j][i][2] != 0
                                            && m_aaaSquare[j][i][2] != 3 || y + 1 >= a_h
                                            || m_aaaaData3[y + 1][x][0][0] - 1 != j
                                            || m_aaaaData3[y + 1][x][0][2] >= 0)) {
                                        return false;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // For the remaining modes, mode 2 allows at most 10 pieces, and all go through
                    // CheckBaseData.
                    if (m_mode != 1) {
                        if (m_mode == 2 && m_cntSquare > 10) {
                            return false;
                        }
                        if (!CheckBaseData(a_w, a_h)) {
                            return false;
                        }
                        break;
                    }
                    // Mode 1 also fails when at least half the pieces are 2 by 2 blocks or 4 long;
                    // 4 of 8 pieces is already too many.
                    if (m_mode == 1) {
                        if (!CheckBaseData(a_w, a_h)) {
                            return false;
                        }
                        // too many 2x2 or 4-long squares
                        n = 0;
                        for (j = 0; j < m_cntSquare; ++j) {
                            if (m_aaWHSquare[j][0] == 2 && m_aaWHSquare[j][1] == 2) {
                                ++n;
                            } else if (m_aaWHSquare[j][0] == 4 || m_aaWHSquare[j][1] == 4) {
                                ++n;
                            }
                        }
                        if (n >= m_cntSquare / 2) {
                            return false;
                        }
                    }
                    break;
                }
            }

            // Final limit on the piece count given by the caller: 15 for the game, 7 for the demo.
            if (m_cntSquare > m_maxCntSquare) {
                return false;
            }

            // random flip of the layout
            n = cRand.Rand(4);
            // For mode 7 with an odd width, n is redrawn as 0 or 1. A 1 mirrors the grid as well,
            // swapping border values 1 with 4 and 2 with 3.
            if (m_mode == 7 && a_w % 2 == 1) {
                n = cRand.Rand(2);
                if (n == 1) {
                    int[][] aaData0 = new int[a_h][a_w];
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            aaData0[y][x] = m_aaData[y][x];
                        }
                    }
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            switch (aaData0[y][a_w - x - 1]) {
                                case 1:
                                    m_aaData[y][x] = 4;
                                    break;
                                case 2:
                                    m_aaData[y][x] = 3;
                                    break;
                                case 3:
                                    m_aaData[y][x] = 2;
                                    break;
                                case 4:
                                    m_aaData[y][x] = 1;
                                    break;
                                default:
                                    m_aaData[y][x] = aaData0[y][a_w - x - 1];
                                    break;
                            }
                        }
                    }
                }
            }
            // n = 1 mirrors left-right, swapping orientations 0 and 3 and 1 and 2. n = 2 mirrors
            // top-bottom, swapping 0 and 2 and 1 and 3. n = 3 does both, swapping 0 and 1 and 2
            // and 3.
            switch (n) { // 0..3
                case 1:
                    for (j = 0; j < m_cntSquare; ++j) {
                        for (i = 0; i < m_aCntSquare[j]; ++i) {
                            m_aaaSquare[j][i][0] = a_w - m_aaaSquare[j][i][0] - 1;
                            switch (m_aaaSquare[j][i][2]) {
                                case 0:
                                    m_aaaSquare[j][i][2] = 3;
                                    break;
                                case 1:
                                    m_aaaSquare[j][i][2] = 2;
                                    break;
                                case 2:
                                    m_aaaSquare[j][i][2] = 1;
                                    break;
                                case 3:
                                    m_aaaSquare[j][i][2] = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case 2:
                    for (j = 0; j < m_cntSquare; ++j) {
                        for (i = 0; i < m_aCntSquare[j]; ++i) {
                            m_aaaSquare[j][i][1] = a_h - m_aaaSquare[j][i][1] - 1;
                            switch (m_aaaSquare[j][i][2]) {
                                case 0:
                                    m_aaaSquare[j][i][2] = 2;
                                    break;
                                case 1:
                                    m_aaaSquare[j][i][2] = 3;
                                    break;
                                case 2:
                                    m_aaaSquare[j][i][2] = 0;
                                    break;
                                case 3:
                                    m_aaaSquare[j][i][2] = 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case 3:
                    for (j = 0; j < m_cntSquare; ++j) {
                        for (i = 0; i < m_aCntSquare[j]; ++i) {
                            m_aaaSquare[j][i][0] = a_w - m_aaaSquare[j][i][0] - 1;
                            m_aaaSquare[j][i][1] = a_h - m_aaaSquare[j][i][1] - 1;
                            switch (m_aaaSquare[j][i][2]) {
                                case 0:
                                    m_aaaSquare[j][i][2] = 1;
                                    break;
                                case 1:
                                    m_aaaSquare[j][i][2] = 0;
                                    break;
                                case 2:
                                    m_aaaSquare[j][i][2] = 3;
                                    break;
                                case 3:
                                    m_aaaSquare[j][i][2] = 2;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Modes 3 and 1 mirror the grid along with the pieces; the other modes mirror only the
            // pieces here.
            if (n > 0 && (m_mode == 3 || m_mode == 1)) {
                int[][] aaData0 = new int[a_h][a_w];
                for (y = 0; y < a_h; ++y) {
                    for (x = 0; x < a_w; ++x) {
                        aaData0[y][x] = m_aaData[y][x];
                    }
                }
                switch (n) {
                    case 1:
                        for (y = 0; y < a_h; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                m_aaData[y][x] = aaData0[y][a_w - x - 1];
                            }
                        }
                        break;
                    case 2:
                        for (y = 0; y < a_h; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                m_aaData[y][x] = aaData0[a_h - y - 1][x];
                            }
                        }
                        break;
                    case 3:
                        for (y = 0; y < a_h; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                m_aaData[y][x] = aaData0[a_h - y - 1][a_w - x - 1];
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Count before the mode-2 extras; the help limit in CreateGameData uses it.
            m_cntSquare0 = m_cntSquare;

            // Mode 2 adds cntAdd extra pieces: 1 to count / 3, or just 1 when the count is below 3
            // or the total would pass 11. Each extra has about the average piece size n = area /
            // count.
            if (m_mode == 2) {
                // add extra line-shaped squares
                int cntAdd;
                if (m_cntSquare < 3) {
                    cntAdd = 1;
                } else {
                    cntAdd = cRand.Rand(m_cntSquare / 3) + 1;
                }
                if (m_cntSquare + cntAdd > 11) {
                    cntAdd = 1;
                }
                n = a_w * a_h / m_cntSquare;
                if (n < 2) {
                    return false;
                }
                j = m_cntSquare;
                while (j < m_cntSquare + cntAdd) {
                    int cnt = 0;
                    m_aaaSquare[j][cnt][0] = 0;
                    m_aaaSquare[j][cnt][1] = 0;
                    x0 = 0;
                    y0 = 0;
                    ++cnt;
                    int dirPrev = -1;
                    // Each extra is a path from (0, 0) made of straight runs in newly drawn
                    // directions, and a run stops before revisiting a cell. Once the path has n
                    // cells, it is shifted so that its smallest x and y are 0.
                    while (true) {
                        int dir = cRand.Rand(4);
                        if (dir != dirPrev) {
                            dirPrev = dir;
                            lenSquare = cRand.Rand(n - cnt + 1);
                            if (lenSquare < 0) {
                                lenSquare = 1;
                            }
                            if (lenSquare > a_w) {
                                lenSquare = a_w;
                            }
                            if (lenSquare > a_h) {
                                lenSquare = a_h;
                            }
                            switch (dir) {
                                case 0:
                                    for (i = 0; i < lenSquare; ++i) {
                                        int k;
                                        for (k = 0; k < cnt && (m_aaaSquare[j][k][0] != m_aaaSquare[j][cnt - 1][0]
                                                || m_aaaSquare[j][k][1] != m_aaaSquare[j][cnt - 1][1] - 1); ++k) {
                                        }
                                        if (k < cnt) {
                                            break;
                                        }
                                        m_aaaSquare[j][cnt][0] = m_aaaSquare[j][cnt - 1][0];
                                        m_aaaSquare[j][cnt][1] = m_aaaSquare[j][cnt - 1][1] - 1;
                                        ++cnt;
                                        if (y0 > m_aaaSquare[j][cnt - 1][1]) {
                                            y0 = m_aaaSquare[j][cnt - 1][1];
                                        }
                                    }
                                    break;
                                case 1:
                                    for (i = 0; i < lenSquare; ++i) {
                                        int k;
                                        for (k = 0; k < cnt && (m_aaaSquare[j][k][0] != m_aaaSquare[j][cnt - 1][0] - 1
                                                || m_aaaSquare[j][k][1] != m_aaaSquare[j][cnt - 1][1]); ++k) {
                                        }
                                        if (k < cnt) {
                                            break;
                                        }
                                        m_aaaSquare[j][cnt][0] = m_aaaSquare[j][cnt - 1][0] - 1;
                                        m_aaaSquare[j][cnt][1] = m_aaaSquare[j][cnt - 1][1];
                                        ++cnt;
                                        if (x0 > m_aaaSquare[j][cnt - 1][0]) {
                                            x0 = m_aaaSquare[j][cnt - 1][0];
                                        }
                                    }
                                    break;
                                case 2:
                                    for (i = 0; i < lenSquare; ++i) {
                                        int k;
                                        for (k = 0; k < cnt && (m_aaaSquare[j][k][0] != m_aaaSquare[j][cnt - 1][0]
                                                || m_aaaSquare[j][k][1] != m_aaaSquare[j][cnt - 1][1] + 1); ++k) {
                                        }
                                        if (k < cnt) {
                                            break;
                                        }
                                        m_aaaSquare[j][cnt][0] = m_aaaSquare[j][cnt - 1][0];
                                        m_aaaSquare[j][cnt][1] = m_aaaSquare[j][cnt - 1][1] + 1;
                                        ++cnt;
                                    }
                                    break;
                                case 3:
                                    for (i = 0; i < lenSquare; ++i) {
                                        int k;
                                        for (k = 0; k < cnt && (m_aaaSquare[j][k][0] != m_aaaSquare[j][cnt - 1][0] + 1
                                                || m_aaaSquare[j][k][1] != m_aaaSquare[j][cnt - 1][1]); ++k) {
                                        }
                                        if (k < cnt) {
                                            break;
                                        }
                                        m_aaaSquare[j][cnt][0] = m_aaaSquare[j][cnt - 1][0] + 1;
                                        m_aaaSquare[j][cnt][1] = m_aaaSquare[j][cnt - 1][1];
                                        ++cnt;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (cnt >= n) {
                                m_aCntSquare[j] = cnt;
                                for (i = 0; i < cnt; ++i) {
                                    m_aaaSquare[j][i][0] -= x0;
                                    m_aaaSquare[j][i][1] -= y0;
                                }
                                ++j;
                                break;
                            }
                        }
                    }
                }
                m_cntSquare += cntAdd;
            }

            // Boxes are computed, and the attempt accepted, only for modes 3 and 1 or when there
            // are more than w * h / 15 + 1 pieces; a 6 by 6 grid needs 4 or more. A piece wider
            // than either side fails.
            if (m_mode == 3 || m_mode == 1 || m_cntSquare > a_w * a_h / 15 + 1) {
                // bounding box of every square
                for (i = 0; i < m_cntSquare; ++i) {
                    int xmin = m_aaaSquare[i][0][0];
                    int ymin = m_aaaSquare[i][0][1];
                    int xmax = m_aaaSquare[i][0][0];
                    int ymax = m_aaaSquare[i][0][1];
                    for (j = 1; j < m_aCntSquare[i]; ++j) {
                        if (xmin > m_aaaSquare[i][j][0]) {
                            xmin = m_aaaSquare[i][j][0];
                        }
                        if (ymin > m_aaaSquare[i][j][1]) {
                            ymin = m_aaaSquare[i][j][1];
                        }
                        if (xmax < m_aaaSquare[i][j][0]) {
                            xmax = m_aaaSquare[i][j][0];
                        }
                        if (ymax < m_aaaSquare[i][j][1]) {
                            ymax = m_aaaSquare[i][j][1];
                        }
                    }
                    m_aaWHSquare[i][0] = xmax - xmin + 1;
                    m_aaWHSquare[i][1] = ymax - ymin + 1;
                    m_aaWHSquare[i][2] = xmin;
                    m_aaWHSquare[i][3] = ymin;
                    if (m_aaWHSquare[i][0] > a_w || m_aaWHSquare[i][0] > a_h) {
                        return false;
                    }
                }
                // Mode 3 rebuilds the grid from the shifted and mirrored pieces.
                if (m_mode == 3) {
                    for (j = 0; j < 20; ++j) {
                        for (i = 0; i < 20; ++i) {
                            m_aaData[j][i] = 0;
                        }
                    }
                    for (i = 0; i < m_cntSquare; ++i) {
                        for (j = 0; j < m_aCntSquare[i]; ++j) {
                            m_aaData[m_aaaSquare[i][j][1]][m_aaaSquare[i][j][0]] = i + 1;
                        }
                    }
                }
                return true;
            }
            return false;
        }

		//direction of a neighbouring cell holding 2: up -1, down -2, left -3, right -4, none 0
		public int	CheckDataColorLink(int wX,int wY)
		  {
			int z;
			z = 0;
			// Bounds come from m_wFinal and m_hFinal, which GetData sets before each attempt.
			if(wY-1 >= 0 && m_aaData[wY-1][wX] == 2) z = -1;
			else if(wY+1 < m_hFinal && m_aaData[wY+1][wX] == 2) z = -2;
			else if(wX-1 >= 0 && m_aaData[wY][wX-1] == 2) z = -3;
			else if(wX+1 < m_wFinal && m_aaData[wY][wX+1] == 2) z = -4;
			else z = 0;

			return z;
		  }

		//rejects groups that are too large or span a whole row, column or board, and groups of identical shape
		public boolean	CheckBaseData(int wWin,int hWin)
		  {
			boolean z;
			int i,i1,j;
			int wMin,wMax,hMin,hMax;

			z = false;
			for(i = 0;i < m_cntSquare;i++)
			  {
				// Piece size limit: half the area for boards over 9 cells, half plus one
				// otherwise, so 5 cells on 3 by 3 and 8 on 4 by 4. The loop also fills each
				// piece's width and height.
				if(wWin*hWin > 9 && m_aCntSquare[i] > wWin*hWin/2) break;
				if(wWin*hWin <= 9 && m_aCntSquare[i] > wWin*hWin/2+1) break;

				wMin = m_aaaSquare[i][0][0]; hMin = m_aaaSquare[i][0][1];
				wMax = m_aaaSquare[i][0][0]; hMax = m_aaaSquare[i][0][1];
				for(j = 1;j < m_aCntSquare[i];j++)
				  {
					if(wMin > m_aaaSquare[i][j][0]) wMin = m_aaaSquare[i][j][0];
					if(hMin > m_aaaSquare[i][j][1]) hMin = m_aaaSquare[i][j][1];
					if(wMax < m_aaaSquare[i][j][0]) wMax = m_aaaSquare[i][j][0];
					if(hMax < m_aaaSquare[i][j][1]) hMax = m_aaaSquare[i][j][1];
				  }
				m_aaWHSquare[i][0] = wMax-wMin+1;
				m_aaWHSquare[i][1] = hMax-hMin+1;
				// Also rejected: a solid rectangle covering half the board or more, a single
				// full-height column, a single full-width row, and a box spanning the whole board
				// when it has more than 9 cells.
				if((m_aaWHSquare[i][0]*m_aaWHSquare[i][1] == m_aCntSquare[i] && m_aaWHSquare[i][0]*m_aaWHSquare[i][1] >= wWin*hWin/2)
					|| (m_aaWHSquare[i][0] == 1 && m_aaWHSquare[i][1] == hWin) 
					|| (m_aaWHSquare[i][1] == 1 && m_aaWHSquare[i][0] == wWin) 
					|| (m_aaWHSquare[i][0] == wWin && m_aaWHSquare[i][1] == hWin && wWin*hWin > 9) 
					|| (m_aaWHSquare[i][0] == wWin && m_aaWHSquare[i][1] == hWin && wWin*hWin > 9)
					) break;
			  }
			if(i < m_cntSquare) return z;
			// Skipped in mode 1 unless there are exactly 2 pieces. Two pieces with equal cell
			// count and box are duplicates when every cell of the first, measured from its first
			// cell, has a cell at the same offset in the second.
			if(!(m_mode == 1 && m_cntSquare != 2))
			  {
				for(i = 0;i < m_cntSquare-1;i++)
				  {
					for(i1 = i+1;i1 < m_cntSquare;i1++)
					  {
						if(m_aCntSquare[i] == m_aCntSquare[i1])
						  {
							if(m_aaWHSquare[i][0] == m_aaWHSquare[i1][0] && m_aaWHSquare[i][1] == m_aaWHSquare[i1][1])
							  {
								for(j = 0;j < m_aCntSquare[i];j++)
								  {
									int i2;

									for(i2 = 0;i2 < m_aCntSquare[i1];i2++)
									  {
										if(m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0] == m_aaaSquare[i1][i2][0]-m_aaaSquare[i1][0][0] 
												&& m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1] == m_aaaSquare[i1][i2][1]-m_aaaSquare[i1][0][1]) break;
									  }
									//100 marks a cell without a counterpart
									if(i2 >= m_aCntSquare[i1]) { j = 100; break; }
								  }
								// j stayed below 100, so every cell found a counterpart and a
								// duplicate pair has been found.
								if(j != 100) break;
							  }
						  }
					  }
					if(i1 < m_cntSquare) break;
				  }
				if(i < m_cntSquare-1) return z;
			  }
			z = true;

			return z;
		  }
	}
}
