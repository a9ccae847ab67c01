/*
 * Runs a rotating-box puzzle where up to 12 boxes sit on a 3-by-4 grid, each with four colored
 * sides (0 up, 1 left, 2 down, 3 right), and the player taps boxes to turn them a quarter until
 * every pair of touching sides shows the same color. The inner CGameData015 builds a solved layout
 * from a seed, keeps it in aaaData0, then turns each box a random number of quarters into aaaData.
 * CreateGameData copies that layout onto the play board, and UpdateData recolors the joint markers
 * and reports a win. OnMessage, Timer and UpdateFlag move the screen between idle (100), rotating
 * (200) and finished (10000) states. PaintRule replays a fixed 3-by-2 puzzle on a second board as
 * an animated rule demonstration.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0015 extends CGameMainBase{
	/**
	 * Grid size in cells, with MX columns and MY rows; every board array uses this full size even
	 * when a level uses a smaller W by H area.
	 */
	int MX=3;
	int MY=4;
	/**
	 * Upper bound on boxes; GetData cuts the requested count to this and to W*H.
	 */
	int MC=12;  //最大盒子个数
	/**
	 * Edge colors index colorCount and colorPresent, which have this many slots.
	 */
	int MAX_COLOR=5;
	CGameData015 cData=new CGameData015();
	CUiButton[][] aaBtnBox;
	CUiPic picBoxMask;
	CUiEffect[][][] aaaEffBox;
	CUiPic[][][] aaaPicCheck;
	/**
	 * Live board: per cell, the four side colors in the order up, left, down, right; a negative
	 * first entry marks a cell with no box.
	 */
	int[][][] aaaData;
	/**
	 * Copy of the live board saved while a hint is shown and copied back when the hint closes.
	 */
	int[][][] aaaData2;
	/**
	 * Slots 0 to 5 hold edge images indexed by color value, 11 the matched joint, and 12 and 13
	 * the unmatched joint for top/bottom and left/right sides; 16 holds the mask image.
	 */
	Bitmap[] aBmpBox=new Bitmap[20];
	int m_timePlayPre=-1;
	boolean isGoodEnd=false;
	
	CTimeHW ctHelp=new CTimeHW();
	/**
	 * -1 while no hint is open; otherwise the hint level taken when help opened, where 0 means the
	 * spinning animation.
	 */
	int flagShowHelp=0; //help状态
	
	//---规则动画---
	int[][] aaPaintRuleData=new int[6][2];
	int cntPaintRule; //要播的规则动画数据个数
	CGameData015 cDataRule=new CGameData015();
	int MYRule=2;
	int MXRule=3;
	CUiPic[][] aaPicBoxBackRule;
	CUiEffect[][][] aaaEffBoxRule;
	CUiPic[][][] aaaPicCheckRule;
	int[][][] aaaDataRule;
	
	
	/**
	 * Builds every cell once at full grid size, and CreateGameData later only moves, enables and
	 * refills them. Each box holds four edge effects sharing one anchor, which their rotation
	 * angle places on each side, plus four joint markers at top, left, bottom and right in
	 * direction order 0 to 3.
	 */
	public CGameMain0015() {
		super(R.drawable.back004, btnHelp, btnRe, 4);
		aaBtnBox=new CUiButton[MY][MX];
		picBoxMask=new CUiPic(R.drawable.g015_101);
		aaaEffBox=new CUiEffect[MY][MX][4];
		aaaPicCheck=new CUiPic[MY][MX][4];
		aaaData=new int[MY][MX][4];
		aaaData2=new int[MY][MX][4];
		
		aBmpBox[0]=ImageHW.GetBmp(R.drawable.g015_001);
		aBmpBox[1]=ImageHW.GetBmp(R.drawable.g015_002);
		aBmpBox[2]=ImageHW.GetBmp(R.drawable.g015_003);
		aBmpBox[3]=ImageHW.GetBmp(R.drawable.g015_004);
		aBmpBox[4]=ImageHW.GetBmp(R.drawable.g015_005);
		aBmpBox[5]=ImageHW.GetBmp(R.drawable.g015_006);
		aBmpBox[11]=ImageHW.GetBmp(R.drawable.g015_013);
		aBmpBox[12]=ImageHW.GetBmp(R.drawable.g015_011);
		aBmpBox[13]=ImageHW.GetBmp(R.drawable.g015_012);
		aBmpBox[16]=ImageHW.GetBmp(R.drawable.g015_101);
		for (int j=0; j<MY; j++) {
			for (int i=0; i<MX; i++) {
				aaBtnBox[j][i]=new CUiButton(R.drawable.g015_100, R.drawable.g015_100, R.drawable.g015_100, false, false);
				Add(aaBtnBox[j][i], 100, 100);
				for (int k=0; k<4; k++) {
					aaaEffBox[j][i][k]=new CUiEffect();
					aaaPicCheck[j][i][k]=new CUiPic(-1);
					aaBtnBox[j][i].Add(aaaEffBox[j][i][k], 92, 45);
				}
				aaBtnBox[j][i].Add(aaaPicCheck[j][i][0], 45, -2);
				aaBtnBox[j][i].Add(aaaPicCheck[j][i][1], -2, 45);
				aaBtnBox[j][i].Add(aaaPicCheck[j][i][2], 45, 92);
				aaBtnBox[j][i].Add(aaaPicCheck[j][i][3], 92, 45);
			}
		}
		
		picBoxMask.m_isActive=false;
		Add(picBoxMask);
		
		// The rule board repeats the same layout on the 3-by-2 demonstration grid, attached to
		// uiRule instead of this screen.
		aaPicBoxBackRule=new CUiPic[MYRule][MXRule];
		aaaEffBoxRule=new CUiEffect[MYRule][MXRule][4];
		aaaPicCheckRule=new CUiPic[MYRule][MXRule][4];
		aaaDataRule=new int[MYRule][MXRule][4];
		for (int j=0; j<MYRule; j++) {
			for (int i=0; i<MXRule; i++) {
				aaPicBoxBackRule[j][i]=new CUiPic(R.drawable.g015_100);
				uiRule.Add(aaPicBoxBackRule[j][i], 100, 100);
				for (int k=0; k<4; k++) {
					aaaEffBoxRule[j][i][k]=new CUiEffect();
					aaaPicCheckRule[j][i][k]=new CUiPic(-1);
					aaPicBoxBackRule[j][i].Add(aaaEffBoxRule[j][i][k], 92, 45);
				}
				aaPicBoxBackRule[j][i].Add(aaaPicCheckRule[j][i][0], 45, -2);
				aaPicBoxBackRule[j][i].Add(aaaPicCheckRule[j][i][1], -2, 45);
				aaPicBoxBackRule[j][i].Add(aaaPicCheckRule[j][i][2], 45, 92);
				aaPicBoxBackRule[j][i].Add(aaaPicCheckRule[j][i][3], 92, 45);
			}
		}
	}

	/**
	 * Seeds the generator from mode and level, so the same selection always gives the same puzzle;
	 * for example mode 2, level 7 seeds 20000007.
	 */
	@Override
	void CreateGameData() {
		super.CreateGameData();
		
		int grade=CGV.levelSelect;
		cData.SetRandSeed(10000000*CGV.modeSelect+grade);
		if (CGV.modeSelect<4) {
			int modeOffset=CGV.modeSelect+4;
		}
		int W,H,C;
		// For example, mode 2 at level 200 gives C=200/90+7=9, which fills all 3x3 cells, while
		// mode 3 at level 900 asks for 13, which GetData cuts to MC=12.
		switch(CGV.modeSelect){ //设置 W、H、C
		case 0: W=2;H=2; C=(grade<5)?3:4; break;
		case 1: W=2;H=3; C=(grade<60)?5:6; break;
		case 2: W=3;H=3; C=(grade/90)+7; break;
		case 3: W=3;H=4; C=(grade/300)+10; break;
		default: W=3;H=4; C= cData.Rand(6)+10; break;
		}
		cData.GetData(W, H, C);
		picBoxMask.m_isShow=false;
		Point ptLT=new Point();
		// Centers the used area in 160-pixel cells; W=2 and H=2 give a left-top of (80, 235).
		ptLT.set((MX-W)*160/2, (MY-H)*160/2+75);
		for (int y=0; y<MY; y++) {
			for (int x=0; x<MX; x++) {
				for (int j=0; j<4; j++) {
					aaaData[y][x][j]=cData.aaaData[y][x][j];
				}
				// Empty cells lose their button. Box cells show a joint marker only on sides that
				// face another box, and UpdateData relies on this to keep its neighbor lookups
				// inside the grid.
				if (cData.aaaData[y][x][0]<0) {
					aaBtnBox[y][x].SetEnable(false);
				}
				else {
					aaBtnBox[y][x].SetEnable(true);
					SetChildPos(aaBtnBox[y][x], ptLT.x+x*160, ptLT.y+y*160);
					aaaPicCheck[y][x][0].m_isShow= (y>0 && cData.aaaData[y-1][x][0]>=0);
					aaaPicCheck[y][x][1].m_isShow= (x>0 && cData.aaaData[y][x-1][0]>=0);
					aaaPicCheck[y][x][2].m_isShow= (y<MY-1 && cData.aaaData[y+1][x][0]>=0);
					aaaPicCheck[y][x][3].m_isShow= (x<MX-1 && cData.aaaData[y][x+1][0]>=0);
				}
			}
		}
		UpdateData();
		// Hint count is 2 in mode 4 and C/4+1 otherwise, for example 3 when C=9.
		btnHelp.SetMaxHelp((CGV.modeSelect==4)?2:cData.C/4+1, 0);
		flagShowHelp=-1;
	}
	
	/**
	 * Compares each visible joint of every box with the facing side of its neighbor and picks slot
	 * 11 on a match or slot 12 or 13 otherwise, so each joint is checked once from each side.
	 * Returns true only when no visible joint mismatches. It also resets every edge effect to a
	 * still image at its side's angle, which ends any running spin.
	 */
	public boolean UpdateData(){
		boolean isAllEnd=true;
		for (int j=0; j<cData.H; j++) {
			for (int i=0; i<cData.W; i++) {
				if (aaaData[j][i][0]>=0) {
					for (int k=0; k<4; k++) {
						if (aaaPicCheck[j][i][k].m_isShow) {
							switch (k) {
							case 0:
								aaaPicCheck[j][i][k].m_bmpArea=(aaaData[j][i][0]==aaaData[j-1][i][2])?aBmpBox[11]:aBmpBox[12+k%2];
								break;
							case 1:
								aaaPicCheck[j][i][k].m_bmpArea=(aaaData[j][i][1]==aaaData[j][i-1][3])?aBmpBox[11]:aBmpBox[12+k%2];
								break;
							case 2:
								aaaPicCheck[j][i][k].m_bmpArea=(aaaData[j][i][2]==aaaData[j+1][i][0])?aBmpBox[11]:aBmpBox[12+k%2];
								break;
							case 3:
								aaaPicCheck[j][i][k].m_bmpArea=(aaaData[j][i][3]==aaaData[j][i+1][1])?aBmpBox[11]:aBmpBox[12+k%2];
								break;
							}
							if (isAllEnd && aaaPicCheck[j][i][k].m_bmpArea!=aBmpBox[11]) {
								isAllEnd=false;
							}
						}
						aaaEffBox[j][i][k].SetRotate(1, 0, 100, aBmpBox[aaaData[j][i][k]], -47, 0, 255, 255, -90-k*90, -90-k*90, 1f, 1f, 1f, 1f);
					}
				}
			}
		}
		return isAllEnd;
	}
	
	/**
	 * Applies a pending state change once and restarts m_ctimeFlag with that state's duration.
	 * Idle 100 effectively never times out, 200 lasts the 500 ms quarter-turn, 10000 hands off to
	 * the clear screen through CGameMain, and any other state gets 100 ms.
	 */
	public void UpdateFlag(){
		if (m_flagMain!=m_flagNext) {
			m_flagMain=m_flagNext;
			m_timeFlag=100;
			switch (m_flagMain) {
			case 100: //正常状态
				m_timeFlag=10000000; //永久时间
				break;
			case 200:
				m_timeFlag=500; //转盒子时间
				break;
			case 10000:
				CGameMain.m_flagNext=9999; //通关画面
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	/**
	 * Acts only when no change is pending and the state timer has reached its set duration. After
	 * a rotation (200) the board is checked again: a full match moves to 10000, otherwise it
	 * returns to idle.
	 */
	public void Timer(){
		if (m_flagMain==m_flagNext) { //正常状态
			int timeNow=m_ctimeFlag.Get();
			if (timeNow==m_timeFlag) { //到了flag应该改变的时候
				switch (m_flagMain) {
				case 1:
					m_flagNext=100;
					break;
					
				case 200: //转盒子时间到状态
					if (UpdateData()) {
						m_flagNext=10000;
					}
					else {
						m_flagNext=100;
					}
					break;
				}
			}
		}
	}
	/**
	 * Level 0 spins every box for 10000 ms and marks all joints unmatched. Higher levels show only
	 * the first m_nowHelp boxes in row order, hide the rest, and load the solved layout aaaData0
	 * so the shown boxes appear in their correct orientation.
	 */
	public void SetHelp(){
		if (btnHelp.m_nowHelp==0) {
			ctHelp.Set(0, 10000);
			for (int y=0;y<MY;y++) {
				for (int x=0;x<MX;x++) {
					if(aaaData[y][x][0]>=0) {
						// Adds whole turns so the spin ends at the starting angle; a RandMath
						// result of 3 turns the box 8*360=2880 degrees.
						int n=(CGV.RandMath(10)+5)*360;
						for(int k=0;k<4;k++) {
							aaaEffBox[y][x][k].SetRotate(1, 0, 10000, aBmpBox[aaaData[y][x][k]], -47, 0, 255, 255, -90-k*90, -90-k*90+n, 1.0f, 1.0f, 1.0f, 1.0f);
							if(aaaPicCheck[y][x][k].m_isShow){
								aaaPicCheck[y][x][k].m_bmpArea=aBmpBox[12+k%2];
							}
						}
					}
				}
			}
		}else {
			int n=0;
			for (int y=0;y<MY;y++) {
				for (int x=0;x<MX;x++) {
					if(aaaData[y][x][0]>=0) {
						if (n<btnHelp.m_nowHelp) {
							aaBtnBox[y][x].m_isShow=true;
						}else {
							aaBtnBox[y][x].m_isShow=false;
						}
						n++;
						for(int i=0;i<4;i++) {
							aaaData[y][x][i]=cData.aaaData0[y][x][i];
						}
					}
				}
			}
			UpdateData();
		}
	}
	
	/**
	 * Runs Timer before UpdateFlag, so a state requested when a timer expires takes effect in the
	 * same frame.
	 */
	@Override
	public void OnPaint(Point pt) {	
		Timer();
		UpdateFlag();
		int x,y;
		for (y=0; y<MY; y++) {
			for (x=0; x<MX; x++) {
				// Places the mask on the first button whose m_flag is 1. Setting y to 100 stops
				// both loops, so y stays below 100 only when no such button was found, ending at
				// MY.
				if (aaBtnBox[y][x].m_flag==1) {
					picBoxMask.m_isShow=true;
					SetChildPos(picBoxMask, aaBtnBox[y][x].m_ptPos.x, aaBtnBox[y][x].m_ptPos.y);
					y=100;
					break;
				}
			}
		}
		if (y<100) {
			picBoxMask.m_isShow=false;
		}
		// When help closes, copies the saved board back from aaaData2, shows again the boxes the
		// hint hid, and refreshes the joints.
		if(flagShowHelp>=0 && !btnHelp.isShowHelp){
			flagShowHelp=-1;
			CGV.CopyIntArray3(aaaData, aaaData2, cData.H, cData.W, 4);
			for (y=0;y<MY;y++) {
				for (x=0;x<MX;x++) {
					if(aaaData[y][x][0]>=0) {
						aaBtnBox[y][x].m_isShow=true;
					}
				}
			}
			UpdateData();
		}else if (flagShowHelp==0 && ctHelp.Get()==ctHelp.GetSetTime()) {
			SetHelp();
		}
		super.OnPaint(pt);
	}
	
	@Override
	public void OnMessage(Point pt, int message, int param1, int param2) {
		// Input is handled only while m_flagMain is above 0.
		if (m_flagMain>0) {
			super.OnMessage(pt, message, param1, param2);
			// Reset copies the starting scrambled layout back onto the board.
			if(CGV.IsMouseUp(btnRe)){
				CGV.CopyIntArray3(aaaData, cData.aaaData, cData.H, cData.W, 4);
				UpdateData();
			}
			// Opening help saves the live board into aaaData2 before SetHelp overwrites it.
			if(flagShowHelp==-1 && btnHelp.isShowHelp){
				flagShowHelp=btnHelp.m_nowHelp;
				CGV.CopyIntArray3(aaaData2, aaaData, cData.H, cData.W, 4);
				SetHelp();
			}
			
			// Taps count only in the idle or rotating state and with no hint open.
			if ((m_flagMain==100||m_flagMain==200) && flagShowHelp==-1) {
				for (int y=0; y<MY; y++) {
					for (int x=0; x<MX; x++) {
						if (CGV.IsMouseUp(aaBtnBox[y][x])) {
							// A tap on an already solved board ends the level instead of turning
							// the box.
							if (UpdateData()) {
								m_flagNext=10000;
								return;
							}
							
							//旋转，然后改变数据
							int temp=aaaData[y][x][0];
							for (int k=0; k<4; k++) {
								aaaEffBox[y][x][k].SetRotate(1, 0, 500, aBmpBox[aaaData[y][x][k]], -47, 0, 255, 255, -90-k*90, -90-k*90+90, 1f, 1f, 1f, 1f);
								aaaData[y][x][k]=(k<3)?aaaData[y][x][k+1]:temp;
								// Both markers of each visible joint show as unmatched during the
								// spin, and UpdateData restores them when state 200 ends.
								if (aaaPicCheck[y][x][k].m_isShow) {
									aaaPicCheck[y][x][k].m_bmpArea=aBmpBox[12+k%2];
									switch (k) {
									case 0:
										aaaPicCheck[y-1][x][2].m_bmpArea=aBmpBox[12+k%2];
										break;
									case 1:
										aaaPicCheck[y][x-1][3].m_bmpArea=aBmpBox[12+k%2];
										break;
									case 2:
										aaaPicCheck[y+1][x][0].m_bmpArea=aBmpBox[12+k%2];
										break;
									case 3:
										aaaPicCheck[y][x+1][1].m_bmpArea=aBmpBox[12+k%2];
										break;
									}
								}
							}
							// Setting m_flagMain to 100 before setting m_flagNext to 200 makes
							// UpdateFlag always see a change, so a tap during a running turn
							// restarts the 500 ms timer. Setting y to 100 ends both loops, so one
							// message turns at most one box.
							m_flagMain=100;
							m_flagNext=200;
							y=100;
							break;
						}
					}
				}
				
			}
		}
	}

	
	
	/**
	 * Builds the fixed rule puzzle from a constant seed; with C=6 every cell of the 3-by-2 board
	 * gets a box. Boxes with a nonzero turn count are listed in row order for PaintRule to solve
	 * one by one, and flagPaintRule=-1 with a 2000 ms wait starts the demonstration.
	 */
	@Override
	void CreateRuleData() {//游戏规则死动画数据生成
		super.CreateRuleData();
		cDataRule.SetRandSeed(12334143);
		int W=MXRule;
		int H=MYRule;
		int C=6;
		cDataRule.GetData(W, H, C);
		
		Point ptLT=new Point();
		ptLT.set(0, 75);
		cntPaintRule=0;
		for (int y=0; y<MYRule; y++) {
			for (int x=0; x<MXRule; x++) {
				for (int j=0; j<4; j++) {
					aaaDataRule[y][x][j]=cDataRule.aaaData[y][x][j];
				}
				if (cDataRule.aaaData[y][x][0]<0) {
					aaPicBoxBackRule[y][x].SetEnable(false);
				}
				else {
					aaPicBoxBackRule[y][x].SetEnable(true);
					uiRule.SetChildPos(aaPicBoxBackRule[y][x], ptLT.x+x*160, ptLT.y+y*160);
					aaaPicCheckRule[y][x][0].m_isShow= (y>0 && cDataRule.aaaData[y-1][x][0]>=0);
					aaaPicCheckRule[y][x][1].m_isShow= (x>0 && cDataRule.aaaData[y][x-1][0]>=0);
					aaaPicCheckRule[y][x][2].m_isShow= (y<MY-1 && cDataRule.aaaData[y+1][x][0]>=0);
					aaaPicCheckRule[y][x][3].m_isShow= (x<MX-1 && cDataRule.aaaData[y][x+1][0]>=0);
					
					if (cDataRule.aaRotate[y][x]>0) {
						aaPaintRuleData[cntPaintRule][0]=x;
						aaPaintRuleData[cntPaintRule][1]=y;
						cntPaintRule++;
					}
				}
			}
		}
		UpdateDataRule();
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	
	/**
	 * Steps a state machine each time ctimePaintRule finishes. Values 0 to cntPaintRule-1 index
	 * the box last solved, with 1000 added while its turn plays. 100 is a pause on the solved
	 * board and 200 the turn back to the scramble, after which the state returns to -1 and the
	 * demonstration repeats.
	 */
	@Override
	void PaintRule(Point pt) {//游戏规则动画
		uiRule.OnPaintPre();
		Point ptShow=new Point(pt.x+m_ptPos.x, pt.y+m_ptPos.y-60);
		int i,x,y,k;
		if (ctimePaintRule.Get()==ctimePaintRule.GetSetTime()) {
			// After a turn ends, refreshes the joints and waits 500 ms before the next box.
			if (flagPaintRule>=1000) { //如果刚播完一个动画，开始闪一下图像
				UpdateDataRule();
				flagPaintRule=flagPaintRule%1000;
				ctimePaintRule.Set(0, 500);
			}
			else if (flagPaintRule<cntPaintRule-1) {
				flagPaintRule++;
				i=flagPaintRule;
				x=aaPaintRuleData[i][0];
				y=aaPaintRuleData[i][1];
				// A box scrambled by r quarters needs 4-r taps; r=1 gives n=3, a 1500 ms turn of
				// 270 degrees.
				int n=4-cDataRule.aaRotate[y][x]; //本次旋转次数
				for (k=0; k<4; k++) {
					aaaEffBoxRule[y][x][k].SetRotate(1, 0, 500*n, aBmpBox[aaaDataRule[y][x][k]], -47, 0, 255, 255, -90-k*90, -90-k*90+90*n, 1f, 1f, 1f, 1f);
					//改变数据
					aaaDataRule[y][x][k]=cDataRule.aaaData[y][x][(k+n)%4];
					if (aaaPicCheckRule[y][x][k].m_isShow) {
						aaaPicCheckRule[y][x][k].m_bmpArea=aBmpBox[12+k%2];
						switch (k) {
						case 0:
							aaaPicCheckRule[y-1][x][2].m_bmpArea=aBmpBox[12+k%2];
							break;
						case 1:
							aaaPicCheckRule[y][x-1][3].m_bmpArea=aBmpBox[12+k%2];
							break;
						case 2:
							aaaPicCheckRule[y+1][x][0].m_bmpArea=aBmpBox[12+k%2];
							break;
						case 3:
							aaaPicCheckRule[y][x+1][1].m_bmpArea=aBmpBox[12+k%2];
							break;
						}
					}
				}
				ctimePaintRule.Set(0, 500*n);
				flagPaintRule+=1000;
			}
			else if (flagPaintRule<100) {
				flagPaintRule=100; //准备应该变好的方向并反向
				ctimePaintRule.Set(0, 1500);
			}
			else if (flagPaintRule<200) {
				flagPaintRule=200; //反向旋转
				// Turns every scrambled box back by its n quarters in 1000 ms, restores the
				// scrambled colors, and marks their joints unmatched.
				for (y=0; y<cDataRule.H; y++) {
					for (x=0; x<cDataRule.W; x++) {
						if (cDataRule.aaRotate[y][x]!=0) {
							int n=4-cDataRule.aaRotate[y][x]; //本次旋转次数
							for (k=0; k<4; k++) {
								aaaEffBoxRule[y][x][k].SetRotate(1, 0, 1000, aBmpBox[aaaDataRule[y][x][k]], -47, 0, 255, 255, -90-k*90, -90-k*90-90*n, 1f, 1f, 1f, 1f);
								aaaDataRule[y][x][k]=cDataRule.aaaData[y][x][k];
								if (aaaPicCheckRule[y][x][k].m_isShow) {
									aaaPicCheckRule[y][x][k].m_bmpArea=aBmpBox[12+k%2];
								}
							}
						}
					}
				}
				ctimePaintRule.Set(0, 1000);
			}
			else if (flagPaintRule<300) { //闪烁图形
				// Shows the joints of the scrambled board, then restarts from the first box after
				// 1000 ms.
				UpdateDataRule();
				flagPaintRule=-1; //结束动画
				ctimePaintRule.Set(0, 1000);
			}
		}
		
		
		uiRule.OnPaint(ptShow);
	}
	
	/**
	 * Applies the same joint matching and edge reset as UpdateData to the rule board, but returns
	 * no result.
	 */
	void UpdateDataRule(){
		for (int j=0; j<cDataRule.H; j++) {
			for (int i=0; i<cDataRule.W; i++) {
				if (aaaDataRule[j][i][0]>=0) {
					for (int k=0; k<4; k++) {
						if (aaaPicCheckRule[j][i][k].m_isShow) {
							switch (k) {
							case 0:
								aaaPicCheckRule[j][i][k].m_bmpArea=(aaaDataRule[j][i][0]==aaaDataRule[j-1][i][2])?aBmpBox[11]:aBmpBox[12+k%2];
								break;
							case 1:
								aaaPicCheckRule[j][i][k].m_bmpArea=(aaaDataRule[j][i][1]==aaaDataRule[j][i-1][3])?aBmpBox[11]:aBmpBox[12+k%2];
								break;
							case 2:
								aaaPicCheckRule[j][i][k].m_bmpArea=(aaaDataRule[j][i][2]==aaaDataRule[j+1][i][0])?aBmpBox[11]:aBmpBox[12+k%2];
								break;
							case 3:
								aaaPicCheckRule[j][i][k].m_bmpArea=(aaaDataRule[j][i][3]==aaaDataRule[j][i+1][1])?aBmpBox[11]:aBmpBox[12+k%2];
								break;
							}
						}
						aaaEffBoxRule[j][i][k].SetRotate(1, 0, 100, aBmpBox[aaaDataRule[j][i][k]], -47, 0, 255, 255, -90-k*90, -90-k*90, 1f, 1f, 1f, 1f);
					}
				}
			}
		}
	}
	
	/**
	 * Generates and holds one puzzle: aaaData is the scrambled layout, aaaData0 the solved one,
	 * and aaRotate the quarter turns applied per cell. aaaDataC records, for each box side, the
	 * index of the facing side of an adjacent box, or -1 when there is none.
	 */
	public class CGameData015 extends RandHW{
		int H,W,C;
		int[][][] aaaData;
		int[][][] aaaData0;
		int[][][] aaaDataC; //检查用数据
		int flagTooSlow;
		int[][] aaRotate;
		int[] colorCount;
		int[] colorPresent;
		int[] directionOrder;
		public CGameData015(){
			aaaData=new int[MY][MX][4];
			aaaData0=new int[MY][MX][4]; //在游戏界面里面是旋转前的数据
			aaaDataC=new int[MY][MX][4];
			aaRotate=new int[MY][MX];
			colorCount=new int[MAX_COLOR];
			colorPresent=new int[MAX_COLOR];
			directionOrder=new int[4];
		}
		
		/**
		 * Cuts the box count to MC and to W*H, then retries _GetData until a layout passes its
		 * checks. No reseed happens between tries, so the whole sequence stays fixed by the seed.
		 */
		public void GetData(int w,int h,int cntBox){
			int cntTry=0;
			C=(cntBox>=MC)?MC:cntBox;
			W=w;
			H=h;
			if (C>W*H) {
				C=W*H;
			}
			do {
				cntTry++;
				flagTooSlow=cntTry/10;
			} while(!_GetData());
		}
		
		/**
		 * 随机生成游戏数据，写入aaaData：[y][x][4个边的颜色]，-1为连不上的颜色，-2视为空格子
		 * @return 本次生成的数据是否可用
		 */
		public boolean _GetData(){ //0-up 1-left 2-down 3-right
			int x=0,y=0,i,j,k,n;
			// Cells outside W by H also stay -2, so neighbor checks that read one row or column
			// past the used area find no box.
			for (y=0; y<MY; y++) {
				for (x=0; x<MX; x++) {
					aaaData[y][x][0]=-2; //-2表示未使用的位置，-1才是盒子
				}
			}
			// Draws distinct random cells inside W by H for C boxes, and each box starts with all
			// sides at -1.
			for (i=0; i<C; i++) {
				do {
					x=Rand(W);
					y=Rand(H);
				} while(aaaData[y][x][0]>=-1);
				for (k=0; k<4; k++) {
					aaaData[y][x][k]=-1;
					aaaDataC[y][x][k]=-1;
				}
			}	
			boolean isGoodTry=true;
			// Fails if any box has no adjacent box. Otherwise aaaDataC[k] holds the opposite side
			// index for each neighbor; for example, a box below gives aaaDataC[2]=0.
			for (y=0; y<MY; y++) {
				for (x=0; x<MX; x++) {
					if (aaaData[y][x][0]!=-2) {
						n=0;
						if (y>0 && aaaData[y-1][x][0]==-1) {
							aaaDataC[y][x][0]=2; //up
							n++;
						}
						if (x>0 && aaaData[y][x-1][0]==-1) {
							aaaDataC[y][x][1]=3; //left
							n++;
						}
						if (y<H-1 && aaaData[y+1][x][0]==-1) {
							aaaDataC[y][x][2]=0; //down
							n++;
						}
						if (x<W-1 && aaaData[y][x+1][0]==-1) {
							aaaDataC[y][x][3]=1; //right
							n++;
						}
						if (n==0) {
							isGoodTry=false;
							break;
						}
					}
				}
				if (!isGoodTry) {
					break;
				}
			}
			if (!isGoodTry){
				return false;
			}
			// Finds the first box in row order; setting j to 100 stops the outer loop.
			for (j=0; j<MY; j++) {
				for (i=0; i<MX; i++) {
					if (aaaData[j][i][0]==-1) {
						x=i;
						y=j;
						j=100;
						break;
					}
				}
			}
			for (k=0; k<4; k++) { //给第一个颜色框的边连接
				int x0,y0;
				switch(k){
				case 0:	x0=x; y0=y-1; break;
				case 1: x0=x-1; y0=y; break;
				case 2: x0=x; y0=y+1; break;
				default:	x0=x+1; y0=y; break;
				}
				if (x0>=0 && y0>=0 && x0<W && y0<H && aaaData[y0][x0][0]>=-1) {
					aaaData[y][x][k]=Rand(MAX_COLOR);
				}
			}
			
			do { //依次给所有没有颜色的位置的色块边添加颜色
				// A side facing a box copies the facing side if that is already colored, or else
				// gets a random color that the neighbor later copies, so every inner joint
				// matches. A pass with nothing left to color ends the loop.
				n=0;
				for (y=0; y<H; y++) {
					for (x=0; x<W; x++) {
						if (aaaData[y][x][0]>-2) {
							for (k=0; k<4; k++) {
								if (aaaData[y][x][k]<0) {
									int x0,y0,k2;
									switch(k){
									case 0:	x0=x; y0=y-1; k2=2; break;
									case 1: x0=x-1; y0=y; k2=3; break;
									case 2: x0=x; y0=y+1; k2=0; break;
									default:	x0=x+1; y0=y; k2=1; break;
									}
									if (x0>=0 && y0>=0 && x0<W && y0<H && aaaData[y0][x0][0]>-2) {
										n++; //满足条件才添加颜色
										if (aaaData[y0][x0][k2]==-1) {
											aaaData[y][x][k]=Rand(MAX_COLOR);
										}
										else {
											aaaData[y][x][k]=aaaData[y0][x0][k2]; //复制相邻位置对应的颜色
										}
									}
								}
							}
						}
					}
				}
			} while(n>0);
			
			CGV.FillArrayInt1(colorCount, 0, MAX_COLOR); 	CGV.SetArray(directionOrder, 4, 0);
			int n2;
			do { //找到仍未着色的边、给它补一个颜色
				n2=0;
				for (y=0; y<H; y++) {
					for (x=0; x<W; x++) {
						if (aaaData[y][x][0]>-2) {
							for (k=0; k<4; k++) {
								// For outer sides, the last uncolored side of a box gets a random
								// color; otherwise it copies a colored side of a neighboring box
								// found in directionOrder order. Only one side per box is filled
								// per pass, and passes repeat until none remain.
								if (aaaData[y][x][k]==-1) {
									n=0;
									for (int k2 = 0; k2 < 4; k2++) {
										if (aaaData[y][x][k2]==-1) {
											n++;
										}
									}
									if (n==1) {//必须是要添加的色块周围只有一个空位星块、才能合理补齐
										aaaData[y][x][k]=Rand(MAX_COLOR);
										n2++;
										break;
									}
									
									CGV.RandArray(directionOrder, 4, this);
									for (int k2 = 0; k2 < 4; k2++) {
										int x0,y0;
										switch(directionOrder[k2]){
										case 0:	x0=x; y0=y-1; break;
										case 1: x0=x-1; y0=y; break;
										case 2: x0=x; y0=y+1; break;
										default:	x0=x+1; y0=y; break;
										}
										if (x0>=0 && y0>=0 && x0<W && y0<H && aaaData[y0][x0][0]>-2) { //相邻位置有盒子
											do {
												n=Rand(4);
											} while(aaaData[y0][x0][n]<0); 
											aaaData[y][x][k]=aaaData[y0][x0][n];
											break;
										}
									}
									n2++; //至少添加了一个数据
									break;
								}
							}
						}
					}
				}
			} while (n2>0);
			
			// Rejects a layout where any box shows only one color, and counts each color over all
			// boxes.
			for (y=0; y<H; y++) {
				for (x=0; x<W; x++) {
					if (aaaData[y][x][0]>-2) {
						CGV.FillArrayInt1(colorPresent, 0, MAX_COLOR);
						for (k=0; k<4; k++) {
							colorCount[aaaData[y][x][k]]++;
							colorPresent[aaaData[y][x][k]]=1;
						}
						n=0;
						for (k=0; k<MAX_COLOR; k++) {
							n+=colorPresent[k];
						}
						if (n==1) {
							return false;
						}
					}
				}
			}
			// No color may appear more than 1.5 times the box count; when C=10 that allows at most
			// 15 of the 40 sides.
			for (k=0; k<MAX_COLOR; k++) {
				if (colorCount[k]>C*3/2) {
					return false; //颜色最多的不能超过总数的1.5倍
				}
			}
			
			for (y=0; y<H; y++) {
				for (x=0; x<W; x++) {
					if (aaaData[y][x][0]!=-2) { //有盒子的地方才使用
						for (k=0; k<4; k++) {
							// Recolors each side that has no neighbor from a random side of a
							// random neighbor, and repeats the same cell through x-- while all
							// four sides come out equal.
							if (aaaDataC[y][x][k]<0) { //随机寻找一个数据配置
								CGV.RandArray(directionOrder, 4, this);
								for (int k2 = 0; k2 < 4; k2++) {
									if (aaaDataC[y][x][directionOrder[k2]]<0) {
										continue; //找一个连接的格子
									}
									int x0,y0;
									switch(directionOrder[k2]){
									case 0:	x0=x; y0=y-1; break;
									case 1: x0=x-1; y0=y; break;
									case 2: x0=x; y0=y+1; break;
									default:	x0=x+1; y0=y; break;
									}
									if (x0>=0 && y0>=0 && x0<W && y0<H && aaaData[y0][x0][0]>-2) {
										aaaData[y][x][k]=aaaData[y0][x0][Rand(4)];
										break;
									}
								}
							}
						} //for (k=0; k<4) 将四个方向都确定了颜色
						n=aaaData[y][x][0];
						for (k=1; k<4; k++) {
							if (aaaData[y][x][k]!=n) {
								break;
							}
						} //不能是四个点的颜色都一样，那样就不会出现在游戏里面了
						if (k>=4) {
							x--; continue; //该位置重新生成一个色块
						}
					}
				}
			}
			
			// Keeps the solved layout in aaaData0 before scrambling.
			CGV.CopyIntArray3(aaaData0, aaaData, H, W, 4);
			n=0;
			for (int j2 = 0; j2 < H; j2++) {
				for (int i2 = 0; i2 < W; i2++) {
					if (aaaData[j2][i2][0]>=0) {
						// A first roll of 0 is rolled again, so a box stays unturned with chance
						// 1/16.
						k=Rand(4);
						if (k==0) {//降低旋转0次的概率，控制旋转次数的均匀
							k=Rand(4);
						}
						aaRotate[j2][i2]=k;
						if (k==0) {
							n++;
							// Allows at most C/4+1 unturned boxes, for example 4 when C=12.
							if (n>C/4+1) {
								return false;
							}
							continue;
						}
						// Turning by k sets side k2 to solved side (k2+k)%4, and the player needs
						// 4-k taps to undo it.
						for (int k2 = 0; k2 < 4; k2++) {
							aaaData[j2][i2][k2]=aaaData0[j2][i2][(k2+k)%4];
						}
						// A box whose turn reproduces its own colors, such as A,B,A,B turned
						// twice, counts as unturned.
						for (k=0; k<4; k++) {
							if (aaaData[j2][i2][k]!=aaaData0[j2][i2][k]) {
								break;
							}
						} //四次都一样
						if (k>=4) {
							aaRotate[j2][i2]=0;
							n++;
						}
						if (n>C/4+1) {//太多格子不用转就出现失败空间就很不好，转的太少也策略空间很少
							return false;
						}
					}
				}
			}
			
			return true;
		} //end of public boolean _GetData()
	} //end of class CGameData015
	
}
