/*
 * Runs a grid puzzle in which the player extends a numbered path from a start cell by dragging in
 * one of eight directions. Each release fills the empty puzzle cells crossed and places a numbered
 * node on the farthest one. The level is won when every puzzle cell is covered and the node
 * labelled 0 is reached. The inner generator builds each board by a random walk seeded from mode
 * and level, and CreateGameData copies its start node into aaData, where -1 means empty, 0 to 99 a
 * path cell of that label and 100 or more a node labelled value minus 100. OnMessage previews and
 * commits moves, SaveData and LoadData keep a 20-slot undo ring, and SetHelp shows either a random
 * demonstration or the first moves of the generated solution. CreateRuleData and PaintRule replay
 * a fixed small puzzle step by step as an animated rule explanation, and UpdateData alone redraws
 * cells from aaData and derives the current position ptNow.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameMain0031 extends CGameMainBase{
	/**
	 * Largest board width and height in cells and the largest move count the generator accepts;
	 * every grid below is allocated at this size and only the top-left cData.W by cData.H part is
	 * used.
	 */
	int MX=8, MY=11, MC=15;
	
	Bitmap[] aBmpMain = new Bitmap[21];
	CGameData031 cData = new CGameData031();
	/**
	 * Cell size in pixels, used for both layout and converting drag offsets into cell distances.
	 */
	int space = 60;
	
	//游戏数据和变量
	CUiBase uiBack = new CUiBase();
	CUiPic[][] aaPicBack = new CUiPic[MY][MX];
	CUiEffect[][] aaEffBox = new CUiEffect[MY][MX];
	CUiTextFrame[][] aaTxtBox = new CUiTextFrame[MY][MX];
	CUiEffect[] aEffFocus = new CUiEffect[3];
	/**
	 * Player board (-1 empty, 0..99 path label, 100+ node); aaData2 holds a copy while help
	 * overwrites aaData.
	 */
	int[][] aaData = new int[MY][MX];
	int[][] aaData2 = new int[MY][MX];
	/**
	 * nEnd and fEnd are the distance and direction of the move being previewed (0 and -1 when
	 * none); nEndPre is the direction of the last committed move, -2 at start so the first move
	 * never merges.
	 */
	int nEnd, nEndPre, fEnd;
	Point ptNow = new Point();
	
	//还原功能
	int MAX_SAVE=20, nowSave, minSave;
	/**
	 * Snapshots indexed by nowSave%MAX_SAVE, each with its nEndPre, so undo restores both the
	 * cells and the merge state.
	 */
	int[][][] aaaSave = new int[MAX_SAVE][MY][MX];
	int[] anEndPreSave = new int[MAX_SAVE];
	
	//展示帮助功能
	int m_timePlayPre = -1;
	int flagShowHelp;
	int[] dirOrder = new int[8];
	int[] lineOrder = new int[20];
	CTimeHW ctimeHelp = new CTimeHW();
	int cntPaintRule;
	Point ptCheck = new Point();
	
	//解读规则的功能
	int MXR=6, MYR=5;
	Bitmap[] aBmpMainR = new Bitmap[10];
	CGameData031 cDataR = new CGameData031();
	CUiPic[][] aaPicBackR = new CUiPic[MY][MX];
	CUiEffect[][] aaEffBoxR = new CUiEffect[MY][MX];
	CUiTextFrame[][] aaTxtBoxR = new CUiTextFrame[MY][MX];
	CUiEffect[] aEffFocusR = new CUiEffect[3];
	int[][] aaDataR = new int[MY][MX];
	int[][] aaPaintRuleData = new int[10][4];
	
	
	/**
	 * Creates every cell widget once at full MY by MX size; CreateGameData later shows only those
	 * inside the generated board.
	 */
	public CGameMain0031(){
		super(R.drawable.back016, btnHelp, btnPre, 2);
		// Slots 0..19 become one-colour tiles filled per level with a gradient indexed by label;
		// slot 20 is the red square that marks uncovered cells on failure.
		for(int i=0; i<20; i++)
			aBmpMain[i]=ImageHW.CreateBmp(4,4);
		aBmpMain[20]=ImageHW.GetBmp(R.drawable.square_red);
		Add(uiBack);
		for(int y=0; y<MY; y++)
			for(int x=0; x<MX; x++){
				aaPicBack[y][x]=new CUiPic(R.drawable.g001_000);
				uiBack.Add(aaPicBack[y][x], x*space, y*space);
			}
		for(int y=0; y<MY; y++)
			for(int x=0; x<MX; x++){
				aaEffBox[y][x] = new CUiEffect();
				uiBack.Add(aaEffBox[y][x], x*space, y*space);
				aaTxtBox[y][x] = new CUiTextFrame(44.0f, Color.BLACK, Color.WHITE
						, 2, 1);
				uiBack.Add(aaTxtBox[y][x], x*space+space/2, y*space+46);
			}
		for(int i=0; i<3; i++){
			aEffFocus[i] = new CUiEffect();
			uiBack.Add(aEffFocus[i], 0, 0);
		}
		
		//解读规则的功能
		for(int i=0; i<10; i++)
			aBmpMainR[i]=ImageHW.CreateBmp(4,4);
		for(int y=0; y<MYR; y++)
			for(int x=0; x<MXR; x++){
				aaPicBackR[y][x]=new CUiPic(R.drawable.g001_000);
				uiRule.Add(aaPicBackR[y][x], x*space+60, y*space+80);
			}
		for(int y=0; y<MYR; y++)
			for(int x=0; x<MXR; x++){
				aaEffBoxR[y][x] = new CUiEffect();
				uiRule.Add(aaEffBoxR[y][x], x*space+60, y*space+80);
				aaTxtBoxR[y][x] = new CUiTextFrame(44.0f, Color.BLACK, Color.WHITE
						, 2, 1);
				uiRule.Add(aaTxtBoxR[y][x], x*space+60+space/2, y*space+80+46);
			}
		for(int i=0; i<3; i++){
			aEffFocusR[i] = new CUiEffect();
			uiRule.Add(aEffFocusR[i], 0, 0);
		}
	}

	//1.保存和读取数据
	private void SaveData(){
		nowSave+=1;
		// Snapshots live in slot nowSave%MAX_SAVE. minSave trails nowSave by less than MAX_SAVE, and
		// undo is clamped there.
		if(minSave<nowSave-MAX_SAVE+1) minSave=nowSave-MAX_SAVE+1;
		int n = nowSave%MAX_SAVE;
		CGV.CopyIntArray2(aaaSave[n], aaData, MY, MX);
		// Flag 2 is set only at the oldest kept snapshot, e.g. right after the level starts when
		// nowSave==minSave==0.
		btnPre.SetFlag(nowSave==minSave?2:0);
		anEndPreSave[n] = nEndPre;
	}
	private void LoadData(int n){
		// Undo below the oldest kept snapshot is clamped, so pressing it at the start just reloads
		// snapshot minSave.
		if(n<minSave) n=minSave;
		nowSave = n;
		n = n%MAX_SAVE;
		CGV.CopyIntArray2(aaData, aaaSave[n], MY, MX);
		btnPre.SetFlag(nowSave==minSave?2:0);
		nEndPre = anEndPreSave[n];
		UpdateData();
		SetEffect0();
		// Returns to play state 100 from any state, which also leaves the fail state when called
		// from FailToGame.
		m_flagMain = m_flagNext = 100;
		CGameMain.SetFlag100();
	}
	/**
	 * Clears the preview; nEnd=0 makes a release without a new drag commit nothing.
	 */
	private void SetEffect0(){
		nEnd = 0;
		fEnd = -1;
		for(int i=0; i<3; i++)
			aEffFocus[i].m_isShow=false;
	}
	
	@Override
	void CreateGameData(){
		super.CreateGameData();
		// step 1. 确定难度、规模
		int levelNow = CGV.levelSelect;
		int mode = CGV.modeSelect;
		// The seed depends only on mode and level, so a level always regenerates the same board
		// and solution.
		cData.SetRandSeed(mode*10000000+levelNow);
		int w=0, h=0, c=0;
		switch(CGV.modeSelect){
		case 0:
			// For example mode 0 level 3 gives w=4, h=5, c=4+5/2=6 moves; later modes and levels
			// use larger boards and, past the thresholds, one extra move.
			if(levelNow<5){w=MX-4;h=MY-6;c=w+h/2;}
			else{w=MX-3;h=levelNow<30?MY-6:MY-5;c=w+h/2;}
			break;
		case 1:
			w=MX-2;h=levelNow<150?MY-5:MY-4;
			c=levelNow<150?w+h/2:h/2+w+1;
			break;
		case 2:
			w=MX-1;h=levelNow<300?MY-3:MY-2;
			c=levelNow<300?w+h/2:h/2+w+1;
			break;
		case 3:
			w=MX;h=MY-2+levelNow/300;c=w+h/2;
			break;
		default:
			w=MX;h=MY-cData.Rand(2);c=h/2+w+cData.Rand(2);break;
		}
		
		// step 2. 产生游戏数据
		cData.GetData(w, h, c);
		aEffFocus[1].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.s60_1), 400000.0f, -5, -5, -5, -5, 176, 255, 0, 0, 1,1,1,1);
		aEffFocus[2].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.s60_2), 400000.0f, -5, -5, -5, -5, 176, 255, 0, 0, 1,1,1,1);
		
		// step 3. 设置显示
		int x=(480-cData.W*space)/2;
		int y=(MY*space-cData.H*space)/2;
		SetChildPos(uiBack, x, y+70);
		CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
		for(y=0; y<MY; y++)
			for(x=0; x<MX; x++){
				aaPicBack[y][x].m_isShow=cData.aaData[y][x]>=0;
				aaEffBox[y][x].m_isShow=false;
				aaTxtBox[y][x].SetText("");
			}
		// Only the start node is kept; every other solution cell is blanked for the player to
		// fill.
		for(y=0; y<cData.H; y++)
			for(x=0; x<cData.W; x++){
				if(cData.aaData[y][x]==cData.C+100){
					aaData[y][x]=cData.C+100;
				}
				else aaData[y][x]=-1;
			}
		// Green runs 138+91*(C-i)/C and blue 46+183*(C-i)/C with alpha and red fixed, so with C=6
		// label 6 (the start) gets green 138, blue 46 and label 0 gets 229, 229.
		for(int i=0; i<=cData.C; i++)
			ImageHW.FillBmp(aBmpMain[i], 0xffe50000+(138+91*(cData.C-i)/cData.C<<8)+46+183*(cData.C-i)/cData.C);
		SetEffect0();
		UpdateData();
		
		// step 4. 初始化还原、帮助功能
		btnHelp.SetMaxHelp(CGV.modeSelect==4?cData.C/3:cData.C/2, 0);
		flagShowHelp=-1;
		// nowSave starts at -1 so the SaveData call stores the starting board in slot 0 with
		// minSave 0, which disables undo.
		nowSave=-1; minSave=0; nEndPre=-2;
		SaveData();
	}
	
	/**
	 * Sets ptNow to the node with the smallest value, the latest one since labels count down from
	 * C. Returns true only when no puzzle cell is empty (r counts them) and the smallest node is
	 * 100, the node labelled 0.
	 */
	public boolean UpdateData(){
		int r=0, x0 = -1, y0 = -1;
		int n0 = 9999;
		for(int y=0; y<cData.H; y++)
			for(int x=0; x<cData.W; x++){
				if(aaData[y][x]<0){
					aaEffBox[y][x].m_isShow=false;
					aaTxtBox[y][x].SetText("");
					if(cData.aaData[y][x]>=0) ++r;
				}
				else {
					if(aaData[y][x]>=100&&n0>aaData[y][x]){n0=aaData[y][x];x0=x;y0=y;}
					// Colour comes from value%100, so a move's path cells and its end node share a
					// colour; only nodes show a number, e.g. 104 shows 4.
					aaEffBox[y][x].SetMove2(1, 0, 100, aBmpMain[aaData[y][x]%100], 2, 2, 2, 2, 255, 255, 0, 0
							, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
					if(aaData[y][x]>=100) aaTxtBox[y][x].SetInt(aaData[y][x]%100);
					else aaTxtBox[y][x].SetText("");
				}
			}
		ptNow.set(x0, y0);
		return r==0&&n0==100;
	}
	
	/**
	 * Acts once per state change: win state 10000 and fail state 20000 forward 9999 or 19999 to
	 * CGameMain, and the state timer restarts at 100.
	 */
	void UpdateFlag() {
		if(m_flagMain==m_flagNext) return;
		m_flagMain = m_flagNext;
		m_timeFlag=100;
		switch(m_flagMain){
		case 10000:CGameMain.m_flagNext=9999;break;
		case 20000:CGameMain.m_flagNext=19999;break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	
	/**
	 * Runs only when the state timer reaches its set time; state 1 then moves on to play state
	 * 100.
	 */
	void Timer(){
		if(m_flagMain!=m_flagNext) return;
		int timeNow = m_ctimeFlag.Get();
		if(timeNow!=m_timeFlag) return;
		switch(m_flagMain){
		case 1:m_flagNext=100;break;
		}
	}
	
	//显示帮助数据
	void SetHelp(){
		// flagShowHelp 0 plays a random demo: aaData is rebuilt from the start node and up to C/2
		// random legal moves are made; OnPaint calls this again each time the 333 timer runs out,
		// so a new demo appears.
		if(flagShowHelp==0){
			int x0=0, y0=0, f0=0;
			int m;
			ctimeHelp.Set(0, 333);
			for(int y=0; y<cData.H; y++)
				for(int x=0; x<cData.W; x++){
					if(cData.aaData[y][x]==cData.C+100){
						aaData[y][x]=cData.C+100;
						x0=x;y0=y;f0=-1;
					}
					else aaData[y][x]=-1;
				}
			CGV.SetArray(dirOrder, 8,0);
top1:		for(m=0; m<cData.C/2; ++m){
				CGV.RandArray(dirOrder, 8, null);
				int i;
top3:			for(i=0; i<8; ++i){
					int f=dirOrder[i];
					// Moving again in the previous direction is skipped, as in the generator.
					if(f==f0) continue;
					int xd=0,yd=0;
					switch(f){
					case 0:yd=-1;break;
					case 1:xd=-1;break;
					case 2:yd=1;break;
					case 3:xd=1;break;
					case 4:yd=-1;xd=-1;break;
					case 5:yd=1;xd=-1;break;
					case 6:yd=1;xd=1;break;
					default:yd=-1;xd=1;break;
					}
					int n,j;
					// n stops at the first step off the board or onto a non-puzzle cell, giving
					// maxLen=n-1 reachable cells; e.g. from column 1 going left maxLen is 1.
					for(n=1; ; n++){
						if(xd*n+x0<0||xd*n+x0>=cData.W) break;
						if(yd*n+y0<0||yd*n+y0>=cData.H) break;
						if(cData.aaData[yd*n+y0][xd*n+x0]<0) break;
					}
					if(n<=1) continue;
					int maxLen = n-1;
					CGV.SetArray(lineOrder, maxLen,1);
					CGV.RandArray(lineOrder, maxLen, null);
					// Distances are tried in random order and the first empty target is taken; if
					// none, the next direction is tried, and if all 8 fail the demo ends early.
					for(j=0; j<maxLen; ++j){
						n=lineOrder[j];
						if(aaData[yd*n+y0][xd*n+x0]<0) break;
					}
					if(j>=maxLen) continue;
					for(j=1; j<n; ++j){
						int x = x0+xd*j;
						int y = y0+yd*j;
						if(aaData[y][x]<0) aaData[y][x]=cData.C-1-m;
					}
					x0=x0+xd*n;
					y0=y0+yd*n;
					aaData[y0][x0]=cData.C+100-1-m;
					f0=f;
					break top3;
				}
				if(i>=8) break top1;
			}
		}
		else for(int y=0; y<cData.H; y++)
			for(int x=0; x<cData.W; x++){
				// Otherwise shows the first flagShowHelp solution moves: a cell is kept when C
				// minus its label is at most flagShowHelp, e.g. C=6 and flagShowHelp=2 keep labels
				// 6, 5 and 4, the start plus two moves.
				if(cData.aaData[y][x]>=0&&cData.C-cData.aaData[y][x]%100<=flagShowHelp)
					aaData[y][x]=cData.aaData[y][x];
				else aaData[y][x]=-1;
			}
		UpdateData();
	}
	
	//绘图
	@Override
	public void OnPaint(Point pt) {
		// When the help panel closes, the board saved in aaData2 is restored, so help never alters
		// the player's progress.
		if(m_flagMain==100&&flagShowHelp>=0&&!btnHelp.isShowHelp){
			flagShowHelp=-1;
			CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
			UpdateData();
		}
		else if(btnHelp.isShowHelp&&(flagShowHelp==0)&&ctimeHelp.Get()==ctimeHelp.GetSetTime()){
			SetHelp();
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2){
		if(m_flagMain>0){
			super.OnMessage(pt, message, p1, p2);
		
			//还原按钮
			if(CGV.IsMouseUp(btnPre)) LoadData(nowSave-1);
			
			//基本游戏操作
			else if(m_flagMain==100&&flagShowHelp<0&&btnHelp.isShowHelp){
				// Backs up the board before SetHelp overwrites it; flagShowHelp<0 limits this to
				// once per opening.
				flagShowHelp = btnHelp.m_nowHelp;;
				CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
				SetHelp();
			}
			else if(m_flagMain==100&&btnPre.m_flag!=1&&!btnHelp.isShowHelp){
				// Touch point converted into uiBack coordinates so it can be compared with cell
				// positions.
				ptCheck.set(pt.x-uiBack.m_ptPos.x, pt.y-uiBack.m_ptPos.y);
				int x,y,f,n,xd,yd,j;
				if(message==2||message==1){
					int i=ptNow.x;
					j=ptNow.y;
					x = ptCheck.x-(aaPicBack[j][i].m_ptPos.x+space/2);
					y = ptCheck.y-(aaPicBack[j][i].m_ptPos.y+space/2);
					// Direction from the offset to the current cell's centre: straight when one
					// axis exceeds twice the other, diagonal otherwise. E.g. offset (10,-70) gives
					// 0 (up) and (-100,-80) gives 4 (up-left).
					if(y<0&&Math.abs(y)>Math.abs(x)*2) f=0;
					else if(y>0&&Math.abs(y)>Math.abs(x)*2) f=2;
					else if(x<0&&Math.abs(x)>Math.abs(y)*2) f=1;
					else if(x>0&&Math.abs(x)>Math.abs(y)*2) f=3;
					else if(x<0&&y<0) f=4;
					else if(x<0&&y>0) f=5;
					else if(x>0&&y>0) f=6;
					else f=7;
					// Distance rounded to whole cells along the larger axis, e.g. (100+30)/60=2
					// for the second example above.
					if(Math.abs(y)>Math.abs(x))n=(Math.abs(y)+space/2)/space;
					else n=(Math.abs(x)+space/2)/space;
					xd=0;yd=0;
					switch(f){
					case 0:yd=-1;break;
					case 1:xd=-1;break;
					case 2:yd=1;break;
					case 3:xd=1;break;
					case 4:yd=-1;xd=-1;break;
					case 5:yd=1;xd=-1;break;
					case 6:yd=1;xd=1;break;
					default:yd=-1;xd=1;break;
					}
					int n0=0;
					// Filled cells are passed over, but the walk stops off the board or at a
					// non-puzzle cell; n0 ends as the farthest empty cell reached, so a move
					// always ends on an empty cell.
					if(n>0) for(j=1; j<=n; ++j){
						x=ptNow.x+xd*j;
						y=ptNow.y+yd*j;
						if(x<0||y<0||x>=cData.W||y>=cData.H) break;
						if(aaData[y][x]<0){
							if(cData.aaData[y][x]<0) break;
							n0=j;
						}
					}
					// Nothing changed since the last preview, so the redraw is skipped.
					if(n0==nEnd&&f==fEnd) return;
					for(y=0; y<cData.H; ++y)
						for(x=0; x<cData.W; ++x)
							if(cData.aaData[y][x]>=0&&aaData[y][x]<0)
								aaEffBox[y][x].m_isShow=false;
					SetEffect0();
					nEnd=n0;fEnd=f;
					if(n0>0){aEffFocus[2].m_isShow=true;
					for(j=1; j<=n0; ++j){
						x=ptNow.x+xd*j;
						y=ptNow.y+yd*j;
						if(aaData[y][x]<0){
							if(cData.aaData[y][x]<0) break;
							// Preview cells are drawn at half alpha in the colour of the next
							// label, C-1-nowSave.
							aaEffBox[y][x].SetMove2(1, 0, 100, aBmpMain[cData.C-nowSave-1], 2, 2, 2, 2
									, 128, 128, 0, 0, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
							CGV.SetUiPos(aEffFocus[2], aaPicBack[y][x]);
						}
					}}
					aEffFocus[1].m_isShow=true;
					CGV.SetUiPos(aEffFocus[1], aaPicBack[ptNow.y][ptNow.x]);
				}
				// On release a move is committed only if the preview found an empty target.
				if(message==-1){
					if(nEnd>0){
						switch(fEnd){
						case 0:yd=-1;xd=0;break;
						case 1:xd=-1;yd=0;break;
						case 2:xd=0; yd=1;break;
						case 3:xd=1; yd=0;break;
						case 4:yd=-1;xd=-1;break;
						case 5:yd=1;xd=-1;break;
						case 6:yd=1;xd=1;break;
						default:yd=-1;xd=1;break;						
						}
						// Same direction as the previous move: nowSave steps back and the previous
						// end node becomes a path cell, merging both moves under one label.
						// SaveData then rewrites the same slot, so one undo removes both.
						if(nEndPre==fEnd){
							--nowSave;
							for(y=0; y<cData.H; ++y)
								for(x=0; x<cData.W; ++x)
									if(aaData[y][x]==cData.C+100-1-nowSave){
										aaData[y][x]=cData.C-1-nowSave;
										y+=99;
										break;
									}
						}
						else nEndPre = fEnd;
						// Cells already filled keep their labels; only empty ones take the new
						// label, and j ends at nEnd, where the node goes.
						for(j=1; j<nEnd; ++j){
							x=ptNow.x+xd*j;
							y=ptNow.y+yd*j;
							if(aaData[y][x]<0) aaData[y][x]=cData.C-1-nowSave;
						}
						x=ptNow.x+xd*j;
						y=ptNow.y+yd*j;
						aaData[y][x]=cData.C+100-1-nowSave;
						SaveData();
						SetEffect0();
						// Win when UpdateData finds full coverage and label 0; otherwise, once all
						// C labels are used, the level fails and uncovered cells flash red.
						if(UpdateData()) m_flagNext=10000; 
						else if(nowSave==cData.C){
							m_flagNext=20000;
							for(y=0; y<cData.H; ++y)
								for(x=0; x<cData.W; ++x)
									if(aaData[y][x]<0&&cData.aaData[y][x]>=0)
										aaEffBox[y][x].SetFlash(1, 0, 800000000, aBmpMain[20]
												, 400000.0f, 0, 0, 0, 0, 128, 255, 0, 0, 1,1,1,1);
						}
					}
					else SetEffect0();
				}
			}
		}
	}
	
	@Override
	void FailToGame(){
		super.FailToGame();
		// After the base failure handling, the last move is undone and play resumes.
		LoadData(nowSave-1);
	}
	
	//DIY解读规则
	@Override
	void CreateRuleData(){
		super.CreateRuleData();
		// step 1. 产生数据
		cDataR.SetRandSeed(98712342);
		// Fixed seed, 6 by 5 board and 9 moves, so the rule demo is identical every time.
		cDataR.GetData(MXR, MYR, 9);
		
		// step 2. 设置显示
		for(int i=0; i<3; i++) aEffFocusR[i].m_isShow=false;
		CGV.CopyIntArray2(aaDataR, cDataR.aaData, MYR, MXR);
		for(int y=0; y<MYR; y++)
			for(int x=0; x<MXR; x++){
				aaPicBackR[y][x].m_isShow=cDataR.aaData[y][x]>=0;
				aaEffBoxR[y][x].m_isShow=false;
				aaTxtBoxR[y][x].SetText("");
			}
		for(int y=0; y<cDataR.H; y++)
			for(int x=0; x<cDataR.W; x++){
				if(cDataR.aaData[y][x]==cDataR.C+100){
					aaDataR[y][x]=cDataR.C+100;
				}
				else aaDataR[y][x]=-1;
			}
		for(int i=0; i<=cDataR.C; i++)
			ImageHW.FillBmp(aBmpMainR[i], 0xffe50000+(138+91*(cDataR.C-i)/cDataR.C<<8)+46+183*(cDataR.C-i)/cDataR.C);
		UpdateDataR();
		
		//step 3. 设置动画
		cntPaintRule=cDataR.C;
		// -1 means no step drawn yet; the first step starts after 2000.
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	
	@Override
	void PaintRule(Point pt){
		uiRule.OnPaintPre();
		Point ptShow = new Point(pt.x+m_ptPos.x, pt.y+m_ptPos.y-60);
		// Advances each time ctimePaintRule runs out. Values 0..C-1 mean step i's path is drawn,
		// adding 1000 marks that its node has yet to appear, and 100, 200 and 300 are the hold,
		// fade and reset phases.
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
			if(flagPaintRule>=1000){
				UpdateDataR();
				flagPaintRule%=1000;
				int i=flagPaintRule;
				int x,y;
				int x0=cDataR.aaBox[i][0], y0=cDataR.aaBox[i][1];
				int f = cDataR.aaBox[i][4],n = cDataR.aaBox[i][5];
				int xd=0,yd=0;
				switch(f){
				case 0:yd=-1;break;
				case 1:xd=-1;break;
				case 2:yd=1;break;
				case 3:xd=1;break;
				case 4:yd=-1;xd=-1;break;
				case 5:yd=1;xd=-1;break;
				case 6:yd=1;xd=1;break;
				default:yd=-1;xd=1;break;
				}
				x=x0+xd*n; y=y0+yd*n;
				aaDataR[y][x]=cDataR.C+100-1-i;
				aaTxtBoxR[y][x].SetInt(aaDataR[y][x]%100);
				aaTxtBoxR[y][x].m_alpha=0;
				CGV.SetUiPos(aEffFocusR[0], aaTxtBoxR[y][x]);
				aEffFocusR[0].SetTxtFBlend(1, 0, 500, aaTxtBoxR[y][x], 0, 255);
				ctimePaintRule.Set(0, 500);
			}
			else if(flagPaintRule<cntPaintRule-1){
				UpdateDataR();
				flagPaintRule++;
				int i=flagPaintRule;
				int x,y;
				int x0=cDataR.aaBox[i][0], y0=cDataR.aaBox[i][1];
				int f = cDataR.aaBox[i][4],n = cDataR.aaBox[i][5];
				int xd=0,yd=0;
				switch(f){
				case 0:yd=-1;break;
				case 1:xd=-1;break;
				case 2:yd=1;break;
				case 3:xd=1;break;
				case 4:yd=-1;xd=-1;break;
				case 5:yd=1;xd=-1;break;
				case 6:yd=1;xd=1;break;
				default:yd=-1;xd=1;break;
				}
				for(int j=1; j<=n; ++j){
					x=x0+xd*j;y=y0+yd*j;
					if(aaDataR[y][x]<0){
						aaDataR[y][x]=cDataR.C-1-i;
						aaEffBoxR[y][x].SetMove2(1, (j-1)*250, 500, aBmpMainR[aaDataR[y][x]%100], 2, 2, 2, 2
							, 0, 255, 0, 0, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
					}
				}
				ctimePaintRule.Set(0, 500+(n-1)*250);
				flagPaintRule+=1000;
			}
			else if(flagPaintRule<100){
				UpdateDataR();
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}
			else if(flagPaintRule<200){
				flagPaintRule=200;
				ctimePaintRule.Set(0, 1000);
			}
			else if(flagPaintRule<300){
				for(int y=0; y<MYR; y++)
					for(int x=0; x<MXR; x++){
						if(cDataR.aaData[y][x]==cDataR.C+100) continue;
						aaDataR[y][x]=-1;
					}
				UpdateDataR();
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		if(flagPaintRule==200){
			// Alpha falls linearly with elapsed time, e.g. 500 of 1000 gives 255-127=128.
			int n = 255-ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime();
			for(int y=0; y<MYR; y++)
				for(int x=0; x<MXR; x++){
					if(cDataR.aaData[y][x]==cDataR.C+100) continue;
					if(aaDataR[y][x]>=0){
						aaEffBoxR[y][x]._an[4]=n;
						aaEffBoxR[y][x]._an[5]=n;
						if(aaDataR[y][x]>=100) aaTxtBoxR[y][x].m_alpha=n;
					}
				}
			uiRule.OnPaint(ptShow);
		}
		else uiRule.OnPaint(ptShow);
	}
	
	/**
	 * Same redraw as UpdateData for the rule board, also restoring full text alpha after a fade;
	 * it tracks no position and checks no win.
	 */
	public void UpdateDataR(){
		int n0 = 9999;
		aEffFocusR[0].m_isShow=false;
		for(int y=0; y<cDataR.H; y++)
			for(int x=0; x<cDataR.W; x++){
				if(aaDataR[y][x]<0){
					aaEffBoxR[y][x].m_isShow=false;
					aaTxtBoxR[y][x].SetText("");
				}
				else {
					if(aaDataR[y][x]>=100&&n0>aaDataR[y][x]) n0=aaDataR[y][x];
					aaEffBoxR[y][x].SetMove2(1, 0, 100, aBmpMainR[aaDataR[y][x]%100], 2, 2, 2, 2, 255, 255, 0, 0
							, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
					if(aaDataR[y][x]>=100){
						aaTxtBoxR[y][x].SetInt(aaDataR[y][x]%100);
						aaTxtBoxR[y][x].m_alpha=255;
					}
					else aaTxtBoxR[y][x].SetText("");
				}
			}
	}
	
	/**
	 * Level generator: a walk of C moves from a random start, writing labels into aaData as the
	 * player would, each cell's travel direction into aaDataF, each node's outgoing direction into
	 * aaDataF0, and each move as {x0, y0, x1, y1, direction, length} in aaBox.
	 */
	public class CGameData031 extends RandHW{
		int W,H,C;
		int[][] aaData, aaDataF, aaDataF0;
		int[][] aaBox;
		int[] genLineOrder;
		public CGameData031(){
			aaData = new int[MY][MX];
			aaDataF = new int[MY][MX];
			aaDataF0 = new int[MY][MX];
			aaBox = new int[20][6];
			genLineOrder = new int[MX<MY?MY:MX];
		}
		int isTooSlow=0;
		/**
		 * Retries on a cleared board until _GetData succeeds; from the eleventh try isTooSlow=1
		 * drops the last-node neighbour check and the two-thirds coverage minimum.
		 */
		public void GetData(int w, int h, int c){
			W=CGV.SetRange(w, 0, MX);
			H=CGV.SetRange(h, 0, MY);
			C=CGV.SetRange(c, 0, MC);
			int cntTry=0;
			do{
				CGV.FillArrayInt2(aaData, -1, MY, MX);
				CGV.FillArrayInt2(aaDataF, -1, MY, MX);
				CGV.FillArrayInt2(aaDataF0, -1, MY, MX);
				isTooSlow=cntTry<10?0:1;
				cntTry++;
			}while(!_GetData());
		}
		int[] genDirOrder= new int[8];
		public boolean _GetData(){
			int n,i,j,k,x,y,xd,yd,f,f0,n2;
			int maxLen,now=0;
			CGV.SetArray(genDirOrder, 8, 0);
			x=Rand(W);
			y=Rand(H);
			aaData[y][x]=C+100;
			f0=-1;
			int x0=x,y0=y;
			int cntBox=1;
			while(now<C){
				CGV.RandArray(genDirOrder, 8, this);
top5:			for(i=0; i<8; i++){
					f=genDirOrder[i];
					if(f==f0) continue;
					xd=0;yd=0;
					switch(f){
					case 0:yd=-1;break;
					case 1:xd=-1;break;
					case 2:yd=1;break;
					case 3:xd=1;break;
					case 4:yd=-1;xd=-1;break;
					case 5:yd=1;xd=-1;break;
					case 6:yd=1;xd=1;break;
					default:yd=-1;xd=1;break;
					}	
					for(n=1; ; n++){
						if(xd*n+x0<0||xd*n+x0>=W) break;
						if(yd*n+y0<0||yd*n+y0>=H) break;
					}
					if(n<=1) continue;
					maxLen=n-1;
					CGV.SetArray(genLineOrder, maxLen,1);
					CGV.RandArray(genLineOrder, maxLen, this);
top6:				for(j=0; j<maxLen; j++){
						n=genLineOrder[j];
						// Distances under half of maxLen are skipped two times in three, favouring
						// longer moves.
						if(n<maxLen/2&&Rand(3)<2) continue;
						if(aaData[yd*n+y0][xd*n+x0]>=0) continue;
						// Rejects a target if a path cell on the way was already crossed in this
						// direction, or if the move passes over a node whose outgoing move (aaBox
						// row C minus its label) had length 1.
						for(k=1; k<n; k++){
							if(aaDataF[yd*k+y0][xd*k+x0]==f) break;
							if(aaData[yd*k+y0][xd*k+x0]<100) continue;
							if(aaBox[C-aaData[yd*k+y0][xd*k+x0]%100][5]==1) break;
						}
						if(k<n) continue;
						// only the cell right after the target is checked
						for(k=1; k<20; k++){
							if((k+n)*yd+y0<0||(k+n)*yd+y0>=H) break;
							if((k+n)*xd+x0<0||(k+n)*xd+x0>=W) break;
							if(aaData[(k+n)*yd+y0][(k+n)*xd+x0]<0) break;
							k=20;
						}
						if(k>=20) continue;
						x=x0+xd*n;
						y=y0+yd*n;
						// Rejects a target next to a filled cell (for the left neighbour, only a
						// node) whose entering or leaving direction runs along the line joining
						// the two cells, in either sense.
						if((x>0&&aaData[y][x-1]>=100&&(aaDataF[y][x-1]==1||aaDataF0[y][x-1]==1))
						||(y>0&&aaData[y-1][x]>=0&&(aaDataF[y-1][x]==0||aaDataF0[y-1][x]==0))
						||(x<W-1&&aaData[y][x+1]>=0&&(aaDataF[y][x+1]==3||aaDataF0[y][x+1]==3))
						||(y<H-1&&aaData[y+1][x]>=0&&(aaDataF[y+1][x]==2||aaDataF0[y+1][x]==2))
						||(x>0&&y>0&&aaData[y-1][x-1]>=0&&(aaDataF[y-1][x-1]==4||aaDataF0[y-1][x-1]==4))
						||(x<W-1&&y>0&&aaData[y-1][x+1]>=0&&(aaDataF[y-1][x+1]==7||aaDataF0[y-1][x+1]==7))
						||(x>0&&y<H-1&&aaData[y+1][x-1]>=0&&(aaDataF[y+1][x-1]==5||aaDataF0[y+1][x-1]==5))
						||(x<W-1&&y<H-1&&aaData[y+1][x+1]>=0&&(aaDataF[y+1][x+1]==6||aaDataF0[y+1][x+1]==6))
						||(x>0&&aaData[y][x-1]>=100&&(aaDataF[y][x-1]==3||aaDataF0[y][x-1]==3))
						||(y>0&&aaData[y-1][x]>=0&&(aaDataF[y-1][x]==2||aaDataF0[y-1][x]==2))
						||(x<W-1&&aaData[y][x+1]>=0&&(aaDataF[y][x+1]==1||aaDataF0[y][x+1]==1))
						||(y<H-1&&aaData[y+1][x]>=0&&(aaDataF[y+1][x]==0||aaDataF0[y+1][x]==0))
						||(x>0&&y>0&&aaData[y-1][x-1]>=0&&(aaDataF[y-1][x-1]==6||aaDataF0[y-1][x-1]==6))
						||(x<W-1&&y>0&&aaData[y-1][x+1]>=0&&(aaDataF[y-1][x+1]==5||aaDataF0[y-1][x+1]==5))
						||(x>0&&y<H-1&&aaData[y+1][x-1]>=0&&(aaDataF[y+1][x-1]==7||aaDataF0[y+1][x-1]==7))
						||(x<W-1&&y<H-1&&aaData[y+1][x+1]>=0&&(aaDataF[y+1][x+1]==4||aaDataF0[y+1][x+1]==4)))
							continue;
						break top6;
					}
					if(j>=maxLen){
						continue;
					}
					// On the last move the final node needs at least two filled neighbours unless
					// relaxed mode is on.
					if(isTooSlow==0&&now+1==C){
						x=x0+xd*n;
						y=y0+yd*n;
						n2=0;
						if(x>0&&aaData[y][x-1]>=0) n2++;
						if(y>0&&aaData[y-1][x]>=0) n2++;
						if(x<W-1&&aaData[y][x+1]>=0) n2++;
						if(y<H-1&&aaData[y+1][x]>=0) n2++;
						if(x>0&&y>0&&aaData[y-1][x-1]>=0) n2++;
						if(x<W-1&&y>0&&aaData[y-1][x+1]>=0) n2++;
						if(x>0&&y<H-1&&aaData[y+1][x-1]>=0) n2++;
						if(x<W-1&&y<H-1&&aaData[y+1][x+1]>=0) n2++;
						if(n2<=1) continue;
					}
					// Only empty cells are labelled and counted, so cntBox counts distinct filled
					// cells including the start.
					for(j=1; j<n; j++){
						x=x0+xd*j;
						y=y0+yd*j;
						if(aaData[y][x]<0){
							aaData[y][x]=C-1-now;
							aaDataF[y][x]=f;
							cntBox++;
						}
					}
					x=x0+xd*n;
					y=y0+yd*n;
					aaData[y][x]=C+100-1-now;
					aaDataF[y][x]=f;
					aaDataF0[y0][x0]=f;
					cntBox++;
					aaBox[now][0]=x0;
					aaBox[now][1]=y0;
					aaBox[now][2]=x;
					aaBox[now][3]=y;
					aaBox[now][4]=f;
					aaBox[now][5]=n;
					x0=x;y0=y;f0=f;
					now++;
					break top5;
				}
				// No direction worked from the current node, so the attempt fails and GetData
				// retries.
				if(i>=8){
					return false;
				}
			}
			// With W=4, H=5, cntBox must be below 19, at least 13 unless relaxed, and path cells
			// cntBox-C-1 must number at least C.
			if(cntBox>=W*H-1) return false;
			if(cntBox-C-1<C) return false;
			if(isTooSlow==0&&cntBox<W*H*2/3) return false;
			// Crops to the bounding box of filled cells, using aaDataF as scratch (overwriting
			// direction data) and shifting aaBox to match; boards covering under half the area are
			// rejected.
			if(cntBox>=W*H/2){
				x0=99;y0=99;int x1=-1,y1=-1;
				for(y=0; y<H; y++)
					for(x=0; x<W; x++){
						if(aaData[y][x]>=0){
							if(x0>x) x0=x;
							if(y0>y) y0=y;
							if(x1<x) x1=x;
							if(y1<y) y1=y;
						}
					}
				W=x1-x0+1;
				H=y1-y0+1;
				if(x0!=0||y0!=0){
					CGV.CopyIntArray2(aaDataF, aaData, MY, MX);
					CGV.FillArrayInt2(aaData, -1, MY, MX);
					for(y=0; y<H; y++)
						for(x=0; x<W; x++){
							aaData[y][x]=aaDataF[y+y0][x+x0];
						}
					for(i=0; i<C; i++){
						aaBox[i][0]-=x0;aaBox[i][1]-=y0;
						aaBox[i][2]-=x0;aaBox[i][3]-=y0;
					}
				}
				
				return true;
			}
			return false;
		}
	}
}
