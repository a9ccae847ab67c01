/*
 * Runs a maze game in which the player drags a trail through a generated maze, from an entry on
 * the top edge to an exit on the bottom edge. A seeded generator builds the grid, and the walls
 * are painted once into a background bitmap. The trail lives in aaData, which CMGBack reads on
 * every frame to fade walked pieces in and erased pieces out. A ring of 100 snapshots backs the
 * undo and restart buttons. Drags count only while the state flag is 100, and reaching the node
 * above the exit moves the state to 10000. A second maze, built from a fixed seed, feeds a rule
 * screen that solves its own route and replays it in a loop.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGU;
import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

//引路
public class CGameMain0020 extends CGameMainBase {
	/**
	 * Shared by every instance. Entries 0 to 7 are wall pieces for the background, 8 and 9 are the
	 * current-cell and touch markers, 10 is the exit marker, and 11 to 21 are trail pieces that
	 * CMGBack picks by neighbour pattern.
	 */
	static Bitmap m_aBmpSquare[] = new Bitmap[22];
	/**
	 * Largest maze in cells. Generated sizes are clamped to these values, and aaData, the
	 * snapshots and the background bitmap are all sized from them.
	 */
	int MX = 47, MY = 63;
	/**
	 * Pixel size of one grid cell. Every cell-to-pixel conversion and the two-square drag
	 * threshold use it.
	 */
	int m_spaceSquare = 10;
	/**
	 * m_ptDown is the drag anchor that step distances are measured from, and it is (-1,-1) while
	 * no finger is down. m_ptDownCheck is the previous move sample, used to spot a change of
	 * direction.
	 */
	Point m_ptDown = new Point(), m_ptDownCheck = new Point();
	/**
	 * Player's current node in grid cells. It stays on odd coordinates because every move goes two
	 * cells at a time.
	 */
	Point m_ptNow = new Point();
	/**
	 * Generator sized for the largest maze. CreateGameData asks it for a smaller W by H on each
	 * level.
	 */
	CGameData020 m_cData = new CGameData020(MX, MY);
	/**
	 * Two rows taller than the grid. Walls are drawn one cell lower, so grid row 0 starts at pixel
	 * row m_spaceSquare.
	 */
	Bitmap bmpMGBack = ImageHW.CreateBmp(m_spaceSquare*MX, m_spaceSquare*(MY+2));
	/**
	 * nowSave is the logical index of the latest snapshot and minSave is the oldest one still
	 * held. Storage slots are these indices modulo 100.
	 */
	int nowSave, minSave;
	/**
	 * Ring of 100 full copies of aaData, paired slot by slot with the positions in aPtNowSave.
	 */
	int aaaSave[][][] = new int[100][MY][MX];
	Point aPtNowSave[] = new Point[100];
	/**
	 * Player trail: 1 marks a walked cell and 0 marks anything else. CMGBack holds this same array
	 * and redraws from it.
	 */
	int[][] aaData = new int[MY][MX];
	CUiEffect effNow = new CUiEffect(), effTouch = new CUiEffect();
	int m_timePlayPre = -1;
	boolean isShowHelp = false;
	CMGBack m_picMGBack;
	public CGameMain0020(){
		super(R.drawable.back400_020, btnPre, btnRe, 2);
		//资源加载
		m_aBmpSquare[0] = ImageHW.GetBmp(R.drawable.mg_000);
		m_aBmpSquare[1] = ImageHW.GetBmp(R.drawable.mg_001);
		m_aBmpSquare[2] = ImageHW.GetBmp(R.drawable.mg_002);
		m_aBmpSquare[3] = ImageHW.GetBmp(R.drawable.mg_003);
		m_aBmpSquare[4] = ImageHW.GetBmp(R.drawable.mg_004);
		m_aBmpSquare[5] = ImageHW.GetBmp(R.drawable.mg_005);
		m_aBmpSquare[6] = ImageHW.GetBmp(R.drawable.mg_006);
		m_aBmpSquare[7] = ImageHW.GetBmp(R.drawable.mg_007);
		m_aBmpSquare[8] = ImageHW.GetBmp(R.drawable.mg_104);
		m_aBmpSquare[9] = ImageHW.GetBmp(R.drawable.mg_105);
		m_aBmpSquare[10] = ImageHW.GetBmp(R.drawable.mg_103);
		m_aBmpSquare[11] = ImageHW.GetBmp(R.drawable.g020_001);
		m_aBmpSquare[12] = ImageHW.GetBmp(R.drawable.g020_002);
		m_aBmpSquare[13] = ImageHW.GetBmp(R.drawable.g020_003);
		m_aBmpSquare[14] = ImageHW.GetBmp(R.drawable.g020_004);
		m_aBmpSquare[15] = ImageHW.GetBmp(R.drawable.g020_005);
		m_aBmpSquare[16] = ImageHW.GetBmp(R.drawable.g020_006);
		m_aBmpSquare[17] = ImageHW.GetBmp(R.drawable.g020_007);
		m_aBmpSquare[18] = ImageHW.GetBmp(R.drawable.g020_008);
		m_aBmpSquare[19] = ImageHW.GetBmp(R.drawable.g020_009);
		m_aBmpSquare[20] = ImageHW.GetBmp(R.drawable.g020_010);
		m_aBmpSquare[21] = ImageHW.GetBmp(R.drawable.g020_011);
		
		// Every slot needs a Point before SaveData compares the new position against the previous
		// slot.
		for(int i=0; i<100; i++)
			aPtNowSave[i] = new Point();
		
		// The painter keeps a reference to aaData, so later writes to aaData appear on the next
		// paint with no further call.
		m_picMGBack = new CMGBack(-1, aaData, MX, MY);
		m_picMGBack.m_bmpArea = bmpMGBack;
		Add(m_picMGBack,5,50);
		// effNow is offset one cell down to match the background's one-row shift. effTouch is its
		// child, so it follows the current node.
		m_picMGBack.Add(effNow,0,m_spaceSquare);
		effNow.SetFlash2(1, 0, 800000000, m_aBmpSquare[8], 
				400000, -9, m_spaceSquare-9, -2,m_spaceSquare-2, 255, 255, 0, 0, 2, 2, 1, 1);
		effNow.Add(effTouch,0,0);
		effTouch.SetFlash2(1, 0, 800000000, m_aBmpSquare[9], 
				400000, -9, m_spaceSquare-9, -2,m_spaceSquare-2, 255, 255, 0, 0, 2, 2, 1, 1);
		
		//规则
		m_picMGBackRule = new CMGBack(-1, aaDataRule, MX_Rule, MY_Rule);
		// The rule fields are declared further down, but Java runs every field initializer before
		// this constructor body, so they are ready here.
		m_picMGBackRule.m_bmpArea = bmpMGBackRule;
		uiRule.Add(m_picMGBackRule,25,0);
		m_picMGBackRule.Add(effNowRule,0,m_spaceSquare);
		effNowRule.SetFlash2(1, 0, 800000000, m_aBmpSquare[8], 
				400000, -9, m_spaceSquare-9, -2,m_spaceSquare-2, 255, 255, 0, 0, 2, 2, 1, 1);
		effNowRule.Add(effTouchRule,0,0);
		effTouchRule.SetFlash2(1, 0, 800000000, m_aBmpSquare[9], 
				400000, -9, m_spaceSquare-9, -2,m_spaceSquare-2, 255, 255, 0, 0, 2, 2, 1, 1);
	}
	/**
	 * Builds a new maze for the selected mode and level and paints its static walls into
	 * bmpMGBack. It then places the player on the first node below the entry and stores the first
	 * undo snapshot. The seed depends only on mode and level, so replaying a level yields the same
	 * maze.
	 */
	@Override
	void CreateGameData(){
		super.CreateGameData();
		
		m_cData.SetRandSeed(CGV.modeSelect*10000000+CGV.levelSelect);
		// cntShow is levelSelect/30 capped at 4: level 65 gives 2, and level 200 gives 4.
		int cntShow = CGV.levelSelect/30<5?CGV.levelSelect/30:4;
		// Width and height grow by 2 per cntShow step, because 4*cntShow/2 equals 2*cntShow. Mode
		// 0 at level 65 gives 17+4 = 21.
		int W = CGV.modeSelect*10+17+4*cntShow/2;
		int H = CGV.modeSelect*10+17+4*cntShow/2;
		if(W > MX) W = MX;
		if(H > MY) H = MY;
		m_cData.GetData(W, H);
		aaData[m_cData.ptStart.y][m_cData.ptStart.x] = 1;
		aaData[m_cData.ptStart.y+1][m_cData.ptStart.x] = 1;
		
		nowSave = -1;
		minSave = 0;
		
		// Centres the maze in the MX by MY area. With W = 21 the x offset is 5+(47-21)*10/2 = 135
		// pixels.
		SetChildPos(m_picMGBack, 5+(MX-m_cData.W)*m_spaceSquare/2, 60+(MY-m_cData.H)*m_spaceSquare/2);
		CGV.FillArrayInt2(aaData, 0, m_cData.H, m_cData.W);
		
		//绘制底图
		ImageHW.isStopCopyPixels = true;
		ImageHW.FillBmpUseDst(bmpMGBack, 0);
		//绘制空位
		for(int y=0; y<m_cData.H; y++){
			for(int x=0; x<m_cData.W; x++){
				// In the generated grid, 0 is wall, -1 is an unvisited node and any positive value
				// is a passage. Only 0 cells get a wall post.
				if(m_cData.aaData[y][x]==0)	//绘制空位
					ImageHW.DrawBmp(m_aBmpSquare[0],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
			}
		}
		//绘制终点
		ImageHW.DrawBmp(m_aBmpSquare[10],bmpMGBack,m_cData.ptEnd.x*m_spaceSquare-2,(m_cData.ptEnd.y+1)*m_spaceSquare+1);
		//绘制角落曲线
		m_flagDataRun++;
		ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBack,(m_cData.ptStart.x-1)*m_spaceSquare,m_cData.ptStart.y*m_spaceSquare+7);
		ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBack,(m_cData.ptStart.x+1)*m_spaceSquare,m_cData.ptStart.y*m_spaceSquare+7);
		ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBack,(m_cData.ptEnd.x-1)*m_spaceSquare,(m_cData.ptEnd.y+1)*m_spaceSquare+1);
		ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBack,(m_cData.ptEnd.x+1)*m_spaceSquare,(m_cData.ptEnd.y+1)*m_spaceSquare+1);
		//绘制竖墙
		for(int y=0; y<m_cData.H-1; y++){
			for(int x=0; x<m_cData.W; x++){
				// A wall segment joins two neighbouring wall posts. It is drawn half a cell offset
				// so that it spans the gap between them.
				if(m_cData.aaData[y][x]==0 && m_cData.aaData[y+1][x]==0)	//绘制竖墙
					ImageHW.DrawBmp(m_aBmpSquare[1],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare/2+m_spaceSquare);
			}
		}
		//绘制横墙
		for(int y=0; y<m_cData.H; y++){
			for(int x=0; x<m_cData.W-1; x++){
				if(m_cData.aaData[y][x]==0 && m_cData.aaData[y][x+1]==0)	//绘制横墙
					ImageHW.DrawBmp(m_aBmpSquare[2],bmpMGBack,m_spaceSquare*x+m_spaceSquare/2,m_spaceSquare*y+m_spaceSquare);
			}
		}
		//绘制角落
		for(int y=0; y<m_cData.H; y++){
			for(int x=0; x<m_cData.W; x++){
				// One test per quadrant draws a corner piece where two wall runs meet at a post.
				// The bounds checks keep the neighbour reads inside the maze.
				if(m_cData.aaData[y][x]==0 && y>0 && x>0 && m_cData.aaData[y-1][x]==0 && m_cData.aaData[y][x-1]==0)	//左上
					ImageHW.DrawBmp(m_aBmpSquare[4],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
				if(m_cData.aaData[y][x]==0 && y<m_cData.H-1 && x>0 && m_cData.aaData[y+1][x]==0 && m_cData.aaData[y][x-1]==0)	//左下
					ImageHW.DrawBmp(m_aBmpSquare[5],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
				if(m_cData.aaData[y][x]==0 && y<m_cData.H-1 && x<m_cData.W-1 && m_cData.aaData[y+1][x]==0 && m_cData.aaData[y][x+1]==0)	//右下
					ImageHW.DrawBmp(m_aBmpSquare[6],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
				if(m_cData.aaData[y][x]==0 && y>0 && x<m_cData.W-1 && m_cData.aaData[y-1][x]==0 && m_cData.aaData[y][x+1]==0)	//右上
					ImageHW.DrawBmp(m_aBmpSquare[7],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
			}
		}
		//起点
		int x = m_cData.ptStart.x, y = m_cData.ptStart.y;
		// The entry and exit openings get corner pieces on their neighbouring posts. A piece is
		// skipped when that post lies in the outer border column.
		if(x-1 > 0)
			ImageHW.DrawBmp(m_aBmpSquare[4],bmpMGBack,(x-1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
		if(x+1 < m_cData.W-1)
			ImageHW.DrawBmp(m_aBmpSquare[7],bmpMGBack,(x+1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
		//终点
		x = m_cData.ptEnd.x; y = m_cData.ptEnd.y;
		if(x-1 > 0)
			ImageHW.DrawBmp(m_aBmpSquare[5],bmpMGBack,(x-1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
		if(x+1 < m_cData.W-1)
			ImageHW.DrawBmp(m_aBmpSquare[6],bmpMGBack,(x+1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
		ImageHW.isStopCopyPixels = false;
		
		// CMGBack never paints row 0, so the trail pieces for the entry cell are baked into the
		// background here.
		ImageHW.DrawBmp(m_aBmpSquare[15],bmpMGBack,m_cData.ptStart.x*m_spaceSquare,m_cData.ptStart.y*m_spaceSquare+m_spaceSquare/2);
		ImageHW.DrawBmp(m_aBmpSquare[20],bmpMGBack,m_cData.ptStart.x*m_spaceSquare,m_cData.ptStart.y*m_spaceSquare+m_spaceSquare+1);
		
		// The player starts on node (ptStart.x, 1). Both that node and the entry cell above it are
		// marked walked, so the trail begins at the edge.
		m_ptNow.set(m_cData.ptStart.x, m_cData.ptStart.y+1);
		aaData[m_ptNow.y-1][m_ptNow.x] = 1;
		aaData[m_ptNow.y][m_ptNow.x] = 1;
		CheckNow();
		effTouch.m_isShow = false;
		m_ptDown.set(-1, -1);
		
		// ReSet clears the painter's last-seen copy. Every walked cell then counts as changed and
		// fades in on the next paint.
		m_picMGBack.ReSet();
		// False marks the last run as vertical, which matches the downward entry, before the first
		// snapshot is stored.
		isRunHSave = false;
		SaveData();
		UpdateData();
	}
	/**
	 * Which neighbours of m_ptNow are passable in the generated grid. CheckNow recomputes them.
	 */
	boolean isCanRunL, isCanRunR, isCanRunU, isCanRunD;
	/**
	 * Sets the four can-move flags from the generated grid around m_ptNow, treating the edge of
	 * the W by H area as blocked. Call it after every change of m_ptNow, because the drag code
	 * reads only these flags to choose a direction.
	 */
	public void CheckNow(){
		isCanRunL = m_ptNow.x>0?(m_cData.aaData[m_ptNow.y][m_ptNow.x-1]>0):false;
		isCanRunR = m_ptNow.x<m_cData.W-1?(m_cData.aaData[m_ptNow.y][m_ptNow.x+1]>0):false;
		isCanRunU = m_ptNow.y>0?(m_cData.aaData[m_ptNow.y-1][m_ptNow.x]>0):false;
		isCanRunD = m_ptNow.y<m_cData.H-1?(m_cData.aaData[m_ptNow.y+1][m_ptNow.x]>0):false;
	}
	/**
	 * Moves the current-cell marker to m_ptNow. ptEnd sits on the bottom border, so standing on
	 * the node just above it counts as a win and requests state 10000.
	 */
	public void UpdateData(){
		m_picMGBack.SetChildPos(effNow, m_ptNow.x*m_spaceSquare, m_ptNow.y*m_spaceSquare);
		if(m_ptNow.x==m_cData.ptEnd.x && m_ptNow.y==m_cData.ptEnd.y-1){
			m_flagNext = 10000;
		}
	}
	/**
	 * Applies a pending state change once. The new state sets the length of its timer and
	 * m_ctimeFlag restarts over that span. State 100 also resets the restart button's flag, and
	 * state 10000 passes 9999 on to CGameMain.
	 */
	public void UpdateFlag(){
		if(m_flagMain != m_flagNext){
			m_flagMain = m_flagNext;
			switch(m_flagMain){
			case 100:
				btnRe.SetFlag(0);
				m_timeFlag = 100;
				break;
			case 300: case 1:
				m_timeFlag = 100;
				break;
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	/**
	 * Acts only once the state is settled and its timer has reached the set span. State 1 then
	 * moves on to 100, and the other states keep waiting.
	 */
	public void Timer(){
		if(m_flagMain==m_flagNext){
			int timeNow = m_ctimeFlag.Get();
			if(timeNow==m_timeFlag){
				switch(m_flagMain){
				case 100: break;
				case 300: break;
				case 1:
					m_flagNext = 100;
					break;
				case 10000: break;
				}
			}
		}
	}
	@Override
	public void OnPaint(Point pt){
		// Timer runs before UpdateFlag, so a state that Timer requests is applied, and its timer
		// restarted, within the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	/**
	 * Handles touch only in state 100. Message 2 starts a drag, 1 moves it and -1 ends it. Undo
	 * loads the previous snapshot, and restart loads snapshot 0, which LoadData raises to the
	 * oldest snapshot still held.
	 */
	@Override
	public void OnMessage(Point pt,int message,int key,int keyAscii){
		switch(m_flagMain){
		case 100:
			super.OnMessage(pt, message, key, keyAscii);
			if(CGV.IsMouseUp(btnRe))
				LoadData(0);
			else if(CGV.IsMouseUp(btnPre))
				LoadData(nowSave-1);
			else if(message == 2){	//按下
				// A press sets the anchor only when no drag is active. The touch marker stays
				// visible for the length of the drag.
				if(m_ptDown.x==-1){
					m_ptDown.set(pt.x, pt.y);
					effTouch.m_isShow = true;
					m_ptDownCheck.set(pt.x, pt.y);
				}
			}else if(message == 1){	//移动
				// x,y is the offset from the anchor and x2,y2 is the offset from the last sample.
				// If the latest motion points against the anchor offset on either axis, the finger
				// has turned back. The anchor then jumps to the last sample, and only the new
				// motion counts.
				int x = pt.x-m_ptDown.x;
				int y = pt.y-m_ptDown.y;
				int x2 = pt.x-m_ptDownCheck.x;
				int y2 = pt.y-m_ptDownCheck.y;
				if((x<0 && x2>0) || (x>0 && x2<0) || (y<0 && y2>0) || (y>0 && y2<0)){
					m_ptDown.set(m_ptDownCheck.x, m_ptDownCheck.y);
					x = x2; y = y2;
				}
				m_ptDownCheck.set(pt.x, pt.y);
				// A move needs at least two squares, 20 pixels, of drag along the dominant axis.
				// The break below leaves the whole state switch, so nothing else runs for this
				// event.
				int mss2 = m_spaceSquare*2;
				int m = -1;
				// The dominant axis is tried first and the other axis is a fallback, so a diagonal
				// drag can still turn at a junction. m uses the generator's codes: 0 up, 1 left, 2
				// down, 3 right.
				if(Math.abs(x) >= Math.abs(y)){
					if(Math.abs(x) < mss2)
						break;
					if(x<0 && isCanRunL)
						m = 1;
					else if(x>0 && isCanRunR)
						m = 3;
					else if(y<0 && isCanRunU)
						m = 0;
					else if(y>0 && isCanRunD)
						m = 2;
				}else{
					if(Math.abs(y) < mss2)
						break;
					if(y<0 && isCanRunU)
						m = 0;
					else if(y>0 && isCanRunD)
						m = 2;
					else if(x<0 && isCanRunL)
						m = 1;
					else if(x>0 && isCanRunR)
						m = 3;
				}
				switch(m){
				case 0:{	//w上移
					// Every full two squares of drag is one step, so dragging 45 pixels up gives n
					// = 2. A walked connector cell means a retreat, and a passable connector
					// extends the trail by that connector and the next node. Anything else ends
					// the loop.
					int n = Math.abs(y)/mss2;
					// The bound stops at node row 1, so the entry cell on row 0 is never stepped
					// onto or cleared.
					for(int i=0; i<n && m_ptNow.y-2>0; i++){
						if(aaData[m_ptNow.y-1][m_ptNow.x] == 1){	//已经跑过了
							// The post-decrements clear the current node and then the connector.
							// m_ptNow ends on the previous node, which stays walked.
							aaData[m_ptNow.y--][m_ptNow.x] = 0;
							aaData[m_ptNow.y--][m_ptNow.x] = 0;
							// nowSave-- followed by SaveData's nowSave++ overwrites the same slot
							// while the run keeps its axis. A change from a horizontal run adds
							// one more, so the run gets a fresh slot and one undo removes one
							// straight run.
							nowSave--;
							if(isRunHSave){
								nowSave++;
								isRunHSave = false;}
							SaveData();CheckNow();
							// pt is changed in place and becomes the new anchor, shifted one
							// square further in the move direction. Further drag is measured from
							// there.
							m_ptDown.set(pt.x, pt.y-=m_spaceSquare);
							m_ptDownCheck.set(m_ptDown.x, m_ptDown.y);
						}else if(m_cData.aaData[m_ptNow.y-1][m_ptNow.x] > 0){	//可以
							aaData[--m_ptNow.y][m_ptNow.x] = 1;
							aaData[--m_ptNow.y][m_ptNow.x] = 1;
							nowSave--;
							if(isRunHSave){
								nowSave++;
								isRunHSave = false;}
							SaveData();CheckNow();
							m_ptDown.set(pt.x, pt.y-=m_spaceSquare);
							m_ptDownCheck.set(m_ptDown.x, m_ptDown.y);
						}else
							break;
					}
					// Runs once after the loop, so the marker moves and the win test runs even
					// when no step was taken.
					UpdateData();
					}break;
				case 1:{	//a左移
					int n = Math.abs(x)/mss2;
					// Same stepping as for up, along x. Here it is a change from a vertical run
					// that opens a new snapshot slot and sets isRunHSave.
					for(int i=0; i<n && m_ptNow.x-2>0; i++){
						if(aaData[m_ptNow.y][m_ptNow.x-1] == 1){	//已经跑过了
							aaData[m_ptNow.y][m_ptNow.x--] = 0;
							aaData[m_ptNow.y][m_ptNow.x--] = 0;
							nowSave--;
							if(!isRunHSave){
								nowSave++;
								isRunHSave = true;}
							SaveData();CheckNow();
							m_ptDown.set(pt.x-=m_spaceSquare, pt.y);
							m_ptDownCheck.set(m_ptDown.x, m_ptDown.y);
						}else if(m_cData.aaData[m_ptNow.y][m_ptNow.x-1] > 0){	//可以
							aaData[m_ptNow.y][--m_ptNow.x] = 1;
							aaData[m_ptNow.y][--m_ptNow.x] = 1;
							nowSave--;
							if(!isRunHSave){
								nowSave++;
								isRunHSave = true;}
							SaveData();CheckNow();
							m_ptDown.set(pt.x-=m_spaceSquare, pt.y);
							m_ptDownCheck.set(m_ptDown.x, m_ptDown.y);
						}else
						break;
					}
					UpdateData();
					}break;
				case 2:{	//s下移
					int n = Math.abs(y)/mss2;
					// Nodes stay above row H, so the exit cell on the bottom border is never
					// entered. The win test in UpdateData fires one node earlier.
					for(int i=0; i<n && m_ptNow.y+2<m_cData.H; i++){
						if(aaData[m_ptNow.y+1][m_ptNow.x] == 1){	//已经跑过了
							aaData[m_ptNow.y++][m_ptNow.x] = 0;
							aaData[m_ptNow.y++][m_ptNow.x] = 0;
							nowSave--;
							if(isRunHSave){
								nowSave++;
								isRunHSave = false;}
							SaveData();CheckNow();
							m_ptDown.set(pt.x, pt.y+=m_spaceSquare);
							m_ptDownCheck.set(m_ptDown.x, m_ptDown.y);
						}else if(m_cData.aaData[m_ptNow.y+1][m_ptNow.x] > 0){	//可以
							aaData[++m_ptNow.y][m_ptNow.x] = 1;
							aaData[++m_ptNow.y][m_ptNow.x] = 1;
							nowSave--;
							if(isRunHSave){
								nowSave++;
								isRunHSave = false;}
							SaveData();CheckNow();
							m_ptDown.set(pt.x, pt.y+=m_spaceSquare);
							m_ptDownCheck.set(m_ptDown.x, m_ptDown.y);
						}else
							break;
					}
					UpdateData();
					}break;
				case 3:{	//d右移
					int n = Math.abs(x)/mss2;
					for(int i=0; i<n && m_ptNow.x+2<m_cData.W; i++){
						if(aaData[m_ptNow.y][m_ptNow.x+1] == 1){	//已经跑过了
							aaData[m_ptNow.y][m_ptNow.x++] = 0;
							aaData[m_ptNow.y][m_ptNow.x++] = 0;
							nowSave--;
							if(!isRunHSave){
								nowSave++;
								isRunHSave = true;}
							SaveData();CheckNow();
							m_ptDown.set(pt.x+=m_spaceSquare, pt.y);
							m_ptDownCheck.set(m_ptDown.x, m_ptDown.y);
						}else if(m_cData.aaData[m_ptNow.y][m_ptNow.x+1] > 0){	//可以
							aaData[m_ptNow.y][++m_ptNow.x] = 1;
							aaData[m_ptNow.y][++m_ptNow.x] = 1;
							nowSave--;
							if(!isRunHSave){
								nowSave++;
								isRunHSave = true;}
							SaveData();CheckNow();
							m_ptDown.set(pt.x+=m_spaceSquare, pt.y);
							m_ptDownCheck.set(m_ptDown.x, m_ptDown.y);
						}else
							break;
					}
					UpdateData();
					}break;
				}
			}else if(message == -1){	//抬起
				// Clearing the anchor lets the next press set a fresh one.
				if(m_ptDown.x > -1){
					m_ptDown.set(-1, -1);
					effTouch.m_isShow = false;
				}
			}
			break;
		case 300: break;
		case 10000: break;
		}
	}
	/**
	 * True when the latest run of moves was horizontal. Each move compares its own axis against
	 * this flag to decide whether it starts a new undo slot.
	 */
	boolean isRunHSave;
	/**
	 * Stores aaData and m_ptNow as snapshot nowSave+1 in slot (nowSave+1)%100. If the previous
	 * slot already holds the same position, nothing is copied and nowSave is left unchanged.
	 */
	public void SaveData(){
		nowSave++;
		// Only 100 slots exist, so the oldest kept index trails by 99. At nowSave 150, minSave
		// becomes 51 and slot 50 holds the newest copy.
		if(minSave<nowSave-99)
			minSave = nowSave-99;
		int n = nowSave%100,i;
		// (nowSave+99)%100 gives the previous slot without a negative remainder. For nowSave 0 it
		// is 99.
		i = (nowSave+99)%100;
		if(aPtNowSave[i].x != m_ptNow.x || aPtNowSave[i].y != m_ptNow.y){
			for(int j=0; j<MY; j++){
				for(i=0; i<MX; i++){
					aaaSave[n][j][i] = aaData[j][i];
				}
			}
			aPtNowSave[n].set(m_ptNow.x, m_ptNow.y);
			// Sets flag 2 on the undo button when no earlier snapshot remains, and 0 otherwise.
			btnPre.SetFlag(nowSave==minSave?2:0);
		}else
			nowSave--;
	}
	/**
	 * Restores snapshot n, raised to minSave if lower, into aaData and m_ptNow. It refreshes the
	 * move flags and the marker, drops any drag in progress and calls CGameMain.SetFlag100(). The
	 * loaded index becomes the latest, so the next move writes over newer snapshots.
	 */
	public void LoadData(int n){
		if(n < minSave)
			n = minSave;
		nowSave = n;
		n %= 100;
		for(int j=0; j<MY; j++){
			for(int i=0; i<MX; i++){
				aaData[j][i] = aaaSave[n][j][i];
			}
		}
		btnPre.SetFlag(nowSave==minSave?2:0);
		m_ptNow.set(aPtNowSave[n].x, aPtNowSave[n].y);
		CheckNow();
		UpdateData();
		m_ptDown.set(-1, -1);
		CGameMain.SetFlag100();
		// isRunHSave is rebuilt from the trail: a walked cell above or below the node means the
		// last run was vertical. On the start node the entry cell above counts, so the run reads
		// as vertical.
		if(aaData[m_ptNow.y-1][m_ptNow.x] > 0 || aaData[m_ptNow.y+1][m_ptNow.x] > 0)
			isRunHSave = false;
		else
			isRunHSave = true;
	}
	
	//////////////////// 游戏数据类 ////////////////////
	public class CGameData020 extends RandHW{
		/**
		 * Grid values: 0 wall, -1 unvisited node (odd x and y), 1 to 989 the segment number of the
		 * main route, 990 a kept branch, 991 an opened gap, 999 a branch walk in progress.
		 */
		int[][] aaData;
		int H, W;
		Point ptStart = new Point();
		Point ptEnd = new Point();
		int cntSquare = 0;
		/**
		 * maxSteps holds how many two-cell steps fit in each direction. dirOrder is reshuffled
		 * before each choice so that directions are tried in random order.
		 */
		int[] maxSteps = new int[4];
		int[] dirOrder = new int[4];
        /**
         * Per-segment stack of the main route: run length, direction, start x and y, cells used,
         * and the retry count at each depth.
         */
        int[] stackRunLen, stackDir, stackX, stackY, as_cntSquare, as_set_use;
        /**
         * Node indices 0 to (w/2)*(h/2)-1, shuffled so that branches start from nodes in random
         * order.
         */
        int[] arData;
		/**
		 * Sizes every array for the largest maze plus a spare ring on each side. GetData may then
		 * use any w and h up to these values.
		 */
		public CGameData020(int w, int h){   //创建出最大地图的内存,地图尺寸请小于这个数字, (w+2)(h+2)皆为奇数，留出四周各一圈空地
			aaData = new int[h+2][w+2];
			stackRunLen = new int[(w+2)*(h+2)];
			stackDir = new int[(w+2)*(h+2)];
			stackX = new int[(w+2)*(h+2)];
			stackY = new int[(w+2)*(h+2)];
			as_cntSquare = new int[(w+2)*(h+2)];
			as_set_use = new int[(w+2)*(h+2)];
			arData = new int[(w+2)*(h+2)];
		}
        /**
         * Builds a w by h maze in three passes, producing aaData, ptStart and ptEnd. First, a
         * random walk runs from a top-edge node down to the bottom edge and is retried until its
         * length fits. Then random branches start from unused nodes and join existing passages.
         * Finally, local rewiring opens some walls and closes neighbouring exits.
         */
        public void GetData(int w, int h){
        	W = w;
        	H = h;
            ptEnd.set(-1, -1);
            for(int i=0;i<4;i++) dirOrder[i]=i;
            // With w = 21 there are 10 node columns, at x = 1, 3, ..., 19.
            for (int i=0;i<w/2*(h/2);i++) arData[i] = i;
            int cntSet = 1000, n, n2;
            // Each pass of this loop builds a whole route from scratch. Any failure sets cntSet to
            // 990, so the route is thrown away and rebuilt. cntSet starts at 1000 only to enter
            // the loop.
            while(cntSet >= 990){     //990设定为0-999（max）之间，可用
                for (int y=0;y<H+2;y++){
                	for (int x=0;x<W+2;x++){
                		if ((y % 2 == 1) && (x % 2 == 1))    //x,y都是奇数
                			aaData[y][x] = -1;// 不可用
                        else aaData[y][x] = 0;// 可用
                	}
                }
                // Retry counts are cleared for the first 1000 depths, which covers every depth the
                // stack can reach.
                for (int i=0;i<1000;i++) as_set_use[i] = 0;
                cntSet = 0;
                int x, y, f;   //从上边出发
                ptStart.y = 0;
                // The walk starts one cell above the top row, heading down with length 1. Its
                // first segment therefore covers the entry cell on row 0 and the first node on row
                // 1.
                ptStart.x = Rand(w/2)*2+1;   //随机从起始点,奇数坐标出发
                x = ptStart.x;
                y = ptStart.y-1;
                cntSquare = 0;
                f = 2;
                n = 1;   //运动方向0=上,1=左,2=下,3=右
                while (true){
                    // Four retries at one depth mean no turn from there works, so the whole route
                    // restarts.
                    if (as_set_use[cntSet] >= 4){cntSet = 990; break;}//四个方向都失效，选择全部回退
                    stackRunLen[cntSet] = n;   //第一个这里是1
                    stackDir[cntSet] = f;   //第一个这里是2
                    stackX[cntSet] = x;   //第一个这里是ptStart.X
                    stackY[cntSet] = y;   //第一个这里是ptStart.Y-1
                    cntSet++;
                    if (cntSet >= 990) break;
                    // cntSquare counts the cells the route uses, two per step.
                    cntSquare += n*2;
					as_cntSquare[cntSet] = n*2;
                    // A route longer than half the area, for example 220 cells in a 21 by 21 maze,
                    // is rebuilt.
                    if (cntSquare >= w*h/2) {cntSet = 990; break;}//格子空间使用完成，选择全部回退
                    switch(f){
                    case 0:
                        for (int i=0;i<n*2;i++)
                            aaData[--y][x] = cntSet;
                        break;
                    case 1:
                        for (int i=0;i<n*2;i++)
                            aaData[y][--x] = cntSet;
                        break;
                    case 2:
                        // Only a downward segment can end the route. When its steps land exactly
                        // on the bottom row h-1, the last step covers one cell instead of two and
                        // the exit is placed there. From y = 19 in a 21-row maze with n = 1, the
                        // exit lands on row 20.
                        if (y == h-n*2){    //可以到达最下端，已经找到可用路
                            for (int i=0;i<(n-1)*2;i++)
                                aaData[++y][x] = cntSet;
                            aaData[++y][x] = cntSet;
                            ptEnd.set(x, y);
                        }else
                            for (int i=0;i<n*2;i++)
                                aaData[++y][x] = cntSet;   //注意y的赋值
                        break;
                    case 3:
                        for (int i=0;i<n*2;i++)
                            aaData[y][++x] = cntSet;
                        break;
                    }
                    // A route that reaches the bottom is kept only if it used at least w+h cells,
                    // 42 for 21 by 21. Otherwise it is rebuilt.
                    if (ptEnd.x > 0){   //找到可用路
                        if (cntSquare >= w+h) break;
                        else cntSet = 990;
                        break;
                    }
                    // Room left in each direction, in nodes. Down stops one node short of the
                    // bottom until the route is long enough, so the exit cannot be reached too
                    // early.
                    maxSteps[0] = y/2;   //到尽头的长度（向上不用走两次）
                    maxSteps[1] = x/2;   //到尽头的长度
                    maxSteps[2] = (h-y-1)/2;   //到尽头的长度（向下不用走两次）
                    if (cntSquare >= w+h){maxSteps[2] = (h-y)/2; }   //路径足够长后才允许走到最底部
                    maxSteps[3] = (w-x-1)/2;   //到尽头的长度
                    // Each new segment must turn: the current direction and its reverse are
                    // zeroed, and the rest are capped at w/4 nodes, which is 5 for w = 21. The
                    // same loop also swaps dirOrder[i] with a random slot.
                    for (int i=0;i<4;i++){   //不能回头
                        if ((i == f) || ((i+2) % 4 == f)) maxSteps[i] = 0;
                        else   //最大步长
                            if (maxSteps[i] > w/4) maxSteps[i] = w/4;
                        n = Rand(4);
                        if (n != i){
                        	int t = dirOrder[i];
                        	dirOrder[i] = dirOrder[n];
                        	dirOrder[n] = t;
                        }
                    }
                    n2 = 0;
                    // Directions are tried in dirOrder order. Each length is cut back so that the
                    // segment stops before any node already on the route. The first direction with
                    // room left sets f and a random length n, and n2 counts directions with none.
                    for (int i=0;i<4 && n2 != 4;i++){   //如果四个方向都没法走，n2==4，跳出此循环
                    	n = dirOrder[i];
                        if (maxSteps[n] == 0)
                        	n2++;
                        else if (maxSteps[n] > 0){
                        	switch(n){   //遇到已有路径时缩短步长
                        	case 0:
                        		for (int j=0;j<maxSteps[n];j++)
                        			if (aaData[y-(j+1)*2][x] > 0){ maxSteps[n] = j; break; }
                        		break;
                        	case 1:
                        		for (int j=0;j<maxSteps[n];j++)
                        			if (aaData[y][x-(j+1)*2] > 0){ maxSteps[n] = j; break; }
                        		break;
                        	case 2:
                        		for (int j=0;j<maxSteps[n];j++)
                        			if (aaData[(j+1)*2+y][x] > 0){ maxSteps[n] = j; break; }
                        		break;
                        	case 3:
                        		for (int j=0;j<maxSteps[n];j++)
                        			if (aaData[y][(j+1)*2+x] > 0){ maxSteps[n] = j; break; }
                        		break;
                        	}
                        	if (maxSteps[n] != 0){   //选定方向和步长
                        		f = n;
                        		n = Rand(maxSteps[n])+1;
                        		break;
                        	}
                        	n2++;
                        }
                    }
                    // Dead end. Cells numbered cntSet-1 and above go back to wall or unvisited
                    // node, and the last two segments are dropped. The walk resumes from the saved
                    // segment before them and counts one retry at that depth. That saved segment
                    // is redrawn with its old length and direction before a new turn is chosen.
                    if (n2 == 4){   //四个方向都无法再走，回退
                        for (y=1;y<h-1;y++)   //h,w表示当前区域的实际大小
                        	for (x=1;x<w-1;x++)
                                if (aaData[y][x] >= cntSet-1){   //cntSet-1及之后的都是刚刚使用了的数据
                                    if ((y % 2 == 1) && (x % 2 == 1))  //x,y都是奇数
                                        aaData[y][x] = -1;
                                    else aaData[y][x] = 0;
                                }
                        cntSquare -= as_cntSquare[cntSet];
                        as_set_use[cntSet] = 0;
                        cntSquare -= as_cntSquare[cntSet-1];  //当前格子也抛弃
                        as_set_use[cntSet-1] = 0; //当前格子也抛弃
                        cntSet -= 2;
                        n = stackRunLen[cntSet];
                        f = stackDir[cntSet];
                        x = stackX[cntSet];
                        y = stackY[cntSet];
                        as_set_use[cntSet]++;  //这个格子用过了，走另一条路
                    }
            	}
            }
        	//下面修饰路径，适当增加棋盘冗杂
            for (int i = 0; i < w / 2 * (h / 2); i++) {
				n = Rand(w / 2 * (h / 2));
				if (i != n) {
					int t = arData[i];
					arData[i] = arData[n];
					arData[n] = t;
				}
			}
            int x, y, f, k=0;
            while (true) {
				// Converts a node index to its odd cell position. Index 12 with w = 21 gives x = 5
				// and y = 3.
				x = (arData[k] % (w / 2)) * 2 + 1;
				y = (arData[k] / (w / 2)) * 2 + 1;
				if (k >= w / 2 * (h / 2))
					break;
				k++;
				if(aaData[y][x] > 0)
					continue;
                n = 0;
                if (y > 1)
                	if (aaData[y - 1][x] > 0)
                		continue;
                if (x > 1)
                	if (aaData[y][x - 1] > 0)
                		continue;
                if (y < h-2)
                	if (aaData[h + 1][x] > 0)
                		continue;
                if (x < w-2)
                	if (aaData[h][x + 1] > 0)
                		continue;
                // f = -1 lets a branch's first segment go in any direction. Later segments must
                // turn, as on the main route.
                f = -1;
                boolean isResetArr = false;
                while (true) {
                    // Unlike on the main route, each length is cut to reach the first passage it
                    // meets (j+1), so a branch can run into that passage and join it.
                    maxSteps[0] = y / 2; // 到尽头的长度（向上不用走两次）
                    maxSteps[1] = x / 2; // 到尽头的长度
                    maxSteps[2] = (h - y - 1) / 2; // 到尽头的长度（向下不用走两次）
                    maxSteps[3] = (w - x - 1) / 2; // 到尽头的长度
                    for (int i = 0; i < 4; i++) { // 不能回头
                        if ((i == f) || ((i + 2) % 4 == f))
                            maxSteps[i] = 0;
                        else if (maxSteps[i] > w / 4)
                            maxSteps[i] = w / 4;
                        n = Rand(4);
    					if (n != i) {
    						int t = dirOrder[i];
    						dirOrder[i] = dirOrder[n];
    						dirOrder[n] = t;
    					}
                    }
                    n2 = 0;
                    for (int i = 0; i < 4 && n2 != 4; i++) { // 如果四个方向都没法走，n2==4，跳出此循环
                        n = dirOrder[i];
                        if (maxSteps[n] == 0)
                            n2++;
                        else if (maxSteps[n] > 0) {
                        	switch (n) { // 遇到已有路径时步长截止到该路径
                        	case 0:
                        		for (int j = 0; j < maxSteps[n]; j++)
                        			if (aaData[y - (j + 1) * 2][x] > 0) { maxSteps[n] = j + 1; break; }
                        		break;
                        	case 1:
                        		for (int j = 0; j < maxSteps[n]; j++)
                        			if (aaData[y][x - (j + 1) * 2] > 0) { maxSteps[n] = j + 1; break; }
                        		break;
                        	case 2:
                        		for (int j = 0; j < maxSteps[n]; j++)
                        			if (aaData[(j + 1) * 2 + y][x] > 0) { maxSteps[n] = j + 1; break; }
                        		break;
                        	case 3:
                        		for (int j = 0; j < maxSteps[n]; j++)
                        			if (aaData[y][(j + 1) * 2 + x] > 0) { maxSteps[n] = j + 1; break; }
                        		break;
                        	}
                        	if (maxSteps[n] != 0) {
                        		f = n;
                        		n = Rand(maxSteps[n]) + 1;
                        		break;
                        	}
                        	n2++;
                        }
                    }
                    // With no direction left, the walk stops and its 999 cells stay as they are.
                    if (n2 == 4){
                    	break;
                    }
                    // Walked cells are marked 999. The walk stops early at the border or at any
                    // passage. If that passage is not part of this same branch, the branch has
                    // joined it and is kept.
                    switch (f) {
                    case 0:
                        for (int i = 0; i < n*2; i++) {  //越界判断
                            aaData[y--][x] = 999;
                            if (y == 0) {n = 0; break;}   //越界，返回出发点……
                            if (aaData[y][x] > 0){   //判断方向是否可用
                                if (aaData[y][x] != 999)
                                    isResetArr = true;   //碰到原有路径，保留本次分支
                                n = 0;
                                break;
                            }
                        }
                        break;
                    case 1:
                        for (int i = 0; i < n*2; i++) {  //越界判断
                            aaData[y][x--] = 999;
                            if (x == 0) {n = 0; break;}   //越界，返回出发点……
                            if (aaData[y][x] > 0){   //判断方向是否可用
                                if (aaData[y][x] != 999)
                                    isResetArr = true;   //碰到原有路径，保留本次分支
                                n = 0;
                                break;
                            }
                        }
                       break;
                    case 2:
                        for (int i = 0; i < n*2; i++) {  //越界判断
                            aaData[y++][x] = 999;
                            if (y >= h-1){ n = 0; break;}  //越界，返回出发点……
                            if (aaData[y][x] > 0){   //判断方向是否可用
                                if (aaData[y][x] != 999)
                                    isResetArr = true;   //碰到原有路径，保留本次分支
                                n = 0;
                                break;
                            }
                        }
                       break;
                    case 3:
                        for (int i = 0; i < n*2; i++) {  //越界判断
                            aaData[y][x++] = 999;
                            if (x >= w-1){ n = 0; break;}  //越界，返回出发点……
                            if (aaData[y][x] > 0){   //判断方向是否可用
                                if (aaData[y][x] != 999)
                                    isResetArr = true;   //碰到原有路径，保留本次分支
                                n = 0;
                                break;
                            }
                        }
                       break;
                    }
                    if (aaData[y][x] > 0) y = y + 1 - 1;
                    // n == 0 means the branch ended. A branch that joined nothing is erased back
                    // to wall or node, and k steps back so the same node is tried again with new
                    // random choices. A joined branch is fixed as 990.
                    if (n == 0){   //需要回到起始点再走
                    	if (isResetArr == false) {
                    		k--;
                            for (y = 0; y < h; y++)
                            	for (x = 0; x < w; x++)
                            		if (aaData[y][x] == 999){
                    	        		if((y%2)==1 && (x%2)==1) {
                    	        			aaData[y][x] = -1;   //恢复
                    	        		}else{
                    	        			aaData[y][x] = 0;   //恢复
                    	        		}
                            		}
                        } else {
                            for (y = 0; y < h; y++)
                            	for (x = 0; x < w; x++)
                            		if (aaData[y][x] == 999){
                                        aaData[y][x] = 990; // 本次格子已经处理了，不能用了
                            		}
                        }
                    	break;
                    }
                }
			}
            // Third pass over the interior nodes. Where a node has a single exit and the nodes
            // lined up beside or below it open only the same way, the walls between them become
            // 991 openings and their own exits close. They then reach the passage through the
            // first node.
            for(y=1;y<h-1;y+=2)   //适当保留几个一格宽的小间隔
            	for(x=1;x<w-1;x+=2){
    				if (aaData[y-1][x] == 0 && aaData[y][x-1] == 0 && aaData[y+1][x] == 0 && aaData[y][x+1] > 0){
    					for (int y2=y+2;y2<h-1 && aaData[y2][x-1] == 0 && aaData[y2+1][x] == 0 && aaData[y2][x+1] > 0;y2+=2){
    						aaData[y2-1][x] = 991;
    						aaData[y2][x+1] = 0;
    					}
    				}
    				if (aaData[y-1][x] == 0 && aaData[y][x-1] > 0 && aaData[y+1][x] == 0 && aaData[y][x+1] == 0){
    					for (int y2=y+2;y2<h-1 && aaData[y2][x-1] > 0 && aaData[y2+1][x] == 0 && aaData[y2][x+1] == 0;y2+=2){
    						aaData[y2-1][x] = 991;
    						aaData[y2][x-1] = 0;
    					}
    				}
    				if (aaData[y-1][x] > 0 && aaData[y][x-1] == 0 && aaData[y+1][x] == 0 && aaData[y][x+1] == 0){
    					for (int x2=x+2;x2<w-1 && aaData[y-1][x2] > 0 && aaData[y+1][x2] == 0 && aaData[y][x2+1] == 0;x2+=2){
    						aaData[y][x2-1] = 991;
    						aaData[y-1][x2] = 0;
    					}
    				}
    				if (aaData[y-1][x] == 0 && aaData[y][x-1] == 0 && aaData[y+1][x] > 0 && aaData[y][x+1] == 0){
    					for (int x2=x+2;x2<w-1 && aaData[y-1][x2] == 0 && aaData[y+1][x2] > 0 && aaData[y][x2+1] == 0;x2+=2){
    						aaData[y][x2-1] = 991;
    						aaData[y+1][x2] = 0;
    					}
    				}
    				// The four tests from here work on a node whose surrounding cells are almost
    				// all passages. Each one closes one of the node's exits and opens the wall on
    				// a perpendicular side as 991.
    				if (x>=3 && y>=3 && y<h-3 && aaData[y-1][x] == 0 && aaData[y+1][x] == 0 
    						&& aaData[y][x+1] > 0 && aaData[y-2][x+1] > 0 && aaData[y+2][x+1] > 0
    						&& aaData[y][x-1] > 0 && aaData[y-2][x-1] > 0 && aaData[y+2][x-1] > 0
    						&& aaData[y-1][x-2] > 0 && aaData[y+1][x-2] > 0){
    					aaData[y-1][x] = 991;
    					aaData[y][x-1] = 0;
    				}
    				if (x<w-3 && y>=3 && y<h-3 && aaData[y-1][x] == 0 && aaData[y+1][x] == 0 
    						&& aaData[y][x-1] > 0 && aaData[y-2][x-1] > 0 && aaData[y+2][x-1] > 0
    						&& aaData[y][x+1] > 0 && aaData[y-2][x+1] > 0 && aaData[y+2][x+1] > 0
    						&& aaData[y-1][x+2] > 0 && aaData[y+1][x+2] > 0){
    					aaData[y-1][x] = 991;
    					aaData[y][x+1] = 0;
    				}
    				if (y>=3 && x>=3 && x<w-3 && aaData[y][x-1] == 0 && aaData[y][x+1] == 0 
    						&& aaData[y+1][x] > 0 && aaData[y+1][x-2] > 0 && aaData[y+1][x+2] > 0
    						&& aaData[y-1][x] > 0 && aaData[y-1][x-2] > 0 && aaData[y-1][x+2] > 0
    						&& aaData[y-2][x-1] > 0 && aaData[y-2][x+1] > 0){
    					aaData[y][x-1] = 991;
    					aaData[y-1][x] = 0;
    				}
    				if (y<h-3 && x>=3 && x<w-3 && aaData[y][x-1] == 0 && aaData[y][x+1] == 0 
    						&& aaData[y-1][x] > 0 && aaData[y-1][x-2] > 0 && aaData[y-1][x+2] > 0
    						&& aaData[y+1][x] > 0 && aaData[y+1][x-2] > 0 && aaData[y+1][x+2] > 0
    						&& aaData[y+2][x-1] > 0 && aaData[y+2][x+1] > 0){
    					aaData[y][x-1] = 991;
    					aaData[y+1][x] = 0;
    				}
            	}
        }
    }
	//////////////////// 背景 ////////////////////
	class CMGBack extends CUiPic{
		/**
		 * _aa is the live trail array, shared with the owner. _aa0 is the copy seen on the last
		 * paint and is used to detect changed cells.
		 */
		int[][] _aa = null, _aa0 = null;
		/**
		 * Fade length for changed cells, in CTimeHW's time units. The rule screen sets it to 1000.
		 */
		int timeEffect = 500;
		int H, W;
		/**
		 * Per-cell fade timers, plus the last trail piece stored for each cell so that an erased
		 * cell can fade out with its old image.
		 */
		CTimeHW[][] aaCTimeShow;
		Bitmap[][] aaBmpShow;
		public CMGBack(int id,int[][] aa, int w, int h) {
			super(id);
			_aa = aa;
			_aa0 = new int[h][w];
			H = h; W = w;
			CGV.FillArrayInt2(_aa0,0,h,w);
			aaCTimeShow = new CTimeHW[H][W];
			aaBmpShow = new Bitmap[H][W];
			for(int j=0; j<H; j++){
				for(int i=0; i<W; i++){
					aaCTimeShow[j][i] = new CTimeHW();
				}
			}
		}
		/**
		 * Forgets every seen value and sets each timer to a span of 10, so the next paint treats
		 * every walked cell as new.
		 */
		public void ReSet(){
			for(int j=0; j<H; j++){
				for(int i=0; i<W; i++){
					_aa0[j][i] = 0;
					aaCTimeShow[j][i].Set(0,10);
				}
			}
		}
		/**
		 * Draws the trail from _aa. Each walked cell's piece is picked from which of its four
		 * neighbours are walked. A cell whose value changed since the last paint restarts its fade
		 * and is drawn with an alpha from that fade. The outer row and column on each side are
		 * skipped, which keeps the neighbour reads in range.
		 */
		@Override
		public void OnPaint(Point pt) {
			super.OnPaintPre();
			Point ptShow = new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y+m_spaceSquare);
			int n;
			Bitmap b = null;
			for(int y=1; y<H-1; y++){
				for(int x=1; x<W-1; x++){
					// Piece index by walked neighbours, checked left, up, right, down: left+up 11,
					// left+down 12, left+right 19, up+down 20, up+right 14, right+down 13. A
					// single neighbour gives 15 to 18, and none gives 21.
					if(_aa[y][x] == 1){
						if(_aa[y][x-1] == 1){
							if(_aa[y-1][x] == 1)
								n = 11;
							else if(_aa[y+1][x] == 1)
								n = 12;
							else if(_aa[y][x+1] == 1)
								n = 19;
							else
								n = 16;
						}else if(_aa[y-1][x] == 1){
							if(_aa[y+1][x] == 1)
								n = 20;
							else if(_aa[y][x+1] == 1)
								n = 14;
							else
								n = 15;
						}else if(_aa[y][x+1] == 1){
							if(_aa[y+1][x] == 1)
								n = 13;
							else
								n = 18;
						}else if(_aa[y+1][x] == 1)
							n = 17;
						else
							n = 21;
						b = m_aBmpSquare[n];
						if(aaBmpShow[y][x] != b)
							if(!(15<=n && n<=18)){
								aaBmpShow[y][x] = b;
							}
					}
					if(_aa[y][x] != _aa0[y][x]){
						_aa0[y][x] = _aa[y][x];
						aaCTimeShow[y][x].Set(0, timeEffect);
						// An erased cell fades out with the piece it last stored.
						if(_aa[y][x] <= 0)
							b = aaBmpShow[y][x];
					}else
						b = aaBmpShow[y][x];
					
					int alpha;
					// Walked cells fade in and erased ones fade out. Halfway through a span of
					// 500, a walked cell gets 250*255/500 = 127 and an erased one 128.
					if(_aa[y][x] > 0)
						alpha = aaCTimeShow[y][x].Get()*255/aaCTimeShow[y][x].GetSetTime();
					else
						alpha = 255-aaCTimeShow[y][x].Get()*255/aaCTimeShow[y][x].GetSetTime();
					if(alpha>0 && b!=null){
						// Resetting the shared Paint before setting alpha keeps settings from
						// other drawing from carrying over.
						CUiEffect._m_pat.reset();
						CUiEffect._m_pat.setAlpha(alpha);
						CGU.cv.drawBitmap(b,ptShow.x+m_spaceSquare*x,ptShow.y+m_spaceSquare*y,CUiEffect._m_pat);
					}
				}
			}
			super.OnPaint(pt);
		}
		
	}
	
	//////////////////// 规则 ////////////////////
	int MX_Rule = 43, MY_Rule = 33;
	CGameData020 m_cDataRule = new CGameData020(MX_Rule, MY_Rule);
	int[][] aaDataRule = new int[MY][MX];
	CMGBack m_picMGBackRule;
	Bitmap bmpMGBackRule = ImageHW.CreateBmp(m_spaceSquare*MX, m_spaceSquare*(MY+2));
	CUiEffect effNowRule = new CUiEffect(), effTouchRule = new CUiEffect();
	int cntPaintRule;
    Point m_ptNowRule = new Point();
	/**
	 * Route cells in walking order, as x, y pairs. cntPaintRule counts them.
	 */
	int[][] aaPaintRule = new int[200][2];
	/**
	 * Builds the rule-screen maze and background the same way CreateGameData does and puts the
	 * marker on the first node. It then solves the route and starts the replay after a span of
	 * 2000.
	 */
	@Override
	void CreateRuleData(){
		super.CreateRuleData();
		m_cDataRule.SetRandSeed(212332234);
		int cntShow = CGV.levelSelect/30<5?CGV.levelSelect/30:4;
		m_cDataRule.GetData(MX_Rule, MY_Rule);
		aaDataRule[m_cDataRule.ptStart.y][m_cDataRule.ptStart.x] = 1;
		aaDataRule[m_cDataRule.ptStart.y+1][m_cDataRule.ptStart.x] = 1;
		
		nowSave = -1;
		
		//绘制底图
		ImageHW.isStopCopyPixels = true;
		CGV.FillArrayInt2(aaDataRule, 0, m_cDataRule.H, m_cDataRule.W);
		ImageHW.FillBmpUseDst(bmpMGBackRule, 0);
		//绘制空位
		for(int y=0; y<m_cDataRule.H; y++){
			for(int x=0; x<m_cDataRule.W; x++){
				if(m_cDataRule.aaData[y][x]==0)	//绘制空位
					ImageHW.DrawBmp(m_aBmpSquare[0],bmpMGBackRule,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
			}
		}
		//绘制终点
		ImageHW.DrawBmp(m_aBmpSquare[10],bmpMGBackRule,m_cDataRule.ptEnd.x*m_spaceSquare-2,(m_cDataRule.ptEnd.y+1)*m_spaceSquare+1);
		//绘制角落曲线
		m_flagDataRun++;
		ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBackRule,(m_cDataRule.ptStart.x-1)*m_spaceSquare,m_cDataRule.ptStart.y*m_spaceSquare+7);
		ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBackRule,(m_cDataRule.ptStart.x+1)*m_spaceSquare,m_cDataRule.ptStart.y*m_spaceSquare+7);
		ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBackRule,(m_cDataRule.ptEnd.x-1)*m_spaceSquare,(m_cDataRule.ptEnd.y+1)*m_spaceSquare+1);
		ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBackRule,(m_cDataRule.ptEnd.x+1)*m_spaceSquare,(m_cDataRule.ptEnd.y+1)*m_spaceSquare+1);
		//绘制竖墙
		for(int y=0; y<m_cDataRule.H-1; y++){
			for(int x=0; x<m_cDataRule.W; x++){
				if(m_cDataRule.aaData[y][x]==0 && m_cDataRule.aaData[y+1][x]==0)	//绘制竖墙
					ImageHW.DrawBmp(m_aBmpSquare[1],bmpMGBackRule,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare/2+m_spaceSquare);
			}
		}
		//绘制横墙
		for(int y=0; y<m_cDataRule.H; y++){
			for(int x=0; x<m_cDataRule.W-1; x++){
				if(m_cDataRule.aaData[y][x]==0 && m_cDataRule.aaData[y][x+1]==0)	//绘制横墙
					ImageHW.DrawBmp(m_aBmpSquare[2],bmpMGBackRule,m_spaceSquare*x+m_spaceSquare/2,m_spaceSquare*y+m_spaceSquare);
			}
		}
		//绘制角落
		for(int y=0; y<m_cDataRule.H; y++){
			for(int x=0; x<m_cDataRule.W; x++){
				if(m_cDataRule.aaData[y][x]==0 && y>0 && x>0 && m_cDataRule.aaData[y-1][x]==0 && m_cDataRule.aaData[y][x-1]==0)	//左上
					ImageHW.DrawBmp(m_aBmpSquare[4],bmpMGBackRule,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
				if(m_cDataRule.aaData[y][x]==0 && y<m_cDataRule.H-1 && x>0 && m_cDataRule.aaData[y+1][x]==0 && m_cDataRule.aaData[y][x-1]==0)	//左下
					ImageHW.DrawBmp(m_aBmpSquare[5],bmpMGBackRule,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
				if(m_cDataRule.aaData[y][x]==0 && y<m_cDataRule.H-1 && x<m_cDataRule.W-1 && m_cDataRule.aaData[y+1][x]==0 && m_cDataRule.aaData[y][x+1]==0)	//右下
					ImageHW.DrawBmp(m_aBmpSquare[6],bmpMGBackRule,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
				if(m_cDataRule.aaData[y][x]==0 && y>0 && x<m_cDataRule.W-1 && m_cDataRule.aaData[y-1][x]==0 && m_cDataRule.aaData[y][x+1]==0)	//右上
					ImageHW.DrawBmp(m_aBmpSquare[7],bmpMGBackRule,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
			}
		}
		//起点
		int x = m_cDataRule.ptStart.x, y = m_cDataRule.ptStart.y;
		if(x-1 > 0)
			ImageHW.DrawBmp(m_aBmpSquare[4],bmpMGBackRule,(x-1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
		if(x+1 < m_cDataRule.W-1)
			ImageHW.DrawBmp(m_aBmpSquare[7],bmpMGBackRule,(x+1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
		//终点
		x = m_cDataRule.ptEnd.x; y = m_cDataRule.ptEnd.y;
		if(x-1 > 0)
			ImageHW.DrawBmp(m_aBmpSquare[5],bmpMGBackRule,(x-1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
		if(x+1 < m_cDataRule.W-1)
			ImageHW.DrawBmp(m_aBmpSquare[6],bmpMGBackRule,(x+1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
		ImageHW.isStopCopyPixels = false;
		
		ImageHW.DrawBmp(m_aBmpSquare[15],bmpMGBackRule,m_cDataRule.ptStart.x*m_spaceSquare,m_cDataRule.ptStart.y*m_spaceSquare+m_spaceSquare/2);
		ImageHW.DrawBmp(m_aBmpSquare[20],bmpMGBackRule,m_cDataRule.ptStart.x*m_spaceSquare,m_cDataRule.ptStart.y*m_spaceSquare+m_spaceSquare+1);
		
		m_ptNowRule.set(m_cDataRule.ptStart.x, m_cDataRule.ptStart.y+1);
		aaDataRule[m_ptNowRule.y-1][m_ptNowRule.x] = 1;
		aaDataRule[m_ptNowRule.y][m_ptNowRule.x] = 1;
		effTouchRule.m_isShow = false;
		
		m_picMGBackRule.SetChildPos(effNowRule, m_ptNowRule.x*m_spaceSquare, m_ptNowRule.y*m_spaceSquare);
		m_picMGBackRule.ReSet();
		
		{   //计算解法
            // Solver: from the first node, it moves left, right, up or down in that order, never
            // straight back, onto cells below 990, two cells per step. Branches and opened gaps
            // are 990 or higher, so it follows only main-route cells. It keeps no visited set and
            // stops only at the node above ptEnd, so it depends on those cells forming a single
            // path.
            x = m_cDataRule.ptStart.x;
            y = m_cDataRule.ptStart.y+1;
            int f = -1;
            cntPaintRule = 0;
            aaPaintRule[cntPaintRule][0] = x;
            aaPaintRule[cntPaintRule++][1] = y;
            do{
        		if (f != 3 && m_cDataRule.aaData[y][x-1] > 0 && m_cDataRule.aaData[y][x-1] < 990){   //左可用，且不走回头路
        			f = 1;
        			aaPaintRule[cntPaintRule][0] = --x;
                    aaPaintRule[cntPaintRule++][1] = y;
        			aaPaintRule[cntPaintRule][0] = --x;
                    aaPaintRule[cntPaintRule++][1] = y;
        		}else if (f != 1 && m_cDataRule.aaData[y][x+1] > 0 && m_cDataRule.aaData[y][x+1] < 990){   //右可用，且不走回头路
        			f = 3;
        			aaPaintRule[cntPaintRule][0] = ++x;
                    aaPaintRule[cntPaintRule++][1] = y;
        			aaPaintRule[cntPaintRule][0] = ++x;
                    aaPaintRule[cntPaintRule++][1] = y;
        		}else if (f != 2 && m_cDataRule.aaData[y-1][x] > 0 && m_cDataRule.aaData[y-1][x] < 990){   //上可用，且不走回头路
        			f = 0;
        			aaPaintRule[cntPaintRule][0] = x;
                    aaPaintRule[cntPaintRule++][1] = --y;
        			aaPaintRule[cntPaintRule][0] = x;
                    aaPaintRule[cntPaintRule++][1] = --y;
        		}else if (f != 0 && m_cDataRule.aaData[y+1][x] > 0 && m_cDataRule.aaData[y+1][x] < 990){   //下可用，且不走回头路
        			f = 2;
                    aaPaintRule[cntPaintRule][0] = x;
                    aaPaintRule[cntPaintRule++][1] = ++y;
                    aaPaintRule[cntPaintRule][0] = x;
                    aaPaintRule[cntPaintRule++][1] = ++y;
        		}
            }while(y != m_cDataRule.ptEnd.y-1 || x != m_cDataRule.ptEnd.x);    //走到终点前一格为止
		}
		// A slower fade than in play, so each added cell appears gradually.
		m_picMGBackRule.timeEffect = 1000;
		flagPaintRule = 0; 
		ctimePaintRule.Set(0, 2000);
		
	}
	/**
	 * Replays the solved route in a loop driven by flagPaintRule and ctimePaintRule. Values 1 to
	 * cntPaintRule-1 add one cell per span of 200 while the marker glides along the route. 1000
	 * holds at the end for 1500, 2000 clears the trail and slides the marker back over 1000, and
	 * the next phase re-marks the entry and returns to 0.
	 */
	@Override
	void PaintRule(Point pt){
		int x,y,i,j;
		uiRule.OnPaintPre();
		Point ptShow = new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
		//画图
		if(ctimePaintRule.Get() == ctimePaintRule.GetSetTime()){
			if(flagPaintRule < cntPaintRule-1){
				flagPaintRule++;
				i = aaPaintRule[flagPaintRule-1][0];
				j = aaPaintRule[flagPaintRule-1][1];
				x = aaPaintRule[flagPaintRule][0];
				y = aaPaintRule[flagPaintRule][1];
				ctimePaintRule.Set(0, 200);
				// Marking the cell lets CMGBack fade in its piece.
				aaDataRule[y][x] = 1;
			}else if(flagPaintRule < 1000){
				i = aaPaintRule[cntPaintRule-1][0];
				j = aaPaintRule[cntPaintRule-1][1];
				m_picMGBackRule.SetChildPos(effNowRule, m_spaceSquare*i, m_spaceSquare*j);
				flagPaintRule = 1000;
				ctimePaintRule.Set(0, 1500);
			}else if(flagPaintRule < 2000){
				flagPaintRule = 2000;
				ctimePaintRule.Set(0, 1000);
				m_picMGBackRule.timeEffect = 1000;
				// Clearing the demo trail makes every cell fade out while the marker slides back.
				CGV.FillArrayInt2(aaDataRule,0,m_cDataRule.H,m_cDataRule.W);
			}else if(flagPaintRule < 3000){
				i = aaPaintRule[cntPaintRule-1][0];
				j = aaPaintRule[cntPaintRule-1][1];
				x = aaPaintRule[0][0];
				y = aaPaintRule[0][1];
				aaDataRule[m_ptNowRule.y-1][m_ptNowRule.x] = 1;
				aaDataRule[m_ptNowRule.y][m_ptNowRule.x] = 1;
				// The timer is at its end here, so the marker lands exactly on the first route
				// cell.
				m_picMGBackRule.SetChildPos(effNowRule, 
						m_spaceSquare*i+(x-i)*m_spaceSquare*ctimePaintRule.Get()/ctimePaintRule.GetSetTime(), 
						m_spaceSquare*j+(y-j)*m_spaceSquare*ctimePaintRule.Get()/ctimePaintRule.GetSetTime());
				m_picMGBackRule.timeEffect = 1000;
				flagPaintRule = 0;
				ctimePaintRule.Set(0, 1000);
			}
		}
		// Between phase changes the marker is placed by linear interpolation between the previous
		// and current cell. From column 5 to 6 with 100 of a span of 200 gone, x = 50 +
		// 1*10*100/200 = 55 pixels.
		if(flagPaintRule > 0 && flagPaintRule < 200){
			i = aaPaintRule[flagPaintRule-1][0];
			j = aaPaintRule[flagPaintRule-1][1];
			x = aaPaintRule[flagPaintRule][0];
			y = aaPaintRule[flagPaintRule][1];
			m_picMGBackRule.SetChildPos(effNowRule, 
					m_spaceSquare*i+(x-i)*m_spaceSquare*ctimePaintRule.Get()/ctimePaintRule.GetSetTime(), 
					m_spaceSquare*j+(y-j)*m_spaceSquare*ctimePaintRule.Get()/ctimePaintRule.GetSetTime());
		}else if(flagPaintRule == 2000){
			i = aaPaintRule[cntPaintRule-1][0];
			j = aaPaintRule[cntPaintRule-1][1];
			x = aaPaintRule[0][0];
			y = aaPaintRule[0][1];
			m_picMGBackRule.SetChildPos(effNowRule, 
					m_spaceSquare*i+(x-i)*m_spaceSquare*ctimePaintRule.Get()/ctimePaintRule.GetSetTime(), 
					m_spaceSquare*j+(y-j)*m_spaceSquare*ctimePaintRule.Get()/ctimePaintRule.GetSetTime());
		}
		uiRule.OnPaint(ptShow);
	}
}
