/*
 * Runs a sliding-ball puzzle level: each swipe slides every ball one way until the next cell holds
 * another ball or lies outside the playable map, and the level is won when every ball rests on a
 * target cell within the move limit. CreateGameData asks the inner CGameData008 to build a
 * solvable board from a seed, lays out tiles and balls, and stores snapshot 0; OnMessage turns
 * swipes into CGameData008.Move calls, records undo snapshots and starts the slide animation.
 * OnPaint runs Timer then UpdateFlag, so a finished animation is judged as win, out of moves or
 * idle. CreateRuleData and PaintRule replay a fixed small puzzle as a looping demonstration.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain0008 extends CGameMainBase {
	/**
	 * Number of demo moves PaintRule plays, copied from the demo puzzle's actual move count.
	 */
	int cntPaintRule;
	/**
	 * Hint mode: -1 when no hint is shown, 0 for the looping random arrow preview, and a positive
	 * count to reveal that many leading moves of the stored solution.
	 */
	int flagHelp;

	/**
	 * Board is 8 columns by 9 rows of 60-pixel cells; MC caps the ball ids and MM the rows of the
	 * per-step tables.
	 */
	int MX = 8;
	int MY = 9;
	int MC = 10;
	int MM = 10;

	CGameData008 m_cData = new CGameData008();
	/**
	 * Index of the newest undo snapshot in aaaSave, which equals the number of moves made because
	 * SaveData copies it into nowMove; starting at -1 makes the first SaveData store the start
	 * layout as snapshot 0.
	 */
	int m_nSaveUse = 0;

	Bitmap[] abmpMain = new Bitmap[18];
	Bitmap[] abmpArrow = new Bitmap[15];
	CUiPic m_picMoves = new CUiPic(R.drawable.txt_move);
	/**
	 * Per cell, [0] is the floor tile whose bitmap depends on which neighbours are playable, and
	 * [1] is the target marker attached as its child at the same spot.
	 */
	CUiPic[][][] m_aaaPicPlum = new CUiPic[MY][MX][2];
	CUiPic[] m_aPicMove = new CUiPic[8];
	/**
	 * One animated sprite per ball id, where the id is the value stored in CGameData008.aaData.
	 */
	CUiEffect[] m_aeffBall = new CUiEffect[MC];
	int maxMove = 0;
	int nowMove = 0;
	/**
	 * Direction of each move made (0 up, 1 left, 2 down, 3 right), used directly as an index into
	 * abmpArrow by UpdateMoves.
	 */
	int[] aMoveSave = new int[10];
	int flagMain = 0;
	int m_timePlayPre = -1;

	CTimeHW ctHelp = new CTimeHW();

	Point ptMouseDown = new Point();

	/**
	 * Undo history: the ball layout after each move, indexed by m_nSaveUse.
	 */
	int[][][] aaaSave = new int[MC][MY][MX];

	/**
	 * Animation time per cell a ball slides, so a three-cell slide takes 600.
	 */
	int timeMove = 200;

	/**
	 * The demonstration board is 6x6 with 4 balls and is drawn inside uiRule.
	 */
	int MYRule = 6;
	int MXRule = 6;
	int MCRule = 4;
	CGameData008 cDataRule = new CGameData008();
	CUiPic[][][] aaaPicPlumRule = new CUiPic[MY][MX][2];
	CUiEffect[] aEffBallRule = new CUiEffect[MC];
	int[][] aaPaintRuleData = new int[7][4];

	public CGameMain0008() {
		super(R.drawable.back014, btnHelp, btnPre, 2);
		// abmpMain[1] is the ball image and slots 3 to 17 are floor tiles chosen by neighbour
		// mask; arrow slots 0 to 3 are the four directions, 4 the empty slot, 10 to 13 the set
		// used for hints, while 5 to 9 and 14 stay unset.
		abmpMain[0] = ImageHW.GetBmp(R.drawable.m_back);
		abmpMain[1] = ImageHW.GetBmp(R.drawable.g009_000);
		abmpMain[2] = ImageHW.GetBmp(R.drawable.g009_001);
		abmpMain[3] = ImageHW.GetBmp(R.drawable.g009_1_10);
		abmpMain[4] = ImageHW.GetBmp(R.drawable.g009_1_11);
		abmpMain[5] = ImageHW.GetBmp(R.drawable.g009_1_12);
		abmpMain[6] = ImageHW.GetBmp(R.drawable.g009_1_13);
		abmpMain[7] = ImageHW.GetBmp(R.drawable.g009_1_20);
		abmpMain[8] = ImageHW.GetBmp(R.drawable.g009_1_21);
		abmpMain[9] = ImageHW.GetBmp(R.drawable.g009_1_30);
		abmpMain[10] = ImageHW.GetBmp(R.drawable.g009_1_31);
		abmpMain[11] = ImageHW.GetBmp(R.drawable.g009_1_32);
		abmpMain[12] = ImageHW.GetBmp(R.drawable.g009_1_33);
		abmpMain[13] = ImageHW.GetBmp(R.drawable.g009_1_4);
		abmpMain[14] = ImageHW.GetBmp(R.drawable.g009_1_22);
		abmpMain[15] = ImageHW.GetBmp(R.drawable.g009_1_23);
		abmpMain[16] = ImageHW.GetBmp(R.drawable.g009_1_24);
		abmpMain[17] = ImageHW.GetBmp(R.drawable.g009_1_25);
		abmpArrow[0] = ImageHW.GetBmp(R.drawable.arrow0);
		abmpArrow[1] = ImageHW.GetBmp(R.drawable.arrow1);
		abmpArrow[2] = ImageHW.GetBmp(R.drawable.arrow2);
		abmpArrow[3] = ImageHW.GetBmp(R.drawable.arrow3);
		abmpArrow[4] = ImageHW.GetBmp(R.drawable.arrow00);
		abmpArrow[10] = ImageHW.GetBmp(R.drawable.arrow0_3);
		abmpArrow[11] = ImageHW.GetBmp(R.drawable.arrow1_3);
		abmpArrow[12] = ImageHW.GetBmp(R.drawable.arrow2_3);
		abmpArrow[13] = ImageHW.GetBmp(R.drawable.arrow3_3);

		// These positions are provisional; CreateGameData moves every tile with SetChildPos to
		// centre the playable part of the board.
		for(int j=0;j<MY;j++) {
			for(int i=0;i<MX;i++) {
				m_aaaPicPlum[j][i][0] = new CUiPic(R.drawable.m_back);
				Add(m_aaaPicPlum[j][i][0], i*60, j*60 + 90);
				m_aaaPicPlum[j][i][1] = new CUiPic(R.drawable.g009_001);
				m_aaaPicPlum[j][i][0].Add(m_aaaPicPlum[j][i][1], 0, 0);
			}
		}
		for(int i=0;i<MC;i++) {
			m_aeffBall[i] = new CUiEffect();
			Add(m_aeffBall[i], 0, 0);
		}
		Add(m_picMoves, 100, 660);
		// Eight slots bound the move row; each level enables only the first maxMove of them.
		for(int i=0;i<8;i++) {
			m_aPicMove[i] = new CUiPic(R.drawable.arrow00);
			Add(m_aPicMove[i], i*60, 660);
		}
		for(int j=0;j<MYRule;j++) {
			for(int i=0;i<MXRule;i++) {
				aaaPicPlumRule[j][i][0] = new CUiPic(R.drawable.m_back);
				uiRule.Add(aaaPicPlumRule[j][i][0], i*60 + 60, j*60);
				aaaPicPlumRule[j][i][1] = new CUiPic(R.drawable.g009_001);
				aaaPicPlumRule[j][i][0].Add(aaaPicPlumRule[j][i][1], 0, 0);
			}
		}
		for(int i=0;i<MCRule;i++) {
			aEffBallRule[i] = new CUiEffect();
			uiRule.Add(aEffBallRule[i], 0, 0);
		}
	}

	@Override
	void CreateGameData() {
		super.CreateGameData();
		CGameMain.modeWin = 1;

		// -1 marks no recorded move; UpdateMoves reads only entries below nowMove.
		Arrays.fill(aMoveSave, -1);

		int lv = CGV.levelSelect;
		// Seed comes from mode and level, so a given level always generates the same board; mode
		// 2, level 15 seeds 20000015.
		m_cData.SetRandSeed(CGV.modeSelect*10000000 + lv);

		// Requested limit is mode+4 moves with mode+2 balls; GetData may lower both after repeated
		// failures, so maxMove is reread from m_cntMove afterwards.
		maxMove = CGV.modeSelect + 4;
		int wFlag, hFlag;
		switch(CGV.modeSelect)
		{
			// Size grows with mode and level; mode 0 gives 4x4 below level 5, 5x5 up to level 29,
			// and 5 wide by 6 high from level 30.
			case 0:if(CGV.levelSelect<5) wFlag=4; else wFlag=5;if(CGV.levelSelect<30) {if(CGV.levelSelect<5) hFlag=4; else hFlag=5;} else hFlag=6;break;
			case 1:wFlag=6;if(CGV.levelSelect<150) hFlag=6; else hFlag=7;break;
			case 2:wFlag=7;if(CGV.levelSelect<300) hFlag=7; else hFlag=8;break;
			case 3:wFlag=8;if(CGV.levelSelect<300) hFlag=8; else hFlag=9;break;
			default:wFlag=8;hFlag=9;break;
		}
		m_cData.GetData(wFlag, hFlag, maxMove, CGV.modeSelect+2);
		maxMove = m_cData.m_cntMove;

		// Every cell is reset to a blank tile without target, and every ball sprite is hidden
		// before the new board is drawn.
		for(int y=0;y<MY;y++) {
			for(int x=0;x<MX;x++) {
				m_aaaPicPlum[y][x][0].m_bmpArea = null;
				m_aaaPicPlum[y][x][0].m_isShow = true;
				m_aaaPicPlum[y][x][1].m_isShow = false;
			}
		}
		for(int i=0;i<MC;i++) {
			m_aeffBall[i].m_isShow = false;
		}

		// Bounding box of playable cells (map value 0 or 1); 999 and 0 are sentinels replaced by
		// the first hit.
		int x0 = 999, xe = 0, y0 = 999, ye = 0;
		for(int y=0;y<m_cData.H;y++) {
			for(int x=0;x<m_cData.W;x++) {
				if(m_cData.aaDataMap[y][x] >= 0) {
					if(x0 > x) x0 = x;
					if(xe < x) xe = x;
					if(y0 > y) y0 = y;
					if(ye < y) ye = y;
				}
			}
		}
		// Each playable cell gets a tile from the mask of its playable neighbours inside the box;
		// neighbours above and below only select abmpMain[7], all four select abmpMain[13], and a
		// cell with none gets no bitmap.
		for(int y=y0;y<=ye;y++) {
			for(int x=x0;x<=xe;x++) {
				if(m_cData.aaDataMap[y][x] >= 0) {
					// Map value 1 is a target cell, so its marker is shown.
					if(m_cData.aaDataMap[y][x] == 1) {
						m_aaaPicPlum[y][x][1].m_isShow = true;
					}
					int fu=0,fl=0,fd=0,fr=0;
					if(y-1 >= y0 && m_cData.aaDataMap[y-1][x] >= 0) fu = 1;
					if(x-1 >= x0 && m_cData.aaDataMap[y][x-1] >= 0) fl = 1;
					if(y+1 <= ye && m_cData.aaDataMap[y+1][x] >= 0) fd = 1;
					if(x+1 <= xe && m_cData.aaDataMap[y][x+1] >= 0) fr = 1;
					if(fu == 1 && fl == 0 && fd == 0 && fr == 0) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[3];
					else if(fu == 0 && fl == 1 && fd == 0 && fr == 0) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[4];
					else if(fu == 0 && fl == 0 && fd == 1 && fr == 0) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[5];
					else if(fu == 0 && fl == 0 && fd == 0 && fr == 1) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[6];
					else if(fu == 1 && fl == 0 && fd == 1 && fr == 0) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[7];
					else if(fu == 0 && fl == 1 && fd == 0 && fr == 1) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[8];
					else if(fu == 0 && fl == 1 && fd == 1 && fr == 1) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[9];
					else if(fu == 1 && fl == 0 && fd == 1 && fr == 1) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[10];
					else if(fu == 1 && fl == 1 && fd == 0 && fr == 1) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[11];
					else if(fu == 1 && fl == 1 && fd == 1 && fr == 0) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[12];
					else if(fu == 1 && fl == 1 && fd == 1 && fr == 1) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[13];
					else if(fu == 1 && fl == 1 && fd == 0 && fr == 0) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[14];
					else if(fu == 0 && fl == 1 && fd == 1 && fr == 0) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[15];
					else if(fu == 0 && fl == 0 && fd == 1 && fr == 1) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[16];
					else if(fu == 1 && fl == 0 && fd == 0 && fr == 1) m_aaaPicPlum[y][x][0].m_bmpArea = abmpMain[17];
					else m_aaaPicPlum[y][x][0].m_bmpArea = null;
				}
			}
		}

		// Offsets centre the box on the grid: a box 5 wide starting at column 1 gives ofx =
		// (8-5)*60/2 - 60 = 30, placing columns 1..5 at 90..330 with a 90-pixel margin on both
		// sides.
		int wAll = xe - x0 + 1;
		int hAll = ye - y0 + 1;
		int ofx = (MX - wAll)*60/2 - x0*60;
		int ofy = (MY - hAll)*60/2 - y0*60;

		for(int y=0;y<MY;y++) {
			for(int x=0;x<MX;x++) {
				// Tiles are placed before any ball because each ball's start point is read from
				// its tile's m_ptPos.
				SetChildPos(m_aaaPicPlum[y][x][0], ofx + x*60, ofy + 80 + y*60);
				if(m_cData.aaData[y][x] >= 0) {
					// Start and end are the same cell, so the ball is set at its starting cell
					// without travel.
					m_aeffBall[m_cData.aaData[y][x]].SetMove1(1, 0, 100, abmpMain[1], m_aaaPicPlum[y][x][0].m_ptPos.x, m_aaaPicPlum[y][x][0].m_ptPos.y,
						m_aaaPicPlum[y][x][0].m_ptPos.x, m_aaaPicPlum[y][x][0].m_ptPos.y);
				}
			}
		}

		m_picMoves.SetEnable(false);
		// Slots are centred: with maxMove 5 the first sits at (8-5)*60/2 = 90.
		for(int i=0;i<maxMove;i++) {
			m_aPicMove[i].SetEnable(true);
			m_aPicMove[i].m_bmpArea = abmpArrow[4];
			SetChildPos(m_aPicMove[i], (8 - maxMove)*60/2 + i*60, 650);
		}
		for(int i=maxMove;i<8;i++) m_aPicMove[i].SetEnable(false);

		ptMouseDown.set(-1, -1);
		// Below mode 4 the hint allowance is half the solution length, rounded down; otherwise it
		// is 2.
		btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? m_cData.m_cntMove/2 : 2, 0);
		flagHelp = -1;
		// SaveData raises this to 0, stores the start layout and sets nowMove to 0.
		m_nSaveUse = -1;
		SaveData();
		UpdateMoves();
	}

	/**
	 * Moves already made show their direction arrow; the remaining slots show the empty marker
	 * abmpArrow[4].
	 */
	public void UpdateMoves() {
		for(int i=0;i<maxMove;i++) {
			m_aPicMove[i].m_bmpArea = i < nowMove ? abmpArrow[aMoveSave[i]] : abmpArrow[4];
		}
	}
	/**
	 * Applies a pending state change once and arms m_ctimeFlag for the new state's duration.
	 * States are 1 start, 100 idle, 200 moving, 9999 cleared and 19999 out of moves, the last two
	 * being passed on to CGameMain. State 200 has no case here, so it keeps the m_timeFlag that
	 * OnMessage set to the longest slide animation.
	 */
	public void UpdateFlag() {
		if(m_flagMain == m_flagNext) return;
		m_flagMain = m_flagNext;
		switch(m_flagMain) {
		case 1://游戏开始
			m_timeFlag = 100;
			break;
		case 100://空闲
			m_timeFlag = 100;
			break;
		case 9999:
			CGameMain.m_flagNext = 9999;
			break;
		case 19999://步数用完了
			CGameMain.m_flagNext = 19999;
			break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	public void Timer() {
		//计时结束时切换状态
		if(m_flagMain != m_flagNext) return;
		// Acts only when no change is pending and the state timer has reached its set time.
		int timeNow = m_ctimeFlag.Get();
		if(timeNow != m_ctimeFlag.GetSetTime()) return;
		switch(m_flagMain) {
		case 1://游戏开始
			m_flagNext = 100;
			break;
		case 200://移动中
			//检测是否完成游戏
			if(m_cData.CheckFinish()) {
				m_flagNext = 9999;//通关
			} else {
				if(nowMove == maxMove) {
					m_flagNext = 19999;//走满步数了
				} else {
					m_flagNext = 100;
				}
			}
			break;
		}
	}
	@Override
	public void OnPaint(Point pt) {
		// While the random preview runs, it is redrawn every time ctHelp expires.
		if(flagHelp == 0 && ctHelp.Get() == ctHelp.GetSetTime()) SetHelp();
		// Timer may set m_flagNext, and UpdateFlag applies it in the same frame before drawing.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	/**
	 * Mode 0 draws a random sequence in which each arrow turns 90 degrees from the previous one,
	 * matching the generator's rule that consecutive moves are perpendicular, and rearms ctHelp at
	 * 333 so the sequence changes again. A positive flagHelp reveals that many leading directions
	 * of m_moveSave, which holds the generated solution in play order.
	 */
	void SetHelp() {
		if(flagHelp == 0) {
			ctHelp.Set(0, 333);
			int f = CGV.RandMath(4);
			for(int i=0;i<maxMove;i++) {
				if(CGV.RandMath(2) == 0) {
					// With f=3, +1 gives 0 (up) and +3 gives 2 (down), so neither 3 nor its
					// opposite 1 can follow.
					f = (f + 1)%4;
				} else {
					f = (f + 3)%4;
				}
				m_aPicMove[i].m_bmpArea = abmpArrow[f+10];
			}
		} else {
			for(int i=0;i<maxMove;i++) {
				m_aPicMove[i].m_bmpArea = i < flagHelp ? abmpArrow[m_cData.m_moveSave[i]+10] : abmpArrow[4];
			}
		}
	}
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		// Input is ignored until the start state has been entered.
		if(m_flagMain <= 0) return;
		super.OnMessage(pt, message, p1, p2);

		// Message -1 clears the press point so the next drag needs a fresh press.
		if(message == -1) {
			ptMouseDown.set(-1, -1);
		}

		// Undo restores the previous snapshot.
		if(CGV.IsMouseUp(btnPre)) {
			LoadData(m_nSaveUse - 1);
			return;
		}
		// Opening the help panel switches to hint display; closing it restores the move row from
		// aMoveSave.
		if(flagHelp < 0 && btnHelp.isShowHelp) {
			flagHelp = btnHelp.m_nowHelp;
			SetHelp();
		} else {
			if(flagHelp >= 0 && !btnHelp.isShowHelp) {
				UpdateMoves();
				flagHelp = -1;
			}
			// Swipes are accepted while idle and also during the moving animation.
			if(m_flagMain != 100 && m_flagMain != 200) return;//不在空闲状态不响应消息
			if(nowMove >= maxMove) return;//走完步数也不让动了
			switch(message) {
			// Message 1 is a drag: direction comes from the larger axis of the offset from the
			// press point, which must reach one cell (60 px). Press at (200,400) and finger now at
			// (120,410) give w=80, h=-10, so fun=1 (left).
			case 1:
				if(ptMouseDown.x < 0) return;

				int w = ptMouseDown.x - pt.x;
				int h = ptMouseDown.y - pt.y;
				if(Math.abs(w) < 60 && Math.abs(h) < 60) return;
				int fun;
				if(Math.abs(w) > Math.abs(h)) {
					if(w > 0) fun = 1;
					else fun = 3;
				}
				else {
					// Positive h means the finger went up, so fun=0.
					if(h > 0) fun = 0;
					else fun = 2;
				}
				// A swipe that moves no ball costs no move and keeps the press point.
				int moved = m_cData.Move(fun, true);
				if(moved > 0) {
					// Recorded at the old nowMove before SaveData advances it, so UpdateMoves then
					// shows it.
					aMoveSave[nowMove] = fun;

					m_timeFlag = 0;
					for(int i=0;i<m_cData.C;i++) {
						int x1 = m_cData.m_aaPtBall[0][i].x;
						int y1 = m_cData.m_aaPtBall[0][i].y;
						if(x1 < 0) continue;
						int x2 = m_cData.m_aaPtBall[1][i].x;
						int y2 = m_cData.m_aaPtBall[1][i].y;
						// Duration is 200 per cell of distance and 100 for a ball that stays put;
						// m_timeFlag ends as the longest, which state 200 then waits for.
						int moveTime = timeMove*(Math.abs(x1 - x2) + Math.abs(y1 - y2));
						if(moveTime == 0) moveTime = 100;
						if(m_timeFlag < moveTime) m_timeFlag = moveTime;
						// Move(fun, true) has filled rows 0 and 1 of m_aaPtBall with each ball's
						// start and end cell.
						m_aeffBall[i].SetMove1(1, 0, moveTime, abmpMain[1], m_aaaPicPlum[y1][x1][0].m_ptPos.x, m_aaaPicPlum[y1][x1][0].m_ptPos.y,
								m_aaaPicPlum[y2][x2][0].m_ptPos.x, m_aaaPicPlum[y2][x2][0].m_ptPos.y);
					}
					SaveData();
					UpdateMoves();
					// Moving the press point to the current finger lets a continued drag make
					// another move measured from here.
					ptMouseDown.set(pt.x, pt.y);
					m_flagNext = 200;//moving开始执行
				}
				break;
			// Message 2 records the press point only when none is held.
			case 2:
				if(ptMouseDown.x < 0) {
					ptMouseDown.set(pt.x, pt.y);
				}
				break;
			}
		}
	}
	/**
	 * Pushes the current layout as the next snapshot, so snapshot k is the board after k moves;
	 * the undo button gets flag 2 at snapshot 0 and 0 otherwise.
	 */
	public void SaveData() {
		m_nSaveUse++;
		nowMove = m_nSaveUse;
		for(int y=0;y<MY;y++) {
			for(int x=0;x<MX;x++) {
				aaaSave[m_nSaveUse][y][x] = m_cData.aaData[y][x];
			}
		}
		btnPre.SetFlag(m_nSaveUse == 0 ? 2 : 0);
	}
	/**
	 * idx must be a stored snapshot index; snapshots above it stay in place until later SaveData
	 * calls overwrite them. Balls are snapped to their cells without a travel animation.
	 */
	public void LoadData(int idx) {
		m_nSaveUse = idx;
		nowMove = m_nSaveUse;
		btnPre.SetFlag(m_nSaveUse == 0 ? 2 : 0);
		for(int j=0;j<MY;j++) {
			for(int i=0;i<MX;i++) {
				m_cData.aaData[j][i] = aaaSave[m_nSaveUse][j][i];
				if(m_cData.aaData[j][i] >= 0) {
					m_aeffBall[m_cData.aaData[j][i]].SetMove1(1, 0, 100, abmpMain[1], m_aaaPicPlum[j][i][0].m_ptPos.x, m_aaaPicPlum[j][i][0].m_ptPos.y,
						m_aaaPicPlum[j][i][0].m_ptPos.x, m_aaaPicPlum[j][i][0].m_ptPos.y);
				}
			}
		}
		UpdateMoves();
	}
	@Override
	void FailToGame() {
		// Steps back one move before the base failure handling runs.
		LoadData(m_nSaveUse - 1);
		super.FailToGame();
	}

	/**
	 * Puzzle model and generator, seeded through RandHW. aaData holds a ball id per cell or -1;
	 * aaDataMap holds 1 for targets, 0 for plain playable cells, -1 outside the map, and during
	 * generation -2 or -3 for cells that must stay outside. Only the top-left W x H area is used.
	 */
	public class CGameData008 extends RandHW {
		int cntRandData;
		int[][] aaData = new int[MY][MX];
		/**
		 * aaData0/aaDataMap0 hold the last accepted state during generation and the start layout
		 * afterwards; aaaDataS/aaaDataMapS hold the state after each accepted reverse step.
		 */
		int[][] aaData0 = new int[MY][MX];
		int[][][] aaaDataS = new int[MC][MY][MX];
		int[][] aaDataMap = new int[MY][MX];
		int[][] aaDataMap0 = new int[MY][MX];
		int[][][] aaaDataMapS = new int[MC][MY][MX];
		/**
		 * Total cells each ball has travelled during generation, used to demand that every ball
		 * moves.
		 */
		int[] aaMoveSave = new int[MC];
		/**
		 * During generation row k holds ball cells before play step k and row m_cntMove the final
		 * layout; Move reuses rows 0 and 1 for one move's start and end cells.
		 */
		Point[][] m_aaPtBall = new Point[MM][MC];
		int m_nSimpleLevel = 0;
		int W = 0;
		int H = 0;
		int C = 0;
		int m_cntMove = 0;
		/**
		 * Solution directions in play order, index 0 first; aMoveTest is the counter for the
		 * shorter-solution search.
		 */
		int[] m_moveSave = new int[MM];
		int[] aMoveTest = new int[MM];

		public CGameData008() {
			for(int i=0;i<MM;i++) {
				for(int j=0;j<MC;j++) {
					m_aaPtBall[i][j] = new Point();
				}
			}
		}
		/**
		 * Retries _GetData while relaxing the request: from the 11th try one fewer ball, from the
		 * 21st two fewer (never below 2), from the 41st one fewer move, from the 51st one fewer
		 * row; it loops until one succeeds.
		 */
		public void GetData(int wArea, int hArea, int cntMove, int cntPoint) {
			W = wArea;
			H = hArea;
			C = cntPoint;
			m_cntMove = cntMove;

			int cntTry = 0;
			do {
				for(int j=0;j<MY;j++) {
					for(int i=0;i<MX;i++) {
						aaData[j][i] = -1;
						aaDataMap[j][i] = -1;
					}
				}
				if(cntTry < 10)
					C = cntPoint;
				else if(cntTry < 20)
					C = cntPoint - 1;
				else
					C = cntPoint - 2;
				if(C < 2) C = 2;
				if(cntTry < 50)
					H = hArea;
				else
					H = hArea - 1;
				if(cntTry < 40)
					m_cntMove = cntMove;
				else
					m_cntMove = cntMove - 1;
				cntTry++;
			} while(!_GetData());
		}
		/**
		 * Builds a puzzle backwards: places balls on target cells, then undoes m_cntMove random
		 * moves one at a time, carving the path cells each reverse slide needs. The result is
		 * checked by playing the solution forwards and rejected if a shorter alternating-direction
		 * sequence also solves it. Makes up to 10 attempts and returns false if all fail.
		 */
		boolean _GetData() {
			int f = 0, x, y = 0;
			int[] at = new int[4];
			// at holds the four directions and is reshuffled before each step.
			at[1] = 1;
			at[2] = 2;
			at[3] = 3;
			int cntTry = 0;
			do {
				cntTry++;
				for(int j=0;j<H;j++) {
					for(int i=0;i<W;i++) {
						aaData[j][i] = -1;
						aaDataMap[j][i] = -1;
					}
				}
				// m counts down from the last play step to 0; each reverse step builds the layout
				// before play step m.
				int m = m_cntMove-1;
				int c, i, j, n;
				if(Rand(2) == 0) {
					//随机摆放
					for(c=0;c<C;c++) {
						x = Rand(W); y = Rand(H);
						if(aaData[y][x] >= 0) {c--;continue;}
						aaData[y][x] = c;
						m_aaPtBall[m+1][c].set(x, y);
						// Final ball cells become the targets.
						aaDataMap[y][x] = 1;
					}
				} else {
					//间隔摆放，周围格子不放
					for(c=0;c<C;c++) {
						x = Rand(W); y = Rand(H);
						if(aaData[y][x] >= 0) {c--;continue;}
						aaData[y][x] = c;
						m_aaPtBall[m+1][c].set(x, y);
						aaDataMap[y][x] = 1;
						if(y > 0) { if(x > 0) aaData[y-1][x-1] = 1000;aaData[y-1][x] = 1000;if(x < W-1) aaData[y-1][x+1] = 1000;}
						if(x > 0) aaData[y][x-1] = 1000;if(x < W-1) aaData[y][x+1] = 1000;
						if(y < H-1) { if(x > 0) aaData[y+1][x-1] = 1000;aaData[y+1][x] = 1000;if(x < W-1) aaData[y+1][x+1] = 1000;}
					}
					for(y=0;y<H;y++) for(x=0;x<W;x++) if(aaData[y][x] == 1000) aaData[y][x] = -1;
				}
				CGV.FillArrayInt1(aaMoveSave, 0, C);
				// The freshly placed layout becomes the snapshot that failed steps roll back to.
				CGV.CopyIntArray2(aaData0, aaData, H, W);
				CGV.CopyIntArray2(aaDataMap0, aaDataMap, H, W);
				//开始随机玩模拟
				int curf = -1;
				int cntRand = 0;
				loop:
				while(m >= 0) {
					CGV.RandArray(at, 4, this);
					n = 0;
					while(true) {
						if(n < 4) {
							if(at[n] == curf || (at[n]+2)%4 == curf) { n++; continue; }
							f = at[n];
							int ncm = 0;
							switch(f) {
							case 0://上
								// Reversing an up move: balls are handled from the bottom row and
								// pulled downward from their cell.
								for(y=H-1;y>=0;y--) {
									for(x=W-1;x>=0;x--) {
										if(aaData0[y][x] < 0) continue;
										m_aaPtBall[m][aaData0[y][x]].set(x, y);
										if(y > 0) {
											// If the cell above is playable and empty before this
											// step, a forward up move would carry the ball past
											// this cell, so the step is invalid; y=-100 ends both
											// loops and flags failure.
											if(aaDataMap[y-1][x] >= 0 && aaData0[y-1][x] < 0) { y=-100; break; }
										}
										// Scan down for the farthest cell the ball could have come
										// from, stopping before another ball or before a -2 cell
										// that must stay blocked; tf stays 1 only while every
										// scanned cell is already playable, and with tf 0 a stop
										// at a ball backs off two cells unless that ball is
										// adjacent.
										int tf = 1;
										for(i=y+1;i<H;i++) {
											if(aaData[i][x] >= 0) {
												if(tf == 1) i--;
												else if(i != y+1) i -= 2;
												break;
											}
											if(aaDataMap[i][x] == -2) {
												i--;
												break;
											}
											if(aaDataMap[i][x] < 0) tf = 0;
										}
										// The scan ran off the bottom, so it is clamped to the
										// last row.
										if(i == H) i--;
										if(i > y) {
											ncm++;
											int mx;
											// On an all-playable stretch the ball goes the full
											// distance, otherwise a random distance from 1 to i-y,
											// so i-y=3 gives 1, 2 or 3.
											if(tf == 1) mx = i - y;
											else mx = Rand(i - y) + 1;
											// Cells from y+1 to the new cell become playable so
											// the forward slide can pass through them.
											for(j=0;j<mx;j++) {
												if(aaDataMap[y+1+j][x] < 0) aaDataMap[y+1+j][x] = 0;
											}
											aaData[y+mx][x] = aaData[y][x];
											m_aaPtBall[m][aaData[y][x]].set(x, y+mx);
											aaMoveSave[aaData[y][x]] += mx;
											aaData[y][x] = -1;
											// The cell above the old position stays outside the
											// map (-2) so the forward slide stops there; a -1 cell
											// just past the new position becomes -3, which the
											// later filling pass leaves outside the map.
											if(y > 0) {if(aaDataMap[y-1][x] < 0) aaDataMap[y-1][x] = -2;}
											if(y+mx < H-1) {if(aaDataMap[y+mx+1][x] == -1) aaDataMap[y+mx+1][x] = -3;}
										} else {
											// A ball that does not move still needs its stopping
											// cell kept blocked.
											int mx = 0;
											if(y > 0) {
												if(aaDataMap[y-1][x] < 0) aaDataMap[y-1][x] = -2;
											}
											if(y+mx < H-1) {
												if(aaDataMap[y+mx+1][x] == -1) aaDataMap[y+mx+1][x] = -3;
											}
										}
									}
								}
								break;
							// Left, down and right mirror the up case on the other axis; down and
							// right scan from the top-left and use y=100 to flag failure.
							case 1://左
								for(y=H-1;y>=0;y--) {
									for(x=W-1;x>=0;x--) {
										if(aaData0[y][x] < 0) continue;
										m_aaPtBall[m][aaData0[y][x]].set(x, y);
										if(x > 0) {
											if(aaDataMap[y][x-1] >= 0 && aaData0[y][x-1] < 0) { y=-100; break; }
										}
										int tf = 1;
										for(i=x+1;i<W;i++) {
											if(aaData[y][i] >= 0) {
												if(tf == 1) i--;
												else if(i != x+1) i -= 2;
												break;
											}
											if(aaDataMap[y][i] == -2) {
												i--;
												break;
											}
											if(aaDataMap[y][i] < 0) tf = 0;
										}
										if(i == W) i--;
										if(i > x) {
											ncm++;
											int mx;
											if(tf == 1) mx = i - x;
											else mx = Rand(i - x) + 1;
											for(j=0;j<mx;j++) {
												if(aaDataMap[y][x+1+j] < 0) aaDataMap[y][x+1+j] = 0;
											}
											aaData[y][x+mx] = aaData[y][x];
											m_aaPtBall[m][aaData[y][x]].set(x+mx, y);
											aaMoveSave[aaData[y][x]] += mx;
											aaData[y][x] = -1;
											if(x > 0) {if(aaDataMap[y][x-1] < 0) aaDataMap[y][x-1] = -2;}
											if(x+mx < W-1) {if(aaDataMap[y][x+mx+1] == -1) aaDataMap[y][x+mx+1] = -3;}
										} else {
											int mx = 0;
											if(x > 0) {
												if(aaDataMap[y][x-1] < 0) aaDataMap[y][x-1] = -2;
											}
											if(x+mx < W-1) {
												if(aaDataMap[y][x+mx+1] == -1) aaDataMap[y][x+mx+1] = -3;
											}
										}
									}
								}
								break;
							case 2://下
								for(y=0;y<H;y++) {
									for(x=0;x<W;x++) {
										if(aaData0[y][x] < 0) continue;
										m_aaPtBall[m][aaData0[y][x]].set(x, y);
										if(y < H-1) {
											if(aaDataMap[y+1][x] >= 0 && aaData0[y+1][x] < 0) { y=100; break; }
										}
										int tf = 1;
										for(i=y-1;i>=0;i--) {
											if(aaData[i][x] >= 0) {
												if(tf == 1) i++;
												else if(i != y-1) i += 2;
												break;
											}
											if(aaDataMap[i][x] == -2) {
												i++;
												break;
											}
											if(aaDataMap[i][x] < 0) tf = 0;
										}
										if(i < 0) i = 0;
										if(i < y) {
											ncm++;
											int mx;
											if(tf == 1) mx = y - i;
											else mx = Rand(y - i) + 1;
											for(j=0;j<mx;j++) {
												if(aaDataMap[y-1-j][x] < 0) aaDataMap[y-1-j][x] = 0;
											}
											aaData[y-mx][x] = aaData[y][x];
											m_aaPtBall[m][aaData[y][x]].set(x, y-mx);
											aaMoveSave[aaData[y][x]] += mx;
											aaData[y][x] = -1;
											if(y < H-1) {if(aaDataMap[y+1][x] < 0) aaDataMap[y+1][x] = -2;}
											if(y-mx > 0) {if(aaDataMap[y-mx-1][x] == -1) aaDataMap[y-mx-1][x] = -3;}
										} else {
											int mx = 0;
											if(y < H-1) {
												if(aaDataMap[y+1][x] < 0) aaDataMap[y+1][x] = -2;
											}
											if(y-mx > 0) {
												if(aaDataMap[y-mx-1][x] == -1) aaDataMap[y-mx-1][x] = -3;
											}
										}
									}
								}
								break;
							case 3://右
								for(y=0;y<H;y++) {
									for(x=0;x<W;x++) {
										if(aaData0[y][x] < 0) continue;
										m_aaPtBall[m][aaData0[y][x]].set(x, y);
										if(x < W-1) {
											if(aaDataMap[y][x+1] >= 0 && aaData0[y][x+1] < 0) { y=100; break; }
										}
										int tf = 1;
										for(i=x-1;i>=0;i--) {
											if(aaData[y][i] >= 0) {
												if(tf == 1) i++;
												else if(i != x-1) i += 2;
												break;
											}
											if(aaDataMap[y][i] == -2) {
												i++;
												break;
											}
											if(aaDataMap[y][i] < 0) tf = 0;
										}
										if(i < 0) i = 0;
										if(i < x) {
											ncm++;
											int mx;
											if(tf == 1) mx = x - i;
											else mx = Rand(x - i) + 1;
											for(j=0;j<mx;j++) {
												if(aaDataMap[y][x-1-j] < 0) aaDataMap[y][x-1-j] = 0;
											}
											aaData[y][x-mx] = aaData[y][x];
											m_aaPtBall[m][aaData[y][x]].set(x-mx, y);
											aaMoveSave[aaData[y][x]] += mx;
											aaData[y][x] = -1;
											if(x < W-1) {if(aaDataMap[y][x+1] < 0) aaDataMap[y][x+1] = -2;}
											if(x-mx > 0) {if(aaDataMap[y][x-mx-1] == -1) aaDataMap[y][x-mx-1] = -3;}
										} else {
											if(x < W-1) {
												if(aaDataMap[y][x+1] < 0) aaDataMap[y][x+1] = -2;
											}
											if(x > 0) {
												if(aaDataMap[y][x-1] == -1) aaDataMap[y][x-1] = -3;
											}
										}
									}
								}
								break;
							}
							// Failed scan or no ball moved: roll back to the snapshot and try the
							// next direction.
							if(y >= 100 || y <= -100 || ncm == 0) {
								//撤销
								CGV.CopyIntArray2(aaData, aaData0, H, W);
								CGV.CopyIntArray2(aaDataMap, aaDataMap0, H, W);
								n++;
								continue;
							}
							// Rejects a step whose layout equals one recorded for a later play
							// step, since the solution would revisit a position.
							for(j=m+1;j<m_cntMove;j++) {
								for(c=0;c<C;c++) {
									if(m_aaPtBall[j][c].x != m_aaPtBall[m][c].x || m_aaPtBall[j][c].y != m_aaPtBall[m][c].y) {
										break;
									}
								}
								if(c < C) { continue; }
								j = 100; break;//和之前一动作效果一样，不要
							}
							if(j >= 100) {
								//撤销
								CGV.CopyIntArray2(aaData, aaData0, H, W);
								CGV.CopyIntArray2(aaDataMap, aaDataMap0, H, W);
								n++;
								continue;
							}
							//可以继续
							CGV.CopyIntArray2(aaData0, aaData, H, W);
							CGV.CopyIntArray2(aaDataMap0, aaDataMap, H, W);
							CGV.CopyIntArray2(aaaDataS[m], aaData, H, W);
							CGV.CopyIntArray2(aaaDataMapS[m], aaDataMap, H, W);
							m_moveSave[m] = f;
							m--;
							curf = f;
						}
						// All four directions failed; both branches leave the loop with m not
						// below 0, so the completion check below skips this attempt.
						if(n >= 4) {
							cntRand++;
							if(m < m_cntMove-2 && cntRand < 20) {
								m++;
								CGV.CopyIntArray2(aaData0, aaaDataS[m+1], H, W);
								CGV.CopyIntArray2(aaDataMap0, aaaDataMapS[m+1], H, W);
								CGV.CopyIntArray2(aaData, aaData0, H, W);
								CGV.CopyIntArray2(aaDataMap, aaDataMap0, H, W);
								break loop;
							}
							m = 100;//回退次数太高了，生成失败
							break loop;
						}
						// Once at least two steps are placed, every ball must already have moved,
						// or the attempt is abandoned.
						if(m < m_cntMove-2) {
							for(c=0;c<C && aaMoveSave[c] != 0;c++) {}
							if(c < C) { m = 100; break loop; }//每个点都移动过了才可以继续
						}
						continue loop;
					}
				}
				// Continue only when all steps were placed and the start layout is not already
				// solved.
				if(m < 0 && !CheckFinish()) {
					while(true) {
						//把与已用格子相邻的空位补成可走格子
						n = 0;
						for(i=0;i<W;i++) {
							for(j=0;j<H;j++) {
								if(aaDataMap[j][i] != -1) continue;
								if((j > 0 && aaDataMap[j-1][i] >= 0) || (i > 0 && aaDataMap[j][i-1] >= 0) ||
										(j < H-1 && aaDataMap[j+1][i] >= 0) || (i < W-1 && aaDataMap[j][i+1] >= 0)) {
									aaDataMap[j][i] = 0;
									n++;
								}
							}
						}
						if(n > 0) continue;
						// Verifies the puzzle by playing m_moveSave forwards from the start
						// layout.
						for(m=0;m<m_cntMove;m++) {
							f = m_moveSave[m];
							Move(f, false);
						}
						//测试更短步数是否可解
						if(CheckFinish()) {
							// Tries every sequence one move shorter whose directions alternate
							// axis: aMoveTest[0] is the first direction (0 to 3), and each later
							// entry is 0 for turning +1 or 1 for turning +3.
							CGV.FillArrayInt1(aMoveTest, 0, m_cntMove-1);
							int m1 = m_cntMove-1;
							while(true) {
								CGV.CopyIntArray2(aaData, aaData0, H, W);
								for(m=0;m<m_cntMove-1;m++) {
									if(m == 0) f = aMoveTest[m];
									else {
										if(aMoveTest[m] == 0) f = (f + 1)%4;
										else f = (f + 3)%4;
									}
									// A move that shifts no ball ends this sequence.
									if(Move(f, false) <= 0) break;
									if(CheckFinish()) { m=100;break;}
								}
								if(m < 100) {
									// Advances like a mixed-radix counter: the last digit
									// increments, digits from 1 carry at 2 into the one before,
									// and the search ends when digit 0 reaches 4; with three
									// digits [0,1,1] becomes [1,0,0].
									aMoveTest[m_cntMove-2]++;
									for(m=m_cntMove-2;m>=1;m--) {
										if(aMoveTest[m] == 2) { aMoveTest[m-1]++;aMoveTest[m]=0;}
									}
									if(aMoveTest[0] != 4) continue;
								} else {
									m1 = -1;
								}
								// No shorter sequence solved it, so the start layout is restored
								// and the puzzle accepted.
								if(m1 >= 0) {//更短步数不可解
									CGV.CopyIntArray2(aaData, aaData0, H, W);
									return true;
								}
								// A shorter solution exists, so this attempt falls through to the
								// next one.
								break;
							}
						}
						break;
					}
				}
			} while(cntTry < 10);
			return false;
		}
		/**
		 * Slides every ball in direction fun (0 up, 1 left, 2 down, 3 right) until the next cell
		 * holds a ball or is outside the map. Balls nearest the far wall go first, so a ball
		 * behind stops against one that already moved. Returns how many balls changed cell; with
		 * isSetBallData it records each ball's start in m_aaPtBall[0] and end in [1].
		 */
		public int Move(int fun, boolean isSetBallData) {
			int x, y, cnt = 0;
			switch(fun) {
			case 0://上
				for(int j=0;j<W;j++) {
					for(int i=0;i<H;i++) {
						if(aaData[i][j] < 0) continue;
						// Walks toward the wall until blocked, then steps back to the last free
						// playable cell; if that is the ball's own cell the ball stays.
						for(y=i-1;y>=0;y--) {
							if(aaData[y][j] >= 0) break;
							if(aaDataMap[y][j] < 0) break;
						}
						y++;
						int d = aaData[i][j];
						if(isSetBallData) m_aaPtBall[0][d].set(j, i);
						if(y > i-1 || aaDataMap[y][j] < 0) {
							if(isSetBallData) m_aaPtBall[1][d].set(j, i);
						} else {
							if(isSetBallData) m_aaPtBall[1][d].set(j, y);
							aaData[y][j] = d; aaData[i][j] = -1;cnt++;
						}
					}
				}
				break;
			case 1://左
				for(int i=0;i<H;i++) {
					for(int j=0;j<W;j++) {
						if(aaData[i][j] < 0) continue;
						for(x=j-1;x>=0;x--) {
							if(aaData[i][x] >= 0) break;
							if(aaDataMap[i][x] < 0) break;
						}
						x++;
						int d = aaData[i][j];
						if(isSetBallData) m_aaPtBall[0][d].set(j, i);
						if(x > j-1 || aaDataMap[i][x] < 0) {
							if(isSetBallData) m_aaPtBall[1][d].set(j, i);
						} else {
							if(isSetBallData) m_aaPtBall[1][d].set(x, i);
							aaData[i][x] = d; aaData[i][j] = -1;cnt++;
						}
					}
				}
				break;
			case 2://下
				for(int j=0;j<W;j++) {
					for(int i=H-1;i>=0;i--) {
						if(aaData[i][j] < 0) continue;
						for(y=i+1;y<H;y++) {
							if(aaData[y][j] >= 0) break;
							if(aaDataMap[y][j] < 0) break;
						}
						y--;
						int d = aaData[i][j];
						if(isSetBallData) m_aaPtBall[0][d].set(j, i);
						if(y < i+1 || aaDataMap[y][j] < 0) {
							if(isSetBallData) m_aaPtBall[1][d].set(j, i);
						} else {
							if(isSetBallData) m_aaPtBall[1][d].set(j, y);
							aaData[y][j] = d; aaData[i][j] = -1;cnt++;
						}
					}
				}
				break;
			case 3://右
				for(int i=0;i<H;i++) {
					for(int j=W-1;j>=0;j--) {
						if(aaData[i][j] < 0) continue;
						for(x=j+1;x<W;x++) {
							if(aaData[i][x] >= 0) break;
							if(aaDataMap[i][x] < 0) break;
						}
						x--;
						int d = aaData[i][j];
						if(isSetBallData) m_aaPtBall[0][d].set(j, i);
						if(x < j+1 || aaDataMap[i][x] < 0) {
							if(isSetBallData) m_aaPtBall[1][d].set(j, i);
						} else {
							if(isSetBallData) m_aaPtBall[1][d].set(x, i);
							aaData[i][x] = d; aaData[i][j] = -1;cnt++;
						}
					}
				}
				break;
			}
			return cnt;
		}
		/**
		 * True only when every ball in the W x H area sits on a target cell; a board with no balls
		 * counts as finished.
		 */
		public boolean CheckFinish() {
			for(int i=0;i<H;i++) {
				for(int j=0;j<W;j++) {
					if(aaData[i][j] >= 0 && aaDataMap[i][j] != 1) return false;
				}
			}
			return true;
		}
	}

	@Override
	void CreateRuleData() {
		super.CreateRuleData();

		//地图生成
		cDataRule.SetRandSeed(12473134);
		cDataRule.GetData(MXRule, MYRule, 6, MCRule);
		for(int j=0;j<MYRule;j++) {
			for(int i=0;i<MXRule;i++) {
				aaaPicPlumRule[j][i][0].m_bmpArea = null;
				aaaPicPlumRule[j][i][0].m_isShow = true;
				aaaPicPlumRule[j][i][1].m_isShow = false;
			}
		}
		for(int i=0;i<MCRule;i++) {
			aEffBallRule[i].m_isShow = false;
		}
		// Same neighbour-mask tile choice as CreateGameData, but over the whole 6x6 area without
		// centring.
		for(int y=0;y<MYRule;y++) {
			for(int x=0;x<MXRule;x++) {
				if(cDataRule.aaDataMap[y][x] >= 0) {
					if(cDataRule.aaDataMap[y][x] == 1) {
						aaaPicPlumRule[y][x][1].m_isShow = true;
					}
					int fu=0,fl=0,fd=0,fr=0;
					if(y-1 >= 0 && cDataRule.aaDataMap[y-1][x] >= 0) fu = 1;
					if(x-1 >= 0 && cDataRule.aaDataMap[y][x-1] >= 0) fl = 1;
					if(y+1 <= MYRule-1 && cDataRule.aaDataMap[y+1][x] >= 0) fd = 1;
					if(x+1 <= MXRule-1 && cDataRule.aaDataMap[y][x+1] >= 0) fr = 1;
					if(fu == 1 && fl == 0 && fd == 0 && fr == 0) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[3];
					else if(fu == 0 && fl == 1 && fd == 0 && fr == 0) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[4];
					else if(fu == 0 && fl == 0 && fd == 1 && fr == 0) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[5];
					else if(fu == 0 && fl == 0 && fd == 0 && fr == 1) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[6];
					else if(fu == 1 && fl == 0 && fd == 1 && fr == 0) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[7];
					else if(fu == 0 && fl == 1 && fd == 0 && fr == 1) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[8];
					else if(fu == 0 && fl == 1 && fd == 1 && fr == 1) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[9];
					else if(fu == 1 && fl == 0 && fd == 1 && fr == 1) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[10];
					else if(fu == 1 && fl == 1 && fd == 0 && fr == 1) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[11];
					else if(fu == 1 && fl == 1 && fd == 1 && fr == 0) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[12];
					else if(fu == 1 && fl == 1 && fd == 1 && fr == 1) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[13];
					else if(fu == 1 && fl == 1 && fd == 0 && fr == 0) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[14];
					else if(fu == 0 && fl == 1 && fd == 1 && fr == 0) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[15];
					else if(fu == 0 && fl == 0 && fd == 1 && fr == 1) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[16];
					else if(fu == 1 && fl == 0 && fd == 0 && fr == 1) aaaPicPlumRule[y][x][0].m_bmpArea = abmpMain[17];
					else aaaPicPlumRule[y][x][0].m_bmpArea = null;
				}
			}
		}
		for(int j=0;j<MYRule;j++) {
			for(int i=0;i<MXRule;i++) {
				if(cDataRule.aaData[j][i] >= 0) {
					aEffBallRule[cDataRule.aaData[j][i]].SetMove1(1, 0, 100, abmpMain[1], aaaPicPlumRule[j][i][0].m_ptPos.x, aaaPicPlumRule[j][i][0].m_ptPos.y,
							aaaPicPlumRule[j][i][0].m_ptPos.x, aaaPicPlumRule[j][i][0].m_ptPos.y);
				}
			}
		}

		// GetData may have shortened the solution, so the demo plays the actual count.
		cntPaintRule = cDataRule.m_cntMove;

		//动作执行
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}
	@Override
	void PaintRule(Point pt) {
		uiRule.OnPaintPre();
		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
		int duration;
		int x1=0,y1=0,x2=0,y2=0;
		// flagPaintRule advances each time ctimePaintRule expires: 0 to cntPaintRule-1 is the last
		// played step, +1000 while its animation runs, 100 the pause after the last step, 200 the
		// return to the start, then -1 again. With 6 moves it runs -1, 1000, 0, 1001, 1, up to
		// 1005, 5, 100, 200, -1; the cascade needs cntPaintRule-1 below 100.
		if(ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			if(flagPaintRule >= 1000) {//正在执行动画
				// Animation over: drop back to the step index and wait 500 before the next move.
				flagPaintRule %= 1000;
				ctimePaintRule.Set(0, 500);
			} else if(flagPaintRule < cntPaintRule-1) {//继续下一步
				flagPaintRule++;
				int 	i = flagPaintRule;
				// Replays the stored solution on the model, which fills m_aaPtBall rows 0 and 1.
				cDataRule.Move(cDataRule.m_moveSave[i], true);
				duration = 200;
				for(i=0;i<cDataRule.C;i++) {
					x1 = cDataRule.m_aaPtBall[0][i].x;
					y1 = cDataRule.m_aaPtBall[0][i].y;
					if(x1 < 0) continue;
					x2 = cDataRule.m_aaPtBall[1][i].x;
					y2 = cDataRule.m_aaPtBall[1][i].y;
					// 200 per cell as in play; the timer waits for the slowest ball and at least
					// 200.
					int moveTime = 200*(Math.abs(x1 - x2) + Math.abs(y1 - y2));
					if(moveTime == 0) moveTime = 100;
					if(duration < moveTime) duration = moveTime;
					aEffBallRule[i].SetMove1(1, 0, moveTime, abmpMain[1], aaaPicPlumRule[y1][x1][0].m_ptPos.x, aaaPicPlumRule[y1][x1][0].m_ptPos.y,
							aaaPicPlumRule[y2][x2][0].m_ptPos.x, aaaPicPlumRule[y2][x2][0].m_ptPos.y);
				}
				ctimePaintRule.Set(0, duration);
				flagPaintRule += 1000;
			} else if(flagPaintRule < 100) {//最后
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 1500);
			} else if(flagPaintRule < 200) {//还原下一次
				flagPaintRule = 200;
				// Each ball is animated over 1000 from its current cell to its cell in aaData0,
				// the start layout, and then the model is reset to that layout.
				for(int i=0;i<cDataRule.C;i++) {
					for(int j=0;j<MYRule;j++) {
						for(int i2=0;i2<MXRule;i2++) {
							if(cDataRule.aaData[j][i2] == i) {x1=i2;y1=j;}
							if(cDataRule.aaData0[j][i2] == i) {x2=i2;y2=j;}
						}
					}
					aEffBallRule[i].SetMove1(1, 0, 1000, abmpMain[1], aaaPicPlumRule[y1][x1][0].m_ptPos.x, aaaPicPlumRule[y1][x1][0].m_ptPos.y,
							aaaPicPlumRule[y2][x2][0].m_ptPos.x, aaaPicPlumRule[y2][x2][0].m_ptPos.y);
				}
				CGV.CopyIntArray2(cDataRule.aaData, cDataRule.aaData0, MYRule, MXRule);
				ctimePaintRule.Set(0, 1000);
			} else if(flagPaintRule < 300) {//结束
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		uiRule.OnPaint(ptShow);
	}
}
