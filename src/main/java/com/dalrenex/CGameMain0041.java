/*
 * Runs a grid puzzle where signed-value pieces are dragged from a tray row onto empty board cells.
 * Each piece adds its value to every number cell on its row and column (odd values) or on its two
 * diagonals (even values), and the level is won when every number cell reaches zero. CGameData041
 * builds each level from a seed and retries until its checks pass; CreateGameData lays out board
 * and tray from that data. OnMessage turns press, move and release messages into edits of aaData
 * against the snapshot aaData2, and UpdateData recomputes every number cell from scratch after
 * each edit. OnPaint drives the Timer and UpdateFlag state machine, and the rule half replays the
 * solution of a fixed-seed level as a looping animation in PaintRule.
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

/**
 * Grid rows 0 to MY-2 are the board and row MY-1 is the tray. In aaData a value of -100 or below
 * is an empty slot, 100+k is piece k (its value is in cData.aaBox[k][0]), and anything between is
 * a number cell holding its remaining sum.
 */
public class CGameMain0041 extends CGameMainBase{
	/**
	 * Number of pieces the rule animation places in turn, taken from cDataRule.C.
	 */
	int cntPaintRule;
	/*关卡信息*/
	int MX=7,MY=9,MC=7;
	/**
	 * Generator for the current level; its aaData is the untouched puzzle that UpdateData re-reads
	 * on every refresh.
	 */
	CGameData041 cData=new CGameData041();
	/**
	 * Cell pitch in pixels. Tiles are space-4 wide, so the 4x4 background bitmap scaled by
	 * (68-4)/4=16 fills 64 pixels, leaving a 2-pixel margin on each side.
	 */
	int space=68;
	/*ui信息*/
	Bitmap[] aBmpMain=new Bitmap[5+2];
	/**
	 * Number text of each cell, a child of that cell's piece picture.
	 */
	CUiTextFrame[][] aaTxtBox=new CUiTextFrame[MY][MX];
	/**
	 * Per-cell background; CreateGameData moves and enables these, and hit tests use their
	 * positions.
	 */
	CUiPic[][] aaPicBack=new CUiPic[MY][MX];
	/**
	 * Picture showing a piece or number bitmap, a child of the background.
	 */
	CUiPic[][] aaPicBox=new CUiPic[MY][MX];
	/**
	 * Half-transparent copy of the picked piece that follows the pointer while dragging.
	 */
	CUiPic picSelect=null;
	CUiTextFrame txtSelect=null;
	/**
	 * Highlight masks marking the picked piece and the cells its value would reach.
	 */
	CUiEffect[][] aaEffMask=new CUiEffect[MY][MX];
	/*关卡数据*/
	int[][] aaData=new int[MY][MX];
	/**
	 * Snapshot of aaData taken when a drag or help starts. Each drag step rebuilds from it, and it
	 * is restored on a release at the origin or when help closes.
	 */
	int[][] aaData2=new int[MY][MX];
	/**
	 * Active board width, height and piece count for the current level.
	 */
	int wFinal=0,hFinal=0,cFinal=0;
	int cntEnd=0;
	/*流程控制
	 * 1答案显示
	 * 100操作
	 * 200回答执行
	 * 10000结束
	 * */
	int m_timePlayPre=-1;
	/**
	 * -1 while help is off; otherwise the help level read from btnHelp.m_nowHelp, where 0 means a
	 * random layout that reshuffles every 500.
	 */
	int flagHelp=-1;
	/*全局变量*/
	int[] anSelect=new int[5];
	/**
	 * Timer for the 500 period between random help layouts.
	 */
	CTimeHW ctimeHelp=new CTimeHW();
	/**
	 * Offset of the pointer inside the picked tile at press time, so the tile keeps its grab point
	 * while moving.
	 */
	Point ptDown=new Point();
	/**
	 * Top-left corner of the dragged tile in board coordinates.
	 */
	Point ptCheck=new Point();
	/**
	 * Cell where the demo tile was last placed in the rule animation.
	 */
	int[] aMove=new int[2];
	/**
	 * Builds the widget tree for every cell: a background with a piece picture, whose children are
	 * the number text and a mask effect. The tray row text swaps the two colours. The rule grid is
	 * built the same way under uiRule, but with pictures added as siblings of the backgrounds.
	 */
	public CGameMain0041(){
		super(R.drawable.back016,btnHelp,btnRe,2);
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g041_000);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g041_001);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g041_002);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.g041_003);
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.g041_004);
		aBmpMain[5]=ImageHW.CreateBmp(4,4);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g041_005);
		// Black at alpha 0x40 gives every cell a faint shaded square.
		ImageHW.FillBmp(aBmpMain[5],0x40000000);
		for(int j=0;j<MY;j++){
			for(int i=0;i<MX;i++){
				aaPicBack[j][i]=new CUiPic(-1);
				aaPicBack[j][i].m_bmpArea=aBmpMain[5];
				aaPicBack[j][i].fScaledX=(space-4)/4;
				aaPicBack[j][i].fScaledY=(space-4)/4;
				// Start positions only; CreateGameData repositions every enabled cell.
				Add(aaPicBack[j][i],space*i+2,space*j+2);
				aaPicBox[j][i]=new CUiPic(-1);
				aaPicBack[j][i].Add(aaPicBox[j][i],-2,-2);
				// Tray row uses the reversed colour pair, matching the SetColor calls UpdateData
				// makes for pieces.
				if(j<MY-1)aaTxtBox[j][i]=new CUiTextFrame(36f,-1,0xff000000,5,1);
				else aaTxtBox[j][i]=new CUiTextFrame(36f,0xff000000,-1,5,1);
				// Text anchor at (36,47) inside the tile; UpdateData later moves x back by 2 for
				// non-positive values.
				aaPicBox[j][i].Add(aaTxtBox[j][i],space/2+2,47);
				aaEffMask[j][i]=new CUiEffect();
				aaEffMask[j][i].SetFlash(1, 0, 800000000, aBmpMain[0], 400000f, 0, 0, 0, 0, 64, 160, 0, 0, 1, 1, 1, 1);
				aaPicBack[j][i].Add(aaEffMask[j][i],-2,-2);
			}
		}
		picSelect=new CUiPic(-1);
		txtSelect=new CUiTextFrame(36f,0xFF000000,-1,5,1);
		// Drag preview and its text are drawn at half opacity.
		picSelect.m_alpha=128;
		txtSelect.m_alpha=128;
		Add(picSelect,0,0);
		picSelect.Add(txtSelect,0,47);
// rule/////////////////////////////////////////////////////////////////////////////////////////		
		MYRule=5;MXRule=6;
		cDataRule=new CGameData041();
		aaTxtBoxRule=new CUiTextFrame[MYRule][MXRule];
		// These arrays get full game size, but the loops below fill only MYRule by MXRule entries.
		aaPicBackRule=new CUiPic[MY][MX];
		aaPicBoxRule=new CUiPic[MY][MX];
		effMoveRule=new CUiEffect();
		txtMoveRule=null;
		aaDataRule=new int[MY][MX];
		
		for(int j=0;j<MYRule;j++){
			for(int i=0;i<MXRule;i++){
				aaPicBackRule[j][i]=new CUiPic(-1);
				aaPicBackRule[j][i].m_bmpArea=aBmpMain[5];
				aaPicBackRule[j][i].fScaledX=(space-4)/4;
				aaPicBackRule[j][i].fScaledY=(space-4)/4;
				uiRule.Add(aaPicBackRule[j][i],space*i+2,space*j+2);
				aaPicBoxRule[j][i]=new CUiPic(-1);
				// Pictures hang directly on uiRule rather than on their backgrounds, so
				// CreateRuleData positions both separately.
				uiRule.Add(aaPicBoxRule[j][i],space*i+2-2,space*j+2-2);
				if(j<MY-1)aaTxtBoxRule[j][i]=new CUiTextFrame(36f,-1,0xff000000,5,1);
				else aaTxtBoxRule[j][i]=new CUiTextFrame(36f,0xff000000,-1,5,1);
				aaPicBoxRule[j][i].Add(aaTxtBoxRule[j][i],space/2+2,47);
			}
		}
		// Single text used as a stamp: PaintRule moves it and paints it once per cell or per
		// moving tile.
		txtMoveRule=new CUiTextFrame(36f,0xFF000000,-1,5,1);
		txtMoveRule.m_alpha=128;
		uiRule.Add(effMoveRule,0,0);
		uiRule.Add(txtMoveRule,0,47);
	}
	/**
	 * Hides the drag preview and every mask. Called before each rebuild so no stale highlight
	 * survives.
	 */
	public void SetData0(){
		picSelect.m_isShow=false;
		for(int j=0;j<MY;j++){
			for(int i=0;i<MX;i++){
				aaEffMask[j][i].m_isShow=false;
			}
		}
	}
	/**
	 * Sets up a level. It picks the board size and piece count from mode and level, generates the
	 * puzzle, centres the active cells, disables the rest, loads the puzzle into aaData and
	 * refreshes.
	 */
	@Override
	void CreateGameData(){
		super.CreateGameData();
		CGameMain.modeWin=24;
		int lv=CGV.levelSelect;
		// The seed is built from mode and level; mode 1, level 7 gives 10000007.
		cData.SetRandSeed(CGV.modeSelect*10000000+lv);
		// Difficulty table. Mode 0, level 3 gives 2 pieces on a 4x4 board; level 40 gives 3 pieces
		// on 4x5. Any mode above 3 uses the full 7x8 with 7 pieces.
		switch(CGV.modeSelect){
		case 0:
			cFinal=lv<5?2:3;
			wFinal=4;
			hFinal=lv<30?4:5;
			break;
		case 1:
			cFinal=lv<30?3:4;
			wFinal=5;
			hFinal=lv<150?5:6;
			break;
		case 2:
			cFinal=lv<30?4:5;
			wFinal=6;
			hFinal=lv<300?6:7;
			break;
		case 3:
			cFinal=lv<30?5:6;
			wFinal=7;
			hFinal=lv<450?7:8;
			break;
		default:
			cFinal=MC;wFinal=MX;hFinal=MY-1;
			break;
		}
		cData.GetData(wFinal,hFinal,cFinal);
		// Gap between tray slots. For 3 pieces: (480-204-4)/4=68 and x=(272-136)/2+2=70, so the
		// slots sit at x 72, 208 and 344, at y 650.
		int n=(480-space*cFinal-4)/(cFinal+1);
		int x=(480-space*cFinal-4-(cFinal-1)*n)/2+2;
		for(int k=0;k<MC;k++){
			aaPicBack[MY-1][k].m_bmpArea=null;
			if(k<cFinal){
				SetChildPos(aaPicBack[MY-1][k],x+(space+n)*k+2,650);
				aaPicBack[MY-1][k].SetEnable(true);
			}else{
				aaData[MY-1][k]=-100;
				aaPicBack[MY-1][k].SetEnable(false);
			}
		}
		// Centres the board. For 4x4: x=(480-272-4)/2+2=104 and y=(600-272)/2+60=224.
		x=(480-space*wFinal-4)/2+2;
		int y=(600-space*hFinal)/2+60;
		for(int j=0;j<MY-1;j++){
			for(int i=0;i<MX;i++){
				if(j<hFinal&&i<wFinal){
					SetChildPos(aaPicBack[j][i],x+space*i+2,y+space*j+2);
					aaPicBack[j][i].SetEnable(true);
				}else{
					aaData[j][i]=-100;
					aaPicBack[j][i].SetEnable(false);
				}
			}
		}
		// Copies the whole puzzle, including cells outside the active board and tray slots beyond
		// cFinal, which the generator filled as empty.
		CopyData(aaData,cData.aaData);
		// Number of hints: half the pieces in the first four modes, e.g. 3 pieces give 1 hint; a
		// third otherwise.
		btnHelp.SetMaxHelp(CGV.modeSelect<4?cFinal/2:cFinal/3,0);
		SetData0();
		UpdateData();
		flagHelp=-1;
		// A negative anSelect[0] means no drag is in progress; UpdateData's win check needs it.
		anSelect[0]=-1;
	}
	/**
	 * Copies all MY by MX entries from bb into aa element by element; the first argument is the
	 * destination.
	 */
	public void CopyData(int[][] aa,int[][] bb){
		int i,j;
		for(j=0;j<MY;j++){
		for(i=0;i<MX;i++){
		aa[j][i]=bb[j][i];
		}}
	}
	/**
	 * Refreshes the tray, resets every number cell to its puzzle value, and adds the value of each
	 * placed piece along its lines. It then redraws every cell and, when no number cell is
	 * non-zero during play, requests the end state.
	 */
	public void UpdateData(){
		int n,i,j,k,i0,j0;
		int r=0;
		for(k=0;k<cFinal;k++){
			if(aaData[MY-1][k]>=100){
				n=aaData[MY-1][k]%100;
				aaPicBox[MY-1][k].m_isShow=true;
				// Java's % keeps the sign, so -3%2 would be -1; adding 10 gives 7%2=1, which picks
				// slot 4 for odd values and slot 3 for even ones.
				aaPicBox[MY-1][k].m_bmpArea=aBmpMain[(cData.aaBox[n][0]+10)%2+3];
				aaTxtBox[MY-1][k].SetInt(cData.aaBox[n][0]);
				aaTxtBox[MY-1][k].SetColor(0xff000000,0xffffffff);
				// Non-positive numbers are shifted 2 pixels left of the positive anchor.
				aaTxtBox[MY-1][k].m_ptPos.x=cData.aaBox[n][0]>0?space/2+2:space/2;
			}else aaPicBox[MY-1][k].m_isShow=false;
		}
		int xoff,yoff;
		for(j=0;j<hFinal;j++){
			for(i=0;i<wFinal;i++){
				// Reset pass: only number cells are overwritten, so pieces and empty slots keep
				// their state.
				if(-100<aaData[j][i]&&aaData[j][i]<100){
					aaData[j][i]=cData.aaData[j][i];
				}
			}
		}
		for(j0=0;j0<hFinal;j0++){
			for(i0=0;i0<wFinal;i0++){
				if(aaData[j0][i0]>=100){
				n=cData.aaBox[aaData[j0][i0]%100][0];
				// Odd values cover the whole row and whole column. The piece's own cell is skipped
				// because it is 100 or more, so the crossing is not counted twice.
				if((n+10)%2==1){
			yoff=j0;
			for(xoff=0;xoff<wFinal;xoff++){	//横向+x
			i=xoff;j=yoff;
			if(-100<aaData[j][i]&&aaData[j][i]<100){
				aaData[j][i]=aaData[j][i]+n;
			}
			}
			xoff=i0;
			for(yoff=0;yoff<hFinal;yoff++){
			i=xoff;j=yoff;
			if(-100<aaData[j][i]&&aaData[j][i]<100){
				aaData[j][i]=aaData[j][i]+n;
			}
			}
				}else{
		// Down-right diagonal: xoff starts at i0-j0 on row 0 and grows by one per row. A piece at
		// (2,1) covers columns 1, 2, 3 on rows 0, 1, 2; off-board columns are skipped.
		xoff=i0-j0;for(yoff=0;yoff<hFinal;yoff++){	//斜向+x
			if(xoff>=0&&xoff<wFinal){
			i=xoff;j=yoff;
			if(-100<aaData[j][i]&&aaData[j][i]<100){
				aaData[j][i]=aaData[j][i]+n;
			}}
		xoff++;}
			// Down-left diagonal: starts at i0+j0 and shrinks by one per row. A piece at (2,1)
			// covers columns 3, 2, 1 on rows 0, 1, 2.
			xoff=i0+j0;for(yoff=0;yoff<hFinal;yoff++){	//斜向-x
			if(xoff>=0&&xoff<wFinal){
			i=xoff;j=yoff;
			if(-100<aaData[j][i]&&aaData[j][i]<100){
				aaData[j][i]=aaData[j][i]+n;
			}}
		xoff--;}
				}
		
			}}
		}
	// Render pass; r counts the number cells that are not yet zero.
	for(j=0;j<hFinal;j++){
	for(i=0;i<wFinal;i++){
		
		if(aaData[j][i]>=100){
			n=aaData[j][i]%100;
			aaPicBox[j][i].m_isShow=true;
			aaPicBox[j][i].m_bmpArea=aBmpMain[(cData.aaBox[n][0]+10)%2+3];
			aaTxtBox[j][i].SetInt(cData.aaBox[n][0]);
			// Placed pieces are drawn at alpha 128; the selection code raises the picked one back
			// to 255 after calling this.
			aaPicBox[j][i].m_alpha=128;
			aaTxtBox[j][i].m_alpha=128;
			aaTxtBox[j][i].SetColor(0xff000000,0xffffffff);
			aaTxtBox[j][i].m_ptPos.x=cData.aaBox[n][0]>0?space/2+2:space/2;
		}else
		if(aaData[j][i]<=-100){
			aaPicBox[j][i].m_bmpArea=null;
			aaTxtBox[j][i].SetText("");
		}else if(aaData[j][i]==0){
			aaPicBox[j][i].m_bmpArea=aBmpMain[2];
			aaTxtBox[j][i].SetText("");
			aaPicBox[j][i].m_alpha=255;
			aaTxtBox[j][i].m_alpha=255;
		}else{
			r++;
			aaPicBox[j][i].m_bmpArea=aaData[j][i]>0?aBmpMain[1]:aBmpMain[6];
			aaTxtBox[j][i].SetInt(aaData[j][i]);
			aaPicBox[j][i].m_alpha=255;
			aaTxtBox[j][i].m_alpha=255;
			aaTxtBox[j][i].SetColor(0xffffffff,0xff000000);
			aaTxtBox[j][i].m_ptPos.x=aaData[j][i]>0?space/2+2:space/2;
		}
	}
	}
		// Win only during play (state 100), with no drag and no help active, so a help layout that
		// zeroes everything does not end the level.
		if(anSelect[0]<0&&flagHelp<0&&
				    this.m_flagMain==100&&r==0){
			anSelect[0]=-1;
			SetData0();
			m_flagNext=10000;
		}
	}
	/**
	 * Runs once per state change. It sets the duration of the new state and restarts m_ctimeFlag;
	 * states 10000 and 20000 also pass a state on to CGameMain.
	 */
	public void UpdateFlag(){
		if(this.m_flagMain!=this.m_flagNext){
			this.m_flagMain=this.m_flagNext;
			switch(this.m_flagMain){
			case 1:
				this.m_timeFlag=100;
				break;
			case 100:
				this.m_timeFlag=10000000;
				break;
			case 200:
				this.m_timeFlag=333;
				break;
			case 10000://play end
				this.m_timeFlag=100;
				CGameMain.m_flagNext=9999;
				break;
			case 20000:
				this.m_timeFlag=100;
				CGameMain.m_flagNext=19999;
				break;
			}
			this.m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	/**
	 * Advances the state when its timer reading equals m_timeFlag: 1 goes to 100, 200 goes to 100
	 * with a refresh, and 10000 goes to 10001. A pending change is left to UpdateFlag first.
	 */
	public void Timer(){
		if(this.m_flagMain!=this.m_flagNext){
			return;
		}
		int timeNow=this.m_ctimeFlag.Get();
		if(timeNow!=m_timeFlag)return;
		switch(this.m_flagMain){
		case 1:
			this.m_flagNext=100;
			break;
		case 200:
			this.m_flagNext=100;
			UpdateData();//操作===数据更新阶段
			break;
		case 10000:
			this.m_flagNext=10001;//结束阶段
			break;
		}
	}
	/**
	 * Per-frame work: help bookkeeping, moving the drag preview, stepping the state machine, then
	 * drawing the widget tree.
	 */
	@Override
	public void OnPaint(Point pt){
		// Help has just closed, so the board saved in aaData2 when help opened comes back.
		if(flagHelp>=0&&!btnHelp.isShowHelp){
			flagHelp=-1;
			SetData0();
			CopyData(aaData,aaData2);
			UpdateData();
		}
		// The random-layout help reshuffles each time its 500 timer runs out.
		if(flagHelp==0&&ctimeHelp.Get()==ctimeHelp.GetSetTime()){
			
			SetHelp0();
		}
		// Keeps the preview under the pointer at the original grab offset, minus the 2-pixel
		// margin.
		if(anSelect[0]>=0){
			picSelect.m_isShow=true;
			picSelect.m_ptPos.set(CGV.msgPt.x-ptDown.x-2,
					CGV.msgPt.y-ptDown.y-2);
		}
		// Timer runs before UpdateFlag, so a state it requests is applied and timed in the same
		// frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
		
	}
	/**
	 * Random help layout: resets to the puzzle and puts each tray piece on a randomly drawn empty
	 * cell, retrying until the draw hits one. The board needs at least as many empty cells as
	 * pieces.
	 */
	public void SetHelp0(){
		ctimeHelp.Set(0,500);
	int i,k,x,y;
	CopyData(aaData,cData.aaData);
	SetData0();
	for(k=0;k<cFinal;k++){
		i=aaData[MY-1][k]%100;
		while(true){
		x=CGV.RandMath(wFinal);
		y=CGV.RandMath(hFinal);
		if(aaData[y][x]<=-100)break;
		}
		aaData[y][x]=aaData[MY-1][k];
		aaData[MY-1][k]=-100;
	}
	UpdateData();
	}
	/**
	 * Handles input. The help button applies a hint layout, the reset button restores the puzzle,
	 * and during play message 2 picks a piece, 1 moves it and -1 drops it.
	 */
	@Override
	public void OnMessage(Point pt,int message,int count,int value){
		// Input is ignored until the first state is set.
		if(m_flagMain<=0)return;
		super.OnMessage(pt,message,count,value);
		int i,j,k,x,y,n,xoff,yoff;
		// Runs once when help first shows; the current board is saved in aaData2 for OnPaint to
		// restore.
		if(flagHelp<0&&btnHelp.isShowHelp){//第一次按help
			flagHelp=btnHelp.m_nowHelp;
			SetData0();
			CopyData(aaData2,aaData);
			if(flagHelp==0){//随机摆
		SetHelp0();
			}else{
		CopyData(aaData,cData.aaData);
		// Places the first flagHelp pieces on their solution cells. Pieces are sorted by growing
		// magnitude, so the hints give the smallest values first.
		for(k=0;k<flagHelp;k++){
			aaData[MY-1][k]=-100;
			x=cData.aaBox[k][1];
			y=cData.aaBox[k][2];
			aaData[y][x]=k+100;
		}
		UpdateData();
		for(k=0;k<flagHelp;k++){
			x=cData.aaBox[k][1];
			y=cData.aaBox[k][2];
			aaPicBox[y][x].m_alpha=255;
			aaTxtBox[y][x].m_alpha=255;
		}
			}
		}else if(CGV.IsMouseUp(btnRe)){
			SetData0();
			anSelect[0]=-1;
			CopyData(aaData,cData.aaData);
			UpdateData();
		}else if(this.flagHelp<0&&m_flagMain==100){//可以操作
			if(message==2){
				for(j=MY-1;j<MY;j++){
				for(i=0;i<cFinal;i++){
					// Tray hit test. Empty slots are -100 or less, so only slots still holding a
					// piece can be picked.
					if(
						aaData[j][i]>=0&&
						CGV.IsInRect2(pt.x,pt.y,aaPicBack[j][i].m_ptPos.x-2,aaPicBack[j][i].m_ptPos.y-2,space,space)
					){
					SetData0();
					x=i;y=j;
					n=aaData[y][x]%100;
					picSelect.m_bmpArea=aaPicBox[y][x].m_bmpArea;
					txtSelect.SetInt(cData.aaBox[n][0]);
					txtSelect.m_ptPos.x=cData.aaBox[n][0]>0?space/2+2:space/2;
					// Records where inside the tile the pointer pressed.
					ptDown.set(CGV.msgPt.x-aaPicBack[y][x].m_ptPos.x,CGV.msgPt.y-aaPicBack[y][x].m_ptPos.y);
					// anSelect holds the current cell in 0-1, the origin cell in 2-3 and the piece
					// code in 4.
					anSelect[0]=x;anSelect[1]=y;
					anSelect[2]=x;anSelect[3]=y;
					anSelect[4]=aaData[y][x];
					// Snapshot taken before UpdateData, so later moves rebuild from the state with
					// the piece still at its origin.
					CopyData(aaData2,aaData);
					UpdateData();
					aaEffMask[y][x].m_isShow=true;
					aaPicBox[y][x].m_alpha=255;
					aaTxtBox[y][x].m_alpha=255;
					break;}
					}
				}
				// A tray hit takes priority; only otherwise are board pieces tested.
				if(anSelect[0]>=0)return;
for(j=0;j<hFinal;j++){
	for(i=0;i<wFinal;i++){
		if(
			aaData[j][i]>=100&&
			CGV.IsInRect2(pt.x,pt.y,aaPicBack[j][i].m_ptPos.x-2,aaPicBack[j][i].m_ptPos.y-2,space,space)
		){
		SetData0();
		x=i;y=j;
		n=aaData[y][x]%100;
		picSelect.m_bmpArea=aaPicBox[y][x].m_bmpArea;
		txtSelect.SetInt(cData.aaBox[n][0]);
		txtSelect.m_ptPos.x=cData.aaBox[n][0]>0?space/2+2:space/2;
		ptDown.set(CGV.msgPt.x-aaPicBack[y][x].m_ptPos.x,CGV.msgPt.y-aaPicBack[y][x].m_ptPos.y);
		anSelect[0]=x;anSelect[1]=y;
		anSelect[2]=x;anSelect[3]=y;
		anSelect[4]=aaData[y][x];
		CopyData(aaData2,aaData);
		UpdateData();
		aaPicBox[y][x].m_alpha=255;
		aaTxtBox[y][x].m_alpha=255;
		aaEffMask[y][x].m_isShow=true;
		// Same full-size mask settings that the hover highlight gives number cells.
		aaEffMask[y][x]._an[0]=0;aaEffMask[y][x]._an[1]=0;aaEffMask[y][x]._an[2]=0;aaEffMask[y][x]._an[3]=0;
		aaEffMask[y][x]._af[0]=1f;aaEffMask[y][x]._af[1]=1f;aaEffMask[y][x]._af[2]=1f;aaEffMask[y][x]._af[3]=1f;
		break;}
	}
}
			}
			// Move: ptCheck tracks the dragged tile's top-left corner.
			if(message==1&&anSelect[0]>=0){
				ptCheck.set(CGV.msgPt.x-ptDown.x,CGV.msgPt.y-ptDown.y);
				j=MY-1;
				// When the piece's own tray slot is empty and the pointer lies anywhere in the
				// tray strip, the piece goes back to that slot; each piece can only return to the
				// slot with its index.
				if(
					aaData[j][anSelect[4]%100]<0&&
					CGV.IsInRect2(pt.x,pt.y,0,aaPicBack[j][0].m_ptPos.y-2,480,space)
				){
				x=anSelect[4]%100;y=j;	
				if(x!=anSelect[0]||
				y!=anSelect[1]){
				anSelect[0]=x;anSelect[1]=y;
				SetData0();
				CopyData(aaData,aaData2);
				aaData[y][x]=anSelect[4];
				// The origin cell is emptied unless the piece sits at its origin.
				if(anSelect[3]!=anSelect[1]||anSelect[2]!=anSelect[0]){
					aaData[anSelect[3]][anSelect[2]]=-100;
				}
				UpdateData();
				aaPicBox[y][x].m_alpha=255;
				aaTxtBox[y][x].m_alpha=255;
				aaEffMask[y][x].m_isShow=true;
				return;}}
// Board hover uses the tile's centre, so the piece snaps to the empty cell holding most of it.
for(j=0;j<hFinal;j++){
	for(i=0;i<wFinal;i++){
			if(
				aaData[j][i]<=-100&&
				CGV.IsInRect2(ptCheck.x+space/2,ptCheck.y+space/2,aaPicBack[j][i].m_ptPos.x-2,aaPicBack[j][i].m_ptPos.y-2,space,space)
			){
				x=i;y=j;	
				if(x!=anSelect[0]||
				y!=anSelect[1]){
				anSelect[0]=x;anSelect[1]=y;
				SetData0();
				CopyData(aaData,aaData2);
				aaData[y][x]=anSelect[4];
		// Marks every cell the piece would reach from here: number cells get the full mask, and
		// empty slots of exactly -100 get a mask inset by 20 and scaled to 28/68.
		n=cData.aaBox[aaData[y][x]%100][0];
		if((n+10)%2==1){
		yoff=y;for(xoff=0;xoff<wFinal;xoff++){						//横向+x
			i=xoff;j=yoff;
			if(-100<aaData[j][i]&&aaData[j][i]<100
			){
				aaEffMask[j][i].m_isShow=true;
				aaEffMask[j][i]._an[0]=0;aaEffMask[j][i]._an[1]=0;aaEffMask[j][i]._an[2]=0;aaEffMask[j][i]._an[3]=0;
				aaEffMask[j][i]._af[0]=1f;aaEffMask[j][i]._af[1]=1f;aaEffMask[j][i]._af[2]=1f;aaEffMask[j][i]._af[3]=1f;
			}else
			if(aaData[j][i]==-100
			){
				aaEffMask[j][i].m_isShow=true;
				aaEffMask[j][i]._an[0]=20;aaEffMask[j][i]._an[1]=20;aaEffMask[j][i]._an[2]=20;aaEffMask[j][i]._an[3]=20;
				aaEffMask[j][i]._af[0]=(float)(space-40)/(space);aaEffMask[j][i]._af[1]=(float)(space-40)/(space);
				aaEffMask[j][i]._af[2]=(float)(space-40)/(space);aaEffMask[j][i]._af[3]=(float)(space-40)/(space);
			}
		}
			xoff=x;for(yoff=0;yoff<hFinal;yoff++){
			i=xoff;j=yoff;
			if(-100<aaData[j][i]&&aaData[j][i]<100
			){
				aaEffMask[j][i].m_isShow=true;
				aaEffMask[j][i]._an[0]=0;aaEffMask[j][i]._an[1]=0;aaEffMask[j][i]._an[2]=0;aaEffMask[j][i]._an[3]=0;
				aaEffMask[j][i]._af[0]=1f;aaEffMask[j][i]._af[1]=1f;aaEffMask[j][i]._af[2]=1f;aaEffMask[j][i]._af[3]=1f;
			}else
			if(aaData[j][i]==-100
			){
				aaEffMask[j][i].m_isShow=true;
				aaEffMask[j][i]._an[0]=20;aaEffMask[j][i]._an[1]=20;aaEffMask[j][i]._an[2]=20;aaEffMask[j][i]._an[3]=20;
				aaEffMask[j][i]._af[0]=(float)(space-40)/(space);aaEffMask[j][i]._af[1]=(float)(space-40)/(space);
				aaEffMask[j][i]._af[2]=(float)(space-40)/(space);aaEffMask[j][i]._af[3]=(float)(space-40)/(space);
			}
			}
		}else{	
		xoff=x-y;for(yoff=0;yoff<hFinal;yoff++){	//斜向+x
			if(xoff>=0&&xoff<wFinal){
			i=xoff;j=yoff;
			if(-100<aaData[j][i]&&aaData[j][i]<100
			){
				aaEffMask[j][i].m_isShow=true;
				aaEffMask[j][i]._an[0]=0;aaEffMask[j][i]._an[1]=0;aaEffMask[j][i]._an[2]=0;aaEffMask[j][i]._an[3]=0;
				aaEffMask[j][i]._af[0]=1f;aaEffMask[j][i]._af[1]=1f;aaEffMask[j][i]._af[2]=1f;aaEffMask[j][i]._af[3]=1f;
			}else
			if(aaData[j][i]==-100
			){
				aaEffMask[j][i].m_isShow=true;
				aaEffMask[j][i]._an[0]=20;aaEffMask[j][i]._an[1]=20;aaEffMask[j][i]._an[2]=20;aaEffMask[j][i]._an[3]=20;
				aaEffMask[j][i]._af[0]=(float)(space-40)/(space);aaEffMask[j][i]._af[1]=(float)(space-40)/(space);
				aaEffMask[j][i]._af[2]=(float)(space-40)/(space);aaEffMask[j][i]._af[3]=(float)(space-40)/(space);
			}
			}
		xoff++;}
			xoff=x+y;for(yoff=0;yoff<hFinal;yoff++){	//斜向-x
			if(xoff>=0&&xoff<wFinal){
			i=xoff;j=yoff;
			if(-100<aaData[j][i]&&aaData[j][i]<100
			){
				aaEffMask[j][i].m_isShow=true;
				aaEffMask[j][i]._an[0]=0;aaEffMask[j][i]._an[1]=0;aaEffMask[j][i]._an[2]=0;aaEffMask[j][i]._an[3]=0;
				aaEffMask[j][i]._af[0]=1f;aaEffMask[j][i]._af[1]=1f;aaEffMask[j][i]._af[2]=1f;aaEffMask[j][i]._af[3]=1f;
			}else
			if(aaData[j][i]==-100
			){
				aaEffMask[j][i].m_isShow=true;
				aaEffMask[j][i]._an[0]=20;aaEffMask[j][i]._an[1]=20;aaEffMask[j][i]._an[2]=20;aaEffMask[j][i]._an[3]=20;
				aaEffMask[j][i]._af[0]=(float)(space-40)/(space);aaEffMask[j][i]._af[1]=(float)(space-40)/(space);
				aaEffMask[j][i]._af[2]=(float)(space-40)/(space);aaEffMask[j][i]._af[3]=(float)(space-40)/(space);
			}
			}
		xoff--;}
		}
		// Clearing the origin after placing the piece keeps exactly one copy of it on the grid.
		if(anSelect[3]!=anSelect[1]||anSelect[2]!=anSelect[0]){
			aaData[anSelect[3]][anSelect[2]]=-100;
		}
				UpdateData();
				aaPicBox[anSelect[1]][anSelect[0]].m_alpha=255;
				aaTxtBox[anSelect[1]][anSelect[0]].m_alpha=255;
				aaEffMask[anSelect[1]][anSelect[0]].m_isShow=true;
				aaEffMask[anSelect[1]][anSelect[0]]._an[0]=0;
				aaEffMask[anSelect[1]][anSelect[0]]._an[1]=0;
				aaEffMask[anSelect[1]][anSelect[0]]._an[2]=0;
				aaEffMask[anSelect[1]][anSelect[0]]._an[3]=0;
				aaEffMask[anSelect[1]][anSelect[0]]._af[0]=1f;
				aaEffMask[anSelect[1]][anSelect[0]]._af[1]=1f;
				aaEffMask[anSelect[1]][anSelect[0]]._af[2]=1f;
				aaEffMask[anSelect[1]][anSelect[0]]._af[3]=1f;}
				// j=100 signals the outer loop to stop. Any hit ends the search, even when the
				// hovered cell is the current one.
				j=100;break;}
	}
	if(j==100)break;
}	
				
			}
			// Release: the drag ends, and UpdateData may then detect a win.
			if(message==-1&&anSelect[0]>=0){
				SetData0();
				// Dropped at the origin, so the board returns exactly to the pre-press snapshot.
				if(anSelect[0]==anSelect[2]&&anSelect[1]==anSelect[3]){
					CopyData(aaData,aaData2);
				}
				anSelect[0]=-1;
				UpdateData();
			}
		}
	}

	/**
	 * Level generator. The seeded Rand it inherits drives piece placement, clue reveal and
	 * retries.
	 */
	public	class CGameData041 extends RandHW{
		int W,H,C;
		int[][]aaData=new int[MY][MX];
		/**
		 * Per piece: value, then solution column and row.
		 */
		int[][]aaBox=new int[MC][4];//val,x,y
		/**
		 * Shuffled candidates; only the first C are used, sorted ascending, and piece k gets value
		 * -ac[k].
		 */
		int[]ac=new int[9];
		/**
		 * Per piece, how many revealed cells it covers.
		 */
		int[]ac2=new int[MC];
		/**
		 * Per cell: [0] number of pieces covering it, [1] sum of their values, [2+k] 1 if piece k
		 * covers it.
		 */
		int[][][]aaaCheck=new int[MY][MX][MC+2];
		/**
		 * Generates puzzles until _GetData accepts one. Each attempt consumes more random numbers,
		 * so retries give different layouts.
		 */
		void GetData(int w,int h,int c){
			W=w;H=h;C=c;
			// Cells outside the W by H board and tray slots beyond C stay at -1000, so they read
			// as empty.
			CGV.FillArrayInt2(aaData, -1000, MY, MX);
			CGV.SetArray(ac, 9, 1);
			boolean bOK=false;
			int cntTry=0;
			while(true){
				cntTry++;
				bOK=_GetData();
				if(bOK)break;
			}
		}
	boolean _GetData(){
		int i,j,k;
		int x,y;
		int xoff,yoff,n,t;
		boolean bOK=false;
		CGV.RandArray(ac,9,this);
	// Exchange sort of the first C entries into ascending order.
	for(i=0;i<C-1;i++){//排序
	for(j=i+1;j<C;j++){
	if(ac[i]>=ac[j]){
	t=ac[i];ac[i]=ac[j];ac[j]=t;
	}
	}
	}

	for(y=0;y<H;y++){
	for(x=0;x<W;x++){
		for(k=0;k<C+2;k++)aaaCheck[y][x][k]=0;
		aaData[y][x]=-100;
	}
	}
	// Tray slot k holds piece k.
	for(k=0;k<C;k++){
		aaData[MY-1][k]=k+100;
		aaBox[k][0]=-ac[k];
	}
	for(k=0;k<C;k++){
	while(true){
		// Picks random cells until one is empty. The marker ac[k]+100 is 100 or more, so the
		// coverage loops below skip piece cells.
		i=Rand(W);j=Rand(H);
		if(aaData[j][i]==-100){
			aaData[j][i]=ac[k]+100;
			aaBox[k][1]=i;
			aaBox[k][2]=j;
		n=aaBox[k][0];
		if((n+10)%2==1){
		yoff=j;for(xoff=0;xoff<W;xoff++){	//横向+x
			// Cells not yet revealed are still -100, so all non-piece cells on the lines are
			// counted.
			if(aaData[yoff][xoff]<100){
			aaaCheck[yoff][xoff][0]++;
			aaaCheck[yoff][xoff][1]+=n;
			aaaCheck[yoff][xoff][k+2]=1;
			}
		}
			xoff=i;for(yoff=0;yoff<H;yoff++){
			if(aaData[yoff][xoff]<100){
			aaaCheck[yoff][xoff][0]++;
			aaaCheck[yoff][xoff][1]+=n;
			aaaCheck[yoff][xoff][k+2]=1;
			}
			}
		}else{
		xoff=i-j;for(yoff=0;yoff<H;yoff++){		//斜向+x
			if(xoff>=0&&xoff<W){
			if(aaData[yoff][xoff]<100){
			aaaCheck[yoff][xoff][0]++;
			aaaCheck[yoff][xoff][1]+=n;
			aaaCheck[yoff][xoff][k+2]=1;
			}
			}
		xoff++;}
			xoff=i+j;for(yoff=0;yoff<H;yoff++){	//斜向-x
			if(xoff>=0&&xoff<W){
			if(aaData[yoff][xoff]<100){
			aaaCheck[yoff][xoff][0]++;
			aaaCheck[yoff][xoff][1]+=n;
			aaaCheck[yoff][xoff][k+2]=1;
			}
			}
		xoff--;}
		}
			break;
		}
	}
	}
		// Up to 10 reveal passes over hidden covered cells; n counts revealed cells.
		n=0;t=0;
		CGV.FillArrayInt1(ac2,0,C);
		out:{
		while(t<10){
			t++;
			for(y=0;y<H;y++){
			for(x=0;x<W;x++){
				if(aaData[y][x]<=-100&&aaaCheck[y][x][0]!=0){
			// A cell covered once is revealed with chance 1/4; a cell covered more than once with
			// chance 2/3.
			if(aaaCheck[y][x][0]==1&&Rand(4)>0)continue;
			if(aaaCheck[y][x][0]>1&&Rand(3)==0)continue;
					// The clue is minus the sum of the covering values. A cell covered by -2 and
					// -3 shows 5, and placing both pieces brings it to 0.
					aaData[y][x]=-aaaCheck[y][x][1];
					for(k=0;k<C;k++){
						ac2[k]+=aaaCheck[y][x][k+2];
					}
					n++;
				}
			}
			}
			// Needs more than a quarter of the board revealed; on 4x4 that means at least 5 clues.
			if(n>W*H/4){
				x=0;for(k=0;k<C;k++){//check
					// A piece touching no revealed cell leaves its position unconstrained, so the
					// attempt fails.
					if(ac2[k]==0)break out;
					if(ac2[k]==1){
						x++;
					}
				}
				// Accepted when at most one piece is pinned by a single clue.
				if(x<=1){	
					for(y=0;y<H;y++){
					for(x=0;x<W;x++){
						// Piece markers are cleared so the stored puzzle shows the solution cells
						// as empty.
						if(aaData[y][x]>=100){//获得的保留<100
							aaData[y][x]=-100;//未获得的隐藏-=100
						}
					}
					}
					bOK=true;
				}
				// Once the threshold is passed the attempt is decided; if 10 passes never reach
				// it, the attempt fails.
				break;
			}
		}}
		return bOK;
	}
	}
	/***************Rule*********************************************************************************/
	int MYRule,MXRule;
	/**
	 * Generator for the demo level, always seeded the same so the demo does not change.
	 */
	CGameData041 cDataRule;
	CUiTextFrame[][] aaTxtBoxRule;
	CUiPic[][] aaPicBackRule;
	CUiPic[][] aaPicBoxRule;
	CUiEffect effMoveRule;
	CUiTextFrame txtMoveRule;
	int[][] aaDataRule;
	/**
	 * Builds the demo: 4 pieces on a 6x4 board, lays out tray and board, loads the puzzle, and
	 * starts the animation idle at -1 for 2000.
	 */
	@Override
	void CreateRuleData(){
		super.CreateRuleData();
		int c=MXRule-2;
		cDataRule.SetRandSeed(24584946);
		cDataRule.GetData(MXRule,MYRule-1,c);
		// Tray spacing for 4 pieces: (480-272-4)/5=40 and x=(204-120)/2+2=44, giving slots at x
		// 46, 154, 262 and 370.
		int n=(480-space*c-4)/(c+1);
		int x=(480-space*c-4-(c-1)*n)/2+2;
		for(int k=0;k<MXRule;k++){
			aaPicBackRule[MYRule-1][k].m_bmpArea=null;
			if(k<c){
				uiRule.SetChildPos(aaPicBackRule[MYRule-1][k],x+(space+n)*k+2,342+3);
				uiRule.SetChildPos(aaPicBoxRule[MYRule-1][k],x+(space+n)*k+2-2,342+1);
				aaPicBackRule[MYRule-1][k].SetEnable(true);
			}else{
				aaDataRule[MYRule-1][k]=-100;
				aaPicBackRule[MYRule-1][k].SetEnable(false);
			}
		}
		// (480-408)/2=36 centres the six columns.
		x=(480-space*MXRule)/2;
		for(int j=0;j<MYRule-1;j++){
			for(int i=0;i<MXRule;i++){
				if(j<MYRule&&i<MXRule){
					uiRule.SetChildPos(aaPicBackRule[j][i],x+space*i+2,60+space*j+2);
					uiRule.SetChildPos(aaPicBoxRule[j][i],x+space*i+2-2,60+space*j+2-2);
					aaPicBackRule[j][i].SetEnable(true);
				}else{
					aaDataRule[j][i]=-100;
					aaPicBackRule[j][i].SetEnable(false);
				}
			}
		}
		// Copies only the board rows; the tray row is filled with pieces separately.
		CGV.CopyIntArray2(aaDataRule,cDataRule.aaData,cDataRule.H,cDataRule.W);
		for(int k=0;k<c;k++){
			aaDataRule[MYRule-1][k]=k+100;
		}
		UpdateDataRule();
		txtMoveRule.m_isShow=false;
		cntPaintRule=cDataRule.C;
		flagPaintRule=-1;
		ctimePaintRule.Set(0,2000);
	}
	/**
	 * Paints the demo. When ctimePaintRule runs out it advances the state: -1 to 2 place pieces
	 * one by one (adding 1000 while a piece moves), 100 pauses, 200/201 fade the board out and
	 * back in, then the demo loops to -1.
	 */
	@Override
	void PaintRule(Point pt){
		uiRule.OnPaintPre();
		// Demo content is drawn 60 pixels higher than its layout coordinates.
		Point ptShow=new Point(pt.x+this.m_ptPos.x,pt.y+this.m_ptPos.y-60);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
			// Move finished: the piece is taken off whatever cell it reached and put on its
			// solution cell, then a 500 pause follows.
			if(flagPaintRule>=1000){
				
				flagPaintRule%=1000;
				int i,x,y,x0,y0;
				i=flagPaintRule;
				x=cDataRule.aaBox[i][1];
				y=cDataRule.aaBox[i][2];
				// Searches H+1 rows so the tray row is included; y0=100 ends the outer loop after
				// the first match.
				for(y0=0;y0<cDataRule.H+1;y0++){
				for(x0=0;x0<cDataRule.W;x0++){
					if(aaDataRule[y0][x0]==i+100
						){
					aaDataRule[y0][x0]=-100;
					y0=100;
					break;
					}
				}
				}
				aaDataRule[y][x]=i+100;
				UpdateDataRule();
				ctimePaintRule.Set(0,500);
			}else
			if(flagPaintRule<cntPaintRule-1){
				flagPaintRule++;
				int i,x,y,xf,yf,n;
				i=flagPaintRule;
				x=aaPicBoxRule[MYRule-1][i].m_ptPos.x;
				y=aaPicBoxRule[MYRule-1][i].m_ptPos.y;
				xf=aaPicBoxRule[cDataRule.aaBox[i][2]][cDataRule.aaBox[i][1]].m_ptPos.x;
				yf=aaPicBoxRule[cDataRule.aaBox[i][2]][cDataRule.aaBox[i][1]].m_ptPos.y;
				aMove[0]=i;aMove[1]=MYRule-1;
				// Straight-line distance. A move of 204 by 272 pixels is 340, so the flight lasts
				// 2040 and the state 2540.
				n=(int)Math.pow((x-xf)*(x-xf)+(y-yf)*(y-yf),0.5);
			effMoveRule.SetMove2(0, 0, n*6, aBmpMain[(cDataRule.aaBox[i][0]+10)%2+3], x,y,xf,yf, 128, 128, 0, 0, 1, 1, 1, 1);
					txtMoveRule.SetInt(cDataRule.aaBox[i][0]);
					txtMoveRule.m_alpha=128;
					ctimePaintRule.Set(0,n*6+500);
					// Adding 1000 marks the moving phase; %1000 recovers the piece index.
					flagPaintRule+=1000;
			}else 
			if(flagPaintRule<100){
				flagPaintRule=100;
				
				ctimePaintRule.Set(0,1500);
			}else
			if(flagPaintRule<200){
				flagPaintRule=200;
				for(int y0=0;y0<cDataRule.H;y0++){
				for(int x0=0;x0<cDataRule.W;x0++){
					aaPicBoxRule[y0][x0].m_bmpArea=null;
					aaTxtBoxRule[y0][x0].SetText("");
				}
				}
				ctimePaintRule.Set(0,1000);
			}else
			if(flagPaintRule<300){
				CGV.CopyIntArray2(aaDataRule,cDataRule.aaData,cDataRule.H,cDataRule.W);
				UpdateDataRule();
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}
		}
		// Moving frame: follows the flying tile, moves the piece marker to the cell under it and
		// highlights that cell's coverage.
		if(flagPaintRule>=1000){
			int x0,y0,i,x,y,x1,y1,xoff,yoff,n;
			i=flagPaintRule%1000;
			// The final 500 of the timer is the pause after landing, so the position is clamped at
			// the end of the flight.
			int timeSet=ctimePaintRule.GetSetTime()-500;
			int timeNow;
			if(ctimePaintRule.Get()>timeSet)timeNow=timeSet;
			else timeNow=ctimePaintRule.Get();
			x=aaPicBoxRule[MYRule-1][i].m_ptPos.x;
			y=aaPicBoxRule[MYRule-1][i].m_ptPos.y;
						int xf=aaPicBoxRule[cDataRule.aaBox[i][2]][cDataRule.aaBox[i][1]].m_ptPos.x;
						int yf=aaPicBoxRule[cDataRule.aaBox[i][2]][cDataRule.aaBox[i][1]].m_ptPos.y;
						txtMoveRule.m_ptPos.x=(xf-x)*timeNow/timeSet+x+space/2;
						txtMoveRule.m_ptPos.y=(yf-y)*timeNow/timeSet+y+47;
		n=cDataRule.aaBox[i][0];
		// Grid cell under the tile's centre, measured from cell (0,0).
		x1=((xf-x)*timeNow/timeSet+x+space/2-aaPicBoxRule[0][0].m_ptPos.x)/space;
		y1=((yf-y)*timeNow/timeSet+y+space/2-aaPicBoxRule[0][0].m_ptPos.y)/space;
		// Any point at or below the tray row counts as the piece's own tray slot.
		if(y1>=MYRule-1){y1=MYRule-1;x1=i;}
		if(y1<0)y1=0;if(x1<0)x1=0;
		         // aMove follows only empty cells, so the marker never lands on a number cell or
		         // another piece.
		         if((aMove[0]!=x1||aMove[1]!=y1)
		        		 &&aaDataRule[y1][x1]==-100){aMove[0]=x1;aMove[1]=y1;}
       					x1=aMove[0];y1=aMove[1];
       					for(y0=0;y0<cDataRule.H+1;y0++){
       						for(x0=0;x0<cDataRule.W;x0++){
       							if(
       							aaDataRule[y0][x0]==i+100
       							){
       							// Setting the old cell to 1 makes it a number cell, which
       							// UpdateDataRule resets to the puzzle value on board rows.
       							aaDataRule[y0][x0]=1;
       							y0=100;
       							break;
       							}
       						}
       					}
       					aaDataRule[y1][x1]=i+100;
       					UpdateDataRule();
						aaPicBoxRule[y1][x1].m_alpha=255;
						aaTxtBoxRule[y1][x1].m_alpha=255;
						txtMoveRule.m_isShow=true;
						uiRule.OnPaint(ptShow);
						txtMoveRule.m_isShow=false;
						// No highlight while the tile is over the tray.
						if(y1>=MYRule-1)return;
						CUiEffect._m_pat.reset();CUiEffect._m_pat.setAlpha(96);
		if((n+10)%2==1){
		// Same coverage shape as UpdateData. The piece's own cell is included so it is drawn
		// highlighted too.
		yoff=y1;for(xoff=0;xoff<cDataRule.W;xoff++){							//横向+x
			if(     (-100<aaDataRule[yoff][xoff]&&aaDataRule[yoff][xoff]<100)||aaDataRule[yoff][xoff]==i+100){
				CUiEffect._m_mtx.rectStaysRect();
				CUiEffect._m_mtx.setScale(1, 1);
				CUiEffect._m_mtx.postTranslate(
				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y);
				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
			
			}else
			if(aaDataRule[yoff][xoff]==-100
			){
				// Empty cells get a smaller mask, scaled 28/68 and inset 20 pixels.
				CUiEffect._m_mtx.rectStaysRect();
				CUiEffect._m_mtx.setScale(
						(float)(space-40)/(space),
						(float)(space-40)/(space));
				CUiEffect._m_mtx.postTranslate(
				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x+20,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y+20);
				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
			}
		}
			xoff=x1;for(yoff=0;yoff<cDataRule.H;yoff++){
			if(     (-100<aaDataRule[yoff][xoff]&&aaDataRule[yoff][xoff]<100)||aaDataRule[yoff][xoff]==i+100){
				CUiEffect._m_mtx.rectStaysRect();
				CUiEffect._m_mtx.setScale(1, 1);
				CUiEffect._m_mtx.postTranslate(
				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y);
				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);	
			}else		
			if(aaDataRule[yoff][xoff]==-100
			){
				CUiEffect._m_mtx.rectStaysRect();
				CUiEffect._m_mtx.setScale(
						(float)(space-40)/(space),
						(float)(space-40)/(space));
				CUiEffect._m_mtx.postTranslate(
						ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x+20,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y+20);
				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
				
			}
			}
		}else{	
		xoff=x1-y1;for(yoff=0;yoff<cDataRule.H;yoff++){	//斜向+x
			if(xoff>=0&&xoff<cDataRule.W){
			if(     (-100<aaDataRule[yoff][xoff]&&aaDataRule[yoff][xoff]<100)||aaDataRule[yoff][xoff]==i+100){	
				CUiEffect._m_mtx.rectStaysRect();
				CUiEffect._m_mtx.setScale(1, 1);
				CUiEffect._m_mtx.postTranslate(
				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y);
				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
			}else
			if(aaDataRule[yoff][xoff]==-100
			){
				CUiEffect._m_mtx.rectStaysRect();
				CUiEffect._m_mtx.setScale(
						(float)(space-40)/(space),
						(float)(space-40)/(space));
				CUiEffect._m_mtx.postTranslate(
				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x+20,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y+20);
				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
				
			}
			}
		xoff++;}
			xoff=x1+y1;for(yoff=0;yoff<cDataRule.H;yoff++){	//斜向-x
			if(xoff>=0&&xoff<cDataRule.W){
			if(     (-100<aaDataRule[yoff][xoff]&&aaDataRule[yoff][xoff]<100)||aaDataRule[yoff][xoff]==i+100){	
				CUiEffect._m_mtx.rectStaysRect();
				CUiEffect._m_mtx.setScale(1, 1);
				CUiEffect._m_mtx.postTranslate(
				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y);
				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
			}else
			if(aaDataRule[yoff][xoff]==-100
			){
				CUiEffect._m_mtx.rectStaysRect();
				CUiEffect._m_mtx.setScale(
						(float)(space-40)/(space),
						(float)(space-40)/(space));
				CUiEffect._m_mtx.postTranslate(
				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x+20,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y+20);
				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
				
			}
			}
		xoff--;}
		}
		return;
				
			}else
			if(flagPaintRule>=0&&flagPaintRule<cntPaintRule){
		uiRule.OnPaint(ptShow);
						int i,x,y,xoff,yoff,n,n2;
            i=flagPaintRule;
            x=cDataRule.aaBox[i][1];
            y=cDataRule.aaBox[i][2];
            n=cDataRule.aaBox[i][0];
			// Alpha falls linearly from 96; halfway through 500 it is 48.
			n2=96-ctimePaintRule.Get()*96/ctimePaintRule.GetSetTime();
			CUiEffect._m_pat.reset();CUiEffect._m_pat.setAlpha(n2);
		if((n+10)%2==1){
   		yoff=y;for(xoff=0;xoff<cDataRule.W;xoff++){							//横向+x
   			if(     (-100<aaDataRule[yoff][xoff]&&aaDataRule[yoff][xoff]<100)||aaDataRule[yoff][xoff]==i+100){
   				CUiEffect._m_mtx.rectStaysRect();
   				CUiEffect._m_mtx.setScale(1, 1);
   				CUiEffect._m_mtx.postTranslate(
   				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y);
   				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
   			
   			}else
   			if(aaDataRule[yoff][xoff]==-100
   			){
   				CUiEffect._m_mtx.rectStaysRect();
   				CUiEffect._m_mtx.setScale(
   						(float)(space-40)/(space),
   						(float)(space-40)/(space));
   				CUiEffect._m_mtx.postTranslate(
   				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x+20,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y+20);
   				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
   			}
   		}
   			xoff=x;for(yoff=0;yoff<cDataRule.H;yoff++){
   			if(     (-100<aaDataRule[yoff][xoff]&&aaDataRule[yoff][xoff]<100)||aaDataRule[yoff][xoff]==i+100){
   				CUiEffect._m_mtx.rectStaysRect();
   				CUiEffect._m_mtx.setScale(1, 1);
   				CUiEffect._m_mtx.postTranslate(
   				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y);
   				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);	
   			}else		
   			if(aaDataRule[yoff][xoff]==-100
   			){
   				CUiEffect._m_mtx.rectStaysRect();
   				CUiEffect._m_mtx.setScale(
   						(float)(space-40)/(space),
   						(float)(space-40)/(space));
   				CUiEffect._m_mtx.postTranslate(
   						ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x+20,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y+20);
   				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
   				
   			}
   			}
   		}else{	
   		xoff=x-y;for(yoff=0;yoff<cDataRule.H;yoff++){	//斜向+x
   			if(xoff>=0&&xoff<cDataRule.W){
   			if(     (-100<aaDataRule[yoff][xoff]&&aaDataRule[yoff][xoff]<100)||aaDataRule[yoff][xoff]==i+100){	
   				CUiEffect._m_mtx.rectStaysRect();
   				CUiEffect._m_mtx.setScale(1, 1);
   				CUiEffect._m_mtx.postTranslate(
   				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y);
   				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
   			}else
   			if(aaDataRule[yoff][xoff]==-100
   			){
   				CUiEffect._m_mtx.rectStaysRect();
   				CUiEffect._m_mtx.setScale(
   						(float)(space-40)/(space),
   						(float)(space-40)/(space));
   				CUiEffect._m_mtx.postTranslate(
   				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x+20,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y+20);
   				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
   				
   			}
   			}
   		xoff++;}
   			xoff=x+y;for(yoff=0;yoff<cDataRule.H;yoff++){	//斜向-x
   			if(xoff>=0&&xoff<cDataRule.W){
   			if(     (-100<aaDataRule[yoff][xoff]&&aaDataRule[yoff][xoff]<100)||aaDataRule[yoff][xoff]==i+100){	
   				CUiEffect._m_mtx.rectStaysRect();
   				CUiEffect._m_mtx.setScale(1, 1);
   				CUiEffect._m_mtx.postTranslate(
   				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y);
   				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
   			}else
   			if(aaDataRule[yoff][xoff]==-100
   			){
   				CUiEffect._m_mtx.rectStaysRect();
   				CUiEffect._m_mtx.setScale(
   						(float)(space-40)/(space),
   						(float)(space-40)/(space));
   				CUiEffect._m_mtx.postTranslate(
   				ptShow.x+aaPicBoxRule[yoff][xoff].m_ptPos.x+20,ptShow.y+aaPicBoxRule[yoff][xoff].m_ptPos.y+20);
   				CGV.cv.drawBitmap(aBmpMain[0], CUiEffect._m_mtx,CUiEffect._m_pat);
   				
   			}
   			}
   		xoff--;}
   		}
   		return;
		}
		// Fade between the solved board and the puzzle over 1000.
		if(flagPaintRule==200||flagPaintRule==201){//淡出淡入按钮
			uiRule.OnPaint(ptShow);
			txtMoveRule.m_isShow=true;
			// First 500: pieces fade from 128 to 0 and other cells from 255 to 0, so at 250 the
			// values are 64 and 128.
			if(ctimePaintRule.Get()<500){
				int n=255-ctimePaintRule.Get()*255/500;
				int n2=128-ctimePaintRule.Get()*128/500;
			for(int y=0;y<MYRule-1;y++){
				for(int x=0;x<MXRule;x++){
					if(aaDataRule[y][x]>-100){
						if(aaDataRule[y][x]>=100){
							CUiEffect._m_pat.reset();CUiEffect._m_pat.setAlpha(n2);
							int num=aaDataRule[y][x]%100;
					CGV.cv.drawBitmap(aBmpMain[(cDataRule.aaBox[num][0]+10)%2+3],
							ptShow.x+aaPicBoxRule[y][x].m_ptPos.x,ptShow.y+aaPicBoxRule[y][x].m_ptPos.y,
							CUiEffect._m_pat);
					txtMoveRule.SetInt(cDataRule.aaBox[num][0]);
					txtMoveRule.SetColor(0xff000000,0xffffffff);
					txtMoveRule.m_alpha=n2;
					txtMoveRule.m_ptPos.x=aaPicBoxRule[y][x].m_ptPos.x+space/2;
					txtMoveRule.m_ptPos.y=aaPicBoxRule[y][x].m_ptPos.y+47;
					txtMoveRule.OnPaint(ptShow);
					}else{
						CUiEffect._m_pat.reset();CUiEffect._m_pat.setAlpha(n);
						CGV.cv.drawBitmap(aBmpMain[2], ptShow.x+aaPicBoxRule[y][x].m_ptPos.x,ptShow.y+aaPicBoxRule[y][x].m_ptPos.y,CUiEffect._m_pat);
					}
				}
				}
			}
			}else{
	// On the first fade-in frame the puzzle and tray pieces are restored once; 201 prevents
	// repeating it.
	if(flagPaintRule==200){
				CGV.CopyIntArray2(aaDataRule,cDataRule.aaData,cDataRule.H,cDataRule.W);
				for(int k=0;k<cDataRule.C;k++){
					aaDataRule[MYRule-1][k]=k+100;
				}
				flagPaintRule=201;
			}
				// Alpha rises from 0 at 500 to 255 at 1000.
				int n=(ctimePaintRule.Get()-500)*255/500;
				CUiEffect._m_pat.reset();CUiEffect._m_pat.setAlpha(n);
			for(int y=0;y<MYRule;y++){
				for(int x=0;x<MXRule;x++){
					if(aaDataRule[y][x]>-100){
						if(aaDataRule[y][x]>=100){
							int num=aaDataRule[y][x]%100;
							
					CGV.cv.drawBitmap(aBmpMain[(cDataRule.aaBox[num][0]+10)%2+3],
							ptShow.x+aaPicBoxRule[y][x].m_ptPos.x,ptShow.y+aaPicBoxRule[y][x].m_ptPos.y,
							CUiEffect._m_pat);
							txtMoveRule.SetInt(cDataRule.aaBox[num][0]);
							txtMoveRule.SetColor(0xff000000,0xffffffff);
							txtMoveRule.m_alpha=n;
							txtMoveRule.m_ptPos.x=aaPicBoxRule[y][x].m_ptPos.x+space/2;
							txtMoveRule.m_ptPos.y=aaPicBoxRule[y][x].m_ptPos.y+47;
							txtMoveRule.OnPaint(ptShow);
					}else{
							int num=aaDataRule[y][x]%100;
							CGV.cv.drawBitmap(aBmpMain[1],
									ptShow.x+aaPicBoxRule[y][x].m_ptPos.x,ptShow.y+aaPicBoxRule[y][x].m_ptPos.y,
							CUiEffect._m_pat);

							txtMoveRule.SetInt(aaDataRule[y][x]);
							txtMoveRule.SetColor(0xffffffff,0xff000000);
							txtMoveRule.m_alpha=n;
							txtMoveRule.m_ptPos.x=aaPicBoxRule[y][x].m_ptPos.x+(aaDataRule[y][x]>0?space/2+2:space/2);
							txtMoveRule.m_ptPos.y=aaPicBoxRule[y][x].m_ptPos.y+47;
							txtMoveRule.OnPaint(ptShow);
					}
			
					}
				}
			}
			}
			txtMoveRule.m_isShow=false;			
			}else{
		uiRule.OnPaint(ptShow);
			}
	}
	/**
	 * Same refresh as UpdateData on the demo arrays, with a reset pass, coverage pass and render
	 * pass. It also sets m_isShow explicitly and has no win check.
	 */
	void UpdateDataRule(){
		int n,i,j,k,i0,j0;
		for(k=0;k<cDataRule.C;k++){
			if(aaDataRule[MYRule-1][k]>=100){
				n=aaDataRule[MYRule-1][k]%100;
				aaPicBoxRule[MYRule-1][k].m_isShow=true;
				aaPicBoxRule[MYRule-1][k].m_bmpArea=aBmpMain[(cDataRule.aaBox[n][0]+10)%2+3];
				aaTxtBoxRule[MYRule-1][k].SetInt(cDataRule.aaBox[n][0]);
				aaTxtBoxRule[MYRule-1][k].SetColor(0xff000000,0xffffffff);
				aaTxtBoxRule[MYRule-1][k].m_ptPos.x=cDataRule.aaBox[n][0]>0?space/2+2:space/2;
			}else aaPicBoxRule[MYRule-1][k].m_isShow=false;
		}
		int xoff,yoff;
		for(j=0;j<cDataRule.H;j++){
			for(i=0;i<cDataRule.W;i++){
				if(-100<aaDataRule[j][i]&&aaDataRule[j][i]<100){
					aaDataRule[j][i]=cDataRule.aaData[j][i];
				}
			}
		}
		for(j0=0;j0<cDataRule.H;j0++){
			for(i0=0;i0<cDataRule.W;i0++){
				if(aaDataRule[j0][i0]>=100){
				n=cDataRule.aaBox[aaDataRule[j0][i0]%100][0];
				if((n+10)%2==1){
			yoff=j0;
			for(xoff=0;xoff<cDataRule.W;xoff++){	//横向+x
			i=xoff;j=yoff;
			if(-100<aaDataRule[j][i]&&aaDataRule[j][i]<100){
				aaDataRule[j][i]=aaDataRule[j][i]+n;
			}
			}
			xoff=i0;
			for(yoff=0;yoff<cDataRule.H;yoff++){
			i=xoff;j=yoff;
			if(-100<aaDataRule[j][i]&&aaDataRule[j][i]<100){
				aaDataRule[j][i]=aaDataRule[j][i]+n;
			}
			}
				}else{
		xoff=i0-j0;for(yoff=0;yoff<cDataRule.H;yoff++){	//斜向+x
			if(xoff>=0&&xoff<cDataRule.W){
			i=xoff;j=yoff;
			if(-100<aaDataRule[j][i]&&aaDataRule[j][i]<100){
				aaDataRule[j][i]=aaDataRule[j][i]+n;
			}}
		xoff++;}
			xoff=i0+j0;for(yoff=0;yoff<cDataRule.H;yoff++){	//斜向-x
			if(xoff>=0&&xoff<cDataRule.W){
			i=xoff;j=yoff;
			if(-100<aaDataRule[j][i]&&aaDataRule[j][i]<100){
				aaDataRule[j][i]=aaDataRule[j][i]+n;
			}}
		xoff--;}
				}
		
			}}
		}
	for(j=0;j<cDataRule.H;j++){
	for(i=0;i<cDataRule.W;i++){
		if(aaDataRule[j][i]>=100){
			n=aaDataRule[j][i]%100;
			aaPicBoxRule[j][i].m_isShow=true;
			aaPicBoxRule[j][i].m_bmpArea=aBmpMain[(cDataRule.aaBox[n][0]+10)%2+3];
			aaTxtBoxRule[j][i].SetInt(cDataRule.aaBox[n][0]);
			aaPicBoxRule[j][i].m_alpha=128;
			aaTxtBoxRule[j][i].m_alpha=128;
			aaTxtBoxRule[j][i].SetColor(0xff000000,0xffffffff);
			aaTxtBoxRule[j][i].m_ptPos.x=cDataRule.aaBox[n][0]>0?space/2+2:space/2;
		}else
		if(aaDataRule[j][i]<=-100){
			aaPicBoxRule[j][i].m_bmpArea=null;
			aaTxtBoxRule[j][i].SetText("");
		}else if(aaDataRule[j][i]==0){
			aaPicBoxRule[j][i].m_isShow=true;
			aaPicBoxRule[j][i].m_bmpArea=aBmpMain[2];
			aaTxtBoxRule[j][i].SetText("");
			aaPicBoxRule[j][i].m_alpha=255;
			aaTxtBoxRule[j][i].m_alpha=255;
		}else{
			aaPicBoxRule[j][i].m_isShow=true;
			aaPicBoxRule[j][i].m_bmpArea=aaDataRule[j][i]>0?aBmpMain[1]:aBmpMain[6];
			aaTxtBoxRule[j][i].SetInt(aaDataRule[j][i]);
			aaPicBoxRule[j][i].m_alpha=255;
			aaTxtBoxRule[j][i].m_alpha=255;
			aaTxtBoxRule[j][i].SetColor(0xffffffff,0xff000000);
			aaTxtBoxRule[j][i].m_ptPos.x=aaDataRule[j][i]>0?space/2+2:space/2;
		}
	}
	}
	}
}
