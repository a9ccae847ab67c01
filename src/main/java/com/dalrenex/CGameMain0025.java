/*
 * Runs a grid puzzle in which the board is built by toggling C random rectangles over a blank
 * grid, and the player must clear every lit cell in at most C rectangle drags. CGameData0025
 * generates the boxes from a seed derived from mode and level. OnMessage previews each drag on a
 * copy of the board and commits it on release. SaveData and LoadData keep a ten-step undo ring,
 * and UpdateData redraws the board and decides win or failure. OnPaint drives the help playback
 * and the flag state machine, while CreateRuleData and PaintRule loop an animated demo of the
 * rules on a separate small board.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0025 extends CGameMainBase
{
	/**
	 * MX and MY are the largest board width and height and MC the largest move count; every board
	 * array is sized by them, so a mode may never ask for more. space is the pixel size of one
	 * cell.
	 */
	int MX = 8;
	int MY = 9;
	int MC = 7;
	int space = 60;
	CGameData0025 cData = new CGameData0025();
	/**
	 * The 4x4 solid bitmaps are stretched by fScaledX/fScaledY into cells, markers and overlays,
	 * so one small fill serves any size.
	 */
	Bitmap bmpOn = ImageHW.CreateBmp(4, 4);
	
	Bitmap bmpBox = ImageHW.CreateBmp(4, 4);
	Bitmap bmpMask = ImageHW.CreateBmp(4, 4);
	Bitmap bmpOr = ImageHW.GetBmp(R.drawable.g025_002);
	Bitmap bmpEndMask = ImageHW.GetBmp(R.drawable.square_60_select0);
	
	CUiPic picMainFrame = new CUiPic(-1);
	/**
	 * One cell's views form a stack: the box, its centred lit marker, a translucent white preview
	 * mask and a red error flash.
	 */
	CUiPic [][] aaPicBoxG = new CUiPic[MY][MX];
	CUiPic [][] aaPicOnG = new CUiPic[MY][MX];
	CUiPic [][] aaPicMask = new CUiPic[MY][MX];
	CUiEffect [][] aaEffErr = new CUiEffect[MY][MX];
	
	/**
	 * One button per move; a move is used up once its index falls below the current save count.
	 */
	CUiPic [] aPicEnd = new CUiPic [MC];
	CUiPic [] aPicEndMask = new CUiPic [MC];
	CUiEffect effFocus = new CUiEffect();
	int nowEnd = 0;
	/**
	 * Cell values: 1 lit, 0 dark, -1 outside the active W by H board. aaData2 holds the board as
	 * it was before the drag or help being shown, so a preview can be undone.
	 */
	int [][] aaData = new int[MY][MX];
	int [][] aaData2 = new int[MY][MX];
	/**
	 * Ring buffer of ten board snapshots, indexed by save number modulo 10.
	 */
	int [][][] aaaSave =  new int [10][MY][MX];
	
	
	int m_timePlayPre = -1;
	int flagHelp2 = 0;
	/**
	 * flagHelp is -1 when no help is shown, otherwise the help level taken from btnHelp; flagHelp2
	 * counts the solution steps already replayed.
	 */
	int flagHelp = -1;
	/**
	 * [0],[1] is the cell under the pointer and [2],[3] the cell where the drag began; [0] == -1
	 * means no drag is in progress.
	 */
	int [] anSelect = new int [4];
	CTimeHW ctimeHelp = new CTimeHW();
	
	public CGameMain0025()
	{
		super(R.drawable.back014, btnHelp, btnPre, 2);
		
		ImageHW.FillBmp(bmpBox, 0xff177317);
		ImageHW.FillBmp(bmpOn, 0xff2ee52e);
		ImageHW.FillBmp(bmpMask, 0xffffffff);
		
		for (int k=0; k<MC; ++k)
		{
			aPicEnd[k] = new CUiPic(-1);
			Add(aPicEnd[k], 0, 100);
			aPicEndMask[k] = new CUiPic(R.drawable.square_60_select0);
			aPicEnd[k].Add(aPicEndMask[k], -5, -5);
		}
		
		picMainFrame.m_bmpArea = bmpOn;
		Add(picMainFrame, 0, 0);
		
		for (int j=0; j<MY; ++j)
		{
			for (int i=0; i<MX; ++i)
			{
				aaPicBoxG[j][i] = new CUiPic(-1);
				aaPicBoxG[j][i].m_bmpArea = bmpBox;
				// 60/4 = 15, so the 4-pixel bitmap fills a 60-pixel cell.
				aaPicBoxG[j][i].fScaledX = (0+space)/4;
				aaPicBoxG[j][i].fScaledY = (0+space)/4;
				picMainFrame.Add(aaPicBoxG[j][i], i*space, j*space);

				aaPicOnG[j][i] = new CUiPic(-1);
				aaPicOnG[j][i].m_bmpArea = bmpOn;
				// (60-40)/4 = 5 gives a 20-pixel marker, and the 20,20 offset centres it in the
				// 60-pixel cell.
				aaPicOnG[j][i].fScaledX = (space-40)/4;
				aaPicOnG[j][i].fScaledY = (space-40)/4;
				aaPicBoxG[j][i].Add(aaPicOnG[j][i], 20, 20);


				aaPicMask[j][i] = new CUiPic(-1);
				aaPicMask[j][i].m_bmpArea = bmpMask;
				aaPicMask[j][i].fScaledX = (0+space)/4;
				aaPicMask[j][i].fScaledY = (0+space)/4;
				aaPicMask[j][i].m_alpha = 64;
				aaPicBoxG[j][i].Add(aaPicMask[j][i], 0, 0);
				
				aaEffErr[j][i] = new CUiEffect();
				aaEffErr[j][i].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_red), 
						400000, 
						0, 0, 0, 0,
						128, 255,
						0, 0, 
						1,1, 1,1);
				aaPicBoxG[j][i].Add(aaEffErr[j][i], 0, 0);
			}
		}
		
		// The focus frame sits 5 pixels outside the cell on every side, which matches the -5
		// offsets used for the end-button masks.
		effFocus.SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select0), 
				400000, 
				-5, -5, -5, -5,
				128, 255,
				0, 0, 
				1,1, 1,1);
		Add(effFocus, 0, 0);

		// rule demo: answer buttons and example board
		int n = (480-MCR*space) / 8;
		int x = (480-MCR*space - (MCR-1)*n)/2;
		for (int k=0; k<MCR; ++k)
		{
			aPicEndR[k] = new CUiPic(-1);
			uiRule.Add(aPicEndR[k], (n+60)*k + x, 345);
			aaEffEndR[k][0] = new CUiEffect();
			aPicEndR[k].Add(aaEffEndR[k][0], -5, -5);
			aaEffEndR[k][1] = new CUiEffect();
			aPicEndR[k].Add(aaEffEndR[k][1], -5, -5);
		}
		
		for (int j=0; j<MYR; ++j)
		{
			for (int i=0; i<MXR; ++i)
			{
				aaPicBoxR[j][i] = new CUiPic(-1);
				aaPicBoxR[j][i].m_bmpArea = bmpBox;
				aaPicBoxR[j][i].fScaledX = (0+space)/4;
				aaPicBoxR[j][i].fScaledY = (0+space)/4;
				uiRule.Add(aaPicBoxR[j][i], i*space + 60, j*space + 75);

				aaPicOnR[j][i] = new CUiPic(-1);
				aaPicOnR[j][i].m_bmpArea = bmpOn;
				aaPicOnR[j][i].fScaledX = (space-40)/4;
				aaPicOnR[j][i].fScaledY = (space-40)/4;
				aaPicBoxR[j][i].Add(aaPicOnR[j][i], 20, 20);
				
				aaaEffR[j][i][0] = new CUiEffect();
				aaPicBoxR[j][i].Add(aaaEffR[j][i][0], 0, 0);
				aaaEffR[j][i][1] = new CUiEffect();
				aaPicBoxR[j][i].Add(aaaEffR[j][i][1], 0, 0);
			}
		}
	}
	
	/**
	 * Hides the drag focus, every preview mask and every error flash, leaving the board bitmaps
	 * untouched.
	 */
	public void SetData0()
	{
		effFocus.m_isShow = false;
		for (int y=0; y<cData.H; ++y)
		{
			for (int x=0; x<cData.W; ++x)
			{
				aaPicMask[y][x].m_isShow = false;
				aaEffErr[y][x].m_isShow = false;
			}
		}
	}
	
	/**
	 * Seeding with modeSelect*10000 + level makes every level produce the same puzzle on each
	 * play.
	 */
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
		
		CGameMain.modeWin = 24;
		int lv = CGV.levelSelect; 
		cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
		int w, h, c;
		// Mode picks width, height and move count; for example, mode 1 below level 150 gives a 6x6
		// board solved in 4 moves.
		switch (CGV.modeSelect)
		{
		case 0:
			w = h = (lv < 5) ? 4 : 5;
			c = (lv < 5) ? 2 : 3;
			break;
		case 1:
			w = 6;
			h = (lv < 150) ? 6 : 7;
			c = 4;
			break;
		case 2:
			w = 7;
			h = (lv < 150) ? 7 : 8;
			c = 5;
			break;
		case 3:
			w = MX;
			h = (lv < 300) ? 8 : MY;
			c = 6;
			break;
		default:
			w = MX;
			h = MY;
			c = MC;
			break;
		}
		int n, x, y;
		cData.GetData(w, h, c);
		
		// Spreads the c buttons evenly across 480 pixels. For c = 4: n = (480-240)/5 = 48 and x =
		// (480-240-144)/2 = 48, so the buttons sit at 48, 156, 264 and 372 with equal 48-pixel
		// gaps.
		n = (480-space*c) / (c+1);
		x = (480-space*c - (c-1)*n)/2;
		for (int k=0; k<MC; ++k)
		{
			if (k < cData.C)
			{
				SetChildPos(aPicEnd[k], (space+n)*k + x, 700-50);
				aPicEnd[k].m_isShow = true;
				aPicEnd[k].m_bmpArea = bmpOr;
			}
			else
			{
				aPicEnd[k].m_isShow = false;
			}
		}
		
		// Centres the board horizontally and vertically within the 9-row area, 80 pixels down. For
		// W = 8, H = 7: x = 0 and y = 60*2/2 + 80 = 140.
		x = (480-space*cData.W)/2;
		y = (space*(MY-cData.H) / 2) + 80;
		SetChildPos(picMainFrame, x, y);
		picMainFrame.fScaledX = 0;
		picMainFrame.fScaledY = 0;
		for (int j=0; j<MY; ++j)
		{
			for (int i=0; i<MX; ++i)
			{
				aaPicBoxG[j][i].m_isShow = (j<cData.H && i<cData.W);				
			}
		}
		
		// Starts the player from the generated board; the -1 cells outside W by H are copied too,
		// which keeps them from being picked.
		CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
		nowSave = -1;
		minSave = 0;
		// Help allowance is half the move count plus one in modes 0 to 3, for example 6/2+1 = 4,
		// and 2 otherwise.
		btnHelp.SetMaxHelp((CGV.modeSelect<4) ? cData.C/2+1 : 2, 0);
		SetData0();
		// nowSave goes from -1 to 0 so the first snapshot is the starting board, and UpdateData(0)
		// marks the first move button.
		SaveData();
		UpdateData(nowSave);
		
		flagHelp = -1;
		anSelect[0] = -1;
	}
	
	/**
	 * Copies only the active W by H area, leaving the -1 border untouched.
	 */
	public void CopyData(int [][] aa, int [][] bb)
	{
		for (int y=0; y<cData.H; ++y)
		{
			for (int x=0; x<cData.W; ++x)
			{
				aa[y][x] = bb[y][x];
			}
		}
	}
	int nowSave;
	int minSave;
	/**
	 * Pushes the current board as save nowSave+1. minSave trails by at most nine, so the ring
	 * keeps ten states: at nowSave = 12, minSave becomes 3 and the board goes to slot 2,
	 * overwriting save 2. btnPre gets flag 2 when no older snapshot remains and 0 otherwise.
	 */
	public void SaveData()
	{
		++nowSave; 
		if (minSave < nowSave-9) minSave = nowSave-9;
		int n = nowSave % 10;
		CopyData(aaaSave[n], aaData);
		btnPre.SetFlag(nowSave==minSave ? 2 : 0);
	}
	
	/**
	 * Restores save n, clamped to minSave so undo can never read a slot that has been overwritten.
	 * It also cancels any drag and redraws with the restored move count.
	 */
	public void LoadData(int n)
	{
		if (n<minSave) n = minSave;
		nowSave = n;
		n %= 10;
		CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag(nowSave==minSave ? 2 : 0);
		SetData0();
		anSelect[0] = -1;
		UpdateData(nowSave);
	}
	
	/**
	 * nowMask is the number of moves used: earlier buttons lose their bitmap, and button nowMask
	 * gets its mask. Win or loss is judged only while playing (m_flagMain 100) and outside help,
	 * so previews shown during help never end the game.
	 */
	public void UpdateData(int nowMask)
	{
		int r = 0;
		for (int k=0; k<cData.C; ++k)
		{
			aPicEnd[k].m_bmpArea = (k < nowMask) ? null : bmpOr;
			aPicEndMask[k].m_isShow = (k==nowMask);
		}
		
		for (int y=0; y<cData.H; ++y)
		{
			for (int x=0; x<cData.W; ++x)
			{
				aaPicOnG[y][x].m_alpha = 255;
				aaPicOnG[y][x].m_bmpArea = (aaData[y][x] > 0) ? bmpOn : null;
				if (aaData[y][x] > 0) ++r;
			}
		}
		
		if (flagHelp < 0 && m_flagMain == 100 && r == 0)
		{
			m_flagNext = 10000;
		}
		else if (flagHelp < 0 && m_flagMain == 100 && nowSave == cData.C)
		{
			// All C moves are spent and cells are still lit: those cells flash red before the
			// failure state is entered.
			for (int y=0; y<cData.H; ++y)
			{
				for (int x=0; x<cData.W; ++x)
				{
					if (aaData[y][x] > 0) 
					{
						aaEffErr[y][x].m_isShow = true;
					}
				}
			}
			m_flagNext = 20000; 
		}
	}
	
	//m_flagMain 0:游戏初始化 1:倒计时 100-9999:游戏中 10000-
	public void UpdateFlag()
	{
		// Entering a state starts its timer; 1 and 10000 last 100 units, while 100 (playing) gets
		// an effectively endless limit.
		if (m_flagMain != m_flagNext)
		{
			m_flagMain = m_flagNext;
			switch (m_flagMain)
			{
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 10000000;
				break;
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext=9999;
				break;
			case 20000:
				m_timeFlag = 100;
				CGameMain.m_flagNext=19999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	/**
	 * Advances only when no transition is pending and the state's timer has reached its limit:
	 * countdown 1 goes to play 100, and 10000 goes to 10001.
	 */
	public void Timer()
	{
		if (m_flagMain ==m_flagNext)
		{
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag)
			{
				switch (m_flagMain)
				{
				case 1:
					m_flagNext = 100;
					break;
				case 10000:
					m_flagNext = 10001;
					break;
				}
			}
		}
	}
	
	@Override
	public void OnPaint(Point pt)
	{
		// Help was closed: the saved board in aaData2 is put back, and UpdateData runs after
		// flagHelp returns to -1 so the win and loss checks apply again.
		if (flagHelp >= 0 && !btnHelp.isShowHelp)
		{
			flagHelp = -1;
			SetData0();
			CopyData(aaData, aaData2);
			UpdateData(nowSave);
		}
		else if (flagHelp == 0 && ctimeHelp.Get() == ctimeHelp.GetSetTime())
		{
			// Level 0 help shows a new random rectangle each time its 333-unit timer runs out.
			SetHelp();
		}
		else if (flagHelp > 0 && ctimeHelp.Get() == ctimeHelp.GetSetTime() && flagHelp2+1 < flagHelp)
		{
			// Higher levels replay one more solution step per second, stopping after flagHelp-1
			// steps.
			++flagHelp2;
			SetHelp();
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	/**
	 * Shows either a random example drag (flagHelp 0) or the next solution step. Toggled cells
	 * that turn dark stay visible at alpha 64, so the player can tell them from cells that were
	 * already dark.
	 */
	public void SetHelp()
	{
		SetData0();
		if (flagHelp == 0)
		{
			ctimeHelp.Set(0, 333);
			CopyData(aaData, aaData2);
			
			// Picks a random rectangle at least two cells wide and tall, the same shape rule the
			// generator uses.
			int x0 = CGV.RandMath(cData.W-1);
			int y0 = CGV.RandMath(cData.H-1);
			int x2 = CGV.RandMath(cData.W-1-x0) + x0 + 2;
			int y2 = CGV.RandMath(cData.H-1-y0) + y0 + 2;
			
			for (int y=y0; y<y2; ++y)
			{
				for (int x=x0; x<x2; ++x)
				{
					aaData[y][x] = aaData[y][x]>0 ? 0 : 1;
					aaPicMask[y][x].m_isShow = true;
				}
			}
			
			UpdateData(nowSave);
			
			for (int y=y0; y<y2; ++y)
			{
				for (int x=x0; x<x2; ++x)
				{
					if (aaData[y][x] == 0)
					{
						aaPicOnG[y][x].m_alpha = 64;
						aaPicOnG[y][x].m_bmpArea = bmpOn;
					}
				}
			}
		}
		else
		{
			// Replay starts from the generated puzzle, not the player's board. Later steps build
			// on the previous ones, undoing the generator's boxes from last to first.
			if (flagHelp2 == 0) CopyData(aaData, cData.aaData);
			
			ctimeHelp.Set(0, 1000);
			int x0 = cData.aaBox[cData.C-1-flagHelp2][0];
			int y0 = cData.aaBox[cData.C-1-flagHelp2][1];
			int x2 = cData.aaBox[cData.C-1-flagHelp2][2];
			int y2 = cData.aaBox[cData.C-1-flagHelp2][3];
			
			for (int y=y0; y<y2; ++y)
			{
				for (int x=x0; x<x2; ++x)
				{
					aaData[y][x] = aaData[y][x]>0 ? 0 : 1;
					aaPicMask[y][x].m_isShow = true;
				}
			}
			// Highlights move button flagHelp2 to show which move this step uses.
			UpdateData(flagHelp2);
			
			for (int y=y0; y<y2; ++y)
			{
				for (int x=x0; x<x2; ++x)
				{
					if (aaData[y][x] == 0)
					{
						aaPicOnG[y][x].m_alpha = 64;
						aaPicOnG[y][x].m_bmpArea = bmpOn;
					}
				}
			}
		}
	}
	
	/**
	 * Clicks on btnHelp and btnPre are tested before board input. Cell picking works in
	 * board-relative coordinates, so pt is shifted in place by the board position.
	 */
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if (m_flagMain > 0)
		{
			super.OnMessage(pt, message, p1, p2);
			// Opening help snapshots the player's board into aaData2 so OnPaint can restore it
			// when help closes.
			if (flagHelp < 0 && btnHelp.isShowHelp)
			{
				flagHelp = btnHelp.m_nowHelp;
				CopyData(aaData2, aaData);
				
				flagHelp2 = 0;
				SetHelp();
			}
			else if (CGV.IsMouseUp(btnPre))
			{
				LoadData(nowSave-1);
			}
			else if (flagHelp < 0 && m_flagMain==100)
			{
				int x, y;
				if (message == 2 || message == 1)//down or move
				{		
					pt.x -= picMainFrame.m_ptPos.x;
					pt.y -= picMainFrame.m_ptPos.y;
					search_loop: 
					for (int j=0; j<cData.H; ++j)
					{
						for (int i=0; i<cData.W; ++i)
						{
							// Cells outside the active board are -1 and never hit.
							if (aaData[j][i] < 0)
							{
								continue;
							}
							if (CGV.IsInRect2(pt.x, pt.y, i*space, j*space, space, space))
							{
								x = i;
								y = j;
								// Staying on the same cell does nothing, which avoids recomputing
								// the preview on every move event within one cell.
								if (x == anSelect[0] && y == anSelect[1])//点在上次选中点
								{
								}
								else if (message == 2)//点在 新点
								{
									// Pressing a new cell starts a drag: the board is snapshotted
									// and that cell becomes both the anchor and the current
									// corner.
									CopyData(aaData2, aaData);
									anSelect[0] = x;
									anSelect[1] = y;
									anSelect[2] = x;
									anSelect[3] = y;
									effFocus.m_ptPos.set(picMainFrame.m_ptPos.x + space*x, picMainFrame.m_ptPos.y + space*y);
									effFocus.m_isShow = true;
									aaData[y][x] = aaData[y][x]>0 ? 0 : 1;
									aaPicMask[y][x].m_isShow = true;
									UpdateData(nowSave);
									
									aaPicOnG[y][x].m_alpha = 64;
									aaPicOnG[y][x].m_bmpArea = bmpOn;
								}
								else if (anSelect[0] >= 0)//点在 新点并在move
								{
									// The preview is always rebuilt from the snapshot, so only the
									// latest rectangle is applied. Its corners are ordered so that
									// dragging up or left also works.
									CopyData(aaData, aaData2);
									SetData0();
									effFocus.m_isShow = true;
									anSelect[0] = x;
									anSelect[1] = y;
									
									int x0;
									int x2;
									int y0;
									int y2;
									if (anSelect[0] < anSelect[2])
									{
										x0 = (anSelect[0]);
										x2 = (anSelect[2]);
									}
									else
									{
										x0 = (anSelect[2]);
										x2 = (anSelect[0]);
									}
									
									if (anSelect[1] < anSelect[3])
									{
										y0 = (anSelect[1]);
										y2 = (anSelect[3]);
									}
									else
									{
										y0 = (anSelect[3]);
										y2 = (anSelect[1]);
									}									
									// Drag rectangles include both corner cells (<=), unlike
									// generator boxes, whose right and bottom bounds are
									// exclusive.
									for (y=y0; y<=y2; ++y)
									{
										for (x=x0; x<=x2; ++x)
										{
											aaData[y][x] = aaData[y][x]>0 ? 0 : 1;
											aaPicMask[y][x].m_isShow = true;
										}
									}
									UpdateData(nowSave);
									for (y=y0; y<=y2; ++y)
									{
										for (x=x0; x<=x2; ++x)
										{
											if (aaData[y][x] == 0)
											{
												aaPicOnG[y][x].m_alpha = 64;
												aaPicOnG[y][x].m_bmpArea = bmpOn;
											}
										}
									}
								}
								// Only one cell can match, so the search stops at the first hit.
								break search_loop;
							}
						}
					}
				}
				else if (message == -1 && anSelect[0] >= 0)//up
				{					
					// On release the same inclusive rectangle is applied to the snapshot. That
					// makes the change final as one move: SaveData counts it, and UpdateData then
					// checks for a win or for all moves being spent.
					int x0;
					int x2;
					int y0;
					int y2;
					if (anSelect[0] < anSelect[2])
					{
						x0 = (anSelect[0]);
						x2 = (anSelect[2]);
					}
					else
					{
						x0 = (anSelect[2]);
						x2 = (anSelect[0]);
					}
					
					if (anSelect[1] < anSelect[3])
					{
						y0 = (anSelect[1]);
						y2 = (anSelect[3]);
					}
					else
					{
						y0 = (anSelect[3]);
						y2 = (anSelect[1]);
					}
						SetData0();
						CopyData(aaData, aaData2);
						for (y=y0; y<=y2; ++y)
						{
							for (x=x0; x<=x2; ++x)
							{
								aaData[y][x] = aaData[y][x]==0 ? 1 : 0;
							}
						}
						SetData0();
						anSelect[0] = -1;
						SaveData();
						UpdateData(nowSave);
				}
			}
		}		
	}
	/**
	 * After a failure the last move is undone, so play resumes with one move left.
	 */
	@Override
	void FailToGame()
	{
		super.FailToGame();
		LoadData(nowSave-1);
	}

	
	/**
	 * The rule demo runs on its own fixed 6x4 board with 4 moves, and its arrays are sized by MY
	 * and MX like the game's.
	 */
	CGameData0025 cDataR = new CGameData0025();
	
	int MXR = 6;
	int MYR = 4;
	int MCR = 4;
	CUiPic [][] aaPicBoxR = new CUiPic[MY][MX];
	CUiPic [][] aaPicOnR = new CUiPic[MY][MX];
	CUiEffect [][][] aaaEffR = new CUiEffect[MY][MX][2];
	CUiPic [] aPicEndR = new CUiPic [MCR];
	CUiEffect [][] aaEffEndR = new CUiEffect[MCR][2];
	int [][] aaDataR = new int[MY][MX];
	int cntPaintRule;
	/**
	 * The fixed seed makes the rule demo show the same puzzle every time. flagPaintRule -1 with a
	 * 2000-unit wait starts the animation loop in PaintRule.
	 */
	@Override
	void CreateRuleData()
	{	
		super.CreateRuleData();
		cDataR.SetRandSeed(62341324);
		cDataR.GetData(MXR, MYR, MCR);
		CGV.CopyIntArray2(aaDataR, cDataR.aaData, cDataR.H, cDataR.W);
		for (int y=0; y<cDataR.H; ++y)
		{
			for (int x=0; x<cDataR.W; ++x)
			{
				aaaEffR[y][x][0].m_isShow = false;
				aaaEffR[y][x][1].m_isShow = false;
			}
		}
		for (int k=0; k<cDataR.C; ++k)
		{
			aaEffEndR[k][0].SetMove2(1, 0, 1000, 
					bmpOr,
					0, 0, 0, 0, 
					255, 255, 0, 0, 
					1,1, 1,1);
			aaEffEndR[k][1].m_isShow = false;
		}
		SaveData();
		UpdateDataR();
		cntPaintRule = cDataR.C;
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}
	/**
	 * A timer-driven state machine on flagPaintRule. Each solution step passes through three
	 * phases: the step index plus 2000 means its box and button are highlighted, plus 1000 means
	 * its cells have just toggled. 100, 200 and 300 pause, reset and redraw before restarting at
	 * -1.
	 */
	@Override
	void PaintRule(Point pt)
	{
		uiRule.OnPaintPre();
		
		// The demo is drawn 60 pixels above this view's own position.
		Point ptShow = new Point(pt.x+m_ptPos.x, pt.y+m_ptPos.y-60);
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime())
		{
			// Toggles the step's box in the demo data and fades the affected markers in or out;
			// the markers' own alpha is zeroed so only the effects show.
			if (flagPaintRule >= 2000)//不可操作闪烁
			{
				flagPaintRule %= 2000;
				int i = (cntPaintRule-1)-flagPaintRule;

				int x0 = cDataR.aaBox[i][0];
				int y0 = cDataR.aaBox[i][1];
				int x2 = cDataR.aaBox[i][2];
				int y2 = cDataR.aaBox[i][3];
				
				for (int y=y0; y<y2; ++y)
				{
					for (int x=x0; x<x2; ++x)
					{
						aaPicOnR[y][x].m_alpha = 0;
						if (aaDataR[y][x] == 0)
						{
							aaaEffR[y][x][0].SetMove2(1, 0, 500, bmpOn, 20, 20, 20, 20,
									0, 255, 
									0, 0, 
									5,5, 5,5);
						}
						else
						{
							aaaEffR[y][x][0].SetMove2(1, 0, 500, bmpOn, 20, 20, 20, 20,
									255, 0, 
									0, 0, 
									5,5, 5,5);
						}
						aaDataR[y][x] = aaDataR[y][x]==0 ? 1 : 0;
					}
				}
				
				ctimePaintRule.Set(0, 500);
				flagPaintRule += 1000;
			}
			else if (flagPaintRule >= 1000)//按操作选按钮闪烁
			{
				// Fades out the box highlight and the used move button, then redraws the markers
				// from the updated data.
				flagPaintRule %= 1000;
				int i = (cntPaintRule-1)-flagPaintRule;
				
				int x0 = cDataR.aaBox[i][0];
				int y0 = cDataR.aaBox[i][1];
				int x2 = cDataR.aaBox[i][2];
				int y2 = cDataR.aaBox[i][3];
				for (int y=y0; y<y2; ++y)
				{
					for (int x=x0; x<x2; ++x)
					{
						aaaEffR[y][x][1].SetMove2(0, 0, 500, bmpMask, 0, 0, 0, 0,
								64, 0, 
								0, 0, 
								space/4,space/4, space/4,space/4);
					}
				}
				
				aaEffEndR[flagPaintRule][0].SetMove2(1, 0, 500, 
						bmpOr,
						0, 0, 0, 0, 
						255, 0, 0, 0, 
						1,1, 1,1);
				aaEffEndR[flagPaintRule][1].SetMove2(1, 0, 500, 
						bmpEndMask,
						-5, -5, -5, -5, 
						255, 0, 0, 0, 
						1,1, 1,1);
				
				UpdateDataR();
				
				ctimePaintRule.Set(0, 500);
			}
			else if (flagPaintRule < cntPaintRule-1)//选操作
			{
				// Steps run through the boxes in reverse generation order, so the demo ends with
				// an empty board.
				++flagPaintRule;
				int i = (cntPaintRule-1)-flagPaintRule;
				
				int x0 = cDataR.aaBox[i][0];
				int y0 = cDataR.aaBox[i][1];
				int x2 = cDataR.aaBox[i][2];
				int y2 = cDataR.aaBox[i][3];
				for (int y=y0; y<y2; ++y)
				{
					for (int x=x0; x<x2; ++x)
					{
						aaaEffR[y][x][1].SetMove2(1, 0, 500, bmpMask, 0, 0, 0, 0,
								0, 64, 
								0, 0, 
								space/4,space/4, space/4,space/4);
					}
				}
				
				aaEffEndR[flagPaintRule][1].SetMove2(1, 0, 500, bmpEndMask,
						-5, -5, -5, -5, 
						0, 255,
						0, 0, 
						1,1, 1,1);
				
				
				ctimePaintRule.Set(0, 500);
				flagPaintRule += 2000;
			}
			else if (flagPaintRule < 100)
			{
				// All steps are done; hold the cleared board for 1500 units.
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 1500);
			}
			else if (flagPaintRule < 200)
			{
				// Restores the demo puzzle and fades its buttons and lit cells back in before the
				// next loop.
				CGV.CopyIntArray2(aaDataR, cDataR.aaData, cDataR.H, cDataR.W);
				for (int i=0; i<cDataR.C; ++i)
				{
					aaEffEndR[i][0].SetMove2(1, 0, 1000, 
							bmpOr,
							0, 0, 0, 0, 
							0, 255, 0, 0, 
							1,1, 1,1);
				}
				for (int y=0; y<cDataR.H; ++y)
				{
					for (int x=0; x<cDataR.W; ++x)
					{
						if (aaDataR[y][x] > 0)
						{
							aaaEffR[y][x][0].SetMove2(1, 0, 1000, bmpOn, 20, 20, 20, 20,
									0, 255, 
									0, 0, 
									5,5, 5,5);
						}
					}
				}
				flagPaintRule = 200;
				ctimePaintRule.Set(0, 1000);
			}
			else if (flagPaintRule < 300)
			{
				UpdateDataR();
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		
		uiRule.OnPaint(ptShow);
	}	
	
	public void UpdateDataR()
	{
		int r = 0;
		for (int y=0; y<cDataR.H; ++y)
		{
			for (int x=0; x<cDataR.W; ++x)
			{
				aaPicOnR[y][x].m_alpha = 255;
				aaPicOnR[y][x].m_bmpArea = (aaDataR[y][x] > 0) ? bmpOn : null;
				if (aaDataR[y][x] > 0) ++r;
			}
		}
	}
	
	/**
	 * Generates a puzzle by toggling C overlapping rectangles on a blank W by H board, retrying
	 * until the result is hard enough.
	 */
	class CGameData0025 extends RandHW
	{
		int W, H, C;
		int [][] aaData = new int[MY][MX];
		int [][] aaData0 = new int[MY][MX];//无答案版
		int [][] aaBox = new int[MC][4];
		int isTooSlow = 0;
		/**
		 * Cells outside W by H stay -1 because _GetData only resets the active area. After five
		 * failed tries, isTooSlow relaxes the difficulty check by one.
		 */
		void GetData(int w, int h, int c)
		{
			W = w;
			H = h;
			C = c;
			CGV.FillArrayInt2(aaData, -1, MY, MX);
			int cntTry = 0;
			{
				do 
				{
					++cntTry;
					isTooSlow = (cntTry > 5) ? 1 : 0;
					CGV.FillArrayInt2(aaData, -1, MY, MX);
				} while (!_GetData());
			}
		}
		/**
		 * aaBox stores each box as x0, y0, x2, y2, with x2 and y2 exclusive. Each pass of the
		 * outer loop leaves its inner loop only once a box is accepted, and the result is decided
		 * once C boxes are placed.
		 */
		boolean _GetData()
		{
			CGV.FillArrayInt2(aaData, 0, H, W);
			
			int tr = 0;
			int now = 0;
			int cnt2 = 0;
			int [] edgeTouched = new int [4];
			
			while(tr < C*3)
			{
				++tr;
				int tx0, ty0, tx2, ty2;
				// retry until a box that overlaps the previous ones is placed
				while (true)
				{
					tx0 = Rand(W-1);
					tx2 = Rand(W-1-tx0) + tx0+2;
					// On boards wider than 4, boxes spanning W-1 or more columns are retried; the
					// same rule applies to rows below.
					if (W > 4 && tx2-tx0 >= W-1)
					{
						continue;
					}
					ty0 = Rand(H-1);
					ty2 = Rand(H-1-ty0) + ty0+2;
					if (H > 4 && ty2-ty0 >= H-1)
					{
						continue;
					}
				
					// The first box is accepted as is. Each later box must overlap at least one
					// earlier box. It is rejected if it shares both side edges, both top and
					// bottom edges, the top-left corner or the bottom-right corner with any
					// earlier box, which keeps boxes from being near copies.
					int nCross = (now==0) ? 1 : 0;
					for (int j=0; j<now; ++j)
					{
						if ((tx0 == aaBox[j][0] && tx2 == aaBox[j][2])
						||  (ty0 == aaBox[j][1] && ty2 == aaBox[j][3])
					||(tx0 == aaBox[j][0] && ty0 == aaBox[j][1])
					||(tx2 == aaBox[j][2] && ty2 == aaBox[j][3])
						)
						{
							nCross = 0;
							break;
						}
						boolean isCross = 
							CGV.IsRectACrossRectB(tx0, ty0, tx2, ty2, 
									aaBox[j][0], aaBox[j][1], aaBox[j][2], aaBox[j][3]);
						if (isCross)
						{
							++nCross;
						}
					}
					
					if (nCross > 0)
					{
						// cnt2 counts boxes that overlap two or more earlier ones, a measure of
						// how tangled the solution is.
						if (nCross >= 2)
						++cnt2;
						aaBox[now][0] = tx0;
						aaBox[now][1] = ty0;
						aaBox[now][2] = tx2;
						aaBox[now][3] = ty2;
						++now;
						
						for (int y=ty0; y<ty2; ++y)
						{
							for (int x=tx0; x<tx2; ++x)
							{
								aaData[y][x] = (aaData[y][x]==0) ? 1 : 0;
							}
						}
						CGV.CopyIntArray2(aaData0, aaData, H, W);
						if (now >= C)
						{
							// For C = 6 at least 3 such boxes are needed, or 2 after five failed
							// tries.
							if (cnt2 < C-3-isTooSlow)//too simple
							{
								return false;
							}
							// Records which of the four board edges some box touches. With fewer
							// than 5 boxes C-1 edges are required (4 boxes need 3); otherwise all
							// four are.
							CGV.FillArrayInt1(edgeTouched, 0, 4);
							for (int j=0; j<C; ++j)
							{
								if (edgeTouched[0] == 0 && aaBox[j][0] == 0) edgeTouched[0] = 1;
								if (edgeTouched[1] == 0 && aaBox[j][1] == 0) edgeTouched[1] = 1;
								if (edgeTouched[2] == 0 && aaBox[j][2] == W) edgeTouched[2] = 1;
								if (edgeTouched[3] == 0 && aaBox[j][3] == H) edgeTouched[3] = 1;
							}
							if (C < 5)
							{
								if (edgeTouched[0] + edgeTouched[1] + edgeTouched[2] + edgeTouched[3] < C-1)
								{
									return false;
								}
							}
							else
							{
								if (edgeTouched[0] + edgeTouched[1] + edgeTouched[2] + edgeTouched[3] < 4)
								{
									return false;
								}
							}
							return true;
						}
						break;
					}
				}
			}
			return false;
		}
	}
}
