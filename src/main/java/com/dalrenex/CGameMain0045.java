/*
 * Runs a grid puzzle in which the player drags direction tiles into place and then taps a start
 * tile, whose picture then travels along the chain of arrows. Each cell code means: -1 empty, 0–7
 * a direction, 10 an unhit target, 20 a hit target, and 30 plus a direction the start.
 * CreateGameData has the inner generator build a solvable chain from a seed, shuffles the movable
 * tiles and keeps that layout for restarts, while OnMessage edits aaData through drag swaps. Every
 * frame OnPaint calls Timer and then UpdateFlag, which advance a flag state machine: 100 is play,
 * 1000 animates one launch segment, 10000 is a win and 20000 a loss. A smaller rule board replays
 * a fixed example on its own timer in PaintRule.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0045 extends CGameMainBase {
	/**
	 * -1 while help is off; 0 reshuffles every direction tile every 300 ms; a positive count pins
	 * that many tiles to their solution cells.
	 */
	int flagHelp;
	/**
	 * Board width and height in cells, and the cap on direction tiles per puzzle; the generator's
	 * arrays are sized from these.
	 */
	int MX=8,MY=11,MC=8;

	CGameData044 cData=new CGameData044();
	/**
	 * Allocated 11 by 9, but the constructor fills only MY rows and MX columns.
	 */
	CUiPic [][] m_aaPicBack0=new CUiPic[11][9];
	CUiPic [][] m_aaPicBack=new CUiPic[MY][MX];
	CUiPic [][] m_aaPicArrow=new CUiPic[MY][MX];
	/**
	 * aaData is the live board; aaData2 is the snapshot taken when a drag or help starts;
	 * aaData1000 is the copy a launch consumes, so aaData still holds the pre-launch layout;
	 * aaData0 is the shuffled layout used by restart.
	 */
	int [][] aaData=new int[MY][MX];
	int [][] aaData2=new int[MY][MX];
	int [][] aaData1000=new int[MY][MX];
	int [][] aaData0=new int[MY][MX];

	/**
	 * By index: 1 target, 2 hit target, 4 start tile, 5 direction tile, 6 arrow, 7 flash square,
	 * 10 and 11 checkerboard floor.
	 */
	Bitmap [] aBmpMain=new Bitmap[12];

	CUiPic [] aPicSelect=new CUiPic[2];
	CUiEffect [] aEffFocus=new CUiEffect[2];
	CUiEffect [] aEffMain=new CUiEffect[40];
	/**
	 * Cell pitch in pixels; cell (i,j) sits at (60*i, 60*j+65), so (2,3) lands at (120,245).
	 */
	int space=60;
	/**
	 * x, y and direction where the next launch segment starts; x becomes -1 once the chain leaves
	 * the board.
	 */
	int [] aMove=new int[3];
	boolean isEffectShow=false;
	int m_timePlayPre=-1;
	
	CTimeHW ctimeHelp0=new CTimeHW();
	int cntShowHelp=0;
	/**
	 * Offset of the press point inside the pressed cell; ptSpace keeps the same offset for drawing
	 * the dragged copy.
	 */
	Point ptDown=new Point();
	Point ptSpace=new Point();
	/**
	 * Source x,y then current drop x,y of a drag; anSelect[0] < 0 means no drag is active.
	 */
	int [] anSelect=new int[4];
	/**
	 * Top-left corner of the dragged tile, used to find the drop cell under its centre.
	 */
	Point ptCheck=new Point();
	
	int MXR=7,MYR=6;
	CGameData044 cDataR=new CGameData044();
	CUiPic [][] m_aaPicBack0R=new CUiPic[11][9];
	CUiPic [][] m_aaPicBackR=new CUiPic[MYR][MXR];
	CUiPic [][] m_aaPicArrowR=new CUiPic[MYR][MXR];
	int [][] aaDataR=new int[MY][MX];
	int [][] aaData0R=new int[MY][MX];
	CUiEffect [] aEffMainR=new CUiEffect[20];
	int [] aMoveR=new int[3];
	int cntPaintRule=0;
	/**
	 * Each used row holds x,y,x2,y2 of one scramble swap on the rule board.
	 */
	int [][] aaRuleData=new int[10][4];
	

	public CGameMain0045 () {
		super(R.drawable.back016,btnHelp,btnRe,2);
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g001_000);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g045_006);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g045_005);
		aBmpMain[10]=ImageHW.GetBmp(R.drawable.g045_007);
		aBmpMain[11]=ImageHW.GetBmp(R.drawable.g045_008);
		aBmpMain[3]=null;
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.g045_002);
		aBmpMain[5]=ImageHW.GetBmp(R.drawable.g045_003);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g045_004);
		aBmpMain[7]=ImageHW.GetBmp(R.drawable.square_red);
		aBmpMain[8]=null;
		for(int j=0;j<MY;j++){
			for(int i=0;i<MX;i++){
				m_aaPicBack0[j][i]=new CUiPic(R.drawable.g001_000);
				Add(m_aaPicBack0[j][i],space*i,space*j+65);
			}
		}
		for(int j=0;j<MY;j++){
			for(int i=0;i<MX;i++){
				m_aaPicBack[j][i]=new CUiPic(R.drawable.g043_000);
				Add(m_aaPicBack[j][i],space*i,space*j+65);
				m_aaPicArrow[j][i]=new CUiPic(-1);
				m_aaPicBack[j][i].Add(m_aaPicArrow[j][i],0,0);
			}
		}
		for(int j=0;j<aEffMain.length;j++){
			aEffMain[j]=new CUiEffect();
			Add(aEffMain[j],0,0);
		}
		for(int j=0;j<2;j++){
			aEffFocus[j]=new CUiEffect();
			Add(aEffFocus[j],0,0);
		}
		aEffFocus[0].SetMove2(1,0,100,ImageHW.GetBmp(R.drawable.s60_1),-5,-5,-5,-5
				,255,255,0,0	,1,1,1,1);
		aEffFocus[1].SetMove2(1,0,100,ImageHW.GetBmp(R.drawable.s60_2),-5,-5,-5,-5
				,255,255,0,0	,1,1,1,1);
		for(int j=0;j<2;j++){
			aPicSelect[j]=new CUiPic(-1);
			aPicSelect[j].m_alpha=128;
		}
		// aPicSelect[1] sits inside aPicSelect[0] at offset 0,0, so positioning [0] in OnPaint
		// moves both.
		Add(aPicSelect[0],0,0);
		aPicSelect[0].Add(aPicSelect[1],0,0);
		// Rule board cells start at offset 0 within uiRule, which PaintRule draws.
		for(int j=0;j<MYR;j++){
			for(int i=0;i<MXR;i++){
				m_aaPicBack0R[j][i]=new CUiPic(R.drawable.g001_000);
				uiRule.Add(m_aaPicBack0R[j][i],space*i,space*j);
			}
		}
		for(int j=0;j<MYR;j++){
			for(int i=0;i<MXR;i++){
				m_aaPicBackR[j][i]=new CUiPic(R.drawable.g043_000);
				uiRule.Add(m_aaPicBackR[j][i],space*i,space*j);
				m_aaPicArrowR[j][i]=new CUiPic(-1);
				m_aaPicBackR[j][i].Add(m_aaPicArrowR[j][i],0,0);
			}
		}
		for(int j=0;j<aEffMainR.length;j++){
			aEffMainR[j]=new CUiEffect();
			uiRule.Add(aEffMainR[j],0,0);
		}
	}
	/**
	 * Hides only overlays and effects; the board arrays are left untouched.
	 */
	public void SetData0(){
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		aPicSelect[0].m_isShow=false;
		for(int j=0;j<aEffMain.length;j++){
			aEffMain[j].m_isShow=false;
		}
	}

	/**
	 * Swaps two cells in place; passing the same cell twice changes nothing.
	 */
	public void ChangeData(int [][] aa,int xa,int ya,int xb,int yb){
		int t=aa[ya][xa];
		aa[ya][xa]=aa[yb][xb];
		aa[yb][xb]=t;
	}
	@Override
	void CreateGameData() {
		super.CreateGameData();
		SetData0();
		int lv=CGV.levelSelect;
		// The seed depends only on mode and level, so a given level always generates the same
		// board.
		cData.SetRandSeed(CGV.modeSelect*10000000+lv);
		// Mode 0 below level 5 asks for 3 direction tiles, otherwise mode+4, e.g. mode 2 gives 6;
		// GetData caps this at MC.
		cData.GetData(MX,MY,CGV.modeSelect==0&&lv<5?3:CGV.modeSelect+4);
		cData.CopyData(aaData0,cData.aaData);
		for(int j=0;j<MY;j++){
			for(int i=0;i<MX;i++){
				int x=cData.Rand(MX),y=cData.Rand(MY);
				// Only pairs of distinct cells with different values, both below 10 (directions or
				// empty), are swapped, so targets and the start never move.
				if(y==j&&x==i||aaData0[y][x]==aaData0[j][i]||aaData0[y][x]/10>0||aaData0[j][i]/10>0)
					continue;
				ChangeData(aaData0,i,j,x,y);
			}
		}
		// Help count for modes below 4 is C/2+1, e.g. 4 when C is 6; later modes get 2. C here is
		// the value after any reduction by the generator.
		btnHelp.SetMaxHelp(CGV.modeSelect<4?cData.C/2+1:2,0);

		cData.CopyData(aaData,aaData0);
		UpdateData();
		anSelect[0]=-1;
		flagHelp=-1;
	}
	/**
	 * True when no cell of the launch copy still holds an unhit target code (10–19).
	 */
	public boolean CheckData(){
		for(int y=0;y<MY;y++){
			for(int x=0;x<MX;x++){
				if(aaData1000[y][x]<0||aaData1000[y][x]/10!=1)
					continue;
				return false;
			}
		}
		return true;
	}
	/**
	 * Derives every cell's pictures from aaData: empty and tile cells get the checkerboard floor,
	 * 10 and 20 get target floors with the tile hidden, and codes ending in 8 show a tile with no
	 * pictures.
	 */
	public void UpdateData(){
		for(int y=0;y<MY;y++){
			for(int x=0;x<MX;x++){
				if(aaData[y][x]<0){
					m_aaPicBack0[y][x].m_bmpArea=(y%2+x)%2==0?aBmpMain[10]:aBmpMain[11];
					m_aaPicBack[y][x].m_isShow=false;
				}else{
					int n=aaData[y][x]/10;
					if(n==1){
						m_aaPicBack0[y][x].m_bmpArea=aBmpMain[1];
						m_aaPicBack[y][x].m_isShow=false;
					}else if(n==2){
						m_aaPicBack0[y][x].m_bmpArea=aBmpMain[2];
						m_aaPicBack[y][x].m_isShow=false;
					}else{
						m_aaPicBack0[y][x].m_bmpArea=(y%2+x)%2==0?aBmpMain[10]:aBmpMain[11];
						m_aaPicBack[y][x].m_isShow=true;
						n=aaData[y][x]%10;
						if(n==8){
							m_aaPicBack[y][x].m_bmpArea=null;
							m_aaPicArrow[y][x].m_bmpArea=null;
						}else{
							n=aaData[y][x]/10;
							// Tens digit 3 is the start tile; any other shown code uses the
							// direction tile picture.
							m_aaPicBack[y][x].m_bmpArea=n==3?aBmpMain[4]:aBmpMain[5];
							m_aaPicArrow[y][x].m_bmpArea=aBmpMain[6];
							n=aaData[y][x]%10;
							m_aaPicArrow[y][x].rotation=GetAngle(n);
						}
					}
				}
			}
		}
	}
	/**
	 * Maps a direction code to the arrow's rotation so that it matches the step vectors used
	 * elsewhere: 1 steps (-1,0) and turns -90, 4 steps (-1,-1) and turns -45, between 0 and -90.
	 * Any other code, 8 included, gives 0.
	 */
	public int GetAngle(int f){
		return f==1?-90:f==2?180:f==3?-270
				:f==4?-45:f==5?-135:f==6?-225:f==7?-315
				:0;
	}
	/**
	 * Runs only when m_flagNext differs from m_flagMain, sets up the new state and restarts the
	 * state timer with m_timeFlag.
	 */
	public void UpdateFlag(){
		if(m_flagMain==m_flagNext)return;
		m_flagMain=m_flagNext;
		switch(m_flagMain){
		case 1:
			m_timeFlag=100;
			break;
		case 100:
			m_timeFlag=10000000;
			break;
		case 1000: {
			isEffectShow=true;
			SetData0();
			// A straight step takes 250 ms and a diagonal one (int)sqrt(125000) = 353 ms.
			int t=250,f=aMove[2];
			if(f>=4)
				t=(int)Math.pow(250*250*2,0.5);
			int x2=f==0?0:f==1?-1:f==2?0:f==3?1
				:f==4?-1:f==5?-1:f==6?1
				:1,y2=f==0?-1:f==1?0:f==2?1:f==3?0
				:f==4?-1:f==5?1:f==6?1
				:-1;
			int d=0,x=aMove[0],y=aMove[1];
			int n=0,x0=x,y0=y;
			// All effect coordinates are taken relative to the top-left tile's position.
			int px=m_aaPicBack[0][0].m_ptPos.x,py=m_aaPicBack[0][0].m_ptPos.y;
			// When the segment begins on the start tile, that tile is cleared so the walk never
			// stops on it.
			if(aaData1000[y][x]/10==3){
				m_aaPicBack[y][x].m_bmpArea=null;
				m_aaPicArrow[y][x].m_bmpArea=null;
				aaData1000[y][x]=-1;
			}
			while(true){
				x+=x2;y+=y2;
				// Only the first segment passes mode 3 to its moving effects; later segments pass
				// 0.
				int f2=n==0?3:0;
				m_timeFlag=n*t+t;
				// Leaving the board ends the whole launch: the pictures slide onto the off-board
				// cell and aMove[0] = -1 tells Timer to judge the result.
				if(x<0||y<0||x>=MX||y>=MY){
					aEffMain[d++].SetMove2(f2,n*t,t,aBmpMain[4],px+space*x0,py+space*y0,px+space*x,py+space*y
							,255,0,0,0,1,1,1,1);
					aEffMain[d++].SetMove2(f2,n*t,t,aBmpMain[6],px+space*x0,py+space*y0,px+space*x,py+space*y
							,255,0,GetAngle(f),GetAngle(f),1,1,1,1);
					aMove[0]=-1;
					break;
				}
				// An unhit target flashes and becomes 20, so CheckData no longer counts it, and
				// the walk goes on.
				if(aaData1000[y][x]/10==1){
					aEffMain[d++].SetMove2(3,n*t,t*2,aBmpMain[1],px+space*x,py+space*y,px+space*x,py+space*y
							,255,0,0,0,1,1,1,1);
					aEffMain[d++].SetMove2(f2,n*t,t,aBmpMain[4],px+space*x0,py+space*y0,px+space*x,py+space*y
							,255,255,0,0,1,1,1,1);
					aEffMain[d++].SetMove2(f2,n*t,t,aBmpMain[6],px+space*x0,py+space*y0,px+space*x,py+space*y
							,255,255,GetAngle(f),GetAngle(f),1,1,1,1);
					m_aaPicBack0[y][x].m_bmpArea=aBmpMain[2];
					aaData1000[y][x]=20;
					x0=x;y0=y;
					n++;
				}else if(aaData1000[y][x]<0||aaData1000[y][x]>=8){
					aEffMain[d++].SetMove2(f2,n*t,t,aBmpMain[4],px+space*x0,py+space*y0,px+space*x,py+space*y
							,255,255,0,0,1,1,1,1);
					aEffMain[d++].SetMove2(f2,n*t,t,aBmpMain[6],px+space*x0,py+space*y0,px+space*x,py+space*y
							,255,255,GetAngle(f),GetAngle(f),1,1,1,1);
					x0=x;y0=y;
					n++;
				}else{
					aEffMain[d++].SetMove2(f2,n*t,t,aBmpMain[4],px+space*x0,py+space*y0,px+space*x,py+space*y
							,255,255,0,0,1,1,1,1);
					aEffMain[d++].SetMove2(f2,n*t,t,aBmpMain[6],px+space*x0,py+space*y0,px+space*x,py+space*y
							,255,255,GetAngle(f),GetAngle(f),1,1,1,1);

					m_aaPicBack[y][x].m_bmpArea=null;
					m_aaPicArrow[y][x].m_bmpArea=null;
					aEffMain[d++].SetMove2(3,n*t+100,t,aBmpMain[5],px+space*x,py+space*y,px+space*x,py+space*y
							,255,255,0,0,1,1,1,1);
					aEffMain[d++].SetMove2(f2,n*t+100,t,aBmpMain[4],space*x+px,space*y+py,space*x+px,space*y+py
							,0,255,0,0,1,1,1,1);
					aEffMain[d++].SetMove2(3,n*t+100,t,aBmpMain[6],px+space*x,py+space*y,px+space*x,py+space*y
							,255,255,GetAngle(aaData1000[y][x]),GetAngle(aaData1000[y][x]),1,1,1,1);
					aMove[0]=x;
					aMove[1]=y;
					aMove[2]=aaData1000[y][x];
					aaData1000[y][x]=-1;

					break;
				}
			}
			// Example: going right across an empty cell and a target, then stopping on a direction
			// tile, sets n to 2, so the state lasts 2*250+250+100 = 850 ms.
			m_timeFlag=n*t+t+100;
			break;
			}
		// Win: tells the outer game state to go to 9999.
		case 10000:
			m_timeFlag=100;
			CGameMain.m_flagNext=9999;
			break;
		// Loss: tells the outer game to go to 19999 and flashes a square over each target left
		// unhit.
		case 20000:{
			m_timeFlag=100;
			CGameMain.m_flagNext=19999;
			int d=0;
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++){
					if(aaData1000[y][x]<0||aaData1000[y][x]/10!=1)
						continue;
					aEffMain[d++].SetFlash(1,0,800000000,aBmpMain[7],2000*200
						,m_aaPicBack[y][x].m_ptPos.x,m_aaPicBack[y][x].m_ptPos.y,m_aaPicBack[y][x].m_ptPos.x,m_aaPicBack[y][x].m_ptPos.y
						,0,255,0,0,1,1,1,1);}}
			break;}
		default:
			break;
		}
		m_ctimeFlag.Set(0,m_timeFlag);
	}
	/**
	 * Acts only when the state is stable and its timer has reached m_timeFlag.
	 */
	public void Timer(){
		if(m_flagMain!=m_flagNext)
			return;
		int timeNow=m_ctimeFlag.Get();
		if(timeNow!=m_timeFlag)
			return;
		switch(m_flagMain){
		case 1:
			m_flagNext=100;
			break;
		case 1000:
			// Setting m_flagMain to 999 makes UpdateFlag see a change, so state 1000 reruns for
			// the next segment.
			if(aMove[0]>=0){
				m_flagMain=999;
				m_flagNext=1000;
				break;
			}
			if(CheckData()){
				m_flagNext=10000;
				break;
			}
			m_flagNext=20000;
			break;
		}
	}
	/**
	 * Rebuilds aaData with only targets (10) and start cells (30 and up); every other cell, hit
	 * targets included, becomes empty before tiles are placed.
	 */
	public void SetHelp(){
		for(int y=0;y<cData.H;y++){
			for(int x=0;x<cData.W;x++){
				if(cData.aaData[y][x]!=10&&cData.aaData[y][x]<30){
					aaData[y][x]=-1;
					continue;
				}
				aaData[y][x]=cData.aaData[y][x];
			}
		}
		// Each tile goes to a random empty cell other than its solution cell, drawn from
		// CGV.RandMath rather than the seeded generator. The retry loop needs enough empty cells
		// to end.
		if(flagHelp==0){
			ctimeHelp0.Set(0, 300);
			for(int i=0;i<cData.C;i++){
				int x=cData.aaHelp[i][0],y=cData.aaHelp[i][1],a=cData.aaHelp[i][2];
				while(true){
					int x2=CGV.RandMath(cData.W),y2=CGV.RandMath(cData.H);
						if(x2==x&&y2==y||aaData[y2][x2]>=0)
							continue;
					aaData[y2][x2]=a;
					break;
				}
			}
		}else{
			// The first flagHelp tiles of the solution chain, in chain order, go to their solution
			// cells.
			for(int i=0;i<flagHelp;i++){
				int x=cData.aaHelp[i][0],y=cData.aaHelp[i][1],a=cData.aaHelp[i][2];
				aaData[y][x]=a;
			}
		}
		UpdateData();
	}

	@Override
	public void OnPaint(Point pt){
		// Once the help view closes, the board saved in aaData2 when help opened is restored.
		if(flagHelp>=0&&!btnHelp.isShowHelp){
			flagHelp=-1;
			CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
			UpdateData();
		}
		// Help mode 0 reshuffles each time its 300 ms timer runs out, and SetHelp restarts that
		// timer.
		if(flagHelp==0&&ctimeHelp0.Get()==ctimeHelp0.GetSetTime()){
			SetHelp();
		}
		if(anSelect[0]>=0){
			aEffFocus[0].m_isShow=true;
			// The second focus frame is hidden while the drop cell is still the source cell.
			if(anSelect[0]==anSelect[2]&&anSelect[1]==anSelect[3]){
				aEffFocus[1].m_isShow=false;
			}else{
				aEffFocus[1].m_isShow=true;
			}
			aEffFocus[0].m_ptPos.set(m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x,m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.x,m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.y);
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x-ptSpace.x,CGV.msgPt.y-ptSpace.y);
		}else{
			if(aEffFocus[0].m_isShow){
				aEffFocus[0].m_isShow=false;
				aEffFocus[1].m_isShow=false;
				aPicSelect[0].m_isShow=false;
			}
		}
		// Timer runs before UpdateFlag, so a state it chooses is set up in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2){
		if(m_flagMain>0){
			super.OnMessage(pt,message,p1,p2);
			// Restart reloads the shuffled layout and returns to play state 100.
			if(CGV.IsMouseUp(btnRe)){
				SetData0();
				cData.CopyData(aaData,aaData0);
				UpdateData();
				isEffectShow=false;
				anSelect[0]=-1;
				m_flagMain=100;
				m_flagNext=100;
				CGameMain.SetFlag100();
			}else if(flagHelp<0&&btnHelp.isShowHelp){
				SetData0();
				anSelect[0]=-1;
				m_flagMain=100;
				m_flagNext=100;
				CGameMain.SetFlag100();
				CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
				flagHelp=btnHelp.m_nowHelp;
				SetHelp();
			}else if(m_flagMain==100&&!btnHelp.isShowHelp){
				int x=-1,y=-1;
				// Message 2 starts a touch; empty cells are skipped.
				if(message==2&&anSelect[0]<0){
					for(int j=0;j<MY;j++){
						for(int i=0;i<MX;i++){
							if(aaData[j][i]<0||!CGV.IsInRect2(pt.x, pt.y, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y
									, space, space))
								continue;
							if(aaData[j][i]/10==3){
								m_flagNext=1000;
								aMove[0]=i;
								aMove[1]=j;
								aMove[2]=aaData[j][i]%10;
								// The launch runs on a copy, so aaData keeps the pre-launch layout
								// that FailToGame redraws.
								CGV.CopyIntArray2(aaData1000, aaData, cData.H, cData.W);
								return;
							}
							// Targets and hit targets cannot be dragged; only direction tiles
							// (below 10) can.
							if(aaData[j][i]>=10)
								continue;
							x=i;y=j;
							ptDown.set(CGV.msgPt.x-m_aaPicBack[y][x].m_ptPos.x	,CGV.msgPt.y-m_aaPicBack[y][x].m_ptPos.y);
							// Setting j to MY and breaking leaves both loops at once.
							j=MY;
							break;
						}
					}
				}else if(message==1&&anSelect[0]>=0){
					ptCheck.set(CGV.msgPt.x-ptDown.x,CGV.msgPt.y-ptDown.y);
					for(int j=0;j<MY;j++){
						for(int i=0;i<MX;i++){
							if(aaData[j][i]>=10||!CGV.IsInRect2(ptCheck.x+space/2, ptCheck.y+space/2
								, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, space, space))
								continue;
							x=i;y=j;
							j=MY;
							break;
						}
					}
				}
				if(x>=0){
					if(message==2){
						SetData0();
						anSelect[0]=x;
						anSelect[1]=y;
						anSelect[2]=x;
						anSelect[3]=y;
						// Saves the board before the drag, so each preview swap starts from this
						// layout.
						cData.CopyData(aaData2,aaData);
						aPicSelect[0].m_isShow=true;
						aPicSelect[0].m_bmpArea=m_aaPicBack[y][x].m_bmpArea;
						aPicSelect[1].m_bmpArea=m_aaPicArrow[y][x].m_bmpArea;
						aPicSelect[1].rotation=m_aaPicArrow[y][x].rotation;
						ptSpace.set(CGV.msgPt.x-m_aaPicBack[y][x].m_ptPos.x,CGV.msgPt.y-m_aaPicBack[y][x].m_ptPos.y);
					}else if(message==1){
						if(anSelect[2]==x&&anSelect[3]==y)
							return;
						// Restoring first means only one swap is ever shown, never a pile of
						// earlier previews.
						cData.CopyData(aaData,aaData2);
						SetData0();
						anSelect[2]=x;
						anSelect[3]=y;
						aPicSelect[0].m_isShow=true;
						if(anSelect[0]!=anSelect[2]||anSelect[3]!=anSelect[1])
							ChangeData(aaData,anSelect[0],anSelect[1],anSelect[2],anSelect[3]);
						UpdateData();
					}
				}
				// Message -1 ends the drag and commits one swap of source and drop cell, measured
				// against the pre-drag board.
				if(message==-1&&anSelect[0]>=0){
					SetData0();
					cData.CopyData(aaData,aaData2);
					if(anSelect[0]!=anSelect[2]||anSelect[3]!=anSelect[1])
						ChangeData(aaData,anSelect[0],anSelect[1],anSelect[2],anSelect[3]);
					UpdateData();
					anSelect[0]=-1;
				}
			}
		}

	}
	@Override
	void FailToGame(){
		super.FailToGame();
		SetData0();
		m_flagMain=100;
		m_flagNext=100;
		CGameMain.SetFlag100();
		UpdateData();
	}
	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		for(int j=0;j<aEffMainR.length;j++)
			aEffMainR[j].m_isShow=false;
		// A fixed seed makes the rule demo the same every time: 7 by 6 cells with 5 direction
		// tiles asked for.
		cDataR.SetRandSeed(1214967);
		cDataR.GetData(MXR, MYR, 5);
		cDataR.CopyData(aaDataR, cDataR.aaData);
		// Scrambles the tiles from last to first, moving each solution cell into a random empty
		// cell. PaintRule replays the same swaps from first to last, and since each swap undoes
		// itself, that rebuilds the solved layout.
		for(int i=cDataR.C-1;i>=0;i--){
			int x=cDataR.aaHelp[i][0],y=cDataR.aaHelp[i][1];
			int x2=0,y2=0;
			while(true){
				x2=cDataR.Rand(cDataR.W);y2=cDataR.Rand(cDataR.H);
				if(aaDataR[y2][x2]>=0)
					continue;
				break;
			}
			ChangeData(aaDataR, x, y, x2, y2);
			aaRuleData[i][0]=x;aaRuleData[i][1]=y;aaRuleData[i][2]=x2;aaRuleData[i][3]=y2;
		}
		cDataR.CopyData(aaData0R, aaDataR);
		UpdateDataR();
		cntPaintRule=cDataR.C;
		flagPaintRule=-1;
		ctimePaintRule.Set(0,2000);
	}
	@Override
	void PaintRule(Point pt) {
		Point ptShow=new Point(pt.x+m_ptPos.x+30,pt.y+m_ptPos.y);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
			// A finished move: the +1000 mark is dropped, the board redrawn, and a 500 ms pause
			// follows.
			if(flagPaintRule>=1000){
				flagPaintRule=flagPaintRule%1000;
				UpdateDataR();
				ctimePaintRule.Set(0, 500);
				aEffMainR[0].m_isShow=false;
			}else if(flagPaintRule<cntPaintRule-1){
				flagPaintRule++;
				int i=flagPaintRule;
				int x=aaRuleData[i][0],y=aaRuleData[i][1],x2=aaRuleData[i][2],y2=aaRuleData[i][3];
				// Example: a move from (1,0) to (3,0) gives (int)sqrt((1-3)*(1-3)+0)=2, so it lasts
				// 500 ms.
				int n=(int)Math.pow((x-x2)*(x-x2)+(y-y2)*(y-y2),0.5);
				aEffMainR[0].SetMoveUi(1,0,n*250,m_aaPicBackR[y2][x2],m_aaPicBackR[y2][x2].m_ptPos.x,m_aaPicBackR[y2][x2].m_ptPos.y
						,m_aaPicBackR[y][x].m_ptPos.x,m_aaPicBackR[y][x].m_ptPos.y);
				m_aaPicBackR[y2][x2].m_isShow=false;
				ChangeData(aaDataR, x, y, x2, y2);
				flagPaintRule+=1000;
				ctimePaintRule.Set(0, n*250);
			}else if(flagPaintRule<49){
				flagPaintRule=49;
				aMoveR[0]=cDataR.aStart[0];
				aMoveR[1]=cDataR.aStart[1];
				aMoveR[2]=cDataR.aStart[2];
				int x=aMoveR[0],y=aMoveR[1],f=aMoveR[2];
				aEffMainR[0].SetMove2(0,0,750,aBmpMain[4],m_aaPicBackR[y][x].m_ptPos.x,m_aaPicBackR[y][x].m_ptPos.y
						,m_aaPicBackR[y][x].m_ptPos.x-space,m_aaPicBackR[y][x].m_ptPos.y-space
						,255,0,0,0,1,1,3,3);
				aEffMainR[1].SetMoveUi(0,0,750,m_aaPicBackR[y][x],m_aaPicBackR[y][x].m_ptPos.x,m_aaPicBackR[y][x].m_ptPos.y
						,m_aaPicBackR[y][x].m_ptPos.x,m_aaPicBackR[y][x].m_ptPos.y);
				ctimePaintRule.Set(0,750);
			}else if(flagPaintRule<cntPaintRule+50){
				flagPaintRule++;
				int i=flagPaintRule-50;
				// Same walk as state 1000 in UpdateFlag, on the rule board, with one segment per
				// step.
				for(int j=0;j<aEffMainR.length;j++)
					aEffMainR[j].m_isShow=false;
				int t=250,f=aMoveR[2];
				if(f>=4)t=(int)Math.pow(250*250*2,0.5);
				int x2=f==0?0:f==1?-1:f==2?0:f==3?1
						:f==4?-1:f==5?-1:f==6?1
						:1,y2=f==0?-1:f==1?0:f==2?1:f==3?0
						:f==4?-1:f==5?1:f==6?1
						:-1;
				int d=0,x=aMoveR[0],y=aMoveR[1];
				int n=0,x0=x,y0=y;
				int px=m_aaPicBackR[0][0].m_ptPos.x,py=m_aaPicBackR[0][0].m_ptPos.y;
				if(aaDataR[y][x]/10==3){
					m_aaPicBackR[y][x].m_bmpArea=null;
					m_aaPicArrowR[y][x].m_bmpArea=null;
					aaDataR[y][x]=-1;
				}
				while(true){
					x+=x2;y+=y2;
					int f2=n==0?3:0;
					if(x<0||y<0||x>=MXR||y>=MYR){
						aEffMainR[d++].SetMove2(f2,n*t,t,aBmpMain[4],px+space*x0,py+space*y0,px+space*x,py+space*y
								,255,0,0,0,1,1,1,1);
						aEffMainR[d++].SetMove2(f2,n*t,t,aBmpMain[6],px+space*x0,py+space*y0,px+space*x,py+space*y
								,255,0,GetAngle(f),GetAngle(f),1,1,1,1);
						aMoveR[0]=-1;
						break;
					}
					if(aaDataR[y][x]/10==1){
						aEffMainR[d++].SetMove2(3,n*t,t*2,aBmpMain[1],px+space*x,py+space*y,px+space*x,py+space*y
								,255,0,0,0,1,1,1,1);
						aEffMainR[d++].SetMove2(f2,n*t,t,aBmpMain[4],px+space*x0,py+space*y0,px+space*x,py+space*y
								,255,255,0,0,1,1,1,1);
						aEffMainR[d++].SetMove2(f2,n*t,t,aBmpMain[6],px+space*x0,py+space*y0,px+space*x,py+space*y
								,255,255,GetAngle(f),GetAngle(f),1,1,1,1);
						m_aaPicBack0R[y][x].m_bmpArea=aBmpMain[2];
						aaDataR[y][x]=20;
						x0=x;y0=y;
						n++;
					}else if(aaDataR[y][x]<0||aaDataR[y][x]>=8){
						aEffMainR[d++].SetMove2(f2,n*t,t,aBmpMain[4],px+space*x0,py+space*y0,px+space*x,py+space*y
								,255,255,0,0,1,1,1,1);
						aEffMainR[d++].SetMove2(f2,n*t,t,aBmpMain[6],px+space*x0,py+space*y0,px+space*x,py+space*y
								,255,255,GetAngle(f),GetAngle(f),1,1,1,1);
						x0=x;y0=y;
						n++;
					}else{
						aEffMainR[d++].SetMove2(f2,n*t,t,aBmpMain[4],px+space*x0,py+space*y0,px+space*x,py+space*y
								,255,255,0,0,1,1,1,1);
						aEffMainR[d++].SetMove2(f2,n*t,t,aBmpMain[6],px+space*x0,py+space*y0,px+space*x,py+space*y
								,255,255,GetAngle(f),GetAngle(f),1,1,1,1);
	
						m_aaPicBackR[y][x].m_bmpArea=null;
						m_aaPicArrowR[y][x].m_bmpArea=null;
						aEffMainR[d++].SetMove2(3,n*t+100,t,aBmpMain[5],px+space*x,py+space*y,px+space*x,py+space*y
								,255,255,0,0,1,1,1,1);
						aEffMainR[d++].SetMove2(f2,n*t+100,t,aBmpMain[4],space*x+px,space*y+py,space*x+px,space*y+py
								,0,255,0,0,1,1,1,1);
						aEffMainR[d++].SetMove2(3,n*t+100,t,aBmpMain[6],px+space*x,py+space*y,px+space*x,py+space*y
								,255,255,GetAngle(aaDataR[y][x]),GetAngle(aaDataR[y][x]),1,1,1,1);
						aMoveR[0]=x;
						aMoveR[1]=y;
						aMoveR[2]=aaDataR[y][x];
						aaDataR[y][x]=-1;
	
						break;
					}
				}
				ctimePaintRule.Set(0,n*t+t+100);
			}else if(flagPaintRule<100){
				flagPaintRule=100;
				ctimePaintRule.Set(0,1500);
			}else if(flagPaintRule<200){
				flagPaintRule=200;
				ctimePaintRule.Set(0,500);
				// 200 and 250 run an effect with the background bitmap for 500 ms each, and 250
				// also restores the scrambled layout for the next loop.
				aEffMainR[2].SetMove2(1,0,500,m_picBack.m_bmpArea,-ptShow.x,-ptShow.y,-ptShow.x,-ptShow.y
						,0,255,0,0,2,2,2,2);
			}else if(flagPaintRule<250){
				flagPaintRule=250;
				ctimePaintRule.Set(0,500);
				aEffMainR[2].SetMove2(0,0,500,m_picBack.m_bmpArea,-ptShow.x,-ptShow.y,-ptShow.x,-ptShow.y
						,255,0,0,0,2,2,2,2);
				CGV.CopyIntArray2(aaDataR,aaData0R,MYR,MXR);
				UpdateDataR();
			}else if(flagPaintRule<300){
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}
		}
		uiRule.OnPaint(ptShow);
	}
	/**
	 * Same mapping as UpdateData, applied to the rule board.
	 */
	void UpdateDataR(){
		for(int j=0;j<MYR;j++){
			for(int i=0;i<MXR;i++){
				if(aaDataR[j][i]<0){
					m_aaPicBack0R[j][i].m_bmpArea=(j%2+i)%2==0?aBmpMain[10]:aBmpMain[11];
					m_aaPicBackR[j][i].m_isShow=false;
				}else{
					int n=aaDataR[j][i]/10;
					if(n==1){
						m_aaPicBack0R[j][i].m_bmpArea=aBmpMain[1];
						m_aaPicBackR[j][i].m_isShow=false;
					}else if(n==2){
						m_aaPicBack0R[j][i].m_bmpArea=aBmpMain[2];
						m_aaPicBackR[j][i].m_isShow=false;
					}else{
						m_aaPicBack0R[j][i].m_bmpArea=(j%2+i)%2==0?aBmpMain[10]:aBmpMain[11];
						m_aaPicBackR[j][i].m_isShow=true;
						n=aaDataR[j][i]%10;
						if(n==8){
							m_aaPicBackR[j][i].m_bmpArea=null;
							m_aaPicArrowR[j][i].m_bmpArea=null;
						}else{
							n=aaDataR[j][i]/10;
							m_aaPicBackR[j][i].m_bmpArea=n==3?aBmpMain[4]:aBmpMain[5];
							m_aaPicArrowR[j][i].m_bmpArea=aBmpMain[6];
							n=aaDataR[j][i]%10;
							m_aaPicArrowR[j][i].rotation=GetAngle(n);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Seeded generator of a solvable board: a start, C direction tiles and C targets placed so
	 * that following the arrows from the start hits every target.
	 */
	public class CGameData044 extends RandHW{
		int [][] aaData=new int[MY][MX];
		int W,H,C;
		int [][] aaDataT=new int[MY][MX];
		/**
		 * Snapshots of the board and the current cell before each step, used for backtracking.
		 */
		int [][][] aaaDataS=new int[MC+1][MY][MX];
		int [][] aaMoveS=new int[MC+1][2];
		/**
		 * For each chain step: the solution cell x, y and the direction of that tile.
		 */
		int [][] aaHelp=new int[MC][3];
		int[] aArrow=new int [MY];
		int[] aEnd=new int [MY];
		int [] aStart=new int[3];
		int [] directionOrder=new int[8];
		/**
		 * Slot 0 counts the cells; each pair after it is the x, y of a cell on the first segment,
		 * where no target may go.
		 */
		int [] blockedCells=new int[MY*2+1];
		int isTooSlow;
		public CGameData044(){}
		/**
		 * Clamps the sizes to the array bounds and retries until an attempt succeeds. From the
		 * tenth try on, isTooSlow lets the chain end one tile short.
		 */
		public void GetData(int w,int h,int c){
			isTooSlow=0;
			int cntTry=0;
			W=w>=MX?MX:w;
			H=h>=MY?MY:h;
			C=c>=MC?MC:c;
			while(true){
				cntTry++;
				isTooSlow=cntTry<10?0:1;
				if(!_GetData2())
					continue;
				break;
			}
		}
		/**
		 * Step 0 picks the start cell; each later step puts a direction tile where the previous
		 * step pointed and a target before it. A chosen ray needs at least one empty cell that may
		 * hold a target and two empty cells in all.
		 */
		public boolean _GetData2(){
			int nt0=0,now=0;
			int i;
			int x=-1,y=-1;
			CGV.FillArrayInt2(aaData, -1, H, W);
			CGV.SetArray(directionOrder, 8, 0);
			blockedCells[0]=0;
			for(now=0;now<C+1;now++){
				CGV.CopyIntArray2(aaaDataS[now],aaData,H,W);
				aaMoveS[now][0]=x;aaMoveS[now][1]=y;
				if(now==0){
					x=Rand(W);
					y=Rand(H);
				}
				CGV.RandArray(directionOrder, 8,this);
				for(i=0;i<8;i++){
					int f=directionOrder[i];
					int n=0,n2=0,n3=0;
					int x2=now==0?f==0?0:f==1?-1:f==2?0:f==3?1
							:f==4?-1:f==5?-1:f==6?1
							:1:f==0?0:f==1?-1:f==2?0:f==3?1
							:f==4?-1:f==5?-1:f==6?1
							:1;
					int y2=now==0?f==0?-1:f==1?0:f==2?1:f==3?0
							:f==4?-1:f==5?1:f==6?1
							:-1:f==0?-1:f==1?0:f==2?1:f==3?0
							:f==4?-1:f==5?1:f==6?1
							:-1;
					// Gathers the distances of empty cells along the ray until the edge; those
					// that CheckEndOk accepts are kept as target spots as well.
					for(n=1;n<100;n++){
					int xi=x+n*x2,yi=y+n*y2;
						if(xi<0||yi<0||xi>=W||yi>=H)
							break;
						if(aaData[yi][xi]<0){
							aArrow[n3++]=n;
							if(CheckEndOk(xi,yi)){
								aEnd[n2++]=n;
							}
						}
					}
					if(n2<1||n3<2)continue;
					CGV.RandArray(aArrow, n3,this);
					CGV.RandArray(aEnd, n2,this);
					for(n=0;n<n2;n++){
						for(int j=0;j<n3;j++){
							// The target must lie strictly before the next tile's cell on the ray.
							if(aEnd[n]>=aArrow[j])
								continue;
							int x3=aEnd[n]*x2+x,y3=aEnd[n]*y2+y;
							int x4=x+aArrow[j]*x2,y4=y+aArrow[j]*y2;
							if(now==0){
								aaData[y][x]=f+30;
								aStart[0]=x;aStart[1]=y;aStart[2]=f;
								for(n3=1;n3<aArrow[j];n3++){
									blockedCells[blockedCells[0]*2+1+0]=x2*n3+x;
									blockedCells[blockedCells[0]*2+1+1]=y2*n3+y;
									blockedCells[0]++;
								}
							}else{
								aaData[y][x]=f;
								aaData[y3][x3]=10;
								aaHelp[now-1][0]=x;aaHelp[now-1][1]=y;aaHelp[now-1][2]=f;
							}
							x=x4;y=y4;
							// n = 100 ends the pair search, and the check below then stops trying
							// directions.
							n=100;
							break;
						}
					}
					
					if(n>=100)
						break;
				}
				// No direction worked for this step. Up to C*2 times, the board is rolled back to
				// the snapshot taken before step now-2 and that step is redone; the extra now--
				// cancels the loop's increment. Redoing step 0 clears its blocked cells. Once that
				// budget is spent the attempt fails, unless this is the last step and isTooSlow is set.
				// Then the chain is kept one arrow short (see C-- below).
				if(i>=8){
					if(nt0<C*2){
						nt0++;
						if(now>1){
							now-=2;
							if(now==0)
								blockedCells[0]=0;
							CGV.CopyIntArray2(aaData, aaaDataS[now],H,W);
							x=aaMoveS[now][0];y=aaMoveS[now][1];
							now--;
							continue;
						}
					}
					if(now==C&&isTooSlow>0)
						break;
					return false;
				}
			}
			// Checks the result by walking the chain on a scratch copy: targets become 20, each
			// direction tile turns the walk, and leaving the board ends it. Any target left unhit
			// fails the attempt.
			CGV.CopyIntArray2(aaDataT, aaData,H,W);
			int f=aStart[2];
			int x0=aStart[0],y0=aStart[1];
			for(i=0;i<C+1;i++){
				int x2=f==0?0:f==1?-1:f==2?0:f==3?1
						:f==4?-1:f==5?-1:f==6?1
						:1,y2=f==0?-1:f==1?0:f==2?1:f==3?0
						:f==4?-1:f==5?1:f==6?1
						:-1;
				x=x0;y=y0;
				if(aaDataT[y][x]/10==3)
					aaDataT[y][x]=-1;
				while(true){
					x+=x2;y+=y2;
					if(x<0||y<0||x>=W||y>=H){
						i=C+1;
						break;
					}
					if(aaDataT[y][x]/10==1){
						aaDataT[y][x]=20;
						continue;
					}
					if(aaDataT[y][x]>=0&&aaDataT[y][x]<8){
						x0=x;y0=y;f=aaDataT[y][x];
						aaDataT[y][x]=-1;
						break;
					}
				}
			}
			for(int y0t=0;y0t<H;y0t++){
				for(int x0t=0;x0t<W;x0t++){
					if(aaDataT[y0t][x0t]<0||aaDataT[y0t][x0t]/10!=1)
						continue;
					return false;
				}
			}
			// now equals C only when the loop ended at that relaxed last step, since a full run
			// leaves now at C+1; e.g. C goes from 6 to 5.
			if(now==C&&isTooSlow>0){
				C--;
			}
			return true;
		}
		/**
		 * Rejects a blocked cell, and any cell that shares a row, column or diagonal with an
		 * existing target. With a target at (2,2), the cells (5,2), (2,7), (4,4) and (0,4) are all
		 * rejected.
		 */
		boolean CheckEndOk(int x0,int y0){
			for(int i=0;i<blockedCells[0];i++){
				if(x0==blockedCells[i*2+1+0]&&y0==blockedCells[i*2+1+1])
					return false;
			}
			for(int y=0;y<H;y++){
				for(int x=0;x<W;x++){
					if((x!=x0&&y!=y0&&Math.abs(x-x0)!=Math.abs(y-y0))||aaData[y][x]!=10)
						continue;
					return false;
				}
			}
			return true;
		}
		/**
		 * Copies the full MY by MX arrays, whatever W and H are.
		 */
		public void CopyData(int [][] aaa,int [][] aaa2){
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++){
					aaa[y][x]=aaa2[y][x];
				}
			}
		}
	}
	
}
