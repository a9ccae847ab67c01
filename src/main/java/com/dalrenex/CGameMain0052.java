/*
 * Runs a sliding-box puzzle on a 6-wide, 8-high board surrounded by a ring of edge cells. The
 * player presses an unused solution edge cell and sees arrows along that row or column up to the
 * first box; on release the whole run of boxes moves one cell inward. The level ends normally when
 * every target cell is covered, and fails when no usable edge cell is left. The inner data class
 * builds each level by packing boxes into a target block, then pulling them outward from random
 * edges and recording each pull in aaMove, so replaying the moves in reverse order solves it.
 * OnPaint drives a flag state machine (Timer, then UpdateFlag), SaveData and LoadData keep a
 * 22-slot undo ring, a help view replays solution steps from the start, and a 6×6 demo board
 * animates the rules with the same generator and Move.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.lang.reflect.Array;

//人偶电车
public class CGameMain0052 extends CGameMainBase{
	/**
	 * Largest board width and height. Every screen grid is sized MY+2 by MX+2, so board cell (x,y)
	 * is drawn at [y+1][x+1], and row 0, row H+1, column 0 and column W+1 form the edge ring.
	 */
	int MX = 6;
	int MY = 8;
	/**
	 * MC bounds the number of generated moves (aaMove rows, help arrows), and MBox bounds the
	 * number of boxes (aaBox rows, box sprites at aEffArrow[10..29]).
	 */
	int MC = 10;
	int MBox = 20;
	CGameData052 m_cData = new CGameData052();

	/**
	 * Edge cells the player has already pushed from, in ring coordinates. UpdateData and the hit
	 * test treat a cell as selectable only while this is false and the level's own aaIsUsed marks
	 * it as a solution edge.
	 */
	boolean[][] aaIsUsed;
	boolean[][] aaIsUsed2;//临时存储
	CUiPic[][] aaPicBack;
	CUiPic[][] aaPicEnd;

	CUiEffect[] aEffArrow;
	CUiEffect[] aEffHelp;
	int[][] aaBox0;//开始时的箱子情况
	int[][] aaBox2;//临时存储
	int[][][] aaaSave;//存储的步骤（可以撤销）最多的存储（第几步，第几个箱子，5个属性）
	boolean[][][] aaaSaveUsed;//存储的步骤（可以撤销）最多的存储（第几步，y，x）
	int minSave;//最早可以撤销到的存储
	int nowSave;//当前存储的序号
	CUiEffect[] aEffPush;
	CUiEffect[] aEffFocus;
	Bitmap[] aBmpMain;
	int space = 60;
	Bitmap[] aBmpArrow;

	/**
	 * Set true when the push animation state 1000 starts and cleared by SaveData and LoadData.
	 * While it is true, the undo button reloads the current slot instead of the previous one.
	 */
	boolean isEffectShow = false;//当前是否是正在播放动画的状态
	int m_timePlayPre = -1;//播放前面的特效
	boolean isGoodEnd;//当前结束时是正常结束还是不得不结束
	
	boolean isShowHelp = false;
	int[] aSelect = new int[2];//当前选择的箭头位置（x、y）
	boolean m_isShowHelp = false;
	/**
	 * -1 during normal play; otherwise holds the help count taken when help was opened. SaveData
	 * records nothing while it is not -1, so the help view never enters the undo ring.
	 */
	int flagShowHelp = -1;
	
	int MXR = 6;
	int MYR = 6;
	int cntPaintRule;//一共有多少步移动
	CGameData052 cDataR = new CGameData052();
	CUiPic[][] aaPicBackR;
	CUiPic[][] aaPicEndR;
	CUiEffect[] aEffBoxR;
	int[][] aaBox0R;//开始时的箱子情况
	int[][] aaData0R;

	/**
	 * Builds every sprite once for the largest board; CreateGameData later only repositions, shows
	 * or hides them and swaps their bitmaps.
	 */
	public CGameMain0052() {
		super(R.drawable.back014,btnHelp,btnPre,2);

		aaIsUsed = new boolean[MY + 2][MX+2];
		aaIsUsed2 = new boolean[MY + 2][MX+2];
		aaPicBack = new CUiPic[MY + 2][MX+2];
		aaPicEnd = new CUiPic[MY + 2][MX+2];
		// Slots 0 to 9 hold the preview arrows (at most one edge arrow plus 8 column cells). Slots
		// 10 onward hold one sprite per box, so SetData0 can clear previews without touching
		// boxes.
		aEffArrow = new CUiEffect[30];
		aEffHelp = new CUiEffect[MC];
		aaBox0 = new int[MBox][5];
		aaBox2 = new int[MBox][5];
		aaaSave = new int[22][MBox][5];
		aaaSaveUsed = new boolean[22][MY+2][MX+2];
		aEffPush = new CUiEffect[2];
		aEffFocus = new CUiEffect[2];
		aBmpArrow = new Bitmap[22];
		
		for(int y=0;y<MY + 2;y++){
			for(int x=0;x<MX + 2;x++){
				// Each background cell gets an overlay child at alpha 128. The overlay shows the
				// target marker on board cells and the direction arrow on edge cells.
				aaPicBack[y][x] = new CUiPic(R.drawable.g001_200);
				Add(aaPicBack[y][x],0 + space * x,60 + space * y);
				aaPicEnd[y][x] = new CUiPic(-1);
				aaPicEnd[y][x].m_alpha = 128;
				aaPicBack[y][x].Add(aaPicEnd[y][x],0,0);
			}
		}

		for(int i=0;i<30;i++){
			aEffArrow[i] = new CUiEffect();
			Add(aEffArrow[i],0,0);
		}
		for(int i=0;i<aEffHelp.length;i++){
			aEffHelp[i] = new CUiEffect();
			Add(aEffHelp[i],0,0);
		}		
		for(int i=0;i<2;i++){
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i],0,0);
		}
		for(int i=0;i<2;i++){
			aEffPush[i] = new CUiEffect();
			Add(aEffPush[i],0,0);
		}
		
		// Two focus frames, offset by -5 so they surround the 60-pixel cell. Only frame 0 is shown
		// when a cell is selected.
		aEffFocus[0].SetMove1(1,0,100,ImageHW.GetBmp(R.drawable.square_60_select),-5,-5,-5,-5);
		aEffFocus[1].SetMove1(1,0,100,ImageHW.GetBmp(R.drawable.square_60_select2),-5,-5,-5,-5);
		
		aaPicBackR = new CUiPic[MYR][MXR];
		aaPicEndR = new CUiPic[MYR][MXR];
		aEffBoxR = new CUiEffect[MBox];
		aaBox0R = new int[MBox][5];
		aaData0R = new int[MYR][MXR];
		for(int y=0;y<MYR;y++){
			for(int x=0;x<MXR;x++){
				aaPicBackR[y][x] = new CUiPic(R.drawable.g001_200);
				uiRule.Add(aaPicBackR[y][x],60 + space * x,60 + space * y);
				aaPicEndR[y][x] = new CUiPic(R.drawable.g001_220);
				aaPicEndR[y][x].m_alpha = 64;
				aaPicBackR[y][x].Add(aaPicEndR[y][x],0,0);
			}
		}		
		for(int i=0;i<MBox;i++){
			aEffBoxR[i] = new CUiEffect();
			uiRule.Add(aEffBoxR[i]);
		}
		
		ptR = new Point();

		// Bitmap table used by index: 0 is a plain cell and 7 an available edge cell. 10 is the
		// edge arrow, 11 to 32 are 22 animation frames for the preview arrows, and 40 plus a box
		// type gives that box's image.
		aBmpMain = new Bitmap[50];
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g001_200);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g001_001);//红色箱子
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g001_220);//红色结束
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g001_004);//版头
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g001_005);//版头
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g001_006);//版头
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g001_007);//版头
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g001_002);//可走格子
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.arrow);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g037_000);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g037_001);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g037_002);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g037_003);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g037_004);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g037_005);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g037_006);
		aBmpMain[17] = ImageHW.GetBmp(R.drawable.g037_007);
		aBmpMain[18] = ImageHW.GetBmp(R.drawable.g037_008);
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.g037_009);
		aBmpMain[20] = ImageHW.GetBmp(R.drawable.g037_010);
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g037_011);
		aBmpMain[22] = ImageHW.GetBmp(R.drawable.g037_012);
		aBmpMain[23] = ImageHW.GetBmp(R.drawable.g037_013);
		aBmpMain[24] = ImageHW.GetBmp(R.drawable.g037_014);
		aBmpMain[25] = ImageHW.GetBmp(R.drawable.g037_015);
		aBmpMain[26] = ImageHW.GetBmp(R.drawable.g037_016);
		aBmpMain[27] = ImageHW.GetBmp(R.drawable.g037_017);
		aBmpMain[28] = ImageHW.GetBmp(R.drawable.g037_018);
		aBmpMain[29] = ImageHW.GetBmp(R.drawable.g037_019);
		aBmpMain[30] = ImageHW.GetBmp(R.drawable.g037_020);
		aBmpMain[31] = ImageHW.GetBmp(R.drawable.g037_021);
		aBmpMain[32] = ImageHW.GetBmp(R.drawable.g037_022);
		aBmpMain[40] = ImageHW.GetBmp(R.drawable.g037_030);
		aBmpMain[41] = ImageHW.GetBmp(R.drawable.g037_031);
		aBmpMain[42] = ImageHW.GetBmp(R.drawable.g037_032);
	}
	
	/**
	 * Hides focus frames, push effects, help arrows and preview arrow slots 0 to 9, then re-shows
	 * every overlay. The overlay under a selected edge cell is hidden only while that cell is
	 * selected.
	 */
	public void SetData0(){
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		aEffPush[0].m_isShow = false;
		aEffPush[1].m_isShow = false;
		for(int i=0;i<aEffHelp.length;i++){
			aEffHelp[i].m_isShow = false;
		}
		for(int i=0;i<10;i++){
			aEffArrow[i].m_isShow = false;
		}
		
		for(int y=0;y<MY + 2;y++){
			for(int x=0;x<MX + 2;x++){
				aaPicEnd[y][x].m_isShow = true;
			}
		}
	}

	@Override
	void CreateGameData() {
		super.CreateGameData();
		
		SetData0();
		for(int i=0;i<30;i++){
			aEffArrow[i].m_isShow = false;
		}	
		for(int y=0;y<MY + 2;y++){
			for(int x=0;x<MX + 2;x++){
				aaPicBack[y][x].m_isShow = false;
			}
		}
		for(int y=0;y<MY + 2;y++){
			for(int x=0;x<MX + 2;x++){
				aaIsUsed[y][x] = false;
			}
		}
		
		int level = CGV.levelSelect;
		// The seed combines mode and level, so each mode/level pair reseeds the generator the same
		// way.
		m_cData.SetRandSeed(CGV.modeSelect*10000000 + level);
		int initW = 6;
		int initH = 8;
		int initC;
		// Mode 0 levels below 5 use 3 moves. Otherwise the move count is modeSelect+4, e.g. mode 2
		// gives 6 moves, and GetData clamps it to at least 3.
		if(CGV.modeSelect ==0&&level<5){
			initC = 3;
		}else{
			initC = CGV.modeSelect + 4;
		}

		m_cData.GetData(initW,initH,initC);
		Point ptLT = new Point();
		// With W=6 and H=8 the x offset is (8-6-2)*30=0 and the y offset is (10-8-2)*30+90=90.
		// Cell x then lands at ptLT.x+(x+1)*60.
		ptLT.set((MX+2 - m_cData.W - 2) * space/2, (MY+2 - m_cData.H - 2) * space/2+90);
		// Keeps a copy of the generated start boxes; SetHelp restores it to show the solution from
		// the beginning.
		for(int i=0;i<m_cData.cntBox;i++){
			for(int j=0;j<5;j++){
				aaBox0[i][j] = m_cData.aaBox[i][j];
			}
		}
		for(int y=0;y<m_cData.H;y++){
			for(int x=0;x<m_cData.W;x++){
				SetChildPos(aaPicBack[y+1][x+1], ptLT.x+(x+1)*space, ptLT.y+(y+1)*space);
				aaPicBack[y+1][x+1].m_isShow = true;
				aaPicBack[y+1][x+1].m_bmpArea = aBmpMain[0];
				//结束处理
				int end = m_cData.aaEnd[y][x];
				// Target cells carry 1 in aaEnd, so end%10+1 picks aBmpMain[2]. Cells with -1 get
				// no overlay.
				if(end>=0){
					aaPicEnd[y+1][x+1].m_bmpArea = aBmpMain[end%10+1];
				}else{
					aaPicEnd[y+1][x+1].m_bmpArea = null;
				}
				aaPicEnd[y+1][x+1].m_alpha = 64;
			}
		}

		// Lays out the four edge strips. Each arrow is rotated to point into the board: 90 on the
		// top row, 270 on the bottom, 0 on the left column, 180 on the right.
		int y = 0;
		for(int x=1;x<m_cData.W+1;x++){
			SetChildPos(aaPicBack[y][x], ptLT.x+space*x, ptLT.y+space*y);
			aaPicBack[y][x].m_isShow = true;
			aaPicBack[y][x].m_bmpArea = aBmpMain[7];
			aaPicEnd[y][x].m_bmpArea = aBmpMain[10];
			aaPicEnd[y][x].rotation = 90;
			aaPicEnd[y][x].m_alpha = 128;
		}	
		y = m_cData.H + 1;
		for(int x=1;x<m_cData.W+1;x++){
			SetChildPos(aaPicBack[y][x], ptLT.x+space*x, ptLT.y+space*y);
			aaPicBack[y][x].m_isShow = true;
			aaPicBack[y][x].m_bmpArea = aBmpMain[7];
			aaPicEnd[y][x].m_bmpArea = aBmpMain[10];
			aaPicEnd[y][x].rotation = 270;
			aaPicEnd[y][x].m_alpha = 128;
		}	
		
		int x = 0;
		for(int yy=1;yy<m_cData.H+1;yy++){
			SetChildPos(aaPicBack[yy][x], ptLT.x+space*x, ptLT.y+space*yy);
			aaPicBack[yy][x].m_isShow = true;
			aaPicBack[yy][x].m_bmpArea = aBmpMain[7];
			aaPicEnd[yy][x].m_bmpArea = aBmpMain[10];
			aaPicEnd[yy][x].rotation = 0;
			aaPicEnd[yy][x].m_alpha = 128;
		}	
		x = m_cData.W + 1;
		for(int yy=1;yy<m_cData.H+1;yy++){
			SetChildPos(aaPicBack[yy][x], ptLT.x+space*x, ptLT.y+space*yy);
			aaPicBack[yy][x].m_isShow = true;
			aaPicBack[yy][x].m_bmpArea = aBmpMain[7];
			aaPicEnd[yy][x].m_bmpArea = aBmpMain[10];
			aaPicEnd[yy][x].rotation = 180;
			aaPicEnd[yy][x].m_alpha = 128;
		}
		
		//最大的帮助显示次数
		int maxTime = (CGV.modeSelect==4) ? m_cData.C /2-1 : m_cData.C /2;
		btnHelp.SetMaxHelp(maxTime,0);
		
		// Order matters: nowSave is set to -1 just before SaveData, which raises it to 0, so slot
		// 0 holds the start position and the undo button starts disabled.
		UpdateData();
		nowSave = -1;
		minSave = 0;
		aSelect[0] = -1;
		flagShowHelp = -1;
		SaveData();
		isShowHelp = false;
		isGoodEnd = false;
		CGameMain.modeWin = 24;
	}

	/**
	 * Appends a snapshot of box rows (first 5 columns) and used edge cells to the undo ring. It
	 * does nothing while the help view is active.
	 */
	public void SaveData() {
		if(flagShowHelp==-1){
			isEffectShow = false;
			nowSave++;
			// Undo history is a ring of 22 slots indexed by nowSave % 22. minSave is raised so it
			// never falls more than 21 below nowSave.
			if(minSave<nowSave-21){
				minSave = nowSave-21;
			}
			// Example: at nowSave=25, minSave becomes 4 and the slot is 25%22=3, so slots hold
			// saves 4 to 25, exactly 22 entries, and save 3 was just overwritten.
			int saveMain = nowSave % 22;
			for(int i=0;i<m_cData.cntBox;i++)
				for(int j=0;j<5;j++)
					aaaSave[saveMain][i][j] = m_cData.aaBox[i][j];
			for(int y=0;y<m_cData.H+2;y++)
				for(int x=0;x<m_cData.W+2;x++)
					aaaSaveUsed[saveMain][y][x] = aaIsUsed[y][x];
			// Flag 2 is set when nothing older than the current save exists; otherwise 0.
			btnPre.SetFlag((nowSave==minSave) ? 2 : 0);
		}
	}
	/**
	 * Restores snapshot n, clamped to minSave, and makes it current. Later saves stay in the ring
	 * but are overwritten by the next SaveData.
	 */
	public void LoadData(int n) {
		isEffectShow = false;
		if(n<minSave){
			n = minSave;
		}
		nowSave = n;
		n = n % 22;
		// The grid is cleared before SetData rewrites each box cell, because SetData only writes a
		// box's own cells and would leave stale codes elsewhere. SetData also resets each box's
		// start to its end, so no box animates after the load.
		for(int y=0;y<m_cData.H;y++)
			for(int x=0;x<m_cData.W;x++)
				m_cData.aaData[y][x] = -1;
		for(int i=0;i<m_cData.cntBox;i++){
			for(int j=0;j<5;j++){
				m_cData.aaBox[i][j] = aaaSave[n][i][j];
			}
			m_cData.SetData(m_cData.aaBox[i][3], m_cData.aaBox[i][4], m_cData.aaBox[i][0], i);
		}
		for(int y=0;y<m_cData.H+2;y++)
			for(int x=0;x<m_cData.W+2;x++)
				aaIsUsed[y][x] = aaaSaveUsed[n][y][x];
		isGoodEnd = false;
		btnPre.SetFlag((nowSave==minSave) ? 2 : 0);
		
		SetData0();//清空
		aSelect[0] = -1;
		UpdateData();
		// Setting both flags to 100 skips UpdateFlag's transition code and drops straight back to
		// the idle state, cancelling any running push animation.
		m_flagMain = 100;
		m_flagNext = 100;
		CGameMain.SetFlag100();
	}

	/**
	 * Redraws static state: each box sprite sits still at its end cell, target overlays are dimmed
	 * to 64, and each edge cell is highlighted (bitmap 7, alpha 128) only if it is a solution edge
	 * not yet used. Always returns false.
	 */
	public boolean UpdateData() {		
		Point pt = new Point();

		//0：-y
		//1：-x
		//2：+y
		//3：+x
		Point ptB = new Point();
		// Box sprites are offset by 5 pixels into their cell, matching the push animation start
		// points in UpdateFlag.
		for(int i=0;i<m_cData.cntBox;i++){
			ptB.set(aaPicBack[m_cData.aaBox[i][4]+1][m_cData.aaBox[i][3]+1].m_ptPos.x+5,aaPicBack[m_cData.aaBox[i][4]+1][m_cData.aaBox[i][3]+1].m_ptPos.y+5);
			aEffArrow[i+10].SetMove1(1,0,500,aBmpMain[m_cData.aaBox[i][0]+40],ptB.x,ptB.y,ptB.x,ptB.y);
		}		
		for(int y=0;y<m_cData.H;y++){
			for(int x=0;x<m_cData.W;x++){
				aaPicEnd[y+1][x+1].m_alpha = 64;
			}
		}
		int y = 0;
		for(int x=1;x<m_cData.W+1;x++){
			if(!(aaIsUsed[y][x])&&m_cData.aaIsUsed[y][x]){
				aaPicBack[y][x].m_bmpArea = aBmpMain[7];
				aaPicEnd[y][x].m_alpha = 128;
			}else{
				aaPicBack[y][x].m_bmpArea = aBmpMain[0];
				aaPicEnd[y][x].m_alpha = 64;
			}
		}
		y = m_cData.H+1;
		for(int x=1;x<m_cData.W+1;x++){
			if(!(aaIsUsed[y][x])&&m_cData.aaIsUsed[y][x]){
				aaPicBack[y][x].m_bmpArea = aBmpMain[7];
				aaPicEnd[y][x].m_alpha = 128;
			}else{
				aaPicBack[y][x].m_bmpArea = aBmpMain[0];
				aaPicEnd[y][x].m_alpha = 64;
			}
		}
		int x = 0;
		for(int yy=1;yy<m_cData.H+1;yy++){
			if(!(aaIsUsed[yy][x])&&m_cData.aaIsUsed[yy][x]){
				aaPicBack[yy][x].m_bmpArea = aBmpMain[7];
				aaPicEnd[yy][x].m_alpha = 128;
			}else{
				aaPicBack[yy][x].m_bmpArea = aBmpMain[0];
				aaPicEnd[yy][x].m_alpha = 64;
			}
		}
		x = m_cData.W + 1;
		for(int yy=1;yy<m_cData.H+1;yy++){
			if(!(aaIsUsed[yy][x])&&m_cData.aaIsUsed[yy][x]){
				aaPicBack[yy][x].m_bmpArea = aBmpMain[7];
				aaPicEnd[yy][x].m_alpha = 128;
			}else{
				aaPicBack[yy][x].m_bmpArea = aBmpMain[0];
				aaPicEnd[yy][x].m_alpha = 64;
			}
		}
		return false;
	}
	/**
	 * Runs the entry code for a state only once, when m_flagNext differs from m_flagMain, and then
	 * restarts m_ctimeFlag so that Timer fires after m_timeFlag.
	 */
	public void UpdateFlag(){
		if(m_flagMain != m_flagNext){
			m_flagMain = m_flagNext;
			switch(m_flagMain){
			case 1: 
				m_timeFlag = 100; 
				break;			
			case 100: 
				m_timeFlag = 10000000; 
				break;
			case 1000: 
				btnPre.SetFlag(0);
				isEffectShow = true;
				// Example: _numPush=2 gives m_timeFlag=800. The pushing bar takes 300, the boxes
				// start moving at 300 and take 500, so the state ends as the last box stops.
				m_timeFlag = m_cData._numPush*100+600; 
				isGoodEnd = true;
				Point ptA = new Point();
				Point ptB = new Point();
				for(int i=0;i<m_cData.cntBox;i++){
					ptA.set(aaPicBack[m_cData.aaBox[i][2]+1][m_cData.aaBox[i][1]+1].m_ptPos.x+5,aaPicBack[m_cData.aaBox[i][2]+1][m_cData.aaBox[i][1]+1].m_ptPos.y+5);
					ptB.set(aaPicBack[m_cData.aaBox[i][4]+1][m_cData.aaBox[i][3]+1].m_ptPos.x+5,aaPicBack[m_cData.aaBox[i][4]+1][m_cData.aaBox[i][3]+1].m_ptPos.y+5);
					aEffArrow[i+10].SetMove1(1,m_cData._numPush*100+100,500,aBmpMain[m_cData.aaBox[i][0]+40],ptA.x,ptA.y,ptB.x,ptB.y);
				}
				// isGoodEnd becomes false as soon as one target cell is empty. Setting y to 100
				// also ends the outer loop, because y<H then fails.
				for(int y=0;y<m_cData.H;y++){
					for(int x=0;x<m_cData.W;x++){
						if(m_cData.aaData[y][x]<0&&m_cData.aaEnd[y][x]>=0){
							y = 100;
							isGoodEnd = false;
							break;
						}
					}
				}
				break;
			// Final states: 10000 ends normally and 20000 fails. Each one hands control to
			// CGameMain through its own flag after 100.
			case 10000: 
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999; 
				break;			
			case 20000: 
				m_timeFlag = 100;
				SetData0();//清空
				CGameMain.m_flagNext = 19999; 
				break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	
	/**
	 * Called when a push animation finishes or is cut short. It settles the board, chooses the
	 * next state (idle, normal end, or failure when no selectable edge cell remains), and then
	 * records an undo snapshot.
	 */
	void SetFlag100() {
		SetData0();
		UpdateData();
		if(!isGoodEnd){
			//检查时是否已经结束
			int y = 0;
			// Scans the whole ring grid. Only edge cells can be selectable, because the level only
			// ever marks edge cells in its aaIsUsed.
			for(y=0;y<MY + 2;y++){
				for(int x=0;x<MX + 2;x++){
					if(!aaIsUsed[y][x]&&m_cData.aaIsUsed[y][x]){
						y = 100;
						break;
					}
				}
			}
			if(y>=100){
				m_flagNext = 100;
			}else{
				//直接判断失败
				m_flagNext = 20000;
			}
		}else{
			m_flagNext = 10000;
		}
		// Runs after the board has changed, so each push adds one snapshot. When reached from the
		// help toggle, SaveData skips it because flagShowHelp is no longer -1.
		SaveData();
	}

	/**
	 * Advances a state only when it is stable and its timer has reached m_timeFlag: state 1
	 * becomes idle, and state 1000 settles via SetFlag100.
	 */
	public void Timer(){
		if(m_flagMain == m_flagNext){
			int timeNow = m_ctimeFlag.Get();			
			if(timeNow==m_timeFlag){
				switch(m_flagMain){
				case 1: m_flagNext = 100;break;
				case 1000: 
					SetFlag100();
					break;
				}
			}
		}
	}

	/**
	 * Swaps the live board for the help view and back. Entering stashes the current grid, boxes
	 * and used edges in aaIsUsed2 and aaBox2, then shows the start position. Leaving restores the
	 * stash.
	 */
	public void SetHelp(){
		m_isShowHelp = btnHelp.isShowHelp;
		SetData0();//清空
		aSelect[0] = -1;
		
		// The used-edge flags are cleared here, so every solution edge looks available during
		// help. OnMessage blocks input while help is shown.
		if(btnHelp.isShowHelp){		
			int x,y;
			for(y=0;y<m_cData.H;y++)
				for(x=0;x<m_cData.W;x++)
					m_cData.aaData[y][x] = -1;
			for(y=0;y<m_cData.H+2;y++)
				for(x=0;x<m_cData.W+2;x++){
					aaIsUsed2[y][x] = aaIsUsed[y][x];
					aaIsUsed[y][x] = false;
				}
			
			for(int i=0;i<m_cData.cntBox;i++){
				for(int j=0;j<5;j++){
					aaBox2[i][j] = m_cData.aaBox[i][j];
					m_cData.aaBox[i][j] = aaBox0[i][j];
				}
				m_cData.SetData(m_cData.aaBox[i][3], m_cData.aaBox[i][4], m_cData.aaBox[i][0], i);
			}
			// With no help steps taken, a flashing arrow is placed above every solution edge cell,
			// without revealing their order.
			if(flagShowHelp == 0){
				int cntEff = 0;
				y = 0;
				for(x=1;x<m_cData.W+1;x++){
					if(m_cData.aaIsUsed[y][x]){
						aEffHelp[cntEff++].SetFlash(1,0,800000000,ImageHW.GetBmp(R.drawable.arrow),800000.0F,aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-60,aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-30,0xFF,0xFF,0,0,1,1,1,1);
					}
				}
				y = m_cData.H + 1;
				for(x=1;x<m_cData.W+1;x++){
					if(m_cData.aaIsUsed[y][x]){
						aEffHelp[cntEff++].SetFlash(1,0,800000000,ImageHW.GetBmp(R.drawable.arrow),800000.0F,aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-60,aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-30,0xFF,0xFF,0,0,1,1,1,1);
					}
				}
				x = 0;
				for(y=1;y<m_cData.H+1;y++){
					if(m_cData.aaIsUsed[y][x]){
						aEffHelp[cntEff++].SetFlash(1,0,800000000,ImageHW.GetBmp(R.drawable.arrow),800000.0F,aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-60,aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-30,0xFF,0xFF,0,0,1,1,1,1);
					}
				}
				x = m_cData.W + 1;
				for(y=1;y<m_cData.H+1;y++){
					if(m_cData.aaIsUsed[y][x]){
						aEffHelp[cntEff++].SetFlash(1,0,800000000,ImageHW.GetBmp(R.drawable.arrow),800000.0F,aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-60,aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-30,0xFF,0xFF,0,0,1,1,1,1);
					}
				}
			}else{
				//按解法顺序显示前几步
				int cntEff = 0;
				// Shows the first m_nowHelp solution steps, with arrows staggered by 500 each. The
				// solution runs backwards through aaMove, so step i uses index C-1-i; e.g. with
				// C=5, step 0 is the last recorded pull, aaMove[4].
				for(int i=0;i<btnHelp.m_nowHelp;i++){
					x = 0;
					y = 0;
					int index = m_cData.C - 1 - i;
					// Maps the edge a move was pulled from to its ring cell: 0 is the top row, 1
					// the left column, 2 the bottom row, and 3 the right column.
					switch(m_cData.aaMove[index][2]){
					case 0: y = 0;x = m_cData.aaMove[index][0]+1;break;
					case 1: x = 0;y = m_cData.aaMove[index][1]+1;break;
					case 2: y = m_cData.H+1;x = m_cData.aaMove[index][0]+1;break;
					default: x = m_cData.W+1;y = m_cData.aaMove[index][1]+1;break;
					}
					aEffHelp[cntEff++].SetMove1(0,i*500,500,aBmpMain[9],aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-60,aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-30);
					
				}
			}	
		}else{
			// Leaving help clears flagShowHelp first, so later SaveData calls record again.
			flagShowHelp = -1;
			int x,y;
			for(y=0;y<m_cData.H;y++)
				for(x=0;x<m_cData.W;x++)
					m_cData.aaData[y][x] = -1;
			for(int i=0;i<m_cData.cntBox;i++){
				for(int j=0;j<5;j++){
					m_cData.aaBox[i][j] = aaBox2[i][j];
				}
				m_cData.SetData(m_cData.aaBox[i][3], m_cData.aaBox[i][4], m_cData.aaBox[i][0], i);
			}
			for(y=0;y<m_cData.H+2;y++)
				for(x=0;x<m_cData.W+2;x++){
					aaIsUsed[y][x] = aaIsUsed2[y][x];
				}
		}
		UpdateData();
	}
	
	@Override
	public void OnPaint(Point pt) {
		if(m_isShowHelp!=btnHelp.isShowHelp){
			SetHelp();
		}
		
		Timer();
		
		UpdateFlag();
		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt, int message,int wParam,int lParam) {
		if(m_flagMain > 0){
			super.OnMessage(pt, message,wParam,lParam);

			if(message == -1){
				isShowHelp = false;
			}
			if(CGV.IsMouseUp(btnPre)){
				// During a push animation isEffectShow is true and the push is not yet saved, so
				// reloading nowSave cancels it. Otherwise nowSave-1 steps back one push.
				LoadData(isEffectShow?nowSave:(nowSave-1));
			}else if(m_isShowHelp!=btnHelp.isShowHelp&& !isGoodEnd){
				flagShowHelp = btnHelp.m_nowHelp;
				SetFlag100();
				m_flagMain = 100;
				SetHelp();
			}else if(m_flagMain==100||m_flagMain==1000){
				// No edits are possible after a normal end or while help is shown.
				if(isGoodEnd || btnHelp.isShowHelp){//正常游戏结束或正在显示帮助时不能操作
				}else{
					int xSelect = -1;
					int ySelect = -1;
					//觉得移动框
					if(message == 1 || message == 2){ //按下或移动
						// Finds the first selectable edge cell under the pointer; setting y to
						// MY+2 ends the outer loop as well.
						int x,y;
						for(y=0;y<MY + 2;y++){
							for(x=0;x<MX + 2;x++){
								if(!(aaIsUsed[y][x])&&m_cData.aaIsUsed[y][x]&&CGV.IsInRect2(pt.x, pt.y, aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,space,space)){
									// Touching a new cell during a push animation finishes that
									// push at once, so the next selection works on settled data.
									if(m_flagMain==1000){
										SetFlag100();
										m_flagMain = 100;
									}
									xSelect = x;
									ySelect = y;
									y = MY + 2;
									break;
								}
							} 
						} 
					}
					if(m_flagMain==100){
						if(message != -1&&xSelect>=0){
							// The preview is rebuilt only when the selection moves to a different
							// cell, since the arrow animations would restart on every move
							// message.
							if((xSelect!= aSelect[0]) || (ySelect!= aSelect[1])){
								//清除
								SetData0();
								aSelect[0] = xSelect;
								aSelect[1] = ySelect;
							
								aEffFocus[0].m_isShow = true;
								aEffFocus[0].m_ptPos.set(aaPicBack[ySelect][xSelect].m_ptPos.x, aaPicBack[ySelect][xSelect].m_ptPos.y);
								
								aaPicEnd[aSelect[1]][aSelect[0]].m_isShow = false;
							
								int cntEff = 0;
								// Loads the 22 animation frames 11 to 32. Each later arrow starts
								// its frames at (cntEff*5)%22, so neighbouring arrows run out of
								// phase, e.g. arrow 2 starts at frame 10.
								for(int i=0;i<22;i++){//产生颜色
									aBmpArrow[i] = aBmpMain[i+11];
								}						
								if (ySelect == 0) {
									aEffArrow[cntEff++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000.0F, aaPicBack[ySelect][xSelect].m_ptPos.x, aaPicBack[ySelect][xSelect].m_ptPos.y,aaPicBack[ySelect][xSelect].m_ptPos.x, aaPicBack[ySelect][xSelect].m_ptPos.y,128, 128, 90, 90, 1, 1, 1, 1);
									// Arrows follow the column from the top through empty cells
									// and stop at the first box, showing how far the push bar will
									// travel.
									for (int y = 0; y < m_cData.H; y++) {
										for(int i=0;i<22;i++){//产生颜色
											aBmpArrow[i] = aBmpMain[(cntEff*5+i)%22+11];
										}							
										if (m_cData.aaData[y][xSelect - 1] == -1) {
											aEffArrow[cntEff++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000.0F, aaPicBack[y + 1][xSelect].m_ptPos.x, aaPicBack[y + 1][xSelect].m_ptPos.y, aaPicBack[y + 1][xSelect].m_ptPos.x, aaPicBack[y + 1][xSelect].m_ptPos.y, 128,128, 90, 90, 1, 1, 1, 1);
										} else {
											break;
										}
									}
								} else if (ySelect == m_cData.H + 1) {
									aEffArrow[cntEff++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000.0F, aaPicBack[ySelect][xSelect].m_ptPos.x, aaPicBack[ySelect][xSelect].m_ptPos.y,aaPicBack[ySelect][xSelect].m_ptPos.x, aaPicBack[ySelect][xSelect].m_ptPos.y,128, 128, 270, 270, 1, 1, 1, 1);
									for (int y = 0; y < m_cData.H; y++) {
										for(int i=0;i<22;i++){//产生颜色
											aBmpArrow[i] = aBmpMain[(cntEff*5+i)%22+11];
										}							
										if (m_cData.aaData[m_cData.H - y - 1][xSelect - 1] == -1) {
											aEffArrow[cntEff++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000.0F, aaPicBack[m_cData.H - y ][xSelect].m_ptPos.x, aaPicBack[m_cData.H - y ][xSelect].m_ptPos.y, aaPicBack[m_cData.H - y ][xSelect].m_ptPos.x, aaPicBack[m_cData.H - y ][xSelect].m_ptPos.y,128, 128, 270, 270, 1, 1, 1, 1);
										} else {
											break;
										}
									}
								} else if (xSelect == 0) {
									aEffArrow[cntEff++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000.0F, aaPicBack[ySelect][xSelect].m_ptPos.x, aaPicBack[ySelect][xSelect].m_ptPos.y,aaPicBack[ySelect][xSelect].m_ptPos.x, aaPicBack[ySelect][xSelect].m_ptPos.y,128, 128, 0, 0, 1, 1, 1, 1);
									for (int x = 0; x < m_cData.W; x++) {
										for(int i=0;i<22;i++){//产生颜色
											aBmpArrow[i] = aBmpMain[(cntEff*5+i)%22+11];
										}							
										if (m_cData.aaData[ySelect-1][x] == -1) {
											aEffArrow[cntEff++].SetMovie3(1, 0, 800000000, aBmpArrow, 22,  800000.0F, aaPicBack[ySelect][x + 1].m_ptPos.x, aaPicBack[ySelect][x + 1].m_ptPos.y, aaPicBack[ySelect][x + 1].m_ptPos.x, aaPicBack[ySelect][x + 1].m_ptPos.y, 128,128, 0, 0, 1, 1, 1, 1);
										} else {
											break;
										}
									}
								} else if (xSelect == m_cData.W + 1) {
									aEffArrow[cntEff++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000.0F, aaPicBack[ySelect][xSelect].m_ptPos.x, aaPicBack[ySelect][xSelect].m_ptPos.y,aaPicBack[ySelect][xSelect].m_ptPos.x, aaPicBack[ySelect][xSelect].m_ptPos.y,128, 128, 180, 180, 1, 1, 1, 1);
									for (int x = 0; x < m_cData.W; x++) {
										for(int i=0;i<22;i++){//产生颜色
											aBmpArrow[i] = aBmpMain[(cntEff*5+i)%22+11];
										}							
										if (m_cData.aaData[ySelect-1][m_cData.W - x - 1] == -1) {
											aEffArrow[cntEff++].SetMovie3(1, 0, 800000000, aBmpArrow, 22,  800000.0F,aaPicBack[ySelect][m_cData.W - x].m_ptPos.x, aaPicBack[ySelect][m_cData.W - x].m_ptPos.y, aaPicBack[ySelect][m_cData.W - x].m_ptPos.x, aaPicBack[ySelect][m_cData.W - x].m_ptPos.y, 128, 128, 180, 180, 1, 1, 1, 1);
										} else {
											break;
										}
									}
								}
							}
						}
						// Release pushes from the last selected cell, even if the pointer has
						// since left it.
						if(message == -1&&m_flagMain==100){ //松开时推动
							if(aSelect[0]>=0&&aSelect[1]>=0){
								int timePush;
								xSelect = aSelect[0];
								ySelect = aSelect[1];
								timePush = 0;
								// Each edge maps to the Move call that pushes away from it: top
								// gives mo 2 from row 0, bottom gives mo 0 from row H-1, left
								// gives mo 3, and right gives mo 1.
								if(ySelect==0){
									timePush = m_cData.Move(aSelect[0]-1,0,2);
								}else if(ySelect==m_cData.H+1){
									timePush = m_cData.Move(aSelect[0]-1,m_cData.H-1,0);
								}else if(xSelect==0){
									timePush = m_cData.Move(0,aSelect[1]-1,3);
								}else if(xSelect==m_cData.W+1){
									timePush = m_cData.Move(m_cData.W-1,aSelect[1]-1,1);
								}

								//推的特效
								SetData0();
								// The push bar slides from the edge cell over _numPush cells to
								// the cell just before the first box, e.g. _numPush=2 from the top
								// stops at ring row 2. On an empty line _numPush is H or W, so the
								// bar crosses the whole line.
								int x2 = 0;
								int y2 = 0;
								if(ySelect==0){
									x2 = aaPicBack[ySelect][xSelect].m_ptPos.x;
									y2 = aaPicBack[ySelect + m_cData._numPush][xSelect].m_ptPos.y + 5;
								}else if(ySelect==m_cData.H+1){
									x2 = aaPicBack[ySelect][xSelect].m_ptPos.x;
									y2 = aaPicBack[ySelect - m_cData._numPush][xSelect].m_ptPos.y - 5;
								}else if(xSelect==0){
									x2 = aaPicBack[ySelect][xSelect + m_cData._numPush].m_ptPos.x + 5;
									y2 = aaPicBack[ySelect][xSelect].m_ptPos.y;
								}else if(xSelect==m_cData.W+1){
									x2 = aaPicBack[ySelect][xSelect - m_cData._numPush].m_ptPos.x - 5;
									y2 = aaPicBack[ySelect][xSelect].m_ptPos.y;
								}
								aEffPush[0].SetMove1(3,0,m_cData._numPush*100+100,aBmpMain[7],aaPicBack[ySelect][xSelect].m_ptPos.x,aaPicBack[ySelect][xSelect].m_ptPos.y,x2,y2);
								// The second effect fades the bar out at its end point, starting
								// as the first effect finishes.
								aEffPush[1].SetMove2(0,m_cData._numPush*100+100,200,aBmpMain[7],x2,y2,x2,y2,0xFF,0x00,0,0,1,1,1,1);
								aSelect[0] = -1;
								// Only a push that moved something consumes the edge cell and
								// starts state 1000. A failed push just redraws, and the cell
								// stays available.
								if(timePush>0){
									m_flagNext = 1000;
									aaIsUsed[ySelect][xSelect] = true;
									aaPicBack[ySelect][xSelect].m_bmpArea = aBmpMain[0];
									aaPicEnd[ySelect][xSelect].m_alpha = 64;
								}else{
									//更新框框
									UpdateData();
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	void FailToGame() {
		super.FailToGame();
		
		LoadData(nowSave-1);
	}

	@Override
	void CreateRuleData() {
		super.CreateRuleData();
	
		cDataR.SetRandSeed(2182342);
		cDataR.GetData(MXR, MYR, 6);
		CGV.CopyIntArray2(aaBox0R, cDataR.aaBox, cDataR.cntBox,5);
		CGV.CopyIntArray2(aaData0R, cDataR.aaData, cDataR.H, cDataR.W);
		for(int i=0;i<aEffBoxR.length;i++){
			aEffBoxR[i].m_isShow = false;
		}
		for(int y=0;y<cDataR.H;y++){
			for(int x=0;x<cDataR.W;x++){
				// Only target cells (aaEnd 1) show the faint marker.
				aaPicEndR[y][x].m_isShow = (cDataR.aaEnd[y][x]==1);
			}
		}
		UpdateDataR();

		cntPaintRule = cDataR.C;
		// flagPaintRule -1 means no demo step has played yet; the first step comes when the 2000
		// timer expires.
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}	
	
	Point ptR;
	@Override
	void PaintRule(Point pt){
		uiRule.OnPaintPre();				
		
		Point ptShow = new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);

		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
			// Once a step's 500 animation has ended, the sprites are snapped to their end cells
			// and the 1000 marker is removed.
			if(flagPaintRule>=1000){
				flagPaintRule = flagPaintRule % 1000;
				UpdateDataR();
				ctimePaintRule.Set(0, 500);
			}else if(flagPaintRule<cntPaintRule-1){
				
				// Example with C=6: steps go 0 to 5, each pushed as the matching solution move
				// aaMove[5-step]. After step 5 the value 5 is no longer below cntPaintRule-1, so
				// the pause branch runs next.
				flagPaintRule++;
				int i = cDataR.C - 1 - flagPaintRule;
				int x ,y,f;
				x = cDataR.aaMove[i][0];
				y = cDataR.aaMove[i][1];
				f = cDataR.aaMove[i][2];
				switch(f){
				case 0:	cDataR.Move(x,0,2);	break;
				case 1: cDataR.Move(0,y,3); break;
				case 2: cDataR.Move(x,cDataR.H-1,0); break;
				default: cDataR.Move(cDataR.W-1,y,1);break;
				}
				Point ptA = new Point();
				Point ptB = new Point();
				for(i=0;i<cDataR.cntBox;i++){
					ptA.set(aaPicBackR[cDataR.aaBox[i][2]][cDataR.aaBox[i][1]].m_ptPos.x+5,aaPicBackR[cDataR.aaBox[i][2]][cDataR.aaBox[i][1]].m_ptPos.y+5);
					ptB.set(aaPicBackR[cDataR.aaBox[i][4]][cDataR.aaBox[i][3]].m_ptPos.x+5,aaPicBackR[cDataR.aaBox[i][4]][cDataR.aaBox[i][3]].m_ptPos.y+5);
					aEffBoxR[i].SetMove1(1,0,500,aBmpMain[cDataR.aaBox[i][0]+40],ptA.x,ptA.y,ptB.x,ptB.y);
				}
				ctimePaintRule.Set(0, 500);
				flagPaintRule += 1000;
			}else if(flagPaintRule<100){
				// Holds the solved board for 1500 before returning.
				flagPaintRule = 100;
				ctimePaintRule.Set(0,1500);
			}else if(flagPaintRule<200){				
				// Boxes glide from where they are now to their saved start cells over 1000. The
				// data stays solved until the next branch copies the start arrays back.
				flagPaintRule = 200;
				Point ptA = new Point();
				Point ptB = new Point();
				for(int i=0;i<cDataR.cntBox;i++){
					//恢复框
					ptA.set(aaPicBackR[cDataR.aaBox[i][4]][cDataR.aaBox[i][3]].m_ptPos.x+5,aaPicBackR[cDataR.aaBox[i][4]][cDataR.aaBox[i][3]].m_ptPos.y+5);
					ptB.set(aaPicBackR[aaBox0R[i][2]][aaBox0R[i][1]].m_ptPos.x+5,aaPicBackR[aaBox0R[i][2]][aaBox0R[i][1]].m_ptPos.y+5);
					aEffBoxR[i].SetMove1(1,0,1000,aBmpMain[cDataR.aaBox[i][0]+40],ptA.x,ptA.y,ptB.x,ptB.y);
				}
				ctimePaintRule.Set(0, 1000);
			}else if(flagPaintRule<300){
				// Restoring both the box rows and the grid is needed, because the next Move reads
				// the grid and the sprites read the boxes.
				CGV.CopyIntArray2(cDataR.aaBox, aaBox0R, cDataR.cntBox,5);
				CGV.CopyIntArray2(cDataR.aaData, aaData0R, cDataR.H ,cDataR.W);
				UpdateDataR();
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}				

		uiRule.OnPaint(ptShow);		
	}
	
	/**
	 * Places every demo box sprite still at its end cell; demo cells have no ring, so no +1 offset
	 * is used.
	 */
	void UpdateDataR(){
		for(int i=0;i<cDataR.cntBox;i++){
			int type = cDataR.aaBox[i][0];
			int x = cDataR.aaBox[i][3];
			int y = cDataR.aaBox[i][4];
			aEffBoxR[i].SetMove1(1,0,100,aBmpMain[type+40],aaPicBackR[y][x].m_ptPos.x+5,aaPicBackR[y][x].m_ptPos.y+5,aaPicBackR[y][x].m_ptPos.x+5,aaPicBackR[y][x].m_ptPos.y+5);
		}
		
	}
	
	//多个箱子
	public class CGameData052 extends RandHW{
		/**
		 * Level data. W and H are the board size and C the number of generated moves; cntBox
		 * counts boxes. aaIsUsed marks in ring coordinates the edge cells the solution pushes
		 * from.
		 */
		int W,H,C;
		int cntBox;
		boolean[][] aaIsUsed;
		/**
		 * Cell code: box type + 10*column offset + 100*row offset + 1000*box index. E.g. the right
		 * half of box 3 of type 1 holds 3011, and -1 is empty.
		 */
		int[][] aaData;//(没有使用过的一定是-1)
		int[][] aaData0;
		int[][] aaEnd;
		/**
		 * Per box: [0] type, [1],[2] start cell, [3],[4] end cell, [5] moved flag within one Move.
		 * [6+k] flags a pull in generation step k, and [C+6] counts pulls.
		 */
		int[][] aaBox;
		/**
		 * Each generated pull as x, y and the edge code 0 top, 1 left, 2 bottom, 3 right. They are
		 * stored in generation order, the reverse of the solution.
		 */
		int[][] aaMove;
		/**
		 * Box rows after each generation step; slot k is the state before pull k succeeded, and
		 * slot C is the final start position.
		 */
		int[][][] aaaBoxSave;
		
		/**
		 * Width and height of each box type, e.g. type 1 is 2 wide and 1 high, type 2 is 1 wide
		 * and 2 high.
		 */
		int[][] aaType;
		/**
		 * Becomes nonzero from the 10th attempt on (cntTry/10), which switches off the costly
		 * check that other move orders cannot solve the level.
		 */
		int isTooSlow;
		
		public CGameData052(){
			aaIsUsed = new boolean[MY+2][MX+2];
			aaData = new int[MY][MX];
			aaData0 = new int[MY][MX];
			aaEnd = new int[MY][MX];
			aaBox = new int[MBox][MC+6+1];//类型，开始x，y,结束x，y
			aaMove = new int[MC][3];
			aaaBoxSave = new int[MC+1][MBox][MC+6+1];
			aaType = new int[][]{{1,1},{2,1},{1,2},{2,2},{3,1},{1,3}};
		}
		
		/**
		 * Clamps the size and move count, then repeats _GetData with fresh grids until it
		 * succeeds. Attempts share the random stream, so each one differs.
		 */
		public void GetData(int w,int h,int c){
			W=CGV.SetRange(w, 3, MX);
			H=CGV.SetRange(h, 3, MY);
			C=CGV.SetRange(c, 3, MY+MX);
			int cntTry = 0;
			do{
				cntTry++;
				isTooSlow = cntTry/10;
				CGV.FillArrayInt2(aaData,-1,MY,MX);
				CGV.FillArrayInt2(aaEnd,-1,MY,MX);
				CGV.FillArrayInt2(aaMove,0,MC,3);
			}while(!_GetData());	
		}

		/**
		 * True when a box of type ty fits with its top-left at (x,y): every cell must be empty and
		 * inside columns x0..xm-1 and rows y0..ym-1.
		 */
		public boolean isOk(int x,int y,int ty,int x0,int y0,int xm,int ym){
			if(x<x0||y<y0){
				return false;
			}
			int xe = aaType[ty][0];
			int ye = aaType[ty][1];
			for(int yy=0;yy<ye;yy++)
				for(int xx=0;xx<xe;xx++)
					if(y+yy<ym&&x+xx<xm)
						if(aaData[y+yy][x+xx]<0){
							
						}else{
							return false;
						}
					else
						return false;	
			return true;
		}
		
		public void SetData(int x,int y,int ty,int n){
			SetData(x,y,ty,n,aaData);
		}	
		/**
		 * Writes every cell of box n into aa with its offset code and resets both start and end of
		 * the box to (x,y). Callers that need an animation start must overwrite [1] and [2]
		 * afterwards, as Move does.
		 */
		public void SetData(int x,int y,int ty,int n,int[][] aa){
			int xe = aaType[ty][0];
			int ye = aaType[ty][1];
			for(int yy=0;yy<ye;yy++){
				for(int xx=0;xx<xe;xx++){
					aa[y+yy][x+xx] = ty+xx*10+yy*100+n*1000;
				}
			}
			aaBox[n][0] = ty;
			aaBox[n][1] = x;
			aaBox[n][2] = y;
			aaBox[n][3] = x;
			aaBox[n][4] = y;
		}	
		
		/**
		 * One generation attempt. It packs the target block, pulls boxes outward C times, then
		 * confirms by replaying and, early on, by trying other orders. On success the data is left
		 * at the start position and true is returned.
		 */
		public boolean _GetData(){
			int len;
			int xM = 4;
			int x,y;
			for(y=0;y<H+2;y++)
				for(x=0;x<W+2;x++)
					aaIsUsed[y][x] = false;
			
			//设定颜色块
			int ye,y0;
			// The target block is 4 columns wide. Boards shorter than MY use rows 1 to H-2; a
			// full-height board picks a block height of 4 + Rand(3) rows, centred vertically.
			if(H<MY){
				ye = H - 2;
				y0 = 1;
			}else{
				len = 2;	
				ye = H - xM + Rand( H - xM - len + 1);
				y0 = (H-ye)/2;
			}
			CGV.SetArray(ar,ye*xM,0);
			CGV.RandArray(ar,ye*xM,this);
			CGV.SetArray(a2,2,1);//换色排列
			int ty;
			int ics;
			cntBox = 0;
			// Visits target cells in shuffled order and tries two box types in random order at
			// each empty one, keeping only a box that fits entirely inside the block.
			for(int i=0;i<ye*xM;i++){
				x = ar[i]%xM+1;
				y = ar[i]/xM+y0;
				if(aaData[y][x]<0){
					CGV.RandArray(a2,2,this);
					for(int k=0;k<2;k++){
						ics = a2[k];
						if(isOk(x,y,ics,1,y0,5,y0+ye)){
							SetData(x,y,ics,cntBox++);
							break;
						}
					}
				}
			}

			// Marks the whole block as targets and fills any cell still empty with a 1×1 box, so
			// the solved state covers every target.
			for(y=0;y<ye;y++){
				for(x=0;x<xM;x++){
					aaEnd[y0+y][x+1] = 1;
					if(aaData[y0+y][x+1]<0){
						SetData(x+1,y+y0,0,cntBox++);
					}
				}
			}
			
			//保存
			for(int i= 0;i<cntBox;i++)
				for(ics=0;ics<C+1;ics++){
					// Clears each box's per-step pull flags and pull count before the first
					// snapshot.
					aaBox[i][ics+6] = 0;
				}
			CGV.CopyIntArray2(aaaBoxSave[0],aaBox,cntBox,C+6+1);
			
			int isOk;
			int nowMove = 0;
			int cntLoop = 0;
			// Gives up after 2*C tries in a row without a successful pull; each success resets the
			// counter until C pulls are recorded.
			while(cntLoop<C*2){
				ty = Rand(4);
				cntLoop++;//有可能死循环
				// A pull picks a random edge and a line, and is accepted only if the first cell
				// inside that edge is empty. It also must not be a third pull in a row from the
				// same edge, and the line's edge cell must not be used yet.
				switch(ty){
				case 0: x = Rand(W);y=0;break;
				case 1: x = 0;y=Rand(H);break;
				case 2: x = Rand(W);y=H-1;break;
				default: x = W-1;y=Rand(H);break;
				}
				
				//判断有没有重复或者四个边的特殊情况
				if(aaData[y][x] <0 
						&&(nowMove<2 ||(! ((aaMove[nowMove-2][2]==ty) && (aaMove[nowMove-1][2]==ty)) ) )			
						&&(ty!=0 || !(aaIsUsed[y][x+1]) )
						&&(ty!=1 || !(aaIsUsed[y+1][x]) )
						&&(ty!=2 || !(aaIsUsed[H+1][x+1]) )
						&&(ty!=3 || !(aaIsUsed[y+1][W+1]) )
						){
					// Also rejects a line already pulled from the opposite edge, e.g. a top pull
					// on column 2 after a bottom pull on column 2.
					for(isOk=0;isOk<nowMove;isOk++)
						if ((ty+2)%4==aaMove[isOk][2]
								&&((ty %2==0 && aaMove[isOk][0] == x) || (ty %2==1 && aaMove[isOk][1] == y))){
							break;
						}
				}else{
					//错误
					continue;
				}
				if(isOk>=nowMove){
					
				}else{
					continue;
				}
				
				// Returns the number of cells pulled. 0 means nothing could move, and in that case
				// the grid is left unchanged.
				int needMove = _Move(x,y,ty,nowMove);					
				// A pull of a single cell is undone by restoring the last snapshot, so each
				// accepted step moves at least two cells.
				if(needMove==0){
					//不能推：
				}else if(needMove==1){
					//走完了
					CGV.CopyIntArray2(aaBox,aaaBoxSave[nowMove],cntBox,C+6+1);
					CGV.CopyIntArray2(aaData,aaData0,H,W);
				}else{
					// Rejects the step if a box moved now lands on a position it held in an
					// earlier snapshot. That applies only when the box had already been pulled in
					// that snapshot; the step is then undone.
					for(isOk=0;isOk<nowMove;isOk++){
						for(int ii=0;ii<cntBox;ii++){
							if(aaaBoxSave[isOk][ii][C+6] >0 
									&& aaBox[ii][nowMove+6] !=0
									&& (aaaBoxSave[isOk][ii][1] == aaBox[ii][1]) 
									&& (aaaBoxSave[isOk][ii][2] == aaBox[ii][2]) 
									){
								//不可以重复走出同一个结束后的箱子
								isOk = 100;
								break;
							}	
						}
					}
						
					if(nowMove>0 && isOk>=100){
						CGV.CopyIntArray2(aaBox,aaaBoxSave[nowMove],cntBox,C+6+1);
						CGV.CopyIntArray2(aaData,aaData0,H,W);
						continue;
					}
					
					// Marks in ring coordinates the edge cell this pull came from, so no later
					// pull uses it.
					if(ty==0){
						aaIsUsed[y][x+1] = true;
					}else if(ty==1){
						aaIsUsed[y+1][x] = true;	
					}else if(ty==2){
						aaIsUsed[H+1][x+1] = true;
					}else if (ty==3){
						aaIsUsed[y+1][W+1] = true;
					}
					// Records the move and snapshots the new state, so a later rejected step can
					// roll back to it.
					aaMove[nowMove][0] = x;
					aaMove[nowMove][1] = y;
					aaMove[nowMove][2] = ty;
					nowMove++;
					//保存				
					CGV.CopyIntArray2(aaaBoxSave[nowMove],aaBox,cntBox,C+6+1);
					CGV.CopyIntArray2(aaData0,aaData,H,W);
					if(nowMove<C){
						//清除loop
						cntLoop = 0;
					}else{
						break;
					}
				}
			}
			if(nowMove<C){
				return false;
			}
			
			//按解法倒序推一遍，检查是否能全部到达结束位置
			for(int i=0;i<C;i++){
				// Replays the pulls as pushes from the last recorded to the first, starting from
				// the pulled-out position.
				x = aaMove[C-1-i][0];
				y = aaMove[C-1-i][1];
				switch(aaMove[C-1-i][2]){
				case 0: Move(x,0,2);break;
				case 1: Move(0,y,3);break;
				case 2: Move(x,H-1,0);break;
				default: Move(W-1,y,1);break;
				}
			}
			// Fails the attempt if any target cell is still empty after the replay.
			for(y=0;y<H;y++){
				for(x=0;x<W;x++){
					if(aaData[y][x] <0 && (aaEnd[y][x]>=0)){
						y=100;
						break;
					}
				}
			}
			if(y>=100){
				return false;
			}else{
				// Restores the start position from slot C and the saved start grid.
				for(int i=0;i<cntBox;i++){
					aaBox[i][1] = aaaBoxSave[C][i][1];
					aaBox[i][2] = aaaBoxSave[C][i][2];
					aaBox[i][3] = aaaBoxSave[C][i][1];
					aaBox[i][4] = aaaBoxSave[C][i][2];
				}
				CGV.CopyIntArray2(aaData,aaData0,H,W);
				
				//随机变化
				if(isTooSlow==0){
					// During the first 9 attempts, up to 4*C random orders of the same pushes are
					// tried. If any order other than the intended one covers all targets after its
					// last two pushes, the attempt is rejected.
					int cntTryLoop = 0;	
					int cmax = C*4;	
					CGV.SetArray(arc,C,0);
					while(cntTryLoop<cmax){
						cntTryLoop++;
						CGV.RandArray(arc,C,this);
						int j;
						// Skips the order that matches its index in each of the first C-1 places,
						// which is the intended solution order.
						for(j=0;j<C-1;j++){
							if(arc[j] != j){
								break;
							}
						}
						if(j<C-1){
							//尝试推
							for(int i=0;i<C;i++){
								ty = arc[i];
								x = aaMove[C-1-ty][0];
								y = aaMove[C-1-ty][1];
								switch(aaMove[C-1-ty][2]){
								case 0: Move(x,0,2);break;
								case 1: Move(0,y,3);break;
								case 2: Move(x,H-1,0);break;
								default: Move(W-1,y,1);break;
								}
								if(i>=C-2){
									for(y=0;y<H;y++){
										for(x=0;x<W;x++){
											if(aaData[y][x] <0 && (aaEnd[y][x]>=0)){
												y=100;
												break;
											}
										}
									}
									if(y<100){
										return false;
									}
								}
							}
						}
					}							
				}
				// Restores the start position again, since the order test moved boxes.
				for(int i=0;i<cntBox;i++){
					aaBox[i][1] = aaaBoxSave[C][i][1];
					aaBox[i][2] = aaaBoxSave[C][i][2];
					aaBox[i][3] = aaaBoxSave[C][i][1];
					aaBox[i][4] = aaaBoxSave[C][i][2];
				}
				CGV.CopyIntArray2(aaData,aaData0,H,W);
				
				return true;
			}
		}

		/**
		 * Scratch space shared by generation and Move; aaData2 and aaBox2 are rewritten by each
		 * call.
		 */
		int[] ar = new int[MY*MX];
		int[]  a2 = new int[2];
		/**
		 * Step toward the pulled edge (_xd,_yd) and its opposite (_xd2,_yd2), which reaches boxes
		 * lying deeper in the line.
		 */
		int _xd,_yd,_xd2,_yd2;
		int[][] aaData2 = new int[MY][MX];
		int[][] aaData3 = new int[MY][MX];
		int[][] aaBox2 = new int[MBox][5];
		int[] arc = new int[MBox];
		/**
		 * Pulls boxes one cell toward edge ty. It starts from the first box in line x0 or y0, then
		 * randomly spreads to cells behind marked ones. It rejects pulls whose marked boxes have
		 * only one move history, then moves each marked box by one cell. Returns the marked cell
		 * count.
		 */
		int _Move(int x0,int y0,int ty,int nowMove){
			int i;
			int cntMove = 0;			
			int me = 1;
			CGV.FillArrayInt2(aaData2,-1,H,W);

			// Edge 0 moves boxes by (0,-1) toward the top, and the spread looks one row down; the
			// other edges mirror this.
			switch(ty){
			case 0:_xd=0;_yd=-1;_xd2=0;_yd2=1;
				break;
			case 1:_xd=-1;_yd=0; _xd2=1;_yd2=0;
				break;
			case 2:_xd=0;_yd=1;_xd2=0;_yd2=-1;
				break;
			default:_xd=1;_yd=0;_xd2=-1;_yd2=0;
				break;
			}
			//边上
			if(ty==0){
				// Scanning starts one cell in, because the filter in _GetData already requires the
				// edge-adjacent cell to be empty.
				for(int y=1;y<H;y++){
					if(aaData[y][x0]>=0){
						if(_MoveSetData2(x0,y)==0) return 0;
						break;
					}
				}
			}else if(ty==1){
				for(int x=1;x<W;x++){
					if(aaData[y0][x]>=0){
						if(_MoveSetData2(x,y0)==0) return 0;
						break;
					}
				}
			}else if(ty==2){
				for(int y=H-2;y>=0;y--){
					if(aaData[y][x0]>=0){
						if(_MoveSetData2(x0,y)==0) return 0;
						break;
					}
				}
			}else{
				for(int x=W-2;x>=0;x--){
					if(aaData[y0][x]>=0){
						if(_MoveSetData2(x,y0)==0) return 0;
						break;
					}
				}
			}
			// Repeats until a pass marks nothing new. Each marked cell is counted once, by turning
			// 1 into 10, then offers the cells behind it and behind its box partner to
			// _MoveSetData2.
			while(me>0){
				me=0;
				for(int y=0;y<H;y++){
					for(int x=0;x<W;x++){	
						if(aaData[y][x]>=0){
							if(aaData2[y][x] ==1){
								aaData2[y][x] = 10;
								cntMove++;
								int d = aaData[y][x]%10;
								if(d==0){
									// Each spread is taken only if Rand(104)+2 reaches cntMove.
									// While cntMove is at most 2 it holds for any non-negative
									// draw; as more cells join, it fails more often.
									if((Rand(104)+2-cntMove)>=0){
										me+= _MoveSetData2(_xd2+x,_yd2+y);
									}
								}else if(d==1){
									if(aaData[y][x]/10%10==0){
										if((Rand(104)+2-cntMove)>=0){
											me+= _MoveSetData2(_xd2+x,_yd2+y);
										}
										if((Rand(104)+2-cntMove)>=0){
											me+= _MoveSetData2(_xd2+x+1,_yd2+y);
										}
									}else{
										if((Rand(104)+2-cntMove)>=0){
											me+= _MoveSetData2(_xd2+x,_yd2+y);
										}
										if((Rand(104)+2-cntMove)>=0){
											me+= _MoveSetData2(_xd2+x-1,_yd2+y);
										}
									}
								}else{
									if(aaData[y][x]/100%10==0){
										if((Rand(104)+2-cntMove)>=0){
											me+= _MoveSetData2(_xd2+x,_yd2+y);
										}
										if((Rand(104)+2-cntMove)>=0){
											me+= _MoveSetData2(_xd2+x,_yd2+y+1);
										}
									}else{
										if((Rand(104)+2-cntMove)>=0){
											me+= _MoveSetData2(_xd2+x,_yd2+y);
										}
										if((Rand(104)+2-cntMove)>=0){
											me+= _MoveSetData2(_xd2+x,_yd2+y-1);
										}
									}
								}
							}								
						}
					}				
				}
			}
			if(cntMove>0){
				//是否抓到了自己
				if(nowMove>0){
					// Builds in arc the set of earlier steps in which the pulled boxes moved,
					// using slot nowMove for a box not moved before. Exactly one entry rejects the
					// pull, e.g. when every pulled box is fresh, or when all of them moved only in
					// the same earlier step.
					for(i=0;i<cntBox;i++){
						aaBox[i][nowMove+6] = 0;
					}
					CGV.FillArrayInt1(arc,0,C);
					int cntarc = 0;
					for(int y=0;y<H;y++){
						for(int x=0;x<W;x++){
							if(aaData2[y][x]==10){
								if(aaData[y][x]/10%10==0&&aaData[y][x]/100%10==0 ){
									me = aaData[y][x]/1000;
									cntarc=0;
									for(i=0;i<nowMove;i++)
										if(aaBox[me][i+6]>0){
											arc[i] = 1;
											cntarc ++;
										}
									if(cntarc==0){
										arc[nowMove] = 1;
									}
								}
							}
						}
					}
					cntarc = 0;
					for(i=0;i<C;i++){
						cntarc += arc[i];
					}
					if(cntarc==1){
						return 0;
					}
				}
			
				
			//拷贝
				for(int y=0;y<H;y++)
					for(int x=0;x<W;x++){
						// Boxes must be lifted off the grid before any is re-placed, otherwise a
						// moved box could overwrite a neighbour's cells before that neighbour is
						// read. Only each box's top-left code is kept in aaData3 for re-placing.
						if(aaData2[y][x]==10){
							if(aaData[y][x]/10%10==0&&aaData[y][x]/100%10==0 ){
								aaData3[y][x] = aaData[y][x];
							}else{
								aaData3[y][x] = -1;
							}
							aaData[y][x] = -1;
						}
					}			
				// Re-places each pulled box shifted toward the edge, flags it for this step and
				// increments its pull count.
				for(int y=0;y<H;y++)
					for(int x=0;x<W;x++){
						if(aaData2[y][x]==10&&aaData3[y][x]>=0){
							if(aaData3[y][x]/10%10==0&&aaData3[y][x]/100%10==0 ){
								ty = aaData3[y][x]%10;
								me = aaData3[y][x]/1000;
								aaBox[me][nowMove+6] = 1;
								aaBox[me][C+6] ++;
								SetData(x+_xd,y+_yd,ty,me);
							}
						}
					}			
			}			
			return cntMove;
		}
			
		/**
		 * Marks the occupied, unmarked cell (x,y) and the other half of its two-cell box. Returns
		 * 1 when marked, or 0 when out of range, empty, already marked or blocked.
		 */
		int _MoveSetData2(int x,int y){
			if(y>=0&&y<H&&x>=0&&x<W&&aaData2[y][x]<0 && aaData[y][x]>=0){
				int d = aaData[y][x]%10; 
				int xx,yy;
				// For a horizontal pair the partner is one column right of offset 0, or one column
				// left of offset 1.
				if(d==1){
					yy = y;
					if(aaData[y][x]/10%10==0){
						xx = x+1;
					}else{
						xx = x-1;
					}	
					//不能即向上下推又向左右推
					if((_xd==0) && (_yd+yy>=0)&&(_yd+yy<H)&&(_xd+xx>=0)&&(_xd+xx<W)
							&& aaData[_yd+yy][_xd+xx] >=0 
							&& aaData2[_yd+yy][_xd+xx] != 10
							&& aaData2[_yd+yy][_xd+xx] != 1
							){
						// A horizontal pair pulled vertically is blocked if the cell ahead of its
						// partner holds a box not in the chain. Both halves are set to 100, which
						// also stops later marking.
						aaData2[y][x] = 100;
						aaData2[yy][xx] = 100;
						return 0;
					}
					
					aaData2[yy][xx] = 1;
				}else if(d==2){
					xx = x;
					if(aaData[y][x]/100%10==0){
						yy = y + 1;
					}else{
						yy = y - 1;
					}
					//不能即向上下推又向左右推
					if((_yd==0) && (_yd+yy>=0)&&(_yd+yy<H)&&(_xd+xx>=0)&&(_xd+xx<W)
							&& aaData[_yd+yy][_xd+xx] >=0 
							&& aaData2[_yd+yy][_xd+xx] != 10
							&& aaData2[_yd+yy][_xd+xx] != 1
							){
						aaData2[y][x] = 100;
						aaData2[yy][xx] = 100;
						return 0;
					}
					
					aaData2[yy][xx] = 1;
				}
				aaData2[y][x] = 1;
				return 1;
			}
			return 0;
		}
			
		//从边上(x,y)处按方向mo推动，返回移动的箱子数，0为不能推动
		int _numPush;
		/**
		 * All boxes' start positions are first reset to their end positions, so after the call
		 * [1],[2]→[3],[4] animates only the boxes that actually moved. _numPush is the distance
		 * from the edge to the first box on the line. It is set to the line length when the line is empty.
		 */
		public int Move(int x,int y,int mo){
			// -1 stays in _numPush when mo does not match the edge given by x and y; then nothing
			// moves and 0 is returned.
			_numPush = -1;
			int i,j;
			boolean isFind = false;
			int cm = 0;
			
			// The old rows are kept in aaBox2 for rollback. Each start is reset to the end and
			// each moved flag cleared, so after the push [1],[2]→[3],[4] animates only the boxes
			// that moved.
			for(i=0;i<cntBox;i++){
				for(j=0;j<5;j++){
					aaBox2[i][j] = aaBox[i][j];//存储地址
				}
				aaBox[i][1] = aaBox[i][3];
				aaBox[i][2] = aaBox[i][4];
				aaBox[i][5] = 0;
			}
			// aaData2 freezes the grid before the push. Chain tests read it, so a cell counts as a
			// box by where boxes were before any moved.
			for(j=0;j<H;j++)
				for(i=0;i<W;i++){
					aaData2[j][i] = aaData[j][i];
					aaIsMove[j][i] = -1;
				}
			
			//判断能不能动
			//同时标记自己的地方
			if(mo==2 && y==0 && x>=0 && x<W){
				// Marks only the first box cell in the line with the push direction. The scan
				// continues to the first empty cell after that box; if there is none (j reaches
				// H), the run touches the far side and nothing moves.
				for(j=0;j<H;j++){
					if(aaData[j][x]>=0){
						if(!isFind){
							_numPush = j;
							isFind = true;
							aaIsMove[j][x] =2;
						}
					}else{
						if(isFind){
							break;
						}
					}
				}
				// Example with H=8: column cells 3 to 7 all filled gives _numPush 3 and returns 0.
				// An empty column gives _numPush 8.
				if(j>=H){
					//不能动
					if(_numPush==-1){
						_numPush = H;
					}
					return 0;
				}
			}else if(mo==3 && x==0 && y>=0 && y<H){
				for(j=0;j<W;j++){
					if(aaData[y][j]>=0){
						if(!isFind){
							_numPush = j;
							isFind = true;
							aaIsMove[y][j] =3;
						}
					}else{
						if(isFind){
							break;
						}
					}
				}
				if(j>=W){
					//不能动
					if(_numPush==-1){
						_numPush = W;
					}
					return 0;
				}
			}else if(mo==0 && y==H-1 && x>=0 && x<W){
				for(j=0;j<H;j++){
					if(aaData[H-j-1][x]>=0){
						if(!isFind){
							_numPush = j;
							isFind = true;
							aaIsMove[H-j-1][x] =0;
						}
					}else{
						if(isFind){
							break;
						}
					}
				}
				if(j>=H){
					//不能动
					if(_numPush==-1){
						_numPush = H;
					}
					return 0;
				}
			}else if(mo==1 && x==W-1 && y>=0 && y<H){
				for(j=0;j<W;j++){
					if(aaData[y][W-j-1]>=0){
						if(!isFind){
							_numPush = j;
							isFind = true;
							aaIsMove[y][W-j-1] =1;
						}
					}else{
						if(isFind){
							break;
						}
					}
				}
				if(j>=W){
					//不能动
					if(_numPush==-1){
						_numPush = W;
					}
					return 0;
				}
			}
			
			//动
			boolean isMove = true;
			// Passes repeat until nothing moves. A moved box marks the cells it enters, so the box
			// originally there is pushed in a later pass; the [5] flag moves each box by only one
			// cell.
			while(isMove){
				isMove = false;
				for(int yy=0;yy<H;yy++){
					for(int xx=0;xx<W;xx++){
						if(aaIsMove[yy][xx]>=0){
							if(aaData2[yy][xx]>=0){ //要动的对象
								// Recovers the box index, then its top-left cell by subtracting
								// the row and column offsets from the code. E.g. code 3011 at
								// (4,2) gives box 3, type 1, top-left (3,2).
								int ii = aaData2[yy][xx]/1000;
								if(aaBox[ii][5]==0){
									int delta = aaData2[yy][xx]%1000;
									int y1 = yy-delta/100;
									int x1 = xx-delta%100/10;
									delta = delta%10;
									int xe = aaType[delta][0];
									int ye = aaType[delta][1];
									
									int x2 = x1;
									int y2 = y1;
									int xB;
									int yB;
									// Clears the box's cells, but only those still carrying its
									// index; cells another box has already moved into are kept.
									for(yB = -1;yB<=ye;yB++)
										for(xB = -1;xB<=xe;xB++){
											if(x1+xB>=0&&x1+xB<W&&y1+yB>=0&&y1+yB<H
													&& aaData[y1+yB][x1+xB]>=0
													&& (aaData[y1+yB][x1+xB]/1000==ii)
													){
												aaData[y1+yB][x1+xB] = -1;
											}
										}
									switch(aaIsMove[yy][xx]){
									case 0:
										y1--;break;
									case 1:
										x1--;break;
									case 2:
										y1++;break;
									case 3:
										x1++;break;
									}
									// A box leaving the board cancels the whole push, restoring
									// boxes and grid, so a push is all or nothing.
									for(yB = 0;yB<ye;yB++)
										for(xB = 0;xB<xe;xB++){
											if(y1 + yB<0||y1 + yB>=H||x1 + xB<0||x1 + xB>=W){
												for(i=0;i<cntBox;i++){
													for(j=0;j<5;j++){
														aaBox[i][j] = aaBox2[i][j];//存储地址
													}
												}
												for(j=0;j<H;j++)
													for(i=0;i<W;i++){
														aaData[j][i] = aaData2[j][i];
													}							
												
												return 0;
											}else{
												// Passes the push direction to each cell the box now
												// covers, which reaches the box that was there.
												aaIsMove[y1+yB][x1+xB] = aaIsMove[yy][xx];
											}
										}
									
									// SetData moves both start and end, so the old position is
									// written back as the start for the animation.
									SetData(x1, y1, delta, ii);
									aaBox[ii][1] = x2;
									aaBox[ii][2] = y2;
									isMove = true;
									cm++;	
									aaBox[ii][5] = 1;
									
								}
							}
							aaIsMove[yy][xx] = -1;
						}
					}
				}
			}
					
			// Returns the number of boxes moved; callers treat any value above 0 as a successful
			// push.
			return cm;
		}
		
		/**
		 * Push direction per board cell during Move, -1 where nothing is being pushed.
		 */
		int[][] aaIsMove = new int[MY][MX];
	}
}
