/*
 * Runs a tile puzzle on a framed grid of coloured blocks. The player turns the whole grid a
 * quarter turn either way or a half turn, then blocks fall, and any that fall through an opening
 * in the bottom edge leave the board. CGameData046 holds the board model and builds each level
 * from a seed together with a recorded solution. CGameTurn draws the grid and animates turns, and
 * it shares the display array aaData with the outer class, overwriting it from cData.aaData on
 * each SetData. The outer class runs a timed state machine (Timer, then UpdateFlag, on every
 * OnPaint), takes button input in OnMessage and keeps up to 100 undo snapshots, while a second 7x7
 * board replays its own solution in a loop as the rules demo.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

import java.lang.reflect.Array;
import java.util.Arrays;

public class CGameMain0029 extends CGameMainBase
{
	/**
	 * Grid size including the one-cell frame, so the playable interior is 7x7. Cell values across
	 * the file: -1 is empty or an opening in the frame, 0 to 5 is a block colour, and 8 is a wall
	 * or a closed frame cell.
	 */
	int MX = 9, MY = 9;			// 最大棋盘大小
	/**
	 * Pixel pitch of one cell, used for tile placement, the rotation centre and fall offsets.
	 */
	int space = 60;
	CGameData046 cData = new CGameData046();
	CUiButton btnClockwise = new CUiButton(R.drawable.g045_020,R.drawable.g045_021,R.drawable.g045_022,false, false);
	CUiButton btnCounterClockwise = new CUiButton(R.drawable.g045_040,R.drawable.g045_041,R.drawable.g045_042, false, false);
	CUiButton btnUpDown = new CUiButton(R.drawable.g045_030,R.drawable.g045_031,R.drawable.g045_032, false, false);
	/**
	 * Index 0-5 block colours, 6 cell background, 7 flash overlay, 8 wall, 9 hint arrow, 10-13
	 * frame corners, 14-17 closed top/left/bottom/right edges, 18-21 the same edges when open.
	 */
	Bitmap[] aBmpMain = new Bitmap[30];
	/**
	 * Displayed board; cTurn holds this same array object as _aaData, so cTurn.SetData rewrites
	 * it.
	 */
	int[][] aaData;
	int[][] aaData2;
	int[] aMoveSave = new int[10];
	/**
	 * Undo ring of 100 boards indexed by nowSave % 100; aanTurnSave holds the matching turn
	 * counts.
	 */
	int[][][] aaaSave;
	/**
	 * Turns left per operation: 0 clockwise, 1 counterclockwise, 2 half turn.
	 */
	int[] anTurn;
	int[][] aanTurnSave;
	CUiTextFrame[] aTxtTurn;
	CUiEffect[] aEffHelp;
	CGameTurn cTurn;
	/**
	 * nowSave counts snapshots ever stored (latest is current), minSave is the oldest one still
	 * held in the ring.
	 */
	int nowSave, minSave;
	int m_nActionPre;
	/**
	 * -1 when no hint is active, otherwise the hint count taken from btnHelp; turn presses are
	 * ignored while it is 0 or more.
	 */
	int flagHelp;
	int m_timePlayPre;
	boolean isGoodEnd;

	// 规则相关变量
	int cntPaintRule;
	/**
	 * Net quarter turns the demo board has made, counted clockwise and read modulo 4.
	 */
	int nTurn;
	
	public CGameMain0029()
	{
		super(R.drawable.back067,btnHelp,btnPre,4);
		
		aaData = new int[MY][MX];
		aaData2 = new int[MY][MX];
		aaaSave = new int[100][MY][MX];
		anTurn = new int[3];
		aanTurnSave = new int[100][3];
		aTxtTurn = new CUiTextFrame[3];
		aEffHelp = new CUiEffect[20];
		// The view is given aaData itself, which is how SetData keeps the display array in step
		// with the model.
		cTurn = new CGameTurn(MX,MY,aaData,cData);
		
		m_timePlayPre = -1;
		isGoodEnd = false;
		
		// 规则内容
		MXR = 7; MYR = 7;
		cDataR = new CGameData046();
		aaDataR = new int[MY][MX];
		aaData2R = new int[MY][MX];
		cTurnR = new CGameTurn(MXR,MYR,aaDataR,cDataR);

		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g001_202);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g001_204);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g001_203);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g001_205);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g001_206);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g001_207);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g046_030);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.square_red);
		aBmpMain[8] = ImageHW.GetBmp(R.drawable.g046_031);
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.arrow);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g046_000);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g046_001);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g046_002);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g046_003);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g046_010);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g046_011);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g046_012);
		aBmpMain[17] = ImageHW.GetBmp(R.drawable.g046_013);
		aBmpMain[18] = ImageHW.GetBmp(R.drawable.g046_020);
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.g046_021);
		aBmpMain[20] = ImageHW.GetBmp(R.drawable.g046_022);
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g046_023);

		int i;
		for (i = 0; i < 3; i++)
		{
			aTxtTurn[i] = new CUiTextFrame(40,-1,0xff000000,2,1);
		}
		
		Add(cTurn,0,100);
		
		Add(btnClockwise, 35, 620);
		Add(btnUpDown, 185, 610);
		Add(btnCounterClockwise, 315, 620);
		// Labels are indexed like anTurn, so the half-turn count [2] sits on btnUpDown and the
		// counterclockwise count [1] on btnCounterClockwise.
		btnClockwise.Add(aTxtTurn[0], btnClockwise.m_bmpArea.getWidth() - 17, btnClockwise.m_bmpArea.getHeight()/2 + 15);
		btnUpDown.Add(aTxtTurn[2], btnUpDown.m_bmpArea.getWidth() - 17, btnUpDown.m_bmpArea.getHeight()/2 + 15);
		btnCounterClockwise.Add(aTxtTurn[1], btnCounterClockwise.m_bmpArea.getWidth() - 17, btnCounterClockwise.m_bmpArea.getHeight()/2 + 15);

		// One arrow effect per possible hint step; aStep also holds at most 20 steps.
		for (i = 0; i < 20; i++)
		{
			aEffHelp[i] = new CUiEffect();
			Add(aEffHelp[i], 0, 0);
		}
		
		Add(uiTopAll,0,1);
		
		uiRule.Add(cTurnR, 0, 0);
	}

	public void SetData0()
	{
		// Hides every hint arrow.
		for (int i = 0; i < 20; i++) aEffHelp[i].m_isShow = false;
	}
	
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
		
		SetData0();
		int lv = CGV.levelSelect;
		// The seed depends only on mode and level, so each pair rebuilds the same board; mode 2
		// level 37 uses seed 20037.
		cData.SetRandSeed(CGV.modeSelect*10000 + lv);
		// Requested solution length is mode + 5 steps; GetData may lower it by one.
		cData.GetData(MX, MY, CGV.modeSelect+5);
		CGV.CopyIntArray2(aaData,cData.aaData,MY,MX);
		cTurn.SetData();
		// The player gets exactly as many turns of each kind as the generated solution used.
		for (int i = 0; i<3; i++) anTurn[i] = cData.aCntTurn[i];
		UpdateTurnNum();
		// Hint limit is half the solution length in modes below 4, for example 3 for a 7-step
		// level, and 2 otherwise.
		btnHelp.SetMaxHelp((CGV.modeSelect < 4)? cData.C/2:2,0);
		btnClockwise.SetFlag(0);
		btnUpDown.SetFlag(0);
		btnCounterClockwise.SetFlag(0);
		
		// Starting at -1 makes SaveData skip its unchanged-board check and store the first
		// snapshot in slot 0.
		nowSave = -1;
		minSave = 0;
		SaveData();
		CGameMain.modeWin = 24;
		flagHelp = -1;
	}
	
	
	/**
	 * Pushes aaData and anTurn onto the undo ring unless the board equals the latest snapshot.
	 * Only the board is compared, so a change in counts alone is not stored.
	 */
	public void SaveData()
	{
		int n;
		int i, j;
		n = nowSave%100;
		if (nowSave >= 0)
		{
			for (j = 0; j < MY; j++) for (i = 0; i < MX; i++)
			{
				// Setting j to 100 leaves both loops and marks a difference; if the loops end
				// normally, j equals MY and the save is skipped.
				if (aaaSave[n][j][i] != aaData[j][i]) {j = 100; break;}
			}
			if (j < 100) return; // 数据未变化则不保存
		}
		nowSave++;
		// minSave is the oldest snapshot still held. At nowSave 105, slots for 0 to 5 are
		// overwritten and minSave is 6; undo is disabled once it gets there.
		if (minSave < nowSave-99) minSave = nowSave-99;
		n = nowSave%100;
		for (j = 0; j < MY; j++) for (i = 0; i < MX; i++)
		{
			aaaSave[n][j][i] = aaData[j][i];
		}
		for (i = 0; i < 3; i++) aanTurnSave[n][i] = anTurn[i];
		// Undo is disabled while the current snapshot is the oldest one held.
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}
	
	/**
	 * Restores snapshot n, clamped up to minSave, into the display board, the model and the
	 * counts, then resyncs the view and buttons. Undo and failure pass nowSave - 1, so slots after
	 * it are overwritten by the next save.
	 */
	public void LoadData(int n)
	{
		if (n < minSave) n = minSave;
		int i, j;
		nowSave = n;
		n %= 100;
		m_nActionPre = -1;
		// Records the first operation whose count differs between the current state and the
		// snapshot.
		for (i = 0; i < 3; i++) if (anTurn[i] != aanTurnSave[n][i]) {m_nActionPre = i; break;}
		for (i = 0; i < 3; i++) anTurn[i] = aanTurnSave[n][i];
		for (j = 0; j < MY; j++) for (i = 0; i < MX; i++)
		{
			aaData[j][i] = aaaSave[n][j][i];
			// The model must match too, because cTurn.SetData copies from cData.aaData into the
			// shared display array.
			cData.aaData[j][i] = aaData[j][i];
		}
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
		flagHelp = -1;
		SetData0();
		cTurn.SetData();
		btnClockwise.SetFlag((anTurn[0] > 0) ? 0 : 2);
		btnUpDown.SetFlag((anTurn[2] > 0) ? 0 : 2);
		btnCounterClockwise.SetFlag((anTurn[1] > 0) ? 0 : 2);
		UpdateTurnNum();
	}
	
	
	/**
	 * Runs a state's entry action once, when m_flagNext differs from m_flagMain, then restarts
	 * m_ctimeFlag with that state's duration; Timer leaves the state when the duration has passed.
	 */
	public void UpdateFlag()
	{
		if (m_flagMain == m_flagNext) return;
		m_flagMain = m_flagNext;
		switch (m_flagMain)
		{
		case 1:
			m_timeFlag = 100;
			break;
		case 100:
			{
				for (int j = 1; j < MY-1; j++) for (int i = 1; i < MX-1; i++)
				{
					cTurn.aaEffBox2[j][i].m_isShow = false;
				}
				// State 100 waits for input, so its duration is made long enough that Timer
				// effectively never ends it.
				m_timeFlag = 10000000;
				btnClockwise.SetFlag((anTurn[0] > 0) ? 0 : 2);
				btnUpDown.SetFlag((anTurn[2] > 0) ? 0 : 2);
				btnCounterClockwise.SetFlag((anTurn[1] > 0) ? 0 : 2);
			}
			break;
		case 200:
		case 201:
		case 202:
			{
				// The finished turn, rotation plus fall, is built in aaData only so it can be
				// snapshotted for undo. aaData is then put back so the animation starts from the
				// board the player saw; OnMessage already lowered anTurn, so the snapshot holds
				// the reduced count.
				CGV.CopyIntArray2(aaData2,aaData,MY,MX);
				cData.Turn(aaData, m_flagMain-200);
				cData.Down(aaData);
				SaveData();
				CGV.CopyIntArray2(aaData,aaData2,MY,MX);
				m_timeFlag = 1000;
				btnPre.SetFlag(0);
				cTurn.Move(m_flagMain-200,m_timeFlag);
				// The model is rotated now, but its fall is left to state 300.
				cData.Turn(cData.aaData, m_flagMain-200);
				btnClockwise.SetFlag(2);
				btnUpDown.SetFlag(2);
				btnCounterClockwise.SetFlag(2);
			}
			break;
		case 300: // _Down
			{
				// Gravity is applied to the model first; n is the longest drop in cells. The loop
				// below repeats the drops on the display copy only to schedule one effect per
				// moving block.
				int n = cData.Down(cData.aaData);
				// Nothing moves, so there is only a 50 ms pause.
				if (n == 0) {m_timeFlag = 50;break;}
				m_timeFlag = 100;
				int r = n;
				for (int y = MY-1; y >= 1; y--) for (int x = 1; x < MX-1; x++)
				{
					if (aaData[y][x] < 0)
					{
						// Row 8 is the bottom frame of the 9-row board, so this is an opening:
						// every block above it, up to a wall, falls out.
						if (y == 8)
						{
							for (int y2 = y - 1; y2 >= 1; y2--)
							{
								if (aaData[y2][x] == 8) break;
								else if (aaData[y2][x] >= 0)
								{
									// For a block at row 5 above an opening at row 8, the first
									// effect covers 2 cells (120 px) over 200 ms, and the second
									// starts at 200 ms and carries it from 120 to 180 px over 100
									// ms.
									if (y-y2>1)
									{
										cTurn.aaEffBox[y2][x].SetMove1(3,0,(y-y2-1)*m_timeFlag,cTurn.aaEffBox[y2][x]._aBmp[0],0,0,0,(y-y2-1)*space);
										cTurn.aaEffBox2[y2][x].SetMove2(0,(y-y2-1)*m_timeFlag,m_timeFlag,cTurn.aaEffBox[y2][x]._aBmp[0],0,(y-y2-1)*space,0,(y-y2)*space,255,0,0,0,1.0f,1.0f,1.0f,1.0f);
									}
									else
									{
										cTurn.aaEffBox[y2][x].SetMove2(3,0,m_timeFlag,cTurn.aaEffBox[y2][x]._aBmp[0],0,0,0,space,255,0,0,0,1.0f,1.0f,1.0f,1.0f);
									}
									aaData[y][x] = -1;
									aaData[y2][x] = -1;
								}
							}
						}
						else
						{
							for (int y2 = y - 1; y2 >= 1; y2--)
							{
								if (aaData[y2][x] == 8) break;
								else if (aaData[y2][x] >= 0)
								{
									// The block slides into the empty interior cell, taking 100 ms
									// per cell.
									cTurn.aaEffBox[y2][x].SetMove1(1,0,(y-y2)*m_timeFlag,cTurn.aaEffBox[y2][x]._aBmp[0],0,0,0,(y-y2)*space);
									aaData[y][x] = aaData[y2][x];
									aaData[y2][x] = -1;
									break;
								}
							}
						}
					}
				}
				// The wait scales with the longest drop; a drop of 3 cells waits 300 ms.
				m_timeFlag *= r;
			}
			break;
		case 10000: // 无牌可消
			m_timeFlag = 100;
			CGameMain.m_flagNext = 9999;
			break;
		case 20000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 19999;
			break;
		case 30000: // 无转动次数，闪烁剩余方块
			{
				m_timeFlag = 100;
				CGameMain.m_flagNext = 29999;
				for (int j = 1; j < MY-1; j++) for (int i = 1; i < MX-1; i++)
				{
					// Only blocks flash; walls and empty cells are skipped.
					if (aaData[j][i] >= 0 && aaData[j][i] != 8)
					{
						cTurn.aaEffBox2[j][i].SetFlash(1,0,800000000,aBmpMain[7],400000f,0,0,0,0,0,255,0,0,1.0f,1.0f,1.0f,1.0f);
					}
				}
			}
			break;
		}
		m_ctimeFlag.Set(0,m_timeFlag);
	}
	/**
	 * When m_ctimeFlag reaches the current state's duration, picks the next state. UpdateFlag then
	 * runs its entry action in the same frame.
	 */
	public void Timer()
	{
		if (m_flagMain == m_flagNext)
		{
			int time = m_ctimeFlag.Get();
			if (time == m_timeFlag)
			{
				switch (m_flagMain)
				{
				case 1: // 开头
					m_flagNext = 100;
					break;
				case 200: // Turn之后
				case 201:
				case 202:
					// The view is synced to the rotated model before the fall is applied.
					cTurn.SetData();
					m_flagNext = 300; // _Down
					break;
				case 300: // _Down
					{
						cTurn.SetData();
						// Counts the blocks left, not counting walls (8).
						int n = 0;
						for (int j = 1; j < MY-1; j++) for (int i = 1; i < MX-1; i++)
						{
							if (aaData[j][i] >= 0 && aaData[j][i] != 8) n++;
						}
						if (n == 0) {
							m_flagNext = 10000; //无牌可消
						}
						else
						{
							int i; // 判断是否可以继续操作
							// If any kind of turn is left, input resumes; otherwise the board
							// flashes and the level ends.
							for (i = 0; i < 3; i++)
							{
								if (anTurn[i] > 0) break;
							}
							if (i < 3) {
								m_flagNext = 100; // 继续回到100
							}
							else
							{
								
								m_flagNext = 30000; // flash
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Shows hints for the flagHelp value in force. With hints taken, the level restarts from its
	 * generated start with full counts and arrows mark the solution's first moves. With zero
	 * hints, arrows flash over all three buttons; with -1, arrows are only hidden.
	 */
	public void SetHelp()
	{
		SetData0();
		if (flagHelp > 0)
		{
			// Both the display board and the model return to the start layout, and the counts
			// return to the solution totals.
			CGV.CopyIntArray2(aaData,cData.aaData00,MY,MX);
			CGV.CopyIntArray2(cData.aaData,cData.aaData00,MY,MX);
			CGV.CopyIntArray1(anTurn,cData.aCntTurn,3);
			Point ptHelp = new Point();
			for (int i = 0; i < flagHelp; i++)
			{
				// aStep values map to buttons: 0 clockwise, 1 counterclockwise, 2 half turn.
				if (cData.aStep[i] == 0)
				{
					ptHelp.set(btnClockwise.m_ptPos.x+35,btnClockwise.m_ptPos.y-50);
				}
				else if (cData.aStep[i] == 1)
				{
					ptHelp.set(btnCounterClockwise.m_ptPos.x+35,btnClockwise.m_ptPos.y-50);
				}
				else
				{
					ptHelp.set(btnUpDown.m_ptPos.x+25,btnClockwise.m_ptPos.y-65);
				}
				// Arrows appear in order, 500 ms apart, each dropping half a cell (30 px) onto its
				// button; the third starts at 1000 ms.
				aEffHelp[i].SetMove1(0,i*500,500,aBmpMain[9],ptHelp.x,ptHelp.y-space/2,ptHelp.x,ptHelp.y);
			}
			
			// Stores the restarted board, unless it already equals the latest snapshot.
			SaveData();
			UpdateTurnNum();
			btnClockwise.SetFlag((anTurn[0] > 0) ? 0 : 2);
			btnUpDown.SetFlag((anTurn[2] > 0) ? 0 : 2);
			btnCounterClockwise.SetFlag((anTurn[1] > 0) ? 0 : 2);
			cTurn.SetData();
		}
		else if (flagHelp == 0)
		{
			Point ptHelp = new Point();
			ptHelp.set(btnClockwise.m_ptPos.x+35,btnClockwise.m_ptPos.y-50);
			aEffHelp[0].SetFlash(1,0,800000000,aBmpMain[9],1200000f,ptHelp.x,ptHelp.y-space/2,ptHelp.x,ptHelp.y,255,255,0,0,1.0f,1.0f,1.0f,1.0f);
			ptHelp.set(btnCounterClockwise.m_ptPos.x+35,btnClockwise.m_ptPos.y-50);
			aEffHelp[1].SetFlash(1,0,800000000,aBmpMain[9],1200000f,ptHelp.x,ptHelp.y-space/2,ptHelp.x,ptHelp.y,255,255,0,0,1.0f,1.0f,1.0f,1.0f);
			ptHelp.set(btnUpDown.m_ptPos.x+25,btnClockwise.m_ptPos.y-65);
			aEffHelp[2].SetFlash(1,0,800000000,aBmpMain[9],1200000f,ptHelp.x,ptHelp.y-space/2,ptHelp.x,ptHelp.y,255,255,0,0,1.0f,1.0f,1.0f,1.0f);
		}
	}
	@Override
	public void OnPaint(Point pt)
	{
		// When the help panel closes, the hint ends; with flagHelp at -1, SetHelp only hides the
		// arrows.
		if (flagHelp >= 0 && btnHelp.isShowHelp == false)
		{
			{
				flagHelp = -1;
				SetHelp();
			}
		}
		// Timer comes before UpdateFlag, so a state Timer picks gets its entry action before this
		// frame is drawn.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	public void UpdateTurnNum()
	{
		for (int i = 0; i < 3; i++)
		{
			aTxtTurn[i].SetInt(anTurn[i]);
		}
	}
	/**
	 * Input is handled only while m_flagMain is positive. Undo takes priority over everything
	 * else, and the turn buttons work only when no hint is active. A turn press lowers its count
	 * and requests state 200 plus the operation; the turn itself runs in the next UpdateFlag.
	 */
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if (m_flagMain > 0)
		{
			super.OnMessage(pt, message, p1, p2);
			if (CGV.IsMouseUp(btnPre))
			{
				LoadData(nowSave - 1);
				return;
			}
			else if (flagHelp < 0 && btnHelp.isShowHelp == true)
			{
				flagHelp = btnHelp.m_nowHelp; // 记录help个数
				SetHelp();
			}
			else if (flagHelp < 0 && CGV.IsMouseUp(btnClockwise))
			{
				m_flagNext = 200;
				anTurn[0]--;
				UpdateTurnNum();
			}
			else if (flagHelp < 0 && CGV.IsMouseUp(btnCounterClockwise))
			{
				m_flagNext = 201;
				anTurn[1]--;
				UpdateTurnNum();
			}
			else if (flagHelp < 0 && CGV.IsMouseUp(btnUpDown))
			{
				m_flagNext = 202;
				anTurn[2]--;
				UpdateTurnNum();
			}
		}
	}

	@Override
	void FailToGame()
	{
		super.FailToGame();
		// After the base class handles failure, the board rewinds by one snapshot.
		LoadData(nowSave-1);
	}
	// === 规则 ===
	int MXR, MYR;
	CGameData046 cDataR;
	int[][] aaDataR;
	int[][] aaData2R;
	CGameTurn cTurnR;

	@Override
	void CreateRuleData()
	{
		super.CreateRuleData();
		// A fixed seed with 5 steps gives the demo the same 7x7 board and solution each time.
		cDataR.SetRandSeed(11232435);
		cDataR.GetData(MXR, MYR, 5);
		CGV.CopyIntArray2(aaDataR,cDataR.aaData,MY,MX);
		cTurnR.SetData();
		
		nTurn = 0;
		// cntPaintRule is the number of solution steps to replay, and the first step starts after
		// 2000 ms.
		cntPaintRule = cDataR.C;
		flagPaintRule = -1;
		ctimePaintRule.Set(0,2000);
	}

	/**
	 * Advances the demo each time ctimePaintRule runs out. flagPaintRule marks the phase: from -1
	 * to C-2, the next solution step is played and 1000 is added. At 1000 or more, a turn has just
	 * been animated, so the fall is applied. After that come a 1500 ms pause (100), rotating back
	 * (200), fading in the start blocks (250), and a reset to -1.
	 */
	@Override
	void PaintRule(Point pt)
	{
		uiRule.OnPaintPre();
		Point ptShow = new Point(pt.x+m_ptPos.x+60,pt.y+m_ptPos.y);
		// While the timer is still running, the demo is only drawn.
		if (ctimePaintRule.Get() != ctimePaintRule.GetSetTime()) {}
		else if (flagPaintRule >= 1000)
		{
			flagPaintRule = flagPaintRule%1000;
			int i = flagPaintRule;
			cTurnR.SetData();
			int n = cDataR.Down(cDataR.aaData);
			for (int y = MYR-1; y >= 1; y--) for (int x = 1; x < MXR-1; x++)
			{
				if (aaDataR[y][x] < 0)
				{
					if (y == MYR-1)
					{
						for (int y2 = y - 1; y2 >= 1; y2--)
						{
							if (aaDataR[y2][x] == 8)                            {break;}
							else if (aaDataR[y2][x] >= 0)
							{
								if (y-y2>1)
								{
									cTurnR.aaEffBox[y2][x].SetMove1(3,0,(y-y2-1)*100,cTurnR.aaEffBox[y2][x]._aBmp[0],0,0,0,(y-y2-1)*space);
									cTurnR.aaEffBox2[y2][x].SetMove2(0,(y-y2-1)*100,100,cTurnR.aaEffBox[y2][x]._aBmp[0],0,(y-y2-1)*space,0,(y-y2)*space,255,0,0,0,1.0f,1.0f,1.0f,1.0f);
								}
								else
								{
									cTurnR.aaEffBox[y2][x].SetMove2(3,0,100,cTurnR.aaEffBox[y2][x]._aBmp[0],0,0,0,space,255,0,0,0,1.0f,1.0f,1.0f,1.0f);
								}
								aaDataR[y][x] = -1;
								aaDataR[y2][x] = -1;
							}
						}
					}
					else
					{
						for (int y2 = y - 1; y2 >= 1; y2--)
						{
							if (aaDataR[y2][x] == 8)                            {break;}
							else if (aaDataR[y2][x] >= 0)
							{
								cTurnR.aaEffBox[y2][x].SetMove1(1,0,(y-y2)*100,cTurnR.aaEffBox[y2][x]._aBmp[0],0,0,0,(y-y2)*space);
								aaDataR[y][x] = aaDataR[y2][x];
								aaDataR[y2][x] = -1;
								break;
							}
						}
					}
				}
			}
			// Waits 100 ms per cell of the longest drop plus 500 ms; a drop of 2 waits 700 ms.
			ctimePaintRule.Set(0,n*100+500);
		}
		// 演示
		else if (flagPaintRule < cntPaintRule-1)
		{
			flagPaintRule++;
			int i = flagPaintRule;
			cTurnR.Move(cDataR.aStep[i],1000);
			cDataR.Turn(cDataR.aaData, cDataR.aStep[i]);
			ctimePaintRule.Set(0,1000);
			flagPaintRule += 1000;
			// Counterclockwise adds 3, which is -1 modulo 4, so nTurn % 4 is the net clockwise
			// rotation.
			if (cDataR.aStep[i] == 0) nTurn++;
			else if (cDataR.aStep[i] == 1) nTurn+=3;
			else nTurn+=2;
		}
		else if (flagPaintRule < 100)
		{
			flagPaintRule = 100;
			ctimePaintRule.Set(0,1500);
		}
		// 转阵
		else if (flagPaintRule < 200)
		{
			flagPaintRule = 200;
			// To undo the net rotation, 1 needs a counterclockwise turn, 2 a half turn and 3 a
			// clockwise turn. For example, clockwise then half turn gives 3, and one more
			// clockwise turn brings it to 4.
			if (nTurn%4 == 0) ctimePaintRule.Set(0,100);
			else
			{
				switch (nTurn%4)
				{
				case 1: cTurnR.Move(1,1000);cDataR.Turn(cDataR.aaData, 1);break;
				case 2: cTurnR.Move(2,1000);cDataR.Turn(cDataR.aaData, 2);break;
				case 3: cTurnR.Move(0,1000);cDataR.Turn(cDataR.aaData, 0);break;
				}
				ctimePaintRule.Set(0,1000);
			}
		}
		// 重来
		else if (flagPaintRule < 250)
		{
			flagPaintRule = 250;
			cTurnR.SetData();
			for (int y = 1; y < cDataR.H-1; y++) for (int x = 1; x < cDataR.W-1; x++)
			{
				// Only colour cells of the start layout get an effect; walls and empty cells do
				// not.
				if (cDataR.aaData00[y][x] >= 0 && cDataR.aaData00[y][x] < 8)
				{
					cTurnR.aaEffBox[y][x].SetMove2(1,0,1000,aBmpMain[cDataR.aaData00[y][x]],0,0,0,0,0,255,0,0,1.0f,1.0f,1.0f,1.0f);
				}
			}
			ctimePaintRule.Set(0,1000);
		}
		else if (flagPaintRule < 300)
		{
			// The model goes back to its start, so the next round replays identical steps.
			CGV.CopyIntArray2(cDataR.aaData,cDataR.aaData00,MYR,MXR);
			nTurn = 0;
			cTurnR.SetData();
			flagPaintRule = -1;
			ctimePaintRule.Set(0,1000);
		}
		
		uiRule.OnPaint(ptShow);
	}
	
	/**
	 * Board model and level generator, seeded through RandHW.SetRandSeed. aaData is the working
	 * board. _Turn and _Down move aaZero alongside it, where each interior cell holds W*y+x of the
	 * cell its block started in, so leftover blocks can be traced back to the start layout.
	 */
	public class CGameData046 extends RandHW
	{
		int C; //此关移动总次数
		int H, W; //关卡尺寸
		/**
		 * Set to 1 from the fourth generation try on; it lowers the step count and loosens the
		 * limits inside _GetData.
		 */
		int isTooSlow;
		int[][] aaData = new int[MY][MX];
		int[][] aaData3 = new int[MY][MX];
		int[] aCntTurn = new int[3];
		int[] aStep = new int[20];
		int[] a3 = { 0, 1, 2 };//array for random change;
		int[][] aaZero = new int[MY][MX];
		int[][] aaZero3 = new int[MY][MX];
		int[][] aaZero00 = new int[MY][MX];
		/**
		 * After a successful GetData, holds the start layout used for restarts and the demo reset.
		 */
		int[][] aaData00 = new int[MY][MX]; //for restart
		int[][] aaDataZ = new int[MY][MX]; // 清空的空的图形
		int[][] aaDataT = new int[MY][MX]; // 临时变量
		int[][] aaZero0 = new int[MY][MX]; // 转的临时变量
		/**
		 * Blocks removed through openings by the last Down or _Down.
		 */
		int cntDownDis;
	
		public CGameData046()
		{
		}
	
		/**
		 * Clamps the size to MX by MY and builds the base board: random colours inside, 8 on the
		 * frame. It then calls _GetData until it succeeds; from the fourth try on, it asks for
		 * move - 1 steps.
		 */
		public void GetData(int w, int h, int move)
		{
			W = (w > MX) ? MX : w;
			H = (h > MY) ? MY : h;
			int cntTry = 0;
			// 内部随机方块，边框为8
			for (int y = 0; y < H; y++)
			{
				for (int x = 0; x < W; x++)
				{
					if (y != 0 && y != H - 1 && x != 0 && x != W - 1) aaDataZ[y][x] = Rand(6);
					else aaDataZ[y][x] = 8;
				}
			}
			do
			{
				cntTry++;
				isTooSlow = (cntTry > 3)?1:0; // 如果尝试第3次都无法获得满足条件的数据，那么移动次数减一
			} while (_GetData(W, H, (isTooSlow == 0) ? move : move-1) == false);
		}
	
		public void CopyData(int[][] aa, int[][] bb)
		{
			for (int y = 0; y < H; y++)
			{
				for (int x = 0; x < W; x++)
				{
					aa[y][x] = bb[y][x];
				}
			}
		}
	
		/**
		 * Builds candidate boards until one passes. Each candidate opens W frame cells, adds W/2
		 * walls, settles, and needs more than half the interior still filled and all empty cells
		 * connected. It then records a solution greedily and replays it, adjusting the start until
		 * the steps clear the board exactly on the last one. It returns false when a single first
		 * turn would clear too much, or when it runs out of adjustment rounds.
		 */
		public boolean _GetData(int w, int h, int move)
		{
			boolean isReNew;
			for (int t1 = 0; ; t1++)
			{
				isReNew = false;
				CGV.CopyIntArray2(aaData,aaDataZ, H,W);
				// Opens W distinct frame cells; picking an already open cell repeats the pick.
				for (int i = 0; i < W; i++) // 构筑边际码字
				{
					int x, y;
					if (Rand(2) == 0) // 上下
					{
						x = Rand(W - 2) + 1;
						if (Rand(2) == 0) y = 0;
						else y = H - 1;
					}
					else // 左右
					{
						y = Rand(H - 2) + 1;
						if (Rand(2) == 0) x = 0;
						else x = W - 1;
					}
					if (aaData[y][x] != 8) {i--; continue;}
					else {aaData[y][x] = -1; continue;}
				}
				// Places W/2 distinct walls, which is 4 on a 9-wide board.
				for (int i = 0; i < W/2; i++) // 构筑N个界内码字
				{
					int x, y;
					x = Rand(W - 2) + 1;
					y = Rand(H - 2) + 1;
					if (aaData[y][x] == 8) {i--; continue;}
					else {aaData[y][x] = 8; continue;}
				}
				Down(aaData);
				// Blocks still on the board: on a 9x9 board, 49 cells minus 4 walls minus those
				// that fell out, and more than 24 must remain.
				int cntLast = (W-2)*(H-2) -W/2 - cntDownDis; //棋盘剩下空位个数;
				if (cntLast > (W-2)*(H-2)/2)
				{
					// 清空，除去不连通的部分
					int x, y;
					// 初始化(Tag=0未检查 3不可达)
					for (y = 0; y < H; y++) for (x = 0; x < W; x++)
					{
						// The frame and walls are tagged 3, so the flood fill never enters them.
						if (y == 0 || y == H - 1 || x == 0 || x == W - 1) aaZero[y][x] = 3;
						else if (aaData[y][x] == 8) aaZero[y][x] = 3;
						else aaZero[y][x] = 0;
					}
					//连通起始点(Tag=1待扩散)
					do
					{
						x = Rand(W - 2) + 1;
						y = Rand(H - 2) + 1;
					} while (aaData[y][x] == 8 || aaData[y][x] < 0);
					aaZero[y][x] = 1;
					// Flood fill: cells tagged 1 become 2 and tag their open neighbours 1, and
					// full sweeps repeat until a sweep finds nothing new.
					do
					{
						boolean isFind = false;
						for (y = 1; y < H - 1; y++) for (x = 1; x < W - 1; x++)
						{
							if (aaZero[y][x] == 1) // 有新空位
							{
								aaZero[y][x] = 2; // 掩盖的部分
								if (x > 1 && aaZero[y][x - 1] == 0 && aaData[y][x - 1] != 8) {aaZero[y][x - 1] = 1;isFind = true;}
								if (y > 1 && aaZero[y - 1][x] == 0 && aaData[y- 1][x] != 8) {aaZero[y - 1][x] = 1;isFind = true; }
								if (x < W - 2 && aaZero[y][x + 1] == 0 && aaData[y][x + 1] != 8) {aaZero[y][x + 1] = 1;isFind = true;}
								if (y < H - 2 && aaZero[y + 1][x] == 0 && aaData[y + 1][x] != 8) {aaZero[y + 1][x] = 1;isFind = true;}
							}
						}
						if (isFind == false) break;
					} while (true);
					for (y = 1; y < H - 1; y++) for (x = 1; x < W - 1; x++)
					{
						// Any cell still tagged 0 cannot be reached from the start cell, so the
						// candidate is rebuilt; setting y to h ends the outer loop.
						if (aaZero[y][x] == 0) {isReNew = true;y = h;break;} // 有不可能到达的空位
					}
					if (isReNew == true) continue;
	
					// 随机生成解法步骤
					for (y = 1; y < H - 1; y++) for (x = 1; x < W - 1; x++)
					{
						aaZero[y][x] = W * y + x;
					}
					CopyData(aaData3,aaData);
					CopyData(aaData00,aaData);
					CopyData(aaZero3,aaZero);
					CopyData(aaZero00,aaZero);
					int cntLastSave = cntLast;
					t1 = 0; // 重来次数
					// Up to 3 attempts. Each step tries the three operations in random order,
					// skipping any already used more than move/2 times, and keeps the first that
					// removes at least one block. An attempt succeeds after move steps that leave
					// at most W blocks.
					while (t1 < 3)
					{
						t1++; // 防止一直搞慢
						int i;
						int m;
						CGV.SetArray(a3, 3, 0);
						Arrays.fill(aCntTurn, 0);//数量还原0
						for (m = 0; m < move; m++)  // 重过来移动move步代码
						{
							if (cntLast == 0) break;
							CGV.RandArray(a3,3,this); // 随机决定顺序
							
							for (i = 0; i < 3; i++)
							{
								if (aCntTurn[a3[i]] <= move/2)
								{
									_Turn(a3[i]);
									_Down();
									if (cntDownDis != 0) {cntLast -= cntDownDis;break;}
									CopyData(aaData,aaData00);
									CopyData(aaZero,aaZero00);
								}
							}
							// No operation removed anything, so this attempt ends early.
							if (i >= 3) break;
							
							// 记录步骤，更新aaData
							aStep[m] = a3[i];
							aCntTurn[a3[i]]++;
							CopyData(aaData00,aaData);
							CopyData(aaZero00,aaZero);
						}
						if (m >= move && cntLast <= W) {t1 = 0;break;}
					}
					// 得到可以控制解法的数据生成
					if (t1 < 3)
					{
						int n;
						// Blocks still left are erased from the start layout by their ids, and the
						// layout is settled, so the recorded steps aim to clear the board.
						if (cntLast > 0)
						{
							n = 0;
							for (y = 1; y < H - 1; y++) for (x = 1; x < W - 1; x++)
							{ 
								if (aaData[y][x] >= 0 && aaData[y][x] != 8) {aaData3[aaZero[y][x]/W][aaZero[y][x]%W] = -1;n++;}
							}
							Down(aaData3);
							cntLastSave -= n;
						}
						t1 = 0; // 重来次数
						// Verification: the recorded steps are replayed from aaData3 up to three
						// times, trimming leftover blocks from the start between replays.
						while (true)
						{
							// 最远移动距离测试
							n = cntLastSave;
							CopyData(aaData00,aaData3);
							boolean isBreak1 = false;
							for (int t2 = 0; t2 < 3; t2++)
							{
								cntLast = n;
								CopyData(aaData,aaData00);
								CopyData(aaZero,aaZero3);
								int m2;
								for (m2 = 0; m2 < move; m2++)
								{
									if (cntLast == 0) break;
									_Turn(aStep[m2]);
									_Down();
									cntLast -= cntDownDis;
								}
								// The board clears exactly on the last step. The level is still
								// rejected if any single opening turn removes more than n/3 blocks
								// (n/2 when isTooSlow); with 24 blocks, at most 8 may go.
								if (m2 >= move && cntLast == 0)
								{
									C = move;
									for (y = 0; y < 3; y++)
									{
										CopyData(aaData,aaData00);
										_Turn(y);
										_Down();
										if (cntDownDis > n/(3-isTooSlow)) return false;
									}
									CopyData(aaData,aaData00);
									return true;
								}
								// The board cleared before the last step, so replays stop and a
								// frame opening will be closed.
								if (m2 < move) {isBreak1 = true;break;}
								if (t2 >= 2) break;
								// Leftover blocks are erased from the replay start by their ids,
								// and the replay is tried again.
								for (y = 1; y < H - 1; y++) for (x = 1; x < W - 1; x++)
								{
									if (aaData[y][x] >= 0 && aaData[y][x] != 8) {aaData00[aaZero[y][x]/W][aaZero[y][x]%W] = -1;n--;}
								}
								Down(aaData00);
							}
							t1++;
							// t1 rises twice per round, so on a 9-wide board verification runs at
							// most three times (twice with isTooSlow).
							if (t1 >= W/2-isTooSlow) return false; // 尝试过多步缩减，说明无法找到合适的步骤
							// 得到重来数据
							if (isBreak1 == false)
							{
								// 在某地方添加1码字
								for (int t2 = 0; t2 < W*H; t2++)
								{
									x = Rand(W - 2) + 1;
									y = Rand(H - 2) + 1;
									if (aaData3[y][x] == 8) {aaData3[y][x] = 0;aaZero3[y][x] = W * y + x;cntLastSave++;break;}
								}
							}
							else
							{
								// 在某地方删去1码字（任意点）
								for (int t2 = 0; t2 < W*H; t2++)
								{
									x = Rand(W);
									y = Rand(H);
									if (x > 0 && x < W - 1 && y > 0 && y < H - 1) {}
									else if (aaData3[y][x] != -1) {}
									else {aaData3[y][x] = 8;break;}
								}
							}
							// The adjusted start is settled and copied into every working board
							// before the next round.
							Down(aaData3);
							CopyData(aaData,aaData3);
							CopyData(aaData00,aaData);
							CopyData(aaZero,aaZero3);
							CopyData(aaZero00,aaZero);
							t1++;
						}
					}
				}
			}
		}
	
		/**
		 * Rotates aaData and aaZero together through the copies aaDataT and aaZero0. Clockwise
		 * maps new[y][x] to old[H-1-x][y], so the top-left cell takes the old bottom-left one. The
		 * mixed H and W indices assume a square board, as every caller passes W equal to H.
		 */
		public void _Turn(int mode)
		{
			for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) {aaDataT[y][x] = aaData[y][x]; aaZero0[y][x] = aaZero[y][x];}
			if (mode == 0) // 顺时针
			{
				for (int y = 0; y < H; y++) for (int x = 0; x < W; x++)
				{
					aaData[y][x] = aaDataT[H-1 - x][y];
					aaZero[y][x] = aaZero0[H-1 - x][y];
				}
			}
			else if (mode == 1) // 逆时针
			{
				for (int y = 0; y < H; y++) for (int x = 0; x < W; x++)
				{
					aaData[y][x] = aaDataT[x][W-1 - y];
					aaZero[y][x] = aaZero0[x][W-1 - y];
				}
			}
			else // 反转
			{
				for (int y = 0; y < H; y++) for (int x = 0; x < W; x++)
				{
					aaData[y][x] = aaDataT[H-1 - y][W-1 - x];
					aaZero[y][x] = aaZero0[H-1 - y][W-1 - x];
				}
			}
		}
		
		/**
		 * Same rotation as _Turn on any board, without ids; used for both the model and the
		 * display arrays.
		 */
		public void Turn(int[][] aa, int mode)
		{
			for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) aaDataT[y][x] = aa[y][x];
			if (mode == 0) // 顺时针
			{
				for (int y = 0; y < H; y++) for (int x = 0; x < W; x++)
				{
					aa[y][x] = aaDataT[H-1 - x][y];
				}
			}
			else if (mode == 1) // 逆时针
			{
				for (int y = 0; y < H; y++) for (int x = 0; x < W; x++)
				{
					aa[y][x] = aaDataT[x][W-1 - y];
				}
			}
			else // 反转
			{
				for (int y = 0; y < H; y++) for (int x = 0; x < W; x++)
				{
					aa[y][x] = aaDataT[H-1 - y][W-1 - x];
				}
			}
		}
	
		/**
		 * Gravity, scanning from the bottom row up, so each empty interior cell pulls the nearest
		 * block above it, and walls stop the search. An opening in the bottom frame removes every
		 * block above it up to a wall. Returns the longest drop; blocks at rows 2 and 4 above
		 * empty rows 5-7 end at rows 7 and 6, returning 4.
		 */
		public int Down(int[][] aa)
		{
			int r = 0;
			cntDownDis = 0;
			for (int y = H-1; y >= 1; y--) for (int x = 1; x < W-1; x++)
			{
				if (aa[y][x] < 0)
				{
					if (y == H-1)
					{
						for (int y2 = y - 1; y2 >= 1; y2--)
						{
							if (aa[y2][x] == 8)                            {break;}
							else if (aa[y2][x] >= 0)
							{
								cntDownDis++;
								aa[y][x] = -1;
								aa[y2][x] = -1;
								// A removed block's distance to the opening also counts toward the
								// returned drop.
								if (r < y-y2) r = y-y2;
							}
						}
					}
					else
					{
						for (int y2 = y - 1; y2 >= 1; y2--)
						{
							if (aa[y2][x] == 8)                            {break;}
							else if (aa[y2][x] >= 0)
							{
								aa[y][x] = aa[y2][x];
								aa[y2][x] = -1;
								if (r < y-y2) r = y-y2;
								break;
							}
						}
					}
				}
			}
			return r;
		}
	
		/**
		 * Same gravity as Down, applied to aaData, moving each block's id in aaZero with it; ids
		 * of removed blocks become -1.
		 */
		public int _Down()
		{
			cntDownDis = 0;
			int r = 0;
			for (int y = H-1; y >= 1; y--) for (int x = 1; x < W-1; x++)
			{
				if (aaData[y][x] < 0)
				{
					if (y == H-1)
					{
						for (int y2 = y - 1; y2 >= 1; y2--)
						{
							if (aaData[y2][x] == 8)                            {break;}
							else if (aaData[y2][x] >= 0)
							{
								cntDownDis++;
								aaData[y][x] = -1;
								aaData[y2][x] = -1;
								aaZero[y2][x] = -1;
								if (r < y-y2) r = y-y2;
							}
						}
					}
					else
					{
						for (int y2 = y - 1; y2 >= 1; y2--)
						{
							if (aaData[y2][x] == 8)                            {break;}
							else if (aaData[y2][x] >= 0)
							{
								aaZero[y][x] = aaZero[y2][x];
								aaData[y][x] = aaData[y2][x];
								aaData[y2][x] = -1;
								aaZero[y2][x] = -1;
								if (r < y-y2) r = y-y2;
								break;
							}
						}
					}
				}
			}
			return r;
		}
	}
	
	/**
	 * View of one board. Frame and background tiles are CUiPic cells, and blocks and walls are
	 * effects. During a turn, OnPaint instead draws every cell straight onto CGV.cv, rotated about
	 * the grid centre.
	 */
	class CGameTurn extends CUiBase
	{
		/**
		 * 0 when idle; 1 is clockwise, 3 counterclockwise, and 2 or 4 a half turn in either
		 * direction.
		 */
		int flag = 0;
		CTimeHW ctimeMove = new CTimeHW();
		Matrix mtx = new Matrix();

		int _MX, _MY;
		int[][] _aaData;
		CGameData046 _cd;
		CUiPic[][] aaPicBox;
		CUiEffect[][] aaEffBox;
		CUiEffect[][] aaEffBox2; // flash

		public CGameTurn(int w, int h, int[][] aa, CGameData046 cd)
		{
			_MX = w;
			_MY = h;
			_aaData = aa;
			_cd = cd;
			aaPicBox = new CUiPic[_MY][_MX];
			aaEffBox = new CUiEffect[_MY][_MX];
			aaEffBox2 = new CUiEffect[_MY][_MX];
			int y, x;
			for (y = 0; y < _MY; y++) for (x = 0; x < _MX; x++)
			{
				aaPicBox[y][x] = new CUiPic(R.drawable.g046_030);
				// Cell (x,y) has its top-left corner at (60x-30, 60y-30) for a space of 60.
				Add(aaPicBox[y][x], space*x-space/2, space*y-space/2);
			}
			for (y = 0; y < _MY; y++) for (x = 0; x < _MX; x++)
			{
				aaEffBox[y][x] = new CUiEffect();
				Add(aaEffBox[y][x], space*x-space/2, space*y-space/2);
				aaEffBox2[y][x] = new CUiEffect();
				Add(aaEffBox2[y][x], space*x-space/2, space*y-space/2);
			}
		}
		
		/**
		 * Copies the model into the shared display array and cancels any running turn. Frame tiles
		 * are chosen by side and by whether the cell is open; interior cells show the wall or
		 * colour bitmap, or hide when empty. The second effect layer is cleared.
		 */
		public void SetData()
		{
			flag = 0;
			for (int j = 0; j < _MY; j++) for (int i = 0; i < _MX; i++)
			{
				_aaData[j][i] = _cd.aaData[j][i];
				if (j == 0 || j == _MY-1 || i == 0 || i == _MX-1)
				{
					if (j == 0)
					{
						if (i == 0) aaPicBox[j][i].m_bmpArea = aBmpMain[10];
						else if (i == _MX - 1) aaPicBox[j][i].m_bmpArea = aBmpMain[11];
						else if (_cd.aaData[j][i] == -1) aaPicBox[j][i].m_bmpArea = aBmpMain[18];
						else aaPicBox[j][i].m_bmpArea = aBmpMain[14];
					}
					else if (j == _MY - 1)
					{
						if (i == 0) aaPicBox[j][i].m_bmpArea = aBmpMain[13];
						else if (i == _MX - 1) aaPicBox[j][i].m_bmpArea = aBmpMain[12];
						else if (_cd.aaData[j][i] == -1) aaPicBox[j][i].m_bmpArea = aBmpMain[20];
						else aaPicBox[j][i].m_bmpArea = aBmpMain[16];
					}
					else
					{
						if (i == 0)
						{
							if (_cd.aaData[j][i] == -1) aaPicBox[j][i].m_bmpArea = aBmpMain[19];
							else aaPicBox[j][i].m_bmpArea = aBmpMain[15];
						}
						else
						{
							if (_cd.aaData[j][i] == -1) aaPicBox[j][i].m_bmpArea = aBmpMain[21];
							else aaPicBox[j][i].m_bmpArea = aBmpMain[17];
						}
					}
				}
				else
				{
					aaEffBox2[j][i].m_isShow = false;
					if (_cd.aaData[j][i] < 0) aaEffBox[j][i].m_isShow = false;
					else if (_cd.aaData[j][i] == 8)
					{
						aaEffBox[j][i].SetMove1(1,0,100,aBmpMain[8],0,0,0,0);
					}
					else aaEffBox[j][i].SetMove1(1,0,100,aBmpMain[_cd.aaData[j][i]],0,0,0,0);
				}
			}
		}

		public void Move(int mode, int timeMove)
		{
			ctimeMove.Set(0,timeMove);
			if (mode == 0) // 顺时针
			{
				flag = 1;
			}
			else if (mode == 1) // 逆时针
			{
				flag = 3;
			}
			else // 反转
			{
				// A half turn rotates +180 degrees when CGV.RandMath(2) gives 0 (flag 2) and -180
				// when it gives 1 (flag 4); both end in the same orientation.
				flag = 2*(CGV.RandMath(2)+1);
			}
		}
		
		@Override
		public void OnPaint(Point pt)
		{
			if (flag > 0)
			{
				if (ctimeMove.Get() == ctimeMove.GetSetTime())
				{
					flag = 0;
				}
			}
			if (flag == 0)
			{
				super.OnPaint(pt);
			}
			else
			{
				int t, t2, r;
				// t is the time from the nearer end of the animation, and t2 is half the duration.
				if (ctimeMove.Get() > ctimeMove.GetSetTime()/2) t = ctimeMove.GetSetTime() - ctimeMove.Get();
				else t = ctimeMove.Get();
				t2 = ctimeMove.GetSetTime()/2;
				if (flag <= 2) r = 90*flag;
				else r = -90*(flag-2);
				// Eases in, then out. For a 1000 ms clockwise turn, the angle is 11 degrees at 250
				// ms, 45 at 500 ms and 79 at 750 ms, in integer arithmetic.
				if (ctimeMove.Get() <= ctimeMove.GetSetTime()/2) r = (r/2)*t*t/(t2*t2);
				else r = r - (r/2)*t*t/(t2*t2);
				Point ptShow = new Point(pt.x+m_ptPos.x, pt.y+m_ptPos.y);
	
				mtx.reset();
				for (int j = 0; j < _MY; j++) for (int i = 0; i < _MX; i++)
				{
					mtx.setTranslate(ptShow.x+space*i-space/2,ptShow.y+space*j-space/2);
					// The centre is (space*(_MX-1)/2) = 240 px on a 9-wide board, the middle of
					// cell 4.
					mtx.postRotate(r, ptShow.x+space*(_MX-1)/2, ptShow.y+space*(_MY-1)/2);
					if (j == 0 || j == _MY-1 || i == 0 || i == _MX-1)
					{
						if (j == 0)
						{
							if (i == 0) CGV.cv.drawBitmap(aBmpMain[10],mtx,null);
							else if (i == _MX - 1) CGV.cv.drawBitmap(aBmpMain[11],mtx,null);
							else if (_aaData[j][i] == -1) CGV.cv.drawBitmap(aBmpMain[18],mtx,null);
							else CGV.cv.drawBitmap(aBmpMain[14],mtx,null);
						}
						else if (j == _MY - 1)
						{
							if (i == 0) CGV.cv.drawBitmap(aBmpMain[13],mtx,null);
							else if (i == _MX - 1) CGV.cv.drawBitmap(aBmpMain[12],mtx,null);
							else if (_aaData[j][i] == -1) CGV.cv.drawBitmap(aBmpMain[20],mtx,null);
							else CGV.cv.drawBitmap(aBmpMain[16],mtx,null);
						}
						else
						{
							if (i == 0)
							{
								if (_aaData[j][i] == -1) CGV.cv.drawBitmap(aBmpMain[19],mtx,null);
								else CGV.cv.drawBitmap(aBmpMain[15],mtx,null);
							}
							else
							{
								if (_aaData[j][i] == -1) CGV.cv.drawBitmap(aBmpMain[21],mtx,null);
								else CGV.cv.drawBitmap(aBmpMain[17],mtx,null);
							}
						}
					}
					else
					{
						CGV.cv.drawBitmap(aBmpMain[6],mtx,null);
						if (_aaData[j][i] >= 0)
						{
							if (_aaData[j][i] == 8) CGV.cv.drawBitmap(aBmpMain[8],mtx,null);
							else CGV.cv.drawBitmap(aBmpMain[_aaData[j][i]],mtx,null);
						}
					}
				}
			}
		}
	}
}
