/*
 * Runs a region-coloring puzzle. A generator splits a grid into regions and a few regions are
 * shown colored as hints. The player picks a palette color and touches a region to paint all of
 * it, and wins once every cell is colored and no two touching regions share a color.
 * CreateGameData builds the board into aaData and keeps aaData0 as the reset copy; OnMessage
 * paints regions as a preview against the snapshot aaData2; UpdateData redraws cells, frames and
 * conflict marks and reports the win. The help button swaps in random or true colorings through
 * SetHelp, and OnPaint restores the snapshot when help closes, while PaintRule reveals a fixed
 * demo board region by region on a timer.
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

public class CGameMain0057 extends CGameMainBase {

	int cntSelect;
	int cntSelectCheck;
	int maxRandHelp;
	
	/**
	 * MX and MY bound every board array; the played board is cData.W by cData.H, which GetData
	 * clamps to these.
	 */
	int MX = 8, MY = 9;
	int MColor = 4;
	CGameData0054 cData = new CGameData0054();
	/**
	 * Pitch of one cell in pixels; cell pictures are scaled by (space-4)/4 = 13, so a 4-pixel tile
	 * covers 52 pixels and leaves a 4-pixel gap for the frame pieces.
	 */
	int space = 56;
	
	Bitmap bmpError = ImageHW.GetBmp(R.drawable.square_red);
	
	/**
	 * Tiles are picked by cell value % 10 + 1: a blank cell (-1) gives -1 % 10 + 1 = 0 in Java,
	 * colors 0 to 3 give tiles 1 to 4, and 6, 7 and 8 serve as plain, hint and selected region
	 * borders.
	 */
	Bitmap[] aBmpMain = new Bitmap[20];
	CUiPic[][] aaPicBox;
	/**
	 * Per grid point: [0] is the edge above cell (x, y), [1] the edge to its left, [2] the corner
	 * above-left, hence one extra row and column.
	 */
	CUiPic[][][] aaaPicFrame;
	/**
	 * [0] is shown when the cell clashes in color with the cell below, [1] when it clashes with
	 * the cell to its right.
	 */
	CUiPic[][][] aaaPicNo;
	/**
	 * Per palette slot: [0] is the color swatch, and its children [1] and [2] are the frames shown
	 * when the slot is not selected or selected.
	 */
	CUiPic[][] aaPicSelect;
	
	CUiEffect[] aEffMain;
	
	/**
	 * Board values: -1 blank, a color index once painted, color + 10 for hint cells; the hint mark
	 * covers whole regions.
	 */
	int[][] aaData;
	/**
	 * Starting board, copied back by the reset button.
	 */
	int[][] aaData0;
	/**
	 * Snapshot that the drag preview and the help view restore.
	 */
	int[][] aaData2;
	
	CUiBase uiBack;
	
	/**
	 * Shuffled map from generated color index and palette slot to the displayed color index.
	 */
	int[] aColor;
	
	/**
	 * Region ids in shuffled order: the first maxRandHelp are hints, the entries after them are
	 * what help steps reveal.
	 */
	int[] aRandHelp;
	
	int m_timePlayPre;
	
	/**
	 * Times the re-roll of random colorings while help step 0 is open.
	 */
	CTimeHW ctHelp;
	int[] _aHelp0Color;
	
	
	/**
	 * -1 while no help is shown, otherwise the step read from btnHelp.m_nowHelp.
	 */
	int flagHelp;
	boolean isNewData;
	int timeFlag100;
	
	/**
	 * [0] and [1] hold the touched cell (-1 for none), [2] the selected palette slot, [3] the
	 * region being painted, whose border UpdateData draws with tile 8.
	 */
	int[] anSelect;		// x, y, c, dc
	int[][] aaSelect;
	int[][] aaSelectCheck;
	
	/**
	 * Size of the rule demo board; the fields ending in R mirror the main board's fields for it.
	 */
	int MXR, MYR;
	CGameData0054 cDataR;
	
	CUiPic[][] aaPicBoxR;
	CUiPic[][][] aaaPicFrameR;
	CUiPic[][][] aaaPicNoR;
	/**
	 * Per-cell fade effects of the demo; [0][0] also carries the whole-panel fade between demo
	 * rounds.
	 */
	CUiEffect[][] aaEffMainR;
	CUiEffect[][][] aaaEffMainFR;
	
	int[][] aaDataR;
	int[][] aaData0R;
	int[][] aaData2R;
	
	int[] aRandHelpR;
	

	
	/**
	 * Allocates every picture and effect once for the largest board and attaches them to uiBack
	 * for the game or to uiRule for the demo; the rest of the class shows, hides, moves and
	 * recolors them instead of creating new ones.
	 */
	public CGameMain0057() {
		super(R.drawable.back016, btnHelp
				,btnRe, 2);

		aaPicBox = new CUiPic[MY][MX];
		aaaPicFrame = new CUiPic[MY+1][MX+1][3];
		aaaPicNo = new CUiPic[MY][MX][2];
		aaPicSelect = new CUiPic[MColor][3];
		
		aEffMain = new CUiEffect[10];
		
		aaData = new int[MY][MX];
		aaData0 = new int[MY][MX];
		aaData2 = new int[MY][MX];
		
		uiBack = new CUiBase();
		
		aColor = new int[MColor];
		
		aRandHelp = new int[MY*MX];
	
		m_timePlayPre = -1;
		
		ctHelp = new CTimeHW();
		_aHelp0Color = new int[MY*MX];
		
		
		flagHelp = -1;
		isNewData = false;
		timeFlag100 = 1000;
		
		anSelect = new int[5];	// x, y, c, dc
		aaSelect= new int[MY*2][2];
		aaSelectCheck = new int[MY*2][3];
		
		MXR = 6; MYR = 5;
		cDataR = new CGameData0054();
		
		aaPicBoxR = new CUiPic[MY][MX];
		aaaPicFrameR = new CUiPic[MY+1][MX+1][3];
		aaaPicNoR = new CUiPic[MY][MX][2];
		aaEffMainR = new CUiEffect[MY][MX];
		aaaEffMainFR = new CUiEffect[MY+1][MX+1][3];
				
		aaDataR = new int[MYR][MXR];
		aaData0R = new int[MYR][MXR];
		aaData2R = new int[MYR][MXR];
				
		aRandHelpR = new int[MYR*MXR];
		
		cntPaintRule = 0;
		
		for(int i=0; i<10; i++){ aBmpMain[i] = ImageHW.CreateBmp(4, 4); }
		
		ImageHW.FillBmp(aBmpMain[0], 0x40202020);
		ImageHW.FillBmp(aBmpMain[1], 0xFF8A2EE5);
		ImageHW.FillBmp(aBmpMain[2], 0xFFE58A2E);
		ImageHW.FillBmp(aBmpMain[3], 0xFF4EE54A);
		ImageHW.FillBmp(aBmpMain[4], 0xFFE5E52A);
		ImageHW.FillBmp(aBmpMain[6], 0xFF000000);
		ImageHW.FillBmp(aBmpMain[7], 0xFFE5E5E5);
		ImageHW.FillBmp(aBmpMain[8], 0xFF2EE5E5);
		
		// uiBack starts at (0, 80) and is recentred for each board by CreateGameData.
		Add(uiBack, 0, 80);				
		for(int y=0; y<MY; y++){
			for(int x=0; x<MX; x++){
				aaPicBox[y][x] = new CUiPic(-1); uiBack.Add(aaPicBox[y][x], x*space+2, y*space + 2);
			}
		}
		for(int y=0; y<MY+1; y++){
			for(int x=0; x<MX+1; x++){
				// Edges sit at x*space-2 or y*space-2, inside the gap between cells, and each
				// corner piece fills the spot where two gaps cross.
				aaaPicFrame[y][x][0] = new CUiPic(-1); aaaPicFrame[y][x][0].fScaledX = (space-4)/4; uiBack.Add(aaaPicFrame[y][x][0], x*space+2, y*space - 2);
				aaaPicFrame[y][x][1] = new CUiPic(-1); aaaPicFrame[y][x][1].fScaledY = (space-4)/4; uiBack.Add(aaaPicFrame[y][x][1], x*space-2, y*space + 2);
				aaaPicFrame[y][x][2] = new CUiPic(-1); uiBack.Add(aaaPicFrame[y][x][2], x*space - 2, y*space - 2);
			}
		}
		for(int y=0; y<MY; y++){
			for(int x=0; x<MX; x++){
				aaaPicNo[y][x][0] = new CUiPic(R.drawable.g057_116); uiBack.Add(aaaPicNo[y][x][0], x*space, y*space + space/2);
				aaaPicNo[y][x][1] = new CUiPic(R.drawable.g057_116); uiBack.Add(aaaPicNo[y][x][1], x*space+space/2, y*space);
			}
		}
		
		
		for(int i=0; i<MColor; i++){
			aaPicSelect[i][0] = new CUiPic(-1);
			aaPicSelect[i][1]= new CUiPic(R.drawable.g057_110);
			aaPicSelect[i][2] = new CUiPic(R.drawable.g057_111);
			aaPicSelect[i][0].fScaledX = 15; aaPicSelect[i][0].fScaledY = 15;
			// Swatches are scaled by 15, so a 4-pixel tile gives 60 pixels; the two frames sit 2
			// and 4 pixels up and left of it.
			Add(aaPicSelect[i][0], MX*space, i*space);
			aaPicSelect[i][0].Add(aaPicSelect[i][1], -2, -2);
			aaPicSelect[i][0].Add(aaPicSelect[i][2], -4, -4);
		}
		for(int i=0; i<aEffMain.length; i++){
			aEffMain[i] = new CUiEffect();
			uiBack.Add(aEffMain[i], 0, 0);
		}
		
		// rule demo board
		for(int y=0; y<MYR; y++){
			for(int x=0; x<MXR; x++){
				aaPicBoxR[y][x] = new CUiPic(-1); uiRule.Add(aaPicBoxR[y][x], x*space+2, y*space + 2);
			}
		}
		for(int y=0; y<MYR+1; y++){
			for(int x=0; x<MXR+1; x++){
				aaaPicFrameR[y][x][0] = new CUiPic(-1); aaaPicFrameR[y][x][0].fScaledX = (space-4)/4; uiRule.Add(aaaPicFrameR[y][x][0], x*space+2, y*space - 2);
				aaaPicFrameR[y][x][1] = new CUiPic(-1); aaaPicFrameR[y][x][1].fScaledY = (space-4)/4; uiRule.Add(aaaPicFrameR[y][x][1], x*space-2, y*space + 2);
				aaaPicFrameR[y][x][2] = new CUiPic(-1); uiRule.Add(aaaPicFrameR[y][x][2], x*space - 2, y*space - 2);
				
				aaaEffMainFR[y][x][0] = new CUiEffect(); uiRule.Add(aaaEffMainFR[y][x][0], x*space+2, y*space - 2);
				aaaEffMainFR[y][x][1] = new CUiEffect(); uiRule.Add(aaaEffMainFR[y][x][1], x*space-2, y*space + 2);
				aaaEffMainFR[y][x][2] = new CUiEffect(); uiRule.Add(aaaEffMainFR[y][x][2], x*space - 2, y*space - 2);
			}
		}
		for(int y=0; y<MYR; y++){
			for(int x=0; x<MXR; x++){
				aaaPicNoR[y][x][0] = new CUiPic(R.drawable.g057_116); uiRule.Add(aaaPicNoR[y][x][0], x*space, y*space + space/2);
				aaaPicNoR[y][x][1] = new CUiPic(R.drawable.g057_116); uiRule.Add(aaaPicNoR[y][x][1], x*space+space/2, y*space);
			}
		}
		for(int y=0; y<MYR; y++){
			for(int x=0; x<MXR; x++){
				
				aaEffMainR[y][x] = new CUiEffect(); uiRule.Add(aaEffMainR[y][x], 0, 0);
			}
		}
		
	}
	
	/**
	 * Hides the aEffMain effects and makes each cell of the size cData currently holds opaque and
	 * enabled; CreateGameData calls it before GetData, so there it uses the previous board's size.
	 */
	public void SetData0(){
		for(int i=0; i<aEffMain.length; i++){
			aEffMain[i].m_isShow = false;
		}
		for(int y=0; y<cData.H; y++){
			for(int x=0; x<cData.W; x++){
				aaPicBox[y][x].m_alpha = 255;
				aaPicBox[y][x].SetEnable(true);
			}
		}
	}
	
	/**
	 * Lists in ids each region id that the cells of d use, and returns how many there are. Ids
	 * run from 1 to C with gaps, so not every number up to C names a region.
	 */
	int GetRegionIds(int[] ids, CGameData0054 d){
		int cntRegion = 0;
		for(int y=0; y<d.H; y++){
			for(int x=0; x<d.W; x++){
				int id = d.aaData[y][x]/10;
				int k;
				// Linear search over the ids found so far, so each id is listed once however many
				// cells carry it.
				for(k=0; k<cntRegion; k++){
					if(ids[k] == id){ break; }
				}
				if(k >= cntRegion){ ids[cntRegion++] = id; }
			}
		}
		return cntRegion;
	}
	/**
	 * Builds a new puzzle for CGV.modeSelect and CGV.levelSelect, lays out board and palette,
	 * colors the hint regions, leaves the rest blank and redraws.
	 */
	@Override
	void CreateGameData() {
		super.CreateGameData();
		
		SetData0();
		
		int r, c;
		int lv = CGV.levelSelect;
		// The seed joins mode and level, e.g. mode 2 level 17 gives 20000017.
		cData.SetRandSeed(CGV.modeSelect*10000000 + lv);
		// Mode 0 is 5 wide and 4 or 5 high (split at level 5); each later mode adds a column and
		// uses a higher split level; any other mode uses the full 8 by 9.
		switch(CGV.modeSelect){
		case 0:
			if(lv < 5){ 	r = MY-5; c = MX-3;
			}else{ 			r = MY-4; c = MX-3; }
			break;
		case 1:
			if(lv < 150){ 	r = MY-4; c = MX-2;
			}else{ 			r = MY-3; c = MX-2; }
			break;
		case 2:
			if(lv < 300){ 	r = MY-3; c = MX-1;
			}else{ 			r = MY-2; c = MX-1; }
			break;
		case 3:
			if(lv < 300){ 	r = MY-2; c = MX;
			}else{ 			r = MY-1; c = MX; }
			break;
		default:
			r = MY; c = MX;
			break;
		}
		
		
		cData.GetData(c, r);
		// Centres the board in a 480-wide area: W = 5 gives (480-280)/2 = 100, and H = 4 gives
		// (540-224)/2 + 70 = 228 down.
		int mx = (480 - space*(cData.W))/2;
		int my = (540 - space*(cData.H))/2 + 70;
		SetChildPos(uiBack, mx, my);
		CGV.CopyIntArray2(aaData, cData.aaData, cData.H, cData.W);
		for(int y=0; y<MY; y++){
			for(int x=0; x<MX; x++){
				if(y < cData.H && x < cData.W){
					aaPicBox[y][x].m_isShow = true;
					aaPicBox[y][x].fScaledX = (space-4)/4;
					aaPicBox[y][x].fScaledY = (space-4)/4;
				}else{
					aaPicBox[y][x].m_isShow = false;
				}
				aaaPicNo[y][x][0].m_isShow = false;
				aaaPicNo[y][x][1].m_isShow = false;
			}
		}
		for(int y=0; y<MY+1; y++){
			for(int x=0; x<MX+1; x++){
				// Horizontal edges exist for W columns and H+1 rows, vertical edges for W+1
				// columns and H rows, corners for W+1 by H+1.
				if(x < cData.W && y < cData.H + 1){
					aaaPicFrame[y][x][0].m_isShow = true;
				}else{
					aaaPicFrame[y][x][0].m_isShow = false;
				}
				if(x < cData.W + 1 && y < cData.H){
					aaaPicFrame[y][x][1].m_isShow = true;
				}else{
					aaaPicFrame[y][x][1].m_isShow = false;
				}
				if(x < cData.W + 1 && y < cData.H + 1){
					aaaPicFrame[y][x][2].m_isShow = true;
				}else{
					aaaPicFrame[y][x][2].m_isShow = false;
				}
			}
		}

		// Swatches are space*7/4 = 98 apart, so the row spans cnt*56 + (cnt-1)*42; three colors
		// start at (480-168-84)/2 = 114, one cell below the board.
		mx = (480 - space*cData.cntColor - space*(cData.cntColor-1)*3/4)/2 + 0;
		my = (540 - space*(cData.H))/2 + 70 + space*(cData.H) + space;
		CGV.SetArray(aColor, MColor, 0);
		CGV.RandArray(aColor, MColor, cData);

		// map the generated color index of each cell to a shuffled color
		for(int y=0; y<cData.H; y++){
			for(int x=0; x<cData.W; x++){
				// % 10 drops the region id, leaving the generated color index.
				aaData[y][x] = aColor[aaData[y][x] % 10];
			}
		}
		
		// a few random regions stay as given hints (+10), all other cells start blank (-1)
		int cntRegion = GetRegionIds(aRandHelp, cData);
		// Shuffles the first cntRegion ids with cData's generator, which decides the hint regions.
		CGV.RandArray(aRandHelp, cntRegion, cData);
		// e.g. 12 regions give 12/5+1 = 3 hint regions. Entries from maxRandHelp on set the order in
		// which SetHelp reveals more regions.
		maxRandHelp = cntRegion / 5 + 1;
		for(int y=0; y<cData.H; y++){
			for(int x=0; x<cData.W; x++){
				int i = 0;
				for(i=0; i<maxRandHelp; i++){
					if(cData.aaData[y][x]/10 == aRandHelp[i]){
						aaData[y][x] += 10;
						break;
					}
				}
				// i only reaches maxRandHelp when the cell's region matched no hint.
				if(i >= maxRandHelp){ aaData[y][x] = -1; }
			}
		}
		CGV.CopyIntArray2(aaData0, aaData, cData.H, cData.W);
				
		for(int i=0; i<MColor; i++){
			if(i < cData.cntColor){
				aaPicSelect[i][0].m_isShow = true;
				aaPicSelect[i][1].m_isShow = true;
				aaPicSelect[i][2].m_isShow = true;
				// Swatch i shows aColor[i], the same color OnMessage paints with slot i.
				aaPicSelect[i][0].m_bmpArea = aBmpMain[aColor[i] + 1];
				SetChildPos(aaPicSelect[i][0], i*space*7/4 + mx, my);
			}else{
				aaPicSelect[i][0].m_isShow = false;
				aaPicSelect[i][1].m_isShow = false;
			}
			// The selected frame is hidden here; UpdateData shows it for anSelect[2].
			aaPicSelect[i][2].m_isShow = false;
		}
		// Help gets maxRandHelp steps below mode 4 and 2 steps otherwise.
		btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? maxRandHelp : 2, 0);

		flagHelp = -1;
		anSelect[0] = -1;
		anSelect[2] = 0;
		
		UpdateData();
	}
	
	/**
	 * Redraws the board and returns true only when no cell is blank and no two touching cells of
	 * different regions share a color.
	 */
	public boolean UpdateData(){
		boolean isWin = true;
		int cntNull = 0;
		for(int y=0; y<cData.H; y++){
			for(int x=0; x<cData.W; x++){
				aaPicBox[y][x].m_bmpArea = aBmpMain[aaData[y][x] % 10 + 1];
				aaaPicNo[y][x][0].m_isShow = false;
				aaaPicNo[y][x][1].m_isShow = false;

				// Blank cells count as missing and skip the clash test; a colored cell never
				// matches a blank neighbour, because -1 % 10 is -1 and colors are 0 or more.
				if(aaData[y][x] < 0){
					cntNull++; isWin = false;
					continue;
				}
				// neighbouring cells of different regions must not share a color
				if(y<cData.H-1 && x < cData.W){
					// Only pairs across a region border are tested, since cells of one region are
					// always painted together.
					if(cData.aaData[y][x]/10 != cData.aaData[y + 1][x]/10){
						if(aaData[y][x]%10 == aaData[y + 1][x]%10){
							isWin = false;
							aaaPicNo[y][x][0].m_isShow = true;
							cntNull++;
						}
					}
				}
				if(x<cData.W-1 && y < cData.H){
					if(cData.aaData[y][x]/10 != cData.aaData[y][x+1]/10){
						if(aaData[y][x]%10 == aaData[y][x + 1]%10){
							isWin = false;
							aaaPicNo[y][x][1].m_isShow = true;
							cntNull++;
						}
					}
				}
			}
		}
		
		// A frame piece on a region border or board edge gets tile 8 if a cell it touches is in
		// region anSelect[3], else tile 7 if such a cell is a hint, else tile 6; a piece inside a
		// region takes the cell color, so the region reads as one block. The y > 0 and y < H tests
		// keep the two touched cells (x, y-1) and (x, y) inside the array.
		for(int y=0; y<cData.H+1; y++){
			for(int x=0; x<cData.W+1; x++){
				if(x<cData.W){
					if(y ==0 || y == cData.H
							|| cData.aaData[y-1][x]/10 != cData.aaData[y][x]/10){
						if((x<cData.W && y<cData.H && cData.aaData[y][x]/10 == anSelect[3]) || (x<cData.W && y>0 && cData.aaData[y-1][x]/10 == anSelect[3])){
							aaaPicFrame[y][x][0].m_bmpArea = aBmpMain[8];
						}else if((x<cData.W && y<cData.H && aaData[y][x]>=10) || (x<cData.W && y>0 && aaData[y-1][x]>=10)){
							aaaPicFrame[y][x][0].m_bmpArea = aBmpMain[7];
						}else{
							aaaPicFrame[y][x][0].m_bmpArea = aBmpMain[6];
						}
					}else{
						aaaPicFrame[y][x][0].m_bmpArea = aBmpMain[aaData[y][x]%10 + 1];
					}
				}
				if(y<cData.H){
					if(x==0 || x == cData.W
							|| cData.aaData[y][x-1]/10 != cData.aaData[y][x]/10){
						if((x<cData.W && y<cData.H && cData.aaData[y][x]/10 == anSelect[3]) || (x >0 && y<cData.H && cData.aaData[y][x-1]/10 == anSelect[3])){
							aaaPicFrame[y][x][1].m_bmpArea = aBmpMain[8];
						}else if((x<cData.W && y<cData.H && aaData[y][x]>=10) || (x >0 && y<cData.H && aaData[y][x-1]>=10)){
							aaaPicFrame[y][x][1].m_bmpArea = aBmpMain[7];
						}else{
							aaaPicFrame[y][x][1].m_bmpArea = aBmpMain[6];
						}
					}else{
						aaaPicFrame[y][x][1].m_bmpArea = aBmpMain[aaData[y][x]%10 + 1];
					}
				}
				// A corner is interior only when all four cells around it share one region; the
				// edge tests come first so x-1 and y-1 are never read at -1.
				if(x == 0 || y == 0 || x == cData.W || y == cData.H
						|| cData.aaData[y][x-1]/10 != cData.aaData[y][x]/10
						|| cData.aaData[y-1][x]/10 != cData.aaData[y][x]/10
						|| cData.aaData[y-1][x-1]/10 != cData.aaData[y][x]/10){
					
					if((x<cData.W && y<cData.H && cData.aaData[y][x]/10 == anSelect[3]) || (x<cData.W && y>0 && cData.aaData[y-1][x]/10 == anSelect[3])
							|| (x >0 && y<cData.H && cData.aaData[y][x-1]/10 == anSelect[3]) || (x >0 && y>0 && cData.aaData[y-1][x-1]/10 == anSelect[3])){
						aaaPicFrame[y][x][2].m_bmpArea = aBmpMain[8];
					}else if((x<cData.W && y<cData.H && aaData[y][x]>=10) || (x<cData.W && y>0 && aaData[y-1][x]>=10)
							|| (x >0 && y<cData.H && aaData[y][x-1]>=10) || (x >0 && y>0 && aaData[y-1][x-1]>=10) ){
						aaaPicFrame[y][x][2].m_bmpArea = aBmpMain[7];
					}else{
						aaaPicFrame[y][x][2].m_bmpArea = aBmpMain[6];
					}					
				}else{
					aaaPicFrame[y][x][2].m_bmpArea = aBmpMain[aaData[y][x]%10 + 1];
				}
				
			}
		}
		
		for(int x=0; x<cData.cntColor; x++){
			aaPicSelect[x][1].m_isShow = x!=anSelect[2];
			aaPicSelect[x][2].m_isShow = x==anSelect[2];
		}
		
		// Blanks and clashes already clear isWin, so true needs both counts at zero.
		return cntNull == 0 ? isWin : false;
	}
	
	/**
	 * Applies a pending m_flagNext and restarts m_ctimeFlag with that state's length: 100 for
	 * state 1, 10000000 for play state 100, and 100 for state 10000, which also sets
	 * CGameMain.m_flagNext to 9999.
	 */
	public void UpdateFlag(){
		if(m_flagMain != m_flagNext){
			m_flagMain = m_flagNext;
			switch(m_flagMain){
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 10000000; break;
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
			}

			m_ctimeFlag.Set(0, m_timeFlag);
		}		
	}

	/**
	 * Does nothing while a change is pending; in state 1, m_ctimeFlag reaching its length moves
	 * the game to state 100, where board input is handled.
	 */
	public void Timer(){
		if(m_flagMain != m_flagNext){
			return;
		}
		int timeNow = m_ctimeFlag.Get();
		if(timeNow == m_timeFlag){
			switch(m_flagMain){
			case 1:
				m_flagNext = 100;
				break;
			}
		}
	}

	/**
	 * Help bookkeeping runs first, and Timer runs before UpdateFlag, so a change the timer
	 * requests is applied in the same frame.
	 */
	@Override
	public void OnPaint(Point pt){
		if(flagHelp >= 0 && !btnHelp.isShowHelp){
			// help closed: restore the board saved before the help
			CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
			UpdateData();
			flagHelp = -1;
		}
		// SetHelp restarts ctHelp at 300, so step 0 re-rolls its random coloring each time the
		// timer runs out until help closes.
		if(flagHelp == 0 && ctHelp.Get() == ctHelp.GetSetTime()){
			SetHelp();
		}
		
		Timer();
		UpdateFlag();		
		super.OnPaint(pt);
	}

	/**
	 * Step 0 paints each region that started blank with a random color from _aHelp0Color indexed
	 * by region id, wrapped by % cntColor. A step n above 0 shows the true colors of the n regions
	 * after the hints, e.g. maxRandHelp 3 and step 2 reveal aRandHelp[3] and aRandHelp[4]. OnPaint
	 * copies aaData2 back when help closes.
	 */
	public void SetHelp(){
		if(flagHelp == 0){
			ctHelp.Set(0, 300);
			CGV.SetArray(_aHelp0Color, cData.C, 0);
			CGV.RandArray(_aHelp0Color, cData.C, null);
			for(int y=0; y<cData.H; y++){
				for(int x=0; x<cData.W; x++){
					if(aaData0[y][x] < 0){
						aaData[y][x] = aColor[_aHelp0Color[cData.aaData[y][x]/10] % cData.cntColor];
					}
				}
			}
		}else{
			for(int y=0; y<cData.H; y++){
				for(int x=0; x<cData.W; x++){
					for(int i=maxRandHelp; i<maxRandHelp+flagHelp; i++){
						if(cData.aaData[y][x]/10 == aRandHelp[i]){
							aaData[y][x] = aColor[cData.aaData[y][x] % 10];
							break;
						}
					}
				}
			}
		}
		
		UpdateData();
	}
	
	/**
	 * Input is ignored while m_flagMain is 0 or less; then help opening, the reset button and
	 * board input are tried in that order, and board input only while no help shows and the state
	 * is 100.
	 */
	@Override
	public void OnMessage(Point pt, int message, int key, int value){
		int x, y;
		if(m_flagMain <= 0){ return; }
		super.OnMessage(pt, message, key, value);
		
		if(m_flagNext == 100  && flagHelp < 0 && btnHelp.isShowHelp){

			flagHelp = btnHelp.m_nowHelp;
			SetData0();
			// Saves the board before help changes it, so OnPaint can restore it.
			CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
			SetHelp();
			
		}else if(CGV.IsMouseUp(btnRe)){
			// Reset restores the generated hints and blanks and drops all paint.
			CGV.CopyIntArray2(aaData, aaData0, cData.H, cData.W);
			UpdateData();
		}else if(flagHelp < 0 && m_flagMain == 100){
			if(message == 2){
				for(int i=0; i<cData.cntColor; i++){
					// The 68 by 68 box starts 4 pixels up and left of the swatch, covering the
					// 60-pixel swatch and its frames.
					if(CGV.IsInRect2(pt.x, pt.y, aaPicSelect[i][0].m_ptPos.x - 4, aaPicSelect[i][0].m_ptPos.y - 4, 68, 68)){
						if(anSelect[2] != i){
							anSelect[2] = i;
							UpdateData();
						}
						return;
					}
				}
			}

			if(message == 2 || message == 1){
				for(y=0; y<cData.H; y++){
					for(x=0; x<cData.W; x++){
						// Hint cells can't be painted, and since hints cover whole regions,
						// painting never reaches them.
						if(aaData[y][x] >= 10){ continue; }
						// The touch is turned into uiBack coordinates; each box is 60 pixels on a
						// 56 pitch, so neighbouring boxes overlap and the first match in scan
						// order wins.
						if(CGV.IsInRect2(pt.x - uiBack.m_ptPos.x, pt.y - uiBack.m_ptPos.y, aaPicBox[y][x].m_ptPos.x-2, aaPicBox[y][x].m_ptPos.y-2, space+4, space+4)){
							if(y == anSelect[1] && x == anSelect[0]){ return; }
							// Drag preview: the first touch saves the board to aaData2, and a move
							// to another cell restores that snapshot first, so only the region
							// under the finger shows the new color.
							if(anSelect[0] >= 0){  
								CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
							}else{
								CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
							}
							anSelect[0] = x; anSelect[1] = y; anSelect[3] = cData.aaData[y][x]/10;

							// paint the whole region under the touch with the selected color
							for(y=0; y<cData.H; y++){
								for(x=0; x<cData.W; x++){
									if(cData.aaData[y][x]/10 == anSelect[3]){
										aaData[y][x] = aColor[anSelect[2]];
									}
								}
							}
							UpdateData();
							return;
						}
					}
				}
				// A touch off any paintable cell cancels the preview and restores the snapshot.
				if(anSelect[0] >= 0){
					anSelect[0] = -1; anSelect[1] = -1; anSelect[3] = -1;
					
					CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
					UpdateData();				
				}
			}else if(message == -1){
				// Release keeps the last preview and clears the selection; a full board with no
				// clash moves the game to state 10000.
				if(anSelect[0] >= 0){
					anSelect[0] = -1; anSelect[1] = -1; anSelect[3] = -1;
					if(UpdateData()){ m_flagNext = 10000; }
				}
			}
		}
	}
	
	/**
	 * Number of demo regions revealed after the two hints.
	 */
	int cntPaintRule;
	
	/**
	 * Builds the rule demo from a fixed seed, so the same demo board appears each time; its colors
	 * are used as generated, without the aColor shuffle.
	 */
	@Override
	void CreateRuleData(){		
		super.CreateRuleData();
		 
		cDataR.SetRandSeed(1383543);
		for(int y=0; y<MYR; y++){
			for(int x=0; x<MXR; x++){
				aaEffMainR[y][x].m_isShow = false;
			}
		}
		cDataR.GetData(MXR, MYR);
		int mx = (480 - space*(cDataR.W))/2;
		int my = 40;
		uiRule.m_ptPos.set(mx, my);
		CGV.CopyIntArray2(aaDataR, cDataR.aaData, cDataR.H, cDataR.W);
		for(int y=0; y<MYR; y++){
			for(int x=0; x<MXR; x++){
				if(y < cDataR.H && x < cDataR.W){
					aaPicBoxR[y][x].m_isShow = true;
					aaPicBoxR[y][x].fScaledX = (space-4)/4;
					aaPicBoxR[y][x].fScaledY = (space-4)/4;
				}else{
					aaPicBoxR[y][x].m_isShow = false;
				}
				aaaPicNoR[y][x][0].m_isShow = false;
				aaaPicNoR[y][x][1].m_isShow = false;
				aaEffMainR[y][x].m_isShow = false;
			}
		}
		for(int y=0; y<MYR+1; y++){
			for(int x=0; x<MXR+1; x++){
				if(x < cDataR.W && y < cDataR.H + 1){
					aaaPicFrameR[y][x][0].m_isShow = true;
				}else{
					aaaPicFrameR[y][x][0].m_isShow = false;
				}
				if(x < cDataR.W + 1 && y < cDataR.H){
					aaaPicFrameR[y][x][1].m_isShow = true;
				}else{
					aaaPicFrameR[y][x][1].m_isShow = false;
				}
				if(x < cDataR.W + 1 && y < cDataR.H + 1){
					aaaPicFrameR[y][x][2].m_isShow = true;
				}else{
					aaaPicFrameR[y][x][2].m_isShow = false;
				}
				aaaEffMainFR[y][x][0].m_isShow = false;
				aaaEffMainFR[y][x][1].m_isShow = false;
				aaaEffMainFR[y][x][2].m_isShow = false;
			}
		}

		mx = (480 - space*cDataR.cntColor - space*(cDataR.cntColor-1)/2)/2 + 0;
		my = (540 - space*(cDataR.H))/2 + 70 + space*(cDataR.H) + space;

		for(int y=0; y<cDataR.H; y++){
			for(int x=0; x<cDataR.W; x++){
				// Drops region ids, leaving the generated color index.
				aaDataR[y][x] = aaDataR[y][x] % 10;
			}
		}
		
		int cntRegion = GetRegionIds(aRandHelpR, cDataR);
		CGV.RandArray(aRandHelpR, cntRegion, cDataR);
		// This local hides the field. The demo always starts with two hint regions and reveals the
		// other cntPaintRule = cntRegion - 2 one per step.
		int maxRandHelp = 2;
		for(int y=0; y<cDataR.H; y++){
			for(int x=0; x<cDataR.W; x++){
				int i = 0;
				for(i=0; i<maxRandHelp; i++){
					if(cDataR.aaData[y][x]/10 == aRandHelpR[i]){
						aaDataR[y][x] += 10;
						break;
					}
				}
				if(i >= maxRandHelp){ aaDataR[y][x] = -1; }
			}
		}
		CGV.CopyIntArray2(aaData0R, aaDataR, cDataR.H, cDataR.W);
		// aaData2R starts equal to the board, so the first reveal's effects compare against the
		// starting state.
		CGV.CopyIntArray2(aaData2R, aaDataR, cDataR.H, cDataR.W);
		
		UpdateDataR();
	
		cntPaintRule = cntRegion - maxRandHelp;
		
		// -1 makes the first step reveal aRandHelpR[2], 2000 after setup.
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}
	
	/**
	 * Draws the demo board the same way UpdateData draws the game board, without counting blanks
	 * or reporting a win.
	 */
	public void UpdateDataR(){
		for(int y=0; y<cDataR.H; y++){
			for(int x=0; x<cDataR.W; x++){
				aaPicBoxR[y][x].m_bmpArea = aBmpMain[aaDataR[y][x] % 10 + 1];
				aaaPicNoR[y][x][0].m_isShow = false;
				aaaPicNoR[y][x][1].m_isShow = false;

				if(aaDataR[y][x] < 0){
					continue;
				}
				if(y<cDataR.H-1 && x < cDataR.W){
					if(cDataR.aaData[y][x]/10 != cDataR.aaData[y + 1][x]/10){
						if(aaDataR[y][x]%10 == aaDataR[y + 1][x]%10){
							aaaPicNoR[y][x][0].m_isShow = true;
						}
					}
				}
				if(x<cDataR.W-1 && y < cDataR.H){
					if(cDataR.aaData[y][x]/10 != cDataR.aaData[y][x+1]/10){
						if(aaDataR[y][x]%10 == aaDataR[y][x + 1]%10){
							aaaPicNoR[y][x][1].m_isShow = true;
						}
					}
				}
			}
		}
		
		for(int y=0; y<cDataR.H+1; y++){
			for(int x=0; x<cDataR.W+1; x++){
				if(x<cDataR.W){
					if(y ==0 || y == cDataR.H
							|| cDataR.aaData[y-1][x]/10 != cDataR.aaData[y][x]/10){
						if((x<cDataR.W && y<cDataR.H && cDataR.aaData[y][x]/10 == anSelect[3]) || (x<cDataR.W && y>0 && cDataR.aaData[y-1][x]/10 == anSelect[3])){
							aaaPicFrameR[y][x][0].m_bmpArea = aBmpMain[8];
						}else if((x<cDataR.W && y<cDataR.H && aaDataR[y][x]>=10) || (x<cDataR.W && y>0 && aaDataR[y-1][x]>=10)){
							aaaPicFrameR[y][x][0].m_bmpArea = aBmpMain[7];
						}else{
							aaaPicFrameR[y][x][0].m_bmpArea = aBmpMain[6];
						}
					}else{
						aaaPicFrameR[y][x][0].m_bmpArea = aBmpMain[aaDataR[y][x]%10 + 1];
					}
				}
				if(y<cDataR.H){
					if(x==0 || x == cDataR.W
							|| cDataR.aaData[y][x-1]/10 != cDataR.aaData[y][x]/10){
						if((x<cDataR.W && y<cDataR.H && cDataR.aaData[y][x]/10 == anSelect[3]) || (x >0 && y<cDataR.H && cDataR.aaData[y][x-1]/10 == anSelect[3])){
							aaaPicFrameR[y][x][1].m_bmpArea = aBmpMain[8];
						}else if((x<cDataR.W && y<cDataR.H && aaDataR[y][x]>=10) || (x >0 && y<cDataR.H && aaDataR[y][x-1]>=10)){
							aaaPicFrameR[y][x][1].m_bmpArea = aBmpMain[7];
						}else{
							aaaPicFrameR[y][x][1].m_bmpArea = aBmpMain[6];
						}
					}else{
						aaaPicFrameR[y][x][1].m_bmpArea = aBmpMain[aaDataR[y][x]%10 + 1];
					}
				}
				if(x == 0 || y == 0 || x == cDataR.W || y == cDataR.H
						|| cDataR.aaData[y][x-1]/10 != cDataR.aaData[y][x]/10
						|| cDataR.aaData[y-1][x]/10 != cDataR.aaData[y][x]/10
						|| cDataR.aaData[y-1][x-1]/10 != cDataR.aaData[y][x]/10){
					
					if((x<cDataR.W && y<cDataR.H && cDataR.aaData[y][x]/10 == anSelect[3]) || (x<cDataR.W && y>0 && cDataR.aaData[y-1][x]/10 == anSelect[3])
							|| (x >0 && y<cDataR.H && cDataR.aaData[y][x-1]/10 == anSelect[3]) || (x >0 && y>0 && cDataR.aaData[y-1][x-1]/10 == anSelect[3])){
						aaaPicFrameR[y][x][2].m_bmpArea = aBmpMain[8];
					}else if((x<cDataR.W && y<cDataR.H && aaDataR[y][x]>=10) || (x<cDataR.W && y>0 && aaDataR[y-1][x]>=10)
							|| (x >0 && y<cDataR.H && aaDataR[y][x-1]>=10) || (x >0 && y>0 && aaDataR[y-1][x-1]>=10) ){
						aaaPicFrameR[y][x][2].m_bmpArea = aBmpMain[7];
					}else{
						aaaPicFrameR[y][x][2].m_bmpArea = aBmpMain[6];
					}					
				}else{
					aaaPicFrameR[y][x][2].m_bmpArea = aBmpMain[aaDataR[y][x]%10 + 1];
				}
				
			}
		}
	}
	
	/**
	 * flagPaintRule is a state advanced each time ctimePaintRule runs out: values from -1 reveal
	 * one more region and add 1000, 1000 and up commit a reveal, 100 holds the finished board, 200
	 * fades the panel out, 250 fades it back and resets the board, and then -1 starts again.
	 */
	@Override
	void PaintRule(Point ptOff) {	
		Point _ptOff = new Point(ptOff.x + m_ptPos.x + 0, ptOff.y + m_ptPos.y + 0);
		
		// rule demo: reveal one region after another, then fade and restart
		if(ctimePaintRule.Get() ==  ctimePaintRule.GetSetTime()){
			// Removing 1000 and copying the board to aaData2R makes the next reveal compare
			// against a board that already shows this region.
			if(flagPaintRule >= 1000){
				flagPaintRule %= 1000;
				int flag = cDataR.C-1 - flagPaintRule;
				CGV.CopyIntArray2(aaData2R, aaDataR, cDataR.H, cDataR.W);
				
				UpdateDataR();
				
				ctimePaintRule.Set(0, 500);
			}else if(flagPaintRule < cntPaintRule-1){
				flagPaintRule++;
				int flag = flagPaintRule;
				
				for(int y=0; y<cDataR.H; y++){
					for(int x=0; x<cDataR.W; x++){
						// Runs only for i = flag + 2, skipping the two hint entries.
						for(int i=flag+2; i<flag + 2+1; i++){
							if(cDataR.aaData[y][x]/10 == aRandHelpR[i]){
								aaDataR[y][x] = cDataR.aaData[y][x] % 10;
								// Demo colors are raw indexes, so + 1 picks the tile for the
								// revealed color.
								aaEffMainR[y][x].SetMove2(0, 0, 500, aBmpMain[aaDataR[y][x] + 1], 
										aaPicBoxR[y][x].m_ptPos.x, aaPicBoxR[y][x].m_ptPos.y, aaPicBoxR[y][x].m_ptPos.x, aaPicBoxR[y][x].m_ptPos.y, 
										0, 255, 0, 0,
										(space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
								break;
							}
						}
					}
				}
				
				// Interior frame pieces whose cell changed since aaData2R get matching effects, so
				// the revealed region fades in as one block; border pieces keep their static tile.
				for(int y=0; y<cDataR.H+1; y++){
					for(int x=0; x<cDataR.W+1; x++){
						if(x<cDataR.W){
							if(y!=0 && y!=cDataR.H
									&& cDataR.aaData[y-1][x]/10 == cDataR.aaData[y][x]/10){
								if(aaDataR[y][x] >= 0 && aaData2R[y][x] != aaDataR[y][x]){
									aaaEffMainFR[y][x][0].SetMove2(0, 0, 500, aBmpMain[aaDataR[y][x] + 1], 0, 0, 0, 0, 
											0, 255, 0, 0,
											(space-4)/4, 1, (space-4)/4, 1);
								}
							}
						}
						if(y<cDataR.H){
							if(x!=0 && x!=cDataR.W
									&& cDataR.aaData[y][x-1]/10 == cDataR.aaData[y][x]/10){
								if(aaDataR[y][x] >= 0 && aaData2R[y][x] != aaDataR[y][x]){
									aaaEffMainFR[y][x][1].SetMove2(0, 0, 500, aBmpMain[aaDataR[y][x] + 1], 0, 0, 0, 0, 
											0, 255, 0, 0,
											1, (space-4)/4, 1, (space-4)/4);
								}
							}
						}
						if(x != 0 && y != 0 && x != cDataR.W && y != cDataR.H
								&& cDataR.aaData[y][x-1]/10 == cDataR.aaData[y][x]/10
								&& cDataR.aaData[y-1][x]/10 == cDataR.aaData[y][x]/10
								&& cDataR.aaData[y-1][x-1]/10 == cDataR.aaData[y][x]/10){
							if(aaDataR[y][x] >= 0 && aaData2R[y][x] != aaDataR[y][x]){
								aaaEffMainFR[y][x][2].SetMove2(0, 0, 500, aBmpMain[aaDataR[y][x] + 1], 0, 0, 0, 0, 
										0, 255, 0, 0,
										1, 1, 1, 1);
							}
						}
					}
				}				
				flagPaintRule += 1000;
				ctimePaintRule.Set(0, 500);
				
				
			}else if(flagPaintRule < 100){

				flagPaintRule = 100;
				ctimePaintRule.Set(0, 2000);
				
			}else if(flagPaintRule < 200){
				flagPaintRule = 200;		

				ctimePaintRule.Set(0, 500);
				// The overlay uses the background bitmap placed at -_ptOff, undoing the panel
				// offset.
				aaEffMainR[0][0].SetMove2(1, 0, 500, m_picBack.m_bmpArea, -_ptOff.x, -_ptOff.y, -_ptOff.x, -_ptOff.y,
						0, 255, 0, 0,
						2, 2, 2, 2
						);
				
			}else if(flagPaintRule < 250){
				flagPaintRule = 250;
				
				ctimePaintRule.Set(0, 500);
				aaEffMainR[0][0].SetMove2(0, 0, 500, m_picBack.m_bmpArea, -_ptOff.x, -_ptOff.y, -_ptOff.x, -_ptOff.y,
						255, 0, 0, 0,
						2, 2, 2, 2
						);

				// While the panel is covered, the board goes back to its two hints.
				CGV.CopyIntArray2(aaDataR, aaData0R, cDataR.H, cDataR.W);
				CGV.CopyIntArray2(aaData2R, aaDataR, cDataR.H, cDataR.W);

				UpdateDataR();
				
			}else if(flagPaintRule < 300){
				flagPaintRule = -1;
				
				ctimePaintRule.Set(0, 1000);
				
			}
		}
		
		uiRule.OnPaint(_ptOff);
	}
	
	/**
	 * Board generator drawing from RandHW: after GetData, aaData holds regionId * 10 + color for W
	 * by H cells, C the highest region id issued, and cntColor the number of colors.
	 */
	public class CGameData0054 extends RandHW{
		int C;
		
		int H, W;
		int cntColor;
		
		int isTooSlow;
		int[][] aaData; 		// each cell holds regionId * 10 + color
		int[][] aaData0;
		int[] arc;

		int[] acrNo;
		
		int[][] aarData;
		
		public CGameData0054(){
			aaData = new int[MY][MX];
			aaData0 = new int[MY][MX];
			
			arc = new int[MY>MX?MY:MX];
			
			acrNo = new int[MColor];
			aarData = new int[MY*MX][2];
		}

		/**
		 * Clamps the size to MX by MY and retries _GetData until it succeeds; isTooSlow becomes 1
		 * when five or more attempts were needed.
		 */
		void GetData(int w0, int h0){
			W = w0 > MX ? MX : w0;
			H = h0 > MY ? MY : h0;
			
			int nt = 0;
			CGV.FillArrayInt2(aaData, -1, MY, MX);
			
			do{
				nt++;
				if(_GetData()){ isTooSlow = nt >= 5 ? 1 : 0; break; }
			}while(true);
		}
		
		/**
		 * Tries up to ten random fillings and returns false when none yields enough region ids.
		 */
		boolean _GetData(){
			int nt = 0, no = 0, no2 = 0;
			CGV.FillArrayInt2(aaData, -1, H, W);

			int nt0 = 10;
			while(nt < nt0){
				nt++;
				// The local cntColor is copied to the field only on success.
				int cntColor = Rand(2)+3;
				for(int y=0; y<H; y++){
					for(int x=0; x<W; x++){
						aaData[y][x] = Rand(cntColor);
					}
				}

				// merge same-colored neighbours into regions until nothing changes
				no = 0; no2 = 0;
				// Each pass merges same-colored neighbours not yet in one region: two unlabeled
				// cells take the fresh label no, a labeled cell passes its label to an unlabeled
				// one, and two labeled cells take the smaller value. Passes repeat until one makes
				// no merge.
				while(true){
					no2 = 0; 
					for(int y=0; y<H; y++){
						for(int x=0; x<W; x++){
							
							for(int f=0; f<4; f++){
								int x0 = x, y0 = y;
								switch(f){
								case 0: x0 = x; y0 = y-1; break;
								case 1: x0 = x-1; y0 = y; break;
								case 2: x0 = x; y0 = y+1; break;
								default: x0 = x + 1; y0 = y;  break;
								}

								if(x0 < 0 || y0 < 0 || x0 >= W || y0 >= H){ continue; }
								
								// Pairs already in one region are not counted as changes;
								// otherwise no2 would stay above 0 and passes would never stop.
								if(aaData[y][x] >= 10 && aaData[y][x] == aaData[y0][x0]){ continue; }
								if(aaData[y][x]%10 != aaData[y0][x0]%10){ continue; }
								
								no2++;
								if(aaData[y][x] < 10){
									if(aaData[y0][x0] < 10){
										no++;
										aaData[y][x] += no*10;
										aaData[y0][x0] = no*10 + aaData[y][x];
									}else{
										aaData[y][x] = aaData[y0][x0];
									}
								}else{
									if(aaData[y0][x0] < 10){
										aaData[y0][x0] = aaData[y][x];
									}else{
										if(aaData[y][x] < aaData[y0][x0]){
											aaData[y0][x0] = aaData[y][x];
										}else{ aaData[y][x] = aaData[y0][x0]; }
									}
								}
							}

						}
					}
					// Cells left without a same-colored neighbour become regions of their own.
					if(no2 <= 0){ 
						// single cells become their own regions
						for(int y=0; y<H; y++){
							for(int x=0; x<W; x++){
								for(int f=0; f<4; f++){
									if(aaData[y][x] < 10){
										no++;
										aaData[y][x] += no*10;
									}
								}
							}
						}
						
						// Too few ids sends the code to a new random filling: a 5 by 4 board needs
						// no above 20/4 = 5.
						if(no - no2 <= H*W/4){ break; }		
						// no2 is 0 here, so C equals no; ids absorbed by merges leave gaps below
						// it.
						C = no - no2;
						
						this.cntColor = cntColor;
						return true; 
					}
					
				}
			}
			
			return false;
		}
	}
}
