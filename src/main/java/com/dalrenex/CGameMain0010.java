/*
 * Runs a tile-merging puzzle on a grid of numbered cells, plus an animated rule demo on a smaller
 * board. CGameData010 builds each puzzle in reverse: from one seed cell it repeatedly grows a
 * group valued k around an anchor valued k-1 and records each anchor in aaBox. In play, pressing a
 * cell that has same-valued orthogonal neighbours and releasing merges the connected group into it
 * and lowers its value by one, so replaying aaBox backwards solves the board. OnMessage handles
 * selection, merges, undo and help, and saves every board into a ring of snapshots. OnPaint steps
 * help and the m_flagMain/m_flagNext state machine, while PaintRule replays the same merges on the
 * separate *R fields.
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
import android.graphics.Point;

//quần tụ
public class CGameMain0010 extends CGameMainBase{

	/**
	 * Grid width in columns; every board is indexed [y][x], so MX bounds x and MY bounds y.
	 */
	int MX=6;
	int MY=8;
	/**
	 * Upper bound on generated groups (the size of aaBox) and, through MAX_SAVE, on the undo
	 * snapshots kept.
	 */
	int MC=30;
	Bitmap[] aBmpMain=new Bitmap[40];
	CGameData010 cData=new CGameData010();

	/**
	 * Pixel step between neighbouring cells; fSpace = 78/60 = 1.3 is the scale applied to every
	 * tile picture and effect.
	 */
	int space=78;
	float fSpace=space/60f;
	int flagHelp;

	CUiBase uiBack=new CUiBase();
	CUiPic[][] aaPicBack=new CUiPic[MY+2][MX+2];
	CUiPic[][] aaPicBox=new CUiPic[MY][MX];
	/**
	 * Two effects per cell: index 0 slides a merged tile or shows the old picture of the absorbing
	 * cell, index 1 shows its new picture.
	 */
	CUiEffect[][] aaEffMove=new CUiEffect[MY*MX][2];
	CUiTextFrame[][] aaTxtBox=new CUiTextFrame[MY][MX];
	CUiTextFrame txtFocus=new CUiTextFrame(58,0xFF000000,0xFFFFFFFF,0,1);
	CUiEffect[] aEffFocus=new CUiEffect[3];
	/**
	 * Live board: -1 marks a cell that is absent or already merged away, and 0..9 are values that
	 * also index aBmpMain.
	 */
	int[][] aaData=new int[MY][MX];
	/**
	 * Player's board saved when help opens and copied back when it closes.
	 */
	int[][] aaData2=new int[MY][MX];
	Point ptNow=new Point();

	/**
	 * Ring buffer for undo; nowSave is the newest snapshot number ever written, minSave the oldest
	 * one still held.
	 */
	int MAX_SAVE=MC,cntPaintRule;
	int[][][] aaaSave=new int[MAX_SAVE][MY][MX];
	int nowSave,minSave;

	int m_timePlayPre=-1,flagHelp2=-1;
	int[] cellBuf8=new int[8];
	int[] cellBuf20=new int[20];

	/**
	 * Filled by CheckSelect: entries 0..n-1 are the connected same-valued cells, and entry n is
	 * the pressed cell itself.
	 */
	int[][] aaCheck=new int[MY*MX][2];
	/**
	 * Visited marks for CheckSelect's flood fill, cleared on every call.
	 */
	int[][] aaData3=new int[MY][MX];
	CTimeHW ctHelp=new CTimeHW();

	Point ptCheck=new Point();

	/**
	 * Demo board size, 5 columns by 4 rows, placed on uiRule at offset (45,80).
	 */
	int MXR=5;
	int MYR=4;
	Bitmap[] aBmpMainR=new Bitmap[10];
	CGameData010 cDataR=new CGameData010();

	CUiPic[][] aaPicBackR=new CUiPic[MYR][MXR];
	CUiPic[][] aaPicBoxR=new CUiPic[MYR][MXR];
	CUiEffect[][] aaEffMoveR=new CUiEffect[MYR*MXR][2];
	CUiTextFrame[][] aaTxtBoxR=new CUiTextFrame[MYR][MXR];
	CUiTextFrame txtFocusR=new CUiTextFrame(58,0xFF000000,0xFFFFFFFF,0,1);
	CUiEffect[] aEffFocusR=new CUiEffect[3];
	CUiPic pic200R=new CUiPic(0xFFFFFFFF);
	CUiTextFrame txt200R=new CUiTextFrame(58,0xFF000000,0xFFFFFFFF,0,1);
	int[][] aaDataR=new int[MYR][MXR];
	Point ptR=new Point();
	int[][] aaCheckR=new int[MY*MX][2];
	int[][] aaData3R=new int[MY][MX];
	

	/**
	 * Loads pictures into fixed slots: 0..9 show cell values (the generator never makes a value
	 * above 9), 18 is the selection highlight and 20 the marker for a press with no partner. It
	 * then builds the widgets for both boards, one background tile, value tile, number text and
	 * two move effects per cell, plus three focus effects.
	 */
	public CGameMain0010() {
		super(R.drawable.back016,btnHelp,btnPre,2);
		aBmpMain[0]=ImageHW.GetBmp( R.drawable.g001_006 );
		aBmpMain[1]=ImageHW.GetBmp( R.drawable.g001_005 );
		aBmpMain[2]=ImageHW.GetBmp( R.drawable.g001_009 );
		aBmpMain[3]=ImageHW.GetBmp( R.drawable.g001_004 );
		aBmpMain[4]=ImageHW.GetBmp( R.drawable.g001_008 );
		aBmpMain[5]=ImageHW.GetBmp( R.drawable.g001_003 );
		aBmpMain[6]=ImageHW.GetBmp( R.drawable.g001_002 );
		aBmpMain[7]=ImageHW.GetBmp( R.drawable.g001_001 );
		
		aBmpMain[8]=ImageHW.GetBmp( R.drawable.g001_011 );
		aBmpMain[9]=ImageHW.GetBmp( R.drawable.g001_007 );
		aBmpMain[18]=ImageHW.GetBmp( R.drawable.g001_020 );
		aBmpMain[19]=ImageHW.GetBmp( R.drawable.g001_000 );
		aBmpMain[20]=ImageHW.GetBmp( R.drawable.square_red );

		aBmpMain[30]=ImageHW.GetBmp( R.drawable.g010_003 );
		aBmpMain[31]=ImageHW.GetBmp( R.drawable.g010_004 );
		aBmpMain[32]=ImageHW.GetBmp( R.drawable.g010_005 );
		aBmpMain[33]=ImageHW.GetBmp( R.drawable.g010_006 );
		aBmpMain[34]=ImageHW.GetBmp( R.drawable.g010_007 );
		aBmpMain[35]=ImageHW.GetBmp( R.drawable.g010_008 );
		aBmpMain[36]=ImageHW.GetBmp( R.drawable.g010_009 );
		aBmpMain[37]=ImageHW.GetBmp( R.drawable.g010_010 );

		
		// Number text sits at (space/2, 61) inside each tile; the focus effects later use the same
		// offset so they overlay that text exactly.
		Add( uiBack );
		for(int j=0;j<MY;++j){
			for(int i=0;i<MX;++i){
				aaPicBack[j][i]=new CUiPic(R.drawable.g001_151);
				aaPicBack[j][i].fScaledX=fSpace;
				aaPicBack[j][i].fScaledY=fSpace;
				uiBack.Add(aaPicBack[j][i],space*i,space*j);
			}
		}		
		for(int j=0;j<MY;++j){
			for(int i=0;i<MX;++i){
				aaPicBox[j][i]=new CUiPic(R.drawable.g001_000);
				aaPicBox[j][i].fScaledX=fSpace;
				aaPicBox[j][i].fScaledY=fSpace;
				uiBack.Add(aaPicBox[j][i],space*i,space*j);
				aaTxtBox[j][i]=new CUiTextFrame(58,0xFF000000,0xFFFFFFFF,0,1);
				aaPicBox[j][i].Add(aaTxtBox[j][i],space/2,61);
			}
		}		
		for(int j=0;j<MY*MX;++j){
			aaEffMove[j][0]=new CUiEffect();
			uiBack.Add(aaEffMove[j][0]);
			aaEffMove[j][1]=new CUiEffect();
			uiBack.Add(aaEffMove[j][1]);
		}
		for(int k=0;k<3;++k){
			aEffFocus[k]=new CUiEffect();
			uiBack.Add(aEffFocus[k],0,0);
		}
		
		for(int j=0;j<MYR;++j){
			for(int i=0;i<MXR;++i){
				aaPicBackR[j][i]=new CUiPic(R.drawable.g001_151);
				aaPicBackR[j][i].fScaledX=fSpace;
				aaPicBackR[j][i].fScaledY=fSpace;
				uiRule.Add(aaPicBackR[j][i],space*i+45,space*j+80);
			}
		}		
		for(int j=0;j<MYR;++j){
			for(int i=0;i<MXR;++i){
				aaPicBoxR[j][i]=new CUiPic(R.drawable.g001_000);
				aaPicBoxR[j][i].fScaledX=fSpace;
				aaPicBoxR[j][i].fScaledY=fSpace;
				uiRule.Add(aaPicBoxR[j][i],space*i+45,space*j+80);
				aaTxtBoxR[j][i]=new CUiTextFrame(58,0xFF000000,0xFFFFFFFF,0,1);
				aaPicBoxR[j][i].Add(aaTxtBoxR[j][i],space/2,61);
			}
		}		
		for(int j=0;j<MYR*MXR;++j){
			aaEffMoveR[j][0]=new CUiEffect();
			uiRule.Add(aaEffMoveR[j][0]);
			aaEffMoveR[j][1]=new CUiEffect();
			uiRule.Add(aaEffMoveR[j][1]);
		}
		for(int k=0;k<3;++k){
			aEffFocusR[k]=new CUiEffect();
			uiRule.Add(aEffFocusR[k],0,0);
		}
		pic200R.fScaledX=fSpace;
		pic200R.fScaledY=fSpace;
		pic200R.Add(txt200R,space/2,61);
		
	}
	/**
	 * Advances nowSave and writes the board to slot nowSave % 30, raising minSave so that no more
	 * than 30 snapshots count as held. Example: the 31st save gives nowSave 30 and minSave 1, and
	 * it overwrites slot 0. btnPre gets flag 2 when the newest snapshot is also the oldest,
	 * otherwise 0.
	 */
	private void SaveData(){
		nowSave++;
		if(minSave<nowSave-MAX_SAVE+1)minSave=nowSave-MAX_SAVE+1;
		int n=nowSave%MAX_SAVE;
		CGV.CopyIntArray2(aaaSave[n],aaData,MY,MX);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	
	/**
	 * Restores snapshot n, raised to minSave if lower, and makes it the newest, so the next
	 * SaveData overwrites anything later. It then redraws, drops the selection and effects, and
	 * forces state 100 both here and in CGameMain.
	 */
	private void LoadData(int n){
		if(n<minSave)n=minSave;
		nowSave=n;
		n=n%MAX_SAVE;
		CGV.CopyIntArray2(aaData,aaaSave[n],MY,MX);
		btnPre.SetFlag(nowSave==minSave?2:0);
		UpdateData();
		SetEffect0();
		m_flagMain=m_flagNext=100;
		CGameMain.SetFlag100();
	}

	/**
	 * Clears the selection (ptNow becomes -1,-1) and hides every focus and move effect; each new
	 * animation runs this first because all of them reuse effect slots from index 0.
	 */
	private void SetEffect0(){
		ptNow.set(-1,-1);
		for(int i=0;i<3;++i){
			aEffFocus[i].m_isShow=false;
		}
		for(int j=0;j<MY*MX;++j){
			aaEffMove[j][0].m_isShow=false;
			aaEffMove[j][1].m_isShow=false;
		}
	}
	
	/**
	 * Seeds the generator with 10000000*mode+level, so a mode and level pair always feeds the same
	 * seed.
	 */
	@Override void CreateGameData() {
		super.CreateGameData();
		int lv=CGV.levelSelect;
		cData.SetRandSeed( 10000000*CGV.modeSelect+lv );
		int nN2,nH,nC;
		switch(CGV.modeSelect){
			// Requested width, height and group count per mode. Example: mode 0, level 0 asks for
			// 3x3 with 3+3/2 = 4 groups, and mode 1, level 150 asks for 4x6 with 6/2+4+1 = 8.
			// GetData may trim the size to the filled area, and it replaces the count with the
			// number of groups it placed.
			case 0: nN2=MX-3; nH=lv<5?MY-5:(MY-(lv<30?4:3)); nC=nN2+nH/2; break;
			case 1: nN2=MX-2; nH=lv<150?MY-3:MY-2; nC=(lv<150)?(nN2+nH/2):(nH/2+nN2+1); break;
			case 2: nN2=MX-1; nH=lv<300?MY-2:MY-1; nC=(lv<300)?(nN2+nH/2):(nH/2+nN2+1); break;
			case 3: nN2=MX; nH=MY-1+lv/300; nC=nN2+nH/2; break;
			default: nN2=MX; nH=MY-cData.Rand(2); nC=nH/2+nN2+cData.Rand(2); break;
		}
		cData.GetData(nN2,nH,nC);
		aEffFocus[2].SetFlash(1,0,800000000,ImageHW.GetBmp( R.drawable.s60_0 ),400000,-5,-5,-5,-5,208,255,0,0,
					(space+10)/70.0f,(space+10)/70.0f,(space+10)/70.0f,(space+10)/70.0f);
		SetEffect0();
		// Centres the trimmed board horizontally in 480 pixels and vertically within the full
		// 8-row height, below a top margin of 80. Example: for W=3, H=3, x0=(480-234)/2=123 and
		// y0=(624-234)/2=195.
		int x0=(480-cData.W*space)/2;
		int y0=(MY*space-cData.H*space)/2;
		SetChildPos(uiBack, x0, 80+y0);
		CGV.CopyIntArray2(aaData,cData.aaData,MY,MX);
		for(int y=0;y<MY;++y){
			for(int x=0;x<MX;++x){
				// Cells outside the trimmed board hold -1 after GetData, so only the used area is
				// shown.
				aaPicBack[y][x].m_isShow=cData.aaData[y][x]>=0;
				aaPicBox[y][x].m_isShow=cData.aaData[y][x]>=0;
				aaTxtBox[y][x].SetText("");
			}
		}
		UpdateData();
		// Help allowance is a third of the group count in mode 4 and half otherwise; for example,
		// 8 groups give 2 or 4.
		btnHelp.SetMaxHelp(CGV.modeSelect==4?(cData.C/3):(cData.C/2),0);
		flagHelp=-1;
		// Resets the ring so that the first SaveData stores the start board as snapshot 0, with
		// btnPre at flag 2.
		nowSave=-1;minSave=0;
		SaveData();
	}
	/**
	 * Counts zero cells and nonzero cells, ignoring absent ones, and returns 1 when only zeros
	 * remain, -1 when zeros and nonzero values coexist, and 0 while no zero exists.
	 */
	int CheckEnd(){
		int nHas=0,nNull=0;
		for(int y=0;y<cData.H;++y){
			for(int x=0;x<cData.W;++x){
				if(aaData[y][x]<0)continue;
				if(aaData[y][x]==0)nHas++;else nNull++;
			}
		}
		return (nHas>0&&nNull==0)?1:(nHas>0&&nNull>0)?-1:0;
	}
	/**
	 * Syncs the W×H tile widgets with aaData: -1 gives a tile with no picture or text, and any
	 * other value shows aBmpMain[value] and its number. Cells outside the trimmed area keep the
	 * visibility set in CreateGameData.
	 */
	public void UpdateData(){
		for(int y=0;y<cData.H;++y){
			for(int x=0;x<cData.W;++x){
				aaPicBox[y][x].m_isShow=true;
				if(aaData[y][x]<0){
					aaPicBox[y][x].m_bmpArea=null;
					aaTxtBox[y][x].SetText("");
				}
				else {
					aaPicBox[y][x].m_bmpArea=aBmpMain[aaData[y][x]];
					aaTxtBox[y][x].SetInt(aaData[y][x]);
				}
			}
		}
	}
	/**
	 * Applies a pending state change once: it restarts m_ctimeFlag for 100, or 500 in state 200,
	 * and passes states 10000 and 20000 on to CGameMain as 9999 and 19999.
	 */
	void UpdateFlag(){
		if(m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			m_timeFlag=100;
			switch(m_flagMain){
			case 200: m_timeFlag=500; break;
			case 10000: CGameMain.m_flagNext=9999;
				break;
			case 20000: CGameMain.m_flagNext=19999;
				break;
			default:
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	/**
	 * When the current state's timer has run out, state 1 falls back to 100, and state 200 ends
	 * the merge animation by hiding effects and redrawing from aaData, which already holds the
	 * merged result.
	 */
	void Timer(){
		if(m_flagMain==m_flagNext)
		{
			int timeNow=m_ctimeFlag.Get();
			if(timeNow==m_timeFlag)
			{
				switch(m_flagMain){
				case 1: m_flagNext=100;
					break;
				
				case 200: 
					SetEffect0();
					UpdateData();
					m_flagNext=100;
					break;
				}
			}
		}
	}
	

	/**
	 * Plays one help step and restarts ctHelp for 500, so OnPaint calls this again when it runs
	 * out. With flagHelp 0, each call resets to the start board and shows a merge at a random cell
	 * that has one. Otherwise each call first redraws the result of the previous step, then
	 * replays the next recorded anchor, and it stops advancing once flagHelp2 passes flagHelp.
	 */
	void SetHelp(){
		ctHelp.Set(0, 500);
		int nN=0;
		if(flagHelp==0){
			CGV.CopyIntArray2(aaData, cData.aaData, cData.H, cData.W);
			SetEffect0();
			UpdateData();
			int x0,y0;
			// Tries random filled cells until one has at least one same-valued neighbour.
			do{
				x0=CGV.RandMath(cData.W);
				y0=CGV.RandMath(cData.H);
				if(aaData[y0][x0]>=0){
					nN=CheckSelect(x0, y0);
					if(nN>0)break;
				}
			}while(true);
			// Same merge as a player release: each partner tile slides to the pressed cell and
			// becomes -1, then the pressed cell shows its old picture under the picture for its
			// value minus one, while its number text blends to the new value.
			int x=0,y=0,i;
			for(i=0;i<nN;++i){
				x=aaCheck[i][0]; y=aaCheck[i][1];
				aaEffMove[i][0].SetMoveUi(0,0,500,aaPicBox[y][x],
					aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,aaPicBox[y0][x0].m_ptPos.x,aaPicBox[y0][x0].m_ptPos.y);
				aaPicBox[y][x].m_isShow=false;
				aaData[y][x]=-1;
			}
			// The loop leaves i equal to nN, so this reads the pressed cell that CheckSelect
			// stored last.
			x=aaCheck[i][0]; y=aaCheck[i][1];
			aaEffMove[i][0].SetMove2(0,0,500,aBmpMain[aaData[y][x]],aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,
					aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,255, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
			aaData[y][x]--;
			aaEffMove[i][1].SetMove2(1,0,500,aBmpMain[aaData[y][x]],aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,
					aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,0, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
			
			aEffFocus[0].m_ptPos.set(aaPicBox[y][x].m_ptPos.x+space/2,aaPicBox[y][x].m_ptPos.y+61);
			aEffFocus[0].SetTxtFBlend(0,0,450,aaTxtBox[y][x],255,255);
			txtFocus.SetInt(aaData[y][x]);
			aEffFocus[1].m_ptPos.set(aaPicBox[y][x].m_ptPos.x+space/2,aaPicBox[y][x].m_ptPos.y+61);
			aEffFocus[1].SetTxtFBlend(2,450,50,txtFocus,255,255);
			aEffFocus[2].m_isShow=true;
			CGV.SetUiPos(aEffFocus[2], aaPicBox[y][x]);
		}
		else{
			SetEffect0();
			UpdateData();
			if(flagHelp2<flagHelp)
			{
				// aaBox holds anchors in growth order, and a later group may grow from cells an
				// earlier group made, so undoing from index C-1 downward keeps every step a legal
				// merge.
				int x0=cData.aaBox[cData.C-1-flagHelp2][0];
				int y0=cData.aaBox[cData.C-1-flagHelp2][1];
				flagHelp2++;
				nN=CheckSelect(x0, y0);
				int x=0,y=0,i;
				for(i=0;i<nN;++i){
					x=aaCheck[i][0]; y=aaCheck[i][1];
					aaEffMove[i][0].SetMoveUi(0,0,500,aaPicBox[y][x],
						aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,aaPicBox[y0][x0].m_ptPos.x,aaPicBox[y0][x0].m_ptPos.y);
					aaPicBox[y][x].m_isShow=false;
					aaData[y][x]=-1;
				}
				x=aaCheck[i][0]; y=aaCheck[i][1];
				aaEffMove[i][0].SetMove2(0,0,500,aBmpMain[aaData[y][x]],aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,
						aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,255, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
				aaData[y][x]--;
				aaEffMove[i][1].SetMove2(1,0,500,aBmpMain[aaData[y][x]],aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,
						aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,0, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
				
				aEffFocus[0].m_ptPos.set(aaPicBox[y][x].m_ptPos.x+space/2,aaPicBox[y][x].m_ptPos.y+61);
				aEffFocus[0].SetTxtFBlend(0,0,450,aaTxtBox[y][x],255,255);
				txtFocus.SetInt(aaData[y][x]);
				aEffFocus[1].m_ptPos.set(aaPicBox[y][x].m_ptPos.x+space/2,aaPicBox[y][x].m_ptPos.y+61);
				aEffFocus[1].SetTxtFBlend(2,450,50,txtFocus,255,255);
				aEffFocus[2].m_isShow=true;
				CGV.SetUiPos(aEffFocus[2], aaPicBox[y][x]);
			}
		}
	}
	
	/**
	 * Flood-fills from (x0,y0) over orthogonal neighbours with the same value, rescanning the
	 * whole W×H board until a pass marks nothing new. It returns the number of partners found,
	 * stored in aaCheck[0..n-1], with the start cell appended at aaCheck[n]. A value of 0 or -1
	 * returns 0 before touching aaCheck. Example: a 2 beside a 2 that touches a third 2 returns 2.
	 */
	int CheckSelect(int x0, int y0){
		int nN=0,i;
		int num=aaData[y0][x0];
		if(num<=0)return 0;
		CGV.FillArrayInt2(aaData3, 0, cData.H, cData.W);
		aaData3[y0][x0]=1;
		do{
			i=0;
			int x,y,x2,y2,f;
			for(y=0;y<cData.H;++y){
				for(x=0;x<cData.W;++x){
					if(aaData3[y][x]==1){
						for(f=0;f<4;++f){
							switch(f){
							case 0: x2=x; y2=y-1; break;
							case 1: x2=x-1; y2=y; break;
							case 2: x2=x; y2=y+1; break;
							default: x2=x+1; y2=y;
							}
							// Neighbours outside the trimmed board are skipped.
							if(x2<0||y2<0||cData.W<=x2||cData.H<=y2)continue;
							if(aaData[y2][x2]==num && aaData3[y2][x2]!=1){
								aaCheck[nN][0]=x2;
								aaCheck[nN][1]=y2;
								aaData3[y2][x2]=1;
								nN++;
								i++;
							}
						}
					}
				}
			}
		}while(i>0);
		aaCheck[nN][0]=x0;
		aaCheck[nN][1]=y0;
		return nN;
	}
	/**
	 * Each frame either ends help when the button has closed it, restoring the player's board from
	 * aaData2, or advances help when ctHelp has run out. Timer runs before UpdateFlag, so a state
	 * that finishes hands over in the same frame.
	 */
	@Override public void OnPaint(Point pt) {
		if(flagHelp>=0&&!btnHelp.isShowHelp){
			flagHelp=-1;
			CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
			SetEffect0();
			UpdateData();
		}
		else if(btnHelp.isShowHelp&&ctHelp.Get()==ctHelp.GetSetTime()){
			SetHelp();
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
		
	}
	
	/**
	 * Input is ignored while m_flagMain is 0 or below. Undo is checked first, then the opening of
	 * help; board touches count only in states 100 or 200, with help closed and btnPre not at flag
	 * 1.
	 */
	@Override public void OnMessage(Point pt, int message, int p1, int p2) {
		if(m_flagMain<=0)return;
		super.OnMessage(pt, message, p1, p2);
		// Undo steps back one snapshot; LoadData stops at minSave.
		if(CGV.IsMouseUp(btnPre)){
			LoadData(nowSave-1);
			return;
		}
		if((m_flagMain==100||m_flagMain==200)&&flagHelp<0&&btnHelp.isShowHelp){
			// help was just opened: keep the board and start the help sequence
			m_flagNext=100;
			// The player's board is kept in aaData2 for restoring, and help starts from the
			// generated board.
			flagHelp2=0;
			flagHelp=btnHelp.m_nowHelp;
			CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
			CGV.CopyIntArray2(aaData, cData.aaData, cData.H, cData.W);
			SetHelp();
			return;
		}
		if((m_flagMain==100||m_flagMain==200)&&btnPre.m_flag!=1&&!btnHelp.isShowHelp)
		{
			// Converts the touch into uiBack-local coordinates, the space the tile positions are
			// stored in.
			ptCheck.set(pt.x-uiBack.m_ptPos.x, pt.y-uiBack.m_ptPos.y);
			for(int y=0;y<cData.H;++y){
				for(int x=0;x<cData.W;++x){
					// Absent, merged and zero cells cannot be picked.
					if(aaData[y][x]<=0)continue;
					if(!CGV.IsInRect2(ptCheck.x,ptCheck.y,
							aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,space,space))continue;
					// Only messages 1 and 2 change the selection, and touching the cell already
					// selected keeps it as it is.
					if(message!=2&&message!=1)continue;
					if(ptNow.x==x&&ptNow.y==y)continue;
					SetEffect0();
					// A new pick during the 500 merge animation finishes that animation at once.
					if(m_flagMain==200){UpdateData();
						m_flagNext=100;
					}
					ptNow.set(x,y);
					int nNum=CheckSelect(ptNow.x,ptNow.y);
					// No partner: the red marker flashes on the cell; ptNow still records it, so a
					// release then only clears effects.
					if(nNum==0){
						aaEffMove[0][0].SetMove2(1,0,100,aBmpMain[20],aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,
								aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,255, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
					}
					else{
						aEffFocus[2].m_isShow=true;
						CGV.SetUiPos(aEffFocus[2], aaPicBox[y][x]);
						// i runs up to nNum inclusive, so the pressed cell, stored last, is
						// highlighted too.
						for(int i=0;i<=nNum;++i){
							x=aaCheck[i][0]; y=aaCheck[i][1];
							aaEffMove[i][0].SetMove2(1,0,100,aBmpMain[18],aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,
									aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,128, 128, 0, 0, fSpace, fSpace, fSpace, fSpace);
						}
						
					}
					// leave both loops
					y=100;
					break;
				}
			}
			// Message -1 commits the selection; the group is found again from the live board.
			if(message==-1&&ptNow.x>=0){
				int nNum=CheckSelect(ptNow.x,ptNow.y);
				if(nNum>0){
					aEffFocus[2].m_isShow=false;
					int x=0,y=0,i;
					for(i=0;i<nNum;++i){
						x=aaCheck[i][0]; y=aaCheck[i][1];
						aaEffMove[i][0].SetMoveUi(0,0,500,aaPicBox[y][x],
							aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,aaPicBox[ptNow.y][ptNow.x].m_ptPos.x,aaPicBox[ptNow.y][ptNow.x].m_ptPos.y);
						aaPicBox[y][x].m_isShow=false;
						aaData[y][x]=-1;
					}
					x=aaCheck[i][0]; y=aaCheck[i][1];
					aaEffMove[i][0].SetMove2(0,0,500,aBmpMain[aaData[y][x]],aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,
							aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,255, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
					aaData[y][x]--;
					aaEffMove[i][1].SetMove2(1,0,500,aBmpMain[aaData[y][x]],aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,
							aaPicBox[y][x].m_ptPos.x,aaPicBox[y][x].m_ptPos.y,0, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
					
					aEffFocus[0].m_ptPos.set(aaPicBox[y][x].m_ptPos.x+space/2,aaPicBox[y][x].m_ptPos.y+61);
					aEffFocus[0].SetTxtFBlend(0,0,450,aaTxtBox[y][x],255,255);
					txtFocus.SetInt(aaData[y][x]);
					aEffFocus[1].m_ptPos.set(aaPicBox[y][x].m_ptPos.x+space/2,aaPicBox[y][x].m_ptPos.y+61);
					aEffFocus[1].SetTxtFBlend(2,450,50,txtFocus,255,255);
					// The merged board becomes a new snapshot; state 200 keeps the animation for
					// 500 before Timer redraws, unless CheckEnd switches the state to 10000 or
					// 20000.
					SaveData();
					m_flagNext=200;
					nNum=CheckEnd();
					if(nNum==1)m_flagNext=10000;else
					if(nNum==-1)m_flagNext=20000;
					// Clearing the selection makes a repeated -1 do nothing.
					ptNow.x=-1;
				}
				else
					SetEffect0();
			}

			
		}
		
	}

	/**
	 * After the base handling it steps back one snapshot; since every merge is saved, this drops
	 * the merge that led here.
	 */
	@Override void FailToGame() {
		super.FailToGame();
		LoadData(nowSave-1);
	}
	/**
	 * Builds the demo puzzle from the constant seed 98712342, then starts the PaintRule cycle at
	 * stage -1 with a 2000 wait.
	 */
	@Override void CreateRuleData() {
		super.CreateRuleData();
		cDataR.SetRandSeed( 98712342 );
		cDataR.GetData(MXR,MYR,9);
		for(int i=0;i<3;++i){
			aEffFocusR[i].m_isShow=false;
		}
		for(int y=0;y<MYR+2;++y){
			aaEffMoveR[y][0].m_isShow=false;
			aaEffMoveR[y][1].m_isShow=false;
		}
		CGV.CopyIntArray2(aaDataR,cDataR.aaData,MYR,MXR);
		for(int y=0;y<MYR;++y){
			for(int x=0;x<MXR;++x){
				aaPicBackR[y][x].m_isShow=cDataR.aaData[y][x]>=0;
				aaPicBoxR[y][x].m_isShow=cDataR.aaData[y][x]>=0;
				aaTxtBoxR[y][x].SetText("");
			}
		}
		SetEffect0R();
		UpdateDataR();
		// Number of groups placed, which is how many merges the demo replays.
		cntPaintRule=cDataR.C;
		flagPaintRule=-1;
		ctimePaintRule.Set(0,2000);
	}
	/**
	 * flagPaintRule is the demo stage: 0..C-1 is the merge just started, the same plus 1000 while
	 * its 500 animation runs, 100 is a 1500 pause after the last merge, 200 is a 1000 fade-in of
	 * the start board, and -1 restarts. A stage advances only when ctimePaintRule has run out.
	 */
	@Override void PaintRule(Point pt) {
		uiRule.OnPaintPre();
		// The demo is drawn 60 pixels higher than the widget's own position.
		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y-60);
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			// The animation of step i is over, so the board after it is drawn and a focus frame is
			// set on that step's anchor; removing the 1000 lets the next branch start step i+1.
			if (flagPaintRule >= 1000) {
				SetEffect0R();
				UpdateDataR();
				flagPaintRule%=1000;
				int i=flagPaintRule;
				int x0=cDataR.aaBox[cDataR.C-1-i][0];
				int y0=cDataR.aaBox[cDataR.C-1-i][1];
				aEffFocusR[2].SetMove2(1,0,200,ImageHW.GetBmp(R.drawable.s60_0),
						aaPicBoxR[y0][x0].m_ptPos.x-5,aaPicBoxR[y0][x0].m_ptPos.y-5,
						aaPicBoxR[y0][x0].m_ptPos.x-5,aaPicBoxR[y0][x0].m_ptPos.y-5,
						255,0,0,0,(space+10)/70.0f,(space+10)/70.0f,(space+10)/70.0f,(space+10)/70.0f);
				ctimePaintRule.Set(0,500);				
			} else 
			if (flagPaintRule < cntPaintRule - 1) {
				++flagPaintRule;
				int i=flagPaintRule;
				int x0=cDataR.aaBox[cDataR.C-1-i][0];
				int y0=cDataR.aaBox[cDataR.C-1-i][1];
				int nN=CheckSelectR(x0, y0);
				int x=0,y=0;
				for(i=0;i<nN;++i){
					x=aaCheckR[i][0]; y=aaCheckR[i][1];
					aaEffMoveR[i][0].SetMoveUi(0,0,500,aaPicBoxR[y][x],
						aaPicBoxR[y][x].m_ptPos.x,aaPicBoxR[y][x].m_ptPos.y,aaPicBoxR[y0][x0].m_ptPos.x,aaPicBoxR[y0][x0].m_ptPos.y);
					aaPicBoxR[y][x].m_isShow=false;
					aaDataR[y][x]=-1;
				}
				x=aaCheckR[i][0]; y=aaCheckR[i][1];
				aaEffMoveR[i][0].SetMove2(0,0,500,aBmpMain[aaDataR[y][x]],aaPicBoxR[y][x].m_ptPos.x,aaPicBoxR[y][x].m_ptPos.y,
						aaPicBoxR[y][x].m_ptPos.x,aaPicBoxR[y][x].m_ptPos.y,255, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
				aaDataR[y][x]--;
				aaEffMoveR[i][1].SetMove2(1,0,500,aBmpMain[aaDataR[y][x]],aaPicBoxR[y][x].m_ptPos.x,aaPicBoxR[y][x].m_ptPos.y,
						aaPicBoxR[y][x].m_ptPos.x,aaPicBoxR[y][x].m_ptPos.y,0, 255, 0, 0, fSpace, fSpace, fSpace, fSpace);
				
				aEffFocusR[0].m_ptPos.set(aaPicBoxR[y][x].m_ptPos.x+space/2,aaPicBoxR[y][x].m_ptPos.y+61);
				aEffFocusR[0].SetTxtFBlend(0,0,450,aaTxtBoxR[y][x],255,255);
				txtFocusR.SetInt(aaDataR[y][x]);
				aEffFocusR[1].m_ptPos.set(aaPicBoxR[y][x].m_ptPos.x+space/2,aaPicBoxR[y][x].m_ptPos.y+61);
				aEffFocusR[1].SetTxtFBlend(2,450,50,txtFocusR,255,255);
				aEffFocusR[2].SetMove2(1,0,200,ImageHW.GetBmp(R.drawable.s60_0),
						aaPicBoxR[y][x].m_ptPos.x-5,aaPicBoxR[y][x].m_ptPos.y-5,
						aaPicBoxR[y][x].m_ptPos.x-5,aaPicBoxR[y][x].m_ptPos.y-5,
						0,255,0,0,(space+10)/70.0f,(space+10)/70.0f,(space+10)/70.0f,(space+10)/70.0f);
				ctimePaintRule.Set(0,500);				
				// The added 1000 marks the wait. C is at most MC, so step indices never reach the
				// stage values 100 and 200.
				flagPaintRule+=1000;
			}
			else if(flagPaintRule<100) {
				flagPaintRule=100;
				ctimePaintRule.Set(0,1500);
			}
			else if(flagPaintRule<200) {
				// Start values go back into aaDataR without redrawing the tiles, so the tiles
				// still show the final board while the overlay below fades the start board in over
				// them.
				CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.H,cDataR.W);
				flagPaintRule=200;
				ctimePaintRule.Set(0,1000);
			}
			else if(flagPaintRule<300) {
				SetEffect0R();
				UpdateDataR();
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}
		}
		uiRule.OnPaint(ptShow);
		if (flagPaintRule == 200) {
			// Alpha rises with the timer and reaches 255 when it runs out; for example, 500 of
			// 1000 gives 127.
			int timeNow=ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime();
			pic200R.m_alpha=timeNow;
			txt200R.m_alpha=timeNow;
			for (int y = 0; y < MYR; ++y) {
				for (int x = 0; x < MXR; ++x) {
					if (aaDataR[y][x] < 0)continue;
					{
						pic200R.m_bmpArea=aBmpMain[aaDataR[y][x]];
						txt200R.SetInt(aaDataR[y][x]);
						// Position is the first demo tile plus x and y steps of space, relative to
						// ptShow.
						ptR.set(ptShow.x+aaPicBoxR[0][0].m_ptPos.x+space*x,
								ptShow.y+aaPicBoxR[0][0].m_ptPos.y+space*y);
						pic200R.OnPaint(ptR);
					}
				}
			}
		}
	}

	/**
	 * Same as UpdateData, but for the demo board and its widgets.
	 */
	public void UpdateDataR(){
		for(int y=0;y<cDataR.H;++y){
			for(int x=0;x<cDataR.W;++x){
				aaPicBoxR[y][x].m_isShow=true;
				if(aaDataR[y][x]<0){
					aaPicBoxR[y][x].m_bmpArea=null;
					aaTxtBoxR[y][x].SetText("");
				}
				else {
					aaPicBoxR[y][x].m_bmpArea=aBmpMain[aaDataR[y][x]];
					aaTxtBoxR[y][x].SetInt(aaDataR[y][x]);
				}
			}
		}
	}

	/**
	 * Same flood fill and return contract as CheckSelect, applied to aaDataR, with results in
	 * aaCheckR.
	 */
	int CheckSelectR(int x0, int y0){
		int nN=0,i;
		int num=aaDataR[y0][x0];
		if(num<=0)return 0;
		CGV.FillArrayInt2(aaData3R, 0, cDataR.H, cDataR.W);
		aaData3R[y0][x0]=1;
		do{
			i=0;
			int x,y,x2,y2,f;
			for(y=0;y<cDataR.H;++y){
				for(x=0;x<cDataR.W;++x){
					if(aaData3R[y][x]==1){
						for(f=0;f<4;++f){
							switch(f){
							case 0: x2=x; y2=y-1; break;
							case 1: x2=x-1; y2=y; break;
							case 2: x2=x; y2=y+1; break;
							default: x2=x+1; y2=y;
							}
							if(x2<0||y2<0||cDataR.W<=x2||cDataR.H<=y2)continue;
							if(aaDataR[y2][x2]==num && aaData3R[y2][x2]!=1){
								aaCheckR[nN][0]=x2;
								aaCheckR[nN][1]=y2;
								aaData3R[y2][x2]=1;
								nN++;
								i++;
							}
						}
					}
				}
			}
		}while(i>0);
		aaCheckR[nN][0]=x0;
		aaCheckR[nN][1]=y0;
		return nN;
	}
	/**
	 * Hides every demo effect; the demo has no selection to clear.
	 */
	private void SetEffect0R(){
		for(int i=0;i<3;++i){
			aEffFocusR[i].m_isShow=false;
		}
		for(int j=0;j<MYR*MXR;++j){
			aaEffMoveR[j][0].m_isShow=false;
			aaEffMoveR[j][1].m_isShow=false;
		}
	}
	
	/**
	 * Generator and holder of one puzzle: its board, size, group count C and the anchors of each
	 * group in aaBox. Rand comes from RandHW, and one instance serves the game board while another
	 * serves the demo.
	 */
	class CGameData010 extends RandHW{
		int[][] aaData=new int[MY][MX];
		/**
		 * Last accepted board; a failed group is undone by copying it back, and the trimming shift
		 * reads from it.
		 */
		int[][] aaData0=new int[MY][MX];
		int[][] aaBox=new int[MC][2];
		int W,H;
		/**
		 * okBox counts filled cells; C ends up as the number of groups placed.
		 */
		int C,okBox;
		/**
		 * Set once ten attempts have failed; it skips the value gap test and accepts any fill
		 * share at loop end.
		 */
		int isTooSlow=0;
		int[] valueSeen=new int[10];
		int[] dirOrder=new int[4];
		int[][] cellList=new int[MY*MX][2];
		int[] randOrder=new int[MY*MX];
		int cellCount=0;
		CGameData010(){	}
		/**
		 * Repeats whole attempts until one passes: at least 3/5 of W×H filled (9 cells need 5)
		 * and, for the first ten attempts, the value gap test. It then trims W and H to the
		 * bounding box of the filled cells and shifts the board and anchors so the box starts at
		 * (0,0).
		 */
		public void GetData(int w,int h,int c){
			W=CGV.SetRange(w,0,MX); H=CGV.SetRange(h,0,MY); C=CGV.SetRange(c,0,MC);
			int cntTry=0;
			do{
				CGV.FillArrayInt2(aaData, -1, MY, MX);
				isTooSlow=cntTry<10?0:1;
				cntTry++;
				if(!_GetData() || okBox<W*H*3/5)continue;

				if(isTooSlow==0){
					CGV.FillArrayInt1(valueSeen,0,10);
					int maxValue=0,numChain=0;
					for(int y=0;y<H;++y){
						for(int x=0;x<W;++x){
							if(aaData[y][x]<0)continue;
							if(maxValue<aaData[y][x])maxValue=aaData[y][x];
							if(valueSeen[aaData[y][x]]==0){ valueSeen[aaData[y][x]]=1; numChain++; }
						}
					}
					// numChain counts distinct values including 0, so a board using every value
					// from 0 to max gives max-numChain = -1 and is retried. At least one value
					// must be missing, or two during attempts 1 to 4. Example: the values
					// {0,2,3,5} give 5-4 = 1, which fails only in those first four attempts.
					if(maxValue-numChain<=0 || (maxValue-numChain<=1 && cntTry<5))continue;
				}
				int xMin=99,xMax=0,yMin=99,yMax=0;
				for(int y=0;y<H;++y){
					for(int x=0;x<W;++x){
						if(aaData[y][x]<0)continue;
						if(xMin>x) xMin=x;
						if(yMin>y) yMin=y;
						if(xMax<x) xMax=x;
						if(yMax<y) yMax=y;
					}
				}
				W=xMax-xMin+1;
				H=yMax-yMin+1;
				// Every recorded anchor moves by the same offset, so help and the demo still point
				// at the right cells.
				if((xMin!=0)||(yMin!=0)){
					CGV.FillArrayInt2(aaData, -1, MY, MX);
					for(int y=0;y<H;++y){
						for(int x=0;x<W;++x){
							aaData[y][x]=aaData0[y+yMin][x+xMin];
						}
					}
					for(int i=0;i<C;++i){
						aaBox[i][0]-=xMin;
						aaBox[i][1]-=yMin;
					}
				}
				break;
			}while(true);
		}

		/**
		 * One attempt: a 0 is placed at a random cell, then groups are placed in a loop, with
		 * chainLen counting iterations since the last placed group and ending the loop at 2H. It
		 * returns true with C set to the group count when the board fills, when no anchor is left
		 * with 4/5 filled, or at loop end if 4/5 is reached or isTooSlow is set.
		 */
		public boolean _GetData(){
			int x=0,y=0;
			int ngoi=0;
			int i,j,x2=0,y2=0,k=4,f;
			int maxLen=0; // so luong ngoi trong mot mau
			int chainLen=0;
			CGV.SetArray(dirOrder,4,0);
			x=Rand(W); y=Rand(H);
			aaData[y][x]=0;
			chainLen=0;
			okBox=1;
			while(chainLen<H*2){
				chainLen++;
				// After the first group, a filled cell qualifies as anchor only if no neighbour
				// already holds its value plus one and it has an empty neighbour to grow into.
				if(ngoi>0){
					cellCount=0;
					for(y=0;y<H;++y){
						for(x=0;x<W;++x){
							if(aaData[y][x]>=0){
								cellList[cellCount][0]=x;
								cellList[cellCount][1]=y;
								cellCount++;
							}
						}
					}
					CGV.SetArray(randOrder, cellCount, 0);
					CGV.RandArray(randOrder,cellCount,this);
					j=0;
					k=-1;
					for(i=0;i<cellCount;++i){
						x=cellList[randOrder[i]][0];
						y=cellList[randOrder[i]][1];
						int num=aaData[y][x]+1;
						if((y>0  && aaData[y-1][x]==num)
							||(x>0  && aaData[y][x-1]==num)
							||(y<H-1&& aaData[y+1][x]==num)
							||(x<W-1&& aaData[y][x+1]==num)
							||!(   (y>0   && aaData[y-1][x]<0)
								 ||(x>0   && aaData[y][x-1]<0)
								 ||(y<H-1 && aaData[y+1][x]<0)
								 ||(x<W-1 && aaData[y][x+1]<0)))continue;
						j++;
						// The first qualifier is taken; while chainLen is 5 or less, a later one
						// with a lower value replaces it, and the scan examines at most three
						// qualifiers. After five failed iterations, the first one found is used.
						if(k<0||((chainLen<=5) && aaData[cellList[k][1]][cellList[k][0]]+1 >num))k=randOrder[i];
						if(j>=3 || chainLen>5)break;
					}
					if(k<0){
						if(okBox>=W*H*4/5){C=ngoi;return true;}
						return false;
					}
					x=cellList[k][0];
					y=cellList[k][1];
				}
				k=aaData[y][x]+1;
				// Target group size is 2 plus Rand(k/2), so higher values allow larger groups.
				maxLen=Rand(k/2)+2;
				// Values stop at 9, which matches picture slots 0..9 and the 10 entries of
				// valueSeen.
				if(k<10){
					aaBox[ngoi][0]=x;
					aaBox[ngoi][1]=y;
					cellList[0][0]=x; cellList[0][1]=y;
					cellCount=1;
					CGV.SetArray(randOrder, cellCount, 0);
					CGV.RandArray(randOrder,cellCount,this);
					while(cellCount<maxLen){
						for(i=0;i<cellCount;++i){
							x=cellList[i][0]; y=cellList[i][1];
							CGV.RandArray(dirOrder,4,this);
							for(j=0;j<4;++j){
								f=dirOrder[j];
								switch(f){
								case 0: x2=x; y2=y-1; break;
								case 1: x2=x-1; y2=y; break;
								case 2: x2=x; y2=y+1; break;
								default: x2=x+1; y2=y;
								}
								if(x2<0||y2<0||W<=x2||H<=y2)continue;
								// A spot must be empty and must not touch any cell that already
								// holds k, which keeps the new cell from joining another region of
								// k.
								if(aaData[y2][x2]<0
									&&!(  (y2>0   && aaData[y2-1][x2]==k)
										||(x2>0   && aaData[y2][x2-1]==k)
										||(y2<H-1 && aaData[y2+1][x2]==k)
										||(x2<W-1 && aaData[y2][x2+1]==k)))break;
							}
							if(j<4)break;
						}
						// No spot is left around any listed cell, so growth ends short of maxLen.
						if(i>=cellCount)break;
						aaData[y2][x2]=k;
						cellList[cellCount][0]=x;
						cellList[cellCount][1]=y;
						cellCount++;
					}
					// A group that is only the anchor is discarded by restoring aaData from
					// aaData0.
					if(cellCount<=1){
						CGV.CopyIntArray2(aaData,aaData0,H,W);
					}else{
						// The anchor takes value k as well; merging the group later brings it back
						// to k-1. The result becomes the new accepted board.
						aaData[y][x]=k;
						CGV.CopyIntArray2(aaData0,aaData,H,W);
						ngoi++;
						okBox+=cellCount-1;
						// The anchor was already counted, so only the new cells add to okBox;
						// reaching MC groups ends the attempt, because aaBox holds no more.
						if(okBox>=W*H){C=ngoi;return true;}
						else if(ngoi>=MC)return false;
						chainLen=0;
					}
				}
			}
			// The loop ended without filling the board, so the attempt stands only in relaxed mode
			// or with 4/5 filled; for a 3x3 board, 9*4/5 = 7 cells.
			if(isTooSlow>0) C=ngoi;
			else if(okBox>=W*H*4/5) C=ngoi;
			else return false;
			
			return true;
		}
	}
}
