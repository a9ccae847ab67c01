/*
 * Runs a line-tracing puzzle: up to six coloured vertical lines with staggered columns of boxes
 * between them, where each box a line meets moves it to the next line, and the player drags
 * movable boxes until every line reaches its target position. CreateGameData builds a seeded
 * random solved layout, records the target ends and the solution box positions, then shuffles the
 * movable boxes. OnMessage turns the message values 2, 1 and -1 into at most one swap per drag,
 * stores each committed layout in a 100-entry undo ring and tests for the win. The inner CGameLine
 * follows the paths both to check them (CheckEnd) and to draw them, and UpdateData must run after
 * any change to aaData so box images and end markers match it. CreateRuleData and PaintRule run
 * the same model on a smaller three-row board as a looping demo.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

public class CGameMain0006 extends CGameMainBase{
	RandHW cRand=new RandHW();
	RandHW cRandRule=new RandHW();
	/**
	 * Number of vertical lines in play; the box columns in use are always one fewer, so loops over
	 * the board run to cntLine-1.
	 */
	int cntLine=3,cntLineRule=3;

	/**
	 * MC caps the lines at six, MX is the matching number of box columns (five) and MY the rows
	 * per column.
	 */
	int MC=6;
	int MX=MC-1;
	int MY=8;
	
	CUiPic[] aPicLine=new CUiPic[MC];
	CUiPic[][] aaPicBox=new CUiPic[MY][MX];
	CGameLine cLine=new CGameLine(aPicLine,aaPicBox);
	CUiPic[][] aaPicColor=new CUiPic[MC][2];
	CUiPic[] aPicFrame=new CUiPic[MC];
	CUiPic[] aPicFrame2=new CUiPic[MC];
	CUiPic[] aPicFrame3=new CUiPic[MC];
	CUiPic[] aPicColorEnd=new CUiPic[MC];
	/**
	 * Cell values: 0 is empty, 1 is a box the player can drag and 2 is a fixed box; CheckEnd
	 * treats any value of 1 or more as a crossing. aaData2 holds the layout from before the
	 * current drag or help view.
	 */
	int[][] aaData=new int[MY][MX];
	int[][] aaData2=new int[MY][MX];
	/**
	 * Undo ring indexed by nowSave%100; minSave is the oldest save still held, so at most 100
	 * layouts can be reached.
	 */
	int[][][] aaaSave=new int[100][MY][MX];
	int nowSave,minSave,cntPaintRule;
	
	/**
	 * Slots 0 to 5 hold the solid line colours, and slots 8 and 9 hold the movable-box and
	 * fixed-box images; the other slots stay empty.
	 */
	Bitmap[] aBmpMain=new Bitmap[10];
	CUiPic[] aPicSelect=new CUiPic[2];
	CUiEffect[] aEffFocus=new CUiEffect[3];
	CUiEffect[] aEffRule=new CUiEffect[10];

	int space=60;
	int[] aColor=new int[MC];
	/**
	 * Target for each top position: the index of the line that must arrive there, copied from a
	 * solved layout before shuffling.
	 */
	int[] aEndSave=new int[MC];
	int cntBox=0;
	/**
	 * Column and row of every movable box in the solved layout, taken before the shuffle; SetHelp
	 * places the first m_nowHelp of them.
	 */
	int[][] aaBoxHelp=new int[100][2];
	boolean isEffectShow=false;
	int m_timePlayPre=-1;
	CTimeHW ctimeHelp0=new CTimeHW();
	boolean m_isShowHelp=false;
	int cntShowHelp=0;
	Point ptDown=new Point(),ptSpace=new Point();
	/**
	 * Source column and row, then current target column and row; anSelect[0] below zero means no
	 * drag is running.
	 */
	int[] anSelect=new int[4];
	Point ptCheck=new Point();
	
	int MYRule=3;
	CUiPic[] aPicLineRule=new CUiPic[MC];
	CUiPic[][] aaPicBoxRule=new CUiPic[MYRule][MX];
	CGameLine cLineRule=new CGameLine(aPicLineRule,aaPicBoxRule);
	CUiPic[][] aaPicColorRule=new CUiPic[MC][2];
	CUiPic[] aPicFrameRule=new CUiPic[MC];
	CUiPic[] aPicFrame2Rule=new CUiPic[MC];
	CUiPic[] aPicFrame3Rule=new CUiPic[MC];
	CUiPic[] aPicColorEndRule=new CUiPic[MC];
	int[][] aaDataRule=new int[MYRule][MX];
	int[][] aaData0Rule=new int[MYRule][MX];
	int[] aColorRule=new int[MC];
	int[] aEndSaveRule=new int[MC];
	/**
	 * One recorded demo move per row: source column and row, then destination column and row.
	 */
	int[][] aaPaintRule=new int[25][4];
	
	public CGameMain0006() {
		super(R.drawable.back000,btnHelp,btnPre,1);

		//Line colors
		for(int i=0;i<6;i++){
			// The 3x3 fills are stretched by a Matrix in CGameLine and by fScaledX/fScaledY on the
			// colour dots, so only their colour matters.
			aBmpMain[i]=ImageHW.CreateBmp(3, 3);
		}
		
		ImageHW.FillBmp(aBmpMain[0], 0xff2e2ee5);
		ImageHW.FillBmp(aBmpMain[1], 0xff2ee5e5);
		ImageHW.FillBmp(aBmpMain[2], 0xff2ee52e);
		ImageHW.FillBmp(aBmpMain[3], 0xffe5e52e);
		ImageHW.FillBmp(aBmpMain[4], 0xffe52e2e);
		ImageHW.FillBmp(aBmpMain[5], 0xffe52ee5);
		
		aBmpMain[8]=ImageHW.GetBmp(R.drawable.g050_001);
		aBmpMain[9]=ImageHW.GetBmp(R.drawable.g050_003);
		
		for(int i=0;i<MC;i++){
			aPicLine[i]=new CUiPic(R.drawable.g050_000);
			aPicLine[i].fScaledY=24;
			Add(aPicLine[i],0,100);
			
			//End
			aPicColorEnd[i]=new CUiPic(0xffffffff);
			// This end colour is overwritten in CreateGameData once the target ends are known.
			aPicColorEnd[i].m_bmpArea=aBmpMain[CGV.RandMath(MC)];
			aPicColorEnd[i].fScaledX=15;
			aPicColorEnd[i].fScaledY=15;
			aPicLine[i].Add(aPicColorEnd[i],-10,-10);

			//Color
			aaPicColor[i][0]=new CUiPic(0xffffffff);
			aaPicColor[i][1]=new CUiPic(0xffffffff);
			aaPicColor[i][0].m_bmpArea=aBmpMain[i];
			aaPicColor[i][1].m_bmpArea=aBmpMain[i];
			aaPicColor[i][0].fScaledX=9;
			aaPicColor[i][0].fScaledY=9;
			aaPicColor[i][1].fScaledX=9;
			aaPicColor[i][1].fScaledY=9;
			aPicLine[i].Add(aaPicColor[i][0],-1,-1);
			// The dot at the bottom shows the line's own start colour (set again in
			// CreateGameData); the dot at the top shows whichever colour currently arrives there
			// and is set in UpdateData.
			aPicLine[i].Add(aaPicColor[i][1],-1,589);	
			
			aPicFrame[i]=new CUiPic(R.drawable.g050_002);
			aPicLine[i].Add(aPicFrame[i],-14,-14);

			aPicFrame2[i]=new CUiPic(R.drawable.g050_005);
			aPicLine[i].Add(aPicFrame2[i],-14,-14);
			
			aPicFrame3[i]=new CUiPic(R.drawable.g050_006);
			aPicLine[i].Add(aPicFrame3[i],-14,576);
		}
		
		// These positions only hold until CreateGameData lays out the board again with the
		// staggered columns.
		for(int i=0;i<MX;i++){
			for(int j=0;j<MY;j++){
				aaPicBox[j][i]=new CUiPic(R.drawable.g050_001);
				Add(aaPicBox[j][i],25+i*space,100+j*space);
			}
		}
		
		this.Add(cLine,0,80);
		
		for(int i=0;i<aEffFocus.length;i++){
			aEffFocus[i]=new CUiEffect();
			Add(aEffFocus[i],0,0);
		}
		
		aEffFocus[0].SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select0), -5,-5,-5,-5, 255,255,0,0, 1,1,1,1);
		aEffFocus[1].SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5,-5,-5,-5,255,255,0,0, 1,1,1,1);		
		aEffFocus[2].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_red),0,0,0,0);
		
		for(int i=0;i<2;i++){
			aPicSelect[i]=new CUiPic(0xffffffff);
		}			
		Add(aPicSelect[0],0,0);
		aPicSelect[0].Add(aPicSelect[1],0,0);
		aPicSelect[0].m_alpha=128;
		
		// Rule
		for(int i=0;i<MC;i++){
			aPicLineRule[i]=new CUiPic(R.drawable.g050_000);
			aPicLineRule[i].fScaledY=12;
			uiRule.Add(aPicLineRule[i],0,100);

			//End
			aPicColorEndRule[i]=new CUiPic(0xffffffff);
			aPicColorEndRule[i].m_bmpArea=aBmpMain[CGV.RandMath(MC)];
			aPicColorEndRule[i].fScaledX=15;
			aPicColorEndRule[i].fScaledY=15;
			aPicLineRule[i].Add(aPicColorEndRule[i],-10,-10);

			//Color
			aaPicColorRule[i][0]=new CUiPic(0xffffffff);
			aaPicColorRule[i][1]=new CUiPic(0xffffffff);
			aaPicColorRule[i][0].m_bmpArea=aBmpMain[i];
			aaPicColorRule[i][1].m_bmpArea=aBmpMain[i];
			aaPicColorRule[i][0].fScaledX=9;
			aaPicColorRule[i][0].fScaledY=9;
			aaPicColorRule[i][1].fScaledX=9;
			aaPicColorRule[i][1].fScaledY=9;
			aPicLineRule[i].Add(aaPicColorRule[i][0],-1,-1);
			aPicLineRule[i].Add(aaPicColorRule[i][1],-1,299);	
			
			aPicFrameRule[i]=new CUiPic(R.drawable.g050_002);
			aPicLineRule[i].Add(aPicFrameRule[i],-14,-14);
			
			aPicFrame2Rule[i]=new CUiPic(R.drawable.g050_005);
			aPicLineRule[i].Add(aPicFrame2Rule[i],-14,-14);

			aPicFrame3Rule[i]=new CUiPic(R.drawable.g050_006);
			aPicLineRule[i].Add(aPicFrame3Rule[i],-14,286);
		}
		
		for(int i=0;i<MX;i++){
			for(int j=0;j<MYRule;j++){
				aaPicBoxRule[j][i]=new CUiPic(R.drawable.g050_001);
				uiRule.Add(aaPicBoxRule[j][i],25+i*space,100+j*space);
			}
		}		
		
		uiRule.Add(cLineRule,0,80);
		
		for(int i=0;i<aEffRule.length;i++){
			aEffRule[i]=new CUiEffect();
			uiRule.Add(aEffRule[i],0,0);
		}
	}
	
	/**
	 * Hides the focus effects and the dragged image; called before each change of selection so no
	 * old highlight stays on screen.
	 */
	public void SetData0(){
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		aEffFocus[2].m_isShow=false;
		aPicSelect[0].m_isShow=false;
		for(int i=0;i<MC;i++){
		}
	}
	
	/**
	 * Coordinates are given as column then row, while the arrays are indexed [row][column].
	 */
	public void ChangeData(int[][] aa,int xa,int ya,int xb,int yb){
		int t;
		t=aa[ya][xa];
		aa[ya][xa]=aa[yb][xb];
		aa[yb][xb]=t;
	}
	
	/**
	 * Copies the full MY by MX area, so both arrays must be at least that large; the three-row
	 * demo grids use CGV.CopyIntArray2 instead.
	 */
	public void CopyData(int[][] aa,int[][] bb){
		for(int y=0;y<MY;y++)
			for(int x=0;x<MX;x++)
				aa[y][x]=bb[y][x];
	}
	
	@Override
	void CreateGameData(){
		super.CreateGameData();//Must Call.
		//Clear UI
		SetData0();
		//Game Data
		CGameMain.modeWin=24;
		// The seed depends only on mode and level, so a level always gets the same board, e.g.
		// mode 2 level 15 gives 20000015.
		cRand.SetRandSeed((CGV.modeSelect*10000000+CGV.levelSelect));
		
		// Modes 0 to 2 give 3 to 5 lines, and mode 3 or 4 gives six.
		cntLine=CGV.modeSelect == 4 ? 6 : CGV.modeSelect + 3;
		
		//Color
		CGV.SetArray(aColor, MC, 0);
		CGV.RandArray(aColor, MC, cRand);
		{
			cLine.SetData(MY, aColor, aaData, cntLine);
			//UI Pos
			Point ptTmp=new Point();
			// Centres the lines on a 480-wide area with 85 px from one line to the next, e.g.
			// three lines give (480-(75+120))/2 = 142.
			ptTmp.set((480-(cntLine*25+(cntLine-1)*space))/2, 80);
			int i;
			for(i=0;i<cntLine;i++){
				aPicLine[i].m_isShow=true;
				aaPicColor[i][1].m_bmpArea=aBmpMain[aColor[i]];
				this.SetChildPos(aPicLine[i],ptTmp.x+(space+25)*i,ptTmp.y);
				if(i<MC-1){
					for(int j=0;j<MY;j++){
						aaPicBox[j][i].m_isShow=true;
						// Odd columns sit half a cell (30 px) lower, so on screen the boxes
						// alternate between two heights; CheckEnd walks rows in half steps for
						// this reason.
						this.SetChildPos(aaPicBox[j][i],ptTmp.x+(space+25)*i+25,ptTmp.y+space*j+55+i%2*space/2);
					}
				}
			}
			// Hides the lines not in use and the box column to the left of each one.
			for(;i<MC;i++){
				aPicLine[i].m_isShow=false;
				for(int j=0;j<MY;j++){
					aaPicBox[j][i-1].m_isShow=false;
				}
			}
		
			while(true){
				int cnt1=0,cnt2=0;
				for(i=0;i<cntLine-1;i++){
					for(int j=0;j<MY;j++){
						// Each cell is empty with chance 1/2, otherwise a movable box or a fixed
						// box with chance 1/4 each.
						aaData[j][i]=cRand.Rand(2);
						if(aaData[j][i]==1)
							if(cRand.Rand(2)==1){
								aaData[j][i]=2;
								cnt2++;
							}
							else
								cnt1++;
					}
				}
				// Retries unless the movable boxes number from cntLine up to 2*cntLine-1, e.g.
				// four lines need 4 to 7 of them.
				if(cnt1<cntLine || cnt1>=cntLine*2)
					continue;
				cLine.CheckEnd();
				// Keeps the layout only if the line from the rightmost start ends at position 0 or
				// the line from position 0 ends at the rightmost one.
				if(cLine.aEnd[0]!=cntLine-1 && cLine.aEnd[cntLine-1]!=0)
					continue;
				
				for(i=0;i<cntLine;i++){ 
					aEndSave[i]=cLine.aEnd[i];
					aPicColorEnd[i].m_bmpArea=aBmpMain[aColor[aEndSave[i]]];
				}
				
				// Collected column by column from the bottom row up; this order is the order in
				// which help reveals boxes.
				cntBox=0;
				for(i=0;i<cntLine-1;i++){
					for(int j=MY-1;j>=0;j--){
						if(aaData[j][i]==1){
							aaBoxHelp[cntBox][0]=i;
							aaBoxHelp[cntBox][1]=j;
							cntBox++;
						}
					}
				}	
				//Shuffle the movable boxes until the puzzle is unsolved and not solvable with a single move
				for(int cntTest=0;;){
					// Each movable box gets up to three random tries to jump to an empty cell; a
					// box that lands later in the scan order can be moved again in the same pass.
					for(i=0;i<cntLine-1;i++){
						for(int j=MY-1;j>=0;j--){
							if(aaData[j][i]==1){
								for(int n=0;n<3;n++){
									int x=cRand.Rand(cntLine-1);
									int y=cRand.Rand(MY);
									if(aaData[y][x]==0){
										aaData[y][x]=1;
										aaData[j][i]=0;
										break;
									}
								}
							}
						}
					}		
					// A shuffle that still solves the puzzle is thrown away and the shuffle runs
					// again from the current layout.
					if(CheckData())
						continue;
					// Only boards with more than three lines are tested for a one-move solution,
					// and only for up to 101 passes; after that the layout is kept as it is.
					if(cntLine>3 && cntTest<=100){
						cntTest++;
						for(i=0;i<cntLine-1;i++){
							for(int j=MY-1;j>=0;j--){
								if(aaData[j][i]==1){
									for(int x=0;x<cntLine-1;x++){
										for(int y=MY-1;y>=0;y--){
											if(aaData[y][x]==0){
												aaData[y][x]=1;
												aaData[j][i]=0;
												cLine.CheckEnd();
												int n;
												// n reaches cntLine only when every end matches
												// aEndSave, meaning this one move solves the board.
												for(n=0;n<cntLine && aEndSave[n]==cLine.aEnd[n];n++);
												if(n<cntLine){
													aaData[y][x]=0;
													aaData[j][i]=1;
												}
												else{
													// Forces all four loops to exit while leaving the
													// solving move in place; i then ends at 101, so the
													// check below shuffles again from that solved
													// layout.
													x=100;
													j=-100;
													i=100;
													break;
												}
											}
										}
									}
								}
							}
						}
						if(i>=100)
							continue;
					}
					break;
				}
				break;
			}
		}
		
		// Mode 4 allows half the movable boxes as hints and the other modes one more, e.g. seven
		// boxes give 3 or 4.
		btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? cntBox/2 : cntBox/2+1, 0);
		UpdateData();
		// Starting at -1 makes SaveData store the first layout at index 0 with minSave 0, which
		// turns undo off at the start.
		nowSave=-1;
		minSave=0;
		anSelect[0]=-1;
		SaveData();
		m_flagDataRun=0;
		
		m_isShowHelp=false;
	}
	
	/**
	 * After 150 saves nowSave is 149, minSave becomes 50 and the layout goes to slot 49,
	 * overwriting save 49.
	 */
	public void SaveData(){
		nowSave++;
		if(minSave<nowSave-99)
			minSave=nowSave-99;
		int n=nowSave%100;
		CopyData(aaaSave[n],aaData);  
		
		// Flag 2 is set exactly when no older save is left to go back to.
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	public void LoadData(int n){
		// Requests older than the ring still holds are clamped to the oldest save kept.
		if(n<minSave)
			n=minSave;
		nowSave=n;
		CopyData(aaData,aaaSave[n%100]);
		
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	
	/**
	 * Follows the current paths and reports true only when every top position gets the line
	 * recorded in aEndSave.
	 */
	public boolean CheckData(){
		//Check whether every line ends where it should
		cLine.CheckEnd();
		for(int i=0;i<cntLine;i++){
			if(aEndSave[i]!=cLine.aEnd[i]){
				return false;
			}
		}
		
		return true;
	}
	
	public void UpdateData(){
		// Follows the paths first, so aEnd is current for the end markers drawn below.
		cLine.CheckEnd();
		for(int x=0;x<cntLine-1;x++)
			for(int y=0;y<MY;y++){
				switch(aaData[y][x]){
				case 1:
					aaPicBox[y][x].m_bmpArea=aBmpMain[8];
					break;
				case 2:
					aaPicBox[y][x].m_bmpArea=aBmpMain[9];
					break;
				case 0:
				default:
					aaPicBox[y][x].m_bmpArea=null;
					break;
				}
			}	
		for(int i=0;i<cntLine;i++){
			// The frame is shown only on top positions whose arriving line differs from the
			// target.
			aPicFrame2[i].m_isShow=(aEndSave[i]!=cLine.aEnd[i]);
			aaPicColor[i][0].m_bmpArea=aBmpMain[aColor[cLine.aEnd[i]]];
		}	
	}
	
	
	
	
	public int GetAngle(int f){
		// Maps the codes 1 to 7 to angles in degrees; any other value gives 0.
		return f==1?-90:f==2?180:f==3?-270:f==4?-45:f==5?-135:f==6?-225:f==7?-315:0;
	}
	/**
	 * Runs only when a state change is pending: it adopts the new state, picks how long it lasts
	 * and restarts m_ctimeFlag from zero.
	 */
	public void UpdateFlag(){
		if(m_flagMain==m_flagNext)
			return;
		m_flagMain=m_flagNext;
		switch(m_flagMain){
		case 1:
			m_timeFlag=100;
			break;

		case 100:
			m_timeFlag=10000000;
			break;
			
		case 10000:
			m_timeFlag=100;
			// States 10000 and 20000 also pass 9999 and 19999 on to CGameMain.m_flagNext.
			CGameMain.m_flagNext=9999;
			break;
		case 20000:
			m_timeFlag=100;
			CGameMain.m_flagNext=19999;
			break;
		default:
			break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	
	public void Timer(){
		// Acts only once the state is settled and its timer has reached m_timeFlag; for now only
		// state 1 moves on, to state 100.
		if(m_flagMain!=m_flagNext)
			return;
		
		int timeNow=m_ctimeFlag.Get();
		if(timeNow!=m_timeFlag)
			return;
		
		switch(m_flagMain){
		case 1:
			m_flagNext=100;
			break;

		default:
			break;
		}	
	}

	public void SetHelp(){
		// On entering help the live layout is kept in aaData2 and the movable boxes are cleared,
		// then the first m_nowHelp solution boxes are placed; on leaving help aaData2 is copied
		// back.
		m_isShowHelp=btnHelp.isShowHelp;
		SetData0();
		anSelect[0]=-1;
		cntShowHelp=btnHelp.m_nowHelp;
		if(btnHelp.isShowHelp){
			CopyData(aaData2,aaData);
			for(int j=0;j<MY;j++)
				for(int i=0;i<MX;i++){
					// Values below 2 are cleared, so fixed boxes stay and movable boxes are
					// removed.
					if(aaData[j][i]<2)
						aaData[j][i]=0;
				}				
			for(int i=0;i<btnHelp.m_nowHelp;i++)
				aaData[aaBoxHelp[i][1]][aaBoxHelp[i][0]]=1;
		}
		else
			CopyData(aaData,aaData2);
		UpdateData();
	}
	
	@Override
	public void OnPaint(Point pt) {
		// Picks up a help toggle even when no message arrives, so the board changes with the
		// button.
		if(m_isShowHelp!=btnHelp.isShowHelp)
			SetHelp();

		if(anSelect[0]>=0){
			aEffFocus[0].m_isShow=true;
			// The target highlight is hidden while the drag is still on its source cell.
			if(anSelect[0]==anSelect[2] && anSelect[1]==anSelect[3])
				aEffFocus[1].m_isShow=false;
			else
				aEffFocus[1].m_isShow=true;
			aEffFocus[0].m_ptPos.set(aaPicBox[anSelect[1]][anSelect[0]].m_ptPos.x,aaPicBox[anSelect[1]][anSelect[0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(aaPicBox[anSelect[3]][anSelect[2]].m_ptPos.x,aaPicBox[anSelect[3]][anSelect[2]].m_ptPos.y);
			// The dragged image follows the touch point at the same offset it had when grabbed.
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
		}
		else{
			if(aEffFocus[0].m_isShow){
				aEffFocus[0].m_isShow=false;
				aEffFocus[1].m_isShow=false;
				aPicSelect[0].m_isShow=false;
			}				
		}
		
		//Timer
		Timer();
		
		//Update 
		UpdateFlag();	
		
		//Super Update
		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt,int message, int msgID,int timeStay) {
		// No input is handled while the state is zero or below.
		if(m_flagMain<=0)return;
		
		super.OnMessage(pt,message, msgID,timeStay);
		if(message==-1){
			aEffFocus[2].m_isShow=false;
		}
		if(CGV.IsMouseUp(btnPre)){
			SetData0();
			// Goes back one save, or reloads the current save while isEffectShow is set; LoadData
			// keeps the result at or above minSave.
			LoadData(isEffectShow ? nowSave : nowSave-1);
			isEffectShow=false;
			UpdateData();
			anSelect[0]=-1;
			// After an undo the board returns to the play state 100 at once.
			m_flagMain=100;m_flagNext=100;
			CGameMain.SetFlag100();
		}
		else if(m_isShowHelp!=btnHelp.isShowHelp)
			SetHelp();
		else if(m_flagMain==100 && !btnHelp.isShowHelp){			
			int xn=-1,yn=-1;
			// On message 2 with no drag running, hit-tests the visible cells: a movable box starts
			// a drag and a fixed box only shows the red marker.
			if(message==2 && anSelect[0]<0){
				for(int j=0;j<MY;j++)
					for(int i=0;i<cntLine-1;i++){
						if(CGV.IsInRect2(pt.x, pt.y, aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, space,space)){
							if(aaData[j][i]==1){
								xn=i;
								yn=j;	
								// Offset from the box's top-left corner to the touch point, used
								// later to find the box's centre while it moves.
								ptDown.set(CGV.msgPt.x-aaPicBox[yn][xn].m_ptPos.x, CGV.msgPt.y-aaPicBox[yn][xn].m_ptPos.y);
							}
							else if(aaData[j][i]==2){
								aEffFocus[2].m_ptPos.set(aaPicBox[j][i].m_ptPos.x,aaPicBox[j][i].m_ptPos.y);
								aEffFocus[2].m_isShow=true;
							}
								
							// Setting j to MY together with break ends both loops at the first
							// hit.
							j=MY;
							break;
						}
					}
					
			}
			else if(message==1 && anSelect[0]>=0){
				// ptCheck is the dragged box's top-left corner; adding half a cell in the test
				// below checks its centre, so the target changes only when the centre enters an
				// empty cell.
				ptCheck.set(CGV.msgPt.x-ptDown.x, CGV.msgPt.y-ptDown.y);
				for(int j=0;j<MY;j++)
					for(int i=0;i<cntLine-1;i++){
						if(aaData[j][i]==0){
							if(CGV.IsInRect2(ptCheck.x+space/2, ptCheck.y+space/2, aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, space,space)){
								xn=i;
								yn=j;	
								j=MY;
								break;
							}
						}
					}
			}
			if(xn>=0){
				if(message==2){
					SetData0();
					anSelect[0]=xn;anSelect[1]=yn;
					anSelect[2]=xn;anSelect[3]=yn;
					// Stores the layout from before the drag so that each later move can start
					// from it again.
					CopyData(aaData2, aaData);
					aPicSelect[0].m_isShow=true;
					aPicSelect[0].m_bmpArea=aaPicBox[yn][xn].m_bmpArea;
					ptSpace.set(CGV.msgPt.x-aaPicBox[yn][xn].m_ptPos.x, CGV.msgPt.y-aaPicBox[yn][xn].m_ptPos.y);
				}
				else if(message==1){
					// Returns early when the target has not changed, so the board is not rebuilt
					// on every move.
					if(anSelect[2]==xn && anSelect[3]==yn)
						return;
					// Restores the layout from before the drag before swapping, so the board
					// always shows just one swap from source to current target.
					CopyData(aaData,aaData2);
					SetData0();
					anSelect[2]=xn;anSelect[3]=yn;
					aPicSelect[0].m_isShow=true;
					// The swap is skipped when the target is the source cell itself.
					if(!(anSelect[0]==anSelect[2] && anSelect[3]==anSelect[1]))
						ChangeData(aaData,anSelect[0],anSelect[1],anSelect[2],anSelect[3]);
					UpdateData();
				}
			}
			// On release the swap is applied for good, saved for undo and checked; a drop back on
			// the source saves nothing.
			if(message==-1 && anSelect[0]>=0){
				SetData0();
				CopyData(aaData,aaData2);
				if(!(anSelect[0]==anSelect[2] && anSelect[3]==anSelect[1])){
					ChangeData(aaData,anSelect[0],anSelect[1],anSelect[2],anSelect[3]);
					SaveData();
					// A solved board asks for state 10000, which UpdateFlag then handles.
					if(CheckData()){
						m_flagNext=10000;
					}
				}
				UpdateData();
				anSelect[0]=-1;
			}
		}
	}	
	

	
	/**
	 * Draws and follows the coloured paths for one board; it shares the grid, colour and picture
	 * arrays passed in, and aEnd holds the last result.
	 */
	class CGameLine extends CUiBase{
		int _Y;
		/**
		 * Indexed by top position, giving the starting line that arrives there.
		 */
		int[] aEnd=new int[MC];
		int[][] _aaData;
		int[] _aColor;
		int _cntLine=0;
		CUiPic[] _aPicLine;
		CUiPic[][] _aaPicBox;
		Matrix mtx=new Matrix();
		Point ptTmp=new Point();
		
		public CGameLine(CUiPic[] aPicLine,CUiPic[][] aaPicBox){
			_aaData=new int[MY][MX];
			_aColor=new int[MC];
			_aPicLine=aPicLine;
			_aaPicBox=aaPicBox;
		}
		
		public void SetData(int Y,int[] aC,int[][] aaD,int cL){		
			// Keeps references to the caller's arrays, so later changes to the board grid are seen
			// without calling SetData again.
			_Y=Y;_aColor=aC;_aaData=aaD;_cntLine=cL;
		}
		
		//Follows every line from the bottom up and stores which line ends at each column
		public void CheckEnd(){
			for(int i=0;i<_cntLine;i++){
				int now=i;
				// k counts down 2*_Y half steps from the bottom row to row 0, with t=k/2 as the
				// row. Crossings on odd columns are tested at odd k and those on even columns at
				// even k, which matches the half-cell drop of odd columns.
				for(int k=_Y*2;k>0;){
					k--;int t=k/2;
					if(now%2==0){
						if(k%2==1 && now-1>=0 && _aaData[t][now-1]>=1){
							now--;
						}
						else if(k%2==0 && now<_cntLine-1 && _aaData[t][now]>=1){
							now++;
						}
					}
					else{
						if(k%2==0 && now-1>=0 && _aaData[t][now-1]>=1){
							now--;
						}
						else if(k%2==1 && now<_cntLine-1 && _aaData[t][now]>=1){
							now++;
						}
					}
				}
				aEnd[now]=i;
			}						
		}

		private void OnPaint2(Point pt) {
			ptTmp.set(pt.x, pt.y);
			int wTmp=((25-_cntLine*3)/(_cntLine+1)+3);

			for(int i=0;i<_cntLine;i++){
				// The path starts below the lowest row (8*60+200 = 680); boxY then holds the
				// height of the last turn, so each vertical piece spans from there to the next
				// crossing.
				int boxY=_Y*space+200;
				int lineX=_aPicLine[i].m_ptPos.x+8;
				int now=i;
				for(int k=_Y*2;k>0;){
					k--;int t=k/2;
					int x=_aPicLine[now].m_ptPos.x+8;
					// The height of the half step is taken from column 0 for even k and column 1
					// for odd k, so at least two box columns must exist.
					int y=_aaPicBox[t][0+k%2*1].m_ptPos.y+0+17;
					if(now%2==0){
						if(k%2==1 && now-1>=0 && _aaData[t][now-1]>=1){
							mtx.reset();
							// The 3x3 colour bitmap is stretched to a bar 9 px wide that covers
							// the gap in height.
							mtx.setScale(3, Math.abs(boxY-y-7)/3f);
							mtx.postTranslate(ptTmp.x+x, ptTmp.y+y+15);
							CGV.cv.drawBitmap((aBmpMain[_aColor[i]]), mtx, null);
							
							now--;
							
							mtx.reset();
							// Each crossing is drawn as a bar about 91 px long (85 px spacing plus
							// 6) and 9 px thick, tilted 10 degrees toward the lower end of the
							// crossing.
							mtx.setScale((space+25+6)/3f, (3f));
							mtx.postRotate((10));
							mtx.postTranslate(ptTmp.x+_aPicLine[now].m_ptPos.x+10, ptTmp.y+y-1);
							CGV.cv.drawBitmap((aBmpMain[_aColor[i]]), mtx, null);
							
							boxY=y;
						}
						else if(k%2==0 && now<_cntLine-1 && _aaData[t][now]>=1){
							mtx.reset();
							mtx.setScale(3, Math.abs(boxY-y-7)/3f);
							mtx.postTranslate(ptTmp.x+x, ptTmp.y+y+15);
							CGV.cv.drawBitmap((aBmpMain[_aColor[i]]), mtx, null);
							
							mtx.reset();
							mtx.setScale((space+25+6)/3f, (3f));
							mtx.postRotate((-10));
							mtx.postTranslate(ptTmp.x+_aPicLine[now].m_ptPos.x+10, ptTmp.y+y+15);
							CGV.cv.drawBitmap((aBmpMain[_aColor[i]]), mtx, null);
							
							now++;
							
							boxY=y;
						}
					}
					else{
						if(k%2==0 && now-1>=0 && _aaData[t][now-1]>=1){
							mtx.reset();
							mtx.setScale(3, Math.abs(boxY-y-7)/3f);
							mtx.postTranslate(ptTmp.x+x, ptTmp.y+y+15);
							CGV.cv.drawBitmap((aBmpMain[_aColor[i]]), mtx, null);
							
							now--;
							
							mtx.reset();
							mtx.setScale((space+25+6)/3f, (3f));
							mtx.postRotate((10));
							mtx.postTranslate(ptTmp.x+_aPicLine[now].m_ptPos.x+10, ptTmp.y+y-1);
							CGV.cv.drawBitmap((aBmpMain[_aColor[i]]), mtx, null);
							
							boxY=y;
						}
						else if(k%2==1 && now<_cntLine-1 && _aaData[t][now]>=1){
							mtx.reset();
							mtx.setScale(3, Math.abs(boxY-y-7)/3f);
							mtx.postTranslate(ptTmp.x+x, ptTmp.y+y+15);
							CGV.cv.drawBitmap((aBmpMain[_aColor[i]]), mtx, null);
							
							mtx.reset();
							mtx.setScale((space+25+6)/3f, (3f));
							mtx.postRotate((-10));
							mtx.postTranslate(ptTmp.x+_aPicLine[now].m_ptPos.x+10, ptTmp.y+y+15);
							CGV.cv.drawBitmap((aBmpMain[_aColor[i]]), mtx, null);
							
							now++;
							
							boxY=y;
						}
					}
				}
				mtx.reset();
				// Last vertical piece, from the last turn up to the top at y=100.
				mtx.setScale(3, (Math.abs(boxY-100)+8)/3f);
				mtx.postTranslate(ptTmp.x+_aPicLine[now].m_ptPos.x+8, ptTmp.y+100);
				CGV.cv.drawBitmap((aBmpMain[_aColor[i]]), mtx, null);
				// Drawing also refreshes aEnd, so it matches what CheckEnd would give for the same
				// board.
				aEnd[now]=i;
			}
		}
		
		@Override
		public void OnPaint(Point pt) {
			// Paths are drawn before the children, so boxes and frames appear over the lines.
			OnPaint2(pt);
			super.OnPaint(pt);
		}		
	}
	
	@Override
	void CreateRuleData(){
		super.CreateRuleData();
		
		// A fixed seed gives the same five-line demo every time.
		cRandRule.SetRandSeed(363144121);
		
		cntLineRule=5;
		
		//Color
		CGV.SetArray(aColorRule, MC, 0);
		CGV.RandArray(aColorRule, MC, cRandRule);
		{
			cLineRule.SetData(MYRule, aColorRule, aaDataRule, cntLineRule);
			//UI Pos
			Point ptTmp=new Point();
			ptTmp.set((480-(cntLineRule*25+(cntLineRule-1)*space))/2, 80);
			int i;
			for(i=0;i<cntLineRule;i++){
				aPicLineRule[i].m_isShow=true;
				aaPicColorRule[i][1].m_bmpArea=aBmpMain[aColorRule[i]];
				this.uiRule.SetChildPos(aPicLineRule[i],ptTmp.x+(space+25)*i,ptTmp.y);
				if(i<MC-1){
					for(int j=0;j<MYRule;j++){
						aaPicBoxRule[j][i].m_isShow=true;
						this.uiRule.SetChildPos(aaPicBoxRule[j][i],ptTmp.x+(space+25)*i+25,ptTmp.y+space*j+55+i%2*space/2);
					}
				}
			}
			for(;i<MC;i++){
				aPicLineRule[i].m_isShow=false;
				for(int j=0;j<MYRule;j++){
					aaPicBoxRule[j][i-1].m_isShow=false;
				}
			}
		
			while(true){
				int cnt1=0,cnt2=0;
				for(i=0;i<cntLineRule-1;i++){
					for(int j=0;j<MYRule;j++){
						aaDataRule[j][i]=cRandRule.Rand(2);
						if(aaDataRule[j][i]==1)
							if(cRandRule.Rand(2)==1){
								aaDataRule[j][i]=2;
								cnt2++;
							}
							else
								cnt1++;
					}
				}
				// Capping movable boxes below 2*5 keeps the recorded moves within the ten entries
				// of aEffRule.
				if(cnt1<cntLineRule || cnt1>=cntLineRule*2)
					continue;
				cLineRule.CheckEnd();
				if(cLineRule.aEnd[0]!=cntLineRule-1 && cLineRule.aEnd[cntLineRule-1]!=0)
					continue;
				
				for(i=0;i<cntLineRule;i++){ 
					aEndSaveRule[i]=cLineRule.aEnd[i];
					aPicColorEndRule[i].m_bmpArea=aBmpMain[aColorRule[aEndSaveRule[i]]];
				}
				
				cntPaintRule=0;
				// Marks cells already used; both source and destination are marked, so no box
				// moves twice and no cell receives two boxes.
				CGV.FillArrayInt2(aaData0Rule, 0, MYRule, MX);
				
				//Move boxes away and record the moves for the demo
				for(i=0;i<cntLineRule-1;i++){
					for(int j=MYRule-1;j>=0;j--){
						if(aaDataRule[j][i]!=1 || aaData0Rule[j][i]!=0)
							continue;
						// A box that finds no free cell in 20 tries stays where it is and is not
						// recorded.
						for(int n=0;n<20;n++){
							int x=cRandRule.Rand(cntLineRule-1);
							int y=cRandRule.Rand(MYRule);
							if(aaDataRule[y][x]==0 && aaData0Rule[y][x]==0){
								aaDataRule[y][x]=1;
								aaDataRule[j][i]=0;
								aaData0Rule[y][x]=1;
								aaData0Rule[j][i]=1;
								aaPaintRule[cntPaintRule][0]=i;
								aaPaintRule[cntPaintRule][1]=j;
								aaPaintRule[cntPaintRule][2]=x;
								aaPaintRule[cntPaintRule][3]=y;
								cntPaintRule++;
								break;
							}
						}
					}
				}
				// Keeps the shuffled layout in aaData0Rule, now done with as a mark grid, so
				// PaintRule can restore it after each cycle.
				CGV.CopyIntArray2(aaData0Rule, aaDataRule, MYRule, MX);
				UpdateDataRule();
				// -1 with a 2000 ms timer shows the shuffled board before the first step of the
				// demo.
				flagPaintRule=-1;
				ctimePaintRule.Set(0,2000);
				break;
			}
		}				
	}
	
	public void UpdateDataRule(){
		cLineRule.CheckEnd();
		for(int i=0;i<aEffRule.length;i++){
			aEffRule[i].m_isShow=false;
		}
		for(int x=0;x<cntLineRule-1;x++)
			for(int y=0;y<MYRule;y++){
				switch(aaDataRule[y][x]){
				case 1:
					aaPicBoxRule[y][x].m_bmpArea=aBmpMain[8];
					break;
				case 2:
					aaPicBoxRule[y][x].m_bmpArea=aBmpMain[9];
					break;
				case 0:
				default:
					aaPicBoxRule[y][x].m_bmpArea=null;
					break;
				}
			}	
		for(int i=0;i<cntLineRule;i++){
			aPicFrame2Rule[i].m_isShow=(aEndSaveRule[i]!=cLineRule.aEnd[i]);
			aaPicColorRule[i][0].m_bmpArea=aBmpMain[aColorRule[cLineRule.aEnd[i]]];
		}		
	}
	
	@Override
	void PaintRule(Point pt) {
		// The demo runs as a state machine in flagPaintRule, advanced only when ctimePaintRule has
		// run out. Values of 1000 or more mean a box is in flight, values up to cntPaintRule-1 are
		// the last move shown, 100 is a pause, 200 is the shuffle replay, and -1 starts over.
		uiRule.OnPaintPre();
		Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);			

		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
			// A move has finished: the 1000 marker is removed and the box is put back at its
			// source cell.
			if(flagPaintRule>=1000){
				flagPaintRule%=1000;
				// Moves are replayed from the last recorded to the first, e.g. with four moves
				// step 0 uses row 3, because undoing the shuffle in that order gives the solved
				// layout again.
				int i=aaPaintRule[cntPaintRule-flagPaintRule-1][0];
				int j=aaPaintRule[cntPaintRule-flagPaintRule-1][1];
				int x=aaPaintRule[cntPaintRule-flagPaintRule-1][2];
				int y=aaPaintRule[cntPaintRule-flagPaintRule-1][3];
				aaDataRule[j][i]=1;		
				UpdateDataRule();
				ctimePaintRule.Set(0,500);
				
			}
			else if(flagPaintRule<cntPaintRule-1){
				flagPaintRule++;
				
				int i=aaPaintRule[cntPaintRule-flagPaintRule-1][0];
				int j=aaPaintRule[cntPaintRule-flagPaintRule-1][1];
				int x=aaPaintRule[cntPaintRule-flagPaintRule-1][2];
				int y=aaPaintRule[cntPaintRule-flagPaintRule-1][3];
				// The box leaves its shuffled cell and is drawn by aEffRule[0] as it moves back.
				aaDataRule[y][x]=0;
				UpdateDataRule();
				// The duration is 5 ms per pixel of distance. E.g. (145,135) to (145,195) is 60
				// apart, so the timer is set to 300.
				int n=(int)Math.pow((aaPicBoxRule[y][x].m_ptPos.x-aaPicBoxRule[j][i].m_ptPos.x)*(aaPicBoxRule[y][x].m_ptPos.x-aaPicBoxRule[j][i].m_ptPos.x)
							+(aaPicBoxRule[y][x].m_ptPos.y-aaPicBoxRule[j][i].m_ptPos.y)*(aaPicBoxRule[y][x].m_ptPos.y-aaPicBoxRule[j][i].m_ptPos.y), 0.5);
				ctimePaintRule.Set(0,n*5);
				
				aEffRule[0].SetMove2(0, 0,ctimePaintRule.GetSetTime(), aBmpMain[8], aaPicBoxRule[y][x].m_ptPos.x, aaPicBoxRule[y][x].m_ptPos.y, aaPicBoxRule[j][i].m_ptPos.x, aaPicBoxRule[j][i].m_ptPos.y, 255,255,0,0, 1,1,1,1);
				
				// Marks this move as in flight; the next time-out enters the first branch.
				flagPaintRule+=1000;
			}
			else if(flagPaintRule<100){
				flagPaintRule=100;
				ctimePaintRule.Set(0,1500);
			}
			else if(flagPaintRule<200){
				// Clears the solved cells and moves every box at once toward its shuffled cell
				// over 1000 ms, one effect for each move.
				for(int n=0;n<cntPaintRule;n++){
					int i=aaPaintRule[n][0];
					int j=aaPaintRule[n][1];
					aaDataRule[j][i]=0;
				}		
				UpdateDataRule();
				for(int n=0;n<cntPaintRule;n++){
					int i=aaPaintRule[n][0];
					int j=aaPaintRule[n][1];
					int x=aaPaintRule[n][2];
					int y=aaPaintRule[n][3];
					aEffRule[n].SetMove2(0, 0,1000, aBmpMain[8], aaPicBoxRule[j][i].m_ptPos.x, aaPicBoxRule[j][i].m_ptPos.y, aaPicBoxRule[y][x].m_ptPos.x, aaPicBoxRule[y][x].m_ptPos.y, 255,255,0,0, 1,1,1,1);
				}
				flagPaintRule=200;
				ctimePaintRule.Set(0,1000);
			}
			else if(flagPaintRule<300){
				// Puts the shuffled layout back and starts the cycle over after one second.
				CGV.CopyIntArray2(aaDataRule, aaData0Rule, MYRule, MX);
				UpdateDataRule();
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}
		}
		
		uiRule.OnPaint(ptShow);
	}
}
