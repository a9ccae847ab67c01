/*
 * Runs a block-swapping puzzle on a board 7 columns wide and 8 rows high. Swapping two
 * neighbouring blocks can line up three or more of one colour; those blocks vanish and the blocks
 * above them fall. The level is won when the board is empty within the allowed number of moves.
 * The inner generator builds each puzzle backwards from an empty board and records its swaps as
 * the solution, and CreateGameData centres the result. OnMessage starts a swap and sets state 200;
 * OnPaint then drives Timer and UpdateFlag through vanish and fall passes until the board settles
 * back to state 100, whose board goes into a 100-slot snapshot ring used for undo and failure.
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

import java.lang.reflect.Array;

public class CGameMain0011 extends CGameMainBase {
	
	/**
	 * Board size and the colour and move limits. Row 0 is drawn at the bottom, so a larger y means
	 * higher on screen.
	 */
	int				MX = 7, MY = 8;
	int				MAX_COLOR = 5, MAX_MOVE = 6;
	CGameData013			m_cData = new CGameData013();

	/**
	 * Ring of up to 100 board snapshots, each with its move count. m_nSavePre is the oldest usable
	 * index, m_nSaveUse the one shown and m_nSaveNext the newest. A snapshot's slot is its index %
	 * 100.
	 */
	int[][][]			m_aaaSave = new int[100][MY][MX];
	int[]				m_aMoveSave = new int[100];
	int					m_nSaveNext=0, m_nSavePre=0, m_nSaveUse=0;
	
	/**
	 * Slots 0 to 6 hold block images indexed by cell value; slots 10 to 13 hold interface images,
	 * with 11 to 13 chosen by UpdateMoves.
	 */
	Bitmap[]			aBmpBox = new Bitmap[15];
	CUiPic[][]			m_aaPicBox = new CUiPic[MY][MX];

	/**
	 * Two cell markers and an arrow for the hint. flagHelp is -1 when hints are off and 0 for the
	 * random hint. Otherwise it holds the help button's step count, raised by 10 after the button
	 * is released.
	 */
	CUiPic[]			aPicHelp = new CUiPic[3];
	int					flagHelp;
	
	CUiEffect[][]		m_aaeff = new CUiEffect[MY][MX];
	
	CUiPic				picMoves = new CUiPic(-1), picLine = new CUiPic(R.drawable.g011_101);
	CUiTextFrame		m_txtMoves = new CUiTextFrame(50f, 0xffffffff, 0xff000000, 2|1, 1);
	
	/**
	 * Cell values: -1 is empty and 0 or more is a colour. While a run is being removed, 100 is
	 * added to its cells, so value % 100 still gives the colour.
	 */
	int[][]				aaData = new int[MY][MX], aaData2 = new int[MY][MX];
	int					maxMove=0, nowMove=0;
	/**
	 * Drag state. ptTouchBox is the picked cell and ptTouchMove the neighbour it would swap with;
	 * both are -1 when unset. ptTouchSave is the press point, ptTouchNow the latest point and
	 * ptTouchSpace the press offset inside the picked cell.
	 */
	Point				ptTouchBox=new Point(), ptTouchMove=new Point(), ptTouchNow=new Point(), ptTouchSave=new Point();
	Point				ptTouchSpace=new Point();

	CTimeHW				ctHelp = new CTimeHW();
	
	
	public CGameMain0011() {	
		super(R.drawable.back014, btnHelp, btnPre, 2);

		aBmpBox[0] = ImageHW.GetBmp(R.drawable.square_01);
		aBmpBox[1] = ImageHW.GetBmp(R.drawable.square_02);
		aBmpBox[2] = ImageHW.GetBmp(R.drawable.square_03);
		aBmpBox[3] = ImageHW.GetBmp(R.drawable.square_07);
		aBmpBox[4] = ImageHW.GetBmp(R.drawable.square_05);
		aBmpBox[5] = ImageHW.GetBmp(R.drawable.square_04);
		aBmpBox[6] = ImageHW.GetBmp(R.drawable.square_06);
		
		aBmpBox[10] = ImageHW.GetBmp(R.drawable.g011_100);
		aBmpBox[11] = ImageHW.GetBmp(R.drawable.g011_000);
		aBmpBox[12] = ImageHW.GetBmp(R.drawable.g011_001);
		aBmpBox[13] = ImageHW.GetBmp(R.drawable.g011_002);
		
		Add(picLine, 0, 619);
		picLine.fScaledX = 10;
		// Cell (x, y) sits at 9 + 66x across and 90 + 66(7 - y) down, so row 0 is at 552 and row 7
		// at 90. Each cell gets an effect layer at the same spot for flashes and falls.
		for(int y=0; y<MY; y++){
			for(int x=0; x<MX; x++){
				m_aaPicBox[y][x] = new CUiPic(R.drawable.square_01);
				Add(m_aaPicBox[y][x], 9 + x * 66, 90 + (MY - y - 1) * 66);

				m_aaeff[y][x] = new CUiEffect();
				Add(m_aaeff[y][x], 9 + x * 66, 90 + (MY - y - 1) * 66);
			}
		}
		// The hint pictures are not added to the view; OnPaint draws them itself while the first
		// one is shown.
		for(int i=0; i<3; i++){
			aPicHelp[i] = new CUiPic(i < 2 ? R.drawable.g011_100 : R.drawable.g011_000);
			aPicHelp[i].m_isActive = false;
		}

		Add(picMoves, 110, 640);	Add(m_txtMoves, 300, 690);
		uiRule.Add(picLineRule, 0, 399);
		picLineRule.fScaledX = 10;
		for(int y=0; y<MYRule; y++){
			for(int x=0; x<MXRule; x++){
				aaEffRule[y][x] = new CUiEffect();
				uiRule.Add(aaEffRule[y][x], 75 + x * 66, 69 + (MYRule - y - 1) * 66);
			}
		}
	}

	@Override
	void CreateGameData() {
		
		super.CreateGameData();
		CGameMain.modeWin = 13;
		
		// The seed depends only on mode and level; for example, mode 2, level 5 gives 20000005.
		int level = CGV.levelSelect;
		m_cData.SetRandSeed(CGV.modeSelect * 10000000 + level);

		int x0, xe, y0, ye, cntW=0;
		CloseHelp();
		for(int y=0; y<MY; y++){
			for(int x=0; x<MX; x++){
				aaData[y][x] = -1;
				m_aaPicBox[y][x].m_bmpArea = null;
				m_aaPicBox[y][x].m_isShow = true;
			}	
		}
		// State 1 waits 100 ms in UpdateFlag, then Timer moves on to the idle state 100.
		m_flagNext = 1;
		// Mode 0 asks for 1 move below level 5 and 2 moves from level 5 on; other modes ask for
		// mode + 2. The generator may lower a request of 6 to 5, so the count is read back from it
		// afterwards.
		if(CGV.modeSelect == 0)
			maxMove = (level) < 5 ?  1: 2;
		else maxMove = CGV.modeSelect + 2;
		m_cData.GetData2(MX, MY, maxMove);
		maxMove = m_cData.cntMove;
		
		// Finds the bounding box of the generated blocks.
		x0 = 999;	xe = 0;	y0 = 999;	ye = 0;
		for(int y=0; y<MY; y++){
			for(int x=0; x<MX; x++){
				if(m_cData.aaData[y][x] < 0)	continue;
				if(x0 > x)	x0 = x;
				if(xe < x)	xe = x;
				if(y0 > y)	y0 = y;
				if(ye < y)	ye = y;
			}	
		}
		//Center the used columns horizontally
		cntW = (MX - (xe - x0 + 1)) /2 ;
		// Handles an odd number of spare columns. For example, blocks in columns 0 to 3 give cntW
		// = (7 - 4) / 2 = 1 with one column left over. That column goes to the left margin when
		// the left edge column stands taller than the right edge column.
		if(cntW + cntW + (xe - x0 + 1) < MX){
			int y0t = 0, yet=0;
			for(int y=y0; y<=ye; y++){
				if(m_cData.aaData[y][x0] >= 0)
					y0t = y;
				if(m_cData.aaData[y][xe] >= 0)
					yet = y;
			}
			if(y0t > yet)
				cntW++;

		}
		// Copies the blocks into the cleared play board, shifted by cntW - x0 columns.
		for(int y=y0; y<=ye; y++){
			for(int x=x0; x<=xe; x++){
				if(m_cData.aaData[y][x] >= 0){
					aaData[y][cntW + x - x0] = m_cData.aaData[y][x];
					m_aaPicBox[y][cntW + x - x0].m_bmpArea = GetDataBmp(aaData[y][cntW + x - x0]);
				}
			}	
		}
		// The solution's column coordinates and the generator's own board shift by the same
		// amount, so hints and the help reset match the centred board. The in-place shift walks
		// left to right for a left shift and right to left for a right shift, so each source cell
		// is read before it is overwritten.
		for(int i=0; i<maxMove; i++){
			m_cData.aaHelp[i][0] += cntW - x0;
			m_cData.aaHelp[i][2] += cntW - x0;
		}
		if(cntW - x0 != 0){
			for(int y=0; y<MY; y++){
				if(cntW - x0 < 0){
					for(int x=0; x<MX; x++){
						m_cData.aaData[y][x] = x < (MX + (cntW - x0)) ? m_cData.aaData[y][x - (cntW - x0)] : -1; 
					}
				}
				else{
					for(int x=MX-1; x>=0; x--){
						m_cData.aaData[y][x] = x < ((cntW - x0)) ? -1 : m_cData.aaData[y][x - (cntW - x0)]; 
					}
				}
			}
		}
		// The help allowance is maxMove / 2 + 1 in modes below 4 (for example 3 for 5 moves) and 2
		// in other modes.
		btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? maxMove/2 + 1 : 2, 0);

		nowMove = 0;	UpdateMoves();
		ptTouchBox.set(-1, -1);
		// m_nSaveUse starts at -1, so the first SaveData writes slot 0 as the undo floor.
		m_nSaveNext = 0;	m_nSavePre=0;		m_nSaveUse=-1;
		flagHelp = -1;
		SaveData();

	}

	public void UpdateMoves(){
		// The counter's picture and colour follow the shared result state: 19999 after running out
		// of moves, 9999 after clearing the board, and any other value while playing. The text
		// reads, for example, "2 / 5".
		if(CGameMain.m_flagNext >= 19999)	{
			picMoves.m_bmpArea = aBmpBox[13];
			m_txtMoves.SetColor(0xffE52E2E);
		}
		else if(CGameMain.m_flagNext >= 9999)	{
			picMoves.m_bmpArea = aBmpBox[12];
			m_txtMoves.SetColor(0xff2EE52E);
		}
		else	{
			picMoves.m_bmpArea = aBmpBox[11];
			m_txtMoves.SetColor(0xffffffff);
		}
		m_txtMoves.SetText(String.format("%d / %d", nowMove, maxMove));
	}
	/**
	 * Runs once per state change: it returns while m_flagMain equals m_flagNext. It then arms
	 * m_ctimeFlag with m_timeFlag, which tells Timer when the state is over.
	 */
	public void UpdateFlag(){
		if(m_flagMain == m_flagNext)	return;
		m_flagMain = m_flagNext;
		switch(m_flagMain){
		case 1:
			m_timeFlag = 100;
			break;
		case 100:
			m_timeFlag = 100;
			break;
		// One settle pass. m_timeFlag stays 1 unless something vanishes or falls, so any larger
		// value tells Timer to run another pass.
		case 200:
			m_timeFlag=1;
			int colorDelete, cntSet = 0;
			boolean isFind, isH, isV;

		Loop1:
			for(colorDelete=0; colorDelete<MAX_COLOR; colorDelete++){
				isFind=false;
				for(int y=0; y<MY; y++){
					for(int x=0; x<MX; x++){
						isH= isV=false;
						// Empty cells are -1, and -1 % 100 is -1 in Java, so they match no colour.
						// Marked cells keep their colour through % 100, so a crossing vertical run
						// still sees them.
						if(aaData[y][x] % 100 != colorDelete)	continue;
						if(x <= MX - 3 && aaData[y][x] % 100 >= 0
								&& aaData[y][x+0] % 100 == aaData[y][x+1] % 100 && aaData[y][x+0] % 100 == aaData[y][x+2] % 100)
							isH = true;
						if(y <= MY - 3 && aaData[y][x] % 100 >= 0
								&& aaData[y+0][x] % 100 == aaData[y+1][x] % 100 && aaData[y+0][x] % 100 == aaData[y+2][x] % 100)
							isV = true;
						if(isH){
							// Marks the whole run from the starting cell onward by adding 100; the
							// run may be longer than three.
							for(int xx=x; xx<MX && aaData[y][xx] % 100 == colorDelete; xx++){
								m_aaeff[y][xx].SetFlash(3, cntSet * 200, 400, 
										m_aaPicBox[y][xx].m_bmpArea, 0.5f, 0, 0, 0,  0, 
										255, 0, 0, 0, 
										1, 1, 1, 1);
								aaData[y][xx] += 100;
							}
							isFind = true;
						}	
						if(isV){
							for(int yy=y; yy<MY && aaData[yy][x] % 100 == colorDelete; yy++){
								m_aaeff[yy][x].SetFlash(3, cntSet * 200, 400, 
										m_aaPicBox[yy][x].m_bmpArea, 0.5f, 0, 0, 0,  0, 
										255, 0, 0, 0, 
										1, 1, 1, 1);
								aaData[yy][x] += 100;
							}
							isFind = true;
						}
					}
				}
				if(isFind){
					if(m_timeFlag < cntSet * 200 + 400)	m_timeFlag = cntSet * 200 + 400;
					cntSet++;
				}
			}	
			// Marked cells are emptied here; their images are updated at the end of the pass.
			for(int y=0; y<MY; y++){
				for(int x=0; x<MX; x++){				
					if(aaData[y][x] >= 100)	aaData[y][x] = -1;
				}
			}
			
			// Blocks fall only in a pass with no matches, so vanishing and falling are shown as
			// separate timed passes.
			if(m_timeFlag == 1){
				do{
					isFind = false;
					// For each empty cell, the next block above gives the gap, and the whole stack
					// from that block moves down by the gap. For example, with row 1 empty and
					// blocks at rows 3 and 4, the blocks move to rows 1 and 2 over 400 ms. The
					// loop repeats until no gap is left under a block.
					for(int x=0; x<MX; x++){
						for(int y=0; y<MY; y++){
							if(aaData[y][x] >= 0)					continue;
							for(int Find=y+1; Find<MY; Find++){
								if(aaData[Find][x] < 0)					continue;
								cntSet = Find - y;
								if(m_timeFlag < cntSet * 200)	m_timeFlag = cntSet * 200;
								
								isFind = true;
								
								for( ; Find<MY && aaData[Find][x] >= 0; Find++){
									aaData[Find-cntSet][x] = aaData[Find][x];
									aaData[Find][x] = -1;
									m_aaeff[Find][x].SetMove1(0, 0, cntSet * 200, 
											m_aaPicBox[Find][x].m_bmpArea, 0, 
											0, 0, cntSet * 66);

									m_aaPicBox[Find-cntSet][x].SetDelayEnable(true, cntSet * 200);
								}
								break;
							}
						}
					}
				}while(isFind);
			}
			for(int y=0; y<MY; y++){
				for(int x=0; x<MX; x++){
					m_aaPicBox[y][x].m_bmpArea = GetDataBmp(aaData[y][x]);
				}
			}
			break;
		}
				
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	/**
	 * Acts only after the current state's timer has run out.
	 */
	public void Timer(){
		if(m_flagMain == m_flagNext)	{
			int timeNow = m_ctimeFlag.Get();
			if(timeNow == m_ctimeFlag.GetSetTime()){
				switch(m_flagMain){
				case 1:	//Start
					m_flagNext = 100;
					break;
				case 200:
				//Check gameover;
					if(m_timeFlag == 1){
						m_flagNext = 100;
						SaveData();
						boolean isFinish = true;
						for(int y=0; y<MY; y++){
							for(int x=0; x<MX; x++){
								if(aaData[y][x] < 0)	continue;
								isFinish = false;
							}
						}
						if(isFinish)	CGameMain.m_flagNext = 9999;
						else if(nowMove == maxMove)CGameMain.m_flagNext = 19999;
						else if(flagHelp > 0)SetHelp();

						UpdateMoves();
						break;
					}
					// Setting m_flagMain to 199 makes it differ from m_flagNext, so the next
					// UpdateFlag runs state 200 again for another pass.
					m_flagMain = 199;
					m_flagNext = 200;
					break;
				case 10000:
					m_flagNext = 10001;
					break;
				}
			}
		}
	}
	void CloseHelp(){
		for(int i=0; i<3; i++){
			aPicHelp[i].m_isShow = false;
		}
	}
	@Override
	public void OnPaint(Point pt) {
		Timer();
		UpdateFlag();

		// The random hint moves to a new spot each time its 333 ms timer runs out while the board
		// is idle. It is dropped once the help button no longer shows help.
		if(flagHelp == 0){
			if(btnHelp.isShowHelp == false){
				flagHelp = -1;
				CloseHelp();
			}
			else if(ctHelp.Get() == ctHelp.GetSetTime() && m_flagMain == 100 && m_flagNext == 100){
				SetHelp();
			}
		}
		super.OnPaint(pt);
		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
		// While a neighbour is targeted, it is drawn shifted against the drag along the swap axis,
		// previewing the two blocks trading places.
		if(ptTouchBox.x >= 0 && ptTouchMove.x >= 0 && (ptTouchMove.x != ptTouchBox.x || ptTouchMove.y != ptTouchBox.y)
				&& aaData[ptTouchMove.y][ptTouchMove.x] >= 0
				&& m_aaPicBox[ptTouchMove.y][ptTouchMove.x].m_bmpArea != null){
			if(ptTouchMove.x != ptTouchBox.x)
				CGV.cv.drawBitmap(m_aaPicBox[ptTouchMove.y][ptTouchMove.x].m_bmpArea, 
					ptShow.x + m_aaPicBox[ptTouchMove.y][ptTouchMove.x].m_ptPos.x - (ptTouchNow.x - ptTouchSave.x), 
					ptShow.y + m_aaPicBox[ptTouchMove.y][ptTouchMove.x].m_ptPos.y, null);
			else
				CGV.cv.drawBitmap(m_aaPicBox[ptTouchMove.y][ptTouchMove.x].m_bmpArea, 
					ptShow.x + m_aaPicBox[ptTouchMove.y][ptTouchMove.x].m_ptPos.x, 
					ptShow.y + m_aaPicBox[ptTouchMove.y][ptTouchMove.x].m_ptPos.y - (ptTouchNow.y - ptTouchSave.y), null);
		}
		// The picked block follows the finger. On each axis it snaps back to its own cell when the
		// drag runs along the other axis or past the board edge. On the y axis, row 0 has the
		// largest screen y, so that range is checked the other way round.
		if(ptTouchBox.x >= 0
				&& aaData[ptTouchBox.y][ptTouchBox.x] >= 0
				&& m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_bmpArea != null){
			int x, y;
			if(ptTouchBox.x == ptTouchMove.x)	x = ptTouchSave.x - ptTouchSpace.x;
			else if(ptTouchNow.x - ptTouchSpace.x < m_aaPicBox[0][0].m_ptPos.x || m_aaPicBox[0][MX-1].m_ptPos.x <= ptTouchNow.x - ptTouchSpace.x)
				x = ptTouchSave.x - ptTouchSpace.x;
			else	x = ptTouchNow.x - ptTouchSpace.x;
			if(ptTouchBox.y == ptTouchMove.y)	y = ptTouchSave.y - ptTouchSpace.y;	
			else if(ptTouchNow.y - ptTouchSpace.y > m_aaPicBox[0][0].m_ptPos.y || m_aaPicBox[MY-1][0].m_ptPos.y >= ptTouchNow.y - ptTouchSpace.y)	
				y = ptTouchSave.y - ptTouchSpace.y;	
			else	y = ptTouchNow.y - ptTouchSpace.y;
			CGV.cv.drawBitmap(m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_bmpArea, 
					ptShow.x + x, 
					ptShow.y + y, null);
		}
		if(aPicHelp[0].m_isShow){
			for(int i=0; i<3; i++){
				aPicHelp[i].OnPaint(ptShow);
			}
			return;
		}
		
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		
		// Touches are ignored before the game starts, and swaps are taken only while idle with
		// moves left.
		if(m_flagMain <= 0)return;
		super.OnMessage(pt, message, p1, p2);
		ptTouchNow.set(pt.x, pt.y);

		if(m_flagMain == 100 && nowMove < maxMove){
			// The neighbour preview is cleared on each message and worked out again from the
			// current drag.
			if(ptTouchMove.x >= 0 && (ptTouchMove.x != ptTouchBox.x || ptTouchMove.y != ptTouchBox.y)){
				m_aaPicBox[ptTouchMove.y][ptTouchMove.x].m_isShow = true;
				ptTouchMove.set(-1, -1);
			}
			if(message == -1 && ptTouchBox.x >= 0){
				m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_isShow = true;
				ptTouchBox.set(-1, -1);
			}
			// A press picks up a cell only if it holds a block. The offset inside the cell keeps
			// the dragged image from jumping.
			if(message == 2){//Down			
				ptTouchBox.set(-1, -1);
			Loop2:
				for(int y=0; y<MY; y++){
					for(int x=0; x<MX; x++){
						if(m_uiFocus != m_aaPicBox[y][x])continue;
						if(aaData[y][x] >= 0){
							ptTouchBox.set(x, y);
							ptTouchSave.set(pt.x, pt.y);
							ptTouchSpace.set(pt.x - m_uiFocus.m_ptPos.x, pt.y - m_uiFocus.m_ptPos.y);
							m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_isShow = false;
						}
						break Loop2;
					}	
				}		
			}
			else if(ptTouchBox.x >= 0)	{	//Move
				int xp, yp;
				
				// Drag offsets are capped so the block stays inside the board. For example, a
				// block at column 2 (x 141) dragged 200 px left would land at -59, left of column
				// 0 at 9, so xp becomes 9 - 141 = -132.
				xp = m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_ptPos.x + (ptTouchNow.x - ptTouchSave.x);
				if(xp < m_aaPicBox[0][0].m_ptPos.x)	xp = m_aaPicBox[0][0].m_ptPos.x - m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_ptPos.x;
				else if(m_aaPicBox[0][MX-1].m_ptPos.x < xp) xp = m_aaPicBox[0][MX-1].m_ptPos.x - m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_ptPos.x;
				else xp = ptTouchNow.x - ptTouchSave.x;
				yp = m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_ptPos.y + (ptTouchNow.y - ptTouchSave.y);
				if(yp > m_aaPicBox[0][0].m_ptPos.y)	yp = m_aaPicBox[0][0].m_ptPos.y - m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_ptPos.y;
				else if(m_aaPicBox[MY-1][0].m_ptPos.y > yp) yp = m_aaPicBox[MY-1][0].m_ptPos.y - m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_ptPos.y;
				else yp =ptTouchNow.y - ptTouchSave.y;
				ptTouchMove.set(ptTouchBox.x, ptTouchBox.y);
				// The larger offset picks the axis. Upward drags give a negative yp and mean a
				// higher row, so y is increased.
				if(Math.abs(xp) > Math.abs(yp)){
					if(xp < 0)	ptTouchMove.x--;
					else if(xp > 0)	ptTouchMove.x++;
				}
				else{
					if(yp < 0)	ptTouchMove.y++;
					else if(yp > 0)	ptTouchMove.y--;
				}
				
				if(ptTouchMove.x < 0)	ptTouchMove.x = 0;
				else if(MX <= ptTouchMove.x) ptTouchMove.x = MX-1;
				if(ptTouchMove.y < 0)	ptTouchMove.y = 0;
				else if(MY <= ptTouchMove.y) ptTouchMove.y = MY-1;
				
				if(ptTouchMove.x >= 0 && (ptTouchMove.x != ptTouchBox.x || ptTouchMove.y != ptTouchBox.y)){
					// Under 60 px on both axes the move is only previewed. Past that, the swap is
					// decided and the drag ends.
					if(Math.abs(xp) < 60 && Math.abs(yp) < 60)	m_aaPicBox[ptTouchMove.y][ptTouchMove.x].m_isShow = false;
					else{
						m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_isShow = true;
					
						// Equal values are not swapped. A block can move sideways into an empty
						// cell but not up or down into one.
						if(aaData[ptTouchMove.y][ptTouchMove.x] != aaData[ptTouchBox.y][ptTouchBox.x]
								&& (aaData[ptTouchMove.y][ptTouchMove.x] >= 0 || ptTouchMove.x != ptTouchBox.x)
						){
							int t = aaData[ptTouchMove.y][ptTouchMove.x];
							aaData[ptTouchMove.y][ptTouchMove.x] = aaData[ptTouchBox.y][ptTouchBox.x];
							aaData[ptTouchBox.y][ptTouchBox.x] = t;//Change Data
							m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_bmpArea = GetDataBmp(aaData[ptTouchBox.y][ptTouchBox.x]);
							m_aaPicBox[ptTouchMove.y][ptTouchMove.x].m_bmpArea = GetDataBmp(aaData[ptTouchMove.y][ptTouchMove.x]);
							
							// The player's k-th move matches solution entry maxMove - 1 - k,
							// because the generator recorded its moves backwards. A swap between
							// those two cells in either direction keeps step hints on; any other
							// swap turns them off.
							int x0 = m_cData.aaHelp[maxMove - nowMove - 1 ][0] ;
							int y0 = m_cData.aaHelp[maxMove - nowMove - 1 ][1] ;
							int x2 = m_cData.aaHelp[maxMove - nowMove - 1 ][2] ;
							int y2 = m_cData.aaHelp[maxMove - nowMove - 1 ][3] ;
							nowMove++;
							if((x0 != ptTouchMove.x || y0 != ptTouchMove.y || x2 != ptTouchBox.x || y2 != ptTouchBox.y)
									&& (x2 != ptTouchMove.x || y2 != ptTouchMove.y || x0 != ptTouchBox.x || y0 != ptTouchBox.y))
								flagHelp = -1; 		
	
							CloseHelp();
							m_flagNext = 200;
							UpdateMoves();
						}
						ptTouchBox.set(-1, -1);
						ptTouchMove.set(-1, -1);
					}
				}
			
			}
		}
		// Also releases a held block when the game is not idle.
		if(message == -1 && ptTouchBox.x >= 0){
			m_aaPicBox[ptTouchBox.y][ptTouchBox.x].m_isShow = true;
			ptTouchBox.set(-1, -1);
		}
		
		if(CGV.IsMouseUp(btnPre)) {
			// While a swap is still settling, its result is not saved yet, so the current index
			// holds the board before it. When idle, the current index is the board shown, so one
			// step back is loaded.
			LoadData(m_flagNext == 200 ? m_nSaveUse : m_nSaveUse - 1);
			return;
		}
		if(m_flagMain != 100 && m_flagMain != 200)return;
		// Either help request restarts the puzzle from the generator's centred board. Help level 0
		// shows a random swap; a higher level shows the solution steps.
		if(btnHelp.m_nowHelp == 0 && CGV.IsMouseDown(btnHelp) && flagHelp == -1){
			flagHelp = btnHelp.m_nowHelp;
			if(nowMove > 0){
				CGV.CopyIntArray2(aaData, m_cData.aaData, MY, MX);
				nowMove = 0;		UpdateMoves();
				SaveData();
			}
			for(int y=0; y<MY; y++){
				for(int x=0; x<MX; x++){
					m_aaPicBox[y][x].m_bmpArea = GetDataBmp(aaData[y][x]);
				}
			}
			SetHelp();
		}
		else if(btnHelp.m_nowHelp > 0 && CGV.IsMouseDown(btnHelp) && flagHelp < 0){
			flagHelp = btnHelp.m_nowHelp;
			if(nowMove > 0){
				CGV.CopyIntArray2(aaData, m_cData.aaData, MY, MX);
				nowMove = 0;		UpdateMoves();
				SaveData();
				for(int y=0; y<MY; y++){
					for(int x=0; x<MX; x++){
						m_aaPicBox[y][x].m_bmpArea = GetDataBmp(aaData[y][x]);
					}
				}
			}
			SetHelp();
		}
		else if(btnHelp.m_nowHelp > 0 && CGV.IsMouseUp(btnHelp)){
			if(flagHelp > 10){
				CloseHelp();		flagHelp = -1;
			}
			else flagHelp += 10;
		}

	}

	/**
	 * Places the two markers and the arrow over two neighbouring cells, then puts the game back in
	 * the idle state.
	 */
	void SetHelp(){
		int x, y;

		if(flagHelp == 0){
			int x2, y2;
			ctHelp.Set(0, 333);

			int cntStop = 0;
			// Tries up to 56 random cells to find a block; if none is found, the hint stays
			// hidden.
			do{
				cntStop++;
				x = CGV.RandMath(MX);
				y = CGV.RandMath(MY);
			}while(cntStop < MY*MX && aaData[y][x] < 0);
			if(cntStop < MY*MX){
				for(int i=0; i<3; i++)
					aPicHelp[i].m_isShow = true;
				// Shuffles the four directions (entry 0 stays 0 from array creation) and uses the
				// first one that stays on the board.
				int[] aRand = new int[4];
				aRand[1] = 1;
				aRand[2] = 2;
				aRand[3] = 3;
				CGV.RandArray(aRand, 4, null);
				for(int i=0; i<4; i++){
					switch(aRand[i]){
					case 0:	x2 = x;	y2 = y-1;	break;
					case 1:	x2 = x-1;	y2 = y;	break;
					case 2:	x2 = x;	y2 = y+1;	break;
					default:	x2 = x+1;	y2 = y;	break;
					}
					if(x2 < 0 || y2 < 0 || x2 >= MX || y2 >= MY)	continue;
					aPicHelp[0].m_ptPos.set(m_aaPicBox[y][x].m_ptPos.x, m_aaPicBox[y][x].m_ptPos.y);
					aPicHelp[1].m_ptPos.set(m_aaPicBox[y2][x2].m_ptPos.x, m_aaPicBox[y2][x2].m_ptPos.y);
					// The arrow sits midway between the two cells, nudged 2 px up and left, and is
					// turned 90 degrees for a vertical swap.
					aPicHelp[2].m_ptPos.set(aPicHelp[0].m_ptPos.x - 2 + (aPicHelp[1].m_ptPos.x - aPicHelp[0].m_ptPos.x) / 2
							, aPicHelp[0].m_ptPos.y - 2 + (aPicHelp[1].m_ptPos.y - aPicHelp[0].m_ptPos.y) / 2);
					aPicHelp[2].rotation = y2 != y ? 90 : 0;
					
					break;
				}
			}
		}
		else{
			// Hints cover the first flagHelp % 10 moves. For example, help level 2 shows moves one
			// and two, then switches off.
			if(nowMove < flagHelp % 10){
				for(int i=0; i<3; i++)
					aPicHelp[i].m_isShow = true;
				int x0 = m_cData.aaHelp[maxMove - 1 - nowMove ][0] ;
				int y0 = m_cData.aaHelp[maxMove - 1 - nowMove ][1] ;
				int x2 = m_cData.aaHelp[maxMove - 1 - nowMove ][2] ;
				int y2 = m_cData.aaHelp[maxMove - 1 - nowMove ][3] ;
				
				aPicHelp[0].m_ptPos.set(m_aaPicBox[y0][x0].m_ptPos.x, m_aaPicBox[y0][x0].m_ptPos.y);
				aPicHelp[1].m_ptPos.set(m_aaPicBox[y2][x2].m_ptPos.x, m_aaPicBox[y2][x2].m_ptPos.y);
				aPicHelp[2].m_ptPos.set(aPicHelp[0].m_ptPos.x - 2 + (aPicHelp[1].m_ptPos.x - aPicHelp[0].m_ptPos.x) / 2
						, aPicHelp[0].m_ptPos.y - 2 + (aPicHelp[1].m_ptPos.y - aPicHelp[0].m_ptPos.y) / 2);
				aPicHelp[2].rotation = y2 != y0 ? 90 : 0;
			}
			else flagHelp = -1;
		}
		m_flagMain = 100;	m_flagNext = 100;
	}

	/**
	 * Writes the shown board to the slot after m_nSaveUse and discards any later snapshots. Slots
	 * are reused after 100 saves, so m_nSavePre moves up to keep at most 100 indices; for example,
	 * the save at index 100 reuses slot 0 and raises m_nSavePre to 1.
	 */
	public void SaveData(){
		
		int nDataSave = (m_nSaveUse+1)%100;
		for(int y=0; y<MY; y++){
			for(int x=0; x<MX; x++){
				m_aaaSave[nDataSave][y][x] = aaData[y][x];
			}
		}
		
		m_aMoveSave[nDataSave] = nowMove;
		m_nSaveUse++;

		m_nSaveNext = (m_nSaveUse);
		// The undo button gets flag 2 when the newest snapshot is also the oldest.
		btnPre.SetFlag(m_nSaveNext == m_nSavePre ? 2 : 0);
		
		
		if(m_nSavePre < m_nSaveNext - 99){
			m_nSavePre = m_nSaveNext - 99;
		}
	}
	public void LoadData(int idx){
		// Out-of-range indices are clamped to the stored range, so repeated undo stops at the
		// oldest snapshot.
		if(idx < m_nSavePre)	idx = m_nSavePre;
		else if(idx > m_nSaveNext)	idx = m_nSaveNext;
		
		int nDataSave = (idx)%100;
		for(int y=0; y<MY; y++){
			for(int x=0; x<MX; x++){				
				aaData[y][x] = m_aaaSave[nDataSave][y][x];
				m_aaPicBox[y][x].m_bmpArea = GetDataBmp(aaData[y][x]);
			}
		}
		m_nSaveUse = (idx);
		btnPre.SetFlag(idx == m_nSavePre ? 2 : 0);
		// Loading returns the game to idle, restores the move count and turns hints off.
		m_flagMain = 100;
		m_flagNext = 100;
		CGameMain.SetFlag100();
		nowMove = m_aMoveSave[nDataSave];
		UpdateMoves();
		CloseHelp();
		flagHelp = -1;

	}
	/**
	 * Negative values give no image; any other value must index a loaded image.
	 */
	public Bitmap GetDataBmp(int dat){
		return dat < 0 ? null : aBmpBox[dat];
	}

	@Override
	void FailToGame() {
		// On failure, the board goes back one snapshot.
		LoadData(m_nSaveUse - 1);
	}
	
	/////////////////////////////////[Rule]////////////////////////////////////////[Rule]////////////////////////////////////////[Rule]//////
	int		MYRule = 5, MXRule = 5;
	/**
	 * The demonstration uses a 5x5 board with a fixed seed and four generated moves.
	 */
	CGameData013	cDataRule = new CGameData013();
	CUiEffect[][] aaEffRule = new CUiEffect[MYRule][MXRule];
	CUiPic	picLineRule = new CUiPic(R.drawable.g011_101);
	int[][] aaDataRule = new int[MYRule][MXRule];
	int cntPaintRule;

	@Override
	void CreateRuleData(){
		super.CreateRuleData();

		cDataRule.SetRandSeed(15234143);
		cDataRule.GetData2(MXRule, MYRule, 4);
		
		for(int y=0; y<MYRule; y++){
			for(int x=0; x<MXRule; x++){
				aaDataRule[y][x] = cDataRule.aaData[y][x];
				if(aaDataRule[y][x] < 0)
					aaEffRule[y][x].m_isShow = false;
				else	
					aaEffRule[y][x].SetMove1(1, 0, 100, GetDataBmp(aaDataRule[y][x]), 0, 0, 0, 0);
			}
		}
		// flagPaintRule drives the demo. Below 1000 it is the index of the last move played.
		// Adding 2000 marks settling after a move, and adding 1000 marks a pause before the next
		// move. The values 100, 200 and -1 mark the closing wait, the board reset and the restart.
		cntPaintRule = cDataRule.cntMove;
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}
	@Override		
	void PaintRule(Point pt){
		uiRule.OnPaintPre();
		
		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y - (60));
		int x, y;
		
		// Nothing changes until the current step's timer has run out.
		if(ctimePaintRule.Get() != ctimePaintRule.GetSetTime())	;
		else if(flagPaintRule >= 2000){	//Check Deleting
		    // Runs the same vanish and fall pass as the game's state 200, but slower: flashes last
		    // 600 ms and start 300 ms apart per matched colour.
		    int colorDelete, cntSet = 0, timeSet=1 ;
		    boolean isFind, isH, isV;
		Loop1:
			for(colorDelete=0; colorDelete<MAX_COLOR; colorDelete++){
				isFind=false;
				for(y=0; y<MYRule; y++){
					for(x=0; x<MXRule; x++){
						isH= isV=false;
						if(aaDataRule[y][x] % 100 != colorDelete)	continue;
						if(x <= MXRule - 3 && aaDataRule[y][x] % 100 >= 0
								&& aaDataRule[y][x+0] % 100 == aaDataRule[y][x+1] % 100 && aaDataRule[y][x+0] % 100 == aaDataRule[y][x+2] % 100)
							isH = true;
						if(y <= MYRule - 3 && aaDataRule[y][x] % 100 >= 0
								&& aaDataRule[y+0][x] % 100 == aaDataRule[y+1][x] % 100 && aaDataRule[y+0][x] % 100 == aaDataRule[y+2][x] % 100)
							isV = true;
						if(isH){
							for(int xx=x; xx<MXRule && aaDataRule[y][xx] % 100 == colorDelete; xx++){
								aaEffRule[y][xx].SetFlash(3, cntSet * 300, 600, 
									GetDataBmp(aaDataRule[y][xx] % 100)
									, 0.5f, 0, 0, 0,  0, 
									255, 0, 0, 0, 
									1, 1, 1, 1);
								aaDataRule[y][xx] += 100;							
							}
							isFind = true;
						}	
						if(isV){
							for(int yy=y; yy<MYRule && aaDataRule[yy][x] % 100 == colorDelete; yy++){
								aaEffRule[yy][x].SetFlash(3, cntSet * 300, 600, 
										GetDataBmp(aaDataRule[yy][x] % 100)
										, 0.5f, 0, 0, 0,  0, 
										255, 0, 0, 0, 
										1, 1, 1, 1);
								aaDataRule[yy][x] += 100;
								
							}
							isFind = true;
						}
					}
				}
				if(isFind){
					if(timeSet < cntSet * 300 + 600)	timeSet = cntSet * 300 + 600;
					cntSet++; 
				}
			}	
			for(y=0; y<MYRule; y++)
				for(x=0; x<MXRule; x++){				
					if(aaDataRule[y][x] >= 100)	aaDataRule[y][x] = -1;
				}
			// Blocks fall only when nothing vanished in this pass.
			if(timeSet != 1) ;
			else{
				do{
					isFind = false;
					for(x=0; x<MXRule; x++)
						for(y=0; y<MYRule; y++){
							if(aaDataRule[y][x] >= 0)					continue;
							for(int Find=y+1; Find<MYRule; Find++){
								if(aaDataRule[Find][x] < 0)					continue;
								cntSet = Find - y;
								if(timeSet < cntSet * 300)	timeSet = cntSet * 300;
								
								isFind = true;
								for( ; Find<MYRule && aaDataRule[Find][x] >= 0; Find++){
									aaDataRule[Find-cntSet][x] = aaDataRule[Find][x];
									aaEffRule[Find-cntSet][x].SetMove1(1, 0, cntSet * 300, 
											GetDataBmp(aaDataRule[Find][x] % 100), 0, 
											-cntSet * 66, 0, 0);
									aaDataRule[Find][x] = -1;
									aaEffRule[Find][x].m_isShow = false;
								}
								break;
							}
						}
				}while(isFind);
				for(y=0; y<MYRule; y++)
					for(x=0; x<MXRule; x++){				
						if(aaDataRule[y][x] < 0)	;
						
					}
			}
			// timeSet is at least 600 after a vanish and at least 300 after a fall, so 200
			// separates a busy pass from the start value 1. A busy pass keeps the move index and
			// stays in settling; a quiet pass moves on to the 1000 pause.
			if(timeSet >= 200){
				flagPaintRule = flagPaintRule % 2000 + 2000;
				ctimePaintRule.Set(0, timeSet);
			}
			else{
				flagPaintRule = flagPaintRule % 1000 + 1000;
				ctimePaintRule.Set(0, 10);
			}
		}
		else if(flagPaintRule >= 1000){
			flagPaintRule = flagPaintRule % 1000;
			ctimePaintRule.Set(0, 500);
		}
		else if(flagPaintRule < cntPaintRule - 1){
			// do moving;
			flagPaintRule++;
			// Plays the next solution move from the end of the recorded list, as in the game; with
			// 4 moves, the first one played is entry 3.
			int i = cDataRule.cntMove - 1 - flagPaintRule;
			int x0 = cDataRule.aaHelp[i][0] ;
			int y0 = cDataRule.aaHelp[i][1] ;
			int x2 = cDataRule.aaHelp[i][2] ;
			int y2 = cDataRule.aaHelp[i][3] ;
			
			int t = aaDataRule[y0][x0];
			aaDataRule[y0][x0] = aaDataRule[y2][x2];
			aaDataRule[y2][x2] = t;//Change Data
			
			// Each block starts at its partner's cell and slides home over 500 ms. The y offset is
			// flipped because rows are drawn bottom-up.
			aaEffRule[y0][x0].SetMove1(1, 0, 500, GetDataBmp(aaDataRule[y0][x0]), 
					(x2 - x0) * 66, (y0 - y2) * 66, 0, 0);
			aaEffRule[y2][x2].SetMove1(1, 0, 500, GetDataBmp(aaDataRule[y2][x2]), 
					(x0 - x2) * 66, (y2 - y0) * 66, 0, 0);
			
			ctimePaintRule.Set(0, 500);
			flagPaintRule += 2000;
		}
		else if(flagPaintRule < 100){
			flagPaintRule = 100;
			ctimePaintRule.Set(0, 1500);
		}
		else if(flagPaintRule < 200){
			// Restores the starting board with a 1000 ms appear effect; the next step sets -1, so
			// the demo starts over a second later.
			flagPaintRule = 200;//Reset!
			for(y=0; y<cDataRule.height; y++){
				for(x=0; x<cDataRule.width; x++){
					aaDataRule[y][x] = cDataRule.aaData[y][x];
					if(aaDataRule[y][x] < 0)	aaEffRule[y][x].m_isShow = false;
					else aaEffRule[y][x].SetMove2(1, 0, 1000, GetDataBmp(aaDataRule[y][x]), 0, 0, 0, 0, 
							0, 255, 0, 0, 1, 1, 1, 1);
				}
			}
			ctimePaintRule.Set(0, 1000);
		}
		else if(flagPaintRule < 300){
			flagPaintRule = -1;
			ctimePaintRule.Set(0, 1000);
		}
		
	
		uiRule.OnPaint(ptShow);
	}
	
	/**
	 * Builds puzzles backwards. Starting from an empty board, each round inserts lines of three or
	 * more matching blocks that vanish cleanly, then undoes one swap so that no line is left
	 * standing. aaHelp holds those swaps in creation order, aaDataSave the board after each one,
	 * and aCntW each column's stack height.
	 */
	public class CGameData013 extends RandHW{
		int	m_wSquare = 0, m_hSquare = 0;
		int	width, height, maxFloor = 8, cntMove=0;
		int[][]		aaData, aaHelp, aaData0, aaData2;
		int[][][]	aaDataSave;
		int[]		aCheck, aCntW, aCntW2, a4;

		int[] 		aColor;
		int			useColor = 6;
		
		public CGameData013(){
			aaData = new int[MY][MX];
			aaDataSave = new int[MAX_MOVE+1][MY][MX];
			aaHelp = new int[MAX_MOVE][4];
			aaData0 = new int[MY][MX];
			aaData2 = new int[MY][MX];
			
			aCheck = new int[MAX_MOVE];
			aColor = new int[MAX_COLOR];
			cntMove = 0;
			useColor = 6;
			aCntW = new int[MX];
			aCntW2 = new int[MX];
			a4 = new int[4];
		}
		/**
		 * Retries generation until one attempt succeeds. It uses 2 colours for fewer than 3 moves
		 * and 3 otherwise, rising to 4 from the fourth attempt. A request for 6 moves drops to 5
		 * after six failed attempts.
		 */
		void GetData2(int w, int h, int cntMove){
			this.width = w;
			this.height = h;	
			this.cntMove = cntMove;
			int cntTry=0;
			
			CGV.SetArray(aColor, MAX_COLOR, 0);
			CGV.RandArray(aColor, MAX_COLOR, this);
			useColor = cntMove < 3 ? 2 : 3;
			do{
				if(cntTry == 6 && cntMove == 6){
					this.cntMove = 5;
				}
				if(cntTry == 3)	useColor = 4;
				cntTry++;
			}while(_GetData2() == false);
			
		}
		/**
		 * Returns to snapshot now and recomputes each column's height as its top block's row + 1;
		 * for example, a column filled in rows 0 to 2 gets 3.
		 */
		void ReSetData(int now){
			CGV.CopyIntArray2(aaData, aaDataSave[now], height, width);
			for(int x=0; x<width; x++){
				aCntW[x] = 0;
				for(int y=height-1; y>=0; y--){
					if(aaData[y][x] >= 0){
						aCntW[x] = y + 1;
						break;
					}
				}	
			}
		}
		boolean _GetData2(){
			int x = 0, y = 0, n=0;
			int x2=0, y2=0, now=0;
			int cntTry = 0, cntFail = 0, cntStop = 0, cntSet, cntAdd, mode, crPre = -1, dat;
			
			CGV.FillArrayInt2(aaData, -1, height, width);
			CGV.CopyIntArray2(aaDataSave[0], aaData, height, width);
			
			CGV.SetArray(a4, 4, 0);
			CGV.FillArrayInt1(aCntW, 0,  width);
			
			// Each round adds one to three lines and then looks for one backward swap. A round
			// that fails still uses up one of the 20 rounds.
			while(cntTry < 20){
				cntTry++;
				cntAdd = 0;	cntStop = 0;
				cntSet = Rand(2) + Rand(2) + 1;
				// The first round gets one more chance to add at least two lines.
				if(now == 0 && cntSet < 2)	cntSet = Rand(2) + Rand(2) + 1;
				while(cntAdd < cntSet && cntStop < cntSet*2){
					cntStop++;			
					mode = Rand(3) == 0 ? 1 : 0;	//0->Horizontal row, 1->Vertical column
					x = Rand(mode == 0 ? width - 3 : width);
					y = Rand(aCntW[x]);
					// Consecutive lines get different colours, so two new lines cannot merge into
					// one run.
					do{
						dat = aColor[Rand(useColor)];
					}while(dat == crPre);
					if(_Add(x, y, mode, dat, 3+Rand(3))){
						cntAdd++;
						crPre = dat;
					}
				}
				// The new lines must vanish completely and leave the previous board exactly as it
				// was; otherwise the round is undone and tried again.
				if(cntAdd > 0){
					CGV.CopyIntArray2(aaData2, aaData, height, width);
					CheckRun();
					for(y=0; y<height; y++)
						for(x=0; x<width; x++)
							if(aaDataSave[now][y][x] != aaData[y][x]) {
								y=100;			break;
							}
					if(y >= 100)	{
						ReSetData(now);
						continue;// try again!
					}
					CGV.CopyIntArray2(aaData, aaData2, height, width);
					
					// cntStop counts the filled cells tried; once it reaches the total stack
					// height, the round gives up looking for a swap.
					cntSet = 0;	cntStop = 0;
					for(y=0; y<width; y++)		cntSet += aCntW[y];
					
				Loop20:
					while(cntStop < cntSet){
						x = Rand(width);	y = Rand(aCntW[x]);
						
						if(aaData[y][x] < 0)	continue Loop20;
						cntStop++;
							
						CGV.RandArray(a4, 4, this);
						
						Loop22:
						for(n=0; n<4; n++){
							switch(a4[n]){
							case 0:		x2 = x;	y2 = y-1;	break;
							case 1:		x2 = x-1;	y2 = y;	break;
							case 2:		x2 = x;	y2 = y+1;	break;
							default:		x2 = x+1;	y2 = y;	break;
							}
							if(x2 < 0 || y2 < 0 || x2 >= width || y2 >= height)	continue Loop22;
							
							// Handles two equal neighbours side by side with nothing above the
							// block. The block is lifted into the neighbour's column at least two
							// rows above the neighbour, pushing that column up. The forward move
							// then slides it sideways into the empty cell, and it drops back next
							// to its match.
							if(aaData[y][x] == aaData[y2][x2]){
								if(a4[n] % 2 != 0 && y < height - 1 && aaData[y+1][x] < 0 && aCntW[x2] < height){
									CGV.CopyIntArray2(aaData2, aaData, height, width);
									int t=Rand(aCntW[x2] - y2 + 1) + y2;
									if(t - y2 <= 1)	continue Loop22;
									for(int j=height-1; j>t; j--)
										aaData[j][x2] = aaData[j-1][x2];
									if(t >= height)	t = t+1-1;
									aaData[t][x2] = aaData[y][x];
									y2 = t;
									aaData[y][x] = -1;
									if(_IsDataDis() == false)	break Loop22;
									CGV.CopyIntArray2(aaData, aaData2, height, width);
								}
							}
							else{
								// For a sideways swap into an empty neighbour, the backward step
								// is refused if the block would fall in its new column or if a
								// block rests on it. With a filled neighbour, half the time the
								// lift into the neighbour's column is used instead.
								if(a4[n]%2==1){
									if(aaData[y2][x2] == -1
										&& ((y2 > 0 && aaData[y2-1][x2] == -1) 
										|| (y < height-1 && aaData[y+1][x] >= 0)) )	continue Loop22;
									if(aaData[y2][x2] >= 0
											&& aCntW[x2] < height && y < height - 1 && aaData[y+1][x] < 0
											){
										if(Rand(2) == 0){
											CGV.CopyIntArray2(aaData2, aaData, height, width);
											int t=Rand(aCntW[x2] - y2 + 1) + y2;
											if(t - y2 <= 1)	continue Loop22;
											for(int j=height-1; j>t; j--)
												aaData[j][x2] = aaData[j-1][x2];
											aaData[t][x2] = aaData[y][x];
											y2 = t;
											aaData[y][x] = -1;
											if(_IsDataDis() == false)	break Loop22;
											CGV.CopyIntArray2(aaData, aaData2, height, width);
											continue Loop22;
										}
									}
								}
								else if(aaData[y2][x2] == -1)	continue Loop22;
								
								CGV.CopyIntArray2(aaData2, aaData, height, width);
								dat = aaData[y][x];
								aaData[y][x] = aaData[y2][x2];
								aaData[y2][x2] = dat;
								
								// A backward swap is kept only if it leaves no ready-made line of
								// three.
								if(_IsDataDis() == false)	break Loop22;
								CGV.CopyIntArray2(aaData, aaData2, height, width);
							}
						}
						// Leaving the direction loop early means a swap was accepted, and cntStop
						// 0 marks that success.
						if(n < 4)	{cntStop = 0;	break Loop20;}
					}
					if(cntStop == 0){
						// For a sideways move both cells use the neighbour's row, which after a
						// lift is the row the block was lifted to.
						aaHelp[now][0] = x;	aaHelp[now][1] = x == x2 ? y : y2;
						aaHelp[now][2] = x2;	aaHelp[now][3] = y2;
						now++;	
						CGV.CopyIntArray2(aaDataSave[now], aaData, height, width);
						for(x=0; x<width; x++){
							aCntW[x] = 0;
							for(y=height-1; y>=0; y--){
								if(aaData[y][x] >= 0){
									aCntW[x] = y + 1;
									break;
								}
							}	
						}
						// Once all swaps are made, the board is replayed forwards and must end
						// empty.
						if(now == cntMove){
							//check vanish
							for(n=0; n<cntMove; n++){
								x = aaHelp[cntMove-1-n][0]; y = aaHelp[cntMove-1-n][1];
								x2 = aaHelp[cntMove-1-n][2]; y2 = aaHelp[cntMove-1-n][3];
								
								dat = aaData[y][x];
								aaData[y][x] = aaData[y2][x2];
								aaData[y2][x2] = dat;
								
								CheckRun();
							}
							if(CheckFinish( ) > 0)	{	//Failed.
								return false;
							}
							// Then up to cntMove squared shuffled move orders are replayed. Rows
							// are lowered by how far each column has shrunk, and if any other
							// order also empties the board, the puzzle is rejected.
							CGV.SetArray(aCheck, cntMove, 0);
							cntStop = 0;	
						Loop4:
							while(cntMove > 1 && cntStop < cntMove*cntMove){
								cntStop++;
								CGV.RandArray(aCheck, cntMove, this);
								// A shuffle that matches the recorded order is skipped.
								for(n=0; n<cntMove;n++)	if(aCheck[n] != n)	break;
								if(n >= cntMove)	continue Loop4;
								//Check another move order
								CGV.CopyIntArray2(aaData, aaDataSave[now], height, width);
								CGV.CopyIntArray1(aCntW2, aCntW,  width);
								
							Loop5:
								for(n=0; n<cntMove; n++){
									int step = aCheck[n];
									x = aaHelp[cntMove-1-step][0]; 
									y = aaHelp[cntMove-1-step][1] - (aCntW[x] - aCntW2[x]);
									x2 = aaHelp[cntMove-1-step][2]; 
									y2 = aaHelp[cntMove-1-step][3] - (aCntW[x2] - aCntW2[x2]);
									if(y < 0 || y2 < 0 || y >= height || y2 >= height)	break Loop5;
									
									dat = aaData[y][x];
									aaData[y][x] = aaData[y2][x2];
									aaData[y2][x2] = dat;
									
									CheckRun();
									if(n < cntMove - 1){
										for(x=0; x<width; x++){
											aCntW2[x] = 0;
											for(y=height-1; y>=0; y--){
												if(aaData[y][x] >= 0){
													aCntW2[x] = y + 1;
													break;
												}
											}
										}
									}
								}
								// An order whose coordinates ran off the board does not count.
								if(n >= cntMove && CheckFinish()	== 0)	return false;	//Failed
							}//Success!;
							// Leaves aaData holding the starting board for the player.
							CGV.CopyIntArray2(aaData, aaDataSave[now], height, width);
							return true;
						}
						cntFail = 0;
						continue;
					}
				}
			
				// After ten failed rounds at one depth, the last swap is dropped and the step
				// before it is tried again.
				cntFail++;
				if(cntFail >= 10  && now > 0){
					cntFail = 0;
					now--;
				}
				ReSetData(now);
				
			}
			return false;
		}
		
		/**
		 * Returns true when any row or column holds three equal blocks in a row.
		 */
		boolean _IsDataDis(){
			int x, y;
			for(y=0; y<height; y++)
				for(x=0; x<width-2; x++){
					//Check3;
					if(aaData[y][x] >= 0
							&& aaData[y][x] == aaData[y][x+1] && aaData[y][x] == aaData[y][x+2]){
						return true;
					}
				}
			for(x=0; x<width; x++)
				for(y=0; y<height-2; y++){
					if(aaData[y][x] >= 0
							&& aaData[y][x] == aaData[y+1][x] && aaData[y][x] == aaData[y+2][x]){
						return true;
					}
				}
			return false;
		}
		/**
		 * Inserts a line of color at row y, pushing blocks at and above that row upward. It
		 * returns false only when the line would not fit or would float over an empty cell.
		 */
		boolean _Add(int x, int y, int mode, int color, int cntBox){	//mode : 0=Horizontal row, 1=Vertical column
			boolean isOk = false;
			if(y >= height)	return isOk;
			if(mode != 0){
				if(height - aCntW[x] < 3)	return isOk;//overflow
				else if(y > 0 && aaData[y-1][x] < 0)	return isOk;
				// A vertical line is cut to the free space; for example, cntBox 5 with 4 free rows
				// gives 4 blocks.
				int n = (height - aCntW[x] > cntBox ? cntBox : height - aCntW[x]);
				for(int j=height-1; j>=y+n; j--)	aaData[j][x] = aaData[j-n][x];
				for(int j=0; j<n; j++)					aaData[y+j][x] = color;
				aCntW[x] += n;
			}
			else{
				// A horizontal line needs room and support in its first three columns, then grows
				// until a column fails or cntBox is reached.
				if(x > width-3)	x = width - 3;
				for(int i=0; i<3; i++)
					if(aCntW[x+i] >= height)	return isOk;
					else if(y > 0 && aaData[y-1][x+i] < 0)	return isOk;
				for(int n=0; n<cntBox; n++){
					if(x + n >= width || aCntW[x+n] >= height)	{isOk = true;	break;}
					if(y > 0 && aaData[y-1][x+n] < 0)	{isOk = true;	break;}
					for(int j=height-1; j>=y+1; j--)aaData[j][x+n] = aaData[j-1][x+n];
					aaData[y][x+n] = color;
					aCntW[x+n]++;
				}
			}
			return true;
		}
		/**
		 * Clears all runs and lets blocks fall, repeating until nothing changes. It returns the
		 * number of colour groups cleared over all rounds, counted once per colour per round.
		 */
		public int CheckRun(){
			int x, y, z, n, cntColor, cntSet, Find, cntDis = 0;
			boolean isFind, isH, isV;
			while(true){
				cntSet = 0;
				for(cntColor=0; cntColor<MAX_COLOR; cntColor++){
					isFind=false; 
					for(y=0; y<height; y++){
						for(x=0; x<width; x++){
							isH = isV=false;
							if(aaData[y][x] % 100 != cntColor)	continue;
							if(x <= width - 3 && aaData[y][x] % 100 >= 0
									&& aaData[y][x+0] % 100 == aaData[y][x+1] % 100 && aaData[y][x+0] % 100 == aaData[y][x+2] % 100)
								isH = true;
							if(y <= height - 3 && aaData[y][x] % 100 >= 0
									&& aaData[y+0][x] % 100 == aaData[y+1][x] % 100 && aaData[y+0][x] % 100 == aaData[y+2][x] % 100)
								isV = true;
							if(isH){
								for(z=x; z<width && aaData[y][z] % 100 == cntColor; z++){
									aaData[y][z] += 100;
								}
								isFind = true;
							}	
							if(isV){
								for(z=y; z<height && aaData[z][x] % 100 == cntColor; z++){
									aaData[z][x] += 100;
								}
								isFind = true;
							}
						}
					}
					if(isFind)	cntSet++;
				}	
				for(y=0; y<height; y++)
					for(x=0; x<width; x++){				
						// Any marked value (100 or more) is emptied. -1 / 100 is 0, so empty cells
						// stay as they are.
						if((aaData[y][x] / 100) > 0)	aaData[y][x] = -1;
					}
				cntDis += cntSet;
				//drop blocks into empty cells
				while(true){
					isFind = false;
					for(x=0; x<width; x++){
						for(y=0; y<height; y++){	
							if(aaData[y][x] >= 0)					continue;
							for(Find=y+1; Find<height; Find++){
								if(aaData[Find][x] < 0)					continue;
								n = Find - y;
								isFind = true;
								// Falls also count in cntSet, so a round that only dropped blocks
								// still leads to another scan for runs.
								cntSet++;
								for( ; Find<height && aaData[Find][x] >= 0; Find++){
									aaData[Find-n][x] = aaData[Find][x];
									aaData[Find][x] = -1;
								}
								break;	
							}
						}
					}
					if(isFind)						continue;
					else if(cntSet > 0)	break;
					else					return cntDis;
				}
				
			}
		}
		/**
		 * Counts the blocks left; 0 means the board is cleared.
		 */
		public int CheckFinish(){
			int y, x, cnt = 0;
			for(y=0; y<height; y++)
				for(x=0; x<width; x++){
					if(aaData[y][x] >= 0)	cnt++;
				}
			return cnt;
		}
	}
}
