/*
 * Runs one sliding-tile puzzle level on a grid of up to 6 by 8 cells, plus a looping demonstration
 * of its rule. CreateGameData has the inner generator lay a random path of slides and copies its
 * step indices into aaData. It puts the piece on the path's last cell, facing against the final
 * slide. Each tap on a highlighted cell moves the piece there and removes the cell it left, and
 * UpdateData then finds the new reachable cells. Every move goes into a 100-slot snapshot ring
 * that the back button unwinds, and hints restart from the generated board. A flag state machine
 * shared with the base class ends the level as won when only the current cell remains, or as lost
 * when no move is left.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.lang.reflect.Array;

public class CGameMain0007 extends CGameMainBase
{
	/**
	 * Upper bounds of the board: every per-cell array is MY rows by MX columns, and a level uses
	 * only its top-left wFinal by hFinal part.
	 */
	int MX=6;
	int MY=8;
	CGameData0007 cData=new CGameData0007();
	/**
	 * Cell pitch in pixels; the 4 by 4 bitmaps are scaled by space/4, so 20 for 80, to fill one
	 * cell.
	 */
	int space=80;
	Bitmap [] aBmpMain=new Bitmap [10];

	CUiEffect effMove=new CUiEffect();
	CUiPic [][] aaPicBack;
	CUiEffect [][][] aaaEffMask;
	/**
	 * Live board: 0 or more is a cell still in play, holding its generator step index; -1 is
	 * removed or unused.
	 */
	int [][] aaData;
	int [][] aaData0;
	int [][] aaData2;
	/**
	 * Ring of 100 boards with matching positions and facings; nowSave counts every save and
	 * minSave is the oldest count still held.
	 */
	int [][][] aaaSave;
	int [][] aaPointSave;
	int [] aRoSave;
	int nowSave,minSave;
	int cntBox;
	Point ptNow=new Point();
	Point ptNow0=new Point();
	/**
	 * Facing 0 to 3 means up, left, down, right; the sprite turns roNow*-90 degrees and the
	 * opposite direction is never offered.
	 */
	int roNow;
	int roNow0;

	/**
	 * Up to three reachable cells as x,y pairs, with x of -1 when unused; aaNextPre keeps the
	 * previous set.
	 */
	int [][] aaNext;
	int [][] aaNextPre;
	int m_timePlayPre=-1;
	int [] anSelect=new int [4];
	int [][] aaSelect;
	
    /**
     * Hint index last applied, or -1 so the next hint shown is applied even if its index repeats.
     */
    int flagShowHelp=-1;
	/**
	 * Set once a hint has stored a snapshot; a move clears it, so repeated hints between moves add
	 * only one undo step.
	 */
	boolean isHelpSave;
	
	int MXRule,MYRule;
	CGameData0007 cDataRule=new CGameData0007();
	CUiEffect effMoveRule=new CUiEffect();
	CUiEffect [][][] aaaEffRule;
	int [][] aaDataRule;
	int roRule=-1;
	int cntPaintRule;
	Point ptRule=new Point();
	/**
	 * Four x,y pairs, one per direction, of demo cells currently highlighted, -1 when none.
	 */
	int [] aGreenRule;
	/**
	 * Demo cells in playing order: entry 0 is the start cell and the last used entry is generator
	 * step 0.
	 */
	int [][] aaPaintRuleData;
	
	public CGameMain0007()
	{
		super(R.drawable.back001,CGameMainBase.btnHelp,CGameMainBase.btnPre,1);
		int i,j;
		aaPicBack=new CUiPic [MY][MX];
		aaaEffMask=new CUiEffect [MY][MX][2];
		aaData=new int [MY][MX];
		aaData0=new int [MY][MX];
		aaData2=new int [MY][MX];
		aaaSave=new int [100][MY][MX];
		aaPointSave=new int [100][2];
		aRoSave=new int [100];
		
		aaNext=new int [3][2];
		aaNextPre=new int [3][2];
		aaSelect=new int [MX][3];
		
		MXRule=5;
		MYRule=4;
		aaaEffRule=new CUiEffect [MYRule][MXRule][2];
		aaDataRule=new int [MYRule][MXRule];
		aGreenRule=new int [8];
		aaPaintRuleData=new int [20][2];
		for(i=0;i<5;i++) aBmpMain[i]=ImageHW.CreateBmp(4,4);
		ImageHW.FillBmp(aBmpMain[0],0xFF444444);
		ImageHW.FillBmp(aBmpMain[1],0xC0E58A2E);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g007_001);
		ImageHW.FillBmp(aBmpMain[3],0xC02EE52E);
		ImageHW.FillBmp(aBmpMain[4],0xFF0000FF);
		for(j=0;j<MY;j++) for(i=0;i<MX;i++)
		{
			aaPicBack[j][i]=new CUiPic(0xFFFFFFFF);
			aaPicBack[j][i].fScaledX=space/4;
			aaPicBack[j][i].fScaledY=space/4;
			// Row 0 sits 20 pixels higher than the others here; CreateGameData repositions every
			// cell it shows.
			Add(aaPicBack[j][i],space*i+2,space*j+70+((j==0)?0:20));
			aaaEffMask[j][i][0]=new CUiEffect();
			aaPicBack[j][i].Add(aaaEffMask[j][i][0],0,0);
			aaaEffMask[j][i][1]=new CUiEffect();
			aaPicBack[j][i].Add(aaaEffMask[j][i][1],0,0);
		}
		Add(effMove,0,0);
		for(j=0;j<MYRule;j++) for(i=0;i<MXRule;i++)
		{
			aaaEffRule[j][i][0]=new CUiEffect();
			uiRule.Add(aaaEffRule[j][i][0],40+space*i,70+space*j);
			aaaEffRule[j][i][1]=new CUiEffect();
			aaaEffRule[j][i][0].Add(aaaEffRule[j][i][1],0,0);
		}

		uiRule.Add(effMoveRule);
	}
	public void SetData0()
	{
		flagShowHelp=-1;
		anSelect[0]=-1;
		effMove.m_isShow=false;
	}
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
		int i,x,y;
		m_flagDataRun=1;
		int W,H;
		SetData0();
		// Width grows with mode: modes 0 to 3 give 3 to 6 columns, and mode 4 is capped at MX
		// instead of 7.
		W=MX-3+CGV.modeSelect;
		int level=CGV.levelSelect;
		int mode=CGV.modeSelect;
		// The seed depends only on mode and level, so a given level always builds the same board.
		cData.SetRandSeed(mode*10000000+level);
		if(mode==4){
			W=MX;
		}
		// Example: mode 1, level 40 gives H = 8-2 = 6.
		switch(mode)
		{
		case 0:if(level<5){H=MY-4;}else{H=MY-3;}break;
		case 1:if(level<30){H=MY-3;}else{H=MY-2;}break;
		case 2:if(level<150){H=MY-2;}else{H=MY-1;}break;
		case 3:if(level<300){H=MY-1;}else{H=MY-0;}break;
		default:H=MY;break;
		}
		Point ptTmp=new Point();
		// Centers the board: W=4 gives x=(480-320)/2=80, and H=5 gives y=60+(660-400)/2=190.
		ptTmp.x=(480-W*space)/2;
		ptTmp.y=60+(660-H*space)/2;
		cData.GetData(W,H);
		for(y=0;y<MY;y++)
		{
			for(x=0;x<MX;x++)
			{
				if((y<cData.hFinal)&&(x<cData.wFinal))
				{
					aaPicBack[y][x].m_isShow=true;
					aaPicBack[y][x].m_alpha=255;
					SetChildPos(aaPicBack[y][x],ptTmp.x+x*space,ptTmp.y+y*space);
				}
				else aaPicBack[y][x].m_isShow=false;
				// Copies the full MY by MX grid, so cells outside the level stay -1.
				aaData[y][x]=cData.stepGrid[y][x];
			}
		}
		ptNow.set(cData.ptStart.x,cData.ptStart.y);
		ptNow0.set(cData.ptStart.x,cData.ptStart.y);
		roNow=cData.fStart;
		cntBox=cData.cFinal;
		for(i=0;i<3;i++) aaNext[i][0]=-1;
		CopyData(aaData0,aaData);
		// Example: 12 cells in modes 0 to 3 allow 6 hints.
		btnHelp.SetMaxHelp((CGV.modeSelect<4)?cntBox/2:cntBox/3,1);
		UpdateData();
		// Starting at -1 makes the first SaveData fill slot 0, with the back button flagged as at
		// its oldest.
		nowSave=-1;
		minSave=0;
        isHelpSave=false;
		SaveData();
        m_flagDataRun=0;
	}
	public void SaveData()
	{
		nowSave++;
		// Keeps at most 100 snapshots: after 150 saves nowSave=149, minSave=50, and slot 49 is
		// written.
		if(minSave<nowSave-99) minSave=nowSave-99;
		int n=nowSave%100;
		CopyData(aaaSave[n],aaData);
		aaPointSave[n][0]=ptNow.x;
		aaPointSave[n][1]=ptNow.y;
		aRoSave[n]=roNow;
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	public void LoadData(int index)
	{
		// Asking for a snapshot older than the ring holds reloads the oldest one instead.
		if(index<minSave) index=minSave;
		nowSave=index;
		index%=100;
		CopyData(aaData,aaaSave[index]);
		ptNow.x=aaPointSave[index][0];
		ptNow.y=aaPointSave[index][1];
		roNow=aRoSave[index];
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	/**
	 * Copies all MY by MX cells, so both arrays must be at least that size.
	 */
	public void CopyData(int [][] a,int [][] b)
	{
		int x,y;
		for(y=0;y<MY;y++)
		{
			for(x=0;x<MX;x++) a[y][x]=b[y][x];
		}
	}
	public void UpdateData()
	{
		int x,y;
		for(y=0;y<cData.hFinal;y++)
		{
			for(x=0;x<cData.wFinal;x++)
			{
				aaaEffMask[y][x][0].m_isShow=false;
				aaaEffMask[y][x][1].m_isShow=false;
				// Removed cells and the piece's own cell are drawn with no bitmap at alpha 0.
				if((aaData[y][x]<0)||((y==ptNow.y)&&(x==ptNow.x)))
				{
					aaPicBack[y][x].m_bmpArea=null;
					aaPicBack[y][x].m_alpha=0;
				}
				else
				{
					aaPicBack[y][x].m_bmpArea=aBmpMain[1];
					aaPicBack[y][x].m_alpha=255;
				}
			}
		}
		x=ptNow.x;
		y=ptNow.y;
		// Sets the sprite at rest on the current cell; after a move the tap handler replaces this
		// with a travelling animation.
		effMove.SetMove2(1, 0, 500, aBmpMain[2],
			aaPicBack[y][x].m_ptPos.x-1,aaPicBack[y][x].m_ptPos.y-1,
			aaPicBack[y][x].m_ptPos.x-1,aaPicBack[y][x].m_ptPos.y-1,
			255,255,
			roNow*-90,roNow*-90,
			1,1,1,1);
		int i;
		for(i=0;i<3;i++){
			aaNextPre[i][0]=aaNext[i][0];
			aaNextPre[i][1]=aaNext[i][1];
			aaNext[i][0]=-1;
		}
		// mark the nearest remaining cell in every direction except straight back
		int n=0;
		// Exactly one of the four directions is skipped, so at most three cells are found,
		// matching aaNext's three rows.
		if(roNow!=2){
			for(int i0=y-1;i0>=0;i0--){
				if(aaData[i0][x]>=0){
					aaaEffMask[i0][x][0].SetMove2(0, 0, 500, aBmpMain[3], 0,0,0,0,0, 128, 0,0,space/4,space/4,space/4,space/4);
					aaaEffMask[i0][x][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0,0,0,0, 128,255, 0,0,space/4,space/4,space/4,space/4);
					aaNext[n][0]=x;
					aaNext[n][1]=i0;
					n++;
					break;
				}
			}
		}
		if(roNow!=0){
			int stop=cData.hFinal;
			for(int i0=y+1;i0<stop;i0++){
				if(aaData[i0][x]>=0){
					aaaEffMask[i0][x][0].SetMove2(0, 0, 500, aBmpMain[3], 0,0,0,0,0, 128, 0,0,space/4,space/4,space/4,space/4);
					aaaEffMask[i0][x][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0,0,0,0, 128,255, 0,0,space/4,space/4,space/4,space/4);
					aaNext[n][0]=x;
					aaNext[n][1]=i0;
					n++;
					break;
				}
			}
		}
		if(roNow!=3){
			for(int i0=x-1;i0>=0;i0--){
				if(aaData[y][i0]>=0){
					aaaEffMask[y][i0][0].SetMove2(0, 0, 500, aBmpMain[3], 0,0,0,0,0, 128, 0,0,space/4,space/4,space/4,space/4);
					aaaEffMask[y][i0][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0,0,0,0, 128,255, 0,0,space/4,space/4,space/4,space/4);
					aaNext[n][0]=i0;
					aaNext[n][1]=y;
					n++;
					break;
				}
			}
		}
		if(roNow!=1){
			int stop=cData.wFinal;
			for(int i0=x+1;i0<stop;i0++){
				if(aaData[y][i0]>=0){
					aaaEffMask[y][i0][0].SetMove2(0, 0, 500, aBmpMain[3], 0,0,0,0,0, 128, 0,0,space/4,space/4,space/4,space/4);
					aaaEffMask[y][i0][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0,0,0,0, 128,255, 0,0,space/4,space/4,space/4,space/4);
					aaNext[n][0]=i0;
					aaNext[n][1]=y;
					n++;
					break;
				}
			}
		}
		// With no reachable cell the level is lost; the tap handler overrides this with 10000 when
		// nothing else remains.
		if(n==0){m_flagNext=20000;}
	}
	public void UpdateFlag()
	{
		// Acts once per state change and restarts the flag timer; state 20000 keeps the previous
		// duration.
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch(m_flagMain)
			{
			case 1:m_timeFlag=100;break;
			case 100:m_timeFlag=10000000;break;
			// Win and loss are passed on to CGameMain as 9999 and 19999.
			case 10000:m_timeFlag=100;CGameMain.m_flagNext=9999;break;
			case 20000:CGameMain.m_flagNext=19999;break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	public void Timer()
	{
		if(m_flagMain==m_flagNext)
		{
			int timeNow=m_ctimeFlag.Get();
			if(timeNow==m_timeFlag)
			{
				switch(m_flagMain)
				{
				// State 1 lasts 100 time units, then play (state 100) begins.
				case 1:m_flagNext=100;break;
				}
			}
		}
	}
	@Override
	public void OnPaint(Point pt)
	{
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
        // Clearing the mark when the help panel closes lets the same hint be applied again next
        // time.
        if(!btnHelp.isShowHelp) flagShowHelp=-1;
	}
	@Override
    public void OnMessage(Point pt,int message,int p1,int p2)
    {
		// Input is ignored until the level has entered a running state.
		if(m_flagMain<=0)return;
		super.OnMessage(pt, message, p1, p2);
		int i,i0,x,y;
		if(btnHelp.isShowHelp)
		{
			if(flagShowHelp!=btnHelp.m_nowHelp)
			{
                SetData0();
				flagShowHelp=btnHelp.m_nowHelp;
				// Hints rebuild from the initial board, start cell and facing, discarding moves
				// made so far.
				CopyData(aaData,aaData0);
				ptNow.set(ptNow0.x,ptNow0.y);
				roNow=cData.fStart;
				UpdateData();
				for(y=0;y<cData.hFinal;y++)for(x=0;x<cData.wFinal;x++)
				{
					// Example: hint 3 fades out and removes the cells with steps 0, 1 and 2.
					if((aaData[y][x]>=0)&&(aaData[y][x]<flagShowHelp))
					{
						aaPicBack[y][x].m_isShow=true;
						aaPicBack[y][x].m_alpha=0;
						aaPicBack[y][x].SetBlend(255, 0, 1000);
						aaData[y][x]=-1;
						aaaEffMask[y][x][0].m_isShow=false;
						aaaEffMask[y][x][1].m_isShow=false;
					}
				}
				if(!isHelpSave)
				{
					isHelpSave=true;
					SaveData();
				}
				// Closes the help panel and forces both flags to play state so the board accepts
				// taps again.
				btnHelp.isShowHelp=false;
				m_flagMain=100;
				m_flagNext=100;
				CGameMain.SetFlag100();
                return;
			}
            return;
		}
		else if(CGV.IsMouseUp(btnPre))
		{
			FailToGame();
		}
		else if(m_flagMain==100)
		{
			if((message==2)||(message==1))
			{
				for(y=0;y<cData.hFinal;y++)
				{
					for(x=0;x<cData.wFinal;x++)
					{
						// Only cells UpdateData highlighted, with their second mask shown, accept
						// taps.
						if((aaData[y][x]>=0)&&aaaEffMask[y][x][1].m_isShow)
						{
                            if(CGV.IsInRect2(pt.x, pt.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, space,space))
                            {
								isHelpSave=false;
								i0=x;
								i=y;
								x=ptNow.x;
								y=ptNow.y;
								aaData[y][x]=-1;
								ptNow.set(i0,i);
								// r0 is the starting angle. Turning from right (3) to up uses
								// r0=-1, so the sprite turns from 90 to 0 degrees rather than from
								// -270. Turning from up to right uses r0=4, going from -360 to
								// -270.
								int r0=roNow;
								if(i<y)
								{
									roNow=0;
									if(r0==3) r0=-1;
								}
								else if(i0<x) roNow=1;
								else if(i>y) roNow=2;
								else if(i0>x)
								{
									if(r0==0) r0=4;
									roNow=3;
								}
								// The snapshot is taken before UpdateData, which may set the loss
								// flag.
								SaveData();
								UpdateData();
								effMove.SetMove2(1, 0, 500, aBmpMain[2],
									aaPicBack[i][i0].m_ptPos.x+(x-i0)*space-1,aaPicBack[i][i0].m_ptPos.y+(y-i)*space-1,
									aaPicBack[i][i0].m_ptPos.x-1,aaPicBack[i][i0].m_ptPos.y-1,
									255,255,
									r0*-90,roNow*-90,
									1,1,1,1);
								// the level is cleared when no cell besides the current one is left
								for(y=0;y<cData.hFinal;y++)for(x=0;x<cData.wFinal;x++)
								{
									// y=100 marks that another cell remains; the outer loop then
									// ends with y at 101.
									if((aaData[y][x]>=0)&&((x!=ptNow.x)||(y!=ptNow.y))) {y=100;break;}
								}
								// Set after UpdateData, so a win overrides the loss flag it raises
								// once no targets remain.
								if(y<100) m_flagNext=10000;

								// Previously highlighted cells that are still on the board get a
								// new effect on their first mask layer.
								for(i=0;i<3;i++) if((aaNextPre[i][0]>=0)&&(aaData[aaNextPre[i][1]][aaNextPre[i][0]]>=0)){
									aaaEffMask[aaNextPre[i][1]][aaNextPre[i][0]][0].SetMove2(3,0, 500, aBmpMain[3], 0,0,0,0,128, 0,0,0,space/4,space/4,space/4,space/4);
								}
								// Ends both scan loops so one tap makes one move.
								y=100;
								break;
							}
						}
					}
				}
			}
			else if(message==-1){
				i=anSelect[0];
			}
			return;
		}
    }
	@Override
	public void FailToGame()
	{
        SetData0();
		// Steps back one snapshot; at the oldest one the clamp in LoadData reloads it unchanged.
		LoadData(nowSave-1);
		UpdateData();
		m_flagMain=100;
		m_flagNext=100;
		CGameMain.SetFlag100();
	}
	@Override
	void CreateRuleData()
	{
		super.CreateRuleData();
		int x,y;
		// A fixed seed gives the same 5 by 4 demo board every time.
		cDataRule.SetRandSeed(22153134);
		cDataRule.GetData(MXRule,MYRule);
		roRule=cDataRule.fStart;
		ptRule.set(cDataRule.ptStart.x,cDataRule.ptStart.y);
		cntPaintRule=cDataRule.cFinal;
		CGV.FillArrayInt1(aGreenRule, -1, 8);
		for(y=0;y<MYRule;y++)
		{
			for(x=0;x<MXRule;x++)
			{
				if(cDataRule.stepGrid[y][x]>=0)
				{
					// Reverses step order: with 10 cells, step 9, the start, goes to entry 0 and
					// step 0 goes to entry 9. At most 20 cells fit the 20 rows.
					int n=cntPaintRule-cDataRule.stepGrid[y][x]-1;
					aaPaintRuleData[n][0]=x;
					aaPaintRuleData[n][1]=y;
					if(n==0)
					{
						aaaEffRule[y][x][0].m_isShow=false;
						aaDataRule[y][x]=-1;
					}
					else
					{
						aaaEffRule[y][x][0].SetMove2(1, 0, 100, aBmpMain[1], 0,0,0,0,255,255,0,0,space/4,space/4,space/4,space/4);
						aaaEffRule[y][x][1].m_isShow=false;
						aaDataRule[y][x]=cDataRule.stepGrid[y][x];
					}
				}
				else
				{
					aaaEffRule[y][x][0].m_isShow=false;
					aaDataRule[y][x]=-1;
				}
			}
		}
		x=ptRule.x;
		y=ptRule.y;
		effMoveRule.SetMove2(1, 0, 500, aBmpMain[2],
			aaaEffRule[y][x][0].m_ptPos.x-1, aaaEffRule[y][x][0].m_ptPos.y-1,
			aaaEffRule[y][x][0].m_ptPos.x-1, aaaEffRule[y][x][0].m_ptPos.y-1,
			255,255,
			roRule*-90, roRule*-90,
			1,1,1,1);
		// roRule and ptRule must be set before this, since the highlights depend on them.
		UpdateDataRule(10);
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	@Override
	void PaintRule(Point pt)
	{
		uiRule.OnPaintPre();
		Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);
		int i,x,y,x2,y2;
		// The demo advances only when its timer has run out.
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			// Adding 1000 marks a move just played; removing it spends one more 500 ms before the
			// next move.
			if(flagPaintRule>=1000)
			{
				flagPaintRule%=1000;
				ctimePaintRule.Set(0, 500);
			}
			else if(flagPaintRule<cntPaintRule-2)
			{
				flagPaintRule++;
				i=flagPaintRule;
				x=aaPaintRuleData[i][0];
				y=aaPaintRuleData[i][1];
				x2=aaPaintRuleData[i+1][0];
				y2=aaPaintRuleData[i+1][1];
			aaDataRule[y2][x2]=-1;
			aaaEffRule[y2][x2][0].SetMove2(1, 0, 1000, aBmpMain[1], 0,0,0,0,255, 0,0,0,space/4,space/4,space/4,space/4);
			ptRule.set(x2, y2);
			int r0=roRule;
			if(y2<y)
			{
				roRule=0;
				if(r0==3) r0=-1;
			}
			else if(x2<x) roRule=1;
			else if(y2>y) roRule=2;
			else if(x2>x)
			{
				if(r0==0) r0=4;
				roRule=3;
			}
			effMoveRule.SetMove2(1, 0, 500, aBmpMain[2],
				aaaEffRule[y][x][0].m_ptPos.x-1,aaaEffRule[y][x][0].m_ptPos.y-1,
				aaaEffRule[y2][x2][0].m_ptPos.x-1,aaaEffRule[y2][x2][0].m_ptPos.y-1,
				255,255,
				r0*-90,roRule*-90,
				1,1,1,1);
			UpdateDataRule(500);
			ctimePaintRule.Set(0, 500);
			flagPaintRule+=1000;
			}
			else if(flagPaintRule<100){
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1000);
			}
			else if(flagPaintRule<200){
				flagPaintRule=200;
				for(y=0;y<MYRule;y++)
				{
					for(x=0;x<MXRule;x++)
					{
						if((cDataRule.stepGrid[y][x]>=0)&&(cDataRule.stepGrid[y][x]<cntPaintRule-1))
						{
							aaaEffRule[y][x][0].SetMove2(1, 0, 1000, aBmpMain[1], 0,0,0,0,0,255,0,0,space/4,space/4,space/4,space/4);
							aaaEffRule[y][x][1].m_isShow=false;
							aaDataRule[y][x]=cDataRule.stepGrid[y][x];
						}
					}
				}
				x2=aaPaintRuleData[0][0];
				y2=aaPaintRuleData[0][1];
				x=aaPaintRuleData[cntPaintRule-1][0];
				y=aaPaintRuleData[cntPaintRule-1][1];
				aaDataRule[y2][x2]=-1;
				ptRule.set(x2, y2);
				// Applies the same angle adjustment as a move, keyed on where the start lies
				// relative to the last cell.
				int r0=roRule;
				if(y2<y) {
					if(r0==3){
						r0=-1;
					}
				}
				else if(x2>x)
				{
					if(r0==0) r0=4;
				}
				roRule=cDataRule.fStart;
				effMoveRule.SetMove2(1, 0, 500, aBmpMain[2],
					aaaEffRule[y][x][0].m_ptPos.x-1,aaaEffRule[y][x][0].m_ptPos.y-1,
					aaaEffRule[y2][x2][0].m_ptPos.x-1,aaaEffRule[y2][x2][0].m_ptPos.y-1,
					255,255,
					r0*-90,roRule*-90,
					1,1,1,1);
				UpdateDataRule(1000);
				ctimePaintRule.Set(0, 1000);
			}
			else if(flagPaintRule<300)
			{
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		uiRule.OnPaint(ptShow);
	}
	public void UpdateDataRule(int timeEffect)
	{
		int i,x,y;
	// First gives the previous highlights a new effect, then recomputes them.
	for(i=0;i<4;i++){
		if(aGreenRule[i*2]>=0)
		{
			x=aGreenRule[i*2];
			y=aGreenRule[i*2+1];
			aaaEffRule[y][x][1].SetMove2(3, 0, timeEffect, aBmpMain[3], 0,0,0,0,192, 0,0,0,space/4,space/4,space/4,space/4);
		}
	}
	int [] dirOk=new int [4];
	dirOk[0]=1;
	dirOk[1]=1;
	dirOk[2]=1;
	dirOk[3]=1;
	// Directions are indexed as for roNow, and the one opposite the facing is never offered.
	dirOk[(roRule+2)%4]=0;
	x=ptRule.x;
	y=ptRule.y;
	int i0;
	for(i=0;i<4;i++) {
		aGreenRule[i*2]=-1;
		if(dirOk[i]==0) continue;
		if(i==0)
		{
			for(i0=y-1;i0>=0;i0--)
			{
				if(aaDataRule[i0][x]>=0)
				{
					aaaEffRule[i0][x][1].SetMove2(2, 0, timeEffect, aBmpMain[3], 0,0,0,0,0, 192,0,0,space/4,space/4,space/4,space/4);
					aGreenRule[i*2]=x;
					aGreenRule[i*2+1]=i0;
					break;
				}
			}
		}
		else if(i==1)
		{
			for(i0=x-1;i0>=0;i0--)
			{
				if(aaDataRule[y][i0]>=0)
				{
					aaaEffRule[y][i0][1].SetMove2(2, 0, timeEffect, aBmpMain[3], 0,0,0,0,0, 192,0,0,space/4,space/4,space/4,space/4);
					aGreenRule[i*2]=i0;
					aGreenRule[i*2+1]=y;
					break;
				}
			}
		}
		else if(i==2)
		{
			for(i0=y+1;i0<MYRule;i0++)
			{
				if(aaDataRule[i0][x]>=0)
				{
					aaaEffRule[i0][x][1].SetMove2(2, 0, timeEffect, aBmpMain[3], 0,0,0,0,0, 192,0,0,space/4,space/4,space/4,space/4);
					aGreenRule[i*2]=x;
					aGreenRule[i*2+1]=i0;
					break;
				}
			}
		}
		else
		{
			for(i0=x+1;i0<MXRule;i0++)
			{
				if(aaDataRule[y][i0]>=0)
				{
					aaaEffRule[y][i0][1].SetMove2(2, 0, timeEffect, aBmpMain[3], 0,0,0,0,0, 192,0,0,space/4,space/4,space/4,space/4);
					aGreenRule[i*2]=i0;
					aGreenRule[i*2+1]=y;
					break;
				}
			}
		}
	}
	return;
	}
	/**
	 * Generator whose results are read by both boards: per-cell step indices, used size, start
	 * cell and facing, and cell count.
	 */
	public class CGameData0007 extends RandHW
	{
	int [][] stepGrid=new int[MY][MX];
	int wFinal;
	int hFinal;
	int fStart;
	int cFinal;
	Point ptStart=new Point();
	int [] dirOrder=new int[4];
	public CGameData0007()
	{
	}
	// builds a random path of slides; each visited cell holds its step index
	public void GetData(int W,int H)
	{
		int i,x,y,n,len,j;
		// Step limit: W=4, H=5 gives 15, so a path holds at most 16 cells.
		len=W*H*3/4;
		loop0:{
		CGV.FillArrayInt2(stepGrid, -1, MY, MX);
		wFinal=W;
		hFinal=H;
		do
		{
		// Each retry clears only the used area; the full clear above leaves the rest at -1.
		CGV.FillArrayInt2(stepGrid, -1, hFinal, wFinal);
		x=Rand(wFinal);
		y=Rand(hFinal);
		cFinal=0;
		CGV.SetArray(dirOrder, 4, 0);
		n=Rand(4);
		do
		{
				stepGrid[y][x]=(cFinal++);
				// Past half the cells, the path ends whenever Rand(W*H-cFinal) returns 0.
				if((cFinal<=len)&&((cFinal<=(wFinal*hFinal/2))||(Rand(wFinal*hFinal-cFinal)!=0)))
				{
				 CGV.RandArray(dirOrder, 4, this);
				for(i=0;i<4;i++) {
				if (((dirOrder[i] + 2) % 4) == n) continue; // never slide straight back
				// A slide needs an empty neighbor, picks a random target row i0 toward the edge
				// and stops at i0 or just before the first visited cell. Example: y=5 and i0=2
				// land at 2, but a visited cell at 3 stops the slide at 4.
				if ((dirOrder[i] == 0) && (y > 0) && (stepGrid[y - 1][x] < 0)) {
					int i0 = Rand(y);
					int i0stop = y;
					for (j = y - 1; j >= 0; j--) {
						if (stepGrid[j][x] >= 0) break;
						if (i0stop > j) i0stop = j;
						if (i0stop == i0) break;
					}
					if (i0stop != y) {
						y = i0stop;
						break;
					}
				}
				else if ((dirOrder[i] == 1) && (x > 0) && (stepGrid[y][x - 1] < 0)) {
					int i0 = Rand(x);
					int i0stop = x;
					for (j = x - 1; j >= 0; j--) {
						if (stepGrid[y][j] >= 0) break;
						if (i0stop > j) i0stop = j;
						if (i0stop == i0) break;
					}
					if (i0stop != x) {
						x = i0stop;
						break;
					}
				}
				else if ((dirOrder[i] == 2) && (y < H - 1) && (stepGrid[y + 1][x] < 0)) {
					// The target lies strictly below y, between y+1 and H-1.
					int i0 = Rand(H-1-y)+y+1;
					int i0stop = y;
					for (j = y + 1; j < hFinal; j++) {
						if (stepGrid[j][x] >= 0) break;
						if (i0stop < j) i0stop = j;
						if (i0stop == i0) break;
					}
					if (i0stop != y) {
						y = i0stop;
						break;
					}
				}
				else if ((dirOrder[i] == 3) && (x < W - 1) && (stepGrid[y][x + 1] < 0)) {
					int i0 = Rand(W-1-x)+x+1;
					int i0stop = x;
					for (j = x + 1; j < wFinal; j++) {
						if (stepGrid[y][j] >= 0) break;
						if (i0stop < j) i0stop = j;
						if (i0stop == i0) break;
					}
					if (i0stop != x) {
						x = i0stop;
						break;
					}
				}
				}
				// n is the direction of the last slide; if no direction slides, the path ends.
				if(i<4) n=dirOrder[i];
				else break;
					}
				else break;
		}while(true);
		// Paths covering under half the cells are rebuilt with further random draws.
		if(cFinal<(H*W)/2) continue;
		ptStart.set(x, y);
		// The player starts on the last cell, facing against the final slide.
		fStart=(n+2)%4;
		// reject boards with an empty column
		for(x=0;x<W;x++)
		{
			// A column with no visited cell leaves y at H; x=1000 then both ends the scan and
			// triggers a retry.
			for(y=0;(y<H)&&(stepGrid[y][x]<0);y++);
			if(y>=H){x=1000;break;}
		}
		if(x>=1000) continue;
		// reject boards with an empty row
		for(y=0;y<H;y++)
		{
			for(x=0;(x<W)&&(stepGrid[y][x]<0);x++);
			if(x>=W){y=1000;break;}
		}
		if(y>=1000) continue;
		// A board that passes every check leaves the retry loop.
		break loop0;
		}while(true);
}
		return;
	}
	}
}
