/*
 * Runs a swap puzzle made of two-cell pieces, plus an animated rule demo on a smaller board. Each
 * cell value is (colour+1)*100 + piece*2 + end; an empty cell is -1. CGameData028 builds a solved
 * layout and records each piece's home slot, end colours and orientation in aaBox. CreateGameData
 * scrambles that layout by swapping same-orientation pieces. Touch messages drag a piece onto
 * another slot and preview the swap from the snapshot aaData2; on release, UpdateData tests
 * through CheckData whether every cell has an orthogonal neighbour of the same colour.
 * CreateRuleData precomputes a move list on a fixed-seed board, and PaintRule replays it as a
 * timed loop.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiEmpty;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Drives the uiRule, btnHelp, btnRe, flag and rule-timer members it inherits from CGameMainBase.
 */
public class CGameMain0028 extends CGameMainBase {
	/**
	 * Number of moves CreateRuleData stored in aaRule; PaintRule advances flagPaintRule only up to
	 * cntPaintRule-1.
	 */
	int cntPaintRule;
	/**
	 * Grid capacity of 7 columns by 9 rows: every board array is sized by MX and MY, and GetData
	 * clamps W and H to them.
	 */
	int MX = 7;
	int MY = 9;
	/**
	 * Number of colour bitmaps (aBmpMain 0-7); the generator also uses MColor*2 as the largest
	 * piece count.
	 */
	int MColor = 8;
	CGameData028 cData = new CGameData028();
	/**
	 * Cell pitch in pixels, so the full 7-column uiAll is 462 pixels wide.
	 */
	int space = 66;
	/**
	 * Slots 0-7 hold cell colours; 11-14 are the vertical frame states (no end matched, both,
	 * first only, second only) and 21-24 the horizontal ones; 18/19 and 28/29 are focus flashes;
	 * 20 is the drag image that OnMessage repaints.
	 */
	Bitmap[] aBmpMain = new Bitmap[30];
	CUiEmpty uiAll = new CUiEmpty(space * MX, space * MY);
	CUiPic[][] aaPicBox = new CUiPic[MY][MX];
	CUiPic[][] aaPicFrame = new CUiPic[MY][MX];
	CUiPic picSelect = new CUiPic(-1);
	CUiEffect[] aEffFocus = new CUiEffect[2];
	/**
	 * aaData is the live board, aaData0 the scrambled start that reset restores, and aaData2 a
	 * snapshot taken before a drag or help.
	 */
	int[][] aaData = new int[MY][MX];
	int[][] aaData0 = new int[MY][MX];
	int[][] aaData2 = new int[MY][MX];
	/**
	 * Maps a generated colour index to a colour bitmap index and is reshuffled from cData's stream
	 * for each level.
	 */
	int[] aColor = new int[MColor];
	/**
	 * -1 means no help; 0 means the board reshuffles every 333 time units; a positive value
	 * reveals flagHelp*2 steps of pieces at their home slots.
	 */
	int flagHelp = -1;

	Point ptFocus = new Point(0, 0);
	/**
	 * Row 0 holds the drag source (slot x, slot y, piece) and row 1 the slot being previewed;
	 * aaSelect[0][0] == -1 means no drag.
	 */
	int[][] aaSelect = new int[2][3];
	/**
	 * Offset from the pointer to the drag image's top-left, kept while the image follows the
	 * pointer.
	 */
	Point ptSpace=new Point();
	Point ptCheck = new Point();
	CTimeHW ctHelp=new CTimeHW();
	
	/**
	 * The rule demo uses a 6-wide, 5-high board with its own generator, grids and board copies.
	 */
	int MYR = 5;
	int MXR = 6;
	CGameData028 cDataR = new CGameData028();
	CUiPic[][] aaPicBoxR = new CUiPic[MY][MX];
	CUiPic[][] aaPicFrameR = new CUiPic[MY][MX];
	/**
	 * First index: 0 is the piece moving from the source, 1 the piece moving back; second index: 0
	 * first end, 1 second end, 2 frame.
	 */
	CUiEffect[][] aaEffMoveR=new CUiEffect[2][3];
	int[][] aaDataR = new int[MY][MX];
	int[][] aaData2R = new int[MY][MX];
	int[][] aaData0R = new int[MY][MX];
	/**
	 * Each row is {fromX, fromY, homeX, homeY}; ten rows cover the nine-piece demo, which needs at
	 * most one move per piece.
	 */
	int[][] aaRule=new int[10][4];

	public CGameMain0028() {
		super(
				R.drawable.back001, 
				btnHelp, 
				btnRe, 
				1);
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g028_001);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g028_002);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g028_003);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g028_004);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g028_005);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g028_006);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g028_007);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g028_008);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g028_101);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g028_102);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g028_103);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g028_104);
		aBmpMain[18] = ImageHW.GetBmp(R.drawable.g028_111);
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.g028_112);
		aBmpMain[20] = ImageHW.GetBmp(R.drawable.g028_101,true);
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g028_201);
		aBmpMain[22] = ImageHW.GetBmp(R.drawable.g028_202);
		aBmpMain[23] = ImageHW.GetBmp(R.drawable.g028_203);
		aBmpMain[24] = ImageHW.GetBmp(R.drawable.g028_204);
		aBmpMain[28] = ImageHW.GetBmp(R.drawable.g028_211);
		aBmpMain[29] = ImageHW.GetBmp(R.drawable.g028_212);

		// uiAll starts at (0,100); CreateGameData recentres it once the trimmed board size is
		// known.
		Add(uiAll,0,100);
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				aaPicBox[y][x] = new CUiPic(-1);
				uiAll.Add(aaPicBox[y][x], space * x, space * y);
			}
		}
		// Frames share the box positions and are added after the boxes; only cells holding a
		// piece's first end show one.
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				aaPicFrame[y][x] = new CUiPic(-1);
				uiAll.Add(aaPicFrame[y][x], space * x, space * y);
			}
		}

		// Flash 0 marks the drag source and flash 1 the current target; OnMessage swaps in the
		// vertical or horizontal bitmap.
		for (int j = 0; j < 2; j++) {
			aEffFocus[j] = new CUiEffect();
			aEffFocus[j].SetFlash(1, 0, 800000000, aBmpMain[j + 18], 800000, -5, -5, -5, -5,
					192, 255, 0, 0, 1, 1, 1, 1);
			uiAll.Add(aEffFocus[j],0,0);
		}
		
		// The drag image uses bitmap 20, which OnMessage clears and redraws with the grabbed
		// piece's colours; alpha 128 is about half of the 255 used for full opacity elsewhere.
		picSelect.m_bmpArea = aBmpMain[20];
		picSelect.m_alpha=128;
		uiAll.Add(picSelect,0,100);
		
		// The rule grid is centred: (480 - 6*66)/2 = 42 pixels from the left, 70 pixels from the
		// top.
		for (int y = 0; y < MYR; y++) {
			for (int x = 0; x < MXR; x++) {
				aaPicBoxR[y][x] = new CUiPic(-1);
				uiRule.Add(aaPicBoxR[y][x], space * x+(480-MXR*space)/2, space * y+70);
			}
		}
		for (int y = 0; y < MYR; y++) {
			for (int x = 0; x < MXR; x++) {
				aaPicFrameR[y][x] = new CUiPic(-1);
				uiRule.Add(aaPicFrameR[y][x], space * x+(480-MXR*space)/2, space * y+70);
			}
		}
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < 3; i++) {
				aaEffMoveR[j][i] = new CUiEffect();
				uiRule.Add(aaEffMoveR[j][i]);
			}
		}
	}

	/**
	 * Ends any drag by hiding both focus flashes and the drag image and clearing the selection;
	 * aaData is left alone, so a previewed swap stays on the board.
	 */
	public void SetData0(){
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		picSelect.m_isShow=false;
		aaSelect[0][0] = -1;
	}

	@Override
	void CreateGameData() {
		super.CreateGameData();
		
		// gameData
		int w = 4, h = 4, c = 4;
		int lv = CGV.levelSelect;
		// Picks width, height and piece count from mode and level. For example, mode 1 at level
		// 200 gives 5x6 with 9 pieces, and mode 2 at level 650 gives 6x7 with 10+650/300 = 12
		// pieces.
		switch (CGV.modeSelect) {
		case 0:
			w = 4;
			if (lv < 5) {
				h = 4;
				c = 5;
			} else {
				h = 5;
				if (lv < 30) {
					c = 6;
				} else {
					c = 7;
				}
			}
			break;
		case 1:
			w = 5;
			if (lv < 150) {
				h = 5;
			} else {
				h = 6;
			}
			if (lv < 150) {
				c = 8;
			} else {
				c = 9;
			}
			break;
		case 2:
			w = 6;
			if (lv < 300) {
				h = 6;
			} else {
				h = 7;
			}
			c = 10 + lv / 300;
			break;
		case 3:
			w = 7;
			h = MY-1;
			c = 12 + (lv / 300);
			break;
		default:
			w = 7;
			h = MY;
			cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
			c = 15 + cData.Rand(2);
			break;
		}
		// Seeding with mode*10000+level makes the layout, colour map and scramble of a level
		// repeatable.
		cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
		cData.GetData(w, h, c);
		CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
		// Clears drag state. The next call centres the board: with W=5 and H=6, x = (480-330)/2 =
		// 75 and y = 66*(9-6)/2+90 = 189.
		SetData0();

		// board
		SetChildPos(uiAll,
				(480-space*cData.W)/2,
				space*(MY-cData.H)/2+90);

		// color
		CGV.SetArray(aColor, MColor, 0);
		CGV.RandArray(aColor, MColor, cData);
		int[] colorBuf = new int[MColor];

		// show
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				// Empty cells hide both pictures; a frame is shown only on an even value, meaning
				// the piece's first end.
				if (aaData[y][x] < 0){
					aaPicBox[y][x].m_isShow = false;
					aaPicFrame[y][x].m_isShow = false;
				}else{
					aaPicBox[y][x].m_isShow = true;
					if (aaData[y][x] % 2 == 0) {
						aaPicFrame[y][x].m_isShow = true;
					} else {
						aaPicFrame[y][x].m_isShow = false;
					}
				}
			}
		}
		// Rotation is set per home slot: a vertical slot turns its top cell 0 and bottom cell 180,
		// a horizontal slot its cells -90 and -270.
		for (int n = 0; n < cData.C; n++){
			int x=cData.aaBox[n][0];
			int  y=cData.aaBox[n][1];
			int x2=cData.aaBox[n][3];
			int y2=cData.aaBox[n][4];
			if (cData.aaBox[n][6] % 2 == 0) {
				aaPicBox[y][x].rotation = 0;
				aaPicBox[y2][x2].rotation = 180;
			} else {
				aaPicBox[y][x].rotation = -90;
				aaPicBox[y2][x2].rotation = -270;
				
			}
		}

		//change
		do{
			// Each round makes C + Rand(C/2) random swaps. The enclosing do-while repeats rounds
			// while UpdateData still reports a solved board, so play never starts solved.
			int cntx=cData.Rand(cData.C/2)+cData.C;
			for (int i=0;i<cntx;i++){
				int n=cData.Rand(cData.C);
				int m=0;
				// Only slots of the same orientation parity are paired, because ChagneData places
				// the second end below or to the right according to the piece's orientation.
				do {
					m = cData.Rand(cData.C);
				} while (m == n || cData.aaBox[m][6] % 2 != cData.aaBox[n][6] % 2);
				ChagneData(cData, aaData, cData.aaBox[n][0], cData.aaBox[n][1],
						cData.aaBox[m][0], cData.aaBox[m][1]);		
			}
		}while(UpdateData());
	
		// Saves the scrambled start for the reset button. The help allowance is C/3 in modes 0-3
		// (12 pieces give 4) and 2 otherwise.
		CGV.CopyIntArray2(aaData0, aaData, MY, MX);
		//set help
		btnHelp.SetMaxHelp(CGV.modeSelect<4?cData.C / 3:2, 0);
		flagHelp=-1;
	}
	
	/**
	 * Swaps the pieces whose first ends sit at (x0,y0) and (x,y), rebuilding all four cells from
	 * aaBox colours. The piece id is value%100/2: 512 is colour index 4, piece 6, end 0. Both
	 * positions must hold first ends of same-orientation pieces, or the second-end writes land on
	 * the wrong cells.
	 */
	void ChagneData(CGameData028 cd,int[][] aa,int x0,int y0,int x,int y){
		// Both ids are read before any write, because the first write overwrites (x,y).
		int n0=aa[y0][x0]%100/2;
		int n=aa[y][x]%100/2;
		aa[y][x]=(cd.aaBox[n0][2]+1)*100+n0*2+0;
		if (cd.aaBox[n0][6] % 2 == 0) {
			aa[y + 1][x] = (cd.aaBox[n0][5]+ 1)*100 + n0*2+1;
		} else {
			aa[y][x + 1] = (cd.aaBox[n0][5]+ 1)*100+ n0*2+1;
		}
		aa[y0][x0]=(cd.aaBox[n][2]+ 1)*100+ n*2+0;
		if (cd.aaBox[n][6] % 2 == 0) {
			aa[y0 + 1][x0] = (cd.aaBox[n][5]+ 1)*100+ n*2+1;
		} else {
			aa[y0][x0 + 1] = (cd.aaBox[n][5]+ 1)*100+ n*2+1;
		}
	}
	
	/**
	 * Runs CheckData on aaData, repaints each cell through aColor, and sets one frame per home
	 * slot from its two ends' match flags. It returns true only when every slot has both ends
	 * matched, which is the win test.
	 */
	public boolean UpdateData(){
		int r=0;
		cData.CheckData(aaData);
		for (int y = 0; y < cData.H; y++) {
			for (int x = 0; x < cData.W; x++) {
				if (aaData[y][x] >= 0) {
					aaPicBox[y][x].m_bmpArea = aBmpMain[aColor[aaData[y][x] / 100-1]];
				}
			}
		}
		for (int n = 0; n < cData.C; n++){
			int x=cData.aaBox[n][0];
			int  y=cData.aaBox[n][1];
			int x2=cData.aaBox[n][3];
			int y2=cData.aaBox[n][4];
			int n2=0;
			// For example, first end flagged 1 and second 0 selects 13; a horizontal slot adds 10
			// and uses 23.
			if (cData.aaCheck[y][x] == 0 && cData.aaCheck[y2][x2] == 0) {
				n2 = 11;
			} else if (cData.aaCheck[y][x] == 1 && cData.aaCheck[y2][x2] == 1) {
				n2 = 12;
			} else if (cData.aaCheck[y][x] == 1 && cData.aaCheck[y2][x2] == 0) {
				n2 = 13;
			} else {
				n2 = 14;
			}
			aaPicFrame[y][x].m_bmpArea = aBmpMain[cData.aaBox[n][6]%2==0?n2:n2+10];
			if (n2!=12)
				r++;
		}
		return r==0;
	}
	
	/**
	 * Copies only the W x H area in use, not the full MX x MY arrays.
	 */
	public void CopyData(int[][] aa,int[][] bb){
		for (int y = 0; y < cData.H; y++) {
			for (int x = 0; x < cData.W; x++) {
				aa[y][x]=bb[y][x];
			}
		}
	}
	//================================================
	// flag,time
	public void UpdateFlag() {
		// Runs once per change of m_flagNext and restarts m_ctimeFlag. State 1 waits 100 units,
		// state 100 (play) gets a very long limit, and 10000 and 20000 set CGameMain.m_flagNext to
		// 9999 and 19999.
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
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
				m_timeFlag = 100;
				CGameMain.m_flagNext = 19999;
				break;
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	/**
	 * Acts only once the flag has settled and m_ctimeFlag has reached m_timeFlag; only state 1
	 * advances, to 100.
	 */
	public void Timer() {
		if (m_flagMain != m_flagNext)
			return;
		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag)
			return;

		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		default:
			break;
		}
	}
	//================================================
	
	@Override
	public void OnPaint(Point pt) {
		// Help was shown and has closed: restore the board saved before help and re-show the cells
		// the reveal branch hid.
		if (flagHelp>=0&&!btnHelp.isShowHelp){
			flagHelp=-1;
			CopyData(aaData, aaData2);
			for (int y = 0; y < cData.H; y++) {
				for (int x = 0; x < cData.W; x++) {
					if (aaData[y][x]>=0){
						aaPicBox[y][x].m_isShow = true;
						if (aaData[y][x] % 2 == 0) {
							aaPicFrame[y][x].m_isShow = true;
						}
					}
				}
			}
			UpdateData();		
		}else if (flagHelp==0&&ctHelp.Get()==ctHelp.GetSetTime()){
			SetHelp();
		}
		
		// While dragging, the image follows CGV.msgPt less the grab offset.
		if (aaSelect[0][0]>=0){
			picSelect.m_ptPos.set(
					CGV.msgPt.x-ptSpace.x, 
					CGV.msgPt.y-ptSpace.y);
		}
		
		// Timer may set m_flagNext, and UpdateFlag applies it in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	void SetHelp(){
		// Shuffle mode uses CGV.RandMath, not cData, so it leaves the level's seeded stream
		// untouched. It repeats until the board is unsolved and re-arms ctHelp for the next step.
		if (flagHelp==0){
			ctHelp.Set(0, 333);
			do {
				for (int n = 0; n < cData.C; n++){
					int m=0;
					do 
					{
						m = CGV.RandMath(cData.C);
					} while (m == n || cData.aaBox[m][6] % 2 != cData.aaBox[n][6] % 2);
					ChagneData(cData, aaData, cData.aaBox[n][0], cData.aaBox[n][1],
							cData.aaBox[m][0], cData.aaBox[m][1]);		
				}
			}while(UpdateData());
		}else{
			// Reveal mode blanks the whole board, then shows pieces at their home slots in
			// solution colours.
			for (int y = 0; y < cData.H; y++) {
				for (int x = 0; x < cData.W; x++) {
					aaData[y][x]=-1;
					aaPicBox[y][x].m_isShow=false;
					aaPicFrame[y][x].m_isShow = false;
				}
			}
			
			int m=0;
			int n=0;
			int n0=-1;
			// Makes flagHelp*2 steps from piece 0. Each step moves to the first neighbour piece
			// that is neither the current nor the previous one, checking the second end up, left,
			// down, right, then the first end; a piece may come up again.
			while (m<flagHelp*2){
				int x0=cData.aaBox[n][0];
				int y0=cData.aaBox[n][1];
				int x=cData.aaBox[n][3];
				int y=cData.aaBox[n][4];
				aaPicFrame[y0][x0].m_isShow=true;
				aaPicBox[y0][x0].m_isShow=true;
				aaPicBox[y][x].m_isShow=true;
				aaData[y0][x0]=(cData.aaBox[n][2]+1)*100+n+0;
				aaData[y][x]=(cData.aaBox[n][5]+1)*100+n+1;
				m++;
				int n2=0;
				if (y > 0&&cData.aaData[y-1][x] >= 0 
						&& cData.aaData[y-1][x]%100/2!=n0
						&& cData.aaData[y-1][x]%100/2!=n)
					n2 = cData.aaData[y-1][x]%100/2;
				else if (x > 0 && cData.aaData[y][x-1] >= 0 
						&& cData.aaData[y][x-1]%100/2 != n0
						&& cData.aaData[y][x-1]%100/2 != n)
					n2 = cData.aaData[y][x-1]%100/2;
				else if (y < cData.H - 1 && cData.aaData[y+1][x] >= 0 
						&& cData.aaData[y+1][x]%100/2 != n0
						&& cData.aaData[y+1][x]%100/2 != n)
					n2 = cData.aaData[y+1][x]%100/2;
				else if (x < cData.W - 1 && cData.aaData[y][x+1] >= 0 
						&& cData.aaData[y][x+1]%100/2 != n0
						&& cData.aaData[y][x+1]%100/2 != n)
					n2 = cData.aaData[y][x+1]%100/2;
				else if (y0 > 0 && cData.aaData[y0-1][x0] >= 0 
						&& cData.aaData[y0-1][x0]%100/2 != n0
						&& cData.aaData[y0-1][x0]%100/2 != n)
					n2 = cData.aaData[y0-1][x0]%100/2;
				else if (x0 > 0 && cData.aaData[y0][x0-1] >= 0 
						&& cData.aaData[y0][x0-1]%100/2 != n0
						&& cData.aaData[y0][x0-1]%100/2 != n)
					n2 = cData.aaData[y0][x0-1]%100/2;
				else if (y0 < cData.H - 1 && cData.aaData[y0+1][x0] >= 0 
						&& cData.aaData[y0+1][x0]%100/2 != n0
						&& cData.aaData[y0+1][x0]%100/2 != n)
					n2 = cData.aaData[y0+1][x0]%100/2;
				else
					n2 = cData.aaData[y0][x0+1]%100/2;
				n0=n;
				n=n2;
			}
		}
		// Both branches end by recomputing match flags and frame bitmaps.
		UpdateData();
	}
	
	@Override
	public void OnMessage(Point pt, int message,int p1,int p2) {
		// Input is ignored until the state flag is positive.
		if (m_flagMain<=0)
			return;
		super.OnMessage(pt,message,p1,p2);

		// Reset drops any drag and restores the scrambled start saved in aaData0.
		if (CGV.IsMouseUp(btnRe)){
			SetData0();
			CGV.CopyIntArray2(aaData, aaData0, cData.H, cData.W);
			UpdateData();
		} else if (flagHelp<0 && btnHelp.isShowHelp){
			SetData0();
			CopyData(aaData2, aaData);
			
			flagHelp = btnHelp.m_nowHelp;
			SetHelp();
		} else if (m_flagMain==100&&flagHelp<0) {
			if (message==2||message==1){
				// check if in box
				ptCheck.set(pt.x-uiAll.m_ptPos.x,pt.y-uiAll.m_ptPos.y);
				for (int y = 0; y < cData.H; y++) {
					for (int x = 0; x < cData.W; x++) {
						int n=aaData[y][x]%100/2;
						if (aaPicFrame[y][x].m_isShow && CGV.IsInRect2(ptCheck.x, ptCheck.y, 
								aaPicFrame[y][x].m_ptPos.x, aaPicFrame[y][x].m_ptPos.y,
								space + cData.aaBox[n][6] % 2 * space, 
								space + (1 - cData.aaBox[n][6] % 2) * space)) {
				
							// focus
							if (message==2){
								
								// Message 2 starts a drag, with source and target both set to this
								// slot.
								aaSelect[0][0] = x;
								aaSelect[0][1] = y;
								aaSelect[0][2] = n;
								
								aaSelect[1][0] = x;
								aaSelect[1][1] = y;
								aaSelect[1][2] = n;
				
								ptSpace.set(
									pt.x-aaPicFrame[y][x].m_ptPos.x,
									pt.y-aaPicFrame[y][x].m_ptPos.y);
								
								// Builds the drag image: the first-end colour at 0, the second-end
								// colour at space-6 = 60 pixels down, and frame 11 on top.
								ImageHW.FillBmp(aBmpMain[20], 0);
								ImageHW.DrawBmp(aBmpMain[aColor[cData.aaBox[n][2]]], aBmpMain[20], 0, 0);
								ImageHW.DrawBmp(aBmpMain[aColor[cData.aaBox[n][5]]], aBmpMain[20], 0, space-6);
								ImageHW.DrawBmp(aBmpMain[11], aBmpMain[20], 0, 0);
								picSelect.m_isShow=true;
								picSelect.rotation=cData.aaBox[n][6]%2==0?0:-90;
								// A horizontal piece reuses the vertical image rotated -90, and
								// the grab offset moves half a cell left and down with it.
								if (cData.aaBox[n][6] % 2 == 1){
									ptSpace.x-=space/2;
									ptSpace.y+=space/2;
								}
								
								// This snapshot is the base that every preview swap during the
								// drag starts from.
								CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
								aEffFocus[0].m_isShow=true;
								aEffFocus[0].m_ptPos.set(
										aaPicBox[y][x].m_ptPos.x, 
										aaPicBox[y][x].m_ptPos.y);
								aEffFocus[0]._aBmp[0]=cData.aaBox[n][6] % 2==0?aBmpMain[18]:aBmpMain[28];
							}else if (message==1&&aaSelect[0][0] > -1
									&&cData.aaBox[n][6] % 2==cData.aaBox[aaSelect[0][2]][6] % 2
									&&!(x==aaSelect[1][0]&&y==aaSelect[1][1])) {
								// change
								CGV.CopyIntArray2(aaData,aaData2, cData.H, cData.W);
								
								// Message 1 over a new same-orientation slot first restores the
								// snapshot, so only one swap is previewed at a time; returning to
								// the source shows the board unswapped.
								aaSelect[1][0] = x;
								aaSelect[1][1] = y;
								aaSelect[1][2] = n;
								
								if (x==aaSelect[0][0]&&y==aaSelect[0][1]){
									aEffFocus[1].m_isShow=false;
								}else{
									// Same cell rewrite as ChagneData, but using the piece
									// recorded when the drag started.
									int x0 = aaSelect[0][0];
									int y0 = aaSelect[0][1];
									int n0 = aaSelect[0][2];
									aaData[y][x]=(cData.aaBox[n0][2]+1)*100+n0*2+0;
									if (cData.aaBox[n0][6] % 2 == 0) {
										aaData[y + 1][x] = (cData.aaBox[n0][5]+ 1)*100 + n0*2+1;
									}
									else {
										aaData[y][x + 1] = (cData.aaBox[n0][5]+ 1)*100+ n0*2+1;
									}
									aaData[y0][x0]=(cData.aaBox[n][2]+ 1)*100+ n*2+0;
									if (cData.aaBox[n][6] % 2 == 0) {
										aaData[y0 + 1][x0] = (cData.aaBox[n][5]+ 1)*100+ n*2+1;
									}
									else {
										aaData[y0][x0 + 1] = (cData.aaBox[n][5]+ 1)*100+ n*2+1;
									}
									
									aEffFocus[1].m_isShow=true;
									aEffFocus[1].m_ptPos.set(
											aaPicBox[y][x].m_ptPos.x, 
											aaPicBox[y][x].m_ptPos.y);
									aEffFocus[1]._aBmp[0]=cData.aaBox[n][6] % 2==0?aBmpMain[19]:aBmpMain[29];
								}
								UpdateData();
							}
							// Leaves only the x loop; later rows are still scanned.
							break;
						}
					}
				}
			} else if (message==-1 && aaSelect[0][0] > -1){
				// Message -1 ends the drag and keeps the previewed swap as the move; a solved
				// board moves the state to 10000.
				SetData0();
				if (UpdateData()){
					m_flagNext = 10000;
				}
			}
		}
	}

	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		// A fixed seed gives the same 6x5, nine-piece demo every time.
		cDataR.SetRandSeed(61341324);
		cDataR.GetData(MXR, MYR, 9);
		CGV.CopyIntArray2(aaDataR, cDataR.aaData, MYR, MXR);
		for (int i=0;i<3;i++){
			aaEffMoveR[0][i].m_isShow=false;
			aaEffMoveR[1][i].m_isShow=false;
		}
		
		for (int y = 0; y < MYR; y++) {
			for (int x = 0; x < MXR; x++) {
				if (aaDataR[y][x] < 0){
					aaPicBoxR[y][x].m_isShow = false;
					aaPicFrameR[y][x].m_isShow = false;
				}else{
					aaPicBoxR[y][x].m_isShow = true;
					if (aaDataR[y][x] % 2 == 0) {
						aaPicFrameR[y][x].m_isShow = true;
					} else {
						aaPicFrameR[y][x].m_isShow = false;
					}
				}
			}
		}
		
		int n=0,m=0;
		for (n = 0; n < cDataR.C; n++){
			int x=cDataR.aaBox[n][0];
			int  y=cDataR.aaBox[n][1];
			int x2=cDataR.aaBox[n][3];
			int y2=cDataR.aaBox[n][4];
			if (cDataR.aaBox[n][6] % 2 == 0) {
				aaPicBoxR[y][x].rotation = 0;
				aaPicBoxR[y2][x2].rotation = 180;
			} else {
				aaPicBoxR[y][x].rotation = -90;
				aaPicBoxR[y2][x2].rotation = -270;
			}
		}
		// A single scramble round with no solved check, unlike CreateGameData.
		int cntx=cDataR.Rand(cDataR.C/2)+cDataR.C;
		for (int i=0;i<cntx;i++){
			n=cDataR.Rand(cDataR.C);
			do {
				m = cDataR.Rand(cDataR.C);
			} while (m == n || cDataR.aaBox[m][6] % 2 != cDataR.aaBox[n][6] % 2);
			ChagneData(cDataR, aaDataR, cDataR.aaBox[n][0], cDataR.aaBox[n][1],
					cDataR.aaBox[m][0], cDataR.aaBox[m][1]);		
		}

		// getData
		CGV.CopyIntArray2(aaData0R, aaDataR, MYR, MXR);
		// Builds the move list: each piece in id order is moved from its current first-end cell to
		// its home, unless it is already there. Setting x and y to 100 before break also ends the
		// y loop. Later swaps touch only that piece's current slot and its home, so pieces already
		// placed stay put.
		m=0;
		for (int c=0;c<cDataR.C;c++){
			for (int y=0;y<cDataR.H;y++){
				for (int x=0;x<cDataR.W;x++){
					if (aaDataR[y][x]%2!=0||aaDataR[y][x]%100/2!=c) // not 1stPiece
						continue;
					if (x==cDataR.aaBox[c][0]&&y==cDataR.aaBox[c][1]){ // is right
						 y=100;
						 x=100;
						 break;
					}
					aaRule[m][0]=x;
					aaRule[m][1]=y;
					aaRule[m][2]=cDataR.aaBox[c][0];
					aaRule[m][3]=cDataR.aaBox[c][1];
					m++;
					ChagneData(cDataR, aaDataR, x,y,
							cDataR.aaBox[c][0], cDataR.aaBox[c][1]);
					y=100;
					x=100;
					break;
				}
			}
		}
		// The moves were applied only to derive the list; the scrambled board is restored as the
		// demo's start.
		CGV.CopyIntArray2(aaDataR, aaData0R, MYR, MXR);
		UpdateDataR();
		
		// The first move starts after 2000 units.
		cntPaintRule=m;
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);

	}

	@Override
	void PaintRule(Point pt) {
		uiRule.OnPaintPre();
		Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);
		
		int x,y;
		// Each time the timer expires, the next step runs. A value of 1000 or more means a slide
		// just ended; below cntPaintRule-1 the next move starts; below 100 the solved board is
		// held; below 200 it fades back; below 300 it resets and loops.
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			// Commits the slide: restore the pre-move board, apply the swap, and pause 500 units.
			if (flagPaintRule >= 1000) {
				flagPaintRule %= 1000;

				int i=flagPaintRule;
				x=aaRule[i][0];
				y=aaRule[i][1];
				int x2=aaRule[i][2];
				int y2=aaRule[i][3];
				
				CGV.CopyIntArray2(aaDataR, aaData2R, MYR, MXR);
				ChagneData(cDataR, aaDataR, x, y, x2, y2);
				UpdateDataR();
				ctimePaintRule.Set(0, 500);
			} else if (flagPaintRule < cntPaintRule - 1) {
				flagPaintRule++;

				int i=flagPaintRule;
				x=aaRule[i][0];
				y=aaRule[i][1];
				int x2=aaRule[i][2];
				int y2=aaRule[i][3];

				int ex=aaPicBoxR[y][x].m_ptPos.x;
				int ey=aaPicBoxR[y][x].m_ptPos.y;
				int ex2=aaPicBoxR[y2][x2].m_ptPos.x;
				int ey2=aaPicBoxR[y2][x2].m_ptPos.y;
				int t=(int)Math.pow((ex-ex2)*(ex-ex2)+(ey-ey2)*(ey-ey2), 0.5);
				t*=5;
				
				// Keeps the pre-move board so the commit step can apply the swap to it.
				CGV.CopyIntArray2(aaData2R, aaDataR, MYR, MXR);
				int n2=aaDataR[y2][x2]%100/2;
				// Blanking both pieces' cells stops UpdateDataR from drawing pictures there during
				// the slide.
				aaDataR[y][x]=-1;
				aaDataR[y2][x2]=-1;
				if (cDataR.aaBox[n2][6] % 2 == 0) {
					aaDataR[y + 1][x] = -1;
					aaDataR[y2 + 1][x2] = -1;
				} else {
					aaDataR[y][x + 1] = -1;
					aaDataR[y2][x2 + 1] = -1;
				}
				int i1=aaDataR[y][x]%100/2;
				if (cDataR.aaBox[n2][6] % 2 == 0) {
					// Vertical pieces: each end and the frame (bitmap 11) slides between the two
					// slots; the second ends run one cell lower and turned 180.
					aaEffMoveR[0][0].SetMove2(0, 0, t,
							aaPicBoxR[y][x].m_bmpArea,
							ex,ey,ex2,ey2,
							255, 255,0,0,1,1,1,1);
					aaEffMoveR[1][0].SetMove2(0, 0, t,
							aaPicBoxR[y2][x2].m_bmpArea, 
							ex2,ey2,ex,ey,
							255, 255,0,0,1,1,1,1);
					
					aaEffMoveR[0][1].SetMove2(0, 0, t,
							aaPicBoxR[y+1][x].m_bmpArea,
							ex,ey+space,ex2,ey2+space,
							255,255,180,180,1,1,1,1);
					aaEffMoveR[1][1].SetMove2(0, 0, t,
							aaPicBoxR[y2+1][x2].m_bmpArea, 
							ex2,ey2+space,ex,ey+space,
							255, 255,180,180,1,1,1,1);

					aaEffMoveR[0][2].SetMove2(0, 0, t,
							aBmpMain[11],ex,ey,ex2,ey2,
							255, 255,0,0,1,1,1,1);
					aaEffMoveR[1][2].SetMove2(0, 0, t,
							aBmpMain[11], ex2,ey2,ex,ey,
							255, 255,0,0,1,1,1,1);
				} else {
					// Horizontal pieces: ends are turned -90 and -270, second ends run one cell to
					// the right, and the frame uses bitmap 21.
					aaEffMoveR[0][0].SetMove2(0, 0, t,
							aaPicBoxR[y][x].m_bmpArea, ex,ey,ex2,ey2,
							255, 255,-90,-90,1,1,1,1);
					aaEffMoveR[1][0].SetMove2(0, 0, t,
							aaPicBoxR[y2][x2].m_bmpArea, ex2,ey2,ex,ey,
							255, 255,-90,-90,1,1,1,1);
					
					aaEffMoveR[0][1].SetMove2(0, 0, t,
							aaPicBoxR[y][x+1].m_bmpArea, ex+space,ey,ex2+space,ey2,
							255,255,-270,-270,1,1,1,1);
					aaEffMoveR[1][1].SetMove2(0, 0, t,
							aaPicBoxR[y2][x2+1].m_bmpArea, ex2+space,ey2,ex+space,ey,
							255, 255,-270,-270,1,1,1,1);

					aaEffMoveR[0][2].SetMove2(0, 0, t,
							aBmpMain[21],ex,ey,ex2,ey2,
							255, 255,0,0,1,1,1,1);
					aaEffMoveR[1][2].SetMove2(0, 0, t,
							aBmpMain[21], ex2,ey2,ex,ey,
							255, 255,0,0,1,1,1,1);
							
				}
				
				// After the refresh, the moving cells and both frames are cleared so only the
				// sliding effects show them; 1000 is added to mark a slide in progress.
				UpdateDataR();
				aaPicBoxR[y][x].m_bmpArea=null;
				aaPicBoxR[y2][x2].m_bmpArea=null;
				if (cDataR.aaBox[n2][6] % 2 == 0) {
					aaPicBoxR[y + 1][x].m_bmpArea=null;
					aaPicBoxR[y2 + 1][x2].m_bmpArea=null;
				} else {
					aaPicBoxR[y][x + 1].m_bmpArea=null;
					aaPicBoxR[y2][x2 + 1].m_bmpArea=null;
				}
				aaPicFrameR[y][x].m_bmpArea=null;
				aaPicFrameR[y2][x2].m_bmpArea=null;

				ctimePaintRule.Set(0, t);
				
				flagPaintRule+=1000;			
			}else if (flagPaintRule<100){
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}else if (flagPaintRule<200){
				CGV.CopyIntArray2(aaDataR, aaData0R, cDataR.H, cDataR.W);
				UpdateDataR();
				
				flagPaintRule=200;
				ctimePaintRule.Set(0, 1000);
			}else if (flagPaintRule<300){
				for (y = 0; y < cDataR.H; y++) {
					for (x = 0; x < cDataR.W; x++) {
						aaPicBoxR[y][x].m_alpha = 255;
						aaPicFrameR[y][x].m_alpha = 255;
					}
				}
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		
		uiRule.OnPaint(ptShow);
		// Fades out an overlay of the solved colours over the scrambled board: at 500 of 1000
		// units alpha is 255-127 = 128. Frames from the scrambled board's flags are drawn opaque,
		// then the both-matched frame 12 or 22 is drawn with the fading alpha.
		if (flagPaintRule==200){
			int aa = 255 - ctimePaintRule.Get() * 255/ ctimePaintRule.GetSetTime();
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setAlpha(aa);
			for (y = 0; y < cDataR.H; y++) {
				for (x = 0; x < cDataR.W; x++) {
					if (aaDataR[y][x] >= 0) {
						CUiEffect._m_mtx.reset();
						CUiEffect._m_mtx.postTranslate(
								ptShow.x + aaPicBoxR[y][x].m_ptPos.x,
								ptShow.y + aaPicBoxR[y][x].m_ptPos.y);
						CUiEffect._m_mtx.postRotate(
								aaPicBoxR[y][x].rotation,
								ptShow.x + aaPicBoxR[y][x].m_ptPos.x+ aaPicBoxR[y][x].m_bmpArea.getWidth()/ 2,
								ptShow.y + aaPicBoxR[y][x].m_ptPos.y+ aaPicBoxR[y][x].m_bmpArea.getHeight()/ 2);
						CGV.cv.drawBitmap(
								aBmpMain[cDataR.aaData[y][x] / 100 - 1],
								CUiEffect._m_mtx, CUiEffect._m_pat);
						}
				}
			}
			for (int n = 0; n < cDataR.C; n++){
				x=cDataR.aaBox[n][0];
				y=cDataR.aaBox[n][1];
				int x2=cDataR.aaBox[n][3];
				int y2=cDataR.aaBox[n][4];
				int n2=0;
				if (cDataR.aaCheck[y][x] == 0 && cDataR.aaCheck[y2][x2] == 0) {
					n2 = 11;
				} else if (cDataR.aaCheck[y][x] == 1 && cDataR.aaCheck[y2][x2] == 1) {
					n2 = 12;
				} else if (cDataR.aaCheck[y][x] == 1 && cDataR.aaCheck[y2][x2] == 0) {
					n2 = 13;
				} else {
					n2 = 14;
				}
				aaPicFrameR[y][x].m_bmpArea = aBmpMain[cDataR.aaBox[n][6] % 2 == 0 ? n2 : n2 + 10];						
				CGV.cv.drawBitmap(aaPicFrameR[y][x].m_bmpArea, 
						(ptShow.x + aaPicBoxR[y][x].m_ptPos.x),
						(ptShow.y + aaPicBoxR[y][x].m_ptPos.y),null);
				CGV.cv.drawBitmap(
						aBmpMain[cDataR.aaBox[n][6] % 2 == 0 ? 12 : 22], 
						(ptShow.x + aaPicBoxR[y][x].m_ptPos.x),
						(ptShow.y + aaPicBoxR[y][x].m_ptPos.y),
						CUiEffect._m_pat);
			}
		}
	}

	/**
	 * Same refresh as UpdateData, but colour indices map straight to bitmaps, with no aColor and
	 * no result.
	 */
	void UpdateDataR(){
		cDataR.CheckData(aaDataR);
		for (int y = 0; y < cDataR.H; y++) {
			for (int x = 0; x < cDataR.W; x++) {
				if (aaDataR[y][x] >= 0) {
					aaPicBoxR[y][x].m_bmpArea = aBmpMain[aaDataR[y][x] / 100-1];
				}
			}
		}
		for (int n = 0; n < cDataR.C; n++){
			int x=cDataR.aaBox[n][0];
			int  y=cDataR.aaBox[n][1];
			int x2=cDataR.aaBox[n][3];
			int y2=cDataR.aaBox[n][4];
			int n2=0;
			if (cDataR.aaCheck[y][x] == 0 && cDataR.aaCheck[y2][x2] == 0) {
				n2 = 11;
			} else if (cDataR.aaCheck[y][x] == 1 && cDataR.aaCheck[y2][x2] == 1) {
				n2 = 12;
			} else if (cDataR.aaCheck[y][x] == 1 && cDataR.aaCheck[y2][x2] == 0) {
				n2 = 13;
			} else {
				n2 = 14;
			}
			aaPicFrameR[y][x].m_bmpArea = aBmpMain[cDataR.aaBox[n][6]%2==0?n2:n2+10];
		}
	}

	/**
	 * Generates a solved layout: W, H and C, the cell grid aaData, and the per-piece table aaBox.
	 * It uses Rand and SetRandSeed through RandHW and the outer class's MX, MY and MColor.
	 */
	public class CGameData028 extends RandHW {
		int C;
		int H;
		int W;

		/**
		 * aaData holds piece*2+end while the layout is built and colour-coded values afterwards.
		 * aaCheck does double duty: a backup of aaData during generation, then match flags once
		 * CheckData runs.
		 */
		int[][] aaData = new int[MY][MX];
		int[][] aaCheck = new int[MY][MX];
		/**
		 * aaBox columns: first end x, y, colour; second end x, y, colour; direction of the second
		 * end from the first (0 up, 1 left, 2 down, 3 right, so odd means horizontal).
		 */
		int[][] aaBox = new int[MColor*2][7];
		int[] _arBox = new int[MColor*4];
		int[] a4 = new int[4];
		int[] a40 = new int[4];
		/**
		 * For each colour, how many cells it has been given on vertical (index 0) and horizontal
		 * (index 1) pieces.
		 */
		int[][] aaColorUse = new int[MColor][2];
		int maxColor = 0;
		int[] acr = new int[MColor];

		/**
		 * maxColor is the ceiling of 2C/4: nine pieces give 18, and 18%4 = 2, so 4+1 = 5 colours.
		 */
		void GetData(int w, int h, int c) {
			W = w > MX ? MX : w;
			H = h > MY ? MY : h;
			C = CGV.SetRange(c, 4, MColor*2);
			maxColor = (C*2 % 4 == 0) ? C*2/ 4 : C*2/ 4 + 1;

			int cntx = 0;
			// Retries on failure without reseeding, so a given seed still yields one fixed layout.
			do {
				cntx++;
				CGV.FillArrayInt2(aaData, -1, MY, MX);
				CGV.SetArray(a4, 4, 0);
			}while(!_GetData());
		}

		boolean _GetData() {
			int x, y, x2 = 0, y2 = 0, x3, y3, x4 = 0, y4 = 0, f;
			int n = 0, m = 0, i = 0, j = 0, k = 0, now = 0, m2 = 0, x0, y0, n2=0, f2;

			// 1stPieces
			x = Rand(W - 2);
			y = Rand(H - 2);
			n=Rand(2);
			f=0;
			if (n==0)
				f=2;
			else
				f=3;
			// Lays four pieces around a 3x3 square with an empty centre. With n=0 from (0,0):
			// (0,0)-(0,1), (0,2)-(1,2), (2,2)-(2,1), (2,0)-(1,0), turning one step each time.
			for (i = 0; i < 4; i++) {
				switch (f) {
				case 0:
					x2 = x;
					y2 = y - 1;
					x3 = x;
					y3 = y - 2;
					break;
				case 1:
					x2 = x - 1;
					y2 = y;
					x3 = x - 2;
					y3 = y;
					break;
				case 2:
					x2 = x;
					y2 = y + 1;
					x3 = x;
					y3 = y + 2;
					break;
				default:
					x2 = x + 1;
					y2 = y;
					x3 = x + 2;
					y3 = y;
					break;
				}
				aaBox[now][0] = x;
				aaBox[now][1] = y;
				aaBox[now][3] = x2;
				aaBox[now][4] = y2;
				aaBox[now][6] = f;
				aaData[y][x] = now*2 + 0;
				aaData[y2][x2] = now*2 + 1;
				now++;
				x = x3;
				y = y3;
				if (n==0)
					f = (f + 1) % 4;
				else
					f = (f + 3) % 4;
			}
			CGV.CopyIntArray2(aaCheck, aaData, H, W);

			// gen
			while(now<C){
				// Each pass tries the ends of the existing pieces in shuffled order; an entry is
				// piece*2+end.
				CGV.SetArray(_arBox,now*2,0);
				CGV.RandArray(_arBox, now*2, this);

				// sub check
				for (k=0;k<now*2;k++){
					n=_arBox[k]/2;
					// An odd entry flips the piece, so the chosen end becomes the second end and
					// the direction reverses.
					if (_arBox[k]%2==1){
						x=aaBox[n][0];
						y=aaBox[n][1];
						x2=aaBox[n][3];
						y2=aaBox[n][4];
						f=aaBox[n][6];
						aaBox[n][0]=x2;
						aaBox[n][1]=y2;
						aaBox[n][3]=x;
						aaBox[n][4]=y;
						aaBox[n][6]=(f+2)%4;
						aaData[y2][x2]=n*2+0;
						aaData[y][x]=n*2+1;
					}

					// The cell just past the second end must hold another piece; otherwise this
					// entry is skipped.
					x2=aaBox[n][3];
					y2=aaBox[n][4];
					f=aaBox[n][6];
					switch (f){
					case 0:x3=x2;y3=y2-1;break;
					case 1:x3=x2-1;y3=y2;break;
					case 2:x3=x2;y3=y2+1;break;
					default:x3=x2+1;y3=y2;break;
					}
					if (x3<0||y3<0||x3>=W||y3>=H||aaData[y3][x3]<0)
						continue;
					x=aaBox[n][0];
					y=aaBox[n][1];

					f=(f+2)%4;
					switch (f){
					case 0:x0=x;y0=y-1;break;
					case 1:x0=x-1;y0=y;break;
					case 2:x0=x;y0=y+1;break;
					default:x0=x+1;y0=y;break;
					}

					// Chooses a shape from the pieces behind the first end and past the second
					// end, comparing their orientation parity with piece n.
					if (x0 >= 0 && y0 >= 0 && x0 < W && y0 < H && aaData[y0][x0] >= 0) {
						n2=aaData[y0][x0]/2;
						if (aaBox[n2][6]%2==aaBox[n][6]%2)
							m=0;
						else{
							int n3=aaData[y3][x3]/2;
							if (aaBox[n3][6]%2==aaBox[n][6]%2)
								m=1;
							else
								m=2;								
						}
					}else{
						int n3=aaData[y3][x3]/2;
						if (aaBox[n3][6]%2==aaBox[n][6]%2)
							continue;
						m = 0;
					}

					// Line case: piece n pivots 90 degrees on its first end into a free side cell,
					// and the new piece takes the next two free cells in n's old direction.
					if (m == 0) { // line
						f2 = aaBox[n][6];
						for (i=0;i<2;i++){
							if (i==0)
								f=(f2+1)%4;
							else
								f=(f2+3)%4;
							switch (f){
							case 0:x2=x;y2=y-1;break;
							case 1:x2=x-1;y2=y;break;
							case 2:x2=x;y2=y+1;break;
							default:x2=x+1;y2=y;break;
							}
							if (x2<0||y2<0||x2>=W||y2>=H||aaData[y2][x2]>=0)
								continue;
							switch (f2){
							case 0:x3=x2;y3=y2-1;x4=x2;y4=y2-2;break;
							case 1:x3=x2-1;y3=y2;x4=x2-2;y4=y2;break;
							case 2:x3=x2;y3=y2+1;x4=x2;y4=y2+2;break;
							default:x3=x2+1;y3=y2;x4=x2+2;y4=y2;break;
							}
							if (x3<0||y3<0||x3>=W||y3>=H||aaData[y3][x3]>=0)
								continue;
							if (x4<0||y4<0||x4>=W||y4>=H||aaData[y4][x4]>=0)
								continue;
							break;
						}
						if (i>=2)
							continue;
					} else if (m == 1) { // L
						switch (aaBox[n2][6]){
						case 0: x=x0;y=y0-1;break;
						case 1: x=x0-1;y=y0;break;
						case 2: x=x0;y=y0+1;break;
						default: x=x0+1;y=y0;break;
						}
						if (x<0||y<0||x>=W||y>=H||aaData[y][x]>=0)
							continue;
						switch (aaBox[n][6]){
						case 0: x2=x;y2=y-1;x3=x;y3=y-2;break;
						case 1: x2=x-1;y2=y;x3=x-2;y3=y;break;
						case 2: x2=x;y2=y+1;x3=x;y3=y+2;break;
						default: x2=x+1;y2=y;x3=x+2;y3=y;break;
						}
						if (x2<0||y2<0||x2>=W||y2>=H||aaData[y2][x2]>=0
								||x3<0||y3<0||x3>=W||y3>=H||aaData[y3][x3]>=0)
							continue;
						f=aaBox[n][6];
						f2=(aaBox[n2][6]+2)%4;
						x4 = aaBox[n][3];
						y4 = aaBox[n][4];
					} else { // T
						// T case: piece n restarts past the behind piece, and the new piece
						// extends straight on in n's direction; four free cells are needed.
						f2 = aaBox[n2][6];
						switch (f2){
						case 0: x=x0;y=y0-1;break;
						case 1: x=x0-1;y=y0;break;
						case 2: x=x0;y=y0+1;break;
						default: x=x0+1;y=y0;break;
						}
						if (x<0||y<0||x>=W||y>=H||aaData[y][x]>=0)
							continue;
						switch (aaBox[n][6]){
						case 0: x2=x;y2=y-1;x3=x;y3=y-2;x4=x;y4=y-3;break;
						case 1: x2=x-1;y2=y;x3=x-2;y3=y;x4=x-3;y4=y;break;
						case 2: x2=x;y2=y+1;x3=x;y3=y+2;x4=x;y4=y+3;break;
						default: x2=x+1;y2=y;x3=x+2;y3=y;x4=x+3;y4=y;break;
						}
						if (x2<0||y2<0||x2>=W||y2>=H||aaData[y2][x2]>=0
								||x3<0||y3<0||x3>=W||y3>=H||aaData[y3][x3]>=0
								||x4<0||y4<0||x4>=W||y4>=H||aaData[y4][x4]>=0)
							continue;
						f = aaBox[n][6];
						f2 = f;
					}

					// check data
					aaData[aaBox[n][1]][aaBox[n][0]]=-1;
					aaData[aaBox[n][4]][aaBox[n][3]]=-1;
					aaData[y][x]=n*2+0;
					aaData[y2][x2]=n*2+1;
					aaData[y3][x3]=now*2+0;
					aaData[y4][x4]=now*2+1;

					// Accepted only if each of the four cells has at most two occupied neighbours;
					// otherwise aaData is rolled back.
					if (_CheckAddData(x,y)<=2&&_CheckAddData(x2,y2)<=2
							&&_CheckAddData(x3,y3)<=2&&_CheckAddData(x4,y4)<=2){
						CGV.CopyIntArray2(aaCheck, aaData, H, W);
						aaBox[n][0]=x;aaBox[n][1]=y;
						aaBox[n][3]=x2;aaBox[n][4]=y2;
						aaBox[n][6]=f;
						aaBox[now][0]=x3;aaBox[now][1]=y3;
						aaBox[now][3]=x4;aaBox[now][4]=y4;
						aaBox[now][6]=f2;						
						// next
						now++;
						break;
					}else{
						CGV.CopyIntArray2(aaData, aaCheck, H, W);
					}
				}
				// no piece could be extended
				if (k>=now*2)
					return false;
			}

			// add color
			CGV.SetArray(acr,maxColor,0);
			// Up to five colouring attempts, each starting the walk again from piece 0.
			for (k=0;k<5;k++){
				CGV.FillArrayInt2(aaColorUse,0,MColor,2);
				n=-1;
				m=0;
				x0=-1;
				y0=-1;
				for (i=0;i<C;i++){
					aaBox[i][2]=-1;
					aaBox[i][5]=-1;
				}
				// Walks from piece to piece, leaving each piece by the end it did not arrive on,
				// and gives that cell and the first neighbouring cell of another piece the same
				// colour.
				while(true){
					// select
					if (x0==aaBox[m][3]&&y0==aaBox[m][4]){
						x=aaBox[m][0];
						y=aaBox[m][1];						
					}else{
						x=aaBox[m][3];
						y=aaBox[m][4];
					}
					// check
					for (f=0;f<4;f++){
						switch (f){
						case 0: x2=x;y2=y-1;break;
						case 1: x2=x-1;y2=y;break;
						case 2: x2=x;y2=y+1;break;
						default: x2=x+1;y2=y;break;
						}
						if (x2<0||y2<0||x2>=W||y2>=H||aaData[y2][x2]<0)
							continue;
						// %100 is needed because cells already coloured carry a hundreds digit.
						m2=aaData[y2][x2]%100/2;
						if (m2==m)
							continue; // not check same
						break;
					}
					if (f>=4)
						return false; // not find next
					// color
					CGV.RandArray(acr, maxColor, this);
					// Parities of the two pieces select the aaColorUse columns.
					f=aaBox[m][6]%2;
					f2=aaBox[m2][6]%2;
					for (i=0;i<maxColor;i++){
						n2=acr[i];
						if (n2==n)
							continue;// not same color
						if (aaColorUse[n2][0]+aaColorUse[n2][1]>=4)
							continue; // 2 use
						if (f==f2&&aaColorUse[n2][f]>=2)
							continue; // 1 use;
						if (aaBox[m2][2]==n2||aaBox[m2][5]==n2)
							continue; // in color
						break; // find color
					}
					// No colour fits, so m2 = 100 marks failure and the walk stops.
					if (i>=maxColor){
						m2=100;
					}else{
						aaColorUse[n2][f]++;
						aaColorUse[n2][f2]++;
						// The end digit written here is provisional; the copy step rewrites every
						// cell from aaBox.
						aaData[y][x]=(n2+1)*100+m*2+1;
						aaData[y2][x2]=(n2+1)*100+m2*2+0;
						if (aaBox[m][0]==x&&aaBox[m][1]==y)
							aaBox[m][2]=n2;
						else
							aaBox[m][5]=n2;
						if (aaBox[m2][0]==x2&&aaBox[m2][1]==y2)
							aaBox[m2][2]=n2;
						else
							aaBox[m2][5]=n2;
						// The walk stops when it reaches piece 0 again.
						if (m2!=0){
							m=m2;
							n=n2;
							x0=x2;
							y0=y2;
							continue;
						}
					}
					break;
				}
				// On failure, aaData goes back to the uncoloured layout saved in aaCheck.
				if (m2!=0){
					// no color fits: restore and retry
					CGV.CopyIntArray2(aaData, aaCheck, H, W);
					continue;
				}
				break;
			}
			if (k>=5)
				return false;

			// copy
			for (m=0;m<C;m++){
				x=aaBox[m][0];
				y=aaBox[m][1];
				n=aaBox[m][2];
				x2=aaBox[m][3];
				y2=aaBox[m][4];
				n2=aaBox[m][5];
				
				// Normalises each piece so its first end is top or left. A vertical piece stored
				// (3,4)-(3,3) becomes (3,3)-(3,4) with its colours swapped and direction 2.
				if (aaBox[m][6]%2==0){ // up->down
					if (y2<y){
						aaBox[m][0]=x2;
						aaBox[m][1]=y2;
						aaBox[m][2]=n2;
						aaBox[m][3]=x;
						aaBox[m][4]=y;
						aaBox[m][5]=n;
					}
					aaData[aaBox[m][1]][aaBox[m][0]]=(aaBox[m][2]+1)*100+m*2+0;
					aaData[aaBox[m][4]][aaBox[m][3]]=(aaBox[m][5]+1)*100+m*2+1;
					aaBox[m][6]=2;
				}else{ // left->right
					if (x2<x){
						aaBox[m][0]=x2;
						aaBox[m][1]=y2;
						aaBox[m][2]=n2;
						aaBox[m][3]=x;
						aaBox[m][4]=y;
						aaBox[m][5]=n;
					}
					aaData[aaBox[m][1]][aaBox[m][0]]=(aaBox[m][2]+1)*100+m*2+0;
					aaData[aaBox[m][4]][aaBox[m][3]]=(aaBox[m][5]+1)*100+m*2+1;
					aaBox[m][6]=3;
				}
			}
			
			// resize
			x=100;y=100;x2=0;y2=0;
			// Trims the board to the occupied area: cells spanning x 1-5 and y 0-4 give W=5, H=5,
			// and every piece shifts one column left.
			for (j=0;j<H;j++){
				for (i=0;i<W;i++){
					if (aaData[j][i]<0)
						continue;
					if (x > i)
						x = i;
					if (y > j)
						y = j;
					if (x2 < i)
						x2 = i;
					if (y2 < j)
						y2 = j;
				}
			}
			W = x2 - x + 1;
			H = y2 - y + 1;
			if (x > 0 || y > 0) {
				CGV.FillArrayInt2(aaData, -1, MY, MX);
				for (m=0;m<C;m++){
					aaBox[m][0] -= x;
					aaBox[m][1] -= y;
					aaBox[m][3] -= x;
					aaBox[m][4] -= y;
					aaData[aaBox[m][1]][aaBox[m][0]]=(aaBox[m][2]+1)*100+m*2+0;
					aaData[aaBox[m][4]][aaBox[m][3]]=(aaBox[m][5]+1)*100+m*2+1;
				}
			}

			return true;
		}

		/**
		 * Counts occupied orthogonal neighbours inside W x H.
		 */
		private int _CheckAddData(int x, int y) {
			int r = 0;
			if (y > 0 && aaData[y - 1][x] >= 0)
				r++;
			if (x > 0 && aaData[y][x - 1] >= 0)
				r++;
			if (y < H - 1 && aaData[y + 1][x] >= 0)
				r++;
			if (x < W - 1 && aaData[y][x + 1] >= 0)
				r++;
			return r;
		}

		/**
		 * Sets 1 where any orthogonal neighbour has the same value/100. In Java, -1/100 is 0 while
		 * coloured cells give at least 1, so empty cells never count as a match.
		 */
		void CheckData(int[][] aa) {
			for (int y = 0; y < H; y++) {
				for (int x = 0; x < W; x++) {
					if (aa[y][x] < 0)
						continue;
					int n = aa[y][x] / 100;
					if (y > 0 && aa[y - 1][x] / 100 == n)
						aaCheck[y][x] = 1;
					else if (x > 0 && aa[y][x - 1] / 100 == n)
						aaCheck[y][x] = 1;
					else if (y < H - 1 && aa[y + 1][x] / 100 == n)
						aaCheck[y][x] = 1;
					else if (x < W - 1 && aa[y][x + 1] / 100 == n)
						aaCheck[y][x] = 1;
					else
						aaCheck[y][x] = 0;
				}
			}

		}

	}

}
